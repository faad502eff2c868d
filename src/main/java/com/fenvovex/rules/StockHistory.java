package com.fenvovex.rules;

import org.ofbiz.entity.GenericDelegator;

/**
 * Class StockHistory - rules and functions for table.
 */
public class StockHistory extends Rule {
	
    /**
     * @param table
     * @param delegator
     */
    public StockHistory(String table, GenericDelegator delegator) {
        // Passes the table name on to Rule.
        super(table, delegator);
    }

}
