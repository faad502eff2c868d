/*
 * Stands in for the OFBiz service engine (org.ofbiz.service.ServiceUtil), written from the
 * application's calls: result maps with "responseMessage" ("success", "error" or "fail") and
 * their messages, and the cancelling of a scheduled job.
 */
package org.ofbiz.service;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.ofbiz.base.util.Debug;
import org.ofbiz.base.util.UtilMisc;
import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericValue;

public class ServiceUtil {

    public static final String module = ServiceUtil.class.getName();

    public static final String RESPONSE_MESSAGE = "responseMessage";
    public static final String RESPOND_SUCCESS = "success";
    public static final String RESPOND_ERROR = "error";
    public static final String RESPOND_FAIL = "fail";
    public static final String ERROR_MESSAGE = "errorMessage";
    public static final String ERROR_MESSAGE_LIST = "errorMessageList";
    public static final String SUCCESS_MESSAGE = "successMessage";

    public static Map returnError(String errorMessage) {
        Map result = new HashMap();
        result.put(RESPONSE_MESSAGE, RESPOND_ERROR);
        result.put(ERROR_MESSAGE, errorMessage);
        return result;
    }

    public static Map returnError(List errorMessageList) {
        Map result = new HashMap();
        result.put(RESPONSE_MESSAGE, RESPOND_ERROR);
        result.put(ERROR_MESSAGE_LIST, errorMessageList);
        // Unlike OFBiz, whose returnError(List) stores only the errorMessageList, this stub also
        // puts the entries joined with "; " into errorMessage, so a list of "a" and "b" gives "a;
        // b". getErrorMessage then sees that the joined list equals the message and returns "a; b"
        // once rather than twice.
        result.put(ERROR_MESSAGE, joinMessages(errorMessageList));
        return result;
    }

    public static Map returnError(String errorMessage, List errorMessageList) {
        Map result = returnError(errorMessage);
        if (errorMessageList != null) result.put(ERROR_MESSAGE_LIST, errorMessageList);
        return result;
    }

    public static Map returnSuccess() {
        Map result = new HashMap();
        result.put(RESPONSE_MESSAGE, RESPOND_SUCCESS);
        return result;
    }

    public static Map returnSuccess(String successMessage) {
        Map result = returnSuccess();
        result.put(SUCCESS_MESSAGE, successMessage);
        return result;
    }

    public static Map returnFailure() {
        Map result = new HashMap();
        result.put(RESPONSE_MESSAGE, RESPOND_FAIL);
        return result;
    }

    public static Map returnFailure(String errorMessage) {
        Map result = returnFailure();
        result.put(ERROR_MESSAGE, errorMessage);
        return result;
    }

    public static boolean isError(Map result) {
        return result != null && RESPOND_ERROR.equals(result.get(RESPONSE_MESSAGE));
    }

    public static boolean isFailure(Map result) {
        return result != null && RESPOND_FAIL.equals(result.get(RESPONSE_MESSAGE));
    }

    public static boolean isSuccess(Map result) {
        return result != null && !isError(result) && !isFailure(result);
    }

    /** The error message of a result, with the entries of its message list when there are any. */
    public static String getErrorMessage(Map result) {
        if (result == null) return null;
        Object msg = result.get(ERROR_MESSAGE);
        Object list = result.get(ERROR_MESSAGE_LIST);
        StringBuffer buf = new StringBuffer();
        if (msg != null) buf.append(msg);
        if (list instanceof List && !((List) list).isEmpty()) {
            String joined = joinMessages((List) list);
            if (msg == null || !joined.equals(msg.toString())) {
                if (buf.length() > 0) buf.append("; ");
                buf.append(joined);
            }
        }
        return buf.length() > 0 ? buf.toString() : null;
    }

    private static String joinMessages(List messages) {
        StringBuffer buf = new StringBuffer();
        if (messages != null) {
            for (Iterator i = messages.iterator(); i.hasNext();) {
                if (buf.length() > 0) buf.append("; ");
                buf.append(String.valueOf(i.next()));
            }
        }
        return buf.toString();
    }

    /**
     * Cancels the scheduled job context.jobId: the JobSandbox row gets status SERVICE_CANCELLED and
     * a cancel time, so the poller neither runs nor reschedules it.
     */
    public static Map cancelJob(DispatchContext dctx, Map context) {
        GenericDelegator delegator = dctx.getDelegator();
        Object jobId = context == null ? null : context.get("jobId");
        if (jobId == null) {
            return returnError("No jobId given to cancel");
        }
        try {
            GenericValue job = delegator.findByPrimaryKey("JobSandbox", UtilMisc.toMap("jobId", jobId.toString()));
            if (job == null) {
                return returnError("Job [" + jobId + "] not found");
            }
            Timestamp now = new Timestamp(System.currentTimeMillis());
            job.set("statusId", JobManager.STATUS_CANCELLED);
            job.set("cancelDateTime", now);
            if (job.get("finishDateTime") == null && job.get("startDateTime") == null) {
                job.set("finishDateTime", now);
            }
            job.store();
            Debug.logInfo("Cancelled job " + jobId + " (" + job.getString("serviceName") + ")", module);
            Map result = returnSuccess();
            result.put("cancelDateTime", now);
            return result;
        } catch (Exception e) {
            Debug.logError(e, "Cannot cancel job " + jobId, module);
            return returnError("Cannot cancel job " + jobId + ": " + e.getMessage());
        }
    }

    /** Messages of a list of results, for callers that gather several service results. */
    public static List getErrorMessages(List results) {
        List messages = new ArrayList();
        if (results != null) {
            for (Iterator i = results.iterator(); i.hasNext();) {
                Object r = i.next();
                if (r instanceof Map && !isSuccess((Map) r)) {
                    String m = getErrorMessage((Map) r);
                    if (m != null) messages.add(m);
                }
            }
        }
        return messages;
    }
}
