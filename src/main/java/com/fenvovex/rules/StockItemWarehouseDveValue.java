/*
 * Wraps a warehouse row that may carry an item code and exposes derived values for JSON output:
 * whether an item is attached, a code-and-name label, a list flag set by the caller, and the
 * item's available quantity. The available quantity is read from the matching WarehouseItem
 * record, keyed by this row's warehouseCode and itemCode.
 */
package com.fenvovex.rules;

import java.util.List;

import org.ofbiz.base.util.UtilMisc;
import org.ofbiz.entity.GenericEntityException;
import org.ofbiz.entity.model.ModelViewEntity;

public class StockItemWarehouseDveValue extends WarehouseValue {
	private boolean listHasNoItem = false;

	public boolean getListHasNoItem() {
		return listHasNoItem;
	}

	public void setListHasNoItem(boolean listHasNoItem) {
		this.listHasNoItem = listHasNoItem;
	}

	/**
	 * Is there any warehouse item attach to this warehouse
	 * 
	 * @return boolean
	 */
	public boolean getHasWarehouseItem() {
		// The field must be present and non-blank; an itemCode of only spaces counts as no item.
		if (fields.get("itemCode") != null) {
			String itemCode = this.getString("itemCode");
			if (itemCode == null || itemCode.trim().length() == 0)
				return false;
			return true;
		}
		return false;
	}

	/**
	 * Returns the warehouse code and name joined by " - "
	 * 
	 * @return
	 */
	@Override
	public String getDisplayString() {
		return getString("warehouseCode") + " - " + getString("name");
	}

	public double getQuantityAvailable() {
		Double qtyAvailable = new Double(0.0);

		// With no attached item, no lookup runs and the result stays 0.0.
		if (getHasWarehouseItem()) {
			WarehouseItemValue warehouseItemVal = null;
			try {
				warehouseItemVal = (WarehouseItemValue) getDelegator().findByPrimaryKey("WarehouseItem", UtilMisc.toMap("warehouseCode", this.getString("warehouseCode"), "itemCode", this.getString("itemCode")));
			} catch (GenericEntityException gee) {
				System.out.println("Cannot find the warehouse item value for this StockItemWarehouseDveValue");
			}

			qtyAvailable = warehouseItemVal.getQuantityAvailable();

		}

		return qtyAvailable;
	}

	@Override
	public List getJSONElementList(ModelViewEntity mve) throws GenericEntityException {
		// Appends the four derived names, so these computed values are serialized alongside the
		// entity fields.
		List l = super.getJSONElementList(mve);
		l.add("hasWarehouseItem");
		l.add("displayString");
		l.add("listHasNoItem");
		l.add("quantityAvailable");

		return l;
	}

}
