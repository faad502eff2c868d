/*
 * Builds a vendor performance report that compares each vendor's invoice amounts over two month
 * ranges, each against the same range one year earlier. setDelegator seeds sixteen year and month
 * strings from the business calendar. getListIterator opens a scrollable query and keeps the
 * iterator in eli, which recreatelist then drains, putting each row's amount into up to four
 * period buckets by comparing YYYYMM strings. recreatelist passes the rows to setCurrentList,
 * groups them, optionally sorts them, and passes the grouped list to setCurrentList again, which
 * recomputes variances and publishes report parameters. getListIterator must run before
 * recreatelist, or recreatelist leaves the list unchanged.
 */
package com.fenvovex.page.ap;

import com.fenvovex.page.GroupSummaryPage;
import com.fenvovex.rules.BaseValue;
import com.fenvovex.util.JspFunctions;
import com.fenvovex.util.MapComparator;
import com.fenvovex.util.SortField;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericEntityException;
import org.ofbiz.entity.condition.EntityConditionList;
import org.ofbiz.entity.condition.EntityJoinOperator;
import org.ofbiz.entity.model.DynamicViewEntity;
import org.ofbiz.entity.util.EntityFindOptions;
import org.ofbiz.entity.util.EntityListIterator;

public class VendorPerformancePage extends GroupSummaryPage {
 /**
  * Only the three constants below are tested, by getQueryMode, getResultMode and getSummaryMode;
  * setMode accepts any int, and a value outside 1 to 3 makes all three getters return false.
  */
 private int mode = 1;
 public static final int QUERY_MODE = 1;
 public static final int RESULT_MODE = 2;
 public static final int SUMMARY_MODE = 3;

 /**
  * Set by getListIterator and read by recreatelist, so the two share one query; it stays null
  * until a query succeeds.
  */
 private EntityListIterator eli = null;
 /**
  * As setDelegator seeds them, the Year1 and Month1 fields hold the compared range and the Year2
  * and Month2 fields hold the same range one year earlier; they are strings so that
  * makePeriodString can pad and join them.
  */
 public String period1FromYear1;

 public String period1FromMonth1;
 public String period1FromYear2;
 public String period1FromMonth2;
 public String period1ToYear1;
 public String period1ToMonth1;
 public String period1ToYear2;
 public String period1ToMonth2;
 public String period2ToYear1;
 public String period2ToMonth1;
 public String period2ToYear2;
 public String period2ToMonth2;
 public String period2FromYear1;
 public String period2FromMonth1;
 public String period2FromYear2;
 public String period2FromMonth2;
 /**
  * query and orderSet are accumulators that setQuerySet and setOrderSet empty again after each
  * use.
  */
 public String query = "";
 public String orderSet = "";
 /**
  * Values "3" and "4" make recreatelist sort by a period amount and make setOrderSet replace its
  * label.
  */
 public String sortOption = "1";



 public int getMode() {
  return mode;
 }

 public void setMode(int mode) {
  this.mode = mode;
 }

 public boolean getQueryMode() {
  if (this.mode == QUERY_MODE)
   return true;

  return false;
 }

 public boolean getResultMode() {
  if (this.mode == RESULT_MODE)
   return true;

  return false;
 }

 public boolean getSummaryMode() {
  if (this.mode == SUMMARY_MODE)
   return true;

  return false;
 }

 public String getPeriod1FromYear1() {
  return period1FromYear1;
 }

 public void setPeriod1FromYear1(String period1FromYear1) {
  this.period1FromYear1 = period1FromYear1;
 }

 public String getPeriod1FromMonth1() {
  return period1FromMonth1;
 }

 public void setPeriod1FromMonth1(String period1FromMonth1) {
  this.period1FromMonth1 = period1FromMonth1;
 }

 public String getPeriod1FromYear2() {
  return period1FromYear2;
 }

 public void setPeriod1FromYear2(String period1FromYear2) {
  this.period1FromYear2 = period1FromYear2;
 }

 public String getPeriod1FromMonth2() {
  return period1FromMonth2;
 }

 public void setPeriod1FromMonth2(String period1FromMonth2) {
  this.period1FromMonth2 = period1FromMonth2;
 }


 public String getPeriod1ToYear1() {
  return period1ToYear1;
 }

 public void setPeriod1ToYear1(String period1ToYear1) {
  this.period1ToYear1 = period1ToYear1;
 }

