/*
 * Fetches the one PhysicalInvCount record that matches both a warehouse code and an item code,
 * using the delegator's DatabaseUtil, and returns it cast to this value type.
 */
package com.fenvovex.rules;

import com.fenvovex.util.DatabaseUtil;

import java.util.HashMap;
import java.util.Map;

import org.ofbiz.entity.GenericDelegator;

public class PhysicalInvCountValue extends BaseValue {
	
	public static final String module = WarehouseItemValue.class.getName(); 
	
	public static PhysicalInvCountValue getPhysicalInvCountValue(String warehouseCode, String itemCode,
    														 	 GenericDelegator delegator) {
    	Map map = new HashMap();
    	map.put("warehouseCode", warehouseCode);
    	map.put("itemCode", itemCode);
    	return (PhysicalInvCountValue) DatabaseUtil.getDatabaseUtil(delegator).getJustOne("PhysicalInvCount"
                																		  , map);
	}
}
