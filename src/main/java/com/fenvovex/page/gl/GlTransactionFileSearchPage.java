/*
 * Search page for general-ledger transactions. setDelegator triggers init, which creates empty
 * holders and sets the report type, base parameters and CSV columns. searchTransactions first
 * finds GeneralLedger accounts matching the account criteria. It then runs one GlTransaction query
 * per account, using the transaction criteria plus that account's code. Accounts with matching
 * rows are kept, and their rows are added to one combined holder. The combined rows are then
 * sorted by GL code and the chosen sort fields and become the current list. The setCurrentList
 * override publishes the criteria text, sort text and combined totals as report parameters. Most
 * getters and setters carry search criteria for these queries.
 */
package com.fenvovex.page.gl;

import com.fenvovex.gl.GlAccountList;
import com.fenvovex.gl.GlAccountTransaction;
import com.fenvovex.page.Page;
import com.fenvovex.rules.GeneralLedgerValue;
import com.fenvovex.util.DatabaseUtil;
import com.fenvovex.util.MapComparator;
import com.fenvovex.util.SortField;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericEntityException;
import org.ofbiz.entity.condition.EntityCondition;
import org.ofbiz.entity.condition.EntityConditionList;
import org.ofbiz.entity.condition.EntityJoinOperator;

public class GlTransactionFileSearchPage extends Page {

	/**
	 * Holds only the accounts that had at least one matching transaction in the latest search.
	 */
	private	GlAccountList		glAccountList;
	/**
	 * Combined transactions from every kept account; its totals feed the totalCredits,
	 * totalDebits, totalAmount and totalTransactions parameters.
	 */
	private	GlAccountTransaction	megaGlTransactionList;
	private	boolean			queryCompleted = false;
	/**
	 * Initialised true, but init sets it to false.
	 */
	private	boolean			summaryViewMode = true;
	private	GeneralLedgerValue		selectedAccount = null;
	/**
	 * Comma-separated GlTransaction field names, used both as the query order and as secondary
	 * sort keys after glCode.
	 */
	private	String			sortOrderString = "";
	private String glCode;
	private String description;
	private String type;
	private String transactionType;
	private String transactionNumber;
	private String seqJournalId;
	private String journalCode;
	private String fiscalYear;
	private String accountingPeriod;
	private String memo;
	private String reference;
	private String divisionCode;
	private String transactionDate;
	private String amount;
	/**
	 * Text description of the criteria, set by the caller and passed on as the "querySet"
	 * parameter.
	 */
	private String querySet;
	/**
	 * Set by searchTransactions to the list text of the effective sort, e.g. "[glCode,
	 * transactionDate]".
	 */
	private String orderSet;
	private String displayOption;
	private String reportOption;

	/**
	 * @return boolean
	 */
	public boolean getIsQueryCompleted() {
		return queryCompleted;
	}

	/**
	 * Sets if the list query has already been performed.
	 * 
	 * @param queryCompleted		Whether to set that the query has been completed
	 */
	public void setQueryCompleted(boolean queryCompleted) {
		this.queryCompleted = queryCompleted;
	}

	/**
	 * Gets the SelectedAccount attribute of the GlTransactionFileSearchPage object
	 *
	 * @return    The SelectedAccount value
	 */
	public GeneralLedgerValue getSelectedAccount() {
		return selectedAccount;
	}

	/**
	 * Sets the SelectedAccount page attribute.
	 *
	 * @param selectedAccount   The selected GeneralLedgerValue
	 */
	public void setSelectedAccount(GeneralLedgerValue selectedAccount) {
		this.selectedAccount = selectedAccount;
	}

	/**
	 * @return GlAccountList
	 */
	public GlAccountList getGlAccountList() {
		return glAccountList;
	}

	/**
	 * @param glAccountList
	 */
	public void setGlAccountList(GlAccountList glAccountList) {
		this.glAccountList = glAccountList;
	}

	public String getAccountingPeriod() {
		return accountingPeriod;
	}

	/**
	 * @param accountingPeriod
	 */
	public void setAccountingPeriod(String accountingPeriod) {
		this.accountingPeriod = accountingPeriod;
	}

	/**
	 * @param amount
	 */
	public void setAmount(String amount) {
		this.amount = amount;
	}

	/**
	 * @return String
	 */
	public String getAmount() {
		return amount;
	}

