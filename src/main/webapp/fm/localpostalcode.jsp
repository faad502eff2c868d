<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="true"
    import="java.util.*,
            org.ofbiz.entity.*,
            com.fenvovex.page.Maint,
            com.fenvovex.rules.Rule,
            com.fenvovex.util.FeedBack,
            com.fenvovex.util.FeedBackMessage,
            com.fenvovex.util.SessionInfo" %><%--
  Local postal codes, a page.Maint on table LocalPostalCode: the zips of local delivery. The store
  (shipping.StandardShippingOptions.checkForLocalDelivery) delivers an order locally when its
  ship-to zip is one of them or starts with one (303 takes 30318) and its merchandise, less drop
  ship, comes to 50.00 or more. No report.
--%><%!
    FeedBackMessage deleteCheck(GenericValue v) throws GenericEntityException {
        return null;
    }
%><%
    String pageTitle = "Local Postal Codes";
    SessionInfo sessionInfo = (SessionInfo) session.getAttribute("sessionInfo");
    if (sessionInfo == null || sessionInfo.getOperator() == null) {
        response.sendRedirect(request.getContextPath() + "/login.jsp");
        return;
    }
    GenericDelegator delegator = (GenericDelegator) application.getAttribute("delegator");
%><jsp:useBean id="localPostalCodeMaint" class="com.fenvovex.page.Maint" scope="session"/><%
    localPostalCodeMaint.setDelegator(delegator);
    localPostalCodeMaint.setSessionInfo(sessionInfo);
    localPostalCodeMaint.saveArgs(request);
    localPostalCodeMaint.setTableName("LocalPostalCode");

    Maint maint = localPostalCodeMaint;
    String beanId = "localPostalCodeMaint";
    String entityName = "LocalPostalCode";
    Rule rule = new Rule("LocalPostalCode", delegator);
    String[] keyFields = {"localPostalCode"};
    String[][] editFields = {
        {"localPostalCode", "Postal code (a zip or the start of zips)", String.valueOf(Rule.NOT_BLANK)},
        {"description", "Description", "0"}};
    String[][] queryFields = {{"localPostalCode", "Postal code"}, {"description", "Description"}};
    String[][] sortOptions = {{"localPostalCode", "Postal code"}, {"description", "Description"}};
    String sort = request.getParameter("sort");
    List orderBy = new ArrayList();
    orderBy.add("description".equals(sort) ? "description" : "localPostalCode");
    FeedBack feedBack = new FeedBack();
    String queryExtraHtml = null;
    Map newValues = null;
    List resultFields = Arrays.asList(new String[] {"localPostalCode", "description"});
    String reportBeanId = null;
    boolean hasReport = false;
%><%@ include file="/WEB-INF/jspf/fm/maint.jspf" %><%@ include file="/WEB-INF/jspf/header.jspf" %>
<%@ include file="/WEB-INF/jspf/fm/maintview.jspf" %>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
