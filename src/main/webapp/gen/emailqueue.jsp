<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="true"
    import="java.util.ArrayList,
            java.util.Iterator,
            java.util.List,
            java.util.Map,
            org.ofbiz.base.util.UtilMisc,
            org.ofbiz.entity.GenericDelegator,
            com.fenvovex.page.util.SendEmailPage,
            com.fenvovex.rules.EmailQueueValue,
            com.fenvovex.util.SessionInfo" %><%--
  E-mail utilities: the e-mail queue (SendEmailPage.getAllEmailList: the operator's e-mails, all of
  them when the operator may view all reports) and a new e-mail, sent through the sendMail service
  with the company's e-mail server settings (SendEmailPage.sendEmail). A stored report
  (reportInfoCode, from the report library) goes along as an attachment in the chosen format
  (SendEmailPage.setGenerateFormat).
  Parameters: action = compose [reportInfoCode] | send (sendTo, sendCc, subject, message,
  reportInfoCode, format) | edit (emailQueueId) | update (sendTo, sendCc, subject, body) |
  resend (emailQueueId: a failed e-mail again, setToggleStatus) | cancel (emailQueueId) | list.
--%><%
    String pageTitle = "E-mail utilities";
    SessionInfo sessionInfo = (SessionInfo) session.getAttribute("sessionInfo");
    if (sessionInfo == null || sessionInfo.getOperator() == null) {
        response.sendRedirect(request.getContextPath() + "/login.jsp");
        return;
    }
    GenericDelegator delegator = (GenericDelegator) application.getAttribute("delegator");
