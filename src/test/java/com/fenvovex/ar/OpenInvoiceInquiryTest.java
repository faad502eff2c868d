/*
 * Tests the open invoice inquiry. A query by customer lists that customer's invoices with a total,
 * and a follow-up get shows the transactions of the list row named by line. A query with no
 * criteria is refused.
 */
package com.fenvovex.ar;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.ofbiz.base.util.UtilMisc;

import com.fenvovex.TestSupport;

/** Open invoice inquiry, ar/openinvoiceinquiry.jsp (ar5010). */
public class OpenInvoiceInquiryTest {

    private static final String URL = "/ar/openinvoiceinquiry.jsp";

    @Test
    public void invoicesOfACustomerAndTheTransactionsOfOne() throws Exception {
        ArTestData.division("01");
        ArTestData.customer("OV100", "OPEN INVOICE CUSTOMER", 90);
        // V1 was 70, with 60 left after the -10 payment below, and 60 + 30 gives the total of 90.
        ArTestData.invoice("OV100", "01", "V1", "2026-01-10", 70, 60);
        ArTestData.invoice("OV100", "01", "V2", "2026-02-10", 30, 30);
        ArTestData.delegator().create("ArTransaction", UtilMisc.toMap("customerCode", "OV100", "divisionCode", "01",
                "reference", "V1", "transactionType", "P", "amount", new Double(-10),
                "transactionDate", java.sql.Date.valueOf("2026-01-25"), "transactionReferenceNumber", "CHK4411"));

        TestSupport.Browser b = TestSupport.browser();
        b.get(URL);
        String page = b.post(URL, "action=query&customerCode=ov100");
        assertTrue(page, page.contains("OPEN INVOICE CUSTOMER") && page.contains("<td>V1</td>") && page.contains("<td>V2</td>"));
        assertTrue(page, page.contains("<span id=\"totalBalance\">90.0</span>"));

        // line counts the rows of the last query in the session from 0. Row 0 is V1, with cheque
        // CHK4411, and row 1 is V2, which has no transactions.
        page = b.get(URL + "?action=transactions&line=0");
        assertTrue(page, page.contains("CHK4411"));
        page = b.get(URL + "?action=transactions&line=1");
        assertFalse(page, page.contains("CHK4411"));
        assertTrue(page, page.contains("id=\"noRecords\""));
    }

    @Test
    public void anEmptyQueryIsRefused() throws Exception {
        TestSupport.Browser b = TestSupport.browser();
        String page = b.post(URL, "action=query&customerCode=&reference=&divisionCode=");
        assertTrue(page, page.contains("Enter a customer, an invoice or a division."));
    }
}
