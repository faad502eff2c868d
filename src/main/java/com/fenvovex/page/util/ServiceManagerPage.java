/*
 * Manages the application's background scheduled services. It builds a static default schedule for
 * each service name and keeps one ServiceConfiguration row per service. Those rows become
 * recurring jobs through the service dispatcher, and job state is read back from JobSandbox rows:
 * a job counts as current when its status is empty, pending or running, and the latest runTime
 * wins. Editing state (mode, edited job, current service name, job code) lives in instance fields
 * set by the page's setters, while the default schedule map is shared by every instance.
 * Rescheduling from defaults first clears all job and recurrence rows, then schedules each
 * configured service again.
 */
package com.fenvovex.page.util;

import com.fenvovex.page.Page;
import com.fenvovex.rules.BaseValue;
import com.fenvovex.rules.CompanyInfo;
import com.fenvovex.rules.JobSandboxValue;
import com.fenvovex.rules.RecurrenceInfoValue;
import com.fenvovex.rules.RecurrenceRuleValue;
import com.fenvovex.util.DatabaseUtil;
import com.fenvovex.util.MapMaker;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericEntityException;
import org.ofbiz.entity.condition.EntityComparisonOperator;
import org.ofbiz.entity.condition.EntityConditionList;
import org.ofbiz.entity.condition.EntityExpr;
import org.ofbiz.entity.condition.EntityOperator;
import org.ofbiz.service.DispatchContext;
import org.ofbiz.service.GenericDispatcher;
import org.ofbiz.service.GenericServiceException;
import org.ofbiz.service.ServiceUtil;

public class ServiceManagerPage extends Page
{
    public static final int STOPPED = 0;
    public static final int RUNNING = 1;
    
    /**
     * Page modes stored in mode; getEditMode and getServiceMode compare against these, and
     * setEditJob switches the page to EDIT.
     */
    public static final int SERVICE = 0;
    public static final int EDIT = 2;
    
    /**
     * Default schedule keyed by service name, shared by all instances because it is static. Each
     * value holds frequency and intervalNumber as Longs and sometimes a startTime.
     * getAppServiceNames fills it only while it is empty, so the company settings read on that
     * first fill decide its keys from then on.
     */
    public static Map servicesMap = new HashMap();
  
    private int mode = SERVICE;
    
    /**
     * Job chosen by setEditJob; validEditJob requires it together with the recurrence info and
     * rule fields below.
     */
    private JobSandboxValue editJob;
    private RecurrenceInfoValue editInfo;
    private RecurrenceRuleValue editRule;
    private String editJobName;
    
    /**
     * Fallback code for getJobSandbox, used when the edited job carries no jobCode of its own.
     */
    private String jobCode;
    private DispatchContext dctx;
    
    /**
     * Starts as an empty string rather than null, so getIsCurrentServiceRunning queries with an
     * empty name until a name is set.
     */
    private String currentServiceName = "";

    /**
     * Equals the number of service names the dispatcher knows, since getServices adds one entry
     * per name.
     */
    public long getServicesSize() throws GenericEntityException {
        return getServices().size();    
    }
    
    /**
     * Pairs a service name with its current job; job is null when no job with an empty, pending or
     * running status exists for that name.
     */
    public Map getServiceMap(String name) throws GenericEntityException {
        return MapMaker.get("name", name, "job", getCurrentRunningJob(name));
    }
    
    /**
     * One name/job map per default service name, in the key order of the shared map.
     */
    public List getAppServices() throws GenericEntityException {
        List l = new ArrayList();
        
        for (Object name : getAppServiceNames()) {
            l.add(getServiceMap(name.toString()));
        }
        
        return l;
    }
    
