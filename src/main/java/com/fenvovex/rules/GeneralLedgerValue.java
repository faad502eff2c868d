/*
 * Models one general-ledger account record (its glCode, description, type and transaction
 * counters) and works out its balances, budgets and per-period activity for a chosen fiscal year,
 * division and range of accounting periods. Callers set the fiscal year, division and flags, build
 * the period list with initAccountingPeriodList, then call initOnlyOnce. That creates a fresh
 * GlTransactionList, runs findOnlyBalances to sum earlier activity with aggregate queries and
 * chain one GlAccountTransaction per period, then loads this year's and last year's budgets. It
 * can also build one GlTransferTransaction per period for unposted items. The initialized flag
 * stops repeat loading until a reload is asked for.
 */
package com.fenvovex.rules;

import com.fenvovex.gl.GlAccountTransaction;
import com.fenvovex.gl.GlTransactionBase;
import com.fenvovex.gl.GlTransactionList;
import com.fenvovex.gl.GlTransferTransaction;
import com.fenvovex.util.DatabaseUtil;
import com.fenvovex.util.LocalizationUtils;

import java.text.NumberFormat;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericEntityException;
import org.ofbiz.entity.GenericValue;
import org.ofbiz.entity.condition.EntityConditionList;
import org.ofbiz.entity.condition.EntityExpr;
import org.ofbiz.entity.condition.EntityJoinOperator;
import org.ofbiz.entity.condition.EntityOperator;
import org.ofbiz.entity.model.DynamicViewEntity;
import org.ofbiz.entity.util.EntityListIterator;

public class GeneralLedgerValue extends BaseValue {
    /**
     * Account type codes stored in the record's type field; the getIs... methods, both
     * getTypeString forms and the balance queries compare against these, with asset, liability and
     * owner equity treated as balance sheet types that carry prior years.
     */
    public static final int ACCOUNT_TYPE_ASSET = 1;
    public static final int ACCOUNT_TYPE_LIABILITY = 2;
    public static final int ACCOUNT_TYPE_OWNEREQUITY = 3;
    public static final int ACCOUNT_TYPE_INCOME = 4;
    public static final int ACCOUNT_TYPE_EXPENSE = 5;
    public static final int ACCOUNT_TYPE_SUSPENSE = 6;
    /**
     * Ordered two-digit period strings built by initAccountingPeriodList; the first and last
     * entries bound the balance queries, and entry i maps to position i in both transaction lists.
     */
    private List glTransAcctPds = new LinkedList();

    private static boolean cachedAcctPd = false;

    /**
     * Caps how many GlTransaction rows findTransactionsAndBalances reads; count is tested before
     * it is incremented, so at most this many rows are summed.
     */
    public int MAX_LIST_SIZE = 1000000;

    /**
     * Query filters shared by all lookups; fiscalYear must parse as an integer wherever balances
     * or budgets are computed, and a null or empty divisionCode is left out of the budget lookups.
     */
    private String fiscalYear = null;
    private String accountingPeriodCrit = null;
    private String divisionCode = null;


    private double yearBeginningBalance = 0 ;
    /**
     * Sums of budgetAmount over the budget rows of the current and previous fiscal year, both set
     * by findBudgets.
     */
    private double yearBudget;
    private double previousYearBudget;

    private boolean initialized = false;

    /**
     * When false, each period's GlAccountTransaction is built with the extra true argument instead
     * of the six-argument form.
     */
    private boolean includeTransactions = true;
    private boolean includePastActivity = false;


    /**
     * Read only by initOnlyOnce, which then builds unpostedTransactionList after a fresh load.
     */
    private boolean showUnpostedTransaction = false;

   /**
    * Posted activity per listed period, one GlAccountTransaction each, filled by the balance
    * methods; the unposted list holds GlTransferTransaction entries in the same period order.
    */
   private GlTransactionList accountTransactionList;
   private GlTransactionList unpostedTransactionList;
   private GlAccountTransaction accountTransaction;
   private GlAccountTransaction unpostedAccountTransaction;

   /**
    * Budget rows for the fiscal year ordered by fiscalPeriod, so index currentPeriod - 1 is read
    * as the current period's budget.
    */
   private List<GeneralLedgerBudgetValue> accountBudgets;

   /**
    * One-based period cursor; the move methods wrap it between 1 and 13, and the
    * getCurrentPeriod... accessors index their lists with currentPeriod - 1.
    */
   private int currentPeriod = 1;
   private int numPeriods = 13;

   private int numDivisions = 9;
   private int numJournals = 8;
   /**
    * Results of findOnlyBalances: beginningBalance is the sum before the start period and
    * endingBalance adds the range's activity to it.
    */
   private double beginningBalance = 0;
   private double endingBalance = 0;
   private double endingBudgetBalance = 0;
   private double accountTotals = 0;
   private double accountBudgetTotals = 0;

   /**
    * Range credit and debit totals, filled only when findOnlyBalances runs with findAllPeriods
    * false; credits are sums of negative amounts, so they are zero or negative.
    */
   private double accountTotalCredits = 0;
   private double accountTotalDebits = 0;

   /**
    * Fallback bounds that findOnlyBalances uses only when the period list is empty.
    */
   private String startAccountingPeriod;
   private String endAccountingPeriod;


   /**
    * Previous-fiscal-year figures, filled only by findTransactionsAndBalances: the balance before
    * the start period, the balance through the end period, and their difference.
    */
   private double beginningBalancePastCycle = 0;
   private double endingBalancePastCycle = 0;
   private double accountTotalsPastCycle = 0;
   private int totalTransactions = 0;


	/**
	 * For example, glCode 1000 with description Cash gives "1000 - Cash".
	 */
	public String getDisplayString()
    {
        return getString("glCode") + " - " + getString("description");
    }



	/**
	 * Call only after initOnlyOnce has built accountTransactionList; the sum covers every listed
	 * period.
	 */
	public double getTotalAmount() {
		return getAccountTransactionList().getListSumAmount();
	}

