/*
 * Shows and gathers printer assignments for a workstation. Setting the delegator loads the report
 * list from PrinterAssignmentValue as the current list. getMultiReportGroupList reads the values
 * stored for the REPORT_GROUP argument of MultiPageArg and pairs each one with the workstation's
 * assigned printer code. setPrinterCodes replaces the current list with one reportType/printerCode
 * map for each fixed report type. A missing assignment appears as an empty printer code rather
 * than a missing row.
 */
package com.fenvovex.page.fm;

import com.fenvovex.page.Page;
import com.fenvovex.rules.BaseValue;
import com.fenvovex.rules.PrinterAssignmentValue;
import com.fenvovex.util.DatabaseUtil;
import com.fenvovex.util.MapMaker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericEntityException;
import org.ofbiz.entity.model.DynamicViewEntity;

public class WorkstationPage extends Page{


	@Override
	public void setDelegator(GenericDelegator delegator) {
		// The parent sets the delegator first, before the report list is loaded into the page.
		super.setDelegator(delegator);
		List list = PrinterAssignmentValue.getReportList();
		
		setCurrentList(list);
	}
	
	public List getMultiReportGroupList() {
		System.out.println("\n\ngetMultiReportGroupList() start...");
		//Get Printer Assignment Code/Workstation ID
		String printerAssignmentCode = (String)this.get("printerAssignmentCode");

		
		// Without a printerAssignmentCode on the page, no query runs and the method returns an
		// empty list.
		if (printerAssignmentCode!=null) {
			List finalList = new ArrayList();
			
			List conditions = new ArrayList();
			List fieldsToSelect = new LinkedList();
			fieldsToSelect.add("value");
			// value is both the only selected field and the group-by list handed to the view.
			List groupBy = new LinkedList();
			groupBy.add("value");
			try {
				//Add condition for argument code
				getDatabaseUtil().addToConditionString("MultiPageArg", "argument", "REPORT_GROUP", conditions);
				
				//DynamicViewEntity for MultiPageArg
				DynamicViewEntity dve = getDatabaseUtil().getStarterDve("MultiPageArg", "MultiPageArg", "MP", groupBy);

				//Get the Report Group list
				Map getListMap = new HashMap();
				Map m = new HashMap();
				getListMap.put("dve", dve);
				getListMap.put("fieldsToSelect", fieldsToSelect);
				getListMap.put("conditions", conditions);
				List reportGroupList = getDatabaseUtil().getList(getListMap);
				
				if (reportGroupList != null) {
					System.out.println("getMultiReportGroupList() list size: " + reportGroupList.size());
					PrinterAssignmentValue pa = null;
					String reportType = "";
					String printerCode = "";
					for(int i = 0; i < reportGroupList.size();i++) {
						System.out.println("getMultiReportGroupList() count..." + i);
						BaseValue multiGroup = (BaseValue)reportGroupList.get(i);
						reportType = multiGroup.getString("value");
						printerCode = "";
						// PrinterAssignment is looked up by the pair of reportType and workstation
						// code; when no row exists, printerCode stays "".
						pa = (PrinterAssignmentValue)getDelegator().findByPrimaryKeyCache("PrinterAssignment", MapMaker.get("reportType",reportType,"printerAssignmentCode",printerAssignmentCode));
						if (pa != null) {
							printerCode = pa.getString("printerCode");
						}
						// A new map is made for each row, so the entries in finalList never share
						// a map.
						m = new HashMap();
						m.put("reportType", reportType);
						m.put("printerCode", printerCode);
						finalList.add(m);
					}
					// A null query result or a GenericEntityException falls through to the empty
					// ArrayList below.
					return finalList;
				}
				
			}
			catch (GenericEntityException ex){
				System.out.println("getMultiReportGroupList() problem running query...");
			}
		}

		//If problem getting list, return empty array list
		return new java.util.ArrayList();
		
	}
		

	/**
	 * Builds exactly 12 maps in the order 1 to 9, then 0, A and Q, and sets them as the current
	 * list. For example, a station with only type 3 assigned gets eleven rows with an empty
	 * printerCode.
	 */
	public void setPrinterCodes(String stationId) throws GenericEntityException{
		DatabaseUtil databaseUtil = getDatabaseUtil();
		List finalList = new LinkedList();
		
		//Get for 1 - 9
		for(int i = 1;i <= 9;i++) {
			// Types 1 to 9 are read through DatabaseUtil.getJustOne, while 0, A and Q below use
			// the delegator's cached primary-key lookup.
			PrinterAssignmentValue pa = (PrinterAssignmentValue)databaseUtil.getJustOne("PrinterAssignment","reportType",new Integer(i).toString(),"printerAssignmentCode",stationId);
			String reportType = new Integer(i).toString();;
			String printerCode = "";
			if (pa != null) {
				printerCode = pa.getString("printerCode");
			}
			Map m = new HashMap();
			m.put("reportType",reportType.trim());
			m.put("printerCode",printerCode);
			finalList.add(m);
		}

		//get for 0
		PrinterAssignmentValue pa = (PrinterAssignmentValue)getDelegator().findByPrimaryKeyCache("PrinterAssignment", MapMaker.get("reportType","0","printerAssignmentCode",stationId));
		String reportType = "0";
		String printerCode = "";
		if (pa != null) {
			printerCode = pa.getString("printerCode");
		}
		Map m = new HashMap();
		m.put("reportType",reportType);
		m.put("printerCode",printerCode);
		finalList.add(m);
		
		//get for A
		pa = (PrinterAssignmentValue)getDelegator().findByPrimaryKeyCache("PrinterAssignment", MapMaker.get("reportType","A","printerAssignmentCode",stationId));
		reportType = "A";
		printerCode = "";
		if (pa != null) {
			printerCode = pa.getString("printerCode");
		}
		m = new HashMap();
		m.put("reportType",reportType);
		m.put("printerCode",printerCode);
		finalList.add(m);

		//get for Q
		pa = (PrinterAssignmentValue)getDelegator().findByPrimaryKeyCache("PrinterAssignment", MapMaker.get("reportType","Q","printerAssignmentCode",stationId));
		reportType = "Q";
		printerCode = "";
		if (pa != null) {
			printerCode = pa.getString("printerCode");
		}
		m = new HashMap();
		m.put("reportType",reportType);
		m.put("printerCode",printerCode);
		finalList.add(m);
		
		setCurrentList(finalList);
	}

}
