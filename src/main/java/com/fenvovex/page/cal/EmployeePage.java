/*
 * Backs an employee page and issues employee codes from the shared CalibrationControl row whose
 * divisionCode is "1", creating that row when it is absent. Next to that it keeps one
 * EmployeeValue, a page mode, running totals and a report choice, handled the same way as on the
 * other calibration pages.
 */
package com.fenvovex.page.cal;

import com.fenvovex.page.Page;
import com.fenvovex.rules.CalibrationControlValue;
import com.fenvovex.rules.EmployeeValue;
import com.fenvovex.util.DatabaseUtil;
import com.fenvovex.util.SimpleChecks;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ofbiz.base.util.Debug;
import org.ofbiz.entity.GenericEntityException;

public class EmployeePage extends Page {

	EmployeeValue employee = null;

	public static final int QUERY_MODE = 1;
	public static final int UPDATE_MODE = 2;
	public static final int NEW_MODE = 3;
	/**
	 * Defaults to QUERY_MODE; each of the three mode getters tests for one constant.
	 */
	private int mode = QUERY_MODE;
	
	/**
	 * Must be created by clearTotals before addToTotal runs.
	 */
	public Map totals = null;
	
	public int reportOption = 1;
	
	private List groupList = null;
	
	public EmployeeValue getEmployee() { return employee; }
	public void setEmployee(EmployeeValue employee) { this.employee = employee; }

	public Map getTotals() { return totals; }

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
	public void addToTotal(String field, Double amount) { if (amount != null) { addToTotal(field, amount.doubleValue()); } }
	/**
	 * Adds to the stored Double for the field, or starts from the amount when the field has none;
	 * a field that already holds a Long cannot take it.
	 */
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

    /**
     * Unlike the static number methods on the other pages, this one uses this page's own delegator
     * and sets up the control row itself when it is missing.
     */
    public String getNextEmployeeNumber()
    {
        CalibrationControlValue empVal = null;
		Map fields;
		Long newNumber;

		try
		{
			empVal = (CalibrationControlValue) DatabaseUtil.getDatabaseUtil(getDelegator()).getJustOne("CalibrationControl", "divisionCode", "1");
		
			// create the control record on first use
			if (empVal == null)
			{
				// Each new counter starts at "0", so the first call below moves lastEmployeeNumber
				// from 0 to 1.
				fields = new HashMap();
				fields.put("divisionCode", "1");
				fields.put("lastCalibrationItemNumber", "0");
				fields.put("lastCalibrationNumber", "0");
				fields.put("lastWorkInstructionNumber", "0");
				fields.put("lastEmployeeNumber", "0");
				fields.put("lastImageNumber", "0");
				fields.put("lastTransactionNumber", "0");
				
				empVal = (CalibrationControlValue) getDelegator().create("CalibrationControl", fields);
			}
			
			newNumber = empVal.getLong("lastEmployeeNumber");
			
			// A null counter yields 0 without incrementing, so the row is stored unchanged and "0"
			// is formatted; otherwise addTo supplies the incremented value.
			if (newNumber == null)
			{
				newNumber = new Long("0");
			}
			else
			{
				newNumber = empVal.addTo("lastEmployeeNumber", 1L);
			}

			// first numbered employee: also create the house employee
			if (newNumber.intValue() == 1)
			{
				// Whenever the new number is 1, a house employee with code "00000" and login
				// "house" is also created. For a fresh row the trace is 0 → 1, the house row is
				// created, and then "1" is formatted with width 5.
				fields = new HashMap();
				fields.put("employeeCode", "00000");
				fields.put("firstName", "HOUSE");
				fields.put("lastName", "HOUSE");
				fields.put("loginName", "house");
				
				getDelegator().create("Employee", fields);
			}

			// The counter is saved only after any house employee has been created; an entity error
			// before this point skips the store and returns "ERROR".
			empVal.store();
			return SimpleChecks.getFmtCodeNumber(newNumber.toString(), 5);
			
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
	 * Uses the same mapping from option to report as the calibration pages.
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
