/*
 * Schedules services through ServiceManagerPage and polls the JobSandbox table until the
 * dispatcher's job poller has run them. Setup shortens the poll interval so that runs happen
 * within the waits. The helpers read a service's jobs ordered by run time and wait for the first
 * job to reach a final status. One test checks that a recurring service finishes, writes its next
 * run five minutes later and can be cancelled. The other checks that an unknown service fails at
 * once when called directly, and fails as a one-off job with no follow-up job.
 */
package com.fenvovex.page.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.HashMap;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.ofbiz.base.util.UtilMisc;
import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericValue;
import org.ofbiz.service.GenericDispatcher;
import org.ofbiz.service.GenericServiceException;

import com.fenvovex.TestSupport;

/**
 * Services scheduled from gen/servicemanager.jsp (ServiceManagerPage) and run by the
 * dispatcher's job poller.
 */
public class ServiceManagerPageTest {

    private static GenericDelegator delegator;
    private static GenericDispatcher dispatcher;

    @BeforeClass
    public static void setUp() throws Exception {
        // The 500 ms interval is given both as a system property before the dispatcher starts and
        // directly on its job manager afterwards. The waits below, in 200 ms steps capped at 40 s,
        // rely on this short interval.
        System.setProperty("service.poller.interval", "500");
        dispatcher = TestSupport.dispatcher();
        delegator = TestSupport.delegator();
        dispatcher.getJobManager().setPollInterval(500);
    }

    private static ServiceManagerPage page() {
        ServiceManagerPage page = new ServiceManagerPage();
        page.setDelegator(delegator);
        return page;
    }

    /** The job rows of the service, oldest run first. */
    private static List jobs(String serviceName) throws Exception {
        // Sorted by runTime, so index 0 is the earliest run and index 1 is the recurrence it
        // scheduled.
        return delegator.findByAnd("JobSandbox", UtilMisc.toMap("serviceName", serviceName), UtilMisc.toList("runTime"));
    }

    /** Waits (at most 40 s) until the first job of the service has left the pending and running states. */
    private static GenericValue firstRunDone(String serviceName) throws Exception {
        // Polls every 200 ms until the 40 s deadline. A null status counts as not done, and any
        // status other than pending or running, such as finished or failed, ends the wait.
        long end = System.currentTimeMillis() + 40000;
        while (System.currentTimeMillis() < end) {
            List jobs = jobs(serviceName);
            if (!jobs.isEmpty()) {
                GenericValue job = (GenericValue) jobs.get(0);
                String status = job.getString("statusId");
                if (status != null && !status.equals("SERVICE_PENDING") && !status.equals("SERVICE_RUNNING")) return job;
            }
            Thread.sleep(200);
        }
        // fail throws an AssertionError whose message lists the rows seen, so the null return
        // after it is never reached at run time.
        fail("the poller did not run " + serviceName + ": " + jobs(serviceName));
        return null;
    }

    @Test
    public void scheduledServiceRunsAndRecurs() throws Exception {
        ServiceManagerPage page = page();
        page.scheduleService("echoService", 2, 5); // every 5 minutes from now, without end
        GenericValue first = firstRunDone("echoService");
        assertEquals("SERVICE_FINISHED", first.getString("statusId"));
        assertNotNull(first.get("finishDateTime"));

        // the run wrote the next one, five minutes on
        List jobs = jobs("echoService");
        // The next job can appear just after the first is marked done, so the rows are reread up
        // to 50 times at 100 ms (about 5 s) before two rows are asserted.
        for (int i = 0; i < 50 && jobs.size() < 2; i++) {
            Thread.sleep(100);
            jobs = jobs("echoService");
        }
        assertEquals(2, jobs.size());
        GenericValue next = (GenericValue) jobs.get(1);
        assertEquals("SERVICE_PENDING", next.getString("statusId"));
        // Five minutes is 300000 ms between the two run times, matching the interval passed to
        // scheduleService.
        assertEquals(5 * 60000L, next.getTimestamp("runTime").getTime() - first.getTimestamp("runTime").getTime());
        // getMostRecentJob returns the pending recurrence, not the finished first run.
        assertEquals(next.getString("jobId"), ServiceManagerPage.getMostRecentJob("echoService", delegator).getString("jobId"));

        // Cancelling marks the row SERVICE_CANCELLED rather than deleting it, as the primary-key
        // lookup shows.
        page.cancelJob(next.getString("jobId"));
        GenericValue cancelled = delegator.findByPrimaryKey("JobSandbox", UtilMisc.toMap("jobId", next.getString("jobId")));
        assertEquals("SERVICE_CANCELLED", cancelled.getString("statusId"));
    }

    @Test
    public void unknownServiceFailsNowAndOnSchedule() throws Exception {
        try {
            // A direct synchronous call to an unknown name throws GenericServiceException, and its
            // message includes the name.
            dispatcher.runSync("noSuchService", new HashMap());
            fail("an unknown service ran");
        } catch (GenericServiceException expected) {
            assertTrue(expected.getMessage().indexOf("noSuchService") >= 0);
        }

        // The failed one-off run leaves a single job row with SERVICE_FAILED, and no retry row is
        // written.
        page().scheduleService("noSuchService", 0, 0); // one run, now
        GenericValue job = firstRunDone("noSuchService");
        assertEquals("SERVICE_FAILED", job.getString("statusId"));
        assertEquals(1, jobs("noSuchService").size());
    }
}
