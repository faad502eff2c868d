<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="true"
    import="java.util.HashMap,
            java.util.Iterator,
            java.util.LinkedHashMap,
            java.util.LinkedList,
            java.util.List,
            java.util.Map,
            org.ofbiz.base.util.UtilMisc,
            org.ofbiz.entity.GenericDelegator,
            org.ofbiz.entity.GenericValue,
            org.ofbiz.entity.condition.EntityExpr,
            org.ofbiz.entity.condition.EntityOperator,
            com.fenvovex.page.sa.CustomerProductListPage,
            com.fenvovex.util.DatabaseUtil,
            com.fenvovex.util.SessionInfo" %><%--
  Customer product list (sa6953), on the session bean "customerProductList"
  (page.sa.CustomerProductListPage). action 1: the items each customer startCustomer..endCustomer
  was invoiced for from startingDate to endingDate (SalesHistoryDetailView, summed per customer,
  ship-to and item), grouped by customer and merchandise class; action 3 the same by ship-to;
  action 2 the customers with no invoice in the dates. contactType keeps only the customers with
  such a contact (processListToGroups for the customers of action 2, the page for the item rows). Parameters: run, action, startingDate, endingDate
  (MM/dd/yy), startCustomer, endCustomer, divisionCode, salesmanOption (1 order entry, 2 salesman 1,
  3 salesman 2), sortOption (1-5), contactType, onePerPage (Y).
--%><%
    String pageTitle = "Customer Product List";
    SessionInfo sessionInfo = (SessionInfo) session.getAttribute("sessionInfo");
    if (sessionInfo == null || sessionInfo.getOperator() == null) {
        response.sendRedirect(request.getContextPath() + "/login.jsp");
        return;
    }
    GenericDelegator delegator = (GenericDelegator) application.getAttribute("delegator");
%><jsp:useBean id="customerProductList" class="com.fenvovex.page.sa.CustomerProductListPage" scope="session"><% customerProductList.setDelegator(delegator); %></jsp:useBean><%
    customerProductList.setSessionInfo(sessionInfo);
    customerProductList.saveArgs(request);
    String[] names = {"startingDate", "endingDate", "startCustomer", "endCustomer", "divisionCode", "contactType"};
    Map p = new HashMap();
    for (int i = 0; i < names.length; i++) {
        String v = request.getParameter(names[i]);
        p.put(names[i], v == null ? "" : v.trim().toUpperCase());
    }
    int action = "2".equals(request.getParameter("action")) ? 2 : "3".equals(request.getParameter("action")) ? 3 : 1;

    String error = null;
    List resultRows = null;
    List resultFields = null;
    String reportBeanId = null;
    if (request.getParameter("run") != null) {
        java.util.Date from = DatabaseUtil.getAsDate((String) p.get("startingDate"));
        java.util.Date to = DatabaseUtil.getAsDate((String) p.get("endingDate"));
        if (from == null || to == null) {
            error = "Enter the dates as MM/dd/yy.";
        } else {
            customerProductList.setAction(action);
            String salesmanOption = request.getParameter("salesmanOption");
            customerProductList.setSalesmanOption(salesmanOption == null || salesmanOption.length() == 0 ? 1 : Integer.parseInt(salesmanOption));
            String sort = request.getParameter("sortOption");
            customerProductList.setSortOption(sort == null || sort.length() == 0 ? "1" : sort);
            customerProductList.setCustomerContactType((String) p.get("contactType"));
            customerProductList.setIfOneCustomerPerPage("Y".equals(request.getParameter("onePerPage")));
            List customerConditions = new LinkedList();
            if (((String) p.get("startCustomer")).length() > 0) {
                customerConditions.add(new EntityExpr("customerCode", EntityOperator.GREATER_THAN_EQUAL_TO, p.get("startCustomer")));
            }
            if (((String) p.get("endCustomer")).length() > 0) {
                customerConditions.add(new EntityExpr("customerCode", EntityOperator.LESS_THAN_EQUAL_TO, p.get("endCustomer")));
            }
            List conditions = new LinkedList(customerConditions);
            conditions.add(new EntityExpr("invoiceDate", EntityOperator.GREATER_THAN_EQUAL_TO, new java.sql.Date(from.getTime())));
            conditions.add(new EntityExpr("invoiceDate", EntityOperator.LESS_THAN_EQUAL_TO, new java.sql.Date(to.getTime())));
            if (((String) p.get("divisionCode")).length() > 0) {
                conditions.add(new EntityExpr("divisionCode", EntityOperator.EQUALS, p.get("divisionCode")));
            }
            List lines = delegator.findByAnd("SalesHistoryDetailView", conditions, UtilMisc.toList("customerCode", "itemCode"));
            Map customers = new LinkedHashMap();
            for (Iterator it = delegator.findByAnd("Customer", customerConditions, UtilMisc.toList("customerCode")).iterator(); it.hasNext();) {
                GenericValue c = (GenericValue) it.next();
                customers.put(c.getString("customerCode"), c);
            }
            List rows = new LinkedList();
            if (action == 2) {
                for (Iterator it = lines.iterator(); it.hasNext();) {
                    customers.remove(((GenericValue) it.next()).getString("customerCode"));
                }
                for (Iterator it = customers.values().iterator(); it.hasNext();) {
                    rows.add(it.next());
                }
            } else {
                Map byItem = new LinkedHashMap();
                for (Iterator it = lines.iterator(); it.hasNext();) {
                    GenericValue line = (GenericValue) it.next();
                    GenericValue c = (GenericValue) customers.get(line.getString("customerCode"));
                    if (c == null || line.getString("itemCode") == null) {
                        continue;
                    }
                    String key = line.getString("customerCode") + "\t" + line.getString("shipToCode") + "\t" + line.getString("itemCode");
                    Map row = (Map) byItem.get(key);
                    if (row == null) {
                        row = new HashMap();
                        row.put("customerCode", c.get("customerCode"));
                        row.put("name1", c.get("name1"));
                        row.put("salesman1", c.get("salesman1"));
                        row.put("salesman2", c.get("salesman2"));
                        row.put("orderEntrySalesMan", line.get("salesmanCode"));
                        row.put("shipToCode", line.get("shipToCode"));
                        row.put("itemCode", line.get("itemCode"));
                        row.put("itemDescription", line.get("itemDescription"));
                        row.put("merchandiseClassCode", line.get("merchandiseClassCode"));
                        row.put("quantityShipped", new Double(0));
                        row.put("extendedPrice", new Double(0));
                        byItem.put(key, row);
                    }
                    row.put("quantityShipped", new Double(((Double) row.get("quantityShipped")).doubleValue()
                            + (line.getDouble("quantityShipped") == null ? 0 : line.getDouble("quantityShipped").doubleValue())));
                    row.put("extendedPrice", new Double(((Double) row.get("extendedPrice")).doubleValue()
                            + (line.getDouble("extendedPrice") == null ? 0 : line.getDouble("extendedPrice").doubleValue())));
                    row.put("lastInvoiceDate", line.get("invoiceDate"));
                }
                rows.addAll(byItem.values());
            }
            String contactType = (String) p.get("contactType");
            if (action != 2 && contactType.length() > 0) {
                List kept = new LinkedList();
                for (Iterator it = rows.iterator(); it.hasNext();) {
                    Map row = (Map) it.next();
                    List contacts = delegator.findByAnd("Contact", UtilMisc.toMap("cvCode", row.get("customerCode"), "contactType", contactType, "cvFlag", "C"));
                    if (!contacts.isEmpty()) {
                        row.put("contactType", contactType);
                        row.put("customerContactName", customerProductList.getCustomerContactName((String) row.get("customerCode"), contactType));
                        kept.add(row);
                    }
                }
                rows = kept;
                customerProductList.setCustomerContactType("");
            }
            List l = new LinkedList();
            for (Iterator it = customerProductList.processListToGroups(rows).iterator(); it.hasNext();) {
                Object row = it.next();
                l.add(row instanceof GenericValue ? ((GenericValue) row).getAllFields() : row);
            }
            customerProductList.setRawList(rows);
            customerProductList.setCurrentList(l);
            customerProductList.setWholeCurrentList(l);
            customerProductList.setQuerySet(UtilMisc.toList("invoiced " + p.get("startingDate") + " to " + p.get("endingDate"),
                    "customers " + p.get("startCustomer") + " to " + p.get("endCustomer")));
            customerProductList.setReportFile();
            customerProductList.setMode(CustomerProductListPage.RESULTS_MODE);
            resultRows = customerProductList.getCurrentList();
            if (action == 2) {
                resultFields = UtilMisc.toList("customerCode", "name1", "salesman1", "phone1");
            } else {
                resultFields = UtilMisc.toList("customerCode", "name1", "shipToCode", "merchandiseClassCode", "itemCode", "itemDescription");
                resultFields.addAll(UtilMisc.toList("quantityShipped", "extendedPrice", "lastInvoiceDate"));
            }
            reportBeanId = "customerProductList";
        }
    }
