/*
 * Holds the state behind a daily invoice register and sales report page, and feeds it to a Jasper
 * report through addParameter. setDelegator seeds the business date, fiscal year, accounting
 * period and division from company and session info. The mode then picks which .jasper file
 * setReportFile selects. setInvoiceList and setSalesReportList each sort their rows, build nested
 * group lists, and compute totals that are also pushed as report parameters. Each group entry
 * records a field value, its row count and the exclusive end index of its run of rows, and each
 * inner level splits the runs of the level above.
 */
package com.fenvovex.page.ar;

import com.fenvovex.page.Page;
import com.fenvovex.rules.BaseValue;
import com.fenvovex.rules.CompanyInfo;
import com.fenvovex.rules.DailyInvoiceRegisterValue;
import com.fenvovex.rules.DailyInvoiceRegisterViewValue;
import com.fenvovex.util.FeedBack;
import com.fenvovex.util.FeedBackMessage;
import com.fenvovex.util.JspFunctions;
import com.fenvovex.util.MapComparator;
import com.fenvovex.util.SessionInfo;
import com.fenvovex.util.SortField;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericEntityException;

public class DailyInvoiceSalesReport extends Page {

	public static final int DETAIL_MODE = 1;
	public static final int INVOICE_MODE = 2;
	public static final int SALES_REPORT_MODE = 3;
	public static final int LEDGER_POST_MODE = 4;

	public static final int DETAIL_TYPE = 0;
	public static final int SUMMARY_TYPE = 1;

	public String divisionCode = "";
	private int mode = DETAIL_MODE;
	/**
	 * Used as a stack of query maps: addQueryMap pushes, getLastQueryMap peeks and
	 * removeLastQueryMap pops from the end.
	 */
	public List queryMapList = new ArrayList();
	public String summaryField = "";
	public String summaryTable = "";
	private java.util.Date reportDate = new java.util.Date();
	private boolean postMonthlyRegisterFlag = false;
	private String fiscalYear;
	private String accountingPeriod;
	private List invoiceList = new LinkedList();
	private List invoiceRegisterList = new LinkedList();
	private List salesReportList = new LinkedList();
	private List ledgerPostList = new LinkedList();
	public Map invoiceTotals = new HashMap();
	public Map salesReportTotals = new HashMap();

	/**
	 * Keys "groupList1" (division) and "groupList2" (document type), rebuilt by
	 * setInvoiceGroupMap.
	 */
	private Map invoiceGroupMap = new HashMap();
	/**
	 * Keys "groupList1" to "groupList5" (division, warehouse, document type, merchandise class,
	 * line type), rebuilt by setSalesReportGroupMap.
	 */
	private Map salesReportGroupMap = new HashMap();
	
	public String getDivisionCode(){
		return divisionCode;
	}
	
	public void setDivisionCode(String divisionCode){
		this.divisionCode = divisionCode;		
	}
	
	public void setDelegator(GenericDelegator delegator) {
		super.setDelegator(delegator);
		// Loads defaults from company info after the parent has taken the delegator; later setters
		// overwrite these values, and an entity exception leaves the remaining fields at their
		// previous values.
		try {
			CompanyInfo cInfo = getCompanyInfo();
			reportDate = cInfo.getBusinessDate();
			fiscalYear = cInfo.getArFiscalYear();
			accountingPeriod = cInfo.getArAccountingPeriod();
			SessionInfo info = getSessionInfo();

			System.out.println("SESSION: " + info);
			// The division defaults to the logged-in operator's division only when session info
			// exists.
			if (info != null) {
				this.divisionCode = info.getOperator().getString(
						"divisionCode");
			}
		} catch (GenericEntityException ge) {
			ge.printStackTrace();
		}
	}

