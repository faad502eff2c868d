/*
 * Holds a list of general-ledger account values and fills in each account's balances, period
 * totals and transaction counts for one fiscal year, division and accounting-period range, then
 * sums those per-account figures into list-level totals. Callers set the fiscal year, division and
 * start/end periods first, because every init method reads them from these fields. The init
 * methods either hand the settings to each account and let it load itself, or run sum-and-count
 * aggregate queries over GlTransaction and GeneralLedgerBudget through DatabaseUtil and write the
 * results onto each account. calculateListTotals runs afterwards and reads what the init methods
 * left on the accounts.
 */
package com.fenvovex.gl;

import com.fenvovex.rules.CompanyInfo;
import com.fenvovex.rules.GeneralLedgerValue;
import com.fenvovex.rules.GlFinancialReportValue;
import com.fenvovex.util.DatabaseUtil;
import com.fenvovex.util.SunbeltMap;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericEntityException;
import org.ofbiz.entity.GenericValue;
import org.ofbiz.entity.condition.EntityExpr;
import org.ofbiz.entity.condition.EntityJoinOperator;
import org.ofbiz.entity.condition.EntityOperator;
import org.ofbiz.entity.model.DynamicViewEntity;

public class GlAccountList extends SunbeltMap {

  /**
   * Starts as an empty list, so the count, init and total methods do nothing until accounts are
   * set.
   */
  private List<GeneralLedgerValue> glAccountList = new LinkedList<GeneralLedgerValue>();
  private String fiscalYear;
  private String accountingPeriod;

  /**
   * Start and end periods stay null until set; the range queries pass them straight into their
   * conditions.
   */
  private String startAccountingPeriod = null;
  private String endAccountingPeriod = null;
  private String divisionCode;
  private String accountListType;
  /**
   * Running sums filled only by calculateListTotals; they hold zero or the last computed totals
   * until it runs.
   */
  private double listSumCredits = 0;
  private double listSumDebits = 0;
  private double listSumAmount = 0;
  private double totalAmount = 0;
  private double totalBudgetAmount = 0;
  private double previousBalance = 0;
  private double endBalance = 0;
  private double endBudgetBalance = 0;
  /**
   * Past-cycle sums describe the prior fiscal year and are filled from the per-account past-cycle
   * values.
   */
  private double previousBalancePastCycle = 0;
  private double endBalancePastCycle = 0;
  private double accountTotalsPastCycle = 0;
  /**
   * When true, accounts with no transactions are left out of the active count and out of the
   * balance sums in calculateListTotals.
   */
  private boolean accountsWithActivityOnly = false;
  private boolean showReferenceFields = true;
  /**
   * Passed to each account by initAccounts to decide whether its transactions are loaded.
   */
  private boolean includeTransactions = true;

  private GlFinancialReportValue financialReportGroup;

  public List<GeneralLedgerValue> getGlAccountList() {
    return glAccountList;
  }

  public void setGlAccountList(List<GeneralLedgerValue> glAccountList) {
    this.glAccountList = glAccountList;
  }

  public String getAccountListType() {
    return accountListType;
  }

  public void setAccountListType(String accountListType) {
    this.accountListType = accountListType;
  }

  public double getEndBalance() {
    return endBalance;
  }

  public double getEndBudgetBalance() {
    return endBudgetBalance;
  }

  public double getListSumAmount() {
    return listSumAmount;
  }

  public double getListSumCredits() {
    return listSumCredits;
  }

  public double getListSumDebits() {
    return listSumDebits;
  }

  public double getPreviousBalance() {
    return previousBalance;
  }

  public int getGlAccountCount() {
    return getGlAccountList().size();
  }

  /**
   * With the activity filter off, every account counts; with it on, only accounts whose
   * transaction total is above zero count, e.g. three accounts with 4, 0 and 2 transactions give
   * 2.
   */
  public int getActiveGlAccountCount() {
    int accounts = 0;

    if (isAccountsWithActivityOnly()) {
      for (int i = 0; i < getGlAccountList().size(); i++) {
        if (getGlAccountList().get(i).getTotalTransactions() > 0) {
          accounts += 1;
        }
      }
    } else {
      accounts = getGlAccountCount();
    }

    return accounts;
  }

