<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="true"
    import="java.util.ArrayList,
            java.util.HashMap,
            java.util.LinkedList,
            java.util.List,
            java.util.Map,
            org.ofbiz.base.util.UtilMisc,
            org.ofbiz.entity.GenericDelegator,
            org.ofbiz.service.GenericDispatcher,
            org.ofbiz.service.ServiceUtil,
            com.fenvovex.page.ap.CheckElement,
            com.fenvovex.page.ap.CheckPrint,
            com.fenvovex.rules.ApOpenItemValue,
            com.fenvovex.rules.BankValue,
            com.fenvovex.rules.VendorValue,
            com.fenvovex.util.SessionInfo" %><%--
  A/P check printing (ap2045), on the session bean "checkPrint" (page.ap.CheckPrint). The open
  items released for payment (type 1) make one check per vendor (CheckElement); the reserveChecks
  service numbers them from startingCheck on bank bankCode, refusing numbers already used, and
  runs checkPrint for each (items paid, type 3, and CheckPrintRegister rows). Then the checks are
  the bean's list and the check report is linked. Parameters: action=print, bankCode,
  startingCheck, checkDate (MM/dd/yy). action=void voids the checks firstCheck to lastCheck of the
  last print run (checkPrintVoid: VOID rows in the check print register, the items released again).
--%><%
    String pageTitle = "Check Print";
    SessionInfo sessionInfo = (SessionInfo) session.getAttribute("sessionInfo");
    if (sessionInfo == null || sessionInfo.getOperator() == null) {
        response.sendRedirect(request.getContextPath() + "/login.jsp");
        return;
    }
    GenericDelegator delegator = (GenericDelegator) application.getAttribute("delegator");
    GenericDispatcher dispatcher = (GenericDispatcher) application.getAttribute("dispatcher");
%><jsp:useBean id="checkPrint" class="com.fenvovex.page.ap.CheckPrint" scope="session"/><%
    checkPrint.setDelegator(delegator);
    checkPrint.setSessionInfo(sessionInfo);
    checkPrint.saveArgs(request);

    List errors = new ArrayList();
    String info = null;
    List resultRows = null;
    List resultFields = null;
    String reportBeanId = null;
    String bankCode = request.getParameter("bankCode");
    bankCode = (bankCode == null) ? "" : bankCode.trim();
    String d = request.getParameter("checkDate");
    if (d != null && d.trim().length() > 0) {
        checkPrint.setCheckDate(d.trim());
    }

    if ("print".equals(request.getParameter("action"))) {
        BankValue bank = (BankValue) delegator.findByPrimaryKey("Bank", UtilMisc.toMap("bankCode", bankCode));
        Long startingCheck = null;
        try {
            startingCheck = new Long(request.getParameter("startingCheck").trim());
        } catch (Exception e) {
            errors.add("Starting check is not a number.");
        }
        if (bank == null || !checkPrint.setIntialCheck(bankCode)) {
            errors.add("Bank " + bankCode + " not found or not active.");
        }
        List items = delegator.findByAnd("ApOpenItem", UtilMisc.toMap("openItemType", ApOpenItemValue.RELEASED),
                UtilMisc.toList("vendorCode", "voucherCode"));
        if (errors.isEmpty() && items.isEmpty()) {
            errors.add("No items are released for payment.");
        }
        if (errors.isEmpty()) {
            // one check per vendor, with the vendor's released items
            List checkList = new LinkedList();
            CheckElement check = null;
            String vendorCode = null;
            for (int i = 0; i < items.size(); i++) {
                ApOpenItemValue item = (ApOpenItemValue) items.get(i);
                // a one-time vendor (9999999) is paid by one check per voucher, to the voucher's name and address
                if (check == null || !item.getString("vendorCode").equals(vendorCode) || vendorCode.equals("9999999")) {
                    vendorCode = item.getString("vendorCode");
                    check = new CheckElement();
                    check.setVendor((VendorValue) delegator.findByPrimaryKey("Vendor", UtilMisc.toMap("vendorCode", vendorCode)));
                    if (vendorCode.equals("9999999")) {
                        check.setMiscVendor((com.fenvovex.rules.MiscVendorValue) delegator.findByPrimaryKey("MiscVendor",
                                UtilMisc.toMap("voucherCode", item.getString("voucherCode"))));
                    }
                    check.setApOpenItemList(new LinkedList());
                    checkList.add(check);
                }
                check.getApOpenItemList().add(item);
            }
            java.sql.Date checkDate = new java.sql.Date(checkPrint.getCheckDate().getTime());
            Map result = dispatcher.runSync("reserveChecks", UtilMisc.toMap("bank", bank, "checkList", checkList,
                    "startingCheck", startingCheck, "checkDate", checkDate));
            if (!Boolean.TRUE.equals(result.get("checksOk"))) {
                errors.add("Checks already used: " + result.get("checksAlreadyInUse"));
            } else {
                checkPrint.setBankCode(bankCode);
                checkPrint.setCheckPrintOrder(request.getParameter("checkPrintOrder"));
                checkPrint.setCurrentList(checkList);
                checkPrint.setReportFile();
                info = checkList.size() + " checks printed, " + checkPrint.getFirstCheckNumber() + " to " + checkPrint.getLastCheckNumber() + ".";
                resultRows = new ArrayList();
                for (int i = 0; i < checkList.size(); i++) {
                    CheckElement c = (CheckElement) checkList.get(i);
                    Map row = new HashMap();
                    row.put("checkNumber", c.getCheckNumber());
                    row.put("vendorCode", c.getVendorCode());
                    row.put("vendorName", c.getVendorName());
                    row.put("vouchers", new Integer(c.getApOpenItemList().size()));
                    row.put("grossAmount", new Double(c.getGrossAmount()));
                    row.put("discountAmount", new Double(c.getCheckDiscountAmount()));
                    row.put("checkAmount", new Double(c.getCheckAmount()));
                    resultRows.add(row);
                }
                resultFields = UtilMisc.toList("checkNumber", "vendorCode", "vendorName", "vouchers", "grossAmount", "discountAmount");
                resultFields.add("checkAmount");
                reportBeanId = "checkPrint";
            }
        }
    }
    if ("void".equals(request.getParameter("action"))) {
        // misprinted checks of the last print run, firstCheck to lastCheck as printed
        String firstCheck = request.getParameter("firstCheck");
        String lastCheck = request.getParameter("lastCheck");
        firstCheck = (firstCheck == null) ? "" : firstCheck.trim();
        lastCheck = (lastCheck == null) ? "" : lastCheck.trim();
        if (checkPrint.getCurrentList() == null || firstCheck.length() == 0 || lastCheck.length() == 0
                || !checkPrint.getIsInRange(firstCheck) || !checkPrint.getIsInRange(lastCheck)) {
            errors.add("Checks " + firstCheck + " to " + lastCheck + " are not among the printed checks "
                    + checkPrint.getFirstCheckNumber() + " to " + checkPrint.getLastCheckNumber() + ".");
        } else {
            Map result = dispatcher.runSync("checkPrintVoid", UtilMisc.toMap("firstCheck", firstCheck, "lastCheck", lastCheck,
                    "checkElementList", checkPrint.getCurrentList()));
            if (ServiceUtil.isSuccess(result)) {
                info = "Checks " + firstCheck + " to " + lastCheck + " voided; their items are released for payment again.";
            } else {
                errors.add(ServiceUtil.getErrorMessage(result));
            }
        }
    }
    String nextCheck = "";
    if (bankCode.length() > 0) {
        BankValue bank = (BankValue) delegator.findByPrimaryKey("Bank", UtilMisc.toMap("bankCode", bankCode));
        if (bank != null) {
            // shown only: the number is taken when the checks are printed
            nextCheck = bank.getNextCheckNumber(bank.getString("lastCheckNumber"));
            nextCheck = nextCheck == null ? "" : nextCheck;
        }
    }
