/*
 * Produces the open order summary report. It filters sales order records by order date, groups
 * adjacent records by a summary field chosen through reportOption, and replaces the current list
 * with one summary map per group. Each order's other, order, shipped and back-ordered values come
 * from getOrderDetails, which reads that order's SalesOrderDetail lines. Grand totals are rebuilt
 * in the totals map. Callers set reportOption before calling setSummaryField, and setReportFile
 * passes the chosen field to the report. Grouping compares only neighbouring records, so the input
 * list has to be sorted by that field, or one value will form several groups.
 */
package com.fenvovex.page.sp;

import com.fenvovex.page.Page;
import com.fenvovex.rules.BaseValue;
import com.fenvovex.util.DatabaseUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.ofbiz.entity.GenericEntityException;

/**
 * Page class for the Open Order Summary Report.
 */
public class OpenOrderSummary extends Page {

    public static final int QUERY_MODE = 1;
    public static final int RESULTS_MODE = 2;
    public static final int SUMMARIZE_MODE = 3;
    public static final int DETAIL_TYPE = 0;
    public static final int SUMMARY_TYPE = 1;
    private int mode = QUERY_MODE;

    public List queryMapList = new ArrayList();
    private String summaryField = "divisionCode";
    private String summaryTable = "";
    private Map totals = new HashMap();
    private int reportOption = 1;

    private List groupList = null;

    private Date startDate;
    private Date endDate;

    /**
     * The default range runs from a far past year to a far future year, on day 1 of month index 1,
     * which Calendar treats as February. In effect no order date is filtered out until the caller
     * sets the range.
     */
    public OpenOrderSummary() {
        super();
        Calendar calendar = new GregorianCalendar();
        calendar.set(Calendar.YEAR, 1901);
        calendar.set(Calendar.MONTH, 1);
        calendar.set(Calendar.DATE, 1);
        startDate = calendar.getTime();
        calendar.set(Calendar.YEAR, 2099);
        calendar.set(Calendar.MONTH, 1);
        calendar.set(Calendar.DATE, 1);
        endDate = calendar.getTime();
    }

    // Accessor Methods

    public Map getTotals() { return totals; }

    public void clearTotals() { totals = new HashMap(); }

    public void addToTotal(String field, Double amount) {
        if (amount != null) addToTotal(field, amount.doubleValue());
    }

    /**
     * The first amount for a field is stored as is, and later amounts are added to it. A field
     * must always be totalled with the same numeric type, because the stored value is cast back to
     * Double or Long.
     */
    public void addToTotal(String field, double amount) {
        Double d = (Double)totals.get(field);
        if ( d == null)
            d = new Double(amount);
        else
            d = new Double(amount+d.doubleValue());
        totals.put(field, d);
    }

    public void addToTotal(String field, Long amount) {
        if (amount != null) addToTotal(field, amount.longValue());
    }

    public void addToTotal(String field, long amount) {
        Long d = (Long)totals.get(field);
        if ( d == null)
            d = new Long(amount);
        else
            d = new Long(amount+d.longValue());
        totals.put(field, d);
    }

    public boolean getHasResults() {
        if ((getCurrentList() != null) && (getCurrentList().size() > 0))
            return true;
        return false;
    }

    public String getSummaryTable() { return summaryTable; }
    public void setSummaryTable(String summaryTable) { this.summaryTable = summaryTable; }

    public String getSummaryField() {
        return summaryField; }
    /**
     * Maps reportOption 1 to 6 onto a record field name. Any other option leaves the current field
     * unchanged, which starts as divisionCode.
     */
    public void setSummaryField() {
        switch (reportOption) {
            case 1:
                summaryField = "divisionCode";
                break;
            case 2:
                summaryField = "customerCode";
                break;
            case 3:
                summaryField = "salesmanCode";
                break;
            case 4:
                summaryField = "orderType";
                break;
            case 5:
                summaryField = "status";
                break;
            case 6:
                summaryField = "wantedDate";
                break;
        } //end switch
    }

    public void addQueryMap(Map queryMap) {
        queryMapList.add(queryMap);
    }

