/*
 * Builds the web category master report page, where the sort option picks the order-by fields and
 * the report adds company info and a timestamp as parameters. Setting the delegator fills the
 * report date from the company business date and sets the print parameters. Category lists and
 * parent codes are stored per tree level. isParentOf walks the parent chain with cached
 * primary-key lookups, and isParent checks whether any category lists a code as its parent.
 */
package com.fenvovex.page.fm;

import com.fenvovex.page.SummaryPage;
import com.fenvovex.rules.WebCategoryValue;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericEntityException;

public class WebCategoryMasterPage extends SummaryPage{

	/**
	 * setSortOption clears and refills this same list instance, and getOrderByList returns it as
	 * is.
	 */
	private LinkedList orderByList = new LinkedList();
	public int sortOption = 1;
	private String reportDate = "";
	private String tableSortOption = "mainCode";
	/**
	 * The category and parent maps are keyed by the level as a decimal string, so level 2 is
	 * stored under "2".
	 */
	Map category = new HashMap();
	Map parent = new HashMap();
	String pid = "";
	int level = 0;

	/**
	 ** @return the sort option
	 **/
	public String getTableSortOption(){
		return tableSortOption;
	}
	
	public int getSortOption() {
		return sortOption;
	}

	
	/**
	 ** @return the report date formatted
	 **/
	public String getReportDate(){
		return reportDate;
	}
	
	public void setReportDate(String reportDate){
		this.reportDate = reportDate;
	}

	/**
	 * A null, empty or non-numeric option keeps the previous sortOption, but the list is still
	 * cleared and rebuilt from it. For example, "4" gives mainCode then subCode. A value outside 1
	 * to 4 leaves orderByList empty and keeps the old tableSortOption.
	 */
	public void setSortOption(String option) {
		if(option != null && !option.equals("")) {
			try {
				sortOption = Integer.parseInt(option);
			} catch (NumberFormatException ex) {
				System.err.println(">> Number Format Exception");
			}
		}

		orderByList.clear();
		switch(sortOption) {

			case 1  : 
				orderByList.add("webOrder");
				tableSortOption = "webOrder";
				break;
			case 2  : 
				orderByList.add("title");
				tableSortOption = "title";
				break;
			case 3  : 
				orderByList.add("picturePath");
				tableSortOption = "picturePath";
				break;
			case 4  : 
				orderByList.add("mainCode");
				orderByList.add("subCode");
				tableSortOption = "mainCode";
				break;
			default : break;
		}

	}


	public LinkedList getOrderByList() {
		return orderByList;
	}
	


	@Override
	public void setCurrentList(List l) {
		super.setCurrentList(l);
		
		// hh is the 12-hour clock and the pattern has no AM/PM marker, so 1 PM and 1 AM print
		// alike.
		SimpleDateFormat dateformat = new SimpleDateFormat("MM/dd/yy hh:mm:ss");
		
		addParameter("companyInfo",getCompanyInfo());
		addParameter("dateAndTime", dateformat.format(new java.util.Date()));
	}

	public void setReportFile() {
		setReportFileName("webcategorymaster.jasper");

	}
	
	@Override
	public void setDelegator(GenericDelegator delegator){
		super.setDelegator(delegator);

		// The business date is formatted with a four-digit year, unlike the two-digit year in the
		// dateAndTime parameter.
		setReportDate(new SimpleDateFormat("MM/dd/yyyy").format(getCompanyInfo().getBusinessDate()));

		//Print parameters
		reportType = "webCategoryMaster";
		outputType = "B";
		faxOk = "Y";
	}

	public void setParent(String pid,int level){
		parent.put(""+level,pid);
	}

	public String getParent(int level){
		return (String)parent.get(""+level);
	}

	public void setList(List cat,int level){
		category.put(""+level, cat);
	}

	public List getList(int level) {
		List l = (List)category.get(""+level);
		return l;
	}

	public void removeList(int level) {
		category.remove(""+level);
	}

	public void setCurrentLevel(int level) {
		this.level = level;
	}
	public int getCurrentLevel() {
		return level;
	}

	/* Recursively walks up the parent chain starting at parent. Returns false
	** when item is reached on the way up, true when the top level ("0") is reached.
	**/

	public boolean isParentOf(String item, String parent) 
			throws GenericEntityException 
	{
		// Trace for the chain C to B to 0 with isParentOf("A","C"): C's parent is B, which is
		// neither A nor "0", so the method recurses with B; B's parent is "0", so it returns true.
		if (item.equals(parent))
			return false;
		Map cookedValues = new HashMap();
		GenericDelegator delegator = this.getDelegator();

		cookedValues.put("webCategoryCode",parent);
		WebCategoryValue web = (WebCategoryValue) delegator.findByPrimaryKeyCache("WebCategory",cookedValues);
		String newParent = web.getString("parentWebCategoryCode");
		System.out.println("\n\nParent:" + newParent + "\n");
		if (newParent.equals(item)) return false;
		if (newParent.equals("0")) return true;
		return this.isParentOf(item,newParent);
	}
	
	/* Returns true if any WebCategory has the given code as its parentWebCategoryCode.
	**/
	public boolean isParent(String item) 
			throws GenericEntityException 
	{
	    Map cookedValues = new HashMap();
	    GenericDelegator delegator = this.getDelegator();
        
        cookedValues.put("parentWebCategoryCode",item);
        // An empty result gives false, and any match gives true.
        List reportList = delegator.findByAndCache("WebCategory",cookedValues);
        if (reportList.size() == 0)
            return false;
        return true;		
	}

}
