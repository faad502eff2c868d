/*
 * Builds the row data and parameters for a budget variance income statement report. setDelegator
 * runs init, which seeds fiscal year, period and report file from company info;
 * checkForDepartments can then swap in another report header and department slice.
 * findAccountGroups reads the report's group rows in seqNumber order, matches GL accounts to each
 * row's pattern, totals each group, computes revenue totals and passes the groups to
 * setCurrentList, which flattens them into one map per account and adds header parameters. The two
 * revenue methods run their own summing queries and publish results only as report parameters.
 * init leaves both division codes unset, and findAccountGroups calls trim on the start code, so
 * they must be set first.
 */
package com.fenvovex.page.gl;

import com.fenvovex.gl.GlAccountList;
import com.fenvovex.page.Page;
import com.fenvovex.rules.BaseValue;
import com.fenvovex.rules.GeneralLedgerValue;
import com.fenvovex.rules.GlFinancialReportHeaderValue;
import com.fenvovex.rules.GlFinancialReportValue;
import com.fenvovex.util.DatabaseUtil;
import com.fenvovex.util.LocalizationUtils;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import net.sf.jasperreports.engine.JRException;

import org.ofbiz.base.util.Debug;
import org.ofbiz.base.util.UtilMisc;
import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericEntityException;
import org.ofbiz.entity.GenericPK;
import org.ofbiz.entity.condition.EntityExpr;
import org.ofbiz.entity.condition.EntityJoinOperator;
import org.ofbiz.entity.condition.EntityOperator;
import org.ofbiz.entity.model.DynamicViewEntity;
import org.ofbiz.entity.model.ModelKeyMap;

public class BudgetVarianceStatementPage extends Page {

	/**
	 * Fiscal year as a decimal string; setCurrentList parses it with Integer.parseInt to choose
	 * the period end date record, so it must parse as an int.
	 */
	private String fiscalYear;
	private int statementFormat = 1;
	/**
	 * Selected period, used as both start and end period by every query and group, so figures
	 * cover that one period; setCurrentList also parses it as an int.
	 */
	private String accountingPeriod;
	/**
	 * Company's current period, formatted at init; accountingPeriod starts as a copy of it.
	 */
	private String accountingPeriodCurrent;

	/**
	 * Inclusive lower bound of the division range; a blank value is shown as "0" in labels, and
	 * blank together with an end of "ZZ" is labelled "All".
	 */
	private String divisionCodeStart;

	private String divisionCodeEnd;
	/**
	 * Value a GL code's department slice must equal; a null or empty code turns the department
	 * filter off.
	 */
	private String departmentCode;

	/**
	 * When true, setCurrentList drops accounts whose ending balance and period total are both
	 * exactly 0.0.
	 */
	private boolean accountsWithActivityOnly = false;
	private boolean includePastActivity = true;

	/**
	 * Revenue totals filled by calculateRevenues, each rounded to two places and then negated.
	 */
	private double currentRevenueTotal = 0;
	private double yearToDateRevenueTotal = 0;

	private double currentRevenueTotalPastCycle = 0;
	private double yearToDateRevenueTotalPastCycle = 0;

	private boolean actionCompleted = false;

	/**
	 * 1-based position of the department slice inside a GL code; any value of 0 or less, such as
	 * the -1 set by init, disables the filter. With start 3 and length 2, code "4012345" gives
	 * slice "12".
	 */
	private int departmentStart;
	private int departmentLength;

	/**
	 * Key used to find GlFinancialReport group rows; stays "IS" unless checkForDepartments finds a
	 * header.
	 */
	private String currentIncomeStatementId = "IS";
	private String currentIncomeStatementTitle = "GENERAL LEDGER INCOME STATEMENT";

	/**
	 * One GlAccountList per report group row, in seqNumber order; findAccountGroups replaces the
	 * list rather than appending to it.
	 */
	private List<GlAccountList> glMasterAccountList = new LinkedList<GlAccountList>();

	public int getDepartmentLength() {
		return departmentLength;
	}

	public void setDepartmentLength(int departmentLength) {
		this.departmentLength = departmentLength;
	}

	public int getDepartmentStart() {
		return departmentStart;
	}

