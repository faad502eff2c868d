/*
 * Keeps a display mode, a stack of query maps with the newest last, a totals map filled by the
 * addToTotal overloads, and a list of group entries. setGroupList sorts the current list by
 * summaryField and records one entry per run of equal values, so summaryField must be set before
 * it runs. clearTotals must run before any addToTotal or zeroTotal call, because those use totals
 * directly and it starts null.
 */
package com.fenvovex.page;

import com.fenvovex.rules.BaseValue;
import com.fenvovex.util.MapComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SummaryPage extends Page {
	
	public static final int DETAIL_MODE = 1;
	public static final int RESULTS_MODE = 2;
	public static final int SUMMARIZE_MODE = 3;
	
	public static final int DETAIL_TYPE = 0;
	public static final int SUMMARY_TYPE = 1;
	
	private int mode = DETAIL_MODE;
	
	public List queryMapList = new ArrayList();
	
	public String summaryField = "";
	public String summaryTable = "";
	
	public Map totals = null;
	
	private List summaryFieldList = new ArrayList();
	private List groupFieldList = new ArrayList();
	
	private List summaryList = new ArrayList();
	/**
	 * Holds the field names added by groupBy, and is also the list that setGroupList clears and
	 * refills with group entry maps.
	 */
	private List groupList = new ArrayList();
	
	public void groupBy(String groupField) {
		groupList.add(groupField);
	}
	
	/**
	 * Stores the caller's list object itself, so later groupBy and setGroupList calls change that
	 * caller's list.
	 */
	public void groupBy(List groupList) {
		this.groupList = groupList;
	}


	
	public Map getTotals(){
		return totals;
	}
	
	public void clearTotals(){
		totals = new HashMap();
	}
	
	public void zeroTotal(String field){
		totals.put(field, new Double("0"));
	}
	
	public void addToTotal(String field, Double amount){
		if(amount != null)	addToTotal(field, amount.doubleValue());
	}
	
	public void addToTotal(String field, double amount){
		// A field's first amount becomes its total, and later amounts add to it. Each field must
		// keep one numeric type, since a Long total read here as Double throws ClassCastException.
		Double total = (Double)totals.get(field);		
		if(total == null)
			total = new Double(amount);
		else
			total = new Double(amount + total.doubleValue());
		totals.put(field, total);
	}
	
	public void addToTotal(String field, Long amount){
		if(amount != null)	addToTotal(field, amount.longValue());
	}
	
	public void addToTotal(String field, long amount){
		Long total = (Long)totals.get(field);		
		if(total == null)
			total = new Long(amount);
		else
			total = new Long(amount + total.longValue());
		totals.put(field, total);
	}
	
	public String getSummaryTable() {
		return summaryTable;
	}
	public void setSummaryTable(String summaryTable) {
		this.summaryTable = summaryTable;
	}
	public String getSummaryField() {
		return summaryField;
	}
	public void setSummaryField(String summaryField) {
		this.summaryField = summaryField;
	}
	
	public void addQueryMap(Map queryMap){
		queryMapList.add(queryMap);
	}
	
	public Map removeLastQueryMap(){
		// Pops the newest query map; with no maps stored, remove(-1) throws
		// IndexOutOfBoundsException.
		return (Map)queryMapList.remove(queryMapList.size() - 1);
	}
	
	public void clearQueryMaps(){
		queryMapList = new ArrayList();
	}
	
	public Map getLastQueryMap(){
		if(queryMapList.size() > 0)
			return (Map)queryMapList.get(queryMapList.size() - 1);
		
		return null;
	}
	
	public boolean getHaveHistory(){
		// True once at least two maps are stored, so an earlier query remains after the newest one
		// is removed.
		if(queryMapList.size() > 1)			
			return true;
		
		return false;
	}
	
	public boolean getSummarizeMode(){
		if(getMode() == SUMMARIZE_MODE)
			return true;
		
		return false;
	}
	
	public boolean getDetailMode(){
		if(getMode() == DETAIL_MODE)
			return true;
		
		return false;
	}
	
	public boolean getResultsMode(){
		if(getMode() == RESULTS_MODE)
			return true;
		
		return false;
	}
	
	public int getMode(){
		return mode;
	}
	public void setMode(int newMode){
		mode = newMode;
	}
	
	
	public List getSummaryList() {
		return summaryList;
	}
	
	
	
	public List getGroupList() {
		return groupList;
	}
	
	public void setGroupList(){
		List list = getCurrentList();
		int groupCount = 0;
		int index = 0;
		groupList.clear();
		//sort first
		MapComparator comparator = new MapComparator();
		comparator.setCompareKey(summaryField);
		comparator.setAssending(true);
		Collections.sort(list, comparator);
		for (int count = 0; count < list.size(); count++) {
			BaseValue record1 = null;
			BaseValue record2 = null;
			// Each record is paired with the next one, and the last record with the one before it.
			if (count == list.size() - 1) {
				record1 = (BaseValue)list.get(count);
				if(list.size() == 1) record2 = (BaseValue)list.get(count);
				else record2 = (BaseValue)list.get(count - 1);
			} else {
				record1 = (BaseValue)list.get(count);
				if(list.size() == 1) record2 = (BaseValue)list.get(count);
				else
				record2 = (BaseValue)list.get(count + 1);
			}
			groupCount++;
			index++;
			try{
				Object valueObj1 = record1.getOriginalDbValue(summaryField);
				Object valueObj2 = record2.getOriginalDbValue(summaryField);
				String value1 = "";
				String value2 = "";
				// Values are compared by their toString forms, with null treated as empty. Values
				// 3, 3, 7 give a group for 3 with groupCount 2 and listIndex 2, then a group for 7
				// with groupCount 1 and listIndex 3.
				if(valueObj1 != null) value1 = valueObj1.toString();
				if(valueObj2 != null) value2 = valueObj2.toString();
				if (value1.equals(value2)==false || count == (list.size() - 1)) {
					Map Item = new HashMap(3);
					Item.put("groupField", record1.getOriginalDbValue(summaryField).toString());
					Item.put("groupCount", new Integer(groupCount));
					Item.put("listIndex", new Integer(index));
					groupList.add(Item);
					groupCount = 0;	
				}
			}catch(NullPointerException e){ 
				System.out.println("Error"+e.getMessage());
				e.printStackTrace();
			}
		} // end of for loop
	}
}
