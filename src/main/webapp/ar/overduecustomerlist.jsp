<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="true"
    import="java.util.ArrayList,
            java.util.HashMap,
            java.util.Iterator,
            java.util.LinkedList,
            java.util.List,
            java.util.Map,
            org.ofbiz.base.util.UtilMisc,
            org.ofbiz.entity.GenericDelegator,
            org.ofbiz.entity.GenericValue,
            org.ofbiz.entity.condition.EntityConditionList,
            org.ofbiz.entity.condition.EntityExpr,
            org.ofbiz.entity.condition.EntityOperator,
            org.ofbiz.entity.model.DynamicViewEntity,
            org.ofbiz.entity.model.ModelKeyMap,
            com.fenvovex.page.ar.OverdueCustomerListPage,
            com.fenvovex.report.MapCollectionDataSource,
            com.fenvovex.util.DatabaseUtil,
            com.fenvovex.util.SessionInfo" %><%--
  Overdue customer list (ar6470): the overdue open items (ArOpenItem) of the customers, read as
  ArOpenItemView rows (rules.ArOpenItemViewValue) with the customer's name, address, salesman and
  terms. An item is overdue as in CustomerValue.getOverDue: it has a due date before the business
  date, or a negative balance. invBalance is the item's balance; overDays the days from the due
  date to the business date; contactDate and notes are the customer's newest note
  (ArOpenItemValue.getContactDate/getNotes). The bean groups the items by customer
  (setGroupList), the summary is sorted on the group field (requiredSort), and both reports
  (overDueCustmerList_summary / _detail) print the groups.
--%><%
    String pageTitle = "Overdue Customer List";
    SessionInfo sessionInfo = (SessionInfo) session.getAttribute("sessionInfo");
    if (sessionInfo == null || sessionInfo.getOperator() == null) {
        response.sendRedirect(request.getContextPath() + "/login.jsp");
        return;
    }
    GenericDelegator delegator = (GenericDelegator) application.getAttribute("delegator");
%><jsp:useBean id="overdueCustomerList" class="com.fenvovex.page.ar.OverdueCustomerListPage" scope="session"><% overdueCustomerList.setDelegator(delegator); %></jsp:useBean><%
    overdueCustomerList.setSessionInfo(sessionInfo);
    overdueCustomerList.saveArgs(request);

    String error = null;
    List resultRows = null;
    List resultFields = new ArrayList();
    String reportBeanId = null;

    if (request.getParameter("action") == null) {
        overdueCustomerList.setMode(OverdueCustomerListPage.INITIAL_PAGE);
    } else {
        String option = request.getParameter("reportOption");
        overdueCustomerList.setReportOption("D".equals(option) ? "D" : "S");
        overdueCustomerList.setShowAddressFlag("Y".equals(request.getParameter("showAddressFlag")) ? "Y" : "N");
        String sort = request.getParameter("sortOption");
        int maxSort = "D".equals(option) ? 6 : 7;
        int sortOption = 1;
        try {
            sortOption = Integer.parseInt(sort == null ? "1" : sort.trim());
        } catch (NumberFormatException e) {
            sortOption = 0;
        }
        if (sortOption < 1 || sortOption > maxSort) {
            error = "Choose a sort option from 1 to " + maxSort + ".";
        } else {
            overdueCustomerList.setSortOption(String.valueOf(sortOption));
            DatabaseUtil dbUtil = overdueCustomerList.getDatabaseUtil();
            java.sql.Date businessDate = new java.sql.Date(overdueCustomerList.getCompanyInfo().getBusinessDate().getTime());

            DynamicViewEntity dve = dbUtil.getStarterDve("ArOpenItemView", "ArOpenItem", "AOI");
            dve.addAlias("AOI", "invBalance", "balance", null, Boolean.FALSE, Boolean.FALSE, null);
            // the item's days outstanding, worked out below from the business date
            dve.addAlias("AOI", "overDays", "daysOutstanding", null, Boolean.FALSE, Boolean.FALSE, null);
            dve.addMemberEntity("C", "Customer");
            dve.addViewLink("AOI", "C", Boolean.FALSE, UtilMisc.toList(new ModelKeyMap("customerCode", "customerCode")));
            String[] customerFields = {"name1", "name2", "alphaCode", "salesman1", "phone1", "apContactName",
                    "address1", "address2", "city", "state", "zip", "termsCode"};
            for (int i = 0; i < customerFields.length; i++) {
                dve.addAlias("C", customerFields[i]);
            }
            dve.addMemberEntity("T", "Terms");
            dve.addViewLink("C", "T", Boolean.TRUE, UtilMisc.toList(new ModelKeyMap("termsCode", "termsCode")));
            dve.addAlias("T", "termsDescription", "description", null, Boolean.FALSE, Boolean.FALSE, null);

            List querySet = new ArrayList();
            List conditions = new LinkedList();
            String[][] queryFields = {{"customerCode", "Customer"}, {"divisionCode", "Division"}, {"salesman1", "Salesman"}};
            for (int i = 0; i < queryFields.length; i++) {
                String value = request.getParameter(queryFields[i][0]);
                if (value != null && value.trim().length() > 0) {
                    dbUtil.addToConditionString(i == 2 ? "Customer" : "ArOpenItem", queryFields[i][0], value.trim(), conditions, false, true, true);
                    querySet.add(queryFields[i][1] + ": " + value.trim());
                }
            }
            conditions.add(new EntityExpr("dueDate", EntityOperator.NOT_EQUAL, null));
            conditions.add(new EntityExpr("balance", EntityOperator.NOT_EQUAL, new Double(0)));
            conditions.add(new EntityConditionList(UtilMisc.toList(
                    new EntityExpr("dueDate", EntityOperator.LESS_THAN, businessDate),
                    new EntityExpr("balance", EntityOperator.LESS_THAN, new Double(0))), EntityOperator.OR));

            Map getListMap = new HashMap();
            getListMap.put("dve", dve);
            getListMap.put("conditions", conditions);
            getListMap.put("orderBy", overdueCustomerList.getOrderByList());
            getListMap.put("page", overdueCustomerList);
            List overdue = dbUtil.getList(getListMap);
            for (Iterator oi = overdue.iterator(); oi.hasNext(); ) {
                GenericValue row = (GenericValue) oi.next();
                long days = Math.round((businessDate.getTime() - row.getDate("dueDate").getTime()) / 86400000.0);
                row.set("overDays", Long.valueOf(days));
            }
            overdueCustomerList.setCurrentList(overdue);
            overdueCustomerList.setMode(OverdueCustomerListPage.RESULTS_MODE);

            if (overdueCustomerList.getCurrentList().isEmpty()) {
                resultRows = overdueCustomerList.getCurrentList();
            } else {
                overdueCustomerList.setGroupList();
                List groups = overdueCustomerList.getGroupList();
                if ("S".equals(overdueCustomerList.getReportOption())) {
                    overdueCustomerList.requiredSort(groups);
                }
                overdueCustomerList.setTotals();
                overdueCustomerList.addParameter("totals", overdueCustomerList.getTotals());
                overdueCustomerList.setQuerySet(querySet);
                overdueCustomerList.setOrderSet(overdueCustomerList.getOrderByList());
                overdueCustomerList.setDataSource(new MapCollectionDataSource(groups));
                overdueCustomerList.setReportFile();
                reportBeanId = "overdueCustomerList";
                resultRows = "S".equals(overdueCustomerList.getReportOption()) ? groups : overdueCustomerList.getCurrentList();
            }
            if ("S".equals(overdueCustomerList.getReportOption())) {
                resultFields.add("customerCode"); resultFields.add("name1"); resultFields.add("salesman1");
                resultFields.add("phone1"); resultFields.add("termsDescription"); resultFields.add("groupCount");
                resultFields.add("balance"); resultFields.add("groupDayCount"); resultFields.add("maxDay");
                resultFields.add("maxDate"); resultFields.add("notes");
            } else {
                resultFields.add("customerCode"); resultFields.add("name1"); resultFields.add("divisionCode");
                resultFields.add("reference"); resultFields.add("jobCode"); resultFields.add("dueDate");
                resultFields.add("invBalance"); resultFields.add("overDays"); resultFields.add("contactDate");
                resultFields.add("notes");
            }
        }
    }
