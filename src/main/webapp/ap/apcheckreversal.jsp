<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="true"
    import="java.util.HashMap,
            java.util.Iterator,
            java.util.LinkedList,
            java.util.List,
            java.util.Map,
            org.ofbiz.base.util.UtilMisc,
            org.ofbiz.entity.GenericDelegator,
            org.ofbiz.entity.GenericValue,
            org.ofbiz.service.GenericDispatcher,
            org.ofbiz.service.ServiceUtil,
            com.fenvovex.rules.BankValue,
            com.fenvovex.util.SessionInfo" %><%--
  A/P check reversal (ap4080), on the session bean "apCheckReversal" (page.ap.ApCheckReversal). A
  posted check (its ApHistory rows of bankCode/checkNumber) is found and shown (action=find);
  action=reverse gives each paid item back to the open items (a full payment, flag I, as a new
  open invoice; a partial, flag P, added back to the balance of its invoice), removes the history
  rows, runs the checkReversal service per division for the GL entries, marks the reconciliation
  row void when check reconciliation is on, voids the check number on the bank (checkDate) and
  files the reversal report. Parameters: action, bankCode, checkNumber, checkDate, fiscalYear,
  accountingPeriod.
--%><%
    String pageTitle = "Check Reversal";
    SessionInfo sessionInfo = (SessionInfo) session.getAttribute("sessionInfo");
    if (sessionInfo == null || sessionInfo.getOperator() == null) {
        response.sendRedirect(request.getContextPath() + "/login.jsp");
        return;
    }
    GenericDelegator delegator = (GenericDelegator) application.getAttribute("delegator");
    GenericDispatcher dispatcher = (GenericDispatcher) application.getAttribute("dispatcher");
