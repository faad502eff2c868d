package com.fenvovex.rules;

/**
 * Class SpSummaryValue - rules and functions for table.
 */
public class SpSummaryValue extends SalesOrderHeaderValue {

	
	
}
