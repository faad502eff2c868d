/*
 * Backs an open invoice inquiry screen. Mode flags choose the view, a list of query maps keeps
 * search history, and totals accumulate numbers by field name. setCurrentList caches the list
 * size, which setCurrentRecord checks before picking a record by index. setTransactionList then
 * loads the ArTransaction rows matching that record's division, reference and customer, ordered by
 * transaction date and reference number. clearTotals must run before any addToTotal call, because
 * totals starts as null.
 */
package com.fenvovex.page.ar;

import com.fenvovex.page.Page;
import com.fenvovex.rules.BaseValue;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericEntityException;
import org.ofbiz.entity.condition.EntityExpr;
import org.ofbiz.entity.condition.EntityOperator;

public class OpenInvoiceInquiryPage extends Page {
	// modes of operation
	public static final int DETAIL_MODE = 1;
	public static final int RESULTS_MODE = 2;
	public static final int SUB_DETAIL_MODE = 3;
	public static final int TRANSACTION_MODE = 4;

	public static final int DETAIL_TYPE = 0;
	public static final int SUMMARY_TYPE = 1;

	private int mode = DETAIL_MODE;

	/**
	 * Used as a stack: addQueryMap pushes and removeLastQueryMap pops the newest entry.
	 */
	public List queryMapList = new ArrayList();
	public String summaryField = "";
	public String summaryTable = "";

	public Map totals = null;

	public int listSize = 0;

	public BaseValue currentRecord = null;
	public int currentCount = 0;

	public List transactionList = new LinkedList();

	public OpenInvoiceInquiryPage() {
	}

	public Map getTotals() {
		return totals;
	}

	public void clearTotals() {
		totals = new HashMap();

	}

	public void addToTotal(String field, Double amount) {
		if (amount != null) {
			addToTotal(field, amount.doubleValue());
		}
	}

	public void addToTotal(String field, double amount) {
		// For example, a new field "amt" given 12.5 stores 12.5, and a later 7.5 makes it 20.0. A
		// field already holding a Long fails the Double cast.
		Double d = (Double) totals.get(field);

		if (d == null) {
			d = new Double(amount);
		} else {
			d = new Double(amount + d.doubleValue());
		}

		totals.put(field, d);
	}

	public void addToTotal(String field, Long amount) {
		if (amount != null) {
			addToTotal(field, amount.longValue());
		}
	}

	public void addToTotal(String field, long amount) {
		// The sums are kept apart from the Double ones; reusing a field name across both types
		// fails on the cast.
		Long d = (Long) totals.get(field);

		if (d == null) {
			d = new Long(amount);
		} else {
			d = new Long(amount + d.longValue());
		}

		totals.put(field, d);
	}

	public boolean getHaveHistory() {
		if (queryMapList.size() >= 1) {
			return true;
		}

		return false;
	}

	public String getSummaryTable() {
		return this.summaryTable;
	}

	public void setSummaryTable(String summaryTable) {
		this.summaryTable = summaryTable;
	}

	public String getSummaryField() {
		return this.summaryField;
	}

	public void setSummaryField(String summaryField) {
		this.summaryField = summaryField;
	}

	public void addQueryMap(Map queryMap) {
		queryMapList.add(queryMap);
	}

	public Map removeLastQueryMap() {
		// Throws IndexOutOfBoundsException on an empty history, unlike getLastQueryMap, which
		// returns null.
		return (Map) queryMapList.remove(queryMapList.size() - 1);
	}

	public Map getLastQueryMap() {
		if (queryMapList.size() > 0) {
			return (Map) queryMapList.get(queryMapList.size() - 1);
		}

		return null;
	}

	public boolean getDetailMode() {
		if (getMode() == DETAIL_MODE) {
			return true;
		}

		return false;
	}

	public boolean getResultsMode() {
		if (getMode() == RESULTS_MODE) {
			return true;
		}

		return false;
	}

	public boolean getSubDetailMode() {
		if (getMode() == SUB_DETAIL_MODE)
			return true;
		return false;
	}

	public boolean getTransactionMode() {
		if (getMode() == TRANSACTION_MODE)
			return true;
		return false;
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public void setCurrentList(List l) {
		super.setCurrentList(l);

		// The size is cached for setCurrentRecord, which only reads the list when this is above
		// zero.
		listSize = l.size();

		// generate the current date and time for the report
		SimpleDateFormat dateformat = new SimpleDateFormat("MM/dd/yy hh:mm:ss");

		// add values to report
		addParameter("companyInfo", getCompanyInfo());
		addParameter("dateAndTime", dateformat.format(new java.util.Date()));
	}

	public void setReportFile() {
	}

	public BaseValue getCurrentRecord() {
		return currentRecord;
	}

	public int getCurrentCount() {
		return currentCount;
	}

	public void setCurrentRecord(int count) {
		// The index is not range checked, so an index at or beyond the size throws from List.get.
		// On an empty list the count changes but the previous record stays current.
		currentCount = count;

		if (listSize > 0) {
			currentRecord = (BaseValue) getCurrentList().get(count);
		}
	}

	public int getListSize() {
		return listSize;
	}

	public void setTransactionList() {
		// The list is cleared first, so without a current record, or after a
		// GenericEntityException, it stays empty.
		transactionList.clear();

		try {
			if (currentRecord != null) {
				List conditions = new LinkedList();

				conditions.add(new EntityExpr("divisionCode", EntityOperator.EQUALS,
						currentRecord.getString("divisionCode")));
				conditions.add(new EntityExpr("reference", EntityOperator.EQUALS, currentRecord.getString("reference")));
				conditions.add(new EntityExpr("customerCode", EntityOperator.EQUALS,
						currentRecord.getString("customerCode")));

				List orderBy = new LinkedList();
				orderBy.add("transactionDate");
				orderBy.add("transactionReferenceNumber");

				GenericDelegator delegator = getDelegator();

				transactionList = delegator.findByAnd("ArTransaction", conditions, orderBy);
			}
		} catch (GenericEntityException e) {
			e.printStackTrace();
		}
	}

	public List getTransactionList() {
		return transactionList;
	}

	public int getTransactionListSize() {
		return transactionList.size();
	}

}