    public Map removeLastQueryMap() {
        // Throws IndexOutOfBoundsException when no query map has been added.
        return (Map)queryMapList.remove(queryMapList.size()-1);
    }

    public Map getLastQueryMap() {
        if (queryMapList.size() > 0)
            return (Map) queryMapList.get(queryMapList.size()-1);
        return null;
    }

    public boolean getSummarizeMode() {
        if (getMode() == SUMMARIZE_MODE)
            return true;
        return false;
    }

    public boolean getQueryMode() {
        if (getMode() == QUERY_MODE)
            return true;
        return false;
    }

    public boolean getResultsMode() {
        if (getMode() == RESULTS_MODE)
            return true;
        return false;
    }

    public int getMode() {
        return this.mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * An empty string keeps the current option. A non-numeric string throws NumberFormatException.
     */
    public void setReportOption(String option) {
        if (option.length() != 0) {
            this.reportOption = Integer.parseInt(option);
        }
    }

    public int getReportOption() {
        return this.reportOption;
    }

    /**
     * Returns the date as MM/dd/yyyy text, while the setter parses a string through DatabaseUtil.
     */
    public String getStartDate(){
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
        System.out.println(dateFormat.format(startDate));
        return dateFormat.format(startDate);
    }
    /**
     * An empty or unparseable value keeps the previous start date.
     */
    public void setStartDate(String value) {

        if (value.length()>0) {
            Date tempDate = DatabaseUtil.getAsDate(value);
            if (tempDate != null) {
                this.startDate = tempDate;
            }
        }
    }
    public String getEndDate() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
        return dateFormat.format(endDate);
    }
    public void setEndDate(String value) {

        if (value.length() > 0) {
            Date tempDate = DatabaseUtil.getAsDate(value);
            if (tempDate != null) {
                this.endDate = tempDate;
            }
        }
    }

    public void setCurrentList(List l) {

        super.setCurrentList(l);
        SimpleDateFormat dateformat = new SimpleDateFormat("MM/dd/yy hh:mm:ss");
        addParameter("companyInfo", getCompanyInfo());
        addParameter("dateAndTime", dateformat.format(new Date()));

    }


    /**
     * The summary field is passed to the report so that it can label the grouping.
     */
    public void setReportFile() {
        setReportFileName("openOrderSummary.jasper");
        addParameter("summaryField", summaryField);

    }
    /**
     * Filters in place and returns the same list. Both ends are inclusive, and a record with no
     * orderDate makes Date.after throw NullPointerException. The counter steps back after a
     * removal so the element shifted into this index is also examined.
     */
    public List reCreateListOnDate(List l){

        
        for (int count=0; count<l.size(); count++)
        {

            BaseValue record = (BaseValue)l.get(count);
            Date orderDate = record.getDate("orderDate");
            if (startDate.after(orderDate)==true || endDate.before(orderDate)== true){
           
            l.remove(count);
            count--;
            }

        }

    return l;
    }

