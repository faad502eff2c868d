/*
 * Backs the accounts-payable check printing page: it holds the run's options (check date, bank,
 * starting check number, vendor range, sort) and turns a list of open AP items into check lines
 * for a Jasper report. setProcessCheckList numbers the items vendor by vendor and calls the
 * checkPrint service each time a check begins. It pads each check to 15 lines and hands the result
 * to setCurrentList. setCurrentList reorders the elements when the print order is descending,
 * loads the report parameters and collects the sorted check numbers. The range getters and
 * setStats then read those numbers. The bank code must be set before setCurrentList, or that call
 * throws.
 */
package com.fenvovex.page.ap;

import com.fenvovex.page.Page;
import com.fenvovex.report.CheckPrintDataSource;
import com.fenvovex.rules.ApOpenItemValue;
import com.fenvovex.rules.BankValue;
import com.fenvovex.rules.PrinterValue;
import com.fenvovex.util.Address;
import com.fenvovex.util.DatabaseUtil;
import com.fenvovex.util.JspFunctions;
import com.fenvovex.util.MapComparator;
import com.fenvovex.util.SortField;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import net.sf.jasperreports.engine.JRRewindableDataSource;

import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericEntityException;
import org.ofbiz.entity.GenericValue;
import org.ofbiz.service.GenericDispatcher;
import org.ofbiz.service.GenericServiceException;
import org.ofbiz.service.ServiceValidationException;

public class CheckPrint extends Page {
   /**
    * Has the same value as QUERY_MODE, so getQueryMode is also true when this mode is set.
    */
   public static final int SEARCH_OPTION_MODE = 1;

   public static final int QUERY_MODE = 1;

   public static final int RESULTS_MODE = 2;

   public static final int SUMMARIZE_MODE = 3;

   public static final int DETAIL_TYPE = 0;

   public static final int SUMMARY_TYPE = 1;

   /**
    * Rebuilt by setSortOption; it stays empty until a sort option of 1 or 2 is given.
    */
   public LinkedList orderByList = new LinkedList();

   private int mode = QUERY_MODE;

   public String REPORT_OPTION_DETAIL = "D";

   public String REPORT_OPTION_SUMMARY = "S";

   private Date checkDate = new Date();

   private int sortOption = 1;

   /**
    * Default bounds of the vendor range; this class only stores and returns them.
    */
   private String startingVendor = "0000000";

   private String endingVendor = "ZZZZZZZ";

   private String checkNumber = null;

   private String bankCode = null;

   /**
    * Check numbers of the current list, sorted as strings; setCurrentList rebuilds it and the
    * first, last and range getters read it.
    */
   private List checkNumbers = new LinkedList();

   private PrinterValue apCheckPrinter = null;

   private String checkPrintOrder = null;

   /**
    * Filled by setStats; a value of zero or less counts as not yet computed.
    */
   private long numberOfChecks = 0;

   /**
    * Null until setStats runs, like lastCheckPrinted below.
    */
   private String firstCheckPrinted = null;

   private String lastCheckPrinted = null;

   private boolean lockPrint = false;

   public long getNumberOfChecks() throws GenericEntityException {
      // The first call runs setStats, which also fills the first and last printed check numbers,
      // so later getters return cached values.
      if (numberOfChecks <= 0) {
         setStats();
      }
      return numberOfChecks;
   }

   public String getLastCheckPrinted() throws GenericEntityException {
      // setStats needs setCurrentList to have filled checkNumbers, so this getter only works after
      // a list has been set.
      if (lastCheckPrinted == null) {
         setStats();
      }
      return lastCheckPrinted;
   }

   public String getFirstCheckPrinted() throws GenericEntityException {
      if (firstCheckPrinted == null) {
         setStats();
      }
      return firstCheckPrinted;
   }

   public CheckPrint() {
      super();
      setStoreInReportInfo(false);
   }

   public void setCheckPrintOrder(String checkPrintOrder) {
      this.checkPrintOrder = checkPrintOrder;
   }

