package com.fenvovex.rules;

/**
 * This object represent the update cash requirements 
 */
public class  CashRequirementReportValue extends BaseValue {
	
}
