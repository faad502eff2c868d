/*
 * Tests the cash receipts journal screen within one browser session. The screen lists one bank's
 * receipts with action=query, updates them with action=update and posts updated ones to the ledger
 * with action=post, in that order. Receipts are created directly through the delegator by
 * receipt(), so the journal is tested apart from the entry screen.
 */
package com.fenvovex.ar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.ofbiz.entity.GenericValue;
import org.ofbiz.base.util.UtilMisc;

import com.fenvovex.TestSupport;

/** Cash receipts journal, ar/cashreceiptsjournal.jsp (ar6025). */
public class CashReceiptsJournalTest {

    private static final String URL = "/ar/cashreceiptsjournal.jsp";

    /**
     * Every receipt is for division 01 with the same transaction date and receiptType 1, and its
     * invoiceCode is INV followed by the reference.
     */
    private static void receipt(String bank, String customer, String reference, String type, double arAmount,
            double discount) throws Exception {
        ArTestData.delegator().create("CashReceipt", UtilMisc.toMap("receiptType", "1", "bankCode", bank,
                "customerCode", customer, "divisionCode", "01", "reference", reference, "invoiceCode", "INV" + reference,
                "transactionType", type, "arAmount", new Double(arAmount), "discountAmount", new Double(discount),
                "transactionDate", java.sql.Date.valueOf("2026-03-02")));
    }

    @Test
    public void journalListsABanksReceiptsAndUpdateTotalsThem() throws Exception {
        ArTestData.division("01");
        ArTestData.bank("J1");
        ArTestData.bank("J2");
        // CJ200 is created before CJ100, so the customer order checked below comes from the
        // screen's sort.
        receipt("J1", "CJ200", "9001", "P", 100, 2);
        receipt("J1", "CJ100", "9002", "A", 10, 0);
        receipt("J2", "CJ300", "9003", "P", 55, 0);

        TestSupport.Browser b = TestSupport.browser();
        b.get(URL);
        // The lower-case j1 matches bank J1, and J2's receipt 9003 must not appear.
        String page = b.post(URL, "action=query&bankCode=j1");
        assertTrue(page, page.contains("9001") && page.contains("9002"));
        assertFalse(page, page.contains("9003"));
        // sorted by customer within the bank
        assertTrue(page, page.indexOf("CJ100") < page.indexOf("CJ200"));
        assertTrue(page, page.contains("/rpt/cashJournal.pdf"));

        page = b.post(URL, "action=update");
        assertTrue(page, page.contains("2 receipts updated."));
        // division 01: cash 100 - 2 discount, adjustment -10, net change -10 - 2 - 98
        assertTrue(page, page.contains("<td>01</td><td>98.0</td><td>2.0</td><td>-10.0</td><td>-110.0</td><td>0.0</td>"));

        // Once updated, J1's receipts are no longer listed, while J2's receipt, never updated,
        // still is.
        page = b.post(URL, "action=query&bankCode=J1");
        assertTrue(page, page.contains("id=\"noRecords\""));
        page = b.post(URL, "action=query&bankCode=J2");
        assertTrue(page, page.contains("9003"));
    }

    @Test
    public void postSendsUpdatedReceiptsToTheLedgerAndRemovesThem() throws Exception {
        ArTestData.division("01");
        ArTestData.bank("J5");
        receipt("J5", "CJ500", "9501", "P", 300, 0);

        TestSupport.Browser b = TestSupport.browser();
        // the A/R G/L interface is set to D (daily) on the process selection screen, the other switches kept
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("name=\"(\\w+)\" value=\"([^\"]*)\"")
                .matcher(b.get("/fm/processselection.jsp"));
        // Each name and value pair found on the page is appended to the form except action, which
        // stays save.
        String form = "action=save&arGlInterface=D";
        while (m.find()) {
            form += m.group(1).equals("action") ? "" : "&" + m.group(1) + "=" + m.group(2);
        }
        assertTrue(b.post("/fm/processselection.jsp", form).contains("Saved."));
        b.post(URL, "action=query&bankCode=J5");
        b.post(URL, "action=update");
        // Post runs after query and update in the same session. It removes the bank's receipts and
        // writes one GlTransfer with source CR and the amount negated, so 300 becomes -300.
        String page = b.post(URL, "action=post");
        assertTrue(page, page.contains("1 receipts posted."));
        assertTrue(ArTestData.delegator().findByAnd("CashReceipt", UtilMisc.toMap("bankCode", "J5")).isEmpty());
        List transfers = ArTestData.delegator().findByAnd("GlTransfer", UtilMisc.toMap("source", "CR", "amount", new Double(-300)));
        assertEquals(1, transfers.size());
        assertTrue(page, page.contains("300.0"));
    }
}
