<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="true"
    import="java.util.HashMap,
            java.util.Iterator,
            java.util.LinkedList,
            java.util.List,
            java.util.Map,
            org.ofbiz.base.util.UtilMisc,
            org.ofbiz.entity.GenericDelegator,
            org.ofbiz.entity.GenericValue,
            org.ofbiz.entity.condition.EntityExpr,
            org.ofbiz.entity.condition.EntityOperator,
            com.fenvovex.page.sa.ServiceLevelReportPage,
            com.fenvovex.util.DatabaseUtil,
            com.fenvovex.util.SessionInfo" %><%--
  Service level (sa6963), on the session bean "serviceLevel" (page.sa.ServiceLevelReportPage): the
  invoiced lines (ServiceLevelView) of the invoice dates invoiceDateRange (from:to, >date, <date or
  one date; blank: all) counted fully shipped, partly shipped and fully back-ordered per invoice
  and customer, with the quantity and value service levels and the days from order to shipment,
  the grand totals and the report. Parameters: run, invoiceDateRange, startCustomer, endCustomer,
  divisionCode, salesmanOption (1 order entry, 2/3 customer salesman 1/2), subtotalOption
  (I customer and invoice, C customer, G grand total only).
--%><%
    String pageTitle = "Service Level";
    SessionInfo sessionInfo = (SessionInfo) session.getAttribute("sessionInfo");
    if (sessionInfo == null || sessionInfo.getOperator() == null) {
        response.sendRedirect(request.getContextPath() + "/login.jsp");
        return;
    }
    GenericDelegator delegator = (GenericDelegator) application.getAttribute("delegator");
%><jsp:useBean id="serviceLevel" class="com.fenvovex.page.sa.ServiceLevelReportPage" scope="session"><% serviceLevel.setDelegator(delegator); %></jsp:useBean><%
    serviceLevel.setSessionInfo(sessionInfo);
    serviceLevel.saveArgs(request);
    String[] names = {"invoiceDateRange", "startCustomer", "endCustomer", "divisionCode"};
    Map p = new HashMap();
    for (int i = 0; i < names.length; i++) {
        String v = request.getParameter(names[i]);
        p.put(names[i], v == null ? "" : v.trim().toUpperCase());
    }
    serviceLevel.put("salesmanOption", serviceLevel.getSalesmanOption());
    serviceLevel.put("subtotalOption", serviceLevel.getSubtotalOption());

    String error = null;
    List resultRows = null;
    List resultFields = null;
    String reportBeanId = null;
    if (request.getParameter("run") != null) {
        serviceLevel.setInvoiceDateRange((String) p.get("invoiceDateRange"));
        List conditions = new LinkedList();
        if (((String) p.get("invoiceDateRange")).length() > 0) {
            java.util.Date from = DatabaseUtil.getAsDate((String) serviceLevel.get("invoiceDateFrom"));
            java.util.Date to = DatabaseUtil.getAsDate((String) serviceLevel.get("invoiceDateTo"));
            if (from == null || to == null) {
                error = "Enter the invoice dates as MM/dd/yy, from:to, >date or <date.";
            } else {
                conditions.add(new EntityExpr("invoiceDate", EntityOperator.GREATER_THAN_EQUAL_TO, new java.sql.Date(from.getTime())));
                conditions.add(new EntityExpr("invoiceDate", EntityOperator.LESS_THAN_EQUAL_TO, new java.sql.Date(to.getTime())));
            }
        }
        if (((String) p.get("startCustomer")).length() > 0) {
            conditions.add(new EntityExpr("customerCode", EntityOperator.GREATER_THAN_EQUAL_TO, p.get("startCustomer")));
        }
        if (((String) p.get("endCustomer")).length() > 0) {
            conditions.add(new EntityExpr("customerCode", EntityOperator.LESS_THAN_EQUAL_TO, p.get("endCustomer")));
        }
        if (((String) p.get("divisionCode")).length() > 0) {
            conditions.add(new EntityExpr("divisionCode", EntityOperator.EQUALS, p.get("divisionCode")));
        }
        List raw = error != null ? new LinkedList()
                : delegator.findByAnd("ServiceLevelView", conditions, UtilMisc.toList("customerCode", "divisionCode", "invoiceCode"));
        if (error == null && raw.isEmpty()) {
            resultRows = raw;
            resultFields = UtilMisc.toList("customerCode");
        } else if (error == null) {
            List detail = serviceLevel.setDetailList(raw);
            serviceLevel.setSummarizedList(detail);
            List byCustomer = serviceLevel.getServiceListSummarizedByCustomer();
            List byInvoice = serviceLevel.getServiceListSummarizedByInvoiceNumber();
            Map customers = new HashMap();
            List all = new LinkedList(byCustomer);
            all.addAll(byInvoice);
            for (Iterator it = all.iterator(); it.hasNext();) {
                Map row = (Map) it.next();
                String code = (String) row.get("customerCode");
                if (!customers.containsKey(code)) {
                    customers.put(code, delegator.findByPrimaryKey("Customer", UtilMisc.toMap("customerCode", code)));
                }
                GenericValue c = (GenericValue) customers.get(code);
                String[] fields = {"name1", "salesman1", "salesman2", "phone1", "customerClassCode", "routeCode"};
                for (int f = 0; f < fields.length; f++) {
                    row.put(fields[f], c == null ? null : c.get(fields[f]));
                }
            }
            serviceLevel.put("groupByCustomerList", byCustomer);
            serviceLevel.createGrandTotalSummaryList();
            serviceLevel.setTotalCreditMemoNumber(byInvoice);
            serviceLevel.setTotalInvoiceNumber(byInvoice);
            serviceLevel.setAvgLinePerOrder();
            boolean byInvoiceRows = ServiceLevelReportPage.SUBTOTAL_OPTION_CUSTOMERANDINVOICE.equals(serviceLevel.getSubtotalOption());
            serviceLevel.setCurrentList(byInvoiceRows ? byInvoice : byCustomer);
            serviceLevel.setQuerySet(UtilMisc.toList("invoice dates " + serviceLevel.getInvoiceDateRangeForDisplay(),
                    "customers " + p.get("startCustomer") + " to " + p.get("endCustomer")));
            serviceLevel.setAllCsvFields();
            serviceLevel.setReportFile();
            resultRows = serviceLevel.getCurrentList();
            resultFields = UtilMisc.toList("customerCode", "name1");
            if (byInvoiceRows) {
                resultFields.add("invoiceCode");
            }
            resultFields.addAll(UtilMisc.toList("fullyShippedCount", "partialShippedCount", "fullyBackOrderedCount", "countTotal",
                    "serviceLevelQty", "serviceLevelValue", "averageDays"));
            reportBeanId = "serviceLevel";
        }
    }
