/*
 * Holds the shared state of a multi-page sales distribution report wizard and turns it into query
 * field lists, report parameters and merged result rows. The chosen sort option drives almost
 * everything. setListsForQuery fills the group, order and select lists and sets sortField and
 * subSortField. getCombinedList, setGroupList and sortListByField then read those fields, so
 * setListsForQuery must run before them. Result rows are merged by adding their sales, cost,
 * profit and discount amounts into one record. setCurrentList, setQuerySet and setOrderSet publish
 * values as report parameters through the inherited addParameter.
 */
package com.fenvovex.page.sa;

import com.fenvovex.page.Page;
import com.fenvovex.rules.BaseValue;
import com.fenvovex.rules.SalesDistributionViewValue;
import com.fenvovex.util.MapComparator;
import com.fenvovex.util.SortField;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.model.ModelViewEntity;

/**
* This class is used to store all data information across all forms in the
* Sales Distribution Report Wizard so that the same data is shared and
* displayed across pages
*/

public class SalesDistributionPage extends Page {
	
	/**
	 * Values for mode; getDetailMode, getResultsMode and getSummarizeMode each test mode against
	 * one of these.
	 */
	public static final int DETAIL_MODE  = 1; 
	public static final int RESULTS_MODE = 2;
	public static final int SUMMARIZE_MODE = 3;
	
	public static final int DETAIL_TYPE = 0;
	public static final int SUMMARY_TYPE = 1;

	/**
	 * Starts in detail mode until setMode is called.
	 */
	private int mode = SalesDistributionPage.DETAIL_MODE;

	/**
	 * Used as a stack of query maps: addQueryMap pushes, removeLastQueryMap pops, and
	 * getHaveHistory reports whether three or more are stacked.
	 */
	public List queryMapList     = new ArrayList();

	public String summaryField   = "";
	public String summaryTable = "";

	public String query = "";
	public String orderSet = "";

	/**
	 * Stays null until clearTotals runs, so clearTotals must be called before any addToTotal, or
	 * totals.get throws NullPointerException.
	 */
	public Map totals = null;

	/**
	 * "M" means month to date; setCurrentList and setMtdOrHistory treat every other value as
	 * history.
	 */
	public String searchModeOption = "M";

	/**
	 * Expected in 1 to 10; it selects the columns in setListsForQuery and the jasper file in
	 * setReportFile.
	 */
	public int sortOption = 1; // Default

	/**
	 * Set by setDigitsToTrim; an empty string leaves the previous value in place.
	 */
	public int digits = 0;

	public boolean showDiscount = false;

	public boolean mtdOrHistory = false;
	public String sortField = "";
	public String subSortField = "";

	public LinkedList groupByList = new LinkedList();;
	public LinkedList orderByList = new LinkedList();;
	public LinkedList fieldsToSelectList = new LinkedList();;
	/**
	 * Rebuilt by setListsForQuery as a separate copy taken before the amounts are appended, so it
	 * holds only the key columns that getCombinedList matches and sorts on.
	 */
	public LinkedList fieldsToCombineList = new LinkedList(); // same as fieldsToSelectList with the amount fields removed

	/**
	 * Filled by setGroupList with one map per run of equal sortField values, holding groupField,
	 * groupCount and listIndex.
	 */
	private ArrayList groupList = new ArrayList();

	/**
	 * Reset to this base by setListsForQuery before a ".titleN" suffix is appended, so repeated
	 * calls do not stack suffixes.
	 */
	public String pageTitle = "SalesDistributionReport";

