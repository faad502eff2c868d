/*
 * Resolves the customer of a contact-customer row by loading the Customer whose customerId matches
 * this row's customerId.
 */
package com.fenvovex.rules;

import com.fenvovex.util.DatabaseUtil;

import org.ofbiz.entity.GenericEntityException;

public class ContactCustomerValue extends BaseValue {
	
	public CustomerValue getCustomer() throws GenericEntityException {
		DatabaseUtil dbUtil = DatabaseUtil.getDatabaseUtil(this.getDelegator());
		CustomerValue customer = (CustomerValue)dbUtil.getJustOne("Customer", "customerId", this.getLong("customerId"));
		return customer; 
	}

}
