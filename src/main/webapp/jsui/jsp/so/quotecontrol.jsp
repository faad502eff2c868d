<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="true"
    import="java.util.*,
            org.ofbiz.entity.*,
            com.fenvovex.rules.CompanyInfo,
            com.fenvovex.rules.Rule,
            com.fenvovex.util.FeedBack,
            com.fenvovex.util.FeedBackMessage,
            com.fenvovex.util.SessionInfo" %><%--
  Quote control (qp0010): the one QuoteControl row (CompanyInfo.getQuoteControl makes it with 30
  days and address C when missing). daysExpire: a quote expires that many days after entry (the
  web store writes the expiry into the quote's invoiceDate); addressToPrint: the address flag the
  quote print passes to its design.
--%><%
    String pageTitle = "Quote Control";
    SessionInfo sessionInfo = (SessionInfo) session.getAttribute("sessionInfo");
    if (sessionInfo == null || sessionInfo.getOperator() == null) {
        response.sendRedirect(request.getContextPath() + "/login.jsp");
        return;
    }
    GenericDelegator delegator = (GenericDelegator) application.getAttribute("delegator");
    GenericValue record = CompanyInfo.getCompanyInfo(delegator).getQuoteControl();
    String[][] fields = {
        {"daysExpire", "Days until a quote expires", String.valueOf(Rule.NOT_BLANK | Rule.INTEGER)},
        {"addressToPrint", "Address to print", String.valueOf(Rule.NOT_BLANK)}};
    FeedBack feedBack = new FeedBack();
    String info = null;
    String action = request.getParameter("action");
    if ("save".equals(action)) {
        Rule rule = new Rule(delegator);
        rule.setTableName("QuoteControl");
        Map values = new HashMap();
        for (int i = 0; i < fields.length; i++) {
            rule.check(fields[i][0], feedBack, values, request, Integer.parseInt(fields[i][2]));
        }
        if (!feedBack.getHasErrors() && values.get("daysExpire") != null && ((Number) values.get("daysExpire")).longValue() < 0) {
            feedBack.addKeyedMessage("daysExpire", new FeedBackMessage("quoteControl.error.invalid.daysExpire", FeedBackMessage.ERROR, request.getParameter("daysExpire")));
        }
        if (!feedBack.getHasErrors()) {
            record.setNonPKFields(values);
            record.store();
            info = "Saved.";
        }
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
<form method="post" action="quotecontrol.jsp">
  <table class="form">
<% for (int i = 0; i < fields.length; i++) {
       String f = fields[i][0];
       String v = "save".equals(action) && feedBack.getHasErrors() && request.getParameter(f) != null
               ? request.getParameter(f) : (record.get(f) == null ? "" : record.get(f).toString().trim()); %>
    <tr><td><label for="<%= h(f) %>"><%= h(fields[i][1]) %></label></td>
        <td><input type="text" id="<%= h(f) %>" name="<%= h(f) %>" value="<%= h(v) %>"></td></tr>
<% } %>
    <tr><td></td><td><button type="submit" name="action" value="save">Save</button></td></tr>
  </table>
</form>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
