/*
 * Manages price change groups, each a PriceChangeLog header keyed by groupId with PriceChangePrice
 * rows for its items, on top of the Page report base. It hands out the next group id and works out
 * new unit prices from a percent and amount change, with rounding and an optional replacement of
 * trailing digits. It also counts a group's rows by price class, quantity break or item. Two batch
 * flows share one shape: callers fill a list of group-id maps (clearProofList then
 * addOneProofList, or clearUpdateList then addOneUpdateGroupIdList), and setReportFile then prints
 * one report per group. For the update flow, updatePriceChange first runs a service per group and
 * records success on each map; the price update report reads those flags, so updatePriceChange
 * must run before setReportFile("price update").
 */
package com.fenvovex.page.ic;

import com.fenvovex.page.GroupSummaryPage;
import com.fenvovex.page.Page;
import com.fenvovex.util.LocalizationUtils;
import com.fenvovex.util.MiscUtil;

import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.jasperreports.engine.JRException;

import org.ofbiz.base.util.UtilMisc;
import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericEntityException;
import org.ofbiz.entity.GenericValue;
import org.ofbiz.service.GenericDispatcher;
import org.ofbiz.service.GenericServiceException;

public class PriceChangePage extends Page {

	public static String recordAlreadExistMsg = "All Items in selection exist in other GROUPS";
	public static String noMachingItemRecordMsg = "No matching items can be found";
	public static String proofListPageTitle = "PRICE CHANGE PROOF LIST";
	public static String updateReportTitle = "PRICE CHANGE AUDIT LIST";
	/**
	 * Shared formatters for report headers: the first stamps dateAndTime and batch reference one
	 * with a 12-hour clock (hh) and no AM/PM marker, and the second formats a group's effective
	 * date.
	 */
	public static SimpleDateFormat dateAndTimeFormatter = new SimpleDateFormat("MM/dd/yy hh:mm:ss");
	public static SimpleDateFormat simpleDateformatter = new SimpleDateFormat("MM/dd/yy");

	private String reportPopupTitle = "";

	/**
	 * Has three states: null after clearUpdateList, otherwise whatever the caller passed to
	 * setIfDeleteAfterUpdate.
	 */
	private Boolean ifDeleteAfterUpdate = null;

	/**
	 * Reused by getTotalGroupNum for every count, which is why that method resets it before
	 * loading new rows.
	 */
	private GroupSummaryPage groupSummary = new GroupSummaryPage();
	
	private List proofList = null;
	/**
	 * Holds maps with only "groupId" as a Long; addOneProofList fills it and
	 * setReportFileForProofListPrint reads it.
	 */
	private List proofListGroupIdList = null;

	private List updateList = null;
	// Each entry is a map holding "groupId" and "ifPriceClass"; updatePriceChange() adds "ifUpdateSuccess".
	// Only groups that were updated successfully are printed in the price update report.
	private List updateGroupIdList = null;


	public PriceChangePage(){}
	
	public long getNextMaxGroupId(){

		// Stays 0 when the lookup throws, so a result of 0 means the next id could not be worked
		// out.
		long groupId = 0L;
		try{
		List orderBy = new ArrayList();
	    orderBy.add("groupId DESC");
	    // Sorted by groupId descending so the first row holds the highest id: a highest id of 41
	    // gives 42, and an empty table gives 1.
	    List prclogValLst = getDelegator().findAll("PriceChangeLog", orderBy);
	    if(prclogValLst.size() == 0){
	    	groupId = 1;
		}else{
			long maxId = ((GenericValue)prclogValLst.get(0)).getLong("groupId");
			groupId = maxId + 1;
		}
		}catch(GenericEntityException gee){
			gee.printStackTrace();
		}
		return groupId;
	}

	public boolean ifGroupNumberExist(long groupId){
		GenericValue prclogVal = null;
		try{
		// A primary-key lookup; false comes back both when no header row exists and when the
		// lookup throws.
		prclogVal = getDelegator().findByPrimaryKey("PriceChangeLog", UtilMisc.toMap("groupId", new Long(groupId)));
		if(prclogVal != null) return true;
		else return false;
		}catch (GenericEntityException gee){
			gee.printStackTrace();
		}
		return false;
	}

