/*
 * Checks a salesman's commission summary. The test first reads the month-to-date start that the
 * screen prints. It places one invoice on that day and one in the year before, then queries and
 * compares the screen, the PDF and the HTML report. The invoices are placed relative to the
 * screen's own business month, so the test does not depend on the current date.
 */
package com.fenvovex.sa;

import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.ofbiz.base.util.UtilMisc;

import com.fenvovex.TestSupport;

/** Salesman commission summary, sa/commissionsummary.jsp (sa6045), and its PDF. */
public class CommissionSummaryTest {

    private static final String URL = "/sa/commissionsummary.jsp";

    /**
     * Writes an InvoiceHeader for division 01, customer CS100 and salesman CS. The invoice code
     * doubles as the order code.
     */
    private static void invoice(String code, java.sql.Date date, double subTotal, double discount, double cost,
            double commission) throws Exception {
        Map m = new HashMap();
        m.put("divisionCode", "01");
        m.put("invoiceCode", code);
        m.put("orderCode", code);
        m.put("customerCode", "CS100");
        m.put("salesmanCode", "CS");
        m.put("invoiceDate", date);
        m.put("subTotal", new Double(subTotal));
        m.put("discountAmount", new Double(discount));
        m.put("merchandiseCost", new Double(cost));
        m.put("commissionAmount", new Double(commission));
        SaTestData.delegator().create("InvoiceHeader", m);
    }

    @Test
    public void monthAndYearToDateSumsOfASalesman() throws Exception {
        SaTestData.delegator().create("Salesman", UtilMisc.toMap("salesmanCode", "CS", "name", "COMMISSION MAN"));
        TestSupport.Browser b = TestSupport.browser();
        String page = b.get(URL);
        // the month-to-date range the screen shows starts on the first of the business month
        String start = page.replaceAll("(?s).*Month to date: (\\d{4}-\\d{2}-\\d{2}).*", "$1");
        java.sql.Date first = java.sql.Date.valueOf(start);
        // The same year less one, on a mid-June day, so the second invoice falls outside the month
        // to date.
        java.sql.Date lastYear = java.sql.Date.valueOf((Integer.parseInt(start.substring(0, 4)) - 1) + "-06-15");
        invoice("CS0001", first, 1200, 200, 600, 50);
        invoice("CS0002", lastYear, 500, 0, 300, 20);

        // The code is posted in lower case, and the expected rows show that it still finds
        // salesman CS.
        page = b.post(URL, "action=query&salesmanCode=cs&sortOption=1");
        assertTrue(page, page.contains("COMMISSION MAN"));
        // sales = subtotal - discount; profit = sales - cost
        assertTrue(page, page.contains("<td>1000.0</td><td>50.0</td><td>400.0</td>"));
        assertTrue(page, page.contains("<td>500.0</td><td>20.0</td>"));
        // Only CS0001 counts toward the month-to-date total, so it is 1000, not 1500.
        assertTrue(page, page.contains("<span id=\"mtdSalesTotal\">1000.0</span>"));
        String pdf = b.get("/rpt/commissionSummary.pdf");
        assertTrue(b.status == 200 && pdf.startsWith("%PDF"));
        String html = b.get("/rpt/commissionSummary.html");
        // The HTML report formats amounts with grouping and two decimals, so 1000 appears as
        // 1,000.00.
        assertTrue(html, html.contains("COMMISSION MAN") && html.contains("1,000.00") && html.contains("400.00"));
    }
}
