/*
 * Tests the report of purchase orders raised for sales orders, checking its two sort options and
 * its PDF and HTML forms. A purchase order is tied to a sales order in one of two ways: link()
 * sets orderCode on the header, or the sales order number is entered on the order entry screen.
 */
package com.fenvovex.po;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.ofbiz.base.util.UtilMisc;
import org.ofbiz.entity.GenericValue;

import com.fenvovex.TestSupport;

/** Sales/purchase order status report, po/salespurchaseorderstatusreport.jsp (sp6072), and its PDF. */
public class SPOrderStatusReportTest {

    private static final String URL = "/po/salespurchaseorderstatusreport.jsp";

    @Test
    public void purchaseOrdersOfSalesOrdersSortedByVendor() throws Exception {
        PoTestData.salesOrder("SP", "SO100", "ZCUST", "2026-06-02", "W", 10);
        PoTestData.salesOrder("SP", "SO200", "ACUST", "2026-06-02", "W", 10);
        // PO 5101 from vendor VZ has 8 ordered and 3 received, so 5 are due. PO 5102 from VA has
        // all 4 due.
        PoTestData.order("SP", 5101, "VZ", "2026-06-03", "SPO-1", 8, 3, 1);
        PoTestData.order("SP", 5102, "VA", "2026-06-03", "SPO-2", 4, 0, 1);
        // The links cross over: VZ's order goes to ACUST's sales order and VA's to ZCUST's. Vendor
        // order and customer order therefore differ, which lets each sort be told apart.
        link(5101, "SO200");
        link(5102, "SO100");

        TestSupport.Browser b = TestSupport.browser();
        b.get(URL);
        String page = b.post(URL, "action=query&sortOption=2");
        int va = page.indexOf("<td>VA</td>"), vz = page.indexOf("<td>VZ</td>");
        // Sort 2 orders by vendor, so VA's row must come first.
        assertTrue(page, va > 0 && vz > va);
        // Columns run customer, an empty column, division, sales order, status and PO number.
        assertTrue(page, page.contains("<td>ZCUST</td><td></td><td>SP</td><td>SO100</td><td>W</td><td>5102</td>"));
        page = b.post(URL, "action=query&sortOption=1");
        assertTrue(page, page.indexOf("<td>ACUST</td>") < page.indexOf("<td>ZCUST</td>"));
        // 5.0 is the quantity due on PO 5101, 8 less 3.
        assertTrue(page, page.contains("<td>5.0</td>"));
        String pdf = b.get("/rpt/spOrderStatus.pdf");
        assertEquals(200, b.status);
        assertTrue(pdf.startsWith("%PDF"));
        String html = b.get("/rpt/spOrderStatus.html");
        assertTrue(html, html.contains("ZCUST") && html.contains("5102") && html.contains("5.00"));
    }

    @Test
    public void purchaseOrderEnteredForASalesOrder() throws Exception {
        PoTestData.salesOrder("SQ", "000301", "QCUST", "2026-06-02", "W", 10);
        PoTestData.vendor("SQV", "TIE VENDOR");
        PoTestData.item("SQ-ITEM", "TIE ITEM", "SQW");
        // A lastPoCode of 7300 makes the new order number 7301.
        PoTestData.delegator().create("Division", UtilMisc.toMap("divisionCode", "SQ", "name", "TIE DIVISION", "lastPoCode", new Long(7300)));
        TestSupport.Browser b = TestSupport.browser();
        b.get("/jsui/jsp/po/po.jsp?action=new");
        // The sales order is given as 301 but must match the one stored as 000301, as the row
        // below shows.
        String page = b.post("/jsui/jsp/po/po.jsp", "action=create&divisionCode=SQ&vendorCode=SQV&warehouseCode=SQW&orderCode=301");
        assertTrue(page, page.contains("PO 007301 created."));
        page = b.post(URL, "action=query&sortOption=1");
        assertTrue(page, page.contains("<td>QCUST</td><td></td><td>SQ</td><td>000301</td><td>W</td><td>7301</td>"));
    }

    /**
     * Division SP is fixed, so only the first test's orders can be linked, and the header must
     * already exist.
     */
    private static void link(long poCode, String orderCode) throws Exception {
        GenericValue h = PoTestData.delegator().findByPrimaryKey("PurchaseOrderHeader",
                UtilMisc.toMap("divisionCode", "SP", "poCode", new Double(poCode)));
        h.set("orderCode", orderCode);
        h.store();
    }
}