	public Map getTotals() {
		return totals;
	}
	public void clearTotals() {
		totals = new HashMap();
	}
	/**
	 * A null Double is ignored, so no total entry is created for that name.
	 */
	public void addToTotal( String name, Double d ) {
		if( d != null ) {
			addToTotal(name, d.doubleValue());
		}
	}
	/**
	 * Adds d to the running total for name, starting it at d if absent; e.g. 2.5 then 1.5 leaves
	 * 4.0. Each name must keep one numeric type, since a name first stored as a Long makes the
	 * Double cast throw ClassCastException.
	 */
	public void addToTotal( String name, double d ) {
		Double total = (Double)totals.get(name);
		if( total == null ) {
			total = new Double( d );
		} else {
			total = new Double( d + total.doubleValue() );
		}
		totals.put( name, total );
	}
	public void addToTotal( String name, Long d ) {
		if( d != null ) {
			addToTotal(name, d.longValue());
		}
	}
	/**
	 * Long counterpart of the double version; mixing it with the double overloads under the same
	 * name throws ClassCastException on the cast.
	 */
	public void addToTotal( String name, long d ) {
		Long total = (Long)totals.get(name);
		if( total == null ) {
			total = new Long( d );
		} else {
			total = new Long( d + total.longValue() );
		}
		totals.put( name, total );
	}

	/**
	 * True once at least three query maps are stacked.
	 */
	public boolean getHaveHistory() {
		if (queryMapList.size() >= 3) {
			return true;
		} else {
			return false;
		}
	}

	public String getSummaryTable() {
		return summaryTable;
	}

	public void setSummaryTable(String tableName) {
		summaryTable = tableName;
	}

	public String getSummaryField() {
		return summaryField;
	}

	public void setSummaryField(String fieldName) {
		summaryField = fieldName;
	}

	public void addQueryMap(Map map) {
		queryMapList.add(map);
	}

	/**
	 * Unlike getLastQueryMap, this does not guard against an empty list: remove(-1) throws
	 * IndexOutOfBoundsException, so callers must know a map is stacked.
	 */
	public Map removeLastQueryMap() {
		Map returnMap = null;

		returnMap = (Map)queryMapList.remove(queryMapList.size()-1);

		return returnMap;
	}

	public Map getLastQueryMap() {
		if (queryMapList.size() > 0) {
			return (Map)queryMapList.get(queryMapList.size()-1);
		}

		return null;
	}

	/**
	 * Returns null when fewer than two maps are stacked.
	 */
	public Map getSecondLastQueryMap() {
		if (queryMapList.size() > 1) {
			return (Map)queryMapList.get(queryMapList.size()-2);
		}

		return null;
	}

	/**
	 * Replaces the list rather than clearing it, so a reference obtained earlier still sees the
	 * old maps.
	 */
	public void clearQueryMaps() {
		queryMapList = new ArrayList();
	}

	public boolean getSummarizeMode() {
		if (getMode() == SUMMARIZE_MODE) {
			return true;
		} else {
			return false;
		}
	}

	public boolean getDetailMode() {
		if (getMode() == DETAIL_MODE) {
			return true;
		} else {
			return false;
		}
	}		

	public boolean getResultsMode() {
		if (getMode() == RESULTS_MODE) {
			return true;
		} else {
			return false;
		}
	}		

	public int getMode() {
		return mode;	
	}

	public void setMode(int modeIn) {
		mode = modeIn;
	}

	/**
	 * The inherited list is set first, then the company info, the current timestamp, the sort and
	 * discount settings and a readable mode label are added as report parameters.
	 */
	public void setCurrentList(List list) {
		// add here the date, time and company info for each report
		super.setCurrentList(list);	
		SimpleDateFormat dateformat = new SimpleDateFormat("MM/dd/yy hh:mm:ss");	

		addParameter("companyInfo", getCompanyInfo());
		addParameter("dateAndTime", dateformat.format(new Date()));
		addParameter("sortOption", new Integer(sortOption));
		addParameter("mtdOrHistory", new Boolean(mtdOrHistory));
		addParameter("showDiscount", new Boolean(showDiscount)); 
		String mode;
		System.out.println("searchModeOption = " + searchModeOption);
		// "M" gives the label "Month to Date"; any other option gives "History".
		if (searchModeOption.equals("M")) 
			mode = "Month to Date";
		else
			mode = "History";
		addParameter("Mode", mode);
	} 

