/*
 * Seeds matching expense and paid history rows for one vendor, then runs the history search page
 * in its expense mode and its check mode, and in a second test in expense mode summarized by
 * fiscal year and period. Each run is followed by a fetch of the PDF in the same session, so the
 * report reflects the search just made.
 */
package com.fenvovex.ap2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.sql.Date;
import java.util.Map;

import org.junit.Test;
import org.ofbiz.base.util.UtilMisc;

import com.fenvovex.TestSupport;

/** ap/aphistoryfilesearch.jsp: the expense history and the paid (check) history searched with their totals and reports. */
public class ApHistoryFileSearchTest {

    @Test
    public void expenseAndCheckHistoryAreSearched() throws Exception {
        TestSupport.delegator().create("Vendor", UtilMisc.toMap("vendorCode", "HS1", "name", "Search Vendor"));
        // Two passes give HSV1 for 10, dated the first of the month and paid by check 000901, and
        // HSV2 for 20, dated the second and paid by check 000902.
        for (int i = 1; i <= 2; i++) {
            Map m = UtilMisc.toMap("vendorCode", "HS1", "voucherCode", "HSV" + i, "invoiceCode", "HSI" + i,
                    "invoiceDate", Date.valueOf("2026-10-0" + i), "accountNumber", "6100", "divisionCode", "HS");
            m.put("invoiceAmount", new Double(10 * i));
            TestSupport.delegator().create("ApExpenseHistory", m);
            Map h = UtilMisc.toMap("vendorCode", "HS1", "voucherCode", "HSV" + i, "invoiceCode", "HSI" + i, "partialPaidFlag", "I",
                    "dueDate", Date.valueOf("2026-11-0" + i), "bankCode", "HSB", "checkNumber", "00090" + i, "divisionCode", "HS");
            h.put("invoiceAmount", new Double(10 * i));
            h.put("discountAmount", new Double(0));
            h.put("checkAmount", new Double(10 * i));
            TestSupport.delegator().create("ApHistory", h);
        }
        TestSupport.Browser b = TestSupport.browser();
        // searchOption 1 reads the expense history; the from-date falls on HSV2's date, so HSV1
        // drops out and the total is HSV2's 20.
        String page = b.get("/ap/aphistoryfilesearch.jsp?run=Y&searchOption=1&sortOption=6&startVendor=HS1&endVendor=HS1&fromDate=10/02/26");
        assertTrue(page, page.contains("<td>HS1</td><td>Search Vendor</td><td>HSV2</td><td>HSI2</td>"));
        assertFalse(page, page.contains("HSV1"));
        assertTrue(page, page.contains("<span id=\"invoiceTotal\">20.0</span>"));
        String pdf = b.get("/rpt/apHistoryFileSearch.pdf");
        assertEquals(200, b.status);
        assertTrue(pdf.startsWith("%PDF"));

        // searchOption 2 reads the check history; both checks fall within 000901 to 000909, giving
        // 2 checks totalling 10 + 20 = 30.
        page = b.get("/ap/aphistoryfilesearch.jsp?run=Y&searchOption=2&sortOption=1&bankCode=HSB&startCheck=000901&endCheck=000909");
        assertTrue(page, page.contains("<span id=\"totalChecks\">2</span>"));
        assertTrue(page, page.contains("<span id=\"invoiceTotal\">30.0</span>"));
        assertTrue(page, page.contains("<td>HSB</td><td>000901</td>"));
        pdf = b.get("/rpt/apHistoryFileSearch.pdf");
        assertEquals(200, b.status);
        assertTrue(pdf.startsWith("%PDF"));
    }

    @Test
    public void expenseHistoryIsSummarizedByFiscalPeriod() throws Exception {
        // Each row is voucher, fiscal period and amount; the fiscal year is stored as the string
        // 2026 and all three share one invoice date, so only the fiscal fields split them.
        String[][] rows = {{"HSF1", "3", "10"}, {"HSF2", "3", "15"}, {"HSF3", "4", "7"}};
        for (int i = 0; i < rows.length; i++) {
            Map m = UtilMisc.toMap("vendorCode", "HSF", "voucherCode", rows[i][0], "invoiceDate", Date.valueOf("2026-09-01"),
                    "accountNumber", "6200", "fiscalYear", "2026", "fiscalPeriod", rows[i][1]);
            m.put("invoiceAmount", new Double(rows[i][2]));
            TestSupport.delegator().create("ApExpenseHistory", m);
        }
        TestSupport.Browser b = TestSupport.browser();
        // Period 3 sums 10 + 15 = 25 over 2 rows and period 4 holds 7 from 1 row; each summary row
        // shows year, period, total and count.
        String page = b.get("/ap/aphistoryfilesearch.jsp?run=Y&searchOption=1&sortOption=4&startVendor=HSF&endVendor=HSF&summaryField=fiscalYear-fiscalPeriod");
        assertTrue(page, page.contains("<td>2026</td><td>3</td><td>25.0</td><td>2</td>"));
        assertTrue(page, page.contains("<td>2026</td><td>4</td><td>7.0</td><td>1</td>"));
        String pdf = b.get("/rpt/apHistoryFileSearch.pdf");
        assertEquals(200, b.status);
        assertTrue(pdf.startsWith("%PDF"));
    }
}
