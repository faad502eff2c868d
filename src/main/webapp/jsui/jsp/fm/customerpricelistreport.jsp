<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="true"
    import="java.util.*,
            org.ofbiz.base.util.UtilMisc,
            org.ofbiz.entity.GenericDelegator,
            org.ofbiz.entity.GenericValue,
            org.ofbiz.entity.condition.EntityConditionList,
            org.ofbiz.entity.condition.EntityExpr,
            org.ofbiz.entity.condition.EntityJoinOperator,
            org.ofbiz.entity.condition.EntityOperator,
            com.fenvovex.page.ContractPriceClassPage,
            com.fenvovex.util.DatabaseUtil,
            com.fenvovex.util.SessionInfo" %><%--
  Customer price list (fm6330): ContractPriceClassPage over the customers' contract prices
  (ContractPrice rows with a customer number), chosen by customer and item number, with the item
  description and the customer name. Summary (S: report itemContractPriceSummary) or detail (D:
  itemContractPriceDetail).
--%><%
    String pageTitle = "Customer Price List";
    SessionInfo sessionInfo = (SessionInfo) session.getAttribute("sessionInfo");
    if (sessionInfo == null || sessionInfo.getOperator() == null) {
        response.sendRedirect(request.getContextPath() + "/login.jsp");
        return;
    }
    GenericDelegator delegator = (GenericDelegator) application.getAttribute("delegator");
%><jsp:useBean id="customerPriceList" class="com.fenvovex.page.ContractPriceClassPage" scope="session"><% customerPriceList.setDelegator(delegator); %></jsp:useBean><%
    customerPriceList.setSessionInfo(sessionInfo);
    customerPriceList.saveArgs(request);
    DatabaseUtil du = DatabaseUtil.getDatabaseUtil(delegator);

    String reportOption = "D".equals(request.getParameter("reportOption")) ? "D" : "S";
    int sortOption = "2".equals(request.getParameter("sortOption")) ? 2 : 1;
    String[][] queryFields = {{"customerCode", "Customer number"}, {"itemCode", "Item number"}};
    List resultRows = null;
    List resultFields = new ArrayList();
    String reportBeanId = null;

    if (request.getParameter("action") != null) {
        List conditions = new ArrayList();
        StringBuffer querySet = new StringBuffer();
        for (int i = 0; i < queryFields.length; i++) {
            String value = request.getParameter(queryFields[i][0]);
            if (value != null && value.trim().length() > 0) {
                du.addToConditionString("ContractPrice", queryFields[i][0], value, conditions, false);
                querySet.append(queryFields[i][1]).append(": ").append(value.trim()).append(", ");
            }
        }
        conditions.add(new EntityExpr("customerCode", EntityOperator.NOT_EQUAL, null));
        conditions.add(new EntityExpr("customerCode", EntityOperator.NOT_EQUAL, ""));
        List orderBy = sortOption == 1 ? Arrays.asList(new String[] {"customerCode", "itemCode"}) : Arrays.asList(new String[] {"itemCode", "customerCode"});
        List prices = delegator.findByCondition("ContractPrice", new EntityConditionList(conditions, EntityJoinOperator.AND), null, orderBy);
        List rows = new ArrayList();
        for (int i = 0; i < prices.size(); i++) {
            GenericValue p = (GenericValue) prices.get(i);
            Map row = new HashMap(p.getAllFields());
            GenericValue item = delegator.findByPrimaryKeyCache("Item", UtilMisc.toMap("itemCode", p.getString("itemCode")));
            GenericValue customer = delegator.findByPrimaryKeyCache("Customer", UtilMisc.toMap("customerCode", p.getString("customerCode")));
            row.put("description1", item == null ? "" : item.getString("description1"));
            row.put("name1", customer == null ? "" : customer.getString("name1"));
            rows.add(row);
        }
        customerPriceList.setReportOption(reportOption);
        customerPriceList.setSortOption(sortOption);
        customerPriceList.setCurrentList(rows);
        customerPriceList.put("querySet", querySet.toString());
        customerPriceList.put("sortOption", sortOption == 1 ? "Customer number" : "Item number");
        customerPriceList.setReportFile();
        resultRows = rows;
        reportBeanId = "customerPriceList";
        resultFields.addAll(Arrays.asList(new String[] {"customerCode", "name1", "itemCode", "description1", "unitPrice", "discount"}));
        if (reportOption.equals("D")) {
            resultFields.addAll(Arrays.asList(new String[] {"pricingUomCode", "startDate", "expireDate", "maxQuantity", "reference"}));
        }
    }
%><%@ include file="/WEB-INF/jspf/header.jspf" %>
<h1><%= h(pageTitle) %></h1>
<p><a href="<%= h(request.getContextPath()) %>/menu.jsp">Menu</a></p>
<form method="post" action="customerpricelistreport.jsp">
  <input type="hidden" name="action" value="query">
  <table class="form">
    <tr><td>Customer number</td><td><input type="text" name="customerCode" value="<%= h(request.getParameter("customerCode")) %>"></td></tr>
    <tr><td>Item number</td><td><input type="text" name="itemCode" value="<%= h(request.getParameter("itemCode")) %>"></td></tr>
    <tr><td>Report</td><td><select name="reportOption">
      <option value="S"<%= reportOption.equals("S") ? " selected" : "" %>>Summary</option>
      <option value="D"<%= reportOption.equals("D") ? " selected" : "" %>>Detail</option></select></td></tr>
    <tr><td>Sort by</td><td><select name="sortOption">
      <option value="1"<%= sortOption == 1 ? " selected" : "" %>>Customer number</option>
      <option value="2"<%= sortOption == 2 ? " selected" : "" %>>Item number</option></select></td></tr>
    <tr><td></td><td><input type="submit" value="Run report"></td></tr>
  </table>
</form>
<% if (reportBeanId != null) { %>
<%@ include file="/WEB-INF/jspf/results.jspf" %>
<% } %>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
