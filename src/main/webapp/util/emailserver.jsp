<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="true"
    import="java.util.*,
            org.ofbiz.entity.*,
            com.fenvovex.page.Maint,
            com.fenvovex.rules.Rule,
            com.fenvovex.util.FeedBack,
            com.fenvovex.util.FeedBackMessage,
            com.fenvovex.util.SessionInfo" %><%--
  E-mail servers, a page.Maint on table EmailServer: the SMTP host, port, login and connection type
  (N none, or TLS / SSL) that CompanyInfo.getEmailServerSettings hands to the sendMail service for
  the server named by the operator's or the company's emailServerId (the first server when none is
  named). No report.
--%><%!
    FeedBackMessage deleteCheck(GenericValue v) {
        return null;
    }
%><%
    String pageTitle = "E-mail Servers";
    SessionInfo sessionInfo = (SessionInfo) session.getAttribute("sessionInfo");
    if (sessionInfo == null || sessionInfo.getOperator() == null) {
        response.sendRedirect(request.getContextPath() + "/login.jsp");
        return;
    }
    GenericDelegator delegator = (GenericDelegator) application.getAttribute("delegator");
%><jsp:useBean id="emailServerMaint" class="com.fenvovex.page.Maint" scope="session"/><%
    emailServerMaint.setDelegator(delegator);
    emailServerMaint.setSessionInfo(sessionInfo);
    emailServerMaint.saveArgs(request);
    emailServerMaint.setTableName("EmailServer");

    Maint maint = emailServerMaint;
    String beanId = "emailServerMaint";
    String entityName = "EmailServer";
    Rule rule = new Rule(delegator);
    rule.setTableName("EmailServer");
    String[] keyFields = {"emailServerId"};
    String[][] editFields = {
        {"emailServerId", "Server id", String.valueOf(Rule.NOT_BLANK)},
        {"smtpHost", "SMTP host", String.valueOf(Rule.NOT_BLANK)},
        {"smtpPort", "Port", String.valueOf(Rule.INTEGER)},
        {"authenticationUser", "User", "0"},
        {"authenticationPassword", "Password", "0"},
        {"secureConnectionType", "Secure connection (N, TLS, SSL)", "0"}};
    String[][] queryFields = {{"emailServerId", "Server id"}, {"smtpHost", "SMTP host"}};
    String[][] sortOptions = {{"emailServerId", "Server id"}, {"smtpHost", "SMTP host"}};
    List orderBy = new ArrayList();
    orderBy.add("smtpHost".equals(request.getParameter("sort")) ? "smtpHost" : "emailServerId");
    FeedBack feedBack = new FeedBack();
    String queryExtraHtml = null;
    Map newValues = null;
    List resultFields = Arrays.asList(new String[] {"emailServerId", "smtpHost", "smtpPort", "authenticationUser", "secureConnectionType"});
    String reportBeanId = null;
    boolean hasReport = false;
%><%@ include file="/WEB-INF/jspf/fm/maint.jspf" %><%@ include file="/WEB-INF/jspf/header.jspf" %>
<%@ include file="/WEB-INF/jspf/fm/maintview.jspf" %>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
