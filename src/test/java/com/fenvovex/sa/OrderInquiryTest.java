package com.fenvovex.sa;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.ofbiz.base.util.UtilMisc;
import org.ofbiz.entity.GenericValue;

import com.fenvovex.TestSupport;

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
        SaTestData.division("01");
        SaTestData.customer("OS100", "STATUS CUSTOMER", null);
        SaTestData.order("01", "OS0001", "OS100", "2026-03-05", 200);
        GenericValue h = SaTestData.delegator().findByPrimaryKey("SalesOrderHeader",
                UtilMisc.toMap("divisionCode", "01", "orderCode", "OS0001"));
        h.set("ordMerchandiseNet", "200.00");
        h.set("ordSalesTax", new Double(14.5));
        h.set("invFreight", new Double(7.25));
        h.set("ordCostTotal", new Double(130));
        h.set("ordProfit", new Double(70));
        h.store();
        Map d = new HashMap();
        d.put("divisionCode", "01");
        d.put("orderCode", "OS0001");
        d.put("lineNumber", new Long(1));
        d.put("lineType", "S");
        d.put("itemCode", "OSITEM");
        d.put("quantityOrdered", new Double(4));
        SaTestData.delegator().create("SalesOrderDetail", d);

        TestSupport.Browser b = TestSupport.browser();
        String page = b.post(URL, "action=query&customerCode=os100&source=pending&report=status");
        assertTrue(page, page.contains("OS0001") && page.contains("ordProfit") && page.contains("14.5")
                && page.contains("7.25") && page.contains("130") && page.contains("70") && page.contains("true"));
        assertTrue(page, page.contains("action=statusDetail&amp;divisionCode=01&amp;orderCode=OS0001"));
        String pdf = b.get("/rpt/orderInquiry.pdf");
        assertTrue(b.status == 200 && pdf.startsWith("%PDF"));

        page = b.get(URL + "?action=statusDetail&divisionCode=01&orderCode=OS0001");
        assertTrue(page, page.contains("OSITEM") && page.contains("14.5") && page.contains("numberOfDetails"));
        pdf = b.get("/rpt/orderInquiry.pdf");
        assertTrue(b.status == 200 && pdf.startsWith("%PDF"));
    }
}
