<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="true"
    import="java.util.*,
            org.ofbiz.entity.*,
            com.fenvovex.page.fm.CustomerList,
            com.fenvovex.page.fm.UpdatePriceMaint,
            com.fenvovex.rules.Customer,
            com.fenvovex.rules.Rule,
            com.fenvovex.util.DatabaseUtil,
            com.fenvovex.util.FeedBack,
            com.fenvovex.util.FeedBackMessage,
            com.fenvovex.util.SessionInfo" %><%--
  Customer master and customer list report (fm0060): page.fm.CustomerList on table Customer.
  The list: query fields through DatabaseUtil.addToConditionString, refreshList, the sort of
  setSortOption (1 code ... 10 route) applied with sortCurrentList, RESULTS mode. The report:
  setReportOption (1 line list, 2 summary, 3 detail), setLineSpacing, setAllCsvFields, setQuerySet/setOrderSet,
  setReportFile, then /rpt/customerList.<ext>.
  Maintenance: a customer is picked from the list (setCurrentValue) or made new, checked with
  rules.Customer (its getStateTaxCodeOk wants an existing tax authority for the state, county and
  city; getMasterAccountCodeOk an existing other customer as master account; getWarehouseCodeOk
  a warehouse on file as the default warehouse, which shipping and the store read) and created or
  stored through the delegator. A customer with history, invoices or transactions is not deleted
  (Customer.isOkToDelete). A blank field with a fourth column takes that value; a new customer gets
  the defaults of CustomerValue.setDefaultValues for what the screen leaves unset. The discount or
  markup, its cost and type and the contact days are packed into discountMarkupInfo by
  Customer.setContactDays and shown again through the getters of UpdatePriceMaint.
  Request parameter "action": query, report, select (row), new, save, delete, cancel.
--%><%!
    static final String[][] EDIT_FIELDS = {
        {"customerCode", "Customer code", String.valueOf(Rule.NOT_BLANK)},
        {"name1", "Name", String.valueOf(Rule.NOT_BLANK)},
        {"name2", "Name 2", "0"},
        {"alphaCode", "Alpha code", "0"},
        {"address1", "Address", "0"},
        {"address2", "Address 2", "0"},
        {"city", "City", "0"},
        {"state", "State", "0"},
        {"zip", "Zip", "0"},
        {"phone1", "Phone", "0"},
        {"fax", "Fax", "0"},
        {"buyerName", "Buyer", "0"},
        {"customerClassCode", "Sales class", "0"},
        {"priceClassCode", "Price class", "0"},
        {"routeCode", "Route", "0"},
        {"sequenceCode", "Sequence", "0"},
        {"salesman1", "Salesman", "0"},
        {"salesman2", "Salesman 2", "0"},
        {"termsCode", "Terms code", "0"},
        {"shipViaCode", "Ship via", "0"},
        {"warehouseCode", "Warehouse", "0"},
        {"countyTaxCode", "County tax code", "0"},
        {"cityTaxCode", "City tax code", "0"},
        {"stateTaxCode", "State tax code", "0"},
        {"defaultTaxableFlag", "Taxable (Y/N)", String.valueOf(Rule.Y_OR_N)},
        {"taxExemptNumber", "Tax exempt number", "0"},
        {"creditLimit", "Credit limit", String.valueOf(Rule.DECIMAL)},
        {"arCode", "A/R method (O open item / B balance forward)", "0", "O"},
        {"financeChargeFlag", "Finance charge (Y/N)", String.valueOf(Rule.Y_OR_N), "N"},
        {"acceptBackOrderFlag", "Accepts back orders (Y/N)", String.valueOf(Rule.Y_OR_N), "Y"},
        {"poRequiredFlag", "PO required (Y/N)", String.valueOf(Rule.Y_OR_N), "N"},
        {"cartEmailAcknowledge", "Store order acknowledgement copy to (e-mail)", "0"},
        {"pricePickFlag", "Prices on shippers and quotes (Y/N)", String.valueOf(Rule.Y_OR_N), "N"},
        {"discountOrMarkup", "Discount or markup (D discount / M markup on cost)", "0"},
        {"typeOfCost", "Markup cost (A average / L last / S standard)", "0"},
        {"typeOfMarkup", "Markup type (F flat amount / P percent)", "0"},
        {"contactDayMon", "Contact Monday (Y/N)", String.valueOf(Rule.Y_OR_N)},
        {"contactDayTue", "Contact Tuesday (Y/N)", String.valueOf(Rule.Y_OR_N)},
        {"contactDayWed", "Contact Wednesday (Y/N)", String.valueOf(Rule.Y_OR_N)},
        {"contactDayThu", "Contact Thursday (Y/N)", String.valueOf(Rule.Y_OR_N)},
        {"contactDayFri", "Contact Friday (Y/N)", String.valueOf(Rule.Y_OR_N)},
        {"contactDaySat", "Contact Saturday (Y/N)", String.valueOf(Rule.Y_OR_N)},
        {"contactDaySun", "Contact Sunday (Y/N)", String.valueOf(Rule.Y_OR_N)},
        {"lineDiscountRate", "Line discount / markup rate", String.valueOf(Rule.DECIMAL), "0"},
        {"tradeDiscount1", "Trade discount 1 %", String.valueOf(Rule.DECIMAL), "0"},
        {"tradeDiscount2", "Trade discount 2 %", String.valueOf(Rule.DECIMAL), "0"},
        {"tradeDiscount3", "Trade discount 3 %", String.valueOf(Rule.DECIMAL), "0"},
        {"splitCommission1", "Hold-back % (A/R aging with hold back)", String.valueOf(Rule.DECIMAL), "0"},
        {"masterAccountCode", "Master account", "0"},
        {"apContactName", "A/P contact", "0"},
        {"status", "Status", "0"}};
    static final String[][] QUERY_FIELDS = {
        {"customerCode", "Customer code"}, {"name1", "Name"}, {"city", "City"}, {"state", "State"},
        {"salesman1", "Salesman"}, {"customerClassCode", "Sales class"}};
    static final String[][] SORT_OPTIONS = {
        {"1", "Customer code"}, {"2", "Name"}, {"3", "Alpha code"}, {"4", "Sales class"}, {"5", "City"},
        {"6", "State"}, {"7", "Zip"}, {"8", "Salesman"}, {"9", "Salesman 2"}, {"10", "Route"}};
