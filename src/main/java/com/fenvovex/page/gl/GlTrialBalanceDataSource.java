/*
 * A JasperReports data source that flattens a collection of GlAccountList objects into one report
 * row per transaction value. next drives four nested cursors over lists, accounts, account
 * transaction groups and transaction values. It always advances the innermost cursor first and
 * moves outward only when that one is exhausted. The iterator fields keep the position between
 * calls. Each row merges list-level, account-level and transaction-level fields, and a level with
 * no current object is null-filled or left out. Accounts without activity are skipped when the
 * list asks for that, and empty transaction groups are always skipped.
 */
package com.fenvovex.page.gl;

import com.fenvovex.gl.GlAccountList;
import com.fenvovex.gl.GlAccountTransaction;
import com.fenvovex.gl.GlTransactionBase;
import com.fenvovex.report.MapCollectionDataSource;
import com.fenvovex.rules.GeneralLedgerValue;
import com.fenvovex.rules.GlTransactionValue;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.sf.jasperreports.engine.JRException;

public class GlTrialBalanceDataSource extends MapCollectionDataSource{

	GlAccountList currentGlAccountList = null;
	GeneralLedgerValue currentGlAccount = null;
	GlTransactionBase currentAccountTransaction = null;
	GlTransactionValue currentTransactionValue = null;
	
	Iterator accountListIter;
	Iterator accountTransactionIter; 
	Iterator transactionIter;
	
	/**
	 * The collection's elements are cast to GlAccountList in next.
	 */
	public GlTrialBalanceDataSource(Collection col) throws JRException {
		super(col);
	}
	
	
	/**
	 * An account with no non-empty transaction groups still yields one row with account fields and
	 * no transaction fields, because nextTransaction fails while currentTransactionValue is
	 * already null. This method returns false only when every cursor and the underlying collection
	 * are exhausted.
	 */
	@Override
	public boolean next() throws JRException {
		
		// advance to the next transaction value, then transaction, then account, then account list
		if (!nextTransactionValue())
			if (!nextTransaction())
				if (!nextAccount())
					if (!getIterator().hasNext())
						return false;
					else {
						// super.next moves the base iterator forward and makes the next account
						// list the current record, which is read right after.
						super.next();
						currentGlAccountList = (GlAccountList)getCurrentRecord();
						accountListIter = currentGlAccountList.getGlAccountList().iterator();
						if (nextAccount())
							if (nextTransaction())
								nextTransactionValue();
					}
				else if (nextTransaction())
					nextTransactionValue();
				else
				;
			else
				nextTransactionValue();
		else
		;
	
		// A new map is built for every row, so no values carry over from the previous row.
		Map record = new HashMap();
		if (currentGlAccountList != null){
			record.put("accountListType",currentGlAccountList.getAccountListType());
			record.put("accountListCount",currentGlAccountList.getGlAccountCount());
			record.put("showReferenceFields",new Boolean(currentGlAccountList.isShowReferenceFields()));
		}else{
			record.put("accountListType",null);
			record.put("accountListCount",null);
			record.put("showReferenceFields",null);
		}
		
		if(currentGlAccount != null){ 
			record.put("glCode",currentGlAccount.getString("glCode"));
			record.put("description",currentGlAccount.getString("description"));
			record.put("totalTransactions",new Integer(currentGlAccount.getTotalTransactions()));
			record.put("hasTransactions",currentGlAccount.getHasTransactions());
			record.put("listSumCredits",new Double(currentGlAccount.getAccountTransactionList().getListSumCredits()));
			record.put("listSumDebits",new Double(currentGlAccount.getAccountTransactionList().getListSumDebits()));			
			record.put("listSumAmount",new Double(currentGlAccount.getAccountTransactionList().getListSumAmount()));
			record.put("beginningBalance",new Double(currentGlAccount.getBeginningBalance()));
			record.put("endingBalance",new Double(currentGlAccount.getEndingBalance()));		
		}else{
			record.put("glCode",null);
			record.put("description",null);
			record.put("totalTransactions",null);
			record.put("hasTransactions",null);
			record.put("listSumCredits",null);
			record.put("listSumDebits",null);
			record.put("listSumAmount",null);
			record.put("beginningBalance",null);
			record.put("endingBalance",null);
		}
		
		if (currentTransactionValue != null){
			// Copies every field of the transaction value, which is itself a map. creditAmount and
			// debitAmount are then overwritten with the values from their getters.
			record.putAll(currentTransactionValue);
			record.put("creditAmount", currentTransactionValue.getCreditAmount());
			record.put("debitAmount", currentTransactionValue.getDebitAmount());
		}
		setCurrentRecord(record);
		return true;
	}
	
	/**
	 * Clears the current value when the cursor is exhausted, so the next row carries no stale
	 * transaction fields.
	 */
	public boolean nextTransactionValue(){
		if ((transactionIter != null) && (transactionIter.hasNext())){
			currentTransactionValue = (GlTransactionValue)transactionIter.next();
			return true;
		}
		currentTransactionValue = null;
		return false;
	}
	
	public boolean nextTransaction(){
		if ((accountTransactionIter != null) && (accountTransactionIter.hasNext())){
			// Skips groups that have no rows. The loop stops at the last group even if it is
			// empty, and the check below then rejects that group.
			do{
				currentAccountTransaction = (GlAccountTransaction)accountTransactionIter.next();			
			} while ((currentAccountTransaction.getGlWorkCount() == 0) && (accountTransactionIter.hasNext()));
			
			if ((currentAccountTransaction != null) && (currentAccountTransaction.getGlWorkCount() > 0)){
				transactionIter = currentAccountTransaction.getGlWorks().iterator();					
				return true;
			}			
		}
		
		currentAccountTransaction = null;
		return false;
	}
	
	public boolean nextAccount(){
		if ((accountListIter != null) && (accountListIter.hasNext())){
			
			// With the activity-only setting, accounts without transactions are skipped. The loop
			// can stop on an inactive last account, so the condition below checks again.
			if (currentGlAccountList.isAccountsWithActivityOnly()){
				do{
					currentGlAccount = (GeneralLedgerValue)accountListIter.next();
				} while((currentGlAccount != null) && (accountListIter.hasNext()) && !currentGlAccount.getHasTransactions());
			}else{
				currentGlAccount = (GeneralLedgerValue)accountListIter.next(); 
			}
			
			if ((currentGlAccount != null) && ((!currentGlAccountList.isAccountsWithActivityOnly()) || currentGlAccount.getHasTransactions())) {
			System.out.println("Processing the GL Account " + currentGlAccount.getDisplayString());
			accountTransactionIter = currentGlAccount.getAccountTransactionList().getGlTransactionList().iterator(); 
			return true;
			}
		}
		
		currentGlAccount = null;
		return false;
	}
}
