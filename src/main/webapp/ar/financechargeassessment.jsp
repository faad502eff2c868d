<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="true"
    import="java.util.ArrayList,
            java.util.HashMap,
            java.util.List,
            java.util.Map,
            org.ofbiz.base.util.UtilMisc,
            org.ofbiz.entity.GenericDelegator,
            org.ofbiz.service.LocalDispatcher,
            org.ofbiz.service.ServiceUtil,
            com.fenvovex.page.ar.FinanceChargeAssessmentPage,
            com.fenvovex.util.FeedBack,
            com.fenvovex.util.SessionInfo" %><%--
  Finance charge assessment (ar3030). For the customers of the range with account type flag "M",
  the assessFinancialChargesPost service charges the aged balance (state Tax row rates) as a
  finance charge open item with reference "9F" + year + month of the report date, adjusts the
  customer balances and posts to the G/L under A/R interface "D" or "M". The assessment list is
  the report; "G/L posting" shows the ledger posting list.
--%><%
    String pageTitle = "Finance Charge Assessment";
    SessionInfo sessionInfo = (SessionInfo) session.getAttribute("sessionInfo");
    if (sessionInfo == null || sessionInfo.getOperator() == null) {
        response.sendRedirect(request.getContextPath() + "/login.jsp");
        return;
    }
    GenericDelegator delegator = (GenericDelegator) application.getAttribute("delegator");
%><jsp:useBean id="financeCharge" class="com.fenvovex.page.ar.FinanceChargeAssessmentPage" scope="session"><% financeCharge.setDelegator(delegator); %></jsp:useBean><%
    financeCharge.setSessionInfo(sessionInfo);
    financeCharge.saveArgs(request);

    String action = request.getParameter("action");
    String error = null;
    String info = null;
    List resultRows = null;
    List resultFields = new ArrayList();
    String reportBeanId = null;

    if ("assess".equals(action)) {
        financeCharge.setReportDate(request.getParameter("reportDate"));
        financeCharge.setAccessInvoiceDate(request.getParameter("accessInvoiceDate"));
        financeCharge.setStartCustomer(request.getParameter("startCustomer"));
        financeCharge.setEndCustomer(request.getParameter("endCustomer"));
        String division = request.getParameter("divisionCode");
        financeCharge.setDivisionCode(division == null ? "" : division.trim());
        financeCharge.setFiscalYear(request.getParameter("fiscalYear"));
        financeCharge.setPostPeriod(request.getParameter("postPeriod"));
        financeCharge.setReference();
        FeedBack feedBack = financeCharge.checkCustomers(financeCharge.getStartCustomer(), financeCharge.getEndCustomer(), new FeedBack());
        if (financeCharge.getAccessInvoiceDate() == null) {
            error = "Enter the invoice date to assess.";
        } else if (feedBack.getHasErrors()) {
            error = "The end customer is before the start customer.";
        } else if (financeCharge.getAlreadyAssessed()) {
            error = "Finance charges " + financeCharge.getReference() + " are already assessed for these customers.";
        } else {
            List customers = financeCharge.getAssessCustomerList();
            Map args = new HashMap();
            args.put("customerList", customers);
            args.put("divisionCode", financeCharge.getDivisionCode());
            args.put("reference", financeCharge.getReference());
            args.put("accessInvoiceDate", financeCharge.getAccessInvoiceDate());
            args.put("reportDate", financeCharge.getReportDate());
            args.put("fiscalYear", financeCharge.getFiscalYear());
            args.put("postPeriod", financeCharge.getPostPeriod());
            Map result = ((LocalDispatcher) application.getAttribute("dispatcher")).runSync("assessFinancialChargesPost", args);
            if (ServiceUtil.isError(result)) {
                error = "Assessment failed: " + ServiceUtil.getErrorMessage(result);
            } else {
                financeCharge.setAssessmentList((List) result.get("assessmentList"));
                financeCharge.setLedgerPostList((List) result.get("ledgerPostList"));
                financeCharge.setGroupList((List) result.get("groupList"));
                financeCharge.setTotals((Map) result.get("totals"));
                financeCharge.setMode(FinanceChargeAssessmentPage.RESULTS_MODE);
                financeCharge.setCurrentList(financeCharge.getAssessmentList());
                Map query = new HashMap();
                query.put("reportDate", request.getParameter("reportDate"));
                query.put("accessInvoiceFormDate", request.getParameter("accessInvoiceDate"));
                query.put("startCustomer", financeCharge.getStartCustomer());
                query.put("endCustomer", financeCharge.getEndCustomer());
                query.put("divisionCode", financeCharge.getDivisionCode());
                query.put("fiscalYear", financeCharge.getFiscalYear());
                query.put("postPeriod", financeCharge.getPostPeriod());
                financeCharge.setQuerySet(query);
                financeCharge.setReportFile();
                info = customers.size() + " customers assessed, reference " + financeCharge.getReference() + ".";
            }
        }
    } else if ("ledger".equals(action) && !financeCharge.getInitialPageMode()) {
        financeCharge.setMode(FinanceChargeAssessmentPage.LEDGER_POST_MODE);
        financeCharge.setCurrentList(financeCharge.getLedgerPostList());
        financeCharge.setReportFile();
    } else if (action == null) {
        financeCharge.setMode(FinanceChargeAssessmentPage.INITIAL_PAGE);
    }
    if (error == null && financeCharge.getResultsMode()) {
        resultRows = financeCharge.getAssessmentList();
        resultFields.add("customerCode"); resultFields.add("customerName"); resultFields.add("divisionCode");
        resultFields.add("reference"); resultFields.add("accountType"); resultFields.add("agDate");
        resultFields.add("overDueDays"); resultFields.add("balance"); resultFields.add("customerAssessedArBalance");
        resultFields.add("customerFinancialChargesAssessed");
        reportBeanId = "financeCharge";
    } else if (error == null && financeCharge.getLedgerPostMode()) {
        resultRows = financeCharge.getLedgerPostList();
        resultFields.add("glcode"); resultFields.add("divisionCode"); resultFields.add("glDescription");
        resultFields.add("debitAmount"); resultFields.add("creditAmount");
        reportBeanId = "financeCharge";
    }
    java.text.SimpleDateFormat mdy = new java.text.SimpleDateFormat("MM/dd/yyyy");
