/*
 * Tests the sales summary page over lines made with Sa2Data. The June lines are summed per
 * customer and then per item, and the July line must stay out. A second test uses the invoiceLines
 * option with a profit range, which lists single lines and keeps only those inside the range. Both
 * the page and the reports are checked.
 */
package com.fenvovex.sa2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.fenvovex.TestSupport;

/** sa/summary.jsp: the invoiced lines of the dates summed per customer or per item, with the totals. */
public class SalesSummaryTest {

    @Test
    public void salesAreSummedByTheChosenField() throws Exception {
        Sa2Data.invoice("SS", "SS001", "SSC1", "2026-06-02");
        Sa2Data.invoice("SS", "SS002", "SSC2", "2026-06-03");
        Sa2Data.invoice("SS", "SS003", "SSC1", "2026-07-01");
        // The July line SS003 (900 sales) exists so that assertFalse can show the June range drops
        // it.
        Sa2Data.line("SS", "SS001", 1, "SSITEM1", "SSM", 2, 40, 30, 0);
        Sa2Data.line("SS", "SS001", 2, "SSITEM2", "SSM", 1, 60, 20, 0);
        Sa2Data.line("SS", "SS002", 1, "SSITEM1", "SSM", 3, 60, 45, 0);
        Sa2Data.line("SS", "SS003", 1, "SSITEM1", "SSM", 9, 900, 1, 0);
        TestSupport.Browser b = TestSupport.browser();
        String page = b.get("/sa/summary.jsp?run=Y&summaryField=customerCode&startingDate=06/01/26&endingDate=06/30/26&divisionCode=SS");
        // SSC1 has quantity 2 + 1 = 3, sales 40 + 60 = 100 and cost 30 + 20 = 50, giving 50
        // profit. SSC2 has 3, 60 and 45, giving 15. The total sales are 160.
        assertTrue(page, page.contains("<td>SSC1</td><td>3.0</td><td>100.0</td><td>50.0</td><td>50.0</td>"));
        assertTrue(page, page.contains("<td>SSC2</td><td>3.0</td><td>60.0</td><td>45.0</td><td>15.0</td>"));
        assertTrue(page, page.contains("<span id=\"totalSales\">160.0</span>"));
        assertFalse(page, page.contains("900"));
        String pdf = b.get("/rpt/salesSummary.pdf");
        assertEquals(200, b.status);
        assertTrue(pdf.startsWith("%PDF"));

        page = b.get("/sa/summary.jsp?run=Y&summaryField=itemCode&startingDate=06/01/26&endingDate=06/30/26&divisionCode=SS");
        // Grouped by item, SSITEM1 in June is quantity 2 + 3 = 5, sales 40 + 60 = 100 and cost 30
        // + 45 = 75, giving 25 profit.
        assertTrue(page, page.contains("<td>SSITEM1</td><td>5.0</td><td>100.0</td><td>75.0</td><td>25.0</td>"));
        pdf = b.get("/rpt/salesSummary.pdf");
        assertTrue(b.status == 200 && pdf.startsWith("%PDF"));
        String html = b.get("/rpt/salesSummary.html");
        assertTrue(html, html.contains("SSITEM1") && html.contains("75.00") && html.contains("160.00"));
    }

    @Test
    public void invoiceLinesWithinAProfitMarginRange() throws Exception {
        Sa2Data.invoice("SP", "SP001", "SPC1", "2026-06-02");
        Sa2Data.line("SP", "SP001", 1, "SPLOW", "SSM", 1, 40, 30, 0);
        Sa2Data.line("SP", "SP001", 2, "SPHIGH", "SSM", 1, 60, 20, 0);
        TestSupport.Browser b = TestSupport.browser();
        // Taken as profit over sales, SPLOW is 10 of 40, or 25 percent, below the 50 floor. SPHIGH
        // is 40 of 60, about 67 percent, inside 50 to 100, which matches the row kept below.
        String page = b.get("/sa/summary.jsp?run=Y&summaryField=customerCode&startingDate=06/01/26&endingDate=06/30/26&divisionCode=SP"
                + "&invoiceLines=Y&profitFrom=50&profitTo=100");
        assertTrue(page, page.contains("<td>SPC1</td><td>SP001</td><td>SPHIGH</td><td>60.0</td><td>20.0</td>") && !page.contains("SPLOW"));
        String html = b.get("/rpt/salesSummary.html");
        assertTrue(html, html.contains("SPHIGH") && !html.contains("SPLOW"));
    }
}
