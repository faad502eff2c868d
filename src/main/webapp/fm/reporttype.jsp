<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="true"
    import="java.util.Iterator,
            java.util.List,
            org.ofbiz.base.util.UtilMisc,
            org.ofbiz.entity.GenericDelegator,
            com.fenvovex.rules.ReportTypeValue,
            com.fenvovex.util.SessionInfo" %><%--
  Report type maintenance: the ReportType rows that each report bean's reportType names (made by
  InitData). The description, the report group (the printer assignment it prints by), whether its
  reports are kept, how long they live (purgeInterval units of purgeFrequency, as
  ReportTypeValue.getExpireMilliseconds reads them: SECONDLY .. YEARLY) and the
  e-mail subject can be changed.
  Parameters: action = edit (reportTypeCode) | save | list.
--%><%
    String pageTitle = "Report types";
    SessionInfo sessionInfo = (SessionInfo) session.getAttribute("sessionInfo");
    if (sessionInfo == null || sessionInfo.getOperator() == null) {
        response.sendRedirect(request.getContextPath() + "/login.jsp");
        return;
    }
    GenericDelegator delegator = (GenericDelegator) application.getAttribute("delegator");
    String action = request.getParameter("action");
    String code = request.getParameter("reportTypeCode");
    String error = null;
    String info = null;
    ReportTypeValue current = null;
    if (code != null && code.trim().matches("[0-9]+")) {
        current = (ReportTypeValue) delegator.findByPrimaryKey("ReportType", UtilMisc.toMap("reportTypeCode", new Long(code.trim())));
    }
    if (("edit".equals(action) || "save".equals(action)) && current == null) {
        error = "Report type " + code + " does not exist.";
    } else if ("POST".equalsIgnoreCase(request.getMethod()) && "save".equals(action)) {
        String interval = request.getParameter("purgeInterval");
        interval = (interval == null) ? "" : interval.trim();
        String frequency = request.getParameter("purgeFrequency");
        frequency = (frequency == null) ? "" : frequency.trim().toUpperCase();
        if (interval.length() > 0 && !interval.matches("[0-9]+")) {
            error = "The purge interval must be a number.";
        } else if (frequency.length() > 0 && !frequency.matches("SECONDLY|MINUTELY|HOURLY|DAILY|WEEKLY|MONTHLY|YEARLY")) {
            error = "The purge frequency is one of SECONDLY, MINUTELY, HOURLY, DAILY, WEEKLY, MONTHLY, YEARLY.";
        } else {
            current.set("description", request.getParameter("description"));
            current.set("reportGroup", request.getParameter("reportGroup"));
            current.set("permanent", "Y".equals(request.getParameter("permanent")) ? "Y" : "N");
            current.set("purgeInterval", interval.length() == 0 ? null : new Long(interval));
            current.set("purgeFrequency", frequency.length() == 0 ? null : frequency);
            current.set("subject", request.getParameter("subject"));
            current.store();
            info = "Report type " + current.getString("reportType") + " saved.";
        }
    } else if ("list".equals(action)) {
        current = null;
    }
    List rows = delegator.findAll("ReportType", UtilMisc.toList("reportType"));
%><%@ include file="/WEB-INF/jspf/header.jspf" %>
<h1>Report types</h1>
<p><a href="<%= h(request.getContextPath()) %>/menu.jsp">Menu</a> | <a href="reporttype.jsp?action=list">Report type list</a></p>
<% if (error != null) { %><p class="error" id="error"><%= h(error) %></p><% } %>
<% if (info != null) { %><p class="info" id="info"><%= h(info) %></p><% } %>
<% if (current != null) { %>
<h2>Report type <%= h(current.getString("reportType")) %></h2>
<form method="post" action="reporttype.jsp">
  <input type="hidden" name="action" value="save"><input type="hidden" name="reportTypeCode" value="<%= h(current.getString("reportTypeCode")) %>">
  <table class="form">
    <tr><td>Description</td><td><input type="text" name="description" value="<%= h(current.getString("description")) %>" size="50"></td></tr>
    <tr><td>Report group</td><td><input type="text" name="reportGroup" value="<%= h(current.getString("reportGroup")) %>" size="4"></td></tr>
    <tr><td>Keep its reports</td><td><input type="checkbox" name="permanent" value="Y"<%= "Y".equals(current.getString("permanent")) ? " checked" : "" %>></td></tr>
    <tr><td>Purge after</td><td><input type="text" name="purgeInterval" value="<%= h(current.get("purgeInterval")) %>" size="4">
      <select name="purgeFrequency"><option value="">(a week)</option>
      <% String[] units = {"SECONDLY", "MINUTELY", "HOURLY", "DAILY", "WEEKLY", "MONTHLY", "YEARLY"};
         for (int u = 0; u < units.length; u++) { %><option<%= units[u].equals(current.getString("purgeFrequency")) ? " selected" : "" %>><%= units[u] %></option><% } %>
      </select></td></tr>
    <tr><td>E-mail subject</td><td><input type="text" name="subject" value="<%= h(current.getString("subject")) %>" size="50"></td></tr>
    <tr><td></td><td><input type="submit" value="Save"></td></tr>
  </table>
</form>
<% } %>
<table class="results" id="results" border="1" cellspacing="0" cellpadding="3">
<tr><th>Code</th><th>Report type</th><th>Description</th><th>Group</th><th>Kept</th><th>Purge after</th></tr>
<% for (Iterator it = rows.iterator(); it.hasNext(); ) {
       ReportTypeValue t = (ReportTypeValue) it.next(); %>
<tr id="type-<%= h(t.getString("reportTypeCode")) %>"><td><a href="reporttype.jsp?action=edit&amp;reportTypeCode=<%= h(t.getString("reportTypeCode")) %>"><%= h(t.getString("reportTypeCode")) %></a></td>
<td><%= h(t.getString("reportType")) %></td><td><%= h(t.getString("description")) %></td><td><%= h(t.getString("reportGroup")) %></td>
<td><%= h(t.getString("permanent")) %></td><td><%= h(t.get("purgeInterval")) %> <%= h(t.getString("purgeFrequency")) %></td></tr>
<% } %>
</table>
<p><%= rows.size() %> report types.</p>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
