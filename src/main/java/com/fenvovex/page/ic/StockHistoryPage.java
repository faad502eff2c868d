/*
 * Holds the state of a stock history search page: the current mode (query, results or summarize),
 * a stack of query maps, the report option that picks the Jasper file and CSV columns, and
 * per-group summaries with running totals. setPageSummary sorts the passed list by summaryField,
 * closes a group at each change of that value and stores one map per group in summaryList. It adds
 * each group's count, extended cost and quantity into totals through addToTotal. semiReset sets
 * totals to null, so clearTotals or setPageSummary must run before any direct addToTotal call.
 */
package com.fenvovex.page.ic;

import com.fenvovex.rules.BaseValue;
import com.fenvovex.util.JspFunctions;

import org.ofbiz.entity.GenericDelegator;

public class StockHistoryPage extends com.fenvovex.page.Page {

    //pages variables
    public static final int QUERY_MODE = 1;
    public static final int RESULTS_MODE = 2;
    public static final int SUMMARIZE_MODE = 3;

    //report variables
    public static final int DETAIL_TYPE = 0;
    public static final int SUMMARY_TYPE = 1;

    /**
     * Report options compared against reportOption by setReportFile and setAllCsvFields;
     * reportOption starts at 1, the cost report.
     */
    private static final int ReportByCosts = 1;
    private static final int ReportBySerialLot = 2;
    private static final int ReportByPOBatchReceiving = 3;

    private int mode = QUERY_MODE;
    /**
     * Stack of query maps: addQueryMap pushes, removeLastQueryMap pops and getLastQueryMap peeks
     * at the end of the list.
     */
    public java.util.List queryMapList = new java.util.ArrayList();
    public String summaryField = "";
    public String summaryTable = "";
    /**
     * Null until clearTotals or setPageSummary creates the map; each key holds a Double or a Long
     * depending on which addToTotal overload first wrote it.
     */
    public java.util.Map totals = null;
    public int reportOption = 1;
    public String query = "";
    public int showTransactionTypeMode = 3;
    /**
     * Filled by setPageSummary with one map per group; semiReset does not clear it, only the next
     * setPageSummary does.
     */
    private java.util.ArrayList summaryList = new java.util.ArrayList();
    private java.util.List groupList = null;

    public void setDelegator(GenericDelegator delegator) {
        super.setDelegator(delegator);
        reportType = "stockHistorySearch";
        outputType = "B";
        faxOk = "Y";
    }

    public void setShowTransactionTypeMode(int ifQBE) {
        showTransactionTypeMode = ifQBE;
    }

    public int getShowTransactionTypeMode() {
        return showTransactionTypeMode;
    }

    public java.util.Map getTotals() {
        return totals;
    }

    /**
     * Returns to query mode with no stored queries or summary settings; reportOption,
     * showTransactionTypeMode, summaryList and groupList are kept.
     */
    public void semiReset() {
        queryMapList = new java.util.ArrayList();
        summaryField = "";
        summaryTable = "";
        totals = null;

        mode = QUERY_MODE;
    }

    public void clearTotals() {
        totals = new java.util.HashMap();
    }

    public void addToTotal(String field, Double amount) {
        if (amount != null)
            addToTotal(field, amount.doubleValue());
    }

    /**
     * Adds to a Double total, starting it at amount when the key is absent, e.g. 2.5 then 1.5
     * gives 4.0; a key already holding a Long would fail the cast.
     */
    public void addToTotal(String field, double amount) {
        Double value = (Double)totals.get(field);
        if (value == null)
            value = new Double(amount);
        else
            value = new Double(amount + value.doubleValue());
        totals.put(field, value);
    }

    public void addToTotal(String field, Long amount) {
        if (amount != null)
            addToTotal(field, amount.longValue());
    }

    /**
     * Long counterpart of the double overload; an int argument such as groupCount in
     * setPageSummary resolves here, so theCount totals are Longs.
     */
    public void addToTotal(String field, long amount) {
        Long value = (Long)totals.get(field);
        if (value == null)
            value = new Long(amount);
        else
            value = new Long(amount + value.longValue());
        totals.put(field, value);
    }

    public boolean getHaveHistory() {
        // True only with two or more stored query maps; a single map does not count as history.
        if (queryMapList.size() >= 2)
            return true;
        return false;
    }

