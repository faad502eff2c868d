<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="true"
    import="java.util.ArrayList,
            java.util.LinkedList,
            java.util.List,
            java.util.Map,
            org.ofbiz.base.util.UtilMisc,
            org.ofbiz.entity.GenericDelegator,
            org.ofbiz.entity.model.DynamicViewEntity,
            org.ofbiz.entity.model.ModelViewEntity,
            org.ofbiz.service.LocalDispatcher,
            org.ofbiz.service.ServiceUtil,
            org.ofbiz.entity.condition.EntityConditionList,
            org.ofbiz.entity.condition.EntityExpr,
            org.ofbiz.entity.condition.EntityOperator,
            com.fenvovex.page.po.PurchaseOrderReceivingReport,
            com.fenvovex.util.SessionInfo" %><%--
  Purchase order receiving report (po4045): the receipts not yet reported (status other than P),
  optionally of one division; with "update" the listed receipts are marked reported (P). With "post"
  they are posted, each at its extended cost (drAmount: received quantity times landed cost,
  getDebitorAmount), to the general ledger for the fiscal year and period given (default the A/R
  ones) through purchaseOrderReceiptPostSummary (debit the class cost account, credit the division's
  PO liability account, else the class cost change account), the posting listed, and marked
  reported.
--%><%
    String pageTitle = "Purchase Order Receiving Report";
    SessionInfo sessionInfo = (SessionInfo) session.getAttribute("sessionInfo");
    if (sessionInfo == null || sessionInfo.getOperator() == null) {
        response.sendRedirect(request.getContextPath() + "/login.jsp");
        return;
    }
    GenericDelegator delegator = (GenericDelegator) application.getAttribute("delegator");
%><jsp:useBean id="poReceiving" class="com.fenvovex.page.po.PurchaseOrderReceivingReport" scope="session"><% poReceiving.setDelegator(delegator); %></jsp:useBean><%
    poReceiving.setSessionInfo(sessionInfo);
    poReceiving.saveArgs(request);

    String error = null;
    String divisionCode = request.getParameter("divisionCode");
    divisionCode = (divisionCode == null) ? "" : divisionCode.trim();
    String update = "Y".equals(request.getParameter("update")) ? "Y" : "N";
    String onePerPage = "Y".equals(request.getParameter("onePurchaseOrderPerPage")) ? "Y" : "N";
    poReceiving.setPostFlag("Y".equals(request.getParameter("post")) ? "Y" : "N");
    List resultRows = null;
    List resultFields = new ArrayList();
    String reportBeanId = null;
    String message = null;

    if (request.getParameter("action") == null) {
        poReceiving.setMode(PurchaseOrderReceivingReport.SEARCH_OPTION_MODE);
    } else {
        List conditions = new LinkedList();
        List querySet = new ArrayList();
        if (divisionCode.length() > 0) {
            conditions.add(new EntityExpr("divisionCode", EntityOperator.EQUALS, divisionCode));
            querySet.add("Division " + divisionCode);
        }
        conditions.add(new EntityConditionList(java.util.Arrays.asList(new Object[] {
                new EntityExpr("status", EntityOperator.EQUALS, null),
                new EntityExpr("status", EntityOperator.NOT_EQUAL, "P")}), EntityOperator.OR));
        List orderBy = new ArrayList();
        orderBy.add("divisionCode");
        orderBy.add("purchaseOrderCode");
        orderBy.add("lineNumber");
        resultRows = delegator.findByAnd("PurchaseOrderReceipt", conditions, orderBy);
        poReceiving.setDivisionCode(divisionCode);
        poReceiving.setOnePurchaseOrderPerPage(onePerPage);
        poReceiving.setQuerySet(querySet);
        poReceiving.setOrderSet(orderBy);
        poReceiving.setCurrentList(resultRows);
        poReceiving.setAllCsvFields();
        poReceiving.setReportFile();
        poReceiving.setMode(PurchaseOrderReceivingReport.RESULTS_MODE);
        reportBeanId = "poReceiving";
        if ("Y".equals(poReceiving.getPostFlag())) {
            poReceiving.setFiscalYear(request.getParameter("fiscalYear"));
            poReceiving.setPostPeriod(request.getParameter("postPeriod"));
            DynamicViewEntity dve = poReceiving.getDatabaseUtil().getStarterDve("PurchaseOrderReceiptView", "PurchaseOrderReceipt", "POR");
            dve.addAlias("POR", "drAmount", null, null, Boolean.FALSE, Boolean.FALSE, null, poReceiving.getDebitorAmount(
                    new ModelViewEntity.ComplexAliasField("POR", "receivedQuantity", null), new ModelViewEntity.ComplexAliasField("POR", "landedCost", null)));
            List postRows = poReceiving.getDatabaseUtil().getList(UtilMisc.toMap("dve", dve, "conditions", conditions, "orderBy", orderBy));
            Map posted = ((LocalDispatcher) application.getAttribute("dispatcher")).runSync("purchaseOrderReceiptPostSummary", UtilMisc.toMap("newList", postRows,
                    "fiscalYear", poReceiving.getFiscalYear(), "postPeriod", poReceiving.getPostPeriod(), "reportDate", poReceiving.getReportDate()));
            if (ServiceUtil.isError(posted)) {
                error = ServiceUtil.getErrorMessage(posted);
            } else {
                poReceiving.setDetailList(resultRows);
                poReceiving.setMode(PurchaseOrderReceivingReport.LEDGER_POST_MODE);
                message = resultRows.size() + " receipts posted to the ledger for " + poReceiving.getFiscalYear() + "/" + poReceiving.getPostPeriod() + " and marked reported.";
                resultRows = (List) posted.get("postReportList");
                resultFields.add("glcode"); resultFields.add("glDescription"); resultFields.add("warehouseCode");
                resultFields.add("debitAmount"); resultFields.add("creditAmount");
            }
        } else if ("Y".equals(update)) {
            poReceiving.setDetailList(resultRows);
            message = resultRows.size() + " receipts marked reported.";
        }
        if (!poReceiving.getLedgerPostMode()) {
        resultFields.add("divisionCode"); resultFields.add("purchaseOrderCode"); resultFields.add("vendorCode");
        resultFields.add("lineNumber"); resultFields.add("itemCode"); resultFields.add("receivedDate");
        resultFields.add("receivedQuantity"); resultFields.add("dueQuantity"); resultFields.add("unitCost");
        }
    }
