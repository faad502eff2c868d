<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="true"
    import="org.ofbiz.base.util.UtilMisc,
            org.ofbiz.entity.GenericDelegator,
            com.fenvovex.util.ItemCodeChange,
            com.fenvovex.util.SessionInfo" %><%--
  Item number change (itmchg): util.ItemCodeChange. "check" counts the rows of every table that
  carry the old item number (checkField); "update" renames the number in all of them and last in
  Item (updateField). With "merge into an existing item" the history of the old item moves to the
  new one and the old item's other rows are removed (mergeOnly), so the new item must exist;
  without it the new number must not be an item yet.
--%><%
    String pageTitle = "Item Number Change";
    SessionInfo sessionInfo = (SessionInfo) session.getAttribute("sessionInfo");
    if (sessionInfo == null || sessionInfo.getOperator() == null) {
        response.sendRedirect(request.getContextPath() + "/login.jsp");
        return;
    }
    GenericDelegator delegator = (GenericDelegator) application.getAttribute("delegator");

    String formAction = "itemnumberchange.jsp";
    String codeLabel = "Item number";
    String action = request.getParameter("action");
    String oldCode = request.getParameter("oldCode");
    oldCode = oldCode == null ? "" : oldCode.trim();
    String newCode = request.getParameter("newCode");
    newCode = newCode == null ? "" : newCode.trim();
    boolean mergeOnly = "Y".equals(request.getParameter("mergeOnly"));
    String extraFormHtml = "<tr><td><label for=\"mergeOnly\">Merge into an existing item</label></td><td><input type=\"checkbox\" id=\"mergeOnly\" name=\"mergeOnly\" value=\"Y\""
            + (mergeOnly ? " checked" : "") + "></td></tr>";
    String confirmHidden = mergeOnly ? "<input type=\"hidden\" name=\"mergeOnly\" value=\"Y\">" : "";
    String error = null;
    String[] preview = null;
    String[] done = null;

    if ("check".equals(action) || "update".equals(action)) {
        if (oldCode.length() == 0 || newCode.length() == 0) {
            error = "Enter the old and the new item number.";
        } else if (oldCode.equals(newCode)) {
            error = "The new item number is the same as the old one.";
        } else if (delegator.findByPrimaryKey("Item", UtilMisc.toMap("itemCode", oldCode)) == null) {
            error = "Item " + oldCode + " not found.";
        } else if (!mergeOnly && delegator.findByPrimaryKey("Item", UtilMisc.toMap("itemCode", newCode)) != null) {
            error = "Item " + newCode + " already exists.";
        } else if (mergeOnly && delegator.findByPrimaryKey("Item", UtilMisc.toMap("itemCode", newCode)) == null) {
            error = "Item " + newCode + " not found; it must exist to merge into it.";
        } else if ("check".equals(action)) {
            preview = ItemCodeChange.checkField(delegator, oldCode, newCode, Boolean.valueOf(mergeOnly), sessionInfo.getOperator());
        } else {
            done = ItemCodeChange.updateField(delegator, oldCode, newCode, Boolean.valueOf(mergeOnly), sessionInfo.getOperator());
            if (done == null) {
                error = "The change failed.";
            }
        }
    }
%><%@ include file="/WEB-INF/jspf/header.jspf" %>
<%@ include file="/WEB-INF/jspf/fm/codechange.jspf" %>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
