<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="true"
    import="java.util.ArrayList,
            java.util.LinkedList,
            java.util.List,
            java.util.Map,
            java.text.SimpleDateFormat,
            org.ofbiz.base.util.UtilMisc,
            org.ofbiz.entity.GenericDelegator,
            org.ofbiz.entity.GenericValue,
            org.ofbiz.service.GenericDispatcher,
            com.fenvovex.gl.GlRecurringTransaction,
            com.fenvovex.gl.GlTransactionList,
            com.fenvovex.gl.GlWorkTransaction,
            com.fenvovex.page.gl.JournalEntryPage,
            com.fenvovex.rules.GeneralLedger,
            com.fenvovex.rules.GlJournalValue,
            com.fenvovex.util.SessionInfo" %><%--
  Journal entry (gl1010), page bean gl.JournalEntryPage. The bean keeps the journal being entered,
  so its delegator is set once, when the session makes it (setDelegator starts the page anew).
    action=new         a new journal: the header form (journal code, year, period, date, reference, memo)
    action=start       the header is taken and a journal (new sequential journal id) is begun; a
                       recurring journal with recurring lines begins with those lines
    action=addLine     glCode, entryDivisionCode, amount (debit > 0, credit < 0), entryReference, entryMemo
    action=deleteLine  line: the internal line number to take out
    action=editLine    line: the line's values go to the line form, whose addLine then replaces it
    action=save        a balanced journal is saved to GlWork (service glWorkService.saveTransaction)
    action=saveRecurring  the lines of the journal being entered replace the recurring lines of its
                       journal code (a recurring journal on the journal master; services
                       glRecurringService.deleteTransaction and glRecurringService.saveToRecurring)
    action=recurring   the journals with recurring lines, to use (action=new with journalCode) or
                       delete (action=deleteRecurring, journalCode)
    action=update      the saved, unposted journals (GlWork): action=change with seqJournalId loads
                       one for entry (its save replaces the stored lines), action=deleteJournal
                       with seqJournalId deletes it (service glWorkService.deleteTransaction)
    action=list        the unprinted journals; action=print marks the checked groups printed (edit list)
    action=post        the printed journals; action=postSelected posts the checked groups
                       (service glTransactionService.postTransaction) and gives the post report;
                       a recurring journal posted is marked posted (GlJournal.postingFlag 1)
--%><%
    String pageTitle = "Journal Entry";
    SessionInfo sessionInfo = (SessionInfo) session.getAttribute("sessionInfo");
    if (sessionInfo == null || sessionInfo.getOperator() == null) {
        response.sendRedirect(request.getContextPath() + "/login.jsp");
        return;
    }
    GenericDelegator delegator = (GenericDelegator) application.getAttribute("delegator");
    GenericDispatcher dispatcher = (GenericDispatcher) application.getAttribute("dispatcher");
%><jsp:useBean id="journalEntry" class="com.fenvovex.page.gl.JournalEntryPage" scope="session"><%
    journalEntry.setDelegator(delegator);
