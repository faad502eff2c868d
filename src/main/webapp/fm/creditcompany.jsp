<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="true"
    import="java.util.*,
            org.ofbiz.entity.*,
            com.fenvovex.page.Maint,
            com.fenvovex.rules.CreditCompany,
            com.fenvovex.rules.Rule,
            com.fenvovex.util.FeedBack,
            com.fenvovex.util.FeedBackMessage,
            com.fenvovex.util.SessionInfo" %><%--
  Credit company master (fm0040), a page.Maint on table CreditCompany checked with
  rules.CreditCompany. The rate is kept between 0 and 100 (CreditCompany.getCreditRate). A company
  that credit transactions refer to is not deleted (CreditCompany.isOkToDelete). No report.
--%><%!
    FeedBackMessage deleteCheck(GenericValue v) throws GenericEntityException {
        return CreditCompany.isOkToDelete(v.getString("creditCompanyCode"), v.getDelegator());
    }
%><%
    String pageTitle = "Credit Company Master";
    SessionInfo sessionInfo = (SessionInfo) session.getAttribute("sessionInfo");
    if (sessionInfo == null || sessionInfo.getOperator() == null) {
        response.sendRedirect(request.getContextPath() + "/login.jsp");
        return;
    }
    GenericDelegator delegator = (GenericDelegator) application.getAttribute("delegator");
%><jsp:useBean id="creditCompanyMaint" class="com.fenvovex.page.Maint" scope="session"/><%
    creditCompanyMaint.setDelegator(delegator);
    creditCompanyMaint.setSessionInfo(sessionInfo);
    creditCompanyMaint.saveArgs(request);
    creditCompanyMaint.setTableName("CreditCompany");

    Maint maint = creditCompanyMaint;
    String beanId = "creditCompanyMaint";
    String entityName = "CreditCompany";
    Rule rule = new CreditCompany(delegator);
    rule.setTableName("CreditCompany");
    String[] keyFields = {"creditCompanyCode"};
    String Y = String.valueOf(Rule.NOT_BLANK);
    String[][] editFields = {
        {"creditCompanyCode", "Credit company code", Y},
        {"name", "Name", Y},
        {"description", "Description", "0"},
        {"creditRate", "Discount rate %", String.valueOf(Rule.DECIMAL)},
        {"glCode", "GL account", "0"},
        {"displayDigits", "Card digits shown", "0"}};
    String[][] queryFields = {{"creditCompanyCode", "Credit company code"}, {"name", "Name"}};
    String[][] sortOptions = {{"creditCompanyCode", "Code"}, {"name", "Name"}};
    String sort = request.getParameter("sort");
    List orderBy = null;
    if (sort != null && sort.length() > 0) {
        orderBy = new ArrayList();
        orderBy.add(sort.equals("name") ? "name" : "creditCompanyCode");
    }
    FeedBack feedBack = new FeedBack();
    if ("save".equals(request.getParameter("action"))) {
        String rate = request.getParameter("creditRate");
        if (rate != null && rate.trim().length() > 0) {
            try {
                Double kept = CreditCompany.getCreditRate(new Double(rate.trim()));
                if (kept.doubleValue() != Double.parseDouble(rate.trim())) {
                    feedBack.addKeyedMessage("creditRate", new FeedBackMessage("creditCompany.error.outOfRange.creditRate", FeedBackMessage.ERROR, rate));
                }
            } catch (NumberFormatException e) {
                // the Rule check reports it
            }
        }
    }
    String queryExtraHtml = null;
    Map newValues = null;
    List resultFields = Arrays.asList(new String[] {"creditCompanyCode", "name", "description", "creditRate", "glCode"});
    String reportBeanId = null;
    boolean hasReport = false;
%><%@ include file="/WEB-INF/jspf/fm/maint.jspf" %><%@ include file="/WEB-INF/jspf/header.jspf" %>
<%@ include file="/WEB-INF/jspf/fm/maintview.jspf" %>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
