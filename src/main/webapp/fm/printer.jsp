<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="true"
    import="java.util.HashMap,
            java.util.Iterator,
            java.util.List,
            java.util.Map,
            org.ofbiz.base.util.UtilMisc,
            org.ofbiz.entity.GenericDelegator,
            org.ofbiz.entity.GenericValue,
            com.fenvovex.page.fm.PrinterPage,
            com.fenvovex.util.SessionInfo" %><%--
  Printers (print_adm): the Printer rows (PrinterPage loads them all), one printer's record and a
  new printer. A printer that a workstation's printer assignment names is not deleted.
  Parameters: action = new | edit (printerCode) | save | delete | list.
--%><%
    String pageTitle = "Printers";
    SessionInfo sessionInfo = (SessionInfo) session.getAttribute("sessionInfo");
    if (sessionInfo == null || sessionInfo.getOperator() == null) {
        response.sendRedirect(request.getContextPath() + "/login.jsp");
        return;
    }
    GenericDelegator delegator = (GenericDelegator) application.getAttribute("delegator");
%><jsp:useBean id="printerPage" class="com.fenvovex.page.fm.PrinterPage" scope="session"/><%
    printerPage.setDelegator(delegator); // (re)loads the printer list
    printerPage.setSessionInfo(sessionInfo);
    printerPage.saveArgs(request);

    String action = request.getParameter("action");
    boolean post = "POST".equalsIgnoreCase(request.getMethod());
    String error = null;
    String info = null;
    String code = request.getParameter("printerCode");
    code = (code == null) ? "" : code.trim();

    if ("new".equals(action)) {
        printerPage.clearCurrentValue();
        printerPage.setMode(PrinterPage.NEW_MODE);
    } else if ("edit".equals(action)) {
        GenericValue p = delegator.findByPrimaryKey("Printer", UtilMisc.toMap("printerCode", code));
        if (p == null) {
            error = "Printer " + code + " does not exist.";
            printerPage.clearCurrentValue();
        } else {
            printerPage.setCurrentValue(p);
            printerPage.setMode(PrinterPage.UPDATE_MODE);
        }
    } else if (post && "save".equals(action)) {
        boolean isNew = printerPage.getMode() == PrinterPage.NEW_MODE;
        GenericValue p = isNew ? null : printerPage.getCurrentValue();
        if (isNew && code.length() == 0) {
            error = "Enter a printer code.";
        } else if (isNew && delegator.findByPrimaryKey("Printer", UtilMisc.toMap("printerCode", code)) != null) {
            error = "Printer " + code + " exists already.";
        } else if (!isNew && p == null) {
            error = "Pick a printer first.";
        } else {
            Map m = new HashMap();
            m.put("printerType", request.getParameter("printerType"));
            m.put("systemPrinterName", request.getParameter("systemPrinterName"));
            m.put("tray", request.getParameter("tray"));
            m.put("webCommand", request.getParameter("webCommand"));
            try {
            if (isNew) {
                m.put("printerCode", code);
                p = delegator.create("Printer", m);
                info = "Printer " + code + " created.";
            } else {
                p.setNonPKFields(m);
                p.store();
                info = "Printer " + p.getString("printerCode") + " saved.";
            }
            } catch (org.ofbiz.entity.GenericEntityException e) {
                String fault = String.valueOf(e.getMessage());
                error = "Printer not saved: " + (fault.indexOf(" SQL:") > 0 ? fault.substring(0, fault.indexOf(" SQL:")) : fault);
            }
            if (error == null) {
            printerPage.setCurrentValue(p);
            printerPage.setMode(PrinterPage.UPDATE_MODE);
            printerPage.setCurrentList(printerPage.getPrinters());
            }
        }
    } else if (post && "delete".equals(action) && printerPage.getCurrentValue() != null) {
        GenericValue p = printerPage.getCurrentValue();
        String pc = p.getString("printerCode");
        long used = delegator.findCountByAnd("PrinterAssignment", UtilMisc.toMap("printerCode", pc));
        if (used > 0) {
            error = "Printer " + pc + " is assigned to " + used + " report type(s) of workstations: not deleted.";
        } else {
            p.remove();
            printerPage.clearCurrentValue();
            printerPage.setCurrentList(printerPage.getPrinters());
            info = "Printer " + pc + " deleted.";
        }
    } else if ("list".equals(action)) {
        printerPage.clearCurrentValue();
    }
    GenericValue current = printerPage.getCurrentValue();
    boolean showForm = printerPage.getMode() == PrinterPage.NEW_MODE || current != null;
%><%@ include file="/WEB-INF/jspf/header.jspf" %>
<h1>Printers</h1>
<p><a href="<%= h(request.getContextPath()) %>/menu.jsp">Menu</a> | <a href="printer.jsp?action=list">Printer list</a> |
<a href="printer.jsp?action=new">New printer</a> | <a href="workstation.jsp">Workstations</a></p>
<% if (error != null) { %><p class="error" id="error"><%= h(error) %></p><% } %>
<% if (info != null) { %><p class="info" id="info"><%= h(info) %></p><% } %>
<% if (showForm) { %>
<h2><%= current == null ? "New printer" : "Printer " + h(current.getString("printerCode")) %></h2>
<form method="post" action="printer.jsp">
  <input type="hidden" name="action" value="save">
  <table class="form">
    <tr><td>Printer code</td><td><% if (current == null) { %><input type="text" name="printerCode" value="<%= h(code) %>" maxlength="20"><% } else { %><%= h(current.getString("printerCode")) %><% } %></td></tr>
    <tr><td>Type</td><td><input type="text" name="printerType" value="<%= h(current == null ? request.getParameter("printerType") : current.getString("printerType")) %>"></td></tr>
    <tr><td>System printer name</td><td><input type="text" name="systemPrinterName" value="<%= h(current == null ? request.getParameter("systemPrinterName") : current.getString("systemPrinterName")) %>"></td></tr>
    <tr><td>Tray</td><td><input type="text" name="tray" value="<%= h(current == null ? request.getParameter("tray") : current.getString("tray")) %>"></td></tr>
    <tr><td>Print command ({FILE_NAME}, {LPR})</td><td><input type="text" name="webCommand" size="50" value="<%= h(current == null ? request.getParameter("webCommand") : current.getString("webCommand")) %>"></td></tr>
    <tr><td></td><td><input type="submit" value="Save"></td></tr>
  </table>
</form>
<% if (current != null) { %>
<form method="post" action="printer.jsp"><input type="hidden" name="action" value="delete"><input type="submit" value="Delete printer"></form>
<% } %>
<% } %>
<h2>Printers</h2>
<% List rows = printerPage.getCurrentList();
   if (rows == null || rows.isEmpty()) { %><p id="noRecords">No printers.</p><% } else { %>
<table class="results" id="results" border="1" cellspacing="0" cellpadding="3">
<tr><th>Code</th><th>Type</th><th>System printer</th><th>Tray</th><th>Command</th></tr>
<% for (Iterator it = rows.iterator(); it.hasNext(); ) {
       GenericValue p = (GenericValue) it.next(); %>
<tr id="printer-<%= h(p.getString("printerCode")) %>"><td><a href="printer.jsp?action=edit&amp;printerCode=<%= h(java.net.URLEncoder.encode(p.getString("printerCode"), "UTF-8")) %>"><%= h(p.getString("printerCode")) %></a></td>
<td><%= h(p.getString("printerType")) %></td><td><%= h(p.getString("systemPrinterName")) %></td><td><%= h(p.getString("tray")) %></td><td><%= h(p.getString("webCommand")) %></td></tr>
<% } %>
</table>
<% } %>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
