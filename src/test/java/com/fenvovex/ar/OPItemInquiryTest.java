/*
 * Tests the open item inquiry screen in its three modes, chosen by the inquiry parameter. The open
 * mode lists items in a date range with their transactions, the paid mode reads items from the
 * history entities, and the aging mode sorts items by days outstanding. Each query is checked for
 * item order, for the figure in the balance span and, where fetched, for the PDF report of the
 * last query.
 */
package com.fenvovex.ar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.ofbiz.base.util.UtilMisc;

import com.fenvovex.TestSupport;

/** Open item inquiry, ar/opiteminquiry.jsp (ar6070). */
public class OPItemInquiryTest {

    private static final String URL = "/ar/opiteminquiry.jsp";

    @Test
    public void openItemsWithTheirTransactionsBalanceAndReport() throws Exception {
        ArTestData.division("01");
        ArTestData.customer("OI100", "INQUIRY CUSTOMER", 85);
        // INV31 was 100, with 60 left after the -40 payment created below. INV33 is dated years
        // before the queried range.
        ArTestData.invoice("OI100", "01", "INV31", "2026-01-10", 100, 60);
        ArTestData.invoice("OI100", "01", "INV32", "2026-02-10", 25, 25);
        ArTestData.invoice("OI100", "01", "INV33", "2020-02-10", 10, 10);
        ArTestData.delegator().create("ArTransaction", UtilMisc.toMap("customerCode", "OI100", "divisionCode", "01",
                "reference", "INV31", "transactionType", "P", "amount", new Double(-40),
                "transactionDate", java.sql.Date.valueOf("2026-01-20"), "transactionReferenceNumber", "CHK77"));

        TestSupport.Browser b = TestSupport.browser();
        b.get(URL + "?firstVisit=true");
        // The lower-case code is accepted, and the range covers INV31 and INV32 only.
        String page = b.post(URL, "action=query&customerCode=oi100&inquiry=open&startDate=01/01/2026&endDate=12/31/2026");
        assertTrue(page, page.contains("INQUIRY CUSTOMER"));
        // two open items in the range, the first followed by its payment
        int inv31 = page.indexOf("INV31"), payment = page.indexOf("-40.0"), inv32 = page.indexOf("INV32");
        assertTrue(page, inv31 > 0 && payment > inv31 && inv32 > payment);
        assertFalse(page, page.contains("INV33"));
        // 85.0 is both the customer's balance and the sum of the two listed balances, 60 + 25.
        assertTrue(page, page.contains("<span id=\"balance\">85.0</span>"));
        assertTrue(page, page.contains("/rpt/opItemInquiry.pdf"));
    }

    @Test
    public void paidItemsFromHistoryWithTheirTransactionsAndReport() throws Exception {
        ArTestData.division("01");
        ArTestData.customer("OI200", "PAID CUSTOMER", 0);
        java.sql.Date d = java.sql.Date.valueOf("2026-03-05");
        // Paid items exist only in ArHistory and ArTransactionHistory; no open item or customer
        // balance is created for PD41.
        ArTestData.delegator().create("ArHistory", UtilMisc.toMap("customerCode", "OI200", "divisionCode", "01",
                "invoiceCode", "PD41", "invoiceDate", d, "invoiceAmount", new Double(70)));
        ArTestData.delegator().create("ArTransactionHistory", UtilMisc.toMap("customerCode", "OI200",
                "divisionCode", "01", "invoiceCode", "PD41", "reference", "CHK88", "transactionType", "P",
                "transactionDate", java.sql.Date.valueOf("2026-03-20"), "amount", new Double(-70)));

        TestSupport.Browser b = TestSupport.browser();
        // No firstVisit load comes first, so the query on its own must return status 200.
        String page = b.post(URL, "action=query&customerCode=OI200&inquiry=paid&startDate=01/01/2026&endDate=12/31/2026");
        assertEquals(page, 200, b.status);
        int invoice = page.indexOf("PD41"), payment = page.indexOf("-70.0");
        assertTrue(page, invoice > 0 && payment > invoice && page.contains("2026-03-20"));
        // The balance shown is 70, the paid invoice's amount, though the customer balance is 0.
        assertTrue(page, page.contains("<span id=\"balance\">70.0</span>"));
        assertTrue(b.get("/rpt/opItemInquiry.pdf").startsWith("%PDF"));
    }

    @Test
    public void agingPutsEachOpenItemInItsColumn() throws Exception {
        ArTestData.division("01");
        ArTestData.customer("OI300", "AGING CUSTOMER", 0);
        // AG51 is dated on the company's business date, so the screen is expected to age it into
        // the current column. AG52 is many years older than 120 days.
        java.util.Date business = com.fenvovex.rules.CompanyInfo.getCompanyInfo(ArTestData.delegator()).getBusinessDate();
        ArTestData.invoice("OI300", "01", "AG51", new java.sql.Date(business.getTime()).toString(), 30, 30);
        ArTestData.invoice("OI300", "01", "AG52", "2001-01-10", 45, 45);

        TestSupport.Browser b = TestSupport.browser();
        String page = b.post(URL, "action=query&customerCode=OI300&inquiry=aging");
        assertEquals(page, 200, b.status);
        assertTrue(page, page.contains("<th>balance120days</th>"));
        // AG52 (older than 120 days) holds 45.0 in the last column, AG51 30.0 as current
        String row52 = page.substring(page.indexOf("AG52"));
        row52 = row52.substring(0, row52.indexOf("</tr>"));
        assertTrue(row52, row52.endsWith("<td>0.0</td><td>45.0</td>"));
        String row51 = page.substring(page.indexOf("AG51"));
        row51 = row51.substring(0, row51.indexOf("</tr>"));
        assertTrue(row51, row51.contains("<td>30.0</td><td>0.0</td><td>0.0</td><td>0.0</td><td>0.0</td>"));
        // 75.0 = 30 + 45, although the customer was created with a balance of 0, so the figure is
        // summed from the items.
        assertTrue(page, page.contains("<span id=\"balance\">75.0</span>"));
        assertTrue(b.get("/rpt/opItemInquiry.pdf").startsWith("%PDF"));
    }

    @Test
    public void unknownCustomerIsReported() throws Exception {
        TestSupport.Browser b = TestSupport.browser();
        String page = b.post(URL, "action=query&customerCode=nobody&inquiry=open");
        // The code is reported upper-cased, and no results block is rendered.
        assertTrue(page, page.contains("Customer NOBODY is not on file."));
        assertFalse(page, page.contains("id=\"results\""));
    }
}
