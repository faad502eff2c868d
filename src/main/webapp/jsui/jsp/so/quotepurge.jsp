<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="true"
    import="java.util.*,
            org.ofbiz.entity.*,
            org.ofbiz.entity.condition.*,
            org.ofbiz.service.LocalDispatcher,
            org.ofbiz.service.ServiceUtil,
            com.fenvovex.rules.CompanyInfo,
            com.fenvovex.util.DatabaseUtil,
            com.fenvovex.util.JspFunctions,
            com.fenvovex.util.SessionInfo" %><%--
  Quote purge (qp3010): the quotes (SalesOrderHeader, order type Q) whose expiry date (kept in
  invoiceDate) is before the purge date, of one division or all, are listed; "Purge" hands the
  same list to the purgeExpiredQuotes service as quoteHeaderList, which removes each quote's
  details, ship-to, special instructions and header.
--%><%!
    static List expiredQuotes(GenericDelegator delegator, java.util.Date before, String divisionCode) throws GenericEntityException {
        List conditions = new ArrayList();
        conditions.add(new EntityExpr("orderType", EntityOperator.EQUALS, "Q"));
        conditions.add(new EntityExpr("invoiceDate", EntityOperator.LESS_THAN, new java.sql.Date(before.getTime())));
        if (divisionCode.length() > 0) {
            conditions.add(new EntityExpr("divisionCode", EntityOperator.EQUALS, divisionCode));
        }
        List orderBy = new ArrayList();
        orderBy.add("divisionCode");
        orderBy.add("orderCode");
        return delegator.findByAnd("SalesOrderHeader", conditions, orderBy);
    }
%><%
    String pageTitle = "Quote Purge";
    SessionInfo sessionInfo = (SessionInfo) session.getAttribute("sessionInfo");
    if (sessionInfo == null || sessionInfo.getOperator() == null) {
        response.sendRedirect(request.getContextPath() + "/login.jsp");
        return;
    }
    GenericDelegator delegator = (GenericDelegator) application.getAttribute("delegator");
    LocalDispatcher dispatcher = (LocalDispatcher) application.getAttribute("dispatcher");
    CompanyInfo companyInfo = CompanyInfo.getCompanyInfo(delegator);
    String action = request.getParameter("action");
    String purgeDateText = request.getParameter("purgeDate");
    if (purgeDateText == null || purgeDateText.trim().length() == 0) {
        purgeDateText = companyInfo.getBusinessDateAsString();
    }
    purgeDateText = purgeDateText.trim();
    String divisionCode = request.getParameter("divisionCode") == null ? "" : request.getParameter("divisionCode").trim();
    if (!companyInfo.isMixCase()) {
        divisionCode = divisionCode.toUpperCase();
    }
    String error = null;
    String message = null;
    List quotes = null;
    if ("list".equals(action) || "purge".equals(action)) {
        java.util.Date purgeDate = DatabaseUtil.getAsDate(false, purgeDateText);
        if (purgeDate == null) {
            error = "The purge date " + purgeDateText + " is not a date.";
        } else {
            quotes = expiredQuotes(delegator, purgeDate, divisionCode);
            if ("purge".equals(action) && quotes.size() > 0) {
                Map args = new HashMap();
                args.put("quoteHeaderList", quotes);
                Map result = dispatcher.runSync("purgeExpiredQuotes", args);
                if (ServiceUtil.isError(result)) {
                    error = ServiceUtil.getErrorMessage(result);
                } else {
                    message = quotes.size() + " quotes purged.";
                }
                quotes = expiredQuotes(delegator, purgeDate, divisionCode);
            }
        }
    }
%><%@ include file="/WEB-INF/jspf/header.jspf" %>
<h1><%= h(pageTitle) %></h1>
<p><a href="<%= h(request.getContextPath()) %>/menu.jsp">Menu</a></p>
<% if (error != null) { %><p class="error" id="error"><%= h(error) %></p><% } %>
<% if (message != null) { %><p class="info" id="message"><%= h(message) %></p><% } %>
<form method="post" action="quotepurge.jsp">
  <table class="form">
    <tr><td>Quotes expired before</td><td><input type="text" name="purgeDate" value="<%= h(purgeDateText) %>"></td></tr>
    <tr><td>Division (blank: all)</td><td><input type="text" name="divisionCode" value="<%= h(divisionCode) %>"></td></tr>
    <tr><td></td><td><button type="submit" name="action" value="list">List</button>
<% if (quotes != null && quotes.size() > 0) { %>
      <button type="submit" name="action" value="purge">Purge these <%= quotes.size() %> quotes</button>
<% } %></td></tr>
  </table>
</form>
<% if (quotes != null) { %>
<p id="count"><%= quotes.size() %> expired quotes.</p>
<table border="1" cellspacing="0" cellpadding="3">
<tr><th>Division</th><th>Quote</th><th>Customer</th><th>Entered</th><th>Expires</th><th>Value</th></tr>
<%   for (Iterator it = quotes.iterator(); it.hasNext(); ) { GenericValue q = (GenericValue) it.next(); %>
<tr><td><%= h(q.get("divisionCode")) %></td><td><%= h(q.get("orderCode")) %></td><td><%= h(q.get("customerCode")) %></td>
<td><%= h(JspFunctions.fmtDateD(q.get("orderDate"), delegator)) %></td><td><%= h(JspFunctions.fmtDateD(q.get("invoiceDate"), delegator)) %></td>
<td><%= h(q.get("orderValue")) %></td></tr>
<%   } %>
</table>
<% } %>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
