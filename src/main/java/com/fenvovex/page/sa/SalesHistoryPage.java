/*
 * Backs the sales history report page: it holds the user's search, report and display options,
 * reorders and filters sales records, groups and totals them, and prepares report parameters, the
 * report template name and the CSV/XLS columns through the Page base class. Records usually pass
 * through recreateListForProfitMargin for the margin filter and the totalProfit parameter, then
 * requiredSort. setCurrentList then builds XLS rows and report flags, setReportFile picks the
 * template, and setGroupList or setPageSummary build the group summaries. Most methods read the
 * shared fields mainSearch, reportOption, displayOption and summaryField. mainSearch 1 works with
 * SalesHistoryDetailViewValue records and 2 with header records. totals must be initialised by
 * clearTotals before any addToTotal call.
 */
package com.fenvovex.page.sa;

import com.fenvovex.page.Page;
import com.fenvovex.rules.BaseValue;
import com.fenvovex.rules.SalesHistoryDetailViewValue;
import com.fenvovex.rules.SalesHistoryHeaderViewValue;
import com.fenvovex.util.Address;
import com.fenvovex.util.JspFunctions;
import com.fenvovex.util.LocalizationUtils;
import com.fenvovex.util.MapComparator;
import com.fenvovex.util.QueryStatus;
import com.fenvovex.util.SortField;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericEntityException;
import org.ofbiz.entity.util.EntityListIterator;

public class SalesHistoryPage extends Page {

    /**
     * Values for mode; each getXxxMode method below tests mode against exactly one of these.
     */
    public static final int SEARCH_OPTION_MODE = 1;
    public static final int DETAIL_MODE = 2;
    public static final int RESULTS_MODE = 3;
    public static final int SUMMARIZE_MODE = 4;
    public static final int DETAIL_TYPE = 0;
    public static final int SUMMARY_TYPE = 1;
    /**
     * Caps both the list size limit given to queryStatus by setQueryStatus() and the number of
     * rows kept by recreateListForProfitMargin(EntityListIterator).
     */
    public static final int MAX_RESULT_SIZE = 50000;

    /**
     * Starts in DETAIL_MODE, so getDetailMode() is true until setMode changes it.
     */
    private int mode = DETAIL_MODE;

    private String includeComment = "N";

    /**
     * Used as a stack of query maps: addQueryMap pushes onto the end, removeLastQueryMap pops from
     * the end and getLastQueryMap peeks at it.
     */
    public List queryMapList = new ArrayList();
    /**
     * Grouping key for setGroupList, setPageSummary and setHeaderPageSummary. It is passed to each
     * detail record through setSummaryField and is also checked by setReportFile to pick the
     * detail template.
     */
    public String summaryField = "customerCode";
    public String summaryTable = "";

    /**
     * Null until clearTotals() runs. addToTotal casts the stored value to Double or Long by
     * overload, so each key must always be fed through the same numeric kind.
     */
    public Map totals = null;
    
    /**
     * 1 selects the detail-record paths and 2 the header-record paths in requiredSort,
     * setReportFile and setAllCsvFields. Other values match none of those branches.
     */
    public int mainSearch = 1;
    /**
     * reportOption and displayOption are small option numbers; setCurrentList maps them to the
     * boolean report parameters, and setReportFile and setAllCsvFields branch on them.
     */
    public int reportOption = 1;
    public int displayOption = 1;
    public int sortOption = 1;
    public String searchModeOption = "M";
    public boolean ifDisplayCommentLineOnly = false;

    //for sales history query report
    public String query = "";
    /**
     * Scratch buffers for setQuerySet and setOrderSet, emptied again at the end of each call.
     */
    public String orderSet = "";

    public int displayMenuOption = 1;

    /**
     * Percentage bounds on a row's margin. They only take effect when the matching IsSet flag is
     * true, so 0.0 here does not mean a bound of zero.
     */
    public double profitFrom = 0.0;
    public double profitTo = 0.0;
    public boolean profitFromIsSet = false;
    public boolean profitToIsSet = false;

    public boolean includePriceFlag = true;
    public boolean includeUnitExtPriceFlag = false;
    public boolean includeProfitPercentFlag = true;
    
    /**
     * When true, requiredSort ignores mainSearch and chooses from the order inquiry sort sets.
     */
    public boolean orderInquiryFlag = false;

    public boolean isOrderInquiryFlag() {
        return orderInquiryFlag;
    }

    public void setOrderInquiryFlag(boolean orderInquiryFlag) {
        this.orderInquiryFlag = orderInquiryFlag;
    }

    /**
     * Rebuilt by setPageSummary/setHeaderPageSummary and setGroupList; the getters return these
     * same live lists.
     */
    private ArrayList summaryList = new ArrayList();
    private ArrayList groupList = new ArrayList();

    /**
     * The list size limit is set only through the setQueryStatus overloads.
     */
    private QueryStatus queryStatus = new QueryStatus();
    public String sortFields = "";
    
    public Map getTotals() { return totals; }

    /**
     * Calls the base setter first, then sets this page's report type, output type and fax flag, so
     * those three values are reapplied on every delegator assignment.
     */
    public void setDelegator(GenericDelegator delegator) {
        super.setDelegator(delegator);
        this.reportType = "salesHistory";
        this.outputType = "B";
        this.faxOk = "Y";
    }
    
    public void setSortFields(String sort) {
        this.sortFields = sort;
    }

    public String getSortFields() {
        return this.sortFields;
    }

    /**
     * Applies the default MAX_RESULT_SIZE limit; the int overload below sets any other limit.
     */
    public void setQueryStatus() {
        this.queryStatus.setListSizeLimit(MAX_RESULT_SIZE);
    }
    public void setQueryStatus(int size) {
    	this.queryStatus.setListSizeLimit(size);
    }

    public QueryStatus getQueryStatus() {
        return this.queryStatus;
    }

    /**
     * Must run before any addToTotal call, since totals starts null; setPageSummary and
     * setHeaderPageSummary call it first.
     */
    public void clearTotals() {
        totals = new HashMap();
    }
  
    /**
     * A null amount is ignored, leaving any existing total for the field unchanged.
     */
    public void addToTotal(String field, Double amount) {
        if (amount != null) {
            addToTotal(field, amount.doubleValue());
        }
    }

    /**
     * Adds to a running Double under field, creating it on first use. E.g. adding 10.5 then 4.5 to
     * "extendedCost" leaves 15.0. A key already holding a Long makes the cast throw
     * ClassCastException.
     */
    public void addToTotal(String field, double amount) {
        Double d1 = (Double) totals.get(field);
        if (d1 == null) {
            d1 = new Double(amount);
        }
        else {
            d1 = new Double(amount + d1.doubleValue());
        }
        totals.put(field, d1);
    }

    public void addToTotal(String field, Long amount) {
        if (amount != null) {
            addToTotal(field, amount.longValue());
        }
    }

    /**
     * int arguments such as groupCount resolve to this long overload rather than the double one,
     * so counts are kept as Long values.
     */
    public void addToTotal(String field, long amount) {
        Long d1 = (Long) totals.get(field);
        if (d1 == null) {
            d1 = new Long(amount);
        }
        else {
            d1 = new Long(amount + d1.longValue());
        }
        totals.put(field, d1);
    }

    /**
     * True only when a map sits beneath the latest one, that is when two or more maps have been
     * pushed.
     */
    public boolean getHaveHistory() {
        if (queryMapList.size() >= 2) return true;
        return false;
    }

