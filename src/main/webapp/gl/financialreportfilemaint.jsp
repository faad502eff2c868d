<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="true"
    import="java.util.HashMap,
            java.util.List,
            java.util.Map,
            org.ofbiz.base.util.UtilMisc,
            org.ofbiz.entity.GenericDelegator,
            org.ofbiz.entity.GenericValue,
            com.fenvovex.page.gl.FinancialReportFileMaintPage,
            com.fenvovex.rules.GlFinancialReportHeaderValue,
            com.fenvovex.rules.GlFinancialReportValue,
            com.fenvovex.util.SessionInfo" %><%--
  Financial report file maintenance (gl0040), page bean gl.FinancialReportFileMaintPage: the
  statement layouts (GlFinancialReportHeader) and their account groups (GlFinancialReport rows, each
  an account pattern with * and ? wildcards and its titles) that the balance sheet and the income
  statements print. Setting the delegator reads every layout, so each visit sets it again.
    action=saveHeader  reportId, reportTitle, reportType (B balance sheet, I income statement),
                       deptStart, deptLength (the department's place in the account code: the
                       income statements' department filter), reportEachPeriodFlag Y/N; a blank
                       keeps the stored value (new: -1, 0, N): saveCurrentReportHeader
    action=saveGroup   reportId, seqNumber, accountPattern, titleLevelTwo, reverseSignFlag Y/N
    action=deleteHeader reportId: the layout and its groups (deleteCurrentReportHeader)
--%><%
    String pageTitle = "Financial Report File";
    SessionInfo sessionInfo = (SessionInfo) session.getAttribute("sessionInfo");
    if (sessionInfo == null || sessionInfo.getOperator() == null) {
        response.sendRedirect(request.getContextPath() + "/login.jsp");
        return;
    }
    GenericDelegator delegator = (GenericDelegator) application.getAttribute("delegator");
%><jsp:useBean id="financialReportFileMaint" class="com.fenvovex.page.gl.FinancialReportFileMaintPage" scope="session"/><%
    financialReportFileMaint.setDelegator(delegator);
    financialReportFileMaint.setSessionInfo(sessionInfo);
    financialReportFileMaint.saveArgs(request);

    String action = request.getParameter("action");
    String error = null;
    String info = null;
    String reportId = request.getParameter("reportId") == null ? "" : request.getParameter("reportId").trim().toUpperCase();

    // the position of the layout reportId among the layouts, -1 when it has none
    List reports = financialReportFileMaint.getFinancialReports();
    int found = -1;
    for (int i = 0; i < reports.size(); i++) {
        if (reportId.equals(((GenericValue) reports.get(i)).getString("reportId"))) {
            found = i;
        }
    }

    if ("saveHeader".equals(action)) {
        String reportType = request.getParameter("reportType");
        String title = request.getParameter("reportTitle") == null ? "" : request.getParameter("reportTitle").trim();
        String deptStart = request.getParameter("deptStart") == null ? "" : request.getParameter("deptStart").trim();
        String deptLength = request.getParameter("deptLength") == null ? "" : request.getParameter("deptLength").trim();
        String eachPeriod = request.getParameter("reportEachPeriodFlag");
        if (reportId.length() == 0 || title.length() == 0) {
            error = "Enter the report id and its title.";
        } else if (!"B".equals(reportType) && !"I".equals(reportType)) {
            error = "The report type is B (balance sheet) or I (income statement).";
        } else if (!deptStart.matches("-?[0-9]*") || !deptLength.matches("[0-9]*")) {
            error = "The department start and length are numbers.";
        } else {
            GlFinancialReportHeaderValue header;
            if (found < 0) {
                Map m = new HashMap();
                m.put("reportId", reportId);
                m.put("reportEachPeriodFlag", "0");
                m.put("reportRunFlag", "0");
                m.put("deptStart", new Long(-1));
                m.put("deptLength", new Long(0));
                header = (GlFinancialReportHeaderValue) delegator.makeValue("GlFinancialReportHeader", m);
            } else {
                // an existing layout keeps the department set-up and the flag not given
                financialReportFileMaint.setSelectedReportHeader(found);
                financialReportFileMaint.setPageMode(FinancialReportFileMaintPage.FINANCIALREPORTFILEMAINT_UPDATE_HEADER_MODE);
                header = financialReportFileMaint.getCurrentReportHeader();
            }
            header.set("reportTitle", title);
            header.set("reportType", reportType);
            if (deptStart.length() > 0) {
                header.set("deptStart", Long.valueOf(deptStart));
            }
            if (deptLength.length() > 0) {
                header.set("deptLength", Long.valueOf(deptLength));
            }
            if ("Y".equals(eachPeriod) || "N".equals(eachPeriod)) {
                header.set("reportEachPeriodFlag", "Y".equals(eachPeriod) ? "1" : "0");
            }
            if (found < 0) {
                financialReportFileMaint.addNewReportGroupHeader(header);
            } else {
                financialReportFileMaint.saveCurrentReportHeader();
            }
            info = "Report " + reportId + " stored.";
        }
    } else if ("saveGroup".equals(action)) {
        String pattern = request.getParameter("accountPattern") == null ? "" : request.getParameter("accountPattern").trim();
        long seqNumber = -1;
        try {
            seqNumber = Long.parseLong(request.getParameter("seqNumber").trim());
        } catch (Exception e) {
        }
        if (delegator.findByPrimaryKey("GlFinancialReportHeader", UtilMisc.toMap("reportId", reportId)) == null) {
            error = "Report " + reportId + " does not exist.";
        } else if (seqNumber < 0) {
            error = "Enter the sequence number.";
        } else if (pattern.length() == 0) {
            error = "Enter an account pattern.";
        } else {
            try {
                java.util.regex.Pattern.compile(financialReportFileMaint.getLocalizationUtils().getConvertedRegularExpression(pattern));
                Map m = new HashMap();
                m.put("reportId", reportId);
                m.put("seqNumber", new Long(seqNumber));
                m.put("accountPattern", pattern);
                m.put("titleLevelTwo", request.getParameter("titleLevelTwo"));
                m.put("reverseSignFlag", "Y".equals(request.getParameter("reverseSignFlag")) ? "Y" : "N");
                m.put("summaryDescriptionFlag", "0");
                delegator.createOrStore(delegator.makeValue("GlFinancialReport", m));
                info = "Group " + seqNumber + " of report " + reportId + " stored.";
            } catch (java.util.regex.PatternSyntaxException e) {
                error = "The account pattern " + pattern + " is not valid.";
            }
        }
    } else if ("deleteHeader".equals(action)) {
        if (found < 0) {
            error = "Report " + reportId + " does not exist.";
        } else {
            financialReportFileMaint.setSelectedReportHeader(found);
            financialReportFileMaint.deleteCurrentReportHeader();
            info = "Report " + reportId + " deleted.";
        }
    }
    // the layouts as stored now
    financialReportFileMaint.init();
    reports = financialReportFileMaint.getFinancialReports();
%><%@ include file="/WEB-INF/jspf/header.jspf" %>
<h1>Financial Report File</h1>
<p><a href="<%= h(request.getContextPath()) %>/menu.jsp">Menu</a></p>
<% if (error != null) { %><p class="error" id="error"><%= h(error) %></p><% } %>
<% if (info != null) { %><p class="info" id="info"><%= h(info) %></p><% } %>
<% if (reports.isEmpty()) { %><p id="noReports">No reports.</p><% } %>
<% for (int i = 0; i < reports.size(); i++) {
       GlFinancialReportHeaderValue header = (GlFinancialReportHeaderValue) reports.get(i); %>
<h2 id="report-<%= h(header.getString("reportId")) %>"><%= h(header.getDisplayString()) %> (<%= header.getIsIncomeStatement() ? "income statement" : "balance sheet" %>)</h2>
<p id="header-<%= h(header.getString("reportId")) %>">Department start <%= header.getDepartmentStartPos() %>, length <%= header.getDepartmentLength() %>;
report each period <%= "1".equals(header.getString("reportEachPeriodFlag")) ? "Y" : "N" %></p>
<table class="results" border="1" cellspacing="0" cellpadding="3">
<tr><th>Seq</th><th>Account pattern</th><th>Title</th><th>Reverse sign</th></tr>
<% for (int g = 0; g < header.getFinancialReportGroups().size(); g++) {
       GlFinancialReportValue group = (GlFinancialReportValue) header.getFinancialReportGroups().get(g); %>
<tr><td><%= group.get("seqNumber") %></td><td><%= h(group.getString("accountPattern")) %></td><td><%= h(group.getString("titleLevelTwo")) %></td><td><%= h(group.getString("reverseSignFlag")) %></td></tr>
<% } %>
</table>
<% } %>
<h2>Add or change a report</h2>
<form method="post" action="financialreportfilemaint.jsp">
  <input type="hidden" name="action" value="saveHeader">
  Id <input type="text" name="reportId" size="8"> Title <input type="text" name="reportTitle">
  Type <select name="reportType"><option value="B">Balance sheet</option><option value="I">Income statement</option></select>
  <br>Department start <input type="text" name="deptStart" size="3"> length <input type="text" name="deptLength" size="3">
  (blank: as stored, a new report none) Report each period <select name="reportEachPeriodFlag"><option value="">as stored (new: N)</option><option>N</option><option>Y</option></select>
  <input type="submit" value="Save report">
</form>
<h2>Add or change an account group</h2>
<form method="post" action="financialreportfilemaint.jsp">
  <input type="hidden" name="action" value="saveGroup">
  Report <input type="text" name="reportId" size="8"> Seq <input type="text" name="seqNumber" size="4">
  Pattern <input type="text" name="accountPattern" size="10"> Title <input type="text" name="titleLevelTwo">
  Reverse sign <select name="reverseSignFlag"><option>N</option><option>Y</option></select>
  <input type="submit" value="Save group">
</form>
<h2>Delete a report</h2>
<form method="post" action="financialreportfilemaint.jsp">
  <input type="hidden" name="action" value="deleteHeader">
  Report <input type="text" name="reportId" size="8"> <input type="submit" value="Delete">
</form>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
