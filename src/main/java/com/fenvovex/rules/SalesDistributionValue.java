/*
 * Supplies the fixed option lists for the sales distribution report menus and formats one
 * distribution record's amounts for display. Each option list is a list of maps, each holding a
 * "key" code and the "optionString" label shown to the user, in menu order. The instance
 * formatters read fields through the inherited get and format them with the currency format from
 * the record's localization utilities. A static helper computes an overall profit percentage from
 * sales and cost totals, so it takes a delegator to reach the localization instead of using a
 * record.
 */
package com.fenvovex.rules;

import com.fenvovex.util.LocalizationUtils;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericEntityException;

public class SalesDistributionValue extends BaseValue {

    /**
     * Builds four line type choices in the order listed; callers match selections against the
     * "key" strings exactly as written here.
     */
    public static List getSalesDistributionLineTypeOptionMenu() throws GenericEntityException {
        final List<HashMap> options = new ArrayList(4);
        HashMap option = new HashMap(2);
        option.put("key", "S");
        option.put("optionString", "Stocked");
        options.add(option);
        option = new HashMap(2);
        option.put("key", "N");
        option.put("optionString", "Non Stock");
        options.add(option);
        option = new HashMap(2);
        option.put("key", "d");
        option.put("optionString", "Drop Ship");
        options.add(option);
        option = new HashMap(2);
        option.put("key", "M");
        option.put("optionString", "Misc Charge");
        options.add(option);
        return options;
    }

    /**
     * Ten sort choices keyed by the strings "1" to "10", so a caller comparing keys must use
     * strings, not numbers.
     */
    public static List getSalesDistributionSortOptionMenu() throws GenericEntityException {
        final List<HashMap> options = new ArrayList(10);
        HashMap option = new HashMap(2);
        option.put("key", "1");
        option.put("optionString", "Division, Merchandise Class");
        options.add(option);
        option = new HashMap(2);
        option.put("key", "2");
        option.put("optionString", "Warehouse, Merchandise Class");
        options.add(option);
        option = new HashMap(2);
        option.put("key", "3");
        option.put("optionString", "Merchandise Class, Division");
        options.add(option);
        option = new HashMap(2);
        option.put("key", "4");
        option.put("optionString", "Merchandise Class, Warehouse");
        options.add(option);
        option = new HashMap(2);
        option.put("key", "5");
        option.put("optionString", "Salesman, Merchandise Class");
        options.add(option);
        option = new HashMap(2);
        option.put("key", "6");
        option.put("optionString", "Merchandise Class only");
        options.add(option);
        option = new HashMap(2);
        option.put("key", "7");
        option.put("optionString", "Customer, Merchandise Class");
        options.add(option);
        option = new HashMap(2);
        option.put("key", "8");
        option.put("optionString", "Vendor only");
        options.add(option);
        option = new HashMap(2);
        option.put("key", "9");
        option.put("optionString", "Sales / Div, Mdse Class");
        options.add(option);
        option = new HashMap(2);
        option.put("key", "10");
        option.put("optionString", "Profit / Div, Mdse Class");
        options.add(option);
        return options;
    }

    /**
     * Four choices whose key and label are the same digit string, "1" to "4".
     */
    public static List getSalesDistributionMerchandiseDigitsOptionMenu() throws GenericEntityException {
        final List<HashMap> options = new ArrayList(4);
        HashMap option = new HashMap(2);
        option.put("key", "1");
        option.put("optionString", "1");
        options.add(option);
        option = new HashMap(2);
        option.put("key", "2");
        option.put("optionString", "2");
        options.add(option);
        option = new HashMap(2);
        option.put("key", "3");
        option.put("optionString", "3");
        options.add(option);
        option = new HashMap(2);
        option.put("key", "4");
        option.put("optionString", "4");
        options.add(option);
        return options;
    }

    /**
     * NumberFormat.format(Object) accepts only Number values, so "sales" must hold a number; a
     * null or non-numeric value makes it throw IllegalArgumentException.
     */
    public String getSalesFmt() {
        final NumberFormat fmt = getLocalizationUtils().getCurrencyFormat();
        return fmt.format(get("sales"));
    }

    public String getCostFmt() {
        final NumberFormat fmt = getLocalizationUtils().getCurrencyFormat();
        return fmt.format(get("cost"));
    }

    public String getProfitFmt() {
        final NumberFormat fmt = getLocalizationUtils().getCurrencyFormat();
        return fmt.format(get("profit"));
    }

    /**
     * The percentage goes through the same currency format as the money fields, so it gets
     * whatever symbol and decimals that format applies.
     */
    public String getProfitPercentFmt() {
        final NumberFormat fmt = getLocalizationUtils().getCurrencyFormat();
        return fmt.format(get("profitPercent"));
    }

    /**
     * Only this formatter checks for null, so a missing discount shows as an empty string instead
     * of making format throw.
     */
    public String getDiscountFmt() {
        final NumberFormat fmt = getLocalizationUtils().getCurrencyFormat();
        if (get("discount") != null) {
            return fmt.format(get("discount"));
        } else {
            return "";
        }
    }

    /**
     * Zero sales leaves the result at 0 and skips the division. Example: sales 200, cost 150 gives
     * (50 * 100) / 200 = 25. Both arguments are unboxed, so a null sales value, or a null cost
     * with nonzero sales, throws NullPointerException.
     */
    public static String getTotalProfitPercent(Double sales, Double cost, GenericDelegator delegator) {
        Double totalProfitPercent = new Double(0);
        if (sales.doubleValue() != 0) {
            totalProfitPercent = ((sales - cost) * 100) / sales;
        }
        NumberFormat fmt = LocalizationUtils.getLocalizationUtils(delegator).getCurrencyFormat();
        return fmt.format(totalProfitPercent);
    }
}
