<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="true"
    import="java.util.*,
            org.ofbiz.entity.*,
            org.ofbiz.base.util.UtilMisc,
            com.fenvovex.page.store.WebOrderPage,
            com.fenvovex.rules.CustomerCreditCardValue,
            com.fenvovex.rules.SalesOrderHeaderValue,
            com.fenvovex.rules.WebsiteValue,
            com.fenvovex.web.PageDocumentFinder,
            com.fenvovex.web.CartCategoryItemList,
            com.fenvovex.web.MenuHierarchyNode,
            com.fenvovex.web.DetailContent" %><%--
  The store page (the default dispatcher of web.WebsitePageFinderMatch and of the "basic" template)
  in its plainest form: the website, the page the store filters chose (the body of its template
  page), the catalog's categories and the item or category items they found, the cart of the
  session's page.store.WebOrderPage with its order total, deposit and payment, the ship-to, the
  carrier's rates (shipping page, cart estimate) and the card steps of the checkout (the customer's
  cards, a new card or a speedy payment, the confirmation before the order is placed, a declined
  authorization), the account's orders, and on the cart page the items a logged-in customer ordered
  most often in the last months (WebOrderPage.calculateFrequentlyOrderedItems), each added to the
  cart again through addFrequentToCart.
--%><%!
    static String h(Object o) {
        if (o == null) {
            return "";
        }
        String s = o.toString().trim();
        StringBuffer buf = new StringBuffer(s.length() + 16);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': buf.append("&amp;"); break;
                case '<': buf.append("&lt;"); break;
                case '>': buf.append("&gt;"); break;
                case '"': buf.append("&quot;"); break;
                case '\'': buf.append("&#39;"); break;
                default: buf.append(c);
            }
        }
        return buf.toString();
    }
%><%
    WebsiteValue website = (WebsiteValue) request.getAttribute("website");
    Object websitePage = request.getAttribute("websitePage");
    String pageName = "index";
    if (websitePage instanceof PageDocumentFinder && ((PageDocumentFinder) websitePage).getBody() != null) {
        String body = ((PageDocumentFinder) websitePage).getBody();
        pageName = body.substring(body.lastIndexOf('/') + 1);
    }
    if (request.getAttribute("storePage") != null) {
        pageName = (String) request.getAttribute("storePage");
    }
    WebOrderPage webOrderPage = (WebOrderPage) session.getAttribute("webOrderPage");
    String ctx = request.getContextPath();
