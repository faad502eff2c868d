<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="true"
    import="java.util.ArrayList,
            java.util.HashMap,
            java.util.HashSet,
            java.util.List,
            java.util.Map,
            java.util.Set,
            org.ofbiz.base.util.UtilMisc,
            org.ofbiz.entity.GenericDelegator,
            org.ofbiz.entity.GenericValue,
            org.ofbiz.entity.condition.EntityExpr,
            org.ofbiz.entity.condition.EntityOperator,
            com.fenvovex.page.ic.PriceChangePage,
            com.fenvovex.util.SessionInfo" %><%--
  Deferred price change (pc1010, pc1030, pc3010, pc6010, pc6040): a group of new price-class or
  quantity-break prices worked out from the current ones (percent and amount of change, decimals,
  last digits) with the date they take effect, the line maintenance, the proof list, and the
  update that applies every group due by the business date through the itemPriceClassPriceUpdate
  and quantityBreakPriceUpdate services, with the audit list.
--%><%
    String pageTitle = "Deferred Price Change";
    SessionInfo sessionInfo = (SessionInfo) session.getAttribute("sessionInfo");
    if (sessionInfo == null || sessionInfo.getOperator() == null) {
        response.sendRedirect(request.getContextPath() + "/login.jsp");
        return;
    }
    GenericDelegator delegator = (GenericDelegator) application.getAttribute("delegator");
