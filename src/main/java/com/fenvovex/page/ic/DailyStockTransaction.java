/*
 * Backs a daily stock transaction register page. It holds the report criteria (date, fiscal year,
 * accounting period, warehouse, post option) and switches between detail, stock-transaction and
 * ledger-post modes, choosing the report files and parameters for each. Setting a transaction list
 * does three things: it groups the list into warehouse and item runs, totals it per transaction
 * type, and stores each record back with updateFlag "P". clearStockTransactions later deletes only
 * the records that carry that flag. The company settings read in setDelegator seed the defaults,
 * and most setters overwrite them only with non-empty input.
 */
package com.fenvovex.page.ic;

import com.fenvovex.page.Page;
import com.fenvovex.rules.BaseValue;
import com.fenvovex.rules.CompanyInfo;
import com.fenvovex.rules.StockRegisterValue;
import com.fenvovex.util.DatabaseUtil;
import com.fenvovex.util.FeedBack;
import com.fenvovex.util.FeedBackMessage;
import com.fenvovex.util.JspFunctions;
import com.fenvovex.util.LocalizationUtils;
import com.fenvovex.util.MapComparator;
import com.fenvovex.util.SortField;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericEntityException;

public class DailyStockTransaction extends Page {
   /**
    * Mode values compared by getDetailMode, getStockTransactionMode and getLedgerPostMode, and
    * used by setReportFile to pick the report file.
    */
   public static final int DETAIL_MODE = 1;
   public static final int STOCK_TRANSACTION_MODE = 2;
   public static final int LEDGER_POST_MODE = 3;

   public static final int DETAIL_TYPE = 0;
   public static final int SUMMARY_TYPE = 1;
   /**
    * A new page starts in detail mode until setMode changes it.
    */
   private int mode = DETAIL_MODE;
   /**
    * Used as a stack of query maps: addQueryMap pushes onto the end, and getLastQueryMap and
    * removeLastQueryMap read or pop that end.
    */
   public List queryMapList = new ArrayList();
   public String summaryField = "";
   public String summaryTable = "";

   /**
    * Holds the current time only until setDelegator replaces it with the company business date. If
    * that lookup fails, this value stays.
    */
   private Date reportDate = new Date();
   private boolean clearTransactionsFlag = false;
   private String fiscalYear;
   private String accountingPeriod;
   /**
    * Kept unless setPostOption receives a non-empty value.
    */
   private String postOption = "D";
   private List stockTransactionList = new LinkedList();
   private List ledgerPostList = new LinkedList();
   private List stockTransactionTotals = new LinkedList();
   /**
    * Filled by setStockTransactionGroupMap under the keys "groupList1" (warehouse runs) and
    * "groupList2" (item runs within each warehouse run).
    */
   private Map stockTransactionGroupMap = new HashMap();

    public void setDelegator(GenericDelegator delegator) {
      // The superclass must receive the delegator first, because getCompanyInfo below depends on
      // the page's setup. A GenericEntityException is only printed, so fields set after the
      // failing call keep their earlier values.
      super.setDelegator(delegator);

      try {
         CompanyInfo companyInfo = getCompanyInfo();
         reportDate = companyInfo.getBusinessDate();

         fiscalYear = companyInfo.getArFiscalYear();
         accountingPeriod = companyInfo.getArAccountingPeriod();
         reportType = "dailyStockTransaction";
         outputType = "B";
         faxOk = "Y";
         textOk = "Y";

         // Seeds the warehouse criterion with the logged-in operator's default warehouse.
         put("warehouseCode", getWarehouseCodeDefault());

      } catch (GenericEntityException e) {
         e.printStackTrace();
      }
    }