%><%@ include file="/WEB-INF/jspf/header.jspf" %>
<h1><%= h(pageTitle) %></h1>
<p><a href="<%= h(request.getContextPath()) %>/menu.jsp">Menu</a></p>
<% if (error != null) { %><p class="error" id="error"><%= h(error) %></p><% } %>
<% if (message != null) { %><p class="message" id="message"><%= h(message) %></p><% } %>
<form method="post" action="poreceiving.jsp">
  <input type="hidden" name="action" value="query">
  <table class="form">
    <tr><td>Division</td><td><input type="text" name="divisionCode" value="<%= h(divisionCode) %>"></td></tr>
    <tr><td>One order per page</td><td><select name="onePurchaseOrderPerPage">
      <option value="N"<%= "N".equals(onePerPage) ? " selected" : "" %>>No</option>
      <option value="Y"<%= "Y".equals(onePerPage) ? " selected" : "" %>>Yes</option></select></td></tr>
    <tr><td>Mark reported</td><td><select name="update">
      <option value="N">No</option>
      <option value="Y">Yes</option></select></td></tr>
    <tr><td>Post to the ledger (and mark reported)</td><td><select name="post">
      <option value="N">No</option>
      <option value="Y">Yes</option></select>
      Fiscal year <input type="text" name="fiscalYear" size="4" value="<%= h(poReceiving.getFiscalYear()) %>">
      Period <input type="text" name="postPeriod" size="2" value="<%= h(poReceiving.getPostPeriod()) %>"></td></tr>
    <tr><td></td><td><input type="submit" value="Run report"></td></tr>
  </table>
</form>
<% if (reportBeanId != null) { %>
<%@ include file="/WEB-INF/jspf/results.jspf" %>
<% } %>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
