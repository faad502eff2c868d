<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="true"
    import="java.util.*,
            org.ofbiz.entity.*,
            com.fenvovex.page.cal.CalibrationItemPage,
            com.fenvovex.rules.CalibrationItemValue,
            com.fenvovex.util.DatabaseUtil,
            com.fenvovex.util.FeedBack,
            com.fenvovex.util.SessionInfo" %><%--
  Calibration equipment (page.cal.CalibrationItemPage on table CalibrationItem). A new item takes
  the next asset number from CalibrationControl (getNextItemNumber). Reassigning an item to an
  operator who is also an employee writes an EquipmentTransaction (saveReassign); the item's
  transactions are listed, the last one giving the present holder.
  action: query | select (row) | new | save | delete | reassign | saveReassign | cancel
--%><%@ include file="/WEB-INF/jspf/cal/cal.jspf" %><%
    String pageTitle = "Calibration Equipment";
    SessionInfo sessionInfo = (SessionInfo) session.getAttribute("sessionInfo");
    if (sessionInfo == null || sessionInfo.getOperator() == null) {
        response.sendRedirect(request.getContextPath() + "/login.jsp");
        return;
    }
    GenericDelegator delegator = (GenericDelegator) application.getAttribute("delegator");
%><jsp:useBean id="calItemPage" class="com.fenvovex.page.cal.CalibrationItemPage" scope="session"/><%
    CalibrationItemPage bean = calItemPage;
    bean.setDelegator(delegator);
    bean.setSessionInfo(sessionInfo);
    bean.saveArgs(request);
    bean.setTableName("CalibrationItem");
    DatabaseUtil du = DatabaseUtil.getDatabaseUtil(delegator);

    String[][] queryFields = {{"assetCode", "Asset code"}, {"description", "Description"}, {"workInstCode", "Work instruction"}};
    String[][] editFields = {{"description", "Description"}, {"workInstCode", "Work instruction"}, {"ownerOperator", "Owner operator"}};
    String action = request.getParameter("action");
    if (action == null) {
        action = "";
    }
    String info = null;
    String error = null;
    if ("query".equals(action)) {
        bean.setCurrentConditions(calConditions(du, "CalibrationItem", queryFields, request));
        bean.refreshList();
        bean.setCalibrationItem(null);
        bean.setReassign(false);
        bean.setMode(CalibrationItemPage.QUERY_MODE);
    } else if ("select".equals(action)) {
        int row = calLong(request.getParameter("row")) == null ? -1 : calLong(request.getParameter("row")).intValue();
        if (bean.getCurrentList() != null && row >= 0 && row < bean.getCurrentList().size()) {
            bean.setCalibrationItem((CalibrationItemValue) bean.getCurrentList().get(row));
            bean.setReassign(false);
            bean.setMode(CalibrationItemPage.UPDATE_MODE);
        }
    } else if ("new".equals(action)) {
        bean.setCalibrationItem(null);
        bean.setReassign(false);
        bean.setMode(CalibrationItemPage.NEW_MODE);
    } else if ("cancel".equals(action)) {
        bean.setCalibrationItem(null);
        bean.setReassign(false);
        bean.setMode(CalibrationItemPage.QUERY_MODE);
    } else if ("reassign".equals(action) && bean.getCalibrationItem() != null) {
        bean.setReassign(true);
    } else if ("saveReassign".equals(action) && bean.getCalibrationItem() != null) {
        FeedBack feedBack = bean.saveReassign(request);
        if (feedBack.getHasErrors()) {
            error = "Not an operator who is also an employee: " + calText(request, "ownerOperator");
        } else {
            info = "Reassigned to " + calText(request, "ownerOperator") + ".";
        }
    } else if ("save".equals(action) && (bean.getNewMode() || (bean.getUpdateMode() && bean.getCalibrationItem() != null))) {
        if (calText(request, "description").length() == 0) {
            error = "Description is required.";
        } else if (bean.getNewMode() && du.getJustOne("CalibrationControl", "divisionCode", "1") == null) {
            error = "No calibration control record: add an employee first.";
        } else {
            Map values = new HashMap();
            for (int i = 0; i < editFields.length; i++) {
                values.put(editFields[i][0], calText(request, editFields[i][0]));
            }
            if (bean.getNewMode()) {
                values.put("assetCode", CalibrationItemPage.getNextItemNumber(delegator));
                delegator.create("CalibrationItem", values);
                info = values.get("assetCode") + " added.";
            } else {
                CalibrationItemValue item = bean.getCalibrationItem();
                item.setNonPKFields(values);
                item.store();
                info = item.getString("assetCode") + " saved.";
            }
            bean.refreshList();
            bean.setCalibrationItem(null);
            bean.setMode(CalibrationItemPage.QUERY_MODE);
        }
    } else if ("delete".equals(action) && bean.getUpdateMode() && bean.getCalibrationItem() != null) {
        bean.getCalibrationItem().remove();
        info = "Deleted.";
        bean.refreshList();
        bean.setCalibrationItem(null);
        bean.setMode(CalibrationItemPage.QUERY_MODE);
    }
    String self = request.getContextPath() + "/cal/calibrationitem.jsp";
    CalibrationItemValue current = bean.getCalibrationItem();
