<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="true"
    import="java.util.List,
            org.ofbiz.base.util.UtilMisc,
            org.ofbiz.entity.GenericDelegator,
            com.fenvovex.page.fm.WarehouseItemPage,
            com.fenvovex.rules.WareHouseItem,
            com.fenvovex.rules.WarehouseItemValue,
            com.fenvovex.util.FeedBackMessage,
            com.fenvovex.util.SessionInfo" %><%--
  Warehouse items of one item, reached from the item master (fm/item.jsp): the item's stock in
  each warehouse is listed; one is picked to change its stocking unit, bins, minimum and maximum,
  lead time and package units, or the item is added to another warehouse.
--%><%
    String pageTitle = "Warehouse Items";
    SessionInfo sessionInfo = (SessionInfo) session.getAttribute("sessionInfo");
    if (sessionInfo == null || sessionInfo.getOperator() == null) {
        response.sendRedirect(request.getContextPath() + "/login.jsp");
        return;
    }
    GenericDelegator delegator = (GenericDelegator) application.getAttribute("delegator");
%><jsp:useBean id="warehouseItemPage" class="com.fenvovex.page.fm.WarehouseItemPage" scope="session"><% warehouseItemPage.setDelegator(delegator); %></jsp:useBean><%
    warehouseItemPage.setSessionInfo(sessionInfo);
    warehouseItemPage.saveArgs(request);
    String[] fields = {"stockingUomCode", "binLocation", "binLocation2", "binLocation3", "minimumBalance",
            "maximumBalance", "purchaseLeadTime", "purchasePackageUnits"};
    String[] numeric = {"minimumBalance", "maximumBalance", "purchaseLeadTime", "purchasePackageUnits"};

    String action = request.getParameter("action");
    String itemCode = request.getParameter("itemCode");
    if (itemCode != null) {
        warehouseItemPage.put("itemCode", itemCode.trim().toUpperCase());
    }
    itemCode = (String) warehouseItemPage.get("itemCode");
    String error = null;
    String info = null;

    if ("select".equals(action)) {
        WarehouseItemValue wi = WarehouseItemValue.getWarehouseItemValue(itemCode, request.getParameter("warehouseCode"), delegator);
        if (wi == null) {
            error = "Warehouse item not found.";
        } else {
            warehouseItemPage.setWarehouseItem(wi);
            warehouseItemPage.setMode(WarehouseItemPage.UPDATE_MODE);
        }
    } else if ("add".equals(action)) {
        String warehouseCode = request.getParameter("warehouseCode");
        warehouseCode = (warehouseCode == null) ? "" : warehouseCode.trim().toUpperCase();
        if (delegator.findByPrimaryKey("Item", UtilMisc.toMap("itemCode", itemCode)) == null) {
            error = "Item " + itemCode + " does not exist.";
        } else if (delegator.findByPrimaryKey("Warehouse", UtilMisc.toMap("warehouseCode", warehouseCode)) == null) {
            error = "Warehouse " + warehouseCode + " does not exist.";
        } else if (WarehouseItemValue.getWarehouseItemValue(itemCode, warehouseCode, delegator) != null) {
            error = "Item " + itemCode + " is already in warehouse " + warehouseCode + ".";
        } else {
            warehouseItemPage.setWarehouseItem(WarehouseItemValue.createWarehouseItemValue(true, itemCode, warehouseCode, delegator));
            warehouseItemPage.setMode(WarehouseItemPage.NEW_MODE);
            info = "Item " + itemCode + " added to warehouse " + warehouseCode + ".";
        }
    } else if ("save".equals(action) && warehouseItemPage.getWarehouseItem() != null && !warehouseItemPage.getQueryMode()) {
        WarehouseItemValue wi = warehouseItemPage.getWarehouseItem();
        FeedBackMessage uom = new WareHouseItem("WarehouseItem", delegator).getStockingUomCodeOk(request.getParameter("stockingUomCode"));
        for (int i = 0; error == null && i < numeric.length; i++) {
            String v = request.getParameter(numeric[i]);
            if (v != null && v.trim().length() > 0 && !v.trim().matches("-?[0-9]*\\.?[0-9]+")) {
                error = numeric[i] + ": not a number.";
            }
        }
        if (uom != null) {
            error = "Stocking unit " + request.getParameter("stockingUomCode") + " is not in the units master.";
        } else if (error == null) {
            for (int i = 0; i < fields.length; i++) {
                String v = request.getParameter(fields[i]);
                if (v == null) {
                    continue;
                }
                v = v.trim();
                if (java.util.Arrays.asList(numeric).contains(fields[i])) {
                    wi.setString(fields[i], v.length() == 0 ? "0" : v);
                } else {
                    wi.set(fields[i], fields[i].equals("stockingUomCode") ? v.toUpperCase() : v);
                }
            }
            wi.store();
            info = "Warehouse " + wi.getString("warehouseCode") + " saved.";
            warehouseItemPage.setMode(WarehouseItemPage.QUERY_MODE);
        }
    } else if ("cancel".equals(action)) {
        warehouseItemPage.setMode(WarehouseItemPage.QUERY_MODE);
    }
    List rows = delegator.findByAnd("WarehouseItem", UtilMisc.toMap("itemCode", itemCode), UtilMisc.toList("warehouseCode"));
    warehouseItemPage.setCurrentList(rows);
    WarehouseItemValue current = warehouseItemPage.getQueryMode() ? null : warehouseItemPage.getWarehouseItem();
