<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="true"
    import="java.util.LinkedList,
            java.util.List,
            java.util.Map,
            org.ofbiz.base.util.UtilMisc,
            org.ofbiz.entity.GenericDelegator,
            org.ofbiz.entity.condition.EntityExpr,
            org.ofbiz.entity.condition.EntityOperator,
            org.ofbiz.entity.model.DynamicViewEntity,
            org.ofbiz.entity.model.ModelKeyMap,
            com.fenvovex.page.ap.VendorPerformancePage,
            com.fenvovex.util.SessionInfo" %><%--
  Vendor performance (ap6505), on the session bean "vendorPerformance"
  (page.ap.VendorPerformancePage): the amounts billed (ApExpenseHistory by invoice month) to each
  vendor startVendor..endVendor in period 1 of this year (invoiceAmount1) against the same months a
  year before (invoiceAmount2), and the same for period 2 (invoiceAmount3/4), with the variances
  and the report. The periods default to the month before the business month (period 2: the three
  months up to it). With useFiscalPeriod Y the rows fall in by their fiscalYear and fiscalPeriod
  in place of the invoice month. Parameters: run, startVendor, endVendor, useFiscalPeriod,
  sortOption (1 code, 2 name, 3 period 1 amount, 4 period 2 amount), period1FromYear1,
  period1FromMonth1 ... period2ToMonth2.
--%><%
    String pageTitle = "Vendor Performance";
    SessionInfo sessionInfo = (SessionInfo) session.getAttribute("sessionInfo");
    if (sessionInfo == null || sessionInfo.getOperator() == null) {
        response.sendRedirect(request.getContextPath() + "/login.jsp");
        return;
    }
    GenericDelegator delegator = (GenericDelegator) application.getAttribute("delegator");
%><jsp:useBean id="vendorPerformance" class="com.fenvovex.page.ap.VendorPerformancePage" scope="session"/><%
    vendorPerformance.setDelegator(delegator);
    vendorPerformance.setSessionInfo(sessionInfo);
    vendorPerformance.saveArgs(request);
    String[][] periods = {
        {"period1FromYear1", vendorPerformance.getPeriod1FromYear1()}, {"period1FromMonth1", vendorPerformance.getPeriod1FromMonth1()},
        {"period1ToYear1", vendorPerformance.getPeriod1ToYear1()}, {"period1ToMonth1", vendorPerformance.getPeriod1ToMonth1()},
        {"period1FromYear2", vendorPerformance.getPeriod1FromYear2()}, {"period1FromMonth2", vendorPerformance.getPeriod1FromMonth2()},
        {"period1ToYear2", vendorPerformance.getPeriod1ToYear2()}, {"period1ToMonth2", vendorPerformance.getPeriod1ToMonth2()},
        {"period2FromYear1", vendorPerformance.getPeriod2FromYear1()}, {"period2FromMonth1", vendorPerformance.getPeriod2FromMonth1()},
        {"period2ToYear1", vendorPerformance.getPeriod2ToYear1()}, {"period2ToMonth1", vendorPerformance.getPeriod2ToMonth1()},
        {"period2FromYear2", vendorPerformance.getPeriod2FromYear2()}, {"period2FromMonth2", vendorPerformance.getPeriod2FromMonth2()},
        {"period2ToYear2", vendorPerformance.getPeriod2ToYear2()}, {"period2ToMonth2", vendorPerformance.getPeriod2ToMonth2()}};
    for (int i = 0; i < periods.length; i++) {
        String value = request.getParameter(periods[i][0]);
        if (value != null && value.trim().length() > 0) {
            periods[i][1] = value.trim();
        }
        vendorPerformance.put(periods[i][0], periods[i][1]);
    }
    vendorPerformance.setUseFiscalPeriod("Y".equals(request.getParameter("useFiscalPeriod")) ? "Y" : "N");
    vendorPerformance.put("useFiscalPeriodFlag", Boolean.valueOf("Y".equals(vendorPerformance.getUseFiscalPeriod())));
    String startVendor = request.getParameter("startVendor");
    startVendor = (startVendor == null) ? "" : startVendor.trim();
    String endVendor = request.getParameter("endVendor");
    endVendor = (endVendor == null) ? "" : endVendor.trim();
    String sortOption = request.getParameter("sortOption");
    sortOption = (sortOption == null || sortOption.length() == 0) ? "1" : sortOption;

    List resultRows = null;
    List resultFields = null;
    String reportBeanId = null;
    if (request.getParameter("run") != null) {
        vendorPerformance.setSortOption(sortOption);
        DynamicViewEntity dve = new DynamicViewEntity();
        dve.addMemberEntity("AEH", "ApExpenseHistory");
        dve.addAliasAll("AEH", "");
        dve.addMemberEntity("V", "Vendor");
        dve.addAlias("V", "name");
        dve.addViewLink("AEH", "V", Boolean.TRUE, UtilMisc.toList(new ModelKeyMap("vendorCode", "vendorCode")));
        List conditions = new LinkedList();
        if (startVendor.length() > 0) {
            conditions.add(new EntityExpr("vendorCode", EntityOperator.GREATER_THAN_EQUAL_TO, startVendor));
        }
        if (endVendor.length() > 0) {
            conditions.add(new EntityExpr("vendorCode", EntityOperator.LESS_THAN_EQUAL_TO, endVendor));
        }
        List orderBy = "2".equals(sortOption) ? UtilMisc.toList("name", "vendorCode") : UtilMisc.toList("vendorCode");
        Map listMap = UtilMisc.toMap("dve", dve, "conditions", conditions, "orderBy", orderBy);
        vendorPerformance.setGroupFields(UtilMisc.toList("vendorCode"));
        vendorPerformance.setSummaryFields(UtilMisc.toList("invoiceAmount1", "invoiceAmount2", "invoiceAmount3", "invoiceAmount4"));
        vendorPerformance.getListIterator(listMap);
        vendorPerformance.recreatelist();
        vendorPerformance.setQuerySet(UtilMisc.toList("vendors " + startVendor + " to " + endVendor));
        vendorPerformance.setOrderSet(orderBy);
        vendorPerformance.setAllCsvFields();
        vendorPerformance.setReportFile();
        vendorPerformance.setMode(VendorPerformancePage.RESULT_MODE);
        resultRows = vendorPerformance.getCurrentList();
        resultFields = UtilMisc.toList("vendorCode", "name", "invoiceAmount1", "invoiceAmount2", "variance1", "invoiceAmount3");
        resultFields.addAll(UtilMisc.toList("invoiceAmount4", "variance2"));
        reportBeanId = "vendorPerformance";
    }
