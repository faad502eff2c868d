/*
 * Backs a calibration-history page. It holds one CalibrationHistoryValue, a page mode, running
 * totals for the view and the report choice. getNextReportNumber hands out report numbers by
 * incrementing lastCalibrationNumber on the CalibrationControl row whose divisionCode is "1".
 */
package com.fenvovex.page.cal;

import com.fenvovex.page.Page;
import com.fenvovex.rules.CalibrationControlValue;
import com.fenvovex.rules.CalibrationHistoryValue;
import com.fenvovex.util.DatabaseUtil;
import com.fenvovex.util.SimpleChecks;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ofbiz.base.util.Debug;
import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericEntityException;

public class CalibrationPage extends Page {

	CalibrationHistoryValue calibration = null;

	public static final int QUERY_MODE = 1;
	public static final int UPDATE_MODE = 2;
	public static final int NEW_MODE = 3;
	/**
	 * Defaults to QUERY_MODE; each mode getter is true only for its own constant.
	 */
	private int mode = QUERY_MODE;
	
	/**
	 * Stays null until clearTotals runs, and every addToTotal call needs it set.
	 */
	public Map totals = null;
	
	public int reportOption = 1;
	
	private List groupList = null;
	
	public CalibrationHistoryValue getCalibration() { return calibration; }
	public void setCalibration(CalibrationHistoryValue calibration) { this.calibration = calibration; }

	public Map getTotals() { return totals; }

	/**
	 * True only when the current list is non-null and holds at least one element.
	 */
	public boolean getHasResults() 
	{ 
		if (super.getCurrentList() != null && super.getCurrentList().size() > 0)
		{
			return true;
		}
		else 
		{ 
			return false; 
		}
	}

	public void clearTotals() { this.totals = new HashMap(); } 
	/**
	 * Null boxed amounts are skipped. A field that holds a Double must not later get a long, since
	 * that path casts the stored value to Long. Example: 1.5 and then 2.0 on "cost" gives 3.5.
	 */
	public void addToTotal(String field, Double amount) { if (amount != null) { addToTotal(field, amount.doubleValue()); } }
	public void addToTotal(String field, double amount) 
	{ 
		Double d = (Double) totals.get(field);
		if (d == null) { d = new Double(amount); }
		else { d = new Double(amount + d.doubleValue()); }
		totals.put(field, d);
	} 
	public void addToTotal(String field, Long amount) { if (amount != null) { addToTotal(field, amount.longValue()); } }
	public void addToTotal(String field, long amount) 
	{ 
		Long d = (Long) totals.get(field);
		if (d == null) { d = new Long(amount); }
		else { d = new Long(amount + d.longValue()); }
		totals.put(field, d);
	} 

	public boolean getQueryMode() { return (getMode() == QUERY_MODE); }
	public boolean getUpdateMode() { return (getMode() == UPDATE_MODE); }
	public boolean getNewMode() { return (getMode() == NEW_MODE); }
	
	public int getMode() { return this.mode; }
	public void setMode(int mode) { this.mode = mode; }

	public static String getNextReportNumber(GenericDelegator delegator) { return getNextReportNumber(true, delegator); }
    /**
     * Stores the incremented counter before returning the new value passed to getFmtCodeNumber
     * with width 6; if the store fails it returns "ERROR" instead.
     */
    public static String getNextReportNumber(boolean forUse, GenericDelegator delegator)
    {
        CalibrationControlValue ccVal = null;
		ccVal = (CalibrationControlValue) DatabaseUtil.getDatabaseUtil(delegator).getJustOne("CalibrationControl", "divisionCode", "1");
        Long newNumber = ccVal.addTo("lastCalibrationNumber", 1L);
        try
        {
        	ccVal.store();
			return SimpleChecks.getFmtCodeNumber(newNumber.toString(), 6);
		}
		catch (GenericEntityException e)
		{
			Debug.logError(e, "Error getting next calibration item number.", module);
			return "ERROR";
		}
    }
    
	public void setCurrentList(List l)
	{
		super.setCurrentList(l);
		
		addParameter("companyInfo", getCompanyInfo());
		addParameter("dateAndTime", SimpleChecks.getCurrentDateString());
	}

	
	/**
	 * reportOption 1 to 3 each select one of three stock-history reports; any other value keeps
	 * the earlier file name.
	 */
	public void setReportFile()
	{
		if (reportOption == 1)
		{
			setReportFileName("stockhistory.jasper");
		} 
		else if (reportOption == 2)
		{
			setReportFileName("stockhistory_serial.jasper");
		}
		else if (reportOption == 3)
		{
			setReportFileName("stockhistory_po.jasper");
		}
	}
	
}
