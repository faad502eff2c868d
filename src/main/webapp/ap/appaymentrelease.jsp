<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="true"
    import="java.util.ArrayList,
            java.util.Arrays,
            java.util.Iterator,
            java.util.LinkedList,
            java.util.List,
            java.util.Map,
            org.ofbiz.base.util.UtilMisc,
            org.ofbiz.entity.GenericDelegator,
            org.ofbiz.entity.condition.EntityExpr,
            org.ofbiz.entity.condition.EntityOperator,
            com.fenvovex.page.ap.PaymentReleasePage,
            com.fenvovex.rules.ApOpenItemValue,
            com.fenvovex.util.DatabaseUtil,
            com.fenvovex.util.SessionInfo" %><%--
  A/P payment release, pre-check writing (ap1036), on the session bean "paymentRelease"
  (page.ap.PaymentReleasePage). Actions (parameter "action"):
    select   the open items (type 0) due by dueDateCutOff (MM/dd/yy), of divisionCode when given,
             of the vendors of vendorClass and vendorPriority when given (getConditionsForVendor),
             grouped by vendor (createGroupList) with the selection report (reportOption S)
    release  releases the open items of the vendors checked in "vendorCode" (type 0 -> 1), then
             shows the pre-check list
    hold / unhold  puts voucher "voucherCode" on hold (type 9) or back to open (type 0)
    reset    returns every released item (type 1) to open, with the reset report (reportOption R)
    precheck the released items with the discount taken as of paymentDate and the net payable
             (recreateList), with the pre-check report (reportOption P)
--%><%
    String pageTitle = "Payment Release";
    SessionInfo sessionInfo = (SessionInfo) session.getAttribute("sessionInfo");
    if (sessionInfo == null || sessionInfo.getOperator() == null) {
        response.sendRedirect(request.getContextPath() + "/login.jsp");
        return;
    }
    GenericDelegator delegator = (GenericDelegator) application.getAttribute("delegator");
%><jsp:useBean id="paymentRelease" class="com.fenvovex.page.ap.PaymentReleasePage" scope="session"/><%
    paymentRelease.setDelegator(delegator);
    paymentRelease.setSessionInfo(sessionInfo);
    paymentRelease.saveArgs(request);
    String action = request.getParameter("action");
    action = (action == null) ? "" : action;

    List errors = new ArrayList();
    String info = null;
    List resultRows = null;
    List resultFields = null;
    String reportBeanId = null;
    // the cut-off and payment dates as the bean reads them (Date), from the form or the business date
    String[] dateNames = {"dueDateCutOff", "paymentDate"};
    for (int i = 0; i < dateNames.length; i++) {
        String v = (String) paymentRelease.get(dateNames[i]);
        java.util.Date d = DatabaseUtil.getAsDate(v);
        if (d == null) {
            errors.add(dateNames[i] + " is not a date: " + v);
            d = paymentRelease.getCompanyInfo().getBusinessDate();
        }
        paymentRelease.put(dateNames[i], d);
    }
    paymentRelease.setIntendedPaymentDate((java.util.Date) paymentRelease.get("paymentDate"));
    String division = request.getParameter("divisionCode");
    division = (division == null) ? "" : division.trim();

    if (action.equals("hold") || action.equals("unhold")) {
        String voucherCode = request.getParameter("voucherCode");
        List items = delegator.findByAnd("ApOpenItem", UtilMisc.toMap("voucherCode", voucherCode == null ? "" : voucherCode.trim(),
                "openItemType", action.equals("hold") ? ApOpenItemValue.REGULAR : ApOpenItemValue.HOLD_PAYMENT));
        if (items.isEmpty()) {
            errors.add("Voucher " + voucherCode + (action.equals("hold") ? " is not open." : " is not on hold."));
        } else {
            for (Iterator it = items.iterator(); it.hasNext(); ) {
                ApOpenItemValue item = (ApOpenItemValue) it.next();
                item.set("openItemType", action.equals("hold") ? ApOpenItemValue.HOLD_PAYMENT : ApOpenItemValue.REGULAR);
                item.store();
            }
            info = "Voucher " + voucherCode + (action.equals("hold") ? " held." : " released from hold.");
        }
    } else if (action.equals("reset")) {
        List items = delegator.findByAnd("ApOpenItem", UtilMisc.toMap("openItemType", ApOpenItemValue.RELEASED),
                UtilMisc.toList("vendorCode", "voucherCode"));
        // the reset vouchers as they stood, for the reset report (reportOption R)
        paymentRelease.recreateList(items);
        for (Iterator it = items.iterator(); it.hasNext(); ) {
            ApOpenItemValue item = (ApOpenItemValue) it.next();
            item.set("openItemType", ApOpenItemValue.REGULAR);
            item.store();
        }
        info = items.size() + " released items reset.";
        paymentRelease.setMode(PaymentReleasePage.RESET_MODE);
    } else if (action.equals("release")) {
        String[] vendors = request.getParameterValues("vendorCode");
        List chosen = vendors == null ? new ArrayList() : Arrays.asList(vendors);
        List groups = paymentRelease.getCurrentList();
        int released = 0;
        for (int g = 0; groups != null && g < groups.size(); g++) {
            Map group = (Map) groups.get(g);
            if (!chosen.contains(group.get("vendorCode")) || group.get("subList") == null) {
                continue;
            }
            for (Iterator it = ((List) group.get("subList")).iterator(); it.hasNext(); ) {
                ApOpenItemValue item = (ApOpenItemValue) it.next();
                item.set("openItemType", ApOpenItemValue.RELEASED);
                item.store();
                released++;
            }
        }
        info = released + " items released for payment.";
        action = "precheck";
    }

    if (action.equals("select")) {
        List conditions = new LinkedList();
        conditions.add(new EntityExpr("openItemType", EntityOperator.EQUALS, ApOpenItemValue.REGULAR));
        conditions.add(new EntityExpr("dueDate", EntityOperator.LESS_THAN_EQUAL_TO,
                new java.sql.Date(((java.util.Date) paymentRelease.get("dueDateCutOff")).getTime())));
        if (division.length() > 0) {
            conditions.add(new EntityExpr("divisionCode", EntityOperator.EQUALS, division));
        }
        // only the vendors of the class and priority given (getConditionsForVendor: null when none has items)
        conditions = paymentRelease.getConditionsForVendor(request.getParameter("vendorClass"), request.getParameter("vendorPriority"), conditions);
        List items = conditions == null ? new LinkedList() : new LinkedList(delegator.findByAnd("ApOpenItem", conditions, UtilMisc.toList("vendorCode", "voucherCode")));
        paymentRelease.setMode(PaymentReleasePage.SELECT_MODE);
        paymentRelease.setCurrentList(new ArrayList());
        paymentRelease.createGroupList(items);
        paymentRelease.setReportoption("S");
        paymentRelease.setQuerySet(UtilMisc.toList("due by " + request.getParameter("dueDateCutOff"), "division " + (division.length() == 0 ? "All" : division)));
        paymentRelease.setReportFile();
        resultRows = paymentRelease.getCurrentList();
        paymentRelease.setDataSource(resultRows);
        resultFields = UtilMisc.toList("vendorCode", "name", "groupCount", "groupTotal", "groupDiscount", "groupNetAmount");
        reportBeanId = "paymentRelease";
    } else if (action.equals("precheck") || action.equals("reset")) {
      if (action.equals("precheck")) {
        List conditions = new LinkedList();
        conditions.add(new EntityExpr("openItemType", EntityOperator.EQUALS, ApOpenItemValue.RELEASED));
        if (division.length() > 0) {
            conditions.add(new EntityExpr("divisionCode", EntityOperator.EQUALS, division));
        }
        List items = delegator.findByAnd("ApOpenItem", conditions, UtilMisc.toList("vendorCode", "voucherCode"));
        paymentRelease.setMode(PaymentReleasePage.PRECHECK_LIST_MODE);
        paymentRelease.recreateList(items);
      }
        paymentRelease.setReportoption(action.equals("precheck") ? "P" : "R");
        paymentRelease.setReportFile();
        resultRows = paymentRelease.getCurrentList();
        paymentRelease.setDataSource(resultRows);
        resultFields = UtilMisc.toList("vendorCode", "vendorName", "voucherCode", "invoiceCode", "dueDate", "invoiceBalance");
        resultFields.addAll(UtilMisc.toList("availableDiscount", "netPayableAmount"));
        reportBeanId = "paymentRelease";
    }
    java.text.SimpleDateFormat mdy = new java.text.SimpleDateFormat("MM/dd/yy");
