<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="true"
    import="java.util.*,
            org.ofbiz.entity.GenericDelegator,
            com.fenvovex.util.SessionInfo" %><%--
  Merchandise classes to web catalog (page.CategoryCatalogConversion): "build" makes one cart
  category and catalog node per merchandise class under the website's cart catalog and one item
  category per item (buildNodesFromMerchandiseClass), listed here; "commit" stores them
  (commitList), "cancel" drops them (rollbackList).
--%><jsp:useBean id="categoryCatalogConversion" class="com.fenvovex.page.CategoryCatalogConversion" scope="session"/><%
    String pageTitle = "Merchandise Classes to Web Catalog";
    SessionInfo sessionInfo = (SessionInfo) session.getAttribute("sessionInfo");
    if (sessionInfo == null || sessionInfo.getOperator() == null) {
        response.sendRedirect(request.getContextPath() + "/login.jsp");
        return;
    }
    GenericDelegator delegator = (GenericDelegator) application.getAttribute("delegator");
    com.fenvovex.page.CategoryCatalogConversion bean = categoryCatalogConversion;
    bean.setDelegator(delegator);
    bean.setSessionInfo(sessionInfo);
    bean.saveArgs(request);

    String action = request.getParameter("action");
    String message = null;
    boolean post = "POST".equalsIgnoreCase(request.getMethod());
    if (post && "build".equals(action)) {
        String websiteId = request.getParameter("websiteId");
        if (websiteId == null || websiteId.trim().length() == 0) {
            message = "Website is required.";
        } else {
            int count = bean.buildNodesFromMerchandiseClass(Long.valueOf(websiteId.trim()),
                    request.getParameter("merchandiseClass"), request.getParameter("status"),
                    request.getParameter("itemCode"));
            message = "Values to store: " + count;
        }
    } else if (post && "commit".equals(action)) {
        int count = bean.storeList.size();
        bean.commitList();
        bean.rollbackList();
        message = "Values stored: " + count;
    } else if (post && "cancel".equals(action)) {
        bean.rollbackList();
        message = "Cancelled.";
    }
    List rows = bean.getResultList();
    String self = request.getContextPath() + "/util/categorycatalogconversion.jsp";
%><%@ include file="/WEB-INF/jspf/header.jspf" %>
<h1><%= h(pageTitle) %></h1>
<p><a href="<%= h(request.getContextPath()) %>/menu.jsp">Menu</a></p>
<form method="post" action="<%= h(self) %>">
<input type="hidden" name="action" value="build"/>
<table>
<tr><td>Website id</td><td><input type="text" name="websiteId" value="<%= h(request.getParameter("websiteId")) %>"/></td></tr>
<tr><td>Merchandise class</td><td><input type="text" name="merchandiseClass" value="<%= h(request.getParameter("merchandiseClass")) %>"/></td></tr>
<tr><td>Item status</td><td><input type="text" name="status" value="<%= h(request.getParameter("status")) %>"/></td></tr>
<tr><td>Item code</td><td><input type="text" name="itemCode" value="<%= h(request.getParameter("itemCode")) %>"/></td></tr>
</table>
<input type="submit" value="Build"/>
</form>
<% if (message != null) { %><p id="message"><%= h(message) %></p><% } %>
<% if (!bean.storeList.isEmpty()) { %>
<form method="post" action="<%= h(self) %>" style="display:inline"><input type="hidden" name="action" value="commit"/><input type="submit" value="Commit"/></form>
<form method="post" action="<%= h(self) %>" style="display:inline"><input type="hidden" name="action" value="cancel"/><input type="submit" value="Cancel"/></form>
<% } %>
<% if (rows != null && !rows.isEmpty()) { %>
<table class="results" id="results" border="1" cellspacing="0" cellpadding="3">
<tr><th>Class</th><th>Category</th><th>Catalog node</th><th>URL</th><th>Order</th><th>Item</th><th>Description</th></tr>
<%   for (int i = 0; i < rows.size(); i++) { Map m = (Map) rows.get(i); %>
<tr><td><%= h(m.get("merchandiseClassCode")) %></td><td><%= h(m.get("prependedMerchandiseClass")) %></td>
<td><%= h(m.get("catalogNode")) %></td><td><%= h(m.get("catalogNodeURL")) %></td>
<td><%= h(m.get("categoryDisplayOrder")) %></td><td><%= h(m.get("itemCode")) %></td><td><%= h(m.get("itemDescription")) %></td></tr>
<%   } %>
</table>
<% } %>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
