/*
 * Holds the state of an AR transaction search page and turns it into report settings, sort order,
 * totals and CSV columns. mainOption picks the source (1 open, 2 purged, 3 both, per the code's
 * own comments) and reportOption picks summary "S" or detail "D"; most methods branch on that
 * pair, so both should be set before sorting, totals, report file or CSV fields are built.
 * setSortOption reads mainOption to build orderByList, so it must run after setMainOption. For
 * option 3, mergeTransactionList flattens open and history records into maps with shared keys,
 * which setTotals and setAllCsvFields then read. setCurrentList also pushes the condition text,
 * report date and title into the report parameters.
 */
package com.fenvovex.page.ar;

import com.fenvovex.page.Page;
import com.fenvovex.rules.ArTransactionHistoryViewValue;
import com.fenvovex.rules.ArTransactionViewValue;
import com.fenvovex.util.DatabaseUtil;
import com.fenvovex.util.JspFunctions;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.ofbiz.entity.GenericDelegator;

public class ARTransactionSearchPage extends Page {
	/**
	 * Values for mode; getInitialPageMode and getResultsMode compare against these.
	 */
	public static final int INITIAL_PAGE = 1;
	public static final int RESULTS_MODE = 2;
	
	public static final int DETAIL_TYPE = 0;
	public static final int SUMMARY_TYPE = 1;
	
	private int mode = INITIAL_PAGE;
	
	/**
	 * Used as a stack: addQueryMap pushes, getLastQueryMap peeks and removeLastQueryMap pops the
	 * newest entry.
	 */
	public List queryMapList = new ArrayList();		/* this is used to create the queries, and keep
													 * track of the last one that was done by the 
													 * user */
	public String summaryField = "";
	public String summaryTable = "";
	
	/**
	 * Stays null until clearTotals or setTotals runs, so getTotals returns null before the first
	 * totals pass.
	 */
	public Map totals = null;
	/**
	 * Only 1, 2 and 3 are handled; any other value leaves the title, report file and totals unset
	 * and the CSV field list empty.
	 */
	public int mainOption = 1;
	public int sortOption = 1;
	/**
	 * Only "S" and "D" are matched; any other value makes mergeTransactionList return an empty
	 * list and leaves totals empty.
	 */
	public String reportOption = "S";
	
	/**
	 * Null means no explicit date was chosen; getReportDate then falls back to the company
	 * business date.
	 */
	private Date reportDate = null;
	
	/**
	 * Rebuilt from scratch by each setSortOption call; direction is carried inside the string, as
	 * in "transactionDate DESC".
	 */
	public LinkedList orderByList = new LinkedList();
	
	public Map getTotals() {
		return totals;
	}
	
	public void clearTotals() {
		this.totals = new HashMap();
	}
	
	/**
	 * True once at least one query map has been stored.
	 */
	public boolean getHaveHistory() {
		if (queryMapList.size() >= 1) {
			return true;
		} else {
			return false;
		}
	}
	
	public String getSummaryTable() {
		return summaryTable;
	}
	
	public void setSummaryTable(String st) {
		summaryTable = st;
	}
	
	public String getSummaryField() {
		return summaryField;
	}
	
	public void setSummaryField(String sf) {
		summaryField = sf;
	}
	
	public void addQueryMap(Map m) {
		queryMapList.add(m);
	}
	
	/**
	 * Throws an IndexOutOfBoundsException when the list is empty, unlike getLastQueryMap, which
	 * returns null.
	 */
	public Map removeLastQueryMap() {
		return (Map)queryMapList.remove(queryMapList.size()-1);
	}
	
	public Map getLastQueryMap() {
		if (queryMapList.size() > 0) {
			return (Map)queryMapList.get(queryMapList.size()-1);
		} else {
			return null;
		}
	}
	
	public boolean getInitialPageMode() {
		if (mode == INITIAL_PAGE) {
			return true;
		} else {
			return false;
		}
	}
	
	public boolean getResultsMode() {
		if (getMode() == RESULTS_MODE) {
			return true;
		} else {
			return false;
		}
	}
	
