package com.fenvovex.page.sa;

import com.fenvovex.page.SummaryPage;
import com.fenvovex.rules.BaseValue;
import com.fenvovex.rules.SalesHistoryDetailViewValue;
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

import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericEntityException;
import org.ofbiz.entity.condition.EntityConditionList;
import org.ofbiz.entity.condition.EntityJoinOperator;
import org.ofbiz.entity.model.DynamicViewEntity;
import org.ofbiz.entity.util.EntityFindOptions;
import org.ofbiz.entity.util.EntityListIterator;

public class SalesHistoryCursorPage extends SummaryPage {
  /** Constants */
  public static final int DETAIL_MODE = 1;
  public static final int RESULTS_MODE = 2;
  public static final int SUMMARIZE_MODE = 3;
  private int mode = DETAIL_MODE;
  
    public static final int DETAIL_TYPE = 0;
  public static final int SUMMARY_TYPE = 1;
  public static final int MAX_RESULT_SIZE = 50000;
  public static final int RANGE = 15;
  
  private String includeComment = "N";
  
  /** Map for drilling down */
  public List queryMapList = new ArrayList();
  /** Summary Field's Name */
  public String summaryField = "customerCode";
  /** Map for the totals*/
  public Map      totals = null;
  /** Search Option*/
  public int mainSearch = 1;
  /** Report Option */
  public int reportOption = 1;
  /** Display Option*/
  public int displayOption = 1;
  /** Sort Option*/
  public int sortOption = 1;
  /**Search Mode*/
  public String searchModeOption = "M";
  /** Query String*/
  public String query = "";
  /** Order set string*/
  public String orderSet = "";
  /** Display Menu Option*/
  public int displayMenuOption = 1;
  /** Profit From*/
  public double profitFrom = 0.00;
  /** Profit To*/
  public double profitTo = 0.00;
  /** Profit From flag*/
  public boolean profitFromIsSet = false;
  /** Profit To flag*/
  public boolean profitToIsSet = false;
  /** Flag for displaying Price */
  public boolean includePriceFlag = true;
  /** Flag for displaying unit and extended price */
  public boolean includeUnitExtPriceFlag = false;
  /** Flag for displaying profit percent */
  public boolean includeProfitPercentFlag = false;
  /** An arraylist for storing the summary list parameters*/
  private ArrayList summaryList = new ArrayList();
  /** An arraylist for storing the grouplist parameters*/
  private ArrayList groupList = new ArrayList();
  /** Query status */
  private QueryStatus queryStatus = new QueryStatus();
  /** Sorted fields */
  public String sortFields = "";
  /** Entity list iterator for cursor based SQL Query */
  private EntityListIterator eli = null;
  
  
  public EntityListIterator getEntityListIterator(){
    return this.eli;
  }
  
  public Map getTotals(){
    return totals;
  }
  
  /**
   * Override to set reportType, outputType and faxOk.
   * @see com.fenvovex.page.SummaryPage#setDelegator(org.ofbiz.entity.GenericDelegator)
   */
  public void setDelegator(GenericDelegator delegator){
    super.setDelegator(delegator);
    reportType="salesHistory";
    outputType="B";
    faxOk="Y";
  }
  
  public void setSortFields(String sort) {
    this.sortFields = sort;
  }
  
  public String getSortFields() {
    return this.sortFields;
  }
  
  public void setQueryStatus(){
    this.queryStatus.setListSizeLimit(MAX_RESULT_SIZE);
  }
  
  public void setQueryStatus(int size){
    this.queryStatus.setListSizeLimit(size);
  }
  
  public QueryStatus getQueryStatus(){
    return this.queryStatus;
  }
  
   /**
   * Clears the totals Map and initializes for new totals
   */
  public void clearTotals( )
  {
    // totals is null until this is called, and the addToTotal methods need it to have been called
    // first.
    totals = new HashMap();
  }
  
  /**
   * Adds a Double to the total, either as a start or as an increment
   */
  public void addToTotal(String field, Double am )
  {
    // A null amount leaves the total untouched; it neither starts the entry nor adds zero.
    if ( am != null )
      addToTotal( field, am.doubleValue( ) );
  }
  
   /**
   * Adds the amount to the total, either as a start or as an increment
   */
  public void addToTotal(String field, double am )
  {
    // The Double and Long overloads share one map, so a field name must always be totaled with the
    // same numeric type or the cast here fails.
    Double d = (Double)totals.get( field );
    if( d == null )
    {
      d = new Double(am);
    }
    else
    {
      d = new Double( am + d.doubleValue( ) );
    }
    totals.put( field , d );
  }
  
  
  public void addToTotal(String field, Long am )
  {
    if ( am != null )
      addToTotal( field, am.longValue( ) );
  }
  
  
  public void addToTotal(String field, long am )
  {
    Long d = (Long)totals.get( field );
    if( d == null )
    {
      d = new Long(am);
    }
    else
    {
      d = new Long( am + d.longValue( ) );
    }
    totals.put( field , d );
  }
  
  /**
   * Returns true if there are drill down values queryMaps in the queryMapList
   */
  public boolean getHaveHistory(){
    // At least two entries are needed to step back a level, because the last entry is the level
    // being shown.
    if( queryMapList.size() >= 2){
      return true;
    }
    return false;
  }
  
  /**Sets the summary fieldname*/
  public void setSummaryField(String summaryField) { 
    this.summaryField = summaryField;
  }
  /**Gets the summary field name*/
  public String getSummaryField() {
    return summaryField;
  }
  
  /**
   * Adds a queryMap to the history List. These queryMaps hold search criteria
   * so that drilldown can backup one level at a time.
   */
  public void addQueryMap( Map queryMap ){
    queryMapList.add( queryMap );
  }
  
