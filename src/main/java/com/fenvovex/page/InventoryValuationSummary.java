/*
 * Backs an inventory valuation inquiry and report page. It stores the user's filter flags, costing
 * method, sort and report options, turns warehouse item or lot rows into valued rows or grouped
 * summary rows, and builds totals through the inherited clearTotals, addToTotal and getTotals
 * helpers. The cost methods A, L and S price each warehouse item from one of its own cost fields;
 * any other method walks that item's LotFifo rows in received-date order. The recreate and total
 * methods read their options from fields, so the setters must run before them. setWhSumList and
 * setFifoSumList query grouped totals per warehouse, merchandise class or vendor, chosen by
 * currentMode and by the keyCode, warehouseCode and catalogPage arguments.
 */
package com.fenvovex.page;

import com.fenvovex.rules.BaseValue;
import com.fenvovex.rules.InventoryValuationViewValue;
import com.fenvovex.rules.LotFifoValue;
import com.fenvovex.util.JspFunctions;
import com.fenvovex.util.MapComparator;
import com.fenvovex.util.MapMaker;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.ofbiz.base.util.Debug;
import org.ofbiz.base.util.UtilMisc;
import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericEntityException;
import org.ofbiz.entity.GenericValue;
import org.ofbiz.entity.model.DynamicViewEntity;
import org.ofbiz.entity.model.ModelKeyMap;
import org.ofbiz.entity.model.ModelViewEntity;
import org.ofbiz.entity.util.EntityListIterator;

/**
 * Instances keep state between calls. Options stay as last set, and totalsList, grandTotals and
 * fifoGrandTotal hold the last computed results until a later call replaces them.
 */
public class InventoryValuationSummary extends SummaryPage {

    /**
     * Tag passed to every Debug.logInfo call in this class.
     */
    public static final String module = InventoryValuationSummary.class.getName(); 
    /**
     * Values for currentMode. getModeLabel and the header choice in setCurrentList test only
     * WAREHOUSE, MERCHCLASS and VENDOR, so FIFO gets the warehouse label and no header parameter.
     */
    public static final int WAREHOUSE = 0;
    public static final int MERCHCLASS = 1;
    public static final int VENDOR = 2;
    public static final int FIFO = 3;
    /**
     * Starts at 0, which is WAREHOUSE, until setCurrentMode changes it.
     */
    public int currentMode;
    /**
     * Used only by setReportFile when pageSelect is not 2: "W" selects the average cost report and
     * any other value selects the FIFO report.
     */
    public String costingMethod = "W";
    /**
     * Filled by setWhSumList from getTotals; null before the first call. setCurrentList and
     * setCurrentListIterator publish it as the grandTotals parameter.
     */
    public Map grandTotals;
    /**
     * Sum of extendedCost over the rows built by setFifoSumList, also published as the
     * fifoGrandTotal parameter.
     */
    public Double fifoGrandTotal = new Double(0);
    public Double totalExtendedAvg = new Double(0);
    /**
     * Replaced by setTotalsList and cleared by setCurrentMode when the mode changes.
     */
    public List totalsList = new ArrayList();
    /**
     * Compared with the keyCode argument in conditionsChanged.
     */
    public String keyCode = "";
    public String warehouseCode = "";
    /**
     * 2 selects the detailed valuation report family in setReportFile and adds the catalog page
     * CSV column in detail mode. Any other value uses the costingMethod-based reports.
     */
    public int pageSelect = 1;
    /**
     * When false, item rows whose extended value is exactly zero are dropped or zeroed. When true,
     * the lot paths also total each item's lot cost.
     */
    private boolean includeZeroExtendedCost = false;
    /**
     * When true, negative extended values are clamped to 0. Together with a false
     * includeZeroExtendedCost, rows with negative quantity are excluded.
     */
    private boolean negativeOnHandAtZero = false;
    /**
     * When true, the item's coreCost is added to every unit cost before extending, in both the
     * item and the lot paths.
     */
    private boolean includeCoreCost = false;
    /**
     * "A", "L" and "S" choose the average, last or standard cost field. Any other value takes the
     * lot path, where "F" orders lots oldest first and anything else newest first. setDelegator
     * replaces this default with the company setting.
     */
    private String primaryCostingMethod = "A";
    /**
     * "D" is detail and "S" is summary. setCurrentList counts only "D" as detail, while
     * setCsvXLSFields counts everything except "S" as detail.
     */
    private String reportOption = "D";
    /**
     * Sort choice 1 to 9, mapped to field lists by setSortOption and used to pick CSV columns and
     * report files.
     */
    private int sortOption = 1;
    /**
     * Stays null until setSortOption runs, so getOrderByList returns null and getSortField throws
     * before then.
     */
    private List orderByList = null;
    /**
     * Recomputed on each setCurrentList call: true only when sortOption is 2.
     */
    public boolean sort2flag = false;
    /**
     * Recomputed on each setCurrentList call: true only when sortOption is 7.
     */
    public boolean sort7flag = false;
    /**
     * Recomputed on each setCurrentList call: true when reportOption is "D".
     */
    public boolean detailSummary = false;
    /**
     * Condition list rendered as text by setQuerySet and published as the querySet parameter.
     */
    public String query = "";
    /**
     * Order field list rendered as text by setOrderSet and published as the orderSet parameter.
     */
    public String orderSet = "";
    /**
     * Holds both the inquiry option and the summary option, since both setter pairs write this one
     * field.
     */
    public String inquiryOption = "1";

    public void setInquiryOption(String option) {
        inquiryOption = option;
    }

    public String getInquiryOption() {
        return inquiryOption;
    }

    //New filter for choose summary or detail report
    public void setSummaryOption(String option) {
        // Writes inquiryOption, so a later setInquiryOption overwrites the summary choice and the
        // reverse.
        setInquiryOption(option);
    }

    public String getSummaryOption() {
        return getInquiryOption();
    }

    public boolean getIncludeZeroExtendedCost() {
        return includeZeroExtendedCost;
    }

    /**
     * A null argument leaves the flag unchanged. "Y" sets it, and any other string, including "y"
     * or "", clears it.
     */
    public void setIncludeZeroExtendedCost(String option) {
        if (option != null) {
            if (option.equals("Y")) {
                includeZeroExtendedCost = true;
            } else {
                includeZeroExtendedCost = false;
            }
        }
    }

    public boolean getNegativeOnHandAtZero() {
        return negativeOnHandAtZero;
    }

    /**
     * Same rule as the other flag setters: null keeps the value, only exact "Y" turns it on.
     */
    public void setNegativeOnHandAtZero(String option) {
        if (option != null) {
            if (option.equals("Y")) {
                negativeOnHandAtZero = true;
            } else {
                negativeOnHandAtZero = false;
            }
        }
    }

    public boolean getIncludeCoreCost() {
        return includeCoreCost;
    }

    /**
     * Same rule as the other flag setters: null keeps the value, only exact "Y" turns it on.
     */
    public void setIncludeCoreCost(String option) {
        if (option != null) {
            if (option.equals("Y")) {
                includeCoreCost = true;
            } else {
                includeCoreCost = false;
            }
        }
    }

    public String getPrimaryCostingMethod() {
        return primaryCostingMethod;
    }

    /**
     * Null is ignored and any other string is stored unchecked. A value outside A, L and S makes
     * the recreate and total methods use their lot-based branches.
     */
    public void setPrimaryCostingMethod(String value) {
        if (value != null) {
            primaryCostingMethod = value;
        }
    }

    public String getReportOption() {
        return reportOption;
    }

    /**
     * Null is ignored; the value is stored as given and compared later against "D" or "S".
     */
    public void setReportOption(String value) {
        if (value != null) {
            reportOption = value;
        }
    }

    public int getSortOption() {
        return sortOption;
    }

    /**
     * Integer.parseInt throws NumberFormatException on non-numeric text. A null argument keeps the
     * previous sortOption but still rebuilds orderByList from it.
     */
    public void setSortOption(String value) {
        if (value != null) {
            sortOption = Integer.parseInt(value);
        }

        // A fresh list is built on each call, so a list handed out earlier by getOrderByList keeps
        // its old fields. A sortOption outside 1 to 9 leaves the new list empty.
        orderByList = new LinkedList();
        switch (sortOption) {
            case 1:
                orderByList.add("warehouseCode");
                orderByList.add("itemCode");
                break;
            case 2:
                orderByList.add("itemCode");
                orderByList.add("warehouseCode");
                break;
            case 3:
                orderByList.add("warehouseCode");
                orderByList.add("sequence");
                break;
            case 4:
                orderByList.add("sequence");
                orderByList.add("warehouseCode");
                break;
            case 5:
                orderByList.add("merchandiseClassCode");
                orderByList.add("itemCode");
                orderByList.add("warehouseCode");
                break;
            case 6:
                orderByList.add("vendorCode");
                orderByList.add("itemCode");
                orderByList.add("warehouseCode");
                break;
            case 7:
                orderByList.add("warehouseCode");
                orderByList.add("binLocation");
                orderByList.add("itemCode");
                break;
            case 8:
                orderByList.add("warehouseCode");
                orderByList.add("merchandiseClassCode");
                orderByList.add("itemCode");
                break;
            case 9:
                orderByList.add("warehouseCode");
                orderByList.add("merchandiseClassCode");
                orderByList.add("itemCode");
                break;
        }

    }

    public List getOrderByList() {
        return orderByList;
    }

    /**
     * Returns the primary sort field, for example "merchandiseClassCode" for option 5. It throws
     * if setSortOption has not run or the option matched no case.
     */
    public String getSortField() {
        return (String) orderByList.get(0);
    }

