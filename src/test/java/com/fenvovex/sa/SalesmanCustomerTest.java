/*
 * Tests the salesman/customer commission screen against invoice headers written through the two
 * invoice helpers, each for customer SC100 in division 01. Queries filter by salesman, by date
 * range, by the customer's first or second salesman, and by a salesman team whose commission is
 * split by member percentages. The checks read the page rows and span totals and, in two tests,
 * the HTML report and the PDF.
 */
package com.fenvovex.sa;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.ofbiz.base.util.UtilMisc;

import com.fenvovex.TestSupport;
import com.fenvovex.rules.Salesman;

/** Salesman/customer commission report, sa/salesmancustomer.jsp (sa6050), and its PDF. */
public class SalesmanCustomerTest {

    private static final String URL = "/sa/salesmancustomer.jsp";

    /**
     * Uses a March date, which is the month the other tests rely on.
     */
    private static void invoice(String code, String salesman, double subTotal, double commission) throws Exception {
        invoice(code, salesman, subTotal, commission, "2026-03-10");
    }

    /**
     * Discount is zero and both costs are half the subtotal (200 gives 100), so the subtotal
     * reaches the report unchanged.
     */
    private static void invoice(String code, String salesman, double subTotal, double commission, String date) throws Exception {
        Map m = new HashMap();
        m.put("divisionCode", "01");
        m.put("invoiceCode", code);
        m.put("orderCode", code);
        m.put("customerCode", "SC100");
        m.put("salesmanCode", salesman);
        m.put("invoiceDate", java.sql.Date.valueOf(date));
        m.put("subTotal", new Double(subTotal));
        m.put("discountAmount", new Double(0));
        m.put("commissionAmount", new Double(commission));
        m.put("merchandiseCost", new Double(subTotal / 2));
        m.put("standardCost", new Double(subTotal / 2));
        SaTestData.delegator().create("InvoiceHeader", m);
    }

    @Test
    public void invoicesOfASalesmanWithCommissionTotals() throws Exception {
        SaTestData.division("01");
        SaTestData.customer("SC100", "COMMISSION CUSTOMER", "S1");
        invoice("SC0001", "S1", 200, 10);
        invoice("SC0002", "S1", 100, 5);
        // S2's invoice of 900 exists only to show that a query for s1 leaves it out.
        invoice("SC0003", "S2", 900, 45);

        TestSupport.Browser b = TestSupport.browser();
        // The GET picks the salesmanCommission report type before the query is posted.
        b.get(URL + "?setReportType=salesmanCommission");
        String page = b.post(URL, "action=query&salesmanCode=s1");
        assertTrue(page, page.contains("SC0001") && page.contains("SC0002"));
        assertFalse(page, page.contains("SC0003"));
        // The subtotals 200 + 100 give 300, and the commissions 10 + 5 give 15.
        assertTrue(page, page.contains("<span id=\"totalSubTotal\">300.0</span>"));
        assertTrue(page, page.contains("<span id=\"totalCommission\">15.0</span>"));
        String pdf = b.get("/rpt/salesmanCustomer.pdf");
        assertTrue(b.status == 200 && pdf.startsWith("%PDF"));
        String html = b.get("/rpt/salesmanCustomer.html");
        assertTrue(html, html.contains("SC100") && html.contains("SC0002") && html.contains("300.00") && html.contains("15.00"));
    }

    @Test
    public void commissionSplitAcrossASalesmanTeam() throws Exception {
        SaTestData.division("01");
        SaTestData.customer("SC100", "COMMISSION CUSTOMER", "S1");
        for (String code : new String[] {"STM", "STA", "STB"}) {
            SaTestData.delegator().create("Salesman", UtilMisc.toMap("salesmanCode", code, "name", "SALESMAN " + code));
        }
        // Team STM gets members STA at 60 and STB at 40, which together account for its whole
        // commission.
        Salesman team = new Salesman(SaTestData.delegator().findByPrimaryKey("Salesman", UtilMisc.toMap("salesmanCode", "STM")));
        team.addTeamMember("STA", new Double(60));
        team.addTeamMember("STB", new Double(40));
        // With 50 commission, STA's 60 share traces to 30.0 and STB's 40 share to 20.0, and the
        // total stays 50.0.
        invoice("ST0001", "STM", 500, 50);

        TestSupport.Browser b = TestSupport.browser();
        // saleOption=4 makes the page list the invoice once per team member under that member's
        // code.
        String page = b.post(URL, "action=query&salesmanCode=stm&saleOption=4");
        assertTrue(page, page.contains("<td>STA</td><td>SC100</td><td>01</td><td>ST0001</td>") && page.contains("<td>30.0</td>"));
        assertTrue(page, page.contains("<td>STB</td><td>SC100</td><td>01</td><td>ST0001</td>") && page.contains("<td>20.0</td>"));
        assertTrue(page, page.contains("<span id=\"totalCommission\">50.0</span>"));
    }

