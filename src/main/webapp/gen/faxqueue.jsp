<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="true"
    import="java.util.ArrayList,
            java.util.Iterator,
            java.util.List,
            java.util.Map,
            org.ofbiz.base.util.UtilMisc,
            org.ofbiz.entity.GenericDelegator,
            com.fenvovex.page.util.FaxPage,
            com.fenvovex.rules.FaxQueueValue,
            com.fenvovex.util.SessionInfo" %><%--
  Fax queue ("fax"): the faxes of the operator (all of them when the operator may view all
  reports; FaxPage.getFaxList) and a new fax of a stored report (FaxPage.setReportInfoCode /
  sendFax: queued for the modem, or handed to the fax server, by the company's faxing method).
  The fields of the form are kept in the bean by saveArgs, where sendFax and changeFaxInfo read
  them.
  Parameters: action = compose (reportInfoCode) | send (recipientType, recipient, attention,
  company, from, faxNumber, phoneNumber, subject, message, includeCover) | edit (faxQueueId) |
  update | hold (faxQueueId: hold a pending fax, release a held one, retry a failed one) |
  cancel (faxQueueId) | list.
--%><%
    String pageTitle = "Fax queue";
    SessionInfo sessionInfo = (SessionInfo) session.getAttribute("sessionInfo");
    if (sessionInfo == null || sessionInfo.getOperator() == null) {
        response.sendRedirect(request.getContextPath() + "/login.jsp");
        return;
    }
    GenericDelegator delegator = (GenericDelegator) application.getAttribute("delegator");
%><jsp:useBean id="faxPage" class="com.fenvovex.page.util.FaxPage" scope="session"/><%
    if (faxPage.getDelegator() != delegator) {
        faxPage.setDelegator(delegator);
    }
    faxPage.setSessionInfo(sessionInfo);
    faxPage.saveArgs(request);

    String action = request.getParameter("action");
    boolean post = "POST".equalsIgnoreCase(request.getMethod());
    String error = null;
    String info = null;
    boolean compose = false;
    String reportInfoCode = request.getParameter("reportInfoCode");
    String faxQueueId = request.getParameter("faxQueueId");
    FaxQueueValue fax = null;
    if (faxQueueId != null && faxQueueId.trim().matches("[0-9]+")) {
        fax = (FaxQueueValue) delegator.findByPrimaryKey("FaxQueue", UtilMisc.toMap("faxQueueId", new Long(faxQueueId.trim())));
    }
    boolean needsReport = "compose".equals(action) || "send".equals(action);
    boolean needsFax = "edit".equals(action) || "hold".equals(action) || "cancel".equals(action);

    if (needsReport && (reportInfoCode == null || !reportInfoCode.trim().matches("[0-9]+")
            || delegator.findByPrimaryKey("ReportInfo", UtilMisc.toMap("reportInfoCode", new Long(reportInfoCode.trim()))) == null)) {
        error = "Report " + reportInfoCode + " does not exist.";
    } else if (needsFax && fax == null) {
        error = "Fax " + faxQueueId + " does not exist.";
    } else if ("compose".equals(action)) {
        faxPage.setEditFax(null);
        faxPage.setMode(FaxPage.DISPLAY);
        faxPage.setReportInfoCode(reportInfoCode.trim());
        compose = true;
    } else if (post && "send".equals(action)) {
        String faxNumber = request.getParameter("faxNumber");
        if (faxNumber == null || faxNumber.trim().length() == 0) {
            error = "Enter the fax number.";
            compose = true;
        } else {
            faxPage.setEditFax(null);
            faxPage.setReportInfoCode(reportInfoCode.trim());
            faxPage.setIncludeCover("Y".equals(request.getParameter("includeCover")) ? "Y" : "N");
            faxPage.sendFax();
            info = "Fax to " + faxNumber.trim() + " queued.";
        }
    } else if ("edit".equals(action)) {
        if (!faxPage.setEditFaxSuccess(faxQueueId.trim())) {
            error = "Fax " + faxQueueId + " could not be held for editing.";
        }
    } else if (post && "update".equals(action) && faxPage.getEditFax() != null) {
        faxPage.put("status", faxPage.getEditFax().getString("status"));
        faxPage.changeFaxInfo();
        info = "Fax " + faxPage.getEditFax().getString("faxQueueId") + " saved.";
        faxPage.setEditFax(null);
        faxPage.setMode(FaxPage.DISPLAY);
    } else if (post && "hold".equals(action)) {
        faxPage.setToggleStatus(faxQueueId.trim());
        FaxQueueValue after = (FaxQueueValue) delegator.findByPrimaryKey("FaxQueue", UtilMisc.toMap("faxQueueId", new Long(faxQueueId.trim())));
        info = "Fax " + faxQueueId + " is now " + ("H".equals(after.getString("status")) ? "on hold." : "pending.");
    } else if (post && "cancel".equals(action)) {
        faxPage.setCancelFax(faxQueueId.trim());
        info = "Fax " + faxQueueId + " cancelled.";
    } else if ("list".equals(action)) {
        faxPage.setEditFax(null);
        faxPage.setMode(FaxPage.DISPLAY);
    }

    faxPage.setCurrentConditions(new ArrayList());
    faxPage.setFaxList(null);
    List faxes = faxPage.getFaxList();
%><%@ include file="/WEB-INF/jspf/header.jspf" %>
<h1>Fax queue</h1>
<p><a href="<%= h(request.getContextPath()) %>/menu.jsp">Menu</a> | <a href="faxqueue.jsp?action=list">Queue</a> |
<a href="reportinfo.jsp">Report library</a></p>
<% if (error != null) { %><p class="error" id="error"><%= h(error) %></p><% } %>
<% if (info != null) { %><p class="info" id="info"><%= h(info) %></p><% } %>
<% if (compose || (faxPage.getEditMode() && faxPage.getEditFax() != null)) {
       boolean editing = !compose; %>
<h2><%= editing ? "Fax " + h(faxPage.getEditFax().getString("faxQueueId")) : "Fax report " + h(reportInfoCode) %></h2>
<form method="post" action="faxqueue.jsp">
  <input type="hidden" name="action" value="<%= editing ? "update" : "send" %>">
  <% if (!editing) { %><input type="hidden" name="reportInfoCode" value="<%= h(reportInfoCode) %>"><% } %>
  <table class="form">
    <tr><td>Recipient type</td><td><select name="recipientType">
      <option value="C"<%= "C".equals(faxPage.get("recipientType")) ? " selected" : "" %>>Customer</option>
      <option value="V"<%= "V".equals(faxPage.get("recipientType")) ? " selected" : "" %>>Vendor</option>
      <option value="O"<%= "O".equals(faxPage.get("recipientType")) ? " selected" : "" %>>Other</option></select></td></tr>
    <tr><td>Recipient code</td><td><input type="text" name="recipient" value="<%= h(faxPage.get("recipient")) %>"></td></tr>
    <tr><td>Attention</td><td><input type="text" name="attention" value="<%= h(faxPage.get("attention")) %>"></td></tr>
    <tr><td>Company</td><td><input type="text" name="company" value="<%= h(faxPage.get("company")) %>"></td></tr>
    <tr><td>From</td><td><input type="text" name="from" value="<%= h(faxPage.get("from")) %>"></td></tr>
    <tr><td>Fax number</td><td><input type="text" name="faxNumber" value="<%= h(faxPage.get("faxNumber")) %>"></td></tr>
    <tr><td>Phone number</td><td><input type="text" name="phoneNumber" value="<%= h(faxPage.get("phoneNumber")) %>"></td></tr>
    <tr><td>Subject</td><td><input type="text" name="subject" value="<%= h(faxPage.get("subject")) %>" size="60"></td></tr>
    <tr><td>Message</td><td><textarea name="message" rows="6" cols="60"><%= h(faxPage.get("message")) %></textarea></td></tr>
    <tr><td>Cover sheet</td><td><input type="checkbox" name="includeCover" value="Y"<%= "Y".equals(faxPage.getIncludeCover()) && !editing ? " checked" : "" %>></td></tr>
    <tr><td></td><td><input type="submit" value="<%= editing ? "Save" : "Send" %>"></td></tr>
  </table>
</form>
<% } %>
<h2>Queue</h2>
<% if (faxes == null || faxes.isEmpty()) { %><p id="noRecords">No faxes.</p><% } else { %>
<table class="results" id="results" border="1" cellspacing="0" cellpadding="3">
<tr><th>Id</th><th>Queued</th><th>Operator</th><th>Report</th><th>Fax number</th><th>Company</th><th>Status</th><th>Attempts</th><th>Message</th><th></th></tr>
<% for (Iterator it = faxes.iterator(); it.hasNext(); ) {
       Map f = (Map) it.next();
       String id = String.valueOf(f.get("faxQueueId")); %>
<tr class="fax" id="fax-<%= h(id) %>"><td><%= h(id) %></td><td><%= h(f.get("queueTime")) %></td><td><%= h(f.get("operatorCode")) %></td>
<td><%= h(f.get("reportInfoCode")) %></td><td><%= h(f.get("faxNumber")) %></td><td><%= h(f.get("company")) %></td>
<td class="status"><%= h(f.get("status")) %></td><td><%= h(f.get("attempts")) %></td><td><%= h(f.get("statusMessage")) %></td>
<td><a href="faxqueue.jsp?action=edit&amp;faxQueueId=<%= h(id) %>">Edit</a>
<form method="post" action="faxqueue.jsp" style="display:inline"><input type="hidden" name="action" value="hold">
<input type="hidden" name="faxQueueId" value="<%= h(id) %>"><input type="submit" value="<%= "H".equals(f.get("status")) ? "Release" : "P".equals(f.get("status")) ? "Hold" : "Retry" %>"></form>
<form method="post" action="faxqueue.jsp" style="display:inline"><input type="hidden" name="action" value="cancel">
<input type="hidden" name="faxQueueId" value="<%= h(id) %>"><input type="submit" value="Cancel"></form></td></tr>
<% } %>
</table>
<p><%= faxes.size() %> faxes.</p>
<% } %>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
