<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="true"
    import="java.util.*,
            org.ofbiz.entity.*,
            com.fenvovex.page.Maint,
            com.fenvovex.rules.Rule,
            com.fenvovex.util.FeedBack,
            com.fenvovex.util.FeedBackMessage,
            com.fenvovex.util.SessionInfo" %><%--
  Process hooks, a page.Maint on table ProcessHook: the class (a util.ProcessHook) that
  CompanyInfo.runProcessHooks runs at an event, named by the event ("invoiceCreate") or the process
  and the event ("InvoiceUpdatePage.invoiceCreate"); activeFlag N turns a hook off. A new hook gets
  the next processHookId. No report.
--%><%!
    FeedBackMessage deleteCheck(GenericValue v) {
        return null;
    }
%><%
    String pageTitle = "Process Hooks";
    SessionInfo sessionInfo = (SessionInfo) session.getAttribute("sessionInfo");
    if (sessionInfo == null || sessionInfo.getOperator() == null) {
        response.sendRedirect(request.getContextPath() + "/login.jsp");
        return;
    }
    GenericDelegator delegator = (GenericDelegator) application.getAttribute("delegator");
%><jsp:useBean id="processHookMaint" class="com.fenvovex.page.Maint" scope="session"/><%
    processHookMaint.setDelegator(delegator);
    processHookMaint.setSessionInfo(sessionInfo);
    processHookMaint.saveArgs(request);
    processHookMaint.setTableName("ProcessHook");

    Maint maint = processHookMaint;
    String beanId = "processHookMaint";
    String entityName = "ProcessHook";
    Rule rule = new Rule(delegator);
    rule.setTableName("ProcessHook");
    String[] keyFields = {"hookName", "className"};
    String Y = String.valueOf(Rule.NOT_BLANK);
    String[][] editFields = {
        {"hookName", "Event (or process.event)", Y},
        {"className", "Class", Y},
        {"activeFlag", "Active (Y/N)", String.valueOf(Rule.Y_OR_N)}};
    String[][] queryFields = {{"hookName", "Event"}, {"className", "Class"}};
    String[][] sortOptions = {{"hookName", "Event"}, {"className", "Class"}};
    List orderBy = new ArrayList();
    orderBy.add("className".equals(request.getParameter("sort")) ? "className" : "hookName");
    FeedBack feedBack = new FeedBack();
    String queryExtraHtml = null;
    Map newValues = null;
    if ("save".equals(request.getParameter("action")) && processHookMaint.getIsNewMode()) {
        newValues = new HashMap();
        newValues.put("processHookId", delegator.getNextSeqIdLong("ProcessHook"));
    }
    List resultFields = Arrays.asList(new String[] {"processHookId", "hookName", "className", "activeFlag"});
    String reportBeanId = null;
    boolean hasReport = false;
%><%@ include file="/WEB-INF/jspf/fm/maint.jspf" %><%@ include file="/WEB-INF/jspf/header.jspf" %>
<%@ include file="/WEB-INF/jspf/fm/maintview.jspf" %>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
