/*
 * Batch-derives pricing and cost records from other records: item price-class prices, warehouse
 * item costs, item vendor costs, contract prices and quantity break prices. Most public
 * build/update methods pick their work list by actionMode ("Update" takes the list of existing
 * targets, anything else the build list). For each entry they look up the target by primary key,
 * skip it when the mode forbids (missing in Update, present in Build), read the source figure, and
 * derive the new one with calcNewUnitPrice or calcNewItemCost before storing it through a
 * per-record helper. The calculators apply a percent change, a fixed amount, a conversion factor,
 * half-up rounding and an optional last-digit overwrite; the request helpers at the top turn form
 * parameters into those inputs. The public counter fields expose a total and the current index for
 * each family of operations, and each public build/update method returns a map with recordBuildNum
 * and recordUpdateNum.
 */
package com.fenvovex.page.fm;

import com.fenvovex.page.Page;
import com.fenvovex.rules.BaseValue;
import com.fenvovex.rules.ContractPriceValue;
import com.fenvovex.rules.ItemPriceValue;
import com.fenvovex.rules.ItemVendorValue;
import com.fenvovex.rules.QuantityBreakValue;
import com.fenvovex.rules.WarehouseItemValue;
import com.fenvovex.util.LocalizationUtils;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.ofbiz.base.util.UtilMisc;
import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericEntityException;
import org.ofbiz.entity.GenericValue;
import org.ofbiz.entity.model.DynamicViewEntity;
import org.ofbiz.entity.model.ModelKeyMap;
import org.ofbiz.entity.util.EntityListIterator;

/**
 * Relies on the Page base for the delegator, company info, session info and database helpers. The
 * progress counters are plain instance fields, so they show whichever batch method on this
 * instance wrote them last.
 */
public class ItemPriceBuildPage extends Page {

    /**
     * Each TotalNum/FinishNum pair works the same way: the total is set once before a loop, and
     * the finish value is overwritten with the zero-based index at the top of each pass. It
     * therefore peaks at total minus one and is not advanced after the last entry.
     */
    public Integer priceClassUpdateFromPriceClassTotalNum = null;
    public Integer priceClassUpdateFromPriceClassFinishNum = null;

    /**
     * No total is kept for this counter; buildUpdatePriceClassFromCost only writes the per-pass
     * index, and its loop size appears only in the log line.
     */
    public Integer priceClassUpdateFromCostFinishNum = null;

    /**
     * Shared by all three public cost methods. buildUpdateCostFromItemCost can set the total to
     * items times warehouses, and then writes a combined index.
     */
    public Integer itemCostUpdateTotalNum = null;
    public Integer itemCostUpdateFinishNum = null;

    /**
     * Shared by buildUpdateItemVendorFromPriceClass and buildUpdateItemVendorFromItemCost. Items
     * skipped for lacking a vendor still advance the index.
     */
    public Integer itemVendorUpdateTotalNum = null;
    public Integer itemVendorUpdateFinishNum = null;

    /**
     * Written only by the Build and Update branches of buildUpdateContractPriceFromContractPrice;
     * the Copy branch leaves both values untouched.
     */
    public Integer contractPriceUpdateTotalNum = null;
    public Integer contractPriceUpdateFinishNum = null;

    /**
     * For the quantity-break-to-quantity-break copy, the total is the number of items times the
     * number of source breaks, and the index runs over that product.
     */
    public Integer quantityBreakUpdateTotalNum = null;
    public Integer quantityBreakUpdateFinishNum = null;

    /**
     * Returns true when the warehouse exists and its activeFlag is either unset or exactly "Y". A
     * missing record and a failed lookup both return false, because the value stays null in either
     * case.
     */
    public Boolean getIsActiveWarehouse(String warehouseCode) {
        GenericValue warehouseVal = null;
        try {
            // A GenericEntityException is only printed; control falls through with warehouseVal
            // still null.
            warehouseVal = getDelegator().findByPrimaryKey("Warehouse", UtilMisc.toMap("warehouseCode", warehouseCode));
        } catch (GenericEntityException gee) {
            System.out.println("EXCEPTION in getIsActiveWarehouse(), cannot get warehouse value for whsCode: " + warehouseCode);
        }
        if (warehouseVal != null) {
            // A null flag counts as active, so warehouses created without the flag behave like
            // "Y". Any other text, including lowercase "y", counts as inactive.
            if (warehouseVal.getString("activeFlag") == null) {
                return true;
            } else {
                return warehouseVal.getString("activeFlag").equals("Y");
            }
        } else {
            return false;
        }
    }

    /**
     * Reads a percent from the request and returns it as a fraction. For example, "12.5" becomes
     * 0.125, and text that does not parse becomes 0.
     */
    public Double getChangePercent(HttpServletRequest request, String fieldName) {
        Double changePercent = null;
        try {
            // Only NumberFormatException is caught, so the parameter must be present: getParameter
            // returns null for an absent field, and trim() on null throws.
            changePercent = Double.parseDouble(request.getParameter(fieldName).trim());
        } catch (NumberFormatException nee) {
            changePercent = 0d;
        }
        // The division makes the result ready for the (1 + percentChange) factor in the
        // calculators, so a form value of 10 becomes 0.10 and multiplies prices by 1.10.
        changePercent = changePercent / 100;
        return changePercent;
    }

    /**
     * Returns the number of decimal places for rounding, defaulting to 4 when the text does not
     * parse. Negative numbers pass through unchanged, and the calculators then treat them as zero
     * decimals.
     */
    public Integer getRoundToDecimalPlaces(HttpServletRequest request, String fieldName) {
        Integer decimalPlaces = 4;
        try {
            // As with the other readers, an absent parameter is not covered by the catch, because
            // trim() is called on the raw getParameter result.
            decimalPlaces = Integer.parseInt(request.getParameter(fieldName).trim());
        } catch (NumberFormatException nee) {
            decimalPlaces = 4;
        }
        return decimalPlaces;
    }

    /**
     * Unlike getChangePercent, the value is returned as entered, because the calculators add it
     * directly as a currency amount after the percent step.
     */
    public Double getChangeAmount(HttpServletRequest request, String fieldName) {
        Double changeAmount = null;
        try {
            changeAmount = Double.parseDouble(request.getParameter(fieldName).trim());
        } catch (NumberFormatException nee) {
            changeAmount = 0d;
        }
        return changeAmount;
    }

    /**
     * Parses the last-digit field as a number, with 0 for text that does not parse. The
     * calculators themselves take the last digit as a String.
     */
    public Double getLastDigitValue(HttpServletRequest request, String fieldName) {
        Double lastDigit = null;
        try {
            lastDigit = Double.parseDouble(request.getParameter(fieldName).trim());
        } catch (NumberFormatException nee) {
            lastDigit = 0d;
        }
        return lastDigit;
    }

    /**
     * Overwrites the trailing digits of a formatted price with the characters of lastDigit,
     * working right to left from the digit roundToDecimal places past the decimal point. For
     * example, price "12.3456", lastDigit "99" and roundToDecimal 2 start at the '4', write '9'
     * there and '9' over the '3', then stop, giving "12.9956".
     */
    private String applyLastDigit(String price, String lastDigit, int roundToDecimal) {
        String returnPrice = "";
        char priceChars[] = price.toCharArray();
        try {
            // j walks lastDigit from its last character backwards, so the rightmost replacement
            // digit lands on the least significant rounded position.
            int j = lastDigit.length() - 1;
            // With no '.' in the text, indexOf returns -1, so the start becomes roundToDecimal - 1
            // and counts from the left of the string.
            int posOfLSB = price.indexOf(".");
            // Clamping to the last index keeps the start inside the array when the formatted text
            // shows fewer decimals than roundToDecimal.
            posOfLSB = Math.min(posOfLSB + roundToDecimal, price.length() - 1);
            // The loop stops before index 0, so the first character of the price is never replaced
            // even if lastDigit is longer than the remaining digits.
            for (int i = posOfLSB; i > 0; i--) {
                // Only '.' is stepped over. Every other character in range is overwritten and
                // consumes a position and a lastDigit character.
                if (priceChars[i] != '.') {
                    // Stops once every character of lastDigit has been written, leaving the higher
                    // digits as formatted.
                    if (j < 0) {
                        break;
                    }
                    // roundToDecimal is decremented here as a budget: at most roundToDecimal
                    // characters are replaced. With zero decimals the first pass breaks, and
                    // nothing changes.
                    if (--roundToDecimal < 0) {
                        break;
                    }
                    // The digit is copied as a character, so lastDigit must already hold the
                    // literal digits to show.
                    priceChars[i] = lastDigit.charAt(j);
                    j--;
                }
            }
        } catch (Exception e) {
        }
        returnPrice = new String(priceChars);
        System.out.println("before apply last digit, price is: " + price + " AFTER, price is: " + returnPrice);
        return returnPrice;
    }

    /**
     * Same calculation with a conversion factor of 1, so the price is old * (1 + percent) + amount
     * before rounding.
     */
    public double calcNewUnitPrice(Double oldPrice, Double percentChange, Double amountChange, Integer roundToDecimal, String lastDigit) {
        return calcNewUnitPrice(oldPrice, percentChange, new Double(1.0), amountChange, roundToDecimal, lastDigit);
    }

    /**
     * Derives a price from oldPrice: scale by (1 + percentChange), divide by conversionFactor, add
     * amountChange, round half up to roundToDecimal places, then optionally overwrite trailing
     * digits. All arguments except oldPrice and lastDigit must be non-null, because they are
     * unboxed.
     */
    public double calcNewUnitPrice(Double oldPrice, Double percentChange, Double conversionFactor, Double amountChange, Integer roundToDecimal, String lastDigit) {
        Double newPrice = 0d;
        String newPriceStr = "";
        String lastDigitNew = lastDigit;

        // A null old price is treated as 0, so the result is just the rounded amountChange.
        oldPrice = (oldPrice == null) ? 0 : oldPrice;
        // The order matters: the factor divides before the amount is added. For example, old 20,
        // percent 0.15 and factor 2 give 11.5, and an amount of 1 makes 12.5.
        newPrice = oldPrice * (1 + percentChange) / conversionFactor + amountChange;

        // After the loop, pointsFive is 5 * 10^-(roundToDecimal+1), that is half of the last kept
        // decimal, and magnifier is 10^roundToDecimal. For example, 2 decimals give 0.005 and 100.
        double pointsFive = 5.0;
        double magnifier = 1;
        for (int i = 0; i < roundToDecimal; i++) {
            pointsFive *= 0.1;
            magnifier *= 10;
        }
        // This extra tenth turns 5 * 10^-r into half a unit of the r-th decimal. Without it, the
        // added value would be a whole unit and every price would round up.
        pointsFive *= 0.1;
        // Adding half a unit and then truncating is half-up rounding for positive values. For
        // example, 12.5 at 2 decimals becomes 12.505, which times 100 is 1250.5, which truncates
        // to 1250 and gives 12.50.
        double newPrice_tmp = newPrice + pointsFive;
        // The int cast truncates toward zero, so negative results round differently. Values above
        // Integer.MAX_VALUE after magnifying saturate at that limit, which caps the representable
        // price for large decimal counts.
        int newPrice_tmpInt = (int) (newPrice_tmp * magnifier);
        newPrice = ((double) newPrice_tmpInt) / magnifier;
        // The last-digit step runs only for a non-empty lastDigit; otherwise the rounded number is
        // returned as is.
        if (lastDigit != null && lastDigit.length() != 0) {
            GenericDelegator delegator = getDelegator();
            // The price is formatted with the unit-cost NumberFormat, so the characters
            // applyLastDigit edits follow that format's decimals and symbols.
            NumberFormat fmt = LocalizationUtils.getLocalizationUtils(delegator).getUnitCostFormat();
            newPriceStr = fmt.format(newPrice);
            // The caller's roundToDecimal is passed on, so the overwrite starts at the same
            // decimal position the rounding kept.
            newPriceStr = applyLastDigit(newPriceStr, lastDigitNew, roundToDecimal);
            try {
                // Parsing back with the same format turns the edited text into a number. If
                // parsing fails, the rounded value without the overwrite is kept.
                newPrice = ((Number) fmt.parse(newPriceStr)).doubleValue();
            } catch (ParseException pe) {
                System.out.println("Exception, can not parse the newPrice value in calcNewUnitPrice()");
            }
        }
        return newPrice;
    }

    /**
     * Derives a cost: (workCost * (1 + percentChange) + amountChange) * conversionFactor, then the
     * same half-up rounding and optional last-digit overwrite as calcNewUnitPrice. workCost must
     * be non-null, because it is not defaulted here and is unboxed.
     */
    public double calcNewItemCost(Double workCost, Double percentChange, Double conversionFactor, Double amountChange, Integer roundToDecimal, String lastDigit) {
        Double newCost = 0d;
        String newCostStr = "";
        String lastDigitNew = lastDigit;
        // Here the amount is added before the factor applies. For example, work cost 10, percent
        // 0.1 and amount 1 give 12, and a factor of 12 then yields 144.
        newCost = workCost * (1 + percentChange) + amountChange;
        // This is the inverse direction from calcNewUnitPrice, which divides by the factor.
        // Price-to-cost callers therefore pass a factor that scales a pricing-unit value up to
        // stocking units.
        newCost = newCost * conversionFactor;
        double pointsFive = 5.0;
        double magnifier = 1;
        for (int i = 0; i < roundToDecimal; i++) {
            pointsFive *= 0.1;
            magnifier *= 10;
        }
        // Same rounding setup as in calcNewUnitPrice: 5 * 10^-(r+1) is added, and the value is
        // then truncated at 10^r.
        pointsFive *= 0.1;
        double newCost_tmp = newCost + pointsFive;
        int newCost_tmpInt = (int) (newCost_tmp * magnifier);
        newCost = ((double) newCost_tmpInt) / magnifier;
        // As in calcNewUnitPrice, the rounded number is formatted with the unit-cost format,
        // patched by applyLastDigit and parsed back. A ParseException leaves the rounded value in
        // place.
        if (lastDigit != null && lastDigit.length() != 0) {
            GenericDelegator delegator = getDelegator();
            NumberFormat fmt = LocalizationUtils.getLocalizationUtils(delegator).getUnitCostFormat();
            newCostStr = fmt.format(newCost);
            newCostStr = applyLastDigit(newCostStr, lastDigitNew, roundToDecimal);
            try {
                newCost = ((Number) fmt.parse(newCostStr)).doubleValue();
            } catch (ParseException pe) {
                System.out.println("Exception, can not parse the newCost value in calcNewUnitCost()");
            }
        }
        return newCost;
    }

