/*
 * Builds a general-ledger balance sheet report for one fiscal year and accounting period. Setting
 * a delegator runs init, which loads the fiscal year and period defaults from company info and
 * sets the report file and filter flags. findAccountGroups reads the GlFinancialReport rows for
 * the current report id in seqNumber order. For each row it loads and totals the GeneralLedger
 * accounts whose glCode matches the row's pattern, then calls calculateNetIncome and passes the
 * groups to setCurrentList. setCurrentList flattens the groups into one map per account, appends a
 * net income row and sets the report parameters, so calculateNetIncome must run before it.
 */
package com.fenvovex.page.gl;

import com.fenvovex.gl.GlAccountList;
import com.fenvovex.page.Page;
import com.fenvovex.rules.BaseValue;
import com.fenvovex.rules.GeneralLedgerValue;
import com.fenvovex.rules.GlFinancialReportValue;
import com.fenvovex.util.LocalizationUtils;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import net.sf.jasperreports.engine.JRException;

import org.ofbiz.base.util.Debug;
import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericEntityException;
import org.ofbiz.entity.GenericPK;
import org.ofbiz.entity.condition.EntityCondition;
import org.ofbiz.entity.condition.EntityConditionList;
import org.ofbiz.entity.condition.EntityJoinOperator;

public class BalanceSheetPage extends Page { 


  private String fiscalYear;
  private String cmdLine;


  private String accountingPeriodCurrent;
  private String divisionCode;
  /**
   * In this class the division start and end are read only to build the divisionRange report
   * parameter, and init replaces the empty start with two spaces.
   */
  private String divisionCodeStart=""; 
  private String divisionCodeEnd="ZZ";

  private boolean accountsWithActivityOnly = false;
  private boolean includePastActivity = false;
  /**
   * Used as the reportId key when selecting GlFinancialReport rows in findAccountGroups.
   */
  private String currentBalanceSheetId = "BS";
  private String currentBalanceSheetTitle = "GENERAL LEDGER BALANCE SHEET";
  private boolean actionCompleted = false;
  /**
   * Both net income fields are written by calculateNetIncome and read by setCurrentList for the
   * closing INC row.
   */
  private double currentNetIncome;
  private double pastYearNetIncome;


  /**
   * Replaced on every findAccountGroups call, holding one GlAccountList per report row in
   * seqNumber order.
   */
  private List<GlAccountList> glMasterAccountList = new LinkedList<GlAccountList>();

  
  /**
   *  GETTER/SETTER methods
   */
  public String getFiscalYear() {
    return fiscalYear;
  }  

  public List<GlAccountList> getGlMasterAccountList() {
    return glMasterAccountList;
  }

  public String getDivisionCode() {
    return divisionCode;
  }


  public String getAccountingPeriodCurrent() {
    return accountingPeriodCurrent;
  }

  public void setAccountingPeriodCurrent(String val) {
    accountingPeriodCurrent = val;
  }

  public String getCurrentBalanceSheetTitle() {
    return currentBalanceSheetTitle;
  }

  public void setCurrentBalanceSheetTitle(String val) {
    currentBalanceSheetTitle = val;
  }


  public boolean getIsAccountsWithActivityOnly() {
    return accountsWithActivityOnly;
  }

  public void setAccountsWithActivityOnly(boolean flag) {
    accountsWithActivityOnly = flag;
  }


  public boolean getIsIncludePastActivity() {
    return includePastActivity;
  }

  public void setIncludePastActivity(boolean flag) {
    includePastActivity = flag;
  }

  public void setDivisionCode(String val) {
    divisionCode = val;
  }

  public void setFiscalYear(String val) {
    fiscalYear = val;
  }

  public boolean getIsActionCompleted() {
    return actionCompleted;
  }

  public void setActionCompleted(boolean val) {
    actionCompleted = val;
  }


  public void setCurrentBalanceSheetId(String val) {
    currentBalanceSheetId = val;
  }


  public String getCurrentBalanceSheetId() {
    return currentBalanceSheetId;
  }

  public double getCurrentNetIncome() {
    return currentNetIncome;
  }

  public void setCurrentNetIncome(double v) {
    currentNetIncome = v;
  }

  public double getPastYearNetIncome() {
    return pastYearNetIncome;
  }

