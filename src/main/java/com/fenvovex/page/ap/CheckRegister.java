/*
 * Backs the accounts-payable check register report page: it holds the report date, fiscal year,
 * period, ending bank code and detail/summary option, then hands them to the report as parameters.
 * setDelegator must run first, since it loads the business date, fiscal year and accounting period
 * from company info and sets the report type, output type and fax flag. setReportFile picks the
 * compiled report and orientation from the option. setAllCsvFields defines the CSV columns, and
 * setCurrentList and setQuerySet add the remaining report parameters. Each boolean mode getter
 * tests the mode field against one mode constant.
 */
package com.fenvovex.page.ap;

import com.fenvovex.page.Page;
import com.fenvovex.rules.BankValue;
import com.fenvovex.util.DatabaseUtil;
import com.fenvovex.util.JspFunctions;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericEntityException;

public class CheckRegister extends Page {
	public static final int QUERY_MODE = 1;
	public static final int RESULTS_MODE = 2;
	public static final int SUMMARIZE_MODE = 3;
	public static final int CHECK_MODE = 4;
	public static final int VOUCHER_MODE = 5;
	
	public static final int SEARCH_OPTION_MODE = 1;
	
	public static final int DETAIL_TYPE = 0;
	public static final int SUMMARY_TYPE = 1;

	/**
	 * Starts in QUERY_MODE; only setMode changes it.
	 */
	private int mode = QUERY_MODE;

	public String REPORT_OPTION_DETAIL = "D";
	public String REPORT_OPTION_SUMMARY = "S";
	

	private Date reportDate = new Date();
	private String reportOption = REPORT_OPTION_DETAIL;
	private String fiscalYear = null;
	private String period = null;
	private String reportSelection = "1";

