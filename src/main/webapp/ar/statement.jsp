<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="true"
    import="java.text.SimpleDateFormat,
            java.util.ArrayList,
            java.util.Date,
            java.util.HashMap,
            java.util.LinkedList,
            java.util.List,
            java.util.Map,
            org.ofbiz.base.util.UtilMisc,
            org.ofbiz.entity.GenericDelegator,
            org.ofbiz.entity.GenericValue,
            com.fenvovex.page.ar.StatementPage,
            com.fenvovex.rules.CustomerContactViewValue,
            com.fenvovex.util.SessionInfo" %><%--
  Customer statements (ar6135). The customers of a code range (with a balance, unless zero balances
  are asked for) are listed; "Generate" makes each one's statement (StatementPage.generateStatements)
  and sends it the chosen way: P printer, E e-mail (to the customer's first contact with an e-mail
  address), F fax (to the customer's fax, else its first contact with a fax), X spreadsheet (the
  statement lines of all X customers are shown here and exported together). The aging columns step
  back from the statement date by the given days. Overdue only: only customers with an open item
  due (invoice date under invoice aging) from the starting days (CUR: the statement date) back to
  the ending days.
--%><%
    String pageTitle = "Customer Statements";
    SessionInfo sessionInfo = (SessionInfo) session.getAttribute("sessionInfo");
    if (sessionInfo == null || sessionInfo.getOperator() == null) {
        response.sendRedirect(request.getContextPath() + "/login.jsp");
        return;
    }
    GenericDelegator delegator = (GenericDelegator) application.getAttribute("delegator");
%><jsp:useBean id="statement" class="com.fenvovex.page.ar.StatementPage" scope="session"><% statement.setDelegator(delegator); %></jsp:useBean><%
    statement.setSessionInfo(sessionInfo);
    statement.saveArgs(request);

    String action = request.getParameter("action");
    String error = null;
    String info = null;
    List resultRows = null;
    List resultFields = new ArrayList();
    String reportBeanId = null;
    String fromCustomer = request.getParameter("fromCustomer");
    String toCustomer = request.getParameter("toCustomer");
    fromCustomer = fromCustomer == null ? "" : fromCustomer.trim().toUpperCase();
    toCustomer = toCustomer == null ? "" : toCustomer.trim().toUpperCase();
    String sendMethod = request.getParameter("sendMethod");
    if (sendMethod == null || "PEFX".indexOf(sendMethod) < 0 || sendMethod.length() != 1) {
        sendMethod = "P";
    }

    if (action == null) {
        statement.setMode(StatementPage.INITIAL_PAGE);
    } else if ("generate".equals(action)) {
        statement.setStatementDate(request.getParameter("statementDate"));
        statement.setDivisionCode(request.getParameter("divisionCode"));
        statement.setIncludeZeroBalance("Y".equals(request.getParameter("includeZeroBalance")) ? "Y" : "N");
        statement.setStatementAging("Y");
        String[] days = {statement.getDaysOne(), statement.getDaysTwo(), statement.getDaysThree(), statement.getDaysFour()};
        Date[] cutoffs = new Date[4];
        SimpleDateFormat mdy = new SimpleDateFormat("MM/dd/yyyy");
        for (int i = 0; i < 4; i++) {
            cutoffs[i] = new Date(statement.getStatementDate().getTime() - Long.parseLong(days[i].trim()) * 86400000L);
        }
        statement.setDate1(cutoffs[0]);
        statement.setDate2(cutoffs[1]);
        statement.setDate3(cutoffs[2]);
        statement.setDate4(cutoffs[3]);
        statement.setColumnHeaderDays(days[0], days[1], days[2], days[3]);
        statement.setColumnHeaderDate(mdy.format(cutoffs[0]), mdy.format(cutoffs[1]), mdy.format(cutoffs[2]), mdy.format(cutoffs[3]));
        statement.setOverDueDaysRange(request.getParameter("overDueDaysRange"));
        statement.setStartingDays(request.getParameter("startingDays"));
        statement.setEndingDays(request.getParameter("endingDays"));
        try {
            statement.setStartDate("CUR".equals(statement.getStartingDays()) ? statement.getStatementDate()
                    : new Date(statement.getStatementDate().getTime() - Long.parseLong(statement.getStartingDays().trim()) * 86400000L));
            statement.setEndDate(new Date(statement.getStatementDate().getTime() - Long.parseLong(statement.getEndingDays().trim()) * 86400000L));
        } catch (NumberFormatException e) {
            error = "Enter the overdue days as numbers (from CUR: the statement date).";
        }

        List conditions = new LinkedList();
        if (fromCustomer.length() > 0) {
            statement.getDatabaseUtil().addToConditionString("Customer", "customerCode", ">=" + fromCustomer, conditions, false, false);
        }
        if (toCustomer.length() > 0) {
            statement.getDatabaseUtil().addToConditionString("Customer", "customerCode", "<=" + toCustomer, conditions, false, false);
        }
        List customers = new ArrayList();
        List all = delegator.findByAnd("Customer", conditions, UtilMisc.toList("customerCode"));
        Map methods = new HashMap();
        for (int i = 0; i < all.size(); i++) {
            GenericValue c = (GenericValue) all.get(i);
            double balance = c.getDouble("balance") == null ? 0 : c.getDouble("balance").doubleValue();
            if (balance != 0 || "Y".equals(statement.getIncludeZeroBalance())) {
                customers.add(c);
                methods.put(c.getString("customerCode"), sendMethod);
                if ("E".equals(sendMethod) || "F".equals(sendMethod)) {
                    statement.setInitialSendTo((CustomerContactViewValue) delegator.makeValue("CustomerContactView", c.getAllFields()), sendMethod);
                }
            }
        }
        statement.setCustomerList(customers);
        statement.setCustomerSendMethod(methods);
        statement.setIsSendPrint("P".equals(sendMethod));
        statement.setIsSendEmail("E".equals(sendMethod));
        statement.setIsSendFax("F".equals(sendMethod));
        statement.setIsSendXLS("X".equals(sendMethod));
        statement.setDoSend("E".equals(sendMethod) || "F".equals(sendMethod));
        statement.setPrinterCode(request.getParameter("printerCode"));
        if (error != null) {
        } else if (customers.isEmpty()) {
            error = "No customers to send statements to.";
        } else {
            try {
                int sent = statement.generateStatements(customers);
                info = customers.size() + " customers, " + sent + " statements done.";
            } catch (Exception e) {
                error = "Statements stopped: " + e.getMessage();
            }
            statement.setMode(StatementPage.RESULTS_MODE);
            if ("X".equals(sendMethod)) {
                resultRows = statement.getCurrentListForXLS();
                resultFields.add("customerCode"); resultFields.add("name1"); resultFields.add("date");
                resultFields.add("itemNumber"); resultFields.add("itemDescription"); resultFields.add("reference");
                resultFields.add("invoiceAmount"); resultFields.add("balance");
            }
        }
    }
