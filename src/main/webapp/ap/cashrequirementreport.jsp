<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="true"
    import="java.util.LinkedList,
            java.util.List,
            org.ofbiz.base.util.UtilMisc,
            org.ofbiz.entity.GenericDelegator,
            org.ofbiz.entity.condition.EntityExpr,
            org.ofbiz.entity.condition.EntityOperator,
            com.fenvovex.util.DatabaseUtil,
            com.fenvovex.util.SessionInfo" %><%--
  Cash requirements (ap6035), on the session bean "cashRequirement"
  (page.ap.CashRequirementReportPage): the open, released and prepaid items
  (CashRequirementReportView) due by cutoffDate, with the discount gained or lost when paid on
  paymentDate, the net and the cash required, payments due and credit balance (setFieldValues),
  with the report. Parameters: run, cutoffDate, paymentDate (MM/dd/yy), divisionCode, sortOption.
--%><%
    String pageTitle = "Cash Requirements";
    SessionInfo sessionInfo = (SessionInfo) session.getAttribute("sessionInfo");
    if (sessionInfo == null || sessionInfo.getOperator() == null) {
        response.sendRedirect(request.getContextPath() + "/login.jsp");
        return;
    }
    GenericDelegator delegator = (GenericDelegator) application.getAttribute("delegator");
%><jsp:useBean id="cashRequirement" class="com.fenvovex.page.ap.CashRequirementReportPage" scope="session"/><%
    cashRequirement.setDelegator(delegator);
    cashRequirement.setSessionInfo(sessionInfo);
    cashRequirement.saveArgs(request);
    String division = request.getParameter("divisionCode");
    division = (division == null) ? "" : division.trim();

    String error = null;
    List resultRows = null;
    List resultFields = null;
    String reportBeanId = null;
    if (request.getParameter("run") != null) {
        java.util.Date cutoff = DatabaseUtil.getAsDate(request.getParameter("cutoffDate"));
        java.util.Date payment = DatabaseUtil.getAsDate(request.getParameter("paymentDate"));
        if (cutoff == null) {
            error = "Enter the cut-off date (MM/dd/yy).";
        } else {
            cashRequirement.setCutoffDate(cutoff);
            if (payment != null) {
                cashRequirement.setPaymentDate(payment);
                cashRequirement.setIntendedPaymentDate(payment);
            }
            cashRequirement.setSortOption(request.getParameter("sortOption"));
            List conditions = new LinkedList();
            conditions.add(new EntityExpr("openItemType", EntityOperator.IN, UtilMisc.toList("0", "1", "2")));
            conditions.add(new EntityExpr("dueDate", EntityOperator.LESS_THAN_EQUAL_TO, new java.sql.Date(cutoff.getTime())));
            if (division.length() > 0) {
                conditions.add(new EntityExpr("divisionCode", EntityOperator.EQUALS, division));
            }
            List orderBy = new LinkedList(cashRequirement.getOrderByList());
            orderBy.remove("rowid");
            List items = new LinkedList(delegator.findByAnd("CashRequirementReportView", conditions, orderBy));
            cashRequirement.setCurrentList(items);
            cashRequirement.setQuerySet(UtilMisc.toList("due by " + request.getParameter("cutoffDate"), "division " + (division.length() == 0 ? "All" : division)));
            cashRequirement.setOrderSet(orderBy);
            cashRequirement.setAllCsvFields();
            cashRequirement.setReportFile();
            resultRows = cashRequirement.getCurrentList();
            // the report's fields read from each row, a field the row has no value for left empty
            String[] reportFields = {"vendorCode", "vendorDisplayName", "voucherCode", "invoiceCode", "invoiceDate", "age",
                    "dueDate", "totalAmount", "discountPer", "discountDate", "gainAmount", "lostAmount", "netAmount", "remainingBalance"};
            List reportRows = new LinkedList();
            for (int i = 0; i < resultRows.size(); i++) {
                java.util.Map row = (java.util.Map) resultRows.get(i);
                java.util.Map reportRow = new java.util.HashMap();
                for (int f = 0; f < reportFields.length; f++) {
                    try {
                        reportRow.put(reportFields[f], row.get(reportFields[f]));
                    } catch (RuntimeException e) {
                        reportRow.put(reportFields[f], null);
                    }
                }
                reportRows.add(reportRow);
            }
            cashRequirement.setDataSource(reportRows);
            resultFields = UtilMisc.toList("vendorCode", "voucherCode", "invoiceCode", "dueDate", "age", "totalAmount");
            resultFields.addAll(UtilMisc.toList("gainAmount", "lostAmount", "netAmount", "remainingBalance"));
            reportBeanId = "cashRequirement";
        }
    }
    java.text.SimpleDateFormat mdy = new java.text.SimpleDateFormat("MM/dd/yy");
%><%@ include file="/WEB-INF/jspf/header.jspf" %>
<h1>Cash Requirements</h1>
<p><a href="<%= h(request.getContextPath()) %>/menu.jsp">Menu</a></p>
<% if (error != null) { %><p class="error" id="error"><%= h(error) %></p><% } %>
<form method="get" action="cashrequirementreport.jsp">
  <input type="hidden" name="run" value="Y">
  <table class="form">
    <tr><td>Due by (MM/dd/yy)</td><td><input type="text" name="cutoffDate"></td></tr>
    <tr><td>Payment date (MM/dd/yy)</td><td><input type="text" name="paymentDate" value="<%= h(mdy.format(cashRequirement.getPaymentDate())) %>"></td></tr>
    <tr><td>Division (blank: all)</td><td><input type="text" name="divisionCode" value="<%= h(division) %>"></td></tr>
    <tr><td>Sort</td><td><select name="sortOption"><option value="1">Vendor code</option><option value="2">Vendor name</option><option value="3">Vendor, invoice date</option></select></td></tr>
    <tr><td></td><td><input type="submit" value="Run"></td></tr>
  </table>
</form>
<% if (resultFields != null) { %>
<p>Cash required <span id="cashRequired"><%= cashRequirement.getCashRequired() %></span>,
payments due <span id="paymentsDue"><%= cashRequirement.getTotalPaymentsDue() %></span>,
credit balance <span id="creditBalance"><%= cashRequirement.getCreditBalance() %></span></p>
<%@ include file="/WEB-INF/jspf/results.jspf" %>
<% } %>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