%><jsp:useBean id="priceChange" class="com.fenvovex.page.ic.PriceChangePage" scope="session"><% priceChange.setDelegator(delegator); %></jsp:useBean><%
    priceChange.setSessionInfo(sessionInfo);
    priceChange.saveArgs(request);

    String error = null;
    String message = null;
    String action = request.getParameter("action");
    java.sql.Date businessDate = priceChange.getCompanyInfo().getBusinessDate();
    Long groupId = null;
    GenericValue group = null;
    if (action != null && !"create".equals(action) && !"update".equals(action)) {
        try {
            groupId = Long.valueOf(request.getParameter("groupId").trim());
            group = delegator.findByPrimaryKey("PriceChangeLog", UtilMisc.toMap("groupId", groupId));
        } catch (Exception e) {
        }
        if (group == null) {
            error = "Enter an existing group.";
            action = null;
        }
    }
    List resultRows = null;
    List resultFields = null;
    String reportBeanId = null;

    if ("create".equals(action)) {
        String description = request.getParameter("groupDescription");
        description = description == null ? "" : description.trim();
        String priceClassCode = request.getParameter("priceClassCode");
        priceClassCode = priceClassCode == null ? "" : priceClassCode.trim().toUpperCase();
        String itemFrom = request.getParameter("itemFrom");
        itemFrom = itemFrom == null ? "" : itemFrom.trim().toUpperCase();
        String itemTo = request.getParameter("itemTo");
        itemTo = itemTo == null ? "" : itemTo.trim().toUpperCase();
        String lastDigit = request.getParameter("lastDigit");
        lastDigit = lastDigit == null ? "" : lastDigit.trim();
        long changeOption = "2".equals(request.getParameter("changeOption")) ? 2 : 1;
        double percent = 0;
        double amount = 0;
        int decimals = 2;
        java.sql.Date effectiveDate = null;
        try {
            String p = request.getParameter("percentOfChange");
            percent = p == null || p.trim().length() == 0 ? 0 : Double.parseDouble(p.trim());
            String a = request.getParameter("amountOfChange");
            amount = a == null || a.trim().length() == 0 ? 0 : Double.parseDouble(a.trim());
            String d = request.getParameter("numberOfDecimalPlaces");
            decimals = d == null || d.trim().length() == 0 ? 2 : Integer.parseInt(d.trim());
        } catch (NumberFormatException e) {
            error = "Percent, amount and decimals must be numbers.";
        }
        String eff = request.getParameter("effectiveDate");
        try {
            eff = eff == null ? "" : eff.trim();
            effectiveDate = eff.indexOf('/') > 0
                    ? new java.sql.Date(PriceChangePage.simpleDateformatter.parse(eff).getTime())
                    : java.sql.Date.valueOf(eff);
        } catch (Exception e) {
            if (error == null) error = "Enter the effective date (MM/dd/yy).";
        }
        if (error == null && priceClassCode.length() == 0) {
            error = "Enter the price class.";
        }
        if (error == null && !lastDigit.matches("[0-9]*")) {
            error = "The last digits must be digits.";
        }
        if (error == null) {
            List conditions = new ArrayList();
            conditions.add(new EntityExpr("priceClassCode", EntityOperator.EQUALS, priceClassCode));
            if (itemFrom.length() > 0) {
                conditions.add(new EntityExpr("itemCode", EntityOperator.GREATER_THAN_EQUAL_TO, itemFrom));
            }
            if (itemTo.length() > 0) {
                conditions.add(new EntityExpr("itemCode", EntityOperator.LESS_THAN_EQUAL_TO, itemTo));
            }
            List prices = changeOption == 1
                    ? delegator.findByAnd("ItemPrice", conditions, UtilMisc.toList("itemCode"))
                    : delegator.findByAnd("QuantityBreak", conditions, UtilMisc.toList("itemCode", "level"));
            List pending = new ArrayList();
            for (int i = 0; i < prices.size(); i++) {
                GenericValue price = (GenericValue) prices.get(i);
                Map key = UtilMisc.toMap("itemCode", price.getString("itemCode"), "priceClassCode", priceClassCode,
                        "priceChangeFlag", "D", "priceType", new Long(changeOption));
                if (changeOption == 2) {
                    key.put("quantityBreakLevel", price.getDouble("level"));
                }
                if (delegator.findByAnd("PriceChangePrice", key).isEmpty()) {
                    pending.add(price);
                }
            }
            if (prices.isEmpty()) {
                error = PriceChangePage.noMachingItemRecordMsg;
            } else if (pending.isEmpty()) {
                error = PriceChangePage.recordAlreadExistMsg;
            } else {
                groupId = new Long(priceChange.getNextMaxGroupId());
                Set items = new HashSet();
                for (int i = 0; i < pending.size(); i++) {
                    GenericValue price = (GenericValue) pending.get(i);
                    double oldPrice = price.getDouble("unitPrice") == null ? 0 : price.getDouble("unitPrice").doubleValue();
                    Map line = priceChange.initPRCCHGValue();
                    GenericValue item = delegator.findByPrimaryKey("Item", UtilMisc.toMap("itemCode", price.getString("itemCode")));
                    line.put("groupId", groupId);
                    line.put("sequenceNumber", new Long(i + 1));
                    line.put("effectiveDate", effectiveDate);
                    line.put("itemCode", price.getString("itemCode"));
                    line.put("priceClassCode", priceClassCode);
                    line.put("priceType", new Long(changeOption));
                    line.put("merchandiseClassCode", item == null ? null : item.getString("merchandiseClassCode"));
                    line.put("vendorCode", item == null ? null : item.getString("vendorCode"));
                    line.put("newUnitPrice", new Double(priceChange.calcNewUnitPrice(oldPrice, percent / 100, amount, decimals, lastDigit)));
                    line.put("quantityBreakLevel", changeOption == 2 ? price.getDouble("level") : new Double(0));
                    line.put("newDiscountPercent", price.getDouble("discount"));
                    line.put("newCommissionPercent", price.getDouble("commission"));
                    line.put("newCommissionFlag", price.getString("commissionFlag"));
                    line.put("newCostPlusFlag", price.getString("costPlusFlag"));
                    line.put("newDynamicStatic", price.getString("dynamicStatic"));
                    line.put("newMarkupFlag", price.getString("markupFlag"));
                    line.put("priceType", new Long(changeOption));
                    delegator.create("PriceChangePrice", line);
                    items.add(price.getString("itemCode"));
                }
                Map log = priceChange.initPRCLOGValue();
                log.put("groupId", groupId);
                log.put("groupDescription", description);
                log.put("constructedQuery", "Items " + itemFrom + " - " + itemTo);
                log.put("changeOption", new Long(changeOption));
                log.put("priceClassCode", priceClassCode);
                log.put("percentOfChange", new Double(percent));
                log.put("amountOfChange", new Double(amount));
                log.put("numberOfDecimalPlaces", new Long(decimals));
                log.put("valueOfLastDigit", lastDigit);
                log.put("effectiveDate", effectiveDate);
                log.put("numberOfItems", new Long(items.size()));
                log.put("numberOfRecords", new Long(pending.size()));
                delegator.create("PriceChangeLog", log);
                group = delegator.findByPrimaryKey("PriceChangeLog", UtilMisc.toMap("groupId", groupId));
                message = "Group " + groupId + " created with " + pending.size() + " prices.";
                action = "lines";
            }
        }
    } else if ("saveLine".equals(action)) {
        GenericValue line = null;
        try {
            line = delegator.findByPrimaryKey("PriceChangePrice", UtilMisc.toMap("groupId", groupId,
                    "sequenceNumber", Long.valueOf(request.getParameter("sequenceNumber").trim())));
            if (line != null) {
                line.set("newUnitPrice", Double.valueOf(request.getParameter("newUnitPrice").trim()));
            }
        } catch (Exception e) {
            line = null;
        }
        if (line == null) {
            error = "Enter an existing line and a price.";
        } else {
            line.store();
            message = "Line " + line.get("sequenceNumber") + " of group " + groupId + " saved.";
        }
        action = "lines";
    } else if ("delete".equals(action)) {
        delegator.removeByAnd("PriceChangePrice", UtilMisc.toMap("groupId", groupId));
        delegator.removeByAnd("PriceChangeLog", UtilMisc.toMap("groupId", groupId));
        message = "Group " + groupId + " deleted.";
        group = null;
    } else if ("proof".equals(action)) {
        priceChange.clearProofList();
        priceChange.addOneProofList(groupId.longValue(), 0);
        try {
            priceChange.setReportFile("proof list");
            reportBeanId = "priceChange";
        } catch (IllegalStateException e) {
            error = "The proof list was not made: " + e.getMessage();
        }
        action = "lines";
    } else if ("update".equals(action)) {
        List due = delegator.findByAnd("PriceChangeLog", UtilMisc.toList(
                new EntityExpr("groupStatusCode", EntityOperator.EQUALS, "D"),
                new EntityExpr("effectiveDate", EntityOperator.LESS_THAN_EQUAL_TO, businessDate)), UtilMisc.toList("groupId"));
        if (due.isEmpty()) {
            error = "No price change group is due by " + PriceChangePage.simpleDateformatter.format(businessDate) + ".";
        } else {
            priceChange.clearUpdateList();
            priceChange.setIfDeleteAfterUpdate(Boolean.valueOf("Y".equals(request.getParameter("deleteAfter"))));
            for (int i = 0; i < due.size(); i++) {
                GenericValue g = (GenericValue) due.get(i);
                priceChange.addOneUpdateGroupIdList(g.getLong("groupId").longValue(), i,
                        g.getLong("changeOption").longValue() == 2 ? "quantity break" : "price class");
            }
            List failures = priceChange.updatePriceChange();
            List updated = priceChange.getUpdateGroupIdList();
            int done = 0;
            for (int i = 0; i < updated.size(); i++) {
                Map m = (Map) updated.get(i);
                if (!((Boolean) m.get("ifUpdateSuccess")).booleanValue()) {
                    continue;
                }
                done++;
                Long id = (Long) m.get("groupId");
                List lines = delegator.findByAnd("PriceChangePrice", UtilMisc.toMap("groupId", id));
                for (int j = 0; j < lines.size(); j++) {
                    GenericValue line = (GenericValue) lines.get(j);
                    line.set("priceChangeFlag", "U");
                    line.store();
                }
                GenericValue g = delegator.findByPrimaryKey("PriceChangeLog", UtilMisc.toMap("groupId", id));
                g.set("groupStatusCode", "U");
                g.store();
            }
            String reportError = null;
            if (done > 0) {
                try {
                    priceChange.setReportFile("price update");
                    reportBeanId = "priceChange";
                } catch (IllegalStateException e) {
                    reportError = "The audit list was not made: " + e.getMessage();
                }
            }
            if (priceChange.getIfDeleteAfterUpdate().booleanValue()) {
                for (int i = 0; i < updated.size(); i++) {
                    Map m = (Map) updated.get(i);
                    if (((Boolean) m.get("ifUpdateSuccess")).booleanValue()) {
                        delegator.removeByAnd("PriceChangePrice", UtilMisc.toMap("groupId", m.get("groupId")));
                        delegator.removeByAnd("PriceChangeLog", UtilMisc.toMap("groupId", m.get("groupId")));
                    }
                }
            }
            message = done + " of " + due.size() + " groups updated.";
            if (failures != null) {
                error = (String) ((Map) failures.get(0)).get("errorMessage");
            } else {
                error = reportError;
            }
        }
    }
    if ("lines".equals(action) && group != null) {
        resultRows = new ArrayList();
        List lines = delegator.findByAnd("PriceChangePrice", UtilMisc.toMap("groupId", groupId), UtilMisc.toList("sequenceNumber"));
        for (int i = 0; i < lines.size(); i++) {
            GenericValue line = (GenericValue) lines.get(i);
            Map row = new HashMap(line);
            GenericValue current = line.getLong("priceType") != null && line.getLong("priceType").longValue() == 2
                    ? delegator.findByPrimaryKey("QuantityBreak", UtilMisc.toMap("itemCode", line.getString("itemCode"),
                            "priceClassCode", line.getString("priceClassCode"), "level", line.getDouble("quantityBreakLevel")))
                    : delegator.findByPrimaryKey("ItemPrice", UtilMisc.toMap("itemCode", line.getString("itemCode"),
                            "priceClassCode", line.getString("priceClassCode")));
            row.put("unitPrice", current == null ? null : current.get("unitPrice"));
            resultRows.add(row);
        }
        resultFields = UtilMisc.toList("sequenceNumber", "itemCode", "priceClassCode", "quantityBreakLevel", "unitPrice", "newUnitPrice");
        resultFields.add("priceChangeFlag");
    }
    List groups = delegator.findAll("PriceChangeLog", UtilMisc.toList("groupId"));
