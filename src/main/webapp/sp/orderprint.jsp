<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="true"
    import="java.util.ArrayList,
            java.util.Iterator,
            java.util.List,
            java.util.Map,
            org.ofbiz.entity.GenericDelegator,
            org.ofbiz.entity.condition.EntityExpr,
            org.ofbiz.entity.condition.EntityOperator,
            com.fenvovex.page.sp.OrderPrintPage,
            com.fenvovex.rules.OrderOrInvoiceHeaderValue,
            com.fenvovex.util.FeedBack,
            com.fenvovex.util.FeedBackMessage,
            com.fenvovex.util.SessionInfo" %><%--
  Invoice print (sp6040, ?mode=I) and shipping paper print (sp6020, ?mode=S), on the session bean
  "orderPrint" (page.sp.OrderPrintPage). The orders of one division in an order range are printed:
  shipping papers for orders waiting to ship (status W), invoices for orders waiting, shipped or with
  printed shipping papers (W, P, S); a reprint takes the printed ones (shipping papers P, S; invoices
  I). Printing a shipping paper marks the order P; printing an invoice gives it its invoice number
  and date and marks it I. Without a printer code the documents go to the report queue only. The
  document of the last printed order is shown as PDF through /rpt/orderPrint.pdf. Reports are filed
  under report types "shipperPrint" and "invoicePrint". Where SALES ORDER OPTIONS has the invoice
  (shipping paper) e-mailed or faxed, each printed order links to the e-mail or fax queue's new
  message with its stored document.
--%><%
    SessionInfo sessionInfo = (SessionInfo) session.getAttribute("sessionInfo");
    if (sessionInfo == null || sessionInfo.getOperator() == null) {
        response.sendRedirect(request.getContextPath() + "/login.jsp");
        return;
    }
    GenericDelegator delegator = (GenericDelegator) application.getAttribute("delegator");
%><jsp:useBean id="orderPrint" class="com.fenvovex.page.sp.OrderPrintPage" scope="session"><% orderPrint.setDelegator(delegator); %></jsp:useBean><%
    orderPrint.setSessionInfo(sessionInfo);
    orderPrint.saveArgs(request);
    String mode = request.getParameter("mode");
    if (mode != null && mode.matches("[IS]")) {
        session.setAttribute("orderPrintMode", mode);
    }
    mode = (String) session.getAttribute("orderPrintMode");
    if (mode == null) {
        mode = OrderPrintPage.INVOICE;
    }
    boolean invoice = mode.equals(OrderPrintPage.INVOICE);
    String pageTitle = invoice ? "Invoice Print" : "Shipping Paper Print";

    String divisionCode = request.getParameter("divisionCode");
    divisionCode = (divisionCode == null) ? "" : divisionCode.trim().toUpperCase();
    String startOrder = request.getParameter("startOrder");
    startOrder = (startOrder == null) ? "" : startOrder.trim().toUpperCase();
    String endOrder = request.getParameter("endOrder");
    endOrder = (endOrder == null || endOrder.trim().length() == 0) ? startOrder : endOrder.trim().toUpperCase();
    String invoiceDate = request.getParameter("invoiceDate");
    invoiceDate = (invoiceDate == null) ? "" : invoiceDate.trim();
    String printerCode = request.getParameter("printerCode");
    printerCode = (printerCode == null || printerCode.trim().length() == 0) ? null : printerCode.trim();
    boolean reprint = "Y".equals(request.getParameter("reprint"));

    List errors = new ArrayList();
    List printed = new ArrayList();
    List sendCopies = new ArrayList();
    List resultRows = null;
    List resultFields = null;
    String reportBeanId = null;

    if ("print".equals(request.getParameter("action"))) {
        if (divisionCode.length() == 0) {
            errors.add("Enter the division.");
        }
        if (startOrder.length() == 0) {
            errors.add("Enter the order (or the first order of the range).");
        }
        if (errors.isEmpty()) {
            List status = new ArrayList();
            if (invoice) {
                if (reprint) {
                    status.add("I");
                } else {
                    status.add("W"); status.add("P"); status.add("S");
                }
            } else {
                if (reprint) {
                    status.add("P"); status.add("S");
                } else {
                    status.add("W");
                }
            }
            List conditions = new ArrayList();
            conditions.add(new EntityExpr("divisionCode", EntityOperator.EQUALS, divisionCode));
            conditions.add(new EntityExpr("orderCode", EntityOperator.GREATER_THAN_EQUAL_TO, startOrder));
            conditions.add(new EntityExpr("orderCode", EntityOperator.LESS_THAN_EQUAL_TO, endOrder));
            conditions.add(new EntityExpr("orderType", EntityOperator.NOT_EQUAL, "Q"));
            conditions.add(new EntityExpr("status", EntityOperator.IN, status));
            List orderBy = new ArrayList();
            orderBy.add("orderCode");
            List headers = delegator.findByAnd("SalesOrderHeader", conditions, orderBy);
            if (headers.isEmpty()) {
                errors.add("No orders to print in " + divisionCode + " " + startOrder + " - " + endOrder + ".");
            } else {
                orderPrint.setDocumentOption(mode);
                orderPrint.setReprintOption(reprint ? "Y" : "N");
                orderPrint.setInvoiceDate(invoiceDate);
                orderPrint.setPrinterCode(printerCode);
                orderPrint.theList(headers);
                // one batch for the run, each order's batch of several layouts under it, as processOrders makes it
                orderPrint.setClearMultiPageList();
                orderPrint.setParentBatchCode(0L);
                orderPrint.setBatchReferenceOne("");
                orderPrint.setBatchReferenceTwo("");
                orderPrint.setBatchReferenceThree(headers.size() + " Docs");
                orderPrint.setBatchRun(true);
                for (int i = 0; i < headers.size(); i++) {
                    OrderOrInvoiceHeaderValue hdr = (OrderOrInvoiceHeaderValue) headers.get(i);
                    try {
                        orderPrint.setHeader(hdr);
                        orderPrint.setPrintMultiPage();
                        orderPrint.processAndPrintOrder(printerCode == null);
                        printed.add(hdr);
                        %><%@ include file="/WEB-INF/jspf/sendcopies.jspf" %><%
                    } catch (Exception e) {
                        errors.add("Order " + hdr.getString("divisionCode") + "-" + hdr.getString("orderCode")
                                + " not printed: " + e.getMessage());
                    }
                    if (i < headers.size() - 1) {
                        orderPrint.incrementReportFileSequence();
                    }
                }
                orderPrint.setBatchRun(false);
                orderPrint.setMode(OrderPrintPage.RESULTS_MODE);
                if (!printed.isEmpty()) {
                    resultRows = printed;
                    resultFields = new ArrayList();
                    resultFields.add("divisionCode"); resultFields.add("orderCode"); resultFields.add("invoiceCode");
                    resultFields.add("customerCode"); resultFields.add("status"); resultFields.add("invoiceDate");
                    resultFields.add("orderValue");
                    reportBeanId = "orderPrint";
                }
            }
        }
    }