    public List getAppServiceNames() throws GenericEntityException {
        // The map is filled only while empty; later calls reuse the stored keys even if company
        // settings have changed since.
        if (servicesMap.isEmpty()) {
            // At most one fax polling service is added, and the modem method takes precedence when
            // both flags are set.
            if (getCompanyInfo().getIsModemFaxingMethod()) {
                servicesMap.put("faxService", MapMaker.get("frequency", new Long(2), "intervalNumber", new Long(2)));
            } else if( getCompanyInfo().getIsServerFaxingMethod() ) {
                servicesMap.put("pollFaxServer", MapMaker.get("frequency", new Long(2), "intervalNumber", new Long(2)));
            }
            
            if( getCompanyInfo().getDoesFax() ) {
                // Entries with a startTime get their first run at the next instance of the given
                // hour from getNextInstanceOf; entries without one start at the moment
                // scheduleFromDefaults schedules them.
                servicesMap.put("purgeSentFaxes", MapMaker.get("frequency", new Long(4), "intervalNumber", new Long(1), "startTime", new Timestamp( getNextInstanceOf(23).getTimeInMillis() )));
            }
            
            if( getCompanyInfo().isLogPageView() ) {
                servicesMap.put("purgePageViews", MapMaker.get("frequency", new Long(2), "intervalNumber", new Long(2)));
            }
            
            if( getCompanyInfo().getDoesCartPurge() ) {
                servicesMap.put("purgeAbandonedCartOrders", MapMaker.get("frequency", new Long(3), "intervalNumber", new Long(1)));
            }
            
            // usingPrintQueue returns true when there is no delegator, so runPrint is included in
            // that case.
            if( usingPrintQueue() ) {
                servicesMap.put("runPrint", MapMaker.get("frequency", new Long(2), "intervalNumber", new Long(2)));
            }
            
            // The entries from here on are added regardless of company settings.
            servicesMap.put("checkArchive", MapMaker.get("frequency", new Long(4), "intervalNumber", new Long(1), "startTime", new Timestamp( getNextInstanceOf(23).getTimeInMillis() )));
            servicesMap.put("purgeExpiredReports", MapMaker.get("frequency", new Long(2), "intervalNumber", new Long(2)));
            servicesMap.put("purgeCompletedJobs", MapMaker.get("frequency", new Long(2), "intervalNumber", new Long(2)));
            servicesMap.put("purgeInactiveSessions", MapMaker.get("frequency", new Long(2), "intervalNumber", new Long(2)));
            servicesMap.put("purgeExpiredReports", MapMaker.get("frequency", new Long(4), "intervalNumber", new Long(1), "startTime", new Timestamp( getNextInstanceOf(23).getTimeInMillis() )));

            servicesMap.put("setBusinessDateToToday", MapMaker.get("frequency", new Long(4), "intervalNumber", new Long(1), "startTime", new Timestamp( getNextInstanceOf(2).getTimeInMillis() )));
            servicesMap.put("warehouseItemActivity", MapMaker.get("frequency", new Long(4), "intervalNumber", new Long(1), "startTime", new Timestamp( getNextInstanceOf(23).getTimeInMillis() )));
            servicesMap.put("purgeSentEmails", MapMaker.get("frequency", new Long(4), "intervalNumber", new Long(1), "startTime", new Timestamp( getNextInstanceOf(23).getTimeInMillis() )));
            servicesMap.put("retreiveEDI", MapMaker.get("frequency", new Long(2), "intervalNumber", new Long(15)));
        }
        
        // Returns a snapshot of the keys, ordered by HashMap iteration rather than by insertion.
        return Arrays.asList(servicesMap.keySet().toArray());
    }
    
    /**
     * Sets Calendar.HOUR (the 12-hour field within the current AM/PM half) and zeroes the minutes,
     * leaving seconds and milliseconds at their current values. If the result is earlier than now,
     * it is moved forward one day, so the returned moment is not in the past.
     */
    public Calendar getNextInstanceOf(int hour) {
        Calendar now = Calendar.getInstance();
        Calendar later = new GregorianCalendar();
        later.set(Calendar.HOUR, hour);
        later.set(Calendar.MINUTE, 0);
        
        if (later.before(now)) {
            later.add(Calendar.DAY_OF_YEAR, 1);
        }
        
        return later;
    }
    
