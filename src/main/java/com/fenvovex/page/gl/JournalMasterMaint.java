package com.fenvovex.page.gl;

import com.fenvovex.page.Maint;
import com.fenvovex.rules.GlJournalValue;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.ofbiz.entity.GenericDelegator;

/**GL Journal Master Maintenance class
 * This page deals with the maintenance and report generation of the GlJournal
 * table.
 */
public class JournalMasterMaint extends Maint
{
    List glCodeList = new LinkedList();
    /** report list mode */       public static int REPORT_LIST_MODE = 6;
    
    private boolean showMoreFlags = false;
    private List resultList = new LinkedList();

	public List getGlCodeList()
	{
		return glCodeList;
	}
	public void setGlCodeList(List list)
	{
		glCodeList = list;
	}
	/**
	 * Report settings are fixed whenever a delegator is attached, so they are reset each time the
	 * page is reused.
	 */
	public void setDelegator(GenericDelegator delegator)
	{
		super.setDelegator(delegator);
		reportType = "journalMaster";
		outputType = "B";
		faxOk = "Y";
		textOk = "Y";
	}

    /**
     * Set mode to report list mode
     */
    public void setReportListMode()
    {
        mode = REPORT_LIST_MODE;
    }
    
    /**
     * Check for report list mode
     * @return true if report list mode
     */
    public boolean getIsReportListMode()
    {
        boolean ret = mode == REPORT_LIST_MODE;
        return ret;
    }


	/**
	 * Only a current value whose recurring flag is exactly "Y" counts; a null current value gives
	 * false.
	 */
	public boolean getIsCurrentRecurring()
	{
		boolean ret = false;
		if(getCurrentValue() != null)
		{
			ret = ((GlJournalValue)getCurrentValue()).getRecurringFlagAsString().equals("Y");
		}
		return ret;
	}
	public void setReportFile()
	{
		setReportFileName("journalMaster.jasper");
	}
    /**
     * Set a current list and the report parameters
     * @param list The list to be set
     */
    public void setCurrentList(List list)
    {
        // setAllCsvFields runs on every list change, so the CSV column set is rebuilt each time
        // alongside the report parameters.
        super.setCurrentList(list);
        addParameter("companyInfo",getCompanyInfo());
        addParameter("dateAndTime",getLocalizationUtils().getDateFormat8Chars().format(getCompanyInfo().getBusinessDate())+ " "+getLocalizationUtils().getTimeFormat().format( new Date()));
		addParameter("listSize",list.size());
		setAllCsvFields();
    }

    /**
     * Set the result list created from the FIND and SEARCH capability
     * @param list the list to be stored
     */
    public void setResultList(List list)
    {
	resultList = list;
    }

    /**
     * Get the result list created from the FIND and SEARCH capability
     * @return list to be returned
     */
    public List getResultList()
    {
	return resultList;
    }

    /**
     * Makes sure a Y or N is converted to 1 or 0
     * @param param The field to convert
     * @return Converted field
     */
    public String makeDBParameter(String param)
    {
        return makeDBParameter(param, false);
    }

    /**
     * Makes sure a Y or N is converted to 1 or 0
     * @param param The field to convert
     * @param defaultValue The default
     * @return Converted field
     */
    public String makeDBParameter(String param, boolean defaultValue)
    {
        String returnValue = null; // default
        
        if (param != null && param.equals("Y"))
            returnValue = "1";
        else if ((param != null && param.equals("N")) || defaultValue)
            returnValue = "0";

        return returnValue;
    }

    public boolean getShowMoreFlags()
    {
        return showMoreFlags;
    }
    
    public void setShowMoreFlags(boolean showMoreFlags)
    {
        this.showMoreFlags = showMoreFlags;
    }

	public void setAllCsvFields()
	{
		List fields = new LinkedList();
		fields.add(setCsvField("journalCode","glJournal.journalCode",null,null));
		fields.add(setCsvField("description"));
		fields.add(setCsvField("divisionCode"));
		fields.add(setCsvField("recurringFlag","glJournal.recurringFlag",null,null));
		fields.add(setCsvField("requiredFlag","glJournal.requiredFlag",null,null));
		setCsvFields(fields);
	}
}
