/*
 * Drives the purchase order register report. setDelegator seeds the cutoff month and year from the
 * business calendar and sets the report type and output options. getNewList expands each selected
 * order header into its PurchaseOrderDetail lines and, unless reprinting, flags the header as
 * printed. setCurrentList adds the company, timestamp and reprint parameters, and setAllCsvFields
 * fixes the export columns.
 */
package com.fenvovex.page.po;

import com.fenvovex.page.Page;
import com.fenvovex.rules.BaseValue;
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
import org.ofbiz.entity.condition.EntityExpr;
import org.ofbiz.entity.condition.EntityOperator;

public class PurchaseOrderRegister extends Page {

	public final static int QUERY_MODE = 1;

	public final static int RESULTS_MODE = 2;

	public final static int SUMMARIZE_MODE = 3;

	/**
	 * Aliases QUERY_MODE, so the search option and query modes are the same state (1).
	 */
	public  static final int SEARCH_OPTION_MODE = QUERY_MODE;

	public static final int DETAIL_TYPE = 0;
	public  static final int SUMMARY_TYPE = 1;


	/**
	 * These option codes are instance fields that are not final, unlike the mode constants above.
	 */
	public String REPORT_OPTION_DETAIL = "D";

	public String REPORT_OPTION_SUMMARY = "S";

	public boolean includeCost = false;

	public String reportOption = "D";
	public boolean detailOrSummaryFlag = true;

