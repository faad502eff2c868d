<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="true"
    import="java.util.*,
            org.ofbiz.base.util.UtilMisc,
            org.ofbiz.entity.*,
            com.fenvovex.page.Maint,
            com.fenvovex.rules.Rule,
            com.fenvovex.util.FeedBack,
            com.fenvovex.util.FeedBackMessage,
            com.fenvovex.util.SessionInfo" %><%--
  Customer special print messages (fm6113), a page.Maint on table CustomerMessage: one message per
  customer and message type, printed on the customer's orders (O), invoices (I), shown at order
  entry (E) (CustomerValue.getOrderMessage/getInvoiceMessage/getEntryMessage) or printed on
  statements (S, StatementPage). A new message needs an existing customer.
--%><%!
    FeedBackMessage deleteCheck(GenericValue v) throws GenericEntityException {
        return null;
    }
%><%
    String pageTitle = "Customer Special Print Messages";
    SessionInfo sessionInfo = (SessionInfo) session.getAttribute("sessionInfo");
    if (sessionInfo == null || sessionInfo.getOperator() == null) {
        response.sendRedirect(request.getContextPath() + "/login.jsp");
        return;
    }
    GenericDelegator delegator = (GenericDelegator) application.getAttribute("delegator");
%><jsp:useBean id="customerMessageMaint" class="com.fenvovex.page.Maint" scope="session"/><%
    customerMessageMaint.setDelegator(delegator);
    customerMessageMaint.setSessionInfo(sessionInfo);
    customerMessageMaint.saveArgs(request);
    customerMessageMaint.setTableName("CustomerMessage");

    Maint maint = customerMessageMaint;
    String beanId = "customerMessageMaint";
    String entityName = "CustomerMessage";
    Rule rule = new Rule(delegator);
    rule.setTableName("CustomerMessage");
    String[] keyFields = {"customerCode", "messageType"};
    String[][] editFields = {
        {"customerCode", "Customer number", String.valueOf(Rule.NOT_BLANK)},
        {"messageType", "Message type (O order, I invoice, E entry, S statement)", String.valueOf(Rule.NOT_BLANK)},
        {"divisionCode", "Division", String.valueOf(Rule.NO_CHECK)},
        {"messageText", "Message", String.valueOf(Rule.NOT_BLANK)}};
    String[][] queryFields = {{"customerCode", "Customer number"}, {"messageType", "Message type"}, {"messageText", "Message"}};
    String[][] sortOptions = {{"customerCode", "Customer, type"}, {"messageType", "Type, customer"}};
    String sort = request.getParameter("sort");
    List orderBy = new ArrayList();
    if ("messageType".equals(sort)) {
        orderBy.add("messageType");
        orderBy.add("customerCode");
    } else {
        orderBy.add("customerCode");
        orderBy.add("messageType");
    }
    FeedBack feedBack = new FeedBack();
    if ("save".equals(request.getParameter("action")) && customerMessageMaint.getIsNewMode()) {
        String customerCode = request.getParameter("customerCode");
        String messageType = request.getParameter("messageType");
        if (customerCode != null && customerCode.trim().length() > 0
                && delegator.findByPrimaryKey("Customer", UtilMisc.toMap("customerCode", customerCode.trim())) == null) {
            feedBack.addKeyedMessage("customerCode", new FeedBackMessage("generic.error.customerNotFound", FeedBackMessage.ERROR, customerCode.trim()));
        }
        if (messageType != null && messageType.trim().length() > 0
                && !Arrays.asList(new String[] {"O", "I", "E", "S"}).contains(messageType.trim().toUpperCase())) {
            feedBack.addKeyedMessage("messageType", new FeedBackMessage("customerMessage.error.invalid.messageType", FeedBackMessage.ERROR, messageType.trim()));
        }
    }
    String queryExtraHtml = null;
    Map newValues = null;
    List resultFields = Arrays.asList(new String[] {"customerCode", "messageType", "divisionCode", "messageText"});
    String reportBeanId = null;
    boolean hasReport = false;
%><%@ include file="/WEB-INF/jspf/fm/maint.jspf" %><%@ include file="/WEB-INF/jspf/header.jspf" %>
<%@ include file="/WEB-INF/jspf/fm/maintview.jspf" %>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
