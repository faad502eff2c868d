<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="true"
    import="java.util.ArrayList,
            java.util.List,
            java.util.Map,
            org.ofbiz.base.util.UtilMisc,
            org.ofbiz.entity.GenericDelegator,
            org.ofbiz.entity.condition.EntityExpr,
            org.ofbiz.entity.condition.EntityOperator,
            com.fenvovex.page.StockStatusReport,
            com.fenvovex.util.SessionInfo" %><%--
  Stock status report (ic6010): a warehouse's stock items, all or only those below minimum, with
  allocations, on order, back-ordered or by last activity, with column totals and the report.
--%><%
    String pageTitle = "Stock Status Report";
    SessionInfo sessionInfo = (SessionInfo) session.getAttribute("sessionInfo");
    if (sessionInfo == null || sessionInfo.getOperator() == null) {
        response.sendRedirect(request.getContextPath() + "/login.jsp");
        return;
    }
    GenericDelegator delegator = (GenericDelegator) application.getAttribute("delegator");
%><jsp:useBean id="stockStatus" class="com.fenvovex.page.StockStatusReport" scope="session"><% stockStatus.setDelegator(delegator); %></jsp:useBean><%
    stockStatus.setSessionInfo(sessionInfo);
    stockStatus.saveArgs(request);

    String warehouseCode = request.getParameter("warehouseCode");
    warehouseCode = (warehouseCode == null) ? "" : warehouseCode.trim().toUpperCase();
    String itemCode = request.getParameter("itemCode");
    itemCode = (itemCode == null) ? "" : itemCode.trim().toUpperCase();
    String reportOption = request.getParameter("reportOption");
    if (reportOption == null) {
        reportOption = "1";
    }
    List resultRows = null;
    List resultFields = UtilMisc.toList("warehouseCode", "itemCode", "description1", "quantity", "quantityAllocated", "quantityAvailable");
    resultFields.add("minimumBalance"); resultFields.add("quantityOnOrder"); resultFields.add("lastActivityDate");
    String reportBeanId = null;
    Map totals = null;

    if (request.getParameter("action") == null) {
        stockStatus.setMode(StockStatusReport.INITIAL_PAGE);
    } else {
        stockStatus.setReportOption(reportOption);
        stockStatus.setStartDate(request.getParameter("startDate"));
        stockStatus.setEndDate(request.getParameter("endDate"));
        stockStatus.setShowDescOption("Y".equals(request.getParameter("showDesc")) ? "Y" : "N");
        List conditions = new ArrayList();
        List querySet = new ArrayList();
        if (warehouseCode.length() > 0) {
            conditions.add(new EntityExpr("warehouseCode", EntityOperator.EQUALS, warehouseCode));
            querySet.add("Warehouse " + warehouseCode);
        }
        if (itemCode.length() > 0) {
            conditions.add(new EntityExpr("itemCode", EntityOperator.LIKE, itemCode + "%"));
            querySet.add("Item " + itemCode + "*");
        }
        List list = stockStatus.recreateList(new ArrayList(delegator.findByAnd("FullItemView", conditions,
                UtilMisc.toList("itemCode", "warehouseCode"))));
        stockStatus.setGroupList(list);
        stockStatus.setTotals(list);
        stockStatus.setQuerySet(querySet);
        stockStatus.setOrderSet(UtilMisc.toList("Item", "Warehouse"));
        stockStatus.setCurrentList(list);
        stockStatus.setMode(StockStatusReport.RESULTS_MODE);
        stockStatus.setReportFile();
        resultRows = stockStatus.getCurrentList();
        totals = stockStatus.getTotals();
        reportBeanId = "stockStatus";
    }
%><%@ include file="/WEB-INF/jspf/header.jspf" %>
<h1><%= h(pageTitle) %></h1>
<p><a href="<%= h(request.getContextPath()) %>/menu.jsp">Menu</a></p>
<form method="post" action="stockstatusreport.jsp">
  <input type="hidden" name="action" value="query">
  <table class="form">
    <tr><td>Warehouse</td><td><input type="text" name="warehouseCode" value="<%= h(warehouseCode) %>"></td></tr>
    <tr><td>Item code begins</td><td><input type="text" name="itemCode" value="<%= h(itemCode) %>"></td></tr>
    <tr><td>Report</td><td><select name="reportOption">
      <option value="1"<%= "1".equals(reportOption) ? " selected" : "" %>>All stock items</option>
      <option value="2"<%= "2".equals(reportOption) ? " selected" : "" %>>Below minimum level</option>
      <option value="3"<%= "3".equals(reportOption) ? " selected" : "" %>>Allocated quantity</option>
      <option value="5"<%= "5".equals(reportOption) ? " selected" : "" %>>POs not received</option>
      <option value="6"<%= "6".equals(reportOption) ? " selected" : "" %>>Back-ordered</option>
      <option value="7"<%= "7".equals(reportOption) ? " selected" : "" %>>Last activity in date range</option>
      <option value="8"<%= "8".equals(reportOption) ? " selected" : "" %>>No activity in date range</option></select></td></tr>
    <tr><td>From date</td><td><input type="text" name="startDate"></td></tr>
    <tr><td>To date</td><td><input type="text" name="endDate"></td></tr>
    <tr><td>Descriptions</td><td><input type="checkbox" name="showDesc" value="Y"></td></tr>
    <tr><td></td><td><input type="submit" value="Run"></td></tr>
  </table>
</form>
<% if (reportBeanId != null) { %>
<%@ include file="/WEB-INF/jspf/results.jspf" %>
<p>Total on hand: <span id="totalQuantity"><%= h(totals.get("quantity")) %></span></p>
<% } %>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
