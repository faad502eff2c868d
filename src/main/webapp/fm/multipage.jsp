<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="true"
    import="java.util.*,
            org.ofbiz.entity.*,
            org.ofbiz.entity.condition.*,
            com.fenvovex.page.fm.MultiPage,
            com.fenvovex.page.fm.MultiPageArg,
            com.fenvovex.rules.MultiPageValue,
            com.fenvovex.rules.Rule,
            com.fenvovex.util.FeedBack,
            com.fenvovex.util.FeedBackMessage,
            com.fenvovex.util.SessionInfo" %><%--
  Multi-page print set-up on page.fm.MultiPage and page.fm.MultiPageArg: the copy layouts
  (MultiPage rows) of one print report type in sequence order (MultiPage.getReportList: those of
  all divisions and those of the division given, DIV argument; with separate cart layouts, those of
  the website given, WEBSITE argument), each a
  hard copy or not (setToggleHardCopy), at most one the e-mail copy (setAsEmailCopy) and one the
  fax copy (setAsFaxCopy), and the arguments of one layout (MultiPageArg rows; names from
  MultiPageArg.validArgs, stored with MultiPageValue.setArg).
  Request parameter "action": type (choose reportType, divisionCode, websiteId), add, hard|email|fax|args|delete &row=n,
  addArg, removeArg&argument=X.
--%><%
    String pageTitle = "Multi-Page Print Set-up";
    SessionInfo sessionInfo = (SessionInfo) session.getAttribute("sessionInfo");
    if (sessionInfo == null || sessionInfo.getOperator() == null) {
        response.sendRedirect(request.getContextPath() + "/login.jsp");
        return;
    }
    GenericDelegator delegator = (GenericDelegator) application.getAttribute("delegator");
%><jsp:useBean id="multiPage" class="com.fenvovex.page.fm.MultiPage" scope="session"/><jsp:useBean id="multiPageArg" class="com.fenvovex.page.fm.MultiPageArg" scope="session"/><%
    multiPage.setDelegator(delegator);
    multiPage.setSessionInfo(sessionInfo);
    multiPage.saveArgs(request);
    multiPage.setTableName("MultiPage");
    multiPageArg.setDelegator(delegator);
    multiPageArg.setSessionInfo(sessionInfo);
    multiPageArg.setTableName("MultiPageArg");

    String[][] reportTypes = {{"shipperPrint", "Shipper"}, {"invoicePrint", "Invoice"}, {"cashSalesReceipt", "Cash sale receipt"},
            {"invoiceReprint", "Invoice reprint"}, {"purchaseOrderPrint", "Purchase order"}, {"quotePrint", "Quote"}};
    String action = request.getParameter("action");
    if (action == null) {
        action = "";
    }
    String reportType = (String) multiPage.get("reportType");
    if ("type".equals(action)) {
        multiPageArg.setMultiPageCode(null);
        multiPage.setMode(MultiPage.LIST_MODE);
        multiPage.setDivisionCode(request.getParameter("divisionCode") == null ? "" : request.getParameter("divisionCode").trim());
        multiPage.setWebsiteId(request.getParameter("websiteId") == null ? "" : request.getParameter("websiteId").trim());
    }
    FeedBack feedBack = new FeedBack();
    String info = null;
    List layouts = new ArrayList();
    if (reportType != null && reportType.length() > 0) {
        layouts = multiPage.getReportList(reportType);
        multiPage.setCurrentList(layouts);
    }
    int row = -1;
    try {
        row = Integer.parseInt(request.getParameter("row"));
    } catch (NumberFormatException e) {
        row = -1;
    }
    boolean rowOk = row >= 0 && row < layouts.size();
    boolean changed = false;
    if ("add".equals(action) && reportType != null && reportType.length() > 0) {
        Rule rule = new Rule(delegator);
        rule.setTableName("MultiPage");
        Map values = new HashMap();
        rule.check("description", feedBack, values, request, Rule.NOT_BLANK);
        rule.check("sequenceNumber", feedBack, values, request, Rule.INTEGER);
        if (!feedBack.getHasErrors()) {
            if ("".equals(values.get("sequenceNumber"))) {
                values.put("sequenceNumber", Long.valueOf(layouts.size() + 1));
            }
            values.put("multiPageCode", delegator.getNextSeqIdLong("MultiPage"));
            values.put("reportType", reportType);
            delegator.create("MultiPage", values);
            info = "Layout " + values.get("description") + " added.";
            changed = true;
        }
    } else if ("hard".equals(action) && rowOk) {
        multiPage.setToggleHardCopy(row);
        changed = true;
    } else if ("email".equals(action) && rowOk) {
        multiPage.setAsEmailCopy(row);
        changed = true;
    } else if ("fax".equals(action) && rowOk) {
        multiPage.setAsFaxCopy(row);
        changed = true;
    } else if ("args".equals(action) && rowOk) {
        multiPageArg.setMultiPageCode(((GenericValue) layouts.get(row)).getString("multiPageCode"));
    } else if ("delete".equals(action) && rowOk) {
        GenericValue layout = (GenericValue) layouts.get(row);
        delegator.removeByAnd("MultiPageArg", UtilMiscMap(layout.get("multiPageCode")));
        layout.remove();
        multiPageArg.setMultiPageCode(null);
        info = "Layout deleted.";
        changed = true;
    } else if ("addArg".equals(action) && multiPageArg.getMultiPage() != null) {
        String argument = request.getParameter("argument");
        argument = argument == null ? "" : argument.trim().toUpperCase();
        if (!MultiPageArg.validArgs.contains(argument)) {
            feedBack.addKeyedMessage("argument", new FeedBackMessage("multiPageArg.error.invalid.argument", FeedBackMessage.ERROR, argument));
        } else {
            String value = request.getParameter("value");
            multiPageArg.getMultiPage().setArg(argument, value == null ? "" : value.trim());
            info = argument + " set.";
        }
    } else if ("removeArg".equals(action) && multiPageArg.getMultiPage() != null) {
        MultiPageValue layout = multiPageArg.getMultiPage();
        GenericValue arg = layout.getArg(request.getParameter("argument"));
        if (arg != null) {
            arg.remove();
            info = request.getParameter("argument") + " removed.";
        }
    }
    if (changed) {
        layouts = multiPage.getReportList(reportType);
        multiPage.setCurrentList(layouts);
    }
    List args = new ArrayList();
    MultiPageValue argLayout = multiPageArg.getMultiPage();
    if (argLayout != null) {
        List conditions = new ArrayList();
        conditions.add(new EntityExpr("multiPageCode", EntityOperator.EQUALS, argLayout.get("multiPageCode")));
        multiPageArg.setCurrentConditions(conditions);
        multiPageArg.refreshList();
        args = multiPageArg.getCurrentList();
    }
    String self = request.getContextPath() + request.getServletPath();
