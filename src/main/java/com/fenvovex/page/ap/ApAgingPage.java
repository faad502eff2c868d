/*
 * Builds an accounts-payable aging report page: it keeps the user's filter, sort and column
 * settings, spreads each open item's balance over a current column and four aging columns, and
 * passes totals, headers and a report file name to the base Page as parameters. setDelegator takes
 * the aging date from the company business date and builds the default 30/60/90/120-day
 * boundaries, which setListFields then uses to bucket and sort the rows of the current list.
 * summarizeList or getSummaryList can then replace the current list with grouped maps, and
 * setReportFile and setAllCsvFields read the same column settings to label the output. dateColumns
 * and dayColumns must describe the same four boundaries, and the column setters must run before
 * bucketing so that amounts and labels agree.
 */
package com.fenvovex.page.ap;

import com.fenvovex.page.Page;
import com.fenvovex.rules.ApOpenItemValue;
import com.fenvovex.rules.ApOpenItemViewValue;
import com.fenvovex.rules.BaseValue;
import com.fenvovex.rules.CompanyInfo;
import com.fenvovex.util.DatabaseUtil;
import com.fenvovex.util.JspFunctions;
import com.fenvovex.util.MapComparator;
import com.fenvovex.util.SortField;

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
import org.ofbiz.entity.model.DynamicViewEntity;

public class ApAgingPage extends Page {

  /* Report Modes */
  public static final int INITIAL_PAGE = 1;
  public static final int RESULTS_MODE = 2;
  /**
   * mode is compared against these values by the get*Mode methods, and setAllCsvFields switches to
   * the grouped column set only when mode is SUMMARIZE_MODE.
   */
  public static final int SUMMARIZE_MODE = 3;

  /* Report Types */
  public static final int DETAIL_TYPE = 0;
  public static final int SUMMARY_TYPE = 1;

  /* sets parameters for record information */
  public Map totals = null;

  /* keeps track of report mode */
  private int mode = INITIAL_PAGE;
  private String divisionCode = null;
  private String accountType = null;
  /**
   * The include flags hold Y or N strings; setReportFile compares the future-invoice and prepaid
   * flags case-insensitively to pick the footer message, and the others are only stored, returned
   * or passed on as parameters.
   */
  private String includeVendorInformation = "N";
  private String includePrepaidVouchers = "N";
  private String includeZeroBalanceVendors = "N";
  private String includeFutureInvoiceDates = "Y";
  /**
   * An empty cutoff year or period is shown as All in the report sub-header built by
   * setReportFile.
   */
  private String cutoffFiscalYear = "";
  private String cutoffAccountingPeriod = "";
  /**
   * Default threshold in days; setDaysPastDue replaces it only when given a non-null string.
   */
  private int daysPastDue = 90;
  private ArrayList groupList = new ArrayList();
  private boolean detailReport = false;
  /**
   * "I" ages rows by invoice date against the column dates; any other value ages by due date, with
   * an extra not-yet-due test against agingDate, in setListFields.
   */
  private String ageBy = "D";
  public String orderSet = "";
  public String query = "";

  /* tracks the current aging date */
  Date agingDate;
  /**
   * Parsed by setDueDateOrInvoiceDateCutoff, and sent as the cutoffDate parameter only when it is
   * non-null.
   */
  private Date dueDateOrInvoiceDateCutoff;
  // 1=default 30/60/90/120 days, 2=days, 3=dates
  int dateTypeOption = 1;
  // has to have been synced with dayColumns
  Map dateColumns = new HashMap();
  // has to have been synced with dateColumns
  Map dayColumns = new HashMap();
  public int mainOption = 1;
  public int sortOption = 1;
  private int summaryOption = 1;
  //add summarize option reportOption
  public String reportOption = "D";
  /**
   * Field names for the in-memory sort at the end of setListFields, rebuilt on every setSortOption
   * call.
   */
  public LinkedList orderByList = new LinkedList();
  private int amountDisplayPos = 0;

  /**
   * Per-bucket sums of invoice balances, with column0 holding the current amounts; setListFields
   * resets them to zero on each call and then refills them.
   */
  private double column0Total = 0;
  private double column1Total = 0;
  private double column2Total = 0;
  private double column3Total = 0;
  private double column4Total = 0;
  /**
   * Discount balances split by whether agingDate has passed the row's discount date, accumulated
   * in setListFields.
   */
  private double lostDiscountTotal = 0;
  private double availableDiscountTotal = 0;
  /**
   * Field used to group rows in summarizeList; when it is null and reportOption is S,
   * setReportFile chooses the division summary file.
   */
  private String summaryField;
  /**
   * Used as a stack of lists, with the newest entry last.
   */
  private List historyList = new LinkedList();

  public void addToHistoryList(List list) {
    historyList.add(list);
  }

  public void removeLastHistoryItem() {
    // Requires at least one entry: on an empty list the index is -1 and remove throws
    // IndexOutOfBoundsException.
    historyList.remove(historyList.size() - 1);
  }

  public void clearHistory() {
    // Replaces the history with a new empty list, so the history methods that follow see no
    // entries.
    historyList = new ArrayList();
  }

  public List getPreviousFromHistory() {
    // Returns the entry before the newest one, the one to go back to; for example, after adding A,
    // B and C it returns B. With fewer than two entries it returns null.
    if (historyList.size() > 1) {
      return (List) historyList.get(historyList.size() - 2);
    }
    return null;
  }

  public List getLastItemFromHistory() {
    if (historyList.size() > 0) {
      return (List) historyList.get(historyList.size() - 1);
    }
    return null;
  }

  public boolean getHasHistory() {
    // True only with two or more entries, the same condition under which getPreviousFromHistory
    // returns a list, so a single entry counts as nothing to go back to.
    if (historyList.size() > 1) {
      return true;
    }
    return false;
  }

  //************************************** Set Methods **********************************************************************//
  @Override
  public void setDelegator(GenericDelegator delegator) {
    // The delegator is stored before getCompanyInfo is used, and agingDate is assigned before
    // setDateColumns because that method measures every column boundary back from agingDate.
    super.setDelegator(delegator);
    CompanyInfo companyInfo = getCompanyInfo();
    agingDate = companyInfo.getBusinessDate();
    reportType = "apAging";
    outputType = "B";
    faxOk = "Y";
    textOk = "Y";
    // The company's aging method becomes ageBy; if the lookup fails getAgedBy gives an empty
    // string, which setListFields treats as due-date aging because only "I" selects invoice dates.
    setAgeBy(getAgedBy());
    setDateColumns();
  }

  public double getColumn0Total() {
    return column0Total;
  }

  public double getColumn1Total() {
    return column1Total;
  }

  public double getColumn2Total() {
    return column2Total;
  }

  public double getColumn3Total() {
    return column3Total;
  }

  public double getColumn4Total() {
    return column4Total;
  }

  public double getLostDiscountTotal() {
    return lostDiscountTotal;
  }

  public double getAvailableDiscountTotal() {
    return availableDiscountTotal;
  }

  public boolean getInitialPageMode() {
    if (mode == INITIAL_PAGE) {
      return true;
    }
    return false;
  }

  public boolean getResultsMode() {
    if (getMode() == RESULTS_MODE) {
      return true;
    }
    return false;
  }

  public boolean getSummarizeMode() {
    if (getMode() == SUMMARIZE_MODE) {
      return true;
    }
    return false;
  }

  public int getMode() {
    return mode;
  }

  public void setMode(int mode) {
    this.mode = mode;
  }

  public void setReportOption(String option) {
    reportOption = option;
  }

  public String getReportOption() {
    return reportOption;
  }

  public Map getTotals() {
    return totals;
  }

  public void clearTotals() {
    // Gives totals a fresh empty map; getSummaryList calls this before filling it, and until then
    // totals is null.
    totals = new HashMap();
  }

  public void setIncludeVendorInformation(String value) {
    includeVendorInformation = value;
  }

  public void setIncludePrepaidVouchers(String value) {
    includePrepaidVouchers = value;
  }

  public void setAgeBy(String value) {
    ageBy = value;
  }

