/*
 * Holds one sales history record and serves the option menus that sales history search and report
 * screens choose from. The static menu builders take no input and each returns a new list of small
 * maps, one per choice, in display order. The instance getters turn one numeric field of the
 * record into display text, choosing a quantity, currency, cost or percent format from the
 * localization utils reached through the record. The two static total methods work on running sums
 * from many records, so they are handed a delegator and look up the localization utils from it
 * rather than from a record.
 */
package com.fenvovex.rules;

import com.fenvovex.util.LocalizationUtils;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericEntityException;

public class SalesHistoryValue extends BaseValue {

    /**
     * Each entry is a two-key HashMap: "key" holds the code a form submits and "optionString"
     * holds the label shown for it. A new list is built on every call, so a caller may reorder or
     * change it without affecting later calls or other callers.
     */
    public static List getSalesHistoryDetailSearchModeOptionMenu() throws GenericEntityException {
        List l = new ArrayList(2);
        HashMap m = new HashMap(2);
        m.put("key", "M");
        m.put("optionString", "Month To Date");
        l.add(m);

        m = new HashMap(2);
        m.put("key", "H");
        m.put("optionString", "History");
        l.add(m);
        return l;
    }

    public static List getSalesHistoryDetailSortOptionMenu() throws GenericEntityException {
        List l = new ArrayList(8);
        HashMap m = new HashMap(2);
        // Each sort key lists field names separated by commas, in the same order as its label; for
        // example "customerCode,invoiceDate" matches "Customer No. & Invoice Date".
        m.put("key", "customerCode,invoiceDate");
        m.put("optionString", "Customer No. & Invoice Date");
        l.add(m);

        m = new HashMap(2);
        m.put("key", "customerCode,itemCode");
        m.put("optionString", "Customer No. & Item Number");
        l.add(m);

        m = new HashMap(2);
        m.put("key", "salesmanCode,customerCode,invoiceCode");
        m.put("optionString", "Salesman, Customer No & Invoice No");
        l.add(m);

        m = new HashMap(2);
        m.put("key", "itemCode,customerCode");
        m.put("optionString", "Item Number & Customer No");
        l.add(m);

        m = new HashMap(2);
        m.put("key", "merchandiseClassCode,itemCode");
        m.put("optionString", "Merchandise Class & Item Number");
        l.add(m);

        m = new HashMap(2);
        m.put("key", "vendorCode,itemCode");
        m.put("optionString", "Vendor Number & Item Number");
        l.add(m);

        m = new HashMap(2);
        m.put("key", "extendedPrice,itemCode");
        m.put("optionString", "Descending Extended Price");
        l.add(m);
        return l;
    }

    public static List getSalesHistoryDetailReportOptionMenu() throws GenericEntityException {
        List l = new ArrayList(3);
        HashMap m = new HashMap(2);
        // Report and display keys are the strings "1", "2" and so on, not integers, so whatever
        // reads the chosen option must compare it as a string.
        m.put("key", "1");
        m.put("optionString", "Short");
        l.add(m);

        m = new HashMap(2);
        m.put("key", "2");
        m.put("optionString", "Details");
        l.add(m);

        m = new HashMap(2);
        m.put("key", "3");
        m.put("optionString", "Totals");
        l.add(m);
        return l;
    }


    public static List getSalesHistoryDetailDisplay1OptionMenu() throws GenericEntityException {
        List l = new ArrayList(4);
        HashMap m = new HashMap(2);
        m.put("key", "1");
        m.put("optionString", "Ext price");
        l.add(m);

        m = new HashMap(2);
        m.put("key", "2");
        m.put("optionString", "Unit price");
        l.add(m);

        m = new HashMap(2);
        m.put("key", "3");
        m.put("optionString", "Cost & profit");
        l.add(m);

        m = new HashMap(2);
        m.put("key", "4");
        m.put("optionString", "Item Description");
        l.add(m);

        return l;
    }


    public static List getSalesHistoryDetailDisplay2OptionMenu() throws GenericEntityException {
        List l = new ArrayList(4);
        HashMap m = new HashMap(2);
        m.put("key", "1");
        m.put("optionString", "Ext/Unit Price & Cost");
        l.add(m);

        m = new HashMap(2);
        m.put("key", "2");
        m.put("optionString", "Cost & profit");
        l.add(m);

        m = new HashMap(2);
        m.put("key", "3");
        m.put("optionString", "Item Description");
        l.add(m);

        m = new HashMap(2);
        m.put("key", "4");
        m.put("optionString", "Line Item Commission");
        l.add(m);

        return l;
    }

