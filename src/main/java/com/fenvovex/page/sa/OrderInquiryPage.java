/*
 * Holds the state of one order inquiry and prepares its output: query maps, option flags, result
 * lists, running totals and the parameters, template name and CSV columns for a Jasper report.
 * Result lists are built from rows the caller passes in, enriched with SalesOrderHeader,
 * SalesOrderDetail, InvoiceDetail and WarehouseItem lookups through the inherited delegator.
 * orderBy drives the sort description, the Jasper group field, the sort used by requiredSort and
 * the comment reordering in setOpenOrderDetailList. displayOption, statusReport,
 * isOpenOrderReport, pendingOrders and itemFlag together choose both the report file and the CSV
 * columns, so they must be set before setReportFile and setChangesForDisplayOption run. The totals
 * map starts out null and must be created by clearTotals before any addToTotal call.
 */
package com.fenvovex.page.sa;

import com.fenvovex.page.Page;
import com.fenvovex.rules.BaseValue;
import com.fenvovex.rules.InvoiceDetailValue;
import com.fenvovex.rules.OrderOrInvoiceDetailValue;
import com.fenvovex.rules.SalesOrderDetailValue;
import com.fenvovex.rules.SalesOrderHeaderValue;
import com.fenvovex.rules.WarehouseItemValue;
import com.fenvovex.util.DatabaseUtil;
import com.fenvovex.util.JspFunctions;
import com.fenvovex.util.MapComparator;
import com.fenvovex.util.MiscUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import net.sf.jasperreports.engine.JRRewindableDataSource;

import org.ofbiz.base.util.UtilMisc;
import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericEntityException;
import org.ofbiz.entity.GenericValue;
import org.ofbiz.entity.condition.EntityConditionList;
import org.ofbiz.entity.condition.EntityExpr;
import org.ofbiz.entity.condition.EntityJoinOperator;
import org.ofbiz.entity.condition.EntityOperator;
import org.ofbiz.entity.util.EntityListIterator;

/**
 * Most fields are public and also have getter/setter pairs, so a value set through the field and
 * one set through its setter are the same variable.
 */
public class OrderInquiryPage extends Page {

    /**
     * Values for mode, tested by getSummarizeMode, getDetailMode and getResultsMode; a new page
     * starts in DETAIL_MODE.
     */
    public static final int DETAIL_MODE = 1;
    public static final int RESULTS_MODE = 2;
    public static final int SUMMARIZE_MODE = 3;

    public static final int DETAIL_TYPE = 0;
    public static final int SUMMARY_TYPE = 1;

    /**
     * Values for displayOption: HEADER_MODE picks the header-level templates and CSV columns,
     * DETAIL_LINE_MODE the line-level ones; setChangesForDisplayOption also has a branch for 3,
     * and setReportFile falls back to orderInquiry.jasper for anything other than 1 or 2.
     */
    public static final int HEADER_MODE = 1;
    public static final int DETAIL_LINE_MODE = 2;
    /**
     * Flag kept as a string; it defaults to "N" and is only stored and returned here.
     */
    private String includeComment = "N";

    private int itemDescriptionOption = 0;
    private int mode = DETAIL_MODE;
    /**
     * Stack of query maps: addQueryMap pushes, getLastQueryMap peeks at and removeLastQueryMap
     * pops the newest entry, so the list keeps the order in which maps were added.
     */
    public List queryMapList = new ArrayList();

    public List headerList = new ArrayList();
    public List detailList = new ArrayList();
    public List headerAndDetailList = new ArrayList();
    /**
     * Filled only by setHeaderStatusList; the list is replaced, not cleared, on each call.
     */
    public List headerStatusList = new ArrayList();
    /**
     * Filled only by setOpenOrderDetailList, which may also replace the list with a reordered
     * copy.
     */
    public List openOrderDetailList = new ArrayList();

    public String summaryField = "";

    public boolean historyOrders = false;
    public boolean pendingOrders = true;
    public String summaryTable = "";

    /**
     * Running totals keyed by field name; null until clearTotals runs, so addToTotal before
     * clearTotals throws a NullPointerException.
     */
    public Map totals = null;
    public BaseValue currentLine = null;
    public boolean itemFlag = false;

    /**
     * One map per customerCode group, rebuilt by setGroupList from the current list.
     */
    private ArrayList groupList = new ArrayList();
    private String orderBy = "";
    private String orderByStr = "";
    private List detailConditions = new LinkedList();
    /**
     * Sort keys handed to MiscUtil.sortListOfMaps at the end of setHeaderStatusList; null until
     * setSortFields is called.
     */
    private List sortFields = null;

    /**
     * Parsed from a string by setDisplayOption; starts as HEADER_MODE.
     */
    public int displayOption = HEADER_MODE;

    public boolean statusReport = false;
    private boolean isInvoiceRegisterReport = false;
    public boolean isOpenOrderReport = false;

    public Map getOpenOrdreQueryMap() {
        return openOrdreQueryMap;
    }

    public void setOpenOrdreQueryMap(Map openOrdreQueryMap) {
        this.openOrdreQueryMap = openOrdreQueryMap;
    }

    public List getPendingOrderQueryMapList() {
        return pendingOrderQueryMapList;
    }

    /**
     * Replaces the list instead of clearing it, so a reference obtained earlier from
     * getPendingOrderQueryMapList keeps its old entries; the new empty list is returned.
     */
    public List clearPendingOrderQueryMapList() {
        return this.pendingOrderQueryMapList = new LinkedList();
    }

    public void addPendingOrderQueryMap(Map orderQueryMap) {
        pendingOrderQueryMapList.add(orderQueryMap);
    }

    public List pendingOrderQueryMapList = new LinkedList();

    public Map openOrdreQueryMap = new HashMap();
    
    public List historyOrderQueryMapList = new LinkedList();

    public List getHistoryOrderQueryMapList() {
        return historyOrderQueryMapList;
    }

    /**
     * Replaces the list rather than clearing it, so earlier references still see the old entries;
     * returns the new empty list.
     */
    public List clearHistoryOrderQueryMapList() {
        return this.historyOrderQueryMapList = new LinkedList();
    }

    public void addHistoryOrderQueryMap(Map orderQueryMap) {
        historyOrderQueryMapList.add(orderQueryMap);
    }

    public Map getTotals() {
        return totals;
    }

    public void clearTotals() {
        totals = new HashMap();
    }

    /**
     * Null amounts are ignored, so a missing value leaves the field absent or unchanged rather
     * than creating a zero entry.
     */
    public void addToTotal(String field, Double amount) {
        if (amount != null) {
            addToTotal(field, amount.doubleValue());
        }
    }

    /**
     * Starts from the amount itself when the field has no entry yet; for example adding 2.5 and
     * then 1.0 to "freight" leaves 3.5. A field that already holds a Long makes the cast fail with
     * ClassCastException, so each field must be fed one numeric type only.
     */
    public void addToTotal(String field, double amount) {
        Double d = (Double) totals.get(field);

        if (d == null) {
            d = new Double(amount);
        } else {
            d = new Double(amount + d.doubleValue());
        }

        totals.put(field, d);
    }

    /**
     * Null amounts are skipped, like the Double overload.
     */
    public void addToTotal(String field, Long amount) {
        if (amount != null) {
            addToTotal(field, amount.longValue());
        }
    }

    /**
     * Long counterpart of the double accumulator; for example adding 3 and then 4 leaves 7. A
     * field already holding a Double fails the cast, so Long and Double totals must use different
     * keys.
     */
    public void addToTotal(String field, long amount) {
        Long d = (Long) totals.get(field);

        if (d == null) {
            d = new Long(amount);
        } else {
            d = new Long(amount + d.longValue());
        }

        totals.put(field, d);
    }

    /**
     * True as soon as at least one query map has been pushed with addQueryMap.
     */
    public boolean getHaveHistory() {
        if (queryMapList.size() >= 1) {
            return true;
        } else {
            return false;
        }
    }