    /**
     * Prices item rows for detail output. With A, L or S it values each
     * InventoryValuationViewValue in the given list and removes excluded rows from that same list.
     * Otherwise it returns a new list made of the item's LotFifoValue rows, each valued from its
     * own unit cost.
     */
    public List recreateListOnFlags(List l) throws Exception {
        double totalFifoCost;
        boolean deleteRecord;
        // String.matches must match the whole string, so only the one-character values A, L or S
        // take the item branch; "AL" or "" go to the lot branch.
        if (primaryCostingMethod.matches("[ALS]")) {
            for (int count = 0; count < l.size(); count++) {
                deleteRecord = false;
                InventoryValuationViewValue record = (InventoryValuationViewValue) l.get(count);
                //Create extendedValue and calculatedCost based on costing method
                double calculatedCost = 0;
                // Example: averageCost 2.5 with includeCoreCost and coreCost 0.5 gives
                // calculatedCost 3.0. A quantity of 10 then gives extendedValue 30.0.
                if (primaryCostingMethod.equals("A")) {
                    calculatedCost = record.getAsDouble("averageCost");
                } else if (primaryCostingMethod.equals("L")) {
                    calculatedCost = record.getAsDouble("lastCost");
                } else if (primaryCostingMethod.equals("S")) {
                    calculatedCost = record.getAsDouble("standardCost");
                }
                //if includeCoreCost add it in
                if (includeCoreCost) {
                    calculatedCost += record.getAsDouble("coreCost");
                }
                //Set extended value
                double extendedValue = record.getAsDouble("quantity") * calculatedCost;

                //If extendedValue == zero and includeZeroExtendedCost == N then don't add to new list
                if (extendedValue == 0 && !includeZeroExtendedCost) {
                    deleteRecord = true;
                }

                //If extendedValue < zero and negativeOnHandAtZero == Y then set to zero
                if (extendedValue < 0 && negativeOnHandAtZero) {
                    extendedValue = 0;
                }

                //If onhand qty is < zero and includeZeroExtendedCost == N and showNegativeOnHandAsZero == Y then don't add to new list
                if (record.getAsDouble("quantity") < 0 && !includeZeroExtendedCost && negativeOnHandAtZero) {
                    deleteRecord = true;
                }

                // The caller's list is changed in place. count is stepped back so the element that
                // shifts into the removed slot is still checked; without that, every row right
                // after a removed one would be skipped.
                if (deleteRecord) {
                    l.remove(count);
                    count--;
                    continue;
                }

                //Set extended value and calculated cost into the record
                record.setExtendedValue(extendedValue);
                record.setCalculatedCost(calculatedCost);
                record.setSortOption(sortOption);
                record.setReportOption(reportOption);

            } //for
            return l;
        } else {
            // Collects lots rather than warehouse items, so the result holds LotFifoValue objects
            // in item order, each item's lots in date order.
            List newList = new LinkedList();
            for (int count = 0; count < l.size(); count++) {
                deleteRecord = false;
                InventoryValuationViewValue record = (InventoryValuationViewValue) l.get(count);
                //Figure out fifo/lifo costing method here!
                List lotOrderBy = new LinkedList();
                // "F" sorts ascending by dateReceived. Every other lot method, for example "G",
                // sorts descending. lotNumber breaks ties between lots received on the same date.
                if (primaryCostingMethod.equals("F")) {
                    lotOrderBy.add("dateReceived");
                } else {
                    lotOrderBy.add("dateReceived DESC");
                }
                lotOrderBy.add("lotNumber");
                totalFifoCost = 0;
                // The unordered lot query sums getExtendedCost over all of the item's lots only
                // when zero-cost items are to be handled. Otherwise totalFifoCost stays 0.
                if (includeZeroExtendedCost) {
                    List fifoList = getDelegator().findByAnd("LotFifo",
                            MapMaker.get("itemCode", record.getString("itemCode"),
                            "warehouseCode", record.getString("warehouseCode")));
                    //Now we have this list, iterate through and add up all of the extended totals
                    for (int i = 0; i < fifoList.size(); i++) {
                        LotFifoValue value = (LotFifoValue) fifoList.get(i);
                        totalFifoCost += value.getExtendedCost();
                    } //for i
                }
                // Second query on the same item and warehouse keys, now ordered, so the lots come
                // back in costing order.
                List fifoList = getDelegator().findByAnd("LotFifo",
                        MapMaker.get("itemCode", record.getString("itemCode"),
                        "warehouseCode", record.getString("warehouseCode")),
                        lotOrderBy);
                for (int i = 0; i < fifoList.size(); i++) {
                    LotFifoValue value = (LotFifoValue) fifoList.get(i);
                    // Each lot uses its own unitCost, while coreCost still comes from the parent
                    // warehouse item. Example: unitCost 4, coreCost 1, lot quantity 5 gives
                    // calculatedCost 5 and extendedValue 25.
                    double calculatedCost = value.getAsDouble("unitCost");
                    //if includeCoreCost add it in
                    if (includeCoreCost) {
                        calculatedCost += record.getAsDouble("coreCost");
                    }
                    //Set extended value
                    double extendedValue = value.getAsDouble("quantity") * calculatedCost;
                    //If the total lot cost == zero and includeZeroExtendedCost == Y don't set the values on the lot

                    if (totalFifoCost == 0 && includeZeroExtendedCost) {
                        deleteRecord = true;
                    }

                    if (extendedValue < 0 && negativeOnHandAtZero) {
                        extendedValue = 0;
                    }

                    if (value.getAsDouble("quantity") < 0 && !includeZeroExtendedCost && negativeOnHandAtZero) {
                        deleteRecord = true;
                    }

                    // A flagged lot stays in the returned list but gets no extendedValue or
                    // calculatedCost. sortOption and reportOption are set on the warehouse item
                    // record, not on the lot.
                    if (!deleteRecord) {
                        //Set extended value and calculated cost into the record
                        value.setExtendedValue(extendedValue);
                        value.setCalculatedCost(calculatedCost);
                        record.setSortOption(sortOption);
                        record.setReportOption(reportOption);
                    }
                } //for
                // All lots of the item are appended whatever the flags, after being valued.
                newList.addAll(fifoList);

            } //for
            return newList;
        }
    }

    /* 
     * This method is the same logic as recreateListOnFlags but used for output and report preview only
     * we need a map not a LotFifoValue object
     */
    public List recreateExtListOnFlags(List l) throws Exception {
        if (!primaryCostingMethod.matches("[ALS]")) {
            boolean deleteRecord = false;
            double totalFifoCost = 0;
            double totalFifoOnHand = 0;
            String itemCode = "";
            String warehouseCode = "";
            List outputList = new LinkedList();
            Map outputMap = new HashMap();

            for (int i = 0; i < l.size(); i++) {
                BaseValue value = (BaseValue) l.get(i);
                outputMap = new HashMap();
                deleteRecord = false;

                //If includeZeroExtendedCost is set to yes we need to count up the cost of all the fifo/lifo lot records so system knows if the entire item extended value == zero
                if (includeZeroExtendedCost) {
                    //If we have a new item or warehouse code get the total fifo cost of all lots 
                    if (!itemCode.equals(value.getStringBlankIfNull("itemCode")) ||
                            !warehouseCode.equals(value.getStringBlankIfNull("warehouseCode"))) {
                        // The lot total is queried again only when item or warehouse changes from
                        // the previous row. Rows of the same item must therefore be adjacent, or
                        // the same item is queried again.
                        itemCode = value.getStringBlankIfNull("itemCode");
                        warehouseCode = value.getStringBlankIfNull("warehouseCode");
                        totalFifoCost = 0;
                        // Totals getExtendedCost across every lot of the item. A total of 0 marks
                        // the whole item as zero-valued below.
                        List fifoList = getDelegator().findByAnd("LotFifo",
                                MapMaker.get("itemCode", value.getString("itemCode"),
                                "warehouseCode", value.getString("warehouseCode")));
                        for (int j = 0; j < fifoList.size(); j++) {
                            LotFifoValue lotFifoValue = (LotFifoValue) fifoList.get(j);
                            totalFifoCost += lotFifoValue.getExtendedCost();
                        } //for j
                    } //if
                } //if

                // Lot values are read first and replaced below when the lot columns are null, as
                // for a warehouse item that joined no lot.
                double calculatedCost = value.getAsDouble("lotUnitCost");
                double cost = calculatedCost;
                double quantity = value.getAsDouble("lotQuantity");

                //reset quantity if null
                if (value.get("lotQuantity") == null) {
                    // Without a lot quantity, the warehouse item's on-hand quantity is used, so a
                    // lotless item still shows its stock.
                    quantity = value.getAsDouble("quantity");
                }

                //Fall back to the company costing method when there is no lot unit cost
                if (value.get("lotUnitCost") == null) {
                    // Uses the company setting, not primaryCostingMethod, which is already a lot
                    // method on this path. Unknown codes fall back to averageCost. Example:
                    // company "S" with standardCost 7 gives cost 7.
                    String costingMethod = getCompanyInfo().getPrimaryCostingMethod();
                    if (costingMethod.equals("A")) {
                        cost = value.getAsDouble("averageCost");
                    } else if (costingMethod.equals("L")) {
                        cost = value.getAsDouble("lastCost");
                    } else if (costingMethod.equals("S")) {
                        cost = value.getAsDouble("standardCost");
                    } else {
                        cost = value.getAsDouble("averageCost");
                    }
                    // cost stays the plain unit price written to unitCost, and calculatedCost gets
                    // coreCost added below. Example: cost 4, coreCost 1 gives unitCost 4 and
                    // calculatedCost 5.
                    calculatedCost = cost;
                }

                //if includeCoreCost add it in
                if (includeCoreCost) {
                    calculatedCost += value.getAsDouble("coreCost");
                }

                //Set extended value
                double extendedValue = quantity * calculatedCost;

                //If includeZeroExtendedCost CHECKED and totalFifoCost == 0 do NOT add lot record to output
                if (totalFifoCost == 0 && includeZeroExtendedCost) {
                    // totalFifoCost is non-zero only after the lot query above, which runs only
                    // with the flag on, so this test can only be true when includeZeroExtendedCost
                    // is set.
                    deleteRecord = true;
                }

                //If set showNegativeOnHandAtZero and the extendedValue < 0 then extendedValue is equal 0
                if (extendedValue < 0 && negativeOnHandAtZero) {
                    extendedValue = 0;
                }

                //If showNegativeOnHandAtZero YES and includeZeroExtendedCost NO and the lot quantity < 0 do NOT add this lot record to output
                if (quantity < 0 && !includeZeroExtendedCost && negativeOnHandAtZero) {
                    // Example: lot quantity -2 with negativeOnHandAtZero on and
                    // includeZeroExtendedCost off marks the row, which is then written with zero
                    // values.
                    deleteRecord = true;
                }


                //now lets put this all together into one map
                outputMap.putAll(value.getAllFields());
                outputMap.put("unitCost", cost);
                outputMap.put("quantity", quantity);
                //Keep the warehouse item quantity apart from the lot quantity
                outputMap.put("warehouseItemQuantity", value.getAsDouble("quantity"));

                //*** Only add these fields if we are dealing with the LotFifoItem not dummy (null) fields ***//
                if (value.get("lotWarehouseCode") != null && value.get("lotItemCode") != null) {
                    outputMap.put("lotNumber", value.get("lotLotNumber"));
                    outputMap.put("unitOfMeasure", value.getString("lotUnitOfMeasure"));
                    outputMap.put("location", value.getString("lotLocation"));
                    outputMap.put("reference", value.getString("lotReference"));
                    outputMap.put("quantityAllocated", value.getAsDouble("lotQuantityAllocated"));
                    outputMap.put("quantityBackOrdered", value.getAsDouble("lotQuantityBackOrdered"));
                    outputMap.put("dateReceived", value.getDate("lotDateReceived"));
                    outputMap.put("quantityOriginal", value.getAsDouble("lotQuantityOriginal"));
                    outputMap.put("quantityShortOver", value.getAsDouble("lotQuantityShortOver"));
                    outputMap.put("finished", value.getString("lotFinished"));
                    outputMap.put("dateLastUpdated", value.getDate("lotDateLastUpdated"));
                }

                // Flagged rows are still written, with 0.0 values, so every map carries Double
                // extendedValue and calculatedCost. The summary and total methods unbox these
                // without null checks.
                if (!deleteRecord) {
                    outputMap.put("extendedValue", extendedValue);
                    outputMap.put("calculatedCost", calculatedCost);
                } else { //If deleteRecord == true then we still need to add zero for the extendedValue and calculatedCost to be okay
                    outputMap.put("extendedValue", new Double("0"));
                    outputMap.put("calculatedCost", new Double("0"));
                }

                outputList.add(outputMap);
            } //for i
            return outputList;
        } else {
            return new LinkedList();
        }
    }

