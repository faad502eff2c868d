/*
 * Wraps a web category record. It shows the sub code of a separately set value, lists published
 * child categories and counts all children through the delegator's cache. It also tells whether
 * the category has a parent code and fetches its items through a cached relation, ordered by web
 * category order and then item code.
 */
package com.fenvovex.rules;

import com.fenvovex.util.MapMaker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.ofbiz.entity.GenericEntityException;
import org.ofbiz.entity.GenericValue;

public class WebCategoryValue extends BaseValue {
	/**
	 * Holds the value passed to setItemValue; getSubCodeDisplay reads subCode from it, not from
	 * this record.
	 */
	private GenericValue webCategory;
	
	
    public void setItemValue(GenericValue webCategory) {
        this.webCategory = webCategory;
    }	
	
	public String getSubCodeDisplay() {
		String sub = "";
        if( null != webCategory) {
            sub = (String)webCategory.get("subCode");
            // A null sub code or the placeholder "+" shows as blank; with no value set, the result
            // is also blank.
            if (sub == null || sub.equals("+")) {
            	sub = "";
            }
        }


		return sub;
	}
	
	
	public List getSubCategories() {
		List subCategoryList = new LinkedList();
		List orderBy = new LinkedList();
		orderBy.add("webOrder");
		
		try {
			// Only children with publishFlag Y are returned, sorted by webOrder; on a lookup
			// failure the stack trace is printed and the empty list is returned.
			subCategoryList = getDelegator().findByAndCache("WebCategory",MapMaker.get("parentWebCategoryCode",getString("webCategoryCode"),"publishFlag","Y"),orderBy);
		} catch (GenericEntityException ex) {
			ex.printStackTrace();
		}
		
		return subCategoryList;
	}
	
	public int getSubCategoriesCount() {
		try {
			// Unlike getSubCategories, this count includes unpublished children; any exception
			// yields 0.
			List subCategoryList = getDelegator().findByAndCache("WebCategory",MapMaker.get("parentWebCategoryCode",getString("webCategoryCode")) );			
			return subCategoryList.size();
		} catch (Exception ex) {
			return 0;
		}
	}
	
        public boolean getIsSubCat() throws GenericEntityException {
            long parentWebCategoryCode=getAsLong("parentWebCategoryCode");
            if(parentWebCategoryCode > 0) {
                return true;
            }
            return false;
        }
        
	public boolean getHasItems() throws GenericEntityException {
		// Runs the full cached item query just to test whether it is empty.
		return getItems().size() > 0;
	}
	
	public List getItems() throws GenericEntityException {
		Map m = new HashMap();
		m.put("webCategoryCode",get("webCategoryCode"));
		List orderBy = new ArrayList();
		orderBy.add("webCategoryOrder");
		orderBy.add("itemCode");
		
		List items = getRelatedCache("Item",m,orderBy);

		return items;
	}	
}
