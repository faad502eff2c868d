/*
 * Records end-of-period progress as one EndOfPeriodLog row per application code and period type,
 * and loads the warehouse item a row refers to. createOrUpdateEOPLog finds that row with
 * conditions built by DatabaseUtil. It then either updates the row's date and warehouse and item
 * codes, or creates the row with every supplied field, and it returns a ServiceUtil success map.
 */
package com.fenvovex.rules;

import com.fenvovex.util.DatabaseUtil;
import com.fenvovex.util.MapMaker;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericEntityException;
import org.ofbiz.service.ServiceUtil;

public class EndOfPeriodLogValue  extends BaseValue {

	/**
	 * Looks up WarehouseItem by this row's warehouseCode and itemCode; any failure, including a
	 * failed cast, yields null.
	 */
	public WarehouseItemValue getWarehouseItem() {
		try {
			return (WarehouseItemValue) getDelegator().findByPrimaryKey("WarehouseItem", MapMaker.get("warehouseCode",this.getString("warehouseCode"),"itemCode",this.getString("itemCode")));
		} catch (Exception e) {
			return null;
		}
	}	
	
	public static Map createOrUpdateEOPLog(GenericDelegator delegator, Map args) throws GenericEntityException {
        //entity fields ...
        List conditions = new LinkedList();
        String applicationCode = (String) args.get("applicationCode");
        String endOfPeriodType = (String) args.get("endOfPeriodType");
        java.sql.Date endOfPeriodDate;
        
        // An explicit runDate in args wins; otherwise the company's current business date becomes
        // lastUpdateDate.
        if (args.get("runDate")!=null) {
            endOfPeriodDate = (java.sql.Date) args.get("runDate");
        } else {
            endOfPeriodDate = CompanyInfo.getCompanyInfo(delegator).getBusinessDate();            
        }
        
        //add conditions to the list...
        DatabaseUtil databaseUtil = DatabaseUtil.getDatabaseUtil(delegator);
        CompanyInfo.getCompanyInfo(delegator);
        databaseUtil.addToConditionString("EndOfPeriodLog","applicationCode", applicationCode, conditions, false,false);
        databaseUtil.addToConditionString("EndOfPeriodLog","endOfPeriodType", endOfPeriodType, conditions,false,true);

        /// insert/update the row 
        List valueList = delegator.findByAnd("EndOfPeriodLog", conditions);
        
        // Only the first match is updated, and phase and lastRowIdProcessed keep their stored
        // values because they are written only when the row is created.
        if (valueList != null && valueList.size() > 0) {
        	EndOfPeriodLogValue eop = (EndOfPeriodLogValue) valueList.get(0);            
        	eop.set("lastUpdateDate", endOfPeriodDate);
        	eop.set("warehouseCode", args.get("warehouseCode"));
        	eop.set("itemCode", args.get("itemCode"));
        	eop.store();
        } else {
            //set entity fields ... 
            Map m = new HashMap();
            m.put("applicationCode", applicationCode);
            m.put("endOfPeriodType", endOfPeriodType);
            m.put("lastUpdateDate", endOfPeriodDate);
            m.put("phase", args.get("phase"));
            m.put("lastRowIdProcessed", args.get("lastRowIdProcessed"));
            m.put("warehouseCode", args.get("warehouseCode"));
            m.put("itemCode", args.get("itemCode"));
            // Fields missing from args are put into the new row as null.
            delegator.create("EndOfPeriodLog", m);
        }
        
        Map response = ServiceUtil.returnSuccess("Success");
        return response;
	}
	
}
