/*
 * Adds no behaviour to BaseValue; it is the base type that ApExpenseHistoryViewValue extends.
 */
package com.fenvovex.rules;

public class ApExpenseHistoryValue extends BaseValue
{
	public ApExpenseHistoryValue()
	{
	  super();
	}

}
