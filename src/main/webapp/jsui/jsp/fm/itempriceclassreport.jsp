<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="true"
    import="java.util.*,
            org.ofbiz.entity.GenericDelegator,
            org.ofbiz.entity.GenericValue,
            org.ofbiz.entity.condition.EntityConditionList,
            org.ofbiz.entity.condition.EntityJoinOperator,
            com.fenvovex.page.ItemPriceClassListReportPage,
            com.fenvovex.util.DatabaseUtil,
            com.fenvovex.util.SessionInfo" %><%--
  Item price list by price class (fm6320): ItemPriceClassListReportPage. The items chosen by item
  number and merchandise class, with their ItemPrice rows of the chosen price classes. Summary
  (reportOption S): one row per item with a column per price class (recreateList, report
  priceClassPricing). Detail (D): one row per item price (report priceClassPricingDetail).
--%><%!
    static List ipConditions(DatabaseUtil du, String table, String[][] fields, HttpServletRequest request, List querySet) throws Exception {
        List conditions = new ArrayList();
        for (int i = 0; i < fields.length; i++) {
            String value = request.getParameter(fields[i][0]);
            if (value != null && value.trim().length() > 0) {
                du.addToConditionString(table, fields[i][0], value, conditions, false);
                querySet.add(fields[i][1] + ": " + value.trim());
            }
        }
        return conditions;
    }

    static List ipFind(GenericDelegator delegator, String table, List conditions, List orderBy) throws Exception {
        return delegator.findByCondition(table, conditions.isEmpty() ? null : new EntityConditionList(conditions, EntityJoinOperator.AND), null, orderBy);
    }
%><%
    String pageTitle = "Item Price List - Price Class";
    SessionInfo sessionInfo = (SessionInfo) session.getAttribute("sessionInfo");
    if (sessionInfo == null || sessionInfo.getOperator() == null) {
        response.sendRedirect(request.getContextPath() + "/login.jsp");
        return;
    }
    GenericDelegator delegator = (GenericDelegator) application.getAttribute("delegator");
%><jsp:useBean id="itemPriceClassList" class="com.fenvovex.page.ItemPriceClassListReportPage" scope="session"><% itemPriceClassList.setDelegator(delegator); %></jsp:useBean><%
    itemPriceClassList.setSessionInfo(sessionInfo);
    itemPriceClassList.saveArgs(request);
    DatabaseUtil du = DatabaseUtil.getDatabaseUtil(delegator);

    String reportOption = "D".equals(request.getParameter("reportOption")) ? "D" : "S";
    String sortOption = "description1".equals(request.getParameter("sortOption")) ? "description1" : "itemCode";
    String[][] itemFields = {{"itemCode", "Item number"}, {"merchandiseClassCode", "Merchandise class"}};
    String[][] priceFields = {{"priceClassCode", "Price class"}};
    List resultRows = null;
    List resultFields = new ArrayList();
    String reportBeanId = null;

    if (request.getParameter("action") != null) {
        List querySet = new ArrayList();
        List items = ipFind(delegator, "Item", ipConditions(du, "Item", itemFields, request, querySet), Collections.singletonList(sortOption));
        Set itemCodes = new HashSet();
        for (int i = 0; i < items.size(); i++) {
            itemCodes.add(((GenericValue) items.get(i)).getString("itemCode"));
        }
        List prices = ipFind(delegator, "ItemPrice", ipConditions(du, "ItemPrice", priceFields, request, querySet), Arrays.asList(new String[] {"itemCode", "priceClassCode"}));
        TreeSet classes = new TreeSet();
        for (int i = 0; i < prices.size(); i++) {
            GenericValue p = (GenericValue) prices.get(i);
            if (itemCodes.contains(p.getString("itemCode"))) {
                classes.add(p.getString("priceClassCode").trim());
            }
        }
        itemPriceClassList.setReportOption(reportOption);
        itemPriceClassList.setPriceClassList(new LinkedList(classes));
        resultFields.add("itemCode");
        resultFields.add("description1");
        if (reportOption.equals("S")) {
            itemPriceClassList.recreateList(items, request.getParameter("priceClassCode"));
            resultFields.add("pricingUomCode");
            resultFields.addAll(classes);
        } else {
            Map descriptions = new HashMap();
            for (int i = 0; i < items.size(); i++) {
                GenericValue item = (GenericValue) items.get(i);
                descriptions.put(item.getString("itemCode"), item);
            }
            List rows = new ArrayList();
            for (int i = 0; i < items.size(); i++) {
                String code = ((GenericValue) items.get(i)).getString("itemCode");
                for (int j = 0; j < prices.size(); j++) {
                    GenericValue p = (GenericValue) prices.get(j);
                    if (code.equals(p.getString("itemCode"))) {
                        Map row = new HashMap(p.getAllFields());
                        row.put("description1", ((GenericValue) descriptions.get(code)).get("description1"));
                        row.put("description2", ((GenericValue) descriptions.get(code)).get("description2"));
                        rows.add(row);
                    }
                }
            }
            itemPriceClassList.setCurrentList(rows);
            resultFields.add("priceClassCode"); resultFields.add("pricingUomCode"); resultFields.add("unitPrice");
            resultFields.add("discount"); resultFields.add("commission");
        }
        StringBuffer qs = new StringBuffer();
        for (int i = 0; i < querySet.size(); i++) {
            qs.append(querySet.get(i)).append(", ");
        }
        itemPriceClassList.put("querySet", qs.toString());
        itemPriceClassList.put("sortOption", sortOption.equals("itemCode") ? "Item number" : "Description");
        itemPriceClassList.setReportFile();
        resultRows = itemPriceClassList.getCurrentList();
        reportBeanId = "itemPriceClassList";
    }
%><%@ include file="/WEB-INF/jspf/header.jspf" %>
<h1><%= h(pageTitle) %></h1>
<p><a href="<%= h(request.getContextPath()) %>/menu.jsp">Menu</a></p>
<form method="post" action="itempriceclassreport.jsp">
  <input type="hidden" name="action" value="query">
  <table class="form">
    <tr><td>Item number</td><td><input type="text" name="itemCode" value="<%= h(request.getParameter("itemCode")) %>"></td></tr>
    <tr><td>Merchandise class</td><td><input type="text" name="merchandiseClassCode" value="<%= h(request.getParameter("merchandiseClassCode")) %>"></td></tr>
    <tr><td>Price class</td><td><input type="text" name="priceClassCode" value="<%= h(request.getParameter("priceClassCode")) %>"></td></tr>
    <tr><td>Report</td><td><select name="reportOption">
      <option value="S"<%= reportOption.equals("S") ? " selected" : "" %>>Summary</option>
      <option value="D"<%= reportOption.equals("D") ? " selected" : "" %>>Detail</option></select></td></tr>
    <tr><td>Sort by</td><td><select name="sortOption">
      <option value="itemCode"<%= sortOption.equals("itemCode") ? " selected" : "" %>>Item number</option>
      <option value="description1"<%= sortOption.equals("description1") ? " selected" : "" %>>Description</option></select></td></tr>
    <tr><td></td><td><input type="submit" value="Run report"></td></tr>
  </table>
</form>
<% if (reportBeanId != null) { %>
<%@ include file="/WEB-INF/jspf/results.jspf" %>
<% } %>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