	public void setStatementFormat(int statementFormat) {
		this.statementFormat = statementFormat;
	}

	public void setDepartmentStart(int departmentStart) {
		this.departmentStart = departmentStart;
	}

	public String getDepartmentCode() {
		return departmentCode;
	}

	public void setDepartmentCode(String departmentCode) {
		this.departmentCode = departmentCode;
	}

	public String getFiscalYear() {
		return fiscalYear;
	}

	public void setCurrentIncomeStatementId(String currentIncomeStatementId) {
		this.currentIncomeStatementId = currentIncomeStatementId;
	}

	public String getCurrentIncomeStatementId() {
		return currentIncomeStatementId;
	}

	public String getCurrentIncomeStatementTitle() {
		return currentIncomeStatementTitle;
	}

	public void setCurrentIncomeStatementTitle(String currentIncomeStatementTitle) {
		this.currentIncomeStatementTitle = currentIncomeStatementTitle;
	}

	public List<GlAccountList> getGlMasterAccountList() {
		return glMasterAccountList;
	}

	public String getDivisionCodeStart() {
		return divisionCodeStart;
	}

	public String getDivisionCodeEnd() {
		return divisionCodeEnd;
	}

	public String getAccountingPeriodCurrent() {
		return accountingPeriodCurrent;
	}

	public void setAccountingPeriodCurrent(String accountingPeriodCurrent) {
		this.accountingPeriodCurrent = accountingPeriodCurrent;
	}

	public void setAccountingPeriod(String accountingPeriod)
			throws GenericEntityException {
		this.accountingPeriod = accountingPeriod;
	}

	public String getAccountingPeriod() {
		return accountingPeriod;
	}

	public boolean getIsAccountsWithActivityOnly() {
		return accountsWithActivityOnly;
	}

	public void setAccountsWithActivityOnly(boolean accountsWithActivityOnly) {
		this.accountsWithActivityOnly = accountsWithActivityOnly;
	}

	public boolean getIsIncludePastActivity() {
		return includePastActivity;
	}

	public void setIncludePastActivity(boolean includePastActivity) {
		this.includePastActivity = includePastActivity;
	}

	public void setDivisionCodeStart(String divisionCodeStart) {
		this.divisionCodeStart = divisionCodeStart;
	}

	public void setDivisionCodeEnd(String divisionCodeEnd) {
		this.divisionCodeEnd = divisionCodeEnd;
	}

	public void setFiscalYear(String fiscalYear) {
		this.fiscalYear = fiscalYear;
	}

	public boolean getIsActionCompleted() {
		return actionCompleted;
	}

	public void setActionCompleted(boolean actionCompleted) {
		this.actionCompleted = actionCompleted;
	}

	public double getCurrentRevenueTotal() {
		return currentRevenueTotal;
	}

	public void setCurrentRevenueTotal(double currentRevenueTotal) {
		this.currentRevenueTotal = currentRevenueTotal;
	}

	public double getYearToDateRevenueTotal() {
		return yearToDateRevenueTotal;
	}

	public void setYearToDateRevenueTotal(double yearToDateRevenueTotal) {
		this.yearToDateRevenueTotal = yearToDateRevenueTotal;
	}

	public double getCurrentRevenueTotalPastCycle() {
		return currentRevenueTotalPastCycle;
	}

	public void setCurrentRevenueTotalPastCycle(
			double currentRevenueTotalPastCycle) {
		this.currentRevenueTotalPastCycle = currentRevenueTotalPastCycle;
	}

	public double getYearToDateRevenueTotalPastCycle() {
		return yearToDateRevenueTotalPastCycle;
	}

	public void setYearToDateRevenueTotalPastCycle(
			double yearToDateRevenueTotalPastCycle) {
		this.yearToDateRevenueTotalPastCycle = yearToDateRevenueTotalPastCycle;
	}

	/**
	 * init runs each time a delegator is set, so any fiscal year, period or department start set
	 * earlier is overwritten with company defaults; the checked exception is wrapped because this
	 * override cannot declare it.
	 */
	@Override
	public void setDelegator(GenericDelegator delegator) {
		super.setDelegator(delegator);
		try {
			init();
		} catch (GenericEntityException gee) {
			throw new IllegalStateException(gee);
		}
	}

