/*
 * Loads GlTransfer rows into glWorks through one of several constructors, each filtering on a
 * different set of fields. When rows are found, a constructor sets the header from its arguments
 * and the first row's date, then computes totals. postTransaction optionally saves the transaction
 * through GlWorkTransaction.saveTransaction, skipping that step for past-year transactions. It
 * then deletes every loaded GlTransfer row from the store.
 */
package com.fenvovex.gl;

import com.fenvovex.rules.CompanyInfo;
import com.fenvovex.rules.GlTransactionValueBase;
import com.fenvovex.rules.GlTransferValue;

import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericEntityException;
import org.ofbiz.service.DispatchContext;
import org.ofbiz.service.ServiceUtil;

public class GlTransferTransaction extends GlTransactionBase {
	
	/**
	 * When true, postTransaction skips the save step and only removes the rows.
	 */
	boolean isPastYearTransaction = false;
	
	public boolean getIsPastYearTransaction() {
		return isPastYearTransaction;
	}
	
	public void setIsPastYearTransaction(boolean isPastYearTransaction) {
		this.isPastYearTransaction = isPastYearTransaction;
	}

	public GlTransferTransaction() {
		super();
	}

	/**
	 * Filters on reference as well as journal, year and period. With no match, header fields stay
	 * null and sums stay zero.
	 */
	public GlTransferTransaction(GenericDelegator delegator, String fiscalYear, 
            String accountingPeriod, String journalCode,  String reference ) throws GenericEntityException {
			  
		setDelegator(delegator);
 
        Map valueMap=new HashMap();
        valueMap.put("journalCode", journalCode);
        valueMap.put("fiscalYear", fiscalYear);
        valueMap.put("accountingPeriod", accountingPeriod);
        valueMap.put("reference", reference);  
        
        List orderBy= new LinkedList();
        orderBy.add("lineNumber");
        
        // Sorting by lineNumber makes the first element the lowest-numbered line, and that line's
        // date becomes the transaction date.
        glWorks = getDelegator().findByAnd("GlTransfer", valueMap, orderBy);
        
        if (glWorks.size() > 0) {
        	
        	setFiscalYear(fiscalYear);
			setAccountingPeriod(accountingPeriod);
			setJournalCode(journalCode);
	   		Date transDate= glWorks.get(0).getDate("transactionDate");
			// Falls back to the company business date when the first row has no transactionDate.
			setTransactionDate(transDate!=null?transDate:CompanyInfo.getCompanyInfo(getDelegator()).getBusinessDate());			
			
			calculateTotals();	//Initialize the total amounts	for the transaction
        }
}
	
