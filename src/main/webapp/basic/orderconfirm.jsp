<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="true"
    import="java.util.*,
            org.ofbiz.entity.*,
            com.fenvovex.page.store.WebOrderPage,
            com.fenvovex.rules.SalesOrderHeaderValue" %><%--
  The order confirmation e-mail of the "basic" template (special page emailConfirmation): the
  store reads this page back with the shopper's session (WebFilterUtil.getEmailBodyFromSpecialPage)
  and sends it as the e-mail body.
--%><%!
    static String h(Object o) {
        return o == null ? "" : o.toString().trim().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
%><%
    WebOrderPage webOrderPage = (WebOrderPage) session.getAttribute("webOrderPage");
    if (webOrderPage == null || webOrderPage.getLines() == null) {
        return;
    }
    // before the order is confirmed (PayPal) it is the cart's order; after (card and speedy
    // checkout) the cart is empty and the confirmed order is the previous one, read back with its lines
    SalesOrderHeaderValue header = webOrderPage.getPreviousOrder();
    List lines = webOrderPage.getLines();
    if (lines.isEmpty() && header != null) {
        lines = header.getRelated("SalesOrderDetail");
    } else {
        header = webOrderPage.getHeader();
    }
%><html>
<body>
<p>Thank you for your order <%= h(header.getString("orderCode")) %>.</p>
<table border="1" cellspacing="0" cellpadding="3">
<tr><th>Item</th><th>Description</th><th>Quantity</th><th>Price</th></tr>
<%
    for (Iterator it = lines.iterator(); it.hasNext(); ) {
        GenericValue line = (GenericValue) it.next();
%><tr><td><%= h(line.getString("itemCode")) %></td><td><%= h(line.getString("itemDescription")) %></td><td><%= h(line.get("quantityOrdered")) %></td><td><%= h(line.get("unitPrice")) %></td></tr>
<%
    }
%></table>
<p>Total: <%= h(header.round(2, header.getOrdTotal())) %> Paid: <%= h(header.get("deposit")) %></p>
</body>
</html>
