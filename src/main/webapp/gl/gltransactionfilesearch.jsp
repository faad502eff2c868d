<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="true"
    import="java.util.ArrayList,
            java.util.List,
            org.ofbiz.entity.GenericDelegator,
            com.fenvovex.util.SessionInfo" %><%--
  GL transaction search (gl5510), page bean gl.GlTransactionFileSearchPage: the posted transactions
  of the accounts that match, with the debit, credit and net totals.
    action=search  glCode, description, type (accounts); fiscalYear, accountingPeriod, journalCode,
                   seqJournalId, reference, memo, divisionCode, amount (transactions);
                   sortOrderString (fields joined by commas, default transactionDate)
--%><%
    String pageTitle = "GL Transaction Search";
    SessionInfo sessionInfo = (SessionInfo) session.getAttribute("sessionInfo");
    if (sessionInfo == null || sessionInfo.getOperator() == null) {
        response.sendRedirect(request.getContextPath() + "/login.jsp");
        return;
    }
    GenericDelegator delegator = (GenericDelegator) application.getAttribute("delegator");
%><jsp:useBean id="glTransactionSearch" class="com.fenvovex.page.gl.GlTransactionFileSearchPage" scope="session"><%
    glTransactionSearch.setDelegator(delegator);
%></jsp:useBean><%!
    /** A trimmed request value, null when blank. */
    static String param(javax.servlet.http.HttpServletRequest request, String name, boolean upper) {
        String v = request.getParameter(name);
        if (v == null || v.trim().length() == 0) {
            return null;
        }
        return upper ? v.trim().toUpperCase() : v.trim();
    }
%><%
    glTransactionSearch.setSessionInfo(sessionInfo);
    glTransactionSearch.saveArgs(request);

    String action = request.getParameter("action");
    List resultRows = null;
    List resultFields = new ArrayList();
    String reportBeanId = null;

    if ("search".equals(action)) {
        glTransactionSearch.setGlCode(param(request, "glCode", true));
        glTransactionSearch.setDescription(param(request, "description", false));
        glTransactionSearch.setType(param(request, "type", false));
        glTransactionSearch.setFiscalYear(param(request, "fiscalYear", false));
        String period = param(request, "accountingPeriod", false);
        if (period != null && period.length() == 1) {
            period = "0" + period;
        }
        glTransactionSearch.setAccountingPeriod(period);
        glTransactionSearch.setJournalCode(param(request, "journalCode", true));
        glTransactionSearch.setSeqJournalId(param(request, "seqJournalId", false));
        glTransactionSearch.setReference(param(request, "reference", false));
        glTransactionSearch.setMemo(param(request, "memo", false));
        glTransactionSearch.setDivisionCode(param(request, "divisionCode", false));
        glTransactionSearch.setAmount(param(request, "amount", false));
        String sort = param(request, "sortOrderString", false);
        glTransactionSearch.setSortOrderString(sort == null ? "transactionDate" : sort);
        glTransactionSearch.setQuerySet(request.getQueryString());
        glTransactionSearch.searchTransactions();
        glTransactionSearch.setQueryCompleted(true);
        resultRows = glTransactionSearch.getCurrentList();
        resultFields.add("glCode");
        resultFields.add("divisionCode");
        resultFields.add("journalCode");
        resultFields.add("fiscalYear");
        resultFields.add("accountingPeriod");
        resultFields.add("transactionDate");
        resultFields.add("seqJournalId");
        resultFields.add("reference");
        resultFields.add("amount");
    }
%><%@ include file="/WEB-INF/jspf/header.jspf" %>
<h1>GL Transaction Search</h1>
<p><a href="<%= h(request.getContextPath()) %>/menu.jsp">Menu</a></p>
<form method="post" action="gltransactionfilesearch.jsp">
  <input type="hidden" name="action" value="search">
  <table class="form">
    <tr><td>GL code</td><td><input type="text" name="glCode"></td><td>Description</td><td><input type="text" name="description"></td></tr>
    <tr><td>Account type</td><td><input type="text" name="type" size="2"></td><td>Division</td><td><input type="text" name="divisionCode"></td></tr>
    <tr><td>Fiscal year</td><td><input type="text" name="fiscalYear"></td><td>Period</td><td><input type="text" name="accountingPeriod"></td></tr>
    <tr><td>Journal</td><td><input type="text" name="journalCode"></td><td>Sequential journal id</td><td><input type="text" name="seqJournalId"></td></tr>
    <tr><td>Reference</td><td><input type="text" name="reference"></td><td>Memo</td><td><input type="text" name="memo"></td></tr>
    <tr><td>Amount</td><td><input type="text" name="amount"></td><td>Sort by</td><td><input type="text" name="sortOrderString" value="transactionDate"></td></tr>
    <tr><td></td><td><input type="submit" value="Search"></td></tr>
  </table>
</form>
<% if (resultRows != null) { %>
<h2>Transactions</h2>
<p>Debits <span id="totalDebits"><%= glTransactionSearch.getMegaGlTransactionList().getSumDebits() %></span>,
credits <span id="totalCredits"><%= glTransactionSearch.getMegaGlTransactionList().getSumCredits() %></span>,
net <span id="totalAmount"><%= glTransactionSearch.getMegaGlTransactionList().getSumAmount() %></span></p>
<%@ include file="/WEB-INF/jspf/results.jspf" %>
<% } %>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