  public void setDueDateOrInvoiceDateCutoff(String value) {
    // A null argument keeps the previous cutoff; otherwise whatever getAsDate returns is stored.
    if (value != null) {
      dueDateOrInvoiceDateCutoff = getDatabaseUtil().getAsDate(value);
    }
  }

  public void setIncludeZeroBalanceVendors(String value) {
    includeZeroBalanceVendors = value;
  }

  public void setIncludeFutureInvoiceDates(String value) {
    includeFutureInvoiceDates = value;
  }

  public void setCutoffFiscalYear(String value) {
    cutoffFiscalYear = value;
  }

  public void setCutoffAccountingPeriod(String value) {
    // Null is ignored, so the field keeps its empty default, which setReportFile shows as All.
    if (value != null) {
      cutoffAccountingPeriod = value;
    }
  }

  //********************************** Get Methods *****************************************************************//
  public String getIncludeVendorInformation() {
    return includeVendorInformation;
  }

  public String getIncludePrepaidVouchers() {
    return includePrepaidVouchers;
  }

  public String getAgeBy() {
    return ageBy;
  }

  public Date getDueDateOrInvoiceDateCutoff() {
    return dueDateOrInvoiceDateCutoff;
  }

  public String getIncludeZeroBalanceVendors() {
    return includeZeroBalanceVendors;
  }

  public String getIncludeFutureInvoiceDates() {
    return includeFutureInvoiceDates;
  }

  public String getCutoffFiscalYear() {
    return cutoffFiscalYear;
  }

  public String getCutoffAccountingPeriod() {
    return cutoffAccountingPeriod;
  }

  public void setDaysPastDue(String option) {
    // Null keeps the current threshold; a non-numeric string throws NumberFormatException.
    if (option != null) {
      daysPastDue = Integer.parseInt(option);
    }
  }

  public int getDaysPastDue() {
    return daysPastDue;
  }

  public void setDateTypeOption(String option) {
    // An empty string keeps the current option. The call to setDateColumns afterwards always
    // resets both maps to the 30/60/90/120 defaults, so custom columns must be applied afterwards
    // with the four-argument setDateColumns.
    if (option.length() > 0) {
      dateTypeOption = Integer.parseInt(option);
    }

    setDateColumns();
  }

  public void setDateColumns() {
    // Rebuilds both maps with the default boundaries whatever dateTypeOption is.
    dateColumns.clear();
    dayColumns.clear();
    dayColumns.put("column1", new Integer(30));
    dayColumns.put("column2", new Integer(60));
    dayColumns.put("column3", new Integer(90));
    dayColumns.put("column4", new Integer(120));

    // Each boundary is agingDate minus a whole number of 24-hour days in milliseconds, so it keeps
    // agingDate's time of day; the Calendar only converts between Date and milliseconds.
    Calendar calendar = new GregorianCalendar();
    calendar.setTime(agingDate);
    long milliTime = calendar.getTimeInMillis();
    long diff = 2592000000L; // 30 days (30*24*60*60*1000) milliseconds
    calendar.setTimeInMillis(milliTime - diff);
    dateColumns.put("column1", calendar.getTime());
    diff = 5184000000L; // 60 days (60*24*60*60*1000) milliseconds
    calendar.setTimeInMillis(milliTime - diff);
    dateColumns.put("column2", calendar.getTime());
    diff = 7776000000L; // 90 days (90*24*60*60*1000) milliseconds
    calendar.setTimeInMillis(milliTime - diff);
    dateColumns.put("column3", calendar.getTime());
    diff = 10368000000L; // 120 days (120*24*60*60*1000) milliseconds
    calendar.setTimeInMillis(milliTime - diff);
    dateColumns.put("column4", calendar.getTime());
  }

  public void setDateColumns(String column1, String column2, String column3,
                             String column4) {
    // Only dateColumns is cleared here. Options 2 and 3 overwrite all four dayColumns keys anyway,
    // and option 1 clears both maps inside setDateColumns().
    dateColumns.clear();

    if (dateTypeOption == 1) {
      setDateColumns();
    } else if (dateTypeOption == 2) {
      // Option 2: each argument is a number of days back from agingDate. A non-numeric argument
      // throws NumberFormatException here, before any dateColumns entry is added, so dateColumns
      // is left empty.
      dayColumns.put("column1", new Integer(Integer.parseInt(column1)));
      dayColumns.put("column2", new Integer(Integer.parseInt(column2)));
      dayColumns.put("column3", new Integer(Integer.parseInt(column3)));
      dayColumns.put("column4", new Integer(Integer.parseInt(column4)));

      Calendar calendar = new GregorianCalendar();
      calendar.setTime(agingDate);
      long milliTime = calendar.getTimeInMillis();

      int value = Integer.parseInt(column1);
      // The cast to long comes before the multiplication so large day counts do not overflow int;
      // 45 days gives 3,888,000,000 ms, which is beyond the int range.
      long diff = (long) value * 24 * 60 * 60 * 1000;
      dateColumns.put("column1", new Date(milliTime - diff));
      value = Integer.parseInt(column2);
      diff = (long) value * 24 * 60 * 60 * 1000;
      dateColumns.put("column2", new Date(milliTime - diff));
      value = Integer.parseInt(column3);
      diff = (long) value * 24 * 60 * 60 * 1000;
      dateColumns.put("column3", new Date(milliTime - diff));
      value = Integer.parseInt(column4);
      diff = (long) value * 24 * 60 * 60 * 1000;
      dateColumns.put("column4", new Date(milliTime - diff));
    } else {
      // Any option other than 1 or 2 takes the arguments as dates and derives day counts from
      // them, so each argument must parse to a date.
      Date date1 = getDatabaseUtil().getAsDate(column1);
      Date date2 = getDatabaseUtil().getAsDate(column2);
      Date date3 = getDatabaseUtil().getAsDate(column3);
      Date date4 = getDatabaseUtil().getAsDate(column4);
      dateColumns.put("column1", date1);
      dateColumns.put("column2", date2);
      dateColumns.put("column3", date3);
      dateColumns.put("column4", date4);

      // Integer division by 86,400,000 ms per day truncates: a boundary 45 days and 12 hours
      // before agingDate gives 45, and a boundary after agingDate gives a negative count.
      int day1 = (int) ((agingDate.getTime() - date1.getTime()) / 86400000);
      int day2 = (int) ((agingDate.getTime() - date2.getTime()) / 86400000);
      int day3 = (int) ((agingDate.getTime() - date3.getTime()) / 86400000);
      int day4 = (int) ((agingDate.getTime() - date4.getTime()) / 86400000);
      dayColumns.put("column1", new Integer(day1));
      dayColumns.put("column2", new Integer(day2));
      dayColumns.put("column3", new Integer(day3));
      dayColumns.put("column4", new Integer(day4));
    }
  }

  public Date getAgingDate() {
    return agingDate;
  }