    /**
     * Walks the records in order, adding each order's values to the running group sums. It closes
     * a group when the next record's summary value differs, or when the record is the last one.
     * For example, values A, A, B give a group A with 2 orders and a group B with 1 order.
     */
    public void setSummaryList(List l, String amountStr) {
        List summaryList = new LinkedList();
        long totalOrderCount = 0;
        double totalOtherValue = 0;
        double totalOrderValue = 0;
        double totalShippedValue = 0;
        double totalBackOrderedValue  = 0;

        long groupOrderCount = 0;
        double groupOtherValue = 0;
        double groupOrderValue = 0;
        double groupShippedValue = 0;
        double groupBackOrderedValue  = 0;

        double orderAmount = 0;

        // The minimum order amount only applies to the customer grouping, option 2. A non-numeric
        // amount throws NumberFormatException.
        if (reportOption==2)
        {
            if( amountStr!=null &&  amountStr.length()> 0) {
                orderAmount = (new Double(amountStr)).doubleValue(); 
            }
        }

        for(int count=0; count<l.size(); count++) {

            BaseValue record1 = null;
            BaseValue record2 = null;

            // record2 is the record compared against. It is the next record, except for the last
            // record, where it is the previous one, and for a single-record list, where it is the
            // record itself. The last record always closes its group because of the count check
            // below.
            if(count == l.size()-1) {

                record1 = (BaseValue)l.get(count);
                    if(l.size() == 1) {
                        record2 = (BaseValue)l.get(count);
                    } else {
                        record2 = (BaseValue)l.get(count-1);
                    }

            } else {

                record1 = (BaseValue)l.get(count);
                    if (l.size() == 1) {
                        record2 = (BaseValue)l.get(count);
                    } else {
                        record2 = (BaseValue)l.get(count+1);
                    }
              
            } //end if

            String divisionCode = record1.getString("divisionCode");
            String orderCode = record1.getString("orderCode");
            String orderType = record1.getString("orderType");

            // The order values are added before the try block, so they count even if reading the
            // summary field throws.
            Map orderDetails = getOrderDetails(divisionCode, orderCode, orderType);

            groupOrderCount ++;
            groupOtherValue += ((Double)orderDetails.get("otherValue")).doubleValue();
            groupOrderValue += ((Double)orderDetails.get("orderValue")).doubleValue();
            groupShippedValue += ((Double)orderDetails.get("shippedValue")).doubleValue();
            groupBackOrderedValue  += ((Double)orderDetails.get("backOrderedValue")).doubleValue();

                try {
                    String value1 = record1.getString(summaryField);
                    String value2 = record2.getString(summaryField);

                    // A missing summary value is treated as an empty string, so records without it
                    // form one group.
                    if(value1 == null) {
                        value1 = "";
                    }

                    if(value2 == null) {
                        value2 = "";
                    }

                    // close the group when the next record differs or this is the last record
                    if(value1.equals(value2) == false || count == l.size()-1) {
                        // A customer group whose order value is below the minimum is left out of
                        // both the list and the grand totals. Its sums are still reset below.
                        if(reportOption == 2 && groupOrderValue < orderAmount) {
                            // group is below the requested order amount and is skipped
                        } else {

                        String groupName = value1;
                             // Options 4 and 5 turn one-letter order type and status codes into
                             // labels. A code not listed keeps its raw value as the name.
                             if(reportOption == 4) {
                                    if(value1.equals("O")) {
                                        groupName = "O ORDER";
                                    } else if(value1.equals("B")) {
                                        groupName = "B BILLING";
                                    } else if(value1.equals("K")) {
                                        groupName = "K BACK ORD";
                                    } else if(value1.equals("$")) {
                                        groupName = "$ CASH SALE";
                                    } else if(value1.equals("C")) {
                                        groupName = "C CREDIT";
                                    } else if(value1.equals("D")) {
                                        groupName = "D DEBIT";
                                    } //end if
                             } else if(reportOption == 5) {
                                    if(value1.equals("W")) {
                                        groupName = "W WAITING";
                                    } else if(value1.equals("P")) {
                                        groupName = "P PRINTED";
                                    }else if(value1.equals("S")) {
                                        groupName = "S RELEASED";
                                    }else if(value1.equals("I")) {
                                        groupName = "I INVOICED";
                                    }else if(value1.equals("U")) {
                                        groupName = "U BACK-ORD";
                                    }else if(value1.equals("H")) {
                                        groupName = "H CR HOLD";
                                    }
                             } else if(reportOption == 6 && value1.length()>0) {
                                    Date tempDate = (Date) record1.getDate(summaryField);
                                        if(tempDate != null){
                                            SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
                                            groupName = dateFormat.format(tempDate);
                                        } else {
                                            groupName = "";
                                        } //end if
                             } //end if

                        Map summaryValue = new HashMap();
                        summaryValue.put("groupField", value1);
                        summaryValue.put("groupName", groupName);
                        summaryValue.put("orderCount", new Long(groupOrderCount));
                        summaryValue.put("otherValue", new Double(groupOtherValue));
                        summaryValue.put("orderValue", new Double(groupOrderValue));
                        summaryValue.put("shippedValue", new Double(groupShippedValue));
                        summaryValue.put("backOrderedValue", new Double(groupBackOrderedValue));
                        summaryList.add(summaryValue);

                        totalOrderCount += groupOrderCount;
                        totalOtherValue += groupOtherValue;
                        totalOrderValue += groupOrderValue;
                        totalShippedValue += groupShippedValue;
                        totalBackOrderedValue  += groupBackOrderedValue;
                        } //end if 
                        // Resets the running sums, so the next group starts from zero whether this
                        // group was written or skipped.
                        groupOrderCount = 0;
                        groupOtherValue = 0;
                        groupOrderValue = 0;
                        groupShippedValue = 0;
                        groupBackOrderedValue  = 0;
                    } //end if
                } catch (NullPointerException e) {
                    System.out.println("Error" + e.getMessage());
                    e.printStackTrace();
                }
            } //end for

            // The totals hold only these five keys, summed from the groups that were written out.
            totals.clear();
            totals.put("orderCount", new Long(totalOrderCount));
            totals.put("otherValue", new Double(totalOtherValue));
            totals.put("orderValue", new Double(totalOrderValue));
            totals.put("shippedValue", new Double(totalShippedValue));
            totals.put("backOrderedValue", new Double(totalBackOrderedValue));
            // From here on, the current list holds the summary maps, not the order records.
            setCurrentList(summaryList);
    }


