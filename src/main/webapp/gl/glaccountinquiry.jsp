<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="true"
    import="java.util.ArrayList,
            java.util.LinkedList,
            java.util.List,
            org.ofbiz.entity.GenericDelegator,
            com.fenvovex.gl.GlAccountTransaction,
            com.fenvovex.page.gl.GlAccountInquiryPage,
            com.fenvovex.rules.GeneralLedgerValue,
            com.fenvovex.util.SessionInfo" %><%--
  GL account inquiry (gl5010), page bean gl.GlAccountInquiryPage.
    action=find          glCode, glDescription (leading parts): the matching accounts
    action=transactions  pos (the account's place in the list), fiscalYear, accountingPeriod,
                         divisionCode: the posted transactions of the account in that period with
                         the period's beginning and ending balance, and the report
                         /rpt/glAccountInquiry.pdf (glAccountTransactionInquiry)
--%><%
    String pageTitle = "GL Account Inquiry";
    SessionInfo sessionInfo = (SessionInfo) session.getAttribute("sessionInfo");
    if (sessionInfo == null || sessionInfo.getOperator() == null) {
        response.sendRedirect(request.getContextPath() + "/login.jsp");
        return;
    }
    GenericDelegator delegator = (GenericDelegator) application.getAttribute("delegator");
%><jsp:useBean id="glAccountInquiry" class="com.fenvovex.page.gl.GlAccountInquiryPage" scope="session"><%
    glAccountInquiry.setDelegator(delegator);
%></jsp:useBean><%
    glAccountInquiry.setSessionInfo(sessionInfo);
    glAccountInquiry.saveArgs(request);

    String action = request.getParameter("action");
    String error = null;
    List resultRows = null;
    List resultFields = new ArrayList();
    String reportBeanId = null;
    GlAccountTransaction transactions = null;

    if ("find".equals(action)) {
        String glCode = request.getParameter("glCode");
        String glDescription = request.getParameter("glDescription");
        glAccountInquiry.setGlCode(glCode == null || glCode.trim().length() == 0 ? null : glCode.trim().toUpperCase());
        glAccountInquiry.setGlDescription(glDescription == null || glDescription.trim().length() == 0 ? null : glDescription.trim());
        glAccountInquiry.setCurrentGlAccount(null);
        glAccountInquiry.queryGlAccounts();
        glAccountInquiry.setPageMode(GlAccountInquiryPage.GLACCOUNTINQUIRY_LIST_MODE);
        if (glAccountInquiry.getNumListAccounts() == 0) {
            error = "No account found.";
        }
    } else if ("transactions".equals(action)) {
        int pos = -1;
        try {
            pos = Integer.parseInt(request.getParameter("pos"));
        } catch (NumberFormatException e) {
        }
        String fiscalYear = request.getParameter("fiscalYear") == null ? "" : request.getParameter("fiscalYear").trim();
        String period = request.getParameter("accountingPeriod") == null ? "" : request.getParameter("accountingPeriod").trim();
        String divisionCode = request.getParameter("divisionCode") == null ? "" : request.getParameter("divisionCode").trim();
        if (pos < 0 || pos >= glAccountInquiry.getNumListAccounts()) {
            error = "Pick an account from the list.";
        } else {
            try {
                Integer.parseInt(fiscalYear);
                period = Integer.parseInt(period) < 10 ? "0" + Integer.parseInt(period) : Integer.toString(Integer.parseInt(period));
            } catch (NumberFormatException e) {
                error = "The fiscal year and the period must be numbers.";
            }
        }
        if (error == null) {
            glAccountInquiry.setCurrentGlAccountPos(pos);
            glAccountInquiry.setGlDivision(divisionCode.length() == 0 ? null : divisionCode);
            glAccountInquiry.setFiscalYearPopup(fiscalYear);
            glAccountInquiry.setAccountingPeriodPopup(period);
            glAccountInquiry.setDivisionCodePopup(divisionCode);
            glAccountInquiry.findTransactionsFor(fiscalYear, period, divisionCode.length() == 0 ? null : divisionCode);
            glAccountInquiry.setShowMode(GlAccountInquiryPage.SHOW_TRANSACTIONS_ONLY_MODE);
            glAccountInquiry.setReportFile();
            glAccountInquiry.setAllCsvFields();
            transactions = glAccountInquiry.getCurrentGlAccount().getAccountTransaction();
            glAccountInquiry.setCurrentList(new LinkedList(transactions.getGlWorks()));
            resultRows = glAccountInquiry.getCurrentList();
            resultFields.add("transactionDate");
            resultFields.add("journalCode");
            resultFields.add("seqJournalId");
            resultFields.add("divisionCode");
            resultFields.add("reference");
            resultFields.add("amount");
            reportBeanId = "glAccountInquiry";
        }
    }
%><%@ include file="/WEB-INF/jspf/header.jspf" %>
<h1>GL Account Inquiry</h1>
<p><a href="<%= h(request.getContextPath()) %>/menu.jsp">Menu</a></p>
<% if (error != null) { %><p class="error" id="error"><%= h(error) %></p><% } %>
<form method="post" action="glaccountinquiry.jsp">
  <input type="hidden" name="action" value="find">
  <table class="form">
    <tr><td>GL code starts with</td><td><input type="text" name="glCode"></td></tr>
    <tr><td>Description starts with</td><td><input type="text" name="glDescription"></td></tr>
    <tr><td></td><td><input type="submit" value="Find"></td></tr>
  </table>
</form>
<% if (glAccountInquiry.getNumListAccounts() > 0) { %>
<h2>Accounts</h2>
<table class="results" id="accounts" border="1" cellspacing="0" cellpadding="3">
<tr><th>GL code</th><th>Description</th><th>Type</th><th>Balance</th><th>YTD debits</th><th>YTD credits</th><th>Transactions</th></tr>
<% for (int i = 0; i < glAccountInquiry.getNumListAccounts(); i++) {
       GeneralLedgerValue gl = (GeneralLedgerValue) glAccountInquiry.getGlAccountList().get(i); %>
<tr><td><%= h(gl.getString("glCode")) %></td><td><%= h(gl.getString("description")) %></td><td><%= h(gl.getString("type")) %></td>
<td><%= gl.get("balance") %></td><td><%= gl.get("yearToDateDebits") %></td><td><%= gl.get("yearToDateCredits") %></td>
<td><form method="post" action="glaccountinquiry.jsp"><input type="hidden" name="action" value="transactions"><input type="hidden" name="pos" value="<%= i %>">
  year <input type="text" name="fiscalYear" size="4" value="<%= h(glAccountInquiry.getCurrentGlFiscal()) %>">
  period <input type="text" name="accountingPeriod" size="2" value="<%= h(glAccountInquiry.getCurrentGlAccountingPeriod()) %>">
  division <input type="text" name="divisionCode" size="4"> <input type="submit" value="Show"></form></td></tr>
<% } %>
</table>
<% } %>
<% if (transactions != null) { %>
<h2>Transactions of <span id="glCode"><%= h(glAccountInquiry.getCurrentGlAccount().getString("glCode")) %></span></h2>
<p>Beginning balance <span id="beginBal"><%= transactions.getPeriodBeginningBalance() %></span>,
activity <span id="sumAmount"><%= transactions.getSumAmount() %></span>,
ending balance <span id="endBal"><%= transactions.getPeriodCurrentBalance() %></span></p>
<%@ include file="/WEB-INF/jspf/results.jspf" %>
<% } %>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