	public int getMode() {
		return mode;
	}
	
	public void setMode(int m) {
		mode = m;
	}
	
	public void setMainOption(int option) {
		mainOption = option;
	}
	
	public int getMainOption() {
		return mainOption;
	}
	
	public void setReportOption(String option) {
		reportOption = option;
	}
	
	public String getReportOption() {
		return reportOption;
	}
	
	/**
	 * With no stored date this asks for the business date on every call, so the result follows
	 * that value until setReportDate stores one.
	 */
	public Date getReportDate() {
		if (reportDate != null) {
			return reportDate;
		} else {
			return getCompanyInfo().getBusinessDate();
		}
	}
	
	/**
	 * Parses the text, falls back to the business date on a null result, then replaces hour,
	 * minute and AM/PM with the current time. Example: a parsed value at midnight set at 2:45 PM
	 * gives HOUR 2, MINUTE 45, AM_PM PM, that is 14:45 on the parsed day. Seconds and milliseconds
	 * keep whatever the parsed date held. ParseException is only declared here; it would come from
	 * the conversion call.
	 */
	public void setReportDate(String value) throws ParseException {
		DatabaseUtil du = getDatabaseUtil();
		Date tempDate = du.getAsDate(value);
		if (tempDate == null) {
			tempDate = getCompanyInfo().getBusinessDate();
		}
		Calendar cal = Calendar.getInstance();
		Calendar finalDate = Calendar.getInstance();
		finalDate.setTime(tempDate);
		// HOUR is the 12-hour field (0 to 11), so AM_PM must be copied too or afternoon times
		// would land in the morning.
		finalDate.set(Calendar.HOUR, cal.get(Calendar.HOUR));
		finalDate.set(Calendar.MINUTE, cal.get(Calendar.MINUTE));
		finalDate.set(Calendar.AM_PM, cal.get(Calendar.AM_PM));
		tempDate = finalDate.getTime();
		if (tempDate != null) {
			this.reportDate = tempDate;	
		}
	}
	
	/**
	 * A null option means 1; non-numeric text throws NumberFormatException from Integer.parseInt
	 * before orderByList is touched. Values outside 1 to 6 leave the list empty.
	 */
	public void setSortOption(String option) {
		if (option != null) {
			this.sortOption = Integer.parseInt(option);
		} else {
			this.sortOption = 1;
		}
		orderByList.clear();
		switch (sortOption) {
			case 1:
				orderByList.add("customerCode");
				// The second key depends on mainOption, so with mainOption 3, case 1 sorts by
				// customerCode alone and case 3 adds nothing.
				if (mainOption == 1) {
					orderByList.add("reference");
				} else if (mainOption == 2) {
					orderByList.add("invoiceCode");
				}
				break;
			case 2:
				orderByList.add("customerCode");
				orderByList.add("transactionDate");
				break;
			case 3:
				if (mainOption == 1) {
					orderByList.add("transactionReferenceNumber");
				} else if (mainOption == 2) {
					orderByList.add("reference");
				}
				break;
			case 4:
				orderByList.add("transactionDate DESC");
				break;
			case 5:
				orderByList.add("daysFromInvoice DESC");
				break;
			case 6:
				orderByList.add("daysFromDue DESC");
				break;
		}
	}
	
	public int getSortOption() {
		return sortOption;
	}
	
	public LinkedList getOrderByList() {
		return orderByList;
	}
	
