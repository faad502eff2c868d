/*
 * Holds the state of a general ledger journal page and drives its modes: entering or editing one
 * journal transaction line by line, and listing, printing or posting groups of work transactions.
 * A single GlWorkTransaction is the working object. addEntryToTransaction and
 * editEntryInTransaction copy the header and current-line form fields into it, and calculateTotals
 * reads its totals back. The init*Mode methods reset the criteria and the shared lists and then
 * query. queryGlWorkTransactions groups GlWork rows into GlTransactionList groups, the
 * set*AsCurrentList methods pick groups, and setCurrentList flattens their lines into the report
 * list with its parameters. Saving, posting and deleting go through dispatcher services, and
 * saving is skipped for unbalanced transactions.
 */
package com.fenvovex.page.gl;

import com.fenvovex.gl.GlPostTransaction;
import com.fenvovex.gl.GlRecurringTransaction;
import com.fenvovex.gl.GlTransactionBase;
import com.fenvovex.gl.GlTransactionList;
import com.fenvovex.gl.GlWorkTransaction;
import com.fenvovex.page.Page;
import com.fenvovex.rules.BaseValue;
import com.fenvovex.rules.CompanyInfo;
import com.fenvovex.rules.GeneralLedgerValue;
import com.fenvovex.rules.GlJournalValue;
import com.fenvovex.rules.GlWorkValue;
import com.fenvovex.util.DatabaseUtil;
import com.fenvovex.util.LocalizationUtils;
import com.fenvovex.util.MapComparator;
import com.fenvovex.util.SortField;

import java.text.NumberFormat;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.ofbiz.base.util.Debug;
import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericEntityException;
import org.ofbiz.entity.GenericValue;
import org.ofbiz.entity.model.DynamicViewEntity;
import org.ofbiz.service.GenericDispatcher;
import org.ofbiz.service.GenericServiceException;

/** This class is used to represent the necessary information of
 *  the journal entry page.
 *
 */

public class JournalEntryPage extends Page {

    /**
     * Header criteria of the journal. They feed createGlTransaction, are refilled from a loaded
     * transaction by createGlTransactionList, and act as filters in queryGlWorkTransactions.
     */
    private String fiscalYear;
    private String accountingPeriod;
    private Date entryDate;
    private String divisionCode;
    private String journalCode;
    private String reference;
    private String memo;
    /**
     * Copied from the working transaction only by calculateTotals; they are stale until that
     * method runs again after a line changes.
     */
    private double sumDebits;
    private double sumCredits;
    private double sumDifference;
    /**
     * Identifier of the journal transaction. It is copied from the transaction after it is created
     * or loaded, and it is also a query criterion.
     */
    private String seqJournalID;
    /**
     * Defaults set in init and pushed into the working transaction before every add or edit of a
     * line.
     */
    private String origin;
    private String source;
    private String transactionType;
    
	/**
	 * Form values for the single line being added or edited. setEntryDefaults and
	 * setEntryToSpecifiedValues fill them, and addEntryToTransaction and editEntryInTransaction
	 * consume them.
	 */
	private String glCode;
	private String description;
	private String entryReference;
	private String entryMemo;
	private String entryDivisionCode;
	private double amount;
	
	/**
	 * Numeric current fiscal year and period from the company info, set by initEntryMode. The
	 * string fields above carry the values the user actually works with.
	 */
	private int currentFiscalYear;
	private int currentAccountingPeriod;

	/**
	 * Working transaction. init, initEntryMode and initUpdateMode replace it with an empty one,
	 * and the create* methods replace it with a built or loaded one.
	 */
	private GlWorkTransaction glWorkTransaction;
	// copy of the transaction as it was loaded for editing
	protected GlWorkTransaction backupGlWorkTransaction;
	
	/**
	 * Filled by queryTransactions in update mode or by the set*AsCurrentList selectors.
	 * clearAllLists empties it in place.
	 */
	private List<GlWorkTransaction> glWorkTransactionList;
	/**
	 * Filled only by setPostedAsCurrentList.
	 */
	private List<GlPostTransaction> glPostTransactionList;
	// list of Gl Transaction objects assembled to be responsive to the search criteria
	private List<GlTransactionList> glTransactionGroupList;
           
	// journal page modes
    public static final int JOURNAL_DEFAULT_MODE = 1;
	public static final int JOURNAL_ENTRY_MODE = 2;    
	public static final int JOURNAL_UPDATE_MODE = 3;
	public static final int JOURNAL_LIST_MODE = 4;
	public static final int JOURNAL_POST_MODE = 5;
	/**
	 * Set by init before any real mode is chosen. getJournalPageTitle has no case for it, so it
	 * falls to the default title.
	 */
	public static final int JOURNAL_INIT_MODE = -1;
	/**
	 * Shared sentinel: it marks "no row being edited" and is also what getLineNumberOfNext returns
	 * when there is no following line.
	 */
	public static final int INVALID_EDIT_ROW = -1;
	/**
	 * 9.9999999999E8 equals 999,999,999.99.
	 */
	public static final double MAX_ENTRY_AMOUNT_VALUE = 9.9999999999E8;

	/**
	 * Holds one of the JOURNAL_*_MODE values. It selects the title in getJournalPageTitle and the
	 * report mode and type in setCurrentList.
	 */
	private int pageMode;
   
	// determines if the page shows its menu
	private boolean hasMenu = true;
	
	// the current row that is being edited in the GlTransaction edit mode
	private int currentEditRow;
   
	// determines if the page processing has been completed (from a unit of
	// work perspective)
	private boolean actionCompleted = false;
	
	private boolean journalEntryForUpdate = false;
   
	// boolean to determine if all or just the unprinted journal entries will
	// be displayed and posted
	private boolean unprintedJournalsOnly = true;
   
	// boolean that determines if the gl transaction query has already been completed
	private boolean queryCompleted = false;
   
	// flag to indicate that it is a Recurring Journal
	private boolean isRecurringJournal = false;