%><%
    String pageTitle = "Customer Master";
    SessionInfo sessionInfo = (SessionInfo) session.getAttribute("sessionInfo");
    if (sessionInfo == null || sessionInfo.getOperator() == null) {
        response.sendRedirect(request.getContextPath() + "/login.jsp");
        return;
    }
    GenericDelegator delegator = (GenericDelegator) application.getAttribute("delegator");
%><jsp:useBean id="customerList" class="com.fenvovex.page.fm.CustomerList" scope="session"/><%
    customerList.setDelegator(delegator);
    customerList.setSessionInfo(sessionInfo);
    customerList.saveArgs(request);
    customerList.setTableName("Customer");

    DatabaseUtil du = DatabaseUtil.getDatabaseUtil(delegator);
    String action = request.getParameter("action") == null ? "" : request.getParameter("action");
    FeedBack feedBack = new FeedBack();
    String info = null;
    String reportBeanId = null;
    // editing: null, "new" or "update" (kept in the session with the customer being changed)
    String editing = (String) session.getAttribute("customerEditing");

    if ("query".equals(action) || "report".equals(action)) {
        List conditions = new ArrayList();
        List querySet = new ArrayList();
        for (int i = 0; i < QUERY_FIELDS.length; i++) {
            String value = request.getParameter(QUERY_FIELDS[i][0]);
            if (value != null && value.trim().length() > 0) {
                du.addToConditionString("Customer", QUERY_FIELDS[i][0], value, conditions, false);
                querySet.add(QUERY_FIELDS[i][1] + ": " + value.trim());
            }
        }
        customerList.setCurrentConditions(conditions);
        customerList.refreshList();
        customerList.setSortOption(request.getParameter("sort"));
        customerList.sortCurrentList(customerList.getOrderByList());
        customerList.setMode(CustomerList.RESULTS_MODE);
        editing = null;
        if ("report".equals(action)) {
            String option = request.getParameter("reportOption");
            customerList.setReportOption("2".equals(option) || "3".equals(option) ? option : "1");
            String spacing = request.getParameter("lineSpacing");
            customerList.setLineSpacing("D".equals(spacing) ? "D" : "S");
            customerList.setAllCsvFields();
            customerList.setQuerySet(querySet);
            customerList.setOrderSet(customerList.getOrderByList());
            customerList.setReportFile();
            reportBeanId = "customerList";
        }
    } else if ("select".equals(action)) {
        List list = customerList.getCurrentList();
        int row = -1;
        try {
            row = Integer.parseInt(request.getParameter("row"));
        } catch (NumberFormatException e) {
            row = -1;
        }
        if (list != null && row >= 0 && row < list.size()) {
            customerList.setCurrentValue((GenericValue) list.get(row));
            editing = "update";
        }
    } else if ("new".equals(action)) {
        customerList.setCurrentValue(null);
        editing = "new";
    } else if ("cancel".equals(action)) {
        customerList.setCurrentValue(null);
        editing = null;
    } else if ("save".equals(action) && editing != null) {
        boolean isNew = "new".equals(editing);
        Customer rule = new Customer(delegator);
        GenericValue customer = isNew ? delegator.makeValue("Customer") : customerList.getCurrentValue();
        if (isNew) {
            // the rule's field checks read the customer's own code and tax county and city
            customer.set("customerCode", du.getString(request.getParameter("customerCode"), false, true));
            customer.set("countyTaxCode", du.getString(request.getParameter("countyTaxCode"), false, true));
            customer.set("cityTaxCode", du.getString(request.getParameter("cityTaxCode"), false, true));
        } else {
            customer.set("countyTaxCode", du.getString(request.getParameter("countyTaxCode"), false, true));
            customer.set("cityTaxCode", du.getString(request.getParameter("cityTaxCode"), false, true));
        }
        rule.setCustomer(customer);
        Map values = new HashMap();
        for (int i = 0; i < EDIT_FIELDS.length; i++) {
            if (!isNew && "customerCode".equals(EDIT_FIELDS[i][0])) {
                continue;
            }
            if (EDIT_FIELDS[i].length > 3) {
                rule.check(EDIT_FIELDS[i][0], feedBack, values, request, Integer.parseInt(EDIT_FIELDS[i][2]), EDIT_FIELDS[i][3]);
            } else {
                rule.check(EDIT_FIELDS[i][0], feedBack, values, request, Integer.parseInt(EDIT_FIELDS[i][2]));
            }
        }
        if (isNew && !feedBack.getHasErrors()) {
            rule.checkUniqueCode("customerCode", feedBack, values, request, du.upShift);
        }
        if (!feedBack.getHasErrors()) {
            if (values.get("creditLimit") instanceof String) {
                values.put("creditLimit", null);
            }
            values.put("discountMarkupInfo", Customer.setContactDays(values));
            customer.setNonPKFields(values);
            if (isNew) {
                customer.set("customerId", delegator.getNextSeqIdLong("Customer"));
                customer.set("openDate", new java.sql.Date(System.currentTimeMillis()));
                ((com.fenvovex.rules.CustomerValue) customer).setDefaultValues();
                customer = delegator.create(customer);
                info = customer.getString("customerCode") + " added.";
            } else {
                customer.store();
                info = customer.getString("customerCode") + " saved.";
            }
            customerList.refreshList();
            customerList.setSortOption(null);
            customerList.sortCurrentList(customerList.getOrderByList());
            customerList.setCurrentValue(null);
            customerList.setMode(CustomerList.RESULTS_MODE);
            editing = null;
        }
    } else if ("delete".equals(action) && "update".equals(editing) && customerList.getCurrentValue() != null) {
        GenericValue customer = customerList.getCurrentValue();
        FeedBackMessage denied = Customer.isOkToDelete(customer.getString("customerCode"), delegator);
        if (denied == null) {
            customer.remove();
            info = "Deleted.";
            customerList.refreshList();
            customerList.setCurrentValue(null);
            editing = null;
        } else {
            feedBack.addHeaderMessage(denied);
        }
    }
    if (editing == null) {
        session.removeAttribute("customerEditing");
    } else {
        session.setAttribute("customerEditing", editing);
    }
    String sort = request.getParameter("sort");