    public String getSummaryTable() {
        return summaryTable;
    }

    public void setSummaryTable(String summaryTable) {
        this.summaryTable = summaryTable;
    }

    public void setSummaryField(String summaryField) {
        this.summaryField = summaryField;
    }

    public String getSummaryField() {
        return summaryField;
    }

    public void addQueryMap(Map queryMap) {
        queryMapList.add(queryMap);
    }
  
    /**
     * Throws IndexOutOfBoundsException on an empty stack, unlike getLastQueryMap, which returns
     * null.
     */
    public Map removeLastQueryMap() {
        return (Map) queryMapList.remove(queryMapList.size() - 1);
    }

    /**
     * Replaces the list rather than clearing it, so a list obtained earlier from queryMapList
     * keeps its old maps.
     */
    public void clearQueryMaps() {
        queryMapList = new ArrayList();
    }

    public Map getLastQueryMap() {
        if (queryMapList.size() > 0) {
            return (Map) queryMapList.get(queryMapList.size() - 1);
        }
        else {
            return null;
        }
    }

    public boolean getSummarizeMode() {
        if (getMode() == SUMMARIZE_MODE) return true;
        return false;
    }

    public boolean getDetailMode() {
        if (getMode() == DETAIL_MODE) return true;
        return false;
    }

    public boolean getResultsMode() {
        if (getMode() == RESULTS_MODE) return true;
        return false;
    }

    public boolean getSearchOptionMode() {
        if (getMode() == SEARCH_OPTION_MODE) return true;
        return false;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }
  
    /**
     * Null or empty text leaves mainSearch unchanged; non-numeric text throws
     * NumberFormatException.
     */
    public void setMainSearch(String option) {
        if(option == null || option.length() == 0) {
            return;
        }
        
        mainSearch =  Integer.parseInt(option);
    }
    
    public void setMainSearch(int option) {
        mainSearch =  option;
    }
    
    public int getMainSearch() {
        return mainSearch;
    }
    
  /**
   * Sorts l in place with a MapComparator built from an ordered SortField list. The list is chosen
   * by orderInquiryFlag, then mainSearch, then the exact sortFields string; the match ignores case
   * but includes the commas, so extra spaces match nothing. Each SortField gets a field name and
   * the short flag as written.
   */
  public void requiredSort(List l){
    MapComparator comparator = new MapComparator();
    List<SortField> sortFields = new LinkedList<SortField>();
    
	// Order inquiry always sorts first by customerCode. An unmatched sortFields string leaves that
	// as the only key.
	if( orderInquiryFlag){
        sortFields.add(new SortField("customerCode", (short) 1));
		if(this.sortFields.equalsIgnoreCase("customerCode,orderDate,invoiceDate") ){
	          sortFields.add(new SortField("orderDate", (short) 0));
	          sortFields.add(new SortField("invoiceDate", (short) 0));
		}else if (this.sortFields.equalsIgnoreCase("divisionCode,orderCode,lineNumber") ){
	          sortFields.add(new SortField("divisionCode", (short) 1));
	          sortFields.add(new SortField("orderCode", (short) 0));
	          sortFields.add(new SortField("lineNumber", (short) 1));
		}else if (this.sortFields.equalsIgnoreCase("warehouseCode,orderCode,lineNumber") ){
	          sortFields.add(new SortField("warehouseCode", (short) 1));
	          sortFields.add(new SortField("orderCode", (short) 0));
	          sortFields.add(new SortField("lineNumber", (short) 1));
		}else if (this.sortFields.equalsIgnoreCase("warehouseCode,itemCode,orderDate,orderCode") ){
	          sortFields.add(new SortField("warehouseCode", (short) 1));
	          sortFields.add(new SortField("itemCode", (short) 1));
	          sortFields.add(new SortField("orderDate", (short) 1));
	          sortFields.add(new SortField("orderCode", (short) 0));
		}else if (this.sortFields.equalsIgnoreCase("orderDate,divisionCode,orderCode,lineNumber") ){
	          sortFields.add(new SortField("orderDate", (short) 0));
	          sortFields.add(new SortField("divisionCode", (short) 1));
	          sortFields.add(new SortField("orderCode", (short) 0));
	          sortFields.add(new SortField("lineNumber", (short) 1));
		}else if (this.sortFields.equalsIgnoreCase("customerCode,divisionCode,orderCode,lineNumber") ){
	          sortFields.add(new SortField("divisionCode", (short) 1));
	          sortFields.add(new SortField("orderCode", (short) 0));
	          sortFields.add(new SortField("lineNumber", (short) 1));
		}else if (this.sortFields.equalsIgnoreCase("divisionCode,orderCode ASC,lineNumber") ){
	          sortFields.add(new SortField("divisionCode", (short) 1));
	          sortFields.add(new SortField("orderCode", (short) 1));
	          sortFields.add(new SortField("lineNumber", (short) 1));
		}
    }else if (mainSearch == 1){
		// Any unmatched string falls back to the same customerCode, invoiceDate order as the first
		// case.
		if(this.sortFields.equalsIgnoreCase("customerCode,invoiceDate") ){
	          sortFields.add(new SortField("customerCode", (short) 1));
	          sortFields.add(new SortField("invoiceDate", (short) 1));
		}else if (this.sortFields.equalsIgnoreCase("customerCode,itemCode") ){
	          sortFields.add(new SortField("customerCode", (short) 1));
	          sortFields.add(new SortField("itemCode", (short) 1));
		}else if (this.sortFields.equalsIgnoreCase("salesmanCode,customerCode,invoiceCode") ){
	          sortFields.add(new SortField("salesmanCode", (short) 1));
	          sortFields.add(new SortField("customerCode", (short) 1));
	          sortFields.add(new SortField("invoiceCode", (short) 1));
		}else if (this.sortFields.equalsIgnoreCase("itemCode,customerCode") ){
	          sortFields.add(new SortField("itemCode", (short) 1));
	          sortFields.add(new SortField("customerCode", (short) 1));
		}else if (this.sortFields.equalsIgnoreCase("merchandiseClassCode,itemCode") ){
	          sortFields.add(new SortField("merchandiseClassCode", (short) 1));
	          sortFields.add(new SortField("itemCode", (short) 1));
		}else if (this.sortFields.equalsIgnoreCase("vendorCode,itemCode") ){
	          sortFields.add(new SortField("vendorCode", (short) 1));
	          sortFields.add(new SortField("itemCode", (short) 1));
		}else if (this.sortFields.equalsIgnoreCase("extendedPrice,itemCode") ){
	          sortFields.add(new SortField("extendedPrice", (short) 0));
	          sortFields.add(new SortField("itemCode", (short) 1));
		}else{
	          sortFields.add(new SortField("customerCode", (short) 1));
	          sortFields.add(new SortField("invoiceDate", (short) 1));
		}
    }else if (mainSearch == 2){
		// Header searches fall back to divisionCode then invoiceCode for unmatched strings.
		if(this.sortFields.equalsIgnoreCase("divisionCode,invoiceCode") ){
	          sortFields.add(new SortField("divisionCode", (short) 1));
	          sortFields.add(new SortField("invoiceCode", (short) 1));
		}else if (this.sortFields.equalsIgnoreCase("customerCode,divisionCode,invoiceCode") ){
	          sortFields.add(new SortField("customerCode", (short) 1));
	          sortFields.add(new SortField("divisionCode", (short) 1));
	          sortFields.add(new SortField("invoiceCode", (short) 1));
		}else if (this.sortFields.equalsIgnoreCase("salesmanCode,customerCode") ){
	          sortFields.add(new SortField("salesmanCode", (short) 1));
	          sortFields.add(new SortField("customerCode", (short) 1));
		}else{
	          sortFields.add(new SortField("divisionCode", (short) 1));
	          sortFields.add(new SortField("invoiceCode", (short) 1));
		}
    }
    
    // When no branch applied (orderInquiryFlag false and mainSearch neither 1 nor 2), the field
    // list handed to the comparator is empty.
    comparator.setFieldList(sortFields);
    Collections.sort(l, comparator);
  }
    