    /**
     * Maps a cost method letter to the warehouse item cost it reads: A is average, L is last, S is
     * standard and C is core. costMethod must be non-null.
     */
    private Double getWorkCost(GenericValue warehouseItemVal, String costMethod) {
        if (costMethod.equals("A")) {
            return warehouseItemVal.getDouble("averageCost");
        } else if (costMethod.equals("L")) {
            return warehouseItemVal.getDouble("lastCost");
        } else if (costMethod.equals("S")) {
            return warehouseItemVal.getDouble("standardCost");
        } else if (costMethod.equals("C")) { //core cost
            return warehouseItemVal.getDouble("coreCost");
        } else {
            // An unknown letter falls back to average cost, whereas getCostField returns null for
            // the same input.
            System.out.println("Unknow costMethod: " + costMethod + " will use average cost instead");
            return warehouseItemVal.getDouble("averageCost");
        }
    }

    /**
     * Returns the field name written or read for a cost method, using the same letter mapping as
     * getWorkCost.
     */
    private String getCostField(String costMethod) {
        if (costMethod.equals("A")) {
            return "averageCost";
        } else if (costMethod.equals("L")) {
            return "lastCost";
        } else if (costMethod.equals("S")) {
            return "standardCost";
        } else if (costMethod.equals("C")) {
            return "coreCost";
        } else {
            System.out.println("sth wrong, cost method is not one of the A/L/S/C");
            // Callers must handle this null. buildOrUpdateCostForOneItem skips the update when it
            // sees it.
            return null;
        }
    }

    /**
     * Writes newCost into the field chosen by costMethod on an existing warehouse item. When none
     * exists, it creates one through WarehouseItemValue and stores it with the stocking UOM and
     * the cost. The result is false only when the existing-record store fails or the factory
     * returns null.
     */
    private Boolean buildOrUpdateCostForOneItem(GenericValue warehouseItemValue, String itemCode, String warehouseCode, String costMethod, Double newCost, String uomCode) {
        Boolean ifSuccess = true;
        Map cookedValue = null;
        // if create is not success, we will ignore the store method call
        String costMethodField = getCostField(costMethod);
        GenericValue newWarehouseItemVal = null;
        // Update path: only the one cost field changes; the other cost fields and the stocking UOM
        // are left as stored.
        if (warehouseItemValue != null) { //update
            // With an unrecognised cost method, nothing is set or stored, and the method still
            // reports success.
            if (costMethodField != null) {
                warehouseItemValue.set(costMethodField, newCost);
                try {
                    warehouseItemValue.store();
                } catch (GenericEntityException gee) {
                    System.out.println("EXCEPTION in buildOrUpdateCostForOneItem(), cannot store the warehouse item val: " + warehouseItemValue);
                    // A failed store on an existing record is the only failure this branch
                    // reports, and callers then do not count the item.
                    ifSuccess = false;
                }
            }
        } else {
            // The first argument to the factory is true; how it builds the record is decided in
            // WarehouseItemValue.
            newWarehouseItemVal = WarehouseItemValue.createWarehouseItemValue(true, itemCode, warehouseCode, getDelegator());
            System.out.println("\nBuild new Warehouse Item done for item: " + itemCode + " in whs: " + warehouseCode);
            newWarehouseItemVal.put("priorYearToDateLostSales", new Integer(0));
            if (newWarehouseItemVal == null) {
                ifSuccess = false;
            } else {
                // A new record takes its stocking UOM from the caller: the pricing UOM for
                // price-class sources, the source warehouse's stocking UOM for cost copies, and
                // "EA" for vendor sources.
                newWarehouseItemVal.put("stockingUomCode", uomCode);
                newWarehouseItemVal.put(costMethodField, newCost);
                try {
                    newWarehouseItemVal.store();
                } catch (GenericEntityException gee) {
                    // A failed store in the create path is only printed, so ifSuccess stays true
                    // and the caller counts the item as built.
                    System.out.println("EXCEPTION in buildOrUpdateCostForOneItem(), cannot store the warehouse item val: " + newWarehouseItemVal);
                }
            }
        }
        return ifSuccess;
    }

    /**
     * Updates an existing item vendor's cost, scaled by its eachVendor pack size, or creates a new
     * item vendor with a vendor item code cut from itemCode. Returns false only when the update
     * store fails or the factory returns null.
     */
    private Boolean buildOrUpdateItemVendorForOneItem(GenericValue itemVendorValue, String itemCode, String vendorCode, Integer startingPosition, String itemDescription, Double newCost, String sellingUomCode) {
        Boolean ifSuccess = true;
        Map cookedValue = null;
        Long eachVendor = null;
        // if create is not success, we will ignore the store method call
        String vendorItemCode = "";
        GenericValue newItemVendorVal = null;
        if (itemVendorValue != null) { //update
            // eachVendor is read as a whole number of units per vendor unit, and a missing value
            // counts as 1.
            eachVendor = itemVendorValue.getLong("eachVendor");
            if (eachVendor == null) {
                eachVendor = 1L;
            }
            // newCost arrives as a per-unit figure and is stored per vendor unit. For example, 2.5
            // per unit with eachVendor 12 stores 30 in both cost and dollarCost1.
            newCost = newCost * eachVendor;
            itemVendorValue.set("cost", newCost);
            itemVendorValue.set("dollarCost1", newCost);
            System.out.println("\nItem vendor already exist for item:" + itemCode + " vendor: " + vendorCode + " each vendor is: " + eachVendor + " new cost is: " + newCost);
            try {
                itemVendorValue.store();
            } catch (GenericEntityException gee) {
                System.out.println("EXCEPTION in buildOrUpdateCostForOneItem(), cannot store the warehouse item val: " + itemVendorValue);
                ifSuccess = false;
            }
        } else {
            // New records are not scaled by eachVendor: the per-unit newCost is stored directly in
            // cost and dollarCost1.
            newItemVendorVal = ItemVendorValue.createItemVendorValue(itemCode, vendorCode, getDelegator());
            // startingPosition is one-based. A null value becomes index 0, so the whole item code
            // is kept; a given value must be at least 1, or substring gets a negative start.
            startingPosition = (startingPosition == null) ? 0 : startingPosition - 1;
            // Positions past the end are clamped to the last character. For example, item "ABC123"
            // with position 4 keeps "123", and with position 10 keeps "3".
            if (startingPosition >= itemCode.length()) {
                startingPosition = itemCode.length() - 1;
            }
            vendorItemCode = itemCode.substring(startingPosition, itemCode.length());
            System.out.println("\nBuild new Item Vendor rec done for item: " + itemCode + " and for vendor: " + vendorCode + " new vendorItem code: " + vendorItemCode + "startingPosition is: " + startingPosition);
            if (newItemVendorVal == null) {
                ifSuccess = false;
            } else {
                newItemVendorVal.put("vendorItem", vendorItemCode);
                newItemVendorVal.put("description", itemDescription);
                newItemVendorVal.put("vendorUomCode", sellingUomCode);
                // description and vendorUomCode come from the caller and may be null when it did
                // not read them.
                newItemVendorVal.put("cost", newCost);
                newItemVendorVal.put("dollarCost1", newCost);
                try {
                    newItemVendorVal.store();
                } catch (GenericEntityException gee) {
                    // As in the warehouse helper, a failed store on a new record is only printed,
                    // and the method still reports success.
                    System.out.println("EXCEPTION in buildOrUpdateItemVendorForOneItem(), cannot store the warehouse item val: " + newItemVendorVal);
                }
            }
        }
        return ifSuccess;
    }

    /**
     * Creates a contract price for toCustomerCode/toItemCode priced at newCost, copying the
     * commercial terms from fromContractPriceValue. mode "copy" (any case) changes how
     * quantitySoldToDate and changeDate are filled. Returns true once ContractPriceValue supplies
     * a value, whether or not the store then succeeds.
     */
    private Boolean buildContractPriceForOneRecord(String mode, String toItemCode, String toCustomerCode, Double newCost, GenericValue fromContractPriceValue) {
        Boolean ifSuccess = false;
        Map cookedValue = null;
        Long eachVendor = null;
        GenericValue newContractPriceValue = null;
        boolean newValue = false;
        List l = null;
        // In copy mode, existing contract prices for the target pair are looked up first, to
        // decide between a fresh record and one that keeps its sold quantity.
        if (mode != null && mode.equalsIgnoreCase("copy")) {
            Map m = new HashMap();
            m.put("itemCode", toItemCode);
            m.put("customerCode", toCustomerCode);
            l = new LinkedList();
            try {
                // On a lookup error the list stays as the empty LinkedList made above, so the pair
                // counts as having no existing record.
                l = getDelegator().findByAnd("ContractPrice", m);
            } catch (GenericEntityException ex) {
                Logger.getLogger(ItemPriceBuildPage.class.getName()).log(Level.SEVERE, null, ex);
            }
            if ((l == null) || (l.size() == 0)) {
                newValue = true;
            }
        }

        // A value is always requested from ContractPriceValue for the target pair, in every mode.
        // The later store therefore writes over whatever that factory returns.
        newContractPriceValue = ContractPriceValue.createContractPriceValue(toCustomerCode, toItemCode, getDelegator());
        if (newContractPriceValue != null) {
            ifSuccess = true;
            newContractPriceValue.put("unitPrice", newCost);
            newContractPriceValue.put("priceClassCode", fromContractPriceValue.getString("priceClassCode"));
            newContractPriceValue.put("discount", fromContractPriceValue.getDouble("discount"));
            // Expiry and the other terms are taken from the source, while startDate is reset to
            // the company business date so the new price starts from the current business day.
            newContractPriceValue.put("expireDate", fromContractPriceValue.getDate("expireDate"));
            newContractPriceValue.put("startDate", getCompanyInfo().getBusinessDate());
            newContractPriceValue.put("reference", fromContractPriceValue.getString("reference"));
            newContractPriceValue.put("pricingUomCode", fromContractPriceValue.getString("pricingUomCode"));
            newContractPriceValue.put("commission", fromContractPriceValue.getDouble("commission"));
            newContractPriceValue.put("commissionFlag", fromContractPriceValue.getString("commissionFlag"));
            newContractPriceValue.put("costPlusFlag", fromContractPriceValue.getString("costPlusFlag"));
            newContractPriceValue.put("dynamicStatic", fromContractPriceValue.getString("dynamicStatic"));
            newContractPriceValue.put("markupFlag", fromContractPriceValue.getString("markupFlag"));
            newContractPriceValue.put("maxQuantity", fromContractPriceValue.getLong("maxQuantity"));
            newContractPriceValue.put("corePrice", fromContractPriceValue.getDouble("corePrice"));
            // The operator is the first three characters of the session login name, in upper case.
            // A login name shorter than three characters makes substring throw.
            newContractPriceValue.put("changeOperator", getSessionInfo().getOperator().getString("loginName").substring(0, 3).toUpperCase());
            // A copy onto a pair with no prior contract price starts at zero sold with no change
            // date. Every other case stamps the current time as changeDate.
            if ((mode != null && mode.equalsIgnoreCase("copy")) && newValue == true) {
                newContractPriceValue.put("changeDate", null);
                newContractPriceValue.put("quantitySoldToDate", new Long(0));
                // set quatitySoldToDate as 0
            } else {
                if (mode != null && mode.equalsIgnoreCase("copy")) {
                    // Copy onto an existing pair carries over that record's sold quantity only
                    // when exactly one match was found. Otherwise the field is left as the factory
                    // set it.
                    if (l != null && l.size() == 1) {
                        BaseValue bv = (BaseValue) l.get(0);
                        newContractPriceValue.set("quantitySoldToDate", bv.get("quantitySoldToDate"));
                    }
                } else {
                    // Outside copy mode, the sold quantity comes from the source contract price.
                    newContractPriceValue.put("quantitySoldToDate", fromContractPriceValue.getLong("quantitySoldToDate"));
                }
                newContractPriceValue.put("changeDate", new java.util.Date());
            }
            try {
                newContractPriceValue.store();
            } catch (GenericEntityException gee) {
                System.out.println("EXCEPTION in buildContractPriceForOneRecord(), cannot store the contract price val: " + newContractPriceValue);
            }
        }
        // A failed store does not change this result, so callers count the record as built.
        return ifSuccess;
    }

    /**
     * A null mode means the non-copy path: quantitySoldToDate comes from the source, and
     * changeDate is set to now.
     */
    private Boolean buildContractPriceForOneRecord(String toItemCode, String toCustomerCode, Double newCost, GenericValue fromContractPriceValue) {
        return buildContractPriceForOneRecord(null, toItemCode, toCustomerCode, newCost, fromContractPriceValue);
    }

