/*
 * Backs a customer, sales or merchandise performance report page that compares sales and profit
 * over two month ranges, each against the same months one year earlier. setDelegator seeds the
 * sixteen period fields from the company business calendar, and the setters for reportOption and
 * summaryOption keep their derived flags in step. setCurrentList then passes the list, the flags
 * and every period field to the report as named parameters. setReportFile and setAllCsvFields pick
 * the report file and the CSV columns from reportOption and sortOption. The static helpers compute
 * percentage changes and profit margins, returning 0 rather than dividing by zero, and format them
 * with the locale's percent format.
 */
package com.fenvovex.page.sa;

import com.fenvovex.page.GroupSummaryPage;
import com.fenvovex.util.JspFunctions;
import com.fenvovex.util.LocalizationUtils;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.ofbiz.entity.GenericDelegator;

public class CustomerPerformancePage extends GroupSummaryPage {

	/**
	 * These codes match the values that setDetailOrSummaryFlag tests on summaryOption.
	 */
	public String REPORT_OPTION_DETAIL = "D";
	public String REPORT_OPTION_SUMMARY = "S";
	public boolean includeProfitReport = false;
	/**
	 * C, S and M select the customer, sales and merchandise variants in setReportFile and
	 * setCurrentList; assign it through setReportOption so that customerOrSalesFlag follows.
	 */
	public String reportOption = "C";
	public boolean customerOrSalesFlag = true;
	public boolean showDetailedCustomer = false;
	/**
	 * Holds a digit as a string; setAllCsvFields uses it to pick the grouping key columns, and
	 * setCurrentList passes it on unchanged.
	 */
	public String sortOption = "";
	public String summaryOption = "S";
	/**
	 * Derived from summaryOption: true for D, false for S.
	 */
	public boolean detailOrSummaryFlag = false;
	public List useList = new ArrayList();
	/**
	 * Fields ending in Year1/Month1 hold the current-year side and those ending in Year2/Month2
	 * the same month one year earlier; all are numeric strings, and the months are later appended
	 * to message keys.
	 */
	public String period1FromYear1;
	public String period1FromMonth1;
	public String period1FromYear2;
	public String period1FromMonth2;
	public String period1ToYear1;
	public String period1ToMonth1;
	public String period1ToYear2;
	public String period1ToMonth2;
	public String period2ToYear1;
	public String period2ToMonth1;
	public String period2ToYear2;
	public String period2ToMonth2;
	public String period2FromYear1;
	public String period2FromMonth1;
	public String period2FromYear2;
	public String period2FromMonth2;
	/**
	 * Scratch buffers for setQuerySet and setOrderSet; each is emptied again after its parameter
	 * is added.
	 */
	public String query = "";
	public String orderSet = "";

	public CustomerPerformancePage() {
		super();
	}
	
	public List getUseList() {
		return this.useList;
	}
		
	public void setUseList(List l) {
		this.useList = l;
	}
		
	public String getPeriod1FromYear1()
	{
		return period1FromYear1;
	}
		
	public void setPeriod1FromYear1(String period1FromYear1){
		this.period1FromYear1 = period1FromYear1;
	}
		
	public String getPeriod1FromMonth1()
	{
		return period1FromMonth1;
	}
		
	public void setPeriod1FromMonth1(String period1FromMonth1){
		this.period1FromMonth1 = period1FromMonth1;
	}
	
	public String getPeriod1FromYear2()
	{
		return period1FromYear2;
	}
		
	public void setPeriod1FromYear2(String period1FromYear2){
		this.period1FromYear2 = period1FromYear2;
	}
		
	public String getPeriod1FromMonth2()
	{
		return period1FromMonth2;
	}
		
	public void setPeriod1FromMonth2(String period1FromMonth2){
		this.period1FromMonth2 = period1FromMonth2;
	}
	
	public String getPeriod1ToYear1()
	{
		return period1ToYear1;
	}
		
	public void setPeriod1ToYear1(String period1ToYear1){
		this.period1ToYear1 = period1ToYear1;
	}
		
	public String getPeriod1ToMonth1()
	{
		return period1ToMonth1;
	}
		
	public void setPeriod1ToMonth1(String period1ToMonth1){
		this.period1ToMonth1 = period1ToMonth1;
	}
	