    /**
     * Adds one ERROR header message for each missing company setting and returns the same FeedBack
     * object it was given. A GenericEntityException stops the remaining checks, and the messages
     * added so far are kept.
     */
    public FeedBack checkCompanyFlags (com.fenvovex.util.FeedBack feedBack) {
      CompanyInfo companyInfo = getCompanyInfo();
      try {
         if (companyInfo.getSubString(1,0) == null) {
             feedBack.addHeaderMessage(new FeedBackMessage("generic.error.controlRecord1NotFound", FeedBackMessage.ERROR));
         }

         if (companyInfo.getArGlInterface().length() == 0) {
             feedBack.addHeaderMessage(new FeedBackMessage("generic.error.updateGLinterfaceflag", FeedBackMessage.ERROR));
         }

         // Because && binds tighter than ||, this fires when record 5 is missing, or when the GL
         // interface is "D" or "M" and either the cash or the freight account is empty.
         if (companyInfo.getSubString(5, 0) == null ||
             (companyInfo.getArGlInterface().equals("D") ||
              companyInfo.getArGlInterface().equals("M")) &&
             (companyInfo.getCashAccount().length() == 0 ||
              companyInfo.getFreightAccount().length() == 0)) {
             feedBack.addHeaderMessage(new FeedBackMessage("generic.error.setupGlAccountAssignments", FeedBackMessage.ERROR));
         }

         if (companyInfo.getArControl1().length() == 0) {
             feedBack.addHeaderMessage(new FeedBackMessage("generic.error.companyRecord10NotFoundForArControl", FeedBackMessage.ERROR));
         }

         } catch (GenericEntityException e) {
         e.printStackTrace();
      }

      return feedBack;
    }

    public List getStockTransactionTotals() {
        return this.stockTransactionTotals;
    }

    /**
     * True as soon as one query map has been pushed with addQueryMap.
     */
    public boolean getHaveHistory() {
      if (queryMapList.size() >= 1)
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

    public void addQueryMap(Map queryMap) {
      queryMapList.add(queryMap);
    }

    public Map removeLastQueryMap() {
      // The caller must make sure the list is non-empty, since ArrayList.remove(-1) throws
      // IndexOutOfBoundsException.
      return (Map) queryMapList.remove(queryMapList.size() - 1);
    }

    public Map getLastQueryMap() {
      if (queryMapList.size() > 0)
         return (Map) queryMapList.get(queryMapList.size() - 1);
      else
            return null;
    }

    public boolean getDetailMode() {
      if (getMode() == DETAIL_MODE)
         return true;
      return false;
    }

    public boolean getStockTransactionMode() {
      if (getMode() == STOCK_TRANSACTION_MODE)
         return true;
      return false;
    }

    public boolean getLedgerPostMode() {
      if (getMode() == LEDGER_POST_MODE)
         return true;
      return false;
    }

    public int getMode() {
         return this.mode;
   }

   public void setMode(int mode) {
     this.mode = mode;
   }

   public void setReportDate(String value) {
      // A null or empty value keeps the current date, which is the business date loaded in
      // setDelegator.
      if (value != null && value.length() > 0)
        reportDate = DatabaseUtil.getAsDate(value);
   }

   public String getReportDateAsString() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
        return dateFormat.format(reportDate);
   }

   public java.util.Date getReportDate() {
        return reportDate;
   }

    public void setClearTransactionsFlag(String value) {
      // An empty string leaves the flag unchanged. Any non-empty value other than "Y" clears it.
      if (value.length() > 0) {
         if (value.equals("Y"))
            clearTransactionsFlag = true;
         else
               clearTransactionsFlag = false;
      }
   }

   public boolean getClearTransactionsFlag() {
        return clearTransactionsFlag;
   }

   public void setFiscalYear(String value) {
      if (value != null && value.length() > 0)
        fiscalYear = value;
   }

   public String getFiscalYear() {
        return fiscalYear;
   }

   public void setAccountingPeriod(String value) {
      // The value is stored through JspFunctions.zeroFill with width 2, and getAccountingPeriod
      // applies it again, so the value loaded from company info is handled the same way.
      if (value != null && value.length() > 0)
        accountingPeriod = JspFunctions.zeroFill(value, 2);
   }

   public String getAccountingPeriod() {
        return JspFunctions.zeroFill(accountingPeriod, 2);
   }