    /**
     * Updates an existing quantity break with newCost, or creates one keyed by item, level and
     * price class. What is copied onto a new record depends on whether the source is a
     * QuantityBreakValue or an ItemPriceValue. Returns true only when the final store succeeds.
     */
    private Boolean buildOrUpdateQuantityBreakForOneRecord(String toItemCode, Double toLevel, String toPriceClassCode, Double newCost, GenericValue fromSourceValue, GenericValue toQuantityBreakValue) {
        Boolean ifSuccess = false;
        Map cookedValue = null;
        Long eachVendor = null;
        // Update path: only the price, and the discount when the source has one, are changed, so
        // UOM, commission and history fields keep their stored values.
        if (toQuantityBreakValue != null) { //update
            toQuantityBreakValue.put("unitPrice", newCost);
            // The null check keeps an existing discount when the source has none; an
            // ItemPriceValue source can leave this branch without touching discount.
            if (fromSourceValue.get("discount") != null) {
                toQuantityBreakValue.put("discount", fromSourceValue.getDouble("discount"));
            }
            try {
                toQuantityBreakValue.store();
                ifSuccess = true;
            } catch (GenericEntityException gee) {
                System.out.println("EXCEPTION in buildOrUpdateQuantityBreakForOneRecord(), cannot update the existing quantity break val: " + toQuantityBreakValue);
            }
        } else {
            // if create is not success, we will ignore the store method call
            toQuantityBreakValue = QuantityBreakValue.createQuantityBreakValue(toItemCode, toLevel, toPriceClassCode, getDelegator());
            // If the factory returns null, nothing is stored and the method returns false.
            if (toQuantityBreakValue != null) {
                // A quantity-break source copies its full terms and price history (priorPrice1/2
                // with their change dates) onto the new level.
                if (fromSourceValue instanceof QuantityBreakValue) {
                    toQuantityBreakValue.put("unitPrice", newCost);
                    toQuantityBreakValue.put("pricingUomCode", fromSourceValue.getString("pricingUomCode"));
                    toQuantityBreakValue.put("discount", fromSourceValue.getDouble("discount"));
                    toQuantityBreakValue.put("commission", fromSourceValue.getDouble("commission"));
                    toQuantityBreakValue.put("commissionFlag", fromSourceValue.getString("commissionFlag"));
                    toQuantityBreakValue.put("costPlusFlag", fromSourceValue.getString("costPlusFlag"));
                    toQuantityBreakValue.put("dynamicStatic", fromSourceValue.getString("dynamicStatic"));
                    toQuantityBreakValue.put("markupFlag", fromSourceValue.getString("markupFlag"));
                    toQuantityBreakValue.put("priorPrice1", fromSourceValue.getDouble("priorPrice1"));
                    toQuantityBreakValue.put("changeDate1", fromSourceValue.get("changeDate1"));
                    toQuantityBreakValue.put("priorPrice2", fromSourceValue.getDouble("priorPrice2"));
                    toQuantityBreakValue.put("changeDate2", fromSourceValue.get("changeDate2"));
                    // After creating a break from another break, the target item is flagged with
                    // quantityBreakCode "*" when its code is blank. Items that already carry a
                    // code keep it.
                    GenericValue itemValue = getDatabaseUtil().getJustOne("Item", "itemCode", toItemCode);
                    // Both null and whitespace-only codes count as blank. A failure storing the
                    // item is only printed and does not change the result.
                    if (itemValue != null && (itemValue.getString("quantityBreakCode") == null || itemValue.getString("quantityBreakCode").trim().isEmpty())) {
                        itemValue.put("quantityBreakCode", "*");
                        try {
                            itemValue.store();
                        } catch (GenericEntityException gee) {
                            System.out.println("EXCEPTION in buildOrUpdateQuantityBreakForOneRecord(), cannot store the item val: " + itemValue);
                        }
                    }
                } else if (fromSourceValue instanceof ItemPriceValue) {
                    toQuantityBreakValue.put("unitPrice", newCost);
                    toQuantityBreakValue.put("pricingUomCode", fromSourceValue.getString("pricingUomCode"));
                }

                try {
                    toQuantityBreakValue.store();
                    ifSuccess = true;
                } catch (GenericEntityException gee) {
                    System.out.println("EXCEPTION in buildOrUpdateQuantityBreakForOneRecord(), cannot store the quantity break val: " + toQuantityBreakValue);
                }
            }
        }
        return ifSuccess;
    }

    /**
     * Sets the toPriceClassCode price of each item from its fromPriceClassCode price after
     * percent, amount, rounding and last-digit adjustment. Missing targets are created by cloning
     * the source row.
     */
    public Map buildUpdatePriceClassFromPriceClass(List itemForBuildList, List itemPriceList, String toPriceClassCode, String fromPriceClassCode, String actionMode, Double percentChange, Double amountChange, Integer roundToDecimal, String lastDigit) {
        Map cookedValue = null;
        Map resultMap = new HashMap();
        String itemCode = null;
        String pricingUomCode = null;
        String stockingUomCode = null;
        Double unitPrice = 0d;
        Double newUnitPrice = 0d;
        Integer recordBuildNum = 0;
        Integer recordUpdateNum = 0;
        Boolean isNewRecord = null;
        GenericValue itemValue = null;
        GenericValue fromItemPriceValue = null;
        GenericValue toItemPriceValue = null;

        List itemList = null;

        System.out.println("\nin buildUpdatePriceClassFromPriceClass(), toPriceClassCode: " + toPriceClassCode + " fromPriceClassCode: " + fromPriceClassCode + " percentChange:" + percentChange + " amoutnChange: " + amountChange + " roundToDecimal: " + roundToDecimal + " lastDigit: " + lastDigit + " actionMode: " + actionMode + "\n");
        // Update walks the existing price list; any other mode walks the item build list. Both
        // lists must hold GenericValues with an itemCode.
        if (actionMode.equalsIgnoreCase("Update")) {
            itemList = itemPriceList;
        } else {
            itemList = itemForBuildList;
        }
        // The total is the full list size, even though items skipped below still count toward it.
        setPrcclsUpdateFromPriceClassTotalNum(itemList.size());
        System.out.println("Total item to be updated list size is: " + itemList.size());
        for (int i = 0; i < itemList.size(); i++) {
            // Progress is written before any skip check, so skipped items still advance the index.
            setPrcclsUpdateFromPriceClassProgress(i);
            isNewRecord = false;
            itemValue = (GenericValue) itemList.get(i);
            itemCode = itemValue.getString("itemCode");
            try {
                toItemPriceValue = getDelegator().findByPrimaryKey("ItemPrice", UtilMisc.toMap(
                        "itemCode", itemCode,
                        "priceClassCode", toPriceClassCode
                )
                );
            } catch (GenericEntityException gee) {
                System.out.println("EXCEPTION in ItemPriceBuildPage.java, buildUpdatePriceClassFromPriceClass(), cannot find DESTINATION itemPriceValue by primary key, itemCode: " + itemCode + " to Prccls: " + toPriceClassCode);
            }
            // Update skips items without a target price. Build skips items that already have one.
            // Any other mode string passes both checks, updating existing targets and creating
            // missing ones.
            if (toItemPriceValue == null) {
                if (actionMode.equalsIgnoreCase("Update")) {
                    System.out.println("Build from Price Class, This Should not happen usually, in Update mode, cannot find Item Price record for item: " + itemCode + " prccls: " + toPriceClassCode);
                    continue;
                }
                // otherwise the missing destination record is created below
            } else {
                if (actionMode.equalsIgnoreCase("Build")) {
                    System.out.println("in Build mode, this item price record already exist, so will skip, NOT to build new record for it");
                    continue;
                }
            }

            try {
                fromItemPriceValue = getDelegator().findByPrimaryKey("ItemPrice", UtilMisc.toMap(
                        "itemCode", itemCode,
                        "priceClassCode", fromPriceClassCode
                )
                );
            } catch (GenericEntityException gee) {
                System.out.println("EXCEPTION in ItemPriceBuildPage.java, buildUpdatePriceClassFromPriceClass(), cannot find SOURCE itemPriceValue by primary key, itemCode: " + itemCode + " to Prccls: " + toPriceClassCode);
            }
            // Without a source price for the item there is nothing to derive from, so the item is
            // neither built nor updated.
            if (fromItemPriceValue == null) {
                System.out.println("Source price class does NOT exist, " + "for item: " + itemCode + " prccls: " + fromPriceClassCode + " will skip this item");
            } else {
                if (toItemPriceValue == null) {
                    isNewRecord = true;
                    cookedValue = new HashMap();
                    // if create is not success, we will ignore the store method call
                    cookedValue.putAll(fromItemPriceValue);
                    cookedValue.put("priceClassCode", toPriceClassCode);
                    try {
                        getDelegator().create("ItemPrice", cookedValue);
                    } catch (GenericEntityException gee) {
                        System.out.println("Exception create ItemPrice value in buildUpdatePriceClassFromCost()");
                    }
                    // Re-reading after create gives a persisted value to set and store. If create
                    // failed, this finds nothing, and the item is left uncounted.
                    try {
                        toItemPriceValue = getDelegator().findByPrimaryKey("ItemPrice", UtilMisc.toMap(
                                "itemCode", itemCode,
                                "priceClassCode", toPriceClassCode
                        )
                        );
                    } catch (GenericEntityException gee) {
                        System.out.println("Exception trying to call findByPrimaryKey for toItemPriceValue, for item: " + itemCode + " prccls: " + toPriceClassCode);
                    }
                }
                if (toItemPriceValue != null) {
                    // The new price always derives from the source class's price, not from the
                    // target's current price. For example, source 10 with percent 0.05 at 2
                    // decimals gives 10.5.
                    unitPrice = fromItemPriceValue.getDouble("unitPrice");
                    // The five-argument overload uses a conversion factor of 1, because both rows
                    // are in the item's own pricing terms.
                    newUnitPrice = this.calcNewUnitPrice(unitPrice, percentChange, amountChange, roundToDecimal, lastDigit);
                    System.out.println("i= " + i + " calculated NEW unit price is: " + newUnitPrice + " source price is: " + unitPrice + " for Item: " + itemCode + " prccls: " + toPriceClassCode + " is new rec? " + isNewRecord);
                    toItemPriceValue.set("unitPrice", newUnitPrice);
                    try {
                        toItemPriceValue.store();
                        if (isNewRecord) {
                            recordBuildNum++;
                        } else {
                            recordUpdateNum++;
                        }
                    } catch (GenericEntityException gee) {
                        System.out.println("Exception in buildUpdatePriceClassFromCost(), when call toItemPriceValue.store()");
                    }
                }
            }
        }

        // recordBuildNum counts created targets and recordUpdateNum counts updated ones; each is
        // incremented only after a successful store.
        resultMap.put("recordBuildNum", recordBuildNum);
        resultMap.put("recordUpdateNum", recordUpdateNum);
        return resultMap;

    }

    /**
     * Sets toPriceClassCode prices from a warehouse item cost chosen by costMethod, converting
     * between stocking and pricing UOM. Each list entry must carry itemCode, coreItemFlag,
     * pricingUomCode, stockingUomCode, warehouseCode and the cost fields.
     */
    public Map buildUpdatePriceClassFromCost(List warehouseItemList, String toPriceClassCode, String costMethod, String actionMode, Double percentChange, Double amountChange, Integer roundToDecimal, String lastDigit) {
        Map cookedValue = null;

        Map resultMap = new HashMap();
        String itemCode = null;
        String pricingUomCode = null;
        String stockingUomCode = null;
        Double workCost = 0d;
        Double newUnitPrice = 0d;
        Double cFactor = 1d;
        Integer recordBuildNum = 0;
        Integer recordUpdateNum = 0;
        Boolean isNewRecord = null;
        GenericValue warehouseItemDveValue = null;
        GenericValue toItemPriceValue = null;

        System.out.println("\nin buildUpdatePriceClassFromCost(), toPriceClassCode: " + toPriceClassCode + " costMethod: " + costMethod + " percentChange:" + percentChange + " amoutnChange: " + amountChange + " roundToDecimal: " + roundToDecimal + " lastDigit: " + lastDigit + " # of warehouse items: " + warehouseItemList.size() + "\n");
        for (int i = 0; i < warehouseItemList.size(); i++) {
            // Progress is written before the core-item filter and the mode checks, so skipped
            // entries still advance it.
            setPrcclsUpdateFromCostProgress(i);
            warehouseItemDveValue = (GenericValue) warehouseItemList.get(i);
            isNewRecord = false;
            // With the core cost method, entries whose coreItemFlag is null or "N" are skipped
            // before any lookup.
            if (costMethod.equals("C")) { //core cost
                //if core cost rather than regular cost is selected, then we only build for 
                //core item
                if (warehouseItemDveValue.get("coreItemFlag") == null || warehouseItemDveValue.getString("coreItemFlag").equals("N")) {
                    continue;
                }
            }
            itemCode = warehouseItemDveValue.getString("itemCode");
            try {
                toItemPriceValue = getDelegator().findByPrimaryKey("ItemPrice", UtilMisc.toMap(
                        "itemCode", itemCode,
                        "priceClassCode", toPriceClassCode
                )
                );
            } catch (GenericEntityException gee) {
                System.out.println("Exception trying to call findByPrimaryKey for toItemPriceValue, for item: " + itemCode + " prccls: " + toPriceClassCode);
            }

            // Same mode rules as the price-class copy: Update needs an existing target, Build
            // needs a missing one, and other modes take both.
            if (toItemPriceValue == null) {
                if (actionMode.equalsIgnoreCase("Update")) {
                    System.out.println("will skip this item, in Update mode, cannot find Item Price record for item: " + itemCode + " prccls: " + toPriceClassCode);
                    continue;
                }
            } else {
                if (actionMode.equalsIgnoreCase("Build")) {
                    System.out.println("in Build mode, this item price record already exist, so will skip, NOT to build new record for it");
                    continue;
                }
            }

            // New price rows start with no discount, no commission, "N" flags, the warehouse
            // entry's pricing UOM and a zero price. The zero is replaced by the derived price in
            // the next step.
            if (toItemPriceValue == null) {
                isNewRecord = true;
                cookedValue = new HashMap();
                // if create is not success, we will ignore the store method call
                cookedValue.put("itemCode", itemCode);
                cookedValue.put("priceClassCode", toPriceClassCode);
                cookedValue.put("pricingUomCode", warehouseItemDveValue.getString("pricingUomCode"));
                cookedValue.put("costPlusFlag", "N");
                cookedValue.put("discount", new Double(0d));
                cookedValue.put("commissionFlag", "N");
                cookedValue.put("commission", new Double(0d));
                cookedValue.put("unitPrice", new Double(0d));
                try {
                    getDelegator().create("ItemPrice", cookedValue);
                } catch (GenericEntityException gee) {
                    System.out.println("Exception create ItemPrice value in buildUpdatePriceClassFromCost()");
                }
                // Re-read after create so the derived price is set on a stored row. A failed
                // create leaves it null, and the entry is skipped.
                try {
                    toItemPriceValue = getDelegator().findByPrimaryKey("ItemPrice", UtilMisc.toMap(
                            "itemCode", itemCode,
                            "priceClassCode", toPriceClassCode
                    )
                    );
                } catch (GenericEntityException gee) {
                    System.out.println("Exception trying to call findByPrimaryKey for toItemPriceValue, for item: " + itemCode + " prccls: " + toPriceClassCode);
                }
            }
            if (toItemPriceValue != null) {
                cFactor = new Double(1d);
                pricingUomCode = warehouseItemDveValue.getString("pricingUomCode");
                stockingUomCode = warehouseItemDveValue.getString("stockingUomCode");
                // The UOM factor is fetched only when the pricing and stocking units differ;
                // otherwise 1 is used. A null pricingUomCode makes equals throw.
                if (!pricingUomCode.equals(stockingUomCode)) {
                    cFactor = getCompanyInfo().getUomConversionFactor(pricingUomCode, stockingUomCode, itemCode);
                }
                // Unknown cost methods fall back to average cost here, through getWorkCost.
                workCost = getWorkCost(warehouseItemDveValue, costMethod);
                // A null cost becomes 0, so the new price reduces to the rounded amountChange.
                if (workCost == null) {
                    workCost = 0d;
                    System.out.println("\nworkcost from warehouseItem is null, this is UNUSUAL!! set to zero. for Item: " + itemCode + " whs: " + warehouseItemDveValue.getString("warehouseCode"));
                }
                // The price is cost * (1 + percent) / factor + amount. For example, a stocking
                // cost of 24 with percent 0.25 and factor 12 gives 2.5 before the amount is added.
                newUnitPrice = calcNewUnitPrice(workCost, percentChange, cFactor, amountChange, roundToDecimal, lastDigit);
                System.out.println("i= " + i + " calculated NEW unit cost is: " + newUnitPrice + " workCost is: " + workCost + " cFactor: " + cFactor + " for Item: " + itemCode + " prccls: " + toPriceClassCode + " is new record? " + isNewRecord);
                toItemPriceValue.set("unitPrice", newUnitPrice);
                try {
                    toItemPriceValue.store();
                    if (isNewRecord) {
                        recordBuildNum++;
                    } else {
                        recordUpdateNum++;
                    }
                } catch (GenericEntityException gee) {
                    System.out.println("Exception in buildUpdatePriceClassFromCost(), when call toItemPriceValue.store()");
                }
            }
        }

        resultMap.put("recordBuildNum", recordBuildNum);
        resultMap.put("recordUpdateNum", recordUpdateNum);
        return resultMap;
    }

