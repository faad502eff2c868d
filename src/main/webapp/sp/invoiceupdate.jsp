<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="true"
    import="java.util.ArrayList,
            java.util.Iterator,
            java.util.List,
            java.util.Map,
            org.ofbiz.entity.GenericDelegator,
            com.fenvovex.page.sp.InvoiceUpdatePage,
            com.fenvovex.util.FeedBack,
            com.fenvovex.util.FeedBackMessage,
            com.fenvovex.util.SessionInfo" %><%--
  Invoice update, the day-end run (sp3042), on the session bean "invoiceUpdate"
  (page.sp.InvoiceUpdatePage). It takes the orders with printed invoices (status I, or D) in the
  given ranges of division, order and invoice date (option 1), or all of them (option 2): each
  becomes an invoice (InvoiceHeader/InvoiceDetail) with its A/R open item and stock movements;
  the back ordered rest stays open as a K order. The totals come back as the invoice update
  register, /rpt/invoiceUpdate.pdf (report type "invoiceUpdate"). Dates are typed as MM/DD/YYYY.
  Each run then deletes the orders left in entry status (E) over 3 days before the business date and
  releases the stock they had allocated (doPurgeInvoices).
--%><%
    String pageTitle = "Invoice Update";
    SessionInfo sessionInfo = (SessionInfo) session.getAttribute("sessionInfo");
    if (sessionInfo == null || sessionInfo.getOperator() == null) {
        response.sendRedirect(request.getContextPath() + "/login.jsp");
        return;
    }
    GenericDelegator delegator = (GenericDelegator) application.getAttribute("delegator");
%><jsp:useBean id="invoiceUpdate" class="com.fenvovex.page.sp.InvoiceUpdatePage" scope="session"><%
    invoiceUpdate.setDelegator(delegator);
    invoiceUpdate.setSessionInfo(sessionInfo);
%></jsp:useBean><%
    invoiceUpdate.saveArgs(request);

    List errors = new ArrayList();
    String info = null;
    List resultRows = null;
    List resultFields = null;
    String reportBeanId = null;

    if ("update".equals(request.getParameter("action"))) {
        invoiceUpdate.setUpdateOption(request.getParameter("updateOption"));
        if (invoiceUpdate.getUpdateOption() == 1) {
            String[] dates = {"startDate", "endDate"};
            for (int i = 0; i < dates.length; i++) {
                String v = request.getParameter(dates[i]);
                if (v != null && v.trim().length() > 0 && com.fenvovex.util.DatabaseUtil.getAsDate(v.trim()) == null) {
                    errors.add(dates[i] + " is not a date (MM/DD/YYYY).");
                }
            }
        }
        if (errors.isEmpty()) {
            invoiceUpdate.setStartDate(request.getParameter("startDate"));
            invoiceUpdate.setEndDate(request.getParameter("endDate"));
            invoiceUpdate.setStartOrder(request.getParameter("startOrder"));
            invoiceUpdate.setEndOrder(request.getParameter("endOrder"));
            invoiceUpdate.setStartDivision(request.getParameter("startDivision"));
            invoiceUpdate.setEndDivision(request.getParameter("endDivision"));
            FeedBack feedBack = new FeedBack();
            invoiceUpdate.checkDates(feedBack);
            invoiceUpdate.checkDivisions(feedBack);
            invoiceUpdate.checkOrders(feedBack);
            for (Iterator it = feedBack.getHeaderMessages().iterator(); it.hasNext(); ) {
                FeedBackMessage m = (FeedBackMessage) it.next();
                errors.add(invoiceUpdate.getLocalizationUtils().getMessage(m.getMessageKey()));
            }
        }
        if (errors.isEmpty()) {
            invoiceUpdate.getLogMsgList().clear();
            invoiceUpdate.doInvoiceUpdate();
            invoiceUpdate.doPurgeInvoices();
            invoiceUpdate.setReportFile();
            invoiceUpdate.setMode(InvoiceUpdatePage.RESULTS_MODE);
            Map totals = invoiceUpdate.getTotals();
            info = invoiceUpdate.getHeaderListSize() + " orders selected, "
                    + (totals.get("updated") == null ? "0" : totals.get("updated").toString()) + " updated.";
            resultRows = new ArrayList();
            resultRows.add(totals);
            resultFields = new ArrayList();
            String[] fields = {"updated", "invoices", "creditMemos", "debitMemos", "cashSales", "merchandiseAmount",
                    "lineDiscountAmount", "otherCharges", "freightAmount", "tax", "netArAmount", "cost", "grossProfit"};
            for (int i = 0; i < fields.length; i++) {
                resultFields.add(fields[i]);
            }
            reportBeanId = "invoiceUpdate";
        }
    } else {
        invoiceUpdate.setMode(InvoiceUpdatePage.DETAIL_MODE);
    }
%><%@ include file="/WEB-INF/jspf/header.jspf" %>
<h1><%= h(pageTitle) %></h1>
<p><a href="<%= h(request.getContextPath()) %>/menu.jsp">Menu</a></p>
<% for (int i = 0; i < errors.size(); i++) { %><p class="error"><%= h(errors.get(i)) %></p><% } %>
<% if (info != null) { %><p class="info" id="info"><%= h(info) %></p><% } %>
<form method="post" action="invoiceupdate.jsp">
  <input type="hidden" name="action" value="update">
  <table class="form">
    <tr><td>Orders</td><td><label><input type="radio" name="updateOption" value="1"<%= invoiceUpdate.getUpdateOption() == 1 ? " checked" : "" %>> in the ranges below</label>
      <label><input type="radio" name="updateOption" value="2"<%= invoiceUpdate.getUpdateOption() == 2 ? " checked" : "" %>> all</label></td></tr>
    <tr><td>Division from / to</td><td><input type="text" name="startDivision" value="<%= h(invoiceUpdate.getStartDivision()) %>">
      <input type="text" name="endDivision" value="<%= h(invoiceUpdate.getEndDivision()) %>"></td></tr>
    <tr><td>Order from / to</td><td><input type="text" name="startOrder" value="<%= h(invoiceUpdate.getStartOrder()) %>">
      <input type="text" name="endOrder" value="<%= h(invoiceUpdate.getEndOrder()) %>"></td></tr>
    <tr><td>Invoice date from / to</td><td><input type="text" name="startDate" value="<%= h(invoiceUpdate.getStartDateAsString()) %>">
      <input type="text" name="endDate" value="<%= h(invoiceUpdate.getEndDateAsString()) %>"></td></tr>
    <tr><td></td><td><input type="submit" value="Run invoice update"></td></tr>
  </table>
</form>
<% if (reportBeanId != null) { %>
<h2>Invoice update register</h2>
<%@ include file="/WEB-INF/jspf/results.jspf" %>
<%
        List logs = invoiceUpdate.getLogMsgList();
        for (int i = 0; i < logs.size(); i++) {
%><p class="log"><%= h(logs.get(i)) %></p>
<%      }
    } %>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
