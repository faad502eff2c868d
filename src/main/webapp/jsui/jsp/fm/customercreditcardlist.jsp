<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="true"
    import="java.util.*,
            org.ofbiz.entity.*,
            org.ofbiz.entity.condition.*,
            com.fenvovex.page.Maint,
            com.fenvovex.payment.PaymentGateway,
            com.fenvovex.rules.CreditCardRule,
            com.fenvovex.rules.CustomerCreditCardValue,
            com.fenvovex.rules.GatewayTransactionValue,
            com.fenvovex.util.DatabaseUtil,
            com.fenvovex.util.FeedBack,
            com.fenvovex.util.FeedBackMessage,
            com.fenvovex.util.SessionInfo" %><%--
  Customer credit cards (fm6114): the cards of a customer (page.fm.CreditCardMaint on table
  CustomerCreditCard) and a new card, checked as a card payment (page.util.PaymentPage): the credit
  company must exist and the number pass the check digit (rules.CreditCardRule, util.CheckCreditCard),
  the expiry (MM/YYYY) must not be past (PaymentPage.checkExpireDate). The card is stored and,
  when a payment gateway is chosen, authorised for the amount through it
  (payment.PaymentGateway.postAuthorization); the answer is shown and kept as a GatewayTransaction.
  A card is removed by marking it deleted.
--%><%
    String pageTitle = "Customer Credit Cards";
    SessionInfo sessionInfo = (SessionInfo) session.getAttribute("sessionInfo");
    if (sessionInfo == null || sessionInfo.getOperator() == null) {
        response.sendRedirect(request.getContextPath() + "/login.jsp");
        return;
    }
    GenericDelegator delegator = (GenericDelegator) application.getAttribute("delegator");