	public FeedBack checkCompanyFlags(FeedBack feedBack) {
		CompanyInfo cInfo = getCompanyInfo();

		// Appends one error message per missing company setting to the given FeedBack and returns
		// that same object. An entity exception is printed and skips any checks not yet reached.
		try {

			String rec1 = cInfo.getSubString(1, 0);
			String glInterface = cInfo.getArGlInterface();
			String monthlyStockRegisterFlag = cInfo
					.getMonthlyStockRegisterFlag();
			String taxGLaccounts = cInfo.getSubString(5, 0);

			if (rec1 == null) {
				feedBack.addHeaderMessage(new FeedBackMessage(
						"generic.error.controlRecord1NotFound",
						FeedBackMessage.ERROR));
			}
			if (glInterface.length() == 0) {
				feedBack.addHeaderMessage(new FeedBackMessage(
						"generic.error.updateGLinterfaceflag",
						FeedBackMessage.ERROR));
			}
			if (monthlyStockRegisterFlag.length() == 0) {
				feedBack.addHeaderMessage(new FeedBackMessage(
						"generic.error.updateCompanyRecord8",
						FeedBackMessage.ERROR));
			}
			if (taxGLaccounts == null) {
				feedBack.addHeaderMessage(new FeedBackMessage(
						"generic.error.setupGlAccountAssignments",
						FeedBackMessage.ERROR));
			}

			else {
				// Cash and freight accounts are required only when the GL interface flag is "D" or
				// "M", and only when tax GL accounts exist; a missing tax GL setup already
				// produced the same message key.
				if (glInterface.equals("D") || (glInterface.equals("M"))) {
					if (cInfo.getCashAccount().length() == 0
							|| cInfo.getFreightAccount().length() == 0) {
						feedBack
								.addHeaderMessage(new FeedBackMessage(
										"generic.error.setupGlAccountAssignments",
										FeedBackMessage.ERROR));
					}
				}
			}

			String armaster = cInfo.getArControl1();

			if (armaster.length() == 0) {
				feedBack.addHeaderMessage(new FeedBackMessage(
						"generic.error.companyRecord10NotFoundForArControl",
						FeedBackMessage.ERROR));
			}

		} catch (GenericEntityException ge) {
			ge.printStackTrace();
		}

		return feedBack;
	}

	public Map getInvoiceTotals() {
		return invoiceTotals;
	}

	public Map getSalesReportTotals() {
		return salesReportTotals;
	}

	public boolean getHaveHistory() {
		if (this.queryMapList.size() >= 1) {
			return true;
		} else {
			return false;
		}
	}

	public String getSummaryTable() {
		return this.summaryTable;
	}

	public void setSummaryTable(String str) {
		this.summaryTable = str;
	}

	public String getSummaryField() {
		return this.summaryField;
	}

	public void setSummaryField(String fieldName) {
		this.summaryField = fieldName;
	}

	public void addQueryMap(Map query) {
		this.queryMapList.add(query);
	}

	public Map removeLastQueryMap() {
		// Pops the most recent query map; on an empty list ArrayList.remove(-1) throws, whereas
		// getLastQueryMap returns null.
		return (Map) this.queryMapList
				.remove(this.queryMapList.size() - 1);
	}

	public Map getLastQueryMap() {
		if (this.queryMapList.size() > 0) {
			return (Map) this.queryMapList
					.get(this.queryMapList.size() - 1);

		}

		return null;
	}

	public boolean getDetailMode() {
		if ((this.getMode() == DETAIL_MODE)) {
			return true;
		} else {
			return false;
		}
	}

	public boolean getInvoiceMode() {
		if (this.getMode() == INVOICE_MODE) {
			return true;
		} else {
			return false;
		}
	}

	public boolean getSalesReportMode() {
		if (this.getMode() == SALES_REPORT_MODE) {
			return true;
		} else {
			return false;
		}
	}


	public boolean getLedgerPostMode() {
		if (this.getMode() == LEDGER_POST_MODE) {
			return true;
		} else {
			return false;
		}
	}
	/**
	 * @return Returns the mode.
	 */
	public int getMode() {
		return mode;
	}

	/**
	 * @param mode
	 *            The mode to set.
	 */
	public void setMode(int mode) {
		this.mode = mode;
	}

