<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="true"
    import="java.util.ArrayList,
            java.util.List,
            java.util.Map,
            org.ofbiz.base.util.UtilMisc,
            org.ofbiz.entity.GenericDelegator,
            org.ofbiz.entity.GenericValue,
            org.ofbiz.entity.condition.EntityExpr,
            org.ofbiz.entity.condition.EntityOperator,
            com.fenvovex.page.ic.PhysicalInventoryPage,
            com.fenvovex.util.FeedBack,
            com.fenvovex.util.SessionInfo" %><%--
  Physical inventory (pi1010, pi3010, pi3020, pi3025, pi3030, pi5010, pi6010, pi6020): a run and
  selection of a warehouse's items frozen at their on-hand quantity, the count sheet, the count
  and addendum entry, the reconciliation report and the update that posts the counts to the
  warehouse items and the stock history through the itemOnHandQuantityUpdate service.
--%><%
    String pageTitle = "Physical Inventory";
    SessionInfo sessionInfo = (SessionInfo) session.getAttribute("sessionInfo");
    if (sessionInfo == null || sessionInfo.getOperator() == null) {
        response.sendRedirect(request.getContextPath() + "/login.jsp");
        return;
    }
    GenericDelegator delegator = (GenericDelegator) application.getAttribute("delegator");
