/*
 * Builds one posted check, number 000810 of bank CV1, that paid one invoice in full and another in
 * part. It then posts a find and a reverse to the reversal page and checks the open items, GL
 * entries, reconciliation row and check register left behind. The company flags for GL posting and
 * check reconciliation are switched on for the run and put back in a finally block, so later tests
 * see the stored settings whatever the assertions do. A last find proves the check is gone from
 * the history.
 */
package com.fenvovex.ap2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Date;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.ofbiz.base.util.UtilMisc;
import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericValue;

import com.fenvovex.TestSupport;

/**
 * ap/apcheckreversal.jsp: a posted check goes back to the open items (a full payment as a new
 * invoice, a partial added to its invoice's balance), its history rows go, the GL entries are
 * reversed, the reconciliation row and the check number are voided.
 */
public class ApCheckReversalTest {

    /**
     * All history rows share vendor CV1, bank CV1 and check 000810, which is what the reversal
     * looks up; the check amount is the invoice amount less the discount, so 100 with 5 off pays
     * 95.
     */
    private static void history(String voucher, String invoice, String flag, double amount, double discount) throws Exception {
        Map m = UtilMisc.toMap("vendorCode", "CV1", "voucherCode", voucher, "invoiceCode", invoice, "partialPaidFlag", flag,
                "payDate", Date.valueOf("2026-11-01"), "dueDate", Date.valueOf("2026-12-01"), "bankCode", "CV1", "checkNumber", "000810");
        m.put("invoiceAmount", new Double(amount));
        m.put("discountAmount", new Double(discount));
        m.put("checkAmount", new Double(amount - discount));
        m.put("divisionCode", "CV");
        m.put("fiscalYear", new Long(2026));
        m.put("accountingPeriod", "12");
        TestSupport.delegator().create("ApHistory", m);
    }

