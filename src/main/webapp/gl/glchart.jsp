<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="true"
    import="java.util.ArrayList,
            java.util.HashMap,
            java.util.LinkedList,
            java.util.List,
            java.util.Map,
            org.ofbiz.base.util.UtilMisc,
            org.ofbiz.entity.GenericDelegator,
            org.ofbiz.entity.GenericValue,
            com.fenvovex.rules.CompanyInfo,
            com.fenvovex.util.DatabaseUtil,
            com.fenvovex.util.SessionInfo" %><%--
  Chart of accounts and budgets (gl0020), page bean gl.GlChartPage on the GeneralLedger table.
    action=query   glCode (leading part), type: lists the accounts (report mode "account")
    action=save    glCode, description, type 1..6: adds the account or changes it
    action=delete  glCode: removes an account that has no GlTransaction, GlWork or GlTransfer row
    action=budget  glCode, divisionCode, fiscalYear, fiscalPeriod, budgetAmount: stores one budget
    action=budgets glCode: lists the budgets (report mode "balance")
--%><%
    String pageTitle = "Chart of Accounts";
    SessionInfo sessionInfo = (SessionInfo) session.getAttribute("sessionInfo");
    if (sessionInfo == null || sessionInfo.getOperator() == null) {
        response.sendRedirect(request.getContextPath() + "/login.jsp");
        return;
    }
    GenericDelegator delegator = (GenericDelegator) application.getAttribute("delegator");
%><jsp:useBean id="glChart" class="com.fenvovex.page.gl.GlChartPage" scope="session"/><%
    glChart.setDelegator(delegator);
    glChart.setSessionInfo(sessionInfo);
    glChart.setTableName("GeneralLedger");
    glChart.saveArgs(request);

    String action = request.getParameter("action");
    String error = null;
    String info = null;
    String glCode = request.getParameter("glCode") == null ? "" : request.getParameter("glCode").trim().toUpperCase();
    String description = request.getParameter("description") == null ? "" : request.getParameter("description").trim();
    String type = request.getParameter("type") == null ? "" : request.getParameter("type").trim();
    CompanyInfo companyInfo = CompanyInfo.getCompanyInfo(delegator);
    List resultRows = null;
    List resultFields = new ArrayList();
    String reportBeanId = null;

    if ("save".equals(action)) {
        int typeNumber = 0;
        try {
            typeNumber = Integer.parseInt(type);
        } catch (NumberFormatException e) {
        }
        if (glCode.length() == 0) {
            error = "Enter a GL code.";
        } else if (description.length() == 0) {
            error = "Enter a description.";
        } else if (typeNumber < 1 || typeNumber > 6) {
            error = "The account type must be 1 to 6.";
        } else {
            GenericValue gl = delegator.findByPrimaryKey("GeneralLedger", UtilMisc.toMap("glCode", glCode));
            if (gl != null) {
                gl.set("description", description);
                gl.set("type", type);
                delegator.store(gl);
                info = "Account " + glCode + " changed.";
            } else {
                Map m = new HashMap();
                m.put("glCode", glCode);
                m.put("description", description);
                m.put("type", type);
                String[] zeroFields = {"monthToDateCredits", "monthToDateDebits", "yearToDateCredits", "yearToDateDebits",
                        "periodStartBalance", "yearStartBalance", "periodActivity", "yearToDateActivity", "balance",
                        "annualBudgetAmount", "priorYearBudgetAmount"};
                for (int i = 0; i < zeroFields.length; i++) {
                    m.put(zeroFields[i], new Double(0));
                }
                m.put("controlTransactionCount", new Long(0));
                m.put("nextTranNumber", new Long(1));
                m.put("lastUpdatePeriod", new Long(0));
                m.put("lastTransNumber", new Long(0));
                m.put("tranUpdateDate", new java.sql.Date(companyInfo.getBusinessDate().getTime()));
                delegator.create(delegator.makeValue("GeneralLedger", m));
                info = "Account " + glCode + " added.";
            }
            action = "query";
        }
    } else if ("delete".equals(action)) {
        GenericValue gl = delegator.findByPrimaryKey("GeneralLedger", UtilMisc.toMap("glCode", glCode));
        if (gl == null) {
            error = "Account " + glCode + " does not exist.";
        } else if (glChart.areTransactionsPresent(glCode)) {
            error = "Account " + glCode + " has transactions and cannot be deleted.";
        } else {
            delegator.removeValue(gl);
            info = "Account " + glCode + " deleted.";
        }
        glCode = "";
        action = "query";
    } else if ("budget".equals(action)) {
        String divisionCode = request.getParameter("divisionCode") == null ? "" : request.getParameter("divisionCode").trim();
        String fiscalYear = request.getParameter("fiscalYear") == null ? "" : request.getParameter("fiscalYear").trim();
        String fiscalPeriod = request.getParameter("fiscalPeriod") == null ? "" : request.getParameter("fiscalPeriod").trim();
        String amount = request.getParameter("budgetAmount") == null ? "" : request.getParameter("budgetAmount").trim();
        if (delegator.findByPrimaryKey("GeneralLedger", UtilMisc.toMap("glCode", glCode)) == null) {
            error = "Account " + glCode + " does not exist.";
        } else {
            try {
                Map m = new HashMap();
                m.put("glCode", glCode);
                m.put("divisionCode", divisionCode);
                m.put("fiscalYear", new Long(Long.parseLong(fiscalYear)));
                // two digits, as the statements read it: "3" is kept as "03"
                m.put("fiscalPeriod", fiscalPeriod.length() == 1 ? "0" + fiscalPeriod : fiscalPeriod);
                m.put("budgetAmount", new Double(Double.parseDouble(amount)));
                delegator.createOrStore(delegator.makeValue("GeneralLedgerBudget", m));
                info = "Budget of " + glCode + " stored.";
            } catch (NumberFormatException e) {
                error = "The fiscal year and the amount must be numbers.";
            }
        }
        action = "budgets";
    }

    if ("query".equals(action)) {
        DatabaseUtil databaseUtil = glChart.getDatabaseUtil();
        List conditions = new LinkedList();
        databaseUtil.addToConditionString("GeneralLedger", "glCode", glCode, conditions);
        databaseUtil.addToConditionString("GeneralLedger", "type", type, conditions, false);
        glChart.setCurrentConditions(conditions);
        glChart.setCurrentListOrderBy(UtilMisc.toList("glCode"));
        glChart.setReportMode("account");
        glChart.refreshList();
        // the report design also names the budget fields, so the rows go to it as plain maps
        List rows = new LinkedList();
        for (int i = 0; i < glChart.getCurrentList().size(); i++) {
            rows.add(new HashMap((Map) glChart.getCurrentList().get(i)));
        }
        glChart.setCurrentList(rows);
        glChart.setMode(glChart.getListMode());
        resultRows = rows;
        resultFields.add("glCode");
        resultFields.add("description");
        resultFields.add("type");
        resultFields.add("balance");
        resultFields.add("tranUpdateDate");
        reportBeanId = "glChart";
    } else if ("budgets".equals(action)) {
        List conditions = new LinkedList();
        glChart.getDatabaseUtil().addToConditionString("GeneralLedgerBudget", "glCode", glCode, conditions);
        List budgets = delegator.findByCondition("GeneralLedgerBudget",
                new org.ofbiz.entity.condition.EntityConditionList(conditions, org.ofbiz.entity.condition.EntityOperator.AND),
                null, UtilMisc.toList("glCode", "divisionCode", "fiscalYear", "fiscalPeriod"));
        List rows = new LinkedList();
        for (int i = 0; i < budgets.size(); i++) {
            GenericValue budget = (GenericValue) budgets.get(i);
            Map row = new HashMap(budget);
            GenericValue gl = delegator.findByPrimaryKeyCache("GeneralLedger", UtilMisc.toMap("glCode", budget.getString("glCode")));
            row.put("glDescription", gl == null ? "" : gl.getString("description"));
            rows.add(row);
        }
        glChart.setReportMode("balance");
        glChart.setCurrentList(rows);
        resultRows = rows;
        resultFields.add("divisionCode");
        resultFields.add("glCode");
        resultFields.add("glDescription");
        resultFields.add("fiscalYear");
        resultFields.add("fiscalPeriod");
        resultFields.add("budgetAmount");
        reportBeanId = "glChart";
    }
