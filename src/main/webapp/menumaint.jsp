<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="true"
    import="java.util.ArrayList,
            java.util.HashMap,
            java.util.List,
            java.util.Map,
            org.ofbiz.entity.GenericDelegator,
            org.ofbiz.entity.GenericValue,
            com.fenvovex.page.MenuMaintenancePage,
            com.fenvovex.rules.MenuItemValue,
            com.fenvovex.rules.OperatorValue,
            com.fenvovex.util.MapMaker,
            com.fenvovex.util.SessionInfo" %><%--
  Menu maintenance (control menu, fmctr), reached from menu.jsp by a Z9 operator
  (OperatorValue.isMaxSecurity). The Menu rows (menu code, access code) are added and edited; the
  MenuItem rows of one menu are added above or below an item, edited, deleted and moved up or down.
  MenuItem has no key of its own: an item is named by its menu code and order, the orders run
  10, 20, 30 (MenuMaintenancePage.INCREMENT) and a move re-creates the rows.
--%><%
    String pageTitle = "Menu Maintenance";
    SessionInfo sessionInfo = (SessionInfo) session.getAttribute("sessionInfo");
    if (sessionInfo == null || sessionInfo.getOperator() == null) {
        response.sendRedirect(request.getContextPath() + "/login.jsp");
        return;
    }
    OperatorValue operator = sessionInfo.getOperator();
    if (!operator.isMaxSecurity()) {
        response.sendRedirect(request.getContextPath() + "/menu.jsp");
        return;
    }
    GenericDelegator delegator = (GenericDelegator) application.getAttribute("delegator");
