<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="true"
    import="java.util.ArrayList,
            java.util.LinkedList,
            java.util.List,
            org.ofbiz.entity.GenericDelegator,
            org.ofbiz.entity.condition.EntityConditionList,
            org.ofbiz.entity.condition.EntityExpr,
            org.ofbiz.entity.condition.EntityJoinOperator,
            org.ofbiz.entity.condition.EntityOperator,
            org.ofbiz.base.util.UtilMisc,
            org.ofbiz.service.LocalDispatcher,
            org.ofbiz.service.ServiceUtil,
            com.fenvovex.page.ar.CashReceiptsJournalPage,
            com.fenvovex.util.SessionInfo" %><%--
  Cash receipts journal (ar6025). Lists the cash receipts not yet updated (updcode not "P"), for
  one bank or all, sorted by the bean (bank, customer, date, type, reference), with the journal
  report. "Update" marks the listed receipts as printed (changeToPrintFlag) and shows the
  division totals of the updated receipts (setTotalsList). "Post" hands the updated receipts of
  the bank to the dailyCashReceiptsPost service (G/L transfer under the A/R G/L interface "D",
  A/R transaction bank and register, then the receipts are removed) and shows the posting list.
--%><%
    String pageTitle = "Cash Receipts Journal";
    SessionInfo sessionInfo = (SessionInfo) session.getAttribute("sessionInfo");
    if (sessionInfo == null || sessionInfo.getOperator() == null) {
        response.sendRedirect(request.getContextPath() + "/login.jsp");
        return;
    }
    GenericDelegator delegator = (GenericDelegator) application.getAttribute("delegator");
%><jsp:useBean id="cashJournal" class="com.fenvovex.page.ar.CashReceiptsJournalPage" scope="session"><% cashJournal.setDelegator(delegator); %></jsp:useBean><%
    cashJournal.setSessionInfo(sessionInfo);
    cashJournal.saveArgs(request);

    String action = request.getParameter("action");
    String info = null;
    List resultRows = null;
    List resultFields = new ArrayList();
    String reportBeanId = null;
    List totalsList = null;

    if (action == null) {
        cashJournal.setMode(CashReceiptsJournalPage.INITIAL_PAGE);
    } else if ("query".equals(action)) {
        String bankCode = request.getParameter("bankCode");
        cashJournal.setBankCode(bankCode == null ? "" : bankCode.trim());
        cashJournal.setReceiptDate(request.getParameter("receiptDate"));
        List conditions = new LinkedList();
        List notUpdated = new LinkedList();
        notUpdated.add(new EntityExpr("updcode", EntityOperator.EQUALS, null));
        notUpdated.add(new EntityExpr("updcode", EntityOperator.NOT_EQUAL, "P"));
        conditions.add(new EntityConditionList(notUpdated, EntityJoinOperator.OR));
        if (cashJournal.getBankCode().length() > 0) {
            conditions.add(new EntityExpr("bankCode", EntityOperator.EQUALS, cashJournal.getBankCode()));
        }
        List receipts = new ArrayList(delegator.findByAnd("CashReceipt", conditions));
        cashJournal.sorter(receipts);
        cashJournal.setMode(CashReceiptsJournalPage.RESULTS_MODE);
        cashJournal.setCashReceiptsList(receipts);
        cashJournal.setReportFile();
    } else if ("update".equals(action) && cashJournal.getCashReceiptsList() != null) {
        List receipts = cashJournal.getCashReceiptsList();
        CashReceiptsJournalPage.changeToPrintFlag(receipts);
        cashJournal.setTotalsList();
        totalsList = cashJournal.getTotalsList();
        info = receipts.size() + " receipts updated.";
        cashJournal.setCashReceiptsList(new ArrayList());
        cashJournal.setMode(CashReceiptsJournalPage.INITIAL_PAGE);
    }
    String error = null;
    if ("post".equals(action)) {
        List conditions = new LinkedList();
        conditions.add(new EntityExpr("updcode", EntityOperator.EQUALS, "P"));
        if (cashJournal.getBankCode().length() > 0) {
            conditions.add(new EntityExpr("bankCode", EntityOperator.EQUALS, cashJournal.getBankCode()));
        }
        List updated = delegator.findByAnd("CashReceipt", conditions);
        java.io.StringWriter log = new java.io.StringWriter();
        java.util.Map args = UtilMisc.toMap("bankCode", cashJournal.getBankCode(), "reportDate", cashJournal.getReceiptDate(),
                "fiscalYear", cashJournal.getFiscalYear(), "accountingPeriod", cashJournal.getPostPeriod(),
                "cashReceiptsList", updated, "logWriter", new java.io.PrintWriter(log));
        java.util.Map result = ((LocalDispatcher) application.getAttribute("dispatcher")).runSync("dailyCashReceiptsPost", args);
        if (ServiceUtil.isError(result)) {
            error = "Posting failed: " + ServiceUtil.getErrorMessage(result);
        } else {
            List posted = (List) result.get("postReportList");
            cashJournal.setMode(CashReceiptsJournalPage.LEDGER_POST_MODE);
            cashJournal.setLedgerPostList(posted == null ? new ArrayList() : posted);
            cashJournal.setCurrentList(cashJournal.getLedgerPostList());
            cashJournal.setGlGroupTotalsList(cashJournal.getLedgerPostList());
            cashJournal.setReportFile();
            info = updated.size() + " receipts posted.";
        }
    }
    if (cashJournal.getLedgerPostMode()) {
        resultRows = cashJournal.getLedgerPostList();
        resultFields.add("glcode"); resultFields.add("divisionCode"); resultFields.add("glDescription");
        resultFields.add("debitAmount"); resultFields.add("creditAmount");
        reportBeanId = "cashJournal";
    }
    if (cashJournal.getResultsMode()) {
        resultRows = cashJournal.getCashReceiptsList();
        resultFields.add("bankCode"); resultFields.add("customerCode"); resultFields.add("transactionDate");
        resultFields.add("transactionType"); resultFields.add("reference"); resultFields.add("divisionCode");
        resultFields.add("invoiceCode"); resultFields.add("arAmount"); resultFields.add("discountAmount");
        reportBeanId = "cashJournal";
    }
