/*
 * Wraps one purchase order header record and derives totals, descriptions and addresses from it
 * and its related rows. Most totals re-query the order's detail lines by divisionCode and poCode
 * and sum them, skipping comment lines where the method checks for them. The three figures from
 * calculateFigures are kept in a shared map that the total getters fill on demand; clearTotals
 * makes the next getter recompute them. Addresses are built on first request and held in fields
 * until a clear method resets them, while vendor lookups through getVendor hit the database on
 * every call.
 */
package com.fenvovex.rules;

import com.fenvovex.util.Address;
import com.fenvovex.util.DatabaseUtil;
import com.fenvovex.util.JspFunctions;
import com.fenvovex.util.MapMaker;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ofbiz.entity.GenericEntityException;
import org.ofbiz.entity.GenericValue;

/**
 * Field reads, related-record lookups, the delegator and round all come from BaseValue.
 */
public class PurchaseOrderHeaderValue extends BaseValue {

    /**
     * Holds the keys totalOrderValue, totalQuantity and totalQuantityDue; it is null after
     * clearTotals, and each total getter treats null or a missing key as a signal to run
     * calculateFigures.
     */
    private Map totals = new HashMap();
    /**
     * Starts true and is only stored and returned through its accessors.
     */
    private boolean purgeCheckFlag = true;

    /**
     * Each address cache starts null and is set only when its lookup finds a record, so a missing
     * related row leaves it null and the next call looks it up again.
     */
    private Address billToAddress = null;
    private Address shipToAddress = null;
    private Address companyAddress = null;
    private Address vendorAddress = null;
    private Address vendorWhAddress = null;
    private Address divisionAddress = null;
    private Address warehouseAddress = null;

    public Address getBillToAddress() throws GenericEntityException {
        // cache the address built from the division
        if (billToAddress == null) {
            // The related Division is fetched through the entity cache rather than a fresh query.
            DivisionValue division = (DivisionValue) getRelatedOneCache("Division");
            if (division != null) {
                billToAddress = new Address(division);
            }
        }
        return billToAddress;
    }

    public Address getCompanyAddress() throws GenericEntityException {
        if (companyAddress == null) {
            CompanyInfo companyInfo = getCompanyInfo();
            if (companyInfo != null) {
                companyAddress = new Address(companyInfo);
                // Phone and fax are copied onto the address after the Address is built from the
                // company info.
                companyAddress.setPhone(companyInfo.getPhone());
                companyAddress.setFax(companyInfo.getFax());
            }
        }
        return companyAddress;
    }

    public void clearCompanyAddress() {
        // Only the company address is dropped; the next getCompanyAddress builds a new one.
        companyAddress = null;
    }

    public void clearTotals() {
        // Nulling rather than emptying is fine because every total getter checks for null before
        // reading the map.
        totals = null;
    }

    public String getTermsDescription() throws Exception {
        String descrip = ""; // blank string if vendor or terms do not exist
        if (getVendor() != null) {
            // getVendor is called separately for each check and for the read, so a vendor with
            // terms costs three primary-key lookups.
            if (getVendor().getTermsValue() != null) {
                descrip = getVendor().getTermsValue().getString("description");
            }
        }
        return descrip;
    }

    public VendorValue getVendor() throws Exception {
        VendorValue vendor;
        // The result is not cached, and it is null when no Vendor row has this header's
        // vendorCode.
        vendor = (VendorValue) getDelegator().findByPrimaryKey(
                "Vendor",
                MapMaker.get("vendorCode", getString("vendorCode")));
        return vendor;
    }