	//oldPrice(1 + percentChange) + amountChange
	public double calcNewUnitPrice(double oldPrice, double percentChange, double amountChange, int roundToDecimal, String lastDigit) {
		Double newPrice = 0.0;
		String newPriceStr = "";
		String lastDigitOld = "";
		String lastDigitNew = lastDigit;

		// percentChange is a fraction: 0.1 raises the price by ten percent before amountChange is
		// added, so 10.00 with 0.1 and 0.50 gives 11.50.
		newPrice = (oldPrice * (1 + percentChange)) + amountChange;

		// pointsFive ends as half a unit of the last kept decimal, 5 times 10 to the minus
		// (roundToDecimal + 1), and magnifier ends as 10 to the roundToDecimal; with
		// roundToDecimal 2 these are 0.005 and 100.
		double pointsFive = 5;
		double magnifier = 1;
		for(int i=0; i < roundToDecimal; i++){
			pointsFive = pointsFive * .1;
			magnifier = magnifier * 10;
		}
		pointsFive = pointsFive * .1;
		double newPrice_tmp = newPrice + pointsFive;
		// Adding the half unit and then truncating through the int cast rounds half up for
		// positive prices: 2.347 becomes 2.352, then 235, then 2.35.
		int newPrice_tmpInt = (int)(newPrice_tmp * magnifier);

		newPrice = (double) newPrice_tmpInt / magnifier;

		// Trailing digits are replaced only when a lastDigit string is given; otherwise the
		// rounded value is returned as is.
		if(lastDigit != null && lastDigit.length() != 0){
			GenericDelegator delegator = getDelegator();
		    NumberFormat fmt = LocalizationUtils.getLocalizationUtils(delegator).getUnitCostFormat();

			// format the rounded price so the last digits can be replaced
			newPriceStr = fmt.format(newPrice);

			// String newPriceStr is now attached with lastDigit
			newPriceStr = applyLastDigit(newPriceStr, lastDigitNew, roundToDecimal);
			// destroy formatting
			try{
			// If parsing fails, newPrice keeps the rounded value without the last digits applied.
			newPrice = (fmt.parse(newPriceStr)).doubleValue();
			}catch (ParseException pe){
				System.out.println("Exception, can not parse the newPrice value in calcNewUnitPrice()");
			}
		}

		return (newPrice);	
	}

	// return the price string with its trailing decimal digits replaced by the last digit parameter
	private String applyLastDigit(String price, String lastDigit, int roundToDecimal){

		String returnPrice = "";

		// convert the string into an array of char
		char[] priceChars = price.toCharArray();
		// Any exception inside the loop is caught here, and the characters are returned as far as
		// they had been changed.
		try{
		// set digit position for the shifting lastDigit string 
		int j = lastDigit.length()-1;
		// find the position of the least significant digit
		int posOfLSB = price.indexOf(".");

		// keep the position inside the price string
		posOfLSB = Math.min(posOfLSB+roundToDecimal, price.length()-1);

		// Starts at the point's index plus roundToDecimal, capped at the last character, then
		// walks left skipping the point. It copies lastDigit from its end, one character per
		// digit, until lastDigit runs out or roundToDecimal digits have changed; index 0 is never
		// touched. With roundToDecimal 2, "12.34" and "99" give "12.99", and "12.34" and "9" give
		// "12.39".
		for(int i=posOfLSB; i>0; i--){
          // skip the decimal point
		  // continue applying the lastDigit in reverse order: len-1,len-2,...0
		  if(priceChars[i] == '.' || j < 0) continue;
		  else{
			  roundToDecimal--;	// replace no more digits than roundToDecimal
			  if(roundToDecimal < 0) break;
			  // replace the char digit of the price string
			  else priceChars[i] = lastDigit.charAt(j);
			  // digit position of last digit string decrease!
			  j--;
			  }
		    }
		  }catch(Exception e){}
		
		// get the result price string
		returnPrice = new String(priceChars);

		System.out.println("before apply last digit, price is: " + price + " AFTER, price is: " + returnPrice);
		return returnPrice;
	}

