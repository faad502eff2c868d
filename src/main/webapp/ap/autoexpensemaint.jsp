<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="true"
    import="java.util.ArrayList,
            java.util.HashMap,
            java.util.List,
            java.util.Map,
            org.ofbiz.base.util.UtilMisc,
            org.ofbiz.entity.GenericDelegator,
            org.ofbiz.entity.GenericValue,
            org.ofbiz.entity.condition.EntityExpr,
            org.ofbiz.entity.condition.EntityOperator,
            com.fenvovex.page.Maint,
            com.fenvovex.util.SessionInfo" %><%--
  Auto-expense maintenance (ap0010), on the session bean "autoExpenseMaint"
  (page.ap.AutoExpenseMaint, a Maint of AutoExpense): the auto-expense codes with up to nine G/L
  accounts, divisions and distribution rates (glCodeN, divisionCodeN, distributionRateN), which
  must total 100 percent. Actions: list (autoExpenseCode prefix), edit, new, save, delete.
--%><%
    String pageTitle = "Auto-Expense Maintenance";
    SessionInfo sessionInfo = (SessionInfo) session.getAttribute("sessionInfo");
    if (sessionInfo == null || sessionInfo.getOperator() == null) {
        response.sendRedirect(request.getContextPath() + "/login.jsp");
        return;
    }
    GenericDelegator delegator = (GenericDelegator) application.getAttribute("delegator");
%><jsp:useBean id="autoExpenseMaint" class="com.fenvovex.page.ap.AutoExpenseMaint" scope="session"/><%
    autoExpenseMaint.setDelegator(delegator);
    autoExpenseMaint.setSessionInfo(sessionInfo);
    autoExpenseMaint.setTableName("AutoExpense");
    String action = request.getParameter("action");
    action = (action == null) ? "list" : action;
    String code = request.getParameter("autoExpenseCode");
    code = (code == null) ? "" : code.trim();

    String error = null;
    String info = null;
    boolean editing = false;
    if (action.equals("new")) {
        autoExpenseMaint.clearArgs();
        autoExpenseMaint.setGlCodeList();
        autoExpenseMaint.setMode(Maint.NEW_MODE);
        editing = true;
    } else if (action.equals("edit")) {
        GenericValue value = delegator.findByPrimaryKey("AutoExpense", UtilMisc.toMap("autoExpenseCode", code));
        if (value == null) {
            error = "Auto-expense code " + code + " not found.";
        } else {
            autoExpenseMaint.clearArgs();
            autoExpenseMaint.putAll(value.getAllFields());
            autoExpenseMaint.setGlCodeList();
            autoExpenseMaint.setCurrentValue(value);
            autoExpenseMaint.setMode(Maint.UPDATE_MODE);
            editing = true;
        }
    } else if (action.equals("save")) {
        // the lines are what the form sends: a line left out of the form is empty
        for (int i = 1; i < 10; i++) {
            autoExpenseMaint.remove("glCode" + i);
            autoExpenseMaint.remove("divisionCode" + i);
            autoExpenseMaint.remove("distributionRate" + i);
        }
        autoExpenseMaint.saveArgs(request);
        autoExpenseMaint.setGlCodeList();
        editing = true;
        double total = autoExpenseMaint.getDistributionRateTotal().doubleValue();
        GenericValue existing = delegator.findByPrimaryKey("AutoExpense", UtilMisc.toMap("autoExpenseCode", code));
        boolean isNew = autoExpenseMaint.getMode() != Maint.UPDATE_MODE;
        if (code.length() == 0) {
            error = "Enter the auto-expense code.";
        } else if (isNew && existing != null) {
            error = "Auto-expense code " + code + " exists already.";
        } else if (Math.abs(total - 100.0) > 0.0001) {
            error = "The distribution rates total " + total + ", not 100.";
        } else {
            Map fields = new HashMap();
            fields.put("autoExpenseCode", code);
            fields.put("description", request.getParameter("description"));
            for (int i = 1; i < 10; i++) {
                String gl = request.getParameter("glCode" + i);
                String rate = request.getParameter("distributionRate" + i);
                fields.put("glCode" + i, gl == null || gl.trim().length() == 0 ? null : gl.trim());
                fields.put("divisionCode" + i, request.getParameter("divisionCode" + i));
                fields.put("distributionRate" + i, rate == null || rate.trim().length() == 0 ? null : new Double(rate.trim()));
            }
            if (existing == null) {
                delegator.create("AutoExpense", fields);
            } else {
                existing.setNonPKFields(fields);
                existing.store();
            }
            info = "Auto-expense code " + code + " saved.";
            editing = false;
            code = "";
        }
    } else if (action.equals("delete")) {
        GenericValue value = delegator.findByPrimaryKey("AutoExpense", UtilMisc.toMap("autoExpenseCode", code));
        if (value != null) {
            value.remove();
            info = "Auto-expense code " + code + " deleted.";
        }
        code = "";
    }

    List resultRows = null;
    List resultFields = null;
    String reportBeanId = null;
    if (!editing) {
        List conditions = new ArrayList();
        if (code.length() > 0) {
            conditions.add(new EntityExpr("autoExpenseCode", EntityOperator.LIKE, code + "%"));
        }
        autoExpenseMaint.setCurrentConditions(conditions);
        autoExpenseMaint.setCurrentListOrderBy(UtilMisc.toList("autoExpenseCode"));
        autoExpenseMaint.refreshList();
        autoExpenseMaint.setMode(Maint.LIST_MODE);
        autoExpenseMaint.setReportFile();
        resultRows = autoExpenseMaint.getCurrentList();
        resultFields = UtilMisc.toList("autoExpenseCode", "description", "glCode1", "distributionRate1", "glCode2", "distributionRate2");
        reportBeanId = "autoExpenseMaint";
    }