    public int getItemDescriptionOption() {
        return itemDescriptionOption;
    }

    public void setItemDescriptionOption(int value) {
        itemDescriptionOption = value;
    }

    public String getOrderBy() {
        return orderBy;
    }

    /**
     * Codes "1" to "6" each map to a readable sort description passed on as the sortOptions report
     * parameter; any other code leaves the previous description in place, and a null code throws a
     * NullPointerException at the first equals call.
     */
    public void setOrderBy(String orderBy) {
        this.orderBy = orderBy;
        
        if (orderBy.equals("1")) {
            setOrderByString("cus #, order date DESC, invoice date DESC");
        }else if (orderBy.equals("2")) {
            setOrderByString("div #, order # DESC");
        }else if (orderBy.equals("3")) {
            setOrderByString("whs #, order # DESC");
        }else if (orderBy.equals("4")) {
            setOrderByString("whs #, item #");
        }else if (orderBy.equals("5")) {
            setOrderByString("order date DESC, div #, order # DESC");
        }else if (orderBy.equals("6")) {
            setOrderByString("customer #, div #, order # DESC");
        }
    }
    
    public void setOrderByString(String orderByStr) {
        this.orderByStr = orderByStr;
    }
    
    public String getOrderByString() {
        return orderByStr;
    }

    /**
     * Used as the sort keys at the end of setHeaderStatusList, so it must be set before that
     * method runs.
     */
    public void setSortFields(List fields) {
        sortFields = fields;
    }

    public List getSortFields() {
        return sortFields;
    }

    /**
     * Builds openOrderDetailList as one plain map per input record, keeping only records whose
     * order and division still have SalesOrderDetail rows and adding warehouse quantities to each
     * kept map. Records without detail rows are also removed from the caller's list l, so the
     * argument is changed in place. For orderBy "3" or "4" the leading comment lines are then
     * moved behind their order's detail lines.
     */
    public void setOpenOrderDetailList(List l) {
        openOrderDetailList.clear();
        // A null or empty input leaves openOrderDetailList empty.
        if (l == null || l.size() == 0) {
            return;
        }
   
        String itemCode = null, warehouseCode = null, lineType = null, divisionCode = null;
        GenericValue warehouseItemVal = null;
        Map cookedValue = null;
        List salesOrderDetailList = null;
        for ( int i = 0; i < l.size(); i++ ) {
            cookedValue = new HashMap();
            GenericValue record = (GenericValue) l.get(i);
            String orderCode = record.getString("orderCode");
            divisionCode = record.getString("divisionCode");
            try {
                // One SalesOrderDetail query per input record, keyed by orderCode and
                // divisionCode.
                salesOrderDetailList = this.getDelegator().findByAnd("SalesOrderDetail",
                    UtilMisc.toMap("orderCode", orderCode, "divisionCode", divisionCode));
            }catch ( GenericEntityException gee ) {
                System.out.println("EXCEPTION, can not get the salesOrderDetailVal in setOpenOrderDetialList(), orderCode: " + orderCode + " div: " + divisionCode);
            }
            /* Only records whose order has SalesOrderDetail rows are kept;
             * the others are removed from the input list as well.
             */
            if ( salesOrderDetailList != null && salesOrderDetailList.size() != 0 ) {
                // Copies every field of the record into a HashMap so quantity keys can be added
                // without changing the entity itself.
                cookedValue.putAll(record);
    
                warehouseItemVal = null;
                itemCode = record.getString("itemCode");
                warehouseCode = record.getString("warehouseCode");
                lineType = record.getString("lineType");

                // Only records with both an item and a warehouse code get quantity keys; records
                // lacking either are kept without quantityOnHand, quantityAvailable or
                // quantityOnOrder.
                if ( itemCode!= null && warehouseCode != null ) {
                    try {
                        warehouseItemVal = (GenericValue) this.getDelegator().findByPrimaryKey("WarehouseItem", UtilMisc.toMap("itemCode", itemCode, "warehouseCode", warehouseCode));
                    }catch ( GenericEntityException gee ) {
                        System.out.println("EXCEPTION, can not get the warehouseItemVal in setOpenOrderDetialList(), itemCode: "+itemCode + " whs: " + warehouseCode);
                    }
    
                    if ( warehouseItemVal != null ) {

                        // Null quantity and allocated values count as 0 so the subtraction below
                        // cannot fail on unboxing.
                        Double quantityOnHand = warehouseItemVal.getDouble("quantity")==null? new Double(0): warehouseItemVal.getDouble("quantity");
                        Double quantityAllocated = warehouseItemVal.getDouble("quantityAllocated")==null? new Double(0): warehouseItemVal.getDouble("quantityAllocated");

                        cookedValue.put("quantityOnHand", quantityOnHand);
                        // Available is on hand minus allocated: quantity 10 with 4 allocated gives
                        // 6, and the value can go negative when more is allocated than on hand.
                        cookedValue.put("quantityAvailable", new Double (quantityOnHand.doubleValue() - quantityAllocated.doubleValue()));
                        // Copied as stored, so this one may be null, unlike the two values above.
                        cookedValue.put("quantityOnOrder", warehouseItemVal.getDouble("quantityOnOrder"));
                    }else {
                        // No WarehouseItem row for the item and warehouse gives zeros for all
                        // three quantities.
                        cookedValue.put("quantityOnHand", new Double(0));
                        cookedValue.put("quantityAvailable", new Double(0));
                        cookedValue.put("quantityOnOrder", new Double(0));
                    }
                }

                openOrderDetailList.add(cookedValue);
            }else {
                // Removes the record from the caller's list and steps the index back so the
                // element that shifts into slot i is examined next rather than skipped.
                l.remove(i);
                i--;
                continue;
            }
        }

        /** Move the leading comment/message lines behind the last detail line
         * of the same order.
         */
        if ( this.getOrderBy().equals("3") || this.getOrderBy().equals("4") ) {
            // For warehouse-sorted orderings the leading block of non-detail lines is moved to
            // follow its order's detail lines.
            List tmpList = new LinkedList();
            List commentList = new ArrayList();
            int commentLineHighIndex = 0, i = 0, j = 0;
            // init the comment list
            for ( i = 0; i < openOrderDetailList.size(); i++ ) {
                Map record = (Map) openOrderDetailList.get(i);
                // The first record whose lineType is S, N, D or d ends the leading block; every
                // record before it is collected as a comment line. A null lineType here throws a
                // NullPointerException.
                if ( ((String)record.get("lineType")).matches("[SNDd]") ) {
                    commentLineHighIndex = i;
                    break;
                }else {
                    commentList.add(record);
                }
            }

            // tmpList starts as everything from the first detail line to the end of the list.
            tmpList.addAll( openOrderDetailList.subList(commentLineHighIndex, openOrderDetailList.size()) );

            if ( commentList.size() != 0 ) {
                for ( i = 0; i < commentList.size(); i++ ) {
                    Map record = (Map) commentList.get(i);
                    String orderCode = (String) record.get("orderCode");
                    divisionCode = (String) record.get("divisionCode");
                    // Searching from the end finds the last line of the same division and order,
                    // so inserting at j+1 puts the comment right after that order's lines.
                    // Example: [C(O1), S(O1), S(O2)] gives tmpList [S(O1), S(O2)]; C matches at
                    // j=0 and is inserted at 1, giving [S(O1), C(O1), S(O2)].
                    for ( j = tmpList.size() - 1; j >= 0; j-- ) {
                        Map orderDetailRec = (Map) tmpList.get(j);
                        String orderCode_tmp = (String) orderDetailRec.get("orderCode");
                        String divisionCode_tmp = (String) orderDetailRec.get("divisionCode");
                        if ( orderCode.equals(orderCode_tmp) && divisionCode.equals(divisionCode_tmp) ) {
                            tmpList.add(j+1, record);
                            break;
                        }
                    }
                }
            }

           // The field now points at the new list, so a reference taken earlier from
           // getOpenOrderDetailList no longer reflects the reordered result.
           openOrderDetailList = null;
           openOrderDetailList = tmpList;
        }
    }

