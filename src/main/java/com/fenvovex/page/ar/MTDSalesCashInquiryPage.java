/*
 * Computes single-day and month-to-date accounts receivable totals and lists grouped cash receipts
 * for a deposit report page. calculateTotals runs a fixed sequence of sum queries, each built as a
 * dynamic view entity through DatabaseUtil, and stores every result with setTotal. It then derives
 * daily and monthly beginning balances from the ending open-item balance. Query results are cached
 * per source in dbSums under a daily and a monthly map: daily entries are dropped at the start of
 * each calculateTotals, and monthly totals are skipped once they are set. calculateDeposits
 * fetches grouped receipts and passes them to setCurrentList, which adds report parameters before
 * the rows are grouped by account code.
 */
package com.fenvovex.page.ar;

import com.fenvovex.page.GroupSummaryPage;
import com.fenvovex.rules.BaseValue;
import com.fenvovex.util.DatabaseUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.ofbiz.base.util.UtilMisc;
import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericEntityException;
import org.ofbiz.entity.condition.EntityConditionList;
import org.ofbiz.entity.condition.EntityExpr;
import org.ofbiz.entity.condition.EntityJoinOperator;
import org.ofbiz.entity.condition.EntityOperator;
import org.ofbiz.entity.model.DynamicViewEntity;
import org.ofbiz.entity.model.ModelKeyMap;

/**
 *  Action methods for Month To Date Cash Receipts inquiry.
 *
 */
public class MTDSalesCashInquiryPage extends GroupSummaryPage {
	/**
	 * Mode values stored in mode and tested by the getIs...Mode methods; the default is
	 * DAILY_MODE.
	 */
	public static final int DAILY_MODE = 1;
	public static final int MONTH_MODE = 2;
	public static final int DEPOSIT_MODE = 3;

	private int mode = DAILY_MODE;
	/**
	 * Reference day for every query: the single-day filters match it exactly, and getStartDate and
	 * getEndDate derive the month range from it.
	 */
	private Date inquiryDate;
	
	/**
	 * Two-level cache: the keys "daily" and "monthly" map to maps keyed by query source, such as
	 * "InvoiceHeader", "ArTransaction" plus a type code, or "ArTransactionHistory" plus a type
	 * code. Each of those holds a result map.
	 */
	public Map dbSums = null;
	/**
	 * Creates dbSums and its daily map on demand, so callers never see null. After clearDailySums
	 * stores null under "daily", the next call here builds a fresh empty map.
	 */
	private Map dailyDBSums() {
		if (dbSums == null) dbSums = new HashMap();
		if (dbSums.get("daily") == null) dbSums.put("daily", new HashMap());
		return (Map) dbSums.get("daily");
	}

	private Map monthlyDBSums() {
		if (dbSums == null) dbSums = new HashMap();
		if (dbSums.get("monthly") == null) dbSums.put("monthly", new HashMap());
		return (Map) dbSums.get("monthly");
	}
	
	/**
	 * Holds the view built by the last call to setArBalanceTotal or getInvoiceHistoryTotal. The
	 * transaction and deposit queries use their own local views instead.
	 */
	public DynamicViewEntity dve = null;
	
	/**
	 * @return the mode
	 */
	@Override
	public int getMode() {
		return mode;
	}

	/**
	 * @param mode the mode to set
	 */
	@Override
	public void setMode(int mode) {
		this.mode = mode;
	}
	
	public boolean getIsDailyArInquiryMode() {
		return (getMode() == DAILY_MODE);
	}

	public boolean getIsMonthlyArInquiryMode() {
		return (getMode() == MONTH_MODE);
	}
	public boolean getIsDepositMode() {
		return (getMode() == DEPOSIT_MODE);
	}

	/**
	 * After the superclass setup, resets the inquiry date to now and applies the same report
	 * settings as setReportFile.
	 */
	@Override
	public void setDelegator(GenericDelegator delegator) {
		super.setDelegator(delegator);
		Date currentDate = new Date();
		setInquiryDate(currentDate);
		setLandscape(false);
		setReportFileName("mtdDeposits.jasper");
		setReportType("mtdDeposits");
		setOutputType("B");
		setFaxOk("Y");
	}

