/*
 * Builds the data for a twelve-month purchase-order calendar report of inventory items. Calendar
 * rows are filtered against their purchase order detail lines, then grouped by item (or by item
 * and warehouse) through the inherited group-summary machinery. Each group gets on-hand, monthly
 * usage and months-of-supply figures from WarehouseItem and ItemHistory. Quantities become
 * asterisks, four per month column and 48 per year, with column 0 at the current business month.
 * createCalendarMonthAndYear fills calendarMonth, which getAsterStart needs;
 * createGroupSummaryList precedes the two summarising methods, whose summarizedListByItem
 * computeNumberOfAster and setReportFile read.
 */
package com.fenvovex.page.ic;

import com.fenvovex.page.GroupSummaryPage;
import com.fenvovex.rules.BaseValue;
import com.fenvovex.rules.InventoryPOCalendarViewValue;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ofbiz.base.util.UtilMisc;
import org.ofbiz.entity.GenericEntityException;
import org.ofbiz.entity.GenericValue;
import org.ofbiz.entity.condition.EntityComparisonOperator;
import org.ofbiz.entity.condition.EntityConditionList;
import org.ofbiz.entity.condition.EntityExpr;
import org.ofbiz.entity.condition.EntityJoinOperator;

/**
 * Holds calendar arrays, the grouping flag and the summary list as instance state, so one instance
 * serves one report run and its methods read what earlier calls left behind.
 */
public class InventoryPurchaseCalendarPage extends GroupSummaryPage{

