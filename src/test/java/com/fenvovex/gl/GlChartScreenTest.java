/*
 * Tests the chart of accounts screen. Saving a code that does not exist adds an account, and
 * saving it again changes it. A query lists accounts by code prefix, and the chart prints as a
 * PDF. An account type outside 1 to 6 is refused, and an account with rows in GlTransaction cannot
 * be deleted while one without can.
 */
package com.fenvovex.gl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fenvovex.TestSupport;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.ofbiz.base.util.UtilMisc;

/** The chart of accounts screen gl/glchart.jsp (gl.GlChartPage). */
public class GlChartScreenTest {

    @Test
    public void accountsAreAddedListedAndPrinted() throws Exception {
        TestSupport.Browser browser = TestSupport.browser();
        assertTrue(browser.get("/gl/glchart.jsp").contains("Find accounts"));
        assertTrue(browser.post("/gl/glchart.jsp", "action=save&glCode=C1000&description=Cash+in+bank&type=1").contains("Account C1000 added."));
        browser.post("/gl/glchart.jsp", "action=save&glCode=C4000&description=Sales&type=4");
        // The same code is saved a second time, so the reply says changed instead of added.
        assertTrue(browser.post("/gl/glchart.jsp", "action=save&glCode=C4000&description=Sales+of+goods&type=4").contains("Account C4000 changed."));

        String page = browser.post("/gl/glchart.jsp", "action=query&glCode=C");
        assertTrue(page, page.contains("Cash in bank"));
        assertTrue(page.contains("Sales of goods"));
        assertTrue(page.contains("2 records."));
        // The changed description must be in the GeneralLedger row, not only on the page.
        assertEquals("Sales of goods", TestSupport.delegator().findByPrimaryKey("GeneralLedger",
                UtilMisc.toMap("glCode", "C4000")).getString("description"));

        String pdf = browser.get("/rpt/glChart.pdf");
        assertEquals(200, browser.status);
        assertTrue(pdf.startsWith("%PDF"));
    }

    @Test
    public void anAccountWithTransactionsIsNotDeletedAndABadTypeIsRefused() throws Exception {
        TestSupport.Browser browser = TestSupport.browser();
        // Type 9 is outside the 1 to 6 range, so the account is not saved.
        assertTrue(browser.post("/gl/glchart.jsp", "action=save&glCode=C7000&description=Odd&type=9").contains("The account type must be 1 to 6."));
        browser.post("/gl/glchart.jsp", "action=save&glCode=C5000&description=Rent&type=5");
        Map m = new HashMap();
        m.put("glCode", "C5000");
        m.put("journalCode", "CJ");
        m.put("divisionCode", "CX");
        m.put("fiscalYear", new Long(1999));
        m.put("accountingPeriod", "01");
        m.put("seqJournalId", "1");
        m.put("amount", new Double(10));
        // The transaction is written straight through the delegator, bypassing the journal
        // screens. Its glCode of C5000 is what the delete check finds.
        TestSupport.delegator().create(TestSupport.delegator().makeValue("GlTransaction", m));

        assertTrue(browser.post("/gl/glchart.jsp", "action=delete&glCode=C5000").contains("has transactions and cannot be deleted"));
        browser.post("/gl/glchart.jsp", "action=save&glCode=C5100&description=Rent+2&type=5");
        // C5100 has no transactions, so its delete goes through.
        assertTrue(browser.post("/gl/glchart.jsp", "action=delete&glCode=C5100").contains("Account C5100 deleted."));
        // The C5 query still matches C5000 but no longer lists the deleted account.
        assertFalse(browser.post("/gl/glchart.jsp", "action=query&glCode=C5").contains("Rent 2"));
    }
}
