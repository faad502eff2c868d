/*
 * Adds display helpers for stock register views: two slices of the reference text, the current
 * on-hand balance from the matching WarehouseItem, and a fixed price of zero.
 */
package com.fenvovex.rules;

import java.util.HashMap;
import java.util.Map;

public class StockRegisterViewValue extends StockRegisterValue
{
	public static final String module = StockRegisterViewValue.class.getName();
	
	/**
	 * @return The first six characters of the reference, or an empty string
	 */
	public String getReference1 ()
	{
		String reference = getString("reference");
		if (reference != null && reference.length() > 6)
		{
			// For example, "ABCDEFGH" yields "ABCDEF".
			return reference.substring(0, 6);
		}
		else
		{
			return "";
		}
	}
	
	/**
	 * @return Characters 7 to 13 of the reference, or an empty string
	 */
	public String getReference2 ()
	{
		String reference = getString("reference");
		if (reference != null && reference.length() > 14)
		{
			// Index 6 is skipped. For example, "ABCDEF/1234567X" yields "1234567".
			return reference.substring(7, 14);
		}
		else
		{
			return "";
		}
	}

	public Double getBalance() 
	{
		Map condition = new HashMap();
		condition.put("itemCode", this.getString("itemCode"));
		condition.put("warehouseCode", this.getString("warehouseCode")); 
		
		// Returns the WarehouseItem quantity for this item and warehouse, or 0 when no such row
		// exists.
		BaseValue warehouseItem = (BaseValue) getDatabaseUtil().getJustOne("WarehouseItem", condition);
		if( warehouseItem == null){
			return new Double(0);
		}
		return warehouseItem.getAsDouble("quantity");	
	}
	
	public double getPrice ()
	{
		return 0.00;
	}
}