    // constructor
    public JournalEntryPage(){
        // Report defaults for the journal listing. setCurrentList may later switch the report type
        // for post mode.
        super();
        reportType = "generalLedgerJournal";
        outputType = "B";
        faxOk = "Y";
        textOk = "Y";
    }

    /**
     * Each time a delegator is set, init runs and the page is fully reset. A
     * GenericEntityException from init is rethrown wrapped in an IllegalStateException, so the
     * method's signature stays unchanged.
     */
    @Override
    public void setDelegator(GenericDelegator newDelegator) {
		super.setDelegator(newDelegator);
        try {
	        init();
		} catch (GenericEntityException gee) {
		    throw new IllegalStateException(gee);
		}
    }

    /**
     * Resets the page to its starting state. It must run after a delegator is available, which
     * setDelegator ensures.
     */
    public void init() throws GenericEntityException {
    	setCurrentEditRow(INVALID_EDIT_ROW);
    	setHasMenu(true);
		glWorkTransaction = new GlWorkTransaction();
		setSource("10");
		setOrigin("I");
		setTransactionType("D");
		setLandscape(true);
		setReportFileName("glEntryListNew.jasper");

		// CSV columns are collected in this order and handed to setCsvFields as one list.
		List l = new LinkedList();

		l.add(setCsvField("divisionCode"));
		l.add(setCsvField("glCode"));
		l.add(setCsvField("journalCode"));
		l.add(setCsvField("fiscalYear"));
		l.add(setCsvField("accountingPeriod"));
		l.add(setCsvField("transactionDate"));
		l.add(setCsvField("transactionType"));
		l.add(setCsvField("transactionNumber"));
		l.add(setCsvField("source"));
		l.add(setCsvField("seqJournalId"));
		l.add(setCsvField("reference"));
		l.add(setCsvField("memo"));
		l.add(setCsvField("amount"));

		setCsvFields(l);
        
        // Fresh, non-null lists. clearAllLists and the count getters call methods on them without
        // null checks.
        glPostTransactionList = new LinkedList<GlPostTransaction>();
        glWorkTransactionList = new LinkedList<GlWorkTransaction>();
        glTransactionGroupList = new LinkedList<GlTransactionList>();
		
		// The mode stays in init until a caller chooses a real mode.
		setPageMode(JOURNAL_INIT_MODE);
    }

	/**
	 * Recomputes the transaction's totals first, so the three sums reflect its current lines.
	 * sumDifference takes the transaction's net sum amount. With no transaction, the previous sums
	 * are kept.
	 */
	public void calculateTotals(){
		if (glWorkTransaction != null) {
			glWorkTransaction.calculateTotals();
			sumDifference = glWorkTransaction.getSumAmount();
			sumDebits = glWorkTransaction.getSumDebits();
			sumCredits = glWorkTransaction.getSumCredits();
		}
	}

	
   	/**
   	 * Check if the entered journal code is Recurring
   	 */
   	public boolean getCheckRecurringJournal() throws GenericEntityException {
		// A journal counts as recurring only when its recurring flag is "Y" and its recurring
		// journal list count is above zero. A true result also sets isRecurringJournal, but a
		// false result never clears it; initEntryMode is what resets it.
		Map m = new HashMap();
		m.put("journalCode", getJournalCode());
     
		GlJournalValue value = (GlJournalValue)getDelegator().findByPrimaryKey("GlJournal", m);

		if (value != null && value.getRecurringFlagAsString().equals("Y") && value.getRecurringJournalListCount().intValue()>0) {
			// it is a recurring journal Hence update the working variable
			setIsRecurringJournal(true);
			return true;
		}
			
		return false;
	}
	
   	/**
	 * Check if the recurring journal identified by the entered journal code is posted.
   	 */
    public boolean getIsRecurringJournalPosted() throws GenericEntityException {
		// True only when the journal record exists and both its recurring flag and its posting
		// flag are "Y".
		Map m = new HashMap();
		m.put("journalCode", getJournalCode());
     
		GlJournalValue value = (GlJournalValue)getDelegator().findByPrimaryKey("GlJournal", m);

		if (value != null && value.getRecurringFlagAsString().equals("Y") && value.getPostingFlagAsString().equals("Y")) {
			return true;
		}
		
		return false;
	}

   	/**
	 * Mark the recurring journal identified by the entered journal code as posted
   	 */
   	public void setRecurringJournalPosted() throws GenericEntityException {
		// Looks up the journal record for the entered journal code and may write it back.
		Map m = new HashMap();
		m.put("journalCode", getJournalCode());
     
		GlJournalValue value = (GlJournalValue)getDelegator().findByPrimaryKey("GlJournal", m);

		// Acts only on a recurring journal whose posting flag is currently "N". It writes "1" to
		// postingFlag and stores the record; in every other case nothing is written.
		if (value != null && value.getRecurringFlagAsString().equals("Y") && value.getPostingFlagAsString().equals("N")) {
			// Indicate that a posting has been made
			value.setString("postingFlag", "1");
			getDelegator().store(value);
		}
	}

   /**
    * Replaces the working transaction with a recurring one built from the journal code, year,
    * period and date. The page then takes its seqJournalID from it.
    */
   public void createGlRecurringTransaction() throws GenericEntityException {
      glWorkTransaction = new GlRecurringTransaction(getDelegator(), getJournalCode(), getFiscalYear(), getAccountingPeriod(), getEntryDate());
      setSeqJournalID(glWorkTransaction.getSeqJournalId());
      System.out.println("Created new GlRecurring object");
   }

   // uses the GlWorkTransaction functionality to create a new object
   public void createGlTransaction() throws GenericEntityException {
      // Builds a new working transaction from the header fields. seqJournalID is read back
      // afterwards because the transaction assigns it.
      glWorkTransaction = new GlWorkTransaction(getDelegator(), getFiscalYear(), getAccountingPeriod(), getJournalCode(),
      getReference(), getMemo(), getEntryDate(), getSource());
      System.out.println("Created new GlWorkTransaction object");
      setSeqJournalID(glWorkTransaction.getSeqJournalId());
   }
   