    /**
     * Stores l through the base class, then for detail searches builds one map per record as the
     * CSV/XLS data source, and finally publishes the report flags as parameters. The XLS loop
     * casts every element to SalesHistoryDetailViewValue, so with mainSearch 1 the list must hold
     * detail records.
     */
    public void setCurrentList(List l){
		super.setCurrentList(l);
		List xlsList = new LinkedList();
		List list = null;
		Map xlsMap = new HashMap();
		list = (List) getCurrentList();
		if(mainSearch ==1){
			for(int i=0;i<list.size();i++){
				// Refreshes the session heartbeat every 12,000 records (at 12000, 24000, ...)
				// while a long list is copied; index 0 is skipped.
				if(i!=0 && (i%12000)==0){
					getSessionInfo().setLastHeartBeat();
					System.out.println("XLS SETTING HEART BEAT: "+getSessionInfo().getLastHeartBeat());
				}
				SalesHistoryDetailViewValue record = (SalesHistoryDetailViewValue)list.get(i);
				// A fresh map per record. All raw fields are copied first, so the computed values
				// put afterwards replace same-named raw entries such as extendedPrice and
				// unitPrice.
				xlsMap = new HashMap();
				xlsMap.putAll(record.getAllFields());
				xlsMap.put("extendedPrice",record.getExtendedPriceInHistory());
				xlsMap.put("extendedCost",record.getExtendedCostInHistory());
				xlsMap.put("unitPrice",record.getUnitPrice());
				xlsMap.put("profit",record.getProfit());
				xlsMap.put("commissionAmount",record.getCommissionAmount());
				xlsMap.put("vendorName",record.getVendorName());
				xlsMap.put("customerName",record.getCustomerName());
				// The key starts with a capital I, matching the InvoiceNumber column name used in
				// setAllCsvFields.
				xlsMap.put("InvoiceNumber",record.getInvoiceNumber());
				xlsList.add(xlsMap);
			}
			this.setCsvXlsDataSource(xlsList);
		}
		
        // hh is a 12-hour hour field and the pattern has no AM/PM field.
        SimpleDateFormat dateformat = new SimpleDateFormat("MM/dd/yy hh:mm:ss");
        
        boolean option1 = false, option2 = false, option3 = false, option4 = false;
        boolean detailReport = false, summaryReport = false, totalReport = false;
    
        // reportOption 1, 2 and 3 set the summary, detail and total flags; any other value leaves
        // all three false.
        if (reportOption == 1) {
            summaryReport = true;
        }
        else if (reportOption == 2) {
            detailReport = true;
        }else if(reportOption == 3) {
            totalReport = true;
        }
    
        // displayOption 1 to 4 sets exactly one of option1 to option4; other values leave all four
        // false.
        if (displayOption == 1) {
            option1 = true;
        }
        else if (displayOption == 2) {
            option2 = true;
        }
        else if (displayOption == 3) {
            option3 = true;
        }
        else if (displayOption == 4) {
            option4 = true;
        }
    
    
        // Add report specific parameters
        addParameter("companyInfo", getCompanyInfo());
        addParameter("dateAndTime", dateformat.format(new Date()));
    
        addParameter("includePrice", includePriceFlag);
        
        // A summary report always shows unit and extended prices, overriding the user's choice.
        // The field stays true afterwards, so later calls see it set as well.
        if(this.reportOption==1){
        	this.includeUnitExtPriceFlag=true;
        }
    
        addParameter("includeUnitExtPrice", new Boolean(includeUnitExtPriceFlag));
        addParameter("includeProfitPercent", new Boolean(includeProfitPercentFlag));
        // Passed as an autoboxed Boolean that is true when either column group is on.
        addParameter("includeUnitExtPriceOrProfit", includeUnitExtPriceFlag || includeProfitPercentFlag);
    
        addParameter("option1", new Boolean(option1));
        addParameter("option2", new Boolean(option2));
        addParameter("option3", new Boolean(option3));
        addParameter("option4", new Boolean(option4));
    
        addParameter("detailReport", new Boolean(detailReport));
        addParameter("summaryReport", new Boolean(summaryReport));
        addParameter("totalReport", new Boolean(totalReport));
    }
    /**
      * Sets the file name for the iReport master report file.
     */
    public void setReportFile() {
        
        // Detail searches set the cost template before any branch, so an unmatched reportOption or
        // summaryField keeps it.
        if (mainSearch == 1) {
            
            this.setReportFileName("saleshistoryDetail_detail_cost.jasper");
            
            // Comment-only display takes priority over reportOption and always uses portrait.
            if(getDisplayCommentLineOnly()){
                this.setLandscape(false);
                this.setReportFileName("saleshistoryDetail_detail_commentOnly.jasper");
                
            }else if (reportOption == 1 || reportOption == 2 ) {
                
                this.setLandscape( true );
                
                // Grouping by extendedPrice shares the customer cost template.
                if(summaryField.equals("customerCode") || summaryField.equals("extendedPrice")){
                    this.setReportFileName("saleshistoryDetail_detail_cost.jasper");
                }else if (summaryField.equals("salesmanCode")) {
                    this.setReportFileName("saleshistoryDetail_detail_sales.jasper");                       
                }else if (summaryField.equals("itemCode")) {
                    this.setReportFileName("saleshistoryDetail_detail_item.jasper");
                }else if (summaryField.equals("merchandiseClassCode")) {
                    this.setReportFileName("saleshistoryDetail_detail_merch.jasper");
                }else if (summaryField.equals("vendorCode")) {
                    this.setReportFileName("saleshistoryDetail_detail_vendor.jasper");
                }
        	}else if(reportOption ==3){
	            this.setLandscape( false );
    			this.setReportFileName("saleshistoryDetail_total.jasper");
        	}
            
        }else if (mainSearch == 2){
        	
        	if (reportOption ==1) {
                this.setLandscape( false );
                this.setReportFileName("saleshistoryHeader_cost.jasper");
            }else if (reportOption == 2) {
                this.setLandscape( true );
                this.setReportFileName("saleshistoryHeader_poinfo.jasper");                   
            }else if (reportOption == 3) {
                this.setLandscape( true );
                this.setReportFileName("saleshistoryHeader_shipping.jasper");
            }else if (reportOption == 4) {
                this.setLandscape( true );
                this.setReportFileName("saleshistoryHeader_total.jasper");
            }else if (reportOption == 5){
				this.setReportFileName("saleshistoryHeader_wide.jasper");
			}
        }
    }
 
    
    public ArrayList getSummaryList() {
        return summaryList;
    }
    
    public ArrayList getGroupList() {
        return groupList;
    }
    
