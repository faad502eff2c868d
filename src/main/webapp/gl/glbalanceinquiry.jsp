<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="true"
    import="java.util.List,
            org.ofbiz.entity.GenericDelegator,
            com.fenvovex.gl.GlAccountTransaction,
            com.fenvovex.gl.GlTransactionList,
            com.fenvovex.page.gl.GlBalanceInquiryPage,
            com.fenvovex.util.SessionInfo" %><%--
  GL balance inquiry (glsum), page bean gl.GlBalanceInquiryPage: debits, credits and net of the
  posted transactions of a fiscal year by accounting period, or of one period by division or by
  journal.
    action=query  fiscalYear, accountingPeriod, by = period | division | journal
--%><%
    String pageTitle = "GL Balance Inquiry";
    SessionInfo sessionInfo = (SessionInfo) session.getAttribute("sessionInfo");
    if (sessionInfo == null || sessionInfo.getOperator() == null) {
        response.sendRedirect(request.getContextPath() + "/login.jsp");
        return;
    }
    GenericDelegator delegator = (GenericDelegator) application.getAttribute("delegator");
%><jsp:useBean id="glBalanceInquiry" class="com.fenvovex.page.gl.GlBalanceInquiryPage" scope="session"><%
    glBalanceInquiry.setDelegator(delegator);
%></jsp:useBean><%
    glBalanceInquiry.setSessionInfo(sessionInfo);
    glBalanceInquiry.saveArgs(request);

    String action = request.getParameter("action");
    String by = request.getParameter("by") == null ? "period" : request.getParameter("by");
    String error = null;
    GlTransactionList rows = null;

    if ("query".equals(action)) {
        String fiscalYear = request.getParameter("fiscalYear") == null ? "" : request.getParameter("fiscalYear").trim();
        String period = request.getParameter("accountingPeriod") == null ? "" : request.getParameter("accountingPeriod").trim();
        try {
            Integer.parseInt(fiscalYear);
            if (!"period".equals(by)) {
                int p = Integer.parseInt(period);
                period = p < 10 ? "0" + p : Integer.toString(p);
            }
        } catch (NumberFormatException e) {
            error = "The fiscal year and the period must be numbers.";
        }
        if (error == null) {
            glBalanceInquiry.setFiscalYear(fiscalYear);
            glBalanceInquiry.setAccountingPeriod(period);
            if ("division".equals(by)) {
                glBalanceInquiry.setPageMode(GlBalanceInquiryPage.GLBALANCEINQUIRY_DIVISION_MODE);
            } else if ("journal".equals(by)) {
                glBalanceInquiry.setPageMode(GlBalanceInquiryPage.GLBALANCEINQUIRY_JOURNAL_MODE);
            } else {
                by = "period";
                glBalanceInquiry.setPageMode(GlBalanceInquiryPage.GLBALANCEINQUIRY_ACCTPD_MODE);
            }
            glBalanceInquiry.queryBasedOnPageMode();
            glBalanceInquiry.setQueryCompleted(true);
            if ("division".equals(by)) {
                rows = glBalanceInquiry.getTransactionListByDiv();
            } else if ("journal".equals(by)) {
                rows = glBalanceInquiry.getTransactionListByJournal();
            } else {
                rows = glBalanceInquiry.getTransactionListByAcctPd();
            }
        }
    }
%><%@ include file="/WEB-INF/jspf/header.jspf" %>
<h1>GL Balance Inquiry</h1>
<p><a href="<%= h(request.getContextPath()) %>/menu.jsp">Menu</a></p>
<% if (error != null) { %><p class="error" id="error"><%= h(error) %></p><% } %>
<form method="post" action="glbalanceinquiry.jsp">
  <input type="hidden" name="action" value="query">
  <table class="form">
    <tr><td>Fiscal year</td><td><input type="text" name="fiscalYear" value="<%= h(glBalanceInquiry.getFiscalYear()) %>"></td></tr>
    <tr><td>Accounting period (by division or journal)</td><td><input type="text" name="accountingPeriod" value="<%= h(glBalanceInquiry.getAccountingPeriod()) %>"></td></tr>
    <tr><td>By</td><td><select name="by"><option value="period">Accounting period</option><option value="division">Division</option><option value="journal">Journal</option></select></td></tr>
    <tr><td></td><td><input type="submit" value="Show"></td></tr>
  </table>
</form>
<% if (rows != null) { %>
<table class="results" id="results" border="1" cellspacing="0" cellpadding="3">
<tr><th><%= h(by) %></th><th>Transactions</th><th>Debits</th><th>Credits</th><th>Net</th></tr>
<% for (int i = 0; i < rows.getGlTransactionCount(); i++) {
       GlAccountTransaction row = (GlAccountTransaction) rows.getGlTransactionList().get(i);
       String key = "journal".equals(by) ? row.getJournalCode() : "division".equals(by) ? row.getDivisionCode() : row.getAccountingPeriod();
       String label = "division".equals(by) ? row.getDivisionDesc() : key; %>
<tr id="row-<%= h(key) %>"><td><%= h(label) %></td><td><%= row.getGlWorkCount() %></td><td class="debits"><%= row.getSumDebits() %></td>
<td class="credits"><%= row.getSumCredits() %></td><td class="net"><%= row.getSumAmount() %></td></tr>
<% } %>
<% if (rows.getGlTransactionCount() > 0) { %>
<tr><td>Total</td><td id="totalTransactions"></td><td id="totalDebits"><%= rows.getListSumDebits() %></td>
<td id="totalCredits"><%= rows.getListSumCredits() %></td><td id="totalNet"><%= rows.getListSumAmount() %></td></tr>
<% } %>
</table>
<% } %>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