%><jsp:useBean id="physicalInventory" class="com.fenvovex.page.ic.PhysicalInventoryPage" scope="session"><% physicalInventory.setDelegator(delegator); %></jsp:useBean><%
    physicalInventory.setSessionInfo(sessionInfo);
    physicalInventory.saveArgs(request);
    String printerCode = request.getParameter("printerCode");
    physicalInventory.setPrinterCode(printerCode == null ? "" : printerCode.trim());

    String error = null;
    String message = null;
    String action = request.getParameter("action");
    Long runId = null;
    Long selectionId = null;
    try {
        if (request.getParameter("runId") != null && request.getParameter("runId").trim().length() > 0) {
            runId = Long.valueOf(request.getParameter("runId").trim());
        }
        if (request.getParameter("selectionId") != null && request.getParameter("selectionId").trim().length() > 0) {
            selectionId = Long.valueOf(request.getParameter("selectionId").trim());
        }
    } catch (NumberFormatException e) {
        error = "Run and selection must be numbers.";
        action = null;
    }
    GenericValue log = null;
    if (action != null && !"create".equals(action)) {
        if (runId == null || selectionId == null) {
            error = "Enter the run and the selection.";
            action = null;
        } else {
            log = delegator.findByPrimaryKey("PhysicalInvLog", UtilMisc.toMap("runId", runId, "selectionId", selectionId));
            if (log == null) {
                error = PhysicalInventoryPage.cannotFindPhilogRecord;
                action = null;
            }
        }
    }
    List resultRows = null;
    List resultFields = null;
    String reportBeanId = null;
    List countRows = null;

    if ("create".equals(action)) {
        String warehouseCode = request.getParameter("warehouseCode");
        warehouseCode = warehouseCode == null ? "" : warehouseCode.trim().toUpperCase();
        String itemFrom = request.getParameter("itemFrom");
        itemFrom = itemFrom == null ? "" : itemFrom.trim().toUpperCase();
        String itemTo = request.getParameter("itemTo");
        itemTo = itemTo == null ? "" : itemTo.trim().toUpperCase();
        String merchandiseClassCode = request.getParameter("merchandiseClassCode");
        merchandiseClassCode = merchandiseClassCode == null ? "" : merchandiseClassCode.trim().toUpperCase();
        if (warehouseCode.length() == 0 || delegator.findByPrimaryKey("Warehouse", UtilMisc.toMap("warehouseCode", warehouseCode)) == null) {
            error = "Enter a valid warehouse.";
        } else {
            List conditions = new ArrayList();
            conditions.add(new EntityExpr("warehouseCode", EntityOperator.EQUALS, warehouseCode));
            if (itemFrom.length() > 0) {
                conditions.add(new EntityExpr("itemCode", EntityOperator.GREATER_THAN_EQUAL_TO, itemFrom));
            }
            if (itemTo.length() > 0) {
                conditions.add(new EntityExpr("itemCode", EntityOperator.LESS_THAN_EQUAL_TO, itemTo));
            }
            if (merchandiseClassCode.length() > 0) {
                conditions.add(new EntityExpr("merchandiseClassCode", EntityOperator.EQUALS, merchandiseClassCode));
            }
            int sortOption = PhysicalInventoryPage.sortByItem;
            try {
                sortOption = Integer.parseInt(request.getParameter("sortOption"));
            } catch (Exception e) {
            }
            List orderBy = sortOption == PhysicalInventoryPage.sortByLocationAndItem ? UtilMisc.toList("binLocation", "itemCode")
                    : sortOption == PhysicalInventoryPage.sortByMerchandiseClassAndItem ? UtilMisc.toList("merchandiseClassCode", "itemCode")
                    : UtilMisc.toList("itemCode");
            List items = delegator.findByAnd("WarehouseItemView", conditions, orderBy);
            List selected = new ArrayList();
            for (int i = 0; i < items.size(); i++) {
                GenericValue wi = (GenericValue) items.get(i);
                if (delegator.findByAnd("PhysicalInvCount", UtilMisc.toMap("warehouseCode", warehouseCode,
                        "itemCode", wi.getString("itemCode"))).isEmpty()) {
                    selected.add(wi);
                }
            }
            if (items.isEmpty()) {
                error = PhysicalInventoryPage.noMatchingWarehouseItemCanBeFoundMsg;
            } else if (selected.isEmpty()) {
                error = PhysicalInventoryPage.recordAlreadExistMsg;
            } else {
                if (runId == null) {
                    runId = new Long(physicalInventory.getNextAvailableRunId());
                }
                selectionId = new Long(physicalInventory.getNextMaxSelectionId(runId.longValue()));
                String description = request.getParameter("runDescription");
                delegator.create("PhysicalInvLog", UtilMisc.toMap("runId", runId, "selectionId", selectionId,
                        "warehouseCode", warehouseCode, "runDescription", description == null ? "" : description.trim(),
                        "partialCountFlag", "P"));
                physicalInventory.setSortOptionForPrintCount(runId, selectionId, sortOption);
                for (int i = 0; i < selected.size(); i++) {
                    GenericValue wi = (GenericValue) selected.get(i);
                    delegator.create("PhysicalInvCount", UtilMisc.toMap("runId", runId, "selectionId", selectionId,
                            "sequenceNumber", new Long(i + 1), "warehouseCode", warehouseCode,
                            "itemCode", wi.getString("itemCode"), "onHandQuantityInitial", wi.getDouble("quantity")));
                }
                message = "Run " + runId + " selection " + selectionId + " created with " + selected.size() + " items.";
            }
        }
    } else if ("printCount".equals(action)) {
        String countedDate = request.getParameter("countedDate");
        if (countedDate != null && countedDate.trim().length() > 0) {
            physicalInventory.setCountedDate(countedDate.trim());
        }
        physicalInventory.setIfPrintDescription2(Boolean.valueOf("Y".equals(request.getParameter("printDescription2"))));
        physicalInventory.setIfPrintAddendum(Boolean.valueOf("Y".equals(request.getParameter("printAddendum"))));
        physicalInventory.clearCountSheetRunSelIdList();
        physicalInventory.clearCountSheetList();
        physicalInventory.addRunSelIdToCountSheetList(runId, selectionId, Boolean.FALSE);
        physicalInventory.addOneCountSheet(runId, selectionId, Boolean.FALSE, 0);
        physicalInventory.createCountSheetReport();
        try {
            physicalInventory.setReportFile("print count");
            message = "Count sheet printed for run " + runId + " selection " + selectionId + ".";
            reportBeanId = "physicalInventory";
        } catch (IllegalStateException e) {
            error = "The count sheet was not made: " + e.getMessage();
        }
    } else if ("saveCounts".equals(action)) {
        List counts = delegator.findByAnd("PhysicalInvCount", UtilMisc.toMap("runId", runId, "selectionId", selectionId));
        int entered = 0;
        for (int i = 0; i < counts.size() && error == null; i++) {
            GenericValue count = (GenericValue) counts.get(i);
            String v = request.getParameter("count_" + count.get("sequenceNumber"));
            if (v == null) {
                continue;
            }
            v = v.trim();
            try {
                count.set("physicalCount", v.length() == 0 ? null : Double.valueOf(v));
            } catch (NumberFormatException e) {
                error = "Count of item " + count.getString("itemCode") + " is not a number.";
                break;
            }
            count.store();
            if (v.length() > 0) {
                entered++;
            }
        }
        if (error == null) {
            boolean full = physicalInventory.ifFullyCountedRun(runId, selectionId).booleanValue();
            message = entered + " counts saved" + (full ? ", the selection is fully counted." : ", the selection is partly counted.");
        }
        action = "counts";
    } else if ("addendum".equals(action)) {
        String itemCode = request.getParameter("itemCode");
        itemCode = itemCode == null ? "" : itemCode.trim().toUpperCase();
        String location = request.getParameter("location");
        location = location == null ? "" : location.trim().toUpperCase();
        Double count = null;
        try {
            count = Double.valueOf(request.getParameter("count").trim());
        } catch (Exception e) {
        }
        if (itemCode.length() == 0 || delegator.findByPrimaryKey("WarehouseItem", UtilMisc.toMap("itemCode", itemCode,
                "warehouseCode", log.getString("warehouseCode"))) == null) {
            error = PhysicalInventoryPage.noMatchingItemCanBeFoundMsg;
        } else if (count == null) {
            error = "Enter the count.";
        } else {
            Map key = UtilMisc.toMap("runId", runId, "selectionId", selectionId, "primaryKey1", itemCode, "primaryKey2", location);
            GenericValue add = delegator.findByPrimaryKey("PhysicalInvAddendum", key);
            if (add == null) {
                key.put("itemCode", itemCode);
                key.put("location", location);
                key.put("binLocation", location);
                key.put("postedCount", count);
                delegator.create("PhysicalInvAddendum", key);
            } else {
                add.set("postedCount", count);
                add.store();
            }
            message = "Addendum count " + count + " of item " + itemCode + " at " + location + " saved.";
        }
        action = "counts";
    } else if ("reconcile".equals(action)) {
        int option = 1;
        try {
            option = Integer.parseInt(request.getParameter("reconOption"));
        } catch (Exception e) {
        }
        physicalInventory.put("reconciliateReportOption", new Integer(option));
        physicalInventory.put("reconciliateReportIfExclueItemWithZeroVariance", Boolean.valueOf("Y".equals(request.getParameter("excludeZero"))));
        double percent = 0;
        double amount = 0;
        try {
            percent = Double.parseDouble(request.getParameter("variancePercent"));
        } catch (Exception e) {
        }
        try {
            amount = Double.parseDouble(request.getParameter("varianceAmount"));
        } catch (Exception e) {
        }
        physicalInventory.put("reconciliateReportVariancePercentage", new Double(percent));
        physicalInventory.put("reconciliateReportVarianceDollarAmount", new Double(amount));
        FeedBack feedBack = new FeedBack();
        physicalInventory.clearReconciliationRunSelIdList();
        physicalInventory.clearReconciliationList();
        physicalInventory.addRunSelIdToReconciliationReportList(runId, selectionId);
        physicalInventory.addOneRunToReconciliationList(runId, selectionId, 0, feedBack);
        List one = physicalInventory.getOneReconciliationReport(runId, selectionId);
        List copies = new ArrayList();
        for (int i = 0; i < one.size(); i++) {
            copies.add(new java.util.HashMap((Map) one.get(i)));
        }
        resultRows = physicalInventory.createReconciliationListForDisplay(copies);
        resultFields = UtilMisc.toList("itemCode", "itemDescription", "binLocation", "onHandQuantity", "physicalCount", "variance");
        resultFields.add("varianceAmount");
        resultFields.add("variancePercent");
        physicalInventory.removeReconciliationRunSelIdWithZeroItem();
        if (!physicalInventory.getReconciliationRunSelIdList().isEmpty()) {
            physicalInventory.createReconciliationReport();
            try {
                physicalInventory.setReportFile("print reconciliation");
                reportBeanId = "physicalInventory";
            } catch (IllegalStateException e) {
                error = "The reconciliation report was not made: " + e.getMessage();
            }
        }
    } else if ("delete".equals(action)) {
        Map key = UtilMisc.toMap("runId", runId, "selectionId", selectionId);
        delegator.removeByAnd("PhysicalInvAddendum", key);
        delegator.removeByAnd("PhysicalInvCount", key);
        delegator.removeByAnd("PhysicalInvLog", key);
        message = "Run " + runId + " selection " + selectionId + " deleted.";
    } else if ("update".equals(action)) {
        if (!physicalInventory.ifFullyCountedRun(runId, selectionId).booleanValue()) {
            error = "Run " + runId + " selection " + selectionId + " is not fully counted.";
        } else {
            String year = request.getParameter("fiscalYear");
            String period = request.getParameter("fiscalPeriod");
            physicalInventory.setFiscalDateForUpdate(year == null || year.trim().length() == 0 ? physicalInventory.getARFiscalYear() : year.trim(),
                    period == null || period.trim().length() == 0 ? physicalInventory.getARFiscalPeriod() : period.trim());
            physicalInventory.put("updateReportIfIncludeItemWithZeroVariance", Boolean.valueOf("Y".equals(request.getParameter("includeZero"))));
            physicalInventory.setIfDeleteRunAfterUpdate(Boolean.valueOf("Y".equals(request.getParameter("deleteAfter"))));
            FeedBack feedBack = new FeedBack();
            physicalInventory.clearUpdateRunSelIdList();
            physicalInventory.clearUpdateList();
            physicalInventory.addRunSelIdToUpdateReportList(runId, selectionId);
            physicalInventory.addOneRunToUpdateList(runId, selectionId, 0, feedBack);
            List failures = physicalInventory.updateItemCount();
            if (failures != null) {
                error = (String) ((Map) failures.get(0)).get("errorMessage");
            } else {
                resultRows = new ArrayList(physicalInventory.getOneUpdateData(runId, selectionId));
                resultFields = UtilMisc.toList("itemCode", "itemDescription", "prevCount", "newCount", "countChange", "valueChange");
                if (!resultRows.isEmpty()) {
                    physicalInventory.createUpdateReport();
                    try {
                        physicalInventory.setReportFile("print update");
                        reportBeanId = "physicalInventory";
                    } catch (IllegalStateException e) {
                        error = "The update report was not made: " + e.getMessage();
                    }
                }
                message = "Run " + runId + " selection " + selectionId + " updated: " + resultRows.size() + " items changed.";
                if (physicalInventory.getIfDeleteRunAfterUpdate().booleanValue()) {
                    Map key = UtilMisc.toMap("runId", runId, "selectionId", selectionId);
                    delegator.removeByAnd("PhysicalInvAddendum", key);
                    delegator.removeByAnd("PhysicalInvCount", key);
                    delegator.removeByAnd("PhysicalInvLog", key);
                    message = message + " The run is deleted.";
                }
            }
        }
    }
    if ("counts".equals(action) && log != null) {
        countRows = delegator.findByAnd("PhysicalInvCount", UtilMisc.toMap("runId", runId, "selectionId", selectionId),
                UtilMisc.toList("sequenceNumber"));
    }
    List runs = delegator.findAll("PhysicalInvLog", UtilMisc.toList("runId", "selectionId"));