    /**
     * Sets a warehouse item cost field from an item's price-class price, converting pricing-unit
     * prices to stocking units when the warehouse item exists. The warehouse item is created when
     * it is missing and the mode allows.
     */
    public Map buildUpdateCostFromPriceClass(List itemForBuildList, List costToBuildList, String toWarehouseCode, String toCostMethod, String fromPriceClassCode, String actionMode, Double percentChange, Double amountChange, Integer roundToDecimal, String lastDigit) {
        Map resultMap = new HashMap();
        String itemCode = null;
        String pricingUomCode = null;
        String stockingUomCode = null;
        Double workCost = 0d;
        Double newCost = 0d;
        Double cFactor = 1d;
        Integer recordBuildNum = 0;
        Integer recordUpdateNum = 0;
        Boolean isNewRecord = null;
        GenericValue itemValue = null;
        GenericValue warehouseItemValue = null;
        GenericValue fromItemPriceValue = null;
        List itemList = null;

        System.out.println("\nin buildUpdateCostFromPriceClass(), fromPriceClassCode: " + fromPriceClassCode + " to costMethod: " + toCostMethod + " to warehouse: " + toWarehouseCode + " percentChange:" + percentChange + " amoutnChange: " + amountChange + " roundToDecimal: " + roundToDecimal + " lastDigit: " + lastDigit + "\n");
        // Update walks the existing cost list; any other mode walks the item build list.
        if (actionMode.equalsIgnoreCase("Update")) {
            itemList = costToBuildList;
        } else {
            itemList = itemForBuildList;
        }
        setCostUpdateTotalNum(itemList.size());
        System.out.println("Update COST from Prccls, Total item to be updated list size is: " + itemList.size());
        Boolean ifSuccess;
        for (int i = 0; i < itemList.size(); i++) {
            itemValue = (GenericValue) itemList.get(i);
            isNewRecord = false;
            setCostUpdateProgress(i);
            // Core cost targets only items whose coreItemFlag is set to something other than "N".
            if (toCostMethod.equals("C")) { //core cost
                if (itemValue.get("coreItemFlag") == null || itemValue.getString("coreItemFlag").equals("N")) {
                    continue;
                }
            }
            itemCode = itemValue.getString("itemCode");
            try {
                warehouseItemValue = getDelegator().findByPrimaryKey("WarehouseItem", UtilMisc.toMap(
                        "itemCode", itemCode,
                        "warehouseCode", toWarehouseCode
                )
                );
            } catch (GenericEntityException gee) {
                System.out.println("EXCEPTION in getting the whsitm value, in buildUpdateCostFromPriceClass()");
            }
            // Same mode gate as elsewhere: Update requires the warehouse item, and Build requires
            // it to be absent.
            if (warehouseItemValue == null) {
                if (actionMode.equalsIgnoreCase("Update")) {
                    System.out.println("Build cost from price class, This Should not happen usually, in Update mode, cannot find warehouse item in warehouse: " + toWarehouseCode + " for item: " + itemCode);
                    continue;
                }
            } else {
                if (actionMode.equalsIgnoreCase("Build")) {
                    System.out.println("in Build mode, this warehouse item already exist, so will skip, NOT to build new record for it");
                    continue;
                }
            }
            try {
                fromItemPriceValue = getDelegator().findByPrimaryKey("ItemPrice", UtilMisc.toMap(
                        "itemCode", itemCode,
                        "priceClassCode", fromPriceClassCode
                )
                );
            } catch (GenericEntityException gee) {
                System.out.println("EXCEPTION in getting the itemPrice value, in buildUpdateCostFromPriceClass()");
            }
            // Both a missing price row and a null unitPrice skip the item.
            if (fromItemPriceValue != null && fromItemPriceValue.get("unitPrice") != null) {
                cFactor = new Double(1d);
                pricingUomCode = fromItemPriceValue.getString("pricingUomCode");
                // A factor is needed only against an existing stocking UOM. New warehouse items
                // keep factor 1 and take the pricing UOM as their stocking UOM, so no conversion
                // applies.
                if (warehouseItemValue != null) {
                    stockingUomCode = warehouseItemValue.getString("stockingUomCode");
                    if (!pricingUomCode.equals(stockingUomCode)) {
                        cFactor = getCompanyInfo().getUomConversionFactor(pricingUomCode, stockingUomCode, itemCode);
                    }
                } else {
                    isNewRecord = true;
                }
                // The source price is treated as the work cost fed to calcNewItemCost, which
                // multiplies by the factor after adding the amount.
                workCost = fromItemPriceValue.getDouble("unitPrice");
                newCost = calcNewItemCost(workCost, percentChange, cFactor, amountChange, roundToDecimal, lastDigit);
                System.out.println("i= " + i + " calculated NEW unit cost is: " + newCost + " workCost is: " + workCost + " cFactor: " + cFactor + " for Item: " + itemCode + " warehouse: " + toWarehouseCode + " is new record? " + isNewRecord);
                // The helper's result decides counting, so a create whose store only printed an
                // error is still counted as built.
                ifSuccess = buildOrUpdateCostForOneItem(warehouseItemValue, itemCode, toWarehouseCode, toCostMethod, newCost, pricingUomCode);
                if (ifSuccess) {
                    if (isNewRecord) {
                        recordBuildNum++;
                    } else {
                        recordUpdateNum++;
                    }
                }
            } else {
                System.out.println("item price class does not exist or unitPrice is null, for item: " + itemCode
                        + " will NOT update cost for this item");
            }
        } //loop through all items
        resultMap.put("recordBuildNum", recordBuildNum);
        resultMap.put("recordUpdateNum", recordUpdateNum);
        return resultMap;
    }

    /*
     returns "ifSuccess" false when the item is skipped or no source cost exists,
     otherwise "ifSuccess" and "isNewRecord"
     */
    private Map buildUpdateOneItemCostFromItemCost(String itemCode, String toWarehouseCode, String toCostMethod, String fromWarehouseCode, String fromCostMethod, String actionMode, Double percentChange, Double amountChange, Integer roundToDecimal, String lastDigit) {
        // Builds or updates one warehouse item cost from another warehouse's cost for the same
        // item. Returns ifSuccess, and isNewRecord when ifSuccess is true. Callers must read
        // isNewRecord only after checking ifSuccess, because early returns omit it.
        GenericValue toWarehouseItemValue = null;
        GenericValue fromWarehouseItemValue = null;
        Map returnMap = new HashMap();
        Boolean isNewRecord = false;
        Double workCost = null;
        Double newCost = null;

        System.out.println("\nin buildUpdateOneItemCostFromItemCost() " + "itemCode: " + itemCode + " to Whs: " + toWarehouseCode + " toCostMethod: " + toCostMethod + " from Whs: " + fromWarehouseCode + " fromCostMethod: " + fromCostMethod);
        try {
            toWarehouseItemValue = getDelegator().findByPrimaryKey("WarehouseItem", UtilMisc.toMap(
                    "itemCode", itemCode,
                    "warehouseCode", toWarehouseCode
            ));
        } catch (GenericEntityException gee) {
            System.out.println("EXCEPTION in getting the whsitm value, in buildUpdateCostFromItemVendor()");
        }
        // Mode gate: an early return in Update or Build puts only ifSuccess false in the map.
        if (toWarehouseItemValue == null) {
            if (actionMode.equalsIgnoreCase("Update")) {
                System.out.println("in buildUpdateOneItemCostFromItemCost(), This Should not happen usually, in Update mode, cannot find warehouse item in warehouse: " + toWarehouseCode + " for item: " + itemCode + "skip this item!!!!");
                returnMap.put("ifSuccess", false);
                return returnMap;
            }
        } else {
            if (actionMode.equalsIgnoreCase("Build")) {
                System.out.println("in Build mode, this warehouse item:" + itemCode + " already exist, so will skip, NOT to build new record for it");
                returnMap.put("ifSuccess", false);
                return returnMap;
            }
        }

        // A null or empty source warehouse leaves the source value null, which makes the item fail
        // below.
        if (fromWarehouseCode != null && (!fromWarehouseCode.isEmpty())) {
            try {
                fromWarehouseItemValue = getDelegator().findByPrimaryKey("WarehouseItem", UtilMisc.toMap(
                        "itemCode", itemCode,
                        "warehouseCode", fromWarehouseCode
                ));
            } catch (GenericEntityException gee) {
                System.out.println("EXCEPTION in getting the ItemVendor value, in buildUpdateCostFromItemVendor()");
            }
        }

        // The cost field comes from getCostField, so fromCostMethod must be one of A, L, S or C.
        if (fromWarehouseItemValue != null) {
            String costField = getCostField(fromCostMethod);
            workCost = fromWarehouseItemValue.getDouble(costField);
        }
        // The item is skipped when the source warehouse item is missing or its chosen cost is
        // null; a zero cost is still copied.
        if ((fromWarehouseItemValue == null) || (workCost == null)) {
            System.out.println("From WarehouseItem Value does not exist OR the corresponding work cost is null, for item: " + itemCode + " from Whs: " + fromWarehouseCode + " will NOT update cost for this item" + " workCost is: " + workCost);
            returnMap.put("ifSuccess", false);
            return returnMap;
        }

        // isNewRecord is decided only after all skip checks, so it reflects whether a target is
        // actually created.
        if (toWarehouseItemValue == null) {
            isNewRecord = true;
        }
        // Warehouse-to-warehouse copies use factor 1, because both sides are assumed to be in
        // stocking units.
        newCost = calcNewItemCost(workCost, percentChange, new Double(1d), amountChange, roundToDecimal, lastDigit);
        System.out.println(" calculated NEW unit cost is: " + newCost + " workCost is: " + workCost + " warehouse Code: " + fromWarehouseCode + " for Item: " + itemCode + " to warehouse: " + toWarehouseCode + " is new record? " + isNewRecord);
        // A newly created target takes the source warehouse's stocking UOM, keeping the copied
        // cost in the same unit.
        String stockingUomCode = fromWarehouseItemValue.getString("stockingUomCode");
        Boolean ifSuccess = buildOrUpdateCostForOneItem(toWarehouseItemValue, itemCode, toWarehouseCode, toCostMethod, newCost, stockingUomCode);
        returnMap.put("ifSuccess", ifSuccess);
        returnMap.put("isNewRecord", isNewRecord);
        return returnMap;
    }