    public List getOpenOrderDetailList() {
      return openOrderDetailList;
    }

    public boolean getIsOpenOrderReport() {
        return isOpenOrderReport;
    }

    public void setIsOpenOrderReport(boolean value) {
        this.isOpenOrderReport = value;
    }

    public boolean getStatusReport() {
        return this.statusReport;
    }

    public void setStatusReport(boolean value) {
        this.statusReport = value;
    }

    public boolean getIsInvoiceRegisterReport() {
        return isInvoiceRegisterReport;
    }

    public void setIsInvoiceRegisterReport(boolean isInvoiceRegisterReport) {
        this.isInvoiceRegisterReport = isInvoiceRegisterReport;
    }

    public void setInvoiceRegisterReport(boolean isInvoiceRegisterReport) {
        this.isInvoiceRegisterReport = isInvoiceRegisterReport;
    }

    public boolean getInvoiceRegisterReport() {
        return isInvoiceRegisterReport;
    }

    /**
     * Starts a status row from all fields of the order value and seeds every header figure with 0,
     * so the report gets numbers even when no SalesOrderHeader is found; numberOfDetails starts at
     * 1.
     */
    private Map initializeStatusMap (BaseValue orderVal) {
        Map newFieldMap = orderVal.getAllFields();
        newFieldMap.put("ordMerchandiseNet", new Double(0));
        newFieldMap.put("invMerchandiseNet", new Double(0));
        newFieldMap.put("backOrderAmount", new Double(0));
        newFieldMap.put("ordSalesTax", new Double(0));
        newFieldMap.put("invFreight", new Double(0));
        newFieldMap.put("profitPercent", new Double(0));
        newFieldMap.put("ordTradeDiscount", new Double(0));
        newFieldMap.put("ordCommission", new Double(0));
        newFieldMap.put("ordCostTotal", new Double(0));
        newFieldMap.put("ordProfit", new Double(0));
        newFieldMap.put("ordProfitPercent", new Double(0));
        newFieldMap.put("invOtherCharges", new Double(0));
        newFieldMap.put("numberOfDetails", new Double(1));

        return newFieldMap;
    }
    
    public List getHeaderStatusList() {
        return headerStatusList;
    }

    /**
     * Produces one status map per input row, sorted by sortFields at the end. The list argument
     * must be non-null, since its size is read at once. Each row triggers one SalesOrderHeader
     * lookup by division and order code.
     */
    public void setHeaderStatusList(List list) {
        // one map per order, filled with the totals of its sales order header
        headerStatusList = null;
        headerStatusList = new ArrayList();

        SalesOrderHeaderValue orderHeaderVal = null;
        List orderDetailList = null;
        
        for(int i=0;i<list.size();i++) {

            BaseValue orderVal = (BaseValue)list.get(i);

            Map newFieldMap = initializeStatusMap(orderVal);

            String divisionCode = (String)orderVal.get("divisionCode");
            String orderCode = (String)orderVal.get("orderCode");
            Map keyMap = new HashMap();
            keyMap.put ("divisionCode", divisionCode);
            keyMap.put ("orderCode", orderCode);
            
            try {
                orderHeaderVal = (SalesOrderHeaderValue) this.getDelegator().findByPrimaryKey("SalesOrderHeader", keyMap);
            }catch( GenericEntityException gee){
                System.out.println("can't find the salesOrderHeader record in DB for divCode: "+divisionCode+" orderCode: "+ orderCode);
            }

            if( orderHeaderVal == null ) {
                System.out.println("\n\nSales order header is NULL for divCode: "+divisionCode+" orderCode: "+ orderCode);
            }

            // When a header is found its figures overwrite the zero seeds and ifDetailExist
            // records whether getDetail returned any lines; without a header the row keeps the
            // zeros and gets no ifDetailExist key.
            if ( orderHeaderVal != null ) {

                orderDetailList = orderHeaderVal.getDetail();
                if ( orderDetailList != null && orderDetailList.size()!=0 ) {
                    newFieldMap.put("ifDetailExist", new Boolean(true));
                }else {
                    newFieldMap.put("ifDetailExist", new Boolean(false));
                }

                newFieldMap.put("ordMerchandiseNet", orderHeaderVal.get("ordMerchandiseNet"));
                newFieldMap.put("invMerchandiseNet", orderHeaderVal.get("invMerchandiseNet"));
                newFieldMap.put("backOrderAmount", orderHeaderVal.get("backOrderAmount"));
                newFieldMap.put("ordSalesTax", orderHeaderVal.get("ordSalesTax"));
                newFieldMap.put("invFreight", orderHeaderVal.get("invFreight"));
                newFieldMap.put("invOtherCharges", orderHeaderVal.get("invOtherCharges"));
                newFieldMap.put("ordTradeDiscount", orderHeaderVal.get("ordTradeDiscount"));
                newFieldMap.put("ordCommission", orderHeaderVal.get("ordCommission"));
                newFieldMap.put("ordCostTotal", orderHeaderVal.get("ordCostTotal"));
                newFieldMap.put("ordProfit", orderHeaderVal.get("ordProfit"));
                newFieldMap.put("ordProfitPercent", orderHeaderVal.get("ordProfitPercent"));

            }

            headerStatusList.add(newFieldMap);
        }

        // Sorting happens after all rows are built, so the returned order follows sortFields and
        // not the input order.
        headerStatusList = MiscUtil.sortListOfMaps(headerStatusList, sortFields);
    }

