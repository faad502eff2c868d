<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="true"
    import="java.util.*,
            org.ofbiz.entity.*,
            com.fenvovex.page.store.WebOrderPage,
            com.fenvovex.rules.SalesOrderHeaderValue,
            com.fenvovex.rules.WebsiteValue,
            com.fenvovex.web.PageDocumentFinder,
            com.fenvovex.web.CartCategoryItemList,
            com.fenvovex.web.DetailContent" %><%--
  The store page (the default dispatcher of web.WebsitePageFinderMatch and of the "basic" template)
  in its plainest form: the website, the page the store filters chose (the body of its template
  page), the item or category items they found, and the cart of the session's
  page.store.WebOrderPage with its order total, deposit and payment.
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
<p id="nav"><a href="<%= h(ctx) %>/">Home</a> | <a href="<%= h(ctx) %>/viewCart">Cart</a> | <a href="<%= h(ctx) %>/paypal?pass=1">Check out with PayPal</a></p>
<h2 id="page"><%= h(pageName) %></h2>
<%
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
%>
</body>
</html>
