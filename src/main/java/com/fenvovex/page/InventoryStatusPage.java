/*
 * Gathers and shapes the data for an inventory status screen and its report around one selected
 * warehouse item record, with an integer mode choosing whether a warehouse summary, vendor list or
 * transaction detail is shown and which CSV columns are exported. setWarehouseItem, or
 * setCurrentCount picking an entry from itemList, must run first: it fills the warehouse and item
 * codes and the held Item, and the list builders and setCurrentList all read warehouseItem.
 * Calling setReportOption and then setReportDate fixes the cutoff date that setLastBalance and
 * setDetailList use. setDetailList merges five queries of stock movements, drops those dated on or
 * before the cutoff, and walks a running balance back from the current on-hand quantity.
 * setCurrentList then hands each result list to the superclass together with the report
 * parameters.
 */
package com.fenvovex.page;

import com.fenvovex.rules.BaseValue;
import com.fenvovex.rules.ItemHistoryValue;
import com.fenvovex.rules.ItemValue;
import com.fenvovex.rules.WarehouseItemValue;
import com.fenvovex.util.DatabaseUtil;
import com.fenvovex.util.JspFunctions;
import com.fenvovex.util.MapComparator;
import com.fenvovex.util.MapMaker;
import com.fenvovex.util.SortField;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.ofbiz.base.util.Debug;
import org.ofbiz.base.util.UtilMisc;
import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericEntityException;
import org.ofbiz.entity.condition.EntityExpr;
import org.ofbiz.entity.condition.EntityJoinOperator;
import org.ofbiz.entity.condition.EntityOperator;
import org.ofbiz.entity.model.DynamicViewEntity;
import org.ofbiz.entity.model.ModelKeyMap;

/**
 * Holds per-request page state in instance fields; setWarehouseSummaryList, setVendorItemList and
 * setDetailList each replace the superclass current list, so whichever of them runs last decides
 * what the page shows.
 */
public class InventoryStatusPage extends Page {

    /*
     * Modes
     */
    public static final int WAREHOUSE_SUMMARY = 1;
    public static final int INITIAL_PAGE = 2;
    public static final int ANALYZE = 3;
    public static final int HISTORY = 4;
    public static final int VENDOR_ITEM = 5;
    public static final int DETAIL = 6;
    public static final int PRICING = 7;
    public static final int USAGE = 8;

    /**
     * Written by setItemCode and setWarehouseItem but read only by getDescription1 as a fallback
     * lookup key; getItemCode returns currentItemCode instead.
     */
    private String itemCode = null;
    private String warehouseCode = null;

    public String getSerialLotQueryString() {
        return serialLotQueryString;
    }

    public void setSerialLotQueryString(String serialLotQueryString) {
        this.serialLotQueryString = serialLotQueryString;
    }

    /**
     * Assigned only by setWarehouseItem, which also refreshes warehouseCode, itemCode and item
     * from the record, and cleared by initialize.
     */
    private WarehouseItemValue warehouseItem = null;
    private ItemValue item = null;

    /**
     * Starts at INITIAL_PAGE and is reset to it by initialize; setMode accepts any int, and a
     * value outside 1 to 8 makes every get...Mode method return false, which leaves
     * setAllCsvFields with no columns and setReportFile with nothing to set.
     */
    private int mode = INITIAL_PAGE;

    /**
     * Replaced by a newly built history on each getInventoryHistory call.
     */
    private InventoryHistory inventoryHistory = null;
    /**
     * Set by setLastBalance from a matching month's end balance; when no history row matches it
     * keeps its earlier value, starting at zero.
     */
    private double lastBalance = 0.00;

    /**
     * Chooses the period start in setReportDate; 1 is the default and is also what a null option
     * string gives.
     */
    private int reportOption = 1;
    /**
     * Starts as the construction time and changes only in setReportDate; setLastBalance and
     * setDetailList read it as the cutoff.
     */
    private Date reportDate = new Date();

    /**
     * Stored and returned as given; nothing here derives it from itemList.
     */
    public int itemListSize = 0;


    /**
     * setCurrentCount indexes into itemList to pick the selected record; vendorItemList is
     * replaced wholesale by setVendorItemList.
     */
    public List itemList = new LinkedList();
    public List salesHistoryList = new LinkedList();
    public List vendorItemList = new LinkedList();

    // iterator counter
    public int currentCount = 0;

    // item code
    public String currentItemCode = "";

    /**
     * When this is non-blank after trimming, setDetailList narrows each of its five queries to
     * that serial or lot value; null, empty and whitespace-only strings add no filter.
     */
    public String serialLotQueryString = "";

    /**
     * Resets only the selection and the mode; the lists, report option and date, last balance,
     * serial/lot filter and current counters keep their values, so a fresh page that must not
     * inherit them needs those setters called again.
     */
    public void initialize() {
        itemCode = null;
        warehouseCode = null;
        warehouseItem = null;
        item = null;

        mode = INITIAL_PAGE;

        inventoryHistory = null;
    }

    public String getPageName() {
        return "InventoryStatusPage.pageName";
    }

    /**
     * Each get...Mode method is a plain equality test on mode, so exactly one of them is true
     * while mode holds one of the eight constants.
     */
    public boolean getHistoryMode() {
        if (mode == HISTORY) {
            return true;
        }
        return false;
    }

    public boolean getPricingMode() {
        if (mode == PRICING) {
            return true;
        }
        return false;
    }

