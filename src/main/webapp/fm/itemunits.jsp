<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="true"
    import="java.util.*,
            org.ofbiz.entity.*,
            com.fenvovex.page.Maint,
            com.fenvovex.rules.ItemUnitValue,
            com.fenvovex.rules.Rule,
            com.fenvovex.util.FeedBack,
            com.fenvovex.util.FeedBackMessage,
            com.fenvovex.util.SessionInfo" %><%--
  Item units (fm0310), a page.Maint on table ItemUnit (one row per item and unit of measure). The
  item must be on file (Rule.checkValidPrimaryKey on Item); the unit price is never below zero
  (ItemUnitValue.getUnitPrice). A unit that other rows refer to is not deleted
  (ItemUnitValue.isOkToDelete). No report.
--%><%!
    FeedBackMessage deleteCheck(GenericValue v) throws GenericEntityException {
        return ItemUnitValue.isOkToDelete(v.getString("unitCode"), v.getString("itemCode"), v.getDelegator());
    }
%><%
    String pageTitle = "Item Units";
    SessionInfo sessionInfo = (SessionInfo) session.getAttribute("sessionInfo");
    if (sessionInfo == null || sessionInfo.getOperator() == null) {
        response.sendRedirect(request.getContextPath() + "/login.jsp");
        return;
    }
    GenericDelegator delegator = (GenericDelegator) application.getAttribute("delegator");
%><jsp:useBean id="itemUnitMaint" class="com.fenvovex.page.Maint" scope="session"/><%
    itemUnitMaint.setDelegator(delegator);
    itemUnitMaint.setSessionInfo(sessionInfo);
    itemUnitMaint.saveArgs(request);
    itemUnitMaint.setTableName("ItemUnit");

    Maint maint = itemUnitMaint;
    String beanId = "itemUnitMaint";
    String entityName = "ItemUnit";
    Rule rule = new Rule(delegator);
    rule.setTableName("ItemUnit");
    String[] keyFields = {"itemCode", "unitCode"};
    String Y = String.valueOf(Rule.NOT_BLANK);
    String[][] editFields = {
        {"itemCode", "Item code", Y},
        {"unitCode", "Unit of measure", Y},
        {"baseUnitCode", "Base unit", "0"},
        {"quantity", "Quantity in base units", String.valueOf(Rule.POSITIVE_DECIMAL)},
        {"priceClassCode", "Price class", "0"},
        {"unitPrice", "Unit price", String.valueOf(Rule.POSITIVE_OR_ZERO_DECIMAL)}};
    String[][] queryFields = {{"itemCode", "Item code"}, {"unitCode", "Unit of measure"}, {"priceClassCode", "Price class"}};
    String[][] sortOptions = {{"itemCode", "Item"}, {"unitCode", "Unit"}};
    String sort = request.getParameter("sort");
    List orderBy = new ArrayList();
    if ("unitCode".equals(sort)) {
        orderBy.add("unitCode");
        orderBy.add("itemCode");
    } else {
        orderBy.add("itemCode");
        orderBy.add("unitCode");
    }
    FeedBack feedBack = new FeedBack();
    if ("save".equals(request.getParameter("action")) && itemUnitMaint.getIsNewMode()) {
        rule.checkValidPrimaryKey(feedBack, request, new HashMap(), "Item", "itemCode", com.fenvovex.util.DatabaseUtil.getDatabaseUtil(delegator).upShift);
    }
    String queryExtraHtml = null;
    Map newValues = null;
    List resultFields = Arrays.asList(new String[] {"itemCode", "unitCode", "baseUnitCode", "quantity", "priceClassCode", "unitPrice"});
    String reportBeanId = null;
    boolean hasReport = false;
%><%@ include file="/WEB-INF/jspf/fm/maint.jspf" %><%@ include file="/WEB-INF/jspf/header.jspf" %>
<%@ include file="/WEB-INF/jspf/fm/maintview.jspf" %>
<% if (maint.getIsUpdateMode() && maint.getCurrentValue() instanceof ItemUnitValue) { %>
<p id="itemDescription">Item: <%= h(((ItemUnitValue) maint.getCurrentValue()).getItemDescription()) %></p>
<% } %>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
