/*
 * Queries GeneralLedger accounts by code and description filters, ordered by glCode, and keeps one
 * of them current by list position. For that account it loads period settings, posted transactions
 * with a beginning balance, and unposted transactions on demand. It then builds report parameters
 * and CSV columns for printing. setDelegator triggers init, which takes the current fiscal year
 * and period from company info. It keeps the period both as a formatted string
 * (currentAccountingPeriod) and as a plain integer string (currentGlAccountingPeriod). The detail
 * and transaction methods dereference the current account, so queryGlAccounts or
 * setCurrentGlAccountPos must give it a value first.
 */
package com.fenvovex.page.gl;

import com.fenvovex.gl.GlAccountTransaction;
import com.fenvovex.gl.GlTransferTransaction;
import com.fenvovex.page.Page;
import com.fenvovex.rules.GeneralLedgerValue;
import com.fenvovex.util.JspFunctions;
import com.fenvovex.util.LocalizationUtils;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericEntityException;
import org.ofbiz.entity.condition.EntityCondition;
import org.ofbiz.entity.condition.EntityConditionList;
import org.ofbiz.entity.condition.EntityJoinOperator;

public class GlAccountInquiryPage extends Page {
	/**
	 * pageMode holds a GLACCOUNTINQUIRY_* value; showMode holds a SHOW_* value and affects only
	 * setReportFile and setAllCsvFields.
	 */
	private int pageMode;
	private int showMode;
	
	public final static int GLACCOUNTINQUIRY_INIT_MODE = 1;
	public final static int GLACCOUNTINQUIRY_QUERY_MODE = 2;
	public final static int GLACCOUNTINQUIRY_LIST_MODE = 3;
	
	public final static int SHOW_BALANCES_AND_TRANSACTIONS_MODE = 1;
	public final static int SHOW_TRANSACTIONS_ONLY_MODE = 2;
	
	private String glCode;
	private String glDescription;
	private String glDivision;
	/**
	 * The popup values are the fiscal year, period and division that setReportFile passes to the
	 * report; they are separate from the current* fields used for lookups.
	 */
	private String fiscalYearPopup;
	private String accountingPeriodPopup;
	private String divisionCodePopup;
	private GeneralLedgerValue glAccount;
	private List<GeneralLedgerValue> glAccountList;
	private GeneralLedgerValue currentGlAccount = null;
	/**
	 * Formatted with LocalizationUtils.twoDigitWithZero; getCurrentZeroBasedPeriod and
	 * initCurrentGlAccountDetails parse it back to an integer.
	 */
	private String currentAccountingPeriod;
    private String currentFiscalYear; 
	/**
	 * Index into glAccountList of the account that setCurrentGlAccountPos made current.
	 */
	private int currentGlAccountPos = 0;
	private String currentGlFiscal;
	private String currentGlAccountingPeriod;

    /**
     * Sets the Delegator for database access
     * @param delegator <code>GenericDelegator</code>
     */
	public void setDelegator(GenericDelegator delegator){
		
		// The parent is set first, because init reads company info and the localization utilities.
		super.setDelegator(delegator);

		// A GenericEntityException from init is swallowed; if it comes before setPageMode,
		// pageMode stays 0 and none of the mode getters returns true.
		try{
			init();
		}
		catch(GenericEntityException gee){
		}
	}
	
	private void init() throws GenericEntityException {

		glAccountList = new LinkedList<GeneralLedgerValue>();
		currentFiscalYear = Integer.toString(getCompanyInfo().getCurrentGlFiscalYear());
		getLocalizationUtils();
		NumberFormat fmt =  LocalizationUtils.twoDigitWithZero;
		// The same period number is stored formatted and as plain Integer.toString, and the fiscal
		// year is stored in both currentFiscalYear and currentGlFiscal.
		setCurrentAccountingPeriod(fmt.format(getCompanyInfo().getCurrentPeriodNumber()));
		setCurrentGlAccountingPeriod(Integer.toString(getCompanyInfo().getCurrentPeriodNumber()));
		setCurrentGlFiscal(Integer.toString(getCompanyInfo().getCurrentGlFiscalYear()));
		setPageMode(GLACCOUNTINQUIRY_INIT_MODE);		
	}
	
