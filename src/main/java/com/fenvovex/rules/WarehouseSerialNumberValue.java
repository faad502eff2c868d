package com.fenvovex.rules;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.ofbiz.base.util.UtilMisc;
import org.ofbiz.entity.GenericEntityException;
import org.ofbiz.entity.condition.EntityComparisonOperator;
import org.ofbiz.entity.condition.EntityExpr;
import org.ofbiz.entity.model.DynamicViewEntity;
import org.ofbiz.entity.model.ModelKeyMap;

/**
 * Warehouse stock record for one serial (lot) number of one item in one warehouse. Adds the
 * computed available quantity to its JSON output.
 */
public class WarehouseSerialNumberValue extends BaseValue {

	
	/**
	 * Adds up the quantities of this serial number on sales order serial number
	 * records whose order affects inventory and subtracts the total from the
	 * on hand quantity.
	 * 
	 * @return the number of serial numbers available
	 * @throws GenericEntityException
	 */
	public double getQuantityAvailable() throws GenericEntityException { 
		// find the serial number records and add up their quantities...
		DynamicViewEntity dve = new DynamicViewEntity();
		dve.setEntityName("SalesOrderSerialNumberView");
		dve.addMemberEntity("SOS","SalesOrderSerialNumber");
		dve.addMemberEntity("D","SalesOrderDetail");
		dve.addMemberEntity("H","SalesOrderHeader");
		dve.addAlias("H","orderType",null,null,null,false,null);
		dve.addAlias("H","affectInventory",null,null,null,false,null);
		dve.addAlias("SOS","quantity",null,null,null,false,null);
		dve.addAlias("SOS","serialNumber",null,null,null,false,null);
		dve.addAlias("D","itemCode",null,null,null,false,null);
		dve.addAlias("D","warehouseCode",null,null,null,false,null);
		
		// Detail rows are joined on order, line and division. The header is joined on order and
		// division only, so every detail line picks up its own order's header.
		dve.addViewLink("SOS","D",false,UtilMisc.<ModelKeyMap>toList(new ModelKeyMap("orderCode","orderCode"),new ModelKeyMap("lineNumber","lineNumber"),new ModelKeyMap("divisionCode","divisionCode")));
		dve.addViewLink("SOS","H",false,UtilMisc.<ModelKeyMap>toList(new ModelKeyMap("orderCode","orderCode"),new ModelKeyMap("divisionCode","divisionCode")));
		
		List conditions = new LinkedList();
		// The three key conditions pin the match to this record's serial number, item and
		// warehouse.
		conditions.add(new EntityExpr("serialNumber",EntityComparisonOperator.EQUALS,getString("serialNumber")));
		conditions.add(new EntityExpr("itemCode",EntityComparisonOperator.EQUALS,getString("itemCode")));
		conditions.add(new EntityExpr("warehouseCode",EntityComparisonOperator.EQUALS,getString("warehouseCode")));
		
		// only get data where the order type does affect inventory
		conditions.add(new EntityExpr("affectInventory",EntityComparisonOperator.NOT_EQUAL,"N"));
		
		Map getListMap = new HashMap();
		getListMap.put("dve",dve);
		getListMap.put("conditions",conditions);
		getListMap.put("fieldsToSelect",UtilMisc.toList("orderType","quantity"));
		// fieldsToSelect limits the columns read. The sum below uses only quantity.
		List<BaseValue> l = getDatabaseUtil().getList(getListMap);

		// An empty result leaves the total at 0, so the available quantity equals on hand.
		double totalQuantity = 0;
		for (BaseValue gv : l) {
			totalQuantity += gv.getAsDouble("quantity");
		}

		return getAsDouble("onHandQuantity") - totalQuantity;
	}
	
	
    /**
     * The serial number doubles as the lot number. There is no separate lot field.
     */
    public String getLotNumber() {
        return getString("serialNumber");
    }
	
	/**
	 * The "quantityAvailable" key is served by getQuantityAvailable(), which queries the database
	 * on each call.
	 */
	@Override
	public List getJSONElementList() throws GenericEntityException {
		List l = super.getJSONElementList();
		l.add("quantityAvailable");
		return l;
	}

}
