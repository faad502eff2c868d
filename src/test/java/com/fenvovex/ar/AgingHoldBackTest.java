/*
 * Checks that the hold-back aging page takes the customer's percentage from splitCommission1, and
 * that the HTML report prints a posted receipt under the invoice it was applied to. Each query is
 * posted after a firstVisit GET of the page, and the reports fetched afterwards show that query's
 * result.
 */
package com.fenvovex.ar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.ofbiz.base.util.UtilMisc;

import com.fenvovex.TestSupport;

/** A/R aging with hold-back, jsui/jsp/ar/aragingholdback.jsp (ar6141), and its PDF. */
public class AgingHoldBackTest {

    private static final String URL = "/jsui/jsp/ar/aragingholdback.jsp";

    @Test
    public void holdBackIsTheCustomersPercentOfEachInvoice() throws Exception {
        ArTestData.division("01");
        ArTestData.delegator().create("Customer", UtilMisc.toMap("customerCode", "HB100", "name1", "HOLD BACK CUSTOMER",
                "balance", new Double(800), "status", "A", "creditLimit", new Double(5000),
                "splitCommission1", new Double(10)));
        ArTestData.invoice("HB100", "01", "H1", "2026-03-20", 1000, 800);

        TestSupport.Browser b = TestSupport.browser();
        b.get(URL + "?firstVisit=true");
        String page = b.post(URL, "action=query&agingDate=03/31/2026&fromCustomer=HB100&toCustomer=HB100&reportOption=D");
        assertTrue(page, page.contains("HOLD BACK CUSTOMER"));
        // hold-back 10% of the 1000 invoice, net A/R 800 - 100, billed 1000
        assertTrue(page, page.contains("<td>100.0</td><td>700.0</td><td>1000.0</td>"));

        String pdf = b.get("/rpt/arAgingHoldBack.pdf");
        assertEquals(200, b.status);
        assertTrue(pdf.startsWith("%PDF"));
        String html = b.get("/rpt/arAgingHoldBack.html");
        // The HTML report formats with two decimals and a thousands separator, hence 1,000.00.
        assertTrue(html, html.contains("HB100") && html.contains("700.00") && html.contains("1,000.00"));
    }

    @Test
    public void transactionsPrintUnderTheirItem() throws Exception {
        // The bank and division must exist for the receipt posted below.
        ArTestData.bank("B1");
        ArTestData.division("01");
        ArTestData.customer("HB200", "PAID DOWN CUSTOMER", 100);
        ArTestData.invoice("HB200", "01", "H2", "2026-02-10", 100, 100);
        TestSupport.Browser b = TestSupport.browser();
        b.get("/cra/cashreceiptsadjustments.jsp?firstVisit=true");
        // A find for a cheque of 30 lists HB200's open items; the post then applies 30 to the
        // first listed item, H2, leaving 70 of its 100.
        b.post("/cra/cashreceiptsadjustments.jsp", "action=find&receiptDate=03/01/2026&bankCode=B1&divisionCode=01"
                + "&customerCode=HB200&paymentType=K&checkNumber=6001&paymentAmount=30");
        b.post("/cra/cashreceiptsadjustments.jsp", "action=post&apply0=30");

        b.get(URL + "?firstVisit=true");
        b.post(URL, "action=query&agingDate=03/31/2026&fromCustomer=HB200&toCustomer=HB200&reportOption=D");
        String html = b.get("/rpt/arAgingHoldBack.html");
        // the invoice of 100 with its balance of 70 aged, the cheque of 30 under it, the customer's total
        assertTrue(html, html.matches("(?s).*01-H2.*100\\.00.*70\\.00.*PAYMENT.*6001.*-30\\.00.*Customer total.*70\\.00.*"));
    }
}