    public static List getSalesHistoryDetailLineTypeOptionMenu() throws GenericEntityException {
        List l = new ArrayList(5);
        HashMap m = new HashMap(2);
        m.put("key", "S");
        m.put("optionString", "S-Stocked");
        l.add(m);

        m = new HashMap(2);
        m.put("key", "N");
        m.put("optionString", "N-Non Stock");
        l.add(m);

        m = new HashMap(2);
        // The keys "d" and "D" differ only by case and stand for two different drop-ship line
        // types, so any lookup on this code must stay case-sensitive or the two kinds would merge.
        m.put("key", "d");
        m.put("optionString", "d-Drop Ship NonStock");
        l.add(m);

        m = new HashMap(2);
        m.put("key", "D");
        m.put("optionString", "D-Drop Ship Stock");
        l.add(m);

        m = new HashMap(2);
        m.put("key", "M");
        m.put("optionString", "M-Misc Charge");
        l.add(m);

        return l;
    }

    public static List getSalesHistoryDetailQuantityShippedOptionMenu() throws GenericEntityException {
        List l = new ArrayList(2);
        HashMap m = new HashMap(2);
        // "0" selects the "No Back Orders" choice and "1" selects "Back Orders Only".
        m.put("key", "0");
        m.put("optionString", "No Back Orders");
        l.add(m);

        m = new HashMap(2);
        m.put("key", "1");
        m.put("optionString", "Back Orders Only");
        l.add(m);
        return l;
    }

    public static List getSalesHistoryHeaderSortOptionMenu() throws GenericEntityException {
        List l = new ArrayList(4);
        HashMap m = new HashMap(2);
        // Header sort keys use the same comma-separated field-name form as the detail sort menu.
        m.put("key", "divisionCode,invoiceCode");
        m.put("optionString", "Division,InvoiceNumber");
        l.add(m);

        m = new HashMap(2);
        m.put("key", "customerCode,divisionCode,invoiceCode");
        m.put("optionString", "Customer No,Division,Invoice Number");
        l.add(m);

        m = new HashMap(2);
        m.put("key", "salesmanCode,customerCode");
        m.put("optionString", "Salesman,Customer");
        l.add(m);

        return l;
    }

    public static List getSalesHistoryHeaderReportOptionMenu() throws GenericEntityException {
        List l = new ArrayList(5);
        HashMap m = new HashMap(2);
        m.put("key", "1");
        m.put("optionString", "Cost");
        l.add(m);

        m = new HashMap(2);
        m.put("key", "2");
        m.put("optionString", "PO Info");
        l.add(m);

        m = new HashMap(2);
        m.put("key", "3");
        m.put("optionString", "Shipping");
        l.add(m);

        m = new HashMap(2);
        m.put("key", "4");
        m.put("optionString", "Totals");
        l.add(m);

        m = new HashMap(2);
        m.put("key", "5");
        m.put("optionString", "Wide");
        l.add(m);

        return l;
    }

    public static List getSalesHistoryOrderTypeOptionMenu() throws GenericEntityException {
        List l = new ArrayList(5);
        HashMap m = new HashMap(2);
        // These order type codes are the ones SalesOrderHeaderViewValue.getOrderTypeCredit turns
        // into printed titles; that method also handles "Q", which has no entry in this menu.
        m.put("key", "O");
        m.put("optionString", "Order");
        l.add(m);

        m = new HashMap(2);
        m.put("key", "B");
        m.put("optionString", "Billing");
        l.add(m);

        m = new HashMap(2);
        m.put("key", "K");
        m.put("optionString", "Back-Order");
        l.add(m);

        m = new HashMap(2);
        m.put("key", "C");
        m.put("optionString", "Credit");
        l.add(m);

        m = new HashMap(2);
        m.put("key", "D");
        m.put("optionString", "Debit");
        l.add(m);

        m = new HashMap(2);
        m.put("key", "$");
        m.put("optionString", "Cash Sale");
        l.add(m);
        return l;
    }

    public static List getSalesHistoryShipToCodeOptionMenu() throws GenericEntityException {
        List l = new ArrayList(5);
        HashMap m = new HashMap(2);
        // "SM**" and "MN**" are the two reserved ship-to codes that SalesOrderHeaderViewValue
        // tests, ignoring case; any other ship-to code is looked up in the ShipTo table instead.
        m.put("key", "SM**");
        m.put("optionString", "Same as Billing");
        l.add(m);

        m = new HashMap(2);
        m.put("key", "MN**");
        m.put("optionString", "Manually Entered");
        l.add(m);

        return l;
    }

