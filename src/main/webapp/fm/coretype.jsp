<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="true"
    import="java.util.*,
            org.ofbiz.entity.*,
            com.fenvovex.page.Maint,
            com.fenvovex.rules.Rule,
            com.fenvovex.util.DatabaseUtil,
            com.fenvovex.util.FeedBack,
            com.fenvovex.util.FeedBackMessage,
            com.fenvovex.util.SessionInfo" %><%--
  Core types, a page.Maint on table CoreType: a core code, its description and the item that
  carries the core charge (on file, Rule.checkValidPrimaryKey). A new core type gets the next
  coreTypeId. A core type that other rows refer to is not deleted. No report.
--%><%!
    FeedBackMessage deleteCheck(GenericValue v) throws GenericEntityException {
        List dependentTables = DatabaseUtil.getDatabaseUtil(v.getDelegator()).getDependentTableList(v);
        if (dependentTables.size() > 0) {
            return new FeedBackMessage("delete.denied", FeedBackMessage.ERROR, v.getString("coreTypeCode"));
        }
        return null;
    }
%><%
    String pageTitle = "Core Types";
    SessionInfo sessionInfo = (SessionInfo) session.getAttribute("sessionInfo");
    if (sessionInfo == null || sessionInfo.getOperator() == null) {
        response.sendRedirect(request.getContextPath() + "/login.jsp");
        return;
    }
    GenericDelegator delegator = (GenericDelegator) application.getAttribute("delegator");
%><jsp:useBean id="coreTypeMaint" class="com.fenvovex.page.Maint" scope="session"/><%
    coreTypeMaint.setDelegator(delegator);
    coreTypeMaint.setSessionInfo(sessionInfo);
    coreTypeMaint.saveArgs(request);
    coreTypeMaint.setTableName("CoreType");

    Maint maint = coreTypeMaint;
    String beanId = "coreTypeMaint";
    String entityName = "CoreType";
    Rule rule = new Rule(delegator);
    rule.setTableName("CoreType");
    String[] keyFields = {"coreTypeCode"};
    String Y = String.valueOf(Rule.NOT_BLANK);
    String[][] editFields = {
        {"coreTypeCode", "Core type code", Y},
        {"description", "Description", Y},
        {"itemCode", "Core item code", Y}};
    String[][] queryFields = {{"coreTypeCode", "Core type code"}, {"description", "Description"}, {"itemCode", "Core item code"}};
    String[][] sortOptions = {{"coreTypeCode", "Code"}, {"coreTypeId", "Id"}};
    String sort = request.getParameter("sort");
    List orderBy = new ArrayList();
    orderBy.add("coreTypeId".equals(sort) ? "coreTypeId" : "coreTypeCode");
    FeedBack feedBack = new FeedBack();
    if ("save".equals(request.getParameter("action")) && (coreTypeMaint.getIsNewMode() || coreTypeMaint.getIsUpdateMode())) {
        rule.checkValidPrimaryKey(feedBack, request, new HashMap(), "Item", "itemCode", com.fenvovex.util.DatabaseUtil.getDatabaseUtil(delegator).upShift);
    }
    String queryExtraHtml = null;
    Map newValues = null;
    if ("save".equals(request.getParameter("action")) && coreTypeMaint.getIsNewMode()) {
        newValues = new HashMap();
        newValues.put("coreTypeId", delegator.getNextSeqIdLong("CoreType"));
    }
    List resultFields = Arrays.asList(new String[] {"coreTypeCode", "coreTypeId", "description", "itemCode"});
    String reportBeanId = null;
    boolean hasReport = false;
%><%@ include file="/WEB-INF/jspf/fm/maint.jspf" %><%@ include file="/WEB-INF/jspf/header.jspf" %>
<%@ include file="/WEB-INF/jspf/fm/maintview.jspf" %>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
