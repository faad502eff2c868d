/*
 * Builds an item analysis report over warehouse items. doQuery joins warehouse item calculations
 * with item records, filters them by the page's current and warehouse conditions, orders them by
 * the sort option, and passes the open iterator to getAnalysisList. For each row, getAnalysisList
 * reads monthly sales history through calculateMonthlyQuantity and derives average and weighted
 * monthly use, days of supply and a recommended purchase quantity. It drops rows the report option
 * excludes and, when PO creation is on, inserts or updates a PoAutoGeneration row. The sort option
 * and warehouse conditions must be set before doQuery or setCurrentList reads them, and setTotals,
 * getSummaryAnalysisList and setReportFile shape the result for the chosen report layout.
 */
package com.fenvovex.page.ic;

import com.fenvovex.page.SummaryPage;
import com.fenvovex.rules.BaseValue;
import com.fenvovex.rules.CompanyInfo;
import com.fenvovex.rules.Item;
import com.fenvovex.rules.ItemAnalysisViewValue;
import com.fenvovex.rules.ItemHistoryValue;
import com.fenvovex.rules.ItemValue;
import com.fenvovex.rules.ItemVendorValue;
import com.fenvovex.util.JspFunctions;
import com.fenvovex.util.MapComparator;
import com.fenvovex.util.MapMaker;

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

import org.ofbiz.base.util.UtilMisc;
import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericEntityException;
import org.ofbiz.entity.condition.EntityConditionList;
import org.ofbiz.entity.condition.EntityExpr;
import org.ofbiz.entity.condition.EntityJoinOperator;
import org.ofbiz.entity.condition.EntityOperator;
import org.ofbiz.entity.model.DynamicViewEntity;
import org.ofbiz.entity.model.ModelKeyMap;
import org.ofbiz.entity.util.EntityListIterator;

/**
 * <p/>Page class to display Item Analysis information.</p>
 */
public class ItemAnalysisReport extends SummaryPage {

  /**
   * Mode value for the short report; getShortReportMode compares the inherited mode with it and
   * setShortReportMode assigns it.
   */
  public static final int SHORT_REPORT = 4;

  /**
   * <code>reportOption</code> reportOption value
   */
  private String reportOption = "A";

  /**
   * <code>sortOption</code> option selecting the sort order
   */
  private int sortOption = 1;

  /**
   * Sort columns for the item query, built only by setSortOption; it stays null until that setter
   * runs, and doQuery passes it as the query's order.
   */
  private List orderByList = null;

  /**
   * <code>monthsOfHistory</code> the months of history
   */
  private int monthsOfHistory = 12;

  /**
   * <code>createPOFlag</code> flag for creating po
   */
  private boolean createPOFlag = false;

  /**
   * <code>showItemTotals</code> boolean for showing item totals
   */
  private boolean showItemTotals = false;

  /**
   * <code>showItemFlag</code> showItemFlag Y or N
   */
  private String showItemFlag = "N";

  /**
   * <code>warehouseConditions</code> conditions from warehouses used by query
   */
  List warehouseConditions = null;

  /**
   * Days-available ceiling for report option E: rows whose computed days available exceed it are
   * dropped.
   */
  private int supplyDays1 = 10;

  /**
   * Days-available floor for report option F: rows whose computed days available fall below it are
   * dropped.
   */
  private int supplyDays2 = 10;

  /**
   * <p/>Returns value of reportOption</p>
   *
   * @return reportOption
   */
  public String getReportOption() {
    return reportOption;
  }

  /**
   * <p/>Sets value of reportOption</p>
   *
   * @param value reportOption value
   */
  public void setReportOption(String value) {
    // Null keeps the current option, so a missing request value keeps the default A; any option
    // other than B to F filters no rows.
    if (value != null) {
      reportOption = value;
    }
  }

  /**
   * <p/>Gets value of supplyDays1</p>
   *
   * @return supplyDays1 value
   */
  public int getSupplyDays1() {
    return supplyDays1;
  }

  /**
   * <p/>Returns value of supplyDays2</p>
   *
   * @return supplyDays2 value
   */
  public int getSupplyDays2() {
    return supplyDays2;
  }

  /**
   * <p/>Sets value of supplyDays1</p>
   *
   * @param value supplyDays1 value
   */
  public void setSupplyDays1(String value) {
    if (value != null) {
      // Integer.parseInt throws NumberFormatException on non-numeric text; null keeps the default
      // of 10.
      supplyDays1 = Integer.parseInt(value);
    }
  }

  /**
   * <p/>Sets value of supplyDays2</p>
   *
   * @param value supplyDays2 value
   */
  public void setSupplyDays2(String value) {
    if (value != null) {
      // Same parsing rule as supplyDays1: null keeps 10, non-numeric text throws.
      supplyDays2 = Integer.parseInt(value);
    }
  }

  /**
   * <p/>Returns value of sortOption</p>
   *
   * @return sortOption
   */
  public int getSortOption() {
    return sortOption;
  }

  /**
   * <p/>Sets value of sortOption and builds the matching order by list</p>
   *
   * @param value sortOption value
   */
  public void setSortOption(String value) {
    if (value != null) {
      // Parsed with Integer.parseInt, so non-numeric text throws; null keeps the previous option,
      // but the order list below is still rebuilt from it.
      sortOption = Integer.parseInt(value);
    }

    // A fresh list is built on every call, and every case ends with itemCode so ties break by
    // item; an option outside 1 to 6 leaves the list empty, which gives the query no ordering.
    orderByList = new LinkedList();
    switch (sortOption) {
      case 1:
        orderByList.add("itemCode");
        break;
      case 2:
        orderByList.add("vendorCode");
        orderByList.add("itemCode");
        break;
      case 3:
        orderByList.add("vendorCode");
        orderByList.add("sequence");
        orderByList.add("itemCode");
        break;
      case 4:
        orderByList.add("sequence");
        orderByList.add("itemCode");
        break;
      case 5:
        orderByList.add("merchandiseClassCode");
        orderByList.add("itemCode");
        break;
      case 6:
        orderByList.add("manufacturer");
        orderByList.add("vendorCode");
        orderByList.add("merchandiseClassCode");
        orderByList.add("itemCode");
        break;
      default:
        break;
    }
  }

