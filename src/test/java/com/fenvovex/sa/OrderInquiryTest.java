/*
 * Checks the order inquiry over one customer's orders. With source=pending it lists open
 * SalesOrderHeader rows, and with source=history it lists invoices; report, itemCode, display,
 * cartOrders and quotes pick the layout and filter the rows. Some tests write rows through
 * SaTestData, while others enter orders through order entry with SopTestData, so the status and
 * stock figures come from that flow. Each report fetch follows the latest query or detail page of
 * the same browser.
 */
package com.fenvovex.sa;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.fenvovex.TestSupport;
import com.fenvovex.sop.SopTestData;

/** Order inquiry, sa/orderinquiry.jsp (sa6060), and its PDF. */
public class OrderInquiryTest {

    private static final String URL = "/sa/orderinquiry.jsp";

    @Test
    public void pendingOrdersAndHistoryOfACustomerWithReport() throws Exception {
        SaTestData.division("01");
        SaTestData.customer("OQ100", "ORDER CUSTOMER", null);
        SaTestData.customer("OQ200", "OTHER CUSTOMER", null);
        SaTestData.order("01", "OQ0001", "OQ100", "2026-03-01", 120);
        SaTestData.order("01", "OQ0002", "OQ200", "2026-03-02", 80);
        // Invoice IQ0009 refers to order code OQ0000, which matches no pending order, so it can
        // appear only in history.
        SaTestData.invoice("01", "IQ0009", "OQ0000", "OQ100", "2026-02-01", 55);

        TestSupport.Browser b = TestSupport.browser();
        b.get(URL);
        // Pending mode leaves out the other customer's order and the invoice.
        String page = b.post(URL, "action=query&customerCode=oq100&source=pending");
        assertTrue(page, page.contains("OQ0001"));
        assertFalse(page, page.contains("OQ0002"));
        assertFalse(page, page.contains("IQ0009"));
        // The result page links to its own PDF.
        assertTrue(page, page.contains("/rpt/orderInquiry.pdf"));
        String pdf = b.get("/rpt/orderInquiry.pdf");
        assertTrue(b.status == 200 && pdf.startsWith("%PDF"));

        // History mode shows the invoice and not the pending order.
        page = b.post(URL, "action=query&customerCode=oq100&source=history");
        assertTrue(page, page.contains("IQ0009"));
        assertFalse(page, page.contains("OQ0001"));
    }

    @Test
    public void orderStatusFiguresAndDetailWithReports() throws Exception {
        // an order of 7 at 6.50 (45.50) entered through order entry
        SopTestData.division("OS");
        SopTestData.customer("OS100", "STATUS CUSTOMER");
        SopTestData.item("OSITEM", "STATUS ITEM", "OSW", 100, 4, 6.5);
        // The inquiry runs in the same browser that entered the order.
        TestSupport.Browser b = SopTestData.browser();
        String orderCode = SopTestData.enterOrder(b, "OS", "OS100", "OSW", "OSITEM", 7);

        String page = b.post(URL, "action=query&customerCode=os100&source=pending&report=status");
        // 7 × 6.5 = 45.5; the status layout also carries the ordProfit figure and the text true.
        assertTrue(page, page.contains(orderCode) && page.contains("ordProfit") && page.contains("45.5")
                && page.contains("true"));
        // The detail link escapes its ampersands as &amp; in the HTML.
        assertTrue(page, page.contains("action=statusDetail&amp;divisionCode=OS&amp;orderCode=" + orderCode));
        String pdf = b.get("/rpt/orderInquiry.pdf");
        assertTrue(b.status == 200 && pdf.startsWith("%PDF"));

        // Opening the link shows the OSITEM line with the same 45.5, and the PDF fetched next
        // follows this detail page.
        page = b.get(URL + "?action=statusDetail&divisionCode=OS&orderCode=" + orderCode);
        assertTrue(page, page.contains("OSITEM") && page.contains("45.5") && page.contains("numberOfDetails"));
        pdf = b.get("/rpt/orderInquiry.pdf");
        assertTrue(b.status == 200 && pdf.startsWith("%PDF"));
    }

    @Test
    public void openOrderLinesWithStockFigures() throws Exception {
        // 7 of 100 on hand ordered through order entry
        SopTestData.division("OS");
        SopTestData.customer("OL100", "OPEN LINE CUSTOMER");
        SopTestData.item("OLITEM", "OPEN LINE ITEM", "OLW", 100, 4, 6.5);
        TestSupport.Browser b = SopTestData.browser();
        String orderCode = SopTestData.enterOrder(b, "OS", "OL100", "OLW", "OLITEM", 7);

        String page = b.post(URL, "action=query&customerCode=ol100&source=pending&report=open");
        assertTrue(page, page.contains("<td>" + orderCode + "</td>") && page.contains("<td>OLITEM</td>")
                && page.contains("<td>100.0</td><td>93.0</td>"));
        String html = b.get("/rpt/orderInquiry.html");
        assertTrue(html, html.contains("orderInquiryOpenOrderDetail") && html.contains(orderCode));
    }

