/*
 * Holds the form state of a check reversal report page and feeds it into a Jasper report. The mode
 * constants select which view is shown. The check date, vendor range, sort option, bank code and
 * check number come from setters. setDelegator loads the fiscal year, accounting period and
 * reconciliation flag from company info and names the report, and setReportFile picks the
 * landscape jasper file. setCurrentList then passes the check number, vendor fields and the
 * history and open item lists as report parameters, so those values must be set before it runs.
 */
package com.fenvovex.page.ap;

import com.fenvovex.page.Page;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import net.sf.jasperreports.engine.JRException;

import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericEntityException;

public class ApCheckReversal extends Page
{
    public static final int SEARCH_OPTION_MODE = 1;

    /** Query pages **/
    public static final int QUERY_MODE = 1;
    public static final int RESULTS_MODE = 2;
    public static final int SUMMARIZE_MODE = 3;

    /* types of reports */
    public static final int DETAIL_TYPE = 0;
    public static final int SUMMARY_TYPE = 1;

    /**
     * Field names in sort precedence, rebuilt by setSortOption; the default sortOption of 1 is not
     * reflected here until that setter is called.
     */
    public LinkedList orderByList = new LinkedList();

    /**
     * Starts in QUERY_MODE; the three mode getters each compare against it, so a value outside 1
     * to 3 makes all of them false.
     */
    private int mode = QUERY_MODE;
    
    public String REPORT_OPTION_DETAIL = "D";
    public String REPORT_OPTION_SUMMARY = "S";

    /**
     * Starts as the current time; setCheckDate only replaces it with a successfully parsed date.
     */
    private Date checkDate = new Date();

    private int sortOption = 1;
    
    /**
     * Default bounds of the vendor code range, seven characters each.
     */
    private String startingVendor = "0000000";
    private String endingVendor = "ZZZZZZZ";
    private String checkNumber  = null;
    private String bankCode = null;
    /**
     * Filled from company info in setDelegator, with "N" when company info has none.
     */
    private String reconcilitaion = null;
    
    private List apopenitemList = new LinkedList();
    
    private List glList = new LinkedList();
    
    private List aphistoryList = new LinkedList();
 // ******************** Custom Methods *************************

        public int getMode()
    {
        return mode;
    }

    public void setMode( int mode )
    {
        this.mode = mode;
    }
 
 
    public boolean getQueryMode()
    {
        if( getMode() == QUERY_MODE )
        {
            return true;
        }

        return false;
    }

    public boolean getResultsMode()
    {
        if( getMode() == RESULTS_MODE )
        {
            return true;
        }

        return false;
    }

    public boolean getSummarizeMode()
    {
        if( getMode() == SUMMARIZE_MODE )
        {
            return true;
        }

        return false;
    }
    
    
    
    
    /**
     * Falls back to the company business date only while checkDate is null.
     */
    public Date getCheckDate()
    {
       if ( checkDate != null )
        {
            return checkDate;
        }

        return getCompanyInfo().getBusinessDate();
    }

    /**
     * An unparseable value, for which getAsDate yields null, keeps the previous date instead of
     * clearing it.
     */
    public void setCheckDate( String value )
    {
        Date tempDate = getDatabaseUtil().getAsDate( value );

        if ( tempDate != null )
        {
            checkDate = tempDate;
        }
    }

    /**
     * Option 1 gives [vendorCode], option 2 gives [name, vendorCode]; any other value is still
     * stored but leaves the list empty.
     */
    public void setSortOption( int value )
    {
        this.sortOption = value;

        orderByList.clear();

        switch( sortOption )
        {
            case 1:
                orderByList.add( "vendorCode" );
                break;
            case 2:
                orderByList.add( "name" );
                orderByList.add( "vendorCode" );
                break;
        }
    }

    public int getSortOption()
    {
        return sortOption;
    }

    public LinkedList getOrderByList()
    {
        return orderByList;
    }

    public void setStartingVendor( String startingVendor )
    {
        this.startingVendor = startingVendor;
    }

    public String getStartingVendor( )
    {
        return this.startingVendor;
    }
    
    public void setEndingVendor( String endingVendor )
    {
        this.endingVendor = endingVendor;
    }

    public String getEndingVendor( )
    {
        return this.endingVendor;
    }
    
