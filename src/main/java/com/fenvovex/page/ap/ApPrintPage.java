package com.fenvovex.page.ap;

import com.fenvovex.page.Page;

import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.ofbiz.base.util.UtilMisc;

/**
* ApPrintPage is the page model for all of the print pages in the supplement system
* 
*/
public class ApPrintPage extends Page {

	/** Print options */
	public static final int VENDOR_QUERY_MODE = 1;
	public static final int CUSTOMER_QUERY_MODE = 2;
	public static final int VENDOR_RESULT_MODE = 3;
	public static final int CUSTOMER_RESULT_MODE = 4;
	
	private int mode = VENDOR_QUERY_MODE;
	private List orderByList  = new LinkedList();
	private String tableSortOption = "";
	private String sortDirection = "ASC";
	private String statePayerId = null;

	/**
	 * Get the type of order or report list to print to help determine 
	 * the contents of the screen and search parameters
	 * @return the current mode
	 * @see ApPrintPage#VENDOR_QUERY_MODE
	 * @see ApPrintPage#CUSTOMER_QUERY_MODE
	 */
	public int getMode() {
		return this.mode;
	}
	
	public void setMode(int mode) {
		this.mode = mode;
	}
	
	public boolean getVendorQueryMode() {
		if(this.mode == VENDOR_QUERY_MODE)
			return true;
		return false;
	}
	
	public boolean getCusomterQueryMode() {
			if(this.mode == CUSTOMER_QUERY_MODE)
				return true;
			return false;
	}
	/**
	 * This will return a true if it is a way to generate the Vendor list
	 * @return true in the vendor result mode, otherwise false
	 */
	public boolean getVendorResultMode() {
		if(this.mode == VENDOR_RESULT_MODE) 
			return true;
		return false;
	}
	
	/**
	 * This will return a true if generating the customer list ( supplement order list)
	 * @return true in the customer result mode, otherwise false
	 */
	public boolean getCustomerResultMode() {
		if(this.mode == CUSTOMER_RESULT_MODE)
			return true;
		return false;
	}
	
//	 -------------------- General Form Values ---------------------------------------//
	public Date getStartingDate(int year) {
		// Returns midnight on January 1 of the given year. Seconds and milliseconds keep their
		// current values because Calendar.set does not reset them.
		Calendar cal = Calendar.getInstance();
		cal.set(year, 	Calendar.JANUARY , 1, 0, 0 );
		return new java.sql.Date(cal.getTime().getTime());
	}
	
	public Date getEndingDate(int year) {
		Calendar cal = Calendar.getInstance();
		// Returns January 1 of the next year, which gives an exclusive upper bound. For example,
		// 2010 yields the range [2010-01-01, 2011-01-01).
		cal.set(year+1, 	Calendar.JANUARY , 1, 0 , 0);
		return new java.sql.Date(cal.getTime().getTime());
	}
	
	/**
	 * Sets the string value that has the table field name to 
	 * search by
	 * @param option - string representing the index in the options values
	 */
	public void setSortOption(String option) {
		
		// A null or non-numeric option throws. For options other than 1 or 2, the previous
		// ordering is kept, but sortDirection is still reset to ASC.
		int sortOption = Integer.parseInt(option);
		// We initially will set it to be in ascending order
		sortDirection = "ASC";
		
		switch (sortOption) {
			case 1:
				// Only vendor query mode sorts on "name". Every other mode uses "name1".
				if(this.mode == VENDOR_QUERY_MODE) {
					orderByList = UtilMisc.toList("name");
					tableSortOption = "name" ;
				} else {
					orderByList = UtilMisc.toList("name1");
					tableSortOption = "name1";
				}
				break;
			case 2:
				orderByList = UtilMisc.toList("state", "zip");
				tableSortOption = "state";
				break;
		}
	}
	
	public List getOrderByList() {
		return this.orderByList;
	}
	
	public String getTableSortOption() {
		return tableSortOption;
	}
	
	public String getSortDirection() {
		return sortDirection;
	}
	
	public void setCurrentList(List l) {

		// The report type must be set before super.setCurrentList runs, so the base class works
		// with the 1099 type.
		setReportType("ap1099");
    	super.setCurrentList(l);
    	addParameter("companyInfo", getCompanyInfo());
    	
    	//-- Needed for the 1099 forms
    	addParameter("delegator", getDelegator());

    }
	
	public void setReportFile () {
		this.setLandscape(false);
		this.setReportFileName ("ap1099print.jasper");
	}
	/**
	 * Sets the state payer Id used on the report and passes it on as a
	 * report parameter
	 * @param statePayerId
	 */
	public void setStatePayerId(String statePayerId) {
		this.statePayerId = statePayerId;
		addParameter("statePayerId", this.statePayerId);
	}
	
	/**
	 * Gets the state payer Id currently set
	 * @return the state payer id
	 */
	public String getStatePayerId() {
		return this.statePayerId;
	}
	
}
