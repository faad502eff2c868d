<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="true"
    import="java.util.ArrayList,
            java.util.HashMap,
            java.util.List,
            java.util.Map,
            org.ofbiz.base.util.UtilMisc,
            org.ofbiz.entity.GenericDelegator,
            org.ofbiz.entity.GenericValue,
            com.fenvovex.page.ap.CheckElement,
            com.fenvovex.page.ap.ScrapBatteryPage,
            com.fenvovex.rules.BankValue,
            com.fenvovex.rules.OperatorValue,
            com.fenvovex.rules.VendorValue,
            com.fenvovex.util.JspFunctions,
            com.fenvovex.util.SessionInfo" %><%--
  Scrap battery purchase, reached from check printing (ap/checkprint.jsp): scrap bought by the
  pound (up to 8 lines of pounds and price) of one item from a vendor, paid with a hand-written
  check. Posting receives the pounds into the operator's warehouse (StockRegister, WarehouseItem
  quantity and average cost), writes the A/P voucher with the check number and its distribution
  to the scrap G/L account of the operator's division (ScrapDivision; batch from ScrapDivision or
  ScrapControl), and updates the A/P batch. The check is then printed (checkPrintMark) through
  /rpt/scrapBattery.pdf, filed under report type "checkPrint".
--%><%
    String pageTitle = "Scrap Battery Purchase";
    SessionInfo sessionInfo = (SessionInfo) session.getAttribute("sessionInfo");
    if (sessionInfo == null || sessionInfo.getOperator() == null) {
        response.sendRedirect(request.getContextPath() + "/login.jsp");
        return;
    }
    GenericDelegator delegator = (GenericDelegator) application.getAttribute("delegator");
%><jsp:useBean id="scrapBattery" class="com.fenvovex.page.ap.ScrapBatteryPage" scope="session"><% scrapBattery.setDelegator(delegator); %></jsp:useBean><%
    scrapBattery.setSessionInfo(sessionInfo);
    scrapBattery.saveArgs(request);
    OperatorValue operator = sessionInfo.getOperator();

    String action = request.getParameter("action");
    String[] names = {"vendorCode", "itemCode", "bankCode", "checkNumber", "checkDate", "extendedPrice"};
    Map values = new HashMap();
    for (int i = 0; i < names.length; i++) {
        String v = request.getParameter(names[i]);
        values.put(names[i], v == null ? "" : v.trim());
    }
    List errors = new ArrayList();
    String info = null;
    String reportBeanId = null;

    double total = 0;
    for (int i = 1; i <= 8; i++) {
        try {
            total += Double.parseDouble(request.getParameter("pounds" + i)) * Double.parseDouble(request.getParameter("unitPrice" + i));
        } catch (Exception e) {
        }
    }
    if ("calculate".equals(action)) {
        values.put("extendedPrice", String.valueOf(Math.round(total * 100) / 100.0));
    } else if ("post".equals(action)) {
        VendorCheck: {
            GenericValue vendor = delegator.findByPrimaryKey("Vendor", UtilMisc.toMap("vendorCode", values.get("vendorCode")));
            BankValue bank = (BankValue) delegator.findByPrimaryKey("Bank", UtilMisc.toMap("bankCode", values.get("bankCode")));
            if (vendor == null) errors.add("Vendor " + values.get("vendorCode") + " not found.");
            if (delegator.findByPrimaryKey("Item", UtilMisc.toMap("itemCode", values.get("itemCode"))) == null) errors.add("Item " + values.get("itemCode") + " not found.");
            if (bank == null) errors.add("Bank " + values.get("bankCode") + " not found.");
            if (((String) values.get("checkNumber")).length() == 0) errors.add("Enter the check number.");
            if (total == 0) errors.add("Enter the pounds and price of at least one line.");
            try {
                Double.parseDouble((String) values.get("extendedPrice"));
            } catch (Exception e) {
                errors.add("Enter the total (Calculate).");
            }
            if (operator.getString("warehouseCode") == null || operator.getString("divisionCode") == null
                    || delegator.findByPrimaryKey("ScrapDivision", UtilMisc.toMap("divisionCode", operator.getString("divisionCode"))) == null
                    || delegator.findAll("ScrapControl").isEmpty()) {
                errors.add("Scrap purchases need the operator's warehouse and division, a scrap division and the scrap control.");
            }
            if (!errors.isEmpty()) break VendorCheck;
            scrapBattery.setVendor((String) values.get("vendorCode"));
            scrapBattery.setBankCode((String) values.get("bankCode"));
            scrapBattery.setCheckNumber((String) values.get("checkNumber"));
            scrapBattery.setCheckDate((String) values.get("checkDate"));
            scrapBattery.setVoucherCode(scrapBattery.getCompanyInfo().getNextVoucherNumber());
            if (!scrapBattery.postData(request)) {
                errors.add("The purchase was not posted.");
                break VendorCheck;
            }
            scrapBattery.setNextVoucherNumber();
            double amount = Double.parseDouble((String) values.get("extendedPrice"));
            CheckElement check = new CheckElement();
            check.setVendor((VendorValue) vendor);
            check.setCheckNumber((String) values.get("checkNumber"));
            check.setCheckDate(scrapBattery.getCheckDate(), delegator);
            check.addToCheck(amount);
            check.addGrossToCheck(amount);
            check.setMicrLine(bank.getString("micrLine") == null ? "" : scrapBattery.getMicrLine(bank));
            check.setApOpenItemList(delegator.findByAnd("ApVoucher", UtilMisc.toMap("voucherCode", scrapBattery.getVoucherCode())));
            check.put("bankCode", values.get("bankCode"));
            check.put("checkFlag", "");
            List checks = new ArrayList();
            checks.add(check);
            scrapBattery.setCurrentList(checks);
            scrapBattery.setReportFile();
            reportBeanId = "scrapBattery";
            info = "Voucher " + scrapBattery.getVoucherCode() + " posted with check " + values.get("checkNumber") + ".";
        }
    }
    if (((String) values.get("checkDate")).length() == 0) {
        values.put("checkDate", JspFunctions.fmtDateD(scrapBattery.getCheckDate(), delegator));
    }