	public String getPeriod1ToYear2()
	{
		return period1ToYear2;
	}
		
	public void setPeriod1ToYear2(String period1ToYear2){
		this.period1ToYear2 = period1ToYear2;
	}
		
	public String getPeriod1ToMonth2()
	{
		return period1ToMonth2;
	}
		
	public void setPeriod1ToMonth2(String period1ToMonth2){
		this.period1ToMonth2 = period1ToMonth2;
	}
	
	public String getPeriod2ToYear1()
	{
		return period2ToYear1;
	}
		
	public void setPeriod2ToYear1(String period2ToYear1){
		this.period2ToYear1 = period2ToYear1;
	}
		
	public String getPeriod2ToMonth1()
	{
		return period2ToMonth1;
	}
		
	public void setPeriod2ToMonth1(String period2ToMonth1){
		this.period2ToMonth1 = period2ToMonth1;
	}
	
	public String getPeriod2ToYear2()
	{
		return period2ToYear2;
	}
		
	public void setPeriod2ToYear2(String period2ToYear2){
		this.period2ToYear2 = period2ToYear2;
	}
		
	public String getPeriod2ToMonth2()
	{
		return period2ToMonth2;
	}
		
	public void setPeriod2ToMonth2(String period2ToMonth2){
		this.period2ToMonth2 = period2ToMonth2;
	}
	
	public String getPeriod2FromYear1()
	{
		return period2FromYear1;
	}
		
	public void setPeriod2FromYear1(String period2FromYear1){
		this.period2FromYear1 = period2FromYear1;
	}
		
	public String getPeriod2FromMonth1()
	{
		return period2FromMonth1;
	}
		
	public void setPeriod2FromMonth1(String period2FromMonth1){
		this.period2FromMonth1 = period2FromMonth1;
	}
	
	public String getPeriod2FromYear2()
	{
		return period2FromYear2;
	}
		
	public void setPeriod2FromYear2(String period2FromYear2){
		this.period2FromYear2 = period2FromYear2;
	}
		
	public String getPeriod2FromMonth2()
	{
		return period2FromMonth2;
	}
		
	public void setPeriod2FromMonth2(String period2FromMonth2){
		this.period2FromMonth2 = period2FromMonth2;
	}
	
	
	public String getReportOption(){
		return this.reportOption;
	}
	
	/**
	 * The field must be assigned before setCustomerOrSalesFlag runs, because that method reads the
	 * field and ignores its argument.
	 */
	public void setReportOption(String reportOption){
		this.reportOption = reportOption;
		setCustomerOrSalesFlag(reportOption);
	}
	
	public String getSortOption(){
		return this.sortOption;
	}
	
	public void setSortOption(String sortOption){
		this.sortOption = sortOption;
	}
	
	
	
	public String getSummaryOption(){
		return this.summaryOption;
	}
	
	public void setSummaryOption(String summaryOption){
		this.summaryOption = summaryOption;
		setDetailOrSummaryFlag(this.summaryOption);
	}
	
	/**
	 * The flag comes from the summaryOption field, not from the argument; any value other than D
	 * or S leaves the flag as it was.
	 */
	public void setDetailOrSummaryFlag(String option){
		if(summaryOption.equals("D")){
			detailOrSummaryFlag = true;
		}
		else if(summaryOption.equals("S")){
			detailOrSummaryFlag = false;
		}
	}
	
	public boolean getDetailOrSummaryFlag(){
		return detailOrSummaryFlag;
	}

	/**
	 * Decided by the reportOption field: S gives true, C gives false, and any other value such as
	 * M keeps the previous flag.
	 */
	public void setCustomerOrSalesFlag(String option){
		if(reportOption.equals("S")){
			this.customerOrSalesFlag = true;
		}
		else if(reportOption.equals("C")){
			this.customerOrSalesFlag = false;//for customer
		}	
	}
	
	public boolean getCustomerOrSalesFlag(){
		return this.customerOrSalesFlag;
	}