    /**
     * Copies a cost from one warehouse item into another cost field and warehouse for each item.
     * The target can be a single warehouse, every warehouse ("*"), or a pattern of warehouses.
     */
    public Map buildUpdateCostFromItemCost(List itemForBuildList, List costToBuildList, String toWarehouseCode, String toCostMethod, String fromWarehouseCode, String fromCostMethod, String actionMode, Double percentChange, Double amountChange, Integer roundToDecimal, String lastDigit) {
        Map resultMap = new HashMap();
        String itemCode = null;
        String pricingUomCode = null;
        String stockingUomCode = null;
        Double workCost = 0d;
        Double newCost = 0d;
        Double cFactor = 1d;
        Integer recordBuildNum = 0;
        Integer recordUpdateNum = 0;
        Boolean isNewRecord = null;
        Boolean ifSuccess = null;
        GenericValue itemValue = null;
        GenericValue toWarehouseItemValue = null;
        GenericValue fromWarehouseItemValue = null;
        List itemList = null;

        System.out.println("\nin buildUpdateCostFromItemCost(), from Whs: " + fromWarehouseCode + " from cost method: " + fromCostMethod + " to Whs: " + toWarehouseCode + " to costMethod: " + toCostMethod + " percentChange:" + percentChange + " amoutnChange: " + amountChange + " roundToDecimal: " + roundToDecimal + " lastDigit: " + lastDigit + "\n");
        // Update walks the existing cost list, whose entries also supply a warehouseCode; any
        // other mode walks the item build list.
        if (actionMode.equalsIgnoreCase("Update")) {
            itemList = costToBuildList;
        } else {
            itemList = itemForBuildList;
        }
        // totalItemNum is only the progress total; the loops below use the list sizes directly.
        int totalItemNum = itemList.size();
        int totalWarehouseNum = 0;
        List toWarehouseList = null;
        boolean hasMultipleWarehouse = false;
        // "*" outside Update mode targets every warehouse. In Update mode the code falls to the
        // else branch, and each record later supplies its own warehouse.
        if ((toWarehouseCode.equalsIgnoreCase("*")) && (!actionMode.equalsIgnoreCase("Update"))) {
            try {
                // If fetching all warehouses fails, the list stays null and totalWarehouseNum
                // stays 0, so the per-warehouse loop does nothing.
                toWarehouseList = getDelegator().findAll("Warehouse");
                totalWarehouseNum = toWarehouseList.size();
            } catch (GenericEntityException gee) {
                System.out.println("EXCEPTION!!!, in buildUpdateCostFromItemCost(), cannot find all warehouse recods");
            }
            // Progress total for the fan-out. For example, 50 items across 4 warehouses gives 200.
            totalItemNum = totalItemNum * totalWarehouseNum;
        } else {
            // A code that matches one warehouse exactly is used as a single target. Otherwise it
            // is retried as a pattern.
            BaseValue val = null;
            try {
                val = (BaseValue) getDelegator().findByPrimaryKey("Warehouse", UtilMisc.toMap("warehouseCode", toWarehouseCode));
            } catch (GenericEntityException ex) {
            }
            if (val == null) {
                System.out.println("NO Single Warehosue Found for warehouseCode: " + toWarehouseCode);
                System.out.println("Now trying to query for QBE: ");
                try {
                    List whConditions = new LinkedList();
                    // The code is added as a condition by the database helper, so a non-exact code
                    // can match several warehouses.
                    getDatabaseUtil().addToConditionString("Warehouse", "warehouseCode", toWarehouseCode, whConditions, false, true);
                    toWarehouseList = getDelegator().findByAnd("Warehouse", whConditions);
                    if (toWarehouseList != null && toWarehouseList.size() > 0) {
                        // A pattern that matches nothing leaves hasMultipleWarehouse false, and
                        // the loop then uses the code literally as one target warehouse.
                        hasMultipleWarehouse = true;
                    }
                    totalWarehouseNum = toWarehouseList.size();
                } catch (GenericEntityException gee) {
                    System.out.println("EXCEPTION!!!, in buildUpdateCostFromItemCost(), cannot find QBE warehouse recods");
                }
                // In Update mode each record names its own warehouse, so the total stays one per
                // record.
                if (!actionMode.equalsIgnoreCase("Update")) {
                    totalItemNum = totalItemNum * totalWarehouseNum;
                }
            }
        }
        // Recalculated above for fan-out, so the progress total can exceed the list size.
        setCostUpdateTotalNum(totalItemNum);
        System.out.println("Update COST from Prccls, item List size:" + itemList.size() + " Total Whs num: " + totalWarehouseNum + " Total item MAY be updated list size is: " + totalItemNum);
        for (int i = 0; i < itemList.size(); i++) {
            itemValue = (GenericValue) itemList.get(i);
            // The core filter applies when either side uses core cost, because a core cost is only
            // meaningful for core items.
            if (((toCostMethod.equals("C")) || (fromCostMethod.equals("C")))
                    && (itemValue.get("coreItemFlag") == null || itemValue.getString("coreItemFlag").equals("N"))) {
                continue;
            }
            itemCode = itemValue.getString("itemCode");
            // One target per entry is used for a single named warehouse or for any Update run.
            // Otherwise the item is fanned out over every warehouse in toWarehouseList.
            if ((!toWarehouseCode.equals("*") && !hasMultipleWarehouse) || (actionMode.equalsIgnoreCase("Update"))) {
                setCostUpdateProgress(i);
                System.out.println("i=" + i);
                String toWarehouseCode_tmp;
                if (!toWarehouseCode.equals("*") && !hasMultipleWarehouse) {
                    toWarehouseCode_tmp = toWarehouseCode;
                } else {
                    // In Update mode with "*" or a pattern, the target is the warehouse of the
                    // record being updated.
                    toWarehouseCode_tmp = itemValue.getString("warehouseCode");
                }
                // Counting relies on the helper's map: isNewRecord is read only when ifSuccess is
                // true, since skip paths omit it.
                Map returnMap = buildUpdateOneItemCostFromItemCost(itemCode, toWarehouseCode_tmp, toCostMethod, fromWarehouseCode, fromCostMethod, actionMode, percentChange, amountChange, roundToDecimal, lastDigit);
                ifSuccess = (Boolean) returnMap.get("ifSuccess");
                if (ifSuccess) {
                    isNewRecord = (Boolean) returnMap.get("isNewRecord");
                    if (isNewRecord) {
                        recordBuildNum++;
                    } else {
                        recordUpdateNum++;
                    }
                }
            } else {
                for (int j = 0; j < totalWarehouseNum; j++) {
                    // The combined index i * totalWarehouseNum + j lets the progress value run
                    // from 0 to just under the fanned-out total. For example, item 2 and warehouse
                    // 1 of 4 give 9.
                    setCostUpdateProgress(i * totalWarehouseNum + j);
                    String toWarehouseCode_tmp = ((GenericValue) toWarehouseList.get(j)).getString("warehouseCode");
                    System.out.println("i=" + i + " and j=" + j + " to warehouse: " + toWarehouseCode_tmp);
                    Map returnMap = buildUpdateOneItemCostFromItemCost(itemCode, toWarehouseCode_tmp, toCostMethod, fromWarehouseCode, fromCostMethod, actionMode, percentChange, amountChange, roundToDecimal, lastDigit);
                    ifSuccess = (Boolean) returnMap.get("ifSuccess");
                    if (ifSuccess) {
                        isNewRecord = (Boolean) returnMap.get("isNewRecord");
                        if (isNewRecord) {
                            recordBuildNum++;
                        } else {
                            recordUpdateNum++;
                        }
                    }
                }
            }

        } //loop through all items
        resultMap.put("recordBuildNum", recordBuildNum);
        resultMap.put("recordUpdateNum", recordUpdateNum);
        return resultMap;
    }

    /**
     * Sets a warehouse item cost from an item vendor's cost, divided by the vendor pack size. The
     * vendor is either the one selected or, when none is selected, each item's default vendor.
     */
    public Map buildUpdateCostFromItemVendor(List itemForBuildList, List costToBuildList, String toWarehouseCode, String toCostMethod, String selectedVendorCode, String actionMode, Double percentChange, Double amountChange, Integer roundToDecimal, String lastDigit) {
        Map resultMap = new HashMap();
        String itemCode = null;
        Double workCost = 0d;
        Double newCost = 0d;
        Double eachVendor = 1d;
        Integer recordBuildNum = 0;
        Integer recordUpdateNum = 0;
        Boolean isNewRecord = null;
        GenericValue itemValue = null;
        GenericValue warehouseItemValue = null;
        GenericValue itemVendorValue = null;
        List itemList = null;

        System.out.println("\nin buildUpdateCostFromItemVendor(), vendorCode: " + selectedVendorCode + " to costMethod: " + toCostMethod + " to warehouse: " + toWarehouseCode + " percentChange:" + percentChange + " amoutnChange: " + amountChange + " roundToDecimal: " + roundToDecimal + " lastDigit: " + lastDigit + "\n");
        // Update walks the existing cost list; any other mode walks the item build list.
        if (actionMode.equalsIgnoreCase("Update")) {
            itemList = costToBuildList;
        } else {
            itemList = itemForBuildList;
        }
        setCostUpdateTotalNum(itemList.size());
        System.out.println("Update COST from Prccls, Total item to be updated list size is: " + itemList.size());
        for (int i = 0; i < itemList.size(); i++) {
            itemValue = (GenericValue) itemList.get(i);
            isNewRecord = false;
            setCostUpdateProgress(i);
            itemCode = itemValue.getString("itemCode");
            try {
                warehouseItemValue = getDelegator().findByPrimaryKey("WarehouseItem", UtilMisc.toMap(
                        "itemCode", itemCode,
                        "warehouseCode", toWarehouseCode
                )
                );
            } catch (GenericEntityException gee) {
                System.out.println("EXCEPTION in getting the whsitm value, in buildUpdateCostFromItemVendor()");
            }
            if (warehouseItemValue == null) {
                if (actionMode.equalsIgnoreCase("Update")) {
                    System.out.println("build From Item Vendor, This Should not happen usually, in Update mode, cannot find warehouse item in warehouse: " + toWarehouseCode + " for item: " + itemCode + "skip this item!!!!");
                    continue;
                }
            } else {
                if (actionMode.equalsIgnoreCase("Build")) {
                    System.out.println("in Build mode, this warehouse item:" + itemCode + " already exist, so will skip, NOT to build new record for it");
                    continue;
                }
            }

            // Reset each pass so a vendor record from the previous item is not reused when this
            // item has no vendor to look up.
            itemVendorValue = null;
            String vendorCode = selectedVendorCode;
            // An empty selection falls back to the item's vendorCode. selectedVendorCode must be
            // non-null, since isEmpty is called on it.
            if (selectedVendorCode.isEmpty()) {
                vendorCode = itemValue.getString("vendorCode");
            }
            // Without any vendor code, no lookup runs, and the item is skipped as having no vendor
            // cost.
            if ((vendorCode != null) && (!vendorCode.isEmpty())) {
                try {
                    itemVendorValue = getDelegator().findByPrimaryKey("ItemVendor", UtilMisc.toMap(
                            "itemCode", itemCode,
                            "vendorCode", vendorCode
                    )
                    );
                } catch (GenericEntityException gee) {
                    System.out.println("EXCEPTION in getting the ItemVendor value, in buildUpdateCostFromItemVendor()");
                }
            }

            if (itemVendorValue != null && itemVendorValue.get("cost") != null) {
                // A missing pack size counts as 1, so the vendor cost is used as a per-unit cost.
                eachVendor = (itemVendorValue.get("eachVendor") == null) ? 1 : Double.valueOf(itemVendorValue.getLong("eachVendor"));
                if (warehouseItemValue == null) {
                    isNewRecord = true;
                }
                // Converts the vendor-unit cost to a per-unit cost. For example, cost 120 with
                // eachVendor 12 gives 10 before the percent and amount are applied.
                workCost = itemVendorValue.getDouble("cost") / eachVendor;
                newCost = calcNewItemCost(workCost, percentChange, new Double(1d), amountChange, roundToDecimal, lastDigit);
                System.out.println("i= " + i + " calculated NEW unit cost is: " + newCost + " workCost is: " + workCost + " vendor Code: " + vendorCode + " eachVendor: " + eachVendor + " for Item: " + itemCode + " warehouse: " + toWarehouseCode + " is new record? " + isNewRecord);
                // New warehouse items created here get "EA" as their stocking UOM, matching the
                // per-unit cost just computed.
                Boolean ifSuccess = buildOrUpdateCostForOneItem(warehouseItemValue, itemCode, toWarehouseCode, toCostMethod, newCost, "EA");
                if (ifSuccess) {
                    if (isNewRecord) {
                        recordBuildNum++;
                    } else {
                        recordUpdateNum++;
                    }
                }
            } else {
                System.out.println("Item Vendor Value does not exist or the cost field is null, for item: "
                        + itemCode + " vendorCode: " + vendorCode + " will NOT update cost for this item");
            }
        } //loop through all items
        resultMap.put("recordBuildNum", recordBuildNum);
        resultMap.put("recordUpdateNum", recordUpdateNum);
        return resultMap;
    }