    public String getSummaryTable() {
        return summaryTable;
    }

    public void setSummaryTable(String summaryTable) {
        this.summaryTable = summaryTable;
    }

    public String getSummaryField() {
        return summaryField;
    }

    public void setSummaryField(String summaryField) {
        this.summaryField = summaryField;
    }

    //for query map list
    public void addQueryMap(java.util.Map queryMap) {
        queryMapList.add(queryMap);
    }

    public java.util.Map removeLastQueryMap() {
        // Pops the newest query map; on an empty list remove(-1) throws IndexOutOfBoundsException,
        // so it needs getLastQueryMap to be non-null first.
        return (java.util.Map) queryMapList.remove(queryMapList.size()-1);
    }

    public java.util.Map getLastQueryMap() {
        if (queryMapList.size() > 0)
            return (java.util.Map) queryMapList.get(queryMapList.size()-1);
        return null;
    }

    public boolean getSummarizeMode() {
        if (getMode()==SUMMARIZE_MODE)
            return true;
        return false;
    }

    public boolean getQueryMode() {
        if (getMode()==QUERY_MODE)
            return true;
        return false;
    }

    public boolean getResultsMode() {
        if (getMode()==RESULTS_MODE)
            return true;
        return false;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

//Adds company info and the current date and time to the report parameters.
    public void setCurrentList(java.util.List list) {
        super.setCurrentList(list);
        // A new formatter on each call keeps SimpleDateFormat, which is not thread-safe, from
        // being shared; the timestamp marks when the list was set.
        java.text.SimpleDateFormat dateformat = new java.text.SimpleDateFormat("MM/dd/yy hh:mm:ss");
        addParameter("companyInfo", getCompanyInfo());
        addParameter("dateAndTime", dateformat.format(new java.util.Date()));
    }

    public void setReportFile() {
       // Any reportOption other than 1, 2 or 3 leaves the report file name as it was.
       if (reportOption == ReportByCosts) {
           setReportFileName("stockhistory.jasper");
       } else if (reportOption == ReportBySerialLot) {
           setReportFileName("stockhistory_serial.jasper");
       } else if (reportOption == ReportByPOBatchReceiving) {
           setReportFileName("stockhistory_po.jasper");
       }
    }

    public void setAllCsvFields() {
        // Ten columns are common to every option; costs add quantity, unit and extended cost,
        // serial/lot adds lot number and quantity, and PO batch receiving adds the cost columns
        // plus register and voucher numbers.
        java.util.List fields = new java.util.ArrayList();
        fields.add(setCsvField("warehouseCode", "stockHistory.warehouseCode", null, null));
        fields.add(setCsvField("vendorCode", "stockHistory.vendorCode", null, null));
        fields.add(setCsvField("referenceFmt", "stockHistory.reference", null, null));
        fields.add(setCsvField("transactionDate", "stockHistory.transactionDate", null, JspFunctions.DATE));
        fields.add(setCsvField("transactionType", "transactionType.short", null, null));
        fields.add(setCsvField("merchandiseClassCode", "stockHistory.merchandiseClassCode", null, null));
        fields.add(setCsvField("itemCode", "stockHistory.itemCode", null, null));
        fields.add(setCsvField("description1", "description", null, null));
        fields.add(setCsvField("fiscalYear", "stockHistory.fiscalYear", null, null));
        fields.add(setCsvField("accountingPeriod", "stockHistory.period", null, null));
        if (reportOption == ReportByCosts || reportOption == ReportByPOBatchReceiving) {
            fields.add(setCsvField("quantity", "stockhistory.qty", null, JspFunctions.QUANTITY));
            fields.add(setCsvField("unitCost", "unitCost", null, JspFunctions.CURRENCY));
            fields.add(setCsvField("extCost", "extendedCost", null, JspFunctions.CURRENCY));
        }
        if (reportOption == ReportBySerialLot) {
            fields.add(setCsvField("lotNumber", "stockHistory.lotNumber", null, null));
            fields.add(setCsvField("quantity", "stockhistory.qty", null, JspFunctions.QUANTITY));
        }
        if (reportOption == ReportByPOBatchReceiving) {
            fields.add(setCsvField("dailyRegisterNumber", "stockHistory.dailyRegisterNumber", null, null));
            fields.add(setCsvField("merchandiseApVoucherNumber", "stockHistory.merchandiseApVoucherNumber", null, null));
            fields.add(setCsvField("freightApVoucherNumber", "stockHistory.freightApVoucherNumber", null, null));
        }
        setCsvFields(fields);
    }

    public void setGroupList(java.util.List list) {
        this.groupList = list;
    }

    public java.util.List getGroupList() {
        return groupList;
    }

//groups the list by summaryField and fills the summary list and totals
    public void setPageSummary(java.util.List list) {
        // Running figures for the open group; reset to zero each time a group is closed.
        int groupCount = 0;
        double groupExtCost = 0;
        double groupQuantity = 0;
        double groupUnitCost = 0;

        clearTotals();
        summaryList.clear();

        com.fenvovex.util.MapComparator comp = new com.fenvovex.util.MapComparator();
        comp.setCompareKey(summaryField);
        comp.setAssending(true);

        // Sorts the caller's list in place so equal summaryField values are adjacent, which the
        // single pass below relies on.
        java.util.Collections.sort(list , comp);

        for(int i= 0; i < list.size() ; i++) {
            groupCount ++;

            BaseValue baseValue1 = null;
            BaseValue baseValue2 = null;

            // Each record is compared with the next one; the last record is paired with the
            // previous one, or with itself in a one-record list, but it closes a group whatever
            // the comparison gives.
            if (i == list.size() - 1) {
                baseValue1 = (BaseValue)list.get(i);

                if (list.size() == 1)
                    baseValue2 = (BaseValue)list.get(i);
                    else baseValue2 = (BaseValue)list.get(i - 1);

            } else {
                baseValue1 = (BaseValue)list.get(i);
                if (list.size() == 1)
                    baseValue2 = (BaseValue)list.get(i);
                    else baseValue2 = (BaseValue)list.get(i + 1);
            }

            Object v1 = baseValue1.getOriginalDbValue(summaryField);
            Object v2 = baseValue2.getOriginalDbValue(summaryField);

            String field1 = "";
            String field2 = "";

            // A null summary value compares as an empty string, so adjacent null and empty values
            // fall into one group.
            if (v1 != null) field1 = v1.toString();
            if (v2 != null) field2 = v2.toString();

            groupExtCost = groupExtCost + baseValue1.getAsDouble("extCost");
            groupQuantity = groupQuantity + baseValue1.getAsDouble("quantity");

            // Example with values A, A, B: at i=0 A matches the next A and the group stays open;
            // at i=1 A differs from B, so group A with count 2 is stored; at i=2 the last index
            // stores group B with count 1. An empty list stores nothing and leaves totals empty.
            if (!field1.equals(field2) || i == list.size() - 1) {
                java.util.HashMap Item = new java.util.HashMap(5);
                // The group's key value is taken from its last record.
                Item.put(summaryField, baseValue1.getOriginalDbValue(summaryField));   //the summary field
                Item.put("theCount", groupCount);
                Item.put("extCost", groupExtCost);
                Item.put("quantity", groupQuantity);

                // Unit cost is extended cost over quantity, e.g. 30.0 over 4 gives 7.5; a zero or
                // negative quantity leaves it at 0.
                if (groupQuantity > 0)
                    groupUnitCost = groupExtCost/groupQuantity;

                Item.put("unitCost", groupUnitCost);
                summaryList.add(Item);

                // Totals get count, extended cost and quantity but no unit cost; groupCount goes
                // to the long overload and the costs to the double one.
                addToTotal("theCount", groupCount);
                addToTotal("extCost", groupExtCost);
                addToTotal("quantity", groupQuantity);

                groupCount = 0;
                groupExtCost = 0;
                groupQuantity = 0;
                groupUnitCost = 0;
            }
        }
    }

    public java.util.ArrayList getSummaryList() {
        return summaryList;
    }

     public void setQuerySet(java.util.List list) {
         // Joins elements with a trailing separator, e.g. [a, b] gives "a, b, "; an empty list
         // gives an empty string.
         for (int i=0; i < list.size(); i++) {
             query = query + list.get(i) + ", ";
         }
         addParameter("querySet", query);
         // Cleared after use so the next call does not append to this call's text.
         query = "";
     }
}
