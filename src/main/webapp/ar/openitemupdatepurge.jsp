<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="true"
    import="java.util.ArrayList,
            java.util.LinkedList,
            java.util.List,
            java.util.Map,
            org.ofbiz.base.util.UtilMisc,
            org.ofbiz.entity.GenericDelegator,
            org.ofbiz.entity.condition.EntityExpr,
            org.ofbiz.entity.condition.EntityOperator,
            com.fenvovex.util.SessionInfo" %><%--
  Open item update and purge (ar3060): for the customers in a range, the settled open items with
  no transaction after the purge date move with their transactions to the A/R history
  (OpenItemUpdatePurge.purgeCustomerList), listed with the totals and the report.
--%><%
    String pageTitle = "Open Item Update and Purge";
    SessionInfo sessionInfo = (SessionInfo) session.getAttribute("sessionInfo");
    if (sessionInfo == null || sessionInfo.getOperator() == null) {
        response.sendRedirect(request.getContextPath() + "/login.jsp");
        return;
    }
    GenericDelegator delegator = (GenericDelegator) application.getAttribute("delegator");
%><jsp:useBean id="openItemPurge" class="com.fenvovex.page.ar.OpenItemUpdatePurge" scope="session"><% openItemPurge.setDelegator(delegator); %></jsp:useBean><%
    openItemPurge.setSessionInfo(sessionInfo);
    openItemPurge.saveArgs(request);

    String error = null;
    String info = null;
    List resultRows = null;
    List resultFields = new ArrayList();
    String reportBeanId = null;
    String startCustomer = request.getParameter("startCustomer");
    String endCustomer = request.getParameter("endCustomer");
    startCustomer = (startCustomer == null) ? "" : startCustomer.trim().toUpperCase();
    endCustomer = (endCustomer == null || endCustomer.trim().length() == 0) ? "ZZZZZZZ" : endCustomer.trim().toUpperCase();

    if ("purge".equals(request.getParameter("action"))) {
        String purgeDate = request.getParameter("purgeDate");
        java.util.Date date = (purgeDate == null) ? null : com.fenvovex.util.DatabaseUtil.getAsDate(purgeDate.trim());
        if (date == null) {
            error = "Enter a purge date.";
        } else if (startCustomer.compareTo(endCustomer) > 0) {
            error = "The end customer comes before the start customer.";
        } else {
            openItemPurge.setPurgeDate(purgeDate.trim());
            List conditions = new LinkedList();
            conditions.add(new EntityExpr("customerCode", EntityOperator.GREATER_THAN_EQUAL_TO, startCustomer));
            conditions.add(new EntityExpr("customerCode", EntityOperator.LESS_THAN_EQUAL_TO, endCustomer));
            List customers = delegator.findByAnd("Customer", conditions, UtilMisc.toList("customerCode"));
            int rows = openItemPurge.purgeCustomerList(customers);
            openItemPurge.setMode(openItemPurge.RESULTS_MODE);
            openItemPurge.setReportFile();
            info = rows + " lines purged.";
            resultRows = openItemPurge.getCurrentList();
            resultFields.add("customerCode"); resultFields.add("customerName"); resultFields.add("invoiceNumber");
            resultFields.add("transactionDate"); resultFields.add("type1"); resultFields.add("originalAmount");
            resultFields.add("type2"); resultFields.add("amount"); resultFields.add("referenceNumber"); resultFields.add("balance");
            reportBeanId = "openItemPurge";
        }
    }
%><%@ include file="/WEB-INF/jspf/header.jspf" %>
<h1><%= h(pageTitle) %></h1>
<p><a href="<%= h(request.getContextPath()) %>/menu.jsp">Menu</a></p>
<% if (error != null) { %><p class="error" id="error"><%= h(error) %></p><% } %>
<% if (info != null) { %><p class="info" id="info"><%= h(info) %></p><% } %>
<form method="post" action="openitemupdatepurge.jsp">
  <input type="hidden" name="action" value="purge">
  <table class="form">
    <tr><td>Start customer</td><td><input type="text" name="startCustomer"></td></tr>
    <tr><td>End customer</td><td><input type="text" name="endCustomer"></td></tr>
    <tr><td>Purge date (MM/DD/YYYY)</td><td><input type="text" name="purgeDate"></td></tr>
    <tr><td></td><td><input type="submit" value="Update and purge"></td></tr>
  </table>
</form>
<% if (reportBeanId != null) {
       Map totals = openItemPurge.getTotals(); %>
<%@ include file="/WEB-INF/jspf/results.jspf" %>
<p>Open items: <span id="openItems"><%= h(totals.get("openItems")) %></span>
 Transactions: <span id="transactions"><%= h(totals.get("transactions")) %></span></p>
<% } %>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
