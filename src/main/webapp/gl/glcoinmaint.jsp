<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="true"
    import="java.util.List,
            org.ofbiz.entity.GenericDelegator,
            com.fenvovex.util.SessionInfo,
            com.fenvovex.util.SunbeltMap" %><%--
  GL company settings (gl0060), page bean gl.GlCoinMaintPage: the current period and fiscal year,
  the number of periods, retention, suspense and retained-earnings accounts, and the begin and end
  dates of every period of the past, current and next fiscal year (kept in CompanyInfo).
  The bean reads the settings when its delegator is set, so a visit without an action makes it anew.
    action=save  numGlAcctPds, currentGlAcctPd, currentGlFiscalYear, glRetentionPeriod,
                 suspenseAcctGlCode, retainedEarningsGlCode, lastSeqJournalNum and, for period n,
                 pastBeginDate_n, pastEndDate_n, currentBeginDate_n, currentEndDate_n,
                 futureBeginDate_n, futureEndDate_n (yyyy-mm-dd): saveCoinRecords()
--%><%
    String pageTitle = "GL Company Settings";
    SessionInfo sessionInfo = (SessionInfo) session.getAttribute("sessionInfo");
    if (sessionInfo == null || sessionInfo.getOperator() == null) {
        response.sendRedirect(request.getContextPath() + "/login.jsp");
        return;
    }
    GenericDelegator delegator = (GenericDelegator) application.getAttribute("delegator");
    String action = request.getParameter("action");
    if (action == null) {
        session.removeAttribute("glCoinMaint");
    }
%><jsp:useBean id="glCoinMaint" class="com.fenvovex.page.gl.GlCoinMaintPage" scope="session"><%
    glCoinMaint.setDelegator(delegator);
%></jsp:useBean><%
    glCoinMaint.setSessionInfo(sessionInfo);
    glCoinMaint.saveArgs(request);

    String[] dateFields = {"pastBeginDate", "pastEndDate", "currentBeginDate", "currentEndDate", "futureBeginDate", "futureEndDate"};
    String error = null;
    String info = null;

    if ("save".equals(action)) {
        int numGlAcctPds = 0, currentGlAcctPd = 0, currentGlFiscalYear = 0, glRetentionPeriod = 0;
        try {
            numGlAcctPds = Integer.parseInt(request.getParameter("numGlAcctPds").trim());
            currentGlAcctPd = Integer.parseInt(request.getParameter("currentGlAcctPd").trim());
            currentGlFiscalYear = Integer.parseInt(request.getParameter("currentGlFiscalYear").trim());
            glRetentionPeriod = Integer.parseInt(request.getParameter("glRetentionPeriod").trim());
        } catch (Exception e) {
            error = "The periods, the fiscal year and the retention must be numbers.";
        }
        if (error == null && (numGlAcctPds < 1 || numGlAcctPds > 13 || currentGlAcctPd < 1 || currentGlAcctPd > numGlAcctPds)) {
            error = "The current period must be between 1 and the number of periods (at most 13).";
        }
        List dates = glCoinMaint.getGlFiscalDates();
        for (int i = 0; error == null && i < dates.size(); i++) {
            for (int f = 0; f < dateFields.length; f++) {
                String value = request.getParameter(dateFields[f] + "_" + (i + 1));
                if (value == null) {
                    continue;
                }
                try {
                    java.sql.Date.valueOf(value.trim());
                } catch (IllegalArgumentException e) {
                    error = "Period " + (i + 1) + ": " + value + " is not a date (yyyy-mm-dd).";
                    break;
                }
            }
        }
        if (error == null) {
            glCoinMaint.setNumGlAcctPds(numGlAcctPds);
            glCoinMaint.setCurrentGlAcctPd(currentGlAcctPd);
            glCoinMaint.setCurrentGlFiscalYear(currentGlFiscalYear);
            glCoinMaint.setGlRetentionPeriod(glRetentionPeriod);
            if (request.getParameter("suspenseAcctGlCode") != null) {
                glCoinMaint.setSuspenseAcctGlCode(request.getParameter("suspenseAcctGlCode").trim().toUpperCase());
            }
            if (request.getParameter("retainedEarningsGlCode") != null) {
                glCoinMaint.setRetainedEarningsGlCode(request.getParameter("retainedEarningsGlCode").trim().toUpperCase());
            }
            if (request.getParameter("lastSeqJournalNum") != null) {
                glCoinMaint.setLastSeqJournalNum(request.getParameter("lastSeqJournalNum").trim());
            }
            for (int i = 0; i < dates.size(); i++) {
                SunbeltMap m = (SunbeltMap) dates.get(i);
                for (int f = 0; f < dateFields.length; f++) {
                    String value = request.getParameter(dateFields[f] + "_" + (i + 1));
                    if (value != null) {
                        m.put(dateFields[f], value.trim());
                    }
                }
            }
            glCoinMaint.saveCoinRecords();
            info = "Settings saved.";
        }
    }
%><%@ include file="/WEB-INF/jspf/header.jspf" %>
<h1>GL Company Settings</h1>
<p><a href="<%= h(request.getContextPath()) %>/menu.jsp">Menu</a></p>
<% if (error != null) { %><p class="error" id="error"><%= h(error) %></p><% } %>
<% if (info != null) { %><p class="info" id="info"><%= h(info) %></p><% } %>
<form method="post" action="glcoinmaint.jsp">
  <input type="hidden" name="action" value="save">
  <table class="form">
    <tr><td>Number of periods</td><td><input type="text" name="numGlAcctPds" value="<%= glCoinMaint.getNumGlAcctPds() %>"></td></tr>
    <tr><td>Current period</td><td><input type="text" name="currentGlAcctPd" value="<%= glCoinMaint.getCurrentGlAcctPd() %>"></td></tr>
    <tr><td>Current fiscal year</td><td><input type="text" name="currentGlFiscalYear" value="<%= glCoinMaint.getCurrentGlFiscalYear() %>"></td></tr>
    <tr><td>Retention periods</td><td><input type="text" name="glRetentionPeriod" value="<%= glCoinMaint.getGlRetentionPeriod() %>"></td></tr>
    <tr><td>Suspense account</td><td><input type="text" name="suspenseAcctGlCode" value="<%= h(glCoinMaint.getSuspenseAcctGlCode()) %>"></td></tr>
    <tr><td>Retained earnings account</td><td><input type="text" name="retainedEarningsGlCode" value="<%= h(glCoinMaint.getRetainedEarningsGlCode()) %>"></td></tr>
    <tr><td>Last sequential journal number</td><td><input type="text" name="lastSeqJournalNum" value="<%= h(glCoinMaint.getLastSeqJournalNum()) %>"></td></tr>
  </table>
  <table class="results" id="periods" border="1" cellspacing="0" cellpadding="3">
  <tr><th>Period</th><th>Past year begin</th><th>Past year end</th><th>Current year begin</th><th>Current year end</th><th>Next year begin</th><th>Next year end</th></tr>
<% for (int i = 0; i < glCoinMaint.getGlFiscalDates().size(); i++) {
       SunbeltMap m = (SunbeltMap) glCoinMaint.getGlFiscalDates().get(i); %>
  <tr><td><%= i + 1 %></td>
<%     for (int f = 0; f < dateFields.length; f++) { %>
    <td><input type="text" size="10" name="<%= dateFields[f] %>_<%= i + 1 %>" value="<%= h(m.get(dateFields[f])) %>"></td>
<%     } %>
  </tr>
<% } %>
  </table>
  <input type="submit" value="Save">
</form>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
