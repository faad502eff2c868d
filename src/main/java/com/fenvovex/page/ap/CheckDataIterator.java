/*
 * Builds an accounts-payable check register. init() joins CheckPrintRegister to ApOpenItem through
 * a dynamic view that groups rows by bank, check number and vendor, filters them by open item type
 * and by a bank code range, and wraps each row in a CheckData. While loading, it adds up rounded
 * gross, net and discount totals. For checks that are not voided, it also merges liability
 * distributions and builds per-bank and per-discount-key totals. Afterwards the object works as an
 * Iterator over the loaded CheckData and can produce a sorted register list. Record types and the
 * bank range must be set before init(), and nothing resets the totals, so a second init() adds
 * onto the first.
 */
package com.fenvovex.page.ap;

import com.fenvovex.page.Page;
import com.fenvovex.rules.CompanyInfo;
import com.fenvovex.util.DatabaseUtil;
import com.fenvovex.util.MapComparator;
import com.fenvovex.util.SortField;

import java.sql.Date;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.ofbiz.base.util.UtilMisc;
import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericEntityException;
import org.ofbiz.entity.GenericValue;
import org.ofbiz.entity.condition.EntityExpr;
import org.ofbiz.entity.condition.EntityOperator;
import org.ofbiz.entity.model.DynamicViewEntity;
import org.ofbiz.entity.model.ModelKeyMap;

public class CheckDataIterator extends Page implements Iterator {

  //BEGIN REPORT TYPE

  public static final int PAID_PREPAID_MANUAL = 1;
  /**
   * With this type, init() keeps only open items of type 2 and uses an inner join, so checks with
   * no matching open item drop out. Any other value takes types 2 and 3 through an outer join and
   * also keeps rows whose vendorCode is VOID.
   */
  public static final int PREPAID_MANUAL      = 2;

  private GenericDelegator delegator = null;

  private List checkDataList = null;

  /**
   * Position of the element the next call to next() will return; reset() sets it back to the start
   * without reloading.
   */
  private int currentIndex = 0;

  /**
   * These totals include voided checks and are rounded by CompanyInfo after every addition.
   */
  private double netCheckAmount     = 0;
  private double grossCheckAmount   = 0;
  private double discountAmount     = 0;

  /**
   * Holds one map per distinct divisionCode and glCode pair, with the keys divisionCode, glCode
   * and amount, built from non-voided checks only.
   */
  private List liabilityDistributionList = new LinkedList();

  /**
   * Keyed by bank code and holding the net amount of non-voided checks; discountTotalMap uses the
   * same keys as each CheckData's discount map.
   */
  private Map bankTotalMap     = new HashMap();
  private Map discountTotalMap = new HashMap();


  private String  fiscalYear;
  private String  accountingPeriod;
  private Date    reportDate;

  private String bankCode;

  private int includeRecordTypes = PAID_PREPAID_MANUAL;

  /**
   * Fetched from CompanyInfo on the first get and reused after that until
   * resetDailyApCheckRegisterNumber() clears it.
   */
  private String dailyApCheckRegisterNumber = null;

  private String bankCodeTo;
  private String bankCodeFrom;

boolean clearTransactions = false; //default to false

public void setClearTransactions(boolean clearTransactions) {this.clearTransactions = clearTransactions;}

public boolean getClearTransactions() {return clearTransactions;}

  /**
   * Only valid after init(), because the list is null until then.
   */
  public int getCheckCount(){return getCheckDataList().size();}

  public void setBankCodeTo(String _bankCodeTo){bankCodeTo = _bankCodeTo;}

  /**
   * A blank or missing bound becomes a single space. If both bounds are blank, init() filters on
   * bankCode >= " " and bankCode <= " ".
   */
  public String getBankCodeTo()
  {
    //if no bank code passed in, use a blank
    if(bankCodeTo == null || bankCodeTo.trim().length() == 0)
    {
      return " ";
    }

    return bankCodeTo;
  }

  public void setBankCodeFrom(String _bankCodeFrom){bankCodeFrom = _bankCodeFrom;}

  public String getBankCodeFrom()
  {
    //if no bank code passed in, use a blank
    if(bankCodeFrom == null || bankCodeFrom.trim().length() == 0)
    {
      return " ";
    }

    return bankCodeFrom;
  }

  public int getIncludeRecordTypes()
  {
    return includeRecordTypes;
  }

  public void setIncludeRecordTypes(String _includeRecordTypes)
  {
	  // Throws NumberFormatException when the text is null or not an integer.
	  int tmpInt = Integer.parseInt(_includeRecordTypes);
	  setIncludeRecordTypes(tmpInt);
  }

  public void setIncludeRecordTypes(int _includeRecordTypes)
  {
    includeRecordTypes = _includeRecordTypes;
  }

