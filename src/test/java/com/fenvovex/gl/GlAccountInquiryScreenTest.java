/*
 * Sets up two accounts with the AQ prefix and posts two balanced journals through GlData. It then
 * drives the account inquiry screen: a find by code prefix, a code that matches nothing, a find
 * that narrows to one account, and a transactions query for the current period. That query's
 * account, total, count and PDF report are checked.
 */
package com.fenvovex.gl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fenvovex.TestSupport;
import com.fenvovex.rules.CompanyInfo;

import org.junit.Test;

/** The account inquiry screen gl/glaccountinquiry.jsp (gl.GlAccountInquiryPage). */
public class GlAccountInquiryScreenTest {

    @Test
    public void anAccountShowsItsPostedTransactionsAndBalances() throws Exception {
        TestSupport.Browser browser = TestSupport.browser();
        GlData.account(browser, "AQ1000", "Petty cash", 1);
        GlData.account(browser, "AQ6000", "Postage", 5);
        // Each journal debits Postage and credits Petty cash by the same amount, so both journals
        // balance.
        GlData.postJournal(browser, "AQ", "AQ6000", "75", "AQ1000", "-75");
        GlData.postJournal(browser, "AQ", "AQ6000", "5.25", "AQ1000", "-5.25");

        String page = browser.post("/gl/glaccountinquiry.jsp", "action=find&glCode=AQ");
        assertTrue(page, page.contains("Petty cash"));
        assertTrue(page.contains("Postage"));
        assertTrue(browser.post("/gl/glaccountinquiry.jsp", "action=find&glCode=NOSUCH").contains("No account found."));
        // The reply is not checked. The transactions request below names no account, so it relies
        // on the screen keeping AQ6000 selected from this find.
        browser.post("/gl/glaccountinquiry.jsp", "action=find&glCode=AQ6");

        CompanyInfo companyInfo = CompanyInfo.getCompanyInfo(TestSupport.delegator());
        page = browser.post("/gl/glaccountinquiry.jsp", "action=transactions&pos=0&fiscalYear=" + companyInfo.getCurrentGlFiscalYear()
                + "&accountingPeriod=" + companyInfo.getCurrentPeriodNumber() + "&divisionCode=AQ");
        assertTrue(page, page.contains("<span id=\"glCode\">AQ6000</span>"));
        // 75 + 5.25 = 80.25, the two postings to AQ6000 in the current period.
        assertTrue(page.contains("<span id=\"sumAmount\">80.25</span>"));
        assertTrue(page.contains("2 records."));
        String pdf = browser.get("/rpt/glAccountInquiry.pdf");
        assertEquals(200, browser.status);
        assertTrue(pdf.startsWith("%PDF"));
    }
}
