<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="true"
    import="java.util.ArrayList,
            java.util.List,
            org.ofbiz.base.util.UtilMisc,
            org.ofbiz.entity.GenericDelegator,
            com.fenvovex.page.sop.SopDefaultsPage,
            com.fenvovex.page.sop.SopPage,
            com.fenvovex.page.sp.OrderPrintPage,
            com.fenvovex.rules.OrderOrInvoiceHeaderValue,
            com.fenvovex.rules.SalesOrderHeaderValue,
            com.fenvovex.util.SalesOrderUtil,
            com.fenvovex.util.SessionInfo" %><%--
  Quote entry (qp1020). A quote is a sales order of order type Q, entered on the session bean
  "sopPage" (page.sop.SopPage) of order entry. Actions (parameter "action"):
    new    start a quote: divisionCode, customerCode, warehouseCode (blank: the operator's), poNumber,
           jobCode; the header gets the division's next quotation number, its expiry in invoiceDate
           (today plus the quote control's days to expire) and affects no inventory; the quote is
           registered as being changed and order entry (sop/sop.jsp) opens on it for its lines and
           for saving it
    print  print quote orderCode of divisionCode (quotemasterText, report type quotePrint; the
           quote is marked P), shown as PDF through /rpt/quotePrint.pdf
  The quotes of the division (divisionCode, blank: the operator's) are listed.
--%><%!
    static String text(javax.servlet.http.HttpServletRequest request, String name) {
        String v = request.getParameter(name);
        return (v == null) ? "" : v.trim();
    }
%><%
    String pageTitle = "Quote Entry";
    SessionInfo sessionInfo = (SessionInfo) session.getAttribute("sessionInfo");
    if (sessionInfo == null || sessionInfo.getOperator() == null) {
        response.sendRedirect(request.getContextPath() + "/login.jsp");
        return;
    }
    GenericDelegator delegator = (GenericDelegator) application.getAttribute("delegator");
%><jsp:useBean id="quotePrint" class="com.fenvovex.page.sp.OrderPrintPage" scope="session"><% quotePrint.setDelegator(delegator); %></jsp:useBean><%
    quotePrint.setSessionInfo(sessionInfo);
    String action = text(request, "action");
    String divisionCode = text(request, "divisionCode").toUpperCase();
    if (divisionCode.length() == 0) {
        divisionCode = sessionInfo.getOperator().getString("divisionCode");
    }
    List errors = new ArrayList();
    String info = null;
    String reportBeanId = null;

    if (action.equals("new")) {
        SopPage current = (SopPage) session.getAttribute("sopPage");
        if (current != null && current.getCurrentValue() != null) {
            current.freeDirtyOrder();
        }
        SopPage sopPage = new SopPage();
        sopPage.setDelegator(delegator);
        sopPage.setSessionInfo(sessionInfo);
        sopPage.setOperator(sessionInfo.getOperator());
        sopPage.saveArgs(request);
        SopDefaultsPage defaults = new SopDefaultsPage();
        defaults.setDelegator(delegator);
        defaults.setSessionInfo(sessionInfo);
        defaults.setOperator(sessionInfo.getOperator());
        defaults.setDivisionCode(divisionCode);
        if (text(request, "warehouseCode").length() > 0) {
            defaults.setWarehouseCode(text(request, "warehouseCode").toUpperCase());
        }
        defaults.setOrderType("Q");
        sopPage.setDefaults(defaults);
        String customerCode = text(request, "customerCode").toUpperCase();
        if (divisionCode == null || delegator.findByPrimaryKey("Division", UtilMisc.toMap("divisionCode", divisionCode)) == null) {
            errors.add("Division " + divisionCode + " not found.");
        }
        if (defaults.getWarehouseCode() == null || delegator.findByPrimaryKey("Warehouse",
                UtilMisc.toMap("warehouseCode", defaults.getWarehouseCode())) == null) {
            errors.add("Warehouse " + defaults.getWarehouseCode() + " not found.");
        }
        if (delegator.findByPrimaryKey("Customer", UtilMisc.toMap("customerCode", customerCode)) == null) {
            errors.add("Customer " + customerCode + " not found.");
        }
        if (errors.isEmpty()) {
            SalesOrderHeaderValue header = sopPage.getHeader();
            header.put("customerCode", customerCode);
            header.copyFromCustomer();
            header.setMyDates();
            header.put("affectInventory", "N");
            if (text(request, "poNumber").length() > 0) {
                header.put("poNumber", text(request, "poNumber"));
            }
            header.put("jobCode", text(request, "jobCode"));
            header.put("orderCode", SalesOrderUtil.getNextSalesOrderNumber(divisionCode, "Q", delegator));
            header.put("salesOrderHeaderId", delegator.getNextSeqIdLong("SalesOrderHeader"));
            header.put("taxFlag", header.getDefaultTaxFlag());
            header.create();
            sopPage.setCurrentValue(header);
            session.setAttribute("sopPage", sopPage);
            session.setAttribute("sopMaintenance", Boolean.FALSE);
            response.sendRedirect(request.getContextPath() + "/sop/sop.jsp");
            return;
        }
    } else if (action.equals("print")) {
        String orderCode = text(request, "orderCode").toUpperCase();
        List headers = delegator.findByAnd("SalesOrderHeader", UtilMisc.toMap("divisionCode", divisionCode,
                "orderCode", orderCode, "orderType", "Q"));
        if (headers.isEmpty()) {
            errors.add("Quote " + divisionCode + "-" + orderCode + " not found.");
        } else {
            OrderOrInvoiceHeaderValue hdr = (OrderOrInvoiceHeaderValue) headers.get(0);
            try {
                quotePrint.setDocumentOption(OrderPrintPage.QUOTE);
                quotePrint.setReprintOption("N");
                quotePrint.setPrinterCode(null);
                quotePrint.theList(headers);
                quotePrint.setHeader(hdr);
                quotePrint.setPrintMultiPage();
                quotePrint.processAndPrintOrder(true);
                info = "Quote " + divisionCode + "-" + orderCode + " printed.";
                reportBeanId = "quotePrint";
            } catch (Exception e) {
                errors.add("Quote " + divisionCode + "-" + orderCode + " not printed: " + e.getMessage());
            }
        }
    }

    List resultRows = delegator.findByAnd("SalesOrderHeader", UtilMisc.toMap("divisionCode", divisionCode,
            "orderType", "Q"), UtilMisc.toList("orderCode"));
    List resultFields = UtilMisc.toList("orderCode", "customerCode", "poNumber", "orderDate", "invoiceDate", "status");
    resultFields.add("orderValue");
%><%@ include file="/WEB-INF/jspf/header.jspf" %>
<h1><%= h(pageTitle) %></h1>
<p><a href="<%= h(request.getContextPath()) %>/menu.jsp">Menu</a></p>
<% for (int i = 0; i < errors.size(); i++) { %><p class="error"><%= h(errors.get(i)) %></p><% } %>
<% if (info != null) { %><p class="info" id="info"><%= h(info) %></p><% } %>
<h2>New quote</h2>
<form method="post" action="so.jsp">
  <input type="hidden" name="action" value="new">
  <table class="form">
    <tr><td>Division</td><td><input type="text" name="divisionCode" value="<%= h(divisionCode) %>"></td></tr>
    <tr><td>Customer</td><td><input type="text" name="customerCode"></td></tr>
    <tr><td>Warehouse</td><td><input type="text" name="warehouseCode" value="<%= h(sessionInfo.getOperator().getString("warehouseCode")) %>"></td></tr>
    <tr><td>PO number</td><td><input type="text" name="poNumber"></td></tr>
    <tr><td>Job</td><td><input type="text" name="jobCode"></td></tr>
    <tr><td></td><td><input type="submit" value="Start quote"></td></tr>
  </table>
</form>
<h2>Print a quote</h2>
<form method="post" action="so.jsp">
  <input type="hidden" name="action" value="print">
  Division <input type="text" name="divisionCode" size="4" value="<%= h(divisionCode) %>">
  Quote <input type="text" name="orderCode"> <input type="submit" value="Print">
</form>
<h2>Quotes of division <%= h(divisionCode) %> (invoiceDate: expires)</h2>
<%@ include file="/WEB-INF/jspf/results.jspf" %>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