%><%@ include file="/WEB-INF/jspf/header.jspf" %>
<h1>Service Level</h1>
<p><a href="<%= h(request.getContextPath()) %>/menu.jsp">Menu</a></p>
<% if (error != null) { %><p class="error" id="error"><%= h(error) %></p><% } %>
<form method="get" action="servicelevel.jsp">
  <input type="hidden" name="run" value="Y">
  <table class="form">
    <tr><td>Invoice dates (from:to, &gt;date, &lt;date)</td><td><input type="text" name="invoiceDateRange" value="<%= h(p.get("invoiceDateRange")) %>"></td></tr>
    <tr><td>Customers from / to</td><td><input type="text" name="startCustomer" value="<%= h(p.get("startCustomer")) %>"> <input type="text" name="endCustomer" value="<%= h(p.get("endCustomer")) %>"></td></tr>
    <tr><td>Division</td><td><input type="text" name="divisionCode" value="<%= h(p.get("divisionCode")) %>"></td></tr>
    <tr><td>Salesman</td><td><select name="salesmanOption"><option value="1">Order entry salesman</option><option value="2">Customer salesman 1</option><option value="3">Customer salesman 2</option></select></td></tr>
    <tr><td>Subtotals</td><td><select name="subtotalOption"><option value="C">Customer</option><option value="I">Customer and invoice</option><option value="G">Grand total only</option></select></td></tr>
    <tr><td></td><td><input type="submit" value="Run"></td></tr>
  </table>
</form>
<% if (resultFields != null) { %>
<% if (resultRows != null && !resultRows.isEmpty()) { %>
<p>Invoices <span id="totalInvoices"><%= serviceLevel.getTotalInvoiceNumber() %></span>, credit memos <span id="totalCreditMemos"><%= serviceLevel.getTotalCreditMemoNumber() %></span>,
lines per order <span id="avgLines"><%= serviceLevel.getAvgLinePerOrder() %></span>, lines <span id="grandCount"><%= serviceLevel.getTotals().get("grandcountTotal") %></span>,
service level by quantity <span id="grandQty"><%= serviceLevel.getTotals().get("grandserviceLevelQty") %></span>, by value <span id="grandValue"><%= serviceLevel.getTotals().get("grandserviceLevelValue") %></span>,
days to ship <span id="grandDays"><%= serviceLevel.getTotals().get("grandaverageDays") %></span></p>
<% } %>
<%@ include file="/WEB-INF/jspf/results.jspf" %>
<% } %>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
