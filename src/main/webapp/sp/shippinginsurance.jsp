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
  Shipping insurance (upsins), on the session bean "shipmentInsurance"
  (shipping.ShipmentHistoryPage): the shipments picked up from startDate to endDate, by warehouse
  and carrier when given, with the insurance each owes (ShipmentTrackingValue.getTotalInsurance:
  from the declared value and the warehouse carrier's multiplier and constant) and the total.
  The report (insuranceReport, set by the bean) is filed under report type "shippingInsurance".
--%><%
    String pageTitle = "Shipping Insurance";
    SessionInfo sessionInfo = (SessionInfo) session.getAttribute("sessionInfo");
    if (sessionInfo == null || sessionInfo.getOperator() == null) {
        response.sendRedirect(request.getContextPath() + "/login.jsp");
        return;
    }
    GenericDelegator delegator = (GenericDelegator) application.getAttribute("delegator");
%><jsp:useBean id="shipmentInsurance" class="com.fenvovex.shipping.ShipmentHistoryPage" scope="session"><% shipmentInsurance.setDelegator(delegator); %></jsp:useBean><%
    shipmentInsurance.setSessionInfo(sessionInfo);
    shipmentInsurance.saveArgs(request);

    String error = null;
    String startDate = request.getParameter("startDate");
    startDate = (startDate == null) ? "01/01/1900" : startDate.trim();
    String endDate = request.getParameter("endDate");
    endDate = (endDate == null) ? "12/31/2099" : endDate.trim();
    String warehouseCode = request.getParameter("warehouseCode");
    warehouseCode = (warehouseCode == null) ? "" : warehouseCode.trim();
    String carrierCode = request.getParameter("carrierCode");
    carrierCode = (carrierCode == null) ? "" : carrierCode.trim();
    List resultRows = null;
    List resultFields = new ArrayList();
    String reportBeanId = null;
    double totalInsurance = 0;

    if (request.getParameter("action") == null) {
        shipmentInsurance.setPageMode(shipmentInsurance.SHIPMENT_QUERY_MODE);
    } else if (DatabaseUtil.getAsDate(startDate) == null || DatabaseUtil.getAsDate(endDate) == null) {
        error = "Enter the pickup dates as MM/DD/YYYY.";
    } else {
        List conditions = new ArrayList();
        conditions.add(new EntityExpr("pickupDate", EntityOperator.GREATER_THAN_EQUAL_TO, new java.sql.Date(DatabaseUtil.getAsDate(startDate).getTime())));
        conditions.add(new EntityExpr("pickupDate", EntityOperator.LESS_THAN_EQUAL_TO, new java.sql.Date(DatabaseUtil.getAsDate(endDate).getTime())));
        if (warehouseCode.length() > 0) conditions.add(new EntityExpr("warehouseCode", EntityOperator.EQUALS, warehouseCode));
        if (carrierCode.length() > 0) conditions.add(new EntityExpr("carrierCode", EntityOperator.EQUALS, carrierCode));
        List orderBy = new ArrayList();
        orderBy.add("pickupDate");
        orderBy.add("divisionCode");
        orderBy.add("reference");
        orderBy.add("airTrackingNumber");
        List rows = new ArrayList();
        for (Iterator it = delegator.findByAnd("ShipmentTracking", conditions, orderBy).iterator(); it.hasNext(); ) {
            ShipmentTrackingValue t = (ShipmentTrackingValue) it.next();
            Map row = t.getAllFields();
            double insurance = t.getTotalInsurance();
            row.put("insuranceAmount", new Double(insurance));
            totalInsurance += insurance;
            rows.add(row);
        }
        shipmentInsurance.setCurrentList(rows);
        shipmentInsurance.setReportType("shippingInsurance");
        shipmentInsurance.setPageMode(shipmentInsurance.SHIPMENT_RESULTS_MODE);
        resultRows = shipmentInsurance.getCurrentList();
        reportBeanId = "shipmentInsurance";
        resultFields.add("divisionCode"); resultFields.add("reference"); resultFields.add("airTrackingNumber");
        resultFields.add("customerCode"); resultFields.add("warehouseCode"); resultFields.add("carrierCode");
        resultFields.add("pickupDate"); resultFields.add("declaredValue"); resultFields.add("insuranceAmount");
    }
%><%@ include file="/WEB-INF/jspf/header.jspf" %>
<h1><%= h(pageTitle) %></h1>
<p><a href="<%= h(request.getContextPath()) %>/menu.jsp">Menu</a></p>
<% if (error != null) { %><p class="error" id="error"><%= h(error) %></p><% } %>
<form method="post" action="shippinginsurance.jsp">
  <input type="hidden" name="action" value="query">
  <table class="form">
    <tr><td>Pickup date from</td><td><input type="text" name="startDate" value="<%= h(startDate) %>"></td></tr>
    <tr><td>Pickup date to</td><td><input type="text" name="endDate" value="<%= h(endDate) %>"></td></tr>
    <tr><td>Warehouse</td><td><input type="text" name="warehouseCode" value="<%= h(warehouseCode) %>"></td></tr>
    <tr><td>Carrier</td><td><input type="text" name="carrierCode" value="<%= h(carrierCode) %>"></td></tr>
    <tr><td></td><td><input type="submit" value="Run report"></td></tr>
  </table>
</form>
<% if (shipmentInsurance.getIsShipmentResultsMode() && reportBeanId != null) { %>
<p>Total insurance: <span id="totalInsurance"><%= h(new java.text.DecimalFormat("0.00").format(totalInsurance)) %></span></p>
<%@ include file="/WEB-INF/jspf/results.jspf" %>
<% } %>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
