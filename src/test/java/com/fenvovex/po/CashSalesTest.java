/*
 * Creates sales orders with matching payments in CreditTransaction, queries the cash sales page
 * for unreported payments, and checks the per-method totals and the PDF. It then shows the
 * payments are flagged as reported, so that a repeated query finds none. A second test gives a
 * card payment a status and checks that it is totalled under that status.
 */
package com.fenvovex.po;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.junit.Test;
import org.ofbiz.base.util.UtilMisc;
import org.ofbiz.entity.GenericValue;

import com.fenvovex.TestSupport;

/** Daily deposit (cash sales) report, sp/cashsales.jsp (sp6041), and its PDF. */
public class CashSalesTest {

    private static final String URL = "/sp/cashsales.jsp";

    @Test
    public void depositsTotalledByMethodThenMarkedReported() throws Exception {
        PoTestData.delegator().create("Customer", UtilMisc.toMap("customerCode", "CASHCUST", "name1", "CASH CUSTOMER",
                "status", "A", "balance", new Double(0), "creditLimit", new Double(5000)));
        PoTestData.salesOrder("CS", "CS001", "CASHCUST", "2026-06-10", "W", 40);
        PoTestData.salesOrder("CS", "CS002", "CASHCUST", "2026-06-10", "W", 25);
        // Codes 1 and 2 become transaction codes 9001 and 9002. The totals below show the CA
        // payment counted as cash (40.0) and the CK payment as checks (25.0).
        payment(1, "CS001", "CA", 40);
        payment(2, "CS002", "CK", 25);

        TestSupport.Browser b = TestSupport.browser();
        b.get(URL);
        // With reprint=N, only payments whose flag is still N are listed, which is why the same
        // query after the report returns No records.
        String page = b.post(URL, "action=query&reprint=N");
        assertTrue(page, page.contains("<td>CS001</td>") && page.contains("<td>CS002</td>"));
        assertTrue(page, page.contains("<span id=\"cash\">40.0</span>") && page.contains("<span id=\"checks\">25.0</span>"));
        String pdf = b.get("/rpt/cashSales.pdf");
        assertEquals(200, b.status);
        assertTrue(pdf.startsWith("%PDF"));
        // After the query and the PDF, the CS001 payment's flag has changed from N to Y.
        assertEquals("Y", ((Map) PoTestData.delegator().findByAnd("CreditTransaction",
                UtilMisc.toMap("orderCode", "CS001")).get(0)).get("cashSalesReportFlag"));
        page = b.post(URL, "action=query&reprint=N");
        assertTrue(page, page.contains("No records."));
    }

    @Test
    public void cardDepositsTotalledByTheirStatus() throws Exception {
        // createIfMissing skips the insert when the customer already exists, so no duplicate-key
        // failure occurs.
        TestSupport.createIfMissing("Customer", "customerCode", "CASHCARD", "name1", "CARD CUSTOMER", "status", "A");
        PoTestData.salesOrder("CS", "CS003", "CASHCARD", "2026-06-11", "W", 30);
        // payment always writes customer CASHCUST whatever the order's customer is; code 3 becomes
        // transaction 9003, which is looked up next.
        payment(3, "CS003", "VI", 30);
        GenericValue card = PoTestData.delegator().findByPrimaryKey("CreditTransaction", UtilMisc.toMap("transactionCode", new Long(9003)));
        // Status A appears on the page as Authorized, in the card-deposit total of 30.0.
        card.set("status", "A");
        card.store();
        TestSupport.Browser b = TestSupport.browser();
        b.get(URL);
        String page = b.post(URL, "action=query&reprint=N");
        assertTrue(page, page.contains("Card deposits Authorized: <span class=\"cardStatus\">30.0</span>"));
    }

    /**
     * The transaction code is 9000 plus code, the flag starts as N (unreported), and every payment
     * gets the same fixed payment date whatever the order's date.
     */
    private static void payment(long code, String orderCode, String method, double amount) throws Exception {
        Map m = UtilMisc.toMap("transactionCode", new Long(9000 + code), "divisionCode", "CS", "orderCode", orderCode,
                "customerCode", "CASHCUST", "creditCompanyCode", method, "amount", new Double(amount));
        m.put("cashSalesReportFlag", "N");
        m.put("paymentDate", java.sql.Date.valueOf("2026-06-10"));
        PoTestData.delegator().create("CreditTransaction", m);
    }
}
