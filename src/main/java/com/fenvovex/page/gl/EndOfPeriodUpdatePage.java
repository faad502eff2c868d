/*
 * Runs the general-ledger period close and year close, and reports what remains in the suspense
 * account afterwards. setDelegator must come first, because it calls init, which copies the fiscal
 * year, period, period count and the retained-earnings and suspense GL codes from CompanyInfo into
 * fields. doEndOfPeriodUpdate and doEndOfYearUpdate each check for pending GlWork and GlTransfer
 * rows and for required journals lacking activity or posting. If none are found, they call the
 * matching service synchronously and load the suspense transactions as the report list. The static
 * endOfPeriodProcess and endOfYearProcess are those service bodies: they advance the period or
 * year in CompanyInfo, reset journal flags, and at year end store per-division retained earnings
 * and roll the period date sets forward.
 */
package com.fenvovex.page.gl;

import com.fenvovex.gl.GlAccountList;
import com.fenvovex.gl.GlAccountTransaction;
import com.fenvovex.page.Page;
import com.fenvovex.rules.CompanyInfo;
import com.fenvovex.rules.DivisionValue;
import com.fenvovex.rules.GeneralLedgerValue;
import com.fenvovex.rules.GlTransactionValue;
import com.fenvovex.util.DatabaseUtil;
import com.fenvovex.util.LocalizationUtils;

import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.ofbiz.base.util.Debug;
import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericEntityException;
import org.ofbiz.entity.GenericValue;
import org.ofbiz.entity.condition.EntityConditionList;
import org.ofbiz.entity.condition.EntityJoinOperator;
import org.ofbiz.service.DispatchContext;
import org.ofbiz.service.GenericDispatcher;
import org.ofbiz.service.GenericServiceException;
import org.ofbiz.service.ServiceUtil;

public class EndOfPeriodUpdatePage extends Page {
	
	/**
	 * Values the two update methods store in currentPhaseStatus; 0 means a precondition check
	 * failed and no service was called.
	 */
	public static final int END_OF_PERIOD_STATUS_OK = 1;
	public static final int END_OF_PERIOD_STATUS_ERROR = 0;
	public static final char END_OF_PERIOD_LAST_PHASE = 'N';
	public static final int END_OF_PERIOD_TYPE = 1;
	public static final int END_OF_YEAR_TYPE = 2;
	
	public static final int BALANCE_CHECK_TYPE = 1;

	/**
	 * Reset to false by init and read through getIsActionCompleted; no other shown method sets it.
	 */
	private boolean actionCompleted = false;
	private Date businessDate;
	private List<Date> fiscalYearEndDates;
	private List<Date> fiscalYearStartingDates;
	private String retainedEarningsGlCode;
	private String suspenseGlCode;
	private String currentFiscalYear;
	private String currentAccountingPeriod;
	private int numAccountingPeriods;
	private String lastRunPhase;
	/**
	 * Starts at 'A'; in this class it changes only through setCurrentPhase.
	 */
	private char currentPhase = 'A';
	/**
	 * Set by doEndOfPeriodUpdate and doEndOfYearUpdate before any service call, so it reflects the
	 * checks, not the service outcome.
	 */
	private int currentPhaseStatus;
	private boolean alreadyRun=false;
	/**
	 * Replaced on each update call and on each isSuspenseAccountBalanceZero call; the last
	 * assignment wins.
	 */
	private GlAccountTransaction suspenseTransactionList  = null;      // LIST OF NON-ZERO SUSPENSE BALANCES

	public Date getBusinessDate() {
		return businessDate;
	}

	public void setBusinessDate(Date businessDate) {
		this.businessDate = businessDate;
	}

	public String getCurrentAccountingPeriod() {
		return currentAccountingPeriod;
	}

	public void setCurrentAccountingPeriod(String currentAccountingPeriod) {
		this.currentAccountingPeriod = currentAccountingPeriod;
	}

	public String getCurrentFiscalYear() {
		return currentFiscalYear;
	}

	public void setCurrentFiscalYear(String currentFiscalYear) {
		this.currentFiscalYear = currentFiscalYear;
	}

	public char getCurrentPhase() {
		return currentPhase;
	}

