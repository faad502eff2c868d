<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="true"
    import="java.util.*,
            org.ofbiz.entity.*,
            com.fenvovex.page.util.ImagePage,
            com.fenvovex.rules.ImageValue,
            com.fenvovex.util.DatabaseUtil,
            com.fenvovex.util.SessionInfo" %><%--
  Blueprint and part images named by the work instructions (page.util.ImagePage on table Image).
  A new image takes the next image number from CalibrationControl (getNextImageNumber).
  action: query | select (row) | new | save | delete | cancel
--%><%@ include file="/WEB-INF/jspf/cal/cal.jspf" %><%
    String pageTitle = "Images";
    SessionInfo sessionInfo = (SessionInfo) session.getAttribute("sessionInfo");
    if (sessionInfo == null || sessionInfo.getOperator() == null) {
        response.sendRedirect(request.getContextPath() + "/login.jsp");
        return;
    }
    GenericDelegator delegator = (GenericDelegator) application.getAttribute("delegator");
%><jsp:useBean id="calImagePage" class="com.fenvovex.page.util.ImagePage" scope="session"/><%
    ImagePage bean = calImagePage;
    bean.setDelegator(delegator);
    bean.setSessionInfo(sessionInfo);
    bean.saveArgs(request);
    bean.setTableName("Image");
    DatabaseUtil du = DatabaseUtil.getDatabaseUtil(delegator);

    String[][] queryFields = {{"imageName", "Image name"}, {"fileName", "File name"}};
    String[][] editFields = {{"imageName", "Image name"}, {"fileName", "File name"}};
    String action = request.getParameter("action");
    if (action == null) {
        action = "";
    }
    String info = null;
    String error = null;
    if ("query".equals(action)) {
        bean.setCurrentConditions(calConditions(du, "Image", queryFields, request));
        bean.refreshList();
        bean.setImage(null);
        bean.setMode(ImagePage.QUERY_MODE);
    } else if ("select".equals(action)) {
        int row = calLong(request.getParameter("row")) == null ? -1 : calLong(request.getParameter("row")).intValue();
        if (bean.getCurrentList() != null && row >= 0 && row < bean.getCurrentList().size()) {
            bean.setImage((ImageValue) bean.getCurrentList().get(row));
            bean.setMode(ImagePage.UPDATE_MODE);
        }
    } else if ("new".equals(action)) {
        bean.setImage(null);
        bean.setMode(ImagePage.NEW_MODE);
    } else if ("cancel".equals(action)) {
        bean.setImage(null);
        bean.setMode(ImagePage.QUERY_MODE);
    } else if ("save".equals(action) && (bean.getNewMode() || (bean.getUpdateMode() && bean.getImage() != null))) {
        if (calText(request, "imageName").length() == 0) {
            error = "Image name is required.";
        } else if (bean.getNewMode() && du.getJustOne("CalibrationControl", "divisionCode", "1") == null) {
            error = "No calibration control record: add an employee first.";
        } else {
            Map values = new HashMap();
            for (int i = 0; i < editFields.length; i++) {
                values.put(editFields[i][0], calText(request, editFields[i][0]));
            }
            if (bean.getNewMode()) {
                values.put("imageId", Long.valueOf(bean.getNextImageNumber()));
                delegator.create("Image", values);
                info = "Image " + values.get("imageId") + " added.";
            } else {
                ImageValue image = bean.getImage();
                image.setNonPKFields(values);
                image.store();
                info = "Image " + image.get("imageId") + " saved.";
            }
            bean.refreshList();
            bean.setImage(null);
            bean.setMode(ImagePage.QUERY_MODE);
        }
    } else if ("delete".equals(action) && bean.getUpdateMode() && bean.getImage() != null) {
        bean.getImage().remove();
        info = "Deleted.";
        bean.refreshList();
        bean.setImage(null);
        bean.setMode(ImagePage.QUERY_MODE);
    }
    String self = request.getContextPath() + "/cal/image.jsp";
    ImageValue current = bean.getImage();
%><%@ include file="/WEB-INF/jspf/header.jspf" %>
<h1><%= h(pageTitle) %></h1>
<p><a href="<%= h(request.getContextPath()) %>/menu.jsp">Menu</a></p>
<% if (info != null) { %><p class="info" id="info"><%= h(info) %></p><% } %>
<% if (error != null) { %><p class="error" id="error"><%= h(error) %></p><% } %>
<% if (bean.getNewMode() || (bean.getUpdateMode() && current != null)) { %>
<h2><%= bean.getNewMode() ? "New image" : "Image " + h(current.get("imageId")) %></h2>
<form method="post" action="<%= h(self) %>" id="editForm">
  <table class="form">
<%   for (int i = 0; i < editFields.length; i++) {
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
      <button type="submit" name="action" value="new">New image</button></td></tr>
  </table>
</form>
<%   if (bean.getHasResults()) { List rows = bean.getCurrentList(); %>
<table class="results" id="results" border="1" cellspacing="0" cellpadding="3">
<tr><th>Image</th><th>Name</th><th>File</th></tr>
<%     for (int i = 0; i < rows.size(); i++) { Object r = rows.get(i); %>
<tr><td><a href="<%= h(self) %>?action=select&amp;row=<%= i %>"><%= h(calShow(r, "imageId")) %></a></td>
    <td><%= h(calShow(r, "imageName")) %></td><td><%= h(calShow(r, "fileName")) %></td></tr>
<%     } %>
</table>
<%   } else if ("query".equals(action)) { %><p id="none">No images found.</p><% } %>
<% } %>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
