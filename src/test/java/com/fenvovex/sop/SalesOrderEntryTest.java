/*
 * Drives the sales order screen through a logged-in test browser and checks each result both in
 * the returned HTML and in the rows read back through SopTestData. Each test first seeds its
 * division, customer and priced stock items. It then opens entry mode with a GET before posting
 * actions, because every post works on the order the session has open: new starts a header,
 * addLine appends numbered lines and exit saves the order. Assertions pass the page as their
 * message, so a failed check prints the screen.
 */
package com.fenvovex.sop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.ofbiz.entity.GenericValue;

import com.fenvovex.TestSupport;

/** Sales order entry, sop/sop.jsp?entry=true (sp1010): an order with two stock lines. */
public class SalesOrderEntryTest {

    private static final String URL = "/sop/sop.jsp";

    @Test
    public void enterAnOrderWithTwoPricedLines() throws Exception {
        // The item arguments are quantity on hand, cost and price. SEITEM1 has 100 on hand at cost
        // 4 and sells at 12.5; SEITEM2 has 50 at cost 2 and sells at 3.
        SopTestData.division("E1");
        SopTestData.customer("SE100", "ENTRY CUSTOMER");
        SopTestData.item("SEITEM1", "ENTRY ITEM ONE", "SEW", 100, 4, 12.5);
        SopTestData.item("SEITEM2", "ENTRY ITEM TWO", "SEW", 50, 2, 3);

        TestSupport.Browser b = SopTestData.browser();
        String page = b.get(URL + "?entry=true");
        assertTrue(page, page.contains("New order"));
        // The customer code is posted in lower case while the check below expects SE100 on the
        // header, so the screen must match input to the stored upper-case code; item seitem1 on
        // the first line is sent the same way.
        page = b.post(URL, "action=new&divisionCode=E1&customerCode=se100&warehouseCode=SEW&orderType=O&poNumber=PO-SE1");
        assertTrue(page, page.contains("started"));
        // Takes the order code from the orderCode span; if the span is missing, replaceAll returns
        // the whole page and the header lookup that follows finds nothing.
        String orderCode = page.replaceAll("(?s).*<span id=\"orderCode\">([^<]*)</span>.*", "$1");
        GenericValue header = SopTestData.header("E1", orderCode);
        // An order still open in entry carries status E.
        assertEquals("E", header.getString("status"));
        assertEquals("SE100", header.getString("customerCode"));

        page = b.post(URL, "action=addLine&lineType=S&itemCode=seitem1&warehouseCode=SEW&quantity=4");
        assertTrue(page, page.contains("Line 1 added"));
        page = b.post(URL, "action=addLine&lineType=S&itemCode=SEITEM2&warehouseCode=SEW&quantity=10");
        assertTrue(page, page.contains("Line 2 added"));
        assertTrue(page, page.contains("ENTRY ITEM TWO"));

        List lines = SopTestData.details("E1", orderCode);
        assertEquals(2, lines.size());
        GenericValue one = (GenericValue) lines.get(0);
        assertEquals("SEITEM1", one.getString("itemCode"));
        assertEquals(12.5, one.getDouble("unitPrice").doubleValue(), 0.001);
        // 4 × 12.5 = 50.
        assertEquals(50.0, one.getDouble("lineValue").doubleValue(), 0.001);
        // Adding the line allocates its 4 units on the warehouse item at once, before the order is
        // saved.
        assertEquals(4.0, SopTestData.warehouseItem("SEITEM1", "SEW").getDouble("quantityAllocated").doubleValue(), 0.001);

        page = b.post(URL, "action=exit");
        assertTrue(page, page.contains("saved"));
        header = SopTestData.header("E1", orderCode);
        // Exit moves the status from E to W and totals the lines: 50 + 10 × 3 = 80.
        assertEquals("W", header.getString("status"));
        assertEquals(80.0, header.getDouble("orderValue").doubleValue(), 0.001);
    }

    @Test
    public void backOrderedStockLineMakesAPoRequest() throws Exception {
        SopTestData.division("E1");
        SopTestData.customer("SE100", "ENTRY CUSTOMER");
        // Only 3 are on hand, so the line ships all 3 and back-orders 4 more; the PO request
        // report is then run for this single item.
        SopTestData.item("SEBACK", "ENTRY BACK ORDER", "SEW", 3, 1, 4);
        TestSupport.Browser b = SopTestData.browser();
        b.get(URL + "?entry=true");
        b.post(URL, "action=new&orderType=O&divisionCode=E1&customerCode=SE100&warehouseCode=SEW");
        String page = b.post(URL, "action=addLine&lineType=S&itemCode=SEBACK&quantity=3&backOrdered=4");
        assertTrue(page, page.contains("added"));
        b.post(URL, "action=exit");
        page = b.post("/sop/porequestreport.jsp", "run=1&startItem=SEBACK&endItem=SEBACK");
        assertTrue(page, page.contains("<td>SEBACK</td>") && page.contains("4.0"));
    }

    @Test
    public void orderOverTheCreditLimitIsHeld() throws Exception {
        SopTestData.division("E1");
        // A credit limit of 50 replaces the default of 100000 that customer gives.
        SopTestData.customer("SECRED", "ENTRY SMALL CREDIT", "creditLimit", new Double(50));
        SopTestData.item("SECRIT", "ENTRY CREDIT ITEM", "SEW", 100, 1, 12.5);
        TestSupport.Browser b = TestSupport.browser();
        // Turns on credit limit checking in the AR control. This is a shared setting, so the
        // finally block sets it back to N and later tests do not see orders held.
        assertTrue(b.post("/fm/arcontrol.jsp", "action=save&creditLimitCheck=L").contains("Saved."));
        try {
            b = SopTestData.browser();
            b.get(URL + "?entry=true");
            b.post(URL, "action=new&orderType=O&divisionCode=E1&customerCode=SECRED&warehouseCode=SEW");
            b.post(URL, "action=addLine&lineType=S&itemCode=SECRIT&quantity=10");
            String page = b.post(URL, "action=exit");
            // 10 × 12.5 = 125 is over the limit of 50, so exit saves the order with status H and
            // the credit hold report then lists the customer.
            assertTrue(page, page.contains("status H, value 125.0"));
            page = b.post("/sp/creditholdreport.jsp", "action=query");
            assertTrue(page, page.contains("<td>SECRED</td>"));
        } finally {
            TestSupport.browser().post("/fm/arcontrol.jsp", "action=save&creditLimitCheck=N");
        }
    }
}
