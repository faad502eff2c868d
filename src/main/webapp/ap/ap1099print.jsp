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
            com.fenvovex.page.ap.ApPrintPage,
            com.fenvovex.util.SessionInfo" %><%--
  1099 print (ap6070), on the session bean "apPrint" (page.ap.ApPrintPage): the vendors
  startVendor..endVendor with what they were paid in the calendar year (the check amounts of
  their A/P history whose check date, dueDate, lies in the year), those paid at least
  minimumAmount, with the 1099 report. Parameters: run, year, startVendor, endVendor,
  minimumAmount, sortOption (1 name, 2 state and zip), statePayerId.
--%><%
    String pageTitle = "1099 Print";
    SessionInfo sessionInfo = (SessionInfo) session.getAttribute("sessionInfo");
    if (sessionInfo == null || sessionInfo.getOperator() == null) {
        response.sendRedirect(request.getContextPath() + "/login.jsp");
        return;
    }
    GenericDelegator delegator = (GenericDelegator) application.getAttribute("delegator");
%><jsp:useBean id="apPrint" class="com.fenvovex.page.ap.ApPrintPage" scope="session"/><%
    apPrint.setDelegator(delegator);
    apPrint.setSessionInfo(sessionInfo);
    apPrint.saveArgs(request);
    String year = request.getParameter("year");
    if (year == null || year.trim().length() == 0) {
        java.util.Calendar cal = java.util.Calendar.getInstance();
        cal.setTime(apPrint.getCompanyInfo().getBusinessDate());
        year = String.valueOf(cal.get(java.util.Calendar.YEAR) - 1);
    }
    year = year.trim();
    String startVendor = request.getParameter("startVendor");
    startVendor = (startVendor == null) ? "" : startVendor.trim();
    String endVendor = request.getParameter("endVendor");
    endVendor = (endVendor == null) ? "" : endVendor.trim();
    String minimumAmount = request.getParameter("minimumAmount");
    minimumAmount = (minimumAmount == null || minimumAmount.trim().length() == 0) ? "600" : minimumAmount.trim();
    String statePayerId = request.getParameter("statePayerId");
    statePayerId = (statePayerId == null) ? "" : statePayerId.trim();

    String error = null;
    List resultRows = null;
    List resultFields = null;
    String reportBeanId = null;
    if (request.getParameter("run") != null) {
        int y = 0;
        double minimum = 0;
        try {
            y = Integer.parseInt(year);
            minimum = Double.parseDouble(minimumAmount);
        } catch (NumberFormatException e) {
            error = "Year and minimum amount must be numbers.";
        }
        if (error == null) {
            apPrint.setMode(ApPrintPage.VENDOR_QUERY_MODE);
            String sort = request.getParameter("sortOption");
            apPrint.setSortOption(sort == null || sort.length() == 0 ? "1" : sort);
            apPrint.setStatePayerId(statePayerId);
            List conditions = new LinkedList();
            conditions.add(new EntityExpr("dueDate", EntityOperator.GREATER_THAN_EQUAL_TO, apPrint.getStartingDate(y)));
            conditions.add(new EntityExpr("dueDate", EntityOperator.LESS_THAN, apPrint.getEndingDate(y)));
            if (startVendor.length() > 0) {
                conditions.add(new EntityExpr("vendorCode", EntityOperator.GREATER_THAN_EQUAL_TO, startVendor));
            }
            if (endVendor.length() > 0) {
                conditions.add(new EntityExpr("vendorCode", EntityOperator.LESS_THAN_EQUAL_TO, endVendor));
            }
            Map paid = new HashMap();
            for (Iterator it = delegator.findByAnd("ApHistory", conditions).iterator(); it.hasNext();) {
                GenericValue h = (GenericValue) it.next();
                Double amount = h.getDouble("checkAmount");
                Double total = (Double) paid.get(h.getString("vendorCode"));
                paid.put(h.getString("vendorCode"), new Double((total == null ? 0 : total.doubleValue())
                        + (amount == null ? 0 : amount.doubleValue())));
            }
            List rows = new LinkedList();
            List vendors = paid.isEmpty() ? new LinkedList() : delegator.findByCondition("Vendor",
                    new EntityExpr("vendorCode", EntityOperator.IN, new LinkedList(paid.keySet())), null, apPrint.getOrderByList());
            for (Iterator it = vendors.iterator(); it.hasNext();) {
                GenericValue v = (GenericValue) it.next();
                Double total = (Double) paid.get(v.getString("vendorCode"));
                if (total.doubleValue() >= minimum) {
                    Map row = new HashMap(v.getAllFields());
                    row.put("amount", apPrint.getCompanyInfo().round(total.doubleValue()));
                    row.put("year", year);
                    rows.add(row);
                }
            }
            apPrint.setCurrentList(rows);
            apPrint.setReportFile();
            apPrint.setMode(ApPrintPage.VENDOR_RESULT_MODE);
            resultRows = rows;
            resultFields = UtilMisc.toList("vendorCode", "name", "address1", "city", "state", "zip");
            resultFields.add("amount");
            reportBeanId = "apPrint";
        }
    }
%><%@ include file="/WEB-INF/jspf/header.jspf" %>
<h1>1099 Print</h1>
<p><a href="<%= h(request.getContextPath()) %>/menu.jsp">Menu</a></p>
<% if (error != null) { %><p class="error" id="error"><%= h(error) %></p><% } %>
<form method="get" action="ap1099print.jsp">
  <input type="hidden" name="run" value="Y">
  <table class="form">
    <tr><td>Calendar year</td><td><input type="text" name="year" value="<%= h(year) %>"></td></tr>
    <tr><td>Vendors from / to</td><td><input type="text" name="startVendor" value="<%= h(startVendor) %>"> <input type="text" name="endVendor" value="<%= h(endVendor) %>"></td></tr>
    <tr><td>Minimum amount paid</td><td><input type="text" name="minimumAmount" value="<%= h(minimumAmount) %>"></td></tr>
    <tr><td>State payer id</td><td><input type="text" name="statePayerId" value="<%= h(statePayerId) %>"></td></tr>
    <tr><td>Sort</td><td><select name="sortOption"><option value="1">Vendor name</option><option value="2">State and zip</option></select></td></tr>
    <tr><td></td><td><input type="submit" value="List 1099 vendors"></td></tr>
  </table>
</form>
<% if (resultFields != null) { %>
<%@ include file="/WEB-INF/jspf/results.jspf" %>
<% } %>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