%><%@ include file="/WEB-INF/jspf/header.jspf" %>
<h1><%= h(pageTitle) %></h1>
<p><a href="<%= h(request.getContextPath()) %>/menu.jsp">Menu</a></p>
<% if (error != null) { %><p class="error" id="error"><%= h(error) %></p><% } %>
<% if (message != null) { %><p class="info" id="message"><%= h(message) %></p><% } %>
<h2>Groups</h2>
<table class="results" id="groups" border="1" cellspacing="0" cellpadding="3">
<tr><th>Group</th><th>Description</th><th>Type</th><th>Price class</th><th>Effective</th><th>Records</th><th>Status</th><th></th></tr>
<% for (int i = 0; i < groups.size(); i++) {
       GenericValue g = (GenericValue) groups.get(i); %>
<tr><td><%= h(g.get("groupId")) %></td><td><%= h(g.get("groupDescription")) %></td>
<td><%= h(g.get("changeOption") == null ? "" : priceChange.getGroupType(g.getLong("changeOption").longValue())) %></td>
<td><%= h(g.get("priceClassCode")) %></td>
<td><%= h(g.get("effectiveDate") == null ? "" : PriceChangePage.simpleDateformatter.format(g.getDate("effectiveDate"))) %></td>
<td><%= h(g.get("numberOfRecords")) %></td><td><%= "U".equals(g.getString("groupStatusCode")) ? "Updated" : "Deferred" %></td>
<td><a href="deferredpricechange.jsp?action=lines&amp;groupId=<%= h(g.get("groupId")) %>">Lines</a></td></tr>
<% } %>
</table>
<h2>New group</h2>
<form method="post" action="deferredpricechange.jsp">
  <input type="hidden" name="action" value="create">
  <table class="form">
    <tr><td>Description</td><td><input type="text" name="groupDescription" size="40"></td></tr>
    <tr><td>Change</td><td><select name="changeOption"><option value="1">Price class</option><option value="2">Quantity break</option></select></td></tr>
    <tr><td>Price class</td><td><input type="text" name="priceClassCode" size="6"></td></tr>
    <tr><td>Items from / to</td><td><input type="text" name="itemFrom"> <input type="text" name="itemTo"></td></tr>
    <tr><td>Percent / amount of change</td><td><input type="text" name="percentOfChange" size="6"> % <input type="text" name="amountOfChange" size="8"></td></tr>
    <tr><td>Decimals / last digits</td><td><input type="text" name="numberOfDecimalPlaces" size="2" value="2"> <input type="text" name="lastDigit" size="4"></td></tr>
    <tr><td>Effective date (MM/dd/yy)</td><td><input type="text" name="effectiveDate" size="10" value="<%= h(PriceChangePage.simpleDateformatter.format(businessDate)) %>"></td></tr>
    <tr><td></td><td><input type="submit" value="Create"></td></tr>
  </table>
