/*
 * Builds a lookup-window label from name1, adding address1 after a </br> break when the field map
 * holds a non-blank address.
 */
package com.fenvovex.rules;

public class SalesOrderLookupWindowValue extends BaseValue {

	public String getDisplayName() {
		String name1 = getString("name1");
		String address1 = null;
		if (fields.get("address1") != null) {
			System.out.println("ABOUT TO GET ADDRESS !");
			address1 = getString("address1");
			System.out.println("OK I GOT IT");
		}
		
		if (address1 != null && address1.trim().length() > 0) {
			name1 = name1 + "</br>" + address1;
		}
		return name1;
	}
}
