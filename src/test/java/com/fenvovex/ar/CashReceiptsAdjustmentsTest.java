/*
 * Drives the cash receipts entry screen over HTTP with a TestSupport browser, after seeding
 * customers, banks, divisions and open items through ArTestData. Each test checks both the page
 * text and the stored rows. Each test follows the same order: load the screen with
 * firstVisit=true, post action=find with the receipt header, then post action=post with applyN
 * amounts. N is the position of an item in the list the find showed. The tests cover a payment, an
 * adjustment, miscellaneous cash carried through the journal to the ledger, credit applications, a
 * negative payment and refused entries.
 */
package com.fenvovex.ar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.ofbiz.base.util.UtilMisc;

import com.fenvovex.TestSupport;

/** Cash receipts entry, cra/cashreceiptsadjustments.jsp (ar1020). */
public class CashReceiptsAdjustmentsTest {

    private static final String URL = "/cra/cashreceiptsadjustments.jsp";

    @Test
    public void paymentPaysAnInvoiceAndPutsTheRestOnAccount() throws Exception {
        ArTestData.bank("B1");
        ArTestData.division("01");
        // The customer balance of 150 equals the two invoice balances, 100 + 50, so the balance
        // the screen reports can be checked exactly.
        ArTestData.customer("CR100", "RECEIPT CUSTOMER", 150);
        ArTestData.invoice("CR100", "01", "INV1", "2026-01-05", 100, 100);
        ArTestData.invoice("CR100", "01", "INV2", "2026-02-05", 50, 50);

        TestSupport.Browser b = TestSupport.browser();
        b.get(URL + "?firstVisit=true");
        // The codes are sent in lower case (b1, cr100), yet both upper-case invoices are listed,
        // so the find matches them regardless of case.
        String page = b.post(URL, "action=find&receiptDate=03/01/2026&bankCode=b1&divisionCode=01&customerCode=cr100"
                + "&paymentType=K&checkNumber=5001&paymentAmount=120");
        assertTrue(page, page.contains("INV1") && page.contains("INV2"));

        // apply0 is INV1, the first item listed, and apply1 is blank, so INV2 gets nothing. Of the
        // 120 paid, 100 is applied and 120 - 100 = 20 goes on account. The customer balance drops
        // by 120, from 150 to 30.
        page = b.post(URL, "action=post&apply0=100&apply1=");
        assertTrue(page, page.contains("applied 100.0, on account 20.0, customer balance 30.0"));

        assertEquals(0, ArTestData.balance("ArOpenItem", "customerCode", "CR100", "divisionCode", "01", "reference", "INV1"), 0.001);
        assertEquals(50, ArTestData.balance("ArOpenItem", "customerCode", "CR100", "divisionCode", "01", "reference", "INV2"), 0.001);
        // The on-account rest is held as an open item with reference O and a balance of -20.
        assertEquals(-20, ArTestData.balance("ArOpenItem", "customerCode", "CR100", "divisionCode", "01", "reference", "O"), 0.001);
        assertEquals(30, ArTestData.balance("Customer", "customerCode", "CR100"), 0.001);
        // The one payment is expected to leave two CashReceipt rows for the customer.
        List receipts = ArTestData.delegator().findByAnd("CashReceipt", UtilMisc.toMap("customerCode", "CR100"));
        assertEquals(2, receipts.size());
        List transactions = ArTestData.delegator().findByAnd("ArTransaction",
                UtilMisc.toMap("customerCode", "CR100", "reference", "INV1"));
        // Exactly one transaction is read for INV1, and the payment is stored as a negative
        // amount, -100.
        assertEquals(-100, ((org.ofbiz.entity.GenericValue) transactions.get(0)).getDouble("amount").doubleValue(), 0.001);
    }

    @Test
    public void adjustmentWritesAnItemDownAgainstAGlCode() throws Exception {
        ArTestData.bank("B1");
        ArTestData.division("01");
        ArTestData.customer("CR300", "ADJUSTED CUSTOMER", 40);
        ArTestData.invoice("CR300", "01", "INV5", "2026-01-05", 40, 40);
        TestSupport.Browser b = TestSupport.browser();
        // The G/L code has to be on the chart before an adjustment can post against it, so it is
        // saved through the chart screen.
        b.post("/gl/glchart.jsp", "action=save&glCode=6917&description=BAD+DEBTS&type=5");
        b.get(URL + "?firstVisit=true");
        // paymentOption=A asks for an adjustment, so no payment amount is sent and the page must
        // offer a glCode field.
        String page = b.post(URL, "action=find&receiptDate=03/01/2026&bankCode=B1&divisionCode=01&customerCode=CR300"
                + "&paymentOption=A&checkNumber=ADJ5");
        assertTrue(page, page.contains("INV5") && page.contains("name=\"glCode\""));
        // An adjustment of -5 writes INV5 down from 40 to 35, and the customer balance likewise.
        // The receipt row stores the sign flipped, arAmount 5, with transaction type A and the
        // chosen G/L code.
        page = b.post(URL, "action=post&glCode=6917&apply0=-5");
        assertTrue(page, page.contains("adjusted -5.0, customer balance 35.0"));
        assertEquals(35, ArTestData.balance("ArOpenItem", "customerCode", "CR300", "divisionCode", "01", "reference", "INV5"), 0.001);
        org.ofbiz.entity.GenericValue receipt = (org.ofbiz.entity.GenericValue) ArTestData.delegator().findByAnd("CashReceipt",
                UtilMisc.toMap("customerCode", "CR300")).get(0);
        assertEquals("A", receipt.getString("transactionType"));
        assertEquals("6917", receipt.getString("glCode"));
        assertEquals(5, receipt.getDouble("arAmount").doubleValue(), 0.001);
    }

