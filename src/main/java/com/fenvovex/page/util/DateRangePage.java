/*
 * Builds "start:end" date-range strings in the delegator's localized date format, relative to the
 * company business date or to a chosen display month. setDelegator must run first, because it
 * loads the company info, the date format and the business calendar that the other methods read.
 * Most range methods copy the business date through getStarterCal, move the start to a period
 * boundary, then pass both calendars to getAsRange. getAsRange shifts them and formats them
 * through the Date overload. Month arithmetic relies on lenient GregorianCalendar normalization,
 * so out-of-range months roll into adjacent years.
 */
package com.fenvovex.page.util;

import com.fenvovex.page.Page;
import com.fenvovex.rules.CompanyInfo;
import com.fenvovex.util.LocalizationUtils;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.ofbiz.entity.GenericDelegator;

public class DateRangePage extends Page {
  /**
   * Null until setDelegator runs; getAsRange, getToday and getYesterday dereference it.
   */
  private DateFormat dateFormat;
  private CompanyInfo companyInfo;
  /**
   * getBaseCal hands out this same instance, while range methods work on getStarterCal copies so
   * their edits never reach it.
   */
  private Calendar baseCal;

  /**
   * Read as a one-based month, since getDisplayDateRange subtracts one; left at 0, the range falls
   * in December of the year before displayYear.
   */
  private int displayMonth;
  private int displayYear;
  
  public DateRangePage() {
    super();
  }

  /**
   * @param displayMonth The displayMonth to set.
   */
  public void setDisplayMonth(int displayMonth) {
    this.displayMonth = displayMonth;
  }

  /**
   * @param displayYear The displayYear to set.
   */
  public void setDisplayYear(int displayYear) {
    this.displayYear = displayYear;
  }

  /**
   * Calls the parent first so getDelegator returns this delegator, then caches the values derived
   * from it.
   */
  public void setDelegator(GenericDelegator delegator) {
    super.setDelegator(delegator);

    companyInfo = CompanyInfo.getCompanyInfo(delegator);
    LocalizationUtils localizationUtils = LocalizationUtils.getLocalizationUtils(delegator);
    dateFormat = localizationUtils.getDateFormat();
    baseCal = companyInfo.getBusinessCal();
  }
  
  public String getDisplayDateRange() {
    // Only the minimum day of month, 1, comes from this calendar; the range itself uses
    // displayMonth - 1, so displayMonth 2 gives the first through last day of February.
    Calendar cal = new GregorianCalendar(displayYear, displayMonth, 1);
    Calendar startCal = new GregorianCalendar(displayYear, displayMonth - 1, cal.getMinimum(Calendar.DAY_OF_MONTH));
    Calendar endCal = new GregorianCalendar(displayYear, displayMonth - 1, startCal.getActualMaximum(Calendar.DAY_OF_MONTH));
    
    return getAsRange(startCal.getTime(), endCal.getTime());
  }
  
  /**
   * Mutates both calendars, applying years, then quarters as three months each, then months. With
   * lenient calendars, as every caller here passes, a February start with addQuarter -1 becomes
   * month -2, read as November of the previous year.
   */
  public String getAsRange(Calendar startCal, Calendar endCal, int addYear, int addQuarter, int addMonth) {
    if (addYear != 0) {
      startCal.set(Calendar.YEAR, startCal.get(Calendar.YEAR) + addYear);
      endCal.set(Calendar.YEAR, endCal.get(Calendar.YEAR) + addYear);
    }
    
    if (addQuarter != 0) {
      startCal.set(Calendar.MONTH, startCal.get(Calendar.MONTH) + (addQuarter * 3));
      endCal.set(Calendar.MONTH, endCal.get(Calendar.MONTH) + (addQuarter * 3));
    }

    if (addMonth != 0) {
      startCal.set(Calendar.MONTH, startCal.get(Calendar.MONTH) + addMonth);
      endCal.set(Calendar.MONTH, endCal.get(Calendar.MONTH) + addMonth);
    }
    
    return getAsRange(startCal.getTime(), endCal.getTime());
  }

