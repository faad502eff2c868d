<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="true"
    import="java.util.ArrayList,
            java.util.LinkedList,
            java.util.List,
            java.util.Map,
            org.ofbiz.entity.GenericDelegator,
            org.ofbiz.entity.condition.EntityConditionList,
            org.ofbiz.entity.condition.EntityExpr,
            org.ofbiz.entity.condition.EntityJoinOperator,
            org.ofbiz.entity.condition.EntityOperator,
            org.ofbiz.base.util.UtilMisc,
            org.ofbiz.service.LocalDispatcher,
            org.ofbiz.service.ServiceUtil,
            com.fenvovex.page.ar.DailyInvoiceSalesReport,
            com.fenvovex.util.SessionInfo" %><%--
  Daily invoice register (ar6015): the daily invoice register rows not yet updated (updateCode
  not "P") of a division, with the register totals and report; "update" marks them printed
  (updatePrintFlag) and "post" sends the updated rows to the general ledger through the
  dailyInvoiceRegisterPost service, with the ledger post list. "salesReport" lists the invoice
  lines of the same rows (daily merchandise sales report) with sales, cost and profit totals.
--%><%
    String pageTitle = "Daily Invoice Register";
    SessionInfo sessionInfo = (SessionInfo) session.getAttribute("sessionInfo");
    if (sessionInfo == null || sessionInfo.getOperator() == null) {
        response.sendRedirect(request.getContextPath() + "/login.jsp");
        return;
    }
    GenericDelegator delegator = (GenericDelegator) application.getAttribute("delegator");
%><jsp:useBean id="dailyInvoice" class="com.fenvovex.page.ar.DailyInvoiceSalesReport" scope="session"><% dailyInvoice.setDelegator(delegator); %></jsp:useBean><%
    dailyInvoice.setSessionInfo(sessionInfo);
    dailyInvoice.saveArgs(request);

    String action = request.getParameter("action");
    String error = null;
    String info = null;
    List resultRows = null;
    List resultFields = new ArrayList();
    String reportBeanId = null;
    Map totals = null;

    if ("query".equals(action) || "salesReport".equals(action)) {
        String division = request.getParameter("divisionCode");
        dailyInvoice.setDivisionCode(division == null ? "" : division.trim().toUpperCase());
        List conditions = new LinkedList();
        List notUpdated = new LinkedList();
        notUpdated.add(new EntityExpr("updateCode", EntityOperator.EQUALS, null));
        notUpdated.add(new EntityExpr("updateCode", EntityOperator.NOT_EQUAL, "P"));
        conditions.add(new EntityConditionList(notUpdated, EntityJoinOperator.OR));
        if (dailyInvoice.getDivisionCode().length() > 0) {
            conditions.add(new EntityExpr("divisionCode", EntityOperator.EQUALS, dailyInvoice.getDivisionCode()));
        }
        if ("salesReport".equals(action)) {
            List lines = new ArrayList(delegator.findByAnd("DailyInvoiceRegisterView", conditions));
            dailyInvoice.setMode(DailyInvoiceSalesReport.SALES_REPORT_MODE);
            dailyInvoice.setSalesReportList(lines);
            dailyInvoice.setCurrentList(lines);
            dailyInvoice.setReportType("dailySalesReport");
        } else {
        List invoices = new ArrayList(delegator.findByAnd("DailyInvoiceRegister", conditions));
        dailyInvoice.setMode(DailyInvoiceSalesReport.INVOICE_MODE);
        dailyInvoice.setInvoiceList(invoices);
        dailyInvoice.setCurrentList(invoices);
        dailyInvoice.setReportType("dailyInvoiceRegister");
        }
        dailyInvoice.setReportFile();
    } else if ("update".equals(action) && dailyInvoice.getInvoiceList() != null) {
        List invoices = dailyInvoice.getInvoiceList();
        dailyInvoice.updatePrintFlag(invoices);
        info = invoices.size() + " invoices updated.";
        dailyInvoice.setInvoiceList(new ArrayList());
        dailyInvoice.setMode(DailyInvoiceSalesReport.DETAIL_MODE);
    } else if ("post".equals(action)) {
        dailyInvoice.setFiscalYear(request.getParameter("fiscalYear"));
        dailyInvoice.setAccountingPeriod(request.getParameter("accountingPeriod"));
        List conditions = new LinkedList();
        conditions.add(new EntityExpr("updateCode", EntityOperator.EQUALS, "P"));
        if (dailyInvoice.getDivisionCode().length() > 0) {
            conditions.add(new EntityExpr("divisionCode", EntityOperator.EQUALS, dailyInvoice.getDivisionCode()));
        }
        List updated = delegator.findByAnd("DailyInvoiceRegister", conditions);
        java.io.StringWriter log = new java.io.StringWriter();
        Map args = UtilMisc.toMap("divisionCode", dailyInvoice.getDivisionCode(), "fiscalYear", dailyInvoice.getFiscalYear(),
                "accountingPeriod", dailyInvoice.getAccountingPeriod(), "dailyInvoiceList", updated,
                "logWriter", new java.io.PrintWriter(log));
        Map result = null;
        try {
            result = ((LocalDispatcher) application.getAttribute("dispatcher")).runSync("dailyInvoiceRegisterPost", args);
        } catch (org.ofbiz.service.GenericServiceException e) {
            result = ServiceUtil.returnError(e.getMessage());
        }
        if (ServiceUtil.isError(result)) {
            error = "Posting failed: " + ServiceUtil.getErrorMessage(result);
        } else {
            List posted = (List) result.get("postReportList");
            dailyInvoice.setMode(DailyInvoiceSalesReport.LEDGER_POST_MODE);
            dailyInvoice.setLedgerPostList(posted == null ? new ArrayList() : posted);
            dailyInvoice.setCurrentList(dailyInvoice.getLedgerPostList());
            dailyInvoice.setReportFile();
            info = updated.size() + " invoices posted.";
        }
    }
    if (dailyInvoice.getInvoiceMode()) {
        resultRows = dailyInvoice.getInvoiceList();
        totals = dailyInvoice.getInvoiceTotals();
        resultFields.add("divisionCode"); resultFields.add("documentType"); resultFields.add("invoiceCode");
        resultFields.add("invoiceDate"); resultFields.add("customerCode"); resultFields.add("merchandiseAmount");
        resultFields.add("freightAmount"); resultFields.add("otherChanges"); resultFields.add("taxAmount");
        reportBeanId = "dailyInvoice";
    } else if (dailyInvoice.getSalesReportMode()) {
        resultRows = dailyInvoice.getSalesReportList();
        totals = dailyInvoice.getSalesReportTotals();
        resultFields.add("divisionCode"); resultFields.add("warehouseCode"); resultFields.add("invoiceCode");
        resultFields.add("merchandiseClassCode"); resultFields.add("recordType"); resultFields.add("totalAmount");
        resultFields.add("calculatedCost");
        reportBeanId = "dailyInvoice";
    } else if (dailyInvoice.getLedgerPostMode()) {
        resultRows = dailyInvoice.getLedgerPostList();
        resultFields.add("glcode"); resultFields.add("divisionCode"); resultFields.add("glDescription");
        resultFields.add("debitAmount"); resultFields.add("creditAmount");
        reportBeanId = "dailyInvoice";
    }
