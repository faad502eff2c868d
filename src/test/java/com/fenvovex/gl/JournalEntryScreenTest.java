/*
 * Tests the journal master screen and the journal entry screen end to end. Journal codes are kept
 * on the master. A journal is then started, given lines, saved into GlWork, printed and posted,
 * after which its GlWork rows are gone and GlTransaction and GeneralLedger hold the amounts. The
 * addLine and save requests carry no journal id, so the entry in progress is held for the browser
 * between requests, and start, addLine and save must follow in that order on one browser. Other
 * tests cover changing and deleting saved journals, required and recurring journals, and refused
 * input.
 */
package com.fenvovex.gl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fenvovex.TestSupport;
import com.fenvovex.rules.CompanyInfo;

import java.util.List;

import org.junit.Test;
import org.ofbiz.base.util.UtilMisc;
import org.ofbiz.entity.GenericDelegator;

/**
 * The journal master screen gl/journalmaster.jsp (gl.JournalMasterMaint) and the journal entry
 * screen gl/journalentry.jsp (gl.JournalEntryPage): a balanced journal is entered, saved, printed
 * and posted to the ledger.
 */
public class JournalEntryScreenTest {

    /**
     * Builds the start request for a journal code. It uses the current GL fiscal year and period,
     * a fixed entry date, reference R1 and memo Rent.
     */
    private static String header(String journalCode) throws Exception {
        CompanyInfo companyInfo = CompanyInfo.getCompanyInfo(TestSupport.delegator());
        return "action=start&journalCode=" + journalCode + "&fiscalYear=" + companyInfo.getCurrentGlFiscalYear()
                + "&accountingPeriod=" + companyInfo.getCurrentPeriodNumber() + "&entryDate=2030-01-15&reference=R1&memo=Rent";
    }

    @Test
    public void journalMasterListsAndPrintsJournals() throws Exception {
        TestSupport.Browser browser = TestSupport.browser();
        // jm1 is reported as JM1, so journal codes are upper-cased on save.
        assertTrue(browser.post("/gl/journalmaster.jsp", "action=save&journalCode=jm1&description=Month+end&divisionCode=1&recurringFlag=Y&requiredFlag=N")
                .contains("Journal JM1 added."));
        // Saving JM1 again changes the existing journal and turns recurringFlag to N.
        assertTrue(browser.post("/gl/journalmaster.jsp", "action=save&journalCode=JM1&description=Month+end+2&recurringFlag=N&requiredFlag=N")
                .contains("Journal JM1 changed."));
        // An empty description is refused, so JM2 is never stored.
        assertTrue(browser.post("/gl/journalmaster.jsp", "action=save&journalCode=JM2&description=").contains("Enter a description."));
        // The query on JM finds only JM1 because JM2 was refused, which gives "1 records."
        String page = browser.post("/gl/journalmaster.jsp", "action=query&journalCode=JM");
        assertTrue(page, page.contains("Month end 2"));
        assertTrue(page.contains("1 records."));
        // Flags are stored as "0" or "1" rather than N or Y, so the N sent above reads back as
        // "0".
        assertEquals("0", TestSupport.delegator().findByPrimaryKey("GlJournal", UtilMisc.toMap("journalCode", "JM1")).getString("recurringFlag"));
        // The query writes the journal master PDF, which is fetched with status 200.
        String pdf = browser.get("/rpt/journalMaster.pdf");
        assertEquals(200, browser.status);
        assertTrue(pdf.startsWith("%PDF"));
    }