	public int getTotalPriceClassNum(long groupId){
		return this.getTotalGroupNum(groupId, "priceClassCode");
	}

	public int getTotalQuantityBreakNum(long groupId){
		return this.getTotalGroupNum(groupId, "quantityBreakLevel");
	}

	public int getTotalItemNumber(long groupId){
		return this.getTotalGroupNum(groupId, "itemCode");
	}

	/**
	 * Loads every PriceChangePrice row of the group, sorts the rows by groupField and lets the
	 * shared groupSummary group them. The count returned is the size of the list the summary keeps
	 * under that field name, and a failed lookup gives 0.
	 */
	private int getTotalGroupNum(long groupId, String groupField){
		int groupNum = 0;

		List sortKeys = new ArrayList();
		sortKeys.add(groupField);
		List prcchgList = null;
		try{
		prcchgList = getDelegator().findByAnd("PriceChangePrice", UtilMisc.toMap("groupId", new Long(groupId)));
		}catch(GenericEntityException gee){
			System.out.println("in getTotalPriceClassNum() Error finding PRCCHG records for groupId: " +
					groupId );
		}
		if(prcchgList == null) return 0;

		List groupSummaryList = MiscUtil.sortListOfMaps(prcchgList, sortKeys);
		
		// reset clears what the previous call left in the shared summary; setGroupMap runs after
		// both setters so it sees this group's rows and field.
		groupSummary.reset();
		groupSummary.setCurrentList(groupSummaryList);
		groupSummary.setGroupFields(sortKeys);
		groupSummary.setGroupMap();

		Map groupMap = groupSummary.getGroupMap();
	    groupNum = ((List)groupMap.get(groupField)).size();
		System.out.println("\ngroup num for field: " + groupField + " is = " + groupNum);
		return groupNum;
	}

	
	/**
	 * Defaults for a new PriceChangeLog header: no group id yet, zero change amounts, one decimal
	 * place, an effective date equal to the company business date, and status code "D".
	 */
	public Map initPRCLOGValue(){

		Map cookedValue = new HashMap();
		cookedValue.put("groupId", new Integer(0));
		cookedValue.put("groupDescription", "");
		cookedValue.put("constructedQuery", "");
		cookedValue.put("changeOption", "");
		cookedValue.put("priceClassCode", "");
		cookedValue.put("percentOfChange", new Double(0));
		cookedValue.put("amountOfChange", new Double(0));
		cookedValue.put("numberOfDecimalPlaces", new Integer(1));
		cookedValue.put("valueOfLastDigit", new Integer(1));
		cookedValue.put("effectiveDate", this.getCompanyInfo().getBusinessDate());
		cookedValue.put("numberOfItems", new Integer(0));
		cookedValue.put("numberOfRecords", new Integer(0));
		cookedValue.put("groupStatusCode", "D");

		return cookedValue;
	}

	/**
	 * Defaults for a PriceChangePrice row in the same style, with priceChangeFlag "D" and every
	 * numeric value zero.
	 */
	public Map initPRCCHGValue(){

		Map cookedValue = new HashMap();
		cookedValue.put("groupId", new Integer(0));
		cookedValue.put("effectiveDate", this.getCompanyInfo().getBusinessDate());
		cookedValue.put("itemCode", "");
		cookedValue.put("priceClassCode", "");
		cookedValue.put("priceType", new Integer(0));
		cookedValue.put("priceChangeFlag", "D");			// Indicator to show the status of priceChangeList
		cookedValue.put("costType", "");
		cookedValue.put("warehouseCode", "");
		cookedValue.put("merchandiseClassCode", "");
		cookedValue.put("vendorCode", "");
		cookedValue.put("manufacturer", "");
		cookedValue.put("buyer", "");
		cookedValue.put("newUnitPrice", new Double(0));
		cookedValue.put("quantityBreakLevel", new Double(0));
		cookedValue.put("newDiscountPercent", new Double(0));
		cookedValue.put("newCommissionPercent", new Double(0));
		cookedValue.put("newCommissionFlag", "");
		cookedValue.put("newCostPlusFlag", "");
		cookedValue.put("newDynamicStatic", "");
		cookedValue.put("newMarkupFlag", "");
		cookedValue.put("sequenceNumber", new Integer(0));

		return cookedValue;
	}

