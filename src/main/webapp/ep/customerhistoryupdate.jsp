<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="true"
    import="java.util.HashMap,
            java.util.Map,
            org.ofbiz.entity.GenericDelegator,
            org.ofbiz.service.LocalDispatcher,
            org.ofbiz.service.ServiceUtil,
            com.fenvovex.rules.CompanyInfo,
            com.fenvovex.service.EndOfPeriodServices,
            com.fenvovex.util.DatabaseUtil,
            com.fenvovex.util.SessionInfo" %><%--
  Customer history update (ep9010): writes each customer's month-to-date sales, cost and order
  count to customer history for the year and period given and resets the customer's period (or
  year) figures, through the customerEndOfPeriodUpdate or customerEndOfYearUpdate service, after
  showing when the update last ran.
--%><%
    String pageTitle = "Customer History Update";
    SessionInfo sessionInfo = (SessionInfo) session.getAttribute("sessionInfo");
    if (sessionInfo == null || sessionInfo.getOperator() == null) {
        response.sendRedirect(request.getContextPath() + "/login.jsp");
        return;
    }
    GenericDelegator delegator = (GenericDelegator) application.getAttribute("delegator");
    LocalDispatcher dispatcher = (LocalDispatcher) application.getAttribute("dispatcher");
    CompanyInfo companyInfo = CompanyInfo.getCompanyInfo(delegator);

    String error = null;
    String message = null;
    String fiscalYear = request.getParameter("fiscalYear");
    fiscalYear = (fiscalYear == null || fiscalYear.trim().length() == 0) ? companyInfo.getArFiscalYear() : fiscalYear.trim();
    String accountingPeriod = request.getParameter("accountingPeriod");
    accountingPeriod = (accountingPeriod == null || accountingPeriod.trim().length() == 0) ? companyInfo.getArAccountingPeriod() : accountingPeriod.trim();
    String updateType = request.getParameter("updateType");
    if (updateType == null) {
        updateType = "M";
    }

    if ("update".equals(request.getParameter("action"))) {
        try {
            Integer.parseInt(fiscalYear);
            int period = Integer.parseInt(accountingPeriod);
            if (period < 1 || period > 13) {
                error = "The period must be 1 to 13.";
            }
        } catch (NumberFormatException e) {
            error = "Enter the fiscal year and period as numbers.";
        }
        if (error == null) {
            String runDateText = request.getParameter("runDate");
            java.util.Date runDate = (runDateText == null || runDateText.trim().length() == 0) ? null : DatabaseUtil.getAsDate(runDateText.trim());
            if (runDate == null) {
                runDate = companyInfo.getBusinessDate();
            }
            Map args = new HashMap();
            args.put("runDate", new java.sql.Date(runDate.getTime()));
            args.put("fiscalYear", fiscalYear);
            args.put("accountingPeriod", accountingPeriod);
            Map result = dispatcher.runSync("Y".equals(updateType) ? "customerEndOfYearUpdate" : "customerEndOfPeriodUpdate", args);
            if (ServiceUtil.isError(result)) {
                error = ServiceUtil.getErrorMessage(result);
            } else {
                message = ("Y".equals(updateType) ? "Year" : "Period") + " update done for " + fiscalYear + "/" + accountingPeriod + ".";
            }
        }
    }
    Map lastRun = EndOfPeriodServices.getCustomerHistoryLastRunInfo(delegator);
%><%@ include file="/WEB-INF/jspf/header.jspf" %>
<h1><%= h(pageTitle) %></h1>
<p><a href="<%= h(request.getContextPath()) %>/menu.jsp">Menu</a></p>
<% if (error != null) { %><p class="error" id="error"><%= h(error) %></p><% } %>
<% if (message != null) { %><p class="message" id="message"><%= h(message) %></p><% } %>
<p>Last period update: <span id="lastRun"><%= h(lastRun.get("lastRunDate")) %></span></p>
<p>Last year update: <span id="lastYearRun"><%= h(lastRun.get("lastYearRunDate")) %></span></p>
<form method="post" action="customerhistoryupdate.jsp">
  <input type="hidden" name="action" value="update">
  <table class="form">
    <tr><td>Fiscal year</td><td><input type="text" name="fiscalYear" value="<%= h(fiscalYear) %>"></td></tr>
    <tr><td>Period</td><td><input type="text" name="accountingPeriod" value="<%= h(accountingPeriod) %>"></td></tr>
    <tr><td>Run date</td><td><input type="text" name="runDate"></td></tr>
    <tr><td>Update</td><td><select name="updateType">
      <option value="M"<%= "M".equals(updateType) ? " selected" : "" %>>End of period</option>
      <option value="Y"<%= "Y".equals(updateType) ? " selected" : "" %>>End of year</option></select></td></tr>
    <tr><td></td><td><input type="submit" value="Run update"></td></tr>
  </table>
</form>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