	/**
	 * C and S are matched ignoring case; every other value, including M, selects the merchandise
	 * report file.
	 */
	public void setReportFile(){
		if (reportOption.equalsIgnoreCase("C"))
			super.setReportFileName("customerPerformanceCustomer.jasper");
		else if (reportOption.equalsIgnoreCase("S"))
			super.setReportFileName("customerPerformanceSales.jasper");
		else
			super.setReportFileName("customerPerformanceMerchandise.jasper");
	}
	
	
	/**
	 * Only an exact, case-sensitive Y turns the flag on; a null option throws a
	 * NullPointerException.
	 */
	public void setIncludeProfitReport(String option) {
		if(option.equals("Y")) 
			this.includeProfitReport = true;
		else
			this.includeProfitReport = false;
	}

	/**
	 * Returns the same flag that setIncludeProfitReport sets; no separate cost setting exists
	 * here.
	 */
	public boolean getIncludeCost() {
		return this.includeProfitReport ;
	}


	public void setShowDetailedCustomer(String option) {
		if(option.equals("Y")) 
			this.showDetailedCustomer = true;
		else
			this.showDetailedCustomer = false;
	}

	public boolean getShowDetailedCustomer() {
		return this.showDetailedCustomer ;
	}
	
	@Override
	public void setDelegator(GenericDelegator delegator) {
		// The parent's setDelegator runs first; the business calendar is then read through
		// getCompanyInfo.
		super.setDelegator(delegator);
		// default periods start from the month before the current business month
		int year, month;
		// Calendar.MONTH is zero-based, so using it directly as a 1-based month number yields the
		// previous month; a March business date gives 2, which is February.
		year = getCompanyInfo().getBusinessCal().get(Calendar.YEAR);
		month = getCompanyInfo().getBusinessCal().get(Calendar.MONTH);
		// In January MONTH is 0, so the default becomes December of the previous year.
		if(month == 0){
			month = 12;
			year = year - 1;
		}
		period1FromYear1 = new Long(year).toString();
		period1FromMonth1 = new Long(month).toString();
		// Every Year2 field is one year before the matching Year1 field, with the same month.
		period1FromYear2 = new Long(year - 1).toString();
		period1FromMonth2 = new Long(month).toString();
		period1ToYear1 = new Long(year).toString();
		period1ToMonth1 = new Long(month).toString();
		period1ToYear2 = new Long(year - 1).toString();
		period1ToMonth2 = new Long(month).toString();
		period2ToYear1 = new Long(year).toString();
		period2ToMonth1 = new Long(month).toString();
		period2ToYear2 = new Long(year - 1).toString();
		period2ToMonth2 = new Long(month).toString();
		// Period 2 starts two months before the default month, so it spans three months; with a
		// default of February the month becomes 0, which wraps to December of the previous year.
		month = month - 2;
		if(month < 1){
			month = 12 + month;
			year = year - 1;
		}
		period2FromYear1 = new Long(year).toString();
		period2FromMonth1 = new Long(month).toString();
		period2FromYear2 = new Long(year - 1).toString();
		period2FromMonth2 = new Long(month).toString();
		
		// These inherited settings are reset each time a delegator is assigned.
		reportType="customerPerformance";
		outputType = "B";
		faxOk = "Y";
		this.setMode(1);
	}
	
	
	/**
	 * Publishes the result list and every report setting as named parameters for the report; the
	 * period values are those currently in the fields, whether defaulted or set by the caller.
	 */
	@Override
	public void setCurrentList(List l)
	{
		super.setCurrentList(l);
		this.addParameter("completeList", l);
	
		// The hh pattern is a 12-hour clock with no AM/PM marker, so morning and evening times
		// print alike.
		SimpleDateFormat dateformat = new SimpleDateFormat("MM/dd/yy hh:mm:ss");
		
		this.addParameter("companyInfo", getCompanyInfo());
		this.addParameter("dateAndTime", dateformat.format(new Date()));
		// A reportOption other than C, S or M leaves reportType unchanged from its previous value.
		if (reportOption.equalsIgnoreCase("C"))
			reportType="customerPerformance";
		else if( reportOption.equalsIgnoreCase("S") )
			reportType="salesPerformance";
		else if( reportOption.equalsIgnoreCase("M") )
			reportType="merchandisePerformance";
		// The boolean flags are boxed so that they can be stored as parameter values.
		this.addParameter("includeProfitReport", new Boolean(includeProfitReport));
		this.addParameter("showDetailedCustomer", new Boolean(showDetailedCustomer));
		this.addParameter("customerOrSalesFlag", new Boolean(this.customerOrSalesFlag));
		this.addParameter("detailOrSummaryFlag", new Boolean(this.detailOrSummaryFlag));
		this.addParameter("sortOption", this.sortOption);
		// The same sortOption value is published under two parameter names.
		this.addParameter("columnHeader", this.sortOption);
		
		int year,month;
		year = getCompanyInfo().getBusinessCal().get(Calendar.YEAR);
		month = getCompanyInfo().getBusinessCal().get(Calendar.MONTH);
		if(month == 0){
			month = 12;
			year = year - 1;
		}
		this.addParameter("period1FromYear1", this.period1FromYear1);
		this.addParameter("period1FromMonth1", this.period1FromMonth1);
		this.addParameter("period1FromYear2", this.period1FromYear2);
		this.addParameter("period1FromMonth2", this.period1FromMonth2);
		this.addParameter("period1ToYear1", this.period1ToYear1);
		this.addParameter("period1ToMonth1", this.period1ToMonth1);
		this.addParameter("period1ToYear2", this.period1ToYear2);
		this.addParameter("period1ToMonth2", this.period1ToMonth2);
		this.addParameter("period2ToYear1", this.period2ToYear1);
		this.addParameter("period2ToMonth1", this.period2ToMonth1);
		this.addParameter("period2ToYear2", this.period2ToYear2);
		this.addParameter("period2ToMonth2", this.period2ToMonth2);
		month = month - 2;
		if(month < 1){
			month = 12 + month;
			year = year - 1;
		}
		this.addParameter("period2FromYear1", this.period2FromYear1);
		this.addParameter("period2FromMonth1", this.period2FromMonth1);
		this.addParameter("period2FromYear2", this.period2FromYear2);
		this.addParameter("period2FromMonth2", this.period2FromMonth2);
	}
	