%><%@ include file="/WEB-INF/jspf/header.jspf" %>
<h1>Payment Release</h1>
<p><a href="<%= h(request.getContextPath()) %>/menu.jsp">Menu</a> |
<a href="appaymentrelease.jsp?action=precheck">Released items</a> |
<a href="appaymentrelease.jsp?action=reset">Reset released items</a></p>
<% for (int i = 0; i < errors.size(); i++) { %><p class="error"><%= h(errors.get(i)) %></p><% } %>
<% if (info != null) { %><p class="info" id="info"><%= h(info) %></p><% } %>
<form method="get" action="appaymentrelease.jsp">
  <input type="hidden" name="action" value="select">
  <table class="form">
    <tr><td>Due by (MM/dd/yy)</td><td><input type="text" name="dueDateCutOff" value="<%= h(mdy.format((java.util.Date) paymentRelease.get("dueDateCutOff"))) %>"></td></tr>
    <tr><td>Payment date (MM/dd/yy)</td><td><input type="text" name="paymentDate" value="<%= h(mdy.format((java.util.Date) paymentRelease.get("paymentDate"))) %>"></td></tr>
    <tr><td>Division (blank: all)</td><td><input type="text" name="divisionCode" value="<%= h(division) %>"></td></tr>
    <tr><td>Vendor class (blank: all)</td><td><input type="text" name="vendorClass"></td></tr>
    <tr><td>Vendor priority (blank: all)</td><td><input type="text" name="vendorPriority"></td></tr>
    <tr><td></td><td><input type="submit" value="Select open items"></td></tr>
  </table>
</form>
<form method="post" action="appaymentrelease.jsp">
  Voucher <input type="text" name="voucherCode">
  <button type="submit" name="action" value="hold">Hold</button>
  <button type="submit" name="action" value="unhold">Unhold</button>
</form>
<% if (resultFields != null) { %>
<%@ include file="/WEB-INF/jspf/results.jspf" %>
<%   if (paymentRelease.getSelectMode() && resultRows != null && !resultRows.isEmpty()) { %>
<form method="post" action="appaymentrelease.jsp">
  <input type="hidden" name="action" value="release">
  <input type="hidden" name="paymentDate" value="<%= h(mdy.format((java.util.Date) paymentRelease.get("paymentDate"))) %>">
  <% for (int i = 0; i < resultRows.size(); i++) { String vc = (String) ((Map) resultRows.get(i)).get("vendorCode"); %>
  <label><input type="checkbox" name="vendorCode" value="<%= h(vc) %>" checked> <%= h(vc) %></label>
  <% } %>
  <input type="submit" value="Release for payment">
</form>
<%   } %>
<% } %>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