%><%@ include file="/WEB-INF/jspf/header.jspf" %>
<h1>Check Print</h1>
<p><a href="<%= h(request.getContextPath()) %>/menu.jsp">Menu</a> |
<a href="appaymentrelease.jsp?action=precheck">Released items</a> |
<a href="scrapbattery.jsp">Scrap battery purchase</a></p>
<% for (int i = 0; i < errors.size(); i++) { %><p class="error"><%= h(errors.get(i)) %></p><% } %>
<% if (info != null) { %><p class="info" id="info"><%= h(info) %></p><% } %>
<form method="post" action="checkprint.jsp">
  <input type="hidden" name="action" value="print">
  <table class="form">
    <tr><td>Bank</td><td><input type="text" name="bankCode" value="<%= h(bankCode) %>"></td></tr>
    <tr><td>Starting check</td><td><input type="text" name="startingCheck" value="<%= h(nextCheck) %>"></td></tr>
    <tr><td>Check date (MM/dd/yy)</td><td><input type="text" name="checkDate" value="<%= h(new java.text.SimpleDateFormat("MM/dd/yy").format(checkPrint.getCheckDate())) %>"></td></tr>
    <tr><td>Order</td><td><select name="checkPrintOrder"><option value="">Bank setting</option><option value="A">Ascending</option><option value="D">Descending</option></select></td></tr>
    <tr><td></td><td><input type="submit" value="Print checks"></td></tr>
  </table>
</form>
<% if (resultFields != null) { %>
<%@ include file="/WEB-INF/jspf/results.jspf" %>
<% } %>
<h2>Void misprinted checks</h2>
<form method="post" action="checkprint.jsp">
  <input type="hidden" name="action" value="void">
  <input type="hidden" name="bankCode" value="<%= h(bankCode) %>">
  First check <input type="text" name="firstCheck"> Last check <input type="text" name="lastCheck">
  <input type="submit" value="Void checks">
</form>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
