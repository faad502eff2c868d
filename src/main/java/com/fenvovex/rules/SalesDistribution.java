/*
 * A Rule bound to a given table and delegator, adding no checks.
 */
package com.fenvovex.rules;

import org.ofbiz.entity.GenericDelegator;

public class SalesDistribution extends Rule{

    public SalesDistribution(String tableName, GenericDelegator delegator) {
        super(tableName, delegator);
    }
}