	/**
	 * type is read as a long and compared to the constants, so a type outside 1 to 6 makes every
	 * getIs... method return false.
	 */
	public boolean getIsAsset()
    {
        return (getAsLong("type") == ACCOUNT_TYPE_ASSET);
    }

    public boolean getIsLiability()
    {
       return (getAsLong("type") == ACCOUNT_TYPE_LIABILITY);
    }

    public boolean getIsIncome()
    {
       return (getAsLong("type") == ACCOUNT_TYPE_INCOME);
    }

    public boolean getIsExpense()
    {
        return (getAsLong("type") == ACCOUNT_TYPE_EXPENSE);
    }

    public boolean getIsOwnerEquity()
    {
        return (getAsLong("type") == ACCOUNT_TYPE_OWNEREQUITY);
    }

    public boolean getIsSuspense()
    {
       return (getAsLong("type") == ACCOUNT_TYPE_SUSPENSE);
    }

   /*
    * Gets the current period in 00 format.
    */
    public String getAccountingPeriod()
    {

		// The localization utilities for this delegator are obtained before the shared
		// twoDigitWithZero formatter is read; period 7 then formats as 07.
		LocalizationUtils.getLocalizationUtils(getDelegator());
        NumberFormat fmt = LocalizationUtils.twoDigitWithZero;

        return fmt.format(getCurrentPeriod());
    }

    public String getFiscalYear() {
        return fiscalYear;
    }

    public void setFiscalYear(String fiscalYear) {
        this.fiscalYear = fiscalYear;
    }

    public String getAccountingPeriodCrit() {
        return accountingPeriodCrit;
    }

    public void setAccountingPeriodCrit(String accountingPeriodCrit) {
        this.accountingPeriodCrit = accountingPeriodCrit;
    }


	public String getDivisionCode() {
		return divisionCode;
	}

	public void setDivisionCode(String divisionCode) {
			this.divisionCode = divisionCode;
	}

	public GlTransactionList getAccountTransactionList() {
		return accountTransactionList;
	}

	public void setAccountTransactionList(GlTransactionList accountTransactionList) {
		this.accountTransactionList = accountTransactionList;
	}

	public GlTransactionList getUnpostedTransactionList() {
		return unpostedTransactionList;
	}

	public void setUnpostedTransactionList(GlTransactionList unpostedTransactionList) {
		this.unpostedTransactionList = unpostedTransactionList;
	}

	public boolean getIsInitialized() {
		return initialized;
	}

	public void setInitialized(boolean initialized) {
		this.initialized = initialized;
	}

	public boolean getIsShowUnpostedTransaction() {
		return showUnpostedTransaction;
	}

	public void setShowUnpostedTransaction(boolean showUnpostedTransaction) {
		this.showUnpostedTransaction = showUnpostedTransaction;
	}

	public boolean getIsIncludeTransactions() {
		return includeTransactions;
	}

	public void setIncludeTransactions(boolean includeTransactions) {
		this.includeTransactions = includeTransactions;
	}


	/**
	 * No range check here; keep the value between 1 and 13 and within the list sizes, since the
	 * move methods and the current-period accessors rely on that.
	 */
	public void setCurrentPeriod(int i) {
		currentPeriod = i;

	}

	public double getYearBeginningBalance() {
		return yearBeginningBalance;
	}

	public void setYearBeginningBalance(double d) {
		yearBeginningBalance = d;
	}

	public double getAccountTotals() {
		return accountTotals;
	}

	public void setAccountTotals(double d) {
		accountTotals = d;
	}

	public double getAccountBudgetTotals() {
		return accountBudgetTotals;
	}

	public void setAccountBudgetTotals(double d) {
		accountBudgetTotals = d;
	}

	public void setBeginningBalancePastCycle(double d) {
		beginningBalancePastCycle = d;
	}

	public void setAccountTotalsPastCycle(double d) {
		accountTotalsPastCycle = d;
	}


	public void setEndingBalancePastCycle(double d) {
		endingBalancePastCycle = d;
	}

	public int getTotalTransactions() {
		return totalTransactions;
	}

	public void setTotalTransactions(int i) {
		totalTransactions = i;
	}

	public void setNumPeriods(int i) {
		numPeriods = i;
	}

	public int getCurrentPeriod() {
		return currentPeriod;
	}

	/**
	 * Wraps at 13 whatever numPeriods holds, so 12 moves to 13 and 13 moves to 1.
	 */
	public void moveToNextPeriod() {
		currentPeriod = currentPeriod == 13 ? 1:currentPeriod+1;
	}

	/**
	 * Period 1 steps back to 13.
	 */
	public void moveToPrevPeriod() {
		currentPeriod = currentPeriod == 1 ? 13:(currentPeriod-1);
	}

	public double getAccountTotalCredits() {
		return accountTotalCredits;
	}

	public void setAccountTotalCredits(double accountTotalCredits) {
		this.accountTotalCredits = accountTotalCredits;
	}

	public double getAccountTotalDebits() {
		return accountTotalDebits;
	}

	public void setAccountTotalDebits(double accountTotalDebits) {
		this.accountTotalDebits = accountTotalDebits;
	}

	public String getEndAccountingPeriod() {
		return endAccountingPeriod;
	}

	public void setEndAccountingPeriod(String s) {
		endAccountingPeriod = s;
	}

	public String getStartAccountingPeriod() {
		return startAccountingPeriod;
	}

	public void setStartAccountingPeriod(String s) {
		startAccountingPeriod = s;
	}


	public GlAccountTransaction getCurrentPeriodTransactions() {
		// Position currentPeriod - 1 is the entry built for glTransAcctPds at that index, so it
		// equals the calendar period only when the list starts at 01; with a list starting at 04,
		// current period 1 returns period 04.
		return (GlAccountTransaction) getAccountTransactionList().getGlTransactionList().get(getCurrentPeriod() - 1);
	}

