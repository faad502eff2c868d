/*
 * Adds helpers to a purchase order receipt record: lookups of the vendor name, item description,
 * warehouse name, bin location and cost GL code from related tables, plus values computed from the
 * receipt's own fields, namely landed cost times received quantity, a joined ship-to and warehouse
 * code, and a marker for a cost rise. Lookups go through either the delegator or
 * getDatabaseUtil().getJustOne, and no state is kept between calls.
 */
package com.fenvovex.rules;

import com.fenvovex.util.MapMaker;

import java.util.HashMap;
import java.util.Map;

import org.ofbiz.base.util.Debug;
import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericEntityException;

public class PurchaseOrderReceiptValue extends BaseValue {

	/**
	 * @return the name of the first vendor matching this receipt's vendor code
	 */

	public String getVendorName() throws Exception {
		String vendorCode = getString("vendorCode");
		String name = "";
		HashMap thePkey = new HashMap();
		thePkey.put("vendorCode",vendorCode);
		
		// Takes the first row of the findByAnd result list; when no vendor matches, the list is
		// empty and get(0) throws instead of giving a default name.
		BaseValue theVendor = (BaseValue) getDelegator().findByAnd("Vendor", thePkey).get(0);

		name = theVendor.getString("name");
		
		return name;
	}
	
	public String getItemDes() throws Exception {
		String itemCode = getString("itemCode");
		String name = "";
		HashMap thePkey = new HashMap();
		thePkey.put("itemCode",itemCode);
			
		// Returns the Item's description1, or an empty string when no item row matches.
		BaseValue theDes = (BaseValue) getDelegator().findByPrimaryKey("Item",thePkey);
		if (theDes != null) {
		name = theDes.getString("description1");
		}
		return name;
	}
	
	/**
	 * Returns landedCost × receivedQuantity as read by getAsDouble; e.g. 3.25 × 8 gives 26.0.
	 */
	public double getDrAmount() {
		double tempLandedCost = 0.0;
		double tempReceivedQuantity = 0.0;
		double typeDrAmount = 0;
	
		tempReceivedQuantity = this.getAsDouble("receivedQuantity");
		tempLandedCost = this.getAsDouble("landedCost");
		
		typeDrAmount = tempLandedCost*tempReceivedQuantity;
		 
		return new Double(typeDrAmount);
	}
	
	public String getCostGlCode() throws Exception {
		
		
		GenericDelegator theDelegator = this.getDelegator();
		String costGlCode = null;
		String warehouseCode = this.getString("warehouseCode");
		MerchandiseClassValue theMerchandiseClass = null;

		try {
			// Tries the MerchandiseClass row for this receipt's class and warehouse first, then
			// the row for the same class stored with an empty warehouseCode; a
			// GenericEntityException is logged and null is returned, as it also is when neither
			// row exists.
			theMerchandiseClass = (MerchandiseClassValue)theDelegator.findByPrimaryKey("MerchandiseClass", 
					MapMaker.get("merchandiseClassCode",this.getString("merchandiseClassCode"),"warehouseCode",warehouseCode));
		
			if (theMerchandiseClass == null) {
				theMerchandiseClass = (MerchandiseClassValue)theDelegator.findByPrimaryKey("MerchandiseClass", 
						MapMaker.get("merchandiseClassCode",this.getString("merchandiseClassCode"),"warehouseCode",""));
			} 
			if (theMerchandiseClass != null) {
				costGlCode = theMerchandiseClass.getString("costGlCode");
			} 
		} catch (GenericEntityException e) {
			Debug.logError(e, "Error getting the MerchandiseClass", module);
		}
		return costGlCode;
	}	
	
	/**
	 * Only a shipToCode of "W" triggers the Warehouse lookup; any other or null code, or no match,
	 * gives an empty string.
	 */
	public String getWareHouseName() {
		String shipToCode = this.getString("shipToCode");
		String name = "";		
		
		if (shipToCode != null && shipToCode.equals("W")) {
			Map condition = new HashMap();
			condition.put("warehouseCode", this.getString("warehouseCode"));
			BaseValue bv = (BaseValue) this.getDatabaseUtil().getJustOne("Warehouse", condition);
			if (bv != null) {
				name = bv.getString("name");
			}
		}
		return new String(name);
	}
	
	public String getWhShCode() {
		String shipToCode = this.getString("shipToCode");
		String warehouseCode = this.getString("warehouseCode");
		String whsh = "";
		
		// Joins the two codes with no separator, e.g. "W" and "01" give "W01"; a null part becomes
		// the text "null" under Java string concatenation.
		whsh = shipToCode + warehouseCode;
		 
		return new String(whsh);
	}
	
	public String getComment() {
		//declare variables
		double priorLastCost = 0.0;
		double landedCost = 0.0;
		
		
		priorLastCost = this.getAsDouble("priorLastCost");
		landedCost = this.getAsDouble("landedCost");
	
		// Returns "*" only when both costs are present and landedCost is higher than
		// priorLastCost; in every other case the result is a single space.
		if ((this.getDouble("priorLastCost") != null) && (this.getDouble("landedCost") != null)) {
			if (landedCost > priorLastCost) {
				return "*";
			}
		} 
	
		return " ";
	}
	
	public String getBinLocation() {
		//retrieve bin location from warehouse item
		String binLocation = "";
		
		Map condition = new HashMap();
		condition.put("itemCode", this.getString("itemCode"));
		condition.put("warehouseCode", this.getString("warehouseCode"));
		BaseValue wi = (BaseValue) this.getDatabaseUtil().getJustOne("WarehouseItem", condition);
		
		if(wi != null) {
			binLocation = wi.getString("binLocation");
		}
		
		// A missing WarehouseItem row, a null bin and an empty bin all show as "*****".
		if (binLocation == null || binLocation.length() == 0) {
			binLocation = "*****";
		}
		return binLocation;
	}
	
}
