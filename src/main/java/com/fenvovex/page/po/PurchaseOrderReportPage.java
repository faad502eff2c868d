/*
 * Serves two grouped reports, stock on order and purchase order status, on top of
 * GroupSummaryPage. The offer getters hide grouping choices the base page already applies.
 * setReportFile derives the report type, orientation and Jasper file from reportTitle and the
 * detail flag, and setAllCsvFields uses that same flag for the export columns. setCurrentList adds
 * the company, timestamp, title and balance-check parameters.
 */
package com.fenvovex.page.po;

import com.fenvovex.page.GroupSummaryPage;
import com.fenvovex.util.JspFunctions;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.ofbiz.entity.GenericDelegator;

/**
 * A basic multi-mode page class with a QueryPage like interface.
 */
public class PurchaseOrderReportPage extends GroupSummaryPage
{

	/**
	 * Each offer getter returns false once currentlyGroupingBy reports that field as an active
	 * grouping, so it is not offered a second time.
	 */
	public boolean getOfferDivision() {
		return !currentlyGroupingBy("divisionCode");
	}
	public boolean getOfferWarehouse() {
		return ! currentlyGroupingBy("warehouseCode");
	}
	public boolean getOfferVendor() {
		return ! currentlyGroupingBy("vendorCode");
	}
	public boolean getOfferWantedDate() {
		return ! currentlyGroupingBy("wantedDate");
	}
	public boolean getOfferItem() {
		return ! currentlyGroupingBy("itemCode");
	}
	// The mode.  True for detail, false for header only
    public boolean detail = false;
	public void setDetailMode(boolean detail)
	{
		this.detail = detail;
	}
	public boolean getDetailMode()
	{
		return detail;
	}
	
	/**
	 * Defaults to "Y"; it is only stored and returned here.
	 */
	private String showQuantityLines = "Y";
	public void setShowQuantityLines(String show)
	{
		showQuantityLines  = show;
	}

	public String getShowQuantityLines()
	{
		return showQuantityLines;
	}
	
	
	/**
	 * Set through setStockReport; "S" and "P" are the only titles setReportFile acts on.
	 */
	public String reportTitle = "";

	public void setStockReport(String report )
	{
		this.reportTitle = report;
	}
	public String getStockReport()
	{
		return reportTitle;
	}


	public void setDelegator(GenericDelegator delegator) {
		super.setDelegator(delegator);

		outputType = "B";
		faxOk="Y";

	}
	/**
	 * This section of code is where the report file is set. Depending on the
	 * report title and whether or not the report is in detail it will call a
	 * different report and provide the values for the correct variables.
	 *
	 */
	public void setReportFile() {

		// "S" gives stockOnOrder in portrait and "P" gives purchaseOrderStatus in landscape.
		// detail then picks the full file or the header-only file, and any other title leaves the
		// type and file name unchanged.
		if ( reportTitle.equals("S") ) {
			reportType = "stockOnOrder";
			setLandscape(false);
			if ( detail ) {
				setReportFileName( "stockOnOrder.jasper");

			}
			else {
				setReportFileName( "stockOnOrderHeader.jasper");
			}
		}
		else if ( reportTitle.equals("P") ) {
			reportType = "purchaseOrderStatus";
			setLandscape(true);
			if ( detail ) {
				setReportFileName( "purchaseOrderReport.jasper");
			}
			else {
				setReportFileName( "purchaseOrderReportHeader.jasper" );
			}
		}
	}

	public void setCurrentList(List l)
	{
		super.setCurrentList(l);
	    SimpleDateFormat dateformat = new
			SimpleDateFormat("MM/dd/yy hh:mm:ss");
	    addParameter("companyInfo",getCompanyInfo());
	    addParameter("dateAndTime", dateformat.format(new Date()));
		addParameter("reportTitle",reportTitle);
		// Sent boxed so the report receives an object parameter.
		addParameter("checkBalance", new Boolean(checkBalance));
		
		System.out.println("Check balance "+checkBalance);
	}

	public String query = "";
	 
	/**
	 * Joins each element with a trailing ", " and then resets the field.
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
	 * Takes one prepared string and passes it through unchanged; the field only holds the value
	 * during the call.
	 */
	public void setOrderSet(String value){
		
		orderSet = value;
		addParameter("orderSet", orderSet);
		orderSet = "";
		

	}
	
	 public void setAllCsvFields()
	 {
			List l = new ArrayList();
			
			// Detail mode adds item, quantity and value columns, while header mode keeps
			// order-level columns; in both modes status has no label key.
			if ( detail ) {
				
				l.add( setCsvField( "divisionCode",        "division.code.short",                       null,  null));
				l.add( setCsvField( "poCode",              "stockHistory.poNumber",                     null,  JspFunctions.PO));
				l.add( setCsvField( "vendorCode",          "vendorCode",								null,  null));
				l.add( setCsvField( "itemCode",            "itemCode",                                 null,  null));
				l.add( setCsvField( "vendorItemCode",      "vendorItemCode",                          null,  null));
				l.add( setCsvField( "vendorDescription",   "description",                         null,  null));
				l.add( setCsvField( "warehouseCode",       "warehouse.short",                  null,  null));
				l.add( setCsvField( "orderDate",           "order",                            null,	 JspFunctions.DATE));
				l.add( setCsvField( "wantedDate",          "wanted",                           null,      JspFunctions.DATE));
				l.add( setCsvField( "quantityOrdered",     "quantityOrdered.short",             null,	 JspFunctions.QUANTITY));
				l.add( setCsvField( "status",              null,	null,  null ));
				l.add( setCsvField( "quantityDue",         "quantityDue.short",                   null,  JspFunctions.QUANTITY));
				l.add( setCsvField( "orderCode",           "sop#",		 		  null,  null));
				l.add( setCsvField( "quantityReceived",    "quantityReceived.short",            null,  JspFunctions.QUANTITY));
				l.add( setCsvField( "lastVendorUnitCost",  "cost",                      null,  JspFunctions.CURRENCY));
				l.add( setCsvField( "dollarsReceived",     "valueRcvd",                 null,  JspFunctions.CURRENCY));
				l.add( setCsvField( "valueDue",            "valueDue",                       null,  JspFunctions.CURRENCY));
				
			}
			
			else {
			
				l.add( setCsvField( "divisionCode",        "division.code.short",                            null,  null));
				l.add( setCsvField( "poCode",              "stockHistory.poNumber",                        null,  JspFunctions.PO));
				l.add( setCsvField( "vendorCode",          "vendorCode",								null,  null));
				l.add( setCsvField( "orderDate",           "order",                         null,  JspFunctions.DATE));
				l.add( setCsvField( "wantedDate",          "wanted",                         null,   JspFunctions.DATE));
				l.add( setCsvField( "warehouseCode",       "warehouse.short",                         null,  null));
				l.add( setCsvField( "status",              null,	null,  null ));

				l.add( setCsvField( "orderCode",           "sop#",                           null,  null));
				
			}
			
			setCsvFields(l);
	 }
	
	/**
	 * Defaults to true and is passed to the report as checkBalance.
	 */
	private boolean checkBalance = true;
	
	public void setCheckBalance(boolean value ){
		this.checkBalance = value;
	}
	
	public boolean getCheckBalance() {
		return checkBalance;
	}
	
	
		
	

}
