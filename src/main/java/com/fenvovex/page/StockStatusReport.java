/*
 * Builds a stock status report page. Request setters fix the report option, the date range and the
 * description flag, and getCurrentList fetches rows through the parent page and attaches the
 * report parameters. recreateList then filters the fetched item records in place by reportOption,
 * with option 8 querying each item's latest activity through getLatestActivityDate. setTotals sums
 * the quantity columns and setGroupList builds one entry per item code. The start and end dates
 * must be set before recreateList runs options 4, 7 or 8, because those branches call methods on
 * them.
 */
package com.fenvovex.page;

import com.fenvovex.rules.BaseValue;
import com.fenvovex.rules.FullItemViewValue;
import com.fenvovex.util.DatabaseUtil;
import com.fenvovex.util.JspFunctions;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericEntityException;
import org.ofbiz.entity.GenericValue;
import org.ofbiz.entity.model.DynamicViewEntity;

public class StockStatusReport extends Page {
	
	/**
	 * Values for mode: the page starts in INITIAL_PAGE, and getInitialPageMode and getResultsMode
	 * report which value is current.
	 */
	public static final int INITIAL_PAGE = 1;
	public static final int RESULTS_MODE = 2;
	
	private int mode = INITIAL_PAGE;	
	/**
	 * Column sums keyed by field name; null until setTotals runs, and replaced by a new map on
	 * each call.
	 */
	public Map totals = null;
	public boolean includeDes = false;
	public String query = "";
	public String orderSet = "";
	
	/**  Stock Status Report Type : 
	  <select  id="reportOption" name="reportOption" CLASS=textbox>
             option value="1" selected>All stock items</option>
		     <option value="2">Stock items below minimum level</option>           
		     <option value="3">Stock items with allocated Qnty</option>        
		     <option value="4">Stock item by date range last activity</option> 
		     <option value="5">Stock item POs NOT received</option> 
		     <option value="6">Stock items backordered</option> 
		     <option value="7">Stock items with last activity via date range</option> 
		     <option value="8">Stock items without activity via date range</option> 
		  </select>
	 */
	int reportOption = 1;
	Date startDate= null;
	Date endDate= null;
	String pageTitle = "stockStatusReport.title";
	
	///will take Y 0r N  ...
	String showDesc = "N";
	/**
	 * Group entries built by setGroupList, which clears and refills this list on each call;
	 * getGroupList returns it directly.
	 */
	ArrayList groupList = new ArrayList();
	
	public void setDelegator(GenericDelegator delegator) {
		super.setDelegator (delegator);
		// Fixes this page's report kind, output type and fax flag whenever a delegator is
		// attached.
		this.reportType = "stockStatus";
		this.outputType = "B";
		this.faxOk ="Y";
	}
	
	//mode
	public boolean getInitialPageMode(){
		if ( mode == INITIAL_PAGE) 
			return true;
		return false;
	}
	
	public boolean getResultsMode(){
		if (getMode() == RESULTS_MODE)
			return true;
		return false;
	}
	
	public int getMode(){
		return this.mode;
	}
	public void setMode(int newMode){
		mode = newMode;
	}
	
	/**
	 * Null or empty input selects option 1; any other text must parse as an integer, or
	 * Integer.parseInt throws NumberFormatException. The title key takes the option as a suffix,
	 * so "5" gives "stockStatusReport.title.5".
	 */
	public void setReportOption(String dOption) {
		if(dOption!=null && dOption.length()>0)	
			this.reportOption = Integer.parseInt(dOption);
		else this.reportOption = 1;
		pageTitle = "stockStatusReport.title."+reportOption;
	}
	

	public void setShowDescOption(String sDesc) {
		// A null argument leaves both showDesc and includeDes at their previous values, and it
		// keeps the null away from setIncludeDes, where equals would throw.
		if(sDesc!=null )	{
		  this.showDesc = sDesc;
		  setIncludeDes(showDesc);	  
		}
	}
	
