<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="true"
    import="java.util.*,
            org.ofbiz.entity.*,
            com.fenvovex.page.Maint,
            com.fenvovex.page.fm.UnitsMaint,
            com.fenvovex.rules.Units,
            com.fenvovex.rules.Rule,
            com.fenvovex.util.FeedBack,
            com.fenvovex.util.FeedBackMessage,
            com.fenvovex.util.SessionInfo" %><%--
  Units of measure (cf0040), a page.fm.UnitsMaint on table Units checked with rules.Units: a unit
  code with its quantity and type. A unit that other rows refer to is not deleted
  (Units.isOkToDelete). No report.
--%><%!
    FeedBackMessage deleteCheck(GenericValue v) throws GenericEntityException {
        return Units.isOkToDelete(v.getString("unitCode"), v.getDelegator());
    }
%><%
    String pageTitle = "Units of Measure";
    SessionInfo sessionInfo = (SessionInfo) session.getAttribute("sessionInfo");
    if (sessionInfo == null || sessionInfo.getOperator() == null) {
        response.sendRedirect(request.getContextPath() + "/login.jsp");
        return;
    }
    GenericDelegator delegator = (GenericDelegator) application.getAttribute("delegator");
%><jsp:useBean id="unitsMaint" class="com.fenvovex.page.fm.UnitsMaint" scope="session"/><%
    unitsMaint.setDelegator(delegator);
    unitsMaint.setSessionInfo(sessionInfo);
    unitsMaint.saveArgs(request);
    unitsMaint.setTableName("Units");

    Maint maint = unitsMaint;
    String beanId = "unitsMaint";
    String entityName = "Units";
    Rule rule = new Units(delegator);
    rule.setTableName("Units");
    String[] keyFields = {"unitCode"};
    String[][] editFields = {
        {"unitCode", "Unit code", String.valueOf(Rule.NOT_BLANK)},
        {"description", "Description", "0"},
        {"quantity", "Quantity", String.valueOf(Rule.POSITIVE_DECIMAL)},
        {"type", "Type", "0"}};
    String[][] queryFields = {{"unitCode", "Unit code"}, {"description", "Description"}, {"type", "Type"}};
    String[][] sortOptions = {{"unitCode", "Code"}, {"type", "Type"}};
    String sort = request.getParameter("sort");
    List orderBy = new ArrayList();
    if ("type".equals(sort)) {
        orderBy.add("type");
    }
    orderBy.add("unitCode");
    FeedBack feedBack = new FeedBack();
    String queryExtraHtml = null;
    Map newValues = null;
    List resultFields = Arrays.asList(new String[] {"unitCode", "description", "quantity", "type"});
    String reportBeanId = null;
    boolean hasReport = false;
%><%@ include file="/WEB-INF/jspf/fm/maint.jspf" %><%@ include file="/WEB-INF/jspf/header.jspf" %>
<%@ include file="/WEB-INF/jspf/fm/maintview.jspf" %>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
