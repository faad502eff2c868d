<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="true"
    import="java.util.ArrayList,
            java.util.LinkedList,
            java.util.List,
            org.ofbiz.entity.GenericDelegator,
            org.ofbiz.entity.GenericValue,
            com.fenvovex.page.sa.ItemMovement,
            com.fenvovex.util.DatabaseUtil,
            com.fenvovex.util.SessionInfo" %><%--
  Item movement report (web-only SA): the invoiced lines of an item (SalesHistoryDetailView) by
  customer (alpha mode) or ship-to, with the quantity total, the prices when asked for, and the
  report links.
--%><%
    String pageTitle = "Item Movement";
    SessionInfo sessionInfo = (SessionInfo) session.getAttribute("sessionInfo");
    if (sessionInfo == null || sessionInfo.getOperator() == null) {
        response.sendRedirect(request.getContextPath() + "/login.jsp");
        return;
    }
    GenericDelegator delegator = (GenericDelegator) application.getAttribute("delegator");
%><jsp:useBean id="itemMovement" class="com.fenvovex.page.sa.ItemMovement" scope="session"><% itemMovement.setDelegator(delegator); %></jsp:useBean><%
    itemMovement.setSessionInfo(sessionInfo);
    itemMovement.saveArgs(request);

    String itemCode = request.getParameter("itemCode");
    itemCode = (itemCode == null) ? "" : itemCode.trim().toUpperCase();
    String customerCode = request.getParameter("customerCode");
    boolean alphaMode = !"shipTo".equals(request.getParameter("by"));
    boolean showPrice = "Y".equals(request.getParameter("showPrice"));
    String error = null;
    List resultRows = null;
    List resultFields = new ArrayList();
    String reportBeanId = null;
    double quantity = 0;

    if (request.getParameter("action") != null) {
        if (itemCode.length() == 0) {
            error = "Enter an item code.";
        } else {
            DatabaseUtil dbUtil = itemMovement.getDatabaseUtil();
            List conditions = new LinkedList();
            dbUtil.addToConditionString("SalesHistoryDetailView", "itemCode", itemCode, conditions, false, true);
            dbUtil.addToConditionString("SalesHistoryDetailView", "customerCode", customerCode == null ? null : customerCode.toUpperCase(), conditions, false, true);
            List orderBy = new ArrayList();
            orderBy.add(alphaMode ? "customerCode" : "shipToCode");
            orderBy.add("invoiceDate");
            orderBy.add("invoiceCode");
            itemMovement.put("alphaMode", Boolean.valueOf(alphaMode));
            itemMovement.put("shipToMode", Boolean.valueOf(!alphaMode));
            itemMovement.put("showPrice", Boolean.valueOf(showPrice));
            itemMovement.put("totalsOption", request.getParameter("totalsOption") == null ? "" : request.getParameter("totalsOption"));
            itemMovement.setCurrentConditions(conditions);
            itemMovement.setCurrentList(new LinkedList(dbUtil.getList("SalesHistoryDetailView", conditions, orderBy)));
            resultRows = itemMovement.getCurrentList();
            for (int i = 0; i < resultRows.size(); i++) {
                Double q = ((GenericValue) resultRows.get(i)).getDouble("quantityShipped");
                quantity += q == null ? 0 : q.doubleValue();
            }
            resultFields.add(alphaMode ? "customerCode" : "shipToCode");
            resultFields.add("invoiceDate"); resultFields.add("divisionCode"); resultFields.add("invoiceCode");
            resultFields.add("itemCode"); resultFields.add("quantityShipped");
            if (showPrice) {
                resultFields.add("unitPrice");
            }
            itemMovement.setReportFile();
            reportBeanId = "itemMovement";
        }
    }
%><%@ include file="/WEB-INF/jspf/header.jspf" %>
<h1><%= h(pageTitle) %></h1>
<p><a href="<%= h(request.getContextPath()) %>/menu.jsp">Menu</a></p>
<% if (error != null) { %><p class="error" id="error"><%= h(error) %></p><% } %>
<form method="post" action="itemmovement.jsp">
  <input type="hidden" name="action" value="query">
  <table class="form">
    <tr><td>Item</td><td><input type="text" name="itemCode" value="<%= h(itemCode) %>"></td></tr>
    <tr><td>Customer</td><td><input type="text" name="customerCode" value="<%= h(customerCode == null ? "" : customerCode) %>"></td></tr>
    <tr><td>By</td><td><select name="by">
      <option value="customer"<%= alphaMode ? " selected" : "" %>>Customer</option>
      <option value="shipTo"<%= alphaMode ? "" : " selected" %>>Ship-to</option></select></td></tr>
    <tr><td>Show prices</td><td><input type="checkbox" name="showPrice" value="Y"<%= showPrice ? " checked" : "" %>></td></tr>
    <tr><td></td><td><input type="submit" value="Report"></td></tr>
  </table>
</form>
<% if (reportBeanId != null) { %>
<p>Quantity shipped: <span id="quantity"><%= h(new Double(quantity)) %></span></p>
<%@ include file="/WEB-INF/jspf/results.jspf" %>
<% } %>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