	public String getGroupType(long option){
		
		// The long is narrowed through its text with parseInt, so an option outside the int range
		// throws NumberFormatException instead of reaching the default case.
		int optionInt = Integer.parseInt(Long.toString(option));
		switch(optionInt){

		case 1: return "Price Class";
		case 2: return "Quantity Break";
		case 3: return "Contract";
		case 4: return "Item Price";
		// Any other option in int range, 0 included, gets this fallback label.
		default:
			System.out.println("changeOption is not 1-4, unknow this type: " + option);
			return "unknow change option";
		}

	}

	public void setReportPopupTitle(String titleText) {
		this.reportPopupTitle = titleText;
	}
	public String getReportPopupTitle() {
		return this.reportPopupTitle;
	}



	/**
	 * Both proof list collections start empty again; proofListGroupIdList is what the proof list
	 * report reads.
	 */
	public void clearProofList(){
	    this.proofList = new ArrayList();
	    this.proofListGroupIdList = new ArrayList();
	}

	public void addOneProofList(long groupId, int curIndex){
		if(this.proofListGroupIdList == null)this.proofListGroupIdList = new ArrayList();

		Map groupIdMap = new HashMap();
		// groupId is boxed to a Long, which setReportFileForProofListPrint casts back; curIndex is
		// not stored.
		groupIdMap.put("groupId", groupId);
		this.proofListGroupIdList.add(groupIdMap);
	}

	/**
	 * Sets the header parameters for one proof list page; when prclogVal is null, only the
	 * company, title and time stamp are set.
	 */
	public void addProofListReportParameters(GenericValue prclogVal){

		this.addParameter("companyInfo", getCompanyInfo()); 
        this.addParameter("pageTitle", proofListPageTitle); 
        this.addParameter("dateAndTime", this.dateAndTimeFormatter.format(new Date())); 

		if(prclogVal != null){
			this.addParameter("groupId", prclogVal.getLong("groupId").toString());
	        this.addParameter("groupDescription", prclogVal.getString("groupDescription")); 
			this.addParameter("effectiveDate", this.simpleDateformatter.format((Date)prclogVal.get("effectiveDate")));
		}

	}

	/**
	 * Sets the same parameters as the proof list, but with the audit list title and with the
	 * business date added.
	 */
	public void addPriceUpdateReportParameters(GenericValue prclogVal){

		this.addParameter("companyInfo", getCompanyInfo()); 
        this.addParameter("pageTitle", updateReportTitle); 
        this.addParameter("dateAndTime", this.dateAndTimeFormatter.format(new Date())); 
        this.addParameter("businessDate", this.getCompanyInfo().getBusinessDateAsString()); 

		if(prclogVal != null){
			this.addParameter("groupId", prclogVal.getLong("groupId").toString());
	        this.addParameter("groupDescription", prclogVal.getString("groupDescription")); 
			this.addParameter("effectiveDate", this.simpleDateformatter.format((Date)prclogVal.get("effectiveDate")));
		}

	}

	public void setIfDeleteAfterUpdate(Boolean ifDelete) { this.ifDeleteAfterUpdate = ifDelete; }
	public Boolean getIfDeleteAfterUpdate() { return this.ifDeleteAfterUpdate; }
	
	/**
	 * Starts a new update batch: both lists are emptied and ifDeleteAfterUpdate goes back to null.
	 */
	public void clearUpdateList(){
		this.updateList = new ArrayList();

		this.updateGroupIdList = new ArrayList();
		this.ifDeleteAfterUpdate = null;
	}
	public List getUpdateGroupIdList() { return this.updateGroupIdList; }

