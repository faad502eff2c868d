<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="true"
    import="java.util.HashMap,
            java.util.LinkedList,
            java.util.List,
            java.util.Map,
            org.ofbiz.base.util.UtilMisc,
            org.ofbiz.entity.GenericDelegator,
            org.ofbiz.entity.condition.EntityExpr,
            org.ofbiz.entity.condition.EntityOperator,
            com.fenvovex.page.sa.ItemSalesAnalysisPage,
            com.fenvovex.util.DatabaseUtil,
            com.fenvovex.util.SessionInfo" %><%--
  Item sales analysis (sa6020), on the session bean "itemSalesAnalysis"
  (page.sa.ItemSalesAnalysisPage): the invoiced lines (InvoiceDetailView) of the items
  startItem..endItem invoiced from startingDate to endingDate (default: the business month), for a
  division, merchandise class, customer or salesman; reportOption S sums them per item (gross,
  discount, net sales, cost, profit, setGroupedCurrentList), D lists the lines with the item totals
  (setDetailListTotals). Parameters: run, startingDate, endingDate (MM/dd/yy), divisionCode,
  merchandiseClassCode, startItem, endItem, customerCode, salesmanCode, sortOption (1 division and
  class, 2 item), reportOption, showOnHandQuantity.
--%><%
    String pageTitle = "Item Sales Analysis";
    SessionInfo sessionInfo = (SessionInfo) session.getAttribute("sessionInfo");
    if (sessionInfo == null || sessionInfo.getOperator() == null) {
        response.sendRedirect(request.getContextPath() + "/login.jsp");
        return;
    }
    GenericDelegator delegator = (GenericDelegator) application.getAttribute("delegator");
%><jsp:useBean id="itemSalesAnalysis" class="com.fenvovex.page.sa.ItemSalesAnalysisPage" scope="session"><% itemSalesAnalysis.setDelegator(delegator); %></jsp:useBean><%
    itemSalesAnalysis.setSessionInfo(sessionInfo);
    itemSalesAnalysis.saveArgs(request);
    String[] names = {"divisionCode", "merchandiseClassCode", "startItem", "endItem", "customerCode", "salesmanCode"};
    Map p = new HashMap();
    for (int i = 0; i < names.length; i++) {
        String v = request.getParameter(names[i]);
        p.put(names[i], v == null ? "" : v.trim().toUpperCase());
    }
    java.text.SimpleDateFormat mdy = new java.text.SimpleDateFormat("MM/dd/yy");
    String error = null;
    List resultRows = null;
    List resultFields = null;
    String reportBeanId = null;
    if (request.getParameter("run") != null) {
        String from = request.getParameter("startingDate");
        String to = request.getParameter("endingDate");
        if (from != null && from.trim().length() > 0) {
            java.util.Date d = DatabaseUtil.getAsDate(from.trim());
            if (d == null) error = "Enter the dates as MM/dd/yy."; else itemSalesAnalysis.setStartingDate(d);
        }
        if (to != null && to.trim().length() > 0) {
            java.util.Date d = DatabaseUtil.getAsDate(to.trim());
            if (d == null) error = "Enter the dates as MM/dd/yy."; else itemSalesAnalysis.setEndingDate(d);
        }
        if (error == null) {
            String sort = request.getParameter("sortOption");
            itemSalesAnalysis.setSortOption("2".equals(sort) ? 2 : 1);
            itemSalesAnalysis.setReportOption("D".equals(request.getParameter("reportOption")) ? "D" : "S");
            itemSalesAnalysis.setShowOnHandQuantity("Y".equals(request.getParameter("showOnHandQuantity")) ? "Y" : "N");
            List conditions = new LinkedList();
            conditions.add(new EntityExpr("invoiceDate", EntityOperator.GREATER_THAN_EQUAL_TO, new java.sql.Date(itemSalesAnalysis.getStartingDate().getTime())));
            conditions.add(new EntityExpr("invoiceDate", EntityOperator.LESS_THAN_EQUAL_TO, new java.sql.Date(itemSalesAnalysis.getEndingDate().getTime())));
            String[][] filters = {{"divisionCode", "divisionCode"}, {"merchandiseClassCode", "merchandiseClassCode"},
                    {"customerCode", "customerCode"}, {"salesmanCode", "salesmanCode"}};
            for (int i = 0; i < filters.length; i++) {
                String v = (String) p.get(filters[i][0]);
                if (v.length() > 0) {
                    conditions.add(new EntityExpr(filters[i][1], EntityOperator.EQUALS, v));
                }
            }
            if (((String) p.get("startItem")).length() > 0) {
                conditions.add(new EntityExpr("itemCode", EntityOperator.GREATER_THAN_EQUAL_TO, p.get("startItem")));
            }
            if (((String) p.get("endItem")).length() > 0) {
                conditions.add(new EntityExpr("itemCode", EntityOperator.LESS_THAN_EQUAL_TO, p.get("endItem")));
            }
            List lines = new LinkedList(delegator.findByAnd("InvoiceDetailView", conditions, UtilMisc.toList("divisionCode", "merchandiseClassCode", "itemCode")));
            itemSalesAnalysis.setDetailOrSummaryFlag();
            itemSalesAnalysis.setCurrentList(lines);
            itemSalesAnalysis.setQuerySet(UtilMisc.toList("invoiced " + mdy.format(itemSalesAnalysis.getStartingDate()) + " to "
                    + mdy.format(itemSalesAnalysis.getEndingDate())));
            itemSalesAnalysis.setOrderSet(UtilMisc.toList("divisionCode", "merchandiseClassCode", "itemCode"));
            if (itemSalesAnalysis.getReportOption().equals("S")) {
                itemSalesAnalysis.setGroupedCurrentList(lines);
                itemSalesAnalysis.setDataSource((net.sf.jasperreports.engine.JRRewindableDataSource) null);
                itemSalesAnalysis.setMode(ItemSalesAnalysisPage.SUMMARIZE_MODE);
                resultFields = UtilMisc.toList("divisionCode", "merchandiseClassCode", "itemCode", "itemDescription", "quantityShipped", "originalPrice");
                resultFields.addAll(UtilMisc.toList("discountAmount", "netSales", "extendedCost", "profit", "profitPercent"));
            } else {
                String[] reportFields = {"itemCode", "divisionCode", "invoiceCode", "customerCode", "quantityShipped", "unitPrice",
                        "unitCost", "extendedPrice", "extendedCost"};
                List reportRows = new LinkedList();
                for (int i = 0; i < lines.size(); i++) {
                    Map line = (Map) lines.get(i);
                    Map row = new HashMap();
                    for (int f = 0; f < reportFields.length; f++) {
                        row.put(reportFields[f], line.get(reportFields[f]));
                    }
                    double price = line.get("extendedPrice") == null ? 0 : ((Double) line.get("extendedPrice")).doubleValue();
                    double cost = line.get("extendedCost") == null ? 0 : ((Double) line.get("extendedCost")).doubleValue();
                    row.put("profit", new Double(price - cost));
                    row.put("profitPercent", new Double(price == 0 ? 0 : (price - cost) * 100 / price));
                    reportRows.add(row);
                }
                itemSalesAnalysis.setDataSource(reportRows);
                itemSalesAnalysis.setMode(ItemSalesAnalysisPage.DETAIL_MODE);
                resultFields = UtilMisc.toList("divisionCode", "itemCode", "invoiceCode", "invoiceDate", "customerCode", "quantityShipped");
                resultFields.addAll(UtilMisc.toList("unitPrice", "extendedPrice", "extendedCost"));
            }
            itemSalesAnalysis.setAllCsvFields();
            itemSalesAnalysis.setReportFile();
            resultRows = itemSalesAnalysis.getCurrentList();
            reportBeanId = "itemSalesAnalysis";
        }
    }