	private int mode = QUERY_MODE;
	public String sortOption = "";
    
	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}
	

	public boolean getQueryMode() {
		if (getMode() == QUERY_MODE)
			return true;
		else
			return false;
	}

	
	public boolean getResultsMode() {
		if (getMode() == RESULTS_MODE)
			return true;
		else
			return false;
	}

	public boolean getSummarizeMode() {
		if (getMode() == SUMMARIZE_MODE)
			return true;
		else
			return false;
	}

	public String cutOffMonth;
	public String cutOffYear;

	
	public String getCutOffMonth() {
		return cutOffMonth;
	}

	public void setCutOffMonth(String cutOffMonth) {
		this.cutOffMonth = cutOffMonth;
	}

	public String getCutOffYear() {
		return cutOffYear;
	}

	public void setCutOffYear(String cutOffYear) {
		this.cutOffYear = cutOffYear;
	}

	public void setReportFile() {
		setReportFileName( "purchaseOrderRegister.jasper");

	}

	public void setDelegator(GenericDelegator delegator) {
		super.setDelegator(delegator);

		// Calendar.MONTH is zero-based, so March reads as 2 and cutOffMonth becomes "3".
		// cutOffYear is one less than the business year.
		int year = getCompanyInfo().getBusinessCal().get(Calendar.YEAR);
		int month =  getCompanyInfo().getBusinessCal().get(Calendar.MONTH);

		this.cutOffYear = new Long(year-1).toString();
		this.cutOffMonth = new Long(month+1).toString();


		reportType = "purchaseOrderRegister";
		outputType = "B";

		faxOk="Y";

	}

	public void setCurrentList(List list)

	{
		super.setCurrentList(list);

		// Both cutoff strings are parsed before any parameter is added, so a null or non-numeric
		// value throws NumberFormatException at this point.
		int currentMonth = 0;

		currentMonth = Integer.parseInt(cutOffMonth);

		int cutOffYear = Integer.parseInt(this.cutOffYear);

		SimpleDateFormat  dateformat = new
		SimpleDateFormat("MM/dd/yy hh:mm:ss");

		addParameter("companyInfo",getCompanyInfo());

		// Stamped with the current server time, not the business date.
		addParameter("dateAndTime", dateformat.format(new Date()));
		// True only when reprintOption is exactly "Y".
		addParameter("reprint", new Boolean(getReprintOption().equals("Y")));
	}

	/**
	 * For each header, matches detail rows on its divisionCode and poCode and excludes lineType
	 * "C". Results are appended in header order. When reprintOption is "N" (any case), the
	 * header's poRegisterPrinted is set to "Y" and stored before its lines are added, so a later
	 * failure leaves earlier headers already marked.
	 */
	public List getNewList(List orderList)
	throws Exception

	{
		List newList = new LinkedList();

		for (int count = 0 ; count < orderList.size() ; count ++ ) {
		
		List conditions = new LinkedList();
		BaseValue record = (BaseValue) orderList.get(count);
		String lineType = "C";  
		
		getDatabaseUtil().addToConditionString("PurchaseOrderDetail",
				"divisionCode",
				record.getString("divisionCode"),
				conditions,
	            false,
	            false);
		
		getDatabaseUtil().addToConditionString("PurchaseOrderDetail",
				"poCode",
				record.getString("poCode"),
				conditions,
	            false,
	            false);
		
		conditions.add(new EntityExpr("lineType",EntityOperator.NOT_EQUAL,lineType));


		Map getListMap = new HashMap();
		getListMap.put("entityName", "PurchaseOrderDetail");
		getListMap.put("conditions", conditions);

		List orderDetailList = getDatabaseUtil().getList(getListMap);

		if ( reprintOption.equalsIgnoreCase("N") ) {
		
		String print = "Y";
		
		
		record.set("poRegisterPrinted", "Y");
		
		record.store();
		}
		
		newList.addAll(orderDetailList);
		}
		return newList;
	}
	
	public String reprintOption ="N";
	
	public String getReprintOption() {
		return reprintOption;
	}
	
	public void setReprintOption(String reprint)  {
		this.reprintOption = reprint;
	}
	
	
	public String query = "";

	/**
	 * Joins each element with a trailing ", " (["A", "B"] gives "A, B, ") and resets the field so
	 * repeated calls do not accumulate.
	 */
	public void setQuerySet(List list){
		
		int count = 0;
		
		
		for (count = 0; count < list.size() ; count ++) {
			
			query = query + list.get(count) + ", " ;
		
		}
		addParameter("querySet", query);
		
		query = "";

	}

		public String orderSet = "";
		
		/**
		 * Uses the same join as setQuerySet, applied to the sort order list.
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
		  * The columns are fixed; the names ending in "Header" come from the order header rather
		  * than the line.
		  */
		 public void setAllCsvFields()
		 {
				List l = new ArrayList();
				
				l.add( setCsvField( "divisionCode",        "division.code.short",              null,  null));
				l.add( setCsvField( "poCode",              "poNumber",                         null,  JspFunctions.PO));
				l.add( setCsvField( "vendorCodeHeader",    "vendor",                           null,  null));
				
				l.add( setCsvField( "entryDateHeader",     "entry",                            null, JspFunctions.DATE));
				
				l.add( setCsvField( "orderDateHeader",     "order",                            null, JspFunctions.DATE));
				
				l.add( setCsvField( "wantedDate",          "wanted",                           null, JspFunctions.DATE));
				l.add( setCsvField( "warehouseCode",       "warehouse.short",                  null, null));
				l.add( setCsvField( "itemCode",            "itemCode",                         null, null));
				l.add( setCsvField( "vendorItemCode",      "vendorItemCode",                   null, null));
				l.add( setCsvField( "vendorDescription",   "vendorDescription",                null, null));
				l.add( setCsvField( "sellingUomCode",      "umCode",                           null, null));
				l.add( setCsvField( "quantityOrdered",     "quantityOrdered.short",             null, JspFunctions.QUANTITY));
				l.add( setCsvField( "vendorUomCode",       "vendorUOMCode",                    null, null));
				l.add( setCsvField( "vendorUnit",          "vendorUnit",                       null, JspFunctions.COST));
				l.add( setCsvField( "lastVendorUnitCost",  "lastVendorUnitCost",               null, JspFunctions.COST));
				l.add( setCsvField( "extensionCost",       "extension",                        null, JspFunctions.CURRENCY));
				
				
				
				setCsvFields(l);
				
		 }
}