  /**
   * Returns the primary sort column, the first entry setSortOption put in the list; for option 3
   * that is vendorCode.
   */
  public String getSortField() {
    return (String) orderByList.get(0);
  }

  public List getOrderByList() {
    return orderByList;
  }

  /**
   * <p/>Returns value of monthsOfHistory</p>
   *
   * @return monthsOfHistory
   */
  public int getMonthsOfHistory() {
    return monthsOfHistory;
  }

  /**
   * <p/>Sets value of monthsOfHistory</p>
   *
   * @param value monthsOfHistory value
   */
  public void setMonthsOfHistory(String value) {
    if (value != null) {
      // Null keeps the default of 12; the value caps each item's own months of history and limits
      // how many slots calculateMonthlyQuantity fills.
      monthsOfHistory = Integer.parseInt(value);
    }
  }

  /**
   * <p/>Sets value of createPOFlag</p>
   *
   * @param option option value
   */
  public void setCreatePOFlag(String option) {
    if (option != null) {
      // Only the exact text Y turns PO creation on; any other non-null value turns it off, and
      // null leaves it unchanged.
      if (option.equals("Y")) {
        createPOFlag = true;
      } else {
        createPOFlag = false;
      }
    }

  }

  /**
   * <p/>Returns value of createPOFlag</p>
   *
   * @return createPOFlag
   */
  public boolean getCreatePOFlag() {
    return createPOFlag;
  }

  /**
   * <p/>Sets value of showItemTotals</p>
   *
   * @param option option value
   */
  public void setShowItemTotals(String option) {
    if (option != null) {
      // Same rule as setCreatePOFlag: exact Y gives true, other text gives false, and null changes
      // nothing.
      if (option.equals("Y")) {
        showItemTotals = true;
      } else {
        showItemTotals = false;
      }
    }
  }

  /**
   * <p/>Returns value of showItemTotals</p>
   *
   * @return showItemTotals
   */
  public boolean getShowItemTotals() {
    return showItemTotals;
  }

  /**
   * <p/>Sets value of showItemFlag</p>
   *
   * @param option option value
   */
  public void setShowItemFlag(String option) {
    if (option != null) {
      // Stored as given and copied onto each row that getAnalysisList keeps.
      showItemFlag = option;
    }
  }

  /**
   * <p/>Returns value of showItemFlag
   *
   * @return showItemFlag
   */
  public String getShowItemFlag() {
    return showItemFlag;
  }

  /**
   * <p/>Sets value of warehouseConditions</p>
   *
   * @param conditions conditions value
   */
  public void setWarehouseConditions(List conditions) {
    // Held by reference; doQuery and setCurrentList both iterate this list, so it must be set
    // before either runs.
    warehouseConditions = conditions;
  }

  /**
   * <p/>Returns value of warehouse conditions</p>
   *
   * @return warehouseConditions
   */
  public List getWarehouseConditions() {
    return warehouseConditions;
  }