  public void resetDailyApCheckRegisterNumber(){dailyApCheckRegisterNumber = null;}

  /**
   * Asks CompanyInfo for the next register number only on the first call and returns the cached
   * value after that.
   */
  public String getDailyApCheckRegsiterNumber()
   throws GenericEntityException
  {
    if(dailyApCheckRegisterNumber == null)
    {
      CompanyInfo companyInfo = CompanyInfo.getCompanyInfo(getDelegator());
      dailyApCheckRegisterNumber = companyInfo.getNextDailyApCheckRegister();
    }

    return dailyApCheckRegisterNumber;
  }

  public void setFiscalYear(String _fiscalYear){fiscalYear = _fiscalYear;}

  public String getFiscalYear(){return fiscalYear;}


  public void setAccountingPeriod(String _accountingPeriod){accountingPeriod = _accountingPeriod;}

  public String getAccountingPeriod(){return accountingPeriod;}


  public void setReportDate(String _reportDate)
  {
    DatabaseUtil dbUtil = DatabaseUtil.getDatabaseUtil(getDelegator());
    // Relies on the delegator given to the constructor; the string is converted by
    // DatabaseUtil.getAsDate.
    reportDate = dbUtil.getAsDate(false,_reportDate);
  }

  public Date getReportDate(){return reportDate;}

  public List getLiabilityDistrubutionList()
  {
    return liabilityDistributionList;
  }

  public Map getBankTotalMap()
  {
    return bankTotalMap;
  }

  public Map getDiscountTotalMap()
  {
    return discountTotalMap;
  }

  public double getNetCheckAmount(){return netCheckAmount;}

  public double getGrossCheckAmount(){return grossCheckAmount;}

  public double getDiscountAmount(){return discountAmount;}

  
  /**
   * Does nothing; elements cannot be removed through the iterator.
   */
  public void remove(){}

  public void reset(){currentIndex = 0;}

  public Object next()
  {
    // Returns null at the end instead of throwing NoSuchElementException.
    if(hasNext()){return checkDataList.get(currentIndex++);}
    return null;
  }

  public boolean hasNext()
  {
    // Before init() the list is null, so iteration yields nothing.
    if(checkDataList == null){return false;}
    return checkDataList.size() > currentIndex;
  }

  public CheckDataIterator(GenericDelegator _delegator)
    throws GenericEntityException
  {
    delegator = _delegator;
  }