  /**
   * Remove the last queryMap from the history List. Return the removed queryMap
   */
  public Map removeLastQueryMap( ){
    // Throws IndexOutOfBoundsException when the history is empty; getLastQueryMap returns null
    // instead.
    return (Map)queryMapList.remove( queryMapList.size()-1 );
  }
  
  /**
   * Clear the history List, get rid of all queryMaps
   */
  public void clearQueryMaps(){
    queryMapList = new ArrayList();
  }
  
  /**
   * Returns the last queryMap on the history List, or null if there aren't any left.
   */
  public Map getLastQueryMap(){
    if( queryMapList.size() > 0 )
      return (Map)queryMapList.get( queryMapList.size()-1 );
    else
      return null;
  }
  
  /**Determines whether Summarize Mode is selected or not*/
  public boolean getSummarizeMode(){
    if(getMode() == SUMMARIZE_MODE){
      return true;
    }
    return false;
  }
  
  /**Determines whether Detail Mode is selected or not*/
  public boolean getDetailMode(){
    if(getMode() == DETAIL_MODE){
      return true;
    }
    return false;
  }
  
  /**Determines whether Results Mode is selected or not*/
  public boolean getResultsMode(){
    if(getMode() == RESULTS_MODE){
      return true;
    }
    return false;
  }
  
  /**Returns the current mode*/
  public int getMode(){
    return this.mode;
  }
  
  /**Set the mode for the searchpage*/
  public void setMode(int mode){
    this.mode = mode;
  }
  
  /**Set the mainSearch mode for the searchpage*/
  public void setMainSearch(int option){
    this.mainSearch = option;
  }
  
  /**Get the mainSearch mode of the searchpage*/
  public int getMainSearch(){
    return mainSearch;
  }
  /**
   * Sorts the list according to the selected sort fields
   * @see com.fenvovex.page.SummaryPage#requiredSort(java.util.List)
   */
  public void requiredSort( List list ){
    MapComparator comparator = new MapComparator();
    List<SortField> sortFields = new LinkedList<SortField>( );
    //Detail Search Option
    if( mainSearch == 1 ){
      if( this.sortFields.equalsIgnoreCase("customerCode,invoiceDate") ){
        sortFields.add( new SortField( "customerCode", (short) 1 ) );
        sortFields.add( new SortField( "invoiceDate", (short) 1 ) );
      }else if( this.sortFields.equalsIgnoreCase("customerCode,itemCode") ){
        sortFields.add( new SortField( "customerCode", (short) 1 ) );
        sortFields.add( new SortField( "itemCode", (short) 1 ) );
      }else if( this.sortFields.equalsIgnoreCase("salesmanCode,customerCode,invoiceCode") ){
        sortFields.add( new SortField( "salesmanCode", (short) 1 ) );
        sortFields.add( new SortField( "customerCode", (short) 1 ) );
        sortFields.add( new SortField( "invoiceCode", (short) 1 ) );
      }else if( this.sortFields.equalsIgnoreCase("itemCode,customerCode") ){
        sortFields.add( new SortField( "itemCode", (short) 1 ) );
        sortFields.add( new SortField( "customerCode", (short) 1 ) );
      }else if( this.sortFields.equalsIgnoreCase("merchandiseClassCode,itemCode") ){
        sortFields.add( new SortField( "merchandiseClassCode", (short) 1 ) );
        sortFields.add( new SortField( "itemCode", (short) 1 ) );
      }else if( this.sortFields.equalsIgnoreCase("vendorCode,itemCode") ){
        sortFields.add( new SortField( "vendorCode", (short) 1 ) );
        sortFields.add( new SortField( "itemCode", (short) 1 ) );
      }else if( this.sortFields.equalsIgnoreCase("extendedPrice,itemCode") ){
        // Extended price is the only field sorted with direction 0; every other key uses 1.
        sortFields.add( new SortField( "extendedPrice", (short) 0 ) );
        sortFields.add( new SortField( "itemCode", (short) 1 ) );
      }else{  //If unexpected sort option found (Default case sort)
        sortFields.add( new SortField( "customerCode", (short) 1 ) );
        sortFields.add( new SortField( "invoiceDate", (short) 1 ) );
      }
      
      //Header Search Option
    }else if( mainSearch == 2){
      if( this.sortFields.equalsIgnoreCase("divisionCode,invoiceCode") ){
        sortFields.add( new SortField( "divisionCode", (short) 1 ) );
        sortFields.add( new SortField( "invoiceCode", (short) 1 ) );
      }else if( this.sortFields.equalsIgnoreCase("customerCode,divisionCode,invoiceCode") ){
        sortFields.add( new SortField( "customerCode", (short) 1 ) );
        sortFields.add( new SortField( "divisionCode", (short) 1 ) );
        sortFields.add( new SortField( "invoiceCode", (short) 1 ) );
      }else if( this.sortFields.equalsIgnoreCase("salesmanCode,customerCode") ){
        sortFields.add( new SortField( "salesmanCode", (short) 1 ) );
        sortFields.add( new SortField( "customerCode", (short) 1 ) );
      }else{  //If unexpected sort option found (Default case sort)
        sortFields.add( new SortField( "divisionCode", (short) 1 ) );
        sortFields.add( new SortField( "invoiceCode", (short) 1 ) );
      }
    }
    comparator.setFieldList( sortFields );
    Collections.sort(list, comparator);
  }
  
