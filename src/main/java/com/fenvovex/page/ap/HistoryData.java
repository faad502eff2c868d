/*
 * Builds twelve monthly totals for a vendor's accounts-payable history: billed amount, distinct
 * voucher count and paid amount for each of the twelve periods before the current one. Both
 * iterators must be set before setHistoryByFiscalYearPeriod or setHistoryByInvoiceYearMonth is
 * called. Either method seeds the buckets with zeros, drains the expense iterator into billed
 * amounts, drains the payment iterator into paid amounts, and closes each iterator. The fiscal
 * variant places rows by their fiscal year and period fields, the other by invoice date and due
 * date.
 */
package com.fenvovex.page.ap;

import com.fenvovex.rules.VendorValue;
import com.fenvovex.util.SunbeltMap;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.ofbiz.entity.GenericEntityException;
import org.ofbiz.entity.GenericValue;
import org.ofbiz.entity.util.EntityListIterator;

public class HistoryData extends SunbeltMap {
	private VendorValue vendor;
	/**
	 * One map per bucket, appended by initTotalsMap; index 0 is the period just before the current
	 * one, and index 11 is twelve periods back.
	 */
	private List historyList = new LinkedList();
	// the vouchers already counted, by bucket: a voucher has one expense history row per G/L line
	private Set countedVouchers = new HashSet();
	private EntityListIterator apExpenseHistoryDataListIterator;
	private EntityListIterator apHistoryDataListIterator;
	/**
	 * These anchor getIndex. In the invoice-date variant, currentPeriod holds a zero-based
	 * Calendar month.
	 */
	private int currentPeriod;
	private int currentYear;
	
	public void setApExpenseHistoryDataListIterator(EntityListIterator apExpenseHistoryDataListIterator) {
		this.apExpenseHistoryDataListIterator = apExpenseHistoryDataListIterator;
	}
	
	public void setApHistoryDataListIterator(EntityListIterator apHistoryDataListIterator) {
		this.apHistoryDataListIterator = apHistoryDataListIterator;
	}
	
	public void setVendor(VendorValue vendor) {
		this.vendor = vendor;
	}
	public VendorValue getVendor() {
		return vendor;
	}
	
	/**
	 * Both strings must parse as integers or NumberFormatException is thrown here. When either
	 * iterator is null, the buckets stay at zero and neither iterator is read or closed.
	 */
	public void setHistoryByFiscalYearPeriod(String fiscalYear, String fiscalPeriod) {
		currentPeriod = Integer.parseInt(fiscalPeriod);
		currentYear = Integer.parseInt(fiscalYear);
		initTotalsMap(currentPeriod, currentYear);
		
		if ((apExpenseHistoryDataListIterator != null) && (apHistoryDataListIterator != null)) {
			GenericValue value = null;
			while ((value = (GenericValue)apExpenseHistoryDataListIterator.next()) != null) {
				// Rows whose fiscal year or period does not parse are skipped silently; rows
				// outside the twelve buckets are dropped by setBillAmount.
				try {
					int year = Integer.parseInt(value.getString("fiscalYear"));
					int period = Integer.parseInt(value.getString("fiscalPeriod"));
					int index = getIndex(period, year);
					setBillAmount(value, index);
				} catch(NumberFormatException ne){
					
				}
			}
			
			try {
				// A failed close is only printed; totals already added stay.
				apExpenseHistoryDataListIterator.close();
			} catch (GenericEntityException gde) {
				System.out.println("Error while closing the list apExpenseHistory list iterator");
				gde.printStackTrace();
			}
			
			value = null;
			while ((value = (GenericValue)apHistoryDataListIterator.next())!=null) {
				try {
					// Payment rows are placed by fiscalYear1 and accountingPeriod, not by the
					// field names used for expense rows.
					int year = Integer.parseInt(value.getString("fiscalYear1"));
					int period = Integer.parseInt(value.getString("accountingPeriod"));
					int index = getIndex(period, year);
					setPaidAmount(value, index);
				} catch(NumberFormatException ne){
					
				}
			}

			try {
				apHistoryDataListIterator.close();
			} catch (GenericEntityException gde) {
				System.out.println("Error while closing the list apExpenseHistory list iterator");
				gde.printStackTrace();
			}
			
		}
	}
	
	/*
	 * setter for setting the bill amount for the particular index
	 */
	private void setBillAmount(GenericValue value, int index) {
		try {
			// Negative indexes (the current or later periods) and indexes 12 and above (more than
			// twelve periods back) are ignored.
			if (index >=0  && index < 12) {
				Double invoiceAmount = value.getDouble("invoiceAmount");
				Map totals = (Map) historyList.get(index);
				Double totalInvoiceAmount = ((Double) totals.get("billedAmount")).doubleValue() + invoiceAmount.doubleValue();
				totals.put("billedAmount", totalInvoiceAmount);
				// Set.add returns false for a repeat, so a voucher with three G/L rows in one
				// bucket adds all three amounts but is counted once; the same voucher in another
				// bucket is counted again.
				if (countedVouchers.add(index + "/" + value.getString("voucherCode"))) {
					totals.put("noOfVouchers", ((Long) totals.get("noOfVouchers"))+1);
				}
			}
		} catch(NumberFormatException ne) {
			
		}
	}
	
