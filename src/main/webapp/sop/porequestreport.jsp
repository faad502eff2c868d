<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="true"
    import="java.util.LinkedList,
            java.util.List,
            org.ofbiz.base.util.UtilMisc,
            org.ofbiz.entity.GenericDelegator,
            org.ofbiz.entity.condition.EntityExpr,
            org.ofbiz.entity.condition.EntityOperator,
            com.fenvovex.util.SessionInfo" %><%--
  PO request report (sp6050), on the session bean "poRequest" (page.sop.PORequestPage): the
  purchase requests that order entry left for lines to be bought (PoRequest) of a division,
  warehouse, vendor and item range, with the customer, the order's PO number, the quantity needed
  and the line's unit cost, the totals and the report. Parameters: run, divisionCode,
  warehouseCode, vendorCode, startItem, endItem, sortOption (1 division, warehouse, item;
  2 warehouse, item).
--%><%
    String pageTitle = "PO Request Report";
    SessionInfo sessionInfo = (SessionInfo) session.getAttribute("sessionInfo");
    if (sessionInfo == null || sessionInfo.getOperator() == null) {
        response.sendRedirect(request.getContextPath() + "/login.jsp");
        return;
    }
    GenericDelegator delegator = (GenericDelegator) application.getAttribute("delegator");
%><jsp:useBean id="poRequest" class="com.fenvovex.page.sop.PORequestPage" scope="session"/><%
    poRequest.setDelegator(delegator);
    poRequest.setSessionInfo(sessionInfo);
    poRequest.saveArgs(request);
    String[][] filters = {{"divisionCode", "divisionCode", "="}, {"warehouseCode", "warehouseCode", "="}, {"vendorCode", "vendorCode", "="},
            {"startItem", "itemCode", ">="}, {"endItem", "itemCode", "<="}};
    String[] values = new String[filters.length];
    for (int i = 0; i < filters.length; i++) {
        String v = request.getParameter(filters[i][0]);
        values[i] = (v == null) ? "" : v.trim().toUpperCase();
    }

    List resultRows = null;
    List resultFields = null;
    String reportBeanId = null;
    if (request.getParameter("run") != null) {
        poRequest.setOrderByList(request.getParameter("sortOption"));
        List conditions = new LinkedList();
        for (int i = 0; i < filters.length; i++) {
            if (values[i].length() > 0) {
                conditions.add(new EntityExpr(filters[i][1], filters[i][2].equals(">=") ? EntityOperator.GREATER_THAN_EQUAL_TO
                        : filters[i][2].equals("<=") ? EntityOperator.LESS_THAN_EQUAL_TO : EntityOperator.EQUALS, values[i]));
            }
        }
        poRequest.setCurrentConditions(conditions);
        poRequest.setCurrentList(new LinkedList(delegator.findByAnd("PoRequest", conditions, poRequest.getOrderByList())));
        poRequest.setReportFile();
        resultRows = poRequest.getCurrentList();
        resultFields = UtilMisc.toList("warehouseCode", "divisionCode", "orderCode", "lineNumber", "customerCode", "customerName");
        resultFields.addAll(UtilMisc.toList("poNumber", "itemCode", "itemDescription", "neededQuantity", "unitCost", "operatorLoginName"));
        reportBeanId = "poRequest";
    }
%><%@ include file="/WEB-INF/jspf/header.jspf" %>
<h1>PO Request Report</h1>
<p><a href="<%= h(request.getContextPath()) %>/menu.jsp">Menu</a></p>
<form method="get" action="porequestreport.jsp">
  <input type="hidden" name="run" value="Y">
  <table class="form">
    <tr><td>Division</td><td><input type="text" name="divisionCode" value="<%= h(values[0]) %>"></td></tr>
    <tr><td>Warehouse</td><td><input type="text" name="warehouseCode" value="<%= h(values[1]) %>"></td></tr>
    <tr><td>Vendor</td><td><input type="text" name="vendorCode" value="<%= h(values[2]) %>"></td></tr>
    <tr><td>Items from / to</td><td><input type="text" name="startItem" value="<%= h(values[3]) %>"> <input type="text" name="endItem" value="<%= h(values[4]) %>"></td></tr>
    <tr><td>Sort</td><td><select name="sortOption"><option value="2">Warehouse, item</option><option value="1">Division, warehouse, item</option></select></td></tr>
    <tr><td></td><td><input type="submit" value="Run"></td></tr>
  </table>
</form>
<% if (resultFields != null) { %>
<p>Quantity needed <span id="totalNeeded"><%= poRequest.getTotalQuantityNeeded() %></span>, unit cost <span id="totalUnitCost"><%= poRequest.getTotalUnitCost() %></span></p>
<%@ include file="/WEB-INF/jspf/results.jspf" %>
<% } %>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