	/**
	 * Builds the report parameters each time a new result list is stored; an empty condition list
	 * is shown as "All".
	 */
	@Override
	public void setCurrentList(List l) {
		super.setCurrentList(l);
		List conditions = getCurrentConditions();
		String queryConditions = "";
		for (int i=0;i<conditions.size();i++) {
			queryConditions += conditions.get(i) + ", ";
		}
		if (queryConditions.lastIndexOf(',') != -1) {
			queryConditions = queryConditions.substring(0,queryConditions.length() - 1);
		} else {
			if (queryConditions.trim().length() == 0) {
				queryConditions = "All";
			}
		}
		// The 12-hour pattern with an "a" marker matches the hour, minute and AM/PM fields copied
		// in setReportDate.
		SimpleDateFormat dateformat = new SimpleDateFormat("MM/dd/yyyy hh.mm a");
		addParameter("companyInfo",getCompanyInfo());
		addParameter("dateAndTime",dateformat.format(getReportDate()));
		addParameter("queryConditions",queryConditions);
		// Only options 1 and 2 set pageTitle here, so option 3 gets none from this method.
		if (mainOption == 1) {
			addParameter("pageTitle",getLocalizationUtils().getMessage("ar.transactionSearch.currentTransactions"));
		} else if (mainOption == 2) {
			addParameter("pageTitle",getLocalizationUtils().getMessage("ar.transactionSearch.transactionHistory"));
		}
	}
	
	/**
	 * Option 3 reuses the open-transaction templates, since merged rows carry the open-style keys.
	 * Summary is portrait and detail landscape; an unmatched reportOption keeps whatever file name
	 * was set before.
	 */
	public void setReportFile() {
		addParameter("mainOption",mainOption);
		if (mainOption == 1) {
			if (reportOption.equals("S")) {
				setLandscape(false);
				setReportFileName("arTransactionSearch_open_summary.jasper");
			} else if (reportOption.equals("D")) {
				setLandscape(true);
				setReportFileName("arTransactionSearch_open_detail.jasper");
			}
		} else if (mainOption == 2) {
			if (reportOption.equals("S")) {
				setLandscape(false);
				setReportFileName("arTransactionSearch_purged_summary.jasper");
			} else if (reportOption.equals("D")) {
				setLandscape(true);
				setReportFileName("arTransactionSearch_purged_detail.jasper");
			}
		} else if (mainOption == 3) {
			if (reportOption.equals("S")) {
				setLandscape(false);
				setReportFileName("arTransactionSearch_open_summary.jasper");
			} else if (reportOption.equals("D")) {
				setLandscape(true);
				setReportFileName("arTransactionSearch_open_detail.jasper");
			}
		}
	}
	
	/**
	 * These report defaults are reset whenever a delegator is assigned, after the parent class has
	 * handled the delegator.
	 */
	@Override
	public void setDelegator(GenericDelegator d) {
		super.setDelegator(d);
		reportType = "artransactionSearch";
		outputType = "B";
		faxOk = "Y";
	}
	
