/*
 * Extends the purchase order line with display lookups: warehouse name, vendor name, item
 * description, value due and quantity on order. Each lookup reads one row by primary key through
 * the delegator. Apart from the drop-ship label, a missing row gives an empty string or 0.
 */
package com.fenvovex.rules;

import java.util.HashMap;

import org.ofbiz.entity.GenericEntityException;

public class PurchaseOrderDetailViewValue extends PurchaseOrderDetailValue {

	public PurchaseOrderDetailViewValue() {
	}


	public String getWarehouseName() throws Exception{

    	String warehouseCode = getString("warehouseCode");
    	String name="";

    	// An empty but non-null warehouseCode marks a drop-ship line; a null code still goes to
    	// the Warehouse lookup.
    	if ((warehouseCode != null) && (warehouseCode.length() == 0))
    	{
    		return "Drop Ship";
    	}
    	else{
    		BaseValue value;

	    	HashMap map = new HashMap();
	    	map.put("warehouseCode",warehouseCode);

	    	value = (BaseValue) getDelegator().findByPrimaryKey("Warehouse",map);

	    	if ( value != null) name = value.getString("name");

	    	return name;
    	}

    }

	public Double getValueDue() {
        double valueDue = 0;
        // Prices with lastStockUnitCost, whereas getLineDueValue in the parent uses
        // lastVendorUnitCost.
        valueDue = getAsDouble("quantityDue") * getAsDouble("lastStockUnitCost");
        return new Double(valueDue);
    }

	public String getDetailVendorName() throws GenericEntityException{
    	// Takes vendorCode from this view row itself rather than from the header.
    	String vendorCode = getString("vendorCode");
    	String name = "";

    	HashMap map = new HashMap();
    	map.put("vendorCode",vendorCode);

    	VendorValue value = (VendorValue) getDelegator().findByPrimaryKey("Vendor",map);
    	if ( value != null) name = value.getString("name");

    	return name;
	}

	public String getItemDescription() throws GenericEntityException{
    	String itemCode = getString("itemCode");
    	String description = "";

    	HashMap map = new HashMap();
    	map.put("itemCode",itemCode);

    	ItemValue value = (ItemValue) getDelegator().findByPrimaryKey("Item",map);
    	if ( value != null) description = value.getString("description1");

    	return description;
	}

	public Double getQuantityOnOrder() throws GenericEntityException{
    	double quantityOnOrder = 0;

    	HashMap map = new HashMap();
    	map.put("itemCode",getString("itemCode"));
    	map.put("warehouseCode",getString("warehouseCode"));

    	// WarehouseItemCalc is keyed by item and warehouse, and a missing row leaves the quantity
    	// at 0.
    	WarehouseItemCalcValue value = (WarehouseItemCalcValue) getDelegator().findByPrimaryKey("WarehouseItemCalc",map);
    	if ( value != null) quantityOnOrder = value.getDouble("quantityOnOrder");

    	return new Double(quantityOnOrder);
	}

}