   /**
    * The order matters here: grouping and totals are built from the list before any record is
    * updated. Each record then gets updateFlag "P" and is stored at once. If a store fails, the
    * exception is rethrown, and the records stored before it keep their "P" flag.
    */
   public void setStockTransactionList(List l) throws Exception {
      stockTransactionList = l;
      setStockTransactionGroupMap(l); 
      setStockTransactionTotals(l);
      // mark every transaction as printed
      for (int i = 0 ; (i < l.size()) ; ++i) {
         StockRegisterValue value = (StockRegisterValue) l.get(i);
         Map cookedValues = new HashMap();
         cookedValues.put("updateFlag", "P");
         try {
            value.setNonPKFields(cookedValues);
            value.store();
         } catch (GenericEntityException e) {
            e.printStackTrace();
            throw e;
         }
      }
   }

   /**
    * Deletes only the records whose updateFlag is "P", which is the flag setStockTransactionList
    * writes. Records with any other flag, or with none, are left in place.
    */
   public void clearStockTransactions(List l) throws Exception {
      for (int i = 0 ; (i < l.size()) ; ++i) {
         StockRegisterValue value = (StockRegisterValue) l.get(i);
            String updateFlag = value.getString("updateFlag");
            if (updateFlag != null && updateFlag.equals("P"))
              value.remove();
      }
   }

   public List getStockTransactionList() {
      return stockTransactionList;
   }

   public void setLedgerPostList(List l) {
      if (l != null)
         ledgerPostList = l;
   }

   public List getLedgerPostList() {
        return ledgerPostList;
   }

   public String getPostOption() {
      return postOption;
   }

   public void setPostOption(String value) {
      if (value != null && value.length() > 0)
         postOption = value;
   }

   public void setCurrentList(List l) {
      // After the superclass records the list, these report parameters are added: company info,
      // the current time, fiscal year and zero-filled period.
      super.setCurrentList(l);

      SimpleDateFormat dateformat = new SimpleDateFormat("MM/dd/yy hh:mm:ss");
      addParameter("companyInfo", getCompanyInfo());
      addParameter("dateAndTime", dateformat.format(new Date()));
      addParameter("fiscalYear", fiscalYear);
      addParameter("accountingPeriod", JspFunctions.zeroFill(accountingPeriod, 2));
      try {
         // showSerialLot is added only when serial/lot support is "B". Otherwise no such parameter
         // is set at all.
         if (this.getCompanyInfo().getSerialLotNumberSupport().equals("B"))
            addParameter("showSerialLot", new Boolean(true));
      }
      catch (GenericEntityException e) {
         e.printStackTrace();
      }
   }

   /**
    * The text report file is always the daily stock register. The main report file is changed only
    * in the stock-transaction and ledger-post modes, so detail mode leaves it as it was.
    */
   public void setReportFile() {
      setTxtReportFileName("dailystockregister.jasper");
      if (mode==STOCK_TRANSACTION_MODE) {
         setReportFileName("dailystockregister.jasper");
      } else if (mode==LEDGER_POST_MODE) {
         setReportFileName("stockLedgerPostReport.jasper");
      }
   }

   public Map getStockTransactionGroupMap() {
      return stockTransactionGroupMap;
   }
   
   /**
    * Sorts the list in place with MapComparator on warehouseCode, then itemCode, then
    * toFromWarehouseCode. This makes equal values adjacent, which the run-based grouping in
    * getGroupList relies on.
    */
   public void sorter(List l) {
      // Sorting the report
      MapComparator comparator = new MapComparator();
      List sortFields = new LinkedList();
      sortFields.add(new SortField("warehouseCode", (short) 1));
      sortFields.add(new SortField("itemCode", (short) 1));
      sortFields.add(new SortField("toFromWarehouseCode", (short) 1));
      comparator.setFieldList(sortFields);
      Collections.sort(l, comparator);
   }
   
   /**
    * The map is cleared first, so it reflects only the latest list. groupList2 holds item runs
    * found within each warehouse run, with their indexes relative to the whole list.
    */
   public void setStockTransactionGroupMap(List l) {
      // clears the stockTransactionGroupMap.
      stockTransactionGroupMap.clear();
            
      // will create a HashMap of DistinctLists, with the first set of groups being the
      // list of distinct Warehouses in the transaction list.
      List groupList1 = getGroupList(l, "warehouseCode", 0);
      stockTransactionGroupMap.put("groupList1", groupList1);
      
      // will create a HashMap of DistinctLists, with the second set of groups being the
      // list of distinct Items in each list of Groups of Warehouses.
      List groupList2 = getInnerGroupList(l, groupList1, "itemCode");
      stockTransactionGroupMap.put("groupList2", groupList2);      
   }
   
