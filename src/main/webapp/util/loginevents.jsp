<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="true"
    import="java.util.*,
            org.ofbiz.entity.GenericDelegator,
            org.ofbiz.entity.GenericValue,
            org.ofbiz.entity.condition.EntityConditionList,
            org.ofbiz.entity.condition.EntityExpr,
            org.ofbiz.entity.condition.EntityOperator,
            com.fenvovex.page.LoginEventPage,
            com.fenvovex.util.MapMaker,
            com.fenvovex.util.SessionInfo" %><%--
  Login events, reached from the logged-in users (util/loggedin.jsp). The LoginEvent rows (written
  by SessionInfo when the company logs logins or page views) of a login name and a login date range;
  "view" lists the PageView rows of one login event (LoginEventPage page view mode).
--%><%
    String pageTitle = "Login Events";
    SessionInfo sessionInfo = (SessionInfo) session.getAttribute("sessionInfo");
    if (sessionInfo == null || sessionInfo.getOperator() == null) {
        response.sendRedirect(request.getContextPath() + "/login.jsp");
        return;
    }
    GenericDelegator delegator = (GenericDelegator) application.getAttribute("delegator");
%><jsp:useBean id="loginEventPage" class="com.fenvovex.page.LoginEventPage" scope="session"><% loginEventPage.setDelegator(delegator); %></jsp:useBean><%
    loginEventPage.setSessionInfo(sessionInfo);
    loginEventPage.saveArgs(request);
    String action = request.getParameter("action");
    String loginName = request.getParameter("loginName");
    String fromDate = request.getParameter("fromDate");
    String toDate = request.getParameter("toDate");
    String error = null;
    GenericValue event = null;

    if ("view".equals(action)) {
        String code = request.getParameter("loginCode");
        if (code != null && code.trim().matches("[0-9]+")) {
            event = delegator.findByPrimaryKey("LoginEvent", MapMaker.get("loginCode", new Long(code.trim())));
        }
        if (event == null) {
            error = "No such login event.";
        } else {
            loginEventPage.setPageViewList(delegator.findByAnd("PageView", MapMaker.get("loginCode", event.get("loginCode")), Arrays.asList(new String[] {"pageViewTime", "pageViewCode"})));
            loginEventPage.setMode(LoginEventPage.PAGE_VIEW_MODE);
        }
    } else if ("find".equals(action)) {
        List conditions = new ArrayList();
        try {
            if (loginName != null && loginName.trim().length() > 0) {
                conditions.add(new EntityExpr("loginName", EntityOperator.EQUALS, loginName.trim()));
            }
            if (fromDate != null && fromDate.trim().length() > 0) {
                conditions.add(new EntityExpr("loginDate", EntityOperator.GREATER_THAN_EQUAL_TO, java.sql.Date.valueOf(fromDate.trim())));
            }
            if (toDate != null && toDate.trim().length() > 0) {
                conditions.add(new EntityExpr("loginDate", EntityOperator.LESS_THAN_EQUAL_TO, java.sql.Date.valueOf(toDate.trim())));
            }
        } catch (IllegalArgumentException e) {
            error = "Dates are entered as yyyy-mm-dd.";
        }
        if (error == null) {
            List orderBy = Arrays.asList(new String[] {"loginTime DESC"});
            List list = conditions.isEmpty() ? delegator.findAll("LoginEvent", orderBy)
                    : delegator.findByCondition("LoginEvent", new EntityConditionList(conditions, EntityOperator.AND), null, orderBy);
            loginEventPage.setCurrentList(list);
            loginEventPage.setMode(LoginEventPage.RESULTS_MODE);
        }
    } else if (action == null) {
        loginEventPage.setMode(LoginEventPage.DETAIL_MODE);
    }
    String self = request.getContextPath() + "/util/loginevents.jsp";
%><%@ include file="/WEB-INF/jspf/header.jspf" %>
<h1><%= h(pageTitle) %></h1>
<p><a href="<%= h(request.getContextPath()) %>/menu.jsp">Menu</a> |
<a href="<%= h(request.getContextPath()) %>/util/loggedin.jsp">Logged-in users</a></p>
<% if (error != null) { %><p class="error" id="error"><%= h(error) %></p><% } %>
<form method="post" action="loginevents.jsp">
  <input type="hidden" name="action" value="find">
  Login <input type="text" name="loginName" value="<%= h(loginName == null ? "" : loginName) %>">
  From <input type="text" name="fromDate" size="10" value="<%= h(fromDate == null ? "" : fromDate) %>">
  To <input type="text" name="toDate" size="10" value="<%= h(toDate == null ? "" : toDate) %>"> (yyyy-mm-dd)
  <input type="submit" value="Find">
</form>
<% if (loginEventPage.getPageViewMode()) { List views = loginEventPage.getPageViewList(); %>
<h2>Login event <%= h(event.get("loginCode")) %>: <%= h(event.getString("loginName")) %> from <%= h(event.getString("ipAddress")) %> at <%= h(event.get("loginTime")) %></h2>
<table class="results" id="pageviews" border="1" cellspacing="0" cellpadding="3">
<tr><th>Time</th><th>URL</th></tr>
<%   for (int i = 0; i < views.size(); i++) { GenericValue v = (GenericValue) views.get(i); %>
<tr><td><%= h(v.get("pageViewTime")) %></td><td><%= h(v.getString("url")) %></td></tr>
<%   } %>
</table>
<p><%= views.size() %> page views.</p>
<% } else if (loginEventPage.getResultsMode()) { List events = loginEventPage.getCurrentList(); %>
<table class="results" id="results" border="1" cellspacing="0" cellpadding="3">
<tr><th>Login</th><th>From</th><th>Date</th><th>Time</th><th></th></tr>
<%   for (int i = 0; i < events.size(); i++) { GenericValue e = (GenericValue) events.get(i); %>
<tr><td><%= h(e.getString("loginName")) %></td><td><%= h(e.getString("ipAddress")) %></td><td><%= h(e.get("loginDate")) %></td><td><%= h(e.get("loginTime")) %></td>
<td><a href="<%= h(self) %>?action=view&amp;loginCode=<%= h(e.get("loginCode")) %>">page views</a></td></tr>
<%   } %>
</table>
<p><%= events.size() %> login events.</p>
<% } %>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