%><%@ include file="/WEB-INF/jspf/header.jspf" %>
<h1><%= h(pageTitle) %> <%= h(itemCode) %></h1>
<p><a href="<%= h(request.getContextPath()) %>/menu.jsp">Menu</a> | <a href="item.jsp">Item master</a></p>
<% if (error != null) { %><p class="error" id="error"><%= h(error) %></p><% } %>
<% if (info != null) { %><p class="info" id="info"><%= h(info) %></p><% } %>
<% if (warehouseItemPage.getCurrentList().isEmpty()) { %><p id="noRecords">No warehouse items.</p><% } else { %>
<table class="results" id="results" border="1" cellspacing="0" cellpadding="3">
<tr><th>Warehouse</th><th>On hand</th><th>Available</th><th>Unit</th><th>Bin</th><th>Minimum</th><th>Maximum</th><th></th></tr>
<% for (int i = 0; i < warehouseItemPage.getCurrentList().size(); i++) {
       WarehouseItemValue wi = (WarehouseItemValue) warehouseItemPage.getCurrentList().get(i); %>
<tr><td><%= h(wi.getString("warehouseCode")) %></td><td><%= h(wi.get("quantity")) %></td><td><%= h(wi.get("quantityAvailable")) %></td>
<td><%= h(wi.getString("stockingUomCode")) %></td><td><%= h(wi.getString("binLocation")) %></td>
<td><%= h(wi.get("minimumBalance")) %></td><td><%= h(wi.get("maximumBalance")) %></td>
<td><a href="warehouseitem.jsp?action=select&amp;warehouseCode=<%= h(java.net.URLEncoder.encode(wi.getString("warehouseCode"), "UTF-8")) %>">Change</a></td></tr>
<% } %>
</table>
<% } %>
<% if (current != null) { %>
<h2><%= warehouseItemPage.getNewMode() ? "New" : "Change" %>: warehouse <%= h(current.getString("warehouseCode")) %></h2>
<form method="post" action="warehouseitem.jsp" id="editForm">
  <table class="form">
<% for (int i = 0; i < fields.length; i++) { %>
    <tr><td><%= h(fields[i]) %></td><td><input type="text" name="<%= h(fields[i]) %>" value="<%= h(current.get(fields[i])) %>"></td></tr>
<% } %>
    <tr><td></td><td><button type="submit" name="action" value="save">Save</button>
      <button type="submit" name="action" value="cancel">Cancel</button></td></tr>
  </table>
</form>
<% } %>
<h2>Add to a warehouse</h2>
<form method="post" action="warehouseitem.jsp">
  <input type="hidden" name="action" value="add">
  Warehouse <input type="text" name="warehouseCode"> <input type="submit" value="Add">
</form>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
