/*
 * Backs a page for one calibration item held in calItem: it checks and records changes of owner
 * for that item, hands out item and transaction numbers from the shared CalibrationControl row
 * whose divisionCode is "1", and keeps running totals and a page mode for the view. A reassignment
 * goes saveReassign → checkOwner → assignEquipment. assignEquipment reads the newest
 * EquipmentTransaction through getLastTransaction and, when the owner differs, creates a new one
 * numbered by getNextTransactionNumber. Both number methods read, increment and store the control
 * row.
 */
package com.fenvovex.page.cal;

import com.fenvovex.page.Page;
import com.fenvovex.rules.CalibrationControlValue;
import com.fenvovex.rules.CalibrationItemValue;
import com.fenvovex.rules.EmployeeValue;
import com.fenvovex.rules.OperatorValue;
import com.fenvovex.util.DatabaseUtil;
import com.fenvovex.util.FeedBack;
import com.fenvovex.util.FeedBackMessage;
import com.fenvovex.util.SimpleChecks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.ofbiz.base.util.Debug;
import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericEntityException;
import org.ofbiz.entity.GenericValue;

public class CalibrationItemPage extends Page {

	/**
	 * checkOwner returns false and getLastTransaction returns null while this is unset, so it must
	 * be set before any ownership call.
	 */
	CalibrationItemValue calItem = null;

	public static final int QUERY_MODE = 1;
	public static final int UPDATE_MODE = 2;
	public static final int NEW_MODE = 3;
	/**
	 * Starts in QUERY_MODE; each of the three mode getters compares it with one constant, so any
	 * other value makes all three false.
	 */
	private int mode = QUERY_MODE;
	
	/**
	 * Created only by clearTotals, so clearTotals must run before any addToTotal call.
	 */
	public Map totals = null;
	
	/**
	 * Read by setReportFile, which acts only on 1, 2 or 3.
	 */
	public int reportOption = 1;
	
	public boolean reassign = false;
	
	private List groupList = null;
	
	public CalibrationItemValue getCalibrationItem() { return calItem; }
	public void setCalibrationItem(CalibrationItemValue cal) { this.calItem = cal; }

    public FeedBack saveReassign(HttpServletRequest request)
    {
    	FeedBack feedBack = new FeedBack();
        // Every error is keyed under "ownerOperator" so it can be shown against that field; when
        // no message is added, the reassignment went through.
        if (request == null)
        {
            feedBack.addKeyedMessage("ownerOperator", new FeedBackMessage("generic.error.invalid.value", FeedBackMessage.ERROR, null));
        }
        else
        {
			String ownerOperator = request.getParameter("ownerOperator");
			String comments = request.getParameter("comments");
	
			if (ownerOperator == null) { 
	        	feedBack.addKeyedMessage("ownerOperator", new FeedBackMessage("generic.error.invalid.value", FeedBackMessage.ERROR, ownerOperator)); 
			}
			else 
			{
				// A transaction is written and the reassign flag cleared only after checkOwner
				// accepts the login; assignEquipment logs its own errors without throwing, so the
				// flag is cleared even when the write fails.
				if (checkOwner(ownerOperator)) 
				{
					// process update
					assignEquipment(ownerOperator, comments);
					setReassign(false);
				}
				else
				{
		        	feedBack.addKeyedMessage("ownerOperator", new FeedBackMessage("generic.error.invalid.operator", FeedBackMessage.ERROR, null)); 
				}
			}
        }
        return feedBack;
    }

	public void setReassign(boolean val) { this.reassign = val; }
	public boolean getReassign() { return reassign; }

	public Map getTotals() { return totals; }

	/**
	 * A login is accepted only when both an Operator and an Employee record carry that loginName;
	 * a null or empty name, an unset calItem, or any exception during the lookups gives false.
	 */
	public boolean checkOwner(String loginName)
    {
    	if (loginName == null || loginName.length() == 0) { return false; }
    	if (calItem == null) { return false; } 
    	
    	try
    	{
    		System.out.println("checkAndSetOwner login: " + loginName);
			OperatorValue op = (OperatorValue) getDatabaseUtil().getJustOne("Operator", "loginName", loginName);
			
			// operator must exist
			if (op == null) { return false; } 
			
			// check employee - if found, ok - if not, give error
			EmployeeValue emp = (EmployeeValue) getDatabaseUtil().getJustOne("Employee", "loginName", loginName);
			if (emp != null)
			{
				return true;
			}

			return false;
    	}
    	catch (Exception e)
    	{
    		Debug.logError(e, "Error getting last transaction.", module);
    		System.out.println("Error: " + e.toString());
    		return false;
    	}    	
    }