    /**
     * Writes the live schedule back as defaults. For each default service name that has a current
     * job, the job's recurrence rule and runTime become that service's ServiceConfiguration row
     * through updateServiceConfig. A service with no current job has all its configuration rows
     * deleted, so scheduleFromDefaults skips it unless the whole table is empty and gets reseeded.
     */
    public void saveDefaults() throws GenericEntityException, GenericServiceException {
        for (Object name : getAppServiceNames()) {
            Map m = getServiceMap(name.toString());
           
            JobSandboxValue j = (JobSandboxValue)m.get("job");
           
            if (j == null) {
                List existingConfigs = (List) getDelegator().findByAnd("ServiceConfiguration", MapMaker.get("serviceName", name));
               
                for (Object config : existingConfigs) {
                    ((BaseValue) config).remove();
                }
            } else {
                RecurrenceInfoValue info = j.getRecurrenceInfo();
                RecurrenceRuleValue rule = info.getRecurrenceRule();
               
                // The rule stores frequency as a string; getFrequencyInt turns it into the int
                // form the dispatcher schedule call uses, boxed as Long to match the values in the
                // default map.
                Long frequency = new Long( RecurrenceRuleValue.getFrequencyInt((String) rule.getString("frequency")));
                Long intervalNumber = new Long( rule.getLong("intervalNumber").intValue() );
               
                Map args = new HashMap();
                args.put("serviceName", name);
                args.put("frequency", frequency);
                args.put("intervalNumber", intervalNumber);
                // The current job's runTime becomes startTime, so scheduleFromDefaults starts this
                // service at that time instead of at the current time.
                args.put("startTime", j.get("runTime"));

                updateServiceConfig(args);
            }
        }
    }
    
    /**
     * Upserts the single ServiceConfiguration row for m's serviceName and returns it. If several
     * rows exist, all but the last one found are removed, and the last one takes every field of m.
     * If none exist, a new sequence id is put into m itself and a row is created from m, so the
     * caller's map gains serviceConfigurationId. Example: three matching rows leave the third
     * updated and the first two deleted.
     */
    public BaseValue updateServiceConfig(Map m) throws GenericEntityException {
        String serviceName = (String) m.get("serviceName");
        List existingServices = (List) getDelegator().findByAnd("ServiceConfiguration", MapMaker.get("serviceName", serviceName));
       
        BaseValue config = null;
        
        if (existingServices.size() > 0) {
            for (int i = 0; i < existingServices.size(); i += 1) {
                if (i == existingServices.size() - 1) {
                    config = (BaseValue) existingServices.get(i);
                    config.setAllFields(m, false, null, false);
                    config.store();
                } else {
                    ((BaseValue) existingServices.get(i)).remove();
                }
            }
        } else {
            m.put("serviceConfigurationId", getDelegator().getNextSeqId("ServiceConfiguration"));
           
            config = (BaseValue) getDelegator().create("ServiceConfiguration", m);
        }
       
        return config;
    }
    
    /**
     * Schedules every configured service. An empty ServiceConfiguration table is first seeded from
     * the default map, one row per default service name, before all rows are handed to the list
     * overload.
     */
    public void scheduleFromDefaults() throws GenericEntityException, GenericServiceException {
        List<BaseValue> services = getDelegator().findAll("ServiceConfiguration");
        
        if (services.size() == 0) {
            services = new ArrayList<BaseValue>();
            
            for (Object serviceName : getAppServiceNames()) {
                // This is the shared static entry itself, so the serviceName put here, and the
                // serviceConfigurationId added by updateServiceConfig, change it for every
                // instance.
                Map serviceMap = (Map) servicesMap.get(serviceName.toString());
                
                serviceMap.put("serviceName", serviceName);
                
                services.add(updateServiceConfig(serviceMap));
            }
        }
        
        scheduleFromDefaults(services);
    }
    
    /**
     * Replaces all scheduled jobs with one recurring job per configuration row. resetAllServices
     * runs first, so only the jobs scheduled here remain. Each row then uses its frequency and
     * intervalNumber and starts at its startTime, or at the current time when startTime is null.
     */
    public void scheduleFromDefaults(List<BaseValue> services) throws GenericEntityException, GenericServiceException {
        resetAllServices();
       
        GenericDispatcher dispatcher = getDatabaseUtil().getDispatcher();
       
        for (BaseValue service : services) {
            // Read once per row, so a row without a startTime starts at the moment it is
            // scheduled.
            long startTime = new Date().getTime();
            
            if (service.get("startTime") != null) {
                startTime = service.getTimestamp("startTime").getTime();
            }
           
            dispatcher.schedule(service.getString("serviceName"), //service name
                    new HashMap(), //we don't pass any optional parameters
                    startTime, //start time, about now
                    service.getLong("frequency").intValue(), // frequency
                    service.getLong("intervalNumber").intValue(), //interval number
                    -1); //count indefinatly
        }
    	
    }
    