	public GlTransactionBase getCurrentPeriodUnPostedTransactions() {
		// Indexes the unposted list the same way, so findUnpostedTransactions must have run first.
		return (GlTransactionBase) getUnpostedTransactionList().getGlTransactionList().get(getCurrentPeriod() - 1);
	}


	public GeneralLedgerBudgetValue getCurrentPeriodBudget() {
		// Returns null rather than throwing when fewer budget rows exist than the current period,
		// for example 12 rows while on period 13.
		if (getAccountBudgets().size() > getCurrentPeriod() - 1) {
			return (GeneralLedgerBudgetValue) getAccountBudgets().get(getCurrentPeriod() - 1);
		}
		else
			return null;
	}

	public double getBeginningBalance() {
		return beginningBalance;
	}

	public double getEndingBalance() {
		return endingBalance;
	}

	public double getEndingBudgetBalance() {
		return endingBudgetBalance;
	}

	public void setBeginningBalance(double d) {
		beginningBalance  = d;
	}

	public void setEndingBalance(double d) {
		endingBalance = d;
	}

	public void setEndingBudgetBalance(double d) {
		endingBudgetBalance = d;
	}

	public double getBeginningBalancePastCycle() {
		return beginningBalancePastCycle;
	}

	public double getEndingBalancePastCycle() {
		return endingBalancePastCycle;
	}

	public double getAccountTotalsPastCycle() {
		return accountTotalsPastCycle;
	}


	public GlAccountTransaction getAccountTransaction() {
		return accountTransaction;
	}

	public void setAccountTransaction(GlAccountTransaction b) {
		accountTransaction = b;
	}

	public GlAccountTransaction getUnpostedAccountTransaction() {
		return unpostedAccountTransaction;
	}

	public void setUnpostedAccountTransaction(GlAccountTransaction b) {
		unpostedAccountTransaction = b;
	}

	public List<GeneralLedgerBudgetValue> getAccountBudgets() {
		return accountBudgets;
	}


	public void setAccountBudgets(List<GeneralLedgerBudgetValue> b) {
		accountBudgets = b;
	}

	public double getYearBudget() {
		return yearBudget;
	}


	public double getPreviousYearBudget() {
		return previousYearBudget;
	}


	/**
	 * Maps a type code to the localized glCategories.N message, where N equals the code; any other
	 * code gives an empty string.
	 */
	public static String getTypeString(int type, GenericDelegator delegator) throws GenericEntityException
	{
			LocalizationUtils locUtil = LocalizationUtils.getLocalizationUtils(delegator);
			switch (type)
			{
					case ACCOUNT_TYPE_ASSET:
							return locUtil.getMessage("glCategories.1");
					case ACCOUNT_TYPE_LIABILITY:
							return locUtil.getMessage("glCategories.2");
					case ACCOUNT_TYPE_OWNEREQUITY:
							return locUtil.getMessage("glCategories.3");
					case ACCOUNT_TYPE_INCOME:
							return locUtil.getMessage("glCategories.4");
					case ACCOUNT_TYPE_EXPENSE:
							return locUtil.getMessage("glCategories.5");
					case ACCOUNT_TYPE_SUSPENSE:
							return locUtil.getMessage("glCategories.6");
					default:
					return "";

			}

	}


	/**
	 * Same mapping as the static form, using this record's type, narrowed from long to int, and
	 * its own delegator.
	 */
	public String getTypeString()
	{
		int type = (int) getAsLong("type");

		LocalizationUtils locUtil = LocalizationUtils.getLocalizationUtils(getDelegator());

        switch (type)
            {
                case ACCOUNT_TYPE_ASSET:
					return locUtil.getMessage("glCategories.1");
                case ACCOUNT_TYPE_LIABILITY:
					return locUtil.getMessage("glCategories.2");
                case ACCOUNT_TYPE_OWNEREQUITY:
					return locUtil.getMessage("glCategories.3");
                case ACCOUNT_TYPE_INCOME:
					return locUtil.getMessage("glCategories.4");
                 case ACCOUNT_TYPE_EXPENSE:
					return locUtil.getMessage("glCategories.5");
                case ACCOUNT_TYPE_SUSPENSE:
					return locUtil.getMessage("glCategories.6");
                default:
               return "";

            }

	}



	/**
	 * Wraps at 32767, the largest signed 16-bit value, back to 1 and stores the result as an
	 * Integer in nextTranNumber; 41 becomes 42 and 32767 becomes 1.
	 */
	public void incrementNextTransactionNumber()
	{
        int nextTransactionNumber = (int) getAsLong("nextTranNumber");

        nextTransactionNumber = (nextTransactionNumber >= 32767) ? 1 : nextTransactionNumber + 1;

        this.put("nextTranNumber", new Integer(nextTransactionNumber));
	}

	/**
	 * Reads controlTransactionCount and applies the same 32767-to-1 wrap as
	 * incrementNextTransactionNumber.
	 */
	public void incrementTransactionCount()
	{
        int transactionCount = (int) getAsLong("controlTransactionCount");

        // The new count is not written back to the entity
        transactionCount = (transactionCount >= 32767) ? 1 : transactionCount + 1;
	}


	 /**
	  * Order matters: the empty list must exist before findOnlyBalances adds one entry per period,
	  * and the flag is set last, so an exception from the balance queries leaves the record
	  * uninitialized for the next initOnlyOnce call.
	  */
	 private void initialize() throws GenericEntityException {

				// Create a new transaction object for this account
			 	accountTransactionList = new GlTransactionList();
				setTotalTransactions(0);

				findOnlyBalances();

				findBudgets();


				setInitialized(true);

    }

	/**
	 * Passing true forces a full reload; otherwise the work runs only on the first call. Unposted
	 * transfers are loaded only together with a fresh load, and both loaders take their periods
	 * from glTransAcctPds, so the period list should be set before this call.
	 */
	public void initOnlyOnce(boolean reInitialize) throws GenericEntityException {

		if (reInitialize)
			setInitialized(false);

		 if (!getIsInitialized()) {
				  initialize();
					if (getIsShowUnpostedTransaction()) {
						 findUnpostedTransactions();
					}
		}
	}