%><%@ include file="/WEB-INF/jspf/header.jspf" %>
<h1><%= h(pageTitle) %></h1>
<p><a href="<%= h(request.getContextPath()) %>/menu.jsp">Menu</a></p>
<% if (error != null) { %><p class="error" id="error"><%= h(error) %></p><% } %>
<% if (message != null) { %><p class="info" id="message"><%= h(message) %></p><% } %>
<h2>Runs</h2>
<table class="results" id="runs" border="1" cellspacing="0" cellpadding="3">
<tr><th>Run</th><th>Selection</th><th>Warehouse</th><th>Description</th><th>Counted</th><th></th></tr>
<% for (int i = 0; i < runs.size(); i++) {
       GenericValue r = (GenericValue) runs.get(i);
       String q = "runId=" + r.get("runId") + "&selectionId=" + r.get("selectionId"); %>
<tr><td><%= h(r.get("runId")) %></td><td><%= h(r.get("selectionId")) %></td><td><%= h(r.get("warehouseCode")) %></td>
<td><%= h(r.get("runDescription")) %></td><td><%= "F".equals(r.getString("partialCountFlag")) ? "Fully" : "Partly" %></td>
<td><a href="physicalinventory.jsp?action=counts&amp;<%= h(q) %>">Counts</a></td></tr>
<% } %>
</table>
<h2>New selection</h2>
<form method="post" action="physicalinventory.jsp">
  <input type="hidden" name="action" value="create">
  <table class="form">
    <tr><td>Add to run (blank: new run)</td><td><input type="text" name="runId" size="6"></td></tr>
    <tr><td>Warehouse</td><td><input type="text" name="warehouseCode"></td></tr>
    <tr><td>Description</td><td><input type="text" name="runDescription" size="40"></td></tr>
    <tr><td>Items from / to</td><td><input type="text" name="itemFrom"> <input type="text" name="itemTo"></td></tr>
    <tr><td>Merchandise class</td><td><input type="text" name="merchandiseClassCode" size="6"></td></tr>
    <tr><td>Count sheet order</td><td><select name="sortOption">
      <option value="2">Item</option><option value="1">Location, item</option>
      <option value="3">Merchandise class, item</option></select></td></tr>
    <tr><td></td><td><input type="submit" value="Create"></td></tr>
  </table>