	public void queryGlAccounts() throws GenericEntityException {
		
		GenericDelegator delegator = getDelegator();
		List conditions = new LinkedList();
		getDatabaseUtil().addToConditionString("GeneralLedger", "glCode", getGlCode(), conditions, true);
		getDatabaseUtil().addToConditionString("GeneralLedger", "description", getGlDescription(), conditions, true);
		List orderBy = new LinkedList();
		orderBy.add("glCode");
		// The condition list is joined with AND, so an account must pass both the code filter and
		// the description filter.
		EntityCondition entityCondition = new EntityConditionList(conditions, EntityJoinOperator.AND);
		glAccountList =  (List<GeneralLedgerValue>) delegator.findByCondition("GeneralLedger", entityCondition,
				null, orderBy) ;
		// The first result becomes current only when there are results; otherwise the earlier
		// current account stays, and currentGlAccountPos is never reset here.
		if(glAccountList.size() > 0){
		currentGlAccount = (GeneralLedgerValue) getGlAccountList().get(0);
		
		System.out.println("Num of All Accounts found  - "+glAccountList.size());	
		}
	}
	public GeneralLedgerValue getGlAccount() {
		return glAccount;
	}

	public void setGlAccount(GeneralLedgerValue glAccount) {
		this.glAccount = glAccount;
	}

	public List getGlAccountList() {
		return glAccountList;
	}

	public void setGlAccountList(List glAccountList) {
		this.glAccountList = glAccountList;
	}

	public GeneralLedgerValue getCurrentGlAccount() {
		return currentGlAccount;
	}

	/**
	 * A linear search that ignores case; a missing code also gives 0, the same as a match at the
	 * first position.
	 */
	public int getThisGlAccount(String glCode){

		int pos = 0;
		for(int i = 0;i<glAccountList.size();i++){
			System.out.println("Gl acct - "+glAccountList.get(i).getString("glCode"));
		if(glAccountList.get(i).getString("glCode",true).equalsIgnoreCase(glCode)){
			pos = i;
			break;
		}
		}
		return pos;
	}
	public void setCurrentGlAccount(GeneralLedgerValue currentGlAccount) {
		this.currentGlAccount = currentGlAccount;
	}

	public int getCurrentGlAccountPos() {
		return currentGlAccountPos;
	}

	public void setCurrentGlAccountPos(int currentGlAccountPos) throws GenericEntityException {
		this.currentGlAccountPos = currentGlAccountPos;
		// Choosing an account resets currentFiscalYear to currentGlFiscal, which drops any year
		// set through setCurrentFiscalYear. A position outside the list throws
		// IndexOutOfBoundsException.
		currentFiscalYear = getCurrentGlFiscal();
		setCurrentGlAccount((GeneralLedgerValue) glAccountList.get(currentGlAccountPos));
		
		
	}
	public void setShowMode(int showMode) {
		this.showMode = showMode;
	}
	public void setPageMode(int pageMode) {
		this.pageMode = pageMode;
	}
	public String getGlCode() {
		return glCode;
	}
	public void setGlCode(String glCode) {
		this.glCode = glCode;
	}
	public String getGlDescription() {
		return glDescription;
	}	
	public void setGlDescription(String glDescription) {
		this.glDescription = glDescription;
	}
	public String getGlDivision() {
		return glDivision;
	}
	public void setGlDivision(String glDivision) {
		this.glDivision = glDivision;
	}

	/**
	 * @param currentAccountingPeriod The currentAccountingPeriod to set.
	 */
	public void setCurrentAccountingPeriod(String currentAccountingPeriod) {
		this.currentAccountingPeriod = currentAccountingPeriod;
	}
	/**
	 * @return Returns the currentAccountingPeriod.
	 */
	public String getCurrentAccountingPeriod() {
		return currentAccountingPeriod;
	}
	/**
	 * @return Returns the currentZeroBasedPeriod.
	 */
	public String getCurrentZeroBasedPeriod() {
		// Parses the stored period and subtracts one: "03" gives "2", "01" gives "0". A null or
		// non-numeric period throws NumberFormatException.
		return Integer.toString(Integer.parseInt(getCurrentAccountingPeriod()) - 1);
	}
	
	/**
	 * @return Returns the currentFiscalYear.
	 */
	public String getCurrentFiscalYear() {
		return currentFiscalYear;
	}
	/**
	 * @param currentFiscalYear The currentFiscalYear to set.
	 */
	public void setCurrentFiscalYear(String currentFiscalYear) {
		this.currentFiscalYear = currentFiscalYear;
	}	
	
	
	/**
	 * @param currentGlAccountingPeriod The currentGlAccountingPeriod to set.
	 */
	public void setCurrentGlAccountingPeriod(String currentGlAccountingPeriod) {
		this.currentGlAccountingPeriod = currentGlAccountingPeriod;
	}	