%><%@ include file="/WEB-INF/jspf/header.jspf" %>
<h1><%= h(pageTitle) %></h1>
<p><a href="<%= h(request.getContextPath()) %>/menu.jsp">Menu</a></p>
<% if (info != null) { %><p class="info" id="info"><%= h(info) %></p><% } %>
<% if (feedBack.getHasErrors()) { %>
<ul class="error" id="errors">
<%   for (Iterator it = feedBack.getHeaderMessages().iterator(); it.hasNext(); ) { FeedBackMessage m = (FeedBackMessage) it.next(); %>
  <li><%= h(com.fenvovex.util.LocalizationUtils.getLocalizationUtils(delegator).getMessage(m.getMessageKey(), new Object[] {m.getArgZero(), m.getArgOne(), m.getArgTwo(), m.getArgThree()})) %></li>
<%   }
     for (Iterator it = feedBack.getKeyedMessages().entrySet().iterator(); it.hasNext(); ) {
         Map.Entry e = (Map.Entry) it.next(); FeedBackMessage m = (FeedBackMessage) e.getValue(); %>
  <li><%= h(e.getKey()) %>: <%= h(com.fenvovex.util.LocalizationUtils.getLocalizationUtils(delegator).getMessage(m.getMessageKey(), new Object[] {m.getArgZero(), m.getArgOne(), m.getArgTwo(), m.getArgThree()})) %></li>
<%   } %>
</ul>
<% } %>
<% if (editing != null) {
       GenericValue current = "update".equals(editing) ? customerList.getCurrentValue() : null;
       UpdatePriceMaint priceMaint = new UpdatePriceMaint();
       priceMaint.setCurrentValue(current); %>
<h2><%= "new".equals(editing) ? "New customer" : "Change customer" %></h2>
<form method="post" action="<%= h(request.getContextPath()) %>/fm/customer.jsp" id="editForm">
  <table class="form">
<%   for (int i = 0; i < EDIT_FIELDS.length; i++) {
         String f = EDIT_FIELDS[i][0];
         String shown = "";
         if ("save".equals(action) && request.getParameter(f) != null) {
             shown = request.getParameter(f);
         } else if (current != null && current.getModelEntity().getField(f) == null) {
             // the parts of discountMarkupInfo
             shown = ((String) UpdatePriceMaint.class.getMethod("get" + f.substring(0, 1).toUpperCase() + f.substring(1)).invoke(priceMaint)).trim();
         } else if (current != null && current.get(f) != null) {
             shown = current.get(f).toString().trim();
         } %>
    <tr><td><label for="<%= h(f) %>"><%= h(EDIT_FIELDS[i][1]) %></label></td>
        <td><input type="text" id="<%= h(f) %>" name="<%= h(f) %>" value="<%= h(shown) %>"<%= current != null && "customerCode".equals(f) ? " readonly" : "" %>></td></tr>
<%   } %>
    <tr><td></td><td>
      <button type="submit" name="action" value="save">Save</button>
<%   if (current != null) { %>      <button type="submit" name="action" value="delete">Delete</button><% } %>
      <button type="submit" name="action" value="cancel">Cancel</button>
    </td></tr>
  </table>
</form>
<% } %>
<h2>Find</h2>
<form method="post" action="<%= h(request.getContextPath()) %>/fm/customer.jsp" id="queryForm">
  <table class="form">
