<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="true"
    import="java.util.List,
            java.util.Map,
            org.ofbiz.entity.GenericDelegator,
            com.fenvovex.page.util.ThemePage,
            com.fenvovex.rules.OperatorValue,
            com.fenvovex.rules.ThemeValue,
            com.fenvovex.util.OptionListUtil,
            com.fenvovex.util.SessionInfo" %><%--
  The operator's theme, reached from the menu (menu.jsp). The operator picks one of the Theme rows
  (stored in Operator.themeCode; none: the company's default theme) and may change the colours
  and fonts of the theme in use. The page edits a copy of the session's theme (util.ThemePage);
  the session sees the change once it is saved.
--%><%
    String pageTitle = "Theme";
    SessionInfo sessionInfo = (SessionInfo) session.getAttribute("sessionInfo");
    if (sessionInfo == null || sessionInfo.getOperator() == null) {
        response.sendRedirect(request.getContextPath() + "/login.jsp");
        return;
    }
    GenericDelegator delegator = (GenericDelegator) application.getAttribute("delegator");
%><jsp:useBean id="themePage" class="com.fenvovex.page.util.ThemePage" scope="session"><% themePage.setDelegator(delegator); %></jsp:useBean><%
    themePage.saveArgs(request);
    String[] fields = {"description", "colorOdd", "colorEven", "colorBoxTop", "fontFamily", "fontSize"};
    String action = request.getParameter("action");
    String message = null;
    String error = null;
    OperatorValue operator = sessionInfo.getOperator();

    if ("pick".equals(action)) {
        String themeCode = request.getParameter("themeCode");
        if (themeCode == null || !themeCode.trim().matches("[0-9]+")) {
            operator.set("themeCode", null);
        } else {
            operator.set("themeCode", new Long(themeCode.trim()));
        }
        operator.store();
        sessionInfo.clearTheme();
        message = "Theme chosen.";
    }
    themePage.setSessionInfo(sessionInfo);
    ThemeValue theme = themePage.getTheme();
    if ("save".equals(action)) {
        if (theme == null) {
            error = "No theme to change.";
        } else {
            for (int i = 0; i < fields.length; i++) {
                String v = request.getParameter(fields[i]);
                if (v != null) {
                    theme.set(fields[i], v.trim());
                }
            }
            theme.store();
            sessionInfo.clearTheme();
            message = "Theme saved.";
        }
    }
    List themes = OptionListUtil.getOptionList("theme", delegator);
    Object current = (theme == null) ? null : theme.get("themeCode");
%><%@ include file="/WEB-INF/jspf/header.jspf" %>
<h1><%= h(pageTitle) %></h1>
<p><a href="<%= h(request.getContextPath()) %>/menu.jsp">Menu</a></p>
<% if (error != null) { %><p class="error" id="error"><%= h(error) %></p><% } %>
<% if (message != null) { %><p class="info" id="info"><%= h(message) %></p><% } %>
<form method="post" action="theme.jsp">
  <input type="hidden" name="action" value="pick">
  Theme <select name="themeCode"><option value="">(company default)</option>
<% for (int i = 0; i < themes.size(); i++) { Map o = (Map) themes.get(i); Object key = o.get("key"); %>
    <option value="<%= h(key) %>"<%= key != null && current != null && String.valueOf(key).equals(String.valueOf(current)) ? " selected" : "" %>><%= h(o.get("optionString")) %></option>
<% } %></select>
  <input type="submit" value="Choose">
</form>
<% if (theme != null) { %>
<form method="post" action="theme.jsp">
  <input type="hidden" name="action" value="save">
  <table class="form" id="theme">
<% for (int i = 0; i < fields.length; i++) { %>
    <tr><td><%= h(fields[i]) %></td><td><input type="text" name="<%= h(fields[i]) %>" value="<%= h(theme.getString(fields[i])) %>"></td></tr>
<% } %>
    <tr><td></td><td><input type="submit" value="Save"></td></tr>
  </table>
</form>
<% } %>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
