/*
 * Adds display getters to an invoice detail row, each resolving a code stored on this row into a
 * related value by a separate query: the stock balance, several names and descriptions, and the
 * ship-to address lines. Each lookup builds a small key map from this row's own fields and sends
 * it through the delegator or the database util. A failed or empty lookup is swallowed, so the
 * getter returns an empty string, a zero balance or a fixed placeholder instead of throwing. No
 * name or description is cached here, so each call queries again.
 */
package com.fenvovex.rules;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ofbiz.entity.GenericEntityException;
import org.ofbiz.entity.GenericValue;

/**
 * 
 * InvoiceDetailViewValue 
 * This inherits InvoiceDetailValue. It just adds/changes 
 * some of the gettters to account for differences between OE and Invoices
 *
 */
public class InvoiceDetailViewValue extends InvoiceDetailValue {

    //	-----------------------------------------------------------

    public Double getBalance() {
        // This line's item code and warehouse code together form the condition passed to
        // getJustOne for the WarehouseItem entity.
        Map condition = new HashMap();
        condition.put("itemCode", getString("itemCode"));
        condition.put("warehouseCode", getString("warehouseCode"));
        BaseValue warehouseItem = (BaseValue) getDatabaseUtil().getJustOne("WarehouseItem", condition);

        // When no warehouse row matches, the balance reads as 0 rather than null.
        if (warehouseItem == null)
            return new Double(0);
        else
            return warehouseItem.getAsDouble("quantity");
    }
    //	-----------------------------------------------------------

    /**
     * means this is an invoice line
     */
    public String getLineType() {
        return "S";
    }
    //	-----------------------------------------------------------

    public String getSalesmanName() {
        String salesmanCode = getString("salesmanCode");
        String name = "";
        HashMap map = new HashMap();
        map.put("salesmanCode", salesmanCode);
        try {
            // Primary-key lookup on Salesman; a missing row and a GenericEntityException both
            // leave the name as the empty string.
            GenericValue value = getDelegator().findByPrimaryKey("Salesman", map);
            if (value != null) {
                name = value.getString("name");

            }
        } catch (GenericEntityException gee) {}

        return name;
    }
    //	-----------------------------------------------------------	

    public String getDivisionName() {
        String divisionCode = getString("divisionCode");
        String name = "";
        HashMap map = new HashMap();
        map.put("divisionCode", divisionCode);
        try {
            // Same pattern as the salesman lookup: a missing division or a lookup error yields the
            // empty string.
            GenericValue value = getDelegator().findByPrimaryKey("Division", map);
            if (value != null) {
                name = value.getString("name");

            }
        } catch (GenericEntityException gee) {}

        return name;
    }
    //	-----------------------------------------------------------

    public CustomerValue getCustomer() throws GenericEntityException {
        return (CustomerValue) get("Customer");
    }
    //	-----------------------------------------------------------

    public String getCustomerName() {
        String customerCode = getString("customerCode");
        String name = "";
        HashMap map = new HashMap();
        map.put("customerCode", customerCode);
        try {
            GenericValue value = getDelegator().findByPrimaryKey("Customer", map);
            if (value != null) {
                // The customer name comes from the name1 field, not from name as for salesman and
                // division.
                name = value.getString("name1");
            }
        } catch (GenericEntityException gee) {}

        return name;
    }
    //	-----------------------------------------------------------

    public String getItemDescription1() {
        String itemCode = getString("itemCode");
        // This default is returned when no Item row exists for the code or the lookup fails; if
        // the row exists but description1 is null, null is returned instead.
        String name = "NON-STOCK ITEM";
        HashMap map = new HashMap();
        map.put("itemCode", itemCode);
        try {
            BaseValue value = (BaseValue) getDelegator().findByPrimaryKey("Item", map);
            if (value != null) {
                name = value.getString("description1");
            }
        } catch (GenericEntityException gee) {}

        return name;
    }
    //	-----------------------------------------------------------

    public String getTermsDescription() {
        String termsCode = getString("termsCode");
        String name = "";
        HashMap map = new HashMap();
        map.put("termsCode", termsCode);
        try {
            GenericValue value = getDelegator().findByPrimaryKey("Terms", map);
            if (value != null) {
                name = value.getString("description");
            }
        } catch (GenericEntityException gee) {}

        return name;
    }
    //	-----------------------------------------------------------	

    public String getMerchandiseDescription() {
        String merchandiseClassCode = getString("merchandiseClassCode");
        String name = "";
        HashMap map = new HashMap();
        map.put("merchandiseClassCode", merchandiseClassCode);
        try {
            // Looked up with findByAnd rather than by primary key, so several rows may match; only
            // the first in the returned order is used, and an empty list leaves the empty string.
            List list = getDelegator().findByAnd("MerchandiseClass", map);
            BaseValue value = list.isEmpty() ? null : (BaseValue) list.get(0);
            if (value != null) {
                name = value.getString("description");
            }
        } catch (GenericEntityException gee) {}

        return name;
    }
    //	------------------------------------------------------------------------------------

    public String getLine0() throws Exception {
        // All four address lines delegate to getShipToAddress and let any exception it throws
        // reach the caller.
        return getShipToAddress().getLine0();
    }

    public String getLine1() throws Exception {
        return getShipToAddress().getLine1();

    }

    public String getLine2() throws Exception {
        return getShipToAddress().getLine2();

    }

    public String getLine3() throws Exception {
        return getShipToAddress().getLine3();
    }

    //	------------------------------------------------------------------------------------
}