%><%@ include file="/WEB-INF/jspf/header.jspf" %>
<h1><%= h(pageTitle) %></h1>
<p><a href="<%= h(request.getContextPath()) %>/menu.jsp">Menu</a> | <a href="checkprint.jsp">Check printing</a></p>
<% for (int i = 0; i < errors.size(); i++) { %><p class="error"><%= h(errors.get(i)) %></p><% } %>
<% if (info != null) { %><p class="info" id="info"><%= h(info) %></p><% } %>
<form method="post" action="scrapbattery.jsp">
  <table class="form">
    <tr><td>Vendor</td><td><input type="text" name="vendorCode" value="<%= h(values.get("vendorCode")) %>"></td></tr>
    <tr><td>Item</td><td><input type="text" name="itemCode" value="<%= h(values.get("itemCode")) %>"></td></tr>
    <tr><td>Bank</td><td><input type="text" name="bankCode" value="<%= h(values.get("bankCode")) %>"></td></tr>
    <tr><td>Check number</td><td><input type="text" name="checkNumber" value="<%= h(values.get("checkNumber")) %>"></td></tr>
    <tr><td>Check date</td><td><input type="text" name="checkDate" value="<%= h(values.get("checkDate")) %>"></td></tr>
<% for (int i = 1; i <= 8; i++) { String p = request.getParameter("pounds" + i); String u = request.getParameter("unitPrice" + i); %>
    <tr><td>Line <%= i %>: pounds / price</td><td><input type="text" name="pounds<%= i %>" size="8" value="<%= h(p) %>"> <input type="text" name="unitPrice<%= i %>" size="8" value="<%= h(u) %>"></td></tr>
<% } %>
    <tr><td>Total</td><td><input type="text" name="extendedPrice" value="<%= h(values.get("extendedPrice")) %>"></td></tr>
    <tr><td></td><td><button type="submit" name="action" value="calculate">Calculate</button>
      <button type="submit" name="action" value="post">Post and print check</button></td></tr>
  </table>
</form>
<% if (reportBeanId != null) { %>
<p class="reports">Check: <a href="<%= h(request.getContextPath()) %>/rpt/<%= h(reportBeanId) %>.pdf">PDF</a></p>
<% } %>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
