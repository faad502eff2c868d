/*
 * Keeps per-level state for browsing the Division hierarchy and answers hierarchy questions by
 * querying Division rows. Lists and parent ids are stored in maps keyed by the level number turned
 * into a string, so level 2 is stored under "2".
 */
package com.fenvovex.page.gl;

import com.fenvovex.page.Maint;
import com.fenvovex.rules.DivisionValue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericEntityException;

public class DivisionPage extends Maint {

	Map category = new HashMap();
	Map parent = new HashMap();
	String pid = "";
	
	int level = 0;

	public void setParent(String pid, int level) {
		// Overwrites any parent id already stored for this level.
		parent.put(level + "", pid);
	}

	public String getParent(int level) {
		return (String)parent.get(level + "");
	}

	public void setList(List cat, int level) {
		category.put(level + "", cat);
	}

	public List getList(int level) {
		List l = (List)category.get(level + "");
		return l;
	}	

	public void removeList(int level) {
		category.remove(level + "");
	}	

	public void setCurrentLevel(int level) {
		this.level = level;
	}
	
	public int getCurrentLevel() {
		return level;
	}
	
	/**
	 * Walks parentDivisionId links upward from parent and returns true once it reaches "0" without
	 * meeting item. For C→B→A→"0", isParentOf("B","C") is false and isParentOf("X","C") is true.
	 * It also returns false when parent has no Division row.
	 */
	public boolean isParentOf(String item, String parent) throws GenericEntityException {
		
		if (item.equals(parent))
			return false;
		
		Map cookedValues = new HashMap();
		GenericDelegator delegator = this.getDelegator();
		
		cookedValues.put("divisionId", parent);
		List l = delegator.findByAnd("Division", cookedValues);	
		
		if (l.size() > 0) {
			DivisionValue div = (DivisionValue)l.get(0);
			String newParent = div.getString("parentDivisionId");
			
			if (newParent.equals(item))
				return false;
			
			if (newParent.equals("0"))
				return true;
			
			return isParentOf(item, newParent);
			
		}	
		
		return false;
	}
	
	public boolean isSameHierCode(String item, String parent) throws GenericEntityException {
		
		Map cookedValues = new HashMap();
		GenericDelegator delegator = this.getDelegator();
		
		// The root marker "0" is never matched, and a missing row gives false.
		if (parent.equals("0"))
			return false;
						
		cookedValues.put("divisionId", parent);
		List reportList = delegator.findByAnd("Division", cookedValues);	
		
		if (reportList.size() > 0) {
			DivisionValue div = (DivisionValue)reportList.get(0);
			
			if (item.equals(div.getString("hierCode")))
				return true;
		}		
			
		return false;
	}
	
	public boolean isParent(String item) throws GenericEntityException {
		
		Map cookedValues = new HashMap();
		GenericDelegator delegator = this.getDelegator();
								
		// Returns true when at least one Division row names item as its parent.
		cookedValues.put("parentDivisionId", item);
		List reportList = delegator.findByAnd("Division", cookedValues);	
		
		if (reportList.size() == 0)
			return false;
		
		return true;
	}


}
