/*
 * Base for domain objects that carry at most one BrokenRule; hasError is true whenever that rule
 * is non-null, and each subclass supplies validate.
 */
package com.galdatro.infrastructure;

public abstract class Entity {

    private BrokenRule brokenRule;

    public BrokenRule getBrokenRule() {
        return brokenRule;
    }

    public boolean hasError(){
       return brokenRule != null;
    }

    public void setBrokenRule(BrokenRule brokenRule) {
        this.brokenRule = brokenRule;
    }

    public abstract void validate() throws Exception;
}
