/*
 * Maintains web categories one level at a time. It loads the children of the chosen parent code,
 * ordered by webOrder, the first time the current list is asked for while none is stored. A parent
 * code of -1 means none is chosen and is queried as the top level "0".
 */
package com.fenvovex.page.fm;

import com.fenvovex.page.Maint;
import com.fenvovex.rules.WebCategoryValue;
import com.fenvovex.util.DatabaseUtil;

import java.util.LinkedList;
import java.util.List;

import org.ofbiz.entity.GenericEntityException;

public class WebCategoryPage extends Maint{
	
	public static int ITEM_MODE = 100;
	
	/**
	 * -1 is the unset value: getIsCategoryLevel needs a code of 0 or more, and getIsTopLevel needs
	 * exactly 0.
	 */
	private int parentCategoryCode = -1;
	
	private WebCategoryValue editCategory = null;
	public List categoryList;

	/** contsructor */
	public WebCategoryPage(){
	}


	@Override
	public List getCurrentList(){
		// The query runs only while no list is stored, so a changed parent code takes effect only
		// once the stored list is null again.
		if (super.getCurrentList() == null){
			DatabaseUtil databaseUtil = (DatabaseUtil)getDatabaseUtil();
			LinkedList conditions = new LinkedList();
			LinkedList orderBy = new LinkedList();
			orderBy.add("webOrder");
			
			List categoryList = null;
			
			String parentCode = "0";
			if (getParentCategoryCode() != -1){
				parentCode = ""+getParentCategoryCode();
			}
			try{
				databaseUtil.addToConditionString("WebCategory", "parentWebCategoryCode", parentCode, conditions, false, false);
				categoryList = getDelegator().findByAnd("WebCategory",conditions,orderBy);
				super.setCurrentList(categoryList);
			}
			catch(GenericEntityException ex){
				System.err.println("WebCategoryPage.getCurrentList() error: "+ex.getMessage());
			}	
		}
		

		return super.getCurrentList();
	}


	public String saveCurrent() {
		if ( this.getIsUpdateMode()){
			
		}
		return "generic.save.successful";
	}

	public boolean getIsCategoryLevel(){
		return (getParentCategoryCode() >= 0);
	}

	public WebCategoryValue getEditCategory() {
		return editCategory;
	}


	public void setEditCategory(WebCategoryValue editCategory) throws GenericEntityException {

		this.editCategory = editCategory;
	}


	public boolean getIsTopLevel(){
		return (getParentCategoryCode() == 0);
	}

	public boolean getIsItemMode(){
		return(getMode() == ITEM_MODE);
	}

	public int getParentCategoryCode() {
		return parentCategoryCode;
	}


	/**
	 * The text must parse as an integer, for example "12" becomes 12; non-numeric text throws
	 * NumberFormatException.
	 */
	public void setParentCategoryCode(String parentCategoryCode) {
		int intCode = new Integer(parentCategoryCode);
		this.setParentCategoryCode(intCode);
	}
	public void setParentCategoryCode(int parentCategoryCode) {
		this.parentCategoryCode = parentCategoryCode;
	}
}