%><jsp:useBean id="menuMaintenancePage" class="com.fenvovex.page.MenuMaintenancePage" scope="session"><% menuMaintenancePage.setDelegator(delegator); %></jsp:useBean><%
    MenuMaintenancePage bean = menuMaintenancePage;
    bean.setSessionInfo(sessionInfo);
    bean.saveArgs(request);
    String[] itemFields = {"text", "type", "unixRunLine", "url", "securityLevel", "qcLevel", "jsClass"};
    String action = request.getParameter("action");
    String menuCode = request.getParameter("menuCode");
    menuCode = menuCode == null ? null : menuCode.trim();
    String orderArg = request.getParameter("order");
    Long order = (orderArg != null && orderArg.trim().matches("[0-9]+")) ? new Long(orderArg.trim()) : null;
    String message = null;
    String error = null;

    MenuItemValue item = null;
    if (menuCode != null && order != null) {
        List found = delegator.findByAnd("MenuItem", MapMaker.get("menuCode", menuCode, "order", order));
        if (found.size() > 0) item = (MenuItemValue) found.get(0);
    }
    if (menuCode != null && menuCode.length() > 0) {
        bean.setMenuMaster(delegator.findByPrimaryKey("Menu", MapMaker.get("menuCode", menuCode)));
        bean.setCurrentRecord(item != null ? item : (MenuItemValue) delegator.makeValue("MenuItem", MapMaker.get("menuCode", menuCode)));
    }

    if ("addMenu".equals(action)) {
        bean.setMenuMaster(null);
        bean.setMode(MenuMaintenancePage.ADD_MENU_MODE);
    } else if ("editMenu".equals(action) && bean.getMenuMaster() != null) {
        bean.setMode(MenuMaintenancePage.EDIT_MENU_MODE);
    } else if ("saveMenu".equals(action)) {
        if (menuCode == null || menuCode.length() == 0) {
            error = "Enter a menu code.";
            bean.setMode(MenuMaintenancePage.ADD_MENU_MODE);
        } else {
            GenericValue menu = bean.getMenuMaster();
            if (menu == null) {
                menu = delegator.create("Menu", MapMaker.get("menuCode", menuCode, "accessCode", request.getParameter("accessCode")));
                message = "Menu " + menuCode + " added.";
            } else {
                menu.set("accessCode", request.getParameter("accessCode"));
                menu.store();
                message = "Menu " + menuCode + " saved.";
            }
            bean.setMenuMaster(menu);
            bean.setMode(MenuMaintenancePage.UPDATE_MENU_MODE);
        }
    } else if ("add".equals(action) && bean.getMenuMaster() != null) {
        bean.setAddAbove(!"below".equals(request.getParameter("where")));
        bean.setMode(MenuMaintenancePage.ADD_MODE);
    } else if ("edit".equals(action) && item != null) {
        bean.setMode(MenuMaintenancePage.EDIT_MODE);
    } else if ("save".equals(action) && bean.getMenuMaster() != null) {
        Map fields = new HashMap();
        for (int i = 0; i < itemFields.length; i++) {
            String v = request.getParameter(itemFields[i]);
            v = v == null ? "" : v.trim();
            if (itemFields[i].endsWith("Level")) {
                fields.put(itemFields[i], v.matches("[0-9]+") ? new Long(v) : null);
            } else {
                fields.put(itemFields[i], v.length() == 0 ? null : v);
            }
        }
        if (item != null && request.getParameter("where") == null) {
            item.setNonPKFields(fields);
            item.store();
            message = "Item saved.";
        } else {
            List items = bean.getCurrentMenuListAscending();
            int position = MenuMaintenancePage.INCREMENT;
            if (item != null) {
                position = "below".equals(request.getParameter("where"))
                        ? MenuMaintenancePage.getNextPosition(order.intValue()) : order.intValue();
            } else if (items.size() > 0) {
                Object last = ((GenericValue) items.get(items.size() - 1)).get("order");
                if (last != null) position = MenuMaintenancePage.getNextPosition(Integer.parseInt(last.toString()));
            }
            if (bean.setNewRecordAtPosition(String.valueOf(position))) {
                fields.put("menuCode", menuCode);
                fields.put("order", new Long(position));
                delegator.create("MenuItem", fields);
                bean.renumberMenuItems();
                message = "Item added.";
            } else {
                error = "The items could not be moved.";
            }
        }
        bean.setCurrentRecord((MenuItemValue) delegator.makeValue("MenuItem", MapMaker.get("menuCode", menuCode)));
        bean.setMode(MenuMaintenancePage.UPDATE_MODE);
    } else if ("delete".equals(action) && item != null) {
        if (bean.deleteCurrentRecord()) {
            message = "Item deleted.";
        } else {
            error = "The item could not be deleted.";
        }
        bean.setMode(MenuMaintenancePage.UPDATE_MODE);
    } else if (("up".equals(action) || "down".equals(action)) && item != null) {
        List items = bean.getCurrentMenuListAscending();
        int index = -1;
        for (int i = 0; i < items.size(); i++) {
            if (order.equals(((GenericValue) items.get(i)).getLong("order"))) index = i;
        }
        int newIndex = "up".equals(action) ? index - 1 : index + 1;
        if (index >= 0 && newIndex >= 0 && newIndex < items.size()) {
            Map fields = item.getAllFields();
            item.remove();
            bean.renumberMenuItems();
            int position = (newIndex + 1) * MenuMaintenancePage.INCREMENT;
            if (bean.setNewRecordAtPosition(String.valueOf(position))) {
                fields.put("order", new Long(position));
                delegator.create("MenuItem", fields);
                message = "Item moved.";
            } else {
                error = "The items could not be moved.";
            }
        }
        bean.setMode(MenuMaintenancePage.UPDATE_MODE);
    } else if (bean.getMenuMaster() != null) {
        bean.setMode(MenuMaintenancePage.MENU_RESULT_MODE);
    } else {
        bean.setMode(MenuMaintenancePage.INITIAL_MODE);
    }

    List orderBy = new ArrayList();
    orderBy.add("menuCode");
    List menus = delegator.findAll("Menu", orderBy);
    String self = request.getContextPath() + "/menumaint.jsp";
    GenericValue menu = bean.getMenuMaster();
    String code = menu == null ? "" : menu.getString("menuCode");
    String codeArg = java.net.URLEncoder.encode(code == null ? "" : code, "UTF-8");
