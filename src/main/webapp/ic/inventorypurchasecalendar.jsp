<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="true"
    import="java.util.ArrayList,
            java.util.List,
            java.util.Map,
            org.ofbiz.base.util.UtilMisc,
            org.ofbiz.entity.GenericDelegator,
            org.ofbiz.entity.condition.EntityExpr,
            org.ofbiz.entity.condition.EntityOperator,
            com.fenvovex.page.ic.InventoryPurchaseCalendarPage,
            com.fenvovex.rules.InventoryPOCalendarViewValue,
            com.fenvovex.util.SessionInfo" %><%--
  Inventory purchase calendar (sbcipc, sbcipca): for each item (or item and warehouse) with stock
  on open purchase orders, the stock on hand against the use per month over the last twelve
  months, shown as four asterisks per month of supply across the next twelve months, the open
  purchase order lines with the months their quantity covers, and the report.
--%><%
    String pageTitle = "Inventory Purchase Calendar";
    SessionInfo sessionInfo = (SessionInfo) session.getAttribute("sessionInfo");
    if (sessionInfo == null || sessionInfo.getOperator() == null) {
        response.sendRedirect(request.getContextPath() + "/login.jsp");
        return;
    }
    GenericDelegator delegator = (GenericDelegator) application.getAttribute("delegator");
%><jsp:useBean id="inventoryPurchaseCalendar" class="com.fenvovex.page.ic.InventoryPurchaseCalendarPage" scope="session"><% inventoryPurchaseCalendar.setDelegator(delegator); %></jsp:useBean><%
    inventoryPurchaseCalendar.setSessionInfo(sessionInfo);
    inventoryPurchaseCalendar.saveArgs(request);

    String[] names = {"warehouseCode", "itemCode", "vendorCode", "merchandiseClassCode"};
    String[] values = new String[names.length];
    for (int i = 0; i < names.length; i++) {
        String v = request.getParameter(names[i]);
        values[i] = v == null ? "" : v.trim().toUpperCase();
    }
    boolean byWarehouse = "Y".equals(request.getParameter("byWarehouse"));
    List summary = null;
    List details = null;
    String[] monthNames = null;
    String reportBeanId = null;

    if (request.getParameter("action") != null) {
        List conditions = new ArrayList();
        List queryParams = new ArrayList();
        conditions.add(new EntityExpr("quantityDue", EntityOperator.GREATER_THAN, new Double(0)));
        conditions.add(new EntityExpr("lineType", EntityOperator.EQUALS, "S"));
        if (values[0].length() > 0) {
            conditions.add(new EntityExpr("warehouseCode", EntityOperator.EQUALS, values[0]));
            queryParams.add("Warehouse " + values[0]);
        }
        if (values[1].length() > 0) {
            conditions.add(new EntityExpr("itemCode", EntityOperator.LIKE, values[1] + "%"));
            queryParams.add("Item " + values[1] + "*");
        }
        if (values[2].length() > 0) {
            conditions.add(new EntityExpr("vendorCode", EntityOperator.EQUALS, values[2]));
            queryParams.add("Vendor " + values[2]);
        }
        if (values[3].length() > 0) {
            conditions.add(new EntityExpr("merchandiseClassCode", EntityOperator.EQUALS, values[3]));
            queryParams.add("Merchandise class " + values[3]);
        }
        List orderBy = byWarehouse ? UtilMisc.toList("itemCode", "warehouseCode", "poCode") : UtilMisc.toList("itemCode", "poCode");
        List raw = inventoryPurchaseCalendar.getFilteredRawList(delegator.findByAnd("InventoryPOCalendarView", conditions, orderBy));
        inventoryPurchaseCalendar.setQuerySet(queryParams);
        inventoryPurchaseCalendar.setOrderBySet(orderBy);
        inventoryPurchaseCalendar.setIfGroupByWarehouse(byWarehouse);
        inventoryPurchaseCalendar.createGroupSummaryList(raw);
        inventoryPurchaseCalendar.createCalendarMonthAndYear();
        if (byWarehouse) {
            inventoryPurchaseCalendar.createSummarizedListByWarehouseItem();
        } else {
            inventoryPurchaseCalendar.createSummarizedListByItem();
        }
        details = inventoryPurchaseCalendar.computeNumberOfAster(raw);
        summary = inventoryPurchaseCalendar.getSummarizedListByItem();
        monthNames = inventoryPurchaseCalendar.getCalendarMonthName();
        inventoryPurchaseCalendar.setCurrentList(summary);
        inventoryPurchaseCalendar.setReportFile();
        reportBeanId = "inventoryPurchaseCalendar";
    }
