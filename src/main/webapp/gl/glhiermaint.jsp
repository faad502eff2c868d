<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="true"
    import="java.util.*,
            org.ofbiz.entity.*,
            com.fenvovex.page.Maint,
            com.fenvovex.rules.Rule,
            com.fenvovex.util.DatabaseUtil,
            com.fenvovex.util.FeedBack,
            com.fenvovex.util.FeedBackMessage,
            com.fenvovex.util.SessionInfo" %><%--
  GL hierarchy (glhiermaint), a page.Maint on table GlHierarchy: the hierarchy codes a division
  carries (Division.hierCode) with their level description. A code that other rows refer to is
  not deleted. No report.
--%><%!
    FeedBackMessage deleteCheck(GenericValue v) throws GenericEntityException {
        List dependentTables = DatabaseUtil.getDatabaseUtil(v.getDelegator()).getDependentTableList(v);
        if (dependentTables.size() > 0) {
            return new FeedBackMessage("delete.denied", FeedBackMessage.ERROR, v.getString("hierCode"));
        }
        return null;
    }
%><%
    String pageTitle = "GL Hierarchy";
    SessionInfo sessionInfo = (SessionInfo) session.getAttribute("sessionInfo");
    if (sessionInfo == null || sessionInfo.getOperator() == null) {
        response.sendRedirect(request.getContextPath() + "/login.jsp");
        return;
    }
    GenericDelegator delegator = (GenericDelegator) application.getAttribute("delegator");
%><jsp:useBean id="glHierarchyMaint" class="com.fenvovex.page.Maint" scope="session"/><%
    glHierarchyMaint.setDelegator(delegator);
    glHierarchyMaint.setSessionInfo(sessionInfo);
    glHierarchyMaint.saveArgs(request);
    glHierarchyMaint.setTableName("GlHierarchy");

    Maint maint = glHierarchyMaint;
    String beanId = "glHierarchyMaint";
    String entityName = "GlHierarchy";
    Rule rule = new Rule(delegator);
    rule.setTableName("GlHierarchy");
    String[] keyFields = {"hierCode"};
    String Y = String.valueOf(Rule.NOT_BLANK);
    String[][] editFields = {
        {"hierCode", "Hierarchy code", Y},
        {"hierLevel", "Level", Y}};
    String[][] queryFields = {{"hierCode", "Hierarchy code"}, {"hierLevel", "Level"}};
    String[][] sortOptions = {{"hierCode", "Code"}, {"hierLevel", "Level"}};
    String sort = request.getParameter("sort");
    List orderBy = new ArrayList();
    orderBy.add("hierLevel".equals(sort) ? "hierLevel" : "hierCode");
    FeedBack feedBack = new FeedBack();
    String queryExtraHtml = null;
    Map newValues = null;
    List resultFields = Arrays.asList(new String[] {"hierCode", "hierLevel"});
    String reportBeanId = null;
    boolean hasReport = false;
%><%@ include file="/WEB-INF/jspf/fm/maint.jspf" %><%@ include file="/WEB-INF/jspf/header.jspf" %>
<%@ include file="/WEB-INF/jspf/fm/maintview.jspf" %>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
