/*
 * Drives the GL settings form over HTTP. form builds a save request that carries the current
 * number of periods, current period and fiscal year from CompanyInfo, so a test changes only the
 * fields it appends. The tests check that saved settings and period dates come back in the form's
 * inputs. They also check that a date not in yyyy-mm-dd form and a current period outside the
 * range are refused.
 */
package com.fenvovex.gl;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fenvovex.TestSupport;
import com.fenvovex.rules.CompanyInfo;

import org.junit.Test;

/** The GL settings screen gl/glcoinmaint.jsp (gl.GlCoinMaintPage): the period dates in CompanyInfo. */
public class GlCoinMaintScreenTest {

    private static String form(String extra) throws Exception {
        CompanyInfo companyInfo = CompanyInfo.getCompanyInfo(TestSupport.delegator());
        // Resending the stored values keeps the current period unchanged for the other tests that
        // share this database.
        return "action=save&numGlAcctPds=" + companyInfo.getNumberOfAccountingPeriods() + "&currentGlAcctPd=" + companyInfo.getCurrentPeriodNumber()
                + "&currentGlFiscalYear=" + companyInfo.getCurrentGlFiscalYear() + extra;
    }

    @Test
    public void settingsAndPeriodDatesAreSavedAndShownAgain() throws Exception {
        TestSupport.Browser browser = TestSupport.browser();
        assertTrue(browser.get("/gl/glcoinmaint.jsp").contains("Current fiscal year"));
        // Period date fields carry the period number as a suffix, here _2.
        String page = browser.post("/gl/glcoinmaint.jsp", form("&glRetentionPeriod=3&suspenseAcctGlCode=cs9999&retainedEarningsGlCode=CR3000"
                + "&futureBeginDate_2=2041-02-03&futureEndDate_2=2041-02-27"));
        assertTrue(page, page.contains("Settings saved."));

        page = browser.get("/gl/glcoinmaint.jsp");
        // cs9999 was sent and CS9999 is shown, so the suspense code is stored in upper case.
        assertTrue(page, page.contains("name=\"suspenseAcctGlCode\" value=\"CS9999\""));
        assertTrue(page.contains("name=\"retainedEarningsGlCode\" value=\"CR3000\""));
        assertTrue(page.contains("name=\"glRetentionPeriod\" value=\"3\""));
        assertTrue(page.contains("name=\"futureBeginDate_2\" value=\"2041-02-03\""));
        assertTrue(page.contains("name=\"futureEndDate_2\" value=\"2041-02-27\""));
    }

    @Test
    public void aDateThatIsNotADateOrAPeriodOutOfRangeIsRefused() throws Exception {
        TestSupport.Browser browser = TestSupport.browser();
        browser.get("/gl/glcoinmaint.jsp");
        String page = browser.post("/gl/glcoinmaint.jsp", form("&glRetentionPeriod=4&pastEndDate_5=05/31/2040"));
        // The message names the period and repeats the rejected text.
        assertTrue(page, page.contains("Period 5: 05/31/2040 is not a date (yyyy-mm-dd)."));
        // The rejected date must not appear in the form afterwards.
        assertFalse(browser.get("/gl/glcoinmaint.jsp").contains("name=\"pastEndDate_5\" value=\"05/31/2040\""));

        // This request does not use form: it sets 12 periods with current period 14, which is out
        // of range.
        page = browser.post("/gl/glcoinmaint.jsp", "action=save&numGlAcctPds=12&currentGlAcctPd=14&currentGlFiscalYear=2030&glRetentionPeriod=1");
        assertTrue(page.contains("The current period must be between 1 and the number of periods"));
    }
}
