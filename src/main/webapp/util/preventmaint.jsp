<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="true"
    import="java.util.ArrayList,
            java.util.HashSet,
            java.util.Iterator,
            java.util.List,
            java.util.Map,
            java.util.Set,
            org.ofbiz.base.util.UtilMisc,
            org.ofbiz.entity.GenericDelegator,
            org.ofbiz.entity.GenericValue,
            com.fenvovex.util.PreventMaintService,
            com.fenvovex.util.SessionInfo" %><%!
    static final String[] MASTER_FIELDS = {"preventMaintMasterId", "customerCode", "shipToCode", "itemId"};
    static final String[] EVENT_FIELDS = {"preventMaintEventId", "preventMaintMasterId", "customerCode", "shipToCode",
        "frequencyDays", "autoGenerateQuote", "creationDate", "lastExecutedDate", "nextRunDate", "status"};

    /** Request text to the field's type: numeric fields to Long, date fields to java.sql.Date, empty to null. */
    static Object fieldValue(String field, String text) {
        if (text == null || text.trim().length() == 0) {
            return null;
        }
        text = text.trim();
        if (field.endsWith("Id") || field.equals("frequencyDays")) {
            return Long.valueOf(text);
        }
        if (field.endsWith("Date")) {
            return java.sql.Date.valueOf(text);
        }
        return text;
    }

    static void save(GenericDelegator delegator, String entity, String[] fields, javax.servlet.http.HttpServletRequest request) throws Exception {
        Object id = fieldValue(fields[0], request.getParameter(fields[0]));
        if (id == null) {
            id = delegator.getNextSeqIdLong(entity);
        }
        GenericValue value = delegator.makeValue(entity, UtilMisc.toMap(fields[0], id));
        for (int i = 1; i < fields.length; i++) {
            value.set(fields[i], fieldValue(fields[i], request.getParameter(fields[i])));
        }
        delegator.createOrStore(value);
    }

    static Set keys(List rows, String[] keyFields) {
        Set set = new HashSet();
        for (Iterator it = rows.iterator(); it.hasNext(); ) {
            GenericValue v = (GenericValue) it.next();
            StringBuffer key = new StringBuffer();
            for (int i = 0; i < keyFields.length; i++) {
                key.append(v.get(keyFields[i])).append('|');
            }
            set.add(key.toString());
        }
        return set;
    }

    static List added(List rows, Set before, String[] keyFields) {
        List result = new ArrayList();
        for (Iterator it = rows.iterator(); it.hasNext(); ) {
            GenericValue v = (GenericValue) it.next();
            StringBuffer key = new StringBuffer();
            for (int i = 0; i < keyFields.length; i++) {
                key.append(v.get(keyFields[i])).append('|');
            }
            if (!before.contains(key.toString())) {
                result.add(v);
            }
        }
        return result;
    }
%><%--
  Preventive-maintenance service calls (util.PreventMaintService): PreventMaintMaster and
  PreventMaintEvent rows are listed and maintained here, and "Generate service calls" runs
  generateServiceCallRecords with the operator's login name. The service calls, tasks and quote
  headers (sales orders with status W entered by the operator) that the run made are shown.
