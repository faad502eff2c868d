<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="true"
    import="java.util.ArrayList,
            java.util.HashMap,
            java.util.LinkedList,
            java.util.List,
            java.util.Map,
            org.ofbiz.entity.GenericDelegator,
            org.ofbiz.entity.GenericValue,
            org.ofbiz.entity.condition.EntityExpr,
            org.ofbiz.entity.condition.EntityOperator,
            com.fenvovex.page.sa.SalesDistributionPage,
            com.fenvovex.util.DatabaseUtil,
            com.fenvovex.util.SessionInfo" %><%--
  Sales distribution (sbc175): sales, cost, profit and discount of the updated invoice lines
  (SalesDistributionView on InvoiceDetail) summed by division and merchandise class, or by the other
  groupings of the sort option, with the totals and the report links. Month to date takes the
  lines invoiced since the current period began; history the lines of an invoice date range.
--%><%
    String pageTitle = "Sales Distribution";
    SessionInfo sessionInfo = (SessionInfo) session.getAttribute("sessionInfo");
    if (sessionInfo == null || sessionInfo.getOperator() == null) {
        response.sendRedirect(request.getContextPath() + "/login.jsp");
        return;
    }
    GenericDelegator delegator = (GenericDelegator) application.getAttribute("delegator");
%><jsp:useBean id="salesDistribution" class="com.fenvovex.page.sa.SalesDistributionPage" scope="session"><% salesDistribution.setDelegator(delegator); %></jsp:useBean><%
    salesDistribution.setSessionInfo(sessionInfo);
    salesDistribution.saveArgs(request);

    String[] fields = {"divisionCode", "warehouseCode", "merchandiseClassCode"};
    String searchMode = "H".equals(request.getParameter("searchMode")) ? "H" : "M";
    String sortOption = request.getParameter("sortOption");
    sortOption = (sortOption == null || !sortOption.matches("[1-8]")) ? "1" : sortOption;
    List resultRows = null;
    List resultFields = new ArrayList();
    String reportBeanId = null;

    if (request.getParameter("action") != null) {
        DatabaseUtil dbUtil = salesDistribution.getDatabaseUtil();
        List conditions = new LinkedList();
        for (int i = 0; i < fields.length; i++) {
            String v = request.getParameter(fields[i]);
            dbUtil.addToConditionString("SalesDistributionView", fields[i], v == null ? null : v.toUpperCase(), conditions, false, true);
        }
        if ("M".equals(searchMode)) {
            conditions.add(new EntityExpr("invoiceDate", EntityOperator.GREATER_THAN_EQUAL_TO, new java.sql.Date(salesDistribution.getCompanyInfo().getCurrentPeriodBeginDate().getTime())));
        } else {
            dbUtil.addToConditionString("SalesDistributionView", "invoiceDate", request.getParameter("invoiceDate"), conditions, false, true);
        }
        salesDistribution.setListsForQuery(sortOption);
        salesDistribution.setSearchModeOption(searchMode);
        salesDistribution.setMtdOrHistory();
        List groupBy = salesDistribution.getGroupByList();
        List values = dbUtil.getList("SalesDistributionView", conditions, new ArrayList(salesDistribution.getOrderByList()));
        String[] amounts = {"sales", "cost", "profit", "discount"};
        salesDistribution.clearTotals();
        List l = new LinkedList();
        Map row = null;
        String lastKey = null;
        for (int i = 0; i < values.size(); i++) {
            GenericValue v = (GenericValue) values.get(i);
            String key = "";
            for (int g = 0; g < groupBy.size(); g++) {
                key += v.getString((String) groupBy.get(g)) + "\t";
            }
            if (!key.equals(lastKey)) {
                row = new HashMap();
                for (int g = 0; g < groupBy.size(); g++) {
                    row.put(groupBy.get(g), v.getString((String) groupBy.get(g)));
                }
                for (int a = 0; a < amounts.length; a++) {
                    row.put(amounts[a], new Double(0));
                }
                l.add(row);
                lastKey = key;
            }
            for (int a = 0; a < amounts.length; a++) {
                Double d = v.getDouble(amounts[a]);
                if (d != null) {
                    row.put(amounts[a], new Double(((Double) row.get(amounts[a])).doubleValue() + d.doubleValue()));
                    salesDistribution.addToTotal(amounts[a], d);
                }
            }
        }
        salesDistribution.setCurrentConditions(conditions);
        salesDistribution.setCurrentList(l);
        salesDistribution.setMode(SalesDistributionPage.RESULTS_MODE);
        resultRows = salesDistribution.getCurrentList();
        resultFields.addAll(groupBy);
        for (int a = 0; a < amounts.length; a++) {
            resultFields.add(amounts[a]);
        }
        salesDistribution.setReportFile();
        reportBeanId = "salesDistribution";
    }
%><%@ include file="/WEB-INF/jspf/header.jspf" %>
<h1><%= h(pageTitle) %></h1>
<p><a href="<%= h(request.getContextPath()) %>/menu.jsp">Menu</a></p>
<form method="post" action="salesdistribution.jsp">
  <input type="hidden" name="action" value="query">
  <table class="form">
<% for (int i = 0; i < fields.length; i++) {
       String v = request.getParameter(fields[i]); %>
    <tr><td><%= h(fields[i]) %></td><td><input type="text" name="<%= h(fields[i]) %>" value="<%= h(v == null ? "" : v) %>"></td></tr>
<% } %>
    <tr><td>Sales</td><td><select name="searchMode"><option value="M">Month to date</option><option value="H"<%= "H".equals(searchMode) ? " selected" : "" %>>History</option></select>
      invoice date (history; a date or from:to) <input type="text" name="invoiceDate" value="<%= h(request.getParameter("invoiceDate") == null ? "" : request.getParameter("invoiceDate")) %>"></td></tr>
    <tr><td>By</td><td><select name="sortOption">
<%  String[] sorts = {"1", "Division, merchandise class", "2", "Warehouse, merchandise class", "3", "Merchandise class, division",
        "4", "Merchandise class, warehouse", "5", "Salesman, merchandise class", "6", "Merchandise class",
        "7", "Customer, merchandise class", "8", "Vendor"};
    for (int i = 0; i < sorts.length; i += 2) { %>
      <option value="<%= sorts[i] %>"<%= sorts[i].equals(sortOption) ? " selected" : "" %>><%= h(sorts[i + 1]) %></option>
<%  } %></select></td></tr>
    <tr><td></td><td><input type="submit" value="Report"></td></tr>
  </table>
</form>
<% if (reportBeanId != null) { %>
<p>Sales: <span id="sales"><%= h(salesDistribution.getTotals().get("sales")) %></span>
 Profit: <span id="profit"><%= h(salesDistribution.getTotals().get("profit")) %></span></p>
<%@ include file="/WEB-INF/jspf/results.jspf" %>
<% } %>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
