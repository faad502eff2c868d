<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="true"
    import="java.util.*,
            org.ofbiz.entity.*,
            com.fenvovex.page.Maint,
            com.fenvovex.rules.Rule,
            com.fenvovex.util.FeedBack,
            com.fenvovex.util.FeedBackMessage,
            com.fenvovex.util.SessionInfo" %><%--
  Warehouse carrier master (ups110), a page.sp.WarehouseCarrierPage (a page.Maint on table
  WarehouseCarrier): per warehouse and carrier the shipper and account numbers, the carrier's
  access codes, the charges (COD, AOD, call tag, per package, freight markup), the insurance
  settings, the label printer and the next pickup number. No report.
--%><%!
    FeedBackMessage deleteCheck(GenericValue v) throws GenericEntityException {
        return null;
    }
%><%
    String pageTitle = "Warehouse Carrier Master";
    SessionInfo sessionInfo = (SessionInfo) session.getAttribute("sessionInfo");
    if (sessionInfo == null || sessionInfo.getOperator() == null) {
        response.sendRedirect(request.getContextPath() + "/login.jsp");
        return;
    }
    GenericDelegator delegator = (GenericDelegator) application.getAttribute("delegator");
%><jsp:useBean id="warehouseCarrierMaint" class="com.fenvovex.page.sp.WarehouseCarrierPage" scope="session"/><%
    warehouseCarrierMaint.setDelegator(delegator);
    warehouseCarrierMaint.setSessionInfo(sessionInfo);
    warehouseCarrierMaint.saveArgs(request);

    Maint maint = warehouseCarrierMaint;
    String beanId = "warehouseCarrierMaint";
    String entityName = "WarehouseCarrier";
    Rule rule = new Rule("WarehouseCarrier", delegator);
    String[] keyFields = {"warehouseCode", "carrierCode"};
    String N = String.valueOf(Rule.NOT_BLANK);
    String[][] editFields = {
        {"warehouseCode", "Warehouse", N},
        {"carrierCode", "Carrier", N},
        {"shipperNumber", "Shipper number", "0"},
        {"accountNumber", "Account number", "0"},
        {"accessLicenseCode", "Access license", "0"},
        {"accessUserId", "Access user id", "0"},
        {"accessPassword", "Access password", "0"},
        {"rateTypeCode", "Rate type", "0"},
        {"printerCode", "Label printer", "0"},
        {"phone1", "Phone", "0"},
        {"codCharge", "COD charge", "0"},
        {"aodCharge", "AOD charge", "0"},
        {"callTagCharge", "Call tag charge", "0"},
        {"perPackageFee", "Per package fee", String.valueOf(Rule.DECIMAL)},
        {"freightMarkupPercentage", "Freight markup %", String.valueOf(Rule.DECIMAL)},
        {"insuranceConstant", "Insurance constant", String.valueOf(Rule.DECIMAL)},
        {"insuranceMultiplier", "Insurance multiplier", "0"},
        {"declaredOrZeroForInsurAmt", "Insure declared value or zero (D/Z)", "0"},
        {"nextPickupNum", "Next pickup number", String.valueOf(Rule.INTEGER)}};
    String[][] queryFields = {{"warehouseCode", "Warehouse"}, {"carrierCode", "Carrier"}};
    String[][] sortOptions = {{"warehouseCode", "Warehouse"}, {"carrierCode", "Carrier"}};
    String sort = request.getParameter("sort");
    List orderBy = null;
    if (sort != null && sort.length() > 0) {
        orderBy = warehouseCarrierMaint.getOrderByList(sort.equals("carrierCode") ? "carrierCode" : "warehouseCode");
    }
    FeedBack feedBack = new FeedBack();
    String queryExtraHtml = null;
    Map newValues = null;
    List resultFields = Arrays.asList(new String[] {"warehouseCode", "carrierCode", "shipperNumber", "accountNumber", "rateTypeCode", "printerCode", "freightMarkupPercentage"});
    String reportBeanId = null;
    boolean hasReport = false;
%><%@ include file="/WEB-INF/jspf/fm/maint.jspf" %><%@ include file="/WEB-INF/jspf/header.jspf" %>
<%@ include file="/WEB-INF/jspf/fm/maintview.jspf" %>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
