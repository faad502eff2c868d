<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="true"
    import="java.util.*,
            org.ofbiz.entity.*,
            com.fenvovex.page.Maint,
            com.fenvovex.rules.Rule,
            com.fenvovex.util.FeedBack,
            com.fenvovex.util.FeedBackMessage,
            com.fenvovex.util.SessionInfo" %><%--
  Web control (fmwebctl): the websites of the web store, a page.Maint on table Website. The store
  context (/store) picks the website by host name (web.WebsitePickerFilter; with one website, any
  host) and reads its template from /<templateName>/template.xml ("basic" is the plain store
  template). Websites belong to a Webapp; the first website added makes webapp 1 from its root and
  ports, as config.InitData does at start when there is none. "Rebuild search index" (a selected
  website) builds the store search's Lucene index (web.search.LuceneDataGathering) at the path the
  store search reads: company attribute crawlIndexPath<websiteId>, else crawlIndexPath, else the
  default of web.search.WebSearchBean.
--%><%!
    FeedBackMessage deleteCheck(GenericValue v) throws GenericEntityException {
        return null;
    }
%><%
    String pageTitle = "Web Control";
    SessionInfo sessionInfo = (SessionInfo) session.getAttribute("sessionInfo");
    if (sessionInfo == null || sessionInfo.getOperator() == null) {
        response.sendRedirect(request.getContextPath() + "/login.jsp");
        return;
    }
    GenericDelegator delegator = (GenericDelegator) application.getAttribute("delegator");
%><jsp:useBean id="webControlMaint" class="com.fenvovex.page.Maint" scope="session"/><%
    webControlMaint.setDelegator(delegator);
    webControlMaint.setSessionInfo(sessionInfo);
    webControlMaint.saveArgs(request);
    webControlMaint.setTableName("Website");

    Maint maint = webControlMaint;
    String beanId = "webControlMaint";
    String entityName = "Website";
    Rule rule = new Rule("Website", delegator);
    String[] keyFields = {"websiteId"};
    String Y = String.valueOf(Rule.NOT_BLANK);
    String[][] editFields = {
        {"name", "Name", Y},
        {"hostName", "Host name", "0"},
        {"templateName", "Template", Y},
        {"websiteRoot", "Website root", "0"},
        {"websitePortHttp", "HTTP port", "0"},
        {"websitePortHttps", "HTTPS port", "0"},
        {"warehouseCode", "Warehouse code", "0"},
        {"customerCode", "Customer code (anonymous orders)", "0"},
        {"loginName", "Operator login name", "0"},
        {"orderStatus", "Status of web orders (E, W, P, S, I, H, U)", "0"},
        {"orderType", "Type of web orders (O or blank: orders, Q: quotes)", "0"},
        {"paidInFullTermsCode", "Terms of orders paid by card", "0"},
        {"cartCatalogId", "Catalog id", "0"},
        {"filterVersion", "Filter version", "0"},
        {"showQtyAvailable", "Show quantity available (1 = yes)", "0"},
        {"bypassFreight", "Bypass freight (1 = yes)", "0"},
        {"bypassGateway", "Bypass payment gateway (1 = yes)", "0"},
        {"cacheItems", "Cache items (1 = yes)", "0"},
        {"quantityForFreight", "Quantity for freight (S or blank: shipped, a card is charged the invoice total; D: due, the order total)", "0"},
        {"rateByZipOnly", "Rate freight on the zip alone (blank: no, R: residential, C: commercial)", "0"}};
    String[][] queryFields = {{"name", "Name"}, {"hostName", "Host name"}};
    String[][] sortOptions = {{"websiteId", "Id"}, {"name", "Name"}, {"hostName", "Host name"}};
    String sort = request.getParameter("sort");
    List orderBy = null;
    if (sort != null && sort.length() > 0) {
        orderBy = new ArrayList();
        orderBy.add(sort.equals("name") || sort.equals("hostName") ? sort : "websiteId");
    }
    FeedBack feedBack = new FeedBack();
    String queryExtraHtml = null;
    Map newValues = null;
    List webapps = delegator.findAll("Webapp");
    if ("save".equals(request.getParameter("action"))) {
        // the store takes its orders in the operator's division and numbers new customers after the largest code
        String loginName = request.getParameter("loginName");
        if (loginName != null && loginName.trim().length() > 0) {
            GenericValue operator = delegator.findByPrimaryKey("Operator", org.ofbiz.base.util.UtilMisc.toMap("loginName", loginName.trim()));
            if (operator == null || operator.getString("divisionCode") == null || operator.getString("divisionCode").trim().length() == 0) {
                feedBack.addHeaderMessage(new FeedBackMessage("website.error.operator.noDivision", FeedBackMessage.ERROR, loginName.trim()));
            }
        }
        String customerCode = request.getParameter("customerCode");
        if (customerCode != null && customerCode.trim().length() > 0 && !customerCode.trim().matches("[0-9]+")
                && com.fenvovex.util.CompanyRulesFactory.getCustomerCodeGenerator(delegator) instanceof com.fenvovex.fm.NumericCustomerCodeGenerator) {
            feedBack.addHeaderMessage(new FeedBackMessage("website.error.customerCode.notNumeric", FeedBackMessage.ERROR, customerCode.trim()));
        }
        if (request.getParameter("paidInFullTermsCode") != null && request.getParameter("paidInFullTermsCode").trim().length() > 0) {
            rule.checkValidPrimaryKey(feedBack, request, new HashMap(), "Terms", "termsCode", "paidInFullTermsCode", com.fenvovex.util.DatabaseUtil.getDatabaseUtil(delegator).upShift);
        }
        String quantityForFreight = request.getParameter("quantityForFreight");
        if (quantityForFreight != null && quantityForFreight.trim().length() > 0 && !quantityForFreight.trim().matches("[SD]")) {
            feedBack.addHeaderMessage(new FeedBackMessage("website.error.invalid.quantityForFreight", FeedBackMessage.ERROR, quantityForFreight.trim()));
        }
        String rateByZipOnly = request.getParameter("rateByZipOnly");
        if (rateByZipOnly != null && rateByZipOnly.trim().length() > 0 && !rateByZipOnly.trim().matches("[RC]")) {
            feedBack.addHeaderMessage(new FeedBackMessage("website.error.invalid.rateByZipOnly", FeedBackMessage.ERROR, rateByZipOnly.trim()));
        }
    }
    if ("save".equals(request.getParameter("action")) && webControlMaint.getIsNewMode()) {
        newValues = new HashMap();
        newValues.put("websiteId", delegator.getNextSeqIdLong("Website"));
        if (!webapps.isEmpty()) {
            newValues.put("webappId", ((GenericValue) webapps.get(0)).get("webappId"));
        }
    }
    List resultFields = Arrays.asList(new String[] {"websiteId", "name", "hostName", "templateName", "webappId", "warehouseCode", "customerCode", "filterVersion"});
    String reportBeanId = null;
    boolean hasReport = false;
