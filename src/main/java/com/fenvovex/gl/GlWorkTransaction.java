/*
 * Builds and edits a general-ledger work journal held in memory as an ordered list of GlWork
 * entity values (the inherited glWorks list) that share one set of header fields: journal code,
 * sequential journal id, fiscal year, accounting period, transaction date, source, origin and
 * transaction type. Constructors reload saved rows, start an empty journal through init, copy
 * lines from a transfer transaction, or expand a recurring journal template. Lines are added,
 * replaced or deleted by methods that stamp each line with the header as it stands at that moment,
 * so header setters must run before lines are added. The static saveTransaction and
 * deleteTransaction take the transaction from a service argument map and write or remove every
 * held line through the delegator.
 */
package com.fenvovex.gl;

import com.fenvovex.rules.BaseValue;
import com.fenvovex.rules.CompanyInfo;
import com.fenvovex.rules.GeneralLedgerValue;
import com.fenvovex.rules.GlJournalValue;
import com.fenvovex.rules.GlTransactionValueBase;
import com.fenvovex.rules.GlTransferValue;
import com.fenvovex.rules.GlWorkValue;

import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.ofbiz.base.util.Debug;
import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericEntityException;
import org.ofbiz.service.DispatchContext;
import org.ofbiz.service.ServiceUtil;

/**
 * Extends GlTransactionBase, which supplies the glWorks list, the header getters and setters,
 * calculateTotals and the credit, debit and amount sums used below.
 */
public class GlWorkTransaction extends GlTransactionBase
{
	private String defaultMemo = null;
	private String defaultReference = null;
	/**
	 * Set to "I" by init; the transfer and recurring constructors then change it to "B". Copied
	 * into every line that is added or replaced.
	 */
	private String origin = null;	
	/**
	 * Recomputed from company info each time getIsFutureDate is called, so a value set through the
	 * setter lasts only until the next read.
	 */
	private boolean isFutureDate = false;
        private boolean isPastDate = false;
	/**
	 * True only after the transfer constructor appends a balancing suspense line as the last list
	 * entry; the getUnbalanced methods and getOrigGlWorkCount use it to leave that line out.
	 */
	private boolean isSuspenseEntryAdded = false;

	// Held Internal Line Number
	private int internalLineNumber = 1;

	// Helper Methods
	public GlJournalValue getGlJournal() throws GenericEntityException
	{
		Map m = new HashMap();

		// Sanity Check
		if(this.getDelegator() != null)
		{
			// Load Journal Value
			m.put("journalCode", this.getJournalCode());
			// Looks the journal up by its code alone through the entity cache; returns null when
			// there is no delegator or no matching row.
			GlJournalValue g = (GlJournalValue) this.getDelegator().findByPrimaryKeyCache("GlJournal", m);
			if(g != null)
			{
				return g;
			} // End If
		} // End If
		return null;
	}

	public String getDefaultMemo()
	{
		return this.defaultMemo;
	}

	public void setDefaultMemo(String defaultMemo)
	{
		this.defaultMemo = defaultMemo;
	}

	public String getDefaultReference()
	{
		return this.defaultReference;
	}

	public void setDefaultReference(String defaultReference)
	{
		this.defaultReference = defaultReference;
	}

	public String getOrigin()
	{
		return this.origin;
	}

	public void setOrigin(String origin)
	{
		this.origin = origin;
	}

	public boolean getIsFutureDate()
	{
            // A GenericEntityException during the check is ignored and the last stored flag is
            // returned. A non-numeric year or period raises NumberFormatException, which this
            // catch does not stop. addNewGlWork calls this once per new line.
            try {
                checkAndSetIfFutureDate();
            } catch (GenericEntityException ge) {
            }
        
            return this.isFutureDate;
	}

	public void setIsFutureDate(boolean isFutureDate)
	{
		this.isFutureDate = isFutureDate;
	}
        
        public void setIsPastDate(boolean isPastDate)
	{
		this.isPastDate = isPastDate;
	}

	public boolean getIsPastDate(){
            // Same handling as getIsFutureDate: entity errors leave the previous flag in place.
            try {
                checkAndSetIfPastDate();
            } catch (GenericEntityException ge){
            }
            return this.isPastDate;
            
        }
	
        public void setIsSuspenseEntryAdded(boolean isSuspenseEntryAdded)
	{
		this.isSuspenseEntryAdded = isSuspenseEntryAdded;
	}
        