    public void setReportFile()
    {
       setLandscape(true);
    	setReportFileName( "checkReversal.jasper" );
     	
    	try
    	{
    	  // Called for its side effect of resolving the report path; failures are only printed, so
    	  // the caller continues without an error.
    	  getReportPath();
    	}
    	catch (JRException jre) {
    		System.out.println("JREXCEPTION!!!! in setReportFile() of the ApCheckReversal.java, Can not sendToPrinter");
    	}
		catch (GenericEntityException gee) {
			System.out.println("GenericEntityEXCEPTION!!!! in setReportFile() of the ApCheckReversal.java, Can not sendToPrinter");
		}
    }
    
    
    
    
    /**
     * The three company lookups share one try block, so if the fiscal year lookup throws, the
     * accounting period and reconciliation flag are skipped and reconcilitaion may stay null.
     */
    @Override
    public void setDelegator( GenericDelegator delegator )
    {
        super.setDelegator( delegator );

        try
        {
            put( "fiscalYear", getCompanyInfo().getFiscalYear() );
            put( "accountingPeriod", getCompanyInfo().getAccountingPeriod() );
            setReconcilitaion( getCompanyInfo().getCheckReconciliation());
            if(getReconcilitaion() == null)
                setReconcilitaion("N");
        }
        catch (GenericEntityException ge) {}

        // Set after the try block, so these report settings apply even when a company lookup
        // fails.
        reportType = "checkReversal";
        outputType = "B";
        faxOk = "Y";
    }

    /**
     * True only when all eight company fields are null; a single filled field makes it false.
     */
    public boolean getCheckCompanyDetails()
        throws GenericEntityException
    {

       boolean b = false;
       if( getCompanyInfo().getCompanyName()  == null &&
	       getCompanyInfo().getAddress1()   == null &&
	       getCompanyInfo().getAddress2() == null &&
	       getCompanyInfo().getCity()  == null &&
	       getCompanyInfo().getState()   == null &&
	       getCompanyInfo().getZip()     == null &&	       
	       getCompanyInfo().getBusinessDate() == null && 
	       getCompanyInfo().getCheckFlag() == null
	  
       	  ) 
    	   {
    		   b = true;
    		   
    	   }
    
       return b;
    }
    
    
    
    public void setCheckNumber( String value )
    {
        checkNumber = value;
    }

    public String getCheckNumber( )
    {
        return checkNumber;
    }

    
    public void setBankCode( String value )
    {
        bankCode= value;
    }

    public String getBankCode( )
    {
        return bankCode;
    }
    
    
    
    
    @Override
    public void setCurrentList( List l )
    {
        super.setCurrentList( l );

        addParameter("delegator", getDelegator() );
        addParameter("companyInfo", getCompanyInfo() );
        // Joins the business date in eight-character form with the current clock time, so the date
        // and time can come from different days.
        addParameter("dateAndTime", 
        getLocalizationUtils().getDateFormat8Chars().format(getCompanyInfo().getBusinessDate()) + " "                    +       getLocalizationUtils().getTimeFormat().format(new Date()) );

        addParameter( "checkNumber", getCheckNumber() );
        

        // Vendor code and name are read from the page's own map, not from the vendor range fields.
        addParameter( "vendorCode", get("vendorCode"  ) );
        addParameter( "vendorName", get("vendorName"   ) );
        
        addParameter( "apHistoryList", getAphistoryList() );
        addParameter( "apOpenItemList", getApopenitemList() );

    }
    
    
    public String getReconcilitaion() {
		return reconcilitaion;
	}

	public void setReconcilitaion(String reconcilitaion) {
		this.reconcilitaion = reconcilitaion;
	}
    
	  
	  
    /**
     * glList is kept on the page but is not among the parameters that setCurrentList passes to the
     * report.
     */
    public List getGlList() {
		return glList;
	}

	public void setGlList(List glList) {
		this.glList = glList;
	}
	
	    
    public List getApopenitemList() {
		return apopenitemList;
	}

	public void setApopenitemList(List apopenitemList) {
		this.apopenitemList = apopenitemList;
	}
	
	public List getAphistoryList() {
		return aphistoryList;
	}

	public void setAphistoryList(List aphistoryList) {
		this.aphistoryList = aphistoryList;
	}
	
	
	
	
	
	
}