	public void setCurrentPhase(char currentPhase) {
		this.currentPhase = currentPhase;
	}

	public int getCurrentPhaseStatus() {
		return currentPhaseStatus;
	}

	public void setCurrentPhaseStatus(int currentPhaseStatus) {
		this.currentPhaseStatus = currentPhaseStatus;
	}

	public List<Date> getFiscalYearEndDates() {
		return fiscalYearEndDates;
	}

	public void setFiscalYearEndDates(List<Date> fiscalYearEndDates) {
		this.fiscalYearEndDates = fiscalYearEndDates;
	}

	public List<Date> getFiscalYearStartingDates() {
		return fiscalYearStartingDates;
	}

	public void setFiscalYearStartingDates(List<Date> fiscalYearStartingDates) {
		this.fiscalYearStartingDates = fiscalYearStartingDates;
	}

	public String getLastRunPhase() {
		return lastRunPhase;
	}

	public void setLastRunPhase(String lastRunPhase) {
		this.lastRunPhase = lastRunPhase;
	}

	public int getNumAccountingPeriods() {
		return numAccountingPeriods;
	}

	public void setNumAccountingPeriods(int numAccountingPeriods) {
		this.numAccountingPeriods = numAccountingPeriods;
	}

	public String getRetainedEarningsGlCode() {
		return retainedEarningsGlCode;
	}

	public void setRetainedEarningsGlCode(String retainedEarningsGlCode) {
		this.retainedEarningsGlCode = retainedEarningsGlCode;
	}

	public String getSuspenseGlCode() {
		return suspenseGlCode;
	}

	public void setSuspenseGlCode(String suspenseGlCode) {
		this.suspenseGlCode = suspenseGlCode;
	}

	public boolean getIsActionCompleted() {
		return actionCompleted;
	}

	public void setActionCompleted(boolean actionCompleted) {
		this.actionCompleted = actionCompleted;
	}

	/**
	 * Takes a snapshot of CompanyInfo at the time the delegator is set. The fields are not
	 * reloaded after a service advances the period or year, so later calls keep using the values
	 * read here until init runs again.
	 */
	public void init() throws GenericEntityException {
		reportType = "B";
		setReportType("generalLedgerEOPTransactions");
		setReportFileName("glEndOfPeriodSuspense.jasper");
		setLandscape(true);
		setActionCompleted(false);

		CompanyInfo companyInfo = getCompanyInfo();
		numAccountingPeriods = companyInfo.getNumberOfAccountingPeriods();
		currentFiscalYear = Integer.toString(companyInfo.getCurrentGlFiscalYear());
		NumberFormat fmt = getLocalizationUtils().twoDigitWithZero;
		
		// The period is stored as a string formatted by the localization's twoDigitWithZero
		// format, and that string is used directly in every query and in the service arguments.
		currentAccountingPeriod = fmt.format(companyInfo.getCurrentPeriodNumber());
		retainedEarningsGlCode = companyInfo.getRetainedEarningsGlCode();
		suspenseGlCode = companyInfo.getSuspenseGlCode();
	}
	
	/**
	 * Each new report list also re-adds the company info, database util and delegator as report
	 * parameters, so every list set through here carries them.
	 */
	public void setCurrentList(List l){
		super.setCurrentList(l);
		addParameter("companyInfo",getCompanyInfo());
		addParameter("databaseUtil", getDatabaseUtil());
		addParameter("delegator", getDelegator());
		
	}
	
	/**
	 * Runs init as soon as a delegator exists, because init needs it to read CompanyInfo. Entity
	 * errors are wrapped in IllegalStateException so this setter declares no checked exception.
	 */
	public void setDelegator(GenericDelegator delegator) throws IllegalStateException{
		super.setDelegator(delegator);
		try {
			init();
		} catch (GenericEntityException gee){
			throw new IllegalStateException(gee);
		}
	}

