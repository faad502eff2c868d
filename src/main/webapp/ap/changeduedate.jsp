<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="true"
    import="java.util.*,
            org.ofbiz.base.util.UtilMisc,
            org.ofbiz.entity.GenericDelegator,
            org.ofbiz.entity.GenericValue,
            com.fenvovex.rules.ApOpenItemValue,
            com.fenvovex.util.DatabaseUtil,
            com.fenvovex.util.JspFunctions,
            com.fenvovex.util.SessionInfo" %><%--
  Change due date (ap1038): the A/P open items of one vendor's voucher are shown and the due date
  of its invoice line (invoicePartialFlag "I") is changed. A voucher that is paid (openItemType
  prepaid, paid or manual check, ApOpenItemValue) is not changed.
--%><%
    String pageTitle = "Change Due Date";
    SessionInfo sessionInfo = (SessionInfo) session.getAttribute("sessionInfo");
    if (sessionInfo == null || sessionInfo.getOperator() == null) {
        response.sendRedirect(request.getContextPath() + "/login.jsp");
        return;
    }
    GenericDelegator delegator = (GenericDelegator) application.getAttribute("delegator");

    String error = null;
    String message = null;
    String action = request.getParameter("action");
    String vendorCode = request.getParameter("vendorCode");
    vendorCode = vendorCode == null ? "" : vendorCode.trim();
    String voucherCode = request.getParameter("voucherCode");
    voucherCode = voucherCode == null ? "" : voucherCode.trim();
    List items = new ArrayList();
    if (vendorCode.length() > 0 && voucherCode.length() > 0) {
        items = delegator.findByAnd("ApOpenItem", UtilMisc.toMap("vendorCode", vendorCode, "voucherCode", voucherCode),
                UtilMisc.toList("invoicePartialFlag", "dueDate"));
        if (items.size() == 0) {
            error = "No open item for vendor " + vendorCode + " voucher " + voucherCode + ".";
        }
    } else if (action != null) {
        error = "Enter the vendor and the voucher.";
    }
    if ("update".equals(action) && error == null) {
        String dueDateText = request.getParameter("dueDate");
        java.util.Date dueDate = (dueDateText == null || dueDateText.trim().length() == 0) ? null : DatabaseUtil.getAsDate(dueDateText.trim());
        if (dueDate == null) {
            error = "Enter the new due date as MM/DD/YYYY.";
        } else {
            int changed = 0;
            for (Iterator it = items.iterator(); it.hasNext(); ) {
                GenericValue item = (GenericValue) it.next();
                if (!"I".equals(item.getString("invoicePartialFlag"))) {
                    continue;
                }
                String type = item.getString("openItemType") == null ? "" : item.getString("openItemType").trim();
                if (type.equals(ApOpenItemValue.PRE_PAID) || type.equals(ApOpenItemValue.PAID) || type.equals(ApOpenItemValue.MANUAL_CHECK)) {
                    error = "Voucher " + voucherCode + " is paid; its due date is not changed.";
                    break;
                }
                item.set("dueDate", new java.sql.Date(dueDate.getTime()));
                item.store();
                changed++;
            }
            if (error == null) {
                message = changed == 0 ? "The voucher has no invoice line." : "Due date changed.";
            }
        }
    }
%><%@ include file="/WEB-INF/jspf/header.jspf" %>
<h1><%= h(pageTitle) %></h1>
<p><a href="<%= h(request.getContextPath()) %>/menu.jsp">Menu</a></p>
<% if (error != null) { %><p class="error" id="error"><%= h(error) %></p><% } %>
<% if (message != null) { %><p class="message" id="message"><%= h(message) %></p><% } %>
<form method="post" action="changeduedate.jsp">
  <table class="form">
    <tr><td>Vendor</td><td><input type="text" name="vendorCode" value="<%= h(vendorCode) %>"></td></tr>
    <tr><td>Voucher</td><td><input type="text" name="voucherCode" value="<%= h(voucherCode) %>"></td></tr>
    <tr><td></td><td><button type="submit" name="action" value="find">Find</button></td></tr>
  </table>
</form>
<% if (items.size() > 0) { %>
<table class="results" id="items" border="1" cellspacing="0" cellpadding="3">
<tr><th>Line</th><th>Type</th><th>Invoice</th><th>Invoice date</th><th>Due date</th><th>Amount</th><th>Balance</th><th>Check</th></tr>
<%   for (Iterator it = items.iterator(); it.hasNext(); ) {
         GenericValue item = (GenericValue) it.next(); %>
<tr><td><%= h(item.get("invoicePartialFlag")) %></td><td><%= h(item instanceof ApOpenItemValue && item.get("openItemType") != null ? ((ApOpenItemValue) item).getOpenItemTypeDisplayName() : item.get("openItemType")) %></td><td><%= h(item.get("invoiceCode")) %></td>
    <td><%= h(JspFunctions.fmtDateD(item.getDate("invoiceDate"), delegator)) %></td><td><%= h(JspFunctions.fmtDateD(item.getDate("dueDate"), delegator)) %></td>
    <td><%= h(JspFunctions.fmtCurrencyD(item.get("invoiceAmount"), delegator)) %></td><td><%= h(JspFunctions.fmtCurrencyD(item.get("invoiceBalance"), delegator)) %></td>
    <td><%= h(item.get("checkNumber")) %></td></tr>
<%   } %>
</table>
<form method="post" action="changeduedate.jsp">
  <input type="hidden" name="vendorCode" value="<%= h(vendorCode) %>">
  <input type="hidden" name="voucherCode" value="<%= h(voucherCode) %>">
  <table class="form">
    <tr><td>New due date</td><td><input type="text" name="dueDate"></td></tr>
    <tr><td></td><td><button type="submit" name="action" value="update">Change due date</button></td></tr>
  </table>
</form>
<% } %>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