%><jsp:useBean id="apCheckReversal" class="com.fenvovex.page.ap.ApCheckReversal" scope="session"/><%
    apCheckReversal.setDelegator(delegator);
    apCheckReversal.setSessionInfo(sessionInfo);
    apCheckReversal.saveArgs(request);
    String action = request.getParameter("action");
    action = (action == null) ? "" : action;
    String bankCode = request.getParameter("bankCode");
    bankCode = (bankCode == null) ? "" : bankCode.trim();
    String checkNumber = request.getParameter("checkNumber");
    checkNumber = (checkNumber == null) ? "" : checkNumber.trim();
    String fiscalYear = request.getParameter("fiscalYear");
    if (fiscalYear == null || fiscalYear.trim().length() == 0) {
        fiscalYear = String.valueOf(apCheckReversal.get("fiscalYear"));
    }
    String accountingPeriod = request.getParameter("accountingPeriod");
    if (accountingPeriod == null || accountingPeriod.trim().length() == 0) {
        accountingPeriod = String.valueOf(apCheckReversal.get("accountingPeriod"));
    }
    if (request.getParameter("checkDate") != null) {
        apCheckReversal.setCheckDate(request.getParameter("checkDate"));
    }

    String error = null;
    String info = null;
    List resultRows = null;
    List resultFields = null;
    String reportBeanId = null;
    List history = null;
    if (action.equals("find") || action.equals("reverse")) {
        apCheckReversal.setBankCode(bankCode);
        apCheckReversal.setCheckNumber(checkNumber);
        BankValue bank = (BankValue) delegator.findByPrimaryKey("Bank", UtilMisc.toMap("bankCode", bankCode));
        if (bank == null) {
            error = "Bank " + bankCode + " not found.";
        } else {
            history = delegator.findByAnd("ApHistory", UtilMisc.toMap("bankCode", bankCode, "checkNumber", checkNumber),
                    UtilMisc.toList("vendorCode", "voucherCode"));
            if (history.isEmpty()) {
                error = "Check " + checkNumber + " of bank " + bankCode + " is not in the A/P history.";
                history = null;
            }
        }
        if (history != null) {
            GenericValue first = (GenericValue) history.get(0);
            GenericValue vendor = delegator.findByPrimaryKey("Vendor", UtilMisc.toMap("vendorCode", first.get("vendorCode")));
            apCheckReversal.put("vendorCode", first.get("vendorCode"));
            apCheckReversal.put("vendorName", vendor == null ? "" : vendor.get("name"));
            apCheckReversal.setMode(apCheckReversal.RESULTS_MODE);
            resultRows = history;
            resultFields = UtilMisc.toList("vendorCode", "voucherCode", "invoiceCode", "partialPaidFlag", "payDate", "invoiceAmount");
            resultFields.addAll(UtilMisc.toList("discountAmount", "checkAmount", "divisionCode"));
        }
        if (history != null && action.equals("reverse")) {
            List openItems = new LinkedList();
            Map divisionTotals = new HashMap();
            for (Iterator it = history.iterator(); it.hasNext();) {
                GenericValue h = (GenericValue) it.next();
                double invoiceAmount = h.getDouble("invoiceAmount") == null ? 0 : h.getDouble("invoiceAmount").doubleValue();
                double discountAmount = h.getDouble("discountAmount") == null ? 0 : h.getDouble("discountAmount").doubleValue();
                double checkAmount = h.getDouble("checkAmount") == null ? 0 : h.getDouble("checkAmount").doubleValue();
                GenericValue item = null;
                if ("P".equals(h.getString("partialPaidFlag"))) {
                    List l = delegator.findByAnd("ApOpenItem", UtilMisc.toMap("voucherCode", h.get("voucherCode"), "invoicePartialFlag", "I"));
                    if (!l.isEmpty()) {
                        item = (GenericValue) l.get(0);
                        double balance = item.getDouble("invoiceBalance") == null ? 0 : item.getDouble("invoiceBalance").doubleValue();
                        double discountBalance = item.getDouble("discountBalance") == null ? 0 : item.getDouble("discountBalance").doubleValue();
                        item.set("invoiceBalance", new Double(balance + invoiceAmount));
                        item.set("discountBalance", new Double(discountBalance + discountAmount));
                        item.store();
                    }
                }
                if (item == null) {
                    Map m = UtilMisc.toMap("vendorCode", h.get("vendorCode"), "voucherCode", h.get("voucherCode"),
                            "invoiceCode", h.get("invoiceCode"), "invoiceDate", h.get("payDate"), "dueDate", h.get("dueDate"));
                    m.put("invoiceAmount", new Double(invoiceAmount));
                    m.put("invoiceBalance", new Double(invoiceAmount));
                    m.put("discountAmount", new Double(discountAmount));
                    m.put("discountBalance", new Double(discountAmount));
                    m.put("invoicePartialFlag", "I");
                    m.put("openItemType", "0");
                    m.put("invoiceDescription", h.get("invoiceDescription"));
                    m.put("bankCode", h.get("bankCode"));
                    m.put("divisionCode", h.get("divisionCode"));
                    m.put("fiscalYear", h.get("fiscalYear"));
                    m.put("accountingPeriod", h.get("accountingPeriod"));
                    m.put("numberOfPayments", new Long(0));
                    item = delegator.create("ApOpenItem", m);
                }
                openItems.add(item);
                String division = h.getString("divisionCode");
                double[] totals = (double[]) divisionTotals.get(division);
                if (totals == null) {
                    totals = new double[2];
                    divisionTotals.put(division, totals);
                }
                totals[0] += checkAmount;
                totals[1] += discountAmount;
                h.remove();
            }
            List glList = new LinkedList();
            for (Iterator it = divisionTotals.entrySet().iterator(); it.hasNext() && error == null;) {
                Map.Entry e = (Map.Entry) it.next();
                double[] totals = (double[]) e.getValue();
                Map args = UtilMisc.toMap("divisionCode", e.getKey(), "bankCode", bankCode, "fiscalYear", fiscalYear,
                        "accountingPeriod", accountingPeriod);
                args.put("checkAmount", new Double(totals[0]));
                args.put("discountAmount", new Double(totals[1]));
                Map result = dispatcher.runSync("checkReversal", args);
                if (!ServiceUtil.isSuccess(result)) {
                    error = ServiceUtil.getErrorMessage(result);
                } else {
                    for (Iterator g = ((List) result.get("glList")).iterator(); g.hasNext();) {
                        Object entry = g.next();
                        if (entry != null) {
                            glList.add(entry);
                        }
                    }
                }
            }
            if ("Y".equals(apCheckReversal.getReconcilitaion())) {
                List l = delegator.findByAnd("ReconcilationCheck", UtilMisc.toMap("bankCode", bankCode, "checkNumber", checkNumber));
                for (Iterator it = l.iterator(); it.hasNext();) {
                    GenericValue r = (GenericValue) it.next();
                    r.set("checkFlag", "V");
                    r.store();
                }
            }
            bank.voidCheck(checkNumber, new java.sql.Date(apCheckReversal.getCheckDate().getTime()));
            apCheckReversal.setAphistoryList(history);
            apCheckReversal.setApopenitemList(openItems);
            apCheckReversal.setGlList(glList);
            apCheckReversal.setCurrentList(history);
            apCheckReversal.setReportFile();
            reportBeanId = "apCheckReversal";
            if (error == null) {
                info = "Check " + checkNumber + " of bank " + bankCode + " reversed: " + history.size() + " items back in the open items, "
                        + glList.size() + " GL entries.";
            }
        }
    }
%><%@ include file="/WEB-INF/jspf/header.jspf" %>
<h1>Check Reversal</h1>
<p><a href="<%= h(request.getContextPath()) %>/menu.jsp">Menu</a></p>
<% if (error != null) { %><p class="error" id="error"><%= h(error) %></p><% } %>
<% if (info != null) { %><p class="info" id="info"><%= h(info) %></p><% } %>
<form method="post" action="apcheckreversal.jsp">
  <table class="form">
    <tr><td>Bank</td><td><input type="text" name="bankCode" value="<%= h(bankCode) %>"></td></tr>
    <tr><td>Check number</td><td><input type="text" name="checkNumber" value="<%= h(checkNumber) %>"></td></tr>
    <tr><td>Void date</td><td><input type="text" name="checkDate" value="<%= h(new java.text.SimpleDateFormat("MM/dd/yy").format(apCheckReversal.getCheckDate())) %>"></td></tr>
    <tr><td>Fiscal year / period</td><td><input type="text" name="fiscalYear" value="<%= h(fiscalYear) %>"> <input type="text" name="accountingPeriod" value="<%= h(accountingPeriod) %>"></td></tr>
    <tr><td></td><td><button type="submit" name="action" value="find">Find check</button>
      <% if (history != null && !action.equals("reverse")) { %><button type="submit" name="action" value="reverse">Reverse check</button><% } %></td></tr>
  </table>
</form>
<% if (resultFields != null) { %>
<p>Vendor: <span id="vendor"><%= h(apCheckReversal.get("vendorCode")) %> <%= h(apCheckReversal.get("vendorName")) %></span></p>
<%@ include file="/WEB-INF/jspf/results.jspf" %>
<% } %>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
