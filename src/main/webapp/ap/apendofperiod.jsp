<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="true"
    import="org.ofbiz.entity.GenericDelegator,
            org.ofbiz.entity.util.EntityListIterator,
            com.fenvovex.rules.VendorValue,
            com.fenvovex.util.SessionInfo" %><%--
  A/P end of period (ap9090): the vendor year-end close. Each vendor's year-to-date billed amount
  and voucher count are zeroed (VendorValue.updateEndOfYear); the page shows the totals first.
--%><%
    String pageTitle = "A/P End of Period";
    SessionInfo sessionInfo = (SessionInfo) session.getAttribute("sessionInfo");
    if (sessionInfo == null || sessionInfo.getOperator() == null) {
        response.sendRedirect(request.getContextPath() + "/login.jsp");
        return;
    }
    GenericDelegator delegator = (GenericDelegator) application.getAttribute("delegator");

    String message = null;
    if ("update".equals(request.getParameter("action"))) {
        int count = 0;
        EntityListIterator eli = delegator.findListIteratorByCondition("Vendor", null, null, null);
        try {
            VendorValue vendor;
            while ((vendor = (VendorValue) eli.next()) != null) {
                vendor.updateEndOfYear();
                count++;
            }
        } finally {
            eli.close();
        }
        message = "Year-to-date figures cleared for " + count + " vendors.";
    }
    int vendors = 0;
    double billed = 0;
    long vouchers = 0;
    EntityListIterator eli = delegator.findListIteratorByCondition("Vendor", null, null, null);
    try {
        VendorValue vendor;
        while ((vendor = (VendorValue) eli.next()) != null) {
            vendors++;
            billed += vendor.getAsDouble("yearToDateBilled");
            vouchers += vendor.getAsLong("yearToDateVouchers");
        }
    } finally {
        eli.close();
    }
%><%@ include file="/WEB-INF/jspf/header.jspf" %>
<h1><%= h(pageTitle) %></h1>
<p><a href="<%= h(request.getContextPath()) %>/menu.jsp">Menu</a></p>
<% if (message != null) { %><p class="message" id="message"><%= h(message) %></p><% } %>
<table class="form" id="totals">
  <tr><td>Vendors</td><td><%= vendors %></td></tr>
  <tr><td>Year-to-date billed</td><td><%= h(com.fenvovex.util.JspFunctions.fmtCurrencyD(Double.valueOf(billed), delegator)) %></td></tr>
  <tr><td>Year-to-date vouchers</td><td><%= vouchers %></td></tr>
</table>
<form method="post" action="apendofperiod.jsp">
  <input type="hidden" name="action" value="update">
  <p>The year-end close zeroes every vendor's year-to-date billed amount and voucher count.</p>
  <input type="submit" value="Run year-end close">
</form>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
