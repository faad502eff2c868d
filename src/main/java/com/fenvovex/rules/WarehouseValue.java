/*
 * Wraps a warehouse record with display helpers: the owning customer's name, a joined city, state
 * and zip line, an active flag, a code-and-name label and an address built from the record itself.
 */
package com.fenvovex.rules;

import com.fenvovex.util.Address;

import java.util.HashMap;
import java.util.Map;

public class WarehouseValue extends BaseValue {

	public String getCustomerName() throws Exception {
		Map condition = new HashMap();
		condition.put("customerCode",getString("customerCode") );
		BaseValue customer = (BaseValue)getDatabaseUtil().getJustOne("Customer",condition);
		// A missing customer gives an empty string rather than null.
		if (customer == null) return "";
		return customer.getString("name1");
		
	}
	
	public String getCityStateZip() {
		String cityStateZip = "";
		String city = getString("city");
		String state = getString("state");
		String zip = getString("zip");
		
		if (city != null && city.trim().length() > 0) cityStateZip = city;
		// Blank parts are skipped, but state and zip still get a leading comma, so a blank city
		// with state TX and zip 75001 gives ",TX,75001".
		if (state != null && state.trim().length() > 0) cityStateZip += "," + state;
		if (zip != null && zip.trim().length() > 0) cityStateZip += "," + zip;
		return cityStateZip;
	}
	

	
	public boolean getIsActive() {
		String activeFlag = getString("activeFlag");
		// Only an explicit N, in any case, means inactive; null or any other value counts as
		// active.
		if (activeFlag != null && activeFlag.equalsIgnoreCase("N")) return false;
		return true;
	}
	
	public String getDisplayString() {
		return getString("warehouseCode")+" - "+getString("name");
	}
	
	public Address getAddress() {
		return new Address(this);
	}
	
}