  /**
   * Override to add the report and display option parameters
   * @see com.fenvovex.page.SummaryPage#setCurrentList(java.util.List)
   */
  public void setCurrentList(List list){
    super.setCurrentList(list);
    //Format the date to display it accordingly
    SimpleDateFormat sdf1 = new SimpleDateFormat("MM/dd/yy hh:mm:ss"); 
    boolean option1=false;
    boolean option2=false;
    boolean option3=false;
    boolean option4=false;
    
    boolean detailReport= false;
    boolean summaryReport= false;
    boolean totalReport= false;
    
    //Determine the report option
    if( reportOption == 1 ){
      summaryReport = true;
    }else if( reportOption == 2 ){
      detailReport = true;
    }else if( reportOption == 3 ){
      totalReport = true;
    }
    
    //Determine the display option
    if( displayOption == 1 ){
      option1 = true;
    }else if( displayOption == 2 ){
      option2 = true;
    }else if( displayOption == 3 ){
      option3 = true;
    }else if( displayOption == 4 ){
      option4 = true;
    }
    
    //For Report files
    addParameter( "companyInfo", getCompanyInfo() );
    addParameter( "dateAndTime", sdf1.format( new Date() ) );
    addParameter( "includePrice", includePriceFlag );
    // Summary report mode forces unit and extended price on, overwriting whatever the check box
    // set.
    if( reportOption == 1 ){  //Summary Mode - display unit and extended price
      includeUnitExtPriceFlag = true;
    }
    addParameter( "includeUnitExtPrice", new java.lang.Boolean( includeUnitExtPriceFlag ) );
    addParameter( "includeProfitPercent", new java.lang.Boolean( includeProfitPercentFlag ) );
    addParameter( "includeUnitExtPriceOrProfit", new java.lang.Boolean( includeUnitExtPriceFlag || includeProfitPercentFlag ) );
    //Display Options
    addParameter( "option1", new java.lang.Boolean( option1 ) );
    addParameter( "option2", new java.lang.Boolean( option2 ) );
    addParameter( "option3", new java.lang.Boolean( option3 ) );
    addParameter( "option4", new java.lang.Boolean( option4 ) );
    //Report level
    addParameter( "detailReport", new java.lang.Boolean( detailReport ) );
    addParameter( "summaryReport", new java.lang.Boolean( summaryReport ) );
    addParameter( "totalReport", new java.lang.Boolean( totalReport ) );
  }
  
  
  /**Sets the respective report file name according to reportoption*/
  public void setReportFile(){
    //Item Search Case
    if( mainSearch == 1 ){
      // This detail-cost report is the default, used when the summary field matches none of the
      // names below.
      setReportFileName("saleshistoryDetail_detail_cost.jasper");
      
      if( reportOption == 1 || reportOption == 2 ){
        //Check the summary field and determine the proper report file
        if( summaryField.equals("customerCode") || summaryField.equals("extendedPrice")){
          setReportFileName("saleshistoryDetail_detail_cost.jasper");
          
        }else if( summaryField.equals("salesmanCode") ){            
          setReportFileName("saleshistoryDetail_detail_sales.jasper");
          
        }else if( summaryField.equals("itemCode") ){            
          setReportFileName("saleshistoryDetail_detail_item.jasper");
          
        }else if( summaryField.equals("merchandiseClassCode") ){            
          setReportFileName("saleshistoryDetail_detail_merch.jasper");
          
        }else if( summaryField.equals("vendorCode") ){            
          setReportFileName("saleshistoryDetail_detail_vendor.jasper");
        }
        
      //Just a summary of the whole list
      }else if( reportOption == 3 ){
        // Most report layouts switch landscape off, but the wide header list does not, so it keeps
        // whatever orientation was set before.
        setLandscape(false);
        setReportFileName("saleshistoryDetail_total.jasper");
        
      }       
    //Header Search Case
    }else if( mainSearch == 2 ){
      //Cost Information
      if(reportOption == 1){        
        setLandscape(false);
        setReportFileName("saleshistoryHeader_cost.jasper");
        
      //Purchase Order Information
      }else if(reportOption == 2){        
        setLandscape(false);
        setReportFileName("saleshistoryHeader_poinfo.jasper");
        
      //Shipping Information
      }else if(reportOption == 3){   
        setLandscape(false);
        setReportFileName("saleshistoryHeader_shipping.jasper");
        
      //Quick Total    
      }else if(reportOption == 4){   
        setLandscape(false);
        setReportFileName("saleshistoryHeader_total.jasper");
        
      //Header List 
      }else if(reportOption == 5){        
        setReportFileName("saleshistoryHeader_wide.jasper");
      }
    }
  } //setReportFile()  
  
   /**Gets the summary list parameter ArrayList*/
  public ArrayList getSummaryList(){
    return summaryList;
  }
  
  /**Gets the group list parameter ArrayList*/
  public ArrayList getGroupList(){
    return groupList;
  }
  
  /**
   * Sets the display menu option
   * @param report
   */
  public void setDisplayMenuOption(int report){
    // Search types 1 and 3 share the item menu, and any other value leaves the current menu option
    // unchanged.
    if( report == 1 || report == 3 ){ //Target item search option
      displayMenuOption = 1;
    }else if( report == 2 ){  //Header search option
      displayMenuOption = 2;
    }
  }
  
  /**
   * Returns the display menu option
   */
  public int getDisplayMenuOption(){
    return displayMenuOption;
  }
  