  public GenericDelegator getDelegator(){return delegator;}

  
  public void init()
    throws GenericEntityException
  {

    CompanyInfo companyInfo = CompanyInfo.getCompanyInfo(getDelegator());

    DynamicViewEntity dve = new DynamicViewEntity();
    dve.setEntityName("CurrentCheck");

    dve.addMemberEntity("CPR","CheckPrintRegister");
    // bankCode, checkNumber and vendorCode are group-by columns. checkDate takes the max within
    // each group, and theCount counts the checkNumber rows in the group.
    dve.addAlias("CPR","bankCode","bankCode","bankCode",null,true,null);
    dve.addAlias("CPR","checkNumber","checkNumber","checkNumber",null,true,null);
    dve.addAlias("CPR","checkDate","checkDate","checkDate",null,false,"max");
    dve.addAlias("CPR","vendorCode","vendorCode","vendorCode",null,true,null);
    dve.addAlias("CPR","theCount","checkNumber","theCount",null,false,"count");


    List fieldsToSelect = new LinkedList(); //used outside of dve as well
    fieldsToSelect.add("bankCode");
    fieldsToSelect.add("checkNumber");
    fieldsToSelect.add("checkDate");
    fieldsToSelect.add("vendorCode");
    fieldsToSelect.add("theCount");

    dve.addMemberEntity("APO","ApOpenItem");

    // openItemType is neither grouped nor aggregated; it exists only so the conditions below can
    // filter on it.
    dve.addAlias("APO","openItemType",  "openItemType","openItemType",false,false,null);

    boolean includeVoids = true;

    // The flag becomes the relOptional argument of the view link: true makes an outer join, which
    // keeps checks that have no open item.
    if(getIncludeRecordTypes() == CheckDataIterator.PREPAID_MANUAL)
      includeVoids = false;

    // Rows join only when vendor, check number, bank and voucher code all match.
    dve.addViewLink("CPR","APO",includeVoids,UtilMisc.toList(new ModelKeyMap("vendorCode","vendorCode"),
                                                               new ModelKeyMap("checkNumber","checkNumber"),
                                                               new ModelKeyMap("bankCode","bankCode"),
                                                               new ModelKeyMap("voucherCode","voucherCode")));

    LinkedList conditions = new LinkedList();

    System.out.println("GET INCLUDE: "+getIncludeRecordTypes());
    if(getIncludeRecordTypes() == PREPAID_MANUAL)
    {
       conditions.add(new EntityExpr("openItemType",EntityOperator.EQUALS,"2"));
    }
    else
    {
        List tmpList = new LinkedList();
        tmpList.add("2");
        tmpList.add("3");

      // the VOID rows of voided checks have no open item, so the outer join gives them no type
      conditions.add(new EntityExpr(new EntityExpr("openItemType",EntityOperator.IN,tmpList),EntityOperator.OR,
                                    new EntityExpr("vendorCode",EntityOperator.EQUALS,"VOID")));
    }

        // The bounds are inclusive string comparisons; for example, from "01" to "03" keeps "01",
        // "02" and "03".
        conditions.add(new EntityExpr("bankCode",EntityOperator.GREATER_THAN_EQUAL_TO,getBankCodeFrom()));
        conditions.add(new EntityExpr("bankCode",EntityOperator.LESS_THAN_EQUAL_TO,getBankCodeTo()));

// Saves the same conditions list object so callers can read it back through getQueryList().
setQueryList(conditions);


    DatabaseUtil databaseUtil = DatabaseUtil.getDatabaseUtil(getDelegator());

    Map m = new HashMap();

    m.put("dve",dve);
    m.put("conditions",conditions);
    m.put("fieldsToSelect",fieldsToSelect);

    // DatabaseUtil runs the query from the view, conditions and select list passed in this map and
    // returns GenericValue rows.
    List l = databaseUtil.getList(m);

System.out.println("SIZE: "+l.size());

    // Replaced on every init(), unlike the totals and maps, which keep accumulating.
    checkDataList = new LinkedList();

    GenericValue gv;

    for(int i=0;i<l.size();i++)
    {
      gv = (GenericValue) l.get(i);

      CheckData checkData = new CheckData(gv.getString("bankCode"),
                                          gv.getString("checkNumber"),
                                          gv.getDate("checkDate"),
                                          gv.getString("vendorCode"),
                                          getDelegator());


      checkDataList.add(checkData);

      grossCheckAmount = companyInfo.round(grossCheckAmount+checkData.getGrossCheckAmount());
      netCheckAmount   = companyInfo.round(netCheckAmount+checkData.getNetCheckAmount());
      discountAmount   = companyInfo.round(discountAmount+checkData.getDiscountAmount());

      // Voided checks count toward the three overall totals but not toward the liability, bank or
      // discount breakdowns.
      if(!checkData.isVoidedCheck())
      {
        addToLiabilityList(checkData);
        addToBankTotalMap(checkData);
        addToDiscountTotalMap(checkData);
      }

System.out.println("ADDING TO LIST: "+gv.get("bankCode")+" "+gv.get("checkNumber")+" "+gv.get("theCount"));
System.out.println("CHECK TOTAL: "+checkData.getGrossCheckAmount()+" "+checkData.getNetCheckAmount()+" "+checkData.getDiscountAmount());
    }

System.out.println("OVER ALL TOTAL: "+getGrossCheckAmount()+" "+getNetCheckAmount()+" "+getDiscountAmount());

    // The loops from here to the end of init() only print the results and change no state.
    for(int i=0;i<liabilityDistributionList.size();i++)
    {
      m = (Map) liabilityDistributionList.get(i);
System.out.println("GL DIST: "+m.get("divisionCode")+" "+m.get("glCode")+" "+m.get("amount"));
    }


    Iterator iterator = bankTotalMap.entrySet().iterator();

    Map.Entry e;

    while(iterator.hasNext())
    {
      e = (Map.Entry) iterator.next();

System.out.println("BANK: "+e.getKey()+" "+e.getValue());
    }


    iterator = discountTotalMap.entrySet().iterator();

    while(iterator.hasNext())
    {
      e = (Map.Entry) iterator.next();

System.out.println("DISCOUNT DIVISION: "+e.getKey()+" "+e.getValue());
    }

  }

  
  public List getCheckDataList(){return checkDataList;}

  /**
   * Adds each entry of the check's discount map onto the running value for the same key, starting
   * from 0 for new keys and rounding each sum.
   */
  private void addToDiscountTotalMap(CheckData checkData)
  {
    //adds the check's discount totals into the running totals, keyed the same way
    Iterator iterator = checkData.getDIscountTotalMap().entrySet().iterator();

    Map.Entry e;

    CompanyInfo companyInfo = CompanyInfo.getCompanyInfo(getDelegator());

    Double total;

    while(iterator.hasNext())
    {
      e = (Map.Entry) iterator.next();

      total = (Double) discountTotalMap.get(e.getKey());

      if(total == null)
      {total = new Double(0);}

      discountTotalMap.put(e.getKey(),companyInfo.round(total.doubleValue() + ((Double) e.getValue()).doubleValue()));
    }
  }

