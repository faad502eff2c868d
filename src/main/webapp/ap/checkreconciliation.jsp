<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="true"
    import="java.util.ArrayList,
            java.util.Arrays,
            java.util.LinkedList,
            java.util.List,
            org.ofbiz.base.util.UtilMisc,
            org.ofbiz.entity.GenericDelegator,
            org.ofbiz.entity.GenericValue,
            org.ofbiz.entity.condition.EntityExpr,
            org.ofbiz.entity.condition.EntityOperator,
            com.fenvovex.page.ap.CheckReconciliationPage,
            com.fenvovex.util.DatabaseUtil,
            com.fenvovex.util.SessionInfo" %><%--
  Check reconciliation (ap1100), on the session bean "checkReconciliation"
  (page.ap.CheckReconciliationPage). The outstanding checks of a bank (ReconcilationCheck rows
  with checkFlag U, written when the check register is posted) between startDate and endDate
  (MM/dd/yy) are listed (action=list); the checks ticked in "checkNumber" are marked reconciled
  (action=reconcile, flag R) with their total; action=purge removes the bank's reconciled checks
  and lists them for the report.
--%><%
    String pageTitle = "Check Reconciliation";
    SessionInfo sessionInfo = (SessionInfo) session.getAttribute("sessionInfo");
    if (sessionInfo == null || sessionInfo.getOperator() == null) {
        response.sendRedirect(request.getContextPath() + "/login.jsp");
        return;
    }
    GenericDelegator delegator = (GenericDelegator) application.getAttribute("delegator");
%><jsp:useBean id="checkReconciliation" class="com.fenvovex.page.ap.CheckReconciliationPage" scope="session"/><%
    checkReconciliation.setDelegator(delegator);
    checkReconciliation.setSessionInfo(sessionInfo);
    checkReconciliation.saveArgs(request);
    String action = request.getParameter("action");
    action = (action == null) ? "" : action;
    String bankCode = request.getParameter("bankCode");
    bankCode = (bankCode == null) ? checkReconciliation.getBankCode() : bankCode.trim();
    String startDate = request.getParameter("startDate");
    String endDate = request.getParameter("endDate");
    if (startDate != null) checkReconciliation.setStartDate(startDate.trim());
    if (endDate != null) checkReconciliation.setEndDate(endDate.trim());
    String sort = request.getParameter("sortOption");

    String error = null;
    String info = null;
    List resultRows = null;
    List resultFields = UtilMisc.toList("checkNumber", "checkDate", "vendorCode", "vendorName", "checkAmount", "checkFlag");
    String reportBeanId = null;
    if (action.length() > 0 && delegator.findByPrimaryKey("Bank", UtilMisc.toMap("bankCode", bankCode)) == null) {
        error = "Bank " + bankCode + " not found.";
        action = "";
    }
    checkReconciliation.setBankCode(bankCode);
    if (action.equals("reconcile")) {
        String[] checks = request.getParameterValues("checkNumber");
        List chosen = checks == null ? new ArrayList() : Arrays.asList(checks);
        List reconciled = new LinkedList();
        double total = 0;
        List outstanding = delegator.findByAnd("ReconcilationCheck", UtilMisc.toMap("bankCode", bankCode, "checkFlag", "U"));
        for (int i = 0; i < outstanding.size(); i++) {
            GenericValue check = (GenericValue) outstanding.get(i);
            if (chosen.contains(check.getString("checkNumber"))) {
                check.set("checkFlag", "R");
                check.store();
                reconciled.add(check);
                total += check.getDouble("checkAmount").doubleValue();
            }
        }
        checkReconciliation.setReconciliedCheckList(reconciled);
        checkReconciliation.setTotalReconciledCheckAmount(total);
        info = reconciled.size() + " checks reconciled, total " + total + ".";
        action = "list";
    }
    if (action.equals("list")) {
        checkReconciliation.setMode(CheckReconciliationPage.RESULTS_MODE);
        checkReconciliation.setSortOption(sort == null || sort.length() == 0 ? "1" : sort);
        List conditions = new LinkedList();
        conditions.add(new EntityExpr("bankCode", EntityOperator.EQUALS, bankCode));
        conditions.add(new EntityExpr("checkFlag", EntityOperator.EQUALS, "U"));
        java.util.Date from = DatabaseUtil.getAsDate(checkReconciliation.getStartDate());
        java.util.Date to = DatabaseUtil.getAsDate(checkReconciliation.getEndDate());
        if (from != null) conditions.add(new EntityExpr("checkDate", EntityOperator.GREATER_THAN_EQUAL_TO, new java.sql.Date(from.getTime())));
        if (to != null) conditions.add(new EntityExpr("checkDate", EntityOperator.LESS_THAN_EQUAL_TO, new java.sql.Date(to.getTime())));
        checkReconciliation.setReportOption("");
        checkReconciliation.setCurrentList(delegator.findByAnd("ReconcilationCheck", conditions, checkReconciliation.getOrderByList()));
    } else if (action.equals("purge")) {
        checkReconciliation.setMode(CheckReconciliationPage.PURGE_MODE);
        checkReconciliation.setSortOption("2");
        List purged = delegator.findByAnd("ReconcilationCheck", UtilMisc.toMap("bankCode", bankCode, "checkFlag", "R"), checkReconciliation.getOrderByList());
        checkReconciliation.setReportOption("P");
        checkReconciliation.setCurrentList(purged);
        delegator.removeByAnd("ReconcilationCheck", UtilMisc.toMap("bankCode", bankCode, "checkFlag", "R"));
        info = purged.size() + " reconciled checks purged.";
    }
    if (action.equals("list") || action.equals("purge")) {
        checkReconciliation.setQuerySet(UtilMisc.toList("bank " + bankCode, checkReconciliation.getStartDate() + " - " + checkReconciliation.getEndDate()));
        checkReconciliation.setOrderSet(checkReconciliation.getOrderByList());
        checkReconciliation.setReportFile();
        resultRows = checkReconciliation.getCurrentList();
        reportBeanId = "checkReconciliation";
    }