    /**
     * Reports 1 and 3 share menu 1 and report 2 uses menu 2; any other value leaves the current
     * menu unchanged.
     */
    public void setDisplayMenuOption(int report) {
        
        if(report == 1 || report == 3) {
            this.displayMenuOption = 1;
        }else if (report == 2) {
            this.displayMenuOption = 2;
        }
    }
    
    public int getDisplayMenuOption() {
        return this.displayMenuOption;
    }
    
    /**
     * Parses each non-blank bound and marks it set. A null or blank bound leaves the earlier value
     * and flag as they were, since nothing here clears them. Non-numeric text throws
     * NumberFormatException.
     */
    public void setProfitMargin(String profitMarginFrom, String profitMarginTo) {
        
        if(profitMarginFrom != null && profitMarginFrom.trim().length() != 0 ) {
            profitFrom =  Double.parseDouble(profitMarginFrom);
            profitFromIsSet = true;
        }
        
        if(profitMarginTo != null && profitMarginTo.trim().length() != 0) {
            profitTo =  Double.parseDouble(profitMarginTo);
            profitToIsSet = true;
        }
        
        // swap a reversed range only when both bounds were given
        if(profitFromIsSet && profitToIsSet && profitFrom > profitTo) {
            // E.g. from "30" and to "10" end as profitFrom 10.0 and profitTo 30.0.
            double tempValue = profitFrom;
            profitFrom = profitTo;
            profitTo = tempValue;
        }
    }
    
    public double getProfitFrom() {
        return profitFrom;
    }
    
    public double getProfitTo() {
        return profitTo;
    }
    
    /**
     * A null option throws NullPointerException; an empty one keeps the current reportOption.
     * setDisplayOption below follows the same rules.
     */
    public void setReportOption(String option) {
        if(option.length() != 0) {
            reportOption = Integer.parseInt(option);
        }
    }
    
    public int getReportOption() {
        return reportOption;
    }
  
    public void setDisplayOption(String option) {
        if(option.length() != 0) {
            displayOption = Integer.parseInt(option);
        }
    }
    
    public int getDisplayOption() {
        return displayOption;
    }

    public void setSearchModeOption(String option) {
        searchModeOption = option;
    }

    public String getSearchModeOption() {
        return searchModeOption;
    }
    
    
    /**
     * Only exactly "Y" (case-sensitive) turns the flag on; any other text turns it off, and null
     * throws NullPointerException.
     */
    public void setIncludeUnitExtPriceFlag(String option) {
        
        if(option.equals("Y")) {
            includeUnitExtPriceFlag = true;
        }else {
            includeUnitExtPriceFlag = false;
        }
    }
    
    public boolean getIncludeUnitExtPriceFlag() {
        return includeUnitExtPriceFlag;
    }
    
    /**
     * Same "Y"-only rule as setIncludeUnitExtPriceFlag.
     */
    public void setIncludeProfitPercentFlag(String option) {
       
       if(option.equals("Y")) { 
           includeProfitPercentFlag = true;
       }else {
           includeProfitPercentFlag = false;
       }
    }
    
    public boolean getIncludeProfitPercentFlag() {
        return includeProfitPercentFlag;
    }


  /**
   * Filters SalesHistoryHeaderViewValue by BillTo State.
   * @param List the list to be filtered
   * @param String billToStateExpr Bill To State Regular Expression
   */
    public List filterHeaderListByBillToState(List l, String billToStateExpr) {
		String billToState = null;

		SalesHistoryHeaderViewValue saHistoryHeaderViewVal = null;
		List returnList = new ArrayList();

		// The expression is upper-cased, trimmed and passed through the localization converter.
		// The record's state is matched as stored, with no case change.
		billToStateExpr = getLocalizationUtils().getConvertedRegularExpression(billToStateExpr.toUpperCase().trim());

		for (int count = 0; count < l.size(); count++) {
			saHistoryHeaderViewVal = (SalesHistoryHeaderViewValue) l.get(count);
			// The state comes from the sold-to address. A null address throws
			// NullPointerException, while a null state is matched as an empty string.
			Address billToAddress = saHistoryHeaderViewVal.getSoldToAddress();
			billToState = billToAddress.getState();
			billToState = (billToState == null) ? "" : billToState;

			// Pattern.matches must match the whole state, not a substring; e.g. "N.*" keeps "NY"
			// and "NJ" but not "VN".
			if (Pattern.matches(billToStateExpr, billToState)) {
				returnList.add(saHistoryHeaderViewVal);
			}
		}

		// Only the local reference is cleared. The caller's list is left as it was and the matches
		// come back in a new list, in their original order.
		l = null;
		return returnList;
	}

