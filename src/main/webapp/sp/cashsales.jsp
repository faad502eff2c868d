<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="true"
    import="java.util.ArrayList,
            java.util.LinkedList,
            java.util.List,
            org.ofbiz.entity.GenericDelegator,
            org.ofbiz.entity.condition.EntityConditionList,
            org.ofbiz.entity.condition.EntityExpr,
            org.ofbiz.entity.condition.EntityOperator,
            com.fenvovex.page.sp.CashSalesPage,
            com.fenvovex.rules.BaseValue,
            com.fenvovex.util.SessionInfo" %><%--
  Daily deposit (cash sales) report (sp6041): the payments taken on sales orders and not yet
  reported (or, on a reprint, all of them), by order, with the deposit totals by payment method.
  A first print invoices the cash sales and marks their payments reported.
--%><%
    String pageTitle = "Daily Deposit Report";
    SessionInfo sessionInfo = (SessionInfo) session.getAttribute("sessionInfo");
    if (sessionInfo == null || sessionInfo.getOperator() == null) {
        response.sendRedirect(request.getContextPath() + "/login.jsp");
        return;
    }
    GenericDelegator delegator = (GenericDelegator) application.getAttribute("delegator");
%><jsp:useBean id="cashSales" class="com.fenvovex.page.sp.CashSalesPage" scope="session"><% cashSales.setDelegator(delegator); %></jsp:useBean><%
    cashSales.setSessionInfo(sessionInfo);
    cashSales.saveArgs(request);

    String error = null;
    boolean reprint = "Y".equals(request.getParameter("reprint"));
    List resultRows = null;
    List resultFields = new ArrayList();
    String reportBeanId = null;

    if (request.getParameter("action") == null) {
        cashSales.setMode(CashSalesPage.QUERY_MODE);
    } else {
        cashSales.setReprint(reprint);
        cashSales.setInvoicedOrdersOnly(false);
        List conditions = new LinkedList();
        conditions.add(new EntityExpr("orderCode", EntityOperator.NOT_EQUAL, null));
        if (!reprint) {
            conditions.add(new EntityConditionList(java.util.Arrays.asList(new Object[] {
                    new EntityExpr("cashSalesReportFlag", EntityOperator.EQUALS, null),
                    new EntityExpr("cashSalesReportFlag", EntityOperator.NOT_EQUAL, "Y")}), EntityOperator.OR));
        }
        List orderBy = new ArrayList();
        orderBy.add("divisionCode");
        orderBy.add("orderCode");
        orderBy.add("transactionCode");
        List payments = new ArrayList(delegator.findByAnd("CreditTransaction", conditions, orderBy));
        List reported = cashSales.processList(payments);
        cashSales.setQuerySet(reprint ? java.util.Collections.singletonList("Reprint") : new ArrayList());
        cashSales.setReportFile();
        resultRows = cashSales.getCurrentList();
        if (!reprint) {
            for (int i = 0; i < reported.size(); i++) {
                cashSales.setHeaderRecord((BaseValue) reported.get(i));
            }
        }
        cashSales.setMode(CashSalesPage.RESULTS_MODE);
        reportBeanId = "cashSales";
        resultFields.add("divisionCode"); resultFields.add("orderCode"); resultFields.add("customerCode");
        resultFields.add("orderType"); resultFields.add("totalAmount"); resultFields.add("receivedAmount");
    }
%><%@ include file="/WEB-INF/jspf/header.jspf" %>
<h1><%= h(pageTitle) %></h1>
<p><a href="<%= h(request.getContextPath()) %>/menu.jsp">Menu</a></p>
<% if (error != null) { %><p class="error" id="error"><%= h(error) %></p><% } %>
<form method="post" action="cashsales.jsp">
  <input type="hidden" name="action" value="query">
  <table class="form">
    <tr><td>Reprint</td><td><select name="reprint">
      <option value="N"<%= reprint ? "" : " selected" %>>No (payments not yet reported)</option>
      <option value="Y"<%= reprint ? " selected" : "" %>>Yes (all payments)</option></select></td></tr>
    <tr><td></td><td><input type="submit" value="Run report"></td></tr>
  </table>
</form>
<% if (reportBeanId != null) { %>
<%@ include file="/WEB-INF/jspf/results.jspf" %>
<p>Cash: <span id="cash"><%= h(cashSales.getTotals().get("cash")) %></span>,
checks: <span id="checks"><%= h(cashSales.getTotals().get("checks")) %></span>,
credit cards: <span id="creditCards"><%= h(cashSales.getTotals().get("creditCards")) %></span></p>
<% for (java.util.Iterator i = cashSales.getCreditTransactionStatusList().iterator(); i.hasNext();) { java.util.Map m = (java.util.Map) i.next(); %>
<p>Card deposits <%= h(m.get("status")) %>: <span class="cardStatus"><%= h(m.get("amount")) %></span></p><% } %>
<% } %>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
