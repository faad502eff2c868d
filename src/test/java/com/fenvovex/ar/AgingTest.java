package com.fenvovex.ar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.fenvovex.TestSupport;

/** A/R aging, jsui/jsp/ar/aragingviewport.jsp (ar6140), and its PDF. */
public class AgingTest {

    private static final String URL = "/jsui/jsp/ar/aragingviewport.jsp";

    @Test
    public void customersAreAgedAndTheReportIsAPdf() throws Exception {
        ArTestData.division("01");
        ArTestData.customer("AG100", "AGED CUSTOMER", 375);
        ArTestData.invoice("AG100", "01", "A1", "2026-03-20", 100, 100);
        ArTestData.invoice("AG100", "01", "A2", "2026-02-10", 75, 75);
        ArTestData.invoice("AG100", "01", "A3", "2025-11-15", 200, 200);
        ArTestData.customer("AG150", "NOTHING OPEN", 0);
        ArTestData.customer("AG300", "OUT OF RANGE", 40);
        ArTestData.invoice("AG300", "01", "A9", "2026-03-01", 40, 40);

        TestSupport.Browser b = TestSupport.browser();
        b.get(URL + "?firstVisit=true");
        String page = b.post(URL, "action=query&agingDate=03/31/2026&fromCustomer=AG100&toCustomer=AG200&reportOption=D&sortOption=1");
        assertTrue(page, page.contains("AGED CUSTOMER"));
        assertFalse(page, page.contains("NOTHING OPEN"));
        assertFalse(page, page.contains("OUT OF RANGE"));
        assertTrue(page, page.contains("<span id=\"total\">375.0</span>"));
        // the oldest invoice is no longer current: not all of it sits in one bucket
        assertFalse(page, page.contains("<td>375.0</td><td>0.0</td><td>375.0</td>"));

        String pdf = b.get("/rpt/arAging.pdf");
        assertEquals(200, b.status);
        assertTrue(pdf.startsWith("%PDF"));
        String html = b.get("/rpt/arAging.html");
        assertTrue(html, html.contains("AG100") && html.contains("AGED CUSTOMER") && html.contains("200.00") && html.contains("375.00"));
    }

    @Test
    public void zeroBalanceOptionListsCustomersWithNothingOpen() throws Exception {
        ArTestData.customer("AZ100", "ZERO BALANCE CUSTOMER", 0);
        TestSupport.Browser b = TestSupport.browser();
        String page = b.post(URL, "action=query&agingDate=03/31/2026&fromCustomer=AZ100&toCustomer=AZ100&reportOption=S");
        assertTrue(page, page.contains("id=\"noRecords\""));
        page = b.post(URL, "action=query&agingDate=03/31/2026&fromCustomer=AZ100&toCustomer=AZ100&reportOption=S&zeroBalance=Y");
        assertFalse(page, page.contains("ZERO BALANCE CUSTOMER"));
    }
}