	/**
	 * Besides storing the list, publishes report parameters, including whether every row has the
	 * same bankCode. For example, the codes A, A, A give true, and A, A, B give false.
	 */
	@Override
	public void setCurrentList(List l) {
		super.setCurrentList(l);
		SimpleDateFormat dateformat = new SimpleDateFormat("MM/dd/yy");
		String bankCode = "";
		boolean onlyOneBankCode = true;
		// bankCode stays empty until the first row supplies a value, and each later row is
		// compared against that first value. Once a mismatch is found, the flag never returns to
		// true.
		for(int i = 0; i < l.size(); i++){
			BaseValue bv = (BaseValue)l.get(i);
			if(!bankCode.isEmpty()){
				if(!bankCode.equals(bv.getString("bankCode")))
					onlyOneBankCode = false;
			}
			else
				bankCode = bv.getString("bankCode");
		}
		addParameter("onlyOneBankCode",onlyOneBankCode);
		addParameter("companyInfo", getCompanyInfo());
		// Formats the company's business date, not the inquiry date, as MM/dd/yy.
		addParameter("dateAndTime",dateformat.format(getCompanyInfo().getBusinessDate()));
		addParameter("delegator", getDelegator());
		addParameter("mtdPage", this);
	}

	/**
	 * Reapplies the report settings that setDelegator sets, without touching the inquiry date.
	 */
	public void setReportFile(){
		setLandscape(false);
		setReportFileName("mtdDeposits.jasper");
		setReportType("mtdDeposits");
		setOutputType("B");
		setFaxOk("Y");
	}

	/**
	 * @param inquiryDate the inquiryDate to set
	 */
	public void setInquiryDate(Date inquiryDate) {
		this.inquiryDate = inquiryDate;
	}

	/**
	 * @return the inquiryDate
	 */
	public Date getInquiryDate() {
		return inquiryDate;
	}

	/**
	 * Keeps the time of day from inquiryDate and moves only the day of month to 1, so any day in
	 * April gives April 1.
	 */
	private Date getStartDate() {
		Calendar cal = new GregorianCalendar();
		cal.setTime(inquiryDate);
		cal.set(Calendar.DATE, 1);
		return new java.sql.Date(cal.getTimeInMillis());
	}

	private Date getEndDate() {
		Calendar cal = new GregorianCalendar();
		cal.setTime(inquiryDate);
		// getActualMaximum follows the month's real length, so April gives the 30th and a
		// leap-year February gives the 29th.
		cal.set(Calendar.DATE, cal.getActualMaximum(Calendar.DATE));
		return new java.sql.Date(cal.getTimeInMillis());
	}

	
	/**
	 * Once true, later calls to calculateMonthlyModeTotals return at once. The flag is set before
	 * any query runs.
	 */
	public boolean monthlysCalculated = false;
	public void calculateMonthlyModeTotals() throws GenericEntityException {
		if (monthlysCalculated) return;
		monthlysCalculated = true;
		// Monthly mode always reports on the month containing today, whatever inquiry date was set
		// before.
		setInquiryDate(new Date());
		calculateTotals();
		
		Double totalSalesAmount = (Double) getTotals().get("monthlySales");
		Double totalFreightAmount = (Double) getTotals().get("monthlyFreight");
		Double totalTaxAmount = (Double) getTotals().get("monthlySalesTax");
		Double totalChargesAmount = (Double) getTotals().get("monthlyCharges");
		Double totalDepositAmount = (Double) getTotals().get("monthlyDeposit");
		Double totalArDebits = totalSalesAmount;
		Double totalCashReceivedAmount = (Double) getTotals().get("monthlyCashReceived");
		Double totalDiscountAmount = (Double) getTotals().get("monthlyDiscount");
		Double totalMiscCashAmount = (Double) getTotals().get("monthlyMiscCash");
		Double totalCashAdjustmentsAmount = (Double) getTotals().get("monthlyCashAdjustments");
		// Backs the month's activity out of the current open balance. For example, 1000 - 200 - 50
		// - 10 gives 740. Unlike monthlyBeginingBalance in calculateTotals, the monthly discount
		// is not subtracted here.
		Double arPriorBalance = (Double) getTotals().get("endingBalance") -
				totalArDebits -
				totalCashReceivedAmount -
				totalCashAdjustmentsAmount;
		
		setTotal("totalFreightAmount", totalFreightAmount);
		setTotal("totalTaxAmount", totalTaxAmount);
		setTotal("totalChargesAmount", totalChargesAmount);
		setTotal("totalSalesAmount", totalSalesAmount);
		setTotal("totalDepositAmount", totalDepositAmount);
		setTotal("totalArDebits", totalArDebits);
		setTotal("totalCashReceivedAmount", totalCashReceivedAmount);
		setTotal("totalDiscountAmount", totalDiscountAmount);
		setTotal("totalMiscCashAmount", totalMiscCashAmount);
		setTotal("totalCashAdjustmentsAmount", totalCashAdjustmentsAmount);
		setTotal("arPriorBalance", arPriorBalance);
	}
	
