<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="true"
    import="java.util.LinkedList,
            java.util.List,
            org.ofbiz.base.util.UtilMisc,
            org.ofbiz.entity.GenericDelegator,
            org.ofbiz.entity.GenericValue,
            org.ofbiz.entity.condition.EntityExpr,
            org.ofbiz.entity.condition.EntityOperator,
            com.fenvovex.page.ap.ApOpenItemPurge,
            com.fenvovex.rules.ApOpenItemValue,
            com.fenvovex.util.DatabaseUtil,
            com.fenvovex.util.SessionInfo" %><%--
  A/P open item purge (ap3090), on the session bean "apOpenItemPurge" (page.ap.ApOpenItemPurge):
  the paid open items (type 3) with a due date on or before purgeDate (MM/dd/yy) are listed
  (action=list) and removed (action=purge), with the report of the purged items.
--%><%
    String pageTitle = "A/P Open Item Purge";
    SessionInfo sessionInfo = (SessionInfo) session.getAttribute("sessionInfo");
    if (sessionInfo == null || sessionInfo.getOperator() == null) {
        response.sendRedirect(request.getContextPath() + "/login.jsp");
        return;
    }
    GenericDelegator delegator = (GenericDelegator) application.getAttribute("delegator");
%><jsp:useBean id="apOpenItemPurge" class="com.fenvovex.page.ap.ApOpenItemPurge" scope="session"/><%
    apOpenItemPurge.setDelegator(delegator);
    apOpenItemPurge.setSessionInfo(sessionInfo);
    apOpenItemPurge.saveArgs(request);
    String action = request.getParameter("action");
    action = (action == null) ? "" : action;
    String purgeDate = request.getParameter("purgeDate");
    purgeDate = (purgeDate == null) ? "" : purgeDate.trim();

    String error = null;
    String info = null;
    List resultRows = null;
    List resultFields = null;
    String reportBeanId = null;
    if (action.equals("list") || action.equals("purge")) {
        java.util.Date cutoff = DatabaseUtil.getAsDate(purgeDate);
        if (cutoff == null) {
            error = "Enter the purge date (MM/dd/yy).";
        } else {
            List conditions = new LinkedList();
            conditions.add(new EntityExpr("openItemType", EntityOperator.EQUALS, ApOpenItemValue.PAID));
            conditions.add(new EntityExpr("dueDate", EntityOperator.LESS_THAN_EQUAL_TO, new java.sql.Date(cutoff.getTime())));
            List items = delegator.findByAnd("ApOpenItem", conditions, UtilMisc.toList("vendorCode", "voucherCode"));
            apOpenItemPurge.clearVoucherList();
            for (int i = 0; i < items.size(); i++) {
                apOpenItemPurge.addToCurrentVoucherList((GenericValue) items.get(i));
            }
            apOpenItemPurge.setCurrentList(apOpenItemPurge.getCurrentVoucherList());
            if (action.equals("purge")) {
                for (int i = 0; i < items.size(); i++) {
                    ((GenericValue) items.get(i)).remove();
                }
                info = items.size() + " paid items purged.";
                apOpenItemPurge.setMode(ApOpenItemPurge.RESULT_MODE);
            }
            apOpenItemPurge.setAllCsvFields();
            apOpenItemPurge.setReportFile();
            resultRows = apOpenItemPurge.getCurrentList();
            resultFields = UtilMisc.toList("vendorCode", "vendorName", "voucherCode", "invoiceCode", "dueDate", "invoiceAmount");
            reportBeanId = "apOpenItemPurge";
        }
    }
%><%@ include file="/WEB-INF/jspf/header.jspf" %>
<h1>A/P Open Item Purge</h1>
<p><a href="<%= h(request.getContextPath()) %>/menu.jsp">Menu</a></p>
<% if (error != null) { %><p class="error" id="error"><%= h(error) %></p><% } %>
<% if (info != null) { %><p class="info" id="info"><%= h(info) %></p><% } %>
<form method="post" action="apopenitempurge.jsp">
  Paid items due on or before (MM/dd/yy) <input type="text" name="purgeDate" value="<%= h(purgeDate) %>">
  <button type="submit" name="action" value="list">List</button>
  <button type="submit" name="action" value="purge">Purge</button>
</form>
<% if (resultFields != null) { %>
<%@ include file="/WEB-INF/jspf/results.jspf" %>
<% } %>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
