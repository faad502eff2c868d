<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="true"
    import="java.util.*,
            org.ofbiz.entity.*,
            com.fenvovex.page.Maint,
            com.fenvovex.rules.CompanyInfo,
            com.fenvovex.rules.Rule,
            com.fenvovex.util.FeedBack,
            com.fenvovex.util.FeedBackMessage,
            com.fenvovex.util.SessionInfo" %><%--
  Payment gateways, a page.Maint on table PaymentGateway: the rows payment.PaymentGateway finds by
  identifier (PAY-PAL for the store's PayPal Express Checkout) and a division links to its card
  gateway. The type is a PaymentGatewayType of config.InitData (1 Authorize.Net, 2 MerchantWare,
  3 PayPal Express Checkout). Fields 1-5 as each gateway reads them: PayPal 1 approval page (the token
  is added), 2 API user, 3 API password, 4 NVP API address, 5 API signature; MerchantWare 2 merchant
  name, 3 merchant key, 4 Credit service address, 5 site id; Authorize.Net 2 login id, 3 transaction
  key, 4 address, 5 test mode. Fields 2 and 3 (and 5 of PayPal) are credentials, kept encrypted by
  CompanyInfo.encrypt with the setting dcs3.crypt.key; the other fields are kept as typed.
--%><%!
    FeedBackMessage deleteCheck(GenericValue v) throws GenericEntityException {
        return null;
    }

    static boolean isSecret(String field, Object typeId) {
        return field.equals("gatewayField2") || field.equals("gatewayField3") || (field.equals("gatewayField5") && "3".equals(String.valueOf(typeId).trim()));
    }
%><%
    String pageTitle = "Payment Gateways";
    SessionInfo sessionInfo = (SessionInfo) session.getAttribute("sessionInfo");
    if (sessionInfo == null || sessionInfo.getOperator() == null) {
        response.sendRedirect(request.getContextPath() + "/login.jsp");
        return;
    }
    GenericDelegator delegator = (GenericDelegator) application.getAttribute("delegator");
%><jsp:useBean id="paymentGatewayMaint" class="com.fenvovex.page.Maint" scope="session"/><%
    paymentGatewayMaint.setDelegator(delegator);
    paymentGatewayMaint.setSessionInfo(sessionInfo);
    paymentGatewayMaint.saveArgs(request);
    paymentGatewayMaint.setTableName("PaymentGateway");

    Maint maint = paymentGatewayMaint;
    String beanId = "paymentGatewayMaint";
    String entityName = "PaymentGateway";
    Rule rule = new Rule("PaymentGateway", delegator);
    String[] keyFields = {"paymentGatewayId"};
    String Y = String.valueOf(Rule.NOT_BLANK);
    String[][] editFields = {
        {"identifier", "Identifier", Y},
        {"description", "Description", Y},
        {"paymentGatewayTypeId", "Type (1 Authorize.Net, 2 MerchantWare, 3 PayPal)", String.valueOf(Rule.NOT_BLANK | Rule.INTEGER)},
        {"gatewayField1", "Field 1", "0"},
        {"gatewayField2", "Field 2 (encrypted)", "0"},
        {"gatewayField3", "Field 3 (encrypted)", "0"},
        {"gatewayField4", "Field 4", "0"},
        {"gatewayField5", "Field 5 (encrypted for PayPal)", "0"}};
    String[][] queryFields = {{"identifier", "Identifier"}, {"description", "Description"}};
    String[][] sortOptions = {{"paymentGatewayId", "Id"}, {"identifier", "Identifier"}};
    String sort = request.getParameter("sort");
    List orderBy = new ArrayList();
    orderBy.add("identifier".equals(sort) ? "identifier" : "paymentGatewayId");
    FeedBack feedBack = new FeedBack();
    Map newValues = null;
    Map before = new HashMap();
    Long gatewayId = null;
    if ("save".equals(request.getParameter("action")) && (maint.getIsNewMode() || (maint.getIsUpdateMode() && maint.getCurrentValue() != null))) {
        if (maint.getIsNewMode()) {
            gatewayId = delegator.getNextSeqIdLong("PaymentGateway");
            newValues = new HashMap();
            newValues.put("paymentGatewayId", gatewayId);
        } else {
            before.putAll(maint.getCurrentValue().getAllFields());
            gatewayId = maint.getCurrentValue().getLong("paymentGatewayId");
        }
        String typeId = request.getParameter("paymentGatewayTypeId");
        if (typeId != null && typeId.trim().matches("[0-9]+") && delegator.findByPrimaryKey("PaymentGatewayType",
                org.ofbiz.base.util.UtilMisc.toMap("paymentGatewayTypeId", new Long(typeId.trim()))) == null) {
            feedBack.addHeaderMessage(new FeedBackMessage("paymentGateway.error.invalid.paymentGatewayTypeId", FeedBackMessage.ERROR, typeId.trim()));
        }
        for (int i = 2; i <= 5; i++) {
            String v = request.getParameter("gatewayField" + i);
            if (isSecret("gatewayField" + i, typeId) && v != null && v.trim().length() > 0) {
                try {
                    CompanyInfo.getCompanyInfo(delegator).encrypt("");
                } catch (IllegalStateException e) {
                    feedBack.addHeaderMessage(new FeedBackMessage("paymentGateway.error.noCryptKey", FeedBackMessage.ERROR, e.getMessage()));
                }
                break;
            }
        }
    }
    String queryExtraHtml = null;
    List resultFields = Arrays.asList(new String[] {"paymentGatewayId", "identifier", "description", "paymentGatewayTypeId", "gatewayField1", "gatewayField4"});
    String reportBeanId = null;
    boolean hasReport = false;
%><%@ include file="/WEB-INF/jspf/fm/maint.jspf" %><%
    if (gatewayId != null && !feedBack.getHasErrors()) {
        // the fields as typed (the rule upshifts), the credentials encrypted unless kept as they were
        GenericValue gateway = delegator.findByPrimaryKey("PaymentGateway", org.ofbiz.base.util.UtilMisc.toMap("paymentGatewayId", gatewayId));
        for (int i = 1; i <= 5; i++) {
            String field = "gatewayField" + i;
            String v = request.getParameter(field);
            v = v == null ? "" : v.trim();
            if (isSecret(field, gateway.get("paymentGatewayTypeId")) && v.length() > 0 && !v.equals(String.valueOf(before.get(field)).trim())) {
                v = CompanyInfo.getCompanyInfo(delegator).encrypt(v);
            }
            gateway.set(field, v.length() > 0 ? v : null);
        }
        gateway.store();
        maint.refreshList();
    }
%><%@ include file="/WEB-INF/jspf/header.jspf" %>
<%@ include file="/WEB-INF/jspf/fm/maintview.jspf" %>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
