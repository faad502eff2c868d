<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="true"
    import="java.util.ArrayList,
            java.util.LinkedList,
            java.util.List,
            org.ofbiz.entity.GenericDelegator,
            com.fenvovex.page.sa.SalesmanCustomerPage,
            com.fenvovex.util.DatabaseUtil,
            com.fenvovex.util.SessionInfo" %><%--
  Salesman/customer and salesman commission reports (sa6010, sa6050, rs6050): invoices
  (InvoiceHeaderView) by salesman and customer with the subtotal, discount and commission
  totals and the report links. ?setReportType=salesmanCustomer|salesmanCommission, and
  isLoadFactored=true for the load-factored layouts.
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

    if (request.getParameter("action") != null) {
        DatabaseUtil dbUtil = salesmanCustomer.getDatabaseUtil();
        List conditions = new LinkedList();
        for (int i = 0; i < fields.length; i++) {
            String v = request.getParameter(fields[i]);
            dbUtil.addToConditionString("InvoiceHeaderView", fields[i], v == null ? null : v.toUpperCase(), conditions, false, true);
        }
        salesmanCustomer.setCurrentConditions(conditions);
        salesmanCustomer.setReportOption("Detail");
        salesmanCustomer.setMode(SalesmanCustomerPage.RESULTS_MODE);
        List orderBy = new ArrayList();
        orderBy.add("salesmanCode");
        orderBy.add("customerCode");
        orderBy.add("invoiceCode");
        salesmanCustomer.setCurrentList(new LinkedList(dbUtil.getList("InvoiceHeaderView", conditions, orderBy)));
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
<form method="post" action="salesmancustomer.jsp">
  <input type="hidden" name="action" value="query">
  <table class="form">
<% for (int i = 0; i < fields.length; i++) {
       String v = request.getParameter(fields[i]); %>
    <tr><td><%= h(fields[i]) %></td><td><input type="text" name="<%= h(fields[i]) %>" value="<%= h(v == null ? "" : v) %>"></td></tr>
<% } %>
    <tr><td></td><td><input type="submit" value="Report"></td></tr>
  </table>
</form>
<% if (reportBeanId != null) { %>
<p>Subtotal: <span id="totalSubTotal"><%= h(salesmanCustomer.get("totalSubTotal")) %></span>
 Commission: <span id="totalCommission"><%= h(salesmanCustomer.get("totalCommission")) %></span></p>
<%@ include file="/WEB-INF/jspf/results.jspf" %>
<% } %>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