    @Test
    public void miscCashDistributedToTwoGlCodesIsJournalledAndPosted() throws Exception {
        TestSupport.Browser b = TestSupport.browser();
        // 1010 becomes the bank's account below, while 4110 and 4210 receive the distribution.
        for (String gl : new String[] {"1010", "4110", "4210"}) {
            b.post("/gl/glchart.jsp", "action=save&glCode=" + gl + "&description=MISC+" + gl + "&type=4");
        }
        TestSupport.createIfMissing("Bank", "bankCode", "BM", "glCode", "1010");
        ArTestData.division("01");
        ArTestData.customer("CR500", "MISC CASH CUSTOMER", 0);
        b.get(URL + "?firstVisit=true");
        b.post(URL, "action=find&receiptDate=03/01/2026&bankCode=BM&divisionCode=01&customerCode=CR500&paymentOption=M&paymentType=K"
                + "&checkNumber=MC500&paymentAmount=150");
        // Only 100 of the 150 received is distributed, so the first post is refused with 150 - 100
        // = 50 left.
        b.post(URL, "action=addMisc&distributionGlCode=4110&distributionGlAmount=100");
        String page = b.post(URL, "action=post");
        assertTrue(page, page.contains("The distribution does not balance: 50.0 is left to distribute."));
        b.post(URL, "action=addMisc&distributionGlCode=4210&distributionGlAmount=50");
        // A second line of 50 brings the distribution to 150, which then posts to the two G/L
        // codes.
        assertTrue(b.post(URL, "action=post").contains("Misc cash MC500 posted: 150.0 to 2 G/L codes."));

        // The receipt is queried and updated in the journal. Division 01's row then carries the
        // 150 in its last column only.
        b.post("/ar/cashreceiptsjournal.jsp", "action=query&bankCode=BM&receiptDate=03/01/2026");
        page = b.post("/ar/cashreceiptsjournal.jsp", "action=update");
        assertTrue(page, page.contains("<td>01</td><td>0.0</td><td>0.0</td><td>0.0</td><td>0.0</td><td>150.0</td>"));
        // The A/R G/L interface switch is changed only for the ledger post. The finally block
        // restores it even when an assertion fails.
        Object glInterface = ArTestData.companyField("arGlInterface", "D");
        try {
            page = b.post("/ar/cashreceiptsjournal.jsp", "action=post");
            // Debits equal credits: 150 is debited to the bank's 1010, and 100 and 50 are credited
            // to 4110 and 4210.
            assertTrue(page, page.contains("<td>1010</td><td>01</td><td>MISC 1010</td><td>150.0</td><td>0.0</td>")
                    && page.contains("<td>4110</td><td>01</td><td>MISC 4110</td><td>0.0</td><td>100.0</td>")
                    && page.contains("<td>4210</td><td>01</td><td>MISC 4210</td><td>0.0</td><td>50.0</td>"));
        } finally {
            ArTestData.companyField("arGlInterface", glInterface);
        }
    }