    /**
     * Builds summary nodes, one per run of equal getSummaryField values after sorting. Each node
     * holds the run's summed quantities, summed unit costs and summed extended values. The A, L
     * and S branch reads InventoryValuationViewValue rows; the other branch first expands each row
     * into its LotFifoValue lots as recreateListOnFlags does.
     */
    public List recreateSummaryListOnFlags(List l) throws Exception {
        List newList;
        if (primaryCostingMethod.matches("[ALS]")) {
            newList = new LinkedList();
            //Create comparator used to sort the list
            MapComparator comparator = new MapComparator();
            // getSummaryField comes from the base page and names the column that decides group
            // boundaries, for example a warehouse or merchandise class code.
            comparator.setCompareKey(getSummaryField());
            comparator.setAssending(true);

            // Sorts the caller's list in place, so its order changes for the caller too.
            Collections.sort(l, comparator);

            //Variables used for total
            double quantity = 0;
            double quantityAllocated = 0;
            double quantityOnOrder = 0;
            double calculatedCost = 0;
            double extendedValue = 0;


            for (int count = 0; count < l.size(); count++) {
                boolean deleteRecord = false;
                InventoryValuationViewValue record1 = null;
                InventoryValuationViewValue record2 = null;

                // record2 is the next row, or the previous row for the last index, or the row
                // itself when the list has one row. The last row always closes a group through the
                // size test below, so its partner only affects the equality result.
                if (count == l.size() - 1) {
                    record1 = (InventoryValuationViewValue) l.get(count);
                    if (l.size() == 1) {
                        record2 = (InventoryValuationViewValue) l.get(count);
                    } else {
                        record2 = (InventoryValuationViewValue) l.get(count - 1);
                    }
                } else {
                    record1 = (InventoryValuationViewValue) l.get(count);
                    if (l.size() == 1) {
                        record2 = (InventoryValuationViewValue) l.get(count);
                    } else {
                        record2 = (InventoryValuationViewValue) l.get(count + 1);
                    }
                }

                String value1 = record1.getString(getSummaryField());
                String value2 = record2.getString(getSummaryField());

                // Null group values become "", so rows without a code form one group keyed "".
                if (value1 == null) {
                    value1 = "";
                }
                if (value2 == null) {
                    value2 = "";
                }

                //now lets set some variables based on costing calculation
                double cost = 0, extValue = 0;
                // Same cost choice as recreateListOnFlags, but the list is not changed; excluded
                // rows just add nothing to the running totals.
                if (primaryCostingMethod.equals("A")) {
                    cost = record1.getAsDouble("averageCost");
                } else if (primaryCostingMethod.equals("L")) {
                    cost = record1.getAsDouble("lastCost");
                } else if (primaryCostingMethod.equals("S")) {
                    cost = record1.getAsDouble("standardCost");
                }

                //if includeCoreCost add it in
                if (includeCoreCost) {
                    cost += record1.getAsDouble("coreCost");
                }


                //Set extended value
                extValue = record1.getAsDouble("quantity") * cost;
                //If extendedValue == zero and includeZeroExtendedCost == N then don't add to new list
                if (extValue == 0 && !includeZeroExtendedCost) {
                    deleteRecord = true;
                }

                //If extendedValue < zero and negativeOnHandAtZero == Y then set to zero
                if (extValue < 0 && negativeOnHandAtZero) {
                    extValue = 0;
                }

                //If onhand qty is < zero and includeZeroExtendedCost == N and showNegativeOnHandAsZero == Y then don't add to new list
                if (record1.getAsDouble("quantity") < 0 && !includeZeroExtendedCost && negativeOnHandAtZero) {
                    deleteRecord = true;
                }

                //add totals here
                if (!deleteRecord) {
                    quantity += record1.getAsDouble("quantity");
                    quantityAllocated += record1.getAsDouble("quantityAllocated");
                    quantityOnOrder += record1.getAsDouble("quantityOnOrder");
                    // calculatedCost is a sum of unit costs, not an average. Two rows costing 2
                    // and 3 give 5.
                    calculatedCost += cost;
                    extendedValue += extValue;
                }

                //Now lets see if the next record represents a different warehouse/merch
                if (!value1.equals(value2) || count == l.size() - 1) {
                    HashMap node = new HashMap();
                    node.put(getSummaryField(), value1);
                    node.put("quantity", new Double(quantity));
                    node.put("quantityAllocated", new Double(quantityAllocated));
                    node.put("quantityOnOrder", new Double(quantityOnOrder));
                    node.put("calculatedCost", new Double(calculatedCost));
                    node.put("extendedValue", new Double(extendedValue));
                    // Each node is a HashMap keyed by the summary field name plus the totals, the
                    // shape setSummaryTotals expects.
                    newList.add(node);

                    //Reset the totals
                    quantity = 0;
                    quantityAllocated = 0;
                    quantityOnOrder = 0;
                    calculatedCost = 0;
                    extendedValue = 0;
                }


            } //for 
            return newList;
        } else {
            // The per-lot valuation matches recreateListOnFlags, without setting sortOption or
            // reportOption. The lots are then grouped like the item branch.
            newList = new LinkedList();
            for (int count = 0; count < l.size(); count++) {
                boolean deleteRecord = false;
                InventoryValuationViewValue record = (InventoryValuationViewValue) l.get(count);
                //Figure out fifo/lifo costing method here!
                List lotOrderBy = new LinkedList();
                if (primaryCostingMethod.equals("F")) {
                    lotOrderBy.add("dateReceived");
                } else {
                    lotOrderBy.add("dateReceived DESC");
                }
                lotOrderBy.add("lotNumber");
                double totalFifoCost = 0;
                if (includeZeroExtendedCost) {
                    List fifoList = getDelegator().findByAnd("LotFifo",
                            MapMaker.get("itemCode", record.getString("itemCode"),
                            "warehouseCode", record.getString("warehouseCode")));
                    //Now we have this list, iterate through and add up all of the extended totals
                    for (int i = 0; i < fifoList.size(); i++) {
                        LotFifoValue value = (LotFifoValue) fifoList.get(i);
                        totalFifoCost += value.getExtendedCost();
                    } //for i
                }
                // Ordered lot query for one warehouse item, as in recreateListOnFlags.
                List fifoList = getDelegator().findByAnd("LotFifo",
                        MapMaker.get("itemCode", record.getString("itemCode"),
                        "warehouseCode", record.getString("warehouseCode")),
                        lotOrderBy);
                for (int i = 0; i < fifoList.size(); i++) {
                    LotFifoValue value = (LotFifoValue) fifoList.get(i);
                    double calculatedCost = value.getAsDouble("unitCost");
                    //if includeCoreCost add it in
                    if (includeCoreCost) {
                        calculatedCost += record.getAsDouble("coreCost");
                    }
                    //Set extended value
                    double extendedValue = value.getAsDouble("quantity") * calculatedCost;
                    //If the extended cost == zero and includeZeroExtendedCost == N don't add record to new list
                    if (totalFifoCost == 0 && !includeZeroExtendedCost) {
                        deleteRecord = true;
                    }

                    if (extendedValue < 0 && negativeOnHandAtZero) {
                        extendedValue = 0;
                    }

                    if (value.getAsDouble("quantity") < 0 && !includeZeroExtendedCost && negativeOnHandAtZero) {
                        deleteRecord = true;
                    }

                    if (!deleteRecord) {
                        //Set extended value and calculated cost into the record
                        value.setExtendedValue(extendedValue);
                        value.setCalculatedCost(calculatedCost);
                    }
                } //for
                // Every lot of every item is appended before grouping, flagged or not.
                newList.addAll(fifoList);

            } //for

            List summaryList = new LinkedList();
            //Create comparator used to sort the list
            MapComparator comparator = new MapComparator();
            comparator.setCompareKey(getSummaryField());
            comparator.setAssending(true);

            // Lots from all items are re-sorted by the summary field, so the date order from the
            // query only remains within equal summary values.
            Collections.sort(newList, comparator);

            //Variables used for total
            double quantity = 0;
            double quantityOriginal = 0;
            double calculatedCost = 0;
            double extendedValue = 0;


            for (int count = 0; count < newList.size(); count++) {
                boolean deleteRecord = false;
                LotFifoValue record1 = null;
                LotFifoValue record2 = null;

                if (count == newList.size() - 1) {
                    record1 = (LotFifoValue) newList.get(count);
                    if (newList.size() == 1) {
                        record2 = (LotFifoValue) newList.get(count);
                    } else {
                        record2 = (LotFifoValue) newList.get(count - 1);
                    }
                } else {
                    record1 = (LotFifoValue) newList.get(count);
                    if (newList.size() == 1) {
                        record2 = (LotFifoValue) newList.get(count);
                    } else {
                        record2 = (LotFifoValue) newList.get(count + 1);
                    }
                }

                String value1 = record1.getString(getSummaryField());
                String value2 = record2.getString(getSummaryField());

                if (value1 == null) {
                    value1 = "";
                }
                if (value2 == null) {
                    value2 = "";
                }

                // Unlike the item branch there is no exclusion test here; each lot's stored values
                // are added.
                quantity += record1.getAsDouble("quantity");
                quantityOriginal += record1.getAsDouble("quantityOriginal");
                calculatedCost += record1.getAsDouble("calculatedCost");
                extendedValue += record1.getAsDouble("extendedValue");

                //Now lets see if the next record represents a different warehouse/merch
                if (!value1.equals(value2) || count == newList.size() - 1) {
                    HashMap node = new HashMap();
                    node.put(getSummaryField(), value1);
                    node.put("quantity", new Double(quantity));
                    node.put("quantityOriginal", new Double(quantityOriginal));
                    node.put("calculatedCost", new Double(calculatedCost));
                    node.put("extendedValue", new Double(extendedValue));
                    summaryList.add(node);

                    //Reset the totals
                    quantity = 0;
                    quantityOriginal = 0;
                    calculatedCost = 0;
                    extendedValue = 0;
                }

            } //for
            return summaryList;

        }
    }

