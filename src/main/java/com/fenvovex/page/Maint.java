/*
 * Holds the state of a maintenance page over one entity table: the table name, query conditions
 * and order-by, the listed rows, the selected record and an integer mode that starts at
 * QUERY_MODE. refreshList reads matching rows into currentList, up to the company's maximum list
 * size, and getCurrentList calls it the first time the list is asked for when selectAllOnStartup
 * is true. Changing the table with setTableName resets the list, conditions, selected record, mode
 * and comparator, and the list cannot load until a table is named. setQuerySet and setOrderSet
 * turn lists into report parameters.
 */
package com.fenvovex.page;

import com.fenvovex.rules.BaseValue;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericEntityException;
import org.ofbiz.entity.GenericValue;
import org.ofbiz.entity.condition.EntityConditionList;
import org.ofbiz.entity.condition.EntityJoinOperator;
import org.ofbiz.entity.util.EntityListIterator;

public class Maint extends Page {
	protected List currentList;
	protected List currentConditions;
	protected List currentOrderBy = null;
	protected GenericValue currentValue;
	protected int mode = 2;

	public static final int NEW_MODE = 0;
	public static final int UPDATE_MODE = 1;
	public static final int QUERY_MODE = 2;
	public static final int DIRTY_MODE = 3;
	public static final int LIST_MODE = 4;
	public static final int REPORT_QUERY_MODE = 5;
	
	//Used for customer maintenance
	public boolean customerAddFlag = false;
	/**
	 * Index into currentList of the customer row shown in multi-row maintenance;
	 * setCurrentCountOnly changes it without touching the selected record.
	 */
	public int currentCount = 0;
	public String currentCustomerCode="";
	
	public String tableName = null;
	public String pageName = null;
	public Comparator comparator = null;

	//Indicates whether the list is loaded with all rows on startup
	private boolean selectAllOnStartup = true;
	private boolean disable = false;
	private String nextFocus = "";
	private String query = "";
	private String orderSet = "";
	
	private String currentReportSortOrder;

    public boolean isSelectAllOnStartup (){
		return this.selectAllOnStartup;
	}
	
	public void setSelectAllOnStartup(boolean selectAllOnStartup){
		this.selectAllOnStartup=selectAllOnStartup;
	}
	
    public void setPageName(String pageName) {
        this.pageName = pageName;
    }
    public String getPageName() {
        return this.pageName;
    }

	public int getCurrentCount(){return this.currentCount;}
	public String getCurrentCustomerCode(){return this.currentCustomerCode;}
	public void setCurrentCountOnly(int currentCount){this.currentCount = currentCount;}

	//Used for multi row maintenance. Right now, it is used in Customer Maintenance
	public void setCurrentCount(int currentCount) {
		// Needs currentList already loaded and, when it has rows, currentCount below its size. On
		// an empty list only the index changes; otherwise the row at that index becomes the
		// current value, and the trimmed value that getOriginalDbValue returns for customerCode
		// becomes currentCustomerCode.
		this.currentCount = currentCount;		
		BaseValue customerRecord = null;

		if (this.currentList.size() > 0)
		{
			customerRecord = (BaseValue)this.currentList.get(currentCount);
			this.setCurrentValue(customerRecord);
			this.currentCustomerCode = (String)customerRecord.getOriginalDbValue("customerCode");
			this.currentCustomerCode = this.currentCustomerCode.trim();
		}
	}
	
	public void setTableName(String tableName) {
		// Compared ignoring case, so going from ITEM to item neither resets nor changes the stored
		// spelling; the first call, with tableName null, always resets.
		if (this.tableName == null || !this.tableName.equalsIgnoreCase(tableName)) {
		  // Reset the Maint only if the passed-in table name
		  // is different from the current table name.
		  this.reset();
		  this.tableName = tableName;
    }
  }
  public String getTableName(){return this.tableName;}
  //Used for updating customer info (also adding a customer)  
  public boolean getCustomerAddFlag(){return this.customerAddFlag;}
  public void setCustomerAddFlag(boolean customerAddFlag){this.customerAddFlag = customerAddFlag;}   
  
	/**
	 * Leaves tableName, the order-by and selectAllOnStartup unchanged; clearing currentList makes
	 * the next getCurrentList load again.
	 */
	public void reset() {
		currentList = null;
		currentConditions = null;
    currentValue = null;
		this.mode = QUERY_MODE;
		this.comparator=null;
	}
	public Comparator getComparator(){
		return comparator;
	}
	public void setComparator(Comparator comparator){
		this.comparator=comparator;
	}
	public void setCurrentListOrderBy(List orderBy) {
		this.currentOrderBy = orderBy;
	}
	public List getCurrentListOrderBy() {
		return this.currentOrderBy;
	}
	
	public void refreshList() throws GenericEntityException {
		this.refreshList(true);
	}

