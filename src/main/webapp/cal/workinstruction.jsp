<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="true"
    import="java.util.*,
            org.ofbiz.entity.*,
            com.fenvovex.page.cal.WorkInstructionPage,
            com.fenvovex.rules.WorkInstructionDetailValue,
            com.fenvovex.rules.WorkInstructionHeaderValue,
            com.fenvovex.rules.WorkInstructionRevValue,
            com.fenvovex.util.DatabaseUtil,
            com.fenvovex.util.SessionInfo" %><%--
  Work instructions for calibration (page.cal.WorkInstructionPage): a header (WorkInstructionHeader)
  with revisions (WorkInstructionRev, status I inactive / A active / R retired) and numbered
  instruction lines per revision (WorkInstructionDetail). The list shows header and revision
  pairs (runHeaderRevQuery). A new instruction takes the next number from CalibrationControl
  (getNextWorkInstructionNumber) and starts at revision 1.0, inactive. A new revision
  (newRev, getNextRev) may copy the lines of the revision shown (copyDetailLines). Approving a
  revision makes it active and retires the others (WorkInstructionRevValue.store).
  action: query | select (row) | new | save | addLine | deleteLine (line) | newRev | approve | cancel
--%><%@ include file="/WEB-INF/jspf/cal/cal.jspf" %><%
    String pageTitle = "Work Instructions";
    SessionInfo sessionInfo = (SessionInfo) session.getAttribute("sessionInfo");
    if (sessionInfo == null || sessionInfo.getOperator() == null) {
        response.sendRedirect(request.getContextPath() + "/login.jsp");
        return;
    }
    GenericDelegator delegator = (GenericDelegator) application.getAttribute("delegator");