	/**
	 * Runs two cached lookups keyed by fiscalYear, glCode and optionally divisionCode, one for the
	 * current year and one for the year before, then sums budgetAmount over each. Database and
	 * number-format errors are printed and swallowed; a non-numeric fiscal year stops after the
	 * first lookup, so yearBudget and previousYearBudget keep their earlier values.
	 */
	private void findBudgets() {


			try
			{

            Map m = new HashMap();
            m.put("fiscalYear", getFiscalYear());


            // Only retrieve of specific value if passed in - if null then retrieve all
            if ((getDivisionCode() != null) && !getDivisionCode().equals("")) {
                 m.put("divisionCode", getDivisionCode());
            }

            m.put("glCode", getString("glCode"));
            List orderBy = new LinkedList();
            orderBy.add("fiscalPeriod");

				// Kept in accountBudgets, ordered by fiscalPeriod, which getCurrentPeriodBudget
				// indexes by position.
				accountBudgets = getDelegator().findByAndCache("GeneralLedgerBudget", m, orderBy);

            // Budgets of the previous year

				m.clear();
				// The previous year key is built numerically, so a zero-padded year such as "05"
				// gives "4", not "04".
				int fiscalYearNum = Integer.parseInt(getFiscalYear()) ;

            m.put("fiscalYear", Integer.toString(fiscalYearNum - 1));

            // Only retrieve of specific value if passed in - if null then retrieve all
            if ((getDivisionCode() != null) && !getDivisionCode().equals("")) {
					m.put("divisionCode", getDivisionCode());
            }

            m.put("glCode", getString("glCode"));

				List<BaseValue> l = getDelegator().findByAndCache("GeneralLedgerBudget", m, orderBy);

				yearBudget = 0;
				previousYearBudget = 0;
		  // Sum the budgets
				for (int i=0; i < accountBudgets.size(); i++) {
						yearBudget += accountBudgets.get(i).getAsDouble("budgetAmount");
				}

				for (int i=0; i < l.size(); i++) {
						previousYearBudget += l.get(i).getAsDouble("budgetAmount");
				}

        }
        catch (GenericEntityException gee)
        {
            System.out.println("Error in getting Budgets - non drastic so continuing");
        }
        catch (NumberFormatException nfe)
        {
            System.out.println("Error in getting Budgets - non drastic so continuing");
        }

    }

