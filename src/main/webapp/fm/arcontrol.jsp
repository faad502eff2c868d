<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="true"
    import="java.util.*,
            org.ofbiz.entity.*,
            com.fenvovex.rules.CompanyInfo,
            com.fenvovex.rules.Rule,
            com.fenvovex.util.FeedBack,
            com.fenvovex.util.FeedBackMessage,
            com.fenvovex.util.SessionInfo" %><%--
  A/R control (cf0060): the receivables settings of the company record that CompanyInfo reads
  (aging method and columns, finance charge minimums, credit limit check, dunning and terms
  messages, the terms of the aging columns, the internal customer). Terms and customer entered must
  be on file. Form and save in WEB-INF/jspf/fm/companyrecord.jspf.
--%><%
    String pageTitle = "A/R Control";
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
    String AMT = String.valueOf(Rule.POSITIVE_OR_ZERO_DECIMAL);
    String[][] fields = {
        {"arAgingMethod", "Aging method", N},
        {"arDaysControl1", "Aging column 1 days", INT},
        {"arDaysControl2", "Aging column 2 days", INT},
        {"arDaysControl3", "Aging column 3 days", INT},
        {"arDaysControl4", "Aging column 4 days", INT},
        {"arControl1", "Aging column 1 control", N},
        {"arControl2", "Aging column 2 control", N},
        {"arControl3", "Aging column 3 control", N},
        {"arControl4", "Aging column 4 control", N},
        {"minimumFinanceCharge", "Minimum finance charge", AMT},
        {"minimumControlAmount", "Minimum balance charged", AMT},
        {"creditLimitCheck", "Credit limit check", N},
        {"printFinanceChargeMessage", "Print finance charge message (Y/N)", YN},
        {"termsMessageFlag", "Print terms messages (Y/N)", YN},
        {"termsCodeOne", "Terms 1", N},
        {"termsCodeTwo", "Terms 2", N},
        {"termsCodeThree", "Terms 3", N},
        {"termsCodeFour", "Terms 4", N},
        {"termsMessageOne", "Terms message 1", N},
        {"termsMessageTwo", "Terms message 2", N},
        {"dunningCurrentMessageOne", "Current dunning message 1", N},
        {"dunningCurrentMessageTwo", "Current dunning message 2", N},
        {"dunning30MessageOne", "30 days dunning message 1", N},
        {"dunning30MessageTwo", "30 days dunning message 2", N},
        {"dunning60MessageOne", "60 days dunning message 1", N},
        {"dunning60MessageTwo", "60 days dunning message 2", N},
        {"dunning120MessageOne", "120 days dunning message 1", N},
        {"dunning120MessageTwo", "120 days dunning message 2", N},
        {"internalCustomerCode", "Internal customer", N}};
    String[][] validKeys = {
        {"termsCodeOne", "Terms", "termsCode"}, {"termsCodeTwo", "Terms", "termsCode"},
        {"termsCodeThree", "Terms", "termsCode"}, {"termsCodeFour", "Terms", "termsCode"},
        {"internalCustomerCode", "Customer", "customerCode"}};
%><%@ include file="/WEB-INF/jspf/fm/companyrecord.jspf" %>
