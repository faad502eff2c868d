/*
 * Seeds the entity rows that the sales order tests need by writing directly through the delegator
 * rather than the screens, and gives lookups for reading results back. Most creators look a row up
 * by primary key and create it only when it is absent. Tests that share codes such as division E1
 * or customer SM100 therefore reuse the same rows, and a row made earlier keeps its first values.
 * item builds on IcTestData.warehouse and merchandiseClass. customer first creates the tax, terms
 * and ship via rows that the customer points to. browser creates the security code and the
 * operator it logs in as.
 */
package com.fenvovex.sop;

import java.util.Map;

import org.ofbiz.base.util.UtilMisc;
import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericValue;

import com.fenvovex.TestSupport;
import com.fenvovex.ic.IcTestData;

/** Divisions, customers, stocked and priced items for the sales order screens, made through the delegator. */
public final class SopTestData {

    private SopTestData() {
    }

    /**
     * Every helper gets its delegator here, so TestSupport.webapp() is called before any entity is
     * read or written.
     */
    static GenericDelegator delegator() throws Exception {
        TestSupport.webapp();
        return TestSupport.delegator();
    }

    /**
     * A browser logged in as operator "soptester", whose security code SOP has a Security row (order
     * entry reads the operator's security flags); security code Z9 gives the super-user rights.
     */
    public static TestSupport.Browser browser() throws Exception {
        TestSupport.browser();
        GenericDelegator d = delegator();
        // The security row and the operator below are each created only once; later calls reuse
        // them.
        if (d.findByPrimaryKey("Security", UtilMisc.toMap("securityCode", "SOP")) == null) {
            d.create("Security", UtilMisc.toMap("securityCode", "SOP", "privileges", "YYYYYYYYYYYYYYY"));
        }
        if (d.findByPrimaryKey("Operator", UtilMisc.toMap("loginName", "soptester")) == null) {
            Map m = new java.util.HashMap();
            m.put("loginName", "soptester");
            m.put("fullName", "Sop Tester");
            // The stored password is OperatorValue.crypt of the login name, while the login post
            // sends the plain text.
            m.put("password", com.fenvovex.rules.OperatorValue.crypt("soptester"));
            m.put("securityCode", "SOP");
            m.put("status", "A");
            // operatorId is drawn from the delegator's Operator sequence.
            m.put("operatorId", d.getNextSeqIdLong("Operator"));
            d.create("Operator", m);
        }
        TestSupport.Browser b = new TestSupport.Browser();
        // The reply to the login post is not checked.
        b.post("/login.jsp", "loginName=soptester&password=soptester");
        return b;
    }

    public static void division(String code) throws Exception {
        // A new division starts its lastOrderCode and lastInvoiceCode counters at 0.
        if (delegator().findByPrimaryKey("Division", UtilMisc.toMap("divisionCode", code)) == null) {
            delegator().create("Division", UtilMisc.toMap("divisionCode", code, "name", "DIVISION " + code,
                    "lastOrderCode", new Long(0), "lastInvoiceCode", new Long(0), "repDivisionFlag", "N"));
        }
    }

    /** A customer taxed by state tax code ST (rate 0), on terms N30, shipped by our truck (ship via SOPV), who accepts back orders. */
    public static void customer(String code, String name) throws Exception {
        // The tax key uses empty county and city codes, matching the ones written on the customer
        // below.
        if (delegator().findByPrimaryKey("Tax", UtilMisc.toMap("stateTaxCode", "ST", "countyTaxCode", "", "cityTaxCode", "")) == null) {
            delegator().create("Tax", UtilMisc.toMap("stateTaxCode", "ST", "countyTaxCode", "", "cityTaxCode", "",
                    "authorityName", "STATE TAX", "rate", new Double(0)));
        }
        if (delegator().findByPrimaryKey("Terms", UtilMisc.toMap("termsCode", "N30")) == null) {
            delegator().create("Terms", UtilMisc.toMap("termsCode", "N30", "description", "NET 30", "method", "N",
                    "daysAllowed", new Long(0), "daysFromInvoice", new Long(30), "rate", new Double(0)));
        }
        if (delegator().findByPrimaryKey("ShipVia", UtilMisc.toMap("shipViaCode", "SOPV")) == null) {
            delegator().create("ShipVia", UtilMisc.toMap("shipViaCode", "SOPV", "description", "OUR TRUCK"));
        }
        // An existing customer is not updated. The name argument is ignored for a code already
        // present, and fields changed by the overload below stay as they were set.
        if (delegator().findByPrimaryKey("Customer", UtilMisc.toMap("customerCode", code)) == null) {
            delegator().create("Customer", UtilMisc.toMap("customerCode", code, "name1", name, "status", "A",
                    "balance", new Double(0), "creditLimit", new Double(100000), "stateTaxCode", "ST",
                    "countyTaxCode", "", "cityTaxCode", "", "lineDiscountRate", new Double(0),
                    "commissionRate", new Double(0), "acceptBackOrderFlag", "Y", "defaultTaxableFlag", "N", "shipViaCode", "SOPV", "accountTypeFlag", "M", "termsCode", "N30"));
        }
    }