	/*
	 * setter for setting the paid amount for the particular index
	 */
	
	private void setPaidAmount(GenericValue value, int index) {
		try{
			if (index <12 && index >= 0) {
				Double  paidAmount = value.getDouble("checkAmount");
				Map totals = (Map) historyList.get(index);
				Double totalPaidAmount = ((Double)totals.get("paidAmount")).doubleValue() + paidAmount.doubleValue();
				totals.put("paidAmount", totalPaidAmount);
			}
		} catch (NumberFormatException ne) {
			
		}
	}
	
	public void setHistoryByInvoiceYearMonth(Date currentDate) {
		Calendar cal = new GregorianCalendar();
		cal.setTime(currentDate);
		
		currentYear = cal.get(Calendar.YEAR);
		// For a March date this gives 2, while initTotalsMap receives 3, so bucket labels are
		// one-based months; getIndex compares zero-based months on both sides.
		currentPeriod = cal.get(Calendar.MONTH);
		// since GregorianCalendar.MONTH starts with zero increment it the value by one
		initTotalsMap(currentPeriod+1,currentYear);
		getVendor().getDatabaseUtil();
		
		if ((apExpenseHistoryDataListIterator != null) && (apHistoryDataListIterator != null)) {
			GenericValue value = null;
			while ((value = (GenericValue)apExpenseHistoryDataListIterator.next())!=null) {
				Date invoiceDate = value.getDate("invoiceDate");
				if (invoiceDate != null) {
					// With a March current date, a February invoice has MONTH 1 and gets 12*0 +
					// (2-1) - 1 = 0, the first bucket; a March invoice gets -1 and is dropped.
					int index = getIndex(invoiceDate);
					setBillAmount(value, index);
				}
			}
			
			try {
				apExpenseHistoryDataListIterator.close();
			} catch (GenericEntityException gde) {
				System.out.println("Error while closing the list apExpenseHistory list iterator");
				gde.printStackTrace();
			}
			
			value = null;
			while ((value=(GenericValue) apHistoryDataListIterator.next())!= null) {

				// Payments are bucketed by dueDate, and rows without one are skipped.
				Date checkDate = value.getDate("dueDate")!= null ? value.getDate("dueDate") : null;

				if (checkDate !=null ) {
					int index = getIndex(checkDate);
					setPaidAmount(value, index);
				}
			}
			try {
				apHistoryDataListIterator.close();
			} catch (GenericEntityException gde) {
				System.out.println("Error while closing the list apExpenseHistory list iterator");
				gde.printStackTrace();
			} 
		}
	}
	/*
	 * fills the History List with the values zero
	 */
	private void initTotalsMap(int period, int year) {
		Map map = new HashMap();
		
		// Steps back one period before building each map, wrapping period 0 to 12 and lowering the
		// year. Starting from period 3 of year Y, the buckets are 2/Y, 1/Y, 12/Y-1, 11/Y-1 and so
		// on.
		for(int i = 0 ; i < 12 ; i++) {
			--period;
			if(period == 0) {
				period = 12;
				year--;
			}
			map = new HashMap();
			map.put("period", new Integer(period));
			map.put("year", new Integer(year));
			map.put("billedAmount", new Double(0.0));
			map.put("paidAmount", new Double(0.0));
			map.put("noOfVouchers", new Long(0));
			
			historyList.add(map);
		}
	}
	
	/*
	 * Given the period, year,  calculates and returns the index of the map
	 * 
	 */
	private int getIndex(int period, int year) {
		
		// Counts the periods between the current one and the row's, minus one so that the period
		// just before the current one maps to 0. With current period 3, period 12 of the previous
		// year gives 12 + (3-12) - 1 = 2, the third bucket.
		int index = 12*(currentYear-year) + (currentPeriod-period) - 1;
		
		return index;
	}
	
	/*
	 * 
	 * Given the year,  calculates and returns the index of the map
	 * based on the diff between the invoice year and the current year 
	 *
	 */
	private int getIndex(Date invoiceDate) {
		int index;
		
		Calendar cal = new GregorianCalendar();
		cal.setTime(invoiceDate);
		
		int year = cal.get(Calendar.YEAR);
		// Left zero-based to match currentPeriod in the invoice-date variant.
		int period = cal.get(Calendar.MONTH);

		index = getIndex(period, year);
		
		return index;
	}
	/**
	 * Returns the live list held in the field, so changes made by the caller alter these totals.
	 */
	public List getHistoryList() {
		return this.historyList;
	}
	
}
