<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="true"
    import="org.json.JSONArray,
            org.json.JSONObject,
            org.ofbiz.entity.GenericDelegator,
            com.fenvovex.list.ListManager,
            com.fenvovex.util.DatabaseUtil,
            com.fenvovex.util.PanelSessionInfo,
            com.fenvovex.util.SessionInfo" %><%--
  Customer list on a list.ListManager kept in the operator's panel session (panel 1, name
  "customerList"): the query fields customer code and name (a leading part, as the screens search),
  newQuery=true runs the query anew, sort/dir and start/limit page it (ListManager.processRequest).
  The CSV link hands the same list to list.ListManagerServlet.
--%><%
    String pageTitle = "Customer List";
    SessionInfo sessionInfo = (SessionInfo) session.getAttribute("sessionInfo");
    if (sessionInfo == null || sessionInfo.getOperator() == null) {
        response.sendRedirect(request.getContextPath() + "/login.jsp");
        return;
    }
    GenericDelegator delegator = (GenericDelegator) application.getAttribute("delegator");
    String[][] columns = {{"customerCode", "Customer"}, {"name1", "Name"}, {"city", "City"}, {"state", "State"}, {"balance", "Balance"}};
    PanelSessionInfo panel = sessionInfo.getPanelSessionInfo(new Integer(1));
    ListManager list = (ListManager) panel.getAttribute("customerList");
    if (list == null) {
        list = new ListManager(delegator);
        list.setDynamicViewEntity(DatabaseUtil.getDatabaseUtil(delegator).getStarterDve("CustomerList", "Customer", "C"));
        list.addQueryField("Customer", "customerCode", "customerCode");
        list.addQueryField("Customer", "name1", "name1");
        list.setDefaultSortField("customerCode");
        for (int i = 0; i < columns.length; i++) {
            list.addReturnField(columns[i][0]);
            list.addCsvFieldMap(columns[i][0], null, columns[i][1], null);
        }
        panel.setAttribute("customerList", list);
    }
    JSONObject result = list.processRequest(request);
    JSONArray rows = result == null ? new JSONArray() : result.getJSONArray("detailRecords");
%><%@ include file="/WEB-INF/jspf/header.jspf" %>
<h1><%= h(pageTitle) %></h1>
<p><a href="<%= h(request.getContextPath()) %>/menu.jsp">Menu</a> |
<a id="csv" href="<%= h(request.getContextPath()) %>/listManagerServlet?subSessionId=1&amp;listManagerName=customerList&amp;csvName=customers.csv">CSV</a></p>
<form method="get" action="customerlist.jsp">
  <input type="hidden" name="newQuery" value="true">
  Customer <input type="text" name="customerCode" value="<%= h(request.getParameter("customerCode")) %>">
  Name <input type="text" name="name1" value="<%= h(request.getParameter("name1")) %>">
  <input type="submit" value="Find">
</form>
<table class="results" id="results" border="1" cellspacing="0" cellpadding="3">
<tr><% for (int i = 0; i < columns.length; i++) { %><th><a href="customerlist.jsp?sort=<%= columns[i][0] %>"><%= h(columns[i][1]) %></a></th><% } %></tr>
<% for (int r = 0; r < rows.length(); r++) {
       JSONObject row = rows.getJSONObject(r); %>
<tr><% for (int i = 0; i < columns.length; i++) { %><td><%= h(row.opt(columns[i][0])) %></td><% } %></tr>
<% } %>
</table>
<p><%= result == null ? 0 : result.opt("totalCount") %> customers.</p>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