	/**
	 * Resets the report to the company's current GL fiscal year and period and to the budget
	 * variance report file and type.
	 */
	public void init() throws GenericEntityException {

		fiscalYear = Integer.toString(getCompanyInfo().getCurrentGlFiscalYear());
		getLocalizationUtils();

		NumberFormat fmt = LocalizationUtils.twoDigitWithZero;

		accountingPeriodCurrent = fmt
				.format(getCompanyInfo().getCurrentPeriodNumber());
		accountingPeriod = accountingPeriodCurrent;

		setAccountsWithActivityOnly(false);
		setLandscape(false);
		setLandscape(true);
		setReportFileName("incomeStatementBudgetVarianceText.jasper");
		setReportType("budgetVarianceStatement");
		// -1 keeps the department filter off until checkForDepartments supplies a header's start
		// position.
		setDepartmentStart(-1);
	}

	/**
	 * Sums GlTransaction amounts for GeneralLedger accounts of type 4 twice, once for the selected
	 * period and once up to it, and publishes them as currentRevenue and yearToDateRevenue; the
	 * revenue fields are not touched.
	 */
	public void setTotalPeriodAndYTDRevenue() throws GenericEntityException {
		DatabaseUtil databaseUtil = getDatabaseUtil();

		DynamicViewEntity dve = databaseUtil.getStarterDve("GlTransaction",
				"GlTransaction", "GT");

		// Only sumAmount is selected and no alias is grouped, so each query returns the sum over
		// all matching rows in at most one row.
		dve.addAlias("GT", "sumAmount", "amount", "sumAmount", Boolean.FALSE,
				Boolean.FALSE, "sum");
		dve.addAlias("GT", "accountingPeriod", null, null, null, Boolean.FALSE,
				null);
		dve.addAlias("GT", "fiscalYear", null, null, null, Boolean.FALSE, null);
		dve.addAlias("GT", "transactionType", null, null, null, Boolean.FALSE,
				null);
		dve.addAlias("GT", "divisionCode", null, null, null, Boolean.FALSE,
				null);

		// Joining GeneralLedger on glCode exposes the account type so the type condition can be
		// applied to transactions.
		dve.addMemberEntity("GL", "GeneralLedger");
		dve.addViewLink("GT", "GL", Boolean.FALSE,
				UtilMisc.toList(new ModelKeyMap("glCode", "glCode")));
		dve.addAlias("GL", "type", null, null, null, Boolean.FALSE, null);

		LinkedList<String> fieldsToSelectList = new LinkedList<String>();

		fieldsToSelectList.add("sumAmount");

		List conditions = new LinkedList();

		databaseUtil.addToConditionString("GeneralLedger", "type", "4",
				conditions, false, true);
		databaseUtil.addToConditionString("GlTransaction", "accountingPeriod",
				getAccountingPeriod(), conditions, false, false);
		databaseUtil.addToConditionString("GlTransaction", "transactionType",
				"!=B", conditions, false, false);

		databaseUtil.addToConditionString("GlTransaction", "fiscalYear",
				getFiscalYear(), conditions, false, false);

		// Both division bounds are inclusive, compared against the stored division codes.
		EntityExpr left = new EntityExpr("divisionCode",
				EntityOperator.GREATER_THAN_EQUAL_TO, getDivisionCodeStart());

		EntityExpr right = new EntityExpr("divisionCode",
				EntityOperator.LESS_THAN_EQUAL_TO, getDivisionCodeEnd());

		EntityExpr entireRange = new EntityExpr(left, EntityJoinOperator.AND,
				right);
		conditions.add(entireRange);

		Map getListMap = new HashMap();
		getListMap.put("dve", dve);
		getListMap.put("conditions", conditions);
		getListMap.put("fieldsToSelect", fieldsToSelectList);
		List list = databaseUtil.getList(getListMap);

		// An empty result publishes 0.0; otherwise the sum is negated, so -1500.0 becomes 1500.0.
		if ((list != null) && (list.size() > 0)) {
			BaseValue val = (BaseValue) list.get(0);
			addParameter("currentRevenue", val.getAsDouble("sumAmount") * -1);
		} else {
			addParameter("currentRevenue", new Double("0.0"));
		}

		// Second query reuses the view and select list and rebuilds only the conditions; the
		// period value gets a "<=" prefix, so period "03" is passed as "<=03".
		conditions = new LinkedList();

		databaseUtil.addToConditionString("GeneralLedger", "type", "4",
				conditions, false, true);
		databaseUtil
				.addToConditionString("GlTransaction", "accountingPeriod",
						"<=" + getAccountingPeriod(), conditions, false, false);
		databaseUtil.addToConditionString("GlTransaction", "transactionType",
				"!=B", conditions, false, false);
		databaseUtil.addToConditionString("GlTransaction", "fiscalYear",
				getFiscalYear(), conditions, false, false);

		left = new EntityExpr("divisionCode",
				EntityOperator.GREATER_THAN_EQUAL_TO, getDivisionCodeStart());

		right = new EntityExpr("divisionCode",
				EntityOperator.LESS_THAN_EQUAL_TO, getDivisionCodeEnd());

		entireRange = new EntityExpr(left, EntityJoinOperator.AND, right);
		conditions.add(entireRange);

		getListMap = new HashMap();
		getListMap.put("dve", dve);
		getListMap.put("conditions", conditions);
		getListMap.put("fieldsToSelect", fieldsToSelectList);
		list = databaseUtil.getList(getListMap);

		if ((list != null) && (list.size() > 0)) {
			BaseValue val = (BaseValue) list.get(0);
			addParameter("yearToDateRevenue", val.getAsDouble("sumAmount") * -1);
		} else {
			addParameter("yearToDateRevenue", new Double("0.0"));
		}
	}

