/*
 * Rule bound to a table name and delegator, adding nothing to Rule.
 */
package com.fenvovex.rules;

import org.ofbiz.entity.GenericDelegator;

public class InvoiceUpdateRule extends Rule {

    public InvoiceUpdateRule(String tableName, GenericDelegator delegator) {
        super(tableName, delegator);
    }

}