	// this method sets the jasper file to be used
	public void setReportFile() {
		// Options 1, 9 and 10 share the first report layout; a value outside 1 to 10 leaves the
		// report file name unchanged.
		if (sortOption == 1 || sortOption == 9 ||  sortOption == 10) {
			setReportFileName("salesDistributionReport1_discount.jasper"); 
		} else if (sortOption == 2) {
			setReportFileName("salesDistributionReport2_discount.jasper"); 
		} else if (sortOption == 3) {
			setReportFileName("salesDistributionReport3_discount.jasper"); 
		} else if (sortOption == 4) {
			setReportFileName("salesDistributionReport4_discount.jasper"); 
		} else if (sortOption == 5) {
			setReportFileName("salesDistributionReport5_discount.jasper"); 
		} else if (sortOption == 6) {
			setReportFileName("salesDistributionReport6_discount.jasper"); 
		} else if (sortOption == 7) {
			setReportFileName("salesDistributionReport7_discount.jasper"); 
		} else if (sortOption == 8) {
			setReportFileName("salesDistributionReport8_discount.jasper"); 
		}
	}

	public void setSearchModeOption(String option) {
		searchModeOption = option;
	}

	public String getSearchModeOption() {
		return searchModeOption;
	}


	/**
	 * Derives the flag from searchModeOption, so call it after setSearchModeOption and before
	 * setCurrentList, which publishes the flag.
	 */
	public void setMtdOrHistory() {

		if (searchModeOption.equals("M"))
			mtdOrHistory = true;
		else
			mtdOrHistory = false;

	}


	public boolean getMtdOrHistory()
	{
		return mtdOrHistory;
	}

