package com.fenvovex.rules;

import com.fenvovex.util.DatabaseUtil;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericEntityException;
import org.ofbiz.entity.condition.EntityExpr;
import org.ofbiz.entity.condition.EntityOperator;
import org.ofbiz.service.ServiceUtil;

/**
 *  Value Object for individual Customer History records.
 *  
 */
public class CustomerHistoryValue extends BaseValue {

	
    /**
     * Updates the Customer History record for the given customer, year and month,
     * or creates one when none exists and any of the amounts is non-zero.
     * 
     * @param delegator the delegator to use
     * @param args customerCode, year, month, sales, costOfSales and numberOfOrders
     * @return a success response
     * @throws GenericEntityException
     */
    public static Map createOrUpdateCustomerHistory(GenericDelegator delegator,
    		Map args) throws GenericEntityException {
    	
    	// Key is customerCode + year + month; only the first matching row is updated, so
    	// duplicates beyond it are left untouched.
    	List conditions = new LinkedList();
    	CustomerHistoryValue cuh;
    	String customerCode = (String) args.get("customerCode");
    	String year = (String) args.get("year");
    	String month = (String) args.get("month");
    	Double sales = (Double) args.get("sales");
    	Double costOfSales = (Double) args.get("costOfSales");
    	Double numberOfOrders = (Double) args.get("numberOfOrders");
    	Map m;
    	
    	// Obtains the helper bound to this delegator; the condition builders below depend on it.
    	DatabaseUtil databaseUtil = DatabaseUtil.getDatabaseUtil(delegator);
    	CompanyInfo.getCompanyInfo(delegator);

    	databaseUtil.addToConditionString("CustomerHistory", "customerCode", customerCode, conditions, false, false);
    	databaseUtil.addToConditionString("CustomerHistory", "year", year, conditions, false, true);
    	// Month is matched as a Long, so the month argument must be a numeric string; a
    	// non-numeric value throws NumberFormatException before any query runs.
    	conditions.add(new EntityExpr("month", EntityOperator.EQUALS, new Long(month)));
    	List valueList = delegator.findByAnd("CustomerHistory", conditions);
    	if (valueList == null || valueList.size() <= 0) {
    		// An all-zero month is not stored as a new row, but an existing row is still
    		// overwritten with zeros below. A null amount here throws NullPointerException.
    		if (sales.doubleValue() != 0 ||
    				costOfSales.doubleValue() != 0 ||
    				numberOfOrders.doubleValue() != 0)   {
        		m = new HashMap();
        		m.put("customerCode", customerCode);
        		m.put("year", year);
        		m.put("month", new Long(Integer.parseInt(month)));
            	m.put("sales", sales);
            	m.put("costOfSales", costOfSales);
            	m.put("numberOfOrders", numberOfOrders);
        		delegator.create("CustomerHistory", m);
    		}
    	} else {
			// The cast relies on the delegator returning CustomerHistoryValue instances for this
			// entity.
			cuh = (CustomerHistoryValue) valueList.get(0);
        	cuh.set("sales", sales);
        	cuh.set("costOfSales", costOfSales);
        	cuh.set("numberOfOrders", numberOfOrders);
        	cuh.store();
    	}
    	
    	// The response is always success; entity failures surface only as the thrown
    	// GenericEntityException.
    	Map response = ServiceUtil.returnSuccess("Success");
    	return response;
    }
}
