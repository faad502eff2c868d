/*
 * Builds the delete audit report for cancelled sales orders and can then delete the records it
 * reported on. The cancel date range defaults to the business month when the delegator is set, and
 * callers may replace either end with a parsed string. createAuditReport looks up each header's
 * change detail lines, collects them into one list sorted by division and order, and records one
 * group entry per order with details. That list becomes the current list, which setTotals sums and
 * deleteReport later removes along with the headers given to setHeaderList. The mode, summary and
 * query-map members hold page state for the view.
 */
package com.fenvovex.page.sp;

import com.fenvovex.page.Page;
import com.fenvovex.rules.BaseValue;
import com.fenvovex.rules.SalesOrderChangeDetailValue;
import com.fenvovex.rules.SalesOrderChangeHeaderValue;
import com.fenvovex.util.DatabaseUtil;
import com.fenvovex.util.FeedBackMessage;
import com.fenvovex.util.MapComparator;
import com.fenvovex.util.SortField;

import java.sql.Timestamp;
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

import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericEntityException;

/**
 * Page class for the Delete Audit Report.
 */
public class DeleteAuditReport extends Page {

    public static final int QUERY_MODE = 1;
    public static final int RESULTS_MODE = 2;
    public static final int DETAIL_TYPE = 0;
    public static final int SUMMARY_TYPE = 1;
    /**
     * Starts in query mode; the view checks getQueryMode and getResultsMode to decide what to
     * show.
     */
    private int mode = QUERY_MODE;

    private Date startDate;
    private Date endDate;

    private boolean recordsDeleted = false;

    public List queryMapList = new ArrayList();
    public String summaryField = "";
    public String summaryTable = "";
    public Map totals = new HashMap();
    public int reportOption = 1;

    public String query = "";

    private List groupList = new LinkedList();
    private List headerList = new LinkedList();

