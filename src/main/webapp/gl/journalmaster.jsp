<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="true"
    import="java.util.ArrayList,
            java.util.HashMap,
            java.util.LinkedList,
            java.util.List,
            java.util.Map,
            org.ofbiz.base.util.UtilMisc,
            org.ofbiz.entity.GenericDelegator,
            org.ofbiz.entity.GenericValue,
            com.fenvovex.util.SessionInfo" %><%--
  Journal master (gl0030), page bean gl.JournalMasterMaint on the GlJournal table.
    action=query   journalCode (leading part): lists the journals
    action=save    journalCode, description, divisionCode, recurringFlag Y/N, requiredFlag Y/N
                   (flags are stored as 1/0 through makeDBParameter)
    action=delete  journalCode: removes a journal that has no entries waiting in GlWork
--%><%
    String pageTitle = "Journal Master";
    SessionInfo sessionInfo = (SessionInfo) session.getAttribute("sessionInfo");
    if (sessionInfo == null || sessionInfo.getOperator() == null) {
        response.sendRedirect(request.getContextPath() + "/login.jsp");
        return;
    }
    GenericDelegator delegator = (GenericDelegator) application.getAttribute("delegator");
%><jsp:useBean id="journalMaster" class="com.fenvovex.page.gl.JournalMasterMaint" scope="session"/><%
    journalMaster.setDelegator(delegator);
    journalMaster.setSessionInfo(sessionInfo);
    journalMaster.setTableName("GlJournal");
    journalMaster.saveArgs(request);

    String action = request.getParameter("action");
    String error = null;
    String info = null;
    String journalCode = request.getParameter("journalCode") == null ? "" : request.getParameter("journalCode").trim().toUpperCase();
    List resultRows = null;
    List resultFields = new ArrayList();
    String reportBeanId = null;

    if ("save".equals(action)) {
        String description = request.getParameter("description") == null ? "" : request.getParameter("description").trim();
        String recurringFlag = journalMaster.makeDBParameter(request.getParameter("recurringFlag"), true);
        String requiredFlag = journalMaster.makeDBParameter(request.getParameter("requiredFlag"), true);
        if (journalCode.length() == 0) {
            error = "Enter a journal code.";
        } else if (description.length() == 0) {
            error = "Enter a description.";
        } else {
            GenericValue journal = delegator.findByPrimaryKey("GlJournal", UtilMisc.toMap("journalCode", journalCode));
            boolean isNew = journal == null;
            if (isNew) {
                journal = delegator.makeValue("GlJournal", UtilMisc.toMap("journalCode", journalCode));
                journal.set("postingFlag", "0");
                journal.set("activityFlag", "0");
            }
            journal.set("description", description);
            journal.set("divisionCode", request.getParameter("divisionCode"));
            journal.set("recurringFlag", recurringFlag);
            journal.set("requiredFlag", requiredFlag);
            if (isNew) {
                delegator.create(journal);
                info = "Journal " + journalCode + " added.";
            } else {
                delegator.store(journal);
                info = "Journal " + journalCode + " changed.";
            }
            journalCode = "";
            action = "query";
        }
    } else if ("delete".equals(action)) {
        GenericValue journal = delegator.findByPrimaryKey("GlJournal", UtilMisc.toMap("journalCode", journalCode));
        if (journal == null) {
            error = "Journal " + journalCode + " does not exist.";
        } else if (delegator.findCountByAnd("GlWork", UtilMisc.toMap("journalCode", journalCode)) > 0) {
            error = "Journal " + journalCode + " has entries waiting to be posted.";
        } else {
            delegator.removeValue(journal);
            info = "Journal " + journalCode + " deleted.";
        }
        journalCode = "";
        action = "query";
    }

    if ("query".equals(action)) {
        List conditions = new LinkedList();
        journalMaster.getDatabaseUtil().addToConditionString("GlJournal", "journalCode", journalCode, conditions);
        journalMaster.setCurrentConditions(conditions);
        journalMaster.setCurrentListOrderBy(UtilMisc.toList("journalCode"));
        journalMaster.refreshList();
        journalMaster.setReportFile();
        journalMaster.setMode(journalMaster.getListMode());
        List rows = new LinkedList();
        for (int i = 0; i < journalMaster.getCurrentList().size(); i++) {
            com.fenvovex.rules.GlJournalValue journal = (com.fenvovex.rules.GlJournalValue) journalMaster.getCurrentList().get(i);
            Map row = new HashMap(journal);
            row.put("recurring", journal.getRecurringFlagAsString());
            row.put("required", journal.getRequiredFlagAsString());
            rows.add(row);
        }
        resultRows = rows;
        resultFields.add("journalCode");
        resultFields.add("description");
        resultFields.add("divisionCode");
        resultFields.add("recurring");
        resultFields.add("required");
        reportBeanId = "journalMaster";
    }
%><%@ include file="/WEB-INF/jspf/header.jspf" %>
<h1>Journal Master</h1>
<p><a href="<%= h(request.getContextPath()) %>/menu.jsp">Menu</a></p>
<% if (error != null) { %><p class="error" id="error"><%= h(error) %></p><% } %>
<% if (info != null) { %><p class="info" id="info"><%= h(info) %></p><% } %>
<h2>Find journals</h2>
<form method="post" action="journalmaster.jsp">
  <input type="hidden" name="action" value="query">
  Journal code starts with <input type="text" name="journalCode"> <input type="submit" value="Find">
</form>
<h2>Add or change a journal</h2>
<form method="post" action="journalmaster.jsp">
  <input type="hidden" name="action" value="save">
  <table class="form">
    <tr><td>Journal code</td><td><input type="text" name="journalCode" maxlength="20"></td></tr>
    <tr><td>Description</td><td><input type="text" name="description" maxlength="60"></td></tr>
    <tr><td>Division</td><td><input type="text" name="divisionCode"></td></tr>
    <tr><td>Recurring</td><td><select name="recurringFlag"><option>N</option><option>Y</option></select></td></tr>
    <tr><td>Required</td><td><select name="requiredFlag"><option>N</option><option>Y</option></select></td></tr>
    <tr><td></td><td><input type="submit" value="Save"></td></tr>
  </table>
</form>
<h2>Delete a journal</h2>
<form method="post" action="journalmaster.jsp">
  <input type="hidden" name="action" value="delete">
  Journal code <input type="text" name="journalCode"> <input type="submit" value="Delete">
</form>
<% if (resultRows != null) { %>
<h2>Results</h2>
<%@ include file="/WEB-INF/jspf/results.jspf" %>
<% } %>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
