/*
 * Backs the physical inventory screens. It hands out run and selection ids from the PhysicalInvLog
 * table, reads count, addendum, item and warehouse item rows, and turns them into three kinds of
 * Jasper report data: count sheets, reconciliation reports and update reports. Each report kind
 * keeps two structures: an id list of maps, one per run/selection pair, and one flat list of row
 * maps shared by all pairs. Adding a pair's rows appends them and writes startIndex and endIndex
 * into that pair's map, so each pair later reads its rows back as a subList slice. The code relies
 * on this order: clear the id list and row list, add the pairs, add each pair's rows using that
 * pair's position in the id list, and only then build parameters and call setReportFile. For
 * updates, updateItemCount sends each pair's slice to the itemOnHandQuantityUpdate service and
 * marks the pair with ifUpdateSuccess, which the update batch report reads to skip failed pairs.
 */
package com.fenvovex.page.ic;

import com.fenvovex.page.GroupSummaryPage;
import com.fenvovex.page.Page;
import com.fenvovex.rules.BaseValue;
import com.fenvovex.util.DatabaseUtil;
import com.fenvovex.util.FeedBack;
import com.fenvovex.util.FeedBackMessage;
import com.fenvovex.util.JspFunctions;
import com.fenvovex.util.MiscUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import net.sf.jasperreports.engine.JRException;

import org.ofbiz.base.util.UtilMisc;
import org.ofbiz.entity.GenericEntityException;
import org.ofbiz.entity.GenericValue;
import org.ofbiz.entity.model.DynamicViewEntity;
import org.ofbiz.service.GenericDispatcher;
import org.ofbiz.service.GenericServiceException;

/**
 * Keeps report state in instance fields between calls, so one instance must carry a whole clear,
 * add, build and print sequence for a report kind.
 */
public class PhysicalInventoryPage extends Page{
	/**
	 * Run and selection of the log record being viewed; only the viewing setters and getters below
	 * touch them.
	 */
	public long runId_view;
	public long selectionId_view;
	public long runId_cur;
  public long selectionId_cur;
  
	/**
	 * Status and error texts are public static and not final, so a change made through one page is
	 * seen by every page.
	 */
	public static String checkSelectedStatusFail="Not in \"Selected\" state";
	public static String checkInitializedStatusFail="Not Initialized yet";
	public static String checkPrintedStatusFail="Not Printed yet";
  
	public static String alreadyInitializedMsg="Already Initialized, Can't be initialized again!";
	public static String cannotFindPhilogRecord="Can't find the record in PHILOG table";
	public static String noMatchingItemCanBeFoundMsg="Item not found";
	public static String noMatchingWarehouseItemCanBeFoundMsg="No items found in selection";
	public static String noMatchingRecordCanBeFoundMsg="No Matching Record Can Be Found";
	public static String recordAlreadExistMsg="All Items in selection exist in other RUNS";
	public static String invalidStatusForCountPosting="Invalid Status.  Status must be Initialized or Counted";
	//misc
  public static SimpleDateFormat simpleDateformatter=new SimpleDateFormat("MM/dd/yy");
  /**
   * The hh pattern gives a 12-hour clock with no AM/PM marker, so a morning time and an evening
   * time print the same hour.
   */
  public static SimpleDateFormat dateAndTimeFormatter=new SimpleDateFormat("MM/dd/yy hh:mm:ss");
  /**
   * Year and month formatters are only the fallbacks used when company info cannot supply the AR
   * fiscal year or period.
   */
  public static SimpleDateFormat simpleYearformatter=new SimpleDateFormat("yyyy");
  public static SimpleDateFormat simplePeriodformatter=new SimpleDateFormat("MM");
  
  public static String countSheetPageTitle="PI COUNT SHEET";
  public static String updateReportPageTitle="PI Update Report";
  public static String reconciliationReportPageTitle="PI Reconciliation Report";
  
  /**
   * Sort codes stored in the selectedOrdering column of PhysicalInvLog; setSortOptionForPrintCount
   * accepts only 1 through 8 and falls back to sortByItem otherwise.
   */
  public static int sortByLocationAndItem=1;
  public static int sortByItem=2;
  public static int sortByMerchandiseClassAndItem=3;
  public static int sortByVendorAndItem=4;
  public static int sortByLocationAndAlphaSequence=5;
  public static int sortAlphaSequence=6;
  public static int sortByMerchandiseClassAndAlphaSequence=7;
  public static int sortByVendorAndAlphaSequence=8;
  
  //parameters for create count sheet
  private String defaultCountedDate=simpleDateformatter.format(new Date());
  /**
   * Default count of blank addendum lines that getAddendumList produces when addendum printing is
   * switched on.
   */
  private Integer defaultAddendumLength=23;
  
  private int printCountSortOption=sortByItem;
  /**
   * Holds the batch code of the last batch report run, copied from getBatchCode after
   * setDataSourceForCertainBatchReport finishes.
   */
  private long piReportBatchCode=0l;
  /**
   * Null means no explicit choice, and getPrinterCode then returns the default printer code.
   */
  private String printerCode=null;
  /**
   * Name of the WarehouseItem cost column picked by the last getInventoryCostMethod call.
   */
  private String inventoryCostFieldName="";
  //info needed by report
  private List printCountList;
  private Boolean printDescription2ForCountSheet=true;
  private String countedDate=defaultCountedDate;
  private Boolean ifPrintAddendum=false;
  private Integer addendumLength=defaultAddendumLength;
  private String updateFiscalYear;
  private String updateFiscalPeriod;
  private Boolean ifDeleteAfterUpdate;
  /**
   * Maps with runId, selectionId and ifReprint, to which addOneCountSheet adds startIndex and
   * endIndex.
   */
  private List countSheetRunSelIdList=null;
  private List addendumList=null;
  /**
   * Update pairs; each map gains startIndex, endIndex and later ifUpdateSuccess from
   * updateItemCount.
   */
  private List updateRunSelIdList=null;
  private List updateReportList=null;
  /**
   * Maps a "runId-selectionId" key to a "start-end" index string, for example "5-2" to "0-12",
   * used by getOneUpdateData.
   */
  private Map updateListIndexMap=null;
  /**
   * Reconciliation counterparts of the update structures, filled by addOneRunToReconciliationList
   * and read by getOneReconciliationReport and the batch printer.
   */
  private List reconciliationRunSelIdList=null;
  private List reconciliationReportList=null;
  private Map reconciliationListIndexMap=null;
  //utility method for creating RUN/Selection ID
  public long getNextAvailableRunId(){
  	long runId=0;
  	try{
  		List philogLst = getDelegator().findAll("PhysicalInvLog");
  		// Handles the empty table first, because the max query below would give no usable maxRunId
  		// on an empty table.
  		if(philogLst.size()==0){
  			runId=1;
  			return runId;
        }
  	}catch(GenericEntityException gee){
  		System.out.println("exception, can not find philog list in getNextAvailableRunId");
  	}
  
  	// The view aliases runId with the max function, so the query returns one row whose maxRunId is
  	// the highest run number.
  	DynamicViewEntity dve = new DynamicViewEntity();
  	dve.addMemberEntity("PIL", "PhysicalInvLog");
    dve.addAlias("PIL", "maxRunId", "runId", "maxRunId", Boolean.FALSE, Boolean.FALSE, "max");
    LinkedList fieldsToSelectList = new LinkedList();
    fieldsToSelectList.add("maxRunId");
    Map getListMap = new HashMap();
    getListMap.put("dve", dve);
    getListMap.put("fieldsToSelect", fieldsToSelectList);
    DatabaseUtil databaseUtil = this.getDatabaseUtil();
    try{
	    List runs = databaseUtil.getList(getListMap);
	    System.out.println("\nruns size is:"+runs.size()+" runs are: "+runs);
        BaseValue runRec=(BaseValue)runs.get(0);
        runId=(((Long)runRec.get("maxRunId")).longValue())+1;
    }catch(GenericEntityException gee){
    	gee.printStackTrace();
    }
    return runId;
  }
  
  /**
   * Scans every log row of the given run and returns the highest selectionId plus one. Selections
   * 1 and 4 give 5, no rows give 1, and a lookup failure gives 0.
   */
  public long getNextMaxSelectionId(long runId){
	  	long selectionId=0;
	  	try{
	  		List philogValLst = getDelegator().findByAnd("PhysicalInvLog", UtilMisc.toMap("runId", new Long(runId)));
	  		if(philogValLst.size()==0){
	  			selectionId=1;
	        }else{
	        	// The scan starts at 1, so any run that already has rows gets a result of at least
	        	// 2.
	        	long maxSelId=1;
	        	for(int i=0;i<philogValLst.size();i++){
	        		long selId_tmp=((Long)((BaseValue)philogValLst.get(i)).get("selectionId")).longValue();
	        		if(selId_tmp>maxSelId){
	        			maxSelId=selId_tmp;
	        		}
	        	}
	        	selectionId=maxSelId+1;
	        }
	  	}catch(GenericEntityException gee){
	  		gee.printStackTrace();
	  	}
	    return selectionId;
	  }
  
  /**
   * Date and time come from company info, not the JVM clock.
   */
  public java.sql.Date getCreationDateTime(){
  	return this.getCompanyInfo().getTodayCurrentDateAndTime();
  }
  
  /**
   * Uses the session operator's loginName, or the literal "unknow" when there is no session or
   * operator.
   */
  public String getOperatorName(){
  	if(this.getSessionInfo() != null && this.getSessionInfo().getOperator() != null){
  		   return this.getSessionInfo().getOperator().getString("loginName");
  	}else{
  		   return "unknow";
  	}
  }
  
  /**
   * Reads primaryCostingMethod from the first IcCoin2 row, trimmed and case-insensitive. S maps to
   * standardCost, A to averageCost, and L or any other code to lastCost; for example " a " yields
   * averageCost. The chosen name is also stored in inventoryCostFieldName, and the report builders
   * use it as a WarehouseItem field name.
   */
  public String getInventoryCostMethod(){
	  String costMethod="";
	  String costFieldName="lastCost";
	  try{
		  List iccoin2Lst=getDelegator().findAll("IcCoin2");
		  BaseValue iccoin2Val=(BaseValue)iccoin2Lst.get(0);
		  costMethod=((String)iccoin2Val.getString("primaryCostingMethod")).trim();
		  if (costMethod.equalsIgnoreCase("S")){
			  costFieldName="standardCost";
		  }else if(costMethod.equalsIgnoreCase("A")){
			  costFieldName="averageCost";
		  }else if(costMethod.equalsIgnoreCase("L")){
			  costFieldName="lastCost";
		  }
	  }catch(GenericEntityException gee){
		  gee.printStackTrace();
	  }
	  inventoryCostFieldName=costFieldName;
	  return costFieldName;
  }

