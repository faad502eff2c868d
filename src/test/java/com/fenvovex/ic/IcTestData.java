/*
 * Static helpers that set up inventory data for the stock screen tests. Warehouses, items and
 * warehouse items are made directly through the delegator, and quantity reads back the stock on
 * hand. Stock movements go through the stockRegisterUpdate service, so register rows are written
 * by the same service the stock screens use. Every helper reaches the data through delegator(),
 * which calls TestSupport.webapp() first.
 */
package com.fenvovex.ic;

import org.ofbiz.base.util.UtilMisc;
import org.ofbiz.entity.GenericDelegator;

import com.fenvovex.TestSupport;

/** Warehouses, items and warehouse items for the inventory screens, made through the delegator. */
public final class IcTestData {

    /**
     * Only static helpers; no instances are made.
     */
    private IcTestData() {
    }

    /**
     * TestSupport.webapp() is called before the delegator is handed out. Each helper gets its
     * delegator from here, so that call always comes before any entity access.
     */
    static GenericDelegator delegator() throws Exception {
        TestSupport.webapp();
        return TestSupport.delegator();
    }

    public static void warehouse(String code) throws Exception {
        // The warehouse is created only when no row has this code, so repeated calls are harmless.
        if (delegator().findByPrimaryKey("Warehouse", UtilMisc.toMap("warehouseCode", code)) == null) {
            delegator().create("Warehouse", UtilMisc.toMap("warehouseCode", code, "name", "WAREHOUSE " + code));
        }
    }

    /** An item stocked in one warehouse with its quantity on hand and average cost. */
    public static void item(String itemCode, String description, String warehouseCode, double quantity, double cost)
            throws Exception {
        warehouse(warehouseCode);
        if (delegator().findByPrimaryKey("Item", UtilMisc.toMap("itemCode", itemCode)) == null) {
            delegator().create("Item", UtilMisc.toMap("itemCode", itemCode, "description1", description,
                    "sellingUomCode", "EA", "status", "A"));
        }
        // Starts from the defaults in getNewWhItemMap, then overrides the keys, the stocking unit,
        // the quantity and all three costs. Average, last and standard cost all take the given
        // cost.
        java.util.Map m = com.fenvovex.rules.WarehouseItemValue.getNewWhItemMap();
        m.putAll(UtilMisc.toMap("itemCode", itemCode, "warehouseCode", warehouseCode, "stockingUomCode", "EA",
                "quantity", new Double(quantity), "averageCost", new Double(cost), "lastCost", new Double(cost),
                "standardCost", new Double(cost)));
        // Unlike the warehouse and the item, the WarehouseItem is created without a lookup. Each
        // item and warehouse pair should therefore be passed only once.
        delegator().create("WarehouseItem", m);
    }

    /**
     * Expects the warehouse item to exist. The stored quantity is unboxed directly to a double.
     */
    static double quantity(String itemCode, String warehouseCode) throws Exception {
        return delegator().findByPrimaryKey("WarehouseItem", UtilMisc.toMap("itemCode", itemCode,
                "warehouseCode", warehouseCode)).getDouble("quantity").doubleValue();
    }

    /** A stock movement recorded through the stockRegisterUpdate service, as the stock screens record it. */
    static void movement(String itemCode, String warehouseCode, String type, double quantity, double cost,
            String reference, String date) throws Exception {
        java.util.Map args = new java.util.HashMap();
        // The service is handed the WarehouseItem value itself, not its key fields.
        args.put("warehouseItem", delegator().findByPrimaryKey("WarehouseItem", UtilMisc.toMap("itemCode", itemCode,
                "warehouseCode", warehouseCode)));
        args.put("quantity", new Double(quantity));
        args.put("unitCost", new Double(cost));
        args.put("transactionType", type);
        args.put("reference", reference);
        // The date must be in yyyy-[m]m-[d]d form. Date.valueOf throws IllegalArgumentException
        // for anything else.
        args.put("transactionDate", java.sql.Date.valueOf(date));
        java.util.Map result = TestSupport.dispatcher().runSync("stockRegisterUpdate", args);
        // An error result becomes an IllegalStateException carrying the service's message, so the
        // calling test stops at the failed movement.
        if (org.ofbiz.service.ServiceUtil.isError(result)) {
            throw new IllegalStateException(org.ofbiz.service.ServiceUtil.getErrorMessage(result));
        }
    }
}
