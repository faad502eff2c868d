/*
 * Creates AR open items due a set number of days before the company business date, then checks the
 * overdue customer list in summary and detail form and its printed output. item turns a days-late
 * count into a due date, so a negative count gives an item that is not yet due.
 */
package com.fenvovex.rpt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.sql.Date;

import org.junit.Test;
import org.ofbiz.base.util.UtilMisc;
import org.ofbiz.entity.GenericDelegator;

import com.fenvovex.TestSupport;
import com.fenvovex.rules.CompanyInfo;

/** Overdue customer list, ar/overduecustomerlist.jsp (ar6470), and its PDF. */
public class OverdueCustomerListTest {

    private static final String URL = "/ar/overduecustomerlist.jsp";
    /**
     * Milliseconds in a day; because it is long, daysLate * DAY is computed in long arithmetic.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    private static void item(GenericDelegator d, Date businessDate, String customer, String reference, int daysLate,
            double balance) throws Exception {
        // The due date is businessDate minus daysLate days; -20 gives a date 20 days ahead.
        Date due = new Date(businessDate.getTime() - daysLate * DAY);
        d.create("ArOpenItem", UtilMisc.toMap("customerCode", customer, "divisionCode", "01", "reference", reference,
                "accountType", "I", "transactionDate", due, "invoiceDate", due, "dueDate", due,
                "invoiceAmount", new Double(balance), "balance", new Double(balance)));
    }

    @Test
    public void overdueItemsAreGroupedByCustomerWithTheirLastNote() throws Exception {
        TestSupport.webapp();
        GenericDelegator d = TestSupport.delegator();
        Date business = new Date(CompanyInfo.getCompanyInfo(d).getBusinessDate().getTime());
        d.create("Customer", UtilMisc.toMap("customerCode", "RO100", "name1", "OVERDUE ONE", "status", "A"));
        d.create("Customer", UtilMisc.toMap("customerCode", "RO200", "name1", "OVERDUE TWO", "status", "A"));
        item(d, business, "RO100", "RO1", 40, 100);
        item(d, business, "RO100", "RO2", 10, 50);
        // RO3 is not yet due, so it is left out of every count and total.
        item(d, business, "RO100", "RO3", -20, 30);
        item(d, business, "RO200", "RO4", 5, 25);
        d.create("CvNotes", UtilMisc.toMap("cvFlag", "C", "cvCode", "RO100", "sequence", new Long(1),
                "noteDate", Date.valueOf("2026-01-05"), "noteText", "CALLED ABOUT PAST DUE"));

        TestSupport.Browser b = TestSupport.browser();
        b.get(URL);
        // Summary option S with sortOption 4 lists OVERDUE ONE before OVERDUE TWO.
        String page = b.post(URL, "action=query&customerCode=RO100:RO200&reportOption=S&sortOption=4");
        assertTrue(page, page.indexOf("OVERDUE ONE") > 0 && page.indexOf("OVERDUE ONE") < page.indexOf("OVERDUE TWO"));
        assertTrue(page, page.contains("CALLED ABOUT PAST DUE"));
        // The three overdue items are RO1, RO2 and RO4, and their balance is 100 + 50 + 25 = 175.
        assertTrue(page, page.contains("<span id=\"totalCount\">3</span>"));
        assertTrue(page, page.contains("<span id=\"totalBalance\">175.0</span>"));
        // The average days late is (40 + 10 + 5) / 3 = 18.3, shown as 18, and the largest is 40.
        assertTrue(page, page.contains("<span id=\"overDays\">18</span>"));
        assertTrue(page, page.contains("<span id=\"maxDay\">40</span>"));
        String pdf = b.get("/rpt/overdueCustomerList.pdf");
        assertEquals(200, b.status);
        assertTrue(pdf.startsWith("%PDF"));
        String html = b.get("/rpt/overdueCustomerList.html");
        // The HTML print carries the same totals as the page.
        assertTrue(html, html.contains("Items: 3") && html.contains("Items overdue: 3") && html.contains("Average days overdue: 18"));

        // Detail option D for RO100 alone lists each of its overdue items, still without RO3.
        page = b.post(URL, "action=query&customerCode=RO100&reportOption=D&sortOption=1&showAddressFlag=Y");
        assertTrue(page, page.contains("<td>RO1</td>") && page.contains("<td>RO2</td>"));
        assertFalse(page, page.contains("<td>RO3</td>"));
        assertTrue(page, page.contains("<span id=\"maxDay\">40</span>"));
        pdf = b.get("/rpt/overdueCustomerList.pdf");
        assertEquals(200, b.status);
        assertTrue(pdf.startsWith("%PDF"));
    }
}