  /**
   * Sets the profit margin percentage
   */
  public void setProfitMargin( String profitMarginFrom, String profitMarginTo ){
    // The flags are only ever set to true in this method, so a bound given in an earlier call
    // still applies when a later call passes it blank.
    if( profitMarginFrom != null && profitMarginFrom.trim().length( ) != 0 ){
      // A non-numeric entry throws NumberFormatException from here, and the flag for that side is
      // then left unchanged.
      profitFrom = Double.parseDouble( profitMarginFrom );
      profitFromIsSet = true;
    }
    
    if( profitMarginTo != null && profitMarginTo.trim().length( ) != 0 ){
      profitTo = Double.parseDouble( profitMarginTo );
      profitToIsSet = true;
    }
    
    //Swap the from-range value if it is greater than the to-range value
    if( profitFromIsSet && profitToIsSet && profitFrom > profitTo ){ 
      double tempValue = profitFrom;
      profitFrom = profitTo;
      profitTo = tempValue;
    }
    
  }
  
  /**
   * Gets the profit margin "From" value
   */
  public double getProfitFrom(){
    return this.profitFrom;
  }
  
  /**
   * Gets the profit margin "To" value
   */
  public double getProfitTo(){
    return this.profitTo;
  }
  
  /**
   * Sets the report option field from search parameters
   * @param option
   */
  public void setReportOption(String option){
    // A null option throws NullPointerException, while an empty one keeps the previous value.
    if( option.length( )!= 0 ){
    this.reportOption = Integer.parseInt( option );
    }
  }
  
  /**Returns ther report option selected*/
  public int getReportOption(){
    return this.reportOption;
  }
  
  /**
   * Sets the Display options field from search parameters
   * @param option
   */
  public void setDisplayOption(String option){
    if( option.length( )!= 0 ){
      this.displayOption = Integer.parseInt( option );
    }
  }
  
  /**Returns ther Display option selected*/
  public int getDisplayOption(){
    return displayOption;
  }
  
  /**
   * Sets the Search Mode option field from search parameters
   * @param option
   */
  public void setSearchModeOption(String option){
    this.searchModeOption = option;
  }
  
  /**Returns ther search option selected*/
  public String getSearchModeOption(){
    return searchModeOption;
  }
  
  
  
  /**Sets the value of includeUnitExtPriceFlag check box parameter*/
  public void setIncludeUnitExtPriceFlag(String option){
    // Only an exact "Y" turns the flag on; any other value turns it off, and null throws.
    if(option.equals("Y")){
      includeUnitExtPriceFlag = true;
    }else{
      includeUnitExtPriceFlag = false;
    }
  }
  
  /**Gets the value of includeUnitExtPriceFlag check box parameter*/
  public boolean getIncludeUnitExtPriceFlag(){
    return includeUnitExtPriceFlag;
  }
  
  /**Sets the value of includeProfitPercentFlag check box parameter*/
  public void setIncludeProfitPercentFlag(String option){
    if(option.equals("Y")){
      this.includeProfitPercentFlag = true;
    }else{
      this.includeProfitPercentFlag = false;
    }
  }
  
  /**Gets the value of includeProfitPercentFlag check box parameter*/
  public boolean getIncludeProfitPercentFlag(){
    return includeProfitPercentFlag;
  }
    