<% for (int i = 0; i < QUERY_FIELDS.length; i++) {
       String f = QUERY_FIELDS[i][0];
       String v = ("query".equals(action) || "report".equals(action)) && request.getParameter(f) != null ? request.getParameter(f) : ""; %>
    <tr><td><label for="q-<%= h(f) %>"><%= h(QUERY_FIELDS[i][1]) %></label></td>
        <td><input type="text" id="q-<%= h(f) %>" name="<%= h(f) %>" value="<%= h(v) %>"></td></tr>
<% } %>
    <tr><td><label for="sort">Sort by</label></td><td><select id="sort" name="sort">
<% for (int i = 0; i < SORT_OPTIONS.length; i++) { %>
      <option value="<%= SORT_OPTIONS[i][0] %>"<%= SORT_OPTIONS[i][0].equals(sort) ? " selected" : "" %>><%= h(SORT_OPTIONS[i][1]) %></option>
<% } %>
    </select></td></tr>
    <tr><td><label for="reportOption">Report</label></td><td><select id="reportOption" name="reportOption">
      <option value="1">Line list</option>
      <option value="2"<%= "2".equals(customerList.getReportOption()) ? " selected" : "" %>>Summary</option>
      <option value="3"<%= "3".equals(customerList.getReportOption()) ? " selected" : "" %>>Detail</option>
    </select>
    <select name="lineSpacing"><option value="S">Single spaced</option><option value="D"<%= "D".equals(customerList.getLineSpacing()) ? " selected" : "" %>>Double spaced</option></select></td></tr>
    <tr><td></td><td>
      <button type="submit" name="action" value="query">Find</button>
      <button type="submit" name="action" value="report">Report</button>
      <button type="submit" name="action" value="new">New</button>
    </td></tr>
  </table>
</form>
<%
    List resultRows = customerList.getResultsMode() ? customerList.getCurrentList() : null;
    List resultFields = Arrays.asList(new String[] {"customerCode", "name1", "city", "state", "zip", "phone1", "customerClassCode", "salesman1", "termsCode", "creditLimit"});
    if (resultRows != null && !resultRows.isEmpty()) {
%><p class="rows">Select:<%
        for (int i = 0; i < resultRows.size(); i++) {
            GenericValue row = (GenericValue) resultRows.get(i);
%> <a id="row-<%= i %>" href="<%= h(request.getContextPath()) %>/fm/customer.jsp?action=select&amp;row=<%= i %>"><%= h(row.getString("customerCode") == null ? "" : row.getString("customerCode").trim()) %></a><%
        }
%></p><%
    }
%>
<%@ include file="/WEB-INF/jspf/results.jspf" %>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