  public void setAccountsWithActivityOnly(boolean accountsWithActivityOnly) {
    this.accountsWithActivityOnly = accountsWithActivityOnly;
  }

  public boolean isAccountsWithActivityOnly() {
    return accountsWithActivityOnly;
  }

  public boolean isShowReferenceFields() {
    return showReferenceFields;
  }

  public void setShowReferenceFields(boolean showReferenceFields) {
    this.showReferenceFields = showReferenceFields;
  }

  public boolean getIsIncludeTransactions() {
    return includeTransactions;
  }

  public void setIncludeTransactions(boolean includeTransactions) {
    this.includeTransactions = includeTransactions;
  }

  public String getAccountingPeriod() {
    return accountingPeriod;
  }

  public void setAccountingPeriod(String accountingPeriod) {
    this.accountingPeriod = accountingPeriod;
  }

  public String getDivisionCode() {
    return divisionCode;
  }

  public void setDivisionCode(String divisionCode) {
    this.divisionCode = divisionCode;
  }

  public String getFiscalYear() {
    return fiscalYear;
  }

  public void setFiscalYear(String fiscalYear) {
    this.fiscalYear = fiscalYear;
  }

  public void setStartAccountingPeriod(String startAccountingPeriod) {
    this.startAccountingPeriod = startAccountingPeriod;
  }

  public GlFinancialReportValue getFinancialReportGroup() {
    return financialReportGroup;
  }

  public void setFinancialReportGroup(GlFinancialReportValue fr) {
    this.financialReportGroup = fr;
  }

  public String getStartAccountingPeriod() {
    return startAccountingPeriod;
  }

  public void setEndAccountingPeriod(String endAccountingPeriod) {
    this.endAccountingPeriod = endAccountingPeriod;
  }

  public String getEndAccountingPeriod() {
    return endAccountingPeriod;
  }

  public double getPreviousBalancePastCycle() {
    return previousBalancePastCycle;
  }

  public double getEndBalancePastCycle() {
    return endBalancePastCycle;
  }

  public double getAccountTotalsPastCycle() {
    return accountTotalsPastCycle;
  }

  public double getTotalAmount() {
    return totalAmount;
  }

  public void setTotalAmount(double totalAmount) {
    this.totalAmount = totalAmount;
  }

  public double getTotalBudgetAmount() {
    return totalBudgetAmount;
  }

  public void setTotalBudgetAmount(double totalBudgetAmount) {
    this.totalBudgetAmount = totalBudgetAmount;
  }

  /**
   * Lets each account load its own data: period list, year, division and flags are set on the
   * account before initOnlyOnce is called, so that call sees them.
   */
  public void initAccounts() throws GenericEntityException {

    for (int i = 0; i < getGlAccountCount(); i++) {
      GeneralLedgerValue glAccount = getGlAccountList().get(i);
      glAccount.initAccountingPeriodList(getStartAccountingPeriod(), getEndAccountingPeriod());
      glAccount.setFiscalYear(getFiscalYear());
      glAccount.setDivisionCode(getDivisionCode());
      glAccount.setShowUnpostedTransaction(false);
      glAccount.setIncludeTransactions(getIsIncludeTransactions());
      glAccount.initOnlyOnce(true);
    }
  }

  /**
   * Sets the year, division and period range on each account without building a period list,
   * switches transactions off and asks the account to find its balances itself.
   */
  public void initAccountsRangeOnly() throws GenericEntityException {

    for (int i = 0; i < getGlAccountCount(); i++) {
      GeneralLedgerValue glAccount = getGlAccountList().get(i);
      glAccount.setFiscalYear(getFiscalYear());
      glAccount.setStartAccountingPeriod(startAccountingPeriod);
      glAccount.setEndAccountingPeriod(endAccountingPeriod);
      glAccount.setDivisionCode(getDivisionCode());
      glAccount.setShowUnpostedTransaction(false);
      glAccount.setIncludeTransactions(false);
      glAccount.findOnlyBalances(false);
    }
  }