--%><%
    String pageTitle = "Preventive Maintenance Service Calls";
    SessionInfo sessionInfo = (SessionInfo) session.getAttribute("sessionInfo");
    if (sessionInfo == null || sessionInfo.getOperator() == null) {
        response.sendRedirect(request.getContextPath() + "/login.jsp");
        return;
    }
    GenericDelegator delegator = (GenericDelegator) application.getAttribute("delegator");
    String loginName = sessionInfo.getLoginName();

    String action = request.getParameter("action");
    String message = null;
    String error = null;
    List newCalls = null;
    List newTasks = null;
    List newQuotes = null;
    if ("POST".equalsIgnoreCase(request.getMethod()) && action != null) {
        try {
            if ("saveMaster".equals(action)) {
                save(delegator, "PreventMaintMaster", MASTER_FIELDS, request);
                message = "Master saved";
            } else if ("deleteMaster".equals(action)) {
                delegator.removeByAnd("PreventMaintMaster", UtilMisc.toMap("preventMaintMasterId",
                        fieldValue("preventMaintMasterId", request.getParameter("preventMaintMasterId"))));
                message = "Master deleted";
            } else if ("saveEvent".equals(action)) {
                save(delegator, "PreventMaintEvent", EVENT_FIELDS, request);
                message = "Event saved";
            } else if ("deleteEvent".equals(action)) {
                delegator.removeByAnd("PreventMaintEvent", UtilMisc.toMap("preventMaintEventId",
                        fieldValue("preventMaintEventId", request.getParameter("preventMaintEventId"))));
                message = "Event deleted";
            } else if ("generate".equals(action)) {
                String[] callKey = {"preventMaintServiceCallId"};
                String[] quoteKey = {"divisionCode", "orderCode"};
                Map quoteFields = UtilMisc.toMap("status", "W", "entryOperatorCode", loginName);
                Set callsBefore = keys(delegator.findAll("PreventMaintServiceCall"), callKey);
                Set quotesBefore = keys(delegator.findByAnd("SalesOrderHeader", quoteFields), quoteKey);
                PreventMaintService.generateServiceCallRecords(delegator, loginName);
                newCalls = added(delegator.findAll("PreventMaintServiceCall"), callsBefore, callKey);
                newQuotes = added(delegator.findByAnd("SalesOrderHeader", quoteFields), quotesBefore, quoteKey);
                newTasks = new ArrayList();
                for (Iterator it = newCalls.iterator(); it.hasNext(); ) {
                    GenericValue call = (GenericValue) it.next();
                    List links = delegator.findByAnd("RecordLink", UtilMisc.toMap("entityName", "Task",
                            "linkEntityName", "PreventMaintServiceCall", "linkReferenceId", call.get("preventMaintServiceCallId")));
                    for (Iterator l = links.iterator(); l.hasNext(); ) {
                        GenericValue task = delegator.findByPrimaryKey("Task",
                                UtilMisc.toMap("taskId", ((GenericValue) l.next()).get("referenceId")));
                        if (task != null) {
                            newTasks.add(task);
                        }
                    }
                }
                message = "Service calls created: " + newCalls.size() + ", quotes created: " + newQuotes.size();
            }
        } catch (Exception e) {
            error = String.valueOf(e);
        }
    }
    List masters = delegator.findAll("PreventMaintMaster", UtilMisc.toList("preventMaintMasterId"));
    List events = delegator.findAll("PreventMaintEvent", UtilMisc.toList("preventMaintEventId"));
    String ctx = h(request.getContextPath());
%><%@ include file="/WEB-INF/jspf/header.jspf" %>
<h1><%= h(pageTitle) %></h1>
<p><a href="<%= ctx %>/menu.jsp">Menu</a></p>
<% if (error != null) { %><p class="error" id="error"><%= h(error) %></p><% } %>
<% if (message != null) { %><p class="info" id="result"><%= h(message) %></p><% } %>

<h2>Masters</h2>
<table border="1">
<tr><% for (int i = 0; i < MASTER_FIELDS.length; i++) { %><th><%= h(MASTER_FIELDS[i]) %></th><% } %><th></th></tr>
<% for (Iterator it = masters.iterator(); it.hasNext(); ) { GenericValue v = (GenericValue) it.next(); %>
<tr><% for (int i = 0; i < MASTER_FIELDS.length; i++) { %><td><%= h(v.get(MASTER_FIELDS[i])) %></td><% } %>
<td><form method="post" action="<%= ctx %>/util/preventmaint.jsp"><input type="hidden" name="action" value="deleteMaster"/>
<input type="hidden" name="preventMaintMasterId" value="<%= h(v.get("preventMaintMasterId")) %>"/><input type="submit" value="Delete"/></form></td></tr>
<% } %>
</table>
<form method="post" action="<%= ctx %>/util/preventmaint.jsp">
<input type="hidden" name="action" value="saveMaster"/>
<table class="form">
<% for (int i = 0; i < MASTER_FIELDS.length; i++) { %>
<tr><td><%= h(MASTER_FIELDS[i]) %></td><td><input type="text" name="<%= MASTER_FIELDS[i] %>"/></td></tr>
<% } %>
</table>
<input type="submit" value="Save master"/> (empty id adds a new master)
</form>

