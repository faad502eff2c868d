/*
 * Shared state for a GL transaction: header fields, the list of line values (glWorks), and cached
 * sums. Subclasses fill glWorks and call calculateTotals. getIsBalanced and the sum getters read
 * only the cached values, so they are stale after line edits until calculateTotals runs again.
 * GL-code validity is checked lazily by getAreGlCodesValid, which collects failing lines in
 * invalidGlCodesList.
 */
package com.fenvovex.gl;

import com.fenvovex.rules.CompanyInfo;
import com.fenvovex.rules.GlTransactionValueBase;
import com.fenvovex.util.SunbeltMap;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericEntityException;

public class GlTransactionBase extends SunbeltMap {

	/**
	 * Protected so subclasses can replace it with query results. getGlWorks returns this same list
	 * object, not a copy.
	 */
	protected List<GlTransactionValueBase> glWorks = new LinkedList<GlTransactionValueBase>();
	private String fiscalYear = null;
    private String accountingPeriod = null;
    private String journalCode = null;
    private Date transactionDate = null;
    private String source = null;
    private String transactionType = null;
    private String seqJournalId = null;
    private GenericDelegator delegator;
    /**
     * Starts true. The validity check only ever sets it false, and only setAreGlCodesValid can set
     * it back.
     */
    private boolean areGlCodesValid = true;
    private List<GlTransactionValueBase> invalidGlCodesList = new LinkedList<GlTransactionValueBase>();
    
    /**
     * Cached by calculateTotals and reset to zero each time it runs.
     */
    double sumCredits;
	double sumDebits;
	double sumAmount;
	boolean selected;
	
	public String getSeqJournalId() {
		return seqJournalId;
	}
	public void setSeqJournalId(String seqJournalId) {
		this.seqJournalId = seqJournalId;
	}
	public GenericDelegator getDelegator() {
		return delegator;
	}
	public void setDelegator(GenericDelegator delegator) {
		this.delegator = delegator;
	}
	public String getJournalCode() {
		return journalCode;
	}
	public void setJournalCode(String journalCode) {
		this.journalCode = journalCode;
	}
	public String getFiscalYear() {
		return fiscalYear;
	}
	public void setFiscalYear(String fiscalYear) {
		this.fiscalYear = fiscalYear;
	}
	public String getAccountingPeriod() {
		return accountingPeriod;
	}
	public void setAccountingPeriod(String accountingPeriod) {
		this.accountingPeriod = accountingPeriod;
	}
	public double getSumAmount() {
		return sumAmount;
	}
	public double getSumCredits() {
		return sumCredits;
	}
	public double getSumDebits() {
		return sumDebits;
	}
	public Date getTransactionDate() {
		return transactionDate;
	}
	public void setTransactionDate(Date transactionDate) {
		this.transactionDate = transactionDate;
	}
	public String getSource() {
		return source;
	}
	public void setSource(String source) {
		this.source = source;
	}
	public String getTransactionType() {
		return transactionType;
	}
	public void setTransactionType(String transactionType) {
		this.transactionType = transactionType;
	}

	
	public List<GlTransactionValueBase> getGlWorks() {
		return glWorks;
	}
	public void setGlWorks(List<GlTransactionValueBase> glWorks) {
		this.glWorks = glWorks;
	}
	
	public boolean getIsSelected()	{
		 return selected;
	}

	public void setSelected(boolean selected)   {
		 this.selected = selected;
	}
	
	public int getGlWorkCount() {
		if (glWorks == null) {
			return 0;
		} else {
			return glWorks.size();
		}
	}

	/**
	 * The exact comparison works because calculateTotals rounds sumAmount. Lines of 100.10 and
	 * -100.10 give exactly 0.
	 */
	public boolean getIsBalanced() {

		if (sumAmount != 0) {
			return false;
		} else {
			return true;
		}
	}
	
	public List<GlTransactionValueBase> getInvalidGlCodesList() {
		return invalidGlCodesList;
	}
	public void setInvalidGlCodesList(
			List<GlTransactionValueBase> invalidGlCodesList) {
		this.invalidGlCodesList = invalidGlCodesList;
	}

	/**
	 * Matches on the "internalLineNumber" field rather than "lineNumber". Returns the first match,
	 * or null when none matches.
	 */
	public GlTransactionValueBase getGlWork(int internalLineNumber) {
		
		List<GlTransactionValueBase> glWorks = this.glWorks;
		GlTransactionValueBase glWork = null;

		for (int i = 0; i < glWorks.size(); i++) {
			glWork = (GlTransactionValueBase) glWorks.get(i);
			if (glWork.getAsLong("internalLineNumber") == internalLineNumber) {
				return glWork;
			}
		}
		return null;
	}
	

	
	/**
	 * Rounds each line amount to two decimals and writes it back into the line. Positive amounts
	 * add to debits; zero and negative amounts add their absolute value to credits; sumAmount
	 * keeps the signed net. Lines of 50.00, -30.00 and -20.00 give debits 50, credits 50 and
	 * amount 0, so the transaction is balanced.
	 */
	public void calculateTotals() {
		
		List<GlTransactionValueBase> glWorks = this.glWorks;
		CompanyInfo coInfo = CompanyInfo.getCompanyInfo(getDelegator());
		GlTransactionValueBase glWork = null;
		
		// Reset sum fields to 0 before calculation
		sumAmount = 0;
		sumCredits = 0;
		sumDebits = 0;
		
		double currentAmount;
		
		for (int i = 0; i < glWorks.size(); i++) {
			glWork = (GlTransactionValueBase) glWorks.get(i);
			currentAmount = glWork.getAsDouble("amount");
			currentAmount = coInfo.round(2,currentAmount);
			glWork.put("amount", currentAmount);
			sumAmount += currentAmount;
			if (currentAmount > 0) {
				sumDebits += currentAmount;
			} else {
				sumCredits += Math.abs(currentAmount);
			}
		}
		// Re-rounding removes floating-point drift from the repeated additions.
		sumDebits = coInfo.round(2,sumDebits);
		sumCredits = coInfo.round(2,sumCredits);
		sumAmount = coInfo.round(2,sumAmount);
	}
	
	/**
	 * The contains check stops duplicates across repeated calls. The list is never cleared here,
	 * so a line that later becomes valid stays listed.
	 */
	private void checkTransactionGlCodesValidity() throws GenericEntityException {
		
		for (int i = 0; i < getGlWorkCount(); i++) {
			GlTransactionValueBase glWork = (GlTransactionValueBase)getGlWorks().get(i);
			if (!glWork.getValidGlCodeTransaction() ) {
				setAreGlCodesValid(false);
				if (!invalidGlCodesList.contains(glWork))
						invalidGlCodesList.add(glWork);
			}
		}
	}

	public void setAreGlCodesValid(boolean areGlCodesValid) {
		this.areGlCodesValid = areGlCodesValid;
	}
	/**
	 * Each call reruns the check. An entity exception is swallowed, and the flag is then returned
	 * as it stood.
	 */
	public boolean getAreGlCodesValid() {

		try {
			checkTransactionGlCodesValidity();
		} catch (GenericEntityException gee) {
		}
		
		return areGlCodesValid;
	}


	public Double getSumAmountAsDouble() {
		return new Double(sumAmount);
	}
	public Double getSumCreditsAsDouble() {
		return new Double(sumCredits);
	}
	public Double getSumDebitsAsDouble() {
		return new Double(sumDebits);
	}

}
