/*
 * Backs a min/max stock report page: it holds the form's parameters, computes new minimum and
 * maximum balances for item and warehouse pairs from past monthly sales, and keeps display mode,
 * query history and running totals. calculateMinMax reads a WarehouseItem, sums ItemHistory
 * quantitySold over a window of usageBase months ending before the current business month, and
 * turns that into a daily average, min, max, reorder quantity and turns. It optionally stores the
 * new min/max, then appends a result map to resultList. setCurrentList hands that list on to the
 * inherited report code together with the parameters. clearTotals must run before any addToTotal
 * call, because totals starts as null.
 */
package com.fenvovex.page.ic;

import com.fenvovex.page.Page;
import com.fenvovex.rules.BaseValue;
import com.fenvovex.rules.WarehouseItemValue;
import com.fenvovex.util.JspFunctions;
import com.fenvovex.util.SimpleChecks;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericEntityException;
import org.ofbiz.entity.GenericValue;
import org.ofbiz.entity.condition.EntityComparisonOperator;
import org.ofbiz.entity.condition.EntityCondition;
import org.ofbiz.entity.condition.EntityConditionList;
import org.ofbiz.entity.condition.EntityExpr;
import org.ofbiz.entity.condition.EntityJoinOperator;

/**
 * One instance accumulates results across calls, so the parameter setters should run before
 * calculateMinMax for each batch of items.
 */
public class MinMaxPage extends Page 
{
	// These are the possible mode setting used by the JSP to display the correct data
	// query mode has the form, results mode has just the table, and summarize mode has just the
	// summary table.
  public static final int QUERY_MODE = 1;
  public static final int RESULTS_MODE = 2;
  public static final int SUMMARIZE_MODE = 3;
  
  // detail type indicates a regular results summary
  public static final int DETAIL_TYPE = 0;
  
  // summary type inicates a summary of results summary
  public static final int SUMMARY_TYPE = 1;
  
  // current mode
  private int mode = QUERY_MODE;
  
  // this list holds the query maps added so far; the last one is the most recent query
   public List queryMapList = new ArrayList();

  // this list contains the WarehouseItem records set for this page
  public List warehouseItemList = new ArrayList();
  
  /**
   * Holds one map per calculateMinMax call: the WarehouseItem fields plus the computed extras;
   * clearResults replaces it with an empty list.
   */
  public List resultList = new ArrayList();
  
  public String summaryField = "";
  
  public String summaryTable = "";
  
  /**
   * Keyed by field name; the double overloads cast stored values to Double and the long overloads
   * to Long, so each field must be totalled with only one numeric kind.
   */
  public Map totals = null;
  
  /**
   * Set by calculateMinMax: the business month is 1 to 12, and modifyYear/modifyMonth give how
   * many years back and which month the history window starts.
   */
  private int currentBusinessMonth = 0;
  
  private int currentBusinessYear = 0;
  
  private int modifyYear = 0;
  
  private int modifyMonth = 0;
  
  private boolean previousYears = false;
  
  public int orderFrequency = 0;
  public int safetyStock = 0;
  public int purchaseLeadTime = 0;
  /**
   * Number of past months of history that are summed and divided by to get the monthly average.
   */
  public int usageBase = 12;
  public boolean updateDb = false;
  public int growthRate = 0;
  /**
   * Floor applied to the new minimum; see calculateMinMax for when it also sets the maximum.
   */
  public int lowestMinimum = 1;
  
  public String warehouseCode = null;
  public String getDefaultWarehouseCode()
  {
    // Falls back on the default warehouse of the operator in the current session.
    String returnString = getSessionInfo().getOperator().getDefaultWarehouseCode();
    return(returnString);
  }
  
  public int reportOption = 1;
  
  private List groupList = null;
  
  public String getWarehouseCode()
  {
    // Lazily uses the operator's default only while no warehouse has been set; an explicit null
    // set later triggers the fallback again.
    if(warehouseCode == null)
      warehouseCode = getDefaultWarehouseCode();
    return warehouseCode;
  }
  