	/**
	 * Percentage change of the first total over the second: 120 against 100 gives
	 * ((120-100)/100)*100 = 20. Both arguments are unboxed, so a null throws a
	 * NullPointerException.
	 */
	public static String getTotalVariance1(Double rTotalSales1, Double rTotalSales2, GenericDelegator delegator)
	{
		double totalVariance1=0;
		// A zero base leaves the result at 0 rather than dividing by zero.
		if((rTotalSales2.doubleValue())!=0){
		totalVariance1=((rTotalSales1-rTotalSales2)/rTotalSales2)*100;	
		}
		// The percent format is looked up through the delegator on every call.
		NumberFormat fmt=LocalizationUtils.getLocalizationUtils(delegator).getPercentFormat();
		return fmt.format(totalVariance1);
	}
	
	/**
	 * Same calculation as getTotalVariance1, applied to the third and fourth totals.
	 */
	public static String getTotalVariance2(Double rTotalSales3, Double rTotalSales4, GenericDelegator delegator)
	{
		double totalVariance2=0;
		if((rTotalSales4.doubleValue())!=0){
		totalVariance2=((rTotalSales3-rTotalSales4)/rTotalSales4)*100;	
		}
		NumberFormat fmt=LocalizationUtils.getLocalizationUtils(delegator).getPercentFormat();
		return fmt.format(totalVariance2);
	}
	
	/**
	 * Percentage change of profit; for example, 30 against 40 gives ((30-40)/40)*100 = -25, and a
	 * zero base gives 0.
	 */
	public static String getTotalProfitVar1(Double rTotalProfit1, Double rTotalProfit2, GenericDelegator delegator)
	{
		double totalProfitVar1=0;
		if(rTotalProfit2.doubleValue()!=0){
		totalProfitVar1=((rTotalProfit1-rTotalProfit2)/rTotalProfit2)*100;	
		}
		NumberFormat fmt=LocalizationUtils.getLocalizationUtils(delegator).getPercentFormat();
		return fmt.format(totalProfitVar1);
	}
	
	public static String getTotalProfitVar2(Double rTotalProfit3, Double rTotalProfit4, GenericDelegator delegator)
	{
		double totalProfitVar2=0;
		if(rTotalProfit4.doubleValue()!=0){
		totalProfitVar2=((rTotalProfit3-rTotalProfit4)/rTotalProfit4)*100;	
		}
		NumberFormat fmt=LocalizationUtils.getLocalizationUtils(delegator).getPercentFormat();
		return fmt.format(totalProfitVar2);
	}

