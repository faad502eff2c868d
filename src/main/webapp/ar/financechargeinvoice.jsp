<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="true"
    import="java.util.ArrayList,
            java.util.LinkedList,
            java.util.List,
            java.util.Map,
            org.ofbiz.base.util.UtilMisc,
            org.ofbiz.entity.GenericDelegator,
            org.ofbiz.entity.condition.EntityExpr,
            org.ofbiz.entity.condition.EntityOperator,
            com.fenvovex.page.ar.FinanceChargeInvoicePage,
            com.fenvovex.rules.ArOpenItemValue,
            com.fenvovex.rules.ReportInfoValue,
            com.fenvovex.util.SessionInfo" %><%--
  Finance charge invoices (ar3030, web-only). Prints one finance charge invoice (report type
  financeChargePrint) for each finance charge open item (account type "F") of a reference, for a
  customer range and division, as one report batch; each invoice opens from the stored report.
--%><%
    String pageTitle = "Finance Charge Invoices";
    SessionInfo sessionInfo = (SessionInfo) session.getAttribute("sessionInfo");
    if (sessionInfo == null || sessionInfo.getOperator() == null) {
        response.sendRedirect(request.getContextPath() + "/login.jsp");
        return;
    }
    GenericDelegator delegator = (GenericDelegator) application.getAttribute("delegator");
%><jsp:useBean id="financeChargeInvoice" class="com.fenvovex.page.ar.FinanceChargeInvoicePage" scope="session"><% financeChargeInvoice.setDelegator(delegator); %></jsp:useBean><%
    financeChargeInvoice.setSessionInfo(sessionInfo);
    financeChargeInvoice.saveArgs(request);

    String error = null;
    String reference = request.getParameter("reference");
    reference = (reference == null) ? "" : reference.trim().toUpperCase();
    String startCustomer = request.getParameter("startCustomer");
    startCustomer = (startCustomer == null) ? "" : startCustomer.trim().toUpperCase();
    String endCustomer = request.getParameter("endCustomer");
    endCustomer = (endCustomer == null) ? "" : endCustomer.trim().toUpperCase();
    String divisionCode = request.getParameter("divisionCode");
    divisionCode = (divisionCode == null) ? "" : divisionCode.trim();

    if (request.getParameter("action") == null) {
        financeChargeInvoice.setMode(FinanceChargeInvoicePage.QUERY_MODE);
    } else if (reference.length() == 0) {
        error = "Enter the finance charge reference.";
    } else {
        financeChargeInvoice.setInvoiceDate(request.getParameter("invoiceDate"));
        financeChargeInvoice.setDocumentOption(FinanceChargeInvoicePage.INVOICE);
        List conditions = new LinkedList();
        conditions.add(new EntityExpr("accountType", EntityOperator.EQUALS, "F"));
        conditions.add(new EntityExpr("reference", EntityOperator.EQUALS, reference));
        if (startCustomer.length() > 0) {
            conditions.add(new EntityExpr("customerCode", EntityOperator.GREATER_THAN_EQUAL_TO, startCustomer));
        }
        if (endCustomer.length() > 0) {
            conditions.add(new EntityExpr("customerCode", EntityOperator.LESS_THAN_EQUAL_TO, endCustomer));
        }
        if (divisionCode.length() > 0) {
            conditions.add(new EntityExpr("divisionCode", EntityOperator.EQUALS, divisionCode));
        }
        List charges = delegator.findByAnd("ArOpenItemView", conditions, UtilMisc.toList("customerCode", "divisionCode"));
        if (charges.isEmpty()) {
            error = "No finance charges " + reference + " to print.";
        } else {
            financeChargeInvoice.setHeaderList(charges);
            try {
                financeChargeInvoice.processOrders();
                financeChargeInvoice.setMode(FinanceChargeInvoicePage.RESULTS_MODE);
            } catch (IllegalStateException e) {
                error = "The invoices were not printed: " + e.getMessage() + " (see the printer assignments).";
            }
        }
    }
    java.text.SimpleDateFormat mdy = new java.text.SimpleDateFormat("MM/dd/yyyy");
%><%@ include file="/WEB-INF/jspf/header.jspf" %>
<h1><%= h(pageTitle) %></h1>
<p><a href="<%= h(request.getContextPath()) %>/menu.jsp">Menu</a></p>
<% if (error != null) { %><p class="error" id="error"><%= h(error) %></p><% } %>
<form method="post" action="financechargeinvoice.jsp">
  <input type="hidden" name="action" value="print">
  <table class="form">
    <tr><td>Finance charge reference</td><td><input type="text" name="reference" value="<%= h(reference) %>"></td></tr>
    <tr><td>Invoice date</td><td><input type="text" name="invoiceDate"></td></tr>
    <tr><td>Start customer</td><td><input type="text" name="startCustomer" value="<%= h(startCustomer) %>"></td></tr>
    <tr><td>End customer</td><td><input type="text" name="endCustomer" value="<%= h(endCustomer) %>"></td></tr>
    <tr><td>Division (blank: all)</td><td><input type="text" name="divisionCode" value="<%= h(divisionCode) %>"></td></tr>
    <tr><td></td><td><input type="submit" value="Print invoices"></td></tr>
  </table>
</form>
<% if (error == null && financeChargeInvoice.getResultsMode()) {
       List printed = financeChargeInvoice.getReportComboList(); %>
<p>Batch <span id="batch"><%= h(financeChargeInvoice.get("resultBatch")) %></span>:
  <span id="count"><%= printed.size() %></span> invoices dated <%= h(mdy.format(financeChargeInvoice.getInvoiceDate())) %>.</p>
<table class="results" id="results" border="1" cellspacing="0" cellpadding="3">
<tr><th>customerCode</th><th>divisionCode</th><th>reference</th><th>balance</th><th>invoice</th></tr>
<% for (int i = 0; i < printed.size(); i++) {
       Map element = (Map) printed.get(i);
       ArOpenItemValue hdr = (ArOpenItemValue) element.get("header");
       ReportInfoValue info = (ReportInfoValue) element.get("reportInfo"); %>
<tr><td><%= h(hdr.getString("customerCode")) %></td><td><%= h(hdr.getString("divisionCode")) %></td>
  <td><%= h(hdr.getString("reference")) %></td><td><%= h(hdr.get("balance")) %></td>
  <td><% if (info != null) { %><a href="<%= h(request.getContextPath()) %>/rpt/<%= h(info.getString("reportSequence")) %>.pdf?existingReport=true">PDF</a><% } %></td></tr>
<% } %>
</table>
<% } %>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
