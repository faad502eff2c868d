<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="true"
    import="java.util.ArrayList,
            java.util.HashMap,
            java.util.Iterator,
            java.util.List,
            java.util.Map,
            org.ofbiz.base.util.UtilMisc,
            org.ofbiz.entity.GenericDelegator,
            com.fenvovex.rules.OperatorValue,
            com.fenvovex.util.FeedBackMessage,
            com.fenvovex.util.SessionInfo" %><%--
  Operator master (fm0070): the list of operators, one operator's record (OperatorPage holds the
  operator picked), its menu access codes (OperatorValue.addMenuAccess / deleteMenuAccess, checked
  with getMenuCodeOk) and a new password, stored hashed with OperatorValue.crypt.
  Parameters: action = new | edit (loginName) | save | delete | addMenuAccess (menuCode, level) |
  deleteMenuAccess (menuCode) | list.
--%><%
    String pageTitle = "Operators";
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
    String error = null;
    String info = null;
    boolean isNew = false;
    boolean post = "POST".equalsIgnoreCase(request.getMethod());

    if ("new".equals(action)) {
        operatorPage.setOperator(null);
        isNew = true;
    } else if ("edit".equals(action)) {
        String loginName = request.getParameter("loginName");
        OperatorValue op = (loginName == null) ? null
                : (OperatorValue) delegator.findByPrimaryKey("Operator", UtilMisc.toMap("loginName", loginName.trim()));
        operatorPage.setOperator(op);
        if (op == null) {
            error = "Operator " + loginName + " does not exist.";
        }
    } else if ("list".equals(action)) {
        operatorPage.setOperator(null);
    } else if (post && "save".equals(action)) {
        OperatorValue op = operatorPage.getOperator();
        isNew = (op == null);
        String loginName = isNew ? request.getParameter("loginName") : op.getString("loginName");
        loginName = (loginName == null) ? "" : loginName.trim();
        String securityCode = request.getParameter("securityCode");
        securityCode = (securityCode == null) ? "" : securityCode.trim().toUpperCase();
        String password = request.getParameter("password");
        String confirm = request.getParameter("confirmPassword");
        String documentTypes = request.getParameter("documentTypes");
        documentTypes = (documentTypes == null) ? "" : documentTypes.trim().toUpperCase();
        String badDocumentType = null;
        List orderTypes = com.fenvovex.util.OptionListUtil.getOptionList("dailyBookingOrderType", delegator);
        for (int i = 0; i < documentTypes.length() && badDocumentType == null; i++) {
            if (!orderTypes.contains(java.util.Collections.singletonMap("key", documentTypes.substring(i, i + 1)))) {
                badDocumentType = documentTypes.substring(i, i + 1);
            }
        }
        String changeDivisionFlag = request.getParameter("changeDivisionFlag");
        changeDivisionFlag = (changeDivisionFlag == null) ? "" : changeDivisionFlag.trim().toUpperCase();
        if (loginName.length() == 0) {
            error = "Enter a login name.";
        } else if (isNew && delegator.findByPrimaryKey("Operator", UtilMisc.toMap("loginName", loginName)) != null) {
            error = "Operator " + loginName + " exists already.";
        } else if (securityCode.length() == 0) {
            error = "Enter a security code.";
        } else if (!"Z9".equals(securityCode)
                && delegator.findByPrimaryKey("Security", UtilMisc.toMap("securityCode", securityCode)) == null) {
            error = "Security code " + securityCode + " does not exist.";
        } else if (isNew && (password == null || password.length() == 0)) {
            error = "Enter a password.";
        } else if (password != null && password.length() > 0 && !password.equals(confirm)) {
            error = "The two passwords are not the same.";
        } else if (badDocumentType != null) {
            error = "Document type " + badDocumentType + " is not an order type (O, B, K, C, D, Q or $).";
        } else if (!changeDivisionFlag.matches("[YN]?")) {
            error = "Change division must be Y, N or blank.";
        } else {
            Map m = new HashMap();
            m.put("fullName", request.getParameter("fullName"));
            m.put("securityCode", securityCode);
            m.put("status", request.getParameter("status"));
            m.put("email", request.getParameter("email"));
            m.put("warehouseCode", request.getParameter("warehouseCode"));
            m.put("divisionCode", request.getParameter("divisionCode"));
            m.put("viewAllReports", "Y".equals(request.getParameter("viewAllReports")) ? "Y" : "N");
            m.put("faxEmailDocuments", request.getParameter("faxEmailDocuments"));
            m.put("viewNoteTypes", request.getParameter("viewNoteTypes"));
            m.put("updateNoteTypes", request.getParameter("updateNoteTypes"));
            m.put("documentTypes", documentTypes);
            m.put("changeDivisionFlag", changeDivisionFlag);
            if (password != null && password.length() > 0) {
                m.put("password", OperatorValue.crypt(password));
            }
            if (isNew) {
                m.put("loginName", loginName);
                m.put("operatorId", delegator.getNextSeqIdLong("Operator"));
                op = (OperatorValue) delegator.create("Operator", m);
                info = "Operator " + loginName + " created.";
            } else {
                op.setNonPKFields(m);
                op.store();
                info = "Operator " + loginName + " saved.";
            }
            operatorPage.setOperator(op);
            isNew = false;
        }
    } else if (post && "delete".equals(action) && operatorPage.getOperator() != null) {
        OperatorValue op = operatorPage.getOperator();
        String loginName = op.getString("loginName");
        if (loginName.equals(sessionInfo.getOperator().getString("loginName"))) {
            error = "You cannot delete the operator you are logged in as.";
        } else {
            delegator.removeByAnd("MenuAccess", UtilMisc.toMap("userCode", loginName));
            op.remove();
            operatorPage.setOperator(null);
            info = "Operator " + loginName + " deleted.";
        }
    } else if (post && "addMenuAccess".equals(action) && operatorPage.getOperator() != null) {
        OperatorValue op = operatorPage.getOperator();
        String menuCode = request.getParameter("menuCode");
        menuCode = (menuCode == null) ? "" : menuCode.trim().toUpperCase();
        String level = request.getParameter("level");
        level = (level == null || level.trim().length() == 0) ? "1" : level.trim();
        FeedBackMessage fb = op.getMenuCodeOk(menuCode);
        if (fb != null) {
            error = "operator.error.blank.newMenuCode".equals(fb.getMessageKey())
                    ? "Enter a menu code." : "Menu code " + menuCode + " is given to this operator already.";
        } else if (!level.matches("[0-9]+")) {
            error = "The level must be a number.";
        } else {
            op.addMenuAccess(menuCode, level);
            info = "Menu " + menuCode + " added.";
        }
    } else if (post && "deleteMenuAccess".equals(action) && operatorPage.getOperator() != null) {
        operatorPage.getOperator().deleteMenuAccess(request.getParameter("menuCode"));
        info = "Menu " + request.getParameter("menuCode") + " removed.";
    }

    OperatorValue current = operatorPage.getOperator();
    boolean showForm = isNew || current != null;
