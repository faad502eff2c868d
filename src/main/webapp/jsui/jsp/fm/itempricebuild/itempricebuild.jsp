<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="true"
    import="java.util.*,
            org.ofbiz.base.util.UtilMisc,
            org.ofbiz.entity.GenericDelegator,
            org.ofbiz.entity.condition.EntityConditionList,
            org.ofbiz.entity.condition.EntityJoinOperator,
            com.fenvovex.page.fm.ItemPriceBuildPage,
            com.fenvovex.util.DatabaseUtil,
            com.fenvovex.util.SessionInfo" %><%--
  Item price build (sbcitp): fm.ItemPriceBuildPage, price class from price class
  (buildUpdatePriceClassFromPriceClass). For the items chosen by item number, merchandise class
  and vendor, the "to" price class gets the "from" class's price changed by a percent, then an
  amount, rounded to the decimal places, with the last digits set. Build makes only missing "to"
  prices, Update changes only existing ones, Both does both.
--%><%
    String pageTitle = "Item Price Build";
    SessionInfo sessionInfo = (SessionInfo) session.getAttribute("sessionInfo");
    if (sessionInfo == null || sessionInfo.getOperator() == null) {
        response.sendRedirect(request.getContextPath() + "/login.jsp");
        return;
    }
    GenericDelegator delegator = (GenericDelegator) application.getAttribute("delegator");
%><jsp:useBean id="itemPriceBuild" class="com.fenvovex.page.fm.ItemPriceBuildPage" scope="session"><% itemPriceBuild.setDelegator(delegator); %></jsp:useBean><%
    itemPriceBuild.setSessionInfo(sessionInfo);
    itemPriceBuild.saveArgs(request);
    DatabaseUtil du = DatabaseUtil.getDatabaseUtil(delegator);

    String[][] itemFields = {{"itemCode", "Item number"}, {"merchandiseClassCode", "Merchandise class"}, {"vendorCode", "Vendor"}};
    String fromPriceClass = request.getParameter("fromPriceClassCode");
    fromPriceClass = fromPriceClass == null ? "" : fromPriceClass.trim();
    String toPriceClass = request.getParameter("toPriceClassCode");
    toPriceClass = toPriceClass == null ? "" : toPriceClass.trim();
    String actionMode = request.getParameter("actionMode");
    if (!"Build".equals(actionMode) && !"Update".equals(actionMode)) {
        actionMode = "Both";
    }
    String error = null;
    String info = null;

    if ("build".equals(request.getParameter("action"))) {
        if (fromPriceClass.length() == 0 || toPriceClass.length() == 0) {
            error = "Enter the from and the to price class.";
        } else if (fromPriceClass.equals(toPriceClass)) {
            error = "The to price class is the same as the from price class.";
        } else {
            List conditions = new ArrayList();
            for (int i = 0; i < itemFields.length; i++) {
                String value = request.getParameter(itemFields[i][0]);
                if (value != null && value.trim().length() > 0) {
                    du.addToConditionString("Item", itemFields[i][0], value, conditions, false);
                }
            }
            List items = delegator.findByCondition("Item", conditions.isEmpty() ? null : new EntityConditionList(conditions, EntityJoinOperator.AND), null, Collections.singletonList("itemCode"));
            List toPrices = new ArrayList();
            for (int i = 0; i < items.size(); i++) {
                Object p = delegator.findByPrimaryKey("ItemPrice", UtilMisc.toMap("itemCode", ((org.ofbiz.entity.GenericValue) items.get(i)).getString("itemCode"), "priceClassCode", toPriceClass));
                if (p != null) {
                    toPrices.add(p);
                }
            }
            String lastDigit = request.getParameter("lastDigit");
            lastDigit = lastDigit == null ? "" : lastDigit.trim();
            Map result = itemPriceBuild.buildUpdatePriceClassFromPriceClass(items, toPrices, toPriceClass, fromPriceClass, actionMode,
                    itemPriceBuild.getChangePercent(request, "changePercent"), itemPriceBuild.getChangeAmount(request, "changeAmount"),
                    itemPriceBuild.getRoundToDecimalPlaces(request, "roundToDecimal"), lastDigit);
            info = "Price class " + toPriceClass + ": " + result.get("recordBuildNum") + " prices built, "
                    + result.get("recordUpdateNum") + " prices updated.";
        }
    }
%><%@ include file="/WEB-INF/jspf/header.jspf" %>
<h1><%= h(pageTitle) %></h1>
<p><a href="<%= h(request.getContextPath()) %>/menu.jsp">Menu</a></p>
<% if (error != null) { %><p class="error" id="error"><%= h(error) %></p><% } %>
<% if (info != null) { %><p class="info" id="info"><%= h(info) %></p><% } %>
<form method="post" action="itempricebuild.jsp">
  <input type="hidden" name="action" value="build">
  <table class="form">
    <tr><td>Item number</td><td><input type="text" name="itemCode" value="<%= h(request.getParameter("itemCode")) %>"></td></tr>
    <tr><td>Merchandise class</td><td><input type="text" name="merchandiseClassCode" value="<%= h(request.getParameter("merchandiseClassCode")) %>"></td></tr>
    <tr><td>Vendor</td><td><input type="text" name="vendorCode" value="<%= h(request.getParameter("vendorCode")) %>"></td></tr>
    <tr><td>From price class</td><td><input type="text" name="fromPriceClassCode" value="<%= h(fromPriceClass) %>"></td></tr>
    <tr><td>To price class</td><td><input type="text" name="toPriceClassCode" value="<%= h(toPriceClass) %>"></td></tr>
    <tr><td>Change percent</td><td><input type="text" name="changePercent" value="<%= h(request.getParameter("changePercent") == null ? "0" : request.getParameter("changePercent")) %>"></td></tr>
    <tr><td>Change amount</td><td><input type="text" name="changeAmount" value="<%= h(request.getParameter("changeAmount") == null ? "0" : request.getParameter("changeAmount")) %>"></td></tr>
    <tr><td>Round to decimal places</td><td><input type="text" name="roundToDecimal" value="<%= h(request.getParameter("roundToDecimal") == null ? "2" : request.getParameter("roundToDecimal")) %>"></td></tr>
    <tr><td>Last digits</td><td><input type="text" name="lastDigit" value="<%= h(request.getParameter("lastDigit")) %>"></td></tr>
    <tr><td>Mode</td><td><select name="actionMode">
      <option value="Both"<%= actionMode.equals("Both") ? " selected" : "" %>>Build and update</option>
      <option value="Build"<%= actionMode.equals("Build") ? " selected" : "" %>>Build missing prices only</option>
      <option value="Update"<%= actionMode.equals("Update") ? " selected" : "" %>>Update existing prices only</option></select></td></tr>
    <tr><td></td><td><input type="submit" value="Build prices"></td></tr>
  </table>
</form>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