   public String getCheckPrintOrder() throws GenericEntityException {
      // A non-blank order set on the page wins; otherwise the bank's own setting is used. "A" is
      // the fallback when no bank code is set or no Bank row matches it. Only "D" is read as
      // descending in this class.
      if (checkPrintOrder != null && checkPrintOrder.trim().length() > 0) {
         return checkPrintOrder;
      } else {
         if (this.getBankCode() != null) {
            DatabaseUtil dbUtil = DatabaseUtil.getDatabaseUtil(this.getDelegator());
            BankValue bank = (BankValue) dbUtil.getJustOne("Bank", "bankCode", this.getBankCode());
            if (bank != null) {
               return bank.getUseCheckPrintOrder();
            }
         }
         return "A";
      }
   }

   /**
    * gets and sets the ApCheckPrinter
    */
   public PrinterValue getApCheckPrinter() throws GenericEntityException {
      // Asked of the session once and cached; clearApCheckPrinter drops the cache so the next call
      // asks again.
      if (apCheckPrinter == null) {
         apCheckPrinter = getSessionInfo().getPrinter("6");
      }
      return apCheckPrinter;
   }

   public void clearApCheckPrinter() {
      this.apCheckPrinter = null;
   }

   public int getMode() {
      return mode;
   }

   public void setMode(int mode) {
      this.mode = mode;
   }

   public boolean getQueryMode() {
      if (getMode() == QUERY_MODE) {
         return true;
      } else {
         return false;
      }
   }

   public boolean getResultsMode() {
      if (getMode() == RESULTS_MODE) {
         return true;
      } else {
         return false;
      }
   }

   public boolean getSummarizeMode() {
      if (getMode() == SUMMARIZE_MODE) {
         return true;
      } else {
         return false;
      }
   }

   public Date getCheckDate() {
      // Falls back to the company business date only when the field is null; setDelegator already
      // seeds it from that date.
      if (checkDate != null) {
         return checkDate;
      } else {
         return getCompanyInfo().getBusinessDate();
      }
   }

   /**
    * @param value
    *           the check date; ignored if it cannot be parsed
    */
   public void setCheckDate(String value) {
      getDatabaseUtil();
      // An unparseable value leaves the previous date in place, since only a non-null parse result
      // is stored.
      Date tempDate = DatabaseUtil.getAsDate(value);
      if (tempDate != null) {
         checkDate = tempDate;
      }
   }

   /**
    * @param value
    *           1 sorts by vendor code, 2 by name and vendor code
    */
   public void setSortOption(int value) {
      // sortOption records any value, but orderByList is cleared first and only 1 or 2 refill it;
      // any other value leaves the order empty.
      sortOption = value;
      orderByList.clear();

      switch (sortOption) {
      case 1:
         orderByList.add("vendorCode");
         break;

      case 2:
         orderByList.add("name");
         orderByList.add("vendorCode");
         break;
      }
   }

   public int getSortOption() {
      return sortOption;
   }

   public LinkedList getOrderByList() {
      return orderByList;
   }

   public void setStartingVendor(String startingVendor) {
      this.startingVendor = startingVendor;
   }

   public String getStartingVendor() {
      return startingVendor;
   }

   public void setEndingVendor(String endingVendor) {
      this.endingVendor = endingVendor;
   }

   public String getEndingVendor() {
      return endingVendor;
   }

   public void setReportFile() {
      setReportFile("checkPrintMark.jasper");
   }

   public void setReportFile(String checkFormat) {
      setLandscape(false);
      // A null or blank format falls back to checkPrintMark.jasper; the layout is always set to
      // portrait.
      if (checkFormat != null && checkFormat.trim().length() != 0) {
         setReportFileName(checkFormat);
      } else {
         setReportFileName("checkPrintMark.jasper");
      }
   }

   @Override
   public void setDelegator(GenericDelegator delegator) {
      // The base setup runs before getCompanyInfo is read for the default check date. Any failure
      // there becomes an IllegalStateException without the original cause.
      super.setDelegator(delegator);
      try {
         checkDate = getCompanyInfo().getBusinessDate();
      } catch (Exception e) {
         throw new IllegalStateException();
      }
      reportType = "checkPrint";
      outputType = "B";
      faxOk = "Y";
   }

