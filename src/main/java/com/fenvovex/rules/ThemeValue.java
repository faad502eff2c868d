/*
 * Reads display settings from the wrapped theme row. Where a row field is blank, the getters
 * ending in D fall back to another field or return a fixed value.
 */
package com.fenvovex.rules;

/**
 * ThemeValue is a wrapper class for the THEME table.
 */
public class ThemeValue extends BaseValue {
	public ThemeValue() {
		super();
	}
	


	/**
	 * Returns the odd row color
	 */
	public String getColorOne() {
		return getString("colorOdd");
	}	
	public String getColorTwo() {
		return getString("colorEven");
	}
	
	public String getInternalBackgroundD() {
		return "#ffffff";
	}
	
	/**
	 * A null or whitespace-only colorBoxTop falls back to the colorOdd field, read through
	 * getColorOne.
	 */
	public String getColorBoxTopD() {
		String colorBoxTop = getString("colorBoxTop");
		
		if((colorBoxTop != null) && (colorBoxTop.trim().length() != 0)) {
			return colorBoxTop;
		}

		return getColorOne();
	}	
	
	/**
	 * A blank tableDataFontSize falls back to the general fontSize field.
	 */
	public String getTableDataFontSizeD() {
		String tableDataFontSize = getString("tableDataFontSize");
		
		if((tableDataFontSize != null) && (tableDataFontSize.trim().length() != 0)) {
			return tableDataFontSize;
		}

		return getString("fontSize");
	}
	
	public String getTableDataPaddingD() {
		return "2px 5px 2px 5px";
	}
}