%><!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%= h(website == null ? "Store" : website.getString("name")) %></title>
</head>
<body>
<h1><%= h(website == null ? "Store" : website.getString("name")) %></h1>
<p id="nav"><a href="<%= h(ctx) %>/">Home</a> | <a href="<%= h(ctx) %>/viewCart">Cart</a> | <a href="<%= h(ctx) %>/proceedcheckout">Check out</a> | <a href="<%= h(ctx) %>/paypal?pass=1">Check out with PayPal</a></p>
<h2 id="page"><%= h(pageName) %></h2>
<%
    List categoryHierarchy = (List) request.getAttribute("categoryHierarchy");
    if (categoryHierarchy != null && !categoryHierarchy.isEmpty()) {
%><ul id="categories">
<%
        for (Iterator it = categoryHierarchy.iterator(); it.hasNext(); ) {
            MenuHierarchyNode node = (MenuHierarchyNode) it.next();
            if (!node.getIsShow()) {
                continue;
            }
%><li class="depth<%= node.getDepth() %>"><a href="<%= h(ctx + node.getUrl()) %>"><%= node.getIsSelected() ? "<b>" : "" %><%= h(node.getCatalogNode().getString("description")) %><%= node.getIsSelected() ? "</b>" : "" %></a></li>
<%
        }
%></ul>
<%
    }
    GenericValue cartCategory = (GenericValue) request.getAttribute("cartCategory");
    if (cartCategory != null && request.getAttribute("cartCategoryItemList") != null) {
%><h3 id="category"><%= h(cartCategory.getString("description")) %></h3>
<%
    }
    GenericValue item = (GenericValue) request.getAttribute("item");
    if (item != null) {
%><form method="post" action="<%= h(ctx) %>/addToCart" id="item">
<%= h(item.getString("itemCode")) %> <%= h(item.getString("description1")) %>
<input type="text" name="itemId<%= h(item.get("itemId")) %>" value="1"> <button type="submit">Add to cart</button>
</form>
<%
    }
    CartCategoryItemList itemList = (CartCategoryItemList) request.getAttribute("cartCategoryItemList");
    if (itemList != null) {
%><table id="items" border="1" cellspacing="0" cellpadding="3">
<tr><th>Item</th><th>Description</th><th>Quantity</th></tr>
<%
        for (Iterator it = itemList.getPageItems().iterator(); it.hasNext(); ) {
            GenericValue i = ((DetailContent) it.next()).getItem();
            if (i == null) {
                continue;
            }
%><tr><td><%= h(i.getString("itemCode")) %></td><td><%= h(i.getString("description1")) %></td>
<td><form method="post" action="<%= h(ctx) %>/addToCart"><input type="text" name="itemId<%= h(i.get("itemId")) %>" value="1"> <button type="submit">Add</button></form></td></tr>
<%
        }
%></table>
<%
    }
    if (webOrderPage != null && webOrderPage.getLines() != null && !webOrderPage.getLines().isEmpty()) {
        SalesOrderHeaderValue header = webOrderPage.getHeader();
%><h2>Cart</h2>
<p id="order">Order <%= h(header.getString("orderCode")) %></p>
<table id="cart" border="1" cellspacing="0" cellpadding="3">
<tr><th>Item</th><th>Description</th><th>Quantity</th><th>Price</th></tr>
<%
        for (Iterator it = webOrderPage.getLines().iterator(); it.hasNext(); ) {
            GenericValue line = (GenericValue) it.next();
%><tr><td><%= h(line.getString("itemCode")) %></td><td><%= h(line.getString("itemDescription")) %></td>
<td><%= h(line.get("quantityOrdered")) %></td><td><%= h(line.get("unitPrice")) %></td></tr>
<%
        }
%></table>
<p id="total">Total: <%= h(header.round(2, header.getOrdTotal())) %></p>
<p id="deposit">Paid: <%= h(header.get("deposit")) %> <%= h(header.getString("creditCompanyCode")) %></p>
<%
    } else {
%><p id="empty">The cart is empty.</p>
<%
    }
    if (webOrderPage != null && webOrderPage.getPaymentGatewayResponse() != null && !webOrderPage.getIsCreditCardApproved()) {
%><p id="declined">Payment declined: <%= h(webOrderPage.getPaymentGatewayResponse()) %></p>
<%
    }
    if (Boolean.FALSE.equals(request.getAttribute("customerCreditCardOk"))) {
%><p id="cardError">The card was not accepted: check its fields.</p>
<%
    }
    if (webOrderPage != null && webOrderPage.getIsLoggedIn() && (pageName.equals("checkout") || pageName.equals("paymentfailed"))) {
        GenericDelegator delegator = webOrderPage.getDelegator();
        List cards = delegator.findByAnd("CustomerCreditCard", UtilMisc.toMap("customerCode", webOrderPage.getCustomer().getString("customerCode")));
        List companies = delegator.findAll("CreditCompany");
%><h2>Payment</h2>
<table id="cards" border="1" cellspacing="0" cellpadding="3">
<tr><th>Card</th><th>Name</th><th></th></tr>
<%
        for (Iterator it = cards.iterator(); it.hasNext(); ) {
            CustomerCreditCardValue card = (CustomerCreditCardValue) it.next();
%><tr><td><%= h(card.getString("creditCompanyCode")) %> <%= h(card.getCreditCardNumberTrimmedSafe()) %></td><td><%= h(card.getString("nameOnCard")) %></td>
<td><a href="<%= h(ctx) %>/selectcreditcard?customerCreditCardId=<%= h(card.get("customerCreditCardId")) %>">Pay with this card</a></td></tr>
<%
        }
%></table>
<%
        String[] actions = {"editcreditcard", "speedypayment"};
        for (int a = 0; a < actions.length; a++) {
%><form method="post" action="<%= h(ctx) %>/<%= actions[a] %>" id="<%= actions[a] %>">
<input type="hidden" name="action" value="new">
Card <select name="creditCompanyCode"><%
            for (Iterator it = companies.iterator(); it.hasNext(); ) {
                GenericValue company = (GenericValue) it.next();
%><option value="<%= h(company.getString("creditCompanyCode")) %>"><%= h(company.getString("name")) %></option><%
            }
%></select>
Number <input type="text" name="creditCardNumber">
Expires <input type="text" name="expireMonth" size="2">/<input type="text" name="expireYear" size="4">
Security code <input type="text" name="securityCode" size="4">
Name on card <input type="text" name="nameOnCard">
Address <input type="text" name="address1"> <input type="text" name="address2">
City <input type="text" name="city"> State <input type="text" name="state" size="2"> Zip <input type="text" name="zip" size="10">
Phone <input type="text" name="phone">
<button type="submit"><%= a == 0 ? "Add card" : "Pay now" %></button>
</form>
<%
        }
    }
    if (webOrderPage != null && webOrderPage.getIsLoggedIn() && pageName.equals("checkout")) {
%><table id="shipTos" border="1" cellspacing="0" cellpadding="3">
<tr><td><%= h(webOrderPage.getCustomer().getString("address1")) %> <%= h(webOrderPage.getCustomer().getString("city")) %> <%= h(webOrderPage.getCustomer().getString("zip")) %></td>
<td><a href="<%= h(ctx) %>/useshipto?code=customerAddress">Ship here</a></td></tr>
<%
        for (Iterator it = webOrderPage.getShipTos().iterator(); it.hasNext(); ) {
            GenericValue shipTo = (GenericValue) it.next();
%><tr><td><%= h(shipTo.getString("address1")) %> <%= h(shipTo.getString("city")) %> <%= h(shipTo.getString("zip")) %></td>
<td><a href="<%= h(ctx) %>/useshipto?code=<%= h(shipTo.getString("shipToCode")) %>">Ship here</a></td></tr>
<%
        }
%></table>
<%
    }
    if (webOrderPage != null && (pageName.equals("shipping") || Boolean.TRUE.equals(webOrderPage.get("showFreightEstimator"))) && webOrderPage.getHeader(false) != null) {
        if (pageName.equals("shipping")) {
            webOrderPage.getNewShippingRates();
        }
        com.fenvovex.shipping.ShippingRates rates = webOrderPage.getHeader().getShippingRates();
%><form method="post" action="<%= h(ctx) %>/calculateshipping" id="rates">
<%
        for (Iterator it = rates == null ? Collections.EMPTY_LIST.iterator() : rates.getRatedShipments().iterator(); it.hasNext(); ) {
            com.fenvovex.shipping.RatedShipment rate = (com.fenvovex.shipping.RatedShipment) it.next();
%><label class="rate"><input type="radio" name="selectedShipping" value="<%= h(rate.getServiceCode()) %>"> <%= h(rate.getServiceCode()) %> <%= h(rate.getDescription()) %> <%= h(webOrderPage.getHeader().round(2, rate.getTotalCharges())) %></label>
<%
        }
        if (rates == null || rates.getRatedShipments().isEmpty()) {
%><p id="noRates">No shipping rates<%= rates == null || rates.getErrors() == null ? "" : ": " + h(rates.getErrors()) %></p>
<%
        } else if (pageName.equals("shipping")) {
%><button type="submit">Ship this way</button>
<%
        }
%></form>
<%
    }
    if (webOrderPage != null && webOrderPage.getLines() != null && !webOrderPage.getLines().isEmpty() && pageName.equals("cart")) {
%><form method="post" action="<%= h(ctx) %>/estimateshipping" id="estimateshipping">
Zip <input type="text" name="zipCode" size="10"> Residential <input type="checkbox" name="isResidential"> <button type="submit">Estimate shipping</button>
</form>
<%
    }
    if (webOrderPage != null && webOrderPage.getIsLoggedIn() && pageName.equals("cart")) {
        webOrderPage.calculateFrequentlyOrderedItems();
%><h2>Frequently ordered</h2>
<table id="frequent" border="1" cellspacing="0" cellpadding="3">
<tr><th>Item</th><th>Orders</th><th>Quantity</th></tr>
<%
        for (Iterator it = webOrderPage.getFrequentOrderedItems().iterator(); it.hasNext(); ) {
            GenericValue frequent = (GenericValue) it.next();
%><tr><td><%= h(frequent.getString("itemCode")) %></td><td><%= h(frequent.get("orderCount")) %></td><td><%= h(frequent.get("sumQuantity")) %></td>
<td><form method="post" action="<%= h(ctx) %>/addFrequentToCart"><input type="hidden" name="qItemCode1" value="<%= h(frequent.getString("itemCode")) %>"><input type="text" name="qty" value="1"> <button type="submit">Add</button></form></td></tr>
<%
        }
%></table>
<%
    }
    Object orderList = session.getAttribute("orderList");
    if (orderList instanceof com.fenvovex.web.OrderListManager && Arrays.asList(new String[] {"/myaccount", "/orderlist"}).contains(request.getAttribute("javax.servlet.forward.servlet_path"))) {
%><table id="orders" border="1" cellspacing="0" cellpadding="3">
<tr><th>Order</th><th>Date</th><th>Total</th></tr>
<%
        for (Iterator it = ((com.fenvovex.web.OrderListManager) orderList).getList().iterator(); it.hasNext(); ) {
            SalesOrderHeaderValue order = (SalesOrderHeaderValue) it.next();
%><tr><td><a href="<%= h(ctx) %>/order?orderCode=<%= h(order.getString("orderCode")) %>&amp;divisionCode=<%= h(order.getString("divisionCode")) %>"><%= h(order.getString("orderCode")) %></a></td>
<td><%= h(order.get("orderDate")) %></td><td><%= h(order.round(2, order.getOrdTotal())) %></td></tr>
<%
        }
%></table>
<%
    }
    Object order = session.getAttribute("order");
    if (pageName.equals("account") && order instanceof SalesOrderHeaderValue && "/order".equals(request.getAttribute("javax.servlet.forward.servlet_path"))) {
        ((SalesOrderHeaderValue) order).calculateFigures();
%><div id="orderView"><p>Order <%= h(((SalesOrderHeaderValue) order).getString("orderCode")) %> total <%= h(((SalesOrderHeaderValue) order).round(2, ((SalesOrderHeaderValue) order).getOrdTotal())) %></p>
<table border="1" cellspacing="0" cellpadding="3">
<%
        for (Iterator it = ((SalesOrderHeaderValue) order).getDetail().iterator(); it.hasNext(); ) {
            GenericValue line = (GenericValue) it.next();
%><tr><td><%= h(line.getString("itemCode")) %></td><td><%= h(line.getString("itemDescription")) %></td><td><%= h(line.get("quantityOrdered")) %></td><td><%= h(line.get("unitPrice")) %></td></tr>
<%
        }
%></table></div>
<%
    }
    if (webOrderPage != null && pageName.equals("confirm")) {
        CustomerCreditCardValue card = webOrderPage.getCreditCard();
%><form method="post" action="<%= h(ctx) %>/placeconfirmedorder" id="confirm">
<% if (card != null) { %>Pay with <%= h(card.getString("creditCompanyCode")) %> <%= h(card.getCreditCardNumberTrimmedSafe()) %><% } %>
PO number <input type="text" name="poNumber"> Reference <input type="text" name="reference">
<button type="submit">Place order</button>
</form>
<%
    }
    if (webOrderPage != null && pageName.equals("ordered") && webOrderPage.getPreviousOrder() != null) {
%><p id="ordered">Order <%= h(webOrderPage.getPreviousOrder().getString("orderCode")) %> placed.</p>
<%
    }
    if (webOrderPage != null && webOrderPage.getIsLoggedIn() && webOrderPage.getContact() != null) {
%><p id="loggedIn">Logged in as <%= h(webOrderPage.getContact().getString("emailAddress")) %> <a href="<%= h(ctx) %>/logout">Log out</a></p>
<%
    }
    String[] notes = {"loginFailed", "newAccount", "resetRequestFailed", "resetFailed", "resetTimeOut", "passwordsNotEqual", "poRequiredAndBlank"};
    for (int n = 0; n < notes.length; n++) {
        if (request.getAttribute(notes[n]) != null && !(notes[n].equals("poRequiredAndBlank") && Boolean.FALSE.equals(request.getAttribute(notes[n])))) {
%><p id="<%= notes[n] %>"><%= notes[n] %>: <%= h(request.getAttribute(notes[n])) %></p>
<%
        }
    }
    if (pageName.equals("login")) {
%><form method="post" action="<%= h(ctx) %>/dologin" id="dologin">
<input type="hidden" name="loginAction" value="existing">
E-mail <input type="text" name="loginCode"> Password <input type="password" name="password"> <button type="submit">Log in</button>
</form>
<form method="post" action="<%= h(ctx) %>/newaccount" id="newaccount">
<input type="hidden" name="action" value="save">
Company <input type="text" name="name1"> Name <input type="text" name="name2"> Address <input type="text" name="address1"> City <input type="text" name="city">
State <input type="text" name="state" size="2"> Zip <input type="text" name="zip" size="10"> Phone <input type="text" name="phone1">
Contact <input type="text" name="contactName"> E-mail <input type="text" name="emailAddress">
Password <input type="password" name="password"> Confirm <input type="password" name="confirmPassword">
<button type="submit">Create account</button>
</form>
<form method="post" action="<%= h(ctx) %>/doactivate" id="doactivate">
Customer code <input type="text" name="customerCode"> Phone <input type="text" name="phone"> Invoice <input type="text" name="invoiceCode">
<button type="submit">Activate web account</button>
</form>
<%
        Object activateCustomer = session.getAttribute("activateCustomer");
        if (activateCustomer instanceof GenericValue && session.getAttribute("activateContact") == null) {
            List contacts = ((GenericValue) activateCustomer).getDelegator().findByAnd("Contact",
                    UtilMisc.toMap("cvCode", ((GenericValue) activateCustomer).getString("customerCode"), "cvFlag", "C"));
            for (Iterator it = contacts.iterator(); it.hasNext(); ) {
                GenericValue contact = (GenericValue) it.next();
%><p class="contact"><a href="<%= h(ctx) %>/activatecontact?contactId=<%= h(contact.get("contactId")) %>"><%= h(contact.getString("contactName")) %></a></p>
<%
            }
        } else if (session.getAttribute("activateContact") != null) {
%><form method="post" action="<%= h(ctx) %>/activatecontact" id="activatecontact">
<input type="hidden" name="action" value="activate">
Name <input type="text" name="contactName" value="<%= h(request.getAttribute("contactName")) %>">
Phone <input type="text" name="phone" value="<%= h(request.getAttribute("phone")) %>">
E-mail <input type="text" name="emailAddress" value="<%= h(request.getAttribute("emailAddress")) %>">
Password <input type="password" name="password"> Confirm <input type="password" name="confirmPassword">
<button type="submit">Activate</button>
</form>
<%
        }
%><form method="post" action="<%= h(ctx) %>/resetpassword" id="resetpassword">
E-mail <input type="text" name="loginCode"> <button type="submit">Send a password reset link</button>
</form>
<%
    }
    if (pageName.equals("passwordreset")) {
%><form method="post" action="<%= h(ctx) %>/storenewpassword" id="storenewpassword">
<input type="hidden" name="cid" value="<%= h(request.getParameter("cid")) %>">
<input type="hidden" name="uuid" value="<%= h(request.getParameter("uuid")) %>">
<input type="hidden" name="tid" value="<%= h(request.getParameter("tid")) %>">
<input type="hidden" name="tuid" value="<%= h(request.getParameter("tuid")) %>">
New password <input type="password" name="password"> Confirm <input type="password" name="confirmPassword">
<button type="submit">Save the password</button>
</form>
<%
    }
    if (pageName.equals("passwordresetemail") && session.getAttribute("passwordResetURL") != null) {
%><p id="resetLink">To choose a new password, follow <a href="<%= h(session.getAttribute("passwordResetURL")) %>"><%= h(session.getAttribute("passwordResetURL")) %></a></p>
<%
    }
