/*
 * Fetches the one PhysicalInvLog record that matches both primaryKey1 and primaryKey2, using the
 * delegator's DatabaseUtil, and returns it cast to this value type.
 */
package com.fenvovex.rules;

import com.fenvovex.util.DatabaseUtil;

import java.util.HashMap;
import java.util.Map;

import org.ofbiz.entity.GenericDelegator;

public class PhysicalInvLogValue extends BaseValue {
	
	public static final String module = WarehouseItemValue.class.getName(); 
	
	public static PhysicalInvLogValue getPhysicalInvCountValue(String primaryKey1, String primaryKey2,
    														   GenericDelegator delegator) {
    	Map map = new HashMap();
    	map.put("primaryKey1", primaryKey1);
    	map.put("primaryKey2", primaryKey2);
    	return (PhysicalInvLogValue) DatabaseUtil.getDatabaseUtil(delegator).getJustOne("PhysicalInvLog"
                																	 , map);
	}
}
