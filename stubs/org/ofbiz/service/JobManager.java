/*
 * Stands in for the OFBiz service engine's job scheduler (org.ofbiz.service.JobManager), written
 * from the application's calls and from how rules/JobSandboxValue, rules/RecurrenceInfoValue,
 * rules/RecurrenceRuleValue and page/util/ServiceManagerPage read and edit the job rows:
 *   JobSandbox (jobId, jobCode, jobName, serviceName, statusId, runTime, startDateTime,
 *     finishDateTime, cancelDateTime, recurrenceInfoId, runtimeDataId, runByInstanceId, jobResult)
 *   RecurrenceInfo (recurrenceInfoId, recurrenceRuleId, startDateTime, recurrenceCount)
 *   RecurrenceRule (recurrenceRuleId, frequency name, intervalNumber, countNumber, -1 = no end)
 *   RuntimeData (runtimeDataId, runtimeInfo: the job's context, serialized)
 * A poller thread runs the pending jobs whose runTime has come, each on a worker thread in its own
 * transaction, records the start, finish and status, and writes the next pending row of a
 * recurring job after the run.
 */
package org.ofbiz.service;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;
import java.lang.management.ManagementFactory;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.atomic.AtomicInteger;

import org.ofbiz.base.util.Debug;
import org.ofbiz.base.util.UtilMisc;
import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericEntityException;
import org.ofbiz.entity.GenericValue;
import org.ofbiz.entity.condition.EntityCondition;
import org.ofbiz.entity.condition.EntityConditionList;
import org.ofbiz.entity.condition.EntityExpr;
import org.ofbiz.entity.condition.EntityOperator;
import org.ofbiz.entity.transaction.GenericTransactionException;
import org.ofbiz.entity.transaction.TransactionUtil;

public class JobManager implements Runnable {

    public static final String module = JobManager.class.getName();

    public static final String STATUS_PENDING = "SERVICE_PENDING";
    public static final String STATUS_RUNNING = "SERVICE_RUNNING";
    public static final String STATUS_FINISHED = "SERVICE_FINISHED";
    public static final String STATUS_FAILED = "SERVICE_FAILED";
    public static final String STATUS_CRASHED = "SERVICE_CRASHED";
    public static final String STATUS_CANCELLED = "SERVICE_CANCELLED";

    /** Frequency codes as RecurrenceRuleValue.getFrequencyInt gives them: index = code. */
    public static final String[] FREQUENCY_NAMES = {null, "SECONDLY", "MINUTELY", "HOURLY", "DAILY", "WEEKLY", "MONTHLY", "YEARLY"};
    private static final int[] CALENDAR_FIELDS = {0, Calendar.SECOND, Calendar.MINUTE, Calendar.HOUR_OF_DAY,
        Calendar.DAY_OF_MONTH, Calendar.WEEK_OF_YEAR, Calendar.MONTH, Calendar.YEAR};
    /** The longest one unit of each frequency can last, in milliseconds (daylight saving, month and leap year). */
    private static final long[] LONGEST_UNIT = {0, 1000L, 60000L, 3600000L, 25 * 3600000L, 7 * 25 * 3600000L,
        31 * 25 * 3600000L, 366 * 25 * 3600000L};

    private static final int JOB_RESULT_LENGTH = 255;

    private final GenericDispatcher dispatcher;
    private final int maxJobs;
    private final AtomicInteger activeJobs = new AtomicInteger();
    private final String instanceId;
    private long pollInterval = Long.getLong("service.poller.interval", 10000L).longValue();
    private volatile boolean running = false;
    private Thread thread;

    public JobManager(GenericDispatcher dispatcher, int maxJobs) {
        this.dispatcher = dispatcher;
        this.maxJobs = maxJobs < 1 ? 1 : maxJobs;
        String id = dispatcher.getName() + "@" + ManagementFactory.getRuntimeMXBean().getName();
        this.instanceId = id.length() > 100 ? id.substring(0, 100) : id;
    }

    private GenericDelegator getDelegator() {
        return dispatcher.getDelegator();
    }

    public String getInstanceId() {
        return instanceId;
    }

    public void setPollInterval(long millis) {
        this.pollInterval = millis < 100 ? 100 : millis;
    }

    public long getPollInterval() {
        return pollInterval;
    }

    public boolean isPolling() {
        return running && thread != null && thread.isAlive();
    }

    // ------------------------------------------------------------------ scheduling

    public static String getFrequencyName(int frequency) {
        if (frequency < 1 || frequency >= FREQUENCY_NAMES.length) return null;
        return FREQUENCY_NAMES[frequency];
    }

