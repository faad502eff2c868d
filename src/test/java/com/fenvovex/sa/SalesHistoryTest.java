package com.fenvovex.sa;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.fenvovex.TestSupport;

/** Sales history search, sa/saleshistory.jsp (sbc800), and its PDF. */
public class SalesHistoryTest {

    private static final String URL = "/sa/saleshistory.jsp";

    @Test
    public void invoicesOfACustomerWithTotalAndReport() throws Exception {
        SaTestData.division("01");
        SaTestData.customer("SH100", "HISTORY CUSTOMER", null);
        SaTestData.customer("SH200", "OTHER CUSTOMER", null);
        SaTestData.invoice("01", "SH0001", "SO0001", "SH100", "2026-01-05", 100);
        SaTestData.invoice("01", "SH0002", "SO0002", "SH100", "2026-02-05", 50);
        SaTestData.invoice("01", "SH0003", "SO0003", "SH200", "2026-02-06", 70);

        TestSupport.Browser b = TestSupport.browser();
        b.get(URL);
        String page = b.post(URL, "action=query&customerCode=sh100");
        assertTrue(page, page.contains("SH0001") && page.contains("SH0002"));
        assertFalse(page, page.contains("SH0003"));
        assertTrue(page, page.contains("<span id=\"total\">150.0</span>"));
        assertTrue(page, page.contains("/rpt/salesHistory.pdf"));
        String pdf = b.get("/rpt/salesHistory.pdf");
        assertTrue(b.status == 200 && pdf.startsWith("%PDF"));
    }
}