	public void setReportDate(String value) throws java.text.ParseException {
		// Parsing happens before the emptiness check, so a null or empty value yields whatever
		// getAsDate returns, and the stored date changes only if that result is non-null.
		java.util.Date temp = getDatabaseUtil().getAsDate(value);

		if (value != null && !(value.isEmpty()) && (value.length() > 0)) {
			Calendar now = Calendar.getInstance();
			Calendar tempCal = Calendar.getInstance();

			// Keeps the parsed calendar day but replaces hour, minute and AM/PM with the current
			// time; HOUR is the 12-hour field, which is why AM_PM is copied too.
			tempCal.setTime(temp);
			tempCal.set(Calendar.HOUR, now.get(Calendar.HOUR));
			tempCal.set(Calendar.MINUTE, now.get(Calendar.MINUTE));
			tempCal.set(Calendar.AM_PM, now.get(Calendar.AM_PM));

			temp = tempCal.getTime();

		}

		if (temp != null) {
			this.reportDate = temp;
		}
	}

	public String getReportDateAsString() {
		SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy");

		return format.format(this.reportDate);

	}

	/**
	 * @return Returns the reportDate.
	 */
	public java.util.Date getReportDate() {
		return this.reportDate;
	}

	/**
	 * @param postMonthlyRegisterFlag
	 *            the postMonthlyRegisterFlag to set
	 */
	public void setPostMonthlyRegisterFlag(String postMonthlyRegisterFlag) {

		// An empty string leaves the flag unchanged; "Y" sets it true and any other non-empty
		// value sets it false.
		if (!(postMonthlyRegisterFlag.length() > 0))
			return; // do nothing

		if (postMonthlyRegisterFlag.equals("Y")) {
			this.postMonthlyRegisterFlag = true;
		} else {
			this.postMonthlyRegisterFlag = false;
		}
	}

	/**
	 * @return the postMonthlyRegisterFlag
	 */
	public boolean getPostMonthlyRegisterFlag() {
		return postMonthlyRegisterFlag;
	}

	/**
	 * @param fiscalYear
	 *            the fiscalYear to set
	 */
	public void setFiscalYear(String fiscalYear) {
		// Null or empty input keeps the fiscal year loaded from company info.
		if (fiscalYear == null || fiscalYear.length() <= 0)
			return;

		this.fiscalYear = fiscalYear;
	}

	/**
	 * @return Returns the fiscalYear.
	 */
	public String getFiscalYear() {
		return fiscalYear;
	}

	/**
	 * @param accountingPeriod
	 *            the accountingPeriod to set
	 */
	public void setAccountingPeriod(String accountingPeriod) {
		if (accountingPeriod == null || accountingPeriod.length() <= 0)
			return;

		// Stored through JspFunctions.zeroFill with width 2, which the getter also applies, so a
		// value loaded from company info goes through the same call when read.
		this.accountingPeriod = JspFunctions.zeroFill(accountingPeriod, 2);
	}

	/**
	 * @return Returns the accountingPeriod.
	 */
	public String getAccountingPeriod() {

		return JspFunctions.zeroFill(accountingPeriod, 2);
	}

	/**
	 * @param invoiceList
	 *            the invoiceList to set
	 */
	public void setInvoiceList(List invoiceList) {
		this.invoiceList = invoiceList;
		// The group map must be built before the list is used by the report, and getGroupList
		// sorts this same list in place by divisionCode.
		setInvoiceGroupMap(invoiceList);
		setInvoiceTotals(invoiceList);
	}

	/**
	 * @return the invoiceList
	 */
	public List getInvoiceList() {
		return invoiceList;
	}

	/**
	 * @param invoiceRegisterList
	 *            the invoiceRegisterList to set
	 */
	public void setDailyInvoiceRegisterList(List invoiceRegisterList) {
		this.invoiceRegisterList = invoiceRegisterList;
	}

	/**
	 * @return the invoiceRegisterList
	 */
	public List getDailyInvoiceRegisterList() {
		return invoiceRegisterList;
	}

	/**
	 * @param salesReportList
	 *            the salesReportList to set
	 */
	public void setSalesReportList(List salesReportList) {

		// Sorts the caller's list in place by divisionCode before grouping; the group lists record
		// index positions, so they only match this sorted order.
		MapComparator comparator = new MapComparator();
		List compareFields = new LinkedList();
		compareFields.add(new SortField("divisionCode", (short) 1));
		comparator.setFieldList(compareFields);
		java.util.Collections.sort(salesReportList, comparator);

		this.salesReportList = salesReportList;
		setSalesReportGroupMap(salesReportList);
		setSalesReportTotals(salesReportList);
	}

