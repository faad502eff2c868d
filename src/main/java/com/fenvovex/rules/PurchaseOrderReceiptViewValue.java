/*
 * Extends the receipt value for a view with a fixed line type "R" and price 0, plus a balance
 * taken as the quantity of the WarehouseItem matching the receipt's item and warehouse codes, 0.0
 * when no such row exists.
 */
package com.fenvovex.rules;

import java.util.HashMap;
import java.util.Map;

public class PurchaseOrderReceiptViewValue extends PurchaseOrderReceiptValue {
	
	public static final String module = PurchaseOrderReceiptViewValue.class.getName();
	
	/**
	 * @return the available balance for the item (warehouse item)
	 */
	
	
	public Double getBalance() {
		//retrieve balance from warehouse item
		
		Map condition = new HashMap();
		condition.put("itemCode", this.getString("itemCode"));
		condition.put("warehouseCode", this.getString("warehouseCode"));
		BaseValue warehouseItem = (BaseValue) this.getDatabaseUtil().getJustOne("WarehouseItem", condition);
		if (warehouseItem == null) {
			return new Double(0);
		} else {
		return warehouseItem.getAsDouble("quantity");
		}
	}
	
	public double getPrice() {
		return 0;
	}
	
	public String getLineType() {
		return "R";
	}
}
