/*
 * Sets up the contract price class report and its CSV export according to reportOption: "S" for
 * summary, "D" for detail, and any other value for the cost layout. setReportFile chooses the
 * jasper file and report type, adds the header parameters, and finally builds the CSV columns
 * through setAllCsvFields, so the option must be set before it runs.
 */
package com.fenvovex.page;

import com.fenvovex.util.JspFunctions;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ContractPriceClassPage extends Page {
	

    /**
     * Default sort choice; setReportFile reads the sort value through get("sortOption") rather
     * than this field.
     */
    public int sortOption = 1;
    public String reportOption = "S";
	
	public String getReportOption() {
		return reportOption;
	}

	public void setReportOption(String reportOption) {
		this.reportOption = reportOption;
	}

	public int getSortOption() {
		return sortOption;
	}

	public void setSortOption(int option) {
		this.sortOption = option;
	}
	
	public void setCurrentList(List detailList) {
		super.setCurrentList(detailList);
	}
	
	/**
	 * Four columns are shared by every option; summary adds two for 6 in total, detail adds eleven
	 * for 15, and cost adds two for 6.
	 */
	public void setAllCsvFields() {
		
		List l = new ArrayList();
		
		l.add(setCsvField("itemCode", "itemNumber.short", null, JspFunctions.STRING));
		l.add(setCsvField("description1",   "description",        null, JspFunctions.STRING));
		l.add(setCsvField("customerCode",   "rolodex.listhead.custCode",    null, JspFunctions.STRING));
		l.add(setCsvField("name1",   "customerName",     null, JspFunctions.STRING));
		
		if (getReportOption().equals("S")) {
			l.add(setCsvField("unitPrice", "abbrev.unitPrice", 	null, JspFunctions.PRICE));
			l.add(setCsvField("discount",  "abbrev.discount", 	null, JspFunctions.PRICE));
		} else if (getReportOption().equals("D")) {
            l.add(setCsvField("pricingUomCode", "pricingUomCode", null, JspFunctions.STRING));
            l.add(setCsvField("discount", "discount", null, JspFunctions.PRICE));
            l.add(setCsvField("commission", "abbrev.commission", null, JspFunctions.PRICE));
            l.add(setCsvField("startDate", "startDate",   null, JspFunctions.DATE));
            l.add(setCsvField("expireDate",       "expireDate",   null, JspFunctions.DATE));
            l.add(setCsvField("maxQuantity", "maxQuantity", null, JspFunctions.INTEGER));
            l.add(setCsvField("reference", "reference", null, JspFunctions.STRING));
            l.add(setCsvField("commissionFlag", "abbrev.commissionFlag", null, JspFunctions.STRING));
            l.add(setCsvField("costPlusFlag", "abbrev.costPlusFlag", null, JspFunctions.STRING));
            l.add(setCsvField("dynamicStatic", "pc.dynamicStaticOptions", null, JspFunctions.STRING));
            l.add(setCsvField("unitPrice", "abbrev.unitPrice", 	null, JspFunctions.PRICE));
		} else {
			l.add(setCsvField("unitPrice", "abbrev.unitPrice",	null, JspFunctions.PRICE));
			l.add(setCsvField("cost", "cost", null, JspFunctions.PRICE));
		}
		setCsvFields(l);
	}
	
	 /**
	  * Landscape layout is set for every option.
	  */
	 public void setReportFile() {
		 setLandscape(true);

	    	if (getReportOption().equals("S")) {
	    		setReportFileName("itemContractPriceSummary.jasper");
	    		setReportType("itemContractPriceSummary");
	    	} else if (getReportOption().equals("D")) {
	    		setReportFileName("itemContractPriceDetail.jasper");
	    		setReportType("itemContractPriceDetail");
	    	} else {
	    		setReportFileName("itemContractPriceCost.jasper");
	    		setReportType("itemContractPriceCost");
	    	}
	    	addParameter("pageTitle", "PRICE CLASS PRICING");
	    	addParameter("header", "CONTRACT PRICE LIST");
	    	addParameter("companyInfo", getCompanyInfo());
	    	// 12-hour time, with a dot between hour and minute and an AM/PM marker.
	    	SimpleDateFormat dateformat = new SimpleDateFormat("MM/dd/yy hh.mm a");
	    	addParameter("dateAndTime", dateformat.format(new Date()));
	    	// Both values are fetched from the page's keyed store and cast to String.
	    	addParameter("querySet", (String)get("querySet"));
	    	addParameter("orderSet", (String)get("sortOption"));
	        // The CSV column list is built last, from the same option that chose the report file.
	        setAllCsvFields();
	    }
	
}
