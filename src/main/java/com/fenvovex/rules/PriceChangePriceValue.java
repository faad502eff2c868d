/*
 * Wraps one price change record and compares its proposed new pricing with the price currently
 * stored, either a price-class price or a quantity-break price. Its four map builders each return
 * a flat map tagged "Old" or "New", so current and proposed values can be shown side by side under
 * the same keys. The Item, ItemPrice and QuantityBreak rows are looked up by primary key on first
 * use and cached in fields. A lookup that finds no row or fails leaves its field null, so the next
 * call queries again. getPriceChangePercent reads the same cached rows to get the old unit price.
 */
package com.fenvovex.rules;

import java.util.HashMap;
import java.util.Map;

import org.ofbiz.base.util.UtilMisc;
import org.ofbiz.entity.GenericEntityException;
import org.ofbiz.entity.GenericValue;

public class PriceChangePriceValue extends BaseValue {
    /**
     * Holds the ItemPrice row keyed by itemCode and priceClassCode once found; it is shared by the
     * price-class map builders and by getPriceChangePercent.
     */
    private GenericValue priceClassVal = null;
    private GenericValue itemVal = null;
    private GenericValue quantityBreakVal = null;
    /**
     * Filled only by getItemDescription; the map builders use local variables of the same name and
     * never touch this field.
     */
    private String itemDescription = null;

    /**
     * Copies every column of the current ItemPrice row first, then puts the extra keys, so those
     * keys overwrite any column of the same name; with no row the map holds only the five extra
     * keys.
     */
    public Map getOldPriceClassValue() {
        String itemDescription = "";
        getPriceClassValue();
        getItemValue();
        if (itemVal != null)
            itemDescription = itemVal.getString("description1");
        Map returnMap = new HashMap();
        if (priceClassVal != null)
            returnMap.putAll(priceClassVal);
        returnMap.put("itemDescription", itemDescription);
        returnMap.put("oldOrNew", "Old");
        returnMap.put("merchandiseClassCode", getString("merchandiseClassCode"));
        returnMap.put("vendorCode", getString("vendorCode"));
        returnMap.put("buyer", getString("buyer"));
        return returnMap;
    }

    /**
     * Built from this record's new* fields, but pricingUomCode comes from the existing ItemPrice
     * row, so it is an empty string when that row is not found.
     */
    public Map getNewPriceClassValue() {
        String itemDescription = "";
        getItemValue();
        if (itemVal != null)
            itemDescription = itemVal.getString("description1");
        String pricingUomCode = "";
        getPriceClassValue();
        if (priceClassVal != null)
            pricingUomCode = priceClassVal.getString("pricingUomCode");
        Map returnMap = new HashMap();
        String itemCode = getString("itemCode");
        String priceClassCode = getString("priceClassCode");
        returnMap.put("priceClassCode", priceClassCode);
        returnMap.put("itemCode", itemCode);
        returnMap.put("itemDescription", itemDescription);
        returnMap.put("oldOrNew", "New");
        returnMap.put("unitPrice", getDouble("newUnitPrice"));
        returnMap.put("pricingUomCode", pricingUomCode);
        returnMap.put("costPlusFlag", getString("newCostPlusFlag"));
        returnMap.put("dynamicStatic", getString("newDynamicStatic"));
        returnMap.put("markupFlag", getString("newMarkupFlag"));
        returnMap.put("discount", getString("newDiscountPercent"));
        returnMap.put("commissionFlag", getString("newCommissionFlag"));
        returnMap.put("commission", getString("newCommissionPercent"));
        // Joins the two codes with a dash, e.g. itemCode "AB1" and priceClassCode "3" give
        // "AB1-3"; a null code appears as the text "null".
        returnMap.put("recordId", itemCode + "-" + priceClassCode);
        returnMap.put("merchandiseClassCode", getString("merchandiseClassCode"));
        returnMap.put("vendorCode", getString("vendorCode"));
        returnMap.put("buyer", getString("buyer"));
        return returnMap;
    }

    /**
     * Same pattern as the old price-class map, but copies the current QuantityBreak row instead.
     */
    public Map getOldQuantityBreakValue() {
        String itemDescription = "";
        getQuantityBreakValue();
        getItemValue();
        if (itemVal != null)
            itemDescription = itemVal.getString("description1");
        Map returnMap = new HashMap();
        if (quantityBreakVal != null) {
            returnMap.putAll(quantityBreakVal);
            // Repeats the row's "level" column under "quantityBreakLevel" so old and new
            // quantity-break maps share that key.
            returnMap.put("quantityBreakLevel", quantityBreakVal.getDouble("level"));
        }
        returnMap.put("itemDescription", itemDescription);
        returnMap.put("oldOrNew", "Old");
        return returnMap;
    }

