/*
 * Builds invoice headers and their sales lines for the sa2 screen tests, writing straight through
 * the delegator. invoice reuses SaTestData.invoiceHeader, with the order code equal to the invoice
 * code. line copies the invoice date and customer from the stored header, so invoice must run
 * first for the same division and invoice code.
 */
package com.fenvovex.sa2;

import java.util.Map;

import org.ofbiz.base.util.UtilMisc;
import org.ofbiz.entity.GenericDelegator;

import com.fenvovex.TestSupport;
import com.fenvovex.sa.SaTestData;

/** Invoices with their lines for the sales-analysis screen tests, made through the delegator. */
final class Sa2Data {

    private Sa2Data() {
    }

    static GenericDelegator delegator() throws Exception {
        TestSupport.webapp();
        return TestSupport.delegator();
    }

    static void invoice(String division, String invoiceCode, String customer, String date) throws Exception {
        delegator().create("InvoiceHeader", SaTestData.invoiceHeader(division, invoiceCode, invoiceCode, customer, date));
    }

    static void line(String division, String invoiceCode, long lineNumber, String item, String merchClass, double quantity,
            double price, double cost, double discountPercent) throws Exception {
        Map m = UtilMisc.toMap("divisionCode", division, "invoiceCode", invoiceCode, "itemCode", item, "merchandiseClassCode", merchClass);
        m.put("lineNumber", new Long(lineNumber));
        m.put("lineType", "S");
        m.put("quantityShipped", new Double(quantity));
        // Ordered equals shipped, so each line starts fully shipped; ServiceLevelTest raises
        // quantityOrdered afterwards to make a partial line.
        m.put("quantityOrdered", new Double(quantity));
        // The unit price is derived from the extended price, for example 90 over quantity 2 gives
        // 45. A zero quantity gives Infinity or NaN here, not an exception.
        m.put("unitPrice", new Double(price / quantity));
        m.put("extendedPrice", new Double(price));
        m.put("extendedCost", new Double(cost));
        m.put("discountPercent", new Double(discountPercent));
        m.put("warehouseCode", "1");
        // If the header was not created first, findByPrimaryKey yields null and the next line
        // throws a NullPointerException.
        Map header = delegator().findByPrimaryKey("InvoiceHeader", UtilMisc.toMap("divisionCode", division, "invoiceCode", invoiceCode));
        m.put("invoiceDate", header.get("invoiceDate"));
        m.put("customerCode", header.get("customerCode"));
        delegator().create("InvoiceDetail", m);
    }
}