	/**
	 * Returns the stored flag; the argument is not used.
	 */
	public String getShowDescOption(String sDesc) {
		return this.showDesc ;
	}
	
	public void setIncludeDes(String sDesc) {
		// Only the exact, case-sensitive "Y" turns descriptions on; "y" and "N" both give false.
		if(sDesc.equals("Y")){
			this.includeDes = true;
		}
		else{this.includeDes = false;}
	}
	
	public boolean getIncludeDes() {
		return this.includeDes;
	}
	
	public int getReportOption(){
		return reportOption;
	}
	
	
	public void setStartDate(String value){
		// When getAsDate returns null, a far-past default is used, so a missing or unparsed start
		// leaves the range open at its lower end.
		Date tempDate = DatabaseUtil.getAsDate(value);
		if(tempDate != null){						
			this.startDate=tempDate; 
		}
		else{						
			this.startDate=DatabaseUtil.getAsDate("01/01/1901");
		}	
	}
	public Date getStartDate(){
		return this.startDate;
	}
	public void setEndDate(String value){
		// Same pattern with a far-future default, so a missing or unparsed end leaves the range
		// open at its upper end.
		Date tempDate = DatabaseUtil.getAsDate(value);
		if(tempDate != null){						
			this.endDate=tempDate; 
		}
		else{						
			this.endDate=DatabaseUtil.getAsDate("12/31/2099");
		}	
	}
	public Date getEndDate(){
		return this.endDate;
	}
	
	/**
	 * @return Returns the pageTitle.
	 */
	public String getPageTitle() {
		return pageTitle;
	}

	public void setReportFile(){
		setReportFileName("stockStackReport.jasper");
	}
	
	public List getCurrentList(){
		setReportFile();
		// This first fetch only feeds the empty-list message. The list returned comes from a
		// second call at the end, after the report file and parameters are set.
		List list = super.getCurrentList();
		if(list == null || list.size() == 0) System.out.println("\n\n Report.getCurrentList() null list...");
		SimpleDateFormat dateformat = new SimpleDateFormat("MM/dd/yy hh:mm:ss");
		addParameter("companyInfo", getCompanyInfo());
		addParameter("dateAndTime", dateformat.format(new Date()));
		System.out.println("reportOption = "+reportOption);
		addParameter("reportOption", reportOption);
		addParameter("includeDes", new Boolean(includeDes));
		return super.getCurrentList();
	}

