/*
 * Adds computed and display-formatted fields to a StockHistory row. Extended cost is worked out
 * from quantity and unit cost, while each *Fmt method formats one stored field with a format from
 * getLocalizationUtils. The reference methods join divisionCode and poNumber, falling back to the
 * reference field when there is no PO number.
 */
package com.fenvovex.rules;

import com.fenvovex.util.JspFunctions;

import java.text.DecimalFormat;
import java.text.NumberFormat;

/**
 * Class StockHistoryValue - value for StockHistory table.
 */
public class StockHistoryValue extends BaseValue {

	public static String VOUCHER_NOT_ASSIGNED = "999999";
	public static String FREIGHT_LINK = "F";
	public static String MERCHANDISE_LINK = "M";
	public Double getExtendedCost() {
		// E.g. quantity 3 and unitCost 2.5 give 7.5.
		double quantity = this.getAsDouble("quantity");
		double unitCost = this.getAsDouble("unitCost");
		return Double.valueOf(quantity * unitCost);
	}
	public String getQuantityFmt() {
		NumberFormat fmt = getLocalizationUtils().getInventoryQuantityFormat();
		try {	
			// NumberFormat.format throws IllegalArgumentException when the value is not a Number,
			// e.g. null; the getter then prints a note and returns "". The other *Fmt methods
			// handle this the same way.
			return fmt.format(get("quantity"));
		} catch (IllegalArgumentException iae) {
			System.out.println("\nQuantity for this StockHistoryValue is not a number, itemCode: " + getString("itemCode") + "trans date: " + getDate("transactionDate"));
			return "";	
		}
	}
	public String getUnitCostFmt() {
		NumberFormat fmt = getLocalizationUtils().getUnitCostFormat();
		try {
			return fmt.format(get("unitCost"));	
		} catch (IllegalArgumentException iae) {
			System.out.println("\nUnitCost for this StockHistoryValue is not a number, itemCode: " + getString("itemCode") + "trans date: " + getDate("transactionDate"));
			return "";	
		}
	}
	public String getExtendedCostFmt() {
		NumberFormat fmt = getLocalizationUtils().getCurrencyFormat();
		try {
			// Formats the stored extCost field, not the value getExtendedCost works out.
			return fmt.format(get("extCost"));	
		} catch (IllegalArgumentException iae) {
			System.out.println("\nExtendedCost for this StockHistoryValue is not a number, itemCode: " + getString("itemCode") + "trans date: " + getDate("transactionDate"));
			return "";	
		}
	}
	public String getTotalQtyFmt() {
		NumberFormat fmt = getLocalizationUtils().getInventoryQuantityFormat();
		try {
			return fmt.format(get("rTotalQuantity"));
		} catch (IllegalArgumentException iae) {
			System.out.println("\nTotalQty for this StockHistoryValue is not a number, itemCode: " + getString("itemCode") + "trans date: " + getDate("transactionDate"));
			return "";	
		}
	}
	public String getTotalCostFmt() {
		NumberFormat fmt = getLocalizationUtils().getCurrencyFormat();
		try {
			return fmt.format(get("rTotalCost"));
		} catch (IllegalArgumentException iae) {
			System.out.println("\nTotalCost for this StockHistoryValue is not a number, itemCode: " + getString("itemCode") + "trans date: " + getDate("transactionDate"));
			return "";	
		}
	}
	public String getGroupExtCostFmt() {
		NumberFormat fmt = getLocalizationUtils().getCurrencyFormat();
		try {
			return fmt.format(get("rgroupExtCost"));
		} catch (IllegalArgumentException iae) {
			System.out.println("\nGroupExtCost for this StockHistoryValue is not a number, itemCode: " + getString("itemCode") + "trans date: " + getDate("transactionDate"));
			return "";	
		}
	}
	public String getReferenceFmt() {
		if (getString("poNumber") != null) {
			// Joins divisionCode, the charFill output sized by 6 minus the PO number's length, and
			// the PO number.
			return (getString("divisionCode") + JspFunctions.charFill(" ","0",6 - getString("poNumber").length()) + getString("poNumber")); 
		} else {
			return getString("reference");
		}
	}
	public String getReferenceStringFmt() {
		if (getString("poNumber") != null) {
			String poNumber = getStringBlankIfNull("poNumber");
			try {
				// The "######0" pattern prints whole numbers with no grouping, e.g. "1234.0"
				// becomes "1234". A PO number that does not parse as a number stays as stored, and
				// the result is divisionCode, a space, then the PO number.
				StringBuffer buf = new StringBuffer("######0");
				NumberFormat fmt = new DecimalFormat(buf.toString());
				poNumber = fmt.format(Double.valueOf(poNumber));
			} catch (Exception e) {
				poNumber = getStringBlankIfNull("poNumber");
			}
			return (getString("divisionCode") + " " + poNumber); 
		} else {
			return getString("reference");
		}
	}
}
