<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="true"
    import="java.util.ArrayList,
            java.util.List,
            org.ofbiz.entity.GenericDelegator,
            org.ofbiz.service.GenericDispatcher,
            com.fenvovex.gl.GlTransactionBase,
            com.fenvovex.util.SessionInfo" %><%--
  External journal update (gl3050), page bean gl.ExternalJournalUpdatePage: the entries that other
  programs left in GlTransfer, grouped by journal, year and period, become journals in GlWork
  (service glTransferService.postTransaction), one per reference, with unknown accounts and any
  difference sent to the suspense account. Setting the delegator queries the groups, so a visit
  without an action makes the bean anew.
    action=query   fiscalYear, accountingPeriod, journalCode: the groups that match
    action=update  group (the indexes of the checked groups): postSelectedTransferTransactions()
--%><%
    String pageTitle = "External Journal Update";
    SessionInfo sessionInfo = (SessionInfo) session.getAttribute("sessionInfo");
    if (sessionInfo == null || sessionInfo.getOperator() == null) {
        response.sendRedirect(request.getContextPath() + "/login.jsp");
        return;
    }
    GenericDelegator delegator = (GenericDelegator) application.getAttribute("delegator");
    GenericDispatcher dispatcher = (GenericDispatcher) application.getAttribute("dispatcher");
    String action = request.getParameter("action");
    if (action == null) {
        session.removeAttribute("externalJournalUpdate");
    }
%><jsp:useBean id="externalJournalUpdate" class="com.fenvovex.page.gl.ExternalJournalUpdatePage" scope="session"><%
    externalJournalUpdate.setDelegator(delegator);
%></jsp:useBean><%
    externalJournalUpdate.setSessionInfo(sessionInfo);
    externalJournalUpdate.saveArgs(request);

    String error = null;
    String info = null;
    List resultRows = null;
    List resultFields = new ArrayList();
    String reportBeanId = null;

    if ("query".equals(action)) {
        String fiscalYear = request.getParameter("fiscalYear");
        String period = request.getParameter("accountingPeriod");
        String journalCode = request.getParameter("journalCode");
        externalJournalUpdate.setFiscalYear(fiscalYear == null || fiscalYear.trim().length() == 0 ? null : fiscalYear.trim());
        externalJournalUpdate.setAccountingPeriod(period == null || period.trim().length() == 0 ? null
                : (period.trim().length() == 1 ? "0" + period.trim() : period.trim()));
        externalJournalUpdate.setJournalCode(journalCode == null || journalCode.trim().length() == 0 ? null : journalCode.trim().toUpperCase());
        externalJournalUpdate.queryGlTransferTransactions();
    } else if ("update".equals(action)) {
        String[] selected = request.getParameterValues("group");
        int count = externalJournalUpdate.getGlTransferTransactionList().getGlTransactionCount();
        externalJournalUpdate.getGlTransferTransactionList().setSelected(false);
        int picked = 0;
        for (int i = 0; selected != null && i < selected.length; i++) {
            int index = Integer.parseInt(selected[i]);
            if (index >= 0 && index < count) {
                ((GlTransactionBase) externalJournalUpdate.getGlTransferTransactionList().getGlTransactionList().get(index)).setSelected(true);
                picked++;
            }
        }
        if (picked == 0) {
            error = "Check the groups to update first.";
        } else {
            externalJournalUpdate.setGlCodesValid(true);
            externalJournalUpdate.setSuspenseEntryAdded(false);
            externalJournalUpdate.postSelectedTransferTransactions(dispatcher);
            if (!externalJournalUpdate.getIsPostingDone()) {
                error = "The update stopped: a group could not be moved to the journal entries.";
            } else {
                info = externalJournalUpdate.getGlWorkTransactionList().size() + " journals made from the external entries.";
                if (externalJournalUpdate.getIsSuspenseEntryAdded() || !externalJournalUpdate.getAreGlCodesValid()) {
                    info += " Unknown accounts or a difference went to the suspense account.";
                }
                reportBeanId = "externalJournalUpdate";
                List rows = new ArrayList();
                for (int i = 0; i < externalJournalUpdate.getGlWorkTransactionList().size(); i++) {
                    rows.addAll(((GlTransactionBase) externalJournalUpdate.getGlWorkTransactionList().get(i)).getGlWorks());
                }
                resultRows = rows;
                resultFields.add("seqJournalId");
                resultFields.add("journalCode");
                resultFields.add("glCode");
                resultFields.add("divisionCode");
                resultFields.add("reference");
                resultFields.add("amount");
            }
            externalJournalUpdate.queryGlTransferTransactions();
        }
    }
%><%@ include file="/WEB-INF/jspf/header.jspf" %>
<h1>External Journal Update</h1>
<p><a href="<%= h(request.getContextPath()) %>/menu.jsp">Menu</a> | <a href="journalentry.jsp?action=list">Journal entry</a></p>
<% if (error != null) { %><p class="error" id="error"><%= h(error) %></p><% } %>
<% if (info != null) { %><p class="info" id="info"><%= h(info) %></p><% } %>
<form method="post" action="externaljournalupdate.jsp">
  <input type="hidden" name="action" value="query">
  Year <input type="text" name="fiscalYear" size="4"> Period <input type="text" name="accountingPeriod" size="2">
  Journal <input type="text" name="journalCode" size="6"> <input type="submit" value="Find">
</form>
<% if (externalJournalUpdate.getGlTransferTransactionList().getGlTransactionCount() == 0) { %>
<p id="noGroups">No external entries waiting.</p>
<% } else { %>
<form method="post" action="externaljournalupdate.jsp">
  <input type="hidden" name="action" value="update">
  <table class="results" id="groups" border="1" cellspacing="0" cellpadding="3">
  <tr><th></th><th>Journal</th><th>Year</th><th>Period</th><th>Entries</th><th>Net</th></tr>
<% for (int i = 0; i < externalJournalUpdate.getGlTransferTransactionList().getGlTransactionCount(); i++) {
       GlTransactionBase group = (GlTransactionBase) externalJournalUpdate.getGlTransferTransactionList().getGlTransactionList().get(i); %>
  <tr><td><input type="checkbox" name="group" value="<%= i %>"></td><td><%= h(group.getJournalCode()) %></td>
  <td><%= h(group.getFiscalYear()) %></td><td><%= h(group.getAccountingPeriod()) %></td><td><%= group.getGlWorks().size() %></td><td><%= group.getSumAmount() %></td></tr>
<% } %>
  </table>
  <input type="submit" value="Update checked">
</form>
<% } %>
<% if (resultRows != null) { %>
<h2>Journals made</h2>
<%@ include file="/WEB-INF/jspf/results.jspf" %>
<% } %>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
