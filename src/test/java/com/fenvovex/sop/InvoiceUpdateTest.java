/*
 * Checks the invoice update screen against orders that are first entered and then invoiced through
 * invoice print. Each test sets up its own division, customer and item, enters an order, and
 * prints its invoice with a fixed invoice date. It then posts an update over an order range and a
 * date window that brackets that date. The database is then read directly: the order header gone
 * and an invoice with its lines in its place, stock and allocation, customer totals and
 * commission, a back-order remainder, and the removal of an order left in entry.
 */
package com.fenvovex.sop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.ofbiz.base.util.UtilMisc;
import org.ofbiz.entity.GenericValue;

import com.fenvovex.TestSupport;

/** Invoice update, sp/invoiceupdate.jsp (sp3042): an invoiced order becomes an invoice and leaves stock; orders abandoned in entry are purged. */
public class InvoiceUpdateTest {

    /**
     * Invoice update page; each test opens it with a GET before posting the update.
     */
    private static final String URL = "/sp/invoiceupdate.jsp";

    @Test
    public void invoicedOrderIsUpdated() throws Exception {
        SopTestData.division("U1");
        SopTestData.customer("SU100", "UPDATE CUSTOMER");
        SopTestData.item("SUITEM1", "UPDATE ITEM ONE", "SUW", 100, 4, 12);
        TestSupport.Browser b = SopTestData.browser();
        String orderCode = SopTestData.enterOrder(b, "U1", "SU100", "SUW", "SUITEM1", 3);
        b.get("/sp/orderprint.jsp?mode=I");
        b.post("/sp/orderprint.jsp", "action=print&divisionCode=U1&startOrder=" + orderCode + "&invoiceDate=03/02/2026");
        // The invoice code is read from the order header now, because after the update that header
        // no longer exists.
        String invoiceCode = SopTestData.header("U1", orderCode).getString("invoiceCode");

        String page = b.get(URL);
        assertTrue(page, page.contains("Run invoice update"));
        // The order range is this one order and the date window brackets the invoice date, so
        // exactly one order should be selected.
        page = b.post(URL, "action=update&updateOption=1&startDivision=U1&endDivision=U1&startOrder=" + orderCode
                + "&endOrder=" + orderCode + "&startDate=03/01/2026&endDate=03/03/2026");
        assertTrue(page, page.contains("1 orders selected, 1 updated."));
        assertTrue(page, page.contains("/rpt/invoiceUpdate.pdf"));

        // The update deletes the order header; the invoice is then found by the code saved before
        // it.
        assertNull(page, SopTestData.header("U1", orderCode));
        GenericValue invoice = SopTestData.delegator().findByPrimaryKey("InvoiceHeader",
                UtilMisc.toMap("divisionCode", "U1", "invoiceCode", invoiceCode));
        assertEquals(orderCode, invoice.getString("orderCode"));
        // 36.0 matches the 3 units entered times the 12 given to item.
        assertEquals(36.0, invoice.getDouble("invoiceTotal").doubleValue(), 0.001);
        List lines = SopTestData.delegator().findByAnd("InvoiceDetail", UtilMisc.toMap("divisionCode", "U1",
                "invoiceCode", invoiceCode));
        assertEquals(1, lines.size());
        GenericValue stock = SopTestData.warehouseItem("SUITEM1", "SUW");
        // Quantity on hand falls from the 100 given to item by the 3 units invoiced, and no
        // quantity stays allocated.
        assertEquals(97.0, stock.getDouble("quantity").doubleValue(), 0.001);
        assertEquals(0.0, stock.getDouble("quantityAllocated").doubleValue(), 0.001);
        String pdf = b.get("/rpt/invoiceUpdate.pdf");
        assertTrue(b.status == 200 && pdf.startsWith("%PDF"));
    }

    /**
     * Three orders for one customer are invoiced together, then updated in two runs in the same
     * browser session: first the first two orders, then the third alone.
     */
    @Test
    public void secondInvoiceOfACustomerIsUpdatedWithCommission() throws Exception {
        SopTestData.division("U2");
        SopTestData.customer("SU200", "TWICE INVOICED");
        // A commission rate of 5 is stored on the customer before any order is entered, so the
        // update has a commission to compute.
        GenericValue customer = SopTestData.delegator().findByPrimaryKey("Customer", UtilMisc.toMap("customerCode", "SU200"));
        customer.set("commissionRate", new Double(5));
        customer.store();
        SopTestData.item("SUITEM2", "UPDATE ITEM TWO", "SUW2", 100, 4, 10);
        TestSupport.Browser b = SopTestData.browser();
        // Quantities 38, 2 and 1 at the item price of 10 give 380, 20 and 10; the first run's 400
        // plus the third's 10 is the 410.0 that the later checks rule out.
        String first = SopTestData.enterOrder(b, "U2", "SU200", "SUW2", "SUITEM2", 38);
        String second = SopTestData.enterOrder(b, "U2", "SU200", "SUW2", "SUITEM2", 2);
        String third = SopTestData.enterOrder(b, "U2", "SU200", "SUW2", "SUITEM2", 1);
        b.get("/sp/orderprint.jsp?mode=I");
        // A single print covers all three orders, from the first to the third.
        b.post("/sp/orderprint.jsp", "action=print&divisionCode=U2&startOrder=" + first + "&endOrder=" + third
                + "&invoiceDate=03/02/2026");
        b.get(URL);
        String page = b.post(URL, "action=update&updateOption=1&startDivision=U2&endDivision=U2&startOrder=" + first
                + "&endOrder=" + second + "&startDate=03/01/2026&endDate=03/03/2026");
        assertTrue(page, page.contains("2 orders selected, 2 updated."));
        // a second update in the same login shows and prints only its own order's totals, not 410.0
        page = b.post(URL, "action=update&updateOption=1&startDivision=U2&endDivision=U2&startOrder=" + third
                + "&endOrder=" + third + "&startDate=03/01/2026&endDate=03/03/2026");
        assertTrue(page, page.contains("1 orders selected, 1 updated.") && page.contains("<td>10.0</td>") && !page.contains("410.0"));
        // The HTML copy of the update report must also hold only the third order's figures.
        String html = b.get("/rpt/invoiceUpdate.html");
        assertTrue(html, html.contains("10.0") && !html.contains("410.0"));
        customer = SopTestData.delegator().findByPrimaryKey("Customer", UtilMisc.toMap("customerCode", "SU200"));
        // 3 matches the three invoices updated for this customer across both runs.
        assertEquals(3L, customer.getLong("monthToDateTotal").longValue());
        // 5 percent of 380.00 (commission method N)
        GenericValue invoice = (GenericValue) SopTestData.delegator().findByAnd("InvoiceHeader",
                UtilMisc.toMap("divisionCode", "U2", "orderCode", first)).get(0);
        // The first order's 380.0 is its 38 units at 10, which gives 19.0.
        assertEquals(19.0, invoice.getDouble("commissionAmount").doubleValue(), 0.001);
    }

