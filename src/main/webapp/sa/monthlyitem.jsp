<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="true"
    import="java.util.ArrayList,
            java.util.HashMap,
            java.util.LinkedList,
            java.util.List,
            java.util.Map,
            org.ofbiz.entity.GenericDelegator,
            org.ofbiz.entity.GenericValue,
            com.fenvovex.page.sa.MonthlyItemPage,
            com.fenvovex.util.DatabaseUtil,
            com.fenvovex.util.SessionInfo" %><%--
  Monthly item history (sa6035): each warehouse item's sales (ItemHistory) in the twelve months
  from the cut-off month, with the twelve-month totals and the report links.
--%><%
    String pageTitle = "Monthly Item History";
    SessionInfo sessionInfo = (SessionInfo) session.getAttribute("sessionInfo");
    if (sessionInfo == null || sessionInfo.getOperator() == null) {
        response.sendRedirect(request.getContextPath() + "/login.jsp");
        return;
    }
    GenericDelegator delegator = (GenericDelegator) application.getAttribute("delegator");
%><jsp:useBean id="monthlyItem" class="com.fenvovex.page.sa.MonthlyItemPage" scope="session"><% monthlyItem.setDelegator(delegator); %></jsp:useBean><%
    monthlyItem.setSessionInfo(sessionInfo);
    monthlyItem.saveArgs(request);

    String[] fields = {"warehouseCode", "itemCode", "merchandiseClassCode"};
    String error = null;
    List resultRows = null;
    List resultFields = new ArrayList();
    String reportBeanId = null;

    if (request.getParameter("action") != null) {
        String month = request.getParameter("cutOffMonth");
        String year = request.getParameter("cutOffYear");
        try {
            if (month != null && month.trim().length() > 0) {
                int m = Integer.parseInt(month.trim());
                if (m < 1 || m > 12) {
                    throw new NumberFormatException(month);
                }
                monthlyItem.setCutOffMonth(month.trim());
            }
            if (year != null && year.trim().length() > 0) {
                if (year.trim().length() != 4) {
                    throw new NumberFormatException(year);
                }
                Integer.parseInt(year.trim());
                monthlyItem.setCutOffYear(year.trim());
            }
        } catch (NumberFormatException e) {
            error = "The cut-off month must be 1 to 12 and the year four digits.";
        }
        if (error == null) {
            DatabaseUtil dbUtil = monthlyItem.getDatabaseUtil();
            List conditions = new LinkedList();
            for (int i = 0; i < fields.length; i++) {
                String v = request.getParameter(fields[i]);
                dbUtil.addToConditionString("ItemHistory", fields[i], v == null ? null : v.toUpperCase(), conditions, false, true);
            }
            List orderBy = new ArrayList();
            orderBy.add("warehouseCode");
            orderBy.add("itemCode");
            List history = dbUtil.getList("ItemHistory", conditions, orderBy);
            int first = Integer.parseInt(monthlyItem.getCutOffYear()) * 12 + Integer.parseInt(monthlyItem.getCutOffMonth()) - 1;
            List l = new LinkedList();
            Map row = null;
            for (int i = 0; i < history.size(); i++) {
                GenericValue h = (GenericValue) history.get(i);
                int column = (int) (h.getLong("year").longValue() * 12 + h.getLong("month").longValue() - 1) - first;
                if (column < 0 || column > 11) {
                    continue;
                }
                if (row == null || !h.getString("itemCode").equals(row.get("itemCode"))
                        || !h.getString("warehouseCode").equals(row.get("warehouseCode"))) {
                    row = new HashMap();
                    row.put("warehouseCode", h.getString("warehouseCode"));
                    row.put("itemCode", h.getString("itemCode"));
                    row.put("quantitySold", new Double(0));
                    row.put("salesAmount", new Double(0));
                    row.put("cost", new Double(0));
                    for (int c = 0; c < 12; c++) {
                        row.put("sales" + c, new Double(0));
                    }
                    l.add(row);
                }
                double sales = h.getDouble("salesAmount") == null ? 0 : h.getDouble("salesAmount").doubleValue();
                row.put("sales" + column, new Double(((Double) row.get("sales" + column)).doubleValue() + sales));
                row.put("salesAmount", new Double(((Double) row.get("salesAmount")).doubleValue() + sales));
                if (h.getDouble("quantitySold") != null) {
                    row.put("quantitySold", new Double(((Double) row.get("quantitySold")).doubleValue() + h.getDouble("quantitySold").doubleValue()));
                }
                if (h.getDouble("cost") != null) {
                    row.put("cost", new Double(((Double) row.get("cost")).doubleValue() + h.getDouble("cost").doubleValue()));
                }
            }
            monthlyItem.setCurrentConditions(conditions);
            String reportOption = request.getParameter("reportOption");
            monthlyItem.setReportOption("D".equals(reportOption) || "C".equals(reportOption) ? reportOption : "S");
            monthlyItem.setIncludeCost("Y".equals(request.getParameter("includeCost")) ? "Y" : "N");
            monthlyItem.setCurrentList(l);
            resultRows = monthlyItem.getCurrentList();
            resultFields.add("warehouseCode"); resultFields.add("itemCode");
            for (int c = 0; c < 12; c++) {
                resultFields.add("sales" + c);
            }
            resultFields.add("quantitySold"); resultFields.add("salesAmount");
            if ("Y".equals(request.getParameter("includeCost"))) {
                resultFields.add("cost");
            }
            monthlyItem.setReportFile();
            reportBeanId = "monthlyItem";
        }
    }
%><%@ include file="/WEB-INF/jspf/header.jspf" %>
<h1><%= h(pageTitle) %></h1>
<p><a href="<%= h(request.getContextPath()) %>/menu.jsp">Menu</a></p>
<% if (error != null) { %><p class="error" id="error"><%= h(error) %></p><% } %>
<form method="post" action="monthlyitem.jsp">
  <input type="hidden" name="action" value="query">
  <table class="form">
<% for (int i = 0; i < fields.length; i++) {
       String v = request.getParameter(fields[i]); %>
    <tr><td><%= h(fields[i]) %></td><td><input type="text" name="<%= h(fields[i]) %>" value="<%= h(v == null ? "" : v) %>"></td></tr>
<% } %>
    <tr><td>Cut-off month / year</td><td><input type="text" name="cutOffMonth" size="2" value="<%= h(monthlyItem.getCutOffMonth()) %>">
      <input type="text" name="cutOffYear" size="4" value="<%= h(monthlyItem.getCutOffYear()) %>"></td></tr>
    <tr><td>Report</td><td><select name="reportOption"><option value="S">Summary</option>
      <option value="D"<%= "D".equals(request.getParameter("reportOption")) ? " selected" : "" %>>Detail</option>
      <option value="C"<%= "C".equals(request.getParameter("reportOption")) ? " selected" : "" %>>Columns</option></select></td></tr>
    <tr><td>Include cost</td><td><input type="checkbox" name="includeCost" value="Y"></td></tr>
    <tr><td></td><td><input type="submit" value="Report"></td></tr>
  </table>
</form>
<% if (reportBeanId != null) { %>
<%@ include file="/WEB-INF/jspf/results.jspf" %>
<% } %>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
