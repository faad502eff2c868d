<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="true"
    import="org.json.JSONObject,
            org.ofbiz.entity.GenericDelegator,
            com.fenvovex.util.Recalculate,
            com.fenvovex.util.SessionInfo" %><%--
  Recalculate balances and history (util.Recalculate): the option picks the recalculation
  (Recalculate.setRunOption), run(delegator, request) reads warehouseCode, startDate, endDate,
  month, year and dropShip from the request and answers success and a message.
--%><%
    String pageTitle = "Recalculate Balances and History";
    SessionInfo sessionInfo = (SessionInfo) session.getAttribute("sessionInfo");
    if (sessionInfo == null || sessionInfo.getOperator() == null) {
        response.sendRedirect(request.getContextPath() + "/login.jsp");
        return;
    }
    GenericDelegator delegator = (GenericDelegator) application.getAttribute("delegator");

    String[][] options = {
        {"1", "Customer A/R balance"},
        {"2", "Warehouse quantity allocated"},
        {"3", "Quantity on order"},
        {"4", "Customer MTD sales"},
        {"5", "Customer YTD sales"},
        {"6", "Customer prior YTD sales"},
        {"7", "Customer history"},
        {"8", "Item history"},
        {"9", "Item MTD sales"},
        {"10", "Item YTD sales"},
        {"11", "Item prior YTD sales"}};

    JSONObject result = null;
    String runOption = request.getParameter("runOption");
    if ("POST".equalsIgnoreCase(request.getMethod()) && runOption != null && runOption.trim().length() > 0) {
        try {
            Recalculate.setRunOption(runOption.trim());
            result = Recalculate.run(delegator, request);
        } catch (NumberFormatException e) {
            result = new JSONObject().put("success", false).put("msg", "Pick a recalculation from the list.");
        }
    }
    String current = String.valueOf(Recalculate.getRunOption());
%><%@ include file="/WEB-INF/jspf/header.jspf" %>
<h1><%= h(pageTitle) %></h1>
<p><a href="<%= h(request.getContextPath()) %>/menu.jsp">Menu</a></p>
<form method="post" action="<%= h(request.getContextPath()) %>/util/recalculate.jsp">
<table>
<tr><td>Recalculate</td><td><select name="runOption">
<% for (int i = 0; i < options.length; i++) { %>
  <option value="<%= options[i][0] %>"<%= options[i][0].equals(current) ? " selected" : "" %>><%= h(options[i][1]) %></option>
<% } %>
</select></td></tr>
<tr><td>Warehouse</td><td><input type="text" name="warehouseCode" value="<%= h(request.getParameter("warehouseCode")) %>"/></td></tr>
<tr><td>Start date</td><td><input type="text" name="startDate" value="<%= h(request.getParameter("startDate")) %>"/></td></tr>
<tr><td>End date</td><td><input type="text" name="endDate" value="<%= h(request.getParameter("endDate")) %>"/></td></tr>
<tr><td>History month</td><td><input type="text" name="month" value="<%= h(request.getParameter("month")) %>"/></td></tr>
<tr><td>History year</td><td><input type="text" name="year" value="<%= h(request.getParameter("year")) %>"/></td></tr>
<tr><td>Include drop ships</td><td><input type="checkbox" name="dropShip" value="Y"<%= "Y".equals(request.getParameter("dropShip")) ? " checked" : "" %>/></td></tr>
</table>
<input type="submit" value="Run"/>
</form>
<% if (result != null) { %>
<p id="result"><%= Boolean.TRUE.equals(result.opt("success")) ? "Done" : "Failed" %>: <%= h(result.opt("msg")) %></p>
<% } %>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
