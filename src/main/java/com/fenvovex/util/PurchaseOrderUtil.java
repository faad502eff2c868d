package com.fenvovex.util;

import com.fenvovex.rules.DivisionValue;

import org.ofbiz.base.util.Debug;
import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericEntityException;

/**
 * Purchase order number utilities.
 */
public class PurchaseOrderUtil {

	public static final String module = PurchaseOrderUtil.class.getName();

	/**
	 * Increments the division's lastPoCode and formats it as a six-character purchase order
	 * number. After 999999 the counter wraps to 1. On a database error the method returns "ERROR"
	 * instead of throwing.
	 */
	public static String getNextPurchaseOrderNumber(String divisionCode,GenericDelegator delegator) {
		try {
			DivisionValue division = (DivisionValue)delegator.findByPrimaryKey("Division",MapMaker.get("divisionCode",divisionCode));
			char ch = '0';
			Long newNumber = division.addTo("lastPoCode", 1L);
			if (newNumber > 999999L) {
				newNumber = new Long(1L);
				division.set("lastPoCode", newNumber);
			}
			division.store();
			return getFmtPurchaseOrderNumber(newNumber.toString(),ch);
		} catch (GenericEntityException e) {
			Debug.logError(e,"Error getting purchase order number for divison: " + divisionCode, module);
			return "ERROR";
		}
	}

	// **************************************************************************
	// This procedure tests the passed in value and justifies it by filling out zeroes
	// to the 6 digital order number
	// **************************************************************************
	public static String getFmtPurchaseOrderNumber(String origValue){
		return getFmtPurchaseOrderNumber(origValue,'0');
	}

	/**
	 * Pads to six characters as firstChar plus zeros plus digits. For example, "123" gives
	 * "0000123" minus one zero, which is "000123", and "P45" gives "P00045". A value that is
	 * already six or more characters long is returned unchanged.
	 */
	public static String getFmtPurchaseOrderNumber(String origValue,char firstChar){
		String zeros = "000000";

		// Null string
		if (origValue == null) return zeros;

		origValue = origValue.trim();
		int len = origValue.length();
		// Empty string
		if (len == 0) return zeros;

		// Length of string is at least 6
		if (len >= zeros.length()) return origValue;

		// strip off a leading non-digit character and use it as the first character
		if(!origValue.substring(0,1).matches("[0-9]")){
			firstChar = origValue.charAt(0);
			origValue = origValue.substring(1);

			len = origValue.length();
		}
		// The substring starts at len+1 to reserve one position for firstChar. After a prefix is
		// stripped, a five-character value makes len+1 equal to 6, so the result is seven
		// characters.
		String returnString = firstChar + zeros.substring(len+1) + origValue;
		return returnString;
	}
}