	/**
	 * Profit margin as a percentage of sales: sales 200 and cost 150 give (50/200)*100 = 25. Zero
	 * sales yield 0 even when cost is nonzero.
	 */
	public static String getTotalProfitPercent1(Double rTotalSales1, Double rTotalCost1, GenericDelegator delegator)
	{
		
		double totalProfitPercent1 = 0;
		double profit=0;
		profit = rTotalSales1-rTotalCost1;
		if(rTotalSales1.doubleValue()!=0){
			totalProfitPercent1 = (profit/rTotalSales1)*100;
		}
		NumberFormat fmt=LocalizationUtils.getLocalizationUtils(delegator).getPercentFormat();
		return fmt.format(totalProfitPercent1);
	}
	
	public static String getTotalProfitPercent2(Double rTotalSales2, Double rTotalCost2, GenericDelegator delegator)
	{		
		double totalProfitPercent2 = 0;
		double profit=0;
		profit = rTotalSales2-rTotalCost2;
		if(rTotalSales2.doubleValue()!=0){
			totalProfitPercent2 = (profit/rTotalSales2)*100;
		}
		NumberFormat fmt=LocalizationUtils.getLocalizationUtils(delegator).getPercentFormat();
		return fmt.format(totalProfitPercent2);
	}
	
	public static String getTotalProfitPercent3(Double rTotalSales3, Double rTotalCost3, GenericDelegator delegator)
	{		
		double totalProfitPercent3 = 0;
		double profit=0;
		profit = rTotalSales3-rTotalCost3;
		if(rTotalSales3.doubleValue()!=0){
			totalProfitPercent3 = (profit/rTotalSales3)*100;
		}
		NumberFormat fmt=LocalizationUtils.getLocalizationUtils(delegator).getPercentFormat();
		return fmt.format(totalProfitPercent3);
	}
	
	public static String getTotalProfitPercent4(Double rTotalSales4, Double rTotalCost4, GenericDelegator delegator)
	{		
		double totalProfitPercent4 = 0;
		double profit=0;
		profit = rTotalSales4-rTotalCost4;
		if(rTotalSales4.doubleValue()!=0){
			totalProfitPercent4 = (profit/rTotalSales4)*100;
		}
		NumberFormat fmt=LocalizationUtils.getLocalizationUtils(delegator).getPercentFormat();
		return fmt.format(totalProfitPercent4);
	}
	
	/**
	 * The inputs are parsed with Double.parseDouble, so they must be plain decimal text; anything
	 * else throws a NumberFormatException. The result is the percentage change of the first value
	 * over the second, or 0 when the second is zero.
	 */
	public static String getTotalProfitPercentVar1(String totalProfitPercent1, String totalProfitPercent2, GenericDelegator delegator)
	{		
		double totalProfitPercentVar1 = 0;
		double ProfitPercent1 = Double.parseDouble(totalProfitPercent1.toString());
		double ProfitPercent2 = Double.parseDouble(totalProfitPercent2.toString());
		if(ProfitPercent2!=0){
			totalProfitPercentVar1 = ((ProfitPercent1-ProfitPercent2)/ProfitPercent2)*100;
		}
		
		NumberFormat fmt=LocalizationUtils.getLocalizationUtils(delegator).getPercentFormat();
		return fmt.format(totalProfitPercentVar1);
	}
	
	public static String getTotalProfitPercentVar2(String totalProfitPercent3, String totalProfitPercent4, GenericDelegator delegator)
	{		
		double totalProfitPercentVar2 = 0;
		double ProfitPercent1 = Double.parseDouble(totalProfitPercent3.toString());
		double ProfitPercent2 = Double.parseDouble(totalProfitPercent4.toString());
		if(ProfitPercent2!=0){
			totalProfitPercentVar2 = ((ProfitPercent1-ProfitPercent2)/ProfitPercent2)*100;
		}
		NumberFormat fmt=LocalizationUtils.getLocalizationUtils(delegator).getPercentFormat();
		return fmt.format(totalProfitPercentVar2);
	}
	