   // creates the journal entries page object based on the data from the seqJournalId
   public void createGlTransactionList(String seqJournalId) throws GenericEntityException {
      // Loads an existing transaction by id and copies its header values onto the page. The
      // division code comes from the session operator, not from the transaction.
      glWorkTransaction = new GlWorkTransaction(getDelegator(), seqJournalId);
      if (glWorkTransaction != null) {
	      setSeqJournalID(glWorkTransaction.getSeqJournalId());
	      setFiscalYear(glWorkTransaction.getFiscalYear());
	      setAccountingPeriod(glWorkTransaction.getAccountingPeriod());
	      setEntryDate(glWorkTransaction.getTransactionDate());
	      setJournalCode(glWorkTransaction.getJournalCode());
	      setDivisionCode(getSessionInfo().getOperator().getString("divisionCode"));
	      // A second, independent load of the same id. It keeps the state as loaded while the
	      // working copy is being edited.
	      backupGlWorkTransaction = new GlWorkTransaction(getDelegator(), seqJournalId);
      }
   }
   
   // indicates if the journal entities are balanced
   public boolean integrityCheck(){
   	// Returns false when there is no working transaction, so a missing transaction never passes as
   	// balanced.
   	if (glWorkTransaction != null)
   		return glWorkTransaction.getIsBalanced();
   	else
   		return false;
   }

   // add the respective entry to the journal entries
   public void addEntryToTransaction() {
   	   // Origin, type and source are pushed onto the transaction before the line is added, so the
   	   // new line is built with the page's current values. Nothing happens without a working
   	   // transaction.
   	   if (glWorkTransaction != null) {
	      glWorkTransaction.setOrigin(getOrigin());
	      glWorkTransaction.setTransactionType(getTransactionType());
	      glWorkTransaction.setSource(getSource());
	      glWorkTransaction.addNewGlWork(getGlCode(), getEntryDivisionCode(), getEntryMemo(), getEntryReference(), getAmount());
   	   }
   }
   
   // returns the number of GlWork entries for the selected transaction
   public int getEntryCount(){
   	// Returns -1, not 0, when there is no working transaction.
   	if (glWorkTransaction != null)
	   	return glWorkTransaction.getGlWorks().size();
	else
		return -1;
   }

   // returns the number of entries for the selected transaction list
   public int getEntryListCount(){
   	// Returns -1 only when the list reference itself is null.
   	if (getGlWorkTransactionList() != null)
	  return getGlWorkTransactionList().size();
	else
	  return -1;
   }

   /**
    * Both work and post transaction lists arrive here. Every element must be a GlTransactionBase,
    * because its GlWorks are what become the report rows.
    */
   @Override
   public void setCurrentList(List l){
      // since some of the list elements are Gl Work and others are Gl Post
      // need to decompose each of the elements into their individual entries
      MapComparator comparator = new MapComparator();
      // The sort keys apply in this order: seqJournalId, then journalCode, fiscal year and
      // accounting period as tie-breakers.
      List sortFields = new LinkedList();
      sortFields.add(new SortField("seqJournalId", (short) 1));
      sortFields.add(new SortField("journalCode", (short) 1));
      sortFields.add(new SortField("fiscalYear", (short) 1));
      sortFields.add(new SortField("accountingPeriod", (short) 1));
      comparator.setFieldList(sortFields);
      
      List newList = new LinkedList();
      for (int i = 0; i < l.size(); i++) {
         // Each transaction is expanded into its individual GlWork lines. For example, two
         // transactions with 3 and 2 lines yield 5 report rows.
         GlTransactionBase glTrans = (GlTransactionBase)l.get(i);
         newList.addAll(glTrans.getGlWorks());
      }
      
      // sort by seqJournalID
      Collections.sort(newList, comparator);
      
      // call the parent method
      super.setCurrentList(newList);
      
      // add the required parameters that are going to go with the report
      addParameter("companyInfo", getCompanyInfo());
      addParameter("databaseUtil", getDatabaseUtil());
      addParameter("delegator", getDelegator());
      // List mode and post mode each set their own report type. Any other mode gets "Ledger
      // Report" and keeps whatever report type is already set.
      String glReportMode = new String();
      if (getIsJournalListMode()){
      	glReportMode = "Transaction List";
      	setReportType("generalLedgerJournal");
      }else if (getIsJournalPostMode()){
      	glReportMode = "Post Report";
      	setReportType("generalLedgerJournalPost");
      }else{
      	glReportMode = "Ledger Report";
      }
      addParameter("reportMode", glReportMode);
   }

   /**
    * Clears the line form for a new entry. The division comes from the header, and the memo and
    * reference come from the transaction's defaults when a transaction exists.
    */
   public void setEntryDefaults(){
   	setAmount(0.0);
   	setGlCode("");
   	setDescription("");
   	setEntryDivisionCode(getDivisionCode());

   	if (glWorkTransaction != null){
   	 	setEntryMemo(getGlWorkTransaction().getDefaultMemo());
   	 	setEntryReference(getGlWorkTransaction().getDefaultReference());
   	}
   }

   /**
    * Maps the internal line number to its index in the transaction's GlWorks and returns the
    * internal line number of the following entry. For example, with 3 entries, index 1 returns the
    * line number at index 2, while index 2 (the last) returns INVALID_EDIT_ROW.
    */
   public int getLineNumberOfNext(int internalLineNumber) throws GenericEntityException {
	  int rowIndex = -1;
	  rowIndex = getGlWorkTransaction().getWorkIndexFromLine(internalLineNumber);

	  if(rowIndex < getEntryCount() - 1) {
		 GlWorkValue glWork = (GlWorkValue)getGlWorkTransaction().getGlWorks().get(rowIndex + 1);
		 return (int)glWork.getAsLong("internalLineNumber");
	  }
	  return JournalEntryPage.INVALID_EDIT_ROW;
   }

