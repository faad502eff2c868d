/*
 * Backs the purchase order search report page. It picks a Jasper report file and a CSV column
 * layout from a one-letter title code and a header/detail flag, then passes the query, ordering
 * and run parameters to the parent report machinery. setDelegator fixes the output and fax
 * defaults. setReportFile maps reportTitle "S" or "P", together with detailMode, to a report type,
 * page orientation and file name. setAllCsvFields builds one of two column sets from detailMode,
 * so the title and detail mode have to be set before either of these methods is called.
 */
package com.fenvovex.page.po;

import com.fenvovex.page.GroupSummaryPage;
import com.fenvovex.util.JspFunctions;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.sf.jasperreports.engine.JRException;

import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericEntityException;

public class PurchaseOrderSearchPage extends GroupSummaryPage {

    public static final int HEADER_REPORT = 1;
    public static final int HEADER_SUMMARY_REPORT = 2;
    public static final int HEADER_STOCK_ON_ORDER_REPORT = 3;
    public static final int HEADER_PURCHASE_ORDER_STATUS_REPORT = 4;

    public static final int DETAIL_REPORT = 6;
    public static final int DETAIL_SUMMARY_REPORT = 7;
    public static final int DETAIL_STOCK_ON_ORDER_REPORT = 8;
    public static final int DETAIL_PURCHASE_ORDER_STATUS_REPORT = 9;

    public static final String PO_SEARCH_REPORT_TYPE = "purchaseOrderSearch";
    public static final String PO_STATUS_REPORT_TYPE = "purchaseOrderStatus";
    public static final String PO_STOCK_ON_ORDER_TYPE = "stockOnOrder";

    /**
     * Chooses between the line-level (true) and header-level (false) report files in setReportFile
     * and between the two CSV column sets in setAllCsvFields.
     */
    public boolean detailMode = false;
    /**
     * Only "S" (stock on order) and "P" (purchase order status) are recognised by setReportFile,
     * and the comparison is case-sensitive.
     */
    public String reportTitle = "";
    public String query = "";
    public String orderSet = "";
    public String headerQuery = "";
    public String headerOrderSet = "";
    public String detailQuery = "";
    public String detailOrderSet = "";
    private String showQuantityLines = "Y";
    /**
     * Starts true and is passed to the report as a Boolean parameter each time setCurrentList
     * runs.
     */
    private boolean checkBalance = true;

    public List headerSearchResultList = null;
    public List detailSearchResultList = null;

    public List headerStockOnOrderReportList = null;
    public List detailStockOnOrderReportList = null;

    public List headerPurchaseOrderStatusList = null;
    public List detailPurchaseOrderStatusList = null;

    /**
     * Unboxes the argument, so a null Boolean throws NullPointerException.
     */
    public void setDetailMode(Boolean isDetailMode) {
        detailMode = isDetailMode.booleanValue();
    }

    @Override
    public boolean getDetailMode() {
        return detailMode;
    }

    public void setReportTitle(String title) {
        reportTitle = title;
    }

    public String getReportTitle() {
        return reportTitle;
    }

    public void setHeaderQueryString(String query) {
        headerQuery = query;
    }

    public String getHeaderQueryString() {
        return headerQuery;
    }

    /**
     * Appends ", " after every element, the last one included, so ["poCode", "itemCode"] becomes
     * "poCode, itemCode, ". An empty list gives "", and a null list throws NullPointerException.
     */
    public void setHeaderQueryOrderSet(List orderBy) {
        headerOrderSet = "";
        for (int count = 0; count < orderBy.size(); count++) {
            headerOrderSet += orderBy.get(count) + ", ";
        }
    }

    public String getHeaderQueryOrderSet() {
        return headerOrderSet;
    }

    public void setHeaderSearchResultList(List resultList) {
        headerSearchResultList = resultList;
    }

    public List getHeaderSearchResultList() {
        return headerSearchResultList;
    }

    public void setDetailQueryString(String query) {
        detailQuery = query;
    }

    public String getDetailQueryString() {
        return detailQuery;
    }

    /**
     * Builds the string the same way as setHeaderQueryOrderSet: ["itemCode"] becomes "itemCode, ",
     * and the previous value is cleared first.
     */
    public void setDetailQueryOrderSet(List orderBy) {
        detailOrderSet = "";
        for (int count = 0; count < orderBy.size(); count++) {
            detailOrderSet += orderBy.get(count) + ", ";
        }
    }

    public String getDetailQueryOrderSet() {
        return detailOrderSet;
    }

    public void setDetailSearchResultList(List resultList) {
        detailSearchResultList = resultList;
    }
    public List getDetailSearchResultList() {
        return detailSearchResultList;
    }

    @Override
    public void setDelegator(GenericDelegator delegator) {
        super.setDelegator(delegator);
        // These are assigned after super.setDelegator, so they replace whatever the parent set for
        // output type and fax permission.
        outputType = "B";
        faxOk = "Y";
    }

