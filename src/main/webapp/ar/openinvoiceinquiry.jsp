<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="true"
    import="java.util.ArrayList,
            java.util.LinkedList,
            java.util.List,
            org.ofbiz.entity.GenericDelegator,
            com.fenvovex.page.ar.OpenInvoiceInquiryPage,
            com.fenvovex.rules.BaseValue,
            com.fenvovex.util.DatabaseUtil,
            com.fenvovex.util.SessionInfo" %><%--
  Open invoice inquiry (ar5010): open items (ArOpenItemView, with the customer's name) by customer,
  invoice reference and division, with the balance total; choosing a line shows its A/R
  transactions (setCurrentRecord, setTransactionList).
--%><%
    String pageTitle = "Open Invoice Inquiry";
    SessionInfo sessionInfo = (SessionInfo) session.getAttribute("sessionInfo");
    if (sessionInfo == null || sessionInfo.getOperator() == null) {
        response.sendRedirect(request.getContextPath() + "/login.jsp");
        return;
    }
    GenericDelegator delegator = (GenericDelegator) application.getAttribute("delegator");
%><jsp:useBean id="openInvoiceInquiry" class="com.fenvovex.page.ar.OpenInvoiceInquiryPage" scope="session"><% openInvoiceInquiry.setDelegator(delegator); %></jsp:useBean><%
    openInvoiceInquiry.setSessionInfo(sessionInfo);
    openInvoiceInquiry.saveArgs(request);

    String action = request.getParameter("action");
    String error = null;
    List resultRows = null;
    List resultFields = new ArrayList();
    String reportBeanId = null;

    if (action == null) {
        openInvoiceInquiry.setMode(OpenInvoiceInquiryPage.DETAIL_MODE);
    } else if ("query".equals(action)) {
        DatabaseUtil dbUtil = openInvoiceInquiry.getDatabaseUtil();
        List conditions = new LinkedList();
        dbUtil.addToConditionString("ArOpenItem", "customerCode", upper(request.getParameter("customerCode")), conditions, false, true, true);
        dbUtil.addToConditionString("ArOpenItem", "reference", upper(request.getParameter("reference")), conditions, false, true, true);
        dbUtil.addToConditionString("ArOpenItem", "divisionCode", upper(request.getParameter("divisionCode")), conditions, false, true, true);
        if (conditions.isEmpty()) {
            error = "Enter a customer, an invoice or a division.";
        } else {
            List orderBy = new LinkedList();
            orderBy.add("customerCode");
            orderBy.add("divisionCode");
            orderBy.add("reference");
            openInvoiceInquiry.setCurrentList(delegator.findByAnd("ArOpenItemView", conditions, orderBy));
            openInvoiceInquiry.clearTotals();
            List l = openInvoiceInquiry.getCurrentList();
            for (int i = 0; i < l.size(); i++) {
                BaseValue v = (BaseValue) l.get(i);
                openInvoiceInquiry.addToTotal("balance", v.getAsDouble("balance"));
                openInvoiceInquiry.addToTotal("invoiceAmount", v.getAsDouble("invoiceAmount"));
            }
            openInvoiceInquiry.setMode(OpenInvoiceInquiryPage.RESULTS_MODE);
        }
    } else if ("back".equals(action) && openInvoiceInquiry.getTransactionMode()) {
        openInvoiceInquiry.setMode(OpenInvoiceInquiryPage.RESULTS_MODE);
    } else if ("transactions".equals(action) && openInvoiceInquiry.getListSize() > 0) {
        int line = Integer.parseInt(request.getParameter("line"));
        if (line >= 0 && line < openInvoiceInquiry.getListSize()) {
            openInvoiceInquiry.setCurrentRecord(line);
            openInvoiceInquiry.setTransactionList();
            openInvoiceInquiry.setMode(OpenInvoiceInquiryPage.TRANSACTION_MODE);
        }
    }
    String base = request.getContextPath() + "/ar/openinvoiceinquiry.jsp";
%><%!
    /** Codes are kept in upper case. */
    static String upper(String s) {
        return s == null ? null : s.toUpperCase();
    }
%><%@ include file="/WEB-INF/jspf/header.jspf" %>
<h1><%= h(pageTitle) %></h1>
<p><a href="<%= h(request.getContextPath()) %>/menu.jsp">Menu</a></p>
<% if (error != null) { %><p class="error" id="error"><%= h(error) %></p><% } %>
<form method="post" action="openinvoiceinquiry.jsp">
  <input type="hidden" name="action" value="query">
  <table class="form">
    <tr><td>Customer</td><td><input type="text" name="customerCode"></td></tr>
    <tr><td>Invoice</td><td><input type="text" name="reference"></td></tr>
    <tr><td>Division</td><td><input type="text" name="divisionCode"></td></tr>
    <tr><td></td><td><input type="submit" value="Inquire"></td></tr>
  </table>
</form>
<% if (openInvoiceInquiry.getResultsMode()) {
       List l = openInvoiceInquiry.getCurrentList(); %>
<% if (l.isEmpty()) { %><p id="noRecords">No records.</p><% } else { %>
<table class="results" id="results" border="1" cellspacing="0" cellpadding="3">
  <tr><th>Customer</th><th>Name</th><th>Division</th><th>Invoice</th><th>Type</th><th>Date</th><th>Amount</th><th>Balance</th><th></th></tr>
  <% for (int i = 0; i < l.size(); i++) { BaseValue v = (BaseValue) l.get(i); %>
  <tr><td><%= h(v.getString("customerCode")) %></td><td><%= h(v.getString("name1")) %></td><td><%= h(v.getString("divisionCode")) %></td>
      <td><%= h(v.getString("reference")) %></td><td><%= h(v.getString("accountType")) %></td><td><%= h(v.get("transactionDate")) %></td>
      <td><%= h(v.get("invoiceAmount")) %></td><td><%= h(v.get("balance")) %></td>
      <td><a href="<%= h(base) %>?action=transactions&amp;line=<%= i %>">Transactions</a></td></tr>
  <% } %>
</table>
<p><%= l.size() %> records. Total balance <span id="totalBalance"><%= h(openInvoiceInquiry.getTotals().get("balance")) %></span></p>
<% } } %>
<% if (openInvoiceInquiry.getTransactionMode()) {
       BaseValue r = openInvoiceInquiry.getCurrentRecord();
       resultRows = openInvoiceInquiry.getTransactionList();
       resultFields.add("transactionDate"); resultFields.add("transactionType"); resultFields.add("transactionReferenceNumber");
       resultFields.add("amount"); resultFields.add("discountAllowed"); %>
<h2>Transactions of <%= h(r.getString("customerCode")) %> <%= h(r.getString("divisionCode")) %>-<%= h(r.getString("reference")) %></h2>
<%@ include file="/WEB-INF/jspf/results.jspf" %>
<p><a href="<%= h(base) %>?action=back">Back</a></p>
<% } %>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
