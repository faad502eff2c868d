<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="true"
    import="java.util.ArrayList,
            java.util.HashMap,
            java.util.Iterator,
            java.util.List,
            java.util.Map,
            org.ofbiz.base.util.UtilMisc,
            org.ofbiz.entity.GenericDelegator,
            org.ofbiz.service.LocalDispatcher,
            com.fenvovex.util.FeedBack,
            com.fenvovex.util.FeedBackMessage,
            com.fenvovex.util.LocalizationUtils,
            com.fenvovex.util.SessionInfo" %><%--
  Shipping import (upsimp): the ShipmentImport rows the carrier's shipping system wrote become
  ShipmentTracking rows of their orders and the freight goes onto each sales order (service
  shippingImport). Division and order narrow the rows; blank takes all. Orders whose freight
  on file differs from the one calculated are listed as discrepancies.
--%><%
    String pageTitle = "Shipping Import";
    SessionInfo sessionInfo = (SessionInfo) session.getAttribute("sessionInfo");
    if (sessionInfo == null || sessionInfo.getOperator() == null) {
        response.sendRedirect(request.getContextPath() + "/login.jsp");
        return;
    }
    GenericDelegator delegator = (GenericDelegator) application.getAttribute("delegator");
    LocalDispatcher dispatcher = (LocalDispatcher) application.getAttribute("dispatcher");

    String divisionCode = request.getParameter("divisionCode");
    divisionCode = (divisionCode == null) ? "" : divisionCode.trim();
    String orderCode = request.getParameter("orderCode");
    orderCode = (orderCode == null) ? "" : orderCode.trim();
    FeedBack feedBack = new FeedBack();
    Map result = null;

    if ("import".equals(request.getParameter("action"))) {
        Map args = new HashMap();
        args.put("divisionCode", divisionCode);
        args.put("orderCode", orderCode);
        args.put("feedBack", feedBack);
        result = dispatcher.runSync("shippingImport", args);
    }

    List orderBy = new ArrayList();
    orderBy.add("divisionCode");
    orderBy.add("orderCode");
    orderBy.add("trackingNumber");
    List resultRows = delegator.findAll("ShipmentImport", orderBy);
    List resultFields = new ArrayList();
    resultFields.add("divisionCode"); resultFields.add("orderCode"); resultFields.add("trackingNumber");
    resultFields.add("freightAmount"); resultFields.add("orderFreightAmount");
    String reportBeanId = null;
%><%@ include file="/WEB-INF/jspf/header.jspf" %>
<h1><%= h(pageTitle) %></h1>
<p><a href="<%= h(request.getContextPath()) %>/menu.jsp">Menu</a></p>
<% if (result != null) { %>
<p class="info" id="info">Packages imported: <span id="successCount"><%= h(result.get("successCount")) %></span>,
 not imported: <span id="failureCount"><%= h(result.get("failureCount")) %></span>.</p>
<%   if (feedBack.getHasErrors()) { %>
<ul class="error" id="errors">
<%     for (Iterator it = feedBack.getHeaderMessages().iterator(); it.hasNext(); ) {
           FeedBackMessage m = (FeedBackMessage) it.next(); %>
  <li><%= h(LocalizationUtils.getLocalizationUtils(delegator).getMessage(m.getMessageKey(), new Object[] {m.getArgZero()})) %></li>
<%     } %>
</ul>
<%   }
     List differences = (List) result.get("ordersWithDifference");
     if (differences != null && differences.size() > 0) { %>
<h2>Freight discrepancies</h2>
<table class="results" id="discrepancies" border="1" cellspacing="0" cellpadding="3">
<tr><th>Division</th><th>Order</th><th>Freight on order</th><th>Calculated freight</th></tr>
<%     for (int di = 0; di < differences.size(); di++) { Map d = (Map) differences.get(di); %>
<tr><td><%= h(d.get("divisionCode")) %></td><td><%= h(d.get("orderCode")) %></td>
<td><%= h(d.get("originalFreightAmount")) %></td><td><%= h(d.get("calculatedFreightAmount")) %></td></tr>
<%     } %>
</table>
<%   } %>
<% } %>
<form method="post" action="shippingimport.jsp">
  <input type="hidden" name="action" value="import">
  <table class="form">
    <tr><td>Division</td><td><input type="text" name="divisionCode" value="<%= h(divisionCode) %>"></td></tr>
    <tr><td>Order</td><td><input type="text" name="orderCode" value="<%= h(orderCode) %>"></td></tr>
    <tr><td></td><td><input type="submit" value="Import"></td></tr>
  </table>
</form>
<h2>Packages waiting for import</h2>
<%@ include file="/WEB-INF/jspf/results.jspf" %>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
