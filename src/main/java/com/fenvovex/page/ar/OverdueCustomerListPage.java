/*
 * Holds the state behind an overdue-customer report: the chosen sort option and the ORDER BY
 * column list it produces, the summary or detail layout, a stack of earlier query maps, and the
 * computed totals and per-customer groups. Callers set the current list of BaseValue invoice
 * records, then setGroupList folds the records with the same customerCode into one summary map per
 * customer, and setTotals computes report-wide figures over the same list. requiredSort can then
 * order a list such as the group maps by the summaryField and sortDirection that setSortOption
 * last chose, and setReportFile picks the Jasper file and its parameters.
 */
package com.fenvovex.page.ar;

import com.fenvovex.page.Page;
import com.fenvovex.rules.BaseValue;
import com.fenvovex.util.MapComparator;
import com.fenvovex.util.SortField;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.ofbiz.entity.GenericDelegator;

/**
 * Overdue Customer List Page Object
 *
 */
public class OverdueCustomerListPage extends Page {

	// Modes
	//----------------------------------------------------------------------------------------------------------	
	public static final int INITIAL_PAGE = 1;
	public static final int RESULTS_MODE = 2;
	public static final int DETAIL_TYPE = 0;
	public static final int SUMMARY_TYPE = 1;
	
	/**
	 * Starts in INITIAL_PAGE; getInitialPageMode and getResultsMode compare it against the two
	 * mode constants, so any other value makes both return false.
	 */
	private int mode = INITIAL_PAGE;
	public int sortOption = 1;
	public String reportOption = "S";
	private String showAddressFlag = "N";
	private String customerCode = null;
	
	
	/**
	 * Used as a stack of earlier query maps: addQueryMap pushes, getLastQueryMap peeks and
	 * removeLastQueryMap pops from the end.
	 */
	public List queryMapList = new ArrayList();	
	
	//Fields
	public String summaryField = "";
	public String sortDirection = "asc";
	public String summaryTable = "";
	/**
	 * Filled by setTotals with countDays, totalCount, overDays, balance and maxDay; setGroupList
	 * and setTotals both clear it first.
	 */
	public Map totals = new HashMap();
	
	/**
	 * One summary map per customer, rebuilt from scratch by each setGroupList call.
	 */
	private ArrayList groupList = new ArrayList();

	/**
	 * Order-by column names set by setSortOption; an entry may carry a trailing DESC, as in
	 * balance DESC.
	 */
	public LinkedList orderByList = new LinkedList();
	public String query = "";
	public String orderSet = "";


	/**
	 * Fixes the inherited report settings for this page when it is constructed.
	 */
	public OverdueCustomerListPage(){
		reportType = "overdueCustomerList";
		outputType = "B";
		faxOk = "Y";
	}

	public Map getTotals(){
		return this.totals;
	}
	
	public void clearTotals(){
		this.totals = new HashMap();
	}
	
	
	/**
	 * True once at least one query map has been pushed.
	 */
	public boolean getHaveHistory(){
		if(this.queryMapList.size() >= 1){
			return true;
		}
		return false;	
	}

	public String getSummaryTable() {
		return summaryTable;
	}

	public void setSummaryTable(String summaryTable) {
		this.summaryTable = summaryTable;
	}

	public String getSummaryField() {
		return summaryField;
	}


	public void setSummaryField(String summaryField) {
		this.summaryField = summaryField;
	}

	public String getSortDirection() {
		return sortDirection;
	}

	public void setSortDirection(String sortDirection) {
		this.sortDirection = sortDirection;
	}

	public void addQueryMap(Map queryMap){
		this.queryMapList.add(queryMap);
	}
	
	/**
	 * Pops the newest query map; unlike getLastQueryMap, on an empty list ArrayList.remove throws
	 * IndexOutOfBoundsException instead of returning null.
	 */
	public Map removeLastQueryMap(){
		return (Map)this.queryMapList.remove(this.queryMapList.size() - 1);
	}
	
	public Map getLastQueryMap(){
		if(this.queryMapList.size() > 0){
			return (Map)this.queryMapList.get(this.queryMapList.size() - 1);
		}
		return null;
	}
	
	
	public boolean getInitialPageMode() {
		if (mode == INITIAL_PAGE){
			return true;
		}
		return false;
	}

	public boolean getResultsMode() {
		if (this.getMode() == RESULTS_MODE){
			return true;
		}
		return false;
	}

	public int getMode() { 	
		return mode; 	
	}

	public void setMode(int mode) { 	
		this.mode = mode; 	
	}
	
	public void setReportOption( String option ){
		this.reportOption = option;
	}
	
	public String getReportOption(){
		return this.reportOption;
	}
	
