<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="true"
    import="java.util.ArrayList,
            java.util.Calendar,
            java.util.List,
            org.ofbiz.base.util.UtilMisc,
            org.ofbiz.entity.GenericDelegator,
            org.ofbiz.entity.condition.EntityConditionList,
            org.ofbiz.entity.condition.EntityExpr,
            org.ofbiz.entity.condition.EntityJoinOperator,
            org.ofbiz.entity.condition.EntityOperator,
            org.ofbiz.entity.util.EntityListIterator,
            com.fenvovex.page.ic.InventoryItemTrendReport,
            com.fenvovex.util.SessionInfo" %><%--
  Item trend, reached from the item inquiry (ic/iteminquiry.jsp): for the items whose code begins
  with the one given, per warehouse, the units (or sales) of the report month, the last 3 and the
  last 12 months against the same periods a year earlier (year to year) or the periods just before
  (continuous), with the percent change and the average use per month (ItemAnalysisView).
--%><%
    String pageTitle = "Item Trend";
    SessionInfo sessionInfo = (SessionInfo) session.getAttribute("sessionInfo");
    if (sessionInfo == null || sessionInfo.getOperator() == null) {
        response.sendRedirect(request.getContextPath() + "/login.jsp");
        return;
    }
    GenericDelegator delegator = (GenericDelegator) application.getAttribute("delegator");
%><jsp:useBean id="itemTrend" class="com.fenvovex.page.ic.InventoryItemTrendReport" scope="session"><% itemTrend.setDelegator(delegator); %></jsp:useBean><%
    itemTrend.setSessionInfo(sessionInfo);
    itemTrend.saveArgs(request);

    Calendar business = Calendar.getInstance();
    business.setTime(itemTrend.getCompanyInfo().getBusinessDate());
    String itemCode = request.getParameter("itemCode");
    itemCode = (itemCode == null) ? "" : itemCode.trim().toUpperCase();
    String month = request.getParameter("month");
    month = (month == null || month.trim().length() == 0) ? String.valueOf(business.get(Calendar.MONTH) + 1) : month.trim();
    String year = request.getParameter("year");
    year = (year == null || year.trim().length() == 0) ? String.valueOf(business.get(Calendar.YEAR)) : year.trim();
    String option = "2".equals(request.getParameter("reportOption")) ? "2" : "1";
    String unitsOrSales = "2".equals(request.getParameter("unitsOrSales")) ? "2" : "1";
    String error = null;
    List resultRows = null;
    List resultFields = UtilMisc.toList("warehouseCode", "itemCode", "description1", "onHandAvail");
    String reportBeanId = null;

    if (request.getParameter("action") != null) {
        if (itemCode.length() == 0) {
            error = "Enter an item code.";
        } else if (!month.matches("[0-9]{1,2}") || Integer.parseInt(month) < 1 || Integer.parseInt(month) > 12
                || !year.matches("[0-9]{4}")) {
            error = "Enter the month (1-12) and the year (YYYY).";
        } else {
            itemTrend.setMonth(Integer.parseInt(month));
            itemTrend.setYear(Integer.parseInt(year));
            itemTrend.setReportDate(null);
            itemTrend.setReportOption(Integer.parseInt(option));
            itemTrend.setUnitsOrSales(Integer.parseInt(unitsOrSales));
            List conditions = new ArrayList();
            conditions.add(new EntityExpr("itemCode", EntityOperator.LIKE, itemCode + "%"));
            List orderBy = UtilMisc.toList("warehouseCode", "itemCode", "year", "month");
            EntityListIterator it = delegator.findListIteratorByCondition("ItemAnalysisView",
                    new EntityConditionList(conditions, EntityJoinOperator.AND), null, orderBy);
            try {
                itemTrend.setCurrentList(itemTrend.getAnalysisList(it));
            } finally {
                it.close();
            }
            resultRows = itemTrend.getCurrentList();
            resultFields.add("currentMonth1"); resultFields.add("previousMonth1"); resultFields.add("month1Percent");
            resultFields.add("currentMonth3"); resultFields.add("previousMonth3"); resultFields.add("month3Percent");
            resultFields.add("currentMonth12"); resultFields.add("previousMonth12"); resultFields.add("month12Percent");
            resultFields.add("avgUsePerMo");
        }
    }
%><%@ include file="/WEB-INF/jspf/header.jspf" %>
<h1><%= h(pageTitle) %></h1>
<p><a href="<%= h(request.getContextPath()) %>/menu.jsp">Menu</a> | <a href="iteminquiry.jsp">Item inquiry</a></p>
<% if (error != null) { %><p class="error" id="error"><%= h(error) %></p><% } %>
<form method="post" action="itemtrend.jsp">
  <input type="hidden" name="action" value="query">
  <table class="form">
    <tr><td>Item code begins</td><td><input type="text" name="itemCode" value="<%= h(itemCode) %>"></td></tr>
    <tr><td>Month / year</td><td><input type="text" name="month" size="2" value="<%= h(month) %>"> / <input type="text" name="year" size="4" value="<%= h(year) %>"></td></tr>
    <tr><td>Compare</td><td><select name="reportOption">
      <option value="1"<%= "1".equals(option) ? " selected" : "" %>>Year to year</option>
      <option value="2"<%= "2".equals(option) ? " selected" : "" %>>Continuous</option></select></td></tr>
    <tr><td>Figures</td><td><select name="unitsOrSales">
      <option value="1"<%= "1".equals(unitsOrSales) ? " selected" : "" %>>Units</option>
      <option value="2"<%= "2".equals(unitsOrSales) ? " selected" : "" %>>Sales</option></select></td></tr>
    <tr><td></td><td><input type="submit" value="Show trend"></td></tr>
  </table>
</form>
<% if (resultRows != null) { %>
<%@ include file="/WEB-INF/jspf/results.jspf" %>
<% } %>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