	/**
	 * An empty string keeps the previous sortOption, and a non-numeric one throws
	 * NumberFormatException. Example: "5" orders and groups by salesmanCode then
	 * merchandiseClassCode, selects those plus sales, cost, profit and discount, and sets the
	 * title to SalesDistributionReport.title5.
	 */
	public void setListsForQuery (String sort) {
		if(sort.length() !=0)
		sortOption = Integer.parseInt(sort);

		groupByList.clear();
		orderByList.clear();
		fieldsToSelectList.clear();

		pageTitle = "SalesDistributionReport";

		// Sets the order by, group by and select fields and the page title for the chosen sort option
		switch (sortOption) {
			 case 1: orderByList.add("divisionCode"); orderByList.add("merchandiseClassCode"); groupByList.add("divisionCode"); groupByList.add("merchandiseClassCode");
					fieldsToSelectList.add("divisionCode");fieldsToSelectList.add("merchandiseClassCode"); pageTitle+= ".title1"; break;
			 
			 case 2: orderByList.add("warehouseCode"); orderByList.add("merchandiseClassCode"); groupByList.add("warehouseCode"); groupByList.add("merchandiseClassCode");
					fieldsToSelectList.add("warehouseCode");fieldsToSelectList.add("merchandiseClassCode"); pageTitle+= ".title2";break;
			 
			 case 3:orderByList.add("merchandiseClassCode"); orderByList.add("divisionCode"); groupByList.add("merchandiseClassCode"); groupByList.add("divisionCode");
					fieldsToSelectList.add("merchandiseClassCode");fieldsToSelectList.add("divisionCode");pageTitle+= ".title3";  break;
		
			 case 4:orderByList.add("merchandiseClassCode"); orderByList.add("warehouseCode"); groupByList.add("merchandiseClassCode"); groupByList.add("warehouseCode");
					fieldsToSelectList.add("merchandiseClassCode");fieldsToSelectList.add("warehouseCode");pageTitle+= ".title4";break;
			
			 case 5:orderByList.add("salesmanCode"); orderByList.add("merchandiseClassCode"); groupByList.add("salesmanCode"); groupByList.add("merchandiseClassCode");
					fieldsToSelectList.add("salesmanCode");fieldsToSelectList.add("merchandiseClassCode");pageTitle+= ".title5";break;
			
			 case 6:orderByList.add("merchandiseClassCode");  groupByList.add("merchandiseClassCode"); fieldsToSelectList.add("merchandiseClassCode");
					pageTitle+= ".title6";break;
			
			 case 7:orderByList.add("customerCode"); orderByList.add("merchandiseClassCode"); groupByList.add("customerCode"); groupByList.add("merchandiseClassCode");
					fieldsToSelectList.add("customerCode");fieldsToSelectList.add("merchandiseClassCode");pageTitle+= ".title7";break;
			
			 case 8:orderByList.add("vendorCode"); groupByList.add("vendorCode");fieldsToSelectList.add("vendorCode");
					pageTitle+= ".title8";break;
			
			 case 9:orderByList.add("divisionCode"); orderByList.add("merchandiseClassCode"); groupByList.add("divisionCode"); groupByList.add("merchandiseClassCode");
					fieldsToSelectList.add("divisionCode");fieldsToSelectList.add("merchandiseClassCode"); pageTitle+= ".title9";break;
			
			 case 10:orderByList.add("divisionCode"); orderByList.add("merchandiseClassCode"); groupByList.add("divisionCode"); groupByList.add("merchandiseClassCode");
					fieldsToSelectList.add("divisionCode");fieldsToSelectList.add("merchandiseClassCode"); pageTitle+= ".title10";break;
		}

		// Copied here, before the four amount columns are added below, so that only key columns
		// are compared when records are merged.
		fieldsToCombineList = new LinkedList(fieldsToSelectList); // same as fieldsToSelectList with the amount fields removed
		fieldsToSelectList.add("sales");
		fieldsToSelectList.add("cost");
		fieldsToSelectList.add("profit");
		fieldsToSelectList.add("discount");
		// The first ordering column becomes the primary sort key; an option outside 1 to 10 leaves
		// orderByList empty and get(0) throws IndexOutOfBoundsException.
		sortField = (String) orderByList.get(0);
		// Options 6 and 8 order by a single column, so subSortField is left as it was and the
		// secondary sort steps elsewhere are skipped for them.
		if (sortOption == 6 || sortOption == 8)
			;
		 else
			 subSortField = (String) orderByList.get(1);
	}


	public LinkedList getGroupByList() {
		return groupByList;
	}

	public LinkedList getOrderByList() {
		return orderByList;
	}

	public LinkedList getFieldToSelectList() {
		return fieldsToSelectList;
	}

	public int getSortOption()
	{
		return sortOption;
	}

	public String getSortField()
	{
		return sortField;
	}

	/**
	 * Any value other than "Y" or "N" leaves showDiscount unchanged.
	 */
	public void setShowDiscount (String option) {
		if (option.equals("Y"))
			showDiscount = true;
		else if (option.equals("N"))
			showDiscount = false;

	}
	
	public boolean getShowDiscount() {
		return showDiscount;
	}
	
	public String getPageTitle() {
		return pageTitle;
	}

	// Builds the discount alias (f1 * f2) / (f2 - 100.01)
	public ModelViewEntity.ComplexAlias getDiscountField(ModelViewEntity.ComplexAliasField f1, ModelViewEntity.ComplexAliasField f2) {	
			
			ModelViewEntity.ComplexAliasConstant constantfield = new ModelViewEntity.ComplexAliasConstant("100.01");
			ModelViewEntity.ComplexAlias leftside = new ModelViewEntity.ComplexAlias("*");
			leftside.addComplexAliasMember(f1);
			leftside.addComplexAliasMember(f2);
			ModelViewEntity.ComplexAlias rightside = new ModelViewEntity.ComplexAlias("-");
			rightside.addComplexAliasMember(f2);
			rightside.addComplexAliasMember(constantfield);
			// The members go in left then right, and "-" and "/" are not commutative, so swapping
			// the addComplexAliasMember calls would change the result.
			ModelViewEntity.ComplexAlias discount = new ModelViewEntity.ComplexAlias("/");
			discount.addComplexAliasMember(leftside);
			discount.addComplexAliasMember(rightside);	

			return discount;
	 }

