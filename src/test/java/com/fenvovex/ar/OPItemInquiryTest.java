package com.fenvovex.ar;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.ofbiz.base.util.UtilMisc;

import com.fenvovex.TestSupport;

/** Open item inquiry, ar/opiteminquiry.jsp (ar6070). */
public class OPItemInquiryTest {

    private static final String URL = "/ar/opiteminquiry.jsp";

    @Test
    public void openItemsWithTheirTransactionsBalanceAndReport() throws Exception {
        ArTestData.division("01");
        ArTestData.customer("OI100", "INQUIRY CUSTOMER", 85);
        ArTestData.invoice("OI100", "01", "INV31", "2026-01-10", 100, 60);
        ArTestData.invoice("OI100", "01", "INV32", "2026-02-10", 25, 25);
        ArTestData.invoice("OI100", "01", "INV33", "2020-02-10", 10, 10);
        ArTestData.delegator().create("ArTransaction", UtilMisc.toMap("customerCode", "OI100", "divisionCode", "01",
                "reference", "INV31", "transactionType", "P", "amount", new Double(-40),
                "transactionDate", java.sql.Date.valueOf("2026-01-20"), "transactionReferenceNumber", "CHK77"));

        TestSupport.Browser b = TestSupport.browser();
        b.get(URL + "?firstVisit=true");
        String page = b.post(URL, "action=query&customerCode=oi100&inquiry=open&startDate=01/01/2026&endDate=12/31/2026");
        assertTrue(page, page.contains("INQUIRY CUSTOMER"));
        // two open items in the range, the first followed by its payment
        int inv31 = page.indexOf("INV31"), payment = page.indexOf("-40.0"), inv32 = page.indexOf("INV32");
        assertTrue(page, inv31 > 0 && payment > inv31 && inv32 > payment);
        assertFalse(page, page.contains("INV33"));
        assertTrue(page, page.contains("<span id=\"balance\">85.0</span>"));
        assertTrue(page, page.contains("/rpt/opItemInquiry.pdf"));
    }

    @Test
    public void unknownCustomerIsReported() throws Exception {
        TestSupport.Browser b = TestSupport.browser();
        String page = b.post(URL, "action=query&customerCode=nobody&inquiry=open");
        assertTrue(page, page.contains("Customer NOBODY is not on file."));
        assertFalse(page, page.contains("id=\"results\""));
    }
}
