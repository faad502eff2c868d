<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="true"
    import="java.util.*,
            org.ofbiz.entity.*,
            com.fenvovex.page.cal.CalibrationPage,
            com.fenvovex.rules.CalibrationHistoryValue,
            com.fenvovex.rules.CalibrationItemValue,
            com.fenvovex.util.DatabaseUtil,
            com.fenvovex.util.SessionInfo" %><%--
  Calibration records (page.cal.CalibrationPage on table CalibrationHistory). A new record is for
  one piece of equipment (CalibrationItem) and takes the next calibration number from
  CalibrationControl (getNextReportNumber); the operator saving it is kept as updateOperator.
  action: query | select (row) | new | save | delete | cancel
--%><%@ include file="/WEB-INF/jspf/cal/cal.jspf" %><%
    String pageTitle = "Calibration Records";
    SessionInfo sessionInfo = (SessionInfo) session.getAttribute("sessionInfo");
    if (sessionInfo == null || sessionInfo.getOperator() == null) {
        response.sendRedirect(request.getContextPath() + "/login.jsp");
        return;
    }
    GenericDelegator delegator = (GenericDelegator) application.getAttribute("delegator");
%><jsp:useBean id="calibrationPage" class="com.fenvovex.page.cal.CalibrationPage" scope="session"/><%
    CalibrationPage bean = calibrationPage;
    bean.setDelegator(delegator);
    bean.setSessionInfo(sessionInfo);
    bean.saveArgs(request);
    bean.setTableName("CalibrationHistory");
    DatabaseUtil du = DatabaseUtil.getDatabaseUtil(delegator);
    String login = sessionInfo.getOperator().getString("loginName");

    String[][] queryFields = {{"assetCode", "Asset code"}, {"calibrationNumber", "Calibration number"}, {"calibrationOperator", "Calibrated by"}};
    String[][] editFields = {{"assetCode", "Asset code"}, {"calibrationDate", "Calibration date (yyyy-mm-dd)"}, {"calibrationOperator", "Calibrated by (login)"}, {"comments", "Comments"}};
    String action = request.getParameter("action");
    if (action == null) {
        action = "";
    }
    String info = null;
    String error = null;
    if ("query".equals(action)) {
        bean.setCurrentConditions(calConditions(du, "CalibrationHistory", queryFields, request));
        bean.refreshList();
        bean.setCalibration(null);
        bean.setMode(CalibrationPage.QUERY_MODE);
    } else if ("select".equals(action)) {
        int row = calLong(request.getParameter("row")) == null ? -1 : calLong(request.getParameter("row")).intValue();
        if (bean.getCurrentList() != null && row >= 0 && row < bean.getCurrentList().size()) {
            bean.setCalibration((CalibrationHistoryValue) bean.getCurrentList().get(row));
            bean.setMode(CalibrationPage.UPDATE_MODE);
        }
    } else if ("new".equals(action)) {
        bean.setCalibration(null);
        bean.setMode(CalibrationPage.NEW_MODE);
    } else if ("cancel".equals(action)) {
        bean.setCalibration(null);
        bean.setMode(CalibrationPage.QUERY_MODE);
    } else if ("save".equals(action) && (bean.getNewMode() || (bean.getUpdateMode() && bean.getCalibration() != null))) {
        String assetCode = bean.getNewMode() ? calText(request, "assetCode") : bean.getCalibration().getString("assetCode");
        java.sql.Date calibrationDate = calDate(request.getParameter("calibrationDate"));
        if (du.getJustOne("CalibrationItem", "assetCode", assetCode) == null) {
            error = "Unknown asset code: " + assetCode;
        } else if (calibrationDate == null) {
            error = "Calibration date must be given as yyyy-mm-dd.";
        } else {
            Map values = new HashMap();
            values.put("calibrationDate", calibrationDate);
            String by = calText(request, "calibrationOperator");
            values.put("calibrationOperator", by.length() > 0 ? by : login);
            values.put("comments", calText(request, "comments"));
            values.put("updateOperator", login);
            if (bean.getNewMode()) {
                values.put("assetCode", assetCode);
                values.put("calibrationHistoryId", delegator.getNextSeqIdLong("CalibrationHistory"));
                values.put("calibrationNumber", CalibrationPage.getNextReportNumber(delegator));
                delegator.create("CalibrationHistory", values);
                info = "Calibration " + values.get("calibrationNumber") + " added.";
            } else {
                CalibrationHistoryValue cal = bean.getCalibration();
                cal.setNonPKFields(values);
                cal.store();
                info = "Calibration " + cal.getString("calibrationNumber") + " saved.";
            }
            bean.refreshList();
            bean.setCalibration(null);
            bean.setMode(CalibrationPage.QUERY_MODE);
        }
    } else if ("delete".equals(action) && bean.getUpdateMode() && bean.getCalibration() != null) {
        bean.getCalibration().remove();
        info = "Deleted.";
        bean.refreshList();
        bean.setCalibration(null);
        bean.setMode(CalibrationPage.QUERY_MODE);
    }
    String self = request.getContextPath() + "/cal/calibration.jsp";
    CalibrationHistoryValue current = bean.getCalibration();
