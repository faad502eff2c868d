/*
 * Checks the monthly customer history. The customer helper writes Customer rows with
 * month-to-date, year-to-date and prior-year figures. The query lists one salesman's customers
 * with totals and cost, and the PDF and the detail layout of the HTML report are then checked.
 */
package com.fenvovex.sa;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.ofbiz.base.util.UtilMisc;

import com.fenvovex.TestSupport;

/** Monthly customer history, sa/monthlycustomer.jsp (sa6030), and its PDF. */
public class MonthlyCustomerTest {

    private static final String URL = "/sa/monthlycustomer.jsp";

    /**
     * Costs are half of the sales and prior-year sales are twice the year to date, so every figure
     * in a row follows from mtd and ytd alone.
     */
    private static void customer(String code, String salesman, double mtd, double ytd) throws Exception {
        SaTestData.delegator().create("Customer", UtilMisc.toMap("customerCode", code, "name1", "MONTHLY " + code,
                "salesman1", salesman, "status", "A", "monthToDateSales", new Double(mtd),
                "monthToDateCost", new Double(mtd / 2), "yearToDateSales", new Double(ytd),
                "yearToDateCost", new Double(ytd / 2), "priorYearSales", new Double(ytd * 2)));
    }

    @Test
    public void customersOfASalesmanWithSalesTotals() throws Exception {
        customer("MC1", "M1", 100, 1000);
        customer("MC2", "M1", 50, 400);
        customer("MC3", "M2", 75, 700);

        TestSupport.Browser b = TestSupport.browser();
        b.get(URL);
        String page = b.post(URL, "action=query&salesman1=m1&includeCost=Y");
        assertTrue(page, page.contains("MONTHLY MC1") && page.contains("MONTHLY MC2"));
        assertFalse(page, page.contains("MC3"));
        // 100 + 50 from MC1 and MC2; MC3 belongs to M2.
        assertTrue(page, page.contains("<span id=\"mtdSales\">150.0</span>"));
        // 1000 + 400 from MC1 and MC2.
        assertTrue(page, page.contains("<span id=\"ytdSales\">1400.0</span>"));
        // MC1's row: mtd sales 100, mtd cost 50, ytd sales 1000, ytd cost 500, and prior year 2 ×
        // 1000 = 2000.
        assertTrue(page, page.contains("<td>100.0</td><td>50.0</td><td>1000.0</td><td>500.0</td><td>2000.0</td>"));
        String pdf = b.get("/rpt/monthlyCustomer.pdf");
        assertTrue(b.status == 200 && pdf.startsWith("%PDF"));
    }

    @Test
    public void detailLayout() throws Exception {
        customer("MCD1", "MD", 10, 100);
        TestSupport.Browser b = TestSupport.browser();
        b.post(URL, "action=query&salesman1=md&reportOption=D");
        String html = b.get("/rpt/monthlyCustomer.html");
        assertTrue(html, html.contains("monthlyCustomerHistoryDetail") && html.contains("MCD1"));
    }
}
