/*
 * Builds a report page that lists pending GL transfer rows grouped by fiscal year, accounting
 * period and journal, posts the selected groups into GL work transactions, and feeds the outcome
 * into a landscape Jasper report. setDelegator starts each use: it resets state and runs
 * queryGlTransferTransactions with the page's year, period and journal filters to fill
 * glTransferTransactionList. postSelectedTransferTransactions then splits each selected group by
 * reference through getReferenceSpecificTransactionsList, builds a GlWorkTransaction for each
 * part, and posts the pair through the glTransferService.postTransaction service. The flags for
 * past-year rows, invalid GL codes and suspense entries, and the work, purged and invalid-code
 * lists, are shared state gathered while querying and posting and then handed to the report as
 * parameters.
 */
package com.fenvovex.page.gl;

import com.fenvovex.gl.GlTransactionBase;
import com.fenvovex.gl.GlTransactionList;
import com.fenvovex.gl.GlTransferTransaction;
import com.fenvovex.gl.GlWorkTransaction;
import com.fenvovex.page.Page;
import com.fenvovex.rules.BaseValue;
import com.fenvovex.rules.GlTransactionValueBase;
import com.fenvovex.util.DatabaseUtil;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import net.sf.jasperreports.engine.JRException;

import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericEntityException;
import org.ofbiz.entity.model.DynamicViewEntity;
import org.ofbiz.service.GenericDispatcher;
import org.ofbiz.service.GenericServiceException;

public class ExternalJournalUpdatePage extends Page {

    /**
     * Optional filters on GlTransfer rows, read by the query methods at the moment they run, so
     * they must be set before setDelegator or a query call to take effect; when null, the report
     * shows "All" for them.
     */
    private String fiscalYear;
    private String accountingPeriod;
    private String journalCode;
    /**
     * Grouped transfer transactions to choose from; created empty in setDelegator with its
     * contents replaced by each query, so setDelegator must run before any query or posting
     * method.
     */
    GlTransactionList glTransferTransactionList;
    private List<GlWorkTransaction> glWorkTransactionList; // Used to
    // print GL lines
    // in report.
    private List purgedTransactionList;
    /**
     * Collects invalid GL code entries appended during posting; the list object is created with
     * the page and is replaced only through its setter.
     */
    private List<GlTransactionValueBase> invalidGlCodesList = new LinkedList<GlTransactionValueBase>();
    /**
     * postingDone becomes true only after a posting run finishes without a service failure;
     * glCodesValid and suspenseEntryAdded are reset when a post fails; pastDateEntriesFlag is set
     * by queryGlTransferTransactions or getReferenceSpecificTransactionsList when they see a
     * fiscal year below the company's current GL fiscal year.
     */
    private boolean postingDone = false;
    private boolean glCodesValid = true;
    private boolean suspenseEntryAdded = false;
    private boolean pastDateEntriesFlag = false;

    public boolean getIsPostingDone() {
        return postingDone;
    }

    public void setPostingDone(boolean postingDone) {
        this.postingDone = postingDone;
    }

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

    public void setGlCodesValid(boolean glCodesValid) {
        this.glCodesValid = glCodesValid;
    }

    public boolean getAreGlCodesValid() {
        return glCodesValid;
    }

    public void setSuspenseEntryAdded(boolean suspenseEntryAdded) {
        this.suspenseEntryAdded = suspenseEntryAdded;
    }

    public boolean getIsSuspenseEntryAdded() {
        return suspenseEntryAdded;
    }

    public void setPastDateEntriesFlag(boolean pastDateEntriesFlag) {
        this.pastDateEntriesFlag = pastDateEntriesFlag;

    }

    public boolean getIsPastDateEntriesFlag() {
        return pastDateEntriesFlag;
    }

    public List<GlWorkTransaction> getGlWorkTransactionList() {
        return glWorkTransactionList;
    }

    public void setGlWorkTransactionList(
            List<GlWorkTransaction> glWorkTransactionList) {
        this.glWorkTransactionList = glWorkTransactionList;
    }

    public List getPurgedTransactionList() {
        return purgedTransactionList;
    }

    public void setPurgedTransactionList(List purgedTransactionList) {
        this.purgedTransactionList = purgedTransactionList;
    }

    public void setGlTransferTransactionList(
            GlTransactionList glTransferTransactionList) {
        this.glTransferTransactionList = glTransferTransactionList;
    }

    public GlTransactionList getGlTransferTransactionList() {
        return glTransferTransactionList;
    }

