/*
 * Checks the bank sales report for one division over a date range. The invoice helper writes
 * InvoiceHeader rows straight through the delegator. The test then posts a query to the screen and
 * fetches the PDF from the same browser. Order type O invoices are expected as sales, type C
 * invoices as credits, and rows dated past the range are expected to be left out.
 */
package com.fenvovex.sa;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import com.fenvovex.TestSupport;

/** Bank sales report, jsui/jsp/ar/banksalesreport.jsp (sa3000), and its PDF. */
public class BankSalesReportTest {

    private static final String URL = "/jsui/jsp/ar/banksalesreport.jsp";

    /**
     * Every header is division 07 and customer BS100, with deposit, discount, other charges and
     * freight at zero, so gross is subTotal plus salesTax. The invoice code doubles as the order
     * code.
     */
    private static void invoice(String code, String type, String date, double subTotal, double tax) throws Exception {
        Map m = new HashMap();
        m.put("divisionCode", "07");
        m.put("invoiceCode", code);
        m.put("orderCode", code);
        m.put("customerCode", "BS100");
        m.put("orderType", type);
        m.put("invoiceDate", java.sql.Date.valueOf(date));
        m.put("subTotal", new Double(subTotal));
        m.put("salesTax", new Double(tax));
        m.put("deposit", new Double(0));
        m.put("discountAmount", new Double(0));
        m.put("otherCharges", new Double(0));
        m.put("freightAmount", new Double(0));
        SaTestData.delegator().create("InvoiceHeader", m);
    }

    @Test
    public void salesAndCreditsOfADivisionInTheDateRange() throws Exception {
        SaTestData.division("07");
        invoice("BS0001", "O", "2026-04-02", 100, 8);
        invoice("BS0002", "O", "2026-04-03", 50, 4);
        invoice("BS0003", "C", "2026-04-03", -20, -1.6);
        invoice("BS0004", "O", "2026-05-01", 999, 0);   // outside the range

        TestSupport.Browser b = TestSupport.browser();
        b.get(URL);
        String page = b.post(URL, "action=query&divisionCode=07&dateRange=04/01/2026:04/30/2026&displayOption=S");
        // sales merchandise 150, tax 12, gross 162; credits gross -21.6
        assertTrue(page, page.contains("<td>07</td><td></td><td>150.0</td><td>12.0</td><td>162.0</td><td>-20.0</td><td>-21.6</td>"));
        // The 999 subtotal belongs only to the invoice past the range, so its absence shows that
        // the range cuts it off.
        assertFalse(page, page.contains("999"));
        String pdf = b.get("/rpt/bankSalesReport.pdf");
        assertTrue(b.status == 200 && pdf.startsWith("%PDF"));
    }
}