%><%@ include file="/WEB-INF/jspf/header.jspf" %>
<h1>Vendor Performance</h1>
<p><a href="<%= h(request.getContextPath()) %>/menu.jsp">Menu</a></p>
<form method="get" action="vendorperformance.jsp">
  <input type="hidden" name="run" value="Y">
  <table class="form">
    <tr><td>Vendors from / to</td><td><input type="text" name="startVendor" value="<%= h(startVendor) %>"> <input type="text" name="endVendor" value="<%= h(endVendor) %>"></td></tr>
<% for (int i = 0; i < periods.length; i += 4) { %>
    <tr><td><%= h(periods[i][0].substring(0, 7)) %> <%= periods[i][0].endsWith("1") ? "this year" : "a year before" %> (year, month from / to)</td>
      <td><input type="text" size="4" name="<%= periods[i][0] %>" value="<%= h(periods[i][1]) %>"> <input type="text" size="2" name="<%= periods[i + 1][0] %>" value="<%= h(periods[i + 1][1]) %>">
        / <input type="text" size="4" name="<%= periods[i + 2][0] %>" value="<%= h(periods[i + 2][1]) %>"> <input type="text" size="2" name="<%= periods[i + 3][0] %>" value="<%= h(periods[i + 3][1]) %>"></td></tr>
<% } %>
    <tr><td>Periods are</td><td><select name="useFiscalPeriod"><option value="N">Invoice months</option><option value="Y"<%= "Y".equals(vendorPerformance.getUseFiscalPeriod()) ? " selected" : "" %>>Fiscal year and period</option></select></td></tr>
    <tr><td>Sort</td><td><select name="sortOption"><option value="1">Vendor code</option><option value="2">Vendor name</option><option value="3">Period 1 amount</option><option value="4">Period 2 amount</option></select></td></tr>
    <tr><td></td><td><input type="submit" value="Compare"></td></tr>
  </table>
</form>
<% if (resultFields != null) { %>
<%@ include file="/WEB-INF/jspf/results.jspf" %>
<% } %>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