%><%@ include file="/WEB-INF/jspf/header.jspf" %>
<h1>Auto-Expense Maintenance</h1>
<p><a href="<%= h(request.getContextPath()) %>/menu.jsp">Menu</a> | <a href="autoexpensemaint.jsp?action=new">New code</a></p>
<% if (error != null) { %><p class="error" id="error"><%= h(error) %></p><% } %>
<% if (info != null) { %><p class="info" id="info"><%= h(info) %></p><% } %>
<% if (editing) {
       List glCodes = autoExpenseMaint.getGlCodeList(); %>
<form method="post" action="autoexpensemaint.jsp">
  <input type="hidden" name="action" value="save">
  <table class="form">
    <tr><td>Code</td><td><input type="text" name="autoExpenseCode" value="<%= h(autoExpenseMaint.get("autoExpenseCode")) %>"<%= autoExpenseMaint.getMode() == Maint.UPDATE_MODE ? " readonly" : "" %>></td></tr>
    <tr><td>Description</td><td><input type="text" name="description" value="<%= h(autoExpenseMaint.get("description")) %>"></td></tr>
<% for (int i = 1; i < 10; i++) { Map gl = (Map) glCodes.get(i - 1); %>
    <tr><td>Line <%= i %></td><td>G/L <input type="text" name="glCode<%= i %>" value="<%= h(gl.get("glCode")) %>">
      division <input type="text" name="divisionCode<%= i %>" value="<%= h(gl.get("divisionCode")) %>">
      rate % <input type="text" name="distributionRate<%= i %>" value="<%= h(gl.get("distributionRate")) %>"> <%= h(gl.get("description")) %></td></tr>
<% } %>
    <tr><td>Total</td><td><span id="rateTotal"><%= autoExpenseMaint.getDistributionRateTotal() %></span></td></tr>
    <tr><td></td><td><input type="submit" value="Save"></td></tr>
  </table>
</form>
<% if (autoExpenseMaint.getMode() == Maint.UPDATE_MODE) { %>
<form method="post" action="autoexpensemaint.jsp"><input type="hidden" name="action" value="delete">
<input type="hidden" name="autoExpenseCode" value="<%= h(autoExpenseMaint.get("autoExpenseCode")) %>"><input type="submit" value="Delete"></form>
<% } %>
<% } else { %>
<form method="get" action="autoexpensemaint.jsp">
  <input type="hidden" name="action" value="list">
  Code starts with <input type="text" name="autoExpenseCode"> <input type="submit" value="Find">
</form>
<%@ include file="/WEB-INF/jspf/results.jspf" %>
<% if (resultRows != null) { for (int i = 0; i < resultRows.size(); i++) { String c = ((GenericValue) resultRows.get(i)).getString("autoExpenseCode"); %>
<a href="autoexpensemaint.jsp?action=edit&amp;autoExpenseCode=<%= h(c) %>">Edit <%= h(c) %></a>
<% } } %>
<% } %>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
