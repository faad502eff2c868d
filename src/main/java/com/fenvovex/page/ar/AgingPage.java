/*
 * Builds the accounts-receivable aging report: it keeps the filter, sort and column settings
 * chosen on the page, loads each customer's open items, places every balance in a future, current
 * or one-of-four aging bucket, and hands grouped items, totals and header text to the report. The
 * detail path runs createItemList over a customer list; that method calls getCustomerItemList for
 * each customer and addToGroupList for each group. setTotals then totals the items, and
 * setCurrentList and setReportFile pass parameters to the report. The summary path runs
 * setSummaryReport, which feeds getSummaryList and then setCurrentList. State is shared through
 * fields: agingDate and dateColumns must be current before any bucketing, and setTotals must fill
 * customerAgingList before setReportFile reads it.
 */
package com.fenvovex.page.ar;

import com.fenvovex.page.Page;
import com.fenvovex.rules.ArOpenItemValue;
import com.fenvovex.rules.BaseValue;
import com.fenvovex.rules.CompanyInfo;
import com.fenvovex.rules.CustomerValue;
import com.fenvovex.util.DatabaseUtil;
import com.fenvovex.util.JspFunctions;
import com.fenvovex.util.MapComparator;
import com.fenvovex.util.MapMaker;
import com.fenvovex.util.SortField;

import java.text.DateFormat;
import java.text.NumberFormat;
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
import java.util.logging.Level;
import java.util.logging.Logger;

import org.ofbiz.base.util.UtilMisc;
import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericEntityException;
import org.ofbiz.entity.condition.EntityExpr;
import org.ofbiz.entity.condition.EntityJoinOperator;
import org.ofbiz.entity.model.DynamicViewEntity;
import org.ofbiz.entity.model.ModelKeyMap;
import org.ofbiz.entity.util.EntityListIterator;

/**
 * Holds every selection made on the aging screen together with the intermediate results (group
 * maps, totals, per-status aging, excluded-debt totals), so the query, bucketing and
 * report-parameter methods all read and write one shared object.
 */
public class AgingPage extends Page {

    // Modes
    public static final int INITIAL_PAGE = 1;
    /**
     * Values held in mode; getInitialPageMode, getResultsMode and getNotesMode each compare the
     * current mode with one of these.
     */
    public static final int RESULTS_MODE = 2;
    public static final int NOTES_MODE = 3;

    // Report Type Options
    public static final int DETAIL_TYPE = 0;
    /**
     * Report type values. mainOption uses its own numbering, with 1 for the aging layout and 2 for
     * the division/status/class summary, as setReportFile shows.
     */
    public static final int SUMMARY_TYPE = 1;

    // Activity Flag options
    public static final String ACTIVITY_ONLY = "O";
    /**
     * Values for activityFlag; "A" together with zeroBalanceFlag "Y" makes createItemList keep
     * customers that have no open items at all.
     */
    public static final String ALL = "A";

    // Page modes
    private int mode = 1;

    // Filters
    private String divisionCode = null;
    /**
     * Division filter added to the open-item query. It starts null, and the setter turns null or
     * empty input into "", so after any setter call the getter never returns null.
     */
    private String divisionCodeQuery = null;
    /**
     * Account-type filter for the open-item query; its setter ignores null and empty text, so once
     * a type is set it stays in force.
     */
    private String accountType = null;

    // Flags
    private String zeroBalanceFlag = "N";
    /**
     * Defaults to "O"; only the value "A" changes behaviour, in createItemList.
     */
    private String activityFlag = "O";
    /**
     * When "N", open items of account type C or O go entirely to the current bucket instead of
     * being aged by date.
     */
    private String creditAgingFlag = "N";
    /**
     * When "Y", recreateCustomerList drops every customer whose AR balance does not exceed its
     * credit limit.
     */
    private String overLimitFlag = "N";
    /**
     * When "Y", recreateCustomerList keeps only customers whose AR balance is below zero.
     */
    private String creditBalanceFlag = "N";
    /**
     * Three values change behaviour: "Y" turns on the zero-balance and past-due item filters and
     * the earliest-date customer skip, "B" drops items and transactions dated after agingDate and
     * backs later activity out of each balance, and the default "N" leaves items as read.
     */
    private String dueExceptionFlag = "N";
    /**
     * Passed unchanged to the detail report as custDetailFlag.
     */
    private String customerDetailFlag = "N";
    /**
     * When "N", open items with a transaction date after agingDate are dropped; the report also
     * receives it as isFutureInvoiceFlag.
     */
    private String futureInvoiceFlag = "Y";
    /**
     * Acts only together with dueExceptionFlag "Y": items not yet daysPastDue days old, or with a
     * balance of zero or less, are dropped.
     */
    private String overdueInvoiceFlag = "N";
    /**
     * Sent to the report in setCurrentList; with lastNoteFlag "N" it also makes setQuerySet list
     * the note filters.
     */
    private String rolodexNotesFlag = "N";
    /**
     * Copied onto every customer record in createItemList before its items are loaded.
     */
    private String lastNoteFlag = "Y";
    /**
     * Only stored and read back through its accessors in this class.
     */
    private String viewSelected = "N";

    // Misc
    private String noteDate = null;
    /**
     * Note filters copied as they are, null included, onto each CustomerValue in createItemList
     * and listed by setQuerySet.
     */
    private String noteType = null;
    private String noteOperator = null;
    /**
     * Point in time that every aging bucket is measured from; setDelegator loads it from the
     * company business date and setAgingDate replaces it only when the text parses.
     */
    Date agingDate;
    /**
     * 1 ages by day counts measured back from agingDate; any other value uses the fixed dates
     * stored in dateColumns.
     */
    int dateTypeOption = 1;
    /**
     * Keys column1 to column4 map to cutoff dates; the bucketing code expects each cutoff to be
     * earlier than the one before it.
     */
    Map dateColumns = new HashMap();
    /**
     * Day counts behind the cutoffs, used only for header text. They are written only in day mode,
     * so in date mode they keep whatever values were set last.
     */
    Map dayColumns = new HashMap();

    // query logging
    public String query = "";
    /**
     * Scratch text for setQuerySet and setOrderSet; each method builds its text here, passes it to
     * the report and then empties it.
     */
    public String orderSet = "";

    // days past due filter
    private int daysPastDue = 90;

    // Support report queries and history
    public List queryMapList = new ArrayList();

    // used for report generation
    public String summaryField = "";
    /**
     * Stored and returned through accessors only; setSummaryReport uses its own local grouping
     * field instead.
     */
    public String summaryTable = "";
    /**
     * Null until clearTotals, clearLists, setTotals or getSummaryList assigns a map; setReportFile
     * passes whatever it holds at that moment.
     */
    public Map totals = null;
    /**
     * One map per customer or per job group, built by addToGroupList and emptied at the start of
     * each createItemList call so repeated runs do not stack.
     */
    private ArrayList groupList = new ArrayList();

    public int mainOption = 1;  // detail or summary
    public int sortOption = 1;  // customer code, slsmn
    /**
     * "S" gives one line per customer with contact details, "D" gives item detail lines; it picks
     * the report subtitle, the CSV columns and whether addToGroupList copies customer fields.
     */
    public String reportOption = "S";

    /**
     * Grouping field for the report, kept in step with orderByList by setSortOption.
     */
    public String sortField = "customerCode";

    /**
     * 1 groups the summary report by division, 2 by customer status and 3 by customer class; other
     * values add no ordering or header.
     */
    private int summaryOption = 1;
    /**
     * Ordering keys rebuilt on every setSortOption call; for options 1 to 6 customerCode is the
     * last key, so ties always break by customer.
     */
    public LinkedList orderByList = new LinkedList();
    
    /**
     * Six maps appended by setTotals after clearLists empties the list, in the order Active, In
     * Active, Credit Hold, Bad Debt, Unlimited, Undefined; setReportFile reads indexes 0 to 5 by
     * position.
     */
    private List customerAgingList = new LinkedList();
    /**
     * Grand totals with the Bad Debt status row subtracted, filled by setTotals.
     */
    private Map totalExcludingDebt = new HashMap();

    /**
     * Only stored and returned through accessors in this class.
     */
    public List queryConditions = new LinkedList();

    /**
     * When non-blank, createItemList builds one group per job; combined with sort option 6,
     * getCustomerItemList also re-sorts items by customer and job, and setReportFile passes
     * singleJob as true.
     */
    private String singleJob = null;

    public String getSingleJob() {
        return singleJob;
    }

    public void setSingleJob(String singleJob) {
        this.singleJob = singleJob;
    }

    /**
     * When non-blank, the open-item query requires this job code and joins Job with an inner join;
     * in the job grouping, items without a job then count as not found.
     */
    private String jobCode = null;

    public String getJobCode() {
        return jobCode;
    }

    public void setJobCode(String jobCode) {
        this.jobCode = jobCode;
    }

    public List getQueryConditions() {
        return queryConditions;
    }

    public void setQueryConditions(List queryConditions) {
        this.queryConditions = queryConditions;
    }

    /**
     * When true, createItemList passes agingDate to each customer record through
     * setAgingDateForMTDCashSalesReceived before its items are loaded.
     */
    private boolean useAgingDateForMTDCashRevd = false;

    public boolean isUseAgingDateForMTDCashRevd() {
        return useAgingDateForMTDCashRevd;
    }

    public void setUseAgingDateForMTDCashRevd(boolean useAgingDateForMTDCashRevd) {
        this.useAgingDateForMTDCashRevd = useAgingDateForMTDCashRevd;
    }

    /**
     * Order matters here: the base delegator is set first, then agingDate is loaded from the
     * business date, and only then does setDateColumns run, because it measures the default
     * cutoffs back from agingDate.
     */
    @Override
    public void setDelegator(GenericDelegator delegator) {
        super.setDelegator(delegator);

        CompanyInfo companyInfo = getCompanyInfo();
        agingDate = companyInfo.getBusinessDate();

        // Report defaults read by the base page: the report type key and the output, fax and text
        // settings.
        reportType = "arAging";
        outputType = "B";
        faxOk = "Y";
        textOk = "Y";
        // Builds the default 30/60/90/120-day cutoffs, because dateTypeOption starts at 1.
        setDateColumns(); // initialize the date options

        // log the selection criteria for this report page
        setLogCriteria(true);
    }

    // Accessors ////////////////////////////////////////////////////////////////////////
    public Map getTotals() {
        return totals;
    }

    /**
     * Assigns a new map instead of clearing the old one, so a totals map already passed to the
     * report keeps its contents.
     */
    public void clearTotals() {
        totals = new HashMap();
    }