  public void setAgingDate(String value) {
    // An unparsable value leaves the previous aging date. The column maps are not rebuilt, so they
    // stay measured from the old date until setDateColumns runs again.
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

  public void setSortOption(String option) {
    // Null or empty selects option 1; a non-numeric string throws NumberFormatException.
    if (option != null && option.length() > 0) {
      sortOption = Integer.parseInt(option);
    } else {
      sortOption = 1;
    }

    // The list is rebuilt on every call. An option outside 1 to 6 leaves it empty and leaves
    // sortField unchanged.
    orderByList.clear();

    switch (sortOption) {
      case 1: {
        // orderByList drives the in-memory sort in setListFields. sortField is a separate single
        // field handed to the report, and for option 2 it names vendorDisplayName rather than
        // name.
        orderByList.add("vendorCode");
        orderByList.add("name");
        //add the sort field parameter for sorting on jasper
        sortField = "vendorCode";
        break;
      }

      case 2: {
        orderByList.add("name");
        sortField = "vendorDisplayName";
        break;
      }

      case 3: {
        orderByList.add("priceClassCode");
        orderByList.add("vendorCode");
        sortField = "priceClassCode";
        break;
      }

      case 4: {
        orderByList.add("priceClassCode");
        orderByList.add("name");
        sortField = "priceClassCode";
        break;
      }

      case 5: {
        orderByList.add("priorityLevel");
        orderByList.add("vendorCode");
        sortField = "priorityLevel";
        break;
      }

      case 6: {
        orderByList.add("priorityLevel");
        orderByList.add("name");
        sortField = "priorityLevel";
        break;
      }
      default:
        break;
    }
  }

  /**
   * Although it is declared below setSortOption, this initializer runs at construction like every
   * instance field initializer, so it never overwrites a value that setSortOption set later.
   */
  public String sortField = "vendorCode";

  public void setSortField(String value) {
    sortField = value;
  }

  public String getSortField() {
    return sortField;
  }

  public int getSortOption() {
    return sortOption;
  }

  public LinkedList getOrderByList() {
    return orderByList;
  }

  public void setDivisionCode(String value) {
    // Null or empty is ignored, so a division filter, once set, cannot be cleared through this
    // setter; getShowBalance depends on it.
    if (value != null && value.length() > 0) {
      divisionCode = value;
    }
  }

  public String getDivisionCode() {
    return divisionCode;
  }

  public void setAccountType(String value) {
    // Same rule as setDivisionCode: an account type filter can only be set or replaced here, never
    // cleared.
    if (value != null && value.length() > 0) {
      accountType = value;
    }
  }

  public String getAccountType() {
    return accountType;
  }

  public String getAgedBy() {
    // Returns the company's aging method; a GenericEntityException is swallowed and the result is
    // an empty string.
    String agedBy = "";

    try {
      CompanyInfo companyInfo = getCompanyInfo();
      agedBy = companyInfo.getArAgingMethod();
    } catch (GenericEntityException gee) {
    }
    return agedBy;
  }

  public Date getEarliestDate(String customerCode) {
    // Fixed far-future default, returned when no open item qualifies or when the query fails.
    Date earliest = getDatabaseUtil().getAsDate("12/31/2099");

    try {
      CompanyInfo cmpy = getCompanyInfo();
      String agedBy = cmpy.getArAgingMethod();

      // Under "I" it looks up the earliest transaction date, otherwise the earliest due date, each
      // over ArOpenItem rows with a positive balance for the given customer code.
      if (agedBy.equals("I")) {
        DynamicViewEntity dve = getDatabaseUtil().getStarterDve("ArOpenItemView", "ArOpenItem", "AOI");
        // The alias uses the min aggregate, so the query returns a single row holding the minimum
        // instead of every matching row.
        dve.addAlias("AOI", "minTransactionDate", "transactionDate", "minTransactionDate", Boolean.FALSE, Boolean.FALSE, "min");
        LinkedList fieldsToSelectList = new LinkedList();
        fieldsToSelectList.add("minTransactionDate");
        LinkedList conditions = new LinkedList();
        getDatabaseUtil().addToConditionString("ArOpenItem", "balance", ">0", conditions, false, false);
        getDatabaseUtil().addToConditionString("ArOpenItem", "customerCode", customerCode, conditions, false, false);
        //execute the query
        Map getListMap = new HashMap();
        getListMap.put("dve", dve);
        getListMap.put("conditions", conditions);
        getListMap.put("fieldsToSelect", fieldsToSelectList);
        DatabaseUtil dbUtil = DatabaseUtil.getDatabaseUtil(getDelegator());
        List list = dbUtil.getList(getListMap);

        // An empty result, or a null minimum or one whose text is empty, keeps the far-future
        // default.
        if (list.size() > 0) {
          BaseValue value = (BaseValue) list.get(0);
          Date temp = value.getDate("minTransactionDate");

          if (temp != null && temp.toString().length() > 0) {
            earliest = temp;
          }
        }
      } else {
        DynamicViewEntity dve = getDatabaseUtil().getStarterDve("ArOpenItemView", "ArOpenItem", "AOI");
        // Same query as the branch above, but the minimum is taken over dueDate.
        dve.addAlias("AOI", "minDueDate", "dueDate", "minDueDate", Boolean.FALSE, Boolean.FALSE, "min");
        LinkedList fieldsToSelectList = new LinkedList();
        fieldsToSelectList.add("minDueDate");
        LinkedList conditions = new LinkedList();
        getDatabaseUtil().addToConditionString("ArOpenItem", "balance", ">0", conditions, false, false);
        getDatabaseUtil().addToConditionString("ArOpenItem", "customerCode", customerCode, conditions, false, false);
        //execute the query
        Map getListMap = new HashMap();
        getListMap.put("dve", dve);
        getListMap.put("conditions", conditions);
        getListMap.put("fieldsToSelect", fieldsToSelectList);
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
    } catch (GenericEntityException gee) {
    }
    return earliest;
  }


  //Sets the record information
  @Override
  public void setCurrentList(List list) {
    // Adds the company info, plus a timestamp that joins the company business date with the
    // current wall-clock time.
    super.setCurrentList(list);
    addParameter("companyInfo", getCompanyInfo());
    addParameter("dateAndTime",
        getLocalizationUtils().getDateFormat8Chars().format(getCompanyInfo().getBusinessDate()) + " " +
            getLocalizationUtils().getTimeFormat().format(new Date()));
  }

  public Boolean getShowBalance() {
    // True only when neither a division nor an account type filter is set.
    if (((divisionCode != null) && (divisionCode.length() > 0)) || ((accountType != null) && (accountType.length() > 0))) {
      return new Boolean(false);
    } else {
      return new Boolean(true);
    }
  }

  //sets the jasper file parameters
  public void setReportFile() {
    addParameter("pageTitle", "ap.summary.title");
    // Passes the current totals reference, which stays null until getSummaryList has filled it.
    addParameter("totals", totals);

    // Invoice-date aging uses the over-N header keys; every other ageBy value uses the past-due
    // keys.
    if (getAgeBy().equals("I")) {
      addParameter("column1header", "over30");
      addParameter("column2header", "over60");
      addParameter("column3header", "over90");
      addParameter("column4header", "over120");
    } else {
      addParameter("column1header", "past1-30");
      addParameter("column2header", "past31-60");
      addParameter("column3header", "past61-90");
      addParameter("column4header", "past90+");
    }
    // Default main header; the grouped summary branch below may replace it.
    addParameter("mainheader", "division");
    //add parameter for summary report option.
    addParameter("reportOption", reportOption);

    //add parameter for Report Footer Paragraph Text
    if (includeFutureInvoiceDates.equalsIgnoreCase("Y") &&
        includePrepaidVouchers.equalsIgnoreCase("Y")) {
      // Y/Y gives message1, Y/N message3 and N/Y message2. Comparisons ignore case, and any other
      // combination, including N/N or unexpected values, gives generic.space.
      addParameter("messageInclude", getLocalizationUtils().getMessage("ap.aging.message1"));
    } else if (includeFutureInvoiceDates.equalsIgnoreCase("Y") &&
        includePrepaidVouchers.equalsIgnoreCase("N")) {
      addParameter("messageInclude", getLocalizationUtils().getMessage("ap.aging.message3"));
    } else if (includeFutureInvoiceDates.equalsIgnoreCase("N") &&
        includePrepaidVouchers.equalsIgnoreCase("Y")) {
      addParameter("messageInclude", getLocalizationUtils().getMessage("ap.aging.message2"));
    } else {
      addParameter("messageInclude", getLocalizationUtils().getMessage("generic.space"));
    }
    String preps = cutoffAccountingPeriod;
    String pfy = cutoffFiscalYear;

    // Empty cutoff values become All. For example, an empty year and period "3" produce "<fiscal
    // year label>: All  <period label> :3".
    if ((preps != null) && (preps.length() == 0)) {
      preps = "All";
    }

    if ((pfy != null) && (pfy.length() == 0)) {
      pfy = "All";
    }
    addParameter("subHeader", getLocalizationUtils().getMessage("fiscalYear") + ": " + pfy +
        "  " + getLocalizationUtils().getMessage("period") + " :" + preps);

    addParameter("dateColumns", getDateColumns());

    // In the day modes each label runs from one boundary plus one to the next. With the defaults,
    // column1 reads "31-60 days", column2 "61-90 days", column3 "91-120 days" and column4 "120
    // days".
    if (dateTypeOption != 3) {
      addParameter("column1", (((Integer) dayColumns.get("column1")).intValue() + 1) +
          "-" + dayColumns.get("column2") + " " + getLocalizationUtils().getMessage("days"));

      addParameter("column2",
          (((Integer) dayColumns.get("column2")).intValue() + 1) + "-" +
              dayColumns.get("column3") + " " + getLocalizationUtils().getMessage("days"));

      addParameter("column3",
          (((Integer) dayColumns.get("column3")).intValue() + 1) + "-" +
              dayColumns.get("column4") + " " + getLocalizationUtils().getMessage("days"));

      addParameter("column4",
          dayColumns.get("column4") + " " + getLocalizationUtils().getMessage("days"));
    } else {
      // In date mode with the company method D the labels shift by one: column1 shows agingDate
      // and each later column shows the previous boundary. Otherwise each column shows its own
      // boundary. The test reads the company setting through getAgedBy, not the ageBy field.
      if (getAgedBy().equals("D")) {
        addParameter("column1", JspFunctions.fmtDate8CharsD(agingDate, getDelegator()));
        addParameter("column2",
            JspFunctions.fmtDate8CharsD((Date) dateColumns.get("column1"), getDelegator()));
        addParameter("column3",
            JspFunctions.fmtDate8CharsD((Date) dateColumns.get("column2"), getDelegator()));
        addParameter("column4",
            JspFunctions.fmtDate8CharsD((Date) dateColumns.get("column3"), getDelegator()));
      } else {
        addParameter("column1",
            JspFunctions.fmtDate8CharsD((Date) dateColumns.get("column1"), getDelegator()));
        addParameter("column2",
            JspFunctions.fmtDate8CharsD((Date) dateColumns.get("column2"), getDelegator()));
        addParameter("column3",
            JspFunctions.fmtDate8CharsD((Date) dateColumns.get("column3"), getDelegator()));
        addParameter("column4",
            JspFunctions.fmtDate8CharsD((Date) dateColumns.get("column4"), getDelegator()));
      }
    }

    addParameter("column0Total", (Double) (new Double(column0Total)));
    addParameter("column1Total", (Double) (new Double(column1Total)));
    addParameter("column2Total", (Double) (new Double(column2Total)));
    addParameter("column3Total", (Double) (new Double(column3Total)));
    addParameter("column4Total", (Double) (new Double(column4Total)));
    // The sum of the five bucket totals from the last setListFields run.
    addParameter("columnTotals", (Double) (new Double(column0Total + column1Total + column2Total + column3Total + column4Total)));
    addParameter("availableDiscountTotal", (Double) (new Double(availableDiscountTotal)));
    addParameter("lostDiscountTotal", (Double) (new Double(lostDiscountTotal)));
    addParameter("agingDate", agingDate);
    addParameter("ageBy", ageBy);
    addParameter("includeVendorInformation", includeVendorInformation);

    if (dueDateOrInvoiceDateCutoff != null) {
      addParameter("cutoffDate", (Date) dueDateOrInvoiceDateCutoff);
    }

    // Default file; a detail report keeps it, and only the last branch below picks a different
    // name when reportOption is not S.
    setReportFileName("apAging.jasper");

    if (detailReport) {
      setReportFileName("apAging.jasper");
    } else if (reportOption.equals("S") && summaryField == null) {
      // the division summary of setSummaryReport; a list grouped by summarizeList (which needs a
      // summary field) takes the grouped summary below
      setLandscape(false);
      setReportFileName("apSummaryPage.jasper");

    } else {
      // Grouped summary: divisionCode gives the division header, vendorCode gives vendor.code, and
      // any other field gives vendor.name; a null summaryField keeps the division header set
      // above.
      if (summaryField != null) {
        if (summaryField.equals("divisionCode")) {
          addParameter("mainheader", "division");
        } else if (summaryField.equals("vendorCode")) {
          addParameter("mainheader", "vendor.code");
        } else {
          addParameter("mainheader", "vendor.name");
        }
      }
      setReportFileName("apAgingSummary.jasper");
    }
  }

  //************************************************************************************************** //
  public void setDetailReport(boolean value) {
    detailReport = value;
  }

  public boolean getDetailReport() {
    return detailReport;
  }

  //sets the aging amounts and totals for each record
  public void setListFields() {
    // The business date is used only for each row's days count; bucket boundaries come from
    // agingDate and dateColumns.
    CompanyInfo companyInfo = getCompanyInfo();
    Date businessDate = companyInfo.getBusinessDate();

    // Totals are reset so repeated calls do not accumulate across runs.
    column0Total = 0;
    column1Total = 0;
    column2Total = 0;
    column3Total = 0;
    column4Total = 0;
    availableDiscountTotal = 0;
    lostDiscountTotal = 0;

    // Every row must be an ApOpenItemViewValue; after summarizeList the list holds maps and this
    // cast fails.
    List list = (List) getCurrentList();

    for (int i = 0; i < list.size(); i++) {
      ApOpenItemViewValue value = (ApOpenItemViewValue) list.get(i);

      try {
        // The return value is discarded, so the call matters only for what it does to the row; any
        // exception is ignored.
        value.getNameOfVendor();
      } catch (Exception ex1) {
      }

      // The open item type text is trimmed and parsed; a non-numeric value throws
      // NumberFormatException and stops the whole pass.
      int flag = Integer.parseInt(((String) value.get("openItemType")).trim());
      Double invoiceBalance = (Double) value.getAsDouble("invoiceBalance");
      Double invoiceAmount = (Double) value.getAsDouble("invoiceAmount");

      // For type 2 rows the balance fields are overwritten with the full amounts. The bucket
      // amounts below still use invoiceBalance as it was read before these sets.
      if (flag == 2) {
        //if prepaid vouchers are included, override
        value.set("invoiceBalance", invoiceAmount);
        value.set("discountBalance", (Double) value.get("discountAmount"));
      }

      // This initial value is overwritten on both paths that follow.
      Date workDate = new Date();

      if (ageBy.equals("D")) {
        workDate = value.getDate("dueDate");
      } else {
        workDate = value.getDate("invoiceDate");
      }

      // With default columns the boundaries are agingDate minus 30, 60, 90 and 120 days, and a
      // date equal to a boundary counts as not before it.
      Date agingDate1 = (Date) dateColumns.get("column1");
      Date agingDate2 = (Date) dateColumns.get("column2");
      Date agingDate3 = (Date) dateColumns.get("column3");
      Date agingDate4 = (Date) dateColumns.get("column4");

      // For example, an invoice 45 days before agingDate is before the 30-day boundary but not
      // before the 60-day one, so its amount goes to date1Amount and column1Total. The last test
      // is always true once the earlier ones fail.
      if (ageBy.equals("I")) {
        if (!workDate.before(agingDate1)) {
          value.setDate0Amount(invoiceBalance);
          column0Total += invoiceBalance.doubleValue();
        } else if (!workDate.before(agingDate2)) {
          value.setDate1Amount(invoiceBalance);
          column1Total += invoiceBalance.doubleValue();
        } else if (!workDate.before(agingDate3)) {
          value.setDate2Amount(invoiceBalance);
          column2Total += invoiceBalance.doubleValue();
        } else if (!workDate.before(agingDate4)) {
          value.setDate3Amount(invoiceBalance);
          column3Total += invoiceBalance.doubleValue();
        } else if (workDate.before(agingDate4)) {
          value.setDate4Amount(invoiceBalance);
          column4Total += invoiceBalance.doubleValue();
        }
      } else {
        // Due-date aging: a due date on or after agingDate is current. A due date 45 days back
        // fails the first two tests and passes the 60-day one, so its amount goes to date2Amount
        // and column2Total.
        if (!workDate.before(agingDate)) {
          value.setDate0Amount(invoiceBalance);
          column0Total += invoiceBalance.doubleValue();
        } else if (!workDate.before(agingDate1)) {
          value.setDate1Amount(invoiceBalance);
          column1Total += invoiceBalance.doubleValue();
        } else if (!workDate.before(agingDate2)) {
          value.setDate2Amount(invoiceBalance);
          column2Total += invoiceBalance.doubleValue();
        } else if (!workDate.before(agingDate3)) {
          value.setDate3Amount(invoiceBalance);
          column3Total += invoiceBalance.doubleValue();
        } else {
          value.setDate4Amount(invoiceBalance);
          column4Total += invoiceBalance.doubleValue();
        }
      }

      // A null discount date, or one on or after agingDate, counts as available. Only the lost
      // case sets the row flag here, and summarizeList later reads that flag to split the
      // discounts.
      Date date = (Date) value.get("discountDate");

      if (date != null && agingDate.after(date)) {
        value.setHasDiscountAvailable(false);
        lostDiscountTotal += ((Double) value.get("discountBalance")).doubleValue();
      } else {
        availableDiscountTotal += ((Double) value.get("discountBalance")).doubleValue();
      }

      // Whole days from invoice date to business date, truncated: 10.5 days gives 10. This local
      // value shadows the daysPastDue field.
      long daysPastDue = (businessDate.getTime() - ((Date) value.get("invoiceDate")).getTime()) / (1000 * 60 * 60 * 24);
      value.setDaysPastDue(daysPastDue);
    }

    // Sorts the current list in place by the orderByList fields in list order, each given flag 1.
    MapComparator comparator = new MapComparator();
    List orderBy = getOrderByList();
    List sortFields = new LinkedList();

    for (int i = 0; i < orderBy.size(); i++) {
      String field = (String) orderBy.get(i);
      sortFields.add(new SortField(field, (short) 1));
    }

    comparator.setFieldList(sortFields);
    Collections.sort(getCurrentList(), comparator);
  }

  public String getSummaryField() {
    return summaryField;
  }

  public void setSummaryField(String summaryField) {
    this.summaryField = summaryField;
  }

  public void summarizeList() throws Exception {
    // summaryMap starts empty; if no row has a non-null summary value, this empty map is still
    // added at the end as the only entry.
    Map summaryMap = new HashMap();
    List summaryList = new LinkedList();
    String summaryField = getSummaryField();
    List currentList = this.getCurrentList();

    for (int i = 0; i < currentList.size(); i++) {
      ApOpenItemViewValue value = (ApOpenItemViewValue) currentList.get(i);
      // Unlike setListFields, an exception from getNameOfVendor propagates out of this method.
      value.getNameOfVendor();
    }

    MapComparator comparator = new MapComparator();
    List sortFields = new LinkedList();
    // The sort makes equal summary values adjacent, ordered by name within each value; the
    // grouping pass below depends on that adjacency.
    sortFields.add(new SortField(summaryField, (short) 1));
    sortFields.add(new SortField("name", (short) 1));
    comparator.setFieldList(sortFields);
    Collections.sort(currentList, comparator);
    String prevSummaryField = null;
    String preSubSummaryField = null;
    String currentSubSummaryField = null;
    String currentSummaryField = null;

    for (int i = 0; i < currentList.size(); i++) {
      ApOpenItemViewValue value = (ApOpenItemViewValue) currentList.get(i);
      currentSummaryField = null;
      // Rows whose summary value is null are skipped entirely and belong to no group.
      currentSummaryField = value.getString(summaryField);
      currentSubSummaryField = value.getNameOfVendor();

      if (currentSummaryField != null) {
        // The first qualifying row seeds zero totals and a count of 0, then falls into an
        // accumulating branch because prev equals current. For example, a first row with 100 in
        // bucket 1 leaves date1AmountTotal at 100 and count at 1.
        if (prevSummaryField == null && preSubSummaryField == null) {
          prevSummaryField = currentSummaryField;
          preSubSummaryField = currentSubSummaryField;
          summaryMap.put("vendorCode", value.getString("vendorCode"));
          summaryMap.put("vendorName", value.getVendorDisplayName());
          summaryMap.put("summaryField", currentSummaryField);

          if (summaryField.equals("vendorCode")) {
            summaryMap.put("name", currentSubSummaryField);
          }

          summaryMap.put("date0AmountTotal", new Double(0.0D));
          summaryMap.put("date1AmountTotal", new Double(0.0D));
          summaryMap.put("date2AmountTotal", new Double(0.0D));
          summaryMap.put("date3AmountTotal", new Double(0.0D));
          summaryMap.put("date4AmountTotal", new Double(0.0D));
          summaryMap.put("discountAvailableTotal", new Double(0.0D));
          summaryMap.put("discountLostTotal", new Double(0.0D));
          summaryMap.put("count", new Long(0L));
        }

        Double date0AmountTotal;
        Double date1AmountTotal;
        Double date2AmountTotal;
        Double date3AmountTotal;
        Double date4AmountTotal;
        Double discountAvailableTotal;
        Double discountLostTotal;
        Long count;

        // When grouping by vendorCode and the code equals "9999999", a new entry also starts
        // whenever the vendor name from getNameOfVendor changes, so rows sharing that code are
        // totaled per name.
        if (summaryField.equals("vendorCode") && currentSummaryField.equals("9999999")) {
          if (prevSummaryField.equals(currentSummaryField) && preSubSummaryField.equals(currentSubSummaryField)) {
            date0AmountTotal = (Double) summaryMap.get("date0AmountTotal");
            date1AmountTotal = (Double) summaryMap.get("date1AmountTotal");
            date2AmountTotal = (Double) summaryMap.get("date2AmountTotal");
            date3AmountTotal = (Double) summaryMap.get("date3AmountTotal");
            date4AmountTotal = (Double) summaryMap.get("date4AmountTotal");
            discountAvailableTotal = (Double) summaryMap.get("discountAvailableTotal");
            discountLostTotal = (Double) summaryMap.get("discountLostTotal");
            count = (Long) summaryMap.get("count");
            date0AmountTotal = date0AmountTotal + value.getDate0Amount();
            date1AmountTotal = date1AmountTotal + value.getDate1Amount();
            date2AmountTotal = date2AmountTotal + value.getDate2Amount();
            date3AmountTotal = date3AmountTotal + value.getDate3Amount();
            date4AmountTotal = date4AmountTotal + value.getDate4Amount();

            // Discount balances go to the available or lost total by the flag that setListFields
            // set, so setListFields must run before this method.
            if (value.getHasDiscountAvailable()) {
              discountAvailableTotal = discountAvailableTotal + value.getAsDouble(
                  "discountBalance");
            }

            if (!value.getHasDiscountAvailable()) {
              discountLostTotal = discountLostTotal + value.getAsDouble("discountBalance");
            }

            count = count + 1L;
            summaryMap.put("date0AmountTotal", date0AmountTotal);
            summaryMap.put("date1AmountTotal", date1AmountTotal);
            summaryMap.put("date2AmountTotal", date2AmountTotal);
            summaryMap.put("date3AmountTotal", date3AmountTotal);
            summaryMap.put("date4AmountTotal", date4AmountTotal);
            summaryMap.put("discountAvailableTotal", discountAvailableTotal);
            summaryMap.put("discountLostTotal", discountLostTotal);
            summaryMap.put("count", count);
          } else if (prevSummaryField.equals(currentSummaryField)) {
            summaryList.add(summaryMap);
            preSubSummaryField = currentSubSummaryField;
            summaryMap = new HashMap();
            summaryMap.put("vendorCode", value.getString("vendorCode"));
            summaryMap.put("vendorName", value.getNameOfVendor());
            summaryMap.put("summaryField", currentSummaryField);

            if (summaryField.equals("vendorCode")) {
              summaryMap.put("name", currentSubSummaryField);
            }

            summaryMap.put("date0AmountTotal", value.getDouble("date0Amount"));
            summaryMap.put("date1AmountTotal", value.getDouble("date1Amount"));
            summaryMap.put("date2AmountTotal", value.getDouble("date2Amount"));
            summaryMap.put("date3AmountTotal", value.getDouble("date3Amount"));
            summaryMap.put("date4AmountTotal", value.getDouble("date4Amount"));

            if (value.getHasDiscountAvailable()) {
              summaryMap.put("discountAvailableTotal", value.getAsDouble("discountBalance"));
            } else {
              summaryMap.put("discountAvailableTotal", new Double(0.0D));
            }

            if (!value.getHasDiscountAvailable()) {
              summaryMap.put("discountLostTotal", value.getAsDouble("discountBalance"));
            } else {
              summaryMap.put("discountLostTotal", new Double(0.0D));
            }

            summaryMap.put("count", new Long(1L));
          } else {
            // A new summary value inside the vendorCode "9999999" branch: both the value and the
            // name are recorded, and a fresh map starts with this row's amounts.
            summaryList.add(summaryMap);
            prevSummaryField = currentSummaryField;
            preSubSummaryField = currentSubSummaryField;
            summaryMap = new HashMap();
            summaryMap.put("vendorCode", value.getString("vendorCode"));
            summaryMap.put("vendorName", value.getVendorDisplayName());
            summaryMap.put("summaryField", currentSummaryField);
            summaryMap.put("name", currentSubSummaryField);
            summaryMap.put("date0AmountTotal", value.getDouble("date0Amount"));
            summaryMap.put("date1AmountTotal", value.getDouble("date1Amount"));
            summaryMap.put("date2AmountTotal", value.getDouble("date2Amount"));
            summaryMap.put("date3AmountTotal", value.getDouble("date3Amount"));
            summaryMap.put("date4AmountTotal", value.getDouble("date4Amount"));

            if (value.getHasDiscountAvailable()) {
              summaryMap.put("discountAvailableTotal", value.getAsDouble("discountBalance"));
            } else {
              summaryMap.put("discountAvailableTotal", new Double(0.0D));
            }

            if (!value.getHasDiscountAvailable()) {
              summaryMap.put("discountLostTotal", value.getAsDouble("discountBalance"));
            } else {
              summaryMap.put("discountLostTotal", new Double(0.0D));
            }

            summaryMap.put("count", new Long(1L));
          }
        } else if (prevSummaryField.equals(currentSummaryField)) {
          date0AmountTotal = (Double) summaryMap.get("date0AmountTotal");
          date1AmountTotal = (Double) summaryMap.get("date1AmountTotal");
          date2AmountTotal = (Double) summaryMap.get("date2AmountTotal");
          date3AmountTotal = (Double) summaryMap.get("date3AmountTotal");
          date4AmountTotal = (Double) summaryMap.get("date4AmountTotal");
          discountAvailableTotal = (Double) summaryMap.get("discountAvailableTotal");
          discountLostTotal = (Double) summaryMap.get("discountLostTotal");
          count = (Long) summaryMap.get("count");
          date0AmountTotal = date0AmountTotal + value.getDate0Amount();
          date1AmountTotal = date1AmountTotal + value.getDate1Amount();
          date2AmountTotal = date2AmountTotal + value.getDate2Amount();
          date3AmountTotal = date3AmountTotal + value.getDate3Amount();
          date4AmountTotal = date4AmountTotal + value.getDate4Amount();

          if (value.getHasDiscountAvailable()) {
            discountAvailableTotal = discountAvailableTotal + value.getAsDouble("discountBalance");
          }

          if (!value.getHasDiscountAvailable()) {
            discountLostTotal = discountLostTotal + value.getAsDouble("discountBalance");
          }

          count = count + 1L;
          summaryMap.put("date0AmountTotal", date0AmountTotal);
          summaryMap.put("date1AmountTotal", date1AmountTotal);
          summaryMap.put("date2AmountTotal", date2AmountTotal);
          summaryMap.put("date3AmountTotal", date3AmountTotal);
          summaryMap.put("date4AmountTotal", date4AmountTotal);
          summaryMap.put("discountAvailableTotal", discountAvailableTotal);
          summaryMap.put("discountLostTotal", discountLostTotal);
          summaryMap.put("count", count);
        } else {
          // A new summary value closes the open map and starts one seeded from this row, with a
          // count of 1.
          summaryList.add(summaryMap);
          prevSummaryField = currentSummaryField;
          summaryMap = new HashMap();
          summaryMap.put("summaryField", currentSummaryField);
          summaryMap.put("vendorCode", value.getString("vendorCode"));
          summaryMap.put("vendorName", value.getVendorDisplayName());

          if (summaryField.equals("vendorCode")) {
            // Here name comes from the row's name field, while the first row and the "9999999"
            // branch use getNameOfVendor.
            summaryMap.put("name", value.getString("name"));
          }

          summaryMap.put("date0AmountTotal", value.getDouble("date0Amount"));
          summaryMap.put("date1AmountTotal", value.getDouble("date1Amount"));
          summaryMap.put("date2AmountTotal", value.getDouble("date2Amount"));
          summaryMap.put("date3AmountTotal", value.getDouble("date3Amount"));
          summaryMap.put("date4AmountTotal", value.getDouble("date4Amount"));

          if (value.getHasDiscountAvailable()) {
            summaryMap.put("discountAvailableTotal", value.get("discountBalance"));
          } else {
            summaryMap.put("discountAvailableTotal", new Double(0.0D));
          }

          if (!value.getHasDiscountAvailable()) {
            summaryMap.put("discountLostTotal", value.getAsDouble("discountBalance"));
          } else {
            summaryMap.put("discountLostTotal", new Double(0.0D));
          }

          summaryMap.put("count", new Long(1L));
        }
      }
    }

    // Stores the last open group. The current list then holds maps keyed summaryField, vendorCode,
    // vendorName, name when grouping by vendorCode, the date totals, the discount totals and
    // count, which are the keys setAllCsvFields reads in summarize mode.
    summaryList.add(summaryMap);
    this.setCurrentList(summaryList);
  }

  public void setSummaryOption(String option) {
    // An empty string keeps the current option; a non-numeric one throws NumberFormatException.
    if (option.length() > 0) {
      summaryOption = Integer.parseInt(option);
    }
  }

  public int getSummaryOption() {
    return summaryOption;
  }

  public void setSummaryReport() {
    // Stays empty if the lookup fails, which yields no groups and all-zero totals.
    List list = new LinkedList();
    String summaryField = "";

    try {
      List orderBy = new LinkedList();
      orderBy.add("divisionCode");
      summaryField = "divisionCode";
      // Loads every ApOpenItem row ordered by divisionCode, so equal divisions are adjacent as
      // getSummaryList requires.
      list = getDatabaseUtil().getDelegator().findAll("ApOpenItem", orderBy);
    } catch (GenericEntityException gee) {
    }

    List summaryList = getSummaryList(list, summaryField);
    this.setCurrentList(summaryList);
  }

  /**
   * Groups runs of consecutive records with equal summaryField values into maps holding per-bucket
   * balances and percentages, and writes the grand totals and percentages into totals.
   */
  public List getSummaryList(List recordList, String summaryField) {
    //summarymap
    List summaryList = new LinkedList();
    //totals for the current, 30, 60, 90 and 120 day columns
    double totalBalance = 0;
    double totalCurrentBalance = 0;
    double totalBalance30Days = 0;
    double totalBalance60Days = 0;
    double totalBalance90Days = 0;
    double totalBalance120Days = 0;
    double totalPercent = 100.00;
    double totalCurrentPercent = 0.00;
    double totalPercent30Days = 0.00;
    double totalPercent60Days = 0.00;
    double totalPercent90Days = 0.00;
    double totalPercent120Days = 0.00;

    //when a record in a summary field is different with the next record's summary field which means grouping and summation, then the rest of detail records should do this process themselves
    //also, when the record is the last one, same process needed
    double groupBalance = 0;
    double groupCurrentBalance = 0;
    double groupBalance30Days = 0;
    double groupBalance60Days = 0;
    double groupBalance90Days = 0;
    double groupBalance120Days = 0;

    // Every group's overall percent is 100, and the bucket percents are its shares of the group
    // balance.
    double groupPercent = 100.00;
    double groupCurrentPercent = 0.00;
    double groupPercent30Days = 0.00;
    double groupPercent60Days = 0.00;
    double groupPercent90Days = 0.00;
    double groupPercent120Days = 0.00;

    CompanyInfo companyInfo = getCompanyInfo();
    // Boundaries here are the company business date minus fixed 30, 60, 90 and 120 days, not
    // agingDate or dateColumns, so custom columns do not change this summary.
    Date businessDate = companyInfo.getBusinessDate();

    Calendar calendar = new GregorianCalendar();
    calendar.setTime(businessDate);
    long milliTime = calendar.getTimeInMillis();

    long diff = 2592000000L; // 30 days (30*24*60*60*1000) milliseconds
    calendar.setTimeInMillis(milliTime - diff);
    Date agingDate1 = calendar.getTime();

    diff = 5184000000L; // 60 days (60*24*60*60*1000) milliseconds
    calendar.setTimeInMillis(milliTime - diff);
    Date agingDate2 = calendar.getTime();

    diff = 7776000000L; // 90 days (90*24*60*60*1000) milliseconds
    calendar.setTimeInMillis(milliTime - diff);
    Date agingDate3 = calendar.getTime();

    diff = 10368000000L; // 120 days (120*24*60*60*1000) milliseconds
    calendar.setTimeInMillis(milliTime - diff);
    Date agingDate4 = calendar.getTime();

    for (int count = 0; count < recordList.size(); count++) {
      //record1 is the current record, record2 the next one (the previous one for the last record)
      BaseValue record1 = null;
      BaseValue record2 = null;

      // record2 is the next record, or the previous one for the last record. With values A, A, B,
      // the first A matches the next A and stays open, the second A differs from B and closes
      // group A, and B closes because it is last.
      if (count == recordList.size() - 1) {
        record1 = (BaseValue) recordList.get(count);

        if (recordList.size() == 1) {
          record2 = (BaseValue) recordList.get(count);
        } else {
          record2 = (BaseValue) recordList.get(count - 1);
        }
      } else {
        record1 = (BaseValue) recordList.get(count);

        if (recordList.size() == 1) {
          record2 = (BaseValue) recordList.get(count);
        } else {
          record2 = (BaseValue) recordList.get(count + 1);
        }
      }

      try {
        String value1 = "";
        String value2 = "";
        // Records must be ApOpenItemValue. A failed division name lookup is printed and leaves the
        // name empty, and the stored name comes from the record that closes the group.
        ApOpenItemValue itemValue = (ApOpenItemValue) recordList.get(count);
        String divisionName = "";

        if (itemValue != null) {
          try {
            divisionName = (String) itemValue.getDivisionName();
          } catch (GenericEntityException gee) {
            gee.printStackTrace();
          }
        }
        value1 = (String) record1.getString(summaryField);

        // next record value
        value2 = (String) record2.getString(summaryField);

        //null summary values are compared as empty strings
        if (value1 == null) {
          value1 = "";
        }

        if (value2 == null) {
          value2 = "";
        }

        // A missing invoice date becomes the current time, which lands in the current bucket under
        // invoice aging; a missing due date falls back to the invoice date.
        Date transactionDate = (Date) record1.getDate("invoiceDate");

        if (transactionDate == null) {
          transactionDate = new Date();
        }

        Date dueDate = (Date) record1.getDate("dueDate");

        if (dueDate == null) {
          dueDate = transactionDate;
        }
        // If the balance reads as null, the NullPointerException caught below skips this record
        // before its amount is added.
        double balance = ((Double) record1.getAsDouble("invoiceBalance")).doubleValue();
        totalBalance += balance;
        groupBalance += balance;

        // Invoice aging: an invoice 10 days old is current, and one 45 days old is before the
        // 30-day boundary but not before the 60-day one, so it goes to balance30Days.
        if (getAgeBy().equals("I")) {
          if (!transactionDate.before(agingDate1)) {
            totalCurrentBalance += balance;
            groupCurrentBalance += balance;
          } else if ((transactionDate.before(agingDate1)) && (!agingDate2.after(transactionDate))) {
            totalBalance30Days += balance;
            groupBalance30Days += balance;
          } else if ((transactionDate.before(agingDate2)) && (!agingDate3.after(transactionDate))) {
            totalBalance60Days += balance;
            groupBalance60Days += balance;
          } else if ((transactionDate.before(agingDate3)) && (!agingDate4.after(transactionDate))) {
            totalBalance90Days += balance;
            groupBalance90Days += balance;
          } else if (transactionDate.before(agingDate4)) {
            totalBalance120Days += balance;
            groupBalance120Days += balance;
          }
        } else if (!dueDate.before(businessDate)) {
          totalCurrentBalance += balance;
          groupCurrentBalance += balance;
        } else if ((dueDate.before(businessDate)) && (!agingDate1.after(dueDate))) {
          totalBalance30Days += balance;
          groupBalance30Days += balance;
        } else if ((dueDate.before(agingDate1)) && (!agingDate2.after(dueDate))) {
          totalBalance60Days += balance;
          groupBalance60Days += balance;
        } else if ((dueDate.before(agingDate2)) && (!agingDate3.after(dueDate))) {
          totalBalance90Days += balance;
          groupBalance90Days += balance;
        } else if (dueDate.before(agingDate3)) {
          totalBalance120Days += balance;
          groupBalance120Days += balance;
        }
        // A group closes when the next record's value differs or when this is the last record.
        if (!value1.equals(value2) || (count == recordList.size() - 1)) {
          Map summaryValue = new HashMap();
          summaryValue.put("divisionCode", value1);
          summaryValue.put("divisionName", divisionName);
          summaryValue.put("balance", groupBalance);
          summaryValue.put("currentBalance", groupCurrentBalance);
          summaryValue.put("balance30Days", groupBalance30Days);
          summaryValue.put("balance60Days", groupBalance60Days);
          summaryValue.put("balance90Days", groupBalance90Days);
          summaryValue.put("balance120Days", groupBalance120Days);

          // Example: a group balance of 200 with 50 current gives currentPercent 25.0. A zero or
          // negative balance leaves the bucket percents at 0 while percent stays 100.
          if (groupBalance > 0) {
            groupCurrentPercent = groupCurrentBalance * 100 / groupBalance;
            groupPercent30Days = groupBalance30Days * 100 / groupBalance;
            groupPercent60Days = groupBalance60Days * 100 / groupBalance;
            groupPercent90Days = groupBalance90Days * 100 / groupBalance;
            groupPercent120Days = groupBalance120Days * 100 / groupBalance;
          }

          summaryValue.put("percent", groupPercent);
          summaryValue.put("currentPercent", groupCurrentPercent);
          summaryValue.put("percent30Days", groupPercent30Days);
          summaryValue.put("percent60Days", groupPercent60Days);
          summaryValue.put("percent90Days", groupPercent90Days);
          summaryValue.put("percent120Days", groupPercent120Days);

          //add summarymap into the list
          summaryList.add(summaryValue);

          //clear all counting fields in order to make this field ready for the next group's calculation.
          groupBalance = 0.0;
          groupCurrentBalance = 0.0;
          groupBalance30Days = 0.0;
          groupBalance60Days = 0.0;
          groupBalance90Days = 0.0;
          groupBalance120Days = 0.0;
          groupPercent = 100.0;
          groupCurrentPercent = 0.0;
          groupPercent30Days = 0.0;
          groupPercent60Days = 0.0;
          groupPercent90Days = 0.0;
          groupPercent120Days = 0.0;
        }
      } catch (java.lang.NullPointerException e) {
        System.out.println("Error" + e.getMessage());
        e.printStackTrace();
      }
    }

    //total section
    clearTotals();
    totals.put("balance", totalBalance);
    totals.put("currentBalance", totalCurrentBalance);
    totals.put("balance30Days", totalBalance30Days);
    totals.put("balance60Days", totalBalance60Days);
    totals.put("balance90Days", totalBalance90Days);
    totals.put("balance120Days", totalBalance120Days);

    // Same rule as for groups: percents are computed only when the overall balance is positive.
    if (totalBalance > 0) {
      totalCurrentPercent = totalCurrentBalance * 100 / totalBalance;
      totalPercent30Days = totalBalance30Days * 100 / totalBalance;
      totalPercent60Days = totalBalance60Days * 100 / totalBalance;
      totalPercent90Days = totalBalance90Days * 100 / totalBalance;
      totalPercent120Days = totalBalance120Days * 100 / totalBalance;
    }

    totals.put("percent", totalPercent);
    totals.put("currentPercent", totalCurrentPercent);
    totals.put("percent30Days", totalPercent30Days);
    totals.put("percent60Days", totalPercent60Days);
    totals.put("percent90Days", totalPercent90Days);
    totals.put("percent120Days", totalPercent120Days);

    return summaryList;
  }

  public void setQuerySet(List list) {
    // Appends each entry with a trailing separator, so ["a", "b"] gives "a, b, ", after any text
    // already in query. The field is emptied afterwards so the next call starts fresh.
    for (int count = 0; count < list.size(); count++) {
      query = query + list.get(count) + ", ";
    }
    addParameter("querySet", query);
    query = "";
  }

  public void setOrderSet(List list) {
    // Same joining as setQuerySet: entries end with ", " and orderSet is emptied after the
    // parameter is added.
    for (int count = 0; count < list.size(); count++) {
      orderSet = orderSet + list.get(count) + ", ";
    }
    addParameter("orderSet", orderSet);
    orderSet = "";
  }

  //sets the fields for CSV
  public void setAllCsvFields() {
    List fields = new ArrayList();

    // In summarize mode summaryField must be non-null, since equals is called on it, and the keys
    // used here are the map keys that summarizeList produces.
    if (getSummarizeMode()) {
      String mainheader = "division";
      // Same header mapping as setReportFile: divisionCode gives division, vendorCode gives
      // vendor.code, and any other field gives vendor.name.
      if (summaryField.equals("divisionCode")) {
        mainheader = "division";
      }
      else if (summaryField.equals("vendorCode")) {
        mainheader = "vendor.code";
      }
      else {
        mainheader="vendor.name";
      }
      fields.add(setCsvField("summaryField", mainheader, null, null));

      fields.add(setCsvField("date0AmountTotal", "current", null, null));

      // The day-mode header text is built exactly as in setReportFile, so the CSV and printed
      // headers match; it is passed as the third setCsvField argument.
      if (dateTypeOption != 3) {
        fields.add(setCsvField("date1AmountTotal", null, (((Integer) dayColumns.get("column1")).intValue() + 1 + "-" + dayColumns.get("column2") + " " + getLocalizationUtils().getMessage("days")), null));
        fields.add(setCsvField("date2AmountTotal", null, (((Integer) dayColumns.get("column2")).intValue() + 1 + "-" + dayColumns.get("column3") + " " + getLocalizationUtils().getMessage("days")), null));
        fields.add(setCsvField("date3AmountTotal", null, (((Integer) dayColumns.get("column3")).intValue() + 1 + "-" + dayColumns.get("column4") + " " + getLocalizationUtils().getMessage("days")), null));
        fields.add(setCsvField("date4AmountTotal", null, (dayColumns.get("column4") + " " + getLocalizationUtils().getMessage("days")), null));
      } else if (getAgedBy().equals("D")) {
        // Date mode under the company method D shifts the headers the same way as setReportFile:
        // the first aging column shows agingDate.
        fields.add(setCsvField("date1AmountTotal", null, JspFunctions.fmtDate8CharsD(agingDate, getDelegator()), null));
        fields.add(setCsvField("date2AmountTotal", null, JspFunctions.fmtDate8CharsD((Date) dateColumns.get("column1"), getDelegator()), null));
        fields.add(setCsvField("date3AmountTotal", null, JspFunctions.fmtDate8CharsD((Date) dateColumns.get("column2"), getDelegator()), null));
        fields.add(setCsvField("date4AmountTotal", null, JspFunctions.fmtDate8CharsD((Date) dateColumns.get("column3"), getDelegator()), null));
      } else {
        fields.add(setCsvField("date1AmountTotal", null, JspFunctions.fmtDate8CharsD((Date) dateColumns.get("column1"), getDelegator()), null));
        fields.add(setCsvField("date2AmountTotal", null, JspFunctions.fmtDate8CharsD((Date) dateColumns.get("column2"), getDelegator()), null));
        fields.add(setCsvField("date3AmountTotal", null, JspFunctions.fmtDate8CharsD((Date) dateColumns.get("column3"), getDelegator()), null));
        fields.add(setCsvField("date4AmountTotal", null, JspFunctions.fmtDate8CharsD((Date) dateColumns.get("column4"), getDelegator()), null));
      }

      fields.add(setCsvField("discountAvailableTotal", "available.short", null, null));
      fields.add(setCsvField("discountLostTotal", "lost", null, null));
      fields.add(setCsvField("count"));
    } else {
      // Detail columns read the row fields that setListFields fills in, including the bucket
      // amounts and daysPastDue.
      fields.add(setCsvField("vendorCode"));
      fields.add(setCsvField("vendorDisplayName", "name", null, null));
      fields.add(setCsvField("divisionCode", "divisionCode", null, null));
      fields.add(setCsvField("voucherCode", "voucher", null, null));
      fields.add(setCsvField("invoiceCode"));
      fields.add(setCsvField("invoiceDate", "invoiceDate", null, null));
      fields.add(setCsvField("dueDate"));
      fields.add(setCsvField("discountDate"));
      fields.add(setCsvField("daysPastDue", "days", null, null));

      fields.add(setCsvField("date0Amount", "current", null, null));

      // Day-mode headers again follow the boundary plus one through next boundary pattern, such as
      // "31-60 days" with the defaults.
      if (dateTypeOption != 3) {
        fields.add(setCsvField("date1Amount", null, (((Integer) dayColumns.get("column1")).intValue() + 1) + "-" + dayColumns.get("column2") + " " + getLocalizationUtils().getMessage("days"), null));
        fields.add(setCsvField("date2Amount", null, (((Integer) dayColumns.get("column2")).intValue() + 1) + "-" + dayColumns.get("column3") + " " + getLocalizationUtils().getMessage("days"), null));
        fields.add(setCsvField("date3Amount", null, (((Integer) dayColumns.get("column3")).intValue() + 1) + "-" + dayColumns.get("column4") + " " + getLocalizationUtils().getMessage("days"), null));
        fields.add(setCsvField("date4Amount", null, (dayColumns.get("column4") + " " + getLocalizationUtils().getMessage("days")), null));
      } else {
        if (getAgedBy().equals("D")) {
          fields.add(setCsvField("date1Amount", null, JspFunctions.fmtDate8CharsD(agingDate, getDelegator()), null));
          fields.add(setCsvField("date2Amount", null, JspFunctions.fmtDate8CharsD((Date) dateColumns.get("column1"), getDelegator()), null));
          fields.add(setCsvField("date3Amount", null, JspFunctions.fmtDate8CharsD((Date) dateColumns.get("column2"), getDelegator()), null));
          fields.add(setCsvField("date4Amount", null, JspFunctions.fmtDate8CharsD((Date) dateColumns.get("column3"), getDelegator()), null));
        } else {
          fields.add(setCsvField("date1Amount", null, JspFunctions.fmtDate8CharsD((Date) dateColumns.get("column1"), getDelegator()), null));
          fields.add(setCsvField("date2Amount", null, JspFunctions.fmtDate8CharsD((Date) dateColumns.get("column2"), getDelegator()), null));
          fields.add(setCsvField("date3Amount", null, JspFunctions.fmtDate8CharsD((Date) dateColumns.get("column3"), getDelegator()), null));
          fields.add(setCsvField("date4Amount", null, JspFunctions.fmtDate8CharsD((Date) dateColumns.get("column4"), getDelegator()), null));
        }
      }
    }

    // Hands the assembled column list, in the order built above, to setCsvFields.
    setCsvFields(fields);
  }
}
