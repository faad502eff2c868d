/*
 * Seeds vendors, items, item vendors, purchase and sales orders and report types straight through
 * the entity delegator, so the screen tests start from known rows. Every helper gets the delegator
 * through delegator(), which calls TestSupport.webapp() first. vendor and reportType look before
 * creating and may be called again with the same key. The other helpers create without a check, so
 * each key may be passed only once per database.
 */
package com.fenvovex.po;

import java.sql.Date;
import java.util.Map;

import org.ofbiz.base.util.UtilMisc;
import org.ofbiz.entity.GenericDelegator;

import com.fenvovex.TestSupport;

/** Vendors, items and purchase orders for the purchasing screens, made through the delegator. */
final class PoTestData {

    private PoTestData() {
    }

    /**
     * Every helper and several tests come through here, so webapp() runs before the delegator is
     * handed out.
     */
    static GenericDelegator delegator() throws Exception {
        TestSupport.webapp();
        return TestSupport.delegator();
    }

    static void vendor(String code, String name) throws Exception {
        // Looks up by primary key, so several tests can share a vendor code without a duplicate
        // create.
        if (delegator().findByPrimaryKey("Vendor", UtilMisc.toMap("vendorCode", code)) == null) {
            delegator().create("Vendor", UtilMisc.toMap("vendorCode", code, "name", name));
        }
    }

    /** An item stocked in a warehouse. */
    static void item(String itemCode, String description, String warehouseCode) throws Exception {
        // Warehouse and item are made only if absent, so several items can share one warehouse.
        if (delegator().findByPrimaryKey("Warehouse", UtilMisc.toMap("warehouseCode", warehouseCode)) == null) {
            delegator().create("Warehouse", UtilMisc.toMap("warehouseCode", warehouseCode, "name", "WAREHOUSE " + warehouseCode));
        }
        if (delegator().findByPrimaryKey("Item", UtilMisc.toMap("itemCode", itemCode)) == null) {
            delegator().create("Item", UtilMisc.toMap("itemCode", itemCode, "description1", description,
                    "sellingUomCode", "EA", "status", "A"));
        }
        // The stock record is created without a check, so each item and warehouse pair must be
        // seeded once. Quantity starts at 0 and average cost at 1.
        delegator().create("WarehouseItem", UtilMisc.toMap("itemCode", itemCode, "warehouseCode", warehouseCode,
                "stockingUomCode", "EA", "quantity", new Double(0), "averageCost", new Double(1)));
    }

    static void itemVendor(String itemCode, String vendorCode, double cost, String lastPurchased, long leadTime)
            throws Exception {
        // The date must be in yyyy-mm-dd form, since Date.valueOf throws IllegalArgumentException
        // otherwise.
        Map m = UtilMisc.toMap("itemCode", itemCode, "vendorCode", vendorCode, "cost", new Double(cost),
                "lastPurchasedDate", Date.valueOf(lastPurchased), "averageLeadTime", new Long(leadTime));
        // The vendor item code is V- plus the item code, the same code order() writes on its
        // purchase order line.
        m.put("vendorItem", "V-" + itemCode);
        delegator().create("ItemVendor", m);
    }

    /** A purchase order header with one stock line. */
    static void order(String division, long poCode, String vendorCode, String orderDate, String itemCode,
            double ordered, double received, double cost) throws Exception {
        Date d = Date.valueOf(orderDate);
        // poCode is stored as a Double, so later lookups of the header or line must key it with
        // new Double(poCode), as the tests do. Order, entry and wanted dates all get the same
        // value.
        Map h = UtilMisc.toMap("divisionCode", division, "poCode", new Double(poCode), "vendorCode", vendorCode,
                "orderDate", d, "entryDate", d, "wantedDate", d);
        // Every order goes to warehouse 1. The register-printed flag starts at N, so the
        // register's first print picks the order up.
        h.put("warehouseCode", "1");
        h.put("poRegisterPrinted", "N");
        delegator().create("PurchaseOrderHeader", h);
        Map l = UtilMisc.toMap("divisionCode", division, "poCode", new Double(poCode), "poLineNumber", new Long(1),
                "lineType", "S", "itemCode", itemCode, "warehouseCode", "1");
        l.put("quantityOrdered", new Double(ordered));
        l.put("quantityReceived", new Double(received));
        // Due is ordered less received, and line value is ordered times cost. For example,
        // order(..., 5, 5, 2) gives due 0 and value 10, while 8 ordered and 3 received give due 5.
        l.put("quantityDue", new Double(ordered - received));
        l.put("lastVendorUnitCost", new Double(cost));
        l.put("lineValue", new Double(ordered * cost));
        l.put("wantedDate", d);
        l.put("vendorItemCode", "V-" + itemCode);
        delegator().create("PurchaseOrderDetail", l);
    }

    /** A sales order header with the given status. */
    static void salesOrder(String division, String orderCode, String customer, String date, String status,
            double value) throws Exception {
        // The given value goes to both order value and merchandise amount. Order type O and hold
        // flag O are fixed.
        Map m = UtilMisc.toMap("divisionCode", division, "orderCode", orderCode, "customerCode", customer,
                "orderDate", Date.valueOf(date), "orderType", "O", "status", status);
        m.put("orderValue", new Double(value));
        m.put("totalMerchandiseAmount", new Double(value));
        m.put("holdFlag", "O");
        delegator().create("SalesOrderHeader", m);
    }

    /** A report type, as report type maintenance makes it. */
    static void reportType(String type, String description) throws Exception {
        // Checks by report type name, not by key, because the key comes from the sequence below
        // and differs on each run.
        if (delegator().findByAnd("ReportType", UtilMisc.toMap("reportType", type)).isEmpty()) {
            Map m = UtilMisc.toMap("reportTypeCode", delegator().getNextSeqIdLong("ReportType"), "reportType", type,
                    "reportGroup", "1", "description", description, "permanent", "N");
            m.put("multiPage", "N");
            delegator().create("ReportType", m);
        }
    }

    /** A stock line of a sales order. */
    static void salesLine(String division, String orderCode, long line, double price, double due, double shipped,
            double backOrdered) throws Exception {
        Map m = UtilMisc.toMap("divisionCode", division, "orderCode", orderCode, "lineNumber", new Long(line),
                "lineType", "S", "itemCode", "SL-" + line, "unitPrice", new Double(price));
        m.put("sellingConversion", new Double(1));
        m.put("pricingConversion", new Double(1));
        m.put("quantityDue", new Double(due));
        m.put("quantityShipped", new Double(shipped));
        m.put("quantityBackOrdered", new Double(backOrdered));
        delegator().create("SalesOrderDetail", m);
    }
}