  /**
   * <p/>Produces the item analysis report</p>
   *
   * @param itemListIterator iterator over the warehouse item records
   * @return List of ItemAnalysisViewValue objects with the calculated values set
   * @throws Exception database exception
   */
  public List getAnalysisList(EntityListIterator itemListIterator) throws Exception {

    // Walks the iterator once and keeps only rows that pass the report-option filters; each kept
    // row is the iterator's own value object, updated in place with the computed figures.
    List newList = new LinkedList();

    ItemAnalysisViewValue warehoueItem = null;
    int count = 0;
    int temp2;
    int temp3;
    double temp;

    while ((warehoueItem = (ItemAnalysisViewValue) itemListIterator.next()) != null) {

      ItemValue record = warehoueItem.getItem();

      //keep the session alive during long runs
      if ((count != 0) && (count % 2000 == 0)) {
        // count is checked before it is incremented, so the heartbeat fires on the 2001st row, the
        // 4001st row and so on, never on the first.
        getSessionInfo().setLastHeartBeat();
      }
      count++;

      // First-pass filters on stock levels: B keeps only items below minimum balance, C keeps only
      // items above maximum balance, and F keeps only items with positive available quantity.
      if (reportOption.equals("B") && (warehoueItem.getAsDouble("quantityAvailable"))
              >= (warehoueItem.getAsDouble("minimumBalance"))) {
        continue;
      } else if (reportOption.equals("C") && (warehoueItem.getAsDouble("quantityAvailable"))
              <= (warehoueItem.getAsDouble("maximumBalance"))) {
        continue;
      } else if (reportOption.equals("F") && (warehoueItem.getAsDouble("quantityAvailable")) <= 0) {
        continue;
      }

      // Slot 0 holds the month before the business month and each later slot one month earlier;
      // only the first monthsOfHistory slots are filled.
      double[] monthlyQuantity = calculateMonthlyQuantity(record.getString("itemCode"),
              warehoueItem.getString("warehouseCode"));

      double avgUsePerMonth = 0.0;
      double weightedAvgUsePerMonth = 0.0;
      long purchaseQuantity = 0;
      long numberOfdaysOnHand = 0;
      long numberOfdaysAvailable = 0;
      long numberOfdaysMaximum = 0;
      long numberOfdaysMinimum = 0;
      Date lastPoDateReport = null;

      lastPoDateReport = warehoueItem.getDate("lastPoDate");

      //get last PO date, if null,  set 12/31/99
      if (lastPoDateReport == null) {
        // Calendar months are zero-based, so 11 here is December.
        lastPoDateReport = new GregorianCalendar(1999, 11, 31).getTime();
      }
      String recommendPurchase = "";

      int itemMonthsOfHistory = 0;

      //get months of history from the warehouse item record
      if ((warehoueItem.getLong("monthsOfHistory")) != null) {
        // A null monthsOfHistory on the row counts as zero, which leaves both averages at 0.0.
        itemMonthsOfHistory = warehoueItem.getLong("monthsOfHistory").intValue();
      }

      //if months of history > parameter, then set it to the length of the parameter
      if (itemMonthsOfHistory > monthsOfHistory) {
        itemMonthsOfHistory = monthsOfHistory;
      }

      //if history is not 0
      if (itemMonthsOfHistory != 0) {
        temp = 0.0;

        // Example: with 12 months of item history and twelve slots summing to 240, the average is
        // 240 / 12 = 20.0 before rounding.
        for (int i = 0; i < monthsOfHistory; i++) {
          temp = temp + monthlyQuantity[i];
        }
        //calculate the average per month
        avgUsePerMonth = temp / itemMonthsOfHistory;
        avgUsePerMonth = getCompanyInfo().round(2, avgUsePerMonth);
      }


      //calculate weighted avg per month
      temp = 0;
      temp2 = 0;
      temp3 = 0;


      // The newest month gets the largest weight. With three months of history and slots 10, 20,
      // 30, temp is 10*3 + 20*2 + 30*1 = 100 and temp3 is 3+2+1 = 6, giving 100 / 6.
      for (int i = itemMonthsOfHistory; i > 0; i--) {
        temp = temp + (monthlyQuantity[temp2] * i);
        temp2++;
        temp3 += i;
      }

      // temp3 is zero only when the item has no months of history; this branch avoids the 0 / 0
      // division in that case.
      if (temp3 == 0) {
        weightedAvgUsePerMonth = 0.0;
      } else {
        weightedAvgUsePerMonth = (temp / temp3);
      }

      weightedAvgUsePerMonth = getCompanyInfo().round(2, weightedAvgUsePerMonth);

      //calculate average use per day
      double averageUse = avgUsePerMonth / 23;

      averageUse = getCompanyInfo().round(6, averageUse);

      //calculate NumberOfDaysOnHand
      numberOfdaysOnHand = 999;
      // Day counts truncate toward zero through the long cast and cap at 999; quantity 50 at 2.0 a
      // day gives 25 days, and zero use leaves on-hand at 999.
      if (averageUse != 0) {
        numberOfdaysOnHand = (long) (warehoueItem.getAsDouble("quantity") / averageUse);
        if (numberOfdaysOnHand > 999) {
          numberOfdaysOnHand = 999;
        }
      }

      //calulcate NumberOfDaysAvailable
      numberOfdaysAvailable = 999;
      if (averageUse != 0) {
        numberOfdaysAvailable = (long) (warehoueItem.getAsDouble("quantityAvailable") / averageUse);
        if (numberOfdaysAvailable > 999) {
          numberOfdaysAvailable = 999;
        }
      }

      //calculate NumberOfDaysMinimum
      numberOfdaysMinimum = 0;
      // Unlike the on-hand and available counts, the minimum and maximum day counts stay 0 when
      // there is no use.
      if (averageUse != 0) {
        numberOfdaysMinimum = (long) (warehoueItem.getAsDouble("minimumBalance") / averageUse);
        if (numberOfdaysMinimum > 999) {
          numberOfdaysMinimum = 999;
        }
      }

      //calculate NumberOfDaysMaximum
      numberOfdaysMaximum = 0;
      if (averageUse != 0) {
        numberOfdaysMaximum = (long) (warehoueItem.getAsDouble("maximumBalance") / averageUse);
        if (numberOfdaysMaximum > 999) {
          numberOfdaysMaximum = 999;
        }
      }

      // A null package size on the row means single units.
      long purchasePackageUnits = 1;
      if (warehoueItem.getLong("purchasePackageUnits") != null) {
        purchasePackageUnits = warehoueItem.getLong("purchasePackageUnits").longValue();
      }

      //calculate recommended purchase quantity
      if (warehoueItem.getAsDouble(
              "quantityAvailable") < warehoueItem.getAsDouble("minimumBalance")) {

        // Below minimum balance, flag 1 marks a recommended purchase; it is cleared below if the
        // computed quantity comes to zero.
        recommendPurchase = "1";

        // A package size of 0 is forced to 1 here, so the division below is never by zero.
        if (purchasePackageUnits == 0) {
          purchasePackageUnits = 1;
        }

        // The reorder target is the midpoint of minimum and maximum balance, so min 10 and max 30
        // give 20.
        double reorderPoint = getCompanyInfo().round(4,
                (warehoueItem.getAsDouble("minimumBalance") + warehoueItem.getAsDouble(
                        "maximumBalance")) / 2);

        // Adding .999999 before the long cast rounds a positive package count up. With target 20,
        // 5 available, 2 on order and packages of 4, (20 - 5 - 2) / 4 = 3.25 becomes 4 packages,
        // or 16 units. A negative shortfall truncates toward zero and is clamped to 0 below.
        long tempValue = (long) ((reorderPoint
                - warehoueItem.getAsDouble("quantityAvailable")
                - warehoueItem.getAsDouble("quantityOnOrder"))
                / purchasePackageUnits + .999999);

        if (tempValue < 0) {
          tempValue = 0;
        }

        // The quantity is a whole number of packages.
        purchaseQuantity = tempValue * purchasePackageUnits;

        if (purchaseQuantity == 0) {
          recommendPurchase = "";
        }

      } else {
        // At or above minimum balance, flag 2 is set when net stock covers fewer days than the
        // purchase lead time, and a quantity is still computed whenever stock sits under the
        // midpoint target.
        double condition = 0.0;

        if (averageUse != 0) {
          condition = (warehoueItem.getAsDouble("quantityAvailable")
                  - warehoueItem.getAsDouble("quantityOnOrder")) / averageUse;
        }

        // condition is days of supply from available minus on-order quantity; zero or negative
        // days, including the no-use case, never set the flag. With 12 available, 2 on order and
        // 2.0 a day, that is 5 days, flagged when the lead time exceeds 5.
        if (condition < (warehoueItem.getAsDouble("purchaseLeadTime")) && condition > 0) {
          recommendPurchase = "2";
        }

        //calculate number of purchase packages needed
        long tempValue = 0;
        // Here a zero package size is not replaced: the package count stays 0, so the quantity is
        // 0 and the flag is cleared. With min 10, max 30, 12 available, none on order and packages
        // of 5, (20 - 12) / 5 = 1.6 rounds up to 2 packages, or 10 units.
        if (purchasePackageUnits != 0) {

          double reorderPoint = getCompanyInfo()
                  .round(4, (warehoueItem.getAsDouble("minimumBalance")
                  + warehoueItem.getAsDouble("maximumBalance")) / 2);

          tempValue = (long) (
                  (reorderPoint
                  - (warehoueItem.getAsDouble("quantityAvailable") + warehoueItem.getAsDouble(
                          "quantityOnOrder")))
                  / purchasePackageUnits + .999999);
        }

        if (tempValue < 0) {
          tempValue = 0;
        }
        purchaseQuantity = tempValue * purchasePackageUnits;
        if (purchaseQuantity == 0) {
          recommendPurchase = "";
        }
      }

      // Second-pass filters on computed values: D drops rows with no purchase quantity, E drops
      // rows with more than supplyDays1 days available, and F drops rows with fewer than
      // supplyDays2.
      if ((reportOption.equals("D") && purchaseQuantity <= 0)
              || (reportOption.equals("E") && numberOfdaysAvailable > supplyDays1)
              || (reportOption.equals("F") && numberOfdaysAvailable < supplyDays2)) {
        continue;
      } else {
        if (createPOFlag) {
          // PO creation first rounds the quantity up to the vendor's unit multiple, so the
          // quantity set on the row below is the rounded one.
          String vendorCode = record.getString("vendorCode");
          purchaseQuantity = calculateVendorWholeUnits(purchaseQuantity,
                  record.getString("itemCode"),
                  vendorCode);

          // A PoAutoGeneration row is written only for items with a non-empty vendor code; cost
          // falls back to 0.0 when no ItemVendor row exists for the pair.
          if (vendorCode != null && !vendorCode.isEmpty()) {
            ItemVendorValue itemVendor = (ItemVendorValue) getDelegator().findByPrimaryKey(
                    "ItemVendor", MapMaker.get("itemCode", record.getString("itemCode"), "vendorCode", vendorCode));

            Double cost = new Double(0.0);
            if (itemVendor != null) {
              cost = new Double(itemVendor.getCostEachVendor());
            }

            Item item = new Item(record);
            Double weight = item.getShippingWeight();
            // All three sales figures come from ItemHistory for the same item and warehouse: the
            // last business month, the business year so far, and the prior year through the same
            // month.
            Double lastMonthSales = getLastMonthQuantity(record.getString("itemCode"), warehoueItem.getString("warehouseCode"));
            Double yearToDateSales = getCurrentYearToDateQuantity(record.getString("itemCode"), warehoueItem.getString("warehouseCode"));
            Double priorYearToDateSales = getLastYearToDateQuantity(record.getString("itemCode"), warehoueItem.getString("warehouseCode"));

            if (lastMonthSales == null) {
              lastMonthSales = new Double(0.0);
            }
            if (yearToDateSales == null) {
              yearToDateSales = new Double(0.0);
            }
            if (priorYearToDateSales == null) {
              priorYearToDateSales = new Double(0.0);
            }

            Map poMap = new HashMap();
            poMap.put("itemCode", record.getString("itemCode"));
            poMap.put("vendorCode", vendorCode);
            poMap.put("warehouseCode", warehoueItem.getString("warehouseCode"));

            // Insert-or-update keyed by item, vendor and warehouse. The key map serves first as
            // the lookup condition and then, with the values added, as the new row's fields; an
            // existing row has its quantity, cost, weight and sales figures overwritten and
            // stored.
            BaseValue bv = (BaseValue) getDatabaseUtil().getJustOneNullIfAbsent("PoAutoGeneration", poMap);
            if (bv == null) {
              poMap.put("newQuantity", purchaseQuantity);
              poMap.put("cost", cost);
              poMap.put("weight", weight);
              poMap.put("lastMonthSales", lastMonthSales);
              poMap.put("yearToDateSales", yearToDateSales);
              poMap.put("priorYearToDateSales", priorYearToDateSales);
              bv = (BaseValue) getDatabaseUtil().getDelegator().create("PoAutoGeneration", poMap);
            } else {
              bv.set("newQuantity", Long.valueOf(purchaseQuantity));
              bv.set("cost", cost);
              bv.set("weight", weight);
              bv.set("lastMonthSales", lastMonthSales);
              bv.set("yearToDateSales", yearToDateSales);
              bv.set("priorYearToDateSales", priorYearToDateSales);
              bv.store();
            }
          }
        }

        // No copy is made: the iterator's value object itself is updated and added to the result
        // list.
        ItemAnalysisViewValue newAnalysisView = warehoueItem;

        //set calculated values to analysis view object

        newAnalysisView.setAvgUsePerMonth(avgUsePerMonth);
        newAnalysisView.setWeightedAvgUsePerMonth(weightedAvgUsePerMonth);
        newAnalysisView.setNumberOfdaysOnHand(numberOfdaysOnHand);
        newAnalysisView.setNumberOfdaysAvailable(numberOfdaysAvailable);
        newAnalysisView.setNumberOfdaysMaximum(numberOfdaysMaximum);
        newAnalysisView.setNumberOfdaysMinimum(numberOfdaysMinimum);
        newAnalysisView.setPurchaseQuantity(purchaseQuantity);
        newAnalysisView.setPurchaseCost(purchaseQuantity);
        newAnalysisView.setRecommendPurchase(recommendPurchase);
        newAnalysisView.setLastPoDateReport(lastPoDateReport);
        newAnalysisView.setShowItemFlag(showItemFlag);
        newAnalysisView.setSortOption(sortOption);

        newList.add(newAnalysisView);
      }
    }

    // The iterator is closed only after the last row, so the caller must not read from it after
    // this method returns.
    itemListIterator.close();

    return newList;
  }