   /**
    * Each record is compared with the one after it (the last record with the one before it). A
    * group entry is emitted where the value changes and at the final record. Nulls are compared as
    * "" but are stored raw in groupField. For example, warehouse codes [A, A, B] with start 0 give
    * {A, count 2, listIndex 2} and {B, count 1, listIndex 3}. So listIndex is the exclusive end of
    * the run, offset by start. An empty list gives no groups, and a single record gives one group
    * with count 1.
    */
   private List getGroupList(List l, String field, int start) {
      int groupCount = 0;
      int index = 0;
      List groupList = new LinkedList();
      for (int count=0; count < l.size(); count++) {
         BaseValue record1 = null; 
         BaseValue record2 = null; 
         // On the last record, the neighbour is the previous one, or the record itself when the
         // list has one element.
         if (count == l.size()-1) {
            record1 = (BaseValue) l.get(count);
            if (l.size() == 1)            
               record2 = (BaseValue) l.get(count);
            else
               record2 = (BaseValue) l.get(count-1);
         } else {
            record1 = (BaseValue) l.get(count);
            if (l.size() == 1)            
               record2 = (BaseValue) l.get(count);
            else
               record2 = (BaseValue) l.get(count+1);
         }
         // will point to the location of the next group in the list. 
         groupCount++;
         index++;
         try {
            String value1 = record1.getString(field);
            String value2 = record2.getString(field);
            if (value1 == null)
               value1 = "";
            if (value2 == null)
               value2 = "";
            // The last record always closes a group, even when it matches its neighbour. Otherwise
            // a final run of equal values would never be emitted.
            if (!value1.equals(value2) || count == l.size()-1) {
               HashMap Item = new HashMap(3);
               Item.put("groupField", record1.getString(field));
               Item.put("groupCount", new Integer(groupCount));
               Item.put("listIndex", new Integer(start+index));
               groupList.add(Item);
               groupCount = 0;
            } 
         } catch (NullPointerException npe) {
            System.out.println("Null pointer exception");
         }
      }
      return groupList;
   }   

   /**
    * For each outer group, the run is rebuilt as [listIndex - groupCount, listIndex) in the main
    * list and grouped again by the inner field. start is passed along so the inner listIndex
    * values stay absolute. For example, an outer group {count 2, listIndex 5} covers records 3 and
    * 4.
    */
   private List getInnerGroupList(List mainList, List groupList, String field) {
      List newList = new LinkedList();
      // loops through all the groups inside the groupList for the main field. 
      for (int count=0; count < groupList.size(); count++) {
         Map value = (HashMap) groupList.get(count);
         Integer listIndex = (Integer) value.get("listIndex");
         Integer groupCount = (Integer) value.get("groupCount");
         // stores the position index that we are retrieving from the mainList
         int start = listIndex.intValue() - groupCount.intValue();
         int end = listIndex.intValue();
         newList.addAll(this.getGroupList(mainList.subList(start, end), field, start));
      }
      return newList;
   }
   
