/*
 * Posts two repair journals under journal TS, then searches posted transactions by account,
 * journal and amount. Each search checks the record count and the debit or credit total the page
 * shows.
 */
package com.fenvovex.gl;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fenvovex.TestSupport;

import org.junit.Test;

/** The transaction search screen gl/gltransactionfilesearch.jsp (gl.GlTransactionFileSearchPage). */
public class GlTransactionSearchScreenTest {

    @Test
    public void postedTransactionsAreFoundByAccountAndJournal() throws Exception {
        TestSupport.Browser browser = TestSupport.browser();
        GlData.account(browser, "TS1000", "Cash", 1);
        GlData.account(browser, "TS5000", "Repairs", 5);
        // Each journal debits repairs and credits cash, so TS5000 ends up with debits of 12 and 8.
        GlData.postJournal(browser, "TS", "TS5000", "12", "TS1000", "-12");
        GlData.postJournal(browser, "TS", "TS5000", "8", "TS1000", "-8");

        // The TS5000 filter returns both debit lines, 12 + 8 = 20.0 in total, and no cash line.
        String page = browser.post("/gl/gltransactionfilesearch.jsp", "action=search&glCode=TS5000&journalCode=TS");
        assertTrue(page, page.contains("2 records."));
        assertTrue(page.contains("<span id=\"totalDebits\">20.0</span>"));
        assertFalse(page.contains("TS1000"));

        // amount=-8 matches only the cash credit of the second journal. The credit total is shown
        // as a positive 8.0.
        page = browser.post("/gl/gltransactionfilesearch.jsp", "action=search&journalCode=TS&amount=-8");
        assertTrue(page, page.contains("1 records."));
        assertTrue(page.contains("<span id=\"totalCredits\">8.0</span>"));

        // No line has an amount of -9. The totals still appear, at 0.0, next to "No records."
        page = browser.post("/gl/gltransactionfilesearch.jsp", "action=search&journalCode=TS&amount=-9");
        assertTrue(page, page.contains("No records."));
        assertTrue(page, page.contains("<span id=\"totalCredits\">0.0</span>"));
    }
}
