<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="true"
    import="java.util.ArrayList,
            java.util.HashMap,
            java.util.List,
            java.util.Map,
            org.ofbiz.entity.GenericDelegator,
            org.ofbiz.entity.condition.EntityExpr,
            org.ofbiz.entity.condition.EntityOperator,
            com.fenvovex.page.fm.WebCartOrder,
            com.fenvovex.rules.SalesOrderHeaderValue,
            com.fenvovex.util.SessionInfo" %><%--
  Daily booking report (sp6015), on the session bean "dailyBooking" (page.fm.WebCartOrder): the
  orders booked since the last run (printedBooking N; entered orders, not quotes, not those still
  in entry), of one division or all. A print run (option P) marks them printed and writes their
  BookingHistory rows (book date: the business date); a reprint (R) shows the orders printed
  before. Each row carries the order's booking values and the running booking totals
  (totTotalBookings, totNetBookings, totCommissionRate). Full (F) or summary (S) design,
  /rpt/dailyBooking.pdf, filed under report type "dailyBooking".
--%><%
    String pageTitle = "Daily Booking Report";
    SessionInfo sessionInfo = (SessionInfo) session.getAttribute("sessionInfo");
    if (sessionInfo == null || sessionInfo.getOperator() == null) {
        response.sendRedirect(request.getContextPath() + "/login.jsp");
        return;
    }
    GenericDelegator delegator = (GenericDelegator) application.getAttribute("delegator");
%><jsp:useBean id="dailyBooking" class="com.fenvovex.page.fm.WebCartOrder" scope="session"><% dailyBooking.setDelegator(delegator); %></jsp:useBean><%
    dailyBooking.setSessionInfo(sessionInfo);
    dailyBooking.saveArgs(request);

    String divisionCode = request.getParameter("divisionCode");
    divisionCode = (divisionCode == null) ? "" : divisionCode.trim().toUpperCase();
    String reprintOption = "R".equals(request.getParameter("reprintOption")) ? "R" : "P";
    String reportOption = "S".equals(request.getParameter("reportOption")) ? "S" : "F";
    String error = null;
    List resultRows = null;
    List resultFields = null;
    String reportBeanId = null;

    if ("run".equals(request.getParameter("action"))) {
        List conditions = new ArrayList();
        conditions.add(new EntityExpr("printedBooking", EntityOperator.EQUALS, reprintOption.equals("P") ? "N" : "Y"));
        conditions.add(new EntityExpr("orderType", EntityOperator.NOT_EQUAL, "Q"));
        conditions.add(new EntityExpr("status", EntityOperator.NOT_EQUAL, "E"));
        if (divisionCode.length() > 0) {
            conditions.add(new EntityExpr("divisionCode", EntityOperator.EQUALS, divisionCode));
        }
        List orderBy = new ArrayList();
        orderBy.add("divisionCode");
        orderBy.add("warehouseCode");
        orderBy.add("orderCode");
        List headers = delegator.findByAnd("SalesOrderHeader", conditions, orderBy);

        dailyBooking.setReprintOption(reprintOption);
        dailyBooking.setReportOption(reportOption);
        dailyBooking.clearTotals();
        java.sql.Date bookDate = dailyBooking.getCompanyInfo().getBusinessDate();
        List rows = new ArrayList();
        for (int i = 0; i < headers.size(); i++) {
            SalesOrderHeaderValue hdr = (SalesOrderHeaderValue) headers.get(i);
            dailyBooking.setSalesOrderHeader(hdr);
            Map row = new HashMap();
            row.put("divisionCode", hdr.get("divisionCode"));
            row.put("orderCode", hdr.get("orderCode"));
            row.put("warehouseCode", hdr.get("warehouseCode"));
            row.put("bookDate", bookDate);
            row.put("customerCode", hdr.get("customerCode"));
            row.put("salesmanCode", hdr.get("salesmanCode"));
            row.put("orderCost", hdr.getOrderCost());
            row.put("orderAmount", hdr.getOrderedAmount());
            row.put("totTotalBookings", dailyBooking.getTotal("totTotalBookings"));
            row.put("totNetBookings", dailyBooking.getTotal("totNetBookings"));
            row.put("totCommissionRate", dailyBooking.getTotal("totCommissionRate"));
            rows.add(row);
            dailyBooking.processOrder(hdr);
        }
        if (reprintOption.equals("P")) {
            dailyBooking.insertBookingRecord(headers);
        }
        dailyBooking.requiredSort(rows);
        dailyBooking.setHeaderList(rows);
        dailyBooking.setReportFile();
        // the bean files under "webCartOrder", which has no report type; sp6015 is seeded as "dailyBooking"
        dailyBooking.setReportType("dailyBooking");
        dailyBooking.setMode(WebCartOrder.RESULTS_MODE);
        resultRows = rows;
        resultFields = new ArrayList();
        String[] fields = {"divisionCode", "orderCode", "warehouseCode", "bookDate", "customerCode", "salesmanCode",
                "orderCost", "orderAmount", "totTotalBookings", "totNetBookings", "totCommissionRate"};
        for (int i = 0; i < fields.length; i++) {
            resultFields.add(fields[i]);
        }
        reportBeanId = "dailyBooking";
    } else {
        dailyBooking.setMode(WebCartOrder.QUERY_MODE);
    }
%><%@ include file="/WEB-INF/jspf/header.jspf" %>
<h1><%= h(pageTitle) %></h1>
<p><a href="<%= h(request.getContextPath()) %>/menu.jsp">Menu</a></p>
<% if (error != null) { %><p class="error" id="error"><%= h(error) %></p><% } %>
<form method="post" action="dailybooking.jsp">
  <input type="hidden" name="action" value="run">
  <table class="form">
    <tr><td>Division (blank: all)</td><td><input type="text" name="divisionCode" value="<%= h(divisionCode) %>"></td></tr>
    <tr><td>Run</td><td><label><input type="radio" name="reprintOption" value="P"<%= reprintOption.equals("P") ? " checked" : "" %>> new bookings (marks them printed)</label>
      <label><input type="radio" name="reprintOption" value="R"<%= reprintOption.equals("R") ? " checked" : "" %>> reprint</label></td></tr>
    <tr><td>Report</td><td><label><input type="radio" name="reportOption" value="F"<%= reportOption.equals("F") ? " checked" : "" %>> full</label>
      <label><input type="radio" name="reportOption" value="S"<%= reportOption.equals("S") ? " checked" : "" %>> summary</label></td></tr>
    <tr><td></td><td><input type="submit" value="Run report"></td></tr>
  </table>
</form>
<% if (reportBeanId != null) { %>
<%@ include file="/WEB-INF/jspf/results.jspf" %>
<% } %>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
