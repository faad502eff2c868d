<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="true"
    import="java.util.ArrayList,
            java.util.HashMap,
            java.util.List,
            java.util.Map,
            org.ofbiz.base.util.UtilMisc,
            org.ofbiz.entity.GenericDelegator,
            org.ofbiz.entity.condition.EntityExpr,
            org.ofbiz.entity.condition.EntityOperator,
            com.fenvovex.rules.SalesOrderHeaderValue,
            com.fenvovex.util.SessionInfo" %><%--
  Automatic back order release (sbcrbo): the back orders that wait for release (order type K,
  status U, as the invoice update and order entry leave them under the manual back order
  procedure), by division, warehouse and customer; Release puts every listed order back to
  waiting (SalesOrderHeaderValue.releaseBackOrder, status W) for its shipper print.
--%><%
    String pageTitle = "Automatic Back Order Release";
    SessionInfo sessionInfo = (SessionInfo) session.getAttribute("sessionInfo");
    if (sessionInfo == null || sessionInfo.getOperator() == null) {
        response.sendRedirect(request.getContextPath() + "/login.jsp");
        return;
    }
    GenericDelegator delegator = (GenericDelegator) application.getAttribute("delegator");

    String[][] fields = {{"divisionCode", "Division"}, {"warehouseCode", "Warehouse"}, {"customerCode", "Customer"}};
    String action = request.getParameter("action");
    String message = null;
    List resultRows = null;
    List resultFields = UtilMisc.toList("divisionCode", "orderCode", "customerCode", "warehouseCode", "orderDate", "orderType");
    resultFields.add("status");
    resultFields.add("backOrderAmount");
    String reportBeanId = null;
    List found = null;

    if (action != null) {
        List conditions = new ArrayList();
        conditions.add(new EntityExpr("orderType", EntityOperator.EQUALS, "K"));
        conditions.add(new EntityExpr("status", EntityOperator.EQUALS, "U"));
        for (int i = 0; i < fields.length; i++) {
            String v = request.getParameter(fields[i][0]);
            if (v != null && v.trim().length() > 0) {
                conditions.add(new EntityExpr(fields[i][0], EntityOperator.EQUALS, v.trim().toUpperCase()));
            }
        }
        found = delegator.findByAnd("SalesOrderHeader", conditions, UtilMisc.toList("divisionCode", "orderCode"));
        resultRows = new ArrayList();
        for (int i = 0; i < found.size(); i++) {
            SalesOrderHeaderValue order = (SalesOrderHeaderValue) found.get(i);
            if ("release".equals(action)) {
                order.releaseBackOrder();
            }
            resultRows.add(new HashMap(order));
        }
        if ("release".equals(action)) {
            message = found.size() + " back orders released.";
        }
    }
%><%@ include file="/WEB-INF/jspf/header.jspf" %>
<h1><%= h(pageTitle) %></h1>
<p><a href="<%= h(request.getContextPath()) %>/menu.jsp">Menu</a></p>
<% if (message != null) { %><p class="info" id="message"><%= h(message) %></p><% } %>
<form method="post" action="autobackorderrelease.jsp">
  <table class="form">
<% for (int i = 0; i < fields.length; i++) {
       String v = request.getParameter(fields[i][0]); %>
    <tr><td><%= h(fields[i][1]) %></td><td><input type="text" name="<%= h(fields[i][0]) %>" value="<%= h(v == null ? "" : v) %>"></td></tr>
<% } %>
    <tr><td></td><td><button type="submit" name="action" value="query">List back orders</button>
      <% if ("query".equals(action) && found != null && !found.isEmpty()) { %><button type="submit" name="action" value="release">Release these back orders</button><% } %></td></tr>
  </table>
</form>
<% if (resultRows != null) { %>
<%@ include file="/WEB-INF/jspf/results.jspf" %>
<% } %>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
