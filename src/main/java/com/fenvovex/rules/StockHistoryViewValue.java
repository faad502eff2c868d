/*
 * Splits a stock history view row's reference into two display parts and looks up the matching
 * warehouse item's quantity as a balance.
 */
package com.fenvovex.rules;

import java.util.HashMap;
import java.util.Map;

/**
 * Class StockHistoryViewValue - value for StockHistory view.
 */
public class StockHistoryViewValue extends StockHistoryValue {
	public String getReference1() {
		if (getString("divisionCode") != null) {
			return (getString("divisionCode"));
		} else {
			String reference = getString("reference");
			return reference;
		}
	}
	public String getReference2() {
		if (getString("poNumber") != null) {
			return (getString("poNumber"));
		} else {
			String reference = getString("reference");
			if (reference != null && reference.length() > 14) {
				// A reference longer than 14 characters gives characters 7 through 13, e.g. 7
				// characters of a 20-character reference; a reference of 14 or fewer characters
				// gives "".
				return reference.substring(7,14);
			} else {
				return "";
			}
		}
	}
	//balance
    public Double getBalance(){
        Map condition = new HashMap();
        condition.put("itemCode", getString("itemCode"));
        condition.put("warehouseCode", getString("warehouseCode"));
        // The balance is the quantity of the WarehouseItem row for this item and warehouse, or 0
        // when there is no such row.
        BaseValue warehouseItem = (BaseValue) getDatabaseUtil().getJustOne("WarehouseItem", condition);
        if (warehouseItem == null) return new Double(0);
        return warehouseItem.getAsDouble("quantity");
    }

    public double getPrice(){
    	return 0.00;
    }   
}