	public boolean getIsSuspenseEntryAdded()
	{
            return isSuspenseEntryAdded;
	}
	
	
	public void setInternalLineNumber(int internalLineNumber)
	{
		this.internalLineNumber = internalLineNumber;
	}

	//Constructors
	public GlWorkTransaction(){
		
        }
	/**
	 * Reloads a saved journal by its sequential id. Rows come back ordered by internalLineNumber,
	 * so the first row supplies the header and the last row holds the highest line number; with
	 * rows numbered 1 to 5 the next new line gets 6. When no rows match, the header fields keep
	 * their defaults and calculateTotals is not run.
	 */
	public GlWorkTransaction(GenericDelegator delegator, String seqJournalId) throws GenericEntityException
	{
		setDelegator(delegator);

		//Load glworks
		Map m = new HashMap();
		m.put("seqJournalId", seqJournalId);
                
                List orderBy = new LinkedList();
                orderBy.add("internalLineNumber");
		this.glWorks = delegator.findByAnd("GlWork", m, orderBy);
		
		if(this.glWorks != null && this.glWorks.size() > 0)
		{
			// Use the header fields from loaded entries
			this.setJournalCode(this.glWorks.get(0).getString("journalCode"));
			this.setSeqJournalId(this.glWorks.get(0).getString("seqJournalId"));
			this.setTransactionDate(this.glWorks.get(0).getDate("transactionDate"));
			this.setAccountingPeriod(this.glWorks.get(0).getString("accountingPeriod"));
			this.setFiscalYear(this.glWorks.get(0).getString("fiscalYear"));
			
			// Update Held Seed Number
			this.setInternalLineNumber((int) this.glWorks.get(this.glWorks.size() - 1).getAsLong("internalLineNumber") + 1);
			
			this.calculateTotals();
		} // End If
	}
        
        /**
         * Same reload as the single-key constructor, but a row must also match the journal code,
         * fiscal year and accounting period to be loaded.
         */
        public GlWorkTransaction(GenericDelegator delegator, String seqJournalId, String journalCode, String fiscalYear, String accountingPeriod) throws GenericEntityException
	{
		setDelegator(delegator);

		//Load glworks
		Map m = new HashMap();
		m.put("seqJournalId", seqJournalId);
                m.put("journalCode", journalCode);
                m.put("fiscalYear", fiscalYear);
                m.put("accountingPeriod", accountingPeriod);
                
                List orderBy = new LinkedList();
                orderBy.add("internalLineNumber");
		this.glWorks = delegator.findByAnd("GlWork", m, orderBy);
		
		if(this.glWorks != null && this.glWorks.size() > 0)
		{
			// Use the header fields from loaded entries
			this.setJournalCode(this.glWorks.get(0).getString("journalCode"));
			this.setSeqJournalId(this.glWorks.get(0).getString("seqJournalId"));
			this.setTransactionDate(this.glWorks.get(0).getDate("transactionDate"));
			this.setAccountingPeriod(this.glWorks.get(0).getString("accountingPeriod"));
			this.setFiscalYear(this.glWorks.get(0).getString("fiscalYear"));
			
			// Update Held Seed Number
			this.setInternalLineNumber((int) this.glWorks.get(this.glWorks.size() - 1).getAsLong("internalLineNumber") + 1);
			
			this.calculateTotals();
		} // End If
	}
        
