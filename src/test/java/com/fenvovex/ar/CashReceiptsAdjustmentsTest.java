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
        ArTestData.customer("CR100", "RECEIPT CUSTOMER", 150);
        ArTestData.invoice("CR100", "01", "INV1", "2026-01-05", 100, 100);
        ArTestData.invoice("CR100", "01", "INV2", "2026-02-05", 50, 50);

        TestSupport.Browser b = TestSupport.browser();
        b.get(URL + "?firstVisit=true");
        String page = b.post(URL, "action=find&receiptDate=03/01/2026&bankCode=b1&divisionCode=01&customerCode=cr100"
                + "&paymentType=K&checkNumber=5001&paymentAmount=120");
        assertTrue(page, page.contains("INV1") && page.contains("INV2"));

        page = b.post(URL, "action=post&apply0=100&apply1=");
        assertTrue(page, page.contains("applied 100.0, on account 20.0, customer balance 30.0"));

        assertEquals(0, ArTestData.balance("ArOpenItem", "customerCode", "CR100", "divisionCode", "01", "reference", "INV1"), 0.001);
        assertEquals(50, ArTestData.balance("ArOpenItem", "customerCode", "CR100", "divisionCode", "01", "reference", "INV2"), 0.001);
        assertEquals(-20, ArTestData.balance("ArOpenItem", "customerCode", "CR100", "divisionCode", "01", "reference", "O"), 0.001);
        assertEquals(30, ArTestData.balance("Customer", "customerCode", "CR100"), 0.001);
        List receipts = ArTestData.delegator().findByAnd("CashReceipt", UtilMisc.toMap("customerCode", "CR100"));
        assertEquals(2, receipts.size());
        List transactions = ArTestData.delegator().findByAnd("ArTransaction",
                UtilMisc.toMap("customerCode", "CR100", "reference", "INV1"));
        assertEquals(-100, ((org.ofbiz.entity.GenericValue) transactions.get(0)).getDouble("amount").doubleValue(), 0.001);
    }

    @Test
    public void adjustmentWritesAnItemDownAgainstAGlCode() throws Exception {
        ArTestData.bank("B1");
        ArTestData.division("01");
        ArTestData.customer("CR300", "ADJUSTED CUSTOMER", 40);
        ArTestData.invoice("CR300", "01", "INV5", "2026-01-05", 40, 40);
        TestSupport.Browser b = TestSupport.browser();
        b.post("/gl/glchart.jsp", "action=save&glCode=6917&description=BAD+DEBTS&type=5");
        b.get(URL + "?firstVisit=true");
        String page = b.post(URL, "action=find&receiptDate=03/01/2026&bankCode=B1&divisionCode=01&customerCode=CR300"
                + "&paymentOption=A&checkNumber=ADJ5");
        assertTrue(page, page.contains("INV5") && page.contains("name=\"glCode\""));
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
    public void badEntriesAreRefused() throws Exception {
        ArTestData.bank("B1");
        ArTestData.division("01");
        ArTestData.customer("CR200", "SECOND CUSTOMER", 80);
        ArTestData.invoice("CR200", "01", "INV9", "2026-01-05", 80, 80);
        TestSupport.Browser b = TestSupport.browser();
        b.get(URL + "?firstVisit=true");

        String page = b.post(URL, "action=find&receiptDate=03/01/2026&bankCode=B1&divisionCode=01&customerCode=NOSUCH"
                + "&paymentType=K&checkNumber=7001&paymentAmount=10");
        assertTrue(page, page.contains("Customer NOSUCH is not on file."));
        page = b.post(URL, "action=find&receiptDate=03/01/2026&bankCode=ZZ&divisionCode=01&customerCode=CR200"
                + "&paymentType=K&checkNumber=7001&paymentAmount=10");
        assertTrue(page, page.contains("Bank ZZ is not on file."));

        // more applied than paid: nothing is written
        b.post(URL, "action=find&receiptDate=03/01/2026&bankCode=B1&divisionCode=01&customerCode=CR200"
                + "&paymentType=K&checkNumber=7001&paymentAmount=10");
        page = b.post(URL, "action=post&apply0=80");
        assertTrue(page, page.contains("are more than the payment"));
        assertEquals(80, ArTestData.balance("ArOpenItem", "customerCode", "CR200", "divisionCode", "01", "reference", "INV9"), 0.001);

        page = b.post(URL, "action=post&apply0=10");
        assertFalse(page, page.contains("class=\"error\""));
        // the same cheque number again for the customer is refused
        page = b.post(URL, "action=find&receiptDate=03/01/2026&bankCode=B1&divisionCode=01&customerCode=CR200"
                + "&paymentType=K&checkNumber=7001&paymentAmount=10");
        assertTrue(page, page.contains("Cheque number 7001 is already on file"));
    }
}
