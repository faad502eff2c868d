<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="true"
    import="java.util.ArrayList,
            java.util.LinkedList,
            java.util.List,
            org.ofbiz.entity.GenericDelegator,
            com.fenvovex.util.DatabaseUtil,
            com.fenvovex.util.SessionInfo" %><%--
  Paid invoice search (ar8090): paid invoices from the A/R history (ArHistory) by customer,
  division, invoice and payment date, in the chosen order, with the totals (setTotals) and the
  summary or detail report.
--%><%!
    static String upper(String s) {
        return s == null ? null : s.toUpperCase();
    }
%><%
    String pageTitle = "Paid Invoice Search";
    SessionInfo sessionInfo = (SessionInfo) session.getAttribute("sessionInfo");
    if (sessionInfo == null || sessionInfo.getOperator() == null) {
        response.sendRedirect(request.getContextPath() + "/login.jsp");
        return;
    }
    GenericDelegator delegator = (GenericDelegator) application.getAttribute("delegator");
%><jsp:useBean id="paidInvoiceSearch" class="com.fenvovex.page.ar.PaidInvoiceSearchPage" scope="session"><% paidInvoiceSearch.setDelegator(delegator); %></jsp:useBean><%
    paidInvoiceSearch.setSessionInfo(sessionInfo);
    paidInvoiceSearch.saveArgs(request);

    List resultRows = null;
    List resultFields = new ArrayList();
    String reportBeanId = null;

    if (request.getParameter("action") == null) {
        paidInvoiceSearch.setMode(paidInvoiceSearch.INITIAL_PAGE);
    } else {
        DatabaseUtil dbUtil = paidInvoiceSearch.getDatabaseUtil();
        String option = request.getParameter("reportOption");
        paidInvoiceSearch.setReportOption("D".equals(option) ? "D" : "S");
        String sort = request.getParameter("sortOption");
        paidInvoiceSearch.setSortOption(sort == null || sort.length() == 0 ? "1" : sort);
        List conditions = new LinkedList();
        dbUtil.addToConditionString("ArHistory", "customerCode", upper(request.getParameter("customerCode")), conditions, false, true, true);
        dbUtil.addToConditionString("ArHistory", "divisionCode", upper(request.getParameter("divisionCode")), conditions, false, true, true);
        dbUtil.addToConditionString("ArHistory", "invoiceCode", upper(request.getParameter("invoiceCode")), conditions, false, true, true);
        dbUtil.addToConditionString("ArHistory", "paymentDate", request.getParameter("paymentDate"), conditions, false, false, true);
        paidInvoiceSearch.setCurrentConditions(conditions);
        paidInvoiceSearch.setCurrentList(delegator.findByAnd("ArHistory", conditions, paidInvoiceSearch.getOrderByList()));
        paidInvoiceSearch.setMode(paidInvoiceSearch.RESULTS_MODE);
        resultRows = paidInvoiceSearch.getCurrentList();
        if (resultRows != null && !resultRows.isEmpty()) {
            paidInvoiceSearch.setTotals();
            paidInvoiceSearch.setReportFile();
            reportBeanId = "paidInvoiceSearch";
        }
        resultFields.add("customerCode"); resultFields.add("divisionCode"); resultFields.add("invoiceCode");
        resultFields.add("invoiceDate"); resultFields.add("paymentDate"); resultFields.add("daysOutstanding");
        resultFields.add("invoiceAmount"); resultFields.add("creditAmount"); resultFields.add("adjustmentAmount");
    }
%><%@ include file="/WEB-INF/jspf/header.jspf" %>
<h1><%= h(pageTitle) %></h1>
<p><a href="<%= h(request.getContextPath()) %>/menu.jsp">Menu</a></p>
<form method="post" action="paidinvoicesearch.jsp">
  <input type="hidden" name="action" value="query">
  <table class="form">
    <tr><td>Customer</td><td><input type="text" name="customerCode"></td></tr>
    <tr><td>Division</td><td><input type="text" name="divisionCode"></td></tr>
    <tr><td>Invoice</td><td><input type="text" name="invoiceCode"></td></tr>
    <tr><td>Payment date (e.g. &gt;01012026)</td><td><input type="text" name="paymentDate"></td></tr>
    <tr><td>Sort</td><td><select name="sortOption"><option value="1">Customer, newest payment</option>
      <option value="2">Customer, division, invoice</option><option value="3">Newest payment</option>
      <option value="4">Newest invoice</option><option value="5">Days outstanding</option><option value="6">Amount</option></select></td></tr>
    <tr><td>Report</td><td><select name="reportOption"><option value="S">Summary</option><option value="D">Detail</option></select></td></tr>
    <tr><td></td><td><input type="submit" value="Search"></td></tr>
  </table>
</form>
<% if (resultRows != null) { %>
<%@ include file="/WEB-INF/jspf/results.jspf" %>
<% if (reportBeanId != null) { %>
<p>Invoices: <span id="totalCount"><%= h(paidInvoiceSearch.getTotals().get("totalCount")) %></span>
 Amount: <span id="totalAmount"><%= h(paidInvoiceSearch.getTotals().get("totalAmount")) %></span>
 Average days: <span id="avgOutDays"><%= h(paidInvoiceSearch.getTotals().get("avgOutDays")) %></span></p>
<% } %>
<% } %>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