	/**
	 * Filters the given list in place and returns that same list. Each record is checked against
	 * the rule for reportOption and removed when it fails that rule; option 1 and any value
	 * without a case keep every record. Every element must be a FullItemViewValue, or the cast
	 * throws ClassCastException.
	 */
	public List recreateList(List list)
	{
		boolean doDelete = false;
		java.util.Date lastActivityDate = new Date();
		java.util.Date latestActivityDate = new Date();
		for(int count = 0; count < list.size(); count++)
		{
			doDelete = false;
			FullItemViewValue record = (FullItemViewValue)list.get(count); 
			switch(reportOption)
			{ 
				//stock item minimum balance level
				case 2:
				{
					// Keeps items whose unallocated stock is below the minimum. With quantity 10,
					// allocated 4 and minimum 8, 6 < 8 and the record stays; with minimum 5 it is
					// removed.
					if(((record.getAsDouble("quantity")-record.getAsDouble("quantityAllocated"))
							>= record.getAsDouble("minimumBalance")))
					{
						doDelete = true;
					}
					break;
				}
		
				//Stock items with Quantity Allocated
				case 3:
				{
					// Removes records whose on-hand quantity exceeds the allocated quantity, so a
					// record with quantity 5 and allocated 5 stays.
					if(record.getAsDouble("quantity") > record.getAsDouble("quantityAllocated"))  
					{
						doDelete = true;
					}
					break;
				}
			
				//stock item by date range last activity
				case 4:
				{
					lastActivityDate = record.getDate("lastActivityDate");
					if(( lastActivityDate != null) && (startDate.after(lastActivityDate)) && endDate.before(lastActivityDate))
					{
						doDelete = true;
					}
					break;
				}
			
				//Stock Item POs not received
				case 5:
				{
					// Keeps only items with a positive on-order quantity; zero or negative values
					// are removed.
					if(record.getAsDouble("quantityOnOrder") <= 0.0)
					{
						doDelete = true;
					}
					break;
				}
		
				//stock items backorderd
				case 6: 
				{
						// Keeps items whose back-ordered quantity from getQuantityBackOrdered1 is
						// nonzero.
						if(record.getQuantityBackOrdered1() == 0.0)
						{
							doDelete = true;
						}
			
						break;
				}
				
				//stock items with last activity via date range
				case 7:
				{
					
					lastActivityDate = record.getDate("lastActivityDate");
					
					if(( lastActivityDate != null) && (startDate.before(lastActivityDate)))
					{
						doDelete = true;
						System.out.println("DELETED");
					}
					break;
				}
				
				//stock items without activity via date range  
				case 8:
				{
					
					// Runs one database query per record to find the item's latest activity. The
					// record is removed when its own activity date does not parse or when the
					// latest activity falls after startDate, so only items idle since startDate
					// stay.
					latestActivityDate = getLatestActivityDate(record.getString("itemCode"));
					lastActivityDate = DatabaseUtil.getAsDate(record.getString("lastActivityDate"));
					if(( lastActivityDate == null) || (startDate.before(latestActivityDate)))
					{
						doDelete = true;		
					}
					break;
				}
			}
				
			if(doDelete)
			{
				// Removing shifts later records down one slot, so count steps back to re-examine
				// the slot that now holds the next record. Removing B from [A, B, C] at index 1
				// sets count to 0; the loop raises it to 1, and C is checked next.
				list.remove(count);
				count --;
			}
		}
		return list;
	}
	
	// The group list contains the sub details relative to the main
	// parent details.
	
	public void setGroupList(List list){
		// groupCount counts records since the last emitted group. index is the 1-based position of
		// the current record and is stored as the listIndex of a group's last record.
		int groupCount = 0;
		int index = 0;
		groupList.clear();
		for (int count = 0; count < list.size(); count++) {
			GenericValue record1 = null;
			GenericValue record2 = null;
			// Each record is compared with the next one, and the last record with the one before
			// it; a single-record list compares the record with itself. Records sharing an
			// itemCode must be adjacent, since only neighbours are compared.
			if (count == list.size() - 1) {
				record1 = (GenericValue)list.get(count);
				if(list.size() == 1) record2 = (GenericValue)list.get(count);
				else record2 = (GenericValue)list.get(count - 1);
			} else {
				record1 = (GenericValue)list.get(count);
				if(list.size() == 1) record2 = (GenericValue)list.get(count);
				else
				record2 = (GenericValue)list.get(count + 1);
			}
			groupCount++;
			index++;
			try{
				String value1 = record1.getString("itemCode");
				String value2 = record2.getString("itemCode");
				if(value1 == null) value1 = "";
				if(value2 == null) value2 = "";
				// A group closes when the next itemCode differs or at the end of the list. Codes
				// A, A, B give A with groupCount 2 and listIndex 2 at count 1, then B with
				// groupCount 1 and listIndex 3. Null codes compare as empty strings, and an empty
				// list yields no groups.
				if (value1.equals(value2)==false || count == (list.size() - 1)) 
				{
					Map Item = new HashMap(3);
					// The entry takes its merchandise class and selling unit from the group's last
					// record.
					Item.put("groupField", record1.getString("itemCode"));
					Item.put("merchandiseClassCode", record1.getString("merchandiseClassCode"));
					Item.put("sellingUomCode", record1.getString("sellingUomCode"));
					Item.put("groupCount", new Integer(groupCount));
					Item.put("listIndex", new Integer(index));
					groupList.add(Item);
					groupCount = 0;	
				}
			}
			catch(NullPointerException e)
			{ 
				System.out.println("Error"+e.getMessage());
				e.printStackTrace();
			}
		} // end of for loop
	}
	
