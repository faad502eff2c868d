/*
 * Holds the parameters of a finance-charge assessment run over a customer code range and passes
 * them to a report. setDelegator seeds the report date, fiscal year and posting period from
 * company info, and the form setters then override them, mostly ignoring null or empty input.
 * getAlreadyAssessed and getAssessCustomerList build entity conditions from the shared start and
 * end customer fields. The first also matches the reference built by setReference, so setReference
 * has to run once the report date is final. setCurrentList copies fiscal year, period, totals and
 * cutoff date into report parameters, and mode chooses the compiled report in setReportFile.
 */
package com.fenvovex.page.ar;

import com.fenvovex.page.Page;
import com.fenvovex.util.FeedBack;
import com.fenvovex.util.FeedBackMessage;
import com.fenvovex.util.JspFunctions;
import com.fenvovex.util.LocalizationUtils;

import java.text.Collator;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.condition.EntityExpr;
import org.ofbiz.entity.condition.EntityOperator;

public class FinanceChargeAssessmentPage extends Page {
	public static final String module = FinanceChargeAssessmentPage.class.getName();
	public static final int INITIAL_PAGE = 1;
	public static final int RESULTS_MODE = 2;
	public static final int LEDGER_POST_MODE = 3;

	/**
	 * Starts in INITIAL_PAGE; setReportFile only picks a report for RESULTS_MODE and
	 * LEDGER_POST_MODE.
	 */
	int mode = INITIAL_PAGE;

	// report date
	private Date reportDate = new Date();
	/**
	 * Stays null until a parsable date is set, and is handed to the report as cutoffDate.
	 */
	private Date accessInvoiceDate = null;
	private String startCustomer = "";
	/**
	 * Default upper bound of the customer range, also restored by setEndCustomer when it gets null
	 * or empty input.
	 */
	private String endCustomer = "ZZZZZZZ";

	private String fiscalYear = null;
	private String postPeriod = null;
	private String divisionCode = "";
	private String useDivisionCode = "";
	private String reference = "";
	private String deleteFlag = "N";

	/**
	 * Replaced wholesale by its setter, which ignores null; the assessment, totals and group
	 * setters accept null as given.
	 */
	private List ledgerPostList = new LinkedList();
	private List assessmentList = new LinkedList();

	private Map totals = new HashMap();
	private List groupList = new LinkedList();

	/**
	 * Sets report type and output type "B", then reads the business date, AR fiscal year and AR
	 * period from company info after the superclass has the delegator. Any failure while reading
	 * them is rethrown as a bare IllegalStateException with no message.
	 */
	public void setDelegator(GenericDelegator delegator) {
		super.setDelegator(delegator);
		this.reportType = "financeChargeAssessment";
		outputType = "B";

		try {
			this.reportDate = getCompanyInfo().getBusinessDate();
			this.fiscalYear = getCompanyInfo().getArFiscalYear();
			this.postPeriod = getCompanyInfo().getArAccountingPeriod();
		} catch (Exception e) {
			throw new IllegalStateException();
		}
	}

	public boolean getInitialPageMode() {
		if (mode == INITIAL_PAGE)
			return true;
		return false;
	}

	public boolean getResultsMode() {
		if (mode == RESULTS_MODE)
			return true;
		return false;
	}

