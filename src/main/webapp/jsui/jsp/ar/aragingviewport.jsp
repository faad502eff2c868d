<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="true"
    import="java.util.ArrayList,
            java.util.LinkedList,
            java.util.List,
            org.ofbiz.entity.GenericDelegator,
            com.fenvovex.util.SessionInfo" %><%--
  A/R aging (ar6140): the customers (optionally a code range and a division) with their open items
  aged at the aging date (AgingPage.createItemList), one line per customer with its buckets, the
  totals (setTotals) and the aging report (arAgingPage_detail2), with each customer's rolodex
  collection notes (of the latest note date) when asked; past due only (the items due more than
  the days given before the aging date), one group per job (sort 6, a job code keeps that job's items);
  mainOption 2 is the summary of every customer with a balance by division, customer status or class
  (setSummaryReport, arSummaryPage).
--%><%
    String pageTitle = "A/R Aging";
    SessionInfo sessionInfo = (SessionInfo) session.getAttribute("sessionInfo");
    if (sessionInfo == null || sessionInfo.getOperator() == null) {
        response.sendRedirect(request.getContextPath() + "/login.jsp");
        return;
    }
    GenericDelegator delegator = (GenericDelegator) application.getAttribute("delegator");
%><jsp:useBean id="arAging" class="com.fenvovex.page.ar.AgingPage" scope="session"><% arAging.setDelegator(delegator); %></jsp:useBean><%
    arAging.setSessionInfo(sessionInfo);
    arAging.saveArgs(request);

    List resultRows = null;
    List resultFields = new ArrayList();
    String reportBeanId = null;
    String fromCustomer = request.getParameter("fromCustomer");
    String toCustomer = request.getParameter("toCustomer");
    fromCustomer = fromCustomer == null ? "" : fromCustomer.trim().toUpperCase();
    toCustomer = toCustomer == null ? "" : toCustomer.trim().toUpperCase();

    if (request.getParameter("action") == null) {
        arAging.setMode(1);
    } else {
        arAging.setAgingDate(request.getParameter("agingDate"));
        arAging.setMainOption("2".equals(request.getParameter("mainOption")) ? 2 : 1);
        String reportOption = request.getParameter("reportOption");
        arAging.setReportOption("D".equals(reportOption) ? "D" : "S");
        arAging.setSortOption(request.getParameter("sortOption"));
        arAging.setDivisionCodeQuery(request.getParameter("divisionCode"));
        arAging.setZeroBalanceFlag("Y".equals(request.getParameter("zeroBalance")) ? "Y" : "N");
        arAging.setCreditBalanceFlag("Y".equals(request.getParameter("creditBalance")) ? "Y" : "N");
        arAging.setOverLimitFlag("Y".equals(request.getParameter("overLimit")) ? "Y" : "N");
        String pastDue = "Y".equals(request.getParameter("pastDue")) ? "Y" : "N";
        arAging.setDueExceptionFlag(pastDue);
        arAging.setOverdueInvoiceFlag(pastDue);
        String daysPastDue = request.getParameter("daysPastDue");
        arAging.setDaysPastDue(daysPastDue == null || daysPastDue.trim().length() == 0 ? "90" : daysPastDue.trim());
        String jobCode = request.getParameter("jobCode");
        arAging.setJobCode(jobCode == null ? "" : jobCode.trim().toUpperCase());
        arAging.setSingleJob("6".equals(request.getParameter("sortOption")) ? "Y" : "");
        arAging.setRolodexNotesFlag("Y".equals(request.getParameter("rolodexNotes")) ? "Y" : "N");

        List conditions = new LinkedList();
        if (fromCustomer.length() > 0) {
            arAging.getDatabaseUtil().addToConditionString("Customer", "customerCode", ">=" + fromCustomer, conditions, false, false);
        }
        if (toCustomer.length() > 0) {
            arAging.getDatabaseUtil().addToConditionString("Customer", "customerCode", "<=" + toCustomer, conditions, false, false);
        }
        if (arAging.getMainOption() == 2) {
            String summaryOption = request.getParameter("summaryOption");
            arAging.setSummaryOption(summaryOption == null ? "1" : summaryOption);
            arAging.setSummaryReport();
            arAging.setMode(2);
            arAging.setReportFile();
            resultRows = arAging.getCurrentList();
            resultFields.add("groupField"); resultFields.add("balance"); resultFields.add("currentBalance"); resultFields.add("balance30Days");
            resultFields.add("balance60Days"); resultFields.add("balance90Days"); resultFields.add("balance120Days");
            reportBeanId = "arAging";
        } else {
        List customers = new ArrayList(delegator.findByAnd("Customer", conditions, arAging.getOrderByList()));
        customers = arAging.recreateCustomerList(customers);
        List items = arAging.createItemList(customers);
        arAging.setTotals(items);
        arAging.setCurrentList(items);
        arAging.setMode(2);
        arAging.setReportFile();
        resultRows = arAging.getGroupList();
        resultFields.add("groupField"); resultFields.add("name1"); resultFields.add("balance");
        resultFields.add("futureBalance"); resultFields.add("currentBalance"); resultFields.add("column1Balance");
        resultFields.add("column2Balance"); resultFields.add("column3Balance"); resultFields.add("column4Balance");
        if (arAging.getSingleJob().length() > 0) {
            resultFields.add(1, "jobCode"); resultFields.add(2, "jobName");
        }
        reportBeanId = "arAging";
        }
    }
%><%@ include file="/WEB-INF/jspf/header.jspf" %>
<h1><%= h(pageTitle) %></h1>
<p><a href="<%= h(request.getContextPath()) %>/menu.jsp">Menu</a></p>
<form method="post" action="aragingviewport.jsp">
  <input type="hidden" name="action" value="query">
  <table class="form">
    <tr><td>Aging date</td><td><input type="text" name="agingDate" value="<%= h(new java.text.SimpleDateFormat("MM/dd/yyyy").format(arAging.getAgingDate())) %>"></td></tr>
    <tr><td>Customers from</td><td><input type="text" name="fromCustomer" value="<%= h(fromCustomer) %>"> to <input type="text" name="toCustomer" value="<%= h(toCustomer) %>"></td></tr>
    <tr><td>Division</td><td><input type="text" name="divisionCode"></td></tr>
    <tr><td>Report</td><td><select name="reportOption"><option value="S">Summary</option><option value="D">Detail</option></select></td></tr>
    <tr><td>Sort</td><td><select name="sortOption"><option value="1">Customer code</option><option value="2">Name</option><option value="3">Alpha code</option><option value="4">Salesman</option><option value="5">State</option><option value="6">Job</option></select>
      Job <input type="text" name="jobCode" size="8"></td></tr>
    <tr><td>Aging or summary</td><td><select name="mainOption"><option value="1">Aging</option><option value="2">Summary of all customers</option></select>
      by <select name="summaryOption"><option value="1">Division</option><option value="2">Customer status</option><option value="3">Customer class</option></select></td></tr>
    <tr><td>Options</td><td><label><input type="checkbox" name="zeroBalance" value="Y"> zero balances</label>
      <label><input type="checkbox" name="creditBalance" value="Y"> credit balances only</label>
      <label><input type="checkbox" name="overLimit" value="Y"> over credit limit only</label>
      <label><input type="checkbox" name="pastDue" value="Y"> past due only, by</label> <input type="text" name="daysPastDue" size="4" value="<%= arAging.getDaysPastDue() %>"> days
      <label><input type="checkbox" name="rolodexNotes" value="Y"> rolodex collection notes</label></td></tr>
    <tr><td></td><td><input type="submit" value="Age"></td></tr>
  </table>
</form>
<% if (reportBeanId != null) { %>
<%@ include file="/WEB-INF/jspf/results.jspf" %>
<p>Total: <span id="total"><%= h(arAging.getTotals().get("amount")) %></span></p>
<% for (int g = 0; arAging.getMainOption() == 1 && arAging.getRolodexNotesFlag().equals("Y") && g < resultRows.size(); g++) {
       com.fenvovex.rules.CustomerValue customer = (com.fenvovex.rules.CustomerValue) ((java.util.Map) resultRows.get(g)).get("customer");
       for (java.util.Iterator n = customer.getCustomerNotes().iterator(); n.hasNext(); ) { org.ofbiz.entity.GenericValue note = (org.ofbiz.entity.GenericValue) n.next(); %>
<p class="note"><%= h(customer.getString("customerCode")) %> <%= h(note.get("noteDate")) %> <%= h(note.getString("noteType")) %> <%= h(note.getString("noteText")) %></p>
<% } } %>
<% } %>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