    @Test
    public void aBalancedJournalIsSavedPrintedAndPostedToTheLedger() throws Exception {
        GenericDelegator delegator = TestSupport.delegator();
        TestSupport.Browser browser = TestSupport.browser();
        // The accounts are created through the chart screen so the lines below can name them.
        browser.post("/gl/glchart.jsp", "action=save&glCode=J1000&description=Cash&type=1");
        browser.post("/gl/glchart.jsp", "action=save&glCode=J5000&description=Rent&type=5");
        browser.post("/gl/journalmaster.jsp", "action=save&journalCode=GJ&description=General&recurringFlag=N&requiredFlag=N");

        assertTrue(browser.get("/gl/journalentry.jsp?action=new").contains("New journal"));
        String page = browser.post("/gl/journalentry.jsp", header("GJ"));
        assertTrue(page, page.contains("Add a line"));
        // The rent debit of 125.50 and the cash credit of -125.50 balance. After both lines,
        // debits total 125.5.
        browser.post("/gl/journalentry.jsp", "action=addLine&glCode=J5000&amount=125.50");
        page = browser.post("/gl/journalentry.jsp", "action=addLine&glCode=J1000&amount=-125.50");
        assertTrue(page, page.contains("<td id=\"debits\">125.5</td>"));
        // Saving writes one GlWork row per line, two in all for GJ.
        page = browser.post("/gl/journalentry.jsp", "action=save");
        assertTrue(page, page.contains("saved."));
        assertEquals(2, delegator.findByAnd("GlWork", UtilMisc.toMap("journalCode", "GJ")).size());

        page = browser.get("/gl/journalentry.jsp?action=list");
        assertTrue(page, page.contains("Unprinted journals"));
        // Group 0 prints the one unprinted journal and writes the journal entry PDF.
        page = browser.post("/gl/journalentry.jsp", "action=print&group=0");
        assertTrue(page, page.contains("1 journals printed"));
        assertTrue(browser.get("/rpt/journalEntry.pdf").startsWith("%PDF"));

        // The post view lists printed journals, so this follows the print step.
        page = browser.get("/gl/journalentry.jsp?action=post");
        assertTrue(page, page.contains("Printed journals to post"));
        // Posting group 0 posts the journal and writes the journal entry PDF again.
        page = browser.post("/gl/journalentry.jsp", "action=postSelected&group=0");
        assertTrue(page, page.contains("1 journals posted."));
        assertTrue(browser.get("/rpt/journalEntry.pdf").startsWith("%PDF"));

        // Posting moves the two lines out of GlWork into GlTransaction. The rent balance becomes
        // 125.5, and cash becomes -125.5, since credits are kept negative.
        assertEquals(0, delegator.findByAnd("GlWork", UtilMisc.toMap("journalCode", "GJ")).size());
        List posted = delegator.findByAnd("GlTransaction", UtilMisc.toMap("journalCode", "GJ"));
        assertEquals(2, posted.size());
        assertEquals(125.5, delegator.findByPrimaryKey("GeneralLedger", UtilMisc.toMap("glCode", "J5000")).getDouble("balance").doubleValue(), 0.001);
        assertEquals(-125.5, delegator.findByPrimaryKey("GeneralLedger", UtilMisc.toMap("glCode", "J1000")).getDouble("balance").doubleValue(), 0.001);
    }

    @Test
    public void aSavedJournalIsChangedAndAnotherDeletedBeforePosting() throws Exception {
        TestSupport.Browser browser = TestSupport.browser();
        browser.post("/gl/glchart.jsp", "action=save&glCode=U1000&description=Cash&type=1");
        browser.post("/gl/glchart.jsp", "action=save&glCode=U5000&description=Rent&type=5");
        browser.post("/gl/journalmaster.jsp", "action=save&journalCode=UJ&description=General&recurringFlag=N&requiredFlag=N");
        String[] ids = new String[2];
        // Two journals are saved, one at 40 and one at 80. The "-" prefix turns (i + 1) * 40 into
        // -40 or -80.
        for (int i = 0; i < 2; i++) {
            browser.post("/gl/journalentry.jsp", header("UJ"));
            browser.post("/gl/journalentry.jsp", "action=addLine&glCode=U5000&amount=" + (i + 1) * 40);
            browser.post("/gl/journalentry.jsp", "action=addLine&glCode=U1000&amount=-" + (i + 1) * 40);
            // The journal number is cut out of the "Journal N saved" reply. (?s) lets .* run
            // across line breaks in the page.
            ids[i] = browser.post("/gl/journalentry.jsp", "action=save").replaceAll("(?s).*Journal (\\d+) saved.*", "$1");
        }
        assertTrue(browser.get("/gl/journalentry.jsp?action=update").contains("<tr><td>" + ids[0] + "</td><td>UJ</td>"));
        // Loads the first saved journal back into the entry screen so its lines can be edited.
        browser.get("/gl/journalentry.jsp?action=change&seqJournalId=" + ids[0]);
        assertTrue(browser.get("/gl/journalentry.jsp?action=editLine&line=1").contains("name=\"amount\" value=\"40.0\""));
        browser.post("/gl/journalentry.jsp", "action=addLine&glCode=U5000&amount=55");
        browser.get("/gl/journalentry.jsp?action=editLine&line=2");
        browser.post("/gl/journalentry.jsp", "action=addLine&glCode=U1000&amount=-55");
        assertTrue(browser.post("/gl/journalentry.jsp", "action=save").contains("Journal " + ids[0] + " saved."));
        browser.get("/gl/journalentry.jsp?action=update");
        // The second journal, at 80, is deleted before posting, so none of its amount reaches the
        // ledger.
        assertTrue(browser.get("/gl/journalentry.jsp?action=deleteJournal&seqJournalId=" + ids[1]).contains("Journal " + ids[1] + " deleted."));

        // Posts everything still waiting. UJ ends with the two edited lines, and U5000 ends at
        // 55.0.
        GlData.postAllWaiting(browser);
        assertEquals(2, TestSupport.delegator().findByAnd("GlTransaction", UtilMisc.toMap("journalCode", "UJ")).size());
        assertEquals(55.0, TestSupport.delegator().findByPrimaryKey("GeneralLedger", UtilMisc.toMap("glCode", "U5000")).getDouble("balance").doubleValue(), 0.001);
    }

