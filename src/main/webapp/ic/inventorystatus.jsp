<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="true"
    import="java.util.ArrayList,
            java.util.List,
            org.ofbiz.base.util.UtilMisc,
            org.ofbiz.entity.GenericDelegator,
            com.fenvovex.page.InventoryHistory,
            com.fenvovex.page.InventoryStatusPage,
            com.fenvovex.page.ItemHistoryWork,
            com.fenvovex.util.SessionInfo" %><%--
  Inventory status (ic5025): an item's stock in each warehouse, or the transaction detail
  (invoices, receipts, stock register and history) of the item in one warehouse with its report,
  or its 13-month history with this year against last, or its analysis (use per month, days of
  supply, turns, turnaround, recommended purchase quantity) in the first warehouse listed.
--%><%
    String pageTitle = "Inventory Status";
    SessionInfo sessionInfo = (SessionInfo) session.getAttribute("sessionInfo");
    if (sessionInfo == null || sessionInfo.getOperator() == null) {
        response.sendRedirect(request.getContextPath() + "/login.jsp");
        return;
    }
    GenericDelegator delegator = (GenericDelegator) application.getAttribute("delegator");
%><jsp:useBean id="inventoryStatus" class="com.fenvovex.page.InventoryStatusPage" scope="session"><% inventoryStatus.setDelegator(delegator); %></jsp:useBean><%
    inventoryStatus.setSessionInfo(sessionInfo);
    inventoryStatus.saveArgs(request);

    String error = null;
    String itemCode = request.getParameter("itemCode");
    itemCode = (itemCode == null) ? "" : itemCode.trim().toUpperCase();
    String warehouseCode = request.getParameter("warehouseCode");
    warehouseCode = (warehouseCode == null) ? "" : warehouseCode.trim().toUpperCase();
    String view = request.getParameter("view");
    if (view == null) {
        view = "summary";
    }
    String period = request.getParameter("period");
    if (period == null) {
        period = "0";
    }
    List resultRows = null;
    List resultFields = new ArrayList();
    String reportBeanId = null;
    InventoryHistory history = null;

    if (request.getParameter("action") == null) {
        inventoryStatus.setMode(InventoryStatusPage.INITIAL_PAGE);
    } else if (itemCode.length() == 0) {
        error = "Enter an item code.";
    } else {
        List items = (warehouseCode.length() == 0)
                ? delegator.findByAnd("WarehouseItem", UtilMisc.toMap("itemCode", itemCode), UtilMisc.toList("warehouseCode"))
                : delegator.findByAnd("WarehouseItem", UtilMisc.toMap("itemCode", itemCode, "warehouseCode", warehouseCode));
        if (items.isEmpty()) {
            error = "Item " + itemCode + " is not on file" + (warehouseCode.length() == 0 ? "." : " in warehouse " + warehouseCode + ".");
        } else {
            inventoryStatus.setItemList(items);
            inventoryStatus.setItemListSize(items.size());
            inventoryStatus.setCurrentCount(0);
            if ("detail".equals(view)) {
                inventoryStatus.setMode(InventoryStatusPage.DETAIL);
                inventoryStatus.setReportOption(period);
                inventoryStatus.setReportDate();
                inventoryStatus.setLastBalance();
                inventoryStatus.setDetailList();
                inventoryStatus.setReportFile();
                reportBeanId = "inventoryStatus";
                resultFields.add("invoiceDate"); resultFields.add("reference1ForOutput"); resultFields.add("reference2ForOutput");
                resultFields.add("lineType"); resultFields.add("qtyInForOutput"); resultFields.add("qtyOutForOutput");
                resultFields.add("balanceForOutput"); resultFields.add("costForOutput"); resultFields.add("priceForOutput");
            } else if ("history".equals(view) || "analysis".equals(view)) {
                inventoryStatus.setMode("history".equals(view) ? InventoryStatusPage.HISTORY : InventoryStatusPage.ANALYZE);
                history = inventoryStatus.getInventoryHistory();
                List months = new ArrayList();
                for (int i = 0; "history".equals(view) && i < history.getPriorTwelveMonths().size(); i++) {
                    ItemHistoryWork month = (ItemHistoryWork) history.getPriorTwelveMonths().get(i);
                    months.add(UtilMisc.toMap("month", month.getMonth() + "/" + month.getYear(), "quantitySold", new Double(month.getQuantitySold()),
                            "quantityReturned", new Double(month.getQuantityReturned()), "salesAmount", new Double(month.getSalesAmount()),
                            "cost", new Double(month.getCost()), "profit", month.getProfit()));
                }
                inventoryStatus.setCurrentList(months);
                resultFields = UtilMisc.toList("month", "quantitySold", "quantityReturned", "salesAmount", "cost", "profit");
            } else {
                inventoryStatus.setMode(InventoryStatusPage.WAREHOUSE_SUMMARY);
                inventoryStatus.setWarehouseSummaryList();
                resultFields.add("warehouseCode"); resultFields.add("stockingUomCode"); resultFields.add("quantity");
                resultFields.add("quantityAllocated"); resultFields.add("quantityOnOrder"); resultFields.add("averageCost");
                resultFields.add("lastCost"); resultFields.add("standardCost");
            }
            resultRows = inventoryStatus.getCurrentList();
        }
    }
