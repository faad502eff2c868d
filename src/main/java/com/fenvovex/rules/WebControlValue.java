/*
 * Wraps a web control record: a static check that any WebControl row exists, the related operator,
 * and the separate-cart-multipages flag with N as its default.
 */
package com.fenvovex.rules;

import java.util.List;

import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericEntityException;

public class WebControlValue extends BaseValue {
	
	public static boolean hasWebControlValue(GenericDelegator delegator) throws GenericEntityException {
		List resultList = delegator.findAll("WebControl");
		if(resultList != null && resultList.size() > 0) {
			return true;
		}
		return false;
	}

	public OperatorValue getOperator() throws GenericEntityException {
		return (OperatorValue)getRelatedOne("Operator");
	}
	
	public String getSeparateCartMultipagesSmart() {
		String x = getString("separateCartMultipages");
		// Null or empty becomes N, so getDoSeparateCartMultipages is true only for Y, in any case.
		if (x != null && x.length() > 0) return x;
		return "N";
	}
	
	public boolean getDoSeparateCartMultipages() {
		return getSeparateCartMultipagesSmart().equalsIgnoreCase("Y");
	}
}
