/*
 * Holds the query options for the monthly check register report: a numeric mode, report date,
 * fiscal year, accounting period and report selection. setDelegator fills the date, year and
 * period from company info, replacing the field defaults. The setters then apply user input only
 * when it is usable. setCurrentList adds the company info and a print timestamp as report
 * parameters.
 */
package com.fenvovex.page.ap;

import com.fenvovex.page.Page;
import com.fenvovex.util.DatabaseUtil;
import com.fenvovex.util.JspFunctions;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.ofbiz.entity.GenericDelegator;

public class MonthlyCheckRegister extends Page 
{
    public static final int QUERY_MODE = 1;  
	public static final int RESULTS_MODE = 2;
	public static final int SUMMARIZE_MODE = 3;
	public static final int SEARCH_OPTION_MODE = 1;
	public static final int DETAIL_TYPE = 0;
	public static final int SUMMARY_TYPE = 1;
	/**
	 * It starts at 1, the same value as QUERY_MODE, so getQueryMode is true until setMode changes
	 * it.
	 */
	private int mode = 1;  
	 
	
	public String REPORT_OPTION_DETAIL = "D";
	public String REPORT_OPTION_SUMMARY = "S";
	public int getMode()
	{
		return mode;
	}
	public void setMode(int mode)
	{
		this.mode = mode;	
	}
	
	public boolean getQueryMode() 
	{
	    if (getMode() == QUERY_MODE) 
	        return true;
	    else
	        return false;
	}
	   
	public boolean getResultsMode() 
	{
	    if (getMode() == RESULTS_MODE) 
	        return true;
	    else
	        return false;
	}
	
	public boolean getSummarizeMode() 
	{
	    if (getMode() == SUMMARIZE_MODE) 
	        return true;
	    else
	        return false;
	}
	
	//*******************QUERY OPTIONS*******************
	private Date reportDate = new Date();
	
	public Date getReportDate() 
	{
	    // The fallback runs only if reportDate is null. The initializer and setReportDate never
	    // store null, so only the value copied in setDelegator decides this.
	    if (reportDate != null) 
	        return reportDate;
	    else
	        return getCompanyInfo().getBusinessDate();
	}
	
	public void setReportDate(String value) 
	{
	    Date tempDate = getDatabaseUtil().getAsDate(value);
	    // If the input cannot be read as a date, the earlier date is kept and no error is raised.
	    if (tempDate != null)
	        reportDate = tempDate;
	        
	}
	
	private String fiscalYear = null;
	
	public String getFiscalYear() 
	{
	    return fiscalYear;
	}

	public void setFiscalYear(String value) 
	{
	    // Null or empty input is ignored, so the fiscal year from setDelegator survives a blank
	    // form field.
	    if (value != null && value.length() > 0) 
	        fiscalYear = value;
	}
	
	public void setReportFile() 
	{
		setReportFileName("monthlyCheckRegister.jasper");
	}
	
	private String period = null;
	public String getAccountingPeriod()
	{
		// The value is padded again on read because setDelegator stores the company period without
		// padding.
		return JspFunctions.zeroFill(period, 2);
	}
	
	public void setAccountingPeriod(String postPeriod) 
	{	
		if (postPeriod != null && postPeriod.length()>0)
			period = JspFunctions.zeroFill(postPeriod, 2);
		
	}
	
	private String reportSelection = "1";
	
	public void setReportSelection(String value)
	{
		// Unlike the other setters, this one has no check, so null or empty input replaces the
		// default "1".
		reportSelection = value;
	}
	public String getReportSelection() 
	{
	    return reportSelection;
	}
	
	public void setDelegator(GenericDelegator delegator) 
	{
	    super.setDelegator(delegator);
	    try 
	    {
	        this.reportDate = getCompanyInfo().getBusinessDate();
	        this.fiscalYear = getCompanyInfo().getArFiscalYear();
	        this.period = getCompanyInfo().getArAccountingPeriod();
	    } 
	    catch (Exception e)
	    {
	        // The IllegalStateException carries no message or cause, and the report type and
	        // output flags below are not set in that case.
	        throw new java.lang.IllegalStateException();
	    }
	    reportType = "monthlyCheckRegister";
	    outputType = "B";
	    faxOk = "Y";
	}
	
	public void setCurrentList(List l)
	{
	    super.setCurrentList(l);
	    // The timestamp here is the current clock time only, with no business date. The "hh"
	    // pattern is a 12-hour clock with no AM/PM marker.
	    SimpleDateFormat dateformat = new SimpleDateFormat("MM/dd/yy hh:mm:ss");
	    addParameter("companyInfo", this.getCompanyInfo());
	    addParameter("dateAndTime", dateformat.format( new Date()));
	}
}