    /**
     * Alternative to findOnlyBalances that streams every matching GlTransaction row and classifies
     * it in memory instead of asking the database for sums, and also fills the
     * previous-fiscal-year figures. It needs a non-empty period list, whose first and last entries
     * are read directly, a numeric fiscal year, and an existing accountTransactionList.
     */
    private void findTransactionsAndBalances() throws GenericEntityException {

          DatabaseUtil databaseUtil = DatabaseUtil.getDatabaseUtil(getDelegator());

			List orderBy = new LinkedList();

			List glTransAcctPds = getGlTransAcctPds();

			EntityListIterator eli = null;
			List whereConditions = new LinkedList();

    		int count =0;
			int currentFiscalYear =  Integer.parseInt(getFiscalYear()) ;
			int pastCycleFiscalYear = currentFiscalYear - 1;


			// Range bounds as numbers, for example a list 04..06 gives 4 and 6.
			String startAccountingPd = (String) this.glTransAcctPds.get(0);
			int startAcctPdNum = Integer.parseInt(startAccountingPd);

			String endAccountingPd = (String) this.glTransAcctPds.get(this.glTransAcctPds.size() -1);
			int endAcctPdNum = Integer.parseInt(endAccountingPd);

			double yearBeginningBalance = 0;
			double yearBeginningDebits = 0;
			double yearBeginningCredits = 0;
			double yearBeginningActivity = 0;

			double periodBeginningBalance =0;

			double beginningBalancePastCycle = 0;
			double endingBalancePastCycle = 0;
			double accountTotalsPastCycle = 0;

			int type = (int) getAsLong("type");

        	databaseUtil.addToConditionString("GlTransaction", "glCode", getString("glCode"), whereConditions, false);
			databaseUtil.addToConditionString("GlTransaction", "divisionCode", getDivisionCode(), whereConditions, false);


			// Balance sheet accounts carry all prior years; other accounts only the last two fiscal years
			if ((type == ACCOUNT_TYPE_ASSET)||(type == ACCOUNT_TYPE_LIABILITY)||(type == ACCOUNT_TYPE_OWNEREQUITY)) {

				EntityConditionList whereECL = new EntityConditionList(whereConditions, EntityJoinOperator.AND);

				eli = getDelegator().findListIteratorByCondition("GlTransaction", whereECL, null, orderBy);

				Object o;

				// Example with fiscal year Y and range 04..06: a row from Y-2 adds to both opening
				// balances and both past-cycle balances; Y-1 period 03 adds to both openings and
				// both past-cycle values; Y-1 period 05 adds to both openings and only the
				// past-cycle ending; Y period 02 adds to the period opening and year-to-date
				// credits and debits.
				while ((o = eli.next()) != null && count++ < MAX_LIST_SIZE) {
					GlTransactionValue glTransactionEntry = (GlTransactionValue) o;
					double workAmount = glTransactionEntry.getAsDouble("amount");
					double workCredit = glTransactionEntry.getCreditAmount();
					double workDebit = glTransactionEntry.getDebitAmount();

					// Unparsable year or period count as 0
					int fiscalYearNum = 0;
					int acctPdNum = 0;
					try {
						fiscalYearNum =  Integer.parseInt(glTransactionEntry.getString("fiscalYear")) ;
						acctPdNum =  Integer.parseInt(glTransactionEntry.getString("accountingPeriod"));
					} catch (NumberFormatException nfe) {}

					// Rows inside the current year's range are not summed here; each period's
					// GlAccountTransaction accounts for them below.
					if (fiscalYearNum < currentFiscalYear) {
						yearBeginningBalance += workAmount;
						periodBeginningBalance += workAmount;
					}
					else if ((fiscalYearNum == currentFiscalYear) && (acctPdNum < startAcctPdNum)) {
						periodBeginningBalance += workAmount;
						yearBeginningCredits += workCredit;
						yearBeginningDebits += workDebit;
					}

					if (fiscalYearNum < pastCycleFiscalYear) {

						beginningBalancePastCycle += workAmount;
						endingBalancePastCycle += workAmount;

					}
					else if ((fiscalYearNum == pastCycleFiscalYear) && (acctPdNum <= endAcctPdNum)) {
						endingBalancePastCycle += workAmount;

						if (acctPdNum < startAcctPdNum)
							beginningBalancePastCycle += workAmount;

					}
				}
			}
			else {
				// Other account types query only the previous and current fiscal year, passed as
				// the two years joined by a colon, so the year opening stays 0 and the period
				// opening counts only this year's periods before the start.
				String fiscalYearCondition =  Integer.toString(pastCycleFiscalYear)  + ":" + getFiscalYear();


				databaseUtil.addToConditionString("GlTransaction", "fiscalYear", fiscalYearCondition, whereConditions, false);

				EntityConditionList whereECL = new EntityConditionList(whereConditions, EntityJoinOperator.AND);

				eli = getDelegator().findListIteratorByCondition("GlTransaction", whereECL, null, orderBy);

				Object o;

				while ((o = eli.next()) != null && count++ < MAX_LIST_SIZE) {
					GlTransactionValue glTransactionEntry = (GlTransactionValue) o;
					double workAmount = glTransactionEntry.getAsDouble("amount");
					double workCredit = glTransactionEntry.getCreditAmount();
					double workDebit = glTransactionEntry.getDebitAmount();


					// Unlike the balance sheet branch, these parses are not guarded, so a
					// non-numeric year or period here throws NumberFormatException.
					int fiscalYearNum =  Integer.parseInt(glTransactionEntry.getString("fiscalYear")) ;
					int acctPdNum =  Integer.parseInt(glTransactionEntry.getString("accountingPeriod"));

					if ((fiscalYearNum == currentFiscalYear) && (acctPdNum < startAcctPdNum)) {
						periodBeginningBalance += workAmount;
						yearBeginningCredits += workCredit;
						yearBeginningDebits += workDebit;
					}

					if (fiscalYearNum < pastCycleFiscalYear) {

						beginningBalancePastCycle += workAmount;
						endingBalancePastCycle += workAmount;

					}
					else if ((fiscalYearNum == pastCycleFiscalYear) && (acctPdNum <= endAcctPdNum)) {
						endingBalancePastCycle += workAmount;

						if (acctPdNum < startAcctPdNum)
							beginningBalancePastCycle += workAmount;

					}
				}

			}


			// Both branches assign eli, so a cursor is always open at this point.
			eli.close();


      System.out.println("Processing Calculate Balances : for account " + getString("glCode") + " transactions " + count + "  conditions were -  " + whereConditions);

			// The sums are rounded through CompanyInfo before they are stored; past-cycle activity
			// is ending minus beginning, for example 150.00 - 100.00 = 50.00.
			CompanyInfo coInfo = CompanyInfo.getCompanyInfo(getDelegator());
			periodBeginningBalance = coInfo.round(2,periodBeginningBalance);
			yearBeginningBalance = coInfo.round(2,yearBeginningBalance);
			this.beginningBalancePastCycle = coInfo.round(2,beginningBalancePastCycle);
			this.endingBalancePastCycle = coInfo.round(2,endingBalancePastCycle);
			this.accountTotalsPastCycle = coInfo.round(2,endingBalancePastCycle - beginningBalancePastCycle);
			this.setBeginningBalance(periodBeginningBalance);


      // Each period's GlAccountTransaction starts from the running figures left by the previous
      // one: its current balance becomes the next opening and its updated year-to-date credits,
      // debits and activity carry forward. For example, opening 100 and a period netting 25 gives
      // 125 as the next opening. Inserting at index i keeps the list in glTransAcctPds order.
      for (int i=0; i < glTransAcctPds.size(); i++) {
          String accountingPeriodStr = (String) glTransAcctPds.get(i);

					GlAccountTransaction glAccountTransaction;
					if (getIsIncludeTransactions())
					{
	          glAccountTransaction = new GlAccountTransaction(getDelegator(),getString("glCode"), getFiscalYear(), accountingPeriodStr, null, getDivisionCode());
					}
					else
					{
	          glAccountTransaction = new GlAccountTransaction(getDelegator(),getString("glCode"), getFiscalYear(), accountingPeriodStr, null, getDivisionCode(), true);
					}

					glAccountTransaction.setYearToDateBeginningBalance(yearBeginningBalance);
					glAccountTransaction.setPeriodBeginningBalance(periodBeginningBalance);
					glAccountTransaction.setYearToDateCredits(yearBeginningCredits);
					glAccountTransaction.setYearToDateDebits(yearBeginningDebits);
					// Year-to-date activity starts at 0 and builds up only across the listed
					// periods.
					glAccountTransaction.setYearToDateActivity(yearBeginningActivity);

					glAccountTransaction.calculateTotals();
					periodBeginningBalance = glAccountTransaction.getPeriodCurrentBalance();

					yearBeginningCredits = glAccountTransaction.getUpdatedYearToDateCredits();
					yearBeginningDebits = glAccountTransaction.getUpdatedYearToDateDebits();
					yearBeginningActivity = glAccountTransaction.getUpdatedYearToDateActivity();


					totalTransactions += glAccountTransaction.getGlWorkCount();


					accountTransactionList.getGlTransactionList().add(i, glAccountTransaction) ;
			}




			// Once all periods are added compute period totals
			getAccountTransactionList().calculateListTotals();
			// Ending balance is the opening before the range plus the summed amounts of all listed
			// periods, for example 100 + 40 = 140.
			this.setEndingBalance(getBeginningBalance() + getAccountTransactionList().getListSumAmount());

			System.out.println("GLCODE " + getString("glCode") + " Trans : " + getTotalTransactions() + " Credits: " + getAccountTransactionList().getListSumCredits() + " DEBITS "  +
				      getAccountTransactionList().getListSumDebits() +
		    		  " DIFF " + getAccountTransactionList().getListSumAmount() +  " Beg Bal "  + getBeginningBalance() + " End Bal " + getEndingBalance());


    }

