<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="true"
    import="java.util.ArrayList,
            java.util.HashMap,
            java.util.LinkedList,
            java.util.List,
            java.util.Map,
            org.ofbiz.base.util.UtilMisc,
            org.ofbiz.entity.GenericDelegator,
            org.ofbiz.entity.condition.EntityExpr,
            org.ofbiz.entity.condition.EntityOperator,
            com.fenvovex.page.ap.ApAgingPage,
            com.fenvovex.rules.ApOpenItemViewValue,
            com.fenvovex.util.SessionInfo" %><%--
  A/P aging (ap6030), on the session bean "apAging" (page.ap.ApAgingPage). The open items
  (ApOpenItemView, types 0/1/9, and 2 with prepaid vouchers) of a division, or of all, are aged
  into the current/30/60/90/120 columns by due date or invoice date as of the aging date
  (setListFields), listed in detail (reportOption D) or summarized by vendor (V) or division
  (S, summarizeList), with the report links.
  Parameters: run, divisionCode, ageBy (D|I), agingDate (MM/dd/yy), dateTypeOption (1 the 30/60/90/120
  days, 2 the days of column1-column4, 3 their dates MM/dd/yy), includePrepaidVouchers,
  includeFutureInvoiceDates (Y|N), sortOption, reportOption.
--%><%
    String pageTitle = "A/P Aging";
    SessionInfo sessionInfo = (SessionInfo) session.getAttribute("sessionInfo");
    if (sessionInfo == null || sessionInfo.getOperator() == null) {
        response.sendRedirect(request.getContextPath() + "/login.jsp");
        return;
    }
    GenericDelegator delegator = (GenericDelegator) application.getAttribute("delegator");
%><jsp:useBean id="apAging" class="com.fenvovex.page.ap.ApAgingPage" scope="session"/><%
    apAging.setDelegator(delegator);
    apAging.setSessionInfo(sessionInfo);
    apAging.saveArgs(request);

    List resultRows = null;
    List resultFields = null;
    String reportBeanId = null;
    String error = null;
    if (request.getParameter("run") != null) {
        String p = request.getParameter("ageBy");
        if (p != null && p.length() > 0) {
            apAging.setAgeBy(p);
        }
        p = request.getParameter("agingDate");
        if (p != null && p.trim().length() > 0) {
            apAging.setAgingDate(p.trim());
        }
        p = request.getParameter("dateTypeOption");
        apAging.setDateTypeOption(p == null || p.length() == 0 ? "1" : p);
        try {
            apAging.setDateColumns(request.getParameter("column1"), request.getParameter("column2"),
                    request.getParameter("column3"), request.getParameter("column4"));
        } catch (Exception e) {
            apAging.setDateTypeOption("1");
            error = "Enter the four columns as days or as dates (MM/dd/yy): aged by 30/60/90/120 days.";
        }
        String division = request.getParameter("divisionCode");
        division = (division == null) ? "" : division.trim();
        apAging.setDivisionCode(division);
        p = request.getParameter("includePrepaidVouchers");
        apAging.setIncludePrepaidVouchers("Y".equals(p) ? "Y" : "N");
        p = request.getParameter("includeFutureInvoiceDates");
        apAging.setIncludeFutureInvoiceDates("N".equals(p) ? "N" : "Y");
        apAging.setSortOption(request.getParameter("sortOption"));
        String reportOption = request.getParameter("reportOption");
        reportOption = (reportOption == null || reportOption.length() == 0) ? "D" : reportOption;
        apAging.setReportOption(reportOption);

        List conditions = new LinkedList();
        apAging.getDatabaseUtil().addToConditionString("ApOpenItemView", "openItemType",
                "Y".equals(apAging.getIncludePrepaidVouchers()) ? "0|1|2|9" : "0|1|9", conditions);
        if (division.length() > 0) {
            conditions.add(new EntityExpr("divisionCode", EntityOperator.EQUALS, division));
        }
        if ("N".equals(apAging.getIncludeFutureInvoiceDates())) {
            conditions.add(new EntityExpr("invoiceDate", EntityOperator.LESS_THAN_EQUAL_TO,
                    new java.sql.Date(apAging.getAgingDate().getTime())));
        }
        List items = delegator.findByAnd("ApOpenItemView", conditions, UtilMisc.toList("vendorCode", "invoiceDate"));
        apAging.setCurrentList(items);
        apAging.setListFields();
        apAging.setQuerySet(UtilMisc.toList("division " + (division.length() == 0 ? "All" : division), "age by " + apAging.getAgeBy()));
        apAging.setOrderSet(apAging.getOrderByList());
        if (reportOption.equals("D")) {
            apAging.setDetailReport(true);
            apAging.setMode(ApAgingPage.RESULTS_MODE);
            // the rows with their aged columns as plain maps, for the page and the report
            resultRows = new ArrayList();
            for (int i = 0; i < items.size(); i++) {
                ApOpenItemViewValue v = (ApOpenItemViewValue) items.get(i);
                Map row = v.getAllFields();
                row.put("vendorDisplayName", v.getVendorDisplayName());
                row.put("daysPastDue", v.getDaysPastDue());
                row.put("date0Amount", v.getDate0Amount());
                row.put("date1Amount", v.getDate1Amount());
                row.put("date2Amount", v.getDate2Amount());
                row.put("date3Amount", v.getDate3Amount());
                row.put("date4Amount", v.getDate4Amount());
                resultRows.add(row);
            }
            apAging.setDataSource(resultRows);
            resultFields = UtilMisc.toList("vendorDisplayName", "divisionCode", "voucherCode", "invoiceCode", "invoiceDate", "dueDate");
            resultFields.addAll(UtilMisc.toList("date0Amount", "date1Amount", "date2Amount", "date3Amount", "date4Amount"));
        } else {
            apAging.setDetailReport(false);
            apAging.setSummaryField(reportOption.equals("S") ? "divisionCode" : "vendorCode");
            apAging.summarizeList();
            apAging.setMode(ApAgingPage.SUMMARIZE_MODE);
            resultRows = apAging.getCurrentList();
            apAging.setDataSource(resultRows);
            resultFields = UtilMisc.toList("summaryField", "date0AmountTotal", "date1AmountTotal", "date2AmountTotal", "date3AmountTotal", "date4AmountTotal");
            resultFields.add("count");
        }
        apAging.setAllCsvFields();
        apAging.setReportFile();
        reportBeanId = "apAging";
    }
    Map days = apAging.getDayColumns();