	/**
	 * @return Returns the accountingPeriodPopup.
	 */
	public String getAccountingPeriodPopup() {
		return accountingPeriodPopup;
	}

	

	/**
	 * @param fiscalYearPopup The fiscalYearPopup to set.
	 */
	public void setFiscalYearPopup(String fiscalYearPopup) {
		this.fiscalYearPopup = fiscalYearPopup;
	}

	/**
	 * @param accountingPeriodPopup The accountingPeriodPopup to set.
	 */
	public void setAccountingPeriodPopup(String accountingPeriodPopup) {
		// A value that parses as an integer is reformatted with twoDigitWithZero; anything else,
		// including an empty string or null, is stored unchanged because the NumberFormatException
		// is caught.
		try {
			getLocalizationUtils();
			NumberFormat fmt =  LocalizationUtils.twoDigitWithZero;
			accountingPeriodPopup = fmt.format(Integer.parseInt(accountingPeriodPopup));
		}
		catch(java.lang.NumberFormatException nfe) {};
		this.accountingPeriodPopup = accountingPeriodPopup;
	}

	/**
	 * @return Returns the divisionCodePopup.
	 */
	public String getDivisionCodePopup() {
		return divisionCodePopup;
	}

	/**
	 * @return Returns the fiscalYearPopup.
	 */
	public String getFiscalYearPopup() {
		return fiscalYearPopup;
	}

	/**
	 * @param divisionCodePopup The divisionCodePopup to set.
	 */
	public void setDivisionCodePopup(String divisionCodePopup) {
		this.divisionCodePopup = divisionCodePopup;
	}


	/**
	 * @return Returns the currentGlAccountingPeriod.
	 */
	public String getCurrentGlAccountingPeriod() {
		return currentGlAccountingPeriod;
	}
	

	/**
	 * @param currentGlFiscal The currentGlFiscal to set.
	*/
	public void setCurrentGlFiscal(String currentGlFiscal){
		this.currentGlFiscal =currentGlFiscal;
	}
	

	/**
	 * @return Returns the currentGlFiscal.
	 */
	public String getCurrentGlFiscal(){
		return this.currentGlFiscal;
	}
	

	
	
	public boolean getIsGlAccountInquiryInitMode() {
		return pageMode == GLACCOUNTINQUIRY_INIT_MODE;		
	}
	
	public boolean getIsGlAccountInquiryListMode() {
		return pageMode == GLACCOUNTINQUIRY_LIST_MODE;		
	}
	
	public boolean getIsGlAccountInquiryQueryMode() {
		return pageMode == GLACCOUNTINQUIRY_QUERY_MODE;		
	}
public int getNumListAccounts(){
			return getGlAccountList().size();
	}
	/**
	 * Initialize the details of the current account
	 * @param cached
	 * @throws GenericEntityException
	 */
	
	public void initCurrentGlAccountDetails(boolean cached) throws GenericEntityException {
		// Does nothing when there is no current account. cached=true passes false to initOnlyOnce,
		// and the period passed to setCurrentPeriod is currentAccountingPeriod parsed back to an
		// int.
		if (getCurrentGlAccount() != null){
		currentGlAccount.setDivisionCode(getGlDivision());
		currentGlAccount.setFiscalYear(getCurrentFiscalYear());
		currentGlAccount.setAccountingPeriodCrit(null);
		currentGlAccount.setDelegator(getDelegator());
		currentGlAccount.initAccountingPeriodList(null, null);
		currentGlAccount.setShowUnpostedTransaction(true);
		currentGlAccount.setIncludeTransactions(false);
		currentGlAccount.initOnlyOnce(!cached);	
		currentGlAccount.setCurrentPeriod(Integer.parseInt(currentAccountingPeriod));
		}
	}
	public void findTransactionsFor(String fiscalYear, String accountingPeriod, String divisionCode) throws GenericEntityException {
		// Every call replaces the account's transaction object. The else belongs to the inner if:
		// with a blank fiscal year no beginning balance is calculated at all, and with a blank
		// period "01" is used. Totals are calculated in every case.
		getCurrentGlAccount().setAccountTransaction(new GlAccountTransaction(getDelegator(),getCurrentGlAccount().getString("glCode"),fiscalYear,accountingPeriod,null,divisionCode));
		if(fiscalYear != null && !fiscalYear.equals(""))
		if(accountingPeriod != null && !accountingPeriod.equals(""))
			getCurrentGlAccount().getAccountTransaction().calculateBeginningBalance(getCurrentGlAccount().getString("glCode"),fiscalYear,accountingPeriod,divisionCode, (int) getCurrentGlAccount().getAsLong("type"));
		else
			getCurrentGlAccount().getAccountTransaction().calculateBeginningBalance(getCurrentGlAccount().getString("glCode"),fiscalYear,"01",divisionCode, (int) getCurrentGlAccount().getAsLong("type"));
		
		getCurrentGlAccount().getAccountTransaction().calculateTotals();
	}
	
