<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="true"
    import="java.util.ArrayList,
            java.util.List,
            org.ofbiz.base.util.UtilMisc,
            org.ofbiz.entity.GenericDelegator,
            com.fenvovex.page.ar.OPItemInquiryPage,
            com.fenvovex.rules.CustomerValue,
            com.fenvovex.util.SessionInfo" %><%--
  Open item inquiry (ar6070): a customer's open items (each followed by its transactions), paid
  items from history, or the customer's open items aged, with the balance and the report links.
--%><%
    String pageTitle = "Open Item Inquiry";
    SessionInfo sessionInfo = (SessionInfo) session.getAttribute("sessionInfo");
    if (sessionInfo == null || sessionInfo.getOperator() == null) {
        response.sendRedirect(request.getContextPath() + "/login.jsp");
        return;
    }
    GenericDelegator delegator = (GenericDelegator) application.getAttribute("delegator");
%><jsp:useBean id="opItemInquiry" class="com.fenvovex.page.ar.OPItemInquiryPage" scope="session"><% opItemInquiry.setDelegator(delegator); %></jsp:useBean><%
    opItemInquiry.setSessionInfo(sessionInfo);
    opItemInquiry.saveArgs(request);

    String error = null;
    String customerCode = request.getParameter("customerCode");
    customerCode = (customerCode == null) ? "" : customerCode.trim().toUpperCase();
    String inquiry = request.getParameter("inquiry");
    if (inquiry == null) {
        inquiry = "open";
    }
    List resultRows = null;
    List resultFields = new ArrayList();
    String reportBeanId = null;
    Double balance = null;

    if (request.getParameter("action") == null) {
        opItemInquiry.setMode(OPItemInquiryPage.INITIAL_PAGE);
    } else if (customerCode.length() == 0) {
        error = "Enter a customer code.";
    } else {
        CustomerValue customer = (CustomerValue) delegator.findByPrimaryKey("Customer", UtilMisc.toMap("customerCode", customerCode));
        if (customer == null) {
            error = "Customer " + customerCode + " is not on file.";
        } else {
            opItemInquiry.setCustomer(customer);
            String division = request.getParameter("divisionCode");
            opItemInquiry.setDivisionCode(division == null ? "" : division.trim());
            opItemInquiry.setStartDate(request.getParameter("startDate"));
            opItemInquiry.setEndDate(request.getParameter("endDate"));
            opItemInquiry.setOpenItemFlag(false);
            opItemInquiry.setPaidItemFlag(false);
            opItemInquiry.setAgingFlag(false);
            if ("paid".equals(inquiry)) {
                opItemInquiry.setMode(OPItemInquiryPage.PAID_INQUIRY);
                opItemInquiry.setPaidItemFlag(true);
                opItemInquiry.setPaidItemsList();
                balance = opItemInquiry.getPaidItemBalance();
                resultFields.add("divisionCode"); resultFields.add("invoiceCode"); resultFields.add("accountType");
                resultFields.add("invoiceDate"); resultFields.add("invoiceAmount"); resultFields.add("creditAmount");
            } else if ("aging".equals(inquiry)) {
                opItemInquiry.setMode(OPItemInquiryPage.AGING);
                opItemInquiry.setAgingFlag(true);
                opItemInquiry.setAgingList();
                balance = opItemInquiry.getAgingItemBalance();
                resultFields.add("divisionCode"); resultFields.add("invoiceCode"); resultFields.add("accountType");
                resultFields.add("date"); resultFields.add("currentBalance"); resultFields.add("balance30days");
                resultFields.add("balance60days"); resultFields.add("balance90days"); resultFields.add("balance120days");
            } else {
                opItemInquiry.setMode(OPItemInquiryPage.OPEN_INQUIRY);
                opItemInquiry.setOpenItemFlag(true);
                opItemInquiry.setOpenItemsList();
                balance = opItemInquiry.getOpenItemBalance();
                resultFields.add("divisionCode"); resultFields.add("reference"); resultFields.add("accountType");
                resultFields.add("transactionDate"); resultFields.add("invoiceAmount"); resultFields.add("balance");
            }
            resultRows = opItemInquiry.getCurrentList();
            opItemInquiry.setReportFile();
            reportBeanId = "opItemInquiry";
        }
    }
%><%@ include file="/WEB-INF/jspf/header.jspf" %>
<h1><%= h(pageTitle) %></h1>
<p><a href="<%= h(request.getContextPath()) %>/menu.jsp">Menu</a></p>
<% if (error != null) { %><p class="error" id="error"><%= h(error) %></p><% } %>
<form method="post" action="opiteminquiry.jsp">
  <input type="hidden" name="action" value="query">
  <table class="form">
    <tr><td>Customer</td><td><input type="text" name="customerCode" value="<%= h(customerCode) %>"></td></tr>
    <tr><td>Division</td><td><input type="text" name="divisionCode"></td></tr>
    <tr><td>From date</td><td><input type="text" name="startDate"></td></tr>
    <tr><td>To date</td><td><input type="text" name="endDate"></td></tr>
    <tr><td>Inquiry</td><td><select name="inquiry">
      <option value="open"<%= "open".equals(inquiry) ? " selected" : "" %>>Open items</option>
      <option value="paid"<%= "paid".equals(inquiry) ? " selected" : "" %>>Paid items</option>
      <option value="aging"<%= "aging".equals(inquiry) ? " selected" : "" %>>Aging</option></select></td></tr>
    <tr><td></td><td><input type="submit" value="Inquire"></td></tr>
  </table>
</form>
<% if (reportBeanId != null) { %>
<h2><%= h(opItemInquiry.getCustomer().getString("customerCode")) %> <%= h(opItemInquiry.getCustomer().getString("name1")) %></h2>
<p>Balance: <span id="balance"><%= h(balance) %></span></p>
<%@ include file="/WEB-INF/jspf/results.jspf" %>
<% } %>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