%><%@ include file="/WEB-INF/jspf/header.jspf" %>
<h1>Check Reconciliation</h1>
<p><a href="<%= h(request.getContextPath()) %>/menu.jsp">Menu</a></p>
<% if (error != null) { %><p class="error" id="error"><%= h(error) %></p><% } %>
<% if (info != null) { %><p class="info" id="info"><%= h(info) %></p><% } %>
<form method="get" action="checkreconciliation.jsp">
  <table class="form">
    <tr><td>Bank</td><td><input type="text" name="bankCode" value="<%= h(bankCode) %>"></td></tr>
    <tr><td>Check dates (MM/dd/yy)</td><td><input type="text" name="startDate" value="<%= h(checkReconciliation.getStartDate()) %>"> - <input type="text" name="endDate" value="<%= h(checkReconciliation.getEndDate()) %>"></td></tr>
    <tr><td>Sort</td><td><select name="sortOption"><option value="1">Check number</option><option value="2">Check date</option></select></td></tr>
    <tr><td></td><td><button type="submit" name="action" value="list">Outstanding checks</button>
      <button type="submit" name="action" value="purge">Purge reconciled checks</button></td></tr>
  </table>
</form>
<% if (resultRows != null) { %>
<%@ include file="/WEB-INF/jspf/results.jspf" %>
<%   if (checkReconciliation.getResultsMode() && !resultRows.isEmpty()) { %>
<form method="post" action="checkreconciliation.jsp">
  <input type="hidden" name="action" value="reconcile"><input type="hidden" name="bankCode" value="<%= h(bankCode) %>">
<% for (int i = 0; i < resultRows.size(); i++) { String c = ((GenericValue) resultRows.get(i)).getString("checkNumber"); %>
  <label><input type="checkbox" name="checkNumber" value="<%= h(c) %>"> <%= h(c) %></label>
<% } %>
  <input type="submit" value="Reconcile">
</form>
<%   } %>
<% } %>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
