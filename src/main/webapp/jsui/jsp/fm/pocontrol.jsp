<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="true"
    import="java.util.*,
            org.ofbiz.entity.*,
            com.fenvovex.page.Maint,
            com.fenvovex.rules.Rule,
            com.fenvovex.util.DatabaseUtil,
            com.fenvovex.util.FeedBack,
            com.fenvovex.util.FeedBackMessage,
            com.fenvovex.util.SessionInfo" %><%--
  PO control (cf0110), a page.Maint on table PoControl: per division the last purchase order
  number given and a description. The division must be on file. A row that other rows refer to is
  not deleted. No report.
--%><%!
    FeedBackMessage deleteCheck(GenericValue v) throws GenericEntityException {
        List dependentTables = DatabaseUtil.getDatabaseUtil(v.getDelegator()).getDependentTableList(v);
        if (dependentTables.size() > 0) {
            return new FeedBackMessage("delete.denied", FeedBackMessage.ERROR, v.getString("divisionCode"));
        }
        return null;
    }
%><%
    String pageTitle = "PO Control";
    SessionInfo sessionInfo = (SessionInfo) session.getAttribute("sessionInfo");
    if (sessionInfo == null || sessionInfo.getOperator() == null) {
        response.sendRedirect(request.getContextPath() + "/login.jsp");
        return;
    }
    GenericDelegator delegator = (GenericDelegator) application.getAttribute("delegator");
%><jsp:useBean id="poControlMaint" class="com.fenvovex.page.Maint" scope="session"/><%
    poControlMaint.setDelegator(delegator);
    poControlMaint.setSessionInfo(sessionInfo);
    poControlMaint.saveArgs(request);
    poControlMaint.setTableName("PoControl");

    Maint maint = poControlMaint;
    String beanId = "poControlMaint";
    String entityName = "PoControl";
    Rule rule = new Rule(delegator);
    rule.setTableName("PoControl");
    String[] keyFields = {"divisionCode"};
    String[][] editFields = {
        {"divisionCode", "Division", String.valueOf(Rule.NOT_BLANK)},
        {"description", "Description", "0"},
        {"lastPoCode", "Last PO number", String.valueOf(Rule.INTEGER)}};
    String[][] queryFields = {{"divisionCode", "Division"}};
    String[][] sortOptions = {{"divisionCode", "Division"}};
    List orderBy = new ArrayList();
    orderBy.add("divisionCode");
    FeedBack feedBack = new FeedBack();
    if ("save".equals(request.getParameter("action")) && poControlMaint.getIsNewMode()) {
        rule.checkValidPrimaryKey(feedBack, request, new HashMap(), "Division", "divisionCode", DatabaseUtil.getDatabaseUtil(delegator).upShift);
    }
    String queryExtraHtml = null;
    Map newValues = null;
    List resultFields = Arrays.asList(new String[] {"divisionCode", "description", "lastPoCode"});
    String reportBeanId = null;
    boolean hasReport = false;
%><%@ include file="/WEB-INF/jspf/fm/maint.jspf" %><%@ include file="/WEB-INF/jspf/header.jspf" %>
<%@ include file="/WEB-INF/jspf/fm/maintview.jspf" %>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