%><%@ include file="/WEB-INF/jspf/header.jspf" %>
<h1><%= h(pageTitle) %></h1>
<p><a href="<%= h(request.getContextPath()) %>/menu.jsp">Menu</a> |
<a href="<%= h(self) %>?action=addMenu">Add menu</a></p>
<% if (error != null) { %><p class="error" id="error"><%= h(error) %></p><% } %>
<% if (message != null) { %><p class="info" id="info"><%= h(message) %></p><% } %>
<% if (bean.getAddMenuMode() || bean.getEditMenuMode()) { %>
<form method="post" action="menumaint.jsp">
  <input type="hidden" name="action" value="saveMenu">
  <table class="form" id="menuform">
    <tr><td>Menu code</td><td><% if (bean.getEditMenuMode()) { %><%= h(code) %><input type="hidden" name="menuCode" value="<%= h(code) %>"><% } else { %><input type="text" name="menuCode" value=""><% } %></td></tr>
    <tr><td>Access code</td><td><input type="text" name="accessCode" value="<%= h(menu == null ? "" : menu.getString("accessCode")) %>"></td></tr>
    <tr><td></td><td><input type="submit" value="Save"></td></tr>
  </table>
</form>
<% } %>
<% if (menu != null && !bean.getAddMenuMode()) {
       MenuItemValue current = bean.getCurrentRecord();
       List items = bean.getCurrentMenuListAscending(); %>
<h2>Menu <%= h(code) %> (access code <%= h(menu.getString("accessCode")) %>)
<a href="<%= h(self) %>?action=editMenu&amp;menuCode=<%= h(codeArg) %>">edit</a></h2>
<% if (bean.getAddMode() || bean.getEditMode()) { %>
<form method="post" action="menumaint.jsp">
  <input type="hidden" name="action" value="save">
  <input type="hidden" name="menuCode" value="<%= h(code) %>">
<%   if (item != null) { %>  <input type="hidden" name="order" value="<%= h(item.get("order")) %>">
<%   } %>
<%   if (bean.getAddMode() && item != null) { %>  <input type="hidden" name="where" value="<%= bean.getAddAbove() ? "above" : "below" %>">
  <p>New item <%= bean.getAddAbove() ? "above" : "below" %> "<%= h(item.getString("text")) %>".</p>
<%   } %>
  <table class="form" id="itemform">
<%   for (int i = 0; i < itemFields.length; i++) { %>
    <tr><td><%= h(itemFields[i]) %></td><td><input type="text" name="<%= h(itemFields[i]) %>" value="<%= h(bean.getEditMode() ? item.get(itemFields[i]) : "") %>"></td></tr>
<%   } %>
    <tr><td></td><td><input type="submit" value="Save"></td></tr>
  </table>
</form>
<% } %>
<table class="results" id="results" border="1" cellspacing="0" cellpadding="3">
<tr><th>Order</th><th>Text</th><th>Type</th><th>Run line</th><th>URL</th><th>Level</th><th></th></tr>
<%   for (int i = 0; i < items.size(); i++) { MenuItemValue m = (MenuItemValue) items.get(i);
         String key = "menuCode=" + codeArg + "&order=" + m.get("order"); %>
<tr><td><%= h(m.get("order")) %></td><td><%= h(m.getString("text")) %></td><td><%= h(m.getString("type")) %></td><td><%= h(m.getString("unixRunLine")) %></td><td><%= h(m.getString("url")) %></td><td><%= h(m.get("securityLevel")) %></td>
<td><% if (m.get("order") != null) { %><a href="<%= h(self + "?action=edit&" + key) %>">edit</a>
 <a href="<%= h(self + "?action=add&where=above&" + key) %>">add above</a>
 <a href="<%= h(self + "?action=add&where=below&" + key) %>">add below</a>
 <a href="<%= h(self + "?action=up&" + key) %>">up</a>
 <a href="<%= h(self + "?action=down&" + key) %>">down</a>
 <a href="<%= h(self + "?action=delete&" + key) %>">delete</a><% } %></td></tr>
<%   } %>
</table>
<% if (items.isEmpty()) { %><p><a href="<%= h(self) %>?action=add&amp;menuCode=<%= h(codeArg) %>">Add item</a></p><% } %>
<% } %>
<h2>Menus</h2>
<table class="results" id="menus" border="1" cellspacing="0" cellpadding="3">
<tr><th>Menu code</th><th>Access code</th></tr>
<% for (int i = 0; i < menus.size(); i++) { GenericValue m = (GenericValue) menus.get(i); %>
<tr><td><a href="<%= h(self) %>?menuCode=<%= h(java.net.URLEncoder.encode(m.getString("menuCode"), "UTF-8")) %>"><%= h(m.getString("menuCode")) %></a></td><td><%= h(m.getString("accessCode")) %></td></tr>
<% } %>
</table>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
