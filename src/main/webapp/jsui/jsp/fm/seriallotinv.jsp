<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="true"
    import="java.util.*,
            org.ofbiz.entity.GenericDelegator,
            org.ofbiz.entity.condition.EntityConditionList,
            org.ofbiz.entity.condition.EntityJoinOperator,
            com.fenvovex.rules.WarehouseSerialNumberValue,
            com.fenvovex.util.DatabaseUtil,
            com.fenvovex.util.JspFunctions,
            com.fenvovex.util.SessionInfo" %><%--
  Serial/lot inventory (ic6070): the serial and lot numbers (WarehouseSerialNumber) of the items
  and warehouses asked for, with the on-hand quantity and the quantity still available after the
  serial numbers held by open orders (WarehouseSerialNumberValue.getQuantityAvailable).
--%><%
    String pageTitle = "Serial/Lot Inventory";
    SessionInfo sessionInfo = (SessionInfo) session.getAttribute("sessionInfo");
    if (sessionInfo == null || sessionInfo.getOperator() == null) {
        response.sendRedirect(request.getContextPath() + "/login.jsp");
        return;
    }
    GenericDelegator delegator = (GenericDelegator) application.getAttribute("delegator");
    DatabaseUtil du = DatabaseUtil.getDatabaseUtil(delegator);

    String itemCode = request.getParameter("itemCode");
    String warehouseCode = request.getParameter("warehouseCode");
    boolean onHandOnly = "Y".equals(request.getParameter("onHandOnly"));
    List rows = null;
    if ("query".equals(request.getParameter("action"))) {
        List conditions = new ArrayList();
        if (itemCode != null && itemCode.trim().length() > 0) {
            du.addToConditionString("WarehouseSerialNumber", "itemCode", itemCode, conditions, false);
        }
        if (warehouseCode != null && warehouseCode.trim().length() > 0) {
            du.addToConditionString("WarehouseSerialNumber", "warehouseCode", warehouseCode, conditions, false);
        }
        List orderBy = Arrays.asList(new String[] {"itemCode", "warehouseCode", "serialNumber"});
        List found = delegator.findByCondition("WarehouseSerialNumber",
                conditions.size() == 0 ? null : new EntityConditionList(conditions, EntityJoinOperator.AND), null, orderBy);
        rows = new ArrayList();
        for (Iterator it = found.iterator(); it.hasNext(); ) {
            WarehouseSerialNumberValue v = (WarehouseSerialNumberValue) it.next();
            if (!onHandOnly || v.getAsDouble("onHandQuantity") != 0) {
                rows.add(v);
            }
        }
    }
%><%@ include file="/WEB-INF/jspf/header.jspf" %>
<h1><%= h(pageTitle) %></h1>
<p><a href="<%= h(request.getContextPath()) %>/menu.jsp">Menu</a></p>
<form method="post" action="seriallotinv.jsp">
  <input type="hidden" name="action" value="query">
  <table class="form">
    <tr><td>Item code</td><td><input type="text" name="itemCode" value="<%= h(itemCode) %>"></td></tr>
    <tr><td>Warehouse</td><td><input type="text" name="warehouseCode" value="<%= h(warehouseCode) %>"></td></tr>
    <tr><td>Only numbers on hand</td><td><input type="checkbox" name="onHandOnly" value="Y"<%= onHandOnly ? " checked" : "" %>></td></tr>
    <tr><td></td><td><input type="submit" value="Find"></td></tr>
  </table>
</form>
<% if (rows != null) { %>
<p><%= rows.size() %> serial/lot numbers.</p>
<table class="results" id="serials" border="1" cellspacing="0" cellpadding="3">
<tr><th>Item</th><th>Warehouse</th><th>Serial/lot</th><th>Location</th><th>Received</th><th>Expires</th><th>Received qty</th><th>On hand</th><th>Available</th></tr>
<%   for (Iterator it = rows.iterator(); it.hasNext(); ) {
         WarehouseSerialNumberValue v = (WarehouseSerialNumberValue) it.next(); %>
<tr><td><%= h(v.get("itemCode")) %></td><td><%= h(v.get("warehouseCode")) %></td><td><%= h(v.getLotNumber()) %></td><td><%= h(v.get("location")) %></td>
    <td><%= h(JspFunctions.fmtDateD(v.getDate("receivedDate"), delegator)) %></td><td><%= h(JspFunctions.fmtDateD(v.getDate("expireDate"), delegator)) %></td>
    <td><%= h(v.get("receivedQuantity")) %></td><td><%= h(v.get("onHandQuantity")) %></td><td><%= h(Double.valueOf(v.getQuantityAvailable())) %></td></tr>
<%   } %>
</table>
<% } %>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
