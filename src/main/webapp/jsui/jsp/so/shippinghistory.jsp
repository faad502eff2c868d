<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="true"
    import="java.util.ArrayList,
            java.util.Iterator,
            java.util.List,
            java.util.Map,
            org.ofbiz.entity.GenericDelegator,
            org.ofbiz.entity.condition.EntityExpr,
            org.ofbiz.entity.condition.EntityOperator,
            com.fenvovex.rules.ShipmentTrackingValue,
            com.fenvovex.util.DatabaseUtil,
            com.fenvovex.util.SessionInfo" %><%--
  Shipping history file search (ups200), on the session bean "shipmentHistory"
  (shipping.ShipmentHistoryPage): the shipments (ShipmentTracking) picked up from startDate to
  endDate, narrowed by customer, order and tracking number, with their freight, declared value
  and insurance; the report (insuranceReport, set by the bean) is filed under report type "shippingHistory".
--%><%
    String pageTitle = "Shipping History";
    SessionInfo sessionInfo = (SessionInfo) session.getAttribute("sessionInfo");
    if (sessionInfo == null || sessionInfo.getOperator() == null) {
        response.sendRedirect(request.getContextPath() + "/login.jsp");
        return;
    }
    GenericDelegator delegator = (GenericDelegator) application.getAttribute("delegator");
%><jsp:useBean id="shipmentHistory" class="com.fenvovex.shipping.ShipmentHistoryPage" scope="session"><% shipmentHistory.setDelegator(delegator); %></jsp:useBean><%
    shipmentHistory.setSessionInfo(sessionInfo);
    shipmentHistory.saveArgs(request);

    String error = null;
    String startDate = request.getParameter("startDate");
    startDate = (startDate == null) ? "01/01/1900" : startDate.trim();
    String endDate = request.getParameter("endDate");
    endDate = (endDate == null) ? "12/31/2099" : endDate.trim();
    String customerCode = request.getParameter("customerCode");
    customerCode = (customerCode == null) ? "" : customerCode.trim();
    String orderCode = request.getParameter("orderCode");
    orderCode = (orderCode == null) ? "" : orderCode.trim();
    String trackingNumber = request.getParameter("trackingNumber");
    trackingNumber = (trackingNumber == null) ? "" : trackingNumber.trim();
    List resultRows = null;
    List resultFields = new ArrayList();
    String reportBeanId = null;

    if (request.getParameter("action") == null) {
        shipmentHistory.setPageMode(shipmentHistory.SHIPMENT_QUERY_MODE);
    } else if (DatabaseUtil.getAsDate(startDate) == null || DatabaseUtil.getAsDate(endDate) == null) {
        error = "Enter the pickup dates as MM/DD/YYYY.";
    } else {
        List conditions = new ArrayList();
        conditions.add(new EntityExpr("pickupDate", EntityOperator.GREATER_THAN_EQUAL_TO, new java.sql.Date(DatabaseUtil.getAsDate(startDate).getTime())));
        conditions.add(new EntityExpr("pickupDate", EntityOperator.LESS_THAN_EQUAL_TO, new java.sql.Date(DatabaseUtil.getAsDate(endDate).getTime())));
        if (customerCode.length() > 0) conditions.add(new EntityExpr("customerCode", EntityOperator.EQUALS, customerCode));
        if (orderCode.length() > 0) conditions.add(new EntityExpr("reference", EntityOperator.EQUALS, orderCode));
        if (trackingNumber.length() > 0) conditions.add(new EntityExpr("airTrackingNumber", EntityOperator.EQUALS, trackingNumber));
        List orderBy = new ArrayList();
        orderBy.add("pickupDate");
        orderBy.add("divisionCode");
        orderBy.add("reference");
        orderBy.add("airTrackingNumber");
        List rows = new ArrayList();
        for (Iterator it = delegator.findByAnd("ShipmentTracking", conditions, orderBy).iterator(); it.hasNext(); ) {
            ShipmentTrackingValue t = (ShipmentTrackingValue) it.next();
            Map row = t.getAllFields();
            row.put("insuranceAmount", new Double(t.getTotalInsurance()));
            rows.add(row);
        }
        shipmentHistory.setCurrentList(rows);
        shipmentHistory.setReportType("shippingHistory");
        shipmentHistory.setPageMode(shipmentHistory.SHIPMENT_RESULTS_MODE);
        resultRows = shipmentHistory.getCurrentList();
        reportBeanId = "shipmentHistory";
        resultFields.add("divisionCode"); resultFields.add("reference"); resultFields.add("airTrackingNumber");
        resultFields.add("customerCode"); resultFields.add("carrierCode"); resultFields.add("serviceType");
        resultFields.add("pickupDate"); resultFields.add("totalShipCharge"); resultFields.add("declaredValue");
        resultFields.add("insuranceAmount");
    }
%><%@ include file="/WEB-INF/jspf/header.jspf" %>
<h1><%= h(pageTitle) %></h1>
<p><a href="<%= h(request.getContextPath()) %>/menu.jsp">Menu</a></p>
<% if (error != null) { %><p class="error" id="error"><%= h(error) %></p><% } %>
<form method="post" action="shippinghistory.jsp">
  <input type="hidden" name="action" value="query">
  <table class="form">
    <tr><td>Pickup date from</td><td><input type="text" name="startDate" value="<%= h(startDate) %>"></td></tr>
    <tr><td>Pickup date to</td><td><input type="text" name="endDate" value="<%= h(endDate) %>"></td></tr>
    <tr><td>Customer</td><td><input type="text" name="customerCode" value="<%= h(customerCode) %>"></td></tr>
    <tr><td>Order</td><td><input type="text" name="orderCode" value="<%= h(orderCode) %>"></td></tr>
    <tr><td>Tracking number</td><td><input type="text" name="trackingNumber" value="<%= h(trackingNumber) %>"></td></tr>
    <tr><td></td><td><input type="submit" value="Search"></td></tr>
  </table>
</form>
<% if (shipmentHistory.getIsShipmentResultsMode() && reportBeanId != null) { %>
<%@ include file="/WEB-INF/jspf/results.jspf" %>
<% } %>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
