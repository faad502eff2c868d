<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="true"
    import="java.util.*,
            org.ofbiz.entity.GenericDelegator,
            org.ofbiz.entity.GenericValue,
            org.ofbiz.entity.condition.EntityConditionList,
            org.ofbiz.entity.condition.EntityJoinOperator,
            com.fenvovex.page.fm.MailingLabelsPage,
            com.fenvovex.util.DatabaseUtil,
            com.fenvovex.util.SessionInfo" %><%--
  Mailing labels (fm6044): fm.MailingLabelsPage. Customers (mailingOption 1) or vendors (2) chosen
  by number, state, zip and (customers) salesman; the labels print three across through the
  report mailingLabels.jasper, filed under report type "mailingLabel", as PDF from /rpt.
--%><%
    String pageTitle = "Mailing Labels";
    SessionInfo sessionInfo = (SessionInfo) session.getAttribute("sessionInfo");
    if (sessionInfo == null || sessionInfo.getOperator() == null) {
        response.sendRedirect(request.getContextPath() + "/login.jsp");
        return;
    }
    GenericDelegator delegator = (GenericDelegator) application.getAttribute("delegator");
%><jsp:useBean id="mailingLabels" class="com.fenvovex.page.fm.MailingLabelsPage" scope="session"><% mailingLabels.setDelegator(delegator); %></jsp:useBean><%
    mailingLabels.setSessionInfo(sessionInfo);
    mailingLabels.saveArgs(request);
    DatabaseUtil du = DatabaseUtil.getDatabaseUtil(delegator);

    String mailingOption = "2".equals(request.getParameter("mailingOption")) ? "2" : "1";
    boolean vendors = mailingOption.equals("2");
    String table = vendors ? "Vendor" : "Customer";
    String codeField = vendors ? "vendorCode" : "customerCode";
    String[][] queryFields = vendors
        ? new String[][] {{"code", "vendorCode"}, {"state", "state"}, {"zip", "zip"}}
        : new String[][] {{"code", "customerCode"}, {"state", "state"}, {"zip", "zip"}, {"salesman", "salesman1"}};
    List resultRows = null;
    List resultFields = new ArrayList();
    String reportBeanId = null;

    if (request.getParameter("action") != null) {
        List conditions = new ArrayList();
        for (int i = 0; i < queryFields.length; i++) {
            String value = request.getParameter(queryFields[i][0]);
            if (value != null && value.trim().length() > 0) {
                du.addToConditionString(table, queryFields[i][1], value, conditions, false);
            }
        }
        List orderBy = "zip".equals(request.getParameter("sortOption")) ? Arrays.asList(new String[] {"zip", codeField}) : Collections.singletonList(codeField);
        List found = delegator.findByCondition(table, conditions.isEmpty() ? null : new EntityConditionList(conditions, EntityJoinOperator.AND), null, orderBy);
        List labels = new ArrayList();
        for (int i = 0; i < found.size(); i++) {
            labels.add(new HashMap(((GenericValue) found.get(i)).getAllFields()));
        }
        mailingLabels.put("mailingOption", mailingOption);
        mailingLabels.setCompleteList(labels);
        mailingLabels.setCurrentList(labels);
        mailingLabels.setReportFileName("mailingLabels.jasper");
        mailingLabels.setReportType("mailingLabel");
        mailingLabels.setLandscape(false);
        mailingLabels.addParameter("vendorOption", Boolean.valueOf(vendors));
        mailingLabels.addParameter("columnsToDisplay", vendors
                ? Arrays.asList(new String[] {"vendorCode", "name", "address1", "address2", "city", "state", "zip"})
                : Arrays.asList(new String[] {"customerCode", "name1", "name2", "address1", "address2", "city", "state", "zip"}));
        mailingLabels.addParameter("listSize", new Integer(labels.size()));
        resultRows = labels;
        reportBeanId = "mailingLabels";
        resultFields.add(codeField);
        resultFields.add(vendors ? "name" : "name1");
        resultFields.addAll(Arrays.asList(new String[] {"address1", "address2", "city", "state", "zip"}));
    }
%><%@ include file="/WEB-INF/jspf/header.jspf" %>
<h1><%= h(pageTitle) %></h1>
<p><a href="<%= h(request.getContextPath()) %>/menu.jsp">Menu</a></p>
<form method="post" action="mailinglabels.jsp">
  <input type="hidden" name="action" value="query">
  <table class="form">
    <tr><td>Labels for</td><td><select name="mailingOption">
      <option value="1"<%= vendors ? "" : " selected" %>>Customers</option>
      <option value="2"<%= vendors ? " selected" : "" %>>Vendors</option></select></td></tr>
    <tr><td>Customer / vendor number</td><td><input type="text" name="code" value="<%= h(request.getParameter("code")) %>"></td></tr>
    <tr><td>State</td><td><input type="text" name="state" value="<%= h(request.getParameter("state")) %>"></td></tr>
    <tr><td>Zip</td><td><input type="text" name="zip" value="<%= h(request.getParameter("zip")) %>"></td></tr>
    <tr><td>Salesman (customers)</td><td><input type="text" name="salesman" value="<%= h(request.getParameter("salesman")) %>"></td></tr>
    <tr><td>Sort by</td><td><select name="sortOption">
      <option value="code">Number</option>
      <option value="zip"<%= "zip".equals(request.getParameter("sortOption")) ? " selected" : "" %>>Zip</option></select></td></tr>
    <tr><td></td><td><input type="submit" value="Make labels"></td></tr>
  </table>
</form>
<% if (reportBeanId != null) { %>
<%@ include file="/WEB-INF/jspf/results.jspf" %>
<% } %>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
