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
  Applying a credit memo ("C") or an on-account credit ("O") takes no payment either: the credits
  are listed with the items, and a minus amount taken from a credit is applied to the items (what
  is taken and not applied goes on account). A negative payment ("N", a minus amount) is applied
  as minus amounts that raise the items' balances. Misc cash ("M") is not applied to items: the
  amount is distributed to G/L codes (CashReceipt rows of receipt type 2), and it is posted only
  when nothing is left to distribute.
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
        String option = request.getParameter("paymentOption");
        boolean adjustment = "A".equals(option) || "C".equals(option) || "O".equals(option);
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
        if (errors.isEmpty() && ("N".equals(option) ? paymentAmount >= 0 : paymentAmount <= 0 && !adjustment)) {
            errors.add("N".equals(option) ? "Enter a negative payment below zero." : "Enter a payment amount above zero.");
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
            cashReceipts.setMode("A".equals(option) ? CashReceiptsAdjustmentsPage.ADJUSTMENT_MODE : "C".equals(option) ? CashReceiptsAdjustmentsPage.CREDITMEMO_MODE
                    : "O".equals(option) ? CashReceiptsAdjustmentsPage.ONACCOUNT_MODE : "N".equals(option) ? CashReceiptsAdjustmentsPage.NEGATIVE_PAYMENT_MODE
                    : "M".equals(option) ? CashReceiptsAdjustmentsPage.MISC_CASH : CashReceiptsAdjustmentsPage.PAYMENT_MODE);
            cashReceipts.setTransactionType("P");
            cashReceipts.setMiscCashList(new ArrayList());
            cashReceipts.setBalanceAmount(paymentAmount);
            cashReceipts.setCurrentList(cashReceipts.getOpenItemList(false, cashReceipts.getOnAccountMode(), cashReceipts.getCreditMemoMode(),
                    !cashReceipts.getMiscCashMode(), CashReceiptsAdjustmentsPage.DETAIL_TYPE));
        }
    } else if ("addMisc".equals(action) && cashReceipts.getMiscCashMode()) {
        String glCode = request.getParameter("distributionGlCode");
        glCode = (glCode == null) ? "" : glCode.trim();
        try {
            double amount = cashReceipts.round(request.getParameter("distributionGlAmount"));
            if (cashReceipts.checkGlCode(glCode, new FeedBack(), "distributionGlCode").getHasErrors()) {
                errors.add("G/L code " + glCode + " is not on file.");
            } else {
                cashReceipts.addToMiscCashList(new java.util.HashMap(UtilMisc.toMap("distributionGlCode", glCode, "distributionGlAmount", new Double(amount))));
                cashReceipts.setBalanceAmount(cashReceipts.round(cashReceipts.getBalanceAmount().doubleValue() - amount));
            }
        } catch (Exception e) {
            errors.add("Enter the amount as a number.");
        }
    } else if ("deleteMisc".equals(action) && cashReceipts.getMiscCashMode()) {
        cashReceipts.deleteFromMiscCashList(Integer.parseInt(request.getParameter("row")));
    } else if ("post".equals(action) && cashReceipts.getMiscCashMode()) {
        if (cashReceipts.getMiscCashListSize() == 0 || cashReceipts.round(cashReceipts.getBalanceAmount().doubleValue()) != 0) {
            errors.add("The distribution does not balance: " + cashReceipts.getBalanceAmount() + " is left to distribute.");
        } else {
            for (Iterator it = cashReceipts.getMiscCashList().iterator(); it.hasNext(); ) {
                java.util.Map line = new java.util.HashMap((java.util.Map) it.next());
                line.putAll(UtilMisc.toMap("receiptType", "2", "customerCode", cashReceipts.getCustomer().getString("customerCode"),
                        "reference", cashReceipts.getCheckNumber().trim(), "transactionDate", cashReceipts.getReceiptDate(), "bankCode", cashReceipts.getBankCode()));
                line.putAll(UtilMisc.toMap("divisionCode", cashReceipts.getDivisionCode(), "paymentType", cashReceipts.getPaymentType(),
                        "checkAmount", new Double(cashReceipts.getPaymentAmount()), "arAmount", new Double(0), "discountAmount", new Double(0)));
                delegator.create("CashReceipt", line);
            }
            info = "Misc cash " + cashReceipts.getCheckNumber().trim() + " posted: " + cashReceipts.getPaymentAmount() + " to "
                    + cashReceipts.getMiscCashListSize() + " G/L codes.";
            cashReceipts.setMode(CashReceiptsAdjustmentsPage.INITIAL_PAGE);
        }
    } else if ("post".equals(action) && (cashReceipts.getPaymentMode() || cashReceipts.getCreditMemoMode()
            || cashReceipts.getOnAccountMode() || cashReceipts.getNegativePaymentMode())) {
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
<% if (cashReceipts.getPaymentMode() || cashReceipts.getAdjustmentMode() || cashReceipts.getCreditMemoMode()
       || cashReceipts.getOnAccountMode() || cashReceipts.getNegativePaymentMode() || cashReceipts.getMiscCashMode()) {
       List items = cashReceipts.getCurrentList(); %>
<p>Customer <span id="customer"><%= h(cashReceipts.getCustomer().getString("customerCode")) %></span>
 <%= h(cashReceipts.getCustomer().getString("name1")) %>, bank <%= h(cashReceipts.getBankCode()) %>,
 reference <%= h(cashReceipts.getCheckNumber()) %>,<% if (cashReceipts.getPaymentAmount() != 0) { %> payment <span id="payment"><%= h(cashReceipts.getPaymentAmount()) %></span>,<% } %>
 date <%= h(mdy.format(cashReceipts.getReceiptDate())) %></p>
<% if (cashReceipts.getMiscCashMode()) { List lines = cashReceipts.getMiscCashList(); %>
<table class="results" id="distribution" border="1" cellspacing="0" cellpadding="3">
  <tr><th>G/L code</th><th>Amount</th><th></th></tr>
  <% for (int i = 0; i < lines.size(); i++) { java.util.Map line = (java.util.Map) lines.get(i); %>
  <tr><td><%= h(line.get("distributionGlCode")) %></td><td><%= h(line.get("distributionGlAmount")) %></td><td><a href="cashreceiptsadjustments.jsp?action=deleteMisc&amp;row=<%= i %>">Delete</a></td></tr>
  <% } %>
</table>
<p>Left to distribute <span id="balance"><%= h(cashReceipts.getBalanceAmount()) %></span></p>
<form method="post" action="cashreceiptsadjustments.jsp">
  <input type="hidden" name="action" value="addMisc">
  G/L code <input type="text" name="distributionGlCode"> amount <input type="text" name="distributionGlAmount"> <input type="submit" value="Distribute">
</form>
<form method="post" action="cashreceiptsadjustments.jsp"><input type="hidden" name="action" value="post"><input type="submit" value="Post misc cash"></form>
<% } else { %>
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
<% } %>
<p><a href="cashreceiptsadjustments.jsp?action=new">Cancel</a></p>
<% } else { %>
<form method="post" action="cashreceiptsadjustments.jsp">
  <input type="hidden" name="action" value="find">
  <table class="form">
    <tr><td>Receipt date</td><td><input type="text" name="receiptDate" value="<%= h(cashReceipts.getReceiptDate() == null ? "" : mdy.format(cashReceipts.getReceiptDate())) %>"></td></tr>
    <tr><td>Bank</td><td><input type="text" name="bankCode" value="<%= h(cashReceipts.getBankCode()) %>"></td></tr>
    <tr><td>Division</td><td><input type="text" name="divisionCode" value="<%= h(cashReceipts.getDivisionCode()) %>"></td></tr>
    <tr><td>Customer</td><td><input type="text" name="customerCode"></td></tr>
    <tr><td>Transaction</td><td><select name="paymentOption"><option value="P">Payment</option><option value="A">Adjustment</option><option value="C">Apply credit memo</option>
      <option value="O">Apply on-account credit</option><option value="N">Negative payment</option><option value="M">Misc cash</option></select></td></tr>
    <tr><td>Payment type</td><td><select name="paymentType"><option value="K">Cheque</option><option value="C">Credit card</option><option value="M">Cash</option></select></td></tr>
    <tr><td>Cheque / approval number</td><td><input type="text" name="checkNumber"></td></tr>
    <tr><td>Amount</td><td><input type="text" name="paymentAmount"></td></tr>
    <tr><td></td><td><input type="submit" value="Open items"></td></tr>
  </table>
</form>
<% } %>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
