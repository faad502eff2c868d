<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="true"
    import="java.util.ArrayList,
            java.util.LinkedList,
            java.util.List,
            org.ofbiz.entity.GenericDelegator,
            com.fenvovex.page.sa.CustomerHistoryInquiry,
            com.fenvovex.util.DatabaseUtil,
            com.fenvovex.util.SessionInfo" %><%--
  Customer history inquiry (sa5020): a customer's monthly sales, cost, profit and profit percent
  (CustomerHistory) for the twelve months before the business month; "Earlier" steps back a year
  at a time through three years.
--%><%
    String pageTitle = "Customer History Inquiry";
    SessionInfo sessionInfo = (SessionInfo) session.getAttribute("sessionInfo");
    if (sessionInfo == null || sessionInfo.getOperator() == null) {
        response.sendRedirect(request.getContextPath() + "/login.jsp");
        return;
    }
    GenericDelegator delegator = (GenericDelegator) application.getAttribute("delegator");
%><jsp:useBean id="customerHistoryInquiry" class="com.fenvovex.page.sa.CustomerHistoryInquiry" scope="session"><% customerHistoryInquiry.setDelegator(delegator); %></jsp:useBean><%
    customerHistoryInquiry.setSessionInfo(sessionInfo);
    customerHistoryInquiry.saveArgs(request);

    String action = request.getParameter("action");
    String customerCode = request.getParameter("customerCode");
    customerCode = (customerCode == null) ? "" : customerCode.trim().toUpperCase();
    String error = null;
    List resultRows = null;
    List resultFields = new ArrayList();
    String reportBeanId = null;

    if ("earlier".equals(action) && customerHistoryInquiry.getCustomer() != null) {
        customerHistoryInquiry.setToggleValue();
        resultRows = customerHistoryInquiry.getCustomerHistoryList();
    } else if ("next".equals(action) && customerHistoryInquiry.getCustomer() != null) {
        customerHistoryInquiry.setCustomer(customerHistoryInquiry.getCustomerCount() + 1);
        resultRows = customerHistoryInquiry.getCustomerHistoryList();
    } else if ("chart".equals(action) && customerHistoryInquiry.getCustomer() != null) {
        String chartOn = request.getParameter("chartOn");
        customerHistoryInquiry.setMode(chartOn != null && chartOn.matches("[2-5]") ? Integer.parseInt(chartOn) : CustomerHistoryInquiry.SALES_INQUIRY);
        customerHistoryInquiry.setBarChartList();
        customerHistoryInquiry.setMode(CustomerHistoryInquiry.BAR_CHART);
        resultRows = customerHistoryInquiry.getBarChartList();
        resultFields.add("date"); resultFields.add("value");
    } else if ("query".equals(action)) {
        if (customerCode.length() == 0) {
            error = "Enter a customer code.";
        } else {
            List conditions = new LinkedList();
            customerHistoryInquiry.getDatabaseUtil().addToConditionString("Customer", "customerCode", customerCode, conditions, false, true);
            List customers = customerHistoryInquiry.getDatabaseUtil().getList("Customer", conditions);
            if (customers.isEmpty()) {
                error = "Customer " + customerCode + " is not on file.";
            } else {
                customerHistoryInquiry.setCustomerList(customers);
                customerHistoryInquiry.setCustomer(0);
                customerHistoryInquiry.setMode(CustomerHistoryInquiry.SALES_INQUIRY);
                resultRows = customerHistoryInquiry.getCustomerHistoryList();
            }
        }
    } else {
        customerHistoryInquiry.setMode(CustomerHistoryInquiry.INITIAL_PAGE);
    }
    if (resultRows != null && resultFields.isEmpty()) {
        resultFields.add("date"); resultFields.add("sales"); resultFields.add("cost");
        resultFields.add("profit"); resultFields.add("profitPercent");
    }
%><%@ include file="/WEB-INF/jspf/header.jspf" %>
<h1><%= h(pageTitle) %></h1>
<p><a href="<%= h(request.getContextPath()) %>/menu.jsp">Menu</a></p>
<% if (error != null) { %><p class="error" id="error"><%= h(error) %></p><% } %>
<form method="post" action="customerhistoryinquiry.jsp">
  <input type="hidden" name="action" value="query">
  <table class="form">
    <tr><td>Customer</td><td><input type="text" name="customerCode" value="<%= h(customerCode) %>"></td></tr>
    <tr><td></td><td><input type="submit" value="Inquire"></td></tr>
  </table>
</form>
<% if (resultRows != null) { %>
<h2><%= h(customerHistoryInquiry.getCustomer().getString("customerCode")) %> <%= h(customerHistoryInquiry.getCustomer().getString("name1")) %></h2>
<p><a href="customerhistoryinquiry.jsp?action=earlier">Earlier</a>
 | <a href="customerhistoryinquiry.jsp?action=next">Next customer</a>
 | Chart: <a href="customerhistoryinquiry.jsp?action=chart&amp;chartOn=2">sales</a>
 <a href="customerhistoryinquiry.jsp?action=chart&amp;chartOn=3">profit</a>
 <a href="customerhistoryinquiry.jsp?action=chart&amp;chartOn=4">profit percent</a>
 <a href="customerhistoryinquiry.jsp?action=chart&amp;chartOn=5">cost</a></p>
<% if ("chart".equals(action)) { %><p>Chart total: <span id="chartTotal"><%= h(new Double(customerHistoryInquiry.getBarChartTotal())) %></span></p><% } %>
<%@ include file="/WEB-INF/jspf/results.jspf" %>
<% } %>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