	/**
	 * @return the salesReportList
	 */
	public List getSalesReportList() {
		return salesReportList;
	}

	public void setLedgerPostList(List ledgerPostList) {
		if (ledgerPostList != null) {

			this.ledgerPostList = ledgerPostList;
		}
	}
	/**
	 * @return the ledgerPostList
	 */
	public List getLedgerPostList() {
		return ledgerPostList;
	}

	/*
	 * setCurrentList(List currentList)
	 * 
	 * sets jasper report parameters.
	 */
	public void setCurrentList(List currentList) {
		// Adds the header parameters after the parent has taken the list. accountingPeriod is
		// passed as the raw field rather than through the zero-filling getter.
		super.setCurrentList(currentList);

		SimpleDateFormat dateformat = new SimpleDateFormat(
				"MM/dd/yyyy hh.mm a");

		addParameter("companyInfo", getCompanyInfo());
		addParameter("dateAndTime", dateformat
				.format(this.getReportDate()));

		this.addParameter("fiscalYear", this.fiscalYear);
		this.addParameter("accountingPeriod", this.accountingPeriod);
	}

	public void setReportFile() {

		// DETAIL_MODE matches no branch and leaves the report file and orientation as they were.
		if (mode == INVOICE_MODE) {
			setLandscape(true);
			setReportFileName("dailyInvoiceRegister.jasper");
		} else if (this.mode == SALES_REPORT_MODE) {
			setLandscape(true);
			setReportFileName("dailySalesReport.jasper");
		}
		
		else if (this.mode == LEDGER_POST_MODE) {
			setLandscape(false);
			setReportFileName("dailySalesLedgerPostReport.jasper");
		}
		
	}

	public void updatePrintFlag(List invoiceList) throws Exception {

		// Marks each register row with update code "P" and stores it one at a time; if a store
		// throws, rows before it stay stored and the rest are not processed.
		for (int x = 0; x < invoiceList.size(); x++) {
			DailyInvoiceRegisterValue value = (DailyInvoiceRegisterValue) invoiceList
					.get(x);
			value.set("updateCode", "P");
			value.store();
		}

	}

	/**
	 * Just a stub function. Override in subclass to implement.
	 * 
	 */

	public void postInvoiceToMR(String divisionCode) {
	}
	
	public Map getInvoiceGroupMap(){
		return invoiceGroupMap;
	}
	
	public Map getSalesReportGroupMap(){
		return salesReportGroupMap;
	}

	public void setInvoiceGroupMap(List invoiceList) {
		invoiceGroupMap.clear();
		// Division groups are built first, and the document-type groups are then computed inside
		// each division's index range.
		List groupList1 = getGroupList(invoiceList, "divisionCode", 0);
		invoiceGroupMap.put("groupList1", groupList1);
		
		List groupList2 = getInnerGroupList(invoiceList, groupList1, "documentType");
		invoiceGroupMap.put("groupList2", groupList2);

	}

	public void setSalesReportGroupMap(List salesList) {
		salesReportGroupMap.clear();
		// Each level splits every range of the level above, so the five levels nest division,
		// warehouse, document type, merchandise class and line type.
		List groupList1 = getGroupList(salesList, "divisionCode", 0);
		salesReportGroupMap.put("groupList1", groupList1);
		
		System.out.println("GROUP LIST 1**********************"+ groupList1);
		
		List groupList2 = getInnerGroupList(salesList, groupList1, "warehouseCode");
		salesReportGroupMap.put("groupList2", groupList2);
		System.out.println("GROUP LIST 2**********************"+ groupList2);
		
		List groupList3 = getInnerGroupList(salesList, groupList2, "documentType");
		salesReportGroupMap.put("groupList3", groupList3);
		System.out.println("GROUP LIST 3**********************"+ groupList3);
		
		List groupList4 = getInnerGroupList(salesList, groupList3, "merchandiseClassCode");
		salesReportGroupMap.put("groupList4", groupList4);
		System.out.println("GROUP LIST 4**********************"+ groupList4);
		
		List groupList5 = getInnerGroupList(salesList, groupList4, "lineType");
		salesReportGroupMap.put("groupList5", groupList5);
		System.out.println("GROUP LIST 5**********************"+ groupList5);

	}