	private void findOnlyBalances() throws GenericEntityException {
			findOnlyBalances(true);
	}

    /**
     * Computes the opening balance and year-to-date credits and debits from database aggregates
     * (sum and count of amount) instead of reading rows. With findAllPeriods true it then chains
     * one GlAccountTransaction per listed period into accountTransactionList, which initialize
     * creates. With false it runs two more aggregates over the start-to-end range, positive and
     * negative amounts, and stores them in the account total fields.
     */
    public void findOnlyBalances(boolean findAllPeriods) throws GenericEntityException {

        	DatabaseUtil databaseUtil = DatabaseUtil.getDatabaseUtil(getDelegator());

			// Reset first so a repeat call does not add to the previous run's totals.
			accountTotalCredits = 0;
			accountTotalDebits = 0;
			accountTotals = 0;
			totalTransactions = 0;

			List glTransAcctPds = getGlTransAcctPds();

			List whereConditions = new LinkedList();
			// The parsed value is discarded; the call only makes a non-numeric fiscal year fail
			// early with NumberFormatException.
			Integer.parseInt(getFiscalYear());

			String startAccountingPd = "01";

			String endAccountingPd = "13";

			// Use the period list if there is one, otherwise the start and end periods
			if ((this.glTransAcctPds != null) && this.glTransAcctPds.isEmpty() == false) {
				 // When the period list has entries its ends win; otherwise the explicit start and
				 // end fields are used and the per-period loop below adds nothing.
				 startAccountingPd = (String) this.glTransAcctPds.get(0);
				 endAccountingPd = (String) this.glTransAcctPds.get(this.glTransAcctPds.size() -1);
			}
			else {
					startAccountingPd = this.startAccountingPeriod;
					endAccountingPd = this.endAccountingPeriod;
			}


			double yearBeginningBalance = 0;
			double yearBeginningDebits = 0;
			double yearBeginningCredits = 0;
			double yearBeginningActivity = 0;

			double periodBeginningBalance =0;

			double beginningBalancePastCycle = 0;
			double endingBalancePastCycle = 0;
			double accountTotalsPastCycle = 0;

			int type = (int) getAsLong("type");

			Map m = new HashMap();
			// Builds a view over GlTransaction aliased GTS with two aggregate columns, sumAmount
			// as the sum of amount and tranCount as the count of amount; each getList result is
			// read only from its first row.
			DynamicViewEntity dve = databaseUtil.getStarterDve("GTS", "GlTransaction", "GTS");
					// Setup the list of fields to select
           List selectList = new LinkedList();
           selectList.add("sumAmount");
           selectList.add("tranCount");
            // Add Fields To View

           dve.addAlias("GTS", "sumAmount", "amount", "sumAmount", Boolean.FALSE,
                                Boolean.FALSE, "sum");
           dve.addAlias("GTS", "tranCount", "amount", "tranCount", Boolean.FALSE,
                                Boolean.FALSE, "count");
           List calcBalList = null;
			m.put("dve", dve);
			m.put("fieldsToSelect", selectList);




        	databaseUtil.addToConditionString("GlTransaction", "glCode", getString("glCode"), whereConditions, false);
			databaseUtil.addToConditionString("GlTransaction", "divisionCode", getDivisionCode(), whereConditions, false);


			// Balance sheet accounts also include all prior fiscal years
			if ((type == ACCOUNT_TYPE_ASSET)||(type == ACCOUNT_TYPE_LIABILITY)||(type == ACCOUNT_TYPE_OWNEREQUITY)) {

				// Balance sheet condition: (fiscalYear equals this year AND accountingPeriod
				// before the start) OR fiscalYear before this year.
				EntityExpr join1 = new EntityExpr("fiscalYear", EntityOperator.EQUALS, getFiscalYear());
				EntityExpr join2 =  new EntityExpr("accountingPeriod", EntityOperator.LESS_THAN, startAccountingPd);

				EntityExpr join3 = new EntityExpr(join1, EntityJoinOperator.AND, join2 );

				join1 = new EntityExpr("fiscalYear", EntityOperator.LESS_THAN, fiscalYear);

				whereConditions.add(new EntityExpr(join3, EntityJoinOperator.OR, join1));
			}
			else {

				EntityExpr join1 = new EntityExpr("fiscalYear", EntityOperator.EQUALS, getFiscalYear());
				EntityExpr join2 =  new EntityExpr("accountingPeriod", EntityOperator.LESS_THAN, startAccountingPd);

				EntityExpr join3 = new EntityExpr(join1, EntityJoinOperator.AND, join2 );
				whereConditions.add(join3);
			}


			m.put("conditions", whereConditions);
			// Balance before the start period
			calcBalList = databaseUtil.getList(m);
			// A null sum, as when no rows match, leaves the opening balance at 0.
			if (calcBalList.size() > 0 ) {


				// Go directly to the List
				GenericValue value = (GenericValue) calcBalList.get(0);
				 if (value.getDouble("sumAmount") != null) {
				 		periodBeginningBalance = value.getDouble("sumAmount");
				 }
			}


				// The year opening is set equal to the period opening, so it covers this year's
				// periods before the start and, for balance sheet types, all prior years.
				yearBeginningBalance = periodBeginningBalance;

				whereConditions.clear();

				databaseUtil.addToConditionString("GlTransaction", "glCode", getString("glCode"), whereConditions, false);
				databaseUtil.addToConditionString("GlTransaction", "divisionCode", getDivisionCode(), whereConditions, false);


				EntityExpr join1 = new EntityExpr("fiscalYear", EntityOperator.EQUALS, getFiscalYear());
				EntityExpr join2 =  new EntityExpr("accountingPeriod", EntityOperator.LESS_THAN, startAccountingPd);

				EntityExpr join3 = new EntityExpr(join1, EntityJoinOperator.AND, join2 );
				whereConditions.add(join3);

				// Amounts below zero are summed as credits and amounts above zero as debits, so
				// the credit total comes back negative; zero amounts fall in neither.
				databaseUtil.addToConditionString("GlTransaction", "amount", "< 0.0", whereConditions, false);

				m.put("conditions", whereConditions);

				// Credits of the current year before the start period
				calcBalList = databaseUtil.getList(m);
				if (calcBalList.size() > 0 ) {


					// Go directly to the List
					GenericValue value = (GenericValue) calcBalList.get(0);
					 if (value.getDouble("sumAmount") != null) {
							yearBeginningCredits = value.getDouble("sumAmount");
					 }
				}

				whereConditions.clear();

				databaseUtil.addToConditionString("GlTransaction", "glCode", getString("glCode"), whereConditions, false);
				databaseUtil.addToConditionString("GlTransaction", "divisionCode", getDivisionCode(), whereConditions, false);
				// join3 still holds the this-year, before-start condition built for the credit
				// query.
				whereConditions.add(join3);
				databaseUtil.addToConditionString("GlTransaction", "amount", "> 0.0", whereConditions, false);

				m.put("conditions", whereConditions);

				// Debits of the current year before the start period
				calcBalList = databaseUtil.getList(m);
				if (calcBalList.size() > 0 ) {


					// Go directly to the List
					GenericValue value = (GenericValue) calcBalList.get(0);
					 if (value.getDouble("sumAmount") != null) {
					 		yearBeginningDebits = value.getDouble("sumAmount");
					 }
				}


						// Openings are rounded before being stored and before they seed the period
						// chain.
						CompanyInfo coInfo = CompanyInfo.getCompanyInfo(getDelegator());

						periodBeginningBalance = coInfo.round(2,periodBeginningBalance);
						yearBeginningBalance = coInfo.round(2,yearBeginningBalance);
						this.setBeginningBalance(periodBeginningBalance);


					// Same period chaining as findTransactionsAndBalances, starting from the
					// aggregate openings; each new entry is inserted at index i.
					if (findAllPeriods) {

						for (int i=0; i < glTransAcctPds.size(); i++) {
								String accountingPeriodStr = (String) glTransAcctPds.get(i);

								GlAccountTransaction glAccountTransaction;
								if (getIsIncludeTransactions())
								{
										glAccountTransaction = new GlAccountTransaction(getDelegator(),getString("glCode"), getFiscalYear(), accountingPeriodStr, null, getDivisionCode() );
								}
								else
								{
										glAccountTransaction = new GlAccountTransaction(getDelegator(),getString("glCode"), getFiscalYear(), accountingPeriodStr, null, getDivisionCode(), true);
								}

								glAccountTransaction.setYearToDateBeginningBalance(yearBeginningBalance);
								glAccountTransaction.setPeriodBeginningBalance(periodBeginningBalance);
								glAccountTransaction.setYearToDateCredits(yearBeginningCredits);
								glAccountTransaction.setYearToDateDebits(yearBeginningDebits);
								glAccountTransaction.setYearToDateActivity(yearBeginningActivity);

								glAccountTransaction.calculateTotals();
								periodBeginningBalance = glAccountTransaction.getPeriodCurrentBalance();

								yearBeginningCredits = glAccountTransaction.getUpdatedYearToDateCredits();
								yearBeginningDebits = glAccountTransaction.getUpdatedYearToDateDebits();
								yearBeginningActivity = glAccountTransaction.getUpdatedYearToDateActivity();

								totalTransactions += glAccountTransaction.getGlWorkCount();

			          			accountTransactionList.getGlTransactionList().add(i, glAccountTransaction) ;
						}


						// Once all periods are added compute period totals
						getAccountTransactionList().calculateListTotals();
						this.setEndingBalance(getBeginningBalance() + getAccountTransactionList().getListSumAmount());

						System.out.println("GLCODE " + getString("glCode") + " Trans : " + getTotalTransactions() + " Credits: " + getAccountTransactionList().getListSumCredits() + " DEBITS "  +
							  getAccountTransactionList().getListSumDebits() +
							  " DIFF " + getAccountTransactionList().getListSumAmount() +  " Beg Bal "  + getBeginningBalance() + " End Bal " + getEndingBalance());


					} // end find all
					else {

						// Totals for the start through end periods of the fiscal year
						join1 = new EntityExpr("fiscalYear", EntityOperator.EQUALS, getFiscalYear());
						// Both ends are inclusive, so a range 04..06 covers 04, 05 and 06.
						join2 =  new EntityExpr("accountingPeriod", EntityOperator.GREATER_THAN_EQUAL_TO, startAccountingPd);
						join3 = new EntityExpr("accountingPeriod", EntityOperator.LESS_THAN_EQUAL_TO, endAccountingPd);


						EntityExpr join4 = new EntityExpr(join1, EntityJoinOperator.AND, join2 );
						join4 = new EntityExpr(join4, EntityJoinOperator.AND, join3);

						whereConditions.clear();
						whereConditions.add(join4);

						databaseUtil.addToConditionString("GlTransaction", "glCode", getString("glCode"), whereConditions, false);
						databaseUtil.addToConditionString("GlTransaction", "divisionCode", getDivisionCode(), whereConditions,
                                                      false);
						databaseUtil.addToConditionString("GlTransaction", "amount", "> 0.0", whereConditions,
                                                      false);

						m.put("conditions", whereConditions);

   					calcBalList = databaseUtil.getList(m);

					// The row count is added only when the sum is non-null, so a range with no
					// debits adds no transactions.
					if (calcBalList.size() > 0 ) {


						GenericValue value = (GenericValue) calcBalList.get(0);
						 if (value.getDouble("sumAmount") != null) {
									accountTotalDebits = value.getDouble("sumAmount");

									Long transactions= value.getLong("tranCount");
									totalTransactions += ((transactions == null) ? 0 : transactions.intValue());
						 }
						 else {
									accountTotalDebits = 0.0;
						 }
					}


					whereConditions.clear();

					whereConditions.add(join4);

					databaseUtil.addToConditionString("GlTransaction", "glCode", getString("glCode"), whereConditions, false);
					databaseUtil.addToConditionString("GlTransaction", "divisionCode", getDivisionCode(), whereConditions,
                                                      false);
					databaseUtil.addToConditionString("GlTransaction", "amount", "< 0.0", whereConditions,
                                                      false);

					m.put("conditions", whereConditions);

   					calcBalList = databaseUtil.getList(m);

					if (calcBalList.size() > 0 ) {


						GenericValue value = (GenericValue) calcBalList.get(0);
						  if (value.getDouble("sumAmount") != null)
							{

        						accountTotalCredits = value.getDouble("sumAmount");

								Long transactions= value.getLong("tranCount");

								totalTransactions += ((transactions == null) ? 0 : transactions.intValue());
							}
							else
							{
									accountTotalCredits = 0.0;

							}
					}


					// Credits are negative, so adding them to debits gives the net activity, for
					// example 300.00 + (-120.00) = 180.00; the ending balance is the opening plus
					// that net.
					accountTotals = accountTotalCredits + accountTotalDebits;

					// Now add up the balances
					endingBalance = beginningBalance + accountTotals;

					// Rounding happens after the ending balance is computed from the unrounded
					// totals.
					endingBalance = coInfo.round(2,(double) endingBalance);
					accountTotals = coInfo.round(2,(double) accountTotals);
					accountTotalDebits = coInfo.round(2,(double) accountTotalDebits);
					accountTotalCredits = coInfo.round(2,(double) accountTotalCredits);
				System.out.println("GLCODE " + getString("glCode") + " Trans : " + getTotalTransactions() + "Credits: " +  accountTotalCredits +  "Debits: " + accountTotalDebits  + " Totals " + getAccountTotals() + " Beg Bal "  + getBeginningBalance() + " End Bal " + getEndingBalance());

				}

    }