	public void clearAccountTransaction(){
		getCurrentGlAccount().setAccountTransaction(new GlAccountTransaction());
		
	}
	public void findUnpostedTransactionsFor(String fiscalYear, String accountingPeriod, String divisionCode) throws GenericEntityException {
		
		GlAccountTransaction unpostedAcctTransactions = new GlAccountTransaction();
		unpostedAcctTransactions.setDelegator(getDelegator());
		// A blank or null division is widened to "*" before the transfer lookup; the unposted set
		// is built from that lookup's glWorks, and its totals are then calculated.
		if (divisionCode ==null || divisionCode.equals(""))
			divisionCode = "*";
		GlTransferTransaction glTransferTransaction = new GlTransferTransaction(getDelegator(),fiscalYear,accountingPeriod,"%",getCurrentGlAccount().getString("glCode"),divisionCode);
		unpostedAcctTransactions.setGlWorks(glTransferTransaction.getGlWorks());
		getCurrentGlAccount().setUnpostedAccountTransaction(unpostedAcctTransactions);
		getCurrentGlAccount().getUnpostedAccountTransaction().calculateTotals();
	}
	public void clearUnPostedAccountTransaction(){
		
		getCurrentGlAccount().setUnpostedAccountTransaction(new GlAccountTransaction());
		
	}
	
	
	public void setReportFile() {
		// The date is printed as month/day/two-digit year. Fiscal year, period and division come
		// from the popup fields.
		SimpleDateFormat dateformat = new SimpleDateFormat("MM/dd/yy");		
		GeneralLedgerValue glAccount = getCurrentGlAccount();
		addParameter("companyInfo", getCompanyInfo()	);
		addParameter("dateAndTime", dateformat.format(new Date()));
		addParameter("glAccountNumber", glAccount.getString("glCode"));
		addParameter("glAccountDescription", glAccount.getString("description"));
		addParameter("glAccountType", glAccount.getString("type"));
		addParameter("glAccountClass", glAccount.getString("vendorHistoryClass"));
		addParameter("currentFiscalYear", getFiscalYearPopup());
		addParameter("currentAccountingPeriod", getAccountingPeriodPopup());
		addParameter("currentDivision", getDivisionCodePopup());

		
		// Balances and the report type and file are set only in transactions-only mode, and they
		// read the transaction object left by findTransactionsFor. In other modes only the account
		// header parameters are added.
		if(showMode == SHOW_TRANSACTIONS_ONLY_MODE) {
			addParameter("sumAmount", glAccount.getAccountTransaction().getSumAmount());
			addParameter("beginBal", glAccount.getAccountTransaction().getPeriodBeginningBalance());			
			addParameter("endBal", glAccount.getAccountTransaction().getPeriodCurrentBalance());
			this.setLandscape(false);
			this.setReportType("glAccountTransactionInquiry");	
			this.setReportFileName("glAccountTransactionInquiry.jasper");
			}
	}
	
	
	public void setAllCsvFields() {
		List l = new ArrayList();


		// Columns are defined only in transactions-only mode; in any other mode setCsvFields gets
		// an empty list. amount is the only column given the JspFunctions.CURRENCY argument.
		if(showMode == SHOW_TRANSACTIONS_ONLY_MODE) {
			
			l.add(setCsvField("glCode", "glWork.glCode", null, null));
			l.add(setCsvField("divisionCode"));
			l.add(setCsvField("fiscalYear", "fiscalYear.short", null,null));
			l.add(setCsvField("accountingPeriod", "accountingPeriod.short", null,null));
			l.add(setCsvField( "journalCode", "glWork.journalCode", null, null));
			l.add(setCsvField( "transactionDate", "glWork.transactionDate", null, null));
			l.add(setCsvField( "source"));
			l.add(setCsvField( "seqJournalId", "journalEntry.seqJournalIDShort", null, null));
			l.add(setCsvField( "reference"));
			l.add(setCsvField("amount","amount",null, JspFunctions.CURRENCY));
		}
		setCsvFields(l);
	}

}
