<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="true"
    import="java.util.ArrayList,
            java.util.LinkedList,
            java.util.List,
            java.util.HashMap,
            java.util.Map,
            org.ofbiz.entity.GenericValue,
            org.ofbiz.entity.GenericDelegator,
            com.fenvovex.page.sa.OrderInquiryPage,
            com.fenvovex.util.DatabaseUtil,
            com.fenvovex.util.SessionInfo" %><%--
  Order inquiry (sa6060): pending sales orders (SalesOrderHeader) or history invoices
  (InvoiceHeader) by customer, division, order, salesman and order type, with the report links;
  the order status report (report=status) gives the figures of the found pending orders, and
  action=statusDetail those of one order by line. Open order lines (report=open) lists the
  pending order lines with the stock of their warehouse; the invoice register (report=register)
  the invoices found; an item code or display=lines searches the order or invoice lines (the
  orders holding the item, or the lines with the item's stock); cartOrders and quotes include
  (I), leave out (E) or keep only (O) cart orders and quotes.
--%><%
    String pageTitle = "Order Inquiry";
    SessionInfo sessionInfo = (SessionInfo) session.getAttribute("sessionInfo");
    if (sessionInfo == null || sessionInfo.getOperator() == null) {
        response.sendRedirect(request.getContextPath() + "/login.jsp");
        return;
    }
    GenericDelegator delegator = (GenericDelegator) application.getAttribute("delegator");
%><jsp:useBean id="orderInquiry" class="com.fenvovex.page.sa.OrderInquiryPage" scope="session"><% orderInquiry.setDelegator(delegator); %></jsp:useBean><%
    orderInquiry.setSessionInfo(sessionInfo);
    orderInquiry.saveArgs(request);

    String[] fields = {"customerCode", "divisionCode", "orderCode", "salesmanCode", "orderType"};
    String source = request.getParameter("source");
    if (source == null) {
        source = "pending";
    }
    boolean status = "status".equals(request.getParameter("report")) && !"history".equals(source);
    List resultRows = null;
    List resultFields = new ArrayList();
    String reportBeanId = null;

    if ("statusDetail".equals(request.getParameter("action"))) {
        String divisionCode = request.getParameter("divisionCode");
        String orderCode = request.getParameter("orderCode");
        Map key = new HashMap();
        key.put("divisionCode", divisionCode == null ? "" : divisionCode.toUpperCase());
        key.put("orderCode", orderCode == null ? "" : orderCode.toUpperCase());
        List lineOrder = new ArrayList();
        lineOrder.add("lineNumber");
        List lines = delegator.findByAnd("SalesOrderDetail", key, lineOrder);
        orderInquiry.setHistoryOrders(false);
        orderInquiry.setPendingOrders(true);
        orderInquiry.setStatusReport(true);
        orderInquiry.setIsOpenOrderReport(false);
        orderInquiry.setIsInvoiceRegisterReport(false);
        orderInquiry.setFromItemInquiry(false);
        orderInquiry.setDisplayOption(String.valueOf(OrderInquiryPage.DETAIL_LINE_MODE));
        orderInquiry.setCurrentConditions(new ArrayList());
        orderInquiry.setHeaderAndDetailCombinedList(lines);
        orderInquiry.setCurrentList(new LinkedList(orderInquiry.getHeaderAndDetailCombinedList()));
        orderInquiry.setMode(OrderInquiryPage.RESULTS_MODE);
        resultRows = orderInquiry.getCurrentList();
        String[] detailFields = {"divisionCode", "orderCode", "lineNumber", "lineType", "itemCode", "itemDescription",
            "quantityOrdered", "quantityShipped", "quantityBackOrdered", "profitPercent", "numberOfDetails",
            "ordMerchandiseNet", "invMerchandiseNet", "backOrderAmount", "ordSalesTax", "invFreight", "ordCostTotal",
            "ordProfit", "ordProfitPercent"};
        for (int i = 0; i < detailFields.length; i++) {
            resultFields.add(detailFields[i]);
        }
        orderInquiry.setReportFile();
        reportBeanId = "orderInquiry";
    } else if (request.getParameter("action") != null) {
        boolean history = "history".equals(source);
        boolean open = "open".equals(request.getParameter("report")) && !history;
        String itemCode = request.getParameter("itemCode");
        boolean byItem = itemCode != null && itemCode.trim().length() > 0;
        boolean lines = "lines".equals(request.getParameter("display")) || open;
        String table = lines || byItem ? (history ? "InvoiceHeaderDetail" : "OrderDve") : (history ? "InvoiceHeader" : "SalesOrderHeader");
        DatabaseUtil dbUtil = orderInquiry.getDatabaseUtil();
        List conditions = new LinkedList();
        for (int i = 0; i < fields.length - 1; i++) {
            String v = request.getParameter(fields[i]);
            dbUtil.addToConditionString(table, fields[i], v == null ? null : v.toUpperCase(), conditions, false, true);
        }
        dbUtil.addToConditionString(table, "itemCode", itemCode == null ? null : itemCode.toUpperCase(), conditions, false, true);
        String orderType = request.getParameter("orderType");
        String cartOrders = request.getParameter("cartOrders");
        String quotes = request.getParameter("quotes");
        orderInquiry.setIncludeExclude(cartOrders == null ? "I" : cartOrders, quotes == null ? "I" : quotes,
            orderType == null ? null : orderType.toUpperCase(), conditions, table);
        orderInquiry.setStatusReport(status);
        orderInquiry.setIsOpenOrderReport(open);
        orderInquiry.setIsInvoiceRegisterReport(history && "register".equals(request.getParameter("report")));
        orderInquiry.setFromItemInquiry(byItem && lines && !open);
        orderInquiry.setHistoryOrders(history);
        orderInquiry.setPendingOrders(!history);
        orderInquiry.setDisplayOption(String.valueOf(lines ? OrderInquiryPage.DETAIL_LINE_MODE : OrderInquiryPage.HEADER_MODE));
        orderInquiry.setOrderBy("2");
        orderInquiry.setCurrentConditions(conditions);
        List orderBy = new ArrayList();
        orderBy.add("divisionCode");
        orderBy.add(history ? "invoiceCode DESC" : "orderCode DESC");
        if (lines || byItem) {
            orderBy.add("lineNumber");
        }
        List values = dbUtil.getList(table, conditions, orderBy);
        List l = new LinkedList();
        for (int i = 0; i < values.size(); i++) {
            GenericValue value = (GenericValue) values.get(i);
            Map row = new HashMap(value);
            GenericValue customer = value.getRelatedOne("Customer");
            row.put("name1", customer == null ? null : customer.getString("name1"));
            row.put("selectedTotalMerchandiseAmount", value.getDouble("totalMerchandiseAmount"));
            if (history) {
                row.put("status", "Upd");
            }
            l.add(row);
        }
        if (status) {
            List sortFields = new ArrayList();
            sortFields.add("divisionCode");
            sortFields.add("orderCode DESC");
            orderInquiry.setSortFields(sortFields);
            orderInquiry.setHeaderStatusList(values);
            l = new LinkedList(orderInquiry.getHeaderStatusList());
        } else if (open) {
            orderInquiry.setOpenOrderDetailList(values);
            l = new LinkedList(orderInquiry.getOpenOrderDetailList());
        } else if (byItem && !lines) {
            l = new LinkedList(orderInquiry.createUniqueHeaderList(values, history));
        }
        orderInquiry.setCurrentList(l);
        orderInquiry.setMode(OrderInquiryPage.RESULTS_MODE);
        resultRows = orderInquiry.getCurrentList();
        if (status) {
            String[] statusFields = {"divisionCode", "orderCode", "customerCode", "orderDate", "status",
                "ordMerchandiseNet", "invMerchandiseNet", "backOrderAmount", "ordSalesTax", "invFreight",
                "invOtherCharges", "ordTradeDiscount", "ordCommission", "ordCostTotal", "ordProfit",
                "ordProfitPercent", "ifDetailExist"};
            for (int i = 0; i < statusFields.length; i++) {
                resultFields.add(statusFields[i]);
            }
        } else if (lines) {
            String[] lineFields = {"divisionCode", "orderCode", "invoiceCode", "customerCode", "lineNumber", "itemCode",
                "warehouseCode", "quantityOrdered", "quantityShipped", "unitPrice", "quantityOnHand", "quantityAvailable",
                "quantityOnOrder"};
            for (int i = 0; i < lineFields.length; i++) {
                resultFields.add(lineFields[i]);
            }
        } else {
        resultFields.add("divisionCode"); resultFields.add("orderCode");
        if (history) {
            resultFields.add("invoiceCode"); resultFields.add("invoiceDate");
        }
        resultFields.add("customerCode"); resultFields.add("name1"); resultFields.add("orderDate"); resultFields.add("poNumber");
        resultFields.add("salesmanCode"); resultFields.add("orderType"); resultFields.add("status");
        resultFields.add("selectedTotalMerchandiseAmount");
        }
        orderInquiry.setReportFile();
        reportBeanId = "orderInquiry";
    }
%><%@ include file="/WEB-INF/jspf/header.jspf" %>
<h1><%= h(pageTitle) %></h1>
<p><a href="<%= h(request.getContextPath()) %>/menu.jsp">Menu</a></p>
<form method="post" action="orderinquiry.jsp">
  <input type="hidden" name="action" value="query">
  <table class="form">
<% for (int i = 0; i < fields.length; i++) {
       String v = request.getParameter(fields[i]); %>
    <tr><td><%= h(fields[i]) %></td><td><input type="text" name="<%= h(fields[i]) %>" value="<%= h(v == null ? "" : v) %>"></td></tr>
<% } %>
    <tr><td>Orders</td><td><select name="source">
      <option value="pending"<%= "pending".equals(source) ? " selected" : "" %>>Pending orders</option>
      <option value="history"<%= "history".equals(source) ? " selected" : "" %>>History (invoiced)</option></select></td></tr>
    <tr><td>Report</td><td><select name="report">
      <option value="inquiry">Order inquiry</option>
      <option value="status"<%= "status".equals(request.getParameter("report")) ? " selected" : "" %>>Order status (pending orders)</option>
      <option value="open"<%= "open".equals(request.getParameter("report")) ? " selected" : "" %>>Open order lines with stock (pending orders)</option>
      <option value="register"<%= "register".equals(request.getParameter("report")) ? " selected" : "" %>>Invoice register (history)</option></select></td></tr>
    <tr><td>itemCode</td><td><input type="text" name="itemCode" value="<%= h(request.getParameter("itemCode") == null ? "" : request.getParameter("itemCode")) %>"></td></tr>
    <tr><td>Display</td><td><select name="display">
      <option value="header">Orders</option>
      <option value="lines"<%= "lines".equals(request.getParameter("display")) ? " selected" : "" %>>Order lines</option></select></td></tr>
<% String[] incl = {"cartOrders", "Cart orders", "quotes", "Quotes"};
   for (int i = 0; i < incl.length; i += 2) { String v = request.getParameter(incl[i]); %>
    <tr><td><%= h(incl[i + 1]) %></td><td><select name="<%= incl[i] %>">
      <option value="I">Include</option>
      <option value="E"<%= "E".equals(v) ? " selected" : "" %>>Leave out</option>
      <option value="O"<%= "O".equals(v) ? " selected" : "" %>>Only</option></select></td></tr>
<% } %>
    <tr><td></td><td><input type="submit" value="Inquire"></td></tr>
  </table>
</form>
<% if (request.getParameter("action") != null) { %>
<%@ include file="/WEB-INF/jspf/results.jspf" %>
<% if (status && resultRows != null && !resultRows.isEmpty()) { %><p id="statusDetail">Status by line: <% for (int ri = 0; ri < resultRows.size(); ri++) { Map r = (Map) resultRows.get(ri); if (Boolean.TRUE.equals(r.get("ifDetailExist"))) { %>
<a href="orderinquiry.jsp?action=statusDetail&amp;divisionCode=<%= h(java.net.URLEncoder.encode(String.valueOf(r.get("divisionCode")), "UTF-8")) %>&amp;orderCode=<%= h(java.net.URLEncoder.encode(String.valueOf(r.get("orderCode")), "UTF-8")) %>"><%= h(r.get("divisionCode")) %>-<%= h(r.get("orderCode")) %></a><% } } %></p><% } %>
<% if ("history".equals(source) && resultRows != null && !resultRows.isEmpty()) { %><p id="reprint">Reprint invoice: <% for (int ri = 0; ri < resultRows.size(); ri++) { Map r = (Map) resultRows.get(ri); %>
<a href="invoicereprint.jsp?action=print&amp;divisionCode=<%= h(java.net.URLEncoder.encode(String.valueOf(r.get("divisionCode")), "UTF-8")) %>&amp;invoiceCode=<%= h(java.net.URLEncoder.encode(String.valueOf(r.get("invoiceCode")), "UTF-8")) %>"><%= h(r.get("divisionCode")) %>-<%= h(r.get("invoiceCode")) %></a><% } %></p><% } %>
<% } %>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