   /**
    * Loads the line identified by its internal line number into the form fields. The description
    * is filled from the cached GeneralLedger record; when no record is found, the description
    * keeps its previous value.
    */
   public void setEntryToSpecifiedValues(int internalLineNumber) throws GenericEntityException {
   	GlWorkValue glWork = (GlWorkValue)glWorkTransaction.getGlWorks().get(glWorkTransaction.getWorkIndexFromLine(internalLineNumber));
   	if (glWork != null) {
   		setAmount(glWork.getAsDouble("amount"));
   		setGlCode(glWork.getString("glCode"));
   		setEntryDivisionCode(glWork.getString("divisionCode"));
   		setEntryReference(glWork.getString("reference"));
   		setEntryMemo(glWork.getString("memo"));

		Map m = new HashMap();
		m.put("glCode", getGlCode());
		GeneralLedgerValue gl = (GeneralLedgerValue)getDelegator().findByPrimaryKeyCache("GeneralLedger", m);
		if (gl != null)
			setDescription(gl.getString("description"));
   	}
   }

   /**
    * Same field push as addEntryToTransaction, but the line at currentEditRow is replaced in place
    * instead of a new line being appended.
    */
   public void editEntryInTransaction() throws GenericEntityException {
   	   if (glWorkTransaction != null) {
	      glWorkTransaction.setOrigin(getOrigin());
	      glWorkTransaction.setTransactionType(getTransactionType());
	      glWorkTransaction.setSource(getSource());
	      
	      glWorkTransaction.replaceGlWorkAtLine(getCurrentEditRow(), getGlCode(), getEntryDivisionCode(), getEntryMemo(), getEntryReference(), getAmount());
   	   }
   }

   // removes the entry from the specified Gl transaction object without adding a new one
   public void deleteEntryFromTransaction() {
   	// Runs only for an edit row above zero, so INVALID_EDIT_ROW and 0 do nothing. The negated
   	// actionCompleted flag is passed to deleteGlWork. A GenericEntityException is swallowed,
   	// leaving the transaction as it was.
   	if (getCurrentEditRow() > 0) {
      		try {
			glWorkTransaction.deleteGlWork(getCurrentEditRow(), !getActionCompleted());
   		} catch (GenericEntityException forDoNothing) {
      		}

   	}
   }

	// mark the printed transactions as printed in the GlWork entity
	public void markAsPrinted(GenericDispatcher dispatcher) throws GenericServiceException {
		// The printed flag is set on the working transaction and then stored. Because storing
		// skips unbalanced transactions, the flag of an unbalanced one stays only in memory.
		GlWorkTransaction glWorkTransaction = getGlWorkTransaction();
		if (glWorkTransaction != null){			
			getGlWorkTransaction().setIsPrinted();
			storeGlWorkTransaction(dispatcher);
		}
	}

	public void storeGlWorkTransaction(GenericDispatcher dispatcher) throws GenericServiceException {
		storeGlWorkTransaction(dispatcher, glWorkTransaction);
	}
	
	/**
	 * An unbalanced transaction is silently not saved; no exception tells the caller.
	 */
	public void storeGlWorkTransaction(GenericDispatcher dispatcher, GlWorkTransaction glWorkTransaction) throws GenericServiceException {
   		// only balanced transactions are saved
   		if (glWorkTransaction.getIsBalanced()) {
			Map m = new HashMap();
			m.put("glWorkTransaction", glWorkTransaction);
			dispatcher.runSync("glWorkService.saveTransaction", m);
   		}
	}

	/**
	 * Every element must be a GlWorkTransaction. They are posted one at a time, and a service
	 * exception stops the loop, so the remaining entries are not posted.
	 */
	public void postGlWorkTransactionList(GenericDispatcher dispatcher, List transactionList) throws GenericServiceException {
		for (int i = 0; i < transactionList.size(); i++) {
			System.out.println("Posting Entry - " + (i + 1));
			postGlWorkTransaction(dispatcher, (GlWorkTransaction)transactionList.get(i));
		}
	}

	/**
	 * Loads the work transaction by id and posts it only if it has at least one GlWork line. An
	 * empty or unknown id posts nothing.
	 */
	public void postGlWorkTransaction(GenericDispatcher dispatcher, String seqJournalId) throws GenericEntityException, GenericServiceException {
		// load the work transaction for the given seqJournalId
		GlWorkTransaction glWorkTransaction = new GlWorkTransaction(getDelegator(), seqJournalId);
		if (glWorkTransaction.getGlWorkCount() > 0) {
			System.out.println("Posting Entry - To transaction Table");
			postGlWorkTransaction(dispatcher, glWorkTransaction);
		}
	}
   
   /**
    * Wraps the work transaction in a GlPostTransaction and passes both to the post service. It
    * runs synchronously with a transaction timeout of 200000 seconds and without requiring a new
    * transaction.
    */
   public void postGlWorkTransaction(GenericDispatcher dispatcher, GlWorkTransaction glWorkTransaction) throws GenericServiceException {
		// post the work transaction through the transaction service
		Map m = new HashMap();
		GlPostTransaction glPostTransaction = new GlPostTransaction(glWorkTransaction);
		m.put("glPostTransaction", glPostTransaction);
		m.put("glWorkTransaction", glWorkTransaction);
		dispatcher.runSync("glTransactionService.postTransaction", m, 200000, false);
   }
   
	/**
	 * Deletion goes through the work service; nothing on the page or in its lists changes here.
	 */
	public void deleteGlWorkTransaction(GenericDispatcher dispatcher, GlWorkTransaction glWorkTransaction) throws GenericServiceException {
		Map m = new HashMap();
		m.put("glWorkTransaction", glWorkTransaction);
		dispatcher.runSync("glWorkService.deleteTransaction", m);
	}
	
