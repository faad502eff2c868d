<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="true"
    import="java.util.ArrayList,
            java.util.HashMap,
            java.util.List,
            java.util.Map,
            org.ofbiz.base.util.UtilMisc,
            org.ofbiz.entity.GenericDelegator,
            org.ofbiz.service.LocalDispatcher,
            com.fenvovex.rules.SalesOrderHeaderValue,
            com.fenvovex.util.SessionInfo" %><%--
  Shipping export (ups010): writes the ShipmentExport row of a sales order (service
  shippingExport) from which the carrier's shipping system takes the ship-to name and address,
  ship via and service code; a second export of the same order refreshes its row.
--%><%
    String pageTitle = "Shipping Export";
    SessionInfo sessionInfo = (SessionInfo) session.getAttribute("sessionInfo");
    if (sessionInfo == null || sessionInfo.getOperator() == null) {
        response.sendRedirect(request.getContextPath() + "/login.jsp");
        return;
    }
    GenericDelegator delegator = (GenericDelegator) application.getAttribute("delegator");
    LocalDispatcher dispatcher = (LocalDispatcher) application.getAttribute("dispatcher");

    String error = null;
    String info = null;
    String divisionCode = request.getParameter("divisionCode");
    divisionCode = (divisionCode == null) ? "" : divisionCode.trim();
    String orderCode = request.getParameter("orderCode");
    orderCode = (orderCode == null) ? "" : orderCode.trim();

    if ("export".equals(request.getParameter("action"))) {
        SalesOrderHeaderValue order = null;
        if (divisionCode.length() > 0 && orderCode.length() > 0) {
            order = (SalesOrderHeaderValue) delegator.findByPrimaryKey("SalesOrderHeader",
                    UtilMisc.toMap("divisionCode", divisionCode, "orderCode", orderCode));
        }
        if (order == null) {
            error = "Sales order " + divisionCode + "-" + orderCode + " is not on file.";
        } else if (order.getShipVia() == null) {
            error = "Sales order " + divisionCode + "-" + orderCode + " has no ship via on file.";
        } else {
            Map args = new HashMap();
            args.put("salesOrder", order);
            dispatcher.runSync("shippingExport", args);
            info = "Sales order " + divisionCode + "-" + orderCode + " exported for shipping.";
        }
    }

    List orderBy = new ArrayList();
    orderBy.add("divisionCode");
    orderBy.add("orderCode");
    List resultRows = delegator.findAll("ShipmentExport", orderBy);
    List resultFields = new ArrayList();
    resultFields.add("divisionCode"); resultFields.add("orderCode"); resultFields.add("customerCode");
    resultFields.add("name"); resultFields.add("city"); resultFields.add("state"); resultFields.add("zip");
    resultFields.add("shipViaCode"); resultFields.add("serviceCode"); resultFields.add("date");
    String reportBeanId = null;
%><%@ include file="/WEB-INF/jspf/header.jspf" %>
<h1><%= h(pageTitle) %></h1>
<p><a href="<%= h(request.getContextPath()) %>/menu.jsp">Menu</a></p>
<% if (error != null) { %><p class="error" id="error"><%= h(error) %></p><% } %>
<% if (info != null) { %><p class="info" id="info"><%= h(info) %></p><% } %>
<form method="post" action="soshipping.jsp">
  <input type="hidden" name="action" value="export">
  <table class="form">
    <tr><td>Division</td><td><input type="text" name="divisionCode" value="<%= h(divisionCode) %>"></td></tr>
    <tr><td>Order</td><td><input type="text" name="orderCode" value="<%= h(orderCode) %>"></td></tr>
    <tr><td></td><td><input type="submit" value="Export"></td></tr>
  </table>
</form>
<h2>Exported orders</h2>
<%@ include file="/WEB-INF/jspf/results.jspf" %>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
