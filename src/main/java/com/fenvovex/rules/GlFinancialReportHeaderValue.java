/*
 * Header row of a financial report. It loads its report group rows, classes itself as an income
 * statement or a balance sheet, and builds option menus of headers. initReportGroups must run
 * before getFinancialReportGroups returns anything but null. The three static menus all read every
 * header ordered by reportId and differ only in which headers they keep.
 */
package com.fenvovex.rules;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericEntityException;

public class GlFinancialReportHeaderValue extends BaseValue {
	
	/**
	 * Null until initReportGroups fills it.
	 */
	private List<GlFinancialReportValue> financialReportGroups;

	public List<GlFinancialReportValue> getFinancialReportGroups() {
	    return financialReportGroups;
	}
    	
	public void setFinancialReportGroups(List<GlFinancialReportValue> financialReportGroups) {
	    this.financialReportGroups = financialReportGroups;
	}
	
	/**
	 * Loads every GlFinancialReport row with this reportId, ordered by seqNumber, replacing any
	 * earlier list.
	 */
	public void initReportGroups() throws GenericEntityException {
	    Map m = new HashMap();
	    m.put("reportId", getString("reportId"));
	    List orderBy = new LinkedList();
	    orderBy.add("seqNumber");
	    financialReportGroups = getDelegator().findByAnd("GlFinancialReport", m, orderBy);
	    System.out.println("Found Group size = " + financialReportGroups.size() );
	    
	}
	
	/**
	 * True if the report type is "I" or the report id contains "IS".
	 */
	public boolean getIsIncomeStatement () {
	    // Both checks ignore case. A reportType of "i" qualifies, and a reportId of "mis1"
	    // uppercases to "MIS1", which contains "IS". A null or empty field skips its check.
	    String typ = getString("reportType");
	    String id = getString("reportId");
	    if (typ != null && !typ.isEmpty()) {
		    typ = typ.toUpperCase();
		    if (typ.equals("I")) return true;
	    }
	    if (id != null && !id.isEmpty() ) {
		    id = id.toUpperCase();
		    if (id.contains("IS")) return true;
	    }
	    return false;
	} 

	/**
	 * Any header not classed as an income statement counts as a balance sheet, so the two filtered
	 * menus split the headers with no overlap.
	 */
	public boolean getIsBalanceSheet () {
	    return ! getIsIncomeStatement();
	}

	public String getDisplayString () {
		return ( getString("reportId") + " - " + getString("reportTitle") ) ;
	}

	/**
	 * Entries hold the header as value, reportId as key and getDisplayString as optionString.
	 */
	public static List getFinancialReportMenu(GenericDelegator delegator) throws GenericEntityException {
		List orderByList = new LinkedList();
		orderByList.add("reportId");
		List l = delegator.findAll("GlFinancialReportHeader",orderByList);		
		List returnList = new ArrayList(l.size());
		for(int i = 0 ; i < l.size() ; i++) {
			GlFinancialReportHeaderValue header = (GlFinancialReportHeaderValue) l.get(i);
			HashMap map = new HashMap(3);
			map.put("value",header);
			map.put("key",header.get("reportId"));
			map.put("optionString",header.getDisplayString());
			returnList.add(map);
		}
		return returnList;
	}	
	/**
	 * Same entries as getFinancialReportMenu, keeping only income statements.
	 */
	public static List getIncomeStatementMenu(GenericDelegator delegator) throws GenericEntityException {
		List orderByList = new LinkedList();
		orderByList.add("reportId");		
		List l = delegator.findAll("GlFinancialReportHeader",orderByList);
		List returnList = new LinkedList();
		for(int i = 0 ; i < l.size() ; i++) {
			GlFinancialReportHeaderValue header = (GlFinancialReportHeaderValue) l.get(i);
			if (!header.getIsIncomeStatement()) continue ;
			HashMap map = new HashMap(3);
			map.put("value",header);
			map.put("key",header.get("reportId"));
			map.put("optionString",header.getDisplayString());
			returnList.add(map);
		}
		return returnList;
	}	
	
	/**
	 * Same entries, keeping only headers that are not income statements.
	 */
	public static List getBalanceSheetMenu(GenericDelegator delegator) throws GenericEntityException {
		List orderByList = new LinkedList();
		orderByList.add("reportId");
		List l = delegator.findAll("GlFinancialReportHeader",orderByList);
		List returnList = new LinkedList();
		for(int i = 0 ; i < l.size() ; i++) {
			GlFinancialReportHeaderValue header = (GlFinancialReportHeaderValue) l.get(i);
			if ( !header.getIsBalanceSheet()) continue ;
			HashMap map = new HashMap(3);
			map.put("value",header);
			map.put("key",header.get("reportId"));
			map.put("optionString",header.getDisplayString());
			returnList.add(map);
		}
		return returnList;
	}	
	
	/**
	 * Returns -1 when deptStart is unset; getDepartmentLength does the same for deptLength.
	 */
	public int getDepartmentStartPos() {
	    Long deptStart = getLong("deptStart");
	    if (deptStart == null) return -1;
	    return deptStart.intValue();
	}
	public int getDepartmentLength() {
	    Long deptLength = getLong("deptLength");
        if (deptLength == null) return -1;
        return deptLength.intValue();
    }
	
}