    /**
     * Sums the detail lines of one order. If the query fails, every value is returned as 0.0,
     * because the exception is ignored and the line list stays empty.
     */
    public Map getOrderDetails(String divisionCode, String orderCode, String orderType) {
        Map orderDetails = new HashMap();

        double groupOtherValue = 0;
        double groupOrderValue = 0;
        double groupShippedValue = 0;
        double groupBackOrderedValue  = 0;

        List l = new LinkedList();

        try {
            List conditions = new LinkedList();
            getDatabaseUtil().addToConditionString("SalesOrderDetail", "divisionCode", divisionCode, conditions, false, false);
            getDatabaseUtil().addToConditionString("SalesOrderDetail", "orderCode", orderCode, conditions, false, false);
            // Only lines whose type is in this pipe-separated set are read.
            getDatabaseUtil().addToConditionString("SalesOrderDetail", "lineType", "S|D|N|d|M", conditions, false, false);

            HashMap getListMap = new HashMap();
            getListMap.put("entityName", "SalesOrderDetail");
            getListMap.put("conditions", conditions);

            DatabaseUtil dbUtil = DatabaseUtil.getDatabaseUtil(getDelegator());
            l = dbUtil.getList(getListMap);
        } catch (GenericEntityException e) {

        }

        for(int count=0; count<l.size(); count++) {
            BaseValue value = (BaseValue) l.get(count);

            int flag = 1;

            // Credit orders, type C, have their values negated. orderType must not be null when
            // the order has lines.
            if(orderType.equals("C")){
                flag = -1;
            } //end if

            String lineType = value.getString("lineType");
            // Type M lines add their lineValue to the other value only.
            if(lineType != null && lineType.equals("M")) {
                groupOtherValue += ((value.getAsDouble("lineValue")) * flag);
            } else {
                // The price per unit is unitPrice × sellingConversion × pricingConversion, which
                // is then multiplied by each quantity. For example, price 2 with both conversions
                // 1 and quantities due 5, shipped 3 and back-ordered 2 gives 10, 6 and 4, or −10,
                // −6 and −4 for a credit order.
                double temp = ((value.getAsDouble("unitPrice") * value.getAsDouble("sellingConversion") * value.getAsDouble("pricingConversion")) * flag);
                groupOrderValue += (value.getAsDouble("quantityDue") * temp);
                groupShippedValue += (value.getAsDouble("quantityShipped") * temp);
                groupBackOrderedValue += (value.getAsDouble("quantityBackOrdered") * temp);
            }
        }

        orderDetails.put("otherValue", new Double(groupOtherValue));
        orderDetails.put("orderValue", new Double(groupOrderValue));
        orderDetails.put("shippedValue", new Double(groupShippedValue));
        orderDetails.put("backOrderedValue", new Double(groupBackOrderedValue));

        return orderDetails;
    }

}