	public void doEndOfPeriodUpdate(GenericDispatcher dispatcher) throws GenericEntityException, GenericServiceException {
		
		// Short-circuit order: the transfer query runs only when no pending work rows were found,
		// and the journal check only when both are clear.
		if (areGlWorkTransactionsUnprocessed() || areGlTransferTransactionsUnprocessed()) {
			// On failure no service runs and the report list is left as it was.
			currentPhaseStatus = END_OF_PERIOD_STATUS_ERROR;
		} else {
			if (areJournalsUnupdated()) {
				currentPhaseStatus = END_OF_PERIOD_STATUS_ERROR;
			}
			else {
				// Call the dispatch service directly
				currentPhaseStatus = END_OF_PERIOD_STATUS_OK;
				
				// The service receives the fiscal year and period captured by init, which is the
				// period being closed.
				Map m = new HashMap();
				m.put("fiscalYear", getCurrentFiscalYear());
				m.put("accountingPeriod", getCurrentAccountingPeriod());
				
				// runSync blocks until the service finishes; its result map is not examined here.
				dispatcher.runSync("glProcessingService.endOfPeriodService", m);
				
				//XXX need to check errors from the service
							
				suspenseTransactionList =
					new GlAccountTransaction(getDelegator(), getSuspenseGlCode(), getCurrentFiscalYear(),
							getCurrentAccountingPeriod(), null, null);						
				
				// The suspense query uses the same pre-close year and period fields, because they
				// are not refreshed after the service advances CompanyInfo.
				setCurrentList(suspenseTransactionList.getGlWorks());
				addParameter("titleRange", "End of period Update for Period " + getCurrentAccountingPeriod() + " for Fiscal Year " + getCurrentFiscalYear());

			}
			
		}
	}

	////////////////////////////////////////////////////////////
	//
	//	doEndOfYearUpdate
	//
	///////////////////////////////////////////////////////////

	public void doEndOfYearUpdate(GenericDispatcher dispatcher) throws GenericEntityException, GenericServiceException {
		
		// Uses the same period-level pending checks as doEndOfPeriodUpdate, not the ForYear
		// variants defined below.
		if (areGlWorkTransactionsUnprocessed() || areGlTransferTransactionsUnprocessed()) {

			currentPhaseStatus = END_OF_PERIOD_STATUS_ERROR;
		} else {
			if (areJournalsUnupdated()) {
				currentPhaseStatus = END_OF_PERIOD_STATUS_ERROR;
			}
			else {

				// Call the dispatch service directly
				currentPhaseStatus = END_OF_PERIOD_STATUS_OK;
				
				// Only the fiscal year is sent; endOfYearProcess falls back to CompanyInfo for the
				// year only when this is null.
				Map m = new HashMap();
				m.put("fiscalYear", getCurrentFiscalYear());
				
				dispatcher.runSync("glProcessingService.endOfYearService", m);
				
				//XXX need to check errors from the service
							
				suspenseTransactionList =
					new GlAccountTransaction(getDelegator(), getSuspenseGlCode(), getCurrentFiscalYear(),
							null, null, null);						
				
				setCurrentList(suspenseTransactionList.getGlWorks());
				addParameter("titleRange", "End of Year Update for Year " + getCurrentFiscalYear());

			}
			
		}
		
	
	}	

	/**
	 * Service body for the period close. Missing arguments default to CompanyInfo values, and the
	 * default period is built with Integer.toString, so it may be "3" where the caller sends "03";
	 * parseInt accepts both. Trace: period "12" becomes 12, advanceAccountingPeriod sets 13,
	 * journal flags are reset, and the begin and end dates are copied from date sets 66 and 67 at
	 * the period number CompanyInfo then reports.
	 */
	public static Map endOfPeriodProcess(DispatchContext dctx, Map args) throws GenericEntityException {
		GenericDelegator delegator = dctx.getDelegator();
		String fiscalYear = (String) args.get("fiscalYear");
		String actPd = (String) args.get("accountingPeriod");
		
		// fiscalYear is defaulted but not used afterwards in this method.
		if (fiscalYear == null)
			fiscalYear = Integer.toString(CompanyInfo.getCompanyInfo(delegator).getCurrentGlFiscalYear());
		if (actPd == null)
			actPd  = Integer.toString(CompanyInfo.getCompanyInfo(delegator).getCurrentPeriodNumber());
			
		advanceAccountingPeriod(Integer.parseInt(actPd),delegator);
		// The flags are reset only after the period number has been moved.
		updateGlJournalFlags(delegator);	
		// Fetched after the advance so the begin and end dates follow the new period number.
		CompanyInfo companyInfo = CompanyInfo.getCompanyInfo(delegator);
		companyInfo.setCurrentPeriodBeginDate(companyInfo.getDate(66,companyInfo.getCurrentPeriodNumber()));
		companyInfo.setCurrentPeriodEndDate(companyInfo.getDate(67,companyInfo.getCurrentPeriodNumber()));
		Map response = ServiceUtil.returnSuccess("Success");
		return response;
	}
	
