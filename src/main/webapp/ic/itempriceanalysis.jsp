<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="true"
    import="java.util.ArrayList,
            java.util.List,
            org.ofbiz.base.util.UtilMisc,
            org.ofbiz.entity.GenericDelegator,
            org.ofbiz.entity.condition.EntityExpr,
            org.ofbiz.entity.condition.EntityOperator,
            com.fenvovex.page.ic.ItemPriceAnalysisPage,
            com.fenvovex.util.SessionInfo" %><%--
  Item price analysis (ic6050): items' prices in up to three price classes against their cost
  (standard, average or last) with the profit percent, all items, or those without a price or
  outside a profit range, and the report.
--%><%
    String pageTitle = "Item Price Analysis";
    SessionInfo sessionInfo = (SessionInfo) session.getAttribute("sessionInfo");
    if (sessionInfo == null || sessionInfo.getOperator() == null) {
        response.sendRedirect(request.getContextPath() + "/login.jsp");
        return;
    }
    GenericDelegator delegator = (GenericDelegator) application.getAttribute("delegator");
%><jsp:useBean id="itemPriceAnalysis" class="com.fenvovex.page.ic.ItemPriceAnalysisPage" scope="session"><% itemPriceAnalysis.setDelegator(delegator); %></jsp:useBean><%
    itemPriceAnalysis.setSessionInfo(sessionInfo);
    itemPriceAnalysis.saveArgs(request);

    String error = null;
    String warehouseCode = request.getParameter("warehouseCode");
    warehouseCode = (warehouseCode == null) ? "" : warehouseCode.trim().toUpperCase();
    String itemCode = request.getParameter("itemCode");
    itemCode = (itemCode == null) ? "" : itemCode.trim().toUpperCase();
    String priceClass1 = request.getParameter("priceClass1");
    priceClass1 = (priceClass1 == null) ? "" : priceClass1.trim().toUpperCase();
    String costMethod = request.getParameter("costMethod");
    if (costMethod == null) {
        costMethod = "S";
    }
    String reportOption = request.getParameter("reportOption");
    if (reportOption == null) {
        reportOption = ItemPriceAnalysisPage.ALL_ITEMS;
    }
    List resultRows = null;
    List resultFields = UtilMisc.toList("warehouseCode", "itemCode", "description1", "itemCost", "price1", "profit1");
    resultFields.add("price2"); resultFields.add("profit2"); resultFields.add("price3"); resultFields.add("profit3");
    String reportBeanId = null;

    if (request.getParameter("action") == null) {
        itemPriceAnalysis.setMode(ItemPriceAnalysisPage.QUERY_MODE);
    } else if (priceClass1.length() == 0) {
        error = "Enter the first price class.";
    } else if ("Q".equals(request.getParameter("searchMode")) && !String.valueOf(request.getParameter("quantityLevel1")).trim().matches("[0-9]+(\\.[0-9]+)?")) {
        error = "Enter the first quantity.";
    } else {
        itemPriceAnalysis.put("priceClass1", priceClass1);
        for (int i = 2; i <= 3; i++) {
            String pc = request.getParameter("priceClass" + i);
            itemPriceAnalysis.put("priceClass" + i, pc == null ? "" : pc.trim().toUpperCase());
        }
        itemPriceAnalysis.setSearchMode("Q".equals(request.getParameter("searchMode")) ? ItemPriceAnalysisPage.QUANTITY : ItemPriceAnalysisPage.PRICING);
        itemPriceAnalysis.setCostMethod(costMethod);
        itemPriceAnalysis.setReportOption(reportOption);
        itemPriceAnalysis.setSortOption(request.getParameter("sortOption"));
        itemPriceAnalysis.setMinimumProfit(request.getParameter("minimumProfit"));
        itemPriceAnalysis.setMaximumProfit(request.getParameter("maximumProfit"));
        List conditions = new ArrayList();
        List queryParams = new ArrayList();
        if (warehouseCode.length() > 0) {
            conditions.add(new EntityExpr("warehouseCode", EntityOperator.EQUALS, warehouseCode));
            queryParams.add("Warehouse " + warehouseCode);
        }
        if (itemCode.length() > 0) {
            conditions.add(new EntityExpr("itemCode", EntityOperator.LIKE, itemCode + "%"));
            queryParams.add("Item " + itemCode + "*");
        }
        List list = itemPriceAnalysis.recreateList(delegator.findByAnd("WarehouseItemView", conditions,
                itemPriceAnalysis.getOrderByList()));
        itemPriceAnalysis.setQueryParams(queryParams);
        itemPriceAnalysis.setOrderByParams(itemPriceAnalysis.getOrderByList());
        itemPriceAnalysis.setCurrentList(list);
        itemPriceAnalysis.setMode(ItemPriceAnalysisPage.RESULTS_MODE);
        itemPriceAnalysis.setReportFile();
        resultRows = list;
        reportBeanId = "itemPriceAnalysis";
    }
%><%@ include file="/WEB-INF/jspf/header.jspf" %>
<h1><%= h(pageTitle) %></h1>
<p><a href="<%= h(request.getContextPath()) %>/menu.jsp">Menu</a></p>
<% if (error != null) { %><p class="error" id="error"><%= h(error) %></p><% } %>
<form method="post" action="itempriceanalysis.jsp">
  <input type="hidden" name="action" value="query">
  <table class="form">
    <tr><td>Warehouse</td><td><input type="text" name="warehouseCode" value="<%= h(warehouseCode) %>"></td></tr>
    <tr><td>Item code begins</td><td><input type="text" name="itemCode" value="<%= h(itemCode) %>"></td></tr>
    <tr><td>Price classes</td><td><input type="text" name="priceClass1" value="<%= h(priceClass1) %>" size="4">
      <input type="text" name="priceClass2" size="4"> <input type="text" name="priceClass3" size="4"></td></tr>
    <tr><td>Compare</td><td><select name="searchMode"><option value="P">Price classes</option>
      <option value="Q"<%= "Q".equals(request.getParameter("searchMode")) ? " selected" : "" %>>Quantity breaks of the first price class</option></select>
      quantities <input type="text" name="quantityLevel1" size="4"> <input type="text" name="quantityLevel2" size="4">
      <input type="text" name="quantityLevel3" size="4"></td></tr>
    <tr><td>Cost</td><td><select name="costMethod">
      <option value="S"<%= "S".equals(costMethod) ? " selected" : "" %>>Standard</option>
      <option value="A"<%= "A".equals(costMethod) ? " selected" : "" %>>Average</option>
      <option value="L"<%= "L".equals(costMethod) ? " selected" : "" %>>Last</option></select></td></tr>
    <tr><td>Items</td><td><select name="reportOption">
      <option value="allItems"<%= "allItems".equals(reportOption) ? " selected" : "" %>>All priced items</option>
      <option value="noPrice"<%= "noPrice".equals(reportOption) ? " selected" : "" %>>Items missing a price</option></select></td></tr>
    <tr><td>Profit % from / to</td><td><input type="text" name="minimumProfit" size="6"> <input type="text" name="maximumProfit" size="6"></td></tr>
    <tr><td>Sort</td><td><select name="sortOption">
      <option value="1">Item</option><option value="2">Merchandise class</option><option value="4">Warehouse</option></select></td></tr>
    <tr><td></td><td><input type="submit" value="Analyze"></td></tr>
  </table>
</form>
<% if (reportBeanId != null) { %>
<%@ include file="/WEB-INF/jspf/results.jspf" %>
<% } %>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
