/*
 * Seeds held and open orders across two divisions and dates, then queries the credit hold report
 * for one month. It checks the per-division counts and the listed orders, then fetches the same
 * report as PDF and HTML through /rpt and as PDF through the report servlet.
 */
package com.fenvovex.po;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.fenvovex.TestSupport;

/** Credit hold report, sp/creditholdreport.jsp (sp6080), and its PDF through /rpt and the report servlet. */
public class CreditHoldReportTest {

    private static final String URL = "/sp/creditholdreport.jsp";

    @Test
    public void heldOrdersInTheRangeCountedByDivision() throws Exception {
        // Held orders in the month: H1 has two (100 and 50) and H2 one (75), giving 225.00 in all.
        // CH004 is a year earlier and CH005 is open (O), so both are excluded.
        PoTestData.salesOrder("H1", "CH001", "HOLDCUST", "2026-04-02", "H", 100);
        PoTestData.salesOrder("H1", "CH002", "HOLDCUST", "2026-04-09", "H", 50);
        PoTestData.salesOrder("H2", "CH003", "HOLDCUST", "2026-04-03", "H", 75);
        PoTestData.salesOrder("H2", "CH004", "HOLDCUST", "2025-04-03", "H", 75);
        PoTestData.salesOrder("H1", "CH005", "HOLDCUST", "2026-04-05", "O", 20);

        TestSupport.Browser b = TestSupport.browser();
        b.get(URL);
        String page = b.post(URL, "action=query&startDate=04/01/2026&endDate=04/30/2026");
        assertTrue(page, page.contains("<tr><td>H1</td><td>2</td></tr>") && page.contains("<tr><td>H2</td><td>1</td></tr>"));
        assertTrue(page, page.contains("<td>CH003</td>"));
        assertFalse(page, page.contains("CH004") || page.contains("CH005"));
        String pdf = b.get("/rpt/creditHold.pdf");
        assertEquals(200, b.status);
        // A length over 1000 characters shows the PDF carries content beyond its header.
        assertTrue(pdf.startsWith("%PDF") && pdf.length() > 1000);
        String html = b.get("/rpt/creditHold.html");
        assertTrue(html, html.contains("CH003") && html.contains("HOLDCUST") && html.contains("225.00"));
        // The servlet serves the report kept under the creditHold session bean, chosen by file
        // type, sequence id and file name.
        pdf = b.get("/reportServlet?sessionBean=creditHold&fileType=pdf&fileSequenceId=0&fileName=creditHold.pdf");
        assertEquals(200, b.status);
        assertTrue(pdf.startsWith("%PDF"));
    }
}
