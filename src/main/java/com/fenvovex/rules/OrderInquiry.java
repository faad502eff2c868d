/*
 * Rule subtype that only forwards its params and delegator to Rule.
 */
package com.fenvovex.rules;

import org.ofbiz.entity.GenericDelegator;

public class OrderInquiry extends Rule
{
	public OrderInquiry(String params, GenericDelegator delegator)
	{
		super(params, delegator);
	}

}
