/*
 * Holds the state behind a paid-invoice search report: the sort option and the ORDER BY list it
 * builds, a summary (S) or detail (D) report option, a stack of earlier query maps, and totals
 * over the current list of BaseValue records. setCurrentList stores the records and passes the
 * title, date, current query conditions and a layout flag to the report, while setReportFile picks
 * the matching Jasper file. setTotals works on a copy of the list and fills different totals for S
 * and D. The report type settings are assigned in setDelegator, so they are in place only after
 * that call.
 */
package com.fenvovex.page.ar;

import com.fenvovex.page.Page;
import com.fenvovex.rules.BaseValue;
import com.fenvovex.util.MapComparator;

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
 * Paid Invoice Search Page Object
 */
public class PaidInvoiceSearchPage extends Page {

	// Modes
	//---------------------------------------------------------------------------------------------------------- 	
	public static final int INITIAL_PAGE = 1;
	public static final int RESULTS_MODE = 2;
	// View mode
	public static final int DETAIL_TYPE = 0;
	public static final int SUMMARY_TYPE = 1;
	
	/**
	 * Starts in INITIAL_PAGE; getInitialPageMode and getResultsMode compare against the two mode
	 * constants, so any other value makes both false.
	 */
	private int mode = INITIAL_PAGE;
	
	
	public List queryMapList = new ArrayList();
	
	//Fields
	public String summaryField = "";
	public String summaryTable = "";
	/**
	 * Null until clearTotals or setTotals runs, so getTotals can return null before then.
	 */
	public Map totals = null;
	public int sortOption = 1;
	public String reportOption = "S";
	
	public LinkedList orderByList = new LinkedList();


	public Map getTotals(){
		return totals;
	}
	
