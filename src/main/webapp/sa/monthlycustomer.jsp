<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="true"
    import="java.util.ArrayList,
            java.util.LinkedList,
            java.util.List,
            org.ofbiz.entity.GenericDelegator,
            org.ofbiz.entity.GenericValue,
            com.fenvovex.page.sa.MonthlyCustomerPage,
            com.fenvovex.util.DatabaseUtil,
            com.fenvovex.util.SessionInfo" %><%--
  Monthly customer history (sa6030): each customer's month-to-date, year-to-date and prior-year
  sales and cost (summary layout), with the sales totals and the report links.
--%><%
    String pageTitle = "Monthly Customer History";
    SessionInfo sessionInfo = (SessionInfo) session.getAttribute("sessionInfo");
    if (sessionInfo == null || sessionInfo.getOperator() == null) {
        response.sendRedirect(request.getContextPath() + "/login.jsp");
        return;
    }
    GenericDelegator delegator = (GenericDelegator) application.getAttribute("delegator");
%><jsp:useBean id="monthlyCustomer" class="com.fenvovex.page.sa.MonthlyCustomerPage" scope="session"><% monthlyCustomer.setDelegator(delegator); %></jsp:useBean><%
    monthlyCustomer.setSessionInfo(sessionInfo);
    monthlyCustomer.saveArgs(request);

    String[] fields = {"customerCode", "salesman1", "salesman2"};
    String includeCost = "Y".equals(request.getParameter("includeCost")) ? "Y" : "N";
    List resultRows = null;
    List resultFields = new ArrayList();
    String reportBeanId = null;
    double ytdSales = 0, mtdSales = 0;

    if (request.getParameter("action") != null) {
        DatabaseUtil dbUtil = monthlyCustomer.getDatabaseUtil();
        List conditions = new LinkedList();
        for (int i = 0; i < fields.length; i++) {
            String v = request.getParameter(fields[i]);
            dbUtil.addToConditionString("Customer", fields[i], v == null ? null : v.toUpperCase(), conditions, false, true);
        }
        List orderBy = new ArrayList();
        orderBy.add("customerCode");
        monthlyCustomer.setCurrentConditions(conditions);
        String reportOption = "D".equals(request.getParameter("reportOption")) ? "D" : "S";
        monthlyCustomer.setReportOption(reportOption);
        monthlyCustomer.put("summaryReport", Boolean.valueOf("S".equals(reportOption)));
        monthlyCustomer.setIncludeCost(includeCost);
        monthlyCustomer.setMode(MonthlyCustomerPage.RESULTS_MODE);
        monthlyCustomer.setCurrentList(new LinkedList(dbUtil.getList("Customer", conditions, orderBy)));
        resultRows = monthlyCustomer.getCurrentList();
        for (int i = 0; i < resultRows.size(); i++) {
            GenericValue c = (GenericValue) resultRows.get(i);
            ytdSales += c.getDouble("yearToDateSales") == null ? 0 : c.getDouble("yearToDateSales").doubleValue();
            mtdSales += c.getDouble("monthToDateSales") == null ? 0 : c.getDouble("monthToDateSales").doubleValue();
        }
        resultFields.add("customerCode"); resultFields.add("name1"); resultFields.add("salesman1");
        resultFields.add("monthToDateSales");
        if ("Y".equals(includeCost)) {
            resultFields.add("monthToDateCost");
        }
        resultFields.add("yearToDateSales");
        if ("Y".equals(includeCost)) {
            resultFields.add("yearToDateCost");
        }
        resultFields.add("priorYearSales");
        monthlyCustomer.setAllCsvFields();
        monthlyCustomer.setReportFile();
        reportBeanId = "monthlyCustomer";
    }
%><%@ include file="/WEB-INF/jspf/header.jspf" %>
<h1><%= h(pageTitle) %></h1>
<p><a href="<%= h(request.getContextPath()) %>/menu.jsp">Menu</a></p>
<form method="post" action="monthlycustomer.jsp">
  <input type="hidden" name="action" value="query">
  <table class="form">
<% for (int i = 0; i < fields.length; i++) {
       String v = request.getParameter(fields[i]); %>
    <tr><td><%= h(fields[i]) %></td><td><input type="text" name="<%= h(fields[i]) %>" value="<%= h(v == null ? "" : v) %>"></td></tr>
<% } %>
    <tr><td>Report</td><td><select name="reportOption"><option value="S">Summary</option>
      <option value="D"<%= "D".equals(request.getParameter("reportOption")) ? " selected" : "" %>>Detail</option></select></td></tr>
    <tr><td>Include cost</td><td><input type="checkbox" name="includeCost" value="Y"<%= "Y".equals(includeCost) ? " checked" : "" %>></td></tr>
    <tr><td></td><td><input type="submit" value="Report"></td></tr>
  </table>
</form>
<% if (reportBeanId != null) { %>
<p>Month-to-date sales: <span id="mtdSales"><%= h(new Double(mtdSales)) %></span>
 Year-to-date sales: <span id="ytdSales"><%= h(new Double(ytdSales)) %></span></p>
<%@ include file="/WEB-INF/jspf/results.jspf" %>
<% } %>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
