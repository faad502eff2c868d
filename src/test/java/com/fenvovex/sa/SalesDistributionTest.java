/*
 * Tests the sales distribution screen by writing invoice lines straight through the delegator,
 * posting queries to the page and then fetching its PDF and HTML reports on the same browser. The
 * reports are checked against the query just run. The first test checks that lines are summed per
 * division and merchandise class, and that lines outside the division or the date range are
 * dropped. The second runs one line under the salesman, customer and vendor sort options and
 * checks the grouping code and the report label for each.
 */
package com.fenvovex.sa;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.ofbiz.base.util.UtilMisc;

import com.fenvovex.TestSupport;

/** Sales distribution, sa/salesdistribution.jsp (sbc175), and its PDF. */
public class SalesDistributionTest {

    private static final String URL = "/sa/salesdistribution.jsp";

    /** An invoice line as invoice update writes it, invoiced on the 2nd of the month. */
    private static void distribution(String division, String warehouse, String merchandiseClass, double sales,
            double cost, String month) throws Exception {
        // All lines written for one month share the invoice code "SD" plus the month, so each
        // takes a fresh line number from getNextSeqIdLong to keep the keys apart. The month must
        // be two digits: "03" gives 2026-03-02, and other forms make Date.valueOf throw.
        SaTestData.delegator().create("InvoiceDetail", UtilMisc.toMap("divisionCode", division, "invoiceCode", "SD" + month,
                "lineNumber", new Long(SaTestData.delegator().getNextSeqIdLong("InvoiceDetail")), "warehouseCode", warehouse,
                "merchandiseClassCode", merchandiseClass, "invoiceDate", java.sql.Date.valueOf("2026-" + month + "-02"),
                "extendedPrice", new Double(sales), "extendedCost", new Double(cost), "discountPercent", new Double(0)));
    }

    @Test
    public void salesSummedByDivisionAndMerchandiseClass() throws Exception {
        // SDA/MA is written from two warehouses, 100/60 and 50/30, and the page must merge them
        // into one row of 150 sales, 90 cost and 60 profit.
        distribution("SDA", "W1", "MA", 100, 60, "03");
        distribution("SDA", "W2", "MA", 50, 30, "03");
        distribution("SDA", "W1", "MB", 20, 5, "03");
        // The SDB line is left out by the division filter, and the April line after it is left out
        // by the March date range; the later assertFalse checks for both.
        distribution("SDB", "W1", "MA", 999, 0, "03");
        distribution("SDA", "W1", "MA", 777, 0, "04");

        TestSupport.Browser b = TestSupport.browser();
        b.get(URL);
        // The division is sent in lower case, yet the assertions expect the SDA rows, so the match
        // must not depend on the case of the code.
        String page = b.post(URL, "action=query&searchMode=H&invoiceDate=03/01/2026:03/31/2026&divisionCode=sda&sortOption=1");
        assertTrue(page, page.contains("<td>SDA</td><td>MA</td><td>150.0</td><td>90.0</td><td>60.0</td>"));
        assertTrue(page, page.contains("<td>SDA</td><td>MB</td><td>20.0</td><td>5.0</td><td>15.0</td>"));
        assertFalse(page, page.contains("999") || page.contains("777"));
        // The page total is 150 + 20 = 170 across both merchandise classes.
        assertTrue(page, page.contains("<span id=\"sales\">170.0</span>"));
        String pdf = b.get("/rpt/salesDistribution.pdf");
        assertTrue(b.status == 200 && pdf.startsWith("%PDF"));
        String html = b.get("/rpt/salesDistribution.html");
        // The HTML report prints two decimals (150.00), while the page prints 150.0.
        assertTrue(html, html.contains("MB") && html.contains("150.00") && html.contains("170.00"));
    }

    @Test
    public void salesBySalesmanCustomerAndVendor() throws Exception {
        // Only one line is written, so a fixed line number 1 cannot collide.
        SaTestData.delegator().create("InvoiceDetail", UtilMisc.toMap("divisionCode", "SDS", "invoiceCode", "SDS1",
                "lineNumber", new Long(1), "merchandiseClassCode", "MS", "salesmanCode", "SDSM", "customerCode", "SDCU",
                "vendorCode", "SDVE", "invoiceDate", java.sql.Date.valueOf("2026-05-02"), "extendedPrice", new Double(80),
                "extendedCost", new Double(50), "discountPercent", new Double(0)));
        TestSupport.Browser b = TestSupport.browser();
        // Each row holds the sortOption value, the code the page must show as the grouping cell,
        // and the label the HTML report must contain.
        String[][] sorts = {{"5", "SDSM", "Salesman"}, {"7", "SDCU", "Customer"}, {"8", "SDVE", "Vendor"}};
        for (int i = 0; i < sorts.length; i++) {
            String page = b.post(URL, "action=query&searchMode=H&invoiceDate=05/01/2026:05/31/2026&divisionCode=sds&sortOption=" + sorts[i][0]);
            // The same 80 sales and 50 cost give 30 profit under every grouping.
            assertTrue(page, page.contains("<td>" + sorts[i][1] + "</td>") && page.contains("<td>80.0</td><td>50.0</td><td>30.0</td>"));
            String html = b.get("/rpt/salesDistribution.html");
            assertTrue(html, html.contains(sorts[i][2]) && html.contains(sorts[i][1]));
        }
    }
}
