<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="true"
    import="java.util.LinkedList,
            java.util.List,
            org.ofbiz.base.util.UtilMisc,
            org.ofbiz.entity.GenericDelegator,
            org.ofbiz.entity.condition.EntityExpr,
            org.ofbiz.entity.condition.EntityOperator,
            com.fenvovex.page.ap.CashFlowAnalysisPage,
            com.fenvovex.util.DatabaseUtil,
            com.fenvovex.util.SessionInfo" %><%--
  Cash flow analysis (ap6039), on the session bean "cashFlowAnalysis"
  (page.ap.CashFlowAnalysisPage): the open, released and prepaid items (ApOpenItem types 0, 1, 2)
  spread over four payment columns, paymentInterval days apart from reportDate, by due date or,
  with discountAdvantage Y, by discount date net of the discount (recreateList); credits go to the
  first column unless ageCredits is Y. With the report (reportOption S detail, D summary layout).
  Parameters: run, reportDate (MM/dd/yy), paymentInterval, discountAdvantage, ageCredits,
  divisionCode, sortOption (1 vendor code, 2 vendor name), reportOption, summaryField (vendorCode or
  divisionCode: one total row per value, summarizeList, cashFlowAnalysisSummarize report).
--%><%
    String pageTitle = "Cash Flow Analysis";
    SessionInfo sessionInfo = (SessionInfo) session.getAttribute("sessionInfo");
    if (sessionInfo == null || sessionInfo.getOperator() == null) {
        response.sendRedirect(request.getContextPath() + "/login.jsp");
        return;
    }
    GenericDelegator delegator = (GenericDelegator) application.getAttribute("delegator");
%><jsp:useBean id="cashFlowAnalysis" class="com.fenvovex.page.ap.CashFlowAnalysisPage" scope="session"/><%
    cashFlowAnalysis.setDelegator(delegator);
    cashFlowAnalysis.setSessionInfo(sessionInfo);
    cashFlowAnalysis.saveArgs(request);
    String division = request.getParameter("divisionCode");
    division = (division == null) ? "" : division.trim();
    String discountAdvantage = "Y".equals(request.getParameter("discountAdvantage")) ? "Y" : "N";
    String ageCredits = "Y".equals(request.getParameter("ageCredits")) ? "Y" : "N";
    String summaryField = request.getParameter("summaryField");
    summaryField = ("vendorCode".equals(summaryField) || "divisionCode".equals(summaryField)) ? summaryField : "";
    cashFlowAnalysis.put("discountAdvantage", discountAdvantage);
    cashFlowAnalysis.put("ageCredits", ageCredits);

    String error = null;
    List resultRows = null;
    List resultFields = null;
    String reportBeanId = null;
    if (request.getParameter("run") != null) {
        String reportDate = request.getParameter("reportDate");
        if (reportDate != null && reportDate.trim().length() > 0) {
            java.util.Date d = DatabaseUtil.getAsDate(reportDate.trim());
            if (d == null) {
                error = "Enter the report date as MM/dd/yy.";
            } else {
                cashFlowAnalysis.setReportDate(d);
            }
        }
        String interval = request.getParameter("paymentInterval");
        if (error == null && interval != null && interval.trim().length() > 0) {
            try {
                cashFlowAnalysis.setPaymentInterval(Integer.parseInt(interval.trim()));
            } catch (NumberFormatException e) {
                error = "The payment interval is a number of days.";
            }
        }
        if (error == null) {
            cashFlowAnalysis.setPaymentDates(cashFlowAnalysis.getReportDate(), cashFlowAnalysis.getPaymentInterval());
            cashFlowAnalysis.put("reportDate", cashFlowAnalysis.getReportDate());
            cashFlowAnalysis.setSortOption(request.getParameter("sortOption"));
            String option = request.getParameter("reportOption");
            cashFlowAnalysis.setReportOption(option == null || option.length() == 0 ? "S" : option);
            List conditions = new LinkedList();
            conditions.add(new EntityExpr("openItemType", EntityOperator.IN, UtilMisc.toList("0", "1", "2")));
            if (division.length() > 0) {
                conditions.add(new EntityExpr("divisionCode", EntityOperator.EQUALS, division));
            }
            List items = delegator.findByAnd("ApOpenItem", conditions, UtilMisc.toList("vendorCode", "voucherCode"));
            cashFlowAnalysis.recreateList(items);
            cashFlowAnalysis.setMode(CashFlowAnalysisPage.RESULTS_MODE);
            if (summaryField.length() > 0) {
                // recreateList has set the column amounts on the open-item values themselves;
                // summarizeList groups those values, not the plain maps of the detail list
                cashFlowAnalysis.setCurrentList(items);
                cashFlowAnalysis.setSummaryField(summaryField);
                cashFlowAnalysis.summarizeList();
                cashFlowAnalysis.setMode(CashFlowAnalysisPage.SUMMARIZE_MODE);
            }
            cashFlowAnalysis.setQuerySet(UtilMisc.toList("division " + (division.length() == 0 ? "All" : division),
                    "discount advantage " + discountAdvantage, "age credits " + ageCredits));
            cashFlowAnalysis.setOrderSet(cashFlowAnalysis.getOrderByList());
            cashFlowAnalysis.setAllCsvFields();
            cashFlowAnalysis.setReportFile();
            resultRows = cashFlowAnalysis.getCurrentList();
            if (summaryField.length() > 0) {
                resultFields = UtilMisc.toList("summaryField", "invoiceBalanceTotal", "column1Total", "column2Total", "column3Total", "column4Total");
                resultFields.addAll(UtilMisc.toList("discountLostTotal", "count"));
            } else {
                resultFields = UtilMisc.toList("vendorCode", "vendorName", "voucherCode", "invoiceCode", "dueDate", "invoiceBalance");
                resultFields.addAll(UtilMisc.toList("column1Amount", "column2Amount", "column3Amount", "column4Amount", "discountLost"));
            }
            reportBeanId = "cashFlowAnalysis";
        }
    }
    java.text.SimpleDateFormat mdy = new java.text.SimpleDateFormat("MM/dd/yy");
