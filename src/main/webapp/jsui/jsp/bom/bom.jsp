<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="true"
    import="java.util.ArrayList,
            java.util.HashMap,
            java.util.HashSet,
            java.util.List,
            java.util.Map,
            java.util.Set,
            org.json.JSONArray,
            org.json.JSONObject,
            org.ofbiz.base.util.UtilMisc,
            org.ofbiz.entity.GenericDelegator,
            org.ofbiz.entity.GenericValue,
            org.ofbiz.service.LocalDispatcher,
            org.ofbiz.service.ServiceUtil,
            com.fenvovex.util.SessionInfo" %><%--
  Bill of materials (bm0001, bm1010, bm3010/bm3020, bm3030, bm3040, bm3110, bm5010, bm5020,
  bm6010): the finished items with their production units and component lines (I: a stock item
  taken from a warehouse, M: a memo line), the master list, one-step production through the
  billOfMaterialOneStepProduction service (components issued, short sub-assemblies produced first,
  the finished item received), and work orders: entered with their components allocated, printed,
  and produced through billOfMaterial2ndStepProduction. Automatic production (bm3040): the shipped
  lines of released or invoiced sales orders (status S or I, until the invoice update) of finished items with a bill
  of materials, listed on the pre-production report, or produced (the shipped quantity of each item
  and warehouse, through billOfMaterialOneStepProduction) and listed on the production report.
  Component cost update (bm3110): the cost of each stock component (or the one given) taken again
  from its warehouse item (BillOfMaterialPage.updateComponentItemCost), or, for a sub-assembly (a
  component with its own bill), the unit cost of its bill (updateSubFinishItemCost). Work orders
  print one at a time, or several in one batch (orderCode a list: printWorkOrderBatch), the batch
  opened in the report library.
--%><%
    String pageTitle = "Bill of Materials";
    SessionInfo sessionInfo = (SessionInfo) session.getAttribute("sessionInfo");
    if (sessionInfo == null || sessionInfo.getOperator() == null) {
        response.sendRedirect(request.getContextPath() + "/login.jsp");
        return;
    }
    GenericDelegator delegator = (GenericDelegator) application.getAttribute("delegator");
    LocalDispatcher dispatcher = (LocalDispatcher) application.getAttribute("dispatcher");
