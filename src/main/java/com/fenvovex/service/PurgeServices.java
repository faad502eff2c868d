/*
 * Deletes old rows through the entity delegator, or drops stale operator sessions, and answers
 * each call with a ServiceUtil result map. The page view, job and e-mail purges all take their
 * cut-off from getPurgeTime, so one purgeDays argument sets the age limit for each of them. Order
 * headers arrive as a list supplied by the caller. Sessions are read from, and removed through,
 * the Sessions table that CompanyInfo shares across the application.
 */
package com.fenvovex.service;

import com.fenvovex.rules.CompanyInfo;
import com.fenvovex.util.DatabaseUtil;
import com.fenvovex.util.SessionInfo;
import com.fenvovex.util.Sessions;
import com.telesoft.web.SessionObject;

import java.sql.Timestamp;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpSession;

import org.ofbiz.base.util.Debug;
import org.ofbiz.base.util.UtilDateTime;
import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericEntityException;
import org.ofbiz.entity.GenericValue;
import org.ofbiz.entity.condition.EntityConditionList;
import org.ofbiz.entity.condition.EntityExpr;
import org.ofbiz.entity.condition.EntityJoinOperator;
import org.ofbiz.entity.condition.EntityOperator;
import org.ofbiz.service.DispatchContext;
import org.ofbiz.service.ServiceUtil;

/**
 * Service methods that delete expired rows (quotes, page views, finished jobs, sent e-mails) and
 * drop dead operator sessions; each service returns the standard service result map.
 */
public class PurgeServices {
	/**
	 * Tag passed to every Debug log call in this class.
	 */
	public final static String module = InventoryServices.class.getName();

