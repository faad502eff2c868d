<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="true"
    import="java.util.ArrayList,
            java.util.List,
            org.ofbiz.entity.GenericDelegator,
            com.fenvovex.page.sp.DeleteAuditReport,
            com.fenvovex.report.MapCollectionDataSource,
            com.fenvovex.util.FeedBackMessage,
            com.fenvovex.util.SessionInfo" %><%--
  Delete audit report (sp6090): the lines of the sales orders cancelled or changed in the cancel
  date range (default: the business month), by order, with their total; "purge" then deletes the
  reported audit records.
--%><%
    String pageTitle = "Delete Audit Report";
    SessionInfo sessionInfo = (SessionInfo) session.getAttribute("sessionInfo");
    if (sessionInfo == null || sessionInfo.getOperator() == null) {
        response.sendRedirect(request.getContextPath() + "/login.jsp");
        return;
    }
    GenericDelegator delegator = (GenericDelegator) application.getAttribute("delegator");
%><jsp:useBean id="deleteAudit" class="com.fenvovex.page.sp.DeleteAuditReport" scope="session"><% deleteAudit.setDelegator(delegator); %></jsp:useBean><%
    deleteAudit.setSessionInfo(sessionInfo);
    deleteAudit.saveArgs(request);

    String error = null;
    String message = null;
    java.text.SimpleDateFormat mdy = new java.text.SimpleDateFormat("MM/dd/yyyy");
    List resultRows = null;
    List resultFields = new ArrayList();
    String reportBeanId = null;
    String action = request.getParameter("action");

    if (action == null) {
        deleteAudit.setBusinessDateRange();
        deleteAudit.setMode(DeleteAuditReport.QUERY_MODE);
    } else if ("purge".equals(action) && deleteAudit.getResultsMode()) {
        deleteAudit.deleteReport();
        message = deleteAudit.getRecordsDeleted() ? "The reported audit records were deleted." : "The audit records could not be deleted.";
        deleteAudit.setMode(DeleteAuditReport.QUERY_MODE);
    } else {
        String start = request.getParameter("startDate");
        String end = request.getParameter("endDate");
        deleteAudit.setStartDate(start == null ? "" : start.trim());
        deleteAudit.setEndDate(end == null ? "" : end.trim());
        FeedBackMessage dateError = deleteAudit.checkStartEndDates();
        if (dateError != null) {
            error = "The end date is before the start date.";
        } else {
            List orderBy = new ArrayList();
            orderBy.add("divisionCode");
            orderBy.add("orderCode");
            List headers = new ArrayList(delegator.findAll("SalesOrderChangeHeader", orderBy));
            headers = deleteAudit.reCreateListOnDate(headers);
            deleteAudit.setHeaderList(headers);
            deleteAudit.createAuditReport(headers);
            deleteAudit.setQuerySet(new ArrayList());
            deleteAudit.setDataSource(new MapCollectionDataSource(deleteAudit.getCurrentList()));
            deleteAudit.setReportFile();
            deleteAudit.setMode(DeleteAuditReport.RESULTS_MODE);
            resultRows = deleteAudit.getCurrentList();
            reportBeanId = "deleteAudit";
            resultFields.add("divisionCode"); resultFields.add("orderCode"); resultFields.add("lineNumber");
            resultFields.add("itemCode"); resultFields.add("quantityOrdered"); resultFields.add("unitPrice");
            resultFields.add("totalPrice"); resultFields.add("operatorCode");
        }
    }
%><%@ include file="/WEB-INF/jspf/header.jspf" %>
<h1><%= h(pageTitle) %></h1>
<p><a href="<%= h(request.getContextPath()) %>/menu.jsp">Menu</a></p>
<% if (error != null) { %><p class="error" id="error"><%= h(error) %></p><% } %>
<% if (message != null) { %><p class="message" id="message"><%= h(message) %></p><% } %>
<form method="post" action="deleteauditreport.jsp">
  <input type="hidden" name="action" value="query">
  <table class="form">
    <tr><td>Cancel date from</td><td><input type="text" name="startDate" value="<%= h(mdy.format(deleteAudit.getStartDate())) %>"></td></tr>
    <tr><td>Cancel date to</td><td><input type="text" name="endDate" value="<%= h(mdy.format(deleteAudit.getEndDate())) %>"></td></tr>
    <tr><td></td><td><input type="submit" value="Run report"></td></tr>
  </table>
</form>
<% if (reportBeanId != null) { %>
<p>Total: <span id="totalPrice"><%= h(deleteAudit.getTotals().get("totalPrice")) %></span></p>
<%@ include file="/WEB-INF/jspf/results.jspf" %>
<% if (resultRows != null && !resultRows.isEmpty()) { %>
<form method="post" action="deleteauditreport.jsp"><input type="hidden" name="action" value="purge">
<input type="submit" value="Delete the reported audit records"></form>
<% } %>
<% } %>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
