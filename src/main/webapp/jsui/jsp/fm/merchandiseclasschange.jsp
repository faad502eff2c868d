<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="true"
    import="java.util.*,
            org.ofbiz.base.util.UtilMisc,
            org.ofbiz.entity.GenericDelegator,
            org.ofbiz.entity.condition.EntityConditionList,
            org.ofbiz.entity.condition.EntityJoinOperator,
            org.ofbiz.entity.model.ModelEntity,
            org.ofbiz.entity.model.ModelViewEntity,
            com.fenvovex.util.DatabaseUtil,
            com.fenvovex.util.MerchandiseClassCodeChange,
            com.fenvovex.util.SessionInfo" %><%--
  Merchandise class change (mglchg): util.MerchandiseClassCodeChange. The rows chosen by item
  number, present merchandise class and vendor (blank: any) get the new merchandise class in each
  table ticked. "check" counts the rows of each table those choices select; "update" writes them
  in one transaction (updateField, one count per table, or the failing table's position as a
  negative number).
--%><%!
    /** The same conditions MerchandiseClassCodeChange.updateField puts on a table. */
    static List mcConditions(DatabaseUtil du, String table, String item, String mc, String vendor) throws Exception {
        List conditions = new LinkedList();
        du.addToConditionString(table, "itemCode", item, conditions, false, true);
        du.addToConditionString(table, "merchandiseClassCode", mc, conditions, false, true);
        du.addToConditionString(table, "vendorCode", vendor, conditions, false, true);
        return conditions;
    }
%><%
    String pageTitle = "Merchandise Class Change";
    SessionInfo sessionInfo = (SessionInfo) session.getAttribute("sessionInfo");
    if (sessionInfo == null || sessionInfo.getOperator() == null) {
        response.sendRedirect(request.getContextPath() + "/login.jsp");
        return;
    }
    GenericDelegator delegator = (GenericDelegator) application.getAttribute("delegator");
    DatabaseUtil du = DatabaseUtil.getDatabaseUtil(delegator);

    List tableNames = new ArrayList();
    List entities = delegator.getModelEntitiesByGroup("com.fenvovex");
    for (int i = 0; i < entities.size(); i++) {
        ModelEntity me = (ModelEntity) entities.get(i);
        if (!(me instanceof ModelViewEntity) && me.getField("merchandiseClassCode") != null
                && !"MerchandiseClass".equals(me.getEntityName())) {
            tableNames.add(me.getEntityName());
        }
    }
    Collections.sort(tableNames);

    String action = request.getParameter("action");
    String itemCode = request.getParameter("itemCode");
    itemCode = itemCode == null ? "" : itemCode.trim();
    String oldClass = request.getParameter("merchandiseClassCode");
    oldClass = oldClass == null ? "" : oldClass.trim();
    String vendorCode = request.getParameter("vendorCode");
    vendorCode = vendorCode == null ? "" : vendorCode.trim();
    String newClass = request.getParameter("newMerchandiseClassCode");
    newClass = newClass == null ? "" : newClass.trim();
    String[] chosen = request.getParameterValues("tables");
    List chosenTables = chosen == null ? new ArrayList() : Arrays.asList(chosen);
    if (action == null && chosenTables.isEmpty()) {
        chosenTables = Collections.singletonList("Item");
    }

    String error = null;
    String info = null;
    List counts = null;
    if ("check".equals(action) || "update".equals(action)) {
        if (newClass.length() == 0) {
            error = "Enter the new merchandise class.";
        } else if (delegator.findByAnd("MerchandiseClass", UtilMisc.toMap("merchandiseClassCode", newClass)).isEmpty()) {
            error = "Merchandise class " + newClass + " not found.";
        } else if (chosenTables.isEmpty()) {
            error = "Tick the tables to change.";
        } else if ("check".equals(action)) {
            counts = new ArrayList();
            for (int i = 0; i < chosenTables.size(); i++) {
                String table = (String) chosenTables.get(i);
                List conditions = mcConditions(du, table, itemCode, oldClass, vendorCode);
                long n = conditions.isEmpty() ? delegator.findCountByCondition(table, null, null)
                        : delegator.findCountByCondition(table, new EntityConditionList(conditions, EntityJoinOperator.AND), null);
                counts.add(new Object[] {table, new Long(n)});
            }
        } else {
            StringBuffer toUpdate = new StringBuffer();
            for (int i = 0; i < chosenTables.size(); i++) {
                toUpdate.append(i == 0 ? "" : ":").append(chosenTables.get(i));
            }
            int[] result = MerchandiseClassCodeChange.updateField(delegator, itemCode, oldClass, vendorCode, newClass, toUpdate.toString());
            if (result.length == 1 && result[0] < 0) {
                error = "Error found while updating " + chosenTables.get(-result[0] - 1) + ". Nothing was changed.";
            } else {
                counts = new ArrayList();
                for (int i = 0; i < result.length; i++) {
                    counts.add(new Object[] {chosenTables.get(i), new Integer(result[i])});
                }
                info = "Merchandise class changed to " + newClass + ".";
            }
        }
    }
%><%@ include file="/WEB-INF/jspf/header.jspf" %>
<h1><%= h(pageTitle) %></h1>
<p><a href="<%= h(request.getContextPath()) %>/menu.jsp">Menu</a></p>
<% if (error != null) { %><p class="error" id="error"><%= h(error) %></p><% } %>
<% if (info != null) { %><p class="info" id="info"><%= h(info) %></p><% } %>
<% if (counts != null) { %>
<h2><%= info != null ? "Rows changed" : "Rows to change" %></h2>
<table class="results" id="results" border="1" cellspacing="0" cellpadding="3">
<tr><th>Table</th><th>Rows</th></tr>
<%   for (int i = 0; i < counts.size(); i++) { Object[] c = (Object[]) counts.get(i); %>
<tr><td><%= h(c[0]) %></td><td><%= h(c[1]) %></td></tr>
<%   } %>
</table>
<% } %>
<form method="post" action="merchandiseclasschange.jsp" id="queryForm">
  <table class="form">
    <tr><td><label for="itemCode">Item number</label></td><td><input type="text" id="itemCode" name="itemCode" value="<%= h(itemCode) %>"></td></tr>
    <tr><td><label for="merchandiseClassCode">Present merchandise class</label></td><td><input type="text" id="merchandiseClassCode" name="merchandiseClassCode" value="<%= h(oldClass) %>"></td></tr>
    <tr><td><label for="vendorCode">Vendor number</label></td><td><input type="text" id="vendorCode" name="vendorCode" value="<%= h(vendorCode) %>"></td></tr>
    <tr><td><label for="newMerchandiseClassCode">New merchandise class</label></td><td><input type="text" id="newMerchandiseClassCode" name="newMerchandiseClassCode" value="<%= h(newClass) %>"></td></tr>
    <tr><td>Tables</td><td>
<% for (int i = 0; i < tableNames.size(); i++) { String t = (String) tableNames.get(i); %>
      <label><input type="checkbox" name="tables" value="<%= h(t) %>"<%= chosenTables.contains(t) ? " checked" : "" %>> <%= h(t) %></label><br>
<% } %>
    </td></tr>
    <tr><td></td><td><button type="submit" name="action" value="check">Check</button>
      <button type="submit" name="action" value="update">Change</button></td></tr>
  </table>
</form>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