    @Test
    public void postingARequiredRecurringJournalMarksItPostedForThePeriodClose() throws Exception {
        TestSupport.Browser browser = TestSupport.browser();
        browser.post("/gl/glchart.jsp", "action=save&glCode=Q1000&description=Cash&type=1");
        browser.post("/gl/glchart.jsp", "action=save&glCode=Q5000&description=Rent&type=5");
        // QJ is both recurring and required.
        browser.post("/gl/journalmaster.jsp", "action=save&journalCode=QJ&description=Monthly+rent&recurringFlag=Y&requiredFlag=Y");
        // The year-end update is refused while a required journal has neither activity nor a
        // posting.
        assertTrue(browser.post("/gl/glendofperiodupdate.jsp", "action=year").contains("A required journal has no activity and no posting."));
        browser.post("/gl/journalentry.jsp", header("QJ"));
        browser.post("/gl/journalentry.jsp", "action=addLine&glCode=Q5000&amount=75");
        browser.post("/gl/journalentry.jsp", "action=addLine&glCode=Q1000&amount=-75");
        browser.post("/gl/journalentry.jsp", "action=save");
        // Posting QJ sets its postingFlag to "1", which the period close reads.
        GlData.postAllWaiting(browser);
        assertEquals("1", TestSupport.delegator().findByPrimaryKey("GlJournal", UtilMisc.toMap("journalCode", "QJ")).getString("postingFlag"));
        // no required journal is left to the other tests' closes
        browser.post("/gl/journalmaster.jsp", "action=save&journalCode=QJ&description=Monthly+rent&recurringFlag=Y&requiredFlag=N");
    }

    @Test
    public void anEntrySavedAsRecurringIsListedUsedAndDeleted() throws Exception {
        TestSupport.Browser browser = TestSupport.browser();
        browser.post("/gl/glchart.jsp", "action=save&glCode=R1000&description=Cash&type=1");
        browser.post("/gl/glchart.jsp", "action=save&glCode=R5000&description=Rent&type=5");
        // RJ is saved as a recurring journal so its entry can be kept as a recurring entry.
        browser.post("/gl/journalmaster.jsp", "action=save&journalCode=RJ&description=Monthly+rent&recurringFlag=Y&requiredFlag=N");
        browser.post("/gl/journalentry.jsp", header("RJ"));
        browser.post("/gl/journalentry.jsp", "action=addLine&glCode=R5000&amount=250");
        browser.post("/gl/journalentry.jsp", "action=addLine&glCode=R1000&amount=-250");
        // saveRecurring keeps the two entered lines as a recurring entry of journal RJ, and the
        // reply counts them.
        String page = browser.post("/gl/journalentry.jsp", "action=saveRecurring");
        assertTrue(page, page.contains("Recurring entry of journal RJ saved with 2 lines."));
        // The recurring list shows the journal code, its description and the number of stored
        // lines.
        assertTrue(browser.get("/gl/journalentry.jsp?action=recurring").contains("<tr><td>RJ</td><td>Monthly rent</td><td>2</td>"));

        // Starting RJ again fills in the stored lines, so debits and credits are both 250.0
        // without any addLine. Credits are shown as positive here.
        page = browser.post("/gl/journalentry.jsp", header("RJ"));
        assertTrue(page, page.contains("<td id=\"debits\">250.0</td><td id=\"credits\">250.0</td>"));
        // Deleting removes every RecurringJournal row of RJ.
        page = browser.get("/gl/journalentry.jsp?action=deleteRecurring&journalCode=RJ");
        assertTrue(page, page.contains("Recurring entry of journal RJ deleted."));
        assertEquals(0, TestSupport.delegator().findByAnd("RecurringJournal", UtilMisc.toMap("journalCode", "RJ")).size());
    }

    @Test
    public void anUnbalancedJournalOrAnUnknownAccountIsRefused() throws Exception {
        TestSupport.Browser browser = TestSupport.browser();
        browser.post("/gl/glchart.jsp", "action=save&glCode=K1000&description=Cash&type=1");
        browser.post("/gl/journalmaster.jsp", "action=save&journalCode=KJ&description=Other&recurringFlag=N&requiredFlag=N");

        // An unknown journal code is refused at the start step.
        assertTrue(browser.post("/gl/journalentry.jsp", header("NOPE")).contains("Journal code NOPE does not exist."));
        browser.post("/gl/journalentry.jsp", header("KJ"));
        // An unknown account is refused when the line is added.
        assertTrue(browser.post("/gl/journalentry.jsp", "action=addLine&glCode=K9999&amount=5").contains("GL code K9999 does not exist."));
        // A single debit of 40 with no credit leaves the journal 40.0 out of balance. The save is
        // refused and no GlWork row is written.
        browser.post("/gl/journalentry.jsp", "action=addLine&glCode=K1000&amount=40");
        assertTrue(browser.post("/gl/journalentry.jsp", "action=save").contains("out of balance by 40.0"));
        assertEquals(0, TestSupport.delegator().findByAnd("GlWork", UtilMisc.toMap("journalCode", "KJ")).size());
    }
}