	/**
	 * Storing null, rather than an empty map, makes dailyDBSums rebuild the daily cache on its
	 * next call. The monthly cache is left as it is.
	 */
	public void clearDailySums() {
		if (dbSums != null) dbSums.put("daily", null);
	}

	/**
	 * The order matters: the daily cache is cleared first so daily sums are re-queried, and both
	 * beginning balances read totals that only the earlier steps have set.
	 */
	public void calculateTotals() throws GenericEntityException {
		clearDailySums();
		setArBalanceTotal();
		setDailySalesTotals();
		setMonthlySalesTotals();
		setDailyCashReceived();
		setDailyCashAdjustments();
		setMonthlyCashReceived();
		setMonthlyCashAdjustments();
		setDailyMiscCashTotals();
		setMonthlyMiscCashTotals();
		// For example, an ending balance of 1000, daily sales of 200, adjustments of 10, cash
		// received of 50 and a discount of 5 give 1000 - 200 - 10 - (50 + 5) = 735.
		Double dailyBeginingBalance = (Double) getTotals().get("endingBalance") -
			(Double) getTotals().get("dailySales") -
			(Double) getTotals().get("dailyCashAdjustments") -
			((Double) getTotals().get("dailyCashReceived") +
			(Double) getTotals().get("dailyDiscount"));
		Double monthlyBeginingBalance = (Double) getTotals().get("endingBalance") -
			(Double) getTotals().get("monthlySales") -
			(Double) getTotals().get("monthlyCashAdjustments") -
			((Double) getTotals().get("monthlyCashReceived") +
			(Double) getTotals().get("monthlyDiscount"));
		getTotals().put("dailyBeginingBalance", dailyBeginingBalance);
		getTotals().put("monthlyBeginingBalance", monthlyBeginingBalance);
	}
	

	/**
	 * Sums the balance column across all AR open items, with no conditions. The result is computed
	 * once per page, because the guard skips the query once endingBalance is set.
	 */
	public void setArBalanceTotal() throws GenericEntityException {
		if(getTotal("endingBalance") != null) return;
		
		DatabaseUtil dbUtil = getDatabaseUtil ();
		dve = dbUtil.getStarterDve ("ArOpenItemView","ArOpenItem", "AR");
		dve.addAlias ("AR", "balanceTotal", "balance", "balance", Boolean.FALSE,Boolean.FALSE, "sum");
	
		Map getListMap = new HashMap ();
		getListMap.put("dve", dve);
		getListMap.put("conditions", new LinkedList());
		getListMap.put("fieldsToSelect", UtilMisc.toList("balanceTotal"));
		 
		List list = dbUtil.getList(getListMap); 

		// With no result row, the ending balance is recorded as 0.
		Double endingBalanceTotal = 0.0;
		if (list != null && list.size() > 0) {
			BaseValue value = (BaseValue)list.get(0);
			endingBalanceTotal = value.getAsDouble("balanceTotal");
		}
		setTotal("endingBalance", endingBalanceTotal);
	}


