/*
 * Builds the parameters and grouped data for a ledger posting report. The constructor picks the
 * report file and output settings. setCurrentList republishes company info, the formatted report
 * date and time, fiscal year, post period, title, journal label and journal number as report
 * parameters whenever the row list changes. setGLPostSummarizedList sorts the incoming rows, makes
 * them the current list, then uses a GroupSummaryPage to build per-division credit and debit sums
 * with a credit-minus-debit difference. It stores the grand totals in page state under
 * "groupByDivisionListTotals". setQuerySet turns the selection criteria into one text parameter.
 */
package com.fenvovex.page.gl;

import com.fenvovex.page.GroupSummaryPage;
import com.fenvovex.page.Maint;
import com.fenvovex.util.DatabaseUtil;
import com.fenvovex.util.MiscUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class GlPostingPage extends Maint {

	// member variable initializations...
	String hierCode = "";
	String hierDescription = "";
	String hierLevel = "";
	
	private String pageTitle    = "ar.dailycashreceiptsjournal.title" ;
	/**
	 * When this stays null, getReportDate falls back to the company business date, so the report
	 * always has a date to format.
	 */
	private Date reportDate = null;       
	private String journalLabel = "cashReceiptsRegisterNumber";
	/**
	 * Starts null; the first setCurrentList call fills it from the company's daily cash journal
	 * unless a caller has set it already.
	 */
	private String journalNumber ;

	public String query = "";
	
    public GlPostingPage() {
    	reportType = "glPosting";
    	setLandscape(false);
    	setReportFileName("ledgerPostReport2.jasper");
    	outputType = "B";
    	textOk = "Y";
    }
    
    public Date getReportDate() {
    	if (reportDate != null) {
    		return reportDate;
    	} 
    	return getCompanyInfo().getBusinessDate();
    }
    
    /**
     * Parses the text with DatabaseUtil.getAsDate. For a non-empty value it keeps the parsed day
     * but takes hour, minute and AM/PM from the current clock, and stores the result as a
     * java.sql.Date. The stored date is replaced only when the result is non-null.
     */
    public void setReportDate(String value) {
    	getDatabaseUtil();
    	Date tempDate = DatabaseUtil.getAsDate(value);
    	// keep the parsed day but stamp it with the current time of day
    	if (value != null && !value.isEmpty() && value.length() > 0) {
        	Calendar cal = Calendar.getInstance();
			Calendar finalDate = Calendar.getInstance();
			finalDate.setTime(tempDate);
			// Calendar.HOUR is the 12-hour field, so AM_PM must be copied as well: a current time
			// of 3:15 PM sets HOUR 3, MINUTE 15 and PM. Without AM_PM the day could read twelve
			// hours off.
			finalDate.set(Calendar.HOUR, cal.get(Calendar.HOUR));
			finalDate.set(Calendar.MINUTE, cal.get(Calendar.MINUTE));
			finalDate.set(Calendar.AM_PM, cal.get(Calendar.AM_PM));
			Date date = finalDate.getTime();
			tempDate = new java.sql.Date(date.getTime());
		}
    	 if (tempDate != null) {
    		 reportDate = tempDate;
         } 
 	}
    
	@Override
	@SuppressWarnings("unchecked")
    public void setCurrentList(List list) {
		super.setCurrentList(list);
        // Uses a 12-hour clock with an AM/PM marker, so the minute and AM/PM stamped by
        // setReportDate show up in the "dateAndTime" parameter.
        SimpleDateFormat dateformat = new SimpleDateFormat("MM/dd/yyyy hh:mm a");
		addParameter("companyInfo", getCompanyInfo());
		addParameter("dateAndTime", dateformat.format(getReportDate())); 
		addParameter("fiscalYear", get("fiscalYear"));
		addParameter("accountingPeriod", get("postPeriod"));
		addParameter("pageTitle", getPageTitle());
		addParameter("journalLabel", getJournalLabel());
		try {
			// The journal number is read as a number, boxed as a Double and truncated to an int,
			// so 42.0 becomes "42". If this throws, the exception is swallowed and the parameter
			// is passed as null.
			if (getJournalNumber() == null) {
				setJournalNumber("" + new java.lang.Double(getCompanyInfo().getDailyCashJournal()).intValue());
			}
		} catch (Exception e) {
		}
		addParameter("journalNumber", getJournalNumber());
	}
	
	
	/**
	 * Returns one summary map per division, each holding creditAmount, debitAmount and the derived
	 * amountDifference. The grand totals are not in the returned list; they are stored in page
	 * state instead.
	 */
	@SuppressWarnings("unchecked")
	public List setGLPostSummarizedList(List list) {
		List groupFields = new ArrayList();
		List summaryFields = new ArrayList();
		GroupSummaryPage groupSummary = new GroupSummaryPage();
		List groupByDivisionList = null;
		Map oneSummary;
		Double crSubTotal; 
		Double drSubTotal;
		Double crTotal;
		Double drTotal;
		Double amountDifference;
		Double grandAmountDifference;
		
		 groupSummary.reset(); // clear group fields
		 groupFields.add("divisionCode");
		 groupSummary.setGroupFields(groupFields);	
		 
		 // Set the fields to include in the summary
		 // the order does not matter for summary fields
		 summaryFields.add("creditAmount");
		 summaryFields.add("debitAmount");
		 groupSummary.setSummaryFields(summaryFields);
		
		 List sortFields = new ArrayList();
		 sortFields.add("divisionCode");
		 sortFields.add("glcode");
		 // Rows are ordered by division and then GL code. That sorted list becomes the current
		 // list, which also refreshes every report parameter through setCurrentList.
		 List sortedCurrentList =  MiscUtil.sortListOfMaps(list, sortFields);
		 setCurrentList(sortedCurrentList);
		 
		 groupSummary.setGroupMap(sortedCurrentList);
		 // Level 0 corresponds to the single group field, divisionCode, so each entry summarizes
		 // one division.
		 groupByDivisionList = groupSummary.getLevelList(0);
		
		 // calculate amount difference (credit - debit) for the each of the divisions
		 // and the grand total
		 for (int i = 0; i < groupByDivisionList.size(); i++) {
			oneSummary = (Map)groupByDivisionList.get(i);
					
		 	crSubTotal = (Double)oneSummary.get("creditAmount");
		 	drSubTotal = (Double)oneSummary.get("debitAmount");
		 	// Credit minus debit: a credit sum of 500.0 and a debit sum of 320.0 give 180.0. The
		 	// value is written back into the same summary map that the method returns.
		 	amountDifference = crSubTotal - drSubTotal;
		 	oneSummary.put("amountDifference", amountDifference);
		 }
		 // The grouper stores overall totals under the summary field name prefixed with "grand".
		 crTotal = (Double)groupSummary.totals.get("grandcreditAmount");
		 drTotal = (Double)groupSummary.totals.get("granddebitAmount");
		 grandAmountDifference = crTotal - drTotal;
		 groupSummary.totals.put("grandamountDifference", grandAmountDifference);
		 
		 put("groupByDivisionListTotals", groupSummary.totals);
		 
		 // pass back the list by division; the grand totals are stored separately
		 return groupByDivisionList;
	}


	public void setQuerySet(Map map) {
		// Missing keys appear as the text "null", and the string ends with a trailing ", ".
		query =  "Report Date= " + map.get("reportDate") + ", "
                + "Invoice Date= " + map.get("accessInvoiceFormDate") + ", "
				+ "Start Customer= " + map.get("startCustomer") + ", "
				+ "End Customer= " + map.get("endCustomer") + ", "
				+ "Division= " + map.get("divisionCode") + ", "
				+ "Fiscal Year= " + map.get("fiscalYear") + ", "
				+ "Post Period= " + map.get("postPeriod") + ", ";
				
		addParameter("querySet", query);		
		// The field is emptied right after use, so only the "querySet" parameter keeps the text.
		query = "";				
	}

	public String getPageTitle() {
		return pageTitle;
	}

	public void setPageTitle(String pageTitle) {
		this.pageTitle = pageTitle;
	}

	public String getJournalLabel() {
		return journalLabel;
	}

	public void setJournalLabel(String journalLabel) {
		this.journalLabel = journalLabel;
	}

	public String getJournalNumber() {
		return journalNumber;
	}

	public void setJournalNumber(String journalNumber) {
		this.journalNumber = journalNumber;
	}

}
