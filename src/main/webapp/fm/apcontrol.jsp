<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="true"
    import="java.util.*,
            org.ofbiz.entity.*,
            com.fenvovex.rules.CompanyInfo,
            com.fenvovex.rules.Rule,
            com.fenvovex.util.FeedBack,
            com.fenvovex.util.FeedBackMessage,
            com.fenvovex.util.SessionInfo" %><%--
  A/P control (cf0170): the payables settings of the company record that CompanyInfo reads (next
  voucher number, A/P voucher account, check reconciliation, stop at division in entry, daily and
  monthly check register and expense distribution register numbers). Form and save in
  WEB-INF/jspf/fm/companyrecord.jspf.
--%><%
    String pageTitle = "A/P Control";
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
        {"nextVoucherNumber", "Next voucher number", N},
        {"accountsPayableVoucher", "A/P voucher account", N},
        {"checkReconciliation", "Check reconciliation (Y/N)", YN},
        {"stopAtApDivision", "Stop at division in entry (Y/N)", YN},
        {"dailyApCheckRegister", "Daily check register number", N},
        {"monthlyCheckRegister", "Monthly check register number", N},
        {"dailyExpenseDistributionRegister", "Expense distribution register number", N}};
    String[][] validKeys = null;
%><%@ include file="/WEB-INF/jspf/fm/companyrecord.jspf" %>