	/**
	 * Reads the single-day invoice sums, which are cached until clearDailySums runs, and always
	 * overwrites the five daily totals.
	 */
	private void setDailySalesTotals() throws GenericEntityException {
		getDatabaseUtil ();
		Double salesTotal = 0D;
		Double depositAmountTotal = 0D;
		
		Double dailyFreight = 0D;
		Double dailyTaxAmount = 0D;
		Double dailyCharges = 0D;
		
		Map tmpMap = getInvoiceHistoryTotal(true);
		salesTotal += (Double) tmpMap.get("sales");
		depositAmountTotal += (Double) tmpMap.get("deposit");
		
		dailyFreight += (Double) tmpMap.get("freight"); 
		dailyTaxAmount += (Double) tmpMap.get("taxAmount"); 
		dailyCharges += (Double) tmpMap.get("otherCharges"); 
		
		setTotal("dailyFreight", dailyFreight);
		setTotal("dailyTaxAmount", dailyTaxAmount);
		setTotal("dailyCharges", dailyCharges);
		setTotal("dailySales", salesTotal);
		setTotal("dailyDeposit", depositAmountTotal);
	}

	/**
	 * Returns as soon as any one of the five monthly totals is already set, so all five are filled
	 * together by one query.
	 */
	private void setMonthlySalesTotals() throws GenericEntityException {
		if (getTotal("monthlySales") != null) return;
		if (getTotal("monthlyDeposit") != null) return;
		if (getTotal("monthlyFreight") != null) return;
		if (getTotal("monthlySalesTax") != null) return;
		if (getTotal("monthlyCharges") != null) return;
		
		getDatabaseUtil ();

		Map tmpMap = getInvoiceHistoryTotal(false);
		setTotal("monthlySales", (Double) tmpMap.get("sales"));
		setTotal("monthlyDeposit", (Double) tmpMap.get("deposit"));
		 
		
		setTotal("monthlyFreight", (Double) tmpMap.get("freight"));
		setTotal("monthlySalesTax", (Double) tmpMap.get("taxAmount"));
		setTotal("monthlyCharges", (Double) tmpMap.get("otherCharges"));
	}


	/**
	 * Cash received for the day is the combined amount of transaction types P and L, and the
	 * discount is the combined discount of the same two types.
	 */
	private void setDailyCashReceived() throws GenericEntityException {
		Map tmpMap = null;
		
		Double cashReceived = 0D;
		Double discount = 0D;
		
		tmpMap = getArTransactionTotals("P", true);
		cashReceived += (Double) tmpMap.get("amount");
		discount += (Double) tmpMap.get("discount");
		
		tmpMap = getArTransactionTotals("L", true);
		cashReceived += (Double) tmpMap.get("amount");
		discount += (Double) tmpMap.get("discount");
		
		
		setTotal("dailyCashReceived", cashReceived);
		setTotal("dailyDiscount", discount);
	}
	
	/**
	 * For type A, the amount and the discount are added together into a single adjustment figure.
	 */
	private void setDailyCashAdjustments() throws GenericEntityException {
	 	Double cashAdjustments = 0D;
		Map tmpMap = getArTransactionTotals("A", true);
		cashAdjustments += (Double) tmpMap.get("amount") + (Double) tmpMap.get("discount");
		setTotal("dailyCashAdjustments", cashAdjustments);
	}