	public void setShowAddressFlag(String value){
		this.showAddressFlag = value;
	}
	
	public String getShowAddressFlag(){
		return showAddressFlag;
	}
	
	
	/**
	 * Sets the Sort and the Orderby option
	 * @param option
	 */
	public void setSortOption( String option ){	
		// A null option means sort option 1; a non-numeric string makes Integer.parseInt throw
		// NumberFormatException before any state changes.
		if( option != null ){
			this.sortOption = Integer.parseInt( option );
		}else{
			this.sortOption = 1;
		}
		// The list is rebuilt on every call and the direction reset to ascending, so only options
		// 4 and 7 end descending; a number outside 1 to 7 leaves orderByList empty and
		// summaryField at its previous value.
		this.orderByList.clear();
		this.sortDirection = "ASC";
		
		// Each case pairs the ORDER BY columns with the summaryField that requiredSort later sorts
		// on; option 7 orders rows by customerCode but sorts groups by their maxDay.
		switch( sortOption ){
			case 1: {
				orderByList.add("name1");
				orderByList.add("customerCode");
				orderByList.add("reference");
				this.summaryField = "name1";				
				break;
			} 
			case 2: {	
				orderByList.add("alphaCode");
				orderByList.add("customerCode");
				orderByList.add("reference");
				this.summaryField = "alphaCode";
				break;
			}
			case 3: {			
				orderByList.add("salesman1");
				orderByList.add("name1");
				orderByList.add("customerCode");
				orderByList.add("reference");
				this.summaryField = "salesman1";
				break;
			}
			case 4: {
				orderByList.add("balance DESC");
				orderByList.add("name1");
				orderByList.add("customerCode");
				orderByList.add("reference");
				this.summaryField = "balance";
				// Any direction other than asc, compared ignoring case, sends requiredSort down
				// its descending branch, so dsc and DSC act the same.
				this.sortDirection = "dsc";
				break;
			}
			case 5: {
				orderByList.add("customerCode");
				this.summaryField = "customerCode";
				break;
			}
			case 6: {
				orderByList.add("customerCode");
				orderByList.add("jobCode");
				this.summaryField = "customerCode";
				break;
			}
			case 7: {	
				orderByList.add("customerCode");
				this.summaryField = "maxDay";
				this.sortDirection = "DSC";
				break;
			}
		}
	}

	public int getSortOption() { 	
		return sortOption; 
	} 

	public LinkedList getOrderByList() { 	
		return orderByList; 
	}
	
	public ArrayList getGroupList(){
		return this.groupList;
	}
	
	
	/**
	 * Sets the current list and adds the company info and date/time report parameters.
	 * 
	 */
	public void setCurrentList(List list) {		
		// The stored list is what setGroupList and setTotals read; the company info and a
		// timestamp taken at this call are then passed to the report as parameters.
		super.setCurrentList(list);	
		SimpleDateFormat dateformat = new SimpleDateFormat ("MM/dd/yy hh:mm:ss");
		
		addParameter("companyInfo", getCompanyInfo() );
		addParameter("dateAndTime",  dateformat.format( new Date() ) );		
	}
	
	/**
	 * Sets the jasper file name
	 */
	public void setReportFile() {
		// Always portrait; the summary file is used only when reportOption is exactly S, and any
		// other value selects the detail file.
		setLandscape(false);
		if( this.reportOption.equals("S") ){		
			setReportFileName("overDueCustmerList_summary.jasper");
		}else{
			setReportFileName("overDueCustmerList_detail.jasper");
			// The showAddressFlag parameter is set only for the detail layout: false for exactly
			// N, true for any other value.
			if( this.showAddressFlag.equals("N") ){
				addParameter("showAddressFlag", new Boolean(false)  );
			}else{
				addParameter("showAddressFlag", new Boolean(true)  );
			}
		}
		
	}	
	