	private String query;

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}
	
	public void resetYearAndPeriod() throws GenericEntityException {
		fiscalYear = getCompanyInfo().getFiscalYear();
		period = getCompanyInfo().getAccountingPeriod();
	}
	
	/**
	 * Reads the iterator stored under "checkDataIterator", so that entry must exist before this
	 * call. The year/period second reference is set only when getPermanent returns "P"; otherwise
	 * reference two is left as it was.
	 */
	public void setReferenceData() throws GenericEntityException {
		CheckDataIterator checkDataIterator = (CheckDataIterator)get("checkDataIterator");
			
		setReferenceOne(checkDataIterator.getDailyApCheckRegsiterNumber());
		if(getPermanent().equals("P")) {
			setReferenceTwo(fiscalYear + "/" + period);
		}
	}
	
	public boolean getCheckMode() {
		if(getMode() == CHECK_MODE) {
			return true;
		}
		
		return false;
	}
	
	public boolean getVoucherMode() {
		if(getMode() == VOUCHER_MODE) {
			return true;
		}
		
		return false;
	}

	public boolean getQueryMode() {
		if(getMode() == QUERY_MODE) {
			return true;
		}
		
		return false;
	}

	public boolean getResultsMode() {
		if(getMode() == RESULTS_MODE) {
			return true;
		}
		
		return false;
	}

	public boolean getSummarizeMode() {
		if(getMode() == SUMMARIZE_MODE) {
			return true;
		}
		
		return false;
	}

	/**
	 * Falls back to the business date when reportDate is null; setDelegator fills reportDate, and
	 * setReportDate never assigns null.
	 */
	public Date getReportDate() {
		if(reportDate != null)
			return reportDate;
		else
			return getCompanyInfo().getBusinessDate();
	}

	/**
	 * Parses the text through DatabaseUtil.getAsDate and stores the result only when it is not
	 * null, so a failed or empty parse keeps the previous date.
	 */
	public void setReportDate(String value) 
		throws ParseException {
		
		Date tempDate = null;
		tempDate = getDatabaseUtil().getAsDate(value);
		
		/* Setea la hora, minuto y am/pm al presente momento
		 */
		
		if(value!=null && !(value.isEmpty()) && (value.length()) > 0)
		{
			Calendar cal;
			cal = Calendar.getInstance();
			
			Calendar finalDate = Calendar.getInstance();
			finalDate.setTime(tempDate);
			
			// Copies the current time of day onto the parsed day using the 12-hour HOUR field plus
			// AM_PM, so at 2:37 PM the chosen day becomes 2:37 PM; seconds and milliseconds are
			// left as parsed. A null or empty value skips this step.
			finalDate.set(Calendar.HOUR,(cal.get(Calendar.HOUR)));
			finalDate.set(Calendar.MINUTE,(cal.get(Calendar.MINUTE)));
			finalDate.set(Calendar.AM_PM, (cal.get(Calendar.AM_PM)));
			
			tempDate = finalDate.getTime();
		}
		
		if(tempDate != null)
			reportDate = tempDate;
	}

	public String getFiscalYear() {
		return fiscalYear;
	}

	/**
	 * Null or empty input is ignored, keeping the year loaded from company info;
	 * setAccountingPeriod follows the same rule.
	 */
	public void setFiscalYear(String value) {
		if(value != null && value.length() > 0) {
			fiscalYear = value;
		}
	}
	/**
	 * Detail is the default (landscape checkRegister2.jasper). Only the literal "S", equal to
	 * REPORT_OPTION_SUMMARY, switches to portrait checkRegisterSummary.jasper.
	 */
	public void setReportFile() {		
			setLandscape(true);
			setReportFileName("checkRegister2.jasper");
			if(reportOption.equals("S")) {
				setLandscape(false);
				setReportFileName("checkRegisterSummary.jasper");
			}
		}
	
	public void setAllCsvFields() {
		
		List  l = new ArrayList();
		
		
		l.add(setCsvField("checkNumber"));
		l.add(setCsvField("checkDate", "date", null, JspFunctions.DATE));
		l.add(setCsvField("vendorCode"));
		l.add(setCsvField("vendorName"));
		// Calls with four arguments add a second name, such as apOpenItem.voucherCode for
		// voucherCode, and optionally a DATE or CURRENCY format from JspFunctions.
		l.add(setCsvField("voucherCode", "apOpenItem.voucherCode", null, null));
		l.add(setCsvField("divisionCode", "divisionCode", null, null));
		l.add(setCsvField("invoiceCode"));
		l.add(setCsvField("invoiceDate", "invoiceDate", null, JspFunctions.DATE));
		l.add(setCsvField("grossAmountAddedToCheck", "invoiceAmount", null, JspFunctions.CURRENCY));
		l.add(setCsvField("discountUsedOnCheck", "discountAmount", null, JspFunctions.CURRENCY));
		l.add(setCsvField("netAmountAddedToCheck", "checkAmount", null, JspFunctions.CURRENCY));
				
		setCsvFields(l);
		
	}

	 
	/**
	 * Appends ", " after every item, so items a and b give "a, b, " with a trailing separator, and
	 * passes that text as the querySet parameter. The query field is only scratch space and is
	 * emptied before returning.
	 */
	public void setQuerySet(List l) {
		this.query = "";
		
		for(int count = 0; count < l.size() ; count++)
		{
			this.query += l.get(count) + ", ";
		}
		
		this.addParameter("querySet", this.query);
		
		this.query = "";
	}
	
	private String bankCodeTo = null;
	public void setBankCodeTo(String value) {
		this.bankCodeTo = value;
	}
	public String getBankCodeTo() throws GenericEntityException {
		// When no ending bank code is set or it is blank, this takes the bankCode of the last
		// cached Bank row in bankCode order and stores it, so later calls return the same value.
		if(bankCodeTo == null || bankCodeTo.trim().length() == 0) {
			// use the last bank code
			List orderBy = new LinkedList();
			orderBy.add("bankCode");
			List l = getDelegator().findAllCache("Bank", orderBy);
			this.setBankCodeTo(
				((BankValue)l.get(l.size()-1)).getString("bankCode"));
		}
		
		return bankCodeTo;
	}
	
	public String getAccountingPeriod() {
		// period is stored through zeroFill with width 2 in setAccountingPeriod, and the getter
		// applies it again to the value loaded from company info.
		return JspFunctions.zeroFill(period,2);
	}
	
	public void setAccountingPeriod(String postPeriod) {
		if(postPeriod != null && postPeriod.length() > 0) {
			this.period = JspFunctions.zeroFill(postPeriod, 2);
		}
	}

	public void setReportSelection(String value) {
		this.reportSelection = value;
	}
	
	public String getReportSelection() {
		return reportSelection;
	}
	
	public void setReportOption(String value) {
		reportOption = value;
	}
	
	public String getReportOption() {
		return reportOption;
	}
	/**
	 * Runs after the superclass receives the delegator, then loads the business date and the
	 * company's fiscal year and period. Any failure there becomes an IllegalStateException with no
	 * cause attached.
	 */
	public void setDelegator(GenericDelegator delegator) {
		super.setDelegator(delegator);
		
		try {
			reportDate = getCompanyInfo().getBusinessDate();
			resetYearAndPeriod();
		} catch(Exception e) {
			throw new IllegalStateException();
		}
		
		this.reportType = "checkRegister";
		this.outputType = "B";
		this.faxOk = "Y";
	}

	public void setCurrentList(List l) {
		super.setCurrentList(l);

		// The pattern puts a dot between hours and minutes and adds the AM/PM marker; the same
		// formatted date is printed to standard output and sent as dateAndTime.
		SimpleDateFormat dateformat = new SimpleDateFormat("MM/dd/yyyy hh.mm a");
		
		System.out.println("REPORT DATE:::: " + dateformat.format(this.getReportDate()));
		this.addParameter("companyInfo", this.getCompanyInfo());
		this.addParameter("dateAndTime", dateformat.format(this.getReportDate()));
				
		this.addParameter("checkDataIterator", get("checkDataIterator"));
	}
}