	// this method is use to combine lists from the multiple queries
	// based on what levels being used to sort
	public List getCombinedList(List list1, List list2) {
		// Merges list2 into list1 in place and returns list1. Each list2 record is added into
		// every list1 record whose key columns match; if none match, it is appended. Appended
		// records grow list1, so later list2 records with the same keys merge into them. Example:
		// list1 [A/X sales 10] and list2 [A/X 5, B/Y 3] give [A/X 15, B/Y 3].
		SalesDistributionViewValue record1 = null;
		SalesDistributionViewValue record2 = null;

		// Prints only the key column names and changes nothing.
		for (int i = 0; i < fieldsToCombineList.size(); i++) {
			String field = (String) fieldsToCombineList.get(i).toString();
			System.out.println ( "in fieldsToCombineList, i= " + i + " field is: " + field) ;
		}
		for (int count2 = 0; count2 < list2.size(); count2++) {
			boolean addToList = true;
			record2 = (SalesDistributionViewValue) list2.get(count2);

			for (int count = 0; count < list1.size(); count++) {
				boolean equal = true;
				record1 = (SalesDistributionViewValue) list1.get(count);

				// This compares the values on the list1 and list2 so that we can combine them into one list
				for (int i = 0; i < fieldsToCombineList.size(); i++) {
					try {
					String field = (String) fieldsToCombineList.get(i).toString();
					String value1 = record1.getString(field);
					String value2 = record2.getString(field);
					// Both null counts as a match for this column, exactly one null is a mismatch,
					// and two non-null values must be equal strings.
					if ((value1 != null) || (value2 != null)) {
						if (value1 == null || value2 == null) {
							equal = false;
						} else if (value1.equals(value2)) {
							;
						} else {
							equal = false;
						}
					}
					} catch (NullPointerException e) {
						// The exception is swallowed, so that column is skipped and equal keeps
						// its value from the earlier columns.
						System.out.println("Null pointer exception");
					}
				}

				// A list2 record that matches several list1 records is added into each of them,
				// and the returned adjust values are never read.
				if (equal == true) {
					System.out.println ("EQUAL Added " + count2);
					addToList = false;
					Double adjust = record1.addTo("sales", record2.getAsDouble("sales"));		
					adjust = record1.addTo("cost", record2.getAsDouble("cost"));
					adjust = record1.addTo("profit", record2.getAsDouble("profit"));
					adjust = record1.addTo("discount", record2.getAsDouble("discount"));
				}
			}
			if (addToList == true)
				list1.add(record2);
		}
			// Sorts the merged list on every key column in the order they were selected.
			MapComparator mc = new MapComparator();
			List sortlist = new LinkedList();
			for (int i = 0; i < fieldsToCombineList.size(); i++) {
				String field = (String) fieldsToCombineList.get(i).toString();
				sortlist.add(new SortField(field, (short) 1));
			}
			mc.setFieldList(sortlist);
			Collections.sort(list1,mc);

		System.out.println(list1.size() + "-"+ list2.size());
		return list1;
	}