%><%@ include file="/WEB-INF/jspf/header.jspf" %>
<h1>Customer Product List</h1>
<p><a href="<%= h(request.getContextPath()) %>/menu.jsp">Menu</a></p>
<% if (error != null) { %><p class="error" id="error"><%= h(error) %></p><% } %>
<form method="get" action="customerproductlist.jsp">
  <input type="hidden" name="run" value="Y">
  <table class="form">
    <tr><td>List</td><td><select name="action"><option value="1">Products by customer</option><option value="3"<%= action == 3 ? " selected" : "" %>>Products by ship-to</option><option value="2"<%= action == 2 ? " selected" : "" %>>Customers with no activity</option></select></td></tr>
    <tr><td>Invoiced from / to (MM/dd/yy)</td><td><input type="text" name="startingDate" value="<%= h(p.get("startingDate")) %>"> <input type="text" name="endingDate" value="<%= h(p.get("endingDate")) %>"></td></tr>
    <tr><td>Customers from / to</td><td><input type="text" name="startCustomer" value="<%= h(p.get("startCustomer")) %>"> <input type="text" name="endCustomer" value="<%= h(p.get("endCustomer")) %>"></td></tr>
    <tr><td>Division</td><td><input type="text" name="divisionCode" value="<%= h(p.get("divisionCode")) %>"></td></tr>
    <tr><td>Customers with contact type</td><td><input type="text" name="contactType" value="<%= h(p.get("contactType")) %>"></td></tr>
    <tr><td>Salesman</td><td><select name="salesmanOption"><option value="1">Order entry salesman</option><option value="2">Salesman 1</option><option value="3">Salesman 2</option></select></td></tr>
    <tr><td>Sort</td><td><select name="sortOption"><option value="1">Customer, item</option><option value="2">Customer name, item</option><option value="3">Salesman, customer, class, item</option><option value="4">Salesman, customer name, class, item</option><option value="5">Customer, ship-to, item</option></select></td></tr>
    <tr><td>One customer per page</td><td><select name="onePerPage"><option>N</option><option>Y</option></select></td></tr>
    <tr><td></td><td><input type="submit" value="List"></td></tr>
  </table>
</form>
<% if (resultFields != null) { %>
<%@ include file="/WEB-INF/jspf/results.jspf" %>
<% } %>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