	/**
	 * Reads each transaction's id from its first GlWork, so every transaction in the list must
	 * hold at least one line.
	 */
	public void removeRowFromCurrentList(String seqJournalId){
		for (int i = 0; i < getGlWorkTransactionList().size(); i++) {
			GlWorkTransaction glWorkTransaction = (GlWorkTransaction)getGlWorkTransactionList().get(i);
			GenericValue value = (GenericValue)glWorkTransaction.getGlWorks().get(0);
			if (value.getString("seqJournalId").equals(seqJournalId)) {
				getGlWorkTransactionList().remove(i);
			}
		}
	}
	
	/**
	 * Rebuilds glTransactionGroupList from GlWork rows grouped per fiscal year, period, journal
	 * code and journal id. The page's header fields act as criteria, and unprintedJournalsOnly
	 * decides which transactions are kept.
	 */
	public void queryGlWorkTransactions() throws GenericEntityException {
		
		clearAllLists();
	 
		List conditions = new LinkedList();
		DatabaseUtil databaseUtil = getDatabaseUtil();
		
		databaseUtil.getList("GlWork", conditions);
		
		List groupByList = new LinkedList();
		List selectList = new LinkedList();
		List orderBy = new LinkedList();
	    Map selectMap = new HashMap();
	    
		selectList.add("fiscalYear");
		selectList.add("accountingPeriod");
		selectList.add("journalCode");
		selectList.add("seqJournalId");
		groupByList.add("fiscalYear");
		groupByList.add("accountingPeriod");
		groupByList.add("journalCode");
		groupByList.add("seqJournalId");
		orderBy.add("fiscalYear");
		orderBy.add("accountingPeriod");
		orderBy.add("journalCode");
		orderBy.add("seqJournalId");
		// Grouping on all four keys returns one row per journal transaction, ordered so that rows
		// of the same year, period and journal code are adjacent; the marker-based grouping below
		// depends on this order.
		DynamicViewEntity dveGroup = databaseUtil.getStarterDve("GlWorkPerJournalView", "GlWork", "GLJW", groupByList);
		
		// Each header value is added as a condition on GlWork. Journal code is the only one passed
		// with different flags.
		databaseUtil.addToConditionString("GlWork", "fiscalYear", getFiscalYear(), conditions, false, false);
		databaseUtil.addToConditionString("GlWork", "accountingPeriod", getAccountingPeriod(), conditions, false, false);
		databaseUtil.addToConditionString("GlWork", "journalCode", getJournalCode(), conditions, true, true);
		databaseUtil.addToConditionString("GlWork", "seqJournalId", getSeqJournalID(), conditions, false, false);

		Debug.log("NEW CONDITIONS: " + conditions);

		GlTransactionList glTransactionList = new GlTransactionList();
		
	    selectMap.put("dve", dveGroup);
	    selectMap.put("conditions", conditions);
	    selectMap.put("orderBy", orderBy);
	    selectMap.put("fieldsToSelect", selectList);
		List glViewList = databaseUtil.getList(selectMap);

		// With no matching rows, the group list stays empty because clearAllLists ran at the
		// start.
		if (glViewList.size()==0) {
			return;
		}
				
		// Markers hold the year, period and journal code of the group being built; the first row
		// starts the first group.
		BaseValue glViewValue = (BaseValue)glViewList.get(0);
		String markerFY = glViewValue.getString("fiscalYear");
		String markerAP = glViewValue.getString("accountingPeriod");
		String markerJC = glViewValue.getString("journalCode");
		
		// For example, rows (2023,01,GJ,1), (2023,01,GJ,2), (2023,02,GJ,3) give one group with ids
		// 1 and 2, then a second group with id 3.
		for (int j = 0; j < glViewList.size(); j++) {
			glViewValue = (BaseValue)glViewList.get(j);
			boolean combo = glViewValue.getString("fiscalYear").equals(markerFY) &&
			   glViewValue.getString("accountingPeriod").equals(markerAP) &&
			   glViewValue.getString("journalCode").equals(markerJC);
			
			// A change of year, period or code closes the current group. An empty group is dropped
			// rather than added, which happens when the filter kept none of its transactions.
			if (!combo) {
				if (glTransactionList.getGlTransactionCount() > 0)
			    	glTransactionGroupList.add(glTransactionList);
			 	glTransactionList = new GlTransactionList();			 	
			 	markerFY = glViewValue.getString("fiscalYear");
				markerAP = glViewValue.getString("accountingPeriod");
				markerJC = glViewValue.getString("journalCode");
            }

            // Each journal id is loaded as a full transaction, one load per row.
            String currentSeqJouralId = glViewValue.getString("seqJournalId");
            GlWorkTransaction glWT = new GlWorkTransaction(getDelegator(), currentSeqJouralId, markerJC, markerFY, markerAP);
            // Unprinted-only mode keeps only unprinted transactions, and otherwise only printed
            // ones are kept. The two kinds are never mixed in one query.
            if (!glWT.getIsPrinted() && getIsUnprintedJournalsOnly())
                glTransactionList.getGlTransactionList().add(glWT);
            else if (glWT.getIsPrinted() && !getIsUnprintedJournalsOnly())
            		glTransactionList.getGlTransactionList().add(glWT);

		}

			// The last group is never closed inside the loop, so it is added here if it kept
			// anything.
			if (glTransactionList.getGlTransactionCount() > 0){
				glTransactionGroupList.add(glTransactionList);
			}
	}

   /**
    * Replaces the work list with the transactions of the selected groups and makes them the report
    * list. The raw Collection cast lets the group's list be added as GlWorkTransaction elements.
    */
   public void setSelectedAsCurrentList() {
   	   setGlWorkTransactionList(new LinkedList<GlWorkTransaction>());
   	   for (int i = 0; i<getGlTransactionGroupList().size(); i++) {
   	   		GlTransactionList glTranList = (GlTransactionList)getGlTransactionGroupList().get(i);
   	   		if (glTranList.isSelected()){
   	   		    getGlWorkTransactionList().addAll((Collection<? extends GlWorkTransaction>) (Collection) glTranList.getGlTransactionList());
   	   		}
   	   }
      	
      	setCurrentList(getGlWorkTransactionList());
   }

