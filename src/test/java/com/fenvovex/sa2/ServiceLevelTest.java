/*
 * Tests the service level page on one invoice whose shipped date is set three days after its
 * invoice date. One of its two lines is made partial by raising its ordered quantity above what
 * shipped. The test then checks the per-customer counts, levels and days, the total invoice count
 * and the PDF.
 */
package com.fenvovex.sa2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Date;

import org.junit.Test;
import org.ofbiz.base.util.UtilMisc;
import org.ofbiz.entity.GenericValue;

import com.fenvovex.TestSupport;

/** sa/servicelevel.jsp: invoiced lines counted fully and partly shipped, with the service levels and days to ship. */
public class ServiceLevelTest {

    @Test
    public void linesAreCountedByHowTheyShipped() throws Exception {
        Sa2Data.delegator().create("Customer", UtilMisc.toMap("customerCode", "SLC1", "name1", "Service Customer", "status", "A"));
        Sa2Data.invoice("SL", "SL001", "SLC1", "2026-07-01");
        GenericValue header = Sa2Data.delegator().findByPrimaryKey("InvoiceHeader", UtilMisc.toMap("divisionCode", "SL", "invoiceCode", "SL001"));
        // The invoice date is July 1 and the shipped date July 4, which the expected row shows as
        // 3.0 days to ship.
        header.set("shippedDate", Date.valueOf("2026-07-04"));
        header.store();
        Sa2Data.line("SL", "SL001", 1, "SLITEM1", "SLM", 2, 20, 10, 0);
        Sa2Data.line("SL", "SL001", 2, "SLITEM2", "SLM", 1, 10, 5, 0);
        GenericValue partial = Sa2Data.delegator().findByPrimaryKey("InvoiceDetail", UtilMisc.toMap("divisionCode", "SL", "invoiceCode", "SL001", "lineNumber", new Long(2)));
        partial.set("quantityOrdered", new Double(4));
        partial.store();
        TestSupport.Browser b = TestSupport.browser();
        String page = b.get("/sa/servicelevel.jsp?run=Y&invoiceDateRange=07/01/26:07/31/26&startCustomer=SLC1&endCustomer=SLC1&subtotalOption=C");
        assertTrue(page, page.contains("<td>SLC1</td><td>Service Customer</td><td>1.0</td><td>1.0</td><td>0.0</td><td>2.0</td><td>50.0</td><td>50.0</td><td>3.0</td>"));
        assertTrue(page, page.contains("<span id=\"totalInvoices\">1</span>"));
        String pdf = b.get("/rpt/serviceLevel.pdf");
        assertEquals(200, b.status);
        assertTrue(pdf.startsWith("%PDF"));
    }
}