    public void assignEquipment(String loginName) { assignEquipment(loginName, null); }
    /**
     * Writes nothing when the newest transaction already names the same owner, compared ignoring
     * case, so saving "OPS1" over "ops1" adds no row. Otherwise it creates an EquipmentTransaction
     * with the next transaction code, the current date and the comments, with null comments stored
     * as "".
     */
    public void assignEquipment(String loginName, String comments)
    {
    	if (comments == null) { comments = ""; }
    	try
    	{
    		GenericValue tran = getLastTransaction();
    		if (tran != null)
    		{
    			String owner = (String) tran.get("ownerOperator");
    			if (owner.equalsIgnoreCase(loginName)) { return; }
    		}
    		
    		// add transaction
    		Map fields = new HashMap();
			fields.put("tranCode", getNextTransactionNumber(getDelegator()));
			System.out.println("tranCode: " + fields.get("tranCode"));
			fields.put("ownerOperator", loginName);
			fields.put("assetCode", calItem.getString("assetCode"));
			fields.put("tranDate", new java.sql.Date(new java.util.Date().getTime()));
			fields.put("comments", comments);
			tran = getDelegator().create("EquipmentTransaction", fields);

    	}
    	catch (Exception e)
    	{
    		Debug.logError(e, "Error getting last transaction.", module);
    		System.out.println("Error: " + e.toString());
    	}
    }
    
    public GenericValue getLastTransaction()
    {
    	GenericValue tran = null;
    	try
    	{
    		if (calItem == null) { return null; }
    		List orderBy = new ArrayList();
    		// Descending tranCode order puts the highest code first, so element 0 is taken as the
    		// newest transaction; an empty list or a lookup error leaves the result null.
    		orderBy.add("tranCode DESC");
    		List tranList = calItem.getRelated("EquipmentTransaction", orderBy);
    		
    		// found transaction
    		if (tranList.size() > 0) 
    		{
    			tran = (GenericValue) tranList.get(0);
    		}
    	}
    	catch (GenericEntityException e)
    	{
    		Debug.logError(e, "Error getting last transaction.", module);
    	}
    	return tran;
    }
    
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
	 * The boxed overloads skip null amounts. A field must keep one number type, because the long
	 * path casts the stored value to Long and the double path casts it to Double. Example: adding
	 * 2L and then 3L to "qty" leaves Long 5.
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

	public static String getNextItemNumber(GenericDelegator delegator) { return getNextItemNumber(true, delegator); }
    /**
     * Increments lastCalibrationItemNumber on the control row and stores it, then returns the new
     * value passed to getFmtCodeNumber with width 6; if the store fails it returns "ERROR"
     * instead.
     */
    public static String getNextItemNumber(boolean forUse, GenericDelegator delegator)
    {
        CalibrationControlValue ccVal = null;
		ccVal = (CalibrationControlValue) DatabaseUtil.getDatabaseUtil(delegator).getJustOne("CalibrationControl", "divisionCode", "1");
        Long newNumber = ccVal.addTo("lastCalibrationItemNumber", 1L);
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
    
	/**
	 * Works like getNextItemNumber but on lastTransactionNumber, so item codes and transaction
	 * codes count separately.
	 */
	public static String getNextTransactionNumber(GenericDelegator delegator) 
	{ 
		CalibrationControlValue ccVal = null;
		ccVal = (CalibrationControlValue) DatabaseUtil.getDatabaseUtil(delegator).getJustOne("CalibrationControl", "divisionCode", "1");
		Long newNumber = ccVal.addTo("lastTransactionNumber", 1L);
        try
        {
        	ccVal.store();
			System.out.println("new number: " + SimpleChecks.getFmtCodeNumber(newNumber.toString(), 6));
			return SimpleChecks.getFmtCodeNumber(newNumber.toString(), 6);
		}
		catch (GenericEntityException e)
		{
			Debug.logError(e, "Error getting next calibration item number.", module);
			return "ERROR";
		}
	}

	/**
	 * After storing the list, adds the company info and the current date string as parameters next
	 * to it.
	 */
	public void setCurrentList(List l)
	{
		super.setCurrentList(l);
		
		addParameter("companyInfo", getCompanyInfo());
		addParameter("dateAndTime", SimpleChecks.getCurrentDateString());
	}

	
	/**
	 * Options 1, 2 and 3 each pick a stock-history Jasper file; any other value keeps the earlier
	 * file name.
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