   /**
    * Like setSelectedAsCurrentList, but it takes only the unprinted transactions of each selected
    * group.
    */
   public void setUnprintedAndSelectedAsCurrentList(){
      setGlWorkTransactionList(new LinkedList<GlWorkTransaction>());
      for (int i = 0; i<getGlTransactionGroupList().size(); i++) {
         GlTransactionList glTranList = (GlTransactionList)getGlTransactionGroupList().get(i);
         if (glTranList.isSelected()){
            getGlWorkTransactionList().addAll(glTranList.getUnprintedGlTransactionList());
         }
      }
      setCurrentList(getGlWorkTransactionList());
   }

   /**
    * Collects the transactions of groups marked posted into the post list and makes them the
    * report list, which goes through the same flattening in setCurrentList.
    */
   public void setPostedAsCurrentList(){
   	setGlPostTransactionList(new LinkedList<GlPostTransaction>());
   	for (int i = 0; i<getGlTransactionGroupList().size(); i++) {
		GlTransactionList glTranList = (GlTransactionList)getGlTransactionGroupList().get(i);
		if (glTranList.isPosted()){
			getGlPostTransactionList().addAll((Collection<? extends GlPostTransaction>) (Collection) glTranList.getGlTransactionList());
		}
     }
		setCurrentList(getGlPostTransactionList());
   }
   
	/**
	 * Returns 0 when the current list has not been set yet.
	 */
	public int getListEntryCount(){
		return getCurrentList() == null ? 0 : getCurrentList().size();
	}

	/**
	 * Relies on the post list being non-null, which init guarantees unless a null list is set
	 * later.
	 */
	public int getPostListEntryCount(){
		return getGlPostTransactionList().size();
	}

	public int getWorkListEntryCount(){
		return getGlWorkTransactionList().size();
	}
	
	public int getTransactionGroupCount(){
		return getGlTransactionGroupList().size();
	}

	/**
	 * Counts the groups marked selected; 0 when no query has filled the group list.
	 */
	public int getSelectedTransactionGroupCount(){
		int count = 0;
		for (int i =0; i<getGlTransactionGroupList().size(); i++){
			GlTransactionList glTrans = (GlTransactionList)getGlTransactionGroupList().get(i);
			if (glTrans.getIsSelected())
				count++;
		}

		return count;
	}

	public int getPostedTransactionGroupCount(){
		int count = 0;
		for (int i =0; i<getGlTransactionGroupList().size(); i++){
			GlTransactionList glTrans = (GlTransactionList)getGlTransactionGroupList().get(i);
			if (glTrans.isPosted())
				count++;
		}

		return count;
	}
	
	// returns the GlTransactionList object that corresponds to the current edit row
	public GlTransactionList getCurrentDetailTransactionListRow(){
		System.out.println("Edit Row is number :" + getCurrentEditRow() + " and So returning the list");
		return (GlTransactionList)getGlTransactionGroupList().get(getCurrentEditRow() - 1);
	}

   // initializes the query options for list mode
   public void initListMode(boolean resetToUnprinted) {
    	setFiscalYear(null);
      	setAccountingPeriod(null);
      	setJournalCode(null);
      	setSeqJournalID(null);
      
      	// clear the lists before querying
      	clearAllLists();
      	
      	if (resetToUnprinted)
      		setUnprintedJournalsOnly(true);

      	// A failed query is only printed, which leaves the lists empty because they were cleared
      	// first.
      	try {
      		queryGlWorkTransactions();
      	} catch (GenericEntityException gee) {
      		System.out.println("InitListMode: Error in the query for the Transactions");
      	}
      	setActionCompleted(false);
      	setQueryCompleted(false);
		setHasMenu(true);
   }

   /**
    * Same reset as list mode, but unprintedJournalsOnly is set to false, so the query keeps only
    * printed transactions for posting.
    */
   public void initPostMode() {
	   	setFiscalYear(null);
	  	setAccountingPeriod(null);
	  	setJournalCode(null);
	  	setSeqJournalID(null);
      
	  	// clear the lists before querying
	  	clearAllLists();
	  	setUnprintedJournalsOnly(false);
      
	  	try {
	  		queryGlWorkTransactions();
	  	} catch (GenericEntityException gee) {
	  		System.out.println("InitPostMode: Error in the query for the Transactions");
	  	}
	  	setActionCompleted(false);
	  	setQueryCompleted(false);
		setHasMenu(true);
   }
   
   /**
    * Starts a new entry with an empty transaction. The header defaults to the company's current
    * fiscal year, period, today's date and default division, and the journal code is cleared for
    * the user to enter.
    */
   public void initEntryMode() throws GenericEntityException {
   	  glWorkTransaction = new GlWorkTransaction();
   	  clearAllLists();
   	  GenericDelegator delegator = getDelegator();
   	  CompanyInfo companyInfo = CompanyInfo.getCompanyInfo(delegator);
   	  setFiscalYear(Integer.toString(companyInfo.getCurrentGlFiscalYear()));   
   	  getLocalizationUtils();
	  NumberFormat fmt = LocalizationUtils.twoDigitWithZero;
   	  // The period number is formatted with LocalizationUtils.twoDigitWithZero before being stored
   	  // as the string criterion.
   	  setAccountingPeriod(fmt.format(getCompanyInfo().getCurrentPeriodNumber()));
     
   	  setEntryDate(companyInfo.getTodayDate());
   	  setDivisionCode(companyInfo.getDefaultDivision());
   	  setCurrentFiscalYear(companyInfo.getCurrentGlFiscalYear());
   	  setCurrentAccountingPeriod(companyInfo.getCurrentPeriodNumber());
   	  setJournalCode(null);
   	  // Clears any recurring flag left by an earlier getCheckRecurringJournal.
   	  setIsRecurringJournal(false);
   	  setActionCompleted(false);
   	  setHasMenu(true);
   }
   