	/**
	 * Service body for the year close. The order is: advance the year, reset the period to 1,
	 * store retained earnings, shift the date sets, save them, then set the current period dates
	 * and reset the journal flags.
	 */
	public static Map endOfYearProcess(DispatchContext dctx, Map args) throws GenericEntityException {
		GenericDelegator delegator = dctx.getDelegator();
		String fiscalYearStr = (String) args.get("fiscalYear");
		if (fiscalYearStr == null)
			fiscalYearStr = Integer.toString(CompanyInfo.getCompanyInfo(delegator).getCurrentGlFiscalYear());
		int fiscalYear =  Integer.parseInt(fiscalYearStr);	
		advanceFiscalYear(fiscalYear,delegator);	
		resetAccountingPeriod(delegator);	
		// Receives the year string as it was before advanceFiscalYear, so retained earnings are
		// totalled for the year being closed.
		storeRetainedEarnings(fiscalYearStr, delegator);


		
		// UPDATE THE YEAR TO SHIFT BY 12 MONTHS
		int yearIncrementCount = 1;
		// For each period number i+1, date sets move down: 66 into 63, 67 into 64, 68 into 66 and
		// 69 into 67. Sets 68 and 69 are then rebuilt from the new 66 entry, with its year
		// replaced.
		CompanyInfo companyInfo = CompanyInfo.getCompanyInfo(delegator);
		for (int i=0; i<companyInfo.getNumberOfAccountingPeriods(); i++)	{
			companyInfo.setDate(63,i+1,companyInfo.getDate(66,i+1));
			companyInfo.setDate(64,i+1,companyInfo.getDate(67,i+1));
			companyInfo.setDate(66,i+1,companyInfo.getDate(68,i+1));
			companyInfo.setDate(67,i+1,companyInfo.getDate(69,i+1));
	        Calendar c = Calendar.getInstance();
	        c.setTime(companyInfo.getDate(66,i+1));
	        // The year is getCurrentGlFiscalYear() plus the running increment. Trace for
	        // July-to-June periods with increment 1: July (i=0) through December (i=5) get the
	        // base year plus 1. December then raises the increment to 2, so January (i=6) onward
	        // get the base year plus 2.
	        c.set(Calendar.YEAR, companyInfo.getCurrentGlFiscalYear()+yearIncrementCount);
	        // periods after a December period fall in the following year
	        if (c.get(Calendar.MONTH) == 11 && i != 0) { 
	        	// The December period itself keeps the lower year, because its year was set before
	        	// this increment. A December first period (i == 0) causes no increment.
	        	yearIncrementCount++; 
	        }	       
			
	        //SET THE CALENDAR TO THE FIRST OF THE MONTH
	        c.set(Calendar.DAY_OF_MONTH,1);
			System.out.println("Start Date Month #" + i + c.getTime());
	        // Day 1 of the rebuilt month becomes the new entry in set 68 for this period.
	        companyInfo.setDate(68,i+1, new java.sql.Date(c.getTimeInMillis()));
	        //SET THE CALENDAR TO THE LAST DAY OF THE MONTH
	        c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
	        System.out.println("End Date Month #" + i + c.getTime());
	        companyInfo.setDate(69,i+1, new java.sql.Date(c.getTimeInMillis()));		
	        
	                	
		}
		// All six date sets are saved once, after every period has been updated in memory.
		companyInfo.save(63);
		companyInfo.save(64);
		companyInfo.save(66);
		companyInfo.save(67);
		companyInfo.save(68);
		companyInfo.save(69);
		// Current period dates come from the shifted set 66 and 67 entries at the period number
		// left by resetAccountingPeriod.
		companyInfo.setCurrentPeriodBeginDate(companyInfo.getDate(66,companyInfo.getCurrentPeriodNumber()));
		companyInfo.setCurrentPeriodEndDate(companyInfo.getDate(67,companyInfo.getCurrentPeriodNumber()));
		
		
		updateGlJournalFlags(delegator);	
		Map response = ServiceUtil.returnSuccess("Success");
		return response;
	}
	