  /**
   * Removes unpleasent records from list when profit margin % specified
   * Ref: Recreate the currentList in current paging list
   * @return the final list
   */
  public List recreateListForProfitMargin(List list){
    boolean deleteRow = false;
    double extendedPrice = 0.00;
    double extendedCost = 0.00;
    double profit = 0.00;
    BaseValue record;
    SalesHistoryDetailViewValue record1;
    double totalextpr =0.0;
    double totalextco =0.0;
    double extCost =0.0;
    double extPrice =0.0;
    
    // Rows are removed in place while iterating, so the loop index is stepped back after each
    // removal to keep the next row from being skipped.
    for(int count=0; count < list.size(); count++){
      deleteRow = false;
      record = (BaseValue)list.get(count);
      extendedPrice= record.getAsDouble( "extendedPrice" );
      extendedCost= record.getAsDouble( "extendedCost" );
      
      // Every element must be a SalesHistoryDetailViewValue; any other BaseValue makes this cast
      // throw ClassCastException.
      record1 = (SalesHistoryDetailViewValue)list.get(count);
      record1.setSummaryField(this.summaryField);
      record1.setReportOption(this.reportOption);
      
      extCost = record1.getAsDouble( "extendedCost" );
      extPrice = record1.getAsDouble( "extendedPrice" );  
      
      // The running totals include every row, even those removed below by the margin filter, so
      // "totalProfit" reflects the unfiltered list.
      totalextpr += extPrice;
      totalextco += extCost;      
      
      
      // A zero extended price counts as zero percent profit, which avoids dividing by zero; such a
      // row is still dropped when the range excludes zero.
      if( extendedPrice == 0 ){
        profit = 0;
      }else{
        // Profit is a margin percentage of price, for example a price of 200 and a cost of 150
        // give (200 - 150) * 100 / 200 = 25.
        profit = (extendedPrice - extendedCost ) * 100 / extendedPrice;
      }
      
      //From range validation
      if( profit < profitFrom && profitFromIsSet ){
        deleteRow = true;
      }
      //To range validation
      if( profit > profitTo && profitToIsSet ){
        deleteRow = true;
      }
      //Remove unnecessary data
      if( deleteRow ){
        list.remove(count);
        count--;
      }
    }
    
    double   totalProfit  = 0.00;
    if( totalextpr != 0 ){
      // The overall margin is computed from summed price and cost, not by averaging the per-row
      // percentages; it stays 0 when the summed price is 0.
      totalProfit = (( totalextpr-totalextco)*100)/totalextpr ;
    }
    addParameter( "totalProfit", totalProfit );    
    return list;
  }
  /**
   * Builds the group list from the current list, grouped by the summary field
   */
  public void setGroupList() {
    
    List list = getCurrentList();
    if (list == null) list = new LinkedList();
    
    BaseValue record1, record2;
    
    int groupCount = 0;
    int index = 0;
    
    // The group list is rebuilt from scratch on every call, and the current list is left sorted by
    // the summary field.
    groupList.clear();
    MapComparator comparator = new MapComparator();
    // The list is sorted by the summary field first, because group boundaries are found by
    // comparing each row with its neighbour and only equal values that sit next to each other form
    // one group.
    if (list.size() > 0 && summaryField != null) {
      comparator.setCompareKey(summaryField);
      comparator.setAssending(true);
      Collections.sort(list, comparator);
    }
    
    double totalextpr =0.0;
    double totalextco =0.0;
    double extCost =0.0;
    double extPrice =0.0;
    
    for ( int count = 0; count < list.size(); count++ ) {
      record1 = null;
      record2 = null;
      
      
      SalesHistoryDetailViewValue record = (SalesHistoryDetailViewValue)list.get(count);
      record.setSummaryField(this.summaryField);
      record.setReportOption(this.reportOption);
      
      extCost = record.getAsDouble( "extendedCost" );
      extPrice = record.getAsDouble( "extendedPrice" );  
      
      totalextpr += extPrice;
      totalextco += extCost;      
      
      
      
      // check if we are at the last row. make sure record2 is not null in any case.
      if ( count == list.size() - 1) {
        record1 = (BaseValue)list.get(count);
        if ( list.size() == 1 )
          record2 = (BaseValue)list.get(count);
        else
          record2 = (BaseValue)list.get(count - 1);
      } else {
        record1 = (BaseValue)list.get(count);
        if ( list.size() == 1 )
          record2 = (BaseValue)list.get(count);
        else
          record2 = (BaseValue)list.get(count + 1);
      }
      
      // now record1 and record2 are set.
      groupCount ++;
      index ++;
      
      try {
        
        Object valueObj1 = record1.getOriginalDbValue(summaryField);
        Object valueObj2 = record2.getOriginalDbValue(summaryField);
        
        String value1 = "";
        String value2 = "";
        
        if(valueObj1 != null)
          value1 = valueObj1.toString();
        
        if(valueObj2 != null)
          value2 = valueObj2.toString();
        
        // A group closes when the next value differs or on the last row; "groupCount" holds the
        // row count of the closed group and "listIndex" the 1-based position of its last row.
        if(!value1.equals(value2) || count == list.size() - 1) {
          
          Map Item = new HashMap(3);
          
          // A null summary value is recorded as a null "groupField"; for comparison it is treated
          // the same as an empty string, so null and empty values fall into one group.
          if (record1 != null && record1.getOriginalDbValue(summaryField) != null)
            Item.put("groupField", record1.getOriginalDbValue(summaryField).toString());
          else
            Item.put("groupField", null);
          Item.put("groupCount", groupCount);
          Item.put("listIndex", index);
          groupList.add(Item);
          
          groupCount = 0; 
        }
      } catch (NullPointerException e) {
        System.out.println("Error" + e.getMessage());
        e.printStackTrace();
      }
    }
  } 
  
  public void setSummaryTotals(){
    
    // Totals are reset first, so each call reflects only the current list.
    clearTotals();
    List list = getCurrentList();  
    BaseValue record;
    
    for(int count=0; count < list.size(); count++){
      record = (BaseValue)list.get(count);
      if(getMainSearch() == 1){
        // Unboxing in the comparison below throws NullPointerException when the price is null,
        // even though addToTotal skips null values.
        Double totalExtendedCost = record.getAsDouble("totalExtendedCost");
        Double totalExtendedPrice = record.getAsDouble("totalExtendedPrice");
        addToTotal("totalExtendedCost", totalExtendedCost );
        addToTotal("totalExtendedPrice", totalExtendedPrice );
        addToTotal("totalQuantityShipped", record.getAsDouble("totalQuantityShipped") );
        // A row adds to the profit total only when its price is positive, so the "totalProfit"
        // total is a sum of per-row percentages over those rows.
        if( totalExtendedPrice > 0 ){
          Double totalProfit = (( totalExtendedPrice - totalExtendedCost )*100) / totalExtendedPrice ;
          addToTotal("totalProfit", totalProfit );
        }
        addToTotal("totalCount", record.getAsLong("totalCount") );
      }else{
        addToTotal("totalCharges", record.getAsDouble("totalCharges") );
        addToTotal("totalFreightAmount", record.getAsDouble("totalFreightAmount") );
        addToTotal("totalInvoiceTotal", record.getAsDouble("totalInvoiceTotal") );
        addToTotal("totalCount", record.getAsLong("totalCount") );
      }
    }
  }
 