%><%@ include file="/WEB-INF/jspf/header.jspf" %>
<h1><%= h(pageTitle) %></h1>
<p><a href="<%= h(request.getContextPath()) %>/menu.jsp">Menu</a></p>
<% if (error != null) { %><p class="error" id="error"><%= h(error) %></p><% } %>
<% if (info != null) { %><p class="info" id="info"><%= h(info) %></p><% } %>
<form method="post" action="cashreceiptsjournal.jsp">
  <input type="hidden" name="action" value="query">
  <table class="form">
    <tr><td>Bank (blank: all)</td><td><input type="text" name="bankCode" value="<%= h(cashJournal.getBankCode()) %>"></td></tr>
    <tr><td>Receipt date</td><td><input type="text" name="receiptDate" value="<%= h(cashJournal.getReceiptDate() == null ? "" : new java.text.SimpleDateFormat("MM/dd/yyyy").format(cashJournal.getReceiptDate())) %>"></td></tr>
    <tr><td></td><td><input type="submit" value="List receipts"></td></tr>
  </table>
</form>
<% if (reportBeanId != null) { %>
<%@ include file="/WEB-INF/jspf/results.jspf" %>
<% if (!resultRows.isEmpty()) { %>
<form method="post" action="cashreceiptsjournal.jsp"><input type="hidden" name="action" value="update">
  <input type="submit" value="Update journal (mark these receipts printed)"></form>
<% } } %>
<form method="post" action="cashreceiptsjournal.jsp"><input type="hidden" name="action" value="post">
  <input type="submit" value="Post updated receipts to G/L"></form>
<% if (totalsList != null) {
       resultRows = totalsList;
       resultFields = new ArrayList();
       resultFields.add("divisionCode"); resultFields.add("cashReceived"); resultFields.add("discounts");
       resultFields.add("adjustments"); resultFields.add("netChange"); resultFields.add("miscCash");
       reportBeanId = null; %>
<h2>Division totals</h2>
<%@ include file="/WEB-INF/jspf/results.jspf" %>
<% } %>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
