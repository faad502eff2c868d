/*
 * Rule subclass that only hands a user login and delegator to Rule.
 */
package com.fenvovex.rules;

import org.ofbiz.entity.GenericDelegator;

public class SalesOrderInquiry extends Rule {

	public SalesOrderInquiry(String userLogin, GenericDelegator delegator) {
		super(userLogin, delegator);
	}
	
}