%><%@ include file="/WEB-INF/jspf/header.jspf" %>
<h1><%= h(pageTitle) %></h1>
<p><a href="<%= h(request.getContextPath()) %>/menu.jsp">Menu</a></p>
<% if (error != null) { %><p class="error" id="error"><%= h(error) %></p><% } %>
<% if (info != null) { %><p class="info" id="info"><%= h(info) %></p><% } %>
<form method="post" action="financechargeassessment.jsp">
  <input type="hidden" name="action" value="assess">
  <table class="form">
    <tr><td>Report date</td><td><input type="text" name="reportDate" value="<%= h(mdy.format(financeCharge.getReportDate())) %>"></td></tr>
    <tr><td>Assess invoices through</td><td><input type="text" name="accessInvoiceDate"></td></tr>
    <tr><td>Start customer</td><td><input type="text" name="startCustomer" value="<%= h(financeCharge.getStartCustomer()) %>"></td></tr>
    <tr><td>End customer</td><td><input type="text" name="endCustomer"></td></tr>
    <tr><td>Division (blank: all)</td><td><input type="text" name="divisionCode" value="<%= h(financeCharge.getDivisionCode()) %>"></td></tr>
    <tr><td>Fiscal year</td><td><input type="text" name="fiscalYear" value="<%= h(financeCharge.getFiscalYear()) %>"></td></tr>
    <tr><td>Post period</td><td><input type="text" name="postPeriod" value="<%= h(financeCharge.getPostPeriod()) %>"></td></tr>
    <tr><td></td><td><input type="submit" value="Assess finance charges"></td></tr>
  </table>
</form>
<% if (reportBeanId != null) { %>
<%@ include file="/WEB-INF/jspf/results.jspf" %>
<% Map totals = financeCharge.getTotals(); %>
<p>Charges assessed: <span id="chargesAssessed"><%= h(totals.get("financialChargesAssessed")) %></span>,
  assessed balance: <span id="assessedBalance"><%= h(totals.get("assessedArBalance")) %></span>,
  not assessed: <span id="notAssessedBalance"><%= h(totals.get("notAssessedArBalance")) %></span></p>
<form method="post" action="financechargeassessment.jsp"><input type="hidden" name="action" value="ledger">
  <input type="submit" value="G/L posting"></form>
<% } %>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