	public boolean getLedgerPostMode() {
		if (mode == LEDGER_POST_MODE)
			return true;
		return false;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	// get(Set)Report Date
	public Date getReportDate() {
		return reportDate;
	}

	/**
	 * When getAsDate yields null, the previous value is kept, so unreadable input leaves the
	 * business date in place.
	 */
	public void setReportDate(String value) {
		Date tempDate = getDatabaseUtil().getAsDate(value);

		if (tempDate != null) {
			this.reportDate = tempDate;
		}
	}

	public Date getAccessInvoiceDate() {
		return accessInvoiceDate;
	}

	public void setAccessInvoiceDate(String value) {
		Date tempDate = getDatabaseUtil().getAsDate(value);

		if (tempDate != null) {
			this.accessInvoiceDate = tempDate;
		}
	}

	public String getFiscalYear() {
		return this.fiscalYear;
	}

	/**
	 * Null or empty input keeps the fiscal year loaded from company info.
	 */
	public void setFiscalYear(String value) {
		if (value != null && value.length() > 0) {
			this.fiscalYear = value;
		}
	}

	// Get(Set)Customer
	public void setStartCustomer(String value) {
		// Null leaves the previous start. Upper-casing keeps the bound in the same case as the
		// upper-cased end bound.
		if (value != null) {
			startCustomer = value.toUpperCase();
		}
	}

	public String getStartCustomer() {
		return startCustomer;
	}

	public void setEndCustomer(String value) {
		if (value == null || value.length() <= 0) {
			endCustomer = "ZZZZZZZ";
		} else {
			endCustomer = value.toUpperCase();
		}
	}

	public String getEndCustomer() {
		return endCustomer;
	}

	/**
	 * PRIMARY strength ignores case and accent differences. For example, start "B100" and end
	 * "a200" compare as B after A, so an error message is added. The same FeedBack object is
	 * returned, whether or not an error was added.
	 */
	public FeedBack checkCustomers(String start, String end, FeedBack feedBack) {
		Collator collator = Collator.getInstance();
		collator.setStrength(Collator.PRIMARY);

		if (collator.compare(start, end) > 0) {
			feedBack.addHeaderMessage(
					new FeedBackMessage("generic.error.endCustomerlessThanstartCustomer", FeedBackMessage.ERROR));
		}
		return feedBack;
	}

	// Get(Set) Division code
	public String getDivisionCode() {
		return divisionCode;
	}

	public void setDivisionCode(String value) {
		divisionCode = value;
	}

	public String getReference() {
		return reference;
	}

	// reference is "9F" followed by the two-digit year and month of the report date
	public void setReference() {
		// Calendar.MONTH is zero-based, hence the +1, and substring(2) keeps the last two digits
		// of a four-digit year. For example, year 2031 with MONTH 8 gives "31" and "09", so the
		// reference is "9F3109".
		Calendar calendar = new GregorianCalendar();

		calendar.setTime(reportDate);

		String year = String.valueOf(calendar.get(Calendar.YEAR));
		String month = String.valueOf(calendar.get(Calendar.MONTH) + 1);

		if (month.length() == 1) {
			month = "0" + month;
		}

		reference = "9F" + year.substring(2) + month;
	}

	public void setDeleteFlag(String value) {
		deleteFlag = value;
	}

	public String getDeleteFlag() {
		return deleteFlag;
	}

	/**
	 * The stored period goes through JspFunctions.zeroFill with width 2 here, in setPostPeriod and
	 * again in setCurrentList.
	 */
	public String getPostPeriod() {
		return JspFunctions.zeroFill(postPeriod, 2);
	}

	public void setPostPeriod(String postPeriod) {
		// Null or empty input keeps the period loaded from company info.
		if (postPeriod != null && postPeriod.length() > 0) {
			this.postPeriod = JspFunctions.zeroFill(postPeriod, 2);

		}
	}

	public void setLedgerPostList(List l) {
		if (l != null) {
			ledgerPostList = l;
		}
	}

	public List getLedgerPostList() {
		return ledgerPostList;
	}

	public void setAssessmentList(List l) {
		assessmentList = l;
	}

	public List getAssessmentList() {
		return assessmentList;
	}

	public Map getTotals() {
		return totals;
	}

	public void setTotals(Map m) {
		totals = m;
	}

	public List getGroupList() {
		return groupList;
	}

	public void setGroupList(List l) {
		groupList = l;
	}

	public void setCurrentList(List l) {
		// Parameters are read at call time, so fiscal year, period, totals and the invoice date
		// must be set before this runs.
		super.setCurrentList(l);

		// generate the current date and time for the report
		SimpleDateFormat dateformat = new SimpleDateFormat("MM/dd/yy hh:mm:ss");

		// add values to report
		addParameter("companyInfo", getCompanyInfo());
		// The "hh" pattern is a 12-hour clock with no AM/PM marker.
		addParameter("dateAndTime", dateformat.format(new java.util.Date()));
		addParameter("fiscalYear", fiscalYear);
		addParameter("accountingPeriod", JspFunctions.zeroFill(postPeriod, 2));
		addParameter("totals", totals);

		Date cutoffDate = getAccessInvoiceDate();

		addParameter("cutoffDate", cutoffDate);
	}

	public void setReportFile() {
		if (mode == FinanceChargeAssessmentPage.RESULTS_MODE) {
			setReportFileName("financeChargeAssessmentReport.jasper");
		} else if (mode == FinanceChargeAssessmentPage.LEDGER_POST_MODE) {
			setReportFileName("ledgerPostReport.jasper");
		}
	}

	// Check to see if customer has already been assessed
	public boolean getAlreadyAssessed() throws Exception {
		List condition = new LinkedList();
		Map getListMap = null;
		List openItemList = null;

		condition.add(new EntityExpr("customerCode", EntityOperator.GREATER_THAN_EQUAL_TO, startCustomer));
		condition.add(new EntityExpr("customerCode", EntityOperator.LESS_THAN_EQUAL_TO, endCustomer));
		condition.add(new EntityExpr("reference", EntityOperator.EQUALS, reference));
		getDatabaseUtil().addToConditionString("ArOpenItem", "divisionCode", divisionCode, condition, false, false);

		getListMap = new HashMap();
		getListMap.put("entityName", "ArOpenItem");
		getListMap.put("conditions", condition);

		openItemList = getDatabaseUtil().getList(getListMap);

		if (openItemList.size() > 0) {
			return true;
		} else {
			return false;
		}
	}

	// Get customers to assess
	public List getAssessCustomerList() throws Exception {
		List condition = new LinkedList();
		Map getListMap = null;
		List orderBy = new LinkedList();
		List customerList = null;

		condition.add(new EntityExpr("customerCode", EntityOperator.GREATER_THAN_EQUAL_TO, startCustomer));
		condition.add(new EntityExpr("customerCode", EntityOperator.LESS_THAN_EQUAL_TO, endCustomer));
		condition.add(new EntityExpr("accountTypeFlag", EntityOperator.EQUALS, "M"));

		orderBy.add("customerCode");

		getListMap = new HashMap();
		getListMap.put("entityName", "Customer");
		getListMap.put("conditions", condition);
		getListMap.put("orderBy", orderBy);

		customerList = getDatabaseUtil().getList(getListMap);

		return customerList;
	}

	/**
	 * The not-assessed amount is subtracted and then added back, so the result equals balance
	 * minus assessed balance. For example, 1000, 200 and 300 give 1000 - 200 - 300 = 500, then 500
	 * + 200 = 700. A null argument fails on doubleValue. The delegator only selects the localized
	 * percent format used on the result.
	 */
	public static String getTotNonAssessed(Double rTotalArBalance, Double rTotalNotAssessed,
			Double rTotalAssessedArBalance, GenericDelegator delegator) {
		double total = 0d;
		total = total + rTotalArBalance.doubleValue() - rTotalNotAssessed.doubleValue()
				- rTotalAssessedArBalance.doubleValue();
		total = total + rTotalNotAssessed.doubleValue();

		NumberFormat f = LocalizationUtils.getLocalizationUtils(delegator).getPercentFormat();

		return f.format(total);
	}

	public String query = "";

	public void setQuerySet(java.util.Map map) {
		// Missing map keys appear as "null" in the text, and the string ends with a trailing ", ".
		query = "Report Date= " + map.get("reportDate") + ", " + "Invoice Date= " + map.get("accessInvoiceFormDate")
				+ ", " + "Start Customer= " + map.get("startCustomer") + ", " + "End Customer= "
				+ map.get("endCustomer") + ", " + "Division= " + map.get("divisionCode") + ", " + "Fiscal Year= "
				+ map.get("fiscalYear") + ", " + "Post Period= " + map.get("postPeriod") + ", ";

		addParameter("querySet", query);

		// Cleared after the parameter has been given the built string, so the next call starts
		// from empty.
		query = "";
	}

}