 public String getPeriod1ToMonth1() {
  return period1ToMonth1;
 }

 public void setPeriod1ToMonth1(String period1ToMonth1) {
  this.period1ToMonth1 = period1ToMonth1;
 }

 public String getPeriod1ToYear2() {
  return period1ToYear2;
 }

 public void setPeriod1ToYear2(String period1ToYear2) {
  this.period1ToYear2 = period1ToYear2;
 }

 public String getPeriod1ToMonth2() {
  return period1ToMonth2;
 }

 public void setPeriod1ToMonth2(String period1ToMonth2) {
  this.period1ToMonth2 = period1ToMonth2;
 }

 public String getPeriod2ToYear1() {
  return period2ToYear1;
 }

 public void setPeriod2ToYear1(String period2ToYear1) {
  this.period2ToYear1 = period2ToYear1;
 }

 public String getPeriod2ToMonth1() {
  return period2ToMonth1;
 }

 public void setPeriod2ToMonth1(String period2ToMonth1) {
  this.period2ToMonth1 = period2ToMonth1;
 }

 public String getPeriod2ToYear2() {
  return period2ToYear2;
 }

 public void setPeriod2ToYear2(String period2ToYear2) {
  this.period2ToYear2 = period2ToYear2;
 }

 public String getPeriod2ToMonth2() {
  return period2ToMonth2;
 }

 public void setPeriod2ToMonth2(String period2ToMonth2) {
  this.period2ToMonth2 = period2ToMonth2;
 }


 public String getPeriod2FromYear1() {
  return period2FromYear1;
 }

 public void setPeriod2FromYear1(String period2FromYear1) {
  this.period2FromYear1 = period2FromYear1;
 }

 public String getPeriod2FromMonth1() {
  return period2FromMonth1;
 }

 public void setPeriod2FromMonth1(String period2FromMonth1) {
  this.period2FromMonth1 = period2FromMonth1;
 }

 public String getPeriod2FromYear2() {
  return period2FromYear2;
 }

 public void setPeriod2FromYear2(String period2FromYear2) {
  this.period2FromYear2 = period2FromYear2;
 }

 public String getPeriod2FromMonth2() {
  return period2FromMonth2;
 }

 public void setPeriod2FromMonth2(String period2FromMonth2) {
  this.period2FromMonth2 = period2FromMonth2;
 }


 public String getSortOption() {
  return sortOption;
 }

 public void setSortOption(String sortOption) {
  this.sortOption = sortOption;
 }

 public void setDelegator(GenericDelegator delegator) {
  super.setDelegator(delegator);
  int year = getCompanyInfo().getBusinessCal().get(GregorianCalendar.YEAR);

  // get month prior to current business period month
  int month = getCompanyInfo().getBusinessCal().get(GregorianCalendar.MONTH);
  // Calendar.MONTH is zero-based, so using it unchanged as a one-based month gives the previous
  // month; a business date in March gives 2, meaning February, while January gives 0, which has no
  // such month and wraps to 12 of the previous year.
  if (month == 0) {
   month = GregorianCalendar.DECEMBER + 1;
   year--;
  }
  // Period 1 is a single month because its from and to values are equal; each field ending in 2
  // uses the year before.
  this.period1FromYear1 = new Long(year).toString();
  this.period1FromMonth1 = new Long(month).toString();
  this.period1FromYear2 = new Long(year - 1).toString();
  this.period1FromMonth2 = new Long(month).toString();
  this.period1ToYear1 = new Long(year).toString();
  this.period1ToMonth1 = new Long(month).toString();
  this.period1ToYear2 = new Long(year - 1).toString();
  this.period1ToMonth2 = new Long(month).toString();

  // Period 2 ends on the same month as period 1.
  this.period2ToYear1 = new Long(year).toString();
  this.period2ToMonth1 = new Long(month).toString();
  this.period2ToYear2 = new Long(year - 1).toString();
  this.period2ToMonth2 = new Long(month).toString();

  // Stepping back two months makes period 2 three months long. With month 2 the result is 0, which
  // wraps to 12 and lowers the year, so period 2 runs from December of the prior year to February;
  // the decrement only reaches the period2From fields set after it.
  month -= 2;
  if (month < 1) {
   month = GregorianCalendar.DECEMBER + 1 + month;
   year--;
  }

  this.period2FromYear1 = new Long(year).toString();
  this.period2FromMonth1 = new Long(month).toString();
  this.period2FromYear2 = new Long(year - 1).toString();
  this.period2FromMonth2 = new Long(month).toString();
  reportType = "vendorPerformance";
  outputType = "B";
  faxOk = "Y";
 }

