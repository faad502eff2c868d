<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="true"
    import="java.util.*,
            org.ofbiz.entity.*,
            com.fenvovex.rules.CompanyInfo,
            com.fenvovex.rules.Rule,
            com.fenvovex.util.FeedBack,
            com.fenvovex.util.FeedBackMessage,
            com.fenvovex.util.SessionInfo" %><%--
  Sales order options (cf0090): the order entry settings of the company record that CompanyInfo
  reads (printing from entry and maintenance, back orders, drop ships, cursor stops, default
  document type and ship-to, invoice equal to order, shipping more than due, delivery days, quantity for freight,
  invoice and shipper output, will-call and invoice messages, taxable misc charges). Form and save
  in WEB-INF/jspf/fm/companyrecord.jspf.
--%><%
    String pageTitle = "Sales Order Options";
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
        {"defaultSopDocumentType", "Default document type", N},
        {"defaultShipToCode", "Default ship-to", N},
        {"backOrderProcedure", "Back order procedure", N},
        {"commissionMethod", "Commission method", N},
        {"afterItemFieldName", "Field after item", N},
        {"cursorStopAtDivisionInSoe", "Stop at division (Y/N)", YN},
        {"stopAtSalesmanInOrderEntry", "Stop at salesman (Y/N)", YN},
        {"allowShippingPaperPrintFromSoem", "Print shipper from entry (Y/N)", YN},
        {"allowInvoicePrintFromSoe", "Print invoice from entry (Y/N)", YN},
        {"allowInvoicePrintFromSom", "Print invoice from maintenance (Y/N)", YN},
        {"printDropShipItemsOnShippingPapers", "Drop-ship items on shipper (Y/N)", YN},
        {"printReturnAuthorization", "Print return authorization (Y/N)", YN},
        {"invoiceEqualOrder", "Invoice number equals order number (Y/N)", YN},
        {"retainInvoiceNumberWhenReleased", "Keep invoice number when released (Y/N)", YN},
        {"allowShipGreaterThanDue", "Allow shipping more than due (Y/N)", YN},
        {"numberOfDaysForDelivery", "Days for delivery", INT},
        {"quantityForFreight", "Quantity for freight (S or blank: shipped, D: due)", N, "quantityForFreight"},
        {"invoiceOutputPrint", "Invoice printed (Y/N)", YN},
        {"invoiceOutputEmail", "Invoice e-mailed (Y/N)", YN},
        {"invoiceOutputFax", "Invoice faxed (Y/N)", YN},
        {"shipperOutputPrint", "Shipper printed (Y/N)", YN},
        {"shipperOutputEmail", "Shipper e-mailed (Y/N)", YN},
        {"shipperOutputFax", "Shipper faxed (Y/N)", YN},
        {"miscChargeTaxable", "Misc charges taxable (Y/N)", YN},
        {"willCallMessage", "Will-call message", N},
        {"invoiceMessage1", "Invoice message 1", N},
        {"invoiceMessage2", "Invoice message 2", N}};
    String[][] validKeys = null;
%><%@ include file="/WEB-INF/jspf/fm/companyrecord.jspf" %>
