<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="true"
    import="java.util.*,
            org.ofbiz.base.util.UtilMisc,
            org.ofbiz.entity.*,
            com.fenvovex.page.Maint,
            com.fenvovex.rules.Rule,
            com.fenvovex.rules.ShipTo,
            com.fenvovex.util.FeedBack,
            com.fenvovex.util.FeedBackMessage,
            com.fenvovex.util.SessionInfo" %><%--
  Customer ship-tos (fm6112), a page.Maint on table ShipTo checked with rules.ShipTo: the ship-to
  addresses of a customer, keyed by customer number and ship-to code. A new ship-to needs an
  existing customer. No master-list report.
--%><%!
    FeedBackMessage deleteCheck(GenericValue v) throws GenericEntityException {
        return null;
    }
%><%
    String pageTitle = "Customer Ship-To Master";
    SessionInfo sessionInfo = (SessionInfo) session.getAttribute("sessionInfo");
    if (sessionInfo == null || sessionInfo.getOperator() == null) {
        response.sendRedirect(request.getContextPath() + "/login.jsp");
        return;
    }
    GenericDelegator delegator = (GenericDelegator) application.getAttribute("delegator");
%><jsp:useBean id="shipToMaint" class="com.fenvovex.page.Maint" scope="session"/><%
    shipToMaint.setDelegator(delegator);
    shipToMaint.setSessionInfo(sessionInfo);
    shipToMaint.saveArgs(request);
    shipToMaint.setTableName("ShipTo");

    Maint maint = shipToMaint;
    String beanId = "shipToMaint";
    String entityName = "ShipTo";
    Rule rule = new ShipTo(delegator);
    rule.setTableName("ShipTo");
    String[] keyFields = {"customerCode", "shipToCode"};
    String[][] editFields = {
        {"customerCode", "Customer number", String.valueOf(Rule.NOT_BLANK)},
        {"shipToCode", "Ship-to code", String.valueOf(Rule.NOT_BLANK)},
        {"address1", "Name", String.valueOf(Rule.NOT_BLANK)},
        {"extraAddressLine", "Extra address line", String.valueOf(Rule.NO_CHECK)},
        {"address2", "Address", String.valueOf(Rule.NO_CHECK)},
        {"address3", "Address", String.valueOf(Rule.NO_CHECK)},
        {"city", "City", String.valueOf(Rule.NO_CHECK)},
        {"state", "State", String.valueOf(Rule.NO_CHECK)},
        {"zip", "Zip", String.valueOf(Rule.NO_CHECK)},
        {"phone", "Phone", String.valueOf(Rule.NO_CHECK)},
        {"fax", "Fax", String.valueOf(Rule.NO_CHECK)},
        {"addressType", "Address type (B business, R residential)", String.valueOf(Rule.NO_CHECK)},
        {"stateTaxCode", "State tax code", String.valueOf(Rule.NO_CHECK)},
        {"countyTaxCode", "County tax code", String.valueOf(Rule.NO_CHECK)},
        {"cityTaxCode", "City tax code", String.valueOf(Rule.NO_CHECK)},
        {"taxExemptNumber", "Tax exempt number", String.valueOf(Rule.NO_CHECK)},
        {"routeCode", "Route", String.valueOf(Rule.NO_CHECK)}};
    String[][] queryFields = {{"customerCode", "Customer number"}, {"shipToCode", "Ship-to code"}, {"address1", "Name"}, {"city", "City"}};
    String[][] sortOptions = {{"customerCode", "Customer, ship-to"}, {"address1", "Name"}};
    String sort = request.getParameter("sort");
    List orderBy = new ArrayList();
    if ("address1".equals(sort)) {
        orderBy.add("address1");
    } else {
        orderBy.add("customerCode");
        orderBy.add("shipToCode");
    }
    FeedBack feedBack = new FeedBack();
    if ("save".equals(request.getParameter("action")) && shipToMaint.getIsNewMode()) {
        String customerCode = request.getParameter("customerCode");
        if (customerCode != null && customerCode.trim().length() > 0
                && delegator.findByPrimaryKey("Customer", UtilMisc.toMap("customerCode", customerCode.trim())) == null) {
            feedBack.addKeyedMessage("customerCode", new FeedBackMessage("generic.error.customerNotFound", FeedBackMessage.ERROR, customerCode.trim()));
        }
    }
    String queryExtraHtml = null;
    Map newValues = null;
    List resultFields = Arrays.asList(new String[] {"customerCode", "shipToCode", "address1", "address2", "city", "state", "zip", "phone"});
    String reportBeanId = null;
    boolean hasReport = false;
%><%@ include file="/WEB-INF/jspf/fm/maint.jspf" %><%@ include file="/WEB-INF/jspf/header.jspf" %>
<%@ include file="/WEB-INF/jspf/fm/maintview.jspf" %>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
