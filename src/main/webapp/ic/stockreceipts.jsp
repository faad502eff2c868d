<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="true"
    import="java.util.ArrayList,
            java.util.HashMap,
            java.util.List,
            java.util.Map,
            org.ofbiz.base.util.UtilMisc,
            org.ofbiz.entity.GenericDelegator,
            org.ofbiz.service.LocalDispatcher,
            org.ofbiz.service.ServiceUtil,
            com.fenvovex.page.StockReceiptsPage,
            com.fenvovex.rules.StockReceipts,
            com.fenvovex.util.FeedBackMessage,
            com.fenvovex.util.LocalizationUtils,
            com.fenvovex.rules.WarehouseItemValue,
            com.fenvovex.util.SessionInfo" %><%--
  Stock receipts (ic1010): items received into a warehouse are listed with their quantity and unit
  cost, then the update records each through the stockRegisterUpdate service (transaction type R,
  lowering the on-order quantity when asked). The other modes list adjustments (a quantity and a
  G/L code on file, type H), cost changes (the new unit cost, type C) and issues (the quantity
  issued, type I).
--%><%
    String pageTitle = "Stock Receipts";
    SessionInfo sessionInfo = (SessionInfo) session.getAttribute("sessionInfo");
    if (sessionInfo == null || sessionInfo.getOperator() == null) {
        response.sendRedirect(request.getContextPath() + "/login.jsp");
        return;
    }
    GenericDelegator delegator = (GenericDelegator) application.getAttribute("delegator");
    LocalDispatcher dispatcher = (LocalDispatcher) application.getAttribute("dispatcher");
%><jsp:useBean id="stockReceipts" class="com.fenvovex.page.StockReceiptsPage" scope="session"><% stockReceipts.setDelegator(delegator); %></jsp:useBean><%
    stockReceipts.setSessionInfo(sessionInfo);
    stockReceipts.saveArgs(request);
    stockReceipts.setOperator(sessionInfo.getOperator());

    String error = null;
    String message = null;
    String action = request.getParameter("action");
    String itemCode = request.getParameter("itemCode");
    itemCode = (itemCode == null) ? "" : itemCode.trim().toUpperCase();
    String reference = request.getParameter("reference");
    reference = (reference == null) ? "" : reference.trim();
    String glCode = request.getParameter("glCode");
    glCode = (glCode == null) ? "" : glCode.trim().toUpperCase();

    if (action == null) {
        stockReceipts = new StockReceiptsPage();
        stockReceipts.setDelegator(delegator);
        stockReceipts.setSessionInfo(sessionInfo);
        stockReceipts.setOperator(sessionInfo.getOperator());
        stockReceipts.saveArgs(request);
        session.setAttribute("stockReceipts", stockReceipts);
        String mode = request.getParameter("mode");
        stockReceipts.setMode(mode != null && mode.matches("[0134]") ? mode : "0");
    } else if ("add".equals(action)) {
        int mode = stockReceipts.getMode();
        String warehouseCode = stockReceipts.getWarehouseCodeD();
        String quantity = request.getParameter("quantity");
        String cost = request.getParameter("cost");
        stockReceipts.setTmpWarehouseItemValue(itemCode, warehouseCode == null ? "" : warehouseCode.trim().toUpperCase());
        WarehouseItemValue wiv = stockReceipts.getTmpWarehouseItemValue();
        if (itemCode.length() == 0) {
            error = "Enter an item code.";
        } else if (wiv == null) {
            error = "Item " + itemCode + " is not stocked in warehouse " + warehouseCode + ".";
        } else {
            try {
                new Double(mode == StockReceiptsPage.COST_CHANGE_MODE ? "0" : quantity);
                new Double(mode == StockReceiptsPage.ADJUST_MODE || mode == StockReceiptsPage.ISSUE_MODE ? "0" : cost);
            } catch (Exception e) {
                error = "Enter a quantity and a unit cost.";
            }
            StockReceipts rules = new StockReceipts("stockReceipts", delegator);
            rules.setStockReceiptsPage(stockReceipts);
            FeedBackMessage glMessage = (error == null && mode == StockReceiptsPage.ADJUST_MODE) ? rules.getGlCodeOk(glCode) : null;
            if (glMessage != null) {
                error = LocalizationUtils.getLocalizationUtils(delegator).getMessage(glMessage.getMessageKey(), glMessage.getArgZero());
            }
            if (error == null) {
                if (stockReceipts.getNewValues(wiv) == null) {
                    stockReceipts.addToWarehouseItemList(wiv);
                }
                if (mode == StockReceiptsPage.ADJUST_MODE) {
                    stockReceipts.setNewValuesAdjust(wiv, quantity.trim(), glCode);
                } else if (mode == StockReceiptsPage.COST_CHANGE_MODE) {
                    stockReceipts.setNewValuesCostChange(wiv, cost.trim());
                } else if (mode == StockReceiptsPage.ISSUE_MODE) {
                    stockReceipts.setNewValuesJustQuantity(wiv, quantity.trim());
                } else {
                    stockReceipts.setNewValuesReceipt(wiv, quantity.trim(), cost.trim());
                }
            }
        }
    } else if ("delete".equals(action)) {
        stockReceipts.deleteRow(request.getParameter("row"));
    } else if ("update".equals(action)) {
        if (reference.length() == 0) {
            error = "Enter a reference.";
        } else {
            String dateText = request.getParameter("transactionDate");
            java.sql.Date transactionDate = (dateText == null || dateText.trim().length() == 0) ? null : stockReceipts.getTransactionDateD();
            if (transactionDate == null) {
                transactionDate = new java.sql.Date(System.currentTimeMillis());
            }
            List items = new ArrayList(stockReceipts.getWarehouseItemList());
            int done = 0;
            for (int i = 0; i < items.size() && error == null; i++) {
                WarehouseItemValue wiv = (WarehouseItemValue) items.get(i);
                Map values = stockReceipts.getNewValues(wiv);
                Map args = new HashMap();
                args.put("warehouseItem", wiv);
                Double quantity = (Double) values.get("quantity");
                args.put("quantity", quantity != null && stockReceipts.getMode() == StockReceiptsPage.ISSUE_MODE ? new Double(-quantity.doubleValue()) : quantity);
                args.put("unitCost", values.containsKey("costChange") ? values.get("costChange") : values.get("cost"));
                args.put("generalLedger", values.get("generalLedger"));
                args.put("changeOnOrderQuantity", stockReceipts.isUpdateOrderQuantity() ? "Y" : "N");
                args.put("transactionDate", transactionDate);
                args.put("transactionType", String.valueOf("RH-CI".charAt(stockReceipts.getMode())));
                args.put("reference", reference);
                Map result = dispatcher.runSync("stockRegisterUpdate", args);
                if (ServiceUtil.isError(result)) {
                    error = ServiceUtil.getErrorMessage(result);
                } else {
                    stockReceipts.deleteRow(0);
                    done++;
                }
            }
            if (error == null) {
                message = done + " " + LocalizationUtils.getLocalizationUtils(delegator).getMessage(stockReceipts.getTitle()).toLowerCase() + " updated.";
            }
        }
    }

    List resultRows = new ArrayList();
    List resultFields = UtilMisc.toList("row", "itemCode", "warehouseCode", "onHand", "quantity", "cost");
    resultFields.add("costChange"); resultFields.add("glCode");
    String reportBeanId = null;
    List items = stockReceipts.getWarehouseItemList();
    for (int i = 0; i < items.size(); i++) {
        WarehouseItemValue wiv = (WarehouseItemValue) items.get(i);
        Map values = stockReceipts.getNewValues(wiv);
        Map row = new HashMap();
        row.put("row", new Integer(i));
        row.put("itemCode", wiv.getString("itemCode"));
        row.put("warehouseCode", wiv.getString("warehouseCode"));
        row.put("onHand", wiv.get("quantity"));
        row.put("quantity", values == null ? null : values.get("quantity"));
        row.put("cost", values == null ? null : values.get("cost"));
        row.put("costChange", values == null ? null : values.get("costChange"));
        row.put("glCode", values == null || values.get("generalLedger") == null ? null : ((com.fenvovex.rules.GeneralLedgerValue) values.get("generalLedger")).getString("glCode"));
        resultRows.add(row);
    }