	/**
	 * Sorts the list in place by groupByField, then walks it comparing each row with its
	 * successor, or with its predecessor for the last row. A group entry is emitted when the value
	 * changes or at the end of the list. Entries hold the raw value, the row count and start+i as
	 * the exclusive end index. Example: values A,A,B with start 0 give {A,2,2} and {B,1,3}. An
	 * empty list yields no entries.
	 */
	private List getGroupList(List list, String groupByField, int start) {

		int counter = 0;
		int i = 0;
		List retList = new LinkedList();
		Map tMap;

		MapComparator comparator = new MapComparator();
		comparator.setCompareKey(groupByField);
		comparator.setAssending(true);

		java.util.Collections.sort(list, comparator);

		for (int x = 0; x < list.size(); x++) {
			BaseValue val = null;
			BaseValue mDVal = null;

			// The last row has no successor, so it is compared with the row before it; a
			// single-row list compares the row with itself, and the end-of-list test emits it
			// anyway.
			if (x == (list.size() - 1)) {
				val = (BaseValue) list.get(x);

				if (list.size() == 1) {
					mDVal = (BaseValue) list.get(x);

				} else {
					mDVal = (BaseValue) list.get(x - 1);
				}
			} else {

				val = (BaseValue) list.get(x);

				if (list.size() == 1) {
					mDVal = (BaseValue) list.get(x);

				} else {
					mDVal = (BaseValue) list.get(x + 1);
				}
			}

			counter++;
			i++;

			try {
				String tempCompVal = val.getString(groupByField);
				String tempDCompVal = mDVal.getString(groupByField);

				// Null and empty values compare equal, so they fall into one group, though
				// groupField stores whichever raw value the closing row had.
				if (tempCompVal == null) {
					tempCompVal = "";
				}

				if (tempDCompVal == null) {
					tempDCompVal = "";
				}

				// A change emits the group ending at the current row and resets counter; i keeps
				// counting so listIndex stays an absolute position.
				if (!(tempCompVal.equals(tempDCompVal)) || (x == (list.size() - 1))) {

					tMap = new HashMap(3);
					tMap.put("groupField", val.getString(groupByField));
					tMap.put("groupCount", new Integer(counter));
					tMap.put("listIndex", new Integer(start + i));
					retList.add(tMap);
					counter = 0;

				}

			} catch (NullPointerException exc) {
				System.out.println("Null pointer exception");
			}
		}

		return retList;
	}

	private List getInnerGroupList(List masterList, List oList, String groupByField) {

		List iList = new LinkedList();

		for (int x = 0; x < oList.size(); x++) {

			HashMap subMap = (HashMap) oList.get(x);
			Integer si = (Integer) subMap.get("listIndex");
			Integer gc = (Integer) subMap.get("groupCount");

			// Recovers each outer group's row range [listIndex - groupCount, listIndex). Sorting
			// the subList reorders those rows in the master list, and passing start keeps the
			// inner indexes absolute. Example: {A,2,2} gives rows 0 to 1.
			int start = si.intValue() - gc.intValue();
			int end = si.intValue();

			iList.addAll(getGroupList(masterList.subList(start, end), groupByField, start));
		}

		return iList;
	}

