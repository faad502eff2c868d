/*
 * Tests the service manager screen against the running job manager: scheduling a recurring service
 * and cancelling its next run, running a stored service definition by hand, and refusing bad
 * schedule requests. start shortens the job poller's interval so a scheduled job starts within the
 * test's wait. jobs lists a service's JobSandbox rows in runTime order. It is used both to find
 * the rescheduled run and to show that a refused request created no job.
 */
package com.fenvovex.gen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.ofbiz.base.util.UtilMisc;
import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericValue;

import com.fenvovex.TestSupport;

/** gen/servicemanager.jsp (ServiceManagerPage): schedule a service, see its runs, cancel the next one. */
public class ServiceManagerScreenTest {

    private static GenericDelegator delegator;
    private static TestSupport.Browser browser;

    @BeforeClass
    public static void start() throws Exception {
        // With a 500 ms poll the first run is normally picked up well before the 40 second
        // deadline below.
        TestSupport.dispatcher().getJobManager().setPollInterval(500);
        browser = TestSupport.browser();
        delegator = TestSupport.delegator();
    }

    private static List jobs(String serviceName) throws Exception {
        // Rows come back sorted by runTime, so the polling loop ends holding the latest matching
        // job.
        return delegator.findByAnd("JobSandbox", UtilMisc.toMap("serviceName", serviceName), UtilMisc.toList("runTime"));
    }

    @Test
    public void aScheduledServiceRunsAndItsNextRunIsCancelled() throws Exception {
        String page = browser.get("/gen/servicemanager.jsp");
        assertTrue(page, page.contains("purgeExpiredReports"));
        assertTrue(page.contains("<option>echoService</option>"));

        // t0 is taken before scheduling, so the first run lands near it and only a rescheduled run
        // lies hours after it.
        long t0 = System.currentTimeMillis();
        // The screen reports this request as a run every 7 hours, which the wait below relies on.
        page = browser.post("/gen/servicemanager.jsp", "action=schedule&serviceName=echoService&interval=7&frequency=3");
        assertTrue(page, page.contains("echoService scheduled every 7 hour(s)."));

        // the poller runs the first job and writes the next one, seven hours on
        long end = System.currentTimeMillis() + 40000;
        GenericValue next = null;
        // Polls every 200 ms for up to 40 s. A job counts as the next run when its runTime is more
        // than 6 hours (21,600,000 ms) past t0. The first run, close to t0, fails that test, and
        // the run written seven hours on passes it.
        while (next == null) {
            // The failure message includes the current job list, to show what the poller did
            // write.
            if (System.currentTimeMillis() > end) fail("echoService did not run: " + jobs("echoService"));
            Thread.sleep(200);
            for (Object o : jobs("echoService")) {
                GenericValue job = (GenericValue) o;
                if (job.getTimestamp("runTime").getTime() > t0 + 6 * 3600000L) next = job;
            }
        }
        page = browser.get("/gen/servicemanager.jsp");
        assertTrue(page, page.contains("SERVICE_FINISHED"));
        // The markup is matched exactly: jobId cell, service cell, a newline, then the status
        // cell.
        assertTrue(page.contains(next.getString("jobId") + "</td><td>echoService</td>\n<td>SERVICE_PENDING"));

        page = browser.post("/gen/servicemanager.jsp", "action=cancel&jobId=" + next.getString("jobId"));
        assertTrue(page, page.contains("Job " + next.getString("jobId") + " cancelled."));
        assertTrue(page.contains(next.getString("jobId") + "</td><td>echoService</td>\n<td>SERVICE_CANCELLED"));
        // The database row must show the cancelled status too, not just the page.
        assertEquals("SERVICE_CANCELLED", delegator.findByPrimaryKey("JobSandbox",
                UtilMisc.toMap("jobId", next.getString("jobId"))).getString("statusId"));
    }

    @Test
    public void aServiceDefinitionIsRunByHandWithItsLog() throws Exception {
        // A new, unlocked definition gets its id from the ServiceDefinitionId sequence, so
        // repeated runs never collide.
        GenericValue def = delegator.create("ServiceDefinition", UtilMisc.toMap("serviceDefinitionId",
                delegator.getNextSeqIdLong("ServiceDefinitionId"), "serviceName", "echoService", "locked", "N"));
        String page = browser.post("/gen/servicemanager.jsp", "action=runDefinition&serviceDefinitionId=" + def.get("serviceDefinitionId"));
        assertTrue(page, page.contains("echoService ran: success."));
        List runs = delegator.findByAnd("ServiceRun", UtilMisc.toMap("serviceDefinitionId", def.get("serviceDefinitionId")));
        // Exactly one ServiceRun with an endTime means the run finished before the response came
        // back.
        assertEquals(1, runs.size());
        GenericValue run = (GenericValue) runs.get(0);
        assertTrue(run.get("endTime") != null);
        // The log link carries the documentId that the run record holds.
        assertTrue(page, page.contains("documentStoreContentServlet?documentId=" + run.get("documentId") + "\">log</a>"));
    }

    @Test
    public void anUnknownServiceOrABadIntervalIsRefused() throws Exception {
        String page = browser.post("/gen/servicemanager.jsp", "action=schedule&serviceName=noSuchScreenService&interval=1&frequency=4");
        assertTrue(page, page.contains("Service noSuchScreenService does not exist."));
        // An interval of 0 is refused by the same check that covers the frequency.
        page = browser.post("/gen/servicemanager.jsp", "action=schedule&serviceName=echoService&interval=0&frequency=4");
        assertTrue(page, page.contains("Give a frequency and an interval of 1 or more."));
        // Only the unknown service's jobs are counted; it must have left no JobSandbox row.
        assertEquals(0, jobs("noSuchScreenService").size());
    }
}