%><form method="get" action="<%= h(ctx) %>/runsearch" id="search">
<input type="text" name="searchQuery"> <button type="submit">Search</button>
</form>
<%
    if (webOrderPage != null && webOrderPage.getWebSearchBean() != null && webOrderPage.getWebSearchBean().getSearchListManager() != null
            && Arrays.asList(new String[] {"/runsearch", "/advancedrunsearch"}).contains(request.getAttribute("javax.servlet.forward.servlet_path"))) {
%><table id="searchResults" border="1" cellspacing="0" cellpadding="3">
<tr><th>Item</th><th>Description</th></tr>
<%
        for (Iterator it = webOrderPage.getWebSearchBean().getSearchListManager().getList().iterator(); it.hasNext(); ) {
            GenericValue i = (GenericValue) ((Map) it.next()).get("item");
            if (i == null) {
                continue;
            }
%><tr><td><a href="<%= h(ctx) %>/i-<%= h(i.get("itemId")) %>.html"><%= h(i.getString("itemCode")) %></a></td><td><%= h(i.getString("description1")) %></td></tr>
<%
        }
%></table>
<%
    }
    if (webOrderPage != null && webOrderPage.getLines() != null && !webOrderPage.getLines().isEmpty()) {
%><form method="get" action="<%= h(ctx) %>/viewCart" id="applyPromo">
Promotion <input type="text" name="applyPromo"> <button type="submit">Apply</button>
</form>
<%
    }
%>
</body>
</html>