%><jsp:useBean id="billOfMaterial" class="com.fenvovex.page.bom.BillOfMaterialPage" scope="session"><% billOfMaterial.setDelegator(delegator); %></jsp:useBean><%
    billOfMaterial.setSessionInfo(sessionInfo);
    billOfMaterial.saveArgs(request);

    String error = null;
    String message = null;
    String action = request.getParameter("action");
    String itemCode = request.getParameter("itemCode");
    itemCode = itemCode == null ? "" : itemCode.trim().toUpperCase();
    String printerCode = request.getParameter("printerCode");
    printerCode = printerCode == null ? "" : printerCode.trim();
    GenericValue header = itemCode.length() == 0 ? null
            : delegator.findByPrimaryKey("BomHeader", UtilMisc.toMap("itemCode", itemCode));
    List resultRows = null;
    List resultFields = null;
    String reportBeanId = null;
    long printedBatch = 0;

    if (action != null && !"header".equals(action) && !"masterList".equals(action) && !"produceOrder".equals(action)
            && !"printOrder".equals(action) && !"preProduction".equals(action) && !"autoProduction".equals(action)
            && !"componentCost".equals(action) && header == null) {
        error = "No bill of materials for item " + itemCode + ".";
        action = null;
    }
    if ("header".equals(action)) {
        Double units = null;
        try {
            units = Double.valueOf(request.getParameter("productionUnits").trim());
        } catch (Exception e) {
        }
        if (itemCode.length() == 0 || delegator.findByPrimaryKey("Item", UtilMisc.toMap("itemCode", itemCode)) == null) {
            error = "Item " + itemCode + " does not exist.";
        } else if (units == null || units.doubleValue() <= 0) {
            error = "Enter the production units.";
        } else if (header == null) {
            header = delegator.create("BomHeader", UtilMisc.toMap("itemCode", itemCode, "productionUnits", units));
            message = "Bill of materials of " + itemCode + " added.";
        } else {
            header.set("productionUnits", units);
            header.store();
            message = "Bill of materials of " + itemCode + " saved.";
        }
    } else if ("addLine".equals(action)) {
        String lineType = "M".equals(request.getParameter("lineType")) ? "M" : "I";
        String component = request.getParameter("componentItemCode");
        component = component == null ? "" : component.trim().toUpperCase();
        String warehouse = request.getParameter("componentWarehouseCode");
        warehouse = warehouse == null ? "" : warehouse.trim().toUpperCase();
        Double units = null;
        Long step = null;
        try {
            units = Double.valueOf(request.getParameter("componentUnits").trim());
            step = Long.valueOf(request.getParameter("stepNumber").trim());
        } catch (Exception e) {
        }
        if (units == null || step == null) {
            error = "Enter the step and the component units.";
        } else if (component.equals(itemCode)) {
            error = "An item cannot be its own component.";
        } else if ("I".equals(lineType) && delegator.findByPrimaryKey("WarehouseItem",
                UtilMisc.toMap("itemCode", component, "warehouseCode", warehouse)) == null) {
            error = "Item " + component + " is not stocked in warehouse " + warehouse + ".";
        } else {
            Map m = UtilMisc.toMap("bomDetailId", delegator.getNextSeqIdLong("BomDetail"), "finishedItemCode", itemCode,
                    "lineType", lineType, "stepNumber", step, "componentItemCode", component, "componentUnits", units);
            m.put("componentWarehouseCode", "I".equals(lineType) ? warehouse : null);
            m.put("comment", request.getParameter("comment"));
            if ("I".equals(lineType)) {
                m.put("componentCost", new Double(billOfMaterial.getItemUnitCost(delegator.findByPrimaryKey("WarehouseItem",
                        UtilMisc.toMap("itemCode", component, "warehouseCode", warehouse)))));
            }
            delegator.create("BomDetail", m);
            message = "Step " + step + " added.";
        }
    } else if ("deleteLine".equals(action)) {
        try {
            delegator.removeByAnd("BomDetail", UtilMisc.toMap("bomDetailId", Long.valueOf(request.getParameter("bomDetailId")),
                    "finishedItemCode", itemCode));
            message = "Line deleted.";
        } catch (NumberFormatException e) {
            error = "No such line.";
        }
    } else if ("masterList".equals(action)) {
        List items = new ArrayList();
        List headers = delegator.findAll("BomHeader", UtilMisc.toList("itemCode"));
        for (int i = 0; i < headers.size(); i++) {
            String code = ((GenericValue) headers.get(i)).getString("itemCode");
            if (itemCode.length() == 0 || code.startsWith(itemCode)) {
                items.add(code);
            }
        }
        if (items.isEmpty()) {
            error = "No bill of materials found.";
        } else {
            billOfMaterial.createMasterList(items);
            reportBeanId = "billOfMaterial";
            message = "Master list of " + items.size() + " finished items.";
        }
    } else if ("produce".equals(action) || "workOrder".equals(action)) {
        String finishWarehouse = request.getParameter("finishWarehouseCode");
        finishWarehouse = finishWarehouse == null ? "" : finishWarehouse.trim().toUpperCase();
        String componentWarehouse = request.getParameter("componentWarehouseCode");
        componentWarehouse = componentWarehouse == null ? "" : componentWarehouse.trim().toUpperCase();
        Double quantity = null;
        try {
            quantity = Double.valueOf(request.getParameter("produceQuantity").trim());
        } catch (Exception e) {
        }
        List lines = delegator.findByAnd("BomDetail", UtilMisc.toMap("finishedItemCode", itemCode, "lineType", "I"),
                UtilMisc.toList("stepNumber"));
        GenericValue finished = delegator.findByPrimaryKey("WarehouseItem", UtilMisc.toMap("itemCode", itemCode, "warehouseCode", finishWarehouse));
        double productionUnits = header.get("productionUnits") == null ? 1 : header.getDouble("productionUnits").doubleValue();
        if (productionUnits == 0) {
            productionUnits = 1;
        }
        if (quantity == null || quantity.doubleValue() <= 0) {
            error = "Enter the quantity to produce.";
        } else if (finished == null) {
            error = "Item " + itemCode + " is not stocked in warehouse " + finishWarehouse + ".";
        } else if (lines.isEmpty()) {
            error = "The bill of materials of " + itemCode + " has no stock components.";
        } else if ("produce".equals(action)) {
            Map args = new HashMap();
            args.put("finishItemCode", itemCode);
            args.put("finishWarehouseCode", finishWarehouse);
            args.put("componentWarehouseCode", componentWarehouse.length() == 0 ? null : componentWarehouse);
            args.put("produceQuantity", quantity);
            args.put("productionUnits", new Double(productionUnits));
            args.put("bomDetailList", lines);
            args.put("bomHeaderValue", header);
            Map result = dispatcher.runSync("billOfMaterialOneStepProduction", args);
            if (ServiceUtil.isError(result)) {
                error = ServiceUtil.getErrorMessage(result);
            } else {
                finished = delegator.findByPrimaryKey("WarehouseItem", UtilMisc.toMap("itemCode", itemCode, "warehouseCode", finishWarehouse));
                double produced = quantity.doubleValue() * productionUnits;
                message = "Produced " + produced + " of " + itemCode + " in warehouse " + finishWarehouse + ".";
                Map row = new HashMap();
                row.put("itemCode", itemCode);
                row.put("finishedItemCode", itemCode);
                row.put("finishWarehouseCode", finishWarehouse);
                row.put("totalProduceQuantity", new Double(produced));
                row.put("unitCost", new Double(billOfMaterial.getItemUnitCost(finished)));
                List rows = new ArrayList();
                rows.add(row);
                try {
                    billOfMaterial.createOneStepProductionReport(rows, printerCode);
                    reportBeanId = "billOfMaterial";
                } catch (IllegalStateException e) {
                    message = message + " The production report was not made: " + e.getMessage();
                }
            }
        } else {
            String orderCode = String.valueOf(delegator.getNextSeqIdLong("BomTransaction"));
            GenericValue order = delegator.makeValue("BomTransaction", UtilMisc.toMap("orderCode", orderCode, "itemCode", itemCode,
                    "finishWarehouseCode", finishWarehouse, "componentWarehouseCode", componentWarehouse, "produceQuantity", quantity,
                    "reference", request.getParameter("reference"), "transactionDate", billOfMaterial.getCompanyInfo().getBusinessDate()));
            order.set("isAllocated", "Y");
            order.set("printedFlag", "N");
            List allocations = new ArrayList();
            List components = new ArrayList();
            for (int i = 0; i < lines.size(); i++) {
                GenericValue line = (GenericValue) lines.get(i);
                String warehouse = componentWarehouse.length() > 0 ? componentWarehouse : line.getString("componentWarehouseCode");
                Map c = UtilMisc.toMap("orderCode", orderCode, "bomDetailId", line.get("bomDetailId"),
                        "componentItemCode", line.getString("componentItemCode"), "componentWarehouseCode", warehouse,
                        "componentQuantityNeed", new Double(quantity.doubleValue() * line.getDouble("componentUnits").doubleValue()));
                components.add(c);
                allocations.add(c);
            }
            Map result = dispatcher.runSync("billOfMaterialAllocation", UtilMisc.toMap("warehouseItemList", allocations, "addOrReduce", "add"));
            if (ServiceUtil.isError(result)) {
                error = ServiceUtil.getErrorMessage(result);
            } else {
                order.create();
                for (int i = 0; i < components.size(); i++) {
                    delegator.create("BomTransactionComponent", (Map) components.get(i));
                }
                message = "Work order " + orderCode + " entered, its components allocated.";
            }
        }
    } else if ("printOrder".equals(action) || "produceOrder".equals(action)) {
        String orderCode = request.getParameter("orderCode");
        GenericValue order = orderCode == null ? null : delegator.findByPrimaryKey("BomTransaction", UtilMisc.toMap("orderCode", orderCode.trim().split("[,\\s]+")[0]));
        if (order == null) {
            error = "No work order " + orderCode + ".";
        } else if ("printOrder".equals(action) && orderCode.trim().split("[,\\s]+").length > 1) {
            JSONArray batch = new JSONArray();
            String[] codes = orderCode.trim().split("[,\\s]+");
            for (int i = 0; i < codes.length; i++) {
                batch.put(new JSONObject().put("orderCode", codes[i]));
            }
            List failed = billOfMaterial.printWorkOrderBatch(batch, printerCode);
            printedBatch = billOfMaterial.getLastBatchCode();
            message = (codes.length - failed.size()) + " work orders printed in batch " + printedBatch + ".";
            error = failed.isEmpty() ? null : failed.toString();
        } else if ("printOrder".equals(action)) {
            try {
                billOfMaterial.printOneWorkOrder(Long.valueOf(orderCode.trim()), printerCode);
                reportBeanId = "billOfMaterial";
                message = "Work order " + orderCode.trim() + " printed.";
            } catch (IllegalStateException e) {
                error = e.getMessage();
            }
        } else {
            List components = order.getRelated("BomTransactionComponent");
            Map result = dispatcher.runSync("billOfMaterial2ndStepProduction", UtilMisc.toMap("bomTransVal", order, "bomTransCompList", components));
            if (ServiceUtil.isError(result)) {
                error = ServiceUtil.getErrorMessage(result);
            } else {
                delegator.removeByAnd("BomTransactionComponent", UtilMisc.toMap("orderCode", order.getString("orderCode")));
                order.remove();
                message = "Work order " + orderCode.trim() + " produced.";
                GenericValue orderHeader = delegator.findByPrimaryKey("BomHeader", UtilMisc.toMap("itemCode", order.getString("itemCode")));
                double units = orderHeader == null || orderHeader.get("productionUnits") == null ? 1 : orderHeader.getDouble("productionUnits").doubleValue();
                Map row = new HashMap();
                row.put("itemCode", order.getString("itemCode"));
                row.put("finishedItemCode", order.getString("itemCode"));
                row.put("finishWarehouseCode", order.getString("finishWarehouseCode"));
                row.put("totalProduceQuantity", new Double(order.getDouble("produceQuantity").doubleValue() * (units == 0 ? 1 : units)));
                row.put("unitCost", new Double(billOfMaterial.getItemUnitCost(delegator.findByPrimaryKey("WarehouseItem",
                        UtilMisc.toMap("itemCode", order.getString("itemCode"), "warehouseCode", order.getString("finishWarehouseCode"))))));
                List rows = new ArrayList();
                rows.add(row);
                try {
                    billOfMaterial.create2ndStepProductionReport(rows, printerCode);
                    reportBeanId = "billOfMaterial";
                } catch (IllegalStateException e) {
                    message = message + " The production report was not made: " + e.getMessage();
                }
            }
        }
    } else if ("preProduction".equals(action) || "autoProduction".equals(action)) {
        JSONArray shipped = new JSONArray();
        List released = delegator.findByAnd("SalesOrderHeader", UtilMisc.toMap("status", "S"));
        released.addAll(delegator.findByAnd("SalesOrderHeader", UtilMisc.toMap("status", "I")));
        for (int i = 0; i < released.size(); i++) {
            GenericValue so = (GenericValue) released.get(i);
            List soLines = delegator.findByAnd("SalesOrderDetail", UtilMisc.toMap("divisionCode", so.getString("divisionCode"), "orderCode", so.getString("orderCode")));
            for (int j = 0; j < soLines.size(); j++) {
                GenericValue line = (GenericValue) soLines.get(j);
                double qty = line.get("quantityShipped") == null ? 0 : line.getDouble("quantityShipped").doubleValue();
                if (qty <= 0 || delegator.findByPrimaryKey("BomHeader", UtilMisc.toMap("itemCode", line.getString("itemCode"))) == null) {
                    continue;
                }
                GenericValue stock = delegator.findByPrimaryKey("WarehouseItem", UtilMisc.toMap("itemCode", line.getString("itemCode"), "warehouseCode", line.getString("warehouseCode")));
                JSONObject r = new JSONObject();
                r.put("finishItemCode", line.getString("itemCode"));
                r.put("finishWarehouseCode", line.getString("warehouseCode"));
                r.put("orderCode", line.getString("orderCode"));
                r.put("lineNumber", line.get("lineNumber"));
                r.put("quantityShipped", qty);
                r.put("quantityOnHand", stock == null || stock.get("quantity") == null ? 0 : stock.getDouble("quantity").doubleValue());
                shipped.put(r);
            }
        }
        List rows = billOfMaterial.setDataForAutoProduceReport(shipped);
        if (rows.isEmpty()) {
            error = "No shipped items with a bill of materials.";
        } else if ("preProduction".equals(action)) {
            message = "Pre-production report of " + rows.size() + " shipped lines.";
        } else {
            List summary = billOfMaterial.getQuantityShippedSummarizedList(rows);
            int producedItems = 0;
            double producedQuantity = 0;
            for (int i = 0; error == null && i < summary.size(); i++) {
                Map s = (Map) summary.get(i);
                String finish = (String) s.get("finishItemCode");
                double qty = ((Number) s.get("quantityShipped")).doubleValue();
                GenericValue bom = delegator.findByPrimaryKey("BomHeader", UtilMisc.toMap("itemCode", finish));
                double units = bom.get("productionUnits") == null || bom.getDouble("productionUnits").doubleValue() == 0 ? 1 : bom.getDouble("productionUnits").doubleValue();
                Map args = new HashMap();
                args.put("finishItemCode", finish);
                args.put("finishWarehouseCode", s.get("finishWarehouseCode"));
                args.put("componentWarehouseCode", null);
                args.put("produceQuantity", new Double(qty / units));
                args.put("productionUnits", new Double(units));
                args.put("bomDetailList", delegator.findByAnd("BomDetail", UtilMisc.toMap("finishedItemCode", finish, "lineType", "I"), UtilMisc.toList("stepNumber")));
                args.put("bomHeaderValue", bom);
                Map result = dispatcher.runSync("billOfMaterialOneStepProduction", args);
                if (ServiceUtil.isError(result)) {
                    error = ServiceUtil.getErrorMessage(result);
                } else {
                    producedItems++;
                    producedQuantity += qty;
                }
            }
            billOfMaterial.autoProductionGrandTotalItemProduced = new Double(producedItems);
            billOfMaterial.autoProductionGrandTotalQuantityProduced = new Double(producedQuantity);
            message = "Produced " + producedQuantity + " of " + producedItems + " shipped items.";
        }
        if (!rows.isEmpty()) {
            try {
                billOfMaterial.CreateAutoProductionReport(rows, printerCode, Boolean.valueOf("preProduction".equals(action)));
                reportBeanId = "billOfMaterial";
            } catch (IllegalStateException e) {
                message = message + " The production report was not made: " + e.getMessage();
            }
        }
    } else if ("componentCost".equals(action)) {
        String component = request.getParameter("componentItemCode");
        component = component == null ? "" : component.trim().toUpperCase();
        List lines = delegator.findByAnd("BomDetail", UtilMisc.toMap("lineType", "I"), UtilMisc.toList("componentItemCode", "componentWarehouseCode"));
        Set done = new HashSet();
        int updated = 0;
        for (int i = 0; i < lines.size(); i++) {
            GenericValue line = (GenericValue) lines.get(i);
            String c = line.getString("componentItemCode");
            String w = line.getString("componentWarehouseCode");
            if ((component.length() > 0 && !component.equals(c)) || !done.add(c + "/" + w)) {
                continue;
            }
            GenericValue sub = delegator.findByPrimaryKey("BomHeader", UtilMisc.toMap("itemCode", c));
            if (sub != null ? billOfMaterial.updateSubFinishItemCost(c, w, (com.fenvovex.rules.BomHeaderValue) sub).booleanValue()
                    : billOfMaterial.updateComponentItemCost(c, w, delegator.findByPrimaryKey("WarehouseItem", UtilMisc.toMap("itemCode", c, "warehouseCode", w))).booleanValue()) {
                updated++;
            }
        }
        message = "Component cost updated for " + updated + " components.";
    }
    if (header != null && reportBeanId == null) {
        resultRows = delegator.findByAnd("BomDetail", UtilMisc.toMap("finishedItemCode", itemCode), UtilMisc.toList("stepNumber"));
        resultFields = UtilMisc.toList("bomDetailId", "stepNumber", "lineType", "componentItemCode", "componentWarehouseCode", "componentUnits");
        resultFields.add("componentCost");
        resultFields.add("comment");
    }
    List headers = delegator.findAll("BomHeader", UtilMisc.toList("itemCode"));
    List orders = delegator.findAll("BomTransaction", UtilMisc.toList("orderCode"));
