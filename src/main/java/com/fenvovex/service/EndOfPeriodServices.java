/*
 * Runs the month-end and year-end rollovers for inventory and customer records, and reports when
 * those rollovers last ran. Each update service walks every row of one entity through an
 * EntityListIterator. For each row it copies the period-to-date figures into a history row through
 * ItemHistoryValue or CustomerHistoryValue, then asks the row to reset itself. Each run is
 * recorded in EndOfPeriodLog under application code ic for items or ch for customers, with type M
 * or Y. The item month-end service can restart after a given warehouse item, and on failure it
 * stores the key it reached in that log. The two lookup methods read the same ItemHistory and
 * EndOfPeriodLog rows back so a caller can show the latest period and run date of each kind.
 */
package com.fenvovex.service;

import com.fenvovex.rules.BaseValue;
import com.fenvovex.rules.CustomerHistoryValue;
import com.fenvovex.rules.CustomerValue;
import com.fenvovex.rules.EndOfPeriodLogValue;
import com.fenvovex.rules.ItemHistoryValue;
import com.fenvovex.rules.ItemValue;
import com.fenvovex.rules.ItemVendorValue;
import com.fenvovex.rules.WarehouseItemValue;
import com.fenvovex.util.DatabaseUtil;
import com.fenvovex.util.JspFunctions;

import java.io.PrintWriter;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.transaction.Transaction;

import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericEntityException;
import org.ofbiz.entity.GenericValue;
import org.ofbiz.entity.condition.EntityConditionList;
import org.ofbiz.entity.condition.EntityExpr;
import org.ofbiz.entity.condition.EntityJoinOperator;
import org.ofbiz.entity.condition.EntityOperator;
import org.ofbiz.entity.model.DynamicViewEntity;
import org.ofbiz.entity.transaction.GenericTransactionException;
import org.ofbiz.entity.transaction.TransactionUtil;
import org.ofbiz.entity.util.EntityListIterator;
import org.ofbiz.service.DispatchContext;
import org.ofbiz.service.ServiceUtil;

public class EndOfPeriodServices {
  /* upper bound on the number of records processed by each loop */
  public static final int MAX_LIST_SIZE = 10000000; 
  