    /**
     * Builds a new list with one GlTransferTransaction per listed period for this glCode and
     * fiscal year, passing "%" as the remaining argument; index i matches glTransAcctPds as in the
     * posted list.
     */
    public void findUnpostedTransactions() throws GenericEntityException {

          	unpostedTransactionList = new GlTransactionList();

				for (int i=0; i < glTransAcctPds.size(); i++) {
					String accountingPeriodStr = (String) glTransAcctPds.get(i);
					GlTransferTransaction glTransferTransaction = new GlTransferTransaction(getDelegator(),
									getFiscalYear(), accountingPeriodStr, "%", getString("glCode"));
					unpostedTransactionList.getGlTransactionList().add(i, glTransferTransaction) ;
				}


    }


	/**
	* Getter for property glTransAcctPds.
	* @return Value of property glTransAcctPds.
	*/
	public List getGlTransAcctPds()
	{

	 return glTransAcctPds;
	}

	/**
	* Setter for property glTransAcctPds.
	* @param glTransAcctPds New value of property glTransAcctPds.
	*/
	public void setGlTransAcctPds(List glTransAcctPds)
	{

	 this.glTransAcctPds = glTransAcctPds;
	}

		/**
		 * Null bounds default to 01 and 13, then every period from start to end inclusive is
		 * listed as a two-digit string, so "4" and "6" give 04, 05 and 06. If end comes before
		 * start the count is zero or negative and the list is empty; non-numeric bounds throw
		 * NumberFormatException.
		 */
		public void initAccountingPeriodList(String startAccountingPeriod, String endAccountingPeriod ) {


			// Default if nulls are passed in
			if (startAccountingPeriod == null)
					startAccountingPeriod = "01";

			if (endAccountingPeriod == null)
					endAccountingPeriod = "13";

			int startActPd = Integer.parseInt(startAccountingPeriod);
			int endActPd = Integer.parseInt(endAccountingPeriod);

			int numActPds = 1+ (endActPd-startActPd);


			  // Setup the In memory list of periods
			List glTransAcctPds = new LinkedList();
			for (int i=0; i < numActPds; i++) {

				// Called on each pass before reading the shared formatter, as getAccountingPeriod
				// does.
				this.getLocalizationUtils();
				NumberFormat fmt =  LocalizationUtils.twoDigitWithZero;
				String acctPdStr = fmt.format(startActPd+i);
				glTransAcctPds.add(i, acctPdStr);
			}

			// The field is replaced only after the whole list is built.
			this.glTransAcctPds = glTransAcctPds;

		}

		/**
		 * True once totalTransactions, gathered from per-period work counts or aggregate row
		 * counts by the balance methods, is above 0.
		 */
		public Boolean getHasTransactions () {
				return new Boolean(getTotalTransactions() > 0);
		}

    	/**
    	 * These return the range totals from findOnlyBalances with findAllPeriods false, boxed;
    	 * the findAllPeriods path resets them to 0 and leaves them there.
    	 */
    	public Double getListSumDebits()
   		{
        	return (Double) accountTotalDebits;
    	}

    	public Double getListSumCredits()
    	{
			return (Double) accountTotalCredits;
    	}

    	public Double getListSumAmount()
    	{

        	return (Double) accountTotals;
    	}

}
