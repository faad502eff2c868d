<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="true"
    import="java.util.ArrayList,
            java.util.LinkedList,
            java.util.List,
            org.ofbiz.entity.GenericDelegator,
            org.ofbiz.entity.condition.EntityExpr,
            org.ofbiz.entity.condition.EntityOperator,
            com.fenvovex.page.sa.SalesmanCustomerPage,
            com.fenvovex.util.DatabaseUtil,
            com.fenvovex.util.SessionInfo" %><%--
  Salesman/customer and salesman commission reports (sa6010, sa6050, rs6050): invoices
  (InvoiceHeaderView) by salesman and customer with the subtotal, discount and commission
  totals and the report links. ?setReportType=salesmanCustomer|salesmanCommission, and
  isLoadFactored=true for the load-factored layouts. Invoices dated from dateFrom to dateTo
  (MM/dd/yy, the business month at first); saleOption 2 or 3 takes the customer's salesman 1 or 2 for the
  salesman (the summary layouts group by it), 4 splits each invoice's commission across
  the members of its salesman team at their rates; reportOption Detail, Summary or Summarize.
--%><%
    String pageTitle = "Salesman / Customer Report";
    SessionInfo sessionInfo = (SessionInfo) session.getAttribute("sessionInfo");
    if (sessionInfo == null || sessionInfo.getOperator() == null) {
        response.sendRedirect(request.getContextPath() + "/login.jsp");
        return;
    }
    GenericDelegator delegator = (GenericDelegator) application.getAttribute("delegator");
%><jsp:useBean id="salesmanCustomer" class="com.fenvovex.page.sa.SalesmanCustomerPage" scope="session"><% salesmanCustomer.setDelegator(delegator); %></jsp:useBean><%
    salesmanCustomer.setSessionInfo(sessionInfo);
    salesmanCustomer.saveArgs(request);
    if (request.getParameter("setReportType") != null) {
        salesmanCustomer.setSalesmanReportType(request.getParameter("setReportType"));
    }
    if (request.getParameter("isLoadFactored") != null) {
        salesmanCustomer.setLoadFactored("true".equals(request.getParameter("isLoadFactored")));
    }

    String[] fields = {"salesmanCode", "customerCode", "divisionCode"};
    List resultRows = null;
    List resultFields = new ArrayList();
    String reportBeanId = null;
    String error = null;
    String reportOption = request.getParameter("reportOption");
    reportOption = "Summary".equals(reportOption) || "Summarize".equals(reportOption) ? reportOption : "Detail";
    java.text.SimpleDateFormat mdy = new java.text.SimpleDateFormat("MM/dd/yy");
    String dateFrom = request.getParameter("dateFrom");
    String dateTo = request.getParameter("dateTo");
    String saleOption = request.getParameter("saleOption");
    saleOption = saleOption != null && saleOption.matches("[1-4]") ? saleOption : "1";
    String[] salesmanFields = {"salesmanCode", "salesman1", "salesman2", "salesmanCode"};

    if (request.getParameter("action") != null) {
        DatabaseUtil dbUtil = salesmanCustomer.getDatabaseUtil();
        List conditions = new LinkedList();
        for (int i = 0; i < fields.length; i++) {
            String v = request.getParameter(fields[i]);
            dbUtil.addToConditionString("InvoiceHeaderView", i == 0 ? salesmanFields[Integer.parseInt(saleOption) - 1] : fields[i], v == null ? null : v.toUpperCase(), conditions, false, true);
        }
        String[] range = {dateFrom, dateTo};
        for (int i = 0; i < range.length; i++) {
            if (range[i] != null && range[i].trim().length() > 0) {
                java.util.Date d = DatabaseUtil.getAsDate(range[i].trim());
                if (d == null) {
                    error = "Enter the invoice dates as MM/dd/yy.";
                } else if (i == 0) {
                    salesmanCustomer.setDateFrom(d);
                    conditions.add(new EntityExpr("invoiceDate", EntityOperator.GREATER_THAN_EQUAL_TO, new java.sql.Date(d.getTime())));
                } else {
                    salesmanCustomer.setDateTo(d);
                    conditions.add(new EntityExpr("invoiceDate", EntityOperator.LESS_THAN_EQUAL_TO, new java.sql.Date(d.getTime())));
                }
            }
        }
        salesmanCustomer.setCurrentConditions(conditions);
    }
    if (request.getParameter("action") != null && error == null) {
        DatabaseUtil dbUtil = salesmanCustomer.getDatabaseUtil();
        List conditions = salesmanCustomer.getCurrentConditions();
        salesmanCustomer.setSaleOption(Integer.parseInt(saleOption));
        salesmanCustomer.setAddSortOption(!"1".equals(saleOption));
        salesmanCustomer.setSortOption(2);
        salesmanCustomer.setReportOption(reportOption);
        salesmanCustomer.setMode("Summarize".equals(reportOption) ? SalesmanCustomerPage.SUMMARIZE_MODE : SalesmanCustomerPage.RESULTS_MODE);
        salesmanCustomer.setSummaryField("salesmanCode");
        List orderBy = new ArrayList();
        orderBy.add("salesmanCode");
        orderBy.add("customerCode");
        orderBy.add("invoiceCode");
        salesmanCustomer.setCurrentList(new LinkedList(salesmanCustomer.getProcessedList(dbUtil.getList("InvoiceHeaderView", conditions, orderBy))));
        resultRows = salesmanCustomer.getCurrentList();
        resultFields.add("salesmanCode"); resultFields.add("customerCode"); resultFields.add("divisionCode");
        resultFields.add("invoiceCode"); resultFields.add("invoiceDate"); resultFields.add("subTotal");
        resultFields.add("discountAmount"); resultFields.add("commissionAmount");
        salesmanCustomer.setReportFile();
        reportBeanId = "salesmanCustomer";
    }