    /* 
     * This method is the same logic as recreateSummaryListOnFlags but used for output and report preview only
     * we need a map not a LotFifoValue object
     */
    public List recreateSummaryExtListOnFlags(List l) throws Exception {
        // Map-based counterpart of recreateSummaryListOnFlags for output and preview. For A, L and
        // S it delegates directly, so the input must then hold InventoryValuationViewValue rows.
        if (primaryCostingMethod.matches("[ALS]")) {
            return recreateSummaryListOnFlags(l);
        } else {
            // Each joined row becomes a HashMap with lot values, and flagged rows carry zeros,
            // before being grouped.
            List newList = recreateExtListOnFlags(l);
            List summaryList = new LinkedList();
            //Create comparator used to sort the list
            MapComparator comparator = new MapComparator();
            comparator.setCompareKey(getSummaryField());
            comparator.setAssending(true);

            // Sorts the new map list, not the caller's list.
            Collections.sort(newList, comparator);

            //Variables used for total
            double quantity = 0;
            double quantityOriginal = 0;
            double calculatedCost = 0;
            double extendedValue = 0;

            for (int count = 0; count < newList.size(); count++) {
                boolean deleteRecord = false;
                Map record1 = null;
                Map record2 = null;

                // Neighbour choice matches the other summary loops: the next row, the previous row
                // for the last index, or itself for a one-row list.
                if (count == newList.size() - 1) {
                    record1 = (HashMap) newList.get(count);
                    if (newList.size() == 1) {
                        record2 = (HashMap) newList.get(count);
                    } else {
                        record2 = (HashMap) newList.get(count - 1);
                    }
                } else {
                    record1 = (HashMap) newList.get(count);
                    if (newList.size() == 1) {
                        record2 = (HashMap) newList.get(count);
                    } else {
                        record2 = (HashMap) newList.get(count + 1);
                    }
                }

                String value1 = (String) record1.get(getSummaryField());
                String value2 = (String) record2.get(getSummaryField());

                if (value1 == null) {
                    value1 = "";
                }
                if (value2 == null) {
                    value2 = "";
                }

                // Unboxes without null checks. recreateExtListOnFlags always writes quantity,
                // calculatedCost and extendedValue, while quantityOriginal is only present for
                // rows with a lot, hence the 0 default.
                quantity += (Double) record1.get("quantity");
                quantityOriginal += (Double) (record1.get("quantityOriginal") == null ? new Double(0) : record1.get("quantityOriginal"));
                calculatedCost += (Double) record1.get("calculatedCost");
                extendedValue += (Double) record1.get("extendedValue");

                //Now lets see if the next record represents a different warehouse/merch
                if (!value1.equals(value2) || count == newList.size() - 1) {
                    HashMap node = new HashMap();
                    node.put(getSummaryField(), value1);
                    node.put("quantity", new Double(quantity));
                    node.put("quantityOriginal", new Double(quantityOriginal));
                    node.put("calculatedCost", new Double(calculatedCost));
                    node.put("extendedValue", new Double(extendedValue));
                    summaryList.add(node);

                    //Reset the totals
                    quantity = 0;
                    quantityOriginal = 0;
                    calculatedCost = 0;
                    extendedValue = 0;
                }

            } //for
            return summaryList;

        }
    }

    /**
     * Resets the inherited totals and adds one amount per row; no row is filtered here. The item
     * branch totals allocated and on-order quantities, and the lot branch totals quantityOriginal
     * instead.
     */
    public void setTotals(List l) {
        clearTotals();
        if (primaryCostingMethod.matches("[ALS]")) {
            for (int count = 0; count < l.size(); count++) {
                InventoryValuationViewValue record = (InventoryValuationViewValue) l.get(count);
                addToTotal("quantity", record.getAsDouble("quantity"));
                addToTotal("quantityAllocated", record.getAsDouble("quantityAllocated"));
                addToTotal("quantityOnOrder", record.getAsDouble("quantityOnOrder"));
                addToTotal("calculatedCost", record.getAsDouble("calculatedCost"));
                addToTotal("extendedValue", record.getAsDouble("extendedValue"));
            }
        } else {
            for (int count = 0; count < l.size(); count++) {
                // Lot rows can be LotFifoValue objects from recreateListOnFlags or HashMaps from
                // recreateExtListOnFlags, so both shapes are accepted.
                if (l.get(count) instanceof LotFifoValue) {
                    LotFifoValue record = (LotFifoValue) l.get(count);
                    addToTotal("quantity", record.getAsDouble("quantity"));
                    addToTotal("quantityOriginal", record.getAsDouble("quantityOriginal"));
                    addToTotal("calculatedCost", record.getAsDouble("calculatedCost"));
                    addToTotal("extendedValue", record.getAsDouble("extendedValue"));
                } else {
                    Map record = (HashMap) l.get(count);
                    addToTotal("quantity", (Double) record.get("quantity"));
                    addToTotal("quantityOriginal", (Double) record.get("quantityOriginal"));
                    addToTotal("calculatedCost", (Double) record.get("calculatedCost"));
                    addToTotal("extendedValue", (Double) record.get("extendedValue"));
                }
            }
        }
    }

    /**
     * Same totals as the list version, read from a database iterator until next returns null.
     */
    public void setTotals(EntityListIterator iterator) throws GenericEntityException {
        clearTotals();
        if (primaryCostingMethod.matches("[ALS]")) {
            InventoryValuationViewValue val = null;
            while ((val = (InventoryValuationViewValue) iterator.next()) != null) {
                addToTotal("quantity", val.getAsDouble("quantity"));
                addToTotal("quantityAllocated", val.getAsDouble("quantityAllocated"));
                addToTotal("quantityOnOrder", val.getAsDouble("quantityOnOrder"));
                addToTotal("calculatedCost", val.getAsDouble("calculatedCost"));
                addToTotal("extendedValue", val.getAsDouble("extendedValue"));
            }
            // Rewinds the iterator so the caller can read the same rows again for display. The
            // iterator is left open.
            iterator.beforeFirst();
        } else {
            LotFifoValue val = null;
            while ((val = (LotFifoValue) iterator.next()) != null) {
                addToTotal("quantity", val.getAsDouble("quantity"));
                addToTotal("quantityOriginal", val.getAsDouble("quantityOriginal"));
                addToTotal("calculatedCost", val.getAsDouble("calculatedCost"));
                addToTotal("extendedValue", val.getAsDouble("extendedValue"));
            }
            iterator.beforeFirst();
        }
    }

    /**
     * Totals the HashMap nodes built by the summary methods. Item nodes carry allocated and
     * on-order quantities, while lot nodes carry quantityOriginal.
     */
    public void setSummaryTotals(List l) {
        clearTotals();
        if (primaryCostingMethod.matches("[ALS]")) {
            for (int count = 0; count < l.size(); count++) {
                Map record = (HashMap) l.get(count);
                addToTotal("quantity", (Double) record.get("quantity"));
                addToTotal("quantityAllocated", (Double) record.get("quantityAllocated"));
                addToTotal("quantityOnOrder", (Double) record.get("quantityOnOrder"));
                addToTotal("calculatedCost", (Double) record.get("calculatedCost"));
                addToTotal("extendedValue", (Double) record.get("extendedValue"));
            }
        } else {
            for (int count = 0; count < l.size(); count++) {
                Map record = (HashMap) l.get(count);
                addToTotal("quantity", (Double) record.get("quantity"));
                addToTotal("quantityOriginal", (Double) record.get("quantityOriginal"));
                addToTotal("calculatedCost", (Double) record.get("calculatedCost"));
                addToTotal("extendedValue", (Double) record.get("extendedValue"));
            }
        }
    }

    /**
     * Formats with the inventory quantity format from the localization utilities and returns the
     * text.
     */
    public String getCostFmt(Double cost) {
        String fmtCost = "";
        NumberFormat fmt = getLocalizationUtils().getInventoryQuantityFormat();
        fmtCost = fmt.format(cost);
        return fmtCost;
    }

    public List getTotalsList() {
        return totalsList;
    }

    /**
     * An empty string leaves the current method unchanged; a null argument throws
     * NullPointerException.
     */
    public void setCostingMethod(String method) {
        if (method.length() > 0) {
            costingMethod = method;
        }
    }

    /**
     * Restores "W" if the field was cleared some other way, so setReportFile always compares
     * against a value.
     */
    public String getCostingMethod() {
        if (costingMethod == null || costingMethod.length() == 0) {
            costingMethod = "W";
        }
        return costingMethod;
    }

    public String getKeyCode() {
        return keyCode;
    }

    public void setKeyCode(String code) {
        keyCode = code;
    }

    /**
     * Integer.parseInt throws NumberFormatException for null or non-numeric text.
     */
    public void setPageSelect(String option) {
        pageSelect = Integer.parseInt(option);
    }

    public int getPageSelect() {
        return pageSelect;
    }

    public String getWarehouseCode() {
        return warehouseCode;
    }

    public void setWarehouseCode(String code) {
        warehouseCode = code;
    }

    /**
     * The label plus "Code" becomes a field name in the summary queries. For example MERCHCLASS
     * gives "merchandiseClassCode" and VENDOR gives "vendorCode".
     */
    public String getModeLabel() {
        String mode = "warehouse";
        if (currentMode == VENDOR) {
            mode = "vendor";
        } else if (currentMode == MERCHCLASS) {
            mode = "merchandiseClass";
        }
        return mode;
    }

    public int getCurrentMode() {
        return currentMode;
    }

    public static Double getPercent(Double part, Double whole) {
        return new Double("0");
    }

    /**
     * Clears totalsList only on a real mode change, so setting the same mode again keeps the list
     * already built.
     */
    public void setCurrentMode(int mode) {
        Debug.logInfo(null, "setMode() mode: " + mode, module);
        if (currentMode != mode) {
            totalsList.clear();
            currentMode = mode;
        }
    }

    /**
     * Reports 0 when totalsList is null, which setTotalsList can leave if getCurrentList returns
     * null.
     */
    public int getCurrentListSize() {
        int size = 0;
        if (totalsList != null) {
            size = totalsList.size();
        }
        Debug.logInfo(null, "getCurrentListSize() size: " + size, module);
        return size;
    }

    /**
     * getArgValue never returns null, so a missing argument compares as "". An absent keyCode
     * argument counts as unchanged only while keyCode is also "".
     */
    public boolean conditionsChanged() {
        return (!getArgValue("keyCode").equals(keyCode)) || (!getArgValue("warehouseCode").equals(warehouseCode));
    }

    public void setTotalsList() throws GenericEntityException {

        Debug.logInfo(null, "getTotalsList() START", module);
        boolean conditionsChanged = conditionsChanged();
        Debug.logInfo(null, "getTotalsList() newMode: " + currentMode + "  curMode: " + currentMode + "   conditionsChanged: " + conditionsChanged, module);
        if ((totalsList != null) && (!conditionsChanged)) {
            Debug.logInfo(null, "getTotalsList() RETURNING ALREADY SET LIST: " + totalsList.size(), module);
        }
        // totalsList takes whatever getCurrentList returns at this call; the check above only
        // affects logging.
        totalsList = getCurrentList();
    }