%><%@ include file="/WEB-INF/jspf/header.jspf" %>
<h1><%= h(pageTitle) %></h1>
<p><a href="<%= h(request.getContextPath()) %>/menu.jsp">Menu</a> |
  <a href="stockreceipts.jsp?mode=0">Receipts</a> | <a href="stockreceipts.jsp?mode=1">Adjustments</a> |
  <a href="stockreceipts.jsp?mode=3">Cost changes</a> | <a href="stockreceipts.jsp?mode=4">Issues</a></p>
<h2 id="mode"><%= h(LocalizationUtils.getLocalizationUtils(delegator).getMessage(stockReceipts.getTitle())) %></h2>
<% if (error != null) { %><p class="error" id="error"><%= h(error) %></p><% } %>
<% if (message != null) { %><p class="message" id="message"><%= h(message) %></p><% } %>
<form method="post" action="stockreceipts.jsp">
  <input type="hidden" name="action" value="add">
  <table class="form">
    <tr><td>Warehouse</td><td><input type="text" name="warehouseCode" value="<%= h(stockReceipts.getWarehouseCodeD()) %>"></td></tr>
    <tr><td>Item</td><td><input type="text" name="itemCode"></td></tr>
    <tr><td>Quantity</td><td><input type="text" name="quantity"></td></tr>
    <tr><td>Unit cost (new unit cost of a cost change)</td><td><input type="text" name="cost"></td></tr>
    <tr><td>G/L code (adjustments)</td><td><input type="text" name="glCode"></td></tr>
    <tr><td></td><td><input type="submit" value="Add"></td></tr>
  </table>
</form>
<%@ include file="/WEB-INF/jspf/results.jspf" %>
<form method="post" action="stockreceipts.jsp">
  <input type="hidden" name="action" value="delete">
  Row <input type="text" name="row" size="4"> <input type="submit" value="Delete row">
</form>
<form method="post" action="stockreceipts.jsp">
  <input type="hidden" name="action" value="update">
  Reference <input type="text" name="reference" value="<%= h(reference) %>">
  Date <input type="text" name="transactionDate">
  <label><input type="checkbox" name="updateOrderQuantity" value="Y"> Lower on-order (receipts)</label><input type="hidden" name="updateOrderQuantity" value="N">
  <input type="submit" value="Update">
</form>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
