<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="true"
    import="java.util.ArrayList,
            java.util.HashMap,
            java.util.LinkedList,
            java.util.List,
            java.util.Map,
            org.ofbiz.base.util.UtilMisc,
            org.ofbiz.entity.GenericDelegator,
            org.ofbiz.entity.GenericValue,
            org.ofbiz.entity.condition.EntityExpr,
            org.ofbiz.entity.condition.EntityOperator,
            com.fenvovex.page.po.SPOrderStatusReportPage,
            com.fenvovex.util.SessionInfo" %><%--
  Sales/purchase order status report (sp6072): each purchase order raised for a sales order, with
  the sales order's customer and salesman and the purchase order lines still due, sorted by
  customer, vendor or salesman.
--%><%
    String pageTitle = "Sales/Purchase Order Status Report";
    SessionInfo sessionInfo = (SessionInfo) session.getAttribute("sessionInfo");
    if (sessionInfo == null || sessionInfo.getOperator() == null) {
        response.sendRedirect(request.getContextPath() + "/login.jsp");
        return;
    }
    GenericDelegator delegator = (GenericDelegator) application.getAttribute("delegator");
%><jsp:useBean id="spOrderStatus" class="com.fenvovex.page.po.SPOrderStatusReportPage" scope="session"><% spOrderStatus.setDelegator(delegator); %></jsp:useBean><%
    spOrderStatus.setSessionInfo(sessionInfo);
    spOrderStatus.saveArgs(request);

    String error = null;
    String sortOption = request.getParameter("sortOption");
    if (sortOption == null || !sortOption.matches("[1-3]")) {
        sortOption = "1";
    }
    List resultRows = null;
    List resultFields = new ArrayList();
    String reportBeanId = null;

    if (request.getParameter("action") == null) {
        spOrderStatus.setMode(SPOrderStatusReportPage.QUERY_MODE);
    } else {
        spOrderStatus.setSortOption(sortOption);
        List conditions = new LinkedList();
        conditions.add(new EntityExpr("orderCode", EntityOperator.NOT_EQUAL, null));
        conditions.add(new EntityExpr("orderCode", EntityOperator.NOT_EQUAL, ""));
        List pos = delegator.findByAnd("PurchaseOrderHeader", conditions, UtilMisc.toList("divisionCode", "poCode"));
        List rows = new ArrayList();
        for (int i = 0; i < pos.size(); i++) {
            GenericValue po = (GenericValue) pos.get(i);
            GenericValue so = delegator.findByPrimaryKey("SalesOrderHeader",
                    UtilMisc.toMap("divisionCode", po.getString("divisionCode"), "orderCode", po.getString("orderCode")));
            List lines = delegator.findByAnd("PurchaseOrderDetail",
                    UtilMisc.toMap("divisionCode", po.getString("divisionCode"), "poCode", po.get("poCode")));
            double due = 0;
            for (int j = 0; j < lines.size(); j++) {
                Double d = ((GenericValue) lines.get(j)).getDouble("quantityDue");
                due += (d == null) ? 0 : d.doubleValue();
            }
            Map row = new HashMap();
            row.put("divisionCode", po.getString("divisionCode"));
            row.put("orderCode", po.getString("orderCode"));
            row.put("poCode", new Long(po.getDouble("poCode").longValue()));
            row.put("vendorCode", po.getString("vendorCode"));
            row.put("customerCode", so == null ? "" : so.getString("customerCode"));
            row.put("salesmanCode", so == null ? "" : so.getString("salesmanCode"));
            row.put("orderStatus", so == null ? "" : so.getString("status"));
            row.put("wantedDate", po.getDate("wantedDate"));
            row.put("quantityDue", new Double(due));
            rows.add(row);
        }
        spOrderStatus.setCurrentList(rows);
        spOrderStatus.sortCurrentList(spOrderStatus.getOrderByList());
        spOrderStatus.setReportFile();
        spOrderStatus.setMode(SPOrderStatusReportPage.RESULTS_MODE);
        resultRows = spOrderStatus.getCurrentList();
        reportBeanId = "spOrderStatus";
        resultFields.add("customerCode"); resultFields.add("salesmanCode"); resultFields.add("divisionCode");
        resultFields.add("orderCode"); resultFields.add("orderStatus"); resultFields.add("poCode");
        resultFields.add("vendorCode"); resultFields.add("wantedDate"); resultFields.add("quantityDue");
    }
%><%@ include file="/WEB-INF/jspf/header.jspf" %>
<h1><%= h(pageTitle) %></h1>
<p><a href="<%= h(request.getContextPath()) %>/menu.jsp">Menu</a></p>
<% if (error != null) { %><p class="error" id="error"><%= h(error) %></p><% } %>
<form method="post" action="salespurchaseorderstatusreport.jsp">
  <input type="hidden" name="action" value="query">
  <table class="form">
    <tr><td>Sort by</td><td><select name="sortOption">
      <option value="1"<%= "1".equals(sortOption) ? " selected" : "" %>>Customer</option>
      <option value="2"<%= "2".equals(sortOption) ? " selected" : "" %>>Vendor</option>
      <option value="3"<%= "3".equals(sortOption) ? " selected" : "" %>>Salesman</option></select></td></tr>
    <tr><td></td><td><input type="submit" value="Run report"></td></tr>
  </table>
</form>
<% if (reportBeanId != null) { %>
<%@ include file="/WEB-INF/jspf/results.jspf" %>
<% } %>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