%><%@ include file="/WEB-INF/jspf/header.jspf" %>
<h1><%= h(pageTitle) %></h1>
<p><a href="<%= h(request.getContextPath()) %>/menu.jsp">Menu</a></p>
<% if (error != null) { %><p class="error" id="error"><%= h(error) %></p><% } %>
<% if (message != null) { %><p class="info" id="message"><%= h(message) %></p><% } %>
<h2>Finished items</h2>
<p id="headers"><% for (int i = 0; i < headers.size(); i++) {
       GenericValue hv = (GenericValue) headers.get(i); %>
<a href="bom.jsp?action=view&amp;itemCode=<%= h(hv.get("itemCode")) %>"><%= h(hv.get("itemCode")) %></a> (<%= h(hv.get("productionUnits")) %>)
<% } %></p>
<form method="post" action="bom.jsp">
  <table class="form">
    <tr><td>Finished item</td><td><input type="text" name="itemCode" value="<%= h(itemCode) %>">
      Production units <input type="text" name="productionUnits" size="6" value="<%= h(header == null ? "" : header.get("productionUnits")) %>">
      <button type="submit" name="action" value="header">Save</button>
      <button type="submit" name="action" value="view">Show</button>
      <button type="submit" name="action" value="masterList">Master list</button></td></tr>
    <tr><td>Printer (blank: view only)</td><td><input type="text" name="printerCode" size="8" value="<%= h(printerCode) %>"></td></tr>
  </table>
