package com.fenvovex.inq;

import java.sql.Date;
import java.util.HashMap;
import java.util.Map;

import org.ofbiz.base.util.UtilMisc;
import org.ofbiz.entity.GenericDelegator;

import com.fenvovex.TestSupport;

/** Customers, items, orders and invoices for the inquiry screens, made through the delegator. */
final class InqTestData {

    private InqTestData() {
    }

    static GenericDelegator delegator() throws Exception {
        TestSupport.webapp();
        return TestSupport.delegator();
    }

    static void customer(String code, String name) throws Exception {
        if (delegator().findByPrimaryKey("Customer", UtilMisc.toMap("customerCode", code)) == null) {
            delegator().create("Customer", UtilMisc.toMap("customerCode", code, "name1", name, "status", "A",
                    "balance", new Double(0), "creditLimit", new Double(5000)));
        }
    }

    static void item(String itemCode, String description, String warehouseCode, double quantity) throws Exception {
        if (delegator().findByPrimaryKey("Warehouse", UtilMisc.toMap("warehouseCode", warehouseCode)) == null) {
            delegator().create("Warehouse", UtilMisc.toMap("warehouseCode", warehouseCode, "name", "WAREHOUSE " + warehouseCode));
        }
        delegator().create("Item", UtilMisc.toMap("itemCode", itemCode, "description1", description,
                "sellingUomCode", "EA", "status", "A"));
        Map m = com.fenvovex.rules.WarehouseItemValue.getNewWhItemMap();
        m.putAll(UtilMisc.toMap("itemCode", itemCode, "warehouseCode", warehouseCode, "stockingUomCode", "EA",
                "quantity", new Double(quantity), "averageCost", new Double(1), "lastCost", new Double(1),
                "standardCost", new Double(1)));
        delegator().create("WarehouseItem", m);
    }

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

    static void invoice(String division, String invoiceCode, String orderCode, String customer, String date,
            String shipToCode) throws Exception {
        Map m = new HashMap();
        m.put("divisionCode", division);
        m.put("invoiceCode", invoiceCode);
        m.put("orderCode", orderCode);
        m.put("customerCode", customer);
        m.put("orderDate", Date.valueOf(date));
        m.put("invoiceDate", Date.valueOf(date));
        m.put("orderType", "O");
        m.put("shipToCode", shipToCode);
        m.put("invoiceTotal", new Double(50));
        delegator().create("InvoiceHeader", m);
    }

    static String status(String division, String orderCode) throws Exception {
        return delegator().findByPrimaryKey("SalesOrderHeader", UtilMisc.toMap("divisionCode", division,
                "orderCode", orderCode)).getString("status");
    }
}