  /**
   * initAccountsForRange - balances for the period range, optionally with the past year
   */
  public void initAccountsForRange(GenericDelegator delegator, boolean findBeginning, boolean findPastYear)
      throws GenericEntityException {
    // The year is parsed up front because the past-year queries need it as a number minus one; a
    // non-numeric year throws NumberFormatException before any query runs.
    int fiscalYearNum = Integer.parseInt(getFiscalYear());

    for (int i = 0; i < getGlAccountCount(); i++) {
      GeneralLedgerValue glAccount = getGlAccountList().get(i);
      glAccount.setFiscalYear(getFiscalYear());

      // get Begin / end balance
      DatabaseUtil dbUtil = DatabaseUtil.getDatabaseUtil(delegator);
      List whereConditions = new LinkedList();
      DynamicViewEntity dve = dbUtil.getStarterDve("GTS", "GlTransaction", "GTS");
      dve.addAlias("GTS", "sumAmount", "amount", "sumAmount", Boolean.FALSE, Boolean.FALSE, "sum");
      dve.addAlias("GTS", "tranCount", "amount", "tranCount", Boolean.FALSE, Boolean.FALSE, "count");
      List selectList = new LinkedList();
      selectList.add("sumAmount");
      selectList.add("tranCount");
      Map m = new HashMap();

      // only asset, liability and equity accounts carry balances from earlier fiscal years
      if (!glAccount.getIsAsset() && !glAccount.getIsLiability() && !glAccount.getIsOwnerEquity()) {
        // Income-type accounts are limited to the current fiscal year: periods before the start
        // period, or up to and including it when findBeginning is false.
        dbUtil.addToConditionString("GlTransaction", "divisionCode", getDivisionCode(), whereConditions,
            false, false);
        dbUtil.addToConditionString("GlTransaction", "glCode", glAccount.getString("glCode"), whereConditions,
            false, false);

        // ==== First Condition
        EntityExpr join1 = new EntityExpr("fiscalYear", EntityOperator.EQUALS, getFiscalYear());
        EntityExpr join2 = new EntityExpr("accountingPeriod",
            findBeginning ? EntityOperator.LESS_THAN : EntityOperator.LESS_THAN_EQUAL_TO,
            getStartAccountingPeriod());
        EntityExpr join3 = new EntityExpr(join1, EntityJoinOperator.AND, join2);
        whereConditions.add(join3);
      } else {
        // Balance-sheet accounts use the same current-year period test but also take every
        // transaction from any earlier fiscal year.
        dbUtil.addToConditionString("GlTransaction", "divisionCode", getDivisionCode(), whereConditions,
            false, false);
        dbUtil.addToConditionString("GlTransaction", "glCode", glAccount.getString("glCode"), whereConditions,
            false, false);

        // ==== First Condition
        EntityExpr join1 = new EntityExpr("fiscalYear", EntityOperator.EQUALS, getFiscalYear());
        EntityExpr join2 = new EntityExpr("accountingPeriod",
            findBeginning ? EntityOperator.LESS_THAN : EntityOperator.LESS_THAN_EQUAL_TO,
            getStartAccountingPeriod());
        EntityExpr join3 = new EntityExpr(join1, EntityJoinOperator.AND, join2);

        // ==== Second Condition
        join1 = new EntityExpr("fiscalYear", EntityOperator.LESS_THAN, fiscalYear);
        // The two parts are joined with OR, so the result is (this year and the period test) or
        // (any earlier year).
        whereConditions.add(new EntityExpr(join3, EntityJoinOperator.OR, join1));
      }

      // Build Map
      m.put("dve", dve);
      m.put("conditions", whereConditions);
      m.put("fieldsToSelect", selectList);

      List glAccountSumList = dbUtil.getList(m);

      // Balances are copied only when at least one transaction matched, so an account with no rows
      // keeps whatever balances it already had; the same sum is stored as both beginning and
      // ending balance.
      if (glAccountSumList.size() > 0) {
        GenericValue value = (GenericValue) glAccountSumList.get(0);
        if (value.getLong("tranCount") > 0) {
          glAccount.setEndingBalance(value.getDouble("sumAmount"));
          glAccount.setBeginningBalance(value.getDouble("sumAmount"));
          glAccount.setTotalTransactions(value.getLong("tranCount").intValue());
        }
      }

      // With findBeginning, the first query used periods strictly before the start, and this
      // second query adds the start-to-end range on top; e.g. start 03 and end 05: beginning is
      // periods 01-02, totals are 03-05.
      if (findBeginning) {

        // get Account totals
        whereConditions.clear();
        dbUtil.addToConditionString("GlTransaction", "divisionCode", getDivisionCode(), whereConditions,
            false, false);
        dbUtil.addToConditionString("GlTransaction", "glCode", glAccount.getString("glCode"), whereConditions,
            false, false);

        // ==== First Condition
        EntityExpr join1 = new EntityExpr("fiscalYear", EntityOperator.EQUALS, getFiscalYear());
        EntityExpr join2 = new EntityExpr("accountingPeriod", EntityOperator.LESS_THAN_EQUAL_TO,
            getEndAccountingPeriod());
        EntityExpr join3 = new EntityExpr("accountingPeriod", EntityOperator.GREATER_THAN_EQUAL_TO,
            getStartAccountingPeriod());
        EntityExpr join4 = new EntityExpr(join3, EntityJoinOperator.AND, join2);
        whereConditions.add(new EntityExpr(join1, EntityOperator.AND, join4));

        // Build Map
        m.put("dve", dve);
        m.put("conditions", whereConditions);
        m.put("fieldsToSelect", selectList);

        glAccountSumList = dbUtil.getList(m);

        if (glAccountSumList.size() > 0) {
          GenericValue value = (GenericValue) glAccountSumList.get(0);
          if (value.getLong("tranCount") > 0) {
            glAccount.setAccountTotals(value.getDouble("sumAmount"));
            // The ending balance is beginning plus the range total, e.g. 1000 + 250 = 1250, and
            // the range's transaction count is added to the earlier one.
            glAccount.setEndingBalance(glAccount.getBeginningBalance() + value.getDouble("sumAmount"));
            glAccount.setTotalTransactions(glAccount.getTotalTransactions()
                + value.getLong("tranCount").intValue());
          }
        }
      }

      // Past Year...
      if (findPastYear) {
        // Get ending balance
        whereConditions.clear();

        // Ending balance of the prior year: periods up to the end period of that year, plus all
        // older years for balance-sheet accounts.
        if (!glAccount.getIsAsset() && !glAccount.getIsLiability() && !glAccount.getIsOwnerEquity()) {
          dbUtil.addToConditionString("GlTransaction", "divisionCode", getDivisionCode(), whereConditions,
              false, false);
          dbUtil.addToConditionString("GlTransaction", "glCode", glAccount.getString("glCode"),
              whereConditions, false, false);

          // ==== First Condition
          EntityExpr join1 = new EntityExpr("fiscalYear", EntityOperator.EQUALS, Integer
              .toString(fiscalYearNum - 1));
          EntityExpr join2 = new EntityExpr("accountingPeriod", EntityOperator.LESS_THAN_EQUAL_TO,
              getEndAccountingPeriod());
          EntityExpr join3 = new EntityExpr(join1, EntityJoinOperator.AND, join2);
          whereConditions.add(join3);
        } else {

          dbUtil.addToConditionString("GlTransaction", "divisionCode", getDivisionCode(), whereConditions,
              false, false);
          dbUtil.addToConditionString("GlTransaction", "glCode", glAccount.getString("glCode"),
              whereConditions, false, false);

          // ==== First Condition
          EntityExpr join1 = new EntityExpr("fiscalYear", EntityOperator.EQUALS, Integer
              .toString(fiscalYearNum - 1));
          EntityExpr join2 = new EntityExpr("accountingPeriod", EntityOperator.LESS_THAN_EQUAL_TO,
              getEndAccountingPeriod());
          EntityExpr join3 = new EntityExpr(join1, EntityJoinOperator.AND, join2);

          // ==== Second Condition
          join1 = new EntityExpr("fiscalYear", EntityOperator.LESS_THAN, Integer
              .toString(fiscalYearNum - 1));
          whereConditions.add(new EntityExpr(join3, EntityJoinOperator.OR, join1));
        }

        // Build Map
        m.put("dve", dve);
        m.put("conditions", whereConditions);
        m.put("fieldsToSelect", selectList);

        glAccountSumList = dbUtil.getList(m);

        if (glAccountSumList.size() > 0) {
          GenericValue value = (GenericValue) glAccountSumList.get(0);
          if (value.getLong("tranCount") > 0) {
            glAccount.setEndingBalancePastCycle(value.getDouble("sumAmount"));
          }
        }

        // Get Beginning balance
        whereConditions.clear();
        // Beginning balance of the prior year uses periods strictly before the start period, with
        // the same older-year rule for balance-sheet accounts.
        if (!glAccount.getIsAsset() && !glAccount.getIsLiability() && !glAccount.getIsOwnerEquity()) {
          dbUtil.addToConditionString("GlTransaction", "divisionCode", getDivisionCode(), whereConditions,
              false, false);
          dbUtil.addToConditionString("GlTransaction", "glCode", glAccount.getString("glCode"),
              whereConditions, false, false);

          // ==== First Condition
          EntityExpr join1 = new EntityExpr("fiscalYear", EntityOperator.EQUALS, Integer
              .toString(fiscalYearNum - 1));
          EntityExpr join2 = new EntityExpr("accountingPeriod", EntityOperator.LESS_THAN,
              getStartAccountingPeriod());
          EntityExpr join3 = new EntityExpr(join1, EntityJoinOperator.AND, join2);
          whereConditions.add(join3);
        } else {

          dbUtil.addToConditionString("GlTransaction", "divisionCode", getDivisionCode(), whereConditions,
              false, false);
          dbUtil.addToConditionString("GlTransaction", "glCode", glAccount.getString("glCode"),
              whereConditions, false, false);

          // ==== First Condition
          EntityExpr join1 = new EntityExpr("fiscalYear", EntityOperator.EQUALS, Integer
              .toString(fiscalYearNum - 1));
          EntityExpr join2 = new EntityExpr("accountingPeriod", EntityOperator.LESS_THAN,
              getStartAccountingPeriod());
          EntityExpr join3 = new EntityExpr(join1, EntityJoinOperator.AND, join2);

          // ==== Second Condition
          join1 = new EntityExpr("fiscalYear", EntityOperator.LESS_THAN, Integer
              .toString(fiscalYearNum - 1));
          whereConditions.add(new EntityExpr(join3, EntityJoinOperator.OR, join1));
        }

        // Build Map
        m.put("dve", dve);
        m.put("conditions", whereConditions);
        m.put("fieldsToSelect", selectList);

        glAccountSumList = dbUtil.getList(m);

        if (glAccountSumList.size() > 0) {
          GenericValue value = (GenericValue) glAccountSumList.get(0);
          if (value.getLong("tranCount") > 0) {
            glAccount.setBeginningBalancePastCycle(value.getDouble("sumAmount"));
          }
        }

        // Past-cycle totals are the difference of the two prior-year balances, e.g. ending 1500
        // minus beginning 1200 gives 300; when a query found no rows the account's existing value
        // is used in the difference.
        glAccount.setAccountTotalsPastCycle(new Double(glAccount.getEndingBalancePastCycle()
            - glAccount.getBeginningBalancePastCycle()));
      }
    }
  }

