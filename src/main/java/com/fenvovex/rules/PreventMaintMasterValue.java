/*
 * Adds a derived itemCode, read from the Item row named by itemId, and lists it among the JSON
 * elements.
 */
package com.fenvovex.rules;

import com.fenvovex.util.DatabaseUtil;

import java.util.List;

import org.ofbiz.entity.GenericEntityException;

public class PreventMaintMasterValue extends BaseValue {
	
  	public String getItemCode() throws GenericEntityException {
 		ItemValue item = null;
 		long itemId = getAsLong("itemId");
 		// An itemId of zero or less means there is no item, so the method returns null without
 		// querying.
 		if(itemId>0) {
 			DatabaseUtil dbUtil = DatabaseUtil.getDatabaseUtil(getDelegator());
 			item = (ItemValue)dbUtil.getJustOne("Item", "itemId", getLong("itemId") );
 		}
 		if(item==null) {
 			return null;
 		} else {
 			return item.getString("itemCode");
 		}
 	}
  	
  	 public List getJSONElementList() throws GenericEntityException {
		 List list = super.getJSONElementList();

		 list.add("itemCode");
		 return list;
 	 }
}