    /**
     * True once addQueryMap has pushed at least one query map.
     */
    public boolean getHaveHistory() {
        if (queryMapList.size() >= 1) {
            return true;
        }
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

    /**
     * Sets the note date for lookups.
     *
     * @param date String
     */
    public void setAgingNoteDate(String date) {
        noteDate = date;
    }

    /**
     * Sets the note type for lookups.
     *
     * @param type String
     */
    public void setAgingNoteType(String type) {
        noteType = type;
    }
    
    /**
     * Sets the note operator for lookups.
     *
     * @param oper String
     */
    public void setAgingNoteOperator(String oper) {
        noteOperator = oper;
    }
    
    public String getAgingNoteDate() {
        return noteDate;
    }
    
    public String getAgingNoteType() {
        return noteType;
    }
    
    public String getAgingNoteOperator() {
        return noteOperator;
    }

    /**
     * Clears the date and type fields for lookups.
     */
    public void clearNoteDetails() {
        noteDate = null;
        noteType = null;
        noteOperator = null;
    }

    /**
     * Adds the passed in query map to the page map.
     *
     * @param queryMap Map
     */
    public void addQueryMap(Map queryMap) {
        queryMapList.add(queryMap);
    }

    /**
     * Pops the most recent query map; on an empty list remove(-1) throws
     * IndexOutOfBoundsException, whereas getLastQueryMap returns null in that case.
     */
    public Map removeLastQueryMap() {
        return (Map) queryMapList.remove(queryMapList.size() - 1);
    }

    /**
     * Peeks at the newest query map without removing it.
     */
    public Map getLastQueryMap() {
        if (queryMapList.size() > 0) {
            return (Map) queryMapList.get(queryMapList.size() - 1);
        }
        else {
            return null;
        }
    }

    /**
     * Compares the field directly; the other two mode checks go through getMode, with the same
     * result.
     */
    public boolean getInitialPageMode() {
        if (mode == INITIAL_PAGE) {
            return true;
        }
        else {
            return false;
        }
    }

    public boolean getResultsMode() {
        if (getMode() == RESULTS_MODE) {
            return true;
        }
        else {
            return false;
        }
    }

    public boolean getNotesMode() {
        if (getMode() == NOTES_MODE) {
            return true;
        }
        else {
            return false;
        }
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setMainOption(int option) {
        mainOption = option;
    }

    public int getMainOption() {
        return mainOption;
    }

    public void setReportOption(String option) {
        reportOption = option;
    }

    public String getReportOption() {
        return reportOption;
    }

    public void setZeroBalanceFlag(String value) {
        zeroBalanceFlag = value;
    }

    public void setCreditAgingFlag(String value) {
        creditAgingFlag = value;
    }

    public void setOverLimitFlag(String value) {
        overLimitFlag = value;
    }

    public void setCreditBalanceFlag(String value) {
        creditBalanceFlag = value;
    }

    /**
     * Empty text keeps the current value; null throws NullPointerException from length().
     */
    public void setDueExceptionFlag(String value) {
        if (value.length() > 0) {
            dueExceptionFlag = value;
        }
    }

    public void setCustomerDetailFlag(String value) {
        customerDetailFlag = value;
    }

    public void setFutureInvoiceFlag(String value) {
        futureInvoiceFlag = value;
    }

    public void setRolodexNotesFlag(String value) {
        rolodexNotesFlag = value;
    }

    public void setLastNoteFlag(String value) {
        lastNoteFlag = value;
    }

    public void setViewSelected(String value) {
        viewSelected = value;
    }

    /**
     * Null keeps the current value instead of clearing the flag.
     */
    public void setOverdueInvoiceFlag(String value) {
        if (value != null) {
            overdueInvoiceFlag = value;
        }
    }

    public String getZeroBalanceFlag() {
        return zeroBalanceFlag;
    }

    public String getCreditAgingFlag() {
        return creditAgingFlag;
    }

    public String getOverLimitFlag() {
        return overLimitFlag;
    }

    public String getCreditBalanceFlag() {
        return creditBalanceFlag;
    }

    public String getDueExceptionFlag() {
        return dueExceptionFlag;
    }

    public String getCustomerDetailFlag() {
        return customerDetailFlag;
    }

    public String getFutureInvoiceFlag() {
        return futureInvoiceFlag;
    }

    public String getRolodexNotesFlag() {
        return rolodexNotesFlag;
    }

    public String getLastNoteFlag() {
        return lastNoteFlag;
    }

    public String getOverdueInvoiceFlag() {
        return overdueInvoiceFlag;
    }

    /**
     * Null keeps the current value (90 at the start); text that is not an integer throws
     * NumberFormatException. The day count is measured back from agingDate in createItemList and
     * getCustomerItemList.
     */
    public void setDaysPastDue(String option) {
        if (option != null) {
            daysPastDue = Integer.parseInt(option);
        }
    }

    public int getDaysPastDue() {
        return daysPastDue;
    }

    /**
     * Empty text keeps the current option, but the columns are always rebuilt, so this call resets
     * any custom columns to the defaults; call it before setDateColumns with four values, never
     * after.
     */
    public void setDateTypeOption(String option) {
        if (option.length() > 0) {
            dateTypeOption = Integer.parseInt(option);
        }
        setDateColumns();
    }

    /**
     * Restores the default cutoffs. In day mode they sit 30, 60, 90 and 120 days before agingDate,
     * so an aging date of March 31 in a non-leap year gives March 1, January 30, December 31 and
     * December 1. dateColumns is cleared, while dayColumns is only overwritten in day mode.
     */
    public void setDateColumns() {
        dateColumns.clear();
        if (dateTypeOption == 1) {
            // calculating days - aging
            dayColumns.put("column1", new Integer(30));
            dayColumns.put("column2", new Integer(60));
            dayColumns.put("column3", new Integer(90));
            dayColumns.put("column4", new Integer(120));

            // The calendar is used only for millisecond arithmetic: each cutoff is agingDate minus
            // a whole number of 86,400,000 ms days, computed from the same starting time.
            Calendar calendar = new GregorianCalendar();
            calendar.setTime(agingDate);

            long milliTime = calendar.getTimeInMillis();
            // The long literal makes the whole product long; 120 days in milliseconds, about 10.4
            // billion, would overflow an int.
            long diff = 30 * 1 * 86400000L;
            calendar.setTimeInMillis(milliTime - diff);
            dateColumns.put("column1", calendar.getTime());

            diff = 30 * 2 * 86400000L;
            calendar.setTimeInMillis(milliTime - diff);
            dateColumns.put("column2", calendar.getTime());

            diff = 30 * 3 * 86400000L;
            calendar.setTimeInMillis(milliTime - diff);
            dateColumns.put("column3", calendar.getTime());

            diff = 30 * 4 * 86400000L;
            calendar.setTimeInMillis(milliTime - diff);
            dateColumns.put("column4", calendar.getTime());
        }
        else {
            // calculating monthly: the first day of the business date's month
            // and of each of the three months before it
            CompanyInfo companyInfo = getCompanyInfo();
            // Month mode reads the company business date rather than agingDate, so a changed aging
            // date does not move these columns. For a business date of June 15 the columns are
            // June 1, May 1, April 1 and March 1.
            Date businessDate = companyInfo.getBusinessDate();
            Calendar calendar = new GregorianCalendar();
            calendar.setTime(businessDate);

            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            // Calendar.set with year, month and day leaves the hour, minute and second fields as
            // they were, so each cutoff is the first of the month at the business date's time of
            // day.
            calendar.set(year, month, 1);
            dateColumns.put("column1", calendar.getTime());

            // step back 10 days into the previous month
            calendar.setTimeInMillis(calendar.getTimeInMillis() - 864000000);
            // Ten days back from the first of any month always lands in the previous month, for
            // example June 1 goes to May 22; reading that month and setting day 1 then gives May
            // 1.
            year = calendar.get(Calendar.YEAR);
            month = calendar.get(Calendar.MONTH);
            calendar.set(year, month, 1);
            dateColumns.put("column2", calendar.getTime());

            // step back 10 days into the previous month
            calendar.setTimeInMillis(calendar.getTimeInMillis() - 864000000);
            year = calendar.get(Calendar.YEAR);
            month = calendar.get(Calendar.MONTH);
            calendar.set(year, month, 1);
            dateColumns.put("column3", calendar.getTime());

            // step back 10 days into the previous month
            calendar.setTimeInMillis(calendar.getTimeInMillis() - 864000000);
            year = calendar.get(Calendar.YEAR);
            month = calendar.get(Calendar.MONTH);
            calendar.set(year, month, 1);
            dateColumns.put("column4", calendar.getTime());
        }
    }

    // Sets the 4 column values (days or dates) for column 1 thru 4.
    // With the days option, an empty value throws an exception.
    public void setDateColumns(String column1, String column2, String column3, String column4) {
        // In day mode each value must parse as an integer and becomes both a header number and a
        // cutoff; in date mode each value is parsed as a date by getAsDate.
        dateColumns.clear();
        if (dateTypeOption == 1) {
            // calculating days - aging
            dayColumns.put("column1", new Integer(Integer.parseInt(column1)));
            dayColumns.put("column2", new Integer(Integer.parseInt(column2)));
            dayColumns.put("column3", new Integer(Integer.parseInt(column3)));
            dayColumns.put("column4", new Integer(Integer.parseInt(column4)));

            Calendar calendar = new GregorianCalendar();
            calendar.setTime(agingDate);

            long milliTime = calendar.getTimeInMillis();
            int value = Integer.parseInt(column1);
            // Every cutoff is measured from the same milliTime, not from the previous cutoff.
            // Example: "45" with an aging date of March 31 in a non-leap year gives February 14.
            long diff = 86400000L * value;
            calendar.setTimeInMillis(milliTime - diff);
            dateColumns.put("column1", calendar.getTime());

            value = Integer.parseInt(column2);
            diff = 86400000L * value;
            calendar.setTimeInMillis(milliTime - diff);
            dateColumns.put("column2", calendar.getTime());

            value = Integer.parseInt(column3);
            diff = 86400000L * value;
            calendar.setTimeInMillis(milliTime - diff);
            dateColumns.put("column3", calendar.getTime());

            value = Integer.parseInt(column4);
            diff = 86400000L * value;
            calendar.setTimeInMillis(milliTime - diff);
            dateColumns.put("column4", calendar.getTime());
        }
        else {
            // Date mode stores the four dates as entered, and the day counts in dayColumns keep
            // their earlier values.
            dateColumns.put("column1", getDatabaseUtil().getAsDate(column1));
            dateColumns.put("column2", getDatabaseUtil().getAsDate(column2));
            dateColumns.put("column3", getDatabaseUtil().getAsDate(column3));
            dateColumns.put("column4", getDatabaseUtil().getAsDate(column4));
        }
    }

    public Date getAgingDate() {
        return agingDate;
    }

    /**
     * Text that getAsDate cannot turn into a date leaves agingDate unchanged. The cutoffs are not
     * recomputed here, so set the aging date before setDateColumns or setDateTypeOption for
     * day-mode columns to follow it.
     */
    public void setAgingDate(String value) {
        Date tempDate = getDatabaseUtil().getAsDate(value);
        if (tempDate != null) {
            agingDate = tempDate;
        }
    }

    public int getDateTypeOption() {
        return dateTypeOption;
    }

    public Map getDateColumns() {
        return dateColumns;
    }

    public Map getDayColumns() {
        return dayColumns;
    }

    /**
     * Null or empty text selects option 1; other text must be an integer. orderByList and
     * sortField are both rebuilt from the same number, so they stay in step. Option 6 orders by
     * customer only, and the job ordering is applied later in getCustomerItemList.
     */
    public void setSortOption(String option) {
        if (option != null && option.length() > 0) {
            sortOption = Integer.parseInt(option);
        }
        else {
            sortOption = 1;
        }

        // Cleared first so the keys of an earlier option never remain.
        orderByList.clear();

        switch (sortOption) {
        case 1: // customerCode
            orderByList.add("customerCode");
            break;
        case 2: // name
            orderByList.add("name1");
            orderByList.add("customerCode");
            break;
        case 3: // alpha code
            orderByList.add("alphaCode");
            orderByList.add("customerCode");
            break;
        case 4: // salesman
            orderByList.add("salesman1");
            orderByList.add("customerCode");
            break;
        case 5: // state
            orderByList.add("state");
            orderByList.add("customerCode");
            break;
        case 6: // job code
            orderByList.add("customerCode");
            break;
        // An unknown number leaves orderByList empty and, in setSortField, leaves sortField at its
        // previous value.
        default:
            break;
        }
        setSortField();
    }

    /**
     * Set the sort field based on the sort option
     */
    public void setSortField() {        
        // Mirrors the first key that setSortOption puts in orderByList for the same option.
        if (sortOption == 1) {
                sortField = "customerCode";
        } else if (sortOption == 2) {
                sortField = "name1";
        } else if (sortOption == 3) {
                sortField = "alphaCode";
        } else if (sortOption == 4) {
                sortField = "salesman1";
        }else if (sortOption == 5) {
                sortField = "state";
        } else if (sortOption == 6) {
                sortField = "customerCode";
        }
    }

    /**
     * Returns the sort field for use in grouping the report data
     * @return String
     */
    public String getSortField() {
        return sortField;
    }

    public int getSortOption() {
        return sortOption;
    }

    public LinkedList getOrderByList() {
        return orderByList;
    }

    /**
     * Null or empty input stores "", which every caller treats as no division filter.
     */
    public void setDivisionCodeQuery(String value) {
        if (value != null && value.length() > 0) {
            divisionCodeQuery = value;
        }
        else {
            divisionCodeQuery = "";
        }
    }

    public String getDivisionCodeQuery() {
        return divisionCodeQuery;
    }

    /**
     * Same rule as the division query: null or empty input becomes "".
     */
    public void setDivisionCode(String value) {
        if (value != null && value.length() > 0) {
            divisionCode = value;
        }
        else {
            divisionCode = "";
        }
    }

    public String getDivisionCode() {
        return divisionCode;
    }

    /**
     * Null and empty input are ignored rather than clearing the filter.
     */
    public void setAccountType(String value) {
        if (value != null && value.length() > 0) {
            accountType = value;
        }
    }

    public String getAccountType() {
        return accountType;
    }

    public String getViewSelected() {
        return viewSelected;
    }

    /**
     * Returns the company aging method. Throughout the class "I" means ageing by invoice
     * (transaction) date and other values mean ageing by due date; a failed lookup returns "",
     * which matches neither "I" nor "D".
     */
    public String getAgedBy() {
        // aging method from the company options
        String agedBy = "";
        try {
            CompanyInfo companyInfo = getCompanyInfo();
            agedBy = companyInfo.getArAgingMethod();
        }
        catch (GenericEntityException e) {
        }
        return agedBy;
    }

    public List getCustomerAgingList() {
        return customerAgingList;
    }

    public Map getTotalExcludingDebt() {
        return totalExcludingDebt;
    }

    public ArrayList getGroupList() {
        return groupList;
    }

    // Get the earliest open item date (invoice or due date, by aging method) for a customer
    public Date getEarliestDate(String customerCode) {
        // Starts from a far-future date, so a customer with no positive-balance open items returns
        // it; in createItemList that date is always after the past-due cutoff, and the customer is
        // skipped.
        Date earliest = getDatabaseUtil().getAsDate("12/31/2099");
        try {
            CompanyInfo companyInfo = getCompanyInfo();
            String agedBy = companyInfo.getArAgingMethod();

            // Both branches build the same one-column query, a minimum over this customer's
            // ArOpenItem rows with a balance above zero; only the column differs, transactionDate
            // for invoice aging and dueDate otherwise.
            if (agedBy.equals("I")) {
                DynamicViewEntity dve = getDatabaseUtil().getStarterDve("ArOpenItemView", "ArOpenItem", "AOI");

                // The "min" function on the alias makes the view an aggregate, so the result is a
                // single row holding the earliest date.
                dve.addAlias("AOI", "minTransactionDate", "transactionDate", "minTransactionDate", Boolean.FALSE, Boolean.FALSE, "min");

                // fields to select
                LinkedList fieldsToSelectList = new LinkedList();
                fieldsToSelectList.add("minTransactionDate");

                // conditions
                LinkedList conditions = new LinkedList();

                // The comparison operator travels inside the value text, as with the ">" date
                // filter in getCustomerItemList.
                getDatabaseUtil().addToConditionString("ArOpenItem", "balance", ">0", conditions, false, false);
                getDatabaseUtil().addToConditionString("ArOpenItem", "customerCode", customerCode, conditions, false, false);

                Map getListMap = new HashMap();
                getListMap.put("dve", dve);
                getListMap.put("conditions", conditions);
                getListMap.put("fieldsToSelect", fieldsToSelectList);
                getListMap.put("page", this);

                DatabaseUtil dbUtil = DatabaseUtil.getDatabaseUtil(getDelegator());
                List list = dbUtil.getList(getListMap);

                if (list.size() > 0) {
                    BaseValue value = (BaseValue) list.get(0);
                    Date temp = value.getDate("minTransactionDate");
                    // A null or empty minimum, as when no row matches, keeps the far-future
                    // default; a lookup failure also returns that default.
                    if (temp != null && temp.toString().length() > 0) {
                        earliest = temp;
                    }
                }
            }
            else {
                DynamicViewEntity dve = getDatabaseUtil().getStarterDve("ArOpenItemView", "ArOpenItem", "AOI");

                dve.addAlias("AOI", "minDueDate", "dueDate", "minDueDate", Boolean.FALSE, Boolean.FALSE, "min");

                // fields to select
                LinkedList fieldsToSelectList = new LinkedList();
                fieldsToSelectList.add("minDueDate");

                // conditions
                LinkedList conditions = new LinkedList();

                getDatabaseUtil().addToConditionString("ArOpenItem", "balance", ">0", conditions, false, false);
                getDatabaseUtil().addToConditionString("ArOpenItem", "customerCode", customerCode, conditions, false, false);

                Map getListMap = new HashMap();
                getListMap.put("dve", dve);
                getListMap.put("conditions", conditions);
                getListMap.put("fieldsToSelect", fieldsToSelectList);
                getListMap.put("page", this);

                DatabaseUtil dbUtil = DatabaseUtil.getDatabaseUtil(getDelegator());
                List list = dbUtil.getList(getListMap);

                if (list.size() > 0) {
                    BaseValue value = (BaseValue) list.get(0);
                    Date temp = value.getDate("minDueDate");
                    if (temp != null && temp.toString().length() > 0) {
                        earliest = temp;
                    }
                }
            }
        }
        catch (GenericEntityException e) {
        }

        return earliest;
    }

    /**
     * After the base class stores the list, adds the header values the report prints: company
     * info, the run time, daysPastDue, agingDate as MM/dd/yy and the notes flag. The "hh" pattern
     * is the 12-hour clock with no AM/PM marker.
     */
    @Override
    public void setCurrentList(List list) {
        super.setCurrentList(list);

        SimpleDateFormat dateformat = new SimpleDateFormat("MM/dd/yy hh:mm:ss");
        SimpleDateFormat agefmt = new SimpleDateFormat("MM/dd/yy");
        addParameter("companyInfo", getCompanyInfo());
        addParameter("dateAndTime", dateformat.format(new Date()));
        addParameter("daysPastDue", new Integer(daysPastDue));
        addParameter("agingDate", agefmt.format(agingDate));
        addParameter("rolodexNotesFlag", rolodexNotesFlag);
    }

    /**
     * Chooses the compiled report and its parameters by mainOption: 1 gives the aging layout, 2
     * the division/status/class summary, and other values add nothing. For option 1, setTotals
     * must already have run, because customerAgingList.get(0) to get(5) throw
     * IndexOutOfBoundsException if the six status maps are not there.
     */
    public void setReportFile() {
        if (mainOption == 1) {
            addParameter("pageTitle", "ar.aging.title");
            addParameter("custDetailFlag", customerDetailFlag);
            // single job report when sorting by job
            addParameter("singleJob", getSortOption() == 6 && (singleJob != null && !singleJob.trim().isEmpty()));

            addParameter("reportOptionFlag", reportOption);

            // The "S" and "D" options share this compiled report and are told apart by
            // reportOptionFlag and the subtitle.
            setReportFileName("arAgingPage_detail2.jasper");

            // Setting the report header
            if (reportOption.equals("D")) {
                addParameter("subTitle", "detailheader");
                if (getAgedBy().equals("I")) {
                    addParameter("dateheader", "invoice");
                }
                else {
                    addParameter("dateheader", "due");
                }
            }
            else if (reportOption.equals("S")) {
                addParameter("subTitle", "summaryheader");
            }

            if (dateTypeOption == 1) {
                // Invoice aging labels each column "over" plus its day count, for example "over"
                // and "30 Days" with the defaults.
                if (getAgedBy().equals("I")) {
                    addParameter("columnheader1", "over");
                    String value = dayColumns.get("column1") + " Days";
                    addParameter("column1header2", value);
                    value = dayColumns.get("column2") + " Days";
                    addParameter("column2header2", value);
                    value = dayColumns.get("column3") + " Days";
                    addParameter("column3header2", value);
                    value = dayColumns.get("column4") + " Days";
                    addParameter("column4header2", value);
                }
                else {
                    // Due-date aging labels each column with a range that starts one day after the
                    // previous cutoff; with the defaults the headers are 1 - 30, 31 - 60, 61 - 90
                    // and 91 - 120.
                    addParameter("columnheader1", "past");
                    int lower = 1;
                    int upper = ((Integer) dayColumns.get("column1")).intValue();
                    String value = lower + " - " + upper;
                    addParameter("column1header2", value);
                    lower = ((Integer) dayColumns.get("column1")).intValue() + 1;
                    upper = ((Integer) dayColumns.get("column2")).intValue();
                    value = lower + " - " + upper;
                    addParameter("column2header2", value);
                    lower = ((Integer) dayColumns.get("column2")).intValue() + 1;
                    upper = ((Integer) dayColumns.get("column3")).intValue();
                    value = lower + " - " + upper;
                    addParameter("column3header2", value);
                    lower = ((Integer) dayColumns.get("column3")).intValue() + 1;
                    upper = ((Integer) dayColumns.get("column4")).intValue();
                    value = lower + " - " + upper;
                    addParameter("column4header2", value);
                }
            }
            else {
                // In date mode, due-date aging moves the labels one place: column1 shows agingDate
                // and column4 shows the column3 cutoff. This matches getCustomerItemList, where
                // column1 holds items dated before agingDate but not before the column1 cutoff.
                addParameter("columnheader1", "priorto");
                DateFormat fmt = getLocalizationUtils().getDateFormat();
                if (getAgedBy().equals("D")) {
                    addParameter("column1header2", fmt.format(agingDate));
                    addParameter("column2header2", fmt.format((Date) dateColumns.get("column1")));
                    addParameter("column3header2", fmt.format((Date) dateColumns.get("column2")));
                    addParameter("column4header2", fmt.format((Date) dateColumns.get("column3")));
                }
                else {
                    addParameter("column1header2", fmt.format((Date) dateColumns.get("column1")));
                    addParameter("column2header2", fmt.format((Date) dateColumns.get("column2")));
                    addParameter("column3header2", fmt.format((Date) dateColumns.get("column3")));
                    addParameter("column4header2", fmt.format((Date) dateColumns.get("column4")));
                }
            }
            // Flags are sent to the report as booleans rather than as the "Y"/"N" text stored
            // here.
            if (dueExceptionFlag.equals("N")) {
                addParameter("isDueExceptionFlagN", true);
            }
            else {
                addParameter("isDueExceptionFlagN", false);
            }
            if (futureInvoiceFlag.equals("Y")) {
                addParameter("isFutureInvoiceFlag", true);
            }
            else {
                addParameter("isFutureInvoiceFlag", false);
            }
            addParameter("totals", totals);
            // Index order must match the status order that setTotals uses when it appends the six
            // maps.
            addParameter("activeCustomerAgingList", (HashMap)customerAgingList.get(0));
            addParameter("inActiveCustomerAgingList", (HashMap)customerAgingList.get(1));
            addParameter("creditHoldCustomerAgingList", (HashMap)customerAgingList.get(2));
            addParameter("badDebtCustomerAgingList", (HashMap)customerAgingList.get(3));
            addParameter("unlimitedCustomerAgingList", (HashMap)customerAgingList.get(4));
            addParameter("undefinedCustomerAgingList", (HashMap)customerAgingList.get(5));
            addParameter("totalExcludingDebt", totalExcludingDebt);
        }
        else if (mainOption == 2) {
            // Summary layout: portrait page, summary title, and CSV columns that match the keys
            // getSummaryList writes into each group map.
            setLandscape(false);
            addParameter("pageTitle", "ar.summary.title");
            
            // Define CSV fields for summary report
            List list = new ArrayList();
            // The first CSV column is the grouping value, whatever field summaryOption groups by.
            list.add(setCsvField("groupField", "division", null, null));
            list.add(setCsvField("balance", "total", null, JspFunctions.CURRENCY));
            list.add(setCsvField("currentBalance", "current", null, JspFunctions.CURRENCY));

            setReportFileName("arSummaryPage.jasper");

            // add summary info
            addParameter("totals", totals);
            
            // Header and CSV labels are fixed 30/60/90/120-day names here, matching the fixed
            // cutoffs in getSummaryList rather than dayColumns.
            if (getAgedBy().equals("I")) {
                addParameter("column1header", "over30");
                addParameter("column2header", "over60");
                addParameter("column3header", "over90");
                addParameter("column4header", "over120");
                // Add remaining CSV fields for summary report output in CSV
                list.add(setCsvField("balance30Days", "over30", null, JspFunctions.CURRENCY));
                list.add(setCsvField("balance60Days", "over60", null, JspFunctions.CURRENCY));
                list.add(setCsvField("balance90Days", "over90", null, JspFunctions.CURRENCY));
                list.add(setCsvField("balance120Days", "over120", null, JspFunctions.CURRENCY));
            }
            else {
                addParameter("column1header", "past1-30");
                addParameter("column2header", "past31-60");
                addParameter("column3header", "past61-90");
                addParameter("column4header", "past90+");
                // Add remaining CSV fields for summary report output in CSV
                list.add(setCsvField("balance30Days", "past1-30", null, JspFunctions.CURRENCY));
                list.add(setCsvField("balance60Days", "past31-60", null, JspFunctions.CURRENCY));
                list.add(setCsvField("balance90Days", "past61-90", null, JspFunctions.CURRENCY));
                list.add(setCsvField("balance120Days", "past90+", null, JspFunctions.CURRENCY));
            }
            
            // Set summary report fields for csv download, IOW, which
            // values from the report to add to the CSV out.
            setCsvFields(list);
            
            // Header key for the grouping column; a summaryOption outside 1 to 3 adds no header.
            if (summaryOption == 1) {
                addParameter("mainheader", "division");
            }
            else if (summaryOption == 2) {
                addParameter("mainheader", "status");
            }
            else if (summaryOption == 3) {
                addParameter("mainheader", "class");
            }
        }
    }

    // Recreate the customer list based on any flags set
    // Check the various flags, and then check the balance and credit limit
    public List recreateCustomerList(List list) {
        // Filters the list in place and returns the same list. Each enabled rule can mark a
        // customer, and any mark removes it. Example: with overLimitFlag "Y", a balance of 500
        // against a limit of 1000 is removed; with zeroBalanceFlag "N", an exact zero balance is
        // removed.
        boolean deleteRecord = false;

        for (int count = 0; count < list.size(); count++) {
            deleteRecord = false;
            CustomerValue record = (CustomerValue) list.get(count);
            Double arBalance = record.getArBalance();
            // The balance is compared with the credit limit after both are unboxed to double.
            if ((overLimitFlag.equals("Y")) &&
                (arBalance <= record.getAsDouble("creditLimit"))) {
                deleteRecord = true;
            }
            if (creditBalanceFlag.equals("Y") && (arBalance >= 0)) {
                deleteRecord = true;
            }
            if (zeroBalanceFlag.equals("N") && (arBalance == 0)) {
                deleteRecord = true;
            }
            if (deleteRecord) {
                // Stepping count back makes the next pass read the same index again, which now
                // holds the customer that followed the removed one.
                list.remove(count);
                count--;
            }
        }
        return list;
    }

    /**
     * Add the customer code (group object) and then the list of open items
     * - groupFields: Customer fields, dbl'd in the item list, so always have to get from the header list.
     * @param record CustomerValue
     * @param tempList List
     * @param itemList List
     */
    public void addToGroupList(CustomerValue record, List tempList, List itemList) {
        // Short form without a job: listIndex becomes the current size of itemList (0 when null).
        // createItemList calls it after adding the customer's items, so the index is the count
        // including that customer's last item.
        addToGroupList(record, tempList, itemList != null ? itemList.size() : 0, null, null);
    }

    /**
     * Add the customer code (group object) and then the list of open items
     * - groupFields: Customer fields, dbl'd in the item list, so always have to get from the header list.
     * @param record CustomerValue
     * @param tempList List
     * @param itemList int index stored as listIndex
     * @param jobCode String
     * @param jobName String
     */
    public void addToGroupList(CustomerValue record, List tempList, int itemList, String jobCode, String jobName) {
        // Builds one group-header map from getGroupTotal over tempList, the item count, the job
        // code and name (null when empty), the customer record and its header AR balance, and, for
        // the "S" option, the contact fields. Maps are appended to groupList in call order.
        Map groupTotal = getGroupTotal(tempList);

        Map node = new HashMap();
        node.put("groupField", record.getString("customerCode")); // key or grouping value
        node.put("name1", record.getString("name1"));
        node.put("listIndex", itemList);
        // Number of open items in this group; zero for a customer kept only because of the
        // zero-balance and activity flags.
        node.put("groupCount", new Integer(tempList.size())); // count of instances
        // This balance leaves out futureBalance; getBalanceDiff adds the future amount back before
        // comparing with customerBalance.
        node.put("balance", (Double) groupTotal.get("balance")); // running total
        node.put("balance", (Double) groupTotal.get("balance"));
        // Empty job codes and names are stored as null.
        node.put("jobCode", jobCode != null && !jobCode.isEmpty() ? jobCode : null);
        node.put("jobName", jobName != null && !jobName.isEmpty() ? jobName : null);
        node.put("futureBalance", (Double) groupTotal.get("futureBalance"));
        node.put("currentBalance", (Double) groupTotal.get("currentBalance"));
        node.put("column1Balance", (Double) groupTotal.get("column1Balance"));
        node.put("column2Balance", (Double) groupTotal.get("column2Balance"));
        node.put("column3Balance", (Double) groupTotal.get("column3Balance"));
        node.put("column4Balance", (Double) groupTotal.get("column4Balance"));

        // Add the customer record
        node.put("customer", record); // map of fields and values
        // AR balance taken from the customer header, not summed from the items, so the report can
        // compare it with the bucket totals.
        node.put("customerBalance", record.getArBalance()); // from customer
                                                            // header

        // Customer details for the summary report; the detail report gets
        // this info from the open item records.
        if (reportOption.equals("S")) {
            node.put("alphaCode", record.getString("alphaCode"));
            node.put("name2", record.getString("name2"));
            node.put("address1", record.getString("address1"));
            node.put("address2", record.getString("address2"));
            node.put("state", record.getString("state"));
            node.put("zip", record.getString("zip"));
            node.put("city", record.getString("city"));
            node.put("phone1", record.getString("phone1"));
            node.put("phone2", record.getString("phone2"));
            node.put("salesman1", record.getString("salesman1"));
            node.put("termsCode", record.getString("termsCode"));
            node.put("termsDescription", record.getString("termsDescription"));
            node.put("apContactCode", record.getString("apContactCode"));
            node.put("apContactName", record.getString("apContactName"));
            Double creditLimit = record.getAsDouble("creditLimit");
            NumberFormat fmt = getLocalizationUtils().getCurrencyFormat();
            // Credit limit as currency text; the report reads it under this exact key name.
            node.put("creditLimtFmt", fmt.format(creditLimit));
        }

        groupList.add(node);
    }

    /**
     * For each customer it copies the note filters onto the record, applies the earliest-date
     * skip, loads items through getCustomerItemList, appends them to one flat list and adds group
     * maps to groupList. In every group, listIndex equals the size of the flat list once that
     * customer's items are in. In the job branch the customers list passed in can lose entries.
     */
    public List createItemList(List list) {
        // Builds the open item list for the given customers and fills the group list
        List itemList = new LinkedList();
        // Reused for each customer in the loop below.
        CustomerValue record = null;

        // Make sure to clear the group list everytime, otherwise it gets the same data over and over.
        groupList.clear();

        // list.size() is read on every pass because the job branch can remove customers from list
        // while looping.
        for (int count = 0; count < list.size(); count++) {
            record = (CustomerValue) list.get(count);

            // set any filter fields needed
            record.setNoteDate(noteDate);
            record.setNoteType(noteType);
            record.setNoteOperator(noteOperator);
            record.setLastNoteFlag(lastNoteFlag);
            if (isUseAgingDateForMTDCashRevd()) {
                record.setAgingDateForMTDCashSalesReceived(getAgingDate());
            }
            // skip customers whose earliest open item is later than the past due cutoff
            if (dueExceptionFlag.equals("Y")) {
                // With dueExceptionFlag "Y", a customer is skipped when the cutoff falls before
                // its earliest open item. Example: aging date June 30 and 90 days give a cutoff of
                // April 1; a customer whose earliest item is April 15 is skipped, since nothing
                // has reached 90 days.
                java.sql.Date earliest = new java.sql.Date( this.getEarliestDate(record.getString("customerCode")).getTime() );
                long diff = 86400000L * daysPastDue;
                long time = agingDate.getTime();
                time = time - diff;
                java.sql.Date newDate = new java.sql.Date(time);
                if (newDate.before(earliest)) {
                    continue;
                }
            }
            
            // Get all the AR open item records for this customer
            List tempList = getCustomerItemList(record.getString("customerCode"));

            // for a single job report, add a group for each job
            if (mainOption == 1 && (reportOption.equals("S") || reportOption.equals("D")) && (getSingleJob() != null && !getSingleJob().trim().isEmpty())) {
                // Job grouping runs for the aging layout with a non-blank singleJob. A new group
                // starts each time an item's job or customer code differs from the previous
                // item's, so groups follow runs of equal jobs in list order. Customers with no
                // items enter only when zero balances and all activity are both requested.
                if (tempList.size() > 0 || (zeroBalanceFlag.equals("Y") && activityFlag.equals("A"))) {
                    // Loop through the list of ar open items
                    String previousJobCode = "";
                    String previousJobName = "";
                    String previousCustomerCode = "";
                    List tempGroupList = new LinkedList();
                    boolean found = true;
                    for (int i = 0; i < tempList.size(); i++) {
                        BaseValue val = (BaseValue) tempList.get(i);
                        // Compare the current and previous jobs
                        if (!val.getStringBlankIfNull("jobCode").equalsIgnoreCase(previousJobCode) || !val.getStringBlankIfNull("customerCode").equalsIgnoreCase(previousCustomerCode)) {
                            // Add the previous group to the group list
                            if (i != 0) {
                                // Closes the previous run before the current item joins a new one.
                                // listIndex here counts all of this customer's items, not only the
                                // items up to the end of this run.
                                addToGroupList(record, tempGroupList, (itemList != null ? (itemList.size() + tempList.size()) : tempList.size()), previousJobCode, previousJobName);
                                // Need to clear out the group list here
                                // otherwise the list keeps growing.
                                tempGroupList = new LinkedList();
                            }
                        }

                        // When a job code is searched, items without a job do not count as found
                        if (getJobCode() != null && getJobCode().length() > 0 && val.getStringBlankIfNull("jobCode").trim().length() == 0) {
                            found = false;
                        }
                        else {
                            // found is overwritten for every item, so after the loop it reflects
                            // only the last item examined.
                            found = true;
                        }

                        // Add the Ar open item record to the group
                        tempGroupList.add(val);
                        previousJobCode = val.getStringBlankIfNull("jobCode");
                        previousJobName = val.getStringBlankIfNull("jobName");
                        previousCustomerCode = val.getStringBlankIfNull("customerCode");
                    }
                    // Once we reach the end of the list, need to add the last job
                    if (tempList.size() > 0 && found) {
                        // The final run is added only when the customer had items and the last
                        // item counted as found.
                        addToGroupList(record, tempGroupList, (itemList != null ? (itemList.size() + tempList.size()) : tempList.size()), previousJobCode, previousJobName);
                    }

                    // A customer whose last item has no job while a job code is searched is
                    // removed from the caller's list, and count is stepped back so the next
                    // customer is not skipped; otherwise all of its items join the flat list.
                    if (!found&&(getSingleJob() != null && !getSingleJob().trim().isEmpty())) {
                        // single job option: only report the searched job's data
                        list.remove(count);
                        count--;
                    }
                    else {
                        itemList.addAll(tempList);
                    }
                }
            }
            else {

                // The items are added before the group, so the
                // group header comes immediately after the last item record
                // of the customer.
                // If there are open item records, or if we are to look at zero balances
                if (tempList.size() > 0 || (zeroBalanceFlag.equals("Y") && activityFlag.equals("A"))) {
                    // Items are added before the group, so the group's listIndex is the flat-list
                    // size right after this customer's last item.
                    itemList.addAll(tempList);

                    // Add the group after the items in order to get the item list total
                    addToGroupList(record, tempList, itemList);
                }
            }
        }
        return itemList;
    }

    /**
     * Loads one customer's open items with Division and Job joined, drops items by the flag rules,
     * handles "B" adjustments, puts each remaining balance in exactly one bucket and inserts the
     * item's ArTransaction rows right after it. The returned list mixes open items with
     * transaction rows, and on a query failure it is empty.
     */
    public List getCustomerItemList(String customerCode) {
        List itemList = new LinkedList();

        try {
            List orderBy = new LinkedList();
            CompanyInfo companyInfo = getCompanyInfo();
            String agedBy = companyInfo.getArAgingMethod();
            // Items are ordered by the date the aging method uses, then by division and reference,
            // so each customer's items come out oldest first.
            if (agedBy.equals("I")) {
                orderBy.add("transactionDate");
            }
            else {
                orderBy.add("dueDate");
            }
            orderBy.add("divisionCode");
            orderBy.add("reference");

            List conditions = new ArrayList();

            // customer code
            getDelegator();
            getDatabaseUtil().addToConditionString("ArOpenItem", "customerCode", customerCode, conditions, false, true);

            // division filter - sometimes null
            String divisionCodeQuery = getDivisionCodeQuery();
            // The local copy hides the field of the same name; empty text adds no division
            // condition.
            if (divisionCodeQuery != null && divisionCodeQuery.length() > 0) {
                getDatabaseUtil().addToConditionString("ArOpenItem", "divisionCode", divisionCodeQuery, conditions, false, true);
            }

            // jobCode filter - sometimes null; the job is outer joined unless a job code is given
            Boolean outerJoin = Boolean.TRUE;

            if (getJobCode() != null && getJobCode().trim().length() > 0) {
                // With a job code the Job link becomes an inner join, so only items that have a
                // matching Job row are returned.
                outerJoin = Boolean.FALSE;
                getDatabaseUtil().addToConditionString("ArOpenItem", "jobCode", getJobCode(), conditions, false, true);
            }

            // account type - sometimes null
            if (accountType != null && accountType.length() > 0) {
                getDatabaseUtil().addToConditionString("ArOpenItem", "accountType", accountType, conditions, false, true);
            }

            System.out.println("IN getCustomerItemList(), conditions are: " + conditions);

            DynamicViewEntity dve = getDatabaseUtil().getStarterDve("ArOpenItem", "ArOpenItem", "AOI");
            dve.addMemberEntity("D", "Division");
            // Division is inner-joined, so an item whose division has no Division row is not
            // returned.
            dve.addViewLink("AOI", "D", Boolean.FALSE, UtilMisc.toList(new ModelKeyMap("divisionCode", "divisionCode")));

            // JobCode lookup
            dve.addMemberEntity("J", "Job");
            // Job rows are matched on both job code and customer code; without a job code filter
            // the join is outer, so items without a job are kept with an empty job.
            dve.addViewLink("AOI", "J", outerJoin, UtilMisc.toList(new ModelKeyMap("jobCode", "jobCode"), new ModelKeyMap("customerCode", "customerCode")));
            dve.addAlias("J", "jobCode", null, null, Boolean.FALSE, Boolean.FALSE, null);
            dve.addAlias("J", "jobName", "name", "jobName", Boolean.FALSE, Boolean.FALSE, null);

            Map getListMap = new HashMap();
            getListMap.put("dve", dve);
            getListMap.put("conditions", conditions);
            getListMap.put("orderBy", orderBy);
            itemList = getDatabaseUtil().getList(getListMap);
        }
        catch (GenericEntityException e) {
        }

        ArOpenItemValue record = null;
        boolean deleteRecord = false;

        // The list is edited while it is walked: removals step count back, and inserted
        // transactions move count forward past them.
        for (int count = 0; count < itemList.size(); count++) {
            deleteRecord = false;
            record = (ArOpenItemValue) itemList.get(count);

            Date transactionDate = record.getDate("transactionDate");
            // A missing transaction date is treated as the current time for the date checks below.
            if (transactionDate == null) {
                transactionDate = new Date();
            }
            Date dueDate = record.getDate("dueDate");

            // Account type O items count as due on their transaction date for the past-due check.
            if (record.getString("accountType") != null) {
                if (record.getString("accountType").equals("O")) {
                    dueDate = transactionDate;
                }
            }

            // Zero-balance items are dropped only under the "Y" option.
            if (dueExceptionFlag.equals("Y") && (record.getAsDouble("balance") == 0)) {
                deleteRecord = true;
            }

            // remove items dated after the aging date
            if ((dueExceptionFlag.equals("B") || futureInvoiceFlag.equals("N")) && (agingDate.before(transactionDate))) {
                deleteRecord = true;
            }

            // Remove items that are not past due by the given number of days
            if (dueExceptionFlag.equals("Y") && overdueInvoiceFlag.equals("Y")) {
                // Example: aging date June 30 and 90 days give a cutoff of April 1; under invoice
                // aging an item dated after April 1 is dropped, as is any item with a balance of
                // zero or less.
                String agedBy = "";
                try {
                    CompanyInfo companyInfo = getCompanyInfo();
                    agedBy = companyInfo.getArAgingMethod();
                }
                catch (GenericEntityException e) {
                }

                Double balance = record.getAsDouble("balance");
                Calendar calendar = new GregorianCalendar();
                calendar.setTime(agingDate);
                calendar.setTimeInMillis(calendar.getTimeInMillis() - (daysPastDue * 86400000L));
                Date newDate = calendar.getTime();
                if (agedBy.equals("I")) {
                    if (newDate.before(transactionDate) || balance <= 0) {
                        deleteRecord = true;
                    }
                }
                else {
                    if (newDate.before(dueDate) || balance <= 0) {
                        deleteRecord = true;
                    }
                }
            }

            // Stepping count back re-reads the same index, which now holds the next item.
            if (deleteRecord) {
                itemList.remove(count);
                count--;
            }
            else {
                if (dueExceptionFlag.equals("B")) {
                    // subtract the activity posted after the aging date from the balance
                    double totalTransaction = 0;
                    // Sums this item's ArTransaction amounts, matched on customer, division and
                    // reference, that are dated after agingDate, then subtracts the sum from the
                    // balance. Example: a balance of 500 with later activity summing to -200
                    // becomes 700. A failed lookup leaves the sum at 0 and the balance unchanged.
                    try {
                        DynamicViewEntity dve = getDatabaseUtil().getStarterDve("ArTransactionView", "ArTransaction", "ART");
                        dve.addAlias("ART", "totalAmount", "amount", "totalAmount", Boolean.FALSE, Boolean.FALSE, "sum");

                        // fields to select
                        LinkedList fieldsToSelectList = new LinkedList();
                        fieldsToSelectList.add("totalAmount");

                        // conditions
                        LinkedList conditions = new LinkedList();

                        getDatabaseUtil().addToConditionString("ArTransaction", "customerCode", record.getString("customerCode"), conditions, false, false);
                        getDatabaseUtil().addToConditionString("ArTransaction", "divisionCode", record.getString("divisionCode"), conditions, false, false);
                        getDatabaseUtil().addToConditionString("ArTransaction", "reference", record.getString("reference"), conditions, false, false);
                        DateFormat fmt = new SimpleDateFormat("MMddyyyy");
                        // The date goes into the value text as ">" plus MMddyyyy, the same
                        // operator-in-value form used for the balance filter.
                        String agingDateStr = ">" + fmt.format(agingDate);
                        getDatabaseUtil().addToConditionString("ArTransaction", "transactionDate", agingDateStr, conditions, false, false);

                        Map getListMap = new HashMap();
                        getListMap.put("dve", dve);
                        getListMap.put("conditions", conditions);
                        getListMap.put("fieldsToSelect", fieldsToSelectList);
                        getListMap.put("page", this);

                        DatabaseUtil dbUtil = DatabaseUtil.getDatabaseUtil(getDelegator());
                        List list = dbUtil.getList(getListMap);

                        if (list.size() > 0) {
                            BaseValue value = (BaseValue) list.get(0);

                            totalTransaction = value.getAsDouble("totalAmount");
                        }
                    }
                    catch (GenericEntityException e) {
                    }
                    // The record object is updated in place and then placed back at the same
                    // index.
                    record.addTo("balance", -1 * totalTransaction);
                    itemList.remove(count);
                    itemList.add(count, record);
                }

                String type = record.getString("accountType");
                Date workDate;
                // Due-date aging uses dueDate when present, otherwise the transaction date, and
                // the current time when both are missing. This reads the stored dueDate, not the
                // adjusted local value used for the past-due check.
                if (!getAgedBy().equals("I") && record.getDate("dueDate") != null) {
                    workDate = record.getDate("dueDate");
                }
                else {
                    workDate = record.getDate("transactionDate");
                }
                if (workDate == null) {
                    workDate = new Date();
                }

                // Credit and type O items skip date aging when creditAgingFlag is "N" and go
                // wholly to current; the other bucket setters are not called for them.
                if ((type.equals("C") || type.equals("O")) &&
                    (creditAgingFlag.equals("N"))) {
                    record.setCurrentBalance(record.getAsDouble("balance"));
                }
                else {
                    // put the balance in the matching aging bucket
                    Date ageDate1 = (Date) dateColumns.get("column1");
                    Date ageDate2 = (Date) dateColumns.get("column2");
                    Date ageDate3 = (Date) dateColumns.get("column3");
                    Date ageDate4 = (Date) dateColumns.get("column4");
                    // All six buckets are zeroed first so each item ends up with exactly one
                    // non-zero bucket.
                    record.setColumn1Balance(0.0);
                    record.setColumn2Balance(0.0);
                    record.setColumn3Balance(0.0);
                    record.setColumn4Balance(0.0);
                    record.setCurrentBalance(0.0);
                    record.setFutureBalance(0.0);

                    // Due-date aging: items not yet due are current, or future when due more than
                    // 30 days after agingDate; past-due items fall into column1 to column4.
                    // Example with default cutoffs and aging date June 30: due June 10 goes to
                    // column1 (on or after May 31), due April 20 goes to column3 (on or after
                    // April 1), and anything before April 1 goes to column4.
                    if (getAgedBy().equals("D")) {
                        if (!workDate.before(agingDate)) {
                            if (getDatabaseUtil().getDaysDifference(agingDate, workDate) > 30) {
                                record.setFutureBalance(record.getAsDouble("balance"));
                            }
                            else {
                                record.setCurrentBalance(record.getAsDouble("balance"));
                            }
                        }
                        else if (!workDate.before(ageDate1)) {
                            record.setColumn1Balance(record.getAsDouble("balance"));
                        }
                        else if (!workDate.before(ageDate2)) {
                            record.setColumn2Balance(record.getAsDouble("balance"));
                        }
                        else if (!workDate.before(ageDate3)) {
                            record.setColumn3Balance(record.getAsDouble("balance"));
                        }
                        else {
                            record.setColumn4Balance(record.getAsDouble("balance"));
                        }
                    } // case option is invoice date
                    else {
                        // Invoice aging: items dated after agingDate are future, items on or after
                        // the column1 cutoff are current, and each older band moves one column
                        // further. Example with aging date June 30: an invoice of June 15 is
                        // current, May 15 goes to column1 (on or after May 1), and anything before
                        // the column4 cutoff also lands in column4.
                        if (workDate.after(agingDate)) {
                            record.setFutureBalance(record.getAsDouble("balance"));
                        }
                        else if (!workDate.before(ageDate1)) {
                            record.setCurrentBalance(record.getAsDouble("balance"));
                        }
                        else if (!workDate.before(ageDate2)) {
                            record.setColumn1Balance(record.getAsDouble("balance"));
                        }
                        else if (!workDate.before(ageDate3)) {
                            record.setColumn2Balance(record.getAsDouble("balance"));
                        }
                        else if (!workDate.before(ageDate4)) {
                            record.setColumn3Balance(record.getAsDouble("balance"));
                        }
                        else {
                            record.setColumn4Balance(record.getAsDouble("balance"));
                        }
                    }
                } // check credit aging control

                // Replace the record with the one holding the new amounts
                itemList.remove(count);
                itemList.add(count, record);

                // add the transactions of this open item right after it
                List secondList = new LinkedList();
                // Transactions for the item are matched on customer, division and reference. The
                // job name is reached through the open item, with an outer join to Job so
                // transactions on items without a job are kept.
                List conditionList = new LinkedList();
                try {
                    getDelegator();
                    getDatabaseUtil().addToConditionString("ArTransaction", "customerCode", record.getString("customerCode"), conditionList, false, true);
                    getDatabaseUtil().addToConditionString("ArTransaction", "divisionCode", record.getString("divisionCode"), conditionList, false, true);
                    getDatabaseUtil().addToConditionString("ArTransaction", "reference", record.getString("reference"), conditionList, false, true);

                    DynamicViewEntity dve = getDatabaseUtil().getStarterDve("ArTransactionView", "ArTransaction", "ART");

                    // add all the ArTransaction fields
                    getDatabaseUtil().addAllFields(dve, "ArTransaction", "ART");

                    // which poreference to use
                    dve.addAlias("ART", "poReference", "transactionReferenceNumber", "poReference", Boolean.FALSE, Boolean.FALSE, null);

                    // job name lookup through the open item
                    dve.addMemberEntity("ARO", "ArOpenItem");
                    // Inner join back to the open item on all three keys, so only transactions
                    // belonging to an existing open item come back.
                    dve.addViewLink("ART", "ARO", Boolean.FALSE, UtilMisc.toList(new ModelKeyMap("customerCode", "customerCode"), new ModelKeyMap("divisionCode", "divisionCode"), new ModelKeyMap("reference", "reference")));
                    dve.addAlias("ARO", "customerCode", null, null, Boolean.FALSE, Boolean.FALSE, null);

                    dve.addAlias("ARO", "jobCode", null, null, Boolean.FALSE, Boolean.FALSE, null);

                    dve.addMemberEntity("J", "Job");
                    // Job is matched on job code and customer code, the same keys the open-item
                    // query uses.
                    dve.addViewLink("ARO", "J", Boolean.TRUE, UtilMisc.toList(new ModelKeyMap("jobCode", "jobCode"), new ModelKeyMap("customerCode", "customerCode")));
                    dve.addAlias("J", "jobCode", null, null, Boolean.FALSE, Boolean.FALSE, null);
                    dve.addAlias("J", "jobName", "name", "jobName", Boolean.FALSE, Boolean.FALSE, null);

                    Map getListMap = new HashMap();
                    getListMap.put("dve", dve);
                    getListMap.put("conditions", conditionList);
                    secondList = getDatabaseUtil().getList(getListMap);
                }
                catch (GenericEntityException e) {
                }

                // Under "B", transactions dated after agingDate are dropped so the listed activity
                // matches the adjusted balance; stepping count2 back keeps the next row from being
                // skipped.
                for (int count2 = 0; count2 < secondList.size(); count2++) {
                    BaseValue record2 = (BaseValue) secondList.get(count2);

                    if (dueExceptionFlag.equals("B")) {
                        Date tempDate = record2.getDate("transactionDate");
                        if (tempDate != null) {
                            if (agingDate.before(tempDate)) {
                                secondList.remove(count2);
                                count2--;
                            }
                        }
                    }
                }

                if (secondList.size() > 0) {
                    // Transactions go right after their open item, and count moves past them so
                    // the cast to ArOpenItemValue at the top of the loop never sees a transaction
                    // row.
                    itemList.addAll(count + 1, secondList);

                    count = count + secondList.size();
                }
            }
        }

        // Single-job reports with sort option 6 are re-sorted by customer, job, division,
        // reference and then the aging date field, so rows of one job sit together for the job
        // grouping in createItemList.
        if (getSortOption() == 6 && (singleJob != null && !singleJob.trim().isEmpty())) {
            MapComparator comparator = new MapComparator();
            List sortFields = new LinkedList();
            sortFields.add(new SortField("customerCode", (short) 1));
            sortFields.add(new SortField("jobCode", (short) 1));
            sortFields.add(new SortField("divisionCode", (short) 1));
            sortFields.add(new SortField("reference", (short) 1));
            String agedBy = "";
            try {
                agedBy = getCompanyInfo().getArAgingMethod();
            }
            catch (GenericEntityException ex) {
                Logger.getLogger(AgingPage.class.getName()).log(Level.SEVERE, null, ex);
            }
            if (agedBy.equals("I")) {
                sortFields.add(new SortField("transactionDate", (short) 1));
            }
            else {
                sortFields.add(new SortField("dueDate", (short) 1));
            }
            comparator.setFieldList(sortFields);
            Collections.sort(itemList, comparator);
        }

        return itemList;
    }

    /**
     * Sums the six buckets over the item list into totals, splits the same sums by customer status
     * into customerAgingList and fills totalExcludingDebt. clearLists runs first, so each call
     * rebuilds all three results from scratch; setReportFile depends on this having run.
     */
    public void setTotals(List list) {
        clearTotals();
        clearLists();
        // set the totals so we can show them to the user and
        // also put into subsequent query report
        int count = 0;
        double balance = 0;
        double currentPercent = 0;
        double futurePercent = 0;
        double column1Percent = 0;
        double column2Percent = 0;
        double column3Percent = 0;
        double column4Percent = 0;
        double amountTotal = 0;
        double currentTotal = 0;
        double futureTotal = 0;
        double column1Total = 0;
        double column2Total = 0;
        double column3Total = 0;
        double column4Total = 0;

        // aging totals per customer status
        double[][] customerAging = new double[6][6];
        
        System.out.println("\n in setTotals(), the list size is: " + list.size());
        
        for (count = 0; count < list.size(); count++) {
            BaseValue record = (BaseValue) list.get(count);

            // The amount includes future balances, unlike the balance used for the percentage
            // check below.
            amountTotal = amountTotal +
                          record.getAsDouble("futureBalance") +
                          record.getAsDouble("currentBalance") +
                          record.getAsDouble("column1Balance") +
                          record.getAsDouble("column2Balance") +
                          record.getAsDouble("column3Balance") +
                          record.getAsDouble("column4Balance");
            currentTotal = currentTotal + record.getAsDouble("currentBalance");
            futureTotal = futureTotal + record.getAsDouble("futureBalance");
            column1Total = column1Total + record.getAsDouble("column1Balance");
            column2Total = column2Total + record.getAsDouble("column2Balance");
            column3Total = column3Total + record.getAsDouble("column3Balance");
            column4Total = column4Total + record.getAsDouble("column4Balance");

            // Each row's customer is looked up by primary key through the delegator cache; a
            // failed or empty lookup leaves status "" and puts the row in the Undefined slot.
            CustomerValue customer = null;
            try {
                GenericDelegator delegator = getDelegator();
                customer = (CustomerValue) delegator.findByPrimaryKeyCache("Customer", MapMaker.get("customerCode", record.getString("customerCode")));
            }
            catch (GenericEntityException e) {
            }
            // The status code picks the row: A 0, I 1, H 2, B 3, U 4, anything else 5, matching
            // the labels added below.
            String status = "";
            int index = 0;
            if (customer != null) {
                status = customer.getString("status");
            }

            // also set the customer aging totals in a list of customer aging objects
            if (status.equals("A")) {
                index = 0;
            }
            else if (status.equals("I")) {
                index = 1;
            }
            else if (status.equals("H")) {
                index = 2;
            }
            else if (status.equals("B")) {
                index = 3;
            }
            else if (status.equals("U")) {
                index = 4;
            }
            else {
                index = 5;
            }
            // Columns 0 to 5 hold future, current and column1 to column4, in that order.
            customerAging[index][0] += record.getAsDouble("futureBalance");
            customerAging[index][1] += record.getAsDouble("currentBalance");
            customerAging[index][2] += record.getAsDouble("column1Balance");
            customerAging[index][3] += record.getAsDouble("column2Balance");
            customerAging[index][4] += record.getAsDouble("column3Balance");
            customerAging[index][5] += record.getAsDouble("column4Balance");
        }
        totals.put("count", new Integer(count));
        totals.put("amount", new Double(amountTotal));
        totals.put("currentBalance", new Double(currentTotal));
        totals.put("futureBalance", new Double(futureTotal));
        totals.put("column1Balance", new Double(column1Total));
        totals.put("column2Balance", new Double(column2Total));
        totals.put("column3Balance", new Double(column3Total));
        totals.put("column4Balance", new Double(column4Total));

        // calculate the total balance
        balance = currentTotal + column1Total + column2Total +
                  column3Total + column4Total;
        // Percentages divide by all six buckets, future included, but are computed only when the
        // five non-future buckets sum above zero; otherwise all stay 0. Example: current 600,
        // column1 300 and future 100 give current 60, column1 30 and future 10.
        if (balance > 0) {
            currentPercent = (currentTotal * 100) / (balance + futureTotal);
            futurePercent = (futureTotal * 100) / (balance + futureTotal);
            column1Percent = (column1Total * 100) / (balance + futureTotal);
            column2Percent = (column2Total * 100) / (balance + futureTotal);
            column3Percent = (column3Total * 100) / (balance + futureTotal);
            column4Percent = (column4Total * 100) / (balance + futureTotal);
        }

        totals.put("currentPercent", new Double(currentPercent));
        totals.put("futurePercent", new Double(futurePercent));
        totals.put("column1Percent", new Double(column1Percent));
        totals.put("column2Percent", new Double(column2Percent));
        totals.put("column3Percent", new Double(column3Percent));
        totals.put("column4Percent", new Double(column4Percent));

        // total for status codes
        for (int index = 0; index < 6; index++) {
            // Labels follow the index order set in the loop above, and setReportFile reads the
            // maps back by the same positions.
            Map m = new HashMap(6);
            if (index == 0) {
                m.put("status", "Active");
            }
            else if (index == 1) {
                m.put("status", "In Active");
            }
            else if (index == 2) {
                m.put("status", "Credit Hold");
            }
            else if (index == 3) {
                m.put("status", "Bad Debt");
            }
            else if (index == 4) {
                m.put("status", "Unlimited");
            }
            else if (index == 5) {
                m.put("status", "Undefined");
            }
            double statusBalance = customerAging[index][0] + customerAging[index][1] +
                                   customerAging[index][2] + customerAging[index][3] +
                                   customerAging[index][4] + customerAging[index][5];
            // Unlike the group maps from getGroupTotal, this status balance includes the future
            // bucket.
            m.put("balance", statusBalance);
            m.put("futureBalance", new Double(customerAging[index][0]));
            m.put("currentBalance", new Double(customerAging[index][1]));
            m.put("column1Balance", new Double(customerAging[index][2]));
            m.put("column2Balance", new Double(customerAging[index][3]));
            m.put("column3Balance", new Double(customerAging[index][4]));
            m.put("column4Balance", new Double(customerAging[index][5]));
            customerAgingList.add(m);

            // total aging excluding bad debt customers
            if (index == 3) {
                // Grand total of all six buckets minus the Bad Debt row; for example a total of
                // 10,000 with 1,500 in Bad Debt gives 8,500, and each bucket is reduced the same
                // way.
                double excludeDebtBalance = futureTotal +
                                            currentTotal + column1Total + 
                                            column2Total + column3Total + 
                                            column4Total - statusBalance;
                totalExcludingDebt.put("balance", new Double(excludeDebtBalance));
                totalExcludingDebt.put("futureBalance", new Double(futureTotal - customerAging[index][0]));
                totalExcludingDebt.put("currentBalance", new Double(currentTotal - customerAging[index][1]));
                totalExcludingDebt.put("column1Balance", new Double(column1Total - customerAging[index][2]));
                totalExcludingDebt.put("column2Balance", new Double(column2Total - customerAging[index][3]));
                totalExcludingDebt.put("column3Balance", new Double(column3Total - customerAging[index][4]));
                totalExcludingDebt.put("column4Balance", new Double(column4Total - customerAging[index][5]));
            }
        }
    }

    /**
     * Sums the six buckets over a group's rows. balance covers current and the four columns only,
     * with future kept apart: current 100, column2 50 and future 25 give a balance of 150. An
     * empty list gives all zeros.
     */
    public Map getGroupTotal(List list) {
        Map groupTotals = new HashMap();

        double balance = 0;
        double futureTotal = 0;
        double currentTotal = 0;
        double column1Total = 0;
        double column2Total = 0;
        double column3Total = 0;
        double column4Total = 0;

        for (int count = 0; count < list.size(); count++) {
            BaseValue record = (BaseValue) list.get(count);

            futureTotal = futureTotal + record.getAsDouble("futureBalance");
            currentTotal = currentTotal + record.getAsDouble("currentBalance");
            column1Total = column1Total + record.getAsDouble("column1Balance");
            column2Total = column2Total + record.getAsDouble("column2Balance");
            column3Total = column3Total + record.getAsDouble("column3Balance");
            column4Total = column4Total + record.getAsDouble("column4Balance");
        }
        balance = currentTotal + column1Total + column2Total + column3Total + column4Total;

        // Store the group totals to be returned
        groupTotals.put("balance", new Double(balance));
        groupTotals.put("futureBalance", new Double(futureTotal));
        groupTotals.put("currentBalance", new Double(currentTotal));
        groupTotals.put("column1Balance", new Double(column1Total));
        groupTotals.put("column2Balance", new Double(column2Total));
        groupTotals.put("column3Balance", new Double(column3Total));
        groupTotals.put("column4Balance", new Double(column4Total));

        return groupTotals;
    }

    /**
     * totals and totalExcludingDebt get new maps, while customerAgingList is emptied in place, so
     * a reference taken earlier from getCustomerAgingList sees the list become empty.
     */
    public void clearLists() {

        customerAgingList.clear();
        totalExcludingDebt = new HashMap();
        totals = new HashMap();

    }

    /**
     * Adds five boxed values; a null argument throws NullPointerException on unboxing.
     */
    public static Double getTotalBalance(Double value1, Double value2, Double value3, Double value4, Double value5) {
        return value1 + value2 + value3 + value4 + value5;
    }

    /**
     * Null counts as zero, so the result is false for it.
     */
    public static Boolean isValueNotZero(Double value) {
        if (value == null || value.doubleValue() == 0) {
            return new Boolean(false);
        }
        else {
            return new Boolean(true);
        }
    }

    /**
     * True only when the condition holds and the value is non-zero; null arguments throw
     * NullPointerException.
     */
    public static Boolean displayBalanceDiff(Boolean condition, Double value) {
        if (condition.booleanValue() == false || value.doubleValue() == 0) {
            return new Boolean(false);
        }
        else {
            return new Boolean(true);
        }
    }

    /**
     * Same rule with two conditions, both of which must be true.
     */
    public static Boolean displayBalanceDiff(Boolean condition1, Boolean condition2, Double value) {
        if (condition1.booleanValue() == false || condition2.booleanValue() == false || value.doubleValue() == 0) {
            return new Boolean(false);
        }
        else {
            return new Boolean(true);
        }
    }

    /**
     * Difference between the aged amounts and the customer header balance: group balance plus
     * future minus customer balance, rounded by JspFunctions.fmtDoubleRound. Any null argument
     * gives 0. Example: group 150, future 25 and customer 180 give -5 before rounding.
     */
    public static Double getBalanceDiff(Double groupBalance, Double futureBalance, Double customerBalance, GenericDelegator delegator) {
        if (groupBalance == null || futureBalance == null || customerBalance == null) {
            return new Double(0);
        }
        else {
            double tempValue = groupBalance.doubleValue() + futureBalance.doubleValue() - customerBalance.doubleValue();
            return JspFunctions.fmtDoubleRound(tempValue, delegator);
        }
    }

    /**
     * Empty text keeps the current option; null throws NullPointerException from length().
     */
    public void setSummaryOption(String option) {
        if (option.length() > 0) {
            summaryOption = Integer.parseInt(option);
        }
    }

    public int getSummaryOption() {
        return summaryOption;
    }

    /**
     * Collects the codes of every customer with a non-zero AR balance, loads their open items with
     * division, job and customer joins ordered by the grouping field, and passes the rows to
     * getSummaryList and the result to setCurrentList. A query failure leaves the list empty, so
     * the report gets no groups and zero totals.
     */
    public void setSummaryReport() {
        List list = new LinkedList();

        // We need a list of all the customers with outstanding balances
        // in which to check the appropriate tables for the summary stats
        CustomerValue record = null;
        // This local hides the field of the same name, which is not updated here.
        String summaryField = ""; // for grouping the list

        // Get the customers
        EntityListIterator listIterator = null;

        try {
            // Reads every Customer row through an iterator, which is closed before the open-item
            // query runs.
            listIterator = getDelegator().findListIteratorByCondition("Customer", null, null, null);
            List customerCodeList = new LinkedList();

            // next() returns null after the last row, which ends the loop.
            while ((record = (CustomerValue) listIterator.next()) != null) {
                if (record.getArBalance().doubleValue() != 0) {
                    customerCodeList.add(record.getString("customerCode"));
                }
            }

            listIterator.close();

            DynamicViewEntity dve = getDatabaseUtil().getStarterDve("ArOpenItemView", "ArOpenItem", "AOI");

            dve.addMemberEntity("D", "Division");
            dve.addViewLink("AOI", "D", Boolean.FALSE, UtilMisc.toList(new ModelKeyMap("divisionCode", "divisionCode")));

            // job name lookup
            dve.addMemberEntity("J", "Job");
            dve.addViewLink("AOI", "J", Boolean.TRUE, UtilMisc.toList(new ModelKeyMap("jobCode", "jobCode"), new ModelKeyMap("customerCode", "customerCode")));
            dve.addAlias("J", "jobCode", null, null, Boolean.FALSE, Boolean.FALSE, null);
            dve.addAlias("J", "jobName", "name", "jobName", Boolean.FALSE, Boolean.FALSE, null);

            // customer object - for status code and class for summary report
            dve.addMemberEntity("C", "Customer");
            // Customer is inner-joined so status and class are available as grouping fields.
            dve.addViewLink("AOI", "C", Boolean.FALSE, UtilMisc.toList(new ModelKeyMap("customerCode", "customerCode")));
            dve.addAlias("C", "status", "status", null, null, Boolean.FALSE, null);
            dve.addAlias("C", "customerCode", "customerCode", null, null, Boolean.FALSE, null);
            dve.addAlias("C", "customerClassCode", "customerClassCode", "custClass", null, Boolean.FALSE, null);

            // conditions
            List conditionList = new LinkedList();

            // Limits the items to the customers collected above.
            conditionList.add(new EntityExpr("customerCode", EntityJoinOperator.IN, customerCodeList));

            // order by
            List orderBy = new LinkedList();

            // The order must follow the grouping field because getSummaryList closes a group
            // whenever a row's value differs from the next row's.
            if (summaryOption == 1) {
                orderBy.add("divisionCode");
                summaryField = "divisionCode";
            }
            else if (summaryOption == 2) {
                orderBy.add("status");
                summaryField = "status";
            }
            else if (summaryOption == 3) {
                orderBy.add("customerClassCode");
                summaryField = "customerClassCode";
            }

            Map getListMap = new HashMap();
            getListMap.put("dve", dve);
            getListMap.put("orderBy", orderBy);
            getListMap.put("conditions", conditionList);

            getListMap.put("page", this);

            DatabaseUtil dbUtil = getDatabaseUtil();
            list = dbUtil.getList(getListMap);
        }
        catch (GenericEntityException e) {
        }

        // Pass this list back
        List summaryList = getSummaryList(list, summaryField);
        // The summary list, not the item rows, becomes the report's current list, and the header
        // parameters are added with it.
        setCurrentList(summaryList);
    }

    // This method must accept the list of all the Open Item records for
    // all customers who have outstanding balances, sorted by
    // division
    // class etc., and produce a summary report of the totals by class
    public List getSummaryList(List list, String summaryField) {
        // Walks the rows in order, adding each balance to a group and to a grand total. A group is
        // emitted when the row's grouping value differs from the next row's, or at the last row,
        // so input that is not sorted by the grouping field produces repeated groups.
        List summaryList = new LinkedList();

        double totalBalance = 0;
        double totalCurrentBalance = 0;
        double totalBalance30Days = 0;
        double totalBalance60Days = 0;
        double totalBalance90Days = 0;
        double totalBalance120Days = 0;
        // The total and group percent are fixed at 100; only the bucket percentages are computed.
        double totalPercent = 100;
        double totalCurrentPercent = 0;
        double totalPercent30Days = 0;
        double totalPercent60Days = 0;
        double totalPercent90Days = 0;
        double totalPercent120Days = 0;

        double groupBalance = 0;
        double groupCurrentBalance = 0;
        double groupBalance30Days = 0;
        double groupBalance60Days = 0;
        double groupBalance90Days = 0;
        double groupBalance120Days = 0;
        double groupPercent = 100;
        double groupCurrentPercent = 0;
        double groupPercent30Days = 0;
        double groupPercent60Days = 0;
        double groupPercent90Days = 0;
        double groupPercent120Days = 0;

        ////////////////////////////////////////////////////////////////
        // Set the other options for comparison
        CompanyInfo companyInfo = getCompanyInfo();
        // Cutoffs here are fixed at 30, 60, 90 and 120 days before the business date, independent
        // of dateColumns and dayColumns, while the future and current checks still compare with
        // the agingDate field.
        Date businessDate = companyInfo.getBusinessDate();
        Calendar calendar = new GregorianCalendar();
        calendar.setTime(businessDate);

        // Same fixed-day arithmetic as setDateColumns, with a long literal so 120 days in
        // milliseconds does not overflow.
        long milliTime = calendar.getTimeInMillis();
        long diff = 30 * 1 * 86400000L;
        calendar.setTimeInMillis(milliTime - diff);
        Date agingDate1 = calendar.getTime();

        diff = 30 * 2 * 86400000L;
        calendar.setTimeInMillis(milliTime - diff);
        Date agingDate2 = calendar.getTime();

        diff = 30 * 3 * 86400000L;
        calendar.setTimeInMillis(milliTime - diff);
        Date agingDate3 = calendar.getTime();

        diff = 30 * 4 * 86400000L;
        calendar.setTimeInMillis(milliTime - diff);
        Date agingDate4 = calendar.getTime();
        ////////////////////////////////////////////////////////////////

        // The second record object matches the first record if only 1 exists.
        for (int count = 0; count < list.size(); count++) {
            // record1 is the current row; record2 is the next row, or the previous row when this
            // is the last one, or the same row when the list has only one.
            BaseValue record1 = null;
            BaseValue record2 = null;
            if (count == list.size() - 1) {
                record1 = (BaseValue) list.get(count);
                if (list.size() == 1) {
                    record2 = (BaseValue) list.get(count);
                }
                else {
                    record2 = (BaseValue) list.get(count - 1);
                }
            }
            else {
                record1 = (BaseValue) list.get(count);
                if (list.size() == 1) {
                    record2 = (BaseValue) list.get(count);
                }
                else {
                    record2 = (BaseValue) list.get(count + 1);
                }
            }

            try {
                String value1 = record1.getString(summaryField);
                String value2 = record2.getString(summaryField);

                if (value1 == null) {
                    value1 = "";
                }
                if (value2 == null) {
                    value2 = "";
                }

                Date transactionDate = record1.getDate("transactionDate");
                if (transactionDate == null) {
                    transactionDate = new Date();
                }
                Date dueDate = record1.getDate("dueDate");
                if (dueDate == null) {
                    dueDate = transactionDate;
                }

                Date workDate;
                // Due-date aging uses dueDate when present, otherwise the transaction date, and
                // the current time when both are missing.
                if (!getAgedBy().equals("I") && record1.getDate("dueDate") != null) {
                    workDate = record1.getDate("dueDate");
                }
                else {
                    workDate = record1.getDate("transactionDate");
                }
                if (workDate == null) {
                    workDate = new Date();
                }

                // The balance always goes into the total and group balance first, even when no
                // bucket below takes it.
                double balance = record1.getAsDouble("balance");

                // add to total
                totalBalance += balance;
                groupBalance += balance;

                // add to correct bucket
                if (record1.getString("accountType").equals("C") || record1.getString("accountType").equals("O")) {
                    // Account types C and O go straight to current; creditAgingFlag is not
                    // consulted in the summary.
                    totalCurrentBalance += balance;
                    groupCurrentBalance += balance;
                }
                else {
                    // Under invoice aging, items dated after agingDate add to the balance but to
                    // no bucket, so the bucket sums can be smaller than the balance.
                    if (getAgedBy().equals("I")) {
                        // Invoice Date
                        if (!workDate.after(agingDate)) {
                            // Example with a business date and aging date of June 30: an invoice
                            // of June 15 is current, May 15 goes to 30 days (on or after May 1),
                            // and anything before February 28 goes to 120 days.
                            if (!workDate.before(agingDate1)) {
                                // current
                                totalCurrentBalance += balance;
                                groupCurrentBalance += balance;
                            }
                            else if (!workDate.before(agingDate2)) {
                                // balance30DAys
                                totalBalance30Days += balance;
                                groupBalance30Days += balance;
                            }
                            else if (!workDate.before(agingDate3)) {
                                // balance60days
                                totalBalance60Days += balance;
                                groupBalance60Days += balance;
                            }
                            else if (!workDate.before(agingDate4)) {
                                // balance90days
                                totalBalance90Days += balance;
                                groupBalance90Days += balance;
                            }
                            else {
                                // balance120Days
                                totalBalance120Days += balance;
                                groupBalance120Days += balance;
                            }
                        }

                    }
                    else {
                        // Under due-date aging, items not yet due count as current only when due
                        // within 30 days of agingDate; later ones add to the balance alone.
                        // Past-due items start in the 30-day bucket, for example due June 10 lands
                        // there with an aging date of June 30.
                        if (!workDate.before(agingDate)) {
                            if (getDatabaseUtil().getDaysDifference(agingDate, workDate) <= 30) {
                                // current
                                totalCurrentBalance += balance;
                                groupCurrentBalance += balance;
                            }
                        }
                        else if (!workDate.before(agingDate1)) {
                            // balance30DAys
                            totalBalance30Days += balance;
                            groupBalance30Days += balance;
                        }
                        else if (!workDate.before(agingDate2)) {
                            // balance60days
                            totalBalance60Days += balance;
                            groupBalance60Days += balance;
                        }
                        else if (!workDate.before(agingDate3)) {
                            // balance90days
                            totalBalance90Days += balance;
                            groupBalance90Days += balance;
                        }
                        else {
                            // balance 120 days
                            totalBalance120Days += balance;
                            groupBalance120Days += balance;
                        }
                    }
                }

                // If the grouping fields don't match
                if (!value1.equals(value2) || (count == list.size() - 1)) {
                    // The group map is emitted before its counters are reset, so it carries every
                    // row added since the previous group closed, this row included.
                    Map summaryValue = new HashMap();

                    summaryValue.put("groupField", value1);
                    summaryValue.put("balance", (groupBalance));
                    summaryValue.put("currentBalance", (groupCurrentBalance));
                    summaryValue.put("balance30Days", (groupBalance30Days));
                    summaryValue.put("balance60Days", (groupBalance60Days));
                    summaryValue.put("balance90Days", (groupBalance90Days));
                    summaryValue.put("balance120Days", (groupBalance120Days));
                    // Determine if we should calc percentages

                    if (groupBalance > 0) {
                        // Group percentages are computed only for a positive group balance;
                        // otherwise they stay 0, including for groups that net to a credit.
                        groupCurrentPercent = (groupCurrentBalance * 100) / groupBalance;
                        groupPercent30Days = (groupBalance30Days * 100) / groupBalance;
                        groupPercent60Days = (groupBalance60Days * 100) / groupBalance;
                        groupPercent90Days = (groupBalance90Days * 100) / groupBalance;
                        groupPercent120Days = (groupBalance120Days * 100) / groupBalance;
                    }
                    summaryValue.put("percent", (groupPercent));
                    summaryValue.put("currentPercent", (groupCurrentPercent));
                    summaryValue.put("percent30Days", (groupPercent30Days));
                    summaryValue.put("percent60Days", (groupPercent60Days));
                    summaryValue.put("percent90Days", (groupPercent90Days));
                    summaryValue.put("percent120Days", (groupPercent120Days));

                    summaryList.add(summaryValue);

                    // clear the group fields
                    groupBalance = 0;
                    groupCurrentBalance = 0;
                    groupBalance30Days = 0;
                    groupBalance60Days = 0;
                    groupBalance90Days = 0;
                    groupBalance120Days = 0;
                    groupPercent = 100;
                    groupCurrentPercent = 0;
                    groupPercent30Days = 0;
                    groupPercent60Days = 0;
                    groupPercent90Days = 0;
                    groupPercent120Days = 0;
                }
            }
            catch (NullPointerException e) {
                // A NullPointerException from a row is printed and the loop goes on with the next
                // row.
                System.out.println("Error" + e.getMessage());
                e.printStackTrace();
            }
        }

        // Grand totals go into a new map, so a totals map handed out earlier keeps its old values.
        clearTotals();

        totals.put("balance", (totalBalance));
        totals.put("currentBalance", (totalCurrentBalance));
        totals.put("balance30Days", (totalBalance30Days));
        totals.put("balance60Days", (totalBalance60Days));
        totals.put("balance90Days", (totalBalance90Days));
        totals.put("balance120Days", (totalBalance120Days));
        // Determine if we should calc percentages
        if (totalBalance > 0) {
            totalCurrentPercent = (totalCurrentBalance * 100) / totalBalance;
            totalPercent30Days = (totalBalance30Days * 100) / totalBalance;
            totalPercent60Days = (totalBalance60Days * 100) / totalBalance;
            totalPercent90Days = (totalBalance90Days * 100) / totalBalance;
            totalPercent120Days = (totalBalance120Days * 100) / totalBalance;
        }
        // Example: a total of 2,000 with 500 in the 30-day bucket gives percent30Days 25, while
        // percent stays 100.
        totals.put("percent", (totalPercent));
        totals.put("currentPercent", (totalCurrentPercent));
        totals.put("percent30Days", (totalPercent30Days));
        totals.put("percent60Days", (totalPercent60Days));
        totals.put("percent90Days", (totalPercent90Days));
        totals.put("percent120Days", (totalPercent120Days));

        return summaryList;
    }

    /**
     * Specifies the CSV fields to be shown in the download option.
     */
    public void setAllCsvFields() {
        // Builds the CSV columns for the aging layout with the same header rules as setReportFile,
        // but with readable words ("Over", "Past", "Prior To") joined with the column label into
        // one heading, such as "Past 31 - 60" or "Over 30 Days".
        List csv = new LinkedList();

        String columnheader1 = null;
        String column1header2 = null;
        String column2header2 = null;
        String column3header2 = null;
        String column4header2 = null;

        // Day mode takes its labels from dayColumns, so custom counts entered through
        // setDateColumns appear in the headings.
        if (dateTypeOption == 1) {
            if (getAgedBy().equals("I")) {
                columnheader1 = "Over";
                column1header2 = dayColumns.get("column1") + " Days";
                column2header2 = dayColumns.get("column2") + " Days";
                column3header2 = dayColumns.get("column3") + " Days";
                column4header2 = dayColumns.get("column4") + " Days";
            }
            else {
                columnheader1 = "Past";
                // Each range starts one day after the previous cutoff, giving 1 - 30, 31 - 60, 61
                // - 90 and 91 - 120 with the defaults.
                int lower = 1;
                int upper = ((Integer) dayColumns.get("column1")).intValue();
                column1header2 = lower + " - " + upper;
                lower = ((Integer) dayColumns.get("column1")).intValue() + 1;
                upper = ((Integer) dayColumns.get("column2")).intValue();
                column2header2 = lower + " - " + upper;
                lower = ((Integer) dayColumns.get("column2")).intValue() + 1;
                upper = ((Integer) dayColumns.get("column3")).intValue();
                column3header2 = lower + " - " + upper;
                lower = ((Integer) dayColumns.get("column3")).intValue() + 1;
                upper = ((Integer) dayColumns.get("column4")).intValue();
                column4header2 = lower + " - " + upper;
            }
        }
        else {
            // Date mode formats the cutoffs with the localized date format of the page.
            columnheader1 = "Prior To";
            DateFormat fmt = getLocalizationUtils().getDateFormat();
            // Due-date aging moves the dates one column, as in setReportFile: column1 shows
            // agingDate and column4 the column3 cutoff.
            if (getAgedBy().equals("D")) {
                column1header2 = fmt.format(agingDate);
                column2header2 = fmt.format((Date) dateColumns.get("column1"));

                column3header2 = fmt.format((Date) dateColumns.get("column2"));

                column4header2 = fmt.format((Date) dateColumns.get("column3"));
            }
            else {
                column1header2 = fmt.format((Date) dateColumns.get("column1"));
                column2header2 = fmt.format((Date) dateColumns.get("column2"));

                column3header2 = fmt.format((Date) dateColumns.get("column3"));

                column4header2 = fmt.format((Date) dateColumns.get("column4"));
            }
        }
        // The "S" option exports one row per customer group with contact fields; other options
        // export item detail columns.
        if (reportOption.equals("S")) {
            csv.add(setCsvField("groupField", "customerCode", null, null));
            csv.add(setCsvField("name1", "name", null, null));

            csv.add(setCsvField("address1", null, null, null));
            csv.add(setCsvField("city", null, null, null));
            csv.add(setCsvField("state", null, null, null));
            csv.add(setCsvField("zip", null, null, null));

            csv.add(setCsvField("phone1", "phone", null, null));
        }
        else {
            csv.add(setCsvField("customerCode", "customerCode", null, null));
            csv.add(setCsvField("name1", "name1", null, null));

            csv.add(setCsvField("detailAccountType", "itemType", null, null));
            csv.add(setCsvField("detailReference", "itemNumber", null, null));

            // The date column heading follows the aging method, while the value always comes from
            // workDate.
            if (getAgedBy().equals("I")) {
                csv.add(setCsvField("workDate", "invoiceDate", null, JspFunctions.DATE));
            }
            else {
                csv.add(setCsvField("workDate", "dueDate", null, JspFunctions.DATE));
            }
            csv.add(setCsvField("amount", "originalAmount", null, JspFunctions.CURRENCY));

            csv.add(setCsvField("transactionType", "transactionType", null, null));
            csv.add(setCsvField("poReference", "reference", null, null));
        }
        csv.add(setCsvField("currentBalance", "current", null, JspFunctions.CURRENCY));

        // The aging columns get their heading text from the third argument instead of a label key.
        csv.add(setCsvField("column1Balance", null, columnheader1 + " " + column1header2, JspFunctions.CURRENCY));
        csv.add(setCsvField("column2Balance", null, columnheader1 + " " + column2header2, JspFunctions.CURRENCY));
        csv.add(setCsvField("column3Balance", null, columnheader1 + " " + column3header2, JspFunctions.CURRENCY));
        csv.add(setCsvField("column4Balance", null, columnheader1 + " " + column4header2, JspFunctions.CURRENCY));

        setCsvFields(csv);
    }

    public Boolean getShowBalance() {
        // False when a division or account-type filter is set, because the listed items then cover
        // only part of each customer's balance.
        if ((getDivisionCodeQuery() != null && getDivisionCodeQuery().length() > 0) || (accountType != null && accountType.length() > 0)) {
            return new Boolean(false);
        }
        else {
            return new Boolean(true);
        }
    }

    public void setQuerySet(List list) {
        // Appends each condition's text and then the active filters to query, each followed by ",
        // ", passes it to the report as querySet and empties query. Example: conditions a and b
        // with account type R give "a, b, AccountType = R, ".
        for (int count = 0; count < list.size(); count++) {
            query = query + list.get(count) + ", ";
        }
        // The account type setter never stores empty text, so a null check is enough here.
        if (getAccountType() != null) {
            query = query + "AccountType = " + getAccountType() + ", ";
        }
        if (getDivisionCodeQuery() != null && !getDivisionCodeQuery().trim().isEmpty()) {
            query = query + "Division Code = " + getDivisionCodeQuery() + ", ";
        }
        // Note filters are listed only when rolodex notes are on and lastNoteFlag is "N"; each
        // null filter is left out.
        if (getRolodexNotesFlag().equals("Y") && getLastNoteFlag().equals("N")) {
            if (noteDate != null) {
                query = query + "NoteDate = " + noteDate + ", ";
            }
            if (noteType != null) {
                query = query + "NoteType = " + noteType + ", ";
            }
            if (noteOperator != null) {
                query = query + "NoteOperator = " + noteOperator + ", ";
            }
        }
        addParameter("querySet", query);

        query = ""; // resetting for the next one
    }

    public void setOrderSet(List list) {
        // Same pattern as setQuerySet: the keys are joined with ", ", passed as orderSet and the
        // buffer is emptied.
        for (int count = 0; count < list.size(); count++) {
            orderSet = orderSet + list.get(count) + ", ";
        }
        addParameter("orderSet", orderSet);

        orderSet = ""; // resetting for the next one
    }

    public String getActivityFlag() {
        return activityFlag;
    }

    public void setActivityFlag(String activityFlag) {
        // Stored as given; only "A" changes what createItemList keeps.
        this.activityFlag = activityFlag;
    }

}