  /**
   * initAccountsForRange - actual and budget figures for the start period, excluding type B transactions
   */
  public void initAccountsForRange(GenericDelegator delegator) throws GenericEntityException {
    // The fiscal year is parsed, so a non-numeric year throws NumberFormatException before the
    // loop.
    Integer.parseInt(getFiscalYear());

    for (int i = 0; i < getGlAccountCount(); i++) {
      GeneralLedgerValue glAccount = getGlAccountList().get(i);
      glAccount.setFiscalYear(getFiscalYear());

      // get Account totals for the period
      DatabaseUtil dbUtil = DatabaseUtil.getDatabaseUtil(delegator);
      List whereConditions = new LinkedList();
      DynamicViewEntity dve = dbUtil.getStarterDve("GTS", "GlTransaction", "GTS");
      dve.addAlias("GTS", "sumAmount", "amount", "sumAmount", Boolean.FALSE, Boolean.FALSE, "sum");
      dve.addAlias("GTS", "tranCount", "amount", "tranCount", Boolean.FALSE, Boolean.FALSE, "count");
      List selectList = new LinkedList();
      selectList.add("sumAmount");
      selectList.add("tranCount");
      Map m = new HashMap();

      // All four queries in this method filter on division and account; the two GlTransaction
      // queries also pass the transaction-type condition string to DatabaseUtil.
      dbUtil.addToConditionString("GlTransaction", "divisionCode", getDivisionCode(), whereConditions,
          false, false);
      dbUtil.addToConditionString("GlTransaction", "glCode", glAccount.getString("glCode"), whereConditions,
          false, false);
      dbUtil.addToConditionString("GlTransaction", "transactionType", "!=B", whereConditions, false, false);

      // ==== First Condition
      EntityExpr join1 = new EntityExpr("fiscalYear", EntityOperator.EQUALS, getFiscalYear());
      EntityExpr join2 = new EntityExpr("accountingPeriod", EntityOperator.EQUALS,
          getStartAccountingPeriod());
      EntityExpr join3 = new EntityExpr(join1, EntityJoinOperator.AND, join2);
      whereConditions.add(join3);

      // Build Map
      m.put("dve", dve);
      m.put("conditions", whereConditions);
      m.put("fieldsToSelect", selectList);

      List glAccountSumList = dbUtil.getList(m);
      if (glAccountSumList.size() > 0) {
        GenericValue value = (GenericValue) glAccountSumList.get(0);
        if (value.getLong("tranCount") > 0) {
          glAccount.setAccountTotals(value.getDouble("sumAmount"));
          glAccount.setTotalTransactions(value.getLong("tranCount").intValue());
        }
      }

      // get ending balance
      whereConditions = new LinkedList();
      dbUtil.addToConditionString("GlTransaction", "divisionCode", getDivisionCode(), whereConditions,
          false, false);
      dbUtil.addToConditionString("GlTransaction", "glCode", glAccount.getString("glCode"), whereConditions,
          false, false);
      dbUtil.addToConditionString("GlTransaction", "transactionType", "!=B", whereConditions, false, false);

      // ==== First Condition
      join1 = new EntityExpr("fiscalYear", EntityOperator.EQUALS, getFiscalYear());
      join2 = new EntityExpr("accountingPeriod", EntityOperator.LESS_THAN_EQUAL_TO,
          getStartAccountingPeriod());
      join3 = new EntityExpr(join1, EntityJoinOperator.AND, join2);
      whereConditions.add(join3);

      // Build Map
      m.put("dve", dve);
      m.put("conditions", whereConditions);
      m.put("fieldsToSelect", selectList);

      glAccountSumList = dbUtil.getList(m);

      if (glAccountSumList.size() > 0) {
        GenericValue value = (GenericValue) glAccountSumList.get(0);
        if (value.getLong("tranCount") > 0) {
          glAccount.setEndingBalance(value.getDouble("sumAmount"));
          // The transaction count adds this query's rows to those of the period query, so rows in
          // the start period are counted twice.
          glAccount.setTotalTransactions(glAccount.getTotalTransactions()
              + value.getLong("tranCount").intValue());
        }
      }

      List fieldsToSelectList = new LinkedList();
      fieldsToSelectList.add("sumAmount");
      fieldsToSelectList.add("tranCount");
      fieldsToSelectList.add("fiscalPeriod");

      List groupBy = new LinkedList();
      groupBy.add("fiscalPeriod");
      groupBy.add("sumAmount");
      groupBy.add("tranCount");

      // Budget figures come from GeneralLedgerBudget through a view grouped by the listed fields,
      // summing and counting budgetAmount and exposing fiscalPeriod.
      dve = dbUtil.getStarterDve("GeneralLedgerBudget", "GeneralLedgerBudget", "GLB", groupBy);
      dve.addAlias("GLB", "sumAmount", "budgetAmount", "sumAmount", Boolean.FALSE, Boolean.FALSE, "sum");
      dve.addAlias("GLB", "tranCount", "budgetAmount", "tranCount", Boolean.FALSE, Boolean.FALSE, "count");
      dve.addAlias("GLB", "fiscalPeriod", null, null, Boolean.FALSE, Boolean.FALSE, null);

      // get Budget totals for the period
      whereConditions = new LinkedList();
      dbUtil.addToConditionString("GeneralLedgerBudget", "divisionCode", getDivisionCode(), whereConditions,
          false, false);
      dbUtil.addToConditionString("GeneralLedgerBudget", "glCode", glAccount.getString("glCode"),
          whereConditions, false, false);

      // ==== First Condition
      join1 = new EntityExpr("fiscalYear", EntityOperator.EQUALS, getFiscalYear());
      // Budget rows are matched on fiscalPeriod rather than accountingPeriod, limited to the start
      // period.
      join2 = new EntityExpr("fiscalPeriod", EntityOperator.EQUALS, getStartAccountingPeriod());
      join3 = new EntityExpr(join1, EntityJoinOperator.AND, join2);
      whereConditions.add(join3);

      // Build Map
      m.put("dve", dve);
      m.put("conditions", whereConditions);
      m.put("fieldsToSelect", fieldsToSelectList);

      glAccountSumList = dbUtil.getList(m);

      if (glAccountSumList.size() > 0) {
        GenericValue value = (GenericValue) glAccountSumList.get(0);
        // Only the first returned row is read; budget row counts are added to the account's
        // transaction count as well.
        if (value.getLong("tranCount") > 0) {
          glAccount.setAccountBudgetTotals(value.getDouble("sumAmount"));
          glAccount.setTotalTransactions(glAccount.getTotalTransactions()
              + value.getLong("tranCount").intValue());
        }
      }

      // A fresh ungrouped view is built for the budget balance, so one summed row covers every
      // period up to the start period.
      dve = dbUtil.getStarterDve("GeneralLedgerBudget", "GeneralLedgerBudget", "GLB");
      dve.addAlias("GLB", "sumAmount", "budgetAmount", "sumAmount", Boolean.FALSE, Boolean.FALSE, "sum");
      dve.addAlias("GLB", "tranCount", "budgetAmount", "tranCount", Boolean.FALSE, Boolean.FALSE, "count");

      // get ending Budget balance
      whereConditions = new LinkedList();
      dbUtil.addToConditionString("GeneralLedgerBudget", "divisionCode", getDivisionCode(), whereConditions,
          false, false);
      dbUtil.addToConditionString("GeneralLedgerBudget", "glCode", glAccount.getString("glCode"),
          whereConditions, false, false);

      // ==== First Condition
      join1 = new EntityExpr("fiscalYear", EntityOperator.EQUALS, getFiscalYear());
      join2 = new EntityExpr("fiscalPeriod", EntityOperator.LESS_THAN_EQUAL_TO,
          getStartAccountingPeriod());
      join3 = new EntityExpr(join1, EntityJoinOperator.AND, join2);
      whereConditions.add(join3);

      // Build Map
      m.put("dve", dve);
      m.put("conditions", whereConditions);
      m.put("fieldsToSelect", selectList);

      glAccountSumList = dbUtil.getList(m);

      if (glAccountSumList.size() > 0) {
        GenericValue value = (GenericValue) glAccountSumList.get(0);
        if (value.getLong("tranCount") > 0) {
          glAccount.setEndingBudgetBalance(value.getDouble("sumAmount"));
          glAccount.setTotalTransactions(glAccount.getTotalTransactions()
              + value.getLong("tranCount").intValue());
        }
      }
    }
  }

