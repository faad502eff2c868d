<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="true"
    import="java.util.HashMap,
            java.util.LinkedList,
            java.util.List,
            java.util.Map,
            org.ofbiz.base.util.UtilMisc,
            org.ofbiz.entity.GenericDelegator,
            org.ofbiz.entity.condition.EntityConditionList,
            org.ofbiz.entity.condition.EntityExpr,
            org.ofbiz.entity.condition.EntityJoinOperator,
            org.ofbiz.entity.condition.EntityOperator,
            org.ofbiz.entity.model.DynamicViewEntity,
            org.ofbiz.entity.model.ModelKeyMap,
            org.ofbiz.entity.util.EntityListIterator,
            com.fenvovex.page.sa.SalesHistoryCursorPage,
            com.fenvovex.util.DatabaseUtil,
            com.fenvovex.util.SessionInfo" %><%--
  Sales summary (sa6110), on the session bean "salesSummary" (page.sa.SalesHistoryCursorPage): the
  invoiced lines (InvoiceDetail with their InvoiceHeader) of startingDate..endingDate summed by the
  summaryField (customer, salesman, item, merchandise class or vendor): quantity shipped, sales,
  cost, lines and profit, with the totals (setSummaryTotals) and the total report (reportOption 3);
  invoiceLines=Y lists the lines themselves (SalesHistoryDetailView, reportOption 2, the line layout
  of the summaryField), those whose profit margin % is outside profitFrom..profitTo left out.
  Parameters: run, summaryField, startingDate, endingDate (MM/dd/yy), divisionCode, invoiceLines, profitFrom, profitTo.
--%><%
    String pageTitle = "Sales Summary";
    SessionInfo sessionInfo = (SessionInfo) session.getAttribute("sessionInfo");
    if (sessionInfo == null || sessionInfo.getOperator() == null) {
        response.sendRedirect(request.getContextPath() + "/login.jsp");
        return;
    }
    GenericDelegator delegator = (GenericDelegator) application.getAttribute("delegator");
