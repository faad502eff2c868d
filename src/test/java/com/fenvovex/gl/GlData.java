package com.fenvovex.gl;

import com.fenvovex.TestSupport;
import com.fenvovex.rules.CompanyInfo;

/** Ledger data for the screen tests, made through the chart, journal master and journal entry screens. */
final class GlData {

    private GlData() {
    }

    static void account(TestSupport.Browser browser, String glCode, String description, int type) throws Exception {
        browser.post("/gl/glchart.jsp", "action=save&glCode=" + glCode + "&description=" + description.replace(' ', '+') + "&type=" + type);
    }

    /** Enters, prints and posts one journal in the current year and period; lines are glCode, amount pairs, in
     * the division named like the journal. */
    static void postJournal(TestSupport.Browser browser, String journalCode, Object... lines) throws Exception {
        browser.post("/gl/journalmaster.jsp", "action=save&journalCode=" + journalCode + "&description=Journal&recurringFlag=N&requiredFlag=N");
        CompanyInfo companyInfo = CompanyInfo.getCompanyInfo(TestSupport.delegator());
        browser.post("/gl/journalentry.jsp", "action=start&journalCode=" + journalCode + "&fiscalYear=" + companyInfo.getCurrentGlFiscalYear()
                + "&accountingPeriod=" + companyInfo.getCurrentPeriodNumber() + "&entryDate=2030-01-15&reference=REF&memo=Memo");
        for (int i = 0; i < lines.length; i += 2) {
            browser.post("/gl/journalentry.jsp", "action=addLine&glCode=" + lines[i] + "&amount=" + lines[i + 1] + "&entryDivisionCode=" + journalCode);
        }
        browser.post("/gl/journalentry.jsp", "action=save");
        postAllWaiting(browser);
    }

    /** Prints and posts every journal waiting in GlWork, through the journal entry screen. */
    static void postAllWaiting(TestSupport.Browser browser) throws Exception {
        browser.post("/gl/journalentry.jsp", "action=print" + allGroups(browser.get("/gl/journalentry.jsp?action=list")));
        String page = browser.post("/gl/journalentry.jsp", "action=postSelected" + allGroups(browser.get("/gl/journalentry.jsp?action=post")));
        if (!page.contains("journals posted.")) {
            throw new IllegalStateException(page);
        }
    }

    private static String allGroups(String page) {
        StringBuilder groups = new StringBuilder();
        for (int i = 0; page.contains("name=\"group\" value=\"" + i + "\""); i++) {
            groups.append("&group=").append(i);
        }
        return groups.toString();
    }
}
