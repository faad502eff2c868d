package com.fenvovex.service;

import com.fenvovex.rules.CompanyInfo;
import com.fenvovex.util.DatabaseUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ofbiz.base.util.Debug;
import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericEntityException;
import org.ofbiz.entity.GenericValue;
import org.ofbiz.service.DispatchContext;
import org.ofbiz.service.ServiceUtil;

/**
 * Service methods that delete expired quote rows; each service returns the standard service result
 * map.
 */
public class PurgeServices {
	public final static String module = InventoryServices.class.getName();

	public static Map purgeExpiredQuotes (DispatchContext dctx,  Map args) throws GenericEntityException {
		Debug.logInfo("purgeExpiredReports() START",module);
		List headerList = null;
		List recordsList = null;
		GenericDelegator delegator = dctx.getDelegator ();
		dctx.getDispatcher();
		DatabaseUtil.getDatabaseUtil(delegator);
		CompanyInfo.getCompanyInfo(delegator);
		// The caller supplies the expired SalesOrderHeader values; a missing list fails with a
		// NullPointerException at the size call below.
		headerList = (List)args.get("quoteHeaderList");
		
		System.out.println ("\n Number of quote header found that will be purged is: " + headerList.size());
		GenericValue quoteHeaderVal;
		// Child rows are removed before the header so nothing is left pointing at a deleted
		// header; the first failure returns an error and the quotes already removed stay removed.
		for (int i = 0; i < headerList.size(); i++) {
			quoteHeaderVal = (GenericValue)headerList.get(i);
			String orderCode =  quoteHeaderVal.getString("orderCode");
			String divisionCode = quoteHeaderVal.getString("divisionCode");
			// Detail, ship-to and instruction rows are all matched on the header's orderCode and
			// divisionCode pair.
			Map m = new HashMap();
			m.put("orderCode", orderCode);
			m.put("divisionCode", divisionCode);
			try{
				delegator.removeByAnd("SalesOrderDetail",m);
			}
			catch (GenericEntityException gee) {
				return ServiceUtil.returnError("\nEXCEPTION in purgeExpiredQuote service, SalesOrderDetail can not be found");				
			}
			try{
				delegator.removeByAnd("SalesOrderShipTo",m);
			}
			catch (GenericEntityException gee) {
				return ServiceUtil.returnError("\nEXCEPTION in purgeExpiredQuote service, SalesOrderShipTo cannot be removed");				
			}
			try {
				delegator.removeByAnd("SopSpecialInstructions", m);
			}
			catch (GenericEntityException gee) {
				return ServiceUtil.returnError("\nEXCEPTION in purgeExpiredQuote service, SopSpecialInstructions cannot be removed");				
			}
			try{
				quoteHeaderVal.remove();
			}
			catch (GenericEntityException gee) {
				return ServiceUtil.returnError("\nEXCEPTION in purgeExpiredQuote service, SalesOrderHeader cannot be removed for div#: "+divisionCode+" order#: "+orderCode);
			}
		}
		Map response = ServiceUtil.returnSuccess();
		response.put("ifSuccess","success");
		return response;
	}
}
