<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="true"
    import="java.util.HashMap,
            java.util.LinkedList,
            java.util.List,
            java.util.Map,
            org.ofbiz.base.util.UtilMisc,
            org.ofbiz.entity.GenericDelegator,
            org.ofbiz.entity.condition.EntityExpr,
            org.ofbiz.entity.condition.EntityOperator,
            com.fenvovex.page.ap.HistoryFileSearchPage,
            com.fenvovex.util.DatabaseUtil,
            com.fenvovex.util.SessionInfo" %><%--
  A/P history search (ap5055), on the session bean "apHistoryFileSearch"
  (page.ap.HistoryFileSearchPage). searchOption 1 searches the expense history
  (ApExpenseHistoryView: vendor, invoice date, GL account, division, fiscal year/period; sort 1-8),
  searchOption 2 the paid history (ApHistoryView: vendor, bank, check numbers, check date, the
  dueDate of the history row, division; sort 1 check, 2 vendor, 3/4 division, 5 bank), with the
  totals and the report of the tab. Parameters: run, searchOption, sortOption, startVendor,
  endVendor, fromDate, toDate (MM/dd/yy), divisionCode, accountNumber, fiscalYear, fiscalPeriod,
  bankCode, startCheck, endCheck, invDescOption (Y shows descriptions), summaryField (one total row
  per value: expense vendorCode, accountNumber or fiscalYear-fiscalPeriod; checks vendorCode,
  checkNumber or bankCode; getSummaryListForExpenseSearch, the summary report of the field).
--%><%
    String pageTitle = "A/P History Search";
    SessionInfo sessionInfo = (SessionInfo) session.getAttribute("sessionInfo");
    if (sessionInfo == null || sessionInfo.getOperator() == null) {
        response.sendRedirect(request.getContextPath() + "/login.jsp");
        return;
    }
    GenericDelegator delegator = (GenericDelegator) application.getAttribute("delegator");