</form>
<% if (header != null) { %>
<h2>Components of <%= h(itemCode) %></h2>
<form method="post" action="bom.jsp">
  <input type="hidden" name="itemCode" value="<%= h(itemCode) %>">
  <input type="hidden" name="action" value="addLine">
  Step <input type="text" name="stepNumber" size="3">
  <select name="lineType"><option value="I">Item</option><option value="M">Memo</option></select>
  Component <input type="text" name="componentItemCode"> Warehouse <input type="text" name="componentWarehouseCode" size="6">
  Units <input type="text" name="componentUnits" size="6"> Comment <input type="text" name="comment">
  <input type="submit" value="Add line">
</form>
<form method="post" action="bom.jsp">
  <input type="hidden" name="itemCode" value="<%= h(itemCode) %>">
  <input type="hidden" name="action" value="deleteLine">
  Line id <input type="text" name="bomDetailId" size="6"> <input type="submit" value="Delete line">
</form>
<h2>Production of <%= h(itemCode) %></h2>
<form method="post" action="bom.jsp">
  <input type="hidden" name="itemCode" value="<%= h(itemCode) %>">
  <input type="hidden" name="printerCode" value="<%= h(printerCode) %>">
  Batches <input type="text" name="produceQuantity" size="6">
  Finished warehouse <input type="text" name="finishWarehouseCode" size="6">
  Components from (blank: each line's) <input type="text" name="componentWarehouseCode" size="6">
  Reference <input type="text" name="reference" size="12">
  <button type="submit" name="action" value="produce">Produce now</button>
  <button type="submit" name="action" value="workOrder">Enter work order</button>
</form>
<% } %>
<h2>Work orders</h2>
<table class="results" id="orders" border="1" cellspacing="0" cellpadding="3">
<tr><th>Order</th><th>Item</th><th>Batches</th><th>Finished whs</th><th>Printed</th></tr>
<% for (int i = 0; i < orders.size(); i++) {
       GenericValue o = (GenericValue) orders.get(i); %>
<tr><td><%= h(o.get("orderCode")) %></td><td><%= h(o.get("itemCode")) %></td><td><%= h(o.get("produceQuantity")) %></td>
<td><%= h(o.get("finishWarehouseCode")) %></td><td><%= h(o.get("printedFlag")) %></td></tr>
<% } %>
</table>
<form method="post" action="bom.jsp">
  <input type="hidden" name="printerCode" value="<%= h(printerCode) %>">
  Order (several: a batch) <input type="text" name="orderCode" size="16">
  <button type="submit" name="action" value="printOrder">Print</button>
  <button type="submit" name="action" value="produceOrder">Produce</button>
</form>
<h2>Automatic production and component costs</h2>
<form method="post" action="bom.jsp">
  <input type="hidden" name="printerCode" value="<%= h(printerCode) %>">
  Shipped items <button type="submit" name="action" value="preProduction">Pre-production report</button>
  <button type="submit" name="action" value="autoProduction">Produce</button>
</form>
<form method="post" action="bom.jsp">
  <input type="hidden" name="action" value="componentCost">
  Component (blank: all) <input type="text" name="componentItemCode"> <input type="submit" value="Update component costs">
</form>
<% if (resultFields != null) { %>
<%@ include file="/WEB-INF/jspf/results.jspf" %>
<% } else if (reportBeanId != null) {
       String rptBase = request.getContextPath() + "/rpt/" + reportBeanId; %>
<p class="reports">Report: <a href="<%= h(rptBase) %>.pdf">PDF</a></p>
<% } %>
<% if (printedBatch > 0) { %>
<p class="reports"><a id="batch" href="<%= h(request.getContextPath()) %>/gen/reportinfo.jsp?action=batch&amp;batchCode=<%= printedBatch %>">Work orders of the batch</a></p>
<% } %>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
