<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="true"
    import="org.ofbiz.base.util.UtilMisc,
            org.ofbiz.entity.GenericDelegator,
            com.fenvovex.util.SessionInfo" %><%--
  A/P check re-use (apchkfix), on the session bean "apCheckReuse" (page.ap.ApCheckReusePage): a
  check number that was voided (a CheckPrintRegister row with checkFlag V) is freed for printing
  again by removing its void register rows. Parameters: bankCode, checkNumber.
--%><%
    String pageTitle = "Check Re-use";
    SessionInfo sessionInfo = (SessionInfo) session.getAttribute("sessionInfo");
    if (sessionInfo == null || sessionInfo.getOperator() == null) {
        response.sendRedirect(request.getContextPath() + "/login.jsp");
        return;
    }
    GenericDelegator delegator = (GenericDelegator) application.getAttribute("delegator");
%><jsp:useBean id="apCheckReuse" class="com.fenvovex.page.ap.ApCheckReusePage" scope="session"/><%
    apCheckReuse.setDelegator(delegator);
    apCheckReuse.setSessionInfo(sessionInfo);
    apCheckReuse.saveArgs(request);
    String bankCode = request.getParameter("bankCode");
    bankCode = (bankCode == null) ? "" : bankCode.trim();
    String checkNumber = request.getParameter("checkNumber");
    checkNumber = (checkNumber == null) ? "" : checkNumber.trim();
    String error = null;
    String info = null;
    if ("POST".equalsIgnoreCase(request.getMethod())) {
        if (delegator.findByPrimaryKey("Bank", UtilMisc.toMap("bankCode", bankCode)) == null) {
            error = "Bank " + bankCode + " not found.";
        } else if (!apCheckReuse.getIsVoidCheck(bankCode, checkNumber)) {
            error = "Check " + checkNumber + " of bank " + bankCode + " is not a void check.";
        } else {
            delegator.removeByAnd("CheckPrintRegister", UtilMisc.toMap("bankCode", bankCode,
                    "checkNumber", checkNumber, "checkFlag", "V"));
            info = "Check " + checkNumber + " of bank " + bankCode + " can be used again.";
        }
    }
%><%@ include file="/WEB-INF/jspf/header.jspf" %>
<h1>Check Re-use</h1>
<p><a href="<%= h(request.getContextPath()) %>/menu.jsp">Menu</a></p>
<% if (error != null) { %><p class="error" id="error"><%= h(error) %></p><% } %>
<% if (info != null) { %><p class="info" id="info"><%= h(info) %></p><% } %>
<form method="post" action="apcheckreuse.jsp">
  <table class="form">
    <tr><td>Bank</td><td><input type="text" name="bankCode" value="<%= h(bankCode) %>"></td></tr>
    <tr><td>Void check number</td><td><input type="text" name="checkNumber" value="<%= h(checkNumber) %>"></td></tr>
    <tr><td></td><td><input type="submit" value="Re-use check"></td></tr>
  </table>
</form>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