%><jsp:useBean id="creditCardMaint" class="com.fenvovex.page.fm.CreditCardMaint" scope="session"/><jsp:useBean id="paymentPage" class="com.fenvovex.page.util.PaymentPage" scope="session"/><%
    creditCardMaint.setDelegator(delegator);
    creditCardMaint.setSessionInfo(sessionInfo);
    creditCardMaint.saveArgs(request);
    creditCardMaint.setTableName("CustomerCreditCard");
    paymentPage.setDelegator(delegator);
    paymentPage.setSessionInfo(sessionInfo);
    paymentPage.saveArgs(request);
    paymentPage.setPaymentType("C");
    DatabaseUtil du = DatabaseUtil.getDatabaseUtil(delegator);

    String action = request.getParameter("action");
    FeedBack feedBack = new FeedBack();
    String info = null;
    GatewayTransactionValue answer = null;

    String customerCode = request.getParameter("customerCode");
    if (customerCode != null && customerCode.trim().length() > 0) {
        GenericValue customer = delegator.findByPrimaryKey("Customer", org.ofbiz.base.util.UtilMisc.toMap("customerCode", du.getString(customerCode)));
        if (customer == null) {
            feedBack.addKeyedMessage("customerCode", new FeedBackMessage("generic.error.customerNotFound", FeedBackMessage.ERROR, customerCode));
        }
        creditCardMaint.setCustomer(customer);
        paymentPage.setCustomerCode(customer == null ? null : customer.getString("customerCode"));
    }
    GenericValue customer = creditCardMaint.getCustomer();

    if (customer != null && "add".equals(action)) {
        CreditCardRule rule = new CreditCardRule("CustomerCreditCard", delegator);
        String company = du.getString(request.getParameter("creditCompanyCode"));
        String number = request.getParameter("creditCardNumber") == null ? "" : request.getParameter("creditCardNumber").replaceAll("[ -]", "");
        String expiry = request.getParameter("expiry") == null ? "" : request.getParameter("expiry").trim();
        String name = request.getParameter("nameOnCard") == null ? "" : request.getParameter("nameOnCard").trim();
        FeedBackMessage m = rule.getCreditCompanyCodeOk(company);
        if (m != null) {
            feedBack.addKeyedMessage("creditCompanyCode", m);
        }
        m = rule.getCompanyNumberOk(number);
        if (m != null) {
            feedBack.addKeyedMessage("creditCardNumber", m);
        }
        paymentPage.checkExpireDate("expiry", expiry, feedBack);
        if (name.length() == 0) {
            feedBack.addKeyedMessage("nameOnCard", new FeedBackMessage("generic.error.blank.nameOnCard", FeedBackMessage.ERROR));
        }
        double amount = 0;
        String gateway = request.getParameter("gateway");
        if (gateway != null && gateway.length() > 0) {
            try {
                amount = Double.parseDouble(request.getParameter("amount"));
            } catch (Exception e) {
                feedBack.addKeyedMessage("amount", new FeedBackMessage("generic.error.invalid.amount", FeedBackMessage.ERROR, request.getParameter("amount")));
            }
        }
        if (!feedBack.getHasErrors()) {
            Map card = new HashMap();
            card.put("customerCreditCardId", delegator.getNextSeqIdLong("CustomerCreditCard"));
            card.put("customerCode", customer.getString("customerCode"));
            card.put("creditCompanyCode", company);
            card.put("creditCardNumber", number);
            card.put("expireDate", DatabaseUtil.getAsDate(true, expiry.substring(0, 2) + "/01/" + expiry.substring(3)));
            card.put("nameOnCard", du.getString(name));
            card.put("securityCode", request.getParameter("securityCode"));
            card.put("address1", du.getString(request.getParameter("address1")));
            card.put("zip", request.getParameter("zip"));
            card.put("creditCardStatusFlag", "A");
            CustomerCreditCardValue creditCard = (CustomerCreditCardValue) delegator.create("CustomerCreditCard", card);
            paymentPage.setCredCard(creditCard);
            info = "Card " + creditCard.getCreditCardNumberTrimmedSafe() + " added.";
            if (gateway != null && gateway.length() > 0) {
                answer = PaymentGateway.getPaymentGateway(gateway, delegator).postAuthorization(creditCard, amount, null,
                        "Card check for " + customer.getString("customerCode").trim(), null);
            }
        }
    } else if (customer != null && "delete".equals(action)) {
        GenericValue card = delegator.findByPrimaryKey("CustomerCreditCard", org.ofbiz.base.util.UtilMisc.toMap("customerCreditCardId", new Long(request.getParameter("customerCreditCardId"))));
        if (card != null && customer.getString("customerCode").equals(card.getString("customerCode"))) {
            ((CustomerCreditCardValue) card).markAsDeleted();
            info = "Card deleted.";
        }
    }

    List cards = new ArrayList();
    if (customer != null) {
        List conditions = new ArrayList();
        conditions.add(new EntityExpr("customerCode", EntityOperator.EQUALS, customer.getString("customerCode")));
        creditCardMaint.setCurrentConditions(conditions);
        creditCardMaint.setCurrentListOrderBy(Arrays.asList(new String[] {"customerCreditCardId"}));
        creditCardMaint.refreshList();
        for (Iterator it = creditCardMaint.getCurrentList().iterator(); it.hasNext(); ) {
            CustomerCreditCardValue card = (CustomerCreditCardValue) it.next();
            if (!card.getIsDeleted()) {
                cards.add(card);
            }
        }
    }
    List gateways = delegator.findAll("PaymentGateway");
    String self = request.getContextPath() + request.getServletPath();