  /**
   * <p/>Method calculates monthly  quantity</p>
   *
   * @param itemCode      item code
   * @param warehouseCode warehouse code
   * @return array of monthly quantities sold, most recent month first
   */

  public double[] calculateMonthlyQuantity(String itemCode, String warehouseCode) throws Exception {

    List conditions;
    // Fixed at 24 slots; Java zero-fills the array, so months with no history row, and slots past
    // the last row read, stay 0.0.
    double[] monthlyQuantity = new double[24];
    int numberOfMonths;
    int historyIndex = 0;
    ItemHistoryValue itemHistory;

    Calendar calendar = new GregorianCalendar();
    // The business date from company info, not the system clock, anchors the month cursor, which
    // steps back one month per filled slot.
    calendar.setTime(getCompanyInfo().getBusinessDate());

    int currentYear = calendar.get(Calendar.YEAR);
    int currentMonth = calendar.get(Calendar.MONTH) + 1;

    //query conditions
    conditions = new LinkedList();

    conditions.add(new EntityExpr("itemCode", EntityOperator.EQUALS, itemCode));
    conditions.add(new EntityExpr("warehouseCode", EntityOperator.EQUALS, warehouseCode));

    // Start year condition
    conditions.add(new EntityExpr("year", EntityOperator.GREATER_THAN_EQUAL_TO, new Integer(currentYear - 2)));

    // End Year condition
    conditions.add(new EntityExpr("year", EntityOperator.LESS_THAN_EQUAL_TO, new Integer(currentYear)));

    // Rows come newest first, so the loop can place each one by counting months back from the
    // cursor; the year conditions cover the business year and the two years before it.
    List orderBy = new LinkedList();
    orderBy.add("year DESC");
    orderBy.add("month DESC");


    Map getListMap = new HashMap();
    getListMap.put("entityName", "ItemHistory");
    getListMap.put("conditions", conditions);
    getListMap.put("orderBy", orderBy);

    EntityConditionList entityConditions = null;
    if (conditions.size() > 0) {
      entityConditions = new EntityConditionList(conditions, EntityJoinOperator.AND);
    }

    EntityListIterator listIterator = getDelegator().
            findListIteratorByCondition("ItemHistory", entityConditions, null, orderBy);


    itemHistory = (ItemHistoryValue) listIterator.next();

    while (itemHistory != null) {
      int historyYear = currentYear;
      int historyMonth = currentMonth;

      // A null year or month falls back to the cursor's own value.
      if (itemHistory.getLong("year") != null) {
        historyYear = itemHistory.getLong("year").intValue();
      }
      if (itemHistory.getLong("month") != null) {
        historyMonth = itemHistory.getLong("month").intValue();
      }

      // Months between the cursor and this row. The cursor can reach 0 or below at the decrement
      // after each stored row, but 12 * year + month still gives the right distance, since month 0
      // of a year equals December of the year before.
      numberOfMonths = (12 * (currentYear - historyYear)) + (currentMonth - historyMonth);

      //fill if there is no history
      while (numberOfMonths > 1 && historyIndex < monthsOfHistory) {
        // Gap fill: while the row is more than one month behind the cursor, the current slot gets
        // 0.0 and the cursor steps back. With a March business date and a newest row for December,
        // slots 0 and 1 (February and January) get 0.0 and December lands in slot 2.
        monthlyQuantity[historyIndex] = 0.0;
        historyIndex++;
        currentMonth--;
        if (currentMonth == 0) {
          currentMonth = 12;
          currentYear--;
        }
        numberOfMonths = (12 * (currentYear - historyYear)) + (currentMonth - historyMonth);
      }

      // Stops reading once monthsOfHistory slots are used; later slots keep their zeros.
      if (historyIndex >= monthsOfHistory) {
        break;
      }
      // A row for the cursor month and a row for the month before it both land in the current
      // slot.
      monthlyQuantity[historyIndex] = itemHistory.getAsDouble("quantitySold");

      historyIndex++;
      currentMonth--;

      itemHistory = (ItemHistoryValue) listIterator.next();
    }

    listIterator.close();

    return monthlyQuantity;
  }

