/*
 * Checks the core history inquiry for one customer. A core type ties code HQCBAT to item HQC-CORE,
 * and the customer holds a balance of 3 in it. Invoice HQC901 has one core line and one battery
 * line, and only the core line must appear. An unknown customer code is answered with a
 * not-on-file message.
 */
package com.fenvovex.inq;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.sql.Date;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.ofbiz.base.util.UtilMisc;

import com.fenvovex.TestSupport;

/** Core history inquiry, sa/coreinquiry.jsp: a customer's core balances and invoiced core lines. */
public class CoreInquiryTest {

    private static final String URL = "/sa/coreinquiry.jsp";

    @Test
    public void balancesAndInvoicedCoreLinesOfACustomer() throws Exception {
        InqTestData.customer("HQC100", "CORE CUSTOMER");
        InqTestData.item("HQC-CORE", "BATTERY CORE", "HQ1", 0);
        InqTestData.item("HQC-BAT", "BATTERY", "HQ1", 5);
        // The customer's core row points at the core type by its numeric id 88001, not by its
        // code.
        InqTestData.delegator().create("CoreType", UtilMisc.toMap("coreTypeCode", "HQCBAT", "coreTypeId", new Long(88001),
                "description", "HQ BATTERY CORE", "itemCode", "HQC-CORE"));
        InqTestData.delegator().create("CustomerCore", UtilMisc.toMap("customerCode", "HQC100", "coreTypeId", new Long(88001),
                "balance", new Double(3), "lastPurchase", "2026-04-02"));
        // Both lines go on the same invoice, so the page must filter them by core item rather than
        // by invoice.
        line("HQC901", 1, "HQC-CORE", "CORE");
        line("HQC901", 2, "HQC-BAT", "BATTERY");

        TestSupport.Browser b = TestSupport.browser();
        String page = b.post(URL, "action=query&customerCode=hqc100");
        assertTrue(page, page.contains("<td>HQCBAT</td>") && page.contains("<td>HQ BATTERY CORE</td>") && page.contains("<td>3.0</td>"));
        assertTrue(page, page.contains("<td>HQC901</td>") && page.contains("<td>HQC-CORE</td>"));
        // The core line shows quantity 1, unit price 12 and extended 12.
        assertTrue(page, page.contains("<td>1.0</td><td>12.0</td><td>12.0</td>"));
        assertFalse(page, page.contains("<td>HQC-BAT</td>"));

        // The unknown code is sent in lower case and echoed upper-cased in the message.
        page = b.post(URL, "action=query&customerCode=hqc999");
        assertTrue(page, page.contains("Customer HQC999 is not on file."));
    }

    /**
     * Writes an InvoiceDetail line in division 01 for customer HQC100 with quantity 1 at price 12,
     * extended 12 and a misc charge cost of 1. The invoice code, line number, item and description
     * vary per call.
     */
    private static void line(String invoiceCode, long lineNumber, String itemCode, String description) throws Exception {
        Map m = new HashMap();
        m.put("divisionCode", "01");
        m.put("invoiceCode", invoiceCode);
        m.put("lineNumber", new Long(lineNumber));
        m.put("customerCode", "HQC100");
        m.put("invoiceDate", Date.valueOf("2026-04-02"));
        m.put("lineType", "S");
        m.put("itemCode", itemCode);
        m.put("itemDescription", description);
        m.put("quantityShipped", new Double(1));
        m.put("unitPrice", new Double(12));
        m.put("extendedPrice", new Double(12));
        m.put("miscChargeCost", new Double(1));
        InqTestData.delegator().create("InvoiceDetail", m);
    }
}