  /**
   * Month-end rollover for warehouse items, driven by args runDate, fiscalYear, accountingPeriod,
   * an optional logWriter and an optional lastWhItemUpdated to restart from. Rows are read in
   * warehouseCode, itemCode order. A history row of type M is written only for rows with activity,
   * every visited row is reset, and a completion log row is written last. Failures are rethrown as
   * GenericEntityException after the key reached has been logged.
   */
  public static Map itemEndOfPeriodUpdate(DispatchContext dctx, Map args) throws GenericEntityException {
    WarehouseItemValue whItem = null;
    EntityListIterator eli = null;
    GenericDelegator delegator = dctx.getDelegator();
    
    Map response = ServiceUtil.returnSuccess("Success");
    
    Date runDate = (Date) args.get("runDate");
    String fiscalYear = (String) args.get("fiscalYear");
    String accountingPeriod = (String) args.get("accountingPeriod");
    
    // Without a supplied writer, progress lines go to standard output.
    PrintWriter writer = (PrintWriter) args.get("logWriter");
    if (writer == null)
	  writer = new PrintWriter(System.out);

    // Holds the last warehouse item already rolled over; it is advanced inside the loop so the
    // failure handler can log the point reached.
    WarehouseItemValue lastWhItemUpdated = (WarehouseItemValue) args.get("lastWhItemUpdated");
      
    writer.println("Starting Item End Of Period Update.");
    writer.flush();
    System.out.println("began service EOP WHSITM");
 
    EntityConditionList entityConditions ;
    /* Any outer transaction is suspended while the warehouse items are updated
       and resumed afterwards. */

    Transaction parent = null;
	boolean beganTx1 = false;

    // Shared by the completion path and the failure path; only the warehouse and item codes differ
    // between the two log writes.
    Map eplogMap = new HashMap();
    eplogMap.put("applicationCode", "ic");
    eplogMap.put("endOfPeriodType", "M");
    eplogMap.put("runDate", runDate);

    try {
      Map m = new HashMap();

      // Suspending only when a transaction is active leaves parent null otherwise, so the finally
      // block then resumes nothing.
      if (TransactionUtil.getStatus() != TransactionUtil.STATUS_NO_TRANSACTION) {
		parent = TransactionUtil.suspend();
      }

      int count=0;
      // A null condition makes the query return every warehouse item, which is what a run without
      // a restart key gets.
      entityConditions = null;

      if ( lastWhItemUpdated != null ) {
        writer.flush();

        String itemCode = lastWhItemUpdated.getString("itemCode");
        String warehouseCode = lastWhItemUpdated.getString("warehouseCode");

        // This complex query does the following:
        // 1.  Get warehouse item with greater than warehouse code and greater than item code for same warehouse
        // 2.  Get warehouse items with greater than warehouse code
        // For example assume we have the following items:
        //   whse1 - itm1
        //   whse1 - itm2
        //   whse2 - itm1
        //   whse2 - itm2
        //   whse3 - itm1
        //   whse3 - itm2
        // If we have whse2 - itm1 stored as the last item updated, this condition gets the rest of the returned list above

        LinkedList conditions1 = new LinkedList();
        LinkedList conditions2 = new LinkedList();
        LinkedList tmpList = new LinkedList();

        // First part of OR block 
        conditions1.add(new EntityExpr("warehouseCode", false, EntityOperator.EQUALS, warehouseCode, false));
        conditions1.add(new EntityExpr("itemCode", false, EntityOperator.GREATER_THAN, itemCode, false));

        // Second part of OR block
        conditions2.add(new EntityExpr("warehouseCode", false, EntityOperator.GREATER_THAN, warehouseCode, false));

        tmpList.add(new EntityConditionList(conditions1, EntityJoinOperator.AND));
        tmpList.add(new EntityConditionList(conditions2, EntityJoinOperator.AND));
        // The OR of the two groups means the (warehouseCode, itemCode) pair is greater than the
        // stored pair in the sort order used below, so a restarted run begins right after the
        // stored row.
        entityConditions = new EntityConditionList(tmpList, EntityJoinOperator.OR);
      }
      writer.println("wh cond: " + entityConditions);
      writer.flush();

      // This order must match the restart condition; under any other order, rows past the stored
      // key could be skipped or repeated.
      List orderBy = new LinkedList();
      orderBy.add("warehouseCode");
      orderBy.add("itemCode");
      eli = delegator.findListIteratorByCondition("WarehouseItem", entityConditions, null, orderBy);
      
      // count rises only after a row is fetched, so inside the body it equals the 1-based position
      // of the current row; the loop stops after MAX_LIST_SIZE rows or at the end of the iterator.
      while ((whItem = (WarehouseItemValue)eli.next()) != null && count++ < MAX_LIST_SIZE)  {
		m.clear();
                
		// A progress line is written when count is 50, 100, 150 and so on, for example Updating
		// 50th warehouse for the fiftieth row.
		if ( count % 50 == 0 ) {
		  writer.println("Updating " + count + "th warehouse "
		    + whItem.getStringBlankIfNull("warehouseCode")
		    + "-" + whItem.getWarehouseName()
		    + " item " + whItem.getStringBlankIfNull("itemCode")
		    + "-" + whItem.getDescription1());
		  writer.flush();
		}

        // Only write a history record when there was activity this period
        Double paramGrossSales=whItem.getAsDouble("monthToDateGrossSales");
        Long paramSalesUnits=whItem.getLong("monthToDateSalesUnits");
        Double paramCost=whItem.getAsDouble("monthToDateCost");
        Double paramReturns=whItem.getAsDouble("monthToDateReturns");

        // Back orders and quantity are not tested, so a row whose only nonzero figure is
        // monthBackOrdered gets no history row but is still reset below. A row with returns of 2.0
        // and every other figure zero does get one.
        if (paramGrossSales.doubleValue() != 0.0 || paramCost.doubleValue() != 0.0 || paramSalesUnits.longValue() != 0 || paramReturns.doubleValue() != 0.0) {
	  // write history record
		  m.put("itemCode", whItem.getString("itemCode"));
		  m.put("warehouseCode", whItem.getString("warehouseCode"));
		  // Year and month come from the caller rather than from runDate, so the history key
		  // follows the fiscal period passed in.
		  m.put("year", fiscalYear);
		  m.put("month", accountingPeriod);
		  m.put("paramDate", runDate);
		  m.put("paramType", "M");
		  m.put("paramRank", whItem.getLong("monthToDateRank"));
		  m.put("paramGrossSales", whItem.getAsDouble("monthToDateGrossSales"));
		  m.put("paramSalesUnits", whItem.getLong("monthToDateSalesUnits"));
		  m.put("paramCost", whItem.getAsDouble("monthToDateCost"));
		  m.put("paramBackOrdered", whItem.getAsDouble("monthBackOrdered"));
		  m.put("paramReturns", whItem.getAsDouble("monthToDateReturns"));
		  m.put("paramMtdBalance", whItem.getAsDouble("quantity"));

	  //
	  // read the merchandise class from the item
	  //

        ItemValue item = whItem.getItem();

        // When the item lookup returns null, the history row is still written, just without
        // paramMerchandiseClass, and a line is logged.
        if (item != null) {
          m.put("paramMerchandiseClass", item.getString("merchandiseClassCode"));
        } else {
          writer.println("Item / Merchandise Class for whitm" + whItem.getString("itemCode")
	    + " - " + whItem.getDescription1() + " IS NULL");
          writer.flush();
        }

		  ItemHistoryValue.createOrUpdateItemHistory(delegator, m);
        }

        // Reset EOP for this item
        whItem.updateEndOfPeriod();
        // Recorded only after the reset has run, so a logged key names a row that has been fully
        // rolled over.
        lastWhItemUpdated = whItem;
        whItem = null;

      }

      // The completion log is written in its own transaction, begun while any outer transaction is
      // still suspended. Its blank warehouse and item codes set it apart from the failure log,
      // which stores a key.
      try {
        beganTx1 = TransactionUtil.begin();
        eplogMap.put("warehouseCode", "");
        eplogMap.put("itemCode", "");
        EndOfPeriodLogValue.createOrUpdateEOPLog(delegator, eplogMap);
        TransactionUtil.commit(beganTx1);
      } catch (GenericTransactionException gte) {
      }
      eli.close();
      
    } catch (Exception e) {
      try {
        // When at least one row has finished, its key is stored; otherwise the key of the row in
        // progress is used, so the log shows where processing stopped.
        eplogMap.put("warehouseCode", lastWhItemUpdated != null ? lastWhItemUpdated.getString("warehouseCode") : whItem.getString("warehouseCode"));
        eplogMap.put("itemCode", lastWhItemUpdated != null ? lastWhItemUpdated.getString("itemCode") : whItem.getString("itemCode"));
        EndOfPeriodLogValue.createOrUpdateEOPLog(delegator, eplogMap);
      } catch (Exception e1) { }
      e.printStackTrace();
      response = ServiceUtil.returnError("Exception in running the EOPd service");
      throw new GenericEntityException(e);
    } finally {
      // Runs on success and on failure, handing the suspended outer transaction back to the
      // caller.
      if (parent != null) {
	try {
	  TransactionUtil.resume(parent);
	} catch (GenericTransactionException gte) {}
      }
    }

    writer.println("Completed Item End Of Period Update.");
    writer.flush();
    return response;
  }

  
  /**
   * Year-end rollover for warehouse items and item vendors. Unlike the month-end service, it logs
   * the run first, writes a type Y history row for every warehouse item with no activity test, and
   * resets each item with updateEndOfYear. It then resets every ItemVendor row. It has no restart
   * point and no transaction suspension.
   */
  public static Map itemEndOfYearUpdate(DispatchContext dctx, Map args) throws GenericEntityException {
    GenericDelegator delegator = dctx.getDelegator();
    WarehouseItemValue whItem;

    Map response = ServiceUtil.returnSuccess("Success");
                                
    PrintWriter writer = (PrintWriter) args.get("logWriter");
    if (writer == null)
      writer = new PrintWriter(System.out);

    Date runDate = (Date) args.get("runDate");
    String fiscalYear = (String) args.get("fiscalYear");
    String accountingPeriod = (String) args.get("accountingPeriod");

    try {
      Map m = new HashMap();
      /* log the beginning */
      m.put("applicationCode", "ic");
      m.put("endOfPeriodType", "Y");
      m.put("runDate", runDate);
      // The log is written before any row is touched, so a run that fails partway still leaves an
      // ic Y log row.
      EndOfPeriodLogValue.createOrUpdateEOPLog(delegator, m);
      
      // Uses the same warehouseCode, itemCode order as the month-end pass, with no condition, so
      // every row is visited.
      EntityListIterator eli = delegator.findListIteratorByCondition("WarehouseItem", null, null,
        Arrays.asList(new String[] {"warehouseCode", "itemCode"}));
      
      int count=0;
      while ((whItem = (WarehouseItemValue) eli.next()) != null && count++ < MAX_LIST_SIZE)  {
	m.clear();
	if ( count % 50 == 0 ) {
	  writer.println("Updating " + count + "th warehouse " + whItem.getWarehouseName() + " item " + whItem.getDescription1());
	  writer.flush();
	}
	m.put("itemCode", whItem.getString("itemCode"));
	m.put("warehouseCode", whItem.getString("warehouseCode"));
	m.put("year", fiscalYear);
	m.put("month", accountingPeriod);
	m.put("paramDate", runDate);
	m.put("paramType", "Y");
	// The year-end history row still takes the month-to-date fields, stored under paramType Y.
	m.put("paramRank", whItem.getLong("monthToDateRank"));
	m.put("paramGrossSales", whItem.getAsDouble("monthToDateGrossSales"));
	m.put("paramSalesUnits", whItem.getLong("monthToDateSalesUnits"));
	m.put("paramCost", whItem.getAsDouble("monthToDateCost"));
	m.put("paramBackOrdered", whItem.getAsDouble("monthBackOrdered"));
	m.put("paramReturns", whItem.getAsDouble("monthToDateReturns"));
	m.put("paramMtdBalance", whItem.getAsDouble("quantity"));

//	the merchandise class comes from the item

        ItemValue item = whItem.getItem();

        if (item != null) {
          m.put("paramMerchandiseClass", item.getString("merchandiseClassCode"));
        } else {
          writer.println("Item / Merchandise Class for whitm" + whItem.getString("itemCode")
	    + " - " + whItem.getDescription1() + " IS NULL");
          writer.flush();
        }

	ItemHistoryValue.createOrUpdateItemHistory(delegator, m);

// Reset EOP for this item after it's just been processed
        whItem.updateEndOfYear();

      }
      eli.close();

      // Reset so the vendor loop gets its own MAX_LIST_SIZE cap instead of continuing from the
      // warehouse item count.
      count = 0;
      /* reset the vendor usage */

      ItemVendorValue itemVendor;
      // No condition and no ordering: every ItemVendor row is reset in whatever order the database
      // returns.
      eli = delegator.findListIteratorByCondition("ItemVendor", null, null, null);
      while ((itemVendor = (ItemVendorValue) eli.next()) != null && count++ < MAX_LIST_SIZE)  {
        itemVendor.updateEndOfYear();
      }
      eli.close();
      
    } catch (Exception e) {
      e.printStackTrace();
      response = ServiceUtil.returnError("Exception in running the EOY service");
      throw new GenericEntityException(e);
    }

    return response;
  }


