/*
 * Sets up an item movement report with a fixed landscape report file, and on setCurrentList copies
 * the price, alpha, ship-to and totals values held by the base page into report parameters.
 * alphaMode also chooses whether the first column header is the customer code or the ship-to code.
 */
package com.fenvovex.page.sa;

import com.fenvovex.page.GroupSummaryPage;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.ofbiz.entity.GenericDelegator;

public class ItemMovement extends GroupSummaryPage
{   
    /**
     * Held only for its getter and setter; the totalsOption parameter in setCurrentList comes from
     * get, not from this field.
     */
    public String totalOption = "";

	public void setReportFile() {        
        setReportFileName("itemMovement.jasper");
    }
    
    public void setDelegator(GenericDelegator delegator) {
		super.setDelegator(delegator);
		reportType = "itemMovement";
		outputType = "B";
		faxOk = "Y";
		setLandscape(true);
    }
    
    public void setTotalOption(String value)
    {
        totalOption = value;
    }
    public String getTotalOption()
    {
        return totalOption;
    }

    public void setCurrentList(List l) {
		super.setCurrentList(l);	
		SimpleDateFormat dateformat = new SimpleDateFormat("MM/dd/yy hh:mm:ss");
		addParameter("companyInfo",getCompanyInfo());
		addParameter("dateAndTime",dateformat.format(new Date()));
		addParameter("showPrice",(Boolean)get("showPrice"));
		addParameter("alphaMode",(Boolean)get("alphaMode"));
		addParameter("shipToMode",(Boolean)get("shipToMode"));
		addParameter("totalsOption",(String)get("totalsOption"));
		
		// get("alphaMode") must hold a non-null Boolean, or booleanValue throws
		// NullPointerException; true gives a customerCode header, false a shipToCode header.
		boolean alphaMode = ((Boolean)get("alphaMode")).booleanValue();
		if(alphaMode)
			addParameter("colHeader1","customerCode");
		else
			addParameter("colHeader1","shipToCode");
	}
}
