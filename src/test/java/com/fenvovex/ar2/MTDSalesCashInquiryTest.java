/*
 * Inserts three invoices around a month boundary and one cash receipt for one customer. It checks
 * the day and month-to-date sales totals for 07/15/2025, then the deposits list and its PDF. Last,
 * it checks the message for an inquiry date that does not parse.
 */
package com.fenvovex.ar2;

import static org.junit.Assert.assertTrue;

import java.sql.Date;

import org.junit.Test;
import org.ofbiz.base.util.UtilMisc;
import org.ofbiz.entity.GenericDelegator;

import com.fenvovex.TestSupport;

/** MTD sales and cash inquiry, ar/mtdsalescashinquiry.jsp (ar6210). */
public class MTDSalesCashInquiryTest {

    /**
     * Discount, freight, other charges, tax and deposit are all zero, so each invoice's amount is
     * its subTotal.
     */
    private static void invoice(GenericDelegator d, String code, String date, double subTotal) throws Exception {
        d.create("InvoiceHeader", UtilMisc.toMap("divisionCode", "01", "invoiceCode", code, "customerCode", "MT100",
                "orderType", "O", "subTotal", new Double(subTotal), "discountAmount", new Double(0),
                "freightAmount", new Double(0), "otherCharges", new Double(0), "salesTax", new Double(0),
                "deposit", new Double(0), "invoiceDate", Date.valueOf(date)));
    }

    @Test
    public void dayAndMonthSalesThenTheMonthsDeposits() throws Exception {
        TestSupport.webapp();
        GenericDelegator d = TestSupport.delegator();
        d.create("Customer", UtilMisc.toMap("customerCode", "MT100", "name1", "MTD CUSTOMER", "status", "A"));
        // The dates are 07/15 for 100, 07/01 for 30 and 06/30 for 7: one on the inquiry day, one
        // earlier in the same month and one in the month before.
        invoice(d, "MT1", "2025-07-15", 100);
        invoice(d, "MT2", "2025-07-01", 30);
        invoice(d, "MT3", "2025-06-30", 7);
        d.create("CashReceipt", UtilMisc.toMap("receiptType", "1", "bankCode", "MB", "customerCode", "MT100",
                "divisionCode", "01", "reference", "7001", "invoiceCode", "MT2", "transactionType", "P",
                "arAmount", new Double(40), "discountAmount", new Double(0), "transactionDate", Date.valueOf("2026-03-02")));

        TestSupport.Browser b = TestSupport.browser();
        String url = "/ar/mtdsalescashinquiry.jsp";
        String page = b.post(url, "action=totals&inquiryDate=07/15/2025");
        assertTrue(page, page.contains("<td id=\"dailySales\">100.0</td>"));
        // Month to date counts July 1 through 15: 100 + 30 = 130. The June 30 invoice of 7 is left
        // out.
        assertTrue(page, page.contains("<td id=\"monthlySales\">130.0</td>"));

        page = b.post(url, "action=deposits&inquiryDate=07/15/2025");
        // The receipt is listed with the customer's name, MTD CUSTOMER, taken from the Customer
        // row.
        assertTrue(page, page.contains("7001") && page.contains("MTD CUSTOMER"));
        String pdf = b.get("/rpt/mtdSalesCash.pdf");
        assertTrue(pdf.length() > 300 ? pdf.substring(0, 300) : pdf, b.status == 200 && pdf.startsWith("%PDF"));

        page = b.post(url, "action=totals&inquiryDate=someday");
        assertTrue(page, page.contains("is not a date."));
    }
}