	/**
	 * Returns true as soon as either query finds a row and false only when both are empty. The
	 * first query matches the current year with a period value of "00:" plus the period (for
	 * period 03, "00:03"); DatabaseUtil.addToConditionString interprets that string. The second
	 * query looks for rows from earlier years.
	 */
	public boolean areGlTransferTransactionsUnprocessed() throws GenericEntityException {
		
		Map m = new HashMap();
		List whereConditions = new LinkedList();
		
		// Both conditions are joined with AND, so the first query must match the period and the
		// year at once.
		getDatabaseUtil().addToConditionString("GlTransfer", "accountingPeriod", new String("00:" + getCurrentAccountingPeriod()), whereConditions, false);
		
		getDatabaseUtil().addToConditionString("GlTransfer", "fiscalYear", getCurrentFiscalYear(), whereConditions, false);
		
		System.out.println("WHERE " + whereConditions );

		EntityConditionList whereECL = new EntityConditionList(whereConditions, EntityJoinOperator.AND);
						
		List glTransfer = getDelegator().findByCondition("GlTransfer", whereECL, null, null);
		
		System.out.println("EOP WHERE 21" + whereConditions + " Size is " + glTransfer.size());
		
		if (glTransfer.size() > 0 ){
			return true;
		}
		
		// For fiscal year 7 the value passed is "<7".
		whereConditions.clear();
		getDatabaseUtil().addToConditionString("GlTransfer", "fiscalYear", new String("<" + getCurrentFiscalYear()), whereConditions, false);

		glTransfer = getDelegator().findByCondition("GlTransfer", whereECL, null, null);
		System.out.println("EOP WHERE 22" + whereConditions + " Size is " + glTransfer.size());
		
		if (glTransfer.size() > 0 ){
			return true;
		}
		
		return false;
		
		
		
	}
	
	/**
	 * Same two-step check as the GlTransfer version, applied to GlWork. The condition list is
	 * rebuilt after the clear so the second query carries only the year condition.
	 */
	public boolean areGlWorkTransactionsUnprocessed() throws GenericEntityException {
		
		Map m = new HashMap();
		
		List whereConditions = new LinkedList();
		
		getDatabaseUtil().addToConditionString("GlWork", "accountingPeriod", new String("00:" + getCurrentAccountingPeriod()), whereConditions, false);
		
		getDatabaseUtil().addToConditionString("GlWork", "fiscalYear", getCurrentFiscalYear(), whereConditions, false);
		EntityConditionList whereECL = new EntityConditionList(whereConditions, EntityJoinOperator.AND);
		
						
		List glWork = getDelegator().findByCondition("GlWork", whereECL, null, null);
		System.out.println("EOP WHERE 11" + whereConditions + " Size is " + glWork.size());
		
		if (glWork.size() > 0 ){
			return true;
		}
		
		whereConditions.clear();
		
		getDatabaseUtil().addToConditionString("GlWork", "fiscalYear", new String("<" + getCurrentFiscalYear()), whereConditions, false);
		whereECL = new EntityConditionList(whereConditions, EntityJoinOperator.AND);

		glWork  = getDelegator().findByCondition("GlWork", whereECL, null, null);
		System.out.println("EOP WHERE 12" + whereConditions + " Size is " + glWork.size());
		
		if (glWork.size() > 0 ){
			return true;
		}
		
		return false;
		
	}	
	
