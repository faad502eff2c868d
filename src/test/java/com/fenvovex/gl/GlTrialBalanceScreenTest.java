/*
 * Posts two journals under division TB and runs the trial balance for the current fiscal year over
 * the single current period. It checks the grand totals on the page and the PDF and CSV written
 * under /rpt. A second test checks that a start period after the end period is refused.
 */
package com.fenvovex.gl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fenvovex.TestSupport;
import com.fenvovex.rules.CompanyInfo;

import org.junit.Test;

/** The trial balance screen gl/gltrialbalance.jsp (gl.GlTrialBalancePage, runTrialBalance). */
public class GlTrialBalanceScreenTest {

    /**
     * Builds the run request: the current GL fiscal year, start and end both set to the current
     * period, and division TB. Callers append the summarize flag.
     */
    private static String criteria() throws Exception {
        CompanyInfo companyInfo = CompanyInfo.getCompanyInfo(TestSupport.delegator());
        int period = companyInfo.getCurrentPeriodNumber();
        return "action=run&fiscalYear=" + companyInfo.getCurrentGlFiscalYear() + "&startAccountingPeriod=" + period
                + "&endAccountingPeriod=" + period + "&divisionCode=TB";
    }

    @Test
    public void postedJournalsAddUpByAccountTypeAndThePdfIsMade() throws Exception {
        TestSupport.Browser browser = TestSupport.browser();
        GlData.account(browser, "T1000", "Cash", 1);
        GlData.account(browser, "T4000", "Sales", 4);
        GlData.account(browser, "T5000", "Supplies", 5);
        // Debits are 300 + 20 = 320 and credits are -300 + -20 = -320, so the grand amount nets to
        // 0.0.
        GlData.postJournal(browser, "TB", "T1000", "300", "T4000", "-300");
        GlData.postJournal(browser, "TB", "T5000", "20", "T1000", "-20");

        assertTrue(browser.get("/gl/gltrialbalance.jsp").contains("From period"));
        // summarize=N runs the detailed form whose totals are checked here. The PDF fetched
        // afterwards comes from this run.
        String page = browser.post("/gl/gltrialbalance.jsp", criteria() + "&summarize=N");
        assertTrue(page, page.contains("<span id=\"grandDebits\">320.0</span>"));
        // the page sums credits as negative amounts
        assertTrue(page.contains("<span id=\"grandCredits\">-320.0</span>"));
        assertTrue(page.contains("<span id=\"grandAmount\">0.0</span>"));
        String pdf = browser.get("/rpt/glTrialBalance.pdf");
        assertEquals(200, browser.status);
        assertTrue(pdf.startsWith("%PDF"));

        // The summarized run rewrites the CSV, which still lists the T1000 and T5000 account
        // codes.
        browser.post("/gl/gltrialbalance.jsp", criteria() + "&summarize=Y");
        String csv = browser.get("/rpt/glTrialBalance.csv");
        assertTrue(csv, csv.contains("T1000"));
        assertTrue(csv.contains("T5000"));
    }

    @Test
    public void aPeriodRangeThatEndsBeforeItStartsIsRefused() throws Exception {
        TestSupport.Browser browser = TestSupport.browser();
        // Start period 5 comes after end period 2, so the run is refused with a message. No
        // division is needed for the check to fire.
        String page = browser.post("/gl/gltrialbalance.jsp", "action=run&fiscalYear=2030&startAccountingPeriod=5&endAccountingPeriod=2");
        assertTrue(page.contains("The period range is not valid."));
    }
}