  public List getResultList()
  {
    return resultList;
  }
  
  public void setWarehouseCode(String wh)
  {
    warehouseCode = wh;
  }
  
  /**
   * Parses through Double so decimals truncate, e.g. "2.7" gives 2; null or empty gives 0, while
   * non-numeric text throws NumberFormatException.
   */
  public int stringToInt(String s)
  {
    if((s==null)||(s.length()==0))
      return(0);
    Double d = new Double(s);
    if( d == null )
      return(0);
    return(d.intValue());
  }
  
  public void setOrderFrequency(String orderFrequency)
  {
    this.orderFrequency = stringToInt(orderFrequency);
  }
  
  public int getOrderFrequency()
  {
    return(orderFrequency);
  }
  
  public void setSafetyStock(String s)
  {
    // Unlike the other numeric setters, blank input keeps the previous value instead of resetting
    // to 0.
    if ((s==null)||(s.trim().length()== 0))
      return;
    this.safetyStock = stringToInt(s);
  }
  
  public int getSafetyStock()
  {
    return(safetyStock);
  }
  
  public void setPurchaseLeadTime(String purchaseLeadTime)
  {
    this.purchaseLeadTime = stringToInt(purchaseLeadTime);
  }
  
  public int getPurchaseLeadTime()
  {
    return(purchaseLeadTime);
  }
  
  public void setUsageBase(String usageBase)
  {
    this.usageBase = stringToInt(usageBase);
  }
  
  public int getUsageBase()
  {
    return(usageBase);
  }
  
  public void setLowestMinimum(String lowestMinimum)
  {
    this.lowestMinimum = stringToInt(lowestMinimum);
  }
  
  public int getLowestMinimum()
  {
    return(lowestMinimum);
  }
  
  public void setGrowthRate(String growthRate)
  {
    if ((growthRate==null)||(growthRate.length()==0))
      this.growthRate = 0;
    else
      this.growthRate = stringToInt(growthRate);
  }
  
  public int getGrowthRate()
  {
    return(growthRate);
  }
  
  public String getUpdateDb()
  {
    if(updateDb == true)
      return("Y");
    return("N");
  }
  
  /**
   * Only ever switches the flag on; "N" or null leave it unchanged, so once true it stays true for
   * this page object.
   */
  public void setUpdateDb(String option)
  {
    if(option==null)
      return;
    if(option.equalsIgnoreCase("Y"))
      updateDb = true;
  }
  
  public Map getTotals()
  {
    return(totals);
  }
  
  public void clearResults()
  {
    this.resultList = new ArrayList();
  }
  
  public boolean getHasResults()
  {
    if(resultList.size()>0)
      return(true);
    return(false);
  }
  