    public List<GlTransactionValueBase> getInvalidGlCodesList() {
        return invalidGlCodesList;
    }

    public void setInvalidGlCodesList(List<GlTransactionValueBase> invalidGlCodesList) {
        this.invalidGlCodesList = invalidGlCodesList;
    }

    /**
     * Sets delegator and query GL Transfer transaction. Transfer transactions
     * are grouped by year/period/journal before they are returned.
     *
     * @param delegator
     */
    public void setDelegator(GenericDelegator delegator) {
        // The base class receives the delegator first, because the query below passes
        // getDelegator() into every GlTransferTransaction it builds.
        super.setDelegator(delegator);
        setPostingDone(false);
        // Both lists are rebuilt before querying: queryGlTransferTransactions writes into
        // glTransferTransactionList through its getter and would throw NullPointerException on a
        // first call if it were still null.
        glTransferTransactionList = new GlTransactionList();
        glWorkTransactionList = new LinkedList<GlWorkTransaction>();

        try {
            // Entity errors are rethrown as the unchecked IllegalStateException, since this setter
            // declares no checked exceptions.
            queryGlTransferTransactions();
        } catch (GenericEntityException ex) {
            throw new IllegalStateException(ex);
        }
        setLandscape(true);
        setReportFileName("glExternalJournalUpdate.jasper");
        setReportType("generalLedgerExternalUpdate");
    }

    /**
     * Over Ride setCurrentList to add companyInfo, databaseUtil and
     * Delegator to the list of parameter which will be available to the Report
     *
     * @param list
     */
    public void setCurrentList(List list) {
        super.setCurrentList(list);
        addParameter("companyInfo", getCompanyInfo());
        addParameter("databaseUtil", getDatabaseUtil());
        addParameter("delegator", getDelegator());
    }

    /**
     * Splits one grouped transfer transaction into one GlTransferTransaction per distinct
     * reference within its fiscal year, accounting period and journal. It repeats the grouped
     * query of queryGlTransferTransactions with reference added to the grouping and select list,
     * and applies the same source and past-year marking to each result. An empty list comes back
     * when no rows match, and the caller then posts nothing for that group.
     */
    public List<GlTransferTransaction> getReferenceSpecificTransactionsList(GlTransferTransaction glTransferTransactionLarge) throws GenericEntityException {
        List<GlTransferTransaction> referenceSpecific = new LinkedList<GlTransferTransaction>();

        List conditions = new LinkedList();
        DatabaseUtil databaseUtil = getDatabaseUtil();
        // Filters come from the passed group, not from the page fields, so only rows of that one
        // year, period and journal are considered.
        databaseUtil.addToConditionString("GlTransfer", "fiscalYear", glTransferTransactionLarge.getFiscalYear(), conditions, false, false);
        databaseUtil.addToConditionString("GlTransfer", "accountingPeriod", glTransferTransactionLarge.getAccountingPeriod(), conditions, false, false);
        databaseUtil.addToConditionString("GlTransfer", "journalCode", glTransferTransactionLarge.getJournalCode(), conditions, true, true);
        System.out.println("Re-Query for fix GLGTRF WITH CONDITIONS: " + conditions);
        // This plain fetch only feeds the size printed to standard output; the grouped rows come
        // from the view query built below.
        List transferList = databaseUtil.getList("GlTransfer", conditions);
        System.out.println("Result SIZE: " + transferList.size());

        // Creating DVE for grouping records by JournalCode, FiscalYear , AccountingPeriod, Reference and Count the number of transactions in each group.
        List groupByList = new LinkedList();
        groupByList.add("journalCode");
        groupByList.add("fiscalYear");
        groupByList.add("accountingPeriod");
        groupByList.add("reference");

        Map functionMap = new HashMap();
        functionMap.put("journalCode", "count");

        // Dynamic view over GlTransfer aliased GLT, grouped by the four fields; the extra alias
        // counts lineNumber per group as countField. Example: five rows in one journal, year and
        // period spread across references A and B give two result rows.
        DynamicViewEntity dve = databaseUtil.getStarterDve("GlTransferView", "GlTransfer", "GLT", groupByList);
        dve.addAlias("GLT", "countField", "lineNumber", "countField", Boolean.FALSE, Boolean.FALSE, "count");

        List selectList = new LinkedList();
        selectList.add("journalCode");
        selectList.add("fiscalYear");
        selectList.add("accountingPeriod");
        selectList.add("reference");
        selectList.add("countField");

        List orderBy = new LinkedList();
        orderBy.add("fiscalYear");
        orderBy.add("accountingPeriod");
        orderBy.add("journalCode");

        Map queryParams = new HashMap();
        queryParams.put("dve", dve);
        queryParams.put("conditions", conditions);
        queryParams.put("orderBy", orderBy);
        queryParams.put("fieldsToSelect", selectList);

        // Each result row is one distinct journal, year, period and reference, ordered by year,
        // period, then journal.
        List glTransferWorkList = databaseUtil.getList(queryParams);

        if (glTransferWorkList.size() > 0) {
            for (int i = 0; i < glTransferWorkList.size(); i++) {
                BaseValue glTransferValue = (BaseValue) glTransferWorkList.get(i);

                String fiscalYearDve = glTransferValue.getString("fiscalYear");
                String accountingPeriodDve = glTransferValue.getString("accountingPeriod");
                String journalCodeDve = glTransferValue.getString("journalCode");
                String referenceDve = glTransferValue.getString("reference");
                System.out.println(" GLTransfer Transaction FY- " + fiscalYearDve + " AP- " + accountingPeriodDve + " Jour.- " + journalCodeDve);

                // The five-argument constructor carries the reference, so each object stands for
                // the rows of just that reference; source is fixed at "50" as in the other
                // queries.
                GlTransferTransaction glTransferTransaction = new GlTransferTransaction(getDelegator(), fiscalYearDve, accountingPeriodDve, journalCodeDve, referenceDve);
                glTransferTransaction.setSource("50");

                System.out.println("CHECKING FOR YEAR - " + glTransferTransaction.getFiscalYear() + " GL YR " + getCompanyInfo().getCurrentGlFiscalYear());
                // Marks the part as past-year when its fiscal year is numerically below the
                // company's current GL fiscal year; e.g. "7" parses to 7, below a current year of
                // 8, so both the transaction and the page flag are set. A non-numeric or null
                // fiscal year throws NumberFormatException out of this method.
                if (Integer.parseInt(glTransferTransaction.getFiscalYear()) < getCompanyInfo().getCurrentGlFiscalYear()) {
                    glTransferTransaction.setIsPastYearTransaction(true);
                    setPastDateEntriesFlag(true);
                }
                referenceSpecific.add(glTransferTransaction);
            }
        }
        return referenceSpecific;
    }