  /**
   * <p/>Rounds the purchase quantity to whole vendor units</p>
   *
   * @param quantity   purchase quantity
   * @param itemCode   item code
   * @param vendorCode vendor code
   * @return purchase quantity
   */
  public long calculateVendorWholeUnits(long quantity, String itemCode, String vendorCode)
          throws Exception {

    // Looks up the item-vendor pair by primary key; an unknown pair, or an eachVendor that is
    // null, zero or negative, leaves the quantity unchanged.
    ItemVendorValue record = (ItemVendorValue) getDelegator().findByPrimaryKey("ItemVendor",
            MapMaker.get("itemCode", itemCode, "vendorCode", vendorCode));

    //if vendor wasn't found, return qty passed
    if (record == null) {
      return quantity;
    }

    //get 'each vendor' count
    int eachVendor = 1;
    if (record.getLong("eachVendor") != null && record.getLong("eachVendor").intValue() > 0) {
      eachVendor = record.getLong("eachVendor").intValue();
    }
    if (eachVendor == 1) {
      return quantity;
    }


    // Rounds the vendor unit count away from zero by adding or subtracting .9999 before
    // truncating. 10 units at 4 each gives 2.5, then 3.4999, then 3 vendor units, or 12 in all; an
    // exact 8 stays 8.
    double vendorQuantity = (double) quantity / eachVendor;
    if (vendorQuantity >= 0) {
      vendorQuantity = vendorQuantity + .9999;
    } else {
      vendorQuantity = vendorQuantity - .9999;
    }

    // The cast applies to vendorQuantity before the multiplication, so the unit count is truncated
    // first.
    quantity = (long) vendorQuantity * eachVendor;

    return quantity;
  }

  public boolean getShortReportMode() {
    return (this.getMode() == SHORT_REPORT);
  }

  public void setShortReportMode(boolean shortReportMode) {
    // Passing false leaves the mode as it is; it does not switch out of short report mode.
    if (shortReportMode) {
      this.setMode(SHORT_REPORT);
    }
  }

  public void setReportFile() {
    // Picks the layout from the sort option, then lets summarize mode, or failing that short
    // report mode, replace it; summarize mode wins when both are on.
    if (sortOption == 2) {
      setReportFileName("itemAnalysisReportItem.jasper");
    } else if (sortOption == 5) {
      setReportFileName("itemAnalysisReportMerch.jasper");
    } else if (sortOption == 6) {
      setReportFileName("itemAnalysisReportManufacture.jasper");
    } else {
      setReportFileName("itemAnalysisReport.jasper");
    }

    if (getSummarizeMode()) {
      setReportFileName("itemAnalysisReportSummarize.jasper");
    } else if (getShortReportMode()) {
      setReportFileName("itemAnalysisShortReport.jasper");
    }
  }

