/*
 * Tests item sales analysis over lines made with Sa2Data, in summary mode (reportOption S) and
 * detail mode (D). Summary sums one item's lines with discount and profit. Detail lists the lines
 * one by one. Both drop the line dated outside the range, and a PDF is fetched after each run.
 */
package com.fenvovex.sa2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.fenvovex.TestSupport;

/** sa/itemsalesanalysis.jsp: invoiced lines summed per item with discount and profit, and listed line by line. */
public class ItemSalesAnalysisTest {

    @Test
    public void salesAreSummedPerItem() throws Exception {
        Sa2Data.invoice("IA", "IA001", "IAC1", "2026-09-10");
        Sa2Data.invoice("IA", "IA002", "IAC2", "2026-09-20");
        Sa2Data.invoice("IA", "IA003", "IAC2", "2026-10-01");
        // The two September lines carry a 10 percent discount. The October line has none and falls
        // outside the range.
        Sa2Data.line("IA", "IA001", 1, "IAITEM1", "IAM", 2, 90, 60, 10);
        Sa2Data.line("IA", "IA002", 1, "IAITEM1", "IAM", 1, 45, 30, 10);
        Sa2Data.line("IA", "IA003", 1, "IAITEM1", "IAM", 5, 500, 100, 0);
        TestSupport.Browser b = TestSupport.browser();
        String page = b.get("/sa/itemsalesanalysis.jsp?run=Y&startingDate=09/01/26&endingDate=09/30/26&divisionCode=IA&sortOption=1&reportOption=S");
        // Quantity 2 + 1 = 3, gross 90 + 45 = 150, a 10 percent discount of 15 leaves 135, and
        // cost 60 + 30 = 90 leaves 45 profit.
        assertTrue(page, page.contains("<td>IA</td><td>IAM</td><td>IAITEM1</td><td>NON-STOCK ITEM</td><td>3.0</td><td>150.0</td><td>15.0</td><td>135.0</td><td>90.0</td><td>45.0</td>"));
        assertTrue(page, page.contains("<span id=\"extendedPrice\">135.0</span>"));
        String pdf = b.get("/rpt/itemSalesAnalysis.pdf");
        assertEquals(200, b.status);
        assertTrue(pdf.startsWith("%PDF"));

        page = b.get("/sa/itemsalesanalysis.jsp?run=Y&startingDate=09/01/26&endingDate=09/30/26&divisionCode=IA&sortOption=1&reportOption=D");
        assertTrue(page, page.contains("<td>IA</td><td>IAITEM1</td><td>IA002</td>"));
        // Only IA001 and IA002 are in September, so the detail run lists two lines.
        assertTrue(page, page.contains("2 records."));
        assertFalse(page, page.contains("IA003"));
        pdf = b.get("/rpt/itemSalesAnalysis.pdf");
        assertEquals(200, b.status);
        assertTrue(pdf.startsWith("%PDF"));
    }
}