  /**
   * Filters SalesHistoryHeaderViewValue by BillTo City.
   * @param List the list to be filtered
   * @param String billToCityExpr Bill To City Regular Expression
   */
  public List filterHeaderListByBillToCity( List l, String billToCityExpr  ) 
  {
  
    String billToCity = null;
    
    SalesHistoryHeaderViewValue saHistoryHeaderViewVal = null;
    List returnList = new ArrayList();
    
    // Same conversion and whole-string matching as the state filter, applied to the sold-to city.
    billToCityExpr = getLocalizationUtils().getConvertedRegularExpression(billToCityExpr.toUpperCase().trim());

    
    for(int count=0;count<l.size();count++){
          saHistoryHeaderViewVal = (SalesHistoryHeaderViewValue) l.get(count);
          Address billToAddress = saHistoryHeaderViewVal.getSoldToAddress();
          billToCity = billToAddress.getCity();
          billToCity = (billToCity == null) ? "" : billToCity;
        
          if ( Pattern.matches( billToCityExpr, billToCity ) ) 
          {
              returnList.add(saHistoryHeaderViewVal);
          }
    }
    
    l=null;
    return returnList;
  }
    
    
    /**
     * Recreates the list with the list of invoices within the profit margin range.
     * @param EntityListIterator the list that needs to be processed.
     * @return List recreated list with only the invoice objects that fall between the profit margin range.
     */    
    public List recreateListForProfitMargin(EntityListIterator listIterator) {
        
        boolean addRow = false;
        double extendedPrice = 0.0, extendedCost = 0.0, profit = 0.0, totalextpr = 0.0, totalextco= 0.0;
        SalesHistoryDetailViewValue record1 = null;
        int count = 0;
        
        // because we can't always tell how much we will need if we just an
        // array list, better to just use linked list
        List l = new LinkedList();
        
        // Stops when the iterator returns null or once MAX_RESULT_SIZE rows have been kept; rows
        // dropped by the filter do not count toward the cap.
        while ((record1 = (SalesHistoryDetailViewValue) listIterator.next()) != null && count < MAX_RESULT_SIZE) {	
        	
        	// Refreshes the session heartbeat as the kept-row count passes multiples of 15,000.
        	if(count!=0 && (count%15000)==0){
        		getSessionInfo().setLastHeartBeat();
        		System.out.println("RECREATE LIST SETTING HEART BEAT: "+getSessionInfo().getLastHeartBeat());
        	}
        	
            addRow = true;  
            
            // Each record is told the current summary field and report option before its amounts
            // are read.
            record1.setSummaryField(this.summaryField);
            record1.setReportOption(this.reportOption);
            
            extendedCost = record1.getExtendedCostInHistory();
            extendedPrice = record1.getExtendedPriceInHistory();
            
            // Totals grow over every row read, including rows the margin filter then drops.
            // totalProfit therefore reflects all rows read, not only the kept ones.
            totalextpr += extendedPrice;
            totalextco += extendedCost;
            
            // Margin percent is (price - cost) * 100 / price, or 0 when price is 0. E.g. price 200
            // and cost 150 give 25.0, which a profitFrom of 30 would exclude.
            if ( extendedPrice == 0 ) {
              profit = 0;
            } else {  
              profit = ((extendedPrice - extendedCost) * 100) / extendedPrice;
            }
            
            // Both bounds are inclusive: a row exactly at profitFrom or profitTo is kept.
            if(profit < profitFrom && profitFromIsSet) {
                addRow = false;
            }
            
            if(profit > profitTo  && profitToIsSet) {
                addRow = false;
            }

            if (addRow) {
				l.add(record1);
				count++;
			}
           
        }
        
        // The iterator is closed here, so callers must not read it afterwards; a close failure is
        // only printed.
        try{
            listIterator.close();
        }catch(GenericEntityException ex) {
            ex.printStackTrace();
        }
        
        double totalProfit = 0.0;
        
        // E.g. totals of 1000 price and 700 cost give a totalProfit of 30.0; with no price it
        // stays 0.0.
        if(totalextpr!=0){
        	totalProfit = ((totalextpr-totalextco)*100)/totalextpr;
        }
        
        this.addParameter("totalProfit",totalProfit);

        return l;
    } 
    
    
    /**
     * Applies the same margin filter and totalProfit parameter as the iterator version, but edits
     * l in place. It has no size cap, refreshes the heartbeat every 2,000 positions, and returns
     * the same list.
     */
    public List recreateListForProfitMargin(List l) {
        
        boolean deleteRow = false;
        double extendedPrice = 0.0, extendedCost = 0.0, profit = 0.0, totalextpr = 0.0, totalextco= 0.0;
        
        for(int count = 0; count < l.size(); count++) {
        	
        	if(count!=0 && (count%2000)==0){
        		getSessionInfo().setLastHeartBeat();
        	}
        	
            deleteRow = false;
            
            SalesHistoryDetailViewValue record1 = (SalesHistoryDetailViewValue) l.get(count);
            
            record1.setSummaryField(this.summaryField);
            record1.setReportOption(this.reportOption);
            
            extendedCost = record1.getExtendedCostInHistory();
            extendedPrice = record1.getExtendedPriceInHistory();
            
            totalextpr += extendedPrice;
            totalextco += extendedCost;
          
            if ( extendedPrice == 0 ) {
              profit = 0;
            } else {  
              profit = ((extendedPrice - extendedCost) * 100) / extendedPrice;
            }
            
            if(profit < profitFrom && profitFromIsSet) {
                deleteRow = true;
            }
            
            if(profit > profitTo  && profitToIsSet) {
                deleteRow = true;
            }
            
            if(deleteRow) {
                // After a removal the next row has shifted into index count, so count is stepped
                // back before the loop's increment. E.g. removing index 3 makes the loop examine
                // the new index 3.
                l.remove(count);
                count--;
            }
        }
        
        double totalProfit = 0.0;
    
        if(totalextpr!=0){
        	totalProfit = ((totalextpr-totalextco)*100)/totalextpr;
        }
        
        this.addParameter("totalProfit",totalProfit);
        
        return l;
    }    
    
    
    /**
     * Sorts the current list ascending by summaryField and records one groupList entry per run of
     * equal values. Each entry holds the group value, its row count and the 1-based position of
     * the group's last row (listIndex). E.g. sorted values A, A, B give {A, 2, 2} and {B, 1, 3}.
     */
    public void setGroupList() {
        List l = (List) getCurrentList();
        int groupCount =0, index =0;
        BaseValue record1 = null, record2 = null;
        groupList.clear();
        
        // A null current list is treated as empty, so groupList ends empty.
        if ( l == null )   
        {
          l = (List) new LinkedList();
        }
        
        getSessionInfo().setLastHeartBeat();
        System.out.println("SORT LIST SETTING HEART BEAT: "+getSessionInfo().getLastHeartBeat());
        
        MapComparator comparator = new MapComparator();
        
        // The sort is skipped for an empty list or a null summaryField.
        if (l.size() > 0 && summaryField != null) {
          comparator.setCompareKey(summaryField);
          comparator.setAssending(true);
          Collections.sort(l,comparator);
        
        }
        
        double totalextpr = 0.0;
        double totalextco = 0.0;
        double extCost = 0;
        double extPrice = 0;
        
        for(int count=0;count<l.size();count++){
        	
        	if(count!=0 && (count%15000)==0){
        		getSessionInfo().setLastHeartBeat();
        		System.out.println("GROUP LIST SETTING HEART BEAT: "+getSessionInfo().getLastHeartBeat());
        	}	
        	
            record1 = null;
            record2 = null;
            
            SalesHistoryDetailViewValue record = (SalesHistoryDetailViewValue) l.get(count);
            
            record.setSummaryField(this.summaryField);
            record.setReportOption(this.reportOption);
            
            extCost = record.getAsDouble("extendedCost");
            extPrice = record.getAsDouble("extendedPrice");
            
            totalextpr += extPrice;
            totalextco += extCost;
            
            //retrieve the current and next record fields.  Check for
            // end of the list and default the fields accordingly
            if (count == l.size() - 1) {
                record1 = (BaseValue) l.get(count);
                /* a single record is compared with itself */
                if (l.size() == 1) {
                    record2 = (BaseValue) l.get(count); 
                } else {
                    record2 = (BaseValue) l.get(count - 1);
                }
            }
            else {
                record1 = (BaseValue) l.get(count);
                /* a single record is compared with itself */
                if (l.size() == 1) {
                    record2 = (BaseValue) l.get(count);
                }else{
                    record2 = (BaseValue) l.get(count + 1);
                }
            }
            groupCount++;
            // index is never reset, so listIndex is the running count of rows up to and including
            // the group's last row.
            index++;
            
            try{
                Object 
                        valueObj1 = record1.getOriginalDbValue(summaryField),  valueObj2 = record2.getOriginalDbValue(summaryField);
                
                // Null values become empty strings, so null and empty group values fall into the
                // same group.
                String value1 ="", value2 = "";
                
                if (valueObj1 != null) {
                	value1 = valueObj1.toString();
                }
                
                if (valueObj2 != null) {
                	value2 = valueObj2.toString();
                }
                
                // A group closes when the next row's value differs or at the last row; groupCount
                // then restarts for the next group.
                if (!value1.equals(value2) || count == l.size() - 1) {
                    HashMap Item = new HashMap(3);
                    
                    if (record1 != null && record1.getOriginalDbValue(summaryField) != null) {
                        Item.put("groupField", record1.getOriginalDbValue(summaryField).toString());	
                    }
                    else {
                        Item.put("groupField",null);
                    }
                    Item.put("groupCount",new Integer(groupCount));
                    Item.put("listIndex",new Integer(index));
                    groupList.add(Item);
                    groupCount = 0;
                }
            }catch(NullPointerException e){
                System.out.println("Error"+ e.getMessage());
                e.printStackTrace();
            }
        }
    }

