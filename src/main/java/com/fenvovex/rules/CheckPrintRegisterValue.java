/*
 * Holds a check register row, with codes for computer-printed, manual, void and non-void checks,
 * and builds the printable MICR line from the related Bank's template.
 */
package com.fenvovex.rules;

import org.ofbiz.entity.GenericEntityException;

public class CheckPrintRegisterValue extends BaseValue {

	public static final String COMPUTER_CHECK = "P";
	public static final String MANUAL_CHECK = "M";
	
	public static final String VOID = "V";
	public static final String NOT_VOID = "";
	 
	/**
	 * Fills the bank's micrLine template by replacing the ABA, account, transit and check-number
	 * tokens, then turns every hyphen into D. A missing bank or template throws
	 * IllegalStateException.
	 */
	public String getMicrLine() throws GenericEntityException {
		BankValue bank = (BankValue)this.getRelatedOneCache("Bank"); 
		if (bank == null) {
			throw new IllegalStateException("No Bank for: " + this.getString("checkingAccountNumber"));
		}
        String micrLine = bank.getString("micrLine");
        if (micrLine == null) {        	
        	throw new IllegalStateException("Micr Line has not been setup.");
        }
        System.out.println("MICR LINE: " + bank.getString("micrLine"));
        System.out.println("ABA CODE: " + bank.getString("abaCode")); 
        System.out.println("ACCOUNT CODE: " + bank.getString("accountCode"));
        System.out.println("CHECK NUMBER: " + this.getString("checkNumber"));
        micrLine = micrLine.replaceAll("\\{ABA_CODE\\}", bank.getString("abaCode"));
        micrLine = micrLine.replaceAll("\\{ACCOUNT_CODE\\}", bank.getString("accountCode"));
        micrLine = micrLine.replaceAll("\\{TRANSIT_CODE\\}", bank.getString("transit"));
        micrLine = micrLine.replaceAll("\\{CHECK_NUMBER\\}", this.getString("checkNumber"));
        micrLine = micrLine.replaceAll("-", "D");
        System.out.println("MICR " + micrLine);
        return micrLine;
	}


}
