<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="true"
    import="java.util.*,
            org.ofbiz.entity.*,
            com.fenvovex.page.cal.EmployeePage,
            com.fenvovex.rules.EmployeeValue,
            com.fenvovex.util.DatabaseUtil,
            com.fenvovex.util.SessionInfo" %><%--
  Employee master of the calibration module (page.cal.EmployeePage on table Employee). A new
  employee takes the next number from CalibrationControl (EmployeePage.getNextEmployeeNumber,
  which makes the control row and the HOUSE employee on first use).
  action: query | select (row) | new | save | delete | cancel
--%><%@ include file="/WEB-INF/jspf/cal/cal.jspf" %><%
    String pageTitle = "Employee Master";
    SessionInfo sessionInfo = (SessionInfo) session.getAttribute("sessionInfo");
    if (sessionInfo == null || sessionInfo.getOperator() == null) {
        response.sendRedirect(request.getContextPath() + "/login.jsp");
        return;
    }
    GenericDelegator delegator = (GenericDelegator) application.getAttribute("delegator");
%><jsp:useBean id="calEmployeePage" class="com.fenvovex.page.cal.EmployeePage" scope="session"/><%
    EmployeePage bean = calEmployeePage;
    bean.setDelegator(delegator);
    bean.setSessionInfo(sessionInfo);
    bean.saveArgs(request);
    bean.setTableName("Employee");
    DatabaseUtil du = DatabaseUtil.getDatabaseUtil(delegator);

    String[][] queryFields = {{"employeeCode", "Employee code"}, {"lastName", "Last name"}, {"loginName", "Login name"}};
    String[][] editFields = {{"firstName", "First name"}, {"lastName", "Last name"}, {"loginName", "Login name"}, {"supervisorCode", "Supervisor code"}};
    String action = request.getParameter("action");
    if (action == null) {
        action = "";
    }
    String info = null;
    String error = null;
    if ("query".equals(action)) {
        bean.setCurrentConditions(calConditions(du, "Employee", queryFields, request));
        bean.refreshList();
        bean.setEmployee(null);
        bean.setMode(EmployeePage.QUERY_MODE);
    } else if ("select".equals(action)) {
        int row = calLong(request.getParameter("row")) == null ? -1 : calLong(request.getParameter("row")).intValue();
        if (bean.getCurrentList() != null && row >= 0 && row < bean.getCurrentList().size()) {
            bean.setEmployee((EmployeeValue) bean.getCurrentList().get(row));
            bean.setMode(EmployeePage.UPDATE_MODE);
        }
    } else if ("new".equals(action)) {
        bean.setEmployee(null);
        bean.setMode(EmployeePage.NEW_MODE);
    } else if ("cancel".equals(action)) {
        bean.setEmployee(null);
        bean.setMode(EmployeePage.QUERY_MODE);
    } else if ("save".equals(action) && (bean.getNewMode() || (bean.getUpdateMode() && bean.getEmployee() != null))) {
        if (calText(request, "lastName").length() == 0) {
            error = "Last name is required.";
        } else {
            Map values = new HashMap();
            for (int i = 0; i < editFields.length; i++) {
                values.put(editFields[i][0], calText(request, editFields[i][0]));
            }
            if (bean.getNewMode()) {
                values.put("employeeCode", bean.getNextEmployeeNumber());
                delegator.create("Employee", values);
                info = values.get("employeeCode") + " added.";
            } else {
                EmployeeValue emp = bean.getEmployee();
                emp.setNonPKFields(values);
                emp.store();
                info = emp.getString("employeeCode") + " saved.";
            }
            bean.refreshList();
            bean.setEmployee(null);
            bean.setMode(EmployeePage.QUERY_MODE);
        }
    } else if ("delete".equals(action) && bean.getUpdateMode() && bean.getEmployee() != null) {
        bean.getEmployee().remove();
        info = "Deleted.";
        bean.refreshList();
        bean.setEmployee(null);
        bean.setMode(EmployeePage.QUERY_MODE);
    }
    String self = request.getContextPath() + "/cal/employee.jsp";
    EmployeeValue current = bean.getEmployee();
%><%@ include file="/WEB-INF/jspf/header.jspf" %>
<h1><%= h(pageTitle) %></h1>
<p><a href="<%= h(request.getContextPath()) %>/menu.jsp">Menu</a></p>
<% if (info != null) { %><p class="info" id="info"><%= h(info) %></p><% } %>
<% if (error != null) { %><p class="error" id="error"><%= h(error) %></p><% } %>
<% if (bean.getNewMode() || (bean.getUpdateMode() && current != null)) { %>
<h2><%= bean.getNewMode() ? "New employee" : "Employee " + h(current.getString("employeeCode")) %></h2>
<form method="post" action="<%= h(self) %>" id="editForm">
  <table class="form">
<%   for (int i = 0; i < editFields.length; i++) {
         String shown = "save".equals(action) ? calText(request, editFields[i][0]) : calShow(current, editFields[i][0]); %>
    <tr><td><label for="<%= editFields[i][0] %>"><%= h(editFields[i][1]) %></label></td>
        <td><input type="text" id="<%= editFields[i][0] %>" name="<%= editFields[i][0] %>" value="<%= h(shown) %>"></td></tr>
<%   } %>
<%   if (current != null) { %>
    <tr><td>Name</td><td><%= h(current.getFullName()) %></td></tr>
<%   } %>
    <tr><td></td><td><button type="submit" name="action" value="save">Save</button>
      <% if (current != null) { %><button type="submit" name="action" value="delete">Delete</button><% } %>
      <button type="submit" name="action" value="cancel">Cancel</button></td></tr>
  </table>
</form>
<% } else { %>
<form method="post" action="<%= h(self) %>" id="queryForm">
  <table class="form">
<%   for (int i = 0; i < queryFields.length; i++) { %>
    <tr><td><label for="<%= queryFields[i][0] %>"><%= h(queryFields[i][1]) %></label></td>
        <td><input type="text" id="<%= queryFields[i][0] %>" name="<%= queryFields[i][0] %>" value=""></td></tr>
<%   } %>
    <tr><td></td><td><button type="submit" name="action" value="query">Find</button>
      <button type="submit" name="action" value="new">New employee</button></td></tr>
  </table>
</form>
<%   if (bean.getHasResults()) { List rows = bean.getCurrentList(); %>
<table class="results" id="results" border="1" cellspacing="0" cellpadding="3">
<tr><th>Code</th><th>First name</th><th>Last name</th><th>Login name</th><th>Supervisor</th></tr>
<%     for (int i = 0; i < rows.size(); i++) { Object r = rows.get(i); %>
<tr><td><a href="<%= h(self) %>?action=select&amp;row=<%= i %>"><%= h(calShow(r, "employeeCode")) %></a></td>
    <td><%= h(calShow(r, "firstName")) %></td><td><%= h(calShow(r, "lastName")) %></td>
    <td><%= h(calShow(r, "loginName")) %></td><td><%= h(calShow(r, "supervisorCode")) %></td></tr>
<%     } %>
</table>
<%   } else if ("query".equals(action)) { %><p id="none">No employees found.</p><% } %>
<% } %>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