%><%@ include file="/WEB-INF/jspf/header.jspf" %>
<h1><%= h(pageTitle) %></h1>
<p><a href="<%= h(request.getContextPath()) %>/menu.jsp">Menu</a></p>
<% if (info != null) { %><p class="info" id="info"><%= h(info) %></p><% } %>
<% if (error != null) { %><p class="error" id="error"><%= h(error) %></p><% } %>
<% if (bean.getNewMode() || (bean.getUpdateMode() && current != null)) { %>
<h2><%= bean.getNewMode() ? "New calibration" : "Calibration " + h(current.getString("calibrationNumber")) %></h2>
<%   if (current != null) { CalibrationItemValue item = current.getCalibrationItem(); %>
<p>Equipment: <%= h(current.getString("assetCode")) %> <%= item == null ? "" : h(item.getString("description")) %>;
   last saved by <%= h(current.getString("updateOperator")) %></p>
<%   } %>
<form method="post" action="<%= h(self) %>" id="editForm">
  <table class="form">
<%   for (int i = 0; i < editFields.length; i++) {
         if (current != null && "assetCode".equals(editFields[i][0])) {
             continue;
         }
         String shown = "save".equals(action) ? calText(request, editFields[i][0]) : calShow(current, editFields[i][0]); %>
    <tr><td><label for="<%= editFields[i][0] %>"><%= h(editFields[i][1]) %></label></td>
        <td><input type="text" id="<%= editFields[i][0] %>" name="<%= editFields[i][0] %>" value="<%= h(shown) %>"></td></tr>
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
      <button type="submit" name="action" value="new">New calibration</button></td></tr>
  </table>
</form>
<%   if (bean.getHasResults()) { List rows = bean.getCurrentList(); %>
<table class="results" id="results" border="1" cellspacing="0" cellpadding="3">
<tr><th>Number</th><th>Asset</th><th>Date</th><th>Calibrated by</th><th>Comments</th></tr>
<%     for (int i = 0; i < rows.size(); i++) { Object r = rows.get(i); %>
<tr><td><a href="<%= h(self) %>?action=select&amp;row=<%= i %>"><%= h(calShow(r, "calibrationNumber")) %></a></td>
    <td><%= h(calShow(r, "assetCode")) %></td><td><%= h(calShow(r, "calibrationDate")) %></td>
    <td><%= h(calShow(r, "calibrationOperator")) %></td><td><%= h(calShow(r, "comments")) %></td></tr>
<%     } %>
</table>
<%   } else if ("query".equals(action)) { %><p id="none">No calibrations found.</p><% } %>
<% } %>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
