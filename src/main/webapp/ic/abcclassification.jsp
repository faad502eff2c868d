<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="true"
    import="java.util.ArrayList,
            java.util.HashMap,
            java.util.List,
            java.util.Map,
            org.ofbiz.base.util.UtilMisc,
            org.ofbiz.entity.GenericDelegator,
            org.ofbiz.entity.GenericValue,
            org.ofbiz.entity.condition.EntityExpr,
            org.ofbiz.entity.condition.EntityOperator,
            com.fenvovex.rules.FullItemViewValue,
            com.fenvovex.util.SessionInfo" %><%--
  ABC classification (ic3020): a warehouse's items ranked by year-to-date cost of goods sold,
  each given a class from its running share of the total (no cost: class D), optionally stored
  on the warehouse items.
--%><%
    String pageTitle = "ABC Classification";
    SessionInfo sessionInfo = (SessionInfo) session.getAttribute("sessionInfo");
    if (sessionInfo == null || sessionInfo.getOperator() == null) {
        response.sendRedirect(request.getContextPath() + "/login.jsp");
        return;
    }
    GenericDelegator delegator = (GenericDelegator) application.getAttribute("delegator");

    String error = null;
    String message = null;
    String warehouseCode = request.getParameter("warehouseCode");
    warehouseCode = (warehouseCode == null || warehouseCode.trim().length() == 0)
            ? sessionInfo.getOperator().getDefaultWarehouseCode() : warehouseCode.trim().toUpperCase();
    boolean update = "Y".equals(request.getParameter("update"));
    List resultRows = null;
    List resultFields = UtilMisc.toList("abcRank", "itemCode", "description1", "cogs", "percent", "abcClassification");
    resultFields.add("newAbcClassification");
    String reportBeanId = null;

    if (request.getParameter("action") != null) {
        if (warehouseCode == null || warehouseCode.length() == 0) {
            error = "Enter a warehouse.";
        } else {
            List items = delegator.findByAnd("FullItemView", UtilMisc.toList(new EntityExpr("warehouseCode", EntityOperator.EQUALS, warehouseCode)),
                    UtilMisc.toList("cogs DESC", "itemCode"));
            double total = 0.0;
            for (int i = 0; i < items.size(); i++) {
                total += ((FullItemViewValue) items.get(i)).getAsDouble("cogs");
            }
            resultRows = new ArrayList();
            double running = 0.0;
            int lastAbc = 0;
            for (int i = 0; i < items.size(); i++) {
                FullItemViewValue item = (FullItemViewValue) items.get(i);
                running += item.getAsDouble("cogs");
                double percent = (total == 0.0) ? 100.0 : running * 100.0 / total;
                item.setNewAbcClassification(percent, lastAbc);
                item.setAbcRank(i + 1);
                String newClass = item.getNewAbcClassification();
                if (!"D".equals(newClass)) {
                    lastAbc = Integer.parseInt(newClass);
                }
                Map row = new HashMap();
                row.put("abcRank", item.getAbcRank());
                row.put("itemCode", item.getString("itemCode"));
                row.put("description1", item.getString("description1"));
                row.put("cogs", item.get("cogs"));
                row.put("percent", new Double(Math.round(percent * 100.0) / 100.0));
                row.put("abcClassification", item.getString("abcClassification"));
                row.put("newAbcClassification", newClass);
                resultRows.add(row);
                if (update) {
                    GenericValue wi = delegator.findByPrimaryKey("WarehouseItem", UtilMisc.toMap("itemCode", item.getString("itemCode"),
                            "warehouseCode", warehouseCode));
                    wi.set("abcClassification", newClass);
                    wi.store();
                }
            }
            if (update) {
                message = items.size() + " items classified.";
            }
        }
    }
%><%@ include file="/WEB-INF/jspf/header.jspf" %>
<h1><%= h(pageTitle) %></h1>
<p><a href="<%= h(request.getContextPath()) %>/menu.jsp">Menu</a></p>
<% if (error != null) { %><p class="error" id="error"><%= h(error) %></p><% } %>
<% if (message != null) { %><p class="message" id="message"><%= h(message) %></p><% } %>
<form method="post" action="abcclassification.jsp">
  <input type="hidden" name="action" value="classify">
  <table class="form">
    <tr><td>Warehouse</td><td><input type="text" name="warehouseCode" value="<%= h(warehouseCode) %>"></td></tr>
    <tr><td>Store the new classes</td><td><input type="checkbox" name="update" value="Y"></td></tr>
    <tr><td></td><td><input type="submit" value="Classify"></td></tr>
  </table>
</form>
<% if (resultRows != null) { %>
<%@ include file="/WEB-INF/jspf/results.jspf" %>
<% } %>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
