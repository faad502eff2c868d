<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="true"
    import="java.util.*,
            org.ofbiz.entity.*,
            org.ofbiz.entity.condition.*,
            com.fenvovex.page.gl.DivisionPage,
            com.fenvovex.rules.Rule,
            com.fenvovex.util.DatabaseUtil,
            com.fenvovex.util.FeedBack,
            com.fenvovex.util.FeedBackMessage,
            com.fenvovex.util.SessionInfo" %><%--
  GL divisions (gldivision) on page.gl.DivisionPage: the divisions as a tree by parentDivisionId
  (top: 0 or none), one list per level opened (setList / setParent / setCurrentLevel). A division
  is placed under a parent with a GL hierarchy code (GlHierarchy): refused when the parent lies
  below it (isParentOf) or carries the same hierarchy code (isSameHierCode). isParent marks the
  divisions that have divisions below them.
  Request parameter "action": open&level=n&row=i, place (divisionCode, parentDivisionCode, hierCode).
--%><%!
    static List children(GenericDelegator delegator, String parentId) throws GenericEntityException {
        List conditions = new ArrayList();
        if ("0".equals(parentId)) {
            List top = new ArrayList();
            top.add(new EntityExpr("parentDivisionId", EntityOperator.EQUALS, Long.valueOf(0)));
            top.add(new EntityExpr("parentDivisionId", EntityOperator.EQUALS, null));
            conditions.add(new EntityConditionList(top, EntityOperator.OR));
        } else {
            conditions.add(new EntityExpr("parentDivisionId", EntityOperator.EQUALS, Long.valueOf(parentId)));
        }
        List orderBy = new ArrayList();
        orderBy.add("divisionCode");
        return delegator.findByCondition("Division", new EntityConditionList(conditions, EntityOperator.AND), null, orderBy);
    }

    static String idOf(GenericValue division) {
        Object id = division.get("divisionId");
        return id == null ? null : String.valueOf(((Number) id).longValue());
    }
%><%
    String pageTitle = "GL Divisions";
    SessionInfo sessionInfo = (SessionInfo) session.getAttribute("sessionInfo");
    if (sessionInfo == null || sessionInfo.getOperator() == null) {
        response.sendRedirect(request.getContextPath() + "/login.jsp");
        return;
    }
    GenericDelegator delegator = (GenericDelegator) application.getAttribute("delegator");
%><jsp:useBean id="glDivisionPage" class="com.fenvovex.page.gl.DivisionPage" scope="session"/><%
    glDivisionPage.setDelegator(delegator);
    glDivisionPage.setSessionInfo(sessionInfo);
    glDivisionPage.saveArgs(request);
    glDivisionPage.setTableName("Division");

    String action = request.getParameter("action");
    if (action == null) {
        action = "";
    }
    FeedBack feedBack = new FeedBack();
    String info = null;
    DatabaseUtil du = DatabaseUtil.getDatabaseUtil(delegator);

    if ("open".equals(action)) {
        int level = -1;
        int row = -1;
        try {
            level = Integer.parseInt(request.getParameter("level"));
            row = Integer.parseInt(request.getParameter("row"));
        } catch (NumberFormatException e) {
            level = -1;
        }
        List l = level >= 0 && level <= glDivisionPage.getCurrentLevel() ? glDivisionPage.getList(level) : null;
        if (l != null && row >= 0 && row < l.size()) {
            String id = idOf((GenericValue) l.get(row));
            for (int i = level + 1; i <= glDivisionPage.getCurrentLevel(); i++) {
                glDivisionPage.removeList(i);
            }
            glDivisionPage.setParent(id, level + 1);
            glDivisionPage.setCurrentLevel(level + 1);
        }
    } else if ("place".equals(action)) {
        String code = request.getParameter("divisionCode");
        String parentCode = request.getParameter("parentDivisionCode");
        String hierCode = request.getParameter("hierCode");
        code = code == null ? "" : du.getString(code);
        GenericValue division = code.length() == 0 ? null : delegator.findByPrimaryKey("Division", UtilMiscMap("divisionCode", code));
        GenericValue parent = null;
        if (division == null) {
            feedBack.addKeyedMessage("divisionCode", new FeedBackMessage("division.error.invalid.divisionCode", FeedBackMessage.ERROR, code));
        }
        if (parentCode != null && parentCode.trim().length() > 0) {
            parent = delegator.findByPrimaryKey("Division", UtilMiscMap("divisionCode", du.getString(parentCode)));
            if (parent == null) {
                feedBack.addKeyedMessage("parentDivisionCode", new FeedBackMessage("division.error.invalid.parentDivisionCode", FeedBackMessage.ERROR, parentCode));
            }
        }
        Rule rule = new Rule(delegator);
        rule.setTableName("Division");
        rule.checkValidPrimaryKey(feedBack, request, new HashMap(), "GlHierarchy", "hierCode", du.upShift);
        if (!feedBack.getHasErrors()) {
            hierCode = du.upShift ? hierCode.toUpperCase() : hierCode;
            String itemId = idOf(division);
            String parentId = parent == null ? "0" : idOf(parent);
            if (parent != null && parent.get("parentDivisionId") == null) {
                // a division with no parent is at the top
                parent.set("parentDivisionId", Long.valueOf(0));
                parent.store();
            }
            if (parent != null && !glDivisionPage.isParentOf(itemId, parentId)) {
                feedBack.addKeyedMessage("parentDivisionCode", new FeedBackMessage("division.error.circular.parentDivisionCode", FeedBackMessage.ERROR, parentCode));
            } else if (glDivisionPage.isSameHierCode(hierCode.trim(), parentId)) {
                feedBack.addKeyedMessage("hierCode", new FeedBackMessage("division.error.sameHierCode.hierCode", FeedBackMessage.ERROR, hierCode));
            } else {
                division.set("parentDivisionId", Long.valueOf(parentId));
                division.set("hierCode", hierCode.trim());
                division.store();
                info = code + " placed.";
            }
        }
    }
    // the lists of the levels opened, read again
    if (glDivisionPage.getParent(0) == null) {
        glDivisionPage.setParent("0", 0);
    }
    for (int i = 0; i <= glDivisionPage.getCurrentLevel(); i++) {
        String parentId = glDivisionPage.getParent(i);
        if (parentId == null) {
            glDivisionPage.setCurrentLevel(i - 1);
            break;
        }
        glDivisionPage.setList(children(delegator, parentId), i);
    }
    String self = request.getContextPath() + request.getServletPath();