  /**
   * Looks up the log record by its runId/selectionId key and returns its warehouseCode, or null
   * when the lookup throws.
   */
  public String getWarehouseCode(Long runId, Long selectionId){
	  String warehouseCode;
	  try{
		GenericValue philogVal=getDelegator().findByPrimaryKey("PhysicalInvLog", UtilMisc.toMap("runId", runId, "selectionId", selectionId));
		warehouseCode=philogVal.getString("warehouseCode");
	  }catch(GenericEntityException gee){
		  System.out.println("can't find philog record for count sheet");
		  return null;
	  }
	  return warehouseCode;
  }
  
  /**
   * Returns the Warehouse name for a code, or null when the lookup throws.
   */
  public String getWarehouseName(String warehouseCode){
	  String warehouseName;
	  try{
		  GenericValue warehouseVal=getDelegator().findByPrimaryKey("Warehouse", UtilMisc.toMap("warehouseCode", warehouseCode));
		  warehouseName=warehouseVal.getString("name");
		}catch(GenericEntityException gee){
			System.out.println("can't find warehouse value for warehouse code:"+warehouseCode);
			return null;
		}
		return warehouseName;
  }
  
  /**
   * Falls back to the current calendar year as four digits when company info cannot give the AR
   * fiscal year.
   */
  public String getARFiscalYear(){
	  String fiscalYear;
	  try{
		  fiscalYear=this.getCompanyInfo().getArFiscalYear();
	  }catch(GenericEntityException e){
		  System.out.println("Can not find fiscal year in company info");
		  //TODO: add feedback here
		  fiscalYear=simpleYearformatter.format(new Date());
	  }
	  return fiscalYear;
  }
  
  /**
   * Falls back to the current two-digit month, such as "03" for March, when company info cannot
   * give the AR accounting period.
   */
  public String getARFiscalPeriod(){
	  String fiscalPeriod;
	  try{
		  fiscalPeriod=this.getCompanyInfo().getArAccountingPeriod();
	  }catch(GenericEntityException e){
		  System.out.println("Can not find fiscal period in company info");
		  fiscalPeriod=simplePeriodformatter.format(new Date());
	  }
	  return fiscalPeriod;
  }
  
  /**
   * Returns true only when no count row of the pair has a null physicalCount; a pair with no count
   * rows counts as fully counted. As a side effect it stores partialCountFlag "F" or "P" on the
   * log record. When either lookup throws it returns false and leaves the flag unchanged.
   */
  public Boolean ifFullyCountedRun(Long runId, Long selectionId){
	  Boolean ifFullyCounted=true;
	  List phicntLst=null;
	  GenericValue philogVal=null;
	  try{
		  phicntLst=getDelegator().findByAnd("PhysicalInvCount", UtilMisc.toMap("runId", runId, "selectionId", selectionId));
	  }catch(GenericEntityException gee){
		  System.out.println("\n\ncan't find PHICNT record in ifFullyCountedRun()!!!! for runId: "+runId+" selId: "+selectionId);
		  return false;
	  }
	  
	  try{
		  philogVal=getDelegator().findByPrimaryKey("PhysicalInvLog", UtilMisc.toMap("runId", runId, "selectionId", selectionId));
	  }catch(GenericEntityException gee){
		  System.out.println("\n\ncan't find PHILOG record in ifFullyCountedRun()!!!! for runId: "+runId+" selId: "+selectionId);
		  return false;
	  }
	  
	  if(phicntLst != null){
		  for(int i=0;i<phicntLst.size();i++){
			  BaseValue phicntVal=(BaseValue)phicntLst.get(i);
			  if(phicntVal.get("physicalCount")==null){
				  ifFullyCounted=false;
				  break;
			  }
		  }
	  }
	  // The flag is written on every successful call, so a read-only check like
	  // findFullyCountedRuns also updates the database.
	  if(philogVal != null){
		  if(ifFullyCounted){
			  philogVal.set("partialCountFlag", "F");
		  }else{
			  philogVal.set("partialCountFlag", "P");
		  }
		  try{
			  philogVal.store();
		  }catch(GenericEntityException gee){
			  System.out.println("\n\ncan't store PHILOG record with the partialCountFlag in ifFullyCountedRun()!!!! for runId: "+runId+" selId: "+selectionId);
		  }
	  }
	  return ifFullyCounted;
  }
  
  /**
   * Keeps, in input order, the log rows whose pair passes ifFullyCountedRun, which also rewrites
   * each row's partialCountFlag.
   */
  public List findFullyCountedRuns(List philogLst){
	  List filteredLst=new ArrayList();
	  for(int i=0; i<philogLst.size(); i++){
		  BaseValue philogVal=(BaseValue)philogLst.get(i);
		  Long runId=philogVal.getAsLong("runId");
		  Long selId=philogVal.getAsLong("selectionId");
		  if(ifFullyCountedRun(runId, selId)){
			  filteredLst.add(philogVal);
		  }
	  }
	  // Assigning null here changes only the local parameter; the caller's list is untouched.
	  philogLst=null;
	  return filteredLst;
  }
  
  public List getCurrentList(){
  	return super.getCurrentList();
  }
  
  public void setCurrentList(List l){
  	super.setCurrentList(l);
  }
  //methods for view & display
  public void setViewingRunId(long runId){
  	runId_view=runId;
  }
  
  public long getViewingRunId(){
  	return runId_view;
  }
  
  public void setViewingSelectionId(long selectionId){
  	selectionId_view=selectionId;
  }
  
  public long getViewingSelectionId(){
  	return selectionId_view;
  }
  
  //methods for create count sheet report
  
  public void setPiReportBatchCode(Long code){
  	piReportBatchCode=code.longValue();
  }
  
  public long getPiReportBatchCode(){
  	return piReportBatchCode;
  }
  
  public void setPrinterCode(String printerCode){
  	this.printerCode=printerCode;
  }
  
	/**
	 * An explicit setPrinterCode value wins; otherwise the page's default printer code is used.
	 */
	public String getPrinterCode(){
		if(printerCode==null){
			return getDefaultPrinterCode();
		}else{
			return printerCode;
		}
	}
	
	/**
	 * Parses selectedOrdering from the log record. It returns sortByItem (2) when the record is
	 * missing, the lookup throws, or the value is absent or not a number, since Integer.parseInt
	 * throws NumberFormatException on null too.
	 */
	public int getSortOptionForPrintCount(Long runId, Long selectionId){
		int sortOption=sortByItem;
		GenericValue philogVal=null;
		try{
			philogVal=getDelegator().findByPrimaryKey("PhysicalInvLog", UtilMisc.toMap("runId", runId, "selectionId", selectionId));
		}catch(GenericEntityException gee){
			System.out.println("can't find philog record for get sort option for printing count sheet");
		}
		if(philogVal != null){
			try{
				sortOption=Integer.parseInt(philogVal.getString("selectedOrdering"));
			}catch(NumberFormatException nfe){
				System.out.println("can't parse the selectedOrdering for philogrun: "+runId+"sel: "+selectionId+" use the default sortOption");
			}
			
		}
		return sortOption;
	}
	
	/**
	 * Out-of-range options are replaced before storing, so opt 9 or 0 is saved as 2. If the log
	 * record cannot be loaded, nothing is stored.
	 */
	public void setSortOptionForPrintCount(Long runId, Long selectionId, int opt){
		int sortOption;
		GenericValue philogVal=null;
		if(opt >=1 && opt <=8){
			sortOption=opt;
		}else{
			System.out.println("Invaid sort option value for print count: "+opt);
			sortOption=sortByItem;
		}
		try{
			philogVal=getDelegator().findByPrimaryKey("PhysicalInvLog", UtilMisc.toMap("runId", runId, "selectionId", selectionId));
		}catch(GenericEntityException gee){
			System.out.println("can't find philog record for set sort option");
		}
		if(philogVal != null){
			// The value is stored as an Integer, and getSortOptionForPrintCount later reads it
			// back through getString and parses it.
			philogVal.put("selectedOrdering", new Integer(sortOption));
			try{
				philogVal.store();
			}catch(GenericEntityException gee){
				System.out.println("can't save philog record for changing the sortOption");
			}
		}
	}
	
  public Boolean getIfPrintAddendum(){
	  return ifPrintAddendum;
  }
  
  /**
   * Parses and reformats with the shared MM/dd/yy formatter, so "3/5/24" becomes "03/05/24".
   * Because SimpleDateFormat is lenient by default, "13/01/24" rolls over to "01/01/25".
   * Unparseable input leaves the previous countedDate in place.
   */
  public void setCountedDate(String dateStr){
	  try{
		  Date countedDate=simpleDateformatter.parse(dateStr);
		  this.countedDate=simpleDateformatter.format(countedDate);
	  }catch(ParseException pe){
		  System.out.println("can't parse date string: "+dateStr);
	  }
  }
  
  public void setIfPrintDescription2(Boolean ifPrint){
	  printDescription2ForCountSheet=ifPrint;
  }
  
  public void setIfPrintAddendum(Boolean ifPrint){
	  ifPrintAddendum=ifPrint;
  }
  
  public void setAddendumLength(Integer len){
	  addendumLength=len;
  }
  
  public List getCountSheetRunSelIdList(){
	  return countSheetRunSelIdList;
  }
  
  public void setIfDeleteRunAfterUpdate(Boolean ifDelete){
	  ifDeleteAfterUpdate=ifDelete;
  }
  
  public Boolean getIfDeleteRunAfterUpdate(){
	  return ifDeleteAfterUpdate;
  }
  
  public void setUpdateToFiscalYear(String postToFiscalYear){
	  updateFiscalYear=postToFiscalYear;
  }

  public void setUpdateToFiscalPeriod(String postToFiscalPeriod){
	  updateFiscalPeriod=postToFiscalPeriod;
  }
  
  public String getFiscalYearForUpdate(){
	  return updateFiscalYear;
  }
  
  public String getFiscalPeriodForUpdate(){
	  return updateFiscalPeriod;
  }
  
  public java.sql.Date getUpdateCurrentDate(){
	  return this.getCompanyInfo().getBusinessDate();
  }
  
