/*
 * Builds the data for a daily cash receipts journal page and its reports, switching between an
 * initial page, a results view and a ledger post view through an integer mode. Setters keep a
 * business date, bank code, fiscal year and posting period, seeded from company info when the
 * delegator is set. When a receipt list is handed to setCashReceiptsList, it is stored, passed to
 * the base page with report parameters such as per-bank totals, and then split into four nested
 * levels of consecutive groups. setTotalsList queries posted receipts per division for summary
 * totals, and setGlGroupTotalsList sums debit minus credit per division and GL code. Static
 * helpers mark receipts as printed, and others delete receipts or format group figures.
 */
package com.fenvovex.page.ar;

import com.fenvovex.page.Page;
import com.fenvovex.rules.BaseValue;
import com.fenvovex.rules.CashReceiptValue;
import com.fenvovex.rules.DivisionValue;
import com.fenvovex.util.DatabaseUtil;
import com.fenvovex.util.JspFunctions;
import com.fenvovex.util.LocalizationUtils;
import com.fenvovex.util.MapComparator;
import com.fenvovex.util.SortField;
import com.fenvovex.util.SunbeltMap;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.ofbiz.entity.GenericDelegator;

public class CashReceiptsJournalPage extends Page
                                  {
  public static final String module = CashReceiptsJournalPage.class.getName();

  public static final int INITIAL_PAGE = 1;
  public static final int RESULTS_MODE = 2;
  public static final int LEDGER_POST_MODE = 3;

  /**
   * Read by the three mode getters, setCurrentList and setReportFile; starts on the initial page.
   */
  int mode = INITIAL_PAGE;

  private Date receiptDate = new Date();
  public String postFlag = "N";
  public String deleteFlag = "N";
  /**
   * An empty bank code means setTotalsList adds no bank condition to its queries, so every bank is
   * counted.
   */
  public String bankCode = "";
  public String fiscalYear  = null;
  public String postPeriod = null;
  public boolean glFlag = true;

  /**
   * Filled by setGroupMap under the keys groupList1 to groupList4 and cleared on each call.
   */
  private Map groupMap = new HashMap();
  /**
   * setTotalsList replaces this with a new list rather than clearing it, so a parameter published
   * earlier keeps pointing at the old list.
   */
  private List totalsList = new LinkedList ();

  private List ledgerPostList = new LinkedList();
  private List cashReceiptsList = new LinkedList();

  private List glGroupList = new LinkedList();


  /**
   * The base delegator must be set before company info can be read; any exception while reading it
   * is rethrown as an IllegalStateException, so the page cannot be built without company info.
   */
  public void setDelegator(GenericDelegator delegator)
  {
    super.setDelegator(delegator);
    try
    {
      receiptDate = getCompanyInfo().getBusinessDate();
      fiscalYear = getCompanyInfo().getArFiscalYear();
      postPeriod = getCompanyInfo().getArAccountingPeriod();
      // These report settings are inherited fields of the base page, set here with the other
      // defaults.
      reportType = "dailyCashJournal";
      outputType = "B";
      faxOk = "Y";
      textOk = "Y";
    }
    catch (Exception ex)
    {
      throw new IllegalStateException();
    }
  }

  public boolean getInitialPageMode() { if (mode == INITIAL_PAGE) return true; else return false; }


  public boolean getResultsMode() { if (mode == RESULTS_MODE) return true; else return false; }


  public boolean getLedgerPostMode() { if (mode == LEDGER_POST_MODE) return true; else return false; }


  public void setMode(int mode)
  {
    this.mode = mode;
  }


  public Date getReceiptDate()
  {
    return receiptDate;
  }


  /**
   * If getAsDate returns null for the text, the previous receipt date is kept.
   */
  public void setReceiptDate(String value)
  {
    DatabaseUtil dbc = getDatabaseUtil();
    Date tempDate = dbc.getAsDate(value);
    if (tempDate != null)
    {
      receiptDate = tempDate;
    }
  }


  public String getFiscalYear()
  {
    return fiscalYear;
  }


  /**
   * A null or empty value keeps the fiscal year loaded from company info.
   */
  public void setFiscalYear(String value)
  {
    if ((value != null) && (value.length() > 0))
    {
      fiscalYear = value;
    }
  }


  public String getBankCode()
  {
    return bankCode;
  }


  /**
   * Upper-cases the value, so a null argument throws a NullPointerException.
   */
  public void setBankCode(String value)
  {
    bankCode = value.toUpperCase();
  }


  public String getPostPeriod()
  {
    // Padded to width 2 with JspFunctions.zeroFill, the same way as the accountingPeriod report
    // parameter.
    return JspFunctions.zeroFill(postPeriod, 2);
  }


  public void setPostPeriod(String postPeriod)
  {
    if ((postPeriod != null) && (postPeriod.length() > 0))
    {
      this.postPeriod = postPeriod;
    }
  }

  public String getPostFlag()
  {
    return postFlag;
  }

  public void setPostFlag(String postFlag)
  {
    this.postFlag = postFlag;
  }

  /**
   * Sorts the given list in place by bank, customer, transaction date, transaction type and
   * reference.
   */
  public void sorter(List records)
  {
    MapComparator comparator = new MapComparator();
    List sortFields = new LinkedList();
    sortFields.add(new SortField("bankCode", (short) 0));
    sortFields.add(new SortField("customerCode", (short) 1));
    sortFields.add(new SortField("transactionDate", (short) 1));
    sortFields.add(new SortField("transactionType", (short) 1));
    sortFields.add(new SortField("reference", (short) 1));
    comparator.setFieldList(sortFields);
    Collections.sort(records, comparator);
  }

  /**
   * In ledger post mode only the base page receives the list; the report parameters below are
   * built only in the other modes.
   */
  public void setCurrentList(List records)
  {
    super.setCurrentList(records, false);

    if (mode != LEDGER_POST_MODE)
    {

      SimpleDateFormat dateformat= new SimpleDateFormat("MM/dd/yy hh:mm:ss");

      addParameter("companyInfo", getCompanyInfo());
      addParameter("dateAndTime", dateformat.format(new Date()));
      addParameter("fiscalYear",fiscalYear);
      addParameter("accountingPeriod", JspFunctions.zeroFill(postPeriod, 2));
      // Published by reference, so setTotalsList must run before this for the report to see the
      // current division totals.
      addParameter("totalsList", totalsList);
      addParameter("entireList", records);
      addParameter("receiptDate", receiptDate);


      // Collects records with no customer code, in input order, into one list per bank code.
      Map miscChargeByBank = new HashMap();
      for (int i = 0; i < records.size(); i++)
      {
        Map bv = (Map) records.get(i);
        if (bv.get("customerCode") == null)
        {
          List tmpList = (List) miscChargeByBank.get(bv.get("bankCode"));
          if (tmpList == null)
          {
            tmpList = new LinkedList();
            miscChargeByBank.put(bv.get("bankCode"), tmpList);
          }
          tmpList.add(bv);
        }
      }
      addParameter("listOfMiscChargesByBank", miscChargeByBank);

      // One map per bank code, each starting with six zeroed totals that the loop below adds to.
      Map  bankAccountTotals = new HashMap();
      SunbeltMap bt;
      double cashReceived = 0d,discounts = 0d,
            adjustments = 0d, netChange = 0d, miscCash = 0d,deposit = 0d ;

      Map records_1 = new HashMap();

      String 	receiptType         = null,
                    transactionType = null, invoiceCode ;

      double  arAmount =0,discountAmount = 0,distributionGlAmount=0;
      for (int i = 0; i < records.size(); i++)
      {
        // Each record must pass both the Map cast above and this BaseValue cast, or a
        // ClassCastException is thrown.
        BaseValue bv = (BaseValue) records.get(i);
        bt = (SunbeltMap) bankAccountTotals.get(bv.get("bankCode"));
        if (bt == null)
        {
          bt = new SunbeltMap();
          bankAccountTotals.put(bv.get("bankCode"), bt);
          bt.put("cashReceived", new Double(0));
          bt.put("totalDeposit", new Double(0));
          bt.put("arChange", new Double(0));
          bt.put("adjustment", new Double(0));
          bt.put("miscCash", new Double(0));
          bt.put("discountAmount", new Double(0));

        }
        receiptType         = (String) bv.get("receiptType");
        transactionType     = (String) bv.get("transactionType");
        invoiceCode         = (String) bv.get("invoiceCode");
        arAmount = bv.getAsDouble("arAmount");
        discountAmount = bv.getAsDouble("discountAmount");
        distributionGlAmount = bv.getAsDouble("distributionGlAmount");

        if (bv != null)
        {
          // A receipt type of "1" is a regular receipt and any other value is miscellaneous; a
          // null receipt type throws here. Example: a regular receipt with arAmount 100 and
          // discount 2 adds 98 to cashReceived and totalDeposit, 2 to discountAmount and -100 to
          // arChange.
          if (receiptType.equals("1") )  //Regular receipts
          {
            // Type "A" is an adjustment: its arAmount, negated, goes to adjustment and not to cash
            // or deposit, so 50 adds -50.
            if ( transactionType != null && transactionType.equals("A"))
            {
              if ( transactionType.equals("A"))
              {
                bt.addAsDouble("adjustment",  new Double(bv.getAsDouble("arAmount") * -1));
                adjustments = adjustments + (arAmount * -1);
              }

            }
            else
            {
              bt.addAsDouble("cashReceived", Double.valueOf(bv.getAsDouble("arAmount")- bv.getAsDouble("discountAmount")));
              cashReceived = cashReceived + arAmount - discountAmount;
              bt.addAsDouble("totalDeposit", bv.getAsDouble("arAmount") - bv.getAsDouble("discountAmount"));

            }


            bt.addAsDouble("discountAmount",  new Double(bv.getAsDouble("discountAmount")));
            discounts = discounts + discountAmount;
          }
          else	// Misc cash receipt
          {
            // A miscellaneous receipt with distributionGlAmount 30, arAmount 0 and discount 0 adds
            // 30 to miscCash and to totalDeposit.
            bt.addAsDouble("miscCash", new Double(bv.getAsDouble("distributionGlAmount")));
            bt.addAsDouble("totalDeposit",   new Double(bv.getAsDouble("distributionGlAmount")) + bv.getAsDouble("arAmount")- bv.getAsDouble("discountAmount"));
            miscCash = miscCash  + distributionGlAmount;
          }
          // Every record, of any type, adds its negated arAmount to the bank's arChange.
          bt.addAsDouble("arChange", new Double( bv.getAsDouble("arAmount") * -1));

          deposit = cashReceived + miscCash ;
          System.out.println("deposit ***************************" +deposit);


        }
      }


      cashReceived = 0d;
      discounts 	 = 0d;
      adjustments  = 0d;
      netChange = 0d;
      miscCash = 0d;
      deposit = 0d;

      // Only the per-bank maps are published; the running local sums are reset above and are not
      // passed on.
      addParameter("bankAccountTotals", bankAccountTotals);


    }
  }

  public Map getGroupMap()
  {
    return groupMap;
  }

  //Handle Ledger Post list
  public void setLedgerPostList(List list)
  {
    if (list != null)
    {
      ledgerPostList = list;
    }
  }

  public List getLedgerPostList()
  {
    return ledgerPostList;
  }


  //Handle CashReceiptsList
  public void setCashReceiptsList(List list)
  {
    cashReceiptsList = list;
    setCurrentList(list);
    setGroupMap(list);
  }

  public List getCashReceiptsList()
  {
    return cashReceiptsList;
  }



  /**
   * The text report file is the same in every mode; in the initial mode the main report file and
   * orientation are left as they were.
   */
  public void setReportFile()
  {
    setTxtReportFileName("dailyCashJournal2.jasper");
    if(mode == RESULTS_MODE)
    {
      setLandscape(true);
      setReportFileName("dailyCashJournal2.jasper");
    }
    else if(mode == LEDGER_POST_MODE)
    {
      setLandscape(false);
      setReportFileName("ledgerPostReport2.jasper");
    }
  }

  /**
   * setTotalsList counts only receipts whose updcode is "P", so receipts reach the division totals
   * only after this marks them. Each one is stored as it is reached, so an exception leaves the
   * earlier ones already stored.
   */
  public static void changeToPrintFlag(List list) throws Exception
  {
    CashReceiptValue value;
    for (int count = 0; count < list.size(); count++)
    {
      value = (CashReceiptValue) list.get(count);
      value.set("updcode", "P");
      value.store();
    }

  }

  /**
   * Each receipt is removed as it is reached, so an exception leaves the earlier ones already
   * removed.
   */
  public void deleteCashReceipts(List list) throws Exception
  {
    CashReceiptValue value;
    for (int count = 0; count < list.size(); count++)
    {
      value = (CashReceiptValue) list.get(count);
      value.remove();
    }
  }


  /**
   * Each level is split again inside each range of the level above, so a customer group never
   * crosses a receipt type or bank boundary.
   */
  public void setGroupMap(List list)
  {
    groupMap.clear();

    List groupList1 = getGroupList(list, "bankCode", 0);
    groupMap.put("groupList1", groupList1);

    List groupList2 = getInnerGroupList(list, groupList1, "receiptType");
    groupMap.put("groupList2", groupList2);

    List groupList3 = getInnerGroupList(list, groupList2, "customerCode");
    groupMap.put("groupList3", groupList3);

    List groupList4 = getInnerGroupList(list, groupList3, "reference");
    groupMap.put("groupList4", groupList4);
  }


  /**
  * Splits consecutive records with equal values of the given field into groups,
  * recording each group's size and end index offset by start.
  */
  private List getGroupList(List records, String field, int start)
  {

    int groupCount = 0;
    int index = 0;
    List groupList = new LinkedList();

    for (int count = 0; count < records.size(); count++)
    {
      BaseValue record1 = null;
      BaseValue record2 = null;


      // record2 is the next record, or the previous one for the last record, or the record itself
      // when the list has only one.
      if(count == records.size() - 1)
      {
        record1 = (BaseValue) records.get(count);
        if(records.size() == 1)
        {
        record2 = (BaseValue) records.get(count);
        }
        else
        {
        record2 = (BaseValue) records.get(count - 1);
        }
      }
      else
      {
        record1 = (BaseValue) records.get(count);
        if(records.size() == 1)
        {
        record2 = (BaseValue) records.get(count);
        }
        else
        {
        record2 = (BaseValue) records.get(count + 1);
        }
      }

      groupCount++;
      // index counts every record seen, so start + index is the exclusive end of the current group
      // in the full list.
      index++;


      // A NullPointerException skips the group check for that record, which has already been
      // counted, so its count is added to the next group that is emitted.
      try
      {
        String value1 = record1.getString(field);
        String value2 = record2.getString(field);
        if (value1 == null)
        {
          value1 = "";
        }
        if (value2 == null)
        {
          value2 = "";
        }

        // Example with values A, A, B and start 0: the second record closes group A with count 2
        // and listIndex 2, and the last record always closes a group, here B with count 1 and
        // listIndex 3.
        if (!value1.equals(value2) || count == records.size() - 1)
        {
          // Send this group off to the list
          HashMap Item = new HashMap(3);
          // Null values compare as empty strings above, but the group field stores the raw value,
          // which can be null.
          Item.put("groupField",      record1.getString(field));
          Item.put("groupCount",      new Integer(groupCount));
          Item.put("listIndex",       new Integer(start + index));
          groupList.add(Item);
          groupCount = 0;
        }
      }
      catch (NullPointerException e)
      {
        System.out.println("Null pointer exception");
        continue;
      }
    }

    return groupList;
  }


  /**
  * Groups each range of an outer grouping again by the given field.
  */
  private List getInnerGroupList(List mainList, List groupList, String field)
  {
    List newList = new LinkedList();

    for(int count = 0; count < groupList.size(); count++)
    {
      Map value = (HashMap) groupList.get(count);
      Integer listIndex = (Integer) value.get("listIndex");
      Integer groupCount = (Integer) value.get("groupCount");
      // Example: a parent group with listIndex 5 and groupCount 3 covers subList(2, 5); passing
      // start 2 makes the child end indices run from 3 to 5 in the full list, as the next level
      // needs.
      int  start = listIndex.intValue() - groupCount.intValue();
      int end =  listIndex.intValue();

      newList.addAll(getGroupList(mainList.subList( start,  end), field, start));
    }
    return newList;
  }


  public void setTotalsList() throws Exception
  {
    totalsList = new LinkedList();
    // Builds one map per division using three queries, each limited to posted receipts (updcode
    // "P") and, if set, to the chosen bank.
    List divisionList = getDelegator().findAll("Division");
    DivisionValue division;

    double cashReceived = 0d,discounts = 0d,
            adjustments = 0d, netChange = 0d, miscCash = 0d;
    for (int count = 0; count < divisionList.size(); count++)
    {
      division = (DivisionValue) divisionList.get(count);
      String divisionCode = division.getString("divisionCode");

      Map divisionMap = new HashMap();
      List orderBy = new LinkedList();
      orderBy.add("divisionCode");

      //Cash Received and Discounts
      Map conditions = new HashMap();
      if (bankCode.length() > 0)
      {
        conditions.put("bankCode", bankCode);
      }
      conditions.put("divisionCode", divisionCode);
      conditions.put("receiptType", "1");
      conditions.put("updcode", "P");

      List cashReceiptsList = getDelegator().findByAnd("CashReceipt", conditions, orderBy);
      CashReceiptValue value;
      for (int count1 = 0; count1 < cashReceiptsList.size(); count1++)
      {
        value = (CashReceiptValue) cashReceiptsList.get(count1);

        // The receipt type "1" query also returns adjustments, so records of type "A" are skipped
        // here and summed by the next query.
        if (value.getString("transactionType") == null || (! value.getString("transactionType").equals("A") ) )
        {
          cashReceived = cashReceived + value.getAsDouble("arAmount") - value.getAsDouble("discountAmount");
          discounts = discounts + value.getAsDouble("discountAmount");
        }

      }

      //Adjustments
      conditions = new HashMap();
      if (bankCode.length() > 0)
      {
        conditions.put("bankCode", bankCode);
      }
      conditions.put("divisionCode", divisionCode);
      conditions.put("receiptType", "1");
      conditions.put("transactionType", "A");
      conditions.put("updcode", "P");
      cashReceiptsList = getDelegator().findByAnd("CashReceipt", conditions, orderBy);
      for (int count1 = 0; count1 < cashReceiptsList.size(); count1++)
      {
        value = (CashReceiptValue) cashReceiptsList.get(count1);

        adjustments = adjustments + value.getAsDouble("arAmount");
      }
      // Example: an adjustment with arAmount 10 gives adjustments of -10; with cash of 98 and
      // discounts of 2, netChange below is -10 - 2 - 98 = -110.
      adjustments = adjustments * -1;

      //Misc Cash
      conditions = new HashMap();

      if (bankCode.length() > 0)
      {
        conditions.put("bankCode", bankCode);
      }
      conditions.put("divisionCode", divisionCode);
      // Miscellaneous receipts have receipt type "2" and add their distributionGlAmount rather
      // than their arAmount.
      conditions.put("receiptType", "2");
      conditions.put("updcode", "P");

      cashReceiptsList = getDelegator().findByAnd("CashReceipt", conditions, orderBy);


      for (int count1 = 0; count1 < cashReceiptsList.size(); count1++)
      {
        value = (CashReceiptValue) cashReceiptsList.get(count1);

        miscCash = miscCash  + value.getAsDouble("distributionGlAmount");
      }
      //Final calculations
      netChange = adjustments - discounts - cashReceived;


      cashReceived = getCompanyInfo().round(cashReceived);
      discounts = getCompanyInfo().round(discounts);
      adjustments = getCompanyInfo().round(adjustments);
      netChange = getCompanyInfo().round(netChange);
      miscCash = getCompanyInfo().round(miscCash);

      // A division is listed only if at least one of its rounded totals is nonzero.
      if (cashReceived != 0 || discounts != 0 || adjustments != 0 || netChange != 0 || miscCash != 0)
      {

        divisionMap.put("divisionCode", divisionCode);
        divisionMap.put("cashReceived", new Double(cashReceived));
        divisionMap.put("discounts", new Double(discounts));
        divisionMap.put("adjustments", new Double(adjustments));
        divisionMap.put("netChange", new Double(netChange));
        divisionMap.put("miscCash", new Double(miscCash));

        totalsList.add(divisionMap);
      }



      // Reset for each division, so every division's totals cover only its own receipts.
      cashReceived = 0d;
      discounts 	 = 0d;
      adjustments  = 0d;
      netChange = 0d;
      miscCash = 0d;
    }
  }


  public List getTotalsList() throws Exception
  {
    return totalsList;
  }

  public static String getGroupNetChange(Double rTotalGroupAdjustments,
                                                                              Double rTotalgroupDiscount ,
                                                                               Double rTotalCashRecivied ,
                                                                               GenericDelegator delegator )
  {
    double groupNetChange = 0;
    // Gives adjustments minus discounts minus cash received, formatted with the localization's
    // percent format; a null argument throws a NullPointerException.
    groupNetChange = rTotalGroupAdjustments.doubleValue() - rTotalgroupDiscount.doubleValue()- rTotalCashRecivied.doubleValue();
    NumberFormat fmt = LocalizationUtils.getLocalizationUtils( delegator ).getPercentFormat();
    return fmt.format( groupNetChange);
  }
  public static String getGroupDeposit(Double rTotalgroupMiscCash,Double rTotalCashRecivied,GenericDelegator delegator)
  {
    double groupDeposit = 0;
    // Gives miscellaneous cash plus cash received, formatted with the localization's percent
    // format.
    groupDeposit = rTotalgroupMiscCash.doubleValue() + rTotalCashRecivied.doubleValue() ;
    NumberFormat fmt = LocalizationUtils.getLocalizationUtils(delegator).getPercentFormat();
    return fmt.format( groupDeposit);
  }

  public static String getSumTotal(Double rTotalcashReceivedSub,Double rTotalmiscCashSub,GenericDelegator delegator)
  {
    double sumTotal = 0;
    // Gives the sum of the two subtotals, formatted with the localization's percent format.
    sumTotal = rTotalcashReceivedSub.doubleValue() + rTotalmiscCashSub.doubleValue();
    NumberFormat fmt = LocalizationUtils.getLocalizationUtils(delegator).getPercentFormat();
    return fmt.format( sumTotal);
  }



  public List getGlGroupTotalsList()
  {
    return  glGroupList;
  }

    public void setGlGroupTotalsList(List list)
    {
      glGroupList = new LinkedList();
      // Sorts a copy, so the caller's list keeps its order.
      List sorted = new LinkedList(list);
      MapComparator comparator = new MapComparator();
      List sortFields = new LinkedList();
      sortFields.add(new SortField("divisionCode", (short) 1));
      sortFields.add(new SortField("glCode", (short) 1));

      comparator.setFieldList(sortFields);
      Collections.sort(sorted, comparator);

      double groupAmount = 0;

      for (int count = 0; count < sorted.size(); count++)
      {
        Map record1 = (Map) sorted.get(count);
        Map record2 = null;

        // Each record is compared with the next one, or with the previous one when it is last, to
        // find where a division and GL code run ends.
        if (count == sorted.size() - 1)
        {
          if (sorted.size() == 1)
          {
            record2 = (Map) sorted.get(count);
          }
          else
          {
            record2 = (Map) sorted.get(count - 1);
          }
        }
        else
        {
          if (sorted.size() == 1)
          {
            record2 = (Map) sorted.get(count);
          }
          else
          {
            record2 = (Map) sorted.get(count + 1);
          }
        }
        String div1 = (String) record1.get("divisionCode");
        String div2 = (String) record2.get("divisionCode");
        String gl1  = (String) record1.get("glcode");
        String gl2  = (String) record2.get("glcode");

        if (div1 == null)
        {
          div1 = "";
        }
        if (div2 == null)
        {
          div2 = "";
        }
        if (gl1 == null)
        {
          gl1 = "";
        }
        if (gl2 == null)
        {
          gl2 = "";
        }

        // debitAmount and creditAmount must both be non-null Doubles. Example: two records in one
        // run, with debit 100 and credit 0, then debit 0 and credit 40, give a group total of 60.
        groupAmount =  groupAmount + ((Double) record1.get("debitAmount")).doubleValue() - ((Double) record1.get("creditAmount")).doubleValue();


        // A run closes when the division or the glcode entry changes, or at the last record; the
        // total then resets for the next run.
        if (!div1.equals(div2) || (!gl1.equals(gl2)) || (count == sorted.size() - 1))
        {
          // Send this group off to the list
          HashMap item = new HashMap(3);
          item.put("divisionCode",        record1.get("divisionCode"));
          item.put("glCode",              record1.get("glcode"));
          item.put("groupTotal",          new Double(groupAmount));

          glGroupList.add(item );
          groupAmount = 0;
        }
    }
    // An empty input publishes an empty list.
    addParameter("glCodeSummaryList", glGroupList);

    }

}
