<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="true"
    import="java.util.ArrayList,
            java.util.List,
            org.ofbiz.base.util.UtilMisc,
            org.ofbiz.entity.GenericDelegator,
            com.fenvovex.page.gl.IncomeStatementPage,
            com.fenvovex.rules.GlFinancialReportHeaderValue,
            com.fenvovex.util.SessionInfo" %><%--
  Income statement (gl6040): the accounts of each group of an income statement layout with their
  activity in a range of periods and the year-to-date balance.
  Page bean gl.IncomeStatementPage; the statement format is set before the delegator, as the bean
  picks its report file when the delegator is set.
    action=run  reportId (an income statement layout of gl/financialreportfilemaint.jsp), fiscalYear,
                startAccountingPeriod, endAccountingPeriod, divisionCode, departmentCode:
                findAccountGroups() and the report /rpt/incomeStatement.pdf
--%><%
    String pageTitle = "Income Statement";
    SessionInfo sessionInfo = (SessionInfo) session.getAttribute("sessionInfo");
    if (sessionInfo == null || sessionInfo.getOperator() == null) {
        response.sendRedirect(request.getContextPath() + "/login.jsp");
        return;
    }
    GenericDelegator delegator = (GenericDelegator) application.getAttribute("delegator");
%><jsp:useBean id="incomeStatement" class="com.fenvovex.page.gl.IncomeStatementPage" scope="session"><%
    incomeStatement.setStatementFormat(IncomeStatementPage.NORMAL_INCOME_STATEMENT);
    incomeStatement.setDelegator(delegator);
%></jsp:useBean><%
    IncomeStatementPage statement = incomeStatement;
    statement.setSessionInfo(sessionInfo);
    statement.saveArgs(request);
    if (request.getParameter("cmdLine") != null) {
        statement.setCmdLine(request.getParameter("cmdLine"));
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
        String start = request.getParameter("startAccountingPeriod") == null ? "" : request.getParameter("startAccountingPeriod").trim();
        String end = request.getParameter("endAccountingPeriod") == null ? "" : request.getParameter("endAccountingPeriod").trim();
        if (header == null || !header.getIsIncomeStatement()) {
            error = "Income statement " + reportId + " does not exist.";
        } else {
            try {
                Integer.parseInt(fiscalYear);
                int s = Integer.parseInt(start);
                int e = Integer.parseInt(end);
                if (s < 1 || e < s) {
                    error = "The period range is not valid.";
                }
                start = s < 10 ? "0" + s : Integer.toString(s);
                end = e < 10 ? "0" + e : Integer.toString(e);
            } catch (NumberFormatException e) {
                error = "The fiscal year and the periods must be numbers.";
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
            statement.setAccountingPeriodStart(start);
            statement.setAccountingPeriodEnd(end);
            statement.setAccountingPeriodCurrent(end);
            statement.setDivisionCode(divisionCode == null || divisionCode.trim().length() == 0 ? null : divisionCode.trim());
            statement.findAccountGroups();
            resultRows = statement.getCurrentList();
            resultFields.add("titleLevelTwo");
            resultFields.add("glCode");
            resultFields.add("description");
            resultFields.add("totalAmount");
            resultFields.add("endingBalance");
            reportBeanId = "incomeStatement";
        }
    }
%><%@ include file="/WEB-INF/jspf/header.jspf" %>
<h1>Income Statement</h1>
<p><a href="<%= h(request.getContextPath()) %>/menu.jsp">Menu</a> | <a href="financialreportfilemaint.jsp">Report layouts</a></p>
<% if (error != null) { %><p class="error" id="error"><%= h(error) %></p><% } %>
<form method="post" action="incomestatement.jsp">
  <input type="hidden" name="action" value="run">
  <table class="form">
    <tr><td>Income statement</td><td><select name="reportId">
<% List menu = GlFinancialReportHeaderValue.getIncomeStatementMenu(delegator);
   for (int i = 0; i < menu.size(); i++) { java.util.Map option = (java.util.Map) menu.get(i); %>
      <option value="<%= h(option.get("key")) %>"><%= h(option.get("optionString")) %></option>
<% } %></select></td></tr>
    <tr><td>Fiscal year</td><td><input type="text" name="fiscalYear" value="<%= h(statement.getFiscalYear()) %>"></td></tr>
    <tr><td>From period</td><td><input type="text" name="startAccountingPeriod" value="<%= h(statement.getAccountingPeriodStart()) %>"></td></tr>
    <tr><td>To period</td><td><input type="text" name="endAccountingPeriod" value="<%= h(statement.getAccountingPeriodEnd()) %>"></td></tr>
    <tr><td>Division</td><td><input type="text" name="divisionCode"></td></tr>
    <tr><td>Department</td><td><input type="text" name="departmentCode"></td></tr>
    <tr><td></td><td><input type="submit" value="Run"></td></tr>
  </table>
</form>
<% if (resultRows != null) { %>
<h2><%= h(statement.getCurrentIncomeStatementTitle()) %></h2>
<p>Revenue for the periods <span id="revenue"><%= statement.getCurrentRevenueTotal() %></span>,
year to date <span id="revenueYtd"><%= statement.getYearToDateRevenueTotal() %></span></p>
<%@ include file="/WEB-INF/jspf/results.jspf" %>
<% } %>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