	public void setGroupList() {
			// Sorts the current list ascending by sortField, which setListsForQuery must have set.
			// Each record is compared with the next one, and a group ends where they differ or at
			// the last record. Example: keys A, A, B yield {A, 2, 2} and {B, 1, 3}. An empty list
			// yields no groups.
			List list = getCurrentList();
			int groupCount = 0;
			int index = 0;
			groupList.clear();
			MapComparator mc = new MapComparator();
			mc.setCompareKey(sortField);
			mc.setAssending(true);
			Collections.sort(list,mc);

			for (int count = 0; count < list.size(); count++) {
				BaseValue record1 = null;
				BaseValue record2 = null;
				// The last record is compared with the previous one, but the last-index test below
				// ends its group whatever the comparison gives.
				if (count == (list.size()-1)) {
					record1 = (BaseValue)list.get(count);
					if (list.size() == 1)
						record2 = (BaseValue)list.get(count);
					else
						record2 = (BaseValue)list.get(count - 1);
				} else {
					record1 = (BaseValue)list.get(count);
					if (list.size() == 1)
						record2 = (BaseValue)list.get(count);
					else
						record2 = (BaseValue)list.get(count + 1);
				}
				groupCount+= 1;
				// index counts records seen, so listIndex is the exclusive end of the group and
				// listIndex minus groupCount is its start.
				index+=1;
				try {
				Object valueObj1 = record1.get(sortField);	
				Object valueObj2 = record2.get(sortField);
				String value1 = "";
				String value2 = "";

				if (valueObj1 != null) 
					value1 = valueObj1.toString();
				if (valueObj2 != null)
					value2 = valueObj2.toString();
				if (!value1.equals(value2) || (count == (list.size()-1))) {
					HashMap map = new HashMap(3);
					// The group is labelled with the raw sortField value of its last record, not
					// the string used in the comparison.
					map.put("groupField", record1.get(sortField));
					map.put("groupCount", groupCount);
					map.put("listIndex", index);
					groupList.add(map);
					groupCount = 0;
				}
				} catch (NullPointerException e) {
					System.out.println ("Null pointer exception");
				}
			}
	}

	public ArrayList getGroupList() {
		return groupList;
	}

