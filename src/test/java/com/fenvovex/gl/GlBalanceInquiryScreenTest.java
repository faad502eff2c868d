/*
 * Posts two balanced journals in division BQ, then checks the balance inquiry screen summed by
 * journal and by period for the current fiscal year. It also checks that a year that is not a
 * number is refused.
 */
package com.fenvovex.gl;

import static org.junit.Assert.assertTrue;

import com.fenvovex.TestSupport;
import com.fenvovex.rules.CompanyInfo;

import org.junit.Test;

/** The balance inquiry screen gl/glbalanceinquiry.jsp (gl.GlBalanceInquiryPage). */
public class GlBalanceInquiryScreenTest {

    @Test
    public void postedAmountsAreSummedByJournal() throws Exception {
        TestSupport.Browser browser = TestSupport.browser();
        GlData.account(browser, "BQ1000", "Cash", 1);
        GlData.account(browser, "BQ5000", "Fuel", 5);
        GlData.postJournal(browser, "BQ", "BQ5000", "40", "BQ1000", "-40");
        GlData.postJournal(browser, "BQ", "BQ5000", "2.5", "BQ1000", "-2.5");

        CompanyInfo companyInfo = CompanyInfo.getCompanyInfo(TestSupport.delegator());
        String page = browser.post("/gl/glbalanceinquiry.jsp", "action=query&by=journal&fiscalYear=" + companyInfo.getCurrentGlFiscalYear()
                + "&accountingPeriod=" + companyInfo.getCurrentPeriodNumber());
        // Two journals of two lines each give 4 lines; the debits are 40 + 2.5 = 42.5.
        assertTrue(page, page.contains("<tr id=\"row-BQ\"><td>BQ</td><td>4</td><td class=\"debits\">42.5</td>"));
        // The credits are the negatives of the debits, so the net comes to 0.0.
        assertTrue(page.contains("<td class=\"net\">0.0</td>"));

        page = browser.post("/gl/glbalanceinquiry.jsp", "action=query&by=period&fiscalYear=" + companyInfo.getCurrentGlFiscalYear());
        // Summed by period, the rows carry two-digit period ids, so the first period appears as
        // row-01.
        assertTrue(page, page.contains("<tr id=\"row-01\">"));
        assertTrue(browser.post("/gl/glbalanceinquiry.jsp", "action=query&by=journal&fiscalYear=abc").contains("must be numbers"));
    }
}
