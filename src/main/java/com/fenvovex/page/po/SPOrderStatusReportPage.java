/*
 * Backs the sales/purchase order status report page. It tracks which screen mode is active, holds
 * a cut-off month and year defaulted from the business calendar, and builds a sort list from a
 * numeric option. setDelegator has to run before setCurrentList, because setCurrentList parses the
 * cut-off strings that setDelegator fills. setSortOption has to run before getSortField, which
 * reads the first entry of the list that setSortOption creates.
 */
package com.fenvovex.page.po;

import com.fenvovex.page.Page;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.ofbiz.entity.GenericDelegator;

public class SPOrderStatusReportPage extends Page {

    /**
     * Has the same value as QUERY_MODE, 1.
     */
    public static final int SEARCH_OPTION_MODE = 1;

    public static final int QUERY_MODE = 1;
    public static final int RESULTS_MODE = 2;
    public static final int SUMMARIZE_MODE = 3;

    public static final int DETAIL_TYPE = 0;
    public static final int SUMMARY_TYPE = 1;

    // Variables
    private int mode = QUERY_MODE;
    
    /**
     * An instance field, not a static constant, so each page holds its own copy.
     */
    public String REPORT_OPTION_DETAIL = "D";

    public String REPORT_OPTION_SUMMARY = "S";
    
    public boolean includeCost = false;

    public String reportOption = REPORT_OPTION_DETAIL;

    public boolean detailOrSummaryFlag = true;
    /**
     * Starts at QUERY_MODE, which is 1, so a null option passed to setSortOption produces the
     * customer sort.
     */
    private int sortOption = QUERY_MODE;
    private List orderByList = null;
    public String cutOffMonth;
    public String cutOffYear;
    public String reprintOption = "N";




    //Methods
    public int getMode() 
    {
        return mode;
    }
    
    public void setMode(int mode) 
    {
        this.mode = mode;
    }
    
    /**
     * True only when mode is 1. The three mode getters check the values 1, 2 and 3 respectively.
     */
    public boolean getQueryMode() 
    {
        if (getMode() == QUERY_MODE) 
        {
            return true;
        }
        return false;
    }

    public boolean getResultsMode() 
    {
        if (getMode() == RESULTS_MODE) 
        {
            return true;
        }
        return false;
    }

    public boolean getSummarizeMode()
    {
        if (getMode() == SUMMARIZE_MODE) 
        {
            return true;
        }
        return false;
    }

    public String getCutOffMonth()
    {
        return cutOffMonth;
    }


    public void setCutOffMonth(String cutOffMonth)
    {
        this.cutOffMonth = cutOffMonth;
    }

    public String getCutOffYear()
    {
        return cutOffYear;
    }


    public void setCutOffYear(String cutOffYear)
    {
        this.cutOffYear = cutOffYear;
    }


    public void setReportFile() 
    {
        setReportFileName("salesPurchaseOrderStatus.jasper");
    }

    /**
     * Overwriting Page.java method.
     */
    @Override
    public void setDelegator(GenericDelegator delegator) 
    {
        super.setDelegator(delegator);
    	int year = 0;
		int month = 0;
		
		// Calendar.MONTH is zero-based, so adding one below gives 1 to 12. A month index of 0
		// becomes cutOffMonth "1", and year Y becomes cutOffYear Y-1.
		year = getCompanyInfo().getBusinessCal().get(Calendar.YEAR);
		month = getCompanyInfo().getBusinessCal().get(Calendar.MONTH);
		
		cutOffYear = new Long(year - 1).toString();
		cutOffMonth = new Long(month + 1).toString();
		
		reportType = "spOrderStatus";
		outputType = "B";
		faxOk = "Y";
    } // public void setDelegator(GenericDelegator delegator)

    @Override
    public void setCurrentList(List l) 
    {
    	super.setCurrentList(l);
    	
    	int currentMonth = 0;
    	int currentYear = 0;
    	
		// Integer.parseInt throws NumberFormatException if either field is null or not numeric,
		// for example after a setter stores "".
		currentMonth = Integer.parseInt(cutOffMonth);
		currentYear = Integer.parseInt(cutOffYear);
		
        SimpleDateFormat dateformat =new SimpleDateFormat("MM/dd/yy hh:mm:ss");
        addParameter("companyInfo", getCompanyInfo());
        addParameter("dateAndTime", dateformat.format(new Date()));
        
    } // public void setCurrentList(List l)

    public int getSortOption() {
        return sortOption;
    }

	/**
	 * A null argument keeps the previous option, and the list is rebuilt on every call. Options 1,
	 * 2 and 3 sort by customer, vendor or salesman, each followed by orderCode. Any other number
	 * leaves the list empty, and non-numeric text throws NumberFormatException.
	 */
	public void setSortOption(String s) {
        if(s != null) {
            sortOption = Integer.parseInt(s);
        }

        orderByList = new LinkedList();

        switch(sortOption)
        {
            case 1:
	            orderByList.add("customerCode");
    	        orderByList.add("orderCode");
                break;
            case 2:
    	        orderByList.add("vendorCode");
	            orderByList.add("orderCode");
	        	break;
	        case 3:
	            orderByList.add("salesmanCode");
	            orderByList.add("orderCode");
	      		break;
	    }
    }

    public List getOrderByList() {
        return orderByList;
    }
    /**
     * Throws NullPointerException if setSortOption has never run, and IndexOutOfBoundsException if
     * the option matched no case and left the list empty.
     */
    public String getSortField() {
        return (String) orderByList.get(0);
    }




} // public class SPOrderStatusReportPage extends Page
