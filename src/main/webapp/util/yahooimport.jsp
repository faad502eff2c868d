<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="true"
    import="org.ofbiz.entity.GenericDelegator,
            com.fenvovex.util.SessionInfo,
            com.fenvovex.web.importer.YahooDigester,
            com.fenvovex.web.importer.YahooSite" %><%--
  Store XML import (web.importer.YahooDigester / YahooSite): reads the export file on the server
  (digestSite), writes its categories, items, "0001" prices, quantity breaks, suggested items and
  web content (status), and on request builds the catalog tree under catalog node 12
  (buildCatalog).
--%><%
    String pageTitle = "Store XML Import";
    SessionInfo sessionInfo = (SessionInfo) session.getAttribute("sessionInfo");
    if (sessionInfo == null || sessionInfo.getOperator() == null) {
        response.sendRedirect(request.getContextPath() + "/login.jsp");
        return;
    }
    GenericDelegator delegator = (GenericDelegator) application.getAttribute("delegator");

    String exportName = request.getParameter("exportName");
    String message = null;
    YahooSite site = null;
    if ("POST".equalsIgnoreCase(request.getMethod()) && exportName != null && exportName.trim().length() > 0) {
        site = YahooDigester.digestSite(exportName.trim());
        if (site == null) {
            message = "The export file could not be read.";
        } else {
            site.setDelegator(delegator);
            site.status();
            message = "Imported categories: " + site.getCategories().size() + ", items: " + site.getItems().size();
            if ("Y".equals(request.getParameter("buildCatalog"))) {
                if (delegator.findByPrimaryKey("CatalogNode", org.ofbiz.base.util.UtilMisc.toMap("catalogNodeId", new Long(12))) == null) {
                    message += ". The catalog was not built: it is built under catalog node 12, which does not exist.";
                } else {
                    site.buildCatalog();
                }
            }
        }
    }
%><%@ include file="/WEB-INF/jspf/header.jspf" %>
<h1><%= h(pageTitle) %></h1>
<p><a href="<%= h(request.getContextPath()) %>/menu.jsp">Menu</a></p>
<form method="post" action="<%= h(request.getContextPath()) %>/util/yahooimport.jsp">
<table>
<tr><td>Export file on the server</td><td><input type="text" name="exportName" size="60" value="<%= h(exportName) %>"/></td></tr>
<tr><td>Build catalog</td><td><input type="checkbox" name="buildCatalog" value="Y"/></td></tr>
</table>
<input type="submit" value="Import"/>
</form>
<% if (message != null) { %><p id="message"><%= h(message) %></p><% } %>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
