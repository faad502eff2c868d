/*
 * Seeds credit transactions directly through the delegator, runs the purge screen with
 * reportedOnly=Y and checks by transaction code which rows remain. Of the three payments, only one
 * is both reported and without its sales order.
 */
package com.fenvovex.sp2;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.sql.Date;
import java.util.Map;

import org.junit.Test;
import org.ofbiz.base.util.UtilMisc;
import org.ofbiz.entity.GenericDelegator;

import com.fenvovex.TestSupport;

/** sp/cashtransactionpurge.jsp: reported payments whose sales order is gone are removed, the others kept. */
public class CashTransactionPurgeTest {

    /**
     * Each payment is in division CT for an amount of 10; reported fills cashSalesReportFlag.
     */
    private static void payment(long code, String order, String reported) throws Exception {
        Map m = UtilMisc.toMap("transactionCode", new Long(code), "divisionCode", "CT", "orderCode", order, "cashSalesReportFlag", reported,
                "paymentDate", Date.valueOf("2026-05-01"));
        m.put("amount", new Double(10));
        TestSupport.delegator().create("CreditTransaction", m);
    }

    @Test
    public void paymentsOfRemovedOrdersArePurged() throws Exception {
        GenericDelegator delegator = TestSupport.delegator();
        TestSupport.Browser b = TestSupport.browser();
        // Only CT001 gets a header, so the payments for CT002 and CT003 have no order.
        delegator.create("SalesOrderHeader", UtilMisc.toMap("divisionCode", "CT", "orderCode", "CT001", "orderType", "O", "status", "O"));
        payment(83011, "CT001", "Y");
        payment(83012, "CT002", "Y");
        payment(83013, "CT003", "N");
        String page = b.post("/sp/cashtransactionpurge.jsp", "throughDate=05/31/26&reportedOnly=Y");
        // Only the purged count is pinned to 1; the total is left open.
        assertTrue(page, page.matches("(?s).*1 of \\d+ cash transactions purged\\..*"));
        // 83011 stays because its order exists, 83012 is purged, and 83013 stays because it was
        // never reported.
        assertNotNull(delegator.findByPrimaryKey("CreditTransaction", UtilMisc.toMap("transactionCode", new Long(83011))));
        assertNull(delegator.findByPrimaryKey("CreditTransaction", UtilMisc.toMap("transactionCode", new Long(83012))));
        assertNotNull(delegator.findByPrimaryKey("CreditTransaction", UtilMisc.toMap("transactionCode", new Long(83013))));
    }
}
