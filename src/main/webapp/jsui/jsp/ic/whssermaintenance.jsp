<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="true"
    import="java.util.*,
            org.ofbiz.base.util.UtilMisc,
            org.ofbiz.entity.*,
            com.fenvovex.page.Maint,
            com.fenvovex.rules.Rule,
            com.fenvovex.util.FeedBack,
            com.fenvovex.util.FeedBackMessage,
            com.fenvovex.util.SessionInfo" %><%--
  Warehouse serial number maintenance (sermnt), a page.Maint on table WarehouseSerialNumber
  (rules.WarehouseSerialNumberValue): the serial or lot numbers of a warehouse item with their
  received and on-hand quantities, location and expiry date. A new serial number needs the item
  in the warehouse (WarehouseItem). No master-list report.
--%><%!
    FeedBackMessage deleteCheck(GenericValue v) throws GenericEntityException {
        return null;
    }
%><%
    String pageTitle = "Warehouse Serial Number Maintenance";
    SessionInfo sessionInfo = (SessionInfo) session.getAttribute("sessionInfo");
    if (sessionInfo == null || sessionInfo.getOperator() == null) {
        response.sendRedirect(request.getContextPath() + "/login.jsp");
        return;
    }
    GenericDelegator delegator = (GenericDelegator) application.getAttribute("delegator");
%><jsp:useBean id="warehouseSerialMaint" class="com.fenvovex.page.Maint" scope="session"/><%
    warehouseSerialMaint.setDelegator(delegator);
    warehouseSerialMaint.setSessionInfo(sessionInfo);
    warehouseSerialMaint.saveArgs(request);
    warehouseSerialMaint.setTableName("WarehouseSerialNumber");

    Maint maint = warehouseSerialMaint;
    String beanId = "warehouseSerialMaint";
    String entityName = "WarehouseSerialNumber";
    Rule rule = new Rule(delegator);
    rule.setTableName("WarehouseSerialNumber");
    String[] keyFields = {"itemCode", "warehouseCode", "serialNumber"};
    String Y = String.valueOf(Rule.NOT_BLANK);
    String[][] editFields = {
        {"itemCode", "Item code", Y},
        {"warehouseCode", "Warehouse", Y},
        {"serialNumber", "Serial/lot number", Y},
        {"receivedQuantity", "Received quantity", String.valueOf(Rule.DECIMAL)},
        {"onHandQuantity", "On hand quantity", String.valueOf(Rule.DECIMAL)},
        {"receivedDate", "Received date", String.valueOf(Rule.VALID_DATE)},
        {"expireDate", "Expire date", String.valueOf(Rule.VALID_DATE)},
        {"location", "Location", "0"},
        {"reference", "Reference", "0"},
        {"type", "Type", "0"}};
    String[][] queryFields = {{"itemCode", "Item code"}, {"warehouseCode", "Warehouse"}, {"serialNumber", "Serial/lot number"}};
    String[][] sortOptions = {{"itemCode", "Item"}, {"serialNumber", "Serial number"}};
    String sort = request.getParameter("sort");
    List orderBy = new ArrayList();
    if ("serialNumber".equals(sort)) {
        orderBy.add("serialNumber");
    } else {
        orderBy.add("itemCode");
        orderBy.add("warehouseCode");
        orderBy.add("serialNumber");
    }
    FeedBack feedBack = new FeedBack();
    if ("save".equals(request.getParameter("action")) && warehouseSerialMaint.getIsNewMode()) {
        String item = request.getParameter("itemCode");
        String warehouse = request.getParameter("warehouseCode");
        if (item != null && item.trim().length() > 0 && warehouse != null && warehouse.trim().length() > 0
                && delegator.findByPrimaryKey("WarehouseItem", UtilMisc.toMap("itemCode", item.trim(), "warehouseCode", warehouse.trim())) == null) {
            feedBack.addKeyedMessage("warehouseCode", new FeedBackMessage("ic.error.warehouseItem.notfound", FeedBackMessage.ERROR));
        }
    }
    String queryExtraHtml = null;
    Map newValues = null;
    List resultFields = Arrays.asList(new String[] {"itemCode", "warehouseCode", "serialNumber", "receivedQuantity", "onHandQuantity", "receivedDate", "expireDate", "location", "type"});
    String reportBeanId = null;
    boolean hasReport = false;
%><%@ include file="/WEB-INF/jspf/fm/maint.jspf" %><%@ include file="/WEB-INF/jspf/header.jspf" %>
<%@ include file="/WEB-INF/jspf/fm/maintview.jspf" %>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
