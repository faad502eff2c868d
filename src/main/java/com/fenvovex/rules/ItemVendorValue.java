/*
 * Wraps an ItemVendor row, which links an item to a vendor, and adds derived values for pages and
 * rules. Vendor name and phone are read from the related Vendor row on every call. Item
 * description, selling unit-of-measure code and stock quantity are loaded together by getItemInfo
 * and kept in fields after the first successful lookup. The static helpers list every ItemVendor
 * row through the delegator cache, turn those rows into option maps, or create a row with default
 * values and read it back. updateEndOfYear saves the yearly totals into the unused1 and unused2
 * columns before zeroing them.
 */
package com.fenvovex.rules;

import com.fenvovex.util.DatabaseUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericEntityException;
import org.ofbiz.entity.GenericValue;

public class ItemVendorValue extends BaseValue{
	private String vendorName;
	private String itemDescription;
	/**
	 * Quantity text from Units.getQuantity for the item's selling unit code. It stays null until
	 * getItemInfo finds a related Item, and the lazy getters test for that null.
	 */
	private String stockUnit;
	private String stockUomCode;
	private GenericValue item;

	public String getClassName() {
		return this.getClass().getName();
	}
	
	public String getVendorName() throws GenericEntityException{
	    vendorName = "";
	    GenericValue vendor = this.getRelatedOne("Vendor");
	    if(vendor != null) {
	        vendorName = vendor.getString("name");
	    }
	    return vendorName;
	}

	public String getVendorPhone() throws GenericEntityException{
		String vendorPhone = "";
		GenericValue vendor = this.getRelatedOne("Vendor");
		if(vendor != null) {
			vendorPhone = vendor.getString("phone");
		}
		return vendorPhone;
	}

	/**
	 * Returns the ratio of vendor units to stock units as text: eachVendor divided by stockUnit,
	 * each defaulting to 1 when empty. For eachVendor 12 and stockUnit 4 the result is "3.0". A
	 * parse failure is printed and "1.0" is returned, because conv is only reassigned by the
	 * division.
	 */
	public String getConversion() throws GenericEntityException{
		Double vea = new Double(1);
		Double sea = new Double(1);
		Double conv = new Double(1);
		String qty = null;
		// Loads stockUnit lazily. If no Item is related it stays null and sea keeps its default of
		// 1.
		if(stockUnit == null)getItemInfo();
		qty = this.getString("eachVendor");
		try {
			if(qty != null && qty.length() > 0)vea = new Double(qty);
			if(stockUnit != null && stockUnit.length() > 0)sea = new Double(stockUnit);
			conv = new Double(vea.doubleValue()/sea.doubleValue());
			System.out.println(conv);
		}
		catch(Exception e) {
			System.out.println(e.getMessage());
			e.printStackTrace();
		}

		return conv.toString();
	}

	public String getEachStock() throws GenericEntityException{
		if(stockUnit == null)getItemInfo();
		return stockUnit;
	}

	public String getStockUomCode() throws GenericEntityException{
		if(stockUomCode == null)getItemInfo();
		return stockUomCode;
	}

	public String getItemDescription() throws GenericEntityException{
		if(itemDescription == null)getItemInfo();
		return itemDescription;
	}
	
	public String getItemDescription2() throws GenericEntityException{
		GenericValue item = this.getRelatedOne("Item");
		if (item != null) {
		    return item.getString("description2");
		}
		return null;
	}

	/**
	 * Fills itemDescription, stockUomCode and stockUnit from the related Item's description1 and
	 * sellingUomCode. When no Item is related it returns without touching the fields, so each lazy
	 * getter retries the lookup on every call.
	 */
	public void getItemInfo() throws GenericEntityException{
		GenericValue item = (GenericValue)this.getRelatedOne("Item");
		if(item == null)return;
		itemDescription = (String)item.getString("description1");
		stockUomCode = (String)item.getString("sellingUomCode");
		stockUnit = com.fenvovex.rules.Units.getQuantity(
				this.stockUomCode, this.getDelegator());
	}
	
	public void setItemVendorValue(GenericValue item) {
		this.item = (GenericValue) item;
	}

	/**
	 * All ItemVendor rows from the delegator's cache, sorted by itemCode.
	 */
	public static List getItemVendorList(GenericDelegator delegator) throws GenericEntityException {
		List orderBy = new ArrayList(1);
		orderBy.add("itemCode");
		List smList = delegator.findAllCache("ItemVendor", orderBy);
		return (smList);
	}