    /**
     * Stores the list through the base class, then derives the sort and detail flags and publishes
     * them with the company info, a timestamp and the costing settings as report parameters. It
     * then rebuilds the CSV columns. Anyone who calls this must set their own CSV columns
     * afterwards, as setWhSumList and setFifoSumList do.
     */
    @Override
    public void setCurrentList(List l) {
        super.setCurrentList(l);
        System.out.println("Page selected = " + pageSelect);
        System.out.println("Method = " + primaryCostingMethod);

        // Date stamp used for the report header, taken at the time of this call.
        SimpleDateFormat dateformat = new SimpleDateFormat("MM/dd/yy hh:mm:ss");

        if (sortOption == 2) {
            this.sort2flag = true;
        } else {
            this.sort2flag = false;
        }

        if (sortOption == 7) {
            this.sort7flag = true;
        } else {
            this.sort7flag = false;
        }

        // Only exact "D" counts as detail here; "S" and any other value set detailSummary to
        // false.
        if (reportOption.equals("D")) {
            this.detailSummary = true;
        } else {
            this.detailSummary = false;
        }

        this.addParameter("companyInfo", getCompanyInfo());
        this.addParameter("dateAndTime", dateformat.format(new Date()));
        this.addParameter("inquiryOption", inquiryOption);
        this.addParameter("primaryCostingMethod", primaryCostingMethod);
        this.addParameter("negativeOnHandAtZero", negativeOnHandAtZero);
        this.addParameter("sortOption", sortOption);
        this.addParameter("sort2flag", new Boolean(sort2flag));
        this.addParameter("sort7flag", new Boolean(sort7flag));
        this.addParameter("detailSummary", new Boolean(detailSummary));

        // currentMode FIFO matches none of these branches, so no header parameter is added by this
        // call.
        if (getCurrentMode() == WAREHOUSE) {
            addParameter("header", "warehouse");
        } else if (getCurrentMode() == MERCHCLASS) {
            addParameter("header", "merchandiseClass");
        } else if (getCurrentMode() == VENDOR) {
            addParameter("header", "vendor");
        }

        // Publishes grandTotals as it stands now. Within setWhSumList this runs before the new
        // totals are computed.
        this.addParameter("grandTotals", grandTotals);
        setCsvXLSFields();
    }

    /**
     * Iterator counterpart of setCurrentList. It publishes the same parameters and CSV columns, so
     * changes to either method belong in both.
     */
    @Override
    public void setCurrentListIterator(EntityListIterator currentListIterator) {
        super.setCurrentListIterator(currentListIterator);
        System.out.println("Page selected = " + pageSelect);
        System.out.println("Method = " + primaryCostingMethod);

        SimpleDateFormat dateformat = new SimpleDateFormat("MM/dd/yy hh:mm:ss");

        if (sortOption == 2) {
            this.sort2flag = true;
        } else {
            this.sort2flag = false;
        }

        if (sortOption == 7) {
            this.sort7flag = true;
        } else {
            this.sort7flag = false;
        }

        if (reportOption.equals("D")) {
            this.detailSummary = true;
        } else {
            this.detailSummary = false;
        }

        this.addParameter("companyInfo", getCompanyInfo());
        this.addParameter("dateAndTime", dateformat.format(new Date()));
        this.addParameter("inquiryOption", inquiryOption);
        this.addParameter("primaryCostingMethod", primaryCostingMethod);
        this.addParameter("negativeOnHandAtZero", negativeOnHandAtZero);
        this.addParameter("sortOption", sortOption);
        this.addParameter("sort2flag", new Boolean(sort2flag));
        this.addParameter("sort7flag", new Boolean(sort7flag));
        this.addParameter("detailSummary", new Boolean(detailSummary));

        if (getCurrentMode() == WAREHOUSE) {
            addParameter("header", "warehouse");
        } else if (getCurrentMode() == MERCHCLASS) {
            addParameter("header", "merchandiseClass");
        } else if (getCurrentMode() == VENDOR) {
            addParameter("header", "vendor");
        }

        this.addParameter("grandTotals", grandTotals);
        setCsvXLSFields();
    }

    /**
     * Chooses CSV and spreadsheet export columns from reportOption, sortOption,
     * primaryCostingMethod and pageSelect, then stores them with setCsvFields.
     */
    public void setCsvXLSFields() {
        List csv = new ArrayList();
        // Only "S" selects the summary columns; every other reportOption gets the detail columns.
        if (reportOption.equals("S")) //Summary section
        {
            // Warehouse, item, bin, sequence and merchandise-with-warehouse sorts share one column
            // layout. A sortOption outside 1 to 9 adds only the value column at the end.
            if ((sortOption == 1) || (sortOption == 2) || (sortOption == 3) || (sortOption == 4) || (sortOption == 7) || (sortOption == 8) || (sortOption == 9)) {
                csv.add(setCsvField("warehouseCode", "warehouseCode", null, null));
                csv.add(setCsvField("itemCode", "itemNumber", null, null));
                csv.add(setCsvField("description1", "description", null, null));

                // Lot methods "F" and "G" and the merchandise-with-warehouse sorts 8 and 9 add the
                // merchandise class column.
                if (primaryCostingMethod.equals("F") || primaryCostingMethod.equals("G") || (sortOption == 8) || (sortOption == 9)) {
                    csv.add(setCsvField("merchandiseClassCode", "merchandiseClassCode.short", null, null));
                }

                csv.add(setCsvField("quantity", "onHand", null, JspFunctions.QUANTITY));

                if (primaryCostingMethod.equals("A") || primaryCostingMethod.equals("A") || primaryCostingMethod.equals("L")) {
                    csv.add(setCsvField("quantityAllocated", "allocated", null, JspFunctions.QUANTITY));
                    csv.add(setCsvField("quantityOnOrder", "OnOrder", null, JspFunctions.QUANTITY));
                }
            } else if (sortOption == 5) {
                csv.add(setCsvField("warehouseCode", "warehouseCode", null, null));
                csv.add(setCsvField("itemCode", "itemNumber", null, null));
                csv.add(setCsvField("description1", "description", null, null));
                csv.add(setCsvField("merchandiseClassCode", "merchandiseClassCode.short", null, null));
                csv.add(setCsvField("quantity", "onHand", null, JspFunctions.QUANTITY));

                if (primaryCostingMethod.equals("A") || primaryCostingMethod.equals("A") || primaryCostingMethod.equals("L")) {
                    csv.add(setCsvField("quantityAllocated", "allocated", null, JspFunctions.QUANTITY));
                    csv.add(setCsvField("quantityOnOrder", "OnOrder", null, JspFunctions.QUANTITY));
                }
            } else if (sortOption == 6) {
                csv.add(setCsvField("warehouseCode", "warehouseCode", null, null));
                csv.add(setCsvField("itemCode", "itemNumber", null, null));
                csv.add(setCsvField("description1", "description", null, null));
                if (primaryCostingMethod.equals("F") || primaryCostingMethod.equals("G")) {
                    csv.add(setCsvField("merchandiseClassCode", "merchandiseClassCode.short", null, null));
                } else {
                    csv.add(setCsvField("vendorCode", "vendorCode", null, null));
                }

                csv.add(setCsvField("quantity", "onHand", null, JspFunctions.QUANTITY));

                if (primaryCostingMethod.equals("A") || primaryCostingMethod.equals("A") || primaryCostingMethod.equals("L")) {
                    csv.add(setCsvField("quantityAllocated", "allocated", null, JspFunctions.QUANTITY));
                    csv.add(setCsvField("quantityOnOrder", "OnOrder", null, JspFunctions.QUANTITY));
                }
            }

            // Item-level methods label the value column totalValue; every other method labels it
            // lotValue.
            if (primaryCostingMethod.equals("A") || primaryCostingMethod.equals("L") || primaryCostingMethod.equals("S")) {
                csv.add(setCsvField("extendedValue", "totalValue", null, JspFunctions.COST));

            } else {
                csv.add(setCsvField("extendedValue", "lotValue", null, JspFunctions.COST));
            }
        } else {  //Detail section 

            csv.add(setCsvField("warehouseCode", "warehouseCode", null, null));
            csv.add(setCsvField("itemCode", "itemNumber", null, null));
            csv.add(setCsvField("description1", "description", null, null));
            csv.add(setCsvField("merchandiseClassCode", "merchandiseClassCode.short", null, null));
            csv.add(setCsvField("vendorCode", "vendorCode", null, null));
            csv.add(setCsvField("binLocation", "binLocation", null, null));
            // The catalog page column appears only on page 2.
            if (getPageSelect() == 2) {
                csv.add(setCsvField("catalogPage", "catalogPageNumber", null, null));
            }
            if (sort7flag) {
            }
            // Item-level methods export warehouse item columns with unit and total cost. Other
            // methods export lot columns such as receipt date, reference and original quantity.
            if (primaryCostingMethod.equals("A") || primaryCostingMethod.equals("L") || primaryCostingMethod.equals("S")) {
                csv.add(setCsvField("stockingUomCode", "unitOfMeasure", null, null));
                csv.add(setCsvField("quantity", "onHand", null, JspFunctions.QUANTITY));
                csv.add(setCsvField("quantityAllocated", "allocated", null, JspFunctions.QUANTITY));
                csv.add(setCsvField("quantityOnOrder", "OnOrder", null, JspFunctions.QUANTITY));
                csv.add(setCsvField("calculatedCost", "unitCost", null, JspFunctions.COST));
                csv.add(setCsvField("extendedValue", "totalValue", null, JspFunctions.COST));

            } else {	//LIFO/FIFO
                csv.add(setCsvField("extendedValue", "lotValue", null, null));
                csv.add(setCsvField("dateReceived", "dateReceived.short", null, null));
                csv.add(setCsvField("reference", "reference", null, null));
                csv.add(setCsvField("quantityOriginal", "originalQuantity.short", null, JspFunctions.QUANTITY));
                csv.add(setCsvField("quantity", "onHand", null, JspFunctions.QUANTITY));
                csv.add(setCsvField("calculatedCost", "unitCost", null, JspFunctions.COST));
                csv.add(setCsvField("extendedValue", "lotValue", null, JspFunctions.COST));
            }
        }
        // Replaces any previously set columns with this list.
        setCsvFields(csv);
    }

    /**
     * Collapses the current list of BaseValue lot rows into one map per run of equal warehouseCode
     * and itemCode. Each map takes the first row's fields plus the summed quantity and
     * extendedValue. The rows must be grouped by warehouse and item and have non-null
     * warehouseCode and itemCode.
     */
    public List getFIFOLIFOSummaryList() {
        List l = new LinkedList();
        if ((pageSelect == 2) && (primaryCostingMethod.equals("L") || primaryCostingMethod.equals("G")) && reportOption.equals("S")) {
        }

        // A null current list is treated as empty, which makes the result empty.
        List tempList = getCurrentList();
        if (tempList == null) {
            tempList = new LinkedList();
        }
        String warehouseCode = "";
        String itemCode = "";
        double quantity = 0;
        double extendedValue = 0;
        Map m = new HashMap();
        for (int i = 0; i < tempList.size(); i++) {
            BaseValue val = (BaseValue) tempList.get(i);
            // The first row seeds the keys and the output map; it then falls into the matching
            // branch below, so its amounts are counted once.
            if (i == 0) {
                warehouseCode = val.getString("warehouseCode");
                itemCode = val.getString("itemCode");
                m = new HashMap();
                m.putAll(val.getAllFields());
                m.put("description1", val.getString("description1"));
                m.put("merchandiseClassCode", val.getString("merchandiseClassCode"));
            }
            // Example: rows W1/I1 qty 2, W1/I1 qty 3, W1/I2 qty 1 give I1 with quantity 5 and I2
            // with quantity 1.
            if (warehouseCode.equals(val.getString("warehouseCode")) && itemCode.equals(val.getString("itemCode"))) {
                quantity += val.getAsDouble("quantity");
                extendedValue += val.getAsDouble("extendedValue");
            } else {
                m.put("quantity", quantity);
                m.put("extendedValue", extendedValue);
                l.add(m);
                warehouseCode = val.getString("warehouseCode");
                itemCode = val.getString("itemCode");
                m = new HashMap();
                m.putAll(val.getAllFields());
                m.put("description1", val.getString("description1"));
                m.put("merchandiseClassCode", val.getString("merchandiseClassCode"));
                quantity = val.getAsDouble("quantity");
                extendedValue = val.getAsDouble("extendedValue");
            }
        }
        // Flushes the group still open after the loop; a non-empty list always yields at least one
        // map.
        if (tempList.size() > 0) {
            m.put("quantity", quantity);
            m.put("extendedValue", extendedValue);
            l.add(m);
        }
        return l;
    }

