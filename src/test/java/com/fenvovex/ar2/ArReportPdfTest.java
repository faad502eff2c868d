/*
 * Seeds one customer with a partly paid open invoice, the payment transaction behind it and a cash
 * receipt. It then runs the open item inquiry screen in its open and aging modes and the cash
 * receipts journal screen for one bank. After each query, assertPdf fetches the matching PDF
 * through the same Browser, so each report is requested right after the query before it. Every row
 * is keyed to customer RP100 and division 01, so the customer filter and the bank filter pick them
 * out.
 */
package com.fenvovex.ar2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Date;

import org.junit.Test;
import org.ofbiz.base.util.UtilMisc;
import org.ofbiz.entity.GenericDelegator;

import com.fenvovex.TestSupport;

/** The reports of the open item inquiry (ar6070) and of the cash receipts journal (ar6025) fill from their rows. */
public class ArReportPdfTest {

    /**
     * Fails unless the GET answers 200 and the body begins with the %PDF signature. On a bad
     * status the failure message shows at most the first 300 characters of what came back.
     */
    static void assertPdf(TestSupport.Browser b, String beanId) throws Exception {
        String pdf = b.get("/rpt/" + beanId + ".pdf");
        assertEquals(pdf.length() > 300 ? pdf.substring(0, 300) : pdf, 200, b.status);
        assertTrue(pdf.startsWith("%PDF"));
    }

    @Test
    public void openAndAgingInquiryAndCashJournalPdfs() throws Exception {
        TestSupport.webapp();
        GenericDelegator d = TestSupport.delegator();
        // The customer balance of 60 equals the open item's balance: the invoice of 100 less the
        // 40 paid by the P transaction below.
        d.create("Customer", UtilMisc.toMap("customerCode", "RP100", "name1", "REPORT CUSTOMER", "balance", new Double(60),
                "status", "A", "creditLimit", new Double(5000)));
        Date day = Date.valueOf("2026-01-10");
        d.create("ArOpenItem", UtilMisc.toMap("customerCode", "RP100", "divisionCode", "01", "reference", "RPI1",
                "accountType", "I", "transactionDate", day, "invoiceDate", day, "dueDate", day,
                "invoiceAmount", new Double(100), "balance", new Double(60), "numberOfTransactions", new Long(1)));
        d.create("ArTransaction", UtilMisc.toMap("customerCode", "RP100", "divisionCode", "01", "reference", "RPI1",
                "transactionType", "P", "amount", new Double(-40), "transactionDate", Date.valueOf("2026-01-20"),
                "transactionReferenceNumber", "CHK9"));
        d.create("CashReceipt", UtilMisc.toMap("receiptType", "1", "bankCode", "RB", "customerCode", "RP100",
                "divisionCode", "01", "reference", "8001", "invoiceCode", "RPI1", "transactionType", "P",
                "arAmount", new Double(40), "discountAmount", new Double(0), "transactionDate", day));

        TestSupport.Browser b = TestSupport.browser();
        String url = "/ar/opiteminquiry.jsp";
        // Dates are month/day/year, and the year-long range holds both the 01/10 invoice and the
        // 01/20 payment.
        String range = "&customerCode=RP100&startDate=01/01/2026&endDate=12/31/2026";
        b.get(url);
        String page = b.post(url, "action=query&inquiry=open" + range);
        assertTrue(page, page.contains("RPI1"));
        assertPdf(b, "opItemInquiry");
        // The aging query is only checked for its results table, not for the reference.
        page = b.post(url, "action=query&inquiry=aging" + range);
        assertTrue(page, page.contains("id=\"results\""));
        assertPdf(b, "opItemInquiry");

        url = "/ar/cashreceiptsjournal.jsp";
        b.get(url);
        page = b.post(url, "action=query&bankCode=RB");
        assertTrue(page, page.contains("8001"));
        assertPdf(b, "cashJournal");
    }
}