	/**
	 * For each header in the caller's quoteHeaderList, deletes the SalesOrderDetail,
	 * SalesOrderShipTo and SopSpecialInstructions rows that share its orderCode and divisionCode,
	 * then the header itself, so no child row outlives its header. The first removal that throws
	 * stops the loop and returns an error, and later headers are left untouched.
	 */
	public static Map purgeExpiredQuotes (DispatchContext dctx,  Map args) throws GenericEntityException {
		Debug.logInfo("purgeExpiredReports() START",module);
		List headerList = null;
		List recordsList = null;
		GenericDelegator delegator = dctx.getDelegator ();
		dctx.getDispatcher();
		DatabaseUtil.getDatabaseUtil(delegator);
		CompanyInfo.getCompanyInfo(delegator);
		headerList = (List)args.get("quoteHeaderList");
		
		// quoteHeaderList must be present in args, because a missing list throws here before
		// anything is deleted.
		System.out.println ("\n Number of quote header found that will be purged is: " + headerList.size());
		GenericValue quoteHeaderVal;
		for (int i = 0; i < headerList.size(); i++) {
			quoteHeaderVal = (GenericValue)headerList.get(i);
			String orderCode =  quoteHeaderVal.getString("orderCode");
			String divisionCode = quoteHeaderVal.getString("divisionCode");
			// The key the three child tables share with the header: orderCode plus divisionCode.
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
		// Callers get the literal "success" under ifSuccess on top of the standard success result.
		Map response = ServiceUtil.returnSuccess();
		response.put("ifSuccess","success");
		return response;
	}

	/**
	 * The time purgeDays days back from now; purgeDays comes from the service context, and a
	 * missing or invalid value keeps 365, as purgeSentFaxes does.
	 */
	private static Timestamp getPurgeTime(Map args) {
		int purgeDays = 365;
		// String.valueOf turns a missing key into "null", which fails parseInt just as a value
		// like "abc" does, so both keep the 365-day default.
		try { purgeDays = Integer.parseInt(String.valueOf(args.get("purgeDays"))); }
		catch (Exception ex) {}
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(UtilDateTime.nowTimestamp().getTime());
		// Calendar.add carries across year boundaries, so purgeDays 30 moves the cut-off exactly
		// 30 days back from now, even from early January.
		cal.add(Calendar.DAY_OF_YEAR, purgeDays*-1);
		return new Timestamp(cal.getTimeInMillis());
	}

	/**
	 * Deletes the PageView rows (logged by SessionInfo.setLastURI) older than purgeDays.
	 */
	public static Map purgePageViews(DispatchContext dctx, Map args) {
		GenericDelegator delegator = dctx.getDelegator();
		int count = 0;
		try {
			// A single bulk delete, and count is the number of rows the delegator reports removed.
			count = delegator.removeByCondition("PageView",
					new EntityExpr("pageViewTime", EntityOperator.LESS_THAN, getPurgeTime(args)));
		} catch (GenericEntityException e) {
			Debug.logError(e, "ERROR: " + e.getMessage(), module);
			return ServiceUtil.returnError("Cannot purge page views.");
		}
		Debug.logInfo("purgePageViews() removed " + count + " page views", module);
		return ServiceUtil.returnSuccess();
	}

	/**
	 * Deletes the JobSandbox rows of jobs that finished, failed, crashed or were cancelled before
	 * purgeDays; pending and running jobs stay.
	 */
	public static Map purgeCompletedJobs(DispatchContext dctx, Map args) {
		GenericDelegator delegator = dctx.getDelegator();
		int count = 0;
		try {
			List status = new LinkedList();
			status.add(new EntityExpr("statusId", EntityOperator.EQUALS, "SERVICE_FINISHED"));
			status.add(new EntityExpr("statusId", EntityOperator.EQUALS, "SERVICE_FAILED"));
			status.add(new EntityExpr("statusId", EntityOperator.EQUALS, "SERVICE_CRASHED"));
			status.add(new EntityExpr("statusId", EntityOperator.EQUALS, "SERVICE_CANCELLED"));
			List conditions = new LinkedList();
			// The OR group of four end states is ANDed with the finish-time cut-off, so a job
			// matches only if it ended in one of those states before the purge time. Under SQL
			// comparison rules a null finishDateTime never satisfies LESS_THAN.
			conditions.add(new EntityConditionList(status, EntityJoinOperator.OR));
			conditions.add(new EntityExpr("finishDateTime", EntityOperator.LESS_THAN, getPurgeTime(args)));
			count = delegator.removeByCondition("JobSandbox", new EntityConditionList(conditions, EntityJoinOperator.AND));
		} catch (GenericEntityException e) {
			Debug.logError(e, "ERROR: " + e.getMessage(), module);
			return ServiceUtil.returnError("Cannot purge completed jobs.");
		}
		Debug.logInfo("purgeCompletedJobs() removed " + count + " jobs", module);
		return ServiceUtil.returnSuccess();
	}

	/**
	 * Deletes the EmailQueue rows sent (status S) before purgeDays, with their EmailAttachment
	 * rows; waiting and failed e-mails stay.
	 */
	public static Map purgeSentEmails(DispatchContext dctx, Map args) {
		GenericDelegator delegator = dctx.getDelegator();
		int count = 0;
		try {
			List conditions = new LinkedList();
			conditions.add(new EntityExpr("status", EntityOperator.EQUALS, "S"));
			conditions.add(new EntityExpr("sentTime", EntityOperator.LESS_THAN, getPurgeTime(args)));
			// The e-mails are loaded rather than bulk-deleted because each one's attachments must
			// be removed by its emailQueueId before the queue row itself goes.
			List emails = delegator.findByAnd("EmailQueue", conditions);
			for (int i = 0; i < emails.size(); i++) {
				GenericValue email = (GenericValue)emails.get(i);
				Map m = new HashMap();
				m.put("emailQueueId", email.get("emailQueueId"));
				delegator.removeByAnd("EmailAttachment", m);
				email.remove();
				// Counts queue rows only, not the attachments removed with them.
				count++;
			}
		} catch (GenericEntityException e) {
			Debug.logError(e, "ERROR: " + e.getMessage(), module);
			return ServiceUtil.returnError("Cannot purge sent emails.");
		}
		Debug.logInfo("purgeSentEmails() removed " + count + " emails", module);
		return ServiceUtil.returnSuccess();
	}

	/**
	 * Drops from the operators' session table (CompanyInfo.getSessions) every session that is
	 * already invalidated, and invalidates the ones with no activity for longer than their
	 * time-out (30 minutes when none is set), freeing the orders they hold.
	 */
	public static Map purgeInactiveSessions(DispatchContext dctx, Map args) {
		Sessions sessions = CompanyInfo.getCompanyInfo(dctx.getDelegator()).getSessions();
		// Walks a snapshot array of the table, while removals go through setRemovedObject by
		// session id.
		SessionObject[] sess = sessions.getSessionObjects();
		long now = System.currentTimeMillis();
		int count = 0;
		for (int i = 0; i < sess.length; i++) {
			SessionInfo sinfo = (SessionInfo)sess[i];
			HttpSession session = sinfo.getSession();
			// Default allowance in seconds (1800), used when the session gives no positive
			// time-out.
			long allowedSeconds = 30 * 60;
			boolean invalid = (session == null);
			if (session != null) {
				try {
					// The result is ignored. The servlet API throws IllegalStateException here for
					// a session already invalidated elsewhere, and that marks the entry invalid.
					session.getAttributeNames();
					// The servlet API uses zero or a negative value to mean no time-out, so only
					// positive values replace the 30-minute default.
					if (session.getMaxInactiveInterval() > 0)
						allowedSeconds = session.getMaxInactiveInterval();
				} catch (IllegalStateException e) {
					invalid = true;
				}
			}
			if (invalid) {
				sessions.setRemovedObject(sinfo.getSessionId());
				count++;
			} else if ((now - sinfo.getLastActivity().getTime()) / 1000 > allowedSeconds) {
				// Releases the orders held by the session before it leaves the table.
				sinfo.freeDirtyOrder();
				sessions.setRemovedObject(sinfo.getSessionId());
				// The session may have expired between the check above and this call; that
				// exception is ignored because the entry is already gone from the table.
				try {
					session.invalidate();
				} catch (IllegalStateException e) {
				}
				count++;
			}
		}
		Debug.logInfo("purgeInactiveSessions() removed " + count + " sessions", module);
		return ServiceUtil.returnSuccess();
	}
}