 /**
  * recreatelist calls this twice, first with ungrouped rows and then with grouped ones, so
  * variances are rebuilt from whatever amounts the maps hold at that moment. A computed variance
  * replaces the Double from recreatelist with a formatted String, while an empty or zero base
  * leaves Double 0. For example, invoiceAmount1 150 and invoiceAmount2 100 give (150 - 100) / 100
  * * 100 = 50.
  */
 public void setCurrentList(List l) {
  for (int i = 0; i < l.size(); i++) {
   Map m = (Map)l.get(i);

   Double invoiceAmount1 = new Double(0);
   Double invoiceAmount2 = new Double(0);
   Double invoiceAmount3 = new Double(0);
   Double invoiceAmount4 = new Double(0);

   // Amounts are read through toString and parsed again, so a map can hold them as Double or as
   // numeric text.
   if (m.get("invoiceAmount2").toString().isEmpty() || new Double(m.get("invoiceAmount2").toString()).doubleValue() == 0) {
    m.put("variance1", new Double(0));
   } else {
    invoiceAmount1 = new Double(m.get("invoiceAmount1").toString());
    invoiceAmount2 = new Double(m.get("invoiceAmount2").toString());
    Double variance1 = (invoiceAmount1 - invoiceAmount2) / invoiceAmount2 * 100;
    m.put("variance1", getLocalizationUtils().getInventoryPriceFormat().format(variance1)); // put percent value for display
   }
   if (m.get("invoiceAmount4").toString().isEmpty() || new Double(m.get("invoiceAmount4").toString()).doubleValue() == 0) {
    m.put("variance2", new Double(0));
   } else {
    invoiceAmount3 = new Double(m.get("invoiceAmount3").toString());
    invoiceAmount4 = new Double(m.get("invoiceAmount4").toString());
    Double variance2 = (invoiceAmount3 - invoiceAmount4) / invoiceAmount4 * 100;
    m.put("variance2", getLocalizationUtils().getInventoryPriceFormat().format(variance2)); // put percent value for display
   }
  }

  // The parameters are added again on every call, so the second call from recreatelist publishes
  // totals that match the grouped list.
  super.setCurrentList(l);
  addParameter("companyInfo", getCompanyInfo());
  // Joins the business date with the current clock time, not a time taken from the business
  // calendar.
  addParameter("dateAndTime", getLocalizationUtils().getDateFormat8Chars().format(getCompanyInfo().getBusinessDate()) + " " + getLocalizationUtils().getTimeFormat().format(new Date()));

  addParameter("period1FromYear1", period1FromYear1);
  addParameter("period1FromMonth1", period1FromMonth1);
  addParameter("period1FromYear2", period1FromYear2);
  addParameter("period1FromMonth2", period1FromMonth2);
  addParameter("period1ToYear1", period1ToYear1);
  addParameter("period1ToMonth1", period1ToMonth1);
  addParameter("period1ToYear2", period1ToYear2);
  addParameter("period1ToMonth2", period1ToMonth2);

  addParameter("period2ToYear1", period2ToYear1);
  addParameter("period2ToMonth1", period2ToMonth1);
  addParameter("period2ToYear2", period2ToYear2);
  addParameter("period2ToMonth2", period2ToMonth2);

  addParameter("period2FromYear1", period2FromYear1);
  addParameter("period2FromMonth1", period2FromMonth1);
  addParameter("period2FromYear2", period2FromYear2);
  addParameter("period2FromMonth2", period2FromMonth2);


  addParameter("totals", getTotals());
 }

 public void setReportFile() {
  setReportFileName("apVendorPerformance.jasper");
 }

 public String useFiscalPeriod = "N";

 public void setUseFiscalPeriod(String value) {
  this.useFiscalPeriod = value;
 }

 public String getUseFiscalPeriod() {
  return this.useFiscalPeriod;
 }

 /**
  * Appends ", " after every element, so ["A", "B"] becomes "A, B, "; query is then reset so the
  * next call does not append to this text.
  */
 public void setQuerySet(List l) {
  for (int count = 0; count < l.size(); count++) {
   query += l.get(count) + ", ";
  }
  addParameter("querySet", query);
  query = "";
 }

