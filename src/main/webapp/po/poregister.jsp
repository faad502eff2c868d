<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="true"
    import="java.util.ArrayList,
            java.util.LinkedList,
            java.util.List,
            org.ofbiz.entity.GenericDelegator,
            org.ofbiz.entity.condition.EntityConditionList,
            org.ofbiz.entity.condition.EntityExpr,
            org.ofbiz.entity.condition.EntityOperator,
            com.fenvovex.page.po.PurchaseOrderRegister,
            com.fenvovex.util.SessionInfo" %><%--
  Purchase order register (po4030): the lines of the purchase orders not yet on a register (or,
  on a reprint, of all orders), optionally of one division; a first print marks the orders printed.
--%><%
    String pageTitle = "Purchase Order Register";
    SessionInfo sessionInfo = (SessionInfo) session.getAttribute("sessionInfo");
    if (sessionInfo == null || sessionInfo.getOperator() == null) {
        response.sendRedirect(request.getContextPath() + "/login.jsp");
        return;
    }
    GenericDelegator delegator = (GenericDelegator) application.getAttribute("delegator");
%><jsp:useBean id="poRegister" class="com.fenvovex.page.po.PurchaseOrderRegister" scope="session"><% poRegister.setDelegator(delegator); %></jsp:useBean><%
    poRegister.setSessionInfo(sessionInfo);
    poRegister.saveArgs(request);

    String error = null;
    String divisionCode = request.getParameter("divisionCode");
    divisionCode = (divisionCode == null) ? "" : divisionCode.trim();
    String reprint = "Y".equals(request.getParameter("reprintOption")) ? "Y" : "N";
    List resultRows = null;
    List resultFields = new ArrayList();
    String reportBeanId = null;

    if (request.getParameter("action") == null) {
        poRegister.setMode(PurchaseOrderRegister.QUERY_MODE);
    } else {
        poRegister.setReprintOption(reprint);
        List conditions = new LinkedList();
        List querySet = new ArrayList();
        if (divisionCode.length() > 0) {
            conditions.add(new EntityExpr("divisionCode", EntityOperator.EQUALS, divisionCode));
            querySet.add("Division " + divisionCode);
        }
        if ("N".equals(reprint)) {
            conditions.add(new EntityConditionList(java.util.Arrays.asList(new Object[] {
                    new EntityExpr("poRegisterPrinted", EntityOperator.EQUALS, null),
                    new EntityExpr("poRegisterPrinted", EntityOperator.NOT_EQUAL, "Y")}), EntityOperator.OR));
        } else {
            querySet.add("Reprint");
        }
        List orderBy = new ArrayList();
        orderBy.add("divisionCode");
        orderBy.add("poCode");
        List headers = delegator.findByAnd("PurchaseOrderHeader", conditions, orderBy);
        resultRows = poRegister.getNewList(headers);
        poRegister.setQuerySet(querySet);
        poRegister.setOrderSet(orderBy);
        poRegister.setCurrentList(resultRows);
        poRegister.setAllCsvFields();
        poRegister.setReportFile();
        poRegister.setMode(PurchaseOrderRegister.RESULTS_MODE);
        reportBeanId = "poRegister";
        resultFields.add("divisionCode"); resultFields.add("poCode"); resultFields.add("poLineNumber");
        resultFields.add("itemCode"); resultFields.add("vendorItemCode"); resultFields.add("quantityOrdered");
        resultFields.add("lastVendorUnitCost"); resultFields.add("lineValue");
    }
%><%@ include file="/WEB-INF/jspf/header.jspf" %>
<h1><%= h(pageTitle) %></h1>
<p><a href="<%= h(request.getContextPath()) %>/menu.jsp">Menu</a></p>
<% if (error != null) { %><p class="error" id="error"><%= h(error) %></p><% } %>
<form method="post" action="poregister.jsp">
  <input type="hidden" name="action" value="query">
  <table class="form">
    <tr><td>Division</td><td><input type="text" name="divisionCode" value="<%= h(divisionCode) %>"></td></tr>
    <tr><td>Reprint</td><td><select name="reprintOption">
      <option value="N"<%= "N".equals(reprint) ? " selected" : "" %>>No (orders not yet printed)</option>
      <option value="Y"<%= "Y".equals(reprint) ? " selected" : "" %>>Yes (all orders)</option></select></td></tr>
    <tr><td></td><td><input type="submit" value="Print register"></td></tr>
  </table>
</form>
<% if (reportBeanId != null) { %>
<%@ include file="/WEB-INF/jspf/results.jspf" %>
<% } %>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
