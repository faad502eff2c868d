/*
 * Builds the report file choice, report parameters, row order and CSV columns for a customer
 * ranking report, driven by setters for the sort, rank, report and cost options.
 * sortListOnRankOption sorts the current list on the metric chosen by rankOption and numbers each
 * record's rank from its position. It then re-sorts on rank when sortOption is 1, or otherwise on
 * the first key setSortOption put in orderByList, so setSortOption must run first when sortOption
 * is not 1. setCurrentList and setReportFile read reportOption, rankOption and showCost, so those
 * setters must be applied before them for the output to match.
 */
package com.fenvovex.page.sa;

import com.fenvovex.page.Page;
import com.fenvovex.rules.CustomerRankingViewValue;
import com.fenvovex.util.JspFunctions;
import com.fenvovex.util.MapComparator;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.ofbiz.entity.GenericDelegator;

public class CustomerRankingPage extends Page {
    public static final int DETAIL_MODE = 1;
    public static final int RESULTS_MODE = 2;
    /**
     * Starts in detail mode; getDetailMode and getResultsMode compare against the two constants,
     * so any other value makes both return false.
     */
    private int mode = DETAIL_MODE;
    public List queryMapList = new ArrayList();
	/**
	 * 1 means rank order in sortListOnRankOption and setOrderSet; 2 to 6 fill orderByList in
	 * setSortOption, and any other value leaves it empty.
	 */
	public int sortOption = 1;
	/**
	 * Selects the ranking metric, the page title suffix, the summary report file and the CSV
	 * column set; the default 2 maps to yearToDateSales.
	 */
	public int rankOption = 2;
	public String reportOption = "D";
	public String query = "";
	public String orderSet = "";
	public boolean showCost = false;
	/**
	 * Recomputed by setCurrentList: true only for a summary report ranked with option 12.
	 */
	public boolean summaryRank12 = false;
	public String sortField = "yearToDateSales";
	public LinkedList orderByList = new LinkedList();
	/**
	 * A message key; sortListOnRankOption appends a suffix without resetting it, so each call adds
	 * another suffix, e.g. a second call with rank 2 yields
	 * "customerRankingReport.yearToDateSales.yearToDateSales".
	 */
	public String pageTitle = "customerRankingReport";
	
	/**
	 * After the base setup, fixes the report type, output type B and fax flag Y for this page.
	 */
	public void setDelegator(GenericDelegator delegator) {
		super.setDelegator(delegator);
		reportType = "customerRanking";
		outputType = "B";
		faxOk = "Y";
    }
	
    public boolean getDetailMode() {
        if(getMode() == DETAIL_MODE)
            return true;
        else
            return false;
    }
    
    public boolean getResultsMode() {
        if(getMode() == RESULTS_MODE)
            return true;
        else
            return false;
    }
    
    public int getMode() {
        return mode;
    }
    
    public void setMode(int mode) {
        this.mode = mode;
    }
    
	/**
	 * summaryRank12 is derived here from the current options, e.g. reportOption "S" with
	 * rankOption 12 gives true, but "D" with 12 gives false. The date uses a two-digit year and is
	 * taken at call time.
	 */
	public void setCurrentList(List l) {
		super.setCurrentList(l);
		SimpleDateFormat dateformat = new SimpleDateFormat("MM/dd/yy");
		
		if(reportOption.equals("S") && rankOption == 12)
			summaryRank12 = true;
		else
			summaryRank12 = false;
		
		addParameter("companyInfo",getCompanyInfo());
		addParameter("dateAndTime",dateformat.format(new Date()));
		addParameter("showCost",new Boolean(showCost));
		addParameter("summaryRank12",new Boolean(summaryRank12));
	}
	
