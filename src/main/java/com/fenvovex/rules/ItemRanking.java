package com.fenvovex.rules;

import org.ofbiz.entity.GenericDelegator;

/**
 * A Rule keyed by a pk code; all behaviour comes from Rule.
 */
public class ItemRanking extends Rule {
    
    /** Creates a new instance of ItemRanking */
    public ItemRanking(String pkCode, GenericDelegator delegator) {
        super(pkCode, delegator);
    }

}