%><%@ include file="/WEB-INF/jspf/header.jspf" %>
<h1><%= h(pageTitle) %></h1>
<p><a href="<%= h(request.getContextPath()) %>/menu.jsp">Menu</a></p>
<% if (error != null) { %><p class="error" id="error"><%= h(error) %></p><% } %>
<% if (info != null) { %><p class="info" id="info"><%= h(info) %></p><% } %>
<form method="post" action="statement.jsp">
  <input type="hidden" name="action" value="generate">
  <table class="form">
    <tr><td>Statement date</td><td><input type="text" name="statementDate" value="<%= h(new SimpleDateFormat("MM/dd/yyyy").format(statement.getStatementDate())) %>"></td></tr>
    <tr><td>Customers from</td><td><input type="text" name="fromCustomer" value="<%= h(fromCustomer) %>"> to <input type="text" name="toCustomer" value="<%= h(toCustomer) %>"></td></tr>
    <tr><td>Division</td><td><input type="text" name="divisionCode"></td></tr>
    <tr><td>Send by</td><td><select name="sendMethod"><option value="P">Printer</option><option value="E">E-mail</option><option value="F">Fax</option><option value="X">Spreadsheet</option></select>
      printer <input type="text" name="printerCode" size="6"></td></tr>
    <tr><td>Options</td><td><label><input type="checkbox" name="includeZeroBalance" value="Y"> include zero balances</label></td></tr>
    <tr><td>Overdue only</td><td><label><input type="checkbox" name="overDueDaysRange" value="Y"> customers with an item due</label>
      <input type="text" name="startingDays" size="4" value="<%= h(statement.getStartingDays()) %>"> to <input type="text" name="endingDays" size="4" value="<%= h(statement.getEndingDays()) %>"> days before the statement date</td></tr>
    <tr><td></td><td><input type="submit" value="Generate"></td></tr>
  </table>
</form>
<% if (resultRows != null) { %>
<%@ include file="/WEB-INF/jspf/results.jspf" %>
<% } %>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
