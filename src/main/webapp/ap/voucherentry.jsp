<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="true"
    import="java.util.ArrayList,
            java.util.HashMap,
            java.util.Iterator,
            java.util.List,
            java.util.Map,
            org.ofbiz.base.util.UtilMisc,
            org.ofbiz.entity.GenericDelegator,
            org.ofbiz.entity.GenericValue,
            org.ofbiz.service.GenericDispatcher,
            org.ofbiz.service.ServiceUtil,
            com.fenvovex.page.ap.VoucherEntryPage,
            com.fenvovex.util.SessionInfo" %><%--
  A/P voucher entry and posting (ap1010), on the session bean "voucherEntry"
  (page.ap.VoucherEntryPage). Actions (parameter "action"):
    vendor      choose the vendor (vendorCode); the one-time vendor 9999999 with its name and address
                (vendorName, address1, address2, city, state, zip), kept with the voucher on save
    addDist     add a distribution line (glAccountNumber, distAmount)
    updateDist  change line "index" (glAccountNumber, distAmount)
    deleteDist  delete line "index"
    save        save the voucher and its lines through the saveVoucher service (new or update);
                the voucher must have a division and be fully distributed; with no lines entered,
                the vendor's auto expense code fills them
    find        load voucher "voucherCode" for update
    list        list the vouchers (of batch apBatchCode when given)
    post        post the vouchers through postVoucher, then the post register report
    clear       clear the daily expense distribution (postDailyExpDist), then its report
    new         start a new voucher
  Dates are typed as yyyy-MM-dd.
--%><%
    String pageTitle = "Voucher Entry";
    SessionInfo sessionInfo = (SessionInfo) session.getAttribute("sessionInfo");
    if (sessionInfo == null || sessionInfo.getOperator() == null) {
        response.sendRedirect(request.getContextPath() + "/login.jsp");
        return;
    }
    GenericDelegator delegator = (GenericDelegator) application.getAttribute("delegator");
    GenericDispatcher dispatcher = (GenericDispatcher) application.getAttribute("dispatcher");
%><jsp:useBean id="voucherEntry" class="com.fenvovex.page.ap.VoucherEntryPage" scope="session"><%
    voucherEntry.setDelegator(delegator);