  /**
   * Expects the text as period, slash, year: element 0 of the split becomes the period and element
   * 1 the year. Input without a slash throws ArrayIndexOutOfBoundsException from the tmp[1]
   * access.
   */
  public void setFiscalDateForUpdate(String fiscalDate){
	  String yearAndMonth=fiscalDate;
	  String postToFiscalYear="";
	  String postToFiscalPeriod="";
	  String[] tmp=yearAndMonth.split("/");
	  postToFiscalYear=tmp[1];
	  postToFiscalPeriod=tmp[0];
	  System.out.println("set fiscal year and month, fiscalYear= "+postToFiscalYear+" month= "+postToFiscalPeriod);
	  this.setUpdateToFiscalYear(postToFiscalYear);
	  this.setUpdateToFiscalPeriod(postToFiscalPeriod);
  }
  
  /**
   * Sets the posting year and period directly. The values are copied into every update row by
   * addOneRunToUpdateList, so they must be set before that call.
   */
  public void setFiscalDateForUpdate(String year, String period){
	  this.setUpdateToFiscalYear(year);
	  this.setUpdateToFiscalPeriod(period);
  }

  
  public List getUpdateRunSelIdList(){
	  return updateRunSelIdList;
  }
  
  public void setUpdateReportList(List list){
	  updateReportList=list;
  }
  
  /**
   * Resets the pair list and the index map together. It does not touch reconciliationReportList,
   * which clearReconciliationList resets separately.
   */
  public void clearReconciliationRunSelIdList(){
	  reconciliationRunSelIdList=null;
	  reconciliationRunSelIdList=new ArrayList();
	  reconciliationListIndexMap=new HashMap();
  }
  
  public void clearReconciliationList(){
	  reconciliationReportList=new ArrayList();
  }
  
  public List getReconciliationRunSelIdList(){
	  return reconciliationRunSelIdList;
  }
  
  /**
   * The new map's position in reconciliationRunSelIdList is the curIndex that
   * addOneRunToReconciliationList must be given for this pair.
   */
  public void addRunSelIdToReconciliationReportList(Long runId, Long selectionId){
	  Map runSelIdMap=new HashMap();
	  runSelIdMap.put("runId", runId);
	  runSelIdMap.put("selectionId", selectionId);
	  if(reconciliationRunSelIdList==null){
		  System.out.println("reconciliationRunSelIdList is null, will create a new one");
		  reconciliationRunSelIdList=new ArrayList();
	  }
	  reconciliationRunSelIdList.add(runSelIdMap);
  }
  
  /**
   * Builds the "runId-selectionId" key and looks up the "start-end" string that
   * addOneRunToReconciliationList stored. It returns the matching subList view of
   * reconciliationReportList, so "0-12" gives rows 0 to 11. The pair must have been added first,
   * because the split runs on the looked-up string.
   */
  public List getOneReconciliationReport(Long runId, Long selectionId){
	  // get one PI reconciliation report
//	  one RUN/SEL ---> one Map in the reconciliationRunSelIdList ---> one reconciliationReportList ---> a List of PhysicalInvCount records (related to this one RUN/SEL)
	  List oneReportList=null;
	  int startIndex=-1;
	  int endIndex=-1;
	  String runSelIdStr=runId.toString()+"-"+selectionId.toString();
	  String startEndIndexStr=null;
	  if(reconciliationListIndexMap.get(runSelIdStr)!=null){
		  startEndIndexStr=(String)reconciliationListIndexMap.get(runSelIdStr);
	  }
	  String[] strArr=startEndIndexStr.split("-");
	  System.out.println("\n\nin getOneReconciliationReport(), runSelIdStr is: "+runSelIdStr+" startEndIndexStr is: "+startEndIndexStr);
	  try{
		  startIndex=Integer.parseInt(strArr[0]);
		  endIndex=Integer.parseInt(strArr[1]);
	  }catch (NumberFormatException nfe){
		  System.out.println("startIndex and endIndex parse Exception in getOneReconciliationReport()");
	  }
	  
	  // A negative index only remains when parsing failed, and then null is returned instead of a
	  // slice.
	  if(startIndex >= 0 && endIndex >= 0){
		  oneReportList=reconciliationReportList.subList(startIndex,endIndex);
	  }else{
		  System.out.println("in getOneReconciliationReport(), report list can not be found for run: "
		  		+runId+" sel: "+selectionId);
	  }
	  return oneReportList;
  }
  
  /**
   * Supplies empty and zero defaults for the display columns, so a row map always has these keys
   * before any are filled.
   */
  private Map initReconcilMap(){
	  Map reconcilMap=new HashMap();
	  reconcilMap.put("itemCode", "");
	  reconcilMap.put("itemDescription", "");
	  reconcilMap.put("stockingUomCode", "");
	  reconcilMap.put("binLocation", "");
	  reconcilMap.put("onHandQuantity", new Double(0));
	  reconcilMap.put("physicalCount", new Double(0));
	  reconcilMap.put("variance", new Double(0));
	  reconcilMap.put("varianceAmount", new Double(0));
	  reconcilMap.put("variancePercent", new Double(0));
	  return reconcilMap;
  }
  
  /**
   * Appends one reconciliation row map per count row of the pair, ordered by sequenceNumber, to
   * reconciliationReportList. Rows whose item or warehouse item is missing are skipped with an
   * error message, and so are rows the report option filters out. It then writes the pair's
   * startIndex/endIndex at curIndex and records them in reconciliationListIndexMap. Item and
   * warehouse lookups can throw GenericEntityException to the caller.
   */
  public void addOneRunToReconciliationList(Long runId, Long selectionId, int curIndex, FeedBack feedBack)throws GenericEntityException{
	  String warehouseCode="";
	  String warehouseName="";
	  String itemCode="";
	  String itemDescription="";
	  String uomCode="";
	  String binLocation="";
	  String runDescription="";
	  Integer reportOption=1;
	  Long sequenceNumber=0l;
	  
	  List phicntLst=null;
	  List addendumCountList=null;
	  
	  runDescription=getRunDescription(runId, selectionId);
	  warehouseCode=getWarehouseCode(runId, selectionId);
	  warehouseName=getWarehouseName(warehouseCode);
	  // Also refreshes inventoryCostFieldName. The returned name selects the cost column read from
	  // each WarehouseItem below.
	  String costFieldName=getInventoryCostMethod();
	  //retrieve the report option, defaulting to 1
	  reportOption=((get("reconciliateReportOption")==null)?Integer.valueOf("1"):(Integer)get("reconciliateReportOption")).intValue();
	  Map reconcilMap=null;
	  
	  try{
	  	  List orderBy=new ArrayList();
	  	  orderBy.add("sequenceNumber");
		  // Ordering by sequenceNumber keeps the report rows in count sheet order.
		  phicntLst=getDelegator().findByAnd("PhysicalInvCount", UtilMisc.toMap("runId", runId, "selectionId", selectionId), orderBy);
	  }catch(GenericEntityException gee){
		  System.out.println("\n\nException.can't find PHICNT record in addOneRunToReconciliationList()!!!! for runId: "+runId+" selId: "+selectionId);
		  return;
	  }
	  // Starting at the current list size means each pair's rows form one contiguous block after
	  // the blocks of pairs added earlier.
	  int curCountStartIndex=reconciliationReportList.size();
	  int curCountEndIndex;
	  int itemCountAfterFilter=0;
	  for(int i=0;i<phicntLst.size();i++){
		  reconcilMap=initReconcilMap();
		  BaseValue phicntVal=(BaseValue)phicntLst.get(i);
		  itemCode=phicntVal.getString("itemCode");
		  sequenceNumber=phicntVal.getLong("sequenceNumber");
		  // A missing onHandQuantityInitial counts as zero on hand.
		  Double onHandQuantity=((phicntVal.get("onHandQuantityInitial")==null)?Double.valueOf("0"):(Double)phicntVal.get("onHandQuantityInitial")).doubleValue();
//		  will not subtract one physicalCount if it's below zero. just not using it
		  double physicalCount_tmp=(phicntVal.get("physicalCount") == null || phicntVal.getDouble("physicalCount").doubleValue() < 0)?0:phicntVal.getDouble("physicalCount").doubleValue();
		  addendumCountList=new ArrayList();
		  // Fills addendumCountList with one map per addendum record; that list is kept on the row
		  // for createReconciliationListForDisplay.
		  Double addendumCount=getAddendumListForItem(runId, selectionId, itemCode, addendumCountList);
		  // Example: count 10, addendum 3 and on hand 15 give a total of 13 and a variance of -2.
		  Double totalCount=(physicalCount_tmp+addendumCount.doubleValue());
		  Double variance=(totalCount.doubleValue()-onHandQuantity.doubleValue());
//		  an item without a usable count and without addendum records gets zero variance
		  if((phicntVal.get("physicalCount") == null || phicntVal.getDouble("physicalCount").doubleValue() < 0)){
			  if(addendumCount.doubleValue()==0){
				  variance=0.0d;
			  }
		  }
		  
		  GenericValue itemVal=getDelegator().findByPrimaryKey("Item", UtilMisc.toMap("itemCode", itemCode));
		  // Missing items add an error header message and produce no row, so they are not included
		  // in itemCountAfterFilter.
		  if(itemVal==null){
			  feedBack.addHeaderMessage(new FeedBackMessage("can't find the item in the ITEM table"+"itemCode: "+itemCode, FeedBackMessage.ERROR));
			  System.out.println("\n\nitem Code: "+itemCode+" can't find rec in the ITEM table");
		  }else{
			  itemDescription=itemVal.getString("description1");
			  GenericValue warehouseItemVal=getDelegator().findByPrimaryKey("WarehouseItem", UtilMisc.toMap("itemCode", itemCode, "warehouseCode", warehouseCode));
			  if(warehouseItemVal==null){
				  feedBack.addHeaderMessage(new FeedBackMessage("can't find the item in the WarehouseITEM table"+"itemCode: "+itemCode, FeedBackMessage.ERROR));
				  System.out.println("\n\nitem Code: "+itemCode+" can't find rec in the WarehouseITEM table");
			  }else{
				  uomCode=warehouseItemVal.getString("stockingUomCode");
				  binLocation=warehouseItemVal.getString("binLocation");
				  // A null cost counts as zero. With cost 2.5 and variance -2, varianceAmount is
				  // -5.
				  Double CostAmount=(warehouseItemVal.get(costFieldName)==null)?0:((Double)warehouseItemVal.get(costFieldName)).doubleValue();
				  Double varianceAmount=CostAmount.doubleValue()*variance.doubleValue();
				  //calculate variance percent
				  Double variancePercent;
				  // With zero on hand, the percent is 0 when nothing was counted and 100
				  // otherwise. Otherwise it is variance over on hand, so -2 over 15 gives about
				  // -13.33, which the sign flip below turns into 13.33.
				  if(onHandQuantity.doubleValue()==0){ //to avoid divided by zero exception
					  if(totalCount.doubleValue()==0){  //both the onHandQty& countQty are 0
						  variancePercent=0.0d;
					  }else{
						  variancePercent=100d;  //onHandQty==0, count!=0, variancePercent==100
					  }
				  }else{
					  variancePercent=(variance/onHandQuantity)*100;
				  }
				  if(variancePercent < 0){
					  variancePercent=-variancePercent;
				  }
				  Object physicalCount_obj=phicntVal.get("physicalCount");
				  // The filter always receives absolute variance and amount, so its thresholds
				  // compare magnitudes regardless of sign.
				  Boolean ifFilter=ifFilterRecordAccordingToVariance(reportOption,
                          Math.abs((variance)),
                          Math.abs((varianceAmount)),
                          variancePercent,
                          physicalCount_obj);
				  if(ifFilter){
					  System.out.println("\nitem Code: "+itemCode+" Filter this recode because Variance is too small, below the entered criteria");
				  }else{
					  System.out.println("item Code = " + itemCode + " physical count = " + phicntVal.get("physicalCount")
                              + " totalCount=" + totalCount);
					  itemCountAfterFilter++;
					  reconcilMap.put("runId", Long.toString(runId.longValue()));
					  reconcilMap.put("selectionId", Long.toString(selectionId.longValue()));
					  reconcilMap.put("sequenceNumber", Long.toString(sequenceNumber.longValue()));
					  reconcilMap.put("warehouseCode", warehouseCode);
					  reconcilMap.put("warehouseName", warehouseName);
					  reconcilMap.put("runDescription", runDescription);
					  reconcilMap.put("itemCode", itemCode);
					  reconcilMap.put("itemDescription", itemDescription);
					  reconcilMap.put("stockingUomCode", uomCode);
					  reconcilMap.put("binLocation", binLocation);
					  reconcilMap.put("onHandQuantity", onHandQuantity);
					  
					  // A null count is stored as -1; createReconciliationListForDisplay treats a
					  // negative physicalCount as not counted when it builds the totals line.
					  if(phicntVal.get("physicalCount") == null){
						  reconcilMap.put("physicalCount", new Double(-1));
					  }else{
						  Double physicalCount=phicntVal.getDouble("physicalCount");
						  reconcilMap.put("physicalCount", physicalCount);
					  }
					  
					  reconcilMap.put("addendumCount", addendumCount);
					  reconcilMap.put("addendumCountList", addendumCountList);
					  reconcilMap.put("variance", variance);
					  reconcilMap.put("varianceAmount", varianceAmount);
					  reconcilMap.put("variancePercent", variancePercent);
					  reconciliationReportList.add(reconcilMap);
				  }
			  }
		  }
	  }
	  // The end index counts only rows that survived the filter, so an empty result gives
	  // startIndex equal to endIndex.
	  curCountEndIndex=curCountStartIndex+itemCountAfterFilter;
	  ((Map)reconciliationRunSelIdList.get(curIndex)).put("startIndex", new Integer(curCountStartIndex));
	  ((Map)reconciliationRunSelIdList.get(curIndex)).put("endIndex", new Integer(curCountEndIndex));
	  String indexStr=Integer.toString(curCountStartIndex)+"-"+Integer.toString(curCountEndIndex);
	  String runSelIdStr=runId.toString()+"-"+selectionId.toString();
	  // Stores the same range as a "start-end" string under the "runId-selectionId" key, for
	  // getOneReconciliationReport to read.
	  reconciliationListIndexMap.put(runSelIdStr, indexStr);
	  System.out.println("\nrunId: "+runId+" selectionId: "+selectionId+"in the whole list of reconcilitationReportList, itemStartIndex = "+curCountStartIndex+" itemEndIndex = "+curCountEndIndex+" curIndex="+curIndex);
		              
	  // A pair with no rows only gets an informational message here;
	  // removeReconciliationRunSelIdWithZeroItem is what drops such pairs from the batch.
	  if(itemCountAfterFilter==0){
		  feedBack.addHeaderMessage(new FeedBackMessage("number of records is Zero, for RUN: "+runId+" SEL: "+selectionId+" No matching record or all have been filtered"));
	  }
  }
  