	// Sorts the list by the given field, combines matching records
	// and returns the sorted list.
	public List sortListByField (List list, String field) {
		// When field is the primary key, the list is sorted, each group is sorted by subSortField,
		// and adjacent rows that agree on field, sub key and the option's key column are merged.
		// For any other field, only rows that are already adjacent and agree on field and that key
		// column are merged, with no sorting. No merge happens in summarize mode.
		if (sortField.equals(field)) {
			MapComparator mc = new MapComparator();
			mc.setCompareKey(sortField);
			mc.setAssending(true);
			Collections.sort(list,mc);
			int groupCount = 0;
			int index = 0;
			LinkedList sortList = new LinkedList();

			// This determines the group and groupcount for each set of group fields. This is done to be able to 
			// sort the secondary fields and to find them when combining multiple records into one
			for (int count = 0; count < list.size(); count++) {
				BaseValue record1 = null;
				BaseValue record2 = null;
				if (count == (list.size()-1)) {
					record1 = (BaseValue)list.get(count);
					if (list.size() == 1)
						record2 = (BaseValue)list.get(count);
					else
						record2 = (BaseValue)list.get(count - 1);
				} else {
					record1 = (BaseValue)list.get(count);
					if (list.size() == 1)
						record2 = (BaseValue)list.get(count);
					else
						record2 = (BaseValue)list.get(count + 1);
				}

				groupCount+= 1;
				index+=1;
				try {
				Object valueObj1 = record1.get(sortField);	
				Object valueObj2 = record2.get(sortField);
				String value1 = "";
				String value2 = "";

				if (valueObj1 != null) 
					value1 = valueObj1.toString();
				if (valueObj2 != null)
					value2 = valueObj2.toString();
				// The same grouping as setGroupList: one map per run of equal sortField values,
				// recording its size and exclusive end index.
				if (!value1.equals(value2) || (count == (list.size()-1))) {
					HashMap map = new HashMap(2);
					map.put("groupCount", groupCount);
					map.put("listIndex", index);
					sortList.add(map);
					groupCount = 0;
				}
				} catch (NullPointerException e) {
					System.out.println ("Null pointer exception");
				}
			}

			// this part of the method is to sort the secondary fields.
			// The list is divided up based on groups then sorted within the group based secondary field. 
			if (sortOption == 6 || sortOption == 8)
				;
			 else {	
				// Each group is sorted in place through a subList view; with groups {2, 2} and {1,
				// 3}, positions 0 to 1 and then 2 to 2 are sorted.
				for (int count = 0; count < sortList.size(); count++ ) {
					HashMap map = (HashMap) sortList.get(count);
					index = (Integer)map.get("listIndex");
					groupCount = (Integer) map.get("groupCount");
					mc = new MapComparator();
					mc.setCompareKey(subSortField);
					mc.setAssending(true);
					Collections.sort(list.subList(index-groupCount, index), mc);
				}
			}

			// the following part of the method is to combine multiple records within the sub group groups so we can total them up.
			for (int count = 0; count < list.size()-1; count++) {
				BaseValue record1 = null;
				BaseValue record2 = null;
	
				// gets record at count and compares it to the next index record to determine if they need to combined
				record1 = (BaseValue)list.get(count);
				record2 = (BaseValue)list.get(count+1);
				
				Object valueObj1 = record1.get(field);	
				Object subvalueObj1 = null;
				if (sortOption == 6 || sortOption == 8)
					;
				 else
					subvalueObj1 = record1.getOriginalDbValue(subSortField);
			
				String value1 = "";
				String subvalue1 = "";
				if (valueObj1 != null) 
					value1 = valueObj1.toString();
				if (subvalueObj1 != null) 
					subvalue1 = subvalueObj1.toString();

				Object valueObj2 = record2.get(field);
				Object subvalueObj2 = null;
				if (sortOption == 6 || sortOption == 8)
					;
				 else
					subvalueObj2 = record2.getOriginalDbValue(subSortField);
				String value2 = "";
				String subvalue2 = "";
				if (valueObj2 != null) 
					value2 = valueObj2.toString();
				if (subvalueObj2 != null) 
					subvalue2 = subvalueObj2.toString();
			
				// The extra key column each option must also agree on: options 1 and 2 use their
				// first ordering column, 3, 4 and 6 merchandiseClassCode, 5 salesmanCode, 7 and 9
				// customerCode, 8 vendorCode, and 10 or any other value merchandiseClassCode.
				String sortFeld = "";

				if (sortOption == 1)
					sortFeld = "divisionCode";
				 else if (sortOption == 2)
					sortFeld = "warehouseCode";
				 else if (sortOption == 3 || sortOption == 4 || sortOption == 6)
					sortFeld = "merchandiseClassCode";	 
				else if (sortOption == 5)
					sortFeld = "salesmanCode";
				else if (sortOption == 7)
					sortFeld = "customerCode";
				else if (sortOption == 8)
					sortFeld = "vendorCode";
			 else if (sortOption == 9)
						sortFeld = "customerCode";
				 else
					sortFeld = "merchandiseClassCode";

				Object sortObj1 = record1.get(sortFeld);	
				Object sortObj2 = record2.get(sortFeld);
				String sortRecord1 = "";
				String sortRecord2 = "";
	
				if (sortObj1 != null) 
					sortRecord1 = sortObj1.toString();
				if (sortObj2 != null) 
					sortRecord2 = sortObj2.toString();
				// A true summarizeMode disables merging, so every row survives.
				if ((summarizeMode == false) && ((value1.equals(value2)) && (subvalue1.equals(subvalue2))) && (sortRecord1.equals(sortRecord2))) {
					record1.addTo("sales", record2.getAsDouble("sales"));		
					record1.addTo("cost", record2.getAsDouble("cost"));
					record1.addTo("profit", record2.getAsDouble("profit"));
					record1.addTo("discount", record2.getAsDouble("discount"));
					list.remove(count+1);
					count--;
				}
			}
		} else {
				// No sort happens in this branch, so only runs of matching rows that are already
				// next to each other are combined.
				for (int count = 0; count < list.size()-1; count++) {
					BaseValue record1 = null;
					BaseValue record2 = null;

					// gets record at count and compares it to the next index record to determine if they need to combined
					record1 = (BaseValue)list.get(count);
					record2 = (BaseValue)list.get(count+1);

					Object valueObj1 = record1.get(field);	
					Object valueObj2 = record2.get(field);
					String value1 = "";
					String value2 = "";
					if (valueObj1 != null) 
						value1 = valueObj1.toString();
					if (valueObj2 != null) 
						value2 = valueObj2.toString();
					String sortFeld = "";

					if (sortOption == 1)
						sortFeld = "divisionCode";
					 else if (sortOption == 2)
						sortFeld = "warehouseCode";
					 else if (sortOption == 3 || sortOption == 4 || sortOption == 6)
						sortFeld = "merchandiseClassCode";	 
					else if (sortOption == 5)
						sortFeld = "salesmanCode";
					else if (sortOption == 7)
						sortFeld = "customerCode";
					else if (sortOption == 8)
						sortFeld = "vendorCode";
					 else if (sortOption == 9)
						sortFeld = "customerCode";
					else
						sortFeld = "merchandiseClassCode";

					Object sortObj1 = record1.get(sortFeld);	
					Object sortObj2 = record2.get(sortFeld);
					String sortRecord1 = "";
					String sortRecord2 = "";

					if (sortObj1 != null) 
						sortRecord1 = sortObj1.toString();
					if (sortObj2 != null) 
						sortRecord2 = sortObj2.toString();
					if ((summarizeMode == false) && ((value1.equals(value2)) && (sortRecord1.equals(sortRecord2)))) {
						record1.addTo("sales", record2.getAsDouble("sales"));		
						record1.addTo("cost", record2.getAsDouble("cost"));
						record1.addTo("profit", record2.getAsDouble("profit"));
						record1.addTo("discount", record2.getAsDouble("discount"));
						list.remove(count+1);
						count--;
					}
				}
			
			}

			return list;
	 }
		