    /**
     * With no delegator the answer is true; otherwise the company's print-queue setting decides.
     */
    public boolean usingPrintQueue() {
        if( getDelegator() == null )
            return true;

        return ( CompanyInfo.getCompanyInfo(getDelegator())).getDoUsePrintQueue();
    }
    
    /**
     * Walks every service name registered with the dispatcher, counts the JobSandbox rows for each
     * one and prints the count. The same map m is appended on every pass with its jobCount
     * overwritten. getServicesSize reads only the list length, which equals the number of names.
     */
    public List getServices() throws GenericEntityException {
        Map m = new HashMap();
        
        GenericDelegator delegator = getDelegator();        

        DatabaseUtil dbUtil = DatabaseUtil.getDatabaseUtil(delegator);
        GenericDispatcher dispatcher = dbUtil.getDispatcher();
        
        DispatchContext dctx = dispatcher.getDispatchContext();
        
        Object[] obArr = dctx.getAllServiceNames().toArray();
        
        List l = new ArrayList();
        
        for (int i = 0; i < obArr.length; i += 1) {
            String name = (String) obArr[i];
        
            long c = delegator.findCountByAnd("JobSandbox", MapMaker.get("serviceName", name));
            
            System.out.println("Service " + i + ": " + name + "  count: " + c);
            
            m.put("jobCount", c);
            
            l.add(m);
        }

        return l;
    }
    
    public void setMode(int mode) {
        this.mode = mode;
    }
    
    public int getMode() {
        return mode;
    }
    
    public boolean getEditMode() {
        return (mode == EDIT);
    }
    
    public boolean getServiceMode() {
        return (mode == SERVICE);
    }
    
    public String getEditJobName() {
        return editJobName;
    }
    
    public JobSandboxValue getEditJob() {
        return editJob;
    }
    
    public boolean validEditJob() {
        return (editJob != null && editInfo != null && editRule != null);
    }
    
    /**
     * Stores the name and looks up its current job. A non-null name switches the page to EDIT even
     * when no current job is found, which leaves editJob null. A null name clears editJob but
     * leaves the mode unchanged.
     */
    public void setEditJob(String editJobName) throws GenericEntityException {
        this.editJobName = editJobName;

        if (editJobName == null) {
            this.editJob = null;
        } else {
            editJob = getCurrentRunningJob(editJobName);
           
            this.mode = EDIT;
        }
    }

    /**
     * Flips a service between running and stopped. If the current job reports running, it is
     * cancelled through the dispatcher. Otherwise the job's rule supplies frequency and interval,
     * every JobSandbox row for the service is removed, and a new recurring job starting now is
     * scheduled. A null name only prints a message.
     */
    public void setToggleJobRun(String serviceName) throws GenericEntityException {
        System.out.println("ServiceManagerPage.setToggleJobRun(" + serviceName + ")");

        if (serviceName != null) {
            JobSandboxValue job = getCurrentRunningJob(serviceName);
            
            // The info and rule are reached through the job row and are read before resetService
            // deletes that row.
            RecurrenceInfoValue info = job.getRecurrenceInfo();
            RecurrenceRuleValue rule = info.getRecurrenceRule();
           
            System.out.println("ServiceManagerPage.setToggleJobRun() was running ?: " + job.isRunning());
            if (job.isRunning()) {
                cancelJob(job);
            } else {
                int frequency = RecurrenceRuleValue.getFrequencyInt((String) rule.getString("frequency"));
                int interval = rule.getLong("intervalNumber").intValue();

                // Old job rows for the name go first, so the lookup by service name afterwards
                // finds the newly scheduled job.
                resetService(serviceName);
                scheduleService(serviceName, frequency, interval);
            }
           
            System.out.println("ServiceManagerPage.setToggleJobRun() DONE...");
        } else {
            System.out.println("JobPage.getJobSandbox(): returning NULL JobSandbox...from code: " + serviceName);
        }
    }
    