  /**
   * Month-end rollover for customers. Every Customer row gets a history row keyed by customerCode,
   * fiscalYear and accountingPeriod, then updateEndOfMonth resets it. The ch M log row is written
   * only after the whole loop finishes, so a run that throws leaves none.
   */
  public static Map customerEndOfPeriodUpdate(DispatchContext dctx, Map args) throws GenericEntityException {
    GenericDelegator delegator = dctx.getDelegator();
    CustomerValue customer;

    Map response = ServiceUtil.returnSuccess("Success");

    PrintWriter writer = (PrintWriter) args.get("logWriter");
    if (writer == null)
      writer = new PrintWriter(System.out);

    Date runDate = (Date) args.get("runDate");
    String fiscalYear = (String) args.get("fiscalYear");
    String accountingPeriod = (String) args.get("accountingPeriod");

    try {
      Map m = new HashMap();
      // Built before the loop but saved only after every customer is processed.
      Map epLogMap = new HashMap();
      /* log the beginning */
      epLogMap.put("applicationCode", "ch");
      epLogMap.put("endOfPeriodType", "M");
      epLogMap.put("runDate", runDate);

      m = new HashMap();
      EntityListIterator eli = delegator.findListIteratorByCondition("Customer", null, null, null);

      int count=0;
      while ((customer = (CustomerValue) eli.next()) != null && count++ < MAX_LIST_SIZE)  {
	// Cleared for each customer, so no field from the previous customer carries over into the next
	// history write.
	m.clear();
	m.put("customerCode", customer.getString("customerCode"));
	m.put("year", fiscalYear);
	m.put("month", accountingPeriod);
	m.put("sales", customer.getAsDouble("monthToDateSales"));
	m.put("costOfSales", customer.getAsDouble("monthToDateCost"));
	// numberOfOrders is taken from monthToDateTotal, read as a Double.
	m.put("numberOfOrders", customer.getAsDouble("monthToDateTotal"));

	CustomerHistoryValue.createOrUpdateCustomerHistory(delegator, m);

// Reset EOP for this customer after it's just been processed
        customer.updateEndOfMonth();

	// Progress is logged after the row is saved and reset, on every 50th customer, and prints the
	// whole history map.
	if ( count % 50 == 0 )
	  writer.println("Updating" + count + "th Customer " + m );
      }
      eli.close();

      EndOfPeriodLogValue.createOrUpdateEOPLog(delegator, epLogMap);
    } catch (Exception e) {
      response = ServiceUtil.returnError("Exception in running the EOP service");
      e.printStackTrace();
      throw new GenericEntityException(e);
    }
    return response;
  }


