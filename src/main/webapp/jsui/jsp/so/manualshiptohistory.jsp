<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="true"
    import="java.util.ArrayList,
            java.util.HashMap,
            java.util.List,
            java.util.Map,
            org.ofbiz.base.util.UtilMisc,
            org.ofbiz.entity.GenericDelegator,
            org.ofbiz.entity.GenericValue,
            org.ofbiz.entity.condition.EntityExpr,
            org.ofbiz.entity.condition.EntityOperator,
            com.fenvovex.util.SessionInfo" %><%--
  Manual ship-to history (sp5020): the invoices shipped to a manual ship-to (ship-to code MN**)
  with the address the invoice update kept for them in HistoryShipTo, by customer, division or
  invoice.
--%><%
    String pageTitle = "Manual Ship-To History";
    SessionInfo sessionInfo = (SessionInfo) session.getAttribute("sessionInfo");
    if (sessionInfo == null || sessionInfo.getOperator() == null) {
        response.sendRedirect(request.getContextPath() + "/login.jsp");
        return;
    }
    GenericDelegator delegator = (GenericDelegator) application.getAttribute("delegator");

    String[][] fields = {{"customerCode", "Customer"}, {"divisionCode", "Division"}, {"invoiceCode", "Invoice"}};
    String error = null;
    List resultRows = null;
    List resultFields = UtilMisc.toList("divisionCode", "invoiceCode", "invoiceDate", "orderCode", "customerCode", "name");
    resultFields.add("address1");
    resultFields.add("address2");
    resultFields.add("address3");
    resultFields.add("city");
    resultFields.add("state");
    resultFields.add("zip");
    String reportBeanId = null;

    if (request.getParameter("action") != null) {
        List conditions = new ArrayList();
        conditions.add(new EntityExpr("shipToCode", EntityOperator.EQUALS, "MN**"));
        for (int i = 0; i < fields.length; i++) {
            String v = request.getParameter(fields[i][0]);
            if (v != null && v.trim().length() > 0) {
                conditions.add(new EntityExpr(fields[i][0], EntityOperator.EQUALS, v.trim().toUpperCase()));
            }
        }
        if (conditions.size() == 1) {
            error = "Enter a customer, a division or an invoice.";
        } else {
            List invoices = delegator.findByAnd("InvoiceHeader", conditions,
                    UtilMisc.toList("invoiceDate DESC", "divisionCode", "invoiceCode"));
            resultRows = new ArrayList();
            for (int i = 0; i < invoices.size(); i++) {
                GenericValue invoice = (GenericValue) invoices.get(i);
                GenericValue shipTo = delegator.findByPrimaryKey("HistoryShipTo",
                        UtilMisc.toMap("divisionCode", invoice.get("divisionCode"), "invoiceCode", invoice.get("invoiceCode")));
                Map row = new HashMap();
                if (shipTo != null) {
                    row.putAll(shipTo);
                }
                row.put("divisionCode", invoice.get("divisionCode"));
                row.put("invoiceCode", invoice.get("invoiceCode"));
                row.put("invoiceDate", invoice.get("invoiceDate"));
                row.put("orderCode", invoice.get("orderCode"));
                row.put("customerCode", invoice.get("customerCode"));
                resultRows.add(row);
            }
        }
    }
%><%@ include file="/WEB-INF/jspf/header.jspf" %>
<h1><%= h(pageTitle) %></h1>
<p><a href="<%= h(request.getContextPath()) %>/menu.jsp">Menu</a></p>
<% if (error != null) { %><p class="error" id="error"><%= h(error) %></p><% } %>
<form method="post" action="manualshiptohistory.jsp">
  <input type="hidden" name="action" value="query">
  <table class="form">
<% for (int i = 0; i < fields.length; i++) {
       String v = request.getParameter(fields[i][0]); %>
    <tr><td><%= h(fields[i][1]) %></td><td><input type="text" name="<%= h(fields[i][0]) %>" value="<%= h(v == null ? "" : v) %>"></td></tr>
<% } %>
    <tr><td></td><td><input type="submit" value="Inquire"></td></tr>
  </table>
</form>
<% if (resultRows != null) { %>
<%@ include file="/WEB-INF/jspf/results.jspf" %>
<% } %>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
