<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="true"
    import="java.util.LinkedList,
            java.util.List,
            org.ofbiz.base.util.UtilMisc,
            org.ofbiz.entity.GenericDelegator,
            org.ofbiz.entity.condition.EntityExpr,
            org.ofbiz.entity.condition.EntityOperator,
            com.fenvovex.util.SessionInfo" %><%--
  Vendor analysis (ap6080), on the session bean "vendorAnalysis" (page.ap.VendorAnalysisPage): the
  vendors from startVendor to endVendor with their year-to-date billed amount, share of the total,
  voucher count and average voucher (recreateList sums the totals), with the report.
  Parameters: run, startVendor, endVendor, sortOption (1 code, 2 name), includeZero (Y|N).
--%><%
    String pageTitle = "Vendor Analysis";
    SessionInfo sessionInfo = (SessionInfo) session.getAttribute("sessionInfo");
    if (sessionInfo == null || sessionInfo.getOperator() == null) {
        response.sendRedirect(request.getContextPath() + "/login.jsp");
        return;
    }
    GenericDelegator delegator = (GenericDelegator) application.getAttribute("delegator");
%><jsp:useBean id="vendorAnalysis" class="com.fenvovex.page.ap.VendorAnalysisPage" scope="session"/><%
    vendorAnalysis.setDelegator(delegator);
    vendorAnalysis.setSessionInfo(sessionInfo);
    vendorAnalysis.saveArgs(request);
    String startVendor = request.getParameter("startVendor");
    startVendor = (startVendor == null) ? "" : startVendor.trim();
    String endVendor = request.getParameter("endVendor");
    endVendor = (endVendor == null) ? "" : endVendor.trim();

    List resultRows = null;
    List resultFields = null;
    String reportBeanId = null;
    if (request.getParameter("run") != null) {
        vendorAnalysis.setSortOption(request.getParameter("sortOption"));
        List conditions = new LinkedList();
        if (startVendor.length() > 0) {
            conditions.add(new EntityExpr("vendorCode", EntityOperator.GREATER_THAN_EQUAL_TO, startVendor));
        }
        if (endVendor.length() > 0) {
            conditions.add(new EntityExpr("vendorCode", EntityOperator.LESS_THAN_EQUAL_TO, endVendor));
        }
        if (!"Y".equals(request.getParameter("includeZero"))) {
            conditions.add(new EntityExpr("yearToDateBilled", EntityOperator.NOT_EQUAL, new Double(0)));
        }
        List vendors = new LinkedList(delegator.findByAnd("Vendor", conditions, vendorAnalysis.getOrderByList()));
        vendorAnalysis.recreateList(vendors);
        vendorAnalysis.setQuerySet(UtilMisc.toList("vendors " + startVendor + " to " + endVendor));
        vendorAnalysis.setOrderSet(vendorAnalysis.getOrderByList());
        vendorAnalysis.setAllCsvFields();
        vendorAnalysis.setReportFile();
        resultRows = vendorAnalysis.getCurrentList();
        resultFields = UtilMisc.toList("vendorCode", "vendorDisplayName", "yearToDateBilled", "percentOfTotal", "yearToDateVouchers", "averageAmount");
        reportBeanId = "vendorAnalysis";
    }
%><%@ include file="/WEB-INF/jspf/header.jspf" %>
<h1>Vendor Analysis</h1>
<p><a href="<%= h(request.getContextPath()) %>/menu.jsp">Menu</a></p>
<form method="get" action="vendoranalysis.jsp">
  <input type="hidden" name="run" value="Y">
  <table class="form">
    <tr><td>Vendors from / to</td><td><input type="text" name="startVendor" value="<%= h(startVendor) %>"> <input type="text" name="endVendor" value="<%= h(endVendor) %>"></td></tr>
    <tr><td>Sort</td><td><select name="sortOption"><option value="1">Vendor code</option><option value="2">Vendor name</option></select></td></tr>
    <tr><td>Include vendors with nothing billed</td><td><select name="includeZero"><option>N</option><option>Y</option></select></td></tr>
    <tr><td></td><td><input type="submit" value="Analyze"></td></tr>
  </table>
</form>
<% if (resultFields != null) { %>
<p>Billed: <span id="billedTotal"><%= vendorAnalysis.getBilledTotal() %></span>, vouchers <span id="voucherTotal"><%= vendorAnalysis.getVoucherTotal() %></span>, vendors <span id="vendorTotal"><%= vendorAnalysis.getTotalVendors() %></span></p>
<%@ include file="/WEB-INF/jspf/results.jspf" %>
<% } %>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