	/**
	 * @return String
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * @param description
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * @return String
	 */
	public String getDivisionCode() {
		return divisionCode;
	}

	/**
	 * @param divisionCode
	 */
	public void setDivisionCode(String divisionCode) {
		this.divisionCode = divisionCode;
	}

	/**
	 * @return String
	 */
	public String getFiscalYear() {
		return fiscalYear;
	}

	/**
	 * @param fiscalYear
	 */
	public void setFiscalYear(String fiscalYear) {
		this.fiscalYear = fiscalYear;
	}

	/**
	 * @return String
	 */
	public String getGlCode() {
		return glCode;
	}

	/**
	 * @param glCode
	 */
	public void setGlCode(String glCode) {
		this.glCode = glCode;
	}

	/**
	 * @return String
	 */
	public String getJournalCode() {
		return journalCode;
	}

	/**
	 * @param memo
	 */
	public void setMemo(String memo) {
		this.memo = memo;
	}
	/**
	 * @return String
	 */
	public String getMemo() {
		return memo;
	}
	/**
	 * @param reference
	 */
	public void setReference(String reference) {
		this.reference = reference;
	}
	/**
	 * @return String
	 */
	public String getReference() {
		return reference;
	}

	/**
	 * @return String
	 */
	public String getSeqJournalId() {
		return seqJournalId;
	}

	/**
	 * @param transactionDate
	 */
	public void setTransactionDate(String transactionDate) {
		this.transactionDate = transactionDate;
	}
	/**
	 * @return String
	 */
	public String getTransactionDate() {
		return transactionDate;
	}

	/**
	 * @param summaryViewMode
	 */
	public void setSummaryViewMode(boolean summaryViewMode) {
		this.summaryViewMode = summaryViewMode;
	}

	/**
	 * @return boolean
	 */
	public boolean getIsSummaryViewMode() {
		return summaryViewMode;
	}

	/**
	 * @param journalCode
	 */
	public void setJournalCode(String journalCode) {
		this.journalCode = journalCode;
	}

	/**
	 * @param seqJournalId
	 */
	public void setSeqJournalId(String seqJournalId) {
		this.seqJournalId = seqJournalId;
	}

	public String getQuerySet() {
		return querySet;
	}		
			
	public void setQuerySet(String querySet) {
		this.querySet = querySet;
	}

	public String getOrderSet() {
		return orderSet;
	}		
			
	public void setOrderSet(String orderSet) {
		this.orderSet = orderSet;
	}

	/**
	 * 	Gets the TransactionType attribute of the GlTransactionFileSearchPage object
	 *
	 *	@return    The TransactionType value
	 */
	public String getTransactionType() {
		return transactionType;
	}

	/**
	 *  Sets the TransactionType page attribute.
	 *
	 *  @param transactionType
	 */
	public void setTransactionType(String transactionType) {
		this.transactionType = transactionType;
	}
 	/**
	 * @return String
	 */
	public String getType() {
		return type;
	}

	/**
	 * @param type
	 */
	public void setType(String type) {
		this.type = type;
	}

 	/**
	 * @return String
	 */
	public String getTransactionNumber() {
		return transactionNumber;
	}

	/**
	 * @param transactionNumber
	 */
	public void setTransactionNumber(String transactionNumber) {
		this.transactionNumber = transactionNumber;
	}

	/**
	 * @return sortOrderString
	 */
	public String getSortOrderString() {
		return sortOrderString;
	}

	/**
	 * @param sortOrderString
	 */
	public void setSortOrderString(String sortOrderString) {
		this.sortOrderString = sortOrderString;
	}

	public GlAccountTransaction getMegaGlTransactionList() {
		return megaGlTransactionList;
	}

	/**
	 * @return String
	 */
	public String getDisplayOption() {
		return displayOption;
	}

	/**
	 * @param displayOption
	 */
	public void setDisplayOption(String displayOption) {
		this.displayOption = displayOption;
	}

	/**
	 * @return String
	 */
	public String getReportOption() {
		return reportOption;
	}

	/**
	 * @param reportOption
	 */
	public void setReportOption(String reportOption) {
		this.reportOption = reportOption;
	}