  public void setPastYearNetIncome(double v) {
    pastYearNetIncome = v;
  }

  
  public String getDivisionCodeEnd() {
    return divisionCodeEnd;
  }

  public void setDivisionCodeEnd(String val) {
    divisionCodeEnd = val;
  }


  public String getDivisionCodeStart() {
    return divisionCodeStart;
  }

  public void setDivisionCodeStart(String val) {
    divisionCodeStart = val;
  }


  public String getCmdLine() {
    return cmdLine;
  }

  public void setCmdLine(String val) {
    cmdLine = val;
  }

  @Override
  public void setDelegator(GenericDelegator delegator) {
    super.setDelegator(delegator);

    try {
      // init runs on every delegator change, resetting the year, period and filter flags to
      // defaults, and its checked exception is rethrown unchecked as IllegalStateException.
      init();
    }
    catch (GenericEntityException gee) {
      throw new IllegalStateException(gee);
    }
  }


  /**
   * @throws GenericEntityException 
   */
  public void init() throws GenericEntityException {
    fiscalYear = Integer.toString(getCompanyInfo().getCurrentGlFiscalYear());
    LocalizationUtils localizationUtils = getLocalizationUtils();
    NumberFormat fmt = localizationUtils.twoDigitWithZero;
    // This string is later passed as both the start and end period, so totals cover a single
    // period, and setCurrentList parses it back to an int.
    accountingPeriodCurrent = fmt.format(getCompanyInfo().getCurrentPeriodNumber());

    setLandscape(false);
    setReportType("generalLedgerBalanceSheet");
    setReportFileName("balanceSheetText.jasper");

    setDivisionCodeStart("  ");
    setDivisionCodeEnd("ZZ");

    setAccountsWithActivityOnly(false);
    setIncludePastActivity(false);

    
  }

 
  /**
   * 
   * @param regExp
   * @return
   * @throws GenericEntityException
   */
  public List getMatchingAccounts(String regExp) throws GenericEntityException {

    // Get all G/L accounts

    List orderBy = new LinkedList();
    orderBy.add("glCode");

    // Sorting by glCode keeps the returned keys in account-code order, which is the order the
    // accounts keep in each group.
    List glAccounts = getDelegator().findAllCache("GeneralLedger", orderBy);
    List glCodeList = new LinkedList();

    // The stored pattern is converted by the localization helper before use, and an invalid result
    // throws before any account is tested.
    regExp = getLocalizationUtils().getConvertedRegularExpression(regExp);

    // fails early on an invalid pattern
    Pattern.compile(regExp);

    int count=0;

    for (int i=0; i < glAccounts.size(); i++) {
      BaseValue glValue = (BaseValue)glAccounts.get(i);
      String glCode = glValue.getString("glCode");

      // Pattern.matches needs the whole code to match, so "1.*" matches "1000" while "00" does
      // not.
      if (Pattern.matches(regExp, glCode)) {
        Map m = new HashMap();
        m.put("glCode", glCode);
        // A key holding only glCode is enough for findAllByPrimaryKeys in findAccountGroups, and
        // no matches yield an empty list.
        GenericPK glCodePK = getDelegator().makePK("GeneralLedger", m);

        glCodeList.add(glCodePK);
        count++;
        
      }
    }


    return glCodeList;
  }