	/**
	 * priceClassOrQuantityBreak has to be "price class" or "quantity break" for
	 * updateItemPriceRelatedRecords to pick a service.
	 */
	public void addOneUpdateGroupIdList(long groupId, int curIndex, String priceClassOrQuantityBreak){
		
		if(this.updateGroupIdList == null) this.updateGroupIdList = new ArrayList();

		// each element of the List holds the groupId and whether it is a price class or quantity break update
		Map groupIdMap = new HashMap();
		groupIdMap.put("groupId", groupId);
		groupIdMap.put("ifPriceClass", priceClassOrQuantityBreak);
		
		List serviceStatusList = new ArrayList();

		this.updateGroupIdList.add(groupIdMap);

	}

	/**
	 * updateGroupIdList must exist, from clearUpdateList or addOneUpdateGroupIdList, or the loop
	 * throws on null. For each group it loads the PriceChangePrice rows, runs the matching update
	 * service and writes ifUpdateSuccess into the same map held in the list, where the report
	 * methods later read it. Returns null when no response reported failure, otherwise one map per
	 * failed group with its groupId and errorMessage.
	 */
	public List updatePriceChange(){

		List serviceStatusList = null;

		List updateDataList = null;
		for(int i=0; i<updateGroupIdList.size(); i++){
			Map groupIdMap = (Map)updateGroupIdList.get(i);
			long groupId = ((Long)((Map)updateGroupIdList.get(i)).get("groupId")).longValue();
			String ifPriceClass = (String)((Map)updateGroupIdList.get(i)).get("ifPriceClass");

			// get updateDataList
			try{
				updateDataList = getDelegator().findByAnd("PriceChangePrice", UtilMisc.toMap("groupId", new Long(groupId)));
			}catch(GenericEntityException gee){ gee.printStackTrace(); }
			
			// call the price class or quantity break update service
			Map m = this.updateItemPriceRelatedRecords(updateDataList, ifPriceClass, this.getDatabaseUtil().getDispatcher());

			// if call service failed
			if(m != null && !((String)m.get("responseMessage")).equals("success") ){
				
				Map serviceStatusMap = new HashMap();
				serviceStatusMap.put("groupId", new Long(groupId));
				// For group 7 the message reads "Group: 7 Update is ROLLed BACK because " followed
				// by the service's own errorMessage.
				serviceStatusMap.put("errorMessage", "Group: " + groupId + " Update is ROLLed BACK because "+ (String)m.get("errorMessage"));
				
				if(serviceStatusList == null) serviceStatusList = new ArrayList();
				serviceStatusList.add(serviceStatusMap);

				System.out.println("\n\n!!!!!run PI Update service fails for Group: "+ groupId + 
								 " errorMessage is: " + serviceStatusMap.get("errorMessage"));
	
				groupIdMap.put("ifUpdateSuccess", new Boolean(false));
				
			}else{ // update DB successfully
				groupIdMap.put("ifUpdateSuccess", new Boolean(true));
			}
		}
		return serviceStatusList;

	}

	public void setReportFile(String action)throws JRException{

		// Matched ignoring case; any other action leaves the report settings unchanged.
		if(action.equalsIgnoreCase("proof list")){

			this.setReportFileForProofListPrint();

		}else if(action.equalsIgnoreCase("price update")){

			this.setReportFileForPriceUpdate();

		}
	}
	
	/**
	 * Runs the update service synchronously with the group's rows under "updateDataList" and
	 * returns the service's result map. It returns null when ifPriceClass matches neither type
	 * string or when the call throws.
	 */
	private Map updateItemPriceRelatedRecords(List updateDataList, String ifPriceClass, GenericDispatcher dispatcher){
		Map m = null;
		try{
		Map runSyncMap = new HashMap();
		runSyncMap.put("updateDataList", updateDataList);
        if(ifPriceClass.equals("price class")) m = dispatcher.runSync("itemPriceClassPriceUpdate", runSyncMap);
		else if(ifPriceClass.equals("quantity break")) m = dispatcher.runSync("quantityBreakPriceUpdate", runSyncMap);
		}catch (GenericServiceException gse){
			System.out.println("m updateDB status map from runSync is: "+m);
			gse.printStackTrace(); 
		}
		return m;
	}