  /**
   * Returns false on every path; the output is the map appended to resultList, plus an optional
   * database store.
   */
  public boolean calculateMinMax(String itemCode, String warehouseCode)
  {
    try
    {
      new SimpleChecks();
      Map conditionMap = new HashMap();
      conditionMap.put("itemCode", itemCode);
      conditionMap.put("warehouseCode", warehouseCode);
      GenericValue genericValue = getDelegator().findByPrimaryKey("WarehouseItem", conditionMap);
      WarehouseItemValue whItem = (WarehouseItemValue)genericValue;
      Double onHandQuantity = whItem.getDouble("quantity");
      int whPurchaseLeadTime = 0;
      // A nonzero lead time from the form overrides the warehouse's own lead time.
      if(whItem.getLong("purchaseLeadTime") != null)
        whPurchaseLeadTime = whItem.getLong("purchaseLeadTime").intValue();
      if(purchaseLeadTime != 0)
        whPurchaseLeadTime = purchaseLeadTime;
      //Find Range of Item History Records we need to look at
      GregorianCalendar gc = getCompanyInfo().getBusinessCal();
      currentBusinessMonth = gc.get(Calendar.MONTH);
      // Calendar.MONTH is zero-based, so one is added to match the 1 to 12 months in ItemHistory.
      currentBusinessMonth++;
      currentBusinessYear = gc.get(Calendar.YEAR);
      // Finds the window start by counting back usageBase months. Example: in month 3 with
      // usageBase 12, modifyYear is 0 and modifyMonth is 3-12=-9; the wrap below makes it year 1
      // back, month 3, so the window runs from March last year to February this year.
      if(usageBase > 12)
      {
        this.modifyYear = usageBase / 12;
        this.modifyMonth = usageBase - (modifyYear*12);
        this.modifyMonth = currentBusinessMonth - modifyMonth;
      }
      else
      {
        this.modifyYear = 0;
        this.modifyMonth = currentBusinessMonth - usageBase;
      }
      // A month of zero or less wraps into the previous year by adding 12.
      if(modifyMonth <= 0)
      {
        this.modifyYear++;
        this.modifyMonth = 12+modifyMonth;
      }
      if(modifyYear>0)
        previousYears = true;
      else
        previousYears = false;
      List conditions = new LinkedList();
      getDatabaseUtil().addToConditionString("ItemHistory", "warehouseCode", (String)whItem.get("warehouseCode"), conditions, false, false);
      getDatabaseUtil().addToConditionString("ItemHistory", "itemCode", (String)whItem.get("itemCode"), conditions, false, false);
      // Across a year boundary, a row matches if it is in the current year before the current
      // month, or in the start year from the start month on.
      if(previousYears == true)
      {
        EntityExpr yr1 = new EntityExpr("year", false, EntityComparisonOperator.EQUALS, new Long(""+this.currentBusinessYear), true);
        EntityExpr mo1 = new EntityExpr("month", false, EntityComparisonOperator.LESS_THAN, new Long(""+this.currentBusinessMonth), true);
        EntityExpr join1 = new EntityExpr(yr1, EntityJoinOperator.AND, mo1);
        EntityExpr yr2 = new EntityExpr("year", false, EntityComparisonOperator.EQUALS, new Long(""+(this.currentBusinessYear - this.modifyYear)), true);
        EntityExpr mo2 = new EntityExpr("month", false, EntityComparisonOperator.GREATER_THAN_EQUAL_TO, new Long(""+this.modifyMonth), true);
        EntityExpr join2 = new EntityExpr(yr2, EntityJoinOperator.AND, mo2);
        EntityExpr join3 = new EntityExpr(join1, EntityJoinOperator.OR, join2);
        conditions.add(join3);
      }
      else
      {
        // Within one year both tests must hold: same year, and a month from modifyMonth up to but
        // not including the current month; e.g. month 8 with usageBase 6 covers months 2 to 7.
        EntityExpr yr1 = new EntityExpr("year", false, EntityComparisonOperator.EQUALS, new Long(""+this.currentBusinessYear), true);
        EntityExpr mo1 = new EntityExpr("month", false, EntityComparisonOperator.LESS_THAN, new Long(""+this.currentBusinessMonth), true);
        EntityExpr join1 = new EntityExpr(yr1, EntityJoinOperator.AND, mo1);
        EntityExpr yr2 = new EntityExpr("year", false, EntityComparisonOperator.EQUALS, new Long(""+this.currentBusinessYear), true);
        EntityExpr mo2 = new EntityExpr("month", false, EntityComparisonOperator.GREATER_THAN_EQUAL_TO, new Long(""+this.modifyMonth), true);
        EntityExpr join2 = new EntityExpr(yr2, EntityJoinOperator.AND, mo2);
        EntityExpr join3 = new EntityExpr(join1, EntityJoinOperator.AND, join2);
        conditions.add(join3);
      }
      EntityCondition entityCondition = new EntityConditionList(conditions, EntityJoinOperator.AND);
      List orderBy = new ArrayList();
      orderBy.add("year DESC");
      orderBy.add("month DESC");
      // Sorted newest first; the sum below does not depend on the order.
      List history = getDelegator().findByCondition("ItemHistory", entityCondition, null, orderBy);
      double totalQuantity = 0.0;
      BaseValue historyRecord;
      for(int i=0;i<history.size();i++)
      {
        historyRecord = (BaseValue)history.get(i);
        totalQuantity += historyRecord.getAsDouble("quantitySold");
      }
      // Monthly average is total sold divided by usageBase; a negative result, from returns
      // outweighing sales, is clamped to zero.
      Double monthlyAverage = new Double(totalQuantity/SimpleChecks.getAsDouble(this.usageBase, getDelegator()));
      if (monthlyAverage.compareTo(new Double("0"))<0)
        monthlyAverage = new Double("0");
      monthlyAverage = getCompanyInfo().round(3, monthlyAverage);
      // Growth is a percentage applied to the monthly average, e.g. 10 with growthRate 5 becomes
      // 10.5.
      if(this.growthRate != 0)
      {
        monthlyAverage = new Double(monthlyAverage.doubleValue() + ((monthlyAverage.doubleValue()*this.growthRate)/new Double("100").doubleValue()));
        monthlyAverage = getCompanyInfo().round(3, monthlyAverage);
      }
      // the average for the item is the monthly figure divided by 23 work days
      Double itemAverage = new Double(monthlyAverage.doubleValue()/SimpleChecks.getAsDouble("23", getDelegator()));
      // Example: a monthly average of 46 gives a daily average of 2.0.
      itemAverage = getCompanyInfo().round(3, itemAverage);
      // Min covers lead time plus safety stock in days: 2.0 × (10 + 5) = 30. Max is the truncated
      // min plus two order cycles: 30 + 2 × 2.0 × 7 = 58 when orderFrequency is 7.
      Double tempNewMin = new Double(itemAverage.doubleValue()*(SimpleChecks.getAsDouble(whPurchaseLeadTime, getDelegator())+this.safetyStock));
      Double tempNewMax = new Double(tempNewMin.longValue() + (SimpleChecks.getAsDouble(2,getDelegator())*(itemAverage.doubleValue()*SimpleChecks.getAsDouble(this.orderFrequency, getDelegator()))));
      long newMin = tempNewMin.longValue();
      long newMax = tempNewMax.longValue();
      // When min truncates to 0 but there is some usage, min and max both become lowestMinimum;
      // with no usage both stay 0. A nonzero min is only raised to the floor, and max is left as
      // computed.
      if(newMin == 0)
      {
        if(itemAverage>new Double("0"))
        {
          newMin = this.lowestMinimum;
          newMax = newMin;
        }
      }
      else
      {
        if(newMin<this.lowestMinimum)
          newMin = this.lowestMinimum;
      }
      // Reorder quantity is the new min plus one order cycle, truncated: 30 + 2.0 × 7 = 44.
      Double tempReorderQuantity = new Double(newMin+itemAverage.doubleValue()*SimpleChecks.getAsDouble(this.orderFrequency, getDelegator()));
      Long reorderQuantity = new Long(tempReorderQuantity.longValue());
      Double tempTurns = new Double("0");
      // Turns annualise the monthly average against the on-hand quantity, e.g. 46 × 12 / 92 = 6,
      // and stay 0 when nothing is on hand.
      if(onHandQuantity > SimpleChecks.getAsDouble(0, getDelegator()))
        tempTurns = new Double((monthlyAverage.doubleValue()*SimpleChecks.getAsDouble(12, getDelegator()))/onHandQuantity.doubleValue());
      tempTurns = getCompanyInfo().round(0, tempTurns);
      Long turns = new Long(tempTurns.longValue());
      Map fieldValues = new HashMap();
      fieldValues.put("itemCode", (String)whItem.get("itemCode"));
      fieldValues.put("warehouseCode", (String)whItem.get("warehouseCode"));
      // Reads the record again to change it; oldMin and oldMax are captured before the new values
      // overwrite them.
      WarehouseItemValue warehouseItem = (WarehouseItemValue)getDatabaseUtil().getJustOne("WarehouseItem", fieldValues);
      Long oldMin = warehouseItem.getLong("minimumBalance");
      Long oldMax = warehouseItem.getLong("maximumBalance");
      warehouseItem.put("minimumBalance", new Long(newMin));
      warehouseItem.put("maximumBalance", new Long(newMax));
      // Without updateDb, the new min/max exist only in the result map and the record in memory.
      if(updateDb == true)  // now are we updating min/maxes back into the database ?
        warehouseItem.store();
      GenericValue item = getDelegator().getRelatedOne("Item", warehouseItem);
      String vendorCode = "";
      String itemDescription = "";
      // Without a related Item, vendor code and description stay as empty strings.
      if(item != null)
      {
        vendorCode = (String)item.get("vendorCode");
        itemDescription = item.getString("description1");
      }
      Map warehouseItemMap = warehouseItem.getAllFields();
      warehouseItemMap.put("vendorCode", vendorCode);
      warehouseItemMap.put("description1", itemDescription);
      warehouseItemMap.put("turns", turns);
      warehouseItemMap.put("oldMin", oldMin);
      warehouseItemMap.put("oldMax", oldMax);
      warehouseItemMap.put("reorderQuantity", reorderQuantity);
      warehouseItemMap.put("itemAverage", itemAverage);
      // Shows the overriding lead time in the result rather than the stored one.
      if(this.purchaseLeadTime != 0)
        warehouseItemMap.put("purchaseLeadTime", new Long(""+this.purchaseLeadTime));
      this.resultList.add(warehouseItemMap);
      // Passes the whole list, with freshly set parameters, on every call.
      this.setCurrentList(resultList);
      return(false);
    }
    catch(GenericEntityException gee)
    {
      // Database errors are only printed; the item then adds no row to resultList.
      System.out.println("MinMaxPage.calculateMinMax():"+gee.toString());
    }
    return(false);
  }
  
