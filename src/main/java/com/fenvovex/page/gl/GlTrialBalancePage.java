/*
 * Builds a general ledger trial balance report from the selection criteria held in this page.
 * runTrialBalance loads the GeneralLedger accounts for type codes 1 through 6 into one
 * GlAccountList each and has each list compute its totals. It then sums those totals into grand
 * totals and a per-type summary list, resolves a period date label and adds the criteria
 * parameters. Last it calls setCurrentList, which either streams joined account and transaction
 * rows through a cursor into a GlTrialBalanceDataSource or builds sorted per-account summary maps.
 * setDelegator runs init, so defaults exist only once a delegator is set, and activityOnlyOption
 * must be non-null before a run.
 */
package com.fenvovex.page.gl;

import com.fenvovex.gl.GlAccountList;
import com.fenvovex.gl.GlTrialBalanceDataSource;
import com.fenvovex.page.Page;
import com.fenvovex.rules.GeneralLedgerValue;
import com.fenvovex.util.LocalizationUtils;
import com.fenvovex.util.MapComparator;
import com.fenvovex.util.SortField;
import com.fenvovex.util.SunbeltMap;

import java.sql.ResultSet;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.sf.jasperreports.engine.JRException;

import org.ofbiz.base.util.UtilMisc;
import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericEntityException;
import org.ofbiz.entity.condition.EntityCondition;
import org.ofbiz.entity.condition.EntityConditionList;
import org.ofbiz.entity.condition.EntityJoinOperator;
import org.ofbiz.entity.model.DynamicViewEntity;
import org.ofbiz.entity.model.ModelKeyMap;
import org.ofbiz.entity.util.EntityFindOptions;
import org.ofbiz.entity.util.EntityListIterator;

public class GlTrialBalancePage extends Page {
  private String fiscalYear;
  private String accountingPeriod;
  /**
   * Both stay null until init sets them to the current period, so a page with no delegator yet has
   * no period range.
   */
  private String startAccountingPeriod = null;
  private String endAccountingPeriod = null;
  private String divisionCode;
  private String accountNumber;
  /**
   * Compared with equals against "Y" and "N" in setCurrentList and addCriteriaParameters, so it
   * must be set before runTrialBalance or a NullPointerException follows.
   */
  private String activityOnlyOption;


  GlAccountList glAccounts = new GlAccountList();
  /**
   * After runTrialBalance this holds one entry per account type in type order, so index 0 is type
   * 1 and index 5 is type 6, including types with no accounts.
   */
  List<GlAccountList> glAccountsMasterList = new LinkedList<GlAccountList>();
  private boolean actionCompleted = false;
  private boolean accountisWithActivityOnly = false;
  private boolean showReferenceFields = true;
  private boolean summarizeReport = false;

  private boolean summarizeWithAccountNumbers = false;

  /**
   * Reset to zero at the start of each summary pass, so repeated runs replace rather than
   * accumulate these totals.
   */
  private double grandTotalCredits = 0;
  private double grandTotalDebits = 0;
  private double grandTotalAmount = 0;


  /**
   * init also resets outputType and textOk, so these values matter mainly before a delegator is
   * set.
   */
  public GlTrialBalancePage() {
    super();
    reportType = "generalLedgerJournal";
    outputType = "B";
    faxOk = "Y";
    textOk = "Y";
  }

  public String getAccountingPeriod() {
    return accountingPeriod;
  }

  public String getDivisionCode() {
    return divisionCode;
  }

  public String getFiscalYear() {
    return fiscalYear;
  }

  public void setAccountingPeriod(String accountingPeriod) {
    this.accountingPeriod = accountingPeriod;
  }

  public void setDivisionCode(String divisionCode) {
    this.divisionCode = divisionCode;
  }

  public void setFiscalYear(String fiscalYear) {
    this.fiscalYear = fiscalYear;
  }

  public void setAccountNumber(String accountNumber) {
    this.accountNumber = accountNumber;
  }

  public String getAccountNumber() {
    return accountNumber;
  }

  public boolean getIsActionCompleted() {
    return actionCompleted;
  }

  public void setActionCompleted(boolean actionCompleted) {
    this.actionCompleted = actionCompleted;
  }

  public List<GlAccountList> getGlAccountsMasterList() {
    return glAccountsMasterList;
  }