  /**
   * initAccountTotalsForYear - set totals for account
   */
  public void initAccountTotalsForYear(GenericDelegator delegator) throws GenericEntityException {

    for (int i = 0; i < getGlAccountCount(); i++) {
      GeneralLedgerValue glAccount = getGlAccountList().get(i);
      glAccount.setFiscalYear(getFiscalYear());

      // get totals for the fiscal year
      DatabaseUtil dbUtil = DatabaseUtil.getDatabaseUtil(delegator);
      List whereConditions = new LinkedList();

      dbUtil.addToConditionString("GlTransaction", "fiscalYear", getFiscalYear(), whereConditions, false,
          false);
      dbUtil.addToConditionString("GlTransaction", "divisionCode", getDivisionCode(), whereConditions,
          false, false);
      dbUtil.addToConditionString("GlTransaction", "glCode", glAccount.getString("glCode"), whereConditions,
          false, false);

      DynamicViewEntity dve = dbUtil.getStarterDve("GTS", "GlTransaction", "GTS");
      dve.addAlias("GTS", "sumAmount", "amount", "sumAmount", Boolean.FALSE, Boolean.FALSE, "sum");
      dve.addAlias("GTS", "tranCount", "amount", "tranCount", Boolean.FALSE, Boolean.FALSE, "count");
      List selectList = new LinkedList();
      selectList.add("sumAmount");
      selectList.add("tranCount");
      Map m = new HashMap();

      // Build Map
      m.put("dve", dve);
      m.put("conditions", whereConditions);
      m.put("fieldsToSelect", selectList);

      List glAccountSumList = dbUtil.getList(m);
      // The first row is read without a size check, relying on the aggregate query returning a row
      // even when nothing matched.
      GenericValue value = (GenericValue) glAccountSumList.get(0);

      // The balance is written only when transactions exist, so accounts without rows keep their
      // prior ending balance.
      if (value.getLong("tranCount") > 0) {
        glAccount.setEndingBalance(value.getDouble("sumAmount"));
      }
    }
  }