    /**
     * Sets the report type and output code for this report, then computes the default date range
     * from the company's business date.
     */
    public void setDelegator(GenericDelegator delegator) {
        super.setDelegator(delegator);
        this.reportType = "deleteAudit";
        this.outputType = "B";
        setBusinessDateRange();
    }
    /**
     * Takes the year and the month from the business date and builds a range from day 1 to that
     * month's last day. For example, business month 2 gives MONTH index 1, and getActualMaximum
     * gives 28 or 29 for the end day. Hour, minute and second are not reset, so both ends carry
     * the current time of day.
     */
    public void setBusinessDateRange() {
        Calendar calendar = new GregorianCalendar();
        Date businessDate = getCompanyInfo().getBusinessDate();
        System.out.println("BUSINESS DATE: " + getCompanyInfo().getBusinessDate());
        SimpleDateFormat simpleDateformat = new SimpleDateFormat("yyyy");
        int year = Integer.parseInt(simpleDateformat.format(businessDate));
        simpleDateformat = new SimpleDateFormat("MM");
        int month = Integer.parseInt(simpleDateformat.format(businessDate));

        calendar.set(Calendar.YEAR,year);
        calendar.set(Calendar.MONTH,month -1);
        calendar.set(Calendar.DATE,1);


        startDate = calendar.getTime();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month - 1);
        calendar.set(Calendar.DATE, calendar.getActualMaximum(Calendar.DATE));
        endDate = calendar.getTime();
    }
    public Map getTotals() { return totals; }
    public void clearTotals() { totals = new HashMap(); }
    /**
     * The first amount for a field is stored as is, and later amounts are added to it. A field
     * must always be totalled with the same numeric type, because the stored value is cast back to
     * Double or Long. A null amount is ignored.
     */
    public void addToTotal(String field, Double amount) {
        if (amount != null) addToTotal(field, amount.doubleValue());
    }
    public void addToTotal(String field, double amount) {
        Double d = (Double) totals.get(field);
        if (d == null) {
            d = new Double(amount);
        }
        else {
            d = new Double(amount + d.doubleValue());
        }
        totals.put(field, d);
    }
    public void addToTotal(String field, Long amount) {
        if (amount != null) addToTotal(field, amount.longValue());
    }
    public void addToTotal(String field, long amount) {
        Long d = (Long) totals.get(field);
        if (d == null) {
            d = new Long(amount);
        }
        else {
            d = new Long(amount + d.longValue());
        }
        totals.put(field, d);
    }

    public boolean getHasResults() {
        if ((getCurrentList() != null) && (getCurrentList().size() > 0)) return true;
        return false;
    }

    public String getSummaryTable() { return summaryTable; }
    public void setSummaryTable(String summaryTable) { this.summaryTable = summaryTable; }

    public String getSummaryField() { return summaryField; }
    public void setSummaryField(String summaryField) { this.summaryField = summaryField; }

    public void addQueryMap(Map queryMap) {
        queryMapList.add(queryMap);
    }
    /**
     * Throws IndexOutOfBoundsException when no query map has been added. getLastQueryMap returns
     * null in that case instead.
     */
    public Map removeLastQueryMap() {
        return (Map) queryMapList.remove(queryMapList.size()-1);
    }
    public Map getLastQueryMap() {
        if (queryMapList.size() > 0) return (Map) queryMapList.get(queryMapList.size()-1);
        return null;
    }

    public boolean getQueryMode() {
        if (getMode() == QUERY_MODE) return true;
        return false;
    }
    public boolean getResultsMode() {
        if (getMode() == RESULTS_MODE) return true;
        return false;
    }
    public int getMode() {
        return this.mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }
    public Date getStartDate(){
        return this.startDate;
    }
    /**
     * An empty string, or one that DatabaseUtil cannot turn into a date, keeps the previous start
     * date. A null value throws NullPointerException.
     */
    public void setStartDate(String value) {

        if (value.length()>0) {
            Date tempDate = DatabaseUtil.getAsDate(value);
            if (tempDate != null) {
                this.startDate = tempDate;
            }
            
        }
    }
    public Date getEndDate() {
        return this.endDate;
    }
    public void setEndDate(String value) {

        if (value.length() > 0) {
                Date tempDate = DatabaseUtil.getAsDate(value);
                if (tempDate != null) {
                    this.endDate = tempDate;
                }

        }
    }

    /** Method to check if the start date is after the end date */
    public FeedBackMessage checkStartEndDates() {
                // error if end date is less than start date value
        if (endDate.before(startDate)) {
            return new FeedBackMessage("generic.error.enddatelessthanstartdate", FeedBackMessage.ERROR);
        }
        // Null means the range is valid. Equal start and end dates pass.
        return (FeedBackMessage) null;
    }
    
    /**
     * Filters the given list in place by cancel date and returns the same list. Each record must
     * have a cancelDateTime, since its getTime is called without a null check.
     */
    public List reCreateListOnDate(List l){

        
        for (int count=0; count<l.size(); count++)
        {

            BaseValue record = (BaseValue)l.get(count);

            Timestamp cancelDate1 = record.getTimestamp("cancelDateTime");
            Calendar calendar = new GregorianCalendar();
            calendar.setTimeInMillis(cancelDate1.getTime());
            // Moves the cancel time to 00:00:00 of its day, so the comparison works on the
            // calendar day.
            calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE),0,0,0);
            Date cancelDate = calendar.getTime();
            if (startDate.after(cancelDate) || endDate.before(cancelDate)){
            System.out.println(" starte date : "+startDate+" "+startDate.after(cancelDate));
            System.out.println(" End date : "+endDate+"   ****  "+endDate.before(cancelDate));
            l.remove(count);
            // After a removal the next element shifts into this index, so the counter steps back
            // to examine it.
            count--;
            }

        }

    return l;    
    }


    public void setHeaderList(List l) {
        headerList = l;
    }

    /**
     * Clears groupList first, so it only describes the headers passed in this call.
     */
    public void createAuditReport(List headerList) {
        List auditReportList = new LinkedList();
        groupList.clear();


        for(int count1 = 0; count1 < headerList.size(); count1++) {
            SalesOrderChangeHeaderValue headerValue = (SalesOrderChangeHeaderValue)headerList.get(count1);
            List detailList = new LinkedList();
        try {

            Map condition = new HashMap();
            condition.put("divisionCode",headerValue.getString("divisionCode"));
            condition.put("orderCode", headerValue.getString("orderCode"));
            List orderBy = new LinkedList();
            orderBy.add("lineNumber");
            GenericDelegator delegator = getDelegator();
            // Detail lines for this order, in line-number order. If the lookup throws, the empty
            // list stays in place and the order is skipped below.
            detailList = delegator.findByAnd("SalesOrderChangeDetail",condition,orderBy);

        } catch (GenericEntityException e) {
            System.out.println("ERROR IN GETTNG DETAIL LIST"+e.getMessage());
            e.printStackTrace();
        }

        if(detailList.size()>0)
        {
            auditReportList.addAll(detailList);
            Map groupNode =  new HashMap();
            groupNode.put("groupField", headerValue.getString("orderCode"));
            groupNode.put("invoiceCode",headerValue.getString("invoiceCode"));
            // Holds the combined list's size right after this order's details were appended, which
            // is the running count of detail lines so far.
            groupNode.put("listIndex", auditReportList.size());
            groupNode.put("groupCount", detailList.size());
            MapComparator comparator = new MapComparator();
            List sortFields = new LinkedList();
            sortFields.add(new SortField("divisionCode",(short)1));
            sortFields.add(new SortField("orderCode",(short)1));
            comparator.setFieldList(sortFields);
            // The combined list is re-sorted by division and order after each order is appended.
            Collections.sort(auditReportList, comparator);
            groupList.add(groupNode);
            
        }
        }

        // The sorted detail list becomes the report data, and the total price is recalculated from
        // it.
        setCurrentList(auditReportList);
        setTotals();
        
    }

    /**
     * Each time a list is set, it also passes the company info and a print timestamp to the
     * report.
     */
    public void setCurrentList(List l) {
        super.setCurrentList(l);
        SimpleDateFormat dateformat = new SimpleDateFormat("MM/dd/yy hh:mm:ss");
        addParameter("companyInfo", getCompanyInfo());
        addParameter("dateAndTime", dateformat.format(new Date()));

    }

    public List getGroupList() {
        return this.groupList;
    }

    /**
     * Every element must be a SalesOrderChangeDetailValue, because of the cast. Clearing the map
     * leaves totalPrice as the only total.
     */
    public void setTotals() {
        List l = this.getCurrentList();
        double totalPrice = 0;
        
        for(int count = 0; count <l.size(); count++) {
            SalesOrderChangeDetailValue value = (SalesOrderChangeDetailValue)l.get(count);
            totalPrice = totalPrice + value.getAsDouble("totalPrice");
        }

        totals.clear();
        totals.put("totalPrice", new Double(totalPrice));
        
    }


    public void setReportFile() {
        setReportFileName("deleteAuditReport.jasper");
        
    }


    /**
     * Removes the headers stored through setHeaderList, not the list passed to createAuditReport,
     * and then every detail in the current list.
     */
    public void deleteReport() {
        try {
            for (int count=0; count <headerList.size(); count++)
            {
                SalesOrderChangeHeaderValue headerValue = (SalesOrderChangeHeaderValue)headerList.get(count);
                headerValue.remove();
            }

            for (int count=0; count<getCurrentList().size(); count++)
            {
                SalesOrderChangeDetailValue detailValue = (SalesOrderChangeDetailValue)getCurrentList().get(count);
                detailValue.remove();
            }

            // Stays false if any remove throws. Removals that finished before the failure are not
            // undone here.
            recordsDeleted = true;

    } catch (GenericEntityException e) {
        System.out.println("ERROR DELETING THE HEADER LIST"+e.getMessage());
        e.printStackTrace();
    }
}

    public boolean getRecordsDeleted() {
        return recordsDeleted;
    }
    /**
     * Starts with the cancel date range and appends each criterion followed by a comma, then hands
     * the text to the report. The query field is emptied afterwards, so it holds nothing between
     * calls.
     */
    public void setQuerySet(List l) {
        query = "Cancel Date Range: " + getLocalizationUtils().getDateFormat().format(startDate) + " to " + getLocalizationUtils().getDateFormat().format(endDate) + ",  ";
        for(int count=0; count<l.size(); count++) {
            query +=  l.get(count) + ", ";
        }

        addParameter("querySet", query);
        query = "";
        
    }

}
