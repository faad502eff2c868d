/*
 * Adds helpers to a contact row: email opt-out status, hashed values from OperatorValue.crypt, a
 * combined phone string, and the customer records tied to the contact.
 */
package com.fenvovex.rules;

import com.fenvovex.util.DatabaseUtil;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import org.ofbiz.entity.GenericEntityException;

public class ContactValue extends BaseValue {

    /**
     * True exactly when getAcceptsEmail returns N, which happens whenever optOut is anything but
     * Y, null included.
     */
    public boolean getAllowsEmail() {
        return (getAcceptsEmail().equals("N"));
    }
	
    public String getAcceptsEmail() {
    	String optOut = this.getString("optOut");
        if (optOut != null && optOut.equals("Y")) {
        	return "Y";
        }
        return "N";
    }

	public String getHashedID() throws NoSuchAlgorithmException, UnsupportedEncodingException {
		return OperatorValue.crypt(this.getString("contactId")); 
	}
	
	public String getHashedTime(long time) throws NoSuchAlgorithmException, UnsupportedEncodingException {
		return OperatorValue.crypt(Long.toString(time)); 
	}

	/**
	 * With phone 555-1234 and extn 12 this gives 555-1234-12, both trimmed. If only one is
	 * non-blank, that one is returned untrimmed; if neither, an empty string.
	 */
	public String getFormattedPhone() {
		String phone = this.getString("phone");
		String extn = this.getString("extn"); 
		if (phone != null && phone.trim().length() > 0 && extn != null && extn.trim().length() > 0) {
			return phone.trim() + "-" + extn.trim(); 
		} else if (phone != null && phone.trim().length() > 0) {
			return phone; 
		} else if (extn != null && extn.trim().length() > 0) {
			return extn; 
		}
		return ""; 
  	}
	
	/**
	 * Only contacts with cvFlag C map to a customer, matched by cvCode against customerCode; any
	 * other flag gives null.
	 */
	public CustomerValue getCustomer() throws GenericEntityException {
		if (!this.getString("cvFlag").equals("C")) {
			return null; 
		}
		DatabaseUtil dbUtil = DatabaseUtil.getDatabaseUtil(this.getDelegator());
		CustomerValue customer = (CustomerValue)dbUtil.getJustOne("Customer", "customerCode", this.getString("cvCode"));
		return customer; 
	}

	public List getContactCustomers() throws GenericEntityException {
		List contactCustomers = this.getRelatedCache("ContactCustomer"); 
		return contactCustomers; 
	}
	
	public boolean getHasContactCustomers() throws GenericEntityException {
		if (this.getContactCustomers().size() > 0) {
			return true; 
		} else {
			return false; 
		}
	}
	
}
