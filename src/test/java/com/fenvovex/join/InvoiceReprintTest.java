/*
 * Seeds a division, a customer and a one-line history invoice, and makes sure an invoiceReprint
 * multi-page entry exists. It reaches the reprint page from the order inquiry's history link. It
 * then checks the page, the PDF and HTML output, and the single ReportInfo row that the print
 * leaves behind.
 */
package com.fenvovex.join;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Date;
import java.util.Map;

import org.junit.Test;
import org.ofbiz.base.util.UtilMisc;
import org.ofbiz.entity.GenericDelegator;

import com.fenvovex.TestSupport;

/** Historical invoice reprint, sa/invoicereprint.jsp, reached from the order inquiry's history. */
public class InvoiceReprintTest {

    @Test
    public void historyInvoiceReprintedAsPdf() throws Exception {
        TestSupport.Browser b = TestSupport.browser();
        GenericDelegator d = TestSupport.delegator();
        d.create("Division", UtilMisc.toMap("divisionCode", "J2", "name", "DIVISION J2", "address1", "1 MAIN ST"));
        d.create("Customer", UtilMisc.toMap("customerCode", "JNINV1", "name1", "REPRINT CUSTOMER", "status", "A"));
        Map h = UtilMisc.toMap("divisionCode", "J2", "invoiceCode", "JI0001", "orderCode", "JO0001", "customerCode", "JNINV1",
                "orderDate", Date.valueOf("2026-03-02"), "invoiceDate", Date.valueOf("2026-03-03"));
        h.put("orderType", "O");
        h.put("invoiceTotal", new Double(40));
        d.create("InvoiceHeader", h);
        // One line of quantity 4 at a price of 10 gives an extended price of 40, which matches the
        // header's invoice total. The HTML report shows it as 40.00.
        Map l = UtilMisc.toMap("divisionCode", "J2", "invoiceCode", "JI0001", "lineNumber", new Long(1), "lineType", "S",
                "itemCode", "JNREPRINT", "itemDescription", "REPRINTED WIDGET");
        l.put("quantity", new Double(4));
        l.put("unitPrice", new Double(10));
        l.put("extendedPrice", new Double(40));
        d.create("InvoiceDetail", l);

        // A MultiPage row, plus a REPORT_DEF argument naming the jasper file, is added only when
        // no invoiceReprint entry exists. Both rows share one sequence code.
        if (d.findByAnd("MultiPage", UtilMisc.toMap("reportType", "invoiceReprint")).isEmpty()) {
            Long code = d.getNextSeqIdLong("MultiPage");
            d.create("MultiPage", UtilMisc.toMap("multiPageCode", code, "reportType", "invoiceReprint",
                    "description", "OFFICE COPY", "sequenceNumber", new Long(1)));
            d.create("MultiPageArg", UtilMisc.toMap("multiPageCode", code, "argument", "REPORT_DEF",
                    "value", "invoicemasterLaser.jasper"));
        }

        // source=history makes the order inquiry list this invoice, and its row links to the
        // reprint action with the division and invoice keys.
        String inquiry = b.post("/sa/orderinquiry.jsp", "action=query&source=history&customerCode=JNINV1");
        assertTrue(inquiry, inquiry.contains("invoicereprint.jsp?action=print&amp;divisionCode=J2&amp;invoiceCode=JI0001"));
        String page = b.get("/sa/invoicereprint.jsp?action=print&divisionCode=J2&invoiceCode=JI0001");
        assertTrue(page, page.contains("REPRINTED WIDGET"));
        String pdf = b.get("/rpt/invoiceReprint.pdf");
        assertEquals(200, b.status);
        assertTrue(pdf.startsWith("%PDF"));
        String html = b.get("/rpt/invoiceReprint.html");
        assertTrue(html, html.contains("JNREPRINT") && html.contains("REPRINT CUSTOMER") && html.contains("40.00"));
        // Exactly one ReportInfo row referencing JI0001 must exist after the print and the two
        // report fetches.
        assertEquals(1, d.findByAnd("ReportInfo", UtilMisc.toMap("referenceTwo", "JI0001")).size());
    }
}