    /**
   * Overrides the setall csv fields to set the proper headers
   */
  public void setAllCsvFields(){
    List list = new ArrayList();
    
    //Target Item Case
    if( mainSearch == 1 ){    
      if(reportOption == 1){
        //Salesman Code(Change based along with sorting)
        list.add( setCsvField( "salesmanCode", "salesman", null, null ) );
        //Customer Code
        list.add( setCsvField( "customerCode" )) ;
        //Customer Name
        list.add( setCsvField( "customerName" ) ); 
        
        //Invoice Number
        list.add( setCsvField( "InvoiceNumber" ) );
        //Invoice Date
        list.add( setCsvField( "invoiceDate" ) );
        //Item Code
        list.add( setCsvField( "itemCode" ) );  
        
        // In summary mode each display option adds its own set of trailing columns after the
        // shared identifying columns.
        if(displayOption == 1){
          list.add( setCsvField( "merchandiseClassCode" ) );  
          //Warehouse Code
          list.add( setCsvField( "warehouseCode" ) );
          //Item Quantity 
          list.add( setCsvField( "quantityShipped" ));
          //Extended Price
          list.add( setCsvField( "extendedPrice", null, null, JspFunctions.CURRENCY ) );
        }else if( displayOption == 2 ){
          list.add( setCsvField( "merchandiseClassCode" ) );         
          //Warehouse Code
          list.add( setCsvField( "warehouseCode" ) );
          //Item Quantity 
          list.add( setCsvField( "quantityShipped" ));
          //Unit Price
          list.add( setCsvField( "unitPrice", null, null, JspFunctions.CURRENCY ) );
        }else if( displayOption == 3 ){
          //Item Quantity 
          list.add( setCsvField( "quantityShipped" ));
          //Extended Price
          list.add( setCsvField( "extendedPrice", null, null, JspFunctions.CURRENCY ) );
          //Extended Cost
          list.add( setCsvField( "extendedCost", null, null, JspFunctions.CURRENCY ) ); 
          //Profit Amount
          list.add( setCsvField( "profit", null, null, JspFunctions.CURRENCY ) );
        }else if( displayOption == 4 ){
          list.add( setCsvField( "itemDescription" ) );
          //Item Quantity 
          list.add( setCsvField( "quantityShipped" ));
        }
        //Show Price (Extended Price and Unit Price) & Profit Percent
      }else if(reportOption == 2){ 
        
        //Item        
        if(displayOption == 1){  
          //Salesman Code
          list.add( setCsvField( "salesmanCode" ));
          //Customer Code & Name
          list.add( setCsvField( "customerCode" ) );      
          list.add( setCsvField( "customerName" ) );  
          //Invoice Number, Invoice Date    
          list.add( setCsvField( "InvoiceNumber" ) );
          list.add( setCsvField( "invoiceDate" ));
          
          list.add( setCsvField( "itemCode" ));
          list.add( setCsvField( "itemDescription" ));
          //Merch Class Code & Warehouse Code
          list.add( setCsvField( "merchandiseClassCode" ) );
          list.add( setCsvField( "warehouseCode" ));
          //Quantity Shipped
          list.add( setCsvField( "quantityShipped" ));
          //Unit Price And Extended Price (Show only if checked)
          if(includeUnitExtPriceFlag){
            list.add( setCsvField( "unitPrice", null, null, JspFunctions.CURRENCY ) );
            list.add( setCsvField( "extendedPrice", null, null, JspFunctions.CURRENCY ) );
          }
          //Extended Cost And Profit (Show only if checked)
          if(includeProfitPercentFlag){
            list.add( setCsvField( "extendedCost", null, null, JspFunctions.CURRENCY ) );
            list.add( setCsvField( "profit", null, null, JspFunctions.CURRENCY ) );
          }
          
        //Invoice        
        }else if(displayOption == 2){  
          //Salesman Code
          list.add( setCsvField( "salesmanCode" ));
          //Customer Code & Name
          list.add( setCsvField( "customerCode" ) );      
          list.add( setCsvField( "customerName" ) );
          //Invoice Number, Invoice Date    
          list.add( setCsvField( "InvoiceNumber" ) );
          list.add( setCsvField( "invoiceDate" ));
          
          list.add( setCsvField( "itemCode" ));
          list.add( setCsvField( "itemDescription" ));
          //Merch Class Code & Warehouse Code
          list.add( setCsvField( "merchandiseClassCode" ) );
          list.add( setCsvField( "warehouseCode" ));
          //Quantity Shipped
          list.add( setCsvField( "quantityShipped" ));
          //Extended Cost And Profit (Show only if checked)
          if(includeProfitPercentFlag){
            list.add( setCsvField( "extendedCost", null, null, JspFunctions.CURRENCY ) );
            list.add( setCsvField( "profit", null, null, JspFunctions.CURRENCY ) );
          }
          //Unit Price And Extended Price (Show only if checked)
          if(includeUnitExtPriceFlag){
            list.add( setCsvField( "unitPrice", null, null, JspFunctions.CURRENCY ) );
            list.add( setCsvField( "extendedPrice", null, null, JspFunctions.CURRENCY ) );
          }
          
        //Cost        
        }else if(displayOption == 3){  
          //Salesman Code
          list.add( setCsvField( "salesmanCode" ));
          //Invoice Date    
          list.add( setCsvField( "invoiceDate" ));
          //Customer Name
          list.add( setCsvField( "customerName" ) );
          
          list.add( setCsvField( "itemCode" ));
          list.add( setCsvField( "itemDescription" ));
          //Quantity Shipped
          list.add( setCsvField( "quantityShipped" ));
          //Unit Price And Extended Price (Show only if checked)
          if(includeUnitExtPriceFlag){
            list.add( setCsvField( "unitPrice", null, null, JspFunctions.CURRENCY ) );
            list.add( setCsvField( "extendedPrice", null, null, JspFunctions.CURRENCY ) );
          }
          //Extended Cost And Profit (Show only if checked)
          if(includeProfitPercentFlag){
            list.add( setCsvField( "extendedCost", null, null, JspFunctions.CURRENCY ) );
            list.add( setCsvField( "profit", null, null, JspFunctions.CURRENCY ) );
          }
          
        //Salesman
        }else if(displayOption == 4){  
          //Sales Fields
          list.add( setCsvField( "salesmanCode" ));
          list.add( setCsvField( "customerCode" )) ;
          list.add( setCsvField( "customerName" ) ); 
            
          //Invoice Number, Invoice Date    
          list.add( setCsvField( "InvoiceNumber" ) );
          list.add( setCsvField( "invoiceDate" ));
          //Item Fields  
          list.add( setCsvField( "itemCode" ));
          list.add( setCsvField( "itemDescription" ));
          //Merch Class Code & Warehouse Code
          list.add( setCsvField( "merchandiseClassCode" ) );
          list.add( setCsvField( "warehouseCode" ));
          //Quantity Shipped
          list.add( setCsvField( "quantityShipped" ));
          //Unit Price And Extended Price (Show only if checked)
          if(includeUnitExtPriceFlag){
            list.add( setCsvField( "unitPrice", null, null, JspFunctions.CURRENCY ) );
            list.add( setCsvField( "extendedPrice", null, null, JspFunctions.CURRENCY ) );
          }
          //Commission Amount
          list.add( setCsvField( "commissionAmount", null, null, JspFunctions.CURRENCY ) );
          //Commission Percent
          list.add( setCsvField( "commissionPercent", null, null, JspFunctions.CURRENCY ) );
        }
      }else if( reportOption == 3 ){
        //Salesman Code(Change based along with sorting)
        list.add( setCsvField( "salesmanCode", "salesman", null, null ) );
        //Customer Code
        list.add( setCsvField( "customerCode" )) ;
        //Customer Name
        list.add( setCsvField( "customerName" ) ); 
        
        //Invoice Number
        list.add( setCsvField( "InvoiceNumber" ) );
        //Invoice Date
        list.add( setCsvField( "invoiceDate" ) );
        //Item Code
        list.add( setCsvField( "itemCode" ) );  
        
        if(displayOption == 1){
          list.add( setCsvField( "merchandiseClassCode" ) );  
          //Warehouse Code
          list.add( setCsvField( "warehouseCode" ) );
          //Item Quantity 
          list.add( setCsvField( "quantityShipped" ));
          //Extended Price
          list.add( setCsvField( "extendedPrice", null, null, JspFunctions.CURRENCY ) );
        }else if( displayOption == 2 ){
          list.add( setCsvField( "merchandiseClassCode" ) );         
          //Warehouse Code
          list.add( setCsvField( "warehouseCode" ) );
          //Item Quantity 
          list.add( setCsvField( "quantityShipped" ));
          //Unit Price
          list.add( setCsvField( "unitPrice", null, null, JspFunctions.CURRENCY ) );
        }else if( displayOption == 3 ){
          //Item Quantity 
          list.add( setCsvField( "quantityShipped" ));
          //Extended Price
          list.add( setCsvField( "extendedPrice", null, null, JspFunctions.CURRENCY ) );
          //Extended Cost
          list.add( setCsvField( "extendedCost", null, null, JspFunctions.CURRENCY ) ); 
          //Profit Amount
          list.add( setCsvField( "profit", null, null, JspFunctions.CURRENCY ) );
        }else if( displayOption == 4 ){
          list.add( setCsvField( "itemDescription" ) );
          //Item Quantity 
          list.add( setCsvField( "quantityShipped" ));
        }
      }
      
    //If header List    
    }else if( mainSearch == 2 ){     
      //Sequence of Fields listed on the page
      //Salesman Code(Change based along with sorting)
      list.add( setCsvField( "salesmanCode", "salesman", null, null ) );
      // Customer Code
      list.add( setCsvField( "customerCode" ) );
      // Invoice Date
      list.add( setCsvField( "invoiceDate" ) );  
      // Invoice Number
      list.add( setCsvField( "InvoiceNumber" ) );  
      // Order Type
      list.add( setCsvField( "orderType" ) );
      // Merchandise Amount
      list.add( setCsvField( "mdseAmt", "salesHistory.listhead.mdseAmt", null, JspFunctions.CURRENCY ) );
      
      // Display cost and profit information if asked
      if(reportOption == 1){  
        // Merchandise cost (Show only if checked)
        if(includeProfitPercentFlag){
          // Merchandise Cost
          list.add( setCsvField( "merchandiseCost", "salesHistory.listhead.merchandiseCost", null, null ) );
          // Gross Profit
          list.add( setCsvField( "profit", null, null, JspFunctions.CURRENCY ) );
          // Gross Profit Percent
          list.add( setCsvField( "profitPercent", null, null, JspFunctions.CURRENCY ) );      
        }
        //Commission Amount
        list.add( setCsvField( "commissionAmount", "salesHistory.listhead.commissionAmount", null, JspFunctions.CURRENCY ) );
        
      //Purchase Order Information
      }else if(reportOption == 2){      
        //Order Code
        list.add( setCsvField( "orderCode" ) );
        // Ship To Code
        list.add( setCsvField( "shipToCode" ) );
        // Warehouse Code
        list.add( setCsvField( "warehouseCode" ) );
        // P.O Number
        list.add( setCsvField( "poNumber" ) );
        
      //Shipping Information
      }else if(reportOption == 3){     
        //Shipping Date
        list.add( setCsvField( "shippedDate" ) );
        // FOB Code
        list.add( setCsvField( "fobCode" ) );
        // Ship Via Code
        list.add( setCsvField( "shipViaCode" ) );
        // Route Code
        list.add( setCsvField( "routeCode" ) );
        // Sequence
        list.add( setCsvField( "sequence" ) );
        // Freight amount
        list.add( setCsvField( "freightAmount", null, null, JspFunctions.CURRENCY ) );
        
      //Quick Total    
      }else if(reportOption == 4){ 
        //Terms Code
        list.add( setCsvField( "termsCode" ) );
        //Sales Tax
        list.add( setCsvField( "salesTax" ) );
        //Other Charges
        list.add( setCsvField( "otherCharges" ) );
        //Invoice Total
        list.add( setCsvField( "invoiceTotal", "salesHistory.listhead.invoiceTotal", null, JspFunctions.CURRENCY ) );
        
      //Header List 
      }else if(reportOption == 5){        
        //Sales Tax
        list.add( setCsvField( "salesTax" ) );
        //Freight Amount
        list.add( setCsvField( "freightAmount", null, null, JspFunctions.CURRENCY ) );
        //Other Charges
        list.add( setCsvField( "otherCharges" ) );
        //Invoice Total
        list.add( setCsvField( "invoiceTotal", "salesHistory.listhead.invoiceTotal", null, JspFunctions.CURRENCY ) );
        //Commission Amount
        list.add( setCsvField( "commissionAmount", "salesHistory.listhead.commissionAmount", null, JspFunctions.CURRENCY ) );
        
        //Show Cost And Profit Information if checked
        if(includeProfitPercentFlag){
          // Merchandise Cost
          list.add( setCsvField( "merchandiseCost", "salesHistory.listhead.merchandiseCost", null, JspFunctions.CURRENCY ) );
          //Profit
          list.add( setCsvField( "profit", null, null, JspFunctions.CURRENCY ) );
          //Profit Percent
          list.add( setCsvField( "profitPercent", null, null, JspFunctions.CURRENCY ) );      
        }
      }
    }
    
    setCsvFields( list );
  }
  