%><%@ include file="/WEB-INF/jspf/header.jspf" %>
<h1><%= h(pageTitle) %></h1>
<p><a href="<%= h(request.getContextPath()) %>/menu.jsp">Menu</a></p>
<% if (error != null) { %><p class="error" id="error"><%= h(error) %></p><% } %>
<form method="post" action="inventorystatus.jsp">
  <input type="hidden" name="action" value="query">
  <table class="form">
    <tr><td>Item</td><td><input type="text" name="itemCode" value="<%= h(itemCode) %>"></td></tr>
    <tr><td>Warehouse</td><td><input type="text" name="warehouseCode" value="<%= h(warehouseCode) %>"></td></tr>
    <tr><td>Show</td><td><select name="view">
      <option value="summary"<%= "summary".equals(view) ? " selected" : "" %>>Warehouse summary</option>
      <option value="detail"<%= "detail".equals(view) ? " selected" : "" %>>Transaction detail</option>
      <option value="history"<%= "history".equals(view) ? " selected" : "" %>>History</option>
      <option value="analysis"<%= "analysis".equals(view) ? " selected" : "" %>>Analysis</option></select></td></tr>
    <tr><td>Detail from</td><td><select name="period">
      <option value="0"<%= "0".equals(period) ? " selected" : "" %>>All</option>
      <option value="1"<%= "1".equals(period) ? " selected" : "" %>>This month</option>
      <option value="2"<%= "2".equals(period) ? " selected" : "" %>>This quarter</option>
      <option value="3"<%= "3".equals(period) ? " selected" : "" %>>This year</option>
      <option value="4"<%= "4".equals(period) ? " selected" : "" %>>Trailing 3 months</option>
      <option value="5"<%= "5".equals(period) ? " selected" : "" %>>Prior year</option></select></td></tr>
    <tr><td></td><td><input type="submit" value="Inquire"></td></tr>
  </table>
</form>
<% if (resultRows != null) { %>
<h2><%= h(inventoryStatus.getCurrentItemCode()) %> <%= h(inventoryStatus.getDescription1()) %></h2>
<% if (!inventoryStatus.getAnalyzeMode()) { %>
<%@ include file="/WEB-INF/jspf/results.jspf" %>
<% } %>
<% if (inventoryStatus.getHistoryMode()) { %>
<p>Year to date sold <span id="ytdSold"><%= h(new Double(history.getYtdQuantitySold())) %></span> (sales <%= h(new Double(history.getYtdSalesAmount())) %>),
prior year to date sold <span id="priorYtdSold"><%= h(new Double(history.getPriorYtdQuantitySold())) %></span> (sales <%= h(new Double(history.getPriorYtdSalesAmount())) %>),
prior year sold <span id="priorYearSold"><%= h(new Double(history.getPriorYearQuantitySold())) %></span></p>
<% } else if (inventoryStatus.getAnalyzeMode()) { %>
<table class="form" id="analysis">
  <tr><td>Warehouse</td><td><%= h(inventoryStatus.getWarehouseCode()) %></td></tr>
  <tr><td>Average use per month</td><td id="averageUse"><%= history.getAverageUsePerMonth() %></td></tr>
  <tr><td>Weighted average use per month</td><td id="weightedUse"><%= history.getWeightedAverageUsePerMonth() %></td></tr>
  <tr><td>Days of supply on hand</td><td id="daysOnHand"><%= history.getDaysSupplyOnHand() %></td></tr>
  <tr><td>Days of supply available</td><td id="daysAvailable"><%= history.getDaysSupplyAvailable() %></td></tr>
  <tr><td>Turnaround days (minimum, maximum)</td><td id="turnaround"><%= history.getMinDaysTurnaround() %>, <%= history.getMaxDaysTurnaround() %></td></tr>
  <tr><td>Turns per year</td><td id="turns"><%= history.getTurnsPerYear() %></td></tr>
  <tr><td>Recommended purchase quantity</td><td id="recommended"><%= h(new Double(history.getRecommendedPurchaseQuantity())) %></td></tr>
</table>
<% } %>
<% } %>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