%><jsp:useBean id="salesSummary" class="com.fenvovex.page.sa.SalesHistoryCursorPage" scope="session"><% salesSummary.setDelegator(delegator); %></jsp:useBean><%
    salesSummary.setSessionInfo(sessionInfo);
    salesSummary.saveArgs(request);
    String summaryField = request.getParameter("summaryField");
    if (!UtilMisc.toList("customerCode", "salesmanCode", "itemCode", "merchandiseClassCode", "vendorCode").contains(summaryField)) {
        summaryField = "customerCode";
    }
    String from = request.getParameter("startingDate");
    from = (from == null) ? "" : from.trim();
    String to = request.getParameter("endingDate");
    to = (to == null) ? "" : to.trim();
    String division = request.getParameter("divisionCode");
    division = (division == null) ? "" : division.trim().toUpperCase();

    String error = null;
    List resultRows = null;
    List resultFields = null;
    String reportBeanId = null;
    if (request.getParameter("run") != null) {
        java.util.Date fromDate = DatabaseUtil.getAsDate(from);
        java.util.Date toDate = DatabaseUtil.getAsDate(to);
        if (fromDate == null || toDate == null) {
            error = "Enter the invoice dates as MM/dd/yy.";
        } else {
            salesSummary.setMainSearch(1);
            salesSummary.setReportOption("3");
            salesSummary.setSummaryField(summaryField);
            boolean fromHeader = summaryField.equals("customerCode") || summaryField.equals("salesmanCode");
            DynamicViewEntity dve = new DynamicViewEntity();
            dve.addMemberEntity("D", "InvoiceDetail");
            dve.addMemberEntity("H", "InvoiceHeader");
            dve.addViewLink("D", "H", Boolean.FALSE, UtilMisc.toList(new ModelKeyMap("divisionCode", "divisionCode"), new ModelKeyMap("invoiceCode", "invoiceCode")));
            dve.addAlias(fromHeader ? "H" : "D", summaryField, summaryField, null, null, Boolean.TRUE, null);
            dve.addAlias("H", "invoiceDate", "invoiceDate", null, null, null, null);
            dve.addAlias("H", "divisionCode", "divisionCode", null, null, null, null);
            dve.addAlias("D", "totalQuantityShipped", "quantityShipped", null, null, null, "sum");
            dve.addAlias("D", "totalExtendedPrice", "extendedPrice", null, null, null, "sum");
            dve.addAlias("D", "totalExtendedCost", "extendedCost", null, null, null, "sum");
            dve.addAlias("D", "totalCount", "lineNumber", null, null, null, "count");
            List conditions = new LinkedList();
            conditions.add(new EntityExpr("invoiceDate", EntityOperator.GREATER_THAN_EQUAL_TO, new java.sql.Date(fromDate.getTime())));
            conditions.add(new EntityExpr("invoiceDate", EntityOperator.LESS_THAN_EQUAL_TO, new java.sql.Date(toDate.getTime())));
            if (division.length() > 0) {
                conditions.add(new EntityExpr("divisionCode", EntityOperator.EQUALS, division));
            }
            List fieldsToSelect = UtilMisc.toList(summaryField, "totalQuantityShipped", "totalExtendedPrice", "totalExtendedCost", "totalCount");
            EntityListIterator eli = delegator.findListIteratorByCondition(dve, new EntityConditionList(conditions, EntityJoinOperator.AND),
                    null, fieldsToSelect, UtilMisc.toList(summaryField), null);
            List rows = new LinkedList(eli.getCompleteList());
            eli.close();
            salesSummary.setCurrentList(rows);
            salesSummary.setSummaryTotals();
            salesSummary.setQuerySet(UtilMisc.toList("invoiced " + from + " to " + to, "division " + (division.length() == 0 ? "All" : division)));
            salesSummary.setOrderSet(UtilMisc.toList(summaryField));
            salesSummary.setReportFile();
            List display = new LinkedList();
            for (int i = 0; i < rows.size(); i++) {
                Map row = (Map) rows.get(i);
                Map d = new HashMap();
                d.put(summaryField, row.get(summaryField));
                d.put("quantityShipped", row.get("totalQuantityShipped"));
                d.put("extendedPrice", row.get("totalExtendedPrice"));
                d.put("extendedCost", row.get("totalExtendedCost"));
                d.put("lines", row.get("totalCount"));
                double price = ((com.fenvovex.rules.BaseValue) row).getAsDouble("totalExtendedPrice");
                double cost = ((com.fenvovex.rules.BaseValue) row).getAsDouble("totalExtendedCost");
                d.put("profit", salesSummary.getCompanyInfo().round(price - cost));
                d.put("profitPercent", SalesHistoryCursorPage.getTotalProfit(new Double(price), new Double(cost), delegator));
                display.add(d);
            }
            // the report's rows are these: the page's sort of its list reads their keys
            salesSummary.setCurrentList(display);
            salesSummary.setDataSource(display);
            resultRows = display;
            resultFields = UtilMisc.toList(summaryField, "quantityShipped", "extendedPrice", "extendedCost", "profit", "profitPercent");
            resultFields.add("lines");
            reportBeanId = "salesSummary";
            if ("Y".equals(request.getParameter("invoiceLines"))) {
                // the invoice lines themselves (line search, detail report), those outside the profit margin range left out
                salesSummary.setReportOption("2");
                salesSummary.setProfitMargin(request.getParameter("profitFrom"), request.getParameter("profitTo"));
                resultRows = salesSummary.recreateListForProfitMargin(new LinkedList(delegator.findByAnd("SalesHistoryDetailView", conditions, UtilMisc.toList(summaryField, "invoiceCode", "lineNumber"))));
                salesSummary.setCurrentList(resultRows);
                salesSummary.setReportFile();
                resultFields = UtilMisc.toList(summaryField, "invoiceCode", "itemCode", "extendedPrice", "extendedCost");
            }
        }
    }
%><%@ include file="/WEB-INF/jspf/header.jspf" %>
<h1>Sales Summary</h1>
<p><a href="<%= h(request.getContextPath()) %>/menu.jsp">Menu</a></p>
<% if (error != null) { %><p class="error" id="error"><%= h(error) %></p><% } %>
<form method="get" action="summary.jsp">
  <input type="hidden" name="run" value="Y">
  <table class="form">
    <tr><td>Summarize by</td><td><select name="summaryField"><option value="customerCode">Customer</option><option value="salesmanCode">Salesman</option>
      <option value="itemCode">Item</option><option value="merchandiseClassCode">Merchandise class</option><option value="vendorCode">Vendor</option></select></td></tr>
    <tr><td>Invoiced from / to (MM/dd/yy)</td><td><input type="text" name="startingDate" value="<%= h(from) %>"> <input type="text" name="endingDate" value="<%= h(to) %>"></td></tr>
    <tr><td>Invoice lines</td><td><input type="checkbox" name="invoiceLines" value="Y"> profit margin % from / to <input type="text" name="profitFrom" size="5"> <input type="text" name="profitTo" size="5"></td></tr>
    <tr><td>Division (blank: all)</td><td><input type="text" name="divisionCode" value="<%= h(division) %>"></td></tr>
    <tr><td></td><td><input type="submit" value="Summarize"></td></tr>
  </table>
</form>
<% if (resultFields != null) { %>
<p>Sales <span id="totalSales"><%= salesSummary.getTotals().get("totalExtendedPrice") %></span>, cost <span id="totalCost"><%= salesSummary.getTotals().get("totalExtendedCost") %></span>,
quantity <span id="totalQuantity"><%= salesSummary.getTotals().get("totalQuantityShipped") %></span>, lines <span id="totalCount"><%= salesSummary.getTotals().get("totalCount") %></span></p>
<%@ include file="/WEB-INF/jspf/results.jspf" %>
<% } %>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