 /**
  * For sort options 3 and 4 the joined list is thrown away and replaced by a fixed label that
  * matches the period amount sort in recreatelist.
  */
 public void setOrderSet(List l) {
  for (int count = 0; count < l.size(); count++) {
   orderSet += l.get(count) + ", ";
  }
  if (sortOption.equalsIgnoreCase("3")) {
   orderSet = "period 1";
  } else if (sortOption.equalsIgnoreCase("4")) {
   orderSet = "period 2";
  }
  addParameter("orderSet", orderSet);
  orderSet = "";
 }

 /**
  * Headers are localized short month names looked up by "month.short." plus the unpadded month
  * number, followed by the year. Each amount column is headed by its range's start label and then
  * its end label, and the columns run vendor, name, period 1 pair, its variance, period 2 pair,
  * its variance.
  */
 public void setAllCsvFields() {
  List l = new ArrayList();

  String columnHeader1 = getLocalizationUtils().getMessage("month.short." + getPeriod1FromMonth1()) + " " + getPeriod1FromYear1();
  String columnHeader2 = getLocalizationUtils().getMessage("month.short." + getPeriod1FromMonth2()) + " " + getPeriod1FromYear2();
  String columnHeader3 = getLocalizationUtils().getMessage("month.short." + getPeriod2FromMonth1()) + " " + getPeriod2FromYear1();
  String columnHeader4 = getLocalizationUtils().getMessage("month.short." + getPeriod2FromMonth2()) + " " + getPeriod2FromYear2();

  String columnHeader5 = getLocalizationUtils().getMessage("month.short." + getPeriod1ToMonth1()) + " " + getPeriod1ToYear1();
  String columnHeader6 = getLocalizationUtils().getMessage("month.short." + getPeriod1ToMonth2()) + " " + getPeriod1ToYear2();
  String columnHeader7 = getLocalizationUtils().getMessage("month.short." + getPeriod2ToMonth1()) + " " + getPeriod2ToYear1();
  String columnHeader8 = getLocalizationUtils().getMessage("month.short." + getPeriod2ToMonth2()) + " " + getPeriod2ToYear2();

  l.add(setCsvField("vendorCode"));
  l.add(setCsvField("name"));
  l.add(setCsvField("invoiceAmount1", null, columnHeader1 + " " + columnHeader5, JspFunctions.CURRENCY));
  l.add(setCsvField("invoiceAmount2", null, columnHeader2 + " " + columnHeader6, JspFunctions.CURRENCY));
  l.add(setCsvField("variance1", "variance", null, JspFunctions.PERCENT));
  l.add(setCsvField("invoiceAmount3", null, columnHeader3 + " " + columnHeader7, JspFunctions.CURRENCY));
  l.add(setCsvField("invoiceAmount4", null, columnHeader4 + " " + columnHeader8, JspFunctions.CURRENCY));
  l.add(setCsvField("variance2", "variance", null, JspFunctions.PERCENT));

  setCsvFields(l);

 }

 /**
  * Takes the view, condition list, order and selected fields from the map under the keys "dve",
  * "conditions", "orderBy" and "fieldsToSelect", joins all conditions with AND, and asks for a
  * scroll-insensitive result set. On GenericEntityException the stack trace is printed and the
  * method returns whatever eli already held, which is null on a first call.
  */
 public EntityListIterator getListIterator(Map getListMap) {
  DynamicViewEntity dve = (DynamicViewEntity)getListMap.get("dve");
  List whereConditions = (List)getListMap.get("conditions");
  List orderBy = (List)getListMap.get("orderBy");
  List fieldsToSelect = (List)getListMap.get("fieldsToSelect");

  EntityFindOptions efo = new EntityFindOptions();
  efo.setResultSetType(EntityFindOptions.TYPE_SCROLL_INSENSITIVE);

  EntityConditionList whereECL = new EntityConditionList(whereConditions, EntityJoinOperator.AND);

  try {
   eli = getDelegator().findListIteratorByCondition(dve, whereECL, null, fieldsToSelect, orderBy, efo);
  } catch (GenericEntityException gee) {
   gee.printStackTrace();
  }

  return eli;

 }