%><%@ include file="/WEB-INF/jspf/header.jspf" %>
<h1>Operators</h1>
<p><a href="<%= h(request.getContextPath()) %>/menu.jsp">Menu</a> |
<a href="operator.jsp?action=list">Operator list</a> |
<a href="operator.jsp?action=new">New operator</a> |
<a href="security.jsp">Security profiles</a></p>
<% if (error != null) { %><p class="error" id="error"><%= h(error) %></p><% } %>
<% if (info != null) { %><p class="info" id="info"><%= h(info) %></p><% } %>
<% if (showForm) {
       String v_login = current == null ? request.getParameter("loginName") : current.getString("loginName");
       String v_full = current == null ? request.getParameter("fullName") : current.getString("fullName");
       String v_sec = current == null ? request.getParameter("securityCode") : current.getString("securityCode");
       String v_status = current == null ? "A" : current.getString("status");
       String v_email = current == null ? request.getParameter("email") : current.getString("email");
       String v_whs = current == null ? request.getParameter("warehouseCode") : current.getString("warehouseCode");
       String v_div = current == null ? request.getParameter("divisionCode") : current.getString("divisionCode");
       String v_fax = current == null ? "" : current.getString("faxEmailDocuments");
       String v_viewNotes = current == null ? "" : current.getString("viewNoteTypes");
       String v_updateNotes = current == null ? "" : current.getString("updateNoteTypes");
       String v_docTypes = current == null ? request.getParameter("documentTypes") : current.getString("documentTypes");
       String v_changeDiv = current == null ? request.getParameter("changeDivisionFlag") : current.getString("changeDivisionFlag");
       boolean v_all = current != null && current.getCanViewAllReports();
%>
<h2><%= current == null ? "New operator" : "Operator " + h(v_login) %></h2>
<form method="post" action="operator.jsp">
  <input type="hidden" name="action" value="save">
  <table class="form">
    <tr><td>Login name</td><td><% if (current == null) { %><input type="text" name="loginName" value="<%= h(v_login) %>" maxlength="20"><% } else { %><span id="loginName"><%= h(v_login) %></span><% } %></td></tr>
    <tr><td>Full name</td><td><input type="text" name="fullName" value="<%= h(v_full) %>" maxlength="60"></td></tr>
    <tr><td>Security code</td><td><input type="text" name="securityCode" value="<%= h(v_sec) %>" maxlength="20"></td></tr>
    <tr><td>Status</td><td><input type="text" name="status" value="<%= h(v_status) %>" maxlength="1"></td></tr>
    <tr><td>E-mail</td><td><input type="text" name="email" value="<%= h(v_email) %>" maxlength="255"></td></tr>
    <tr><td>Warehouse</td><td><input type="text" name="warehouseCode" value="<%= h(v_whs) %>" maxlength="20"></td></tr>
    <tr><td>Division</td><td><input type="text" name="divisionCode" value="<%= h(v_div) %>" maxlength="20"></td></tr>
    <tr><td>View all reports</td><td><input type="checkbox" name="viewAllReports" value="Y"<%= v_all ? " checked" : "" %>></td></tr>
    <tr><td>Fax/e-mail documents (P, S or blank)</td><td><input type="text" name="faxEmailDocuments" value="<%= h(v_fax) %>" maxlength="1"></td></tr>
    <tr><td>Rolodex note types viewed (e.g. A-C)</td><td><input type="text" name="viewNoteTypes" value="<%= h(v_viewNotes) %>"></td></tr>
    <tr><td>Rolodex note types added</td><td><input type="text" name="updateNoteTypes" value="<%= h(v_updateNotes) %>"></td></tr>
    <tr><td>Order types entered, the first the default (e.g. OQ$; blank: the company's)</td><td><input type="text" name="documentTypes" value="<%= h(v_docTypes) %>" maxlength="60"></td></tr>
    <tr><td>Change division (Y, N: own division only, or blank)</td><td><input type="text" name="changeDivisionFlag" value="<%= h(v_changeDiv) %>" maxlength="1"></td></tr>
    <tr><td>Password<%= current == null ? "" : " (blank: unchanged)" %></td><td><input type="password" name="password"></td></tr>
    <tr><td>Password again</td><td><input type="password" name="confirmPassword"></td></tr>
    <tr><td></td><td><input type="submit" value="Save"></td></tr>
  </table>
</form>
<% if (current != null) {
       List access = delegator.findByAnd("MenuAccess", UtilMisc.toMap("userCode", current.getString("loginName")), UtilMisc.toList("menuCode"));
%>
<form method="post" action="operator.jsp" onsubmit="return confirm('Delete this operator?');">
  <input type="hidden" name="action" value="delete"><input type="submit" value="Delete operator">
</form>
<h2>Menu access</h2>
<table class="results" id="menuAccess" border="1" cellspacing="0" cellpadding="3">
<tr><th>Menu</th><th>Level</th><th></th></tr>
<% for (Iterator it = access.iterator(); it.hasNext(); ) {
       Map row = (Map) it.next(); %>
<tr><td><%= h(row.get("menuCode")) %></td><td><%= h(row.get("level")) %></td>
<td><form method="post" action="operator.jsp"><input type="hidden" name="action" value="deleteMenuAccess">
<input type="hidden" name="menuCode" value="<%= h(row.get("menuCode")) %>"><input type="submit" value="Remove"></form></td></tr>
<% } %>
</table>
<form method="post" action="operator.jsp">
  <input type="hidden" name="action" value="addMenuAccess">
  Menu code <input type="text" name="menuCode" maxlength="20"> Level <input type="text" name="level" value="1" size="3">
  <input type="submit" value="Add">
</form>
<% } %>
<% } else {
       List resultRows = delegator.findAll("Operator", UtilMisc.toList("loginName"));
%>
<h2>Operator list</h2>
<table class="results" id="results" border="1" cellspacing="0" cellpadding="3">
<tr><th>Login name</th><th>Full name</th><th>Security</th><th>Status</th><th>E-mail</th></tr>
<% for (Iterator it = resultRows.iterator(); it.hasNext(); ) {
       Map row = (Map) it.next(); %>
<tr><td><a href="operator.jsp?action=edit&amp;loginName=<%= h(java.net.URLEncoder.encode(String.valueOf(row.get("loginName")), "UTF-8")) %>"><%= h(row.get("loginName")) %></a></td>
<td><%= h(row.get("fullName")) %></td><td><%= h(row.get("securityCode")) %></td><td><%= h(row.get("status")) %></td><td><%= h(row.get("email")) %></td></tr>
<% } %>
</table>
<p><%= resultRows.size() %> operators.</p>
<% } %>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
