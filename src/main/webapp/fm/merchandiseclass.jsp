<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="true"
    import="java.util.*,
            org.ofbiz.entity.*,
            com.fenvovex.page.Maint,
            com.fenvovex.page.fm.MerchandiseMaint,
            com.fenvovex.rules.MerchandiseClass,
            com.fenvovex.rules.Rule,
            com.fenvovex.util.FeedBack,
            com.fenvovex.util.FeedBackMessage,
            com.fenvovex.util.SessionInfo" %><%--
  Merchandise class master (fm0080): page.fm.MerchandiseMaint on table MerchandiseClass (key:
  class and warehouse, blank warehouse for all warehouses), checked with rules.MerchandiseClass;
  a warehouse or GL account given must exist. A class that other rows refer to is not deleted
  (MerchandiseClass.isOkToDelete). Report merchandiseMasterList, or merchandiseMasterGlDescList with the
  G/L account descriptions (showAccountDescription Y).
--%><%!
    FeedBackMessage deleteCheck(GenericValue v) throws GenericEntityException {
        return MerchandiseClass.isOkToDelete(v.getString("merchandiseClassCode"), v.getString("warehouseCode"), v.getDelegator());
    }
%><%
    String pageTitle = "Merchandise Class Master";
    SessionInfo sessionInfo = (SessionInfo) session.getAttribute("sessionInfo");
    if (sessionInfo == null || sessionInfo.getOperator() == null) {
        response.sendRedirect(request.getContextPath() + "/login.jsp");
        return;
    }
    GenericDelegator delegator = (GenericDelegator) application.getAttribute("delegator");
%><jsp:useBean id="merchandiseMaint" class="com.fenvovex.page.fm.MerchandiseMaint" scope="session"/><%
    merchandiseMaint.setDelegator(delegator);
    merchandiseMaint.setSessionInfo(sessionInfo);
    merchandiseMaint.saveArgs(request);
    merchandiseMaint.setTableName("MerchandiseClass");

    Maint maint = merchandiseMaint;
    String beanId = "merchandiseMaint";
    String entityName = "MerchandiseClass";
    Rule rule = new MerchandiseClass(delegator);
    rule.setTableName("MerchandiseClass");
    String[] keyFields = {"merchandiseClassCode", "warehouseCode"};
    String Y = String.valueOf(Rule.NOT_BLANK);
    String amount = String.valueOf(Rule.DECIMAL);
    String[][] editFields = {
        {"merchandiseClassCode", "Merchandise class", Y},
        {"warehouseCode", "Warehouse (blank: all)", "0"},
        {"description", "Description", Y},
        {"name", "Name", "0"},
        {"salesGlCode", "Sales GL account", "0"},
        {"costGlCode", "Cost GL account", "0"},
        {"costChangeGlCode", "Cost change GL account", "0"},
        {"tradeDiscountGlCode", "Trade discount GL account", "0"},
        {"grossProfit", "Gross profit %", amount},
        {"minimumProfit", "Minimum profit %", amount},
        {"isLabor", "Labor (Y/N)", String.valueOf(Rule.Y_OR_N)}};
    String[][] queryFields = {{"merchandiseClassCode", "Merchandise class"}, {"warehouseCode", "Warehouse"}, {"description", "Description"}};
    String[][] sortOptions = {{"1", "Class"}, {"2", "Description"}, {"3", "Warehouse"}, {"4", "Sales GL"}, {"5", "Cost GL"}, {"6", "Cost change GL"}, {"7", "Trade discount GL"}};
    String sort = request.getParameter("sort");
    List orderBy = (sort == null || sort.length() == 0) ? null : merchandiseMaint.getOrderByList(sort);
    String showDesc = request.getParameter("showAccountDescription");
    if (showDesc != null) {
        merchandiseMaint.showAccountDescription(showDesc);
    }
    FeedBack feedBack = new FeedBack();
    com.fenvovex.util.DatabaseUtil du = com.fenvovex.util.DatabaseUtil.getDatabaseUtil(delegator);
    if ("save".equals(request.getParameter("action"))) {
        // codes of other masters must exist (Rule.checkValidPrimaryKey) when given
        if (request.getParameter("warehouseCode") != null && request.getParameter("warehouseCode").trim().length() > 0) {
            rule.checkValidPrimaryKey(feedBack, request, new HashMap(), "Warehouse", "warehouseCode", du.upShift);
        }
    }
    String queryExtraHtml = "<tr><td><label for=\"showAccountDescription\">G/L account descriptions on report</label></td><td><select id=\"showAccountDescription\" name=\"showAccountDescription\">"
            + "<option value=\"N\">No</option><option value=\"Y\"" + ("Y".equals(showDesc) ? " selected" : "") + ">Yes</option></select></td></tr>";
    Map newValues = null;
    List resultFields = Arrays.asList(new String[] {"merchandiseClassCode", "warehouseCode", "description", "salesGlCode", "costGlCode", "costChangeGlCode", "tradeDiscountGlCode"});
    String reportBeanId = null;
    boolean hasReport = true;
%><%@ include file="/WEB-INF/jspf/fm/maint.jspf" %><%
    if (makeReport) {
        merchandiseMaint.setQuerySet(querySet);
        merchandiseMaint.setOrderSet(orderBy == null ? new ArrayList() : orderBy);
        merchandiseMaint.setReportFile();
        reportBeanId = beanId;
    }
%><%@ include file="/WEB-INF/jspf/header.jspf" %>
<%@ include file="/WEB-INF/jspf/fm/maintview.jspf" %>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