    public void calculateFigures() throws GenericEntityException {
        // A new map replaces the old one, so figures from an earlier calculation are never mixed
        // with the new ones.
        totals = new HashMap();
        double totalOrderValue = 0.0;
        double totalQuantity = 0.0;
        double totalQuantityDue = 0.0;

        List detailList = getDelegator().findByAnd(
                "PurchaseOrderDetail",
                MapMaker.get("divisionCode", getString("divisionCode"), "poCode", getDouble("poCode")));
        for (int count = 0; count < detailList.size(); ++count) {
            PurchaseOrderDetailValue detailLine = (PurchaseOrderDetailValue) detailList.get(count);
            // Comment lines add nothing, and only the line value is rounded before adding; for
            // example, two non-comment lines ordering 3 and 2 with 1 and 2 due, plus a comment
            // line, give totalQuantity 5 and totalQuantityDue 3.
            if (detailLine.getIsComment() == false) {
                totalOrderValue += round(detailLine.getLineValue().doubleValue());
                totalQuantity += detailLine.getAsDouble("quantityOrdered");
                totalQuantityDue += detailLine.getAsDouble("quantityDue");
            }
        }

        totals.put("totalOrderValue", new Double(totalOrderValue));
        totals.put("totalQuantity", new Double(totalQuantity));
        totals.put("totalQuantityDue", new Double(totalQuantityDue));
    }

    public Double getTotalOrderValue() throws GenericEntityException {
        // After clearTotals, the first of the three getters runs calculateFigures, which fills all
        // three keys, so the other two read the map without another query.
        if (totals == null || totals.get("totalOrderValue") == null) {
            calculateFigures();
        }

        return (Double) totals.get("totalOrderValue");
    }

    public Double getTotalQuantity() throws GenericEntityException {
        if (totals == null || totals.get("totalQuantity") == null) {
            calculateFigures();
        }

        return (Double) totals.get("totalQuantity");
    }

    public Double getTotalQuantityDue() throws GenericEntityException {
        if (totals == null || totals.get("totalQuantityDue") == null) {
            calculateFigures();
        }

        return (Double) totals.get("totalQuantityDue");
    }

    public Double getFreightPerWeight() throws Exception {
        // A zero weight returns 0 instead of dividing; otherwise freight 50 over totalWeight 200
        // gives 0.25.
        if (getAsDouble("totalWeight") == 0.0) {
            return new Double(0.0);
        }

        return new Double(getAsDouble("freight") / getAsDouble("totalWeight"));
    }

    /*
     * Tells if the PO has already been printed.
     */
    public boolean getAlreadyPrintedPo() throws GenericEntityException {
        String poPrinted = getString("poPrinted");
        if (poPrinted != null) {
            // Only the value Y, in either case, counts as printed; null or any other value gives
            // false.
            if (poPrinted.equalsIgnoreCase("Y")) {
                return true;
            }
        }
        return false;
    }

    /*
     * Determines if any non-comment line items exist on the PO
     */
    public boolean getHasSNLineItems() throws GenericEntityException {
        List detailList = getDelegator().findByAnd(
                "PurchaseOrderDetail",
                MapMaker.get("divisionCode", getString("divisionCode"), "poCode", getDouble("poCode")));
        for (int i = 0; i < detailList.size(); i++) {
            PurchaseOrderDetailValue detail = (PurchaseOrderDetailValue) detailList.get(i);

            // Returns on the first non-comment line, so an order with no lines or only comment
            // lines gives false.
            if (detail.getIsComment() == false) {
                return true;
            }
        }

        return false;
    }

    public List getDetailList() throws GenericEntityException {
        List detailList = getDelegator().findByAnd(
                "PurchaseOrderDetail",
                MapMaker.get("divisionCode", getString("divisionCode"), "poCode", getDouble("poCode")));
        return detailList;
    }

    public Double getExtensionTotal() throws GenericEntityException {
        double total = 0.0;
        List detailList = getDelegator().findByAnd(
                "PurchaseOrderDetail",
                MapMaker.get("divisionCode", getString("divisionCode"), "poCode", getDouble("poCode")));

        for (int i = 0; i < detailList.size(); i++) {
            PurchaseOrderDetailValue poValue = (PurchaseOrderDetailValue) detailList.get(i);

            // Unlike calculateFigures, this adds the stored lineValue of every line, comment lines
            // included, with no rounding.
            double extension = poValue.getAsDouble("lineValue");
            total += extension;
        }

        return new Double(total);
    }

    public boolean getIsComplete() {
        // Only an exact uppercase C counts as complete.
        if (getString("status") != null && getString("status").equals("C")) {
            return true;
        }
        return false;
    }