</form>
<h2>Run and selection</h2>
<form method="post" action="physicalinventory.jsp">
  <table class="form">
    <tr><td>Run / selection</td><td><input type="text" name="runId" size="6" value="<%= h(runId) %>">
      <input type="text" name="selectionId" size="6" value="<%= h(selectionId) %>"></td></tr>
    <tr><td>Printer (blank: view only)</td><td><input type="text" name="printerCode" size="8"></td></tr>
    <tr><td>Counted date (MM/dd/yy)</td><td><input type="text" name="countedDate" size="10">
      <label><input type="checkbox" name="printDescription2" value="Y"> Description 2</label>
      <label><input type="checkbox" name="printAddendum" value="Y"> Addendum lines</label>
      <button type="submit" name="action" value="printCount">Print count sheet</button></td></tr>
    <tr><td>Reconciliation</td><td><select name="reconOption">
      <option value="1">All items</option><option value="2">Variance % at least</option>
      <option value="3">Variance amount at least</option><option value="4">Items not counted</option></select>
      <input type="text" name="variancePercent" size="6"> % <input type="text" name="varianceAmount" size="8"> $
      <label><input type="checkbox" name="excludeZero" value="Y"> Leave out zero variance</label>
      <button type="submit" name="action" value="reconcile">Reconcile</button></td></tr>
    <tr><td>Update to year / period</td><td><input type="text" name="fiscalYear" size="4"> <input type="text" name="fiscalPeriod" size="2">
      <label><input type="checkbox" name="includeZero" value="Y"> Report zero variance</label>
      <label><input type="checkbox" name="deleteAfter" value="Y"> Delete the run afterwards</label>
      <button type="submit" name="action" value="update">Update on-hand</button></td></tr>
    <tr><td></td><td><button type="submit" name="action" value="delete">Delete the run and selection</button></td></tr>
  </table>
