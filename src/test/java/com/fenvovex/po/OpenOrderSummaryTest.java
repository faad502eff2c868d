/*
 * Seeds sales orders in two divisions and checks that the open order summary adds up their lines
 * per division and gives the grand totals. It then fetches the PDF in the same session.
 */
package com.fenvovex.po;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.fenvovex.TestSupport;

/** Open order summary, sp/spsum.jsp (spsum), and its PDF. */
public class OpenOrderSummaryTest {

    private static final String URL = "/sp/spsum.jsp";

    @Test
    public void openOrdersSummedByDivision() throws Exception {
        // The header value is 0, so every total on the page must come from the lines: price times
        // quantity due, shipped and back-ordered.
        PoTestData.salesOrder("S1", "OS001", "SUMCUST", "2026-06-02", "W", 0);
        PoTestData.salesLine("S1", "OS001", 1, 10, 3, 1, 2);
        PoTestData.salesLine("S1", "OS001", 2, 5, 2, 0, 0);
        PoTestData.salesOrder("S1", "OS002", "SUMCUST", "2026-06-03", "P", 0);
        PoTestData.salesLine("S1", "OS002", 1, 4, 5, 5, 0);
        PoTestData.salesOrder("S2", "OS003", "SUMCUST", "2026-06-04", "W", 0);
        PoTestData.salesLine("S2", "OS003", 1, 7, 1, 0, 1);
        PoTestData.salesOrder("S2", "OS004", "SUMCUST", "2026-06-04", "I", 0);
        PoTestData.salesLine("S2", "OS004", 1, 100, 1, 1, 0);

        TestSupport.Browser b = TestSupport.browser();
        b.get(URL);
        String page = b.post(URL, "action=query&startDate=06/01/2026&endDate=06/30/2026&reportOption=1");
        // S1: due 3*10 + 2*5 + 5*4 = 60, shipped 10 + 20 = 30, back-ordered 20; S2 (the invoiced order left out): 7
        assertTrue(page, page.contains("<tr><td>S1</td><td>2</td><td>60.0</td><td>30.0</td><td>20.0</td><td>0.0</td></tr>"));
        // The single S2 line has price 7, one unit due and one back-ordered, so due and
        // back-ordered are each 7.0 and shipped is 0.0.
        assertTrue(page, page.contains("<tr><td>S2</td><td>1</td><td>7.0</td><td>0.0</td><td>7.0</td><td>0.0</td></tr>"));
        // Three orders are counted, two in S1 and OS003 in S2. The value 67.0 is S1's 60 plus S2's
        // 7.
        assertTrue(page, page.contains("<span id=\"orderCount\">3</span>") && page.contains("<span id=\"orderValue\">67.0</span>"));
        // The PDF is fetched after the query in the same browser session.
        String pdf = b.get("/rpt/openOrderSummary.pdf");
        assertEquals(200, b.status);
        assertTrue(pdf.startsWith("%PDF"));
    }
}
