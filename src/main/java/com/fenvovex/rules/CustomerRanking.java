package com.fenvovex.rules;

import org.ofbiz.entity.GenericDelegator;

/**
 * CustomerRanking objects apply a set of rules to specific Customers to determine Ranking.
 * 
 */
public class CustomerRanking extends Rule {

    /**
     * Constructor which creates an instance of an CustomerRanking with the passed
     * in name and using the passed in Delegator Object.
     * 
     * @param name the name of the rule.
     * @param delegator the delegator_object_reference.
     * 
     */
    public CustomerRanking(String name, GenericDelegator delegator) {
    	// All ranking behaviour comes from Rule; this class only fixes the name and delegator.
    	super(name, delegator);
    }

}