%><jsp:useBean id="sendEmailPage" class="com.fenvovex.page.util.SendEmailPage" scope="session"/><%
    if (sendEmailPage.getDelegator() != delegator) {
        sendEmailPage.setDelegator(delegator);
    }
    sendEmailPage.setSessionInfo(sessionInfo);
    sendEmailPage.saveArgs(request);

    String action = request.getParameter("action");
    boolean post = "POST".equalsIgnoreCase(request.getMethod());
    String error = null;
    String info = null;
    boolean compose = "compose".equals(action);
    String reportInfoCode = request.getParameter("reportInfoCode");
    if (reportInfoCode != null && reportInfoCode.trim().length() == 0) {
        reportInfoCode = null;
    }
    String emailQueueId = request.getParameter("emailQueueId");
    EmailQueueValue queued = null;
    if (emailQueueId != null && emailQueueId.trim().matches("[0-9]+")) {
        queued = (EmailQueueValue) delegator.findByPrimaryKey("EmailQueue", UtilMisc.toMap("emailQueueId", new Long(emailQueueId.trim())));
    }
    boolean needsEmail = "edit".equals(action) || "resend".equals(action) || "cancel".equals(action);

    if (needsEmail && queued == null) {
        error = "E-mail " + emailQueueId + " does not exist.";
    } else if (compose) {
        sendEmailPage.setMode(SendEmailPage.DISPLAY);
        if (reportInfoCode != null && delegator.findByPrimaryKey("ReportInfo", UtilMisc.toMap("reportInfoCode", new Long(reportInfoCode.trim()))) == null) {
            error = "Report " + reportInfoCode + " does not exist.";
            reportInfoCode = null;
        }
    } else if (post && "send".equals(action)) {
        String sendTo = request.getParameter("sendTo");
        sendTo = (sendTo == null) ? "" : sendTo.trim();
        if (sendTo.length() == 0 || sendTo.indexOf('@') < 1) {
            error = "Enter the address to send to.";
            compose = true;
        } else {
            sendEmailPage.setSendFrom(null);
            // the server settings of now, not those of the bean's first e-mail
            sendEmailPage.setMailServerSettings(null);
            sendEmailPage.setSendTo(sendTo);
            sendEmailPage.setSendCc(request.getParameter("sendCc"));
            sendEmailPage.setSubject(request.getParameter("subject"));
            sendEmailPage.setMessage(request.getParameter("message"));
            sendEmailPage.setContentType(SendEmailPage.PLAIN);
            sendEmailPage.setAttachment(null);
            sendEmailPage.setAttachmentDisplay(null);
            sendEmailPage.setAttachmentList(null);
            sendEmailPage.setReport(null);
            sendEmailPage.setReportInfoCode(reportInfoCode == null ? null : reportInfoCode.trim());
            if (reportInfoCode != null) {
                String format = request.getParameter("format");
                sendEmailPage.setGenerateFormat(format == null || format.length() == 0 ? "pdf" : format);
            }
            boolean sent = sendEmailPage.sendEmail();
            if (sent) {
                info = "E-mail to " + sendTo + " sent.";
            } else {
                error = "E-mail to " + sendTo + " not sent: it waits in the queue.";
            }
        }
    } else if ("edit".equals(action)) {
        sendEmailPage.setEditEmail(emailQueueId.trim());
    } else if (post && "update".equals(action) && sendEmailPage.getEditEmail() != null) {
        sendEmailPage.put("status", sendEmailPage.getEditEmail().getString("status"));
        sendEmailPage.put("sendFrom", sendEmailPage.getEditEmail().getString("sendFrom"));
        sendEmailPage.put("sendTo", request.getParameter("sendTo"));
        sendEmailPage.put("sendCc", request.getParameter("sendCc"));
        sendEmailPage.put("sendBcc", request.getParameter("sendBcc"));
        sendEmailPage.put("subject", request.getParameter("subject"));
        String body = request.getParameter("body");
        sendEmailPage.put("body", body == null ? "" : body);
        sendEmailPage.changeEmailInfo();
        info = "E-mail " + sendEmailPage.getEditEmail().getString("emailQueueId") + " saved.";
        sendEmailPage.setMode(SendEmailPage.DISPLAY);
    } else if (post && "resend".equals(action)) {
        if (!"F".equals(queued.getString("status"))) {
            error = "Only an e-mail that failed is sent again.";
        } else {
            sendEmailPage.setToggleStatus(emailQueueId.trim());
            EmailQueueValue after = (EmailQueueValue) delegator.findByPrimaryKey("EmailQueue", UtilMisc.toMap("emailQueueId", new Long(emailQueueId.trim())));
            info = "S".equals(after.getString("status")) ? "E-mail " + emailQueueId + " sent." : "E-mail " + emailQueueId + " failed again.";
        }
    } else if (post && "cancel".equals(action)) {
        sendEmailPage.setCancelEmail(emailQueueId.trim());
        info = "E-mail " + emailQueueId + " removed from the queue.";
    } else if ("list".equals(action)) {
        sendEmailPage.setMode(SendEmailPage.DISPLAY);
    }

    sendEmailPage.setCurrentConditions(new ArrayList());
    sendEmailPage.setAllEmailList(null);
    List emails = sendEmailPage.getAllEmailList();
