/*
 * Report group row whose Y/N text fields become booleans for printing titles and totals and for
 * page breaks at two levels. It also builds a display label for the summary flag.
 */
package com.fenvovex.rules;

public class GlFinancialReportValue extends BaseValue {
	
	public boolean getIsPrintTitleLevelOne () {
		// The comparison ignores case: "y" and "Y" both give true, and any other text gives false.
		return getString("printTitleLevelOne").equalsIgnoreCase("Y") ? true : false ;
	}
	
	public Long getSeqNumberAsLong() {
	    return new Long(getAsLong("seqNumber"));
	}

	public boolean getIsPrintTotalLevelOne () {
		return getString("printTotalLevelOne").equalsIgnoreCase("Y") ? true : false ;
	}
	
	public boolean getIsSkipPageBeforeLevelOne() {
		return getString("skipPageBeforeLevelOne").equalsIgnoreCase("Y") ? true : false ;
	}
	
	/* Section 2 Values */
	public boolean getIsPrintTitleLevelTwo () {
		return getString("printTitleLevelTwo").equalsIgnoreCase("Y") ? true : false ;
	}
	
	public boolean getIsPrintTotalLevelTwo () {
		return getString("printTotalLevelTwo").equalsIgnoreCase("Y") ? true : false ;
	}
	
	public boolean getIsSkipPageBeforeLevelTwo() {
		return getString("skipPageBeforeLevelTwo").equalsIgnoreCase("Y") ? true : false ;
	}
	
	/**
	 * An unset field returns false.
	 */
	public boolean getIsReverseSignFlag() {
	    if (getString("reverseSignFlag") == null ) return false ;
		return getString("reverseSignFlag").equalsIgnoreCase("Y") ? true : false ;
	}
	
	/**
	 * Keeps the stored letter and appends a label: "d" gives "d-Description", "Y" gives
	 * "Y-Summary" and "N" gives "N-A/C Number and Description". Any other value is returned
	 * unchanged.
	 */
	public String getSummaryFlagDisplayString() {
	    if (getString("summaryDescriptionFlag").equalsIgnoreCase("D") ) return 
	        new String(getString("summaryDescriptionFlag") + "-" + "Description");
	    if (getString("summaryDescriptionFlag").equalsIgnoreCase("Y") ) return 
	        new String(getString("summaryDescriptionFlag") + "-" + "Summary");
	    if (getString("summaryDescriptionFlag").equalsIgnoreCase("N") ) return 
	        new String(getString("summaryDescriptionFlag") + "-" + "A/C Number and Description");
	    return getString("summaryDescriptionFlag");
	}
	
}