  /**
   * Sums postedCount over the addendum records of one item in the pair and appends a {binLocation,
   * count} map per record to the caller's list. Records posting 2 and 5 return 7 and add two maps.
   * The result is 0 when there are no records or the lookup throws.
   */
  public double getAddendumListForItem(Long runId, Long selectionId, String itemCode, List addendumCountList){
	  List phiaddLst=null;
	  Double addendumCountTotal=new Double(0);
	  try{
		  phiaddLst=getDelegator().findByAnd("PhysicalInvAddendum", UtilMisc.toMap("runId", runId, "selectionId", selectionId, "itemCode",itemCode));
	  }catch(GenericEntityException gee){
		  System.out.println("\n\nException. can't find PHIADD record in getItemCountInAddendum()!!!! for runId: "+runId+" selId: "+selectionId+" itemCode:"+itemCode);
	  }
	  if(phiaddLst != null){
		  Double count;
		  Map addendumMap=null;
		  for(int j=0; j<phiaddLst.size(); j++){
			  BaseValue addendumVal=(BaseValue)phiaddLst.get(j);
			  count=addendumVal.getDouble("postedCount");
			  addendumCountTotal=addendumCountTotal + count;
			  addendumMap=new HashMap();
			  addendumMap.put("binLocation", addendumVal.getString("location"));
			  addendumMap.put("count", count);
			  addendumCountList.add(addendumMap);
		  }
	  }
	  return addendumCountTotal.doubleValue();
  }
  
  /**
   * Gives the same total as getAddendumListForItem but orders the query by binLocation and builds
   * no per-record list.
   */
  public double getItemCountInAddendum(Long runId, Long selectionId, String itemCode){
	  List phiaddLst=null;
	  Double addendumCount=new Double(0);
	  List orderBy=new ArrayList();
	  orderBy.add("binLocation");
	  try{
		  phiaddLst=getDelegator().findByAnd("PhysicalInvAddendum", UtilMisc.toMap("runId", runId, "selectionId", selectionId, "itemCode",itemCode), orderBy);
	  }catch(GenericEntityException gee){
		  System.out.println("\n\nException. can't find PHIADD record in getItemCountInAddendum()!!!! for runId: "+runId+" selId: "+selectionId+" itemCode:"+itemCode);
	  }
	  if(phiaddLst != null){
		  for(int j=0;j<phiaddLst.size();j++){
			  BaseValue addendumVal=(BaseValue)phiaddLst.get(j);
			  addendumCount=addendumCount + addendumVal.getDouble("postedCount");
		  }
	  }
	  return addendumCount.doubleValue();	  
  }
  
  /**
   * Joins the location of each addendum record with a trailing space after each one, so locations
   * A1 and B2 give "A1 B2 ". No records give an empty string.
   */
  public String getBinLocationInAddendum(Long runId, Long selectionId, String itemCode){
	  List phiaddLst=null;
	  String binLocation="";
	  try{
		  phiaddLst=getDelegator().findByAnd("PhysicalInvAddendum", UtilMisc.toMap("runId", runId, "selectionId", selectionId, "itemCode",itemCode));
	  }catch(GenericEntityException gee){
		  System.out.println("\n\nException. can't find PHIADD record in getItemCountInAddendum()!!!! for runId: "+runId+" selId: "+selectionId+" itemCode:"+itemCode);
	  }
	  if(phiaddLst != null){
		  for(int j=0;j<phiaddLst.size();j++){
			  BaseValue addendumVal=(BaseValue)phiaddLst.get(j);
			  binLocation=binLocation+(addendumVal.getString("location")+" ");
		  }
	  }
	  return binLocation;
  }
  
  /**
   * Returns true when a row must be left out of the reconciliation report. Option 1 drops
   * zero-variance rows only when reconciliateReportIfExclueItemWithZeroVariance is set. Option 2
   * drops rows whose percent is below reconciliateReportVariancePercentage, which defaults to 0.
   * Option 3 drops rows whose amount is below reconciliateReportVarianceDollarAmount, and that
   * value must be set because it is unboxed directly. Option 4 keeps only rows with no count. Any
   * other option keeps everything.
   */
  private boolean ifFilterRecordAccordingToVariance(int reportOption, double variance, double varianceAmount, 
		  											double variancePercent, Object physicalCount){
	  
	  boolean ifFilter=false;
	  boolean ifExclueZeroVariance;
	  double variancePercentCriteria=0;
	  double varianceAmountCriteria=0;
	  switch(reportOption){
		  case 1: {
			  ifExclueZeroVariance=(get("reconciliateReportIfExclueItemWithZeroVariance")==null)?Boolean.valueOf("false"):(Boolean)get("reconciliateReportIfExclueItemWithZeroVariance");
			  if(ifExclueZeroVariance){
				  // Variance arrives as an absolute value, so this test drops exactly the rows
				  // whose variance is zero.
				  if(variance > 0){   // record with non-zero variance won't be filtered
					  System.out.println("variance: "+variance+" >0, won't filter this record");
					  ifFilter=false;
				  }else{
					  ifFilter=true;
				  }
			  }else{
				  ifFilter=false;
			  }
			  break;
		  }
		  case 2:{
			  variancePercentCriteria=(get("reconciliateReportVariancePercentage")==null)?Double.valueOf("0"):(Double)get("reconciliateReportVariancePercentage");
			  System.out.println("variancePercent: "+variancePercent+" filterShreshold: "+variancePercentCriteria);
			  // Example: a threshold of 10 keeps a row at 13.33 percent and drops one at 5.
			  if(variancePercent< variancePercentCriteria){
				  ifFilter=true;				  
			  }else{
				  ifFilter=false;
			  }
			  break;
		  }
		  case 3:{
			  varianceAmountCriteria=((Double)get("reconciliateReportVarianceDollarAmount")).doubleValue();
			  System.out.println("varianceAmt: "+varianceAmount+" filterShreshold: "+varianceAmountCriteria);
			  if(varianceAmount< varianceAmountCriteria){
				  ifFilter=true;
			  }else{
				  ifFilter=false;
			  }
			  break;
		  }
		  case 4:{
			  // Only rows never counted (null physicalCount) are kept, which lists the items still
			  // missing a count.
			  if(physicalCount==null){
				  ifFilter=false;
			  }else{
				  ifFilter=true;
			  }
			  break;
		  }
		  default: ifFilter=false;
	  }//end of switch
	  return ifFilter;
  }
  
