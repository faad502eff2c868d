<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="true"
    import="java.util.*,
            org.ofbiz.entity.*,
            com.fenvovex.page.Maint,
            com.fenvovex.rules.Fob,
            com.fenvovex.rules.Rule,
            com.fenvovex.util.FeedBack,
            com.fenvovex.util.FeedBackMessage,
            com.fenvovex.util.SessionInfo" %><%--
  FOB master (fm0420), a page.Maint on table Fob checked with rules.Fob. A FOB code carries up to
  nine freight levels (order value up to, service charge, minimum freight), added and removed with
  Fob.addLevel / Fob.removeLevel on the FOB being changed. A FOB that other rows refer to is not
  deleted (Fob.isOkToDelete). No master-list report.
--%><%!
    FeedBackMessage deleteCheck(GenericValue v) throws GenericEntityException {
        return Fob.isOkToDelete(v.getString("fobCode"), v.getDelegator());
    }
%><%
    String pageTitle = "FOB Master";
    SessionInfo sessionInfo = (SessionInfo) session.getAttribute("sessionInfo");
    if (sessionInfo == null || sessionInfo.getOperator() == null) {
        response.sendRedirect(request.getContextPath() + "/login.jsp");
        return;
    }
    GenericDelegator delegator = (GenericDelegator) application.getAttribute("delegator");
%><jsp:useBean id="fobMaint" class="com.fenvovex.page.Maint" scope="session"/><%
    fobMaint.setDelegator(delegator);
    fobMaint.setSessionInfo(sessionInfo);
    fobMaint.saveArgs(request);
    fobMaint.setTableName("Fob");

    Maint maint = fobMaint;
    String beanId = "fobMaint";
    String entityName = "Fob";
    Rule rule = new Fob(delegator);
    rule.setTableName("Fob");
    String[] keyFields = {"fobCode"};
    String[][] editFields = {
        {"fobCode", "FOB code", String.valueOf(Rule.NOT_BLANK)},
        {"description", "Description", String.valueOf(Rule.NOT_BLANK)},
        {"billToCustomerFlag", "Bill freight to customer (Y/N)", String.valueOf(Rule.Y_OR_N)},
        {"customerCarrierFlag", "Customer's carrier (Y/N)", String.valueOf(Rule.Y_OR_N)}};
    String[][] queryFields = {{"fobCode", "FOB code"}, {"description", "Description"}};
    String[][] sortOptions = {{"fobCode", "Code"}, {"description", "Description"}};
    String sort = request.getParameter("sort");
    List orderBy = null;
    if (sort != null && sort.length() > 0) {
        orderBy = new ArrayList();
        orderBy.add(sort.equals("description") ? "description" : "fobCode");
    }
    FeedBack feedBack = new FeedBack();
    String levelInfo = null;
    // freight levels of the FOB being changed
    String levelAction = request.getParameter("action");
    if (fobMaint.getIsUpdateMode() && fobMaint.getCurrentValue() != null
            && ("addLevel".equals(levelAction) || "removeLevel".equals(levelAction))) {
        Fob fob = new Fob(fobMaint.getCurrentValue());
        if ("addLevel".equals(levelAction)) {
            String value = request.getParameter("orderValueMax");
            String charge = request.getParameter("serviceCharge");
            String freight = request.getParameter("minFreightAmount");
            FeedBackMessage m = fob.isOkToAddLevel(value);
            if (m == null) {
                m = fob.isSurchargeAmountOK(charge);
            }
            if (m == null) {
                m = fob.isMinFreightAmountOK(freight);
            }
            if (m == null && Double.parseDouble(value) <= 0) {
                m = new FeedBackMessage("fob.addLevel.invalid.orderValueMax", FeedBackMessage.ERROR, value);
            }
            if (m == null && fob.getFobDetail().size() >= 9) {
                m = new FeedBackMessage("fob.addLevel.full", FeedBackMessage.ERROR);
            }
            if (m == null) {
                m = fob.addLevel(value, charge, freight);
            }
            if (m == null) {
                fobMaint.getCurrentValue().store();
                levelInfo = "Level " + value.trim() + " added.";
            } else {
                feedBack.addKeyedMessage("orderValueMax", m);
            }
        } else {
            int level = -1;
            try {
                level = Integer.parseInt(request.getParameter("level"));
            } catch (NumberFormatException e) {
                level = -1;
            }
            if (level >= 0 && level < fob.getFobDetail().size()) {
                fob.removeLevel(level);
                fobMaint.getCurrentValue().store();
                levelInfo = "Level removed.";
            }
        }
    }
    String queryExtraHtml = null;
    Map newValues = null;
    List resultFields = Arrays.asList(new String[] {"fobCode", "description", "billToCustomerFlag", "customerCarrierFlag", "orderValueMax1", "serviceCharge1", "minFreightAmount1"});
    String reportBeanId = null;
    boolean hasReport = false;
%><%@ include file="/WEB-INF/jspf/fm/maint.jspf" %><%
    if (levelInfo != null) {
        info = levelInfo;
    }
%><%@ include file="/WEB-INF/jspf/header.jspf" %>
<%@ include file="/WEB-INF/jspf/fm/maintview.jspf" %>
<% if (maint.getIsUpdateMode() && maint.getCurrentValue() != null) {
       List levels = new Fob(maint.getCurrentValue()).getFobDetail(); %>
<h2>Freight levels</h2>
<table class="results" id="levels" border="1" cellspacing="0" cellpadding="3">
<tr><th>Order value up to</th><th>Service charge</th><th>Minimum freight</th><th></th></tr>
<%   for (int i = 0; i < levels.size(); i++) {
         Map level = (Map) levels.get(i); %>
<tr><td><%= h(level.get("orderValueMax")) %></td><td><%= h(level.get("serviceCharge")) %></td><td><%= h(level.get("minFreightAmount")) %></td>
    <td><a href="<%= h(request.getContextPath()) %>/fm/fob.jsp?action=removeLevel&amp;level=<%= i %>">Remove</a></td></tr>
<%   } %>
</table>
<form method="post" action="<%= h(request.getContextPath()) %>/fm/fob.jsp" id="levelForm">
  <table class="form">
    <tr><td><label for="orderValueMax">Order value up to</label></td><td><input type="text" id="orderValueMax" name="orderValueMax"></td></tr>
    <tr><td><label for="serviceCharge">Service charge</label></td><td><input type="text" id="serviceCharge" name="serviceCharge"></td></tr>
    <tr><td><label for="minFreightAmount">Minimum freight</label></td><td><input type="text" id="minFreightAmount" name="minFreightAmount"></td></tr>
    <tr><td></td><td><button type="submit" name="action" value="addLevel">Add level</button></td></tr>
  </table>
</form>
<% } %>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