    @Test
    public void aCreditMemoAndAnOnAccountCreditAreAppliedToAnInvoice() throws Exception {
        ArTestData.bank("B1");
        ArTestData.division("01");
        ArTestData.customer("CR600", "CREDIT CUSTOMER", 30);
        ArTestData.invoice("CR600", "01", "INV6", "2026-01-05", 100, 100);
        // A credit memo CM6 of -40 and an on-account item O of -30 are created directly, with
        // account types C and O, so that they can be applied to INV6.
        ArTestData.delegator().create("ArOpenItem", UtilMisc.toMap("customerCode", "CR600", "divisionCode", "01", "reference", "CM6",
                "accountType", "C", "balance", new Double(-40), "numberOfTransactions", new Long(1)));
        ArTestData.delegator().create("ArOpenItem", UtilMisc.toMap("customerCode", "CR600", "divisionCode", "01", "reference", "O",
                "accountType", "O", "balance", new Double(-30), "numberOfTransactions", new Long(1)));
        TestSupport.Browser b = TestSupport.browser();
        b.get(URL + "?firstVisit=true");
        // paymentOption=C names the credit memo through checkNumber. The memo and the invoice
        // listed are then addressed as apply0 and apply1.
        String page = b.post(URL, "action=find&receiptDate=03/01/2026&bankCode=B1&divisionCode=01&customerCode=CR600&paymentOption=C&checkNumber=CM6");
        assertTrue(page, page.contains("<td>CM6</td>") && page.contains("<td>INV6</td>"));
        // Moving 40 from the memo to the invoice nets to zero, so nothing is applied or put on
        // account and the customer balance stays 30.
        assertTrue(b.post(URL, "action=post&apply0=-40&apply1=40").contains("applied 0.0, on account 0.0, customer balance 30.0"));
        // paymentOption=O does the same with the on-account item, under a new reference, OA6.
        page = b.post(URL, "action=find&receiptDate=03/01/2026&bankCode=B1&divisionCode=01&customerCode=CR600&paymentOption=O&checkNumber=OA6");
        assertTrue(page, page.contains("<td>O</td>") && page.contains("<td>INV6</td>"));
        b.post(URL, "action=post&apply0=-30&apply1=30");
        assertEquals(0, ArTestData.balance("ArOpenItem", "customerCode", "CR600", "divisionCode", "01", "reference", "CM6"), 0.001);
        assertEquals(0, ArTestData.balance("ArOpenItem", "customerCode", "CR600", "divisionCode", "01", "reference", "O"), 0.001);
        // INV6 ends at 100 - 40 - 30 = 30, while both credits reach zero.
        assertEquals(30, ArTestData.balance("ArOpenItem", "customerCode", "CR600", "divisionCode", "01", "reference", "INV6"), 0.001);
    }

    @Test
    public void aNegativePaymentRaisesAnInvoicesBalance() throws Exception {
        ArTestData.bank("B1");
        ArTestData.division("01");
        ArTestData.customer("CR700", "RETURNED CHEQUE CUSTOMER", 0);
        // INV7 starts fully paid: an amount of 25 with a balance of 0.
        ArTestData.invoice("CR700", "01", "INV7", "2026-01-05", 25, 0);
        TestSupport.Browser b = TestSupport.browser();
        b.get(URL + "?firstVisit=true");
        String page = b.post(URL, "action=find&receiptDate=03/01/2026&bankCode=B1&divisionCode=01&customerCode=CR700&paymentOption=N"
                + "&paymentType=K&checkNumber=NP7&paymentAmount=-25");
        assertTrue(page, page.contains("<td>INV7</td>"));
        // Applying -25 raises INV7 from 0 back to 25, and the customer balance from 0 to 25.
        page = b.post(URL, "action=post&apply0=-25");
        assertTrue(page, page.contains("applied -25.0, on account 0.0, customer balance 25.0"));
        assertEquals(25, ArTestData.balance("ArOpenItem", "customerCode", "CR700", "divisionCode", "01", "reference", "INV7"), 0.001);
    }

    @Test
    public void badEntriesAreRefused() throws Exception {
        ArTestData.bank("B1");
        ArTestData.division("01");
        ArTestData.customer("CR200", "SECOND CUSTOMER", 80);
        ArTestData.invoice("CR200", "01", "INV9", "2026-01-05", 80, 80);
        TestSupport.Browser b = TestSupport.browser();
        b.get(URL + "?firstVisit=true");

        // Finds for an unknown customer and an unknown bank are each refused with a message naming
        // the code.
        String page = b.post(URL, "action=find&receiptDate=03/01/2026&bankCode=B1&divisionCode=01&customerCode=NOSUCH"
                + "&paymentType=K&checkNumber=7001&paymentAmount=10");
        assertTrue(page, page.contains("Customer NOSUCH is not on file."));
        page = b.post(URL, "action=find&receiptDate=03/01/2026&bankCode=ZZ&divisionCode=01&customerCode=CR200"
                + "&paymentType=K&checkNumber=7001&paymentAmount=10");
        assertTrue(page, page.contains("Bank ZZ is not on file."));

        // more applied than paid: nothing is written
        b.post(URL, "action=find&receiptDate=03/01/2026&bankCode=B1&divisionCode=01&customerCode=CR200"
                + "&paymentType=K&checkNumber=7001&paymentAmount=10");
        // 80 is applied against a payment of 10.
        page = b.post(URL, "action=post&apply0=80");
        assertTrue(page, page.contains("are more than the payment"));
        assertEquals(80, ArTestData.balance("ArOpenItem", "customerCode", "CR200", "divisionCode", "01", "reference", "INV9"), 0.001);

        // The receipt found above stays in the session after the refused post, so a second post of
        // 10 goes through without a new find.
        page = b.post(URL, "action=post&apply0=10");
        assertFalse(page, page.contains("class=\"error\""));
        // the same cheque number again for the customer is refused
        page = b.post(URL, "action=find&receiptDate=03/01/2026&bankCode=B1&divisionCode=01&customerCode=CR200"
                + "&paymentType=K&checkNumber=7001&paymentAmount=10");
        // This refusal depends on the successful post above having stored cheque 7001 for CR200.
        assertTrue(page, page.contains("Cheque number 7001 is already on file"));
    }
}
