<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="true"
    import="java.util.ArrayList,
            java.util.List,
            org.ofbiz.base.util.UtilMisc,
            org.ofbiz.entity.GenericDelegator,
            org.ofbiz.entity.condition.EntityExpr,
            org.ofbiz.entity.condition.EntityOperator,
            com.fenvovex.page.SummaryPage,
            com.fenvovex.page.ic.ItemAnalysisReport,
            com.fenvovex.util.SessionInfo" %><%--
  Item analysis (ic6030): each warehouse item's use per month over the months of history (plain
  and weighted), days of supply on hand and available, and the quantity to purchase, for all items
  or those below minimum, above maximum, to be purchased or short of supply; optionally filed as
  automatic PO generation lines, summarized by merchandise class or vendor, and the report.
--%><%
    String pageTitle = "Item Analysis";
    SessionInfo sessionInfo = (SessionInfo) session.getAttribute("sessionInfo");
    if (sessionInfo == null || sessionInfo.getOperator() == null) {
        response.sendRedirect(request.getContextPath() + "/login.jsp");
        return;
    }
    GenericDelegator delegator = (GenericDelegator) application.getAttribute("delegator");
%><jsp:useBean id="itemAnalysis" class="com.fenvovex.page.ic.ItemAnalysisReport" scope="session"><% itemAnalysis.setDelegator(delegator); %></jsp:useBean><%
    itemAnalysis.setSessionInfo(sessionInfo);
    itemAnalysis.saveArgs(request);

    String error = null;
    String[] names = {"warehouseCode", "itemCode", "vendorCode", "merchandiseClassCode"};
    String[] values = new String[names.length];
    for (int i = 0; i < names.length; i++) {
        String v = request.getParameter(names[i]);
        values[i] = v == null ? "" : v.trim().toUpperCase();
    }
    String reportOption = request.getParameter("reportOption");
    String summarize = request.getParameter("summarize");
    summarize = summarize == null ? "" : summarize;
    List resultRows = null;
    List resultFields = null;
    String reportBeanId = null;

    if (request.getParameter("action") != null) {
        try {
            String months = request.getParameter("monthsOfHistory");
            itemAnalysis.setMonthsOfHistory(months == null || months.trim().length() == 0 ? "12" : months.trim());
            String s1 = request.getParameter("supplyDays1");
            itemAnalysis.setSupplyDays1(s1 == null || s1.trim().length() == 0 ? "10" : s1.trim());
            String s2 = request.getParameter("supplyDays2");
            itemAnalysis.setSupplyDays2(s2 == null || s2.trim().length() == 0 ? "10" : s2.trim());
        } catch (NumberFormatException e) {
            error = "Months of history and days of supply must be whole numbers.";
        }
        if (error == null && (itemAnalysis.getMonthsOfHistory() < 1 || itemAnalysis.getMonthsOfHistory() > 24)) {
            error = "Months of history must be 1 to 24.";
        }
        if (error == null) {
            itemAnalysis.setReportOption(reportOption == null ? "A" : reportOption);
            String sort = request.getParameter("sortOption");
            itemAnalysis.setSortOption(sort == null ? "1" : sort);
            itemAnalysis.setCreatePOFlag("Y".equals(request.getParameter("createPO")) ? "Y" : "N");
            itemAnalysis.setShowItemTotals("Y".equals(request.getParameter("showItemTotals")) ? "Y" : "N");
            List warehouseConditions = new ArrayList();
            if (values[0].length() > 0) {
                warehouseConditions.add(new EntityExpr("warehouseCode", EntityOperator.EQUALS, values[0]));
            }
            itemAnalysis.setWarehouseConditions(warehouseConditions);
            List conditions = new ArrayList();
            if (values[1].length() > 0) {
                conditions.add(new EntityExpr("itemCode", EntityOperator.LIKE, values[1] + "%"));
            }
            if (values[2].length() > 0) {
                conditions.add(new EntityExpr("vendorCode", EntityOperator.EQUALS, values[2]));
            }
            if (values[3].length() > 0) {
                conditions.add(new EntityExpr("merchandiseClassCode", EntityOperator.EQUALS, values[3]));
            }
            itemAnalysis.setCurrentConditions(conditions);
            List list = itemAnalysis.doQuery();
            if ("merchandiseClassCode".equals(summarize) || "vendorCode".equals(summarize)) {
                itemAnalysis.setSummaryField(summarize);
                itemAnalysis.setSummarizeOption(summarize);
                itemAnalysis.setMode(SummaryPage.SUMMARIZE_MODE);
                list = itemAnalysis.getSummaryAnalysisList(list);
                resultFields = UtilMisc.toList(summarize, "quantity", "quantityAllocated", "quantityOnOrder", "avgUsePerMonth", "purchaseQuantity");
                resultFields.add("purchaseCost");
            } else {
                itemAnalysis.setSummarizeOption("0");
                itemAnalysis.setMode(SummaryPage.RESULTS_MODE);
                itemAnalysis.setShortReportMode("Y".equals(request.getParameter("shortReport")));
                itemAnalysis.setTotals(list);
                resultFields = UtilMisc.toList("warehouseCode", "itemCode", "description1", "quantity", "quantityAvailable", "avgUsePerMonth");
                resultFields.add("weightedAvgUsePerMonth");
                resultFields.add("numberOfdaysAvailable");
                resultFields.add("purchaseQuantity");
                resultFields.add("purchaseCost");
            }
            itemAnalysis.setCurrentList(list);
            itemAnalysis.setReportFile();
            resultRows = list;
            reportBeanId = "itemAnalysis";
        }
    }