</form>
<% if (countRows != null) { %>
<h2>Counts of run <%= h(runId) %> selection <%= h(selectionId) %></h2>
<form method="post" action="physicalinventory.jsp">
  <input type="hidden" name="action" value="saveCounts">
  <input type="hidden" name="runId" value="<%= h(runId) %>">
  <input type="hidden" name="selectionId" value="<%= h(selectionId) %>">
  <table class="results" id="counts" border="1" cellspacing="0" cellpadding="3">
  <tr><th>Seq</th><th>Item</th><th>Count</th></tr>
  <% for (int i = 0; i < countRows.size(); i++) {
         GenericValue c = (GenericValue) countRows.get(i); %>
  <tr><td><%= h(c.get("sequenceNumber")) %></td><td><%= h(c.get("itemCode")) %></td>
  <td><input type="text" name="count_<%= h(c.get("sequenceNumber")) %>" value="<%= h(c.get("physicalCount")) %>" size="8"></td></tr>
  <% } %>
  </table>
  <input type="submit" value="Save counts">
</form>
<h3>Addendum</h3>
<form method="post" action="physicalinventory.jsp">
  <input type="hidden" name="action" value="addendum">
  <input type="hidden" name="runId" value="<%= h(runId) %>">
  <input type="hidden" name="selectionId" value="<%= h(selectionId) %>">
  Item <input type="text" name="itemCode"> Location <input type="text" name="location" size="8">
  Count <input type="text" name="count" size="8"> <input type="submit" value="Add">
</form>
<% } %>
<% if (resultFields != null) { %>
<%@ include file="/WEB-INF/jspf/results.jspf" %>
<% } else if (reportBeanId != null) {
       String rptBase = request.getContextPath() + "/rpt/" + reportBeanId; %>
<p class="reports">Report: <a href="<%= h(rptBase) %>.pdf">PDF</a></p>
<% } %>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