    public Map getNewQuantityBreakValue() {
        String itemDescription = "";
        getItemValue();
        if (itemVal != null)
            itemDescription = itemVal.getString("description1");
        String pricingUomCode = "";
        getQuantityBreakValue();
        if (quantityBreakVal != null)
            pricingUomCode = quantityBreakVal.getString("pricingUomCode");
        Map returnMap = new HashMap();
        String itemCode = getString("itemCode");
        String priceClassCode = getString("priceClassCode");
        // Must be non-null, because the record id below calls toString on it.
        Double quantityBreakLevel = (Double) getDouble("quantityBreakLevel");
        returnMap.put("priceClassCode", priceClassCode);
        returnMap.put("quantityBreakLevel", quantityBreakLevel);
        returnMap.put("itemCode", itemCode);
        returnMap.put("itemDescription", itemDescription);
        returnMap.put("oldOrNew", "New");
        returnMap.put("unitPrice", getDouble("newUnitPrice"));
        returnMap.put("pricingUomCode", pricingUomCode);
        returnMap.put("costPlusFlag", getString("newCostPlusFlag"));
        returnMap.put("dynamicStatic", getString("newDynamicStatic"));
        returnMap.put("markupFlag", getString("newMarkupFlag"));
        returnMap.put("discount", getString("newDiscountPercent"));
        returnMap.put("commissionFlag", getString("newCommissionFlag"));
        returnMap.put("commission", getString("newCommissionPercent"));
        // Double.toString gives e.g. 5.0 as "5.0", so "AB1", "3" and level 5 give "AB1-3-5.0".
        returnMap.put("recordId", itemCode + "-" + priceClassCode + "-" + quantityBreakLevel.toString());
        returnMap.put("merchandiseClassCode", getString("merchandiseClassCode"));
        returnMap.put("vendorCode", getString("vendorCode"));
        returnMap.put("buyer", getString("buyer"));
        return returnMap;
    }

    /**
     * After the first successful load the cached row is returned without checking itemCode again.
     * A GenericEntityException is only printed, and the method returns null, as it does when no
     * row exists.
     */
    public GenericValue getItemValue() {
        String itemCode = getString("itemCode");
        if (this.itemVal == null) {
            try {
                this.itemVal = getDelegator().findByPrimaryKey("Item", UtilMisc.toMap("itemCode", itemCode));
            } catch (GenericEntityException gee) {
                System.out.println("Can not get the Item Value for itemCode: " + itemCode);
            }
        }
        return this.itemVal;
    }

    /**
     * Keyed on both itemCode and priceClassCode; caching and error handling match getItemValue.
     */
    public GenericValue getPriceClassValue() {
        String itemCode = getString("itemCode");
        String priceClass = getString("priceClassCode");
        if (this.priceClassVal == null) {
            try {
                this.priceClassVal = getDelegator().findByPrimaryKey("ItemPrice",
                        UtilMisc.toMap("itemCode", itemCode, "priceClassCode", priceClass));
            } catch (GenericEntityException gee) {
                System.out.println("Can not get the Price Class Value for itemCode: " + itemCode + " priceClass: " + priceClass);
            }
        }
        return this.priceClassVal;
    }

    /**
     * The key adds the record's quantityBreakLevel as the "level" column, so all three values must
     * match the stored row.
     */
    public GenericValue getQuantityBreakValue() {
        String itemCode = getString("itemCode");
        String priceClass = getString("priceClassCode");
        Double qtyBreakLevel = (Double) getDouble("quantityBreakLevel");
        if (this.quantityBreakVal == null) {
            try {
                this.quantityBreakVal = getDelegator().findByPrimaryKey("QuantityBreak",
                        UtilMisc.toMap("itemCode", itemCode, "priceClassCode", priceClass, "level", qtyBreakLevel));
            } catch (GenericEntityException gee) {
                System.out.println("Can not get the Quantity Break Value for itemCode: " + itemCode +
                        " priceClass: " + priceClass + " qtybreak: " + qtyBreakLevel);
            }
        }
        return this.quantityBreakVal;
    }

    /**
     * Loads the Item row if needed and caches its description1; when no item is found it returns
     * null and tries again on the next call.
     */
    public String getItemDescription() {
        if (this.itemDescription == null) {
            if (this.itemVal == null) {
                this.itemVal = getItemValue();
            }
            if (this.itemVal != null) {
                this.itemDescription = this.itemVal.getString("description1");
            }
        }
        return this.itemDescription;
    }

    /**
     * Returns a fraction, not a percent: old 10.00 and new 12.50 give 12.50 / 10.00 - 1 = 0.25.
     * newUnitPrice and priceType must be set, since both are unboxed. A priceType other than 1 or
     * 2 leaves the old price at 0.
     */
    public double getPriceChangePercent() {
        double oldUnitPrice = 0.00;
        double newUnitPrice = getDouble("newUnitPrice").doubleValue();
        // price type 1: price class price, 2: quantity break price
        if (getLong("priceType").longValue() == 1L) {
            // Uses the cached row when present, otherwise loads it; getPriceClassValue makes the
            // same cache check itself.
            GenericValue priceClassVal = this.priceClassVal;
            if (priceClassVal == null) {
                priceClassVal = getPriceClassValue();
            }
            if (priceClassVal != null) {
                oldUnitPrice = priceClassVal.getDouble("unitPrice").doubleValue();
            }
        } else if (getLong("priceType").longValue() == 2L) {
            GenericValue quantityBreakVal = this.quantityBreakVal;
            if (quantityBreakVal == null) {
                quantityBreakVal = getQuantityBreakValue();
            }

            if (quantityBreakVal != null) {
                oldUnitPrice = quantityBreakVal.getDouble("unitPrice").doubleValue();
            }
        }
        // Avoids dividing by zero: both prices zero give 0.0; a non-zero new price over a zero or
        // missing old price gives 999.0.
        if (oldUnitPrice == 0.00) {
            if (newUnitPrice == 0.00)
                return 0.00;
            return 999.0;
        }
        // Example: old 8.00, new 6.00 give 0.75 - 1 = -0.25.
        return newUnitPrice / oldUnitPrice - 1.0;
    }
}
