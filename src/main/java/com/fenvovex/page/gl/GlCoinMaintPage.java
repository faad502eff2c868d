/*
 * Holds the general-ledger control settings from CompanyInfo so they can be edited and written
 * back. setDelegator runs init. init copies the period number, fiscal year, period count, journal
 * numbers, retention period, suspense and retained-earnings codes, update flags and current period
 * dates into fields. It then builds one map per accounting period holding past, current and future
 * begin and end dates. saveCoinRecords fetches CompanyInfo from the delegator, sets the period,
 * year, count, journal, retention and account-code values on it, then writes the period dates and
 * saves the date sets.
 */
package com.fenvovex.page.gl;

import com.fenvovex.page.Page;
import com.fenvovex.rules.CompanyInfo;
import com.fenvovex.util.LocalizationUtils;
import com.fenvovex.util.SunbeltMap;

import java.sql.Date;
import java.text.NumberFormat;
import java.util.LinkedList;
import java.util.List;

import org.ofbiz.base.util.Debug;
import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericEntityException;

public class GlCoinMaintPage extends Page
{
 	/**
 	 * One map per accounting period: index i holds period i + 1, keyed pastBeginDate through
 	 * futureEndDate. init appends to this list.
 	 */
 	private List <SunbeltMap> glFiscalDates = new LinkedList <SunbeltMap>();
	/**
	 * Filled from CompanyInfo by init. saveCoinRecords reads back the ones it writes.
	 */
	private int numGlAcctPds;
	private int currentGlAcctPd;
	private int currentGlFiscalYear;
	private int glRetentionPeriod;
	private java.sql.Date currentPeriodBeginDate;
	private java.sql.Date currentPeriodEndDate;
	
	private String lastSeqJournalNum;
	private String suspenseAcctGlCode;
	private String retainedEarningsGlCode;
    private String batchUpdateFlag;
	private String seqJournalNumber;
	private String currentUpdatePhase;
	private String cycleEntered;

	public int getCurrentGlAcctPd() {
		return currentGlAcctPd;
	}

	public void setCurrentGlAcctPd(int currentGlAcctPd) {
		this.currentGlAcctPd = currentGlAcctPd;
	}

	public int getCurrentGlFiscalYear() {
		return currentGlFiscalYear;
	}

	public void setCurrentGlFiscalYear(int currentGlFiscalYear) {
		this.currentGlFiscalYear = currentGlFiscalYear;
	}
	
	public java.sql.Date getCurrentPeriodBeginDate() {
		return currentPeriodBeginDate;
	}

	public void setCurrentPeriodBeginDate(java.sql.Date currentPeriodBeginDate) {
		this.currentPeriodBeginDate = currentPeriodBeginDate;
	}

	public java.sql.Date getCurrentPeriodEndDate() {
		return currentPeriodEndDate;
	}

	public void setCurrentPeriodEndDate(java.sql.Date currentPeriodEndDate) {
		this.currentPeriodEndDate = currentPeriodEndDate;
	}

	public int getGlRetentionPeriod() {
        return glRetentionPeriod;
    }

	public void setGlRetentionPeriod(int glRetentionPeriod) {
        this.glRetentionPeriod = glRetentionPeriod;
    }	

	public String getLastSeqJournalNum() {
		return lastSeqJournalNum;
	}

	public void setLastSeqJournalNum(String lastSeqJournalNum) {
		this.lastSeqJournalNum = lastSeqJournalNum;
	}

	public String getBatchUpdateFlag() {
		return batchUpdateFlag;
	}

	public void setBatchUpdateFlag(String batchUpdateFlag) {
		this.batchUpdateFlag = batchUpdateFlag;
	}

	public String getCurrentUpdatePhase() {
		return currentUpdatePhase;
	}

	public String getCycleEntered() {
		return cycleEntered;
	}

	public String getSeqJournalNumber() {
		return seqJournalNumber;
	}

	public void setCurrentUpdatePhase(String currentUpdatePhase) {
		this.currentUpdatePhase = currentUpdatePhase;
	}

	public void setCycleEntered(String cycleEntered) {
		this.cycleEntered = cycleEntered;
	}

	public void setSeqJournalNumber(String seqJournalNumber) {
		this.seqJournalNumber = seqJournalNumber;
	}
	
    public int getNumGlAcctPds() {
    	return numGlAcctPds;
	}

    public List<SunbeltMap> getGlFiscalDates() {
    	return glFiscalDates;
	}
    
    public void setGlFiscalDates(List<SunbeltMap> glFiscalDates) {
    	this.glFiscalDates = glFiscalDates;
    }

    public void setNumGlAcctPds(int numGlAcctPds) {
    	this.numGlAcctPds = numGlAcctPds;
    }
	
    public String getRetainedEarningsGlCode() {
		return retainedEarningsGlCode;
	}

	public void setRetainedEarningsGlCode(String retainedEarningsGlCode) {
		this.retainedEarningsGlCode = retainedEarningsGlCode;
	}

	public String getSuspenseAcctGlCode() {
		return suspenseAcctGlCode;
	}

	public void setSuspenseAcctGlCode(String suspenseAcctGlCode) {
		this.suspenseAcctGlCode = suspenseAcctGlCode;
	}
	