%><%@ include file="/WEB-INF/jspf/header.jspf" %>
<h1>Chart of Accounts</h1>
<p><a href="<%= h(request.getContextPath()) %>/menu.jsp">Menu</a></p>
<% if (error != null) { %><p class="error" id="error"><%= h(error) %></p><% } %>
<% if (info != null) { %><p class="info" id="info"><%= h(info) %></p><% } %>
<h2>Find accounts</h2>
<form method="post" action="glchart.jsp">
  <input type="hidden" name="action" value="query">
  <table class="form">
    <tr><td>GL code starts with</td><td><input type="text" name="glCode" value="<%= h("query".equals(action) ? glCode : "") %>"></td></tr>
    <tr><td>Type (1-6)</td><td><input type="text" name="type" size="2"></td></tr>
    <tr><td></td><td><input type="submit" value="Find"></td></tr>
  </table>
</form>
<h2>Add or change an account</h2>
<form method="post" action="glchart.jsp">
  <input type="hidden" name="action" value="save">
  <table class="form">
    <tr><td>GL code</td><td><input type="text" name="glCode" maxlength="20"></td></tr>
    <tr><td>Description</td><td><input type="text" name="description" maxlength="60"></td></tr>
    <tr><td>Type</td><td><select name="type">
      <option value="1">1 Asset</option><option value="2">2 Liability</option><option value="3">3 Owner equity</option>
      <option value="4">4 Income</option><option value="5">5 Expense</option><option value="6">6 Suspense</option></select></td></tr>
    <tr><td></td><td><input type="submit" value="Save"></td></tr>
  </table>
</form>
<h2>Delete an account</h2>
<form method="post" action="glchart.jsp">
  <input type="hidden" name="action" value="delete">
  GL code <input type="text" name="glCode"> <input type="submit" value="Delete">
</form>
<h2>Budgets</h2>
<form method="post" action="glchart.jsp">
  <input type="hidden" name="action" value="budget">
  <table class="form">
    <tr><td>GL code</td><td><input type="text" name="glCode"></td></tr>
    <tr><td>Division</td><td><input type="text" name="divisionCode" value="<%= h(companyInfo.getDefaultDivision()) %>"></td></tr>
    <tr><td>Fiscal year</td><td><input type="text" name="fiscalYear" value="<%= companyInfo.getCurrentGlFiscalYear() %>"></td></tr>
    <tr><td>Fiscal period</td><td><input type="text" name="fiscalPeriod" size="2"></td></tr>
    <tr><td>Amount</td><td><input type="text" name="budgetAmount"></td></tr>
    <tr><td></td><td><input type="submit" value="Store budget"></td></tr>
  </table>
</form>
<form method="post" action="glchart.jsp">
  <input type="hidden" name="action" value="budgets">
  List budgets of GL code <input type="text" name="glCode"> <input type="submit" value="List budgets">
</form>
<% if (resultRows != null) { %>
<h2>Results</h2>
<%@ include file="/WEB-INF/jspf/results.jspf" %>
<% } %>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