	/**
	 * Returns without change when no table is named, or when allowEmptyConditions is false and
	 * there are no conditions; otherwise all conditions are joined with AND.
	 */
	public void refreshList(boolean allowEmptyConditions)
			throws GenericEntityException {
		
		if (this.tableName == null) return;
		if ((!allowEmptyConditions) && ((this.getCurrentConditions() == null) || (this.getCurrentConditions().isEmpty()))) return; 
		List l = this.getCurrentConditions();
		// A null condition list is replaced by an empty one so the AND list can still be built.
		if (l == null) l = new ArrayList();
		GenericDelegator delegator = this.getDelegator();
		EntityConditionList ecl = new EntityConditionList(l, EntityJoinOperator.AND);

		EntityListIterator eli = null;
		List orderBy = this.getCurrentListOrderBy();
		if (orderBy == null) {
		    eli = delegator.findListIteratorByCondition(this.tableName, ecl, null, null);
		} else {
	        eli = delegator.findListIteratorByCondition(this.tableName, ecl, null, orderBy);		    
		}			
		Object element = null;
        int count = 0;
		l = new LinkedList();
		int maxListSize = getCompanyInfo().getMaxListSize();
        // count++ is tested after next() has already fetched a row, so with a maximum of 3, rows
        // are added while count is 0, 1 and 2, and the fourth row is read but dropped when the
        // loop ends.
        while ((element = eli.next()) != null && (count++ < maxListSize) ) {
			l.add(element);
		}	
		// Closing releases the iterator's database resources before the new list replaces the old
		// one.
		eli.close();
		this.setCurrentList(l);
	}

	public int getUpdateMode(){return UPDATE_MODE;}
	public int getNewMode(){return NEW_MODE;}
	public int getListMode(){return LIST_MODE;}
	public int getQueryMode(){return QUERY_MODE;}
	public int getDirtyMode(){return DIRTY_MODE;}
	public int getReportQueryMode(){return REPORT_QUERY_MODE;}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public int getMode() {
		return this.mode;
	}
	public boolean getIsNewMode() {
		return (this.mode == this.getNewMode());
	}
	public boolean getIsQueryMode() {
		return (this.mode == this.getQueryMode());
	}
	public boolean getIsDirtyMode() {
		return (this.mode == this.getDirtyMode());
	}
	public boolean getIsUpdateMode() {
		return (this.mode == this.getUpdateMode());
	}
	public boolean getIsListMode() {
		return (this.mode == this.getListMode());
	}
	public boolean getIsReportQueryMode() {
		return (this.mode == REPORT_QUERY_MODE);
	}
	
	public GenericValue getCurrentValue() {
		return this.currentValue;
	}
	
	public int getCurrentListSize(){
		if(this.currentList != null){
			return this.currentList.size();
		}
		return 0;
	}
	
	public void setCurrentValue(GenericValue currentValue) {
		this.currentValue = currentValue;
		
	}
	
	/**
	 * An index at or past the list size leaves the current value as it was; the row must be a
	 * BaseValue.
	 */
	public void setCurrentValue(int count) {
		if (this.currentList.size() > count) {
			this.setCurrentValue((BaseValue)this.currentList.get(count));
		}
	}
	
	/**
	 * Also returns the page to QUERY_MODE.
	 */
	public void clearCurrentValue() {
		this.currentValue = null;
		this.setMode(QUERY_MODE);
	}
	
	public List getCurrentConditions() {
		return this.currentConditions;
	}
	
	public void setCurrentConditions(List currentConditions) {
		this.currentConditions = currentConditions;
	}
	
	/**
	 * When the list was never loaded and selectAllOnStartup is true, it loads through refreshList.
	 * Errors are only printed, so if the refresh fails or returns early the result is still null.
	 * With selectAllOnStartup false, an empty list is stored instead.
	 */
	public List getCurrentList() {
		if (this.currentList == null) {
		   if (isSelectAllOnStartup()) {
			 try {
				this.refreshList();
			} catch (Exception e) {
                System.out.println("WORKING. "+e.getMessage());
				e.printStackTrace();
			} 
		   }
		   else
		   {
			     this.currentList = new LinkedList();		   
		   }

		}
		
		return this.currentList;
	}

	public void setDisableFields(boolean value){
		this.disable=value;
	}
	
	public boolean getDisableFields(){
		return this.disable;
	}
	
	public void setCurrentList(List currentList) {
		this.currentList = currentList;
	}
	public void setNextFocus(String focus){
		this.nextFocus=focus;
	}
	public String getNextFocus(){
		return this.nextFocus;
	}
		
	/**
	 * Joins the entries with a trailing separator, so [a, b] gives "a, b, ", passes that as the
	 * querySet parameter, then clears the buffer so the next call starts empty.
	 */
	public void setQuerySet(List list){
		for(int i=0;i < list.size();i++){
			query += list.get(i)+", ";
		}
		this.addParameter("querySet", this.query);
		this.query = "";
	}
	
	/**
	 * Same joining as setQuerySet, passed as the orderSet parameter.
	 */
	public void setOrderSet(List list){
		for(int i=0;i < list.size();i++){
			orderSet += list.get(i)+", ";
		}
		this.addParameter("orderSet", this.orderSet);
		this.orderSet = "";
	}

	// Stores the currently selected report sort option
	// so that the page can be refreshed correctly.
	public void setCurrentReportSortOrder(
			String currentReportSortOrder) {
		this.currentReportSortOrder = currentReportSortOrder;
	}
	
	public String getCurrentReportSortOrder() {
		return currentReportSortOrder;
	}
}
