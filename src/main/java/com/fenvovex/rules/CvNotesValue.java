package com.fenvovex.rules;

import com.fenvovex.util.SessionInfo;

import java.text.CharacterIterator;
import java.text.StringCharacterIterator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericEntityException;
import org.ofbiz.entity.GenericValue;

/**
 * Record wrapper for a customer or vendor note; "cvCode" holds either a customer or a vendor code,
 * depending on which lookup the caller uses.
 */
public class CvNotesValue extends BaseValue {
	
	private boolean hasPermissionToViewNote = false;
	private boolean hasPermissionToUpdateNote = false;
	
	public String getVendorName(){
		Map condition = new HashMap();
		String vendorCode = "";
		try{
			// If reading the code fails, the condition stays empty and the lookup below still runs
			// with no filter.
			vendorCode = (String) getOriginalDbValue("cvCode");
			condition.put("vendorCode", vendorCode);
		}
		catch (Exception e) {
			System.out.println("ERROR: " + e.getMessage());
			e.printStackTrace();
		}
		// A missing vendor gives a readable placeholder rather than null, so callers can display
		// the result directly.
		VendorValue vendor = (VendorValue) getDatabaseUtil().getJustOne("Vendor", condition);
		if(vendor == null)
			return "Vendor not found";
		
		return vendor.getOriginalDbValue("name").toString();
	}
	
	public String getCustomerName(){
		Map condition = new HashMap();
		String customerCode = "";
		try{
			customerCode = (String) getOriginalDbValue("cvCode");
			condition.put("customerCode", customerCode);
		}
		catch (Exception e) {
			System.out.println("ERROR: " + e.getMessage());
			e.printStackTrace();
		}
		BaseValue customer = (BaseValue) getDatabaseUtil().getJustOne("Customer", condition);
		if(customer == null)
			return "Customer not found";
		
		return customer.getOriginalDbValue("name1").toString();
	}
	
	/**
	 * Reads the single CvNotesSequence row and returns its value plus one; it does not write the
	 * new value back.
	 */
	public static Long getNextId(GenericDelegator delegator){
		Long maxSequence = null;
		try {
			List l = delegator.findByAnd("CvNotesSequence", new HashMap());
			// Zero rows or more than one row are both treated as "no sequence", so numbering
			// restarts at 1.
			if(l.size() == 1){//we need to get the next CvNotes id
				GenericValue value = (GenericValue)l.get(0);
				maxSequence = value.getLong("sequence");
			}
		}
		catch (GenericEntityException e) {
			e.printStackTrace();
		}
		System.out.println("The maximum sequence number is " + maxSequence);
		// With no sequence row, or a lookup error, this returns 1.
		if(maxSequence == null)
			maxSequence = new Long (0);
		
		return maxSequence + 1;
	}
	/**
	 * 
	 * @param sessionInfo
	 */
	public void setHasPermissionToAccessNote(SessionInfo sessionInfo){
		// With no session, both permission flags keep their previous values, which start out
		// false.
		if (sessionInfo != null){
			OperatorValue value = sessionInfo.getOperator();
			// The note's type letter is checked against the operator's range lists, for example
			// "A-C;M".
			hasPermissionToViewNote = CvNotesValue.isCharacterInStringRange(this.getString("noteType"), value.getString("viewNoteTypes"));
			hasPermissionToUpdateNote = CvNotesValue.isCharacterInStringRange(this.getString("noteType"), value.getString("updateNoteTypes"));
		}
	}
	
	/**
	 * 
	 * @return whether the user has permission to view this note
	 */
	public boolean getHasPermissionToViewNote(){
		return hasPermissionToViewNote;
	}
	
	/**
	 * 
	 * @return whether the user has permission to update this note
	 */
	public boolean getHasPermissionToUpdateNote(){
		return hasPermissionToUpdateNote;
	}
	
	/**
	 * Returns true if a character within a String is contained in a given range of string characters.
	 * String values range are given in RANGE LISTS, similar to the ASCII RANGE CHART.
	 * Example: The verification that "B" belongs to the interval ["A"-"Z"] is TRUE.
	 * The hyphen (-) between two characters holds the range. A semicolon (;) separates two
	 * distinct Ranges. An asterisk (*) signals that the whole interval is contained in the range list. String "A-C;M" contains values A, B, C, and M. 
	 *  
	 * @param subString
	 * @param mainString
	 * @return - TRUE if the character in subString is contained in the ranges in mainString.
	 */
	public static boolean isCharacterInStringRange(String subString, String mainString){
		// check if ANY object can be just blank or null
		if(subString == null || subString.length() == 0) return true;
		
		// A note with no type passes the check above, but an empty or null range list grants
		// nothing.
		if(mainString == null || mainString.length() == 0) return false;
		
		// if the string is *, then it's OK
		if(mainString.indexOf("*") != -1) return true;
		
		// mainString is a string of characters together or ranges of characters together
		// held a main or ranges list separated by semicolons
		// first, put the list into a LinkedList
		List checkList = new LinkedList();
		
		// Splits on every semicolon, so "A-C;M" becomes ["A-C", "M"], and a trailing semicolon
		// adds an empty entry that never matches.
		while(mainString.indexOf(";") != -1){
			checkList.add(mainString.substring(0,mainString.indexOf(";"))); // add the first string found before the semicolon
			mainString = mainString.substring(mainString.indexOf(";") + 1); // strip the list returning a string from the index after the semicolon onwards 
		}
		// add the rest of the string to the list
		checkList.add(mainString);
		
		// now, get each string in the list and compare each character with the string 
		// to see if any matches the subString 
		String singleString;
		char current;
		char start, end;
		String regExp;
		for (int count = 0; count < checkList.size(); count++){
			// Only the first character of subString is compared exactly, so "BX" matches a list
			// containing "B".
			singleString = mainString = (String)checkList.get(count);
			// iterates throughout the string
			StringCharacterIterator iter = new StringCharacterIterator(singleString);
			for (char c = iter.first(); c != CharacterIterator.DONE; c = iter.next()) {
				current = iter.current();
				// an exact character
				if(current == subString.charAt(0))
					return true;					// get the first character of the string
				// a range from "a-z" for example	
				else if (current == '-'){
					// get the range letter on left and right:
					start = singleString.charAt(iter.getIndex() - 1);
					// A hyphen at either end of an entry reads past the string and throws
					// StringIndexOutOfBoundsException.
					end = singleString.charAt(iter.getIndex() + 1);
					// Builds a regex class such as "[A-Z]". subString.matches requires the whole
					// string to match, so only one-character values can pass a range.
					regExp = "[" + start + "-" + end + "]";
					if(subString.matches(regExp))
						return true;
				}
			}
		}
		return false;
	}
}
