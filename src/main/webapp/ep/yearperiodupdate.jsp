<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="true"
    import="org.ofbiz.base.util.UtilMisc,
            org.ofbiz.entity.GenericDelegator,
            org.ofbiz.entity.GenericValue,
            com.fenvovex.rules.CompanyInfo,
            com.fenvovex.util.SessionInfo" %><%--
  A/R year/period update (ar9020): sets the A/R fiscal year and accounting period of company
  record 1 (CompanyInfo arFiscalYear, arAccountingPeriod), the year and period the customer and
  item history updates start from.
--%><%
    String pageTitle = "Year/Period Update";
    SessionInfo sessionInfo = (SessionInfo) session.getAttribute("sessionInfo");
    if (sessionInfo == null || sessionInfo.getOperator() == null) {
        response.sendRedirect(request.getContextPath() + "/login.jsp");
        return;
    }
    GenericDelegator delegator = (GenericDelegator) application.getAttribute("delegator");
    CompanyInfo companyInfo = CompanyInfo.getCompanyInfo(delegator);

    String error = null;
    String message = null;
    String fiscalYear = request.getParameter("fiscalYear");
    String accountingPeriod = request.getParameter("accountingPeriod");
    if ("update".equals(request.getParameter("action"))) {
        fiscalYear = fiscalYear == null ? "" : fiscalYear.trim();
        accountingPeriod = accountingPeriod == null ? "" : accountingPeriod.trim();
        int period = 0;
        try {
            if (!fiscalYear.matches("[0-9]{4}")) {
                throw new NumberFormatException(fiscalYear);
            }
            period = Integer.parseInt(accountingPeriod);
            if (period < 1 || period > 13) {
                error = "The period must be 1 to 13.";
            }
        } catch (NumberFormatException e) {
            error = "Enter the fiscal year (four digits) and period as numbers.";
        }
        if (error == null) {
            GenericValue record = delegator.findByPrimaryKey("CompanyInfo", UtilMisc.toMap("recnum", Long.valueOf(1)));
            if (record == null) {
                error = "The company record is missing.";
            } else {
                record.set("arFiscalYear", fiscalYear);
                record.set("arAccountingPeriod", (period < 10 ? "0" : "") + period);
                record.store();
                message = "A/R year and period set to " + fiscalYear + "/" + period + ".";
                fiscalYear = null;
                accountingPeriod = null;
            }
        }
    }
    if (fiscalYear == null) {
        fiscalYear = companyInfo.getArFiscalYear();
    }
    if (accountingPeriod == null) {
        accountingPeriod = companyInfo.getArAccountingPeriod();
    }
%><%@ include file="/WEB-INF/jspf/header.jspf" %>
<h1><%= h(pageTitle) %></h1>
<p><a href="<%= h(request.getContextPath()) %>/menu.jsp">Menu</a></p>
<% if (error != null) { %><p class="error" id="error"><%= h(error) %></p><% } %>
<% if (message != null) { %><p class="message" id="message"><%= h(message) %></p><% } %>
<p>Current A/R year/period: <span id="current"><%= h(companyInfo.getArFiscalYear()) %>/<%= h(companyInfo.getArAccountingPeriod()) %></span>;
 business date <%= h(companyInfo.getBusinessDateAsString()) %></p>
<form method="post" action="yearperiodupdate.jsp">
  <input type="hidden" name="action" value="update">
  <table class="form">
    <tr><td>Fiscal year</td><td><input type="text" name="fiscalYear" value="<%= h(fiscalYear) %>"></td></tr>
    <tr><td>Period</td><td><input type="text" name="accountingPeriod" value="<%= h(accountingPeriod) %>"></td></tr>
    <tr><td></td><td><input type="submit" value="Update"></td></tr>
  </table>
</form>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