    /**
     * Sorts l in place by summaryField and walks it like setGroupList. Extended price, extended
     * cost and quantity shipped are summed per group into summaryList entries, and each group's
     * sums are fed into totals, which clearTotals resets first. l must hold
     * SalesHistoryDetailViewValue records.
     */
    public void setPageSummary(List l) {
        int groupCount =0;
        double groupExtendedPrice = 0.0;
        double groupExtendedCost = 0.0;
        double groupQuantityShipped = 0.0;
        double groupProfit = 0.0;
		double totalProfit = 0.0;
        double totalextpr = 0.0;
        double totalextco = 0.0;
        double extCost = 0;
        double extPrice = 0;
        
        clearTotals();
        BaseValue record1 = null, record2 = null;
        summaryList.clear();
  
        MapComparator comparator = new MapComparator();
        comparator.setCompareKey(summaryField);
        comparator.setAssending(true);
        Collections.sort(l,comparator);
        
        for(int count=0;count<l.size();count++) {
            groupCount++;
    
            SalesHistoryDetailViewValue record = (SalesHistoryDetailViewValue) l.get(count);
            
            record.setSummaryField(this.summaryField);
            record.setReportOption(this.reportOption);
            extCost = record.getAsDouble("extendedCost");
            extPrice = record.getAsDouble("extendedPrice");
            
            totalextpr += extPrice;
            totalextco += extCost;

            //retrieve the current and next record fields.  Check for
            // end of the list and default the fields accordingly
            if (count == l.size() - 1) {
                record1 = (BaseValue) l.get(count);
                /* a single record is compared with itself */
                if (l.size() == 1) {
                    record2 = (BaseValue) l.get(count); 
                } else {
                    record2 = (BaseValue) l.get(count - 1);
                }
            }
            else {
                record1 = (BaseValue) l.get(count);
                /* a single record is compared with itself */
                if (l.size() == 1) {
                    record2 = (BaseValue) l.get(count);
                }else{
                    record2 = (BaseValue) l.get(count + 1);
                }
            }
          
            Object valueObj1 = record1.getOriginalDbValue(summaryField);
            Object valueObj2 = record2.getOriginalDbValue(summaryField);
                
            String value1 ="", value2 = "";
                
            if (valueObj1 != null) {
                value1 = valueObj1.toString();
            }
                
            if (valueObj2 != null) {
                value2 = valueObj2.toString();
            }
            
    // add all the fields to either the group or the grand total level
            SalesHistoryDetailViewValue record1_tmp = (SalesHistoryDetailViewValue) l.get(count);

            // Group sums use the InHistory getters, while the local running totals above read the
            // raw fields through getAsDouble.
            groupExtendedPrice += record1_tmp.getExtendedPriceInHistory();
            groupExtendedCost += record1_tmp.getExtendedCostInHistory();
            groupQuantityShipped += record1.getAsDouble("quantityShipped");
    
            if (!value1.equals(value2) || count == l.size() - 1) {
                HashMap Item = new HashMap(2);
                Item.put("groupField",record1.getOriginalDbValue(summaryField));
                Item.put("customerName",record1.get("customerName"));
                Item.put("groupCount",new Integer(groupCount));
                Item.put("groupExtendedPrice",new Double(groupExtendedPrice)); 
                Item.put("groupExtendedCost",new Double(groupExtendedCost));
                Item.put("groupQuantityShipped",new Double(groupQuantityShipped));
    
                // Profit is computed only for a positive group price. E.g. price 100 and cost 80
                // give 20.0; a zero or negative price leaves 0.0.
                if ( groupExtendedPrice > 0.0 )
                {
                    groupProfit = ((groupExtendedPrice - groupExtendedCost) * 100) / groupExtendedPrice;
                }
                Item.put("groupProfit",new Double(groupProfit));
                summaryList.add(Item);
        
    // here we are going to add all the totals to the totals map
                addToTotal("theCount",groupCount);
                addToTotal("extendedCost",groupExtendedCost);
                addToTotal("extendedPrice",groupExtendedPrice); 
                addToTotal("quantityShipped",groupQuantityShipped);  
    
                // Every group sum is reset so the next group starts from zero.
                groupCount = 0;
                groupExtendedPrice = 0.0;
                groupExtendedCost = 0.0;
                groupQuantityShipped = 0.0;
                groupProfit = 0.0;
            }
        }
           
        // grand totals
        if ( totals.isEmpty() != true )
        {
            // These casts rely on both keys holding Doubles, which the double overload used above
            // ensures.
            double totalExtendedPrice = ( ( Double ) totals.get( "extendedPrice" ) ).doubleValue();
            double totalExtendedCost = ( ( Double ) totals.get( "extendedCost" ) ).doubleValue();
            if ( totalExtendedPrice > 0.0 )
            {
                totalProfit = ( ( totalExtendedPrice - totalExtendedCost ) * 100 ) / totalExtendedPrice;
            }
            
            // The grand margin comes from the summed group totals, e.g. 500 price and 400 cost
            // give 20.0.
            addToTotal("totalProfit",totalProfit);
        }          
    }
    

    
    /**
     * Header-record counterpart of setPageSummary, with the same sort and grouping walk. It sums
     * freight, other charges and invoice total per group into summaryList and totals, and computes
     * no profit figure or totalProfit key.
     */
    public void setHeaderPageSummary(List l) {
        int groupCount =0;
        double groupFreightAmount = 0.0;
        double groupInvoiceTotal = 0.0;
        double groupOtherCharges = 0.0;

        double groupProfit = 0.0;
	    double totalProfit = 0.0;


        clearTotals();
        BaseValue record1 = null, record2 = null;
        summaryList.clear();
  
        MapComparator comparator = new MapComparator();
        comparator.setCompareKey(summaryField);
        comparator.setAssending(true);
        Collections.sort(l,comparator);
        
        for(int count=0;count<l.size();count++) {
            groupCount++;
            
            //retrieve the current and next record fields.  Check for
            // end of the list and default the fields accordingly
            if (count == l.size() - 1) {
                record1 = (BaseValue) l.get(count);
                /* a single record is compared with itself */
                if (l.size() == 1) {
                    record2 = (BaseValue) l.get(count); 
                } else {
                    record2 = (BaseValue) l.get(count - 1);
                }
            }
            else {
                record1 = (BaseValue) l.get(count);
                /* a single record is compared with itself */
                if (l.size() == 1) {
                    record2 = (BaseValue) l.get(count);
                }else{
                    record2 = (BaseValue) l.get(count + 1);
                }
            }
          
            Object valueObj1 = record1.getOriginalDbValue(summaryField);
            Object valueObj2 = record2.getOriginalDbValue(summaryField);
                
            String value1 ="", value2 = "";
                
            if (valueObj1 != null) {
                value1 = valueObj1.toString();
            }
                
            if (valueObj2 != null) {
                value2 = valueObj2.toString();
            }
            
    // add all the fields to either the group or the grand total level
            groupFreightAmount += record1.getAsDouble("freightAmount");
            groupOtherCharges += record1.getAsDouble("otherCharges");
            groupInvoiceTotal += record1.getAsDouble("invoiceTotal");
    
            if (!value1.equals(value2) || count == l.size() - 1) {
                HashMap Item = new HashMap(2);
                Item.put("groupField",record1.getOriginalDbValue(summaryField));
                Item.put("customerName",record1.get("customerName"));
                Item.put("groupCount",new Integer(groupCount));
                Item.put("groupFreightAmount",new Double(groupFreightAmount)); 
                Item.put("groupOtherCharges",new Double(groupOtherCharges)); 
                Item.put("groupInvoiceTotal",new Double(groupInvoiceTotal)); 
               
                summaryList.add(Item);
        
    // here we are going to add all the totals to the totals map
                addToTotal("theCount",groupCount);
                addToTotal("freightAmount",groupFreightAmount);
                addToTotal("otherCharges",groupOtherCharges); 
                addToTotal("invoiceTotal",groupInvoiceTotal);  
    
                groupCount = 0;
                groupFreightAmount = 0.0;
                groupOtherCharges = 0.0;
                groupInvoiceTotal = 0.0;
                groupProfit = 0.0;
            }
        }
    }
    
    
    /**
     * Builds the ordered CSV column list from mainSearch, reportOption and displayOption, then
     * hands it to setCsvFields; the order of the adds is the column order. Combinations with no
     * branch, such as mainSearch 1 with reportOption 4, produce an empty list.
     */
    public void setAllCsvFields() {
        List l = new ArrayList();
       System.out.println("<<<<<<<<<<<<<<onsetAllCsvFields>>>>>>>>>>>>>");      
        if (mainSearch == 1) {
            // Summary report: six fixed leading columns, then a set chosen by displayOption.
            // Neither include flag is consulted here.
            if (reportOption == 1) {
                l.add(setCsvField("salesmanCode","salesman",null,null));
                l.add(setCsvField("customerCode"));
                
                l.add(setCsvField("customerName"));
                l.add(setCsvField("InvoiceNumber"));
                l.add(setCsvField("invoiceDate"));
                l.add(setCsvField("itemCode"));
                
                
                if(displayOption == 1) {
                    l.add(setCsvField("merchandiseClassCode"));
                    l.add(setCsvField("warehouseCode"));
                    l.add(setCsvField("quantityShipped",null,null,JspFunctions.QUANTITY));
                    l.add(setCsvField("extendedPrice",null,null,JspFunctions.CURRENCY));
                }else if(displayOption == 2) {
                    l.add(setCsvField("merchandiseClassCode"));
                    l.add(setCsvField("warehouseCode"));
                    l.add(setCsvField("quantityShipped",null,null,JspFunctions.QUANTITY));
                    l.add(setCsvField("unitPrice",null,null,JspFunctions.CURRENCY));
                }else if(displayOption == 3) {
                    l.add(setCsvField("quantityShipped",null,null,JspFunctions.QUANTITY));
                    l.add(setCsvField("extendedPrice",null,null,JspFunctions.CURRENCY));
                    l.add(setCsvField("extendedCost",null,null,JspFunctions.CURRENCY));
                    l.add(setCsvField("profit",null,null,JspFunctions.CURRENCY));
                }else if(displayOption == 4) {
                    l.add(setCsvField("itemDescription"));
                    l.add(setCsvField("quantityShipped",null,null,JspFunctions.QUANTITY));
                }
            } else if (reportOption == 2) {         
                // Detail report: the two include flags decide whether the price columns and the
                // cost/profit columns appear.
                if(displayOption == 1) {
                    l.add(setCsvField("salesmanCode"));
                    l.add(setCsvField("customerCode"));
                    l.add(setCsvField("customerName"));
                    l.add(setCsvField("InvoiceNumber"));
                    l.add(setCsvField("invoiceDate"));
                    l.add(setCsvField("itemCode"));
                    l.add(setCsvField("itemDescription"));
                    l.add(setCsvField("merchandiseClassCode"));
                    l.add(setCsvField("warehouseCode"));
                    l.add(setCsvField("quantityShipped",null,null,JspFunctions.QUANTITY));
                    
                    if(this.includeUnitExtPriceFlag) {
                        l.add(setCsvField("unitPrice",null,null,JspFunctions.CURRENCY));
                        l.add(setCsvField("extendedPrice",null,null,JspFunctions.CURRENCY));
                    }
                    if(this.includeProfitPercentFlag) {
                        l.add(setCsvField("extendedCost",null,null,JspFunctions.CURRENCY));  
                        l.add(setCsvField("profit","profitPercent",null,JspFunctions.PERCENT));
                    }
                }else if(displayOption == 2) {
                    // Option 2 places extendedCost before the price columns and profit after them,
                    // while option 1 keeps the price columns first.
                    l.add(setCsvField("salesmanCode"));
                    l.add(setCsvField("customerCode"));
                    l.add(setCsvField("customerName"));
                    l.add(setCsvField("InvoiceNumber"));
                    l.add(setCsvField("invoiceDate"));
                    l.add(setCsvField("itemCode"));
                    l.add(setCsvField("itemDescription"));
                    l.add(setCsvField("merchandiseClassCode"));
                    l.add(setCsvField("warehouseCode"));
                    l.add(setCsvField("quantityShipped",null,null,JspFunctions.QUANTITY));
                    
                    if(this.includeProfitPercentFlag) {
                        l.add(setCsvField("extendedCost",null,null,JspFunctions.CURRENCY));  
                    }
                    if(this.includeUnitExtPriceFlag) {
                        l.add(setCsvField("unitPrice",null,null,JspFunctions.CURRENCY));
                        l.add(setCsvField("extendedPrice",null,null,JspFunctions.CURRENCY));
                    }
                    
                    if(this.includeProfitPercentFlag) {
                        l.add(setCsvField("profit","profitPercent",null,JspFunctions.PERCENT));
                    }
                }else if(displayOption == 3) {
                    l.add(setCsvField("salesmanCode"));
                    l.add(setCsvField("invoiceDate"));
                    l.add(setCsvField("customerName"));
                    l.add(setCsvField("itemCode"));
                    l.add(setCsvField("itemDescription"));
                    l.add(setCsvField("quantityShipped",null,null,JspFunctions.QUANTITY));
                    
                    if(this.includeUnitExtPriceFlag) {
                        l.add(setCsvField("unitPrice",null,null,JspFunctions.CURRENCY));
                        l.add(setCsvField("extendedPrice",null,null,JspFunctions.CURRENCY));
                    }
                    if(this.includeProfitPercentFlag) {
                        l.add(setCsvField("extendedCost",null,null,JspFunctions.CURRENCY));
                        l.add(setCsvField("profit","profitPercent",null,JspFunctions.PERCENT));
                    }
                }else if(displayOption == 4) {
                    // Option 4 always adds the commission columns and never the cost or profit
                    // columns.
                    l.add(setCsvField("salesmanCode"));
                    l.add(setCsvField("customerCode"));
                    l.add(setCsvField("customerName"));
                    l.add(setCsvField("InvoiceNumber"));
                    l.add(setCsvField("invoiceDate"));
                    l.add(setCsvField("itemCode"));
                    l.add(setCsvField("itemDescription"));
                    l.add(setCsvField("merchandiseClassCode"));
                    l.add(setCsvField("warehouseCode"));
                    l.add(setCsvField("quantityShipped",null,null,JspFunctions.QUANTITY));
                    
                    if(this.includeUnitExtPriceFlag) {
                        l.add(setCsvField("unitPrice",null,null,JspFunctions.CURRENCY));
                        l.add(setCsvField("extendedPrice",null,null,JspFunctions.CURRENCY));
                    }
                    
                    l.add(setCsvField("commissionAmount", "salesHistory.listhead.commissionAmount", null, JspFunctions.CURRENCY));
                    l.add(setCsvField("commissionPercent", null, null, JspFunctions.CURRENCY));
                }
            } else if (reportOption == 3) {
                // Same leading columns as the summary report. Here profit carries the CURRENCY
                // constant, whereas the reportOption 2 sets use PERCENT.
                l.add(setCsvField("salesmanCode","salesman",null,null));
                l.add(setCsvField("customerCode"));
                
                l.add(setCsvField("customerName"));
                l.add(setCsvField("InvoiceNumber"));
                l.add(setCsvField("invoiceDate"));
                l.add(setCsvField("itemCode"));
                
                if(displayOption == 1) {
                    l.add(setCsvField("merchandiseClassCode"));
                    l.add(setCsvField("warehouseCode"));
                    l.add(setCsvField("quantityShipped",null,null,JspFunctions.QUANTITY));
                    l.add(setCsvField("extendedPrice",null,null,JspFunctions.CURRENCY));
                }else if(displayOption == 2) {
                    l.add(setCsvField("merchandiseClassCode"));
                    l.add(setCsvField("warehouseCode"));
                    l.add(setCsvField("quantityShipped",null,null,JspFunctions.QUANTITY));
                    l.add(setCsvField("unitPrice",null,null,JspFunctions.CURRENCY));
                }else if(displayOption == 3) {
                    l.add(setCsvField("quantityShipped",null,null,JspFunctions.QUANTITY));
                    l.add(setCsvField("extendedPrice",null,null,JspFunctions.CURRENCY));
                    l.add(setCsvField("extendedCost",null,null,JspFunctions.CURRENCY));
                    l.add(setCsvField("profit","profitPercent",null,JspFunctions.CURRENCY));
                }else if(displayOption == 4) {
                    l.add(setCsvField("itemDescription"));
                    l.add(setCsvField("quantityShipped",null,null,JspFunctions.QUANTITY));
                }
            }
            
        } else if ( mainSearch == 2 ){
            // Header searches always start with these columns and the merchandise/deposit amounts,
            // then add columns for reportOption 1 to 5.
            l.add(setCsvField("salesmanCode","salesman",null,null));
            l.add(setCsvField("customerCode"));
            
            l.add(setCsvField("invoiceDate"));
            l.add(setCsvField("InvoiceNumber"));
            
            l.add(setCsvField("orderType"));
            
            l.add(setCsvField("mdseAmt", "salesHistory.listhead.mdseAmt", null, JspFunctions.CURRENCY));            
            l.add(setCsvField("deposit", "salesHistory.listhead.deposit", null, JspFunctions.CURRENCY)); 
            
            if(this.includeProfitPercentFlag) {
                l.add(setCsvField("merchandiseCost", "salesHistory.listhead.merchandiseCost", null, JspFunctions.CURRENCY));
                l.add(setCsvField("profit", null, null, JspFunctions.CURRENCY));
                l.add(setCsvField("profitPercent", null, null, JspFunctions.PERCENT));
            }
            
            if( reportOption == 1) {
                l.add(setCsvField("commissionAmount", "salesHistory.listhead.commissionAmount", null, JspFunctions.CURRENCY));
            } else if( reportOption == 2 ) {
                l.add(setCsvField("orderCode"));
                l.add(setCsvField("shipToCode"));
                l.add(setCsvField("warehouseCode"));
                l.add(setCsvField("poNumber"));
            } else if( reportOption == 3) {
                l.add(setCsvField("shippedDate"));
                l.add(setCsvField("fobCode"));
                
                l.add(setCsvField("shipViaCode"));
                l.add(setCsvField("routeCode"));
                l.add(setCsvField("sequence"));
                l.add(setCsvField("freightAmount",null,null,JspFunctions.CURRENCY));
            } else if( reportOption == 4) {
                l.add(setCsvField("termsCode"));
                l.add(setCsvField("salesTax"));
                
                l.add(setCsvField("otherCharges",null,null,JspFunctions.CURRENCY)); 
                l.add(setCsvField("invoiceTotal", "salesHistory.listhead.invoiceTotal", null, JspFunctions.CURRENCY)); 
            } else if( reportOption == 5) {
                l.add(setCsvField("salesTax"));
                l.add(setCsvField("freightAmount",null,null,JspFunctions.CURRENCY));
                l.add(setCsvField("otherCharges",null,null,JspFunctions.CURRENCY)); 
                l.add(setCsvField("invoiceTotal", "salesHistory.listhead.invoiceTotal", null, JspFunctions.CURRENCY)); 
                l.add(setCsvField("commissionAmount", "salesHistory.listhead.commissionAmount", null, JspFunctions.CURRENCY));
            }
        }  
        setCsvFields(l);     
    }
    
    
    /**
     * Returns the margin percent of price over cost, formatted with the delegator's localized
     * percent format; e.g. 200 and 150 give 25.0 before formatting. A zero price yields 0.0, and a
     * null argument throws NullPointerException when unboxed.
     */
    public static String getTotalProfit(Double rTotalExtendedPrice,Double rTotalExtendedCost, GenericDelegator delegator) {
        
        double totalProfit = 0.0;
        
        if(rTotalExtendedPrice.doubleValue() != 0) {
            totalProfit = ((rTotalExtendedPrice - rTotalExtendedCost) * 100)/rTotalExtendedPrice;    
        }
        
        NumberFormat fmt = LocalizationUtils.getLocalizationUtils(delegator).getPercentFormat();
        
        return fmt.format(totalProfit);
    }
    