  public void setWarehouseItemList(List l)
  {
    warehouseItemList = l;
  }
  
  // clear Map containing totals
  public void clearTotals()
  {
    totals = new HashMap();
  }
  
  // add to a particular field in the total map
  // if field is not present, then simply add it to 0
  
  public void addToTotal(String field, Double amount)
  {
    // A null amount is ignored, so the field is not even created with zero.
    if(amount != null)
      addToTotal(field, amount.doubleValue());
  }
  
  public void addToTotal(String field, double amount)
  {
    // The first amount for a field starts its total; later amounts are added to it.
    Double d = (Double)totals.get(field);
    if(d==null)
    {
      d = new Double(amount);
    }
    else
    {
      d = new Double(amount + d.doubleValue());
    }
    totals.put(field, d);
  }
  
  public void addToTotal(String field, Long amount)
  {
    if(amount != null)
      addToTotal(field, amount.longValue());
  }
  
  public void addToTotal(String field, long amount)
  {
    Long d = (Long)totals.get(field);
    if(d==null)
    {
      d = new Long(amount);
    }
    else
    {
      d = new Long(amount + d.longValue());
    }
    totals.put(field, d);
  }
  
  //this passes the queryMapList to the JSP to see if we've done a search yet.
  // just return true if we have history... this means we've done a query before
  