  /**
   * Removes pairs whose slice is empty. The index is stepped back after each removal so the
   * element that shifted into the removed position is still checked. Every map must already carry
   * startIndex and endIndex, so each pair must have been processed by
   * addOneRunToReconciliationList.
   */
  public void removeReconciliationRunSelIdWithZeroItem(){
	  for(int i=0;i<reconciliationRunSelIdList.size();i++){
		  Map runSelIdMap=(Map)reconciliationRunSelIdList.get(i);
		  int startIndex=((Integer)runSelIdMap.get("startIndex")).intValue();
		  int endIndex=((Integer)runSelIdMap.get("endIndex")).intValue();
		  if(startIndex==endIndex){
			  reconciliationRunSelIdList.remove(runSelIdMap); 
			  i--;
			  System.out.println("in removeReconciliationRunSelIdWithZeroItem(), startIndex = "+startIndex+" endIndex = "+endIndex+" remove this run: "+(Long)runSelIdMap.get("runId")+" sel: "+(Long)runSelIdMap.get("selectionId"));
		  }
	  }
  }
  
  public void setReconciliationReportList(List list){
	  reconciliationReportList=list;
  }

  /**
   * Builds a display list from reconciliation row maps. For a row with addendum counts, it adds
   * one "From Addendum" line per addendum record and then a "Totals" line. The variance figures
   * move from the item row to the totals line. The input maps are changed in place.
   */
  public List createReconciliationListForDisplay(List reconcilList){
	  List reconcilViewList=new ArrayList();
	  for(int i=0;i<reconcilList.size();i++){
		  Map reconcilMap=(Map)reconcilList.get(i);
		  reconcilViewList.add(reconcilMap);
		  if(((Double)reconcilMap.get("addendumCount")).doubleValue() > 0){
			  List addendumCountList=(List)reconcilMap.get("addendumCountList");
			  
			  for(int j=0;j<addendumCountList.size();j++){
				  Map addendumMap=(Map)addendumCountList.get(j);
				  Map associatedMap=new HashMap();
				  associatedMap.put("itemDescription", "From Addendum");
				  associatedMap.put("binLocation", addendumMap.get("binLocation"));
				  associatedMap.put("physicalCount", addendumMap.get("count"));
				  reconcilViewList.add(associatedMap);
			  }
			  Map totalMap=new HashMap();
			  totalMap.put("itemDescription", "Totals");
			  // Example: an item never counted has physicalCount -1; with addendum 4 the totals
			  // line shows 4, not 3, because of the check below.
			  double totalCount=((Double)reconcilMap.get("physicalCount")).doubleValue()+((Double)reconcilMap.get("addendumCount")).doubleValue();
			  if(((Double)reconcilMap.get("physicalCount")).doubleValue()<0){
				  totalCount=((Double)reconcilMap.get("addendumCount")).doubleValue();
			  }
			  totalMap.put("physicalCount", new Double(totalCount));
			  totalMap.put("variance", (Double)reconcilMap.get("variance"));
			  totalMap.put("varianceAmount", (Double)reconcilMap.get("varianceAmount"));
			  totalMap.put("variancePercent", (Double)reconcilMap.get("variancePercent"));
			  reconcilViewList.add(totalMap);
			  // The variance keys are removed only after being copied to the totals line, so they
			  // appear once per item.
			  reconcilMap.remove("variance");
			  reconcilMap.remove("varianceAmount");
			  reconcilMap.remove("variancePercent");

		  }
	  }
	  return reconcilViewList;
  }
  
  /**
   * Returns the log record's runDescription, or null when the lookup throws.
   */
  public String getRunDescription(Long runId, Long selectionId){
	  String runDescription;
	  try{
		GenericValue philogVal=getDelegator().findByPrimaryKey("PhysicalInvLog", UtilMisc.toMap("runId", runId, "selectionId", selectionId));
		runDescription=philogVal.getString("runDescription");
	  }catch(GenericEntityException gee){
		  System.out.println("can't find philog record for count sheet");
		  return null;
	  }
	  return runDescription;
  }
  
  /**
   * Must run before addRunSelIdToCountSheetList, which does not create the list itself.
   */
  public void clearCountSheetRunSelIdList(){
	  countSheetRunSelIdList=null;  
	  countSheetRunSelIdList=new ArrayList();
  }
  
  /**
   * Resets the shared row list; slice indices of pairs added afterwards start again at 0.
   */
  public void clearCountSheetList(){
	  printCountList=new ArrayList();
  }
  
  /**
   * The map's position in countSheetRunSelIdList is the curIndex that addOneCountSheet must be
   * given for this pair.
   */
  public void addRunSelIdToCountSheetList(Long runId, Long selectionId, Boolean ifReprint){
	  Map runSelIdMap=new HashMap();
	  runSelIdMap.put("runId", runId);
	  runSelIdMap.put("selectionId", selectionId);
	  runSelIdMap.put("ifReprint", ifReprint);
	  countSheetRunSelIdList.add(runSelIdMap);
  }
  
  /**
   * Concatenates the PhysicalInvCount rows of each given log row's pair, in log row order.
   */
  public List getCountListForPrint(List logValLst){
	  List countValLst=new ArrayList();
	  for(int i=0;i<logValLst.size();i++){
		  BaseValue logVal=(BaseValue)logValLst.get(i);
		  Long runId=(Long)logVal.get("runId");
		  Long selId=(Long)logVal.get("selectionId");
		  List relatedCountLst=null;
		  try{
			  relatedCountLst=getDelegator().findByAnd("PhysicalInvCount", UtilMisc.toMap("runId", runId, "selectionId", selId));
		  }catch(GenericEntityException gee){
			  gee.printStackTrace();
			  System.out.println("in getCountListForPrint, can't get the related phi count records");
		  }
		  countValLst.addAll(relatedCountLst);
	  }
	  return countValLst;
  }
  
  /**
   * Appends one count sheet row map per count row of the pair to printCountList, sorted by
   * ascending sequenceNumber. Each row carries the warehouse, item, bin and unit of measure. The
   * slice range is written before the loop from the number of count rows. A lookup exception
   * inside the loop returns at once.
   */
  public void addOneCountSheet(Long runId, Long selectionId, Boolean ifReprint, int curIndex){
	  
	  GenericValue philogVal;
	  try{
		philogVal=getDelegator().findByPrimaryKey("PhysicalInvLog", UtilMisc.toMap("runId", runId, "selectionId", selectionId));
	  }catch(GenericEntityException gee){
		  System.out.println("can't find philog record for count sheet");
		  return;
	  }
	String runDescription=philogVal.getString("runDescription");
	String warehouseCode=philogVal.getString("warehouseCode");
	GenericValue warehouseVal;
	try{
		warehouseVal=getDelegator().findByPrimaryKey("Warehouse", UtilMisc.toMap("warehouseCode", warehouseCode));
		}catch(GenericEntityException gee){
			System.out.println("can't find warehouse value for warehouse code:"+warehouseCode);
			return;
		}
	String warehouseName=warehouseVal.getString("name");
	List phicntLst;
	try{
	  	phicntLst=getDelegator().findByAnd("PhysicalInvCount", UtilMisc.toMap("runId", runId, "selectionId", selectionId));
	}catch(GenericEntityException gee){
	  System.out.println("can't find PHICNT record in addOneCountSheet()");
	  return;
	}
	int curCountStartIndex=printCountList.size();
	int curCountEndIndex=curCountStartIndex+phicntLst.size();
	((Map)countSheetRunSelIdList.get(curIndex)).put("startIndex", new Integer(curCountStartIndex));
	((Map)countSheetRunSelIdList.get(curIndex)).put("endIndex", new Integer(curCountEndIndex));
//	sort the list based on sequenceNumber
	String field="sequenceNumber";
	String dir="ASC";
	String sortKey=field+" "+dir;
	List sortKeys=new ArrayList();
	sortKeys.add(sortKey);
	// MiscUtil takes sort keys as "field direction" strings, here "sequenceNumber ASC".
	phicntLst=MiscUtil.sortListOfMaps(phicntLst, sortKeys);
	for(int i=0;i<phicntLst.size();i++){
		Map countSheetMap=new HashMap();
		BaseValue phicntVal=(BaseValue)phicntLst.get(i);
		String itemCode=phicntVal.getString("itemCode");
		GenericValue itemVal;
		try{
			itemVal=getDelegator().findByPrimaryKey("Item", UtilMisc.toMap("itemCode", itemCode));
		}catch(GenericEntityException gee){
			System.out.println("can't find record in Item table");
			return;
		}
		String itemDescription_1="";
		// A missing Item row leaves description 1 empty. Description 2 is added only when
		// printDescription2ForCountSheet is set, so the report must handle that key being absent.
		if(itemVal != null){
			itemDescription_1=itemVal.getString("description1");
			if(printDescription2ForCountSheet){
				String itemDescription_2=itemVal.getString("description2");
				countSheetMap.put("itemDescription_2", itemDescription_2);
			}
		}else{
			System.out.println("\nSth WRONG with DB!!!!!!! item value does not found for item: "+itemCode);
		}
		GenericValue warehouseItemVal;
		try{
			warehouseItemVal=getDelegator().findByPrimaryKey("WarehouseItem", UtilMisc.toMap("itemCode", itemCode, "warehouseCode", warehouseCode));
		}catch(GenericEntityException gee){
			System.out.println("can't find record in WarehouseItem table");
			return;
		}
		String binLocation="";
		String stockingUomCode="";
		// A missing WarehouseItem row leaves bin location and unit of measure as empty strings
		// rather than skipping the row.
		if(warehouseItemVal != null){
			binLocation=warehouseItemVal.getString("binLocation");
			stockingUomCode=warehouseItemVal.getString("stockingUomCode");
		}else{
			System.out.println("\nSth WRONG with DB!!!!!!! warehouseItem value does not found for item: "+itemCode+" in whs: "+warehouseCode);
		}

		countSheetMap.put("runId", Long.toString(runId.longValue()));
		countSheetMap.put("selectionId", Long.toString(selectionId.longValue()));
		countSheetMap.put("warehouseCode", warehouseCode);
		countSheetMap.put("warehouseName", warehouseName);
		countSheetMap.put("runDescription", runDescription);
		countSheetMap.put("itemCode", itemCode);
		countSheetMap.put("itemDescription_1", itemDescription_1);		
		countSheetMap.put("binLocation", binLocation);
		countSheetMap.put("stockingUomCode", stockingUomCode);
		countSheetMap.put("ifReprint", ifReprint);
		
		printCountList.add(countSheetMap);
	}
	System.out.println("\nprintCountList in addOneCountSheet() size is: "+printCountList.size()+" for RUN: "+runId+" SEL: "+selectionId);
  }
  
