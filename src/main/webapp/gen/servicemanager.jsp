<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="true"
    import="java.util.ArrayList,
            java.util.HashMap,
            java.util.Iterator,
            java.util.List,
            java.util.Map,
            java.util.TreeSet,
            org.ofbiz.base.util.UtilMisc,
            org.ofbiz.entity.GenericDelegator,
            org.ofbiz.entity.GenericValue,
            org.ofbiz.service.GenericDispatcher,
            com.fenvovex.rules.JobSandboxValue,
            com.fenvovex.util.SessionInfo" %><%--
  Service manager: the application's background services (ServiceManagerPage.getAppServices, each
  with its current pending or running job), the jobs of the dispatcher (JobSandbox, newest first),
  and the actions on them:
    action=schedule  serviceName, frequency (1 second .. 7 year), interval: ServiceManagerPage.scheduleService
    action=runNow    serviceName: one run now (dispatcher.schedule)
    action=cancel    jobId: ServiceManagerPage.cancelJob
    action=toggle    serviceName: ServiceManagerPage.setToggleJobRun (stop a running schedule or start it again)
    action=reset     serviceName: ServiceManagerPage.resetService (removes the service's jobs)
    action=saveDefaults / scheduleDefaults: ServiceManagerPage.saveDefaults / scheduleFromDefaults
--%><%!
    static final String[] FREQUENCIES = {"", "second", "minute", "hour", "day", "week", "month", "year"};
%><%
    String pageTitle = "Service manager";
    SessionInfo sessionInfo = (SessionInfo) session.getAttribute("sessionInfo");
    if (sessionInfo == null || sessionInfo.getOperator() == null) {
        response.sendRedirect(request.getContextPath() + "/login.jsp");
        return;
    }
    GenericDelegator delegator = (GenericDelegator) application.getAttribute("delegator");
    GenericDispatcher dispatcher = (GenericDispatcher) application.getAttribute("dispatcher");
%><jsp:useBean id="serviceManager" class="com.fenvovex.page.util.ServiceManagerPage" scope="session"/><%
    if (serviceManager.getDelegator() != delegator) {
        serviceManager.setDelegator(delegator);
    }
    serviceManager.setSessionInfo(sessionInfo);
    serviceManager.saveArgs(request);

    TreeSet known = new TreeSet(dispatcher.getDispatchContext().getAllServiceNames());
    String action = request.getParameter("action");
    String serviceName = request.getParameter("serviceName");
    serviceName = (serviceName == null) ? "" : serviceName.trim();
    String error = null;
    String info = null;

    if ("POST".equalsIgnoreCase(request.getMethod()) && action != null) {
        boolean needsService = action.equals("schedule") || action.equals("runNow") || action.equals("toggle") || action.equals("reset");
        if (needsService && !known.contains(serviceName)) {
            error = "Service " + serviceName + " does not exist.";
        } else if (action.equals("schedule")) {
            int frequency = 0;
            int interval = 0;
            try {
                frequency = Integer.parseInt(request.getParameter("frequency"));
                interval = Integer.parseInt(request.getParameter("interval"));
            } catch (NumberFormatException e) {
                frequency = 0;
            }
            if (frequency < 1 || frequency > 7 || interval < 1) {
                error = "Give a frequency and an interval of 1 or more.";
            } else {
                serviceManager.scheduleService(serviceName, frequency, interval);
                info = serviceName + " scheduled every " + interval + " " + FREQUENCIES[frequency] + "(s).";
            }
        } else if (action.equals("runNow")) {
            dispatcher.schedule(serviceName, new HashMap(), System.currentTimeMillis());
            info = serviceName + " will run now.";
        } else if (action.equals("cancel")) {
            String jobId = request.getParameter("jobId");
            if (jobId == null || delegator.findByPrimaryKey("JobSandbox", UtilMisc.toMap("jobId", jobId)) == null) {
                error = "Job " + jobId + " does not exist.";
            } else {
                serviceManager.cancelJob(jobId);
                info = "Job " + jobId + " cancelled.";
            }
        } else if (action.equals("toggle")) {
            if (serviceManager.getCurrentRunningJob(serviceName) == null) {
                error = serviceName + " has no current job.";
            } else {
                serviceManager.setToggleJobRun(serviceName);
                info = serviceName + " switched.";
            }
        } else if (action.equals("reset")) {
            serviceManager.resetService(serviceName);
            info = "The jobs of " + serviceName + " were removed.";
        } else if (action.equals("saveDefaults")) {
            serviceManager.saveDefaults();
            info = "The current schedules were saved as the defaults.";
        } else if (action.equals("runDefinition")) {
            String id = request.getParameter("serviceDefinitionId");
            GenericValue definition = id == null || !id.trim().matches("[0-9]+") ? null
                    : delegator.findByPrimaryKey("ServiceDefinition", UtilMisc.toMap("serviceDefinitionId", new Long(id.trim())));
            if (definition == null) {
                error = "Service definition " + id + " does not exist.";
            } else {
                Map result = ((com.fenvovex.rules.ServiceDefinitionValue) definition).runSync(dispatcher, sessionInfo.getOperator(), new HashMap());
                info = definition.getString("serviceName") + (result == null ? " failed: see its log." : " ran: " + result.get("responseMessage")
                        + (result.get("errorMessage") == null ? "." : ": " + result.get("errorMessage")));
            }
        } else if (action.equals("scheduleDefaults")) {
            serviceManager.scheduleFromDefaults();
            info = "The services were scheduled from the defaults.";
        }
    }

    List appServices = serviceManager.getAppServices();
    List jobs = delegator.findAll("JobSandbox", UtilMisc.toList("runTime DESC"));
%><%@ include file="/WEB-INF/jspf/header.jspf" %>
<h1>Service manager</h1>
<p><a href="<%= h(request.getContextPath()) %>/menu.jsp">Menu</a> | <a href="servicemanager.jsp">Refresh</a></p>
<% if (error != null) { %><p class="error" id="error"><%= h(error) %></p><% } %>
<% if (info != null) { %><p class="info" id="info"><%= h(info) %></p><% } %>

<h2>Schedule a service</h2>
<form method="post" action="servicemanager.jsp">
  <input type="hidden" name="action" value="schedule">
  Service <select name="serviceName">
  <% for (Iterator it = known.iterator(); it.hasNext(); ) { String n = (String) it.next(); %>
    <option<%= n.equals(serviceName) ? " selected" : "" %>><%= h(n) %></option>
  <% } %>
  </select>
  every <input type="text" name="interval" value="1" size="3">
  <select name="frequency">
  <% for (int f = 1; f < FREQUENCIES.length; f++) { %><option value="<%= f %>"<%= f == 4 ? " selected" : "" %>><%= FREQUENCIES[f] %>(s)</option><% } %>
  </select>
  <input type="submit" value="Schedule">
</form>
<form method="post" action="servicemanager.jsp" style="display:inline">
  <input type="hidden" name="action" value="saveDefaults"><input type="submit" value="Save current schedules as defaults">
</form>
<form method="post" action="servicemanager.jsp" style="display:inline" onsubmit="return confirm('Remove every job and schedule all services from the defaults?');">
  <input type="hidden" name="action" value="scheduleDefaults"><input type="submit" value="Schedule all from defaults">
</form>

<h2>Application services</h2>
<table class="results" id="appServices" border="1" cellspacing="0" cellpadding="3">
<tr><th>Service</th><th>Job</th><th>Status</th><th>Next run</th><th></th></tr>
<% for (Iterator it = appServices.iterator(); it.hasNext(); ) {
       Map s = (Map) it.next();
       String name = (String) s.get("name");
       JobSandboxValue job = (JobSandboxValue) s.get("job"); %>
<tr><td><%= h(name) %></td>
<td><%= job == null ? "" : h(job.getString("jobId")) %></td>
<td><%= job == null ? "not scheduled" : h(job.getString("statusId")) %></td>
<td><%= job == null ? "" : h(job.get("runTime")) %></td>
<td><form method="post" action="servicemanager.jsp" style="display:inline"><input type="hidden" name="serviceName" value="<%= h(name) %>">
<input type="hidden" name="action" value="runNow"><input type="submit" value="Run now"></form>
<% if (job != null) { %><form method="post" action="servicemanager.jsp" style="display:inline"><input type="hidden" name="serviceName" value="<%= h(name) %>">
<input type="hidden" name="action" value="toggle"><input type="submit" value="Stop/start"></form><% } %></td></tr>
<% } %>
</table>

<h2>Service definitions</h2>
<table class="results" id="definitions" border="1" cellspacing="0" cellpadding="3">
<tr><th>Service</th><th>Last run</th><th>Log</th><th></th></tr>
<% for (Iterator it = delegator.findAll("ServiceDefinition", UtilMisc.toList("serviceName")).iterator(); it.hasNext(); ) {
       GenericValue d = (GenericValue) it.next();
       List runs = delegator.findByAnd("ServiceRun", UtilMisc.toMap("serviceDefinitionId", d.get("serviceDefinitionId")), UtilMisc.toList("serviceRunId DESC"));
       GenericValue run = runs.isEmpty() ? null : (GenericValue) runs.get(0); %>
<tr id="definition-<%= h(d.get("serviceDefinitionId")) %>"><td><%= h(d.getString("serviceName")) %></td><td><%= run == null ? "" : h(run.get("startTime")) %></td>
<td><% if (run != null) { %><a href="<%= h(request.getContextPath()) %>/documentStoreContentServlet?documentId=<%= h(run.get("documentId")) %>">log</a><% } %></td>
<td><form method="post" action="servicemanager.jsp" style="display:inline"><input type="hidden" name="action" value="runDefinition">
<input type="hidden" name="serviceDefinitionId" value="<%= h(d.get("serviceDefinitionId")) %>"><input type="submit" value="Run"></form></td></tr>
<% } %>
</table>

<h2>Jobs</h2>
<table class="results" id="jobs" border="1" cellspacing="0" cellpadding="3">
<tr><th>Job</th><th>Service</th><th>Status</th><th>Run time</th><th>Finished</th><th></th></tr>
<% int shownJobs = 0;
   for (Iterator it = jobs.iterator(); it.hasNext() && shownJobs < 200; shownJobs++) {
       GenericValue job = (GenericValue) it.next();
       String status = job.getString("statusId");
       boolean open = status == null || status.equals("SERVICE_PENDING") || status.equals("SERVICE_RUNNING"); %>
<tr class="job"><td><%= h(job.getString("jobId")) %></td><td><%= h(job.getString("serviceName")) %></td>
<td><%= h(status) %></td><td><%= h(job.get("runTime")) %></td><td><%= h(job.get("finishDateTime")) %></td>
<td><% if (open) { %><form method="post" action="servicemanager.jsp" style="display:inline"><input type="hidden" name="action" value="cancel">
<input type="hidden" name="jobId" value="<%= h(job.getString("jobId")) %>"><input type="submit" value="Cancel"></form>
<% } else { %><form method="post" action="servicemanager.jsp" style="display:inline"><input type="hidden" name="action" value="reset">
<input type="hidden" name="serviceName" value="<%= h(job.getString("serviceName")) %>"><input type="submit" value="Remove jobs of this service"></form><% } %></td></tr>
<% } %>
</table>
<p><%= jobs.size() %> jobs.</p>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