    // don't do anything to the db directly
    public void cancelJob(JobSandboxValue job) {
        cancelJob( job.getString("jobId") );
    }

    // don't do anything to the db directly
    public void cancelJob(String jobId) {
            // get the service dispatch context
        DispatchContext dctx = DatabaseUtil.getDatabaseUtil(getDelegator()).getDispatcher().getDispatchContext();
    
            // call the service
        ServiceUtil.cancelJob(dctx, MapMaker.get("jobId", jobId) );
    }

    public void setJobSandboxCode(String code) throws GenericEntityException {
        this.jobCode = code;
    }
    
    public String getJobSandboxCode() {
        return this.jobCode;
    }
    
    /**
     * Finds a JobSandbox row by jobCode. The code on the job being edited is preferred, with the
     * code stored by setJobSandboxCode as the fallback; null is returned when neither is set.
     */
    public JobSandboxValue getJobSandbox() {
        DatabaseUtil dbUtil = DatabaseUtil.getDatabaseUtil(getDelegator());
       
        String jobCode = null;
        
        if (editJob != null) {
            jobCode = editJob.getString("jobCode");
        }
        
        if (jobCode == null) {
            jobCode = this.jobCode;
        }
        
        if (jobCode != null) {
            return (JobSandboxValue) dbUtil.getJustOne("JobSandbox", "jobCode", jobCode);
        } else {
            return null;
        }
    }
    
    /**
     * Setter-shaped entry point that runs resetService for the given name.
     */
    public void setResetService(String serviceName) throws GenericEntityException {
        resetService(serviceName);
    }
    
    /**
     * Empties the scheduler tables. Each not-equal test against one fixed literal matches every
     * row whose key differs from it, so JobSandbox, RecurrenceRule, RecurrenceInfo and RuntimeData
     * lose all such rows.
     */
    public void resetAllServices() throws GenericEntityException {
        GenericDelegator delegator = getDelegator();
       
        EntityExpr expr = new EntityExpr("jobId", EntityComparisonOperator.NOT_EQUAL, "HELLO WORLD");
        delegator.removeByCondition("JobSandbox", expr);
        
        expr = new EntityExpr("recurrenceRuleId", EntityComparisonOperator.NOT_EQUAL, "HELLO WORLD");
        delegator.removeByCondition("RecurrenceRule", expr);
        
        expr = new EntityExpr("recurrenceInfoId", EntityComparisonOperator.NOT_EQUAL, "HELLO WORLD");
        delegator.removeByCondition("RecurrenceInfo", expr);
                                        
        expr = new EntityExpr("runtimeDataId", EntityComparisonOperator.NOT_EQUAL, "HELLO WORLD");
        delegator.removeByCondition("RuntimeData", expr);
    }
    
    /**
     * Removes every JobSandbox row for the service name, leaving recurrence and runtime rows in
     * place. The preceding find only feeds the logged size.
     */
    public void resetService(String serviceName) throws GenericEntityException {
        GenericDelegator delegator = getDelegator();
        
        EntityExpr expr = new EntityExpr("serviceName", EntityComparisonOperator.EQUALS, serviceName);
        List l = delegator.findByCondition("JobSandbox", expr,
                Arrays.asList(new String[]{ "serviceName" }), Arrays.asList(new String[]{ "serviceName" }));
       
        System.err.println("resetService() FOUND SIZE: " + (l == null ? "null" : "" + l.size()));
        System.err.println("resetService() expr: " + expr);
       
        delegator.removeByCondition("JobSandbox", expr);
    }
    
    public boolean isRunning(String serviceName) {
        return isRunning(serviceName, getDelegator());
    }
    
    public JobSandboxValue getCurrentRunningJob(String serviceName) {
        return getCurrentRunningJob(serviceName, getDelegator());
    }