    /**
     * Builds one map per input line with that line's order-header figures, the line's
     * profitPercent and the order's line count. The header and full detail list are fetched only
     * when the division or order differs from the previous row, so input grouped by order saves
     * lookups: rows O1/1, O1/2, O2/1 cost 2 header and detail-list queries and 3 single-line
     * queries.
     */
    public void setHeaderAndDetailCombinedList(List list) {

        // header totals are looked up only once per order and reused for its detail lines
        headerAndDetailList = null;
        headerAndDetailList = new ArrayList();

        // Empty strings make the first row fetch its header whenever its codes are null or
        // non-empty.
        String divisionCode_prev = "", orderCode_prev="";

        SalesOrderHeaderValue orderHeaderVal = null;
        SalesOrderDetailValue orderDetailVal = null;
        Map orderHeaderCalcFieldsMap = new HashMap();
        List orderDetailValueLst = null;
        
        for(int i=0;i<list.size();i++) {

            BaseValue orderVal = (BaseValue)list.get(i);
            Map newFieldMap = initializeStatusMap(orderVal);
                        
            String divisionCode = (String)orderVal.get("divisionCode");
            String orderCode = (String)orderVal.get("orderCode");
            Long lineNumber = (Long)orderVal.get("lineNumber");

            Map keyMap = new HashMap();
            keyMap.put ("divisionCode", divisionCode);
            keyMap.put ("orderCode", orderCode);
            
            try {
                if(!divisionCode_prev.equals(divisionCode) || !orderCode_prev.equals(orderCode)){
                    orderHeaderVal = (SalesOrderHeaderValue) this.getDelegator().findByPrimaryKey("SalesOrderHeader", keyMap);
                    orderDetailValueLst = this.getDelegator().findByAnd("SalesOrderDetail", keyMap);
                }
                // The same key map is extended with lineNumber so it becomes the primary key of
                // this row's SalesOrderDetail line; this must follow the header and list lookups,
                // which use only division and order.
                keyMap.put ("lineNumber", lineNumber);
                orderDetailVal = (SalesOrderDetailValue) this.getDelegator().findByPrimaryKey("SalesOrderDetail", keyMap);
                
            }catch( GenericEntityException e){
                e.printStackTrace();
                System.out.println("can't find the salesOrderHeader or salesOrderDetail");
            }

            if( orderHeaderVal == null ) {
                System.out.println("\n\nSales order header is NULL for divCode: "+divisionCode+" orderCode: "+ orderCode);
            }
            
            // The cached header figures are refreshed only on the first row of a new order; later
            // rows of the same order reuse them.
            if ( (!divisionCode_prev.equals(divisionCode) || !orderCode_prev.equals(orderCode)) && (orderHeaderVal != null) ) {
                orderHeaderCalcFieldsMap.put("ordMerchandiseNet", orderHeaderVal.get("ordMerchandiseNet"));
                orderHeaderCalcFieldsMap.put("invMerchandiseNet", orderHeaderVal.get("invMerchandiseNet"));
                orderHeaderCalcFieldsMap.put("backOrderAmount", orderHeaderVal.get("backOrderAmount"));
                orderHeaderCalcFieldsMap.put("ordSalesTax", orderHeaderVal.get("ordSalesTax"));
                orderHeaderCalcFieldsMap.put("invFreight", orderHeaderVal.get("invFreight"));
                orderHeaderCalcFieldsMap.put("ordTradeDiscount", orderHeaderVal.get("ordTradeDiscount"));
                orderHeaderCalcFieldsMap.put("ordCommission", orderHeaderVal.get("ordCommission"));
                orderHeaderCalcFieldsMap.put("ordCostTotal", orderHeaderVal.get("ordCostTotal"));
                orderHeaderCalcFieldsMap.put("ordProfit", orderHeaderVal.get("ordProfit"));
                orderHeaderCalcFieldsMap.put("ordProfitPercent", orderHeaderVal.get("ordProfitPercent"));
                orderHeaderCalcFieldsMap.put("invOtherCharges", orderHeaderVal.get("invOtherCharges"));
            }


            // Copies the cached figures into this row; a row without a header keeps the zero seeds
            // from initializeStatusMap.
            if ( orderHeaderVal != null ) {
                newFieldMap.put("ordMerchandiseNet", orderHeaderCalcFieldsMap.get("ordMerchandiseNet"));
                newFieldMap.put("invMerchandiseNet", orderHeaderCalcFieldsMap.get("invMerchandiseNet"));
                newFieldMap.put("backOrderAmount", orderHeaderCalcFieldsMap.get("backOrderAmount"));
                newFieldMap.put("ordSalesTax", orderHeaderCalcFieldsMap.get("ordSalesTax"));
                newFieldMap.put("invFreight", orderHeaderCalcFieldsMap.get("invFreight"));
                newFieldMap.put("ordTradeDiscount", orderHeaderCalcFieldsMap.get("ordTradeDiscount"));
                newFieldMap.put("ordCommission", orderHeaderCalcFieldsMap.get("ordCommission"));
                newFieldMap.put("ordCostTotal", orderHeaderCalcFieldsMap.get("ordCostTotal"));
                newFieldMap.put("ordProfit", orderHeaderCalcFieldsMap.get("ordProfit"));
                newFieldMap.put("ordProfitPercent", orderHeaderCalcFieldsMap.get("ordProfitPercent"));
                newFieldMap.put("invOtherCharges", orderHeaderCalcFieldsMap.get("invOtherCharges"));
            }


            // numberOfDetails is the count of all SalesOrderDetail rows for the order, not just
            // the lines passed in: an order with 3 lines stored gives 3.0 on each of its rows,
            // even if only one is in the input list.
            if (orderDetailVal != null) {
                newFieldMap.put("profitPercent", orderDetailVal.get("profitPercent"));
                int numberOfDetails = 0;
                if(orderDetailValueLst != null)
                    numberOfDetails = orderDetailValueLst.size();
                newFieldMap.put("numberOfDetails", new Double(numberOfDetails));
                
                newFieldMap.put("ifDetailExist", new Boolean(true));
            }else {
                newFieldMap.put("ifDetailExist", new Boolean(false));
            }
            

            headerAndDetailList.add(newFieldMap);

            // Remembered so the next row can tell whether it starts a new order.
            divisionCode_prev = divisionCode;
            orderCode_prev = orderCode;
        }
    }

    public List getHeaderAndDetailCombinedList() {
        return headerAndDetailList;
    }

    public void setHeaderList( List l ) {
        this.headerList = l;
    }

    public List getHeaderList() {
         return headerList;
    }

    public void setDetailList( List l ) {
        this.detailList =l;
    }

    public List getDetailList() {
        return detailList;
    }

    public void setIncludeComment( String value ) {
        this.includeComment = value;
    }

    public String getIncludeComment() {
        return this.includeComment;
    }

    public List getDetailListWithoutComments() {
        List l = new LinkedList(getDetailList());
        for ( int i=0; i<l.size(); i++ ) {
            BaseValue value = (BaseValue) l.get(i);
            if ( value != null && value.getString("lineType") != null && (value.getString("lineType").equals("B") || value.getString("lineType").equals("I") || value.getString("lineType").equals("O")) ) {
                l.remove(i);
                i--;
            }
        }
        return l;
    }

    /**
     * Reads "currentLine" through the inherited get, not the currentLine field. Returns false when
     * that value is not a BaseValue or its entity name is null or "OrderDve", and true for any
     * other entity.
     */
    public boolean getFromHistory() {

        if (!(get("currentLine") instanceof BaseValue)) {
            return false;
        }

        BaseValue currentLine = (BaseValue) get("currentLine");

        if (currentLine == null) {
            return false;
        }

        String entityName = currentLine.getEntityName();

        if (entityName == null || entityName.equals("OrderDve")) {
            return false;
        } else {
            return true;
        }
    }

    public String getSummaryTable() {
        return summaryTable;
    }

    public void setSummaryTable(String summaryTable) {
        this.summaryTable = summaryTable;
    }

    public boolean getHistoryOrders() {
        return historyOrders;
    }

    public void setHistoryOrders(boolean historyOrders) {
        this.historyOrders = historyOrders;
    }

    public boolean getPendingOrders() {
        return pendingOrders;
    }

    public void setPendingOrders(boolean pendingOrders) {
        this.pendingOrders = pendingOrders;
    }

    /*
     *   ACCESSOR METHODS
     */

    public String getSummaryField() {
        return summaryField;
    }

    public void setSummaryField(String summaryField) {
        this.summaryField = summaryField;
    }

    /**
     * Pushes onto the query stack; see removeLastQueryMap and getLastQueryMap.
     */
    public void addQueryMap(Map queryMap) {
        queryMapList.add(queryMap);
    }

    public List getQueryMapList() {
        return queryMapList;
    }

    /**
     * Pops the newest map; on an empty list remove(-1) throws IndexOutOfBoundsException, so
     * callers should check getLastQueryMap or getHaveHistory first.
     */
    public Map removeLastQueryMap() {
        return (Map) queryMapList.remove(queryMapList.size() - 1);
    }

    public void clearQueryMaps() {
        // Replaces the list, so references obtained earlier from getQueryMapList keep the old
        // maps.
        queryMapList = new ArrayList();
    }

    /**
     * Peeks at the newest map without removing it; returns null when the stack is empty.
     */
    public Map getLastQueryMap() {
        if (queryMapList.size() > 0) {
            return (Map) queryMapList.get(queryMapList.size() - 1);
        } else {
            return null;
        }
    }

    public boolean getSummarizeMode() {
        if (getMode() == SUMMARIZE_MODE) {
            return true;
        } else {
            return false;
        }
    }

    public boolean getDetailMode() {
        if (getMode() == DETAIL_MODE) {
            return true;
        } else {
            return false;
        }
    }

