/*
 * Static helpers that create inquiry test rows through the delegator of the shared test web
 * application. Customers and items are passed on to the SA and IC test data helpers. Orders and
 * invoice headers are filled with fixed values around the fields the caller chooses, and status
 * reads an order's status back.
 */
package com.fenvovex.inq;

import java.sql.Date;
import java.util.HashMap;
import java.util.Map;

import org.ofbiz.base.util.UtilMisc;
import org.ofbiz.entity.GenericDelegator;

import com.fenvovex.TestSupport;
import com.fenvovex.ic.IcTestData;
import com.fenvovex.sa.SaTestData;

/** Customers, items, orders and invoices for the inquiry screens, made through the delegator. */
final class InqTestData {

    private InqTestData() {
    }

    /**
     * TestSupport.webapp() is called on every use before the delegator is returned.
     */
    static GenericDelegator delegator() throws Exception {
        TestSupport.webapp();
        return TestSupport.delegator();
    }

    static void customer(String code, String name) throws Exception {
        SaTestData.customer(code, name, null);
    }

    /**
     * Every item gets a cost of 1, so only the stocked quantity varies.
     */
    static void item(String itemCode, String description, String warehouseCode, double quantity) throws Exception {
        IcTestData.item(itemCode, description, warehouseCode, quantity, 1);
    }

    /**
     * The order date, tax code ST and merchandise total of 100 are fixed. Type, status and
     * warehouse are what the screens filter on, so the caller sets them.
     */
    static void order(String division, String orderCode, String customer, String orderType, String status,
            String warehouseCode) throws Exception {
        Map m = new HashMap();
        m.put("divisionCode", division);
        m.put("orderCode", orderCode);
        m.put("customerCode", customer);
        m.put("orderDate", Date.valueOf("2026-04-01"));
        m.put("orderType", orderType);
        m.put("status", status);
        m.put("warehouseCode", warehouseCode);
        m.put("stateTaxCode", "ST");
        m.put("totalMerchandiseAmount", new Double(100));
        delegator().create("SalesOrderHeader", m);
    }

    /**
     * Starts from SaTestData.invoiceHeader and adds the ship-to code and an invoice total of 50.
     */
    static void invoice(String division, String invoiceCode, String orderCode, String customer, String date,
            String shipToCode) throws Exception {
        Map m = SaTestData.invoiceHeader(division, invoiceCode, orderCode, customer, date);
        m.put("shipToCode", shipToCode);
        m.put("invoiceTotal", new Double(50));
        delegator().create("InvoiceHeader", m);
    }

    /**
     * Reads the order by its division and order code, so the order must already exist.
     */
    static String status(String division, String orderCode) throws Exception {
        return delegator().findByPrimaryKey("SalesOrderHeader", UtilMisc.toMap("divisionCode", division,
                "orderCode", orderCode)).getString("status");
    }
}
