/*
 * Inserts paid invoice history for two customers and searches one customer's paid invoices. It
 * checks the order of the rows, that the other customer is left out, the amount total, the average
 * days outstanding and the PDF.
 */
package com.fenvovex.ar2;

import static org.junit.Assert.assertTrue;

import java.sql.Date;

import org.junit.Test;
import org.ofbiz.base.util.UtilMisc;
import org.ofbiz.entity.GenericDelegator;

import com.fenvovex.TestSupport;

/** Paid invoice search, ar/paidinvoicesearch.jsp (ar8090). */
public class PaidInvoiceSearchTest {

    private static final String URL = "/ar/paidinvoicesearch.jsp";

    /**
     * The invoice date is fixed at 2026-01-05, so the days passed in match the payment dates: 27
     * days to 02/01 and 55 days to 03/01.
     */
    private static void paid(GenericDelegator d, String customer, String invoice, String paid, double amount, long days)
            throws Exception {
        d.create("ArHistory", UtilMisc.toMap("customerCode", customer, "divisionCode", "01", "invoiceCode", invoice,
                "invoiceDate", Date.valueOf("2026-01-05"), "paymentDate", Date.valueOf(paid),
                "invoiceAmount", new Double(amount), "creditAmount", new Double(0), "adjustmentAmount", new Double(0),
                "daysOutstanding", new Long(days)));
    }

    @Test
    public void paidInvoicesOfACustomerWithTotalsAndReport() throws Exception {
        TestSupport.webapp();
        GenericDelegator d = TestSupport.delegator();
        paid(d, "PI100", "PINV1", "2026-02-01", 100, 27);
        paid(d, "PI100", "PINV2", "2026-03-01", 50, 55);
        paid(d, "PI200", "PINV3", "2026-03-01", 70, 10);

        TestSupport.Browser b = TestSupport.browser();
        b.get(URL);
        // The customer code is posted in lowercase and still matches PI100.
        String page = b.post(URL, "action=query&customerCode=pi100&sortOption=1&reportOption=S");
        // newest payment first, the other customer left out
        int inv2 = page.indexOf("PINV2"), inv1 = page.indexOf("PINV1");
        assertTrue(page, inv2 > 0 && inv1 > inv2);
        assertTrue(page, !page.contains("PINV3"));
        assertTrue(page, page.contains("<span id=\"totalAmount\">150.0</span>"));
        // The total is 100 + 50 = 150, and the average days is (27 + 55) / 2 = 41.
        assertTrue(page, page.contains("<span id=\"avgOutDays\">41</span>"));
        // The body is turned back into ISO-8859-1 bytes, and only the first four are checked for
        // the %PDF signature.
        byte[] pdf = b.get("/rpt/paidInvoiceSearch.pdf").getBytes("ISO-8859-1");
        assertTrue(b.status == 200 && new String(pdf, 0, Math.min(4, pdf.length), "ISO-8859-1").startsWith("%PDF"));
    }
}
