<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="true"
    import="java.util.ArrayList,
            java.util.HashMap,
            java.util.LinkedList,
            java.util.List,
            java.util.Map,
            org.ofbiz.entity.GenericDelegator,
            org.ofbiz.entity.GenericValue,
            com.fenvovex.page.sa.CustomerPerformancePage,
            com.fenvovex.util.DatabaseUtil,
            com.fenvovex.util.SessionInfo" %><%--
  Customer performance (sa6180): each customer's sales and profit (CustomerHistory) in period 1
  (by default the last closed month) and period 2 (the three months up to it), this year against
  the year before, with the report links.
--%><%
    String pageTitle = "Customer Performance";
    SessionInfo sessionInfo = (SessionInfo) session.getAttribute("sessionInfo");
    if (sessionInfo == null || sessionInfo.getOperator() == null) {
        response.sendRedirect(request.getContextPath() + "/login.jsp");
        return;
    }
    GenericDelegator delegator = (GenericDelegator) application.getAttribute("delegator");
%><jsp:useBean id="customerPerformance" class="com.fenvovex.page.sa.CustomerPerformancePage" scope="session"><% customerPerformance.setDelegator(delegator); %></jsp:useBean><%!
    /** Months as year * 12 + month - 1, so that ranges over a year end compare plainly. */
    static int months(String year, String month) {
        return Integer.parseInt(year.trim()) * 12 + Integer.parseInt(month.trim()) - 1;
    }
%><%
    customerPerformance.setSessionInfo(sessionInfo);
    customerPerformance.saveArgs(request);

    String[] fields = {"customerCode", "salesman1"};
    List resultRows = null;
    List resultFields = new ArrayList();
    String reportBeanId = null;

    if (request.getParameter("action") != null) {
        DatabaseUtil dbUtil = customerPerformance.getDatabaseUtil();
        List conditions = new LinkedList();
        for (int i = 0; i < fields.length; i++) {
            String v = request.getParameter(fields[i]);
            dbUtil.addToConditionString("Customer", fields[i], v == null ? null : v.toUpperCase(), conditions, false, true);
        }
        List orderBy = new ArrayList();
        orderBy.add("customerCode");
        List customers = dbUtil.getList("Customer", conditions, orderBy);
        CustomerPerformancePage p = customerPerformance;
        int[][] ranges = {
            {months(p.getPeriod1FromYear1(), p.getPeriod1FromMonth1()), months(p.getPeriod1ToYear1(), p.getPeriod1ToMonth1())},
            {months(p.getPeriod1FromYear2(), p.getPeriod1FromMonth2()), months(p.getPeriod1ToYear2(), p.getPeriod1ToMonth2())},
            {months(p.getPeriod2FromYear1(), p.getPeriod2FromMonth1()), months(p.getPeriod2ToYear1(), p.getPeriod2ToMonth1())},
            {months(p.getPeriod2FromYear2(), p.getPeriod2FromMonth2()), months(p.getPeriod2ToYear2(), p.getPeriod2ToMonth2())}};
        List l = new LinkedList();
        for (int i = 0; i < customers.size(); i++) {
            GenericValue customer = (GenericValue) customers.get(i);
            Map row = new HashMap();
            row.put("customerCode", customer.getString("customerCode"));
            row.put("name1", customer.getString("name1"));
            row.put("salesman1", customer.getString("salesman1"));
            double[] sales = new double[4];
            double[] cost = new double[4];
            List history = delegator.findByAnd("CustomerHistory", org.ofbiz.base.util.UtilMisc.toMap("customerCode", customer.getString("customerCode")));
            for (int k = 0; k < history.size(); k++) {
                GenericValue h = (GenericValue) history.get(k);
                int m = (int) (h.getLong("year").longValue() * 12 + h.getLong("month").longValue() - 1);
                for (int r = 0; r < 4; r++) {
                    if (m >= ranges[r][0] && m <= ranges[r][1]) {
                        sales[r] += h.getDouble("sales") == null ? 0 : h.getDouble("sales").doubleValue();
                        cost[r] += h.getDouble("costOfSales") == null ? 0 : h.getDouble("costOfSales").doubleValue();
                    }
                }
            }
            for (int r = 0; r < 4; r++) {
                row.put("sales" + (r + 1), new Double(sales[r]));
                row.put("cost" + (r + 1), new Double(cost[r]));
                row.put("profit" + (r + 1), new Double(sales[r] - cost[r]));
                row.put("profitRate" + (r + 1), new Double(sales[r] == 0 ? 0 : (sales[r] - cost[r]) * 100 / sales[r]));
            }
            l.add(row);
        }
        customerPerformance.setReportOption("C");
        customerPerformance.setSummaryOption("S");
        customerPerformance.setSortOption("customerCode");
        customerPerformance.setIncludeProfitReport("Y".equals(request.getParameter("includeProfit")) ? "Y" : "N");
        customerPerformance.setCurrentConditions(conditions);
        customerPerformance.setCurrentList(l);
        resultRows = customerPerformance.getCurrentList();
        resultFields.add("customerCode"); resultFields.add("name1");
        resultFields.add("sales1"); resultFields.add("sales2"); resultFields.add("sales3"); resultFields.add("sales4");
        resultFields.add("profit1"); resultFields.add("profit2"); resultFields.add("profit3"); resultFields.add("profit4");
        customerPerformance.setReportFile();
        reportBeanId = "customerPerformance";
    }
%><%@ include file="/WEB-INF/jspf/header.jspf" %>
<h1><%= h(pageTitle) %></h1>
<p><a href="<%= h(request.getContextPath()) %>/menu.jsp">Menu</a></p>
<p>Period 1: <%= h(customerPerformance.getPeriod1FromMonth1()) %>/<%= h(customerPerformance.getPeriod1FromYear1()) %>
 against <%= h(customerPerformance.getPeriod1FromMonth2()) %>/<%= h(customerPerformance.getPeriod1FromYear2()) %>;
 period 2: <%= h(customerPerformance.getPeriod2FromMonth1()) %>/<%= h(customerPerformance.getPeriod2FromYear1()) %> -
 <%= h(customerPerformance.getPeriod2ToMonth1()) %>/<%= h(customerPerformance.getPeriod2ToYear1()) %></p>
<form method="post" action="customerperformance.jsp">
  <input type="hidden" name="action" value="query">
  <table class="form">
<% for (int i = 0; i < fields.length; i++) {
       String v = request.getParameter(fields[i]); %>
    <tr><td><%= h(fields[i]) %></td><td><input type="text" name="<%= h(fields[i]) %>" value="<%= h(v == null ? "" : v) %>"></td></tr>
<% } %>
    <tr><td>Include profit</td><td><input type="checkbox" name="includeProfit" value="Y"></td></tr>
    <tr><td></td><td><input type="submit" value="Report"></td></tr>
  </table>
</form>
<% if (reportBeanId != null) { %>
<%@ include file="/WEB-INF/jspf/results.jspf" %>
<% } %>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
