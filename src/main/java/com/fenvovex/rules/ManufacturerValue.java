/*
 * Treats a Manufacturer row as a cart item collection. Items belong to it by matching
 * manufacturerId, and its item lists are built from Item rows with that id. The getItemList
 * overloads fill in defaults and funnel into the three-argument version, which filters by status
 * and caps the count. The static getManufacturerDisplay methods look up a manufacturer by id or by
 * code and return its code and name, or an empty string.
 */
package com.fenvovex.rules;

import com.fenvovex.web.CartItemCollection;
import com.fenvovex.web.DetailContent;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericEntityException;

public class ManufacturerValue extends BaseValue implements CartItemCollection {

	public boolean isElement(ItemValue item) throws GenericEntityException {
		Map m = new HashMap();
		// A manufacturerId of 0 never matches, so items without a manufacturer belong to no
		// collection.
		long manufacturerId = item.getAsLong("manufacturerId");
		if(manufacturerId != 0 && manufacturerId == this.getAsLong("manufacturerId")) {
			return true;
		}
		return false;
	}

	public boolean isElement(ItemAttributeGroupValue itemGroup) throws GenericEntityException {
		// Item attribute groups are never members.
		return false;
	}

	public List getItemList() throws GenericEntityException {
		return(getItemList((String)null,0,(WebsiteValue)null));
	}

	public List getItemList(WebsiteValue website) throws GenericEntityException {
		return(getItemList((String)null,0,website));
	}

	public List getItemList(int itemCount) throws GenericEntityException {
		return(getItemList((String)null,itemCount,(WebsiteValue)null));
	}

	public List getItemList(int itemCount, WebsiteValue website) throws GenericEntityException {
		return(getItemList((String)null,itemCount,website));
	}

	public List getItemList(String status) throws GenericEntityException {
		return(getItemList(status,(WebsiteValue)null));
	}

	public List getItemList(String status, WebsiteValue website) throws GenericEntityException {
		int itemCount = 0;
		return(getItemList(status,itemCount));
	}

	public List getItemList(String status, int itemCount) throws GenericEntityException {
		return(getItemList(status,itemCount,(WebsiteValue)null));
	}

	public List getItemList(String status, int itemCount, WebsiteValue website) throws GenericEntityException {
		Map m = new HashMap();
		m.put("manufacturerId", this.getLong("manufacturerId"));
		List itemList = null, tmp = new LinkedList();
		List orderBy = new LinkedList();
		orderBy.add("itemCode");
		itemList = this.getDelegator()
		.findByAnd("Item", m, orderBy);
		Iterator itemIterator = itemList.iterator();
		ItemValue item = null;
		String itemStatus = null;
		boolean addItem = false;
		int count = 0;
		while(itemIterator.hasNext()) {
			addItem = true;
			item = (ItemValue)itemIterator.next();
			if(status != null && status.trim().length() > 0 ) {
				itemStatus = item.getString("status");
				if(itemStatus != null) {
					if(!itemStatus.matches(status)) {
						addItem = false;
					}
				}
			}
			if(addItem) {
				tmp.add(new DetailContent(item,website));
				count++;
				// count is at least 1 when compared, so an itemCount of 0 or below lists every
				// match. An itemCount of 3 stops after the third kept item.
				if(count == itemCount) {
					break;
				}
			}
		}
		return tmp;
	}

	//  actually represents manufacturer with manufacturer name and code
	public static String getManufacturerDisplay(GenericDelegator delegator , long manufaturerId) {
		// Id 0, no matching row or a lookup error all give "". Otherwise the first row gives its
		// code and name joined by a space.
		if(manufaturerId != 0 ) {
			Map m = new HashMap();
			List l = null;
			m.put("manufacturerId", manufaturerId);
			try {
				l = delegator.findByAnd("Manufacturer", m);
				if(l.size() > 0) {
					ManufacturerValue manufacturer =
						(ManufacturerValue)l.get(0);
					return( manufacturer.getString("manufacturerCode") + " " +
							manufacturer.getString("manufacturerName") );
				} else {
					return( "" );
				}
			} catch(GenericEntityException ex) {
				return( "" );
			}
		}
		return( "" );
	}
	public static String getManufacturerDisplay(GenericDelegator delegator , String manufacturerCode) {
		// A null or empty code gives "", as id 0 does in the method above.
		if(manufacturerCode != null  && !manufacturerCode.isEmpty() ) {
			Map m = new HashMap();
			List l = null;
			m.put("manufacturerCode", manufacturerCode);
			try {
				l = delegator.findByAnd("Manufacturer", m);
				if(l.size() > 0) {
					ManufacturerValue m1 =
						(ManufacturerValue)l.get(0);
					return( m1.getString("manufacturerCode") + " " +
							m1.getString("manufacturerName") );
				} else {
					return( "" );
				}
			} catch(GenericEntityException ex) {
				return( "" );
			}
		}
		return( "" );
	}
}
