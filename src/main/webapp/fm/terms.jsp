<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="true"
    import="java.util.*,
            org.ofbiz.entity.*,
            com.fenvovex.page.Maint,
            com.fenvovex.page.fm.TermsMaint,
            com.fenvovex.rules.Terms,
            com.fenvovex.rules.Rule,
            com.fenvovex.util.FeedBack,
            com.fenvovex.util.FeedBackMessage,
            com.fenvovex.util.SessionInfo" %><%--
  Terms master (fm0030): page.fm.TermsMaint on table Terms, checked with rules.Terms.
  Method N (net days): rate % discount if paid within daysAllowed days, due in daysFromInvoice days.
  Method F (fixed dates): invoiced by day daysAllowed of the month, rate % discount if paid by day
  dueDay of the dueMonth-th month, due by day daysFromInvoice of the discountMonth-th month
  (Terms.getTermsMessage). Report termsMasterList: its columns (discount/due days for net terms,
  invoiced/discount/due dates for fixed terms) are made here from those fields.
--%><%!
    FeedBackMessage deleteCheck(GenericValue v) throws GenericEntityException {
        return Terms.isOkToDelete(v.getString("termsCode"), v.getDelegator());
    }

    /** A "day/month" text of two fields, blank when the day is not set. */
    static String dayOfMonth(GenericValue v, String day, String month) {
        if (v.get(day) == null) {
            return "";
        }
        return v.getLong(day) + "/" + (v.get(month) == null ? "0" : v.getLong(month).toString());
    }
%><%
    String pageTitle = "Terms Master";
    SessionInfo sessionInfo = (SessionInfo) session.getAttribute("sessionInfo");
    if (sessionInfo == null || sessionInfo.getOperator() == null) {
        response.sendRedirect(request.getContextPath() + "/login.jsp");
        return;
    }
    GenericDelegator delegator = (GenericDelegator) application.getAttribute("delegator");
%><jsp:useBean id="termsMaint" class="com.fenvovex.page.fm.TermsMaint" scope="session"/><%
    termsMaint.setDelegator(delegator);
    termsMaint.setSessionInfo(sessionInfo);
    termsMaint.saveArgs(request);
    termsMaint.setTableName("Terms");

    Maint maint = termsMaint;
    String beanId = "termsMaint";
    String entityName = "Terms";
    Rule rule = new Terms(delegator);
    rule.setTableName("Terms");
    String[] keyFields = {"termsCode"};
    String Y = String.valueOf(Rule.NOT_BLANK);
    String number = String.valueOf(Rule.INTEGER);
    String[][] editFields = {
        {"termsCode", "Terms code", Y},
        {"description", "Description", Y},
        {"method", "Method (N net days, F fixed dates)", Y},
        {"rate", "Discount rate %", String.valueOf(Rule.DECIMAL)},
        {"daysAllowed", "Discount days (N) / invoiced by day (F)", number},
        {"daysFromInvoice", "Due days (N) / due day (F)", number},
        {"dueDay", "Discount day (F)", number},
        {"dueMonth", "Discount month (F)", number},
        {"discountMonth", "Due month (F)", number},
        {"cashFlag", "Cash terms (Y/N)", String.valueOf(Rule.Y_OR_N)}};
    String[][] queryFields = {{"termsCode", "Terms code"}, {"description", "Description"}, {"method", "Method"}};
    String[][] sortOptions = {{"termsCode", "Code"}, {"description", "Description"}, {"rate", "Rate"}};
    String sort = request.getParameter("sort");
    List orderBy = (sort == null || sort.length() == 0) ? null : termsMaint.getOrderByList(sort);
    FeedBack feedBack = new FeedBack();
    if ("save".equals(request.getParameter("action"))) {
        String method = request.getParameter("method");
        if (method != null && method.trim().length() > 0 && !method.trim().equals("N") && !method.trim().equals("F")) {
            feedBack.addKeyedMessage("method", new FeedBackMessage("terms.error.invalid.method", FeedBackMessage.ERROR, method));
        }
    }
    String queryExtraHtml = null;
    Map newValues = null;
    if ("save".equals(request.getParameter("action")) && termsMaint.getIsNewMode()) {
        newValues = new HashMap();
        newValues.put("termsId", delegator.getNextSeqIdLong("Terms"));
    }
    List resultFields = Arrays.asList(new String[] {"termsCode", "description", "method", "rate", "daysAllowed", "daysFromInvoice", "dueDay", "dueMonth", "discountMonth", "cashFlag"});
    String reportBeanId = null;
    boolean hasReport = true;
%><%@ include file="/WEB-INF/jspf/fm/maint.jspf" %><%
    if (makeReport) {
        // the report's columns, one map per terms row
        List reportRows = new ArrayList();
        for (Iterator it = termsMaint.getCurrentList().iterator(); it.hasNext(); ) {
            GenericValue terms = (GenericValue) it.next();
            Map row = new HashMap();
            row.put("termsCode", terms.get("termsCode"));
            row.put("description", terms.get("description"));
            row.put("rate", terms.get("rate"));
            if (Terms.getMethod(terms.getString("method")).equals("N")) {
                row.put("discountDays", terms.get("daysAllowed"));
                row.put("dueDays", terms.get("daysFromInvoice"));
            } else {
                row.put("invoicedDate", terms.get("daysAllowed"));
                row.put("discountDate", dayOfMonth(terms, "dueDay", "dueMonth"));
                row.put("dueDate", dayOfMonth(terms, "daysFromInvoice", "discountMonth"));
            }
            reportRows.add(row);
        }
        termsMaint.setDataSource(reportRows);
        termsMaint.setQuerySet(querySet);
        termsMaint.setOrderSet(orderBy == null ? new ArrayList() : orderBy);
        termsMaint.setReportFile();
        reportBeanId = beanId;
    }
%><%@ include file="/WEB-INF/jspf/header.jspf" %>
<%@ include file="/WEB-INF/jspf/fm/maintview.jspf" %>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