	/**
	 * Runs init as soon as the delegator is set. An entity error becomes an IllegalStateException
	 * that keeps the original as its cause.
	 */
	public void setDelegator(GenericDelegator delegator) throws IllegalStateException
    {
        super.setDelegator(delegator);
        try {
            init();
        }
        catch(GenericEntityException gee) {
            throw new IllegalStateException(gee);
        }
    }
	public void init() throws GenericEntityException
	{
		// Reads from the page's company info. saveCoinRecords fetches its own CompanyInfo through
		// CompanyInfo.getCompanyInfo instead.
		CompanyInfo companyInfo = getCompanyInfo();
		getLocalizationUtils();
		NumberFormat fmt = LocalizationUtils.twoDigitWithZero;
        
		// Each value is copied through its setter so that the fields match CompanyInfo before the
		// period loop runs.
		setCurrentGlAcctPd(companyInfo.getCurrentPeriodNumber());
		setCurrentGlFiscalYear(companyInfo.getCurrentGlFiscalYear());
		setNumGlAcctPds(companyInfo.getNumberOfAccountingPeriods());
        setLastSeqJournalNum(companyInfo.getLastSequentialJournalNum());
        setGlRetentionPeriod(companyInfo.getRetentionPeriodNumber());
		setSuspenseAcctGlCode(companyInfo.getSuspenseGlCode());
		setRetainedEarningsGlCode(companyInfo.getRetainedEarningsGlCode());
		setBatchUpdateFlag(companyInfo.getBatchUpdateFlag());
		setSeqJournalNumber(companyInfo.getSequentialJournalNum());
		setCurrentUpdatePhase(companyInfo.getCurrentUpdatePhase());
		setCycleEntered(companyInfo.getCycleEntered());
		setCurrentPeriodBeginDate(companyInfo.getCurrentPeriodBeginDate());
		setCurrentPeriodEndDate(companyInfo.getCurrentPeriodEndDate());
		// 63/64: past period dates, 66/67: current period dates, 68/69: future period dates
	    for(int i = 1; i <= getNumGlAcctPds(); i++) {
	        // Periods run from 1 to getNumGlAcctPds inclusive, so 13 periods add 13 maps, and
	        // period i is read with index i for every date code.
	        SunbeltMap m=new SunbeltMap();
	        m.put("pastBeginDate",companyInfo.getDate(63, i));
	        m.put("pastEndDate",companyInfo.getDate(64, i));
	        m.put("currentBeginDate",companyInfo.getDate(66, i));
	        m.put("currentEndDate",companyInfo.getDate(67, i));
	        m.put("futureBeginDate",companyInfo.getDate(68, i));
	        m.put("futureEndDate",companyInfo.getDate(69, i));            
	        getGlFiscalDates().add(m);
        }
	}

	public void saveCoinRecords() throws GenericEntityException
	{
	    // Fetched here through the delegator rather than taken from the page's getCompanyInfo.
	    CompanyInfo companyInfo = CompanyInfo.getCompanyInfo(getDelegator());
		companyInfo.setCurrentPeriodNumber(getCurrentGlAcctPd());
	    companyInfo.setCurrentGlFiscalYear(getCurrentGlFiscalYear());
	    companyInfo.setLastSequentialJournalNum(getLastSeqJournalNum());
	    companyInfo.setNumberOfAccountingPeriods(getNumGlAcctPds());
	    companyInfo.setRetentionPeriodNumber(getGlRetentionPeriod());
	    companyInfo.setSuspenseGlCode(getSuspenseAcctGlCode());
	    companyInfo.setRetainedEarningsGlCode(getRetainedEarningsGlCode());
	    // Date.valueOf throws IllegalArgumentException for text that is not in yyyy-[m]m-[d]d
	    // form. The first bad date ends the loop, so later periods are not written while earlier
	    // periods stay saved, and the error is logged instead of thrown.
	    try {
    	    companyInfo.setCurrentPeriodBeginDate(getCurrentPeriodBeginDate());
    	    companyInfo.setCurrentPeriodEndDate(getCurrentPeriodEndDate()); 	    
    	    for (int i = 0; i < getGlFiscalDates().size(); i++) {
			    SunbeltMap m = (SunbeltMap) getGlFiscalDates().get(i);
			    // Only non-null entries are written. A null leaves the stored date for that code
			    // and period unchanged. Map index i is written back as period i + 1.
			    if (m.getString("pastBeginDate")!=null)
			        companyInfo.setDate(63, i + 1, Date.valueOf(m.getString("pastBeginDate")));
			    if (m.getString("pastEndDate") != null)
					companyInfo.setDate(64, i + 1,Date.valueOf(m.getString("pastEndDate")));				
				if (m.getString("currentBeginDate") != null)
					companyInfo.setDate(66, i + 1,Date.valueOf(m.getString("currentBeginDate")));
				
				if (m.getString("currentEndDate") != null)
					companyInfo.setDate(67, i + 1,Date.valueOf(m.getString("currentEndDate")));
				
				if (m.getString("futureBeginDate") != null)
					companyInfo.setDate(68, i + 1,Date.valueOf(m.getString("futureBeginDate")));
				
				if (m.getString("futureEndDate") != null)
					companyInfo.setDate(69, i + 1,Date.valueOf(m.getString("futureEndDate")));
				
				// These six saves run once per period inside the loop, so 13 periods save each
				// code 13 times. A period whose date fails to parse stops before its saves.
				companyInfo.save(63);
				companyInfo.save(64);
				companyInfo.save(66);
				companyInfo.save(67);
				companyInfo.save(68);
				companyInfo.save(69);
			}
		} catch (IllegalArgumentException e){
	        Debug.log("Error in parsing the entered Date - Skipping saving dates");
		}
	}
}
