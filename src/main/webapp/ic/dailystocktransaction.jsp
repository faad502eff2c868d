<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="true"
    import="java.util.ArrayList,
            java.util.HashMap,
            java.util.List,
            java.util.Map,
            org.ofbiz.base.util.UtilMisc,
            org.ofbiz.entity.GenericDelegator,
            org.ofbiz.entity.condition.EntityExpr,
            org.ofbiz.entity.condition.EntityOperator,
            org.ofbiz.service.LocalDispatcher,
            org.ofbiz.service.ServiceUtil,
            com.fenvovex.page.gl.GlPostingPage,
            com.fenvovex.page.ic.DailyStockTransaction,
            com.fenvovex.util.SessionInfo" %><%--
  Daily stock transactions (ic6015): the register of unposted stock movements up to the report
  date (printed with the dailystockregister report), then the post that moves each movement into
  stock history and the general ledger through the dailyStockRegisterPost service, or the ledger post
  in detail or by group through the dailyStockTransactionPost service with its posting report, or
  the clearing of the printed register rows without posting.
--%><%
    String pageTitle = "Daily Stock Transactions";
    SessionInfo sessionInfo = (SessionInfo) session.getAttribute("sessionInfo");
    if (sessionInfo == null || sessionInfo.getOperator() == null) {
        response.sendRedirect(request.getContextPath() + "/login.jsp");
        return;
    }
    GenericDelegator delegator = (GenericDelegator) application.getAttribute("delegator");
    LocalDispatcher dispatcher = (LocalDispatcher) application.getAttribute("dispatcher");
%><jsp:useBean id="dailyStockTransaction" class="com.fenvovex.page.ic.DailyStockTransaction" scope="session"><% dailyStockTransaction.setSessionInfo(sessionInfo); dailyStockTransaction.setDelegator(delegator); %></jsp:useBean><%
    dailyStockTransaction.setSessionInfo(sessionInfo);
    dailyStockTransaction.saveArgs(request);

    String error = null;
    String message = null;
    String action = request.getParameter("action");
    String warehouseCode = request.getParameter("warehouseCode");
    warehouseCode = (warehouseCode == null) ? "" : warehouseCode.trim().toUpperCase();
    List resultRows = null;
    List resultFields = UtilMisc.toList("warehouseCode", "itemCode", "transactionType", "transactionDate", "reference", "quantity");
    resultFields.add("unitCost"); resultFields.add("changeInInventoryValue"); resultFields.add("toFromWarehouseCode"); resultFields.add("glCode");
    String reportBeanId = null;

    if ("register".equals(action)) {
        dailyStockTransaction.setReportDate(request.getParameter("reportDate"));
        dailyStockTransaction.setFiscalYear(request.getParameter("fiscalYear"));
        dailyStockTransaction.setAccountingPeriod(request.getParameter("accountingPeriod"));
        List conditions = new ArrayList();
        conditions.add(new EntityExpr("transactionDate", EntityOperator.LESS_THAN_EQUAL_TO,
                new java.sql.Date(dailyStockTransaction.getReportDate().getTime())));
        if (warehouseCode.length() > 0) {
            conditions.add(new EntityExpr("warehouseCode", EntityOperator.EQUALS, warehouseCode));
        }
        List list = new ArrayList(delegator.findByAnd("StockRegister", conditions));
        dailyStockTransaction.sorter(list);
        dailyStockTransaction.setStockTransactionList(list);
        dailyStockTransaction.setMode(DailyStockTransaction.STOCK_TRANSACTION_MODE);
        dailyStockTransaction.setCurrentList(list);
        dailyStockTransaction.setReportFile();
        resultRows = list;
        reportBeanId = "dailyStockTransaction";
    } else if ("ledgerPost".equals(action) && dailyStockTransaction.getStockTransactionList().isEmpty()) {
        error = "Print the register before posting.";
    } else if ("ledgerPost".equals(action)) {
        dailyStockTransaction.setPostOption(request.getParameter("postOption"));
        GlPostingPage dstGlPage = new GlPostingPage();
        dstGlPage.setDelegator(delegator);
        dstGlPage.setSessionInfo(sessionInfo);
        Map args = UtilMisc.toMap("dailyStockTransaction", dailyStockTransaction, "dstGlPage", dstGlPage,
                "logWriter", new java.io.PrintWriter(new java.io.StringWriter()), "reportDate", dailyStockTransaction.getReportDate());
        args.put("warehouseCode", warehouseCode);
        args.put("fiscalYear", dailyStockTransaction.getFiscalYear());
        args.put("accountingPeriod", dailyStockTransaction.getAccountingPeriod());
        Map result = dispatcher.runSync("dailyStockTransactionPost", args);
        if (ServiceUtil.isError(result)) {
            error = ServiceUtil.getErrorMessage(result);
        } else {
            dailyStockTransaction.setStockTransactionList(new ArrayList());
            dailyStockTransaction.setMode(DailyStockTransaction.LEDGER_POST_MODE);
            dailyStockTransaction.setCurrentList(dailyStockTransaction.getLedgerPostList());
            dailyStockTransaction.setReportFile();
            resultRows = dailyStockTransaction.getLedgerPostList();
            resultFields = UtilMisc.toList("divisionCode", "glcode", "glDescription", "debitAmount", "creditAmount");
            reportBeanId = "dailyStockTransaction";
            message = "Stock transactions posted to the ledger.";
        }
    } else if ("clear".equals(action)) {
        dailyStockTransaction.clearStockTransactions(dailyStockTransaction.getStockTransactionList());
        message = dailyStockTransaction.getStockTransactionList().size() + " printed stock transactions cleared.";
        dailyStockTransaction.setStockTransactionList(new ArrayList());
    } else if ("post".equals(action)) {
        List list = dailyStockTransaction.getStockTransactionList();
        if (list.isEmpty()) {
            error = "Print the register before posting.";
        } else {
            String registerNumber = String.valueOf(delegator.getNextSeqIdLong("DailyStockRegister"));
            int posted = 0;
            for (int i = 0; i < list.size() && error == null; i++) {
                Map args = new HashMap();
                args.put("stockRegister", list.get(i));
                args.put("fiscalYear", dailyStockTransaction.getFiscalYear());
                args.put("accountingPeriod", dailyStockTransaction.getAccountingPeriod());
                args.put("transactionDate", dailyStockTransaction.getReportDate());
                args.put("dailyRegisterNumber", registerNumber);
                Map result = dispatcher.runSync("dailyStockRegisterPost", args);
                if (ServiceUtil.isError(result)) {
                    error = ServiceUtil.getErrorMessage(result);
                } else {
                    posted++;
                }
            }
            if (error == null) {
                dailyStockTransaction.setStockTransactionList(new ArrayList());
                message = posted + " stock transactions posted as register " + registerNumber + ".";
            }
        }
    }