  /**
   * Year-end rollover for customers, with the same per-customer steps as the month-end service. It
   * resets with updateEndOfYear and logs ch Y before the loop. It prints progress to standard
   * output, since it takes no logWriter.
   */
  public static Map customerEndOfYearUpdate(DispatchContext dctx, Map args) throws GenericEntityException {
    GenericDelegator delegator = dctx.getDelegator();
    CustomerValue customer;
                                
    Map response = ServiceUtil.returnSuccess("Success");
    Date runDate = (Date) args.get("runDate");
    String fiscalYear = (String) args.get("fiscalYear");
    String accountingPeriod = (String) args.get("accountingPeriod");


    try {
      Map m = new HashMap();
      /* log the beginning */
      m.put("applicationCode", "ch");
      m.put("endOfPeriodType", "Y");
      m.put("runDate", runDate);
      // Because the log row is written first, it exists even when the loop later fails.
      EndOfPeriodLogValue.createOrUpdateEOPLog(delegator, m);

    
      // A fresh map, so the log fields just saved are not sent along with the history rows.
      m = new HashMap();
      
      EntityListIterator eli = delegator.findListIteratorByCondition("Customer", null, null, null);

      int count=0;
      while ((customer = (CustomerValue) eli.next()) != null && count++ < MAX_LIST_SIZE)  {
	m.clear();
	m.put("customerCode", customer.getString("customerCode"));
	m.put("year", fiscalYear);
	m.put("month", accountingPeriod);
	m.put("sales", customer.getAsDouble("monthToDateSales"));
	m.put("costOfSales", customer.getAsDouble("monthToDateCost"));
	m.put("numberOfOrders", customer.getAsDouble("monthToDateTotal"));

	CustomerHistoryValue.createOrUpdateCustomerHistory(delegator, m);

// Reset EOP for this customer after it's just been processed
        customer.updateEndOfYear();

	if ( count % 50 == 0 )
	  System.out.println("Updating Y " + count + "th Customer " + m );
      }
      eli.close();
    } catch (Exception e) {
      response = ServiceUtil.returnError("Exception in running the EOY service");
      throw new GenericEntityException(e);
    }
    return response;
  }