    /**
     * Sets item vendor costs from an item's price-class price, for a given vendor or for each
     * item's default vendor. New vendor items get a vendor item code cut from the item code at
     * startingPosition.
     */
    public Map buildUpdateItemVendorFromPriceClass(List itemForBuildList, List itemVendorToBuildList, String toVendorCode, Integer startingPosition,
            String fromPriceClassCode, String actionMode, Double percentChange, Double amountChange, Integer roundToDecimal, String lastDigit) {
        Map resultMap = new HashMap();
        String itemCode = null;
        String sellingUomCode = null;
        String itemDescription = null;
        Double workCost = 0d;
        Double newCost = 0d;
        Double cFactor = 1d;
        Integer recordBuildNum = 0;
        Integer recordUpdateNum = 0;
        Boolean isNewRecord = null;
        GenericValue itemValue = null;
        GenericValue vendorItemValue = null;
        GenericValue fromItemPriceValue = null;
        List itemList = null;

        System.out.println("\nin buildUpdateItemVendorFromPriceClass(), fromPriceClassCode: " + fromPriceClassCode + " to vendorCode: " + toVendorCode + " to startingPosition: " + startingPosition + " percentChange:" + percentChange + " amoutnChange: " + amountChange + " roundToDecimal: " + roundToDecimal + " lastDigit: " + lastDigit + "\n");
        if (actionMode.equalsIgnoreCase("Update")) {
            itemList = itemVendorToBuildList;
        } else {
            itemList = itemForBuildList;
        }
        setItemVendorUpdateTotalNum(itemList.size());
        System.out.println("Update ITMVDR from Prccls, Total item to be updated list size is: " + itemList.size());
        String vendorCodeToBuild;
        for (int i = 0; i < itemList.size(); i++) {
            itemValue = (GenericValue) itemList.get(i);
            isNewRecord = false;
            itemCode = itemValue.getString("itemCode");
            setItemVendorUpdateProgress(i);
            // get the vendor first, if toVendorCode is empty, then get the vendor from default vendor, if the item
            // does not have default vendor, then skip it

            if (toVendorCode != null && !toVendorCode.trim().isEmpty()) {
                // A non-blank toVendorCode is used as given, without trimming; only the item's
                // default vendor code is trimmed.
                vendorCodeToBuild = toVendorCode;
            } else if (itemValue.get("vendorCode") == null || itemValue.getString("vendorCode").trim().isEmpty()) {
                System.out.println("i= " + i + " This item:" + itemCode + " does not have default vendor, so skip");
                continue;
            } else {
                vendorCodeToBuild = itemValue.getString("vendorCode").trim();
            }

            // The lookup uses the chosen vendor code, so a trimmed default must match the stored
            // key exactly.
            try {
                vendorItemValue = getDelegator().findByPrimaryKey("ItemVendor", UtilMisc.toMap(
                        "itemCode", itemCode,
                        "vendorCode", vendorCodeToBuild
                )
                );
            } catch (GenericEntityException gee) {
                System.out.println("EXCEPTION in getting the itmvdr value, in buildUpdateItemVendorFromPriceClass()");
            }
            // Update needs the item vendor to exist, and Build needs it to be absent; other modes
            // take both.
            if (vendorItemValue == null) {
                if (actionMode.equalsIgnoreCase("Update")) {
                    System.out.println("Build Item Vendor from price class, This Should not happen usually, in Update mode, cannot find vendor item for vendor: " + vendorCodeToBuild + " for item: " + itemCode);
                    continue;
                }
            } else {
                if (actionMode.equalsIgnoreCase("Build")) {
                    System.out.println("in Build mode, this vendor item already exist, so will skip, NOT to build new record for it");
                    continue;
                }
            }

            try {
                fromItemPriceValue = getDelegator().findByPrimaryKey("ItemPrice", UtilMisc.toMap(
                        "itemCode", itemCode,
                        "priceClassCode", fromPriceClassCode
                )
                );
            } catch (GenericEntityException gee) {
                System.out.println("EXCEPTION in getting the itemPrice value, in buildUpdateCostFromPriceClass()");
            }
            // Both a missing price row and a null unitPrice skip the item.
            if (fromItemPriceValue != null && fromItemPriceValue.get("unitPrice") != null) {

                if (vendorItemValue != null) {
                    sellingUomCode = itemValue.getString("sellingUomCode");
                    itemDescription = itemValue.getString("description1");
                } else {
                    isNewRecord = true;
                }
                // The price becomes a per-unit cost with factor 1. The helper then multiplies it
                // by eachVendor when updating an existing vendor record.
                workCost = fromItemPriceValue.getDouble("unitPrice");
                newCost = calcNewItemCost(workCost, percentChange, cFactor, amountChange, roundToDecimal, lastDigit);
                System.out.println("i= " + i + " work cost is: " + workCost + " new workCost is: " + newCost + " for Item: " + itemCode + " vendor: " + vendorCodeToBuild + " is new record? " + isNewRecord);
                // For an existing vendor record, the helper stores newCost times eachVendor. For
                // example, 2.5 per unit with eachVendor 6 stores 15.
                Boolean ifSuccess
                        = buildOrUpdateItemVendorForOneItem(vendorItemValue, itemCode, vendorCodeToBuild, startingPosition, itemDescription, newCost, sellingUomCode);
                if (ifSuccess) {
                    if (isNewRecord) {
                        recordBuildNum++;
                    } else {
                        recordUpdateNum++;
                    }
                }
            } else {
                System.out.println("item price class does not exist or unitPrice is null, for item: "
                        + itemCode + " " + "will NOT update for this item vendor");
            }
        } //loop through all items
        resultMap.put("recordBuildNum", recordBuildNum);
        resultMap.put("recordUpdateNum", recordUpdateNum);
        return resultMap;
    }

    /**
     * Sets item vendor costs from a warehouse item cost chosen by fromCostMethod. Vendor selection
     * and the mode gate follow buildUpdateItemVendorFromPriceClass.
     */
    public Map buildUpdateItemVendorFromItemCost(List itemForBuildList, List itemVendorToBuildList, String toVendorCode, Integer startingPosition,
            String fromWarehouseCode, String fromCostMethod, String actionMode, Double percentChange, Double amountChange, Integer roundToDecimal, String lastDigit) {
        Map resultMap = new HashMap();
        String itemCode = null;
        String sellingUomCode = null;
        String itemDescription = null;
        Double workCost = 0d;
        Double newCost = 0d;
        Double cFactor = 1d;
        Integer recordBuildNum = 0;
        Integer recordUpdateNum = 0;
        Boolean isNewRecord = null;
        GenericValue itemValue = null;
        GenericValue vendorItemValue = null;
        GenericValue fromWarehouseItemValue = null;
        List itemList = null;

        System.out.println("\nin buildUpdateItemVendorFromItemCost(), fromWarehouseCode: " + fromWarehouseCode + " from costmethod: " + fromCostMethod + " to vendorCode: " + toVendorCode + " to startingPosition: " + startingPosition + " percentChange:" + percentChange + " amoutnChange: " + amountChange + " roundToDecimal: " + roundToDecimal + " lastDigit: " + lastDigit + "\n");
        if (actionMode.equalsIgnoreCase("Update")) {
            itemList = itemVendorToBuildList;
        } else {
            itemList = itemForBuildList;
        }
        setItemVendorUpdateTotalNum(itemList.size());
        System.out.println("Update ITMVDR from Prccls, Total item to be updated list size is: " + itemList.size());
        String vendorCodeToBuild;
        for (int i = 0; i < itemList.size(); i++) {
            itemValue = (GenericValue) itemList.get(i);
            isNewRecord = false;
            itemCode = itemValue.getString("itemCode");
            setItemVendorUpdateProgress(i);
            // get the vendor first, if toVendorCode is empty, then get the vendor from default vendor, if the item
            // does not have default vendor, then skip it

            if (toVendorCode != null && !toVendorCode.trim().isEmpty()) {
                // A non-blank toVendorCode is used untrimmed; otherwise the item's trimmed default
                // vendor is used, and items without one are skipped.
                vendorCodeToBuild = toVendorCode;
            } else if (itemValue.get("vendorCode") == null || itemValue.getString("vendorCode").trim().isEmpty()) {
                System.out.println("i= " + i + " This item:" + itemCode + " does not have default vendor, so skip");
                continue;
            } else {
                vendorCodeToBuild = itemValue.getString("vendorCode").trim();
            }

            try {
                vendorItemValue = getDelegator().findByPrimaryKey("ItemVendor", UtilMisc.toMap(
                        "itemCode", itemCode,
                        "vendorCode", vendorCodeToBuild
                )
                );
            } catch (GenericEntityException gee) {
                System.out.println("EXCEPTION in getting the itmvdr value, in buildUpdateItemVendorFromPriceClass()");
            }
            if (vendorItemValue == null) {
                if (actionMode.equalsIgnoreCase("Update")) {
                    System.out.println("Build Item Vendor from price class, This Should not happen usually, in Update mode, cannot find vendor item for vendor: " + vendorCodeToBuild + " for item: " + itemCode);
                    continue;
                }
            } else {
                if (actionMode.equalsIgnoreCase("Build")) {
                    System.out.println("in Build mode, this vendor item already exist, so will skip, NOT to build new record for it");
                    continue;
                }
            }

            // The source warehouse is fixed for the run, and fromWarehouseCode must match an
            // existing warehouse item for the item.
            try {
                fromWarehouseItemValue = getDelegator().findByPrimaryKey("WarehouseItem", UtilMisc.toMap(
                        "itemCode", itemCode,
                        "warehouseCode", fromWarehouseCode
                )
                );
            } catch (GenericEntityException gee) {
                System.out.println("EXCEPTION in getting the itemPrice value, in buildUpdateCostFromPriceClass()");
            }
            if (fromWarehouseItemValue == null) {
                System.out.println("warehouse item does not exist for item: " + itemCode + " in whs: " + fromWarehouseCode + " will NOT update for this item vendor");
            } else {
                // getCostField must recognise fromCostMethod (A, L, S or C), since its result
                // names the field read.
                String costField = getCostField(fromCostMethod);
                // A null cost skips the item, while a zero cost is still used.
                workCost = fromWarehouseItemValue.getDouble(costField);
                if (workCost == null) {
                    System.out.println("cost: " + costField + " is null for item: " + itemCode + " in whs: " + fromWarehouseCode + " will NOT update for this item vendor");
                } else {

                    if (vendorItemValue != null) {
                        sellingUomCode = itemValue.getString("sellingUomCode");
                        itemDescription = itemValue.getString("description1");
                    } else {
                        isNewRecord = true;
                    }
                    // cFactor stays 1, so the warehouse cost is treated as a per-unit cost before
                    // eachVendor scaling.
                    newCost = calcNewItemCost(workCost, percentChange, cFactor, amountChange, roundToDecimal, lastDigit);
                    System.out.println("i= " + i + " work cost is: " + workCost + " new workCost is: " + newCost + " for Item: " + itemCode + " vendor: " + vendorCodeToBuild + " is new record? " + isNewRecord);
                    Boolean ifSuccess
                            = buildOrUpdateItemVendorForOneItem(vendorItemValue, itemCode, vendorCodeToBuild, startingPosition, itemDescription, newCost, sellingUomCode);
                    if (ifSuccess) {
                        if (isNewRecord) {
                            recordBuildNum++;
                        } else {
                            recordUpdateNum++;
                        }
                    }
                }
            }
        } //loop through all items
        resultMap.put("recordBuildNum", recordBuildNum);
        resultMap.put("recordUpdateNum", recordUpdateNum);
        return resultMap;
    }

