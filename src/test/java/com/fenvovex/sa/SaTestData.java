/*
 * Creates customers, divisions, orders and invoices for the sales-analysis tests through the
 * entity delegator. Every helper gets the delegator through delegator(), which calls
 * TestSupport.webapp() first. customer and division look up the key and create the row only when
 * it is absent, so repeated calls across tests add nothing. order and invoice create without a
 * lookup and rely on new codes.
 */
package com.fenvovex.sa;

import java.sql.Date;
import java.util.HashMap;
import java.util.Map;

import org.ofbiz.base.util.UtilMisc;
import org.ofbiz.entity.GenericDelegator;

import com.fenvovex.TestSupport;

/** Customers, orders and invoices for the sales-analysis screens, made through the delegator. */
public final class SaTestData {

    private SaTestData() {
    }

    static GenericDelegator delegator() throws Exception {
        TestSupport.webapp();
        return TestSupport.delegator();
    }

    public static void customer(String code, String name, String salesman) throws Exception {
        // An existing customer is kept as it is, so a second call with another name or salesman
        // changes nothing.
        if (delegator().findByPrimaryKey("Customer", UtilMisc.toMap("customerCode", code)) == null) {
            // The salesman code may be null, as the tests here pass it. Status is active, the
            // balance is 0 and the credit limit is 5000.
            delegator().create("Customer", UtilMisc.toMap("customerCode", code, "name1", name,
                    "salesmanCode", salesman, "status", "A", "balance", new Double(0), "creditLimit", new Double(5000)));
        }
    }

    static void division(String code) throws Exception {
        if (delegator().findByPrimaryKey("Division", UtilMisc.toMap("divisionCode", code)) == null) {
            delegator().create("Division", UtilMisc.toMap("divisionCode", code, "name", "DIVISION " + code));
        }
    }

    /**
     * Always an open order (type O, status O), with a PO number built from the code and the amount
     * stored as the merchandise total.
     */
    static void order(String division, String orderCode, String customer, String date, double amount) throws Exception {
        Map m = new HashMap();
        m.put("divisionCode", division);
        m.put("orderCode", orderCode);
        m.put("customerCode", customer);
        m.put("orderDate", Date.valueOf(date));
        m.put("orderType", "O");
        m.put("status", "O");
        m.put("poNumber", "PO-" + orderCode);
        m.put("totalMerchandiseAmount", new Double(amount));
        delegator().create("SalesOrderHeader", m);
    }

    static void invoice(String division, String invoiceCode, String orderCode, String customer, String date,
            double amount) throws Exception {
        // The amount goes into both the merchandise total and the invoice total, so the two match.
        Map m = invoiceHeader(division, invoiceCode, orderCode, customer, date);
        m.put("totalMerchandiseAmount", new Double(amount));
        m.put("invoiceTotal", new Double(amount));
        delegator().create("InvoiceHeader", m);
    }

    /** The fields of an invoice header (order type O) of the order, invoiced and ordered on date. */
    public static Map invoiceHeader(String division, String invoiceCode, String orderCode, String customer, String date) {
        // Leaves every amount to the caller; the order date and invoice date are both set to the
        // given day.
        Map m = new HashMap();
        m.put("divisionCode", division);
        m.put("invoiceCode", invoiceCode);
        m.put("orderCode", orderCode);
        m.put("customerCode", customer);
        m.put("orderDate", Date.valueOf(date));
        m.put("invoiceDate", Date.valueOf(date));
        m.put("orderType", "O");
        return m;
    }
}
