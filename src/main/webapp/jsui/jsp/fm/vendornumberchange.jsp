<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="true"
    import="org.ofbiz.base.util.UtilMisc,
            org.ofbiz.entity.GenericDelegator,
            com.fenvovex.util.VendorCodeChange,
            com.fenvovex.util.SessionInfo" %><%--
  Vendor number change (venchg): util.VendorCodeChange. "check" counts the rows of every table
  that carry the old vendor number (checkField); "update" renames the number in all of them and
  last in Vendor, in one transaction (updateField). The old number must be a vendor and the
  new one must not be.
--%><%
    String pageTitle = "Vendor Number Change";
    SessionInfo sessionInfo = (SessionInfo) session.getAttribute("sessionInfo");
    if (sessionInfo == null || sessionInfo.getOperator() == null) {
        response.sendRedirect(request.getContextPath() + "/login.jsp");
        return;
    }
    GenericDelegator delegator = (GenericDelegator) application.getAttribute("delegator");

    String formAction = "vendornumberchange.jsp";
    String codeLabel = "Vendor number";
    String extraFormHtml = null;
    String confirmHidden = "";
    String action = request.getParameter("action");
    String oldCode = request.getParameter("oldCode");
    oldCode = oldCode == null ? "" : oldCode.trim();
    String newCode = request.getParameter("newCode");
    newCode = newCode == null ? "" : newCode.trim();
    String error = null;
    String[] preview = null;
    String[] done = null;

    if ("check".equals(action) || "update".equals(action)) {
        if (oldCode.length() == 0 || newCode.length() == 0) {
            error = "Enter the old and the new vendor number.";
        } else if (oldCode.equals(newCode)) {
            error = "The new vendor number is the same as the old one.";
        } else if (delegator.findByPrimaryKey("Vendor", UtilMisc.toMap("vendorCode", oldCode)) == null) {
            error = "Vendor " + oldCode + " not found.";
        } else if (delegator.findByPrimaryKey("Vendor", UtilMisc.toMap("vendorCode", newCode)) != null) {
            error = "Vendor " + newCode + " already exists.";
        } else if ("check".equals(action)) {
            preview = VendorCodeChange.checkField(delegator, oldCode, newCode);
        } else {
            done = VendorCodeChange.updateField(delegator, oldCode, newCode);
            if (done == null) {
                error = "The change failed.";
            }
        }
    }
%><%@ include file="/WEB-INF/jspf/header.jspf" %>
<%@ include file="/WEB-INF/jspf/fm/codechange.jspf" %>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
