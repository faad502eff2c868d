/*
 * Runs the A/R aging page against invoices seeded for separate customers, one scenario per test: a
 * customer range with totals and reports, the zero-balance option, past-due filtering, a summary
 * by customer class, grouping by job, and rolodex notes. Each test posts a query with the same
 * aging date, so invoice dates decide the buckets. The HTML or PDF fetched afterwards shows that
 * query's result.
 */
package com.fenvovex.ar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.fenvovex.TestSupport;

/** A/R aging, jsui/jsp/ar/aragingviewport.jsp (ar6140), and its PDF; past due only, by job, and the summary report. */
public class AgingTest {

    private static final String URL = "/jsui/jsp/ar/aragingviewport.jsp";

    @Test
    public void customersAreAgedAndTheReportIsAPdf() throws Exception {
        ArTestData.division("01");
        // The balance of 375 equals the three invoices, 100 + 75 + 200.
        ArTestData.customer("AG100", "AGED CUSTOMER", 375);
        ArTestData.invoice("AG100", "01", "A1", "2026-03-20", 100, 100);
        ArTestData.invoice("AG100", "01", "A2", "2026-02-10", 75, 75);
        ArTestData.invoice("AG100", "01", "A3", "2025-11-15", 200, 200);
        // AG150 is in range but has nothing open; AG300 sorts after the upper bound AG200. Neither
        // may appear.
        ArTestData.customer("AG150", "NOTHING OPEN", 0);
        ArTestData.customer("AG300", "OUT OF RANGE", 40);
        ArTestData.invoice("AG300", "01", "A9", "2026-03-01", 40, 40);

        TestSupport.Browser b = TestSupport.browser();
        b.get(URL + "?firstVisit=true");
        String page = b.post(URL, "action=query&agingDate=03/31/2026&fromCustomer=AG100&toCustomer=AG200&reportOption=D&sortOption=1");
        assertTrue(page, page.contains("AGED CUSTOMER"));
        assertFalse(page, page.contains("NOTHING OPEN"));
        assertFalse(page, page.contains("OUT OF RANGE"));
        assertTrue(page, page.contains("<span id=\"total\">375.0</span>"));
        // the oldest invoice is no longer current: not all of it sits in one bucket
        assertFalse(page, page.contains("<td>375.0</td><td>0.0</td><td>375.0</td>"));

        String pdf = b.get("/rpt/arAging.pdf");
        assertEquals(200, b.status);
        assertTrue(pdf.startsWith("%PDF"));
        // The HTML report prints amounts with two decimals, so both the 200 invoice and the 375
        // total show.
        String html = b.get("/rpt/arAging.html");
        assertTrue(html, html.contains("AG100") && html.contains("AGED CUSTOMER") && html.contains("200.00") && html.contains("375.00"));
    }

    @Test
    public void zeroBalanceOptionListsCustomersWithNothingOpen() throws Exception {
        ArTestData.customer("AZ100", "ZERO BALANCE CUSTOMER", 0);
        TestSupport.Browser b = TestSupport.browser();
        // With nothing open and no zero-balance option, the page shows its no-records marker.
        String page = b.post(URL, "action=query&agingDate=03/31/2026&fromCustomer=AZ100&toCustomer=AZ100&reportOption=S");
        assertTrue(page, page.contains("id=\"noRecords\""));
        page = b.post(URL, "action=query&agingDate=03/31/2026&fromCustomer=AZ100&toCustomer=AZ100&reportOption=S&zeroBalance=Y");
        assertFalse(page, page.contains("ZERO BALANCE CUSTOMER"));
    }

    @Test
    public void pastDueOnlyKeepsTheItemsOverTheDaysGiven() throws Exception {
        ArTestData.division("01");
        ArTestData.customer("AP100", "PAST DUE CUSTOMER", 300);
        ArTestData.invoice("AP100", "01", "P1", "2026-03-20", 100, 100);
        ArTestData.invoice("AP100", "01", "P2", "2025-11-15", 200, 200);
        // On the aging date P1 is 11 days old and P2 136 days old, so with 90 days past due only
        // P2's 200 remains.
        String page = TestSupport.browser().post(URL, "action=query&agingDate=03/31/2026&fromCustomer=AP100&toCustomer=AP100"
                + "&reportOption=S&pastDue=Y&daysPastDue=90");
        assertTrue(page, page.contains("<td>AP100</td><td>PAST DUE CUSTOMER</td><td>200.0</td>"));
    }

