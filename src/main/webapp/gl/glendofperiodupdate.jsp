<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="true"
    import="java.util.ArrayList,
            java.util.List,
            org.ofbiz.entity.GenericDelegator,
            org.ofbiz.service.GenericDispatcher,
            com.fenvovex.page.gl.EndOfPeriodUpdatePage,
            com.fenvovex.util.SessionInfo" %><%--
  GL end of period / end of year (gl9010), page bean gl.EndOfPeriodUpdatePage. The bean reads the
  current period and year from CompanyInfo when its delegator is set, so every visit sets it again.
    action=period  doEndOfPeriodUpdate (service glProcessingService.endOfPeriodService): the period
                   moves on when no GlWork or GlTransfer entry of the period is waiting and no
                   required journal is without activity; the suspense report follows. The last
                   period of the year (numAccountingPeriods) is closed by the year close.
    action=year    doEndOfYearUpdate (service glProcessingService.endOfYearService)
--%><%
    String pageTitle = "GL End of Period";
    SessionInfo sessionInfo = (SessionInfo) session.getAttribute("sessionInfo");
    if (sessionInfo == null || sessionInfo.getOperator() == null) {
        response.sendRedirect(request.getContextPath() + "/login.jsp");
        return;
    }
    GenericDelegator delegator = (GenericDelegator) application.getAttribute("delegator");
    GenericDispatcher dispatcher = (GenericDispatcher) application.getAttribute("dispatcher");
%><jsp:useBean id="glEndOfPeriod" class="com.fenvovex.page.gl.EndOfPeriodUpdatePage" scope="session"/><%
    glEndOfPeriod.setDelegator(delegator);
    glEndOfPeriod.setSessionInfo(sessionInfo);
    glEndOfPeriod.saveArgs(request);

    String action = request.getParameter("action");
    List problems = new ArrayList();
    String info = null;
    List resultRows = null;
    List resultFields = new ArrayList();
    String reportBeanId = null;

    if ("period".equals(action) && Integer.parseInt(glEndOfPeriod.getCurrentAccountingPeriod()) >= glEndOfPeriod.getNumAccountingPeriods()) {
        // the last period of the year is closed by the year close
        problems.add("Period " + glEndOfPeriod.getCurrentAccountingPeriod() + " is the last of " + glEndOfPeriod.getNumAccountingPeriods()
                + " periods: close the fiscal year instead.");
    } else if ("period".equals(action) || "year".equals(action)) {
        if (glEndOfPeriod.areGlWorkTransactionsUnprocessed()) {
            problems.add("There are journal entries of this period (or an earlier year) not posted yet.");
        }
        if (glEndOfPeriod.areGlTransferTransactionsUnprocessed()) {
            problems.add("There are external journal entries of this period (or an earlier year) not updated yet.");
        }
        if (glEndOfPeriod.areJournalsUnupdated()) {
            problems.add("A required journal has no activity and no posting.");
        }
        if (problems.isEmpty()) {
            String closed = glEndOfPeriod.getCurrentFiscalYear() + "/" + glEndOfPeriod.getCurrentAccountingPeriod();
            if ("period".equals(action)) {
                glEndOfPeriod.doEndOfPeriodUpdate(dispatcher);
            } else {
                glEndOfPeriod.doEndOfYearUpdate(dispatcher);
            }
            if (glEndOfPeriod.getCurrentPhaseStatus() == EndOfPeriodUpdatePage.END_OF_PERIOD_STATUS_OK) {
                glEndOfPeriod.setActionCompleted(true);
                resultRows = glEndOfPeriod.getCurrentList();
                resultFields.add("glCode");
                resultFields.add("journalCode");
                resultFields.add("seqJournalId");
                resultFields.add("reference");
                resultFields.add("amount");
                reportBeanId = "glEndOfPeriod";
                String reportTitle = (String) glEndOfPeriod.getReportParameters().get("titleRange");
                // the page now reads the new period
                glEndOfPeriod.init();
                info = ("period".equals(action) ? "Period " : "Year ") + closed + " closed; the current period is now "
                        + glEndOfPeriod.getCurrentFiscalYear() + "/" + glEndOfPeriod.getCurrentAccountingPeriod() + ".";
                glEndOfPeriod.addParameter("titleRange", reportTitle);
            } else {
                problems.add("The update was refused.");
            }
        }
    }
%><%@ include file="/WEB-INF/jspf/header.jspf" %>
<h1>GL End of Period</h1>
<p><a href="<%= h(request.getContextPath()) %>/menu.jsp">Menu</a></p>
<% for (int i = 0; i < problems.size(); i++) { %><p class="error"><%= h(problems.get(i)) %></p><% } %>
<% if (info != null) { %><p class="info" id="info"><%= h(info) %></p><% } %>
<p>Current fiscal year <span id="fiscalYear"><%= h(glEndOfPeriod.getCurrentFiscalYear()) %></span>,
period <span id="period"><%= h(glEndOfPeriod.getCurrentAccountingPeriod()) %></span>
of <%= glEndOfPeriod.getNumAccountingPeriods() %>.
Suspense account <%= h(glEndOfPeriod.getSuspenseGlCode()) %>, retained earnings account <%= h(glEndOfPeriod.getRetainedEarningsGlCode()) %>.</p>
<form method="post" action="glendofperiodupdate.jsp"><input type="hidden" name="action" value="period"><input type="submit" value="Close the period"></form>
<form method="post" action="glendofperiodupdate.jsp"><input type="hidden" name="action" value="year"><input type="submit" value="Close the fiscal year"></form>
<% if (resultRows != null) { %>
<h2>Suspense account entries</h2>
<%@ include file="/WEB-INF/jspf/results.jspf" %>
<% } %>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