    /**
     * Wraps a transfer transaction in a new GlWorkTransaction built with the page's delegator, and
     * returns null for a null input. Within this class the inputs come from
     * getReferenceSpecificTransactionsList, whose entries are always newly constructed and so
     * never null.
     */
    public GlWorkTransaction createGlWorkTranFromTransferTran(GlTransferTransaction glTransferTransaction) throws GenericEntityException {

        if (glTransferTransaction != null) {
            GlWorkTransaction glWorkTransaction = new GlWorkTransaction(getDelegator(), glTransferTransaction);
            return glWorkTransaction;
        }
        return null;
    }

    /**
     * Posts General Ledger Transfer transaction to Gl Work Transaction.
     */
    private void postGlTransferTransaction(GenericDispatcher dispatcher, GlTransferTransaction glTransferTransaction, GlWorkTransaction glWorkTransaction) throws GenericServiceException {
        // Post transfer transaction.
        Map params = new HashMap();
        params.put("glTransferTransaction", glTransferTransaction);
        params.put("glWorkTransaction", glWorkTransaction);
        // runSync blocks until the service returns; a service failure surfaces as
        // GenericServiceException, which postSelectedTransferTransactions uses to stop the whole
        // run.
        dispatcher.runSync("glTransferService.postTransaction", params);
    }