	/**
	 * Year-level check on GlTransfer: first the current year alone, then a value of "<=" plus the
	 * year. The second query can therefore also match the current year's rows.
	 */
	public boolean areGlTransferTransactionsUnprocessedForYear() throws GenericEntityException {
		
		Map m = new HashMap();
		
		List whereConditions = new LinkedList();
		
		getDatabaseUtil().addToConditionString("GlTransfer", "fiscalYear", getCurrentFiscalYear(), whereConditions, false);
		EntityConditionList whereECL = new EntityConditionList(whereConditions, EntityJoinOperator.AND);
		
						
		List glTransfer = getDelegator().findByCondition("GlTransfer", whereECL, null, null);
		System.out.println("EOY WHERE 21" + whereConditions + " Size is " + glTransfer.size());
		
		if (glTransfer.size() > 0 ){
			return true;
		}
		
		whereConditions.clear();
		getDatabaseUtil().addToConditionString("GlTransfer", "fiscalYear", new String("<=" + getCurrentFiscalYear()), whereConditions, false);

		glTransfer  = getDelegator().findByCondition("GlTransfer", whereECL, null, null);
		System.out.println("EOY WHERE 22" + whereConditions + " Size is " + glTransfer.size());
		
		if (glTransfer.size() > 0 ){
			return true;
		}
		
		return false;
		
	}

	/**
	 * Year-level check on GlWork in the same two steps, with the condition list rebuilt before the
	 * second query.
	 */
	public boolean areGlWorkTransactionsUnprocessedForYear() throws GenericEntityException {
		
		Map m = new HashMap();
		
		List whereConditions = new LinkedList();
		
		getDatabaseUtil().addToConditionString("GlWork", "fiscalYear", getCurrentFiscalYear(), whereConditions, false);
		EntityConditionList whereECL = new EntityConditionList(whereConditions, EntityJoinOperator.AND);
				
		List glWork = getDelegator().findByCondition("GlWork", whereECL, null, null);
		System.out.println("EOY WHERE 11" + whereConditions + " Size is " + glWork.size());
		
		if (glWork.size() > 0 ){
			return true;
		}
		
		whereConditions.clear();
		getDatabaseUtil().addToConditionString("GlWork", "fiscalYear", new String("<=" + getCurrentFiscalYear()), whereConditions, false);
		whereECL = new EntityConditionList(whereConditions, EntityJoinOperator.AND);
		glWork  = getDelegator().findByCondition("GlWork", whereECL, null, null);
		System.out.println("EOY WHERE 12" + whereConditions + " Size is " + glWork.size());
		
		if (glWork.size() > 0 ){
			return true;
		}
		
		return false;
		
	}
	
	/**
	 * Counts journals whose requiredFlag is "1" while activityFlag and postingFlag are both "0";
	 * any count above zero blocks both updates. updateGlJournalFlags sets those two flags to "0"
	 * on every journal, so right after a close each required journal counts here until its flags
	 * are set again.
	 */
	public boolean areJournalsUnupdated()throws GenericEntityException {
		
		Map m = new HashMap();
		m.put("requiredFlag", "1");
		m.put("activityFlag", "0");
		m.put("postingFlag", "0");

		int count = (int) getDelegator().findCountByAnd("GlJournal", m);

		if (count > 0  ){
			System.out.println("Number of journals with required flag set and no activity/posting = " + count);
			return true;
		}
		return false;
	}
	
	/**
	 * True when any report header is marked to run each period but has reportRunFlag "0".
	 */
	public boolean areReportsYetToBeRun() throws GenericEntityException {

		Map m = new HashMap();
		m.put("reportEachPeriodFlag", "1");
		m.put("reportRunFlag", "0");
		List reports = getDelegator().findByAnd("GlFinancialReportHeader", m);
		
		if (reports.size() > 0 ){
			return true;
		}
		
		return false;
		
	}

	/**
	 * Builds the suspense list for the whole year, with a null period. calculateTotals runs before
	 * getIsBalanced is read, and the field is overwritten as a side effect.
	 */
	public boolean isSuspenseAccountBalanceZero() throws GenericEntityException {
						
		suspenseTransactionList = new GlAccountTransaction(getDelegator(), getSuspenseGlCode(), getCurrentFiscalYear(), null, null, null);		
		suspenseTransactionList.calculateTotals();
		System.err.println("Suspense account entries - total " + suspenseTransactionList.getGlWorkCount());
		
		return suspenseTransactionList.getIsBalanced();
		
	}
	