	/**
	 * Returns sums for either the inquiry day or its whole month. A cached result is returned
	 * without querying, and an empty placeholder map is stored before the query runs.
	 */
	private Map getInvoiceHistoryTotal(boolean singleDay) throws GenericEntityException {
		DatabaseUtil dbUtil=null;
		if (singleDay) {
			if (dailyDBSums().get("InvoiceHeader") != null)
				return (Map) dailyDBSums().get("InvoiceHeader");
			dailyDBSums().put("InvoiceHeader", new HashMap());
		} else {
			if (monthlyDBSums().get("InvoiceHeader") != null)
				return (Map) monthlyDBSums().get("InvoiceHeader");
			monthlyDBSums().put("InvoiceHeader", new HashMap());
		}

		dbUtil = getDatabaseUtil ();
		Double salesTotal = 0D;
		Double depositAmountTotal = 0D;
		Double freight = 0D;
		Double taxAmount = 0D;
		Double charges = 0D;
		 
		// Each alias sums one InvoiceHeader column, so the query yields a single row of totals.
		dve = dbUtil.getStarterDve ("InvoiceHeaderView","InvoiceHeader", "INH");
		dve.addAlias ("INH", "subTotalSum", "subTotal", "subTotal", Boolean.FALSE, Boolean.FALSE, "sum");
		dve.addAlias ("INH", "headerDiscRateTotal", "discountAmount", "discountAmount", Boolean.FALSE, Boolean.FALSE, "sum");
		dve.addAlias ("INH", "freightAmountTotal", "freightAmount", "freightAmount", Boolean.FALSE, Boolean.FALSE, "sum");
		dve.addAlias ("INH", "otherChargesTotal", "otherCharges", "otherCharges", Boolean.FALSE, Boolean.FALSE, "sum");
		dve.addAlias ("INH", "salesTaxTotal", "salesTax", "salesTax", Boolean.FALSE, Boolean.FALSE, "sum");
		dve.addAlias ("INH", "depositTotal", "deposit", "deposit", Boolean.FALSE, Boolean.FALSE, "sum");
		
		List conditions = new LinkedList();
		// The single-day test is equality with the inquiry date; month mode uses an inclusive
		// range from the first to the last day of the month.
		if (singleDay) {
			conditions.add(new EntityExpr("invoiceDate",EntityOperator.EQUALS, getInquiryDate()));
		} else {
			EntityExpr expr1 = new EntityExpr("invoiceDate", EntityOperator.GREATER_THAN_EQUAL_TO, getStartDate());
			EntityExpr expr2 = new EntityExpr("invoiceDate", EntityOperator.LESS_THAN_EQUAL_TO, getEndDate());
			conditions.add(new EntityExpr(expr1,EntityOperator.AND,expr2));
		}
		
		List fieldsToSelect = new LinkedList();
		fieldsToSelect.add("subTotalSum");
		fieldsToSelect.add("headerDiscRateTotal");
		fieldsToSelect.add("freightAmountTotal");
		fieldsToSelect.add("otherChargesTotal");
		fieldsToSelect.add("salesTaxTotal");
		fieldsToSelect.add("depositTotal");

		Map getListMap = new HashMap ();
		getListMap.put("dve", dve);
		getListMap.put("conditions", conditions);
		getListMap.put("fieldsToSelect", fieldsToSelect);

		Map valMap = new HashMap();
		List list = dbUtil.getList(getListMap); 
		if (list != null && list.size() > 0) {
			BaseValue value = (BaseValue)list.get(0);
			
			// Sales means the net invoice total: subtotal minus discount plus freight, tax and
			// other charges. For example, 100 - 10 + 5 + 8 + 2 = 105.
			salesTotal = value.getAsDouble("subTotalSum") - 
			            value.getAsDouble("headerDiscRateTotal") +
			            value.getAsDouble("freightAmountTotal") +
			            value.getAsDouble("salesTaxTotal") +
			            value.getAsDouble("otherChargesTotal");
			depositAmountTotal = value.getAsDouble("depositTotal");
			freight = value.getAsDouble("freightAmountTotal");
			taxAmount = value.getAsDouble("salesTaxTotal");
			charges = value.getAsDouble("otherChargesTotal");
		
			valMap.put("sales", salesTotal);
			valMap.put("deposit", depositAmountTotal);
			valMap.put("freight", freight);
			valMap.put("taxAmount", taxAmount);
			valMap.put("otherCharges", charges);
		}
		
		// Replaces the placeholder stored earlier with the result map. When no row came back, that
		// map is empty.
		if (singleDay) {
			dailyDBSums().put("InvoiceHeader", valMap);
		} else {
			monthlyDBSums().put("InvoiceHeader", valMap);
		}
		
		return valMap;
	}

	
	

	/**
	 * Skips the query if either monthly figure is already set. Otherwise, as for the daily figure,
	 * it combines types P and L.
	 */
	private void setMonthlyCashReceived() throws GenericEntityException {
		if (getTotal("monthlyCashReceived") != null) return;
		if (getTotal("monthlyDiscount") != null) return;
		
		Double monthlyCashReceived = 0D;
		Double discount = 0D;
		
		Map tmpMap = null;
		tmpMap = getArTransactionTotals("P", false);
		monthlyCashReceived = (Double) tmpMap.get("amount");
		discount = (Double) tmpMap.get("discount");

		tmpMap = getArTransactionTotals("L", false);
		monthlyCashReceived += (Double) tmpMap.get("amount");
		discount += (Double) tmpMap.get("discount");

		setTotal("monthlyCashReceived", monthlyCashReceived);
		setTotal("monthlyDiscount", discount);
	}

