<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="true"
    import="java.util.*,
            org.ofbiz.entity.*,
            com.fenvovex.page.fm.CompanyTabPage,
            com.fenvovex.rules.CompanyInfo,
            com.fenvovex.rules.Rule,
            com.fenvovex.util.FeedBack,
            com.fenvovex.util.FeedBackMessage,
            com.fenvovex.util.SessionInfo" %><%--
  Fixed company file (cf0120) on page.fm.CompanyTabPage: the company record (CompanyInfo recnum 1)
  in four tabs, MAIN_MODE (name, address, mixed case, default division, customer code method,
  booking report required), FAX_MODE (fax sending),
  PASSWORD_MODE (the fax server's mail login; the password is not shown and a blank one keeps the
  stored one) and MISC_MODE (list size, query watch, logging,
  printing, store cart purge, EDI notice address). The first visit makes sure the company records
  exist (CompanyInfo.getFaxControl). A save checks the fields of the tab shown with a Rule on
  CompanyInfo, and an option field's letter against its letters, and stores them.
  Request parameters: tab (main, fax, password, misc), action=save.
--%><%
    String pageTitle = "Fixed Company";
    SessionInfo sessionInfo = (SessionInfo) session.getAttribute("sessionInfo");
    if (sessionInfo == null || sessionInfo.getOperator() == null) {
        response.sendRedirect(request.getContextPath() + "/login.jsp");
        return;
    }
    GenericDelegator delegator = (GenericDelegator) application.getAttribute("delegator");
%><jsp:useBean id="companyTabPage" class="com.fenvovex.page.fm.CompanyTabPage" scope="session"/><%
    companyTabPage.setDelegator(delegator);
    companyTabPage.setSessionInfo(sessionInfo);
    companyTabPage.saveArgs(request);
    if (companyTabPage.getIsFirstVisit()) {
        CompanyInfo.getCompanyInfo(delegator).getFaxControl();
        companyTabPage.setIsFirstVisit(false);
    }
    String tab = request.getParameter("tab");
    if ("main".equals(tab)) {
        companyTabPage.setMode(CompanyTabPage.MAIN_MODE);
    } else if ("fax".equals(tab)) {
        companyTabPage.setMode(CompanyTabPage.FAX_MODE);
    } else if ("password".equals(tab)) {
        companyTabPage.setMode(CompanyTabPage.PASSWORD_MODE);
    } else if ("misc".equals(tab)) {
        companyTabPage.setMode(CompanyTabPage.MISC_MODE);
    }
    String N = "0";
    String YN = String.valueOf(Rule.Y_OR_N);
    String INT = String.valueOf(Rule.INTEGER);
    String[][] fields;
    if (companyTabPage.getFaxMode()) {
        fields = new String[][] {
            {"faxingMethod", "Faxing method", N},
            {"faxCommPort", "Fax modem port", N},
            {"faxDialPrefix", "Dial prefix", N},
            {"faxAttempts", "Attempts", INT},
            {"faxFailNotify", "Notify on failure (e-mail)", N},
            {"faxPurgeDays", "Purge sent faxes after (days)", INT},
            {"passiveFax", "Passive fax (Y/N)", YN},
            {"createCoverPage", "Cover page (Y/N)", YN},
            {"faxWatermarkStaticString", "Watermark text", N}};
    } else if (companyTabPage.getPasswordMode()) {
        fields = new String[][] {
            {"faxServerSmtpHost", "Fax server mail host", N},
            {"faxServerSmtpPort", "Mail port", INT},
            {"faxServerUser", "User", N},
            {"faxServerPassword", "Password", N}};
    } else if (companyTabPage.getMiscMode()) {
        fields = new String[][] {
            {"maxListSize", "Maximum rows in a list", String.valueOf(Rule.INTEGER | Rule.NOT_BLANK)},
            {"watchQueryCount", "Watch query count (Y/N)", YN},
            {"queryCountMax", "Query count maximum", INT},
            {"queryCountDelay", "Query count delay", INT},
            {"logPageView", "Log page views (Y/N)", YN},
            {"logLogin", "Log logins (Y/N)", YN},
            {"emailErrors", "E-mail errors (Y/N)", YN},
            {"monitorSessions", "Monitor sessions (Y/N)", YN},
            {"compressReports", "Compress reports (Y/N)", YN},
            {"usePrintQueue", "Use print queue (Y/N)", YN},
            {"lprCommand", "Print command", N},
            {"emailServerId", "E-mail server", N},
            {"cygwinRoot", "Cygwin root", N},
            {"cartPurge", "Purge abandoned store carts (Y/N)", YN},
            {"ediNotify", "EDI notices to (e-mail)", N}};
    } else {
        fields = new String[][] {
            {"companyName", "Company name", String.valueOf(Rule.NOT_BLANK)},
            {"name2", "Name 2", N},
            {"address1", "Address", N},
            {"address2", "Address 2", N},
            {"city", "City", N},
            {"state", "State", N},
            {"zip", "Zip", N},
            {"phone", "Phone", N},
            {"fax", "Fax", N},
            {"emailContact", "Contact e-mail", N},
            {"defaultDivision", "Default division", N},
            {"mixCase", "Mixed case codes (Y/N)", YN},
            {"customerCodeMethod", "Customer code method (M numeric, A prefix and number)", N, "M,A"},
            {"dailyBookingReportRequired", "Booking report required before invoice update (Y/N)", YN}};
    }
    Map pk = new HashMap();
    pk.put("recnum", Long.valueOf(1));
    GenericValue company = delegator.findByPrimaryKey("CompanyInfo", pk);
    FeedBack feedBack = new FeedBack();
    String info = null;
    String action = request.getParameter("action");
    if ("save".equals(action) && company != null) {
        Rule rule = new Rule(delegator);
        rule.setTableName("CompanyInfo");
        Map values = new HashMap();
        for (int i = 0; i < fields.length; i++) {
            rule.check(fields[i][0], feedBack, values, request, Integer.parseInt(fields[i][2]));
            if (fields[i].length > 3 && !"".equals(values.get(fields[i][0])) && !com.fenvovex.util.OptionListUtil.makeList(fields[i][3])
                    .contains(Collections.singletonMap("key", values.get(fields[i][0])))) {
                feedBack.addKeyedMessage(fields[i][0], new FeedBackMessage(rule.getMessageTableName() + ".error.invalid." + fields[i][0], FeedBackMessage.ERROR, request.getParameter(fields[i][0])));
            }
        }
        String division = request.getParameter("defaultDivision");
        if (companyTabPage.getMainMode() && division != null && division.trim().length() > 0) {
            rule.checkValidPrimaryKey(feedBack, request, new HashMap(), "Division", "divisionCode", "defaultDivision",
                    com.fenvovex.util.DatabaseUtil.getDatabaseUtil(delegator).upShift);
        }
        if ("".equals(values.get("faxServerPassword"))) {
            // a blank password keeps the one on file
            values.remove("faxServerPassword");
        }
        if (!feedBack.getHasErrors()) {
            for (Iterator it = new ArrayList(values.keySet()).iterator(); it.hasNext(); ) {
                String field = (String) it.next();
                if ("".equals(values.get(field)) && ("maxListSize".equals(field) || "queryCountMax".equals(field) || "queryCountDelay".equals(field))) {
                    values.put(field, null);
                }
            }
            company.setNonPKFields(values);
            company.store();
            info = "Saved.";
        }
    }
    String self = request.getContextPath() + request.getServletPath();
    String[][] tabs = {{"main", "Company", String.valueOf(companyTabPage.getMainMode())}, {"fax", "Fax", String.valueOf(companyTabPage.getFaxMode())},
            {"password", "Fax server login", String.valueOf(companyTabPage.getPasswordMode())}, {"misc", "Miscellaneous", String.valueOf(companyTabPage.getMiscMode())}};
