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
        SaTestData.invoice("01", "IQ0009", "OQ0000", "OQ100", "2026-02-01", 55);

        TestSupport.Browser b = TestSupport.browser();
        b.get(URL);
        String page = b.post(URL, "action=query&customerCode=oq100&source=pending");
        assertTrue(page, page.contains("OQ0001"));
        assertFalse(page, page.contains("OQ0002"));
        assertFalse(page, page.contains("IQ0009"));
        assertTrue(page, page.contains("/rpt/orderInquiry.pdf"));
        String pdf = b.get("/rpt/orderInquiry.pdf");
        assertTrue(b.status == 200 && pdf.startsWith("%PDF"));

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
        TestSupport.Browser b = SopTestData.browser();
        String orderCode = SopTestData.enterOrder(b, "OS", "OS100", "OSW", "OSITEM", 7);

        String page = b.post(URL, "action=query&customerCode=os100&source=pending&report=status");
        assertTrue(page, page.contains(orderCode) && page.contains("ordProfit") && page.contains("45.5")
                && page.contains("true"));
        assertTrue(page, page.contains("action=statusDetail&amp;divisionCode=OS&amp;orderCode=" + orderCode));
        String pdf = b.get("/rpt/orderInquiry.pdf");
        assertTrue(b.status == 200 && pdf.startsWith("%PDF"));

        page = b.get(URL + "?action=statusDetail&divisionCode=OS&orderCode=" + orderCode);
        assertTrue(page, page.contains("OSITEM") && page.contains("45.5") && page.contains("numberOfDetails"));
        pdf = b.get("/rpt/orderInquiry.pdf");
        assertTrue(b.status == 200 && pdf.startsWith("%PDF"));
    }
}