	/**
	 * Like the daily version, it adds the amount and the discount of type A into one figure, but
	 * the query runs only while monthlyCashAdjustments is unset.
	 */
	private void setMonthlyCashAdjustments() throws GenericEntityException {
		if (getTotal("monthlyCashAdjustments") != null) return;
		
		Double cashAdjustments = 0D;
		Map tmpMap = getArTransactionTotals("A", false);
		cashAdjustments = (Double) tmpMap.get("amount") + (Double) tmpMap.get("discount");
		setTotal("monthlyCashAdjustments", cashAdjustments);
	}


	/**
	 * Sums the amount and discountAllowed columns of ArTransaction for one transaction type over
	 * the day or the month. The result is stored in the cache and returned.
	 */
	private Map getArTransactionTotals(String type, boolean singleDay) throws GenericEntityException {
		List fieldsToSelect = new LinkedList();
		Map valMap = new HashMap();
		List conditions = new LinkedList();
		// totals are always re-queried; any cached entry is replaced
		if (singleDay) {
			if (dailyDBSums().get("ArTransaction" + type) != null) {
			}
			dailyDBSums().put("ArTransaction" + type, new HashMap());
		} else {
			if (monthlyDBSums().get("ArTransaction" + type) != null) {
			}
			monthlyDBSums().put("ArTransaction" + type, new HashMap());
		}
		DatabaseUtil dbUtil = getDatabaseUtil ();
		DynamicViewEntity dve = dbUtil.getStarterDve ("ArTransactionView","ArTransaction", "ART");
		dve.addAlias ("ART", "amountTotal", "amount", "amount", Boolean.FALSE,Boolean.FALSE, "sum");
		dve.addAlias ("ART", "discountAllowedTotal", "discountAllowed", "discountAllowed", Boolean.FALSE,Boolean.FALSE, "sum");
		fieldsToSelect.add("amountTotal");
		fieldsToSelect.add("discountAllowedTotal");
		
		// The type filter is applied to every query, alongside the date condition below.
		conditions.add(new  EntityExpr("transactionType", EntityOperator.EQUALS, type));
		if (singleDay) {
			conditions.add(new  EntityExpr("transactionDate", EntityOperator.EQUALS, getInquiryDate()));
		} else {
			EntityExpr expr1 = new EntityExpr("transactionDate", EntityOperator.GREATER_THAN_EQUAL_TO, getStartDate());
			EntityExpr expr2 = new EntityExpr("transactionDate", EntityOperator.LESS_THAN_EQUAL_TO, getEndDate());
			conditions.add(new EntityExpr(expr1,EntityOperator.AND,expr2));
		}

		Map getListMap = new HashMap ();
		getListMap.put("dve", dve);
		getListMap.put("conditions", conditions);
		getListMap.put("fieldsToSelect", fieldsToSelect);

		List list = dbUtil.getList(getListMap); 

		if (list != null && list.size() > 0) {
			BaseValue value = (BaseValue)list.get(0);
			valMap.put("amount", value.getAsDouble("amountTotal"));
			valMap.put("discount", value.getAsDouble("discountAllowedTotal"));
		}
		
		// The fresh placeholder map put in the cache above receives the result values.
		if (singleDay) {
			((Map) dailyDBSums().get("ArTransaction" + type)).putAll(valMap);
		} else {
			((Map) monthlyDBSums().get("ArTransaction" + type)).putAll(valMap);
		}

		return valMap;
	}

