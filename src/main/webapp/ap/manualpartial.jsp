<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="true"
    import="java.util.LinkedList,
            java.util.List,
            java.util.Map,
            org.ofbiz.base.util.UtilMisc,
            org.ofbiz.entity.GenericDelegator,
            org.ofbiz.entity.GenericValue,
            org.ofbiz.entity.condition.EntityExpr,
            org.ofbiz.entity.condition.EntityOperator,
            com.fenvovex.page.ap.ApPartialPaymentPage,
            com.fenvovex.util.DatabaseUtil,
            com.fenvovex.util.SessionInfo" %><%--
  Manual partial payment (ap1020), on the session bean "manualPartial" (page.ap.ManualPartialPage,
  report apManualPartialPayment), with the rules of page.ap.ApPartialPaymentPage. action=pay records a
  manual check paying part of an open voucher: a partial open item (flag P, type 2, prepaid) after
  the invoice (flag I, whose payment count goes up), and the manual check in the check print
  register (updateCheckPrintRegister). The list (createReportList) pairs each invoice with its
  partial payment. Parameters: voucherCode, bankCode, checkNumber, checkDate (MM/dd/yy),
  paymentAmount, paymentDiscount; list: vendorCode (blank: all). action=edit opens the unposted
  partial payment of voucherCode by check oldCheckNumber (ApPartialPaymentPage.UPDATE_MODE);
  action=change records it again with the values given (its register row replaced), action=delete
  removes it with its register row, the invoice's payment count going down.
--%><%
    String pageTitle = "Manual Partial Payment";
    SessionInfo sessionInfo = (SessionInfo) session.getAttribute("sessionInfo");
    if (sessionInfo == null || sessionInfo.getOperator() == null) {
        response.sendRedirect(request.getContextPath() + "/login.jsp");
        return;
    }
    GenericDelegator delegator = (GenericDelegator) application.getAttribute("delegator");
%><jsp:useBean id="manualPartial" class="com.fenvovex.page.ap.ManualPartialPage" scope="session"/><%
    manualPartial.setDelegator(delegator);
    manualPartial.setSessionInfo(sessionInfo);
    manualPartial.saveArgs(request);
    // the partial payment rules: the register entry of a manual check and the invoice/payment pairs
    ApPartialPaymentPage partialPayments = new ApPartialPaymentPage();
    partialPayments.setDelegator(delegator);
    partialPayments.setSessionInfo(sessionInfo);
    String action = request.getParameter("action");
    action = (action == null) ? "" : action;
    String error = null;
    String info = null;
    // the partial payment of voucherCode by check oldCheckNumber, to change or delete while unposted (type 2)
    GenericValue payment = null;
    if (action.equals("edit") || action.equals("change") || action.equals("delete")) {
        List payments = delegator.findByAnd("ApOpenItem", UtilMisc.toMap("voucherCode", request.getParameter("voucherCode"),
                "invoicePartialFlag", "P", "checkNumber", request.getParameter("oldCheckNumber")));
        payment = payments.isEmpty() ? null : (GenericValue) payments.get(0);
        partialPayments.setUpdateablePayment(payment != null && "2".equals(payment.getString("openItemType")));
        if (!partialPayments.isUpdateablePayment()) {
            error = "Voucher " + request.getParameter("voucherCode") + " has no unposted partial payment by check "
                    + request.getParameter("oldCheckNumber") + ".";
            action = "";
        } else {
            partialPayments.setMode(ApPartialPaymentPage.UPDATE_MODE);
        }
    }
    if (action.equals("delete")) {
        GenericValue invoice = (GenericValue) delegator.findByAnd("ApOpenItem", UtilMisc.toMap("voucherCode", payment.get("voucherCode"),
                "invoicePartialFlag", "I")).get(0);
        invoice.set("numberOfPayments", new Long(((com.fenvovex.rules.ApOpenItemValue) invoice).getAsLong("numberOfPayments") - 1));
        invoice.store();
        partialPayments.deleteCheckPrintRegister(payment.getAllFields());
        payment.remove();
        info = "Partial payment by check " + payment.getString("checkNumber") + " on voucher " + payment.getString("voucherCode") + " deleted.";
        partialPayments.setMode(ApPartialPaymentPage.ENTRY_MODE);
    }

    if (action.equals("pay") || action.equals("change")) {
        String voucherCode = request.getParameter("voucherCode");
        voucherCode = (voucherCode == null) ? "" : voucherCode.trim();
        String bankCode = request.getParameter("bankCode");
        String checkNumber = request.getParameter("checkNumber");
        java.util.Date checkDate = DatabaseUtil.getAsDate(request.getParameter("checkDate"));
        Double amount = null;
        Double discount = new Double(0);
        try {
            amount = new Double(request.getParameter("paymentAmount").trim());
            String d = request.getParameter("paymentDiscount");
            if (d != null && d.trim().length() > 0) discount = new Double(d.trim());
        } catch (Exception e) {
            error = "The payment amount is not a number.";
        }
        List invoices = delegator.findByAnd("ApOpenItem", UtilMisc.toMap("voucherCode", voucherCode, "invoicePartialFlag", "I"));
        GenericValue invoice = invoices.isEmpty() ? null : (GenericValue) invoices.get(0);
        if (error != null) {
        } else if (invoice == null || !"0".equals(invoice.getString("openItemType"))) {
            error = "Voucher " + voucherCode + " is not an open invoice.";
        } else if (delegator.findByPrimaryKey("Bank", UtilMisc.toMap("bankCode", bankCode)) == null) {
            error = "Bank " + bankCode + " not found.";
        } else if (checkNumber == null || checkNumber.trim().length() == 0 || checkDate == null) {
            error = "Enter the check number and date.";
        } else if (amount.doubleValue() <= 0 || amount.doubleValue() >= invoice.getDouble("invoiceBalance").doubleValue()) {
            error = "A partial payment must be more than 0 and less than the balance " + invoice.getDouble("invoiceBalance") + ".";
        } else {
            java.sql.Date date = new java.sql.Date(checkDate.getTime());
            Map partial = (payment == null ? invoice : payment).getAllFields();
            partial.put("invoicePartialFlag", "P");
            partial.put("openItemType", "2");
            partial.put("invoiceAmount", amount);
            partial.put("discountAmount", discount);
            partial.put("invoiceBalance", amount);
            partial.put("discountBalance", discount);
            partial.put("bankCode", bankCode);
            partial.put("checkNumber", checkNumber.trim());
            partial.put("dueDate", date);
            partial.put("numberOfPayments", null);
            if (payment == null) {
            delegator.create("ApOpenItem", partial);
            invoice.set("numberOfPayments", new Long(((com.fenvovex.rules.ApOpenItemValue) invoice).getAsLong("numberOfPayments") + 1));
            invoice.store();
            } else {
                // a change: the old check's register row goes, the new one is written below
                partialPayments.deleteCheckPrintRegister(payment.getAllFields());
                payment.setFields(partial);
                payment.store();
                partialPayments.setMode(ApPartialPaymentPage.ENTRY_MODE);
            }
            partialPayments.updateCheckPrintRegister(UtilMisc.toMap("bankCode", bankCode, "checkNumber", checkNumber.trim(),
                    "vendorCode", invoice.getString("vendorCode"), "voucherCode", voucherCode, "dueDate", date));
            info = "Partial payment of " + amount + " on voucher " + voucherCode + (payment == null ? " recorded." : " changed.");
        }
    }

    String vendorCode = request.getParameter("vendorCode");
    vendorCode = (vendorCode == null) ? "" : vendorCode.trim();
    List conditions = new LinkedList();
    if (vendorCode.length() > 0) {
        conditions.add(new EntityExpr("vendorCode", EntityOperator.EQUALS, vendorCode));
    }
    List items = delegator.findByAnd("ApOpenItemView", conditions, UtilMisc.toList("vendorCode", "voucherCode", "invoicePartialFlag"));
    manualPartial.put("mode", "list");
    manualPartial.setCurrentList(partialPayments.createReportList(items));
    manualPartial.setReportFile();
    List resultRows = manualPartial.getCurrentList();
    List resultFields = UtilMisc.toList("vendorCode", "voucherCode", "invoiceCode", "invoiceAmount", "checkNumber", "checkDate");
    resultFields.addAll(UtilMisc.toList("paymentAmount", "paymentDiscount", "netAmount", "status"));
    String reportBeanId = "manualPartial";