%><%@ include file="/WEB-INF/jspf/header.jspf" %>
<h1><%= h(pageTitle) %></h1>
<p><a href="<%= h(request.getContextPath()) %>/menu.jsp">Menu</a></p>
<% if (info != null) { %><p class="info" id="info"><%= h(info) %></p><% } %>
<% if (answer != null) { %><p class="<%= answer.getIsApproved() ? "info" : "error" %>" id="authorization">Authorization <%= answer.getIsApproved() ? "approved" : "declined" %>: <%= h(answer.getString("gatewayText")) %> <%= h(answer.getString("authorizationCode")) %></p><% } %>
<% if (feedBack.getHasErrors()) { %>
<ul class="error" id="errors">
<%   for (Iterator it = feedBack.getKeyedMessages().entrySet().iterator(); it.hasNext(); ) {
         Map.Entry e = (Map.Entry) it.next();
         FeedBackMessage m = (FeedBackMessage) e.getValue(); %>
  <li><%= h(e.getKey()) %>: <%= h(paymentPage.getLocalizationUtils().getMessage(m.getMessageKey(), m.getArgZero())) %></li>
<%   } %>
</ul>
<% } %>
<form method="post" action="<%= h(self) %>" id="customerForm">
  <label for="customerCode">Customer</label>
  <input type="text" id="customerCode" name="customerCode" value="<%= h(customer == null ? "" : customer.getString("customerCode")) %>">
  <button type="submit">Show cards</button>
</form>
<% if (customer != null) { %>
<h2><%= h(customer.getString("customerCode")) %> <%= h(customer.getString("name1")) %></h2>
<table class="results" id="cards" border="1" cellspacing="0" cellpadding="3">
<tr><th>Company</th><th>Number</th><th>Expires</th><th>Name on card</th><th></th></tr>
<%   for (Iterator it = cards.iterator(); it.hasNext(); ) {
         CustomerCreditCardValue card = (CustomerCreditCardValue) it.next(); %>
<tr><td><%= h(card.getString("creditCompanyCode")) %></td><td><%= h(card.getCreditCardNumberTrimmedSafe()) %></td>
    <td><%= h(card.getExpireMonthFmt()) %>/<%= h(card.getExpireYear()) %></td><td><%= h(card.getString("nameOnCard")) %></td>
    <td><a href="<%= h(self) %>?action=delete&amp;customerCreditCardId=<%= h(card.get("customerCreditCardId")) %>">Delete</a></td></tr>
<%   } %>
</table>
<h2>New card</h2>
<form method="post" action="<%= h(self) %>" id="cardForm">
  <input type="hidden" name="action" value="add">
  <table class="form">
    <tr><td><label for="creditCompanyCode">Credit company</label></td><td><input type="text" id="creditCompanyCode" name="creditCompanyCode"></td></tr>
    <tr><td><label for="creditCardNumber">Card number</label></td><td><input type="text" id="creditCardNumber" name="creditCardNumber"></td></tr>
    <tr><td><label for="expiry">Expires (MM/YYYY)</label></td><td><input type="text" id="expiry" name="expiry"></td></tr>
    <tr><td><label for="securityCode">Security code</label></td><td><input type="text" id="securityCode" name="securityCode"></td></tr>
    <tr><td><label for="nameOnCard">Name on card</label></td><td><input type="text" id="nameOnCard" name="nameOnCard"></td></tr>
    <tr><td><label for="address1">Billing address</label></td><td><input type="text" id="address1" name="address1"></td></tr>
    <tr><td><label for="zip">Zip</label></td><td><input type="text" id="zip" name="zip"></td></tr>
    <tr><td><label for="gateway">Authorise through</label></td><td><select id="gateway" name="gateway"><option value="">(no authorization)</option>
<%   for (Iterator it = gateways.iterator(); it.hasNext(); ) {
         GenericValue g = (GenericValue) it.next(); %>
      <option value="<%= h(g.getString("identifier")) %>"><%= h(g.getString("identifier")) %> <%= h(g.getString("description")) %></option>
<%   } %>
    </select></td></tr>
    <tr><td><label for="amount">Amount</label></td><td><input type="text" id="amount" name="amount" value="1.00"></td></tr>
    <tr><td></td><td><button type="submit">Add card</button></td></tr>
  </table>
</form>
<% } %>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
