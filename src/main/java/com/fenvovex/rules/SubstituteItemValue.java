/*
 * Wraps a substitution pairing between a primary item and a substitute item. It reads both items
 * through cached relations and adds the substitute's description to the JSON output.
 */
package com.fenvovex.rules;

import com.fenvovex.util.MapMaker;

import java.util.List;

import org.ofbiz.entity.GenericEntityException;

public class SubstituteItemValue extends BaseValue {
	public ItemValue getPrimaryItem() throws GenericEntityException {
		return (ItemValue) getRelatedOneCache("PrimaryItem");
	}
	

	public ItemValue getSubItem() throws GenericEntityException {
		return (ItemValue) getRelatedOneCache("SubstituteItem");
	}
	
	public String getDescription () {
		ItemValue iv;		
		String itemDescription = "";
		try {
			// A cached lookup keyed by substituteItemCode. A missing item or a lookup error leaves
			// the description as an empty string.
			iv = (ItemValue) getDelegator().findByPrimaryKeyCache("Item", MapMaker.get("itemCode", this.getString("substituteItemCode")));
			if( iv != null){
				itemDescription = iv.getString("description1");				
			}
		} catch (GenericEntityException e) {
			e.getMessage();
			e.printStackTrace();
		}
		return itemDescription;
		
	}
	
    @Override
    public List getJSONElementList() throws GenericEntityException {
    	// Adds the derived "description" to the serialized fields.
    	List l = super.getJSONElementList();
    	l.add("description");	    	
        return l;
    }
	

}