    /**
     * Returns the service's job that has an empty, pending or running status and the latest
     * runTime. Null is returned when no job matches or when the query throws, in which case the
     * stack trace is printed first. More than one match only prints a warning; the first job in
     * runTime-descending order is still returned.
     */
    public static JobSandboxValue getCurrentRunningJob(String serviceName, GenericDelegator delegator) {
        DatabaseUtil dbUtil = DatabaseUtil.getDatabaseUtil(delegator);

        List conditions = new ArrayList();
        List orderBy = new ArrayList();
       
        try {
            orderBy.add("runTime DESC");
            dbUtil.addToConditionString("JobSandbox", "serviceName", serviceName, conditions, false, false);

            List con1 = new ArrayList();

            // A null status counts, so jobs that have not yet been given a status are still
            // treated as current.
            con1.add( new EntityExpr("statusId", EntityOperator.EQUALS, null) );
            con1.add( new EntityExpr("statusId", EntityOperator.EQUALS, "SERVICE_PENDING") );
            con1.add( new EntityExpr("statusId", EntityOperator.EQUALS, "SERVICE_RUNNING") );

            // The three status tests are ORed into one condition, so a job matching any one of
            // them qualifies.
            conditions.add( new EntityConditionList( con1, EntityOperator.OR ) );

                    // get the jobs
            List jobs = dbUtil.getList("JobSandbox", conditions, orderBy);
 
            System.out.println("ServiceManager.getCurrentRunningJob() size: " + jobs.size() + "  cond: " + conditions );
            
            // if we didn't find any matching jobs
            if( jobs.size() <= 0 ) {
                    return null;

                // else if we found more than 1 matching job - should not happen, print a warning
            } else {
                if( jobs.size() > 1 )
                    System.out.println("\n\nServiceManager.getCurrentRunningJob() WARNING: more than 1 running or pending job..." + jobs.size() + " SHOULD NEVER HAPPEN! \n\n");
            }
            
            // return the 1st matching job
            return (JobSandboxValue) jobs.get(0);

        } catch (GenericEntityException ex) {
            ex.printStackTrace();
        }
        
        return null;
    }
    
            // gets the most recent job with that service name
    public static JobSandboxValue getMostRecentJob(String serviceName, GenericDelegator delegator) {
        DatabaseUtil dbUtil = DatabaseUtil.getDatabaseUtil(delegator);

        List conditions = new ArrayList();
        List orderBy = new ArrayList();

        try {
            orderBy.add("runTime DESC");

            // Unlike getCurrentRunningJob there is no status filter here, so the latest job of any
            // status can be returned.
            dbUtil.addToConditionString("JobSandbox", "serviceName", serviceName, conditions, false, false);
            
                    // get the jobs
            List jobs = dbUtil.getList("JobSandbox", conditions, orderBy);
 
            System.out.println("ServiceManager.getMostRecentJob() size: " + jobs.size() + "  cond: " + conditions );
            
                // if we didn't find any matching jobs
            if( jobs.size() <= 0 ) {
                return null;
            }
            
                // return the 1st matching job
            return (JobSandboxValue) jobs.get(0);

        } catch (GenericEntityException ex) {
            ex.printStackTrace();
        }

        return null;
    }
    
    public static boolean isRunning(String serviceName, GenericDelegator delegator) {
            // get the job
        JobSandboxValue job = getCurrentRunningJob(serviceName, delegator);

        // The job's own isRunning decides; a missing current job means false.
        if(job != null) {
            return job.isRunning();

        }
            // wasn't running
        return false;
    }
    
    public boolean getIsCurrentServiceRunning() {
        // Only null short-circuits to false; the initial empty-string name still runs the lookup.
        if( getCurrentServiceName() == null ) {
            return false;
        }
        
        return isRunning(getCurrentServiceName());
    }
    
    public String getCurrentServiceName() {
        return this.currentServiceName;
    }
    
    public void setCurrentServiceName(String name) {
        this.currentServiceName = name;
    }
    
    /**
     * Schedules a recurring run of the service, starting now, with no parameters and a count of
     * -1, the same call shape scheduleFromDefaults uses. A dispatcher failure is printed and
     * swallowed, so the caller cannot tell that nothing was scheduled.
     */
    public void scheduleService(String serviceName, int frequency, int interval) {
        try {
            getDatabaseUtil().getDispatcher().schedule(serviceName, new HashMap(),
                        new Date().getTime(),
                        frequency,
                       interval, -1);

        } catch (GenericServiceException ex) {
            ex.printStackTrace();
        }
    }
}
