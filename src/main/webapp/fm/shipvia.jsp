<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="true"
    import="java.util.*,
            org.ofbiz.entity.*,
            com.fenvovex.page.Maint,
            com.fenvovex.page.fm.ShipViaMaint,
            com.fenvovex.rules.ShipVia,
            com.fenvovex.rules.Rule,
            com.fenvovex.util.FeedBack,
            com.fenvovex.util.FeedBackMessage,
            com.fenvovex.util.SessionInfo" %><%--
  Ship-via master (fm0430): page.fm.ShipViaMaint on table ShipVia, checked with rules.ShipVia.
  Shipper code: N none, U UPS, F FedEx; postage or freight: P or F. A ship via that other rows
  refer to is not deleted (ShipVia.isOkToDelete). Report: shipViaMasterList.
--%><%!
    FeedBackMessage deleteCheck(GenericValue v) throws GenericEntityException {
        return ShipVia.isOkToDelete(v.getString("shipViaCode"), v.getDelegator());
    }
%><%
    String pageTitle = "Ship Via Master";
    SessionInfo sessionInfo = (SessionInfo) session.getAttribute("sessionInfo");
    if (sessionInfo == null || sessionInfo.getOperator() == null) {
        response.sendRedirect(request.getContextPath() + "/login.jsp");
        return;
    }
    GenericDelegator delegator = (GenericDelegator) application.getAttribute("delegator");
%><jsp:useBean id="shipViaMaint" class="com.fenvovex.page.fm.ShipViaMaint" scope="session"/><%
    shipViaMaint.setDelegator(delegator);
    shipViaMaint.setSessionInfo(sessionInfo);
    shipViaMaint.saveArgs(request);
    shipViaMaint.setTableName("ShipVia");

    Maint maint = shipViaMaint;
    String beanId = "shipViaMaint";
    String entityName = "ShipVia";
    Rule rule = new ShipVia(delegator);
    String[] keyFields = {"shipViaCode"};
    String Y = String.valueOf(Rule.NOT_BLANK);
    String[][] editFields = {
        {"shipViaCode", "Ship via code", Y},
        {"description", "Description", Y},
        {"zip", "Zip required (Y/N)", String.valueOf(Rule.Y_OR_N)},
        {"shipperCode", "Shipper (N none, U UPS, F FedEx)", "0"},
        {"postageOrFreight", "Postage or freight (P/F)", "0"},
        {"carrierCode", "Carrier code", "0"},
        {"serviceCode", "Service code", "0"},
        {"canShipHazardous", "Can ship hazardous (Y/N)", String.valueOf(Rule.Y_OR_N)}};
    String[][] queryFields = {{"shipViaCode", "Ship via code"}, {"description", "Description"}, {"shipperCode", "Shipper"}};
    String[][] sortOptions = {{"shipViaCode", "Code"}, {"description", "Description"}, {"shipperCode", "Shipper"}};
    String sort = request.getParameter("sort");
    List orderBy = (sort == null || sort.length() == 0) ? null : shipViaMaint.getOrderByList(sort);
    FeedBack feedBack = new FeedBack();
    String queryExtraHtml = null;
    Map newValues = null;
    List resultFields = Arrays.asList(new String[] {"shipViaCode", "description", "zip", "shipperCode", "postageOrFreight"});
    String reportBeanId = null;
    boolean hasReport = true;
%><%@ include file="/WEB-INF/jspf/fm/maint.jspf" %><%
    if (makeReport) {
        shipViaMaint.setQuerySet(querySet);
        shipViaMaint.setOrderSet(orderBy == null ? new ArrayList() : orderBy);
        shipViaMaint.setReportFile();
        reportBeanId = beanId;
    }
%><%@ include file="/WEB-INF/jspf/header.jspf" %>
<%@ include file="/WEB-INF/jspf/fm/maintview.jspf" %>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
