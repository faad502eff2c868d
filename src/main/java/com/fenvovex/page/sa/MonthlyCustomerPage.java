/*
 * Prepares a monthly customer history report: chooses the detail or summary report file from a
 * summaryReport Boolean held by the base page, passes cost, flag and cut-off values as report
 * parameters, and builds localized CSV columns. setReportOption keeps detailOrSummaryFlag in step
 * with reportOption, and setIncludeCost sets includeCost, both read later by setCurrentList. Four
 * static helpers compute profit percent as (sales - cost) / sales * 100, returning 0 when sales is
 * zero, and format it with the percent format from LocalizationUtils.
 */
package com.fenvovex.page.sa;

import com.fenvovex.page.GroupSummaryPage;
import com.fenvovex.util.JspFunctions;
import com.fenvovex.util.LocalizationUtils;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.ofbiz.entity.GenericDelegator;

/**
 * Contains information to create a JasperReport for the
 * monthly customer history report
 */
public class MonthlyCustomerPage extends GroupSummaryPage
{	
	public String REPORT_OPTION_DETAIL = "D";
	public String REPORT_OPTION_SUMMARY = "S";
	public boolean includeCost = false;
	public String reportOption = "S";
	/**
	 * Starts true even though reportOption starts as "S", which setDetailOrSummaryFlag maps to
	 * false; the flag follows reportOption only once setReportOption runs.
	 */
	public boolean detailOrSummaryFlag = true;
	public String query = "";
	public String orderSet = "";
	public List totalsList = null;
	
	public List getTotalsList() {
		return totalsList;
	}
	
	public void setTotalsList(List l) {
		this.totalsList = l;
	}
	
	public String getReportOption() {
		return reportOption;
	}
	
	/**
	 * A null value throws inside setDetailOrSummaryFlag when equals is called on it.
	 */
	public void setReportOption(String reportOption) {
		this.reportOption = reportOption;
		setDetailOrSummaryFlag();
	}
	
	/**
	 * "D" gives true and "S" gives false; any other value leaves the previous flag in place.
	 */
	public void setDetailOrSummaryFlag() {
		if(this.reportOption.equals("D")) 
			this.detailOrSummaryFlag = true;
		else if(this.reportOption.equals("S")) 
			this.detailOrSummaryFlag = false;
	}
	
	/**
	 * The file is chosen from get("summaryReport"), not from reportOption or the flag, and that
	 * value must be a non-null Boolean to unbox. Output is always portrait.
	 */
	public void setReportFile() {
		setLandscape(false);
		if((Boolean)get("summaryReport"))
			setReportFileName("monthlyCustomerHistorySummary.jasper");
		else
			setReportFileName("monthlyCustomerHistoryDetail.jasper");
	}

	/**
	 * Used to set whether or not to include the yearly and monthly cost information
	 * in the report.
	 */
	public void setIncludeCost(String option) {
		// A null option throws NullPointerException; anything but exactly "Y", including "y",
		// gives false.
		if(option.equals("Y")) 
			this.includeCost = true;
		else this.includeCost = false;
	}
	
	public boolean getIncludeCost() {
		return this.includeCost;
	}
	
	/**
	 * Used to set default reporting parameters
	 */
	public void setDelegator(GenericDelegator delegator) {
		super.setDelegator(delegator);
		reportType = "monthlyCustomer";
		outputType = "B";
		faxOk = "Y";
    }
	
