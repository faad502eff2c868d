<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="true"
    import="java.util.ArrayList,
            java.util.LinkedList,
            java.util.List,
            org.ofbiz.entity.GenericDelegator,
            com.fenvovex.util.SessionInfo" %><%--
  A/R aging with hold-back (ar6141): the customers (optionally a code range and a division) with their open items
  aged at the aging date (AgingPage.createItemList), one line per customer with its buckets, the
  totals (setTotals) and the aging report (arAgingPage_detail2H269); the hold-back is the customer's hold-back percent (splitCommission1) of each invoice.
--%><%
    String pageTitle = "A/R Aging with Hold-Back";
    SessionInfo sessionInfo = (SessionInfo) session.getAttribute("sessionInfo");
    if (sessionInfo == null || sessionInfo.getOperator() == null) {
        response.sendRedirect(request.getContextPath() + "/login.jsp");
        return;
    }
    GenericDelegator delegator = (GenericDelegator) application.getAttribute("delegator");
%><jsp:useBean id="arAgingHoldBack" class="com.fenvovex.page.ar.AgingHoldBackPage" scope="session"><% arAgingHoldBack.setDelegator(delegator); %></jsp:useBean><%
    arAgingHoldBack.setSessionInfo(sessionInfo);
    arAgingHoldBack.saveArgs(request);

    List resultRows = null;
    List resultFields = new ArrayList();
    String reportBeanId = null;
    String fromCustomer = request.getParameter("fromCustomer");
    String toCustomer = request.getParameter("toCustomer");
    fromCustomer = fromCustomer == null ? "" : fromCustomer.trim().toUpperCase();
    toCustomer = toCustomer == null ? "" : toCustomer.trim().toUpperCase();

    if (request.getParameter("action") == null) {
        arAgingHoldBack.setMode(1);
    } else {
        arAgingHoldBack.setAgingDate(request.getParameter("agingDate"));
        arAgingHoldBack.setMainOption(1);
        String reportOption = request.getParameter("reportOption");
        arAgingHoldBack.setReportOption("D".equals(reportOption) ? "D" : "S");
        arAgingHoldBack.setSortOption(request.getParameter("sortOption"));
        arAgingHoldBack.setDivisionCodeQuery(request.getParameter("divisionCode"));
        arAgingHoldBack.setZeroBalanceFlag("Y".equals(request.getParameter("zeroBalance")) ? "Y" : "N");
        arAgingHoldBack.setCreditBalanceFlag("Y".equals(request.getParameter("creditBalance")) ? "Y" : "N");
        arAgingHoldBack.setOverLimitFlag("Y".equals(request.getParameter("overLimit")) ? "Y" : "N");
        arAgingHoldBack.setExcludeCreditBalance("Y".equals(request.getParameter("excludeCreditBalance")) ? "Y" : "N");

        List conditions = new LinkedList();
        if (fromCustomer.length() > 0) {
            arAgingHoldBack.getDatabaseUtil().addToConditionString("Customer", "customerCode", ">=" + fromCustomer, conditions, false, false);
        }
        if (toCustomer.length() > 0) {
            arAgingHoldBack.getDatabaseUtil().addToConditionString("Customer", "customerCode", "<=" + toCustomer, conditions, false, false);
        }
        List customers = new ArrayList(delegator.findByAnd("Customer", conditions, arAgingHoldBack.getOrderByList()));
        customers = arAgingHoldBack.recreateCustomerList(customers);
        List items = arAgingHoldBack.createItemList(customers);
        arAgingHoldBack.setTotals(items);
        arAgingHoldBack.setCurrentList(items);
        arAgingHoldBack.setMode(2);
        arAgingHoldBack.setReportFile();
        resultRows = arAgingHoldBack.getGroupList();
        resultFields.add("groupField"); resultFields.add("name1"); resultFields.add("balance");
        resultFields.add("currentBalance"); resultFields.add("column1Balance");
        resultFields.add("column2Balance"); resultFields.add("column3Balance"); resultFields.add("holdBalance");
        resultFields.add("netArAmountBalance"); resultFields.add("totalBilledBalance");
        reportBeanId = "arAgingHoldBack";
    }
%><%@ include file="/WEB-INF/jspf/header.jspf" %>
<h1><%= h(pageTitle) %></h1>
<p><a href="<%= h(request.getContextPath()) %>/menu.jsp">Menu</a></p>
<form method="post" action="aragingholdback.jsp">
  <input type="hidden" name="action" value="query">
  <table class="form">
    <tr><td>Aging date</td><td><input type="text" name="agingDate" value="<%= h(new java.text.SimpleDateFormat("MM/dd/yyyy").format(arAgingHoldBack.getAgingDate())) %>"></td></tr>
    <tr><td>Customers from</td><td><input type="text" name="fromCustomer" value="<%= h(fromCustomer) %>"> to <input type="text" name="toCustomer" value="<%= h(toCustomer) %>"></td></tr>
    <tr><td>Division</td><td><input type="text" name="divisionCode"></td></tr>
    <tr><td>Report</td><td><select name="reportOption"><option value="S">Summary</option><option value="D">Detail</option></select></td></tr>
    <tr><td>Sort</td><td><select name="sortOption"><option value="1">Customer code</option><option value="2">Name</option><option value="3">Alpha code</option><option value="4">Salesman</option><option value="5">State</option></select></td></tr>
    <tr><td>Options</td><td><label><input type="checkbox" name="zeroBalance" value="Y"> zero balances</label>
      <label><input type="checkbox" name="creditBalance" value="Y"> credit balances only</label>
      <label><input type="checkbox" name="overLimit" value="Y"> over credit limit only</label>
      <label><input type="checkbox" name="excludeCreditBalance" value="Y"> leave out credit balances</label></td></tr>
    <tr><td></td><td><input type="submit" value="Age"></td></tr>
  </table>
</form>
<% if (reportBeanId != null) { %>
<%@ include file="/WEB-INF/jspf/results.jspf" %>
<p>Total: <span id="total"><%= h(arAgingHoldBack.getTotals().get("amount")) %></span></p>
<% } %>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