%><%@ include file="/WEB-INF/jspf/header.jspf" %>
<h1><%= h(pageTitle) %></h1>
<p><a href="<%= h(request.getContextPath()) %>/menu.jsp">Menu</a></p>
<% if (error != null) { %><p class="error" id="error"><%= h(error) %></p><% } %>
<form method="post" action="overduecustomerlist.jsp">
  <input type="hidden" name="action" value="query">
  <table class="form">
    <tr><td>Customer</td><td><input type="text" name="customerCode"></td></tr>
    <tr><td>Division</td><td><input type="text" name="divisionCode"></td></tr>
    <tr><td>Salesman</td><td><input type="text" name="salesman1"></td></tr>
    <tr><td>Report</td><td><select name="reportOption"><option value="S">Summary</option><option value="D">Detail</option></select></td></tr>
    <tr><td>Sort</td><td><select name="sortOption"><option value="1">Name</option><option value="2">Alpha code</option>
      <option value="3">Salesman</option><option value="4">Balance, highest first</option><option value="5">Customer</option>
      <option value="6">Customer, job</option><option value="7">Most days overdue (summary)</option></select></td></tr>
    <tr><td>Print address (detail)</td><td><select name="showAddressFlag"><option value="N">N</option><option value="Y">Y</option></select></td></tr>
    <tr><td></td><td><input type="submit" value="List"></td></tr>
  </table>
</form>
<% if (resultRows != null) { %>
<%@ include file="/WEB-INF/jspf/results.jspf" %>
<% if (reportBeanId != null) { Map totals = overdueCustomerList.getTotals(); %>
<p>Items: <span id="totalCount"><%= h(totals.get("totalCount")) %></span>
 Balance: <span id="totalBalance"><%= h(totals.get("balance")) %></span>
 Average days overdue: <span id="overDays"><%= h(totals.get("overDays")) %></span>
 Most days overdue: <span id="maxDay"><%= h(totals.get("maxDay")) %></span></p>
<% } %>
<% } %>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