    /**
     * Map-based counterpart of getFIFOLIFOSummaryList for the HashMap rows produced by
     * recreateExtListOnFlags, with the same grouping by adjacent warehouseCode and itemCode.
     */
    public List getFIFOLIFOSummaryOutputList() {
        List l = new LinkedList();
        List tempList = getCurrentList();
        if (tempList == null) {
            tempList = new LinkedList();
        }

        String warehouseCode = "";
        String itemCode = "";
        double quantity = 0;
        double extendedValue = 0;
        Map m = new HashMap();
        for (int i = 0; i < tempList.size(); i++) {
            Map temp = (HashMap) tempList.get(i);
            if (i == 0) {
                warehouseCode = (String) temp.get("warehouseCode");
                itemCode = (String) temp.get("itemCode");
                m = new HashMap();
                m.putAll(temp);
                m.put("description1", (String) temp.get("description1"));
                m.put("merchandiseClassCode", (String) temp.get("merchandiseClassCode"));
            }
            if (warehouseCode.equals((String) temp.get("warehouseCode")) && itemCode.equals((String) temp.get("itemCode"))) {
                // Unboxes quantity and extendedValue directly, so each row must carry both as
                // Double values, as recreateExtListOnFlags writes them.
                quantity += (Double) temp.get("quantity");
                extendedValue += (Double) temp.get("extendedValue");
            } else {
                m.put("quantity", quantity);
                m.put("extendedValue", extendedValue);
                l.add(m);

                warehouseCode = (String) temp.get("warehouseCode");
                itemCode = (String) temp.get("itemCode");
                m = new HashMap();
                m.putAll(temp);
                m.put("description1", (String) temp.get("description1"));
                m.put("merchandiseClassCode", (String) temp.get("merchandiseClassCode"));
                quantity = (Double) temp.get("quantity");
                extendedValue = (Double) temp.get("extendedValue");
            }
        }
        if (tempList.size() > 0) {
            m.put("quantity", quantity);
            m.put("extendedValue", extendedValue);
            l.add(m);
        }
        return l;
    }

    /**
     * Reads a named argument stored on the page and casts it to String. It returns "" when the
     * argument is absent and prints the name and value to standard output.
     */
    public String getArgValue(String argName) {
        String retValue = "";

        if (this.get(argName) != null) {
            retValue = (String) this.get(argName);
        }
        System.out.println(argName + "-" + retValue);
        return retValue;
    }

    /**
     * Returns every WarehouseItem record ordered by warehouseCode.
     */
    public List getWarehouseTotalsList() throws GenericEntityException {
        List ob = new ArrayList(1);
        List wh = new ArrayList(1);
        ob.add("warehouseCode");
        GenericDelegator delegator = getDelegator();
        wh = delegator.findAll("WarehouseItem", ob);
        return wh;
    }

    /**
     * Builds the list of extended standard, last and average cost per display code
     * @throws Exception 
     */
    public void setWhSumList() throws Exception {
        // Builds a grouped query over WarehouseItemCalc and merges rows that share a code. In
        // merchandise class mode with a warehouse argument it merges again by displayCode. It then
        // publishes the list, CSV columns and grand totals.
        Debug.logInfo(null, "getWhSumList() START", module);
        // For example "warehouseCode" in warehouse mode or "vendorCode" in vendor mode; this field
        // both groups the query and keys the merge below.
        String code = this.getModeLabel() + "Code";
        List sumList = new ArrayList();
        DynamicViewEntity dve = new DynamicViewEntity();
        dve.setEntityName("SumValuation");
        dve.addMemberEntity("WIC", "WarehouseItemCalc");
        List conditions = new ArrayList(2);

        System.out.println("\ncode for display code is: " + code);
        if (currentMode == WAREHOUSE) {
            // In warehouse mode displayCode is the calculated row's warehouseCode, and it is the
            // grouping column.
            dve.addAlias("WIC", "displayCode", code, "displayCode", null, Boolean.TRUE, null);
            dve.addAlias("WIC", "warehouseCode", null, null, null, Boolean.FALSE, null);
            // The warehouseCode argument goes to the shared condition builder, which adds its
            // condition to conditions.
            getDatabaseUtil().addToConditionString("WarehouseItemCalc", "warehouseCode", getArgValue("warehouseCode"), conditions, false, true);

            //filter warehouse item if catalog page entered
            if (getArgValue("catalogPage") != null && !getArgValue("catalogPage").trim().isEmpty()) {
                // Item is joined only when a catalog page filter is given, with catalogPage
                // grouped and taken through the "last" aggregate.
                dve.addMemberEntity("I", "Item");
                dve.addAlias("I", "catalogPage", null, null, null, Boolean.TRUE, "last");
                getDatabaseUtil().addToConditionString("Item", "catalogPage", getArgValue("catalogPage"), conditions, false, true);
                dve.addViewLink("WIC", "I", Boolean.FALSE, UtilMisc.< ModelKeyMap>toList(new ModelKeyMap("itemCode", "itemCode")));
            }
        } else {
            // Merchandise class and vendor codes live on Item, so Item is always joined here and
            // displayCode is grouped from that item field.
            dve.addMemberEntity("I", "Item");
            dve.addViewLink("WIC", "I", Boolean.FALSE, UtilMisc.< ModelKeyMap>toList(new ModelKeyMap("itemCode", "itemCode")));
            dve.addAlias("I", "catalogPage", null, null, null, Boolean.TRUE, "last");
            getDatabaseUtil().addToConditionString("Item", "catalogPage", getArgValue("catalogPage"), conditions, false, true);
            dve.addAlias("I", "displayCode", code, "displayCode", null, Boolean.TRUE, null);
            dve.addAlias("I", code, code, "merchCode", null, Boolean.FALSE, null);
            // With a warehouse argument, warehouseCode becomes a grouping column too. The query
            // can then return several rows per code, one per warehouse.
            if (getArgValue("warehouseCode") != null && !getArgValue("warehouseCode").trim().equals("")) {
                dve.addAlias("WIC", "warehouseCode", null, null, null, Boolean.TRUE, null);
                getDatabaseUtil().addToConditionString("WarehouseItemCalc", "warehouseCode", getArgValue("warehouseCode"), conditions, false, true);
            }
            // Filters on the mode's code field on Item using the keyCode argument.
            getDatabaseUtil().addToConditionString("Item", code, getArgValue("keyCode"), conditions, false, true);
        }


        // Each result row carries the summed extended standard, last and average values and the
        // count of calculated rows in its group.
        dve.addAlias("WIC", "extendedStandard", "extendedStandard", "extendedStandard", null, Boolean.FALSE, "sum");
        dve.addAlias("WIC", "extendedLast", "extendedLast", "extendedLast", null, Boolean.FALSE, "sum");
        dve.addAlias("WIC", "extendedAverage", "extendedAverage", "extendedAverage", null, Boolean.FALSE, "sum");
        dve.addAlias("WIC", "recordCount", null, "recordCount", null, Boolean.FALSE, "count");

        List orderBy = new ArrayList(1);
        orderBy.add("displayCode");
        Map args = new HashMap();
        args.put("dve", dve);
        args.put("conditions", conditions);
        args.put("orderBy", orderBy);
        sumList = getDatabaseUtil().getList(args);

        String warehouseCode = "";
        Double extendedStandard = 0.0;
        Double extendedLast = 0.0;
        Double extendedAverage = 0.0;
        Long recordCount = 0L;
        Map outputMap = new HashMap();
        List outputList = new LinkedList();
        // Rows are ordered by displayCode, so rows with the same trimmed code value are adjacent
        // and are merged. Example: codes X (100), X (50), Y (20) give X 150 and Y 20 in
        // extendedStandard.
        for (int i = 0; i < sumList.size(); i++) {
            Map val = (Map) sumList.get(i);

            if (i == 0) {
                outputMap = new HashMap();
                outputMap.putAll(val);
                // The code field must be non-null in every row, since its toString is taken
                // without a check.
                warehouseCode = val.get(code).toString().trim();
            }

            // A new code closes the running sums into the current map and starts fresh sums from
            // this row. The first row falls into the else branch instead, which adds its amounts
            // to the zero starting sums.
            if (!warehouseCode.equals(val.get(code).toString().trim())) {
                warehouseCode = val.get(code).toString().trim();
                outputMap.put("extendedStandard", extendedStandard);
                outputMap.put("extendedLast", extendedLast);
                outputMap.put("extendedAverage", extendedAverage);
                outputMap.put("recordCount", recordCount);
                outputList.add(outputMap);

                outputMap = new HashMap();
                outputMap.putAll(val);
                extendedStandard = (Double) val.get("extendedStandard");
                extendedLast = (Double) val.get("extendedLast");
                extendedAverage = (Double) val.get("extendedAverage");
                recordCount = (Long) val.get("recordCount");
            } else {
                //keep adding 
                extendedStandard += (Double) val.get("extendedStandard");
                extendedLast += (Double) val.get("extendedLast");
                extendedAverage += (Double) val.get("extendedAverage");
                recordCount += (Long) val.get("recordCount");

            }

            // The last row always flushes the group still open.
            if (i == sumList.size() - 1) {
                outputMap.put("extendedStandard", extendedStandard);
                outputMap.put("extendedLast", extendedLast);
                outputMap.put("extendedAverage", extendedAverage);
                outputMap.put("recordCount", recordCount);
                outputList.add(outputMap);
            }
        } //for i

        sumList = outputList;
        Debug.logInfo(null, "in setWhSumList(), WhSum list size: " + sumList.size(), module);

        // Publishes the condition and order lists as text parameters for the report.
        setQuerySet(conditions);
        List orderByToDisplay = new ArrayList(1);
        orderByToDisplay.add(code);
        setOrderSet(orderByToDisplay);

        if (currentMode == MERCHCLASS) {
            //If a warehouse is entered, combine the rows of the same merch class
            Map fldMap = null;
            // Runs only when a warehouse argument is given, which is when the query grouped by
            // warehouse as well.
            if (!getArgValue("warehouseCode").trim().equalsIgnoreCase("")) {
                List aggregateList = new ArrayList();
                Map aggregateMap = null;

                Double extendedStandardSum = 0.0;
                Double extendedLastSum = 0.0;
                Double extendedAverageSum = 0.0;
                Long recordCountSum = 0L;
                String codeValue_prev = "";
                // Example: displayCode values X, X, Y. Index 0 only starts sums for X, index 1
                // adds to X, and index 2 emits X and then Y on its own. A single-row list takes
                // the matching branch and is emitted at once.
                for (int i = 0; i < sumList.size(); i++) {
                    fldMap = (Map) sumList.get(i);
                    String codeValue = (String) fldMap.get("displayCode");
                    if (sumList.size() == 1) {
                        codeValue_prev = codeValue;
                    }



                    if (codeValue.equals(codeValue_prev)) {
                        extendedStandardSum += (Double) fldMap.get("extendedStandard");
                        extendedLastSum += (Double) fldMap.get("extendedLast");
                        extendedAverageSum += (Double) fldMap.get("extendedAverage");
                        recordCountSum += (Long) fldMap.get("recordCount");
                        if (i == sumList.size() - 1) {
                            GenericValue mdseVal = this.getDelegator().findByPrimaryKey("MerchandiseClass", UtilMisc.toMap("merchandiseClassCode", codeValue, "warehouseCode", ""));
                            mdseVal.getString("description");
                            aggregateMap = new HashMap();
                            aggregateMap.put("displayCode", codeValue);
                            aggregateMap.put("extendedStandard", extendedStandardSum);
                            aggregateMap.put("extendedLast", extendedLastSum);
                            aggregateMap.put("extendedAverage", extendedAverageSum);
                            aggregateMap.put("recordCount", recordCountSum);
                            aggregateList.add(aggregateMap);
                            System.out.println("\nsummarized mdse class: " + codeValue + " extendedStandard" + extendedStandardSum);
                        }
                    } else {
                        // An empty previous code means this is the first row, so nothing is
                        // emitted yet.
                        if (!codeValue_prev.equals("")) {
                            GenericValue mdseVal = this.getDelegator().findByPrimaryKey("MerchandiseClass", UtilMisc.toMap("merchandiseClassCode", codeValue_prev, "warehouseCode", ""));
                            String name = mdseVal == null ? "" : mdseVal.getString("description");
                            aggregateMap = new HashMap();
                            aggregateMap.put("displayCode", codeValue_prev);
                            aggregateMap.put("extendedStandard", extendedStandardSum);
                            aggregateMap.put("extendedLast", extendedLastSum);
                            aggregateMap.put("extendedAverage", extendedAverageSum);
                            aggregateMap.put("recordCount", recordCountSum);
                            aggregateList.add(aggregateMap);

                            // A code change on the last row emits the finished group and then the
                            // last row alone from its own values.
                            if (i == sumList.size() - 1) {
                                mdseVal = this.getDelegator().findByPrimaryKey("MerchandiseClass", UtilMisc.toMap("merchandiseClassCode", codeValue, "warehouseCode", ""));
                                name = mdseVal.getString("description");
                                aggregateMap = new HashMap();
                                aggregateMap.put("displayCode", codeValue);
                                aggregateMap.put("extendedStandard", (Double) fldMap.get("extendedStandard"));
                                aggregateMap.put("extendedLast", (Double) fldMap.get("extendedLast"));
                                aggregateMap.put("extendedAverage", (Double) fldMap.get("extendedAverage"));
                                aggregateMap.put("recordCount", (Long) fldMap.get("recordCount"));

                                aggregateList.add(aggregateMap);
                            }
                        }
                        codeValue_prev = codeValue;
                        extendedStandardSum = (Double) fldMap.get("extendedStandard");
                        extendedLastSum = (Double) fldMap.get("extendedLast");
                        extendedAverageSum = (Double) fldMap.get("extendedAverage");
                        recordCountSum = (Long) fldMap.get("recordCount");

                    }
                }
                sumList = aggregateList;
            }
        }
        // Publishes the list through the override, which also installs the detail CSV columns. The
        // columns below replace them, so they must come after this call.
        setCurrentList(sumList);
        List csv = new ArrayList();
        csv.add(setCsvField("displayCode", this.getModeLabel(), null, null));
        csv.add(setCsvField("extendedStandard", "inventoryValuation.standardCost", null, null));
        csv.add(setCsvField("extendedLast", "inventoryValuation.lastCost", null, null));
        csv.add(setCsvField("extendedAverage", "inventoryValuation.averageCost", null, null));
        csv.add(setCsvField("recordCount", "inventoryValuation.itemCount", null, null));
        setCsvFields(csv);

        // Totals restart here so the grand totals cover exactly the rows just published.
        clearTotals();
        for (int count = 0; count < sumList.size(); count++) {
            Map record = (Map) sumList.get(count);

            addToTotal("extendedStandard", (Double) record.get("extendedStandard"));
            addToTotal("extendedLast", (Double) record.get("extendedLast"));
            addToTotal("extendedAverage", (Double) record.get("extendedAverage"));
            // recordCount comes from a count aggregate and can be Long or Double, so the value is
            // passed to the addToTotal overload matching its runtime type.
            if (record.get("recordCount") instanceof Double) {
                addToTotal("recordCount", (Double) record.get("recordCount"));
            } else {
                addToTotal("recordCount", (Long) record.get("recordCount"));
            }
        }

        // Stored for getWhGrandTotals and published as whGrandTotals. The grandTotals parameter
        // published inside setCurrentList above still held the previous value.
        grandTotals = getTotals();
        this.addParameter("whGrandTotals", grandTotals);
    }