%><jsp:useBean id="apHistoryFileSearch" class="com.fenvovex.page.ap.HistoryFileSearchPage" scope="session"/><%
    apHistoryFileSearch.setDelegator(delegator);
    apHistoryFileSearch.setSessionInfo(sessionInfo);
    apHistoryFileSearch.saveArgs(request);
    String[] names = {"startVendor", "endVendor", "fromDate", "toDate", "divisionCode", "accountNumber", "fiscalYear", "fiscalPeriod",
            "bankCode", "startCheck", "endCheck"};
    Map p = new HashMap();
    for (int i = 0; i < names.length; i++) {
        String v = request.getParameter(names[i]);
        p.put(names[i], v == null ? "" : v.trim());
    }
    int searchOption = "2".equals(request.getParameter("searchOption")) ? HistoryFileSearchPage.CHECK_SEARCH_OPTION
            : HistoryFileSearchPage.EXPENSE_SEARCH_OPTION;
    // summary fields of each tab whose summary rows the bean can fill (see getSummaryListForExpenseSearch)
    List summaryFields = searchOption == HistoryFileSearchPage.EXPENSE_SEARCH_OPTION
            ? UtilMisc.toList("vendorCode", "accountNumber", "fiscalYear-fiscalPeriod") : UtilMisc.toList("vendorCode", "checkNumber", "bankCode");
    String summaryField = request.getParameter("summaryField");
    summaryField = summaryFields.contains(summaryField) ? summaryField : "";

    String error = null;
    List resultRows = null;
    List resultFields = null;
    String reportBeanId = null;
    if (request.getParameter("run") != null) {
        apHistoryFileSearch.setSearchOption(searchOption);
        apHistoryFileSearch.setSortOption(request.getParameter("sortOption"));
        apHistoryFileSearch.setInvDescOption(request.getParameter("invDescOption"));
        String dateField = searchOption == HistoryFileSearchPage.EXPENSE_SEARCH_OPTION ? "invoiceDate" : "dueDate";
        List conditions = new LinkedList();
        String[][] ranges = {{"startVendor", "vendorCode", ">="}, {"endVendor", "vendorCode", "<="}, {"divisionCode", "divisionCode", "="}};
        for (int i = 0; i < ranges.length; i++) {
            String v = (String) p.get(ranges[i][0]);
            if (v.length() > 0) {
                conditions.add(new EntityExpr(ranges[i][1], ranges[i][2].equals(">=") ? EntityOperator.GREATER_THAN_EQUAL_TO
                        : ranges[i][2].equals("<=") ? EntityOperator.LESS_THAN_EQUAL_TO : EntityOperator.EQUALS, v));
            }
        }
        String[] dates = {"fromDate", "toDate"};
        for (int i = 0; i < dates.length; i++) {
            String v = (String) p.get(dates[i]);
            if (v.length() > 0) {
                java.util.Date d = DatabaseUtil.getAsDate(v);
                if (d == null) {
                    error = "Enter the dates as MM/dd/yy.";
                } else {
                    conditions.add(new EntityExpr(dateField, i == 0 ? EntityOperator.GREATER_THAN_EQUAL_TO : EntityOperator.LESS_THAN_EQUAL_TO,
                            new java.sql.Date(d.getTime())));
                }
            }
        }
        String entity;
        String[] reportFields;
        if (searchOption == HistoryFileSearchPage.EXPENSE_SEARCH_OPTION) {
            entity = "ApExpenseHistoryView";
            if (((String) p.get("accountNumber")).length() > 0) {
                conditions.add(new EntityExpr("accountNumber", EntityOperator.EQUALS, p.get("accountNumber")));
            }
            if (((String) p.get("fiscalYear")).length() > 0) {
                conditions.add(new EntityExpr("fiscalYear", EntityOperator.EQUALS, p.get("fiscalYear")));
            }
            if (((String) p.get("fiscalPeriod")).length() > 0) {
                conditions.add(new EntityExpr("fiscalPeriod", EntityOperator.EQUALS, p.get("fiscalPeriod")));
            }
            reportFields = new String[] {"vendorCode", "vendorDisplayName", "divisionCode", "fiscalYear", "fiscalPeriod", "accountNumber",
                    "invoiceDate", "voucherCode", "invoiceCode", "invoiceAmount"};
            resultFields = UtilMisc.toList("vendorCode", "name", "voucherCode", "invoiceCode", "invoiceDate", "accountNumber");
            resultFields.addAll(UtilMisc.toList("divisionCode", "fiscalYear", "fiscalPeriod", "invoiceAmount"));
        } else {
            entity = "ApHistoryView";
            if (((String) p.get("bankCode")).length() > 0) {
                conditions.add(new EntityExpr("bankCode", EntityOperator.EQUALS, p.get("bankCode")));
            }
            if (((String) p.get("startCheck")).length() > 0) {
                conditions.add(new EntityExpr("checkNumber", EntityOperator.GREATER_THAN_EQUAL_TO, p.get("startCheck")));
            }
            if (((String) p.get("endCheck")).length() > 0) {
                conditions.add(new EntityExpr("checkNumber", EntityOperator.LESS_THAN_EQUAL_TO, p.get("endCheck")));
            }
            reportFields = new String[] {"checkNumber", "bankCode", "dueDate", "vendorCode", "vendorDisplayName", "discountAmount",
                    "invoiceAmount", "divisionCode", "voucherCode", "payDate", "invoiceCode", "invoiceDescription"};
            resultFields = UtilMisc.toList("bankCode", "checkNumber", "dueDate", "vendorCode", "name", "voucherCode");
            resultFields.addAll(UtilMisc.toList("invoiceCode", "invoiceAmount", "discountAmount", "checkAmount", "divisionCode"));
        }
        if (apHistoryFileSearch.getShowDescription()) {
            resultFields.add("invoiceDescription");
        }
        if (error == null) {
            List orderBy = new LinkedList();
            for (int i = 0; i < apHistoryFileSearch.getOrderByList().size(); i++) {
                orderBy.add(((String) apHistoryFileSearch.getOrderByList().get(i)).replaceFirst("^vendorName", "name"));
            }
            List rows = new LinkedList(delegator.findByAnd(entity, conditions, orderBy));
            apHistoryFileSearch.setMode(HistoryFileSearchPage.RESULTS_MODE);
            apHistoryFileSearch.setSummaryField(summaryField);
            apHistoryFileSearch.setCurrentList(rows);
            apHistoryFileSearch.setDetailList(rows);
            apHistoryFileSearch.setQuerySet(UtilMisc.toList("vendors " + p.get("startVendor") + " to " + p.get("endVendor"),
                    "dates " + p.get("fromDate") + " to " + p.get("toDate")));
            apHistoryFileSearch.setOrderSet(orderBy);
            apHistoryFileSearch.setAllCsvFields();
            apHistoryFileSearch.setReportFile();
            List reportRows = new LinkedList();
            for (int i = 0; i < rows.size(); i++) {
                Map row = (Map) rows.get(i);
                Map reportRow = new HashMap();
                for (int f = 0; f < reportFields.length; f++) {
                    try {
                        reportRow.put(reportFields[f], row.get(reportFields[f]));
                    } catch (RuntimeException e) {
                        reportRow.put(reportFields[f], null);
                    }
                }
                reportRows.add(reportRow);
            }
            apHistoryFileSearch.setDataSource(reportRows);
            resultRows = rows;
            reportBeanId = "apHistoryFileSearch";
            if (summaryField.length() > 0) {
                // one row per value of the summary field (the last of a dashed pair), with its invoice total and count
                List summary = apHistoryFileSearch.getSummaryListForExpenseSearch(apHistoryFileSearch.getSummaryFieldList(summaryField));
                apHistoryFileSearch.setMode(HistoryFileSearchPage.SUMMARIZE_MODE);
                apHistoryFileSearch.setSummaryList(summary);
                apHistoryFileSearch.setAllCsvFields();
                apHistoryFileSearch.setReportFile();
                apHistoryFileSearch.setDataSource(summary);
                resultRows = summary;
                resultFields = summaryField.equals("fiscalYear-fiscalPeriod") ? UtilMisc.toList("fiscalYear", "fiscalPeriod")
                        : UtilMisc.toList("summaryField");
                if (summaryField.equals("vendorCode")) {
                    resultFields.add("name");
                }
                resultFields.addAll(UtilMisc.toList("invoiceTotal", "groupCount"));
            }
        } else {
            resultFields = null;
        }
    }
