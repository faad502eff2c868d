<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="true"
    import="java.util.ArrayList,
            java.util.LinkedList,
            java.util.List,
            org.ofbiz.entity.GenericDelegator,
            com.fenvovex.page.sa.CustomerRankingPage,
            com.fenvovex.util.DatabaseUtil,
            com.fenvovex.util.SessionInfo" %><%--
  Customer ranking (sbc190): customers (CustomerRankingView) ranked on the chosen sales or profit
  figure, with the report links.
--%><%
    String pageTitle = "Customer Ranking";
    SessionInfo sessionInfo = (SessionInfo) session.getAttribute("sessionInfo");
    if (sessionInfo == null || sessionInfo.getOperator() == null) {
        response.sendRedirect(request.getContextPath() + "/login.jsp");
        return;
    }
    GenericDelegator delegator = (GenericDelegator) application.getAttribute("delegator");
%><jsp:useBean id="customerRanking" class="com.fenvovex.page.sa.CustomerRankingPage" scope="session"><% customerRanking.setDelegator(delegator); %></jsp:useBean><%
    customerRanking.setSessionInfo(sessionInfo);
    customerRanking.saveArgs(request);

    String rankOption = request.getParameter("rankOption");
    if (rankOption == null || rankOption.trim().length() == 0) {
        rankOption = "2";
    }
    String salesman = request.getParameter("salesman1");
    List resultRows = null;
    List resultFields = new ArrayList();
    String reportBeanId = null;

    if (request.getParameter("action") != null) {
        DatabaseUtil dbUtil = customerRanking.getDatabaseUtil();
        List conditions = new LinkedList();
        dbUtil.addToConditionString("CustomerRankingView", "salesman1", salesman == null ? null : salesman.toUpperCase(), conditions, false, true);
        customerRanking.setCurrentConditions(conditions);
        customerRanking.setRankOption(rankOption);
        customerRanking.setReportOption("S".equals(request.getParameter("reportOption")) ? "S" : "D");
        customerRanking.setShowCost("Y".equals(request.getParameter("showCost")) ? "Y" : "N");
        customerRanking.setSortOption("1");
        customerRanking.setPageTitle("customerRankingReport");
        customerRanking.setCurrentList(new LinkedList(dbUtil.getList("CustomerRankingView", conditions)));
        customerRanking.sortListOnRankOption();
        customerRanking.setMode(CustomerRankingPage.RESULTS_MODE);
        resultRows = customerRanking.getCurrentList();
        resultFields.add("rank"); resultFields.add("customerCode"); resultFields.add("name1");
        resultFields.add(customerRanking.getSortField().equals("rank") ? "yearToDateSales" : customerRanking.getSortField());
        resultFields.add("monthToDateSales"); resultFields.add("yearToDateSales"); resultFields.add("priorYearSales");
        customerRanking.setReportFile();
        reportBeanId = "customerRanking";
    }
%><%@ include file="/WEB-INF/jspf/header.jspf" %>
<h1><%= h(pageTitle) %></h1>
<p><a href="<%= h(request.getContextPath()) %>/menu.jsp">Menu</a></p>
<form method="post" action="customerranking.jsp">
  <input type="hidden" name="action" value="query">
  <table class="form">
    <tr><td>Salesman</td><td><input type="text" name="salesman1" value="<%= h(salesman == null ? "" : salesman) %>"></td></tr>
    <tr><td>Rank on</td><td><select name="rankOption">
<%  String[] ranks = {"1", "Month-to-date sales", "2", "Year-to-date sales", "3", "Prior year sales", "4", "Balance",
        "6", "Year-to-date profit", "10", "Month-to-date profit"};
    for (int i = 0; i < ranks.length; i += 2) { %>
      <option value="<%= ranks[i] %>"<%= ranks[i].equals(rankOption) ? " selected" : "" %>><%= h(ranks[i + 1]) %></option>
<%  } %></select></td></tr>
    <tr><td>Report</td><td><select name="reportOption"><option value="D">Detail</option>
      <option value="S"<%= "S".equals(request.getParameter("reportOption")) ? " selected" : "" %>>Summary</option></select>
      <label><input type="checkbox" name="showCost" value="Y"<%= "Y".equals(request.getParameter("showCost")) ? " checked" : "" %>> Show cost</label></td></tr>
    <tr><td></td><td><input type="submit" value="Rank"></td></tr>
  </table>
</form>
<% if (reportBeanId != null) { %>
<%@ include file="/WEB-INF/jspf/results.jspf" %>
<% } %>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
