<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="true"
    import="java.util.ArrayList,
            java.util.List,
            java.util.Map,
            org.ofbiz.base.util.UtilMisc,
            org.ofbiz.entity.GenericDelegator,
            org.ofbiz.entity.condition.EntityExpr,
            org.ofbiz.entity.condition.EntityOperator,
            com.fenvovex.page.ic.StockHistoryPage,
            com.fenvovex.util.SessionInfo" %><%--
  Stock history (ic6060): posted stock movements found by item, warehouse, type and date, listed
  or summarized by a field, with the stock history report.
--%><%
    String pageTitle = "Stock History";
    SessionInfo sessionInfo = (SessionInfo) session.getAttribute("sessionInfo");
    if (sessionInfo == null || sessionInfo.getOperator() == null) {
        response.sendRedirect(request.getContextPath() + "/login.jsp");
        return;
    }
    GenericDelegator delegator = (GenericDelegator) application.getAttribute("delegator");
%><jsp:useBean id="stockHistory" class="com.fenvovex.page.ic.StockHistoryPage" scope="session"><% stockHistory.setDelegator(delegator); %></jsp:useBean><%
    stockHistory.setSessionInfo(sessionInfo);
    stockHistory.saveArgs(request);

    String error = null;
    String[] names = {"itemCode", "warehouseCode", "transactionType", "merchandiseClassCode", "vendorCode"};
    Map values = new java.util.HashMap();
    for (int i = 0; i < names.length; i++) {
        String v = request.getParameter(names[i]);
        values.put(names[i], v == null ? "" : v.trim().toUpperCase());
    }
    String startDate = request.getParameter("startDate");
    startDate = (startDate == null) ? "" : startDate.trim();
    String endDate = request.getParameter("endDate");
    endDate = (endDate == null) ? "" : endDate.trim();
    String summaryField = request.getParameter("summaryField");
    summaryField = (summaryField == null) ? "" : summaryField;
    List resultRows = null;
    List resultFields = new ArrayList();
    String reportBeanId = null;
    java.util.Map totals = null;

    if (request.getParameter("action") == null) {
        stockHistory.semiReset();
    } else {
        List conditions = new ArrayList();
        List querySet = new ArrayList();
        for (int i = 0; i < names.length; i++) {
            String v = (String) values.get(names[i]);
            if (v.length() > 0) {
                conditions.add(new EntityExpr(names[i], EntityOperator.EQUALS, v));
                querySet.add(names[i] + " = " + v);
            }
        }
        java.sql.Date from = (startDate.length() == 0) ? null : stockHistory.getLocalizationUtils().newSqlDate(startDate);
        java.sql.Date to = (endDate.length() == 0) ? null : stockHistory.getLocalizationUtils().newSqlDate(endDate);
        if ((startDate.length() > 0 && from == null) || (endDate.length() > 0 && to == null)) {
            error = "Enter dates as MM/DD/YYYY.";
        }
        if (from != null) {
            conditions.add(new EntityExpr("transactionDate", EntityOperator.GREATER_THAN_EQUAL_TO, from));
            querySet.add("from " + startDate);
        }
        if (to != null) {
            conditions.add(new EntityExpr("transactionDate", EntityOperator.LESS_THAN_EQUAL_TO, to));
            querySet.add("to " + endDate);
        }
        if (error == null) {
            List list = delegator.findByAnd("StockHistoryView", conditions, UtilMisc.toList("itemCode", "transactionDate"));
            stockHistory.setMode(StockHistoryPage.RESULTS_MODE);
            stockHistory.setCurrentList(list);
            stockHistory.setQuerySet(querySet);
            stockHistory.reportOption = "2".equals(request.getParameter("reportOption")) ? 2 : "3".equals(request.getParameter("reportOption")) ? 3 : 1;
            stockHistory.setReportFile();
            reportBeanId = "stockHistory";
            if (summaryField.length() > 0) {
                stockHistory.setSummaryField(summaryField);
                stockHistory.setMode(StockHistoryPage.SUMMARIZE_MODE);
                stockHistory.setPageSummary(new ArrayList(list));
                resultRows = stockHistory.getSummaryList();
                resultFields.add(summaryField); resultFields.add("theCount"); resultFields.add("quantity");
                resultFields.add("unitCost"); resultFields.add("extCost");
                totals = stockHistory.getTotals();
            } else {
                resultRows = list;
                resultFields.add("warehouseCode"); resultFields.add("itemCode"); resultFields.add("description1");
                resultFields.add("transactionDate"); resultFields.add("transactionType"); resultFields.add("reference");
                resultFields.add("quantity"); resultFields.add("unitCost"); resultFields.add("extCost");
            }
        }
    }
%><%@ include file="/WEB-INF/jspf/header.jspf" %>
<h1><%= h(pageTitle) %></h1>
<p><a href="<%= h(request.getContextPath()) %>/menu.jsp">Menu</a></p>
<% if (error != null) { %><p class="error" id="error"><%= h(error) %></p><% } %>
<form method="post" action="stockhistory.jsp">
  <input type="hidden" name="action" value="query">
  <table class="form">
    <tr><td>Item</td><td><input type="text" name="itemCode" value="<%= h(values.get("itemCode")) %>"></td></tr>
    <tr><td>Warehouse</td><td><input type="text" name="warehouseCode" value="<%= h(values.get("warehouseCode")) %>"></td></tr>
    <tr><td>Transaction type</td><td><input type="text" name="transactionType" value="<%= h(values.get("transactionType")) %>"></td></tr>
    <tr><td>Merchandise class</td><td><input type="text" name="merchandiseClassCode" value="<%= h(values.get("merchandiseClassCode")) %>"></td></tr>
    <tr><td>Vendor</td><td><input type="text" name="vendorCode" value="<%= h(values.get("vendorCode")) %>"></td></tr>
    <tr><td>From date</td><td><input type="text" name="startDate" value="<%= h(startDate) %>"></td></tr>
    <tr><td>To date</td><td><input type="text" name="endDate" value="<%= h(endDate) %>"></td></tr>
    <tr><td>Summarize by</td><td><select name="summaryField">
      <option value="">(list)</option>
      <option value="itemCode"<%= "itemCode".equals(summaryField) ? " selected" : "" %>>Item</option>
      <option value="warehouseCode"<%= "warehouseCode".equals(summaryField) ? " selected" : "" %>>Warehouse</option>
      <option value="transactionType"<%= "transactionType".equals(summaryField) ? " selected" : "" %>>Transaction type</option>
      <option value="reference"<%= "reference".equals(summaryField) ? " selected" : "" %>>Reference</option></select></td></tr>
    <tr><td>Report layout</td><td><select name="reportOption"><option value="1">Costs</option>
      <option value="2"<%= stockHistory.reportOption == 2 ? " selected" : "" %>>Serial/lot numbers</option>
      <option value="3"<%= stockHistory.reportOption == 3 ? " selected" : "" %>>PO receiving</option></select></td></tr>
    <tr><td></td><td><input type="submit" value="Search"></td></tr>
  </table>
</form>
<% if (reportBeanId != null) { %>
<%@ include file="/WEB-INF/jspf/results.jspf" %>
<% if (totals != null) { %><p>Totals: count <span id="totalCount"><%= h(totals.get("theCount")) %></span>,
quantity <span id="totalQuantity"><%= h(totals.get("quantity")) %></span>,
cost <span id="totalCost"><%= h(totals.get("extCost")) %></span></p><% } %>
<% } %>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
