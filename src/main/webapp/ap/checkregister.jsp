<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="true"
    import="java.util.List,
            java.util.Map,
            org.ofbiz.base.util.UtilMisc,
            org.ofbiz.entity.GenericDelegator,
            org.ofbiz.service.GenericDispatcher,
            org.ofbiz.service.ServiceUtil,
            com.fenvovex.page.ap.CheckDataIterator,
            com.fenvovex.page.ap.CheckRegister,
            com.fenvovex.util.SessionInfo" %><%--
  A/P check register (ap4047), on the session bean "checkRegister" (page.ap.CheckRegister). The
  printed checks (CheckPrintRegister with their paid items, type 3, and prepaid/manual, type 2) of
  the banks bankCodeFrom..bankCodeTo are read by a CheckDataIterator and listed check by check,
  with the gross, discount and net totals and the register report (reportOption D detail,
  S summary). action=post runs the postCheckRegister service over the same checks
  (fiscalYear, accountingPeriod, reportDate).
--%><%
    String pageTitle = "Check Register";
    SessionInfo sessionInfo = (SessionInfo) session.getAttribute("sessionInfo");
    if (sessionInfo == null || sessionInfo.getOperator() == null) {
        response.sendRedirect(request.getContextPath() + "/login.jsp");
        return;
    }
    GenericDelegator delegator = (GenericDelegator) application.getAttribute("delegator");
    GenericDispatcher dispatcher = (GenericDispatcher) application.getAttribute("dispatcher");
%><jsp:useBean id="checkRegister" class="com.fenvovex.page.ap.CheckRegister" scope="session"/><%
    checkRegister.setDelegator(delegator);
    checkRegister.setSessionInfo(sessionInfo);
    String action = request.getParameter("action");
    action = (action == null) ? "" : action;

    String error = null;
    String info = null;
    List resultRows = null;
    List resultFields = null;
    String reportBeanId = null;
    CheckDataIterator checks = null;
    String bankFrom = request.getParameter("bankCodeFrom");
    bankFrom = (bankFrom == null || bankFrom.trim().length() == 0) ? " " : bankFrom.trim();
    String bankTo = request.getParameter("bankCodeTo");
    bankTo = (bankTo == null) ? "" : bankTo.trim();
    if (action.equals("run") || action.equals("post")) {
        checkRegister.setFiscalYear(request.getParameter("fiscalYear"));
        checkRegister.setAccountingPeriod(request.getParameter("accountingPeriod"));
        String reportDate = request.getParameter("reportDate");
        if (reportDate != null && reportDate.trim().length() > 0) {
            checkRegister.setReportDate(reportDate.trim());
        }
        String selection = request.getParameter("reportSelection");
        checkRegister.setReportSelection(selection == null || selection.length() == 0 ? "1" : selection);
        String option = request.getParameter("reportOption");
        checkRegister.setReportOption(option == null || option.length() == 0 ? "D" : option);
        checkRegister.setBankCodeTo(bankTo);

        checks = new CheckDataIterator(delegator);
        checks.setBankCodeFrom(bankFrom);
        checks.setBankCodeTo(checkRegister.getBankCodeTo());
        checks.setIncludeRecordTypes(checkRegister.getReportSelection());
        checks.setFiscalYear(checkRegister.getFiscalYear());
        checks.setAccountingPeriod(checkRegister.getAccountingPeriod());
        checks.setReportDate(new java.text.SimpleDateFormat("MM/dd/yy").format(checkRegister.getReportDate()));
        checks.init();
        checkRegister.put("checkDataIterator", checks);
        checkRegister.setCurrentList(checks.getRegisterReportList());
        checkRegister.setQuerySet(UtilMisc.toList("banks " + bankFrom.trim() + " to " + checkRegister.getBankCodeTo()));
        checkRegister.setAllCsvFields();
        checkRegister.setReportFile();
        checkRegister.setMode(CheckRegister.RESULTS_MODE);
        resultRows = checkRegister.getCurrentList();
        resultFields = UtilMisc.toList("bankCode", "checkNumber", "checkDate", "vendorCode", "vendorName", "voucherCode");
        resultFields.addAll(UtilMisc.toList("invoiceCode", "grossAmountAddedToCheck", "discountUsedOnCheck", "netAmountAddedToCheck", "isVoid"));
        reportBeanId = "checkRegister";
        if (action.equals("post")) {
            Map result = dispatcher.runSync("postCheckRegister", UtilMisc.toMap("checkDataIterator", checks));
            if (ServiceUtil.isSuccess(result)) {
                info = "Check register " + checks.getDailyApCheckRegsiterNumber() + " posted: " + checks.getCheckCount() + " checks.";
            } else {
                error = ServiceUtil.getErrorMessage(result);
            }
        }
    }
%><%@ include file="/WEB-INF/jspf/header.jspf" %>
<h1>Check Register</h1>
<p><a href="<%= h(request.getContextPath()) %>/menu.jsp">Menu</a></p>
<% if (error != null) { %><p class="error" id="error"><%= h(error) %></p><% } %>
<% if (info != null) { %><p class="info" id="info"><%= h(info) %></p><% } %>
<form method="post" action="checkregister.jsp">
  <table class="form">
    <tr><td>Banks from / to</td><td><input type="text" name="bankCodeFrom" value="<%= h(bankFrom.trim()) %>"> <input type="text" name="bankCodeTo" value="<%= h(bankTo) %>"></td></tr>
    <tr><td>Checks</td><td><select name="reportSelection"><option value="1">Paid, prepaid and manual</option><option value="2">Prepaid and manual only</option></select></td></tr>
    <tr><td>Report</td><td><select name="reportOption"><option value="D">Detail</option><option value="S">Summary</option></select></td></tr>
    <tr><td>Fiscal year / period</td><td><input type="text" name="fiscalYear" value="<%= h(checkRegister.getFiscalYear()) %>"> <input type="text" name="accountingPeriod" value="<%= h(checkRegister.getAccountingPeriod()) %>"></td></tr>
    <tr><td>Report date (MM/dd/yy)</td><td><input type="text" name="reportDate" value="<%= h(new java.text.SimpleDateFormat("MM/dd/yy").format(checkRegister.getReportDate())) %>"></td></tr>
    <tr><td></td><td><button type="submit" name="action" value="run">Show register</button>
      <button type="submit" name="action" value="post">Post register</button></td></tr>
  </table>
</form>
<% if (checks != null) { %>
<p>Checks: <span id="checkCount"><%= checks.getCheckCount() %></span>, gross <span id="gross"><%= checks.getGrossCheckAmount() %></span>,
discount <span id="discount"><%= checks.getDiscountAmount() %></span>, net <span id="net"><%= checks.getNetCheckAmount() %></span></p>
<%@ include file="/WEB-INF/jspf/results.jspf" %>
<% } %>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
