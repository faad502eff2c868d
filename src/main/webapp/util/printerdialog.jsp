<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="true"
    import="java.util.List,
            org.ofbiz.base.util.UtilMisc,
            org.ofbiz.entity.GenericDelegator,
            org.ofbiz.entity.GenericValue,
            com.fenvovex.page.util.PrinterDialogPage,
            com.fenvovex.rules.ReportInfoValue,
            com.fenvovex.util.SessionInfo" %><%--
  Printer dialog for a stored report, reached from the report library (gen/reportinfo.jsp): the
  printers (graphics and text, printerType "bothPrinter") are listed, and the one picked prints
  the report through the report library's print action.
--%><%
    String pageTitle = "Print Report";
    SessionInfo sessionInfo = (SessionInfo) session.getAttribute("sessionInfo");
    if (sessionInfo == null || sessionInfo.getOperator() == null) {
        response.sendRedirect(request.getContextPath() + "/login.jsp");
        return;
    }
    GenericDelegator delegator = (GenericDelegator) application.getAttribute("delegator");
%><jsp:useBean id="printerDialog" class="com.fenvovex.page.util.PrinterDialogPage" scope="session"><% printerDialog.setDelegator(delegator); %></jsp:useBean><%
    printerDialog.setSessionInfo(sessionInfo);
    printerDialog.saveArgs(request);
    String code = request.getParameter("reportInfoCode");
    if (code != null) {
        printerDialog.setReportInfoCode(code.trim());
    }
    code = printerDialog.getReportInfoCode();
    ReportInfoValue report = null;
    if (code != null && code.matches("[0-9]+")) {
        report = (ReportInfoValue) delegator.findByPrimaryKey("ReportInfo", UtilMisc.toMap("reportInfoCode", new Long(code)));
    }
    List printers = delegator.findAll("Printer", UtilMisc.toList("printerCode"));
    String ctx = request.getContextPath();
%><%@ include file="/WEB-INF/jspf/header.jspf" %>
<h1><%= h(pageTitle) %></h1>
<p><a href="<%= h(ctx) %>/menu.jsp">Menu</a> | <a href="<%= h(ctx) %>/gen/reportinfo.jsp">Report library</a></p>
<% if (report == null) { %><p class="error" id="error">Report <%= h(code) %> does not exist.</p><% } else { %>
<p id="report">Report <%= h(code) %>: <%= h(report.getDisplayName()) %> <%= h(report.getReferenceDisplay()) %></p>
<% if (printers.isEmpty()) { %><p id="noRecords">No printers.</p><% } else { %>
<table class="results" id="printers" border="1" cellspacing="0" cellpadding="3">
<tr><th>Printer</th><th>Type</th><th>System printer</th><th></th></tr>
<% for (int i = 0; i < printers.size(); i++) {
       GenericValue p = (GenericValue) printers.get(i);
       String type = p.getString("printerType");
       if (!"bothPrinter".equals(printerDialog.get("printerType"))
               && (type == null || !type.startsWith(String.valueOf(printerDialog.get("printerType"))))) {
           continue;
       } %>
<tr><td><%= h(p.getString("printerCode")) %></td><td><%= h(type) %></td><td><%= h(p.getString("systemPrinterName")) %></td>
<td><form method="post" action="<%= h(ctx) %>/gen/reportinfo.jsp" style="display:inline">
<input type="hidden" name="action" value="print"><input type="hidden" name="reportInfoCode" value="<%= h(code) %>">
<input type="hidden" name="printerCode" value="<%= h(p.getString("printerCode")) %>"><input type="submit" value="Print"></form></td></tr>
<% } %>
</table>
<% } %>
<% } %>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