    /**
     * The order is entered by hand so that its line can carry a back-ordered quantity of 3
     * alongside the 2 shipped.
     */
    @Test
    public void backOrderWaitsForReleaseAfterUpdate() throws Exception {
        SopTestData.division("U3");
        SopTestData.customer("SU300", "BACK ORDERED");
        SopTestData.item("SUITEM3", "UPDATE ITEM THREE", "SUW3", 100, 4, 10);
        TestSupport.Browser b = SopTestData.browser();
        b.get("/sop/sop.jsp?entry=true");
        String page = b.post("/sop/sop.jsp", "action=new&orderType=O&divisionCode=U3&customerCode=SU300&warehouseCode=SUW3");
        // The new order code is cut out of the orderCode span; if the span were missing,
        // replaceAll would return the whole page unchanged.
        String orderCode = page.replaceAll("(?s).*<span id=\"orderCode\">([^<]*)</span>.*", "$1");
        b.post("/sop/sop.jsp", "action=addLine&lineType=S&itemCode=SUITEM3&quantity=2&backOrdered=3");
        b.post("/sop/sop.jsp", "action=exit");
        b.get("/sp/orderprint.jsp?mode=I");
        b.post("/sp/orderprint.jsp", "action=print&divisionCode=U3&startOrder=" + orderCode + "&invoiceDate=03/02/2026");
        b.get(URL);
        page = b.post(URL, "action=update&updateOption=1&startDivision=U3&endDivision=U3&startOrder=" + orderCode
                + "&endOrder=" + orderCode + "&startDate=03/01/2026&endDate=03/03/2026");
        assertTrue(page, page.contains("1 orders selected, 1 updated."));
        // back order procedure M: the remainder waits (K, U) for the automatic back order release
        GenericValue header = SopTestData.header("U3", orderCode);
        assertEquals("K", header.getString("orderType"));
        assertEquals("U", header.getString("status"));
    }

    /**
     * An order left with action leave stays in status E with its 5 units allocated. Moving its
     * entry date back four days makes the update delete it.
     */
    @Test
    public void anOrderLeftInEntryOverThreeDaysIsDeletedAndItsStockReleased() throws Exception {
        SopTestData.division("U4");
        SopTestData.customer("SU400", "ABANDONED ORDER");
        SopTestData.item("SUITEM4", "UPDATE ITEM FOUR", "SUW4", 100, 4, 10);
        TestSupport.Browser b = SopTestData.browser();
        b.get("/sop/sop.jsp?entry=true");
        String page = b.post("/sop/sop.jsp", "action=new&orderType=O&divisionCode=U4&customerCode=SU400&warehouseCode=SUW4");
        String orderCode = page.replaceAll("(?s).*<span id=\"orderCode\">([^<]*)</span>.*", "$1");
        b.post("/sop/sop.jsp", "action=addLine&lineType=S&itemCode=SUITEM4&quantity=5");
        b.post("/sop/sop.jsp", "action=leave");
        GenericValue header = SopTestData.header("U4", orderCode);
        assertEquals("E", header.getString("status"));
        assertEquals(5.0, SopTestData.warehouseItem("SUITEM4", "SUW4").getDouble("quantityAllocated").doubleValue(), 0.001);
        // Four days in milliseconds are taken off the company business date, one day past the
        // three-day limit named by the test.
        header.set("entryDate", new java.sql.Date(com.fenvovex.rules.CompanyInfo.getCompanyInfo(SopTestData.delegator())
                .getBusinessDate().getTime() - 4L * 86400000L));
        header.store();

        b.get(URL);
        // The update response is not checked; the effect is read from the database instead: the
        // header gone and the allocation back to zero.
        b.post(URL, "action=update&updateOption=1&startDivision=U4&endDivision=U4&startOrder=" + orderCode
                + "&endOrder=" + orderCode + "&startDate=03/01/2026&endDate=03/03/2026");
        assertNull(SopTestData.header("U4", orderCode));
        assertEquals(0.0, SopTestData.warehouseItem("SUITEM4", "SUW4").getDouble("quantityAllocated").doubleValue(), 0.001);
    }
}
