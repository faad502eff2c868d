/*
 * Configures a Jasper purchase order receiving report and its CSV export from request-bound
 * fields. setDelegator seeds the fiscal year, post period and output settings from company info,
 * and it must run before anything that reads company info. Setters then fill the filter and option
 * fields, and setReportFile picks one of two report files. setCurrentList passes the result list
 * to the base page along with company info, the formatted report date and flags. queryMapList is a
 * stack of search maps that backs the history check, and setDetailList marks each given record
 * with status "P" and stores it.
 */
package com.fenvovex.page.po;

import com.fenvovex.page.Page;
import com.fenvovex.rules.BaseValue;
import com.fenvovex.util.DatabaseUtil;
import com.fenvovex.util.JspFunctions;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericEntityException;
import org.ofbiz.entity.model.ModelViewEntity;

/**
 * A basic multi-mode page class with a QueryPage like interface.
 */
public class PurchaseOrderReceivingReport extends Page
{
	/*
	 * The mode constants.  Each mode defines a distinct user interface mode, moving from one to another
	 * will change what gets displayed.
	 */

	public static final int SEARCH_OPTION_MODE = 1;
	public static final int DETAIL_MODE = 2;
	public static final int RESULTS_MODE = 3;
	public static final int SUMMARIZE_MODE = 4;
	
	
	public static final int DETAIL_TYPE = 0;
	public  static final int SUMMARY_TYPE = 1;
	
	/**
	 * Starts in DETAIL_MODE; the boolean getters below compare against these constants, and
	 * LEDGER_POST_MODE (5) continues the same sequence.
	 */
	private int mode = DETAIL_MODE;
	