        /**
         * Converts a transfer transaction into a new work journal. init gives it a fresh
         * sequential journal id; origin "B" and type "D" then replace the init defaults. Each
         * transfer line is checked against GeneralLedger and redirected to the company suspense
         * account when its code is unknown; a balancing suspense line is appended when the
         * transfer does not sum to zero. Afterwards the header takes its reference, memo and date
         * from the first work line.
         */
        public GlWorkTransaction(GenericDelegator delegator, GlTransferTransaction glTransferTransaction) throws GenericEntityException
        {
	
		setDelegator(delegator);
                
                this.init(glTransferTransaction.getFiscalYear(),glTransferTransaction.getAccountingPeriod(),
		glTransferTransaction.getJournalCode(), null, null,
		glTransferTransaction.getTransactionDate(), glTransferTransaction.getSource());
                
		this.setOrigin("B");
		this.setTransactionType("D");
                
		List glTransferValueList = glTransferTransaction.getGlWorks();
                
                // Both values are read once before the loop; the business date is used as the
                // update date if a suspense ledger row has to be created.
                Date businessDate = CompanyInfo.getCompanyInfo(this.getDelegator()).getBusinessDate();
                String suspenseGlCode = CompanyInfo.getCompanyInfo(this.getDelegator()).getSuspenseGlCode();
                
        	Debug.log("Began Creating Work Transaction with list length" + glTransferValueList.size());
		
		//Add line items
		for (int j = 0; j < glTransferValueList.size();j++)
		{
			// Load Transfer Entry
			GlTransferValue glTransferValue = (GlTransferValue) glTransferValueList.get(j);
                        String glCode = (String)glTransferValue.getString("glCode");
                       
                        //Check if gl code entry exists
		        Map m = new HashMap();
		        m.put("glCode", glCode); 
        
			// A cached primary-key lookup on the line's GL code decides whether the line can post
			// to its own account.
			BaseValue gl = (GeneralLedgerValue) delegator.findByPrimaryKeyCache("GeneralLedger",m);
                        
                        if (gl == null) {
                            //unknown account - post to the suspense account instead
                            glCode = suspenseGlCode;
                            
                            if (glCode == null) {
                                // Without a suspense code in company info an unknown account
                                // cannot be redirected, so the whole construction fails.
                                throw new GenericEntityException("*** NO SUSPENSE ACCOUNT IN COMPANY INFO***");
                            }
                            
                            m.put("glCode", glCode); 
 
                            // The suspense code is checked in turn; if its ledger row does not
                            // exist, one is created below so later posting finds it.
                            gl = (GeneralLedgerValue) delegator.findByPrimaryKeyCache("GeneralLedger",m);
                            
                            if (gl == null) {
                            //suspense account missing - create it in GeneralLedger
                            Map newSuspenseAc =  new HashMap();          
                            newSuspenseAc.put("glCode", glCode);
                            newSuspenseAc.put("type", Integer.toString(6));  
                            newSuspenseAc.put("description", " SUSPENSE ACCOUNT");  
                            newSuspenseAc.put("monthToDateCredits", new Long(0));      
                            newSuspenseAc.put("monthToDateDebits", new Long(0));  
                            newSuspenseAc.put("yearToDateCredits", new Long(0));      
                            newSuspenseAc.put("yearToDateDebits", new Long(0));  
                            newSuspenseAc.put("controlTransactionCount", new Long(0));      
                            newSuspenseAc.put("nextTranNumber", new Long(1));  
                            newSuspenseAc.put("tranUpdateDate",businessDate);      
                            newSuspenseAc.put("lastUpdatePeriod", new Long(0));  
                            newSuspenseAc.put("lastTransNumber", new Long(0));      
                            newSuspenseAc.put("periodStartBalance", new Long(0));  
                            newSuspenseAc.put("yearStartBalance", new Long(0));      
                            newSuspenseAc.put("periodActivity", new Long(0));  
                            newSuspenseAc.put("yearToDateActivity", new Long(0));      
                            newSuspenseAc.put("balance", new Long(0));  
                            newSuspenseAc.put("vendorHistoryClass", new Long(0));      
                            newSuspenseAc.put("annualBudgetAmount", new Long(0));  
                            newSuspenseAc.put("priorYearBudgetAmount", new Long(0));
                            
                            // The new ledger row starts with zeroed balances, budgets and
                            // counters, next transaction number 1 and the business date as its
                            // update date. createOrStore writes it at once, ahead of any save of
                            // this journal.
                            GeneralLedgerValue newGlSuspenseAc = (GeneralLedgerValue)this.getDelegator().makeValue("GeneralLedger", newSuspenseAc);
                            this.getDelegator().createOrStore(newGlSuspenseAc);
                            }
                        } 
                        
                        //Now create GLWork Transaction of this value of this transfer transaction
			String divisionCode = glTransferValue.getString("divisionCode");
			String reference = glTransferValue.getString("reference");
			String memo = glTransferValue.getString("memo");
			Double entryAmount = glTransferValue.getAsDouble("amount");
                        
                        //select the date from this transfer transaction value to be added to the Work
                        Date transDate = glTransferValue.getDate("transactionDate");
                        // The header date is reset per line because addNewGlWork copies the header
                        // date into each new line; a line without its own date falls back to the
                        // business date.
                        this.setTransactionDate(transDate != null ? transDate : CompanyInfo.getCompanyInfo(this.getDelegator()).getBusinessDate());

			this.addNewGlWork(glCode, divisionCode, memo, reference, entryAmount);
                        if(j%100 == 0){
                            System.out.println("Added entry " + j +" to Glwork GLCODE is " + glTransferValue.getString("glCode") + " amount " + (glTransferValue.getString("amount")));
                        }
                        // Index j is the line just added when the list held no lines before the
                        // loop, since each pass adds exactly one line. Its future-date flag is
                        // then cleared to an empty string, replacing the "1" or "0" that
                        // addNewGlWork set.
                        GlTransactionValueBase glWork =(GlTransactionValueBase)this.getGlWorks().get(j);
                        if(glWork != null){
                           glWork.setString("futureDateFlag", "");
                        }
		} // End For
                
                //check if there is out of balance amount
                if (glTransferTransaction.getSumAmount() != 0.00) {
                    //add a suspense entry
                    String divisionCode = "1";
                    // Example: if the transfer lines sum to 12.50, the suspense line gets -12.50,
                    // so the work lines total zero. The line keeps the transaction date left in
                    // the header by the last loop pass.
                    String memo = "SUSPENSE RECORD - BATCH UPDATE RUN";
                    String reference = "OUTOFBAL";
                    // negate the out of balance amount so the transaction balances
                    Double entryAmount = glTransferTransaction.getSumAmount() * -1;
                    String glCode = CompanyInfo.getCompanyInfo(this.getDelegator()).getSuspenseGlCode();
                    // Reference and division come from the first transfer line. The "OUTOFBAL" and
                    // "1" defaults stay only when that entry is null.
                    if ((GlTransactionValueBase) glTransferTransaction.getGlWorks().get(0) != null){
			reference = ((GlTransactionValueBase) glTransferTransaction.getGlWorks().get(0)).getString("reference");
			divisionCode = ((GlTransactionValueBase) glTransferTransaction.getGlWorks().get(0)).getString("divisionCode");
                    }
			
                    // Now Add
                    this.addNewGlWork(glCode, divisionCode, memo, reference, entryAmount);
                    	// Marks the suspense line as the last entry so the getUnbalanced methods
                    	// can subtract it.
                    	this.setIsSuspenseEntryAdded(true);
                    	System.out.println("Added entry - Out of balance Transfer transaction found - so creating new line to balance");
	
                } //end if suspense entry
                
	
		// Update Held Line Number
		this.setInternalLineNumber((int) this.glWorks.size()+ 1);
		
		//Default Reference And Memo
                this.setDefaultReference(this.glWorks.get(0).getString("reference"));
		// This assumes at least one work line exists; the first line's reference, memo and date
		// become the journal defaults.
		this.setDefaultMemo(this.glWorks.get(0).getString("memo"));
		this.setTransactionDate(this.glWorks.get(0).getDate("transactionDate"));
				
		this.calculateTotals();
		Debug.log("Ended Creating Work Transaction with list length" + glTransferValueList.size());
        }
       