  /**
   * Pushes the shared count sheet parameters. The addendum list is built only when addendum
   * printing is on and is passed as null otherwise.
   */
  public void createCountSheetReport(){
	  addParameter("companyInfo", getCompanyInfo());
	  addParameter("pageTitle", countSheetPageTitle);
	  addParameter("printedDate", simpleDateformatter.format(new Date()));
	  addParameter("countedDate", countedDate);
	  addParameter("ifPrintDescription2", printDescription2ForCountSheet);
	  addParameter("ifPrintAddendum", ifPrintAddendum);
	  addParameter("addendumLength", addendumLength);
	  if(ifPrintAddendum){
		  getAddendumList(addendumLength.intValue());
		  System.out.println("\nAddendumList Will be printed, list Length is:"+addendumList.size());
	  }else{
		  addendumList=null;
	  }
	  addParameter("addendumList", addendumList);

  }
  
  /**
   * Builds addendumLen entries that all reference the same single map holding "_" as a placeholder
   * line, so a length of 23 prints 23 blank lines.
   */
  public List getAddendumList(int addendumLen){
	  addendumList=new ArrayList(addendumLen);
	  Map addendumMap=new HashMap();
	  addendumMap.put("placeHolderLine", "_");
	  for(int i=0;i<addendumLen;i++){
		  addendumList.add(addendumMap);
	  }
	  return addendumList;
  }
  
  /**
   * Resets the update pair list and the index map; updateReportList is reset separately by
   * clearUpdateList.
   */
  public void clearUpdateRunSelIdList(){
	  updateRunSelIdList=null;
	  updateRunSelIdList=new ArrayList();
	  updateListIndexMap=new HashMap();
  }
  
  public void clearUpdateList(){
	  updateReportList=new ArrayList();
  }
  
  /**
   * The map's position in updateRunSelIdList is the curIndex that addOneRunToUpdateList must be
   * given for this pair.
   */
  public void addRunSelIdToUpdateReportList(Long runId, Long selectionId){
	  Map runSelIdMap=new HashMap();
	  runSelIdMap.put("runId", runId);
	  runSelIdMap.put("selectionId", selectionId);
	  if(updateRunSelIdList==null){
		  System.out.println("updateRunSelIdList is null, will create a new one");
		  updateRunSelIdList=new ArrayList();
	  }
	  updateRunSelIdList.add(runSelIdMap);
  }
  
  /**
   * Supplies zero and empty defaults for the update report columns before a row is filled.
   */
  private Map initUpdateMap(){
	  Map updateMap=new HashMap();
	  updateMap.put("runId", "0");
	  updateMap.put("selectionId", "0");
	  updateMap.put("itemCode", "");
	  updateMap.put("itemDescription", "");
	  updateMap.put("uomCode", "");
	  updateMap.put("prevCount", new Double(0));
	  updateMap.put("newCount", new Double(0));
	  updateMap.put("prevValue", new Double(0));
	  updateMap.put("newValue", new Double(0));
	  updateMap.put("countChange", new Double(0));
	  updateMap.put("valueChange", new Double(0));
	  return updateMap;
  }

  /**
   * Appends one update row map per count row of the pair to updateReportList, ordered by
   * sequenceNumber. Each row carries old and new counts, values at the configured cost, and the
   * fields the on-hand update service needs. Rows with a missing item or warehouse item are
   * skipped with an error message. When updateReportIfIncludeItemWithZeroVariance is false, rows
   * whose count did not change are skipped too.
   */
  public void addOneRunToUpdateList(Long runId, Long selectionId, int curIndex, FeedBack feedBack)throws GenericEntityException{
	  String warehouseCode="";
	  String warehouseName="";
	  String itemCode="";
	  String itemDescription="";
	  String uomCode="";
	  String runDescription="";
	  String merchandiseClassCode="";
	  
	  List phicntLst=null;
	  List addendumCountList=null;
	  Map updateMap=null;
	  
	  runDescription=getRunDescription(runId, selectionId);
	  warehouseCode=getWarehouseCode(runId, selectionId);
	  warehouseName=getWarehouseName(warehouseCode);
	  String costFieldName=getInventoryCostMethod();
	  
	  try{
	  	  List orderBy=new ArrayList();
	  	  orderBy.add("sequenceNumber");
		  phicntLst=getDelegator().findByAnd("PhysicalInvCount", UtilMisc.toMap("runId", runId, "selectionId", selectionId), orderBy);
	  }catch(GenericEntityException gee){
		  System.out.println("\n\ncan't find PHICNT record in addOneRunToReconciliationList()!!!! for runId: "+runId+" selId: "+selectionId);
		  return;
	  }
	  int curUpdateStartIndex=updateReportList.size();
	  // These first indices cover every count row and are replaced after the loop by the range of
	  // rows actually kept.
	  int curUpdateEndIndex=curUpdateStartIndex+phicntLst.size();
	  ((Map)updateRunSelIdList.get(curIndex)).put("startIndex", new Integer(curUpdateStartIndex));
	  ((Map)updateRunSelIdList.get(curIndex)).put("endIndex", new Integer(curUpdateEndIndex));
	  // This page value must be set before rows reach the zero-variance test, because it is
	  // unboxed there.
	  Boolean ifPrintZeroVariance=(Boolean)get("updateReportIfIncludeItemWithZeroVariance");
	  int curCountStartIndex=updateReportList.size();
	  int curCountEndIndex;
	  int itemCountAfterFilter=0;
	  for(int i=0;i<phicntLst.size();i++){
		  updateMap=initUpdateMap();
		  BaseValue phicntVal=(BaseValue)phicntLst.get(i);
		  itemCode=phicntVal.getString("itemCode");
		  Double prevCount=((phicntVal.get("onHandQuantityInitial")==null)?Double.valueOf("0"):(Double)phicntVal.get("onHandQuantityInitial")).doubleValue();
		  // A null or negative count becomes 0, so new count is count plus addendum total.
		  // Example: on hand 15, count 10 and addendum 3 give new 13 and change -2.
		  Double physicalCount=(phicntVal.get("physicalCount") == null || phicntVal.getDouble("physicalCount").doubleValue() < 0)?new Double(0):phicntVal.getDouble("physicalCount");
		  addendumCountList=new ArrayList();
		  Double addendumCount=getAddendumListForItem(runId, selectionId, itemCode, addendumCountList);
		  Double newCount=(physicalCount.doubleValue()+addendumCount.doubleValue());
		  Double countChange=(newCount.doubleValue()-prevCount.doubleValue());
		  
		  GenericValue itemVal=getDelegator().findByPrimaryKey("Item", UtilMisc.toMap("itemCode", itemCode));
		  if(itemVal==null){
			  feedBack.addHeaderMessage(new FeedBackMessage("can't find the item in the ITEM table"+"itemCode: "+itemCode, FeedBackMessage.ERROR));
			  System.out.println("item Code: "+itemCode+" can't find rec in the ITEM table");
		  }else{
			  itemDescription=itemVal.getString("description1");
			  merchandiseClassCode=itemVal.getString("merchandiseClassCode");
			  GenericValue warehouseItemVal=getDelegator().findByPrimaryKey("WarehouseItem", UtilMisc.toMap("itemCode", itemCode, "warehouseCode", warehouseCode));
			  if(warehouseItemVal==null){
				  feedBack.addHeaderMessage(new FeedBackMessage("can't find the item in the WarehouseITEM table"+"itemCode: "+itemCode, FeedBackMessage.ERROR));
				  System.out.println("item Code: "+itemCode+" can't find rec in the WarehouseITEM table");
			  }else{
				  uomCode=warehouseItemVal.getString("stockingUomCode");
				  Double CostAmount=(warehouseItemVal.get(costFieldName)==null)?0:((Double)warehouseItemVal.get(costFieldName)).doubleValue();
				  Double prevValue=CostAmount.doubleValue()*prevCount.doubleValue();
				  // With cost 2.5, that example gives previous value 37.5, new value 32.5 and
				  // value change -5.
				  Double newValue=CostAmount.doubleValue()*newCount.doubleValue();
				  Double valueChange=(newValue.doubleValue()-prevValue.doubleValue());
				  if(!ifPrintZeroVariance && (prevCount.doubleValue()==newCount.doubleValue())){
					  System.out.println("\nitem Code: "+itemCode+" Won't print this record because Variance is zero");
				  }else{
					  itemCountAfterFilter++;
					  
					  updateMap.put("runId", Long.toString(runId.longValue()));
					  updateMap.put("selectionId", Long.toString(selectionId.longValue()));
					  updateMap.put("warehouseCode", warehouseCode);
					  updateMap.put("warehouseName", warehouseName);
					  updateMap.put("runDescription", runDescription);
					  updateMap.put("itemCode", itemCode);
					  updateMap.put("itemDescription", itemDescription);
					  updateMap.put("uomCode", uomCode);
					  updateMap.put("prevCount", prevCount);
					  updateMap.put("physicalCount", physicalCount);
					  updateMap.put("addendumCount", addendumCount);
					  updateMap.put("newCount", newCount);
					  updateMap.put("prevValue", prevValue);
					  updateMap.put("newValue", newValue);
					  updateMap.put("countChange", countChange);
					  updateMap.put("valueChange", valueChange);
					  updateMap.put("addendumCountList", addendumCountList);
					  // Transaction date is the company business date, and year and period come
					  // from the values set through setFiscalDateForUpdate.
					  java.sql.Date transactionDate=getUpdateCurrentDate(); 
					  updateMap.put("transactionDate", transactionDate);
					  updateMap.put("fiscalYear", this.getFiscalYearForUpdate());
					  updateMap.put("accountingPeriod", this.getFiscalPeriodForUpdate());
					  // The WarehouseItem value itself travels with the row to the update service,
					  // together with its bin location and unit cost.
					  updateMap.put("warehouseItem", warehouseItemVal);
					  updateMap.put("merchandiseClassCode", merchandiseClassCode);
					  updateMap.put("binLocation", warehouseItemVal.getString("binLocation"));
					  updateMap.put("unitCost", CostAmount);
					  updateReportList.add(updateMap);
				  }
			  }
		  }
	  } // the for loop
	  // The range counts only kept rows, and it is also stored as a "start-end" string for
	  // getOneUpdateData.
	  curCountEndIndex=curCountStartIndex+itemCountAfterFilter;
	  ((Map)updateRunSelIdList.get(curIndex)).put("startIndex", new Integer(curCountStartIndex));
	  ((Map)updateRunSelIdList.get(curIndex)).put("endIndex", new Integer(curCountEndIndex));
	  String indexStr=Integer.toString(curCountStartIndex)+"-"+Integer.toString(curCountEndIndex);
	  String runSelIdStr=runId.toString()+"-"+selectionId.toString();
	  updateListIndexMap.put(runSelIdStr, indexStr);
	  System.out.println("\nrunId: "+runId+" selectionId: "+selectionId+" in the whole list of updateList, itemStartIndex = "+curUpdateStartIndex+" itemEndIndex = "+curUpdateEndIndex+" id list curIndex="+curIndex);
		              
  }
  
