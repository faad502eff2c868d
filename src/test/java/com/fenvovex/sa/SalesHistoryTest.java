/*
 * Tests the sales history search, with divisions, customers and invoices made through SaTestData
 * and invoice lines written through the delegator. The page is queried by customer, and the
 * reports fetched afterwards are checked for the marker of the layout the query chose. The tests
 * cover filtering and totalling a customer's invoices, listing invoice lines under five sort-field
 * sets and a comment-only option, and cycling the header layouts picked by reportOption.
 */
package com.fenvovex.sa;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.ofbiz.base.util.UtilMisc;

import com.fenvovex.TestSupport;

/** Sales history search, sa/saleshistory.jsp (sbc800), and its PDF. */
public class SalesHistoryTest {

    private static final String URL = "/sa/saleshistory.jsp";

    @Test
    public void invoicesOfACustomerWithTotalAndReport() throws Exception {
        SaTestData.division("01");
        SaTestData.customer("SH100", "HISTORY CUSTOMER", null);
        SaTestData.customer("SH200", "OTHER CUSTOMER", null);
        // SH100's two invoices, 100 and 50, must give the page total 150, while SH200's invoice of
        // 70 must stay out of the result.
        SaTestData.invoice("01", "SH0001", "SO0001", "SH100", "2026-01-05", 100);
        SaTestData.invoice("01", "SH0002", "SO0002", "SH100", "2026-02-05", 50);
        SaTestData.invoice("01", "SH0003", "SO0003", "SH200", "2026-02-06", 70);

        TestSupport.Browser b = TestSupport.browser();
        b.get(URL);
        // The customer code is sent in lower case, and the stored SH100 invoices are still
        // expected.
        String page = b.post(URL, "action=query&customerCode=sh100");
        assertTrue(page, page.contains("SH0001") && page.contains("SH0002"));
        assertFalse(page, page.contains("SH0003"));
        assertTrue(page, page.contains("<span id=\"total\">150.0</span>"));
        assertTrue(page, page.contains("/rpt/salesHistory.pdf"));
        String pdf = b.get("/rpt/salesHistory.pdf");
        assertTrue(b.status == 200 && pdf.startsWith("%PDF"));
    }

    @Test
    public void invoiceLinesSortedWithTheirLayouts() throws Exception {
        SaTestData.division("01");
        SaTestData.customer("SL100", "LINE CUSTOMER", null);
        SaTestData.invoice("01", "SL0001", "SO0011", "SL100", "2026-03-05", 80);
        String[][] lines = {{"1", "SLZ", "60"}, {"2", "SLA", "20"}};
        for (int i = 0; i < lines.length; i++) {
            SaTestData.delegator().create("InvoiceDetail", UtilMisc.toMap("divisionCode", "01", "invoiceCode", "SL0001",
                    "lineNumber", new Long(lines[i][0]), "lineType", "S", "itemCode", lines[i][1], "quantityShipped", new Double(1),
                    "extendedPrice", new Double(lines[i][2]), "extendedCost", new Double(10), "vendorCode", "SLV"));
        }
        TestSupport.Browser b = TestSupport.browser();
        // Each row holds a sortFields value and the suffix of the detail layout the HTML report
        // must name.
        String[][] sorts = {{"customerCode,invoiceDate", "cost"}, {"salesmanCode,customerCode,invoiceCode", "sales"},
            {"itemCode,customerCode", "item"}, {"merchandiseClassCode,itemCode", "merch"}, {"vendorCode,itemCode", "vendor"}};
        for (int i = 0; i < sorts.length; i++) {
            String page = b.post(URL, "action=query&customerCode=sl100&search=1&reportOption=2&sortFields=" + sorts[i][0]);
            assertTrue(page, page.contains("<td>SLZ</td>") && page.contains("<span id=\"total\">80.0</span>"));
            // For the item, merchandise class and vendor sorts, SLA must come before SLZ. Both
            // lines have no merchandise class and share vendor SLV, so those sorts fall through to
            // itemCode. For the customer- and salesman-led sorts, the lines keep their line-number
            // order, with SLZ first.
            assertTrue(page, (page.indexOf("<td>SLA</td>") < page.indexOf("<td>SLZ</td>")) == sorts[i][1].matches("item|merch|vendor"));
            assertTrue(sorts[i][1], b.get("/rpt/salesHistory.html").contains("saleshistoryDetail_detail_" + sorts[i][1]));
        }
        // commentOnly=Y selects the commentOnly detail layout, in place of one tied to a sort.
        b.post(URL, "action=query&customerCode=sl100&search=1&reportOption=2&commentOnly=Y");
        assertTrue(b.get("/rpt/salesHistory.html").contains("saleshistoryDetail_detail_commentOnly"));
    }

    @Test
    public void invoiceLayouts() throws Exception {
        SaTestData.division("01");
        SaTestData.customer("SH300", "LAYOUT CUSTOMER", null);
        SaTestData.invoice("01", "SH0031", "SO0031", "SH300", "2026-03-06", 40);
        TestSupport.Browser b = TestSupport.browser();
        // Each row maps a reportOption value to the suffix of the header layout expected in the
        // HTML report.
        String[][] layouts = {{"1", "cost"}, {"2", "poinfo"}, {"3", "shipping"}, {"5", "wide"}};
        for (int i = 0; i < layouts.length; i++) {
            b.post(URL, "action=query&customerCode=sh300&reportOption=" + layouts[i][0]);
            String html = b.get("/rpt/salesHistory.html");
            assertTrue(html, html.contains("saleshistoryHeader_" + layouts[i][1]) && html.contains("SH0031"));
        }
    }
}
