<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="true"
    import="java.util.*,
            org.ofbiz.entity.*,
            com.fenvovex.rules.CompanyInfo,
            com.fenvovex.rules.Rule,
            com.fenvovex.util.FeedBack,
            com.fenvovex.util.FeedBackMessage,
            com.fenvovex.util.SessionInfo" %><%--
  Process selection (cf0070): the processing switches of the company record that CompanyInfo
  reads (batch update and sequencing, A/R GL interface and sales posting, cost of goods sold
  posting, on-hand adjustments to GL, GL on receiving, billings, monthly stock register, PO
  register, print date type). Form and save in WEB-INF/jspf/fm/companyrecord.jspf.
--%><%
    String pageTitle = "Process Selection";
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
        {"batchUpdateFlag", "Batch update (Y/N)", YN},
        {"batchSequencing", "Batch sequencing (Y/N)", YN},
        {"arGlInterface", "A/R GL interface (N, D, M)", N, "arGlInterface"},
        {"arPostSalesWorD", "Post sales (W weekly / D daily)", N},
        {"postCostOfGoodsSoldWorD", "Post cost of goods sold (W/D)", N},
        {"onHandAdjAffectGL", "On-hand adjustments post to GL (Y/N)", YN},
        {"glTransactionReceiving", "GL transaction on receiving (Y/N)", YN},
        {"billings", "Billings (Y/N)", YN},
        {"monthlyStockRegisterFlag", "Monthly stock register (Y/N)", YN},
        {"poRegisterRequired", "PO register required (Y/N)", YN},
        {"printDateType", "Print date type", N}};
    String[][] validKeys = null;
%><%@ include file="/WEB-INF/jspf/fm/companyrecord.jspf" %>