%><%@ include file="/WEB-INF/jspf/header.jspf" %>
<h1><%= h(pageTitle) %></h1>
<p><a href="<%= h(request.getContextPath()) %>/menu.jsp">Menu</a></p>
<% if (error != null) { %><p class="error" id="error"><%= h(error) %></p><% } %>
<% if (message != null) { %><p class="message" id="message"><%= h(message) %></p><% } %>
<form method="post" action="dailystocktransaction.jsp">
  <input type="hidden" name="action" value="register">
  <table class="form">
    <tr><td>Through date</td><td><input type="text" name="reportDate" value="<%= h(dailyStockTransaction.getReportDateAsString()) %>"></td></tr>
    <tr><td>Warehouse</td><td><input type="text" name="warehouseCode" value="<%= h(warehouseCode) %>"></td></tr>
    <tr><td>Fiscal year</td><td><input type="text" name="fiscalYear" value="<%= h(dailyStockTransaction.getFiscalYear()) %>"></td></tr>
    <tr><td>Period</td><td><input type="text" name="accountingPeriod" value="<%= h(dailyStockTransaction.getAccountingPeriod()) %>"></td></tr>
    <tr><td></td><td><input type="submit" value="Print register"></td></tr>
  </table>
</form>
<% if (reportBeanId != null) { %>
<%@ include file="/WEB-INF/jspf/results.jspf" %>
<% } %>
<% if (dailyStockTransaction.getStockTransactionMode() && reportBeanId != null) { %>
<form method="post" action="dailystocktransaction.jsp">
  <input type="hidden" name="action" value="post">
  <input type="submit" value="Post to stock history and ledger">
</form>
<form method="post" action="dailystocktransaction.jsp">
  <input type="hidden" name="action" value="ledgerPost">
  <input type="hidden" name="warehouseCode" value="<%= h(warehouseCode) %>">
  Post <select name="postOption"><option value="D">in detail</option><option value="G">by group</option></select>
  <input type="submit" value="Post to the ledger with the posting report">
</form>
<form method="post" action="dailystocktransaction.jsp">
  <input type="hidden" name="action" value="clear">
  <input type="submit" value="Clear the printed transactions without posting">
</form>
<% } %>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
