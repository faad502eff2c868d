/*
 * Holds the lines of one recurring journal (entity "RecurringJournal", matched by journalCode) in
 * the inherited glWorks list and edits them in memory by lineNumber. The two-argument constructor
 * loads the stored rows, computes totals and seeds the line counter. addNewGlWork numbers new
 * lines from that counter, while replaceGlWorkAtLine and deleteGlWork find their target through
 * getWorkIndexFromLineRecur. None of these edits touch the store; changes reach it only through
 * the static service methods saveToRecurring (write every held line) and deleteTransaction (remove
 * every held line).
 */
package com.fenvovex.gl;

import com.fenvovex.rules.CompanyInfo;
import com.fenvovex.rules.GlTransactionValueBase;
import com.fenvovex.rules.RecurringJournalValue;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericEntityException;
import org.ofbiz.entity.GenericValue;
import org.ofbiz.service.DispatchContext;
import org.ofbiz.service.ServiceUtil;

public class GlRecurringTransaction extends GlWorkTransaction {

	public GlRecurringTransaction() {
		super();		
	}
	
	public GlRecurringTransaction(GenericDelegator delegator, String recurringJournalCode, 
            String fiscalYear, String accountingPeriod, Date entryDate) throws GenericEntityException {
		super(delegator, recurringJournalCode, fiscalYear, accountingPeriod, entryDate);
	}

	public GlRecurringTransaction(GenericDelegator delegator, String recurringJournalCode) throws GenericEntityException {

		setJournalCode(recurringJournalCode);
        setDelegator(delegator);

        Map m = new HashMap();
        m.put("journalCode", recurringJournalCode);
        // findByAnd is given no order-by, so the list keeps the store's order. The counter seed
        // below reads the last element, so it takes the highest number only when the last row has
        // it; rows 1, 2, 3 in that order seed 4.
        glWorks = delegator.findByAnd("RecurringJournal", m);
        
        // With no rows, totals and the line counter keep their initial values. This constructor
        // never sets fiscal year, period or date.
        if (glWorks.size() > 0) {
        	
        	//Initialize the total amounts
			calculateTotals();
			//get the next line number
			setInternalLineNumber((int)glWorks.get(glWorks.size() -1).getAsLong("lineNumber") + 1);
        }
	}
	
	
	/**
	 * Linear scan that returns the list position of the first line whose lineNumber matches, or -1
	 * when none does. Callers hand the result straight to List.remove, where -1 raises
	 * IndexOutOfBoundsException.
	 */
	public int getWorkIndexFromLineRecur(int lineNumber) throws GenericEntityException {
		int result = -1;

		for (int i = 0; i < glWorks.size(); i++) {
			GlTransactionValueBase glWork = (GlTransactionValueBase)glWorks.get(i);
			if ((int)glWork.getAsLong("lineNumber") == lineNumber)  {
				result = i;
				break;
			}
		}
		return result;
	}
	
	
	/**
	 * Takes the transaction from args under "glRecurringTransaction" and copies eight fields of
	 * each line into a fresh RecurringJournal value. createOrStore then inserts the row or updates
	 * the existing one. Rows deleted only in memory stay in the store.
	 */
	public static Map saveToRecurring(DispatchContext dctx, Map args) throws GenericEntityException {
		
		GenericDelegator delegator = dctx.getDelegator();
		GlRecurringTransaction glRecurringTransaction = (GlRecurringTransaction)args.get("glRecurringTransaction");
		List<GlTransactionValueBase> glWorks = glRecurringTransaction.glWorks;
		
		RecurringJournalValue glWork = null;
		
		for (int i = 0; i < glWorks.size(); i++) {
			// Every held line must be a RecurringJournalValue, or the cast throws
			// ClassCastException.
			glWork = (RecurringJournalValue)glWorks.get(i);
			
			Map value = new HashMap();
			
			value.put("lineNumber", glWork.getAsLong("lineNumber"));
			value.put("journalCode", glWork.getString("journalCode"));
			value.put("amount", glWork.getAsDouble("amount"));
			value.put("glCode", glWork.getString("glCode"));
			value.put("description", glWork.getString("description"));
			value.put("memo", glWork.getString("memo"));
			value.put("reference", glWork.getString("reference"));
			value.put("divisionCode", glWork.getString("divisionCode"));
 
			GenericValue newValue = delegator.makeValue("RecurringJournal", value);
			System.out.println("SAVING TO LEDRJL: "+ glWork.get("lineNumber")+ " " +glWork.get("journalCode")+ " " +glWork.get("amount"));
			delegator.createOrStore(newValue);
		}
		
		Map response = ServiceUtil.returnSuccess("Success");
		return response;
	}	
	
