<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="true"
    import="java.util.ArrayList,
            java.util.List,
            org.ofbiz.base.util.UtilMisc,
            org.ofbiz.entity.GenericDelegator,
            org.ofbiz.entity.condition.EntityExpr,
            org.ofbiz.entity.condition.EntityOperator,
            com.fenvovex.page.ItemInquiryPage,
            com.fenvovex.util.SessionInfo" %><%--
  Item inquiry (sbc325): items by code, description or warehouse with their quantities on hand,
  available and on order, optionally priced for up to two customers or price classes, and the
  item inquiry report.
--%><%
    String pageTitle = "Item Inquiry";
    SessionInfo sessionInfo = (SessionInfo) session.getAttribute("sessionInfo");
    if (sessionInfo == null || sessionInfo.getOperator() == null) {
        response.sendRedirect(request.getContextPath() + "/login.jsp");
        return;
    }
    GenericDelegator delegator = (GenericDelegator) application.getAttribute("delegator");
%><jsp:useBean id="itemInquiry" class="com.fenvovex.page.ItemInquiryPage" scope="session"><% itemInquiry.setDelegator(delegator); %></jsp:useBean><%
    itemInquiry.setSessionInfo(sessionInfo);
    itemInquiry.saveArgs(request);

    String error = null;
    String itemCode = request.getParameter("itemCode");
    itemCode = (itemCode == null) ? "" : itemCode.trim().toUpperCase();
    String description = request.getParameter("description");
    description = (description == null) ? "" : description.trim();
    String warehouseCode = request.getParameter("warehouseCode");
    warehouseCode = (warehouseCode == null) ? "" : warehouseCode.trim().toUpperCase();
    String multiType1 = request.getParameter("multiType1");
    String multiValue1 = request.getParameter("multiValue1");
    multiValue1 = (multiValue1 == null) ? "" : multiValue1.trim().toUpperCase();
    List resultRows = null;
    List resultFields = UtilMisc.toList("warehouseCode", "itemCode", "description1", "description2", "quantityAvailable", "quantity");
    resultFields.add("quantityOnOrder");
    String reportBeanId = null;

    itemInquiry.setIsFirstVisit();
    if (request.getParameter("action") != null) {
        if (itemCode.length() == 0 && description.length() == 0) {
            error = "Enter an item code or a description.";
        } else {
            List conditions = new ArrayList();
            if (itemCode.length() > 0) {
                conditions.add(new EntityExpr("itemCode", EntityOperator.LIKE, itemCode + "%"));
            }
            if (description.length() > 0) {
                conditions.add(new EntityExpr("description1", true, EntityOperator.LIKE, "%" + description.toUpperCase() + "%", true));
            }
            if (warehouseCode.length() > 0) {
                conditions.add(new EntityExpr("warehouseCode", EntityOperator.EQUALS, warehouseCode));
            }
            itemInquiry.setItemCodeValue(itemCode);
            itemInquiry.setItemDescription(description);
            itemInquiry.setWarehouseCode(warehouseCode);
            itemInquiry.put("multiValue1", multiValue1);
            itemInquiry.put("multiType1", multiType1);
            itemInquiry.put("multiValue2", "");
            List items = itemInquiry.recreateList(delegator.findByAnd("FullItemView", conditions,
                    UtilMisc.toList("itemCode", "warehouseCode")));
            itemInquiry.setItemList(items);
            itemInquiry.setCurrentList(items);
            itemInquiry.setReportFile();
            if (multiValue1.length() > 0) {
                resultFields.add("superMultiValue1");
            }
            resultRows = items;
            reportBeanId = "itemInquiry";
        }
    }
%><%@ include file="/WEB-INF/jspf/header.jspf" %>
<h1><%= h(pageTitle) %></h1>
<p><a href="<%= h(request.getContextPath()) %>/menu.jsp">Menu</a> |
<a href="itemtrend.jsp<%= itemCode.length() > 0 ? "?action=query&amp;itemCode=" + h(java.net.URLEncoder.encode(itemCode, "UTF-8")) : "" %>">Item trend</a></p>
<% if (error != null) { %><p class="error" id="error"><%= h(error) %></p><% } %>
<form method="post" action="iteminquiry.jsp">
  <input type="hidden" name="action" value="query">
  <table class="form">
    <tr><td>Item code begins</td><td><input type="text" name="itemCode" value="<%= h(itemCode) %>"></td></tr>
    <tr><td>Description contains</td><td><input type="text" name="description" value="<%= h(description) %>"></td></tr>
    <tr><td>Warehouse</td><td><input type="text" name="warehouseCode" value="<%= h(warehouseCode) %>"></td></tr>
    <tr><td>Price for</td><td><select name="multiType1">
      <option value="C"<%= "C".equals(multiType1) ? " selected" : "" %>>Customer</option>
      <option value="P"<%= "P".equals(multiType1) ? " selected" : "" %>>Price class</option></select>
      <input type="text" name="multiValue1" value="<%= h(multiValue1) %>"></td></tr>
    <tr><td></td><td><input type="submit" value="Inquire"></td></tr>
  </table>
</form>
<% if (reportBeanId != null) { %>
<%@ include file="/WEB-INF/jspf/results.jspf" %>
<% } %>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
