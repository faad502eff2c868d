<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="true"
    import="java.util.*,
            org.ofbiz.entity.*,
            com.fenvovex.page.Maint,
            com.fenvovex.rules.ItemPriceValue,
            com.fenvovex.rules.Rule,
            com.fenvovex.util.FeedBack,
            com.fenvovex.util.FeedBackMessage,
            com.fenvovex.util.SessionInfo" %><%--
  Item prices (fm0320), a page.Maint on table ItemPrice: one price per item (or merchandise class,
  or price group: ItemPriceValue.getItemDescription) and price class. The flags take the values
  ItemPriceValue reads:
  dynamicStatic D (dynamic) or S (static), costPlusFlag N or the cost it adds to (A average,
  L last, S standard), markupFlag F (flat amount) or M (percent markup), commissionFlag Y/N. The
  price being changed shows how ItemPriceValue reads it (getDiscountCalc, getCommissionCalc). A
  price that other rows refer to is not deleted (ItemPriceValue.isOkToDelete). No report.
--%><%!
    FeedBackMessage deleteCheck(GenericValue v) throws GenericEntityException {
        return ItemPriceValue.isOkToDelete(v.getString("priceClassCode"), v.getString("itemCode"), v.getDelegator());
    }

    static void checkOneOf(HttpServletRequest request, FeedBack feedBack, String field, String allowed) {
        String v = request.getParameter(field);
        if (v != null && v.trim().length() > 0 && (v.trim().length() != 1 || allowed.indexOf(v.trim().toUpperCase()) < 0)) {
            feedBack.addKeyedMessage(field, new FeedBackMessage("itemPrice.error.invalid." + field, FeedBackMessage.ERROR, v));
        }
    }
%><%
    String pageTitle = "Item Prices";
    SessionInfo sessionInfo = (SessionInfo) session.getAttribute("sessionInfo");
    if (sessionInfo == null || sessionInfo.getOperator() == null) {
        response.sendRedirect(request.getContextPath() + "/login.jsp");
        return;
    }
    GenericDelegator delegator = (GenericDelegator) application.getAttribute("delegator");
%><jsp:useBean id="itemPriceMaint" class="com.fenvovex.page.Maint" scope="session"/><%
    itemPriceMaint.setDelegator(delegator);
    itemPriceMaint.setSessionInfo(sessionInfo);
    itemPriceMaint.saveArgs(request);
    itemPriceMaint.setTableName("ItemPrice");

    Maint maint = itemPriceMaint;
    String beanId = "itemPriceMaint";
    String entityName = "ItemPrice";
    Rule rule = new Rule(delegator);
    rule.setTableName("ItemPrice");
    String[] keyFields = {"itemCode", "priceClassCode"};
    String Y = String.valueOf(Rule.NOT_BLANK);
    String[][] editFields = {
        {"itemCode", "Item code", Y},
        {"priceClassCode", "Price class", Y},
        {"unitPrice", "Unit price", String.valueOf(Rule.POSITIVE_OR_ZERO_DECIMAL)},
        {"pricingUomCode", "Pricing unit", "0"},
        {"dynamicStatic", "Dynamic or static (D/S)", "0"},
        {"costPlusFlag", "Cost plus (N, A average, L last, S standard)", "0"},
        {"markupFlag", "Flat or markup (F/M)", "0"},
        {"discount", "Discount / markup", String.valueOf(Rule.DECIMAL)},
        {"commissionFlag", "Commission (Y/N)", String.valueOf(Rule.Y_OR_N)},
        {"commission", "Commission", String.valueOf(Rule.DECIMAL)}};
    String[][] queryFields = {{"itemCode", "Item code"}, {"priceClassCode", "Price class"}};
    String[][] sortOptions = {{"itemCode", "Item Number"}, {"priceClassCode,itemCode", "Price Class,Item Number"}};
    String sort = request.getParameter("sort");
    List orderBy = new ArrayList();
    if ("priceClassCode,itemCode".equals(sort)) {
        orderBy.add("priceClassCode");
    }
    orderBy.add("itemCode");
    FeedBack feedBack = new FeedBack();
    if ("save".equals(request.getParameter("action")) && (itemPriceMaint.getIsNewMode() || itemPriceMaint.getIsUpdateMode())) {
        checkOneOf(request, feedBack, "dynamicStatic", "DS");
        checkOneOf(request, feedBack, "costPlusFlag", "NALS");
        checkOneOf(request, feedBack, "markupFlag", "FM");
    }
    String queryExtraHtml = null;
    Map newValues = null;
    List resultFields = Arrays.asList(new String[] {"itemCode", "priceClassCode", "unitPrice", "pricingUomCode", "dynamicStatic", "costPlusFlag", "markupFlag", "discount"});
    String reportBeanId = null;
    boolean hasReport = false;
%><%@ include file="/WEB-INF/jspf/fm/maint.jspf" %><%@ include file="/WEB-INF/jspf/header.jspf" %>
<%@ include file="/WEB-INF/jspf/fm/maintview.jspf" %>
<% if (maint.getIsUpdateMode() && maint.getCurrentValue() instanceof ItemPriceValue) {
       ItemPriceValue price = (ItemPriceValue) maint.getCurrentValue(); %>
<table class="form" id="priceInfo">
  <tr><td>Item / group</td><td><%= h(price.getItemDescription()) %></td></tr>
  <tr><td>Pricing</td><td id="pricing"><%= price.isStatic() ? "Static" : "Dynamic" %>, <%= price.isCostPlus() ? "cost plus" : "list" %>, <%= price.isMarkup() ? "markup" : "flat" %></td></tr>
  <tr><td>Discount used</td><td id="discountCalc"><%= price.getDiscountCalc() %></td></tr>
  <tr><td>Commission used</td><td id="commissionCalc"><%= price.getCommissionCalc() %></td></tr>
</table>
<% } %>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
