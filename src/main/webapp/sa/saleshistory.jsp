<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="true"
    import="java.util.ArrayList,
            java.util.LinkedList,
            java.util.List,
            org.ofbiz.entity.GenericDelegator,
            com.fenvovex.page.sa.SalesHistoryPage,
            com.fenvovex.util.DatabaseUtil,
            com.fenvovex.util.SessionInfo" %><%--
  Sales history search (sbc800): invoiced orders (SalesHistoryHeaderView) by customer, division,
  salesman, invoice and order type, with the invoice totals and the report links; reportOption
  1 to 5 picks the layout (cost, PO information, shipping, totals, wide). search=1 searches the
  invoice lines (SalesHistoryDetailView) by customer, division, salesman, invoice, order type and item, sorted
  by the chosen sort (its first field is the field the layout groups by), with reportOption
  1 summary or 2 detail, and commentOnly=Y for the comment-only layout.
--%><%
    String pageTitle = "Sales History Search";
    SessionInfo sessionInfo = (SessionInfo) session.getAttribute("sessionInfo");
    if (sessionInfo == null || sessionInfo.getOperator() == null) {
        response.sendRedirect(request.getContextPath() + "/login.jsp");
        return;
    }
    GenericDelegator delegator = (GenericDelegator) application.getAttribute("delegator");
%><jsp:useBean id="salesHistory" class="com.fenvovex.page.sa.SalesHistoryPage" scope="session"><% salesHistory.setDelegator(delegator); %></jsp:useBean><%
    salesHistory.setSessionInfo(sessionInfo);
    salesHistory.saveArgs(request);

    String[] fields = {"customerCode", "divisionCode", "salesmanCode", "invoiceCode", "orderType", "itemCode"};
    boolean lines = "1".equals(request.getParameter("search"));
    String table = lines ? "SalesHistoryDetailView" : "SalesHistoryHeaderView";
    String reportOption = request.getParameter("reportOption");
    reportOption = reportOption != null && reportOption.matches(lines ? "[12]" : "[1-5]") ? reportOption : lines ? "2" : "4";
    String[] lineSorts = {"customerCode,invoiceDate", "customerCode,itemCode", "salesmanCode,customerCode,invoiceCode",
        "itemCode,customerCode", "merchandiseClassCode,itemCode", "vendorCode,itemCode", "extendedPrice,itemCode"};
    String lineSort = java.util.Arrays.asList(lineSorts).contains(request.getParameter("sortFields")) ? request.getParameter("sortFields") : lineSorts[0];
    List resultRows = null;
    List resultFields = new ArrayList();
    String reportBeanId = null;
    double total = 0;

    if (request.getParameter("action") != null) {
        DatabaseUtil dbUtil = salesHistory.getDatabaseUtil();
        List conditions = new LinkedList();
        for (int i = 0; i < fields.length; i++) {
            String v = request.getParameter(fields[i]);
            if (lines || !fields[i].equals("itemCode")) {
                dbUtil.addToConditionString(table, fields[i], v == null ? null : v.toUpperCase(), conditions, false, true);
            }
        }
        salesHistory.setMainSearch(lines ? 1 : 2);
        salesHistory.setReportOption(reportOption);
        salesHistory.setSortFields(lines ? lineSort : "customerCode,divisionCode,invoiceCode");
        salesHistory.setSummaryField(lineSort.substring(0, lineSort.indexOf(',')));
        salesHistory.setDisplayCommentLineOnly(lines && "Y".equals(request.getParameter("commentOnly")));
        salesHistory.setCurrentConditions(conditions);
        List orderBy = new ArrayList();
        orderBy.add("customerCode");
        orderBy.add("divisionCode");
        orderBy.add("invoiceCode");
        List l = new LinkedList(dbUtil.getList(table, conditions, orderBy));
        salesHistory.requiredSort(l);
        salesHistory.setCurrentList(l);
        salesHistory.setMode(SalesHistoryPage.RESULTS_MODE);
        resultRows = salesHistory.getCurrentList();
        for (int i = 0; i < resultRows.size(); i++) {
            Double t = ((org.ofbiz.entity.GenericValue) resultRows.get(i)).getDouble(lines ? "extendedPrice" : "invoiceTotal");
            total += t == null ? 0 : t.doubleValue();
        }
        resultFields.add("customerCode"); resultFields.add("divisionCode"); resultFields.add("invoiceCode");
        resultFields.add("invoiceDate"); resultFields.add("orderCode"); resultFields.add("salesmanCode");
        if (lines) {
            resultFields.add("lineNumber"); resultFields.add("itemCode"); resultFields.add("merchandiseClassCode");
            resultFields.add("vendorCode"); resultFields.add("quantityShipped"); resultFields.add("extendedPrice");
        } else {
        resultFields.add("orderType"); resultFields.add("invoiceTotal");
        }
        salesHistory.setReportFile();
        reportBeanId = "salesHistory";
    }
%><%@ include file="/WEB-INF/jspf/header.jspf" %>
<h1><%= h(pageTitle) %></h1>
<p><a href="<%= h(request.getContextPath()) %>/menu.jsp">Menu</a></p>
<form method="post" action="saleshistory.jsp">
  <input type="hidden" name="action" value="query">
  <table class="form">
<% for (int i = 0; i < fields.length; i++) {
       String v = request.getParameter(fields[i]); %>
    <tr><td><%= h(fields[i]) %></td><td><input type="text" name="<%= h(fields[i]) %>" value="<%= h(v == null ? "" : v) %>"></td></tr>
<% } %>
    <tr><td>Search</td><td><select name="search"><option value="2">Invoices</option>
      <option value="1"<%= lines ? " selected" : "" %>>Invoice lines</option></select></td></tr>
    <tr><td>Report</td><td><select name="reportOption">
<%  String[] reports = {"1", "Invoices: cost / lines: summary", "2", "Invoices: PO information / lines: detail",
        "3", "Invoices: shipping", "4", "Invoices: totals", "5", "Invoices: wide"};
    for (int i = 0; i < reports.length; i += 2) { %>
      <option value="<%= reports[i] %>"<%= reports[i].equals(reportOption) ? " selected" : "" %>><%= h(reports[i + 1]) %></option>
<%  } %></select>
      <label><input type="checkbox" name="commentOnly" value="Y"<%= "Y".equals(request.getParameter("commentOnly")) ? " checked" : "" %>> Comment lines only</label></td></tr>
    <tr><td>Line sort</td><td><select name="sortFields">
<%  for (int i = 0; i < lineSorts.length; i++) { %>
      <option<%= lineSorts[i].equals(lineSort) ? " selected" : "" %>><%= h(lineSorts[i]) %></option>
<%  } %></select></td></tr>
    <tr><td></td><td><input type="submit" value="Search"></td></tr>
  </table>
</form>
<% if (reportBeanId != null) { %>
<p>Invoice total: <span id="total"><%= h(new Double(total)) %></span></p>
<%@ include file="/WEB-INF/jspf/results.jspf" %>
<% } %>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