    public void setReportFile() throws JRException, GenericEntityException {

        // "S" gives a portrait stock-on-order report and "P" gives a landscape status report. Any
        // other title leaves reportType, orientation and file name as they were before the call.
        if (reportTitle.equals("S")) {
            reportType = PO_STOCK_ON_ORDER_TYPE;
            setLandscape(false);
            if (detailMode == true) {
                setReportFileName("stockOnOrder.jasper");
            } else {
                setReportFileName("stockOnOrderHeader.jasper");
            }
        } else if (reportTitle.equals("P")) {
            reportType = PO_STATUS_REPORT_TYPE;
            setLandscape(true);
            if (detailMode == true) {
                setReportFileName("purchaseOrderReport.jasper");
            } else {
                setReportFileName("purchaseOrderHeaderStatusReport.jasper");
            }
        }

        System.out.println("\nThis report file name is: " + getReportFileName() + " reportType: " + reportType + " is detailMode? " + detailMode);

        // The value returned by getReportPath is not kept here.
        getReportPath();
    } // public void setReportFile()

    @Override
    public void setCurrentList(List l) {
        // The parent stores the list first, and then the report parameters are added on top of it.
        super.setCurrentList(l);
        // Formats the current time as two-digit month/day/year with the 12-hour "hh" hour field.
        SimpleDateFormat dateformat = new SimpleDateFormat("MM/dd/yy hh:mm:ss");
        addParameter("companyInfo", getCompanyInfo());
        addParameter("dateAndTime", dateformat.format(new Date()));
        addParameter("reportTitle", reportTitle);
        // Wrapped in a Boolean because report parameters are passed as objects.
        addParameter("checkBalance", new Boolean(checkBalance));
        System.out.println("Check balance " + checkBalance);
    }

    /**
     * Hands the query to the report as "querySet" and then blanks the field, so afterwards the
     * value exists only in the parameter and this.query reads "".
     */
    public void setQuerySet(String query) {
        this.query = query;
        addParameter("querySet", this.query);
        this.query = "";
    }

    /**
     * Same pattern as setQuerySet: the value reaches the report as "orderSet", and the field is
     * reset to "" straight after.
     */
    public void setOrderSet(String value) {
        orderSet = value;
        addParameter("orderSet", this.orderSet);
        orderSet = "";
    }

	/**
	 * Builds the column list in the order the entries are added and hands it to setCsvFields in
	 * one call. Detail mode produces 18 entries and header mode 12.
	 */
	public void setAllCsvFields() {
		List l = new ArrayList();

		if (detailMode == true) {
			System.out.println("\nsetAllCsvFields() is called, detailMode = true");
			l.add(setCsvField("divisionCode", "division.code.short", null, null));
			l.add(setCsvField("poCode", "poNumber.short", null, null));
			l.add(setCsvField("vendorCode", "vendorCode", null, null));
			l.add(setCsvField("itemCode", "itemCode", null, null));
			l.add(setCsvField("poLineNumber", "poLineNumber.short", null, JspFunctions.QUANTITY));
			l.add(setCsvField("vendorItemCode", "vendorItemCode", null, null));
			l.add(setCsvField("vendorDescription", "description", null, null));
			l.add(setCsvField("warehouseCode", "warehouse.short", null, null));

			l.add(setCsvField("orderDate", "order", null, JspFunctions.DATE));
			l.add(setCsvField("wantedDate", "wanted", null, JspFunctions.DATE));

			l.add(setCsvField("quantityOrdered", "quantityOrdered.short", null, JspFunctions.QUANTITY));
			// Status is the only entry in either layout with no label key.
			l.add(setCsvField("status", null, null, null));
			l.add(setCsvField("quantityDue", "quantityDue.short", null, JspFunctions.QUANTITY));
			l.add(setCsvField("orderCode", "sop#", null, null));
			l.add(setCsvField("quantityReceived", "quantityReceived.short", null, JspFunctions.QUANTITY));

			l.add(setCsvField("lastVendorUnitCost", "cost", null, JspFunctions.CURRENCY));
			l.add(setCsvField("dollarsReceived", "valueRcvd", null, JspFunctions.CURRENCY));
			l.add(setCsvField("valueDue", "valueDue", null, JspFunctions.CURRENCY));

		} else {
			System.out.println("\nsetAllCsvFields(), detailMode = false");
			l.add(setCsvField("divisionCode", "division.code.short", null, null));
			l.add(setCsvField("poCode", "poNumber.short", null, null));
			l.add(setCsvField("vendorCode", "vendor.code", null, null));
			l.add(setCsvField("name", "name", null, null));
			l.add(setCsvField("orderDate", "order", null, JspFunctions.DATE));
			l.add(setCsvField("wantedDate", "wanted", null, JspFunctions.DATE));
			l.add(setCsvField("completionDate", "complete", null, JspFunctions.DATE));
			l.add(setCsvField("warehouseCode", "warehouse.short", null, null));
			l.add(setCsvField("status", null, null, null));
			l.add(setCsvField("orderCode", "sop#", null, null));
			// The header layout formats its value columns with COST, while the detail layout uses
			// CURRENCY for its money columns.
			l.add(setCsvField("valueReceivedDetail", "valueRcvd", null, JspFunctions.COST));
			l.add(setCsvField("valueDueDetail", "valueDue", null, JspFunctions.COST));

		}

		setCsvFields(l);
	} // public void setAllCsvFields()

    public void setCheckBalance(boolean value) {
        this.checkBalance = value;
    }

    public boolean getCheckBalance() {
        return checkBalance;
    }

} // public class PurchaseOrderSearchPage extends GroupSummaryPage
