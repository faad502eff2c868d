package com.fenvovex.page.ap;

import com.fenvovex.page.Maint;
import com.fenvovex.util.JspFunctions;
import com.fenvovex.util.MapMaker;

import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericEntityException;

public class AutoExpenseMaint extends Maint {
	
	List glCodeList = new LinkedList();
	
	public AutoExpenseMaint() {
		
		
	}
	
	/**
	 * Gets the drop down list of gl codes
	 * @return the list of gl code maps
	 */
	public List getGlCodeList() {
		return glCodeList;
	}
	
	/**
	 * Sets the list of gl codes that is chosen
	 * @param list
	 */
	public void setGlCodeList(List list) {
		this.glCodeList = list;
	}
	
	/**
	 * This will iterate over the list and get the drop down information if available
	 */
	public void setGlCodeList() {
		
		glCodeList = new LinkedList();
		// Fills slots 1 through 9, matching the nine glCode, divisionCode and distributionRate
		// columns in the CSV. A map is added for every slot, even an empty one, so the list always
		// has nine entries.
		for(int i=1; i < 10; i++) {
			Map map = new HashMap();
			String glCode = this.getString("glCode"+i);
			String description = null;
			if(glCode != null && glCode.trim().length() > 0) {
				map.put("glCode", glCode);
				try {
					// If the lookup fails or finds no record, the exceptions are swallowed and the
					// description stays null.
					description = this.getDelegator().findByPrimaryKey("GeneralLedger", MapMaker.get("glCode", glCode)).getString("description");
				} catch (GenericEntityException e) {
				} catch (Exception e) {
					
				}
				map.put("description", description);
			}

			map.put("divisionCode", this.getString("divisionCode"+i));
			map.put("distributionRate", this.getString("distributionRate"+i));
			this.glCodeList.add(map);
		}
		
	}

	public void setDelegator (GenericDelegator delegator) {
		super.setDelegator (delegator);
		// The list is rebuilt here because the GL description lookups need the delegator to be set
		// first.
		setGlCodeList();
		reportType = "autoExpense";
		outputType = "B";
		faxOk = "Y";
    	textOk = "Y";
	}
	
    /**
	 * Sets the report file to be used when creating auto expense reports
	 */
	public void setReportFile() {
        this.setReportFileName ("autoExpense.jasper");
	}
	
	public void setCurrentList(List l) {
		super.setCurrentList(l);
		// CSV fields are registered on every list change, so they always match the current report.
		this.setAllCsvFields();
		addParameter("companyInfo", getCompanyInfo());
		StringBuffer dateAndTime = new StringBuffer();
    	dateAndTime.append(this.getLocalizationUtils().getDateFormat8Chars().format(this.getCompanyInfo().getBusinessDate()));
    	dateAndTime.append(" ");
    	dateAndTime.append(this.getLocalizationUtils().getTimeFormat().format((new Date())));
    	addParameter("dateAndTime", dateAndTime.toString());
	}
	
	/**
	 * Sets the fields in order that will be present for a standard CSV report.
	 */
	public void setAllCsvFields(){
		
		List l = new LinkedList();
		l.add(setCsvField("autoExpenseCode","autoExpense.autoExpenseCode",null,null));
		l.add(setCsvField("description"));
		
		//-- Put the gl codes each in a separate column

		l.add(setCsvField("glCode1", "glCode1", null, null));
		l.add(setCsvField("glCode2", "glCode2", null, null));
		l.add(setCsvField("glCode3", "glCode3", null, null));
		l.add(setCsvField("glCode4", "glCode4", null, null));
		l.add(setCsvField("glCode5", "glCode5", null, null));
		l.add(setCsvField("glCode6", "glCode6", null, null));
		l.add(setCsvField("glCode7", "glCode7", null, null));
		l.add(setCsvField("glCode8", "glCode8", null, null));
		l.add(setCsvField("glCode9", "glCode9", null, null));

		//- Add the columns with the division codes
		
		l.add(setCsvField("divisionCode1", "divisionCode1", null, null));
		l.add(setCsvField("divisionCode2", "divisionCode2", null, null));
		l.add(setCsvField("divisionCode3", "divisionCode3", null, null));
		l.add(setCsvField("divisionCode4", "divisionCode4", null, null));
		l.add(setCsvField("divisionCode5", "divisionCode5", null, null));
		l.add(setCsvField("divisionCode6", "divisionCode6", null, null));
		l.add(setCsvField("divisionCode7", "divisionCode7", null, null));
		l.add(setCsvField("divisionCode8", "divisionCode8", null, null));
		l.add(setCsvField("divisionCode9", "divisionCode9", null, null));
		
		//--- Add the columns for the Distribution Rate and format it
		
		l.add(setCsvField("distributionRate1", "distributionRate1", null, JspFunctions.PERCENT));
		l.add(setCsvField("distributionRate2", "distributionRate2", null, JspFunctions.PERCENT));
		l.add(setCsvField("distributionRate3", "distributionRate3", null, JspFunctions.PERCENT));
		l.add(setCsvField("distributionRate4", "distributionRate4", null, JspFunctions.PERCENT));
		l.add(setCsvField("distributionRate5", "distributionRate5", null, JspFunctions.PERCENT));
		l.add(setCsvField("distributionRate6", "distributionRate6", null, JspFunctions.PERCENT));
		l.add(setCsvField("distributionRate7", "distributionRate7", null, JspFunctions.PERCENT));
		l.add(setCsvField("distributionRate8", "distributionRate8", null, JspFunctions.PERCENT));
		l.add(setCsvField("distributionRate9", "distributionRate9", null, JspFunctions.PERCENT));
		
		super.setCsvFields(l);
	}
	
	/**
	 * Gets the sum total of the distribution rates listed
	 * @return the total of the distribution rates that parse as numbers
	 */
	public Double getDistributionRateTotal() {
		Double distributionRateTotal = 0.0;
		for(int i=0; i < glCodeList.size(); i++) {
			// Concatenating with "" turns a missing rate into the text "null". That text fails to
			// parse and is skipped by the NumberFormatException handler. Empty or blank rates are
			// skipped the same way, so only numeric rates are added to the total.
			String tmp =(String) "" + ((Map)glCodeList.get(i)).get("distributionRate");
			try {
				distributionRateTotal += new Double(tmp);
			} catch (NumberFormatException e) {
				
			} catch (NullPointerException e) {
				
			}
		}
		return distributionRateTotal;
	}
	
}