</form>
<h2>Group</h2>
<form method="post" action="deferredpricechange.jsp">
  Group <input type="text" name="groupId" size="6" value="<%= h(groupId) %>">
  <button type="submit" name="action" value="lines">Lines</button>
  <button type="submit" name="action" value="proof">Proof list</button>
  <button type="submit" name="action" value="delete">Delete</button>
</form>
<h2>Update</h2>
<form method="post" action="deferredpricechange.jsp">
  <input type="hidden" name="action" value="update">
  Apply every group due by <%= h(PriceChangePage.simpleDateformatter.format(businessDate)) %>
  <label><input type="checkbox" name="deleteAfter" value="Y"> Delete the groups afterwards</label>
  <input type="submit" value="Update prices">
</form>
<% if (resultFields != null) { %>
<h2>Lines of group <%= h(groupId) %></h2>
<form method="post" action="deferredpricechange.jsp">
  <input type="hidden" name="action" value="saveLine">
  <input type="hidden" name="groupId" value="<%= h(groupId) %>">
  Line <input type="text" name="sequenceNumber" size="4"> New price <input type="text" name="newUnitPrice" size="10">
  <input type="submit" value="Save line">
</form>
<%@ include file="/WEB-INF/jspf/results.jspf" %>
<% } else if (reportBeanId != null) {
       String rptBase = request.getContextPath() + "/rpt/" + reportBeanId; %>
<p class="reports">Report: <a href="<%= h(rptBase) %>.pdf">PDF</a></p>
<% } %>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