    /**
     * Posts selected transactions in transfer file into Current Transaction
     * File.
     *
     * @throws GenericEntityException
     * @throws JRException
     */
    public void postSelectedTransferTransactions(GenericDispatcher dispatcher) throws GenericEntityException, JRException {

        // Remove all the old transactions for this initialization. So start clean.
        getGlWorkTransactionList().clear();
        // A fresh purged list per run keeps items gathered in an earlier run out of this report.
        purgedTransactionList = new LinkedList();

        // Loop to process all transfer transactions
        for (int i = 0; i < getGlTransferTransactionList().getGlTransactionCount(); i++) {
            // Each entry is a year/period/journal group from the last query; the cast holds for
            // lists filled by this class's query methods, which only add GlTransferTransaction
            // objects.
            GlTransferTransaction glTransferTransaction = (GlTransferTransaction) getGlTransferTransactionList().getGlTransactionList().get(i);

            // only process selected transfer transactions
            if (glTransferTransaction.getIsSelected()) {
                // Each selected group is re-queried and split by reference, so one selected group
                // can yield several posts; groups not selected are skipped untouched.
                List<GlTransferTransaction> convertedTransactions = getReferenceSpecificTransactionsList(glTransferTransaction);

                for (int j = 0; j < convertedTransactions.size(); j++) {
                    GlTransferTransaction glTransferTransactionConv = convertedTransactions.get(j);
                    GlWorkTransaction glWorkTransaction = createGlWorkTranFromTransferTran(glTransferTransactionConv);

                    try {
                        // Post transaction in Transfer file to Work file.
                        postGlTransferTransaction(dispatcher, glTransferTransactionConv, glWorkTransaction);

                        // Add the record to the processed list.
                        getGlWorkTransactionList().add(glWorkTransaction);

                        // If transfer transactions are in past then add it to the purged transaction list for showing in the report.
                        if (glTransferTransactionConv.getIsPastYearTransaction()) {
                            List glWorks = glTransferTransactionConv.getGlWorks();
                            purgedTransactionList.addAll(glWorks);
                        }

                        // If GL codes are not valid mark as invalid GL codes exists.
                        if (!glTransferTransactionConv.getAreGlCodesValid()) {
                            setGlCodesValid(false);
                            // Entries are appended, so the report lists invalid codes from every
                            // posted transaction in the run, not only the last.
                            getInvalidGlCodesList().addAll(glTransferTransactionConv.getInvalidGlCodesList());
                        }

                        // Step check for suspense entry created.
                        if (glWorkTransaction.getIsSuspenseEntryAdded()) {
                            setSuspenseEntryAdded(true);
                        }
                    } catch (GenericServiceException gse) {
                        // A failing post ends the whole run at once: remaining transactions are
                        // not posted, postingDone stays false and the report parameters below are
                        // not set. Work transactions posted before the failure stay in
                        // glWorkTransactionList, and pastDateEntriesFlag, purgedTransactionList
                        // and invalidGlCodesList keep what was gathered.
                        setPostingDone(false);
                        // reset flags
                        setGlCodesValid(true);
                        setSuspenseEntryAdded(false);

                        System.out.println("Failed to post transaction from GlTransfer to GlWork :" + gse.getMessage());
                        return;
                    }
                }//end of inner for
            }
        }//end of outer for
        // Set that posting is done.
        setPostingDone(true);
        // Setting the current list for that will be printed on the report.
        setCurrentList(getGlWorkTransactionList());
        // Set that the report page is a permanent report.
        setPermanent("P");
        // The following will add the list of transactions from each company
        // to be sent to the report .jrxml file.
        addParameter("workTransactionList", getGlWorkTransactionList());
        addParameter("purgedTransactionList", getPurgedTransactionList());
        addParameter("invalidGlCodesList", getInvalidGlCodesList());

        // A null filter appears as "All" in the report; a set filter appears as its own value.
        addParameter("journalCodes", getJournalCode() == null ? "All" : getJournalCode());
        addParameter("fiscalYears", getFiscalYear() == null ? "All" : getFiscalYear());
        addParameter("accountingPeriods", getAccountingPeriod() == null ? "All" : getAccountingPeriod());
        addParameter("isSuspenseEntryAdded", new Boolean(getIsSuspenseEntryAdded()));
        // The report receives the negation, so areGlCodesInvalid is true once the loop set
        // glCodesValid to false for a posted transaction with invalid codes.
        addParameter("areGlCodesInvalid", new Boolean(!getAreGlCodesValid()));
        // isPurged comes from pastDateEntriesFlag, which is set while querying rather than while
        // posting, so it covers any past-year group seen by queryGlTransferTransactions or
        // getReferenceSpecificTransactionsList.
        addParameter("isPurged", new Boolean(getIsPastDateEntriesFlag()));
        // Build path for report
        getReportPath();
    }

