<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="true"
    import="org.ofbiz.entity.GenericDelegator,
            com.fenvovex.page.util.DateRangePage,
            com.fenvovex.util.SessionInfo" %><%--
  Date ranges, reached from a report's date fields (the credit hold report links here): the
  usual ranges from the business date (month, month to date, quarter, year to date, prior
  periods...). Picking one goes back to the calling page (target, a path in this application)
  with the range in its start and end fields.
--%><%
    String pageTitle = "Date Ranges";
    SessionInfo sessionInfo = (SessionInfo) session.getAttribute("sessionInfo");
    if (sessionInfo == null || sessionInfo.getOperator() == null) {
        response.sendRedirect(request.getContextPath() + "/login.jsp");
        return;
    }
    GenericDelegator delegator = (GenericDelegator) application.getAttribute("delegator");
%><jsp:useBean id="dateRange" class="com.fenvovex.page.util.DateRangePage" scope="session"><% dateRange.setDelegator(delegator); %></jsp:useBean><%
    dateRange.setSessionInfo(sessionInfo);
    dateRange.saveArgs(request);
    String target = request.getParameter("target");
    if (target == null || !target.matches("/[A-Za-z0-9_/]+\\.jsp")) {
        target = null;
    }
    String startField = request.getParameter("startField");
    startField = (startField == null || !startField.matches("[A-Za-z0-9_]+")) ? "startDate" : startField;
    String endField = request.getParameter("endField");
    endField = (endField == null || !endField.matches("[A-Za-z0-9_]+")) ? "endDate" : endField;
    String[][] ranges = {
        {"Today", dateRange.getToday() + ":" + dateRange.getToday()},
        {"Business date", dateRange.getBusinessDate() + ":" + dateRange.getBusinessDate()},
        {"This month", dateRange.getMonthRange()},
        {"Month to date", dateRange.getMonthToDate()},
        {"Prior month to date", dateRange.getPriorMonthToDate()},
        {"Prior month", dateRange.getPriorMonth()},
        {"Quarter to date", dateRange.getQuarterToDate()},
        {"Prior quarter to date", dateRange.getPriorQuarterToDate()},
        {"Prior quarter", dateRange.getPriorQuarter()},
        {"Year to date", dateRange.getYearToDate()},
        {"Prior year to date", dateRange.getPriorYearToDate()},
        {"Prior year", dateRange.getPriorYear()}};
%><%@ include file="/WEB-INF/jspf/header.jspf" %>
<h1><%= h(pageTitle) %></h1>
<p><a href="<%= h(request.getContextPath()) %>/menu.jsp">Menu</a><% if (target != null) { %> | <a href="<%= h(request.getContextPath() + target) %>">Back</a><% } %></p>
<table class="results" id="ranges" border="1" cellspacing="0" cellpadding="3">
<tr><th>Range</th><th>From</th><th>To</th></tr>
<% for (int i = 0; i < ranges.length; i++) {
       String[] se = ranges[i][1].split(":", 2); %>
<tr><td><% if (target != null) { %><a href="<%= h(request.getContextPath() + target) %>?action=query&amp;<%= h(startField) %>=<%= h(java.net.URLEncoder.encode(se[0], "UTF-8")) %>&amp;<%= h(endField) %>=<%= h(java.net.URLEncoder.encode(se[1], "UTF-8")) %>"><%= h(ranges[i][0]) %></a><% } else { %><%= h(ranges[i][0]) %><% } %></td>
<td><%= h(se[0]) %></td><td><%= h(se[1]) %></td></tr>
<% } %>
</table>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