    @Test
    public void aPostedCheckIsReversed() throws Exception {
        GenericDelegator delegator = TestSupport.delegator();
        TestSupport.Browser b = TestSupport.browser();
        delegator.create("Bank", UtilMisc.toMap("bankCode", "CV1", "name", "Reversal Bank", "activeFlag", "Y",
                "lastCheckNumber", "810", "glCode", "1010", "divisionCode", "CV"));
        delegator.create("Division", UtilMisc.toMap("divisionCode", "CV", "name", "Reversal Division", "discountsTakenGlCode", "4900"));
        delegator.create("Vendor", UtilMisc.toMap("vendorCode", "CV1", "name", "Reversal Vendor"));
        // CVV2 is still open with 200 of its 300 left, so its partial history row of 100 must go
        // back onto this balance rather than create a new item.
        Map open = UtilMisc.toMap("vendorCode", "CV1", "voucherCode", "CVV2", "invoiceCode", "CVINV2", "invoicePartialFlag", "I",
                "openItemType", "0", "divisionCode", "CV");
        open.put("invoiceAmount", new Double(300));
        open.put("invoiceBalance", new Double(200));
        open.put("discountAmount", new Double(0));
        open.put("discountBalance", new Double(0));
        delegator.create("ApOpenItem", open);
        Map reconciliation = UtilMisc.toMap("bankCode", "CV1", "checkNumber", "000810", "vendorCode", "CV1", "checkFlag", "U");
        // 195 is the sum of the two history check amounts, 95 + 100, and the flag U is expected to
        // become V after the reversal.
        reconciliation.put("checkAmount", new Double(195));
        delegator.create("ReconcilationCheck", reconciliation);
        history("CVV1", "CVINV1", "I", 100, 5);
        history("CVV2", "CVINV2", "P", 100, 0);
        // The original flag values are read before the change so the finally block can restore
        // them exactly, null included.
        GenericValue company = delegator.findByPrimaryKey("CompanyInfo", UtilMisc.toMap("recnum", new Long(1)));
        Object glFlag = company.get("glTransactionReceiving");
        Object reconciliationFlag = company.get("checkReconciliation");
        company.set("glTransactionReceiving", "Y");
        company.set("checkReconciliation", "Y");
        company.store();
        try {
            String page = b.post("/ap/apcheckreversal.jsp", "action=find&bankCode=CV1&checkNumber=000810");
            assertTrue(page, page.contains("CV1 Reversal Vendor"));
            assertTrue(page, page.contains("<td>CV1</td><td>CVV1</td><td>CVINV1</td><td>I</td>"));
            assertTrue(page, page.contains("value=\"reverse\""));

            // The check date is given as MM/dd/yy, and the fiscal year and period are passed for
            // the reversing GL entries.
            page = b.post("/ap/apcheckreversal.jsp", "action=reverse&bankCode=CV1&checkNumber=000810&checkDate=12/20/26&fiscalYear=2026&accountingPeriod=12");
            assertTrue(page, page.contains("Check 000810 of bank CV1 reversed: 2 items back in the open items, 3 GL entries."));
        } finally {
            company.set("glTransactionReceiving", glFlag);
            company.set("checkReconciliation", reconciliationFlag);
            company.store();
        }
        assertEquals(0, delegator.findByAnd("ApHistory", UtilMisc.toMap("bankCode", "CV1", "checkNumber", "000810")).size());
        // The full payment of CVV1 comes back as a new open item of type 0, carrying its whole
        // invoice amount and discount as balances.
        List items = delegator.findByAnd("ApOpenItem", UtilMisc.toMap("voucherCode", "CVV1"));
        assertEquals(1, items.size());
        GenericValue item = (GenericValue) items.get(0);
        assertEquals(100.0, item.getDouble("invoiceBalance").doubleValue(), 0.001);
        assertEquals(5.0, item.getDouble("discountBalance").doubleValue(), 0.001);
        assertEquals("0", item.getString("openItemType"));
        items = delegator.findByAnd("ApOpenItem", UtilMisc.toMap("voucherCode", "CVV2"));
        assertEquals(1, items.size());
        // 200 + 100 = 300: the partial payment is added back to the existing CVV2 balance instead
        // of creating a second item.
        assertEquals(300.0, ((GenericValue) items.get(0)).getDouble("invoiceBalance").doubleValue(), 0.001);

        // Sorted by amount, the three entries are -200 for the two invoice amounts, +5 to the
        // discounts-taken account 4900 and +195 to the bank account 1010; together they sum to
        // zero.
        List gl = delegator.findByAnd("GlTransfer", UtilMisc.toMap("divisionCode", "CV", "reference", "CSHDISB"), UtilMisc.toList("amount"));
        assertEquals(3, gl.size());
        assertEquals(-200.0, ((GenericValue) gl.get(0)).getDouble("amount").doubleValue(), 0.001);
        assertEquals("4900", ((GenericValue) gl.get(1)).getString("glCode"));
        assertEquals(5.0, ((GenericValue) gl.get(1)).getDouble("amount").doubleValue(), 0.001);
        assertEquals("1010", ((GenericValue) gl.get(2)).getString("glCode"));
        assertEquals(195.0, ((GenericValue) gl.get(2)).getDouble("amount").doubleValue(), 0.001);
        assertEquals("V", ((GenericValue) delegator.findByAnd("ReconcilationCheck", UtilMisc.toMap("bankCode", "CV1", "checkNumber", "000810")).get(0)).getString("checkFlag"));
        assertEquals(1, delegator.findByAnd("CheckPrintRegister", UtilMisc.toMap("bankCode", "CV1", "checkNumber", "000810", "checkFlag", "V")).size());

        String pdf = b.get("/rpt/apCheckReversal.pdf");
        assertEquals(200, b.status);
        assertTrue(pdf.startsWith("%PDF"));

        // Once the history rows are deleted, looking up the same check finds nothing.
        String again = b.post("/ap/apcheckreversal.jsp", "action=find&bankCode=CV1&checkNumber=000810");
        assertTrue(again, again.contains("Check 000810 of bank CV1 is not in the A/P history."));
    }
}
