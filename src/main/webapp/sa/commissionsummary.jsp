<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="true"
    import="java.text.SimpleDateFormat,
            java.util.ArrayList,
            java.util.LinkedList,
            java.util.List,
            org.ofbiz.entity.GenericDelegator,
            org.ofbiz.entity.GenericValue,
            org.ofbiz.entity.condition.EntityExpr,
            org.ofbiz.entity.condition.EntityOperator,
            com.fenvovex.page.sa.CommissionSummaryPage,
            com.fenvovex.page.sa.CommissionSummarySalesman,
            com.fenvovex.rules.InvoiceHeaderViewValue,
            com.fenvovex.rules.SalesmanValue,
            com.fenvovex.util.DatabaseUtil,
            com.fenvovex.util.SessionInfo" %><%--
  Salesman commission summary (sa6045, rs6045): per salesman, the month-to-date, year-to-date and
  prior-year invoice sums (subtotal, sales, cost, commission, profit) with the totals and the
  report links. ?isLoadFactored=true picks the load-factor layout.
--%><%
    String pageTitle = "Commission Summary";
    SessionInfo sessionInfo = (SessionInfo) session.getAttribute("sessionInfo");
    if (sessionInfo == null || sessionInfo.getOperator() == null) {
        response.sendRedirect(request.getContextPath() + "/login.jsp");
        return;
    }
    GenericDelegator delegator = (GenericDelegator) application.getAttribute("delegator");
%><jsp:useBean id="commissionSummary" class="com.fenvovex.page.sa.CommissionSummaryPage" scope="session"><% commissionSummary.setDelegator(delegator); %></jsp:useBean><%
    commissionSummary.setSessionInfo(sessionInfo);
    commissionSummary.saveArgs(request);
    if (request.getParameter("isLoadFactored") != null) {
        commissionSummary.setLoadFactorReport("true".equals(request.getParameter("isLoadFactored")));
    }

    String salesmanCode = request.getParameter("salesmanCode");
    salesmanCode = (salesmanCode == null) ? "" : salesmanCode.trim().toUpperCase();
    String sortOption = request.getParameter("sortOption");
    sortOption = (sortOption == null || sortOption.length() == 0) ? "1" : sortOption;
    String[] periods = {"mtd", "ytd", "pyr"};
    SimpleDateFormat ymd = new SimpleDateFormat("yyyy-MM-dd");
    List resultRows = null;
    List resultFields = new ArrayList();
    String reportBeanId = null;

    if (request.getParameter("action") != null) {
        DatabaseUtil dbUtil = commissionSummary.getDatabaseUtil();
        List salesmanConditions = new LinkedList();
        dbUtil.addToConditionString("Salesman", "salesmanCode", salesmanCode, salesmanConditions, false, true);
        List salesmen = dbUtil.getList("Salesman", salesmanConditions);
        List l = new LinkedList();
        for (int i = 0; i < salesmen.size(); i++) {
            SalesmanValue salesman = (SalesmanValue) salesmen.get(i);
            CommissionSummarySalesman css = new CommissionSummarySalesman();
            css.put("salesman", salesman);
            css.put("salesmanCode", salesman.getString("salesmanCode"));
            for (int p = 0; p < periods.length; p++) {
                List conditions = new LinkedList();
                conditions.add(new EntityExpr("salesmanCode", EntityOperator.EQUALS, salesman.getString("salesmanCode")));
                conditions.add(new EntityExpr("invoiceDate", EntityOperator.GREATER_THAN_EQUAL_TO,
                        java.sql.Date.valueOf(ymd.format((java.util.Date) commissionSummary.get(periods[p] + "StartDate")))));
                conditions.add(new EntityExpr("invoiceDate", EntityOperator.LESS_THAN_EQUAL_TO,
                        java.sql.Date.valueOf(ymd.format((java.util.Date) commissionSummary.get(periods[p] + "EndDate")))));
                List invoices = dbUtil.getList("InvoiceHeaderView", conditions);
                if (invoices.isEmpty()) {
                    continue;
                }
                String[] sums = {"sumSubTotal", "sumDiscountAmount", "sumMerchandiseCost", "sumCommissionAmount"};
                InvoiceHeaderViewValue sum = (InvoiceHeaderViewValue) delegator.makeValue("InvoiceHeaderView", null);
                sum.set("salesmanCode", salesman.getString("salesmanCode"));
                for (int s = 0; s < sums.length; s++) {
                    double total = 0;
                    for (int k = 0; k < invoices.size(); k++) {
                        total += ((InvoiceHeaderViewValue) invoices.get(k)).getAsDouble(sums[s]);
                    }
                    sum.set(sums[s], new Double(total));
                }
                if (p == 0) {
                    css.setMtdInvoice(sum);
                } else if (p == 1) {
                    css.setYtdInvoice(sum);
                } else {
                    css.setPyrInvoice(sum);
                }
            }
            l.add(css);
        }
        commissionSummary.setSortOption(sortOption);
        commissionSummary.setSummaryField();
        commissionSummary.setCurrentList(l);
        resultRows = commissionSummary.getCurrentList();
        resultFields.add("salesmanCode"); resultFields.add("name");
        resultFields.add("mtdSumSales"); resultFields.add("mtdSumCommissionAmount"); resultFields.add("mtdSumProfit");
        resultFields.add("ytdSumSales"); resultFields.add("ytdSumCommissionAmount"); resultFields.add("ytdSumProfit");
        resultFields.add("pyrSumSales"); resultFields.add("pyrSumCommissionAmount");
        commissionSummary.setReportFile();
        reportBeanId = "commissionSummary";
    }
%><%@ include file="/WEB-INF/jspf/header.jspf" %>
<h1><%= h(pageTitle) %></h1>
<p><a href="<%= h(request.getContextPath()) %>/menu.jsp">Menu</a></p>
<p>Month to date: <%= h(commissionSummary.get("mtdStartDate")) %> - <%= h(commissionSummary.get("mtdEndDate")) %></p>
<form method="post" action="commissionsummary.jsp">
  <input type="hidden" name="action" value="query">
  <table class="form">
    <tr><td>Salesman</td><td><input type="text" name="salesmanCode" value="<%= h(salesmanCode) %>"></td></tr>
    <tr><td>Sort</td><td><select name="sortOption">
      <option value="1"<%= "1".equals(sortOption) ? " selected" : "" %>>Salesman code</option>
      <option value="2"<%= "2".equals(sortOption) ? " selected" : "" %>>Name</option>
      <option value="3"<%= "3".equals(sortOption) ? " selected" : "" %>>Territory, salesman code</option>
      <option value="4"<%= "4".equals(sortOption) ? " selected" : "" %>>Territory, name</option></select></td></tr>
    <tr><td></td><td><input type="submit" value="Summarize"></td></tr>
  </table>
</form>
<% if (reportBeanId != null) { %>
<p>Month-to-date sales: <span id="mtdSalesTotal"><%= h(commissionSummary.get("mtdSalesTotal")) %></span>
 Year-to-date sales: <span id="ytdSalesTotal"><%= h(commissionSummary.get("ytdSalesTotal")) %></span></p>
<%@ include file="/WEB-INF/jspf/results.jspf" %>
<% } %>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