%></jsp:useBean><%
    journalEntry.setSessionInfo(sessionInfo);
    journalEntry.saveArgs(request);

    String action = request.getParameter("action");
    if (action == null) {
        action = "";
    }
    String error = null;
    String info = null;
    String reportBeanId = null;
    List resultRows = null;
    List resultFields = new ArrayList();
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    if ("new".equals(action)) {
        journalEntry.initEntryMode();
        journalEntry.setJournalCode(request.getParameter("journalCode"));
        journalEntry.setPageMode(JournalEntryPage.JOURNAL_DEFAULT_MODE);
    } else if ("start".equals(action)) {
        String journalCode = request.getParameter("journalCode") == null ? "" : request.getParameter("journalCode").trim().toUpperCase();
        journalEntry.setJournalCode(journalCode);
        journalEntry.setFiscalYear(request.getParameter("fiscalYear"));
        journalEntry.setAccountingPeriod(request.getParameter("accountingPeriod"));
        journalEntry.setReference(request.getParameter("reference"));
        journalEntry.setMemo(request.getParameter("memo"));
        journalEntry.setPageMode(JournalEntryPage.JOURNAL_DEFAULT_MODE);
        journalEntry.setCurrentEditRow(JournalEntryPage.INVALID_EDIT_ROW);
        try {
            journalEntry.setEntryDate(dateFormat.parse(request.getParameter("entryDate")));
        } catch (Exception e) {
            error = "Enter the date as yyyy-mm-dd.";
        }
        if (error == null && delegator.findByPrimaryKey("GlJournal", UtilMisc.toMap("journalCode", journalCode)) == null) {
            error = "Journal code " + journalCode + " does not exist.";
        }
        if (error == null) {
            try {
                Integer.parseInt(journalEntry.getFiscalYear().trim());
                int period = Integer.parseInt(journalEntry.getAccountingPeriod().trim());
                journalEntry.setFiscalYear(journalEntry.getFiscalYear().trim());
                journalEntry.setAccountingPeriod(period < 10 ? "0" + period : Integer.toString(period));
            } catch (Exception e) {
                error = "The fiscal year and the accounting period must be numbers.";
            }
        }
        if (error == null && journalEntry.getCheckRecurringJournal()) {
            journalEntry.createGlRecurringTransaction();
            journalEntry.setEntryDefaults();
            journalEntry.calculateTotals();
            journalEntry.setPageMode(JournalEntryPage.JOURNAL_ENTRY_MODE);
        } else if (error == null) {
            journalEntry.createGlTransaction();
            journalEntry.setEntryDefaults();
            journalEntry.calculateTotals();
            journalEntry.setPageMode(JournalEntryPage.JOURNAL_ENTRY_MODE);
        }
    } else if ("addLine".equals(action) && journalEntry.getIsJournalEntryMode()) {
        String glCode = request.getParameter("glCode") == null ? "" : request.getParameter("glCode").trim().toUpperCase();
        double amount = 0;
        try {
            amount = Double.parseDouble(request.getParameter("amount").trim());
        } catch (Exception e) {
        }
        if (new GeneralLedger(delegator).getGlAccountNumberOk(glCode) != null) {
            error = "GL code " + glCode + " does not exist.";
        } else if (amount == 0 || Math.abs(amount) > JournalEntryPage.MAX_ENTRY_AMOUNT_VALUE) {
            error = "Enter an amount: above zero for a debit, below zero for a credit.";
        } else {
            journalEntry.setGlCode(glCode);
            journalEntry.setAmount(amount);
            String division = request.getParameter("entryDivisionCode");
            journalEntry.setEntryDivisionCode(division == null || division.trim().length() == 0 ? journalEntry.getDivisionCode() : division.trim());
            journalEntry.setEntryReference(request.getParameter("entryReference"));
            journalEntry.setEntryMemo(request.getParameter("entryMemo"));
            if (journalEntry.getIsInvalidCurrentEditRow()) {
                journalEntry.addEntryToTransaction();
            } else {
                journalEntry.editEntryInTransaction();
                journalEntry.setCurrentEditRow(JournalEntryPage.INVALID_EDIT_ROW);
            }
            journalEntry.calculateTotals();
            journalEntry.setEntryDefaults();
        }
    } else if ("editLine".equals(action) && journalEntry.getIsJournalEntryMode()) {
        try {
            journalEntry.setEntryToSpecifiedValues(Integer.parseInt(request.getParameter("line")));
            journalEntry.setCurrentEditRow(Integer.parseInt(request.getParameter("line")));
        } catch (Exception e) {
            error = "No such line.";
        }
    } else if ("deleteLine".equals(action) && journalEntry.getIsJournalEntryMode()) {
        try {
            journalEntry.setCurrentEditRow(Integer.parseInt(request.getParameter("line")));
            journalEntry.setActionCompleted(false);
            journalEntry.deleteEntryFromTransaction();
        } catch (Exception e) {
            error = "No such line.";
        }
        journalEntry.setCurrentEditRow(JournalEntryPage.INVALID_EDIT_ROW);
        journalEntry.calculateTotals();
    } else if ("save".equals(action) && journalEntry.getIsJournalEntryMode()) {
        journalEntry.calculateTotals();
        if (journalEntry.getEntryCount() <= 0) {
            error = "The journal has no lines.";
        } else if (!journalEntry.integrityCheck()) {
            error = "The journal is out of balance by " + journalEntry.getSumDifference() + ".";
        } else {
            GlWorkTransaction stored = journalEntry.getBackupGlWorkTransaction();
            if (stored != null && journalEntry.getSeqJournalID().equals(stored.getSeqJournalId())) {
                // a changed journal replaces its stored lines
                journalEntry.deleteGlWorkTransaction(dispatcher, stored);
            }
            journalEntry.storeGlWorkTransaction(dispatcher);
            info = "Journal " + journalEntry.getSeqJournalID() + " saved.";
            journalEntry.initEntryMode();
            journalEntry.setPageMode(JournalEntryPage.JOURNAL_DEFAULT_MODE);
        }
    } else if ("saveRecurring".equals(action) && journalEntry.getIsJournalEntryMode()) {
        String journalCode = journalEntry.getJournalCode();
        GlJournalValue journal = (GlJournalValue) delegator.findByPrimaryKey("GlJournal", UtilMisc.toMap("journalCode", journalCode));
        List lines = journalEntry.getGlWorkTransaction().getGlWorks();
        if (lines.isEmpty()) {
            error = "The journal has no lines.";
        } else if (!journal.getRecurringFlagAsString().equals("Y")) {
            error = "Journal " + journalCode + " is not a recurring journal.";
        } else {
            dispatcher.runSync("glRecurringService.deleteTransaction",
                    UtilMisc.toMap("glRecurringTransaction", new GlRecurringTransaction(delegator, journalCode)));
            GlRecurringTransaction recurring = new GlRecurringTransaction(delegator, journalCode);
            for (int i = 0; i < lines.size(); i++) {
                com.fenvovex.rules.GlTransactionValueBase line = (com.fenvovex.rules.GlTransactionValueBase) lines.get(i);
                recurring.addNewGlWork(line.getString("glCode"), line.getString("divisionCode"), line.getString("memo"),
                        line.getString("reference"), line.getAsDouble("amount"), null);
            }
            dispatcher.runSync("glRecurringService.saveToRecurring", UtilMisc.toMap("glRecurringTransaction", recurring));
            info = "Recurring entry of journal " + journalCode + " saved with " + lines.size() + " lines.";
        }
    } else if ("deleteRecurring".equals(action)) {
        String journalCode = request.getParameter("journalCode") == null ? "" : request.getParameter("journalCode").trim().toUpperCase();
        dispatcher.runSync("glRecurringService.deleteTransaction",
                UtilMisc.toMap("glRecurringTransaction", new GlRecurringTransaction(delegator, journalCode)));
        info = "Recurring entry of journal " + journalCode + " deleted.";
        action = "recurring";
    } else if ("update".equals(action)) {
        journalEntry.initUpdateMode();
        journalEntry.setPageMode(JournalEntryPage.JOURNAL_UPDATE_MODE);
    } else if (("change".equals(action) || "deleteJournal".equals(action)) && journalEntry.getIsJournalUpdateMode()) {
        String seqJournalId = request.getParameter("seqJournalId");
        GlWorkTransaction journal = null;
        for (int i = 0; i < journalEntry.getEntryListCount(); i++) {
            if (((GlWorkTransaction) journalEntry.getGlWorkTransactionList().get(i)).getSeqJournalId().equals(seqJournalId)) {
                journal = (GlWorkTransaction) journalEntry.getGlWorkTransactionList().get(i);
            }
        }
        if (journal == null) {
            error = "Journal " + seqJournalId + " is not a saved journal.";
        } else if ("change".equals(action)) {
            journalEntry.createGlTransactionList(seqJournalId);
            journalEntry.setCurrentEditRow(JournalEntryPage.INVALID_EDIT_ROW);
            journalEntry.setEntryDefaults();
            journalEntry.calculateTotals();
            journalEntry.setPageMode(JournalEntryPage.JOURNAL_ENTRY_MODE);
        } else {
            journalEntry.deleteGlWorkTransaction(dispatcher, journal);
            journalEntry.removeRowFromCurrentList(seqJournalId);
            info = "Journal " + seqJournalId + " deleted.";
        }
    } else if ("list".equals(action)) {
        journalEntry.setPageMode(JournalEntryPage.JOURNAL_LIST_MODE);
        journalEntry.initListMode(true);
    } else if ("post".equals(action)) {
        journalEntry.setPageMode(JournalEntryPage.JOURNAL_POST_MODE);
        journalEntry.initPostMode();
    } else if (("print".equals(action) && journalEntry.getIsJournalListMode())
            || ("postSelected".equals(action) && journalEntry.getIsJournalPostMode())) {
        String[] selected = request.getParameterValues("group");
        for (int i = 0; i < journalEntry.getTransactionGroupCount(); i++) {
            ((GlTransactionList) journalEntry.getGlTransactionGroupList().get(i)).setSelected(false);
        }
        for (int i = 0; selected != null && i < selected.length; i++) {
            int index = Integer.parseInt(selected[i]);
            if (index >= 0 && index < journalEntry.getTransactionGroupCount()) {
                ((GlTransactionList) journalEntry.getGlTransactionGroupList().get(index)).setSelected(true);
            }
        }
        if (journalEntry.getSelectedTransactionGroupCount() == 0) {
            error = "Check the journals first.";
        } else if ("print".equals(action)) {
            journalEntry.addCriteriaParameters();
            journalEntry.setUnprintedAndSelectedAsCurrentList();
            for (int i = 0; i < journalEntry.getTransactionGroupCount(); i++) {
                GlTransactionList group = (GlTransactionList) journalEntry.getGlTransactionGroupList().get(i);
                if (group.isSelected()) {
                    group.setPrinted(dispatcher);
                }
            }
            info = journalEntry.getWorkListEntryCount() + " journals printed: they can be posted now.";
            reportBeanId = "journalEntry";
        } else {
            boolean balanced = true;
            for (int i = 0; i < journalEntry.getTransactionGroupCount(); i++) {
                GlTransactionList group = (GlTransactionList) journalEntry.getGlTransactionGroupList().get(i);
                group.calculateListTotals();
                if (group.isSelected() && !group.getIsBalanced()) {
                    balanced = false;
                }
            }
            if (!balanced) {
                error = "A checked journal is out of balance.";
            } else {
                journalEntry.addCriteriaParameters();
                journalEntry.setSelectedAsCurrentList();
                List posting = new LinkedList(journalEntry.getGlWorkTransactionList());
                journalEntry.postGlWorkTransactionList(dispatcher, posting);
                for (int i = 0; i < journalEntry.getTransactionGroupCount(); i++) {
                    GlTransactionList group = (GlTransactionList) journalEntry.getGlTransactionGroupList().get(i);
                    if (group.isSelected()) {
                        group.setPosted(true);
                        // a recurring journal is marked posted for the period (the period close reads it)
                        journalEntry.setJournalCode(group.getJournalCode());
                        journalEntry.setRecurringJournalPosted();
                    }
                }
                info = posting.size() + " journals posted.";
                reportBeanId = "journalEntry";
            }
        }
    }
    if (reportBeanId != null) {
        resultRows = journalEntry.getCurrentList();
        resultFields.add("seqJournalId");
        resultFields.add("journalCode");
        resultFields.add("fiscalYear");
        resultFields.add("accountingPeriod");
        resultFields.add("glCode");
        resultFields.add("divisionCode");
        resultFields.add("reference");
        resultFields.add("amount");
    }
