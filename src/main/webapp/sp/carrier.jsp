<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="true"
    import="java.util.*,
            org.ofbiz.entity.*,
            com.fenvovex.page.Maint,
            com.fenvovex.page.sp.CarrierPage,
            com.fenvovex.rules.Rule,
            com.fenvovex.util.FeedBack,
            com.fenvovex.util.FeedBackMessage,
            com.fenvovex.util.SessionInfo" %><%--
  Carrier master (web-only UPS), a page.sp.CarrierPage (a page.Maint on table Carrier): the
  shipping carriers with their name, rate type, printer, signature option and whether shipping is
  automated. No report.
--%><%!
    FeedBackMessage deleteCheck(GenericValue v) throws GenericEntityException {
        return null;
    }
%><%
    String pageTitle = "Carrier Master";
    SessionInfo sessionInfo = (SessionInfo) session.getAttribute("sessionInfo");
    if (sessionInfo == null || sessionInfo.getOperator() == null) {
        response.sendRedirect(request.getContextPath() + "/login.jsp");
        return;
    }
    GenericDelegator delegator = (GenericDelegator) application.getAttribute("delegator");
%><jsp:useBean id="carrierMaint" class="com.fenvovex.page.sp.CarrierPage" scope="session"/><%
    carrierMaint.setDelegator(delegator);
    carrierMaint.setSessionInfo(sessionInfo);
    carrierMaint.saveArgs(request);

    Maint maint = carrierMaint;
    String beanId = "carrierMaint";
    String entityName = "Carrier";
    Rule rule = new Rule("Carrier", delegator);
    String[] keyFields = {"carrierCode"};
    String[][] editFields = {
        {"carrierCode", "Carrier code", String.valueOf(Rule.NOT_BLANK)},
        {"name", "Name", String.valueOf(Rule.NOT_BLANK)},
        {"rateTypeCode", "Rate type", "0"},
        {"printerCode", "Label printer", "0"},
        {"signatureOption", "Signature option", "0"},
        {"automated", "Automated (Y/N)", String.valueOf(Rule.Y_OR_N)}};
    String[][] queryFields = {{"carrierCode", "Carrier code"}, {"name", "Name"}};
    String[][] sortOptions = {{"carrierCode", "Code"}, {"name", "Name"}};
    String sort = request.getParameter("sort");
    List orderBy = null;
    if (sort != null && sort.length() > 0) {
        orderBy = carrierMaint.getOrderByList(sort.equals("name") ? "name" : "carrierCode");
    }
    FeedBack feedBack = new FeedBack();
    String queryExtraHtml = null;
    Map newValues = null;
    List resultFields = Arrays.asList(new String[] {"carrierCode", "name", "rateTypeCode", "printerCode", "signatureOption", "automated"});
    String reportBeanId = null;
    boolean hasReport = false;
%><%@ include file="/WEB-INF/jspf/fm/maint.jspf" %><%
    if (carrierMaint.getIsUpdateMode() && carrierMaint.getCurrentValue() != null) {
        carrierMaint.setCarrier(carrierMaint.getCurrentValue().getString("carrierCode"));
        carrierMaint.setCurrentCarrierCode(carrierMaint.getCurrentValue().getString("carrierCode"));
    } else if (carrierMaint.getIsListMode()) {
        carrierMaint.setPageMode(CarrierPage.CARRIER_LIST_MODE);
    } else if ("cancel".equals(action)) {
        carrierMaint.clearCarrier();
    }
%><%@ include file="/WEB-INF/jspf/header.jspf" %>
<%@ include file="/WEB-INF/jspf/fm/maintview.jspf" %>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