%><%@ include file="/WEB-INF/jspf/header.jspf" %>
<h1>Cash Flow Analysis</h1>
<p><a href="<%= h(request.getContextPath()) %>/menu.jsp">Menu</a></p>
<% if (error != null) { %><p class="error" id="error"><%= h(error) %></p><% } %>
<form method="get" action="cashflowanalysis.jsp">
  <input type="hidden" name="run" value="Y">
  <table class="form">
    <tr><td>Report date (MM/dd/yy)</td><td><input type="text" name="reportDate" value="<%= h(mdy.format(cashFlowAnalysis.getReportDate())) %>"></td></tr>
    <tr><td>Days between payments</td><td><input type="text" name="paymentInterval" value="<%= cashFlowAnalysis.getPaymentInterval() %>"></td></tr>
    <tr><td>Take discounts</td><td><select name="discountAdvantage"><option>N</option><option<%= "Y".equals(discountAdvantage) ? " selected" : "" %>>Y</option></select></td></tr>
    <tr><td>Age credits</td><td><select name="ageCredits"><option>N</option><option<%= "Y".equals(ageCredits) ? " selected" : "" %>>Y</option></select></td></tr>
    <tr><td>Division (blank: all)</td><td><input type="text" name="divisionCode" value="<%= h(division) %>"></td></tr>
    <tr><td>Sort</td><td><select name="sortOption"><option value="1">Vendor code</option><option value="2">Vendor name</option></select></td></tr>
    <tr><td>Report</td><td><select name="reportOption"><option value="S">Detail</option><option value="D">Summary</option></select></td></tr>
    <tr><td>Summarize by</td><td><select name="summaryField"><option value="">(no summary)</option><option value="vendorCode"<%= "vendorCode".equals(summaryField) ? " selected" : "" %>>Vendor</option><option value="divisionCode"<%= "divisionCode".equals(summaryField) ? " selected" : "" %>>Division</option></select></td></tr>
    <tr><td></td><td><input type="submit" value="Analyze"></td></tr>
  </table>
</form>
<% if (resultFields != null) { %>
<p>Payment dates <%= h(mdy.format((java.util.Date) cashFlowAnalysis.get("firstPaymentDate"))) %>, <%= h(mdy.format((java.util.Date) cashFlowAnalysis.get("secondPaymentDate"))) %>,
<%= h(mdy.format((java.util.Date) cashFlowAnalysis.get("thirdPaymentDate"))) %>, <%= h(mdy.format((java.util.Date) cashFlowAnalysis.get("fourthPaymentDate"))) %>;
totals <span id="totals"><%= cashFlowAnalysis.getColumn1Total() %> / <%= cashFlowAnalysis.getColumn2Total() %> / <%= cashFlowAnalysis.getColumn3Total() %> / <%= cashFlowAnalysis.getColumn4Total() %></span>,
discount lost <span id="discountLost"><%= cashFlowAnalysis.getTotalDiscountLost() %></span></p>
<%@ include file="/WEB-INF/jspf/results.jspf" %>
<% } %>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
