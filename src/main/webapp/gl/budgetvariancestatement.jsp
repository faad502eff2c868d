<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="true"
    import="java.util.ArrayList,
            java.util.List,
            org.ofbiz.base.util.UtilMisc,
            org.ofbiz.entity.GenericDelegator,
            com.fenvovex.page.gl.BudgetVarianceStatementPage,
            com.fenvovex.rules.GlFinancialReportHeaderValue,
            com.fenvovex.util.SessionInfo" %><%--
  Budget variance income statement (gl6041), page bean gl.BudgetVarianceStatementPage: the accounts
  of each group of an income statement layout, period and year to date, beside their budgets
  (GeneralLedgerBudget, kept on gl/glchart.jsp).
    action=run  reportId (an income statement layout of gl/financialreportfilemaint.jsp), fiscalYear,
                accountingPeriod, divisionCode, departmentCode: findAccountGroups() and the
                report /rpt/budgetVarianceStatement.pdf
--%><%
    String pageTitle = "Budget Variance Statement";
    SessionInfo sessionInfo = (SessionInfo) session.getAttribute("sessionInfo");
    if (sessionInfo == null || sessionInfo.getOperator() == null) {
        response.sendRedirect(request.getContextPath() + "/login.jsp");
        return;
    }
    GenericDelegator delegator = (GenericDelegator) application.getAttribute("delegator");
%><jsp:useBean id="budgetVarianceStatement" class="com.fenvovex.page.gl.BudgetVarianceStatementPage" scope="session"><%
    budgetVarianceStatement.setDelegator(delegator);
%></jsp:useBean><%
    BudgetVarianceStatementPage statement = budgetVarianceStatement;
    statement.setSessionInfo(sessionInfo);
    statement.saveArgs(request);

    String action = request.getParameter("action");
    String error = null;
    List resultRows = null;
    List resultFields = new ArrayList();
    String reportBeanId = null;

    if ("run".equals(action)) {
        String reportId = request.getParameter("reportId") == null ? "" : request.getParameter("reportId").trim().toUpperCase();
        GlFinancialReportHeaderValue header = (GlFinancialReportHeaderValue) delegator.findByPrimaryKey("GlFinancialReportHeader", UtilMisc.toMap("reportId", reportId));
        String fiscalYear = request.getParameter("fiscalYear") == null ? "" : request.getParameter("fiscalYear").trim();
        String end = request.getParameter("accountingPeriod") == null ? "" : request.getParameter("accountingPeriod").trim();
        if (header == null || !header.getIsIncomeStatement()) {
            error = "Income statement " + reportId + " does not exist.";
        } else {
            try {
                Integer.parseInt(fiscalYear);
                int e = Integer.parseInt(end);
                if (e < 1) {
                    error = "The period is not valid.";
                }
                end = e < 10 ? "0" + e : Integer.toString(e);
            } catch (NumberFormatException e) {
                error = "The fiscal year and the period must be numbers.";
            }
        }
        if (error == null) {
            String divisionCode = request.getParameter("divisionCode");
            String departmentCode = request.getParameter("departmentCode");
            statement.setCurrentIncomeStatementId(reportId);
            statement.setCurrentIncomeStatementTitle(header.getString("reportTitle"));
            statement.checkForDepartments(reportId);
            statement.setDepartmentCode(departmentCode == null || departmentCode.trim().length() == 0 ? null : departmentCode.trim());
            statement.setFiscalYear(fiscalYear);
            statement.setAccountingPeriod(end);
            statement.setAccountingPeriodCurrent(end);
            if (divisionCode != null && divisionCode.trim().length() > 0) {
                statement.setDivisionCodeStart(divisionCode.trim());
                statement.setDivisionCodeEnd(divisionCode.trim());
            } else {
                statement.setDivisionCodeStart(" ");
                statement.setDivisionCodeEnd("ZZZZZZZZ");
            }
            statement.findAccountGroups();
            resultRows = statement.getCurrentList();
            resultFields.add("titleLevelTwo");
            resultFields.add("glCode");
            resultFields.add("description");
            resultFields.add("totalAmount");
            resultFields.add("endingBalance");
            reportBeanId = "budgetVarianceStatement";
        }
    }
%><%@ include file="/WEB-INF/jspf/header.jspf" %>
<h1>Budget Variance Statement</h1>
<p><a href="<%= h(request.getContextPath()) %>/menu.jsp">Menu</a> | <a href="financialreportfilemaint.jsp">Report layouts</a></p>
<% if (error != null) { %><p class="error" id="error"><%= h(error) %></p><% } %>
<form method="post" action="budgetvariancestatement.jsp">
  <input type="hidden" name="action" value="run">
  <table class="form">
    <tr><td>Income statement</td><td><select name="reportId">
<% List menu = GlFinancialReportHeaderValue.getIncomeStatementMenu(delegator);
   for (int i = 0; i < menu.size(); i++) { java.util.Map option = (java.util.Map) menu.get(i); %>
      <option value="<%= h(option.get("key")) %>"><%= h(option.get("optionString")) %></option>
<% } %></select></td></tr>
    <tr><td>Fiscal year</td><td><input type="text" name="fiscalYear" value="<%= h(statement.getFiscalYear()) %>"></td></tr>
    <tr><td>Period</td><td><input type="text" name="accountingPeriod" value="<%= h(statement.getAccountingPeriod()) %>"></td></tr>
    <tr><td>Division</td><td><input type="text" name="divisionCode"></td></tr>
    <tr><td>Department</td><td><input type="text" name="departmentCode"></td></tr>
    <tr><td></td><td><input type="submit" value="Run"></td></tr>
  </table>
</form>
<% if (resultRows != null) { %>
<h2><%= h(statement.getCurrentIncomeStatementTitle()) %></h2>
<p>Revenue for the period <span id="revenue"><%= statement.getCurrentRevenueTotal() %></span>,
year to date <span id="revenueYtd"><%= statement.getYearToDateRevenueTotal() %></span></p>
<%@ include file="/WEB-INF/jspf/results.jspf" %>
<% } %>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
