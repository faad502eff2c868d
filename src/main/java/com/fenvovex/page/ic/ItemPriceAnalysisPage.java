/*
 * Backs the item price analysis report page. It holds the user's query choices: price-class or
 * quantity-break search, cost method, sort order, report option and profit range. It turns those
 * choices into report parameters and CSV columns. setCostMethod and setSortOption convert codes
 * into a cost field name and an order-by list. recreateList then applies the settings to each
 * WarehouseItemViewValue, loads up to three prices and filters rows. setCurrentList publishes the
 * filtered list with header parameters, and setReportFile picks the headings for the jasper
 * report. recreateList and setAllCsvFields read searchMode, reportOption and costField, so those
 * setters should run before them.
 */
package com.fenvovex.page.ic;

import com.fenvovex.page.Page;
import com.fenvovex.rules.WarehouseItemViewValue;
import com.fenvovex.util.DatabaseUtil;
import com.fenvovex.util.JspFunctions;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.ofbiz.entity.GenericDelegator;

public class ItemPriceAnalysisPage extends Page {

    /**
     * Values for mode, tested by getQueryMode and getResultMode.
     */
    public static final int QUERY_MODE = 1;
    public static final int RESULTS_MODE = 2;

    /**
     * Values for searchMode: PRICING compares up to three price classes, QUANTITY compares up to
     * three quantity-break levels within priceClass1.
     */
    public static final int PRICING = 1;
    public static final int QUANTITY = 2;

    /**
     * Values for reportOption that recreateList tests; NO_COST matches neither branch there, so
     * under it only the profit range removes rows.
     */
    public static final String ALL_ITEMS = "allItems";
    public static final String NO_COST = "noCost";
    public static final String NO_PRICE = "noPrice";

    /**
     * Starts at the value 1, which getPricingSearchMode reads as a pricing search.
     */
    private int searchMode = QUERY_MODE;
    private int mode = QUERY_MODE;
    private String reportOption = ALL_ITEMS;
    private String tableSortOption = "itemCode";
    private String costMethod = "S";
    /**
     * Stays null until setSortOption runs.
     */
    private List orderByList = null;
    /**
     * Kept in step with costMethod by setCostMethod; it names the cost that items, CSV and report
     * use.
     */
    private String costField = "standardCost";
    /**
     * A null bound means no limit on that side of the profit range.
     */
    private Double maximumProfit = null;
    private Double minimumProfit = null;

    public boolean getQueryMode() {
        return mode == QUERY_MODE;
    }