	/**
	 * Builds one map per ItemVendor row with keys value (the row itself), key (its itemCode) and
	 * optionString. For example, itemCode A100 with name Widget gives "A100 - Widget".
	 */
	public static List getItemVendorOptionMenu(GenericDelegator delegator) throws GenericEntityException {
		List l = getItemVendorList(delegator);
		List returnList = new ArrayList(l.size());
		for(int i=0;i<l.size();i++) {
			GenericValue item = (GenericValue)l.get(i);
			HashMap map = new HashMap(3);
			map.put("value",item);
			map.put("key",item.get("itemCode"));
			map.put("optionString",item.get("itemCode") + " - " + item.get("name"));
			returnList.add(map);
		}
		return returnList;
	}

	/**
	 * Calculates the cost for each vendor unit.
	 */
	public String getCostEachVendor() {
		Long eachVendor = (Long) get("eachVendor");
		Double cost = (Double) get("cost");
		// A missing or zero eachVendor is treated as 1. Cost 24.0 with eachVendor 6 gives "4.0",
		// with eachVendor 0 gives "24.0", and a missing cost gives "0".
		if( eachVendor == null || eachVendor.longValue() == 0 ) eachVendor = new Long(1);
		if( cost == null ) return "0";
		Double value = cost / eachVendor.longValue() ;
		
		return value.toString();
	}

	/**
	 * Updates end year specific values.
	 * 
	 * @throws GenericEntityException
	 */
	public void updateEndOfYear()
	throws GenericEntityException
	{
		// The current received quantity and billed amount are stored into unused1 and unused2
		// before any reset, so the year's figures are kept even after the totals are cleared.
		this.set( "unused1", new Double( this.getAsDouble("yearQuantityReceived" )));
		this.set( "unused2", new Double( this.getAsDouble("yearAmountBilled" )));
		this.store();
		// When all three totals are already zero the second store is skipped; the snapshot above
		// has still been written.
		if( this.getAsDouble("yearAmountBilled") == 0
				&& this.getAsDouble("yearQuantityOrdered") == 0
				&& this.getAsDouble("yearQuantityReceived") == 0
		) return;		//  Don't update values that haven't changed.
		this.set("yearAmountBilled", new Double(0));
		this.set("yearQuantityOrdered", new Double(0));
		this.set("yearQuantityReceived", new Double(0));
		this.store();
	}
    
    /**
     * Method used for creating ItemVendorValues when Need to get this data but
     * do not know if it exists or not.
     * @param itemCode - PK 1 of 2 for ItemVendor
     * @param vendorCode - PK 2 of 2 for ItemVendor
     * @param delegator - GenericDelegator used to create (hit DB)
     * @return the new ItemVendorValue or the found (full) ItemVendor Value
     */
    public static ItemVendorValue createItemVendorValue(String itemCode, String vendorCode, GenericDelegator delegator) {
        // Holds the primary key pair plus a default for each column. The same map is later passed
        // as the lookup fields, so the lookup includes the defaults as well as the key.
        Map m = new HashMap();
        ItemVendorValue ItemVendorVal = null;
        
        // Put the PK values in
        m.put( "itemCode", itemCode);
        m.put( "vendorCode", vendorCode);
        
        // put the defaults (requirements) on the new vendor item here
        
        m.put( "vendorItem", itemCode);
        m.put( "description", "");
        m.put( "vendorUomCode", "");
        m.put( "cost", new Double(0));
        m.put( "lastPurchasedDate", null);
        m.put( "yearQuantityOrdered", new Double(0));
        m.put( "yearQuantityReceived", new Double(0));
        m.put( "yearAmountBilled", new Double(0));
        m.put( "averageLeadTime", new Long(1));
        m.put( "unused1", new Long(0));
        m.put( "unused2", new Double(0));
        m.put( "eachVendor", new Long(1));
        m.put( "quoteDate", null);
        m.put( "quoteExpireDate", null);
        m.put( "freight", new Double(0));
        m.put( "dollarCost1", new Double(0));
        m.put( "dollarcost2", new Double(0));
        m.put( "specSheet", null);
        
        // create the GenericValue object
        ItemVendorVal = (ItemVendorValue) delegator.makeValue("ItemVendor", m);
        try {
            // A failed createOrStore is only printed. The method still goes on to the lookup,
            // whose result may then be null.
            delegator.createOrStore(ItemVendorVal);
        } catch (GenericEntityException gee) {
            System.out.println("EXCEPTION in ItemVendorValue.java, createItemVendorValue(), cannot createOrStore ItmVdr val: " + ItemVendorVal);
        }
        
        return (ItemVendorValue) DatabaseUtil.getDatabaseUtil( delegator).getJustOne("ItemVendor", m);
    }
}
