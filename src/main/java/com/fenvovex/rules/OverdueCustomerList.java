/*
 * Rule subtype that passes its status code and delegator to Rule.
 */
package com.fenvovex.rules;

import org.ofbiz.entity.GenericDelegator;

public class OverdueCustomerList extends Rule
{
	public OverdueCustomerList(String statusCode, GenericDelegator delegator)
	{
		super(statusCode, delegator);
	}

}