	/**
	 * Summary reports ranked on 1, 10, 11 or 12 always use the Summary1 file; other ranks use
	 * Summary3 only when showCost is set. A reportOption other than "S" or "D" leaves the file
	 * name unchanged. The title is localized from pageTitle as it stands, so it carries a suffix
	 * only if sortListOnRankOption ran first.
	 */
	public void setReportFile() {
		if(reportOption.equals("S")) {
			switch(rankOption) {
				case 1:
				case 10:
				case 11:
				case 12:
					setReportFileName("customerRankingReportSummary1_discount.jasper");
					break;
				default:
					if(showCost)
						setReportFileName("customerRankingReportSummary3_discount.jasper");
					else
						setReportFileName("customerRankingReportSummary1_discount.jasper");
					break;
			}
		}
		else if(reportOption.equals("D"))
			setReportFileName("customerRankingReportDetail.jasper");
        addParameter("pageTitle", getLocalizationUtils().getMessage(pageTitle));
    }
	/**
	 * An empty string keeps the previous sortOption, a non-numeric one throws
	 * NumberFormatException, and null throws on length(). The list is cleared on every call, so
	 * sortOption 1 or any value above 6 leaves it empty. sortListOnRankOption reads only the first
	 * key; the later keys are not used there.
	 */
	public void setSortOption(String sort) {
		if(sort.length() != 0)
			sortOption = Integer.parseInt(sort);
			
		orderByList.clear();
		switch(sortOption) {
			case 2: {
				orderByList.add("customerCode");
				break;
			}
			case 3: {
				orderByList.add("name1");
				orderByList.add("customerCode");
				break;
			}
			case 4: {
				orderByList.add("alphaCode");
				orderByList.add("customerCode");
				break;
			}
			case 5: {
				orderByList.add("salesman1");
				orderByList.add("name1");
				orderByList.add("customerCode");
				break;
			}
			case 6: {
				orderByList.add("customerClassCode");
				orderByList.add("customerCode");
				break;
			}
		}
	}
	public int getSortOption() {
		return sortOption;
	}	
	
	/**
	 * Returns the field itself, so callers see and can change the same list setSortOption fills.
	 */
	public LinkedList getOrderByList() {
		return orderByList;
	}
	
	public String getSortField() {
		return sortField;
	}
	
	/**
	 * Null, or any value other than exactly "Y" or "N", leaves showCost unchanged.
	 */
	public void setShowCost(String option) {
		if(option != null) {
			if(option.equals("Y"))
				showCost = true;
			else if(option.equals("N"))
				showCost = false;
		}
	}
	public boolean getShowCost() {
		return showCost;
	}
	
	/**
	 * An empty string keeps the previous rank; a value outside 1 to 12 later leaves sortField and
	 * pageTitle untouched in sortListOnRankOption.
	 */
	public void setRankOption(String option) {
		if(option.length() != 0)
			rankOption = Integer.parseInt(option);
	}
	public int getRankOption() {
		return rankOption;
	}
	
	public void setReportOption(String value) {
		reportOption = value;
	}
	public String getReportOption() {
		return reportOption;
	}
	
	public String getPageTitle() {
		return pageTitle;
	}
	public void setPageTitle(String title) {
		pageTitle = title;
	}
	
