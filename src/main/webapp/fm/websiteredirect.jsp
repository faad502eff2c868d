<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="true"
    import="java.util.*,
            org.ofbiz.entity.*,
            com.fenvovex.page.Maint,
            com.fenvovex.rules.Rule,
            com.fenvovex.util.FeedBack,
            com.fenvovex.util.FeedBackMessage,
            com.fenvovex.util.SessionInfo" %><%--
  Website redirects, a page.Maint on table WebsiteRedirect, as web.WebsitePickerFilter reads them:
  type E (exact) moves the address sourceURI (e.g. /store/old-chair.html) to the page of the record
  entityName (CatalogNode or Item) referenceId, else to the store's page redirectURI (e.g.
  /chairs.html); type M moves every address matching sourceURI (* for any text, e.g. /store/old/*)
  to the address redirectURI (e.g. /store/chairs.html), in ruleCheckOrder. The redirect goes to the
  website's HTTP port (Web control) and host. Addresses are kept as typed (the rule upshifts).
--%><%!
    FeedBackMessage deleteCheck(GenericValue v) throws GenericEntityException {
        return null;
    }
%><%
    String pageTitle = "Website Redirects";
    SessionInfo sessionInfo = (SessionInfo) session.getAttribute("sessionInfo");
    if (sessionInfo == null || sessionInfo.getOperator() == null) {
        response.sendRedirect(request.getContextPath() + "/login.jsp");
        return;
    }
    GenericDelegator delegator = (GenericDelegator) application.getAttribute("delegator");
%><jsp:useBean id="websiteRedirectMaint" class="com.fenvovex.page.Maint" scope="session"/><%
    websiteRedirectMaint.setDelegator(delegator);
    websiteRedirectMaint.setSessionInfo(sessionInfo);
    websiteRedirectMaint.saveArgs(request);
    websiteRedirectMaint.setTableName("WebsiteRedirect");

    Maint maint = websiteRedirectMaint;
    String beanId = "websiteRedirectMaint";
    String entityName = "WebsiteRedirect";
    Rule rule = new Rule("WebsiteRedirect", delegator);
    String[] keyFields = {"websiteRedirectId"};
    String Y = String.valueOf(Rule.NOT_BLANK);
    String[][] editFields = {
        {"websiteId", "Website id", String.valueOf(Rule.NOT_BLANK | Rule.INTEGER)},
        {"type", "Type (E exact, M matching)", Y},
        {"sourceURI", "From address", Y},
        {"redirectURI", "To address", "0"},
        {"entityName", "To the page of (CatalogNode, Item)", "0"},
        {"referenceId", "Its id", String.valueOf(Rule.INTEGER)},
        {"ruleCheckOrder", "Check order", String.valueOf(Rule.INTEGER)}};
    String[][] queryFields = {{"sourceURI", "From address"}, {"websiteId", "Website id"}};
    String[][] sortOptions = {{"ruleCheckOrder", "Check order"}, {"sourceURI", "From address"}};
    String sort = request.getParameter("sort");
    List orderBy = new ArrayList();
    orderBy.add("sourceURI".equals(sort) ? "sourceURI" : "ruleCheckOrder");
    FeedBack feedBack = new FeedBack();
    Map newValues = null;
    Long redirectId = null;
    if ("save".equals(request.getParameter("action")) && (maint.getIsNewMode() || (maint.getIsUpdateMode() && maint.getCurrentValue() != null))) {
        String type = request.getParameter("type");
        if (type != null && !type.trim().equalsIgnoreCase("E") && !type.trim().equalsIgnoreCase("M")) {
            feedBack.addHeaderMessage(new FeedBackMessage("websiteRedirect.error.invalid.type", FeedBackMessage.ERROR, type.trim()));
        }
        String entity = request.getParameter("entityName");
        if (entity != null && entity.trim().length() > 0 && !entity.trim().equals("CatalogNode") && !entity.trim().equals("Item")) {
            feedBack.addHeaderMessage(new FeedBackMessage("websiteRedirect.error.invalid.entityName", FeedBackMessage.ERROR, entity.trim()));
        }
        if (maint.getIsNewMode()) {
            redirectId = delegator.getNextSeqIdLong("WebsiteRedirect");
            newValues = new HashMap();
            newValues.put("websiteRedirectId", redirectId);
        } else {
            redirectId = maint.getCurrentValue().getLong("websiteRedirectId");
        }
    }
    String queryExtraHtml = null;
    List resultFields = Arrays.asList(new String[] {"websiteRedirectId", "websiteId", "type", "sourceURI", "redirectURI", "entityName", "referenceId", "ruleCheckOrder"});
    String reportBeanId = null;
    boolean hasReport = false;
%><%@ include file="/WEB-INF/jspf/fm/maint.jspf" %><%
    if (redirectId != null && !feedBack.getHasErrors()) {
        GenericValue redirect = delegator.findByPrimaryKey("WebsiteRedirect", org.ofbiz.base.util.UtilMisc.toMap("websiteRedirectId", redirectId));
        String[] asTyped = {"sourceURI", "redirectURI", "entityName"};
        for (int i = 0; i < asTyped.length; i++) {
            String v = request.getParameter(asTyped[i]);
            redirect.set(asTyped[i], v == null || v.trim().length() == 0 ? null : v.trim());
        }
        redirect.store();
        maint.refreshList();
    }
%><%@ include file="/WEB-INF/jspf/header.jspf" %>
<%@ include file="/WEB-INF/jspf/fm/maintview.jspf" %>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