    /** The customer above with some fields changed: pairs of field name and value. */
    static void customer(String code, String name, Object... changes) throws Exception {
        // changes must come as name and value pairs, for example "creditLimit", 50.0. An odd count
        // throws ArrayIndexOutOfBoundsException at changes[i + 1]. The row is stored even when no
        // changes are given.
        customer(code, name);
        GenericValue c = delegator().findByPrimaryKey("Customer", UtilMisc.toMap("customerCode", code));
        for (int i = 0; i < changes.length; i += 2) {
            c.set((String) changes[i], changes[i + 1]);
        }
        c.store();
    }

    /** Merchandise class SMC of the warehouse, posting sales to 4000 and cost to 5000. */
    static void merchandiseClass(String warehouseCode) throws Exception {
        // The class is keyed by code and warehouse, so each warehouse gets its own SMC row.
        if (delegator().findByPrimaryKey("MerchandiseClass", UtilMisc.toMap("merchandiseClassCode", "SMC",
                "warehouseCode", warehouseCode)) == null) {
            delegator().create("MerchandiseClass", UtilMisc.toMap("merchandiseClassCode", "SMC", "warehouseCode",
                    warehouseCode, "description", "SOP GOODS", "salesGlCode", "4000", "costGlCode", "5000",
                    "grossProfit", new Double(30), "minimumProfit", new Double(0)));
        }
    }

    /** An item stocked in one warehouse (merchandise class SMC), priced for every customer (price class 0001). */
    public static void item(String itemCode, String description, String warehouseCode, double quantity, double cost,
            double price) throws Exception {
        IcTestData.warehouse(warehouseCode);
        merchandiseClass(warehouseCode);
        // Item and ItemPrice are created only when the item is missing, so a later call with
        // another price leaves the first price in place.
        if (delegator().findByPrimaryKey("Item", UtilMisc.toMap("itemCode", itemCode)) == null) {
            delegator().create("Item", UtilMisc.toMap("itemCode", itemCode, "description1", description,
                    "sellingUomCode", "EA", "pricingUomCode", "EA", "status", "A", "serialLotFlag", "N",
                    "merchandiseClassCode", "SMC"));
            delegator().create("ItemPrice", UtilMisc.toMap("itemCode", itemCode, "priceClassCode", "0001",
                    "unitPrice", new Double(price), "discount", new Double(0)));
        }
        // Starts from the WarehouseItem defaults, then sets the key, unit of measure and quantity
        // on hand, and uses the one cost for average, last and standard. Unlike the rows above, it
        // is created on every call without a lookup.
        Map m = com.fenvovex.rules.WarehouseItemValue.getNewWhItemMap();
        m.putAll(UtilMisc.toMap("itemCode", itemCode, "warehouseCode", warehouseCode, "stockingUomCode", "EA",
                "quantity", new Double(quantity), "averageCost", new Double(cost), "lastCost", new Double(cost),
                "standardCost", new Double(cost)));
        delegator().create("WarehouseItem", m);
    }

    /** An order of one stock line entered and saved through order entry; gives the order code. */
    public static String enterOrder(TestSupport.Browser b, String division, String customer, String warehouse,
            String itemCode, double quantity) throws Exception {
        // Entry mode is opened with a GET before any post, as the tests do.
        b.get("/sop/sop.jsp?entry=true");
        String page = b.post("/sop/sop.jsp", "action=new&orderType=O&divisionCode=" + division + "&customerCode="
                + customer + "&warehouseCode=" + warehouse);
        // If the orderCode span is missing, replaceAll returns the whole page as the code.
        String orderCode = page.replaceAll("(?s).*<span id=\"orderCode\">([^<]*)</span>.*", "$1");
        // quantity is a double, so it is posted as text such as 3.0.
        page = b.post("/sop/sop.jsp", "action=addLine&lineType=S&itemCode=" + itemCode + "&quantity=" + quantity);
        if (!page.contains("added")) {
            // Carries the page as its message, so a setup failure shows the screen that refused
            // the line.
            throw new IllegalStateException(page);
        }
        b.post("/sop/sop.jsp", "action=exit");
        return orderCode;
    }

    static GenericValue warehouseItem(String itemCode, String warehouseCode) throws Exception {
        return delegator().findByPrimaryKey("WarehouseItem", UtilMisc.toMap("itemCode", itemCode,
                "warehouseCode", warehouseCode));
    }

    /**
     * Returns null when no such order exists, which the whole-order delete test relies on.
     */
    static GenericValue header(String division, String orderCode) throws Exception {
        return delegator().findByPrimaryKey("SalesOrderHeader", UtilMisc.toMap("divisionCode", division,
                "orderCode", orderCode));
    }

    static java.util.List details(String division, String orderCode) throws Exception {
        return delegator().findByAnd("SalesOrderDetail", UtilMisc.toMap("divisionCode", division,
                "orderCode", orderCode), UtilMisc.toList("lineNumber"));
    }
}
