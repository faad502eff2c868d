package com.fenvovex.sa;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import com.fenvovex.TestSupport;

/** Salesman/customer commission report, sa/salesmancustomer.jsp (sa6050), and its PDF. */
public class SalesmanCustomerTest {

    private static final String URL = "/sa/salesmancustomer.jsp";

    private static void invoice(String code, String salesman, double subTotal, double commission) throws Exception {
        Map m = new HashMap();
        m.put("divisionCode", "01");
        m.put("invoiceCode", code);
        m.put("orderCode", code);
        m.put("customerCode", "SC100");
        m.put("salesmanCode", salesman);
        m.put("invoiceDate", java.sql.Date.valueOf("2026-03-10"));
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
        invoice("SC0003", "S2", 900, 45);

        TestSupport.Browser b = TestSupport.browser();
        b.get(URL + "?setReportType=salesmanCommission");
        String page = b.post(URL, "action=query&salesmanCode=s1");
        assertTrue(page, page.contains("SC0001") && page.contains("SC0002"));
        assertFalse(page, page.contains("SC0003"));
        assertTrue(page, page.contains("<span id=\"totalSubTotal\">300.0</span>"));
        assertTrue(page, page.contains("<span id=\"totalCommission\">15.0</span>"));
        String pdf = b.get("/rpt/salesmanCustomer.pdf");
        assertTrue(b.status == 200 && pdf.startsWith("%PDF"));
        String html = b.get("/rpt/salesmanCustomer.html");
        assertTrue(html, html.contains("SC100") && html.contains("SC0002") && html.contains("300.00") && html.contains("15.00"));
    }
}
