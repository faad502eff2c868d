<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="true"
    import="java.util.ArrayList,
            java.util.LinkedList,
            java.util.List,
            org.ofbiz.entity.GenericDelegator,
            com.fenvovex.page.sa.SalesHistoryPage,
            com.fenvovex.util.DatabaseUtil,
            com.fenvovex.util.SessionInfo" %><%--
  Sales history search (sbc800): invoiced orders (SalesHistoryHeaderView) by customer, division,
  salesman, invoice and order type, with the invoice totals and the report links.
--%><%
    String pageTitle = "Sales History Search";
    SessionInfo sessionInfo = (SessionInfo) session.getAttribute("sessionInfo");
    if (sessionInfo == null || sessionInfo.getOperator() == null) {
        response.sendRedirect(request.getContextPath() + "/login.jsp");
        return;
    }
    GenericDelegator delegator = (GenericDelegator) application.getAttribute("delegator");
%><jsp:useBean id="salesHistory" class="com.fenvovex.page.sa.SalesHistoryPage" scope="session"><% salesHistory.setDelegator(delegator); %></jsp:useBean><%
    salesHistory.setSessionInfo(sessionInfo);
    salesHistory.saveArgs(request);

    String[] fields = {"customerCode", "divisionCode", "salesmanCode", "invoiceCode", "orderType"};
    List resultRows = null;
    List resultFields = new ArrayList();
    String reportBeanId = null;
    double total = 0;

    if (request.getParameter("action") != null) {
        DatabaseUtil dbUtil = salesHistory.getDatabaseUtil();
        List conditions = new LinkedList();
        for (int i = 0; i < fields.length; i++) {
            String v = request.getParameter(fields[i]);
            dbUtil.addToConditionString("SalesHistoryHeaderView", fields[i], v == null ? null : v.toUpperCase(), conditions, false, true);
        }
        salesHistory.setMainSearch(2);
        salesHistory.setReportOption("4");
        salesHistory.setSortFields("customerCode,divisionCode,invoiceCode");
        salesHistory.setCurrentConditions(conditions);
        List orderBy = new ArrayList();
        orderBy.add("customerCode");
        orderBy.add("divisionCode");
        orderBy.add("invoiceCode");
        List l = new LinkedList(dbUtil.getList("SalesHistoryHeaderView", conditions, orderBy));
        salesHistory.setCurrentList(l);
        salesHistory.setMode(SalesHistoryPage.RESULTS_MODE);
        resultRows = salesHistory.getCurrentList();
        for (int i = 0; i < resultRows.size(); i++) {
            Double t = ((org.ofbiz.entity.GenericValue) resultRows.get(i)).getDouble("invoiceTotal");
            total += t == null ? 0 : t.doubleValue();
        }
        resultFields.add("customerCode"); resultFields.add("divisionCode"); resultFields.add("invoiceCode");
        resultFields.add("invoiceDate"); resultFields.add("orderCode"); resultFields.add("salesmanCode");
        resultFields.add("orderType"); resultFields.add("invoiceTotal");
        salesHistory.setReportFile();
        reportBeanId = "salesHistory";
    }
%><%@ include file="/WEB-INF/jspf/header.jspf" %>
<h1><%= h(pageTitle) %></h1>
<p><a href="<%= h(request.getContextPath()) %>/menu.jsp">Menu</a></p>
<form method="post" action="saleshistory.jsp">
  <input type="hidden" name="action" value="query">
  <table class="form">
<% for (int i = 0; i < fields.length; i++) {
       String v = request.getParameter(fields[i]); %>
    <tr><td><%= h(fields[i]) %></td><td><input type="text" name="<%= h(fields[i]) %>" value="<%= h(v == null ? "" : v) %>"></td></tr>
<% } %>
    <tr><td></td><td><input type="submit" value="Search"></td></tr>
  </table>
</form>
<% if (reportBeanId != null) { %>
<p>Invoice total: <span id="total"><%= h(new Double(total)) %></span></p>
<%@ include file="/WEB-INF/jspf/results.jspf" %>
<% } %>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
