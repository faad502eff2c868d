/*
 * Ship-to value that records the address kind in addressType as R (residential) or B (business).
 * Only R, in any case, reads as residential, so a missing value counts as non-residential.
 */
package com.fenvovex.rules;

import org.ofbiz.entity.GenericEntityException;

public class SalesOrderShipToValue extends ManualShipToValue {

	public boolean getIsResidentialAddress() {
		return getStringBlankIfNull("addressType").equalsIgnoreCase("R");
	}
	
	public void setResidentialAddress() throws GenericEntityException {
		this.setString("addressType", "R");
	}
	
	public void setBusinessAddress() throws GenericEntityException {
		this.setString("addressType", "B");
	}
}