	/**
	 * mergeTransactionList is used to create one list out of two other lists.
	 * 
	 * @param l1 this list will be a list of AR Transactions
	 * @param l2 this list will be a list of AR Transaction History
	 * @return the merged list 
	 */
	public List mergeTransactionList(List l1,List l2) {
		ArrayList transList = new ArrayList();
		int count = 0;
		// Summary rows get seven keys. History rows put their "reference" into
		// transactionReferenceNumber, so both sources end up with the same keys. Open rows come
		// first, then history rows, with no sorting.
		if (reportOption.equals("S")) {
			for(count = 0;count < l1.size();count++) {
				Map node = new HashMap();
				ArTransactionViewValue record = (ArTransactionViewValue)l1.get(count);
				node.put("customerCode",record.getString("customerCode")); 
				// The record key is read with a capital C but stored as "customerName", the name
				// the CSV columns use.
				node.put("customerName",record.getString("CustomerName"));
				node.put("transactionReferenceNumber",record.getString("transactionReferenceNumber"));
				node.put("transactionType",record.getString("transactionType"));
				node.put("totalAmount",record.getAsDouble("totalAmount"));
				node.put("totalDiscount",record.getAsDouble("totalDiscount"));
				node.put("maxTransactionDate",record.getDate("maxTransactionDate"));
				transList.add(node);
			}
			for(count = 0;count < l2.size();count++) {
				Map node = new HashMap();
				ArTransactionHistoryViewValue record = (ArTransactionHistoryViewValue)l2.get(count);
				node.put("customerCode",record.getString("customerCode")); 
				node.put("customerName",record.getString("CustomerName"));
				node.put("transactionReferenceNumber",record.getString("reference"));
				node.put("transactionType",record.getString("transactionType"));
				node.put("totalAmount",record.getAsDouble("totalAmount"));
				node.put("totalDiscount",record.getAsDouble("totalDiscount"));
				node.put("maxTransactionDate",record.getDate("maxTransactionDate"));
				transList.add(node);
			}
		} else if (reportOption.equals("D")) {
			for(count = 0;count < l1.size();count++) {
				Map node = new HashMap();
				ArTransactionViewValue record = (ArTransactionViewValue)l1.get(count);
				node.put("customerCode",record.getString("customerCode")); 
				node.put("customerName",record.getString("CustomerName"));
				node.put("divisionCode",record.getString("divisionCode"));
				String divisionCode = record.getStringBlankIfNull("divisionCode");
				String reference = (divisionCode.isEmpty()?"":divisionCode + "-") + record.getStringBlankIfNull("reference");
				node.put("referenceDisplay",reference);
				node.put("reference",record.getString("reference"));
				node.put("transactionReferenceNumber",record.getString("transactionReferenceNumber"));
				node.put("transactionType",record.getString("transactionType"));
				node.put("transactionDate",record.getDate("transactionDate"));
				node.put("amount",record.getAsDouble("amount"));
				node.put("discountAllowed",record.getAsDouble("discountAllowed"));
				node.put("daysFromDue",record.getAsLong("daysFromDue"));
				node.put("daysFromInvoice",record.getAsLong("daysFromInvoice"));
				node.put("glCode",record.getString("glCode"));
				transList.add(node);
			}
			for(count = 0;count < l2.size();count++) {
				Map node = new HashMap();
				ArTransactionHistoryViewValue record = (ArTransactionHistoryViewValue)l2.get(count);
				node.put("customerCode",record.getString("customerCode")); 
				node.put("customerName",record.getString("CustomerName"));
				node.put("divisionCode",record.getString("divisionCode"));
				String divisionCode = record.getStringBlankIfNull("divisionCode");
				// For history rows invoiceCode plays the part of reference, and below, discount is
				// stored as discountAllowed, so setTotals for option 3 can read one key set.
				String reference = (divisionCode.isEmpty()?"":divisionCode + "-") + record.getStringBlankIfNull("invoiceCode");
				node.put("referenceDisplay",reference);
				node.put("reference",record.getString("invoiceCode"));
				node.put("transactionReferenceNumber",record.getString("reference"));
				node.put("transactionType",record.getString("transactionType"));
				node.put("transactionDate",record.getDate("transactionDate"));
				node.put("amount",record.getAsDouble("amount"));
				node.put("discountAllowed",record.getAsDouble("discount"));
				node.put("daysFromDue",record.getAsLong("daysFromDue"));
				node.put("daysFromInvoice",record.getAsLong("daysFromInvoice"));
				node.put("glCode",record.getString("glCode"));
				transList.add(node);
			}
		}
		
		return transList;
	}
	
