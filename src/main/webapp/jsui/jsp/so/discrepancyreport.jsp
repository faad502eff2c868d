<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="true"
    import="java.util.ArrayList,
            java.util.Iterator,
            java.util.List,
            java.util.Map,
            org.ofbiz.entity.GenericDelegator,
            org.ofbiz.entity.condition.EntityExpr,
            org.ofbiz.entity.condition.EntityOperator,
            com.fenvovex.rules.BaseValue,
            com.fenvovex.util.DatabaseUtil,
            com.fenvovex.util.SessionInfo" %><%--
  Shipping discrepancy report, on the session bean "discrepancyReport"
  (shipping.ShipmentHistoryPage): the sales orders of startDate to endDate whose shipments were
  imported (service shippingImport stores the carrier freight and the internal charges on the
  order) and whose freight differs from that calculated freight, i.e. the orders the import
  reports as ordersWithDifference, where the freight already on the order was kept. The report
  (discrepancyReport) is filed under report type "discrepancyReport".
--%><%
    String pageTitle = "Shipping Discrepancy Report";
    SessionInfo sessionInfo = (SessionInfo) session.getAttribute("sessionInfo");
    if (sessionInfo == null || sessionInfo.getOperator() == null) {
        response.sendRedirect(request.getContextPath() + "/login.jsp");
        return;
    }
    GenericDelegator delegator = (GenericDelegator) application.getAttribute("delegator");
%><jsp:useBean id="discrepancyReport" class="com.fenvovex.shipping.ShipmentHistoryPage" scope="session"><% discrepancyReport.setDelegator(delegator); %></jsp:useBean><%
    discrepancyReport.setSessionInfo(sessionInfo);
    discrepancyReport.saveArgs(request);
    discrepancyReport.setReportFileName("discrepancyReport.jasper");

    String error = null;
    String startDate = request.getParameter("startDate");
    startDate = (startDate == null) ? "01/01/1900" : startDate.trim();
    String endDate = request.getParameter("endDate");
    endDate = (endDate == null) ? "12/31/2099" : endDate.trim();
    List resultRows = null;
    List resultFields = new ArrayList();
    String reportBeanId = null;

    if (request.getParameter("action") == null) {
        discrepancyReport.setPageMode(discrepancyReport.SHIPMENT_QUERY_MODE);
    } else if (DatabaseUtil.getAsDate(startDate) == null || DatabaseUtil.getAsDate(endDate) == null) {
        error = "Enter the order dates as MM/DD/YYYY.";
    } else {
        List conditions = new ArrayList();
        conditions.add(new EntityExpr("orderDate", EntityOperator.GREATER_THAN_EQUAL_TO, new java.sql.Date(DatabaseUtil.getAsDate(startDate).getTime())));
        conditions.add(new EntityExpr("orderDate", EntityOperator.LESS_THAN_EQUAL_TO, new java.sql.Date(DatabaseUtil.getAsDate(endDate).getTime())));
        conditions.add(new EntityExpr("carrierFreight", EntityOperator.NOT_EQUAL, null));
        List orderBy = new ArrayList();
        orderBy.add("divisionCode");
        orderBy.add("orderCode");
        List rows = new ArrayList();
        for (Iterator it = delegator.findByAnd("SalesOrderHeader", conditions, orderBy).iterator(); it.hasNext(); ) {
            BaseValue order = (BaseValue) it.next();
            double freight = order.getAsDouble("freightAmount");
            double calculated = order.getAsDouble("carrierFreight") + order.getAsDouble("internalFreight");
            if (Math.round(freight * 100) == Math.round(calculated * 100)) continue;
            Map row = new java.util.HashMap();
            row.put("divisionCode", order.get("divisionCode"));
            row.put("orderCode", order.get("orderCode"));
            row.put("customerCode", order.get("customerCode"));
            row.put("orderDate", order.get("orderDate"));
            row.put("freightAmount", order.get("freightAmount"));
            row.put("carrierFreight", order.get("carrierFreight"));
            row.put("internalFreight", order.get("internalFreight"));
            row.put("calculatedFreightAmount", new Double(Math.round(calculated * 100) / 100.0));
            row.put("difference", new Double(Math.round((freight - calculated) * 100) / 100.0));
            rows.add(row);
        }
        discrepancyReport.setCurrentList(rows);
        discrepancyReport.setReportType("discrepancyReport");
        discrepancyReport.setPageMode(discrepancyReport.SHIPMENT_RESULTS_MODE);
        resultRows = discrepancyReport.getCurrentList();
        reportBeanId = "discrepancyReport";
        resultFields.add("divisionCode"); resultFields.add("orderCode"); resultFields.add("customerCode");
        resultFields.add("orderDate"); resultFields.add("freightAmount"); resultFields.add("carrierFreight");
        resultFields.add("internalFreight"); resultFields.add("calculatedFreightAmount"); resultFields.add("difference");
    }
%><%@ include file="/WEB-INF/jspf/header.jspf" %>
<h1><%= h(pageTitle) %></h1>
<p><a href="<%= h(request.getContextPath()) %>/menu.jsp">Menu</a></p>
<% if (error != null) { %><p class="error" id="error"><%= h(error) %></p><% } %>
<form method="post" action="discrepancyreport.jsp">
  <input type="hidden" name="action" value="query">
  <table class="form">
    <tr><td>Order date from</td><td><input type="text" name="startDate" value="<%= h(startDate) %>"></td></tr>
    <tr><td>Order date to</td><td><input type="text" name="endDate" value="<%= h(endDate) %>"></td></tr>
    <tr><td></td><td><input type="submit" value="Run report"></td></tr>
  </table>
</form>
<% if (discrepancyReport.getIsShipmentResultsMode() && reportBeanId != null) { %>
<%@ include file="/WEB-INF/jspf/results.jspf" %>
<% } %>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