	public void sortListOnRankOption() {
	System.out.println("1 pageTitle: "+pageTitle);
		//First, we need to sort on the rank option.  Add the rankings
		//and then resort on the proper sort field.
		switch(rankOption) {
			case 1: {
				sortField = "monthToDateSales";
				pageTitle += ".monthToDateSales";
				break;
			}
			case 2: {
				sortField = "yearToDateSales";
				pageTitle += ".yearToDateSales";
				break;
			}
			case 3: {
				sortField = "priorYearSales";
				pageTitle += ".priorYearSales";
				break;
			}
			case 4: {
				sortField = "balance";
				pageTitle += ".balance";
				break;
			}
			case 5: {
				sortField = "priorYearToDateTotalSales";
				pageTitle += ".priorYearToDateTotalSales";
				break;
			}
			case 6: {
				sortField = "yearToDateProfit";
				pageTitle += ".yearToDateProfit";
				break;
			}
			case 7: {
				sortField = "yearToDateProfitPercent";
				pageTitle += ".yearToDateProfitPercent";
				break;
			}
			case 8: {
				sortField = "priorYearProfit";
				pageTitle += ".priorYearProfit";
				break;
			}
			case 9: {
				sortField = "priorYearProfitPercent";
				pageTitle += ".priorYearProfitPercent";
				break;
			}
			case 10: {
				sortField = "monthToDateProfit";
				pageTitle += ".monthToDateProfit";
				break;
			}
			case 11: {
				sortField = "monthToDateProfitPercent";
				pageTitle += ".monthToDateProfitPercent";
				break;
			}
			case 12: {
				sortField = "oneMonthSales";
				pageTitle += ".oneMonthSales";
				break;
			}
		}
	System.out.println("2 pageTitle: "+pageTitle);
		
		// Every element must be a CustomerRankingViewValue, or the cast in the loop throws
		// ClassCastException.
		List l = super.getCurrentList();
		MapComparator comparator = new MapComparator();
		comparator.setCompareKey(sortField);
		// The ranking sort runs with the ascending flag off; ranks follow the order this sort
		// produces.
		comparator.setAssending(false);
		Collections.sort(l,comparator); 
		
		// Each record's rank is its position plus one, e.g. the third record gets 3. Removing and
		// re-adding the record puts it back in the same slot; the last element is appended because
		// after removal its index equals the list size.
		for(int count = 0; count < l.size(); count++) {
			CustomerRankingViewValue record = (CustomerRankingViewValue)l.get(count);
			record.setRank(count+1);
			
			if(count == l.size()-1) {
				l.remove(count);
				l.add(record);
			}
			else {
				l.remove(count);
				l.add(count,record);
			}
		}
		// sortField is overwritten here, so afterwards getSortField returns "rank" or the order
		// key, not the metric. If orderByList is empty and sortOption is not 1, get(0) throws
		// IndexOutOfBoundsException.
		if(sortOption == 1)
			sortField = "rank";
		else
			sortField = (String)orderByList.get(0);
		comparator = new MapComparator();
		comparator.setCompareKey(sortField);
		comparator.setAssending(true);
		Collections.sort(l,comparator); 
		// Stores the re-sorted list back so the report uses the final order.
		super.setCurrentList(l);
	}
	/**
	 * Appends each element followed by ", ", e.g. [a, b] gives "a, b, ", then clears query so the
	 * next call starts empty.
	 */
	public void setQuerySet(List l) {
		
		for(int count = 0; count < l.size(); count++) {
				query += l.get(count) + ", ";
		}
		
		addParameter("querySet", query);
		query = "";
	}
	/**
	 * Joined like setQuerySet, but with sortOption 1 the whole text is replaced by "rank" before
	 * it is published.
	 */
	public void setOrderSet(List l) {
		for(int count = 0; count < l.size(); count++) {
				orderSet += l.get(count) + ", ";
		}
		if(sortOption == 1)
			orderSet = "rank";
		addParameter("orderSet", orderSet);
		orderSet = "";  
	}
	