    /**
     * Query GL Transfer transactions and create a List of GlTransferTransaction
     * objects. The objects are grouped in Journal (i.e. Division),
     * Year and period.
     *
     * @throws GenericEntityException
     */
    public void queryGlTransferTransactions() throws GenericEntityException {
        List conditions = new LinkedList();
        DatabaseUtil databaseUtil = getDatabaseUtil();
        // Conditions use the page's fiscalYear, accountingPeriod and journalCode; the journal
        // condition is built with flags (true, true) that differ from the other two, matching
        // getReferenceSpecificTransactionsList.
        databaseUtil.addToConditionString("GlTransfer", "fiscalYear", getFiscalYear(), conditions, false, false);
        databaseUtil.addToConditionString("GlTransfer", "accountingPeriod", getAccountingPeriod(), conditions, false, false);
        databaseUtil.addToConditionString("GlTransfer", "journalCode", getJournalCode(), conditions, true, true);
        System.out.println("Query GLGTRF WITH CONDITIONS: " + conditions);
        List transferList = databaseUtil.getList("GlTransfer", conditions);
        System.out.println("Result SIZE: " + transferList.size());

        // Creating DVE for grouping records by JournalCode, FiscalYear , AccountingPeriod and Count the number of transactions in each group.
        List groupByList = new LinkedList();
        groupByList.add("journalCode");
        groupByList.add("fiscalYear");
        groupByList.add("accountingPeriod");

        Map functionMap = new HashMap();
        functionMap.put("journalCode", "count");

        // Grouping stops at journal, year and period, so each result row is one selectable group;
        // getReferenceSpecificTransactionsList later splits a group by reference. Example: rows in
        // one journal for year 7, period 3 with references A and B give one row here and two
        // there.
        DynamicViewEntity dve = databaseUtil.getStarterDve("GlTransferView", "GlTransfer", "GLT", groupByList);
        dve.addAlias("GLT", "countField", "lineNumber", "countField", Boolean.FALSE, Boolean.FALSE, "count");

        List selectList = new LinkedList();
        selectList.add("journalCode");
        selectList.add("fiscalYear");
        selectList.add("accountingPeriod");
        selectList.add("countField");

        List orderBy = new LinkedList();
        orderBy.add("fiscalYear");
        orderBy.add("accountingPeriod");
        orderBy.add("journalCode");

        Map queryParams = new HashMap();
        queryParams.put("dve", dve);
        queryParams.put("conditions", conditions);
        queryParams.put("orderBy", orderBy);
        queryParams.put("fieldsToSelect", selectList);

        List glTransferWorkList = databaseUtil.getList(queryParams);

        String fiscalYear;
        String accountingPeriod;
        String journalCode;

        List<GlTransactionBase> transferTransactionList = new LinkedList<GlTransactionBase>();

        if (glTransferWorkList.size() > 0) {
            for (int i = 0; i < glTransferWorkList.size(); i++) {
                BaseValue glTransferValue = (BaseValue) glTransferWorkList.get(i);

                fiscalYear = glTransferValue.getString("fiscalYear");
                accountingPeriod = glTransferValue.getString("accountingPeriod");
                journalCode = glTransferValue.getString("journalCode");
                System.out.println(" GLTransfer Transaction FY- " + fiscalYear + " AP- " + accountingPeriod + " Jour.- " + journalCode);

                // The four-argument constructor has no reference, so the object stands for the
                // whole year/period/journal group.
                GlTransferTransaction glTransferTransaction = new GlTransferTransaction(getDelegator(), fiscalYear, accountingPeriod, journalCode);
                glTransferTransaction.setSource("50");

                System.out.println("CHECKING FOR YEAR - " + glTransferTransaction.getFiscalYear() + " GL YR " + getCompanyInfo().getCurrentGlFiscalYear());
                if (Integer.parseInt(glTransferTransaction.getFiscalYear()) < getCompanyInfo().getCurrentGlFiscalYear()) {
                    glTransferTransaction.setIsPastYearTransaction(true);
                    setPastDateEntriesFlag(true);
                }
                transferTransactionList.add(glTransferTransaction);
            }
        }

        // The list is replaced even when the query returned nothing, leaving it empty so that
        // postSelectedTransferTransactions then posts nothing.
        getGlTransferTransactionList().setGlTransactionList(transferTransactionList);
        getGlTransferTransactionList().setSelected(false);

        // The newly queried records have not been posted yet.
        setPostingDone(false);
    }

