<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="true"
    import="java.util.ArrayList,
            java.util.List,
            org.ofbiz.base.util.UtilMisc,
            org.ofbiz.entity.GenericDelegator,
            org.ofbiz.entity.GenericValue,
            org.ofbiz.entity.condition.EntityExpr,
            org.ofbiz.entity.condition.EntityOperator,
            com.fenvovex.page.ic.MinMaxPage,
            com.fenvovex.util.SessionInfo" %><%--
  Min/max (ic3010): new minimum and maximum balances of a warehouse's items worked out from their
  usage history, lead time, safety stock and order frequency, optionally stored, with the report.
--%><%
    String pageTitle = "Min/Max Calculation";
    SessionInfo sessionInfo = (SessionInfo) session.getAttribute("sessionInfo");
    if (sessionInfo == null || sessionInfo.getOperator() == null) {
        response.sendRedirect(request.getContextPath() + "/login.jsp");
        return;
    }
    GenericDelegator delegator = (GenericDelegator) application.getAttribute("delegator");
%><jsp:useBean id="minMax" class="com.fenvovex.page.ic.MinMaxPage" scope="session"><% minMax.setDelegator(delegator); %></jsp:useBean><%
    minMax.setSessionInfo(sessionInfo);
    minMax.saveArgs(request);

    String error = null;
    String message = null;
    String itemCode = request.getParameter("itemCode");
    itemCode = (itemCode == null) ? "" : itemCode.trim().toUpperCase();
    List resultRows = null;
    List resultFields = UtilMisc.toList("itemCode", "description1", "quantity", "quantityOnOrder", "oldMin", "oldMax");
    resultFields.add("minimumBalance"); resultFields.add("maximumBalance"); resultFields.add("reorderQuantity");
    resultFields.add("itemAverage"); resultFields.add("purchaseLeadTime"); resultFields.add("turns");
    String reportBeanId = null;

    if (request.getParameter("action") == null) {
        minMax.setMode(MinMaxPage.QUERY_MODE);
    } else {
        String warehouseCode = request.getParameter("warehouseCode");
        warehouseCode = (warehouseCode == null || warehouseCode.trim().length() == 0) ? minMax.getDefaultWarehouseCode() : warehouseCode.trim().toUpperCase();
        minMax.setWarehouseCode(warehouseCode);
        try {
            minMax.setOrderFrequency(request.getParameter("orderFrequency"));
            minMax.setSafetyStock(request.getParameter("safetyStock"));
            minMax.setPurchaseLeadTime(request.getParameter("purchaseLeadTime"));
            minMax.setUsageBase(request.getParameter("usageBase"));
            minMax.setGrowthRate(request.getParameter("growthRate"));
            minMax.setLowestMinimum(request.getParameter("lowestMinimum"));
        } catch (NumberFormatException e) {
            error = "Enter the days, months and rates as numbers.";
        }
        if (error == null && minMax.getUsageBase() <= 0) {
            error = "The usage base must be at least one month.";
        }
        minMax.updateDb = "Y".equals(request.getParameter("updateDb"));
        if (error == null) {
            List conditions = new ArrayList();
            conditions.add(new EntityExpr("warehouseCode", EntityOperator.EQUALS, warehouseCode));
            if (itemCode.length() > 0) {
                conditions.add(new EntityExpr("itemCode", EntityOperator.LIKE, itemCode + "%"));
            }
            List items = delegator.findByAnd("WarehouseItem", conditions, UtilMisc.toList("itemCode"));
            minMax.setWarehouseItemList(items);
            minMax.clearResults();
            for (int i = 0; i < items.size(); i++) {
                GenericValue wi = (GenericValue) items.get(i);
                minMax.calculateMinMax(wi.getString("itemCode"), wi.getString("warehouseCode"));
            }
            minMax.setCurrentList(minMax.getResultList());
            minMax.setMode(MinMaxPage.RESULTS_MODE);
            minMax.setReportFile();
            resultRows = minMax.getResultList();
            reportBeanId = "minMax";
            if (minMax.updateDb) {
                message = resultRows.size() + " items updated.";
            }
        }
    }
%><%@ include file="/WEB-INF/jspf/header.jspf" %>
<h1><%= h(pageTitle) %></h1>
<p><a href="<%= h(request.getContextPath()) %>/menu.jsp">Menu</a></p>
<% if (error != null) { %><p class="error" id="error"><%= h(error) %></p><% } %>
<% if (message != null) { %><p class="message" id="message"><%= h(message) %></p><% } %>
<form method="post" action="minmax.jsp">
  <input type="hidden" name="action" value="calculate">
  <table class="form">
    <tr><td>Warehouse</td><td><input type="text" name="warehouseCode" value="<%= h(minMax.getWarehouseCode()) %>"></td></tr>
    <tr><td>Item code begins</td><td><input type="text" name="itemCode" value="<%= h(itemCode) %>"></td></tr>
    <tr><td>Order frequency (days)</td><td><input type="text" name="orderFrequency" value="<%= minMax.getOrderFrequency() %>"></td></tr>
    <tr><td>Safety stock (days)</td><td><input type="text" name="safetyStock" value="<%= minMax.getSafetyStock() %>"></td></tr>
    <tr><td>Purchase lead time (days, 0 = item's own)</td><td><input type="text" name="purchaseLeadTime" value="<%= minMax.getPurchaseLeadTime() %>"></td></tr>
    <tr><td>Usage base (months)</td><td><input type="text" name="usageBase" value="<%= minMax.getUsageBase() %>"></td></tr>
    <tr><td>Growth rate (%)</td><td><input type="text" name="growthRate" value="<%= minMax.getGrowthRate() %>"></td></tr>
    <tr><td>Lowest minimum</td><td><input type="text" name="lowestMinimum" value="<%= minMax.getLowestMinimum() %>"></td></tr>
    <tr><td>Store new min/max</td><td><input type="checkbox" name="updateDb" value="Y"></td></tr>
    <tr><td></td><td><input type="submit" value="Calculate"></td></tr>
  </table>
</form>
<% if (reportBeanId != null) { %>
<%@ include file="/WEB-INF/jspf/results.jspf" %>
<% } %>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