	/**
	 * The first four columns are fixed. With showCost, ranks 1, 10 and 11 add month-to-date and
	 * year-to-date figures, rank 12 adds one-month figures under last-month names plus
	 * year-to-date, and other ranks add year-to-date and prior year, then the last invoice date.
	 * Without cost, rank 12 adds one-month sales and other ranks month-to-date sales, then
	 * year-to-date and prior year sales. The mailing address block adds name1 a second time along
	 * with the address fields.
	 */
	public void setAllCsvFields(boolean ifIncludeMailingAddress) {
		
		List l = new ArrayList();
		l.add(setCsvField("customerCode"));
		l.add(setCsvField("name1","name",null,null));
		l.add(setCsvField("rank"));
		l.add(setCsvField("balance","arBalance",null,JspFunctions.QUANTITY));
		
		if(showCost) { 
			
			if(rankOption == 1 || rankOption == 10 || rankOption == 11) {
				l.add(setCsvField("monthToDateSales","monthToDateSales",null,JspFunctions.CURRENCY));
				l.add(setCsvField("monthToDateCost","monthToDateCost",null,JspFunctions.CURRENCY));
				l.add(setCsvField("monthToDateProfit","monthToDateProfit",null,JspFunctions.CURRENCY));
				l.add(setCsvField("monthToDateProfitPercent","monthToDateProfitPercent",null,JspFunctions.PERCENT));
				l.add(setCsvField("yearToDateSales","yearToDateSales",null,JspFunctions.CURRENCY));
				l.add(setCsvField("yearToDateCost","yearToDateCost",null,JspFunctions.CURRENCY));
				l.add(setCsvField("yearToDateProfit","yearToDateProfit",null,JspFunctions.CURRENCY));
				l.add(setCsvField("yearToDateProfitPercent","yearToDateProfitPercent",null,JspFunctions.PERCENT));
			}
			else if(rankOption == 12) {
				l.add(setCsvField("oneMonthSales","lastMonthSales",null,JspFunctions.CURRENCY));
				l.add(setCsvField("oneMonthCost","lastMonthCost",null,JspFunctions.CURRENCY));
				l.add(setCsvField("oneMonthProfit","lastMonthProfit",null,JspFunctions.CURRENCY));
				l.add(setCsvField("oneMonthProfitPercent","lastMonthProfitPercent",null,JspFunctions.PERCENT));
				l.add(setCsvField("yearToDateSales","yearToDateSales",null,JspFunctions.CURRENCY));
				l.add(setCsvField("yearToDateCost","yearToDateCost",null,JspFunctions.CURRENCY));
				l.add(setCsvField("yearToDateProfit","yearToDateProfit",null,JspFunctions.CURRENCY));
				l.add(setCsvField("yearToDateProfitPercent","yearToDateProfitPercent",null,JspFunctions.PERCENT));
			}
			else {
				l.add(setCsvField("yearToDateSales","yearToDateSales",null,JspFunctions.CURRENCY));
				l.add(setCsvField("yearToDateCost","yearToDateCost",null,JspFunctions.CURRENCY));
				l.add(setCsvField("yearToDateProfit","yearToDateProfit",null,JspFunctions.CURRENCY));
				l.add(setCsvField("yearToDateProfitPercent","yearToDateProfitPercent",null,JspFunctions.PERCENT));
				l.add(setCsvField("priorYearSales","priorYearSales",null,JspFunctions.CURRENCY));
				l.add(setCsvField("priorYearCost","priorYearCost",null,JspFunctions.CURRENCY));
				l.add(setCsvField("priorYearProfit","priorYearProfit",null,JspFunctions.CURRENCY));
				l.add(setCsvField("priorYearProfitPercent","priorYearProfitPercent",null,JspFunctions.PERCENT));
			}
			l.add(setCsvField("lastInvoiceDate","lastAction",null,null));
		} 
		else {
			if(rankOption == 12)
				l.add(setCsvField("oneMonthSales","lastMonthSales",null,JspFunctions.CURRENCY));
			else
				l.add(setCsvField("monthToDateSales","monthToDateSales",null,JspFunctions.CURRENCY));
				
			l.add(setCsvField("yearToDateSales","yearToDateSales",null,JspFunctions.CURRENCY));
			l.add(setCsvField("priorYearSales","priorYearSales",null,JspFunctions.CURRENCY));
		}
		
		if(ifIncludeMailingAddress) {
			l.add(setCsvField("name1",null,null,null));
			l.add(setCsvField("name2",null,null,null));
			l.add(setCsvField("address1",null,null,null));
			l.add(setCsvField("address2",null,null,null));
			l.add(setCsvField("city",null,null,null));
			l.add(setCsvField("state",null,null,null));
			l.add(setCsvField("zip",null,null,null));
		}
		setCsvFields(l);
	}
}
