<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="true"
    import="java.util.ArrayList,
            java.util.List,
            org.ofbiz.entity.GenericDelegator,
            com.fenvovex.page.ar.BankSalesReportPage,
            com.fenvovex.util.SessionInfo" %><%--
  Bank sales report (sa3000): per division, the invoiced sales and credits (merchandise, tax,
  gross, paid off) and the payments received, for an invoice date range (from:to), in summary or
  detail, with the report links.
--%><%
    String pageTitle = "Bank Sales Report";
    SessionInfo sessionInfo = (SessionInfo) session.getAttribute("sessionInfo");
    if (sessionInfo == null || sessionInfo.getOperator() == null) {
        response.sendRedirect(request.getContextPath() + "/login.jsp");
        return;
    }
    GenericDelegator delegator = (GenericDelegator) application.getAttribute("delegator");
%><jsp:useBean id="bankSalesReport" class="com.fenvovex.page.ar.BankSalesReportPage" scope="session"><% bankSalesReport.setDelegator(delegator); %></jsp:useBean><%
    bankSalesReport.setSessionInfo(sessionInfo);
    bankSalesReport.saveArgs(request);

    String dateRange = request.getParameter("dateRange");
    dateRange = (dateRange == null) ? "" : dateRange.trim();
    String divisionCode = request.getParameter("divisionCode");
    divisionCode = (divisionCode == null) ? "" : divisionCode.trim();
    String displayOption = "D".equals(request.getParameter("displayOption")) ? "D" : "S";
    String error = null;
    List resultRows = null;
    List resultFields = new ArrayList();
    String reportBeanId = null;

    if (request.getParameter("action") != null) {
        if (dateRange.length() == 0) {
            error = "Enter an invoice date or range (from:to).";
        } else {
            String[] range = dateRange.split(":");
            bankSalesReport.setDisplayOption(displayOption);
            bankSalesReport.setInvoiceFrom(range[0]);
            bankSalesReport.setInvoiceTo(range.length > 1 ? range[1] : range[0]);
            bankSalesReport.setCurrentList(bankSalesReport.process(request));
            resultRows = bankSalesReport.getCurrentList();
            resultFields.add("divisionCode"); resultFields.add("invoiceDate"); resultFields.add("salesMDSEAmt");
            resultFields.add("taxAmount"); resultFields.add("grossSales"); resultFields.add("creditMDSEAmt");
            resultFields.add("grossCredits"); resultFields.add("arGrossSales"); resultFields.add("arGrossCredits");
            resultFields.add("checkReceived"); resultFields.add("credCardReceived"); resultFields.add("cashReceived");
            bankSalesReport.setReportFile();
            reportBeanId = "bankSalesReport";
        }
    }
%><%@ include file="/WEB-INF/jspf/header.jspf" %>
<h1><%= h(pageTitle) %></h1>
<p><a href="<%= h(request.getContextPath()) %>/menu.jsp">Menu</a></p>
<% if (error != null) { %><p class="error" id="error"><%= h(error) %></p><% } %>
<form method="post" action="banksalesreport.jsp">
  <input type="hidden" name="action" value="query">
  <table class="form">
    <tr><td>Division</td><td><input type="text" name="divisionCode" value="<%= h(divisionCode) %>"></td></tr>
    <tr><td>Invoice dates (from:to)</td><td><input type="text" name="dateRange" value="<%= h(dateRange) %>"></td></tr>
    <tr><td>Display</td><td><select name="displayOption">
      <option value="S"<%= "S".equals(displayOption) ? " selected" : "" %>>Summary</option>
      <option value="D"<%= "D".equals(displayOption) ? " selected" : "" %>>Detail</option></select></td></tr>
    <tr><td></td><td><input type="submit" value="Report"></td></tr>
  </table>
</form>
<% if (reportBeanId != null) { %>
<%@ include file="/WEB-INF/jspf/results.jspf" %>
<% } %>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
