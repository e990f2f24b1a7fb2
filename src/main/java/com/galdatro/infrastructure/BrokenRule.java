package com.galdatro.infrastructure;

/**
 * A rule the server reported as broken, kept as the text of the response's "e" value.
 */
public class BrokenRule {
    private final String message;

    /**
     * toString returns the message as given, including null.
     */
    public BrokenRule(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }
}
