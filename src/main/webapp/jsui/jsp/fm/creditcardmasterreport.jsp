<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="true"
    import="java.util.ArrayList,
            java.util.LinkedList,
            java.util.List,
            org.ofbiz.base.util.UtilMisc,
            org.ofbiz.entity.GenericDelegator,
            org.ofbiz.entity.GenericEntity,
            org.ofbiz.entity.condition.EntityConditionList,
            org.ofbiz.entity.condition.EntityExpr,
            org.ofbiz.entity.condition.EntityOperator,
            com.fenvovex.page.Maint,
            com.fenvovex.util.DatabaseUtil,
            com.fenvovex.util.SessionInfo" %><%--
  Credit card master report (fm6170): the customers' credit cards (table CustomerCreditCard, a
  page.Maint list) by customer, credit company and name on card. Cards marked deleted
  (CustomerCreditCardValue.getIsDeleted) are left out, as on the card list (fm6114); the number
  shows only its last digits (getCreditCardNumberTrimmedSafe). Report type creditCardMaster,
  design creditCardMasterList.
--%><%
    String pageTitle = "Credit Card Master Report";
    SessionInfo sessionInfo = (SessionInfo) session.getAttribute("sessionInfo");
    if (sessionInfo == null || sessionInfo.getOperator() == null) {
        response.sendRedirect(request.getContextPath() + "/login.jsp");
        return;
    }
    GenericDelegator delegator = (GenericDelegator) application.getAttribute("delegator");
%><jsp:useBean id="creditCardMasterList" class="com.fenvovex.page.Maint" scope="session"/><%
    creditCardMasterList.setDelegator(delegator);
    creditCardMasterList.setSessionInfo(sessionInfo);
    creditCardMasterList.saveArgs(request);
    creditCardMasterList.setTableName("CustomerCreditCard");
    DatabaseUtil du = DatabaseUtil.getDatabaseUtil(delegator);

    String[][] queryFields = {{"customerCode", "Customer"}, {"creditCompanyCode", "Credit company"}, {"nameOnCard", "Name on card"}};
    String[][] sortOptions = {{"customerCode", "Customer"}, {"creditCompanyCode", "Credit company"}, {"nameOnCard", "Name on card"}};
    String sort = request.getParameter("sort");
    if (sort == null || !(sort.equals("creditCompanyCode") || sort.equals("nameOnCard"))) {
        sort = "customerCode";
    }
    List resultRows = null;
    List resultFields = new ArrayList();
    String reportBeanId = null;

    if (request.getParameter("action") != null) {
        List querySet = new ArrayList();
        List conditions = new ArrayList();
        for (int i = 0; i < queryFields.length; i++) {
            String value = request.getParameter(queryFields[i][0]);
            if (value != null && value.trim().length() > 0) {
                du.addToConditionString("CustomerCreditCard", queryFields[i][0], value, conditions, false);
                querySet.add(queryFields[i][1] + ": " + value.trim());
            }
        }
        conditions.add(new EntityConditionList(UtilMisc.toList(
                new EntityExpr("creditCardStatusFlag", EntityOperator.EQUALS, GenericEntity.NULL_FIELD),
                new EntityExpr("creditCardStatusFlag", EntityOperator.NOT_EQUAL, "D")), EntityOperator.OR));
        List orderBy = new LinkedList();
        orderBy.add(sort);
        if (!sort.equals("customerCode")) {
            orderBy.add("customerCode");
        }
        creditCardMasterList.setCurrentConditions(conditions);
        creditCardMasterList.setCurrentListOrderBy(orderBy);
        creditCardMasterList.refreshList();
        creditCardMasterList.setMode(Maint.LIST_MODE);
        creditCardMasterList.clearReportInfo();
        resultRows = creditCardMasterList.getCurrentList();
        if (!resultRows.isEmpty()) {
            creditCardMasterList.setQuerySet(querySet);
            creditCardMasterList.setOrderSet(orderBy);
            creditCardMasterList.setReportType("creditCardMaster");
            creditCardMasterList.setReportFileName("creditCardMasterList.jasper");
            creditCardMasterList.setLandscape(true);
            creditCardMasterList.addParameter("companyInfo", creditCardMasterList.getCompanyInfo());
            reportBeanId = "creditCardMasterList";
        }
        resultFields.add("customerCode"); resultFields.add("creditCompanyCode"); resultFields.add("creditCardNumberTrimmedSafe");
        resultFields.add("expireMonthFmt"); resultFields.add("expireYear"); resultFields.add("nameOnCard");
        resultFields.add("address1"); resultFields.add("zip"); resultFields.add("creditCardStatusFlag");
    }
%><%@ include file="/WEB-INF/jspf/header.jspf" %>
<h1><%= h(pageTitle) %></h1>
<p><a href="<%= h(request.getContextPath()) %>/menu.jsp">Menu</a></p>
<form method="post" action="creditcardmasterreport.jsp">
  <input type="hidden" name="action" value="query">
  <table class="form">
<% for (int i = 0; i < queryFields.length; i++) { %>
    <tr><td><%= h(queryFields[i][1]) %></td><td><input type="text" name="<%= h(queryFields[i][0]) %>" value="<%= h(request.getParameter(queryFields[i][0])) %>"></td></tr>
<% } %>
    <tr><td>Sort by</td><td><select name="sort">
<% for (int i = 0; i < sortOptions.length; i++) { %>
      <option value="<%= h(sortOptions[i][0]) %>"<%= sortOptions[i][0].equals(sort) ? " selected" : "" %>><%= h(sortOptions[i][1]) %></option>
<% } %>
    </select></td></tr>
    <tr><td></td><td><input type="submit" value="Report"></td></tr>
  </table>
</form>
<% if (resultRows != null) { %>
<%@ include file="/WEB-INF/jspf/results.jspf" %>
<% } %>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