%><%@ include file="/WEB-INF/jspf/header.jspf" %>
<h1>Journal Entry</h1>
<p><a href="<%= h(request.getContextPath()) %>/menu.jsp">Menu</a> |
<a href="journalentry.jsp?action=new">New journal</a> |
<a href="journalentry.jsp?action=update">Change journals</a> |
<a href="journalentry.jsp?action=list">Print journals</a> |
<a href="journalentry.jsp?action=post">Post journals</a> |
<a href="journalentry.jsp?action=recurring">Recurring entries</a></p>
<% if (error != null) { %><p class="error" id="error"><%= h(error) %></p><% } %>
<% if (info != null) { %><p class="info" id="info"><%= h(info) %></p><% } %>
<% if ("recurring".equals(action)) {
       List journals = delegator.findAll("GlJournal", UtilMisc.toList("journalCode")); %>
<h2>Recurring entries</h2>
<table class="results" id="recurring" border="1" cellspacing="0" cellpadding="3">
<tr><th>Journal</th><th>Description</th><th>Lines</th><th>Debits</th><th>Credits</th><th></th></tr>
<% for (int i = 0; i < journals.size(); i++) {
       GlJournalValue journal = (GlJournalValue) journals.get(i);
       Map data = journal.getRecurringJournalListData();
       if (((Integer) data.get("count")).intValue() == 0) {
           continue;
       } %>
<tr><td><%= h(journal.getString("journalCode")) %></td><td><%= h(journal.getString("description")) %></td><td><%= data.get("count") %></td>
<td><%= data.get("debitTotal") %></td><td><%= data.get("creditTotal") %></td>
<td><a href="journalentry.jsp?action=new&amp;journalCode=<%= h(journal.getString("journalCode")) %>">Use</a>
<a href="journalentry.jsp?action=deleteRecurring&amp;journalCode=<%= h(journal.getString("journalCode")) %>">Delete</a></td></tr>
<% } %>
</table>
<% } else if (journalEntry.getIsJournalDefaultMode()) { %>
<h2>New journal</h2>
<form method="post" action="journalentry.jsp">
  <input type="hidden" name="action" value="start">
  <table class="form">
    <tr><td>Journal code</td><td><input type="text" name="journalCode" value="<%= h(journalEntry.getJournalCode()) %>"></td></tr>
    <tr><td>Fiscal year</td><td><input type="text" name="fiscalYear" value="<%= h(journalEntry.getFiscalYear()) %>"></td></tr>
    <tr><td>Accounting period</td><td><input type="text" name="accountingPeriod" value="<%= h(journalEntry.getAccountingPeriod()) %>"></td></tr>
    <tr><td>Date (yyyy-mm-dd)</td><td><input type="text" name="entryDate" value="<%= journalEntry.getEntryDate() == null ? "" : dateFormat.format(journalEntry.getEntryDate()) %>"></td></tr>
    <tr><td>Reference</td><td><input type="text" name="reference" value="<%= h(journalEntry.getReference()) %>"></td></tr>
    <tr><td>Memo</td><td><input type="text" name="memo" value="<%= h(journalEntry.getMemo()) %>"></td></tr>
    <tr><td></td><td><input type="submit" value="Begin"></td></tr>
  </table>
</form>
<% } else if (journalEntry.getIsJournalEntryMode()) {
       GlWorkTransaction work = journalEntry.getGlWorkTransaction(); %>
<h2>Journal <span id="seqJournalId"><%= h(journalEntry.getSeqJournalID()) %></span>
  (<%= h(journalEntry.getJournalCode()) %> <%= h(journalEntry.getFiscalYear()) %>/<%= h(journalEntry.getAccountingPeriod()) %>)</h2>
<table class="results" id="lines" border="1" cellspacing="0" cellpadding="3">
<tr><th>Line</th><th>GL code</th><th>Division</th><th>Reference</th><th>Memo</th><th>Debit</th><th>Credit</th><th></th></tr>
<% for (int i = 0; i < work.getGlWorks().size(); i++) {
       com.fenvovex.rules.GlTransactionValueBase line = (com.fenvovex.rules.GlTransactionValueBase) work.getGlWorks().get(i); %>
<tr><td><%= line.get("internalLineNumber") %></td><td><%= h(line.getString("glCode")) %></td><td><%= h(line.getString("divisionCode")) %></td>
<td><%= h(line.getString("reference")) %></td><td><%= h(line.getString("memo")) %></td>
<td><%= line.getDebitAmount() %></td><td><%= line.getCreditAmount() %></td>
<td><a href="journalentry.jsp?action=editLine&amp;line=<%= line.get("internalLineNumber") %>">Change</a>
<a href="journalentry.jsp?action=deleteLine&amp;line=<%= line.get("internalLineNumber") %>">Delete</a></td></tr>
<% } %>
<tr><td colspan="5">Totals (difference <span id="difference"><%= journalEntry.getSumDifference() %></span>)</td>
<td id="debits"><%= journalEntry.getSumDebits() %></td><td id="credits"><%= journalEntry.getSumCredits() %></td><td></td></tr>
</table>
<h2><%= journalEntry.getIsInvalidCurrentEditRow() ? "Add a line" : "Change line " + journalEntry.getCurrentEditRow() %></h2>
<form method="post" action="journalentry.jsp">
  <input type="hidden" name="action" value="addLine">
  <table class="form">
    <tr><td>GL code</td><td><input type="text" name="glCode" value="<%= h(journalEntry.getGlCode()) %>"></td></tr>
    <tr><td>Division</td><td><input type="text" name="entryDivisionCode" value="<%= h(journalEntry.getEntryDivisionCode()) %>"></td></tr>
    <tr><td>Amount (credit below zero)</td><td><input type="text" name="amount" value="<%= journalEntry.getIsInvalidCurrentEditRow() ? "" : Double.toString(journalEntry.getAmount()) %>"></td></tr>
    <tr><td>Reference</td><td><input type="text" name="entryReference" value="<%= h(journalEntry.getEntryReference()) %>"></td></tr>
    <tr><td>Memo</td><td><input type="text" name="entryMemo" value="<%= h(journalEntry.getEntryMemo()) %>"></td></tr>
    <tr><td></td><td><input type="submit" value="Add line"></td></tr>
  </table>
</form>
<form method="post" action="journalentry.jsp"><input type="hidden" name="action" value="save"><input type="submit" value="Save journal"></form>
<form method="post" action="journalentry.jsp"><input type="hidden" name="action" value="saveRecurring"><input type="submit" value="Save as recurring entry"></form>
<% } else if (journalEntry.getIsJournalUpdateMode()) { %>
<h2>Saved journals</h2>
<% if (journalEntry.getEntryListCount() <= 0) { %><p id="noJournals">No journals.</p><% } else { %>
<table class="results" id="saved" border="1" cellspacing="0" cellpadding="3">
<tr><th>Journal</th><th>Code</th><th>Year</th><th>Period</th><th>Lines</th><th>Debits</th><th>Credits</th><th></th></tr>
<% for (int i = 0; i < journalEntry.getEntryListCount(); i++) {
       GlWorkTransaction journal = (GlWorkTransaction) journalEntry.getGlWorkTransactionList().get(i); %>
<tr><td><%= h(journal.getSeqJournalId()) %></td><td><%= h(journal.getJournalCode()) %></td><td><%= h(journal.getFiscalYear()) %></td>
<td><%= h(journal.getAccountingPeriod()) %></td><td><%= journal.getGlWorkCount() %></td><td><%= journal.getSumDebits() %></td><td><%= journal.getSumCredits() %></td>
<td><a href="journalentry.jsp?action=change&amp;seqJournalId=<%= h(journal.getSeqJournalId()) %>">Change</a>
<a href="journalentry.jsp?action=deleteJournal&amp;seqJournalId=<%= h(journal.getSeqJournalId()) %>">Delete</a></td></tr>
<% } %>
</table>
<% } %>
<% } else if ((journalEntry.getIsJournalListMode() || journalEntry.getIsJournalPostMode()) && reportBeanId == null) { %>
<h2><%= journalEntry.getIsJournalListMode() ? "Unprinted journals" : "Printed journals to post" %></h2>
<% if (journalEntry.getTransactionGroupCount() == 0) { %><p id="noJournals">No journals.</p><% } else { %>
<form method="post" action="journalentry.jsp">
  <input type="hidden" name="action" value="<%= journalEntry.getIsJournalListMode() ? "print" : "postSelected" %>">
  <table class="results" id="groups" border="1" cellspacing="0" cellpadding="3">
  <tr><th></th><th>Journal</th><th>Year</th><th>Period</th><th>Journals</th><th>Debits</th><th>Credits</th></tr>
<% for (int i = 0; i < journalEntry.getTransactionGroupCount(); i++) {
       GlTransactionList group = (GlTransactionList) journalEntry.getGlTransactionGroupList().get(i);
       group.calculateListTotals(); %>
  <tr><td><input type="checkbox" name="group" value="<%= i %>"></td><td><%= h(group.getJournalCode()) %></td>
  <td><%= h(group.getFiscalYear()) %></td><td><%= h(group.getAccountingPeriod()) %></td><td><%= group.getGlTransactionCount() %></td>
  <td><%= group.getListSumDebits() %></td><td><%= group.getListSumCredits() %></td></tr>
<% } %>
  </table>
  <input type="submit" value="<%= journalEntry.getIsJournalListMode() ? "Print checked" : "Post checked" %>">
</form>
<% } %>
<% } %>
<% if (reportBeanId != null) { %>
<h2>Report</h2>
<%@ include file="/WEB-INF/jspf/results.jspf" %>
<% } %>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