%><%@ include file="/WEB-INF/jspf/header.jspf" %>
<h1><%= h(pageTitle) %></h1>
<p><a href="<%= h(request.getContextPath()) %>/menu.jsp">Menu</a></p>
<% if (error != null) { %><p class="error" id="error"><%= h(error) %></p><% } %>
<% if (info != null) { %><p class="info" id="info"><%= h(info) %></p><% } %>
<form method="post" action="dailyinvoicesalesreport.jsp">
  <table class="form">
    <tr><td>Division</td><td><input type="text" name="divisionCode" value="<%= h(dailyInvoice.getDivisionCode()) %>"></td></tr>
    <tr><td>Fiscal year / period</td><td><input type="text" name="fiscalYear" size="4" value="<%= h(dailyInvoice.getFiscalYear()) %>">
      <input type="text" name="accountingPeriod" size="2" value="<%= h(dailyInvoice.getAccountingPeriod()) %>"></td></tr>
    <tr><td></td><td><button type="submit" name="action" value="query">Register</button>
      <button type="submit" name="action" value="salesReport">Merchandise sales</button>
      <button type="submit" name="action" value="update">Update</button>
      <button type="submit" name="action" value="post">Post to ledger</button></td></tr>
  </table>
</form>
<% if (reportBeanId != null) { %>
<%@ include file="/WEB-INF/jspf/results.jspf" %>
<% if (totals != null && dailyInvoice.getSalesReportMode()) { %>
<p>Sales: <span id="totalAmount"><%= h(totals.get("totalAmount")) %></span>
 Cost: <span id="calculatedCost"><%= h(totals.get("calculatedCost")) %></span>
 Profit %: <span id="profitPercent"><%= h(totals.get("profitPercent")) %></span></p>
<% } else if (totals != null) { %>
<p>Invoices: <span id="invoices"><%= h(totals.get("invoices")) %></span>
 Credit memos: <span id="creditMemos"><%= h(totals.get("creditMemos")) %></span>
 Invoice amount: <span id="invoiceAmount"><%= h(totals.get("invoiceAmount")) %></span></p>
<% } %>
<% } %>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