%><%@ include file="/WEB-INF/jspf/header.jspf" %>
<h1><%= h(pageTitle) %></h1>
<p><a href="<%= h(request.getContextPath()) %>/menu.jsp">Menu</a></p>
<p class="tabs"><% for (int i = 0; i < tabs.length; i++) { %><%= i > 0 ? " | " : "" %><% if ("true".equals(tabs[i][2])) { %><b><%= h(tabs[i][1]) %></b><% } else { %><a id="tab-<%= h(tabs[i][0]) %>" href="<%= h(self) %>?tab=<%= h(tabs[i][0]) %>"><%= h(tabs[i][1]) %></a><% } %><% } %></p>
<% if (info != null) { %><p class="info" id="info"><%= h(info) %></p><% } %>
<% if (feedBack.getHasErrors()) { %>
<ul class="error" id="errors">
<%   for (Iterator it = feedBack.getKeyedMessages().entrySet().iterator(); it.hasNext(); ) {
         Map.Entry e = (Map.Entry) it.next(); FeedBackMessage m = (FeedBackMessage) e.getValue(); %>
  <li><%= h(e.getKey()) %>: <%= h(com.fenvovex.util.LocalizationUtils.getLocalizationUtils(delegator).getMessage(m.getMessageKey(), new Object[] {m.getArgZero(), m.getArgOne(), m.getArgTwo(), m.getArgThree()})) %></li>
<%   } %>
</ul>
<% } %>
<form method="post" action="<%= h(self) %>" id="companyForm">
  <table class="form">
<% for (int i = 0; i < fields.length; i++) {
       String f = fields[i][0];
       String v = "";
       if ("save".equals(action) && feedBack.getHasErrors() && request.getParameter(f) != null && !"faxServerPassword".equals(f)) {
           v = request.getParameter(f);
       } else if (company != null && company.get(f) != null && !"faxServerPassword".equals(f)) {
           v = company.get(f).toString().trim();
       } %>
    <tr><td><label for="<%= h(f) %>"><%= h(fields[i][1]) %></label></td>
        <td><% if ("emailServerId".equals(f)) { %><select id="emailServerId" name="emailServerId"><option value=""></option>
<%         for (Iterator o = com.fenvovex.util.OptionListUtil.getOptionList("mailServer", delegator).iterator(); o.hasNext(); ) {
               Map option = (Map) o.next(); %><option value="<%= h(option.get("value")) %>"<%= v.equals(option.get("value")) ? " selected" : "" %>><%= h(option.get("value")) %> (<%= h(option.get("optionString")) %>)</option><% } %></select>
<%     } else { %><input type="<%= "faxServerPassword".equals(f) ? "password" : "text" %>" id="<%= h(f) %>" name="<%= h(f) %>" value="<%= h(v) %>"><% } %></td></tr>
<% } %>
    <tr><td></td><td><button type="submit" name="action" value="save">Save</button></td></tr>
  </table>
</form>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
