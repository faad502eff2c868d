<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="true"
    import="java.util.*,
            org.ofbiz.entity.*,
            com.fenvovex.page.Maint,
            com.fenvovex.rules.Division,
            com.fenvovex.rules.Rule,
            com.fenvovex.util.FeedBack,
            com.fenvovex.util.FeedBackMessage,
            com.fenvovex.util.SessionInfo" %><%--
  Division master (fm0020), a page.Maint on table Division checked with rules.Division; the tax
  authority, customer and PO liability GL account given must exist. A division that other rows refer to is not deleted
  (Division.isOkToDelete). A new division gets the next divisionId. No master-list report.
--%><%!
    FeedBackMessage deleteCheck(GenericValue v) throws GenericEntityException {
        return Division.isOkToDelete(v.getString("divisionCode"), v.getDelegator());
    }
%><%
    String pageTitle = "Division Master";
    SessionInfo sessionInfo = (SessionInfo) session.getAttribute("sessionInfo");
    if (sessionInfo == null || sessionInfo.getOperator() == null) {
        response.sendRedirect(request.getContextPath() + "/login.jsp");
        return;
    }
    GenericDelegator delegator = (GenericDelegator) application.getAttribute("delegator");
%><jsp:useBean id="divisionMaint" class="com.fenvovex.page.Maint" scope="session"/><%
    divisionMaint.setDelegator(delegator);
    divisionMaint.setSessionInfo(sessionInfo);
    divisionMaint.saveArgs(request);
    divisionMaint.setTableName("Division");

    Maint maint = divisionMaint;
    String beanId = "divisionMaint";
    String entityName = "Division";
    Rule rule = new Division(delegator);
    rule.setTableName("Division");
    String[] keyFields = {"divisionCode"};
    String Y = String.valueOf(Rule.NOT_BLANK);
    String[][] editFields = {
        {"divisionCode", "Division code", Y},
        {"name", "Name", Y},
        {"address1", "Address", "0"},
        {"address2", "Address 2", "0"},
        {"city", "City", "0"},
        {"state", "State", "0"},
        {"zip", "Zip", "0"},
        {"phone", "Phone", "0"},
        {"fax", "Fax", "0"},
        {"stateTaxCode", "State tax code", "0"},
        {"countyTaxCode", "County tax code", "0"},
        {"cityTaxCode", "City tax code", "0"},
        {"customerCode", "Customer code", "0"},
        {"arGlCode", "A/R GL account", "0"},
        {"cashGlCode", "Cash GL account", "0"},
        {"freightGlCode", "Freight GL account", "0"},
        {"financeChargeGlCode", "Finance charge GL account", "0"},
        {"discountsGivenGlCode", "Discounts given GL account", "0"},
        {"discountsTakenGlCode", "Discounts taken GL account", "0"},
        {"poLiabilityDivisionGlCode", "PO liability GL account (credited by the PO receipts posting)", "0"},
        {"repDivisionFlag", "Reporting division (Y/N)", String.valueOf(Rule.Y_OR_N)},
        {"activeFlag", "Active (Y/N)", String.valueOf(Rule.Y_OR_N)}};
    String[][] queryFields = {{"divisionCode", "Division code"}, {"name", "Name"}, {"state", "State"}};
    String[][] sortOptions = {{"divisionCode", "Code"}, {"name", "Name"}};
    String sort = request.getParameter("sort");
    List orderBy = null;
    if (sort != null && sort.length() > 0) {
        orderBy = new ArrayList();
        orderBy.add(sort.equals("name") ? "name" : "divisionCode");
    }
    FeedBack feedBack = new FeedBack();
    if ("save".equals(request.getParameter("action"))) {
        String state = request.getParameter("stateTaxCode");
        if (state != null && state.trim().length() > 0) {
            // Tax.getUseCodeOk: the authority exists and may be used
            FeedBackMessage taxMessage = com.fenvovex.rules.Tax.getUseCodeOk(state.trim(),
                    request.getParameter("countyTaxCode"), request.getParameter("cityTaxCode"), delegator);
            if (taxMessage != null) {
                feedBack.addKeyedMessage("stateTaxCode", taxMessage);
            }
        }
        String customer = request.getParameter("customerCode");
        if (customer != null && customer.trim().length() > 0) {
            rule.checkValidPrimaryKey(feedBack, request, new HashMap(), "Customer", "customerCode",
                    com.fenvovex.util.DatabaseUtil.getDatabaseUtil(delegator).upShift);
        }
        String poLiability = request.getParameter("poLiabilityDivisionGlCode");
        if (poLiability != null && poLiability.trim().length() > 0) {
            rule.checkValidPrimaryKey(feedBack, request, new HashMap(), "GeneralLedger", "glCode", "poLiabilityDivisionGlCode", false);
        }
    }
    String queryExtraHtml = null;
    Map newValues = null;
    if ("save".equals(request.getParameter("action")) && divisionMaint.getIsNewMode()) {
        newValues = new HashMap();
        newValues.put("divisionId", delegator.getNextSeqIdLong("Division"));
    }
    List resultFields = Arrays.asList(new String[] {"divisionCode", "name", "city", "state", "phone", "stateTaxCode", "repDivisionFlag", "activeFlag"});
    String reportBeanId = null;
    boolean hasReport = false;
%><%@ include file="/WEB-INF/jspf/fm/maint.jspf" %><%@ include file="/WEB-INF/jspf/header.jspf" %>
<%@ include file="/WEB-INF/jspf/fm/maintview.jspf" %>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