	/**
	 * Same two-query shape over GeneralLedgerBudget.budgetAmount, matched on fiscalPeriod with no
	 * transaction type condition, published as currentBudgetRevenue and yearToDateBudgetRevenue.
	 */
	public void setTotalPeriodAndYTDBudgetedRevenue()
			throws GenericEntityException {
		DatabaseUtil databaseUtil = getDatabaseUtil();

		DynamicViewEntity dve = databaseUtil.getStarterDve(
				"GeneralLedgerBudget", "GeneralLedgerBudget", "GLB");

		dve.addAlias("GLB", "sumAmount", "budgetAmount", "sumAmount",
				Boolean.FALSE, Boolean.FALSE, "sum");
		dve.addAlias("GLB", "fiscalPeriod", null, null, null, Boolean.FALSE,
				null);
		dve.addAlias("GLB", "fiscalYear", null, null, null, Boolean.FALSE, null);
		dve.addAlias("GLB", "divisionCode", null, null, null, Boolean.FALSE,
				null);

		dve.addMemberEntity("GL", "GeneralLedger");
		dve.addViewLink("GLB", "GL", Boolean.FALSE,
				UtilMisc.toList(new ModelKeyMap("glCode", "glCode")));
		dve.addAlias("GL", "type", null, null, null, Boolean.FALSE, null);

		LinkedList<String> fieldsToSelectList = new LinkedList<String>();

		fieldsToSelectList.add("sumAmount");

		List conditions = new LinkedList();

		databaseUtil.addToConditionString("GeneralLedger", "type", "4",
				conditions, false, true);
		databaseUtil.addToConditionString("GeneralLedgerBudget",
				"fiscalPeriod", getAccountingPeriod(), conditions, false, false);
		databaseUtil.addToConditionString("GeneralLedgerBudget", "fiscalYear",
				getFiscalYear(), conditions, false, false);

		EntityExpr left = new EntityExpr("divisionCode",
				EntityOperator.GREATER_THAN_EQUAL_TO, getDivisionCodeStart());

		EntityExpr right = new EntityExpr("divisionCode",
				EntityOperator.LESS_THAN_EQUAL_TO, getDivisionCodeEnd());

		EntityExpr entireRange = new EntityExpr(left, EntityJoinOperator.AND,
				right);
		conditions.add(entireRange);

		Map getListMap = new HashMap();
		getListMap.put("dve", dve);
		getListMap.put("conditions", conditions);
		getListMap.put("fieldsToSelect", fieldsToSelectList);
		List list = databaseUtil.getList(getListMap);

		// Same rule as the actual figures: no row gives 0.0, otherwise the sum is negated.
		if ((list != null) && (list.size() > 0)) {
			BaseValue val = (BaseValue) list.get(0);
			addParameter("currentBudgetRevenue",
					val.getAsDouble("sumAmount") * -1);
		} else {
			addParameter("currentBudgetRevenue", new Double("0.0"));
		}

		conditions = new LinkedList();

		databaseUtil.addToConditionString("GeneralLedger", "type", "4",
				conditions, false, true);
		databaseUtil.addToConditionString("GeneralLedgerBudget",
				"fiscalPeriod", "<=" + getAccountingPeriod(), conditions,
				false, false);
		databaseUtil.addToConditionString("GeneralLedgerBudget", "fiscalYear",
				getFiscalYear(), conditions, false, false);

		left = new EntityExpr("divisionCode",
				EntityOperator.GREATER_THAN_EQUAL_TO, getDivisionCodeStart());

		right = new EntityExpr("divisionCode",
				EntityOperator.LESS_THAN_EQUAL_TO, getDivisionCodeEnd());

		entireRange = new EntityExpr(left, EntityJoinOperator.AND, right);
		conditions.add(entireRange);

		getListMap = new HashMap();
		getListMap.put("dve", dve);
		getListMap.put("conditions", conditions);
		getListMap.put("fieldsToSelect", fieldsToSelectList);
		list = databaseUtil.getList(getListMap);

		if ((list != null) && (list.size() > 0)) {
			BaseValue val = (BaseValue) list.get(0);
			addParameter("yearToDateBudgetRevenue",
					val.getAsDouble("sumAmount") * -1);
		} else {
			addParameter("yearToDateBudgetRevenue", new Double("0.0"));
		}
	}

