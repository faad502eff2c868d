<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="true"
    import="java.util.*,
            org.ofbiz.entity.*,
            com.fenvovex.page.Maint,
            com.fenvovex.rules.Rule,
            com.fenvovex.util.FeedBack,
            com.fenvovex.util.FeedBackMessage,
            com.fenvovex.util.SessionInfo" %><%--
  Job master (lm0010), a page.Maint on table Job (rules.JobValue): the lien jobs of a customer,
  keyed by customer and job code, with the job address, tax authority, preliminary and used
  amounts. The customer must exist; a tax authority given must be usable (Tax.getUseCodeOk).
  No master-list report.
--%><%!
    FeedBackMessage deleteCheck(GenericValue v) throws GenericEntityException {
        return null;
    }
%><%
    String pageTitle = "Job Master";
    SessionInfo sessionInfo = (SessionInfo) session.getAttribute("sessionInfo");
    if (sessionInfo == null || sessionInfo.getOperator() == null) {
        response.sendRedirect(request.getContextPath() + "/login.jsp");
        return;
    }
    GenericDelegator delegator = (GenericDelegator) application.getAttribute("delegator");
%><jsp:useBean id="jobMaint" class="com.fenvovex.page.Maint" scope="session"/><%
    jobMaint.setDelegator(delegator);
    jobMaint.setSessionInfo(sessionInfo);
    jobMaint.saveArgs(request);
    jobMaint.setTableName("Job");

    Maint maint = jobMaint;
    String beanId = "jobMaint";
    String entityName = "Job";
    Rule rule = new Rule(delegator);
    rule.setTableName("Job");
    String[] keyFields = {"customerCode", "jobCode"};
    String Y = String.valueOf(Rule.NOT_BLANK);
    String[][] editFields = {
        {"customerCode", "Customer code", Y},
        {"jobCode", "Job code", Y},
        {"name", "Name", Y},
        {"address1", "Address", "0"},
        {"address2", "Address 2", "0"},
        {"city", "City", "0"},
        {"state", "State", "0"},
        {"zip", "Zip", "0"},
        {"phone", "Phone", "0"},
        {"fax", "Fax", "0"},
        {"reference", "Reference", "0"},
        {"divisionCode", "Division", "0"},
        {"priceClassCode", "Price class", "0"},
        {"stateTaxCode", "State tax code", "0"},
        {"countyTaxCode", "County tax code", "0"},
        {"cityTaxCode", "City tax code", "0"},
        {"startDate", "Start date", String.valueOf(Rule.VALID_DATE)},
        {"preliminaryAmount", "Preliminary amount", String.valueOf(Rule.POSITIVE_OR_ZERO_DECIMAL)},
        {"usedAmount", "Used amount", String.valueOf(Rule.DECIMAL)},
        {"invoiceCode", "Invoice", "0"},
        {"status", "Status", "0"}};
    String[][] queryFields = {{"customerCode", "Customer code"}, {"jobCode", "Job code"}, {"name", "Name"}};
    String[][] sortOptions = {{"customerCode", "Customer"}, {"name", "Name"}};
    String sort = request.getParameter("sort");
    List orderBy = null;
    if (sort != null && sort.length() > 0) {
        orderBy = new ArrayList();
        if (sort.equals("name")) {
            orderBy.add("name");
        } else {
            orderBy.add("customerCode");
            orderBy.add("jobCode");
        }
    }
    FeedBack feedBack = new FeedBack();
    if ("save".equals(request.getParameter("action"))) {
        String state = request.getParameter("stateTaxCode");
        if (state != null && state.trim().length() > 0) {
            FeedBackMessage taxMessage = com.fenvovex.rules.Tax.getUseCodeOk(state.trim(),
                    request.getParameter("countyTaxCode"), request.getParameter("cityTaxCode"), delegator);
            if (taxMessage != null) {
                feedBack.addKeyedMessage("stateTaxCode", taxMessage);
            }
        }
        if (jobMaint.getIsNewMode()) {
            rule.checkValidPrimaryKey(feedBack, request, new HashMap(), "Customer", "customerCode",
                    com.fenvovex.util.DatabaseUtil.getDatabaseUtil(delegator).upShift);
        }
    }
    String queryExtraHtml = null;
    Map newValues = null;
    List resultFields = Arrays.asList(new String[] {"customerCode", "jobCode", "name", "city", "state", "startDate", "preliminaryAmount", "usedAmount", "status"});
    String reportBeanId = null;
    boolean hasReport = false;
%><%@ include file="/WEB-INF/jspf/fm/maint.jspf" %><%@ include file="/WEB-INF/jspf/header.jspf" %>
<%@ include file="/WEB-INF/jspf/fm/maintview.jspf" %>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
