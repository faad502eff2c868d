/*
 * Tests the customer product list in its two actions over data made with Sa2Data, each run by GET
 * with run=Y. Action 1 sums each customer's invoiced lines per item within the dates. Action 2
 * lists the customers in the range that have no invoices in those dates. The PDF is fetched after
 * each run, and the HTML report after the first.
 */
package com.fenvovex.sa2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.ofbiz.base.util.UtilMisc;

import com.fenvovex.TestSupport;

/** sa/customerproductlist.jsp: the items each customer bought in the dates, and the customers who bought nothing. */
public class CustomerProductListTest {

    @Test
    public void productsPerCustomerAndCustomersWithoutActivity() throws Exception {
        Sa2Data.delegator().create("Customer", UtilMisc.toMap("customerCode", "PLC1", "name1", "Product Buyer", "status", "A"));
        Sa2Data.delegator().create("Customer", UtilMisc.toMap("customerCode", "PLC2", "name1", "Idle Customer", "status", "A"));
        Sa2Data.invoice("PL", "PL001", "PLC1", "2026-08-03");
        Sa2Data.invoice("PL", "PL002", "PLC1", "2026-08-20");
        // The arguments after the item and class are quantity, extended price, cost and discount
        // percent.
        Sa2Data.line("PL", "PL001", 1, "PLITEM1", "PLM", 2, 20, 10, 0);
        Sa2Data.line("PL", "PL002", 1, "PLITEM1", "PLM", 3, 30, 15, 0);
        // PLITEM1 sums to quantity 2 + 3 = 5 and sales 20 + 30 = 50. PLITEM2 adds 5, so the HTML
        // report's grand total is 55.
        Sa2Data.line("PL", "PL002", 2, "PLITEM2", "PLM", 1, 5, 1, 0);
        TestSupport.Browser b = TestSupport.browser();
        String page = b.get("/sa/customerproductlist.jsp?run=Y&action=1&startingDate=08/01/26&endingDate=08/31/26&startCustomer=PLC1&endCustomer=PLC9&sortOption=1");
        assertTrue(page, page.contains("<td>PLC1</td><td>Product Buyer</td><td></td><td>PLM</td><td>PLITEM1</td><td></td><td>5.0</td><td>50.0</td>"));
        assertTrue(page, page.contains("<td>PLITEM2</td>"));
        // The three invoice lines collapse into two item rows, hence "2 records."
        assertTrue(page, page.contains("2 records."));
        String pdf = b.get("/rpt/customerProductList.pdf");
        assertEquals(200, b.status);
        assertTrue(pdf.startsWith("%PDF"));
        String html = b.get("/rpt/customerProductList.html");
        assertTrue(html, html.contains("PLC1") && html.contains("PLITEM2") && html.contains("50.00") && html.contains("55.00"));

        page = b.get("/sa/customerproductlist.jsp?run=Y&action=2&startingDate=08/01/26&endingDate=08/31/26&startCustomer=PLC1&endCustomer=PLC9");
        // PLC2 has no invoices in August, so only it appears, and PLC1, which bought, must not.
        assertTrue(page, page.contains("<td>PLC2</td><td>Idle Customer</td>"));
        assertFalse(page, page.contains("<td>PLC1</td>"));
        pdf = b.get("/rpt/customerProductList.pdf");
        assertEquals(200, b.status);
        assertTrue(pdf.startsWith("%PDF"));
    }
}