   /**
    * Clears the criteria and the working transaction, then loads every work transaction through
    * queryTransactions so one can be picked for editing.
    */
   public void initUpdateMode() throws GenericEntityException {
   	  glWorkTransaction = new GlWorkTransaction();
   	  clearAllLists();
   	  setActionCompleted(false);
   	  setHasMenu(true);
   	  
   	  // need to reset all of the values to be selected from list when it is queried
   	  setSeqJournalID(null);
   	  setFiscalYear(null);
   	  setAccountingPeriod(null);
   	  setJournalCode(null);
   	  queryTransactions();
   }

   /**
    * Groups all GlWork rows by journal id and code with no conditions, then loads each id as a
    * full GlWorkTransaction into the work list, ordered by journal id.
    */
   public void queryTransactions() throws GenericEntityException {
      DatabaseUtil databaseUtil = getDatabaseUtil();
      
      List groupByList = new LinkedList();
      groupByList.add("seqJournalId");
      groupByList.add("journalCode");
      DynamicViewEntity dve = databaseUtil.getStarterDve("GlWorkView", "GlWork", "GLW", groupByList);
      // Adds a per-group count of seqJournalId as countField; only the id of each row is used
      // below.
      dve.addAlias("GLW", "countField", "seqJournalId", "countField", Boolean.FALSE, Boolean.FALSE, "count");
      List selectList = new LinkedList();
      selectList.add("seqJournalId");
      selectList.add("journalCode");
      selectList.add("countField");
      List orderBy = new LinkedList();
      orderBy.add("seqJournalId");
      Map m = new HashMap();
      m.put("dve", dve);
      m.put("orderBy", orderBy);
      m.put("fieldsToSelect", selectList);
      List glWorkList = databaseUtil.getList(m);
      List<GlWorkTransaction> transactionList = new LinkedList<GlWorkTransaction>();
      for (int i = 0; i < glWorkList.size(); i++){
         BaseValue glWork = (BaseValue)glWorkList.get(i);
         transactionList.add(new GlWorkTransaction(getDelegator(), glWork.getString("seqJournalId")));
      }
      setGlWorkTransactionList(transactionList);
   }
   
   /**
    * True unless some selected group reports itself as not printed. It is true when nothing is
    * selected or the group list is empty.
    */
   public boolean getAreSelectedEntriesPrinted(){
		for (int i=0; i<getGlTransactionGroupList().size(); i++){
			GlTransactionList glTransList = (GlTransactionList)getGlTransactionGroupList().get(i);
			
			if (!glTransList.getIsPrinted() && glTransList.isSelected())
				return false;
		}

		return true;
	}

	/**
	 * Like getAreSelectedEntriesPrinted, but it tests the group's count of unprinted transactions
	 * rather than its printed flag.
	 */
	public boolean getAreAllSelectedEntriesPrinted(){
		for (int i=0; i<getGlTransactionGroupList().size(); i++){
			GlTransactionList glTransList = (GlTransactionList)getGlTransactionGroupList().get(i);
			
			if (glTransList.getUnprintedTransactionCount()>0 && glTransList.isSelected())
				return false;
		}

		return true;
	}

	/**
	 * Checks every group regardless of selection; true for an empty group list.
	 */
	public boolean getAreAllEntriesPrinted(){
		for (int i=0; i<getGlTransactionGroupList().size(); i++){
			GlTransactionList glTransList = (GlTransactionList)getGlTransactionGroupList().get(i);
			
			if (glTransList.getUnprintedTransactionCount()>0)
				return false;
		}
		
		return true;
	}
	
	/**
	 * Recalculates each group's totals before testing, so the result reflects current amounts. It
	 * returns at the first unbalanced group and is true when there are no groups.
	 */
	public boolean getAreAllEntriesBalanced(){
		for (int i=0; i<getTransactionGroupCount(); i++){
			GlTransactionList glTransactionList = (GlTransactionList)getGlTransactionGroupList().get(i);
			glTransactionList.calculateListTotals();
			if (!glTransactionList.getIsBalanced())		
				return false;
		}
		
		return true;
	}

	/**
	 * Empties the lists in place, so any caller holding these list references also sees them
	 * empty. The current list is null until setCurrentList first runs, hence the check.
	 */
	private void clearAllLists(){
		getGlPostTransactionList().clear();
		getGlWorkTransactionList().clear();
		getGlTransactionGroupList().clear();
		if (getCurrentList() != null){
			getCurrentList().clear();
		}
	}

	/**
	 * Cases 1 to 5 match JOURNAL_DEFAULT_MODE through JOURNAL_POST_MODE. Init mode and any other
	 * value return the plain "journalEntry" key.
	 */
	public String getJournalPageTitle(){
		switch(pageMode){
			case 1: return "journalEntry.title.add";
			case 2: return "journalEntry.title.entry";
			case 3: return "journalEntry.title.modify";
			case 4: return "journalEntry.title.list";
			case 5: return "journalEntry.title.post";
			default: return "journalEntry";
		}
	}

	public boolean getHasMenu() {
		return hasMenu;
	}

	public void setHasMenu(boolean hasMenu) {
		this.hasMenu = hasMenu;
	}

	public int getPageMode() {
		return pageMode;
	}

	public boolean getActionCompleted() {
		return actionCompleted;
	}

	public void setActionCompleted(boolean b) {
		actionCompleted = b;
	}
   
	public void setPageMode(int pageMode) {
		this.pageMode = pageMode;
	}
	
	public boolean getIsJournalDefaultMode(){
		return pageMode == JOURNAL_DEFAULT_MODE;
	}
	
	public boolean getIsJournalEntryMode(){
		return pageMode == JOURNAL_ENTRY_MODE;
	}
	
