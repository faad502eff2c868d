<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="true"
    import="java.util.ArrayList,
            java.util.LinkedList,
            java.util.List,
            java.util.Map,
            org.ofbiz.base.util.UtilMisc,
            org.ofbiz.entity.GenericDelegator,
            com.fenvovex.util.DatabaseUtil,
            com.fenvovex.util.SessionInfo" %><%--
  Sales tax report (ar6050): the invoices (month to date, or history) by state, county and city
  tax code, with city, county and state subtotal lines (SalesTaxPage.setCurrentList), the grand
  totals and the report.
--%><%!
    static String upper(String s) {
        return s == null ? null : s.toUpperCase();
    }
%><%
    String pageTitle = "Sales Tax Report";
    SessionInfo sessionInfo = (SessionInfo) session.getAttribute("sessionInfo");
    if (sessionInfo == null || sessionInfo.getOperator() == null) {
        response.sendRedirect(request.getContextPath() + "/login.jsp");
        return;
    }
    GenericDelegator delegator = (GenericDelegator) application.getAttribute("delegator");
%><jsp:useBean id="salesTax" class="com.fenvovex.page.ar.SalesTaxPage" scope="session"><% salesTax.setDelegator(delegator); %></jsp:useBean><%
    salesTax.setSessionInfo(sessionInfo);
    salesTax.saveArgs(request);

    List resultRows = null;
    List resultFields = new ArrayList();
    String reportBeanId = null;
    Map totals = null;

    if (request.getParameter("action") != null) {
        DatabaseUtil dbUtil = salesTax.getDatabaseUtil();
        salesTax.setHistoryOption(request.getParameter("historyOption"));
        salesTax.setSummaryOption(request.getParameter("summaryOption"));
        salesTax.setDetailFlag(salesTax.getInDetailMode());
        String entity = salesTax.getInMonthToDateMode() ? "InvoiceHeader" : "SalesHistoryHeaderView";
        List conditions = new LinkedList();
        dbUtil.addToConditionString(entity, "stateTaxCode", upper(request.getParameter("stateTaxCode")), conditions, false, true, true);
        dbUtil.addToConditionString(entity, "divisionCode", upper(request.getParameter("divisionCode")), conditions, false, true, true);
        dbUtil.addToConditionString(entity, "invoiceDate", request.getParameter("invoiceDate"), conditions, false, false, true);
        salesTax.setCurrentConditions(conditions);
        List invoices = delegator.findByAnd(entity, conditions,
                UtilMisc.toList("stateTaxCode", "countyTaxCode", "cityTaxCode", "invoiceCode"));
        salesTax.setCurrentList(invoices);
        salesTax.setReportFile();
        resultRows = salesTax.getCurrentList();
        totals = salesTax.getTotals();
        reportBeanId = "salesTax";
        resultFields.add("stateTaxCode"); resultFields.add("countyTaxCode"); resultFields.add("cityTaxCode");
        resultFields.add("subHeading"); resultFields.add("invoiceCode"); resultFields.add("sales"); resultFields.add("credits");
        resultFields.add("taxableAmount"); resultFields.add("nonTaxableAmount"); resultFields.add("salesTax");
    }
%><%@ include file="/WEB-INF/jspf/header.jspf" %>
<h1><%= h(pageTitle) %></h1>
<p><a href="<%= h(request.getContextPath()) %>/menu.jsp">Menu</a></p>
<form method="post" action="salestax.jsp">
  <input type="hidden" name="action" value="query">
  <table class="form">
    <tr><td>Invoices</td><td><select name="historyOption"><option value="mtd">Month to date</option><option value="history">History</option></select></td></tr>
    <tr><td>Report</td><td><select name="summaryOption"><option value="D">Detail</option><option value="S">Summary</option></select></td></tr>
    <tr><td>State tax code</td><td><input type="text" name="stateTaxCode"></td></tr>
    <tr><td>Division</td><td><input type="text" name="divisionCode"></td></tr>
    <tr><td>Invoice date (e.g. &gt;01012026)</td><td><input type="text" name="invoiceDate"></td></tr>
    <tr><td></td><td><input type="submit" value="Report"></td></tr>
  </table>
</form>
<% if (resultRows != null) { %>
<%@ include file="/WEB-INF/jspf/results.jspf" %>
<p>Total sales: <span id="grandSales"><%= h(totals.get("grandSales")) %></span>
 Credits: <span id="grandCredits"><%= h(totals.get("grandCredits")) %></span>
 Sales tax: <span id="grandSalesTax"><%= h(totals.get("grandSalesTax")) %></span></p>
<% } %>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
