/*
 * Adds the derived values a sales distribution report row shows: a profit percentage from sales
 * and cost, and display names for the row's division, warehouse, vendor, salesman, customer and
 * merchandise class. Most name getters read the row's raw code with getOriginalDbValue, put it as
 * the single condition in a map and fetch one matching record through
 * getDatabaseUtil().getJustOne. A fixed text such as "Division not found" is returned when that
 * lookup yields null. The merchandise class is instead fetched by primary key through the
 * delegator, first with the row's warehouse and then with a blank warehouse.
 */
package com.fenvovex.rules;

import com.fenvovex.util.MapMaker;

import java.util.HashMap;
import java.util.Map;

import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericEntityException;

public class SalesDistributionViewValue extends SalesDistributionValue {
    /**
     * A loss or zero profit reports 0.0, never a negative percent. Example: sales 100, cost 60
     * gives 40.0; sales 80, cost 100 gives profit -20 and so 0.0.
     */
    public double getProfitPercent() {
        double sales = getAsDouble("sales");
        double cost = getAsDouble("cost");
        double profit = sales - cost;
        if (sales != 0 && profit > 0) {
            return (profit * 100.0) / sales;
        }
        else
        {
            return 0.0;
        }
    }

    /**
     * If reading or casting the code fails, the error is only printed and the lookup below still
     * runs with an empty condition map.
     */
    public String getDivisionName()
    {
        Map<String,String> condition = new HashMap<String,String>();
        String divisionCode = "";
        try
        {
            divisionCode = (String)getOriginalDbValue("divisionCode");
            condition.put("divisionCode", divisionCode);
        }
        catch (Exception e)
        {
            System.out.println("ERROR: " + e.getMessage());
            e.printStackTrace();
        }

        BaseValue division = (BaseValue) getDatabaseUtil().getJustOne("Division", condition);
        if(division == null)
            return "Division not found";
        else
            return division.getOriginalDbValue("name").toString();
    }

    /**
     * Same lookup pattern as getDivisionName, keyed on the row's warehouseCode.
     */
    public String getWarehouseName() {
        Map<String,String> condition = new HashMap<String,String>();
        String warehouseCode = "";
        try
        {
            warehouseCode = (String)getOriginalDbValue("warehouseCode");
            condition.put("warehouseCode", warehouseCode);
        }
        catch (Exception e)
        {
            System.out.println("ERROR: " + e.getMessage());
            e.printStackTrace();
        }
        BaseValue warehouse = (BaseValue) getDatabaseUtil().getJustOne("Warehouse", condition);
        if(warehouse == null)
            return "Warehouse not found";
        else
            return warehouse.getOriginalDbValue("name").toString();
    }


    /**
     * The result is cast to VendorValue, so the "Vendor" lookup must return that type or a
     * ClassCastException follows.
     */
    public String getVendorName() {
        Map<String,String> condition = new HashMap<String,String>();
        String vendorCode = "";
        try
        {
            vendorCode = (String)getOriginalDbValue("vendorCode");
            condition.put("vendorCode", vendorCode);
        }
        catch (Exception e)
        {
            System.out.println("ERROR: " + e.getMessage());
            e.printStackTrace();
        }
        VendorValue vendor = (VendorValue) getDatabaseUtil().getJustOne("Vendor", condition);
        if(vendor == null)
            return "Vendor not found";
        else
            return vendor.getOriginalDbValue("name").toString();
    }

    /**
     * Same pattern again, keyed on salesmanCode against the "Salesman" records.
     */
    public String getSalesmanName() {
        Map<String,String> condition = new HashMap<String,String>();
        String salesmanCode = "";
        try
        {
            salesmanCode = (String)getOriginalDbValue("salesmanCode");
            condition.put("salesmanCode", salesmanCode);
        }
        catch (Exception e)
        {
            System.out.println("ERROR: " + e.getMessage());
            e.printStackTrace();
        }
        BaseValue salesman = (BaseValue) getDatabaseUtil().getJustOne("Salesman", condition);
        if(salesman == null)
            return "Salesman not found";
        else
            return salesman.getOriginalDbValue("name").toString();
    }

