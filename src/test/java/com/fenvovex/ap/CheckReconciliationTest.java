/*
 * Creates a bank and three unreconciled checks, lists those dated within a one-month range,
 * reconciles two, then purges the reconciled ones. The list, its PDF and HTML reports, the
 * reconcile and the purge all act on the same rows. Each step's counts therefore depend on the
 * step before.
 */
package com.fenvovex.ap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.sql.Date;
import java.util.Map;

import org.junit.Test;
import org.ofbiz.base.util.UtilMisc;

import com.fenvovex.TestSupport;

/** ap/checkreconciliation.jsp: outstanding checks of a bank reconciled with their total, then purged. */
public class CheckReconciliationTest {

    /**
     * Inserts a check for bank RC1 and vendor RV1 with flag U, the state the list shows and
     * reconcile changes.
     */
    private static void check(String number, String date, double amount) throws Exception {
        Map m = UtilMisc.toMap("bankCode", "RC1", "checkNumber", number, "vendorCode", "RV1", "checkDate", Date.valueOf(date),
                "checkAmount", new Double(amount), "checkFlag", "U");
        TestSupport.delegator().create("ReconcilationCheck", m);
    }

    /**
     * Counts RC1's checks that carry the given flag, U or R.
     */
    private static int count(String flag) throws Exception {
        return TestSupport.delegator().findByAnd("ReconcilationCheck", UtilMisc.toMap("bankCode", "RC1", "checkFlag", flag)).size();
    }

    @Test
    public void outstandingChecksAreReconciledAndPurged() throws Exception {
        TestSupport.delegator().create("Bank", UtilMisc.toMap("bankCode", "RC1", "name", "Reconcile Bank", "activeFlag", "Y"));
        ApTestData.vendor("RV1");
        check("000801", "2026-11-02", 100.0);
        check("000802", "2026-11-20", 60.5);
        check("000803", "2026-12-20", 10.0);
        TestSupport.Browser b = TestSupport.browser();
        String page = b.get("/ap/checkreconciliation.jsp?action=list&bankCode=RC1&startDate=11/01/26&endDate=11/30/26&sortOption=1");
        assertTrue(page, page.contains("000801"));
        assertTrue(page, page.contains("000802"));
        // This check is dated after endDate, so it falls outside the listed range.
        assertFalse(page, page.contains("000803"));
        String pdf = b.get("/rpt/checkReconciliation.pdf");
        assertEquals(200, b.status);
        assertTrue(pdf.startsWith("%PDF"));
        String html = b.get("/rpt/checkReconciliation.html");
        // The HTML report prints two decimals: 60.50 and the total 160.50, which is 100 + 60.50.
        assertTrue(html, html.contains("000802") && html.contains("60.50") && html.contains("160.50"));

        // Repeating checkNumber selects several checks in one post.
        page = b.post("/ap/checkreconciliation.jsp", "action=reconcile&bankCode=RC1&checkNumber=000801&checkNumber=000802");
        assertTrue(page, page.contains("2 checks reconciled, total 160.5."));
        assertEquals(2, count("R"));
        // Reconciled checks drop out of the list.
        assertFalse(page, page.contains("<td>000801</td>"));

        page = b.get("/ap/checkreconciliation.jsp?action=purge&bankCode=RC1");
        assertTrue(page, page.contains("2 reconciled checks purged."));
        // Purge deletes only the R rows: the two reconciled checks go and 000803 stays U.
        assertEquals(0, count("R"));
        assertEquals(1, count("U"));

        page = b.get("/ap/checkreconciliation.jsp?action=list&bankCode=NOBANK");
        assertTrue(page, page.contains("Bank NOBANK not found."));
    }
}
