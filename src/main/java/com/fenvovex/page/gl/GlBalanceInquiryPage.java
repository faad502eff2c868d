/*
 * Loads the current fiscal year, the current accounting period as two zero-padded digits and the
 * period count from company info, then answers a general-ledger balance inquiry in one of three
 * groupings. queryBasedOnPageMode chooses a finder from pageMode. Each finder clears its list,
 * builds one GlAccountTransaction per period, division or journal, adds each one's work count to
 * totalTransactions, and totals the list when it is non-empty. setDelegator runs init, and init
 * creates the three lists, so it must run before any finder. init sets account-period mode, so a
 * fresh page queries by period.
 */
package com.fenvovex.page.gl;

import com.fenvovex.gl.GlAccountTransaction;
import com.fenvovex.gl.GlTransactionList;
import com.fenvovex.page.Page;
import com.fenvovex.rules.DivisionValue;
import com.fenvovex.rules.GlJournalValue;
import com.fenvovex.util.LocalizationUtils;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericEntityException;

public class GlBalanceInquiryPage extends Page {
    public static final int GLBALANCEINQUIRY_INIT_MODE = 1;
    public static final int GLBALANCEINQUIRY_QUERY_MODE = 2;
    public static final int GLBALANCEINQUIRY_DIVISION_MODE = 3;
    public static final int GLBALANCEINQUIRY_ACCTPD_MODE = 4;
    public static final int GLBALANCEINQUIRY_JOURNAL_MODE = 5;

    /**
     * Read by the getIs...Mode getters. queryBasedOnPageMode runs a query only for values 3, 4 and
     * 5, so INIT and QUERY mode leave every list untouched.
     */
    private int pageMode;
    /**
     * The finders add each built transaction's getGlWorkCount to this sum. init does not set it.
     */
    private int totalTransactions;

    private boolean queryCompleted = false;
    /**
     * Created empty by init, so they stay null until setDelegator or init has run.
     */
    private GlTransactionList transactionListByDiv;
    private GlTransactionList transactionListByAcctPd;
    private GlTransactionList transactionListByJournal;

    /**
     * Starting values only: init replaces numPeriods from company info, and the division and
     * journal finders replace their counts with the number of rows they fetch.
     */
    private int numPeriods = 13;
    private int numDivisions = 9;
    private int numJournals = 8;
    /**
     * Passed to GlAccountTransaction as query keys. accountingPeriod holds a two-digit padded
     * period, so period 3 is stored as "03".
     */
    private String fiscalYear;
    private String accountingPeriod;
    private String journalCode;

    public String getAccountingPeriod() {
        return accountingPeriod;
    }

    public void setAccountingPeriod(String accountingPeriod) {
        this.accountingPeriod = accountingPeriod;
    }

    public String getFiscalYear() {
        return fiscalYear;
    }

    public void setFiscalYear(String fiscalYear) {
        this.fiscalYear = fiscalYear;
    }

    public String getJournalCode() {
        return journalCode;
    }

    public void setJournalCode(String journalCode) {
        this.journalCode = journalCode;
    }

    public boolean getIsGLBalanceInquiryAcctPdMode() {
        return pageMode == GLBALANCEINQUIRY_ACCTPD_MODE;
    }

    public boolean getIsGLBalanceInquiryDivisionMode() {
        return pageMode == GLBALANCEINQUIRY_DIVISION_MODE;
    }

    public boolean getIsGLBalanceInquiryJournalMode() {
        return pageMode == GLBALANCEINQUIRY_JOURNAL_MODE;
    }

    public void setPageMode(int pageMode) {
        this.pageMode = pageMode;
    }

    public int getTotalTransactions() {
        return totalTransactions;
    }

    public GlTransactionList getTransactionListByAcctPd() {
        return transactionListByAcctPd;
    }

    public GlTransactionList getTransactionListByJournal() {
        return transactionListByJournal;
    }

    public GlTransactionList getTransactionListByDiv() {
        return transactionListByDiv;
    }

    public boolean getIsQueryCompleted() {
        return queryCompleted;
    }

    public void setQueryCompleted(boolean queryCompleted) {
        this.queryCompleted = queryCompleted;
    }

    /**
     * Builds one transaction per period from 1 to numPeriods for fiscalYear, formatting its own
     * period strings and not using the accountingPeriod field. With numPeriods 13 this queries
     * "01" through "13".
     */
    public void findTransactionsByFYAcctPd() throws GenericEntityException {
        // Clearing first makes a repeat query replace the earlier rows instead of appending to
        // them.
        transactionListByAcctPd.getGlTransactionList().clear();
        for (int i = 0; i < numPeriods; i++) {
        	// Runs before the static twoDigitWithZero formatter is read on the next line.
        	LocalizationUtils.getLocalizationUtils(getDelegator());
        	NumberFormat fmt = LocalizationUtils.twoDigitWithZero;
            // i counts from zero, so i + 1 is the period number: i = 0 formats as "01" and i = 12
            // as "13".
            String accountingPeriodStr = fmt.format(i + 1);
            GlAccountTransaction glAccountTransaction = new GlAccountTransaction(getDelegator(), null, getFiscalYear(), accountingPeriodStr, null, null, true);
            totalTransactions += glAccountTransaction.getGlWorkCount();
            getTransactionListByAcctPd().getGlTransactionList().add(glAccountTransaction);
        }
        // Totals are calculated only when at least one transaction was added.
        if (getTransactionListByAcctPd().getGlTransactionCount() > 0)
            transactionListByAcctPd.calculateListTotals();
    }