    @Test
    public void summaryAndSummarizeLayouts() throws Exception {
        SaTestData.division("01");
        SaTestData.customer("SC100", "COMMISSION CUSTOMER", "S1");
        invoice("SZ0001", "SL", 120, 6);
        TestSupport.Browser b = TestSupport.browser();
        for (String option : new String[] {"Summary", "Summarize"}) {
            // The reportOption value appears word for word in the report title, and the invoice
            // must still be listed under both options.
            b.post(URL, "action=query&salesmanCode=sl&reportOption=" + option);
            String html = b.get("/rpt/salesmanCustomer.html");
            assertTrue(html, html.contains("Salesman / Customer Report - " + option) && html.contains("SZ0001"));
        }
    }

    @Test
    public void invoicesOfADateRange() throws Exception {
        SaTestData.division("01");
        SaTestData.customer("SC100", "COMMISSION CUSTOMER", "S1");
        invoice("SR0004", "SR", 40, 2, "2026-04-05");
        invoice("SR0005", "SR", 50, 3, "2026-05-05");
        TestSupport.Browser b = TestSupport.browser();
        // Dates are sent as MM/dd/yy; April 1 to April 30 keeps SR0004 (40) and drops the May
        // invoice SR0005.
        String page = b.post(URL, "action=query&salesmanCode=sr&dateFrom=04/01/26&dateTo=04/30/26");
        assertTrue(page, page.contains("SR0004") && !page.contains("SR0005"));
        assertTrue(page, page.contains("<span id=\"totalSubTotal\">40.0</span>"));
        // An unparseable date gives an error element on the page and no rows.
        page = b.post(URL, "action=query&salesmanCode=sr&dateFrom=april");
        assertTrue(page, page.contains("id=\"error\"") && !page.contains("SR0004"));
    }

    @Test
    public void customerSalesmanOneOrTwo() throws Exception {
        SaTestData.division("01");
        // SC200 has SC1 as salesman1 and SC2 as salesman2, while its invoice is booked to SX. Any
        // row under SC1 or SC2 must therefore come from the customer's salesmen, not from the
        // invoice's own salesman.
        SaTestData.delegator().create("Customer", UtilMisc.toMap("customerCode", "SC200", "name1", "TWO SALESMEN",
                "salesman1", "SC1", "salesman2", "SC2", "status", "A"));
        // invoiceHeader returns a map that the test then extends with amounts before creating the
        // row.
        Map m = SaTestData.invoiceHeader("01", "SS0001", "SS0001", "SC200", "2026-03-11");
        m.putAll(UtilMisc.toMap("salesmanCode", "SX", "subTotal", new Double(90), "discountAmount", new Double(0),
                "commissionAmount", new Double(9), "merchandiseCost", new Double(45), "standardCost", new Double(45)));
        SaTestData.delegator().create("InvoiceHeader", m);
        TestSupport.Browser b = TestSupport.browser();
        // saleOption 2 finds the invoice through salesman1 and saleOption 3 through salesman2.
        String page = b.post(URL, "action=query&salesmanCode=sc1&saleOption=2&reportOption=Summary");
        assertTrue(page, page.contains("<td>SC1</td><td>SC200</td><td>01</td><td>SS0001</td>"));
        page = b.post(URL, "action=query&salesmanCode=sc2&saleOption=3&reportOption=Summary");
        assertTrue(page, page.contains("<td>SC2</td><td>SC200</td><td>01</td><td>SS0001</td>"));
    }
}
