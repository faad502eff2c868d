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
  Core history inquiry (menu SA): a customer's core balances (CustomerCore, banked as core lines
  ship, with the CoreType each is kept under) and the invoiced lines of the core items
  (InvoiceDetail of the customer whose item is a core type's item), optionally for one core type.
--%><%
    String pageTitle = "Core History Inquiry";
    SessionInfo sessionInfo = (SessionInfo) session.getAttribute("sessionInfo");
    if (sessionInfo == null || sessionInfo.getOperator() == null) {
        response.sendRedirect(request.getContextPath() + "/login.jsp");
        return;
    }
    GenericDelegator delegator = (GenericDelegator) application.getAttribute("delegator");

    String error = null;
    String customerCode = request.getParameter("customerCode");
    customerCode = (customerCode == null) ? "" : customerCode.trim().toUpperCase();
    String coreTypeCode = request.getParameter("coreTypeCode");
    coreTypeCode = (coreTypeCode == null) ? "" : coreTypeCode.trim().toUpperCase();
    List balanceRows = null;
    List historyRows = null;
    GenericValue customer = null;

    if (request.getParameter("action") != null) {
        if (customerCode.length() == 0) {
            error = "Enter a customer.";
        } else if ((customer = delegator.findByPrimaryKey("Customer", UtilMisc.toMap("customerCode", customerCode))) == null) {
            error = "Customer " + customerCode + " is not on file.";
        } else {
            List coreTypes = (coreTypeCode.length() == 0) ? delegator.findAll("CoreType", UtilMisc.toList("coreTypeCode"))
                    : delegator.findByAnd("CoreType", UtilMisc.toMap("coreTypeCode", coreTypeCode));
            if (coreTypes.isEmpty()) {
                error = (coreTypeCode.length() == 0) ? "No core types on file." : "Core type " + coreTypeCode + " is not on file.";
            } else {
                balanceRows = new ArrayList();
                List itemCodes = new ArrayList();
                Map coreTypeByItem = new HashMap();
                for (int i = 0; i < coreTypes.size(); i++) {
                    GenericValue coreType = (GenericValue) coreTypes.get(i);
                    if (coreType.getString("itemCode") != null) {
                        itemCodes.add(coreType.getString("itemCode"));
                        coreTypeByItem.put(coreType.getString("itemCode"), coreType.getString("coreTypeCode"));
                    }
                    if (coreType.get("coreTypeId") == null) {
                        continue;
                    }
                    GenericValue customerCore = delegator.findByPrimaryKey("CustomerCore",
                            UtilMisc.toMap("customerCode", customerCode, "coreTypeId", coreType.get("coreTypeId")));
                    if (customerCore != null) {
                        Map row = new HashMap();
                        row.put("coreTypeCode", coreType.getString("coreTypeCode"));
                        row.put("description", coreType.getString("description"));
                        row.put("itemCode", coreType.getString("itemCode"));
                        row.put("balance", customerCore.get("balance"));
                        row.put("lastPurchase", customerCore.get("lastPurchase"));
                        balanceRows.add(row);
                    }
                }
                historyRows = new ArrayList();
                if (!itemCodes.isEmpty()) {
                    List conditions = UtilMisc.toList(new EntityExpr("customerCode", EntityOperator.EQUALS, customerCode),
                            new EntityExpr("itemCode", EntityOperator.IN, itemCodes));
                    List lines = delegator.findByAnd("InvoiceDetail", conditions,
                            UtilMisc.toList("invoiceDate DESC", "divisionCode", "invoiceCode", "lineNumber"));
                    for (int i = 0; i < lines.size(); i++) {
                        GenericValue line = (GenericValue) lines.get(i);
                        Map row = new HashMap(line);
                        row.put("coreTypeCode", coreTypeByItem.get(line.getString("itemCode")));
                        row.put("unitPrice", ((com.fenvovex.rules.InvoiceDetailValue) line).getUnitPrice());
                        historyRows.add(row);
                    }
                }
            }
        }
    }
    List resultRows = null;
    List resultFields = null;
    String reportBeanId = null;
%><%@ include file="/WEB-INF/jspf/header.jspf" %>
<h1><%= h(pageTitle) %></h1>
<p><a href="<%= h(request.getContextPath()) %>/menu.jsp">Menu</a></p>
<% if (error != null) { %><p class="error" id="error"><%= h(error) %></p><% } %>
<form method="post" action="coreinquiry.jsp">
  <input type="hidden" name="action" value="query">
  <table class="form">
    <tr><td>Customer</td><td><input type="text" name="customerCode" value="<%= h(customerCode) %>"></td></tr>
    <tr><td>Core type (blank: all)</td><td><input type="text" name="coreTypeCode" value="<%= h(coreTypeCode) %>"></td></tr>
    <tr><td></td><td><input type="submit" value="Inquire"></td></tr>
  </table>
</form>
<% if (balanceRows != null) {
       resultRows = balanceRows;
       resultFields = UtilMisc.toList("coreTypeCode", "description", "itemCode", "balance", "lastPurchase"); %>
<h2>Core balances of <%= h(customerCode) %> <%= h(customer.getString("name1")) %></h2>
<%@ include file="/WEB-INF/jspf/results.jspf" %>
<%     resultRows = historyRows;
       resultFields = UtilMisc.toList("invoiceDate", "divisionCode", "invoiceCode", "orderCode", "coreTypeCode", "itemCode");
       resultFields.add("itemDescription");
       resultFields.add("quantityShipped");
       resultFields.add("unitPrice");
       resultFields.add("extendedPrice"); %>
<h2>Invoiced core lines</h2>
<%@ include file="/WEB-INF/jspf/results.jspf" %>
<% } %>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