	/**
	 * Starts an empty journal with a new sequential id and origin "I"; lines are added afterwards
	 * with addNewGlWork.
	 */
	public GlWorkTransaction(GenericDelegator delegator, String fiscalYear, String accountingPeriod, String journalCode, String defaultReference, String defaultMemo, Date transactionDate, String source) throws GenericEntityException
	{
		setDelegator(delegator);
		
		//Init
		this.init(fiscalYear,accountingPeriod, journalCode, defaultReference, defaultMemo, transactionDate, source);
	}
        
         /**
          * Builds a journal from a recurring template. Template rows for the given journal code
          * are read in lineNumber order and each becomes a new line stamped with this journal's
          * header, so its year, period and date come from the arguments, not the template.
          */
         public GlWorkTransaction(GenericDelegator delegator, String recurringJournalCode, String fiscalYear, String accountingPeriod, Date transactionDate) throws GenericEntityException
	{
		setDelegator(delegator);
		
		//Init
		this.init(fiscalYear,accountingPeriod, recurringJournalCode, null, null, transactionDate, "20");
                this.setOrigin("B");
                this.setTransactionType("D");
                
                Map m = new HashMap();
		m.put("journalCode", recurringJournalCode);
                
                List orderBy = new LinkedList();
                orderBy.add("lineNumber");
		// The template list is assumed non-null; an empty template leaves the journal without
		// lines and the block below is skipped.
		List glWorkList = delegator.findByAnd("RecurringJournal", m, orderBy);
                
                for(int j = 0; j < glWorkList.size(); ++j){
                    BaseValue recTranValue = (BaseValue) glWorkList.get(j);
                    String glCode = recTranValue.getString("glCode");
                    String divisionCode = recTranValue.getString("divisionCode");
                    String reference = recTranValue.getString("reference");
                    String memo =  recTranValue.getString("memo");
                    Double entryAmount = recTranValue.getAsDouble("amount");
                    this.addNewGlWork(glCode, divisionCode, memo, reference, entryAmount);
                    System.out.println("Added entry " + j +" to Glwork GLCODE is " + recTranValue.getString("glCode") + " amount " + (recTranValue.getString("amount")));
                    // Index j is the line just added when the list started empty; its future-date
                    // flag is cleared as in the transfer constructor.
                    GlTransactionValueBase glWork =(GlTransactionValueBase)this.getGlWorks().get(j);
                     if(glWork != null){
                         glWork.setString("futureDateFlag", "");
                     }
                }
                
		
		// The lines were just stamped from the header, so these reads give back the same values.
		// The counter becomes one past the last line, which matches the value addNewGlWork already
		// advanced it to.
		if(this.glWorks != null && this.glWorks.size() > 0)
		{
			// Use the header fields from loaded entries
			this.setJournalCode(this.glWorks.get(0).getString("journalCode"));
			
			this.setTransactionDate(this.glWorks.get(0).getDate("transactionDate"));
			this.setAccountingPeriod(this.glWorks.get(0).getString("accountingPeriod"));
			this.setFiscalYear(this.glWorks.get(0).getString("fiscalYear"));
			
			// Update Held Seed Number
			this.setInternalLineNumber((int) this.glWorks.get(this.glWorks.size() - 1).getAsLong("internalLineNumber") + 1);
			
			this.calculateTotals();
		} // End If
	}
	