%><%@ include file="/WEB-INF/jspf/header.jspf" %>
<h1><%= h(pageTitle) %></h1>
<p><a href="<%= h(request.getContextPath()) %>/menu.jsp">Menu</a></p>
<form method="post" action="inventorypurchasecalendar.jsp">
  <input type="hidden" name="action" value="query">
  <table class="form">
    <tr><td>Warehouse</td><td><input type="text" name="warehouseCode" value="<%= h(values[0]) %>"></td></tr>
    <tr><td>Item code begins</td><td><input type="text" name="itemCode" value="<%= h(values[1]) %>"></td></tr>
    <tr><td>Vendor</td><td><input type="text" name="vendorCode" value="<%= h(values[2]) %>"></td></tr>
    <tr><td>Merchandise class</td><td><input type="text" name="merchandiseClassCode" value="<%= h(values[3]) %>"></td></tr>
    <tr><td></td><td><label><input type="checkbox" name="byWarehouse" value="Y"<%= byWarehouse ? " checked" : "" %>> By warehouse</label></td></tr>
    <tr><td></td><td><input type="submit" value="Show calendar"></td></tr>
  </table>
</form>
<% if (summary != null) {
       if (summary.isEmpty()) { %>
<p id="noRecords">No records.</p>
<%     } else { %>
<table class="results" id="calendar" border="1" cellspacing="0" cellpadding="3">
<tr><th>Item</th><th>Warehouse</th><th>Description</th><th>UOM</th><th>On hand</th><th>Use/month</th><th>Months on hand</th><th>On order</th>
<% for (int m = 0; m < 12; m++) { %><th><%= h(monthNames[m]) %></th><% } %></tr>
<% for (int i = 0; i < summary.size(); i++) {
       Map row = (Map) summary.get(i);
       String[] asters = (String[]) row.get("monthOfAsters"); %>
<tr><td><%= h(row.get("itemCode")) %></td><td><%= h(byWarehouse ? row.get("warehouseCode") : "") %></td><td><%= h(row.get("itemDescription")) %></td><%
   %><td><%= h(row.get("unitOfMeasure")) %></td><td><%= h(row.get("totalOnHand")) %></td><td><%= h(row.get("totalUsePerMonth")) %></td><%
   %><td><%= h(row.get("currentMonthOnHand")) %></td><td><%= h(row.get("onOrder")) %></td><%
   for (int m = 0; m < 12; m++) { %><td><%= h(asters == null ? "" : asters[m]) %></td><% } %></tr>
<% } %>
</table>
<h2>Open purchase orders</h2>
<table class="results" id="orders" border="1" cellspacing="0" cellpadding="3">
<tr><th>Item</th><th>PO</th><th>Line</th><th>Warehouse</th><th>Due</th><th>Expected</th><th>First month</th><th>Months</th></tr>
<% for (int i = 0; i < details.size(); i++) {
       InventoryPOCalendarViewValue d = (InventoryPOCalendarViewValue) details.get(i);
       int start = d.getAsterStartIndex(); %>
<tr><td><%= h(d.get("itemCode")) %></td><td><%= h(d.getLong("poCode")) %></td><td><%= h(d.get("poLineNumber")) %></td><%
   %><td><%= h(d.get("warehouseCode")) %></td><td><%= h(d.get("quantityDue")) %></td><td><%= h(d.getExpectedDate()) %></td><%
   %><td><%= h(monthNames[Math.min(11, start / 4)]) %></td><td><%= h(new Double(d.getAsterLength() / 4.0)) %></td></tr>
<% } %>
</table>
<%     }
       String rptBase = request.getContextPath() + "/rpt/" + reportBeanId; %>
<p class="reports">Report: <a href="<%= h(rptBase) %>.pdf">PDF</a> | <a href="<%= h(rptBase) %>.csv">CSV</a></p>
<% } %>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