	/**
	 * Groups the invoice records together by customer code.
	 * 
	 */	
	public void setGroupList(){
		
		// Initialize 
		long groupCount = 0;
		int 		   groupDayCount = 0;
		int 		   index = 0;
		double		   groupBalance = 0;
		long			   overDaysCount = 0;
		long			   overDaysGroup = 0;
		String         overDaysText = "";
		double         overDaysValue = 0;
		long			   roundDays = 0;
		double         days = 0;
		
		// Both the group list and totals are emptied here, so setTotals must run after this call
		// for its figures to survive.
		this.groupList.clear();		  		
		this.totals.clear();
		long allDays = 0;
		// Starting at Long.MIN_VALUE lets the first record's overDays always replace it.
		long maxDay = Long.MIN_VALUE;
		Date maxDate = null;
		String notes = "";
		
				
		MapComparator comparator = new MapComparator();
		comparator.setCompareKey( "customerCode" );
		comparator.setAssending( true );		
		// Sorting the current list in place by customerCode makes each customer's records
		// adjacent, which the neighbour comparison below depends on; the caller's list is
		// reordered too.
		Collections.sort( this.getCurrentList(), comparator );
						
		List l = this.getCurrentList();
		List currentGroupList = new LinkedList();				
		
		for(int count = 0;  count < l.size(); count++ ){
									
			BaseValue record1 = (BaseValue)l.get( count );			
			BaseValue record2 = null;
			
			// record2 is the next record, or the previous one for the last record, or the record
			// itself in a one-element list; it is only used to detect where customerCode changes.
			if ( count == l.size()-1 ){	
				if(l.size() == 1){
					record2 = (BaseValue)l.get(count);
				}else{
					record2 = (BaseValue)l.get(count-1);
				}				
			}else{
				if(l.size() == 1){
					record2 = (BaseValue)l.get(count);
				}else{
					record2 = (BaseValue)l.get(count+1);
				}				
			}
						
			// Running per-group sums: balance over every record, overDays summed for the average,
			// and the largest overDays kept in maxDay.
			groupBalance+= record1.getAsDouble("invBalance");
			overDaysGroup += record1.getLong("overDays");
			overDaysCount = record1.getLong("overDays");
			allDays = record1.getLong("overDays");
			
			if(maxDay < allDays){
				maxDay = allDays;
			}
			
			// maxDate takes each record's contactDate in turn, so the group keeps the last
			// record's value; notes is replaced only by records whose contactDate is not null.
			maxDate = record1.getDate("contactDate");
			
			if(maxDate != null){
				notes = (String)record1.getString("notes");
			}
			
			// Only records with nonzero overDays count toward the average's divisor.
			if(overDaysCount != 0){
				groupDayCount++;
			}
			
			groupCount++;
			// index is never reset, so listIndex holds the running record count up to this group's
			// last record; groups of 2 and 3 records give 2 and 5.
			index++;
			currentGroupList.add( record1 );	
			
		
			try{
				String value1 = record1.getString( "customerCode" );
				String value2 = record2.getString( "customerCode" );			
				
				if( value1 == null ){
					value1 = "";
				}
				
				if( value2 == null ){
					value2 = "";
				}
				
				// A group closes when the next record has a different customerCode, or at the last
				// record; null codes compare as empty strings.
				if( !value1.equals(value2) || 
				    count == l.size()-1){
					
					// The long sum becomes a double so the division is floating point: overDays
					// 10, 0 and 25 give 35 over 2 counted days, 17.5, rounded to 18.
					overDaysText = Long.toString( overDaysGroup );
					overDaysValue = Double.valueOf( overDaysText ).doubleValue();
					days = overDaysValue / groupDayCount;
					roundDays = Math.round( days );					
										
					HashMap Item = new HashMap(3);
					
					// Ends up holding the code of the last group closed, which getCustomerCode
					// returns.
					this.customerCode = record1.getString("customerCode");
					Item.put( "currentGroupList", currentGroupList );
					Item.put( "groupField", record1.getString( "customerCode" ) );
					Item.put( "groupCount", new Long(groupCount) );
					Item.put( "groupDayCount", new Long(roundDays) );
					Item.put( "listIndex", new Integer( index ) );
					
					// Customer, address and terms fields are copied from the group's last record
					// in the sorted order.
					Item.put( "customerCode", record1.getString("customerCode") );
					Item.put( "name1", record1.getString("name1") );
					Item.put( "name2", record1.getString("name2"));
					Item.put( "salesman1", record1.getString("salesman1"));
					Item.put( "phone1", record1.getString("phone1"));
					Item.put( "apContactName", record1.getString("apContactName") );
					
					Item.put( "address1", record1.getString("address1") );
					Item.put( "address2", record1.getString("address2") );
					Item.put( "city", record1.getString("city"));
					Item.put( "state", record1.getString("state"));
					Item.put( "zip", record1.getString("zip"));			
					Item.put( "termsCode", record1.getString("termsCode") );			
					Item.put( "termsDescription", record1.getString("termsDescription") );
					Item.put( "alphaCode", record1.getString("alphaCode") );
					Item.put( "balance", new Double( groupBalance ));
					Item.put( "maxDay", new Long( maxDay ) );
					Item.put( "maxDate", maxDate );
					Item.put( "dueDate", record1.getDate("dueDate"));
					Item.put( "notes", notes );
					
					this.groupList.add( Item );
									
					// Every accumulator except index is reset so the next customer's group starts
					// empty.
					overDaysText = "";
					overDaysValue = 0;
					days = 0;
					overDaysGroup = 0;
					roundDays = 0;
					groupCount = 0;
					groupDayCount = 0;					
					groupBalance = 0;
					allDays = 0;
					maxDay = Long.MIN_VALUE;
					maxDate = null;
					notes = "";
					currentGroupList = new LinkedList();
				}
			}catch ( NullPointerException e){
				System.out.println("Null pointer exception");
			}			
		   
		}
	}

	