	/**
	 * Initializes non-reportDetail information.
	 */
	public void setCurrentList(List l) {
		// The cut-off month, cut-off year and prior year-to-date list are passed through as
		// stored, without checks.
		super.setCurrentList(l);
		SimpleDateFormat dateformat = new SimpleDateFormat("MM/dd/yy");
		addParameter("companyInfo",getCompanyInfo());
		addParameter("dateAndTime",dateformat.format(new Date()));
		addParameter("includeCost", new Boolean(this.includeCost));
		addParameter("detailOrSummaryFlag", new Boolean(this.detailOrSummaryFlag));
		addParameter("cutOffMonth",get("cutOffMonth"));
		addParameter("cutOffYear",get("cutOffYear"));
		addParameter("priorYtdList", get("priorYtdList"));
	}
	
	
	/**
	 * Gets the Year to Date Profit Percent for the current year
	 */
	public static String getYTDProfitPer(Double rTotalYTDSales,Double rTotalYTDCost, GenericDelegator delegator) {
		double profitPer = 0;
		double profit = 0;
		// Example: sales 200 and cost 150 give profit 50 and 50 / 200 * 100 = 25.0 before
		// formatting. Zero sales returns 0 whatever the cost, and a null argument throws on
		// doubleValue().
		profit =  rTotalYTDSales.doubleValue()-rTotalYTDCost.doubleValue();
		
		if(rTotalYTDSales.doubleValue() != 0)
			profitPer =  (profit)/(rTotalYTDSales.doubleValue()) * 100;
		
		NumberFormat fmt = LocalizationUtils.getLocalizationUtils(delegator).getPercentFormat();
		return fmt.format(profitPer);
	}
	
	/**
	 * Gets the Year Profit Percent for the prior year
	 */
	public static String getYRProfitPer(Double rTotalPYSSales,Double rTotalPYSCost, GenericDelegator delegator) {
		double profitPer = 0;
		double profit = 0;
		// Same formula as getYTDProfitPer, applied to the prior year totals.
		profit =  rTotalPYSSales.doubleValue()-rTotalPYSCost.doubleValue();
		
		if(rTotalPYSSales.doubleValue() != 0)
			profitPer =  (profit)/(rTotalPYSSales.doubleValue()) * 100;
		
		NumberFormat fmt = LocalizationUtils.getLocalizationUtils(delegator).getPercentFormat();
		return fmt.format(profitPer);
	}
	
	/**
	* Gets the Month to Date Profit Percent for the current year
	 */
	public static String getMTDProfitPer(Double rTotalMTDSales,Double rTotalMTDCost, GenericDelegator delegator) {
		double profitPer = 0; 
		double profit = 0;
		// Same formula, applied to the month-to-date totals.
		profit =  rTotalMTDSales.doubleValue()-rTotalMTDCost.doubleValue();
		
		if(rTotalMTDSales.doubleValue() != 0)
			profitPer =  (profit)/(rTotalMTDSales.doubleValue()) * 100;
		
		NumberFormat fmt = LocalizationUtils.getLocalizationUtils(delegator).getPercentFormat();
		return fmt.format(profitPer);
	}
	
	/**
	 * Gets the profit percent for the prior year to date
	 */
	public static String getSumProfitPer(Double rTotalSumSales,Double rTotalSumCosts, GenericDelegator delegator) {
		double profitPer = 0;
		double profit = 0;
		
		// Same formula, applied to the prior year-to-date sums.
		profit = rTotalSumSales.doubleValue()-rTotalSumCosts.doubleValue();
		
		if(rTotalSumSales.doubleValue() != 0)
			profitPer =  (profit)/(rTotalSumSales.doubleValue()) * 100;
		NumberFormat fmt = LocalizationUtils.getLocalizationUtils(delegator).getPercentFormat();
		return fmt.format(profitPer);
	}

	/**
	 * Joins each element followed by ", " into querySet, then clears query so later calls do not
	 * accumulate.
	 */
	public void setQuerySet(List l) {
		
		for(int count = 0; count < l.size(); count++) {
				query += l.get(count) + ", ";
		}
		
		addParameter("querySet", query);
		query = "";
	}
	
	/**
	 * Joined the same way into orderSet, which is then cleared.
	 */
	public void setOrderSet(List l) {
		for(int count = 0; count < l.size(); count++) {
				orderSet += l.get(count) + ", ";
		}

		addParameter("orderSet", orderSet);
		orderSet = "";  
	}
	
