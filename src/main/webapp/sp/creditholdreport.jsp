<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="true"
    import="java.util.ArrayList,
            java.util.List,
            org.ofbiz.base.util.UtilMisc,
            org.ofbiz.entity.GenericDelegator,
            com.fenvovex.page.sp.CreditHoldReport,
            com.fenvovex.report.MapCollectionDataSource,
            com.fenvovex.util.SessionInfo" %><%--
  Credit hold report (sp6080): the sales orders on credit hold (status H) with an order date in
  the range, by division; the report prints the count of held orders of each division. The
  report is filed under report type "creditHoldReport" (seed data, data/ReportSeedData.xml).
--%><%
    String pageTitle = "Credit Hold Report";
    SessionInfo sessionInfo = (SessionInfo) session.getAttribute("sessionInfo");
    if (sessionInfo == null || sessionInfo.getOperator() == null) {
        response.sendRedirect(request.getContextPath() + "/login.jsp");
        return;
    }
    GenericDelegator delegator = (GenericDelegator) application.getAttribute("delegator");
%><jsp:useBean id="creditHold" class="com.fenvovex.page.sp.CreditHoldReport" scope="session"><% creditHold.setDelegator(delegator); %></jsp:useBean><%
    creditHold.setSessionInfo(sessionInfo);
    creditHold.saveArgs(request);

    String error = null;
    String startDate = request.getParameter("startDate");
    startDate = (startDate == null) ? "01/01/1900" : startDate.trim();
    String endDate = request.getParameter("endDate");
    endDate = (endDate == null) ? "12/31/2099" : endDate.trim();
    List resultRows = null;
    List resultFields = new ArrayList();
    String reportBeanId = null;
    List groups = null;

    if (request.getParameter("action") == null) {
        creditHold.setMode(CreditHoldReport.QUERY_MODE);
    } else if (com.fenvovex.util.DatabaseUtil.getAsDate(startDate) == null
            || com.fenvovex.util.DatabaseUtil.getAsDate(endDate) == null) {
        error = "Enter the order dates as MM/DD/YYYY.";
    } else {
        creditHold.setStartDate(startDate);
        creditHold.setEndDate(endDate);
        List orderBy = new ArrayList();
        orderBy.add("divisionCode");
        orderBy.add("orderCode");
        List held = new ArrayList(delegator.findByAnd("SalesOrderHeader", UtilMisc.toMap("status", "H"), orderBy));
        creditHold.setCurrentList(creditHold.reCreateListOnDate(held));
        creditHold.setGroupList();
        groups = creditHold.getGroupList();
        creditHold.setDataSource(new MapCollectionDataSource(creditHold.getCurrentList()));
        // the bean names no report type; its reports are filed under "creditHoldReport"
        creditHold.setReportType("creditHoldReport");
        creditHold.setReportFile();
        creditHold.setMode(CreditHoldReport.RESULTS_MODE);
        resultRows = creditHold.getCurrentList();
        reportBeanId = "creditHold";
        resultFields.add("divisionCode"); resultFields.add("orderCode"); resultFields.add("customerCode");
        resultFields.add("orderDate"); resultFields.add("orderValue"); resultFields.add("holdFlag");
    }
%><%@ include file="/WEB-INF/jspf/header.jspf" %>
<h1><%= h(pageTitle) %></h1>
<p><a href="<%= h(request.getContextPath()) %>/menu.jsp">Menu</a></p>
<% if (error != null) { %><p class="error" id="error"><%= h(error) %></p><% } %>
<form method="post" action="creditholdreport.jsp">
  <input type="hidden" name="action" value="query">
  <table class="form">
    <tr><td>Order date from</td><td><input type="text" name="startDate" value="<%= h(startDate) %>"></td></tr>
    <tr><td>Order date to</td><td><input type="text" name="endDate" value="<%= h(endDate) %>">
      <a href="<%= h(request.getContextPath()) %>/util/daterange.jsp?target=/sp/creditholdreport.jsp">Ranges</a></td></tr>
    <tr><td></td><td><input type="submit" value="Run report"></td></tr>
  </table>
</form>
<% if (reportBeanId != null) { %>
<% if (groups != null && groups.size() > 0) { %>
<table class="results" id="groups" border="1" cellspacing="0" cellpadding="3">
<tr><th>Division</th><th>Orders on hold</th></tr>
<% for (int gi = 0; gi < groups.size(); gi++) { java.util.Map g = (java.util.Map) groups.get(gi); %>
<tr><td><%= h(g.get("groupField")) %></td><td><%= h(g.get("groupCount")) %></td></tr>
<% } %>
</table>
<% } %>
<%@ include file="/WEB-INF/jspf/results.jspf" %>
<% if (resultRows != null && !resultRows.isEmpty()) { %><p id="release">Release: <% for (int ri = 0; ri < resultRows.size(); ri++) { java.util.Map r = (java.util.Map) resultRows.get(ri); %>
<a href="creditholdrelease.jsp?action=find&amp;divisionCode=<%= h(java.net.URLEncoder.encode(String.valueOf(r.get("divisionCode")), "UTF-8")) %>&amp;orderCode=<%= h(java.net.URLEncoder.encode(String.valueOf(r.get("orderCode")), "UTF-8")) %>"><%= h(r.get("divisionCode")) %>-<%= h(r.get("orderCode")) %></a><% } %></p><% } %>
<% } %>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