  public String getAsRange(Date startDate, Date endDate) {
    StringBuffer buf = new StringBuffer(dateFormat.format(startDate));
    buf.append(":");
    buf.append(dateFormat.format(endDate));
    return buf.toString();
  }
  
  public Calendar getBaseCal() {
    return baseCal;
  }
  
  /**
   * Fresh calendar at midnight of the business date, dropping its time of day; every call returns
   * an independent copy that callers may change.
   */
  public GregorianCalendar getStarterCal() {
    Calendar cal = getBaseCal();
    return new GregorianCalendar(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
  }
  
  public String getToday() {
    Date date = new Date();
    return dateFormat.format(date);
  }
  
  public String getBusinessDate() {
    return companyInfo.getBusinessDateAsString();
  }
  
  public String getYesterday() {
    GregorianCalendar cal = getStarterCal();
    // Leniency lets day-of-month 32 carry into the first of the next month, including across year
    // end.
    cal.setLenient(true);
    cal.set(Calendar.DAY_OF_MONTH, cal.get(Calendar.DAY_OF_MONTH) + 1);

    return dateFormat.format(cal.getTime());
  }
  
  public String getMonthRange() {
    GregorianCalendar cal = getStarterCal();
    return getMonthRange(cal);
  }
  
  public String getMonthRange(Calendar cal) {
    // Start is day 1 and end is that month's actual last day; the format is looked up again from
    // the delegator instead of read from the dateFormat field.
    Calendar startCal = new GregorianCalendar(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.getMinimum(Calendar.DAY_OF_MONTH));
    Calendar endCal = new GregorianCalendar(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), startCal.getActualMaximum(Calendar.DAY_OF_MONTH));

    LocalizationUtils localizationUtils = LocalizationUtils.getLocalizationUtils(getDelegator());
    DateFormat fmt = localizationUtils.getDateFormat();

    StringBuffer buf = new StringBuffer(fmt.format(startCal.getTime()));
    buf.append(":");
    buf.append(fmt.format(endCal.getTime()));
    return buf.toString();
  }
  
  public String getYearToDate() {
    return getYearToDate(0);
  }
  
  public String getPriorYearToDate() {
    return getYearToDate(-1);
  }
  
  public String getYearToDate(int addYear) {
    // Start is January 1 of the business year and end the business date; addYear shifts both, so
    // getPriorYearToDate covers the same span one year back.
    Calendar startCal = getStarterCal();
    startCal.set(Calendar.MONTH, startCal.getMinimum(Calendar.MONTH));
    startCal.set(Calendar.DAY_OF_MONTH, startCal.getMinimum(Calendar.DAY_OF_MONTH));
    return getAsRange(startCal, getStarterCal(), addYear, 0, 0);
  }
  
  public String getMonthToDate() {
    return getMonthToDate(0, 0);
  }
  
  public String getPriorMonthToDate() {
    return getMonthToDate(0, -1);
  }
  
  public String getMonthToDate(int addYear, int addMonth) {
    // With addMonth -1, an end on the 31st overflows a shorter prior month: March 31 becomes
    // February 31, which normalizes to March 2 or 3.
    Calendar startCal = getStarterCal();
    startCal.set(Calendar.DAY_OF_MONTH, startCal.getMinimum(Calendar.DAY_OF_MONTH));
    return getAsRange(startCal, getStarterCal(), addYear, 0, addMonth);
  }
  
  public String getMonthToDate(Date agingDate) {
    // Calendar.getInstance uses the default time zone and keeps agingDate's time of day, unlike
    // getStarterCal copies.
    Calendar cal = Calendar.getInstance();
    cal.setTime(agingDate);
    Calendar startCal = Calendar.getInstance();
    startCal.setTime(agingDate);
    startCal.set(Calendar.DATE, startCal.getMinimum(Calendar.DAY_OF_MONTH));
    
    return getAsRange(startCal, cal, 0, 0, 0);    
  }
  