	/**
	 * Loads the GlFinancialReportHeader whose reportId is the argument and, if found, switches
	 * report id, title and department slice to it; if none is found nothing changes.
	 */
	public void checkForDepartments(String reportFileName)
			throws GenericEntityException {

		Map m = new HashMap();
		m.put("reportId", reportFileName);
		GlFinancialReportHeaderValue reportHeader = (GlFinancialReportHeaderValue) getDelegator()
				.findByPrimaryKey("GlFinancialReportHeader", m);
		if (reportHeader != null) {
			setCurrentIncomeStatementId(reportHeader.getString("reportId"));
			setCurrentIncomeStatementTitle(reportHeader.getString("reportTitle"));
			int departmentStart = reportHeader.getDepartmentStartPos();
			System.out.println("Dept start is " + departmentStart + " id is "
					+ reportHeader.getString("reportId"));
			setDepartmentStart(departmentStart);
			int departmentLen = reportHeader.getDepartmentLength();
			setDepartmentLength(departmentLen);
			// Clearing the code leaves the department filter off even though start and length are
			// now set; a non-empty code must be set afterwards to enable it.
			setDepartmentCode("");

		}
	}

	/**
	 * Get a list of gl accounts that match a given regular expression pattern.
	 */
	public List getMatchingAccounts(String regExp)
			throws GenericEntityException {
		// Scans every GeneralLedger row from the cache in glCode order and keeps those whose whole
		// code matches the converted pattern, so the result is in glCode order.
		List orderBy = new LinkedList();
		orderBy.add("glCode");
		List glAccounts = getDelegator().findAllCache("GeneralLedger", orderBy);
		List glCodeList = new LinkedList();
		// The pattern is converted by LocalizationUtils first; Pattern.matches then needs the
		// entire code to match, so "4.*" matches "4010" while "40" does not.
		regExp = getLocalizationUtils().getConvertedRegularExpression(regExp);
		Pattern.compile(regExp);

		int count = 0;
		for (int i = 0; i < glAccounts.size(); i++) {
			BaseValue glValue = (BaseValue) glAccounts.get(i);
			String glCode = glValue.getString("glCode");
			if (Pattern.matches(regExp, glCode)) {
				// Department filter, active only when start, length and code are all set: with
				// start 3, length 2 and code "12", code "4012345" is kept and "4099345" is
				// skipped.
				if (getDepartmentStart() > 0 && getDepartmentLength() > 0
						&& getDepartmentCode() != null
						&& !getDepartmentCode().isEmpty()) {
					try {
						String deptMask = glCode.substring(getDepartmentStart()
								- 1, getDepartmentStart() + getDepartmentLength()
								- 1);
						if (!deptMask.equals(getDepartmentCode())) {
							continue;
						} else {
							System.out
									.println("Dept matched gl's " + glCode
											+ " for mask " + deptMask
											+ " deptcode " + departmentCode);
						}

					} catch (Exception nfe) {
						// Codes too short for the slice make substring throw, so they are skipped
						// rather than kept unfiltered.
						continue;
					}
				}
				Map m = new HashMap();
				m.put("glCode", glCode);
				// Primary keys are returned so the caller can load all matched accounts in a
				// single findAllByPrimaryKeys call.
				GenericPK glCodePK = getDelegator().makePK("GeneralLedger", m);
				glCodeList.add(glCodePK);
				count++;
			}
		}
		return (glCodeList);
	}