    public static int getFrequencyCode(String name) {
        if (name == null) return 0;
        for (int i = 1; i < FREQUENCY_NAMES.length; i++) {
            if (FREQUENCY_NAMES[i].equalsIgnoreCase(name.trim())) return i;
        }
        return 0;
    }

    /**
     * Writes the rows of a scheduled job. A frequency of 0 makes a single run without recurrence
     * rows; otherwise the job repeats every interval units, count runs in all (-1 without end).
     */
    public GenericValue schedule(String serviceName, Map context, long startTime, int frequency, int interval, int count) throws GenericServiceException {
        if (dispatcher.getDispatchContext().getModelService(serviceName) == null) {
            Debug.logWarning("Scheduling service [" + serviceName + "], which is not defined: its runs will fail until it is", module);
        }
        String frequencyName = null;
        if (frequency != 0) {
            frequencyName = getFrequencyName(frequency);
            if (frequencyName == null) {
                throw new GenericServiceException("Unknown frequency " + frequency + " scheduling service [" + serviceName + "]");
            }
            if (interval < 1) interval = 1;
        }
        GenericDelegator delegator = getDelegator();
        boolean began = false;
        try {
            began = TransactionUtil.begin();
            Timestamp start = new Timestamp(startTime);

            String recurrenceInfoId = null;
            if (frequencyName != null) {
                String recurrenceRuleId = delegator.getNextSeqId("RecurrenceRule");
                delegator.create("RecurrenceRule", UtilMisc.toMap(
                        "recurrenceRuleId", recurrenceRuleId,
                        "frequency", frequencyName,
                        "intervalNumber", new Long(interval),
                        "countNumber", new Long(count)));
                recurrenceInfoId = delegator.getNextSeqId("RecurrenceInfo");
                Map info = UtilMisc.toMap("recurrenceInfoId", recurrenceInfoId, "recurrenceRuleId", recurrenceRuleId,
                        "startDateTime", start);
                info.put("recurrenceCount", new Long(0));
                delegator.create("RecurrenceInfo", info);
            }

            String runtimeDataId = null;
            if (context != null && !context.isEmpty()) {
                runtimeDataId = delegator.getNextSeqId("RuntimeData");
                delegator.create("RuntimeData", UtilMisc.toMap("runtimeDataId", runtimeDataId,
                        "runtimeInfo", serializeContext(serviceName, context)));
            }

            GenericValue job = createJob(serviceName, serviceName, start, recurrenceInfoId, runtimeDataId);
            TransactionUtil.commit(began);
            Debug.logInfo("Scheduled service [" + serviceName + "] as job " + job.getString("jobId") + " at " + start
                    + (frequencyName != null ? ", every " + interval + " " + frequencyName + ", count " + count : ""), module);
            return job;
        } catch (GenericEntityException e) {
            rollback(began, "Cannot schedule service [" + serviceName + "]", e);
            throw new GenericServiceException("Cannot schedule service [" + serviceName + "]: " + e.getMessage(), e);
        } catch (RuntimeException e) {
            rollback(began, "Cannot schedule service [" + serviceName + "]", e);
            throw new GenericServiceException("Cannot schedule service [" + serviceName + "]: " + e, e);
        }
    }

    private GenericValue createJob(String serviceName, String jobName, Timestamp runTime, String recurrenceInfoId,
            String runtimeDataId) throws GenericEntityException {
        GenericDelegator delegator = getDelegator();
        String jobId = delegator.getNextSeqId("JobSandbox");
        Map job = new HashMap();
        job.put("jobId", jobId);
        job.put("jobCode", jobId);
        job.put("jobName", jobName);
        job.put("serviceName", serviceName);
        job.put("poolId", dispatcher.getName());
        job.put("statusId", STATUS_PENDING);
        job.put("runTime", runTime);
        job.put("recurrenceInfoId", recurrenceInfoId);
        job.put("runtimeDataId", runtimeDataId);
        return delegator.create("JobSandbox", job);
    }

    private void rollback(boolean began, String msg, Throwable t) {
        if (!began) return;
        try {
            TransactionUtil.rollback(began, msg, t);
        } catch (GenericTransactionException e) {
            Debug.logError(e, msg, module);
        }
    }

    // ------------------------------------------------------------------ the context of a job