   public boolean setIntialCheck(String value) throws GenericEntityException {

      // Returns true only when a Bank row matches the code and its activeFlag is not "N" in any
      // case. No row, or an inactive one, gives false.
      LinkedList conditions = new LinkedList();
      System.out.println(" Bank Code ************" + value);
      getDatabaseUtil()
               .addToConditionString("Bank", "bankCode", value, conditions, false, true);

      List checkList = getDelegator().findByAnd("Bank", conditions);

      if (checkList.size() > 0) {
         BankValue record = (BankValue) checkList.get(0);
         if (record != null) {
            if (record.getString("activeFlag") != null
                     && record.getString("activeFlag").equalsIgnoreCase("N")) {
               return false;
            }

            int lastCheckNumber = 0;
            if (record.getString("lastCheckNumber") != null) {
               // A non-numeric lastCheckNumber makes Integer.parseInt throw NumberFormatException
               // here.
               lastCheckNumber = Integer.parseInt(record.getString("lastCheckNumber"));
            }
            lastCheckNumber++;

            return true;

         }
      }

      return false;

   }

   public boolean getCheckCompanyDetails() throws GenericEntityException {

      // True only when all eight listed company fields are null; a single non-null field gives
      // false.
      if (getCompanyInfo().getCompanyName() == null && getCompanyInfo().getAddress1() == null
               && getCompanyInfo().getAddress2() == null && getCompanyInfo().getCity() == null
               && getCompanyInfo().getState() == null && getCompanyInfo().getZip() == null
               && getCompanyInfo().getBusinessDate() == null && getCompanyInfo().getCheckFlag() == null) {
         return true;
      }

      return false;

   }

   public void setCheckNumber(String value) {
      checkNumber = value;
   }

   public String getCheckNumber() {
      return checkNumber;
   }

   public void setBankCode(String value) {
      this.bankCode = value;
   }

   public String getBankCode() {
      return bankCode;
   }

   public void setProcessCheckList(List apItems) {

      // Items must arrive grouped by vendorCode, because a vendor change is what closes a check,
      // and checkNumber must be numeric for parseInt. For example, starting at 1001 with 17 items
      // for vendor A and 2 for vendor B: A's first 15 items go on 1001. Items 16 and 17 go on 1002
      // with 13 dummy lines, and B's 2 items go on 1003 with 13 dummy lines, giving 45 lines.
      String previousVendorCode = null;
      int voucherCount = 0;
      boolean incrementCheckNumber = false;
      int checknumber = Integer.parseInt(checkNumber);
      long checkCount = 1;
      String checkFlag = null;
      List list = new LinkedList();
      // An empty list still produces 15 dummy lines after the loop, carrying a null vendor and the
      // starting number.
      for (int count = 0; count < apItems.size(); count++) {
         ApOpenItemValue value = (ApOpenItemValue) apItems.get(count);
         if (value != null) {
            // The first item opens the first check, so the service is called with the starting
            // number before any increment.
            if (previousVendorCode == null) {
               previousVendorCode = value.getString("vendorCode");
               setCheckService(value, checknumber, checkCount, checkFlag);
            }
            String currentVendorCode = value.getString("vendorCode");

            // A vendor change closes the previous check: dummy lines fill it to 15 under its own
            // number, the per-check counters reset, and the next number is claimed below.
            if (!currentVendorCode.equals(previousVendorCode)) {
               // Pad the previous vendor's check up to 15 lines
               for (int i = 0; i < 15 - voucherCount; i++) {
                  System.out.println("\tDummy value " + (i + 1) + " of "
                           + (15 - voucherCount) + " for " + previousVendorCode + " and " + this.checkNumber);
                  GenericValue dummyApItem = makeDummyApItemValue(previousVendorCode, "" + checknumber);
                  list.add(dummyApItem);
               }

               previousVendorCode = currentVendorCode;
               voucherCount = 0;
               checkCount = 1;

               incrementCheckNumber = true;
            }

            // More than 15 vouchers continue on the next check
            if (++voucherCount > 15) {
               System.out.println("\n\nIncrementing check number for " + currentVendorCode);
               checkFlag = "V";
               voucherCount = 1;
               checkCount++;
               incrementCheckNumber = true;
            }

            // The service runs only when a check begins, with the item that opens it.
            if (incrementCheckNumber) {
               checknumber++;
               incrementCheckNumber = false;
               setCheckService(value, checknumber, checkCount, checkFlag);
            }

            value.set("checkNumber", "" + checknumber);
            checkFlag = null;
            list.add(value);
         }
      }

      System.out.println(" For Vendor " + previousVendorCode + " and " + this.checkNumber);

      // Pads the last check; when the final vendor filled exactly 15 lines, the loop adds nothing.
      for (int i = 0; i < 15 - voucherCount; i++) {
         GenericValue dummyApItem = makeDummyApItemValue(previousVendorCode, "" + checknumber);
         list.add(dummyApItem);
      }

      System.out.println("List Size >>>>>>>>>>>>>> " + list.size());

      setCurrentList(list);

   }