   /**
    * Builds ten row maps: nine per-type rows in a fixed order, then a grand total. It also exposes
    * them as report parameters stockTransactionTotalsMap1 to stockTransactionTotalsMap10. Clearing
    * first keeps the ten-row layout that the get(0) to get(9) calls below expect.
    */
   public void setStockTransactionTotals(List l) {
      this.stockTransactionTotals.clear();
      
      int totalCount = 0;
      double totalQuantity = 0;
      double totalInventoryChange = 0;
      // [i] is the index to show which type of transaction, [j] is for
      // count of transactions for that type, the quantity total and the change in inventory value.
      double[][] totalTransaction = new double[9][3];
      
      for (int count=0; count < l.size(); count++) {
         StockRegisterValue value = (StockRegisterValue) l.get(count);

         String type = value.getString("transactionType");
         if (type == null)
            type = "";
         if (type.equals("R")) {
            totalTransaction[0][0] += 1; // +1
            totalTransaction[0][1] += value.getAsDouble("quantity"); // + quantity
            totalTransaction[0][2] += value.getAsDouble("changeInInventoryValue"); // + changeInInventoryValue
         }else if (type.equals("I")) {
            totalTransaction[1][0] += 1;
            totalTransaction[1][1] += value.getAsDouble("quantity");
            totalTransaction[1][2] += value.getAsDouble("changeInInventoryValue");
         }else if (type.equals("T")) {
            totalTransaction[2][0] += 1;
            totalTransaction[2][1] += value.getAsDouble("quantity");
            totalTransaction[2][2] += value.getAsDouble("changeInInventoryValue");
         }else if (type.equals("V")) {
            totalTransaction[3][0] += 1;
            totalTransaction[3][1] += value.getAsDouble("quantity"); 
            totalTransaction[3][2] += value.getAsDouble("changeInInventoryValue");
         }else if (type.equals("C") || type.equals("D")) {
            totalTransaction[4][0] += 1;
            totalTransaction[4][1] += value.getAsDouble("quantity"); 
            totalTransaction[4][2] += value.getAsDouble("changeInInventoryValue");
         }else if (type.equals("H")) {
            totalTransaction[5][0] += 1;
            totalTransaction[5][1] += value.getAsDouble("quantity"); 
            totalTransaction[5][2] += value.getAsDouble("changeInInventoryValue");
         }else if (type.equals("O")) {
            totalTransaction[6][0] += 1;
            totalTransaction[6][1] += value.getAsDouble("quantity"); 
            totalTransaction[6][2] += value.getAsDouble("changeInInventoryValue");
         }else if (type.equals("B")) {
            totalTransaction[7][0] += 1;
            totalTransaction[7][1] += value.getAsDouble("quantity"); 
            totalTransaction[7][2] += value.getAsDouble("changeInInventoryValue");
         }else if (type.equals("A")) {
            totalTransaction[8][0] += 1;
            totalTransaction[8][1] += value.getAsDouble("quantity"); 
            totalTransaction[8][2] += value.getAsDouble("changeInInventoryValue");
         }
         
         // The grand totals include every record, even one whose type matches no row. For example,
         // an "R" record with quantity 5 and an unknown type with quantity 2 give RECEIPT quantity
         // 5 but a grand quantity of 7.
         totalCount++; // for total
         totalQuantity += value.getAsDouble("quantity");
         totalInventoryChange += value.getAsDouble("changeInInventoryValue");
      }
      
      Map m = null; // will be used to store the row of data for the table.
      for (int j = 0; j<9; j++) {
         m = new HashMap(4);
         if (j==0)
            m.put("type", "RECEIPT");
         else if (j==1)
            m.put("type", "ISSUE");
         else if (j==2)
            m.put("type", "TRANSFER");
         else if (j==3)
            m.put("type", "VDR ORDER");
         else if (j==4)
            m.put("type", "COST CHG");
         else if (j==5)
            m.put("type", "ADJST O/H");
         else if (j==6)
            m.put("type", "ADJST O/O");
         else if (j==7)
            m.put("type", "ADJST B/O");
         else if (j==8)
            m.put("type", "ADJST ALL");
         // The count is stored as a double in the array, so it is turned back into an Integer for
         // the row.
         int count = (new Double(totalTransaction[j][0])).intValue();
         m.put("count", (new Integer(count)) ); 
         m.put("quantity", (new Double(totalTransaction[j][1])) ); 
         m.put("changeInInventoryValue", (new Double(totalTransaction[j][2])) ); 
         this.stockTransactionTotals.add(m);
      }
      m = new HashMap(4); 
      m.put("type", "Grand Totals");
      m.put("count", new Integer(totalCount));
      m.put("quantity", new Double(totalQuantity));
      m.put("changeInInventoryValue", new Double(totalInventoryChange));
      stockTransactionTotals.add(m);
      addParameter("stockTransactionTotalsMap1", (HashMap) stockTransactionTotals.get(0));
      addParameter("stockTransactionTotalsMap2", (HashMap) stockTransactionTotals.get(1));
      addParameter("stockTransactionTotalsMap3", (HashMap) stockTransactionTotals.get(2));
      addParameter("stockTransactionTotalsMap4", (HashMap) stockTransactionTotals.get(3));
      addParameter("stockTransactionTotalsMap5", (HashMap) stockTransactionTotals.get(4));
      addParameter("stockTransactionTotalsMap6", (HashMap) stockTransactionTotals.get(5));
      addParameter("stockTransactionTotalsMap7", (HashMap) stockTransactionTotals.get(6));
      addParameter("stockTransactionTotalsMap8", (HashMap) stockTransactionTotals.get(7));
      addParameter("stockTransactionTotalsMap9", (HashMap) stockTransactionTotals.get(8));
      addParameter("stockTransactionTotalsMap10", (HashMap) stockTransactionTotals.get(9));
   }
   
