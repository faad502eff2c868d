<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="true"
    import="java.util.ArrayList,
            java.util.HashMap,
            java.util.LinkedList,
            java.util.List,
            java.util.Map,
            org.ofbiz.entity.GenericDelegator,
            com.fenvovex.gl.GlAccountList,
            com.fenvovex.util.SessionInfo" %><%--
  Trial balance (gl6010), page bean gl.GlTrialBalancePage. The delegator is set when the session
  makes the bean (setDelegator loads the current year and period as the defaults).
    action=run  fiscalYear, startAccountingPeriod, endAccountingPeriod, accountNumber, divisionCode,
                activityOnlyOption (Y accounts with activity only, N all), summarize (Y one line
                per account, else every transaction), showReferenceFields (Y/N): runTrialBalance()
                and the report /rpt/glTrialBalance.pdf (gl.GlTrialBalanceDataSource for the detail)
--%><%
    String pageTitle = "Trial Balance";
    SessionInfo sessionInfo = (SessionInfo) session.getAttribute("sessionInfo");
    if (sessionInfo == null || sessionInfo.getOperator() == null) {
        response.sendRedirect(request.getContextPath() + "/login.jsp");
        return;
    }
    GenericDelegator delegator = (GenericDelegator) application.getAttribute("delegator");
%><jsp:useBean id="glTrialBalance" class="com.fenvovex.page.gl.GlTrialBalancePage" scope="session"><%
    glTrialBalance.setDelegator(delegator);
    glTrialBalance.setActivityOnlyOption("N");
%></jsp:useBean><%
    glTrialBalance.setSessionInfo(sessionInfo);
    glTrialBalance.saveArgs(request);

    String action = request.getParameter("action");
    String error = null;
    List resultRows = null;
    List resultFields = new ArrayList();
    String reportBeanId = null;

    if ("run".equals(action)) {
        String fiscalYear = request.getParameter("fiscalYear") == null ? "" : request.getParameter("fiscalYear").trim();
        String start = request.getParameter("startAccountingPeriod") == null ? "" : request.getParameter("startAccountingPeriod").trim();
        String end = request.getParameter("endAccountingPeriod") == null ? "" : request.getParameter("endAccountingPeriod").trim();
        try {
            Integer.parseInt(fiscalYear);
            int startPeriod = Integer.parseInt(start);
            int endPeriod = Integer.parseInt(end);
            if (startPeriod < 1 || endPeriod < startPeriod) {
                error = "The period range is not valid.";
            }
            start = startPeriod < 10 ? "0" + startPeriod : Integer.toString(startPeriod);
            end = endPeriod < 10 ? "0" + endPeriod : Integer.toString(endPeriod);
        } catch (NumberFormatException e) {
            error = "The fiscal year and the periods must be numbers.";
        }
        if (error == null) {
            glTrialBalance.setFiscalYear(fiscalYear);
            glTrialBalance.setStartAccountingPeriod(start);
            glTrialBalance.setEndAccountingPeriod(end);
            String accountNumber = request.getParameter("accountNumber");
            glTrialBalance.setAccountNumber(accountNumber == null || accountNumber.trim().length() == 0 ? null : accountNumber.trim().toUpperCase());
            String divisionCode = request.getParameter("divisionCode");
            glTrialBalance.setDivisionCode(divisionCode == null || divisionCode.trim().length() == 0 ? null : divisionCode.trim());
            glTrialBalance.setActivityOnlyOption("Y".equals(request.getParameter("activityOnlyOption")) ? "Y" : "N");
            glTrialBalance.setSummarizeReport("Y".equals(request.getParameter("summarize")));
            glTrialBalance.setShowReferenceFields(!"N".equals(request.getParameter("showReferenceFields")));
            glTrialBalance.runTrialBalance();

            List rows = new LinkedList();
            for (int i = 0; i < glTrialBalance.getGlAccountsMasterList().size(); i++) {
                GlAccountList accounts = (GlAccountList) glTrialBalance.getGlAccountsMasterList().get(i);
                Map row = new HashMap();
                row.put("accountType", accounts.getAccountListType());
                row.put("accounts", new Integer(accounts.getGlAccountCount()));
                row.put("previousBalance", new Double(accounts.getPreviousBalance()));
                row.put("debits", new Double(accounts.getListSumDebits()));
                row.put("credits", new Double(accounts.getListSumCredits()));
                row.put("activity", new Double(accounts.getListSumAmount()));
                row.put("endBalance", new Double(accounts.getEndBalance()));
                rows.add(row);
            }
            resultRows = rows;
            resultFields.add("accountType");
            resultFields.add("accounts");
            resultFields.add("previousBalance");
            resultFields.add("debits");
            resultFields.add("credits");
            resultFields.add("activity");
            resultFields.add("endBalance");
            reportBeanId = "glTrialBalance";
        }
    }
%><%@ include file="/WEB-INF/jspf/header.jspf" %>
<h1>Trial Balance</h1>
<p><a href="<%= h(request.getContextPath()) %>/menu.jsp">Menu</a></p>
<% if (error != null) { %><p class="error" id="error"><%= h(error) %></p><% } %>
<form method="post" action="gltrialbalance.jsp">
  <input type="hidden" name="action" value="run">
  <table class="form">
    <tr><td>Fiscal year</td><td><input type="text" name="fiscalYear" value="<%= h(glTrialBalance.getFiscalYear()) %>"></td></tr>
    <tr><td>From period</td><td><input type="text" name="startAccountingPeriod" value="<%= h(glTrialBalance.getStartAccountingPeriod()) %>"></td></tr>
    <tr><td>To period</td><td><input type="text" name="endAccountingPeriod" value="<%= h(glTrialBalance.getEndAccountingPeriod()) %>"></td></tr>
    <tr><td>GL code starts with</td><td><input type="text" name="accountNumber" value="<%= h(glTrialBalance.getAccountNumber()) %>"></td></tr>
    <tr><td>Division</td><td><input type="text" name="divisionCode" value="<%= h(glTrialBalance.getDivisionCode()) %>"></td></tr>
    <tr><td>Accounts with activity only</td><td><select name="activityOnlyOption"><option>N</option><option>Y</option></select></td></tr>
    <tr><td>Summary (one line per account)</td><td><select name="summarize"><option>N</option><option>Y</option></select></td></tr>
    <tr><td>Show reference and memo</td><td><select name="showReferenceFields"><option>Y</option><option>N</option></select></td></tr>
    <tr><td></td><td><input type="submit" value="Run"></td></tr>
  </table>
</form>
<% if (resultRows != null) { %>
<h2>Totals by account type</h2>
<%@ include file="/WEB-INF/jspf/results.jspf" %>
<p>Grand totals: debits <span id="grandDebits"><%= glTrialBalance.getGrandTotalDebits() %></span>,
credits <span id="grandCredits"><%= glTrialBalance.getGrandTotalCredits() %></span>,
net <span id="grandAmount"><%= glTrialBalance.getGrandTotalAmount() %></span></p>
<% } %>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