    /**
     * Customer records keep the display name in "name1", not "name", and that value must be
     * non-null.
     */
    public String getCustomerName() {
        Map<String,String> condition = new HashMap<String,String>();
        String customerCode = "";
        try
        {
            customerCode = (String)getOriginalDbValue("customerCode");
            condition.put("customerCode", customerCode);
        }
        catch (Exception e)
        {
            System.out.println("ERROR: " + e.getMessage());
            e.printStackTrace();
        }
        BaseValue customer = (BaseValue) getDatabaseUtil().getJustOne("Customer", condition);
        if(customer == null)
            return "Customer not found";
        else
            return customer.getOriginalDbValue("name1").toString();
    }

    /**
     * A class missing under both the warehouse key and the blank warehouse key yields "Not Found".
     */
    public String getMerchandiseDescription() {
        MerchandiseClassValue merchandiseClass = getMerchandiseClass();
        if (merchandiseClass == null) {
            return "Not Found";
        } else {
            return merchandiseClass.getString("description");
        }
    }

    /**
     * Example: class "A1" in warehouse "02" first tries key (A1, 02), then (A1, ""). Returns null
     * when neither exists or when the delegator throws GenericEntityException, which is only
     * printed.
     */
    public MerchandiseClassValue getMerchandiseClass() {
        MerchandiseClassValue merchandiseClass = null;
        try {
            final GenericDelegator delegator = getDelegator();
            merchandiseClass = (MerchandiseClassValue) delegator.findByPrimaryKey("MerchandiseClass", MapMaker.get("merchandiseClassCode", this.getString("merchandiseClassCode"), "warehouseCode", this.getString("warehouseCode")));
            if (merchandiseClass == null) {
                // fall back to the warehouse-independent merchandise class
                merchandiseClass = (MerchandiseClassValue) delegator.findByPrimaryKey("MerchandiseClass", MapMaker.get("merchandiseClassCode", this.getString("merchandiseClassCode"), "warehouseCode", ""));
            }
        } catch (GenericEntityException e) {
            e.printStackTrace();
        }
        return merchandiseClass;
    }

    /**
     * Same lookup as getDivisionName, but returns code and name joined by one space, so code "10"
     * and name "East" give "10 East".
     */
    public String getDivCodeName()
    {
        Map<String,String> condition = new HashMap<String,String>();
        String divisionCode = "";
        try
        {
            divisionCode = (String)getOriginalDbValue("divisionCode");
            condition.put("divisionCode", divisionCode);
        }
        catch (Exception e)
        {
            System.out.println("ERROR: " + e.getMessage());
            e.printStackTrace();
        }

        BaseValue division = (BaseValue) getDatabaseUtil().getJustOne("Division", condition);
        if(division == null)
            return "Division not found";
        else
            return division.getString("divisionCode") + " " + division.getString("name");

    }

    /**
     * Warehouse counterpart of getDivCodeName, returning "code name" from the found record's own
     * fields.
     */
    public String getWareCodeName() {
        Map<String,String> condition = new HashMap<String,String>();
        String warehouseCode = "";
        try
        {
            warehouseCode = (String)getOriginalDbValue("warehouseCode");
            condition.put("warehouseCode", warehouseCode);
        }
        catch (Exception e)
        {
            System.out.println("ERROR: " + e.getMessage());
            e.printStackTrace();
        }
        BaseValue warehouse = (BaseValue) getDatabaseUtil().getJustOne("Warehouse", condition);
        if(warehouse == null)
            return "Warehouse not found";
        else
            return warehouse.getString("warehouseCode") + " " + warehouse.getString("name");
    }

}
