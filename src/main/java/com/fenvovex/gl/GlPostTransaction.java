/*
 * Posts one journal entry's lines to the general ledger. The constructors fill the inherited
 * glWorks list, either by loading the stored GlTransaction rows for a seqJournalId or by turning
 * work-area lines from a GlWorkTransaction into GlTransaction values. Both copy the header fields
 * from the first line. postTransaction runs as a service: it creates each line that has an amount,
 * updates that line's GeneralLedger master record through updateGeneralLedgerAccount, and then
 * deletes the matching work-area entry using the same args.
 */
package com.fenvovex.gl;

import com.fenvovex.rules.CompanyInfo;
import com.fenvovex.rules.GeneralLedgerValue;
import com.fenvovex.rules.GlTransactionValue;
import com.fenvovex.rules.GlTransactionValueBase;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ofbiz.base.util.Debug;
import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericEntityException;
import org.ofbiz.service.DispatchContext;
import org.ofbiz.service.ServiceUtil;

public class GlPostTransaction extends GlTransactionBase {


	public GlPostTransaction() {
		super();
	}
	
	public GlPostTransaction(GenericDelegator delegator, String seqJournalId) throws GenericEntityException {
		// Prepare the journal entry instance - header and lines
		this.setDelegator(delegator);
		Map m = new HashMap();
    	m.put("seqJournalId", seqJournalId);
    	
    	// The header fields below come only from the first row returned, and are left unset when
    	// no rows match the seqJournalId.
    	glWorks = delegator.findByAndCache("GlTransaction", m);
    	if ( (this.glWorks != null) && (this.glWorks.size() > 0)) {
        	this.setJournalCode( this.glWorks.get(0).getString("journalCode"));
        	this.setSeqJournalId(this.glWorks.get(0).getString("seqJournalId"));
        	this.setTransactionDate(this.glWorks.get(0).getDate("transactionDate"));
        	this.setAccountingPeriod(this.glWorks.get(0).getString("accountingPeriod"));
        	this.setFiscalYear(this.glWorks.get(0).getString("fiscalYear"));
    	}
    	
    }

	
	 public GlPostTransaction(GlWorkTransaction glWorkTransaction ) {
		// Prepare the journal entry instance - header and lines
		 this.setDelegator(glWorkTransaction.getDelegator()); 
		 GlTransactionValueBase glWork = null;

			for (int i = 0; i < glWorkTransaction.getGlWorkCount(); i++ ) {
				glWork = (GlTransactionValueBase) glWorkTransaction.getGlWorks().get(i);
				Map m = new HashMap();
				// This assignment makes m the same object as glWork, so the two removals take
				// origin and printFlag out of the work line itself, and the new HashMap is thrown
				// away.
				m = glWork;
				m.remove("origin");
				m.remove("printFlag");
				
				GlTransactionValue glTransaction = (GlTransactionValue) getDelegator().makeValue("GlTransaction", m );
				glWorks.add(glTransaction);
				

			}
			if (this.glWorks.size() > 0) {
	        	this.setJournalCode( this.glWorks.get(0).getString("journalCode"));
	        	this.setSeqJournalId(this.glWorks.get(0).getString("seqJournalId"));
	        	this.setTransactionDate(this.glWorks.get(0).getDate("transactionDate"));
	        	this.setAccountingPeriod(this.glWorks.get(0).getString("accountingPeriod"));
	        	this.setFiscalYear(this.glWorks.get(0).getString("fiscalYear"));
	        	// Unlike the other constructor, this one also copies source from the first line.
	        	this.setSource(this.glWorks.get(0).getString("source"));

			}		
    }
	 