%></jsp:useBean><%
    voucherEntry.setSessionInfo(sessionInfo);
    String action = request.getParameter("action");
    action = (action == null) ? "" : action;
    // the posting values are kept as the bean holds them (Date, String) around saveArgs
    Object keptReportDate = voucherEntry.get("reportDate");
    voucherEntry.saveArgs(request);
    voucherEntry.put("reportDate", keptReportDate);

    List errors = new ArrayList();
    String info = null;
    List resultRows = null;
    List resultFields = null;
    String reportBeanId = null;
    if (request.getParameter("apBatchCode") != null) {
        voucherEntry.setApBatchCode(request.getParameter("apBatchCode").trim());
    }
    String rd = request.getParameter("reportDate");
    if (rd != null && rd.trim().length() > 0) {
        try {
            voucherEntry.put("reportDate", java.sql.Date.valueOf(rd.trim()));
        } catch (IllegalArgumentException e) {
            errors.add("Report date is not a date (yyyy-MM-dd): " + rd);
        }
    }

    if (action.equals("new")) {
        voucherEntry.clearArgs();
        voucherEntry.clearDistributionList();
        voucherEntry.setPostDefaults();
        voucherEntry.setCurrentValue(null);
        voucherEntry.setMode(VoucherEntryPage.VOUCHER_ENTRY_MODE);
    } else if (action.equals("vendor")) {
        String code = request.getParameter("vendorCode");
        voucherEntry.setVendorCode((code == null || code.trim().length() == 0) ? null : code.trim());
        if (code != null && code.trim().equals("9999999")) {
            // a one-time vendor: its name and address are kept with the voucher (MiscVendor)
            voucherEntry.setVendor((com.fenvovex.rules.MiscVendorValue) delegator.makeValue("MiscVendor"));
            String name = request.getParameter("vendorName");
            voucherEntry.setVendorName((name == null || name.trim().length() == 0) ? null : name.trim());
            voucherEntry.setAddressLine1(request.getParameter("address1"));
            voucherEntry.setAddressLine2(request.getParameter("address2"));
            voucherEntry.setCity(request.getParameter("city"));
            voucherEntry.setState(request.getParameter("state"));
            voucherEntry.setZip(request.getParameter("zip"));
        }
        if (voucherEntry.getVendorCode() == null || voucherEntry.getVendorName() == null) {
            errors.add(voucherEntry.getIsMiscVendor() ? "Enter the one-time vendor's name." : "Vendor " + (code == null ? "" : code) + " not found.");
            voucherEntry.setVendorCode(null);
        }
    } else if (action.equals("addDist") || action.equals("updateDist")) {
        String gl = request.getParameter("glAccountNumber");
        Double amount = null;
        try {
            amount = new Double(request.getParameter("distAmount").trim());
        } catch (Exception e) {
            errors.add("Distribution amount is not a number.");
        }
        if (gl == null || gl.trim().length() == 0) {
            errors.add("Enter a G/L account.");
        }
        if (errors.isEmpty()) {
            Map line = new HashMap();
            line.put("glAccountNumber", gl.trim());
            line.put("distAmount", amount);
            if (action.equals("addDist")) {
                line.put("lineNumber", new Long(voucherEntry.getDistributionList().size() + 1));
                voucherEntry.addtoDistributionList(line);
            } else {
                voucherEntry.updateDistributionList(Integer.parseInt(request.getParameter("index")), line);
            }
        }
    } else if (action.equals("deleteDist")) {
        voucherEntry.deleteDistributionEntry(Integer.parseInt(request.getParameter("index")));
    } else if (action.equals("find")) {
        String code = request.getParameter("voucherCode");
        List found = delegator.findByAnd("ApVoucher", UtilMisc.toMap("voucherCode", code == null ? "" : code.trim()));
        if (found.isEmpty()) {
            errors.add("Voucher " + code + " not found.");
            voucherEntry.setMode(VoucherEntryPage.VOUCHER_FIND_MODE);
        } else {
            voucherEntry.setCurrentList(found);
            voucherEntry.loadVoucher(0);
            voucherEntry.setPostDefaults();
            voucherEntry.loadDistributionList();
            voucherEntry.setMode(VoucherEntryPage.VOUCHER_UPDATE_MODE);
        }
    } else if (action.equals("save")) {
        boolean update = voucherEntry.getVoucherUpdateMode();
        Map voucher = new HashMap();
        if (voucherEntry.getVendorCode() == null || voucherEntry.getVendorName() == null) {
            errors.add("Choose a vendor.");
        }
        String invoiceCode = request.getParameter("invoiceCode");
        if (invoiceCode == null || invoiceCode.trim().length() == 0) {
            errors.add("Enter the invoice code.");
        }
        String division = request.getParameter("divisionCode");
        if (division == null || division.trim().length() == 0) {
            errors.add("Enter the division.");
        }
        String[] dateFields = {"invoiceDate", "dueDate", "discountDate"};
        for (int i = 0; i < dateFields.length; i++) {
            String v = request.getParameter(dateFields[i]);
            if (v != null && v.trim().length() > 0) {
                try {
                    voucher.put(dateFields[i], java.sql.Date.valueOf(v.trim()));
                } catch (IllegalArgumentException e) {
                    errors.add(dateFields[i] + " is not a date (yyyy-MM-dd).");
                }
            }
        }
        String[] amountFields = {"invoiceAmount", "discountAmount", "nonDiscountAmount", "discountPercent"};
        for (int i = 0; i < amountFields.length; i++) {
            String v = request.getParameter(amountFields[i]);
            try {
                voucher.put(amountFields[i], new Double((v == null || v.trim().length() == 0) ? "0" : v.trim()));
            } catch (NumberFormatException e) {
                errors.add(amountFields[i] + " is not a number.");
            }
        }
        if (errors.isEmpty() && voucherEntry.getDistributionList().isEmpty() && voucherEntry.getVendorAutoExpenseCode() != null) {
            // the vendor's auto expense code fills the lines from the invoice amount
            voucherEntry.put("voucher", voucher);
            voucherEntry.setDistributionList((com.fenvovex.rules.AutoExpenseValue) delegator.findByPrimaryKey("AutoExpense",
                    UtilMisc.toMap("autoExpenseCode", voucherEntry.getVendorAutoExpenseCode())));
        }
        if (errors.isEmpty() && voucherEntry.getDistributionList().isEmpty()) {
            errors.add("Enter the distribution lines.");
        }
        if (errors.isEmpty() && voucherEntry.getUnDistributedAmount() != 0) {
            errors.add("Undistributed amount: " + voucherEntry.getUnDistributedAmount());
        }
        if (errors.isEmpty()) {
            String[] textFields = {"invoiceCode", "divisionCode", "liabilityCode", "batchCode", "description", "termsCode", "bankCode"};
            for (int i = 0; i < textFields.length; i++) {
                String v = request.getParameter(textFields[i]);
                voucher.put(textFields[i], v == null ? null : v.trim());
            }
            // a check number makes a prepaid voucher with a manual check (blank: none)
            String checkNumber = request.getParameter("checkNumber");
            voucher.put("checkNumber", checkNumber == null || checkNumber.trim().length() == 0 ? null : checkNumber.trim());
            voucher.put("vendorCode", voucherEntry.getVendorCode());
            voucher.put("vendorName", voucherEntry.getVendorName());
            if (update) {
                voucher.put("voucherCode", voucherEntry.get("voucherCode"));
            }
            List distList = new ArrayList();
            List lines = voucherEntry.getDistributionList();
            for (int i = 0; i < lines.size(); i++) {
                Map line = (Map) lines.get(i);
                distList.add(delegator.makeValue("ApVoucherDist", UtilMisc.toMap("lineNumber", new Long(i + 1),
                        "batchCode", voucher.get("batchCode"), "glAccountNumber", line.get("glAccountNumber"),
                        "distAmount", line.get("distAmount"))));
            }
            Map result = dispatcher.runSync("saveVoucher", UtilMisc.toMap("voucher", voucher, "distList", distList,
                    "newEntry", Boolean.valueOf(!update)));
            if (ServiceUtil.isSuccess(result)) {
                GenericValue saved = (GenericValue) result.get("voucher");
                if (voucherEntry.getIsMiscVendor()) {
                    delegator.removeByAnd("MiscVendor", UtilMisc.toMap("voucherCode", saved.getString("voucherCode")));
                    Map miscVendor = UtilMisc.toMap("voucherCode", saved.getString("voucherCode"), "vendorName", voucherEntry.getVendorName(),
                            "address1", voucherEntry.getAddressLine1(), "address2", voucherEntry.getAddressLine2());
                    miscVendor.putAll(UtilMisc.toMap("city", voucherEntry.getCity(), "state", voucherEntry.getState(), "zip", voucherEntry.getZip()));
                    delegator.create("MiscVendor", miscVendor);
                }
                info = "Voucher " + saved.getString("voucherCode") + " saved.";
                voucherEntry.clearArgs();
                voucherEntry.clearDistributionList();
                voucherEntry.setPostDefaults();
                voucherEntry.setCurrentValue(null);
                voucherEntry.setMode(VoucherEntryPage.VOUCHER_ENTRY_MODE);
            } else {
                errors.add(ServiceUtil.getErrorMessage(result));
            }
        }
    } else if (action.equals("list")) {
        voucherEntry.setCurrentList(voucherEntry.getAllVouchers());
        voucherEntry.setMode(VoucherEntryPage.VOUCHER_LIST_MODE);
    } else if (action.equals("post")) {
        List vouchers = voucherEntry.getAllVouchers();
        voucherEntry.setCurrentList(vouchers);
        voucherEntry.postVouchers();
        int failed = voucherEntry.getErrorList().size();
        info = (vouchers.size() - failed) + " vouchers posted, " + failed + " not posted.";
        for (Iterator it = voucherEntry.getErrorList().iterator(); it.hasNext(); ) {
            Map err = (Map) it.next();
            errors.add("Voucher " + err.get("voucherCode") + ": " + err.get("errorMessage"));
        }
        voucherEntry.setReportMode("postVoucher");
        voucherEntry.setAllCsvFields();
        voucherEntry.setReportFile();
        voucherEntry.setMode(VoucherEntryPage.VOUCHER_POST_REPORT_MODE);
    } else if (action.equals("clear")) {
        List orderBy = UtilMisc.toList("glNumber", "divisionCode");
        String batch = voucherEntry.getApBatchCode();
        List dist = (batch == null || batch.length() == 0) ? delegator.findAll("DailyExpDist", orderBy)
                : delegator.findByAnd("DailyExpDist", UtilMisc.toMap("batchCode", batch), orderBy);
        voucherEntry.setCurrentList(dist);
        Map result = voucherEntry.clearTransactions();
        if (result != null && ServiceUtil.isSuccess(result)) {
            info = dist.size() + " expense distribution rows cleared.";
        } else {
            errors.add("Clearing the expense distribution failed: " + (result == null ? "" : ServiceUtil.getErrorMessage(result)));
        }
        voucherEntry.setReportMode("clearTransaction");
        voucherEntry.setAllCsvFields();
        voucherEntry.setReportFile();
        voucherEntry.setMode(VoucherEntryPage.DAILYEXP_LIST_MODE);
    }
