<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="true"
    import="java.util.ArrayList,
            java.util.HashMap,
            java.util.LinkedList,
            java.util.List,
            java.util.Map,
            org.json.JSONObject,
            org.ofbiz.base.util.UtilMisc,
            org.ofbiz.entity.GenericDelegator,
            org.ofbiz.entity.GenericValue,
            org.ofbiz.entity.condition.EntityExpr,
            org.ofbiz.entity.condition.EntityOperator,
            com.fenvovex.page.pop.PopDefaultsPage,
            com.fenvovex.rules.CompanyInfo,
            com.fenvovex.rules.DivisionValue,
            com.fenvovex.rules.OperatorValue,
            com.fenvovex.rules.PurchaseOrderDetailValue,
            com.fenvovex.rules.PurchaseOrderHeaderValue,
            com.fenvovex.rules.WarehouseItemValue,
            com.fenvovex.util.DirtyPurchaseOrder,
            com.fenvovex.util.FeedBack,
            com.fenvovex.util.JspFunctions,
            com.fenvovex.util.SessionInfo" %><%--
  Purchase order entry (po1020, po6020): the order being entered is held by the session bean
  "poEntry" (page.pop.PopPage, with its PopDefaultsPage); receiving goes through
  "purchaseOrder" (page.po.PurchaseOrderPage.poReceiveLines), which also holds the order as the
  session's dirty order; printing through "poEntryPrint" (page.PurchaseOrderPrintPage,
  pomasterLaser) and the entry copy of "poEntry" (purchaseOrderPrint); the order list through
  "poSearch" (page.po.PurchaseOrderSearchPage, purchaseOrderHeaderStatusReport).
  Actions (parameter "action"):
    create   a new order for divisionCode, vendorCode, warehouseCode (orderDate, wantedDate,
             reference, orderCode the sales order it buys for; shipToCode W the warehouse, or S
             the sales order's customer: the order's ship-to address is printed, its FOB and ship
             via taken (PopPage.setSalesOrder), and receipts add no stock; poCode when the
             division numbers its orders by hand)
    find     load order poCode of divisionCode
    addLine  add a stock line: itemCode, quantity, cost (the item-vendor cost when blank)
    addNonStock  add a non-stock line: itemCode (optional), description, quantity, cost,
             vendorUomCode (EA when blank), merchandiseClassCode (the company's non-stock class
             when blank)
    addComment  add a comment line: comment
    changeQuantity  set the quantity ordered of line "line" to quantity (posts the change to
             the quantity on order of a stock line)
    delete   delete line "line" (backs out its quantity on order)
    cancel   cancel the whole order: delete its lines (backing out their quantity due), its
             ship-to and the header
    save     release the order (status E becomes W) and free it
    printList  print every released order (status W) of divisionCode / vendorCode in one run on
             printerCode (page.PurchaseOrderPrintPage.printAndProcessPoList), each marked printed
             and put to status N; dueOnly Y leaves out orders with nothing due and prints due lines
    print    print the order on printerCode (blank: the operator's assignment for report group 8)
             through pomasterLaser, marking it printed; and the entry copy (purchaseOrderPrint)
    receive  receive the lines: receive_<line> quantities, cost_<line> costs, receiveDate;
             serial_<line> the serial numbers (one each, separated by commas or spaces) of a
             serial item, or the lot number of a lot item (the whole quantity), kept when the
             company supports serial/lot numbers (B)
    search   list the orders of vendorCode / divisionCode: reportTitle P (status) or S (stock
             lines still due), detail Y lists the lines instead of the orders
  Dates are typed as yyyy-MM-dd.
--%><%
    String pageTitle = "Purchase Order Entry";
    SessionInfo sessionInfo = (SessionInfo) session.getAttribute("sessionInfo");
    if (sessionInfo == null || sessionInfo.getOperator() == null) {
        response.sendRedirect(request.getContextPath() + "/login.jsp");
        return;
    }
    GenericDelegator delegator = (GenericDelegator) application.getAttribute("delegator");
    String action = request.getParameter("action");
    action = (action == null) ? "" : action;
    if (action.equals("create") || action.equals("find") || action.equals("new")) {
        session.removeAttribute("poEntry");
    }
%><jsp:useBean id="purchaseOrder" class="com.fenvovex.page.po.PurchaseOrderPage" scope="session"><%
    purchaseOrder.setDelegator(delegator);
%></jsp:useBean><jsp:useBean id="poEntry" class="com.fenvovex.page.pop.PopPage" scope="session"><%
    poEntry.setDelegator(delegator);
%></jsp:useBean><jsp:useBean id="poEntryPrint" class="com.fenvovex.page.PurchaseOrderPrintPage" scope="session"><%
    poEntryPrint.setDelegator(delegator);
%></jsp:useBean><jsp:useBean id="poSearch" class="com.fenvovex.page.po.PurchaseOrderSearchPage" scope="session"><%
    poSearch.setDelegator(delegator);
%></jsp:useBean><%
    purchaseOrder.setSessionInfo(sessionInfo);
    poEntry.setSessionInfo(sessionInfo);
    poEntryPrint.setSessionInfo(sessionInfo);
    poSearch.setSessionInfo(sessionInfo);
    purchaseOrder.saveArgs(request);

    CompanyInfo companyInfo = CompanyInfo.getCompanyInfo(delegator);
    OperatorValue operator = sessionInfo.getOperator();
    List errors = new ArrayList();
    String info = null;
    List resultRows = null;
    List resultFields = null;
    String reportBeanId = null;
    boolean printed = false;
    String printedSequence = null;
    PurchaseOrderHeaderValue header = purchaseOrder.getDirtyOrder() == null ? null : purchaseOrder.getDirtyOrder().getHeader();

    String divisionCode = param(request, "divisionCode", operator.getString("divisionCode"));
    String vendorCode = param(request, "vendorCode", "");
    String warehouseCode = param(request, "warehouseCode", operator.getString("warehouseCode"));

    try {
        if (action.equals("new")) {
            purchaseOrder.freeDirtyOrder();
            header = null;
        } else if (action.equals("create")) {
            purchaseOrder.freeDirtyOrder();
            header = null;
            DivisionValue division = (DivisionValue) delegator.findByPrimaryKey("Division", UtilMisc.toMap("divisionCode", divisionCode));
            if (division == null) errors.add("Division " + divisionCode + " not found.");
            if (delegator.findByPrimaryKey("Vendor", UtilMisc.toMap("vendorCode", vendorCode)) == null) errors.add("Vendor " + vendorCode + " not found.");
            if (delegator.findByPrimaryKey("Warehouse", UtilMisc.toMap("warehouseCode", warehouseCode)) == null) errors.add("Warehouse " + warehouseCode + " not found.");
            String salesOrderCode = param(request, "orderCode", "");
            if ("S".equals(request.getParameter("shipToCode")) && delegator.findByPrimaryKey("SalesOrderHeader", UtilMisc.toMap("divisionCode", divisionCode, "orderCode",
                    salesOrderCode.matches("[0-9]+") ? com.fenvovex.util.SalesOrderUtil.getFmtSalesOrderNumber(salesOrderCode) : salesOrderCode.toUpperCase())) == null) {
                errors.add("Sales order " + salesOrderCode + " not found: a PO shipped to the customer needs its sales order.");
            }
            java.sql.Date orderDate = date(request, "orderDate", companyInfo.getBusinessDate(), errors);
            java.sql.Date wantedDate = date(request, "wantedDate", orderDate, errors);
            String poCode = null;
            if (errors.isEmpty()) {
                if (division.isPurchaseOrderNumberingManual()) {
                    poCode = param(request, "poCode", "");
                    if (poCode.length() == 0 || !poCode.matches("[0-9]+")) {
                        errors.add("Division " + divisionCode + " numbers its orders by hand: enter the PO number.");
                    } else if (delegator.findByPrimaryKey("PurchaseOrderHeader", UtilMisc.toMap("divisionCode", divisionCode, "poCode", new Double(poCode))) != null) {
                        errors.add("PO " + poCode + " already exists.");
                    }
                } else {
                    poCode = division.getNextPurchaseOrderNumber();
                }
            }
            if (errors.isEmpty()) {
                PopDefaultsPage defaults = new PopDefaultsPage();
                defaults.setDelegator(delegator);
                defaults.setOperator(operator);
                defaults.setDivisionCode(divisionCode);
                defaults.setWarehouseCode(warehouseCode);
                defaults.setOrderDate(orderDate);
                defaults.setWantedDate(wantedDate);
                defaults.setExpectedDate(wantedDate);
                defaults.setShipToCode("S".equals(request.getParameter("shipToCode")) ? "S" : "W");
                poEntry.setOperator(operator);
                poEntry.setDefaults(defaults);
                PurchaseOrderHeaderValue newHeader = poEntry.getHeader();
                poEntry.setVendor(vendorCode);
                poEntry.setWarehouseCode(warehouseCode);
                newHeader.set("poCode", new Double(poCode));
                newHeader.set("reference", param(request, "reference", ""));
                if (salesOrderCode.length() > 0) {
                    newHeader.set("orderCode", salesOrderCode.matches("[0-9]+") ? com.fenvovex.util.SalesOrderUtil.getFmtSalesOrderNumber(salesOrderCode) : salesOrderCode.toUpperCase());
                    // shipped to the sales order's customer: its ship-to address, FOB and ship via
                    if ("S".equals(poEntry.getShipToCode())) poEntry.setSalesOrder(newHeader.getString("orderCode"));
                }
                delegator.create(newHeader);
                header = newHeader;
                purchaseOrder.setDirtyOrder(new DirtyPurchaseOrder(header, sessionInfo));
                info = "PO " + JspFunctions.fmtPoNumberD(poCode, delegator) + " created.";
            }
        } else if (action.equals("find")) {
            purchaseOrder.freeDirtyOrder();
            header = null;
            String poCode = param(request, "poCode", "");
            if (poCode.matches("[0-9]+")) {
                poEntry.setLookupOrderCode(divisionCode, poCode);
            }
            if (!"true".equals(poEntry.get("foundOrder"))) {
                errors.add("PO " + poCode + " not found.");
            } else {
                header = poEntry.getHeader();
                poEntry.setOperator(operator);
                purchaseOrder.setDirtyOrder(new DirtyPurchaseOrder(header, sessionInfo));
            }
        } else if (action.equals("search")) {
            String reportTitle = "S".equals(request.getParameter("reportTitle")) ? "S" : "P";
            boolean detailMode = "Y".equals(request.getParameter("detail"));
            List conditions = new LinkedList();
            if (vendorCode.length() > 0) conditions.add(new EntityExpr("vendorCode", EntityOperator.EQUALS, vendorCode));
            if (param(request, "divisionCode", "").length() > 0) conditions.add(new EntityExpr("divisionCode", EntityOperator.EQUALS, divisionCode));
            List orderBy = new ArrayList();
            orderBy.add("divisionCode");
            orderBy.add("poCode");
            List headers = delegator.findByAnd("PurchaseOrderHeader", conditions, orderBy);
            resultRows = new ArrayList();
            for (int i = 0; i < headers.size(); i++) {
                PurchaseOrderHeaderValue po = (PurchaseOrderHeaderValue) headers.get(i);
                Map row = new HashMap(po.getAllFields());
                row.put("name", po.getVendor() == null ? null : po.getVendor().getString("name"));
                double valueReceived = 0, valueDue = 0;
                boolean onOrder = false;
                List details = po.getDetailList();
                java.util.Collections.sort(details, new java.util.Comparator() {
                    public int compare(Object a, Object b) {
                        return Long.compare(((GenericValue) a).getLong("poLineNumber").longValue(), ((GenericValue) b).getLong("poLineNumber").longValue());
                    }
                });
                for (int j = 0; j < details.size(); j++) {
                    PurchaseOrderDetailValue detail = (PurchaseOrderDetailValue) details.get(j);
                    if ("C".equals(detail.getString("lineType"))) continue;
                    boolean due = detail.getAsDouble("quantityDue") > 0;
                    if (reportTitle.equals("S") && !("S".equals(detail.getString("lineType")) && due)) continue;
                    onOrder = true;
                    double lineDue = detail.getAsDouble("quantityDue") != 0 ? detail.getQuantityDueExtensionCost().doubleValue() : 0;
                    valueReceived += detail.getAsDouble("dollarsReceived");
                    valueDue += lineDue;
                    if (detailMode) {
                        Map line = new HashMap(detail.getAllFields());
                        line.put("vendorCode", po.getString("vendorCode"));
                        line.put("orderDate", po.get("orderDate"));
                        line.put("status", po.getString("status"));
                        line.put("orderCode", po.getString("orderCode"));
                        line.put("valueDue", new Double(lineDue));
                        resultRows.add(line);
                    }
                }
                row.put("valueReceivedDetail", new Double(valueReceived));
                row.put("valueDueDetail", new Double(valueDue));
                if (!detailMode && (onOrder || reportTitle.equals("P"))) resultRows.add(row);
            }
            if (detailMode) {
                resultFields = new ArrayList(java.util.Arrays.asList(new String[] {"divisionCode", "poCode", "vendorCode",
                        "itemCode", "warehouseCode", "wantedDate", "quantityOrdered", "quantityReceived", "quantityDue",
                        "lastVendorUnitCost", "dollarsReceived", "valueDue"}));
            } else {
                resultFields = new ArrayList(java.util.Arrays.asList(new String[] {"divisionCode", "poCode", "vendorCode",
                        "name", "orderDate", "wantedDate", "warehouseCode", "status", "valueReceivedDetail", "valueDueDetail"}));
            }
            poSearch.setDetailMode(Boolean.valueOf(detailMode));
            poSearch.setReportTitle(reportTitle);
            poSearch.setQuerySet((vendorCode.length() > 0 ? "Vendor " + vendorCode : "All vendors"));
            poSearch.setOrderSet("Division, PO");
            poSearch.setCurrentList(resultRows);
            poSearch.setAllCsvFields();
            poSearch.setReportFile();
            reportBeanId = "poSearch";
        } else if (action.equals("printList")) {
            List conditions = new LinkedList();
            conditions.add(new EntityExpr("status", EntityOperator.EQUALS, "W"));
            if (vendorCode.length() > 0) conditions.add(new EntityExpr("vendorCode", EntityOperator.EQUALS, vendorCode));
            if (param(request, "divisionCode", "").length() > 0) conditions.add(new EntityExpr("divisionCode", EntityOperator.EQUALS, divisionCode));
            String printerCode = param(request, "printerCode", "");
            poEntryPrint.setPrinterCode(printerCode.length() == 0 ? null : printerCode);
            poEntryPrint.setIfPrintBOQuantityOnly(Boolean.valueOf("Y".equals(request.getParameter("dueOnly"))));
            int count = poEntryPrint.printAndProcessPoList(delegator.findByAnd("PurchaseOrderHeader", conditions, UtilMisc.toList("divisionCode", "poCode")), null);
            info = count + " purchase orders printed.";
        } else if (header == null && action.length() > 0) {
            errors.add("No purchase order: create or find one first.");
        } else if (action.equals("addLine")) {
            String itemCode = param(request, "itemCode", "").toUpperCase();
            Double quantity = number(request, "quantity", null, errors);
            GenericValue item = delegator.findByPrimaryKey("Item", UtilMisc.toMap("itemCode", itemCode));
            GenericValue itemVendor = delegator.findByPrimaryKey("ItemVendor", UtilMisc.toMap("itemCode", itemCode, "vendorCode", header.getString("vendorCode")));
            if (item == null) errors.add("Item " + itemCode + " not found.");
            else if (itemVendor == null) errors.add("Item " + itemCode + " is not bought from vendor " + header.getString("vendorCode") + ".");
            if (header.getIsComplete()) errors.add("The order is complete.");
            if ("W".equals(header.getString("shipToCode")) && delegator.findByPrimaryKey("WarehouseItem",
                    UtilMisc.toMap("itemCode", itemCode, "warehouseCode", header.getString("warehouseCode"))) == null) {
                errors.add("Item " + itemCode + " is not stocked in warehouse " + header.getString("warehouseCode") + ".");
            }
            if (quantity != null && quantity.doubleValue() == 0) errors.add("Enter the quantity.");
            Double cost = number(request, "cost", itemVendor == null ? null : itemVendor.getDouble("cost"), errors);
            if (cost == null) cost = new Double(0);
            if (errors.isEmpty()) {
                poEntry.put("mode", poEntry.get("lineItemNewMode"));
                poEntry.newStockItem();
                PurchaseOrderDetailValue detail = poEntry.getNewDetail();
                detail.set("itemCode", itemCode);
                detail.set("quantityOrdered", quantity);
                detail.set("quantityDue", quantity);
                detail.set("lastStockUnitCost", cost);
                detail.set("lastVendorUnitCost", cost);
                detail.set("conversionFactor", new Double(1.0));
                detail.set("lineValue", new Double(quantity.doubleValue() * cost.doubleValue()));
                detail.set("vendorItemCode", itemVendor.getString("vendorItem"));
                detail.set("vendorUomCode", itemVendor.getString("vendorUomCode"));
                detail.set("vendorDescription", item.getString("description1"));
                detail.set("description1", item.getString("description1"));
                detail.set("merchandiseClassCode", item.getString("merchandiseClassCode"));
                try {
                    delegator.create(detail);
                    poEntry.updateNewLine();
                    info = "Line " + detail.get("poLineNumber") + " added.";
                } catch (Exception e) {
                    poEntry.deleteEditLine();
                    errors.add("Line not added: " + e.getMessage());
                }
                poEntry.put("mode", poEntry.get("headerMode"));
            }
        } else if (action.equals("addNonStock") || action.equals("addComment")) {
            boolean comment = action.equals("addComment");
            Double quantity = comment ? null : number(request, "quantity", null, errors);
            Double cost = comment ? null : number(request, "cost", new Double(0), errors);
            if (header.getIsComplete()) errors.add("The order is complete.");
            if (comment && param(request, "comment", "").length() == 0) errors.add("Enter the comment.");
            if (!comment && (quantity == null || quantity.doubleValue() == 0)) errors.add("Enter the quantity.");
            if (errors.isEmpty()) {
                poEntry.put("mode", poEntry.get("lineItemNewMode"));
                if (comment) {
                    poEntry.newComment();
                } else {
                    poEntry.newNonStockItem();
                }
                PurchaseOrderDetailValue detail = poEntry.getNewDetail();
                if (comment) {
                    detail.set("commentDescription", param(request, "comment", ""));
                } else {
                    String itemCode = param(request, "itemCode", "").toUpperCase();
                    detail.set("itemCode", itemCode.length() == 0 ? null : itemCode);
                    detail.set("quantityOrdered", quantity);
                    detail.set("quantityDue", quantity);
                    detail.set("lastStockUnitCost", cost);
                    detail.set("lastVendorUnitCost", cost);
                    detail.set("lineValue", new Double(quantity.doubleValue() * cost.doubleValue()));
                    detail.set("vendorDescription", param(request, "description", ""));
                    detail.set("description1", param(request, "description", ""));
                    detail.set("vendorUomCode", param(request, "vendorUomCode", detail.getString("vendorUomCode")).toUpperCase());
                    detail.set("merchandiseClassCode", param(request, "merchandiseClassCode", detail.getString("merchandiseClassCode")).toUpperCase());
                }
                try {
                    delegator.create(detail);
                    poEntry.updateNewLine();
                    info = "Line " + detail.get("poLineNumber") + " added.";
                } catch (Exception e) {
                    poEntry.deleteEditLine();
                    errors.add("Line not added: " + e.getMessage());
                }
                poEntry.put("mode", poEntry.get("headerMode"));
            }
        } else if (action.equals("changeQuantity")) {
            String line = param(request, "line", "");
            Double quantity = number(request, "quantity", null, errors);
            poEntry.put("mode", poEntry.get("updateMode"));
            poEntry.put("editLineNumber", line);
            if (!line.matches("[0-9]+") || poEntry.getEditLineIndex() < 0) {
                errors.add("Line " + line + " not found.");
            } else if (quantity == null) {
                if (errors.isEmpty()) errors.add("Enter the quantity.");
            } else {
                PurchaseOrderDetailValue detail = poEntry.getEditLine();
                if (!"true".equals(poEntry.get("editQuantityOrdered"))) {
                    errors.add("The quantity of line " + line + " cannot be changed.");
                } else {
                    detail.setPreviousQtyOrdered(detail.getAsDouble("quantityOrdered"));
                    detail.set("quantityOrdered", quantity);
                    detail.set("quantityDue", new Double(quantity.doubleValue() - detail.getAsDouble("quantityReceived")));
                    detail.set("lineValue", new Double(quantity.doubleValue() * detail.getAsDouble("lastStockUnitCost")));
                    poEntry.updateEditLine();
                    info = "Line " + line + " changed.";
                }
            }
            poEntry.put("mode", poEntry.get("headerMode"));
        } else if (action.equals("cancel")) {
            poEntry.put("mode", poEntry.get("updateMode"));
            poEntry.cancelPurchaseOrder();
            info = "PO " + JspFunctions.fmtPoNumberD(header.getString("poCode"), delegator) + " cancelled.";
            purchaseOrder.freeDirtyOrder();
            session.removeAttribute("poEntry");
            header = null;
        } else if (action.equals("delete")) {
            String line = param(request, "line", "");
            poEntry.put("mode", poEntry.get("updateMode"));
            poEntry.put("editLineNumber", line);
            if (line.matches("[0-9]+") && poEntry.getEditLineIndex() >= 0) {
                PurchaseOrderDetailValue detail = (PurchaseOrderDetailValue) poEntry.getLineItems().get(poEntry.getEditLineIndex());
                if (detail.getAsDouble("quantityReceived") != 0) {
                    errors.add("Line " + line + " has receipts and cannot be deleted.");
                } else {
                    poEntry.deleteEditLine();
                    info = "Line " + line + " deleted.";
                }
            } else {
                errors.add("Line " + line + " not found.");
            }
            poEntry.put("mode", poEntry.get("headerMode"));
        } else if (action.equals("save")) {
            poEntry.overrideEntryStatus();
            info = "PO " + JspFunctions.fmtPoNumberD(header.getString("poCode"), delegator) + " saved.";
            purchaseOrder.freeDirtyOrder();
            session.removeAttribute("poEntry");
            header = null;
        } else if (action.equals("print")) {
            String printerCode = param(request, "printerCode", "");
            poEntryPrint.setPrinterCode(printerCode.length() == 0 ? null : printerCode);
            poEntryPrint.setIfPrintBOQuantityOnly(null);
            List poList = new ArrayList();
            poList.add(header);
            int count = poEntryPrint.printAndProcessPoList(poList, null);
            GenericValue reportInfo = delegator.findByPrimaryKey("ReportInfo", UtilMisc.toMap("reportInfoCode", new Long(poEntryPrint.getLastReportInfoCode())));
            printedSequence = reportInfo == null ? null : reportInfo.getString("reportSequence");
            poEntry.setCurrentList(poEntry.getLineItems());
            poEntry.setReportFile();
            printed = true;
            info = count + " purchase order printed.";
        } else if (action.equals("receive")) {
            java.sql.Date receiveDate = date(request, "receiveDate", companyInfo.getBusinessDate(), errors);
            double customsPercent = header.getDouble("customsPercent") == null ? 0 : header.getDouble("customsPercent").doubleValue();
            int received = 0;
            List lines = poEntry.getLineItems();
            for (int i = 0; errors.isEmpty() && i < lines.size(); i++) {
                PurchaseOrderDetailValue detail = (PurchaseOrderDetailValue) lines.get(i);
                String lineType = detail.getString("lineType");
                if (!"S".equals(lineType) && !"N".equals(lineType)) continue;
                String lineNumber = String.valueOf(detail.getLong("poLineNumber"));
                Double quantity = number(request, "receive_" + lineNumber, null, errors);
                if (quantity == null || quantity.doubleValue() == 0) continue;
                Double cost = number(request, "cost_" + lineNumber, detail.getDouble("lastStockUnitCost"), errors);
                if (cost == null) cost = new Double(0);
                if (!errors.isEmpty()) break;
                String itemCode = detail.getString("itemCode") == null ? "" : detail.getString("itemCode");
                GenericValue item = delegator.findByPrimaryKey("Item", UtilMisc.toMap("itemCode", itemCode));
                String serialLot = item == null ? null : item.getString("serialLotFlag");
                double due = detail.getAsDouble("quantityDue") - quantity.doubleValue();
                JSONObject record = new JSONObject();
                record.put("poLineNumber", lineNumber);
                record.put("itemCode", itemCode);
                record.put("lineType", lineType);
                record.put("isSerialOrLot", "S".equals(serialLot) || "L".equals(serialLot) ? serialLot : "N");
                record.put("quantityDue", due < 0 ? 0 : due);
                record.put("conversionFactor", detail.getDouble("conversionFactor") == null ? 1.0 : detail.getDouble("conversionFactor").doubleValue());
                record.put("quantityReceiving", quantity.doubleValue());
                record.put("lastStockUnitCost", cost.doubleValue());
                Map args = new HashMap();
                args.put("landedCostMethod", companyInfo.getLandedCostMethod());
                args.put("poHeader", header);
                args.put("poDetail", detail);
                if ("S".equals(lineType) && "W".equals(header.getString("shipToCode"))) {
                    args.put("warehouseItem", (WarehouseItemValue) delegator.findByPrimaryKey("WarehouseItem",
                            UtilMisc.toMap("itemCode", itemCode, "warehouseCode", header.getString("warehouseCode"))));
                }
                args.put("receiveRecord", record);
                args.put("landedCost", new Double(cost.doubleValue() * (1 + customsPercent / 100.0)));
                args.put("moneyExchangeRate", new Double(0));
                args.put("receiveDate", receiveDate);
                String serialLotNumbers = param(request, "serial_" + lineNumber, "");
                if ("S".equals(serialLot) && serialLotNumbers.length() > 0) {
                    List serialNumberList = new ArrayList();
                    String[] numbers = serialLotNumbers.split("[,\\s]+");
                    for (int n = 0; n < numbers.length; n++) {
                        Map serial = new HashMap();
                        serial.put("serialNumber", numbers[n]);
                        serial.put("quantity", new Double(1));
                        serialNumberList.add(serial);
                    }
                    args.put("serialNumberList", serialNumberList);
                } else if ("L".equals(serialLot) && serialLotNumbers.length() > 0) {
                    List lotNumberList = new ArrayList();
                    Map lot = new HashMap();
                    lot.put("lotNumber", serialLotNumbers);
                    lot.put("quantity", quantity);
                    lotNumberList.add(lot);
                    args.put("lotNumberList", lotNumberList);
                }
                purchaseOrder.poReceiveLines(args, delegator, companyInfo, new FeedBack());
                received++;
            }
            if (errors.isEmpty()) {
                poEntry.setReceiveLineItems();
                poEntry.updateAfterRecieve();
                // the receipt of the last quantity due completes the order (status C and its
                // completion date, on which the purchase order purge selects)
                PurchaseOrderHeaderValue receivedHeader = poEntry.getHeader();
                receivedHeader.clearTotals();
                if (received > 0 && receivedHeader.getTotalQuantityDue().doubleValue() <= 0) {
                    receivedHeader.set("status", "C");
                    receivedHeader.set("completionDate", receiveDate);
                    receivedHeader.store();
                }
                info = received + " lines received.";
            }
        }
    } catch (Exception e) {
        errors.add("Error: " + e.getMessage());
    }
    if (header != null) {
        poEntry.setLookupOrderCode(header.getString("divisionCode"), header.getString("poCode"));
        header = poEntry.getHeader();
        purchaseOrder.setDirtyOrder(new DirtyPurchaseOrder(header, sessionInfo));
    }
%><%!
    static String param(javax.servlet.http.HttpServletRequest request, String name, String dflt) {
        String s = request.getParameter(name);
        return (s == null || s.trim().length() == 0) ? (dflt == null ? "" : dflt) : s.trim();
    }

    static java.sql.Date date(javax.servlet.http.HttpServletRequest request, String name, java.util.Date dflt, List errors) {
        String s = request.getParameter(name);
        if (s == null || s.trim().length() == 0) return dflt == null ? null : new java.sql.Date(dflt.getTime());
        try {
            return java.sql.Date.valueOf(s.trim());
        } catch (IllegalArgumentException e) {
            errors.add(name + " is not a date (yyyy-MM-dd): " + s);
            return null;
        }
    }

    static Double number(javax.servlet.http.HttpServletRequest request, String name, Double dflt, List errors) {
        String s = request.getParameter(name);
        if (s == null || s.trim().length() == 0) return dflt;
        try {
            return new Double(s.trim());
        } catch (NumberFormatException e) {
            errors.add(name + " is not a number: " + s);
            return null;
        }
    }
%><%@ include file="/WEB-INF/jspf/header.jspf" %>
<h1><%= h(pageTitle) %></h1>
<p><a href="<%= h(request.getContextPath()) %>/menu.jsp">Menu</a> | <a href="po.jsp?action=new">New order</a></p>
<% for (int i = 0; i < errors.size(); i++) { %><p class="error"><%= h(errors.get(i)) %></p><% } %>
<% if (info != null) { %><p class="info" id="info"><%= h(info) %></p><% } %>
<% if (header == null) { %>
<h2>New purchase order</h2>
<form method="post" action="po.jsp">
  <input type="hidden" name="action" value="create">
  <table class="form">
    <tr><td>Division</td><td><input type="text" name="divisionCode" value="<%= h(divisionCode) %>"></td></tr>
    <tr><td>PO number (manual numbering only)</td><td><input type="text" name="poCode"></td></tr>
    <tr><td>Vendor</td><td><input type="text" name="vendorCode" value="<%= h(vendorCode) %>"></td></tr>
    <tr><td>Warehouse</td><td><input type="text" name="warehouseCode" value="<%= h(warehouseCode) %>"></td></tr>
    <tr><td>Order date</td><td><input type="text" name="orderDate" value="<%= h(companyInfo.getBusinessDate()) %>"></td></tr>
    <tr><td>Wanted date</td><td><input type="text" name="wantedDate" value="<%= h(companyInfo.getBusinessDate()) %>"></td></tr>
    <tr><td>Reference</td><td><input type="text" name="reference"></td></tr>
    <tr><td>Sales order (the order this PO buys for)</td><td><input type="text" name="orderCode"></td></tr>
    <tr><td>Ship to</td><td><select name="shipToCode"><option value="W">The warehouse</option><option value="S">The sales order's customer (no stock received)</option></select></td></tr>
    <tr><td></td><td><input type="submit" value="Create"></td></tr>
  </table>
</form>
<h2>Find</h2>
<form method="post" action="po.jsp">
  <input type="hidden" name="action" value="find">
  Division <input type="text" name="divisionCode" value="<%= h(divisionCode) %>"> PO number <input type="text" name="poCode"> <input type="submit" value="Find">
</form>
<h2>Orders</h2>
<form method="post" action="po.jsp">
  <input type="hidden" name="action" value="search">
  Division <input type="text" name="divisionCode"> Vendor <input type="text" name="vendorCode">
  <select name="reportTitle"><option value="P">Order status</option><option value="S">Stock on order</option></select>
  <select name="detail"><option value="N">Orders</option><option value="Y">Lines</option></select>
  <input type="submit" value="List">
</form>
<h2>Print released orders</h2>
<form method="post" action="po.jsp">
  <input type="hidden" name="action" value="printList">
  Division <input type="text" name="divisionCode"> Vendor <input type="text" name="vendorCode"> Printer <input type="text" name="printerCode" size="10">
  <select name="dueOnly"><option value="N">All orders</option><option value="Y">Only orders with quantity due, due lines only</option></select>
  <input type="submit" value="Print">
</form>
<% } else { %>
<h2>PO <span id="poCode"><%= h(JspFunctions.fmtPoNumberD(header.getString("poCode"), delegator)) %></span> (division <%= h(header.getString("divisionCode")) %>)</h2>
<table class="form" id="header">
  <tr><td>Vendor</td><td><%= h(header.getString("vendorCode")) %> <%= h(poEntry.getVendor() == null ? "" : poEntry.getVendor().getString("name")) %></td>
      <td>Warehouse</td><td><%= h(header.getString("warehouseCode")) %></td></tr>
  <tr><td>Order date</td><td><%= h(header.get("orderDate")) %></td><td>Wanted</td><td><%= h(header.get("wantedDate")) %></td></tr>
  <tr><td>Status</td><td id="status"><%= h(header.getString("status")) %></td><td>Reference</td><td><%= h(header.getString("reference")) %></td></tr>
  <tr><td>Printed</td><td><%= h(header.getString("poPrinted")) %></td><td>Total</td><td><%= h(header.getExtensionTotal()) %></td></tr>
  <tr><td>Ship to</td><td id="shipTo"><%= h(header.getString("shipToCode")) %> <%= h(header.getString("orderCode")) %></td><td>FOB / ship via</td><td><%= h(header.getString("fobCode")) %> / <%= h(header.getString("shipViaCode")) %></td></tr>
</table>
<form method="post" action="po.jsp">
  <input type="hidden" name="action" value="receive">
<table class="results" id="lines" border="1" cellspacing="0" cellpadding="3">
  <tr><th>Line</th><th>Type</th><th>Item</th><th>Description</th><th>Ordered</th><th>Received</th><th>Due</th><th>Cost</th><th>Value</th><th>Receive</th><th>At cost</th><th>Serial/lot</th><th></th></tr>
<% List lines = poEntry.getLineItems();
   for (int i = 0; i < lines.size(); i++) {
       PurchaseOrderDetailValue d = (PurchaseOrderDetailValue) lines.get(i);
       String ln = String.valueOf(d.getLong("poLineNumber")); %>
  <tr><td><%= h(ln) %></td><td><%= h(d.getString("lineType")) %></td><td><%= h(d.getString("itemCode")) %></td>
      <td><%= h(d.getIsComment() ? d.getString("commentDescription") : d.getString("vendorDescription")) %></td><td><%= h(d.get("quantityOrdered")) %></td>
      <td><%= h(d.get("quantityReceived")) %></td><td><%= h(d.get("quantityDue")) %></td>
      <td><%= h(d.get("lastStockUnitCost")) %></td><td><%= h(d.getLineValue()) %></td>
      <td><input type="text" size="6" name="receive_<%= h(ln) %>"></td>
      <td><input type="text" size="8" name="cost_<%= h(ln) %>" value="<%= h(d.get("lastStockUnitCost")) %>"></td>
      <td><input type="text" size="12" name="serial_<%= h(ln) %>"></td>
      <td><a href="po.jsp?action=delete&amp;line=<%= h(ln) %>">Delete</a></td></tr>
<% } %>
</table>
  Receive date <input type="text" name="receiveDate" value="<%= h(companyInfo.getBusinessDate()) %>">
  <input type="submit" value="Receive">
</form>
<h2>Add line</h2>
<form method="post" action="po.jsp">
  <input type="hidden" name="action" value="addLine">
  Item <input type="text" name="itemCode"> Quantity <input type="text" name="quantity" size="6">
  Cost <input type="text" name="cost" size="8"> <input type="submit" value="Add">
</form>
<h2>Add non-stock line</h2>
<form method="post" action="po.jsp">
  <input type="hidden" name="action" value="addNonStock">
  Item <input type="text" name="itemCode" size="10"> Description <input type="text" name="description">
  Quantity <input type="text" name="quantity" size="6"> Cost <input type="text" name="cost" size="8">
  Unit <input type="text" name="vendorUomCode" size="4"> Class <input type="text" name="merchandiseClassCode" size="6">
  <input type="submit" value="Add">
</form>
<h2>Add comment</h2>
<form method="post" action="po.jsp">
  <input type="hidden" name="action" value="addComment">
  <input type="text" name="comment" size="60"> <input type="submit" value="Add">
</form>
<h2>Change quantity ordered</h2>
<form method="post" action="po.jsp">
  <input type="hidden" name="action" value="changeQuantity">
  Line <input type="text" name="line" size="4"> Quantity <input type="text" name="quantity" size="6">
  <input type="submit" value="Change">
</form>
<form method="post" action="po.jsp">
  <input type="hidden" name="action" value="print">
  Printer <input type="text" name="printerCode" size="10"> (blank: the workstation's purchase order printer)
  <input type="submit" value="Print">
</form>
<p><a href="po.jsp?action=save">Save and release</a> | <a href="po.jsp?action=cancel">Cancel order</a></p>
<% if (printed) { %>
<p class="reports"><% if (printedSequence != null) { %>Purchase order: <a id="printedPo" href="<%= h(request.getContextPath()) %>/rpt/<%= h(printedSequence) %>.pdf?existingReport=true">PDF</a> |<% } %>
Entry copy: <a href="<%= h(request.getContextPath()) %>/rpt/poEntry.pdf">PDF</a></p>
<% } %>
<% } %>
<% if (resultRows != null) { %><%@ include file="/WEB-INF/jspf/results.jspf" %><% } %>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