	/**
	 * Same as the reference constructor but with no reference filter, so it loads every reference
	 * in that journal and period.
	 */
	public GlTransferTransaction(GenericDelegator delegator, String fiscalYear, 
            String accountingPeriod, String journalCode ) throws GenericEntityException {
			  
		setDelegator(delegator);
 
        Map valueMap=new HashMap();
        valueMap.put("journalCode", journalCode);
        valueMap.put("fiscalYear", fiscalYear);
        valueMap.put("accountingPeriod", accountingPeriod);
        
        List orderBy= new LinkedList();
        orderBy.add("lineNumber");
        
        glWorks = getDelegator().findByAnd("GlTransfer", valueMap, orderBy);
        
        if (glWorks.size() > 0) {
        	
        	setFiscalYear(fiscalYear);
			setAccountingPeriod(accountingPeriod);
			setJournalCode(journalCode);
	   		Date transDate= glWorks.get(0).getDate("transactionDate");
			setTransactionDate(transDate!=null?transDate:CompanyInfo.getCompanyInfo(getDelegator()).getBusinessDate());			
			
			calculateTotals();	//Initialize the total amounts	for the transaction
        }
}

	
	/**
	 * The query filters on glCode, year and period; journalCode is not a filter and is only set as
	 * the header. A divisionCode of "*" leaves the query at three keys, while any other value adds
	 * a fourth. No order-by is given, so the row that supplies the date follows the store's order.
	 */
	public GlTransferTransaction(GenericDelegator delegator, String fiscalYear, 
			            String accountingPeriod, String journalCode, String glCode, String divisionCode ) throws GenericEntityException {
			  
        setDelegator(delegator);
 
        Map valueMap=new HashMap();
        valueMap.put("fiscalYear", fiscalYear);
        valueMap.put("accountingPeriod", accountingPeriod);
        valueMap.put("glCode", glCode);
        // "*" matches all divisions
        if (!"*".equals(divisionCode)) valueMap.put("divisionCode", divisionCode);
        
        System.out.println("MAP in TRF"+valueMap);
        glWorks = getDelegator().findByAnd("GlTransfer", valueMap);
        
        if (glWorks.size() > 0) {
        	setFiscalYear(fiscalYear);
			setAccountingPeriod(accountingPeriod);
			setJournalCode(journalCode);
	   		Date transDate= glWorks.get(0).getDate("transactionDate");
			setTransactionDate(transDate!=null?transDate:CompanyInfo.getCompanyInfo(getDelegator()).getBusinessDate());			
			
			calculateTotals();	//Initialize the total amounts for the transaction

			
			System.out.println(getGlWorkCount() + " Unposted GlTransfer lines found ");
        }
       else	System.out.println("No matching record in GlTransfer");
        
	}

	
	/**
	 * Queries by journal, year and period like the other constructors. Unlike them, it throws
	 * GenericEntityException when no row matches.
	 */
	public GlTransferTransaction(GenericDelegator delegator, String fiscalYear, 
            String accountingPeriod, String journalCode, String divisionCode, String memo, String glcode, 
            String transactionType, String source ) throws GenericEntityException {
			  
		setDelegator(delegator);
 
        Map valueMap=new HashMap();
        valueMap.put("journalCode", journalCode);
        valueMap.put("fiscalYear", fiscalYear);
        valueMap.put("accountingPeriod", accountingPeriod);
        
        List orderBy= new LinkedList();
        orderBy.add("lineNumber");
        
        glWorks = getDelegator().findByAnd("GlTransfer", valueMap, orderBy);
        
        if (glWorks.size() > 0) {
        	
        	setFiscalYear(fiscalYear);
			setAccountingPeriod(accountingPeriod);
			setJournalCode(journalCode);
	   		Date transDate= glWorks.get(0).getDate("transactionDate");
			setTransactionDate(transDate!=null?transDate:CompanyInfo.getCompanyInfo(getDelegator()).getBusinessDate());			
			
			calculateTotals();	//Initialize the total amounts	for the transaction
        }
        else
        	throw new GenericEntityException("No matching record in GlTransfer");
	}

/**
 * Reads the transaction from args under "glTransferTransaction" and passes the same args to the
 * save step. If that call throws, the removal loop is never reached and the transfer rows stay in
 * the store.
 */
public static Map postTransaction(DispatchContext dctx, Map args) throws GenericEntityException {

		GenericDelegator delegator = dctx.getDelegator();

		GlTransferTransaction glTransferTransaction = (GlTransferTransaction)args.get("glTransferTransaction");

		if(!glTransferTransaction.getIsPastYearTransaction()) {
			GlWorkTransaction.saveTransaction(dctx,args);
		}
		
		List<GlTransactionValueBase> glTransfers = glTransferTransaction.glWorks;
		GlTransferValue glTransfer = null;
		
		for (int i = 0; i < glTransfers.size(); i++) {
			
		// Every held line must be a GlTransferValue, or the cast throws ClassCastException.
		glTransfer = (GlTransferValue)glTransfers.get(i);
			System.out.println("REMOVING FROM GLGTRF: "+ glTransfer.get("lineNumber")+ " " +glTransfer.get("reference")+ " " +glTransfer.get("journalCode"));
			
			// Deletes the row from the store only; glWorks still holds the line in memory.
			delegator.removeValue(glTransfer);
		}
		
		Map response = ServiceUtil.returnSuccess("Success");
		return response;
	}	

}