%><%!
    static Map UtilMiscMap(Object code) {
        Map m = new HashMap();
        m.put("multiPageCode", code);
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
<form method="post" action="<%= h(self) %>" id="typeForm">
  <label for="reportType">Report</label> <select id="reportType" name="reportType">
<% for (int i = 0; i < reportTypes.length; i++) { %>
    <option value="<%= h(reportTypes[i][0]) %>"<%= reportTypes[i][0].equals(reportType) ? " selected" : "" %>><%= h(reportTypes[i][1]) %></option>
<% } %>
  </select>
  <label for="divisionCode">Division</label> <input type="text" id="divisionCode" name="divisionCode" value="<%= h(multiPage.getDivisionCode()) %>" size="4">
  <label for="websiteId">Website</label> <input type="text" id="websiteId" name="websiteId" value="<%= h(multiPage.getWebsiteId()) %>" size="4">
  <button type="submit" name="action" value="type">Show</button>
</form>
<% if (reportType != null && reportType.length() > 0) { %>
<h2>Layouts</h2>
<%   if (layouts.isEmpty()) { %><p id="noRecords">No records.</p><% } else { %>
<table class="results" id="results" border="1" cellspacing="0" cellpadding="3">
<tr><th>Seq</th><th>Description</th><th>Hard copy</th><th>E-mail copy</th><th>Fax copy</th><th></th></tr>
<%     for (int i = 0; i < layouts.size(); i++) {
           MultiPageValue mp = (MultiPageValue) layouts.get(i);
           String q = self + "?row=" + i + "&action="; %>
<tr><td><%= h(mp.get("sequenceNumber")) %></td><td><%= h(mp.get("description")) %></td>
    <td><a id="hard-<%= i %>" href="<%= h(q) %>hard"><%= mp.getIsHardCopy() ? "Y" : "N" %></a></td>
    <td><a id="email-<%= i %>" href="<%= h(q) %>email"><%= mp.getIsEmailCopy() ? "Y" : "N" %></a></td>
    <td><a id="fax-<%= i %>" href="<%= h(q) %>fax"><%= mp.getIsFaxCopy() ? "Y" : "N" %></a></td>
    <td><a id="args-<%= i %>" href="<%= h(q) %>args">Arguments</a> <a id="delete-<%= i %>" href="<%= h(q) %>delete">Delete</a></td></tr>
<%     } %>
</table>
<%   } %>
<form method="post" action="<%= h(self) %>" id="addForm">
  <table class="form">
    <tr><td><label for="description">Description</label></td><td><input type="text" id="description" name="description"></td></tr>
    <tr><td><label for="sequenceNumber">Sequence</label></td><td><input type="text" id="sequenceNumber" name="sequenceNumber"></td></tr>
    <tr><td></td><td><button type="submit" name="action" value="add">Add layout</button></td></tr>
  </table>
</form>
<% } %>
<% if (argLayout != null) { %>
<h2>Arguments of <%= h(argLayout.get("description")) %></h2>
<table class="results" id="args" border="1" cellspacing="0" cellpadding="3">
<tr><th>Argument</th><th>Value</th><th></th></tr>
<%   for (int i = 0; i < args.size(); i++) {
         GenericValue a = (GenericValue) args.get(i); %>
<tr><td><%= h(a.get("argument")) %></td><td><%= h(a.get("value")) %></td>
    <td><a href="<%= h(self) %>?action=removeArg&amp;argument=<%= h(a.getString("argument") == null ? "" : a.getString("argument").trim()) %>">Remove</a></td></tr>
<%   } %>
</table>
<form method="post" action="<%= h(self) %>" id="argForm">
  <label for="argument">Argument</label> <select id="argument" name="argument">
<%   for (Iterator it = MultiPageArg.validArgs.iterator(); it.hasNext(); ) {
         String a = (String) it.next(); %>
    <option value="<%= h(a) %>"><%= h(a) %></option>
<%   } %>
  </select>
  <label for="value">Value</label> <input type="text" id="value" name="value">
  <button type="submit" name="action" value="addArg">Set</button>
</form>
<% } %>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