%><%@ include file="/WEB-INF/jspf/header.jspf" %>
<h1>Item Sales Analysis</h1>
<p><a href="<%= h(request.getContextPath()) %>/menu.jsp">Menu</a></p>
<% if (error != null) { %><p class="error" id="error"><%= h(error) %></p><% } %>
<form method="get" action="itemsalesanalysis.jsp">
  <input type="hidden" name="run" value="Y">
  <table class="form">
    <tr><td>Invoiced from / to (MM/dd/yy)</td><td><input type="text" name="startingDate" value="<%= h(mdy.format(itemSalesAnalysis.getStartingDate())) %>"> <input type="text" name="endingDate" value="<%= h(mdy.format(itemSalesAnalysis.getEndingDate())) %>"></td></tr>
    <tr><td>Items from / to</td><td><input type="text" name="startItem" value="<%= h(p.get("startItem")) %>"> <input type="text" name="endItem" value="<%= h(p.get("endItem")) %>"></td></tr>
    <tr><td>Division</td><td><input type="text" name="divisionCode" value="<%= h(p.get("divisionCode")) %>"></td></tr>
    <tr><td>Merchandise class</td><td><input type="text" name="merchandiseClassCode" value="<%= h(p.get("merchandiseClassCode")) %>"></td></tr>
    <tr><td>Customer</td><td><input type="text" name="customerCode" value="<%= h(p.get("customerCode")) %>"></td></tr>
    <tr><td>Salesman</td><td><input type="text" name="salesmanCode" value="<%= h(p.get("salesmanCode")) %>"></td></tr>
    <tr><td>Group</td><td><select name="sortOption"><option value="1">Division, class, item</option><option value="2">Item</option></select></td></tr>
    <tr><td>Report</td><td><select name="reportOption"><option value="S">Summary by item</option><option value="D">Invoice lines</option></select></td></tr>
    <tr><td>Show quantity on hand</td><td><select name="showOnHandQuantity"><option>N</option><option>Y</option></select></td></tr>
    <tr><td></td><td><input type="submit" value="Analyze"></td></tr>
  </table>
</form>
<% if (resultFields != null) { %>
<p>Quantity <span id="quantityShipped"><%= itemSalesAnalysis.getTotals().get("quantityShipped") %></span>, sales <span id="extendedPrice"><%= itemSalesAnalysis.getTotals().get("extendedPrice") %></span>,
cost <span id="extendedCost"><%= itemSalesAnalysis.getTotals().get("extendedCost") %></span>, profit <span id="profit"><%= itemSalesAnalysis.getTotals().get("profit") %></span></p>
<%@ include file="/WEB-INF/jspf/results.jspf" %>
<% } %>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