  /**
   * 
   * @throws GenericEntityException
   * @throws JRException
   */
  public void findAccountGroups() throws GenericEntityException, JRException {

    glMasterAccountList = new LinkedList<GlAccountList>();

    Map m = new HashMap();
    m.put("reportId", getCurrentBalanceSheetId());
    // The seqNumber order sets the row order of the report and keeps index i aligned with
    // glMasterAccountList in the totals loop below.
    List financialStatementList = getDelegator().findByAndCache("GlFinancialReport", m, Arrays.asList("seqNumber"));

    Debug.log("Financial Rep List Size is " + financialStatementList.size());

    String regExpStr;

    // For each regular expression from GL financial report, find the accounts that match this pattern

    for (int i=0; i < financialStatementList.size(); i++) {
      GlFinancialReportValue finStmValue = (GlFinancialReportValue)financialStatementList.get(i);
      regExpStr = finStmValue.getString("accountPattern");

      List glCodes = getMatchingAccounts(regExpStr);

      List<GeneralLedgerValue> accountList = getDelegator().findAllByPrimaryKeys(glCodes);


      Debug.log("Processing account group " + i);

      // init a list object for each list
      GlAccountList glAccountList = new GlAccountList();
      glAccountList.setGlAccountList(accountList);
      glAccountList.setFiscalYear(fiscalYear);
      glAccountList.setStartAccountingPeriod(accountingPeriodCurrent);
      glAccountList.setEndAccountingPeriod(accountingPeriodCurrent);
      glAccountList.setDivisionCode(getDivisionCode());
      glAccountList.setIncludeTransactions(false);
      glAccountList.setAccountListType(finStmValue.getString("titleLevelTwo"));
      // The report row is kept so that setCurrentList can copy its fields into every account map
      // of this group.
      glAccountList.setFinancialReportGroup(finStmValue);

      // Now init the account data (pull out of the entity table)
      glAccountList.initAccountsForRange(getDelegator(), false, getIsIncludePastActivity());
      // Totals are computed only after initAccountsForRange has loaded balances for the period.
      glAccountList.calculateListTotals();

      glMasterAccountList.add(glAccountList);
    }


    // Must come before setCurrentList, which reads currentNetIncome and pastYearNetIncome for the
    // INC row.
    calculateNetIncome();    

    for (int i=0; i < financialStatementList.size(); i++) {
      // Index i pairs each group with its report row because both lists were filled in the same
      // loop order.
      GlAccountList glAccountList = glMasterAccountList.get(i);
      BaseValue finStmValue =  (BaseValue)financialStatementList.get(i);
      System.out.println("TOTALS FOR - group " + finStmValue.getString("accountPattern") + " ->"  +  finStmValue.getString("titleLevelTwo") + " Num Accts " + glAccountList.getGlAccountCount() + " ===> Creds " + glAccountList.getListSumCredits() + " debits " + glAccountList.getListSumDebits() + " diff " + glAccountList.getListSumAmount());
    }     


    


    setCurrentList(glMasterAccountList);
    super.getReportPath();
  }

