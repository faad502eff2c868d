<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="true"
    import="java.util.ArrayList,
            java.util.List,
            org.ofbiz.base.util.UtilMisc,
            org.ofbiz.entity.GenericDelegator,
            org.ofbiz.entity.GenericValue,
            com.fenvovex.rules.GlFinancialReportHeaderValue,
            com.fenvovex.util.SessionInfo" %><%--
  Balance sheet (gl6030), page bean gl.BalanceSheetPage: the accounts of each group of a balance
  sheet layout (gl/financialreportfilemaint.jsp) with their balances at the end of a period.
    action=run  reportId, fiscalYear, accountingPeriod, divisionCode, activityOnly (Y leaves out
                accounts with no balance): findAccountGroups() and the report /rpt/balanceSheet.pdf
--%><%
    String pageTitle = "Balance Sheet";
    SessionInfo sessionInfo = (SessionInfo) session.getAttribute("sessionInfo");
    if (sessionInfo == null || sessionInfo.getOperator() == null) {
        response.sendRedirect(request.getContextPath() + "/login.jsp");
        return;
    }
    GenericDelegator delegator = (GenericDelegator) application.getAttribute("delegator");
%><jsp:useBean id="balanceSheet" class="com.fenvovex.page.gl.BalanceSheetPage" scope="session"><%
    balanceSheet.setDelegator(delegator);
%></jsp:useBean><%
    balanceSheet.setSessionInfo(sessionInfo);
    balanceSheet.saveArgs(request);
    if (request.getParameter("cmdLine") != null) {
        balanceSheet.setCmdLine(request.getParameter("cmdLine"));
    }

    String action = request.getParameter("action");
    String error = null;
    List resultRows = null;
    List resultFields = new ArrayList();
    String reportBeanId = null;

    if ("run".equals(action)) {
        String reportId = request.getParameter("reportId") == null ? "" : request.getParameter("reportId").trim().toUpperCase();
        GlFinancialReportHeaderValue header = (GlFinancialReportHeaderValue) delegator.findByPrimaryKey("GlFinancialReportHeader", UtilMisc.toMap("reportId", reportId));
        String fiscalYear = request.getParameter("fiscalYear") == null ? "" : request.getParameter("fiscalYear").trim();
        String period = request.getParameter("accountingPeriod") == null ? "" : request.getParameter("accountingPeriod").trim();
        if (header == null || !header.getIsBalanceSheet()) {
            error = "Balance sheet " + reportId + " does not exist.";
        } else {
            try {
                Integer.parseInt(fiscalYear);
                int p = Integer.parseInt(period);
                period = p < 10 ? "0" + p : Integer.toString(p);
            } catch (NumberFormatException e) {
                error = "The fiscal year and the period must be numbers.";
            }
        }
        if (error == null) {
            String divisionCode = request.getParameter("divisionCode");
            balanceSheet.setCurrentBalanceSheetId(reportId);
            balanceSheet.setCurrentBalanceSheetTitle(header.getString("reportTitle"));
            balanceSheet.setFiscalYear(fiscalYear);
            balanceSheet.setAccountingPeriodCurrent(period);
            balanceSheet.setDivisionCode(divisionCode == null || divisionCode.trim().length() == 0 ? null : divisionCode.trim());
            balanceSheet.setAccountsWithActivityOnly("Y".equals(request.getParameter("activityOnly")));
            balanceSheet.findAccountGroups();
            resultRows = balanceSheet.getCurrentList();
            resultFields.add("titleLevelTwo");
            resultFields.add("glCode");
            resultFields.add("description");
            resultFields.add("endingBalance");
            reportBeanId = "balanceSheet";
        }
    }
%><%@ include file="/WEB-INF/jspf/header.jspf" %>
<h1>Balance Sheet</h1>
<p><a href="<%= h(request.getContextPath()) %>/menu.jsp">Menu</a> | <a href="financialreportfilemaint.jsp">Report layouts</a></p>
<% if (error != null) { %><p class="error" id="error"><%= h(error) %></p><% } %>
<form method="post" action="balancesheet.jsp">
  <input type="hidden" name="action" value="run">
  <table class="form">
    <tr><td>Balance sheet</td><td><select name="reportId">
<% List menu = GlFinancialReportHeaderValue.getBalanceSheetMenu(delegator);
   for (int i = 0; i < menu.size(); i++) { java.util.Map option = (java.util.Map) menu.get(i); %>
      <option value="<%= h(option.get("key")) %>"><%= h(option.get("optionString")) %></option>
<% } %></select></td></tr>
    <tr><td>Fiscal year</td><td><input type="text" name="fiscalYear" value="<%= h(balanceSheet.getFiscalYear()) %>"></td></tr>
    <tr><td>Period</td><td><input type="text" name="accountingPeriod" value="<%= h(balanceSheet.getAccountingPeriodCurrent()) %>"></td></tr>
    <tr><td>Division</td><td><input type="text" name="divisionCode"></td></tr>
    <tr><td>Accounts with a balance only</td><td><select name="activityOnly"><option>N</option><option>Y</option></select></td></tr>
    <tr><td></td><td><input type="submit" value="Run"></td></tr>
  </table>
</form>
<% if (resultRows != null) { %>
<h2><%= h(balanceSheet.getCurrentBalanceSheetTitle()) %></h2>
<%@ include file="/WEB-INF/jspf/results.jspf" %>
<% } %>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