	/**
	 * Read by sortListByField to turn merging off; it is separate from mode, which
	 * getSummarizeMode tests instead.
	 */
	public boolean summarizeMode = false;

	public void setSummarizedMode(boolean value) {
		summarizeMode = value;
	}

	public boolean getSummarizedMode() {
		return summarizeMode;
 	}

	// Stores the number of merchandise code digits selected by the user
	public void setDigitsToTrim(String merchandiseDigits) {
		// An empty string keeps the previous digits, and a non-numeric one throws
		// NumberFormatException.
		if(merchandiseDigits.length() !=0)
			digits = Integer.parseInt(merchandiseDigits);
	}

	public int getDigitsToTrim() {
		return digits;
	}

	public void setQuerySet(List list) {
		// Appends every item and a ", " separator to the current query, so [a, b] gives "a, b, "
		// with a trailing separator. query is then reset so the next call starts empty.
		for (int count=0; count<list.size(); count++) {
			query+=list.get(count)+ ", ";
		}
		addParameter("querySet", query);
		query = "";
	}

	public void setOrderSet(List list) {
		// Built like setQuerySet: each item followed by ", ", published, then the field is reset.
		for (int count=0; count<list.size(); count++) {
			orderSet+=list.get(count)+ ", ";
		}
		addParameter("orderSet", orderSet);
		orderSet = "";
	}

	public void setDelegator(GenericDelegator delegator) {
		// Each time a delegator is set, the inherited report type, output type and fax flag are
		// also set for this report.
		super.setDelegator(delegator);
		reportType = "salesDistribution";
		outputType = "B";
		faxOk = "Y";
	}
}
