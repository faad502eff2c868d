/*
 * Reads a payment gateway transaction row: a trimmed status of "1" means approved, and numeric
 * type codes map to display names.
 */
package com.fenvovex.rules;

public class GatewayTransactionValue extends BaseValue {
	public boolean getIsApproved() {
		String aStatus = getStringBlankIfNull("status").trim();
		return (getStringBlankIfNull("status").trim().equals("1"));
	}

	/**
	 * Codes other than 1, 3, 4 and 5 give an empty string.
	 */
	public String getTransactionTypeByName() {
		if (getString("transactionType").equals("1")) {
			return "Authorization";
		} else if (getString("transactionType").equals("4")) {
			return "Capture (after auth)";
		} else if (getString("transactionType").equals("5")) {
			return "Void";
		} else if (getString("transactionType").equals("3")) {
			return "Credit";
		} else {
			return "";
		}
	}
	
}
