<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="true"
    import="java.util.ArrayList,
            java.util.Iterator,
            java.util.List,
            org.ofbiz.base.util.UtilMisc,
            org.ofbiz.entity.GenericDelegator,
            com.fenvovex.page.ar.CashReceiptsAdjustmentsPage,
            com.fenvovex.rules.ArOpenItemValue,
            com.fenvovex.util.FeedBack,
            com.fenvovex.util.FeedBackMessage,
            com.fenvovex.util.SessionInfo" %><%--
  Cash receipts entry (ar1020). Step one takes the receipt date, bank, customer, payment type,
  cheque or approval number and the amount; the bean lists the customer's open items
  (getOpenItemList). Step two applies amounts and discounts to the items: each applied item gets a
  CashReceipt row (insertCashReceipt) and an ArTransaction row (insertArTransaction) and its
  balance is lowered; what is left of the payment goes on account (the customer's "O" open item).
  The customer balance falls by the payment and the discounts.
  An adjustment (transaction type "A") takes no payment: each amount entered is added to its
  item's balance (a minus amount writes it down) against the G/L code given.
--%><%
    String pageTitle = "Cash Receipts and Adjustments";
    SessionInfo sessionInfo = (SessionInfo) session.getAttribute("sessionInfo");
    if (sessionInfo == null || sessionInfo.getOperator() == null) {
        response.sendRedirect(request.getContextPath() + "/login.jsp");
        return;
    }
    GenericDelegator delegator = (GenericDelegator) application.getAttribute("delegator");
%><jsp:useBean id="cashReceipts" class="com.fenvovex.page.ar.CashReceiptsAdjustmentsPage" scope="session"><% cashReceipts.setDelegator(delegator); %></jsp:useBean><%
    cashReceipts.setSessionInfo(sessionInfo);
    cashReceipts.saveArgs(request);

    List errors = new ArrayList();
    String info = null;
    String action = request.getParameter("action");
    if (action == null || "new".equals(action) || request.getParameter("firstVisit") != null) {
        cashReceipts.setMode(CashReceiptsAdjustmentsPage.INITIAL_PAGE);
        if (cashReceipts.getReceiptDate() == null) {
            cashReceipts.setReceiptDate(cashReceipts.getCompanyInfo().getBusinessDateAsString());
        }
    }

    if ("find".equals(action)) {
        String receiptDate = request.getParameter("receiptDate");
        String bankCode = request.getParameter("bankCode");
        String customerCode = request.getParameter("customerCode");
        String amount = request.getParameter("paymentAmount");
        boolean adjustment = "A".equals(request.getParameter("paymentOption"));
        cashReceipts.setReceiptDate(receiptDate);
        cashReceipts.setBankCode(bankCode == null ? "" : bankCode.trim());
        cashReceipts.setPaymentType(request.getParameter("paymentType"));
        cashReceipts.setCheckNumber(request.getParameter("checkNumber"));
        cashReceipts.setReference(request.getParameter("checkNumber"));
        cashReceipts.setDivisionCode(request.getParameter("divisionCode"));
        if (receiptDate == null || cashReceipts.getDatabaseUtil().getAsDate(receiptDate) == null) {
            errors.add("Enter a valid receipt date.");
        }
        if (cashReceipts.getBankCode().length() == 0
                || delegator.findByPrimaryKey("Bank", UtilMisc.toMap("bankCode", cashReceipts.getBankCode())) == null) {
            errors.add("Bank " + cashReceipts.getBankCode() + " is not on file.");
        }
        cashReceipts.setCustomer(customerCode == null ? "" : customerCode.trim());
        if (cashReceipts.getCustomer() == null) {
            errors.add("Customer " + (customerCode == null ? "" : customerCode.trim().toUpperCase()) + " is not on file.");
        }
        double paymentAmount = 0;
        try {
            paymentAmount = adjustment ? 0 : cashReceipts.round(amount == null ? "" : amount);
        } catch (Exception e) {
            errors.add("Enter the payment amount as a number.");
        }
        if (paymentAmount <= 0 && errors.isEmpty() && !adjustment) {
            errors.add("Enter a payment amount above zero.");
        }
        String checkNumber = request.getParameter("checkNumber");
        if (checkNumber == null || checkNumber.trim().length() == 0) {
            errors.add("Enter the cheque or approval number.");
        }
        if (errors.isEmpty()) {
            FeedBack feedBack = cashReceipts.checkPaymentDetails(
                    cashReceipts.getCustomer().getString("customerCode"), checkNumber.trim(), new FeedBack());
            for (Iterator it = feedBack.getHeaderMessages().iterator(); it.hasNext(); ) {
                FeedBackMessage m = (FeedBackMessage) it.next();
                errors.add("generic.error.checkNumberUsedBefore".equals(m.getMessageKey())
                        ? "Cheque number " + checkNumber.trim() + " is already on file for this customer."
                        : "generic.error.approvedNumberUsedBefore".equals(m.getMessageKey())
                        ? "Approval number " + checkNumber.trim() + " is already on file for this customer."
                        : com.fenvovex.util.LocalizationUtils.getLocalizationUtils(delegator).getMessage(m.getMessageKey()));
            }
        }
        if (errors.isEmpty()) {
            cashReceipts.setPaymentAmount(paymentAmount);
            cashReceipts.setAmountPaid(paymentAmount);
            cashReceipts.setMode(adjustment ? CashReceiptsAdjustmentsPage.ADJUSTMENT_MODE : CashReceiptsAdjustmentsPage.PAYMENT_MODE);
            cashReceipts.setCurrentList(cashReceipts.getOpenItemList(false, false, false, true,
                    CashReceiptsAdjustmentsPage.DETAIL_TYPE));
        }
    } else if ("post".equals(action) && cashReceipts.getPaymentMode()) {
        List items = cashReceipts.getCurrentList();
        double[] applied = new double[items.size()];
        double[] discounts = new double[items.size()];
        double totalApplied = 0;
        double totalDiscount = 0;
        for (int i = 0; i < items.size(); i++) {
            String a = request.getParameter("apply" + i);
            String d = request.getParameter("discount" + i);
            try {
                applied[i] = (a == null || a.trim().length() == 0) ? 0 : cashReceipts.round(a.trim());
                discounts[i] = (d == null || d.trim().length() == 0) ? 0 : cashReceipts.round(d.trim());
            } catch (Exception e) {
                errors.add("Line " + (i + 1) + ": enter amounts as numbers.");
            }
            totalApplied += applied[i];
            totalDiscount += discounts[i];
        }
        double payment = cashReceipts.getPaymentAmount();
        totalApplied = cashReceipts.round(totalApplied);
        if (errors.isEmpty() && totalApplied > payment) {
            errors.add("The amounts applied (" + totalApplied + ") are more than the payment (" + payment + ").");
        }
        if (errors.isEmpty()) {
            String reference = cashReceipts.getCheckNumber().trim();
            for (int i = 0; i < items.size(); i++) {
                if (applied[i] == 0 && discounts[i] == 0) {
                    continue;
                }
                ArOpenItemValue item = (ArOpenItemValue) items.get(i);
                double previous = item.getAsDouble("balance");
                cashReceipts.insertCashReceipt(item, reference, null, "", applied[i], discounts[i], previous);
                cashReceipts.insertArTransaction(item, reference, "P", applied[i], discounts[i]);
                item.set("balance", new Double(cashReceipts.round(previous - applied[i] - discounts[i])));
                item.set("numberOfTransactions", new Long(item.getAsLong("numberOfTransactions") + 1));
                item.store();
            }
            double onAccount = cashReceipts.round(payment - totalApplied);
            if (onAccount > 0) {
                String customerCode = cashReceipts.getCustomer().getString("customerCode");
                ArOpenItemValue onAccountItem = (ArOpenItemValue) delegator.findByPrimaryKey("ArOpenItem",
                        UtilMisc.toMap("customerCode", customerCode, "divisionCode", cashReceipts.getDivisionCode(), "reference", "O"));
                double previous = 0;
                if (onAccountItem == null) {
                    onAccountItem = cashReceipts.insertOnAccountRecord(-onAccount);
                } else {
                    previous = onAccountItem.getAsDouble("balance");
                    onAccountItem.set("balance", new Double(cashReceipts.round(previous - onAccount)));
                    onAccountItem.store();
                }
                cashReceipts.insertCashReceipt(onAccountItem, reference, null, "", onAccount, 0, previous);
                cashReceipts.insertArTransaction(onAccountItem, reference, "P", onAccount, 0);
            }
            cashReceipts.updateCustomerRecord(-payment);
            if (totalDiscount != 0) {
                cashReceipts.discountCustomerRecord(totalDiscount);
            }
            info = "Receipt " + reference + " posted: applied " + totalApplied + ", on account " + onAccount
                    + ", customer balance " + cashReceipts.getCustomer().getAsDouble("balance") + ".";
            cashReceipts.setMode(CashReceiptsAdjustmentsPage.INITIAL_PAGE);
        }
    } else if ("post".equals(action) && cashReceipts.getAdjustmentMode()) {
        List items = cashReceipts.getCurrentList();
        String glCode = request.getParameter("glCode");
        glCode = (glCode == null) ? "" : glCode.trim();
        if (cashReceipts.checkGlCode(glCode, new FeedBack(), "glCode").getHasErrors()) {
            errors.add("G/L code " + glCode + " is not on file.");
        }
        double[] adjusted = new double[items.size()];
        double totalAdjusted = 0;
        for (int i = 0; i < items.size() && errors.isEmpty(); i++) {
            String a = request.getParameter("apply" + i);
            try {
                adjusted[i] = (a == null || a.trim().length() == 0) ? 0 : cashReceipts.round(a.trim());
            } catch (Exception e) {
                errors.add("Line " + (i + 1) + ": enter amounts as numbers.");
            }
            totalAdjusted += adjusted[i];
        }
        if (errors.isEmpty()) {
            String reference = cashReceipts.getCheckNumber().trim();
            for (int i = 0; i < items.size(); i++) {
                ArOpenItemValue item = (ArOpenItemValue) items.get(i);
                double previous = item.getAsDouble("balance");
                cashReceipts.insertCashReceipt(item, reference, glCode, "", adjusted[i], 0, previous);
                cashReceipts.insertArTransaction(item, reference, glCode, "A", -adjusted[i], 0);
                if (adjusted[i] != 0) {
                    item.set("balance", new Double(cashReceipts.round(previous + adjusted[i])));
                    item.set("numberOfTransactions", new Long(item.getAsLong("numberOfTransactions") + 1));
                    item.store();
                }
            }
            cashReceipts.getCustomer().addTo("balance", cashReceipts.round(totalAdjusted));
            cashReceipts.getCustomer().store();
            info = "Adjustment " + reference + " posted: adjusted " + cashReceipts.round(totalAdjusted)
                    + ", customer balance " + cashReceipts.getCustomer().getAsDouble("balance") + ".";
            cashReceipts.setMode(CashReceiptsAdjustmentsPage.INITIAL_PAGE);
        }
    }
    java.text.SimpleDateFormat mdy = new java.text.SimpleDateFormat("MM/dd/yyyy");
%><%@ include file="/WEB-INF/jspf/header.jspf" %>
<h1><%= h(pageTitle) %></h1>
<p><a href="<%= h(request.getContextPath()) %>/menu.jsp">Menu</a></p>
<% for (Iterator it = errors.iterator(); it.hasNext(); ) { %><p class="error"><%= h(it.next()) %></p><% } %>
<% if (info != null) { %><p class="info" id="info"><%= h(info) %></p><% } %>
<% if (cashReceipts.getPaymentMode() || cashReceipts.getAdjustmentMode()) {
       List items = cashReceipts.getCurrentList(); %>
<p>Customer <span id="customer"><%= h(cashReceipts.getCustomer().getString("customerCode")) %></span>
 <%= h(cashReceipts.getCustomer().getString("name1")) %>, bank <%= h(cashReceipts.getBankCode()) %>,
 reference <%= h(cashReceipts.getCheckNumber()) %>,<% if (cashReceipts.getPaymentMode()) { %> payment <span id="payment"><%= h(cashReceipts.getPaymentAmount()) %></span>,<% } %>
 date <%= h(mdy.format(cashReceipts.getReceiptDate())) %></p>
<form method="post" action="cashreceiptsadjustments.jsp">
  <input type="hidden" name="action" value="post">
  <% if (cashReceipts.getAdjustmentMode()) { %><p>G/L code <input type="text" name="glCode"> (the amounts below are added to the balances)</p><% } %>
  <% if (items.isEmpty()) { %><p id="noRecords">No open items: the payment goes on account.</p><% } else { %>
  <table class="results" id="results" border="1" cellspacing="0" cellpadding="3">
    <tr><th>Division</th><th>Reference</th><th>Type</th><th>Date</th><th>Balance</th><th>Apply</th><th>Discount</th></tr>
    <% for (int i = 0; i < items.size(); i++) {
           ArOpenItemValue item = (ArOpenItemValue) items.get(i); %>
    <tr><td><%= h(item.getString("divisionCode")) %></td><td><%= h(item.getString("reference")) %></td>
        <td><%= h(item.getString("accountType")) %></td><td><%= h(item.get("transactionDate")) %></td>
        <td><%= h(item.getAsDouble("balance")) %></td>
        <td><input type="text" name="apply<%= i %>" size="10"></td><td><input type="text" name="discount<%= i %>" size="8"></td></tr>
    <% } %>
  </table>
  <% } %>
  <p>What is not applied goes on account. <input type="submit" value="Post receipt"></p>
</form>
<p><a href="cashreceiptsadjustments.jsp?action=new">Cancel</a></p>
<% } else { %>
<form method="post" action="cashreceiptsadjustments.jsp">
  <input type="hidden" name="action" value="find">
  <table class="form">
    <tr><td>Receipt date</td><td><input type="text" name="receiptDate" value="<%= h(cashReceipts.getReceiptDate() == null ? "" : mdy.format(cashReceipts.getReceiptDate())) %>"></td></tr>
    <tr><td>Bank</td><td><input type="text" name="bankCode" value="<%= h(cashReceipts.getBankCode()) %>"></td></tr>
    <tr><td>Division</td><td><input type="text" name="divisionCode" value="<%= h(cashReceipts.getDivisionCode()) %>"></td></tr>
    <tr><td>Customer</td><td><input type="text" name="customerCode"></td></tr>
    <tr><td>Transaction</td><td><select name="paymentOption"><option value="P">Payment</option><option value="A">Adjustment</option></select></td></tr>
    <tr><td>Payment type</td><td><select name="paymentType"><option value="K">Cheque</option><option value="C">Credit card</option><option value="M">Cash</option></select></td></tr>
    <tr><td>Cheque / approval number</td><td><input type="text" name="checkNumber"></td></tr>
    <tr><td>Amount</td><td><input type="text" name="paymentAmount"></td></tr>
    <tr><td></td><td><input type="submit" value="Open items"></td></tr>
  </table>
</form>
<% } %>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
