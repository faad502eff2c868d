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
            com.fenvovex.rules.WarehouseItemValue,
            com.fenvovex.util.SessionInfo" %><%--
  Stock receipts (ic1010): items received into a warehouse are listed with their quantity and unit
  cost, then the update records each through the stockRegisterUpdate service (transaction type R).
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

    if (action == null) {
        stockReceipts = new StockReceiptsPage();
        stockReceipts.setDelegator(delegator);
        stockReceipts.setSessionInfo(sessionInfo);
        stockReceipts.setOperator(sessionInfo.getOperator());
        stockReceipts.saveArgs(request);
        session.setAttribute("stockReceipts", stockReceipts);
        stockReceipts.setMode(StockReceiptsPage.RECEIPT_MODE);
    } else if ("add".equals(action)) {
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
                new Double(quantity);
                new Double(cost);
            } catch (Exception e) {
                error = "Enter a quantity and a unit cost.";
            }
            if (error == null) {
                if (stockReceipts.getNewValues(wiv) == null) {
                    stockReceipts.addToWarehouseItemList(wiv);
                }
                stockReceipts.setNewValuesReceipt(wiv, quantity.trim(), cost.trim());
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
                args.put("quantity", values.get("quantity"));
                args.put("unitCost", values.get("cost"));
                args.put("transactionDate", transactionDate);
                args.put("transactionType", "R");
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
                message = done + " receipts updated.";
            }
        }
    }

    List resultRows = new ArrayList();
    List resultFields = UtilMisc.toList("row", "itemCode", "warehouseCode", "onHand", "quantity", "cost");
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
        resultRows.add(row);
    }
%><%@ include file="/WEB-INF/jspf/header.jspf" %>
<h1><%= h(pageTitle) %></h1>
<p><a href="<%= h(request.getContextPath()) %>/menu.jsp">Menu</a></p>
<% if (error != null) { %><p class="error" id="error"><%= h(error) %></p><% } %>
<% if (message != null) { %><p class="message" id="message"><%= h(message) %></p><% } %>
<form method="post" action="stockreceipts.jsp">
  <input type="hidden" name="action" value="add">
  <table class="form">
    <tr><td>Warehouse</td><td><input type="text" name="warehouseCode" value="<%= h(stockReceipts.getWarehouseCodeD()) %>"></td></tr>
    <tr><td>Item</td><td><input type="text" name="itemCode"></td></tr>
    <tr><td>Quantity</td><td><input type="text" name="quantity"></td></tr>
    <tr><td>Unit cost</td><td><input type="text" name="cost"></td></tr>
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
  <input type="submit" value="Update">
</form>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