%><%@ include file="/WEB-INF/jspf/header.jspf" %>
<h1><%= h(pageTitle) %></h1>
<p><a href="<%= h(request.getContextPath()) %>/menu.jsp">Menu</a></p>
<% if (info != null) { %><p class="info" id="info"><%= h(info) %></p><% } %>
<% if (error != null) { %><p class="error" id="error"><%= h(error) %></p><% } %>
<% if (bean.getNewMode() || (bean.getUpdateMode() && current != null)) { %>
<h2><%= bean.getNewMode() ? "New equipment" : "Asset " + h(current.getString("assetCode")) %></h2>
<form method="post" action="<%= h(self) %>" id="editForm">
  <table class="form">
<%   for (int i = 0; i < editFields.length; i++) {
         String shown = "save".equals(action) ? calText(request, editFields[i][0]) : calShow(current, editFields[i][0]); %>
    <tr><td><label for="<%= editFields[i][0] %>"><%= h(editFields[i][1]) %></label></td>
        <td><input type="text" id="<%= editFields[i][0] %>" name="<%= editFields[i][0] %>" value="<%= h(shown) %>"></td></tr>
<%   } %>
    <tr><td></td><td><button type="submit" name="action" value="save">Save</button>
      <% if (current != null) { %><button type="submit" name="action" value="reassign">Reassign</button>
      <button type="submit" name="action" value="delete">Delete</button><% } %>
      <button type="submit" name="action" value="cancel">Cancel</button></td></tr>
  </table>
</form>
<%   if (current != null && bean.getReassign()) { %>
<h2>Reassign</h2>
<form method="post" action="<%= h(self) %>" id="reassignForm">
  <table class="form">
    <tr><td><label for="newOwner">New owner (login)</label></td><td><input type="text" id="newOwner" name="ownerOperator" value=""></td></tr>
    <tr><td><label for="comments">Comments</label></td><td><input type="text" id="comments" name="comments" value=""></td></tr>
    <tr><td></td><td><button type="submit" name="action" value="saveReassign">Reassign</button></td></tr>
  </table>
</form>
<%   } %>
<%   if (current != null) {
         List orderBy = new ArrayList();
         orderBy.add("tranCode DESC");
         List trans = current.getRelated("EquipmentTransaction", orderBy); %>
<h2>Transactions</h2>
<table class="results" id="transactions" border="1" cellspacing="0" cellpadding="3">
<tr><th>Transaction</th><th>Date</th><th>Owner</th><th>Comments</th></tr>
<%     for (int i = 0; i < trans.size(); i++) { Object t = trans.get(i); %>
<tr><td><%= h(calShow(t, "tranCode")) %></td><td><%= h(calShow(t, "tranDate")) %></td>
    <td><%= h(calShow(t, "ownerOperator")) %></td><td><%= h(calShow(t, "comments")) %></td></tr>
<%     } %>
</table>
<%   } %>
<% } else { %>
<form method="post" action="<%= h(self) %>" id="queryForm">
  <table class="form">
<%   for (int i = 0; i < queryFields.length; i++) { %>
    <tr><td><label for="<%= queryFields[i][0] %>"><%= h(queryFields[i][1]) %></label></td>
        <td><input type="text" id="<%= queryFields[i][0] %>" name="<%= queryFields[i][0] %>" value=""></td></tr>
<%   } %>
    <tr><td></td><td><button type="submit" name="action" value="query">Find</button>
      <button type="submit" name="action" value="new">New equipment</button></td></tr>
  </table>
</form>
<%   if (bean.getHasResults()) { List rows = bean.getCurrentList(); %>
<table class="results" id="results" border="1" cellspacing="0" cellpadding="3">
<tr><th>Asset</th><th>Description</th><th>Work instruction</th><th>Owner</th></tr>
<%     for (int i = 0; i < rows.size(); i++) { Object r = rows.get(i); %>
<tr><td><a href="<%= h(self) %>?action=select&amp;row=<%= i %>"><%= h(calShow(r, "assetCode")) %></a></td>
    <td><%= h(calShow(r, "description")) %></td><td><%= h(calShow(r, "workInstCode")) %></td>
    <td><%= h(calShow(r, "ownerOperator")) %></td></tr>
<%     } %>
</table>
<%   } else if ("query".equals(action)) { %><p id="none">No equipment found.</p><% } %>
<% } %>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