	/**
	 * Sets every header field and draws a new sequential journal id from company info, so each
	 * call allocates another id. Origin defaults to "I"; callers that need another origin set it
	 * afterwards.
	 */
	private void init(String fiscalYear, String accountingPeriod, String journalCode, String defaultReference, String defaultMemo, Date transactionDate, String source) throws GenericEntityException
	{
                this.setFiscalYear(fiscalYear);
		this.setAccountingPeriod(accountingPeriod);
		this.setJournalCode(journalCode);
		this.setDefaultMemo(defaultMemo);
		this.setDefaultReference(defaultReference);
		this.setTransactionDate(transactionDate);
                this.setSource(source);
		
                
		//Generate Journal Sequence Id
		CompanyInfo companyInfo = CompanyInfo.getCompanyInfo(this.getDelegator());
		this.setSeqJournalId(companyInfo.getNextSequentialJournalId());
		this.setOrigin("I");
	}

	/**
	 * Post-increment hands out the current number and then advances it: starting at 1, the first
	 * new line gets 1 and the counter becomes 2.
	 */
	protected int getNextInternalLineNumber()
	{
		return this.internalLineNumber++;
	}
	
	/**
	 * Compares fiscal year first and period only when the years are equal. A null header year or
	 * period falls back to the company's own values. Example with current year 5, period 3:
	 * entered year 6 at any period is future, year 5 period 4 is future, year 5 period 3 is not,
	 * and year 4 is not.
	 */
	private void checkAndSetIfFutureDate() throws GenericEntityException {
            CompanyInfo companyInfo = CompanyInfo.getCompanyInfo(this.getDelegator());
		
            //Check if Future Date - compares entered year/period against the current ones
            int currentFiscalYear = companyInfo.getCurrentGlFiscalYear();
            int enteredFiscalYear = Integer.parseInt( this.getFiscalYear() == null ? companyInfo.getFiscalYear() : this.getFiscalYear());
            
            int currentAccountingPeriod = companyInfo.getCurrentPeriodNumber();
            int enteredAccountingPeriod = Integer.parseInt( this.getAccountingPeriod() == null ? companyInfo.getAccountingPeriod() : this.getAccountingPeriod());
		
            if (currentFiscalYear < enteredFiscalYear)
            {
                    //Treat next year as future date
                    this.setIsFutureDate(true);
            }
            else if (currentFiscalYear == enteredFiscalYear)
            {
		if (currentAccountingPeriod < enteredAccountingPeriod)
            	{
			this.setIsFutureDate(true);
         	} else
		{
			this.setIsFutureDate(false);
		} // End If
            }
            else
            {
            	this.setIsFutureDate(false);
            }
	}  
        