  /**
   * Adds the postedCount of every addendum record for the item to count, so count 10 with records
   * 2 and 3 returns 15.
   */
  private Double addQuantityFromAddendumRecords(Long runId, Long selectionId, String itemCode, Double count){
	  Double addmItemCount=new Double("0");
	  List phiaddList=null;
	  try{
		  phiaddList=getDelegator().findByAnd("PhysicalInvAddendum",
							UtilMisc.toMap("runId", runId, "selectionId", selectionId, "itemCode",itemCode));
	  }catch(GenericEntityException gee){
		  System.out.println("exception in addQuantityFromAddendumRecords(), can not find phiadd record for doing PI update");
	  }
	  for(int i=0;i<phiaddList.size();i++){
		  BaseValue phiaddVal=(BaseValue)phiaddList.get(i);
		  addmItemCount=new Double(addmItemCount.doubleValue()+phiaddVal.getDouble("postedCount").doubleValue());
		  System.out.println("\n i= "+i+" Item: "+itemCode+" has duplicate post in PHIADD table, add total item Count ="+addmItemCount);
	  }
	  return new Double(addmItemCount.doubleValue()+count.doubleValue());
  }
  
  /**
   * Sends each pair's slice of updateReportList to the update service in pair order and stores
   * ifUpdateSuccess on each pair map. Each pair whose response message is not "success" gets a
   * status map with runId, selectionId and a roll-back message. The method returns null when no
   * pair reports a failure.
   */
  public List updateItemCount(){
	  //using the ofbiz itemOnHandQuantityUpdate service
	  List serviceStatusList=null;
	  for(int i=0;i<updateRunSelIdList.size();i++){
		  Map runSelIdMap=(Map)updateRunSelIdList.get(i);
//		  One RUN/SEL --> One Map in updateRunSelIdList ---> One UpdateReportList (for this RUN/SEL) ---> A List of PHICNT records (all the PI counted items for this RUN/SEL)
		  int startIndex=((Integer)runSelIdMap.get("startIndex")).intValue();
		  int endIndex=((Integer)runSelIdMap.get("endIndex")).intValue();
		  // subList is a view, so the service receives the row maps built by
		  // addOneRunToUpdateList, not copies.
		  List updateDataList=updateReportList.subList(startIndex,endIndex);
		  Map m=updateStockRegisterRelatedRecords(updateDataList, this.getDatabaseUtil().getDispatcher()); 
//		  if the service fails, a status entry for this Run/Sel is stored in the serviceStatusList
		  if(m != null && !((String)m.get("responseMessage")).equals("success")){
			  Map serviceStatusMap=new HashMap();
			  String runId_str=((Long)runSelIdMap.get("runId")).toString();
			  String selectionId_str=((Long)runSelIdMap.get("selectionId")).toString();
			  serviceStatusMap.put("runId",runId_str);
			  serviceStatusMap.put("selectionId",selectionId_str);
			  serviceStatusMap.put("errorMessage", "Run: "+runId_str+" Selection: "+selectionId_str
					  		+" Update is ROLLed BACK because "+(String)m.get("errorMessage"));
			  if(serviceStatusList==null){
				  serviceStatusList=new ArrayList();
			  }
			  serviceStatusList.add(serviceStatusMap);
			  System.out.println("\n\n!!!!!run PI Update service fails for RUN: "+runId_str+" SEL: "+selectionId_str+" errorMessage is: "+serviceStatusMap.get("errorMessage"));
		      runSelIdMap.put("ifUpdateSuccess", new Boolean(false));
		  }else{
			  runSelIdMap.put("ifUpdateSuccess", new Boolean(true));
		  }
	  }
	  return serviceStatusList;
  }
  
  /**
   * Calls the itemOnHandQuantityUpdate service synchronously with the rows under updateDataList.
   * It returns the service result map, or null when the call throws GenericServiceException.
   */
  private Map updateStockRegisterRelatedRecords(List updateDataList, GenericDispatcher dispatcher){
	  Map m=null;
	  try{
		  Map runSyncMap=new HashMap();
		  runSyncMap.put("updateDataList", updateDataList);
		  m= dispatcher.runSync("itemOnHandQuantityUpdate", runSyncMap);
	  }catch(GenericServiceException gse){
		  System.out.println("m from runSync is: "+m);
		  gse.printStackTrace();
	  }
	  return m;
  }
  
  /**
   * Looks up the pair's "start-end" string in updateListIndexMap and returns that subList view of
   * updateReportList. The pair must have been added by addOneRunToUpdateList first, because the
   * split runs on the looked-up string.
   */
  public List getOneUpdateData(Long runId, Long selectionId){
	  // get one Update data
//	  one RUN/SEL ---> one Map in the updateRunSelIdList ---> one UpdateReportList ---> a List of PHICNT records (all the PI counted items for this RUN/SEL)
	  List oneReportList=null;  // --this will be one updateReportList in the updateRunSelIdList
	  int startIndex=-1;
	  int endIndex=-1;
	  String runSelIdStr=runId.toString()+"-"+selectionId.toString();
	  String startEndIndexStr=null;
	  if(updateListIndexMap.get(runSelIdStr)!=null){
		  startEndIndexStr=(String)updateListIndexMap.get(runSelIdStr);
	  }
	  String[] strArr=startEndIndexStr.split("-");
	  System.out.println("\n\nin getOneUpdateData(), runSelIdStr is: "+runSelIdStr+" startEndIndexStr is: "+startEndIndexStr);
	  try{
		  startIndex=Integer.parseInt(strArr[0]);
		  endIndex=Integer.parseInt(strArr[1]);
	  }catch (NumberFormatException nfe){
		  System.out.println("startIndex and endIndex parse Exception in getOneReconciliationReport()");
	  }
	  
	  if(startIndex >= 0 && endIndex >= 0){
		  oneReportList=updateReportList.subList(startIndex,endIndex);
	  }else{
		  System.out.println("in getOneReconciliationReport(), report list can not be found for run: "
		  		+runId+" sel: "+selectionId);
	  }
	  return oneReportList;
  }
  
  /**
   * Sorts the rows by runId then selectionId and groups them on those same two fields through a
   * GroupSummaryPage. setCurrentList and setGroupFields must come before setGroupMap, which builds
   * the map that is returned.
   */
  public Map getInquiryResultGroupSummary(List inquiryResultList){
  	List sortKeys=new ArrayList();
  	sortKeys.add("runId");
  	sortKeys.add("selectionId");
  	List resultList=MiscUtil.sortListOfMaps(inquiryResultList,sortKeys);
  	List groupFields=sortKeys;
  	List summarizedList=null;
  	GroupSummaryPage groupSummary=new GroupSummaryPage();
  	groupSummary.reset();
  	groupSummary.setCurrentList(resultList);
  	groupSummary.setGroupFields(groupFields);
  	groupSummary.setGroupMap();
  	Map groupMap=groupSummary.getGroupMap();
  	return groupMap;
  	
  }
  
  /**
   * Pushes the update report header parameters, including the posting year and period chosen
   * before the update, and writes those same values back unchanged.
   */
  public void createUpdateReport(){
	  addParameter("companyInfo", getCompanyInfo());
	  addParameter("pageTitle", updateReportPageTitle);
	  addParameter("printedDate", dateAndTimeFormatter.format(new Date()));
	  
	  String postToFiscalYear="";
	  String postToFiscalPeriod="";
	  //in any day, set the accounting period = the period that is setup by the user before the update is done
	  postToFiscalYear=this.getFiscalYearForUpdate();
	  postToFiscalPeriod=this.getFiscalPeriodForUpdate();
	  System.out.println("create update report, fiscalYear= "+postToFiscalYear+" month= "+postToFiscalPeriod);
	  this.setUpdateToFiscalYear(postToFiscalYear);
	  this.setUpdateToFiscalPeriod(postToFiscalPeriod);
	  addParameter("fiscalYear", postToFiscalYear);
	  addParameter("fiscalPeriod", postToFiscalPeriod);
	  
	  System.out.println("\nupdateList size is: "+updateReportList.size());
  }
  
