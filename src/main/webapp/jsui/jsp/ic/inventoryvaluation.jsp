<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="true"
    import="java.util.ArrayList,
            java.util.List,
            java.util.Map,
            org.ofbiz.base.util.UtilMisc,
            org.ofbiz.entity.GenericDelegator,
            org.ofbiz.entity.condition.EntityExpr,
            org.ofbiz.entity.condition.EntityOperator,
            com.fenvovex.page.InventoryValuationSummary,
            com.fenvovex.rules.CompanyInfo,
            com.fenvovex.util.SessionInfo" %><%--
  Inventory valuation (icsum): the value of the stock on hand at average, last or standard cost
  (or by FIFO/LIFO layers, each layer or one line an item) per warehouse item in nine sorts, with
  the totals and the valuation report; the summary by warehouse, class or vendor at the three costs
  or, for FIFO/LIFO, at layer cost.
--%><%
    String pageTitle = "Inventory Valuation";
    SessionInfo sessionInfo = (SessionInfo) session.getAttribute("sessionInfo");
    if (sessionInfo == null || sessionInfo.getOperator() == null) {
        response.sendRedirect(request.getContextPath() + "/login.jsp");
        return;
    }
    GenericDelegator delegator = (GenericDelegator) application.getAttribute("delegator");
%><jsp:useBean id="inventoryValuation" class="com.fenvovex.page.InventoryValuationSummary" scope="session"><% inventoryValuation.setDelegator(delegator); %></jsp:useBean><%
    inventoryValuation.setSessionInfo(sessionInfo);
    inventoryValuation.saveArgs(request);

    String warehouseCode = request.getParameter("warehouseCode");
    warehouseCode = (warehouseCode == null) ? "" : warehouseCode.trim().toUpperCase();
    String itemCode = request.getParameter("itemCode");
    itemCode = (itemCode == null) ? "" : itemCode.trim().toUpperCase();
    String costingMethod = request.getParameter("costingMethod");
    if (costingMethod == null || costingMethod.length() == 0) {
        costingMethod = CompanyInfo.getCompanyInfo(delegator).getPrimaryCostingMethod();
    }
    List resultRows = null;
    List resultFields = UtilMisc.toList("warehouseCode", "itemCode", "quantity", "calculatedCost", "extendedValue");
    String reportBeanId = null;
    Map totals = null;

    String summary = request.getParameter("summary");
    summary = (summary == null) ? "" : summary;
    if (request.getParameter("action") != null && summary.length() > 0) {
        // page 1: extended standard, last and average cost and item count per warehouse,
        // merchandise class or vendor
        inventoryValuation.setPageSelect("1");
        inventoryValuation.setReportOption("S");
        inventoryValuation.setCurrentMode("M".equals(summary) ? InventoryValuationSummary.MERCHCLASS
                : "V".equals(summary) ? InventoryValuationSummary.VENDOR : InventoryValuationSummary.WAREHOUSE);
        inventoryValuation.setCostingMethod(costingMethod.matches("[FG]") ? "F" : "W");
        if (costingMethod.matches("[FG]")) {
            inventoryValuation.setFifoSumList();
            resultFields = UtilMisc.toList("displayCode", "name", "extendedCost", "percent");
        } else {
            inventoryValuation.setWhSumList();
            resultFields = UtilMisc.toList("displayCode", "extendedStandard", "extendedLast", "extendedAverage", "recordCount");
            totals = inventoryValuation.getWhGrandTotals();
        }
        inventoryValuation.setReportFile();
        resultRows = inventoryValuation.getCurrentList();
        reportBeanId = "inventoryValuation";
    } else if (request.getParameter("action") != null) {
        inventoryValuation.setPageSelect("2");
        inventoryValuation.setPrimaryCostingMethod(costingMethod);
        inventoryValuation.setReportOption("S".equals(request.getParameter("reportOption")) ? "S" : "D");
        inventoryValuation.setSortOption(request.getParameter("sortOption") == null ? "1" : request.getParameter("sortOption"));
        inventoryValuation.setIncludeZeroExtendedCost("Y".equals(request.getParameter("includeZero")) ? "Y" : "N");
        inventoryValuation.setNegativeOnHandAtZero("Y".equals(request.getParameter("negativeAtZero")) ? "Y" : "N");
        inventoryValuation.setIncludeCoreCost("Y".equals(request.getParameter("includeCore")) ? "Y" : "N");
        List conditions = new ArrayList();
        if (warehouseCode.length() > 0) {
            conditions.add(new EntityExpr("warehouseCode", EntityOperator.EQUALS, warehouseCode));
        }
        if (itemCode.length() > 0) {
            conditions.add(new EntityExpr("itemCode", EntityOperator.LIKE, itemCode + "%"));
        }
        List list = inventoryValuation.recreateListOnFlags(new ArrayList(delegator.findByAnd("InventoryValuationView",
                conditions, inventoryValuation.getOrderByList())));
        inventoryValuation.setTotals(list);
        inventoryValuation.setCurrentList(list);
        if (costingMethod.matches("[FG]") && "S".equals(inventoryValuation.getReportOption())) {
            list = inventoryValuation.getFIFOLIFOSummaryList();
            inventoryValuation.setCurrentList(list);
        }
        inventoryValuation.setReportFile();
        resultRows = list;
        totals = inventoryValuation.getTotals();
        reportBeanId = "inventoryValuation";
    }
