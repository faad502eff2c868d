/*
 * Wraps an ItemPrice record and computes its pricing figures: unit price, discount and commission.
 * Static helpers cover listing, menus, sort options and delete checks. Flag fields are single
 * letters where null or one specific letter means the default, and isStatic, isCostPlus and
 * isMarkup each follow that pattern. getUnitPriceCalc needs a WarehouseItemValue supplied through
 * setWarehouseItem beforehand when the price is cost-plus and dynamic.
 */
package com.fenvovex.rules;

import com.fenvovex.util.DatabaseUtil;
import com.fenvovex.util.FeedBackMessage;
import com.fenvovex.util.MapMaker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericEntityException;
import org.ofbiz.entity.GenericValue;

/**
 * This is a value class for the ItemPrice entity.
 */
public class ItemPriceValue extends BaseValue {

    private GenericValue itemPrice;
    private String itemDescription;
    /**
     * Supplies the cost figures for getUnitPriceCalc and is set only through setWarehouseItem.
     */
    private WarehouseItemValue warehouseItem;

    public ItemValue getItem() throws GenericEntityException {
        return (ItemValue) getRelatedOneCache("Item");
    }

    public Double getUnitPrice() {
        if (this == null) {
            return new Double("0");
        }
        return getUnitPrice(getDouble("unitPrice"));
    }

    // Move to some private class later
    public static Double getUnitPrice(Double shippingWeight) {
        // Null or negative becomes 0 and anything else passes through: -3.5 gives 0, and 12.0
        // gives 12.0.
        if (shippingWeight == null || shippingWeight.compareTo(new Double("0")) < 0) {
            shippingWeight = new Double("0");
        }

        return shippingWeight;
    }

    // Get Item Description from itemCode or merchandiseClassCode
    public String getItemDescription() throws GenericEntityException {
        String itemCode = getString("itemCode");
        if (itemCode == null || itemCode.length() == 0) {
            return "";
        }

        // Returned when neither an Item nor a MerchandiseClass row matches the code.
        String description = "ASSUME PRICE GROUP";

        if (itemCode != null) {
            // Both lookups use the upper-cased code, so a price code abc matches rows coded ABC.
            itemCode = itemCode.toUpperCase();
        }

        // Look for Item
        List l = getDelegator().findByAnd("Item", MapMaker.get("itemCode", itemCode));
        // Only the first matching Item is used, and merchandise classes are searched only when no
        // Item matches.
        if (l.size() > 0) {
            BaseValue item = (BaseValue) l.get(0);
            description = item.getString("description1");
        } else {
            // Look for merchandise Class
            l = getDelegator().findByAnd("MerchandiseClass", MapMaker.get("merchandiseClassCode", itemCode));
            if (l.size() > 0) {
                BaseValue merchandiseClass = (BaseValue) l.get(0);
                description = merchandiseClass.getString("description");
            }

        }


        return description;
    }

    // Assign Value
    public void setItemPriceValue(GenericValue itemPrice) {
        this.itemPrice = itemPrice;
    }

    /**
     * Returns null when the price row has no dependent rows, meaning deletion may go ahead.
     * Otherwise it returns a delete.denied error carrying priceClassCode-itemCode, e.g.
     * RETAIL-A100.
     */
    public static FeedBackMessage isOkToDelete(String priceClassCode, String itemCode, GenericDelegator delegator) throws GenericEntityException {

        // Get the primary key

        HashMap map = new HashMap();
        map.put("priceClassCode", priceClassCode);
        map.put("itemCode", itemCode);
        GenericValue itemPrice = delegator.findByPrimaryKey("ItemPrice", map);
        /*
         * Determine if any dependancies still exist.
         *
         */
        List dependentTables = DatabaseUtil.getDatabaseUtil(delegator).getDependentTableList(itemPrice);

        if (dependentTables.size() > 0) {

            String fb = priceClassCode + "-" + itemCode;
            return new FeedBackMessage("delete.denied", FeedBackMessage.ERROR, fb);

        }
        return null;

    }

    public static List getItemPriceList(GenericDelegator delegator) throws GenericEntityException {
        List orderBy = new ArrayList(1);
        orderBy.add("itemCode");
        List smList = delegator.findAllCache("ItemPrice", orderBy);
        return smList;
    }

