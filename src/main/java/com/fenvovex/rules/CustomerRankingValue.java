package com.fenvovex.rules;

/**
 * Value Object for customer ranking detail.
 * 
 */
public class CustomerRankingValue extends BaseValue {

	public CustomerRankingValue() {

		// No state of its own; fields come from BaseValue.
		super();
	}

}