    public boolean getResultsMode() {
        if (getMode() == RESULTS_MODE) {
            return true;
        } else {
            return false;
        }
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * After the parent stores the data source, sets the common report parameters: company info,
     * the current time, the history and pending flags, whether the display is header mode, the
     * query conditions and the sort description.
     */
    @Override
    public void setDataSource(JRRewindableDataSource dataSource) {
        super.setDataSource(dataSource);

        SimpleDateFormat dateformat = null;
        List conditions;
        String queryConditions = "";
        // Local boolean that hides the int field of the same name; it is true only when the field
        // equals HEADER_MODE.
        boolean displayOption = false;
        if (this.displayOption == HEADER_MODE) {
            displayOption = true;
        } else {
            displayOption = false;
        }

        dateformat = new SimpleDateFormat("MM/dd/yy hh:mm:ss");
        addParameter("companyInfo", getCompanyInfo());
        addParameter("dateAndTime", dateformat.format(new Date()));
        addParameter("historyFlag", new Boolean(historyOrders));
        addParameter("pendingFlag", new Boolean(pendingOrders));
        addParameter("displayOption", new Boolean(displayOption));
        conditions = getCurrentConditions();

        // With no conditions the loop below does not run, so the text is "All"; otherwise each
        // condition is followed by ", ".
        queryConditions = conditions.size() == 0 ? "All" : "";

        for (int i = 0; i < conditions.size(); i++) {
            queryConditions = queryConditions + conditions.get(i) + ", ";
        }

        addParameter("queryConditions", queryConditions);
        addParameter("sortOptions", getOrderByString());
    }

    /**
     * Stores the list, builds a data source from it and sets the same report parameters as
     * setDataSource, plus the item quantities when itemFlag is set.
     */
    @Override
    public void setCurrentList(List l) {
        super.setCurrentList(l);
        setDataSource(l);

        SimpleDateFormat dateformat = null;
        List conditions;
        String queryConditions;
        boolean displayOption = false;

        if (this.displayOption == HEADER_MODE) {
            displayOption = true;
        } else {
            displayOption = false;
        }

        dateformat = new SimpleDateFormat("MM/dd/yy hh:mm:ss");
        addParameter("companyInfo", getCompanyInfo());
        addParameter("dateAndTime", dateformat.format(new Date()));
        addParameter("historyFlag", new Boolean(historyOrders));
        addParameter("pendingFlag", new Boolean(pendingOrders));
        addParameter("displayOption", new Boolean(displayOption));

        conditions = getCurrentConditions();
        queryConditions = "";

        for (int i = 0; i < conditions.size(); i++) {
            queryConditions = queryConditions + conditions.get(i) + ", ";
        }

        // When the text has a comma, its last character is cut off; a text that is blank becomes
        // "All".
        if (queryConditions.lastIndexOf(',') != -1) {
            queryConditions = queryConditions.substring(0, queryConditions.length() - 1);
        } else if (queryConditions.trim().length() == 0) {
            queryConditions = "All";
        }

        addParameter("queryConditions", queryConditions);
        addParameter("sortOptions", getOrderByString());

        System.out.println("ITEM FLAG "+itemFlag+" sortOptions: "+getOrderByString());
        // Only item-inquiry runs look up warehouse quantities for the itemCode and warehouseCode
        // held in the page values.
        if (itemFlag) {
            double quantityAllocated = 0;
            double quantity = 0;
            double quantityOnOrder = 0;
            double quantityAvailable = 0;

            try {
                List qtyList = new LinkedList();
                getDatabaseUtil().addToConditionString("WarehouseItem", "itemCode", (String)get("itemCode"), qtyList, false, false);
                getDatabaseUtil().addToConditionString("WarehouseItem", "warehouseCode", (String)get("warehouseCode"), qtyList, false, false);

                // Fetches WarehouseItem rows matching the two conditions; only the first row is
                // used.
                List item = getDatabaseUtil().getList("WarehouseItem", qtyList);

                if (item.size() > 0) {
                    WarehouseItemValue value = (WarehouseItemValue) item.get(0);
                    quantityAllocated = value.getAsDouble("quantityAllocated");
                    quantity = value.getAsDouble("quantity");
                    quantityOnOrder = value.getAsDouble("quantityOnOrder");
                    // Available is on hand minus allocated, e.g. quantity 20 with 5 allocated
                    // gives 15.
                    quantityAvailable = quantity - quantityAllocated;
                }
            } catch (Exception e) {
                System.out.println("****** ERROR *****" + e.getStackTrace());
            }

            addParameter("quantityAvailable", new Double(quantityAvailable));
            addParameter("quantityOnHand", new Double(quantity));
            addParameter("quantityOnOrder", new Double(quantityOnOrder));
            addParameter("itemCode", get("itemCode"));
            addParameter("description1", get("description"));
        }
    }

    /**
     * Item-inquiry runs first get the warehouse quantities for the current itemCode and
     * warehouseCode, with all values 0 when the lookup fails or finds no row; the common report
     * parameters are then set by setReportParameter.
     */
    public void setParameters() {
        if (itemFlag) {
            double quantityAllocated = 0;
            double quantity = 0;
            double quantityOnOrder = 0;
            double quantityAvailable = 0;

            try {
                List qtyList = new LinkedList();
                getDatabaseUtil().addToConditionString("WarehouseItem", "itemCode", (String)get("itemCode"), qtyList, false, false);
                getDatabaseUtil().addToConditionString("WarehouseItem", "warehouseCode", (String)get("warehouseCode"), qtyList, false, false);

                List item = getDatabaseUtil().getList("WarehouseItem", qtyList);
                if (item.size() > 0) {
                    WarehouseItemValue value = (WarehouseItemValue) item.get(0);
                    quantityAllocated = value.getAsDouble("quantityAllocated");
                    quantity = value.getAsDouble("quantity");
                    quantityOnOrder = value.getAsDouble("quantityOnOrder");
                    quantityAvailable = quantity - quantityAllocated;
                }
            } catch (Exception e) {
                System.out.println("****** ERROR *****" + e.getStackTrace());
            }

            addParameter("quantityAvailable", new Double(quantityAvailable));
            addParameter("quantityOnHand", new Double(quantity));
            addParameter("quantityOnOrder", new Double(quantityOnOrder));
            addParameter("itemCode", get("itemCode"));
            addParameter("description1", get("description"));
        }

        setReportParameter();
    }

    /**
     * Sets the common report parameters plus sortBy and, for open-order reports, reportGroupBy.
     * Unlike setDataSource and setCurrentList it does not add a displayOption parameter.
     */
    public void setReportParameter() {
        SimpleDateFormat dateformat = null;
        List conditions;
        String queryConditions = "";

        dateformat = new SimpleDateFormat("MM/dd/yy hh:mm:ss");
        addParameter("companyInfo", getCompanyInfo());
        addParameter("dateAndTime", dateformat.format(new Date()));
        addParameter("historyFlag", new Boolean(historyOrders));
        addParameter("pendingFlag", new Boolean(pendingOrders));
        // add a parameter tells the jasper report the order by field order, to set the correct group breaks.
        addParameter("sortBy", getOrderBy());
        
        // Open-order grouping: orderBy "1", "2" or "4" group by division, "3" by warehouse and "5"
        // by customer; "6" or any other code adds no reportGroupBy parameter.
        if ( isOpenOrderReport ) {
          if ( orderBy.equals("1") || orderBy.equals("2") || orderBy.equals("4") ) 
              addParameter("reportGroupBy", "divisionCode");
          else if ( orderBy.equals("3") )
              addParameter("reportGroupBy", "warehouseCode");
          else if ( orderBy.equals("5") )
              addParameter("reportGroupBy", "customerCode");
              
          System.out.println("isOpenOrderRepot, reportGroupBy param is: "+ this.getReportParameters().get("reportGroupBy"));
        }

        conditions = getCurrentConditions();

        for (int i = 0; i < conditions.size(); i++) {
            queryConditions = queryConditions + conditions.get(i) + ", ";
        }

        if (queryConditions.lastIndexOf(',') != -1) {
            queryConditions = queryConditions.substring(0, queryConditions.length() - 1);
        } else if (queryConditions.trim().length() == 0) {
            queryConditions = "All";
        }

        addParameter("queryConditions", queryConditions);
        addParameter("sortOptions", getOrderByString());
    }

    /**
     * Picks the Jasper template. The open-order flag wins over displayOption; within header mode
     * statusReport wins over pendingOrders, which wins over the invoice-register flag; within
     * detail mode statusReport wins over itemFlag. Only the open-order and status branches set the
     * landscape flag; the other branches leave it as it was.
     */
    public void setReportFile() {

        if (isOpenOrderReport) {
            setLandscape(false);
            setReportFileName("orderInquiryOpenOrderDetail.jasper");
            System.out.println("\n will generate open order report in detail view mode\n\n");
        }else if (displayOption==1) {
            if (statusReport) { 
                setLandscape(true);
                setReportFileName("orderStatusReportSummary.jasper"); 
            } else if (pendingOrders) {
                setReportFileName("orderInquiry.jasper"); 
            } else if (getIsInvoiceRegisterReport()) {
                setReportFileName("orderInquiryHistoryRegister.jasper");
            } else {
                setReportFileName("orderInquiryHistory.jasper"); //header_mode and history order 
            } 
        } else if (displayOption==2) {
            if (statusReport) {
                setLandscape(true);
                setReportFileName("orderStatusReportDetail.jasper"); 
            } else if (this.itemFlag) {
                setReportFileName("orderInquiryItem.jasper"); 
            } else{
                setReportFileName("orderInquiryDetail.jasper");
            }
        } else {
            System.out.println("\n\ndisplayOption is not 1 or 2, so neither header nor detail mode, option is: "+displayOption);
            setReportFileName("orderInquiry.jasper");    
        }
    }

    /**
     * After the parent takes the delegator, fixes this page's report type, output type and fax
     * setting, so these values are reset each time a delegator is assigned.
     */
    @Override
    public void setDelegator(GenericDelegator delegator) {
        super.setDelegator(delegator);
        this.reportType = "orderInquiryPage";
        this.outputType = "B";
        this.faxOk = "Y";
    }

    /**
     * An empty string keeps the current option; a non-numeric one makes Integer.parseInt throw
     * NumberFormatException, and a null one throws NullPointerException.
     */
    public void setDisplayOption(String option) {
        if (option.length() != 0) {
            displayOption = Integer.parseInt(option);
        }
    }

    public int getDisplayOption() {
        return displayOption;
    }

    public void setFromItemInquiry(boolean value) {
        this.itemFlag = value;
    }

    public boolean getFromItemInquiry() {
        return this.itemFlag;
    }

    /**
     * Chooses the CSV export columns from displayOption and the report flags; each entry gives the
     * field name, an optional label key and an optional format. A displayOption other than 1, 2 or
     * 3 leaves the column list empty.
     */
    public void setChangesForDisplayOption() {
        MapComparator comparator = new MapComparator();
        List sortedList = new LinkedList();
        List csv = new ArrayList();

        if (displayOption==HEADER_MODE) {
            csv.add(setCsvField("customerCode", "customer.code", null, null));
            csv.add(setCsvField("name1", "name", null, null));
            csv.add(setCsvField("divisionCode", "division.short", null, null));
            // History rows, judged by the entity of the current line, get invoice columns with
            // subTotal as the amount.
            if (getFromHistory()) {
                csv.add(setCsvField("invoiceCode", null, null, null));
                csv.add(setCsvField("invoiceDate", null, null, JspFunctions.DATE));
                csv.add(setCsvField("orderCode", null, null, null));
                csv.add(setCsvField("orderDate", null, null, JspFunctions.DATE));
                csv.add(setCsvField("poNumber", null, null, null));
                csv.add(setCsvField("salesmanCode", null, null, null));
                csv.add(setCsvField("subTotal", "amount", null, JspFunctions.COST));
                csv.add(setCsvField("shippedDate", null, null, JspFunctions.DATE));
                csv.add(setCsvField("shipViaCode", null, null, null));
                csv.add(setCsvField("deposit", null, null, JspFunctions.CURRENCY));
                csv.add(setCsvField("freightAmount", "freight", null, JspFunctions.CURRENCY));
                csv.add(setCsvField("entryOperatorCode", null, null, null));
            } else if ( !statusReport ) {
                csv.add(setCsvField("invoiceCode", null, null, null));
                csv.add(setCsvField("invoiceDate", null, null, JspFunctions.DATE));
                csv.add(setCsvField("orderCode", null, null, null));
                csv.add(setCsvField("orderDate", null, null, JspFunctions.DATE));
                csv.add(setCsvField("orderType", null, null, null));
                csv.add(setCsvField("poNumber", null, null, null));
                csv.add(setCsvField("salesmanCode", null, null, null));
                csv.add(setCsvField("selectedTotalMerchandiseAmount", "merchandiseAmount", null, JspFunctions.COST));
                csv.add(setCsvField("shippedDate", null, null, JspFunctions.DATE));
                csv.add(setCsvField("shipViaCode", null, null, null));
                csv.add(setCsvField("status", null, null, null));
                csv.add(setCsvField("deposit", null, null, JspFunctions.CURRENCY));
                csv.add(setCsvField("freightAmount", "freight", null, JspFunctions.CURRENCY));
                csv.add(setCsvField("entryOperatorCode", "session.operator", null, null));
            } else {
                csv.add(setCsvField("customerCode", "customer.code", null, null));
                csv.add(setCsvField("divisionCode", "division.short", null, null));
                csv.add(setCsvField("orderCode", null, null, null));                
                csv.add(setCsvField("orderDate", null, null, JspFunctions.DATE));
                
                csv.add(setCsvField("ordMerchandiseNet", "quantityOrdered", null, JspFunctions.QUANTITY));
                csv.add(setCsvField("invMerchandiseNet", "quantityShipped", null, JspFunctions.QUANTITY));
                csv.add(setCsvField("backOrderAmount", "quantityBackOrdered", null, JspFunctions.QUANTITY));
                csv.add(setCsvField("ordSalesTax", "salesTax", null, JspFunctions.CURRENCY));
                csv.add(setCsvField("invFreight", "freight", null, JspFunctions.CURRENCY));
                csv.add(setCsvField("invOtherCharges", "otherCharges", null, JspFunctions.CURRENCY));
                csv.add(setCsvField("ordTradeDiscount", "discount", null, JspFunctions.CURRENCY));
                csv.add(setCsvField("ordCommission", "commission", null, JspFunctions.CURRENCY));
                csv.add(setCsvField("ordCostTotal", "totalcost", null, JspFunctions.CURRENCY));
                csv.add(setCsvField("ordProfit", "grossProfit", null, JspFunctions.CURRENCY));
                csv.add(setCsvField("ordProfitPercent", "grossProfitPercent", null, JspFunctions.QUANTITY));
                
            }
                
        }else if (displayOption==DETAIL_LINE_MODE) {
            // Status line rows carry pricing, cost and profit columns per line.
            if (statusReport) {
               
                csv.add(setCsvField("customerCode", "customer.code", null, null));
                csv.add(setCsvField("divisionCode", "division.short", null, null));
                csv.add(setCsvField("orderCode", null, null, null));                
                csv.add(setCsvField("orderDate", null, null, JspFunctions.DATE));
                csv.add(setCsvField("status", null, null, null));
                csv.add(setCsvField("orderType", null, null, null));
                csv.add(setCsvField("lineNumber", null, null, null));
                csv.add(setCsvField("lineType", null, null, null));
                csv.add(setCsvField("itemCode", null, null, null));
                csv.add(setCsvField("itemDescription", "description", null, null));
                csv.add(setCsvField("quantityOrdered", null, null, JspFunctions.QUANTITY));
                csv.add(setCsvField("quantityShipped", null, null, JspFunctions.QUANTITY));
                csv.add(setCsvField("quantityBackOrdered", null, null, JspFunctions.QUANTITY));
                csv.add(setCsvField("unitPrice", null, null, JspFunctions.CURRENCY));
                csv.add(setCsvField("unitCost", null, null, JspFunctions.CURRENCY));
                csv.add(setCsvField("profitPercent", null, null, JspFunctions.CURRENCY));
            } else if (this.isOpenOrderReport) {
                csv.add(setCsvField("warehouseCode", "warehouse.short", null, null));
                csv.add(setCsvField("itemCode", "itemCode", null, null));
                csv.add(setCsvField("itemDescription", "description", null, null));
                csv.add(setCsvField("divisionCode", "division.short", null, null));
                csv.add(setCsvField("orderCode", null, null, null));
                csv.add(setCsvField("orderType", null, null, null));
                csv.add(setCsvField("status", null, null, null));
                csv.add(setCsvField("customerCode", "customer.code", null, null));
                csv.add(setCsvField("wantedDate", null, null, JspFunctions.DATE));
                csv.add(setCsvField("lineNumber", null, null, null));
                csv.add(setCsvField("quantityBackOrdered", null, null, JspFunctions.QUANTITY));
                csv.add(setCsvField("quantityShipped", null, null, JspFunctions.QUANTITY));
                csv.add(setCsvField("quantityOnHand", null, null, JspFunctions.QUANTITY));
                csv.add(setCsvField("quantityAvailable", null, null, JspFunctions.QUANTITY));
                csv.add(setCsvField("quantityOnOrder", null, null, JspFunctions.QUANTITY));
                
                // Warehouse-and-item ordering ("4") adds the customer's name and phone.
                if ( this.getOrderBy().equals("4") ) {
                  csv.add(setCsvField("name1", "customer.name", null, null));
                  csv.add(setCsvField("phone1", "customerPhone", null, null));
                }
            }else {
              
                csv.add(setCsvField("warehouseCode", "warehouse.short", null, null));
                csv.add(setCsvField("customerCode", "customer.code", null, null));
                csv.add(setCsvField("name1", "name", null, null));
                csv.add(setCsvField("itemCode", null, null, null));
                csv.add(setCsvField("itemDescription", "description", null, null));
                csv.add(setCsvField("divisionCode", "division.short", null, null));
                csv.add(setCsvField("invoiceCode", null, null, null));
                csv.add(setCsvField("invoiceDate", null, null, JspFunctions.DATE));
                csv.add(setCsvField("orderCode", null, null, null));
                csv.add(setCsvField("orderDate", null, null, JspFunctions.DATE));
                csv.add(setCsvField("quantityShipped", null, null, JspFunctions.QUANTITY));
                csv.add(setCsvField("unitPrice", null, null, JspFunctions.CURRENCY));
                csv.add(setCsvField("extendedPrice", null, null, JspFunctions.CURRENCY));
                csv.add(setCsvField("deposit", null, null, JspFunctions.CURRENCY));
                csv.add(setCsvField("freightAmount", "freight", null, JspFunctions.CURRENCY));
            }

        } else if ( displayOption == 3 ) {
                System.out.println("\ndisplayOption = 3, in setChangesForDisplayOption");

                csv.add(setCsvField("customerCode", null, null, null));
                csv.add(setCsvField("name1", "name", null, null));
                csv.add(setCsvField("warehouseCode", "warehouse.short", null, null));
                csv.add(setCsvField("divisionCode", "division.short", null, null));
                csv.add(setCsvField("invoiceCode", null, null, null));
                csv.add(setCsvField("invoiceDate", null, null, JspFunctions.DATE));
                csv.add(setCsvField("orderCode", null, null, null));
                csv.add(setCsvField("orderDate", null, null, null));
                csv.add(setCsvField("unitPrice", null, null, JspFunctions.CURRENCY));
                csv.add(setCsvField("deposit", null, null, JspFunctions.CURRENCY));
                csv.add(setCsvField("freightAmount", "freight", null, JspFunctions.CURRENCY));

                System.out.println("\ndisplayOption = 3, search for items, is detail search");
                csv.add(setCsvField("itemCode", null, null, null));
                csv.add(setCsvField("itemDescription", "description", null, null));
                csv.add(setCsvField("quantityShipped", null, null, JspFunctions.QUANTITY));


        }
        setCsvFields(csv);
    }

    /**
     * Sorts the current list in place by customerCode and records, for each run of equal customer
     * codes, the code, the run length and the 1-based position of its last row. Each row is
     * compared with the next one, and the last row always closes a group. Example: codes A, A, B
     * give {A, 2, 2} and {B, 1, 3}.
     */
    public void setGroupList() {
        List l = (List) getCurrentList();
        String sortField = "customerCode";
        int groupCount = 0;
        int index = 0;
        groupList.clear();

        MapComparator comparator = new MapComparator();
        comparator.setCompareKey(sortField);
        comparator.setAssending(true);
        // The list from getCurrentList is sorted in place, so its order stays changed after this
        // method.
        Collections.sort(l, comparator);

        for (int count = 0; count < l.size(); count++) {
            BaseValue record1 = null;
            BaseValue record2 = null;
            // The last row is compared with its predecessor, and a one-row list with itself; the
            // group closes anyway because count is the last index.
            if (count == (l.size() - 1)) {
                record1 = (BaseValue) l.get(count);
                if (l.size() == 1) {
                    record2 = (BaseValue) l.get(count);
                } else {
                    record2 = (BaseValue) l.get(count - 1);
                }
            } else {
                record1 = (BaseValue) l.get(count);
                if (l.size() == 1) {
                    record2 = (BaseValue) l.get(count);
                } else {
                    record2 = (BaseValue) l.get(count + 1);
                }
            }

            groupCount++;
            index++;

            try {
                Object valueObj1 = record1.get(sortField);
                Object valueObj2 = record2.get(sortField);
                String value1 = "";
                String value2 = "";
                if (valueObj1 != null) {
                    value1 = valueObj1.toString();
                }
                if (valueObj2 != null) {
                    value2 = valueObj2.toString();
                }
                // A group ends where the next row's code differs or at the last row; null codes
                // compare as empty strings, so rows without a code form one group.
                if (!value1.equals(value2) || (count == l.size() - 1)) {
                    HashMap Item = new HashMap(3);

                    Item.put("groupField", record1.get(sortField));
                    Item.put("groupCount", groupCount);
                    Item.put("listIndex", index);

                    groupList.add(Item);

                    groupCount = 0;
                }
            } catch (NullPointerException e) {
                System.out.println("Null pointer exception");
            }
        }
    }

    public ArrayList getGroupList() {
        return groupList;
    }

    public boolean getHasDetailConditions() {
        return getDetailConditions().size() > 0 ? true : false;
    }

    public List getDetailConditions() {
        return detailConditions;
    }

    public void setDetailConditions(List l) {
        detailConditions = l;
    }

    /**
     * Folds consecutive lines of the same division and order (or invoice, for history) into one
     * header map whose selectedTotalMerchandiseAmount sums the merchandise net of those lines.
     * Input must be sorted so lines of one document are adjacent; lines that are folded in are
     * removed from l, so the argument is changed in place. Example: (D1,O1,10), (D1,O1,5),
     * (D2,O2,3) give two headers with totals 15 and 3, and l shrinks to two entries.
     */
    public List createUniqueHeaderList(List l, boolean fromHistory) throws GenericEntityException {
        String lastDiv = "";
        String lastCode = "";
        String div;
        String code;
        OrderOrInvoiceDetailValue detailVal = null;
        Double totalMdseAmount = new Double(0);
        Double mdseAmount = new Double(0);
        List headerList = new ArrayList();
        Map headerValMap = null;
        Long lineNumber;

        for (int count = 0; count < l.size(); count++) {
            BaseValue value = (BaseValue) l.get(count);
            div = value.getString("divisionCode");
            code = "";
            lineNumber = value.getLong("lineNumber");
            // History lines look up their InvoiceDetail by division, invoice code and line number;
            // pending lines look up SalesOrderDetail by division, order code and line number.
            if (fromHistory) {

                code = value.getString("invoiceCode");
                detailVal = (InvoiceDetailValue) getDelegator().findByPrimaryKey("InvoiceDetail", UtilMisc.toMap("divisionCode", div, "invoiceCode", code, "lineNumber", lineNumber));
                if (detailVal != null) {
                    mdseAmount = ((InvoiceDetailValue) detailVal).getInvMerchandiseNet();
                }

            } else {

                code = value.getString("orderCode");
                detailVal = (SalesOrderDetailValue) getDelegator().findByPrimaryKey("SalesOrderDetail", UtilMisc.toMap("divisionCode", div, "orderCode", code, "lineNumber", lineNumber));

                if (detailVal != null) {
                    mdseAmount = ((SalesOrderDetailValue) detailVal).getInvMerchandiseNet();
                }
            }

            // Null codes become empty strings so the comparison with the previous line cannot
            // throw.
            if (div == null) {
                div = "";
            }
            
            if (code == null) {
                code = "";
            }
             
            // Same document as the previous line: adds to the running total and updates the header
            // map already in the result list.
            if (div.equals(lastDiv) && code.equals(lastCode)) {
                totalMdseAmount = new Double(totalMdseAmount.doubleValue() + mdseAmount.doubleValue());
                headerValMap.put("selectedTotalMerchandiseAmount", totalMdseAmount);
                // The index steps back after the removal so the next line, now at this index, is
                // still processed.
                l.remove(count);
                count--;

            } else {
                // A new document starts a fresh header map copied from this line, with the total
                // reset to this line's amount.
                headerValMap = new HashMap();
                headerValMap.putAll(value);
                totalMdseAmount = mdseAmount;
                headerValMap.put("selectedTotalMerchandiseAmount", totalMdseAmount);
                headerValMap.put("fromHistory", new Boolean(fromHistory));

                // History headers are always shown with status "Upd".
                if (fromHistory) {
                    headerValMap.put("status", "Upd");
                }

                headerList.add(headerValMap);
            }
            lastDiv = div;
            lastCode = code;
        }

        return headerList;
    }

    /**
     * Builds one header map per input value, with selectedTotalMerchandiseAmount recomputed as the
     * sum of merchandise net over all of the document's detail rows in the database, not only the
     * lines passed in. Unlike createUniqueHeaderList it neither folds duplicates nor changes l.
     */
    public List recreateHeaderList(List l, boolean fromHistory) throws GenericEntityException {
        Double mdseAmount = new Double(0);
        List headerList = new ArrayList();
        Map headerValMap = null;
        EntityConditionList entityConditions = null;
        List conditions = new LinkedList();
        // A null list is treated as empty and gives an empty result.
        l = l == null ? new LinkedList() : l;
        for (int i = 0; i < l.size(); i++) {
            BaseValue value = (BaseValue) l.get(i);

            conditions = new LinkedList();
            mdseAmount = new Double(0);

            // History values sum InvoiceDetail rows of the division and invoice; others sum
            // SalesOrderDetail rows of the division and order.
            if (fromHistory) {
                getDatabaseUtil().addToConditionString("InvoiceDetail", "divisionCode", value.getString("divisionCode"), conditions, false, true);
                getDatabaseUtil().addToConditionString("InvoiceDetail", "invoiceCode", value.getString("invoiceCode"), conditions, false, true);

                entityConditions = null;
                if (conditions.size() > 0) {
                    // Conditions are joined with AND; when none were added the condition stays
                    // null.
                    entityConditions = new EntityConditionList(conditions, EntityJoinOperator.AND);

                }

                EntityListIterator invoiceIterator = this.getDelegator().findListIteratorByCondition(
                    "InvoiceDetail", entityConditions, null, null);
                OrderOrInvoiceDetailValue detail = null;

                // Reads the iterator until next returns null, adding each line's merchandise net.
                while ((detail = (InvoiceDetailValue) invoiceIterator.next()) != null) {
                    mdseAmount = new Double(mdseAmount.doubleValue() + ((InvoiceDetailValue) detail).getInvMerchandiseNet().doubleValue());
                }
                // Closing the iterator after the loop releases its database cursor.
                invoiceIterator.close();
            } else {
                getDatabaseUtil().addToConditionString("SalesOrderDetail", "divisionCode", value.getString("divisionCode"), conditions, false, true);
                getDatabaseUtil().addToConditionString("SalesOrderDetail", "orderCode", value.getString("orderCode"), conditions, false, true);

                entityConditions = null;
                if (conditions.size() > 0) {
                    entityConditions = new EntityConditionList(conditions, EntityJoinOperator.AND);

                }

                EntityListIterator orderIterator = this.getDelegator().findListIteratorByCondition(
                    "SalesOrderDetail", entityConditions, null, null);
                OrderOrInvoiceDetailValue detail = null;

                while ((detail = (SalesOrderDetailValue) orderIterator.next()) != null) {
                    mdseAmount = new Double(mdseAmount.doubleValue() + ((SalesOrderDetailValue) detail).getInvMerchandiseNet().doubleValue());
                }
                orderIterator.close();

            }
            // Each value gets a fresh map with the recomputed total and the fromHistory flag.
            headerValMap = new HashMap();
            headerValMap.putAll(value);
            headerValMap.put("selectedTotalMerchandiseAmount", mdseAmount);
            headerValMap.put("fromHistory", new Boolean(fromHistory));

            if (fromHistory) {
                headerValMap.put("status", "Upd");
            }

            headerList.add(headerValMap);
        }

        return headerList;
    }

    /**
     * The invoice register always sorts by division, invoice order type and order code; other
     * reports sort by the orderBy code.
     */
    @Override
    public void requiredSort(List l) {
        if (getIsInvoiceRegisterReport()){
        // This local list hides the orderBy field inside the register branch.
        List orderBy = new ArrayList();
            orderBy.clear();
            orderBy.add("divisionCode");
            orderBy.add("orderTypeForInvoices");      
            orderBy.add("orderCode");       
        sortCurrentList(orderBy);
        } else if (this.orderBy != null){
            sortCurrentList(this.orderBy);
        } 
    }
    
    /**
     * Adds cart-order and quote filters to the given conditions list and returns that same list.
     * cartOrders "O" keeps only cart orders and ignores the quote and orderType arguments;
     * otherwise quotes "O" keeps only quotes; otherwise cartOrders "E" drops cart orders, quotes
     * "E" drops quotes and orderType is added as a filter. Both strings must be non-null, since
     * equals and isEmpty are called on them.
     */
    public List setIncludeExclude (String cartOrders,String quotes,String orderType,List conditions,String tableName) throws GenericEntityException {
        DatabaseUtil dbUtil = getDatabaseUtil();
        // An empty quote option means exclude quotes.
        if (quotes.isEmpty()) quotes = "E";
        if (cartOrders.equals("O")) {

            // Cart orders are rows whose isCartOrder is neither 0 nor null.
            conditions.add(new EntityExpr("isCartOrder",EntityOperator.NOT_EQUAL,new Long("0")));
            conditions.add(new EntityExpr("isCartOrder",EntityOperator.NOT_EQUAL,null));
        
        } else if (quotes.equals("O")) { // Quote == 'O' 

            dbUtil.addToConditionString(tableName, "orderType", "Q", conditions, false, true);

        } else {
   
            if (cartOrders.equals("E")) { // Cart Order criteria

                // Non-cart rows have isCartOrder null or 0, so the two tests are joined with OR.
                EntityExpr exprA = new EntityExpr("isCartOrder",EntityOperator.EQUALS,null);
                EntityExpr exprB = new EntityExpr("isCartOrder",EntityOperator.EQUALS,new Long("0"));        
                conditions.add(new EntityExpr(exprA,EntityJoinOperator.OR,exprB));

            }

            if (quotes.equals("E")) { // Quote criteria

                conditions.add(new EntityExpr("orderType",EntityOperator.NOT_EQUAL,"Q"));
             
            }
                
            // orderType is applied only on this path; the cart-only and quote-only paths ignore
            // it.
            dbUtil.addToConditionString(tableName, "orderType", orderType, conditions, false, true);
        
        }    

        System.out.println("\n\nsetIncludeExclude() ending conditions are: "+conditions);
        // The caller's list is changed and returned, so the result and the argument are the same
        // object.
        return conditions;		
    }

}
