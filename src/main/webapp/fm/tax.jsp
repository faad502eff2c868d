<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="true"
    import="java.util.*,
            org.ofbiz.entity.*,
            com.fenvovex.page.Maint,
            com.fenvovex.page.fm.TaxMaint,
            com.fenvovex.rules.Tax,
            com.fenvovex.rules.Rule,
            com.fenvovex.util.FeedBack,
            com.fenvovex.util.FeedBackMessage,
            com.fenvovex.util.SessionInfo" %><%--
  Tax authority master (fm0090): page.fm.TaxMaint on table Tax, checked with rules.Tax. The key is
  state (required, at most 2 characters), county and city (blank or at most 3 characters each:
  Tax.getCodeOk). An authority that customers, jobs, warehouses or divisions use is not deleted
  (Tax.isOkToDelete). Report taxMasterList.
--%><%!
    FeedBackMessage deleteCheck(GenericValue v) throws GenericEntityException {
        return Tax.isOkToDelete(v.getString("stateTaxCode"), v.getString("countyTaxCode"), v.getString("cityTaxCode"), v.getDelegator());
    }
%><%
    String pageTitle = "Tax Authority Master";
    SessionInfo sessionInfo = (SessionInfo) session.getAttribute("sessionInfo");
    if (sessionInfo == null || sessionInfo.getOperator() == null) {
        response.sendRedirect(request.getContextPath() + "/login.jsp");
        return;
    }
    GenericDelegator delegator = (GenericDelegator) application.getAttribute("delegator");
%><jsp:useBean id="taxMaint" class="com.fenvovex.page.fm.TaxMaint" scope="session"/><%
    taxMaint.setDelegator(delegator);
    taxMaint.setSessionInfo(sessionInfo);
    taxMaint.saveArgs(request);
    taxMaint.setTableName("Tax");

    Maint maint = taxMaint;
    String beanId = "taxMaint";
    String entityName = "Tax";
    Rule rule = new Tax(delegator);
    rule.setTableName("Tax");
    String[] keyFields = {"stateTaxCode", "countyTaxCode", "cityTaxCode"};
    String Y = String.valueOf(Rule.NOT_BLANK);
    String amount = String.valueOf(Rule.DECIMAL);
    String[][] editFields = {
        {"stateTaxCode", "State tax code", Y},
        {"countyTaxCode", "County tax code", "0"},
        {"cityTaxCode", "City tax code", "0"},
        {"authorityName", "Authority name", Y},
        {"rate", "Tax rate %", amount},
        {"freightTaxableFlag", "Freight taxable (Y/N)", String.valueOf(Rule.Y_OR_N)},
        {"glCode", "GL account", "0"},
        {"allowUse", "Allow use (Y/N)", String.valueOf(Rule.Y_OR_N)},
        {"financeChargeRate1", "Finance charge rate 1 %", amount},
        {"financeChargeLimit1", "Finance charge limit 1", amount},
        {"financeChargeRate2", "Finance charge rate 2 %", amount},
        {"customerCode", "Customer code", "0"}};
    String[][] queryFields = {{"stateTaxCode", "State tax code"}, {"countyTaxCode", "County tax code"}, {"cityTaxCode", "City tax code"}, {"authorityName", "Authority name"}};
    String[][] sortOptions = {{"1", "State, county, city"}, {"2", "Authority name"}, {"3", "Rate, code"}, {"4", "Rate, name"}};
    String sort = request.getParameter("sort");
    List orderBy = (sort == null || sort.length() == 0) ? null : taxMaint.getOrderByList(sort);
    FeedBack feedBack = new FeedBack();
    if ("save".equals(request.getParameter("action")) && taxMaint.getIsNewMode()) {
        FeedBackMessage codeMessage = Tax.getCodeOk(request.getParameter("stateTaxCode"),
                request.getParameter("countyTaxCode"), request.getParameter("cityTaxCode"));
        if (codeMessage != null) {
            feedBack.addHeaderMessage(codeMessage);
        }
    }
    String queryExtraHtml = null;
    Map newValues = new HashMap();
    // county and city are keys: a state or county authority sent without them stores them blank
    if (request.getParameter("countyTaxCode") == null) newValues.put("countyTaxCode", "");
    if (request.getParameter("cityTaxCode") == null) newValues.put("cityTaxCode", "");
    List resultFields = Arrays.asList(new String[] {"stateTaxCode", "countyTaxCode", "cityTaxCode", "authorityName", "rate", "freightTaxableFlag", "glCode", "allowUse"});
    String reportBeanId = null;
    boolean hasReport = true;
%><%@ include file="/WEB-INF/jspf/fm/maint.jspf" %><%
    if (makeReport) {
        taxMaint.setQuerySet(querySet);
        taxMaint.setOrderSet(orderBy == null ? new ArrayList() : orderBy);
        taxMaint.setReportFile();
        reportBeanId = beanId;
    }
%><%@ include file="/WEB-INF/jspf/header.jspf" %>
<%@ include file="/WEB-INF/jspf/fm/maintview.jspf" %>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
