/*
 * Resolves the item a suggestion points to through a cached relation, and supplies its first
 * description line.
 */
package com.fenvovex.rules;

import org.ofbiz.entity.GenericEntityException;

public class SuggestedItemValue extends BaseValue {
	
	public ItemValue getItemValueSuggested () throws GenericEntityException {
		return (ItemValue)getRelatedOneCache("SuggestedItem");		
	}
	
	public String getSuggestedItemDescription () throws GenericEntityException {
		ItemValue item = (ItemValue)getRelatedOneCache("SuggestedItem");
		// A missing item yields a single space, not null.
		return item != null ? item.getString("description1") : " ";		
	}

}