   /**
    * Builds an ApOpenItem with only the vendor and check number set and empty strings for every
    * other field. Padding lines therefore fall on the same check as the real items.
    */
   private GenericValue makeDummyApItemValue(String vendorCode, String checkNumber) {
      Map map = new HashMap();
      map.put("vendorCode", vendorCode);
      map.put("voucherCode", "");
      map.put("invoicePartialFlag", "");
      map.put("invoiceCode", "");
      map.put("invoiceDate", "");
      map.put("invoiceAmount", "");
      map.put("discountAmount", "");
      map.put("dueDate", "");
      map.put("openItemType", "");
      map.put("checkNumber", checkNumber);
      map.put("numberOfPayments", "");
      map.put("invoiceBalance", "");
      map.put("discountBalance", "");
      map.put("discountDate", "");
      map.put("bankCode", "");
      map.put("ApLiabilityAccount", "");
      map.put("divisionCode", "");
      map.put("updateFlag", "");
      map.put("invoiceDescription", "");
      map.put("fiscalYear", "");
      map.put("accountingPeriod", "");

      return this.getDelegator().makeValidValue("ApOpenItem", map);
   }

   public void setCheckService(ApOpenItemValue value, int checknumber, long checkCount,
            String checkFlag) {

      // The number goes through JspFunctions.zeroFill with width 6, together with the page's bank
      // code and check date. Service errors are only printed, so the caller keeps processing the
      // next items.
      GenericDispatcher dispatcher = getDatabaseUtil().getDispatcher();
      Map args = new HashMap();
      args.put("apValue", value);
      args.put("checkNumber", JspFunctions.zeroFill("" + checknumber, 6));
      args.put("bankCode", this.bankCode);
      args.put("checkDate", checkDate);
      args.put("checkCount", new Long(checkCount));
      args.put("checkFlag", checkFlag);
      try {
         dispatcher.runSync("checkPrint", args);
      } catch (ServiceValidationException ex) {
         ex.printStackTrace();
      } catch (GenericServiceException ex) {
         ex.printStackTrace();
      }
   }

   @Override
   public JRRewindableDataSource getDataSource() {
      // Each call wraps the current list in a new data source.
      return (new CheckPrintDataSource(getCurrentList()));
   }

   /**
    * @return If this true, the bank is set to print
    *         all checks in descending order (last first)
    */
   public boolean getIsCheckPrintDescending() throws GenericEntityException {
      // Reads the same "D" test that setCurrentList uses to reorder the list.
      if (getCheckPrintOrder().equals("D")) {
         return true;
      } else {
         return false;
      }
   }