	/**
	 * Sorts the list by the summary field in the current sort direction
	 */
	public void requiredSort( List list ){
		// Sorts the given list in place on summaryField alone, with flag 1 when sortDirection
		// equals asc ignoring case and 0 otherwise; the ASC set by setSortOption therefore takes
		// the first branch.
		MapComparator comparator = new MapComparator();
		List<SortField> sortFields = new LinkedList<SortField>();
		
		if( getSortDirection().equalsIgnoreCase( "asc" ) ){			
			sortFields.add( new SortField( getSummaryField(), (short) 1 ) );
		}else{
			sortFields.add( new SortField( getSummaryField(), (short) 0 ) );
		}				
		comparator.setFieldList(sortFields );
		Collections.sort( list, comparator );			
	}
	
	/**
	 * Figures the record counts and total quantity and amounts for the list totals
	 */
	public void setTotals(){		
		int count = 0;
		int countDays = 0;
		long totalOverDays = 0;
		long daysCount = 0;
		double totalBalance = 0;
		long allDays = 0;
		long maxDay = Long.MIN_VALUE;
		
		//Clear the totals map to eliminate previous calculations
		this.totals.clear();
		List l = this.getCurrentList();		
		
		// count ends equal to the list size, which is stored as totalCount.
		for( count = 0; count < l.size(); count++ ){

			BaseValue record = (BaseValue) l.get( count );
			totalOverDays+= record.getLong("overDays");
			totalBalance += record.getAsDouble("invBalance");
			daysCount = record.getLong("overDays");
			
			// As in setGroupList, the average divides only by records with nonzero overDays;
			// maxDay stays Long.MIN_VALUE for an empty list.
			if(daysCount != 0){
				countDays++;
			}
			
			allDays = record.getLong("overDays");
			if(maxDay < allDays){
				maxDay = allDays;
			}
		}
				
		// For example, 35 overdue days across 2 counted records gives 17.5, stored as 18.
		String totalOverDaysText = Long.toString(totalOverDays);
		double totalOverDaysValue = Double.valueOf(totalOverDaysText).doubleValue();
		double days = totalOverDaysValue / countDays ;
		long roundDays = Math.round(days);
						
		this.totals.put( "countDays", new Integer( countDays ) );
		this.totals.put( "totalCount", new Integer( count ) );
		this.totals.put( "overDays", new Long( roundDays ) );		
		this.totals.put( "balance", new Double( totalBalance ) );
		this.totals.put( "maxDay", new Long( maxDay ) );
		
		// The rounded average is also passed to the report as the overDays parameter.
		addParameter("overDays", new Long(roundDays));	
	}


	/**
	 * Return average days slow by group
	 * @param groupOverDays
	 * @param groupDaysCount
	 * @param delegator
	 * @return Long
	 */
	public static Long getDaysAverage(Long groupOverDays, Integer groupDaysCount, GenericDelegator delegator){
		
			// Rounds groupOverDays divided by groupDaysCount to the nearest day; a zero count is
			// replaced by 1, so the sum itself is returned.
			double days = 0;
			int reportCount = groupDaysCount.intValue();
			long reportSum = groupOverDays.longValue();
		
			if (reportCount == 0) {
				reportCount = 1;
			}
		
			String reportSumText = Long.toString(reportSum);
			double reportSumValue = Double.valueOf(reportSumText).doubleValue();
			days = reportSumValue / reportCount;
		
			long finalDay = Math.round(days);
		
			return new Long(finalDay);
		
	}
	
	
	public String getCustomerCode(){
		return this.customerCode;
	}
	
	
	/**
	 * Appends each element followed by a comma and space, trailing separator included, so a and b
	 * give a, b, ; query is emptied afterwards so repeated calls do not accumulate.
	 */
	public void setQuerySet(List list){
		
		for(int count = 0; count < list.size(); count++){
			this.query += list.get(count)+", ";
		}	
		addParameter("querySet", this.query );
		this.query = "";
	}
	
	/**
	 * Built the same way as setQuerySet, then orderSet is emptied for the next call.
	 */
	public void setOrderSet(List list){
		for(int count = 0; count < list.size(); count++){
			this.orderSet += list.get(count)+", ";
		}	
		addParameter("orderSet", this.orderSet);
		this.orderSet = "";
	}
	
	
}
