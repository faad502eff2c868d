<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="true"
    import="java.util.ArrayList,
            java.util.LinkedList,
            java.util.List,
            org.ofbiz.entity.GenericDelegator,
            com.fenvovex.page.Maint,
            com.fenvovex.util.DatabaseUtil,
            com.fenvovex.util.SessionInfo" %><%--
  Item selling unit report (fm6200): the units an item is sold in (table ItemUnit, a page.Maint
  list, rules.ItemUnitValue) with the item's description, by item, unit and price class. The code
  names no report type or design for this list, so it is shown on the screen only.
--%><%
    String pageTitle = "Item Selling Unit Report";
    SessionInfo sessionInfo = (SessionInfo) session.getAttribute("sessionInfo");
    if (sessionInfo == null || sessionInfo.getOperator() == null) {
        response.sendRedirect(request.getContextPath() + "/login.jsp");
        return;
    }
    GenericDelegator delegator = (GenericDelegator) application.getAttribute("delegator");
%><jsp:useBean id="itemSellingUomList" class="com.fenvovex.page.Maint" scope="session"/><%
    itemSellingUomList.setDelegator(delegator);
    itemSellingUomList.setSessionInfo(sessionInfo);
    itemSellingUomList.saveArgs(request);
    itemSellingUomList.setTableName("ItemUnit");
    DatabaseUtil du = DatabaseUtil.getDatabaseUtil(delegator);

    String[][] queryFields = {{"itemCode", "Item number"}, {"unitCode", "Unit of measure"}, {"priceClassCode", "Price class"}};
    String[][] sortOptions = {{"itemCode", "Item"}, {"unitCode", "Unit"}};
    String sort = "unitCode".equals(request.getParameter("sort")) ? "unitCode" : "itemCode";
    List resultRows = null;
    List resultFields = new ArrayList();
    String reportBeanId = null;

    if (request.getParameter("action") != null) {
        List conditions = new ArrayList();
        for (int i = 0; i < queryFields.length; i++) {
            String value = request.getParameter(queryFields[i][0]);
            if (value != null && value.trim().length() > 0) {
                du.addToConditionString("ItemUnit", queryFields[i][0], value, conditions, false);
            }
        }
        List orderBy = new LinkedList();
        orderBy.add(sort);
        orderBy.add(sort.equals("itemCode") ? "unitCode" : "itemCode");
        itemSellingUomList.setCurrentConditions(conditions);
        itemSellingUomList.setCurrentListOrderBy(orderBy);
        itemSellingUomList.refreshList();
        itemSellingUomList.setMode(Maint.LIST_MODE);
        resultRows = itemSellingUomList.getCurrentList();
        resultFields.add("itemCode"); resultFields.add("itemDescription"); resultFields.add("unitCode");
        resultFields.add("baseUnitCode"); resultFields.add("quantity"); resultFields.add("priceClassCode");
        resultFields.add("unitPrice");
    }
%><%@ include file="/WEB-INF/jspf/header.jspf" %>
<h1><%= h(pageTitle) %></h1>
<p><a href="<%= h(request.getContextPath()) %>/menu.jsp">Menu</a></p>
<form method="post" action="itemsellinguomreportviewport.jsp">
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