%><%@ include file="/WEB-INF/jspf/header.jspf" %>
<h1><%= h(pageTitle) %></h1>
<p><a href="<%= h(request.getContextPath()) %>/menu.jsp">Menu</a></p>
<% for (int i = 0; i < errors.size(); i++) { %><p class="error"><%= h(errors.get(i)) %></p><% } %>
<form method="post" action="orderprint.jsp">
  <input type="hidden" name="action" value="print">
  <input type="hidden" name="mode" value="<%= h(mode) %>">
  <table class="form">
    <tr><td>Division</td><td><input type="text" name="divisionCode" value="<%= h(divisionCode) %>"></td></tr>
    <tr><td>Order (first of the range)</td><td><input type="text" name="startOrder" value="<%= h(startOrder) %>"></td></tr>
    <tr><td>Last order (blank: the same)</td><td><input type="text" name="endOrder" value="<%= h(endOrder) %>"></td></tr>
<% if (invoice) { %>    <tr><td>Invoice date (MM/DD/YYYY, blank: business date)</td><td><input type="text" name="invoiceDate" value="<%= h(invoiceDate) %>"></td></tr>
<% } %>    <tr><td>Reprint</td><td><input type="checkbox" name="reprint" value="Y"<%= reprint ? " checked" : "" %>></td></tr>
    <tr><td>Printer (blank: report queue only)</td><td><input type="text" name="printerCode" value="<%= h(printerCode) %>"></td></tr>
    <tr><td></td><td><input type="submit" value="Print"></td></tr>
  </table>
</form>
<% if (reportBeanId != null) { %>
<h2>Printed</h2>
<%@ include file="/WEB-INF/jspf/results.jspf" %>
<% for (int i = 0; i < sendCopies.size(); i++) { String[] copy = (String[]) sendCopies.get(i); %>
<p class="sendCopy"><a href="<%= h(request.getContextPath() + copy[2]) %>">Send order <%= h(copy[1]) %> by <%= h(copy[0]) %></a></p>
<% } %>
<% } %>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
