/*
 * Seeds a customer, one sales order header and line, and three PO request rows in two warehouses
 * through the delegator. It then runs the report page for one warehouse and division, checks a row
 * and the total, and fetches the PDF of that run with the same browser.
 */
package com.fenvovex.sp2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.junit.Test;
import org.ofbiz.base.util.UtilMisc;

import com.fenvovex.TestSupport;

/** sop/porequestreport.jsp: the PO requests of a warehouse with the customer, the order's PO number and the line's cost. */
public class PORequestReportTest {

    private static void request(String order, String warehouse, String item, double needed) throws Exception {
        Map m = UtilMisc.toMap("divisionCode", "PR", "orderCode", order, "warehouseCode", warehouse, "itemCode", item,
                "itemDescription", "Item " + item, "customerCode", "PRC1", "operatorLoginName", "tester");
        m.put("lineNumber", new Long(1));
        m.put("neededQuantity", new Double(needed));
        TestSupport.delegator().create("PoRequest", m);
    }

    @Test
    public void requestsOfAWarehouseAreListed() throws Exception {
        TestSupport.Browser b = TestSupport.browser();
        TestSupport.delegator().create("Customer", UtilMisc.toMap("customerCode", "PRC1", "name1", "Request Customer", "status", "A"));
        TestSupport.delegator().create("SalesOrderHeader", UtilMisc.toMap("divisionCode", "PR", "orderCode", "PR001", "customerCode", "PRC1",
                "poNumber", "CUSTPO7", "orderType", "O", "status", "O"));
        Map line = UtilMisc.toMap("divisionCode", "PR", "orderCode", "PR001", "itemCode", "PRITEM1");
        line.put("lineNumber", new Long(1));
        line.put("unitCost", new Double(2.5));
        TestSupport.delegator().create("SalesOrderDetail", line);
        // Only PR001 gets a sales order header and line. PW1 holds PR001 with 4 and PR002 with 6,
        // and PW2 holds PR003 with 1.
        request("PR001", "PW1", "PRITEM1", 4);
        request("PR002", "PW1", "PRITEM2", 6);
        request("PR003", "PW2", "PRITEM3", 1);
        String page = b.get("/sop/porequestreport.jsp?run=Y&divisionCode=PR&warehouseCode=PW1&sortOption=2");
        // The row joins the request to the customer's name, the header's PO number CUSTPO7 and the
        // line's unit cost 2.5.
        assertTrue(page, page.contains("<td>PW1</td><td>PR</td><td>PR001</td><td>1</td><td>PRC1</td><td>Request Customer</td><td>CUSTPO7</td><td>PRITEM1</td><td>Item PRITEM1</td><td>4.0</td><td>2.5</td>"));
        // 10.0 is 4 + 6 from the two PW1 requests. PR002 counts even though no sales order was
        // created for it, and PR003's 1 in PW2 is left out.
        assertTrue(page, page.contains("<span id=\"totalNeeded\">10.0</span>"));
        assertFalse(page, page.contains("PRITEM3"));
        // Fetched after the run with the same browser; the test expects a response starting with
        // the %PDF signature.
        String pdf = b.get("/rpt/poRequest.pdf");
        assertEquals(200, b.status);
        assertTrue(pdf.startsWith("%PDF"));
    }
}