    /**
     * Builds, copies or updates contract prices. Copy re-prices each listed contract for
     * fromCustomerCode. Build derives new customer/item pairs from matching source contracts, with
     * the customer and/or item held fixed. Any other mode re-prices each listed contract in place.
     * ifFixedCustomer and ifFixedItem must be non-null, since they are unboxed; Build-mode lookups
     * can throw GenericEntityException to the caller.
     */
    public Map buildUpdateContractPriceFromContractPrice(List itemList,
            List customerList, List contractPriceToBuildList,
            String fromCustomerCode, String fromItemCode,
            List itemConditions, List customerConditions,
            Boolean ifFixedCustomer, Boolean ifFixedItem,
            String actionMode, Double percentChange,
            Double amountChange, Integer roundToDecimal,
            String lastDigit) throws GenericEntityException {
        Map resultMap = new HashMap();
        String toItemCode = null;
        String toCustomerCode = null;
        Double workCost = 0d;
        Double newCost = 0d;
        Double cFactor = 1d;
        Integer recordBuildNum = 0;
        Integer recordUpdateNum = 0;
        Integer buildOrUpdateTotalNum = 0;
        Boolean isNewRecord = null;
        Boolean ifSuccess = null;
        GenericValue itemValue = null;
        GenericValue customerValue = null;
        GenericValue fromContractPriceValue = null;
        GenericValue toContractPriceValue = null;
        ContractPriceValue newContractPriceValue = null;

        System.out.println("\nin buildUpdateContractPriceFromContractPrice(), actionMode: " + actionMode
                + " ifFixedCustomer? " + ifFixedCustomer + " ifFixedItem? " + ifFixedItem + " fromCustomerCode: " + fromCustomerCode + " fromItemCode: " + fromItemCode
                + " percentChange:" + percentChange + " amoutnChange: " + amountChange + " roundToDecimal: " + roundToDecimal + " lastDigit: " + lastDigit
                + "\n");

        // Mode names are matched ignoring case, and the mode string itself is passed on to
        // buildContractPriceForOneRecord for its copy handling.
        if (actionMode.equalsIgnoreCase("Copy")) {
            List conditions = new ArrayList();
            // In Copy mode the destination customer is fromCustomerCode, and each listed contract
            // supplies the item and its terms.
            toCustomerCode = fromCustomerCode;
            DynamicViewEntity dve = getDatabaseUtil().getStarterDve("ContractPriceDve", "ContractPrice", "CP");
            dve.addMemberEntity("CUS", "Customer");
            dve.addViewLink("CP", "CUS", Boolean.FALSE, UtilMisc.toList(new ModelKeyMap("customerCode", "customerCode")));
            getDatabaseUtil().addToConditionString("ContractPrice", "customerCode", toCustomerCode, conditions, false, true);
            Map getListMap = new HashMap();
            getListMap.put("dve", dve);
            getListMap.put("conditions", conditions);
            System.out.println("work list query conditions are: " + conditions);
            getDatabaseUtil().getList(dve, conditions);
            Map tempConditions = new HashMap();
            for (int i = 0; i < contractPriceToBuildList.size(); i++) {
                BaseValue contractPriceVal = (BaseValue) contractPriceToBuildList.get(i);
                tempConditions = new HashMap();
                tempConditions.put("customerCode", contractPriceVal.getString("customerCode"));
                tempConditions.put("itemCode", contractPriceVal.getString("itemCode"));
                // The persisted row for the listed pair is reloaded so the copied terms come from
                // the stored record; listed pairs with no stored row are not built.
                BaseValue fromContractPriceVal = (BaseValue) getDatabaseUtil().getJustOneNullIfAbsent("ContractPrice", tempConditions);
                if (fromContractPriceVal != null) {
                    // The new price comes from the listed entry's unitPrice, with factor 1 through
                    // cFactor.
                    newCost = calcNewItemCost(new Double(contractPriceVal.getAsDouble("unitPrice")), percentChange, cFactor, amountChange, roundToDecimal, lastDigit);
                    ifSuccess = buildContractPriceForOneRecord(actionMode, contractPriceVal.getString("itemCode"),
                            toCustomerCode, newCost, fromContractPriceVal);
                }
                if (ifSuccess) {
                    recordBuildNum++;
                }
            }
        } else {
            List workList; //the source of which item/customer pair
            if (actionMode.equalsIgnoreCase("Build")) {
                List conditions = new ArrayList();
                DynamicViewEntity dve = getDatabaseUtil().getStarterDve("ContractPriceDve", "ContractPrice", "CP");
                // With both fixed, the query joins Item and Customer and narrows to the single
                // source pair through the customer and item conditions.
                if (ifFixedCustomer && ifFixedItem) {
                    dve.addMemberEntity("ITM", "Item");
                    dve.addViewLink("CP", "ITM", Boolean.FALSE, UtilMisc.toList(new ModelKeyMap("itemCode", "itemCode")));
                    dve.addMemberEntity("CUS", "Customer");
                    dve.addViewLink("CP", "CUS", Boolean.FALSE, UtilMisc.toList(new ModelKeyMap("customerCode", "customerCode")));
                    getDatabaseUtil().addToConditionString("ContractPrice", "customerCode", fromCustomerCode, conditions, false, true);
                    getDatabaseUtil().addToConditionString("ContractPrice", "itemCode", fromItemCode, conditions, false, true);
                } else if (ifFixedCustomer) {
                    // Fixed customer: the caller's item conditions select which of that customer's
                    // contracts are sources. The Item join and aliases let those conditions refer
                    // to itemCode and merchandiseClassCode.
                    if (itemConditions != null && itemConditions.size() > 0) {
                        System.out.println("item conditions are: " + itemConditions.size());
                        conditions.addAll(itemConditions);
                    }
                    dve.addMemberEntity("ITM", "Item");
                    dve.addViewLink("CP", "ITM", Boolean.FALSE, UtilMisc.toList(new ModelKeyMap("itemCode", "itemCode")));
                    dve.addAlias("ITM", "itemCode", null, null, Boolean.FALSE, Boolean.FALSE, null);
                    dve.addAlias("ITM", "merchandiseClassCode", null, null, Boolean.FALSE, Boolean.FALSE, null);
                    getDatabaseUtil().addToConditionString("ContractPrice", "customerCode", fromCustomerCode, conditions, false, true);
                } else if (ifFixedItem) {
                    // Fixed item: the caller's customer conditions select which customers'
                    // contracts for that item are sources.
                    if (customerConditions != null && customerConditions.size() > 0) {
                        System.out.println("customer conditions are: " + customerConditions.size());
                        conditions.addAll(customerConditions);
                    }
                    dve.addMemberEntity("CUS", "Customer");
                    dve.addViewLink("CP", "CUS", Boolean.FALSE, UtilMisc.toList(new ModelKeyMap("customerCode", "customerCode")));
                    dve.addAlias("CUS", "customerCode", null, null, Boolean.FALSE, Boolean.FALSE, null);
                    getDatabaseUtil().addToConditionString("ContractPrice", "itemCode", fromItemCode, conditions, false, true);
                }
                Map getListMap = new HashMap();
                getListMap.put("dve", dve);
                getListMap.put("conditions", conditions);
                System.out.println("work list query conditions are: " + conditions);

                // get the list from original QBE fields
                workList = getDatabaseUtil().getList(dve, conditions);

                // also pick up the contract prices keyed by merchandise class
                if (ifFixedCustomer) {
                    // A second query for a fixed customer: contracts for the same customer whose
                    // itemCode matches a merchandise class code are added to the work list.
                    conditions = new LinkedList();
                    dve = getDatabaseUtil().getStarterDve("ContractPriceDve", "ContractPrice", "CP");
                    if (itemConditions != null && itemConditions.size() > 0) {
                        System.out.println("item conditions are: " + itemConditions.size());
                        conditions.addAll(itemConditions);
                    }

                    dve.addMemberEntity("MERCH", "MerchandiseClass");
                    // The link maps the contract's itemCode to
                    // MerchandiseClass.merchandiseClassCode, so only contracts keyed by a class
                    // code join here.
                    dve.addViewLink("CP", "MERCH", Boolean.FALSE, UtilMisc.toList(new ModelKeyMap("itemCode", "merchandiseClassCode")));
                    dve.addAlias("MERCH", "merchandiseClassCode", null, null, Boolean.FALSE, Boolean.FALSE, null);
                    getDatabaseUtil().addToConditionString("ContractPrice", "customerCode", fromCustomerCode, conditions, false, true);

                    getListMap = new HashMap();
                    getListMap.put("dve", dve);
                    getListMap.put("conditions", conditions);
                    System.out.println("work list query conditions are: " + conditions);
                    List merchandiseClassList = getDatabaseUtil().getList(dve, conditions);
                    if (merchandiseClassList != null && merchandiseClassList.size() > 0) {
                        System.out.println("*********** ITEMS BY MERCHANDISE CLASS FOUND: " + merchandiseClassList.size());
                        // Class-keyed contracts are appended after the item-keyed ones, so they
                        // are processed last.
                        workList.addAll(merchandiseClassList);
                    }
                }
            } else {
                // In Update mode the caller's list of contract prices is the work list itself.
                workList = contractPriceToBuildList;
            }

            // The total covers every source row, including those later skipped because their
            // target already exists.
            buildOrUpdateTotalNum = workList.size();
            setContractPriceUpdateTotalNum(workList.size());
            System.out.println("Build/Update CTRPRC from CTRPRC, work list of the source CTRPRC size is: " + workList.size());

            if (actionMode.equalsIgnoreCase("Build")) {
                // Only the first entry of customerList supplies the fixed target customer.
                if (ifFixedCustomer && customerList.size() > 0) {
                    customerValue = (GenericValue) customerList.get(0);
                    toCustomerCode = customerValue.getString("customerCode");
                }
                // Only the first entry of itemList supplies the fixed target item.
                if (ifFixedItem && itemList.size() > 0) {
                    itemValue = (GenericValue) itemList.get(0);
                    toItemCode = itemValue.getString("itemCode");
                }

                for (int i = 0; i < workList.size(); i++) {
                    fromContractPriceValue = (GenericValue) workList.get(i);
                    ifSuccess = false;
                    setContractPriceUpdateProgress(i);
                    // With a fixed customer, each source row's item drives the target item unless
                    // the item is fixed too. For example, source rows for customer A on items X
                    // and Y build target customer B on X and Y.
                    if (ifFixedCustomer == true) {
                        fromItemCode = fromContractPriceValue.getString("itemCode");
                        if (ifFixedItem == false) {
                            toItemCode = fromItemCode;
                        }
                    }
                    // With a fixed item, each source row's customer becomes the target customer
                    // unless the customer is fixed too.
                    if (ifFixedItem == true) {
                        fromCustomerCode = fromContractPriceValue.getString("customerCode");
                        if (ifFixedCustomer == false) {
                            toCustomerCode = fromCustomerCode;
                        }
                    }

                    // Existing target pairs are never overwritten in Build mode; they are only
                    // reported.
                    toContractPriceValue = getDelegator().findByPrimaryKey("ContractPrice", UtilMisc.toMap(
                            "customerCode", toCustomerCode,
                            "itemCode", toItemCode
                    )
                    );
                    if (toContractPriceValue != null) {
                        System.out.println("i= " + i + " Contract Price already exist for Item: " + toItemCode + " Customer: " + toCustomerCode + " will NOT build new");
                    } else {
                        // The new price derives from the source row's price. For example, 40 with
                        // percent 0.1 and amount 0 at 2 decimals gives 44.
                        workCost = fromContractPriceValue.getDouble("unitPrice");
                        newCost = calcNewItemCost(workCost, percentChange, cFactor, amountChange, roundToDecimal, lastDigit);
                        System.out.println("i= " + i + " work cost is: " + workCost + "FROM Item:" + fromItemCode + " Customer: " + fromCustomerCode + " new workCost is: " + newCost + " TO Item: " + toItemCode + " Customer: " + toCustomerCode);
                        // The four-argument overload is the non-copy path, so the source's sold
                        // quantity is carried over and changeDate is set to now.
                        ifSuccess = buildContractPriceForOneRecord(toItemCode, toCustomerCode, newCost, fromContractPriceValue);
                        if (ifSuccess) {
                            recordBuildNum++;
                        }
                        /*
                         * if Item and customer are both fixed, then we don't need to looping through all other records
                         * which have the same item/customer
                         */
                        if (ifFixedCustomer && ifFixedItem) {
                            // The break is reached only after a build attempt, so with both fixed,
                            // rows whose target already exists are passed over until one target is
                            // built.
                            break;
                        }
                    }
                } //loop through all items
            } else { //update mode
                for (int i = 0; i < workList.size(); i++) {
                    fromContractPriceValue = (GenericValue) workList.get(i);
                    //in Update mode, we will not fix both customer and item, so need get the item and customer code from each contract price val.
                    toCustomerCode = fromContractPriceValue.getString("customerCode");
                    // Source and target are the same pair in Update mode, so the record is
                    // re-priced in place.
                    toItemCode = fromContractPriceValue.getString("itemCode");

                    ifSuccess = false;
                    setContractPriceUpdateProgress(i);
                    try {
                        toContractPriceValue = getDelegator().findByPrimaryKey("ContractPrice", UtilMisc.toMap(
                                "customerCode", toCustomerCode,
                                "itemCode", toItemCode
                        )
                        );
                    } catch (GenericEntityException gee) {
                        System.out.println("EXCEPTION in buildUpdateContractPriceFromContractPrice(), cannot find the existing contract price val: " + toContractPriceValue);
                    }
                    if (toContractPriceValue == null) {
                        System.out.println("i= " + i + " Contract Price Record does not exist for customer: " + toCustomerCode + " and item: " + toItemCode);
                        continue;
                    }
                    // The change is applied to the stored price rather than the listed entry's.
                    // For example, 50 with percent 0.1 at 2 decimals becomes 55.
                    workCost = toContractPriceValue.getDouble("unitPrice");
                    newCost = calcNewItemCost(workCost, percentChange, cFactor, amountChange, roundToDecimal, lastDigit);
                    System.out.println("i= " + i + " work cost is: " + workCost + " new workCost is: " + newCost
                            + " for Item: " + toContractPriceValue.getString("itemCode") + " customer: " + toContractPriceValue.getString("customerCode"));
                    toContractPriceValue.put("unitPrice", newCost);
                    try {
                        toContractPriceValue.store();
                        ifSuccess = true;
                    } catch (GenericEntityException gee) {
                        System.out.println("EXCEPTION in buildUpdateContractPriceFromContractPrice(), cannot store the contract price val: " + toContractPriceValue);
                    }
                    if (ifSuccess) {
                        recordUpdateNum++;
                    }
                }

            }

        }
        resultMap.put("recordBuildNum", recordBuildNum);
        resultMap.put("recordUpdateNum", recordUpdateNum);
        return resultMap;
    }

    /**
     * Copies each source quantity break onto every item in the build list at the same level and
     * price class, using the source break's price adjusted by percent and amount. Missing targets
     * are created and existing ones updated, subject to actionMode.
     */
    public Map buildUpdateQuantityBreakFromQuantityBreak(List itemForBuildList, List quantityBreakFromList, List quantityBreakToList, String actionMode,
            Double percentChange, Double amountChange, Integer roundToDecimal, String lastDigit) {
        Map resultMap = new HashMap();
        String itemCode = null;
        Double workCost = 0d;
        Double newCost = 0d;
        Double eachVendor = 1d;
        Integer recordBuildNum = 0;
        Integer recordUpdateNum = 0;
        Boolean isNewRecord = null;
        GenericValue itemValue = null;
        GenericValue toQuantityBreakValue = null;
        System.out.println("\nin buildUpdateQuantityBreakFromQuantityBreak(), actionMode is: " + actionMode + " percentChange:" + percentChange + " amoutnChange: " + amountChange + " roundToDecimal: " + roundToDecimal + " lastDigit: " + lastDigit + "\n");
        // The total is items times source breaks, so it matches the combined index written inside
        // the inner loop.
        setQuantityBreakUpdateTotalNum(itemForBuildList.size() * quantityBreakFromList.size());
        System.out.println("Update qty break from qty break, Total item to be built/updated list size is: " + itemForBuildList.size() + " quantityBreakFromList size: " + quantityBreakFromList.size());
        GenericValue fromQuantityBreakValue;
        Double toQuantityBreakLevel;
        String toPriceClassCode;
        // Source breaks form the outer loop, so all items receive one level before the next level
        // is processed.
        for (int i = 0; i < quantityBreakFromList.size(); i++) {
            // Elements must be QuantityBreakValue; any other type fails the cast.
            fromQuantityBreakValue = (QuantityBreakValue) quantityBreakFromList.get(i);
            // The target key reuses the source's level and price class, so only the item differs
            // between source and target.
            toQuantityBreakLevel = fromQuantityBreakValue.getDouble("level");
            toPriceClassCode = fromQuantityBreakValue.getString("priceClassCode");
            for (int j = 0; j < itemForBuildList.size(); j++) {
                // The index is i * items + j. For example, the second source break with 30 items
                // at item 5 gives 35.
                setQuantityBreakUpdateProgress(i * itemForBuildList.size() + j);
                itemValue = (GenericValue) itemForBuildList.get(j);
                itemCode = itemValue.getString("itemCode");
                try {
                    toQuantityBreakValue = getDelegator().findByPrimaryKey("QuantityBreak", UtilMisc.toMap(
                            "itemCode", itemCode,
                            "level", toQuantityBreakLevel,
                            "priceClassCode", toPriceClassCode
                    )
                    );
                } catch (GenericEntityException gee) {
                    System.out.println("EXCEPTION in getting the toQuantityBreakValue value, in buildUpdateQuantityBreakFromQuantityBreak()");
                }
                // Update skips missing targets and Build skips existing ones; isNewRecord is set
                // only on the paths that continue.
                if (toQuantityBreakValue == null) {
                    if (actionMode.equalsIgnoreCase("Update")) {
                        System.out.println("in Update mode, qty break record does NOT exist for item: " + itemCode + " level: " + toQuantityBreakLevel + " price class#: " + toPriceClassCode + " so pass this record");
                        continue;
                    }
                    isNewRecord = true;
                } else {
                    if (actionMode.equalsIgnoreCase("Build")) {
                        System.out.println("in Build mode, this qty break record with item#: " + itemCode + " level: " + toQuantityBreakLevel + " price class#: " + toPriceClassCode
                                + " already exist, so will skip, NOT to build new record for it");
                        continue;
                    }
                    isNewRecord = false;
                }

                // eachVendor is never changed from 1 in this method, so the work cost equals the
                // source unit price.
                workCost = fromQuantityBreakValue.getDouble("unitPrice") / eachVendor;
                // Every item gets the same derived price for a given source break. For example, a
                // source price of 4 with percent 0.05 gives 4.2 on each item.
                newCost = calcNewItemCost(workCost, percentChange, new Double(1d), amountChange, roundToDecimal, lastDigit);
                System.out.println("i= " + i + " j= " + j + " calculated NEW unit cost is: " + newCost + " workCost is: " + workCost + " for Item: " + itemCode + " level: " + toQuantityBreakLevel + " price class#: " + toPriceClassCode + " is new record? " + isNewRecord);
                // Passing a QuantityBreakValue source makes new targets copy its full terms and
                // flag items with no quantity break code.
                Boolean ifSuccess
                        = buildOrUpdateQuantityBreakForOneRecord(itemCode, toQuantityBreakLevel, toPriceClassCode, newCost, fromQuantityBreakValue, toQuantityBreakValue);
                if (ifSuccess) {
                    if (isNewRecord) {
                        recordBuildNum++;
                    } else {
                        recordUpdateNum++;
                    }
                }
            } //loop through all items
        } // loop through all "from" records
        resultMap.put("recordBuildNum", recordBuildNum);
        resultMap.put("recordUpdateNum", recordUpdateNum);
        return resultMap;
    }