	public boolean getIsJournalPostMode(){
		return pageMode == JOURNAL_POST_MODE;
	}
	
	public boolean getIsJournalListMode(){
		return pageMode == JOURNAL_LIST_MODE;
	}
	
	public boolean getIsJournalUpdateMode(){
		return pageMode == JOURNAL_UPDATE_MODE;
	}
	
	public boolean getIsJournalInitMode(){
		return pageMode == JOURNAL_INIT_MODE;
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

	public Date getEntryDate() {
		return entryDate;
	}


	public void setEntryDate(Date date) {
		entryDate = date;
	}

	public String getDivisionCode() {
		return divisionCode;
	}

	public String getJournalCode() {
		return journalCode;
	}

	public void setJournalCode(String journalCode) {
		this.journalCode = journalCode;
	}

	public void setDivisionCode(String divisionCode) {
		this.divisionCode = divisionCode;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public String getReference() {
		return reference;
	}

	public void setReference(String reference) {
		this.reference = reference;
	}

	public int getCurrentAccountingPeriod() {
		return currentAccountingPeriod;
	}
	
	public void setCurrentAccountingPeriod(int currentAccountingPeriod) {
		this.currentAccountingPeriod = currentAccountingPeriod;
	}
	
	public int getCurrentFiscalYear() {
		return currentFiscalYear;
	}
	
	public void setCurrentFiscalYear(int currentFiscalYear) {
		this.currentFiscalYear = currentFiscalYear;
	}

	public GlWorkTransaction getGlWorkTransaction() {
		return glWorkTransaction;
	}
	  
	public void setGlWorkTransaction(GlWorkTransaction glWorkTransaction) {
		this.glWorkTransaction = glWorkTransaction;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String string) {
		source = string;
	}


   	public String getGlCode() {
   		return glCode;
   	}

	public void setGlCode(String string) {
		glCode = string;
	}

	public void setDescription(String string){
		description = string;
	}
   
	public String getDescription(){
		return description;
	}

	public double getAmount() {
		return amount;
	}

	public void setAmount(double d) {
		amount = d;
	}

	public String getTransactionType() {
		return transactionType;
	}

	public void setTransactionType(String string) {
		transactionType = string;
	}

   	public String getEntryDivisionCode() {
   		return entryDivisionCode;
   	}

   	public void setEntryDivisionCode(String string) {
   		entryDivisionCode = string;
   	}

	public String getEntryMemo() {
		return entryMemo;
	}

	public void setEntryMemo(String string) {
		entryMemo = string;
	}

	public String getEntryReference() {
		return entryReference;
	}

	public void setEntryReference(String string) {
		entryReference = string;
	}

	public String getOrigin() {
		return origin;
	}

	public void setOrigin(String string) {
		origin = string;
	}

	public double getSumCredits() {
		return sumCredits;
	}
	
	public double getSumDebits() {
		return sumDebits;
	}
	
	public double getSumDifference() {
		return sumDifference;
	}

	public String getSeqJournalID() {
		return seqJournalID;
	}

	public void setSeqJournalID(String string) {
		seqJournalID = string;
	}

	public int getCurrentEditRow() {
		return currentEditRow;
	}

	public void setCurrentEditRow(int i) {
		currentEditRow = i;
	}

	public List<GlPostTransaction> getGlPostTransactionList() {
		return glPostTransactionList;
	}

	public List<GlWorkTransaction> getGlWorkTransactionList() {
		return glWorkTransactionList;
	}

	public void setGlPostTransactionList(List<GlPostTransaction> list) {
		glPostTransactionList = list;
	}

	public void setGlWorkTransactionList(List<GlWorkTransaction> list) {
		glWorkTransactionList = list;
	}

	public List<GlTransactionList> getGlTransactionGroupList() {
		return glTransactionGroupList;
	}

	public void setGlTransactionGroupList(List<GlTransactionList> glTransactionGroupList) {
		this.glTransactionGroupList = glTransactionGroupList;
	}

	public boolean getIsUnprintedJournalsOnly() {
		return unprintedJournalsOnly;
	}

	public void setUnprintedJournalsOnly(boolean b) {
		unprintedJournalsOnly = b;
	}

	public boolean getIsQueryCompleted() {
		return queryCompleted;
	}
	
	/**
	 * True while no row is being edited, which init and the sentinel value signal.
	 */
	public boolean getIsInvalidCurrentEditRow() {
		return getCurrentEditRow() == JournalEntryPage.INVALID_EDIT_ROW;
	}
	
	public void setQueryCompleted(boolean b) {
		queryCompleted = b;
	}
	
	public GlWorkTransaction getBackupGlWorkTransaction() {
		return backupGlWorkTransaction;
	}

	public void setIsRecurringJournal(boolean isRecurringJournal){
		this.isRecurringJournal = isRecurringJournal;
	}

	/**
	 * Only returns the stored flag; it does not consult the journal record the way
	 * getCheckRecurringJournal does.
	 */
	public boolean getIsRecurringJournal() throws GenericEntityException {
	    return this.isRecurringJournal;
	}

	/**
	 * Adds the four query criteria as report parameters. A null or empty criterion is shown as
	 * "Not entered".
	 */
	public void addCriteriaParameters() throws GenericEntityException {
	        getDatabaseUtil();

	        addParameter("fiscalYear", (getFiscalYear() == null || getFiscalYear().isEmpty()) ? "Not entered" : getFiscalYear());
	        addParameter("accountingPeriod", (getAccountingPeriod() == null || getAccountingPeriod().isEmpty()) ? "Not entered" : getAccountingPeriod());
	        addParameter("journalCode", (getJournalCode() == null || getJournalCode().isEmpty()) ? "Not entered" : getJournalCode());
	        addParameter("seqJournalId", (getSeqJournalID() == null || getSeqJournalID().isEmpty()) ? "Not entered" : getSeqJournalID());
	}
}
