/*
 * Takes one quote from start to printout in a logged-in browser. The quote page starts the quote,
 * the order entry page adds a line and saves it, and the quote page prints it. Between steps the
 * test reads SalesOrderHeader and WarehouseItem through the delegator to check the quote number,
 * expiry, status, value and that no stock is allocated. browser logs in an operator that has a
 * Security row, so order entry can read its flags.
 */
package com.fenvovex.quote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.ofbiz.base.util.UtilMisc;
import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericValue;

import com.fenvovex.TestSupport;
import com.fenvovex.rules.CompanyInfo;

/** Quote entry, jsui/jsp/so/so.jsp (qp1020): a quote started, given a line on order entry, saved and printed. */
public class QuoteEntryTest {

    private static final String URL = "/jsui/jsp/so/so.jsp";

    @Test
    public void enterAndPrintAQuote() throws Exception {
        GenericDelegator d = TestSupport.delegator();
        TestSupport.Browser b = browser(d);
        // lastQuotationOrderCode 40 makes the next quote number Q00041.
        d.create("Division", UtilMisc.toMap("divisionCode", "QE", "name", "QUOTE DIVISION", "lastOrderCode", new Long(0),
                "lastInvoiceCode", new Long(0), "lastQuotationOrderCode", new Long(40), "repDivisionFlag", "N"));
        d.create("Warehouse", UtilMisc.toMap("warehouseCode", "QEW", "name", "QUOTE WAREHOUSE"));
        d.create("Customer", UtilMisc.toMap("customerCode", "QE100", "name1", "QUOTE CUSTOMER", "status", "A",
                "balance", new Double(0), "creditLimit", new Double(100000), "lineDiscountRate", new Double(0),
                "commissionRate", new Double(0), "acceptBackOrderFlag", "Y", "defaultTaxableFlag", "N", "accountTypeFlag", "M"));
        d.create("MerchandiseClass", UtilMisc.toMap("merchandiseClassCode", "QMC", "warehouseCode", "QEW", "description",
                "QUOTE GOODS", "salesGlCode", "4000", "costGlCode", "5000", "grossProfit", new Double(30), "minimumProfit", new Double(0)));
        d.create("Item", UtilMisc.toMap("itemCode", "QEITEM1", "description1", "QUOTED ITEM", "sellingUomCode", "EA",
                "pricingUomCode", "EA", "status", "A", "serialLotFlag", "N", "merchandiseClassCode", "QMC"));
        d.create("ItemPrice", UtilMisc.toMap("itemCode", "QEITEM1", "priceClassCode", "0001", "unitPrice", new Double(7.5), "discount", new Double(0)));
        // The warehouse item starts from getNewWhItemMap, so every field not set here keeps that
        // map's value; 100 are on hand.
        Map m = com.fenvovex.rules.WarehouseItemValue.getNewWhItemMap();
        m.putAll(UtilMisc.toMap("itemCode", "QEITEM1", "warehouseCode", "QEW", "stockingUomCode", "EA", "quantity", new Double(100),
                "averageCost", new Double(3), "lastCost", new Double(3), "standardCost", new Double(3)));
        d.create("WarehouseItem", m);

        String page = b.get(URL);
        assertTrue(page, page.contains("New quote"));
        // The customer code is posted in lower case, yet the quote is made for QE100, as the
        // printout checked below shows.
        page = b.post(URL, "action=new&divisionCode=QE&customerCode=qe100&warehouseCode=QEW&poNumber=RFQ-9");
        assertTrue(page, page.contains("<span id=\"orderCode\">Q00041</span>") && page.contains("type Q"));
        GenericValue header = d.findByPrimaryKey("SalesOrderHeader", UtilMisc.toMap("divisionCode", "QE", "orderCode", "Q00041"));
        Calendar expires = new GregorianCalendar();
        // The header's invoiceDate holds the expiry: today plus the company quote control's
        // daysExpire. Only its first ten characters, the yyyy-mm-dd date, are compared, so the
        // time of day does not matter.
        expires.add(Calendar.DATE, (int) CompanyInfo.getCompanyInfo(d).getQuoteControl().getAsLong("daysExpire"));
        assertEquals(new java.sql.Date(expires.getTimeInMillis()).toString(), header.get("invoiceDate").toString().substring(0, 10));
        // The quote is created with affectInventory N, and the line added later allocates nothing.
        assertEquals("N", header.getString("affectInventory"));

        // Order entry is a different page, but the same session carries the open quote, so the
        // line is added to Q00041.
        page = b.post("/sop/sop.jsp", "action=addLine&lineType=S&itemCode=QEITEM1&warehouseCode=QEW&quantity=4");
        assertTrue(page, page.contains("Line 1 added"));
        page = b.post("/sop/sop.jsp", "action=exit");
        assertTrue(page, page.contains("saved"));
        header = d.findByPrimaryKey("SalesOrderHeader", UtilMisc.toMap("divisionCode", "QE", "orderCode", "Q00041"));
        assertEquals("W", header.getString("status"));
        // The order value is 4 units at unit price 7.5 = 30.
        assertEquals(30.0, header.getDouble("orderValue").doubleValue(), 0.001);
        // Saving the quote leaves quantityAllocated at 0, even with a line of 4 on it.
        assertEquals(0.0, d.findByPrimaryKey("WarehouseItem", UtilMisc.toMap("itemCode", "QEITEM1", "warehouseCode", "QEW"))
                .getDouble("quantityAllocated").doubleValue(), 0.001);

        // Printing moves the status from W to P and points to a PDF under /rpt.
        page = b.post(URL, "action=print&divisionCode=QE&orderCode=Q00041");
        assertTrue(page, page.contains("Quote QE-Q00041 printed.") && page.contains("/rpt/quotePrint.pdf"));
        assertEquals("P", d.findByPrimaryKey("SalesOrderHeader", UtilMisc.toMap("divisionCode", "QE", "orderCode", "Q00041")).getString("status"));
        String html = b.get("/rpt/quotePrint.html");
        assertTrue(html, b.status == 200 && html.contains("QEITEM1"));
        // QEITEM1 is found at the same first and last index, which means the item is printed
        // exactly once.
        assertTrue(html, html.contains("QE100") && html.contains("RFQ-9") && html.contains("Total 30.00") && html.indexOf("QEITEM1") == html.lastIndexOf("QEITEM1"));
    }

    /** Order entry reads the operator's security flags: an operator of its own security code. */
    private static TestSupport.Browser browser(GenericDelegator d) throws Exception {
        TestSupport.browser();
        // Security and Operator rows are created only when absent, so a second run reuses them.
        if (d.findByPrimaryKey("Security", UtilMisc.toMap("securityCode", "QTE")) == null) {
            d.create("Security", UtilMisc.toMap("securityCode", "QTE", "privileges", "YYYYYYYYYYYYYYY"));
        }
        if (d.findByPrimaryKey("Operator", UtilMisc.toMap("loginName", "quotetester")) == null) {
            d.create("Operator", UtilMisc.toMap("loginName", "quotetester", "fullName", "Quote Tester", "password",
                    com.fenvovex.rules.OperatorValue.crypt("quotetester"), "securityCode", "QTE", "status", "A",
                    "operatorId", d.getNextSeqIdLong("Operator")));
        }
        TestSupport.Browser b = new TestSupport.Browser();
        // The password posted is the same string that was passed to crypt when the operator was
        // created.
        b.post("/login.jsp", "loginName=quotetester&password=quotetester");
        return b;
    }
}