    /**
     * Query GL Transfer transactions and create a List of GlTransferTransaction
     * objects. The objects are grouped in Journal (i.e. Division),
     * Year and period.
     *
     * @throws GenericEntityException
     */
    public void queryGlTransferTransactionsSummary() throws GenericEntityException {
        // Same flow as queryGlTransferTransactions, but with a reference condition added and far
        // finer grouping, by division, GL code, year, period, type, date, source, journal and
        // memo.
        List conditions = new LinkedList();
        DatabaseUtil databaseUtil = getDatabaseUtil();
        databaseUtil.addToConditionString("GlTransfer", "fiscalYear", getFiscalYear(), conditions, false, false);
        databaseUtil.addToConditionString("GlTransfer", "accountingPeriod", getAccountingPeriod(), conditions, false, false);
        databaseUtil.addToConditionString("GlTransfer", "journalCode", getJournalCode(), conditions, true, true);
        // The fourth condition filters on reference with the literal value "!SUMMARY" and the same
        // flags as the journal condition.
        databaseUtil.addToConditionString("GlTransfer", "reference", "!SUMMARY", conditions, true, true);

        System.out.println("Query - Summary GLGTRF WITH CONDITIONS: " + conditions);
        List transferList = databaseUtil.getList("GlTransfer", conditions);
        System.out.println("Result SIZE: " + transferList.size());

        // Creating DVE for grouping records by division, GL code, year, period, type, date, source, journal and memo and Count the number of transactions in each group.
        List groupByList = new LinkedList();
        groupByList.add("divisionCode");
        groupByList.add("glCode");
        groupByList.add("fiscalYear");
        groupByList.add("accountingPeriod");
        groupByList.add("transactionType");
        groupByList.add("transactionDate");
        groupByList.add("source");
        groupByList.add("journalCode");
        groupByList.add("memo");
        

        Map functionMap = new HashMap();
        functionMap.put("journalCode", "count");

        // Because grouping includes division, GL code, type, date, source and memo, several result
        // rows can share one year, period and journal; each still becomes its own
        // GlTransferTransaction below, so the list may hold several objects with the same year,
        // period and journal.
        DynamicViewEntity dve = databaseUtil.getStarterDve("GlTransferView", "GlTransfer", "GLT", groupByList);
        dve.addAlias("GLT", "countField", "lineNumber", "countField", Boolean.FALSE, Boolean.FALSE, "count");

        List selectList = new LinkedList();
        selectList.add("divisionCode");
        selectList.add("glCode");
        selectList.add("fiscalYear");
        selectList.add("accountingPeriod");
        selectList.add("transactionType");
        selectList.add("transactionDate");
        selectList.add("source");
        selectList.add("journalCode");
        selectList.add("memo");
        selectList.add("countField");

        List orderBy = new LinkedList();
        orderBy.add("divisionCode");
        orderBy.add("glCode");
        orderBy.add("fiscalYear");
        orderBy.add("accountingPeriod");
        orderBy.add("transactionType");
        orderBy.add("transactionDate");
        orderBy.add("source");
        orderBy.add("journalCode");
        orderBy.add("memo");        

        Map queryParams = new HashMap();
        queryParams.put("dve", dve);
        queryParams.put("conditions", conditions);
        queryParams.put("orderBy", orderBy);
        queryParams.put("fieldsToSelect", selectList);

        List glTransferWorkList = databaseUtil.getList(queryParams);

        String fiscalYear;
        String accountingPeriod;
        String journalCode;

        List<GlTransactionBase> transferTransactionList = null;

        // Unlike queryGlTransferTransactions, an empty result leaves glTransferTransactionList and
        // postingDone as they were, since the list is replaced only inside this branch.
        if (glTransferWorkList.size() > 0) {
            transferTransactionList = new LinkedList<GlTransactionBase>();
            for (int i = 0; i < glTransferWorkList.size(); i++) {
                BaseValue glTransferValue = (BaseValue) glTransferWorkList.get(i);

                fiscalYear = glTransferValue.getString("fiscalYear");
                accountingPeriod = glTransferValue.getString("accountingPeriod");
                journalCode = glTransferValue.getString("journalCode");
                System.out.println(" GLTransfer Transaction FY- " + fiscalYear + " AP- " + accountingPeriod + " Jour.- " + journalCode);

                // Only year, period and journal reach the transaction; the other grouped fields
                // are not passed on, and no past-year check is made here.
                GlTransferTransaction glTransferTransaction = new GlTransferTransaction(getDelegator(), fiscalYear, accountingPeriod, journalCode);
                glTransferTransaction.setSource("50");
                
                transferTransactionList.add(glTransferTransaction);
            }

            getGlTransferTransactionList().setGlTransactionList(transferTransactionList);
            getGlTransferTransactionList().setSelected(false);

            // The newly queried records have not been posted yet.
            setPostingDone(false);
        }
    }
}
