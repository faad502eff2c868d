<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="true"
    import="java.util.*,
            org.ofbiz.entity.*,
            com.fenvovex.page.Maint,
            com.fenvovex.page.fm.WarehouseMaint,
            com.fenvovex.rules.Warehouse,
            com.fenvovex.rules.Rule,
            com.fenvovex.util.FeedBack,
            com.fenvovex.util.FeedBackMessage,
            com.fenvovex.util.SessionInfo" %><%--
  Warehouse master (fm0400): page.fm.WarehouseMaint on table Warehouse, checked with
  rules.Warehouse; a FOB, ship via or customer code given must exist. A warehouse that other rows
  refer to is not deleted (Warehouse.isOkToDelete). Report warehouseMasterList, with or without
  the address (setShowAddress).
--%><%!
    FeedBackMessage deleteCheck(GenericValue v) throws GenericEntityException {
        return Warehouse.isOkToDelete(v.getString("warehouseCode"), v.getDelegator());
    }
%><%
    String pageTitle = "Warehouse Master";
    SessionInfo sessionInfo = (SessionInfo) session.getAttribute("sessionInfo");
    if (sessionInfo == null || sessionInfo.getOperator() == null) {
        response.sendRedirect(request.getContextPath() + "/login.jsp");
        return;
    }
    GenericDelegator delegator = (GenericDelegator) application.getAttribute("delegator");
%><jsp:useBean id="warehouseMaint" class="com.fenvovex.page.fm.WarehouseMaint" scope="session"/><%
    warehouseMaint.setDelegator(delegator);
    warehouseMaint.setSessionInfo(sessionInfo);
    warehouseMaint.saveArgs(request);
    warehouseMaint.setTableName("Warehouse");

    Maint maint = warehouseMaint;
    String beanId = "warehouseMaint";
    String entityName = "Warehouse";
    Rule rule = new Warehouse(delegator);
    rule.setTableName("Warehouse");
    String[] keyFields = {"warehouseCode"};
    String Y = String.valueOf(Rule.NOT_BLANK);
    String[][] editFields = {
        {"warehouseCode", "Warehouse code", Y},
        {"name", "Name", Y},
        {"address1", "Address", "0"},
        {"address2", "Address 2", "0"},
        {"city", "City", "0"},
        {"state", "State", "0"},
        {"zip", "Zip", "0"},
        {"phone", "Phone", "0"},
        {"fax", "Fax", "0"},
        {"fobCode", "FOB code", "0"},
        {"shipViaCode", "Ship via code", "0"},
        {"customerCode", "Customer code (transfers)", "0"},
        {"stateTaxCode", "State tax code", "0"},
        {"countyTaxCode", "County tax code", "0"},
        {"cityTaxCode", "City tax code", "0"},
        {"activeFlag", "Active (Y/N)", String.valueOf(Rule.Y_OR_N)}};
    String[][] queryFields = {{"warehouseCode", "Warehouse code"}, {"name", "Name"}, {"city", "City"}, {"state", "State"}};
    String[][] sortOptions = {{"1", "Code"}, {"2", "Name"}, {"3", "FOB"}, {"4", "Ship via"}};
    String sort = request.getParameter("sort");
    List orderBy = (sort == null || sort.length() == 0) ? null : warehouseMaint.getOrderByList(sort);
    String showAddress = request.getParameter("showAddress");
    if (showAddress != null) {
        warehouseMaint.setShowAddress(showAddress);
    }
    FeedBack feedBack = new FeedBack();
    com.fenvovex.util.DatabaseUtil du = com.fenvovex.util.DatabaseUtil.getDatabaseUtil(delegator);
    if ("save".equals(request.getParameter("action"))) {
        // codes of other masters must exist (Rule.checkValidPrimaryKey) when given
        if (request.getParameter("fobCode") != null && request.getParameter("fobCode").trim().length() > 0) {
            rule.checkValidPrimaryKey(feedBack, request, new HashMap(), "Fob", "fobCode", du.upShift);
        }
        if (request.getParameter("shipViaCode") != null && request.getParameter("shipViaCode").trim().length() > 0) {
            rule.checkValidPrimaryKey(feedBack, request, new HashMap(), "ShipVia", "shipViaCode", du.upShift);
        }
        if (request.getParameter("customerCode") != null && request.getParameter("customerCode").trim().length() > 0) {
            rule.checkValidPrimaryKey(feedBack, request, new HashMap(), "Customer", "customerCode", du.upShift);
        }
    }
    String queryExtraHtml = "<tr><td><label for=\"showAddress\">Address on report</label></td><td><select id=\"showAddress\" name=\"showAddress\">"
            + "<option value=\"Y\">Yes</option><option value=\"N\"" + (warehouseMaint.showAddress.booleanValue() ? "" : " selected") + ">No</option></select></td></tr>";
    Map newValues = null;
    List resultFields = Arrays.asList(new String[] {"warehouseCode", "name", "city", "state", "phone", "fobCode", "shipViaCode", "customerCode"});
    String reportBeanId = null;
    boolean hasReport = true;
%><%@ include file="/WEB-INF/jspf/fm/maint.jspf" %><%
    if (makeReport) {
        warehouseMaint.setQuerySet(querySet);
        warehouseMaint.setOrderSet(orderBy == null ? new ArrayList() : orderBy);
        warehouseMaint.setReportFile();
        reportBeanId = beanId;
    }
%><%@ include file="/WEB-INF/jspf/header.jspf" %>
<%@ include file="/WEB-INF/jspf/fm/maintview.jspf" %>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
