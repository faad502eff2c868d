<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="true"
    import="java.util.ArrayList,
            java.util.Iterator,
            java.util.List,
            org.ofbiz.base.util.UtilMisc,
            org.ofbiz.entity.GenericDelegator,
            org.ofbiz.entity.condition.EntityExpr,
            org.ofbiz.entity.condition.EntityOperator,
            com.fenvovex.rules.ShipmentTrackingValue,
            com.fenvovex.util.SessionInfo" %><%--
  Shipping update (ups030): the shipments of a warehouse and carrier with no pickup record yet
  are put on the manifest (ShipmentTrackingValue.manifestUpdate): each gets the business date as
  pickup date and the warehouse carrier's next pickup number.
--%><%
    String pageTitle = "Shipping Update";
    SessionInfo sessionInfo = (SessionInfo) session.getAttribute("sessionInfo");
    if (sessionInfo == null || sessionInfo.getOperator() == null) {
        response.sendRedirect(request.getContextPath() + "/login.jsp");
        return;
    }
    GenericDelegator delegator = (GenericDelegator) application.getAttribute("delegator");

    String info = null;
    String warehouseCode = request.getParameter("warehouseCode");
    warehouseCode = (warehouseCode == null) ? "" : warehouseCode.trim();
    String carrierCode = request.getParameter("carrierCode");
    carrierCode = (carrierCode == null) ? "" : carrierCode.trim();

    List conditions = new ArrayList();
    conditions.add(new EntityExpr("pickupRecord", EntityOperator.EQUALS, null));
    if (warehouseCode.length() > 0) conditions.add(new EntityExpr("warehouseCode", EntityOperator.EQUALS, warehouseCode));
    if (carrierCode.length() > 0) conditions.add(new EntityExpr("carrierCode", EntityOperator.EQUALS, carrierCode));
    List orderBy = UtilMisc.toList("divisionCode", "reference", "airTrackingNumber");

    if ("update".equals(request.getParameter("action"))) {
        int updated = 0;
        for (Iterator it = delegator.findByAnd("ShipmentTracking", conditions, orderBy).iterator(); it.hasNext(); ) {
            ShipmentTrackingValue t = (ShipmentTrackingValue) it.next();
            t.manifestUpdate();
            if (t.get("pickupRecord") != null) updated++;
        }
        info = updated + " shipment(s) updated.";
    }

    List resultRows = delegator.findByAnd("ShipmentTracking", conditions, orderBy);
    List resultFields = new ArrayList();
    resultFields.add("divisionCode"); resultFields.add("reference"); resultFields.add("airTrackingNumber");
    resultFields.add("customerCode"); resultFields.add("warehouseCode"); resultFields.add("carrierCode");
    resultFields.add("pickupDate"); resultFields.add("totalShipCharge");
    String reportBeanId = null;
%><%@ include file="/WEB-INF/jspf/header.jspf" %>
<h1><%= h(pageTitle) %></h1>
<p><a href="<%= h(request.getContextPath()) %>/menu.jsp">Menu</a></p>
<% if (info != null) { %><p class="info" id="info"><%= h(info) %></p><% } %>
<form method="post" action="shippingupdate.jsp">
  <table class="form">
    <tr><td>Warehouse</td><td><input type="text" name="warehouseCode" value="<%= h(warehouseCode) %>"></td></tr>
    <tr><td>Carrier</td><td><input type="text" name="carrierCode" value="<%= h(carrierCode) %>"></td></tr>
    <tr><td></td><td><input type="submit" value="Show"> <button type="submit" name="action" value="update">Update</button></td></tr>
  </table>
</form>
<h2>Shipments not on a manifest</h2>
<%@ include file="/WEB-INF/jspf/results.jspf" %>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
