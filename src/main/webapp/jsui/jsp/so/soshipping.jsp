<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="true"
    import="java.util.ArrayList,
            java.util.HashMap,
            java.util.List,
            java.util.Map,
            org.ofbiz.base.util.UtilMisc,
            org.ofbiz.entity.GenericDelegator,
            org.ofbiz.service.LocalDispatcher,
            com.fenvovex.rules.BaseValue,
            com.fenvovex.rules.CompanyInfo,
            com.fenvovex.rules.SalesOrderHeaderValue,
            com.fenvovex.rules.ShipmentTrackingValue,
            com.fenvovex.shipping.RatedShipment,
            com.fenvovex.shipping.ShippingRates,
            com.fenvovex.shipping.ShippingService,
            com.fenvovex.shipping.ShippingServiceFactory,
            com.fenvovex.shipping.fedex.FedExShippingService,
            com.fenvovex.util.Address,
            com.fenvovex.util.SessionInfo" %><%--
  Shipping export (ups010): writes the ShipmentExport row of a sales order (service
  shippingExport) from which the carrier's shipping system takes the ship-to name and address,
  ship via and service code; a second export of the same order refreshes its row.
  An order whose ship via is an integrated shipper (a Carrier row) ships from here through the
  carrier's service (ShippingServiceFactory): package makes its packages (ShipmentTracking rows,
  SalesOrderHeaderValue.packageOrder), rate asks the carrier's rates, validate checks the ship-to
  address (and the packages with the carrier), ship sends the packages (tracking numbers and labels
  stored on them), cancel removes a package (or call tag), call tag schedules the pickup of a
  shipped package, track answers a tracking number.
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

    String trackingNumber = request.getParameter("trackingNumber");
    trackingNumber = (trackingNumber == null) ? "" : trackingNumber.trim();
    String action = request.getParameter("action");
    SalesOrderHeaderValue shipOrder = null;
    List rates = null;
    List addresses = null;
    List tracked = null;
    if (action != null && !"export".equals(action)) {
        if (divisionCode.length() > 0 && orderCode.length() > 0) {
            shipOrder = (SalesOrderHeaderValue) delegator.findByPrimaryKey("SalesOrderHeader",
                    UtilMisc.toMap("divisionCode", divisionCode, "orderCode", orderCode));
        }
        ShippingService service = null;
        if (shipOrder == null) {
            error = "Sales order " + divisionCode + "-" + orderCode + " is not on file.";
        } else if (shipOrder.getShipVia() == null || !shipOrder.getShipVia().isIntegratedShipper()
                || (service = ShippingServiceFactory.getShippingService(shipOrder)) == null) {
            error = "Sales order " + divisionCode + "-" + orderCode + " is not shipped by an integrated shipper: export it.";
        } else {
            if (service instanceof FedExShippingService) {
                ((FedExShippingService) service).labelPath = CompanyInfo.getCompanyInfo(delegator).getTempFolder();
                new java.io.File(((FedExShippingService) service).labelPath).mkdirs();
            }
            ShipmentTrackingValue shipment = trackingNumber.length() == 0 ? null : shipOrder.getShipmentByTrackingNumber(trackingNumber);
            try {
                if ("package".equals(action)) {
                    Map args = new HashMap();
                    args.put("pickupDate", new java.sql.Date(System.currentTimeMillis()));
                    args.put("rateType", service.getRateType());
                    info = shipOrder.packageOrder(args).size() + " package(s) on the order.";
                } else if ("rate".equals(action)) {
                    ShippingRates shippingRates = shipOrder.getShippingRates(true);
                    rates = shippingRates == null ? new ArrayList() : shippingRates.getRatedShipments();
                    if (rates.isEmpty()) error = "The carrier gave no rates for the order.";
                } else if ("validate".equals(action)) {
                    if (!shipOrder.getCanValidateAddress()) {
                        error = "The order's carrier " + service.getCarrierCode() + " is not set up to ship from its warehouse.";
                    } else {
                        addresses = shipOrder.getValidatedAddresses();
                        info = addresses == null || addresses.isEmpty() ? "The ship-to address is valid." : "The carrier suggests other addresses.";
                        try {
                            if (!shipOrder.getShipments().isEmpty() && !service.validateShipments(shipOrder)) info += " The packages are not valid with the carrier.";
                        } catch (UnsupportedOperationException e) {
                            // the carrier checks the packages only when they ship
                        }
                    }
                } else if ("ship".equals(action)) {
                    if (shipOrder.getUnProcessedPackages().isEmpty()) {
                        error = "The order has no packages to ship: package it first.";
                    } else if (service.createShipments(shipOrder)) {
                        info = "Sales order " + divisionCode + "-" + orderCode + " shipped.";
                    } else {
                        error = "The carrier did not ship the order.";
                    }
                } else if ("cancel".equals(action)) {
                    if (shipment == null) {
                        error = "Tracking number " + trackingNumber + " is not a package of the order.";
                    } else if (shipment.getIsCallTag() ? service.cancelCallTag(shipOrder, trackingNumber) : service.cancelShipment(shipOrder, trackingNumber)) {
                        info = "Package " + trackingNumber + " cancelled.";
                    } else {
                        error = "Package " + trackingNumber + " was not cancelled.";
                    }
                } else if ("calltag".equals(action)) {
                    if (shipment == null || !shipment.getIsShipment() || !shipment.getIsProcessed()) {
                        error = "Tracking number " + trackingNumber + " is not a shipped package of the order.";
                    } else {
                        java.util.Calendar pickup = java.util.Calendar.getInstance();
                        pickup.add(java.util.Calendar.DAY_OF_YEAR, 1);
                        Map args = new HashMap();
                        args.put("recordType", ShippingService.CALLTAG);
                        args.put("sequenceNumber", Long.valueOf(-1));
                        args.put("packageMap", UtilMisc.toMap("weight", shipment.get("weight"), "length", shipment.get("length"),
                                "width", shipment.get("width"), "height", shipment.get("height")));
                        args.put("pickupDate", new java.sql.Date(pickup.getTimeInMillis()));
                        pickup.add(java.util.Calendar.DAY_OF_YEAR, 5);
                        args.put("expireDate", new java.sql.Date(pickup.getTimeInMillis()));
                        args.put("reference", trackingNumber);
                        shipOrder.createOrUpdateTrackingRecord(args);
                        if (service.createCallTag(shipOrder)) {
                            info = "Call tag made for package " + trackingNumber + ".";
                        } else {
                            error = "The carrier did not make the call tag.";
                        }
                    }
                } else if ("track".equals(action)) {
                    tracked = service.trackShipment(trackingNumber);
                    if (tracked.isEmpty()) error = "Tracking number " + trackingNumber + " is not known.";
                }
            } catch (UnsupportedOperationException e) {
                error = "The carrier " + service.getCarrierCode() + " does not " + action + " from here.";
            }
        }
    }

    if ("export".equals(action)) {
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
  <table class="form">
    <tr><td>Division</td><td><input type="text" name="divisionCode" value="<%= h(divisionCode) %>"></td></tr>
    <tr><td>Order</td><td><input type="text" name="orderCode" value="<%= h(orderCode) %>"></td></tr>
    <tr><td>Tracking number</td><td><input type="text" name="trackingNumber" value="<%= h(trackingNumber) %>"> (cancel, call tag, track)</td></tr>
    <tr><td></td><td><button type="submit" name="action" value="export">Export</button>
<% String[][] shipActions = {{"package", "Package"}, {"rate", "Rate"}, {"validate", "Validate address"}, {"ship", "Ship"},
       {"cancel", "Cancel package"}, {"calltag", "Call tag"}, {"track", "Track"}};
   for (int ai = 0; ai < shipActions.length; ai++) { %>
      <button type="submit" name="action" value="<%= shipActions[ai][0] %>"><%= shipActions[ai][1] %></button>
<% } %></td></tr>
  </table>
</form>
<% if (rates != null && !rates.isEmpty()) { %>
<h2>Rates</h2>
<table class="results" id="rates" border="1" cellspacing="0" cellpadding="3">
<tr><th>Service</th><th>Carrier charges</th><th>Our charges</th><th>Total</th></tr>
<% for (int ri = 0; ri < rates.size(); ri++) { RatedShipment rs = (RatedShipment) rates.get(ri); %>
<tr><td><%= h(rs.getServiceCode()) %></td><td><%= h(String.format("%.2f", rs.getCarrierCharges())) %></td>
<td><%= h(String.format("%.2f", rs.getNonCarrierCharges())) %></td><td><%= h(String.format("%.2f", rs.getTotalCharges())) %></td></tr>
<% } %>
</table>
<% } %>
<% if (addresses != null && !addresses.isEmpty()) { %>
<h2>Suggested addresses</h2>
<table class="results" id="addresses" border="1" cellspacing="0" cellpadding="3">
<% for (int ri = 0; ri < addresses.size(); ri++) { Address ad = (Address) addresses.get(ri); %>
<tr><td><%= h(ad.getAddress3()) %></td><td><%= h(ad.getCity()) %></td><td><%= h(ad.getState()) %></td><td><%= h(ad.getZip()) %></td></tr>
<% } %>
</table>
<% } %>
<% if (tracked != null && !tracked.isEmpty()) { %>
<h2>Tracking <%= h(trackingNumber) %></h2>
<table class="results" id="tracked" border="1" cellspacing="0" cellpadding="3">
<tr><th>Order</th><th>Customer</th><th>Service</th><th>Picked up</th><th>Expected</th><th>Weight</th><th>Charge</th><th>Closed</th><th>Invoice</th></tr>
<% for (int ri = 0; ri < tracked.size(); ri++) { BaseValue t = (BaseValue) tracked.get(ri); %>
<tr><td><%= h(t.get("divisionCode")) %>-<%= h(t.get("reference")) %></td><td><%= h(t.get("customerCode")) %></td><td><%= h(t.get("serviceType")) %></td>
<td><%= h(t.get("pickupDate")) %></td><td><%= h(t.get("expectedDate")) %></td><td><%= h(t.get("weight")) %></td><td><%= h(t.get("totalShipCharge")) %></td>
<td><%= h(t.get("shippingCloseId")) %></td><td><%= h(t.get("invoiceCode")) %></td></tr>
<% } %>
</table>
<% } %>
<% if (shipOrder != null) { List packages = shipOrder.getShipments(); %>
<h2>Packages of order <%= h(divisionCode) %>-<%= h(orderCode) %></h2>
<table class="results" id="packages" border="1" cellspacing="0" cellpadding="3">
<tr><th>Seq</th><th>Type</th><th>Tracking number</th><th>Weight</th><th>Size</th><th>Charge</th><th>Expected</th><th>Label</th><th>Carrier feedback</th></tr>
<% for (int ri = 0; ri < packages.size(); ri++) { ShipmentTrackingValue p = (ShipmentTrackingValue) packages.get(ri); List labels = p.getAllMyDocuments(); %>
<tr><td><%= h(p.get("sequenceNumber")) %></td><td><%= h(p.getRecordType()) %></td><td class="trackingNumber"><%= h(p.get("airTrackingNumber")) %></td>
<td><%= h(p.get("weight")) %></td><td><%= h(p.get("length")) %> x <%= h(p.get("width")) %> x <%= h(p.get("height")) %></td>
<td><%= h(p.get("totalShipCharge")) %></td><td><%= h(p.get("expectedDate")) %></td>
<td><% for (int li = 0; li < labels.size(); li++) { BaseValue doc = (BaseValue) labels.get(li); %><a href="<%= h(request.getContextPath()) %>/documentStoreContentServlet?documentId=<%= h(doc.get("documentId")) %>">Label</a> <% } %></td>
<td><%= h(p.get("carrierFeedback")) %></td></tr>
<% } %>
</table>
<% } %>
<h2>Exported orders</h2>
<%@ include file="/WEB-INF/jspf/results.jspf" %>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
