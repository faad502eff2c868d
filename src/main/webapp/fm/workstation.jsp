<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="true"
    import="java.util.Iterator,
            java.util.List,
            java.util.Map,
            java.util.TreeSet,
            org.ofbiz.base.util.UtilMisc,
            org.ofbiz.entity.GenericDelegator,
            org.ofbiz.entity.GenericValue,
            com.fenvovex.util.SessionInfo" %><%--
  Workstations (fm0902): the printer of each report type (1 to 9, 0, A and Q, and each REPORT_GROUP
  of the multi-page layouts, WorkstationPage.getMultiReportGroupList) for one workstation,
  kept as PrinterAssignment rows under the workstation id (printerAssignmentCode). WorkstationPage
  lists the assignments of a workstation (setPrinterCodes); a printer code must name a Printer row
  or be "?" (ask for the printer each time); a blank code removes the assignment.
  Parameters: stationId; action = save (printer_<reportType> for each report type).
--%><%
    String pageTitle = "Workstations";
    SessionInfo sessionInfo = (SessionInfo) session.getAttribute("sessionInfo");
    if (sessionInfo == null || sessionInfo.getOperator() == null) {
        response.sendRedirect(request.getContextPath() + "/login.jsp");
        return;
    }
    GenericDelegator delegator = (GenericDelegator) application.getAttribute("delegator");
%><jsp:useBean id="workstationPage" class="com.fenvovex.page.fm.WorkstationPage" scope="session"/><%
    if (workstationPage.getDelegator() != delegator) {
        workstationPage.setDelegator(delegator);
    }
    workstationPage.setSessionInfo(sessionInfo);
    workstationPage.saveArgs(request);

    String stationId = request.getParameter("stationId");
    stationId = (stationId == null) ? "" : stationId.trim().toUpperCase();
    String error = null;
    String info = null;

    if (stationId.length() > 0) {
        workstationPage.put("printerAssignmentCode", stationId);
        if ("POST".equalsIgnoreCase(request.getMethod()) && "save".equals(request.getParameter("action"))) {
            workstationPage.setPrinterCodes(stationId);
            workstationPage.getCurrentList().addAll(workstationPage.getMultiReportGroupList());
            List types = workstationPage.getCurrentList();
            StringBuffer wrong = new StringBuffer();
            for (Iterator it = types.iterator(); it.hasNext(); ) {
                String printer = request.getParameter("printer_" + ((Map) it.next()).get("reportType"));
                printer = (printer == null) ? "" : printer.trim().toUpperCase();
                if (printer.length() > 0 && !printer.equals("?")
                        && delegator.findByPrimaryKey("Printer", UtilMisc.toMap("printerCode", printer)) == null) {
                    wrong.append(wrong.length() == 0 ? "" : ", ").append(printer);
                }
            }
            if (wrong.length() > 0) {
                error = "Printer " + wrong + " does not exist: nothing saved.";
            } else {
                for (Iterator it = types.iterator(); it.hasNext(); ) {
                    String reportType = (String) ((Map) it.next()).get("reportType");
                    String printer = request.getParameter("printer_" + reportType);
                    printer = (printer == null) ? "" : printer.trim().toUpperCase();
                    Map pk = UtilMisc.toMap("printerAssignmentCode", stationId, "reportType", reportType);
                    GenericValue pa = delegator.findByPrimaryKey("PrinterAssignment", pk);
                    if (printer.length() == 0) {
                        if (pa != null) pa.remove();
                    } else if (pa == null) {
                        pk.put("printerCode", printer);
                        delegator.create("PrinterAssignment", pk);
                    } else {
                        pa.set("printerCode", printer);
                        pa.store();
                    }
                }
                info = "Workstation " + stationId + " saved.";
            }
        }
        workstationPage.setPrinterCodes(stationId);
        workstationPage.getCurrentList().addAll(workstationPage.getMultiReportGroupList());
    }
    TreeSet stations = new TreeSet();
    for (Iterator it = delegator.findAll("PrinterAssignment").iterator(); it.hasNext(); ) {
        String s = ((GenericValue) it.next()).getString("printerAssignmentCode");
        if (s != null) stations.add(s.trim());
    }
%><%@ include file="/WEB-INF/jspf/header.jspf" %>
<h1>Workstations</h1>
<p><a href="<%= h(request.getContextPath()) %>/menu.jsp">Menu</a> | <a href="printer.jsp">Printers</a></p>
<% if (error != null) { %><p class="error" id="error"><%= h(error) %></p><% } %>
<% if (info != null) { %><p class="info" id="info"><%= h(info) %></p><% } %>
<form method="get" action="workstation.jsp">
  Workstation <input type="text" name="stationId" value="<%= h(stationId) %>" maxlength="20"> <input type="submit" value="Show">
</form>
<p>Workstations: <% for (Iterator it = stations.iterator(); it.hasNext(); ) { String s = (String) it.next(); %>
<a href="workstation.jsp?stationId=<%= h(java.net.URLEncoder.encode(s, "UTF-8")) %>"><%= h(s) %></a> <% } %></p>
<% if (stationId.length() > 0) { %>
<h2>Workstation <%= h(stationId) %></h2>
<form method="post" action="workstation.jsp">
  <input type="hidden" name="action" value="save"><input type="hidden" name="stationId" value="<%= h(stationId) %>">
  <table class="results" id="results" border="1" cellspacing="0" cellpadding="3">
  <tr><th>Report type</th><th>Printer</th></tr>
  <% for (Iterator it = workstationPage.getCurrentList().iterator(); it.hasNext(); ) {
         Map row = (Map) it.next();
         String type = (String) row.get("reportType");
         String printer = request.getParameter("printer_" + type);
         if (error == null || printer == null) printer = (String) row.get("printerCode"); %>
  <tr><td><%= h(type) %></td><td><input type="text" name="printer_<%= h(type) %>" value="<%= h(printer == null ? "" : printer.trim()) %>" maxlength="20"></td></tr>
  <% } %>
  </table>
  <input type="submit" value="Save">
</form>
<% } %>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