  /**
   * Calculates Total Profit for the given extended price and cost
   * @param rTotalExtendedPrice
   * @param rTotalExtendedCost
   * @return the formatted profit percentage
   */
  public static String getTotalProfit(Double rTotalExtendedPrice, Double rTotalExtendedCost,	GenericDelegator	delegator ){
	    double totalProfit = 0.00;
	    
	    // A zero price yields a 0 percent result; a null price or cost throws NullPointerException
	    // when it is unboxed.
	    if( rTotalExtendedPrice.doubleValue( ) != 0 ){
		      totalProfit = (( rTotalExtendedPrice-rTotalExtendedCost)*100)/rTotalExtendedPrice ;
		    }	    
	    NumberFormat fmt = LocalizationUtils.getLocalizationUtils( delegator ).getPercentFormat();
	    return fmt.format( totalProfit );
	  }
  
  public static String getGroupProfit(Double rGroupExtendedPrice, Double rGroupExtendedCost,	GenericDelegator	delegator ){
	    double totalProfit = 0.00;
	    
	    if( rGroupExtendedPrice.doubleValue( ) != 0 ){
		      totalProfit = (( rGroupExtendedPrice-rGroupExtendedCost)*100)/rGroupExtendedPrice ;
		    }	    
	    NumberFormat fmt = LocalizationUtils.getLocalizationUtils( delegator ).getPercentFormat();
	    return fmt.format( totalProfit );
	  }
  