  private String summarizeOption = "0";

  public void setSummarizeOption(String value) {
    // Unlike the other setters, this stores null as given.
    summarizeOption = value;
  }

  public String getSummarizeOption() {
    return summarizeOption;
  }

  @Override
  public void setCurrentList(List list) {
    // Report parameters are added each time the list is set; the time stamp uses the server clock,
    // and hh is the 12-hour field with no AM/PM marker.
    super.setCurrentList(list);
    SimpleDateFormat dateformat;
    dateformat = new SimpleDateFormat("MM/dd/yy hh:mm:ss");

    addParameter("companyInfo", getCompanyInfo());
    addParameter("dateAndTime", dateformat.format(new Date()));
    addParameter("reportOption", reportOption);
    addParameter("monthsOfHistory", monthsOfHistory);
    addParameter("summarizeOption", summarizeOption);

    // queryCondition lists the warehouse conditions, then the current ones, each as its toString
    // followed by a comma and a space.
    List conditionList = getWarehouseConditions();
    String conditions = "";
    for (int i = 0; i < conditionList.size(); i++) {
      conditions += conditionList.get(i).toString() + ", ";
    }
    conditionList = getCurrentConditions();
    for (int i = 0; i < conditionList.size(); i++) {
      conditions += conditionList.get(i).toString() + ", ";
    }
    // The last comma and what follows become a period, so "a, b, " becomes "a, b."; with no
    // conditions the text stays empty.
    if (!conditions.isEmpty()) {
      conditions = conditions.substring(0, conditions.lastIndexOf(",")) + ".";
    }
    addParameter("queryCondition", conditions);
  }

  public void setTotals(List list) {
    // Totals are cleared first, so each call reflects only the list given; the average and
    // purchase-quantity columns are read as longs and the others as doubles.
    clearTotals();
    for (int count = 0; count < list.size(); count++) {
      ItemAnalysisViewValue record = (ItemAnalysisViewValue) list.get(count);

      addToTotal("quantity", record.getAsDouble("quantity"));
      addToTotal("quantityAllocated", record.getAsDouble("quantityAllocated"));
      addToTotal("quantityOnOrder", record.getAsDouble("quantityOnOrder"));
      addToTotal("avgUsePerMonth", record.getLong("avgUsePerMonth"));
      addToTotal("weightedAvgUsePerMonth", record.getLong("weightedAvgUsePerMonth"));
      addToTotal("monthBackOrdered", record.getAsDouble("monthBackOrdered"));
      addToTotal("yearBackOrdered", record.getAsDouble("yearBackOrdered"));
      addToTotal("purchaseQuantity", record.getLong("purchaseQuantity"));
      addToTotal("purchaseCost", record.getAsDouble("purchaseCost"));
    }
  }


  /**
   * Sorts the caller's list in place by the summary field, then sums each run of equal values into
   * one map per group, holding the group value and nine total columns; an empty list gives an
   * empty result.
   */
  public List getSummaryAnalysisList(List list) {

    List newList = new LinkedList();
    MapComparator comparator = new MapComparator();
    comparator.setCompareKey(getSummaryField());
    comparator.setAssending(true);
    Collections.sort(list, comparator);

    double quantity = 0.0;
    double quantityAllocated = 0.0;
    double quantityOnOrder = 0.0;
    double monthBackOrdered = 0.0;
    double yearBackOrdered = 0.0;
    double purchaseCost = 0.0;

    long avgUsePerMonth = 0;
    long weightedAvgUsePerMonth = 0;
    long purchaseQuantity = 0;

    for (int count = 0; count < list.size(); count++) {
      boolean deleteRecord = false;
      ItemAnalysisViewValue record1 = null;
      ItemAnalysisViewValue record2 = null;
      // Each record is compared with the next one; the last record is compared with the one before
      // it, and a single-record list with itself, so there is always a neighbour to read.
      if (count == list.size() - 1) {
        record1 = (ItemAnalysisViewValue) list.get(count);
        if (list.size() == 1) {
          record2 = (ItemAnalysisViewValue) list.get(count);
        } else {
          record2 = (ItemAnalysisViewValue) list.get(count - 1);
        }
      } else {
        record1 = (ItemAnalysisViewValue) list.get(count);
        if (list.size() == 1) {
          record2 = (ItemAnalysisViewValue) list.get(count);
        } else {
          record2 = (ItemAnalysisViewValue) list.get(count + 1);
        }
      }
      String value1 = record1.getString(getSummaryField());
      String value2 = record2.getString(getSummaryField());
      // Null group values compare as the empty string, so they merge with empty values.
      if (value1 == null) {
        value1 = "";
      }
      if (value2 == null) {
        value2 = "";
      }
      quantity += record1.getAsDouble("quantity");
      quantityAllocated += record1.getAsDouble("quantityAllocated");
      quantityOnOrder += record1.getAsDouble("quantityOnOrder");
      monthBackOrdered += record1.getAsDouble("monthBackOrdered");
      yearBackOrdered += record1.getAsDouble("yearBackOrdered");
      purchaseCost += record1.getAsDouble("purchaseCost");
      purchaseQuantity += record1.getLong("purchaseQuantity");
      avgUsePerMonth += record1.getLong("avgUsePerMonth");
      weightedAvgUsePerMonth += record1.getLong("weightedAvgUsePerMonth");

      // A group closes when the next record's value differs or the list ends, and the running sums
      // then reset. With values A, A, B, the second A closes a group of two and B closes a group
      // of one.
      if (!value1.equals(value2) || count == list.size() - 1) {
        HashMap node = new HashMap();
        node.put(getSummaryField(), value1);
        node.put("quantity", new Double(quantity));
        node.put("quantityAllocated", new Double(quantityAllocated));
        node.put("quantityOnOrder", new Double(quantityOnOrder));
        node.put("monthBackOrdered", new Double(monthBackOrdered));
        node.put("yearBackOrdered", new Double(yearBackOrdered));
        node.put("purchaseCost", new Double(purchaseCost));
        node.put("avgUsePerMonth", new Long(avgUsePerMonth));
        node.put("weightedAvgUsePerMonth", new Long(weightedAvgUsePerMonth));
        node.put("purchaseQuantity", new Long(purchaseQuantity));

        newList.add(node);

        quantity = 0.0;
        quantityAllocated = 0.0;
        quantityOnOrder = 0.0;
        monthBackOrdered = 0.0;
        yearBackOrdered = 0.0;
        purchaseCost = 0.0;
        avgUsePerMonth = 0;
        weightedAvgUsePerMonth = 0;
        purchaseQuantity = 0;
      }
    }

    return newList;
  }