  public boolean getHaveHistory()
  {
    // True only when two or more query maps are stored; a single query does not count.
    if(queryMapList.size()>=2)
      return(true);
    return(false);  // otherwise, it's false
  }
  
  // sets and gets the summary table.  a summary table is the table
  // name we are summarizing on.
  
  public String getSummaryTable()
  {
    return(summaryTable);
  }
  
  public void setSummaryTable(String summaryTable)
  {
    this.summaryTable = summaryTable;
  }
  
  // gets and sets the summary field being summarized
  
  public String getSummaryField()
  {
    return(summaryField);
  }
  
  public void setSummaryField(String summaryField)
  {
    this.summaryField = summaryField;
  }
  
  
  public void addQueryMap(Map queryMap)
  {
    this.queryMapList.add(queryMap);
  }
  
  public Map removeLastQueryMap()
  {
    // Throws IndexOutOfBoundsException when the list is empty, whereas getLastQueryMap returns
    // null.
    return((Map)queryMapList.remove(queryMapList.size()-1));
  }
  
  public Map getLastQueryMap()
  {
    if(queryMapList.size()>0)
      return((Map)queryMapList.get(queryMapList.size()-1));
    else
      return(null);
  }
  
  public boolean getSummarizeMode()
  {
    // Each of these three mode tests compares against getMode, so an override of getMode changes
    // them all.
    if(getMode() == SUMMARIZE_MODE)
      return(true);
    return(false);
  }
  
