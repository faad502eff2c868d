<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="true"
    import="java.util.HashMap,
            java.util.Map,
            org.ofbiz.entity.GenericDelegator,
            org.ofbiz.service.LocalDispatcher,
            org.ofbiz.service.ServiceUtil,
            com.fenvovex.rules.CompanyInfo,
            com.fenvovex.util.DatabaseUtil,
            com.fenvovex.util.SessionInfo" %><%--
  New business date (cf0140): sets the company business date (CompanyInfo record 1) to the date
  given, or to today through the setBusinessDateToToday service.
--%><%
    String pageTitle = "New Business Date";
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
    String action = request.getParameter("action");
    String businessDate = request.getParameter("businessDate");
    if ("today".equals(action)) {
        Map result = dispatcher.runSync("setBusinessDateToToday", new HashMap());
        if (ServiceUtil.isError(result)) {
            error = ServiceUtil.getErrorMessage(result);
        } else {
            message = "Business date set to today.";
        }
    } else if ("update".equals(action)) {
        java.util.Date d = (businessDate == null || businessDate.trim().length() == 0) ? null : DatabaseUtil.getAsDate(false, businessDate.trim());
        if (d == null) {
            error = "Enter the new business date as MM/DD/YYYY.";
        } else {
            companyInfo.setBusinessDate(new java.sql.Date(d.getTime()));
            message = "Business date changed.";
        }
    }
%><%@ include file="/WEB-INF/jspf/header.jspf" %>
<h1><%= h(pageTitle) %></h1>
<p><a href="<%= h(request.getContextPath()) %>/menu.jsp">Menu</a></p>
<% if (error != null) { %><p class="error" id="error"><%= h(error) %></p><% } %>
<% if (message != null) { %><p class="message" id="message"><%= h(message) %></p><% } %>
<p>Current business date: <span id="businessDate"><%= h(companyInfo.getBusinessDateAsString()) %></span></p>
<form method="post" action="newbusinessdate.jsp">
  <table class="form">
    <tr><td>New business date</td><td><input type="text" name="businessDate" value="<%= h(error != null ? businessDate : "") %>"></td></tr>
    <tr><td></td><td><button type="submit" name="action" value="update">Change date</button>
      <button type="submit" name="action" value="today">Set to today</button></td></tr>
  </table>
</form>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