	/**
	 * Hooks up the delegator and re-initializes the page.
	 *
	 * @param delegator
	 * @throws IllegalStateException
	 */
	@Override
	public void setDelegator(GenericDelegator delegator)
		throws IllegalStateException {

		// The delegator must be in place before init, because init passes it to the combined
		// holder and to the "delegator" parameter. The checked GenericEntityException is rethrown
		// as an IllegalStateException because this method's signature allows only that exception.
		super.setDelegator(delegator);

		try {
			init();
		}
		catch (GenericEntityException gee ) {
			throw new IllegalStateException(gee);
		}

	} // setDelegator()

    /**
     * Every call replaces both holders with new empty ones, which discards earlier results, and
     * switches to detail view. The CSV column order defined here is the order of the text export.
     */
    public void init() throws GenericEntityException {

    	glAccountList = new GlAccountList();
		megaGlTransactionList = new GlAccountTransaction();
		megaGlTransactionList.setDelegator(getDelegator());

		setSummaryViewMode(false);

		setReportType("generalLedgerTransactionSearch");

		addParameter("localizationUtils", getLocalizationUtils());
        addParameter("companyInfo", getCompanyInfo());
        addParameter("delegator", getDelegator());

		outputType = "B";
		textOk = "Y";
		
		List csvFields = new LinkedList();
		csvFields.add(setCsvField("divisionCode"));
		csvFields.add(setCsvField("glCode"));
		csvFields.add(setCsvField("journalCode"));
		csvFields.add(setCsvField("fiscalYear"));
		csvFields.add(setCsvField("accountingPeriod"));
		csvFields.add(setCsvField("transactionDate"));
		csvFields.add(setCsvField("transactionType"));
		csvFields.add(setCsvField("transactionNumber"));
		csvFields.add(setCsvField("source"));
		csvFields.add(setCsvField("seqJournalId"));
		csvFields.add(setCsvField("reference"));
		csvFields.add(setCsvField("memo"));
		csvFields.add(setCsvField("amount"));
		setCsvFields(csvFields);	

    }

