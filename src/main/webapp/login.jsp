<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="true"
    import="java.util.HashMap,
            java.util.Map,
            org.ofbiz.base.util.UtilMisc,
            org.ofbiz.entity.GenericDelegator,
            com.fenvovex.rules.OperatorValue,
            com.fenvovex.util.SessionInfo" %><%--
  Operator login. The password typed in is hashed with OperatorValue.crypt (SHA-256, Base64) and
  compared with the Operator row's "password" field; on success a SessionInfo is made from the
  Operator and kept in the session as "sessionInfo", and the browser goes on to the menu.
  On a database that has no Operator row yet, the page offers to create the first operator (a
  super-user, security code Z9) with a login name and password of the user's choice.
--%><%
    String pageTitle = "Login";
    GenericDelegator delegator = (GenericDelegator) application.getAttribute("delegator");
    String error = null;
    String info = null;
    String loginName = request.getParameter("loginName");
    loginName = (loginName == null) ? "" : loginName.trim();
    String password = request.getParameter("password");

    boolean noOperators = delegator.findAll("Operator").isEmpty();

    if ("POST".equalsIgnoreCase(request.getMethod())) {
        if ("createFirstOperator".equals(request.getParameter("action"))) {
            String fullName = request.getParameter("fullName");
            String confirm = request.getParameter("confirmPassword");
            if (!noOperators) {
                error = "There are operators already: log in with one of them.";
            } else if (loginName.length() == 0) {
                error = "Enter a login name.";
            } else if (password == null || password.length() == 0) {
                error = "Enter a password.";
            } else if (!password.equals(confirm)) {
                error = "The two passwords are not the same.";
            } else {
                Map m = new HashMap();
                m.put("loginName", loginName);
                m.put("fullName", (fullName == null || fullName.trim().length() == 0) ? loginName : fullName.trim());
                m.put("password", OperatorValue.crypt(password));
                m.put("securityCode", "Z9");
                m.put("status", "A");
                m.put("operatorId", delegator.getNextSeqIdLong("Operator"));
                delegator.create("Operator", m);
                if (delegator.findByPrimaryKey("Security", UtilMisc.toMap("securityCode", "Z9")) == null) {
                    // the super-user's profile: every privilege granted
                    delegator.create("Security", UtilMisc.toMap("securityCode", "Z9", "privileges", "YYYYYYYYYYYYYYY"));
                }
                noOperators = false;
                info = "Operator " + loginName + " created: log in.";
            }
        } else {
            OperatorValue operator = null;
            if (loginName.length() > 0) {
                operator = (OperatorValue) delegator.findByPrimaryKey("Operator", UtilMisc.toMap("loginName", loginName));
            }
            String stored = (operator == null) ? null : operator.getString("password");
            if (operator != null && stored != null && password != null && password.length() > 0
                    && stored.trim().equals(OperatorValue.crypt(password))) {
                // a new session for the operator, so that no earlier session id carries over
                session.invalidate();
                HttpSession operatorSession = request.getSession(true);
                operatorSession.setAttribute("sessionInfo", new SessionInfo(operator, request.getRemoteAddr()));
                response.sendRedirect(request.getContextPath() + "/menu.jsp");
                return;
            }
            error = "Login name or password is not correct.";
        }
    }
%><%@ include file="/WEB-INF/jspf/header.jspf" %>
<h1>DCS3</h1>
<% if (error != null) { %><p class="error" id="error"><%= h(error) %></p><% } %>
<% if (info != null) { %><p class="info" id="info"><%= h(info) %></p><% } %>
<% if (noOperators) { %>
<h2>Create the first operator</h2>
<p>There is no operator in this database yet. The operator made here has full access (security code Z9).</p>
<form method="post" action="<%= h(request.getContextPath()) %>/login.jsp">
  <input type="hidden" name="action" value="createFirstOperator">
  <table class="form">
    <tr><td><label for="loginName">Login name</label></td><td><input type="text" id="loginName" name="loginName" value="<%= h(loginName) %>" maxlength="30"></td></tr>
    <tr><td><label for="fullName">Full name</label></td><td><input type="text" id="fullName" name="fullName" maxlength="60"></td></tr>
    <tr><td><label for="password">Password</label></td><td><input type="password" id="password" name="password"></td></tr>
    <tr><td><label for="confirmPassword">Password again</label></td><td><input type="password" id="confirmPassword" name="confirmPassword"></td></tr>
    <tr><td></td><td><input type="submit" value="Create operator"></td></tr>
  </table>
</form>
<% } else { %>
<h2>Login</h2>
<form method="post" action="<%= h(request.getContextPath()) %>/login.jsp">
  <table class="form">
    <tr><td><label for="loginName">Login name</label></td><td><input type="text" id="loginName" name="loginName" value="<%= h(loginName) %>" autofocus></td></tr>
    <tr><td><label for="password">Password</label></td><td><input type="password" id="password" name="password"></td></tr>
    <tr><td></td><td><input type="submit" value="Login"></td></tr>
  </table>
</form>
<% } %>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