    // month names
    private static String[] monthName = {"Jan" ,"Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};
    /**
     * Overwritten by getCurrentBusinessMonth on every call; the class reads the getter's return
     * value, not this field.
     */
    private int currentBusinessMonth = 0;
    private int currentBusinessYear = 0;

    /**
     * Formats the print timestamp passed to the report in setReportFile.
     */
    private static SimpleDateFormat dateformat = new SimpleDateFormat("MM/dd/yy");

    // asters shown in the calendar month columns
    private static String oneAster = "*";
    /**
     * Each asterisk stands for a quarter month (getAsterStart counts 7.5 days per asterisk), so
     * four asterisks fill one month column.
     */
    private static String twoAster = "**";
    private static String threeAster = "***";
    /**
     * Full-column string used by setAstersForSummaryMap for each whole month of supply.
     */
    static String fourAsters = "****";


    // array of Integers indicating month
    public Integer[] calendarMonth = new Integer[12];

    // array of characters for 12 months
    public String[] calendarMonthChar = new String[12];


    // array of Integers indicating year
    public Integer[] calendarYear = new Integer[12];

    // calendar list
    public List calendarList = null;


    public String orderSet = "";

    // summarized list by item
    public List summarizedListByItem = null;
    // group by warehouse?
    public boolean ifGroupByWarehouse = false;


    public InventoryPurchaseCalendarPage () {
    }


    /*
    * the PO calendar query can return extra lines joined to the wrong PO detail line,
    * drop every line whose warehouse does not match the warehouse of its PO detail line
    */

    public List getFilteredRawList(List rawList){

        // Kept rows stay in input order; a row with a null poCode is kept without any check.
        List resultList = new ArrayList();
        // Caches PurchaseOrderDetail rows by key, so each detail line is read from the database
        // once per call and later rows for the same line are checked against the cached copy.
        Map poDetailMap = new HashMap();
        for (int i = 0; i < rawList.size(); i++){
            Boolean ifAdd = new Boolean(true);
            GenericValue poCalendarVal = (GenericValue) rawList.get(i);

            // get the poDetail line from the poCalendar line
            Double poCode = poCalendarVal.getDouble("poCode");
            if (poCode != null){
                Long poLineNumber = poCalendarVal.getLong("poLineNumber");
                String divisionCode = poCalendarVal.getString("divisionCode");
                String itemCode = poCalendarVal.getString("itemCode");
                String warehouseCode = getDatabaseUtil().getString((String) poCalendarVal.getString("warehouseCode"));

                String key = poCode + "-" + poLineNumber + "-" + divisionCode;

                GenericValue poDetailVal = (GenericValue) poDetailMap.get(key);
                // First row seen for this detail line: load it, compare warehouses, and cache it.
                if (poDetailVal == null){ // there's no such poDetailVal in map yet, get it from the database,

                    try{
                        poDetailVal = getDelegator().findByPrimaryKey("PurchaseOrderDetail",
                                                              UtilMisc.toMap("poCode", poCode,
                                                                             "divisionCode", divisionCode,
                                                                             "poLineNumber", poLineNumber));
                    }catch(GenericEntityException gee){
                        // On a lookup failure the error is printed and poDetailVal stays null, so
                        // the row is kept and nothing is cached; the next row with the same key
                        // queries again.
                        System.out.println("\n Exception!!!!!!!!Can not get the poDetail line for poCode: " + poCode + " itemCode: " + itemCode);
                        gee.printStackTrace();
                    }
                    if (poDetailVal != null){

                        String poWarehouseCode = getDatabaseUtil().getString((String) poDetailVal.getString("warehouseCode"));

                        // A blank detail warehouse takes the warehouse of this first row, so this
                        // row is kept and later rows for the line must match it.
                        if (poWarehouseCode == null || poWarehouseCode.length () <= 0){
                            // poDetail line does not have warehouse Code information, fill this hole
                            poDetailVal.put("warehouseCode", warehouseCode);
                        }
                        else if (!poWarehouseCode.equalsIgnoreCase(warehouseCode)){
                            // not a line for the same warehouse, so it is one of the fake joined lines
                            System.out.println("Remove this fake result, itemCode: " + itemCode + " poCode: " + poCode + " whs: " + warehouseCode + " po Whs: " + poWarehouseCode);
                            // The row is dropped, but the detail line is still cached below so
                            // later rows are compared against its own warehouse.
                            ifAdd = new Boolean(false);

                        }
                        // Cached whether the row was kept or dropped.
                        poDetailMap.put(key, poDetailVal);
                    }
                }
                else { // found poDetail line in map

                    // Cached branch: the value is either the detail line's own warehouse or the
                    // one filled in from the first row. Example: a blank detail line first seen
                    // with WH1 is cached as WH1, so a later row with WH2 for that line is dropped.
                    String poWarehouseCode = ((String) poDetailVal.getString("warehouseCode")).trim();
                    if (poWarehouseCode != null && poWarehouseCode.length () > 0){
                        if (!poWarehouseCode.equalsIgnoreCase(warehouseCode)){
                            // not a line for the same warehouse, so it is one of the fake joined lines
                            System.out.println("Remove this fake result, itemCode: " + itemCode + " poCode: " + poCode + " whs: " + warehouseCode + " po Whs is original NULL but change to: " + poWarehouseCode);
                            ifAdd = new Boolean(false);
                        }
                    }
                }
            }
            // Rows are kept unless a warehouse mismatch set the flag to false.
            if (ifAdd.booleanValue()){
                resultList.add(poCalendarVal);
            }

        }

        return resultList;
    }


    /**
    * create the group summary map here
    *
    */
    public void createGroupSummaryList(List rawList){

        List groupFields = new ArrayList ();
        List summaryFields = new ArrayList ();

        // create group summary list, group the detail rows by itemCode
        groupFields.add("itemCode");

        // Grouping by warehouse adds a second group field; createSummarizedListByItem reads level
        // 0 and createSummarizedListByWarehouseItem level 1, so the flag must be set before this
        // call.
        if (getIfGroupByWarehouse())
            groupFields.add("warehouseCode");
        setGroupFields(groupFields);

        // sum quantity due, there should be only one
        summaryFields.add("quantityDue");

        setSummaryFields(summaryFields);

        List returnList = new ArrayList();

        // Grouping is requested only after both field lists are set above.
        setGroupMap(rawList);
        groupMap = getGroupMap();
    }

    /**
    * create the data for Summarized Information
    */
    public void createSummarizedListByItem () {
        // the list of summarized Items
        summarizedListByItem = new ArrayList();

        //  get the group summary list
        summarizedListByItem = getLevelList(0);

        // iterate through summary list and get required information
        for (int i = 0; i < summarizedListByItem.size(); i++){
            // Each element is one item group's summary map; its "record" entry is a calendar row
            // from that group, used for the item and class codes.
            Map summaryMap = (Map) summarizedListByItem.get(i);
            // Resets display fields first, so failed lookups leave blanks and zeros instead of
            // missing keys; it also copies the summed quantityDue into onOrder.
            initializeSummarizeByItemMap (summaryMap);

            BaseValue calendarVal = (BaseValue) summaryMap.get("record");

            String itemCode = (String) calendarVal.getString("itemCode");
            String merchandiseClassCode = calendarVal.getString("merchandiseClassCode");

            summaryMap.put("itemCode", itemCode);
            summaryMap.put("merchandiseClassCode", merchandiseClassCode);

            // get the item value object
            GenericValue itemVal = null;
            try{
                // On a failed or empty lookup itemDescription keeps the blank set by
                // initializeSummarizeByItemMap.
                itemVal = getDelegator().findByPrimaryKey("Item", UtilMisc.toMap("itemCode", itemCode));

            }catch(GenericEntityException gee){
                System.out.println("in createSummarizedListByItem(), can not find Item value!!!!");
            }

            if (itemVal != null){
                summaryMap.put("itemDescription", itemVal.getString("description1"));
            }

            // get the warehouse item value object
            List whsItemList = null;
            BaseValue warehouseItemVal = null;
            try{
                // Reads every WarehouseItem row for the item, so on-hand and usage cover all its
                // warehouses, not only those in the calendar rows.
                whsItemList = getDelegator().findByAnd("WarehouseItem",
                        UtilMisc.toMap("itemCode", itemCode));
            }
            catch(GenericEntityException gee){
                System.out.println("in createSummarizedListByItem(), can not find Warehouse Item value!!!!");
            }
            // quantity on hand
            String unitOfMeasure = "";
            double totalOnHand = 0.0;
            double totalUsePerMonth = 0.0;
            double currentMonthOnHand = 0.0;
            long monthsOfHistoryMax = 0;
            String stockingUomCode = "";
            double totalUseLast12Months = 0.0;
            double numberOfAster = 0.0;


            // for each warehouse under this item, get the useLast12Months for each, and sum them up
            for (int j=0; j<whsItemList.size(); j++) {
                warehouseItemVal = (BaseValue) whsItemList.get(j);
                if (warehouseItemVal != null){
                    String warehouseCode = warehouseItemVal.getString("warehouseCode");
                    // A null quantity counts as zero on hand.
                    double onHandQty = warehouseItemVal.getDouble("quantity") == null ? 0 : warehouseItemVal.getDouble("quantity").doubleValue();
                    totalOnHand += onHandQty;
                    // With several warehouses, the unit of measure shown is the one on the last
                    // row read.
                    stockingUomCode = warehouseItemVal.getString("stockingUomCode");

                    // The largest history length across warehouses becomes the divisor for the
                    // combined usage.
                    long monthsOfHistory = warehouseItemVal.getLong("monthsOfHistory") == null ? 0 : warehouseItemVal.getLong("monthsOfHistory").longValue();
                    if ( monthsOfHistory > monthsOfHistoryMax)
                        monthsOfHistoryMax = monthsOfHistory;

                    // Usage is summed only for rows with a nonblank warehouse code; their on-hand
                    // quantity is still counted above.
                    if (warehouseCode != null && ! warehouseCode.equals("") ){
                        double useLast12Months = getTotalUseLast12Months(itemCode, warehouseCode);

                        totalUseLast12Months += useLast12Months;

                    }
                }
            }

            // Clamps the divisor to 1..12, so the division below is always by a positive count.
            // Example: 240 units used with 8 months of history gives 30 per month.
            if (monthsOfHistoryMax > 12){
                monthsOfHistoryMax = 12;
            }
            else if (monthsOfHistoryMax == 0)
                monthsOfHistoryMax = 1;

            totalUsePerMonth = monthsOfHistoryMax == 0 ? 0.0 : totalUseLast12Months / monthsOfHistoryMax;
            // Months of supply: with 30 per month and 75 on hand this is 2.5; zero usage gives 0
            // and so no asterisks.
            currentMonthOnHand = totalUsePerMonth == 0.0 ? 0.0: totalOnHand/totalUsePerMonth;

            System.out.println("quantity OnHand= " + totalOnHand  + " totalUseLast12Months = " + totalUseLast12Months + " monthsOfHistoryMax = " + monthsOfHistoryMax);


            // compute the number of aster, numberOfAster will be translated to the appropriate number of asters in the string
            numberOfAster = (currentMonthOnHand * 4);
            // Example: 2.5 months times 4 is 10 asterisks. Below 1 drops to 0; above 48 is capped
            // at 48, the twelve month columns.
            if (numberOfAster < 1)
                numberOfAster = 0;
            else if (numberOfAster > 48)
                numberOfAster = 48;

            // put the values in the map
            summaryMap.put("unitOfMeasure", stockingUomCode);
            summaryMap.put("totalOnHand", totalOnHand);
            summaryMap.put("totalUsePerMonth", totalUsePerMonth);
            summaryMap.put("currentMonthOnHand", currentMonthOnHand);
            // Adding 0.5 before truncating rounds half up, e.g. 9.6 becomes 10; the capped 48
            // stays 48.
            summaryMap.put("numberOfAster", new Double( numberOfAster + 0.5).intValue());
            // Needs numberOfAster stored as an Integer, which the line above provides.
            setAstersForSummaryMap(summaryMap);
        }

    }

    /**
    * create the data for Summarized Information
    */
    public void createSummarizedListByWarehouseItem () {
        // the list of summarized Items
        summarizedListByItem = new ArrayList();

        // initialize the summary list
        summarizedListByItem = getLevelList(1);
        System.out.println("\nin createSummarizedListByWarehouseItem(), summarizedList size is: " + summarizedListByItem.size());

        // iterate through summary list and get required information
        for (int i = 0; i < summarizedListByItem.size(); i++){
            // Level 1 maps hold one item-and-warehouse group each, which exist only when
            // createGroupSummaryList ran with warehouse grouping on.
            Map summaryMap = (Map) summarizedListByItem.get(i);
            initializeSummarizeByItemMap (summaryMap);

            BaseValue calendarVal = (BaseValue) summaryMap.get("record");

            String itemCode = (String) calendarVal.getString("itemCode");
            // The group's warehouse decides which WarehouseItem and ItemHistory rows are read
            // below.
            String warehouseCode = (String) calendarVal.getString("warehouseCode");
            String merchandiseClassCode = calendarVal.getString("merchandiseClassCode");

            summaryMap.put("itemCode", itemCode);
            summaryMap.put("warehouseCode", warehouseCode);
            summaryMap.put("merchandiseClassCode", merchandiseClassCode);

            // get the item value object
            GenericValue itemVal = null;
            try{
                itemVal = getDelegator().findByPrimaryKey("Item", UtilMisc.toMap("itemCode", itemCode));

            }catch(GenericEntityException gee){
                System.out.println("in createSummarizedListByWarehouseItem(), can not find Item value!!!!");
            }

            if (itemVal != null){

                    summaryMap.put("itemDescription", itemVal.getString("description1"));

            }
            // quantity on hand
            String unitOfMeasure = "";
            double totalOnHand = 0.0;
            double totalUsePerMonth = 0.0;
            double currentMonthOnHand = 0.0;
            double quantity = 0.0;
            long monthsOfHistory = 0;
            String stockingUomCode = "";
            double totalUseLast12Months = 0.0;
            double numberOfAster = 0.0;

            // get the warehouseItem value object
            GenericValue warehouseItemVal = null;
            try{
                // Single lookup by item and warehouse, so on-hand and usage here cover just this
                // warehouse.
                warehouseItemVal = getDelegator().findByPrimaryKey("WarehouseItem",
                        UtilMisc.toMap("itemCode", itemCode, "warehouseCode", warehouseCode));
            }
            catch(GenericEntityException gee){
                System.out.println("in createSummarizedListByWarehouseItem(), can not find WarehouseItem value!!!!");
            }
            // If no row is found, the map keeps the blanks and zeros from
            // initializeSummarizeByItemMap and gets no monthOfAsters entry.
            if (warehouseItemVal != null){
                quantity = warehouseItemVal.getDouble("quantity") == null ? 0 : warehouseItemVal.getDouble("quantity").doubleValue();
                monthsOfHistory = warehouseItemVal.getLong("monthsOfHistory") == null ? 0 : warehouseItemVal.getLong("monthsOfHistory").longValue();
                stockingUomCode = warehouseItemVal.getString("stockingUomCode");

                // Same 1..12 clamp as in createSummarizedListByItem, keeping the divisor positive.
                if (monthsOfHistory > 12)
                    monthsOfHistory = 12;
                else if (monthsOfHistory == 0)
                    monthsOfHistory = 1;

                totalUseLast12Months = getTotalUseLast12Months(itemCode, warehouseCode);
                totalUsePerMonth = monthsOfHistory == 0 ? 0.0 : totalUseLast12Months / monthsOfHistory;
                // Example: 60 on hand against 20 used per month gives 3 months, later 12
                // asterisks.
                currentMonthOnHand = totalUsePerMonth == 0.0 ? 0.0: quantity/totalUsePerMonth;

                System.out.println("quantity OnHand= " + quantity  + " totalUseLast12Months = " + totalUseLast12Months + " monthsOfHistory = " + monthsOfHistory);

                // compute the number of aster, numberOfAster will be translated to the appropriate number of asters in the string
                numberOfAster = (currentMonthOnHand * 4);
                if (numberOfAster < 1)
                    numberOfAster = 0;
                else if (numberOfAster > 48)
                    numberOfAster = 48;

                // put the values in the map
                summaryMap.put("unitOfMeasure", stockingUomCode);
                // totalOnHand holds this one warehouse's quantity.
                summaryMap.put("totalOnHand", quantity);
                summaryMap.put("totalUsePerMonth", totalUsePerMonth);
                summaryMap.put("currentMonthOnHand", currentMonthOnHand);
                summaryMap.put("numberOfAster", new Double( numberOfAster + 0.5).intValue());

                setAstersForSummaryMap(summaryMap);
            }
            else{
                System.out.println("Something WRONG or None-Stock!!!! Can not find the warehouse Item for the Item code: " + itemCode + " in warehouse: " + warehouseCode );

            }

            System.out.println("\nsummarized: itemCode is: " + itemCode + " warehouseCode is:" + warehouseCode + " TOTALUsePerMonth = " + summaryMap.get("totalUsePerMonth") + " TOTALOnHand = " + summaryMap.get("totalOnHand") + " CURRENTMonthOnHand =" + summaryMap.get("currentMonthOnHand") + " ONOrder =" + summaryMap.get("onOrder"));

        }

    }

    /**
    * compute the number of asters and startIndex for displaying report
    */
    public List computeNumberOfAster(List poCalendarList){
        // Rows are appended group by group in summary-list order, so poCalendarList must be the
        // same list, in the same order, that was grouped, holding InventoryPOCalendarViewValue
        // elements.
        List detailedList = new ArrayList();

        Double quantityDue = new Double (0);
        Double totalUsePerMonth = new Double (0);
        int startIndex = 0;
        int endIndex = 0;

        int asterStartIndex = 0;
        int asterLength = 0;

        Date dueDate = null;

        List summaryList = (List) summarizedListByItem;

        for (int i = 0; i < summaryList.size(); i++){

            Map summaryMap = (Map) summaryList.get(i);
            // Holds a Double in every summary map: set as 0.0 by initializeSummarizeByItemMap or
            // boxed from the computed usage.
            totalUsePerMonth = (Double) summaryMap.get("totalUsePerMonth");
            // startIndex and endIndex mark the group's rows as a half-open range of
            // poCalendarList: the first included, the second not.
            startIndex = ((Integer) summaryMap.get("startIndex")).intValue();
            endIndex = ((Integer) summaryMap.get("endIndex")).intValue();

            for (int j = startIndex; j < endIndex; j++){

                InventoryPOCalendarViewValue val = (InventoryPOCalendarViewValue) poCalendarList.get(j);
                // A null quantityDue counts as zero, giving no asterisks.
                quantityDue = (val.getDouble("quantityDue")== null)? 0 : val.getDouble("quantityDue").doubleValue();
                dueDate = val.getExpectedDate();

                // Bar length is the quantity due in months of this group's usage, times four.
                asterLength = getAsterEnd(totalUsePerMonth.doubleValue(), quantityDue.doubleValue());
                // no asters or no expected date, start at the first column
                if (asterLength == 0 || dueDate == null){
                    // Zero-length bars and rows with no expected date both start at column 0.
                    asterStartIndex = 0;
                }
                else
                    asterStartIndex = getAsterStart(dueDate);
                // keep the asters within the 12 month columns
                if (asterStartIndex + asterLength >= 48 )
                    asterLength = 48 - asterStartIndex;

                // After the clamp above, a bar starting at 40 with length 12 gets length 8, so it
                // ends at the last of the 48 positions.
                val.setAsterStartIndex(asterStartIndex);
                val.setAsterLength(asterLength);
                detailedList.add(val);
            }
        }
        return detailedList;
    }

    /**
    *
    * initialize the summaryMap
    *     every thing except for the columns of Aster months
    *
    */
    private void initializeSummarizeByItemMap(Map summaryMap){
        // Blank and zero defaults for every display field except monthOfAsters, which
        // setAstersForSummaryMap adds.
        summaryMap.put("itemCode", "");
        summaryMap.put("itemDescription", "");
        summaryMap.put("merchandiseClassCode", "");
        summaryMap.put("unitOfMeasure", "");
        summaryMap.put("totalUsePerMonth", new Double(0.0));
        summaryMap.put("totalOnHand", new Double(0.0));
        summaryMap.put("currentMonthOnHand", new Double(0.0));
        // Takes the group's summed quantityDue, set up by createGroupSummaryList, as the on-order
        // figure.
        summaryMap.put("onOrder", summaryMap.get("quantityDue"));
        summaryMap.put("numberOfAster", new Integer(0));
    }


    /**
    * compute the usage for the specified warehouse and itemCode for the last 12 months
    */
    private double getTotalUseLast12Months(String itemCode, String warehouseCode){

        // Holds the warehouse and item filters; if adding one fails, the error is printed and the
        // query runs with whatever was added.
        List conditions = new ArrayList();
        try {
            getDatabaseUtil().addToConditionString("ItemHistory", "warehouseCode",   warehouseCode, conditions, false, false);
            getDatabaseUtil().addToConditionString("ItemHistory", "itemCode",   itemCode, conditions, false, false);

        }catch(GenericEntityException gee){
            System.out.println("in getTotalUseLast12Months(), can not add to condition String!!!");
        }

        int byear = getCurrentBusinessYear();
        int bmonth = getCurrentBusinessMonth();
        int beginYear = getBeginYear();
        int beginMonth = getBeginMonth();

        // Window: (current business year and month up to the current month) OR (begin year and
        // month from the begin month). Example: business month 5 of year Y matches months 1–5 of Y
        // and 6–12 of Y-1, twelve months.
        EntityExpr yr1 = new EntityExpr("year", false, EntityComparisonOperator.EQUALS, new Long("" + byear), true);
        EntityExpr mo1 = new EntityExpr("month", false, EntityComparisonOperator.LESS_THAN_EQUAL_TO, new Long("" + bmonth), true);
        EntityExpr join1 = new EntityExpr(yr1,  EntityJoinOperator.AND, mo1);
        EntityExpr yr2 = new EntityExpr("year", false, EntityComparisonOperator.EQUALS, new Long("" + beginYear), true);
        EntityExpr mo2 = new EntityExpr("month", false, EntityComparisonOperator.GREATER_THAN_EQUAL_TO, new Long("" + beginMonth), true);
        EntityExpr join2 = new EntityExpr(yr2,  EntityJoinOperator.AND, mo2);
        // When the business month is 12, both halves cover year Y, months 1–12 and month 1 onward,
        // so the window is that calendar year.
        EntityExpr join3 = new EntityExpr(join1,  EntityJoinOperator.OR, join2);
        conditions.add(join3);


        // The item filter, the warehouse filter and the date window are all required together.
        EntityConditionList finalConditions = new EntityConditionList(conditions, EntityJoinOperator.AND);

        List itemHistoryList = null;

        try{
            itemHistoryList = getDelegator().findByCondition("ItemHistory", finalConditions, null, null);
        }
        catch(GenericEntityException gee){
            System.out.println("in getTotalUseLast12Months(), can not find itemHistoryList!!!");
        }

        // Adds quantitySold over every history row that matched; no rows gives 0.
        double totalUseForLast12Months = 0;
        if (itemHistoryList.size() > 0){
            for (int i=0; i< itemHistoryList.size(); i++) {
                totalUseForLast12Months += (double) ((BaseValue) itemHistoryList.get(i)).getDouble("quantitySold");
            }
        }

        return totalUseForLast12Months;
    }


    /**
    * convert the due date to the index of the first aster in the calendar
    */
    private int getAsterStart(Date dueDate){

        // Result is an asterisk position from 0 up; null, past or out-of-window dates give 0.
        int startIndex = 0;
        if (dueDate == null)
            return startIndex;
        Date bdate = getCompanyInfo().getBusinessDate();

        // Overdue receipts start in the first column, the current business month.
        if (dueDate.before(bdate)){
            startIndex = 0;  // if the expected dueDate is before our business date
            System.out.println("dueDate: " + dueDate + " is before business date");
        }
        else {
            int dueYear = getDueDateYear(dueDate);
            int dueMonth = getDueDateMonth(dueDate);
            int dueDays = getDueDateDays(dueDate);

            System.out.println("dueDate Year is: " + dueYear + " Month is: " + dueMonth + "Days is: " + dueDays + " This EndYear =" + getEndYear() + " This EndMonth =" + getEndMonth() );

            // Example: business month 5 of year Y makes the end month 4 of Y+1, so a month-3 due
            // date in Y+1 passes; dates in or after the end month keep index 0.
            if (dueYear < getEndYear() || ((dueYear == getEndYear()) && (dueMonth < getEndMonth()))){ // the dueDate is within the 12 calendar months
                 // loop thru the calendarMonth array to find out which array index equals the dueDate month
                for (int i=0; i<12; i++){
                    if (dueMonth == calendarMonth[i].intValue()){
                        System.out.println("month MATCH !!!, the month equals is: " + dueMonth);
                        startIndex = i * 4;
                        break;
                    }
                }
                // one more aster for each 7.5 days into the month, a month is taken as 30 days
                double  dayAdj = ((dueDays + 0.0) / 7.5);

                // Example: day 15 gives 15 / 7.5 = 2.0, rounded to 2; in column 3 the start is 12
                // + 2 = 14. Day 31 adds 4, reaching the next column's first position.
                startIndex += (int) (dayAdj + 0.5);
                return startIndex;
            }
        }
        return startIndex;
    }

    /**
    * convert the quantity due to the number of asters in the calendar
    *
    *  Input: usage per month and quantity due
    *  Return: int value
    */
    private int getAsterEnd( double totalUsePerMonth, double quantityDue){

        // Example: usage 30 per month and 45 due gives 1.5 months, times 4 is 6.0, plus 0.5
        // truncates to 6. Zero usage or a result below 1 gives 0.
        int endIndex = 0;

        if (totalUsePerMonth != 0){
            endIndex = (int) ( ( quantityDue/ totalUsePerMonth) * 4 + .5);
        }
        if (endIndex < 1)
            endIndex = 0;
        return endIndex;
    }

    private void setAstersForSummaryMap(Map summaryMap){

        // Example: 10 asterisks fill columns 0 and 1 with four each and column 2 with two; the
        // rest stay blank.
        int asterNum = summaryMap.get("numberOfAster") == null ? 0 : ((Integer) summaryMap.get("numberOfAster")).intValue();
        String[] monthOfAsters = new String[12];
        int fullAsterMonthNum = asterNum / 4;
        int i = 0;
        for (i=0; i<12; i++){
            monthOfAsters[i] = "";
        }
        // The cap of 48 matters here: 48 fills all twelve columns with a zero remainder, so no
        // index past 11 is written.
        for (i=0; i<fullAsterMonthNum; i++){
            monthOfAsters[i] = fourAsters;
        }
        if ((asterNum % 4) != 0){
            switch (asterNum % 4){
                case 3: monthOfAsters[i] = threeAster; break;
                case 2: monthOfAsters[i] = twoAster; break;
                case 1: monthOfAsters[i] = oneAster; break;
            }
        }
        summaryMap.put("monthOfAsters", monthOfAsters);
    }


    /**
    * get the year of the dueDate
    */
    private int getDueDateYear(Date dueDate){
        int year = 0;
        // The calendar uses the default time zone and locale to split the date.
        GregorianCalendar cal = new GregorianCalendar();
        cal.setTimeInMillis(dueDate.getTime());
        year = cal.get(Calendar.YEAR);
        return year;
    }

    /**
    * get the month of the dueDate
    */
    private int getDueDateMonth(Date dueDate){
        int month = 0;
        GregorianCalendar cal = new GregorianCalendar();
        cal.setTimeInMillis(dueDate.getTime());
        // Calendar.MONTH runs 0–11; adding 1 matches the 1–12 values in calendarMonth.
        month = cal.get(Calendar.MONTH) + 1;
        return month;
    }

    /**
    * get the day of month of the dueDate
    */
    private int getDueDateDays(Date dueDate){
        int month = 0;
        GregorianCalendar cal = new GregorianCalendar();
        cal.setTimeInMillis(dueDate.getTime());
        // Returns the day of month, 1–31, despite the variable name.
        month = cal.get(Calendar.DATE);
        return month;
    }



    public int getCurrentBusinessYear(){
        // Reads the business calendar from company info on each call, so the value follows the
        // business date, not the system clock.
        GregorianCalendar gc = getCompanyInfo().getBusinessCal();
        currentBusinessYear = gc.get(gc.YEAR);
        return currentBusinessYear;
    }

    public int getCurrentBusinessMonth(){
        GregorianCalendar gc = getCompanyInfo().getBusinessCal();
        // Converts the 0-based Calendar.MONTH to 1–12.
        currentBusinessMonth = gc.get(gc.MONTH)+1;
        if (currentBusinessMonth == 13)
        currentBusinessMonth = 1;
        return currentBusinessMonth;
    }

    public int getBeginYear(){
        int curYear = getCurrentBusinessYear();
        int beginYear = 0;
        int curMonth = getCurrentBusinessMonth();
        // Start of the twelve-month usage window, the month after the current one a year back; in
        // month 12 the window starts in the same year.
        if (curMonth == 12)
            beginYear = curYear;
        else
            beginYear = curYear -1;
        return beginYear;
    }

    public int getBeginMonth(){
        int curMonth = getCurrentBusinessMonth();
        int beginMonth = 0;
        // Example: business month 5 gives 6; business month 12 wraps to 1.
        beginMonth = curMonth + 1;
        if (beginMonth == 13)
            beginMonth = 1;
        return beginMonth;
    }
    public int getEndYear(){
        int curYear = getCurrentBusinessYear();
        int endYear = 0;
        int curMonth = getCurrentBusinessMonth();
        // End of the calendar span, the month before the current one a year ahead; in month 1 the
        // span ends in month 12 of the same year.
        if (curMonth == 1)
            endYear = curYear;
        else
            endYear = curYear + 1;
        return endYear;
    }

    public int getEndMonth(){
        int curMonth = getCurrentBusinessMonth();
        int endMonth = 0;
        // Example: business month 5 gives 4; business month 1 wraps to 12.
        endMonth = curMonth -1;
        if (endMonth == 0)
            endMonth = 12;
        return endMonth;
    }
    /**
     * Fills the twelve report columns from the current business month onward, wrapping into the
     * next year. Example: month 11 of year Y gives Nov Y, Dec Y, Jan Y+1 … Oct Y+1.
     */
    public void createCalendarMonthAndYear(){
        int curBusinessMonth = getCurrentBusinessMonth();
        int curBusinessYear = getCurrentBusinessYear();
        int month = curBusinessMonth;
        int year = curBusinessYear;
        calendarList = new ArrayList(12);

        for (int i=0; i < 12; i++){

            calendarMonth[i] = month;
            calendarYear[i] = year;
            calendarMonthChar[i] = monthName[month-1];
            // Stepping after storing keeps column 0 on the current business month.
            if (++month == 13){
                month = 1;
                year++;
            }
            // create the calendar map for use in the report
            Map calendarMap = new HashMap();
            // Each column is also kept as a map in calendarList for the report.
            calendarMap.put("month", calendarMonth[i]);
            calendarMap.put("monthName", calendarMonthChar[i]);
            calendarMap.put("year", calendarYear[i]);
            calendarList.add(calendarMap);

           }

           System.out.println("Calendar list size is: " + calendarList.size());
           for (int i=0; i < 12; i++){
                System.out.println("in createCalendarMonthAndYear(), calendarMonth is: " + calendarMonth[i] + " monthName is: " + calendarMonthChar[i] + " year is:" + calendarYear[i]);
           }
    }



    // the caller get the calendarMonth of type Integer[]
    public Integer[] getCalendarMonth(){
        return calendarMonth;
    }

    // the caller get the calendarYear of type Integer[]
    public Integer[] getCalendarYear(){
        return calendarYear;
    }


    // the caller get the calendarMonthName of type String[]
    public String[] getCalendarMonthName(){
        return calendarMonthChar;
    }


    // the caller get the calendarList
    public List getCalendarList(){
        return calendarList;
    }


    // set ifGroupByWarehouse
    public void setIfGroupByWarehouse(boolean ifGroupBy){
        // Must be called before createGroupSummaryList for the warehouse grouping to apply;
        // setReportFile also passes the value to the report.
        ifGroupByWarehouse = ifGroupBy;
        System.out.println("\nin setIfGroupByWarehouse(), this.ifGroupByWarehouse = " + ifGroupByWarehouse);
    }

    private boolean getIfGroupByWarehouse(){
        System.out.println("\nin getIfGroupByWarehouse(), return this.ifGroupByWarehouse = " + ifGroupByWarehouse);
        return ifGroupByWarehouse;
    }

    // get summarizedByItem
    public List getSummarizedListByItem(){
        return summarizedListByItem;
    }


    // override the setCurrentList of the superclass
    @Override
    public void setCurrentList(List l){

        // Delegates straight to the superclass.
        super.setCurrentList(l);
    }

   /**
    * set the report parameters and the report file
    */
    public void setReportFile() {

        // Passes the results computed earlier, so the summarising methods must run first or
        // summarizedList goes to the report as null.
        addParameter("companyInfo",getCompanyInfo());
        // The timestamp is formatted when this method is called.
        addParameter("dateAndTime",dateformat.format(new Date()));
        addParameter("queryConditions",query);
        addParameter("orderBy",orderBy);
        addParameter("ifGroupByWarehouse",ifGroupByWarehouse);
        addParameter("summarizedList", summarizedListByItem);
        addParameter("calendarMonthChar", calendarMonthChar);

        // The calendar's twelve month columns are laid out on a landscape page.
        setLandscape(true);
        setReportType ("inventoryPOCalendar");
        setReportFileName("inventoryPurchaseCalendar.jasper");
    }
}
