<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="true"
    import="java.util.*,
            org.ofbiz.entity.*,
            com.fenvovex.page.Maint,
            com.fenvovex.rules.Rule,
            com.fenvovex.util.FeedBack,
            com.fenvovex.util.FeedBackMessage,
            com.fenvovex.util.SessionInfo" %><%--
  Store promotions, a page.Maint on table Promotion: the code a shopper applies on the cart
  (identifier; WebOrderPage.getPromotion finds it for the website), its PromotionType (the Java class
  of web.promotion; config.InitData makes type 1, the free gift) and the values that class reads: the
  free gift (FreeGiftPromotion) adds item numeric1 (its item id) once the order reaches currency1.
--%><%!
    FeedBackMessage deleteCheck(GenericValue v) throws GenericEntityException {
        return null;
    }
%><%
    String pageTitle = "Promotions";
    SessionInfo sessionInfo = (SessionInfo) session.getAttribute("sessionInfo");
    if (sessionInfo == null || sessionInfo.getOperator() == null) {
        response.sendRedirect(request.getContextPath() + "/login.jsp");
        return;
    }
    GenericDelegator delegator = (GenericDelegator) application.getAttribute("delegator");
%><jsp:useBean id="promotionMaint" class="com.fenvovex.page.Maint" scope="session"/><%
    promotionMaint.setDelegator(delegator);
    promotionMaint.setSessionInfo(sessionInfo);
    promotionMaint.saveArgs(request);
    promotionMaint.setTableName("Promotion");

    Maint maint = promotionMaint;
    String beanId = "promotionMaint";
    String entityName = "Promotion";
    Rule rule = new Rule("Promotion", delegator);
    String[] keyFields = {"promotionId"};
    String Y = String.valueOf(Rule.NOT_BLANK);
    String N = String.valueOf(Rule.NOT_BLANK | Rule.INTEGER);
    String[][] editFields = {
        {"identifier", "Promotion code", Y},
        {"description", "Description", "0"},
        {"promotionTypeId", "Promotion type id (1 free gift)", N},
        {"websiteId", "Website id", N},
        {"numeric1", "Gift item id (numeric1)", String.valueOf(Rule.INTEGER)},
        {"currency1", "Order total (currency1)", String.valueOf(Rule.POSITIVE_OR_ZERO_DECIMAL)}};
    String[][] queryFields = {{"identifier", "Promotion code"}, {"websiteId", "Website id"}};
    String[][] sortOptions = {{"promotionId", "Id"}, {"identifier", "Promotion code"}};
    String sort = request.getParameter("sort");
    List orderBy = new ArrayList();
    orderBy.add("identifier".equals(sort) ? "identifier" : "promotionId");
    FeedBack feedBack = new FeedBack();
    Map newValues = null;
    if ("save".equals(request.getParameter("action")) && (maint.getIsNewMode() || maint.getIsUpdateMode())) {
        String[][] refs = {{"promotionTypeId", "PromotionType"}, {"websiteId", "Website"}, {"numeric1", "Item:itemId"}};
        for (int i = 0; i < refs.length; i++) {
            String v = request.getParameter(refs[i][0]);
            String[] table = refs[i][1].split(":");
            if (v != null && v.trim().matches("[0-9]+") && delegator.findByAnd(table[0], org.ofbiz.base.util.UtilMisc.toMap(
                    table.length > 1 ? table[1] : refs[i][0], new Long(v.trim()))).isEmpty()) {
                feedBack.addHeaderMessage(new FeedBackMessage(table[0] + " " + v.trim() + " does not exist.", FeedBackMessage.ERROR));
            }
        }
        if (maint.getIsNewMode()) {
            newValues = new HashMap();
            newValues.put("promotionId", delegator.getNextSeqIdLong("Promotion"));
        }
    }
    String queryExtraHtml = null;
    List resultFields = Arrays.asList(new String[] {"promotionId", "identifier", "description", "promotionTypeId", "websiteId", "numeric1", "currency1"});
    String reportBeanId = null;
    boolean hasReport = false;
%><%@ include file="/WEB-INF/jspf/fm/maint.jspf" %><%@ include file="/WEB-INF/jspf/header.jspf" %>
<%@ include file="/WEB-INF/jspf/fm/maintview.jspf" %>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