	/**
	 * Sales and cost columns for year-to-date, prior year and month-to-date are always present;
	 * when summaryReport is true the profit and profit percent columns and all four prior
	 * year-to-date sum columns are left out. Header text is two localized messages joined by a
	 * space, and summaryReport must be a non-null Boolean each time it is read.
	 */
	public void setAllCsvFields() {
		List l = new ArrayList();
		
		l.add(setCsvField("customerCode","customer",null,null));
		l.add(setCsvField("salesman1","customerproductlist.SLMN1",null,null));
		l.add(setCsvField("salesman2","customerproductlist.SLMN2",null,null));
		
		l.add(setCsvField("yearToDateSales",null, getLocalizationUtils().getMessage("monthlyCustomercurrentYTD") + " " + getLocalizationUtils().getMessage("sales"),JspFunctions.COST));
		l.add(setCsvField("yearToDateCost",null, getLocalizationUtils().getMessage("monthlyCustomercurrentYTD") + " " + getLocalizationUtils().getMessage("cost"),JspFunctions.COST));
		if(!(Boolean)get("summaryReport")){
			l.add(setCsvField("yearProfit",null, getLocalizationUtils().getMessage("monthlyCustomercurrentYTD") + " " + getLocalizationUtils().getMessage("profit"),JspFunctions.QUANTITY));
			l.add(setCsvField("yearProfitPercent",null, getLocalizationUtils().getMessage("monthlyCustomercurrentYTD") + " " + getLocalizationUtils().getMessage("profitPercent"),JspFunctions.PERCENT));
		}
		l.add(setCsvField("priorYearSales",null, getLocalizationUtils().getMessage("monthlyCustomerPriorYR") + " " + getLocalizationUtils().getMessage("sales"),JspFunctions.COST));
		l.add(setCsvField("priorYearCost",null, getLocalizationUtils().getMessage("monthlyCustomerPriorYR") + " " + getLocalizationUtils().getMessage("cost"),JspFunctions.COST));
		
		if(!(Boolean)get("summaryReport")) {
			l.add(setCsvField("priorProfit",null, getLocalizationUtils().getMessage("monthlyCustomerPriorYR") + " " + getLocalizationUtils().getMessage("profit"),JspFunctions.QUANTITY));
			l.add(setCsvField("priorProfitPercent",null, getLocalizationUtils().getMessage("monthlyCustomerPriorYR") + " " + getLocalizationUtils().getMessage("profitPercent"), JspFunctions.PERCENT));
		}
		
		if(!(Boolean)get("summaryReport")) {
			l.add(setCsvField("sumSales", null, getLocalizationUtils().getMessage("monthlyCustomerPriorYTD") + " " + getLocalizationUtils().getMessage("sales"), JspFunctions.COST));
			l.add(setCsvField("sumCost", null, getLocalizationUtils().getMessage("monthlyCustomerPriorYTD") + " " + getLocalizationUtils().getMessage("cost"),JspFunctions.COST));
			l.add(setCsvField("sumProfit", null, getLocalizationUtils().getMessage("monthlyCustomerPriorYTD") + " " + getLocalizationUtils().getMessage("profit"), JspFunctions.QUANTITY));
			l.add(setCsvField("sumProfitPercent", null, getLocalizationUtils().getMessage("monthlyCustomerPriorYTD") + " " + getLocalizationUtils().getMessage("profitPercent"), JspFunctions.PERCENT));
		}
		l.add(setCsvField("monthToDateSales",null, getLocalizationUtils().getMessage("monthlyCustomerCurrentMTD") + " " + getLocalizationUtils().getMessage("sales"),JspFunctions.COST));
		l.add(setCsvField("monthToDateCost",null, getLocalizationUtils().getMessage("monthlyCustomerCurrentMTD") + " " + getLocalizationUtils().getMessage("cost"),JspFunctions.COST));
		if(!(Boolean)get("summaryReport")) {
			l.add(setCsvField("monthProfit",null, getLocalizationUtils().getMessage("monthlyCustomerCurrentMTD") + " " + getLocalizationUtils().getMessage("profit"),JspFunctions.QUANTITY));
			l.add(setCsvField("monthProfitPercent",null, getLocalizationUtils().getMessage("monthlyCustomerCurrentMTD") + " " + getLocalizationUtils().getMessage("profitPercent"),JspFunctions.PERCENT));
		}
		
		setCsvFields(l);
	}
	
}