    public static String getProfit(Double rTotalExtendedPrice, Double rTotalExtendedCost,	GenericDelegator	delegator ){
	    double profit = 0.00;
	    // This is a plain price minus cost, though it is still passed through the percent format.
	    profit = ( rTotalExtendedPrice-rTotalExtendedCost);
	    NumberFormat fmt = LocalizationUtils.getLocalizationUtils( delegator ).getPercentFormat();
	    return fmt.format( profit );
	  }
    
    
  /**Set the query set information to be displayed*/
  public void setQuerySet( List list ){
    for(int count=0; count < list.size(); count++){
      // Each entry is followed by ", ", so the text passed on ends with a trailing separator.
      query += list.get( count ) + ", ";
     }    
    addParameter( "querySet", query );
    // The field is cleared after use so the next call does not append to the earlier text.
    query = "";
   }
   /**Set the Order set information to be displayed*/
  public void setOrderSet( List list ){
    for(int count=0; count < list.size(); count++){
      orderSet += list.get( count ) + ", ";
     }
    addParameter( "orderSet", orderSet );
    // Cleared for the same reason, so repeated calls do not build up earlier entries.
    orderSet = "";
  }

    /**
     * Sets the includeComment value
     * @param value
     */
  public void setIncludeComment( String value ){
    includeComment = value;
  }
  
    /**
     * Gets the includeComment value
     */
  public String getIncludeComment( ){
    return includeComment;
  }
  
    /**
   * Get Partial List from a Cursor
   *
   * @param dve  -> Dynamic View Entity
   * @return  Partial List to be displayed to the page
   */  
  public List getPartialResultList( DynamicViewEntity dve, List conditions, List fieldsToSelect, List orderBy ) throws GenericEntityException {    
    
    EntityFindOptions efo = new EntityFindOptions();
    /** Using these options, SQL will always scroll forward and backward on result set */
    efo.setResultSetType( EntityFindOptions.TYPE_SCROLL_INSENSITIVE );
    EntityConditionList ecl = null;
    List salesHistoryList = null;
    ecl = new EntityConditionList( conditions, EntityJoinOperator.AND );
    // Any iterator from an earlier search is closed before a new one replaces it, so each page
    // holds at most one open cursor at a time.
    if( eli != null ){
    	eli.close( );
    }
    eli = getDelegator().findListIteratorByCondition( dve, ecl, null, fieldsToSelect, orderBy, efo );
    eli.setFetchSize( RANGE );
    // Fetches only the first page of RANGE rows (15) starting at row 1; later pages are read from
    // the same open iterator, which is why it is kept in a field and also stored under "eli".
    salesHistoryList = eli.getPartialList( 1, RANGE );
    put( "eli", eli );
    // "start" is 1-based and becomes 0 when the query returned no rows; both "start" and "end" are
    // stored as strings.
    put( "start", "" + ( salesHistoryList.size() == 0 ? 0 : 1 ) );
    // "end" is the smaller of the rows returned and RANGE, so a search with 7 matches gives start
    // 1 and end 7, and one with 40 gives start 1 and end 15.
    put( "end", "" + ( salesHistoryList.size() < RANGE ? salesHistoryList.size() : RANGE ) );        
    return salesHistoryList;
  }
  
}
