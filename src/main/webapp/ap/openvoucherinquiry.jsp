<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="true"
    import="java.util.List,
            java.util.Map,
            org.ofbiz.base.util.UtilMisc,
            org.ofbiz.entity.GenericDelegator,
            com.fenvovex.page.ap.ApOpenVoucherInquiryPage,
            com.fenvovex.rules.VendorValue,
            com.fenvovex.util.SessionInfo" %><%--
  A/P open voucher inquiry (ap5050), on the session bean "openVoucherInquiry"
  (page.ap.ApOpenVoucherInquiryPage): one vendor's open items, paid items (history) or open items
  aged by invoice or due date, with the matching report. Parameters: vendorCode, inquiry
  (open|paid|aging), invoiceNumber, voucherNumber, divisionCode, agingMethod (I|D), agingDate.
--%><%
    String pageTitle = "Open Voucher Inquiry";
    SessionInfo sessionInfo = (SessionInfo) session.getAttribute("sessionInfo");
    if (sessionInfo == null || sessionInfo.getOperator() == null) {
        response.sendRedirect(request.getContextPath() + "/login.jsp");
        return;
    }
    GenericDelegator delegator = (GenericDelegator) application.getAttribute("delegator");
%><jsp:useBean id="openVoucherInquiry" class="com.fenvovex.page.ap.ApOpenVoucherInquiryPage" scope="session"/><%
    openVoucherInquiry.setDelegator(delegator);
    openVoucherInquiry.setSessionInfo(sessionInfo);
    openVoucherInquiry.saveArgs(request);

    String error = null;
    List resultRows = null;
    List resultFields = null;
    String reportBeanId = null;
    Map totals = null;
    String vendorCode = request.getParameter("vendorCode");
    String inquiry = request.getParameter("inquiry");
    inquiry = (inquiry == null) ? "open" : inquiry;
    if (vendorCode != null) {
        VendorValue vendor = vendorCode.trim().length() == 0 ? null
                : (VendorValue) delegator.findByPrimaryKey("Vendor", UtilMisc.toMap("vendorCode", vendorCode.trim()));
        if (vendor == null) {
            error = "Vendor " + vendorCode + " not found.";
            openVoucherInquiry.setMode(ApOpenVoucherInquiryPage.INITIAL_PAGE);
        } else {
            openVoucherInquiry.setVendor(vendor);
            String division = request.getParameter("divisionCode");
            openVoucherInquiry.setDivisionCode(division == null ? "" : division.trim());
            String v = request.getParameter("invoiceNumber");
            openVoucherInquiry.setInvoiceNumber(v == null ? "" : v.trim());
            v = request.getParameter("voucherNumber");
            openVoucherInquiry.setVoucherNumber(v == null ? "" : v.trim());
            openVoucherInquiry.setPaidItemFlag(inquiry.equals("paid"));
            openVoucherInquiry.setOpenItemFlag(inquiry.equals("open"));
            openVoucherInquiry.setAgingFlag(inquiry.equals("aging"));
            if (inquiry.equals("paid")) {
                openVoucherInquiry.setPaidItemsList();
                openVoucherInquiry.setMode(ApOpenVoucherInquiryPage.PAID_INQUIRY);
                resultFields = UtilMisc.toList("voucherCode", "invoiceCode", "checkNumber", "payDate", "invoiceAmount", "discountAmount");
                resultFields.add("checkAmount");
            } else if (inquiry.equals("aging")) {
                String method = request.getParameter("agingMethod");
                if (method != null && method.length() > 0) {
                    openVoucherInquiry.setAgingMethod(method);
                }
                String agingDate = request.getParameter("agingDate");
                if (agingDate != null && agingDate.trim().length() > 0) {
                    openVoucherInquiry.setAgingDate(agingDate.trim());
                }
                openVoucherInquiry.setAgingList();
                openVoucherInquiry.setMode(ApOpenVoucherInquiryPage.AGING);
                resultFields = UtilMisc.toList("voucherCode", "invoiceCode", "date", "currentBalance", "balance30days", "balance60days");
                resultFields.add("balance90days");
                resultFields.add("balance120days");
                resultFields.add("discountAmount");
            } else {
                openVoucherInquiry.setOpenItemsList();
                openVoucherInquiry.setMode(ApOpenVoucherInquiryPage.OPEN_INQUIRY);
                resultFields = UtilMisc.toList("voucherCode", "invoiceCode", "invoiceDate", "dueDate", "invoiceDescription", "invoiceBalance");
                resultFields.add("divisionCode");
            }
            totals = openVoucherInquiry.getTotalOpenItem();
            resultRows = openVoucherInquiry.getCurrentList();
            // the report reads its fields by name from plain maps of the rows, where a field the
            // row does not have (paid-item fields on an open item) is simply empty
            List reportRows = new java.util.ArrayList();
            for (int i = 0; i < resultRows.size(); i++) {
                Object row = resultRows.get(i);
                reportRows.add(row instanceof org.ofbiz.entity.GenericEntity
                        ? ((org.ofbiz.entity.GenericEntity) row).getAllFields() : row);
            }
            openVoucherInquiry.setDataSource(reportRows);
            openVoucherInquiry.setAllCsvFields();
            openVoucherInquiry.setReportFile();
            reportBeanId = "openVoucherInquiry";
        }
    }
%><%@ include file="/WEB-INF/jspf/header.jspf" %>
<h1>Open Voucher Inquiry</h1>
<p><a href="<%= h(request.getContextPath()) %>/menu.jsp">Menu</a></p>
<% if (error != null) { %><p class="error" id="error"><%= h(error) %></p><% } %>
<form method="get" action="openvoucherinquiry.jsp">
  <table class="form">
    <tr><td>Vendor</td><td><input type="text" name="vendorCode" value="<%= h(openVoucherInquiry.getVendorCode()) %>"></td></tr>
    <tr><td>Inquiry</td><td><select name="inquiry">
      <option value="open"<%= inquiry.equals("open") ? " selected" : "" %>>Open items</option>
      <option value="paid"<%= inquiry.equals("paid") ? " selected" : "" %>>Paid items</option>
      <option value="aging"<%= inquiry.equals("aging") ? " selected" : "" %>>Aging</option></select></td></tr>
    <tr><td>Invoice</td><td><input type="text" name="invoiceNumber"></td></tr>
    <tr><td>Voucher</td><td><input type="text" name="voucherNumber"></td></tr>
    <tr><td>Division</td><td><input type="text" name="divisionCode"></td></tr>
    <tr><td>Age by</td><td><select name="agingMethod"><option value="I">Invoice date</option><option value="D">Due date</option></select>
      as of <input type="text" name="agingDate" placeholder="MM/dd/yy"></td></tr>
    <tr><td></td><td><input type="submit" value="Inquire"></td></tr>
  </table>
</form>
<% if (resultFields != null) { %>
<h2><%= h(openVoucherInquiry.getVendorCode()) %> - <%= h(openVoucherInquiry.getVendor().getString("name")) %></h2>
<p>Open items: <span id="openCount"><%= h(totals.get("count")) %></span>, balance <span id="openSum"><%= h(totals.get("sum")) %></span></p>
<%@ include file="/WEB-INF/jspf/results.jspf" %>
<% } %>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