	/**
	 * Replaces totals with a new map, then sums getCurrentList by option pair. count ends equal to
	 * the list size. Averages divide by count, so an empty list gives 0.0/0, which is NaN in Java
	 * rather than an exception. Example: daysFromDue 10 and 20 average to 15.0.
	 */
	public void setTotals() {
		List l = getCurrentList();
		clearTotals();
		// Rows here are cast to ArTransactionViewValue, so the current list must hold open
		// records, not merged maps.
		if (mainOption == 1) { /* Open Transactions */
			if (reportOption.equals("S")) { /* Summary*/
				int count = 0;
				double netAmount = 0.0D;
				double netDiscount = 0.0D;
				for (count = 0;count < l.size();count++) {
					ArTransactionViewValue record = (ArTransactionViewValue)l.get(count);
					netAmount += record.getAsDouble("totalAmount");
					netDiscount += record.getAsDouble("totalDiscount");
				}
				totals.put("totalCount",count);
				totals.put("netAmount",netAmount);
				totals.put("netDiscount",netDiscount);
			} else if (reportOption.equals("D")) {
				int count = 0;
				double netAmount = 0.0D;
				double netDiscount = 0.0D;
				double netDaysFromDue = 0.0D;
				double netDaysFromInvoice = 0.0D;
				for (count = 0;count < l.size();count++) {
					ArTransactionViewValue record = (ArTransactionViewValue)l.get(count);
					netAmount += record.getAsDouble("amount");
					netDiscount += record.getAsDouble("discountAllowed");
					netDaysFromDue += record.getAsDouble("daysFromDue");
					netDaysFromInvoice += record.getAsDouble("daysFromInvoice");
				}
				totals.put("totalCount",count);
				totals.put("netAmount",netAmount);
				totals.put("netDiscount",netDiscount);
				totals.put("avgDaysFromDue",(netDaysFromDue/count));
				totals.put("avgDaysFromInvoice",(netDaysFromInvoice/count));
			}
		} else if (mainOption == 2) { /* Purged Transactions */
			if (reportOption.equals("S")) { /* Summary */
				int count = 0;
				double netAmount = 0.0D;
				double netDiscount = 0.0D;
				double netDaysFromDue = 0.0D;
				double netDaysFromInvoice = 0.0D;
				for (count = 0;count < l.size();count++) {
					// Each history summary row already holds an average, so this averages the
					// averages without weighting. Example: groups averaging 10 and 30 give 20.0
					// however many rows each group has.
					ArTransactionHistoryViewValue record = (ArTransactionHistoryViewValue)l.get(count);
					netAmount += record.getAsDouble("totalAmount");
					netDiscount += record.getAsDouble("totalDiscount");
					netDaysFromDue += record.getAsDouble("avgDaysFromDue");
					netDaysFromInvoice += record.getAsDouble("avgDaysFromInvoice");
				}
				totals.put("totalCount",count);
				totals.put("netAmount",netAmount);
				totals.put("netDiscount",netDiscount);
				totals.put("avgDaysFromDue",(netDaysFromDue/count));
				totals.put("avgDaysFromInvoice",(netDaysFromInvoice/count));
			} else if (reportOption.equals("D")) {
				int count = 0;
				double netAmount = 0.0D;
				double netDiscount = 0.0D;
				double netDaysFromDue = 0.0D;
				double netDaysFromInvoice = 0.0D;
				for (count = 0;count < l.size();count++) {
					ArTransactionHistoryViewValue record = (ArTransactionHistoryViewValue)l.get(count);
					netAmount += record.getAsDouble("amount");
					netDiscount += record.getAsDouble("discount");
					netDaysFromDue += record.getAsDouble("daysFromDue");
					netDaysFromInvoice += record.getAsDouble("daysFromInvoice");
				}
				totals.put("totalCount",count);
				totals.put("netAmount",netAmount);
				totals.put("netDiscount",netDiscount);
				totals.put("avgDaysFromDue",(netDaysFromDue/count));
				totals.put("avgDaysFromInvoice",(netDaysFromInvoice/count));
			}
		} else if (mainOption == 3) { /* Both Purged and Open Transactions */
			if (reportOption.equals("S")) {
				int count = 0;
				double netAmount = 0.0D;
				double netDiscount = 0.0D;
				for (count = 0;count < l.size();count++) {
					// Option 3 expects the maps built by mergeTransactionList and casts amounts
					// straight to Double.
					Map record = (Map)l.get(count);
					netAmount += ((Double)record.get("totalAmount")).doubleValue();
					netDiscount += ((Double)record.get("totalDiscount")).doubleValue();
				}
				totals.put("totalCount",count);
				totals.put("netAmount",netAmount);
				totals.put("netDiscount",netDiscount);
			} else if (reportOption.equals("D")) {
				int count = 0;
				double netAmount = 0.0D;
				double netDiscount = 0.0D;
				double netDaysFromDue = 0.0D;
				double netDaysFromInvoice = 0.0D;
				for (count = 0;count < l.size();count++) {
					Map record = (Map)l.get(count);
					netAmount += ((Double)record.get("amount")).doubleValue();
					netDiscount += ((Double)record.get("discountAllowed")).doubleValue();
					// Null day counts are skipped in the sum but still counted in the divisor.
					// Example: 10, null, 20 gives 30/3 = 10.0.
					if (record.get("daysFromDue") != null) {
						netDaysFromDue += ((Long)record.get("daysFromDue")).longValue();
					}
					if (record.get("daysFromInvoice") != null) {
						netDaysFromInvoice += ((Long)record.get("daysFromInvoice")).longValue();
					}
				}
				totals.put("totalCount",count);
				totals.put("netAmount",netAmount);
				totals.put("netDiscount",netDiscount);
				totals.put("avgDaysFromDue",(netDaysFromDue/count));
				totals.put("avgDaysFromInvoice",(netDaysFromInvoice/count));
			}
		}
	}
	