    public Map getWhGrandTotals() throws Exception {
        return grandTotals;
    }

    /**
     * Sums lot value, quantity times unitCost, per warehouse, merchandise class or vendor from
     * LotFifo joined to WarehouseItem. It attaches a description and each row's percentage of the
     * grand total, then publishes the rows, CSV columns and fifoGrandTotal.
     */
    public void setFifoSumList() throws Exception {
        Debug.logInfo(null, "getFifoSumList() START", module);
        List sumList = new ArrayList();
        List newList = new ArrayList();
        Map fldMap = new HashMap();
        Map newMap = new HashMap();
        String descName = "name";
        try {
            String code = this.getModeLabel() + "Code"; //can be vendorCode, warehouseCode, merchandiseClassCode
            System.out.println("\n\n in setFifoSumList() code string is:" + code);
            DynamicViewEntity dve = new DynamicViewEntity();
            dve.setEntityName("SumValuation");
            dve.addMemberEntity("LFC", "LotFifo");
            // The lot's warehouseCode is always a grouping column, so every mode first returns at
            // least one row per code and warehouse.
            dve.addAlias("LFC", "warehouseCode", "warehouseCode", "warehouseCode", null, Boolean.TRUE, null);
            dve.addMemberEntity("WI", "WarehouseItem");
            dve.addViewLink("LFC", "WI", Boolean.FALSE, UtilMisc.< ModelKeyMap>toList(new ModelKeyMap("warehouseCode", "warehouseCode"), new ModelKeyMap("itemCode", "itemCode")));

            List conditions = new ArrayList();

            if (currentMode == WAREHOUSE) {
                // Warehouse mode joins Warehouse to group by and return its name. displayCode
                // reads the lot's warehouseCode.
                dve.addMemberEntity("W", "Warehouse");
                dve.addViewLink("LFC", "W", Boolean.FALSE, UtilMisc.< ModelKeyMap>toList(new ModelKeyMap("warehouseCode", "warehouseCode")));
                dve.addAlias("W", descName, descName, descName, null, Boolean.TRUE, null);
                dve.addAlias("LFC", "displayCode", code, "displayCode", null, Boolean.FALSE, null);

                getDatabaseUtil().addToConditionString("LotFifo", "warehouseCode", getArgValue("warehouseCode"), conditions, false, true);
                //filter warehouse item if catalog page entered
                if (getArgValue("catalogPage") != null && !getArgValue("catalogPage").trim().isEmpty()) {
                    dve.addMemberEntity("I", "Item");
                    dve.addAlias("I", "catalogPage", null, null, null, Boolean.TRUE, "last");
                    getDatabaseUtil().addToConditionString("Item", "catalogPage", getArgValue("catalogPage"), conditions, false, true);
                    dve.addViewLink("LFC", "I", Boolean.FALSE, UtilMisc.< ModelKeyMap>toList(new ModelKeyMap("itemCode", "itemCode")));
                }
            } else {
                // Other modes join Item for the merchandise class or vendor code and group by it.
                dve.addMemberEntity("I", "Item");
                dve.addViewLink("LFC", "I", Boolean.FALSE, UtilMisc.< ModelKeyMap>toList(new ModelKeyMap("itemCode", "itemCode")));

                if (getArgValue("catalogPage") != null && !getArgValue("catalogPage").trim().isEmpty()) {
                    dve.addAlias("I", "catalogPage", null, null, null, Boolean.TRUE, "last");
                    getDatabaseUtil().addToConditionString("Item", "catalogPage", getArgValue("catalogPage"), conditions, false, true);
                }
                dve.addAlias("I", "displayCode", code, "displayCode", null, Boolean.TRUE, null);
                dve.addAlias("I", code, code, code, null, Boolean.TRUE, null);

                // Merchandise class descriptions are looked up after the query, so no join is
                // added. Vendor mode joins Vendor and groups by its name.
                if (currentMode == MERCHCLASS) {
                    descName = "description";
                } else {
                    descName = "name";
                    dve.addMemberEntity("V", "Vendor");
                    dve.addViewLink("I", "V", Boolean.FALSE, UtilMisc.< ModelKeyMap>toList(new ModelKeyMap("vendorCode", "vendorCode")));
                    dve.addAlias("V", descName, descName, descName, null, Boolean.TRUE, null);
                }

                getDatabaseUtil().addToConditionString("Item", code, getArgValue("keyCode"), conditions, false, true);
                getDatabaseUtil().addToConditionString("LotFifo", "warehouseCode", getArgValue("warehouseCode"), conditions, false, true);
            }

            // Builds the expression quantity * unitCost on the lot, summed per group as
            // extendedCost. Example: lots 2 at 5 and 3 at 4 give 22.
            ModelViewEntity.ComplexAliasField quantity = new ModelViewEntity.ComplexAliasField("LFC", "quantity", null);
            ModelViewEntity.ComplexAliasField unitCost = new ModelViewEntity.ComplexAliasField("LFC", "unitCost", null);
            ModelViewEntity.ComplexAlias product = new ModelViewEntity.ComplexAlias("*");
            product.addComplexAliasMember(quantity);
            product.addComplexAliasMember(unitCost);
            dve.addAlias("LFC", "extendedCost", null, "extendedCost", Boolean.FALSE, Boolean.FALSE, "sum", product);
            dve.addAlias("LFC", "recordCount", "warehouseCode", "recordCount", Boolean.FALSE, Boolean.FALSE, "count");

            List orderBy = new ArrayList(1);
            orderBy.add("displayCode");

            // The description column is selected only when the query joined an entity that has it,
            // which is every mode except merchandise class.
            List fieldsToSelect = new LinkedList();
            fieldsToSelect.add(code);
            fieldsToSelect.add("displayCode");
            fieldsToSelect.add("warehouseCode");
            if (currentMode != MERCHCLASS) {
                fieldsToSelect.add(descName);
            }
            fieldsToSelect.add("extendedCost");
            fieldsToSelect.add("recordCount");
            HashMap args = new HashMap();
            args.put("dve", dve);
            args.put("conditions", conditions);
            args.put("fieldsToSelect", fieldsToSelect);
            args.put("orderBy", orderBy);

            // Publishes the condition and order text before the query runs, so they are set even
            // if the query fails.
            setQuerySet(conditions);
            List orderByToDisplay = new ArrayList(1);
            orderByToDisplay.add(code);
            setOrderSet(orderByToDisplay);
            sumList = getDatabaseUtil().getList(args);
            Debug.logInfo(null, "getFifoSumList() list size: " + sumList.size(), module);

            //For the MerchandiseClass section, we need to summarize the list if Merchandise is selected.
            if (currentMode == MERCHCLASS) {
                // Without a warehouse argument the rows per warehouse are merged into one row per
                // class, by the same adjacent-code rule as setWhSumList, and each class gets its
                // description.
                if (getArgValue("warehouseCode").trim().equalsIgnoreCase("")) {
                    List aggregateList = new ArrayList();
                    Map aggregateMap = null;

                    Double extendedCostSum = 0.0;
                    String codeValue_prev = "";
                    for (int i = 0; i < sumList.size(); i++) {
                        fldMap = (Map) sumList.get(i);
                        String codeValue = (String) fldMap.get("displayCode");
                        // A null class code becomes "", which also marks the state before the
                        // first group.
                        codeValue = codeValue == null ? "" : codeValue;
                        Double extendedCost = (Double) fldMap.get("extendedCost");

                        if (sumList.size() == 1) {
                            codeValue_prev = codeValue;
                        }

                        if (codeValue.equals(codeValue_prev)) {
                            extendedCostSum += extendedCost;
                            if (i == sumList.size() - 1) {
                                GenericValue mdseVal = this.getDelegator().findByPrimaryKey("MerchandiseClass", UtilMisc.toMap("merchandiseClassCode", codeValue, "warehouseCode", ""));
                                String name = mdseVal.getString("description");
                                aggregateMap = new HashMap();
                                aggregateMap.put(descName, name);
                                aggregateMap.put("displayCode", codeValue);
                                aggregateMap.put("extendedCost", extendedCostSum);
                                aggregateList.add(aggregateMap);
                            }
                        } else {
                            if (!codeValue_prev.equals("")) {
                                GenericValue mdseVal = this.getDelegator().findByPrimaryKey("MerchandiseClass", UtilMisc.toMap("merchandiseClassCode", codeValue_prev, "warehouseCode", ""));
                                String name = mdseVal == null ? "" : mdseVal.getString("description");
                                aggregateMap = new HashMap();
                                aggregateMap.put(descName, name);
                                aggregateMap.put("displayCode", codeValue_prev);
                                aggregateMap.put("extendedCost", extendedCostSum);
                                aggregateList.add(aggregateMap);

                                if (i == sumList.size() - 1) {
                                    mdseVal = this.getDelegator().findByPrimaryKey("MerchandiseClass", UtilMisc.toMap("merchandiseClassCode", codeValue, "warehouseCode", ""));
                                    name = mdseVal.getString("description");
                                    aggregateMap = new HashMap();
                                    aggregateMap.put(descName, name);
                                    aggregateMap.put("displayCode", codeValue);
                                    aggregateMap.put("extendedCost", extendedCost);
                                    aggregateList.add(aggregateMap);
                                }
                            }
                            codeValue_prev = codeValue;
                            extendedCostSum = extendedCost;
                        }
                    }
                    sumList = aggregateList;
                } else {
                    //set the description for Merchandise class
                    List filteredList = new ArrayList();
                    // With a warehouse argument, rows stay separate. The description is looked up
                    // for the row's warehouse first and then for the blank-warehouse class, and it
                    // is "" if neither exists.
                    for (int i = 0; i < sumList.size(); i++) {
                        fldMap = (Map) sumList.get(i);
                        String codeValue = (String) fldMap.get("displayCode");
                        String warehouseCode = (String) fldMap.get("warehouseCode");
                        GenericValue mdseVal = this.getDelegator().findByPrimaryKey(
                                "MerchandiseClass", UtilMisc.toMap("merchandiseClassCode", codeValue, "warehouseCode", warehouseCode));
                        if (mdseVal == null) {
                            mdseVal = this.getDelegator().findByPrimaryKey(
                                    "MerchandiseClass", UtilMisc.toMap("merchandiseClassCode", codeValue, "warehouseCode", ""));
                        }
                        String name = mdseVal == null ? "" : mdseVal.getString("description");
                        // Copies the row so the query result map is not changed.
                        Map filteredMap = new HashMap(fldMap);
                        filteredMap.put(descName, name);
                        filteredList.add(filteredMap);
                    }
                    sumList = filteredList;
                }
            }
            System.out.println("getFifoSumList() list size after aggregate: " + sumList.size());

            clearTotals();
            // Seeds the total with 0 so an empty list still gives a non-null grand total.
            addToTotal("extendedCost", new Double(0));
            for (int count = 0; count < sumList.size(); count++) {
                Map record = (Map) sumList.get(count);
                addToTotal("extendedCost", (Double) record.get("extendedCost"));
            }

            fifoGrandTotal = (Double) getTotals().get("extendedCost");
            this.addParameter("fifoGrandTotal", fifoGrandTotal);
            System.out.println("\n getTotals, this.fifoGrandTotal is:" + fifoGrandTotal);
            for (int i = 0; i < sumList.size(); i++) {
                //rebuild each row with its percent of the grand total
                Double percent = new Double("0");
                fldMap = (Map) sumList.get(i);
                Double extendedCost = (Double) fldMap.get("extendedCost");
                String descValue = (String) fldMap.get(descName);
                String codeValue = (String) fldMap.get("displayCode");
                // Example: extendedCost 50 of a grand total 200 gives percent 25.0. A zero grand
                // total or zero row cost gives 0, which avoids dividing by zero.
                if (fifoGrandTotal.compareTo(new Double("0")) != 0 && extendedCost.compareTo(new Double("0")) != 0) {
                    percent = new Double(extendedCost / fifoGrandTotal * 100);
                }
                newMap = new HashMap();
                // Every output row exposes its description under "name", whatever descName was for
                // the mode.
                newMap.put("name", descValue);
                newMap.put("displayCode", codeValue);
                newMap.put("extendedCost", extendedCost);
                newMap.put("percent", percent);
                newList.add(newMap);
            }
        } //try
        catch (Exception e) {
            // Logs and rethrows, so on failure setCurrentList below is skipped and the previous
            // list stays in place.
            Debug.logInfo(null, "getFifoSumList() error: " + e.toString(), module);
            throw e;
        }

        // Publishes through the override, which installs the detail CSV columns; the columns below
        // replace them.
        setCurrentList(newList);

        List csv = new ArrayList();
        //no warehouse field here.
        csv.add(setCsvField("name", "name", null, null));
        csv.add(setCsvField("displayCode", this.getModeLabel(), null, null));
        csv.add(setCsvField("extendedCost", "cost", null, JspFunctions.COST));
        csv.add(setCsvField("percent", "percent", null, JspFunctions.PERCENT));
        setCsvFields(csv);
    }

