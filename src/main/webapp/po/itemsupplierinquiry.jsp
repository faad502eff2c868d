<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="true"
    import="java.util.ArrayList,
            java.util.List,
            org.ofbiz.base.util.UtilMisc,
            org.ofbiz.entity.GenericDelegator,
            com.fenvovex.page.po.ItemSupplierInquiryPage,
            com.fenvovex.util.SessionInfo" %><%--
  Item supplier inquiry (sbc680): the vendors that supply an item (main option 1) or the items a
  vendor supplies (main option 2), from the item/vendor file, in the chosen sort order.
--%><%
    String pageTitle = "Item Supplier Inquiry";
    SessionInfo sessionInfo = (SessionInfo) session.getAttribute("sessionInfo");
    if (sessionInfo == null || sessionInfo.getOperator() == null) {
        response.sendRedirect(request.getContextPath() + "/login.jsp");
        return;
    }
    GenericDelegator delegator = (GenericDelegator) application.getAttribute("delegator");
%><jsp:useBean id="itemSupplierInquiry" class="com.fenvovex.page.po.ItemSupplierInquiryPage" scope="session"><% itemSupplierInquiry.setDelegator(delegator); %></jsp:useBean><%
    itemSupplierInquiry.setSessionInfo(sessionInfo);
    itemSupplierInquiry.saveArgs(request);

    String error = null;
    String code = request.getParameter("code");
    code = (code == null) ? "" : code.trim().toUpperCase();
    String mainOption = request.getParameter("mainOption");
    if (mainOption == null || !mainOption.equals("2")) {
        mainOption = "1";
    }
    String sortOption = request.getParameter("sortOption");
    if (sortOption == null || !sortOption.matches("[1-4]")) {
        sortOption = "1";
    }
    List resultRows = null;
    List resultFields = new ArrayList();
    String reportBeanId = null;
    String heading = null;

    if (request.getParameter("action") == null) {
        itemSupplierInquiry.setMode(ItemSupplierInquiryPage.INITIAL_PAGE);
    } else if (code.length() == 0) {
        error = "Enter an item or vendor code.";
    } else {
        itemSupplierInquiry.setMainOption(Integer.parseInt(mainOption));
        itemSupplierInquiry.setWarehouseCode(request.getParameter("warehouseCode"));
        itemSupplierInquiry.setSortOption(sortOption);
        // the item/vendor file keeps the vendor's cost as "cost"
        List orderBy = new ArrayList();
        for (int i = 0; i < itemSupplierInquiry.getOrderByList().size(); i++) {
            orderBy.add(((String) itemSupplierInquiry.getOrderByList().get(i)).replaceFirst("^costPerVendor", "cost"));
        }
        if ("1".equals(mainOption)) {
            if (!itemSupplierInquiry.checkItemExists(code)) {
                error = "Item " + code + " is not in warehouse " + itemSupplierInquiry.getWarehouseCode() + ".";
            } else {
                heading = code + " " + itemSupplierInquiry.getCurrentWarehouseItem().getString("description1");
                resultRows = delegator.findByAnd("ItemVendor", UtilMisc.toMap("itemCode", code), orderBy);
                resultFields.add("vendorCode"); resultFields.add("vendorItem");
            }
        } else {
            if (!itemSupplierInquiry.checkVendorExists(code)) {
                error = "Vendor " + code + " is not on file.";
            } else {
                heading = code + " " + itemSupplierInquiry.getCurrentVendor().getString("name");
                resultRows = delegator.findByAnd("ItemVendor", UtilMisc.toMap("vendorCode", code), orderBy);
                resultFields.add("itemCode"); resultFields.add("vendorItem");
            }
        }
        if (resultRows != null) {
            resultFields.add("cost"); resultFields.add("lastPurchasedDate"); resultFields.add("averageLeadTime");
            resultFields.add("yearQuantityOrdered"); resultFields.add("yearQuantityReceived");
            itemSupplierInquiry.setCurrentList(resultRows);
            itemSupplierInquiry.addQueryMap(UtilMisc.toMap("code", code, "mainOption", mainOption, "sortOption", sortOption));
            itemSupplierInquiry.setMode(ItemSupplierInquiryPage.RESULTS_MODE);
        }
    }
%><%@ include file="/WEB-INF/jspf/header.jspf" %>
<h1><%= h(pageTitle) %></h1>
<p><a href="<%= h(request.getContextPath()) %>/menu.jsp">Menu</a></p>
<% if (error != null) { %><p class="error" id="error"><%= h(error) %></p><% } %>
<form method="post" action="itemsupplierinquiry.jsp">
  <input type="hidden" name="action" value="query">
  <table class="form">
    <tr><td>Inquiry</td><td><select name="mainOption">
      <option value="1"<%= "1".equals(mainOption) ? " selected" : "" %>>Vendors of an item</option>
      <option value="2"<%= "2".equals(mainOption) ? " selected" : "" %>>Items of a vendor</option></select></td></tr>
    <tr><td>Item / vendor code</td><td><input type="text" name="code" value="<%= h(code) %>"></td></tr>
    <tr><td>Warehouse</td><td><input type="text" name="warehouseCode" value="<%= h(itemSupplierInquiry.getWarehouseCode()) %>"></td></tr>
    <tr><td>Sort by</td><td><select name="sortOption">
      <option value="1"<%= "1".equals(sortOption) ? " selected" : "" %>>Code</option>
      <option value="2"<%= "2".equals(sortOption) ? " selected" : "" %>>Last purchased (newest first)</option>
      <option value="3"<%= "3".equals(sortOption) ? " selected" : "" %>>Cost</option>
      <option value="4"<%= "4".equals(sortOption) ? " selected" : "" %>>Average lead time</option></select></td></tr>
    <tr><td></td><td><input type="submit" value="Inquire"></td></tr>
  </table>
</form>
<% if (heading != null) { %>
<h2 id="heading"><%= h(heading) %></h2>
<%@ include file="/WEB-INF/jspf/results.jspf" %>
<% } %>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