	/**
	 * Rebuilds glMasterAccountList from the report's group rows, then sets revenue totals and the
	 * report's row data; it uses the report id and department settings in force when called.
	 */
	public void findAccountGroups() throws GenericEntityException, JRException {
		glMasterAccountList = new LinkedList<GlAccountList>();
		Map m = new HashMap();
		m.put("reportId", getCurrentIncomeStatementId());
		List orderBy = new LinkedList();
		orderBy.add("seqNumber");
		List financialStatementList = getDelegator().findByAndCache(
				"GlFinancialReport", m, orderBy);
		Debug.log("Financial Report List Size is "
				+ financialStatementList.size());
		for (int i = 0; i < financialStatementList.size(); i++) {
			GlFinancialReportValue finStmValue = (GlFinancialReportValue) financialStatementList
					.get(i);
			String regExpStr = finStmValue.getString("accountPattern");
			// Groups are matched independently, so an account whose code fits two patterns appears
			// in both groups.
			List glCodes = getMatchingAccounts(regExpStr);
			List<GeneralLedgerValue> accountList = getDelegator()
					.findAllByPrimaryKeys(glCodes);
			Debug.log("Processing account group " + i);

			GlAccountList glAccountList = new GlAccountList();
			glAccountList.setGlAccountList(accountList);
			glAccountList.setFiscalYear(fiscalYear);
			glAccountList.setStartAccountingPeriod(accountingPeriod);
			glAccountList.setEndAccountingPeriod(accountingPeriod);

			// Division is passed as "start:end" with a blank start written as "0", so "" and "ZZ"
			// give "0:ZZ".
			String divisionCode = (getDivisionCodeStart().trim().isEmpty() ? "0"
					: getDivisionCodeStart())
					+ ":" + getDivisionCodeEnd();
			glAccountList.setDivisionCode(divisionCode);
			glAccountList.setIncludeTransactions(false);
			glAccountList.setAccountListType(finStmValue
					.getString("titleLevelTwo"));
			glAccountList.setFinancialReportGroup(finStmValue);
			glAccountList.initAccountsForRange(getDelegator());
			glAccountList.calculateListTotals();
			glMasterAccountList.add(glAccountList);

		}
		// Must run before the print loop below, which divides group totals by the revenue totals
		// it sets.
		calculateRevenues();
		// Print the group totals and their share of revenue
		for (int i = 0; i < financialStatementList.size(); i++) {
			// Index i lines up with the group rows because exactly one GlAccountList was added per
			// row in the same order.
			GlAccountList glAccountList = glMasterAccountList.get(i);
			BaseValue finStmValue = (BaseValue) financialStatementList.get(i);
			System.out.println("TOTALS FOR - group "
					+ finStmValue.getString("accountPattern") + " ->"
					+ finStmValue.getString("titleLevelTwo") + " Num Accts "
					+ glAccountList.getGlAccountCount() + " Current BAL: "
					+ glAccountList.getListSumAmount() + "YTD BAL: "
					+ glAccountList.getEndBalance());
			System.out.println("Percentages curr"
					+ glAccountList.getListSumAmount()
					/ getCurrentRevenueTotal() * 100 + "percent YTD"
					+ glAccountList.getEndBalance()
					/ getYearToDateRevenueTotal() * 100);
		}
		// Flattens the groups into report rows and adds header parameters.
		setCurrentList(glMasterAccountList);
		getReportPath();

	}