  /**
   * @param l
   */
  @Override
  public void setCurrentList(List l) {

    addParameter("reportTitle", getCurrentBalanceSheetTitle());
    List newList;

    try {

      // The selector passed to getDate changes when the fiscal year is one above or one below the
      // current GL fiscal year.
      Date periodEndDate = getCompanyInfo().getDate(67, Integer.parseInt(getAccountingPeriodCurrent()));

      if (Integer.parseInt(getFiscalYear()) == getCompanyInfo().getCurrentGlFiscalYear() + 1) {
	periodEndDate = getCompanyInfo().getDate(69, Integer.parseInt(getAccountingPeriodCurrent()));
      }
      else if (Integer.parseInt(getFiscalYear()) == getCompanyInfo().getCurrentGlFiscalYear() - 1) {
	periodEndDate = getCompanyInfo().getDate(64, Integer.parseInt(getAccountingPeriodCurrent()));
      }

      DateFormat fmt = getLocalizationUtils().getDateFormat();
      addParameter("accountingPeriodRange", new String("As of Period Ending " + fmt.format(periodEndDate)));
    }
    catch (Exception ex) {
      // Any failure, such as a non-numeric period string failing Integer.parseInt, falls back to
      // the raw period and year text.
      addParameter("accountingPeriodRange", new String("As of Period Ending " + getAccountingPeriodCurrent() + "for Year " + getFiscalYear()));
    }

    addParameter("divisionRange", new String(getDivisionCodeStart() + " - " + getDivisionCodeEnd()));

    int multiplier=1;
    newList = new LinkedList();

    // Convert to a List of Maps since we need to add more info to the list

    for(int i = 0; i < l.size(); i++) {

      GlAccountList glAcnList = (GlAccountList)l.get(i);

      // get account list values and put into maps

      for (int j=0; j < glAcnList.getGlAccountCount(); j++) {

	GeneralLedgerValue glAccount = (GeneralLedgerValue)glAcnList.getGlAccountList().get(j);
	
	// All accounts are kept unless the activity-only flag is set, which drops accounts whose
	// ending balance is zero.
	if ( (getIsAccountsWithActivityOnly() == false) || (glAccount.getEndingBalance() != 0)) {
	  int acnType = (int)glAccount.getAsLong("type");
	  
	  // Handle sign reversal
	  if ((acnType == 2) || (acnType == 3)) {
	    // Types 2 and 3 have their sign flipped, so an ending balance of -500 is reported as 500.
	    multiplier = -1;
	  }
	  else {
	    multiplier = 1;
	  }
	  
	  Map m = new HashMap();
	  // Report-group fields go in first, so the account keys put below replace any entries with
	  // the same name.
	  m.putAll(glAcnList.getFinancialReportGroup());  // copy the report group settings
	  m.put("glCode", glAccount.getString("glCode"));         
	  m.put("description", glAccount.get("description"));      
	  m.put("reverseSignFlagMultiplier", new Integer(1));
	  // A zero balance is stored unchanged because -1 times 0.0 would give -0.0.
	  m.put("endingBalance", new Double( (glAccount.getEndingBalance() == 0) ? 1*glAccount.getEndingBalance() :  multiplier * glAccount.getEndingBalance())); 
	  m.put("endingBalancePriorCycle", new Double( (glAccount.getEndingBalancePastCycle() == 0) ? 1*glAccount.getEndingBalancePastCycle() :  multiplier * glAccount.getEndingBalancePastCycle())); 
	  newList.add(m);
	} //acn w/ activity only filter
      } // for each account

    } // for each group


    // The INC row is added only when there is at least one group, and it copies the settings of
    // the last group.
    if (l.size() > 0) {
      // Put out the NET INCOME record 
      GlAccountList glAcnList = (GlAccountList)l.get(l.size()-1);
      Map m = new HashMap();
      m.putAll(glAcnList.getFinancialReportGroup());  // copy the report group settings
      m.put("glCode", "INC");
      m.put("description", "YEAR TO DATE INCOME");
      m.put("reverseSignFlagMultiplier", new Integer(1));
      m.put("endingBalance", new Double(getCurrentNetIncome()));
      m.put("endingBalancePriorCycle", new Double(getPastYearNetIncome()));
      newList.add(m);
    }

    // The parent receives a list of maps, not the GlAccountList objects passed in.
    super.setCurrentList(newList);


    addParameter("companyInfo", getCompanyInfo());
    addParameter("databaseUtil", getDatabaseUtil());
    addParameter("delegator", getDelegator());
    addParameter("showPriorCycleActivity", new Boolean(getIsIncludePastActivity()));
  }


  /**
   * @throws GenericEntityException 
   */
  public void calculateNetIncome() throws GenericEntityException {

    // revenue (4) and expense (5) account types
    String typeStr = new String(Integer.toString(4) + ":" + Integer.toString(5));

    List whereConditions = new LinkedList();
    // Adds a condition on the type field built from the colon-separated value to whereConditions.
    getDatabaseUtil().addToConditionString("GeneralLedger", "type", typeStr, whereConditions, false);

    GlAccountList revenueAccountList = new GlAccountList();

    EntityCondition entityCondition = new EntityConditionList(whereConditions, EntityJoinOperator.AND);

    List l = getDelegator().findByConditionCache("GeneralLedger", entityCondition, null, null);

    System.out.println("NET INCOME Calc List size is - " + l.size());

    revenueAccountList.setFiscalYear(getFiscalYear());
    revenueAccountList.setStartAccountingPeriod(getAccountingPeriodCurrent());
    revenueAccountList.setEndAccountingPeriod(getAccountingPeriodCurrent());
    revenueAccountList.setDivisionCode(getDivisionCode());
    revenueAccountList.setIncludeTransactions(false);
    revenueAccountList.setGlAccountList(l);
    // These accounts are loaded for the same year, period, division and past-activity setting as
    // the report groups.
    revenueAccountList.initAccountsForRange(getDelegator(), false, getIsIncludePastActivity());
    revenueAccountList.calculateListTotals();

    // Both totals are negated, so a combined ending balance of -1200 gives a net income of 1200.
    currentNetIncome = revenueAccountList.getEndBalance()*-1;
    pastYearNetIncome = revenueAccountList.getEndBalancePastCycle()*-1;

    return;
    
  }


}