    /**
     * Every Fmt getter reads one field with get() and passes it to a NumberFormat; the field must
     * hold a Number, because NumberFormat.format(Object) throws IllegalArgumentException for null
     * or for anything that is not a Number.
     */
    public String getQuantityFmt() {
        NumberFormat fmt = getLocalizationUtils().getInventoryQuantityFormat();
        return fmt.format(get("quantityShipped"));
    }

    public String getExtendedPriceFmt() {
        NumberFormat fmt = getLocalizationUtils().getCurrencyFormat();
        return fmt.format(get("extendedPrice"));
    }

    public String getExtendedCostFmt() {
        NumberFormat fmt = getLocalizationUtils().getInventoryCostFormat();
        return fmt.format(get("extendedCost"));
    }

    public String getUnitPriceFmt() {
        NumberFormat fmt = getLocalizationUtils().getCurrencyFormat();
        return fmt.format(get("unitPrice"));
    }

    /**
     * On a detail line, "profit" is shown with the percent format; getHeaderProfitFmt shows the
     * same field with the currency format.
     */
    public String getProfitFmt() {
        NumberFormat fmt = getLocalizationUtils().getPercentFormat();
        return fmt.format(get("profit"));
    }

    public String getCommissionAmountFmt() {
        NumberFormat fmt = getLocalizationUtils().getInventoryCostFormat();
        return fmt.format(get("commissionAmount"));
    }

    public String getCommissionPercentFmt() {
        NumberFormat fmt = getLocalizationUtils().getPercentFormat();
        return fmt.format(get("commissionPercent"));
    }

    /**
     * Gives the margin as a share of price, computed as (price - cost) * 100 / price: a price of
     * 200.0 and a cost of 150.0 give 25.0, which is then handed to the percent format. Both
     * Doubles are unboxed, so neither may be null.
     */
    public static String getTotalProfit(Double totalExtPrice, Double totalExtCost, GenericDelegator delegator) {
        double totalProfit = 0.0;
        // A zero total price would divide by zero and give Infinity or NaN, so in that case the
        // result stays 0.0.
        if (totalExtPrice.doubleValue() != 0.0) {
            totalProfit = (totalExtPrice - totalExtCost) * 100.0 / totalExtPrice;
        }
        NumberFormat fmt = LocalizationUtils.getLocalizationUtils(delegator).getPercentFormat();
        return fmt.format(totalProfit);
    }

    /**
     * Computes profit / merchandise amount * 100: a profit of 30.0 on a merchandise amount of
     * 120.0 gives 25.0. A zero amount leaves the result at 0.0 instead of dividing by zero.
     */
    public static String getTotalProfitPercent(Double totalProfit, Double totalMdseAmt, GenericDelegator delegator) {
        double totalProfitPercent = 0.0;
        if (totalMdseAmt.doubleValue() != 0.0) {
            totalProfitPercent = totalProfit / totalMdseAmt * 100.0;

        }

        NumberFormat fmt = LocalizationUtils.getLocalizationUtils(delegator).getPercentFormat();
        return fmt.format(totalProfitPercent);
    }

    public String getMdseAmtFmt() {
        NumberFormat fmt = getLocalizationUtils().getInventoryCostFormat();
        return fmt.format(get("mdseAmt"));
    }

    /**
     * On a header the "profit" field holds an amount, so it is shown with the currency format
     * rather than the percent format used by getProfitFmt.
     */
    public String getHeaderProfitFmt() {
        NumberFormat fmt = getLocalizationUtils().getCurrencyFormat();
        return fmt.format(get("profit"));
    }

    public String getHeaderProfitPercentFmt() {
        NumberFormat fmt = getLocalizationUtils().getPercentFormat();
        return fmt.format(get("profitPercent"));
    }

    public String getMerchandiseCostFmt() {
        NumberFormat fmt = getLocalizationUtils().getInventoryCostFormat();
        return fmt.format(get("merchandiseCost"));
    }

    public String getFreightAmountFmt() {
        NumberFormat fmt = getLocalizationUtils().getInventoryCostFormat();
        return fmt.format(get("freightAmount"));
    }

    public String getOtherChargesFmt() {
        NumberFormat fmt = getLocalizationUtils().getInventoryCostFormat();
        return fmt.format(get("otherCharges"));
    }

    public String getInvoiceTotalFmt() {
        NumberFormat fmt = getLocalizationUtils().getInventoryCostFormat();
        return fmt.format(get("invoiceTotal"));
    }

    public String getSalesTaxFmt() {
        NumberFormat fmt = getLocalizationUtils().getCurrencyFormat();
        return fmt.format(get("salesTax"));
    }
}
