<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="true"
    import="java.util.ArrayList,
            java.util.Iterator,
            java.util.List,
            org.ofbiz.entity.GenericDelegator,
            com.fenvovex.rules.MenuItemValue,
            com.fenvovex.rules.OperatorValue,
            com.fenvovex.util.SessionInfo" %><%--
  The operator's menu: the MenuItem rows by menu code and order, each shown when
  MenuItemValue.isOk(operator) allows it (the check OperatorValue.getCanAccessProgram makes before a
  program opens; a Z9 operator sees every item). An item with a URL links to it with the standard
  arguments (MenuItemValue.getUrlWithStandardArguments); an item of type M (a menu) links to the
  section of the menu it names.
--%><%
    String pageTitle = "Menu";
    SessionInfo sessionInfo = (SessionInfo) session.getAttribute("sessionInfo");
    if (sessionInfo == null || sessionInfo.getOperator() == null) {
        response.sendRedirect(request.getContextPath() + "/login.jsp");
        return;
    }
    OperatorValue operator = sessionInfo.getOperator();
    GenericDelegator delegator = (GenericDelegator) application.getAttribute("delegator");

    List orderBy = new ArrayList();
    orderBy.add("menuCode");
    orderBy.add("order");
    List menuItems = delegator.findAll("MenuItem", orderBy);
%><%@ include file="/WEB-INF/jspf/header.jspf" %>
<h1>DCS3 Menu</h1>
<p>Operator: <span id="operator"><%= h(operator.getString("loginName")) %></span>
<% if (operator.getString("fullName") != null) { %>(<%= h(operator.getString("fullName").trim()) %>)<% } %>
&nbsp;|&nbsp;<a href="<%= h(request.getContextPath()) %>/util/theme.jsp">Theme</a>
&nbsp;|&nbsp;<a href="<%= h(request.getContextPath()) %>/logout.jsp">Logout</a>
<% if (operator.isMaxSecurity()) { %>&nbsp;|&nbsp;<a id="maintain" href="<%= h(request.getContextPath()) %>/menumaint.jsp">Maintain menus</a><% } %></p>
<%
    String currentMenu = null;
    int shown = 0;
    for (Iterator it = menuItems.iterator(); it.hasNext(); ) {
        MenuItemValue item = (MenuItemValue) it.next();
        if (!item.isOk(operator)) {
            continue;
        }
        String menuCode = item.getString("menuCode") == null ? "" : item.getString("menuCode").trim();
        if (!menuCode.equals(currentMenu)) {
            if (currentMenu != null) {
                out.println("</ul>");
            }
            currentMenu = menuCode;
%>
<h2 id="menu-<%= h(menuCode) %>"><%= h(menuCode) %></h2>
<ul class="menu">
<%
        }
        String text = item.getString("text") == null ? "" : item.getString("text").trim();
        String url = item.getUrlWithStandardArguments();
        if (item.isMenu()) {
            String subMenu = item.getString("unixRunLine") == null ? "" : item.getString("unixRunLine").trim();
%>  <li><a href="#menu-<%= h(subMenu) %>"><%= h(text) %></a></li>
<%
        } else if (url != null && url.trim().length() > 0) {
            String href = url.startsWith("/") ? request.getContextPath() + url : request.getContextPath() + "/" + url;
%>  <li><a href="<%= h(href) %>"><%= h(text) %></a></li>
<%
        } else {
%>  <li><%= h(text) %></li>
<%
        }
        shown++;
    }
    if (currentMenu != null) {
        out.println("</ul>");
    }
    if (shown == 0) {
%><p id="empty">No menu items for this operator.</p><%
    }
%>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
