package com.fenvovex.rules;

import java.util.List;

import org.ofbiz.entity.GenericEntityException;

/**
 * Class ShipViaValue - rules and functions for table
 *
 * This class contains rules, validation and any other code that is needed for this table.
 */
public class ShipViaValue extends BaseValue {

	
	/**
	 * @return Whether this shipvia is an integrated shipper
	 */
	public boolean getIsIntegratedShipper() {
		return isIntegratedShipper();
	}
	/**
	 *@return Whether this shipvia is an integrated shipper
	 */
	public boolean isIntegratedShipper() {
		// Any lookup failure is reported as not integrated rather than thrown, so a database error
		// looks the same as having no Carrier row.
		try {
			return getRelatedOne("Carrier") != null;
		}catch (GenericEntityException e) {
			return false;
		}
	}
	/**
	 * Return ship via code and description as String
	 *
	 * @return
	 */
	public String getShipViaDisplay(){
		return getStringBlankIfNull("shipViaCode") + "-" + getStringBlankIfNull("description");
	}
	public String getServiceDisplay() {
		return getStringBlankIfNull("description");
	}
	/**
	 * Adds the two derived display properties to the JSON output of the base class.
	 */
	public List getJSONElementList() throws GenericEntityException{
		List l = super.getJSONElementList();
		l.add("shipViaDisplay");
		l.add("serviceDisplay");
		return l;
	}
	/**
	 * Only an explicit "N" forbids hazardous shipping; null or any other value allows it.
	 */
	public boolean getCanShipHazardous() {
		String canShipHazardous = getString("canShipHazardous");
		if(canShipHazardous != null && canShipHazardous.equals("N"))
			return false;
		return true;
	}
}