  /**
   * CalculateListTotals
   */
  public void calculateListTotals() {

    // These running sums are reset so repeated calls do not add onto earlier results.
    listSumDebits = 0;
    listSumCredits = 0;
    listSumAmount = 0;
    previousBalance = 0;
    endBalance = 0;
    previousBalancePastCycle = 0;
    endBalancePastCycle = 0;
    accountTotalsPastCycle = 0;

    // An empty list skips the loop and the rounding, leaving the reset sums at zero; otherwise the
    // first account supplies the delegator used for the rounding settings.
    if (getGlAccountList().size() > 0) {
      GenericDelegator delegator = getGlAccountList().get(0).getDelegator();

      for (int i = 0; i < getGlAccountCount(); i++) {
        GeneralLedgerValue glAccount = getGlAccountList().get(i);

        if (glAccount != null) {
          // Credits, debits and amount come from the account's loaded transaction list when it has
          // entries, otherwise from the account's own stored totals; these sums include every
          // account regardless of the activity filter.
          if (glAccount.getAccountTransactionList() != null
              && !glAccount.getAccountTransactionList().getGlTransactionList().isEmpty()) {
            listSumCredits += glAccount.getAccountTransactionList().getListSumCredits();
            listSumDebits += glAccount.getAccountTransactionList().getListSumDebits();
            listSumAmount += glAccount.getAccountTransactionList().getListSumAmount();
          } else {
            listSumCredits += glAccount.getAccountTotalCredits();
            listSumDebits += glAccount.getAccountTotalDebits();
            listSumAmount += glAccount.getAccountTotals();
          }

          // Balance sums include an account if it has any transactions, or always when the
          // activity filter is off; e.g. with the filter on, an account with zero transactions
          // adds nothing here but still adds to the credit and debit sums above.
          if (glAccount.getTotalTransactions() != 0 || !isAccountsWithActivityOnly()) {
            totalAmount += glAccount.getAccountTotals();
            previousBalance += glAccount.getBeginningBalance();
            endBalance += glAccount.getEndingBalance();
            totalBudgetAmount += glAccount.getAccountBudgetTotals();
            endBudgetBalance += glAccount.getEndingBudgetBalance();
            previousBalancePastCycle += glAccount.getBeginningBalancePastCycle();
            endBalancePastCycle += glAccount.getEndingBalancePastCycle();
            accountTotalsPastCycle += glAccount.getAccountTotalsPastCycle();
          }
        }
      }

      // The summed figures are rounded through CompanyInfo's round method with 2 as its first
      // argument, once after all additions so rounding does not build up per account.
      CompanyInfo coInfo = CompanyInfo.getCompanyInfo(delegator);
      listSumDebits = coInfo.round(2, listSumDebits);
      listSumCredits = coInfo.round(2, listSumCredits);
      listSumAmount = coInfo.round(2, listSumAmount);
      totalAmount = coInfo.round(2, totalAmount);
      endBalance = coInfo.round(2, endBalance);
      previousBalance = coInfo.round(2, previousBalance);
      totalBudgetAmount = coInfo.round(2, totalBudgetAmount);
      endBudgetBalance = coInfo.round(2, endBudgetBalance);
    }
  }
}
