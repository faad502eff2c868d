<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="true"
    import="java.util.*,
            org.ofbiz.entity.*,
            com.fenvovex.page.Maint,
            com.fenvovex.rules.Vendor,
            com.fenvovex.rules.Rule,
            com.fenvovex.util.FeedBack,
            com.fenvovex.util.FeedBackMessage,
            com.fenvovex.util.SessionInfo" %><%--
  Vendor master (fm0050), a page.Maint on table Vendor checked with rules.Vendor. A vendor that
  other rows refer to is not deleted (Vendor.isOkToDelete). No master-list report: the code has
  no bean or design for it.
--%><%!
    FeedBackMessage deleteCheck(GenericValue v) throws GenericEntityException {
        return Vendor.isOkToDelete(v.getString("vendorCode"), v.getDelegator());
    }
%><%
    String pageTitle = "Vendor Master";
    SessionInfo sessionInfo = (SessionInfo) session.getAttribute("sessionInfo");
    if (sessionInfo == null || sessionInfo.getOperator() == null) {
        response.sendRedirect(request.getContextPath() + "/login.jsp");
        return;
    }
    GenericDelegator delegator = (GenericDelegator) application.getAttribute("delegator");
%><jsp:useBean id="vendorMaint" class="com.fenvovex.page.Maint" scope="session"/><%
    vendorMaint.setDelegator(delegator);
    vendorMaint.setSessionInfo(sessionInfo);
    vendorMaint.saveArgs(request);
    vendorMaint.setTableName("Vendor");

    Maint maint = vendorMaint;
    String beanId = "vendorMaint";
    String entityName = "Vendor";
    Rule rule = new Vendor(delegator);
    rule.setTableName("Vendor");
    String[] keyFields = {"vendorCode"};
    String Y = String.valueOf(Rule.NOT_BLANK);
    String[][] editFields = {
        {"vendorCode", "Vendor code", Y},
        {"name", "Name", Y},
        {"name2", "Name 2", "0"},
        {"address1", "Address", "0"},
        {"address2", "Address 2", "0"},
        {"city", "City", "0"},
        {"state", "State", "0"},
        {"zip", "Zip", "0"},
        {"phone", "Phone", "0"},
        {"fax", "Fax", "0"},
        {"whAddress1", "Warehouse address", "0"},
        {"whAddress2", "Warehouse address 2", "0"},
        {"whCity", "Warehouse city", "0"},
        {"whState", "Warehouse state", "0"},
        {"whZip", "Warehouse zip", "0"},
        {"whPhone", "Warehouse phone", "0"},
        {"priorityLevel", "Priority level", "0"},
        {"termsCode", "Terms code", "0"},
        {"expenseCode", "Expense GL code", "0"},
        {"autoExpenseCode", "Auto expense code", "0"},
        {"historyFlag", "Keep history (Y/N)", String.valueOf(Rule.Y_OR_N)},
        {"moneyExchangeRate", "Exchange rate", String.valueOf(Rule.POSITIVE_OR_ZERO_DECIMAL)}};
    String[][] queryFields = {{"vendorCode", "Vendor code"}, {"name", "Name"}, {"city", "City"}, {"state", "State"}};
    String[][] sortOptions = {{"vendorCode", "Code"}, {"name", "Name"}};
    String sort = request.getParameter("sort");
    List orderBy = null;
    if (sort != null && sort.length() > 0) {
        orderBy = new ArrayList();
        orderBy.add(sort.equals("name") ? "name" : "vendorCode");
    }
    FeedBack feedBack = new FeedBack();
    String queryExtraHtml = null;
    // a new vendor starts with no billing this year, which voucher posting adds to
    Map newValues = new HashMap();
    newValues.put("yearToDateBilled", new Double(0));
    newValues.put("yearToDateVouchers", new Long(0));
    List resultFields = Arrays.asList(new String[] {"vendorCode", "name", "city", "state", "phone", "termsCode", "historyFlag"});
    String reportBeanId = null;
    boolean hasReport = false;
%><%@ include file="/WEB-INF/jspf/fm/maint.jspf" %><%@ include file="/WEB-INF/jspf/header.jspf" %>
<%@ include file="/WEB-INF/jspf/fm/maintview.jspf" %>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
