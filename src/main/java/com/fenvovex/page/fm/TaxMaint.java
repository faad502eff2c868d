/*
 * Supports the tax authority maintenance page. A numeric sort option becomes order-by fields built
 * from the state, county and city tax codes, the authority name and the rate, and the main field
 * is kept for display. Two mode tests read the inherited mode: the value 4 means report list mode
 * and DEPENDENT_LINK_MODE means dependent link mode. The CSV columns, most of them with tax label
 * keys and percent formatting, are reset on every list change. setReportFile sets up the tax
 * master list report.
 */
package com.fenvovex.page.fm;

import com.fenvovex.page.Maint;
import com.fenvovex.util.JspFunctions;

import java.util.LinkedList;
import java.util.List;

public class TaxMaint extends Maint {

	/**
	 * Not final, so reassigning it changes the value getDependentLinkMode compares the mode
	 * against.
	 */
	public static int DEPENDENT_LINK_MODE = 20;
	public String tableSortOption = "stateCode";
    	public Boolean showAddress = Boolean.TRUE;

	public boolean getReportListMode() {
		return mode == 4;
	}

    	public String getTableSortOption() {
        	return tableSortOption;
    	}

        public boolean getDependentLinkMode() {
            return mode == DEPENDENT_LINK_MODE;
	}

    	/**
    	 * Option 1 sorts by state, county and city tax codes; 3 by rate, then those codes; 4 by
    	 * rate, then authority name. Non-numeric input throws NumberFormatException, and any other
    	 * number returns an empty list and keeps the previous tableSortOption.
    	 */
    	public List getOrderByList(String sortOption) {
        	int option = Integer.parseInt(sortOption);
        	LinkedList orderBy = new LinkedList();
        	switch (option) {
            	case 1:
                	orderBy.add("stateTaxCode");
                	orderBy.add("countyTaxCode");
			orderBy.add("cityTaxCode");
                	tableSortOption = "stateTaxCode";
                	break;
           	case 2:
                	orderBy.add("authorityName");
                	tableSortOption = "authorityName";
                	break;
            	case 3:
                	orderBy.add("rate");
			orderBy.add("stateTaxCode");
                	orderBy.add("countyTaxCode");
                	orderBy.add("cityTaxCode");
                	tableSortOption = "rate";
                	break;
		case 4:
			orderBy.add("rate");
			orderBy.add("authorityName");
			tableSortOption = "rate";
                	break;
        	}
        	return orderBy;
    	}

    	public void setCurrentList(List list) {
        	super.setCurrentList(list);
       		setAllCsvFields();
    	}

    	/**
    	 * No landscape setting is made here, so the report keeps whatever orientation it already
    	 * has.
    	 */
    	public void setReportFile() {
        	setReportFileName("taxMasterList.jasper");
           reportType = "taxMaster";
        	outputType = "B";
        	faxOk = "Y";
        	textOk = "Y";
        	addParameter("companyInfo", getCompanyInfo());
        	addParameter("dateAndTime", getLocalizationUtils().getDateFormat8Chars().format(getCompanyInfo().getBusinessDate()) + " " + getLocalizationUtils().getTimeFormat().format(new java.util.Date()));
    	}

    	public void setAllCsvFields() {
        	List csvFields = new LinkedList();
        	csvFields.add(setCsvField("stateTaxCode", "tax.stateTaxCode", null, null));
        	csvFields.add(setCsvField("countyTaxCode", "tax.countyTaxCode", null, null));
		csvFields.add(setCsvField("cityTaxCode", "tax.cityTaxCode", null, null));
        	csvFields.add(setCsvField("authorityName", "tax.authorityName", null, null));
        	// The rate and all three finance charge columns, including financeChargeLimit1, are
        	// formatted as percentages.
        	csvFields.add(setCsvField("rate", "rate", null, JspFunctions.PERCENT));
		csvFields.add(setCsvField("financeChargeRate1", "tax.financeChargeRate1", null, JspFunctions.PERCENT));
        	csvFields.add(setCsvField("financeChargeLimit1", "tax.financeChargeLimit1", null, JspFunctions.PERCENT));
        	csvFields.add(setCsvField("financeChargeRate2", "tax.financeChargeRate2", null, JspFunctions.PERCENT));
        	// The freight taxable flag takes the short label key.
        	csvFields.add(setCsvField("freightTaxableFlag", "tax.freightTaxableFlag.short", null, null));
        	csvFields.add(setCsvField("glCode"));
        	csvFields.add(setCsvField("allowUse"));
        	setCsvFields(csvFields);
    	}
}