        /**
         * Mirror of the future check. Example with current year 5, period 3: year 4 at any period
         * is past, year 5 period 2 is past, and year 5 period 3 is neither past nor future.
         */
        private void checkAndSetIfPastDate() throws GenericEntityException {
            CompanyInfo companyInfo = CompanyInfo.getCompanyInfo(this.getDelegator());
		
            //Check if Past Date - compares entered year/period against the current ones
            int currentFiscalYear = companyInfo.getCurrentGlFiscalYear();
            int enteredFiscalYear = Integer.parseInt( this.getFiscalYear() == null ? companyInfo.getFiscalYear() : this.getFiscalYear());
            
            int currentAccountingPeriod = companyInfo.getCurrentPeriodNumber();
            int enteredAccountingPeriod = Integer.parseInt( this.getAccountingPeriod() == null ? companyInfo.getAccountingPeriod() : this.getAccountingPeriod());
		
            if (currentFiscalYear > enteredFiscalYear)
            {
                    //Treat previous year as past date
                    this.setIsPastDate(true);
            }
            else if (currentFiscalYear == enteredFiscalYear)
            {
		if (currentAccountingPeriod > enteredAccountingPeriod)
            	{
			this.setIsPastDate(true);
         	} else
		{
			this.setIsPastDate(false);
		} // End If
            }
            else
            {
            	this.setIsPastDate(false);
            }
	}  
        
	/**
	 * Finds the line through the inherited getGlWork by internal line number. The amount is set as
	 * given; unlike addNewGlWork, it is not rounded here, and nothing is written until
	 * saveTransaction.
	 */
	public void updateGlWork(int internalLineNumber, double amount)
	{
		// Load by Line Number
		GlTransactionValueBase glWork = (GlTransactionValueBase) this.getGlWork(internalLineNumber);
		if (glWork == null)
		{
			throw new IllegalStateException("GlWork does not exists");
		} // End If
		
		// Load
		glWork.set("amount", new Double(amount));
	}

	/**
	 * Creates a new in-memory line from the current header plus the given values and appends it;
	 * the next internal line number is used up even if later steps fail. Nothing is stored until
	 * saveTransaction runs.
	 */
	public void addNewGlWork(String glCode, String divisionCode, String memo, String reference, double amount)
	{
		
		//Creat Blank Entry
		Map m = new HashMap();
		
		// Keys
		m.put("journalCode", this.getJournalCode());
		m.put("internalLineNumber", new Long(this.getNextInternalLineNumber()));
		m.put("seqJournalId", this.getSeqJournalId());
		m.put("transactionType",this.getTransactionType());
                m.put("source", this.getSource());
		m.put("fiscalYear", this.getFiscalYear()); //Year could be blank
		m.put("accountingPeriod", this.getAccountingPeriod());
		m.put("transactionDate", this.getTransactionDate());         	
                m.put("origin", this.getOrigin());
		// Populate
		m.put("glCode", glCode);
		m.put("divisionCode", divisionCode);
		m.put("memo", memo);
		m.put("reference", reference);
		// Assign Amount (Rounded to Nearest Cent)
		amount = CompanyInfo.getCompanyInfo(this.getDelegator()).round(2, amount);
		m.put("amount", new Double(amount));
		// Add Transaction Information (Default False)
		m.put("printFlag", this.getIsPrinted() ? "Y" : "N");
                m.put("futureDateFlag", this.getIsFutureDate() ? "1" : "0");
		
		// Make Value
		GlWorkValue glWork = (GlWorkValue) this.getDelegator().makeValue("GlWork", m);
		
		// Hold
		this.glWorks.add(glWork);
	}

        
        /**
         * Linear scan matching each line's internalLineNumber; returns the list position, or -1
         * when no line carries that number.
         */
        public int getWorkIndexFromLine(int lineNumber) throws GenericEntityException
		{
			for (int i = 0; i < this.glWorks.size(); i++)
			{
                            GlWorkValue glWork = (GlWorkValue)this.glWorks.get(i);
                            if ((int)glWork.getAsLong("internalLineNumber") == lineNumber)
				{
                                    return i;
				}
			}

			return -1;
		}
        
