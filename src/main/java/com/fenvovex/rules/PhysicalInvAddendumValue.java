/*
 * Looks up the single PhysicalInvAddendum record whose primaryKey1 and primaryKey2 fields match
 * the given values, using the delegator's DatabaseUtil, and returns it cast to this value type.
 */
package com.fenvovex.rules;

import com.fenvovex.util.DatabaseUtil;

import java.util.HashMap;
import java.util.Map;

import org.ofbiz.entity.GenericDelegator;

public class PhysicalInvAddendumValue extends BaseValue {
	
	public static final String module = WarehouseItemValue.class.getName(); 
	
	public static PhysicalInvAddendumValue getPhysicalInvAddendumValue(String primaryKey1, String primaryKey2,
																	   GenericDelegator delegator) {
		Map map = new HashMap();
		map.put("primaryKey1", primaryKey1);
    	map.put("primaryKey2", primaryKey2);
    	return (PhysicalInvAddendumValue) DatabaseUtil.getDatabaseUtil(delegator).getJustOne("PhysicalInvAddendum"
                																			   , map);
	}
}
