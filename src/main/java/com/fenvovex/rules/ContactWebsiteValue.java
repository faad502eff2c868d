/*
 * Models a contact's website account: its registered flag, password comparison, and the customer
 * found directly or through the contact.
 */
package com.fenvovex.rules;

import com.fenvovex.util.DatabaseUtil;

import java.nio.charset.Charset;
import java.security.MessageDigest;

import org.ofbiz.entity.GenericEntityException;

public class ContactWebsiteValue extends BaseValue {

	/**
	 * A null flag counts as N; spaces and case are ignored, so y also counts.
	 */
	public boolean isRegistered() {
		String registered = this.getString("registered");
		if (registered == null) {
			registered = "N"; 
		}
		return registered.trim().equalsIgnoreCase("Y"); 
	}
	
	/**
	 * A null stored or supplied password fails; otherwise both UTF-8 byte forms must match exactly
	 * under MessageDigest.isEqual.
	 */
	public boolean checkPassword(String password) {
		String correctPassword = this.getString("password"); 
		if (correctPassword == null) {
			return false; 
		}
		
		if (password == null) {
			return false; 
		}
		

		Charset utf8 = Charset.forName("UTF-8");
		return MessageDigest.isEqual(password.getBytes(utf8), correctPassword.getBytes(utf8));		
	}

	public CustomerValue getCustomer() throws GenericEntityException {

        CustomerValue customer = null;
		DatabaseUtil dbUtil = DatabaseUtil.getDatabaseUtil(this.getDelegator());
		
        long customerId = this.getAsLong("customerId");
        
        // A nonzero customerId is looked up directly. Otherwise the customer comes from the linked
        // contact, which yields one only for contacts flagged C.
        if (customerId != 0) {
            customer = (CustomerValue) dbUtil.getJustOne("Customer", "customerId", this.getLong("customerId"));
        } else {
            ContactValue contact = (ContactValue) dbUtil.getJustOne("Contact", "contactId", this.getLong("contactId"));
            if (contact != null) {
                customer = contact.getCustomer();
            }
        }

        return customer; 
	}

}