	public void setInvoiceTotals(List list) {
		invoiceTotals.clear();

		int invoices = 0;
		int creditMemos = 0;
		int debitMemos = 0;
		int cashSales = 0;
		double merchandiseAmount = 0;
		double freightAmount = 0;
		double otherChanges = 0;
		double taxAmount = 0;
		double depositAmount = 0;
		double arAmount = 0;
		double shortOver = 0;

		// Rows with a null document type are skipped entirely. Types other than I, C, D and $ are
		// not counted but still add to every amount total.
		for (int k = 0; k < list.size(); k++) {
			DailyInvoiceRegisterValue dv = (DailyInvoiceRegisterValue) list.get(k);
			String tempDocType = dv.getString("documentType");

			if (tempDocType != null) {
				if (tempDocType.equals("I")) {
					invoices++;
				} else if (tempDocType.equals("C")) {
					creditMemos++;
				}

				else if (tempDocType.equals("D")) {
					debitMemos++;
				}

				else if (tempDocType.equals("$")) {
					cashSales++;
					// Cash sale A/R amounts are summed separately as shortOver, and are also
					// included in the overall arAmount.
					shortOver += dv.getAsDouble("arAmount");
				}

				merchandiseAmount += dv.getAsDouble("merchandiseAmount");
				freightAmount += dv.getAsDouble("freightAmount");
				otherChanges += dv.getAsDouble("otherChanges");
				taxAmount += dv.getAsDouble("taxAmount");
				depositAmount += dv.getAsDouble("depositAmount");
				arAmount += dv.getAsDouble("arAmount");
			}
		}

		invoiceTotals.put("invoices", new Integer(invoices));
		invoiceTotals.put("creditMemos", new Integer(creditMemos));
		invoiceTotals.put("debitMemos", new Integer(debitMemos));
		invoiceTotals.put("cashSales", new Integer(cashSales));
		invoiceTotals.put("merchandiseAmount", new Double(merchandiseAmount));
		invoiceTotals.put("freightAmount", new Double(freightAmount));
		invoiceTotals.put("otherChanges", new Double(otherChanges));
		invoiceTotals.put("taxAmount", new Double(taxAmount));
		invoiceTotals.put("depositAmount", new Double(depositAmount));
		invoiceTotals.put("arAmount", new Double(arAmount));
		invoiceTotals.put("shortOver", new Double(shortOver));
		// Invoice amount is merchandise plus freight plus other charges plus tax; for example 100
		// + 10 + 5 + 8 gives 123.
		invoiceTotals.put("invoiceAmount", new Double(merchandiseAmount + freightAmount + otherChanges
				+ taxAmount));

		addParameter("invoiceTotals", invoiceTotals);
	}

	/**
	 * This should update the Map of items that are then used to provide the
	 * total numbers for the report.
	 */
	public void setSalesReportTotals(List list) {
		salesReportTotals.clear();

		double taxable = 0;
		double nonTaxable = 0;
		double total = 0;
		double cost = 0;
		double profit = 0;

		for (int k = 0; k < list.size(); k++) {
			DailyInvoiceRegisterViewValue dv = (DailyInvoiceRegisterViewValue) list.get(k);

			taxable += dv.getAsDouble("calculatedTaxableAmount");
			nonTaxable += dv.getAsDouble("calculatedNonTaxableAmount");
			total += dv.getAsDouble("totalAmount");
			cost += dv.getAsDouble("calculatedCost");

		}

		// Profit percent is (total - cost) * 100 / total; for example a total of 200 and a cost of
		// 150 give 25. A zero total leaves it at 0 rather than dividing by zero.
		if (total != 0) {
			profit = ((total - cost) * 100) / total;
		}

		salesReportTotals.put("taxableAmount", new Double(taxable));
		salesReportTotals.put("nonTaxableAmount", new Double(nonTaxable));
		salesReportTotals.put("totalAmount", new Double(total));
		salesReportTotals.put("calculatedCost", new Double(cost));
		salesReportTotals.put("profitPercent", new Double(profit));

		addParameter("salesReportTotals", salesReportTotals);
	}

	public String query = "";

	public void setQuerySet(List list) {
		for (int x = 0; x < list.size(); x++) {
			// Joins the items with a trailing separator, so [a, b] becomes "a, b, ". The field is
			// cleared after the parameter is added, so repeated calls do not accumulate.
			query += list.get(x) + ", ";
		}
		addParameter("querySet", query);
		query = "";
	}

	public String orderSet = "";

	public void setOrderSet(List list) {

		for (int x = 0; x < list.size(); x++) {
			// Builds "x, y, " the same way as setQuerySet and then resets the field to empty.
			orderSet += list.get(x) + ", ";
		}
		addParameter("orderSet", orderSet);
		orderSet = "";
	}


}