%><jsp:useBean id="workInstructionPage" class="com.fenvovex.page.cal.WorkInstructionPage" scope="session"/><%
    WorkInstructionPage bean = workInstructionPage;
    bean.setDelegator(delegator);
    bean.setSessionInfo(sessionInfo);
    bean.saveArgs(request);
    DatabaseUtil du = DatabaseUtil.getDatabaseUtil(delegator);
    String login = sessionInfo.getOperator().getString("loginName");

    String[][] queryFields = {{"workInstCode", "Work instruction"}, {"title", "Title"}, {"description", "Description"}};
    String[][] editFields = {{"title", "Title"}, {"description", "Description"}, {"imageId", "Image number"}, {"intervalDays", "Interval days"}};
    String action = request.getParameter("action");
    if (action == null) {
        action = "";
    }
    String info = null;
    String error = null;
    boolean haveCurrent = bean.getHeader() != null && bean.getRev() != null;
    if ("query".equals(action)) {
        bean.setCurrentConditions(calConditions(du, "WorkInstructionHeader", queryFields, request));
        bean.refreshList();
        bean.clearInstruction();
        bean.setMode(WorkInstructionPage.QUERY_MODE);
    } else if ("select".equals(action)) {
        int row = calLong(request.getParameter("row")) == null ? -1 : calLong(request.getParameter("row")).intValue();
        if (bean.getCurrentList() != null && row >= 0 && row < bean.getCurrentList().size()) {
            if (bean.setCurrentInstruction((Map) bean.getCurrentList().get(row))) {
                bean.setMode(WorkInstructionPage.UPDATE_MODE);
            }
        }
    } else if ("new".equals(action)) {
        bean.clearInstruction();
        bean.setMode(WorkInstructionPage.NEW_MODE);
    } else if ("cancel".equals(action)) {
        bean.clearInstruction();
        bean.setMode(WorkInstructionPage.QUERY_MODE);
    } else if ("save".equals(action) && (bean.getNewMode() || (bean.getUpdateMode() && haveCurrent))) {
        Long imageId = calLong(request.getParameter("imageId"));
        Long intervalDays = calLong(request.getParameter("intervalDays"));
        if (calText(request, "title").length() == 0) {
            error = "Title is required.";
        } else if (calText(request, "imageId").length() > 0 && (imageId == null || du.getJustOne("Image", "imageId", imageId) == null)) {
            error = "Unknown image number: " + calText(request, "imageId");
        } else if (calText(request, "intervalDays").length() > 0 && intervalDays == null) {
            error = "Interval days must be a number.";
        } else if (bean.getNewMode() && du.getJustOne("CalibrationControl", "divisionCode", "1") == null) {
            error = "No calibration control record: add an employee first.";
        } else if (bean.getNewMode()) {
            Map values = new HashMap();
            String code = WorkInstructionPage.getNextWorkInstructionNumber(delegator);
            values.put("workInstCode", code);
            values.put("title", calText(request, "title"));
            values.put("description", calText(request, "description"));
            values.put("imageId", imageId);
            values.put("intervalDays", intervalDays);
            values.put("revision", WorkInstructionPage.getNextRev(code, delegator));
            values.put("authorOperator", login);
            values.put("statusFlag", "I");
            values.put("creationDate", new java.sql.Date(System.currentTimeMillis()));
            bean.createValue(values);
            bean.setCurrentInstruction(code, (String) values.get("revision"));
            bean.setMode(WorkInstructionPage.UPDATE_MODE);
            info = code + " added.";
        } else {
            WorkInstructionHeaderValue hdr = bean.getHeader();
            hdr.set("title", calText(request, "title"));
            hdr.set("description", calText(request, "description"));
            hdr.set("imageId", imageId);
            hdr.set("intervalDays", intervalDays);
            hdr.store();
            info = hdr.getString("workInstCode") + " saved.";
        }
    } else if ("addLine".equals(action) && bean.getUpdateMode() && haveCurrent) {
        Long imageId = calLong(request.getParameter("lineImageId"));
        if (calText(request, "instructionText").length() == 0) {
            error = "Instruction text is required.";
        } else if (calText(request, "lineImageId").length() > 0 && (imageId == null || du.getJustOne("Image", "imageId", imageId) == null)) {
            error = "Unknown image number: " + calText(request, "lineImageId");
        } else {
            Map values = new HashMap();
            String line = bean.getNextLineNumber();
            values.put("workInstCode", bean.getRev().getString("workInstCode"));
            values.put("revision", bean.getRev().getString("revision"));
            values.put("line", Long.valueOf(line));
            values.put("instructionText", calText(request, "instructionText"));
            values.put("imageId", imageId);
            delegator.create("WorkInstructionDetail", values);
            info = "Line " + line + " added.";
        }
    } else if ("deleteLine".equals(action) && bean.getUpdateMode() && haveCurrent) {
        if (bean.setCurrentDetail(calText(request, "line"))) {
            bean.deleteCurrentDetail();
            bean.clearCurrentDetail();
            info = "Line " + calText(request, "line") + " deleted.";
        }
    } else if ("newRev".equals(action) && bean.getUpdateMode() && haveCurrent) {
        String copyRev = bean.getRev().getString("revision");
        bean.newRev();
        bean.getRev().set("authorOperator", login);
        bean.getRev().set("creationDate", new java.sql.Date(System.currentTimeMillis()));
        bean.getRev().create();
        if ("Y".equals(request.getParameter("copyLines"))) {
            bean.copyDetailLines(copyRev);
        }
        bean.setCurrentInstruction(bean.getRev().getString("workInstCode"), bean.getRev().getString("revision"));
        info = "Revision " + bean.getRev().getString("revision") + " added.";
    } else if ("approve".equals(action) && bean.getUpdateMode() && haveCurrent) {
        WorkInstructionRevValue rev = bean.getRev();
        rev.set("statusFlag", "A");
        rev.set("approvalOperator", login);
        rev.store();
        info = "Revision " + rev.getString("revision") + " approved.";
    }
    String self = request.getContextPath() + "/cal/workinstruction.jsp";
    WorkInstructionHeaderValue hdr = bean.getHeader();
    WorkInstructionRevValue rev = bean.getRev();