  @Override
  public void setDelegator(GenericDelegator delegator) {
    // Each time a delegator is assigned, the inherited report type, output type and fax setting
    // are reset to this report's values.
    super.setDelegator(delegator);
    reportType = "itemAnalysis";
    outputType = "B";
    faxOk = "Y";
  }

  public void setAllCsvFields() {
    // CSV export column definitions: the row field name, then a label key and display format where
    // given.
    List l = new ArrayList();
    l.add(setCsvField("itemCode"));
    l.add(setCsvField("description1", "description", null, null));
    l.add(setCsvField("merchandiseClassCode", "salesHistory.merchandiseClassCode", null, null));
    l.add(setCsvField("sellingUomCode", "uorm", null, null));
    l.add(setCsvField("warehouseCode"));
    l.add(setCsvField("quantity", "quantityOnHand", null, JspFunctions.QUANTITY));
    l.add(setCsvField("quantityAllocated", null, null, JspFunctions.QUANTITY));
    l.add(setCsvField("quantityOnOrder", null, null, JspFunctions.QUANTITY));
    l.add(setCsvField("lastPoDateReport", "lastPoDate", null, JspFunctions.DATE));
    l.add(setCsvField("minimumBalance", "minimumQuantity", null, JspFunctions.QUANTITY));
    l.add(setCsvField("maximumBalance", null, null, JspFunctions.QUANTITY));
    l.add(setCsvField("purchaseLeadTime", "inventoryStatus.purchaseLeadTime", null, null));
    l.add(setCsvField("purchasePackageUnits", "inventoryStatus.purchasePackageUnits", null, JspFunctions.QUANTITY));
    l.add(setCsvField("monthsOfHistory", "inventoryStatus.monthsOfHistory", null, JspFunctions.INTEGER));
    l.add(setCsvField("avgUsePerMonth", "avgUsePerMonth.short", null, JspFunctions.QUANTITY));
    l.add(setCsvField("weightedAvgUsePerMonth", "weightedAvgUsePerMonth.short", null, JspFunctions.QUANTITY));
    l.add(setCsvField("monthBackOrdered", null, null, JspFunctions.QUANTITY));
    l.add(setCsvField("yearBackOrdered", null, null, JspFunctions.QUANTITY));
    l.add(setCsvField("numberOfdaysMinimum", "dayTrnMin", null, JspFunctions.INTEGER));
    l.add(setCsvField("numberOfdaysMaximum", "dayTrnMax", null, JspFunctions.INTEGER));
    l.add(setCsvField("numberOfdaysOnHand", "daySplOhd", null, JspFunctions.INTEGER));
    l.add(setCsvField("numberOfdaysAvailable", "daySplAvl", null, JspFunctions.INTEGER));
    l.add(setCsvField("purchaseQuantity", "recommendPurchaseQuantity.short", null, JspFunctions.QUANTITY));
    l.add(setCsvField("recommendPurchase", "recommendPurchase.short", null, JspFunctions.QUANTITY));
    l.add(setCsvField("buyer", "buyer", null, null));
    setCsvFields(l);
  }

  public double getLastMonthGrossSales(String itemCode, String warehouseCode) {

    // Steps back one month from the business date, wrapping January to December of the prior year,
    // and sums salesAmount over the matching ItemHistory rows; if the query fails, the error is
    // printed and 0.0 is returned.
    double value = 0.0;
    CompanyInfo companyInfo = getCompanyInfo();
    java.sql.Date businessDate = companyInfo.getBusinessDate();
    Calendar calender = Calendar.getInstance();
    calender.setTime(businessDate);
    int businessMonth = calender.get(Calendar.MONTH) + 1;
    int businessYear = calender.get(Calendar.YEAR);

    if (businessMonth == 1) {
      businessYear -= 1;
      businessMonth = 12;
    } else {
      businessMonth -= 1;
    }

    GenericDelegator delegator = getDelegator();
    try {
      Map conditions = new HashMap();
      conditions.put("itemCode", itemCode);
      conditions.put("warehouseCode", warehouseCode);
      conditions.put("month", businessMonth);
      conditions.put("year", businessYear);
      List list = delegator.findByAnd("ItemHistory", conditions);
      for (int count = 0; count < list.size(); count++) {
        ItemHistoryValue record = (ItemHistoryValue) list.get(count);
        value += record.getAsDouble("salesAmount");
      }
    } catch (GenericEntityException e) {
      e.printStackTrace();
    }

    return value;
  }


  public double getLastMonthQuantity(String itemCode, String warehouseCode) {
    // Uses the same month step as getLastMonthGrossSales but sums quantitySold through an
    // iterator; on an entity error the stack trace is printed and the sum so far is returned.
    double value = 0.0;
    CompanyInfo companyInfo = getCompanyInfo();
    java.sql.Date businessDate = companyInfo.getBusinessDate();
    Calendar calender = Calendar.getInstance();
    calender.setTime(businessDate);
    int businessMonth = calender.get(Calendar.MONTH) + 1;
    int businessYear = calender.get(Calendar.YEAR);

    if (businessMonth == 1) {
      businessYear -= 1;
      businessMonth = 12;
    } else {
      businessMonth -= 1;
    }

    GenericDelegator delegator = getDelegator();
    try {
      List conditions = new LinkedList();

      conditions.add(new EntityExpr("itemCode", EntityOperator.EQUALS, itemCode));
      conditions.add(new EntityExpr("warehouseCode", EntityOperator.EQUALS, warehouseCode));
      conditions.add(new EntityExpr("month", EntityOperator.EQUALS, businessMonth));
      conditions.add(new EntityExpr("year", EntityOperator.EQUALS, businessYear));

      EntityConditionList entityConditions = null;
      if (conditions.size() > 0) {
        entityConditions = new EntityConditionList(conditions, EntityJoinOperator.AND);
      }

      EntityListIterator listIterator = getDelegator().
              findListIteratorByCondition("ItemHistory", entityConditions, null, null);

      ItemHistoryValue itemHistory = (ItemHistoryValue) listIterator.next();

      while (itemHistory != null) {
        value += itemHistory.getAsDouble("quantitySold");
        itemHistory = (ItemHistoryValue) listIterator.next();
      }
      listIterator.close();
    } catch (GenericEntityException e) {
      e.printStackTrace();
    }

    return value;
  }