  public String getPriorMonth() {
    Calendar cal = getStarterCal();
    // In January, month -1 is normalized by the constructor to December of the previous year, and
    // getActualMaximum reads that normalized month.
    Calendar startCal = new GregorianCalendar(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) - 1, cal.getMinimum(Calendar.DAY_OF_MONTH));
    Calendar endCal = new GregorianCalendar(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) - 1, startCal.getActualMaximum(Calendar.DAY_OF_MONTH));

    return getAsRange(startCal.getTime(), endCal.getTime());
  }
  
  public String getPriorQuarter() {
    Calendar cal = getStarterCal();

    // Business month 1 (February) gives -2, which both helpers map to months 9 to 11.
    int startMonth = getQuarterStartPeriod(cal.get(Calendar.MONTH) - 3);
    int endMonth = getQuarterEndPeriod(cal.get(Calendar.MONTH) - 3);
    int year = cal.get(Calendar.YEAR);
    
    // A negative month means the prior quarter lies in the previous year's last quarter.
    if ((cal.get(Calendar.MONTH) - 3) < 0) {
      year = year - 1;
    }

    Calendar startCal = new GregorianCalendar(year, startMonth, cal.getMinimum(Calendar.DAY_OF_MONTH));
    startCal.set(Calendar.DAY_OF_MONTH, startCal.getMinimum(Calendar.DAY_OF_MONTH));

    Calendar endCal = new GregorianCalendar(year, endMonth, 1);
    // Built on day 1 so the month is fixed before its actual last day is applied.
    endCal.set(Calendar.DAY_OF_MONTH, endCal.getActualMaximum(Calendar.DAY_OF_MONTH));
    
    return getAsRange(startCal.getTime(), endCal.getTime());
  }
  
  public String getPriorYear() {
    Calendar cal = getStarterCal();
    // Start is January 1 and end December 31 of the year before the business year.
    Calendar startCal = new GregorianCalendar(cal.get(Calendar.YEAR) - 1, cal.getMinimum(Calendar.MONTH), 1);
    startCal.set(Calendar.DAY_OF_MONTH, startCal.getMinimum(Calendar.DAY_OF_MONTH));
    Calendar endCal = new GregorianCalendar(cal.get(Calendar.YEAR) - 1, cal.getMaximum(Calendar.MONTH), 31);
    endCal.set(Calendar.DAY_OF_MONTH, endCal.getMaximum(Calendar.DAY_OF_MONTH));
    
    return getAsRange(startCal.getTime(), endCal.getTime());
  }
  
  public String getQuarterToDate() {
    return getQuarterToDate(0, 0);
  }
  
  public String getPriorQuarterToDate() {
    return getQuarterToDate(0, -1);
  }
  
  public String getQuarterToDate(int addYear, int addQuarter) {
    // Month 4 (May) starts the range on April 1; addQuarter -1 moves both ends back three months.
    Calendar startCal = getStarterCal();
    startCal.set(Calendar.MONTH, getQuarterStartPeriod(startCal.get(Calendar.MONTH)));
    startCal.set(Calendar.DAY_OF_MONTH, startCal.getMinimum(Calendar.DAY_OF_MONTH));
    return getAsRange(startCal, getStarterCal(), addYear, addQuarter, 0);
  }

  /**
   * Any value outside 0 to 8, including negatives and values above 11, returns 9.
   */
  public int getQuarterStartPeriod(int period) {
    if (period >= 0 && period <= 2) {
      return 0;
    } else if (period >= 3 && period <= 5) {
      return 3;
    } else if (period >= 6 && period <= 8) {
      return 6;
    }
    
    return 9;
  }
  
  /**
   * Mirrors getQuarterStartPeriod, with the same fallback to 11 for any value outside 0 to 8.
   */
  public int getQuarterEndPeriod(int period) {
    if (period >= 0 && period <= 2) {
      return 2;
    } else if (period >= 3 && period <= 5) {
      return 5;
    } else if (period >= 6 && period <= 8) {
      return 8;
    }
    
    return 11;
  }
}
