/*
 * Creates customers, invoices and payments keyed by cheque number, then queries the A/R
 * transaction search by cheque and by customer. The customer queries cover history purged from the
 * open items, alone and merged with what is still open.
 */
package com.fenvovex.ar;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.ofbiz.base.util.UtilMisc;

import com.fenvovex.TestSupport;

/** A/R transaction search, ar/artransactionsearch.jsp (ar8080). */
public class ARTransactionSearchTest {

    private static final String URL = "/ar/artransactionsearch.jsp";

    /**
     * Payments are stored with type P, division 01 and no discount; the calls pass negative
     * amounts, as the page shows them.
     */
    private static void payment(String customer, String reference, String cheque, String date, double amount)
            throws Exception {
        ArTestData.delegator().create("ArTransaction", UtilMisc.toMap("customerCode", customer, "divisionCode", "01",
                "reference", reference, "transactionType", "P", "amount", new Double(amount), "discountAllowed", new Double(0),
                "transactionDate", java.sql.Date.valueOf(date), "transactionReferenceNumber", cheque));
    }

    @Test
    public void paymentsOfAChequeWithDaysFromDue() throws Exception {
        ArTestData.division("01");
        ArTestData.customer("TS100", "SEARCH CUSTOMER", 0);
        ArTestData.invoice("TS100", "01", "T1", "2026-01-01", 100, 0);
        ArTestData.invoice("TS100", "01", "T2", "2026-01-11", 50, 0);
        payment("TS100", "T1", "CHQ555", "2026-01-21", -100);
        payment("TS100", "T2", "CHQ555", "2026-01-21", -50);
        // A second cheque on T2 lets the query show that only CHQ555 matches.
        payment("TS100", "T2", "CHQ556", "2026-01-22", -1);

        TestSupport.Browser b = TestSupport.browser();
        b.get(URL);
        // The cheque is typed in lower case and still matches CHQ555.
        String page = b.post(URL, "action=query&transactionReferenceNumber=chq555&sortOption=1");
        assertTrue(page, page.contains("SEARCH CUSTOMER"));
        assertFalse(page, page.contains("CHQ556"));
        // paid 20 and 10 days after the due dates (the invoice dates here)
        assertTrue(page, page.contains("<td>T1</td><td>CHQ555</td><td>P</td><td>2026-01-21</td><td>-100.0</td><td>0.0</td><td>20</td>"));
        assertTrue(page, page.contains("<td>T2</td><td>CHQ555</td><td>P</td><td>2026-01-21</td><td>-50.0</td><td>0.0</td><td>10</td>"));
        // -100 + -50 = -150 across the two CHQ555 payments.
        assertTrue(page, page.contains("<span id=\"netAmount\">-150.0</span>"));
    }

    @Test
    public void purgedHistoryAloneAndMergedWithTheOpenItems() throws Exception {
        ArTestData.division("01");
        ArTestData.delegator().create("Customer", UtilMisc.toMap("customerCode", "TS200", "name1", "HISTORY CUSTOMER",
                "status", "A", "arCode", "O"));
        ArTestData.invoice("TS200", "01", "H1", "2026-01-01", 100, 0);
        // H1 is left with no balance and H2 with 30 open, so the purge moves only H1 and its
        // payment into history.
        ArTestData.invoice("TS200", "01", "H2", "2026-01-11", 40, 30);
        payment("TS200", "H1", "CHQ777", "2026-01-21", -100);
        payment("TS200", "H2", "CHQ778", "2026-01-25", -10);
        TestSupport.Browser b = TestSupport.browser();
        b.get("/ar/openitemupdatepurge.jsp");
        b.post("/ar/openitemupdatepurge.jsp", "action=purge&startCustomer=TS200&endCustomer=TS200&purgeDate=02/28/2026");

        b.get(URL);
        // mainOption 2 searches only the purged history: CHQ777 is there, while CHQ778 still sits
        // with the open H2.
        String page = b.post(URL, "action=query&mainOption=2&customerCode=ts200&sortOption=1");
        assertTrue(page, page.contains("<td>H1</td><td>CHQ777</td><td>P</td><td>2026-01-21</td><td>-100.0</td>") && !page.contains("CHQ778"));
        // mainOption 3 merges history with the open items, netting -100 + -10 = -110.
        page = b.post(URL, "action=query&mainOption=3&customerCode=ts200&sortOption=1");
        assertTrue(page, page.contains("<td>H1</td><td>CHQ777</td>") && page.contains("<td>H2</td><td>CHQ778</td>"));
        assertTrue(page, page.contains("<span id=\"netAmount\">-110.0</span>"));
    }
}