  /**
   * Pushes the reconciliation header. The percentage threshold is formatted with JspFunctions and
   * suffixed with " %", and the report option and filter settings come from the same page values
   * the row filter reads.
   */
  public void createReconciliationReport(){
	  addParameter("companyInfo", getCompanyInfo());
	  addParameter("pageTitle", reconciliationReportPageTitle);
	  addParameter("printedDate", dateAndTimeFormatter.format(new Date()));
	  Double variancePercentage=(Double)this.get("reconciliateReportVariancePercentage");
	  String variancePercentage_formated=(String)JspFunctions.fmtPercentD(variancePercentage, getDelegator());
	  variancePercentage_formated=variancePercentage_formated+" %";
	  this.addParameter("reportOption", (Integer)get("reconciliateReportOption"));
	  this.addParameter("ifExclueItemWithZeroVariance", (Boolean)get("reconciliateReportIfExclueItemWithZeroVariance"));
	  this.addParameter("variancePercentage", variancePercentage_formated);
	  this.addParameter("varianceDollarAmount", (Double)get("reconciliateReportVarianceDollarAmount"));
	  
	  System.out.println("reortOption is: "+(Integer)get("reconciliateReportOption"));
	  System.out.println("ifExclueZeroVariance: "+(Boolean)get("reconciliateReportIfExclueItemWithZeroVariance"));
	  System.out.println("variancePercentage = "+(Double)get("reconciliateReportVariancePercentage"));
	  System.out.println("varianceDollarAmount = "+(Double)get("reconciliateReportVarianceDollarAmount"));
	  System.out.println("\nin createReconciliationReport(), current reconciliationList size is: "+reconciliationReportList.size());
  }
	//methods for set Report file
 
	private void setReferenceDataForReport(List runSelIdList){  //set the reference 1 and reference 2 to store the RUN/SEL ID for the whole batch
		 String runIdRef="";
		 String selectionIdRef="";
		 for(int i=0;i<runSelIdList.size();i++){
			 runIdRef=runIdRef+((Map)runSelIdList.get(i)).get("runId")+",";
			 selectionIdRef=selectionIdRef+((Map)runSelIdList.get(i)).get("selectionId")+",";
		 }
		 runIdRef=runIdRef.substring(0, runIdRef.length()-1);
		 selectionIdRef=selectionIdRef.substring(0, selectionIdRef.length()-1);
		 this.setReferenceOne(runIdRef);
		 this.setReferenceTwo(selectionIdRef);
	}
	
	public void setReferenceDataForPrintCount(List runSelIdList){
		// print count sheets
		setReferenceDataForReport(runSelIdList);
	}
  
  //set the report parameters for the whole batch
  private void setDataSourceForCertainBatchReport(List runSelIdList, List dataList, String reportFileName) throws JRException, GenericEntityException{
	  this.setBatchRun(true);
	  for(int i=0;i<runSelIdList.size();i++){
		  if(reportFileName.contains("UpdateReport")){
			  // ifUpdateSuccess is read only for update reports, so updateItemCount must have run
			  // before an update batch is printed.
			  boolean ifUpdateServiceSuccess=((Boolean)((Map)runSelIdList.get(i)).get("ifUpdateSuccess")).booleanValue();
			  if(!ifUpdateServiceSuccess){
				  System.out.println("\n in setDataSourceForCertainBatchReport() ifUpdateServiceSuccess == false, WILL NOT run update report for this RUN");
				  continue;
			  }
		  }
		  int startIndex=((Integer)((Map)runSelIdList.get(i)).get("startIndex")).intValue();
		  int endIndex=((Integer)((Map)runSelIdList.get(i)).get("endIndex")).intValue();
		  List oneReportList=dataList.subList(startIndex, endIndex);
		  int itemCount=oneReportList.size();
		  // Report info is cleared before each pair so references and data from the previous pair
		  // do not carry over.
		  this.clearReportInfo();
		  this.setDataSource(oneReportList);
		  String runIdStr=((Map)runSelIdList.get(i)).get("runId").toString();
		  String selectionIdStr=((Map)runSelIdList.get(i)).get("selectionId").toString();
		  this.setReferenceOne("Run "+runIdStr);
		  this.setReferenceTwo("Selection "+selectionIdStr);
		  this.setReferenceThree(itemCount+" Items");
		  this.setReportFileName(reportFileName);
		  this.getReportPath();
			
		  String printerCode=this.getPrinterCode();
		  if(printerCode==null||printerCode.equals("")||printerCode.equals("?")){
			  //NOOP
		  }else{
			  try{
				  System.out.println("Send this report to printer :" + printerCode);
				  this.sendToPrinter(printerCode);
			  }catch(GenericEntityException ex){
				  System.out.println("Exception sending report to printer");
			  }
		  }
		  if(i<runSelIdList.size()-1){
			  super.incrementReportFileSequence();
  		  }
	  }
	  this.setPiReportBatchCode(this.getBatchCode());
	  this.setBatchRun(false);
  }
  
  /**
   * Count sheets are printed in portrait from printCountList, sliced by countSheetRunSelIdList.
   */
  private void setDataSourceForPrintCount()throws JRException, GenericEntityException{
	  String reportFileName="physicalInventoryCountSheet.jasper";
	  this.setLandscape(false);
	  setDataSourceForCertainBatchReport(countSheetRunSelIdList, printCountList, reportFileName);
  }
  
	/**
	 * Reconciliation reports are printed in landscape from the reconciliation row list and pair
	 * list.
	 */
	private void setDataSourceForReconciliation()throws JRException, GenericEntityException{
		  String reportFileName="physicalInventoryReconciliationReport.jasper";
		  this.setLandscape(true);
		  setDataSourceForCertainBatchReport(reconciliationRunSelIdList, reconciliationReportList, reportFileName);
	}
  
	/**
	 * Sets up a single, non-batch reconciliation report for one pair, using its slice from
	 * getOneReconciliationReport, so that pair must have been added already.
	 */
	public void setOneReconciliationReportFile(Long runId, Long selectionId){
		// set Datasource and page paramters for one PI Reconciliation Report for the one RUN/SEL
		  System.out.println("set Report file to pi reconciliation report");
//		  one RUN/SEL --> one Map in reconcilitationRunSelIdList --> one ReconciliationReportList (for this RUN/SEL) --> an Arraylist of PhysicalInvCount records (related to this RUN/SEL)
		  List oneReconciliationList=getOneReconciliationReport(runId, selectionId);  // get one ReconciliationReportList
		  int itemCount=oneReconciliationList.size();
		  this.clearReportInfo();
		  this.setReportType("piReconciliation");
		  this.setDataSource(oneReconciliationList);
		  this.setReferenceOne("Run "+runId.toString());
		  this.setReferenceTwo("Selection "+selectionId.toString());
		  this.setReferenceThree(itemCount+" Items");
		  this.setReportFileName("physicalInventoryReconciliationReport.jasper");
	}
	
	/**
	 * Update reports are printed in landscape; the batch loop skips pairs whose service call
	 * failed.
	 */
	private void setDataSourceForUpdate()throws JRException, GenericEntityException{
		  String reportFileName="physicalInventoryUpdateReport.jasper";
		  this.setLandscape(true);
		  setDataSourceForCertainBatchReport(updateRunSelIdList, updateReportList, reportFileName);
	}
		
  /**
   * Dispatches on the action text, case-insensitively, to count sheet, reconciliation or update
   * printing; any other text does nothing. Count sheets and reconciliations are marked permanent
   * "N" and updates "P". Each batch is labelled with the first run, or the current time when there
   * is none, plus group and item totals.
   */
  public void setReportFile(String action)throws JRException, GenericEntityException{
	  if(action.equalsIgnoreCase("print count")){
		  System.out.println("set Report file to print count sheet");
		  String referenceOne=dateAndTimeFormatter.format(new Date());
		  if(countSheetRunSelIdList != null && countSheetRunSelIdList.size() > 0){
			  referenceOne="Run "+((Map)countSheetRunSelIdList.get(0)).get("runId").toString();
		  }
		  this.setPermanent("N");
		  this.setReportType("piCountSheet");
		  this.setBatchReferenceOne(referenceOne);
		  this.setBatchReferenceTwo(countSheetRunSelIdList.size()+" Groups");
		  this.setBatchReferenceThree(printCountList.size()+" Items");
		  setDataSourceForPrintCount();
		  System.out.println("after Report file is set to print count sheet");
	  }else if(action.equalsIgnoreCase("print reconciliation")){
		  System.out.println("set Report file to print reconciliation report");
		  String referenceOne=dateAndTimeFormatter.format(new Date());
		  if(reconciliationRunSelIdList != null && reconciliationRunSelIdList.size() > 0){
			  referenceOne="Run "+((Map)reconciliationRunSelIdList.get(0)).get("runId").toString();
		  }
		  this.setPermanent("N");
		  this.setReportType("piReconciliation");
		  this.setBatchReferenceOne(referenceOne);
		  this.setBatchReferenceTwo(reconciliationRunSelIdList.size()+" Groups");
		  this.setBatchReferenceThree(reconciliationReportList.size()+" Items");
		  setDataSourceForReconciliation();
		  System.out.println("\n\n\nreconciliation report runSelIdlist Size = "+reconciliationRunSelIdList.size());
		  
	  }else if(action.equalsIgnoreCase("print update")){
		  System.out.println("set Report file to pi update report");
		  this.setPermanent("P");
		  this.setReportType("piUpdate");
		  String referenceOne=dateAndTimeFormatter.format(new Date());
		  boolean gotReferenceOne=false;
		  int groupNum=updateRunSelIdList.size();
		  int itemNum=updateReportList.size();
		  // Failed pairs are taken out of the totals and cannot supply the label. Example: slices
		  // of 10, 4 and 6 items with the second failed give "2 Groups" and "16 Items", labelled
		  // with the first run.
		  for(int i=0;i<updateRunSelIdList.size();i++){
			  Map updateRunSelIdMap=(Map)updateRunSelIdList.get(i);
			  boolean ifUpdateSuccess=((Boolean)updateRunSelIdMap.get("ifUpdateSuccess")).booleanValue();
			  if(!ifUpdateSuccess){
//				  exclude the runs whose update failed from the batch group and item counts
				  int startIndex=((Integer)updateRunSelIdMap.get("startIndex")).intValue();
				  int endIndex=((Integer)updateRunSelIdMap.get("endIndex")).intValue();
				  int itemNumNotInclude=endIndex-startIndex;
				  System.out.println("\nin print update batch, one RUN is not printed, "+itemNumNotInclude+" items excluded");
				  groupNum--;
				  itemNum=itemNum-itemNumNotInclude;
			  }
			  if(!gotReferenceOne && ifUpdateSuccess){
				  referenceOne="Run "+((Map)updateRunSelIdList.get(i)).get("runId").toString();
				  gotReferenceOne=true;
			  }
		  }
		  this.setBatchReferenceOne(referenceOne);
		  this.setBatchReferenceTwo(groupNum+" Groups");
		  this.setBatchReferenceThree(itemNum+" Items");
		  setDataSourceForUpdate();
		  System.out.println("after Report file is set to print count sheet");
	  }
  }
}
