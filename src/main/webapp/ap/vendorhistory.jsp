<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="true"
    import="java.util.HashMap,
            java.util.Iterator,
            java.util.LinkedList,
            java.util.List,
            java.util.Map,
            org.ofbiz.base.util.UtilMisc,
            org.ofbiz.entity.GenericDelegator,
            org.ofbiz.entity.condition.EntityConditionList,
            org.ofbiz.entity.condition.EntityExpr,
            org.ofbiz.entity.condition.EntityOperator,
            org.ofbiz.entity.model.DynamicViewEntity,
            com.fenvovex.page.ap.HistoryData,
            com.fenvovex.page.ap.VendorHistoryPage,
            com.fenvovex.rules.VendorValue,
            com.fenvovex.util.SessionInfo" %><%--
  Vendor history (ap6500), on the session bean "vendorHistory" (page.ap.VendorHistoryPage): for
  each vendor startVendor..endVendor the twelve months before the current one with the amount
  billed (ApExpenseHistory) and paid (ApHistory check amounts) and the number of vouchers, by
  invoice and check date (groupBy 1, months before the business date) or by fiscal year and
  period (groupBy 2, periods before fiscalYear/accountingPeriod), with the report.
  Parameters: run, startVendor, endVendor, groupBy, fiscalYear, accountingPeriod.
--%><%
    String pageTitle = "Vendor History";
    SessionInfo sessionInfo = (SessionInfo) session.getAttribute("sessionInfo");
    if (sessionInfo == null || sessionInfo.getOperator() == null) {
        response.sendRedirect(request.getContextPath() + "/login.jsp");
        return;
    }
    GenericDelegator delegator = (GenericDelegator) application.getAttribute("delegator");
%><jsp:useBean id="vendorHistory" class="com.fenvovex.page.ap.VendorHistoryPage" scope="session"/><%
    vendorHistory.setDelegator(delegator);
    vendorHistory.setSessionInfo(sessionInfo);
    vendorHistory.saveArgs(request);
    String startVendor = request.getParameter("startVendor");
    startVendor = (startVendor == null) ? "" : startVendor.trim();
    String endVendor = request.getParameter("endVendor");
    endVendor = (endVendor == null) ? "" : endVendor.trim();
    String groupBy = request.getParameter("groupBy");
    groupBy = (groupBy == null || groupBy.length() == 0) ? "1" : groupBy;
    String fiscalYear = request.getParameter("fiscalYear");
    fiscalYear = (fiscalYear == null || fiscalYear.trim().length() == 0) ? String.valueOf(vendorHistory.getCompanyInfo().getFiscalYear()) : fiscalYear.trim();
    String accountingPeriod = request.getParameter("accountingPeriod");
    accountingPeriod = (accountingPeriod == null || accountingPeriod.trim().length() == 0) ? String.valueOf(vendorHistory.getCompanyInfo().getAccountingPeriod()) : accountingPeriod.trim();

    String error = null;
    List resultRows = null;
    List resultFields = null;
    String reportBeanId = null;
    if (request.getParameter("run") != null) {
        vendorHistory.setGroupByOption(groupBy);
        List conditions = new LinkedList();
        if (startVendor.length() > 0) {
            conditions.add(new EntityExpr("vendorCode", EntityOperator.GREATER_THAN_EQUAL_TO, startVendor));
        }
        if (endVendor.length() > 0) {
            conditions.add(new EntityExpr("vendorCode", EntityOperator.LESS_THAN_EQUAL_TO, endVendor));
        }
        List vendors = delegator.findByAnd("Vendor", conditions, UtilMisc.toList("vendorCode"));
        DynamicViewEntity paidView = new DynamicViewEntity();
        paidView.addMemberEntity("AH", "ApHistory");
        paidView.addAliasAll("AH", "");
        paidView.addAlias("AH", "fiscalYear1", "fiscalYear", null, null, null, null);
        List list = new LinkedList();
        resultRows = new LinkedList();
        try {
            for (Iterator it = vendors.iterator(); it.hasNext();) {
                VendorValue vendor = (VendorValue) it.next();
                EntityExpr byVendor = new EntityExpr("vendorCode", EntityOperator.EQUALS, vendor.getString("vendorCode"));
                HistoryData data = new HistoryData();
                data.setVendor(vendor);
                data.setApExpenseHistoryDataListIterator(delegator.findListIteratorByCondition("ApExpenseHistory", byVendor, null, null));
                data.setApHistoryDataListIterator(delegator.findListIteratorByCondition(paidView, byVendor, null, null, null, null));
                if (vendorHistory.getGroupBy() == VendorHistoryPage.GROUPBY_INVOICEDATE) {
                    data.setHistoryByInvoiceYearMonth(vendorHistory.getCompanyInfo().getBusinessDate());
                } else {
                    data.setHistoryByFiscalYearPeriod(fiscalYear, accountingPeriod);
                }
                list.add(data);
                for (Iterator p = data.getHistoryList().iterator(); p.hasNext();) {
                    Map period = (Map) p.next();
                    Map row = new HashMap(period);
                    row.put("vendorCode", vendor.getString("vendorCode"));
                    row.put("name", vendor.getString("name"));
                    row.put("yearPeriod", period.get("year") + "/" + period.get("period"));
                    resultRows.add(row);
                }
            }
        } catch (NumberFormatException e) {
            error = "Fiscal year and period must be numbers.";
        }
        if (error == null) {
            vendorHistory.setCurrentList(list);
            vendorHistory.setQuerySet(UtilMisc.toList("vendors " + startVendor + " to " + endVendor));
            vendorHistory.setAllCsvFields();
            vendorHistory.setReportFile();
            vendorHistory.setMode(VendorHistoryPage.RESULT_MODE);
            resultFields = UtilMisc.toList("vendorCode", "name", "yearPeriod", "billedAmount", "paidAmount", "noOfVouchers");
            reportBeanId = "vendorHistory";
        }
    }
%><%@ include file="/WEB-INF/jspf/header.jspf" %>
<h1>Vendor History</h1>
<p><a href="<%= h(request.getContextPath()) %>/menu.jsp">Menu</a></p>
<% if (error != null) { %><p class="error" id="error"><%= h(error) %></p><% } %>
<form method="get" action="vendorhistory.jsp">
  <input type="hidden" name="run" value="Y">
  <table class="form">
    <tr><td>Vendors from / to</td><td><input type="text" name="startVendor" value="<%= h(startVendor) %>"> <input type="text" name="endVendor" value="<%= h(endVendor) %>"></td></tr>
    <tr><td>By</td><td><select name="groupBy"><option value="1">Invoice and check month</option><option value="2"<%= "2".equals(groupBy) ? " selected" : "" %>>Fiscal year and period</option></select></td></tr>
    <tr><td>Fiscal year / period</td><td><input type="text" name="fiscalYear" value="<%= h(fiscalYear) %>"> <input type="text" name="accountingPeriod" value="<%= h(accountingPeriod) %>"></td></tr>
    <tr><td></td><td><input type="submit" value="Show history"></td></tr>
  </table>
</form>
<% if (resultFields != null) { %>
<%@ include file="/WEB-INF/jspf/results.jspf" %>
<% } %>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