%><%@ include file="/WEB-INF/jspf/header.jspf" %>
<h1><%= h(pageTitle) %></h1>
<p><a href="<%= h(request.getContextPath()) %>/menu.jsp">Menu</a></p>
<% if (info != null) { %><p class="info" id="info"><%= h(info) %></p><% } %>
<% if (error != null) { %><p class="error" id="error"><%= h(error) %></p><% } %>
<% if (bean.getNewMode() || (bean.getUpdateMode() && hdr != null && rev != null)) { %>
<h2><%= bean.getNewMode() ? "New work instruction" : "Work instruction " + h(hdr.getString("workInstCode")) + " revision " + h(rev.getString("revision")) %></h2>
<%   if (!bean.getNewMode()) { %>
<p>Status: <span id="status"><%= h(rev.getString("statusFlag")) %></span>; author <%= h(rev.getString("authorOperator")) %>;
   approved by <%= h(rev.getString("approvalOperator")) %>; created <%= h(rev.get("creationDate")) %>;
   image <%= h(hdr.getImageName()) %>; revisions <%= h(hdr.getRevList()) %></p>
<%   } %>
<form method="post" action="<%= h(self) %>" id="editForm">
  <table class="form">
<%   for (int i = 0; i < editFields.length; i++) {
         String shown = "save".equals(action) ? calText(request, editFields[i][0]) : calShow(hdr, editFields[i][0]); %>
    <tr><td><label for="<%= editFields[i][0] %>"><%= h(editFields[i][1]) %></label></td>
        <td><input type="text" id="<%= editFields[i][0] %>" name="<%= editFields[i][0] %>" value="<%= h(shown) %>"></td></tr>
<%   } %>
    <tr><td></td><td><button type="submit" name="action" value="save">Save</button>
      <button type="submit" name="action" value="cancel">Cancel</button></td></tr>
  </table>
</form>
<%   if (!bean.getNewMode()) { List lines = bean.getCurrentDetailList(); %>
<h2>Instruction lines</h2>
<table class="results" id="lines" border="1" cellspacing="0" cellpadding="3">
<tr><th>Line</th><th>Instruction</th><th>Image</th><th></th></tr>
<%     for (int i = 0; i < lines.size(); i++) { WorkInstructionDetailValue d = (WorkInstructionDetailValue) lines.get(i); %>
<tr><td><%= h(calShow(d, "line")) %></td><td><%= h(calShow(d, "instructionText")) %></td><td><%= h(d.getImageName()) %></td>
    <td><a href="<%= h(self) %>?action=deleteLine&amp;line=<%= h(calShow(d, "line")) %>">Delete</a></td></tr>
<%     } %>
</table>
<form method="post" action="<%= h(self) %>" id="lineForm">
  <table class="form">
    <tr><td><label for="instructionText">Instruction</label></td><td><textarea id="instructionText" name="instructionText" rows="3" cols="60"></textarea></td></tr>
    <tr><td><label for="lineImageId">Image number</label></td><td><input type="text" id="lineImageId" name="lineImageId" value=""></td></tr>
    <tr><td></td><td><button type="submit" name="action" value="addLine">Add line</button></td></tr>
  </table>
</form>
<form method="post" action="<%= h(self) %>" id="revForm">
  <p><label><input type="checkbox" name="copyLines" value="Y" checked> copy these lines</label>
     <button type="submit" name="action" value="newRev">New revision</button>
     <% if (!rev.isActive()) { %><button type="submit" name="action" value="approve">Approve revision</button><% } %></p>
</form>
<%   } %>
<% } else { %>
<form method="post" action="<%= h(self) %>" id="queryForm">
  <table class="form">
<%   for (int i = 0; i < queryFields.length; i++) { %>
    <tr><td><label for="<%= queryFields[i][0] %>"><%= h(queryFields[i][1]) %></label></td>
        <td><input type="text" id="<%= queryFields[i][0] %>" name="<%= queryFields[i][0] %>" value=""></td></tr>
<%   } %>
    <tr><td></td><td><button type="submit" name="action" value="query">Find</button>
      <button type="submit" name="action" value="new">New work instruction</button></td></tr>
  </table>
</form>
<%   if (bean.getHasResults()) { List rows = bean.getCurrentList(); %>
<table class="results" id="results" border="1" cellspacing="0" cellpadding="3">
<tr><th>Work instruction</th><th>Revision</th><th>Title</th><th>Description</th><th>Status</th><th>Interval days</th></tr>
<%     for (int i = 0; i < rows.size(); i++) { Object r = rows.get(i); %>
<tr><td><a href="<%= h(self) %>?action=select&amp;row=<%= i %>"><%= h(calShow(r, "workInstCode")) %></a></td>
    <td><%= h(calShow(r, "revision")) %></td><td><%= h(calShow(r, "title")) %></td><td><%= h(calShow(r, "description")) %></td>
    <td><%= h(calShow(r, "statusFlag")) %></td><td><%= h(calShow(r, "intervalDays")) %></td></tr>
<%     } %>
</table>
<%   } else if ("query".equals(action)) { %><p id="none">No work instructions found.</p><% } %>
<% } %>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