	 public static Map postTransaction(DispatchContext dctx, Map args ) throws GenericEntityException{
			GenericDelegator delegator = dctx.getDelegator();

		 System.out.println("POSTING: INSIDE GLGTRN POST SERVICE");	 
		 
		 GlPostTransaction glPostTransaction = ( GlPostTransaction) args.get("glPostTransaction");

		 // Every line is cast to GlTransactionValue, so the instance passed in args must hold
		 // values of that type.
		 List<GlTransactionValueBase> glWorks = glPostTransaction.glWorks;
		 GlTransactionValue glWork = null;

		 
		 for (int i = 0; i < glWorks.size(); i++) {
			 glWork = (GlTransactionValue)glWorks.get(i);

			 if (glWork == null) {
				 System.out.println("Journal Entry Posted but a Line was absent" );
				 continue;
			 }
			 // A line whose amount is exactly zero is neither created nor counted in the ledger
			 // master.
			 if (glWork.getAsDouble("amount") == 0.0) {
				 System.out.println("Zero valued line item skipped" );
				 continue;
			 }

			 // First check to see if the GL Code is valid
			 Map m = new HashMap();
			 m.put("glCode", glWork.getString("glCode"));
			 GeneralLedgerValue glValue = (GeneralLedgerValue) delegator.findByPrimaryKey("GeneralLedger", m );
			 
			 // When glCode has no GeneralLedger row, the line is still created, but without a
			 // transactionNumber from the ledger.
			 if (glValue != null) {
				 // Need to assign the next transaction number
				 String nextTransactonNumberStr = glValue.getString("nextTranNumber");
				 int nextTransaction = 1;    	            
				 // The stored value is the ledger's own string. For example, "42" gives
				 // transactionNumber "42", while a null or non-numeric value gives "1".
				 try {
					 nextTransaction = Integer.parseInt(nextTransactonNumberStr);
				 } catch (NullPointerException npe) {
					 nextTransactonNumberStr = "1";
				 } catch (NumberFormatException nfe) {
					 nextTransactonNumberStr = "1";
				 }
				 glWork.put("transactionNumber", nextTransactonNumberStr);
				}
			 
			 // Then create the new line item
			System.out.println("POSTING: " + glWork.get("internalLineNumber")  + " " + 
					glWork.get("seqJournalId") + " " + glWork.get("journalCode"));
			// The line is created before the master update, so it stays posted even when that
			// update fails.
			delegator.create(glWork);

			// Then update the Master GL Table entries
			 try {	
				 // Any exception here, such as a non-numeric period, is logged rather than
				 // rethrown, and posting goes on with the next line.
				 if (glValue != null) {
					 updateGeneralLedgerAccount( delegator, glValue,  glWork);
				 } else {
						Debug.log("Journal Entry Posted but a GL Code invalid" );
				 }

			 } catch (Exception gee) {
					Debug.log("Journal Entry Posted but Error in updating the Master GL Table entries for glCode " +
							glWork.getString("glCode") );
			 }
		 }

		// Now erase the same object in the WORK area
		 GlWorkTransaction.deleteTransaction(dctx, args );
			Map response = ServiceUtil.returnSuccess("Success");
			return response;
	 }
	 

	 
	 
	    
	    public static void  updateGeneralLedgerAccount(GenericDelegator delegator, GeneralLedgerValue glValue, 
	    		GlTransactionValue glTransaction) throws GenericEntityException {
	    	
	    	int glAccountType = (int) glValue.getAsLong("type");
	    	CompanyInfo companyInfo = CompanyInfo.getCompanyInfo(delegator);
	    	int currentFiscalYear = companyInfo.getCurrentGlFiscalYear();
	    	int currentAccountingPeriod = companyInfo.getCurrentPeriodNumber();
	    	// Both values must parse as integers, or a NumberFormatException ends the update
	    	// before any counters change.
	    	int accountingPeriod = Integer.parseInt(glTransaction.getString("accountingPeriod"));
	    	int fiscalYear = Integer.parseInt(glTransaction.getString("fiscalYear"));

	    	double amount = glTransaction.getAsDouble("amount");
	    	// first increment the transaction count and next transaction number
	    	glValue.incrementNextTransactionNumber();
	    	glValue.incrementTransactionCount();
	    	
	    	


	    	// With current period 6 in the current fiscal year, a line in period 4 adds its credit
	    	// and debit amounts to the year-to-date totals and its amount to activity and balance.
	    	// A line in period 6 also updates the month-to-date figures, and a line in period 7
	    	// changes only the counters.
	    	if ( (fiscalYear == currentFiscalYear) && ( accountingPeriod <= currentAccountingPeriod) )	{

	    		// for debits/credits/YTD amounts and balance
	    		double yearToDateCredits = glValue.getDouble("yearToDateCredits").doubleValue();
				double yearToDateDebits = glValue.getDouble("yearToDateDebits").doubleValue();
				double yearToDateActivity = glValue.getDouble("yearToDateActivity").doubleValue();
				double balance = glValue.getDouble("balance").doubleValue();
				glValue.put("tranUpdateDate", glTransaction.getDate("transactionDate"));
				glValue.put("yearToDateCredits", new Double (yearToDateCredits + glTransaction.getCreditAmount().doubleValue()));
				glValue.put("yearToDateDebits", new Double (yearToDateDebits + glTransaction.getDebitAmount().doubleValue()));
				glValue.put("yearToDateActivity", new Double (yearToDateActivity + amount));
				glValue.put("balance", new Double (balance + amount));
			
				if (accountingPeriod == currentAccountingPeriod) {
		    		// for debits/credits/YTD amounts and balance
		    		double monthToDateCredits = glValue.getDouble("monthToDateCredits").doubleValue();
					double monthToDateDebits = glValue.getDouble("monthToDateDebits").doubleValue();
					double periodActivity = glValue.getDouble("periodActivity").doubleValue();
					glValue.put("monthToDateCredits", new Double (monthToDateCredits + glTransaction.getCreditAmount().doubleValue()));
					glValue.put("monthToDateDebits", new Double (monthToDateDebits + glTransaction.getDebitAmount().doubleValue()));

					glValue.put("periodActivity", new Double (periodActivity + amount));


				}		
			}
			else	{
				if (fiscalYear < currentFiscalYear)   {
				delegator.store(glValue);
				}
			}
			
			System.out.println("Updating the General Ledger Account Master - with New Values " );
			// The record is stored in every branch, which saves the incremented counters even when
			// no totals changed.
			delegator.store(glValue);
			
	    }

		  
}