    /**
     * Fetches every Division row through the cache, ordered by divisionCode. For each division it
     * builds a transaction for the selected fiscal year and accounting period and labels it with
     * the division's display string.
     */
    public void findTransactionsByFYDivision() throws GenericEntityException {
        List orderBy = new ArrayList(1);
        orderBy.add("divisionCode");
        List l = getDelegator().findAllCache("Division", orderBy);
        // The loop follows the fetched row count, so an empty Division table leaves an empty,
        // untotalled list.
        numDivisions = l.size();
        transactionListByDiv.getGlTransactionList().clear();
        for (int i = 0; i < numDivisions; i++) {
        	LocalizationUtils.getLocalizationUtils(getDelegator());
        	NumberFormat fmt = LocalizationUtils.twoDigitWithZero;
            DivisionValue division = (DivisionValue) l.get(i);
            String divisionCode = division.getString("divisionCode");
            // A blank division code is passed to GlAccountTransaction as null, not as an empty
            // string.
            if ("".equals(divisionCode))
                divisionCode = null;
            GlAccountTransaction glAccountTransaction = new GlAccountTransaction(getDelegator(), null, getFiscalYear(), getAccountingPeriod(), null, divisionCode, true);
            glAccountTransaction.setDivisionDesc(division.getDisplayString());
            totalTransactions += glAccountTransaction.getGlWorkCount();
            transactionListByDiv.getGlTransactionList().add(glAccountTransaction);
        }
        if (getTransactionListByDiv().getGlTransactionCount() > 0)
            transactionListByDiv.calculateListTotals();
    }

    /**
     * Fetches every GlJournal row through the cache, ordered by journalCode. For each journal it
     * builds a transaction for the selected year and period, with the journal code set and no
     * division.
     */
    public void findTransactionsByFYJournal() throws GenericEntityException {
        List orderBy = new ArrayList(1);
        orderBy.add("journalCode");
        List l = getDelegator().findAllCache("GlJournal", orderBy);
        numJournals = l.size();
        transactionListByJournal.getGlTransactionList().clear();
        for (int i = 0; i < numJournals; i++) {
        	LocalizationUtils.getLocalizationUtils(getDelegator());
        	NumberFormat fmt = LocalizationUtils.twoDigitWithZero;
            GlJournalValue glJournal = (GlJournalValue) l.get(i);
            // This local shadows the journalCode field, so the field keeps its own value.
            String journalCode = glJournal.getString("journalCode");
            GlAccountTransaction glAccountTransaction = new GlAccountTransaction(getDelegator(), null, getFiscalYear(), getAccountingPeriod(), journalCode, null, true);
            totalTransactions += glAccountTransaction.getGlWorkCount();
            transactionListByJournal.getGlTransactionList().add(glAccountTransaction);
        }
        if (getTransactionListByJournal().getGlTransactionCount() > 0)
            transactionListByJournal.calculateListTotals();
    }

    /**
     * Runs init as soon as the delegator is set. A GenericEntityException from init is rethrown as
     * an unchecked IllegalStateException that keeps the original as its cause.
     */
    public void setDelegator(GenericDelegator delegator) throws IllegalStateException
    {
        super.setDelegator(delegator);
        try {
            init();
        } catch (GenericEntityException gee) {
            throw new IllegalStateException(gee);
        }
    }

    /**
     * Resets the inquiry. The fiscal year becomes its decimal string and the current period is
     * zero-padded (7 becomes "07"). The lists are replaced with empty ones, numPeriods is taken
     * from company info, account-period mode is selected and the query is marked not completed.
     */
    public void init() throws GenericEntityException
    {
        fiscalYear = Integer.toString(getCompanyInfo().getCurrentGlFiscalYear());
    	getLocalizationUtils();
    	NumberFormat fmt = LocalizationUtils.twoDigitWithZero;
        // The formatter is read after getLocalizationUtils has run.
        accountingPeriod = fmt.format(getCompanyInfo().getCurrentPeriodNumber());
        transactionListByAcctPd = new GlTransactionList();
        transactionListByJournal = new GlTransactionList();
        transactionListByDiv = new GlTransactionList();
        numPeriods = getCompanyInfo().getNumberOfAccountingPeriods();
        System.out.println("\nin init(), numPeriod is: " + numPeriods);
        setPageMode(GLBALANCEINQUIRY_ACCTPD_MODE);
        setQueryCompleted(false);
    }

    /**
     * Checks the three query modes in turn. Any other mode, including INIT and QUERY, returns
     * without querying.
     */
    public void queryBasedOnPageMode() throws GenericEntityException
    {
        if(getIsGLBalanceInquiryAcctPdMode())
            findTransactionsByFYAcctPd();
        else
        if(getIsGLBalanceInquiryDivisionMode())
            findTransactionsByFYDivision();
        else
        if(getIsGLBalanceInquiryJournalMode())
            findTransactionsByFYJournal();
    }
}