	/**
	 * Computes both profit margins and then the percentage change between them: sales 200 and cost
	 * 150 give 25, sales 100 and cost 80 give 20, so the result is ((25-20)/20)*100 = 25.
	 */
	public static String getTotalProfitPercentVar(Double rTotalSales3, Double rTotalCost3, Double rTotalSales4, Double rTotalCost4, GenericDelegator delegator)
	{		
		double totalProfitPercentVar = 0;
		double totalProfitPercent3 = 0;
		double profit3=0;
		double totalProfitPercent4 = 0;
		double profit4=0;
		profit3 = rTotalSales3-rTotalCost3;
		if(rTotalSales3.doubleValue()!=0){
			totalProfitPercent3 = (profit3/rTotalSales3)*100;
		}
		profit4 = rTotalSales4-rTotalCost4;
		if(rTotalSales4.doubleValue()!=0){
			totalProfitPercent4 = (profit4/rTotalSales4)*100;
		}
		// A zero second margin, whether from zero sales or zero profit, gives 0 rather than a
		// division by zero.
		if((totalProfitPercent4)!=0){
			totalProfitPercentVar = ((totalProfitPercent3-totalProfitPercent4)/totalProfitPercent4)*100;
		}
		NumberFormat fmt=LocalizationUtils.getLocalizationUtils(delegator).getPercentFormat();
		return fmt.format(totalProfitPercentVar);
	}
	
	
	/**
	 * Joins the list elements, each followed by a comma and a space, so [a, b] becomes "a, b, ".
	 * The text is appended to whatever query already holds and is cleared after it is published.
	 */
	@Override
	public void setQuerySet(List l)
	{
		for (int count=0; count < l.size(); count++)
		{
			query += l.get(count)+ ", ";
		}
		this.addParameter("querySet",this.query);		
		query = "";
	}
	
	/**
	 * Builds the orderSet parameter in the same way as setQuerySet.
	 */
	public void setOrderSet(List l)
	{
		for (int count=0; count < l.size(); count++)
		{
			orderSet += l.get(count)+ ", ";
		}
		this.addParameter("orderSet",this.orderSet);		
		orderSet = "";
	}
	
