<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="true"
    import="java.util.*,
            org.ofbiz.entity.GenericDelegator,
            com.fenvovex.rules.CompanyInfo,
            com.fenvovex.util.Sessions,
            com.fenvovex.util.SessionInfo" %><%--
  Logged-in users (`w | pg`): the sessions of the company (CompanyInfo.getSessions(), util.Sessions)
  with who is logged in, from where, since when, the last activity and the last page. "summary"
  counts the sessions of each login name (summarizeList); "user" lists one login's sessions
  (setUserSession).
--%><%
    String pageTitle = "Logged-In Users";
    SessionInfo sessionInfo = (SessionInfo) session.getAttribute("sessionInfo");
    if (sessionInfo == null || sessionInfo.getOperator() == null) {
        response.sendRedirect(request.getContextPath() + "/login.jsp");
        return;
    }
    GenericDelegator delegator = (GenericDelegator) application.getAttribute("delegator");
    Sessions sessions = CompanyInfo.getCompanyInfo(delegator).getSessions();

    String action = request.getParameter("action");
    String user = request.getParameter("user");
    List rows;
    List summary = null;
    if ("summary".equals(action)) {
        sessions.summarizeList();
        summary = sessions.getSummaryList();
        rows = null;
    } else if ("user".equals(action) && user != null) {
        sessions.setUserSession(user);
        rows = sessions.getUserSessionList();
    } else {
        rows = sessions.getSessionObjectsAsList();
    }
    if (rows != null) {
        Collections.sort(rows, new Comparator() {
            public int compare(Object a, Object b) {
                Date da = (Date) ((Map) a).get("startTime");
                Date db = (Date) ((Map) b).get("startTime");
                return da == null ? (db == null ? 0 : -1) : (db == null ? 1 : da.compareTo(db));
            }
        });
    }
    String self = request.getContextPath() + "/util/loggedin.jsp";
%><%@ include file="/WEB-INF/jspf/header.jspf" %>
<h1><%= h(pageTitle) %></h1>
<p><a href="<%= h(request.getContextPath()) %>/menu.jsp">Menu</a> |
<a href="<%= h(self) %>">All sessions</a> |
<a href="<%= h(self) %>?action=summary">Sessions per user</a> |
<a href="<%= h(request.getContextPath()) %>/util/loginevents.jsp">Login events</a></p>
<p id="totals">Sessions: <%= sessions.getTotalSessions() %>, users: <%= sessions.getUniqueUsers() %>,
memory used: <%= sessions.getMemoryUsed() / (1024 * 1024) %> MB of <%= sessions.getMaxHeapSize() / (1024 * 1024) %> MB.</p>
<% if (summary != null) { %>
<table class="results" id="summary" border="1" cellspacing="0" cellpadding="3">
<tr><th>Login</th><th>Sessions</th></tr>
<%   for (int i = 0; i < summary.size(); i++) { Map m = (Map) summary.get(i);
         if (m.get("summaryField") == null) continue; %>
<tr><td><a href="<%= h(self) %>?action=user&amp;user=<%= h(java.net.URLEncoder.encode(m.get("summaryField").toString(), "UTF-8")) %>"><%= h(m.get("summaryField")) %></a></td><td><%= h(m.get("count")) %></td></tr>
<%   } %>
</table>
<% } else { %>
<table class="results" id="results" border="1" cellspacing="0" cellpadding="3">
<tr><th>Login</th><th>From</th><th>Since</th><th>Last activity</th><th>Last page</th></tr>
<%   for (int i = 0; i < rows.size(); i++) { Map m = (Map) rows.get(i); %>
<tr><td><%= h(m.get("loginName")) %></td><td><%= h(m.get("ipAddress")) %></td><td><%= h(m.get("startTime")) %></td><td><%= h(m.get("lastActivity")) %></td><td><%= h(m.get("lastURI")) %></td></tr>
<%   } %>
</table>
<p><%= rows.size() %> sessions.</p>
<% } %>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