    @Test
    public void invoiceRegisterOfHistory() throws Exception {
        SaTestData.division("01");
        SaTestData.customer("OR100", "REGISTER CUSTOMER", null);
        SaTestData.invoice("01", "IR0001", "OR0001", "OR100", "2026-02-03", 75);

        TestSupport.Browser b = TestSupport.browser();
        String page = b.post(URL, "action=query&customerCode=or100&source=history&report=register");
        assertTrue(page, page.contains("IR0001"));
        String html = b.get("/rpt/orderInquiry.html");
        assertTrue(html, html.contains("orderInquiryHistoryRegister") && html.contains("IR0001"));
    }

    @Test
    public void ordersAndLinesOfAnItem() throws Exception {
        SopTestData.division("OS");
        SopTestData.customer("OJ100", "ITEM INQUIRY CUSTOMER");
        SopTestData.item("OIITEM", "INQUIRY ITEM", "OIW", 50, 4, 6.5);
        SopTestData.item("OIOTHER", "OTHER ITEM", "OIW", 50, 4, 6.5);
        TestSupport.Browser b = SopTestData.browser();
        String withItem = SopTestData.enterOrder(b, "OS", "OJ100", "OIW", "OIITEM", 3);
        String without = SopTestData.enterOrder(b, "OS", "OJ100", "OIW", "OIOTHER", 2);

        String page = b.post(URL, "action=query&customerCode=oj100&itemCode=oiitem&source=pending");
        // 3 × 6.5 = 19.5 for the order with OIITEM; the item filter drops the OIOTHER order.
        assertTrue(page, page.contains("<td>" + withItem + "</td>") && page.contains("<td>19.5</td>"));
        assertFalse(page, page.contains(without));
        // With a warehouse and display=lines the page lists order lines, still only those of
        // OIITEM.
        page = b.post(URL, "action=query&customerCode=oj100&itemCode=OIITEM&warehouseCode=OIW&source=pending&display=lines");
        assertTrue(page, page.contains("<td>OIITEM</td>") && !page.contains("OIOTHER"));
        String html = b.get("/rpt/orderInquiry.html");
        assertTrue(html, html.contains("orderInquiryItem") && html.contains(withItem));
    }

    @Test
    public void cartOrdersAndQuotesLeftOutOrOnly() throws Exception {
        SaTestData.division("01");
        SaTestData.customer("OC100", "CART CUSTOMER", null);
        SaTestData.order("01", "OC0001", "OC100", "2026-03-01", 10);
        SaTestData.order("01", "OC0002", "OC100", "2026-03-02", 20);
        SaTestData.order("01", "OC0003", "OC100", "2026-03-03", 30);
        org.ofbiz.entity.GenericValue quote = SaTestData.delegator().findByPrimaryKey("SalesOrderHeader",
                org.ofbiz.base.util.UtilMisc.toMap("divisionCode", "01", "orderCode", "OC0002"));
        // OC0002 becomes a quote (type Q) and OC0003 below a cart order (isCartOrder 1), leaving
        // OC0001 as the only plain order.
        quote.set("orderType", "Q");
        quote.store();
        org.ofbiz.entity.GenericValue cart = SaTestData.delegator().findByPrimaryKey("SalesOrderHeader",
                org.ofbiz.base.util.UtilMisc.toMap("divisionCode", "01", "orderCode", "OC0003"));
        cart.set("isCartOrder", new Long(1));
        cart.store();

        TestSupport.Browser b = TestSupport.browser();
        // E excludes both cart orders and quotes, leaving OC0001.
        String page = b.post(URL, "action=query&customerCode=oc100&source=pending&cartOrders=E&quotes=E");
        assertTrue(page, page.contains("OC0001") && !page.contains("OC0002") && !page.contains("OC0003"));
        // O keeps only cart orders, so the quote is dropped too.
        page = b.post(URL, "action=query&customerCode=oc100&source=pending&cartOrders=O");
        assertTrue(page, page.contains("OC0003") && !page.contains("OC0001") && !page.contains("OC0002"));
        // O on quotes keeps only the quote.
        page = b.post(URL, "action=query&customerCode=oc100&source=pending&quotes=O");
        assertTrue(page, page.contains("OC0002") && !page.contains("OC0001") && !page.contains("OC0003"));
    }
}