  /**
   * Collects what the item rollovers last did into one map. lastRunYear and lastRunPeriod come
   * from type M history, and lastYearRunYear and lastYearRunPeriod from the newest type Y history.
   * The latest ic M and ic Y EndOfPeriodLog rows supply the run dates. Each key is added only when
   * its query found a row, so callers must handle absent keys.
   */
  public static Map getItemHistoryLastRunInfo(GenericDelegator delegator) throws GenericEntityException {
    Map m = new HashMap();

    List orderBy = new LinkedList();
    List conditions = new LinkedList();
    List<GenericValue> x = null;
    DynamicViewEntity dve = null;
    Map getListMap = null;
    List fieldsToSelect = null;
    List monthList = null;
    List yearList = null;
    String maxMonth = null;
    String maxYear = null;
    String maxDate = null;
    BaseValue bv = null;
    boolean hasItemHistRecords = false;

    // We need to get the max year from this list and then do another query to get the max month
    DatabaseUtil dbUtil = DatabaseUtil.getDatabaseUtil(delegator);

    // This order is used by the ItemHistory iterator further down; it is cleared and rebuilt
    // before the log queries.
    orderBy.add("year DESC");
    orderBy.add("month DESC");
    orderBy.add("endOfPeriodDate DESC");

    dve = new DynamicViewEntity();
    getListMap = new HashMap();

    /* Get max year */
    fieldsToSelect = new ArrayList();

    dve = dbUtil.getStarterDve ("HistView", "ItemHistory", "IH", null);
    // The alias applies max to year, so the query returns one aggregate row rather than the
    // history rows themselves.
    dve.addAlias("IH", "maxYear","year","maxYear", Boolean.FALSE, Boolean.FALSE, "max");

    dbUtil.addToConditionString("ItemHistory", "endOfPeriodType", "M", conditions);

    fieldsToSelect.add("maxYear");

    getListMap.put("dve", dve);
    getListMap.put("conditions", conditions);
    getListMap.put("fieldsToSelect", fieldsToSelect);

    yearList = dbUtil.getList(getListMap);
    // In SQL, an aggregate over zero rows still returns one row with a null value. So the flag is
    // set true here and then cleared when maxYear comes back null.
    hasItemHistRecords = true;

    if ((yearList != null) && (yearList.size() > 0)) {
      bv = (BaseValue) yearList.get(0);
      if (bv.get("maxYear") == null)
        // no month type records in history yet
        hasItemHistRecords = false;
    }

    // The year is found first and the month only within that year. With M rows in years 5 and 6,
    // months 1 to 12 in year 5 and 1 to 3 in year 6, the result is year 6 period 3 rather than
    // period 12.
    if ((yearList != null) && (yearList.size() > 0) && (hasItemHistRecords)) {
      bv = (BaseValue) yearList.get(0);
      maxYear = bv.get("maxYear").toString();
      System.out.println("Max Year: " + maxYear);

      /* Get max month */
      fieldsToSelect.clear();
      // The three holders are reused, so they are emptied before each new query is built.
      conditions.clear();
      getListMap.clear();

      dve = dbUtil.getStarterDve ("HistView", "ItemHistory", "IH", null);
      dve.addAlias("IH", "maxMonth","month","maxMonth", Boolean.FALSE, Boolean.FALSE, "max");
      dbUtil.addToConditionString("ItemHistory", "year", maxYear, conditions);
      dbUtil.addToConditionString("ItemHistory", "endOfPeriodType", "M", conditions);
      fieldsToSelect.add("maxMonth");

      getListMap.put("dve", dve);
      getListMap.put("conditions", conditions);
      getListMap.put("fieldsToSelect", fieldsToSelect);

      monthList = dbUtil.getList(getListMap);

      if (monthList != null && monthList.size() > 0) {
        bv = (BaseValue) monthList.get(0);
        maxMonth = bv.get("maxMonth").toString();
        System.out.println("Max Month: " + maxMonth);

        m.put("lastRunYear", maxYear);
        m.put("lastRunPeriod", maxMonth);
      }
    }


    fieldsToSelect.clear();
    conditions.clear();
    getListMap.clear();

    // The same aggregate pattern is applied to year-end rows, but keyed on the latest
    // endOfPeriodDate instead of on year and month.
    dve = dbUtil.getStarterDve ("HistView", "ItemHistory", "IH", null);
    dve.addAlias("IH", "maxDate","endOfPeriodDate","maxDate", Boolean.FALSE, Boolean.FALSE, "max");
    dbUtil.addToConditionString("ItemHistory", "endOfPeriodType", "Y", conditions);
    fieldsToSelect.add("maxDate");

    getListMap.put("dve", dve);
    getListMap.put("conditions", conditions);
    getListMap.put("fieldsToSelect", fieldsToSelect);

    monthList = dbUtil.getList(getListMap);
    hasItemHistRecords = true;

    if ((monthList != null) && (monthList.size() > 0)) {
      bv = (BaseValue) monthList.get(0);
      if (bv.get("maxDate") == null)
        // no year type records in history yet
        hasItemHistRecords = false;
    }

    if ((monthList != null) && (monthList.size() > 0) && (hasItemHistRecords)) {
      bv = (BaseValue) monthList.get(0);
      // The formatted string is the value matched against endOfPeriodDate in the iterator query
      // below.
      maxDate = JspFunctions.fmtDateD(bv.getDate("maxDate"), delegator);
      System.out.println("Max Date: " + maxDate);
    }


    EntityConditionList whereECL = null;
    EntityListIterator itemHistory = null;
    x = null;
  
    conditions.clear();
    dbUtil.addToConditionString("ItemHistory", "endOfPeriodType", "Y", conditions);
    dbUtil.addToConditionString("ItemHistory", "endOfPeriodDate", maxDate, conditions);
    whereECL = new EntityConditionList(conditions, EntityJoinOperator.AND);

    itemHistory = delegator.findListIteratorByCondition("ItemHistory", whereECL, null, orderBy);

    // Only the first row is read; with year, month and date all descending, it is the latest Y row
    // on that date.
    x = itemHistory.getPartialList(0,1);
    System.out.println(" 2 Found latest item List" + x);
    if (x.size() > 0) {
      m.put("lastYearRunYear", x.get(0).getLong("year"));
      m.put("lastYearRunPeriod", x.get(0).getLong("month"));
    }
    itemHistory.close();


    orderBy.clear();
    orderBy.add("lastUpdateDate DESC");
    // Log rows are read newest first by lastUpdateDate, so element 0 is the latest run of each
    // type.
    Map whereMap = new HashMap();
    whereMap.put("applicationCode", "ic");
    whereMap.put("endOfPeriodType", "M");
    x = delegator.findByAnd("EndOfPeriodLog", whereMap, orderBy);
    if (x.size() > 0) {
      // The whole record is also returned as monthEopRecord. It carries the warehouse and item
      // codes that itemEndOfPeriodUpdate stores, which are blank after a completed run.
      m.put("lastRunDate", x.get(0).getDate("lastUpdateDate"));
      m.put("lastRunType", x.get(0).getString("endOfPeriodType"));

      // all the status info from this record
      m.put("monthEopRecord", x.get(0));
    }

    whereMap = new HashMap();
    whereMap.put("applicationCode", "ic");
    whereMap.put("endOfPeriodType", "Y");
    // Same lookup for ic Y runs; only the date and type are returned, not the record.
    x = delegator.findByAnd("EndOfPeriodLog", whereMap, orderBy);
    if (x.size() > 0) {
      m.put("lastYearRunDate", x.get(0).getDate("lastUpdateDate"));
      m.put("lastYearRunType", x.get(0).getString("endOfPeriodType"));
    }

    return m;
  }
  
