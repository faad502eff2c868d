/*
 * Seeds page views, job rows, queued emails and an email attachment at 40 and 2 days back, runs
 * four purge services with a 30-day window, and checks by primary key which rows are gone. A
 * second test moves the company's business date to a fixed past day and runs
 * setBusinessDateToToday. It then compares the result with the company's today date and restores
 * the saved date in finally. Both tests use the dispatcher and delegator that TestSupport hands
 * out.
 */
package com.fenvovex.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.sql.Date;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.ofbiz.base.util.UtilMisc;
import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.service.GenericDispatcher;
import org.ofbiz.service.ServiceUtil;

import com.fenvovex.TestSupport;
import com.fenvovex.rules.CompanyInfo;

/**
 * The scheduled clean-up services by name through the webapp's dispatcher: rows older than
 * purgeDays go, newer rows and rows of other states stay.
 */
public class PurgeServicesTest {

    /**
     * 40 × DAY is 3,456,000,000 ms, past the int maximum of 2,147,483,647, so the long arithmetic
     * is needed.
     */
    private static final long DAY = 24L * 3600 * 1000;

    @Test
    public void purgesRemoveOldRowsAndKeepNewOnes() throws Exception {
        GenericDispatcher dispatcher = TestSupport.dispatcher();
        GenericDelegator delegator = TestSupport.delegator();
        // 40 days back lies outside the 30-day window and 2 days back inside it, so each kind of
        // row has one on each side.
        Timestamp old = new Timestamp(System.currentTimeMillis() - 40 * DAY);
        Timestamp recent = new Timestamp(System.currentTimeMillis() - 2 * DAY);

        delegator.create("PageView", UtilMisc.toMap("pageViewCode", new Long(880001), "pageViewTime", old, "url", "/old.jsp"));
        delegator.create("PageView", UtilMisc.toMap("pageViewCode", new Long(880002), "pageViewTime", recent, "url", "/new.jsp"));

        // The finished and failed jobs past the window are expected to go. The pending job is just
        // as old but must stay, so the purge must look at status as well as age.
        job(delegator, "PSJ-OLD", "SERVICE_FINISHED", old);
        job(delegator, "PSJ-FAIL", "SERVICE_FAILED", old);
        job(delegator, "PSJ-NEW", "SERVICE_FINISHED", recent);
        job(delegator, "PSJ-PEND", "SERVICE_PENDING", old);

        // Email 880003 is old but has status F and is expected to stay, so only old emails with
        // status S are removed.
        email(delegator, 880001, "S", old);
        email(delegator, 880002, "S", recent);
        email(delegator, 880003, "F", old);
        // The attachment belongs to email 880001, the one to be purged, and is checked to be
        // removed with it.
        delegator.create("EmailAttachment", UtilMisc.toMap("emailAttachmentId", new Long(880001),
                "emailQueueId", new Long(880001), "attachmentFile", "a.pdf"));

        Map args = new HashMap();
        // purgeDays is passed as the string 30, in the same map, to each of the four services.
        args.put("purgeDays", "30");
        // No session rows are seeded or checked here, so purgeInactiveSessions only has to report
        // success.
        for (String name : new String[] {"purgePageViews", "purgeCompletedJobs", "purgeSentEmails", "purgeInactiveSessions"}) {
            Map result = dispatcher.runSync(name, args);
            // The message carries the service name and its result map, so a failing service can be
            // told from the others.
            assertTrue(name + " " + result, ServiceUtil.isSuccess(result));
        }

        assertNull(delegator.findByPrimaryKey("PageView", UtilMisc.toMap("pageViewCode", new Long(880001))));
        assertNotNull(delegator.findByPrimaryKey("PageView", UtilMisc.toMap("pageViewCode", new Long(880002))));
        assertNull(delegator.findByPrimaryKey("JobSandbox", UtilMisc.toMap("jobId", "PSJ-OLD")));
        assertNull(delegator.findByPrimaryKey("JobSandbox", UtilMisc.toMap("jobId", "PSJ-FAIL")));
        assertNotNull(delegator.findByPrimaryKey("JobSandbox", UtilMisc.toMap("jobId", "PSJ-NEW")));
        assertNotNull(delegator.findByPrimaryKey("JobSandbox", UtilMisc.toMap("jobId", "PSJ-PEND")));
        assertNull(delegator.findByPrimaryKey("EmailQueue", UtilMisc.toMap("emailQueueId", new Long(880001))));
        assertNull(delegator.findByPrimaryKey("EmailAttachment", UtilMisc.toMap("emailAttachmentId", new Long(880001))));
        assertNotNull(delegator.findByPrimaryKey("EmailQueue", UtilMisc.toMap("emailQueueId", new Long(880002))));
        assertNotNull(delegator.findByPrimaryKey("EmailQueue", UtilMisc.toMap("emailQueueId", new Long(880003))));
    }

    @Test
    public void setBusinessDateToTodayMovesTheBusinessDate() throws Exception {
        // The business date is changed on this CompanyInfo in place and put back in finally,
        // whether or not the asserts pass.
        CompanyInfo companyInfo = CompanyInfo.getCompanyInfo(TestSupport.delegator());
        Date saved = companyInfo.getBusinessDate();
        try {
            // A fixed past day, so that moving the date to today is visible in the final compare.
            companyInfo.setBusinessDate(Date.valueOf("2020-01-02"));
            assertEquals("2020-01-02", companyInfo.getBusinessDate().toString());
            Map result = TestSupport.dispatcher().runSync("setBusinessDateToToday", new HashMap());
            assertTrue(ServiceUtil.isSuccess(result));
            // Both sides are compared as date strings, so only the day counts.
            assertEquals(companyInfo.getTodayDate().toString(), companyInfo.getBusinessDate().toString());
        } finally {
            companyInfo.setBusinessDate(saved);
        }
    }

    /**
     * Pending jobs get a run time 400 days ahead and no finish time. Other statuses get the given
     * time as both run and finish time, which is the time the purge compares with the window.
     */
    private static void job(GenericDelegator delegator, String id, String status, Timestamp finished) throws Exception {
        Map m = UtilMisc.toMap("jobId", id, "jobName", id, "serviceName", "serviceTest", "statusId", status);
        m.put("runTime", "SERVICE_PENDING".equals(status) ? new Timestamp(System.currentTimeMillis() + 400 * DAY) : finished);
        m.put("finishDateTime", "SERVICE_PENDING".equals(status) ? null : finished);
        delegator.create("JobSandbox", m);
    }

    /**
     * Queue and sent times are both set to the given time, so whichever one the purge reads falls
     * on the same side of the window.
     */
    private static void email(GenericDelegator delegator, long id, String status, Timestamp sent) throws Exception {
        Map m = UtilMisc.toMap("emailQueueId", new Long(id), "status", status, "sendTo", "x@example.com",
                "subject", "purge test");
        m.put("queueTime", sent);
        m.put("sentTime", sent);
        delegator.create("EmailQueue", m);
    }
}