    public Double getFifoGrandTotal() throws Exception {
        return fifoGrandTotal;
    }

    public void setReportFile() {
        // Landscape is the default; only the summary lot report and the non-page-2 reports switch
        // it off.
        setLandscape(true);

        if (pageSelect == 2) {
            // Lot methods "F" and "G" take the lot reports on page 2, full or summary by
            // reportOption, before any sortOption test.
            if (primaryCostingMethod.equals("F") || primaryCostingMethod.equals("G")) //FIFO/LIFO split into another print out
            {
                if (reportOption.equals("D")) //FULL FIFO/LIFO Output
                {
                    setReportFileName("inventoryValuationFifoLifo.jasper");
                } else {
                    setLandscape(false);
                    setReportFileName("inventoryValuationFifoLifoSummary.jasper");
                }
            } else if (((sortOption == 2) || (sortOption == 4)) && (primaryCostingMethod.equals("A") || primaryCostingMethod.equals("S") || primaryCostingMethod.equals("L"))) {
                // Item, sequence, merchandise and vendor sorts get their own item-level report
                // files. Sorts 8 and 9 use the merchandise-with-warehouse report for any method
                // left at that point.
                setReportFileName("inventoryValuationReportitem.jasper");
            } else if ((sortOption == 5) && (primaryCostingMethod.equals("A") || primaryCostingMethod.equals("S") || primaryCostingMethod.equals("L"))) {
                setReportFileName("inventoryValuationReportMerch.jasper");
            } else if ((sortOption == 6) && (primaryCostingMethod.equals("A") || primaryCostingMethod.equals("S") || primaryCostingMethod.equals("L"))) {
                setReportFileName("inventoryValuationReportVendor.jasper");
            } else if (((sortOption == 8) || (sortOption == 9))) {
                setReportFileName("inventoryValuationReportMerchAndWhs.jasper");
            } else {
                setReportFileName("inventoryValuationReport.jasper");
            }
        } else {
            // Outside page 2 only costingMethod matters: "W" selects the average cost report and
            // anything else the FIFO report, both portrait.
            if (getCostingMethod().equals("W")) //Average Cost output
            {
                setLandscape(false);
                setReportFileName("inventoryValuation.jasper");
            } else //FIFO output
            {
                setLandscape(false);
                setReportFileName("inventoryValuationFifo.jasper");
            }
        }
    }

    /**
     * Runs the base setup, then replaces primaryCostingMethod with the company's setting. A later
     * setPrimaryCostingMethod call overrides it again. It also fixes the inherited report type,
     * output type and fax settings.
     */
    @Override
    public void setDelegator(GenericDelegator delegator) {
        super.setDelegator(delegator);

        //Set primary costing method
        primaryCostingMethod = getCompanyInfo().getPrimaryCostingMethod();
        // Names this page's report type for the inherited report handling.
        reportType = "inventoryValuation";
        outputType = "B";
        faxOk = "Y";
    }

    /**
     * Joins each condition's string form with ", " after every item, including the last. Example:
     * conditions a and b give "a, b, ", and an empty list gives "".
     */
    public void setQuerySet(List l) {
        query = "";
        for (int count = 0; count < l.size(); count++) {
            query += l.get(count) + ", ";
        }
        this.addParameter("querySet", query);
    }

    /**
     * Same joining as setQuerySet: fields warehouseCode and itemCode give "warehouseCode,
     * itemCode, ".
     */
    public void setOrderSet(List l) {
        orderSet = "";
        for (int count = 0; count < l.size(); count++) {
            orderSet += l.get(count) + ", ";
        }
        this.addParameter("orderSet", orderSet);
    }
}