%><%@ include file="/WEB-INF/jspf/header.jspf" %>
<h1>Voucher Entry</h1>
<p><a href="<%= h(request.getContextPath()) %>/menu.jsp">Menu</a> |
<a href="voucherentry.jsp?action=new">New voucher</a> |
<a href="voucherentry.jsp?action=list">List vouchers</a></p>
<% for (int i = 0; i < errors.size(); i++) { %><p class="error"><%= h(errors.get(i)) %></p><% } %>
<% if (info != null) { %><p class="info" id="info"><%= h(info) %></p><% } %>
<%
    if (voucherEntry.getVoucherListMode() || voucherEntry.getVoucherPostReportMode() || voucherEntry.getDailyExpListMode()) {
        resultRows = voucherEntry.getCurrentList();
        if (voucherEntry.getDailyExpListMode()) {
            resultFields = UtilMisc.toList("glNumber", "divisionCode", "vendorCode", "voucherCode", "invoiceAmount");
        } else {
            resultFields = UtilMisc.toList("voucherCode", "vendorCode", "vendorName", "invoiceCode", "invoiceDate", "invoiceAmount");
            resultFields.add("batchCode");
        }
        if (!voucherEntry.getVoucherListMode()) {
            reportBeanId = "voucherEntry";
        }
%><h2><%= voucherEntry.getVoucherListMode() ? "Vouchers" : voucherEntry.getVoucherPostReportMode() ? "Voucher post register" : "Daily expense distribution" %></h2>
<%@ include file="/WEB-INF/jspf/results.jspf" %>
<%
    } else {
        boolean update = voucherEntry.getVoucherUpdateMode();
        String focus = voucherEntry.getFocusField();
%>
<h2><%= update ? "Update voucher " + h(voucherEntry.get("voucherCode")) : "New voucher" %></h2>
<form method="post" action="voucherentry.jsp">
  <input type="hidden" name="action" value="vendor">
  Vendor <input type="text" name="vendorCode" value="<%= h(voucherEntry.getVendorCode()) %>"<%= "vendorCode".equals(focus) ? " autofocus" : "" %>>
  <input type="submit" value="Choose vendor"> <span id="vendorName"><%= h(voucherEntry.getVendorDisplayName()) %></span>
<%      boolean misc = voucherEntry.getIsMiscVendor(); %><br>One-time vendor (9999999): name <input type="text" name="vendorName" value="<%= misc ? h(voucherEntry.getVendorName()) : "" %>"<%= "vendorName".equals(focus) ? " autofocus" : "" %>>
  address <input type="text" name="address1" value="<%= misc ? h(voucherEntry.getAddressLine1()) : "" %>">
  <input type="text" name="address2" value="<%= misc ? h(voucherEntry.getAddressLine2()) : "" %>">
  city / state / zip <input type="text" name="city" value="<%= misc ? h(voucherEntry.getCity()) : "" %>">
  <input type="text" name="state" size="4" value="<%= misc ? h(voucherEntry.getState()) : "" %>">
  <input type="text" name="zip" size="10" value="<%= misc ? h(voucherEntry.getZip()) : "" %>">
<% if (voucherEntry.getVendorAutoExpenseCode() != null) { %>  Auto expense <span id="autoExpenseCode"><%= h(voucherEntry.getVendorAutoExpenseCode()) %></span> (fills the lines on save when none are entered)
<% } %><% if (voucherEntry.getVendorCode() != null && voucherEntry.getVendorMessage() != null) { %> <span id="vendorMessage"><%= h(voucherEntry.getVendorMessage()) %></span><% } %></form>
<form method="post" action="voucherentry.jsp">
  <input type="hidden" name="action" value="save">
  <table class="form">
<%
        String[][] fields = {{"invoiceCode", "Invoice"}, {"invoiceDate", "Invoice date"}, {"dueDate", "Due date"},
                {"invoiceAmount", "Invoice amount"}, {"discountAmount", "Discount amount"}, {"divisionCode", "Division"},
                {"liabilityCode", "Liability account"}, {"batchCode", "Batch"}, {"description", "Description"},
                {"termsCode", "Terms"}, {"discountDate", "Discount date"}, {"nonDiscountAmount", "Non-discount amount"},
                {"discountPercent", "Discount percent"}, {"checkNumber", "Manual check number"}, {"bankCode", "Bank"}};
        for (int i = 0; i < fields.length; i++) {
%>    <tr><td><%= fields[i][1] %></td><td><input type="text" name="<%= fields[i][0] %>" value="<%= h(voucherEntry.get(fields[i][0])) %>"<%= fields[i][0].equals(focus) ? " autofocus" : "" %>></td></tr>
<%      } %>
    <tr><td></td><td><input type="submit" value="Save voucher"></td></tr>
  </table>
</form>
<h3>Distribution</h3>
<table id="distribution" border="1" cellspacing="0" cellpadding="3">
<tr><th>Line</th><th>G/L account</th><th>Amount</th><th></th></tr>
<%
        List lines = voucherEntry.getDistributionList();
        for (int i = 0; i < lines.size(); i++) {
            Map line = (Map) lines.get(i);
%><tr><td><%= i + 1 %></td>
<td><form method="post" action="voucherentry.jsp"><input type="hidden" name="action" value="updateDist"><input type="hidden" name="index" value="<%= i %>">
<input type="text" name="glAccountNumber" value="<%= h(line.get("glAccountNumber")) %>"></td>
<td><input type="text" name="distAmount" value="<%= h(line.get("distAmount")) %>"><input type="submit" value="Change"></form></td>
<td><a href="voucherentry.jsp?action=deleteDist&amp;index=<%= i %>">Delete</a></td></tr>
<%      } %>
<tr><td>new</td>
<td><form method="post" action="voucherentry.jsp"><input type="hidden" name="action" value="addDist"><input type="text" name="glAccountNumber"></td>
<td><input type="text" name="distAmount"><input type="submit" value="Add"></form></td><td></td></tr>
</table>
<p>Distributed: <span id="totalDist"><%= h(voucherEntry.get("totalDistAmount")) %></span>
| Undistributed: <span id="undistributed"><%= voucherEntry.getUnDistributedAmount() %></span></p>
<h2>Find a voucher</h2>
<form method="post" action="voucherentry.jsp">
  <input type="hidden" name="action" value="find">
  Voucher <input type="text" name="voucherCode"> <input type="submit" value="Find">
</form>
<h2>Post vouchers</h2>
<form method="post" action="voucherentry.jsp">
  <table class="form">
    <tr><td>Batch (blank: all)</td><td><input type="text" name="apBatchCode" value="<%= h(voucherEntry.getApBatchCode()) %>"></td></tr>
    <tr><td>Fiscal year</td><td><input type="text" name="fiscalYear" value="<%= h(voucherEntry.get("fiscalYear")) %>"></td></tr>
    <tr><td>Period</td><td><input type="text" name="period" value="<%= h(voucherEntry.get("period")) %>"></td></tr>
    <tr><td>Report date</td><td><input type="text" name="reportDate" value="<%= voucherEntry.get("reportDate") instanceof java.util.Date ? new java.text.SimpleDateFormat("yyyy-MM-dd").format((java.util.Date) voucherEntry.get("reportDate")) : "" %>"></td></tr>
    <tr><td></td><td><button type="submit" name="action" value="post">Post vouchers</button>
    <button type="submit" name="action" value="clear">Clear expense distribution</button></td></tr>
  </table>
</form>
<%
    }
%>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