    /**
     * Sets one quantity break level and price class for each item from that item's price in
     * fromPriceClassCode, adjusted by percent and amount.
     */
    public Map buildUpdateQuantityBreakFromPriceClass(List itemForBuildList, List quantityBreakToBuildList, String fromPriceClassCode,
            Double toQuantityBreakLevel, String toPriceClassCode,
            String actionMode, Double percentChange, Double amountChange, Integer roundToDecimal, String lastDigit) {
        Map resultMap = new HashMap();
        String itemCode = null;
        String sellingUomCode = null;
        String itemDescription = null;
        Double workCost = 0d;
        Double newCost = 0d;
        Double cFactor = 1d;
        Integer recordBuildNum = 0;
        Integer recordUpdateNum = 0;
        Boolean isNewRecord = null;
        GenericValue itemValue = null;
        GenericValue toQuantityBreakValue = null;
        ItemPriceValue fromItemPriceValue = null;
        List itemList = null;

        System.out.println("\nin buildUpdateQuantityBreakFromPriceClass(), fromPriceClassCode: " + fromPriceClassCode
                + " to qty break level: " + toQuantityBreakLevel + "toPriceClassCode: " + toPriceClassCode
                + " percentChange:" + percentChange + " amoutnChange: " + amountChange + " roundToDecimal: " + roundToDecimal + " lastDigit: " + lastDigit
                + "\n");
        // Update walks the existing quantity break list; any other mode walks the item build list.
        if (actionMode.equalsIgnoreCase("Update")) {
            itemList = quantityBreakToBuildList;
        } else {
            itemList = itemForBuildList;
        }
        // The total is the chosen list size, one target per item.
        setQuantityBreakUpdateTotalNum(itemList.size());
        System.out.println("Update QTYBRK from Prccls, Total item to be updated list size is: " + itemList.size());
        for (int i = 0; i < itemList.size(); i++) {
            itemValue = (GenericValue) itemList.get(i);
            isNewRecord = false;
            itemCode = itemValue.getString("itemCode");
            setQuantityBreakUpdateProgress(i);
            try {
                // toQuantityBreakLevel and toPriceClassCode are fixed for the run, so each item
                // has at most one target here.
                toQuantityBreakValue = getDelegator().findByPrimaryKey("QuantityBreak", UtilMisc.toMap(
                        "itemCode", itemCode,
                        "level", toQuantityBreakLevel,
                        "priceClassCode", toPriceClassCode
                )
                );
            } catch (GenericEntityException gee) {
                System.out.println("EXCEPTION in getting the qtybrk value, in buildUpdateQuantityBreakFromPriceClass()");
            }
            if (toQuantityBreakValue == null) {
                if (actionMode.equalsIgnoreCase("Update")) {
                    System.out.println("Build Quantity Break record from price class, This Should not happen usually, in Update mode, cannot find vendor item for level: " + toQuantityBreakLevel + " price class#: " + toPriceClassCode + " for item: " + itemCode);
                    continue;
                }
            } else {
                if (actionMode.equalsIgnoreCase("Build")) {
                    System.out.println("in Build mode, this quantity break already exist, so will skip, NOT to build new record for it");
                    continue;
                }
            }

            // the "from" is the price class level, so we need the itemPrice Value not the quantityBreak value
            try {
                // The cast requires the delegator to return an ItemPriceValue for ItemPrice rows;
                // the helper relies on that type to copy only the price and pricing UOM.
                fromItemPriceValue = (ItemPriceValue) getDelegator().findByPrimaryKey("ItemPrice", UtilMisc.toMap(
                        "itemCode", itemCode,
                        "priceClassCode", fromPriceClassCode
                )
                );
            } catch (GenericEntityException gee) {
                System.out.println("EXCEPTION in getting the itemPrice value, in buildUpdateCostFromPriceClass()");
            }
            // Both a missing price row and a null unitPrice skip the item.
            if (fromItemPriceValue != null && fromItemPriceValue.get("unitPrice") != null) {
                if (toQuantityBreakValue == null) {
                    isNewRecord = true;
                }
                workCost = fromItemPriceValue.getDouble("unitPrice");
                // cFactor stays 1, so the break price is the class price times (1 + percent) plus
                // amount. For example, 8 with percent -0.1 gives 7.2.
                newCost = calcNewItemCost(workCost, percentChange, cFactor, amountChange, roundToDecimal, lastDigit);
                System.out.println("i= " + i + " work cost is: " + workCost + " new workCost is: " + newCost + " for Item: " + itemCode + " quantity level: " + toQuantityBreakLevel + " price class#: " + toPriceClassCode + " is new record? " + isNewRecord);
                Boolean ifSuccess
                        = buildOrUpdateQuantityBreakForOneRecord(itemCode, toQuantityBreakLevel, toPriceClassCode, newCost, fromItemPriceValue, toQuantityBreakValue);
                if (ifSuccess) {
                    if (isNewRecord) {
                        recordBuildNum++;
                    } else {
                        recordUpdateNum++;
                    }
                }
            } else {
                System.out.println("item price class does not exist or unitPrice is null, for item: " + itemCode + " at price class#: " + fromPriceClassCode + " will NOT update for this item vendor");
            }

        } //loop through all items
        resultMap.put("recordBuildNum", recordBuildNum);
        resultMap.put("recordUpdateNum", recordUpdateNum);
        return resultMap;
    }

    /**
     * Adds multiplier percent, then the amount, to each item's per-unit vendor cost, rounds it,
     * and stores it back per vendor unit (times eachVendor). Items with more than one matching vendor are
     * skipped. Any exception stops the run and reports a count of 0.
     */
    public Map RecalculateVendorCost(String vendorCode, double multiplier, int decimal, double amount) {
        // This map is replaced per item as the ItemVendor query key, and the final one also
        // receives updateCount and success. A normal return therefore also carries the last item's
        // itemCode and vendorCode.
        Map m = new HashMap();
        try {
            List orderBy = new LinkedList();
            int count = 0;
            orderBy.add("itemCode");
            orderBy.add("merchandiseClassCode");
            orderBy.add("vendorCode");
            // Every Item row is visited through an iterator, ordered by item, merchandise class
            // and vendor. No condition is applied.
            EntityListIterator iterator = getDelegator().findListIteratorByCondition("Item", null, null, orderBy);

            BaseValue item = null;

            while ((item = (BaseValue) iterator.next()) != null) {
                Double cost = null;
                BaseValue vendor = null;

                m = new HashMap();
                m.put("itemCode", item.getString("itemCode"));
                // A non-blank vendorCode applies to every item; otherwise each item's own default
                // vendor is used.
                if (vendorCode != null && !vendorCode.trim().isEmpty()) {
                    m.put("vendorCode", vendorCode);
                } else {
                    m.put("vendorCode", item.getString("vendorCode"));
                }
                List vendorList = getDelegator().findByAnd("ItemVendor", m);
                // Skips the item when more than one ItemVendor row matches.
                if (vendorList != null && vendorList.size() > 1) {
                    continue;
                }
                // Calls size() on the list, so the query must return a list rather than null.
                if (vendorList.size() > 0) {
                    vendor = (BaseValue) vendorList.get(0);
                    // The stored cost is per vendor unit, so dividing by eachVendor gives a
                    // per-unit cost. A null eachVendor throws, and the outer catch then ends the
                    // whole run.
                    cost = vendor.getAsDouble("cost") / vendor.getLong("eachVendor");
                }

                if (vendor != null && cost != null) {
                    // multiplier is a percent: 10 adds a tenth of the per-unit cost before the
                    // fixed amount is added.
                    cost = cost + cost * (multiplier / 100);
                    cost = cost + amount;

                    // Rounding is delegated to BaseValue.round and happens on the per-unit figure,
                    // before the cost is scaled back up by the pack size.
                    cost = vendor.round(decimal, cost);
                    // For example, cost 120 with eachVendor 12 is 10 per unit. At +10% that
                    // becomes 11, and 11 x 12 = 132 is stored.
                    vendor.set("cost", cost * vendor.getLong("eachVendor"));
                    vendor.store();
                    count++;
                }
            }
            // count is the number of vendor records stored; skipped items and items without a
            // vendor cost are not counted.
            m.put("updateCount", count);
            m.put("success", Boolean.TRUE);
            iterator.close();
        } catch (Exception e) {
            e.printStackTrace();
            // The reported count is 0 regardless of how many stores ran before the exception.
            m.put("updateCount", 0);
            m.put("success", Boolean.FALSE);
        }
        return m;
    }

    /**
     * Despite the Prccls spelling, this writes priceClassUpdateFromPriceClassTotalNum, the total
     * for buildUpdatePriceClassFromPriceClass.
     */
    public void setPrcclsUpdateFromPriceClassTotalNum(Integer num) {
        priceClassUpdateFromPriceClassTotalNum = num;
    }

    public Integer getPrcclsUpdateFromPriceClassTotalNum() {
        return priceClassUpdateFromPriceClassTotalNum;
    }

    /**
     * Receives the zero-based index of the current pass, set before that pass's skip checks.
     */
    public void setPrcclsUpdateFromPriceClassProgress(Integer num) {
        priceClassUpdateFromPriceClassFinishNum = num;
    }

    public Integer getPrcclsUpdateFromPriceClassProgress() {
        return priceClassUpdateFromPriceClassFinishNum;
    }

    /**
     * The only counter written by buildUpdatePriceClassFromCost; it has no matching total.
     */
    public void setPrcclsUpdateFromCostProgress(Integer num) {
        priceClassUpdateFromCostFinishNum = num;
    }

    public Integer getPrcclsUpdateFromCostProgress() {
        return priceClassUpdateFromCostFinishNum;
    }

    /**
     * Set by each of the three public cost methods before its loop; buildUpdateCostFromItemCost
     * may pass a fanned-out total.
     */
    public void setCostUpdateTotalNum(Integer num) {
        itemCostUpdateTotalNum = num;
    }

    public Integer getCostUpdateTotalNum() {
        return itemCostUpdateTotalNum;
    }

    /**
     * Holds a plain index, or the combined item-by-warehouse index during fan-out in
     * buildUpdateCostFromItemCost.
     */
    public void setCostUpdateProgress(Integer num) {
        itemCostUpdateFinishNum = num;
    }

    public Integer getCostUpdateProgress() {
        return itemCostUpdateFinishNum;
    }

    /**
     * Set to the chosen list size by both item vendor methods.
     */
    public void setItemVendorUpdateTotalNum(Integer num) {
        itemVendorUpdateTotalNum = num;
    }

    public Integer getItemVendorUpdateTotalNum() {
        return itemVendorUpdateTotalNum;
    }

    /**
     * Advanced before the vendor choice, so items skipped for having no default vendor still move
     * it.
     */
    public void setItemVendorUpdateProgress(Integer num) {
        itemVendorUpdateFinishNum = num;
    }

    public Integer getItemVendorUpdateProgress() {
        return itemVendorUpdateFinishNum;
    }

    /**
     * Set only in the Build and Update branches of the contract price method.
     */
    public void setContractPriceUpdateTotalNum(Integer num) {
        contractPriceUpdateTotalNum = num;
    }

    public Integer getContractPriceUpdateTotalNum() {
        return contractPriceUpdateTotalNum;
    }

    /**
     * Holds the work-list index; Copy mode does not write it.
     */
    public void setContractPriceUpdateProgress(Integer num) {
        contractPriceUpdateFinishNum = num;
    }

    public Integer getContractPriceUpdateProgress() {
        return contractPriceUpdateFinishNum;
    }

    /**
     * Either items times source breaks or one per item, depending on which quantity break method
     * ran.
     */
    public void setQuantityBreakUpdateTotalNum(Integer num) {
        quantityBreakUpdateTotalNum = num;
    }

    public Integer getQuantityBreakUpdateTotalNum() {
        return quantityBreakUpdateTotalNum;
    }

    /**
     * Holds a plain index, or the combined source-by-item index in
     * buildUpdateQuantityBreakFromQuantityBreak.
     */
    public void setQuantityBreakUpdateProgress(Integer num) {
        quantityBreakUpdateFinishNum = num;
    }

    public Integer getQuantityBreakUpdateProgress() {
        return quantityBreakUpdateFinishNum;
    }
}