   /**
    * Also collects the sorted check numbers of the list so the jsp can use them
    */
   @Override
   public void setCurrentList(List list) {
      // Every element must be a CheckElement, since each is cast and given the print order before
      // any sort.
      super.setCurrentList(list);
      try {
         for (int i = 0; i < list.size(); i++) {
            CheckElement ce = (CheckElement) list.get(i);
            ce.setCheckPrintOrder(getCheckPrintOrder());
            System.out.println("PRE - SORTING: " + ((CheckElement) list.get(i)).getCheckNumber());
         }
         
         // Only the "D" order reorders here. The sort changes the passed list in place on
         // checkNumber, and that reordered list is what completeList receives below.
         if (getCheckPrintOrder().equals("D")) {
            // Sort the list by check number
            MapComparator comparator = new MapComparator();

            // Create list of fields to sort on
            List sortFields = new LinkedList();

            sortFields.add(new SortField("checkNumber", (short) 0));
            comparator.setFieldList(sortFields);

            // Sort the list
            Collections.sort(list, comparator);
            
            for (int i = 0; i < list.size(); i++) {               
               System.out.println("SORTING: " + ((CheckElement) list.get(i)).getCheckNumber());
            }            
         }
      } catch (GenericEntityException e) {
         throw new IllegalStateException("Error sorting checks");
      }

      // Look up the bank
      BankValue bank =
               (BankValue) getDatabaseUtil().getJustOne("Bank", "bankCode", this.getBankCode());

      // A missing bank code or an unmatched bank aborts here, after the base list and print orders
      // are already set.
      if (bank == null) {
         throw new IllegalStateException("Bank was not set");
      }

      this.addParameter("companyInfo", getCompanyInfo());
      this.addParameter("companyAddress", getCompanyInfo().getAddress());
      this.addParameter("bankAddress", new Address(bank));
      this.addParameter("bank", bank);
      this.addParameter("databaseUtil", getDatabaseUtil());
      this.addParameter("delegator", getDelegator());
      this.addParameter("completeList", list);

      // Rebuilt on every call and sorted as strings, so the bounds rely on equal-width numbers:
      // "999" would sort after "1000". Duplicates are kept.
      checkNumbers = new LinkedList();
      Iterator iterator = list.iterator();

      while (iterator.hasNext()) {
         CheckElement checkElement = (CheckElement) iterator.next();
         checkNumbers.add(checkElement.getCheckNumber());
      }

      Collections.sort(checkNumbers);
   }

   /**
    * Get the first check number from the checkNumbers
    * 
    * @return the first check number, or "" if there are none
    */
   public String getFirstCheckNumber() {
      if (checkNumbers.size() > 0) {
         return (String) checkNumbers.get(0);
      } else {
         return "";
      }
   }

   /**
    * Get the last check number from the checkNumbers
    * 
    * @return the last check number, or "" if there are none
    */
   public String getLastCheckNumber() {
      if (checkNumbers.size() > 0) {
         return (String) checkNumbers.get(checkNumbers.size() - 1);
      } else {
         return "";
      }
   }

   /**
    * Checks to see if the checkNumber is in the
    * first and last check number
    * 
    * @param checkNumber
    * @return true if the check number lies within the range
    */
   public boolean getIsInRange(String checkNumber) {
      String firstCheck = this.getFirstCheckNumber();
      String lastCheck = this.getLastCheckNumber();

      // The comparison is by string against the sorted bounds. With an empty list both bounds are
      // "", so only "" is in range.
      if (checkNumber.compareTo(firstCheck) >= 0 && checkNumber.compareTo(lastCheck) <= 0) {
         return true;
      } else {
         return false;
      }
   }

   /**
    * Sets the stats for the printing
    * 
    * @throws GenericEntityException
    */
   public void setStats() throws GenericEntityException {
      // With no check numbers collected, parseLong receives "" and throws NumberFormatException.
      long firstCheck = Long.parseLong(this.getFirstCheckNumber());
      long lastCheck = Long.parseLong(this.getLastCheckNumber());

      // Widens the bounds with each element's minCheckNumber.
      Iterator iterator = getCurrentList().iterator();

      while (iterator.hasNext()) {
         CheckElement checkElement = (CheckElement) iterator.next();

         Map tmpMap = checkElement.getCheckRange();
         long tmpCheck = Long.parseLong((String) tmpMap.get("minCheckNumber"));
         if (tmpCheck < firstCheck) {
            firstCheck = tmpCheck;
         }
         if (tmpCheck > lastCheck) {
            lastCheck = tmpCheck;
         }
      }

      Map m = new HashMap();
      m.put("bankCode", this.getBankCode());
      BankValue bank = (BankValue) getDelegator().findByPrimaryKeyCache("Bank", m);

      // Both ends are formatted by the bank, and the count includes both of them: first 1001 and
      // last 1003 give 3 checks.
      this.firstCheckPrinted = bank.formatCheckNumber(firstCheck);
      this.lastCheckPrinted = bank.formatCheckNumber(lastCheck);
      this.numberOfChecks = lastCheck - firstCheck + 1;
   }

   public boolean isLockPrint() {
      return lockPrint;
   }

   public void setLockPrint(boolean lockPrint) {
      this.lockPrint = lockPrint;
   }
}
