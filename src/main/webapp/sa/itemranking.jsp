<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="true"
    import="java.util.ArrayList,
            java.util.LinkedList,
            java.util.List,
            org.ofbiz.entity.GenericDelegator,
            com.fenvovex.page.sa.ItemRankingPage,
            com.fenvovex.util.FeedBack,
            com.fenvovex.util.DatabaseUtil,
            com.fenvovex.util.SessionInfo" %><%--
  Item ranking (sa6195): warehouse items (ItemRankingView) ranked on cost, sales, profit or units
  of the chosen period, optionally limited by a rank range, with the report links.
--%><%
    String pageTitle = "Item Ranking";
    SessionInfo sessionInfo = (SessionInfo) session.getAttribute("sessionInfo");
    if (sessionInfo == null || sessionInfo.getOperator() == null) {
        response.sendRedirect(request.getContextPath() + "/login.jsp");
        return;
    }
    GenericDelegator delegator = (GenericDelegator) application.getAttribute("delegator");
%><jsp:useBean id="itemRanking" class="com.fenvovex.page.sa.ItemRankingPage" scope="session"><% itemRanking.setDelegator(delegator); %></jsp:useBean><%
    itemRanking.setSessionInfo(sessionInfo);
    itemRanking.saveArgs(request);

    String[] fields = {"warehouseCode", "merchandiseClassCode", "vendorCode"};
    String rankOption = request.getParameter("rankOption");
    rankOption = (rankOption == null || rankOption.trim().length() == 0) ? "2" : rankOption.trim();
    String periodOption = request.getParameter("periodOption");
    periodOption = (periodOption == null || periodOption.trim().length() == 0) ? "1" : periodOption.trim();
    String rank = request.getParameter("rank");
    rank = (rank == null) ? "" : rank.trim();
    String error = null;
    List resultRows = null;
    List resultFields = new ArrayList();
    String reportBeanId = null;

    if (request.getParameter("action") != null) {
        DatabaseUtil dbUtil = itemRanking.getDatabaseUtil();
        List conditions = new LinkedList();
        for (int i = 0; i < fields.length; i++) {
            String v = request.getParameter(fields[i]);
            dbUtil.addToConditionString("ItemRankingView", fields[i], v == null ? null : v.toUpperCase(), conditions, false, true);
        }
        itemRanking.setCurrentConditions(conditions);
        itemRanking.setRankOption(rankOption);
        itemRanking.setPeriodOption(periodOption);
        String reportOption = request.getParameter("reportOption");
        itemRanking.setReportOption("D".equals(reportOption) || "I".equals(reportOption) ? reportOption : "S");
        itemRanking.setSortOption("1");
        itemRanking.setCurrentList(new LinkedList(dbUtil.getList("ItemRankingView", conditions)));
        itemRanking.sortListOnRankOption();
        FeedBack feedBack = new FeedBack();
        if (!itemRanking.checkCondition("rank", rank, feedBack)) {
            error = "Rank must be a number, a range (1:10) or a comparison (<=10).";
        } else {
            itemRanking.reCreateList();
            itemRanking.setMode(ItemRankingPage.RESULTS_MODE);
            resultRows = itemRanking.getCurrentList();
            resultFields.add("rank"); resultFields.add("warehouseCode"); resultFields.add("itemCode");
            resultFields.add("description1"); resultFields.add(itemRanking.getSortField().equals("rank") ? "monthToDateGrossSales" : itemRanking.getSortField());
            resultFields.add("monthToDateGrossSales"); resultFields.add("yearToDateGrossSales");
            itemRanking.setQuerySet(conditions);
            itemRanking.setOrderSet(itemRanking.getOrderByList());
            itemRanking.setReportFile();
            reportBeanId = "itemRanking";
        }
    }
%><%@ include file="/WEB-INF/jspf/header.jspf" %>
<h1><%= h(pageTitle) %></h1>
<p><a href="<%= h(request.getContextPath()) %>/menu.jsp">Menu</a></p>
<% if (error != null) { %><p class="error" id="error"><%= h(error) %></p><% } %>
<form method="post" action="itemranking.jsp">
  <input type="hidden" name="action" value="query">
  <table class="form">
<% for (int i = 0; i < fields.length; i++) {
       String v = request.getParameter(fields[i]); %>
    <tr><td><%= h(fields[i]) %></td><td><input type="text" name="<%= h(fields[i]) %>" value="<%= h(v == null ? "" : v) %>"></td></tr>
<% } %>
    <tr><td>Period</td><td><select name="periodOption">
<%  String[] periods = {"1", "Month to date", "2", "Year to date", "3", "Prior year", "5", "Last month"};
    for (int i = 0; i < periods.length; i += 2) { %>
      <option value="<%= periods[i] %>"<%= periods[i].equals(periodOption) ? " selected" : "" %>><%= h(periods[i + 1]) %></option>
<%  } %></select></td></tr>
    <tr><td>Rank on</td><td><select name="rankOption">
<%  String[] ranks = {"1", "Cost", "2", "Gross sales", "3", "Profit", "4", "Profit percent", "5", "Units", "6", "Valuation", "7", "On-hand quantity"};
    for (int i = 0; i < ranks.length; i += 2) { %>
      <option value="<%= ranks[i] %>"<%= ranks[i].equals(rankOption) ? " selected" : "" %>><%= h(ranks[i + 1]) %></option>
<%  } %></select></td></tr>
    <tr><td>Report</td><td><select name="reportOption"><option value="S">Short</option>
      <option value="D"<%= "D".equals(request.getParameter("reportOption")) ? " selected" : "" %>>Detail</option>
      <option value="I"<%= "I".equals(request.getParameter("reportOption")) ? " selected" : "" %>>Short and detail</option></select></td></tr>
    <tr><td>Ranks</td><td><input type="text" name="rank" value="<%= h(rank) %>"></td></tr>
    <tr><td></td><td><input type="submit" value="Rank"></td></tr>
  </table>
</form>
<% if (reportBeanId != null) { %>
<%@ include file="/WEB-INF/jspf/results.jspf" %>
<% } %>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
