<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="true"
    import="java.util.*,
            org.ofbiz.entity.*,
            com.fenvovex.rules.CompanyInfo,
            com.fenvovex.rules.Rule,
            com.fenvovex.util.FeedBack,
            com.fenvovex.util.FeedBackMessage,
            com.fenvovex.util.SessionInfo" %><%--
  GL account assignments (cf0080): the GL accounts of the company record that CompanyInfo reads
  (suspense, retained earnings, cash, default liability, freight, merchandise sales). An account
  entered must be on file in GeneralLedger. Form and save in WEB-INF/jspf/fm/companyrecord.jspf.
--%><%
    String pageTitle = "GL Account Assignments";
    SessionInfo sessionInfo = (SessionInfo) session.getAttribute("sessionInfo");
    if (sessionInfo == null || sessionInfo.getOperator() == null) {
        response.sendRedirect(request.getContextPath() + "/login.jsp");
        return;
    }
    GenericDelegator delegator = (GenericDelegator) application.getAttribute("delegator");
    String recordEntity = "CompanyInfo";
    String N = "0";
    String YN = String.valueOf(Rule.Y_OR_N);
    String INT = String.valueOf(Rule.INTEGER);
    String[][] fields = {
        {"suspenseGlCode", "Suspense account", N},
        {"retainedEarningsGlCode", "Retained earnings account", N},
        {"cashAccount", "Cash account", N},
        {"defaultLiabilityAccount", "Default liability account", N},
        {"freightAccount", "Freight account", N},
        {"merchandiseSales", "Merchandise sales account", N}};
    String[][] validKeys = {
        {"suspenseGlCode", "GeneralLedger", "glCode"}, {"retainedEarningsGlCode", "GeneralLedger", "glCode"},
        {"cashAccount", "GeneralLedger", "glCode"}, {"defaultLiabilityAccount", "GeneralLedger", "glCode"},
        {"freightAccount", "GeneralLedger", "glCode"}, {"merchandiseSales", "GeneralLedger", "glCode"}};
%><%@ include file="/WEB-INF/jspf/fm/companyrecord.jspf" %>
