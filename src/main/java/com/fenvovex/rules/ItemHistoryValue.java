/*
 * Writes one monthly ItemHistory row for an item code and warehouse from a service-style argument
 * map, then returns an OFBiz success map. Missing gross sales, units, cost and returns become
 * zero, and a missing period date becomes the company business date. When all four figures are
 * zero, no row is written, but success is still returned.
 */
package com.fenvovex.rules;

import com.fenvovex.util.DatabaseUtil;

import java.sql.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericEntityException;
import org.ofbiz.entity.GenericValue;
import org.ofbiz.service.ServiceUtil;

public class ItemHistoryValue extends BaseValue {
    
    /**
     * Expects year and month as numeric strings, paramRank and paramSalesUnits as Long, the money
     * figures as Double and paramDate as java.sql.Date; a value of another type makes its cast
     * throw ClassCastException.
     */
    public static Map createOrUpdateItemHistory (GenericDelegator delegator, Map args) throws GenericEntityException{
         
        List returnList = new LinkedList();
        String itemCode = (String) args.get("itemCode");
        String warehouseCode = (String) args.get("warehouseCode");
        String year = (String) args.get("year");
        String month = (String) args.get("month");
        Long paramRank = (Long) args.get("paramRank");
        Double paramGrossSales = (Double) args.get("paramGrossSales");
        Long paramSalesUnits = (Long) args.get("paramSalesUnits");
        Double paramCost = (Double) args.get("paramCost");
        // Back orders, returns-independent month-end balance and rank get no zero default, so a
        // missing value is stored as null.
        Double paramBackOrdered = (Double) args.get("paramBackOrdered");
        Double paramReturns = (Double) args.get("paramReturns");
        Double paramMtdBalance = (Double) args.get("paramMtdBalance");
        String merchandiseClassCode = (String) args.get("paramMerchandiseClass");     
        String paramType = (String) args.get("paramType");     
        Date paramDate = (Date) args.get("paramDate");  
                 

        if (paramCost == null) {
            paramCost = new Double(0);
        }  
        if (paramReturns == null) {
            paramReturns = new Double(0);
        }         
        if (paramSalesUnits == null) {
            paramSalesUnits = new Long(0);
        }
        if (paramGrossSales == null) {
            paramGrossSales = new Double(0);
        }      
        // Always as least periodDate
        DatabaseUtil databaseUtil = DatabaseUtil.getDatabaseUtil(delegator);
        CompanyInfo companyInfo = CompanyInfo.getCompanyInfo(delegator);
        if (paramDate == null){
            paramDate = companyInfo.getBusinessDate();
        }      

        // If any of these are non-zerio GRAND TOTALS      
        if (paramGrossSales.doubleValue() == 0 && paramCost.doubleValue()== 0 && paramSalesUnits.longValue() == 0 && paramReturns.doubleValue() == 0) {
            // Don't even bother creating the row - it is going to be 0,0,0,0
        } else {            
                // Returns of 5.0 with zero sales, units and cost still reach this branch, because
                // only all four being zero skips the write.
                Map m = new HashMap();
                m.put("itemCode", itemCode);
                m.put("warehouseCode", warehouseCode);
                // A non-numeric year or month throws NumberFormatException before anything is
                // written; for example, month "07" is stored as 7.
                m.put("year", new Long(Integer.parseInt(year)));
                m.put("month", new Long(Integer.parseInt(month))); 
                m.put("rank", paramRank);
                m.put("salesAmount", paramGrossSales);
                m.put("quantitySold", paramSalesUnits);
                m.put("cost", paramCost);
                m.put("quantityBackOrdered", paramBackOrdered);
                m.put("quantityReturned", paramReturns);
                m.put("merchandiseClassCode", merchandiseClassCode);
                m.put("endOfMonthBalance", paramMtdBalance);
                m.put("endOfPeriodType", paramType);
                m.put("endOfPeriodDate", paramDate);
               
                GenericValue value = delegator.makeValue("ItemHistory", m);
                // createOrStore inserts the row or, when a row with the same primary key exists,
                // updates that row.
                delegator.createOrStore(value);
                    
        }   
        Map response = ServiceUtil.returnSuccess("Success"); 
        return response;
    }
    
}
