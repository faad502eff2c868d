<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="true"
    import="java.util.ArrayList,
            java.util.LinkedList,
            java.util.List,
            org.ofbiz.entity.GenericDelegator,
            com.fenvovex.util.DatabaseUtil,
            com.fenvovex.util.SessionInfo" %><%--
  A/R transaction search (ar8080): the current A/R transactions (ArTransactionView), the purged
  history (ArTransactionHistoryView) or both merged (mainOption 1, 2, 3) by customer,
  transaction (cheque) reference, invoice, type and date, in the chosen order, each with its days
  from due and from invoice, the totals (setTotals) and the detail report.
--%><%!
    /** Codes are kept in upper case. */
    static String upper(String s) {
        return s == null ? null : s.toUpperCase();
    }
%><%
    String pageTitle = "A/R Transaction Search";
    SessionInfo sessionInfo = (SessionInfo) session.getAttribute("sessionInfo");
    if (sessionInfo == null || sessionInfo.getOperator() == null) {
        response.sendRedirect(request.getContextPath() + "/login.jsp");
        return;
    }
    GenericDelegator delegator = (GenericDelegator) application.getAttribute("delegator");
%><jsp:useBean id="arTransactionSearch" class="com.fenvovex.page.ar.ARTransactionSearchPage" scope="session"><% arTransactionSearch.setDelegator(delegator); %></jsp:useBean><%
    arTransactionSearch.setSessionInfo(sessionInfo);
    arTransactionSearch.saveArgs(request);

    List resultRows = null;
    List resultFields = new ArrayList();
    String reportBeanId = null;

    if (request.getParameter("action") == null) {
        arTransactionSearch.setMode(1);
    } else {
        DatabaseUtil dbUtil = arTransactionSearch.getDatabaseUtil();
        String mainOption = request.getParameter("mainOption");
        arTransactionSearch.setMainOption(mainOption == null || mainOption.length() == 0 ? 1 : Integer.parseInt(mainOption));
        arTransactionSearch.setReportOption("D");
        String sort = request.getParameter("sortOption");
        arTransactionSearch.setSortOption(sort == null || sort.length() == 0 ? "1" : sort);
        List conditions = new LinkedList();
        dbUtil.addToConditionString("ArTransaction", "customerCode", upper(request.getParameter("customerCode")), conditions, false, true, true);
        dbUtil.addToConditionString("ArTransaction", "transactionReferenceNumber", upper(request.getParameter("transactionReferenceNumber")), conditions, false, true, true);
        dbUtil.addToConditionString("ArTransaction", "reference", upper(request.getParameter("reference")), conditions, false, true, true);
        dbUtil.addToConditionString("ArTransaction", "transactionType", upper(request.getParameter("transactionType")), conditions, false, true, true);
        dbUtil.addToConditionString("ArTransaction", "transactionDate", request.getParameter("transactionDate"), conditions, false, false, true);
        List historyConditions = new LinkedList();
        dbUtil.addToConditionString("ArTransactionHistory", "customerCode", upper(request.getParameter("customerCode")), historyConditions, false, true, true);
        dbUtil.addToConditionString("ArTransactionHistory", "reference", upper(request.getParameter("transactionReferenceNumber")), historyConditions, false, true, true);
        dbUtil.addToConditionString("ArTransactionHistory", "invoiceCode", upper(request.getParameter("reference")), historyConditions, false, true, true);
        dbUtil.addToConditionString("ArTransactionHistory", "transactionType", upper(request.getParameter("transactionType")), historyConditions, false, true, true);
        dbUtil.addToConditionString("ArTransactionHistory", "transactionDate", request.getParameter("transactionDate"), historyConditions, false, false, true);
        int option = arTransactionSearch.getMainOption();
        List open = option == 2 ? null : delegator.findByAnd("ArTransactionView", conditions, arTransactionSearch.getOrderByList());
        List history = option == 1 ? null : delegator.findByAnd("ArTransactionHistoryView", historyConditions, arTransactionSearch.getOrderByList());
        arTransactionSearch.setCurrentConditions(option == 2 ? historyConditions : conditions);
        arTransactionSearch.setCurrentList(option == 1 ? open : option == 2 ? history : arTransactionSearch.mergeTransactionList(open, history));
        arTransactionSearch.setTotals();
        arTransactionSearch.setMode(2);
        arTransactionSearch.setReportFile();
        resultRows = arTransactionSearch.getCurrentList();
        resultFields.add("customerCode"); resultFields.add("customerName"); resultFields.add(option == 2 ? "invoiceCode" : "reference");
        resultFields.add(option == 2 ? "reference" : "transactionReferenceNumber"); resultFields.add("transactionType"); resultFields.add("transactionDate");
        resultFields.add("amount"); resultFields.add("discountAllowed"); resultFields.add("daysFromDue"); resultFields.add("daysFromInvoice");
        reportBeanId = "arTransactionSearch";
    }
%><%@ include file="/WEB-INF/jspf/header.jspf" %>
<h1><%= h(pageTitle) %></h1>
<p><a href="<%= h(request.getContextPath()) %>/menu.jsp">Menu</a></p>
<form method="post" action="artransactionsearch.jsp">
  <input type="hidden" name="action" value="query">
  <table class="form">
    <tr><td>Transactions</td><td><select name="mainOption"><option value="1">Open</option><option value="2">Purged history</option>
      <option value="3">Open and purged history</option></select></td></tr>
    <tr><td>Customer</td><td><input type="text" name="customerCode"></td></tr>
    <tr><td>Cheque / transaction reference</td><td><input type="text" name="transactionReferenceNumber"></td></tr>
    <tr><td>Invoice</td><td><input type="text" name="reference"></td></tr>
    <tr><td>Type</td><td><input type="text" name="transactionType" size="2"></td></tr>
    <tr><td>Date (e.g. &gt;01012026)</td><td><input type="text" name="transactionDate"></td></tr>
    <tr><td>Sort</td><td><select name="sortOption"><option value="1">Customer, invoice</option><option value="2">Customer, date</option>
      <option value="3">Transaction reference</option><option value="4">Newest first</option></select></td></tr>
    <tr><td></td><td><input type="submit" value="Search"></td></tr>
  </table>
</form>
<% if (reportBeanId != null) { %>
<%@ include file="/WEB-INF/jspf/results.jspf" %>
<p>Net amount: <span id="netAmount"><%= h(arTransactionSearch.getTotals().get("netAmount")) %></span></p>
<% } %>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