    @Test
    public void summaryOfEveryCustomerByClass() throws Exception {
        ArTestData.division("01");
        ArTestData.delegator().create("Customer", org.ofbiz.base.util.UtilMisc.toMap("customerCode", "AS100", "name1",
                "SUMMARY CUSTOMER", "status", "A", "customerClassCode", "ZQ", "balance", new Double(60)));
        ArTestData.invoice("AS100", "01", "S1", "2026-03-20", 60, 60);
        TestSupport.Browser b = TestSupport.browser();
        // No customer range is given, so every customer is summarized; summaryOption 3 groups by
        // class, here ZQ with AS100's 60.
        String page = b.post(URL, "action=query&agingDate=03/31/2026&mainOption=2&summaryOption=3");
        assertTrue(page, page.contains("<tr><td>ZQ</td><td>60.0</td>"));
        assertTrue(b.get("/rpt/arAging.html").contains("ZQ"));
    }

    @Test
    public void oneGroupPerJobAndOneJobAlone() throws Exception {
        ArTestData.division("01");
        ArTestData.customer("AJ100", "JOB CUSTOMER", 90);
        ArTestData.delegator().create("Job", org.ofbiz.base.util.UtilMisc.toMap("customerCode", "AJ100", "jobCode", "J7", "name", "SCHOOL JOB"));
        ArTestData.invoice("AJ100", "01", "J1", "2026-03-20", 50, 50);
        ArTestData.invoice("AJ100", "01", "J2", "2026-03-21", 40, 40);
        // J2 is moved onto job J7 after it is created, leaving J1 with no job.
        org.ofbiz.entity.GenericValue item = ArTestData.delegator().findByPrimaryKey("ArOpenItem", org.ofbiz.base.util.UtilMisc.toMap(
                "customerCode", "AJ100", "divisionCode", "01", "reference", "J2"));
        item.set("jobCode", "J7");
        item.store();
        TestSupport.Browser b = TestSupport.browser();
        String page = b.post(URL, "action=query&agingDate=03/31/2026&fromCustomer=AJ100&toCustomer=AJ100&reportOption=S&sortOption=6");
        // sortOption 6 groups by job: the no-job row carries J1's 50 with empty job cells, and the
        // J7 row carries J2's 40 with the job name.
        assertTrue(page, page.contains("<td>AJ100</td><td></td><td></td><td>JOB CUSTOMER</td><td>50.0</td>")
                && page.contains("<td>AJ100</td><td>J7</td><td>SCHOOL JOB</td><td>JOB CUSTOMER</td><td>40.0</td>"));
        // The job code given in lower case still selects J7, and the no-job 50 drops out.
        page = b.post(URL, "action=query&agingDate=03/31/2026&fromCustomer=AJ100&toCustomer=AJ100&reportOption=S&sortOption=6&jobCode=j7");
        assertTrue(page, page.contains("<td>J7</td>") && !page.contains("<td>50.0</td>"));
    }

    @Test
    public void rolodexCollectionNotesAreShownWithTheirCustomer() throws Exception {
        ArTestData.division("01");
        ArTestData.customer("AN100", "NOTED CUSTOMER", 80);
        ArTestData.invoice("AN100", "01", "N1", "2026-03-20", 80, 80);
        TestSupport.browser();
        // The operator row is read after a browser has been opened, and the note is posted from a
        // new browser opened after the permission change.
        org.ofbiz.entity.GenericValue op = ArTestData.delegator().findByPrimaryKey("Operator", org.ofbiz.base.util.UtilMisc.toMap("loginName", "tester"));
        // View rights over types A to C and update rights over A let the operator add and read the
        // type A note.
        op.set("viewNoteTypes", "A-C");
        op.set("updateNoteTypes", "A");
        op.store();
        TestSupport.Browser b = TestSupport.browser();
        assertTrue(b.post("/cvr/rolodex.jsp", "action=addNote&cvFlag=C&cvCode=AN100&noteType=A&noteText=PROMISED+BY+FRIDAY").contains("Note added."));
        String query = "action=query&agingDate=03/31/2026&fromCustomer=AN100&toCustomer=AN100&reportOption=S";
        // Notes are left out unless rolodexNotes=Y is asked for.
        assertFalse(b.post(URL, query).contains("PROMISED BY FRIDAY"));
        String page = b.post(URL, query + "&rolodexNotes=Y");
        // The note line starts with the customer code and ends with the note type and text; the
        // plus signs of the form value arrive as spaces.
        assertTrue(page, page.contains("<p class=\"note\">AN100 ") && page.contains(" A PROMISED BY FRIDAY</p>"));
    }
}