 public void recreatelist() {
  // one-time conversion of dates to strings for easier comparison to invoice dates
  String start1 = makePeriodString(get("period1FromYear1").toString(), get("period1FromMonth1").toString());
  // makePeriodString pads the month to two digits so plain string comparison follows calendar
  // order: within one year "07" comes before "11", whereas an unpadded "7" would sort after "11".
  String start2 = makePeriodString(get("period1FromYear2").toString(), get("period1FromMonth2").toString());
  String start3 = makePeriodString(get("period2FromYear1").toString(), get("period2FromMonth1").toString());
  String start4 = makePeriodString(get("period2FromYear2").toString(), get("period2FromMonth2").toString());
  String end1 = makePeriodString(get("period1ToYear1").toString(), get("period1ToMonth1").toString());
  String end2 = makePeriodString(get("period1ToYear2").toString(), get("period1ToMonth2").toString());
  String end3 = makePeriodString(get("period2ToYear1").toString(), get("period2ToMonth1").toString());
  String end4 = makePeriodString(get("period2ToYear2").toString(), get("period2ToMonth2").toString());
  String compareGroup = "";
  String currentGroup = "";
  Map cumulativeMap = new HashMap();
  String recPeriod = "";
  Double cost = null;
  Double sales = null;
  // clear all the totals
  this.clearTotals();
  zeroTotal("variance1");
  zeroTotal("variance2");
  zeroTotal("invoiceAmount1");
  zeroTotal("invoiceAmount2");
  zeroTotal("invoiceAmount3");
  zeroTotal("invoiceAmount4");
  zeroTotal("grandInvoiceAmount1");
  zeroTotal("grandInvoiceAmount2");
  zeroTotal("grandInvoiceAmount3");
  zeroTotal("grandInvoiceAmount4");

  List enhancedList = new ArrayList();
  Map listMap = new HashMap();

  // With no iterator the method returns after the totals reset and before the current list is
  // touched.
  if (eli == null) { return; }


  while (true) {
   // The loop ends at the first null from next.
   Object eliNext = eli.next();

   if (!(eliNext != null)) { break; }
   BaseValue gv = (BaseValue)eliNext;
   recPeriod = "";
   // When useFiscalPeriodFlag is true the period comes from fiscalYear and fiscalPeriod, otherwise
   // from invoiceDate. A row without an invoice date keeps "", which sorts below every nonempty
   // start string, so it falls in no period and is dropped below.
   Boolean fiscalPeriod = (Boolean)get("useFiscalPeriodFlag");
   if (fiscalPeriod.booleanValue()) {
    recPeriod = makePeriodString((String)gv.get("fiscalYear"), (String)gv.get("fiscalPeriod"));
   } else {
    if (gv.get("invoiceDate") != null) {
     recPeriod = makePeriodStringFromDate((Date)gv.get("invoiceDate"));
    }
   }

   if (gv != null) {
    Map fieldMap = gv.getAllFields();


    // Every row gets all six keys as zero first, so a row outside a period shows 0 instead of
    // lacking the key.
    fieldMap.put("variance1", new Double("0"));
    fieldMap.put("variance2", new Double("0"));
    fieldMap.put("invoiceAmount1", new Double("0"));
    fieldMap.put("invoiceAmount2", new Double("0"));
    fieldMap.put("invoiceAmount3", new Double("0"));
    fieldMap.put("invoiceAmount4", new Double("0"));

    double variance1 = 0;
    double variance2 = 0;

    Double invoiceAmount1 = new Double(0);
    Double invoiceAmount2 = new Double(0);
    Double invoiceAmount3 = new Double(0);
    Double invoiceAmount4 = new Double(0);

    // Both bounds are inclusive. Because both periods end on the same month by default, a row in
    // that month fills invoiceAmount1 and invoiceAmount3, and a row in that month of the prior
    // year fills invoiceAmount2 and invoiceAmount4.
    if ((recPeriod.compareTo(start1) >= 0) && (recPeriod.compareTo(end1) <= 0)) {
     fieldMap.put("invoiceAmount1", gv.get("invoiceAmount"));
     invoiceAmount1 = gv.getDouble("invoiceAmount");
    }
    if ((recPeriod.compareTo(start2) >= 0) && (recPeriod.compareTo(end2) <= 0)) {
     fieldMap.put("invoiceAmount2", gv.get("invoiceAmount"));
     invoiceAmount2 = gv.getDouble("invoiceAmount");
    }
    if ((recPeriod.compareTo(start3) >= 0) && (recPeriod.compareTo(end3) <= 0)) {
     fieldMap.put("invoiceAmount3", gv.get("invoiceAmount"));
     invoiceAmount3 = gv.getDouble("invoiceAmount");

    }
    if ((recPeriod.compareTo(start4) >= 0) && (recPeriod.compareTo(end4) <= 0)) {
     fieldMap.put("invoiceAmount4", gv.get("invoiceAmount"));
     invoiceAmount4 = gv.getDouble("invoiceAmount");
    }
    // A null amount becomes zero so that the arithmetic below never unboxes null.
    if (invoiceAmount1 == null)
     invoiceAmount1 = new Double(0);
    if (invoiceAmount2 == null)
     invoiceAmount2 = new Double(0);
    if (invoiceAmount3 == null)
     invoiceAmount3 = new Double(0);
    if (invoiceAmount4 == null)
     invoiceAmount4 = new Double(0);

    // A variance stays 0 when its base amount is zero; otherwise 80 against 100 gives (80 - 100) /
    // 100 * 100 = -20.
    if (invoiceAmount2.doubleValue() != 0)
     variance1 = (invoiceAmount1 - invoiceAmount2)/invoiceAmount2 * 100;
    if (invoiceAmount4.doubleValue() != 0) {
     variance2 = (invoiceAmount3 - invoiceAmount4)/invoiceAmount4 * 100;
    }
    fieldMap.put("variance1", new Double(variance1));
    fieldMap.put("variance2", new Double(variance2));

    // skip records with no amount in any period
    if ((invoiceAmount1.doubleValue() == 0)&&(invoiceAmount2.doubleValue() == 0)&&
        (invoiceAmount3.doubleValue() == 0)&&(invoiceAmount4.doubleValue() == 0)) {

    } else
     enhancedList.add(fieldMap);

   }
  }
  System.out.println("enhanced list size = \n" + enhancedList.size());
  // The first call also sets per-row variances and publishes parameters; the grouped list replaces
  // this list at the end.
  this.setCurrentList(enhancedList);

  this.setGroupMap();
  // idx is the index of the last group field, and its level list is the one sorted and shown; with
  // no group fields idx is -1 and the print loop does not run.
  int idx = this.getGroupFields().size() - 1;
  List l = getLevelList(idx);
  for (int i = 0; i < idx + 1; i++)
   System.out.println("\ngroupField is: " + this.getGroupFields().get(i));
  System.out.println("list size after grouping is: " + l.size());

  if (getSortOption().equals("3") || getSortOption().equals("4")) { // sort options 3 and 4 sort by the period amount, then vendor code
   MapComparator comparator = new MapComparator();
   List sortFields = new LinkedList();
   if (getSortOption().equals("3")) {
    // Rows with equal amounts are ordered by vendorCode as the second sort field.
    sortFields.add(new SortField("invoiceAmount1", (short) 1));
    sortFields.add(new SortField("vendorCode", (short) 1));
   } else if (getSortOption().equals("4")) {
    sortFields.add(new SortField("invoiceAmount3", (short) 1));
    sortFields.add(new SortField("vendorCode", (short) 1));
   }
   comparator.setFieldList(sortFields);
   Collections.sort(l, comparator);

  }


  // The second call rebuilds variances from the grouped amounts and publishes the parameters
  // again.
  this.setCurrentList(l);

 }

 /**
  * Uses a calendar in the default time zone and adds 1 because Calendar.MONTH is zero-based, so
  * invoice dates use the same one-based months as the entered ranges and fiscal periods; a null
  * date gives "" like a row with no period.
  */
 private String makePeriodStringFromDate(Date recordDate) {
  if (recordDate == null)
   return "";
  GregorianCalendar cal = new GregorianCalendar();
  cal.setTime(recordDate);
  String year = "" + cal.get(GregorianCalendar.YEAR);
  String month = "" + (cal.get(GregorianCalendar.MONTH) + 1);
  return makePeriodString(year, month);
 }


 /**
  * A null part yields "", which sorts below every period string. Ordering by string only matches
  * calendar order when all years have the same number of digits, and a two-digit month is kept as
  * it is.
  */
 private String makePeriodString(String year, String month) {
  if (month == null || year == null)
   return "";
  if (month.length() == 1)
   month = "0" + month;
  return year + month;
 }


}
