/*
 * Adds a description lookup: it loads the Item matching this record's itemCode and returns its
 * description1. It returns "" when the item is missing or the lookup fails.
 */
package com.fenvovex.rules;

import com.fenvovex.util.MapMaker;

import org.ofbiz.entity.GenericEntityException;

public class WarehouseItemCalcValue extends WarehouseItemValue{
	
	public String getDescription(){
		String itemDescription ="";
		ItemValue iv;
		try {
			iv =(ItemValue)this.getDelegator().findByPrimaryKey("Item", MapMaker.get("itemCode",this.getString("itemCode")));
			if (iv != null)
				itemDescription =  iv.getString("description1");
		} catch (GenericEntityException e) {
			e.printStackTrace();
		}
		return itemDescription;
	}
}
