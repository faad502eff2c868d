<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="true"
    import="java.util.ArrayList,
            java.util.List,
            java.util.Map,
            org.ofbiz.base.util.UtilMisc,
            org.ofbiz.entity.GenericDelegator,
            org.ofbiz.entity.GenericValue,
            com.fenvovex.page.sp.CreditHoldReleasePage,
            com.fenvovex.rules.CustomerValue,
            com.fenvovex.rules.SalesOrderHeaderViewValue,
            com.fenvovex.util.SessionInfo" %><%--
  Credit hold release, reached from the credit hold report (sp/creditholdreport.jsp). One order
  on credit hold (status H) is looked up by division and order; the page shows the customer's
  credit: balance of open items, paid history, last payment, and on request the aging, the open
  items or the paid items. "Release order" gives the order back the status its hold flag kept
  (blank: W, waiting to ship). "Hold/release customer" switches the customer between A and H.
--%><%
    String pageTitle = "Credit Hold Release";
    SessionInfo sessionInfo = (SessionInfo) session.getAttribute("sessionInfo");
    if (sessionInfo == null || sessionInfo.getOperator() == null) {
        response.sendRedirect(request.getContextPath() + "/login.jsp");
        return;
    }
    GenericDelegator delegator = (GenericDelegator) application.getAttribute("delegator");
%><jsp:useBean id="creditHoldRelease" class="com.fenvovex.page.sp.CreditHoldReleasePage" scope="session"><% creditHoldRelease.setDelegator(delegator); %></jsp:useBean><%
    creditHoldRelease.setSessionInfo(sessionInfo);
    creditHoldRelease.saveArgs(request);

    String action = request.getParameter("action");
    String divisionCode = request.getParameter("divisionCode");
    divisionCode = (divisionCode == null) ? "" : divisionCode.trim().toUpperCase();
    String orderCode = request.getParameter("orderCode");
    orderCode = (orderCode == null) ? "" : orderCode.trim().toUpperCase();
    String error = null;
    String message = null;
    List resultRows = null;
    List resultFields = new ArrayList();
    String reportBeanId = null;

    if (action == null) {
        creditHoldRelease.setMode(CreditHoldReleasePage.INITIAL_PAGE);
    } else if ("find".equals(action)) {
        List l = delegator.findByAnd("SalesOrderHeaderView", UtilMisc.toMap("divisionCode", divisionCode, "orderCode", orderCode));
        if (l.isEmpty()) {
            error = "Order " + divisionCode + "-" + orderCode + " not found.";
            creditHoldRelease.setMode(CreditHoldReleasePage.INITIAL_PAGE);
        } else {
            creditHoldRelease.setDivisionCode(divisionCode);
            creditHoldRelease.setOrderCode(orderCode);
            creditHoldRelease.setCurrentList(l);
            creditHoldRelease.setCurrentRecord();
            CustomerValue customer = creditHoldRelease.getCurrentRecord().getCustomer();
            if (customer == null) {
                error = "Customer " + creditHoldRelease.getCurrentRecord().getString("customerCode") + " not found.";
                creditHoldRelease.setMode(CreditHoldReleasePage.INITIAL_PAGE);
            } else {
                creditHoldRelease.setCustomer(customer);
                creditHoldRelease.setCreditDetails();
                creditHoldRelease.setMode(CreditHoldReleasePage.FIND_MODE);
            }
        }
    } else if (creditHoldRelease.getCurrentRecord() == null || creditHoldRelease.getCustomer() == null) {
        error = "Look up an order first.";
    } else if ("release".equals(action)) {
        SalesOrderHeaderViewValue record = creditHoldRelease.getCurrentRecord();
        GenericValue order = delegator.findByPrimaryKey("SalesOrderHeader",
                UtilMisc.toMap("divisionCode", record.getString("divisionCode"), "orderCode", record.getString("orderCode")));
        if (order == null || !"H".equals(order.getString("status"))) {
            error = "The order is not on credit hold.";
        } else {
            String holdFlag = order.getString("holdFlag");
            String status = (holdFlag == null || holdFlag.trim().length() == 0 || holdFlag.equals("H")) ? "W" : holdFlag.trim();
            order.set("status", status);
            order.store();
            record.set("status", status);
            message = "Order " + order.getString("divisionCode") + "-" + order.getString("orderCode") + " released, status " + status + ".";
        }
        creditHoldRelease.setMode(CreditHoldReleasePage.RELEASE_MODE);
    } else if ("customerHold".equals(action)) {
        int changed = creditHoldRelease.changeCreditHoldStatus();
        if (changed == 1) {
            message = "Customer " + creditHoldRelease.getCustomerCode() + " put on credit hold.";
        } else if (changed == 2) {
            message = "Customer " + creditHoldRelease.getCustomerCode() + " released from credit hold.";
        } else {
            error = "The customer's status is neither A nor H.";
        }
        creditHoldRelease.setMode(CreditHoldReleasePage.RELEASE_MODE);
    } else if ("aging".equals(action)) {
        creditHoldRelease.setAgingList();
        creditHoldRelease.setMode(CreditHoldReleasePage.AGING);
        resultRows = creditHoldRelease.getCurrentList();
        resultFields.add("divisionCode"); resultFields.add("invoiceCode"); resultFields.add("date");
        resultFields.add("currentBalance"); resultFields.add("balance30days"); resultFields.add("balance60days");
        resultFields.add("balance90days"); resultFields.add("balance120days");
    } else if ("openItems".equals(action)) {
        creditHoldRelease.setOpenItemsList();
        creditHoldRelease.setMode(CreditHoldReleasePage.CREDIT);
        resultRows = creditHoldRelease.getCurrentList();
        resultFields.add("divisionCode"); resultFields.add("reference"); resultFields.add("accountType");
        resultFields.add("transactionDate"); resultFields.add("dueDate"); resultFields.add("invoiceAmount");
        resultFields.add("balance");
    } else if ("paidItems".equals(action)) {
        creditHoldRelease.setPaidItemsList();
        creditHoldRelease.setMode(CreditHoldReleasePage.CREDIT);
        resultRows = creditHoldRelease.getCurrentList();
        resultFields.add("divisionCode"); resultFields.add("invoiceCode"); resultFields.add("accountType");
        resultFields.add("invoiceDate"); resultFields.add("invoiceAmount"); resultFields.add("creditAmount");
    }
    SalesOrderHeaderViewValue record = creditHoldRelease.getInitialPageMode() ? null : creditHoldRelease.getCurrentRecord();
    CustomerValue customer = (record == null) ? null : creditHoldRelease.getCustomer();