	public int sortOption = SEARCH_OPTION_MODE;
	
/**
 * History needs at least two stacked maps: the current search plus one earlier search to return
 * to.
 */
public boolean getHaveHistory() {
	
	if (queryMapList.size() >= 2 )
	 	return true;
	  else
		return false;
}



public String getSummaryTable() {
	return summaryTable;
}

public void setSummaryTable(String summaryTable) {
	this.summaryTable = summaryTable;
}

public String fiscalYear;
 

public String getFiscalYear() {
	
	return fiscalYear;
}

public void setFiscalYear(String value) {
	
	// Null or empty input is ignored, so the year seeded by setDelegator survives a blank form
	// field.
	if ( value != null && value.length() > 0)
		fiscalYear = value;
}


public String postPeriod = null;

public String getPostPeriod() {
	// Padded through JspFunctions.zeroFill to width 2 on read as well as on write, because
	// setDelegator assigns the raw company period without padding.
	return JspFunctions.zeroFill(postPeriod,2);

}

public void setPostPeriod(String postPeriod) {
	// Blank input is ignored here too, keeping the period seeded by setDelegator.
	if ( postPeriod != null && postPeriod.length() > 0) {
		this.postPeriod = JspFunctions.zeroFill(postPeriod,2);
	}
	
	
}


public String postFlag = "N";


public void setForbFlag(String forbFlag) {
	this.forbFlag = forbFlag;
}

public String getForbFlag() {
	return forbFlag;
}


public String getPostFlag() {
	return postFlag;
}

public void setPostFlag(String postFlag) {
	this.postFlag = postFlag;
}

/**
 * Sent to the report as the forbFlag parameter; the CSV column choice reads the separate forb
 * field instead.
 */
public String forbFlag = "F";

public String deleteFlag = "N";

public boolean glFlag = true;

public String onePurchaseOrderPerPage = "N";

public String getOnePurchaseOrderPerPage() {
	return onePurchaseOrderPerPage;
}

public void setOnePurchaseOrderPerPage(String onePurchaseOrderPerPage) {
	this.onePurchaseOrderPerPage = onePurchaseOrderPerPage;
}

/**
 * Null until a date is set; getReportDate then falls back to the company business date.
 */
private Date reportDate = null;

public Date getReportDate() {
	
	if ( reportDate != null )
		return reportDate;
	else
		return getCompanyInfo().getBusinessDate();
}


/**
 * Parses the text with DatabaseUtil.getAsDate, keeps the parsed day and replaces its hour, minute
 * and AM/PM with the current clock. For example, a parsed day at midnight set at 2:45 PM becomes
 * that day at 2:45 PM.
 */
public void setReportDate(String value) {
	 
	DatabaseUtil databaseUtil = getDatabaseUtil();
	Date tempDate = databaseUtil.getAsDate(value);
	
	if ( value != null && ! value.isEmpty() &&  value.length() > 0) {
		Calendar cal = Calendar.getInstance();
		Calendar finalDate = Calendar.getInstance();
	
		finalDate.setTime(tempDate);
	
		// HOUR is the 12-hour field, so AM_PM must be copied too or an afternoon call would land
		// in the morning; seconds and milliseconds stay as parsed.
		finalDate.set(Calendar.HOUR, cal.get(Calendar.HOUR));
		finalDate.set(Calendar.MINUTE, cal.get(Calendar.MINUTE));
		finalDate.set(Calendar.AM_PM, cal.get(Calendar.AM_PM));
	
		java.util.Date date = finalDate.getTime();
	
		// Stored as a java.sql.Date built from the combined milliseconds.
		tempDate = new java.sql.Date(date.getTime());
	}
	
	if ( tempDate != null )
		reportDate = tempDate;
}



/**
 * Stack of search maps with the newest entry last: addQueryMap pushes, removeLastQueryMap pops and
 * getLastQueryMap peeks.
 */
public List queryMapList = new ArrayList();

public String summaryField = "";
public String summaryTable = "";

public String sortField = "cogs";

public int mainSearch = SEARCH_OPTION_MODE;

public int reportOption1 = SUMMARY_TYPE;
public String reportOption = "S";
public int displayOption = 1;
public String searchModeOption = "M";

public String update = "N";

public String getDefaultDivisionCode() {
	return getSessionInfo().getOperator().getString("divisionCode");

}
 
public String divisionCode = null;

public String getDivisionCode() {
	return divisionCode;
}

public void setDivisionCode(String divisionCode) {
	this.divisionCode = divisionCode;
}

public String forb = "F";

public String getForb() {
	return forb;
}

public void setForb(String forb) {
	this.forb = forb;
}

public String getSortField() {
	return sortField;
}

public void setSortField(String sortField) {
	this.sortField = sortField;
}



public String getSummaryField() {
	return summaryField;
}

public void setSummaryField(String summaryField) {
	this.summaryField = summaryField;
}



public void addQueryMap(Map queryMap) {


	queryMapList.add(queryMap);
}

public Map removeLastQueryMap() {
	Map lastQueryMap;

	// The caller must make sure the list is not empty; with no entries remove(-1) throws
	// IndexOutOfBoundsException.
	lastQueryMap = (Map) queryMapList.remove(queryMapList.size() - 1);
	return lastQueryMap;
}


public void clearQueryMaps() {
	// Assigns a new list rather than clearing the old one, so a reference to the previous list
	// taken through the public field keeps its entries.
	queryMapList = new ArrayList();


}

public Map getLastQueryMap() {
	// Returns null on an empty stack instead of throwing.
	if (queryMapList.size() > 0)
		return (Map) queryMapList.get(queryMapList.size() - 1);
	else
		return null;
}





public boolean getSummarizeMode() {
	if (getMode() ==SUMMARIZE_MODE)
		return true;
	else
		return false;
}

public boolean getDetailMode() {
	if (getMode() ==DETAIL_MODE)
		return true;
	else
		return false;
}


public boolean getResultsMode() {
	if (getMode() ==RESULTS_MODE)
		return true;
	else
		return false;
}

public static final int LEDGER_POST_MODE = 5;



public boolean getLedgerPostMode() {
	if (getMode() ==LEDGER_POST_MODE)
		return true;
	else
		return false;
}

public String getReportOption() {
	return reportOption;
}

public void setReportOption(String reportOption) {
	this.reportOption = reportOption;
}

public int getSortOption() {
	return sortOption;
}

public int getMode() {
	return mode;
}

public void setMode(int mode) {
	this.mode = mode;
}

public void setCurrentList(List detailList)
{
	// The base page gets the list first; the parameters added afterwards describe that list.
	super.setCurrentList(detailList);
	

    // A 12-hour pattern with an AM/PM marker, matching the clock fields that setReportDate copies.
    SimpleDateFormat dateformat = new
				SimpleDateFormat("MM/dd/yyyy hh:mm a");

	
		       addParameter("companyInfo",getCompanyInfo());
		       
		       System.out.println("REPORT DATE:::: " + getReportDate());
		       
		       // getReportDate falls back to the business date when none was set, so this
		       // parameter always receives a date.
		       addParameter("dateAndTime", dateformat.format(getReportDate()));
		       addParameter("forbFlag",forbFlag);
		       addParameter("onePurchaseOrderPerPage", onePurchaseOrderPerPage);
}


/**
 * Each element is cast to BaseValue, given status "P" and stored one at a time. A non-BaseValue
 * element or a failing store throws and leaves the earlier records already stored.
 */
public void setDetailList(List poList) throws Exception {
	BaseValue poReport;
		
	int i = 0;
		
	for ( i = 0 ; i < poList.size() ; i++ ) {
		
		poReport = (BaseValue) poList.get(i);
		
		Map map = new HashMap();
		map.put("status","P");
		
		poReport.setFields(map);
		poReport.store();
			
	}
    List listGl = new LinkedList();
    List listExt = new LinkedList();
		
	}




public void setReportFile() {
	
	// Any value other than exactly "N", for example "Y", selects
	// purchaseOrderReceivingReport2.jasper.
	if ( onePurchaseOrderPerPage.equals("N")) {
	setReportFileName("purchaseOrderReceivingReport.jasper");
	}
	else {
		setReportFileName("purchaseOrderReceivingReport2.jasper");
	}
}

public void setDelegator(GenericDelegator delegator) {
	super.setDelegator(delegator);
	
	// The fiscal year and post period come from the AR settings. Any failure becomes an
	// IllegalStateException with no message or cause, and outputType and faxOk are then left
	// unset.
	reportType = "purchaseOrderReceivingReport";
	
	try {
		this.fiscalYear = getCompanyInfo().getArFiscalYear();
		this.postPeriod = getCompanyInfo().getArAccountingPeriod();
		
	}
	catch (Exception e) {
		throw new IllegalStateException();
	}
	outputType = "B";
	faxOk="Y";
	
}




/**
 * Builds a view-entity alias that multiplies the two given fields with the "*" operator.
 */
public ModelViewEntity.ComplexAlias getDebitorAmount(
		ModelViewEntity.ComplexAliasField first ,
		ModelViewEntity.ComplexAliasField second )
{
	

   	 ModelViewEntity.ComplexAlias numerator = new ModelViewEntity.ComplexAlias("*");
	
   	numerator.addComplexAliasMember(first);
	numerator.addComplexAliasMember(second);
	
	 return numerator;
}
public boolean includePriceFlag = true;

public boolean includeUnitExtPriceFlag = false;

public boolean includeProfitPercentFlag = false;



public boolean pageStart = true;

public String query = "";

/**
 * Appends each element's text plus ", ", so a trailing separator remains, then replaces % with *.
 * For example, ["A", "B%"] gives "A, B*, ". The field is reset afterwards so the next call starts
 * from empty.
 */
public void setQuerySet(List list){
	
	int count = 0;
	
	
	for (count = 0; count < list.size() ; count ++) {
		
		query = query + list.get(count) + ", " ;
	
	}
	addParameter("querySet", query.replace("%", "*"));
	
	query = "";

}

