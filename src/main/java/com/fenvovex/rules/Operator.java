/*
 * Holds one operator entity record and reads its loginName field, giving null when no record has
 * been set.
 */
package com.fenvovex.rules;

import org.ofbiz.entity.GenericValue;

public class Operator
{
	GenericValue operator;

	public GenericValue getOperator()
	{
		return operator;
	}

	public void setOperator(GenericValue operator)
	{
		this.operator = operator;
	}

	public String getLoginName()
	{
		if (operator != null)
			return operator.getString("loginName");
		else
			return null;
	}
}
