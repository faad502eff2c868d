<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="true"
    import="java.util.ArrayList,
            java.util.LinkedList,
            java.util.List,
            org.ofbiz.entity.GenericDelegator,
            com.fenvovex.page.Maint,
            com.fenvovex.util.DatabaseUtil,
            com.fenvovex.util.SessionInfo" %><%--
  Vendor master report (fm6050): the vendors (table Vendor, a page.Maint list) chosen by code,
  name, city and state, in code or name order. The code names no report type or design for this
  list, so it is shown on the screen only.
--%><%
    String pageTitle = "Vendor Master Report";
    SessionInfo sessionInfo = (SessionInfo) session.getAttribute("sessionInfo");
    if (sessionInfo == null || sessionInfo.getOperator() == null) {
        response.sendRedirect(request.getContextPath() + "/login.jsp");
        return;
    }
    GenericDelegator delegator = (GenericDelegator) application.getAttribute("delegator");
%><jsp:useBean id="vendorMasterList" class="com.fenvovex.page.Maint" scope="session"/><%
    vendorMasterList.setDelegator(delegator);
    vendorMasterList.setSessionInfo(sessionInfo);
    vendorMasterList.saveArgs(request);
    vendorMasterList.setTableName("Vendor");
    DatabaseUtil du = DatabaseUtil.getDatabaseUtil(delegator);

    String[][] queryFields = {{"vendorCode", "Vendor code"}, {"name", "Name"}, {"city", "City"}, {"state", "State"}};
    String[][] sortOptions = {{"vendorCode", "Code"}, {"name", "Name"}};
    String sort = "name".equals(request.getParameter("sort")) ? "name" : "vendorCode";
    List resultRows = null;
    List resultFields = new ArrayList();
    String reportBeanId = null;

    if (request.getParameter("action") != null) {
        List conditions = new ArrayList();
        for (int i = 0; i < queryFields.length; i++) {
            String value = request.getParameter(queryFields[i][0]);
            if (value != null && value.trim().length() > 0) {
                du.addToConditionString("Vendor", queryFields[i][0], value, conditions, false);
            }
        }
        List orderBy = new LinkedList();
        orderBy.add(sort);
        vendorMasterList.setCurrentConditions(conditions);
        vendorMasterList.setCurrentListOrderBy(orderBy);
        vendorMasterList.refreshList();
        vendorMasterList.setMode(Maint.LIST_MODE);
        resultRows = vendorMasterList.getCurrentList();
        resultFields.add("vendorCode"); resultFields.add("name"); resultFields.add("address1"); resultFields.add("city");
        resultFields.add("state"); resultFields.add("zip"); resultFields.add("phone"); resultFields.add("fax");
        resultFields.add("termsCode"); resultFields.add("historyFlag");
    }
%><%@ include file="/WEB-INF/jspf/header.jspf" %>
<h1><%= h(pageTitle) %></h1>
<p><a href="<%= h(request.getContextPath()) %>/menu.jsp">Menu</a></p>
<form method="post" action="vendormasterreport.jsp">
  <input type="hidden" name="action" value="query">
  <table class="form">
<% for (int i = 0; i < queryFields.length; i++) { %>
    <tr><td><%= h(queryFields[i][1]) %></td><td><input type="text" name="<%= h(queryFields[i][0]) %>" value="<%= h(request.getParameter(queryFields[i][0])) %>"></td></tr>
<% } %>
    <tr><td>Sort by</td><td><select name="sort">
<% for (int i = 0; i < sortOptions.length; i++) { %>
      <option value="<%= h(sortOptions[i][0]) %>"<%= sortOptions[i][0].equals(sort) ? " selected" : "" %>><%= h(sortOptions[i][1]) %></option>
<% } %>
    </select></td></tr>
    <tr><td></td><td><input type="submit" value="List"></td></tr>
  </table>
</form>
<% if (resultRows != null) { %>
<%@ include file="/WEB-INF/jspf/results.jspf" %>
<% } %>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