	public boolean isLedgerBalancedForPeriod() throws GenericEntityException {

		// A null account code with the current year and period; the trailing true selects the
		// seven-argument constructor.
		GlAccountTransaction glAcctTrans = new GlAccountTransaction
		(getDelegator(),
		 null,			// gl Account #
		 getCurrentFiscalYear(),
		 getCurrentAccountingPeriod(),		// actPd
		 null,
		 null,
		 true);
		System.err.println("Ledger Totals for EOP Proc - DR " + glAcctTrans.getSumDebits() + " DR " + glAcctTrans.getSumCredits() + " Rec " + glAcctTrans.getGlWorkCount());
		 return glAcctTrans.getIsBalanced();
		
	}
	
	public boolean isLedgerBalancedForYear() throws GenericEntityException {

		// Same as the period check, but with a null period.
		GlAccountTransaction glAcctTrans = new GlAccountTransaction
		(getDelegator(),
		 null,			// gl Account #
		 getCurrentFiscalYear(),
		 null,		// actPd
		 null,
		 null,
		 true);		
		System.err.println("Ledger Totals for EOP Proc - DR " + glAcctTrans.getSumDebits() + " DR " + glAcctTrans.getSumCredits() + " Rec " + glAcctTrans.getGlWorkCount());
		 return glAcctTrans.getIsBalanced();
		
	}

	/**
	 * Period "99" is where storeRetainedEarnings writes its rows. Any such GlTransaction for the
	 * current year, in any division, makes this true.
	 */
	public boolean isRetainedEarningsAlreadyPresent() throws GenericEntityException {
		
		Map m = new HashMap();
		m.put("accountingPeriod","99");
		m.put("fiscalYear",currentFiscalYear);
		List transactions = getDelegator().findByAnd("GlTransaction", m);

		if (transactions.size() > 0){
			System.out.println("FOUND EXISTING 99 pd value(s) - so yelling out " + transactions);
			return true;
		} 
			
		return false;

	}
	
	

	////////////////////////////////////////////////////////////////////
	//
	// 	PRIVATE METHODS TO MANIPULATE OFBIZ DATA
	//
	////////////////////////////////////////////////////////////////////

	private static void advanceAccountingPeriod(int currentActPdNum, GenericDelegator delegator) throws GenericEntityException {
		// Raises the period by one only below 13: 12 becomes 13, while 13 or more is left
		// unchanged.
		if (currentActPdNum < 13){
			CompanyInfo.getCompanyInfo(delegator).setCurrentPeriodNumber(currentActPdNum + 1);
		}
	}

	private static void advanceFiscalYear(int currentFiscalYearNum,GenericDelegator delegator) throws GenericEntityException {
			CompanyInfo.getCompanyInfo(delegator).setCurrentGlFiscalYear(currentFiscalYearNum + 1);
	}
	
	private static void resetAccountingPeriod(GenericDelegator delegator) throws GenericEntityException {
		
		CompanyInfo.getCompanyInfo(delegator).setCurrentPeriodNumber(1);
		
	}	
	
	/**
	 * Loads every GlJournal and stores each one separately after clearing activityFlag and
	 * postingFlag; requiredFlag is untouched.
	 */
	private static void updateGlJournalFlags(GenericDelegator delegator) throws GenericEntityException {
		Map m = new HashMap();
		List journals = delegator.findAll("GlJournal");
		for (int i = 0; i < journals.size(); i++){
			GenericValue journalValue = (GenericValue) journals.get(i);
			Debug.log("Phase N Resetting Journal Flags - for : " + journalValue.getString("journalCode"));
			journalValue.set("activityFlag", "0");
			journalValue.set("postingFlag", "0");
			delegator.store(journalValue);			
		}	
	}
	
	private static void updateGlFinancialReportHeaderFlags(GenericDelegator delegator) throws GenericEntityException {
		Map m = new HashMap();
		m.put("reportEachPeriodFlag", "1");
		m.put("reportRunFlag", "0");
		List reports = delegator.findByAnd("GlFinancialReportHeader",m);
		for (int i = 0; i < reports.size(); i++){
			GenericValue reportHeaderValue = (GenericValue) reports.get(i);
			reportHeaderValue.set("reportRunFlag", "0");
			delegator.store(reportHeaderValue);			
		}	
	}
	
