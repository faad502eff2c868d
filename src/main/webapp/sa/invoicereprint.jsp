<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="true"
    import="java.util.ArrayList,
            java.util.List,
            org.ofbiz.base.util.UtilMisc,
            org.ofbiz.entity.GenericDelegator,
            com.fenvovex.page.InvoiceReport,
            com.fenvovex.rules.InvoiceHeaderValue,
            com.fenvovex.util.SessionInfo" %><%--
  Historical invoice reprint, reached from the order inquiry (sa/orderinquiry.jsp) on history
  invoices: the invoice (InvoiceHeader by division and invoice) is printed again in the format of
  the first hard-copy multi-page setting (else invoicemasterLaser), marked as a reprint, through
  /rpt/invoiceReprint.pdf. Reports are filed under report type "invoiceReprint".
--%><%
    String pageTitle = "Invoice Reprint";
    SessionInfo sessionInfo = (SessionInfo) session.getAttribute("sessionInfo");
    if (sessionInfo == null || sessionInfo.getOperator() == null) {
        response.sendRedirect(request.getContextPath() + "/login.jsp");
        return;
    }
    GenericDelegator delegator = (GenericDelegator) application.getAttribute("delegator");
%><jsp:useBean id="invoiceReprint" class="com.fenvovex.page.InvoiceReport" scope="session"><% invoiceReprint.setDelegator(delegator); %></jsp:useBean><%
    invoiceReprint.setSessionInfo(sessionInfo);
    invoiceReprint.saveArgs(request);

    String divisionCode = request.getParameter("divisionCode");
    divisionCode = (divisionCode == null) ? "" : divisionCode.trim().toUpperCase();
    String invoiceCode = request.getParameter("invoiceCode");
    invoiceCode = (invoiceCode == null) ? "" : invoiceCode.trim().toUpperCase();
    String error = null;
    List resultRows = null;
    List resultFields = new ArrayList();
    String reportBeanId = null;
    InvoiceHeaderValue invoice = null;

    if ("print".equals(request.getParameter("action"))) {
        invoice = (InvoiceHeaderValue) delegator.findByPrimaryKey("InvoiceHeader",
                UtilMisc.toMap("divisionCode", divisionCode, "invoiceCode", invoiceCode));
        if (invoice == null) {
            error = "Invoice " + divisionCode + "-" + invoiceCode + " not found.";
        } else {
            invoiceReprint.setCurrentInvoice(invoice);
        }
        if (invoice != null && invoiceReprint.getMultiPageValue() == null) {
            error = "No layout for report type invoiceReprint: add one in multi-page print set-up (fm/multipage.jsp).";
            invoice = null;
        } else if (invoice != null) {
            invoiceReprint.setFormatFromMultipage(true);
        }
        if (invoice != null && invoiceReprint.getReportFileName() == null) {
            error = "The invoiceReprint layout names no report design (argument REPORT_DEF).";
            invoice = null;
        } else if (invoice != null) {
            invoiceReprint.setCurrentList(new ArrayList());
            resultRows = invoiceReprint.getCurrentList();
            resultFields.add("lineNumber"); resultFields.add("itemCode"); resultFields.add("itemDescription");
            resultFields.add("quantity"); resultFields.add("unitPrice"); resultFields.add("extendedPrice");
            reportBeanId = "invoiceReprint";
        }
    }
%><%@ include file="/WEB-INF/jspf/header.jspf" %>
<h1><%= h(pageTitle) %></h1>
<p><a href="<%= h(request.getContextPath()) %>/menu.jsp">Menu</a> |
<a href="orderinquiry.jsp">Order inquiry</a></p>
<% if (error != null) { %><p class="error" id="error"><%= h(error) %></p><% } %>
<form method="post" action="invoicereprint.jsp">
  <input type="hidden" name="action" value="print">
  <table class="form">
    <tr><td>Division</td><td><input type="text" name="divisionCode" value="<%= h(divisionCode) %>"></td></tr>
    <tr><td>Invoice</td><td><input type="text" name="invoiceCode" value="<%= h(invoiceCode) %>"></td></tr>
    <tr><td></td><td><input type="submit" value="Reprint"></td></tr>
  </table>
</form>
<% if (invoice != null) { %>
<h2 id="title"><%= h(invoiceReprint.getDocumentTitle()) %> <%= h(invoice.getString("divisionCode")) %>-<%= h(invoice.getString("invoiceCode")) %></h2>
<p>Customer <%= h(invoice.getString("customerCode")) %>, order <%= h(invoice.getString("orderCode")) %>, invoice date <%= h(invoice.get("invoiceDate")) %></p>
<%@ include file="/WEB-INF/jspf/results.jspf" %>
<% } %>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