	/**
	 * Batch references carry the time, the group count and an item total summed from each header's
	 * numberOfRecords: three groups with 10, 5 and 7 records give "3 Groups" and "22 Items".
	 * proofListGroupIdList must first be set by clearProofList or addOneProofList.
	 */
	private void setReportFileForProofListPrint()throws JRException{
		System.out.println("set Report file to proof list Print");

		this.setPermanent("N");
		this.setReportType("pcProofList");
		this.setBatchReferenceOne(this.dateAndTimeFormatter.format(new Date()));

		this.setBatchReferenceTwo(this.proofListGroupIdList.size() + " Groups");
		long totalItemNumber = 0;
		for (int i = 0; i < this.proofListGroupIdList.size(); i++){
			Long groupId = (Long)((Map)this.proofListGroupIdList.get(i)).get("groupId");
			GenericValue prclogVal;
			try{
				prclogVal = getDelegator().findByPrimaryKey("PriceChangeLog", UtilMisc.toMap("groupId", groupId));
				totalItemNumber = totalItemNumber + prclogVal.getLong("numberOfRecords");
			}catch(GenericEntityException gee){ gee.printStackTrace(); }
		}
		this.setBatchReferenceThree(totalItemNumber + " Items");
		System.out.println("number of groups selected: " + this.proofListGroupIdList.size() + " totalItemNumber= "+ totalItemNumber);

        String reportFileName = "priceChangeProofList.jasper";
        try {

            this.setDataSourceForCertainBatchReport(this.proofListGroupIdList, reportFileName);

        } catch (GenericEntityException gee){
            gee.printStackTrace();
			System.out.println("in setReportFileForProofListPrint(), EXCEPTION in setDataSource");
        }

		System.out.println("after Report file is set to print proof list");
		
	}

	/**
	 * Unlike the proof list, items are counted from the PriceChangePrice rows and only for groups
	 * whose update succeeded, and failed groups are taken off the group count. Groups of 6, 4 and
	 * 2 rows, with the 4-row group failed, give "2 Groups" and "8 Items".
	 */
	private void setReportFileForPriceUpdate() throws JRException{

		this.setPermanent("N");
		this.setReportType("pcUpdate");
		this.setBatchReferenceOne(this.dateAndTimeFormatter.format(new Date()));

		int groupNum = this.updateGroupIdList.size();
		int totalItemNumber = 0;

		for (int i = 0; i < this.updateGroupIdList.size(); i++){
			Map updateGroupIdMap = (Map)this.updateGroupIdList.get(i);
			Long groupId = (Long)updateGroupIdMap.get("groupId");
			// Reads the flag written by updatePriceChange; the unboxing fails if that method has
			// not run on this list.
			boolean ifUpdateSuccess = ((Boolean)updateGroupIdMap.get("ifUpdateSuccess")).booleanValue();
			List prcchgList = null;
			try{
				prcchgList = getDelegator().findByAnd("PriceChangePrice", UtilMisc.toMap("groupId", groupId));
			}catch(GenericEntityException gee){ gee.printStackTrace(); }

			int itemNum = prcchgList == null?0: prcchgList.size();

			if(!ifUpdateSuccess) {
				System.out.println("\nin print update batch, one Group is not printed because DB error, "+ itemNum + " items excluded");
				groupNum--;
			}else {
				totalItemNumber = totalItemNumber + itemNum;
			}
		}
		this.setBatchReferenceTwo(groupNum + " Groups");
		this.setBatchReferenceThree(totalItemNumber + " Items");
		System.out.println("number of groups selected: " + this.updateGroupIdList.size() + " totalItemNumber= "+ totalItemNumber);

        String reportFileName = "priceChangePriceUpdate.jasper";
        try {

            this.setDataSourceForCertainBatchReport(this.updateGroupIdList, reportFileName);

        } catch (GenericEntityException gee){
            gee.printStackTrace();
			System.out.println("in setReportFileForPriceUpdate(), EXCEPTION in setDataSource");
        }

		System.out.println("after Report file is set to print audit report for price update");


	}