    /**
     * Each entry maps value to the row, key to itemCode and optionString to itemCode -
     * priceClassCode, in the itemCode order of the cached list.
     */
    public static List getItemPriceOptionMenu(GenericDelegator delegator) throws GenericEntityException {
        List l = ItemPriceValue.getItemPriceList(delegator);
        List returnList = new ArrayList(l.size());
        for (int i = 0; i < l.size(); i++) {
            GenericValue itemPrice = (GenericValue) l.get(i);
            HashMap map = new HashMap(3);
            map.put("value", itemPrice);
            map.put("key", itemPrice.get("itemCode"));
            map.put("optionString", itemPrice.get("itemCode") + " - " + itemPrice.get("priceClassCode"));
            returnList.add(map);
        }
        return returnList;
    }

    public boolean isDynamic() {

        return !isStatic();
    }
    /**
     * Null or D means dynamic; any other value counts as static.
     */
    public boolean isStatic() {
        String tmp = getString("dynamicStatic");

        if (tmp == null || tmp.equals("D")) {
            return false;
        }
        return true;
    }

    public boolean isCostPlus() {
        String tmp = getString("costPlusFlag");
        // Null or N means not cost-plus; any other letter, such as the A, L or S read by
        // getUnitPriceCalc, means cost-plus.
        if (tmp == null || tmp.equals("N")) {
            return false;
        }
        return true;
    }

    public boolean isFlatRate() {
        return !isMarkup();
    }
    public boolean isMarkup() {
        String tmp = getString("markupFlag");
        // Null or F means flat rate, which isFlatRate reports as the negation of this method.
        if (tmp == null || tmp.equals("F")) {
            return false;
        }
        return true;
    }

    public void setWarehouseItem(WarehouseItemValue warehouseItem) {
        this.warehouseItem = warehouseItem;
    }

    public WarehouseItemValue getWarehouseItem() {
        return warehouseItem;
    }

    public double getUnitPriceCalc() throws GenericEntityException {
        // Only dynamic cost-plus prices are derived from warehouse cost; every other case returns
        // the stored unitPrice.
        if (isCostPlus() && isStatic() == false) {
            String costPlusFlag = getString("costPlusFlag");

            // Get the warehouseitemm cost

            Double cost = new Double(0.0);
            WarehouseItemValue warehouseItem = getWarehouseItem();

            // A picks averageCost, L lastCost and S standardCost; any other flag leaves cost at
            // 0.0.
            if (costPlusFlag.equals("A")) {
                cost = warehouseItem.getDouble("averageCost");
            } else if (costPlusFlag.equals("L")) {
                cost = warehouseItem.getDouble("lastCost");
            } else if (costPlusFlag.equals("S")) {
                cost = warehouseItem.getDouble("standardCost");
            }
            double discount = getAsDouble("discount");
            double simpleCost = cost;

            // A flat rate adds the discount to cost, while a markup adds that percentage of cost.
            // For example, cost 20 and discount 10 give 30 flat or 22 markup.
            if (isFlatRate()) {
                cost = new Double(simpleCost + discount);
            } else {
                cost = new Double(simpleCost + (simpleCost * (discount / 100)));
            }
            return cost;
        }
        return getAsDouble("unitPrice");
    }

    public double getDiscountCalc() {
        // Cost-plus prices report no separate discount, since getUnitPriceCalc applies it to cost
        // on the dynamic path.
        if (isCostPlus()) {
            return 0.0;
        } else {
            return getAsDouble("discount");
        }
    }

    public double getCommissionCalc() {
        double commission = getAsDouble("commission");
        String commissionFlag = getString("commissionFlag");
        // Only Y returns the stored commission; a null, blank or any other flag gives 0.0.
        if (commissionFlag == null || commissionFlag.trim().length() == 0) {
            commissionFlag = "N";
        }

        if (commissionFlag.equals("Y")) {
            return commission;
        } else {
            return 0.0;
        }
    }

    /**
     * Returns five options, each with a comma-separated list of sort fields as key and a label as
     * optionString.
     */
    public static List getSortOrder() throws GenericEntityException {
        List l = new ArrayList(5);
        HashMap m = new HashMap(2);

        m.put("key", "itemCode");
        m.put("optionString", "Item Number");
        l.add(m);

        m = new HashMap(2);
		m.put("key","priceClassCode,itemCode");
		m.put("optionString","Price Class,Item Number");
		l.add (m);  

		m = new HashMap(2);
		m.put("key","itemDescription");
		m.put("optionString","Item Description");
		l.add (m);  
                  
		m = new HashMap(2);
		m.put("key","vendorCode,merchandiseClassCode,itemCode");
		m.put("optionString","Vendor,Merch. Class,Item");
		l.add (m);  

		m = new HashMap(2);
		m.put("key","itemCode,customerCode");
		m.put("optionString","Merchandise Class,Item");
		l.add (m);
        return l;
    }
}