%><%@ include file="/WEB-INF/jspf/header.jspf" %>
<h1>E-mail utilities</h1>
<p><a href="<%= h(request.getContextPath()) %>/menu.jsp">Menu</a> | <a href="emailqueue.jsp?action=list">Queue</a> |
<a href="emailqueue.jsp?action=compose">New e-mail</a> | <a href="reportinfo.jsp">Report library</a></p>
<% if (error != null) { %><p class="error" id="error"><%= h(error) %></p><% } %>
<% if (info != null) { %><p class="info" id="info"><%= h(info) %></p><% } %>
<% if (compose) { %>
<h2>New e-mail</h2>
<form method="post" action="emailqueue.jsp">
  <input type="hidden" name="action" value="send">
  <table class="form">
    <tr><td>To</td><td><input type="text" name="sendTo" value="<%= h(request.getParameter("sendTo")) %>" size="50"></td></tr>
    <tr><td>Cc</td><td><input type="text" name="sendCc" value="<%= h(request.getParameter("sendCc")) %>" size="50"></td></tr>
    <tr><td>Subject</td><td><input type="text" name="subject" value="<%= h(request.getParameter("subject")) %>" size="60"></td></tr>
    <% if (reportInfoCode != null) { %>
    <tr><td>Report</td><td><input type="hidden" name="reportInfoCode" value="<%= h(reportInfoCode) %>"><%= h(reportInfoCode) %> as
      <select name="format"><option>pdf</option><option>html</option><option>txt</option><option>xls</option></select></td></tr>
    <% } %>
    <tr><td>Message</td><td><textarea name="message" rows="8" cols="60"><%= h(request.getParameter("message")) %></textarea></td></tr>
    <tr><td></td><td><input type="submit" value="Send"></td></tr>
  </table>
</form>
<% } else if (sendEmailPage.getEditMode() && sendEmailPage.getEditEmail() != null) {
       EmailQueueValue e = sendEmailPage.getEditEmail(); %>
<h2>E-mail <%= h(e.getString("emailQueueId")) %> (<%= h(e.getString("status")) %>)</h2>
<form method="post" action="emailqueue.jsp">
  <input type="hidden" name="action" value="update">
  <table class="form">
    <tr><td>To</td><td><input type="text" name="sendTo" value="<%= h(sendEmailPage.get("sendTo")) %>" size="50"></td></tr>
    <tr><td>Cc</td><td><input type="text" name="sendCc" value="<%= h(sendEmailPage.get("sendCc")) %>" size="50"></td></tr>
    <tr><td>Bcc</td><td><input type="text" name="sendBcc" value="<%= h(sendEmailPage.get("sendBcc")) %>" size="50"></td></tr>
    <tr><td>Subject</td><td><input type="text" name="subject" value="<%= h(sendEmailPage.get("subject")) %>" size="60"></td></tr>
    <tr><td>Message</td><td><textarea name="body" rows="8" cols="60"><%= h(sendEmailPage.get("body")) %></textarea></td></tr>
    <tr><td>Attachments</td><td><%= sendEmailPage.getHasEmailAttachments() ? "yes" : "none" %></td></tr>
    <tr><td></td><td><input type="submit" value="Save"></td></tr>
  </table>
</form>
<% } %>
<h2>Queue</h2>
<% if (emails == null || emails.isEmpty()) { %><p id="noRecords">No e-mails.</p><% } else { %>
<table class="results" id="results" border="1" cellspacing="0" cellpadding="3">
<tr><th>Id</th><th>Queued</th><th>Operator</th><th>To</th><th>Subject</th><th>Status</th><th>Message</th><th>Attempts</th><th></th></tr>
<% for (Iterator it = emails.iterator(); it.hasNext(); ) {
       Map e = (Map) it.next();
       String id = String.valueOf(e.get("emailQueueId")); %>
<tr class="email" id="email-<%= h(id) %>"><td><%= h(id) %></td><td><%= h(e.get("queueTime")) %></td><td><%= h(e.get("operatorCode")) %></td>
<td><%= h(e.get("sendTo")) %></td><td><%= h(e.get("subject")) %></td><td class="status"><%= h(e.get("status")) %></td>
<td><%= h(e.get("statusMessage")) %></td><td><%= h(e.get("attempts")) %></td>
<td><a href="emailqueue.jsp?action=edit&amp;emailQueueId=<%= h(id) %>">Edit</a>
<% if ("F".equals(e.get("status"))) { %><form method="post" action="emailqueue.jsp" style="display:inline"><input type="hidden" name="action" value="resend">
<input type="hidden" name="emailQueueId" value="<%= h(id) %>"><input type="submit" value="Send again"></form><% } %>
<form method="post" action="emailqueue.jsp" style="display:inline"><input type="hidden" name="action" value="cancel">
<input type="hidden" name="emailQueueId" value="<%= h(id) %>"><input type="submit" value="Remove"></form></td></tr>
<% } %>
</table>
<p><%= emails.size() %> e-mails.</p>
<% } %>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