%><%!
    static Map UtilMiscMap(String k, Object v) {
        Map m = new HashMap();
        m.put(k, v);
        return m;
    }
%><%@ include file="/WEB-INF/jspf/header.jspf" %>
<h1><%= h(pageTitle) %></h1>
<p><a href="<%= h(request.getContextPath()) %>/menu.jsp">Menu</a></p>
<% if (info != null) { %><p class="info" id="info"><%= h(info) %></p><% } %>
<% if (feedBack.getHasErrors()) { %>
<ul class="error" id="errors">
<%   for (Iterator it = feedBack.getKeyedMessages().entrySet().iterator(); it.hasNext(); ) {
         Map.Entry e = (Map.Entry) it.next(); FeedBackMessage m = (FeedBackMessage) e.getValue(); %>
  <li><%= h(e.getKey()) %>: <%= h(com.fenvovex.util.LocalizationUtils.getLocalizationUtils(delegator).getMessage(m.getMessageKey(), new Object[] {m.getArgZero(), m.getArgOne(), m.getArgTwo(), m.getArgThree()})) %></li>
<%   } %>
</ul>
<% } %>
<% for (int level = 0; level <= glDivisionPage.getCurrentLevel(); level++) {
       List l = glDivisionPage.getList(level); %>
<h2>Level <%= level %></h2>
<table class="results" id="level-<%= level %>" border="1" cellspacing="0" cellpadding="3">
<tr><th>Division</th><th>Name</th><th>Hierarchy code</th><th></th></tr>
<%     for (int i = 0; l != null && i < l.size(); i++) {
           GenericValue d = (GenericValue) l.get(i);
           String id = idOf(d); %>
<tr><td><%= h(d.getString("divisionCode") == null ? "" : d.getString("divisionCode").trim()) %></td><td><%= h(d.get("name")) %></td><td><%= h(d.get("hierCode")) %></td>
    <td><% if (id != null && glDivisionPage.isParent(id)) { %><a id="open-<%= level %>-<%= i %>" href="<%= h(self) %>?action=open&amp;level=<%= level %>&amp;row=<%= i %>">Open</a><% } %></td></tr>
<%     } %>
</table>
<% } %>
<h2>Place a division</h2>
<form method="post" action="<%= h(self) %>" id="placeForm">
  <table class="form">
    <tr><td><label for="divisionCode">Division</label></td><td><input type="text" id="divisionCode" name="divisionCode"></td></tr>
    <tr><td><label for="parentDivisionCode">Under division (blank: top)</label></td><td><input type="text" id="parentDivisionCode" name="parentDivisionCode"></td></tr>
    <tr><td><label for="hierCode">Hierarchy code</label></td><td><input type="text" id="hierCode" name="hierCode"></td></tr>
    <tr><td></td><td><button type="submit" name="action" value="place">Place</button></td></tr>
  </table>
</form>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