  public double getCurrentYearToDateQuantity(String itemCode, String warehouseCode) {
    // Sums quantitySold over every ItemHistory row of the business year, whatever its month.
    double value = 0.0;
    CompanyInfo companyInfo = getCompanyInfo();
    java.sql.Date businessDate = companyInfo.getBusinessDate();
    Calendar calender = Calendar.getInstance();
    calender.setTime(businessDate);
    int businessYear = calender.get(Calendar.YEAR);

    GenericDelegator delegator = getDelegator();
    try {

      List conditions = new LinkedList();

      conditions.add(new EntityExpr("itemCode", EntityOperator.EQUALS, itemCode));
      conditions.add(new EntityExpr("warehouseCode", EntityOperator.EQUALS, warehouseCode));
      conditions.add(new EntityExpr("year", EntityOperator.EQUALS, businessYear));

      EntityConditionList entityConditions = null;
      if (conditions.size() > 0) {
        entityConditions = new EntityConditionList(conditions, EntityJoinOperator.AND);
      }

      EntityListIterator listIterator = getDelegator().
              findListIteratorByCondition("ItemHistory", entityConditions, null, null);

      ItemHistoryValue itemHistory = (ItemHistoryValue) listIterator.next();

      while (itemHistory != null) {
        value += itemHistory.getAsDouble("quantitySold");
        itemHistory = (ItemHistoryValue) listIterator.next();
      }
      listIterator.close();
    } catch (GenericEntityException e) {
      e.printStackTrace();
    }

    return value;
  }

  public double getLastYearToDateQuantity(String itemCode, String warehouseCode) {
    // Covers the prior year, months 1 through the business month inclusive, so a May business date
    // sums January to May of the year before.
    double value = 0.0;
    CompanyInfo companyInfo = getCompanyInfo();
    java.sql.Date businessDate = companyInfo.getBusinessDate();
    Calendar calender = Calendar.getInstance();
    calender.setTime(businessDate);
    int businessMonth = calender.get(Calendar.MONTH) + 1;
    int businessYear = calender.get(Calendar.YEAR) - 1;


    GenericDelegator delegator = getDelegator();
    try {
      List conditions = new LinkedList();

      getDatabaseUtil().addToConditionString("ItemHistory", "itemCode", itemCode, conditions, false, true);
      getDatabaseUtil().addToConditionString("ItemHistory", "warehouseCode", warehouseCode,
              conditions, false, true);
      getDatabaseUtil().addToConditionString("ItemHistory", "year", new Integer(businessYear).toString(),
              conditions, false, true);
      // The month bound is a numeric comparison added directly, while the three conditions above
      // go through the database helper.
      conditions.add(new EntityExpr("month", EntityOperator.LESS_THAN_EQUAL_TO, businessMonth));

      EntityConditionList entityConditions = null;
      if (conditions.size() > 0) {
        entityConditions = new EntityConditionList(conditions, EntityJoinOperator.AND);
      }

      EntityListIterator listIterator = getDelegator().
              findListIteratorByCondition("ItemHistory", entityConditions, null, null);

      ItemHistoryValue itemHistory = (ItemHistoryValue) listIterator.next();

      while (itemHistory != null) {
        value += itemHistory.getAsDouble("quantitySold");
        itemHistory = (ItemHistoryValue) listIterator.next();
      }
      listIterator.close();
    } catch (GenericEntityException e) {
      e.printStackTrace();
    }

    return value;
  }

  public List doQuery() {
    // Runs the query with no extra conditions.
    return doQuery(null);
  }

  public List doQuery(List extraConditionList) {
    // Builds the query and returns getAnalysisList's result; any exception is printed and an empty
    // list returned, so an error looks the same as no matches.
    List tempList = new LinkedList();

    // dynamic view setup
    DynamicViewEntity dve = getDatabaseUtil().getStarterDve("ItemAnalysisView", "WarehouseItemCalc", "WI");
    // The link is not optional, so only warehouse rows with a matching Item row are returned, and
    // all Item fields are added to the view.
    dve.addMemberEntity("I", "Item");
    dve.addViewLink("WI", "I", Boolean.FALSE,
            UtilMisc.toList(new ModelKeyMap("itemCode", "itemCode")));
    getDatabaseUtil().addAllFields(dve, "Item", "I");

    EntityConditionList entityConditions = null;
    List conditions = getCurrentConditions();
    List conditionList = new LinkedList();
    // Current, warehouse and any extra conditions are all joined with AND; with none, the query is
    // unfiltered.
    conditionList.addAll(conditions);
    conditionList.addAll(getWarehouseConditions());
    if (extraConditionList != null && extraConditionList.size() > 0) {
      conditionList.addAll(extraConditionList);
    }
    if (conditionList.size() > 0) {
      entityConditions = new EntityConditionList(conditionList, EntityJoinOperator.AND);
    }
    // This local name hides the field but reads the same list through its getter.
    List orderByList = getOrderByList();
    try {
      EntityListIterator listIterator = getDelegator().
              findListIteratorByCondition(dve, entityConditions,
                      null, null, orderByList, null);
      tempList = getAnalysisList(listIterator);
    } catch (Exception ex) {
      ex.printStackTrace();
      return new LinkedList();
    }
    return tempList;
  }
}