	/**
	 * Builds the CSV column list: key columns chosen by reportOption and sortOption, then twelve
	 * sales, profit and profit-rate columns whose headers name each period, then extra columns for
	 * customer reports only.
	 */
	public void setAllCsvFields()
	{
		List l=new ArrayList();
		// Only this check ignores case; the S and M branches below need an uppercase option.
		if(reportOption.equalsIgnoreCase("C")){
			if(sortOption.equals("5")){
				l.add(this.setCsvField("customerClassCode"));
			} else if(sortOption.equals("6")){
				l.add(this.setCsvField("routeCode"));
			} else{
				// Sort options other than 5 and 6 group customers by salesman.
				l.add(this.setCsvField("salesman1", "salesman", null, null));
			}
			l.add(this.setCsvField("customerCode"));
			l.add(this.setCsvField("name1", "name", null, null));
		} else if( reportOption.equals("S")){
			if(sortOption.equals("1")){
				l.add(this.setCsvField("divisionCode"));
				l.add(this.setCsvField("names","name", null, null));
			} else if(sortOption.equals("2")){
				l.add(this.setCsvField("warehouseCode"));
				l.add(this.setCsvField("names","name", null, null));
			} else if(sortOption.equals("3")){
				
				l.add(this.setCsvField("salesmanCode"));
				l.add(this.setCsvField("names","name", null, null));
			} else{
				l.add(this.setCsvField("taxCode"));
				l.add(this.setCsvField("names","name", null, null));
			}
		} else if( reportOption.equals("M")){
			if(sortOption.equals("1")){
				l.add(this.setCsvField("divisionCode"));
				l.add(this.setCsvField("names","name", null, null));
			} else if(sortOption.matches("[2456]")){
				l.add(this.setCsvField("merchandiseClassCode"));
				l.add(this.setCsvField("names","name", null, null));
			} else if(sortOption.equals("3")){
				
				l.add(this.setCsvField("vendorCode"));
				l.add(this.setCsvField("names","name", null, null));
			}
		}
		// Each header is the localized short month name, looked up by month.short plus the month
		// number, followed by the year; for a February default with year Y, header 1 is the short
		// name for month 2 followed by Y.
		String columnHeader1 = this.getLocalizationUtils().getMessage("month.short."+this.getPeriod1FromMonth1()) + " " + this.getPeriod1FromYear1();
		String columnHeader2 = this.getLocalizationUtils().getMessage("month.short."+this.getPeriod1FromMonth2()) + " " + this.getPeriod1FromYear2();
		String columnHeader3 = this.getLocalizationUtils().getMessage("month.short."+this.getPeriod2FromMonth1()) + " " + this.getPeriod2FromYear1();
		String columnHeader4 = this.getLocalizationUtils().getMessage("month.short."+this.getPeriod2FromMonth2()) + " " + this.getPeriod2FromYear2();
		String columnHeader5 = this.getLocalizationUtils().getMessage("month.short."+this.getPeriod1ToMonth1()) + " " + this.getPeriod1ToYear1();
		String columnHeader6 = this.getLocalizationUtils().getMessage("month.short."+this.getPeriod1ToMonth2()) + " " + this.getPeriod1ToYear2();
		String columnHeader7 = this.getLocalizationUtils().getMessage("month.short."+this.getPeriod2ToMonth1()) + " " + this.getPeriod2ToYear1();
		String columnHeader8 = this.getLocalizationUtils().getMessage("month.short."+this.getPeriod2ToMonth2()) + " " + this.getPeriod2ToYear2();

		// Column 1 spans period 1 in the current year, column 2 the same period a year earlier,
		// and columns 3 and 4 do the same for period 2, pairing each From header with its matching
		// To header.
		l.add(this.setCsvField("sales1", null, this.getLocalizationUtils().getMessage("sales") + ": " + columnHeader1+" - "+columnHeader5, JspFunctions.CURRENCY));
		l.add(this.setCsvField("sales2", null, this.getLocalizationUtils().getMessage("sales") + ": " + columnHeader2+" - "+columnHeader6, JspFunctions.CURRENCY));
		l.add(this.setCsvField("sales3", null, this.getLocalizationUtils().getMessage("sales") + ": " + columnHeader3+" - "+columnHeader7, JspFunctions.CURRENCY));
		l.add(this.setCsvField("sales4", null, this.getLocalizationUtils().getMessage("sales") + ": " + columnHeader4+" - "+columnHeader8, JspFunctions.CURRENCY));
		l.add(this.setCsvField("profit1", null, this.getLocalizationUtils().getMessage("profit") + ": " + columnHeader1+" - "+columnHeader5, JspFunctions.CURRENCY));
		l.add(this.setCsvField("profit2", null, this.getLocalizationUtils().getMessage("profit") + ": " + columnHeader2+" - "+columnHeader6, JspFunctions.CURRENCY));
		l.add(this.setCsvField("profit3", null, this.getLocalizationUtils().getMessage("profit") + ": " + columnHeader3+" - "+columnHeader7, JspFunctions.CURRENCY));
		l.add(this.setCsvField("profit4", null, this.getLocalizationUtils().getMessage("profit") + ": " + columnHeader4+" - "+columnHeader8, JspFunctions.CURRENCY));
		l.add(this.setCsvField("profitRate1", null, this.getLocalizationUtils().getMessage("profitPercent") + ": " + columnHeader1+" - "+columnHeader5, JspFunctions.CURRENCY));
		l.add(this.setCsvField("profitRate2", null, this.getLocalizationUtils().getMessage("profitPercent") + ": " + columnHeader2+" - "+columnHeader6, JspFunctions.CURRENCY));
		l.add(this.setCsvField("profitRate3", null, this.getLocalizationUtils().getMessage("profitPercent") + ": " + columnHeader3+" - "+columnHeader7, JspFunctions.CURRENCY));
		l.add(this.setCsvField("profitRate4", null, this.getLocalizationUtils().getMessage("profitPercent") + ": " + columnHeader4+" - "+columnHeader8, JspFunctions.CURRENCY));
		// Exact match on C, so a lowercase c gets the customer key columns above but not these
		// four columns.
		if(reportOption.equals("C")){
			l.add(this.setCsvField("highSales"));
			l.add(this.setCsvField("highProfit"));
			l.add(this.setCsvField("highProfitYear"));
			l.add(this.setCsvField("lastInvoiceDate"));
		}
		this.setCsvFields(l);
	}
	
	
}