%><%@ include file="/WEB-INF/jspf/header.jspf" %>
<h1><%= h(pageTitle) %></h1>
<p><a href="<%= h(request.getContextPath()) %>/menu.jsp">Menu</a></p>
<% if (error != null) { %><p class="error" id="error"><%= h(error) %></p><% } %>
<form method="post" action="itemanalysisreport.jsp">
  <input type="hidden" name="action" value="query">
  <table class="form">
    <tr><td>Warehouse</td><td><input type="text" name="warehouseCode" value="<%= h(values[0]) %>"></td></tr>
    <tr><td>Item code begins</td><td><input type="text" name="itemCode" value="<%= h(values[1]) %>"></td></tr>
    <tr><td>Vendor</td><td><input type="text" name="vendorCode" value="<%= h(values[2]) %>"></td></tr>
    <tr><td>Merchandise class</td><td><input type="text" name="merchandiseClassCode" value="<%= h(values[3]) %>"></td></tr>
    <tr><td>Items</td><td><select name="reportOption">
      <option value="A">All</option><option value="B">Available below minimum</option>
      <option value="C">Available above maximum</option><option value="D">To be purchased</option>
      <option value="E">Days available at most</option><option value="F">Days available at least</option></select>
      days <input type="text" name="supplyDays1" size="4" value="10"> / <input type="text" name="supplyDays2" size="4" value="10"></td></tr>
    <tr><td>Months of history</td><td><input type="text" name="monthsOfHistory" size="3" value="12"></td></tr>
    <tr><td>Sort</td><td><select name="sortOption">
      <option value="1">Item</option><option value="2">Vendor, item</option><option value="4">Sequence, item</option>
      <option value="5">Merchandise class, item</option><option value="6">Manufacturer, vendor</option></select></td></tr>
    <tr><td>Summarize by</td><td><select name="summarize">
      <option value="">No summary</option><option value="merchandiseClassCode">Merchandise class</option>
      <option value="vendorCode">Vendor</option></select></td></tr>
    <tr><td></td><td><label><input type="checkbox" name="createPO" value="Y"> File automatic PO lines</label>
      <label><input type="checkbox" name="shortReport" value="Y"> Short report</label>
      <label><input type="checkbox" name="showItemTotals" value="Y"> Item totals</label></td></tr>
    <tr><td></td><td><input type="submit" value="Analyze"></td></tr>
  </table>
</form>
<% if (reportBeanId != null) { %>
<%@ include file="/WEB-INF/jspf/results.jspf" %>
<% } %>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