	/**
	 * Same query shape as getArTransactionTotals but against ArTransactionHistory. Unlike that
	 * method, it returns a cached result when one exists.
	 */
	private Map getArTransactionHistoryTotals(String type, boolean singleDay) throws GenericEntityException {
		Map valMap = new HashMap();
		if (singleDay) {
			if (dailyDBSums().get("ArTransactionHistory" + type) != null)
				return (Map) dailyDBSums().get("ArTransactionHistory" + type);
			dailyDBSums().put("ArTransactionHistory" + type, new HashMap());
		} else {
			if (monthlyDBSums().get("ArTransactionHistory" + type) != null)
				return (Map) monthlyDBSums().get("ArTransactionHistory" + type);
			monthlyDBSums().put("ArTransactionHistory" + type, new HashMap());
		}
		
		DatabaseUtil dbUtil = getDatabaseUtil ();
		// The view name and the "ART" alias match the non-history query, but the member entity is
		// ArTransactionHistory, and the discount alias reads its discount column.
		DynamicViewEntity dve = dbUtil.getStarterDve ("ArTransactionView","ArTransactionHistory", "ART");
		dve.addAlias ("ART", "amountTotal", "amount", "amount", Boolean.FALSE, Boolean.FALSE, "sum");
		dve.addAlias ("ART", "discountAllowedTotal", "discount", "discount", Boolean.FALSE, Boolean.FALSE, "sum");
	
		List fieldsToSelect = new LinkedList();
		fieldsToSelect.add("amountTotal");
		fieldsToSelect.add("discountAllowedTotal");
		
		List conditions = new LinkedList();
		conditions.add(new  EntityExpr("transactionType", EntityOperator.EQUALS, type));
		if (singleDay) {
			conditions.add(new EntityExpr("transactionDate", EntityOperator.EQUALS, getInquiryDate()));
		} else {
			EntityExpr expr1 = new EntityExpr("transactionDate", EntityOperator.GREATER_THAN_EQUAL_TO, getStartDate());
			EntityExpr expr2 = new EntityExpr("transactionDate", EntityOperator.LESS_THAN_EQUAL_TO, getEndDate());
			conditions.add(new EntityExpr(expr1,EntityOperator.AND,expr2));
		}

		Map getListMap = new HashMap ();
		getListMap.put("dve", dve);
		getListMap.put("conditions", conditions);
		getListMap.put("fieldsToSelect", fieldsToSelect);

		List list = dbUtil.getList(getListMap);
		if (list != null && list.size() > 0) {
			BaseValue value = (BaseValue) list.get(0);
			valMap.put("amount", value.getAsDouble("amountTotal"));
			valMap.put("discount", value.getAsDouble("discountAllowedTotal"));
		}
		
		if (singleDay) {
			((Map) dailyDBSums().get("ArTransactionHistory" + type)).putAll(valMap);
		} else {
			((Map) monthlyDBSums().get("ArTransactionHistory" + type)).putAll(valMap);
		}

		return valMap;
	}
	
	/**
	 * Daily misc cash reads only the history table for type M.
	 */
	private void setDailyMiscCashTotals() throws GenericEntityException {
		getDatabaseUtil ();
		Double miscCash = 0D;
		
		Map tmpMap = getArTransactionHistoryTotals("M", true);
		miscCash = (Double) tmpMap.get("amount");
		
		setTotal("dailyMiscCash", miscCash);
	}

	/**
	 * Monthly misc cash is the sum of type M amounts from both the current and the history
	 * transaction tables, and it is computed only while unset.
	 */
	private void setMonthlyMiscCashTotals() throws GenericEntityException {
		if (getTotal("monthlyMiscCash") != null) return;
		
		getDatabaseUtil ();
		Double miscCash = 0D;
		
		Map tmpMap = getArTransactionTotals("M", false);
		miscCash += (Double) tmpMap.get("amount");
		tmpMap = getArTransactionHistoryTotals("M", false);
		miscCash += (Double)tmpMap.get("amount");

		setTotal("monthlyMiscCash", miscCash);
	}
	
	/**
	 * Uses the default secondary sort of customerCode.
	 */
	public void calculateDeposits() throws GenericEntityException {
		calculateDeposits(null);
	}

