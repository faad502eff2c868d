/*
 * Shared base for ledger transaction values. It splits the signed amount into debit and credit,
 * checks the glCode against the company's suspense account and the GeneralLedger table, and offers
 * sort choices for transaction listings.
 */
package com.fenvovex.rules;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ofbiz.entity.GenericEntityException;
import org.ofbiz.entity.GenericValue;

/**
 Common behaviour of general ledger transaction, transfer and work values.
 */
public class GlTransactionValueBase extends BaseValue {

	/**
	 * Single-letter transaction type codes.
	 */
	public static final String BALANCE_FORWARD	= "A";
	public static final String BUDGET			= "B";
	public static final String SUMMARY			= "C";
	/**
	 * Detail Transaction type
	 */
	public static final String DETAIL			= "D";

	/**
	 * A positive amount is a debit; zero gives 0.0 on both sides.
	 */
	public Double getDebitAmount() {
	    double amount = getDouble("amount");
	    return new Double( ( amount  > 0) ? amount :  0.0);
	}
	/**
	 * Returns the size of a negative amount: -25.0 gives a credit of 25.0 and a debit of 0.0.
	 */
	public Double getCreditAmount() {
	    double amount = getDouble("amount");
	    return new Double( ( amount  < 0) ? -1 * amount :  0.0);
	}
	public Boolean getIsSuspenseTransaction() throws GenericEntityException {
		return ( getString("glCode").equals(getCompanyInfo().getSuspenseGlCode()));
	}
	/**
	 * Uses the cached primary-key lookup, so true means a GeneralLedger row with this glCode was
	 * found.
	 */
	public Boolean getValidGlCodeTransaction() throws GenericEntityException {
		Map m = new HashMap();
		m.put("glCode", getString("glCode"));
		GenericValue val = getDelegator().findByPrimaryKeyCache("GeneralLedger", m);
		if (val == null) return false ;
		return true ;
	}
	/**
	 * Three choices, each a key of comma-separated sort fields and an optionString label.
	 */
	public static List getGlTransactionSortOrder() throws GenericEntityException {
		List l = new ArrayList(4);
		
		HashMap m = new HashMap(2);
		m.put("key", "transactionDate");
		m.put("optionString","Account, Date");
		l.add(m);
		
		m =  new HashMap(2);
		m.put("key", "fiscalYear,accountingPeriod");
		m.put("optionString","Account, Fiscal Year & Period");
		l.add(m);
		
		m =  new HashMap(2);
		m.put("key", "journalCode,transactionDate");
		m.put("optionString","Account , Journal, Date");
		l.add(m);		
		return l;
	}

}
