<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="true"
    import="java.util.LinkedList,
            java.util.List,
            org.ofbiz.base.util.UtilMisc,
            org.ofbiz.entity.GenericDelegator,
            org.ofbiz.entity.condition.EntityExpr,
            org.ofbiz.entity.condition.EntityOperator,
            com.fenvovex.page.sp.CashTransactionPurge,
            com.fenvovex.util.DatabaseUtil,
            com.fenvovex.util.SessionInfo" %><%--
  Cash transaction purge (sp3020), on the session bean "cashTransactionPurge"
  (page.sp.CashTransactionPurge): the order payments (CreditTransaction) paid on or before
  throughDate (MM/dd/yy; blank: all), only those already on a daily deposit report when
  reportedOnly is Y, are removed when their sales order no longer exists
  (purgeCashTransactionList). Parameters (POST): throughDate, reportedOnly.
--%><%
    String pageTitle = "Cash Transaction Purge";
    SessionInfo sessionInfo = (SessionInfo) session.getAttribute("sessionInfo");
    if (sessionInfo == null || sessionInfo.getOperator() == null) {
        response.sendRedirect(request.getContextPath() + "/login.jsp");
        return;
    }
    GenericDelegator delegator = (GenericDelegator) application.getAttribute("delegator");
%><jsp:useBean id="cashTransactionPurge" class="com.fenvovex.page.sp.CashTransactionPurge" scope="session"/><%
    cashTransactionPurge.setDelegator(delegator);
    cashTransactionPurge.setSessionInfo(sessionInfo);
    cashTransactionPurge.saveArgs(request);
    String throughDate = request.getParameter("throughDate");
    throughDate = (throughDate == null) ? "" : throughDate.trim();
    boolean reportedOnly = !"N".equals(request.getParameter("reportedOnly"));

    String error = null;
    String info = null;
    if ("POST".equalsIgnoreCase(request.getMethod())) {
        List conditions = new LinkedList();
        if (throughDate.length() > 0) {
            java.util.Date d = DatabaseUtil.getAsDate(throughDate);
            if (d == null) {
                error = "Enter the date as MM/dd/yy.";
            } else {
                conditions.add(new EntityExpr("paymentDate", EntityOperator.LESS_THAN_EQUAL_TO, new java.sql.Date(d.getTime())));
            }
        }
        if (reportedOnly) {
            conditions.add(new EntityExpr("cashSalesReportFlag", EntityOperator.EQUALS, "Y"));
        }
        if (error == null) {
            List transactions = delegator.findByAnd("CreditTransaction", conditions, UtilMisc.toList("divisionCode", "orderCode", "transactionCode"));
            int purged = cashTransactionPurge.purgeCashTransactionList(transactions);
            cashTransactionPurge.setMode(CashTransactionPurge.RESULTS_MODE);
            info = purged + " of " + transactions.size() + " cash transactions purged.";
        }
    } else {
        cashTransactionPurge.setMode(CashTransactionPurge.DETAIL_MODE);
    }
%><%@ include file="/WEB-INF/jspf/header.jspf" %>
<h1>Cash Transaction Purge</h1>
<p><a href="<%= h(request.getContextPath()) %>/menu.jsp">Menu</a></p>
<% if (error != null) { %><p class="error" id="error"><%= h(error) %></p><% } %>
<% if (info != null) { %><p class="info" id="info"><%= h(info) %></p><% } %>
<p>Removes the payments whose sales order no longer exists.</p>
<form method="post" action="cashtransactionpurge.jsp">
  <table class="form">
    <tr><td>Paid on or before (MM/dd/yy, blank: all)</td><td><input type="text" name="throughDate" value="<%= h(throughDate) %>"></td></tr>
    <tr><td>Only payments on a daily deposit report</td><td><select name="reportedOnly"><option>Y</option><option<%= reportedOnly ? "" : " selected" %>>N</option></select></td></tr>
    <tr><td></td><td><input type="submit" value="Purge"></td></tr>
  </table>
</form>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