	/**
	 * Builds one row per bank, customer, reference and receipt type. Amounts are summed, the check
	 * amount is the maximum and the description is the minimum within each group.
	 */
	public void calculateDeposits(String secondarySort) throws GenericEntityException {
		// A null or empty sort field falls back to customerCode. bankCode always stays the first
		// sort key, so grouping by bank follows the row order.
		if (secondarySort == null || secondarySort.length() == 0) secondarySort = "customerCode";
		List orderBy = new LinkedList(); 
		orderBy.add("bankCode");
		orderBy.add(secondarySort);
		
		List groupBy = new LinkedList();
		groupBy.add("bankCode");
		groupBy.add("customerCode");
		groupBy.add("customerName");
		groupBy.add("reference");
		groupBy.add("receiptType");
		
		DatabaseUtil dbUtil = getDatabaseUtil ();
		DynamicViewEntity dve = dbUtil.getStarterDve ("CashReceiptView","CashReceipt", "CR", groupBy);
		dve.addMemberEntity("CS", "Customer");
		// Customer and Bank are linked as optional members, so receipts without a matching
		// customer or bank still return rows. Their name and account aliases are then left empty.
		dve.addViewLink("CR","CS",Boolean.TRUE,UtilMisc.toList(new ModelKeyMap("customerCode","customerCode")));
		dve.addAlias("CS", "customerName", "name1", "name1", Boolean.FALSE, Boolean.TRUE, null);
		dve.addAlias ("CR", "arAmountSum", "arAmount", "arAmount", Boolean.FALSE, Boolean.FALSE, "sum");
		dve.addAlias ("CR", "discountAmountSum", "discountAmount", "discountAmount", Boolean.FALSE, Boolean.FALSE, "sum");
		dve.addAlias ("CR", "maxCheckAmount", "checkAmount", "checkAmount", Boolean.FALSE, Boolean.FALSE, "max");
		dve.addAlias ("CR", "transactionDesc", "transactionDescription", "transactionDescription", Boolean.FALSE, Boolean.FALSE, "min");
		dve.addMemberEntity("B", "Bank");
		dve.addViewLink("CR","B",Boolean.TRUE,UtilMisc.toList(new ModelKeyMap("bankCode","bankCode")));
		dve.addAlias("B", "accountCode", "accountCode", "accountCode", Boolean.FALSE, Boolean.TRUE, null);
		dve.addAlias("B", "bankName", "name", "name", Boolean.FALSE, Boolean.TRUE, null);
	
		List fieldsToSelect = new LinkedList();
		fieldsToSelect.add("customerCode");
		fieldsToSelect.add("customerName");
		fieldsToSelect.add("bankCode");
		fieldsToSelect.add("accountCode");
		fieldsToSelect.add("bankName");
		fieldsToSelect.add("reference");
		fieldsToSelect.add("arAmountSum");
		fieldsToSelect.add("discountAmountSum");
		fieldsToSelect.add("receiptType");
		fieldsToSelect.add("maxCheckAmount");
		fieldsToSelect.add("transactionDesc");

		// The OR group admits rows with transaction type P or receipt type 2. It is passed as a
		// separate condition from the reference test below.
		List conditions = new LinkedList();
		List tmpList = new LinkedList();
		tmpList.add(new EntityExpr("transactionType",EntityOperator.EQUALS,"P"));
		tmpList.add(new EntityExpr("receiptType",EntityOperator.EQUALS,"2"));
		conditions.add(new  EntityConditionList(tmpList, EntityJoinOperator.OR));
		 
		// Rows whose reference is exactly "APPLY CR." are left out of the deposit list.
		conditions.add(new EntityExpr("reference",EntityJoinOperator.NOT_EQUAL,"APPLY CR."));

		Map getListMap = new HashMap ();
		getListMap.put("dve", dve);
		getListMap.put("conditions", conditions);
		getListMap.put("fieldsToSelect", fieldsToSelect);
		getListMap.put("orderBy", orderBy);
		
		List list = dbUtil.getList(getListMap);
		System.out.println("list " + list.size());
		// The current list and grouping are set only when rows are found. With no rows, the
		// previous list is kept.
		if (list != null && list.size() > 0) {
			setCurrentList(list);
			// Groups on the bank's account code and registers the three amount columns as the
			// fields to summarise per group.
			setGroupField("accountCode");
			setSummaryFields("arAmountSum");
			setSummaryFields("discountAmountSum");
			setSummaryFields("maxCheckAmount");
			setGroupMap();
		}

	}



}