  public boolean getQueryMode()
  {
    if(getMode() == QUERY_MODE)
      return(true);
    return(false);
  }
  
  public boolean getResultsMode()
  {
    if(getMode() == RESULTS_MODE)
      return(true);
    return(false);
  }
  
  // mode gets and sets for which part of the JSP should be displayed
  
  
  public int getMode()
  {
    return mode;
  }
  
  public void setMode(int mode)
  {
    this.mode = mode;
  }

  public void setDelegator(GenericDelegator delegator)
  {
    // After the inherited setup, it sets the inherited report settings every time a delegator is
    // assigned: report type, output type and the fax flag.
    super.setDelegator(delegator);
    reportType = "minMax";
    this.outputType = "B";
    faxOk = "Y";
  }

  public void setCurrentList(List l)
  {
    super.setCurrentList(l);
    // The pattern "hh" gives a 12-hour clock, and the pattern has no AM/PM marker.
    SimpleDateFormat dateformat = new SimpleDateFormat("MM/dd/yy hh:mm:ss");
    addParameter("companyInfo", getCompanyInfo());
    addParameter("dateAndTime", dateformat.format(new Date()));
    // Adds the values as they stand at this call, so parameters changed after the last
    // calculateMinMax are not reflected until the next call.
    addParameter("orderFrequency", orderFrequency);
    addParameter("safetyStock", safetyStock);
    addParameter("purchaseLeadTime", purchaseLeadTime);
    addParameter("usageBase", usageBase);
  }
  
  public void setReportFile()
  {
    // find the Jasper report to run
    setReportFileName("minMaxReport.jasper");
  }
  
  public void setAllCsvFields()
  {
    // Each entry pairs a result-map key with a resource label key and, for numbers, a JspFunctions
    // format; the keys match those put into each result map, plus WarehouseItem fields.
    List l = new ArrayList();
    l.add(setCsvField("itemCode", "item.code", null, null));
    l.add(setCsvField("quantity", "minMax.quantityOnHand", null, JspFunctions.QUANTITY));
    l.add(setCsvField("quantityOnOrder", "minMax.quantityOnOrder", null, JspFunctions.QUANTITY));
    l.add(setCsvField("oldMin", "minMax.oldMin", null, JspFunctions.QUANTITY));
    l.add(setCsvField("oldMax", "minMax.oldMax", null, JspFunctions.QUANTITY));
    l.add(setCsvField("minimumBalance", "minMax.newMin", null, JspFunctions.QUANTITY));
    l.add(setCsvField("maximumBalance", "minMax.newMax", null, JspFunctions.QUANTITY));
    l.add(setCsvField("reorderQuantity", "minMax.reorder", null, JspFunctions.QUANTITY));
    l.add(setCsvField("vendorCode", "item.vendorCode", null, null));
    l.add(setCsvField("itemAverage", "minMax.itemAverage", null, JspFunctions.QUANTITY));
    l.add(setCsvField("purchaseLeadTime", "minMax.lead", null, JspFunctions.QUANTITY));
    l.add(setCsvField("turns", "minMax.turns", null, JspFunctions.INTEGER));
    setCsvFields(l);
  }
  
  public void setGroupList(List l)
  {
    // Only stored and returned here; nothing else in this class reads it.
    groupList = l;
  }
  
  public List getGroupList()
  {
    return(groupList);
  }
}
