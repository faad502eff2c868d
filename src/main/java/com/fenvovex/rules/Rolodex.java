package com.fenvovex.rules;

public class Rolodex extends Rule {

    /**
     * Passes the story and delegator straight to Rule.
     */
    public Rolodex(java.lang.String story, org.ofbiz.entity.GenericDelegator gd) {
        super(story, gd);
    }// end constructor
}// end Rolodex
