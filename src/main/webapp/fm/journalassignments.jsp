<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="true"
    import="java.util.*,
            org.ofbiz.entity.*,
            com.fenvovex.rules.CompanyInfo,
            com.fenvovex.rules.Rule,
            com.fenvovex.util.FeedBack,
            com.fenvovex.util.FeedBackMessage,
            com.fenvovex.util.SessionInfo" %><%--
  Journal assignments (cf0100): the GL journals of the company record that the registers post to
  (stock transactions, cash receipts, invoice register, check register, expense distribution,
  finance charges). A journal entered must be on file in GlJournal. Form and save in
  WEB-INF/jspf/fm/companyrecord.jspf.
--%><%
    String pageTitle = "Journal Assignments";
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
        {"stockTransactionsJournalId", "Stock transactions journal", N},
        {"cashReceiptJournalId", "Cash receipts journal", N},
        {"invoiceRegisterJournalId", "Invoice register journal", N},
        {"checkRegisterJournal", "Check register journal", N},
        {"expenseDistributionJournal", "Expense distribution journal", N},
        {"financeChargeJournalId", "Finance charge journal", N}};
    String[][] validKeys = {
        {"stockTransactionsJournalId", "GlJournal", "journalCode"}, {"cashReceiptJournalId", "GlJournal", "journalCode"},
        {"invoiceRegisterJournalId", "GlJournal", "journalCode"}, {"checkRegisterJournal", "GlJournal", "journalCode"},
        {"expenseDistributionJournal", "GlJournal", "journalCode"}, {"financeChargeJournalId", "GlJournal", "journalCode"}};
%><%@ include file="/WEB-INF/jspf/fm/companyrecord.jspf" %>
