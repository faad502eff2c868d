/*
 * Reads related data for a purchase order request record. Each instance getter builds an equality
 * map from this record's own fields, queries findByAnd and takes one field from the first match.
 * When nothing matches, it falls back to an empty string or zero. getLineType and getUnitCost both
 * read the SalesOrderDetail line keyed by division, order and line number. The static
 * getWarehouseGroupValues needs no instance and derives availability figures from one
 * WarehouseItem row.
 */
package com.fenvovex.rules;

import java.util.HashMap;
import java.util.List;

import org.ofbiz.entity.GenericDelegator;

public class PoRequestValue extends BaseValue {
  	
  	/**
  	 * If several Customer rows share the code, only the first is used; when none match, the result
  	 * is an empty string.
  	 */
  	public String getCustomerName()  throws Exception {
  		
  		String name = "";
  		BaseValue value;
  		HashMap map = new HashMap();
  		
  		map.put("customerCode", getString("customerCode"));
  		List list = getDelegator().findByAnd("Customer", map);
  		if (list.size() > 0) {
  			
  			value = (BaseValue) list.get(0); 
  			name = (String) value.get("name1");
  			
  		}
  		
  		return name;
  		
  	}
  	
  	public String getPoNumber()  throws Exception  {
  		String poNumber = "";
  		HashMap map = new HashMap();
  		map.put("divisionCode", getString("divisionCode"));
  		map.put("orderCode", getString("orderCode"));
  		List list = getDelegator().findByAnd("SalesOrderHeader", map);
  		if (list.size() > 0) {
  			BaseValue value = (BaseValue) list.get(0);
  			poNumber = (String) value.get("poNumber");
  		}
  		return poNumber;
  	}
  	
  	public String getLineType()  throws Exception {
  		
  		String lineType = "";
  		HashMap m = new HashMap();
  		m.put("divisionCode", getString("divisionCode"));
  		m.put("orderCode", getString("orderCode"));
  		// lineNumber is read as text but queried as a Long, so a null or non-numeric value throws
  		// NumberFormatException before any query runs.
  		m.put("lineNumber", new Long(getString("lineNumber")));
  		List l = getDelegator().findByAnd("SalesOrderDetail", m);
  		if (l.size() > 0) {
  			BaseValue bv = (BaseValue) l.get(0);
  			lineType = (String) bv.get("lineType");
  		}
  		return lineType;
  	}
  	
	public Double getUnitCost() throws Exception {
  		
  		Double unitCost = new Double(0);
  		HashMap m = new HashMap();
		m.put("divisionCode", getString("divisionCode"));
		m.put("orderCode", getString("orderCode"));
		m.put("lineNumber", new Long(getString("lineNumber")));
		List l = getDelegator().findByAnd("SalesOrderDetail", m);
		// With no matching detail line, the cost stays at the initial 0.0.
		if ((l != null) && (l.size() > 0)) {
  			BaseValue bv = (BaseValue) l.get(0);
  			unitCost = bv.getAsDouble("unitCost");
  		}
  		return unitCost;
  	}
  	
  	public static HashMap getWarehouseGroupValues(String itemCode, String warehouseCode, 
  												  GenericDelegator delegator) throws Exception {
  		
  		Double quantity = new Double(0);
  		Double quantityAllocated = new Double(0);
  		Double quantityOnOrder = new Double(0);
  		Double quantityAvailable = new Double(0);
  		Double position = new Double(0);
  		Double minimumBalance = new Double(0);
  		HashMap map = new HashMap();
  		map.put("itemCode", itemCode);
  		map.put("warehouseCode", warehouseCode);
  		// The lookup is by primary key, so itemCode and warehouseCode together name one row; if
  		// that row is missing, the method returns null rather than a map of zeros.
  		BaseValue warehouseItem = (BaseValue) delegator.findByPrimaryKey("WarehouseItem", map);
  		if (warehouseItem != null) {
  			HashMap resultMap = new HashMap();
  			quantity = warehouseItem.getAsDouble("quantity");
    		quantityAllocated = warehouseItem.getAsDouble("quantityAllocated");
    		quantityOnOrder = warehouseItem.getAsDouble("quantityOnOrder");
    		minimumBalance = warehouseItem.getAsDouble("minimumBalance");
    		// Available is on-hand minus allocated, and position adds stock on order. For example,
    		// quantity 100, allocated 30 and on order 20 give available 70 and position 90.
    		quantityAvailable = quantity - quantityAllocated;
    		position = quantityAvailable + quantityOnOrder;
    		resultMap.put("quantity", quantity);
    		resultMap.put("quantityAllocated", quantityAllocated);
    		resultMap.put("quantityAvailable", quantityAvailable);
    		resultMap.put("quantityOnOrder", quantityOnOrder);
    		resultMap.put("position", position);
    		resultMap.put("minimumBalance", minimumBalance);
	    	return resultMap;
  		} else {
  			return null;
  		}
  	}
}
