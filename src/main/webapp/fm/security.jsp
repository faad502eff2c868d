<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="true"
    import="java.util.HashMap,
            java.util.Iterator,
            java.util.List,
            java.util.Map,
            org.ofbiz.base.util.UtilMisc,
            org.ofbiz.entity.GenericDelegator,
            com.fenvovex.rules.SecurityValue,
            com.fenvovex.util.FeedBackMessage,
            com.fenvovex.util.SessionInfo" %><%--
  Security profiles (fm0110): the Security rows. Each privilege is one Y/N flag that SecurityValue
  keeps in its "privileges" string (set through its setters); "runit" is stored as typed.
  The operator page (OperatorPage) is the session bean of the operator screens; this screen only
  needs the delegator. A profile still in use is not deleted (SecurityValue.isOkToDelete) and
  neither is one that an operator names.
  Parameters: action = new | edit (securityCode) | save | delete | list.
--%><%!
    static final String[][] FLAGS = {
        {"UpdateSecurityMaster", "Update security master"},
        {"ChangeCommissionInSop", "Change commission in order entry"},
        {"ForceQuantityShip", "Force quantity shipped"},
        {"ManagerFunctions", "Manager functions"},
        {"ViewCostsInInquiryScreens", "View costs in inquiry screens"},
        {"ChangeDiscountInSop", "Change discount in order entry"},
        {"SellItemsBelowCostInSop", "Sell items below cost"},
        {"ChangeCreditHoldStatus", "Change credit hold status"},
        {"CancelSalesOrders", "Cancel sales orders"},
        {"UpdateMessagesInRolodex", "Update messages in rolodex"},
        {"LoginInOrderEntry", "Login in order entry"},
        {"ModifyInvoicedOrder", "Modify invoiced order"},
    };
%><%
    String pageTitle = "Security profiles";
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

    String action = request.getParameter("action");
    boolean post = "POST".equalsIgnoreCase(request.getMethod());
    String error = null;
    String info = null;
    SecurityValue current = null;
    boolean isNew = "new".equals(action);
    String code = request.getParameter("securityCode");
    code = (code == null) ? "" : code.trim().toUpperCase();
    if (code.length() > 0 && !isNew) {
        current = (SecurityValue) delegator.findByPrimaryKey("Security", UtilMisc.toMap("securityCode", code));
    }

    if ("edit".equals(action) && current == null) {
        error = "Security code " + code + " does not exist.";
    } else if (post && "save".equals(action)) {
        boolean create = "Y".equals(request.getParameter("create"));
        if (code.length() == 0) {
            error = "Enter a security code.";
            isNew = true;
        } else if (create && current != null) {
            error = "Security code " + code + " exists already.";
            current = null;
            isNew = true;
        } else {
            if (current == null) {
                current = (SecurityValue) delegator.makeValue("Security", UtilMisc.toMap("securityCode", code));
            }
            for (int i = 0; i < FLAGS.length; i++) {
                String value = "Y".equals(request.getParameter(FLAGS[i][0])) ? "Y" : "N";
                SecurityValue.class.getMethod("set" + FLAGS[i][0], new Class[] {Object.class}).invoke(current, new Object[] {value});
            }
            String runit = request.getParameter("runit");
            current.set("runit", (runit == null || runit.trim().length() == 0) ? "N" : runit.trim());
            if (create) {
                delegator.create(current);
                info = "Security code " + code + " created.";
            } else {
                current.store();
                info = "Security code " + code + " saved.";
            }
        }
    } else if (post && "delete".equals(action) && current != null) {
        long users = delegator.findCountByAnd("Operator", UtilMisc.toMap("securityCode", code));
        FeedBackMessage fb = (users > 0) ? null : current.isOkToDelete();
        if (users > 0) {
            error = "Security code " + code + " is used by " + users + " operator(s): not deleted.";
        } else if (fb != null) {
            error = "Security code " + code + " is in use: not deleted.";
        } else {
            current.remove();
            current = null;
            info = "Security code " + code + " deleted.";
        }
    } else if ("list".equals(action)) {
        current = null;
    }
    boolean showForm = isNew || current != null;
%><%@ include file="/WEB-INF/jspf/header.jspf" %>
<h1>Security profiles</h1>
<p><a href="<%= h(request.getContextPath()) %>/menu.jsp">Menu</a> |
<a href="security.jsp?action=list">Profile list</a> |
<a href="security.jsp?action=new">New profile</a> |
<a href="operator.jsp">Operators</a></p>
<% if (error != null) { %><p class="error" id="error"><%= h(error) %></p><% } %>
<% if (info != null) { %><p class="info" id="info"><%= h(info) %></p><% } %>
<% if (showForm) { %>
<h2><%= current == null ? "New profile" : "Profile " + h(code) %></h2>
<form method="post" action="security.jsp">
  <input type="hidden" name="action" value="save">
  <table class="form">
  <% if (current == null) { %>
    <tr><td>Security code</td><td><input type="hidden" name="create" value="Y"><input type="text" name="securityCode" value="<%= h(code) %>" maxlength="20"></td></tr>
  <% } else { %>
    <tr><td>Security code</td><td><input type="hidden" name="securityCode" value="<%= h(code) %>"><span id="securityCode"><%= h(code) %></span></td></tr>
  <% } %>
  <% for (int i = 0; i < FLAGS.length; i++) {
         String value = current == null ? "N"
                 : (String) SecurityValue.class.getMethod("get" + FLAGS[i][0], new Class[0]).invoke(current, new Object[0]); %>
    <tr><td><%= h(FLAGS[i][1]) %></td><td><input type="checkbox" name="<%= FLAGS[i][0] %>" value="Y"<%= "Y".equals(value) ? " checked" : "" %>></td></tr>
  <% } %>
    <tr><td>Runit</td><td><input type="text" name="runit" value="<%= h(current == null ? "N" : current.getString("runit")) %>" maxlength="1"></td></tr>
    <tr><td></td><td><input type="submit" value="Save"></td></tr>
  </table>
</form>
<% if (current != null) { %>
<form method="post" action="security.jsp">
  <input type="hidden" name="action" value="delete"><input type="hidden" name="securityCode" value="<%= h(code) %>">
  <input type="submit" value="Delete profile">
</form>
<% } %>
<% } else {
       List rows = delegator.findAll("Security", UtilMisc.toList("securityCode"));
%>
<h2>Profiles</h2>
<table class="results" id="results" border="1" cellspacing="0" cellpadding="3">
<tr><th>Security code</th><th>Privileges</th><th>Runit</th></tr>
<% for (Iterator it = rows.iterator(); it.hasNext(); ) {
       SecurityValue row = (SecurityValue) it.next(); %>
<tr><td><a href="security.jsp?action=edit&amp;securityCode=<%= h(java.net.URLEncoder.encode(row.getString("securityCode"), "UTF-8")) %>"><%= h(row.getString("securityCode")) %></a></td>
<td><%= h(row.getString("privileges")) %></td><td><%= h(row.getString("runit")) %></td></tr>
<% } %>
</table>
<p><%= rows.size() %> profiles.</p>
<% } %>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