    public boolean getResultMode() {
        return mode == RESULTS_MODE;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public boolean getPricingSearchMode() {
        return searchMode == PRICING;
    }

    public boolean getQuantitySearchMode() {
        return searchMode == QUANTITY;
    }

    public int getSearchMode() {
        return searchMode;
    }

    public void setSearchMode(int searchMode) {
        this.searchMode = searchMode;
    }

    public String getCostMethod() {
        return costMethod;
    }

    public String getCostField() {
        return costField;
    }


    public String getReportOption() {
        return reportOption;
    }

    public void setReportOption(String value) {
        if (value != null) {
            reportOption = value;
        }
    }

    public String getTableSortOption() {
        return tableSortOption;
    }

    /**
     * A null value selects option 1, and non-numeric text throws NumberFormatException. An unknown
     * number leaves the list empty and tableSortOption unchanged. For example, "2" gives
     * merchandiseClassCode then itemCode.
     */
    public void setSortOption(String value) {
        int sortOption = 1;

        if (value != null) {
            sortOption = Integer.parseInt(value);
        }

        // A fresh list on each call keeps keys from an earlier sort from piling up.
        orderByList = new LinkedList();

        switch (sortOption) {
            case 1:
                orderByList.add("itemCode");
                orderByList.add("warehouseCode");
                tableSortOption = "itemCode";
                break;
            case 2:
                orderByList.add("merchandiseClassCode");
                orderByList.add("itemCode");
                tableSortOption = "merchandiseClassCode";
                break;
            case 3:
                orderByList.add("itemCode");
                orderByList.add("merchandiseClassCode");
                tableSortOption = "itemCode";
                break;
            case 4:
                orderByList.add("warehouseCode");
                orderByList.add("itemCode");
                tableSortOption = "warehouseCode";
                break;
            default:
                break;
        }
    }

    public List getOrderByList() {
        return orderByList;
    }

    /**
     * Column headings follow the search mode: price class codes are passed as they are, and
     * quantity levels are turned into Strings by concatenation.
     */
    public void setReportFile() {
        if (getPricingSearchMode()) {
            addParameter("pageTitle", "priceClassCode");
            addParameter("class1", get("priceClass1"));
            addParameter("class2", get("priceClass2"));
            addParameter("class3", get("priceClass3"));
        } else {
            addParameter("pageTitle", "quantity");
            addParameter("class1", "" + get("quantityLevel1"));
            addParameter("class2", "" + get("quantityLevel2"));
            addParameter("class3", "" + get("quantityLevel3"));
        }

        setReportFileName("itemPriceAnalysis.jasper");
    }

    /**
     * Builds a new list rather than editing the input. Each item is configured, its prices and
     * profits are read, and it is kept only if it passes the report option and profit range.
     */
    public List recreateList(List list) {
        List resultList = new LinkedList();
        DatabaseUtil dbUtil = getDatabaseUtil();

        String priceClass1 = dbUtil.getString(getString("priceClass1"));
        String priceClass2 = dbUtil.getString(getString("priceClass2"));
        String priceClass3 = dbUtil.getString(getString("priceClass3"));
        String quantityLevel1 = getString("quantityLevel1");
        String quantityLevel2 = getString("quantityLevel2");
        String quantityLevel3 = getString("quantityLevel3");

        for (int i = 0; i < list.size(); i++) {
            WarehouseItemViewValue item = (WarehouseItemViewValue) list.get(i);

            // Tells the item which cost field applies before its prices and profits are read.
            item.setCost(costField);

            // These flags mark price columns the user did not request; they stay true in pricing
            // mode, so there the NO_PRICE test depends only on price1.
            boolean delete2 = true;
            boolean delete3 = true;

            if (getPricingSearchMode()) {
                item.setPriceClass1(priceClass1);
                // Price classes 2 and 3 are optional; blank ones are not set on the item.
                if (priceClass2 != null && priceClass2.trim().length() > 0) {
                    item.setPriceClass2(priceClass2);
                }
                if (priceClass3 != null && priceClass3.trim().length() > 0) {
                    item.setPriceClass3(priceClass3);
                }
            } else {
                // Every quantity break is priced in priceClass1; only the quantity level differs.
                item.setQuantityBreakPrice1(priceClass1, quantityLevel1);
                if (quantityLevel2 != null && quantityLevel2.trim().length() > 0) {
                    item.setQuantityBreakPrice2(priceClass1, quantityLevel2);
                    delete2 = false;
                }
                if (quantityLevel3 != null && quantityLevel3.trim().length() > 0) {
                    item.setQuantityBreakPrice3(priceClass1, quantityLevel3);
                    delete3 = false;
                }
            }

            Double price1 = item.getPrice1();
            Double price2 = item.getPrice2();
            Double price3 = item.getPrice3();
            Double profit1 = item.getProfit1();
            Double profit2 = item.getProfit2();
            Double profit3 = item.getProfit3();

            boolean delete = false;

            // ALL_ITEMS drops only items that have no profit in any column.
            if (reportOption.equals(ALL_ITEMS)) {
                if (profit1 == null && profit2 == null && profit3 == null) {
                    delete = true;
                }
            } else if (reportOption.equals(NO_PRICE)) {
                // NO_PRICE keeps only items missing a requested price. For example, in quantity
                // mode with level 2 set and level 3 blank, an item with price1 and price2 is
                // dropped, and one lacking price2 is kept.
                if (price1 != null && (price2 != null || delete2) && (price3 != null || delete3)) {
                    delete = true;
                }
            }

            // check to remove item if a profit range exists
            if (profit1 != null && ((getMinimumProfit() != null && profit1 < getMinimumProfit())
                    || (getMaximumProfit() != null && profit1 > getMaximumProfit()))) {
                // Any non-null profit outside the bounds drops the item, and bounds are inclusive.
                // For example, with minimum 10 and profits 12 and 8, profit2 removes it. The chain
                // stops at the first profit that fails.
                delete = true;
            } else if (profit2 != null && ((getMinimumProfit() != null && profit2 < getMinimumProfit())
                    || (getMaximumProfit() != null && profit2 > getMaximumProfit()))) {
                delete = true;
            } else if (profit3 != null && ((getMinimumProfit() != null && profit3 < getMinimumProfit())
                    || (getMaximumProfit() != null && profit3 > getMaximumProfit()))) {
                delete = true;
            }

            // A drop from the report option cannot be undone by the profit check; both tests only
            // ever set delete.
            if (!delete) {
                resultList.add(item);
            }
        }

        return resultList;
    }

    /**
     * After the base class stores the list, header values go to the report. totalSize counts the
     * list passed in, which is usually the output of recreateList. The time is in 12-hour form
     * with no AM/PM marker.
     */
    public void setCurrentList(List currentList) {
        super.setCurrentList(currentList);

        SimpleDateFormat dateformat = new SimpleDateFormat("MM/dd/yy hh:mm:ss");

        addParameter("companyInfo", getCompanyInfo());
        addParameter("dateAndTime", dateformat.format(new Date()));
        addParameter("reportOption", reportOption);
        addParameter("totalSize", new Integer(currentList.size()));
        addParameter("costField", getCostField());

        // CSV columns are rebuilt here so their headings match the current search mode and cost
        // field.
        setAllCsvFields();
    }

    /**
     * Fixes the report type, output type and fax flag right after the base class takes the
     * delegator.
     */
    public void setDelegator(GenericDelegator delegator) {
        super.setDelegator(delegator);

        reportType = "itemAnalysis";
        outputType = "B";
        faxOk = "Y";
    }

    /**
     * The cost column reads getCostField, so it follows setCostMethod. Each price column passes
     * the price class or quantity level selected for the current search mode.
     */
    public void setAllCsvFields() {
        List csvFields = new ArrayList();

        csvFields.add(setCsvField("itemCode"));
        csvFields.add(setCsvField("description1", "description", null, null));
        csvFields.add(setCsvField("warehouseCode"));
        csvFields.add(setCsvField("itemCost", getCostField(), null, JspFunctions.COST));
        csvFields.add(setCsvField("stockingUomCode"));
        csvFields.add(setCsvField("price1", null, "" + ((getPricingSearchMode()) ? get("priceClass1") : get("quantityLevel1")), null));
        csvFields.add(setCsvField("pricingUomCode1", "unitOfMeasure.short", null, null));
        csvFields.add(setCsvField("profit1", "profitPercent", null, JspFunctions.PERCENT));
        csvFields.add(setCsvField("price2", null, "" + ((getPricingSearchMode()) ? get("priceClass2") : get("quantityLevel2")), null));
        csvFields.add(setCsvField("pricingUomCode2", "unitOfMeasure.short", null, null));
        csvFields.add(setCsvField("profit2", "profitPercent", null, JspFunctions.PERCENT));
        csvFields.add(setCsvField("price3", null, "" + ((getPricingSearchMode()) ? get("priceClass3") : get("quantityLevel3")), null));
        csvFields.add(setCsvField("pricingUomCode3", "unitOfMeasure.short", null, null));
        csvFields.add(setCsvField("profit3", "profitPercent", null, JspFunctions.PERCENT));

        setCsvFields(csvFields);
    }

    /**
     * "A" maps to averageCost, "L" to lastCost, and any other code to standardCost. costMethod
     * must not be null, since equals is called on it.
     */
    public void setCostMethod(String costMethod) {
        this.costMethod = costMethod;

        if (costMethod.equals("A")) {
            costField = "averageCost";
        } else if (costMethod.equals("L")) {
            costField = "lastCost";
        } else {
            costField = "standardCost";
        }
    }

    public Double getMaximumProfit() {
        return maximumProfit;
    }

    /**
     * Null or unparsable text clears the bound rather than failing, which leaves that side of the
     * range open.
     */
    public void setMaximumProfit(String maxProfit) {
        try {
            maximumProfit = new Double(maxProfit);
        } catch (Exception e) {
            maximumProfit = null;
        }
    }

    public Double getMinimumProfit() {
        return minimumProfit;
    }

    /**
     * Same rule as the maximum: bad or null input leaves no lower limit.
     */
    public void setMinimumProfit(String minProfit) {
        try {
            minimumProfit = new Double(minProfit);
        } catch (Exception e) {
            minimumProfit = null;
        }
    }

    /**
     * Joins the conditions with ", " and keeps a trailing separator; for example, ["a","b"] gives
     * "a, b, ", and an empty list gives "".
     */
    public void setQueryParams(List conditions) {
        String query = "";

        for (int count = 0; count < conditions.size(); count++) {
            query = query + conditions.get(count) + ", ";
        }

        addParameter("queryParams", query);
    }

    /**
     * Builds the same comma-joined form as setQueryParams, taken from the list passed in rather
     * than the field.
     */
    public void setOrderByParams(List orderByList) {
        String orderBy = "";

        for (int count = 0; count < orderByList.size(); count++) {
            orderBy = orderBy + orderByList.get(count) + ", ";
        }

        addParameter("orderByParams", orderBy);
    }

}
