<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="true"
    import="java.util.ArrayList,
            java.util.LinkedList,
            java.util.List,
            org.ofbiz.entity.GenericDelegator,
            org.ofbiz.entity.condition.EntityExpr,
            org.ofbiz.entity.condition.EntityOperator,
            com.fenvovex.page.sp.OpenOrderSummary,
            com.fenvovex.util.SessionInfo" %><%--
  Open order summary (spsum): the sales orders not yet invoiced with an order date in the range,
  summed by division, customer, salesman, order type, status or wanted date (the count, order,
  shipped, back-ordered and other values of each group, and the grand totals).
--%><%
    String pageTitle = "Open Order Summary";
    SessionInfo sessionInfo = (SessionInfo) session.getAttribute("sessionInfo");
    if (sessionInfo == null || sessionInfo.getOperator() == null) {
        response.sendRedirect(request.getContextPath() + "/login.jsp");
        return;
    }
    GenericDelegator delegator = (GenericDelegator) application.getAttribute("delegator");
%><jsp:useBean id="openOrderSummary" class="com.fenvovex.page.sp.OpenOrderSummary" scope="session"><% openOrderSummary.setDelegator(delegator); %></jsp:useBean><%
    openOrderSummary.setSessionInfo(sessionInfo);
    openOrderSummary.saveArgs(request);

    String error = null;
    String reportOption = request.getParameter("reportOption");
    if (reportOption == null || !reportOption.matches("[1-6]")) {
        reportOption = "1";
    }
    String minimumAmount = request.getParameter("minimumAmount");
    minimumAmount = (minimumAmount == null) ? "" : minimumAmount.trim();
    List resultRows = null;
    List resultFields = new ArrayList();
    String reportBeanId = null;

    if (request.getParameter("action") == null) {
        openOrderSummary.setMode(OpenOrderSummary.QUERY_MODE);
    } else if (minimumAmount.length() > 0 && !minimumAmount.matches("\\d+(\\.\\d*)?")) {
        error = "The minimum order amount must be a number.";
    } else {
        String start = request.getParameter("startDate");
        String end = request.getParameter("endDate");
        openOrderSummary.setStartDate(start == null ? "" : start.trim());
        openOrderSummary.setEndDate(end == null ? "" : end.trim());
        openOrderSummary.setReportOption(reportOption);
        openOrderSummary.setSummaryField();
        List conditions = new LinkedList();
        conditions.add(new EntityExpr("status", EntityOperator.NOT_EQUAL, "I"));
        conditions.add(new EntityExpr("orderDate", EntityOperator.NOT_EQUAL, null));
        conditions.add(new EntityExpr("orderType", EntityOperator.NOT_EQUAL, null));
        List orderBy = new ArrayList();
        orderBy.add(openOrderSummary.getSummaryField());
        orderBy.add("divisionCode");
        orderBy.add("orderCode");
        List orders = new ArrayList(delegator.findByAnd("SalesOrderHeader", conditions, orderBy));
        orders = openOrderSummary.reCreateListOnDate(orders);
        openOrderSummary.setSummaryList(orders, minimumAmount);
        openOrderSummary.setReportType("openOrderSummary");
        openOrderSummary.setReportFile();
        openOrderSummary.setMode(OpenOrderSummary.RESULTS_MODE);
        resultRows = openOrderSummary.getCurrentList();
        reportBeanId = "openOrderSummary";
        resultFields.add("groupName"); resultFields.add("orderCount"); resultFields.add("orderValue");
        resultFields.add("shippedValue"); resultFields.add("backOrderedValue"); resultFields.add("otherValue");
    }
%><%@ include file="/WEB-INF/jspf/header.jspf" %>
<h1><%= h(pageTitle) %></h1>
<p><a href="<%= h(request.getContextPath()) %>/menu.jsp">Menu</a></p>
<% if (error != null) { %><p class="error" id="error"><%= h(error) %></p><% } %>
<form method="post" action="spsum.jsp">
  <input type="hidden" name="action" value="query">
  <table class="form">
    <tr><td>Order date from</td><td><input type="text" name="startDate" value="<%= h(openOrderSummary.getStartDate()) %>"></td></tr>
    <tr><td>Order date to</td><td><input type="text" name="endDate" value="<%= h(openOrderSummary.getEndDate()) %>"></td></tr>
    <tr><td>Summarize by</td><td><select name="reportOption">
      <option value="1"<%= "1".equals(reportOption) ? " selected" : "" %>>Division</option>
      <option value="2"<%= "2".equals(reportOption) ? " selected" : "" %>>Customer</option>
      <option value="3"<%= "3".equals(reportOption) ? " selected" : "" %>>Salesman</option>
      <option value="4"<%= "4".equals(reportOption) ? " selected" : "" %>>Order type</option>
      <option value="5"<%= "5".equals(reportOption) ? " selected" : "" %>>Status</option>
      <option value="6"<%= "6".equals(reportOption) ? " selected" : "" %>>Wanted date</option></select></td></tr>
    <tr><td>Minimum order amount (by customer)</td><td><input type="text" name="minimumAmount" value="<%= h(minimumAmount) %>"></td></tr>
    <tr><td></td><td><input type="submit" value="Summarize"></td></tr>
  </table>
</form>
<% if (reportBeanId != null) { %>
<%@ include file="/WEB-INF/jspf/results.jspf" %>
<p>Total orders: <span id="orderCount"><%= h(openOrderSummary.getTotals().get("orderCount")) %></span>,
order value: <span id="orderValue"><%= h(openOrderSummary.getTotals().get("orderValue")) %></span></p>
<% } %>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
