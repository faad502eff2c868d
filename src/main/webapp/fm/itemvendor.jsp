<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="true"
    import="java.util.*,
            org.ofbiz.entity.*,
            com.fenvovex.page.Maint,
            com.fenvovex.rules.ItemVendorValue,
            com.fenvovex.rules.Rule,
            com.fenvovex.util.FeedBack,
            com.fenvovex.util.FeedBackMessage,
            com.fenvovex.util.SessionInfo" %><%--
  Item vendor (fm0052), a page.Maint on table ItemVendor: one row per item and vendor with the
  vendor's item code, unit, units per vendor unit and cost. Item and vendor must be on file
  (Rule.checkValidPrimaryKey). The row being changed shows the vendor's name, the conversion to the
  stock unit and the cost per vendor unit (ItemVendorValue). The rules have no delete check. No
  report.
--%><%!
    FeedBackMessage deleteCheck(GenericValue v) throws GenericEntityException {
        return null;
    }
%><%
    String pageTitle = "Item Vendor";
    SessionInfo sessionInfo = (SessionInfo) session.getAttribute("sessionInfo");
    if (sessionInfo == null || sessionInfo.getOperator() == null) {
        response.sendRedirect(request.getContextPath() + "/login.jsp");
        return;
    }
    GenericDelegator delegator = (GenericDelegator) application.getAttribute("delegator");
%><jsp:useBean id="itemVendorMaint" class="com.fenvovex.page.Maint" scope="session"/><%
    itemVendorMaint.setDelegator(delegator);
    itemVendorMaint.setSessionInfo(sessionInfo);
    itemVendorMaint.saveArgs(request);
    itemVendorMaint.setTableName("ItemVendor");

    Maint maint = itemVendorMaint;
    String beanId = "itemVendorMaint";
    String entityName = "ItemVendor";
    Rule rule = new Rule(delegator);
    rule.setTableName("ItemVendor");
    String[] keyFields = {"itemCode", "vendorCode"};
    String Y = String.valueOf(Rule.NOT_BLANK);
    String[][] editFields = {
        {"itemCode", "Item code", Y},
        {"vendorCode", "Vendor code", Y},
        {"vendorItem", "Vendor's item code", "0"},
        {"description", "Description", "0"},
        {"vendorUomCode", "Vendor unit", "0"},
        {"eachVendor", "Each per vendor unit", String.valueOf(Rule.INTEGER)},
        {"cost", "Cost", String.valueOf(Rule.POSITIVE_OR_ZERO_DECIMAL)},
        {"freight", "Freight", String.valueOf(Rule.POSITIVE_OR_ZERO_DECIMAL)},
        {"averageLeadTime", "Average lead time (days)", String.valueOf(Rule.INTEGER)},
        {"quoteDate", "Quote date", String.valueOf(Rule.VALID_DATE)},
        {"quoteExpireDate", "Quote expires", String.valueOf(Rule.VALID_DATE)}};
    String[][] queryFields = {{"itemCode", "Item code"}, {"vendorCode", "Vendor code"}, {"vendorItem", "Vendor's item code"}};
    String[][] sortOptions = {{"itemCode", "Item"}, {"vendorCode", "Vendor"}};
    String sort = request.getParameter("sort");
    List orderBy = new ArrayList();
    if ("vendorCode".equals(sort)) {
        orderBy.add("vendorCode");
        orderBy.add("itemCode");
    } else {
        orderBy.add("itemCode");
        orderBy.add("vendorCode");
    }
    FeedBack feedBack = new FeedBack();
    if ("save".equals(request.getParameter("action")) && itemVendorMaint.getIsNewMode()) {
        rule.checkValidPrimaryKey(feedBack, request, new HashMap(), "Item", "itemCode", com.fenvovex.util.DatabaseUtil.getDatabaseUtil(delegator).upShift);
        rule.checkValidPrimaryKey(feedBack, request, new HashMap(), "Vendor", "vendorCode", com.fenvovex.util.DatabaseUtil.getDatabaseUtil(delegator).upShift);
    }
    String queryExtraHtml = null;
    Map newValues = new HashMap();
    newValues.put("yearQuantityOrdered", new Double(0));
    newValues.put("yearQuantityReceived", new Double(0));
    newValues.put("yearAmountBilled", new Double(0));
    List resultFields = Arrays.asList(new String[] {"itemCode", "vendorCode", "vendorItem", "vendorUomCode", "eachVendor", "cost", "lastPurchasedDate"});
    String reportBeanId = null;
    boolean hasReport = false;
%><%@ include file="/WEB-INF/jspf/fm/maint.jspf" %><%@ include file="/WEB-INF/jspf/header.jspf" %>
<%@ include file="/WEB-INF/jspf/fm/maintview.jspf" %>
<% if (maint.getIsUpdateMode() && maint.getCurrentValue() instanceof ItemVendorValue) {
       ItemVendorValue iv = (ItemVendorValue) maint.getCurrentValue(); %>
<table class="form" id="vendorInfo">
  <tr><td>Vendor</td><td><%= h(iv.getVendorName()) %> <%= h(iv.getVendorPhone()) %></td></tr>
  <tr><td>Item</td><td><%= h(iv.getItemDescription()) %></td></tr>
  <tr><td>Stock unit</td><td><%= h(iv.getStockUomCode()) %></td></tr>
  <tr><td>Vendor units per stock unit</td><td id="conversion"><%= h(iv.getConversion()) %></td></tr>
  <tr><td>Cost per each</td><td id="costEach"><%= h(iv.getCostEachVendor()) %></td></tr>
</table>
<% } %>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
