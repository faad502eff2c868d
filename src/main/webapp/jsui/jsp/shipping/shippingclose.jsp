<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="true"
    import="java.util.ArrayList,
            java.util.List,
            java.util.Map,
            org.ofbiz.base.util.UtilMisc,
            org.ofbiz.entity.GenericDelegator,
            com.fenvovex.rules.BaseValue,
            com.fenvovex.rules.CompanyInfo,
            com.fenvovex.shipping.ShippingService,
            com.fenvovex.shipping.ShippingServiceFactory,
            com.fenvovex.shipping.fedex.FedExShippingService,
            com.fenvovex.util.SessionInfo" %><%--
  Shipping close (ups020): closes the day's shipments of a carrier. The carrier's close
  (ShippingService.close, FedEx ground close with its manifest stored as documents) runs with the
  credentials of the warehouse carrier (or the carrier); when it succeeds, the day's tracking
  rows of the carrier that are not closed yet are linked to a new ShippingClose row
  (ShippingService.internalClose) with the manifests. A carrier without its own close (UPS)
  closes only here.
--%><%
    String pageTitle = "Shipping Close";
    SessionInfo sessionInfo = (SessionInfo) session.getAttribute("sessionInfo");
    if (sessionInfo == null || sessionInfo.getOperator() == null) {
        response.sendRedirect(request.getContextPath() + "/login.jsp");
        return;
    }
    GenericDelegator delegator = (GenericDelegator) application.getAttribute("delegator");

    String error = null;
    String info = null;
    String carrierCode = request.getParameter("carrierCode");
    carrierCode = (carrierCode == null) ? "" : carrierCode.trim();
    String warehouseCode = request.getParameter("warehouseCode");
    warehouseCode = (warehouseCode == null) ? "" : warehouseCode.trim();

    if ("close".equals(request.getParameter("action"))) {
        ShippingService ss = carrierCode.length() == 0 ? null : ShippingServiceFactory.getShippingService(delegator, carrierCode);
        if (ss == null) {
            error = "Carrier " + carrierCode + " has no shipping service to close.";
        } else {
            BaseValue creds = (BaseValue) delegator.findByPrimaryKey("WarehouseCarrier", UtilMisc.toMap("warehouseCode", warehouseCode, "carrierCode", carrierCode));
            if (creds == null || creds.getStringBlankIfNull("accountNumber").length() == 0) {
                creds = (BaseValue) delegator.findByPrimaryKey("Carrier", UtilMisc.toMap("carrierCode", carrierCode));
            }
            ss.setCredentials(creds);
            if (ss instanceof FedExShippingService) {
                ((FedExShippingService) ss).labelPath = CompanyInfo.getCompanyInfo(delegator).getTempFolder();
                new java.io.File(((FedExShippingService) ss).labelPath).mkdirs();
            }
            String closeError = "";
            List documents = new ArrayList();
            try {
                Map carrierClose = ss.close(sessionInfo.getOperator());
                closeError = (String) carrierClose.get("closeError");
                documents = (List) carrierClose.get("documents");
            } catch (UnsupportedOperationException e) {
                // the carrier has no close of its own
            }
            if (closeError != null && closeError.length() > 0) {
                error = "The carrier did not close: " + closeError;
            } else {
                Map closed = ss.internalClose(sessionInfo.getOperator(), documents);
                BaseValue close = (BaseValue) closed.get("close");
                if (close == null) {
                    info = "No open shipments of " + carrierCode + " today.";
                } else {
                    info = "Shipments of " + carrierCode + " closed under close " + close.get("shippingCloseId")
                            + " with " + documents.size() + " manifest document(s).";
                }
            }
        }
    }

    List carriers = delegator.findAll("Carrier", UtilMisc.toList("carrierCode"));
    List resultRows = delegator.findAll("ShippingClose", UtilMisc.toList("shippingCloseId DESC"));
    if (resultRows.size() > 50) resultRows = resultRows.subList(0, 50);
    List resultFields = new ArrayList();
    resultFields.add("shippingCloseId"); resultFields.add("carrierCode"); resultFields.add("closeDate");
    resultFields.add("closeTime"); resultFields.add("closeOperator"); resultFields.add("closeStatus");
    String reportBeanId = null;
%><%@ include file="/WEB-INF/jspf/header.jspf" %>
<h1><%= h(pageTitle) %></h1>
<p><a href="<%= h(request.getContextPath()) %>/menu.jsp">Menu</a></p>
<% if (error != null) { %><p class="error" id="error"><%= h(error) %></p><% } %>
<% if (info != null) { %><p class="info" id="info"><%= h(info) %></p><% } %>
<form method="post" action="shippingclose.jsp">
  <input type="hidden" name="action" value="close">
  <table class="form">
    <tr><td>Carrier</td><td><select name="carrierCode">
<% for (int ci = 0; ci < carriers.size(); ci++) { BaseValue c = (BaseValue) carriers.get(ci); String code = c.getStringBlankIfNull("carrierCode"); %>
      <option value="<%= h(code) %>"<%= code.equals(carrierCode) ? " selected" : "" %>><%= h(code) %> <%= h(c.get("name")) %></option>
<% } %>
    </select></td></tr>
    <tr><td>Warehouse</td><td><input type="text" name="warehouseCode" value="<%= h(warehouseCode) %>"></td></tr>
    <tr><td></td><td><input type="submit" value="Close shipments"></td></tr>
  </table>
</form>
<h2>Closes</h2>
<%@ include file="/WEB-INF/jspf/results.jspf" %>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