    /**
     * Same computation and formatting as getTotalProfit, applied to one group's figures.
     */
    public static String getGroupProfit(Double rGroupExtendedPrice, Double rGroupExtendedCost, GenericDelegator delegator) {
        
        double totalProfit = 0.0;
        
        if(rGroupExtendedPrice.doubleValue() != 0) {
            totalProfit = ((rGroupExtendedPrice - rGroupExtendedCost) * 100)/rGroupExtendedPrice;    
        }
        
        NumberFormat fmt = LocalizationUtils.getLocalizationUtils(delegator).getPercentFormat();
        
        return fmt.format(totalProfit);
    }
    
    
    /**
     * Computes price minus cost with no division and passes the result through the same percent
     * format.
     */
    public static String getProfit(Double rTotalExtendedPrice,Double rTotalExtendedCost, GenericDelegator delegator) {
        
        double profit = 0.0;
        
        
            profit = rTotalExtendedPrice - rTotalExtendedCost;    
        
        NumberFormat fmt = LocalizationUtils.getLocalizationUtils(delegator).getPercentFormat();
        
        return fmt.format(profit);
    }
    
    /**
     * Appends each element's string form followed by ", ", e.g. [a, b] gives "a, b, ". It
     * publishes the result as the querySet parameter, then clears query so the next call starts
     * empty.
     */
    public void setQuerySet(List l) {
        
        for(int count=0;count<l.size();count++){
            query = query + l.get(count) + ", ";
        }
        
        addParameter("querySet", query);
        query = "";
    }
    
    /**
     * Same joining and clearing as setQuerySet, published as the orderSet parameter.
     */
    public void setOrderSet(List l) {
        
        for(int count=0;count<l.size();count++){
            orderSet = orderSet + l.get(count) + ", ";
        }
        
        addParameter("orderSet", orderSet);
        orderSet = "";
    }
    
  

    
    /**
    * Sets which type of comment lines are required.
    */
    public void setIncludeComment(String value) {
      this.includeComment = value;
    }
    
    /**
    * Returns the type of comment lines required.
    */
    public String getIncludeComment() { return this.includeComment; }
    
    
    /**
     * When true, setReportFile picks the comment-only portrait template for detail searches, ahead
     * of any reportOption.
     */
    public void setDisplayCommentLineOnly(boolean ifOnly){
        this.ifDisplayCommentLineOnly = ifOnly;
    }
    
    public boolean getDisplayCommentLineOnly() {
        return this.ifDisplayCommentLineOnly;
    }
    
    
    
    
    
}
