/*
 * Builds the data rows and report parameters for a general ledger income statement, in either
 * normal or comparative layout. Setting the delegator runs init. That sets the fiscal year and a
 * one-period range to the company's current values, and picks the report file from the statement
 * format. checkForDepartments can then load a report header, which sets the statement id and where
 * the department segment sits within GL codes. findAccountGroups reads the report's group rows,
 * gathers the matching accounts for each group and computes revenue totals through
 * calculateRevenues. It then hands the groups to setCurrentList, which flattens them into one map
 * per account and adds the header parameters the report reads.
 */
package com.fenvovex.page.gl;

import com.fenvovex.gl.GlAccountList;
import com.fenvovex.page.Page;
import com.fenvovex.rules.BaseValue;
import com.fenvovex.rules.GeneralLedgerValue;
import com.fenvovex.rules.GlFinancialReportHeaderValue;
import com.fenvovex.rules.GlFinancialReportValue;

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
import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericEntityException;
import org.ofbiz.entity.GenericPK;

public class IncomeStatementPage extends Page
{
	public final static int NORMAL_INCOME_STATEMENT = 1;
	public final static int COMPARATIVE_INCOME_STATEMENT = 2;
	private String fiscalYear;
	/**
	 * getIsComparativeStatement treats any value other than COMPARATIVE_INCOME_STATEMENT as the
	 * normal layout.
	 */
	private int statementFormat = NORMAL_INCOME_STATEMENT;
	private String accountingPeriodStart;
	private String accountingPeriodEnd;
	private String accountingPeriodCurrent;
	private String divisionCode;
	private String departmentCode;
	private String cmdLine;
	private List incomeStatementList;
	private boolean accountsWithActivityOnly = false;
	private boolean includePastActivity = true;
	private String currentIncomeStatementId = "IS";
	private String currentIncomeStatementTitle = "GENERAL LEDGER INCOME STATEMENT";
	/**
	 * calculateRevenues writes the four revenue totals and setCurrentList reads them into report
	 * parameters, so they hold zero until findAccountGroups runs.
	 */
	private double currentRevenueTotal = 0.00;
	private double yearToDateRevenueTotal = 0.00;
	private double currentRevenueTotalPastCycle = 0.00;
	private double yearToDateRevenueTotalPastCycle = 0.00;
	private boolean actionCompleted = false;
	/**
	 * One-based character position of the department segment within a GL code; init sets it to -1,
	 * which turns department filtering off.
	 */
	private int departmentStart;
	private int departmentLength;
	/**
	 * findAccountGroups replaces this with a fresh list on each call, holding one GlAccountList
	 * per report group row in seqNumber order.
	 */
	private List<GlAccountList> glMasterAccountList = new LinkedList<GlAccountList>();
	public int getDepartmentLength()
	{
		return departmentLength;
	}
	public void setDepartmentLength(int departmentLength)
	{
		this.departmentLength = departmentLength;
	}
	public int getDepartmentStart()
	{
		return departmentStart;
	}
	public boolean getIsComparativeStatement()
	{
		return statementFormat == COMPARATIVE_INCOME_STATEMENT;
	}
	public void setStatementFormat(int statementFormat)
	{
		this.statementFormat = statementFormat;
	}
	public void setDepartmentStart(int departmentStart)
	{
		this.departmentStart = departmentStart;
	}
	public String getDepartmentCode()
	{
		return departmentCode;
	}
	public void setDepartmentCode(String departmentCode)
	{
		this.departmentCode = departmentCode;
	}
	public String getCmdLine()
	{
		return cmdLine;
	}
	public void setCmdLine(String cmdLine)
	{
		this.cmdLine = cmdLine;
	}
	public String getFiscalYear()
	{
		return fiscalYear;
	}
	public List<GlAccountList> getGlMasterAccountList()
	{
		return glMasterAccountList;
	}
	public String getDivisionCode()
	{
		return divisionCode;
	}
	public String getAccountingPeriodCurrent()
	{
		return accountingPeriodCurrent;
	}
	public void setAccountingPeriodCurrent(String accountingPeriodCurrent)
	{
		this.accountingPeriodCurrent = accountingPeriodCurrent;
	}
	public String getAccountingPeriodEnd()
	{
		return accountingPeriodEnd;
	}
	public void setAccountingPeriodStart(String accountingPeriodStart)
	{
		this.accountingPeriodStart = accountingPeriodStart;	
	}
	public String getAccountingPeriodStart()
	{
		return accountingPeriodStart;
	}
	public void setAccountingPeriodEnd(String accountingPeriodEnd)
	{
		this.accountingPeriodEnd = accountingPeriodEnd;
	}
	public String getCurrentIncomeStatementTitle()
	{
		return currentIncomeStatementTitle;
	}
	public void setCurrentIncomeStatementTitle(String currentIncomeStatementTitle)
	{
		this.currentIncomeStatementTitle = currentIncomeStatementTitle;
	}
	public boolean getIsAccountsWithActivityOnly()
	{	
		return accountsWithActivityOnly;
	}
	public void setAccountsWithActivityOnly(boolean accountsWithActivityOnly)
	{
		this.accountsWithActivityOnly = accountsWithActivityOnly;
	}
	public boolean getIsIncludePastActivity()
	{
		return includePastActivity;
	}
	public void setIncludePastActivity(boolean includePastActivity)
	{
		this.includePastActivity = includePastActivity;
	}
	public void setDivisionCode(String divisionCode)
	{
		this.divisionCode = divisionCode;
	}
	public void setFiscalYear(String fiscalYear)
	{
		this.fiscalYear = fiscalYear;
	}
	public boolean getIsActionCompleted()
	{
		return actionCompleted;
	}
	public void setActionCompleted(boolean actionCompleted)
	{
		this.actionCompleted = actionCompleted;
	}
	public void setCurrentIncomeStatementId(String currentIncomeStatementId)
	{
		this.currentIncomeStatementId = currentIncomeStatementId;
	}
	public String getCurrentIncomeStatementId()
	{
		return currentIncomeStatementId;
	}
	public double getCurrentRevenueTotal()
	{
		return currentRevenueTotal;
	}
	public void setCurrentRevenueTotal(double currentRevenueTotal)
	{
		this.currentRevenueTotal = currentRevenueTotal;	
	}
	public double getYearToDateRevenueTotal()
	{
		return yearToDateRevenueTotal;
	}
	public void setYearToDateRevenueTotal(double yearToDateRevenueTotal)
	{
		this.yearToDateRevenueTotal = yearToDateRevenueTotal;
	}
	public double getCurrentRevenueTotalPastCycle()
	{
		return currentRevenueTotalPastCycle;
	}
	public void setCurrentRevenueTotalPastCycle(double currentRevenueTotalPastCycle)
	{
		this.currentRevenueTotalPastCycle = currentRevenueTotalPastCycle;
	}
	public double getYearToDateRevenueTotalPastCycle()
	{
		return yearToDateRevenueTotalPastCycle;
	}
	public void setYearToDateRevenueTotalPastCycle(double yearToDateRevenueTotalPastCycle)
	{
		this.yearToDateRevenueTotalPastCycle = yearToDateRevenueTotalPastCycle;
	}
	public void setDelegator(GenericDelegator delegator)
	{
		super.setDelegator(delegator);
		try
		{
			// init needs the delegator already stored by the super call; its checked
			// GenericEntityException is rethrown unchecked because this setter cannot declare it.
			init();
		}
		catch(GenericEntityException gee)
		{
			throw new IllegalStateException(gee);
		}
	}
	public void init() throws GenericEntityException
	{
		fiscalYear = Integer.toString(getCompanyInfo().getCurrentGlFiscalYear());
		NumberFormat fmt = getLocalizationUtils().twoDigitWithZero;
		accountingPeriodCurrent = fmt.format(getCompanyInfo().getCurrentPeriodNumber());
		// Start and end both equal the current period, so the default range covers a single
		// period.
		accountingPeriodStart = accountingPeriodEnd = accountingPeriodCurrent;
		setAccountsWithActivityOnly(false);
		setLandscape(false);
		// The statement format is read only here, so a format set after setDelegator does not
		// change the report file or orientation unless init runs again.
		if(getIsComparativeStatement())
		{
			setLandscape(true);
			setReportFileName("compIncomeStatement.jasper");
		}
		else
		{
			setReportFileName("incomeStatementText.jasper");
		}
		setReportType("generalLedgerIncomeStatement");
		setDepartmentStart(-1);
	}
	public void checkForDepartments(String reportFileName) throws GenericEntityException
	{
		Map keys = new HashMap();
		keys.put("reportId", reportFileName);
		// The report file name is used as the reportId key; when no header matches, the statement
		// id and department settings stay as they were.
		GlFinancialReportHeaderValue reportHeader = (GlFinancialReportHeaderValue)getDelegator().findByPrimaryKey("GlFinancialReportHeader", keys);
		if(reportHeader != null)
		{
			setCurrentIncomeStatementId(reportHeader.getString("reportId"));
			int departmentStart = reportHeader.getDepartmentStartPos();
			System.out.println("Dept start is " + departmentStart + " id is "
					+ reportHeader.getString("reportId"));
			setDepartmentStart(departmentStart);
			int departmentLen = reportHeader.getDepartmentLength();			
			setDepartmentLength(departmentLen);
			// An empty department code keeps the department filter in getMatchingAccounts and
			// calculateRevenues inactive until a code is set.
			setDepartmentCode("");
		}
	}
	public List getMatchingAccounts(String regExp) throws GenericEntityException
	{
		List orderBy = new LinkedList();
		orderBy.add("glCode");
		// Every GeneralLedger record is read from the cache on each call, in glCode order, and the
		// pattern is tested against each one.
		List glAccounts = getDelegator().findAllCache("GeneralLedger", orderBy);
		List glCodeList = new LinkedList();
		// The pattern is converted by the localization utilities first, so matching runs on the
		// converted form rather than the stored accountPattern text.
		regExp = getLocalizationUtils().getConvertedRegularExpression(regExp);
		// fails early on an invalid expression
		Pattern.compile(regExp);
		int count = 0;
		for(int i = 0;i < glAccounts.size(); i++)
		{
			BaseValue glValue = (BaseValue) glAccounts.get(i);
			// TODO make sure GL Code is not null
			String glCode = glValue.getString("glCode");
			// Pattern.matches requires the whole GL code to match, not just part of it.
			if(Pattern.matches(regExp, glCode))
			{
				// do any department matching here
				if(getDepartmentStart() > 0 && getDepartmentLength() > 0 &&  getDepartmentCode() != null && !getDepartmentCode().isEmpty())
				{
					try
					{
						// Positions are one-based: with start 5 and length 2, substring(4, 6)
						// takes the fifth and sixth characters, so code "4000101" yields "10",
						// which must equal the department code exactly.
						String deptMask = glCode.substring(getDepartmentStart()-1,getDepartmentStart() + getDepartmentLength() -1);
						if(!deptMask.equals(getDepartmentCode()))
						{
							continue;
						}
						else
						{
							System.out.println("Dept matched gl's " + glCode + " for mask " + deptMask + " deptcode " + departmentCode);
						}
					}
					catch(Exception nfe)
					{
						// A GL code too short to hold the department segment throws from
						// substring, and that account is skipped rather than included.
						continue;
					}
				}
				
				Map keys = new HashMap();
				keys.put("glCode", glCode);
				// Only primary keys are collected, still in glCode order; findAccountGroups loads
				// the full records with one findAllByPrimaryKeys call.
				GenericPK glCodePK = getDelegator().makePK("GeneralLedger",keys);
				glCodeList.add(glCodePK);
				count++;
			}
			
		}
		return glCodeList;
	}
	public void findAccountGroups() throws GenericEntityException, JRException
	{
		// make an empty list to hold the account groups
		glMasterAccountList = new LinkedList();
		Map criteria = new HashMap();
		criteria.put("reportId",getCurrentIncomeStatementId());
		List orderBy = new LinkedList();
		orderBy.add("seqNumber");
		// Group rows for the current statement id come from the cache ordered by seqNumber, which
		// fixes the group order in the report.
		List financialStatementList = getDelegator().findByAndCache("GlFinancialReport", criteria, orderBy);
		Debug.log("Financial Report List Size is " + financialStatementList.size());
		for(int i = 0;i < financialStatementList.size(); i++) {
			GlFinancialReportValue finStmValue = (GlFinancialReportValue) financialStatementList
					.get(i);
			String regExpStr = finStmValue.getString("accountPattern");
			List glCodes = getMatchingAccounts(regExpStr);
			List<GeneralLedgerValue> accountList = getDelegator()
					.findAllByPrimaryKeys(glCodes);
			Debug.log("Processing account group " + i);
			GlAccountList glAccountList = new GlAccountList();
			glAccountList.setGlAccountList(accountList);
			glAccountList.setFiscalYear(fiscalYear);
			glAccountList.setStartAccountingPeriod(accountingPeriodStart);
			glAccountList.setEndAccountingPeriod(accountingPeriodEnd);
			glAccountList.setDivisionCode(getDivisionCode());
			glAccountList.setIncludeTransactions(false);
			glAccountList.setAccountListType(finStmValue
					.getString("titleLevelTwo"));
			glAccountList.setFinancialReportGroup(finStmValue);
			// Passing the comparative flag lets the account list load past-cycle figures as well,
			// which setCurrentList copies into each row.
			glAccountList.initAccountsForRange(getDelegator(), true,
					getIsComparativeStatement());
			glAccountList.calculateListTotals();
			glMasterAccountList.add(glAccountList);
		}
		// Must run before setCurrentList, because that method reads the revenue totals computed
		// here into report parameters.
		calculateRevenues();
		// print out a list of the info
		for(int i = 0; i < financialStatementList.size(); i++) {
			// Indexes both lists in parallel, relying on exactly one GlAccountList having been
			// added per group row in the loop above.
			GlAccountList glAccountList = (GlAccountList) glMasterAccountList
					.get(i);
			BaseValue finStmValue = (BaseValue) financialStatementList.get(i);
			System.out.println("TOTALS FOR - group "
					+ finStmValue.getString("accountPattern") + " ->"
					+ finStmValue.getString("titleLevelTwo") + " Num Accts "
					+ glAccountList.getGlAccountCount() + " Current BAL: "
					+ glAccountList.getListSumAmount() + "YTD BAL: "
					+ glAccountList.getEndBalance());
			System.out.println("Percentages curr"
					+ (glAccountList.getListSumAmount() / getCurrentRevenueTotal()) * 100.00
					+ "percent YTD"
					+ (glAccountList.getEndBalance() / getYearToDateRevenueTotal()) * 100.00);
		}
		// setup the render list and the render list size here
		setCurrentList(glMasterAccountList);
		getReportPath();
	}
	private void calculateRevenues() throws GenericEntityException
	{
		Map criteria = new HashMap();
		criteria.put("type",Integer.toString(4));
		GlAccountList revenueAccountList = new GlAccountList();
		// Unlike getMatchingAccounts, this query is neither cached nor ordered; it takes every
		// GeneralLedger record whose type field is "4".
		List glValues = getDelegator().findByAnd("GeneralLedger", criteria);
		List acctList = new LinkedList();
		for(int i = 0; i < glValues.size(); i++)
		{
			BaseValue glValue = (BaseValue) glValues.get(i);
			String glCode = glValue.getString("glCode");
			// Same one-based department filter as getMatchingAccounts, including skipping codes
			// too short for the segment.
			if(getDepartmentStart() > 0 && getDepartmentLength() > 0  && getDepartmentCode() != null && !getDepartmentCode().isEmpty())
			{
				try
				{
					String deptMask = glCode.substring(getDepartmentStart()-1,getDepartmentStart() + getDepartmentLength() -1);
					if(!deptMask.equals(getDepartmentCode()))
					{
						continue;
					}
				}
				catch(Exception nfe)
				{
					continue;
				}
			}
			acctList.add(glValue);
		}
		revenueAccountList.setFiscalYear(getFiscalYear());
		revenueAccountList.setStartAccountingPeriod(getAccountingPeriodStart());
		revenueAccountList.setEndAccountingPeriod(getAccountingPeriodEnd());
		revenueAccountList.setDivisionCode(getDivisionCode());
		revenueAccountList.setIncludeTransactions(false);
		revenueAccountList.setGlAccountList(acctList);
		revenueAccountList.initAccountsForRange(getDelegator(),true, getIsComparativeStatement());
		revenueAccountList.calculateListTotals();
		// Each total is rounded to two places and negated, so a ledger total of -500.00 becomes a
		// stored total of 500.00.
		setCurrentRevenueTotal(-1.00 * getCompanyInfo().round(2,revenueAccountList.getTotalAmount()));
		setYearToDateRevenueTotal(-1.00 * getCompanyInfo().round(2,revenueAccountList.getEndBalance()));
		setCurrentRevenueTotalPastCycle(-1.00 * getCompanyInfo().round(2,revenueAccountList.getAccountTotalsPastCycle()));
		setYearToDateRevenueTotalPastCycle(-1.00 * getCompanyInfo().round(2,revenueAccountList.getEndBalancePastCycle()));
		
	}
	public void setCurrentList(List l)
	{
		// Each group is flattened into one map per account, so the report receives a single flat
		// list rather than nested groups.
		List newList = new LinkedList();
		for(int i = 0; i < l.size(); i++)
		{
			GlAccountList glAcnList = (GlAccountList) l.get(i);
			for(int j = 0; j < glAcnList.getGlAccountCount(); j++)
			{
				GeneralLedgerValue glAccount = (GeneralLedgerValue) glAcnList.getGlAccountList().get(j);
				if(getIsAccountsWithActivityOnly())
				{
					// With activity-only on, an account is dropped only when both its ending
					// balance and its period total are exactly zero.
					if(glAccount.getEndingBalance() == 0.00 && glAccount.getAccountTotals() == 0.00)
					{
						continue;
					}
				}
				int multiplier = 1;
				String reverseSignFlag = glAcnList.getFinancialReportGroup().getString("reverseSignFlag");
				// The flag is compared ignoring case, so "y" also flips the sign; the multiplier
				// is passed along in the row, and the amounts are stored unchanged.
				if(reverseSignFlag.equalsIgnoreCase("Y"))
				{
					multiplier = -1;
				}
				Map row = new HashMap();
				// Each row starts with every field of the group's report row, so an account field
				// set below with the same name replaces the group value.
				row.putAll(glAcnList.getFinancialReportGroup());
				row.put("glCode",glAccount.getString("glCode"));
				row.put("description", glAccount.get("description"));
				row.put("reverseSignFlagMultiplier", new Integer(multiplier));
				row.put("endingBalance",new Double(glAccount.getEndingBalance()));
				row.put("totalAmount",new Double(glAccount.getAccountTotals()));
				row.put("endingBalancePastCycle",new Double(glAccount.getEndingBalancePastCycle()));
				row.put("totalAmountPastCycle",new Double(glAccount.getAccountTotalsPastCycle()));
				newList.add(row);	
			}
		}
		super.setCurrentList(newList);
		// These parameters are added after super.setCurrentList has stored the flattened rows.
		addParameter("companyInfo",getCompanyInfo());
		addParameter("databaseUtil",getDatabaseUtil());
		addParameter("delegator",getDelegator());
		addParameter("reportTitle", getCurrentIncomeStatementTitle());	
		if(getDivisionCode() != null && !getDivisionCode().isEmpty())
		{
			addParameter("divisionRange", getDivisionCode());
		}
		else
		{
			addParameter("divisionRange","All");
		}

		try
		{
			int coinRecNum = 67;
			// The record number passed to getDate depends on how far the fiscal year is from the
			// current GL fiscal year; any year other than the previous, current or next gets 0 and
			// the plain period label.
			if(Integer.parseInt(getFiscalYear()) == getCompanyInfo().getCurrentGlFiscalYear())
			{
				coinRecNum = 67;
			}
			else if(Integer.parseInt(getFiscalYear()) == getCompanyInfo().getCurrentGlFiscalYear() + 1)
			{
				coinRecNum = 69;
			}
			else if(Integer.parseInt(getFiscalYear()) == getCompanyInfo().getCurrentGlFiscalYear() - 1)
			{
				coinRecNum = 64;
			}
			else
			{
				coinRecNum = 0;
			}
			if(coinRecNum != 0)
			{
				Date periodEndDate = getCompanyInfo().getDate(coinRecNum, Integer.parseInt(getAccountingPeriodEnd()));
				DateFormat fmt = getLocalizationUtils().getDateFormat();
				// numPds counts periods after the first: start "01" and end "03" give 2, so the
				// label reads "As of 3 Periods Ending" followed by the date of period 3.
				int numPds = Integer.parseInt(getAccountingPeriodEnd()) - Integer.parseInt(getAccountingPeriodStart());
				if(numPds == 0)
				{
				addParameter("accountingPeriodRange", new String("As of Period Ending " + fmt.format(periodEndDate)));
				}
				else
				{
					addParameter("accountingPeriodRange", new String("As of " + (numPds + 1) + " Periods Ending " + fmt.format(periodEndDate)));				
				}
			}
			else
			{
				addParameter("accountingPeriodRange", new String("As of Accounting Period - " + getAccountingPeriodEnd()));
			}
		}
		catch(GenericEntityException gee)
		{
			// A GenericEntityException during the date lookup falls back to the same plain label
			// used for out-of-range years; a non-numeric fiscal year or period makes
			// Integer.parseInt throw NumberFormatException, which this catch does not handle.
			addParameter("accountingPeriodRange", new String("As of Accounting Period - " + getAccountingPeriodEnd()));
		}

		// A zero revenue total is passed as .001 instead, so every revenue parameter is nonzero;
		// with no revenue activity, currentRevenue becomes 0.001.
		if(getCurrentRevenueTotal() == 0)
		{
			addParameter("currentRevenue",new Double(.001));
		}
		else
		{
			addParameter("currentRevenue",new Double(getCurrentRevenueTotal()));
		}
		if(getYearToDateRevenueTotal() == 0)
		{
			addParameter("yearToDateRevenue",new Double(.001));
		}
		else
		{
			addParameter("yearToDateRevenue",new Double(getYearToDateRevenueTotal()));
		}
		if(getCurrentRevenueTotalPastCycle() == 0)
		{
			addParameter("currentRevenuePastCycle",new Double(.001));
		}
		else
		{
			addParameter("currentRevenuePastCycle",new Double(getCurrentRevenueTotalPastCycle()));
		}
		if(getYearToDateRevenueTotalPastCycle() == 0)
		{
			addParameter("yearToDateRevenuePastCycle", new Double(.001));
		}
		else
		{
			addParameter("yearToDateRevenuePastCycle",new Double(getYearToDateRevenueTotalPastCycle()));
		}

	}
}