    public void setPurgeCheckFlag(boolean value) {
        purgeCheckFlag = value;
    }

    public Boolean getPurgeCheckFlag() {
        // Boxed for callers that need an object.
        return new Boolean(purgeCheckFlag);
    }

    public String getShipViaDescription() {
        // Starts empty so that a caught lookup failure or a null description from the record both
        // yield an empty string.
        String description = "";
        try {
            String shipViaCode = getString("shipViaCode");
            GenericValue shipVia = ShipVia.getShipVia(shipViaCode, getDelegator());
            description = shipVia.getString("description");
        } catch (GenericEntityException e) {
            e.printStackTrace();
        }
        if (description == null) {
            description = "";
        }
        return description;
    }

    public String getFobDescription() {
        // Starts null and stays null when the lookup throws; there is no empty-string fallback
        // here.
        String description = null;
        try {
            String fobCode = getString("fobCode");
            GenericValue fob = Fob.getFob(fobCode, getDelegator());
            description = fob.getString("description");
        } catch (GenericEntityException e) {
            e.printStackTrace();
        }
        return description;
    }

    public String getWarehouseDescription() {
        String description = null;
        String warehouseCode = getString("warehouseCode");
        try {
            GenericValue warehouse = getDelegator().findByPrimaryKey(
                    "Warehouse", MapMaker.get("warehouseCode", warehouseCode));
            // Joins code and name as code - name and cuts the result to 25 characters; any
            // exception during lookup or formatting leaves the result null.
            description = JspFunctions.maxLength(warehouse.get("warehouseCode") + " - " + warehouse.get("name"), 25);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return description;
    }

    public SalesOrderHeaderValue getSalesOrder() throws GenericEntityException {
        java.util.Map m = new java.util.HashMap();
        // The sales order is matched on the header's divisionCode and orderCode.
        m.put("divisionCode", get("divisionCode"));
        m.put("orderCode", get("orderCode"));

        java.util.List l = getDelegator().findByAnd("SalesOrderHeader", m);
        SalesOrderHeaderValue salesOrderHeader = null;

        // Only an exact single match is returned; zero or several matches give null.
        if (l.size() == 1) {
            salesOrderHeader = (SalesOrderHeaderValue) l.get(0);
        }

        return salesOrderHeader;
    }

    /*
     * Get Address for a PO/Vendor.
     */
    public Address getVendorAddress() throws GenericEntityException {
        // This field is also used by getUseVendorAddress, so whichever method builds it first
        // supplies the address for both.
        if (vendorAddress == null) {
            VendorValue vendor = (VendorValue) getRelatedOneCache("Vendor");
            if (vendor != null) {
                vendorAddress = new Address(vendor);
            }
        }
        return vendorAddress;
    }

    public Address getUseVendorAddress() throws Exception {
        // The Vendor is fetched on every call, before either cache is checked, because its flag
        // decides which cache to use.
        VendorValue vendor = (VendorValue) getRelatedOneCache("Vendor");
        if (vendor == null) {
            return null;
        }
        // The vendor flag selects the Address built with the true argument, cached apart from the
        // plain vendor address.
        if (vendor.getUseWarehouseAddressForPo()) {
            if (vendorWhAddress == null) {
                vendorWhAddress = new Address(vendor, true);
            }
            return vendorWhAddress;
        } else {
            if (vendorAddress == null) {
                vendorAddress = new Address(vendor);
            }
            return vendorAddress;
        }
    }

    public void clearUseVendorAddress() {
        // Both vendor caches are reset, which also affects getVendorAddress.
        vendorAddress = null;
        vendorWhAddress = null;
    }

    /*
     * Get Address for a PO/Division.
     */
    public Address getDivisionAddress() throws Exception {
        DivisionValue divisionVal = (DivisionValue) getRelatedOneCache("Division");
        // With no Division this returns null even if an address was cached earlier.
        if (divisionVal == null) {
            return null;
        }
        if (divisionAddress == null) {
            divisionAddress = divisionVal.getAddress();
        }
        return divisionAddress;
    }

    public Address getShipToAddress() throws GenericEntityException {
        if (shipToAddress == null) {
            // if shipToCode is null, do not return address
            String shipToCode = getString("shipToCode");
            // A null shipToCode returns null without caching, so a later call checks again.
            if (shipToCode == null) {
                return null;
            }

            DatabaseUtil dbUtil = DatabaseUtil.getDatabaseUtil(getDelegator());

            // W takes the address from the PO's warehouse, S takes the ship-to of the linked sales
            // order, and any other code reads the PO's own ship-to record.
            if (shipToCode.equals("W")) {
                WarehouseValue warehouse;
                warehouse = (WarehouseValue) dbUtil.getJustOne(
                        "Warehouse",
                        "warehouseCode", getString("warehouseCode"),
                        true);
                shipToAddress = new Address(warehouse);
            } else if (shipToCode.equals("S")) {
                SalesOrderHeaderValue salesOrderHeader;
                salesOrderHeader = (SalesOrderHeaderValue) dbUtil.getJustOne(
                        "SalesOrderHeader",
                        "divisionCode", getString("divisionCode"),
                        "orderCode", getString("orderCode"),
                        true);
                // With no matching sales order the cache stays null, so the lookup runs again on
                // the next call.
                if (salesOrderHeader != null) {
                    shipToAddress = salesOrderHeader.getShipToAddress();
                }
            } else {
                // any other shipToCode uses the PO's own ship-to record
                PurchaseOrderShipToValue poShipTo = (PurchaseOrderShipToValue) dbUtil.getJustOne(
                        "PurchaseOrderShipTo",
                        "poCode", getString("poCode"),
                        "divisionCode", getString("divisionCode"), true);
                shipToAddress = new Address(poShipTo);
            }
        }
        return shipToAddress;
    }

    /*
     * Get the type "P" message from Vendor. Returns an empty string if message
     * doesn't exist.
     */
    public String getVendorMessage() throws Exception {
        String message = "";
        // The message row is keyed on type P and the header's vendorCode; no row leaves the
        // message empty.
        BaseValue value = (BaseValue) getDelegator().findByPrimaryKey(
                "VendorMessage", MapMaker.get("type", "P", "vendorCode", getString("vendorCode")));
        if (value != null) {
            message = value.getString("message");
        }
        return new String(message); // Important to return copy of message, not
        // ref
    }

    public String getVendorTermsDisplay() throws Exception {
        VendorValue vendorVal = getVendor();
        // A missing vendor or missing terms gives an empty string rather than null.
        TermsValue termsVal = vendorVal == null ? null : vendorVal.getTermsValue();
        String termsDisplay = "";
        if (termsVal != null) {
            termsDisplay = termsVal.getTermsDisplay();
        }
        return termsDisplay;
    }

    public String getVendorCustomerCode() throws Exception {
        VendorValue vendorVal = getVendor();
        // Returns null when no vendor matches.
        String customerCode = vendorVal == null ? null : vendorVal.getString("customerCode");
        return customerCode;
    }

    /**
     * Returns double representing the total of Extension Cost. Each non-comment
     * Detail line's due value is rounded before it is added.
     *
     * @return Double
     * @throws GenericEntityException
     */
    public Double getTotalExtensionCost() throws GenericEntityException {
        final List detailList = getDelegator().findByAnd(
                "PurchaseOrderDetail",
                MapMaker.get("divisionCode", getString("divisionCode"), "poCode", getDouble("poCode")));
        double totalQuantityDueValue = 0.0;

        for (int count = 0; count < detailList.size(); ++count) {
            PurchaseOrderDetailValue detailLine = (PurchaseOrderDetailValue) detailList.get(count);

            if (detailLine.getIsComment() == false) {
                // Sums the rounded due value of each non-comment line; this is separate from the
                // cached totals map.
                totalQuantityDueValue += round(detailLine.getLineDueValue().doubleValue());
            }
        }
        // The primitive sum is boxed to the declared Double on return.
        return totalQuantityDueValue;
    }

    /*
     * Get Address for a PO/Warehouse.
     */
    public Address getWarehouseAddress() throws GenericEntityException {
        if (warehouseAddress == null) {
            DatabaseUtil dbUtil = DatabaseUtil.getDatabaseUtil(getDelegator());
            WarehouseValue warehouse;
            warehouse = (WarehouseValue) dbUtil.getJustOne(
                    "Warehouse",
                    "warehouseCode", getString("warehouseCode"),
                    true);
            if (warehouse != null) {
                warehouseAddress = new Address(warehouse);
                // Phone and fax are added to the warehouse address here; getShipToAddress builds
                // its W address without this call.
                warehouseAddress.addPhoneFaxToAddress();
            }
        }
        return warehouseAddress;
    }

    /*------------------------------------------------------------------------
     * Total Shipping Weight
     *-----------------------------------------------------------------------*/
    public double getOrderTotalShippingWeight(Boolean isBackOrder) {
        double totalShippingWeight = 0;
        double itemShippingWeight = 0;
        try {
            List detailList = getDelegator().findByAnd(
                    "PurchaseOrderDetail",
                    MapMaker.get("divisionCode", getString("divisionCode"), "poCode", getDouble("poCode")));
            for (int count = 0; count < detailList.size(); ++count) {
                PurchaseOrderDetailValue detailLine = (PurchaseOrderDetailValue) detailList.get(count);
                // A null or false isBackOrder uses the calculated ordered quantity; true uses the
                // quantity still due from the vendor.
                double quantity = (isBackOrder == null || isBackOrder.booleanValue() == false) 
                        ? detailLine.getCalculatedQuantityOrdered() : detailLine.getVendorQuantityDue();

                // Stock lines use the item's shippingWeight and non-stock lines use the line's
                // boxWeight, while other lines add nothing; for example, a stock line of 4 at
                // weight 2.5 adds 10.
                if (detailLine.getIsStockItem()) {
                    ItemValue item = detailLine.getItem();
                    itemShippingWeight = item.getAsDouble("shippingWeight");
                    totalShippingWeight += (itemShippingWeight * quantity);
                } else if (detailLine.getIsNonStockItem()) {
                    itemShippingWeight = detailLine.getAsDouble("boxWeight");
                    totalShippingWeight += (itemShippingWeight * quantity);
                }

            }
        } catch (Exception ex) {
            // Any exception ends the loop and the sum built so far is returned.
            ex.printStackTrace();
        }
        return totalShippingWeight;
    }

    /*------------------------------------------------------------------------
     * Total Cartons or Cube
     *-----------------------------------------------------------------------*/
    public double getOrderTotalCartonsPerCube(Boolean isBackOrder) {
        double totalCartonsPerCube = 0;
        double itemCartonsPerCube = 0;
        try {
            List detailList = getDelegator().findByAnd(
                    "PurchaseOrderDetail",
                    MapMaker.get("divisionCode", getString("divisionCode"), "poCode", getDouble("poCode")));
            for (int count = 0; count < detailList.size(); ++count) {
                PurchaseOrderDetailValue detailLine = (PurchaseOrderDetailValue) detailList.get(count);
                double quantity = (isBackOrder == null || isBackOrder.booleanValue() == false) 
                        ? detailLine.getCalculatedQuantityOrdered() : detailLine.getVendorQuantityDue();

                // Stock lines multiply the item's cartonsPerCube and non-stock lines the line's
                // unitsPerBox; for example, 3 non-stock units at 12 per box add 36.
                if (detailLine.getIsStockItem()) {
                    ItemValue item = detailLine.getItem();
                    itemCartonsPerCube = item.getAsDouble("cartonsPerCube");
                    totalCartonsPerCube += (itemCartonsPerCube * quantity);
                } else if (detailLine.getIsNonStockItem()) {
                    itemCartonsPerCube = detailLine.getAsDouble("unitsPerBox");
                    totalCartonsPerCube += (itemCartonsPerCube * quantity);
                }

            }
        } catch (Exception ex) {
            // As with shipping weight, a failure part way through returns the partial total.
            ex.printStackTrace();
        }
        return totalCartonsPerCube;
    }

}
