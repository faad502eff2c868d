<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="true"
    import="java.util.*,
            org.ofbiz.entity.*,
            com.fenvovex.page.Maint,
            com.fenvovex.rules.ContractPriceValue,
            com.fenvovex.rules.Rule,
            com.fenvovex.util.FeedBack,
            com.fenvovex.util.FeedBackMessage,
            com.fenvovex.util.SessionInfo" %><%--
  Contract prices, a page.Maint on table ContractPrice: one price per customer and item (or
  merchandise class: ContractPriceValue.getItemDescription), the first step of the getPrice
  service while it runs (start and expire date, maximum quantity). The flags take the values
  ContractPriceValue reads: dynamicStatic D or S, costPlusFlag N or the cost it adds to (A average,
  L last, S standard), markupFlag F (flat amount) or M (percent markup), commissionFlag Y/N; a new
  contract takes ContractPriceValue.createContractPriceValue's N, N and EA for a blank cost plus
  flag, commission flag and pricing unit. The contract being changed shows its customer, item,
  balance and how ContractPriceValue reads it. No report.
--%><%!
    FeedBackMessage deleteCheck(GenericValue v) throws GenericEntityException {
        return null;
    }

    static void checkOneOf(HttpServletRequest request, FeedBack feedBack, String field, String allowed) {
        String v = request.getParameter(field);
        if (v != null && v.trim().length() > 0 && (v.trim().length() != 1 || allowed.indexOf(v.trim().toUpperCase()) < 0)) {
            feedBack.addKeyedMessage(field, new FeedBackMessage("contractPrice.error.invalid." + field, FeedBackMessage.ERROR, v));
        }
    }
%><%
    String pageTitle = "Contract Prices";
    SessionInfo sessionInfo = (SessionInfo) session.getAttribute("sessionInfo");
    if (sessionInfo == null || sessionInfo.getOperator() == null) {
        response.sendRedirect(request.getContextPath() + "/login.jsp");
        return;
    }
    GenericDelegator delegator = (GenericDelegator) application.getAttribute("delegator");
%><jsp:useBean id="contractPriceMaint" class="com.fenvovex.page.Maint" scope="session"/><%
    contractPriceMaint.setDelegator(delegator);
    contractPriceMaint.setSessionInfo(sessionInfo);
    contractPriceMaint.saveArgs(request);
    contractPriceMaint.setTableName("ContractPrice");

    Maint maint = contractPriceMaint;
    String beanId = "contractPriceMaint";
    String entityName = "ContractPrice";
    Rule rule = new Rule(delegator);
    rule.setTableName("ContractPrice");
    String[] keyFields = {"customerCode", "itemCode"};
    String Y = String.valueOf(Rule.NOT_BLANK);
    String date = String.valueOf(Rule.VALID_DATE);
    String[][] editFields = {
        {"customerCode", "Customer code", Y},
        {"itemCode", "Item code (or merchandise class)", Y},
        {"unitPrice", "Unit price", String.valueOf(Rule.POSITIVE_OR_ZERO_DECIMAL)},
        {"pricingUomCode", "Pricing unit", "0"},
        {"startDate", "Start date", date},
        {"expireDate", "Expire date", date},
        {"maxQuantity", "Maximum quantity", String.valueOf(Rule.DECIMAL)},
        {"dynamicStatic", "Dynamic or static (D/S)", "0"},
        {"costPlusFlag", "Cost plus (N, A average, L last, S standard)", "0"},
        {"markupFlag", "Flat or markup (F/M)", "0"},
        {"discount", "Discount / markup", String.valueOf(Rule.DECIMAL)},
        {"commissionFlag", "Commission (Y/N)", String.valueOf(Rule.Y_OR_N)},
        {"commission", "Commission", String.valueOf(Rule.DECIMAL)},
        {"reference", "Reference", "0"}};
    String[][] queryFields = {{"customerCode", "Customer code"}, {"itemCode", "Item code"}};
    String[][] sortOptions = {{"customerCode,itemCode", "Customer, Item"}, {"itemCode,customerCode", "Item, Customer"}};
    String sort = request.getParameter("sort");
    List orderBy = new ArrayList(Arrays.asList(("itemCode,customerCode".equals(sort) ? "itemCode,customerCode" : "customerCode,itemCode").split(",")));
    FeedBack feedBack = new FeedBack();
    if ("save".equals(request.getParameter("action")) && (contractPriceMaint.getIsNewMode() || contractPriceMaint.getIsUpdateMode())) {
        checkOneOf(request, feedBack, "dynamicStatic", "DS");
        checkOneOf(request, feedBack, "costPlusFlag", "NALS");
        checkOneOf(request, feedBack, "markupFlag", "FM");
    }
    String queryExtraHtml = null;
    Map newValues = new HashMap();
    String[][] blankDefaults = {{"costPlusFlag", "N"}, {"commissionFlag", "N"}, {"pricingUomCode", "EA"}};
    for (int i = 0; i < blankDefaults.length; i++) {
        String v = request.getParameter(blankDefaults[i][0]);
        if (v == null || v.trim().length() == 0) {
            newValues.put(blankDefaults[i][0], blankDefaults[i][1]);
        }
    }
    List resultFields = Arrays.asList(new String[] {"customerCode", "itemCode", "unitPrice", "pricingUomCode", "startDate", "expireDate", "maxQuantity", "dynamicStatic", "costPlusFlag", "markupFlag", "discount"});
    String reportBeanId = null;
    boolean hasReport = false;
%><%@ include file="/WEB-INF/jspf/fm/maint.jspf" %><%@ include file="/WEB-INF/jspf/header.jspf" %>
<%@ include file="/WEB-INF/jspf/fm/maintview.jspf" %>
<% if (maint.getIsUpdateMode() && maint.getCurrentValue() instanceof ContractPriceValue) {
       ContractPriceValue price = (ContractPriceValue) maint.getCurrentValue(); %>
<table class="form" id="priceInfo">
  <tr><td>Customer</td><td id="customerName"><%= h(price.getCustomerName()) %></td></tr>
  <tr><td>Item / group</td><td id="itemDescription"><%= h(price.getItemDescription()) %></td></tr>
  <tr><td>Unit price</td><td id="unitPrice"><%= price.getUnitPrice() %></td></tr>
  <tr><td>Balance</td><td id="balance"><%= h(price.getBalance()) %></td></tr>
  <tr><td>Pricing</td><td id="pricing"><%= price.isStatic() ? "Static" : "Dynamic" %>, <%= price.isCostPlus() ? "cost plus" : "list" %>, <%= price.isMarkup() ? "markup" : "flat" %></td></tr>
  <tr><td>Commission used</td><td id="commissionCalc"><%= price.getCommissionCalc() %></td></tr>
</table>
<% } %>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
