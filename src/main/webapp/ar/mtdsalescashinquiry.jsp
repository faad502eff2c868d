<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="true"
    import="java.util.ArrayList,
            java.util.List,
            java.util.Map,
            org.ofbiz.entity.GenericDelegator,
            com.fenvovex.page.ar.MTDSalesCashInquiryPage,
            com.fenvovex.util.SessionInfo" %><%--
  MTD sales and cash inquiry (ar6210): the day's and the month's sales, cash received,
  adjustments and A/R balances for an inquiry date (calculateTotals), or the month's deposits by
  bank (calculateDeposits) with the deposit report.
--%><%
    String pageTitle = "MTD Sales and Cash Inquiry";
    SessionInfo sessionInfo = (SessionInfo) session.getAttribute("sessionInfo");
    if (sessionInfo == null || sessionInfo.getOperator() == null) {
        response.sendRedirect(request.getContextPath() + "/login.jsp");
        return;
    }
    GenericDelegator delegator = (GenericDelegator) application.getAttribute("delegator");
%><jsp:useBean id="mtdSalesCash" class="com.fenvovex.page.ar.MTDSalesCashInquiryPage" scope="session"><% mtdSalesCash.setDelegator(delegator); %></jsp:useBean><%
    mtdSalesCash.setSessionInfo(sessionInfo);
    mtdSalesCash.saveArgs(request);

    String error = null;
    List resultRows = null;
    List resultFields = new ArrayList();
    String reportBeanId = null;
    String inquiryDate = request.getParameter("inquiryDate");
    String[] totalNames = null;

    if (inquiryDate != null && inquiryDate.trim().length() > 0) {
        java.util.Date d = mtdSalesCash.getDatabaseUtil().getAsDate(inquiryDate.trim());
        if (d == null) {
            error = "Inquiry date " + inquiryDate + " is not a date.";
        } else {
            mtdSalesCash.setInquiryDate(d);
        }
    }
    if (error == null) {
        if ("deposits".equals(request.getParameter("action"))) {
            mtdSalesCash.setMode(MTDSalesCashInquiryPage.DEPOSIT_MODE);
            mtdSalesCash.setCurrentList(new ArrayList());
            mtdSalesCash.calculateDeposits(request.getParameter("secondarySort"));
            mtdSalesCash.setReportFile();
            resultRows = mtdSalesCash.getCurrentList();
            resultFields.add("bankCode"); resultFields.add("bankName"); resultFields.add("customerCode"); resultFields.add("customerName");
            resultFields.add("reference"); resultFields.add("receiptType"); resultFields.add("arAmountSum"); resultFields.add("discountAmountSum");
            reportBeanId = "mtdSalesCash";
        } else {
            mtdSalesCash.setMode(MTDSalesCashInquiryPage.DAILY_MODE);
            mtdSalesCash.calculateTotals();
            totalNames = new String[] {"dailyBeginingBalance", "dailySales", "dailyFreight", "dailyTaxAmount", "dailyCharges",
                    "dailyDeposit", "dailyCashReceived", "dailyDiscount", "dailyCashAdjustments",
                    "monthlyBeginingBalance", "monthlySales", "monthlyFreight", "monthlySalesTax", "monthlyCharges", "monthlyDeposit",
                    "monthlyCashReceived", "monthlyDiscount", "monthlyCashAdjustments", "endingBalance"};
        }
    }
%><%@ include file="/WEB-INF/jspf/header.jspf" %>
<h1><%= h(pageTitle) %></h1>
<p><a href="<%= h(request.getContextPath()) %>/menu.jsp">Menu</a></p>
<% if (error != null) { %><p class="error" id="error"><%= h(error) %></p><% } %>
<form method="post" action="mtdsalescashinquiry.jsp">
  <table class="form">
    <tr><td>Inquiry date (MM/DD/YYYY)</td><td><input type="text" name="inquiryDate" value="<%= h(inquiryDate) %>"></td></tr>
    <tr><td></td><td><button type="submit" name="action" value="totals">Sales and cash</button>
      <button type="submit" name="action" value="deposits">Deposits</button></td></tr>
  </table>
</form>
<% if (totalNames != null) {
       Map totals = mtdSalesCash.getTotals(); %>
<table class="results" id="totals" border="1" cellspacing="0" cellpadding="3">
<% for (int i = 0; i < totalNames.length; i++) { %>
<tr><td><%= h(totalNames[i]) %></td><td id="<%= h(totalNames[i]) %>"><%= h(totals.get(totalNames[i])) %></td></tr>
<% } %>
</table>
<% } %>
<% if (reportBeanId != null) { %>
<%@ include file="/WEB-INF/jspf/results.jspf" %>
<% } %>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