	/**
	 * Removes from the store each line still held in memory. Lines already dropped with
	 * deleteGlWork are not touched, and the in-memory list is left as it is.
	 */
	public static Map deleteTransaction(DispatchContext dctx, Map args) throws GenericEntityException {

		GenericDelegator delegator = dctx.getDelegator();
		GlRecurringTransaction glRecurringTransaction = (GlRecurringTransaction)args.get("glRecurringTransaction");
		List<GlTransactionValueBase> glWorks = glRecurringTransaction.glWorks;
		
		RecurringJournalValue glWork = null;
		
		for (int i = 0; i < glWorks.size(); i++) {
			
			glWork = (RecurringJournalValue)glWorks.get(i);
			
			System.out.println("REMOVING FRM LEDRJL: "+ glWork.get("lineNumber")+ " " +glWork.get("journalCode")+ " " +glWork.get("amount"));		
			delegator.removeValue(glWork);
		}
		
		Map response = ServiceUtil.returnSuccess("Success");
		return response;
	}
	/**
	 * Appends a line in memory with the next counter number and a two-decimal amount. Sums are not
	 * recomputed, so call calculateTotals before reading them.
	 */
	public void addNewGlWork(String glCode, String divisionCode, 
			 String memo, String reference, double amount, String description) {

		Map m = new HashMap();
		
		m.put("journalCode", getJournalCode());
		m.put("lineNumber", new Long(this.getNextInternalLineNumber()));
		m.put("glCode", glCode);
		m.put("divisionCode", divisionCode);
		m.put("memo", memo);
		m.put("reference", reference);
		m.put("description", description);
		
		amount = CompanyInfo.getCompanyInfo(getDelegator()).round(2,amount);
		m.put("amount", new Double(amount));
		
		RecurringJournalValue glWork = (RecurringJournalValue)getDelegator().makeValue("RecurringJournal", m);
		//Adding new record
		glWorks.add(glWork);
	}
	
	/**
	 *  This method takes the fields of a new recurring journal line and a line number and replaces
	 *  the old record at the line number with the new one
	 * @param lineNumber
	 * @param glCode
	 * @param divisionCode
	 * @param memo
	 * @param reference
	 * @param amount
	 * @param description
	 * @throws GenericEntityException
	 */
	public void replaceGlWorkAtLine(int lineNumber, String glCode, String divisionCode, 
			 String memo, String reference, double amount, String description) throws GenericEntityException {

		Map m = new HashMap();
		m.put("journalCode", getJournalCode());
		m.put("lineNumber", new Long(lineNumber));
		m.put("glCode", glCode);
		m.put("divisionCode", divisionCode);
		m.put("memo", memo);
		m.put("reference", reference);
		m.put("description", description);
		
		amount = CompanyInfo.getCompanyInfo(getDelegator()).round(2,amount);
		m.put("amount", new Double(amount));
		
		RecurringJournalValue glWork = (RecurringJournalValue)getDelegator().makeValue("RecurringJournal", m);
		
		// Built value and index are both ready before the list changes. An unknown lineNumber
		// gives -1, and the remove below then throws.
		int index = getWorkIndexFromLineRecur(lineNumber);
		
		// Now, we have the index of the glWork we wish to replace.
		// First, remove it and THEN add new one at index location.
		glWorks.remove(index);
		glWorks.add(index, glWork);
		
	}	


	
	public void deleteGlWork(int lineNumber) throws GenericEntityException {
		glWorks.remove(getWorkIndexFromLineRecur(lineNumber));
	}

}