	public ArrayList getGroupList() {
		return groupList;
	}
	
	
	// gets the max latest active date
	public Date getLatestActivityDate(String itemCode)
	{ 
		// If the query throws, this stays the current time, because the catch falls through to the
		// final return.
		java.util.Date latestActivityDate = new Date();
		try{
			List groupBy = new LinkedList();
			List fieldsToSelect = new LinkedList();
			List orderBy = new LinkedList();
			LinkedList conditions = new LinkedList();
			Map getListMap = new HashMap();
			groupBy.add("itemCode");
			
			// Builds a view over WarehouseItem grouped by itemCode, with latestActivityDate as the
			// max of lastActivityDate, so each item code yields one row holding its newest
			// activity. The itemCode restriction is added through addToConditionString.
			DynamicViewEntity dve = getDatabaseUtil().getStarterDve("WarehouseItemView","WarehouseItem","WI",groupBy);
			dve.addAlias("WI", "latestActivityDate", "lastActivityDate", "latestActivityDate", Boolean.FALSE, Boolean.FALSE, "max");
			getDatabaseUtil().addToConditionString("WarehouseItem", "itemCode", itemCode,  conditions, true);
			fieldsToSelect.add("latestActivityDate");
			fieldsToSelect.add("itemCode");
			orderBy.add("itemCode");
					
			getListMap.put("dve", dve);
			getListMap.put("conditions", conditions);
			getListMap.put("orderBy", orderBy);
			getListMap.put("fieldsToSelect", fieldsToSelect);
			
			DatabaseUtil dbUtil = DatabaseUtil.getDatabaseUtil(getDelegator());
			List list = dbUtil.getList(getListMap);
			 
			// Takes the first row with a non-null date; if every returned row has a null date, the
			// method returns null.
			for(int i = 0; i < list.size(); i ++)
			{ 
				BaseValue record = (BaseValue)list.get(i);
				latestActivityDate = record.getDate("latestActivityDate");
				System.out.println("Latest date is for item :"+itemCode+" - "+record.getDate("latestActivityDate"));
				if(latestActivityDate != null) break;
			}
			// if no matched item then the latest active date = endDate
			if(list.size()==0)	
				latestActivityDate = endDate;
			return latestActivityDate;
		} 
		catch(GenericEntityException e)
		{
		  System.out.println("Error in getting max latest active date"+e.getMessage());
	  	} 
		return latestActivityDate;
	}
	