  /**
   * Customer counterpart of the item lookup, reading only EndOfPeriodLog rows under application
   * code ch. The newest M row gives lastRunDate and lastRunType, and the newest Y row gives
   * lastYearRunDate and lastYearRunType. A key is left out when no row of that type exists.
   */
  public static Map getCustomerHistoryLastRunInfo(GenericDelegator delegator) throws GenericEntityException {
    Map m = new HashMap();
    List orderBy = new LinkedList();
    orderBy.add("lastUpdateDate DESC");
    Map whereMap = new HashMap();
    whereMap.put("applicationCode", "ch");
    whereMap.put("endOfPeriodType", "M");
    List<GenericValue> x = delegator.findByAnd("EndOfPeriodLog", whereMap, orderBy);
    System.out.println("Found latest customer List" + x);
    if (x.size() > 0) {
      m.put("lastRunDate", x.get(0).getDate("lastUpdateDate"));
      m.put("lastRunType", x.get(0).getString("endOfPeriodType"));
    }

    whereMap = new HashMap();
    whereMap.put("applicationCode", "ch");
    whereMap.put("endOfPeriodType", "Y");
    x = delegator.findByAnd("EndOfPeriodLog", whereMap, orderBy);
    System.out.println("Found latest customer List" + x);
    if (x.size() > 0) {
      m.put("lastYearRunDate", x.get(0).getDate("lastUpdateDate"));
      m.put("lastYearRunType", x.get(0).getString("endOfPeriodType"));
    }

    return m;
  }
  
}
