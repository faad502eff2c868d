<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="true"
    import="org.ofbiz.base.util.UtilMisc,
            org.ofbiz.entity.GenericDelegator,
            com.fenvovex.rules.OperatorValue,
            com.fenvovex.util.SessionInfo" %><%--
  Change my password (the old "passwd $LOGNAME"): the logged-in operator types the current password
  and the new one twice. The current one is checked against the Operator row's hash
  (OperatorValue.crypt, as login.jsp checks it) and the new one is stored hashed the same way.
--%><%
    String pageTitle = "Change my password";
    SessionInfo sessionInfo = (SessionInfo) session.getAttribute("sessionInfo");
    if (sessionInfo == null || sessionInfo.getOperator() == null) {
        response.sendRedirect(request.getContextPath() + "/login.jsp");
        return;
    }
    GenericDelegator delegator = (GenericDelegator) application.getAttribute("delegator");
%><jsp:useBean id="operatorPage" class="com.fenvovex.page.fm.OperatorPage" scope="session"/><%
    if (operatorPage.getDelegator() != delegator) {
        operatorPage.setDelegator(delegator);
    }
    operatorPage.setSessionInfo(sessionInfo);
    operatorPage.saveArgs(request);

    String loginName = sessionInfo.getOperator().getString("loginName");
    String error = null;
    String info = null;
    if ("POST".equalsIgnoreCase(request.getMethod())) {
        String currentPassword = request.getParameter("currentPassword");
        String newPassword = request.getParameter("newPassword");
        String confirm = request.getParameter("confirmPassword");
        // the stored row, not the copy kept in the session since login
        OperatorValue operator = (OperatorValue) delegator.findByPrimaryKey("Operator", UtilMisc.toMap("loginName", loginName));
        String stored = (operator == null) ? null : operator.getString("password");
        if (operator == null) {
            error = "Operator " + loginName + " does not exist.";
        } else if (currentPassword == null || stored == null || !stored.trim().equals(OperatorValue.crypt(currentPassword))) {
            error = "The current password is not correct.";
        } else if (newPassword == null || newPassword.length() == 0) {
            error = "Enter a new password.";
        } else if (!newPassword.equals(confirm)) {
            error = "The two new passwords are not the same.";
        } else {
            operator.set("password", OperatorValue.crypt(newPassword));
            operator.store();
            sessionInfo.setOperator(operator);
            info = "Your password has been changed.";
        }
    }
%><%@ include file="/WEB-INF/jspf/header.jspf" %>
<h1>Change my password</h1>
<p><a href="<%= h(request.getContextPath()) %>/menu.jsp">Menu</a></p>
<% if (error != null) { %><p class="error" id="error"><%= h(error) %></p><% } %>
<% if (info != null) { %><p class="info" id="info"><%= h(info) %></p><% } %>
<p>Operator: <span id="operator"><%= h(loginName) %></span></p>
<form method="post" action="changemypassword.jsp">
  <table class="form">
    <tr><td><label for="currentPassword">Current password</label></td><td><input type="password" id="currentPassword" name="currentPassword"></td></tr>
    <tr><td><label for="newPassword">New password</label></td><td><input type="password" id="newPassword" name="newPassword"></td></tr>
    <tr><td><label for="confirmPassword">New password again</label></td><td><input type="password" id="confirmPassword" name="confirmPassword"></td></tr>
    <tr><td></td><td><input type="submit" value="Change password"></td></tr>
  </table>
</form>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