%><%@ include file="/WEB-INF/jspf/header.jspf" %>
<h1><%= h(pageTitle) %></h1>
<p><a href="<%= h(request.getContextPath()) %>/menu.jsp">Menu</a></p>
<% if (error != null) { %><p class="error" id="error"><%= h(error) %></p><% } %>
<form method="post" action="salesmancustomer.jsp">
  <input type="hidden" name="action" value="query">
  <table class="form">
<% for (int i = 0; i < fields.length; i++) {
       String v = request.getParameter(fields[i]); %>
    <tr><td><%= h(fields[i]) %></td><td><input type="text" name="<%= h(fields[i]) %>" value="<%= h(v == null ? "" : v) %>"></td></tr>
<% } %>
    <tr><td>Invoice dates</td><td><input type="text" name="dateFrom" value="<%= h(dateFrom == null ? mdy.format(salesmanCustomer.getDateFrom()) : dateFrom) %>">
      to <input type="text" name="dateTo" value="<%= h(dateTo == null ? mdy.format(salesmanCustomer.getDateTo()) : dateTo) %>"></td></tr>
    <tr><td>Salesman</td><td><select name="saleOption">
<%  String[] sales = {"1", "Order entry salesman", "2", "Customer salesman 1", "3", "Customer salesman 2", "4", "Salesman team (commission split)"};
    for (int i = 0; i < sales.length; i += 2) { %>
      <option value="<%= sales[i] %>"<%= sales[i].equals(saleOption) ? " selected" : "" %>><%= h(sales[i + 1]) %></option>
<%  } %></select></td></tr>
    <tr><td>Report</td><td><select name="reportOption">
<%  String[] reports = {"Detail", "Summary", "Summarize"};
    for (int i = 0; i < reports.length; i++) { %>
      <option<%= reports[i].equals(reportOption) ? " selected" : "" %>><%= reports[i] %></option>
<%  } %></select></td></tr>
    <tr><td></td><td><input type="submit" value="Report"></td></tr>
  </table>
</form>
<% if (reportBeanId != null) { %>
<p>Subtotal: <span id="totalSubTotal"><%= h(salesmanCustomer.get("totalSubTotal")) %></span>
 Commission: <span id="totalCommission"><%= h(salesmanCustomer.get("totalCommission")) %></span></p>
<%@ include file="/WEB-INF/jspf/results.jspf" %>
<% } %>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
