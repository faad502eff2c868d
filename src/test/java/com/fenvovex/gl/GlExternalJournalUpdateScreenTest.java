/*
 * Writes external entries straight into GlTransfer, then drives the external journal update
 * screen. The screen refuses an update with no group checked. The checked group is turned into
 * journal lines in GlWork, with a line on an unknown account sent to the suspense account. Those
 * lines are then posted and the account balances checked. The suspense code is set first through
 * the settings screen, keeping the other settings as they are.
 */
package com.fenvovex.gl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fenvovex.TestSupport;
import com.fenvovex.rules.CompanyInfo;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.ofbiz.base.util.UtilMisc;
import org.ofbiz.entity.GenericDelegator;

/** The external journal update screen gl/externaljournalupdate.jsp (gl.ExternalJournalUpdatePage). */
public class GlExternalJournalUpdateScreenTest {

    /**
     * Writes one line of journal XJ, division XJ, in the current fiscal year and period. line is
     * the line number, and the period is written as two-digit text, for example "03".
     */
    private static void transfer(int line, String glCode, double amount) throws Exception {
        GenericDelegator delegator = TestSupport.delegator();
        CompanyInfo companyInfo = CompanyInfo.getCompanyInfo(delegator);
        int period = companyInfo.getCurrentPeriodNumber();
        Map m = new HashMap();
        m.put("journalCode", "XJ");
        m.put("lineNumber", new Long(line));
        m.put("glCode", glCode);
        m.put("divisionCode", "XJ");
        m.put("fiscalYear", new Long(companyInfo.getCurrentGlFiscalYear()));
        m.put("accountingPeriod", (period < 10 ? "0" : "") + period);
        m.put("transactionDate", java.sql.Date.valueOf("2030-01-20"));
        m.put("transactionType", "D");
        m.put("source", "50");
        m.put("reference", "INV100");
        m.put("memo", "Invoice register");
        m.put("amount", new Double(amount));
        delegator.create(delegator.makeValue("GlTransfer", m));
    }

    @Test
    public void transferEntriesBecomeJournalsAndAnUnknownAccountGoesToSuspense() throws Exception {
        GenericDelegator delegator = TestSupport.delegator();
        TestSupport.Browser browser = TestSupport.browser();
        GlData.account(browser, "XJ1000", "Receivables", 1);
        GlData.account(browser, "XJ4000", "Sales", 4);
        browser.get("/gl/glcoinmaint.jsp");
        CompanyInfo companyInfo = CompanyInfo.getCompanyInfo(delegator);
        // Only the suspense code changes; the period count, current period and year are sent back
        // as stored. XS9999 is never created through the chart.
        browser.post("/gl/glcoinmaint.jsp", "action=save&numGlAcctPds=" + companyInfo.getNumberOfAccountingPeriods() + "&currentGlAcctPd="
                + companyInfo.getCurrentPeriodNumber() + "&currentGlFiscalYear=" + companyInfo.getCurrentGlFiscalYear()
                + "&glRetentionPeriod=1&suspenseAcctGlCode=XS9999");
        // The three lines balance: 60 - 50 - 10 = 0. XJ7777 is never created as an account.
        transfer(1, "XJ1000", 60);
        transfer(2, "XJ4000", -50);
        transfer(3, "XJ7777", -10);

        String page = browser.get("/gl/externaljournalupdate.jsp");
        assertTrue(page, page.contains("<td>XJ</td>"));
        // An update with no group checked is refused before anything is made.
        assertTrue(browser.post("/gl/externaljournalupdate.jsp", "action=update").contains("Check the groups to update first."));
        // The query narrows the list to journal XJ; its reply is replaced by the update's.
        page = browser.post("/gl/externaljournalupdate.jsp", "action=query&journalCode=XJ");
        // group=0 checks the first listed group, which after the query is journal XJ.
        page = browser.post("/gl/externaljournalupdate.jsp", "action=update&group=0");
        assertTrue(page, page.contains("1 journals made from the external entries. Unknown accounts or a difference went to the suspense account."));
        assertTrue(page.contains("No external entries waiting."));
        assertEquals(0, delegator.findByAnd("GlTransfer", UtilMisc.toMap("journalCode", "XJ")).size());
        // All three transfer lines become GlWork lines, including the one redirected to suspense,
        // and none remain in GlTransfer.
        assertEquals(3, delegator.findByAnd("GlWork", UtilMisc.toMap("journalCode", "XJ")).size());
        assertTrue(browser.get("/rpt/externalJournalUpdate.pdf").startsWith("%PDF"));
        String html = browser.get("/rpt/externalJournalUpdate.html");
        // The report shows amounts with two decimals, so the 60 line appears as 60.00.
        assertTrue(html, html.contains("XJ") && html.contains("60.00"));

        // Posting moves the waiting GlWork lines into the account balances checked below.
        GlData.postAllWaiting(browser);
        assertEquals(60.0, delegator.findByPrimaryKey("GeneralLedger", UtilMisc.toMap("glCode", "XJ1000")).getDouble("balance").doubleValue(), 0.001);
        // The -10 line on the unknown account XJ7777 was booked to XS9999.
        assertEquals(-10.0, delegator.findByPrimaryKey("GeneralLedger", UtilMisc.toMap("glCode", "XS9999")).getDouble("balance").doubleValue(), 0.001);
    }
}
