<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="true"
    import="java.util.ArrayList,
            java.util.HashMap,
            java.util.List,
            java.util.Map,
            org.ofbiz.entity.GenericDelegator,
            org.ofbiz.entity.GenericValue,
            org.ofbiz.entity.util.EntityListIterator,
            com.fenvovex.page.fm.BankStatementReportPage,
            com.fenvovex.util.SessionInfo" %><%--
  Bank statement, reached from the bank accounts (fm/bankaccount.jsp): the transactions of one
  bank (BankStatementView) from the start date through the end date (blank: open), in date and
  type order, after the opening balance (the bank's opening balance plus everything before the
  start date), with the running balance; the report (bankStatement) through
  /rpt/bankStatement.pdf, filed under report type "bankStatement".
--%><%
    String pageTitle = "Bank Statement";
    SessionInfo sessionInfo = (SessionInfo) session.getAttribute("sessionInfo");
    if (sessionInfo == null || sessionInfo.getOperator() == null) {
        response.sendRedirect(request.getContextPath() + "/login.jsp");
        return;
    }
    GenericDelegator delegator = (GenericDelegator) application.getAttribute("delegator");
%><jsp:useBean id="bankStatement" class="com.fenvovex.page.fm.BankStatementReportPage" scope="session"><% bankStatement.setDelegator(delegator); %></jsp:useBean><%
    bankStatement.setSessionInfo(sessionInfo);
    bankStatement.saveArgs(request);

    String bankCode = request.getParameter("bankCode");
    bankCode = (bankCode == null) ? "" : bankCode.trim().toUpperCase();
    String startDate = request.getParameter("startDate");
    startDate = (startDate == null) ? "" : startDate.trim();
    String endDate = request.getParameter("endDate");
    endDate = (endDate == null) ? "" : endDate.trim();
    String error = null;
    List resultRows = null;
    List resultFields = new ArrayList();
    String reportBeanId = null;
    boolean statementShown = false;

    if (request.getParameter("action") != null) {
        bankStatement.setBankCode(bankCode);
        if (bankStatement.getBank() == null) {
            error = "Bank " + bankCode + " not found.";
        } else if (!startDate.matches("[0-9]{1,2}/[0-9]{1,2}/[0-9]{4}") || (endDate.length() > 0 && !endDate.matches("[0-9]{1,2}/[0-9]{1,2}/[0-9]{4}"))) {
            error = "Enter the start date (and the end date, or blank) as MM/DD/YYYY.";
        } else {
            bankStatement.setStartDate(startDate);
            bankStatement.setEndDate(endDate);
            bankStatement.setOpeningBalance(0.0);
            bankStatement.fetchOpeningBalance();
            bankStatement.doQuery();
            double balance = bankStatement.getOpeningBalance();
            resultRows = new ArrayList();
            EntityListIterator it = bankStatement.getCurrentListIterator();
            GenericValue v;
            while ((v = (GenericValue) it.next()) != null) {
                Map row = new HashMap(v.getAllFields());
                balance += v.get("amount") == null ? 0 : ((Number) v.get("amount")).doubleValue();
                row.put("balance", new Double(Math.round(balance * 100) / 100.0));
                resultRows.add(row);
            }
            bankStatement.getResetDataSource();
            bankStatement.addParameter("bankCode", bankCode);
            bankStatement.addParameter("querySet", startDate + " - " + (endDate.length() == 0 ? "" : endDate));
            bankStatement.setReportFileName("bankStatement.jasper");
            resultFields.add("date"); resultFields.add("transactionType"); resultFields.add("reference");
            resultFields.add("checkNumber"); resultFields.add("customerCode"); resultFields.add("vendorCode");
            resultFields.add("description"); resultFields.add("amount"); resultFields.add("balance");
            statementShown = true;
        }
    }
%><%@ include file="/WEB-INF/jspf/header.jspf" %>
<h1><%= h(pageTitle) %></h1>
<p><a href="<%= h(request.getContextPath()) %>/menu.jsp">Menu</a> | <a href="bankaccount.jsp">Bank accounts</a></p>
<% if (error != null) { %><p class="error" id="error"><%= h(error) %></p><% } %>
<form method="post" action="bankstatement.jsp">
  <input type="hidden" name="action" value="query">
  <table class="form">
    <tr><td>Bank</td><td><input type="text" name="bankCode" value="<%= h(bankCode) %>"></td></tr>
    <tr><td>From (MM/DD/YYYY)</td><td><input type="text" name="startDate" value="<%= h(startDate) %>"></td></tr>
    <tr><td>To (blank: open)</td><td><input type="text" name="endDate" value="<%= h(endDate) %>"></td></tr>
    <tr><td></td><td><input type="submit" value="Show statement"></td></tr>
  </table>
</form>
<% if (statementShown) { %>
<p id="opening">Opening balance: <%= h(new java.text.DecimalFormat("0.00").format(bankStatement.getOpeningBalance())) %></p>
<p class="reports">Report: <a href="<%= h(request.getContextPath()) %>/rpt/bankStatement.pdf">PDF</a></p>
<%@ include file="/WEB-INF/jspf/results.jspf" %>
<% } %>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
