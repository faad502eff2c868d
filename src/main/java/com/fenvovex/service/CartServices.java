/*
 * Deletes cart orders that have sat longer than a configured number of hours. The purge window
 * comes from the first WebControl row, and the cutoff is now minus that many hours. Each matching
 * SalesOrderHeader whose order date and time fall before the cutoff is deleted. The service
 * returns success even when no control row exists, and in that case nothing is removed.
 */
package com.fenvovex.service;

import com.fenvovex.rules.SalesOrderHeaderValue;
import com.fenvovex.rules.WebControlValue;
import com.fenvovex.util.DatabaseUtil;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericEntityException;
import org.ofbiz.entity.condition.EntityExpr;
import org.ofbiz.entity.condition.EntityOperator;
import org.ofbiz.service.DispatchContext;
import org.ofbiz.service.ServiceUtil;

public class CartServices {
	public static Map purgeAbandonedCartOrders(DispatchContext dctx, Map args) throws GenericEntityException, Exception {
		GenericDelegator delegator = dctx.getDelegator();
		Date now = new Date();
		System.out.println(" Now  : " + now);

		List list = delegator.findAll("WebControl");
		WebControlValue webControl = null;
		if(list != null && list.size() > 0){
			webControl = (WebControlValue) list.get(0);
		}
		
		if(webControl != null){
			
			long autoPurgeHours = webControl.getAsLong("autoPurgeHours");
			// Moves the clock back by the purge window in milliseconds. For 48 hours that is 48 ×
			// 3,600,000 = 172,800,000 ms, so a run at 12:00 gives a cutoff of 12:00 two days
			// earlier.
			now.setTime(now.getTime()-(1000*autoPurgeHours*60*60));
			System.out.println(" Now - autoPurgeHours  : " + now);
			List conditions = new LinkedList();
			DatabaseUtil databaseUtil = DatabaseUtil.getDatabaseUtil(delegator);

			// Together these two conditions keep only rows flagged as cart orders, leaving out
			// flags of zero and null.
			conditions.add(new EntityExpr("isCartOrder", EntityOperator.NOT_EQUAL, new Long(0)));
			conditions.add(new EntityExpr("isCartOrder", EntityOperator.NOT_EQUAL, null));
			databaseUtil.addToConditionString("SalesOrderHeader", "status", "E", conditions);
			list = delegator.findByAnd("SalesOrderHeader",conditions);
			for(int i = 0; i < list.size(); i++){
				SalesOrderHeaderValue stqh = (SalesOrderHeaderValue) list.get(i);
				String dateStr = stqh.getString("orderDate") + " " + stqh.getString("orderTime");
				DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				Date orderDate = df.parse(dateStr);
				System.out.println(stqh.getString("orderCode") + "   " + df.format(now) + "  after " + df.format(orderDate) + "   :  " + orderDate.before(now));
				if(orderDate.before(now)){
					stqh.doDelete();
				}
			}
		}
		return ServiceUtil.returnSuccess();
	}

}
