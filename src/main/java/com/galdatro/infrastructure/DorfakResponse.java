/*
 * Carries the outcome of a remote call: two data strings, a success flag, a BrokenRule, an error
 * text and a message. An instance is either built directly through one of the constructors or
 * parsed from a JSON string whose one-letter keys map onto the fields. Any key missing from the
 * JSON leaves its field at the Java default, null or false.
 */
package com.galdatro.infrastructure;

import org.json.JSONObject;

public class DorfakResponse {
    //data, data2, success, brokenRule, error, message
    private String data;
    private String data2;
    private boolean success;
    private BrokenRule brokenRule;
    private String error;
    private String message;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getData2() {
        return data2;
    }

    public void setData2(String data2) {
        this.data2 = data2;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public BrokenRule getBrokenRule() {
        return brokenRule;
    }

    public void setBrokenRule(BrokenRule brokenRule) {
        this.brokenRule = brokenRule;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    /**
     * This constructor and the next differ only in failure detail: one sets brokenRule and leaves
     * error null, the other does the reverse; data2 and message stay null in both.
     */
    public DorfakResponse(String data, boolean success, BrokenRule brokenRule) {
        this.data = data;
        this.success = success;
        this.brokenRule = brokenRule;

    }

    public DorfakResponse(String data, boolean success, String error) {
        this.data = data;
        this.success = success;
        this.error = error;

    }

    public DorfakResponse() {

    }

    /**
     * Malformed JSON makes the JSONObject constructor throw, and the exception propagates to the
     * caller.
     */
    public DorfakResponse(String json) throws Exception {
        final JSONObject jsonObject = new JSONObject(json);
        if (jsonObject.has("d"))
            this.data = jsonObject.getString("d");
        if (jsonObject.has("d2"))
            this.data2 = jsonObject.getString("d2");
        // Boolean.parseBoolean yields true only for the text "true", ignoring case, so for example
        // "yes" or "1" leave success false.
        if (jsonObject.has("s"))
            this.success = Boolean.parseBoolean(jsonObject.getString("s"));
        // The raw "e" text is handed to BrokenRule's own constructor, which decides how to
        // interpret it.
        if (jsonObject.has("e"))
            this.brokenRule = new BrokenRule(jsonObject.getString("e"));
        if (jsonObject.has("r"))
            this.error = jsonObject.getString("r");
        if (jsonObject.has("m"))
            this.message = jsonObject.getString("m");

    }


}
