/*
 * Wraps a Menu row and lists its related menu items, sorted by order, for which the given operator
 * passes isOk.
 */
package com.fenvovex.rules;

import java.util.ArrayList;
import java.util.List;

import org.ofbiz.base.util.Debug;
import org.ofbiz.entity.GenericEntityException;

/**
 * Class to handle permissions for menu groups
 */
public class MenuValue extends BaseValue {
	public static final String module = MenuItemValue.class.getName();
	public List getSecureItemList(OperatorValue operator){
		List itemList = new ArrayList();
		List orderBy = new ArrayList(1);
		List secureItemList = new ArrayList();
		MenuItemValue menuItem = null;
		orderBy.add("order");
		try {
			// On a lookup error the error is logged and the list stays empty, so the caller gets
			// no items rather than an exception.
			itemList = this.getRelated("MenuItem",orderBy);
		} catch (GenericEntityException ex) {
	        Debug.logError(ex, "Error getting MenuAccess", module);
        }
		for(int i = 0; i < itemList.size(); i++){
			menuItem = (MenuItemValue) itemList.get(i);
			if(menuItem.isOk(operator)){
				secureItemList.add(menuItem);
			}
		}
		
		return secureItemList;
	}
}
