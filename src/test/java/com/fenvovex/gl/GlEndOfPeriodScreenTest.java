/*
 * Tests the end-of-period close. A required journal with no activity stops the close and leaves
 * the period alone. With the requirement lifted and a transaction in the period, the close moves
 * on one period and writes PDF and HTML reports. At the last period the close is refused and the
 * year close is named instead. The period settings are changed through the settings screen, and
 * finally sets them back to the period the test worked from.
 */
package com.fenvovex.gl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fenvovex.TestSupport;
import com.fenvovex.rules.CompanyInfo;

import org.junit.Test;

/** The end of period screen gl/glendofperiodupdate.jsp (gl.EndOfPeriodUpdatePage). */
public class GlEndOfPeriodScreenTest {

    @Test
    public void aRequiredJournalWithoutActivityStopsTheCloseAndThenThePeriodMovesOn() throws Exception {
        TestSupport.Browser browser = TestSupport.browser();
        CompanyInfo companyInfo = CompanyInfo.getCompanyInfo(TestSupport.delegator());
        int periods = companyInfo.getNumberOfAccountingPeriods();
        // The current settings are read once here; later checks fetch CompanyInfo again to see
        // what the screen changed.
        int period = companyInfo.getCurrentPeriodNumber();
        int year = companyInfo.getCurrentGlFiscalYear();
        // The close needs a period that can move on. If the current one is the last, the test
        // starts from period 1; for example with 12 periods and period 12, period becomes 1.
        if (period >= periods) {
            // start from the first period, through the settings screen
            browser.get("/gl/glcoinmaint.jsp");
            browser.post("/gl/glcoinmaint.jsp", "action=save&numGlAcctPds=" + periods + "&currentGlAcctPd=1&currentGlFiscalYear=" + year + "&glRetentionPeriod=1");
            period = 1;
        }
        try {
            // requiredFlag=Y makes journal EQ required, and it has no activity in this period.
            browser.post("/gl/journalmaster.jsp", "action=save&journalCode=EQ&description=Required&recurringFlag=N&requiredFlag=Y");
            String page = browser.post("/gl/glendofperiodupdate.jsp", "action=period");
            assertTrue(page, page.contains("A required journal has no activity and no posting."));
            // This reads the CompanyInfo object fetched before the close attempt, to confirm the
            // period is unchanged.
            assertEquals(period, companyInfo.getCurrentPeriodNumber());

            // requiredFlag=N lifts the requirement so EQ no longer stops the close.
            browser.post("/gl/journalmaster.jsp", "action=save&journalCode=EQ&description=Required&recurringFlag=N&requiredFlag=N");
            // a transaction of the period on the suspense account (any account when none is set)
            String suspense = CompanyInfo.getCompanyInfo(TestSupport.delegator()).getSuspenseGlCode();
            // The period is stored as two-digit text, for example 3 becomes "03". EPSUSP is used
            // when no suspense code is set.
            TestSupport.delegator().create("GlTransaction", org.ofbiz.base.util.UtilMisc.toMap("glCode", suspense.length() == 0 ? "EPSUSP" : suspense, "divisionCode", "EP",
                    "fiscalYear", new Long(year), "accountingPeriod", (period < 10 ? "0" : "") + period, "amount", new Double(12.34)));
            page = browser.post("/gl/glendofperiodupdate.jsp", "action=period");
            assertTrue(page, page.contains("closed; the current period is now"));
            // A fresh CompanyInfo must show exactly one period on from where the close started.
            assertEquals(period + 1, CompanyInfo.getCompanyInfo(TestSupport.delegator()).getCurrentPeriodNumber());
            // The page shows the new period in the same two-digit form, for example "04".
            assertTrue(page.contains("<span id=\"period\">" + (period + 1 < 10 ? "0" : "") + (period + 1) + "</span>"));
            assertTrue(browser.get("/rpt/glEndOfPeriod.pdf").startsWith("%PDF"));
            String html = browser.get("/rpt/glEndOfPeriod.html");
            // The HTML report must list the transaction's division and amount.
            assertTrue(html, html.contains("EP") && html.contains("12.34"));

            // the last period is left to the year close
            browser.get("/gl/glcoinmaint.jsp");
            // Setting the current period to the last one, for example 12 of 12, reaches the case
            // the close refuses.
            browser.post("/gl/glcoinmaint.jsp", "action=save&numGlAcctPds=" + periods + "&currentGlAcctPd=" + periods + "&currentGlFiscalYear=" + year + "&glRetentionPeriod=1");
            page = browser.post("/gl/glendofperiodupdate.jsp", "action=period");
            assertTrue(page, page.contains("is the last of " + periods + " periods: close the fiscal year instead."));
            assertEquals(periods, CompanyInfo.getCompanyInfo(TestSupport.delegator()).getCurrentPeriodNumber());
        } finally {
            // Runs even when an assertion fails, setting the period back to the value held in
            // period.
            browser.get("/gl/glcoinmaint.jsp");
            browser.post("/gl/glcoinmaint.jsp", "action=save&numGlAcctPds=" + periods + "&currentGlAcctPd=" + period
                    + "&currentGlFiscalYear=" + year + "&glRetentionPeriod=1");
        }
    }
}