	/**
	 * Chooses CSV columns for the same option pair. Options 1 and 3 share the open-style names,
	 * since merged rows use those keys, while option 2 reads history names such as invoiceCode and
	 * discount. The one-argument form passes only the field name.
	 */
	public void setAllCsvFields() {
		List l = new ArrayList();
		if (mainOption == 1 || mainOption == 3) {
			if (reportOption.equals("S")) {
				l.add(setCsvField("customerCode"));
				l.add(setCsvField("customerName"));
				l.add(setCsvField("transactionReferenceNumber"));
				l.add(setCsvField("transactionType","transactionType.short",null,JspFunctions.STRING));
				l.add(setCsvField("totalAmount",null,null,JspFunctions.CURRENCY));
				l.add(setCsvField("totalDiscount",null,null,JspFunctions.CURRENCY));
				l.add(setCsvField("maxTransactionDate","transactionDate",null,JspFunctions.DATE));
			} else if (reportOption.equals("D")) {
				l.add(setCsvField("customerCode"));
				l.add(setCsvField("customerName"));
				l.add(setCsvField("reference","invoiceNumber.short",null,null));
				l.add(setCsvField("transactionReferenceNumber"));
				l.add(setCsvField("transactionType","transactionType.short",null,JspFunctions.STRING));
				l.add(setCsvField("transactionDate"));
				l.add(setCsvField("amount",null,null,JspFunctions.CURRENCY));
				l.add(setCsvField("discountAllowed",null,null,JspFunctions.CURRENCY));
				l.add(setCsvField("daysFromDue"));
				l.add(setCsvField("daysFromInvoice"));
				l.add(setCsvField("glCode"));
			}
		} else if (mainOption == 2) {
			if (reportOption.equals("S")) {
				l.add(setCsvField("customerCode"));
				l.add(setCsvField("customerName"));
				l.add(setCsvField("reference"));
				l.add(setCsvField("transactionType","transactionType.short",null,JspFunctions.STRING));
				l.add(setCsvField("totalAmount",null,null,JspFunctions.CURRENCY));
				l.add(setCsvField("totalDiscount",null,null,JspFunctions.CURRENCY));
				l.add(setCsvField("maxTransactionDate","transactionDate",null,JspFunctions.DATE));
				// Only the purged summary exports per-row average day counts, matching the fields
				// setTotals reads for that case.
				l.add(setCsvField("avgDaysFromDue"));
				l.add(setCsvField("avgDaysFromInvoice"));
			} else if (reportOption.equals("D")) {
				l.add(setCsvField("customerCode"));
				l.add(setCsvField("customerName"));
				l.add(setCsvField("invoiceCode","invoiceNumber.short",null,null));
				l.add(setCsvField("reference"));
				l.add(setCsvField("transactionType","transactionType.short",null,JspFunctions.STRING));
				l.add(setCsvField("transactionDate"));
				l.add(setCsvField("amount",null,null,JspFunctions.CURRENCY));
				l.add(setCsvField("discount",null,null,JspFunctions.CURRENCY));
				l.add(setCsvField("daysFromDue"));
				l.add(setCsvField("daysFromInvoice"));
				l.add(setCsvField("glCode"));
			}
		}
		setCsvFields(l);
		
	}
}