        /**
         * Builds a fresh line that keeps the given internal line number and the current header
         * values, then puts it at the same list position as the old line so the line order is
         * preserved.
         */
        public void replaceGlWorkAtLine(int lineNumber, String glCode, String divisionCode, String memo, String reference, double amount) throws GenericEntityException
	{
        	//Creat Blank Entry
		Map m = new HashMap();

		// Keys
		m.put("journalCode", this.getJournalCode());
		m.put("internalLineNumber", new Long(lineNumber));
		m.put("seqJournalId", this.getSeqJournalId());
		m.put("transactionType",this.getTransactionType());
                m.put("source", this.getSource());
		m.put("fiscalYear", this.getFiscalYear()); //Year could be blank
		m.put("accountingPeriod", this.getAccountingPeriod());
		m.put("transactionDate", this.getTransactionDate());         	
                m.put("origin", this.getOrigin());
		// Populate
		m.put("glCode", glCode);
		m.put("divisionCode", divisionCode);
		m.put("memo", memo);
		m.put("reference", reference);
		// Assign Amount (Rounded to Nearest Cent)
		amount = CompanyInfo.getCompanyInfo(this.getDelegator()).round(2, amount);
		m.put("amount", new Double(amount));
		// Add Transaction Information (Default False)
		m.put("printFlag", this.getIsPrinted() ? "Y" : "N");
                m.put("futureDateFlag", this.getIsFutureDate() ? "1" : "0");
		
		// Make Value
		GlWorkValue glWork = (GlWorkValue) this.getDelegator().makeValue("GlWork", m);
	
		//find index of current line and replace the entry there
		int index = this.getWorkIndexFromLine(lineNumber);
		this.glWorks.remove(index);
                this.glWorks.add(index, glWork);
	}

        
        public void deleteGlWork(int lineNumber, boolean reOrder) throws GenericEntityException
		{
			this.glWorks.remove(this.getWorkIndexFromLine(lineNumber));
			// Recompute Line Numbers
			if (reOrder && this.internalLineNumber > 1) 
			{
				for (int i = 0; i < this.glWorks.size(); i++)
				{
                                    GlWorkValue glWork = (GlWorkValue)this.glWorks.get(i);
                                    if (glWork != null) 
                                    {
                                        glWork.set("internalLineNumber", new Long(i + 1));
				    } // End If
                                }
				this.internalLineNumber = this.glWorks.size() + 1;
			}
	}

	// Properties
	
	public boolean getIsPrinted()
	{
		// True as soon as any held line has printFlag "Y"; an empty list gives false.
		boolean tempPrintFlag = false;
                for (int i = 0; i < this.getGlWorks().size(); i++)
		{
			// Load GlWork
			GlWorkValue glWork = (GlWorkValue) this.getGlWorks().get(i);
			// Set Flag
			String flag = glWork.getString("printFlag");
                        if (flag != null && flag.equals("Y")) 
			{
				tempPrintFlag = true;
				// Exit
				break;
			} // End If
		}
		return tempPrintFlag;
	} // Property

	public void setIsPrinted()
	{
		boolean tempPrintFlag = true;
		// Sets printFlag "Y" on every held line in memory only; storage changes when the lines are
		// saved.
		for (int i = 0; i < this.getGlWorks().size(); i++)
		{
			// Load GlWork
			GlWorkValue glWork = (GlWorkValue) this.getGlWorks().get(i);
			glWork.put("printFlag", "Y");
		}
        }
        