	/**
	 * Produces one report per group in batch mode. For each group it loads the header and the
	 * rows, sets the report parameters, data source, file name and three references, and sends the
	 * report to the default printer when one is set.
	 */
	private void setDataSourceForCertainBatchReport(List groupIdList, String reportFileName) throws JRException, GenericEntityException {

		Long groupId = null;
		GenericValue prclogVal = null;
		String groupType = "";
		long itemCount = 0;

		List orderBy = null;
		List oneReportList = null;

		boolean ifUpdateServiceSuccess = true;

		setBatchRun(true);

        	for (int i = 0; i < groupIdList.size(); i++){

			// for the price update report, skip the groups whose update service call failed
			if(reportFileName.contains("PriceUpdate")){
				// The update file name contains "PriceUpdate" and the proof list file name does
				// not, so only the update report reads ifUpdateSuccess and skips failed groups.
				ifUpdateServiceSuccess = ((Boolean)((Map)groupIdList.get(i)).get("ifUpdateSuccess")).booleanValue();
				if(!ifUpdateServiceSuccess) {
					System.out.println("\n in setDataSourceForCertainBatchReport() ifUpdateServiceSuccess == false, WILL NOT run update report for this RUN");
					continue;
				}
            }

			groupId = (Long)((Map)groupIdList.get(i)).get("groupId");

			try{
				prclogVal = getDelegator().findByPrimaryKey("PriceChangeLog", UtilMisc.toMap("groupId", groupId));
				itemCount = prclogVal.getLong("numberOfRecords");
				// changeOption picks the label shown in reference two, such as "Price Class" for
				// 1.
				long changeOption = prclogVal.getLong("changeOption");
				groupType = this.getGroupType(changeOption);
			}catch(GenericEntityException gee){ gee.printStackTrace(); }

			orderBy = new ArrayList();
			// Rows print in sequenceNumber order.
			orderBy.add("sequenceNumber");

			try{
			oneReportList = getDelegator().findByAnd("PriceChangePrice", UtilMisc.toMap("groupId", groupId), orderBy);
			}catch(GenericEntityException gee){ gee.printStackTrace(); }

			if (oneReportList.size()==0) System.out.println("Something WRONG, the no related PRCCHG record for the groupId: " + groupId);

			if(reportFileName.contains("PriceUpdate")){
				this.addPriceUpdateReportParameters(prclogVal);
			}else this.addProofListReportParameters(prclogVal);

			this.clearReportInfo();
			this.setDataSource(oneReportList);

			System.out.println("\nin setDataSourceForCertainBatchReport(), group # is: " + groupId.toString());
			this.setReferenceOne("Group " +  groupId.toString());
			this.setReferenceTwo("Type: " +  groupType);
			this.setReferenceThree(itemCount + " Items");
			
            this.setReportFileName(reportFileName);
			this.getReportPath();
			
			String printerCode = this.getDefaultPrinterCode();
            // The empty string and "?" both count as no printer, so no report is sent for them.
            if (printerCode != null && !printerCode.equals("") && !printerCode.equals("?")) {
                try {
                    System.out.println("Send this report " + reportFileName + " to printer :" + printerCode);
                    this.sendToPrinter(printerCode);
                } catch (GenericEntityException ex) {
                    System.out.println("Exception sending report to printer");
                }
            }

            // The report file sequence advances between groups but not after the last index, so
            // the next group's report gets the next sequence number.
            if(i < (groupIdList.size() - 1)){
                super.incrementReportFileSequence();
            }
			System.out.println("!!!!!!!!in setDataSourceForCertainBatchReport(), i="+i);
		}
		// Batch mode is switched off only when the loop finishes without an exception escaping.
		setBatchRun(false);
	}

}