%><%@ include file="/WEB-INF/jspf/fm/maint.jspf" %><%
    if ("rebuildIndex".equals(action) && maint.getIsUpdateMode() && maint.getCurrentValue() != null) {
        Long websiteId = maint.getCurrentValue().getLong("websiteId");
        com.fenvovex.web.WebUtil webUtil = new com.fenvovex.web.WebUtil(application, request, response);
        String indexPath = webUtil.getCompanyAttributeValue("crawlIndexPath" + websiteId);
        if (indexPath == null || indexPath.isEmpty()) {
            indexPath = webUtil.getCompanyAttributeValue("crawlIndexPath");
        }
        String pathNote = indexPath == null || indexPath.isEmpty() ? " (company attribute crawlIndexPath" + websiteId + " / crawlIndexPath not set: the store's default)" : "";
        indexPath = new com.fenvovex.web.search.WebSearchBean(delegator, indexPath).getCrawlIndexPath();
        new com.fenvovex.web.search.LuceneDataGathering(delegator, indexPath).gatherItems(websiteId);
        if (org.apache.lucene.index.IndexReader.indexExists(new org.apache.lucene.store.SimpleFSDirectory(new java.io.File(indexPath)))) {
            info = "Search index of website " + websiteId + " built at " + indexPath + pathNote + ".";
        } else {
            feedBack.addHeaderMessage(new FeedBackMessage("website.error.index.notBuilt", FeedBackMessage.ERROR, websiteId, indexPath, pathNote));
        }
    }
    if (newValues != null && webapps.isEmpty() && !feedBack.getHasErrors()) {
        GenericValue website = delegator.findByPrimaryKey("Website", org.ofbiz.base.util.UtilMisc.toMap("websiteId", newValues.get("websiteId")));
        Map m = new HashMap();
        delegator.getNextSeqIdLong("Webapp");
        m.put("webappId", new Long(1));
        m.put("webappRoot", website.getString("websiteRoot"));
        m.put("websitePortHttp", website.getLong("websitePortHttp"));
        m.put("websitePortHttps", website.getLong("websitePortHttps"));
        GenericValue webapp = delegator.create("Webapp", m);
        website.set("webappId", webapp.getLong("webappId"));
        website.store();
        maint.refreshList();
    }
%><%@ include file="/WEB-INF/jspf/header.jspf" %>
<%@ include file="/WEB-INF/jspf/fm/maintview.jspf" %>
<% if (maint.getIsUpdateMode() && maint.getCurrentValue() != null) { %>
<form method="post" action="<%= h(request.getContextPath() + request.getServletPath()) %>" id="searchIndexForm">
  <button type="submit" name="action" value="rebuildIndex">Rebuild search index</button>
</form>
<% } %>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
