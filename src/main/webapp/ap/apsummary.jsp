<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="true"
    import="java.util.List,
            org.ofbiz.base.util.UtilMisc,
            org.ofbiz.entity.GenericDelegator,
            com.fenvovex.page.ap.ApAgingPage,
            com.fenvovex.util.SessionInfo" %><%--
  A/P summary (apsum), on the session bean "apSummary" (page.ap.ApAgingPage): every A/P open item
  summarized by division into the current/30/60/90/120 balances with their percentages
  (setSummaryReport), aged as of the business date, with the summary report (reportOption S).
--%><%
    String pageTitle = "A/P Summary";
    SessionInfo sessionInfo = (SessionInfo) session.getAttribute("sessionInfo");
    if (sessionInfo == null || sessionInfo.getOperator() == null) {
        response.sendRedirect(request.getContextPath() + "/login.jsp");
        return;
    }
    GenericDelegator delegator = (GenericDelegator) application.getAttribute("delegator");
%><jsp:useBean id="apSummary" class="com.fenvovex.page.ap.ApAgingPage" scope="session"/><%
    apSummary.setDelegator(delegator);
    apSummary.setSessionInfo(sessionInfo);
    apSummary.saveArgs(request);
    apSummary.setReportOption("S");
    apSummary.setDetailReport(false);
    apSummary.setSummaryReport();
    apSummary.setMode(ApAgingPage.RESULTS_MODE);
    apSummary.setReportFile();
    List resultRows = apSummary.getCurrentList();
    List resultFields = UtilMisc.toList("divisionCode", "divisionName", "balance", "currentBalance", "balance30Days", "balance60Days");
    resultFields.addAll(UtilMisc.toList("balance90Days", "balance120Days", "percent"));
    String reportBeanId = "apSummary";
%><%@ include file="/WEB-INF/jspf/header.jspf" %>
<h1>A/P Summary</h1>
<p><a href="<%= h(request.getContextPath()) %>/menu.jsp">Menu</a></p>
<p>Aged as of the business date <span id="businessDate"><%= h(apSummary.getCompanyInfo().getBusinessDate()) %></span>.</p>
<%@ include file="/WEB-INF/jspf/results.jspf" %>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