	/**
	 * Replaces totals with eleven sums over every record; an empty list gives all zeros. The
	 * back-ordered sum comes from getQuantityBackOrdered1, the same value used by option 6 and by
	 * the quantityBackOrdered1 CSV column.
	 */
	public void setTotals(List list)
	{
		totals = new HashMap();
		double beginningMonthBalance = 0.0;
		double monthToDateReceipts = 0.0;
		double monthToDateSales = 0.0;
		double monthToDateAdjustments = 0.0;
		double monthToDateTransfers = 0.0;
		double quantity = 0.0;
		double quantityAvailable = 0.0;
		double minimumBalance = 0.0;
		double monthToDateUnitsOrdered  = 0.0;
		double quantityOnOrder = 0.0;
		double quantityBackOrdered = 0.0;
		for(int i = 0;i < list.size(); i++)
		{
			FullItemViewValue value = (FullItemViewValue)list.get(i); 
			beginningMonthBalance += value.getAsDouble("beginningMonthBalance"); 		
			monthToDateReceipts += value.getAsDouble("monthToDateReceipts"); 	
			monthToDateSales += value.getAsDouble("monthToDateSales"); 
			monthToDateAdjustments += value.getAsDouble("monthToDateAdjustments");	
			monthToDateTransfers += value.getAsDouble("monthToDateTransfers"); 		
			quantity += value.getAsDouble("quantity");	
		quantityAvailable += value.getAsDouble("quantityAvailable");	
			minimumBalance += value.getAsDouble("minimumBalance"); 			
			monthToDateUnitsOrdered += value.getAsDouble("monthToDateUnitsOrdered");  
			quantityOnOrder += value.getAsDouble("quantityOnOrder"); 
			quantityBackOrdered += value.getQuantityBackOrdered1(); 		
		}
		totals.put("beginningMonthBalance", new Double(beginningMonthBalance)); 		
		totals.put("monthToDateReceipts", new Double(monthToDateReceipts)); 	
		totals.put("monthToDateSales", new Double(monthToDateSales)); 
		totals.put("monthToDateAdjustments", new Double(monthToDateAdjustments));	
		totals.put("monthToDateTransfers", new Double(monthToDateTransfers)); 		
		totals.put("quantity", new Double(quantity));
		totals.put("quantityAvailable", new Double(quantityAvailable)); 		
		totals.put("minimumBalance", new Double(minimumBalance)); 			
		totals.put("monthToDateUnitsOrdered", new Double(monthToDateUnitsOrdered)); 
		totals.put("quantityOnOrder", new Double(quantityOnOrder)); 
		totals.put("quantityBackOrdered", new Double(quantityBackOrdered)); 
		
	}
	
	
	public Map getTotals()
	{
		return totals;
	} 
	public void setCsv(){
		// Each entry names a record property first. List order is the CSV column order, and only
		// lastActivityDate, beginningMonthBalance and minimumBalance get a formatter.
		List csv = new ArrayList();
		csv.add(setCsvField("itemCode",			"item.itemCode",			null,null));
		csv.add(setCsvField("description1",  		"item.description1",			null,null));
		csv.add(setCsvField("description2",  		"item.description2",			null,null));
		csv.add(setCsvField("lastActivityDate",  		"lastActivityDate.short",			null,
				JspFunctions.DATE));
		csv.add(setCsvField("warehouseCode",     	"warehouseCode.short",			null,null));
		csv.add(setCsvField("beginningMonthBalance",			"beginningMonthBalance.short",			null,	JspFunctions.QUANTITY));
		csv.add(setCsvField("monthToDateReceipts",  		"monthToDateReceipts.short",			null,null));
		csv.add(setCsvField("monthToDateSales",  		"monthToDateSales.short",			null,null)); 
		csv.add(setCsvField("monthToDateAdjustments",		"monthToDateAdjustments.short",		null,null));
		csv.add(setCsvField("monthToDateTransfers",  	"monthToDateTransfers.short",		null,null));
		csv.add(setCsvField("quantity",     	"quantityOnHand.short",	null,null));
		csv.add(setCsvField("quantityAvailable",			"quantityAvailable.short",			null,null));
		csv.add(setCsvField("minimumBalance",			"minimumBalance.short",			null,JspFunctions.QUANTITY));
		csv.add(setCsvField("monthToDateUnitsOrdered",  		"monthToDateUnitsOrdered.short",		null,null)); 
		csv.add(setCsvField("quantityOnOrder",  		"quantityOnOrder.short",			null,null));
		csv.add(setCsvField("quantityBackOrdered1","quantityBackOrdered.short",		null,null));
	
		setCsvFields(csv);
	}
	
	public void setQuerySet(List list)
	{	for(int count = 0; count < list.size(); count++)
	    {
			// Each element is followed by ", ", including the last, so ["a", "b"] gives "a, b, ".
			query = query + list.get(count)+  ", ";
		}
		addParameter("querySet", query);
		// The field is reset after the parameter is added, so the next call starts empty instead
		// of appending to the old text.
		query = "";
	}
	
	public void setOrderSet(List list)
	{	for(int count = 0; count < list.size(); count++)
		{
			orderSet = orderSet + list.get(count) +  ", ";
		}
		addParameter("orderSet", orderSet);
		// Reset for the same reason as query in setQuerySet.
		orderSet = "";
	}
		
}
