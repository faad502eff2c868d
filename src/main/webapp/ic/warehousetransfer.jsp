<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="true"
    import="java.util.HashMap,
            java.util.List,
            java.util.Map,
            org.ofbiz.base.util.UtilMisc,
            org.ofbiz.entity.GenericDelegator,
            org.ofbiz.service.LocalDispatcher,
            org.ofbiz.service.ServiceUtil,
            com.fenvovex.rules.CompanyInfo,
            com.fenvovex.rules.WarehouseItemValue,
            com.fenvovex.rules.WarehouseValue,
            com.fenvovex.util.SessionInfo" %><%--
  Warehouse transfer (ic1020): moves a quantity of an item from one warehouse to another through
  the transferStock service, and lists the transfers recorded on the stock register.
--%><%
    String pageTitle = "Warehouse Transfer";
    SessionInfo sessionInfo = (SessionInfo) session.getAttribute("sessionInfo");
    if (sessionInfo == null || sessionInfo.getOperator() == null) {
        response.sendRedirect(request.getContextPath() + "/login.jsp");
        return;
    }
    GenericDelegator delegator = (GenericDelegator) application.getAttribute("delegator");
    LocalDispatcher dispatcher = (LocalDispatcher) application.getAttribute("dispatcher");

    String error = null;
    String message = null;
    String[] names = {"itemCode", "fromWarehouseCode", "toWarehouseCode", "quantity", "reference"};
    Map values = new HashMap();
    for (int i = 0; i < names.length; i++) {
        String v = request.getParameter(names[i]);
        values.put(names[i], v == null ? "" : v.trim().toUpperCase());
    }
    String itemCode = (String) values.get("itemCode");
    String fromCode = (String) values.get("fromWarehouseCode");
    String toCode = (String) values.get("toWarehouseCode");
    if (fromCode.length() == 0 && sessionInfo.getOperator().getDefaultWarehouseCode() != null) {
        values.put("fromWarehouseCode", sessionInfo.getOperator().getDefaultWarehouseCode());
    }

    if ("transfer".equals(request.getParameter("action"))) {
        Double quantity = null;
        try {
            quantity = new Double((String) values.get("quantity"));
        } catch (NumberFormatException e) {
        }
        WarehouseItemValue from = (WarehouseItemValue) delegator.findByPrimaryKey("WarehouseItem",
                UtilMisc.toMap("itemCode", itemCode, "warehouseCode", fromCode));
        WarehouseValue to = (WarehouseValue) delegator.findByPrimaryKey("Warehouse", UtilMisc.toMap("warehouseCode", toCode));
        if (from == null) {
            error = "Item " + itemCode + " is not stocked in warehouse " + fromCode + ".";
        } else if (to == null) {
            error = "Warehouse " + toCode + " is not on file.";
        } else if (toCode.equals(fromCode)) {
            error = "The warehouses must differ.";
        } else if (quantity == null || quantity.doubleValue() <= 0) {
            error = "Enter a quantity greater than zero.";
        } else if (((String) values.get("reference")).length() == 0) {
            error = "Enter a reference.";
        } else {
            Map args = new HashMap();
            args.put("warehouseItem", from);
            args.put("transferWarehouse", to);
            args.put("quantity", quantity);
            args.put("reference", values.get("reference"));
            java.util.Date businessDate = CompanyInfo.getCompanyInfo(delegator).getBusinessDate();
            args.put("transactionDate", new java.sql.Date(businessDate == null ? System.currentTimeMillis() : businessDate.getTime()));
            Map result = dispatcher.runSync("transferStock", args);
            if (ServiceUtil.isError(result)) {
                error = ServiceUtil.getErrorMessage(result);
            } else {
                message = quantity + " of " + itemCode + " moved from " + fromCode + " to " + toCode + ".";
            }
        }
    }

    List resultRows = null;
    List resultFields = UtilMisc.toList("itemCode", "warehouseCode", "toFromWarehouseCode", "transactionDate", "reference", "quantity");
    resultFields.add("unitCost");
    String reportBeanId = null;
    if (itemCode.length() > 0) {
        resultRows = delegator.findByAnd("StockRegister", UtilMisc.toMap("itemCode", itemCode, "transactionType", "T"),
                UtilMisc.toList("rowid"));
    }
%><%@ include file="/WEB-INF/jspf/header.jspf" %>
<h1><%= h(pageTitle) %></h1>
<p><a href="<%= h(request.getContextPath()) %>/menu.jsp">Menu</a></p>
<% if (error != null) { %><p class="error" id="error"><%= h(error) %></p><% } %>
<% if (message != null) { %><p class="message" id="message"><%= h(message) %></p><% } %>
<form method="post" action="warehousetransfer.jsp">
  <input type="hidden" name="action" value="transfer">
  <table class="form">
    <tr><td>Item</td><td><input type="text" name="itemCode" value="<%= h(itemCode) %>"></td></tr>
    <tr><td>From warehouse</td><td><input type="text" name="fromWarehouseCode" value="<%= h(values.get("fromWarehouseCode")) %>"></td></tr>
    <tr><td>To warehouse</td><td><input type="text" name="toWarehouseCode" value="<%= h(toCode) %>"></td></tr>
    <tr><td>Quantity</td><td><input type="text" name="quantity"></td></tr>
    <tr><td>Reference</td><td><input type="text" name="reference"></td></tr>
    <tr><td></td><td><input type="submit" value="Transfer"></td></tr>
  </table>
</form>
<% if (resultRows != null) { %>
<h2>Transfers of <%= h(itemCode) %> not yet posted</h2>
<%@ include file="/WEB-INF/jspf/results.jspf" %>
<% } %>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
