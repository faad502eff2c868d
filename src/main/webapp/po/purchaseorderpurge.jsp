<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="true"
    import="java.util.ArrayList,
            java.util.LinkedList,
            java.util.List,
            org.ofbiz.entity.GenericDelegator,
            org.ofbiz.entity.condition.EntityExpr,
            org.ofbiz.entity.condition.EntityOperator,
            com.fenvovex.page.po.PurchaseOrderPurge,
            com.fenvovex.util.SessionInfo" %><%--
  Purchase order purge (po3090): the purchase orders completed on or before the cut-off date
  (optionally of one division) are copied to the PO history files and deleted; the report lists
  the purged lines and the orders held back.
--%><%
    String pageTitle = "Purchase Order Purge";
    SessionInfo sessionInfo = (SessionInfo) session.getAttribute("sessionInfo");
    if (sessionInfo == null || sessionInfo.getOperator() == null) {
        response.sendRedirect(request.getContextPath() + "/login.jsp");
        return;
    }
    GenericDelegator delegator = (GenericDelegator) application.getAttribute("delegator");
%><jsp:useBean id="poPurge" class="com.fenvovex.page.po.PurchaseOrderPurge" scope="session"><% poPurge.setDelegator(delegator); %></jsp:useBean><%
    poPurge.setSessionInfo(sessionInfo);
    poPurge.saveArgs(request);

    String error = null;
    String divisionCode = request.getParameter("divisionCode");
    divisionCode = (divisionCode == null) ? "" : divisionCode.trim();
    String cutOffDate = request.getParameter("cutOffDate");
    cutOffDate = (cutOffDate == null) ? "" : cutOffDate.trim();
    List resultRows = null;
    List resultFields = new ArrayList();
    String reportBeanId = null;
    String message = null;

    if (request.getParameter("action") == null) {
        poPurge.setMode(PurchaseOrderPurge.SEARCH_OPTION_MODE);
    } else {
        java.sql.Date cutOff = null;
        try {
            cutOff = new java.sql.Date(new java.text.SimpleDateFormat("MM/dd/yyyy").parse(cutOffDate).getTime());
        } catch (Exception e) {
            error = "Enter the completion cut-off date as MM/DD/YYYY.";
        }
        if (cutOff != null) {
            List conditions = new LinkedList();
            List querySet = new ArrayList();
            if (divisionCode.length() > 0) {
                conditions.add(new EntityExpr("divisionCode", EntityOperator.EQUALS, divisionCode));
                querySet.add("Division " + divisionCode);
            }
            conditions.add(new EntityExpr("completionDate", EntityOperator.NOT_EQUAL, null));
            conditions.add(new EntityExpr("completionDate", EntityOperator.LESS_THAN_EQUAL_TO, cutOff));
            querySet.add("Completed by " + cutOffDate);
            List orderBy = new ArrayList();
            orderBy.add("divisionCode");
            orderBy.add("poCode");
            List orders = delegator.findByAnd("PurchaseOrderHeader", conditions, orderBy);
            poPurge.setDetailList(orders);
            poPurge.setQuerySet(querySet);
            poPurge.setOrderSet(orderBy);
            poPurge.setAllCsvFields();
            poPurge.setReportFile();
            poPurge.setMode(PurchaseOrderPurge.RESULTS_MODE);
            resultRows = poPurge.getCurrentList();
            reportBeanId = "poPurge";
            message = orders.size() + " orders processed.";
            resultFields.add("divisionCode"); resultFields.add("poCode"); resultFields.add("vendorCode");
            resultFields.add("lineType"); resultFields.add("itemCode"); resultFields.add("quantityOrdered");
            resultFields.add("quantityReceived"); resultFields.add("purgeCheckFlag");
        }
    }
%><%@ include file="/WEB-INF/jspf/header.jspf" %>
<h1><%= h(pageTitle) %></h1>
<p><a href="<%= h(request.getContextPath()) %>/menu.jsp">Menu</a></p>
<% if (error != null) { %><p class="error" id="error"><%= h(error) %></p><% } %>
<% if (message != null) { %><p class="message" id="message"><%= h(message) %></p><% } %>
<form method="post" action="purchaseorderpurge.jsp">
  <input type="hidden" name="action" value="purge">
  <table class="form">
    <tr><td>Division</td><td><input type="text" name="divisionCode" value="<%= h(divisionCode) %>"></td></tr>
    <tr><td>Completed on or before (MM/DD/YYYY)</td><td><input type="text" name="cutOffDate" value="<%= h(cutOffDate) %>"></td></tr>
    <tr><td></td><td><input type="submit" value="Purge"></td></tr>
  </table>
</form>
<% if (reportBeanId != null) { %>
<%@ include file="/WEB-INF/jspf/results.jspf" %>
<% } %>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