%><%@ include file="/WEB-INF/jspf/header.jspf" %>
<h1><%= h(pageTitle) %></h1>
<p><a href="<%= h(request.getContextPath()) %>/menu.jsp">Menu</a> |
<a href="creditholdreport.jsp">Credit hold report</a></p>
<% if (error != null) { %><p class="error" id="error"><%= h(error) %></p><% } %>
<% if (message != null) { %><p class="message" id="message"><%= h(message) %></p><% } %>
<form method="post" action="creditholdrelease.jsp">
  <input type="hidden" name="action" value="find">
  <table class="form">
    <tr><td>Division</td><td><input type="text" name="divisionCode" value="<%= h(record == null ? divisionCode : record.getString("divisionCode")) %>"></td></tr>
    <tr><td>Order</td><td><input type="text" name="orderCode" value="<%= h(record == null ? orderCode : record.getString("orderCode")) %>"></td></tr>
    <tr><td></td><td><input type="submit" value="Find"></td></tr>
  </table>
</form>
<% if (record != null && customer != null) { %>
<table class="form" id="order">
  <tr><td>Order</td><td><%= h(record.getString("divisionCode")) %>-<%= h(record.getString("orderCode")) %></td></tr>
  <tr><td>Order date</td><td><%= h(record.get("orderDate")) %></td></tr>
  <tr><td>Order value</td><td><%= h(record.get("orderValue")) %></td></tr>
  <tr><td>Order status</td><td id="orderStatus"><%= h(record.getString("status")) %></td></tr>
  <tr><td>Customer</td><td><%= h(creditHoldRelease.getCustomerCode()) %> <%= h(customer.getString("name1")) %></td></tr>
  <tr><td>Customer status</td><td id="customerStatus"><%= h(creditHoldRelease.getCustomerStatus()) %></td></tr>
  <tr><td>Credit limit</td><td><%= h(customer.get("creditLimit")) %></td></tr>
  <tr><td>Open item balance</td><td id="openBalance"><%= h(creditHoldRelease.getOpenItemBalance()) %></td></tr>
  <tr><td>Paid invoices</td><td><%= h(creditHoldRelease.getPaidItemBalance()) %></td></tr>
  <tr><td>Last payment</td><td><%= h(customer.get("lastPaymentDate")) %> <%= h(creditHoldRelease.getPaymentAmount()) %> <%= h(creditHoldRelease.getCheck()) %></td></tr>
</table>
<form method="post" action="creditholdrelease.jsp">
<% if ("H".equals(record.getString("status"))) { %>  <button type="submit" name="action" value="release">Release order</button>
<% } %>  <button type="submit" name="action" value="customerHold"><%= "H".equals(creditHoldRelease.getCustomerStatus()) ? "Release customer from hold" : "Put customer on hold" %></button>
  <button type="submit" name="action" value="aging">Aging</button>
  <button type="submit" name="action" value="openItems">Open items</button>
  <button type="submit" name="action" value="paidItems">Paid items</button>
</form>
<% if (creditHoldRelease.getAgingMode()) { Map t = creditHoldRelease.getAgingTotal(); %>
<p id="agingTotals">Aging (<%= h(creditHoldRelease.getAgingMethod()) %>): current <%= h(t.get("totalCurrentBalance")) %>,
30 days <%= h(t.get("totalBalance30days")) %>, 60 days <%= h(t.get("totalBalance60days")) %>,
90 days <%= h(t.get("totalBalance90days")) %>, 120 days <%= h(t.get("totalBalance120days")) %></p>
<% } %>
<% if (resultRows != null) { %>
<%@ include file="/WEB-INF/jspf/results.jspf" %>
<% } %>
<% } %>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