%><%@ include file="/WEB-INF/jspf/header.jspf" %>
<h1><%= h(pageTitle) %></h1>
<p><a href="<%= h(request.getContextPath()) %>/menu.jsp">Menu</a></p>
<form method="post" action="inventoryvaluation.jsp">
  <input type="hidden" name="action" value="query">
  <table class="form">
    <tr><td>Warehouse</td><td><input type="text" name="warehouseCode" value="<%= h(warehouseCode) %>"></td></tr>
    <tr><td>Item code begins</td><td><input type="text" name="itemCode" value="<%= h(itemCode) %>"></td></tr>
    <tr><td>Cost</td><td><select name="costingMethod">
      <option value="A"<%= "A".equals(costingMethod) ? " selected" : "" %>>Average</option>
      <option value="L"<%= "L".equals(costingMethod) ? " selected" : "" %>>Last</option>
      <option value="S"<%= "S".equals(costingMethod) ? " selected" : "" %>>Standard</option>
      <option value="F"<%= "F".equals(costingMethod) ? " selected" : "" %>>FIFO layers</option>
      <option value="G"<%= "G".equals(costingMethod) ? " selected" : "" %>>LIFO layers</option></select></td></tr>
    <tr><td>Sort</td><td><select name="sortOption"><option value="1">Warehouse, item</option><option value="2">Item, warehouse</option>
      <option value="3">Warehouse, sequence</option><option value="4">Sequence, warehouse</option><option value="5">Class, item</option>
      <option value="6">Vendor, item</option><option value="7">Warehouse, bin</option><option value="8">Warehouse, class, item</option>
      <option value="9">Warehouse and class</option></select></td></tr>
    <tr><td>FIFO/LIFO layers</td><td><select name="reportOption"><option value="D">Each layer</option><option value="S">One line an item</option></select></td></tr>
    <tr><td>Summary by</td><td><select name="summary"><option value="">(detail)</option><option value="W"<%= "W".equals(summary) ? " selected" : "" %>>Warehouse</option>
      <option value="M"<%= "M".equals(summary) ? " selected" : "" %>>Merchandise class</option><option value="V"<%= "V".equals(summary) ? " selected" : "" %>>Vendor</option></select></td></tr>
    <tr><td>Include zero value</td><td><input type="checkbox" name="includeZero" value="Y"></td></tr>
    <tr><td>Negative on hand at zero</td><td><input type="checkbox" name="negativeAtZero" value="Y"></td></tr>
    <tr><td>Include core cost</td><td><input type="checkbox" name="includeCore" value="Y"></td></tr>
    <tr><td></td><td><input type="submit" value="Value"></td></tr>
  </table>
</form>
<% if (reportBeanId != null) { %>
<%@ include file="/WEB-INF/jspf/results.jspf" %>
<% if (summary.length() > 0 && totals == null) { %>
<p>Total at layer cost: <span id="totalLayerCost"><%= h(inventoryValuation.getFifoGrandTotal()) %></span></p>
<% } else if (summary.length() > 0) { %>
<p>Totals: standard <span id="totalStandard"><%= h(totals.get("extendedStandard")) %></span>,
last <span id="totalLast"><%= h(totals.get("extendedLast")) %></span>,
average <span id="totalAverage"><%= h(totals.get("extendedAverage")) %></span></p>
<% } else { %>
<p>Total value: <span id="totalValue"><%= h(totals.get("extendedValue")) %></span></p>
<% } %>
<% } %>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