<h2>Events</h2>
<table border="1">
<tr><% for (int i = 0; i < EVENT_FIELDS.length; i++) { %><th><%= h(EVENT_FIELDS[i]) %></th><% } %><th></th></tr>
<% for (Iterator it = events.iterator(); it.hasNext(); ) { GenericValue v = (GenericValue) it.next(); %>
<tr><% for (int i = 0; i < EVENT_FIELDS.length; i++) { %><td><%= h(v.get(EVENT_FIELDS[i])) %></td><% } %>
<td><form method="post" action="<%= ctx %>/util/preventmaint.jsp"><input type="hidden" name="action" value="deleteEvent"/>
<input type="hidden" name="preventMaintEventId" value="<%= h(v.get("preventMaintEventId")) %>"/><input type="submit" value="Delete"/></form></td></tr>
<% } %>
</table>
<form method="post" action="<%= ctx %>/util/preventmaint.jsp">
<input type="hidden" name="action" value="saveEvent"/>
<table class="form">
<% for (int i = 0; i < EVENT_FIELDS.length; i++) { %>
<tr><td><%= h(EVENT_FIELDS[i]) %></td><td><input type="text" name="<%= EVENT_FIELDS[i] %>"/></td></tr>
<% } %>
</table>
<input type="submit" value="Save event"/> (empty id adds a new event; dates as yyyy-mm-dd)
</form>

<h2>Generate</h2>
<form method="post" action="<%= ctx %>/util/preventmaint.jsp">
<input type="hidden" name="action" value="generate"/>
<input type="submit" value="Generate service calls"/>
</form>
<% if (newCalls != null) { %>
<h2>Service calls created</h2>
<table border="1" id="calls">
<tr><th>Service call</th><th>Event</th><th>Customer</th><th>Due</th><th>Created</th><th>Status</th></tr>
<% for (Iterator it = newCalls.iterator(); it.hasNext(); ) { GenericValue v = (GenericValue) it.next(); %>
<tr><td><%= h(v.get("preventMaintServiceCallId")) %></td><td><%= h(v.get("preventMaintEventId")) %></td>
<td><%= h(v.get("customerCode")) %></td><td><%= h(v.get("dueDate")) %></td><td><%= h(v.get("creationDate")) %></td><td><%= h(v.get("status")) %></td></tr>
<% } %>
</table>
<h2>Tasks created</h2>
<table border="1" id="tasks">
<tr><th>Task</th><th>Description</th><th>Follow up</th><th>Operator</th></tr>
<% for (Iterator it = newTasks.iterator(); it.hasNext(); ) { GenericValue v = (GenericValue) it.next(); %>
<tr><td><%= h(v.get("taskId")) %></td><td><%= h(v.get("description")) %></td><td><%= h(v.get("followUpDate")) %></td><td><%= h(v.get("operatorId")) %></td></tr>
<% } %>
</table>
<h2>Quotes created</h2>
<table border="1" id="quotes">
<tr><th>Division</th><th>Order</th><th>Customer</th><th>Ship to</th><th>Status</th><th>Entry date</th></tr>
<% for (Iterator it = newQuotes.iterator(); it.hasNext(); ) { GenericValue v = (GenericValue) it.next(); %>
<tr><td><%= h(v.get("divisionCode")) %></td><td><%= h(v.get("orderCode")) %></td><td><%= h(v.get("customerCode")) %></td>
<td><%= h(v.get("shipToCode")) %></td><td><%= h(v.get("status")) %></td><td><%= h(v.get("entryDate")) %></td></tr>
<% } %>
</table>
<% } %>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