    /**
     * Sums the nine counts and formats the total with the delegator's localized percent
     * NumberFormat. Every argument must be non-null, because unboxing a null throws.
     */
    public static String getTotalCount(Integer rCount, Integer iCount, Integer tCount, Integer vCount,
             Integer cCount, Integer hCount, Integer oCount, Integer bCount, Integer aCount, GenericDelegator delegator) {
        int total = 0;
        total = rCount.intValue() + iCount.intValue() + tCount.intValue() + vCount.intValue() +
                           cCount.intValue() + hCount.intValue() + oCount.intValue() + bCount.intValue() + aCount.intValue();
        NumberFormat fmt = LocalizationUtils.getLocalizationUtils(delegator).getPercentFormat();
        return fmt.format(total);
    }
    
    /**
     * Adds all nine quantities, so the order of the aQuantity and bQuantity parameters does not
     * change the result. The sum is formatted with the same percent NumberFormat.
     */
    public static String getTotalQuantity(Double rQuantity, Double iQuantity, Double tQuantity, Double vQuantity, 
             Double cQuantity, Double hQuantity, Double oQuantity, Double aQuantity, Double bQuantity, GenericDelegator delegator) {
        double total = 0;
        total = rQuantity.doubleValue() + iQuantity.doubleValue() + tQuantity.doubleValue() + vQuantity.doubleValue() +
                           cQuantity.doubleValue() + hQuantity.doubleValue() + oQuantity.doubleValue() + bQuantity.doubleValue() + aQuantity.doubleValue();
        NumberFormat fmt = LocalizationUtils.getLocalizationUtils(delegator).getPercentFormat();
        return fmt.format(total);
    }
    
    /**
     * Adds the nine value changes and formats the sum like the other total helpers. A null
     * argument throws on unboxing.
     */
    public static String getTotalValueChange(Double rValueChange, Double iValueChange, Double tValueChange, Double vValueChange,
             Double cValueChange, Double hValueChange, Double oValueChange, Double aValueChange, Double bValueChange, GenericDelegator delegator) {
        double total = 0;
        total = rValueChange.doubleValue() + iValueChange.doubleValue() + tValueChange.doubleValue() + vValueChange.doubleValue() +
                           cValueChange.doubleValue() + hValueChange.doubleValue() + oValueChange.doubleValue() + bValueChange.doubleValue() + aValueChange.doubleValue();
        NumberFormat fmt = LocalizationUtils.getLocalizationUtils(delegator).getPercentFormat();
        return fmt.format(total);
    }
    
    /**
     * Looks up the Warehouse row by primary key and returns its name. It returns "" when the code
     * is null or no such warehouse exists.
     */
    public static String getWarehouseName(String value, GenericDelegator delegator)
      throws Exception {
      if (value == null) return "";
      Map condition = new HashMap();
      condition.put("warehouseCode", value);
      BaseValue warehouse = (BaseValue) delegator.findByPrimaryKey("Warehouse", condition);
      if (warehouse == null) return "";
      else return warehouse.getString("name");
    }
    
   /**
    * Reads the default warehouse from the operator in the session. setDelegator uses it to fill
    * the "warehouseCode" criterion.
    */
   public String getWarehouseCodeDefault() {
      return getSessionInfo().getOperator().getDefaultWarehouseCode();
   }
}