        /**
         * Service entry point: reads the GlWorkTransaction from the "glWorkTransaction" argument
         * and writes each held line with createOrStore, so lines that already exist are updated
         * and new ones are inserted.
         */
        public static Map saveTransaction(DispatchContext dctx, Map args) throws GenericEntityException{
            GenericDelegator delegator = dctx.getDelegator();
            
            GlWorkTransaction glWorkTransaction = (GlWorkTransaction)args.get("glWorkTransaction");
            
            List<GlTransactionValueBase> glWorks = glWorkTransaction.glWorks;
            GlWorkValue glWork = null;
            
            for (int i = 0; i < glWorks.size(); i++)
             {
		glWork = (GlWorkValue) glWorks.get(i);
                
                ///find next transaction number
                Map m = new HashMap();
                m.put("glCode", glWork.getString("glCode")); 

                // An uncached read gets the current ledger row. The row's nextTranNumber text is
                // copied as the line's transactionNumber, and "1" is used when that value is
                // missing or not numeric. Lines whose GL code has no ledger row get no
                // transactionNumber.
                GeneralLedgerValue glValue = (GeneralLedgerValue) delegator.findByPrimaryKey("GeneralLedger",m);
                if(glValue != null){
                   String nextTransactonNumberStr = glValue.getString("nextTranNumber");
                   int nextTransaction = 1;
                   try{
                       nextTransaction = Integer.parseInt(nextTransactonNumberStr);
                   } catch (NullPointerException npe){
                       nextTransactonNumberStr = "1";
                   }catch (NumberFormatException nfe) {
                       nextTransactonNumberStr = "1";
                   }
                       glWork.put("transactionNumber", (nextTransactonNumberStr));
                }
                
                System.out.println("SAVING: " + glWork.get("internalLineNumber") + " " + glWork.get("seqJournalId") + " " + glWork.get("journalCode"));
                
		delegator.createOrStore(glWork);
            }
         
            Map response = ServiceUtil.returnSuccess("Success");
            return response;
        }
        
        /**
         * Service entry point: removes the stored row of every line now held by the transaction.
         * Lines already dropped from the list with deleteGlWork are not part of this loop.
         */
        public static Map deleteTransaction(DispatchContext dctx, Map args) throws GenericEntityException {
            GenericDelegator delegator = dctx.getDelegator();
            GlWorkTransaction glWorkTransaction = (GlWorkTransaction)args.get("glWorkTransaction");
            List<GlTransactionValueBase> glWorks = glWorkTransaction.glWorks;
            GlWorkValue glWork = null;
            
            for (int i = 0; i < glWorks.size(); i++)
             {
		glWork = (GlWorkValue) glWorks.get(i);
                System.out.println("REMOVING: " + glWork.get("internalLineNumber") + " " + glWork.get("seqJournalId") + " " + glWork.get("journalCode"));
		delegator.removeValue(glWork);
            }
         
            Map response = ServiceUtil.returnSuccess("Success");
            return response;
        }
        
        public Double getUnbalancedSumCredits(){
            Double sumCredits = new Double(0);
            
            // The balancing line is assumed to still be last, which holds while no lines are added
            // after the transfer constructor finishes.
            if (this.getIsSuspenseEntryAdded()){
                // exclude the trailing suspense entry
                sumCredits = this.getSumCredits() - ((GlTransactionValueBase)this.getGlWorks().get(this.getGlWorkCount()-1)).getCreditAmount();
            }
            else {
                sumCredits = this.getSumCredits();
            }
            
            return sumCredits;
        }
        
        public Double getUnbalancedSumDebits(){
            Double sumDebits = new Double(0);
            
            // Same rule as the credit sum: the trailing suspense line's debit is taken out of the
            // total.
            if (this.getIsSuspenseEntryAdded()){
                // exclude the trailing suspense entry
                sumDebits = this.getSumDebits() - ((GlTransactionValueBase)this.getGlWorks().get(this.getGlWorkCount()-1)).getDebitAmount();
            }
            else {
               sumDebits = this.getSumDebits();
            }
            
            return sumDebits;
        }
        
        public Double getUnbalancedSumAmount(){
            Double sumAmount = new Double(0);
            
            // Example: transfer lines summing to 12.50 plus a -12.50 suspense line give a total of
            // 0, and this returns 0 - (-12.50) = 12.50, the original imbalance.
            if (this.getIsSuspenseEntryAdded()){
                // exclude the trailing suspense entry
                sumAmount = this.getSumAmount() - ((GlTransactionValueBase)this.getGlWorks().get(this.getGlWorkCount()-1)).getAsDouble("amount");
            }
            else {
               sumAmount = this.getSumAmount();
            }
            
            return sumAmount;
        }
        
        public Integer getOrigGlWorkCount(){
            Integer glCount = 0;
            
            // Excludes the appended suspense line, giving the count of lines copied from the
            // transfer.
            if (this.getIsSuspenseEntryAdded()){
                glCount = getGlWorkCount()-1;
            }
            else {
               glCount = getGlWorkCount();
            }
            
            return glCount;
        }

}