%><%@ include file="/WEB-INF/jspf/header.jspf" %>
<h1>Manual Partial Payment</h1>
<p><a href="<%= h(request.getContextPath()) %>/menu.jsp">Menu</a></p>
<% if (error != null) { %><p class="error" id="error"><%= h(error) %></p><% } %>
<% if (info != null) { %><p class="info" id="info"><%= h(info) %></p><% } %>
<%
    boolean update = partialPayments.getUpdateMode();
    java.text.SimpleDateFormat mdy = new java.text.SimpleDateFormat("MM/dd/yy");
%><form method="post" action="manualpartial.jsp">
  <% if (update) { %><input type="hidden" name="oldCheckNumber" value="<%= h(payment.get("checkNumber")) %>"><% } %>
  <table class="form">
    <tr><td>Voucher</td><td><input type="text" name="voucherCode"<% if (update) { %> value="<%= h(payment.get("voucherCode")) %>" readonly<% } %>></td></tr>
    <tr><td>Bank / check number</td><td><input type="text" name="bankCode" value="<%= update ? h(payment.get("bankCode")) : "" %>"> <input type="text" name="checkNumber" value="<%= update ? h(payment.get("checkNumber")) : "" %>"></td></tr>
    <tr><td>Check date (MM/dd/yy)</td><td><input type="text" name="checkDate" value="<%= update ? h(mdy.format(payment.getDate("dueDate"))) : "" %>"></td></tr>
    <tr><td>Payment / discount</td><td><input type="text" name="paymentAmount" value="<%= update ? h(payment.get("invoiceAmount")) : "" %>"> <input type="text" name="paymentDiscount" value="<%= update ? h(payment.get("discountAmount")) : "" %>"></td></tr>
    <tr><td></td><td><button type="submit" name="action" value="<%= update ? "change" : "pay" %>"><%= update ? "Change payment" : "Record payment" %></button>
      <% if (update) { %><button type="submit" name="action" value="delete">Delete payment</button><% } %></td></tr>
  </table>
</form>
<h2>Change or delete an unposted payment</h2>
<form method="post" action="manualpartial.jsp"><input type="hidden" name="action" value="edit">
  Voucher <input type="text" name="voucherCode"> Check number <input type="text" name="oldCheckNumber"> <input type="submit" value="Open payment"></form>
<h2>Partial payments</h2>
<form method="get" action="manualpartial.jsp">Vendor <input type="text" name="vendorCode" value="<%= h(vendorCode) %>"> <input type="submit" value="List"></form>
<%@ include file="/WEB-INF/jspf/results.jspf" %>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