%><%@ include file="/WEB-INF/jspf/header.jspf" %>
<h1>A/P Aging</h1>
<p><a href="<%= h(request.getContextPath()) %>/menu.jsp">Menu</a></p>
<% if (error != null) { %><p class="error" id="error"><%= h(error) %></p><% } %>
<form method="get" action="apaging.jsp">
  <input type="hidden" name="run" value="Y">
  <table class="form">
    <tr><td>Division (blank: all)</td><td><input type="text" name="divisionCode" value="<%= h(apAging.getDivisionCode()) %>"></td></tr>
    <tr><td>Age by</td><td><select name="ageBy"><option value="D"<%= "D".equals(apAging.getAgeBy()) ? " selected" : "" %>>Due date</option>
      <option value="I"<%= "I".equals(apAging.getAgeBy()) ? " selected" : "" %>>Invoice date</option></select></td></tr>
    <tr><td>Aging date (MM/dd/yy)</td><td><input type="text" name="agingDate"></td></tr>
    <tr><td>Columns</td><td><select name="dateTypeOption"><option value="1">30/60/90/120 days</option><option value="2">Days below</option>
      <option value="3">Dates below</option></select>
      <input type="text" name="column1" size="8"> <input type="text" name="column2" size="8"> <input type="text" name="column3" size="8"> <input type="text" name="column4" size="8"></td></tr>
    <tr><td>Include prepaid vouchers</td><td><select name="includePrepaidVouchers"><option>N</option><option>Y</option></select></td></tr>
    <tr><td>Include future invoice dates</td><td><select name="includeFutureInvoiceDates"><option>Y</option><option>N</option></select></td></tr>
    <tr><td>Sort</td><td><select name="sortOption"><option value="1">Vendor code</option><option value="2">Vendor name</option>
      <option value="5">Priority, vendor code</option><option value="6">Priority, vendor name</option></select></td></tr>
    <tr><td>Report</td><td><select name="reportOption"><option value="D">Detail</option><option value="V">Summary by vendor</option>
      <option value="S">Summary by division</option></select></td></tr>
    <tr><td></td><td><input type="submit" value="Run aging"></td></tr>
  </table>
</form>
<% if (resultFields != null) { %>
<p>Aged as of <span id="agingDate"><%= h(apAging.getAgingDate()) %></span>; columns over <%= h(days.get("column1")) %>/<%= h(days.get("column2")) %>/<%= h(days.get("column3")) %>/<%= h(days.get("column4")) %> days.
Totals: current <span id="total0"><%= apAging.getColumn0Total() %></span>,
<span id="total1"><%= apAging.getColumn1Total() %></span>, <span id="total2"><%= apAging.getColumn2Total() %></span>,
<span id="total3"><%= apAging.getColumn3Total() %></span>, <span id="total4"><%= apAging.getColumn4Total() %></span></p>
<%@ include file="/WEB-INF/jspf/results.jspf" %>
<% } %>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
