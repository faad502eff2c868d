/*
 * Rule subclass that only forwards table name and delegator to Rule.
 */
package com.fenvovex.rules;

import org.ofbiz.entity.GenericDelegator;

public class VisRule extends Rule {
    public VisRule(String tableName, GenericDelegator delegator){
        super(tableName, delegator);
    }
}
