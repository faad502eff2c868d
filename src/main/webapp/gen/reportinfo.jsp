<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="true"
    import="java.util.ArrayList,
            java.util.Iterator,
            java.util.List,
            org.ofbiz.base.util.UtilMisc,
            org.ofbiz.entity.GenericDelegator,
            org.ofbiz.entity.condition.EntityExpr,
            org.ofbiz.entity.condition.EntityOperator,
            com.fenvovex.page.Report,
            com.fenvovex.page.ReportInfoPage,
            com.fenvovex.rules.BaseValue,
            com.fenvovex.rules.ReportBatchValue,
            com.fenvovex.rules.ReportInfoValue,
            com.fenvovex.rules.ReportTypeValue,
            com.fenvovex.util.DatabaseUtil,
            com.fenvovex.util.SessionInfo" %><%--
  Report library ("go prtfile"): the stored reports (ReportInfo) and report batches of the operator
  (all operators' when the operator may view all reports), found with ReportInfoPage.getReports.
  Each report opens through web.Static as /rpt/<reportSequence>.<pdf|html|txt|xls>?existingReport=true;
  it can be printed (Report.sendToPrinter), kept (setMakePermanent), deleted (setDeleteReport, the
  removeReport service), e-mailed (gen/emailqueue.jsp) or faxed (gen/faxqueue.jsp). A batch is
  printed whole, its reports and those of its sub-batches in reference order (printAllBatchReports),
  kept with its reports (setMakePermanent, isBatch true) or deleted with its reports and sub-batches
  (setDeleteBatch).
  Parameters: action = query (reportTypeCode, reference, operatorCode) | batch (batchCode) | up |
  delete / keep / release / print (reportInfoCode or batchCode [, printerCode]).
--%><%
    String pageTitle = "Report library";
    SessionInfo sessionInfo = (SessionInfo) session.getAttribute("sessionInfo");
    if (sessionInfo == null || sessionInfo.getOperator() == null) {
        response.sendRedirect(request.getContextPath() + "/login.jsp");
        return;
    }
    GenericDelegator delegator = (GenericDelegator) application.getAttribute("delegator");
%><jsp:useBean id="reportInfoPage" class="com.fenvovex.page.ReportInfoPage" scope="session"/><%
    // setDelegator starts the batch stack at the top level: only once per bean
    if (reportInfoPage.getDelegator() != delegator) {
        reportInfoPage.setDelegator(delegator);
    }
    reportInfoPage.setSessionInfo(sessionInfo);
    reportInfoPage.saveArgs(request);
    DatabaseUtil dbUtil = DatabaseUtil.getDatabaseUtil(delegator);

    String action = request.getParameter("action");
    String code = request.getParameter("reportInfoCode");
    boolean post = "POST".equalsIgnoreCase(request.getMethod());
    String error = null;
    String info = null;
    String reportTypeCode = request.getParameter("reportTypeCode");
    String reference = request.getParameter("reference");
    String operatorCode = request.getParameter("operatorCode");

    boolean isBatch = code == null && request.getParameter("batchCode") != null;
    if (isBatch) {
        code = request.getParameter("batchCode");
    }
    String what = isBatch ? "Batch " : "Report ";
    ReportInfoValue picked = null;
    ReportBatchValue pickedBatch = null;
    if (isBatch && code.trim().matches("[0-9]+")) {
        pickedBatch = (ReportBatchValue) delegator.findByPrimaryKey("ReportBatch", UtilMisc.toMap("batchCode", new Long(code.trim())));
    } else if (code != null && code.trim().matches("[0-9]+")) {
        picked = (ReportInfoValue) delegator.findByPrimaryKey("ReportInfo", UtilMisc.toMap("reportInfoCode", new Long(code.trim())));
    }
    boolean needsReport = "delete".equals(action) || "keep".equals(action) || "release".equals(action) || "print".equals(action);
    if (needsReport && picked == null && pickedBatch == null) {
        error = what + code + " does not exist.";
    } else if ("query".equals(action)) {
        List conditions = new ArrayList();
        if (reportTypeCode != null && reportTypeCode.trim().matches("[0-9]+")) {
            conditions.add(new EntityExpr("reportTypeCode", EntityOperator.EQUALS, new Long(reportTypeCode.trim())));
        }
        dbUtil.addToConditionString("ReportInfo", "referenceOne", reference, conditions, true, true);
        dbUtil.addToConditionString("ReportInfo", "operatorCode", operatorCode, conditions, false, false);
        reportInfoPage.setConditions(conditions);
        while (reportInfoPage.getPeekBatch().longValue() != 0) {
            reportInfoPage.popOneBatch();
        }
        reportInfoPage.setMode(ReportInfoPage.RESULTS);
    } else if ("batch".equals(action)) {
        reportInfoPage.setBatchCode(request.getParameter("batchCode"));
    } else if ("up".equals(action)) {
        if (reportInfoPage.getPeekBatch().longValue() != 0) {
            reportInfoPage.popOneBatch();
        }
    } else if (post && "delete".equals(action) && isBatch) {
        reportInfoPage.setDeleteBatch(code.trim());
        info = "Batch " + code + " deleted.";
    } else if (post && "delete".equals(action)) {
        if (!picked.getCanDelete()) {
            error = "Report " + code + " is permanent or waiting to be faxed: not deleted.";
        } else {
            reportInfoPage.setDeleteReport(code.trim());
            info = "Report " + code + " deleted.";
        }
    } else if (post && ("keep".equals(action) || "release".equals(action))) {
        reportInfoPage.setMakePermanent(code.trim(), Boolean.valueOf(isBatch), Boolean.valueOf("keep".equals(action)));
        info = "keep".equals(action) ? what + code + " is kept." : what + code + " expires again.";
    } else if (post && "print".equals(action)) {
        String printerCode = request.getParameter("printerCode");
        if ((printerCode == null || printerCode.trim().length() == 0) && !isBatch) {
            printerCode = reportInfoPage.getDefaultPrinterCode(picked);
        }
        if (printerCode == null || printerCode.trim().length() == 0 || printerCode.trim().equals("?")
                || delegator.findByPrimaryKey("Printer", UtilMisc.toMap("printerCode", printerCode.trim())) == null) {
            error = "Printer " + printerCode + " does not exist.";
        } else if (isBatch) {
            reportInfoPage.printAllBatchReports(pickedBatch.getLong("batchCode"), printerCode.trim());
            info = "Batch " + code + " sent to printer " + printerCode.trim() + ".";
        } else {
            Report r = new Report();
            r.setDelegator(delegator);
            r.setSessionInfo(sessionInfo);
            r.setGfxReportFileName("fileName");
            r.setTxtReportFileName("fileName");
            r.setReportInfo((short) 1, picked);
            r.setReportInfo((short) 2, picked);
            r.setLandscape(picked.getString("pageOrientation"));
            r.sendToPrinter(printerCode.trim());
            info = "Report " + code + " sent to printer " + printerCode.trim() + ".";
        }
    }

    List rows = reportInfoPage.getReports();
    List types = delegator.findAll("ReportType", UtilMisc.toList("description"));
    Long currentBatch = reportInfoPage.getPeekBatch();
    String ctx = request.getContextPath();
%><%@ include file="/WEB-INF/jspf/header.jspf" %>
<h1>Report library</h1>
<p><a href="<%= h(ctx) %>/menu.jsp">Menu</a> | <a href="reportinfo.jsp?action=query">All reports</a>
<% if (currentBatch != null && currentBatch.longValue() != 0) { %> | Batch <span id="batch"><%= h(currentBatch) %></span>: <a href="reportinfo.jsp?action=up">up</a><% } %></p>
<% if (error != null) { %><p class="error" id="error"><%= h(error) %></p><% } %>
<% if (info != null) { %><p class="info" id="info"><%= h(info) %></p><% } %>
<form method="get" action="reportinfo.jsp">
  <input type="hidden" name="action" value="query">
  Report type <select name="reportTypeCode"><option value="">(all)</option>
  <% for (Iterator it = types.iterator(); it.hasNext(); ) {
         ReportTypeValue t = (ReportTypeValue) it.next();
         String tc = t.getString("reportTypeCode"); %>
    <option value="<%= h(tc) %>"<%= tc.equals(reportTypeCode) ? " selected" : "" %>><%= h(t.getString("description")) %></option>
  <% } %></select>
  Reference <input type="text" name="reference" value="<%= h(reference) %>" size="12">
  Operator <input type="text" name="operatorCode" value="<%= h(operatorCode) %>" size="10">
  <input type="submit" value="Find">
</form>
<% if (rows.isEmpty()) { %><p id="noRecords">No reports.</p><% } else { %>
<table class="results" id="results" border="1" cellspacing="0" cellpadding="3">
<tr><th>Report</th><th>Type</th><th>Reference</th><th>Operator</th><th>Created</th><th>Expires</th><th>Open</th><th></th></tr>
<% for (Iterator it = rows.iterator(); it.hasNext(); ) {
       BaseValue row = (BaseValue) it.next();
       if (row instanceof ReportInfoValue) {
           ReportInfoValue r = (ReportInfoValue) row;
           String rc = r.getString("reportInfoCode");
           String rpt = ctx + "/rpt/" + r.getString("reportSequence"); %>
<tr class="report" id="report-<%= h(rc) %>"><td><%= h(rc) %></td><td><%= h(r.getDisplayName()) %></td><td><%= h(r.getReferenceDisplay()) %></td>
<td><%= h(r.getString("operatorCode")) %></td><td><%= h(r.get("createTime")) %></td>
<td><%= r.getIsPermanent() ? "kept" : h(r.get("expireTime")) %></td>
<td><a href="<%= h(rpt) %>.pdf?existingReport=true">PDF</a> <a href="<%= h(rpt) %>.html?existingReport=true">HTML</a>
<a href="<%= h(rpt) %>.txt?existingReport=true">Text</a> <a href="<%= h(rpt) %>.xls?existingReport=true">XLS</a></td>
<td><a href="emailqueue.jsp?action=compose&amp;reportInfoCode=<%= h(rc) %>">E-mail</a>
<a href="faxqueue.jsp?action=compose&amp;reportInfoCode=<%= h(rc) %>">Fax</a>
<form method="post" action="reportinfo.jsp" style="display:inline"><input type="hidden" name="reportInfoCode" value="<%= h(rc) %>">
<input type="hidden" name="action" value="print">Printer <input type="text" name="printerCode" size="4"><input type="submit" value="Print"></form>
<a href="<%= h(ctx) %>/util/printerdialog.jsp?reportInfoCode=<%= h(rc) %>">Printers</a>
<form method="post" action="reportinfo.jsp" style="display:inline"><input type="hidden" name="reportInfoCode" value="<%= h(rc) %>">
<input type="hidden" name="action" value="<%= r.getIsPermanent() ? "release" : "keep" %>"><input type="submit" value="<%= r.getIsPermanent() ? "Release" : "Keep" %>"></form>
<form method="post" action="reportinfo.jsp" style="display:inline"><input type="hidden" name="reportInfoCode" value="<%= h(rc) %>">
<input type="hidden" name="action" value="delete"><input type="submit" value="Delete"></form></td></tr>
<%     } else { %>
<tr class="batch"><td>Batch <%= h(row.getString("batchCode")) %></td><td><%= h(row.getString("batchType")) %></td><td><%= h(row.getString("referenceThree")) %></td>
<td><%= h(row.getString("operatorCode")) %></td><td><%= h(row.get("createTime")) %></td><td><%= h(row.get("expireTime")) %></td>
<td><a href="reportinfo.jsp?action=batch&amp;batchCode=<%= h(row.getString("batchCode")) %>">Open batch</a></td>
<td><form method="post" action="reportinfo.jsp" style="display:inline"><input type="hidden" name="batchCode" value="<%= h(row.getString("batchCode")) %>">
<input type="hidden" name="action" value="print">Printer <input type="text" name="printerCode" size="4"><input type="submit" value="Print batch"></form>
<form method="post" action="reportinfo.jsp" style="display:inline"><input type="hidden" name="batchCode" value="<%= h(row.getString("batchCode")) %>">
<input type="hidden" name="action" value="<%= "Y".equals(row.getString("permanent")) ? "release" : "keep" %>"><input type="submit" value="<%= "Y".equals(row.getString("permanent")) ? "Release" : "Keep" %>"></form>
<form method="post" action="reportinfo.jsp" style="display:inline"><input type="hidden" name="batchCode" value="<%= h(row.getString("batchCode")) %>">
<input type="hidden" name="action" value="delete"><input type="submit" value="Delete"></form></td></tr>
<%     }
   } %>
</table>
<p><%= rows.size() %> records.</p>
<% } %>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