  private void addToBankTotalMap(CheckData checkData)
  {
    CompanyInfo companyInfo = CompanyInfo.getCompanyInfo(getDelegator());

    String bankCode = checkData.getBankCode();

    Double total = (Double) bankTotalMap.get(bankCode);

    if(total == null){total = new Double(0);}

    // Example: if bank "01" holds 100.00 and the check nets 25.50, the stored total becomes
    // 125.50.
    bankTotalMap.put(bankCode,companyInfo.round(total.doubleValue() + checkData.getNetCheckAmount()));
  }

  /**
   * Merges the check's liability entries into liabilityDistributionList using a linear search on
   * divisionCode and glCode.
   */
  private void addToLiabilityList(CheckData checkData)
  {
    List checkLiabilityList = checkData.getLiabilityList();

    Map checkMap = null;
    String divisionCode; //from checkMap
    String glCode;

    double amount;

    Map m = null;
    String divisionCode_l; //from local map
    String glCode_l;

    boolean foundMatch;

    for(int i=0;i<checkLiabilityList.size();i++)
    {
      checkMap = (Map) checkLiabilityList.get(i);

      divisionCode = (String) checkMap.get("divisionCode");
      glCode       = (String) checkMap.get("glCode");
      amount       = ((Double) checkMap.get("amount")).doubleValue();

      foundMatch = false;

      for(int j=0;j<liabilityDistributionList.size();j++)
      {
        m = (Map) liabilityDistributionList.get(j);

        divisionCode_l = (String) m.get("divisionCode");
        glCode_l = (String) m.get("glCode");

        // An entry with a null division or GL code never matches, so it is always appended as a
        // new row.
        if(divisionCode != null && divisionCode_l != null && glCode != null && glCode_l != null
           && divisionCode.equals(divisionCode_l) && glCode.equals(glCode_l))
        {
          // Example: the list holds (10, 2000, 50.0) and the check has (10, 2000, 20.0) and (20,
          // 2000, 5.0). The first entry becomes 70.0 and the second is appended.
          m.put("amount",(Double) m.get("amount")+amount);
          foundMatch = true;
          break;
        }
      }


      if(!foundMatch)
      {
        m = new HashMap();

        m.put("divisionCode",divisionCode);
        m.put("glCode",glCode);
        m.put("amount",new Double(amount));

        liabilityDistributionList.add(m);
      }
    }
  }

    //excludes voided checks from the register list
    public List getRegisterReportListNoVoids()
    {
        return getRegisterReportList(false);
    }

  public List getRegisterReportList()
  {
      return getRegisterReportList(true);
  }

  /**
   * Needs init() first. Non-voided checks contribute their open item maps; each voided check
   * contributes one synthetic map, or nothing when includeVoids is false.
   */
  public List getRegisterReportList(boolean includeVoids)
  {
    LinkedList returnList = new LinkedList();

    CheckData checkData = null;

    Map tmpMap;

    for(int i=0;i<checkDataList.size();i++)
    {
      checkData = (CheckData) checkDataList.get(i);

      if(checkData.isVoidedCheck())
      {
         if(includeVoids)
         {
              tmpMap = new HashMap();

              // The synthetic row poses as type 3 and uses a blank two-space voucher code.
              // voidSortFlag, which real open items may lack, orders it among rows with the same
              // bank and type.
              tmpMap.put("openItemType","3");
              tmpMap.put("bankCode",checkData.getBankCode());
              tmpMap.put("checkNumber",checkData.getCheckNumber());
              tmpMap.put("checkDate",checkData.getCheckDate());
              tmpMap.put("voucherCode","  ");

              tmpMap.put("isVoid",new Boolean("true"));

              tmpMap.put("voidSortFlag",new Integer(1));

              returnList.add(tmpMap);


         }
      }
      else
      {
          returnList.addAll(checkData.getApOpenItemList());
      }
    }


    MapComparator comparator=new MapComparator();
                     
    List sortFieldList = new LinkedList();
    // MapComparator compares these keys in this order: bank, open item type, void flag, check
    // number, voucher code.
    sortFieldList.add(new SortField("bankCode",(short) 1,true));
    sortFieldList.add(new SortField("openItemType",(short) 1,true));
    sortFieldList.add(new SortField("voidSortFlag",(short) 1));
    sortFieldList.add(new SortField("checkNumber",(short) 1,true));
    sortFieldList.add(new SortField("voucherCode",(short) 1,true));

    comparator.setFieldList(sortFieldList);
    Collections.sort(returnList,comparator);
    
    return returnList;
  }

    public LinkedList getQueryList() {
        return queryList;
    }

    public void setQueryList(LinkedList queryList) {
        this.queryList = queryList;
    }
/**
 * Holds the conditions from the last init(); it starts as an empty list.
 */
private LinkedList queryList = new LinkedList();

}