%><%@ include file="/WEB-INF/jspf/header.jspf" %>
<h1>A/P History Search</h1>
<p><a href="<%= h(request.getContextPath()) %>/menu.jsp">Menu</a></p>
<% if (error != null) { %><p class="error" id="error"><%= h(error) %></p><% } %>
<form method="get" action="aphistoryfilesearch.jsp">
  <input type="hidden" name="run" value="Y">
  <table class="form">
    <tr><td>Search</td><td><select name="searchOption"><option value="1">Expense history</option><option value="2"<%= searchOption == 2 ? " selected" : "" %>>Check history</option></select></td></tr>
    <tr><td>Vendors from / to</td><td><input type="text" name="startVendor" value="<%= h(p.get("startVendor")) %>"> <input type="text" name="endVendor" value="<%= h(p.get("endVendor")) %>"></td></tr>
    <tr><td>Invoice (expense) or check date from / to (MM/dd/yy)</td><td><input type="text" name="fromDate" value="<%= h(p.get("fromDate")) %>"> <input type="text" name="toDate" value="<%= h(p.get("toDate")) %>"></td></tr>
    <tr><td>Division</td><td><input type="text" name="divisionCode" value="<%= h(p.get("divisionCode")) %>"></td></tr>
    <tr><td>Expense: GL account, fiscal year, period</td><td><input type="text" name="accountNumber" value="<%= h(p.get("accountNumber")) %>"> <input type="text" name="fiscalYear" value="<%= h(p.get("fiscalYear")) %>"> <input type="text" name="fiscalPeriod" value="<%= h(p.get("fiscalPeriod")) %>"></td></tr>
    <tr><td>Checks: bank, numbers from / to</td><td><input type="text" name="bankCode" value="<%= h(p.get("bankCode")) %>"> <input type="text" name="startCheck" value="<%= h(p.get("startCheck")) %>"> <input type="text" name="endCheck" value="<%= h(p.get("endCheck")) %>"></td></tr>
    <tr><td>Sort</td><td><select name="sortOption"><option value="1">1 Vendor, invoice date / check</option><option value="2">2 Vendor, voucher / vendor, check</option>
      <option value="3">3 Vendor, GL / division</option><option value="4">4 GL, period / division, vendor</option><option value="5">5 GL, vendor / bank</option>
      <option value="6">6 Vendor name, amount</option><option value="7">7 Vendor name, voucher</option><option value="8">8 Vendor name, invoice</option></select></td></tr>
    <tr><td>Summarize by</td><td><select name="summaryField"><option value="">(no summary)</option>
      <option value="vendorCode"<%= "vendorCode".equals(summaryField) ? " selected" : "" %>>Vendor</option>
      <option value="accountNumber"<%= "accountNumber".equals(summaryField) ? " selected" : "" %>>GL account (expense)</option>
      <option value="fiscalYear-fiscalPeriod"<%= "fiscalYear-fiscalPeriod".equals(summaryField) ? " selected" : "" %>>Fiscal year, period (expense)</option>
      <option value="checkNumber"<%= "checkNumber".equals(summaryField) ? " selected" : "" %>>Check (checks)</option>
      <option value="bankCode"<%= "bankCode".equals(summaryField) ? " selected" : "" %>>Bank (checks)</option></select></td></tr>
    <tr><td>Show descriptions</td><td><select name="invDescOption"><option>N</option><option>Y</option></select></td></tr>
    <tr><td></td><td><input type="submit" value="Search"></td></tr>
  </table>
</form>
<% if (resultFields != null) { %>
<p>Invoices <span id="totalInvoices"><%= apHistoryFileSearch.getTotalInvoices() %></span>, checks <span id="totalChecks"><%= apHistoryFileSearch.getTotalChecks() %></span>,
amount <span id="invoiceTotal"><%= apHistoryFileSearch.getInvoiceTotal() %></span></p>
<%@ include file="/WEB-INF/jspf/results.jspf" %>
<% } %>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
