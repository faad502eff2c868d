<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="true"
    import="java.util.*,
            org.ofbiz.entity.*,
            com.fenvovex.page.Maint,
            com.fenvovex.page.fm.SalesmanMaint,
            com.fenvovex.rules.Salesman,
            com.fenvovex.rules.Rule,
            com.fenvovex.util.FeedBack,
            com.fenvovex.util.FeedBackMessage,
            com.fenvovex.util.SessionInfo" %><%--
  Salesman master (fm0063): page.fm.SalesmanMaint on table Salesman, checked with rules.Salesman.
  A salesman that other rows refer to is not deleted (Salesman.isOkToDelete). Report
  salesmanMasterList, with or without the address (setShowAddress).
--%><%!
    FeedBackMessage deleteCheck(GenericValue v) throws GenericEntityException {
        return Salesman.isOkToDelete(v.getString("salesmanCode"), v.getDelegator());
    }
%><%
    String pageTitle = "Salesman Master";
    SessionInfo sessionInfo = (SessionInfo) session.getAttribute("sessionInfo");
    if (sessionInfo == null || sessionInfo.getOperator() == null) {
        response.sendRedirect(request.getContextPath() + "/login.jsp");
        return;
    }
    GenericDelegator delegator = (GenericDelegator) application.getAttribute("delegator");
%><jsp:useBean id="salesmanMaint" class="com.fenvovex.page.fm.SalesmanMaint" scope="session"/><%
    salesmanMaint.setDelegator(delegator);
    salesmanMaint.setSessionInfo(sessionInfo);
    salesmanMaint.saveArgs(request);
    salesmanMaint.setTableName("Salesman");

    Maint maint = salesmanMaint;
    String beanId = "salesmanMaint";
    String entityName = "Salesman";
    Rule rule = new Salesman(delegator);
    rule.setTableName("Salesman");
    String[] keyFields = {"salesmanCode"};
    String Y = String.valueOf(Rule.NOT_BLANK);
    String amount = String.valueOf(Rule.DECIMAL);
    String[][] editFields = {
        {"salesmanCode", "Salesman code", Y},
        {"name", "Name", Y},
        {"address1", "Address", "0"},
        {"address2", "Address 2", "0"},
        {"city", "City", "0"},
        {"state", "State", "0"},
        {"zip", "Zip", "0"},
        {"phone", "Phone", "0"},
        {"territory", "Territory", "0"},
        {"commission", "Commission %", amount},
        {"monthlyQuota", "Monthly quota", amount}};
    String[][] queryFields = {{"salesmanCode", "Salesman code"}, {"name", "Name"}, {"territory", "Territory"}};
    String[][] sortOptions = {{"1", "Code"}, {"2", "Name"}, {"3", "Territory"}};
    String sort = request.getParameter("sort");
    List orderBy = (sort == null || sort.length() == 0) ? null : salesmanMaint.getOrderByList(sort);
    String showAddress = request.getParameter("showAddress");
    if (showAddress != null) {
        salesmanMaint.setShowAddress(showAddress);
    }
    FeedBack feedBack = new FeedBack();
    String queryExtraHtml = "<tr><td><label for=\"showAddress\">Address on report</label></td><td><select id=\"showAddress\" name=\"showAddress\">"
            + "<option value=\"Y\">Yes</option><option value=\"N\"" + (salesmanMaint.getShowAddress().booleanValue() ? "" : " selected") + ">No</option></select></td></tr>";
    Map newValues = null;
    List resultFields = Arrays.asList(new String[] {"salesmanCode", "name", "city", "state", "phone", "territory", "commission", "monthlyQuota"});
    String reportBeanId = null;
    boolean hasReport = true;
%><%@ include file="/WEB-INF/jspf/fm/maint.jspf" %><%
    if (makeReport) {
        salesmanMaint.setQuerySet(querySet);
        salesmanMaint.setOrderSet(orderBy == null ? new ArrayList() : orderBy);
        salesmanMaint.setReportFile();
        reportBeanId = beanId;
    }
%><%@ include file="/WEB-INF/jspf/header.jspf" %>
<%@ include file="/WEB-INF/jspf/fm/maintview.jspf" %>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