    /** The serializable entries of the context, Java-serialized and Base64-encoded. */
    static String serializeContext(String serviceName, Map context) {
        // OFBiz stores RuntimeData.runtimeInfo as XML written by its XmlSerializer. This stub
        // writes Base64 Java serialization instead, so a row written by one cannot be read by the
        // other.
        HashMap kept = new HashMap();
        for (Iterator i = context.entrySet().iterator(); i.hasNext();) {
            Map.Entry e = (Map.Entry) i.next();
            Object value = e.getValue();
            if (value == null || canSerialize(value)) {
                kept.put(e.getKey(), value);
            } else {
                Debug.logWarning("Scheduling service [" + serviceName + "]: context entry [" + e.getKey() + "] ("
                        + value.getClass().getName() + ") cannot be stored and is left out", module);
            }
        }
        try {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(buf);
            out.writeObject(kept);
            out.close();
            return Base64.getEncoder().encodeToString(buf.toByteArray());
        } catch (IOException e) {
            throw new IllegalStateException("Cannot serialize the context of service [" + serviceName + "]: " + e);
        }
    }

    private static boolean canSerialize(Object value) {
        if (!(value instanceof Serializable)) return false;
        try {
            ObjectOutputStream out = new ObjectOutputStream(new ByteArrayOutputStream());
            out.writeObject(value);
            out.close();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    Map deserializeContext(String text) throws IOException, ClassNotFoundException {
        if (text == null || text.trim().length() == 0) return new HashMap();
        byte[] bytes = Base64.getDecoder().decode(text.trim());
        final ClassLoader loader = dispatcher.getClassLoader();
        ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes)) {
            protected Class resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                try {
                    return Class.forName(desc.getName(), false, loader);
                } catch (ClassNotFoundException e) {
                    return super.resolveClass(desc);
                }
            }
        };
        try {
            Object o = in.readObject();
            return o instanceof Map ? new HashMap((Map) o) : new HashMap();
        } finally {
            in.close();
        }
    }

    // ------------------------------------------------------------------ the poller

    public synchronized void start() {
        if (running) return;
        running = true;
        thread = new Thread(this, "job-poller-" + dispatcher.getName());
        thread.setDaemon(true);
        thread.setContextClassLoader(dispatcher.getClassLoader());
        thread.start();
        Debug.logInfo("Job poller of dispatcher [" + dispatcher.getName() + "] started, every " + pollInterval + " ms", module);
    }

    public void stop() {
        Thread t;
        synchronized (this) {
            running = false;
            t = thread;
            thread = null;
        }
        if (t != null) {
            t.interrupt();
            try {
                t.join(10000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            Debug.logInfo("Job poller of dispatcher [" + dispatcher.getName() + "] stopped", module);
        }
    }

    public void run() {
        try {
            Thread.sleep(Math.min(pollInterval, 5000L));
        } catch (InterruptedException e) {
            return;
        }
        try {
            recoverCrashedJobs();
        } catch (Throwable t) {
            Debug.logError(t, "Job poller: cannot look for crashed jobs", module);
        }
        while (running) {
            try {
                poll();
            } catch (Throwable t) {
                Debug.logError(t, "Job poller: poll failed", module);
            }
            try {
                Thread.sleep(pollInterval);
            } catch (InterruptedException e) {
                break;
            }
        }
    }

    private EntityCondition pendingCondition() {
        List status = new ArrayList();
        status.add(new EntityExpr("statusId", EntityOperator.EQUALS, STATUS_PENDING));
        status.add(new EntityExpr("statusId", EntityOperator.EQUALS, null));
        return new EntityConditionList(status, EntityOperator.OR);
    }

    /** Starts the due jobs, as many as there are free worker threads; returns how many it started. */
    public int poll() throws GenericEntityException {
        Timestamp now = new Timestamp(System.currentTimeMillis());
        List conditions = new ArrayList();
        conditions.add(pendingCondition());
        // OFBiz's poller only takes jobs whose poolId is one of the pools it is configured to run
        // from. This query ignores poolId, even though createJob writes it, so any dispatcher
        // polling the same table can pick up any due job.
        conditions.add(new EntityExpr("runTime", EntityOperator.LESS_THAN_EQUAL_TO, now));
        List jobs = getDelegator().findByCondition("JobSandbox", new EntityConditionList(conditions, EntityOperator.AND),
                null, UtilMisc.toList("runTime"));
        int started = 0;
        for (Iterator i = jobs.iterator(); i.hasNext() && running;) {
            if (activeJobs.get() >= maxJobs) break;
            GenericValue job = (GenericValue) i.next();
            final String jobId = job.getString("jobId");
            if (!claim(jobId)) continue;
            activeJobs.incrementAndGet();
            try {
                dispatcher.getExecutor().execute(new Runnable() {
                    public void run() {
                        try {
                            runJob(jobId);
                        } catch (Throwable t) {
                            Debug.logError(t, "Job " + jobId + " failed", module);
                        } finally {
                            activeJobs.decrementAndGet();
                        }
                    }
                });
                started++;
            } catch (RejectedExecutionException e) {
                activeJobs.decrementAndGet();
                release(jobId);
                break;
            }
        }
        return started;
    }

    /** Marks the job running, unless another poller took it first (one UPDATE, so only one wins). */
    private boolean claim(String jobId) throws GenericEntityException {
        Map fields = new HashMap();
        fields.put("statusId", STATUS_RUNNING);
        fields.put("startDateTime", new Timestamp(System.currentTimeMillis()));
        fields.put("runByInstanceId", instanceId);
        List conditions = new ArrayList();
        conditions.add(new EntityExpr("jobId", EntityOperator.EQUALS, jobId));
        conditions.add(pendingCondition());
        int updated = getDelegator().storeByCondition("JobSandbox", fields,
                new EntityConditionList(conditions, EntityOperator.AND));
        return updated == 1;
    }

    private void release(String jobId) {
        try {
            GenericValue job = getDelegator().findByPrimaryKey("JobSandbox", UtilMisc.toMap("jobId", jobId));
            if (job != null) {
                job.set("statusId", STATUS_PENDING);
                job.set("startDateTime", null);
                job.set("runByInstanceId", null);
                job.store();
            }
        } catch (GenericEntityException e) {
            Debug.logError(e, "Cannot put job " + jobId + " back to pending", module);
        }
    }

    /** Runs one claimed job: counts the run, calls the service, records the outcome, schedules the next run. */
    void runJob(String jobId) throws GenericEntityException {
        GenericDelegator delegator = getDelegator();
        GenericValue job = delegator.findByPrimaryKey("JobSandbox", UtilMisc.toMap("jobId", jobId));
        if (job == null) return;
        String serviceName = job.getString("serviceName");

        GenericValue info = null;
        if (job.get("recurrenceInfoId") != null) {
            info = delegator.findByPrimaryKey("RecurrenceInfo", UtilMisc.toMap("recurrenceInfoId", job.getString("recurrenceInfoId")));
            if (info != null) {
                Long done = info.getLong("recurrenceCount");
                info.set("recurrenceCount", new Long((done == null ? 0 : done.longValue()) + 1));
                info.store();
            }
        }

        String status = STATUS_FINISHED;
        String message = null;
        try {
            Map context = new HashMap();
            if (job.get("runtimeDataId") != null) {
                GenericValue data = delegator.findByPrimaryKey("RuntimeData", UtilMisc.toMap("runtimeDataId", job.getString("runtimeDataId")));
                if (data != null) context = deserializeContext(data.getString("runtimeInfo"));
            }
            Debug.logInfo("Running job " + jobId + ": service [" + serviceName + "]", module);
            Map result = dispatcher.runSync(serviceName, context, 0, true);
            if (!ServiceUtil.isSuccess(result)) {
                status = STATUS_FAILED;
                message = String.valueOf(result.get(ServiceUtil.RESPONSE_MESSAGE)) + ": " + ServiceUtil.getErrorMessage(result);
                Debug.logWarning("Job " + jobId + " [" + serviceName + "] " + message, module);
            } else if (result.get(ServiceUtil.SUCCESS_MESSAGE) != null) {
                message = String.valueOf(result.get(ServiceUtil.SUCCESS_MESSAGE));
            }
        } catch (Throwable t) {
            status = STATUS_FAILED;
            message = t.toString();
            Debug.logError(t, "Job " + jobId + " [" + serviceName + "] failed", module);
        }

        job.refresh();
        boolean cancelled = STATUS_CANCELLED.equals(job.getString("statusId"));
        if (!cancelled) job.set("statusId", status);
        job.set("finishDateTime", new Timestamp(System.currentTimeMillis()));
        if (message != null && message.length() > JOB_RESULT_LENGTH) message = message.substring(0, JOB_RESULT_LENGTH);
        job.set("jobResult", message);
        job.store();

        if (!cancelled) reschedule(job);
    }

    /** Writes the next pending row of a recurring job, unless its count is used up. */
    private void reschedule(GenericValue job) throws GenericEntityException {
        String recurrenceInfoId = job.getString("recurrenceInfoId");
        if (recurrenceInfoId == null) return;
        GenericDelegator delegator = getDelegator();
        GenericValue info = delegator.findByPrimaryKey("RecurrenceInfo", UtilMisc.toMap("recurrenceInfoId", recurrenceInfoId));
        if (info == null) return;
        GenericValue rule = delegator.findByPrimaryKey("RecurrenceRule", UtilMisc.toMap("recurrenceRuleId", info.getString("recurrenceRuleId")));
        if (rule == null) return;

        // Only frequency, intervalNumber and countNumber are read. OFBiz's RecurrenceRule also
        // honours untilDateTime and the by-lists, such as byDayList and byMonthList, which this
        // stub ignores when working out the next run.
        Long countNumber = rule.getLong("countNumber");
        Long recurrenceCount = info.getLong("recurrenceCount");
        long count = countNumber == null ? -1 : countNumber.longValue();
        long done = recurrenceCount == null ? 0 : recurrenceCount.longValue();
        if (count >= 0 && done >= count) {
            Debug.logInfo("Job " + job.getString("jobId") + " [" + job.getString("serviceName") + "] has run " + done
                    + " of " + count + " times: not rescheduled", module);
            return;
        }
        // another pending row of the same recurrence (made by an edit) already carries it on
        List others = delegator.findByCondition("JobSandbox", new EntityConditionList(UtilMisc.toList(
                new EntityExpr("recurrenceInfoId", EntityOperator.EQUALS, recurrenceInfoId), pendingCondition()),
                EntityOperator.AND), null, null);
        if (others != null && !others.isEmpty()) return;

        int frequency = getFrequencyCode(rule.getString("frequency"));
        if (frequency == 0) {
            Debug.logWarning("RecurrenceRule " + rule.getString("recurrenceRuleId") + " has an unknown frequency ["
                    + rule.getString("frequency") + "]: job not rescheduled", module);
            return;
        }
        Long intervalNumber = rule.getLong("intervalNumber");
        int interval = intervalNumber == null || intervalNumber.intValue() < 1 ? 1 : intervalNumber.intValue();
        Timestamp last = job.getTimestamp("runTime");
        long next = nextRunTime(last == null ? System.currentTimeMillis() : last.getTime(), frequency, interval, System.currentTimeMillis());
        GenericValue nextJob = createJob(job.getString("serviceName"), job.getString("jobName"), new Timestamp(next),
                recurrenceInfoId, job.getString("runtimeDataId"));
        if (Debug.verboseOn()) {
            Debug.logVerbose("Job " + job.getString("jobId") + " rescheduled as " + nextJob.getString("jobId") + " at " + new Timestamp(next), module);
        }
    }

    /** The first time after now reached from last in steps of interval units of frequency. */
    public static long nextRunTime(long last, int frequency, int interval, long now) {
        int field = CALENDAR_FIELDS[frequency];
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(last);
        if (now > last) {
            long steps = (now - last) / (LONGEST_UNIT[frequency] * interval);
            if (steps > 1) {
                long add = (steps - 1) * interval;
                while (add > Integer.MAX_VALUE) {
                    cal.add(field, Integer.MAX_VALUE);
                    add -= Integer.MAX_VALUE;
                }
                cal.add(field, (int) add);
            }
        }
        do {
            cal.add(field, interval);
        } while (cal.getTimeInMillis() <= now);
        return cal.getTimeInMillis();
    }

    /**
     * Jobs left running by a process that has ended (their start is before this process began)
     * are marked SERVICE_CRASHED, and recurring ones get their next run.
     */
    public void recoverCrashedJobs() throws GenericEntityException {
        Timestamp processStart = new Timestamp(ManagementFactory.getRuntimeMXBean().getStartTime());
        List conditions = new ArrayList();
        conditions.add(new EntityExpr("statusId", EntityOperator.EQUALS, STATUS_RUNNING));
        List before = new ArrayList();
        before.add(new EntityExpr("startDateTime", EntityOperator.LESS_THAN, processStart));
        before.add(new EntityExpr("startDateTime", EntityOperator.EQUALS, null));
        conditions.add(new EntityConditionList(before, EntityOperator.OR));
        List jobs = getDelegator().findByCondition("JobSandbox", new EntityConditionList(conditions, EntityOperator.AND), null, null);
        for (Iterator i = jobs.iterator(); i.hasNext();) {
            GenericValue job = (GenericValue) i.next();
            Debug.logWarning("Job " + job.getString("jobId") + " [" + job.getString("serviceName") + "] was left running: marked crashed", module);
            job.set("statusId", STATUS_CRASHED);
            job.set("finishDateTime", new Timestamp(System.currentTimeMillis()));
            job.store();
            reschedule(job);
        }
    }
}