	public String orderSet = "";
	
	/**
	 * Uses the same concatenation as setQuerySet, with the same trailing ", " but without the %
	 * replacement.
	 */
	public void setOrderSet(List list){
		
		int count = 0;
		
		
		for (count = 0; count < list.size() ; count ++) {
			
			orderSet = orderSet + list.get(count) + ", " ;
		
		}
		addParameter("orderSet", orderSet);
		
		orderSet = "";

	}
	
	 /**
	  * Each entry pairs a data field with a label key and an optional format. forb "F" adds
	  * foreign cost and drAmount columns, while any other value adds location and uses different
	  * source fields for quantity and cost. The shared columns follow.
	  */
	 public void setAllCsvFields()
	 {
			

			List l = new ArrayList();
			
			l.add( setCsvField( "divisionCode",         "division.short",               null,  null));
			l.add( setCsvField( "purchaseOrderCode",    "purchaseorderregister.po#",    null,  null));
			l.add( setCsvField( "vendorCode",           "vendorCode",                   null,  null));
			l.add( setCsvField( "vendorName",           "vendor.name",                  null, null));
			l.add( setCsvField( "lineNumber",           "line",                         null, null));
			l.add( setCsvField( "itemCode",             "itemCode",                     null, null));
			l.add( setCsvField( "itemDes",              "description",                  null, null));
			l.add( setCsvField( "uomCode",              "uorm",                         null, null));
			

			if ( getForb().equals("F") ) {
			l.add( setCsvField( "receivedQuantity",     "received",                     null, JspFunctions.QUANTITY));			
			l.add( setCsvField( "dueQuantity",          "remaining",                    null, JspFunctions.QUANTITY));
		    l.add( setCsvField( "unitCost",             "unitCost",                     null, JspFunctions.COST));
			l.add( setCsvField( "landedCost",           "landedCost",                   null, JspFunctions.COST));
			l.add( setCsvField( "foreignCost",          "forb.F",                       null, JspFunctions.COST));
			l.add( setCsvField( "drAmount",             "extCost",                      null, JspFunctions.COST));
			}
			else {
			l.add( setCsvField( "location",             "location",                     null, null));
			l.add( setCsvField( "received",             "received",                     null, JspFunctions.QUANTITY));			
			l.add( setCsvField( "remaining",            "remaining",                    null, JspFunctions.QUANTITY));
		    l.add( setCsvField( "lastVendorUnitCost",   "unitCost",                     null, JspFunctions.COST));
			l.add( setCsvField( "landedCost",           "landedCost",                   null, JspFunctions.COST));
			l.add( setCsvField( "extCost",              "extCost",                      null, JspFunctions.COST));
	
			}
			l.add( setCsvField( "vendorItemCode",       "vendorItem",                   null, null));
			l.add( setCsvField( "receiptType",          "menuType",                     null, null));
			l.add( setCsvField( "merchandiseClassCode", "mdse",                         null, null));
			l.add( setCsvField( "receivedDate",         "date",                         null, JspFunctions.DATE));
			l.add( setCsvField( "priorLastCost",        "priorCost",                    null, JspFunctions.COST));
			l.add( setCsvField( "costGlCode",           "glAccount.short2",             null, null));
			
			try{
				// The lot column is added only when the serial/lot flag is "B"; if the lookup
				// fails, the trace is printed, the column is left out and the rest are still set.
				if ( getCompanyInfo().getSerialLotUsedFlag().equals("B"))

			l.add( setCsvField("lotCode", "stockHistory.lotNumber", null, null));
				}
				catch(GenericEntityException e) {e.printStackTrace();}
			
			
			setCsvFields(l);
			
	 }
}