    public boolean getInitialPageMode() {
        if (mode == INITIAL_PAGE) {
            return true;
        }
        return false;
    }

    public boolean getWarehouseSummaryMode() {
        if (mode == WAREHOUSE_SUMMARY) {
            return true;
        }
        return false;
    }

    public boolean getAnalyzeMode() {
        if (mode == ANALYZE) {
            return true;
        }
        return false;
    }

    public boolean getUsageMode() {
        if (mode == USAGE) {
            return true;
        }
        return false;
    }

    public boolean getVendorItemMode() {
        if (mode == VENDOR_ITEM) {
            return true;
        }
        return false;
    }

    public boolean getDetailMode() {
        if (mode == DETAIL) {
            return true;
        }
        return false;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getMode() {
        return this.mode;
    }

    
    /**
     * Returns currentItemCode, which setCurrentCount fills, not the itemCode field written by
     * setItemCode; it stays an empty string until setCurrentCount picks a record.
     */
    public String getItemCode() {
        return currentItemCode;
    }

    /**
     * Sets the fallback key used by getDescription1 only; it does not change what getItemCode
     * returns.
     */
    public void setItemCode(String itemCode) {
        this.itemCode = itemCode;
    }

    /**
     * When no code is held yet, copies it lazily from the selected record on first read; a code
     * set through setWarehouseCode wins until the next setWarehouseItem overwrites it.
     */
    public String getWarehouseCode() {

        if (warehouseCode == null) {
            if (warehouseItem != null) {
                warehouseCode = warehouseItem.getString("warehouseCode");
            }
        }

        return this.warehouseCode;
    }

    public void setWarehouseCode(String warehouseCode) {
        this.warehouseCode = warehouseCode;
    }

    /**
     * True once a warehouse item has been selected; the list builders, getInventoryHistory,
     * setLastBalance and setCurrentList dereference warehouseItem and need this to be true.
     */
    public boolean getHaveDetail() {
        if (warehouseItem != null) {
            return true;
        }
        return false;
    }

    public WarehouseItemValue getWarehouseItem() {
        return warehouseItem;
    }

    /**
     * On a non-null record it copies both codes and loads the Item by the record's itemCode
     * through the delegator's cache; a lookup error is logged and item keeps whatever it held
     * before. Passing null clears warehouseItem but leaves the codes and item as they were.
     */
    public void setWarehouseItem(WarehouseItemValue warehouseItem) {
        this.warehouseItem = warehouseItem;

        if (warehouseItem != null) {
            this.warehouseCode = warehouseItem.getString("warehouseCode");
            this.itemCode = warehouseItem.getString("itemCode");

            try {
                item = (ItemValue) getDelegator().findByPrimaryKeyCache(
                        "Item", MapMaker.get("itemCode", warehouseItem.get("itemCode")));
            } catch (GenericEntityException ex) {
                Debug.logError(ex, "Error getting item", module);
            }
        }
    }

    /**
     * Returns the held Item, loading it from the cache by the selected record's itemCode only
     * while item is still null; with no record selected and no item held it returns null.
     */
    public ItemValue getItem() {        

        if (warehouseItem != null && item==null) {
            try {
                item = (ItemValue) getDelegator().findByPrimaryKeyCache(
                        "Item", MapMaker.get("itemCode", warehouseItem.get("itemCode")));
            } catch (GenericEntityException e) {
                Debug.logError(e, "Error getting item", module);
            }
        }

        if (item != null) {
            return item;
        }

        return null;
    }


    /**
     * Unlike getItem, this looks the Item up again on every call whenever a record is selected,
     * replacing the held item; a failed lookup is logged and the previous item is returned.
     */
    public ItemValue getNewItem() {        

        if (warehouseItem != null) {
            try {
                item = (ItemValue) getDelegator().findByPrimaryKeyCache(
                        "Item", MapMaker.get("itemCode", warehouseItem.get("itemCode")));
            } catch (GenericEntityException e) {
                Debug.logError(e, "Error getting item", module);
            }
        }

        if (item != null) {
            return item;
        }

        return null;
    }

    /**
     * When no Item can be had from the selected record, it falls back to an uncached lookup by the
     * itemCode field; with neither an Item nor an itemCode it returns null. The fallback result
     * goes only into this local variable, which shadows the field, so the held item stays unset.
     */
    public String getDescription1() {
        ItemValue item = getItem();

        if (item == null) {

            if (this.itemCode == null) {
                return null;
            }

            try {
                Map key = new HashMap();
                key.put("itemCode", this.itemCode);
                GenericDelegator delegator = getDelegator();
                item = (ItemValue) delegator.findByPrimaryKey("Item", key);
            } catch (GenericEntityException e) {
                Debug.logError(e, "getDescription1(): Error getting item", module);
            }
        }

        return item.getString("description1");
    }

    /**
     * Lists the WarehouseItem rows that share the selected record's itemCode and makes them the
     * current list; on a query error the error is logged and the current list is left unchanged.
     */
    public void setWarehouseSummaryList() {
        GenericDelegator delegator = getDelegator();
        List warehouseItems = null;

        try {
            warehouseItems = delegator.findByAnd("WarehouseItem",
                    MapMaker.get("itemCode", this.warehouseItem.getString("itemCode")));
            this.setCurrentList(warehouseItems);
        } catch (GenericEntityException e) {
            Debug.logError(e, "Error getting warehouse summary list", module);
        }
    }

    /**
     * Fetches the ItemVendor rows for the selected item's code; vendorItemList gets the result, or
     * a fresh empty list when there are none, and the same rows become the current list. On a
     * query error neither list changes.
     */
    public void setVendorItemList() {
        GenericDelegator delegator = getDelegator();
        List vendorItems = null;

        try {
            vendorItems = delegator.findByAnd("ItemVendor",
                    MapMaker.get("itemCode", this.warehouseItem.getString("itemCode")));

            if (vendorItems.size() > 0) {
                vendorItemList = vendorItems;
            } else {
                vendorItemList = new LinkedList();
            }

            this.setCurrentList(vendorItems);

        } catch (GenericEntityException e) {
            Debug.logError(e, "Error getting vendor item list", module);
        }
    }

    /**
     * Builds a new InventoryHistory from the selected record's warehouse and item codes on each
     * call and runs its prior-year totals calculation before returning it, so callers get the
     * totals already filled in.
     */
    public InventoryHistory getInventoryHistory() {
        WarehouseItemValue warehouseItem = getWarehouseItem();

        InventoryHistory history = new InventoryHistory(
                warehouseItem.getString("warehouseCode"),
                warehouseItem.getString("itemCode"), getDelegator());

        /* Calculate the prior year totals */
        history.calculatePriorYearTotals();

        this.inventoryHistory = history;
        return this.inventoryHistory;
    }

    /**
     * Null gives 1, an empty string gives 0, and any other text goes through Integer.parseInt,
     * which throws NumberFormatException for non-numeric text and leaves the previous option in
     * place. Values are not range-checked here; setReportDate matches no case for anything outside
     * 0 to 6.
     */
    public void setReportOption(String option) {
        if (option != null) {
            if (option.length() > 0) {
                this.reportOption = Integer.parseInt(option);
            } else {
                this.reportOption = 0;
            }
        } else {
            this.reportOption = 1;
        }
    }

    public int getReportOption() {
        return this.reportOption;
    }

    /**
     * Turns reportOption into a period start based on the system clock, then moves it back 24
     * hours so that the strict after() test in setDetailList still keeps transactions dated on the
     * start day. Calendar.set(year, month, day) leaves the current hour, minute and second in
     * place, and months count from zero. An option outside 0 to 6 matches no case, so the start
     * stays at now and the cutoff becomes this time one day earlier.
     */
    public void setReportDate() {
        Calendar calendar = new GregorianCalendar();
        calendar.setTime(new Date());

        int year = calendar.get(calendar.YEAR);
        int month = calendar.get(calendar.MONTH);
        int day = calendar.get(calendar.DAY_OF_MONTH);

        switch (reportOption) {
            case 0:
                // All
                calendar.set(1970, 1, 1);
                break;
            case 1:
                // This Month
                calendar.set(year, month, 1);
                break;
            case 2:
                // This Quarter
                if (month <= 2) {
                    calendar.set(year, 0, 1);
                } else {
                    if (month >= 3 && month <= 5) {
                        calendar.set(year, 3, 1);
                    } else {
                        if (month >= 6 && month <= 8) {
                            calendar.set(year, 6, 1);
                        } else {
                            if (month >= 9 && month <= 11) {
                                calendar.set(year, 9, 1);
                            }
                        }
                    }
                }
                break;
            case 3:
                // Top of year
                calendar.set(year, 0, 1);
                break;
            case 4:
                // Trailing 3 Months

                if (month <= 3) {
                    year--;
                    month += 9;
                } else {
                    month -= 3;
                }

                calendar.set(year, month, day);
                break;
            case 5:
                // Prior Year
                year--;
                calendar.set(year, month, day);
                break;
            case 6:
                // One Year +
                calendar.set(1971, 1, 1);
                break;    
        }

        // 86400000 ms is 24 hours; the resulting instant is the cutoff that later code compares
        // against.
        calendar.setTimeInMillis(calendar.getTimeInMillis() - 86400000); // subtract 1 day
        reportDate = calendar.getTime();
    }

    /**
     * Formats the cutoff as two-digit month, day and year; after setReportDate this is the day
     * before the period start.
     */
    public String getReportDate() {
        SimpleDateFormat fmt = new SimpleDateFormat("MM/dd/yy");
        return fmt.format(reportDate);
    }

    /**
     * Reads the ItemHistory rows for the selected item's code whose month and year match the
     * cutoff date; the month is Calendar's zero-based value, while setSalesHistoryList adds one to
     * its month. The condition does not include the warehouse code. Matching rows are sorted on
     * year and then month, and the first supplies endOfMonthBalance. With no match lastBalance
     * keeps its earlier value, and query errors propagate to the caller.
     */
    public void setLastBalance() throws Exception {
        Calendar calendar = new GregorianCalendar();
        calendar.setTime(this.reportDate);

        int year = calendar.get(calendar.YEAR);
        int month = calendar.get(calendar.MONTH);

        Map condition = new HashMap();
        condition.put("itemCode", this.warehouseItem.getString("itemCode"));
        condition.put("month", month);
        condition.put("year", year);
        ItemHistoryValue item = null;
        List histories = getDelegator().findByAnd("ItemHistory", condition);


        if (histories.size() > 0) {

            System.out.println(" > 0 ... ");
            MapComparator comparator = new MapComparator();
            List sortFields = new LinkedList();
            sortFields.add(new SortField("year", (short) 0));
            sortFields.add(new SortField("month", (short) 0));
            comparator.setFieldList(sortFields);

            Collections.sort(histories, comparator);

            item = (ItemHistoryValue) histories.get(0);

        }

        if (item != null) {
            lastBalance = ((Double) item.getAsDouble("endOfMonthBalance")).doubleValue();
        }
    }

    public double getLastBalance() {
        return lastBalance;
    }

    /**
     * Builds the transaction detail list for the selected warehouse item. Each of the five queries
     * maps its own columns onto shared alias names such as invoiceDate, reference1, reference2,
     * quantity and cost, so the merged rows can be filtered, sorted and balanced as one list. A
     * GenericEntityException from any query ends the build before setCurrentList runs, so the
     * current list is left unchanged.
     */
    public void setDetailList() {
        DatabaseUtil dbUtil = DatabaseUtil.getDatabaseUtil(this.getDelegator());
        Map getListMap;
        List list;
        try {
            // Get the starter DVE
            List conditions = new LinkedList();
            getListMap = new HashMap();
            List orderBy = new LinkedList();
            DynamicViewEntity dve;

            // Lets get ID records first
            dve = getDatabaseUtil().getStarterDve("InvoiceDetailView",
                    "InvoiceDetail", "ID");

            // Add aliases
            dve.addAlias("ID", "invoiceDate", "invoiceDate", null, null, false, null);
            // Invoice lines use the division as reference1 and the invoice code as reference2;
            // cost and price are the extended amounts, which the sale case below divides back into
            // unit values.
            dve.addAlias("ID", "reference1", "divisionCode", null, null, false, null);
            dve.addAlias("ID", "reference2", "invoiceCode", null, null, false, null);
            dve.addAlias("ID", "quantity", null, "quantity", false, false, null,
                    getDatabaseUtil().getComplexAlias("ID", "quantityShipped", "miscChargeAmount", "*"));
            dve.addAlias("ID", "cost", "extendedCost", null, null, false, null);
            dve.addAlias("ID", "price", "extendedPrice", null, null, false, null);

            // Add IH aliases
            dve.addMemberEntity("IH", "InvoiceHeader");

            // join the invoice header to get its affectInventory flag
            dve.addViewLink("ID", "IH", false,
                    UtilMisc.toList(
                    new ModelKeyMap("invoiceCode", "invoiceCode"),
                    new ModelKeyMap("divisionCode", "divisionCode")));
            dve.addAlias("IH", "affectInventory", "affectInventory", null, null, false, null);

            // if the client is looking up a specific serial or lot
            if (getSerialLotQueryString() != null &&
                    !getSerialLotQueryString().trim().isEmpty()) {
                 // Invoice lines are joined to SerialNumberHistory by division code and by invoice
                 // code against its reference, then limited to the trimmed serial number.
                 dve.addMemberEntity("SNH", "SerialNumberHistory");
                 dve.addViewLink("IH", "SNH", false,
                         UtilMisc.toList (
                         new ModelKeyMap("divisionCode", "divisionCode"),
                         new ModelKeyMap("invoiceCode", "reference")                         
                         ));
                 dve.addAlias("SNH", "serialNumber", "serialNumber", null, null, false, null);
                 getDatabaseUtil().addToConditionString(
                            "SerialNumberHistory", "serialNumber",
                            getSerialLotQueryString().trim(),
                            conditions, false, true);
            }
            // Add the rest of the conditions
            getDatabaseUtil().addToConditionString(
                    "InvoiceDetail", "itemCode", warehouseItem.getString("itemCode"),
                    conditions, false, true);
            getDatabaseUtil().addToConditionString(
                    "InvoiceDetail", "warehouseCode", warehouseItem.getString("warehouseCode"),
                    conditions, false, true);
           
            getDatabaseUtil().addToConditionString(
                    "InvoiceDetail", "lineType", "S|N",
                    conditions, false, true);
            
            // C invoices only count when they affect inventory
            EntityExpr exprA = new EntityExpr("invoiceCode", EntityOperator.NOT_LIKE, "C%");
            EntityExpr exprB1 = new EntityExpr("invoiceCode", EntityOperator.LIKE, "C%");
            EntityExpr exprB2 = new EntityExpr("affectInventory", EntityOperator.EQUALS, "Y");
            EntityExpr exprB = new EntityExpr(exprB1, EntityJoinOperator.AND, exprB2);
            conditions.add(new EntityExpr(exprA, EntityJoinOperator.OR, exprB));

            // D invoices only count when they affect inventory
            exprA = new EntityExpr("invoiceCode", EntityOperator.NOT_LIKE, "D%");
            exprB1 = new EntityExpr("invoiceCode", EntityOperator.LIKE, "D%");
            exprB2 = new EntityExpr("affectInventory", EntityOperator.EQUALS, "Y");
            exprB = new EntityExpr(exprB1, EntityJoinOperator.AND, exprB2);
            conditions.add(new EntityExpr(exprA, EntityJoinOperator.OR, exprB));

            orderBy.add("itemCode");

            // Perform the query
            getListMap.put("dve", dve);
            getListMap.put("conditions", conditions);
            getListMap.put("queryType", "detail");
            getListMap.put("orderBy", orderBy);

            list = dbUtil.getList(getListMap);

            System.out.println("First List size is " + list.size());

            // now get purchase order activity that affected the inventory -- (POR records)
            conditions = new LinkedList();
            getListMap = new HashMap();
            orderBy = new LinkedList();
            // Purchase order receipts contribute the received date, vendor code, PO code, received
            // quantity and landed cost under the shared names; the lot filter applies to lotCode
            // here.
            dve = getDatabaseUtil().getStarterDve("PurchaseOrderReceiptView",
                    "PurchaseOrderReceipt", "POR");

            // Add aliases
            dve.addAlias("POR", "invoiceDate", "receivedDate", null, null, false, null);
            dve.addAlias("POR", "reference1", "vendorCode", null, null, false, null);
            dve.addAlias("POR", "reference2", "purchaseOrderCode", null, null, false, null);
            dve.addAlias("POR", "quantity", "receivedQuantity", null, null, false, null);
            dve.addAlias("POR", "cost", "landedCost", null, null, false, null);

            // Add the rest of the conditions
            getDatabaseUtil().addToConditionString(
                    "PurchaseOrderReceipt", "itemCode", warehouseItem.getString("itemCode"),
                    conditions, false, true);
            getDatabaseUtil().addToConditionString(
                    "PurchaseOrderReceipt", "warehouseCode", warehouseItem.getString("warehouseCode"),
                    conditions, false, true);
             // if the client is looking up a specific serial or lot
            if (getSerialLotQueryString() != null &&
                    !getSerialLotQueryString().trim().isEmpty()) {
                getDatabaseUtil().addToConditionString(
                        "PurchaseOrderReceipt", "lotCode",
                        getSerialLotQueryString().trim(),
                        conditions, false, true);
            }

            orderBy.add("itemCode");

            // Perform the query
            getListMap.put("dve", dve);
            getListMap.put("conditions", conditions);
            getListMap.put("queryType", "detail");
            getListMap.put("orderBy", orderBy);

            List purchaseReceiptList = (List) dbUtil.getList(getListMap);

            System.out.println("Second list size is " + purchaseReceiptList.size());

            list.addAll(purchaseReceiptList);

            // now get stock register activity, that affected the inventory -- STKREG records
            conditions = new LinkedList();
            getListMap = new HashMap();
            orderBy = new LinkedList();
            // Stock register rows of types R, I, S, T and H; transactionType becomes lineType,
            // which decides the balance direction below, and the lot filter applies to lotNumber.
            dve = getDatabaseUtil().getStarterDve("StockRegisterView",
                    "StockRegister", "SR");

            // add aliases
            dve.addAlias("SR", "invoiceDate", "transactionDate", null, null, false, null);
            dve.addAlias("SR", "reference1", "reference", null, null, false, null);
            dve.addAlias("SR", "lineType", "transactionType", null, null, false, null);
            dve.addAlias("SR", "cost", "unitCost", null, null, false, null);

            // Add the rest of the conditions
            getDatabaseUtil().addToConditionString(
                    "StockRegister", "itemCode", warehouseItem.getString("itemCode"),
                    conditions, false, true);
            getDatabaseUtil().addToConditionString(
                    "StockRegister", "warehouseCode", warehouseItem.getString("warehouseCode"),
                    conditions, false, true);
            getDatabaseUtil().addToConditionString(
                    "StockRegister", "transactionType", "R|I|S|T|H",
                    conditions, false, true);
             // if the client is looking up a specific serial or lot
            if (getSerialLotQueryString() != null &&
                    !getSerialLotQueryString().trim().isEmpty()) {
                getDatabaseUtil().addToConditionString(
                        "StockRegister", "lotNumber",
                        getSerialLotQueryString().trim(),
                        conditions, false, true);
            }

            orderBy.add("itemCode");

            // Perform the query
            getListMap.put("dve", dve);
            getListMap.put("conditions", conditions);
            getListMap.put("queryType", "detail");
            getListMap.put("orderBy", orderBy);

            List stockRegisterList = (List) dbUtil.getList(getListMap);

            System.out.println("Third list size is " + stockRegisterList.size());

            list.addAll(stockRegisterList);

            // Finally, get stock HISTORY records, but not POREC ones
            conditions = new LinkedList();
            getListMap = new HashMap();
            orderBy = new LinkedList();
            // Stock history rows of every listed type except R, which the next query reads
            // separately with the division and PO number as reference1 and reference2 and the
            // plain reference kept for receipts that have no PO.
            dve = getDatabaseUtil().getStarterDve("StockHistoryView",
                    "StockHistory", "SH");

            // Add aliases
            dve.addAlias("SH", "invoiceDate", "transactionDate", null, null, false, null);
            dve.addAlias("SH", "reference1", "reference", null, null, false, null);
            dve.addAlias("SH", "lineType", "transactionType", null, null, false, null);
            dve.addAlias("SH", "cost", "unitCost", null, null, false, null);

            // add conditions
            getDatabaseUtil().addToConditionString(
                    "StockHistory", "itemCode", warehouseItem.getString("itemCode"),
                    conditions, false, true);
            getDatabaseUtil().addToConditionString(
                    "StockHistory", "warehouseCode", warehouseItem.getString("warehouseCode"),
                    conditions, false, true);
            getDatabaseUtil().addToConditionString(
                    "StockHistory", "transactionType", "I|S|T|H",
                    conditions, false, true);
             // if the client is looking up a specific serial or lot
            if (getSerialLotQueryString() != null &&
                    !getSerialLotQueryString().trim().isEmpty()) {
                getDatabaseUtil().addToConditionString(
                        "StockHistory", "lotNumber",
                        getSerialLotQueryString().trim(),
                        conditions, false, true);
            }

            orderBy.add("itemCode");

            // Perform the query
            getListMap.put("dve", dve);
            getListMap.put("conditions", conditions);
            getListMap.put("queryType", "detail");
            getListMap.put("orderBy", orderBy);

            List stockHistoryList = (List) dbUtil.getList(getListMap);

            System.out.println("Fourth list size is " + stockHistoryList.size());

            list.addAll(stockHistoryList);

            
            
            // Finally Again, get stock HISTORY records, but just POREC's this time
            conditions = new LinkedList();
            getListMap = new HashMap();
            orderBy = new LinkedList();
            dve = getDatabaseUtil().getStarterDve("StockHistoryView",
                    "StockHistory", "SH");

            // Add aliases
            dve.addAlias("SH", "invoiceDate", "transactionDate", null, null, false, null);
            dve.addAlias("SH", "reference1", "divisionCode", null, null, false, null);
            dve.addAlias("SH", "reference2", "poNumber", null, null, false, null);
            dve.addAlias("SH", "reference", "reference", null, null, false, null);
            dve.addAlias("SH","lineType", "transactionType", null, null, false, null); 
            dve.addAlias("SH","cost","unitCost", null, null, false, null);
            
            // Add conditions
            getDatabaseUtil().addToConditionString(
                    "StockHistory", "itemCode", warehouseItem.getString("itemCode"),
                    conditions, false, true);
            getDatabaseUtil().addToConditionString(
                    "StockHistory", "warehouseCode", warehouseItem.getString("warehouseCode"),
                    conditions, false, true);
            getDatabaseUtil().addToConditionString(
                    "StockHistory", "transactionType", "R",
                    conditions, false, true);
            
             // if the client is looking up a specific serial or lot
            if (getSerialLotQueryString() != null &&
                    !getSerialLotQueryString().trim().isEmpty()) {
                getDatabaseUtil().addToConditionString(
                        "StockHistory", "lotNumber",
                        getSerialLotQueryString().trim(),
                        conditions, false, true);
            }


            orderBy.add("itemCode");

            // Perform the query
            getListMap.put("dve", dve);
            getListMap.put("conditions", conditions);
            getListMap.put("queryType", "detail");
            getListMap.put("orderBy", orderBy);

            List poReceiveHistoryList = (List) dbUtil.getList(getListMap);

            System.out.println("Fifth list, for STKHIS record created at PO Receive, size is " + poReceiveHistoryList.size());

            list.addAll(poReceiveHistoryList);

            // all lists are combined now; the running balance starts
            // at the current quantity of the warehouse item

            List outputList = new LinkedList();
            Map outputMap = new HashMap();

            double previousBalance = ((WarehouseItemValue) this.getWarehouseItem()).getAsDouble("quantity");
            double balanceForOutput = 0.0;
            double qtyForOutput = 0.0;
            Double qtyInForOutput = null;
            Double qtyOutForOutput = null;
            double priceForOutput = 0.0;
            double costForOutput = 0.0;

            // keep only transactions dated after the report date
            // that carry a non-zero quantity
            for (int count = 0; count < list.size(); count++) {
                BaseValue value = (BaseValue) list.get(count);
                Date invoiceDate = value.getDate("invoiceDate");
                Double quantity = value.getAsDouble("quantity");
                if (!invoiceDate.after(this.reportDate) ||
                        quantity == null || quantity.doubleValue() == 0) {
                    list.remove(count);
                    count--;  // backup one element
                }
            }

            // sort the final list by date, newest first, and work the
            // balance back from the current quantity
            MapComparator comparator = new MapComparator();
            List sortFields = new LinkedList();
            sortFields.add(0, new SortField("invoiceDate", (short) 0));
            comparator.setFieldList(sortFields);
            comparator.setAssending(false);
            Collections.sort(list, comparator);
            previousBalance = ((WarehouseItemValue) this.getWarehouseItem()).getAsDouble("quantity");
            qtyInForOutput = null;
            qtyOutForOutput = null;

            // loop through the list
            for (int count = 0; count < list.size(); count++) {

                // get the values, and record the line types
                outputMap = new HashMap();
                BaseValue value = (BaseValue) list.get(count);
                value.getDate("invoiceDate");
                Double quantity = (Double) value.getAsDouble("quantity");
                String lineType = (String) value.getString("lineType");
                balanceForOutput = ((Double) value.getAsDouble("balance")).doubleValue(); // balance stored on the record
                qtyForOutput = quantity.doubleValue(); // initialize the qty to the qty in the record

                // Issue rows (type I) have their quantity negated before the balance step.
                if (lineType.equals("I")) {
                    qtyForOutput *= -1.0;
                }
                System.out.println("LineType: " + lineType);
                // now fix the balance, quantity change according to the particular line type
                // for line types H, R and T the quantity and balance work in reverse
                if (lineType.equals("H") || lineType.equals("R") || lineType.equals("T")) {
                    balanceForOutput = previousBalance - qtyForOutput;
                    System.out.println("BALAMCE: " + balanceForOutput + "PREV BAL: " + previousBalance + " qty: " + qtyForOutput);
                    if (qtyForOutput < 0) {
                        qtyInForOutput = null;
                        qtyOutForOutput = (qtyForOutput * -1.0);
                    } else {
                        qtyInForOutput = qtyForOutput;
                        qtyOutForOutput = null;
                    }


                } else {  // all other transactions affect the quantity and balance normally
                    balanceForOutput = previousBalance + qtyForOutput;
                    System.out.println("BALAMCE: " + balanceForOutput + "PREV BAL +: " + previousBalance + " qty: " + qtyForOutput);
                    if (qtyForOutput > 0) {
                        qtyInForOutput = null;
                        qtyOutForOutput = qtyForOutput;
                    } else {
                        qtyInForOutput = qtyForOutput * -1.0;
                        qtyOutForOutput = null;
                    }


                }

                // now do the price and cost, if a sale then we need the price and cost is "per",
                // otherwise its extended.
                if (lineType.equals("S") && qtyForOutput != 0) {
                    priceForOutput = ((Double) value.getAsDouble("price")).doubleValue() / qtyForOutput;
                    costForOutput = ((Double) value.getAsDouble("cost")).doubleValue() / qtyForOutput;
                } else {
                    priceForOutput = ((Double) value.getAsDouble("price")).doubleValue();
                    costForOutput = ((Double) value.getAsDouble("cost")).doubleValue();
                }

                // now put the negative qtys back
                if (!lineType.equals("R")) {
                    qtyForOutput *= -1.0;
                }

                //set the previous balance
                previousBalance = balanceForOutput;

                // put everything into the output list
                outputMap.putAll(value.getAllFields());

                // copy the line type
                outputMap.put("lineType", (String) value.getString("lineType"));

                // process the reference1 and reference2 fields

                String ref1 = "";
                String ref2 = "";

                // Receipts without a PO number show the plain reference; with one, reference1 is
                // kept and the PO number is formatted by JspFunctions.fmtPoNumberD. Type T rows
                // show only reference1, other types show both references, and a null reference
                // becomes an empty string.
                if (value.getString("lineType").equals("R")) {

                    if (value.get("reference2") == null) { // no PO number
                        ref1 = value.get("reference") != null ? value.get("reference").toString() : "";  // put the reference into ref1
                        ref2 = ""; // put nothing in ref2
                    } else {
                        ref1 = value.get("reference1") != null ? value.get("reference1").toString() : "";
                        ref2 = com.fenvovex.util.JspFunctions.fmtPoNumberD(value.get("reference2"), this.getDelegator()); // indicate the PO Number
                    }
                } else if (value.getString("lineType").equals("T")) {
                    ref1 = value.get("reference1") != null ? value.get("reference1").toString() : "";
                    ref2 = ""; // leave ref2 blank
                } else { // other transaction types
                    ref1 = value.get("reference1") != null ? value.get("reference1").toString() : ""; // put the reference1 into ref1
                    ref2 = value.get("reference2") != null ? value.get("reference2").toString() : ""; // put the reference 2 into ref2
                }

                outputMap.put("reference1ForOutput", ref1);
                outputMap.put("reference2ForOutput", ref2);
                outputMap.put("qtyInForOutput", qtyInForOutput);
                outputMap.put("qtyOutForOutput", qtyOutForOutput);
                outputMap.put("balanceForOutput", new Double(balanceForOutput));
                outputMap.put("priceForOutput", new Double(priceForOutput));
                outputMap.put("costForOutput", new Double(costForOutput));

                outputList.add(outputMap);
            }
            // Reached only when all five queries succeeded.
            setCurrentList(outputList);
        } catch (GenericEntityException e) {
           
        }
    }

  

    /**
     * Picks export columns by mode: warehouse summary, vendor item and detail each get a fixed
     * set, and any other mode produces an empty list. In detail mode the quantity, balance, cost
     * and price columns read the ...ForOutput keys produced by setDetailList.
     */
    public void setAllCsvFields() {
        List csvFields = new ArrayList();
        if (this.getWarehouseSummaryMode()) {
            csvFields.add(setCsvField("warehouseCode"));
            csvFields.add(setCsvField("stockingUomCode"));
            csvFields.add(setCsvField("warehouseName"));
            csvFields.add(setCsvField("quantity", null, null, JspFunctions.QUANTITY));
            csvFields.add(setCsvField("quantityAvailable", null, null, JspFunctions.QUANTITY));
            csvFields.add(setCsvField("quantityOnOrder", null, null, JspFunctions.QUANTITY));
            csvFields.add(setCsvField("position", "inventoryStatus.position", null, null));
            csvFields.add(setCsvField("lastPoDate"));
            csvFields.add(setCsvField("averageCost", null, null, JspFunctions.COST));
            csvFields.add(setCsvField("lastCost", null, null, JspFunctions.COST));
            csvFields.add(setCsvField("standardCost", null, null, JspFunctions.COST));
        } else if (this.getVendorItemMode()) {
            csvFields.add(setCsvField("vendorCode"));
            csvFields.add(setCsvField("vendorPhone", "phone", null, null));
            csvFields.add(setCsvField("vendorName"));
            csvFields.add(setCsvField("vendorUomCode"));
            csvFields.add(setCsvField("vendorItem"));
            csvFields.add(setCsvField("lastPurchasedDate"));
            csvFields.add(setCsvField("averageLeadTime"));
            csvFields.add(setCsvField("averageLeadTime"));
            csvFields.add(setCsvField("costEachVendor", null, null, JspFunctions.COST));
        } else if (this.getDetailMode()) {
            csvFields.add(setCsvField("invoiceDate", "inventoryStatus.detail.invoiceDate", null, JspFunctions.DATE));           
            csvFields.add(setCsvField("reference1", null, "Ref 1", JspFunctions.STRING));
            csvFields.add(setCsvField("reference2", null, "Ref 2", JspFunctions.STRING));
            csvFields.add(setCsvField("lineType", "inventoryStatus.detail.lineType", null, JspFunctions.STRING));

            csvFields.add(setCsvField("qtyInForOutput", "inventoryStatus.detail.quantityIn", null, JspFunctions.QUANTITY));

            csvFields.add(setCsvField("qtyOutForOutput", "inventoryStatus.detail.quantityOut", null, JspFunctions.QUANTITY));

            csvFields.add(setCsvField("balanceForOutput", "inventoryStatus.detail.balance", null, JspFunctions.QUANTITY));

            csvFields.add(setCsvField("costForOutput", "inventoryStatus.detail.unitCost", null, JspFunctions.CURRENCY));

            csvFields.add(setCsvField("priceForOutput", "inventoryStatus.detail.unitPrice", null, JspFunctions.CURRENCY));

        }

        this.setCsvFields(csvFields);
    }

    public int getItemListSize() {
        return itemListSize;
    }

    public void setItemListSize(int itemListSize) {
        this.itemListSize = itemListSize;
    }

    public List getVendorItemList() {
        return vendorItemList;
    }

    public List getItemList() {
        return itemList;
    }

    public void setItemList(List itemList) {
        this.itemList = itemList;
    }

    public int getCurrentCount() {
        return currentCount;
    }

    /**
     * Uses the company business date rather than the system clock, with the month shifted to 1 to
     * 12, and records the selected item's month-to-date sales as quantitySold in
     * currentMonthStatus. A warehouse item must be selected first.
     */
    public void setSalesHistoryList() throws Exception {
        Calendar calendar = new GregorianCalendar();
        Date currentDate = getCompanyInfo().getBusinessDate();
        calendar.setTime(currentDate);
        int year = calendar.get(calendar.YEAR);
        int month = calendar.get(calendar.MONTH) + 1;

        WarehouseItemValue warehouseItem = getWarehouseItem();

        this.currentMonthStatus = new HashMap();
        currentMonthStatus.put("month", new Integer(month));
        currentMonthStatus.put("year", new Integer(year));
        currentMonthStatus.put("quantitySold", warehouseItem.getDouble("monthToDateSales"));
    }
    /**
     * Null until setSalesHistoryList runs.
     */
    Map currentMonthStatus = null;

    public Map getCurrentMonthStatus() {
        return currentMonthStatus;
    }

    public List getSalesHistoryList() {
        return salesHistoryList;
    }

    public String getCurrentItemCode() {
        return currentItemCode;
    }

    /**
     * Stores the index and, when itemList is non-empty, selects the record at that index, so an
     * index outside the list throws IndexOutOfBoundsException; setWarehouseItem then refreshes the
     * codes and Item. currentItemCode comes from the record's original database value with
     * surrounding blanks trimmed. The Item is looked up again only if item is still null
     * afterwards, such as after a failed lookup.
     */
    public void setCurrentCount(int currentCount) {
        this.currentCount = currentCount;

        WarehouseItemValue itemRecord = null;
        if (getItemList().size() > 0) {
            itemRecord = (WarehouseItemValue) itemList.get(currentCount);
            setWarehouseItem(itemRecord);
            this.currentItemCode = (String) itemRecord.getOriginalDbValue("itemCode");
            // get rid of trailing spaces
            this.currentItemCode = this.currentItemCode.trim();
            setItemCode(getCurrentItemCode());
        }

        if (warehouseItem != null && item==null) {
            try {
                item = (ItemValue) getDelegator().findByPrimaryKeyCache(
                        "Item", MapMaker.get("itemCode", warehouseItem.get("itemCode")));
            } catch (GenericEntityException e) {
                Debug.logError(e, "Error getting item", module);
            }
        }
    }

    /**
     * Only detail mode sets a report file, in portrait orientation; other modes keep whatever the
     * superclass holds.
     */
    public void setReportFile() {
        if (getDetailMode()) {
            setLandscape(false);
            setReportFileName("inventoryStatusDetailReport.jasper");
        }
    }

    /**
     * Besides storing the list, adds report parameters for company info, a print timestamp, the
     * delegator, a fixed title and the on-hand quantity; reading that quantity needs warehouseItem
     * to be set.
     */
    public void setCurrentList(List list) {
        super.setCurrentList(list);

        SimpleDateFormat dateformat = new SimpleDateFormat("MM/dd/yy hh:mm:ss");

        addParameter("companyInfo", getCompanyInfo());
        addParameter("dateAndTime", dateformat.format(new Date()));
        addParameter("delegator", getDelegator());
        addParameter("title", "Inventory Status - Transaction Detail");

        // send through the quantity-on-hand

        addParameter("quantity", warehouseItem.getAsDouble("quantity"));


    }

    /**
     * After the superclass stores the delegator, fixes this page's report type, output type and
     * fax flag, so they are set whenever a delegator is assigned.
     */
    public void setDelegator(GenericDelegator delegator) {
        super.setDelegator(delegator);
        this.reportType = "inventoryStatus";
        this.outputType = "B";
        this.faxOk = "Y";
    }
    /**
     * Module name passed to the Debug.logError calls in this class.
     */
    public static final String module = InventoryStatusPage.class.getName();
}
