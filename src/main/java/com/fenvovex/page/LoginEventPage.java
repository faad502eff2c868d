/*
 * Summary page that adds a page view list and a flag that is true when the inherited mode equals
 * PAGE_VIEW_MODE, 4.
 */
package com.fenvovex.page;

import java.util.LinkedList;
import java.util.List;

public class LoginEventPage extends SummaryPage{

   public static final int PAGE_VIEW_MODE = 4;

	public List pageViewList = new LinkedList();
   
	public boolean getPageViewMode(){
		if( getMode() == PAGE_VIEW_MODE){
			return true;
		} else {
			return false;
		}
	}

	public void setPageViewList(List list){
		pageViewList = list;
	}

	public List getPageViewList() {
		return pageViewList;
	}

}
