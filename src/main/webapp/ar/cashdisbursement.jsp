<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="true"
    import="java.util.ArrayList,
            java.util.LinkedList,
            java.util.List,
            java.util.Map,
            org.ofbiz.base.util.UtilMisc,
            org.ofbiz.entity.GenericDelegator,
            org.ofbiz.entity.condition.EntityExpr,
            org.ofbiz.entity.condition.EntityOperator,
            com.fenvovex.page.ar.CashDisbursementPage,
            com.fenvovex.util.DatabaseUtil,
            com.fenvovex.util.SessionInfo" %><%--
  Cash disbursement (ar6091): the A/R transactions of a date range grouped by bank, division and
  transaction type, with the cash, discount and adjustment totals per bank and per division
  (CashDisbursementPage.setAdjustments).
--%><%
    String pageTitle = "Cash Disbursement";
    SessionInfo sessionInfo = (SessionInfo) session.getAttribute("sessionInfo");
    if (sessionInfo == null || sessionInfo.getOperator() == null) {
        response.sendRedirect(request.getContextPath() + "/login.jsp");
        return;
    }
    GenericDelegator delegator = (GenericDelegator) application.getAttribute("delegator");
%><jsp:useBean id="cashDisbursement" class="com.fenvovex.page.ar.CashDisbursementPage" scope="session"><% cashDisbursement.setDelegator(delegator); %></jsp:useBean><%
    cashDisbursement.setSessionInfo(sessionInfo);
    cashDisbursement.saveArgs(request);

    String error = null;
    List bankRows = null;
    List divisionRows = null;
    String fromDate = request.getParameter("fromDate");
    String toDate = request.getParameter("toDate");

    if ("query".equals(request.getParameter("action"))) {
        java.util.Date from = (fromDate == null) ? null : DatabaseUtil.getAsDate(fromDate.trim());
        java.util.Date to = (toDate == null) ? null : DatabaseUtil.getAsDate(toDate.trim());
        if (from == null || to == null) {
            error = "Enter the from and to dates.";
        } else {
            cashDisbursement.setInquiryMode(CashDisbursementPage.MONTHLY);
            cashDisbursement.setViewMode(CashDisbursementPage.DISTRIBUTION);
            List conditions = new LinkedList();
            conditions.add(new EntityExpr("transactionDate", EntityOperator.GREATER_THAN_EQUAL_TO, new java.sql.Date(from.getTime())));
            conditions.add(new EntityExpr("transactionDate", EntityOperator.LESS_THAN_EQUAL_TO, new java.sql.Date(to.getTime())));
            List transactions = new ArrayList(delegator.findByAnd("ArTransaction", conditions,
                    UtilMisc.toList("bankCode", "divisionCode", "transactionType")));
            cashDisbursement.clearTotals();
            cashDisbursement.setGroupFields(UtilMisc.toList("bankCode", "divisionCode", "transactionType"));
            cashDisbursement.setSummaryFields(UtilMisc.toList("amount", "discountAllowed"));
            cashDisbursement.setCurrentList(transactions);
            cashDisbursement.setGroupMap();
            if (!transactions.isEmpty()) {
                cashDisbursement.setAdjustments();
            } else {
                cashDisbursement.setDivTotalList(new ArrayList());
            }
            cashDisbursement.setReportType("cashDisbursement");
            bankRows = cashDisbursement.getSummarizedList("bankCode");
            divisionRows = cashDisbursement.getDivTotalList();
        }
    }
%><%@ include file="/WEB-INF/jspf/header.jspf" %>
<h1><%= h(pageTitle) %></h1>
<p><a href="<%= h(request.getContextPath()) %>/menu.jsp">Menu</a></p>
<% if (error != null) { %><p class="error" id="error"><%= h(error) %></p><% } %>
<form method="post" action="cashdisbursement.jsp">
  <input type="hidden" name="action" value="query">
  <table class="form">
    <tr><td>From date (MM/DD/YYYY)</td><td><input type="text" name="fromDate" value="<%= h(fromDate) %>"></td></tr>
    <tr><td>To date</td><td><input type="text" name="toDate" value="<%= h(toDate) %>"></td></tr>
    <tr><td></td><td><input type="submit" value="Inquire"></td></tr>
  </table>
</form>
<% if (bankRows != null) {
       List resultRows = bankRows;
       List resultFields = UtilMisc.toList("groupField", "amount", "discountAllowed", "adjustment");
       String reportBeanId = null; %>
<h2>By bank</h2>
<%@ include file="/WEB-INF/jspf/results.jspf" %>
<h2>By division</h2>
<table class="results" id="divisions" border="1" cellspacing="0" cellpadding="3">
<tr><th>divisionCode</th><th>amount</th><th>discountAllowed</th><th>adjustment</th></tr>
<% for (int i = 0; i < divisionRows.size(); i++) { Map m = (Map) divisionRows.get(i); %>
<tr><td><%= h(m.get("divisionCode")) %></td><td><%= h(m.get("amount")) %></td><td><%= h(m.get("discountAllowed")) %></td><td><%= h(m.get("adjustment")) %></td></tr>
<% } %>
</table>
<% } %>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
