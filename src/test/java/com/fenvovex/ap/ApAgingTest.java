/*
 * Checks the A/P aging screen against three open items of vendor AG1 in division AG, aged as of
 * 12/15/26. The runs age by due date or by invoice date, use default or given columns, and cover
 * the detail, vendor and summary report options. After a run, the PDF and HTML reports are fetched
 * with the same browser, and the A/P summary screen must total the division. setUp makes the
 * shared items once for the class; eachVendorCountsAllItsItems uses its own division AH, so its
 * items never enter the AG totals.
 */
package com.fenvovex.ap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import com.fenvovex.TestSupport;

/** ap/apaging.jsp and ap/apsummary.jsp: open items aged into columns, summarized, with the PDF. */
public class ApAgingTest {

    /**
     * The items are 120 due 10/31, 80 due 12/20 and 50 due 01/30, and every AG total below is
     * built from these three amounts.
     */
    @BeforeClass
    public static void setUp() throws Exception {
        ApTestData.vendor("AG1");
        ApTestData.openItem("AG1", "AGV1", "AGINV1", "2026-10-01", "2026-10-31", 120.0, "AG");
        ApTestData.openItem("AG1", "AGV2", "AGINV2", "2026-11-20", "2026-12-20", 80.0, "AG");
        ApTestData.openItem("AG1", "AGV3", "AGINV3", "2026-12-30", "2027-01-30", 50.0, "AG");
    }

    @Test
    public void openItemsAreAgedByDueDateWithTheReport() throws Exception {
        TestSupport.Browser b = TestSupport.browser();
        b.get("/ap/apaging.jsp");
        // as of 12/15/26: due 10/31 is 45 days past due (by due date the second column, 31-60 past),
        // due 12/20 and 01/30 are current
        String page = b.get("/ap/apaging.jsp?run=Y&divisionCode=AG&ageBy=D&agingDate=12/15/26&reportOption=D");
        assertTrue(page, page.contains("AGINV1"));
        // By due date, 80 + 50 = 130 is current and the 120 item lands in column 2.
        assertTrue(page, page.contains("<span id=\"total0\">130.0</span>"));
        assertTrue(page, page.contains("<span id=\"total1\">0.0</span>"));
        assertTrue(page, page.contains("<span id=\"total2\">120.0</span>"));
        String pdf = b.get("/rpt/apAging.pdf");
        assertEquals(200, b.status);
        assertTrue(pdf.startsWith("%PDF"));

        page = b.get("/ap/apaging.jsp?run=Y&divisionCode=AG&ageBy=D&agingDate=12/15/26&reportOption=V");
        // The vendor row shows AG1, its five column totals and its item count of 3.
        assertTrue(page, page.matches("(?s).*<td>AG1</td><td>130.0</td><td>0.0</td><td>120.0</td><td>0.0</td><td>0.0</td><td>3</td>.*"));
        pdf = b.get("/rpt/apAging.pdf");
        assertTrue(pdf.startsWith("%PDF"));
        // With the summary option, the HTML report must still show the division with its 130 and
        // 120 totals.
        b.get("/ap/apaging.jsp?run=Y&divisionCode=AG&ageBy=D&agingDate=12/15/26&reportOption=S");
        b.get("/rpt/apAging.pdf");
        String html = b.get("/rpt/apAging.html");
        assertTrue(html, html.contains("AG") && html.contains("130") && html.contains("120"));

        page = b.get("/ap/apsummary.jsp");
        assertTrue(page, page.contains("<td>AG</td>"));
        // 250.0 is the whole AG balance, 120 + 80 + 50.
        assertTrue(page, page.contains("250.0"));
        pdf = b.get("/rpt/apSummary.pdf");
        assertEquals(200, b.status);
        assertTrue(pdf.startsWith("%PDF"));
    }

    @Test
    public void itemsAreAgedIntoTheColumnsGiven() throws Exception {
        // by invoice date in 15/45/75/105-day columns: 11/20 is 25 days old (16-45), 10/01 is 75 days old (46-75)
        String page = TestSupport.browser().get("/ap/apaging.jsp?run=Y&divisionCode=AG&ageBy=I&agingDate=12/15/26&reportOption=D"
                + "&includeFutureInvoiceDates=N&dateTypeOption=2&column1=15&column2=45&column3=75&column4=105");
        // The page names the custom column bounds it aged by.
        assertTrue(page, page.contains("columns over 15/45/75/105 days."));
        // The 12/30 invoice is after the aging date and is left out, so nothing is current; 80 (25
        // days old) and 120 (75 days old) land in columns 1 and 2.
        assertTrue(page, page.contains("<span id=\"total0\">0.0</span>"));
        assertTrue(page, page.contains("<span id=\"total1\">80.0</span>"));
        assertTrue(page, page.contains("<span id=\"total2\">120.0</span>"));
    }

    @Test
    public void eachVendorCountsAllItsItems() throws Exception {
        // AH2's two items, 20 + 30 = 50, are both due 12/31, after the aging date, so all of it is
        // current and its count is 2.
        ApTestData.vendor("AH1");
        ApTestData.vendor("AH2");
        ApTestData.openItem("AH1", "AHV1", "AHINV1", "2026-12-01", "2026-12-31", 10.0, "AH");
        ApTestData.openItem("AH2", "AHV2", "AHINV2", "2026-12-01", "2026-12-31", 20.0, "AH");
        ApTestData.openItem("AH2", "AHV3", "AHINV3", "2026-12-02", "2026-12-31", 30.0, "AH");
        String page = TestSupport.browser().get("/ap/apaging.jsp?run=Y&divisionCode=AH&ageBy=D&agingDate=12/15/26&reportOption=V");
        assertTrue(page, page.contains("<td>AH2</td><td>50.0</td><td>0.0</td><td>0.0</td><td>0.0</td><td>0.0</td><td>2</td>"));
    }

    @Test
    public void invoiceDateAgingLeavesOutFutureInvoices() throws Exception {
        TestSupport.Browser b = TestSupport.browser();
        // by invoice date: 10/01 is 75 days old (61-90 column), 11/20 is current, 12/30 is after the aging date
        String page = b.get("/ap/apaging.jsp?run=Y&divisionCode=AG&ageBy=I&agingDate=12/15/26&reportOption=D&includeFutureInvoiceDates=N");
        // 80 is current and 120 is in column 2; the 50 dated 12/30 is in no total, and its invoice
        // is not listed.
        assertTrue(page, page.contains("<span id=\"total0\">80.0</span>"));
        assertTrue(page, page.contains("<span id=\"total1\">0.0</span>"));
        assertTrue(page, page.contains("<span id=\"total2\">120.0</span>"));
        assertFalse(page, page.contains("AGINV3"));
    }
}