	/**
	 * Totals every GeneralLedger account of type "4" for the selected period, applying the same
	 * department filter, and stores the current, year-to-date and past-cycle revenue fields.
	 */
	private void calculateRevenues() throws GenericEntityException {
		GlAccountList revenueAccountList = new GlAccountList();
		// Revenue is every GeneralLedger account of type 4, as on the income statement
		List l = getDelegator().findByAnd("GeneralLedger", UtilMisc.toMap("type", Integer.toString(4)));

		List acctList = new LinkedList();
		for (int i = 0; i < l.size(); i++) {
			BaseValue glValue = (BaseValue) l.get(i);
			String glCode = glValue.getString("glCode");
			// Same department slice rule as getMatchingAccounts; codes too short for the slice are
			// dropped.
			if (getDepartmentStart() > 0 && getDepartmentLength() > 0
					&& getDepartmentCode() != null
					&& !getDepartmentCode().isEmpty()) {
				try {
					String deptMask = glCode.substring(getDepartmentStart() - 1,
							getDepartmentStart() + getDepartmentLength() - 1);
					if (!deptMask.equals(getDepartmentCode())) {
						continue;
					}

				} catch (Exception nfe) {
					continue;
				}
			}

			acctList.add(glValue);

		}
		revenueAccountList.setFiscalYear(getFiscalYear());
		revenueAccountList.setStartAccountingPeriod(getAccountingPeriod());
		revenueAccountList.setEndAccountingPeriod(getAccountingPeriod());
		revenueAccountList.setDivisionCode(getDivisionCodeStart());
		revenueAccountList.setIncludeTransactions(false);
		revenueAccountList.setGlAccountList(acctList);
		revenueAccountList.initAccountsForRange(getDelegator());
		revenueAccountList.calculateListTotals();
		// Each total is rounded to two places by company info before negation, so -1234.57 is
		// stored as 1234.57.
		setCurrentRevenueTotal(-1.0
				* getCompanyInfo().round(2, revenueAccountList.getTotalAmount()));
		setYearToDateRevenueTotal(-1.0
				* getCompanyInfo().round(2, revenueAccountList.getEndBalance()));
		setCurrentRevenueTotalPastCycle(-1.0
				* getCompanyInfo().round(2,
						revenueAccountList.getAccountTotalsPastCycle()));
		setYearToDateRevenueTotalPastCycle(-1.0
				* getCompanyInfo()
						.round(2,
								revenueAccountList.getEndBalancePastCycle()));
	}