	public void clearTotals(){
		totals = new HashMap();
	}
			
	
	public boolean getHaveHistory(){
		if (queryMapList.size() >= 1){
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


	public void addQueryMap(Map queryMap){
		queryMapList.add(queryMap);
	}
	

	public Map removeLastQueryMap(){
		// Pops the newest query map; throws IndexOutOfBoundsException on an empty list, where
		// getLastQueryMap returns null.
		return (Map)queryMapList.remove(queryMapList.size() - 1);
	}
	
	
	public Map getLastQueryMap(){
		if(queryMapList.size() > 0){
			return (Map)queryMapList.get(queryMapList.size() - 1);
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
		if (getMode() == RESULTS_MODE){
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
		reportOption = option;
	}
	
	public String getReportOption(){
		return reportOption;
	}
	
	
	/**
	 * Sets the Sort and the Orderby option
	 * @param option
	 */
	public void setSortOption( String option ){	
		// Null means option 1, and options 0 and 1 share one ordering; a value outside 0 to 6
		// leaves orderByList empty. No summary field or sort direction is set here.
		if( option != null ){
			sortOption = Integer.parseInt( option );
		}else{
			sortOption = 1;
		}
		orderByList.clear();
		
		switch( sortOption ){
			case 0:
			case 1: {
				orderByList.add("customerCode");
				orderByList.add("paymentDate DESC");
				orderByList.add("invoiceCode");				
				break;
			}
			case 2: {
				orderByList.add("customerCode");
				orderByList.add("divisionCode");
				orderByList.add("invoiceCode");				
				break;
			} 
			case 3: {	
				orderByList.add("paymentDate DESC");
				orderByList.add("customerCode");
				orderByList.add("invoiceCode");
				break;
			}
			case 4: {			
				orderByList.add("invoiceDate DESC");
				orderByList.add("customerCode");
				orderByList.add("invoiceCode");
				break;
			}
			case 5: {
				orderByList.add("daysOutstanding DESC");
				orderByList.add("customerCode");
				orderByList.add("invoiceCode");
				break;
			}
			case 6: {
				orderByList.add("invoiceAmount DESC");
				orderByList.add("customerCode");
				orderByList.add("invoiceCode");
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
	
	
	/**
	 * Sets the current list and adds the report parameters: company info, date, title,
	 * query conditions and report type.
	 * 
	 */
	public void setCurrentList(List list) {		
		super.setCurrentList(list);		

		List conditions = this.getCurrentConditions();
		String queryConditions = "";

		// Each condition is followed by a comma and space, and the substring then drops only the
		// final character, so conditions x and y give x, y, with the comma kept; with no
		// conditions the text becomes All.
		for (int i = 0; i < conditions.size(); i++) {
			queryConditions += conditions.get(i) + ", ";
		}

		if (queryConditions.lastIndexOf(',') != -1) {
			queryConditions = queryConditions.substring(0, (queryConditions.length() - 1));
		} else{
			if(queryConditions.trim().length() == 0){
				queryConditions = "All";
			}
		}
		
		// Date only, with no time of day.
		SimpleDateFormat dateformat = new SimpleDateFormat ("MM/dd/yy");
		
		addParameter("companyInfo", getCompanyInfo() );
		addParameter("dateAndTime",  dateformat.format( new Date() ) );		
		addParameter("pageTitle", getLocalizationUtils().getMessage("ar.paidInvoiceHistory.title"));
		addParameter("queryConditions", queryConditions);
		
		// shortReport is passed for S and fullReport for D; any other option passes neither.
		if( reportOption.equals("S") ){
			addParameter("shortReport", true);
		}else if(reportOption.equals("D")){
			addParameter("fullReport", true);
		}	
	}
	
	/**
	 * Sets the jasper file name
	 */
	public void setReportFile() {		
		// Only D selects the full file, leaving the landscape setting as it already is; every
		// other option gets the portrait short file.
		if( this.reportOption.equals("D") ){		
			setReportFileName("paidInvoiceSearch.jasper");
		}else{
			setLandscape(false);
			setReportFileName("paidInvoiceSearchShort.jasper");			
		}	
	}
	
	/**
	 * Sets the GenericDelegator and the report type settings
	 * 
	 */
	public void setDelegator(GenericDelegator delegator) {
		// The base class receives the delegator first, then the report type, output type and fax
		// settings for this page are fixed.
		super.setDelegator(delegator);
		reportType = "paidInvoiceSearch";
		outputType = "B";
		faxOk = "Y";
	}
	
	
	public void setTotals(){		
		// Totals are computed on a copy, so the sorts below leave the current list's order alone.
		List l = new LinkedList( this.getCurrentList() );
		
		// Replaces totals with a new empty map; an option other than S or D leaves it empty.
		this.clearTotals();
		
		if( this.reportOption.equals("S") ){
			
			int count = 0;
			double totalAmount = 0;
			Double value = null;
			long totalOutDays = 0;
			
			for( count = 0; count < l.size(); count++ ){
	
				BaseValue record = (BaseValue) l.get( count );
				totalAmount += record.getAsDouble("invoiceAmount");
				
				value = record.getAsDouble("daysOutstanding");
				// Each daysOutstanding is truncated to a whole number before summing, and
				// avgOutDays uses integer division: 10.9 and 15 sum to 25, averaging 12.
				totalOutDays += value.longValue();							
			}					
			totals.put( "totalCount", new Integer( count ) );
			totals.put( "totalAmount", new Double( totalAmount ) );
			totals.put( "avgOutDays", new Long( totalOutDays / count ) );
			
			// After sorting by daysOutstanding largest first, the first record supplies
			// maxOutDays.
			MapComparator comparator = new MapComparator();
			comparator.setCompareKey( "daysOutstanding" );
			comparator.setAssending( false );		
			Collections.sort( l, comparator );
			BaseValue record = (BaseValue)l.get( 0 );			
			totals.put( "maxOutDays", record.get( "daysOutstanding" ) );
			
			comparator = new MapComparator();
			comparator.setCompareKey( "paymentDate" );
			comparator.setAssending( true );		
			Collections.sort( l, comparator );
			
			// With the list in ascending paymentDate order, the forward scan takes the first
			// record with a date as minPaymentDate and the backward scan below takes the last as
			// maxPaymentDate.
			for(count = 0; count < l.size(); count++){
				record = (BaseValue)l.get( count );
				if(record.getDate("paymentDate") != null){
					break;
				}
			}
			totals.put( "minPaymentDate", record.getDate("paymentDate"));
			
			
			for(count = l.size()-1; count > 0; count--){
				record = (BaseValue)l.get( count );
				if(record.getDate("paymentDate") != null){
					break;
				}
			}
			totals.put( "maxPaymentDate", record.getDate("paymentDate"));
			
		} else if(this.reportOption.equals("D") ){
			
			// Detail totals add credit and adjustment sums but no maximum days or payment-date
			// range.
			int count = 0;
			double totalAmount = 0;
			double totalCredit = 0;
			double totalAdjustment = 0;
			Double value = null;
			long totalOutDays = 0;
			
			for( count = 0; count < l.size(); count++ ){
	
				BaseValue record = (BaseValue) l.get( count );
				totalAmount += record.getAsDouble("invoiceAmount");		
				totalCredit += record.getAsDouble("creditAmount");
				totalAdjustment += record.getAsDouble("adjustmentAmount");				
				
				value = record.getAsDouble("daysOutstanding");
				totalOutDays += value.longValue();							
			}
			
			totals.put( "totalCount", new Integer( count ) );
			totals.put( "totalAmount", new Double( totalAmount ) );
			totals.put( "totalCredit", new Double( totalCredit ) );
			totals.put( "totalAdjustment", new Double( totalAdjustment ) );
			totals.put( "avgOutDays", new Long( totalOutDays / count ) );
		}	
	}	
}
