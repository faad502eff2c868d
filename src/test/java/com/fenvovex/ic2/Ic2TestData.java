package com.fenvovex.ic2;

import java.util.Map;

import org.ofbiz.base.util.UtilMisc;
import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericValue;

import com.fenvovex.TestSupport;
import com.fenvovex.ic.IcTestData;

/** Warehouses, items and company settings for the physical inventory, price change and BOM screens. */
final class Ic2TestData {

    interface Body {
        void run() throws Exception;
    }

    private Ic2TestData() {
    }

    static GenericDelegator delegator() throws Exception {
        TestSupport.webapp();
        return TestSupport.delegator();
    }

    /** An item stocked in one warehouse with its quantity on hand and its costs. */
    static void item(String itemCode, String warehouseCode, double quantity, double cost) throws Exception {
        IcTestData.item(itemCode, "ITEM " + itemCode, warehouseCode, quantity, cost);
    }

    static GenericValue warehouseItem(String itemCode, String warehouseCode) throws Exception {
        return delegator().findByPrimaryKey("WarehouseItem", UtilMisc.toMap("itemCode", itemCode, "warehouseCode", warehouseCode));
    }

    static double quantity(String itemCode, String warehouseCode) throws Exception {
        return warehouseItem(itemCode, warehouseCode).getDouble("quantity").doubleValue();
    }

    /**
     * A printer assignment without a printer for the report group of reportType (or reportType
     * itself when no report type has that name), for operators with no assignment code (999):
     * reports of that group are then filed and not printed.
     */
    static void noPrinterFor(String reportType) throws Exception {
        String group = reportType;
        java.util.List types = delegator().findByAnd("ReportType", UtilMisc.toMap("reportType", reportType));
        if (!types.isEmpty() && ((GenericValue) types.get(0)).getString("reportGroup") != null) {
            group = ((GenericValue) types.get(0)).getString("reportGroup");
        }
        Map key = UtilMisc.toMap("printerAssignmentCode", "999", "reportType", group);
        if (delegator().findByPrimaryKey("PrinterAssignment", key) == null) {
            delegator().create("PrinterAssignment", key);
        }
    }

    /** Runs body with the company's default division set to division (made when missing), then puts the old one back. */
    static void withDefaultDivision(String division, Body body) throws Exception {
        GenericDelegator delegator = delegator();
        if (delegator.findByPrimaryKey("Division", UtilMisc.toMap("divisionCode", division)) == null) {
            delegator.create("Division", UtilMisc.toMap("divisionCode", division, "name", "DIVISION " + division));
        }
        GenericValue company = delegator.findByPrimaryKey("CompanyInfo", UtilMisc.toMap("recnum", Long.valueOf(1)));
        Object old = company.get("defaultDivision");
        company.set("defaultDivision", division);
        company.store();
        try {
            body.run();
        } finally {
            company.set("defaultDivision", old);
            company.store();
        }
    }
}