	/**
	 * Replaces the given list of GlAccountList groups with one map per account, in group and
	 * account order, then adds the parameters the report header needs.
	 */
	@Override
	public void setCurrentList(List l) {
		List newList = new LinkedList();
		for (int i = 0; i < l.size(); i++) {
			GlAccountList glAcnList = (GlAccountList) l.get(i);
			for (int j = 0; j < glAcnList.getGlAccountCount(); j++) {
				GeneralLedgerValue glAccount = (GeneralLedgerValue) glAcnList
						.getGlAccountList().get(j);
				// With the activity-only flag set, an account is kept when either its ending
				// balance or its period total is non-zero.
				if (getIsAccountsWithActivityOnly()) {
					if ((glAccount.getEndingBalance() != 0.0)
							|| (glAccount.getAccountTotals() != 0.0)) {
						int multiplier = 1;
						String reverseSignFlag = glAcnList
								.getFinancialReportGroup().getString(
										"reverseSignFlag");
						// reverseSignFlag must be non-null; "Y" in any case gives -1, which is
						// passed to the report as reverseSignFlagMultiplier while the amounts
						// themselves are left unchanged.
						if (reverseSignFlag.equalsIgnoreCase("Y")) {
							multiplier = -1;
						}

						Map m = new HashMap();
						// Group row fields are copied first so the account fields put after them
						// win on any shared key.
						m.putAll(glAcnList.getFinancialReportGroup());
						m.put("glCode", glAccount.getString("glCode"));
						m.put("description", glAccount.get("description"));
						m.put("reverseSignFlagMultiplier",
								new Integer(multiplier));
						m.put("endingBalance",
								new Double(glAccount.getEndingBalance()));
						m.put("totalAmount",
								new Double(glAccount.getAccountTotals()));
						m.put("endingBudgetBalance", new Double(
								glAccount.getEndingBudgetBalance()));
						m.put("totalBudgetAmount", new Double(
								glAccount.getAccountBudgetTotals()));

						newList.add(m);
					}
				} else {
					int multiplier = 1;
					String reverseSignFlag = glAcnList.getFinancialReportGroup()
							.getString("reverseSignFlag");
					if (reverseSignFlag.equalsIgnoreCase("Y")) {
						multiplier = -1;
					}
					Map m = new HashMap();
					m.putAll(glAcnList.getFinancialReportGroup());
					m.put("glCode", glAccount.getString("glCode"));
					m.put("description", glAccount.get("description"));
					m.put("reverseSignFlagMultiplier", new Integer(multiplier));
					m.put("endingBalance",
							new Double(glAccount.getEndingBalance()));
					m.put("totalAmount", new Double(glAccount.getAccountTotals()));
					m.put("endingBudgetBalance", new Double(
							glAccount.getEndingBudgetBalance()));
					m.put("totalBudgetAmount", new Double(
							glAccount.getAccountBudgetTotals()));
					newList.add(m);
				}

			}

		}
		super.setCurrentList(newList);
		addParameter("companyInfo", getCompanyInfo());
		addParameter("databaseUtil", getDatabaseUtil());
		addParameter("delegator", getDelegator());

		addParameter("reportTitle", getCurrentIncomeStatementTitle());
		try {
			Map m = new HashMap();
			m.put("divisionCode", getDivisionCodeStart());
			BaseValue val = (BaseValue) getDatabaseUtil().getJustOneNullIfAbsent(
					"Division", m);

			// Equal bounds give the single code; otherwise "start TO end" with a blank start shown
			// as "0", so "10" and "20" give "10 TO 20" and "" and "ZZ" give "0 TO ZZ".
			String divisionString = getDivisionCodeStart().equals(
					getDivisionCodeEnd()) ? getDivisionCodeEnd() : (getDivisionCodeStart()
					.trim().isEmpty() ? "0" : getDivisionCodeStart())
					+ " TO " + getDivisionCodeEnd();
			addParameter("forDivision", new String("FOR DIVISION "
					+ divisionString));

			// A blank start with an end of "ZZ" covers every division and is labelled "All"; any
			// other range uses the division string.
			if ((getDivisionCodeStart() != null)
					&& (getDivisionCodeStart().trim().isEmpty())) {
				if ((getDivisionCodeEnd() != null)
						&& (getDivisionCodeEnd().trim()
								.equalsIgnoreCase("ZZ"))) {
					addParameter("divisionRange", "All");
				} else {
					addParameter("divisionRange", divisionString);
				}
			} else {
				addParameter("divisionRange", divisionString);
			}

			// The record number passed to getDate depends on whether the statement's fiscal year
			// is the company's current GL fiscal year.
			int coinRecNum = 67;
			if (Integer.parseInt(getFiscalYear()) != getCompanyInfo()
					.getCurrentGlFiscalYear()) {
				coinRecNum = 64;
			}
			java.util.Date periodEndDate = getCompanyInfo().getDate(
					coinRecNum,
					Integer.parseInt(getAccountingPeriod()));
			DateFormat fmt = getLocalizationUtils().getDateFormat();
			addParameter("accountingPeriodRange", new String(
					"AS OF PERIOD ENDING " + fmt.format(periodEndDate)));
		} catch (GenericEntityException gee) {
			// If the period end date cannot be read, the label falls back to the raw period
			// number.
			addParameter("accountingPeriodRange",
					new String("AS OF ACCOUNTING PERIOD - "
							+ getAccountingPeriod()));
		}
	}

}