	/**
	 * Requires init to have run, normally through setDelegator, because both holders it clears are
	 * created there. Criteria are read from the page's fields at call time.
	 */
	public void searchTransactions() throws GenericEntityException {

		GlAccountTransaction glAcctTransaction;
		List transactionList;
        List accountList;

		DatabaseUtil databaseUtil = getDatabaseUtil();
        EntityCondition entityCondition;
        List whereConditions = new LinkedList();
        List orderBy = new LinkedList();

		getGlAccountList().getGlAccountList().clear();    // drop results of any previous search
		getMegaGlTransactionList().getGlWorks().clear();

		/*
		 *  get all accounts in criteria
		 */
		databaseUtil.addToConditionString("GeneralLedger", "type",        getType(),        whereConditions, false);
		// The account query filters on type, description and GL code only. The resulting
		// conditions are joined with AND, and accounts come back ordered by glCode.
		databaseUtil.addToConditionString("GeneralLedger", "description", getDescription(), whereConditions, false, true) ;
        databaseUtil.addToConditionString("GeneralLedger", "glCode",      getGlCode(),      whereConditions, false, true) ;
        System.out.println("WHERE (GLGMAS) = " + whereConditions);
        
		entityCondition = new EntityConditionList(whereConditions, EntityJoinOperator.AND);
		orderBy.add("glCode");
		accountList = getDelegator().findByConditionCache ("GeneralLedger", entityCondition, null, orderBy);
        System.out.println("LIST SIZE = " + accountList.size());
		
		/*
		 *  get all transactions from each account found and field selection criteria
		 */
		System.out.println("WHERE (GLGTRN) = " + whereConditions);
		
		// sort by the requested columns
		orderBy = new LinkedList();
		// Field names are used exactly as split, with no trimming: "transactionDate,amount" gives
		// two order-by fields.
		String[] orderBys = getSortOrderString().split(",");
		int j=0;
		for(String orderByField : orderBys)
		{
			orderBy.add(orderByField);
		}
		System.out.println("ORDERBY " + orderBy);
		for (int i = 0;  i < accountList.size(); i++) {
            GeneralLedgerValue glAccount = (GeneralLedgerValue) accountList.get(i);
			// The conditions are rebuilt for each account so that the final glCode condition
			// limits the query to that one account. The transaction criteria are the same every
			// time.
			whereConditions = new LinkedList();
 			databaseUtil.addToConditionString("GlTransaction", "fiscalYear",      getFiscalYear(), whereConditions, false,  true);
 			databaseUtil.addToConditionString("GlTransaction", "accountingPeriod",getAccountingPeriod(), whereConditions, false, true);
 			databaseUtil.addToConditionString("GlTransaction", "transactionType", getTransactionType(), whereConditions, true,  true);
 			databaseUtil.addToConditionString("GlTransaction", "memo", getMemo(), whereConditions, false,  true);
 			databaseUtil.addToConditionString("GlTransaction", "reference", getReference(), whereConditions, false,  true);
 			databaseUtil.addToConditionString("GlTransaction", "journalCode", getJournalCode(), whereConditions, false,  true);
 			databaseUtil.addToConditionString("GlTransaction", "seqJournalId", getSeqJournalId(), whereConditions, true,  true);
 			databaseUtil.addToConditionString("GlTransaction", "transactionNumber", getTransactionNumber(), whereConditions, true,  true);
 			databaseUtil.addToConditionString("GlTransaction", "transactionDate", getTransactionDate(), whereConditions, false, false);
 			databaseUtil.addToConditionString("GlTransaction", "amount", getAmount(), whereConditions, false, false);
 			databaseUtil.addToConditionString("GlTransaction", "divisionCode", getDivisionCode(), whereConditions, false, false);
 			databaseUtil.addToConditionString("GlTransaction", "glCode", glAccount.getString("glCode"), whereConditions, false, false);
 
 			System.out.println("WHERE (GLGTRN) code = " + whereConditions);
 			entityCondition = new EntityConditionList(whereConditions, EntityJoinOperator.AND);
            
    		transactionList = getDelegator().findByConditionCache("GlTransaction", entityCondition, null, orderBy);
 			
 			glAcctTransaction = new GlAccountTransaction();
    		glAcctTransaction.setDelegator(getDelegator());
    		glAcctTransaction.setGlWorks(transactionList);
    		// Totals are calculated before the holder is attached, so the account carries its own
    		// sums and a transaction count taken from size().
    		glAcctTransaction.calculateTotals();

    		glAccount.setAccountTransaction(glAcctTransaction);
    		glAccount.setTotalTransactions(glAcctTransaction.size());

			// Accounts with no matching rows are left out of the account list and add nothing to
			// the combined list, even though a holder has been attached to them.
			if (glAccount.getAccountTransaction().getGlWorkCount() > 0) {
				getGlAccountList().getGlAccountList().add(glAccount);
				getMegaGlTransactionList().getGlWorks().addAll(glAcctTransaction.getGlWorks());
			}
    	}

    	// Combined totals are recalculated only after every account's rows have been added.
    	getMegaGlTransactionList().calculateTotals();

		// sort by account and user selected sort criteria
		MapComparator comparator = new MapComparator();
		List sortFields = new LinkedList();
		// The per-account queries are ordered separately, so the merged list is sorted again:
		// glCode first, then each order-by field in sequence. For example, sort string
		// "transactionDate" gives the keys glCode and transactionDate.
		sortFields.add(new SortField("glCode", (short) 1));
		for (int k=0; k < orderBy.size(); k++) {
			sortFields.add(new SortField((String) orderBy.get(k), (short) 1));
		}
		comparator.setFieldList(sortFields);
		Collections.sort(getMegaGlTransactionList().getGlWorks(), comparator);

		// readable sort order for display and reports
		List orderBy2 = new LinkedList();
		orderBy2.add("glCode"); 	// glCode is always sorted first
		// Inserting at index 1 keeps glCode first, which matches the comparator's key order.
		orderBy2.addAll(1, orderBy);  
		setOrderSet(orderBy2.toString());
		// orderSet must be set before this call, because the override publishes it as a parameter.
		setCurrentList(getMegaGlTransactionList().getGlWorks());

	} // searchTransactions

	/**
	 * @param list
	 */
	@Override
	public void setCurrentList(List list) {
		// The totals are read from the combined holder, so its calculateTotals must run before
		// this call, as searchTransactions does.
		super.setCurrentList(list);
		addParameter("querySet",getQuerySet());
		addParameter("orderSet",getOrderSet());
		addParameter("totalCredits",getMegaGlTransactionList().getSumCreditsAsDouble());
		addParameter("totalDebits",getMegaGlTransactionList().getSumDebitsAsDouble());
		addParameter("totalAmount",new Double(getMegaGlTransactionList().getSumAmount()));
		addParameter("totalTransactions",getMegaGlTransactionList().getGlWorkCount());
	}
	
}