	/**
	 * For each division, totals the type 4 and type 5 GeneralLedger accounts for the year and
	 * removes any existing period "99" GlTransaction rows for that year and division. It then
	 * writes one new row when the balance is non-zero, so running twice for the same year leaves
	 * at most one row per division.
	 */
	private static void storeRetainedEarnings(String fiscalYear,GenericDelegator delegator) throws GenericEntityException {
		
		DatabaseUtil databaseUtil = DatabaseUtil.getDatabaseUtil(delegator);
		
        // internalLine is shared across divisions and rises only when a row is created. With
        // divisions A (zero balance), B and C, B gets "1" and C gets "2".
        List divisions = delegator.findAll("Division");
        int internalLine = 1;
        for (int i = 0; i < divisions.size(); i++){
                        DivisionValue division = (DivisionValue)divisions.get(i);
                        
                        
                		List whereConditions = new LinkedList();
                		
                		databaseUtil.addToConditionString("GeneralLedger", "type",
                				Integer.toString(4), whereConditions, false);

                		databaseUtil.addToConditionString("GeneralLedger", "type",
                				Integer.toString(5), whereConditions, false);

                		// OR joins the two type conditions, so accounts of either type are
                		// totalled. The same account query is repeated for every division.
                		EntityConditionList whereECL = new EntityConditionList(whereConditions, EntityJoinOperator.OR);
                		List<GeneralLedgerValue> accountList = delegator.findByCondition("GeneralLedger", whereECL, null, null);

                		GlAccountList glAccounts = new GlAccountList();
                		glAccounts.setFiscalYear(fiscalYear);
                        //set to get the current year's new retained earnings
                		glAccounts.setDivisionCode(division.getString("divisionCode"));
                        glAccounts.setGlAccountList(accountList);
                        glAccounts.setIncludeTransactions(false);
                        glAccounts.initAccountTotalsForYear(delegator);

                        glAccounts.calculateListTotals();
                        // The amount written below is read back from this division value.
                        division.setRetainedEarnings(glAccounts.getEndBalance());
                		Map m = new HashMap();
                		m.put("accountingPeriod","99");
                		m.put("fiscalYear",fiscalYear);
                		m.put("divisionCode",division.getString("divisionCode"));
                		List transactions = delegator.findByAnd("GlTransaction", m);		
                		
                		 // Old rows are removed before the balance test, so a division whose
                		 // balance is now zero ends up with no period "99" row.
                		 if (transactions.size() > 0){
                			 System.out.println("FOUND EXISTING 99 pd value(s) - so replacing it " + transactions);
                			 for (int j = 0; j < transactions.size(); j++) {
                				 GlTransactionValue retainedEarningTransactionValue = (GlTransactionValue)transactions.get(j);
                				 delegator.removeValue(retainedEarningTransactionValue);
                			 }
                		 } 
                        
                        // Exact comparison: only a balance of exactly 0.0 skips the insert.
                        if (glAccounts.getEndBalance() != 0.0){
	                        Map value = new HashMap();
	                        value.put("glCode",CompanyInfo.getCompanyInfo(delegator).getRetainedEarningsGlCode());        
	                        value.put("divisionCode",division.getString("divisionCode"));
	                        value.put("fiscalYear",fiscalYear);
	                        value.put("accountingPeriod","99");
	                        value.put("journalCode","");
	                        value.put("seqJournalId","");
	                        value.put("transactionType","C");
	                        value.put("transactionNumber",new Long(0));
	                        value.put("transactionDate", new Date());
	                        value.put("amount",division.getRetainedEarnings());
	                        value.put("source","90");
	                        value.put("futureDateFlag","0");
	                        value.put("internalLineNumber", Integer.toString(internalLine++));
	                        value.put("memo","PRIOR YEAR RETAINED EARNINGS");
	                        value.put("reference","");
	                        value.put("lastRecord","");
	        				// makeValue builds the row from the map, and create then inserts it as
	        				// a new record.
	        				GlTransactionValue retainedEarningTransactionValue = (GlTransactionValue)delegator.makeValue("GlTransaction",value);        				
	        		        System.out.println("FINALLY RET EARNINGS ROW ADDED TO TRN IS- " + value);
	        		        delegator.create(retainedEarningTransactionValue);
                        }
                        
        }		
	}
}