  public boolean getIsAccountisWithActivityOnly() {
    return accountisWithActivityOnly;
  }

  public void setAccountisWithActivityOnly(boolean accountisWithActivityOnly) {
    this.accountisWithActivityOnly = accountisWithActivityOnly;
  }
  public String getActivityOnlyOption() {
                return activityOnlyOption;
  }

  public void setActivityOnlyOption(String optionKey) {
    activityOnlyOption = optionKey;
  }


  public void setStartAccountingPeriod(String startAccountingPeriod) {
    this.startAccountingPeriod = startAccountingPeriod;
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

  public boolean getIsShowReferenceFields() {
    return showReferenceFields;
  }

  public void setShowReferenceFields(boolean showReferenceFields) {
    this.showReferenceFields = showReferenceFields;
  }

  public boolean getIsSummarizeReport() {
    return summarizeReport;
  }

  public void setSummarizeReport(boolean summarizeReport) {
    this.summarizeReport = summarizeReport;
  }


  public double getGrandTotalAmount() {
    return grandTotalAmount;
  }

 public double getGrandTotalCredits() {
   return grandTotalCredits;
 }

  public double getGrandTotalDebits() {
    return grandTotalDebits;
  }

   /**
    * init reads company info through the delegator, so it can only run after the base class has
    * stored the delegator. A GenericEntityException becomes an IllegalStateException without the
    * original cause attached.
    */
   @Override
  public void setDelegator(GenericDelegator delegator)  throws IllegalStateException {
    super.setDelegator(delegator);
    try {
        System.out.println("INITIALIZING");
      init();
    } catch (GenericEntityException gee) {
        System.out.println("ERROR IN INITIALIZING");
      throw new IllegalStateException();
    }
  }

   /**
   * Initializes the default report criteria: current fiscal year and current accounting period.
   * @throws org.ofbiz.entity.GenericEntityException
   */
  public void init() throws GenericEntityException {

        setSummarizeReport(false);
        setShowReferenceFields(true);
        setActionCompleted(false);
        // Stored as a string because the later Integer.parseInt calls and the query conditions
        // both work on text.
        setFiscalYear(Integer.toString(getCompanyInfo().getCurrentGlFiscalYear()));
        setAccountNumber(null);
        setActionCompleted(false);

        getLocalizationUtils();
        NumberFormat fmt = LocalizationUtils.twoDigitWithZero;
        // The value returned by getLocalizationUtils is not used here; the static
        // LocalizationUtils.twoDigitWithZero formatter renders the current period number. Start
        // and end both get this one value, so the default range covers a single period.
        String accountingPeriodCurrent = fmt.format(getCompanyInfo().getCurrentPeriodNumber());
        setStartAccountingPeriod(accountingPeriodCurrent);
        setEndAccountingPeriod(accountingPeriodCurrent);

        outputType = "B";
        textOk = "Y";

  }


   /**
   * Builds the account lists for each account type, their totals and the report parameters.
   * @throws org.ofbiz.entity.GenericEntityException
   * @throws net.sf.jasperreports.engine.JRException
   */
  public void runTrialBalance() throws GenericEntityException, JRException {

        // The empty list is replaced by each query result inside the loop.
        List<GeneralLedgerValue> glAccountList =  new LinkedList();
        glAccountsMasterList.clear();
        // Each pass queries one account type, with i + 1 giving type codes "1" through "6".
        for (int i = 0; i < 6; i++) {
                String typeStr = Integer.toString(i +1);
                List conditions = new LinkedList();
                // The account number and type filters are ANDed together, so each query returns
                // only accounts of the current type that match the account number criterion.
                getDatabaseUtil().addToConditionString("GeneralLedger", "glCode", getAccountNumber(), conditions, false);
                getDatabaseUtil().addToConditionString("GeneralLedger", "type", typeStr, conditions, false);
                List orderBy = new LinkedList();
                orderBy.add("glCode");
                EntityCondition entityCondition = new EntityConditionList(conditions, EntityJoinOperator.AND);
                // Results come from the entity cache, ordered by glCode.
                glAccountList = getDelegator().findByConditionCache("GeneralLedger", entityCondition, null, orderBy);
                System.out.println("Found Accounts FOR condition : " + conditions + " number of accnts  " + glAccountList.size());


                // A GlAccountList is added even when the query finds nothing, which keeps the
                // index of each entry equal to its type minus one for the second loop.
                GlAccountList accountList = new GlAccountList();
                accountList.setAccountListType(GeneralLedgerValue.getTypeString(i + 1, getDelegator()));
                // Only non-empty lists get the criteria and computed totals; empty lists keep
                // whatever totals a new GlAccountList starts with.
                if (glAccountList.size() > 0) {
                    accountList.setGlAccountList((List<GeneralLedgerValue>) glAccountList);
                    accountList.setFiscalYear(getFiscalYear());
                    accountList.setStartAccountingPeriod(getStartAccountingPeriod());
                    accountList.setEndAccountingPeriod(getEndAccountingPeriod());
                    accountList.setDivisionCode(getDivisionCode());
                    accountList.setShowReferenceFields(getIsShowReferenceFields());

                    // at this point, let's compute the TOTALS

                      accountList.initAccountsRangeOnly();
                      // Totals are computed after the account range is set up, and runs once per
                      // non-empty type.
                      accountList.calculateListTotals();
                }

                glAccountsMasterList.add(accountList);
      }

        // run through the LIST setting necessary info

        List summaryList = new LinkedList();

        // Reset here rather than at declaration so a second run on the same page starts again from
        // zero.
        grandTotalCredits = 0;
        grandTotalDebits = 0;
        grandTotalAmount = 0;

        System.out.println("MASTER VALUES");

        // get(i) relies on the first loop having added exactly six lists in type order.
        for (int i = 0; i < 6; i++) {
                GlAccountList accountList = getGlAccountsMasterList().get(i);

                System.out.println("TOTALS FOR - type " + i + " Number of Accnts " + accountList.getGlAccountCount() + " Creds " + accountList.getListSumCredits() + " debits " + accountList.getListSumDebits());

                // These keys are what the report reads for each row of the summaryList parameter.
                Map summaryMap = new HashMap();
                summaryMap.put("accountType",accountList.getAccountListType());
                // The active account count goes to the report, while the log line above prints
                // getGlAccountCount.
                summaryMap.put("accountCount", new Integer(accountList.getActiveGlAccountCount()));

                summaryMap.put("previousBalance", new Double(accountList.getPreviousBalance()));
                summaryMap.put("endBalance", new Double(accountList.getEndBalance()));

                summaryMap.put("listSumCredits",new Double(accountList.getListSumCredits()));
                summaryMap.put("listSumDebits",new Double(accountList.getListSumDebits()));
                summaryMap.put("listSumAmount",new Double(accountList.getListSumAmount()));
                summaryList.add(summaryMap);

                // Grand totals are plain sums of the per-type totals: list credits of 100.0 and
                // 50.0 give grandTotalCredits 150.0.
                grandTotalCredits += accountList.getListSumCredits();
                grandTotalDebits += accountList.getListSumDebits();
                grandTotalAmount += accountList.getListSumAmount();
    }



       // Integer.parseInt throws on a null or non-numeric period or year, and the catch below then
       // falls back to a text label.
       try {
          Date periodStartDate = getCompanyInfo().getDate(66, Integer.parseInt(getStartAccountingPeriod()));
          Date periodEndDate = getCompanyInfo().getDate(67, Integer.parseInt(getEndAccountingPeriod()));
          // The getDate codes depend on how the selected year relates to the current GL fiscal
          // year C: year C + 1 uses one pair of codes, year C - 1 another, and any other year
          // keeps the first pair.
          if (Integer.parseInt(getFiscalYear()) == getCompanyInfo().getCurrentGlFiscalYear() + 1) {
            periodStartDate = getCompanyInfo().getDate(68, Integer.parseInt(getStartAccountingPeriod()));
            periodEndDate = getCompanyInfo().getDate(69, Integer.parseInt(getEndAccountingPeriod()));
          } else if (Integer.parseInt(getFiscalYear()) == getCompanyInfo().getCurrentGlFiscalYear() - 1) {
            periodStartDate = getCompanyInfo().getDate(63, Integer.parseInt(getStartAccountingPeriod()));
            periodEndDate = getCompanyInfo().getDate(64, Integer.parseInt(getEndAccountingPeriod()));
          }

          LocalizationUtils lsz = getLocalizationUtils();
          DateFormat fmt = lsz.getDateFormat();
          // The label reads as the formatted start date, " to ", then the formatted end date, in
          // the date format from the localization settings.
          addParameter("accountingPeriodRange", new String(fmt.format(periodStartDate) + " to " + fmt.format(periodEndDate)));
        } catch (Exception ex) {
          // If the period dates can't be resolved, report the raw period numbers and year instead.
          addParameter("accountingPeriodRange", new String("For Period " + getStartAccountingPeriod() + " to " + getEndAccountingPeriod() + " for Year" + getFiscalYear()));
        }

        setReportFileName("glTrialBalance.jasper");

        addParameter("summaryList", summaryList);
        // Criteria parameters are added before setCurrentList builds the data, and actionCompleted
        // becomes true only if nothing above threw.
        addCriteriaParameters();
        setCurrentList(glAccountsMasterList);
        setActionCompleted(true);
  }

    // Builds the CSV field list and the report data, either per transaction
    // (through a cursor) or summarized per account.
    @Override
    public void setCurrentList(List  accountLists) {
        // Declared outside the try so the finally block can close the cursor on any path.
        EntityListIterator eli = null;
                List xlsHeaders =  new LinkedList();
                // The detailed CSV lists transaction columns, with reference and memo only when
                // reference fields are shown.
                if (!getIsSummarizeReport()) {
                    xlsHeaders.add(setCsvField("glCode","glCode",null,null));
                    xlsHeaders.add(setCsvField("description","description",null,null));
                    xlsHeaders.add(setCsvField("type","type",null,null));
                    xlsHeaders.add(setCsvField("journalCode","journalCode",null,null));
                    xlsHeaders.add(setCsvField("divisionCode","divisionCode",null,null));
                    xlsHeaders.add(setCsvField("fiscalYear","fiscalYear",null,null));
                    xlsHeaders.add(setCsvField("accountingPeriod","accountingPeriod",null,null));
                    xlsHeaders.add(setCsvField("transactionDate","transactionDate",null,null));
                    xlsHeaders.add(setCsvField("seqJournalId","seqJournalId",null,null));
                    xlsHeaders.add(setCsvField("amount","amount",null,null));
                    if(getIsShowReferenceFields()) {
                        xlsHeaders.add(setCsvField("reference","reference",null,null));
                        xlsHeaders.add(setCsvField("memo","memo",null,null));
                    }
                }else  {
                        // These summary column names match the keys put into each summary map
                        // below.
                        xlsHeaders.add(setCsvField("glCode"));
                        xlsHeaders.add(setCsvField("description"));
                        xlsHeaders.add(setCsvField("type"));
                        xlsHeaders.add(setCsvField("beginningBalance"));
                        xlsHeaders.add(setCsvField("listSumDebits"));
                        xlsHeaders.add(setCsvField("listSumCredits"));
                        xlsHeaders.add(setCsvField("listSumAmount"));
                        xlsHeaders.add(setCsvField("endingBalance"));

                }
                setCsvFields(xlsHeaders);

        addParameter("summaryFlag", new Boolean(getIsSummarizeReport()));
        addParameter("showReferenceFields", new Boolean(getIsShowReferenceFields()));

     // landscape orientation
        setLandscape("true");
        setLandscape(true);

        // The company info, database util and delegator go to the report as parameters next to the
        // criteria values.
        addParameter("companyInfo", getCompanyInfo());
        addParameter("databaseUtil", getDatabaseUtil());
        addParameter("delegator", getDelegator());
        // Replaces the report type set in the constructor.
        this.setReportType("generalLedgerTrialBalance");

        try {
            List reportList = new LinkedList();
            // The detailed branch reads transactions again through a cursor and hands the data
            // source this page's master list, not the accountLists argument.
            if (!getIsSummarizeReport()) {
                List conditions = new LinkedList();
                // Each criterion is ANDed; the period criterion is one colon-joined string, so
                // periods "01" and "03" give "01:03".
                getDatabaseUtil().addToConditionString("GlTransaction", "glCode", getAccountNumber(), conditions, false);
                getDatabaseUtil().addToConditionString("GlTransaction", "fiscalYear", getFiscalYear(), conditions, false);
                getDatabaseUtil().addToConditionString("GlTransaction", "accountingPeriod", getStartAccountingPeriod() + ":" + getEndAccountingPeriod(), conditions, false);
                getDatabaseUtil().addToConditionString("GlTransaction", "divisionCode", getDivisionCode(), conditions, false);
                EntityCondition entityCondition = new EntityConditionList(conditions, EntityJoinOperator.AND);

                System.out.println("Getting Cursor condition is -" + entityCondition);

                // accounts joined with their transactions
                DynamicViewEntity dve = getDatabaseUtil().getStarterDve("GeneralLedger", "GeneralLedger", "GLGMAS");
                dve.addMemberEntity("GLGTRN", "GlTransaction");
                // The flag goes to DynamicViewEntity.addViewLink as the link's optional setting:
                // with "Y" the join is required and only accounts with matching transactions
                // return; any other value keeps accounts without transactions as well.
                boolean ifDoInnerJoin = !activityOnlyOption.equals("Y");

                dve.addViewLink("GLGMAS", "GLGTRN", ifDoInnerJoin, UtilMisc.toList(new ModelKeyMap("glCode", "glCode")));
                // Each alias exposes a transaction column on the joined view so it can be
                // filtered, sorted or read by name.
                dve.addAlias("GLGTRN", "divisionCode", null, null, Boolean.FALSE, Boolean.FALSE, null);
                dve.addAlias("GLGTRN", "fiscalYear", null, null, Boolean.FALSE, Boolean.FALSE, null);
                dve.addAlias("GLGTRN", "accountingPeriod", null, null, Boolean.FALSE, Boolean.FALSE, null);
                dve.addAlias("GLGTRN", "transactionType", null, null, Boolean.FALSE, Boolean.FALSE, null);
                dve.addAlias("GLGTRN", "transactionNumber", null, null, Boolean.FALSE, Boolean.FALSE, null);
                dve.addAlias("GLGTRN", "transactionDate", null, null, Boolean.FALSE, Boolean.FALSE, null);
                dve.addAlias("GLGTRN", "source", null, null, Boolean.FALSE, Boolean.FALSE, null);
                dve.addAlias("GLGTRN", "amount", null, null, Boolean.FALSE, Boolean.FALSE, null);
                dve.addAlias("GLGTRN", "journalCode", null, null, Boolean.FALSE, Boolean.FALSE, null);
                dve.addAlias("GLGTRN", "memo", null, null, Boolean.FALSE, Boolean.FALSE, null);
                dve.addAlias("GLGTRN", "reference", null, null, Boolean.FALSE, Boolean.FALSE, null);
                dve.addAlias("GLGTRN", "seqJournalId", null, null, Boolean.FALSE, Boolean.FALSE, null);
                dve.addAlias("GLGTRN", "creditAmount", null, null, Boolean.FALSE, Boolean.FALSE, null);
                dve.addAlias("GLGTRN", "debitAmount", null, null, Boolean.FALSE, Boolean.FALSE, null);
                // Rows reach the data source grouped by account, then division, year, period,
                // transaction type, number and journal.
                List orderBy = new LinkedList();
                orderBy.add("glCode");
                orderBy.add("divisionCode");
                orderBy.add("fiscalYear");
                orderBy.add("accountingPeriod");
                orderBy.add("transactionType");
                orderBy.add("transactionNumber");
                orderBy.add("journalCode");
                List selectList = new LinkedList();
                selectList.addAll(orderBy);
                selectList.add("transactionDate");
                selectList.add("source");
                selectList.add("amount");
                selectList.add("journalCode");
                selectList.add("memo");
                selectList.add("reference");
                selectList.add("seqJournalId");
                
                selectList.add("type");
                // A scroll-insensitive, read-only cursor with no DISTINCT.
                EntityFindOptions entityFindOptions = new EntityFindOptions(true, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY, false);

                // The where condition filters on the aliased transaction fields together with
                // glCode.
                eli = getDelegator().findListIteratorByCondition(dve, entityCondition, null, null, orderBy, entityFindOptions);

                // The base list is emptied because rows come from the data source, and the report
                // path and CSV output are produced while the cursor is still open.
                if (eli != null) {
                    super.setCurrentList(new LinkedList());
                    setDataSource(new GlTrialBalanceDataSource(eli, this.glAccountsMasterList));
                    this.getReportPath();
                    this.getReportAsCSV();

                    eli.close();
                }
            } else {

                // The summary branch uses the lists passed in, which runTrialBalance supplies as
                // the master list.
                for (int i = 0; i < accountLists.size(); i++) {
                    GlAccountList glAcctList = (GlAccountList) accountLists.get(i);
                    for (int j = 0; j < glAcctList.getGlAccountCount(); j++) {
                        GeneralLedgerValue glAccount = (GeneralLedgerValue)glAcctList.getGlAccountList().get(j);
                        Map m = new SunbeltMap();
                        // An account is kept when it has transactions or when the activity-only
                        // option is anything other than "Y".
                        if( glAccount.getHasTransactions() || ! activityOnlyOption.equals("Y")){

                            // The map starts as a copy of the account's own fields, then gets
                            // per-account balances and totals under the keys the summary CSV
                            // columns use.
                            m.putAll((GeneralLedgerValue)glAccount);
                            m.put("totalTransactions", glAccount.getTotalTransactions());
                            m.put("beginningBalance", new Double(glAccount.getBeginningBalance()));
                            m.put("endingBalance", new Double(glAccount.getEndingBalance()));
                            m.put("listSumCredits", new Double(glAccount.getAccountTotalCredits()));
                            m.put("listSumDebits", new Double(glAccount.getAccountTotalDebits()));
                            m.put("listSumAmount", new Double(glAccount.getAccountTotals()));
                            reportList.add(m);
                        }

                   }
                }
                // sort the report rows
                MapComparator comparator = new MapComparator();
                List sortFields = new LinkedList();
                // glCode is the primary key; each later field only orders rows whose earlier
                // fields are equal.
                sortFields.add(new SortField("glCode", (short) 1));
                sortFields.add(new SortField("divisionCode", (short) 1));
                sortFields.add(new SortField("fiscalYear", (short) 1));
                sortFields.add(new SortField("accountingPeriod", (short) 1));
                sortFields.add(new SortField("transactionType", (short) 1));
                sortFields.add(new SortField("transactionNumber", (short) 1));
                comparator.setFieldList((List<SortField>) sortFields);
                Collections.sort(reportList, comparator);

                // Sorted summary rows become the page's list, and no data source is set in this
                // branch.
                super.setCurrentList(reportList);

                this.getReportPath();
            }
        } catch (JRException ex) {
            Logger.getLogger(GlTrialBalancePage.class.getName()).log(Level.SEVERE, null, ex);
        } catch (GenericEntityException ex) {
            Logger.getLogger(GlTrialBalancePage.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            try {
                // Closes the cursor even after an exception, and a failure while closing is only
                // logged.
                if(eli != null) eli.close();
            } catch (GenericEntityException ex) {
                Logger.getLogger(GlTrialBalancePage.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }


  /**
   * Adds the selection criteria as report parameters.
   * @throws org.ofbiz.entity.GenericEntityException
   */
  public void addCriteriaParameters() throws GenericEntityException {
    List l1 = new ArrayList(5);


    // A null or empty fiscal year shows as "Not entered".
    addParameter("fiscalYear", (getFiscalYear() != null && !getFiscalYear().isEmpty()) ? getFiscalYear() : "Not entered");
    // Plain string concatenation, so unset periods would read "null to null", while the defaults
    // from init give a single-period text such as "05 to 05".
    addParameter("accountingPeriod", new String(getStartAccountingPeriod() + " to " + getEndAccountingPeriod()));

    addParameter("glCode", (getAccountNumber() != null && !getAccountNumber().isEmpty()) ? getAccountNumber() : "All");

    // A null or empty division shows as "All"; otherwise the code passes through
    // getDatabaseUtil().getString first.
    addParameter("divisionCode", (getDivisionCode() != null && !getDivisionCode().isEmpty()) ? getDatabaseUtil().getString(getDivisionCode()) : "All");


    addParameter("activityOnly", activityOnlyOption);
    // "Y" shows as "Yes", "N" as "No", and any other non-null value as "Both".
    String activityOnlyOptionString = (activityOnlyOption.equals("Y")) ? "Yes" : (activityOnlyOption.equals("N")) ? "No" : "Both";
    addParameter("activityOnlyString", activityOnlyOptionString);
  }
}
