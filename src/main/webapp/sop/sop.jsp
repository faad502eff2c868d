<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="true"
    import="java.util.ArrayList,
            java.util.LinkedList,
            java.util.List,
            org.ofbiz.entity.GenericDelegator,
            org.ofbiz.entity.GenericValue,
            com.fenvovex.page.sop.SopDefaultsPage,
            com.fenvovex.page.sop.SopPage,
            com.fenvovex.page.sp.OrderPrintPage,
            com.fenvovex.rules.CustomerValue,
            com.fenvovex.rules.MerchandiseClass,
            com.fenvovex.rules.MerchandiseClassValue,
            com.fenvovex.rules.SalesOrderDetailValue,
            com.fenvovex.rules.SalesOrderHeaderValue,
            com.fenvovex.rules.sp.SopRules,
            com.fenvovex.util.FeedBackMessage,
            com.fenvovex.util.SalesOrderUtil,
            com.fenvovex.util.SessionInfo" %><%--
  Sales order entry (sp1010, ?entry=true) and order maintenance (sp1030, ?maintenance=true), on the
  session bean "sopPage" (page.sop.SopPage). Actions (parameter "action"):
    new         start an order: divisionCode, customerCode, warehouseCode (blank: the operator's),
                orderType (blank: the operator's first document type), poNumber, jobCode, wantedDate;
                the header is created with the division's next order number and the order is
                registered as being changed (the order lock)
    lookup      load order orderCode (of divisionCode when given) for change, and lock it
    saveHeader  store the header fields poNumber, jobCode, wantedDate, salesmanCode, shipViaCode,
                termsCode, freightAmount
    addLine     add a line of lineType S (stock: itemCode, warehouseCode, quantity (shipped),
                backOrdered (when the customer and order type take back orders), unitPrice blank
                for the customer's price; a back ordered quantity leaves a PO request for the
                PO request report; an item with a core needs the core stocked in the
                warehouse; an item of status L, I or D is taken only with itemStatusOk=Y), D (drop-ship
                stock item, shipped by the item's vendor: as S, with no back order in order entry, no
                stock allocated and no core; it leaves a PO request for its quantity), N (non-stock: itemCode, itemDescription, quantity,
                unitPrice, merchandiseClassCode), d (drop-ship non-stock item: as N, shipped by the vendor), C (comment: itemDescription) or M (misc charge:
                merchandiseClassCode of the charge, itemDescription, unitPrice); a blank
                merchandiseClassCode takes the company default for the line type
    editLine    open line lineNumber for change; updateLine stores it (quantity, backOrdered,
                unitPrice, itemDescription); cancelEdit drops the change
    deleteLine  delete line lineNumber
    deleteOrder delete the whole order (its lines give back their stock; the delete audit records
                the order and its lines); offered in maintenance to an operator who may cancel orders
    serialLot   store the serial or lot numbers of stock line lineNumber (serialNumbers: one a row,
                the number and, for a lot, its quantity; a serial number counts 1); offered when the
                company uses serial/lot numbers here and the line's item is a serial or lot item;
                the rows not given any more are removed, numbers unknown to the warehouse are added
    shipTo      ship the order to shipToCode: SM** the customer's address, the code of one of the
                customer's ShipTo rows (the order takes its tax codes), or MN** a manual ship-to
                (address1, address2, address3, city, state, zip, phone)
    instructions store the order's special instructions (specialInstructions; blank removes them)
    print       save the order as exit does, then print its shipping paper (or, when shipping papers
                are not printed from here or the order is past them, its invoice) on printerCode
                (blank: report queue only), and release the lock; the document is shown as PDF
                through /rpt/sopOrderPrint.pdf, with the e-mail or fax queue links of sendcopies.jspf
    exit        save the order (status and order value as the bean sets them; an order the company's
                credit check finds over the customer's credit goes on hold, status H) and release the lock
    leave       release the lock without changing the order
  Dates are typed as yyyy-MM-dd.
--%><%!
    static Double number(String value, List errors, String label) {
        if (value == null || value.trim().length() == 0) {
            return null;
        }
        try {
            return new Double(value.trim());
        } catch (NumberFormatException e) {
            errors.add(label + " is not a number: " + value);
            return null;
        }
    }

    static String text(javax.servlet.http.HttpServletRequest request, String name) {
        String v = request.getParameter(name);
        return (v == null) ? "" : v.trim();
    }

    static SalesOrderDetailValue line(SopPage sop, String lineNumber) {
        List lines = sop.getLineItems();
        for (int i = 0; i < lines.size(); i++) {
            SalesOrderDetailValue d = (SalesOrderDetailValue) lines.get(i);
            if (String.valueOf((long) d.getAsDouble("lineNumber")).equals(lineNumber)) {
                return d;
            }
        }
        return null;
    }

    /** Prices a stock line through the code's pricing; a typed price overrides it. */
    static void price(SalesOrderDetailValue detail, SalesOrderHeaderValue header, Double typedPrice) throws Exception {
        if (typedPrice != null) {
            detail.set("unitPrice", typedPrice);
            detail.set("priceChangedFlag", "Y");
            detail.setUnitPriceChanged(true);
            detail.setPricingValues();
            detail.setUnitCost();
        } else {
            CustomerValue customer = header.getCustomer();
            detail.getCalculatePrice(customer == null ? null : customer.getString("priceClassCode"));
        }
    }
%><%
    String pageTitle = "Sales Order Entry";
    SessionInfo sessionInfo = (SessionInfo) session.getAttribute("sessionInfo");
    if (sessionInfo == null || sessionInfo.getOperator() == null) {
        response.sendRedirect(request.getContextPath() + "/login.jsp");
        return;
    }
    GenericDelegator delegator = (GenericDelegator) application.getAttribute("delegator");
%><jsp:useBean id="sopPage" class="com.fenvovex.page.sop.SopPage" scope="session"><%
    sopPage.setDelegator(delegator);
%></jsp:useBean><%
    sopPage.setSessionInfo(sessionInfo);
    sopPage.setOperator(sessionInfo.getOperator());
    if (request.getParameter("maintenance") != null) {
        session.setAttribute("sopMaintenance", Boolean.valueOf("true".equals(request.getParameter("maintenance"))));
    } else if (request.getParameter("entry") != null) {
        session.setAttribute("sopMaintenance", Boolean.FALSE);
    }
    boolean maintenance = Boolean.TRUE.equals(session.getAttribute("sopMaintenance"));
    if (maintenance) {
        pageTitle = "Sales Order Maintenance";
    }
    String action = text(request, "action");
    List errors = new ArrayList();
    String info = null;
    String printedDocument = null;
    List sendCopies = new ArrayList();
    boolean haveOrder = sopPage.getCurrentValue() != null;
    if (!haveOrder && !action.equals("new") && !action.equals("lookup")) {
        action = "";
    }

    if (action.equals("new") || action.equals("lookup")) {
        if (haveOrder) {
            sopPage.freeDirtyOrder();
        }
        sopPage = new SopPage();
        sopPage.setDelegator(delegator);
        sopPage.setSessionInfo(sessionInfo);
        sopPage.setOperator(sessionInfo.getOperator());
        session.setAttribute("sopPage", sopPage);
        haveOrder = false;
    }
    sopPage.saveArgs(request);

    if (action.equals("new")) {
        SopDefaultsPage defaults = new SopDefaultsPage();
        defaults.setDelegator(delegator);
        defaults.setSessionInfo(sessionInfo);
        defaults.setOperator(sessionInfo.getOperator());
        String divisionCode = text(request, "divisionCode").toUpperCase();
        String customerCode = text(request, "customerCode").toUpperCase();
        if (divisionCode.length() > 0) {
            defaults.setDivisionCode(divisionCode);
        }
        if (text(request, "warehouseCode").length() > 0) {
            defaults.setWarehouseCode(text(request, "warehouseCode").toUpperCase());
        }
        if (text(request, "orderType").length() > 0) {
            defaults.setOrderType(text(request, "orderType").toUpperCase());
        }
        if (text(request, "orderDate").length() > 0) {
            try {
                defaults.setOrderDate(java.sql.Date.valueOf(text(request, "orderDate")));
            } catch (IllegalArgumentException e) {
                errors.add("Order date is not a date (yyyy-MM-dd).");
            }
        }
        sopPage.setDefaults(defaults);
        if (defaults.getDivisionCode() == null || delegator.findByPrimaryKey("Division",
                org.ofbiz.base.util.UtilMisc.toMap("divisionCode", defaults.getDivisionCode())) == null) {
            errors.add("Division " + defaults.getDivisionCode() + " not found.");
        }
        if (defaults.getWarehouseCode() == null || delegator.findByPrimaryKey("Warehouse",
                org.ofbiz.base.util.UtilMisc.toMap("warehouseCode", defaults.getWarehouseCode())) == null) {
            errors.add("Warehouse " + defaults.getWarehouseCode() + " not found.");
        }
        if (delegator.findByPrimaryKey("Customer", org.ofbiz.base.util.UtilMisc.toMap("customerCode", customerCode)) == null) {
            errors.add("Customer " + customerCode + " not found.");
        }
        if (defaults.getOrderType() == null) {
            errors.add("Enter the order type.");
        }
        if (errors.isEmpty()) {
            SalesOrderHeaderValue header = sopPage.getHeader();
            header.put("customerCode", customerCode);
            header.copyFromCustomer();
            header.put("poNumber", text(request, "poNumber").length() > 0 ? text(request, "poNumber") : header.get("poNumber"));
            header.put("jobCode", text(request, "jobCode"));
            if (text(request, "wantedDate").length() > 0) {
                try {
                    header.put("wantedDate", java.sql.Date.valueOf(text(request, "wantedDate")));
                } catch (IllegalArgumentException e) {
                    errors.add("Wanted date is not a date (yyyy-MM-dd).");
                }
            }
            SopRules rules = new SopRules("SalesOrderHeader", delegator);
            rules.setCustomerCode(customerCode);
            rules.setDivisionCode(header.getString("divisionCode"));
            FeedBackMessage poMessage = rules.getPoNumberOk(header.getString("poNumber"));
            if (poMessage != null && poMessage.getMessageType() == FeedBackMessage.ERROR) {
                errors.add("PO number " + header.getString("poNumber") + ": " + com.fenvovex.util.LocalizationUtils.getLocalizationUtils(delegator).getMessage(poMessage.getMessageKey(), poMessage.getArgZero()));
            } else if (poMessage != null) {
                info = "PO number " + header.getString("poNumber") + " may be in use on another order.";
            }
        }
        if (errors.isEmpty()) {
            SalesOrderHeaderValue header = sopPage.getHeader();
            header.put("orderCode", SalesOrderUtil.getNextSalesOrderNumber(header.getString("divisionCode"),
                    header.getString("orderType"), delegator));
            header.put("salesOrderHeaderId", delegator.getNextSeqIdLong("SalesOrderHeader"));
            header.put("taxFlag", header.getDefaultTaxFlag());
            header.create();
            sopPage.setCurrentValue(header);
            haveOrder = true;
            info = (info == null ? "" : info + " ") + "Order " + header.getString("orderCode") + " started.";
        }
    } else if (action.equals("lookup")) {
        String orderCode = text(request, "orderCode").toUpperCase();
        if (orderCode.length() > 0 && orderCode.matches("[0-9]+")) {
            orderCode = SalesOrderUtil.getFmtSalesOrderNumber(orderCode);
        }
        sopPage.lookupOrder(text(request, "divisionCode").toUpperCase(), orderCode);
        if ("true".equals(sopPage.get("multiOrder"))) {
            errors.add("Order " + orderCode + " is in more than one division; enter the division.");
        } else if (!"true".equals(sopPage.get("foundOrder"))) {
            errors.add("Order " + orderCode + " not found.");
        } else {
            sopPage.setLineItems(new LinkedList(sopPage.getLineItems()));
            sopPage.setCurrentValue(sopPage.getHeader());
            haveOrder = true;
        }
    } else if (action.equals("saveHeader")) {
        SalesOrderHeaderValue header = sopPage.getHeader();
        String[] texts = {"poNumber", "jobCode", "salesmanCode", "shipViaCode", "termsCode"};
        for (int i = 0; i < texts.length; i++) {
            if (request.getParameter(texts[i]) != null) {
                header.set(texts[i], text(request, texts[i]));
            }
        }
        if (text(request, "wantedDate").length() > 0) {
            try {
                header.set("wantedDate", java.sql.Date.valueOf(text(request, "wantedDate")));
            } catch (IllegalArgumentException e) {
                errors.add("Wanted date is not a date (yyyy-MM-dd).");
            }
        }
        Double freight = number(request.getParameter("freightAmount"), errors, "Freight");
        if (freight != null) {
            header.set("freightAmount", freight);
        }
        if (errors.isEmpty()) {
            header.store();
            info = "Header saved.";
        }
    } else if (action.equals("addLine")) {
        SalesOrderHeaderValue header = sopPage.getHeader();
        String lineType = text(request, "lineType").equals("d") ? "d" : text(request, "lineType").toUpperCase();
        Double quantity = number(request.getParameter("quantity"), errors, "Quantity");
        Double backOrdered = number(request.getParameter("backOrdered"), errors, "Back ordered");
        Double unitPrice = number(request.getParameter("unitPrice"), errors, "Price");
        double shipped = (quantity == null) ? 0 : quantity.doubleValue();
        double bo = (backOrdered == null) ? 0 : backOrdered.doubleValue();
        String itemCode = text(request, "itemCode").toUpperCase();
        String warehouseCode = text(request, "warehouseCode").toUpperCase();
        if (!lineType.matches("[SDNdCM]")) {
            errors.add("Line type must be S, D, N, d, C or M.");
        }
        if (errors.isEmpty()) {
            sopPage.newLineItem(lineType);
            SalesOrderDetailValue detail = sopPage.getNewDetail();
            try {
                if (bo != 0 && !"true".equals(sopPage.get("editQuantityBackOrdered"))) {
                    errors.add("No back orders on this line.");
                }
                if (lineType.matches("[SD]")) {
                    if (warehouseCode.length() > 0) {
                        detail.set("warehouseCode", warehouseCode);
                    }
                    detail.set("itemCode", itemCode);
                    SopRules rules = new SopRules("SalesOrderDetail", delegator);
                    rules.setDetail(detail);
                    if (itemCode.length() == 0 || rules.getItemCodeOk(itemCode) != null) {
                        errors.add("Item " + itemCode + " not found.");
                    } else if (detail.getWarehouseItem() == null) {
                        errors.add("Item " + itemCode + " is not stocked in warehouse " + detail.getString("warehouseCode") + ".");
                    } else if (lineType.equals("S") && detail.getItem().getHasCore() && delegator.findByPrimaryKey("WarehouseItem",
                            org.ofbiz.base.util.UtilMisc.toMap("itemCode", detail.getItem().getCore().getString("itemCode"),
                            "warehouseCode", detail.getString("warehouseCode"))) == null) {
                        errors.add("The core of item " + itemCode + " is not stocked in warehouse " + detail.getString("warehouseCode") + ".");
                    } else if (detail.getItem().getString("status") != null && detail.getItem().getString("status").matches("[LID]")
                            && !"Y".equals(request.getParameter("itemStatusOk"))) {
                        errors.add("Item " + itemCode + " has status " + detail.getItem().getString("status")
                                + "; select a different item, or tick \"take the item anyway\".");
                    } else if (shipped < 0 || bo < 0 || shipped + bo <= 0) {
                        errors.add("Enter the quantity.");
                    }
                } else if (lineType.matches("[Nd]")) {
                    detail.set("itemCode", itemCode);
                    detail.set("itemDescription", text(request, "itemDescription"));
                    String mc = text(request, "merchandiseClassCode").toUpperCase();
                    if (mc.length() > 0) {
                        detail.set("merchandiseClassCode", mc);
                    }
                    if (MerchandiseClass.getMerchandiseClassSmart(detail.getString("merchandiseClassCode"),
                            detail.getString("warehouseCode"), delegator) == null) {
                        errors.add("Merchandise class " + detail.getString("merchandiseClassCode") + " not found.");
                    }
                    if (shipped < 0 || bo < 0 || shipped + bo <= 0) {
                        errors.add("Enter the quantity.");
                    }
                    if (unitPrice == null) {
                        errors.add("Enter the price.");
                    }
                } else if (lineType.equals("C")) {
                    detail.set("itemDescription", text(request, "itemDescription"));
                } else {
                    String mc = text(request, "merchandiseClassCode").toUpperCase();
                    if (mc.length() > 0) {
                        detail.set("itemCode", mc);
                    }
                    MerchandiseClassValue mcv = MerchandiseClass.getMerchandiseClassSmart(detail.getString("itemCode"),
                            detail.getString("warehouseCode"), delegator);
                    if (mcv == null) {
                        errors.add("Misc charge class " + detail.getString("itemCode") + " not found.");
                    } else {
                        detail.set("merchandiseClassCode", detail.getString("itemCode"));
                        if (mc.length() > 0) {
                            detail.set("itemDescription", mcv.get("description"));
                        }
                    }
                    if (text(request, "itemDescription").length() > 0) {
                        detail.set("itemDescription", text(request, "itemDescription"));
                    }
                    if (unitPrice == null) {
                        errors.add("Enter the charge amount.");
                    }
                }
                if (errors.isEmpty()) {
                    if (lineType.matches("[SDNd]")) {
                        detail.set("quantityShipped", new Double(shipped));
                        detail.set("quantityBackOrdered", new Double(bo));
                        detail.set("quantityDue", new Double(shipped + bo));
                        detail.set("quantityOrdered", new Double(shipped + bo));
                    } else if (lineType.equals("M")) {
                        detail.set("quantityShipped", new Double(1));
                        detail.set("quantityDue", new Double(1));
                        detail.set("quantityOrdered", new Double(1));
                        detail.set("quantityBackOrdered", new Double(0));
                        detail.set("pricingConversion", new Double(1));
                        detail.set("sellingConversion", new Double(1));
                        detail.set("unitPrice", unitPrice);
                        detail.set("lineValue", unitPrice);
                    }
                    if (lineType.matches("[SD]")) {
                        detail.copyItemInfo();
                        price(detail, header, unitPrice);
                        if (detail.getNoPricing() && unitPrice == null) {
                            errors.add("No price for item " + itemCode + "; enter the price.");
                        }
                    } else if (lineType.matches("[Nd]")) {
                        detail.set("unitPrice", unitPrice);
                        detail.setPricingValues();
                        detail.setUnitCost();
                    }
                }
                if (errors.isEmpty()) {
                    if (lineType.equals("S") && bo > 0 || lineType.equals("D")) {
                        detail.set("poRequestFlag", "Y");
                    }
                    detail.doUpdate();
                    if (lineType.equals("S") && bo > 0 || lineType.equals("D")) {
                        sopPage.addPoRequest();
                    }
                    sopPage.clearNewDetail();
                    sopPage.setPriceClassCode(header.getCustomer().getString("priceClassCode"));
                    header.calculateFigures(true);
                    header.set("orderValue", header.getCalculatedOrderValue());
                    header.store();
                    info = "Line " + detail.get("lineNumber") + " added.";
                    if (lineType.equals("S") && detail.getItem().getStringBlankIfNull("supersedeItemCode").length() > 0) {
                        info = info + " Item " + itemCode + " is superseded by " + detail.getItem().getString("supersedeItemCode") + ".";
                    }
                }
            } finally {
                if (sopPage.getNewDetail() != null) {
                    sopPage.put("mode", sopPage.get("lineItemNewMode"));
                    sopPage.cancelEditLine();
                    sopPage.put("mode", sopPage.get("headerMode"));
                }
            }
        }
    } else if (action.equals("editLine")) {
        if (line(sopPage, text(request, "lineNumber")) == null) {
            errors.add("Line " + text(request, "lineNumber") + " not found.");
        } else {
            sopPage.setEditLineNumber(text(request, "lineNumber"));
            sopPage.put("editLineNumber", text(request, "lineNumber"));
            sopPage.put("mode", sopPage.get("lineItemEditMode"));
        }
    } else if (action.equals("updateLine")) {
        sopPage.put("editLineNumber", sopPage.getEditLineNumber());
        SalesOrderDetailValue detail = sopPage.getEditLine();
        SalesOrderHeaderValue header = sopPage.getHeader();
        Double quantity = number(request.getParameter("quantity"), errors, "Quantity");
        Double backOrdered = number(request.getParameter("backOrdered"), errors, "Back ordered");
        Double unitPrice = number(request.getParameter("unitPrice"), errors, "Price");
        if (backOrdered != null && backOrdered.doubleValue() != detail.getAsDouble("quantityBackOrdered")
                && !"true".equals(sopPage.get("editQuantityBackOrdered"))) {
            errors.add("No back orders on this line.");
        }
        if (errors.isEmpty()) {
            String lineType = detail.getString("lineType");
            if (request.getParameter("itemDescription") != null) {
                detail.set("itemDescription", text(request, "itemDescription"));
            }
            if (lineType.matches("[SDN]") && backOrdered != null) {
                detail.set("quantityBackOrdered", header.getCustomer().getAcceptBackOrders() ? backOrdered : new Double(0));
            }
            if (lineType.matches("[SDN]") && quantity != null) {
                detail.set("quantityShipped", quantity);
            }
            if (lineType.matches("[SDN]")) {
                detail.set("quantityDue", new Double(detail.getAsDouble("quantityShipped") + detail.getAsDouble("quantityBackOrdered")));
                detail.set("quantityOrdered", detail.get("quantityDue"));
            }
            if (lineType.matches("[SD]")) {
                boolean typed = unitPrice != null && unitPrice.doubleValue() != detail.getAsDouble("unitPrice");
                price(detail, header, typed ? unitPrice : null);
            } else if (lineType.equals("N") && unitPrice != null) {
                detail.set("unitPrice", unitPrice);
                detail.setPricingValues();
            } else if (lineType.equals("M") && unitPrice != null) {
                detail.set("unitPrice", unitPrice);
                detail.set("lineValue", unitPrice);
            }
            detail.doUpdate();
            header.calculateFigures();
                    header.set("orderValue", header.getCalculatedOrderValue());
            header.store();
            sopPage.put("mode", sopPage.get("headerMode"));
            info = "Line " + detail.get("lineNumber") + " changed.";
        }
    } else if (action.equals("cancelEdit")) {
        sopPage.put("editLineNumber", sopPage.getEditLineNumber());
        sopPage.cancelEditLine();
        sopPage.put("mode", sopPage.get("headerMode"));
    } else if (action.equals("deleteLine")) {
        SalesOrderDetailValue detail = line(sopPage, text(request, "lineNumber"));
        if (detail == null) {
            errors.add("Line " + text(request, "lineNumber") + " not found.");
        } else {
            sopPage.deleteLine(sopPage.getLineItems().indexOf(detail));
            sopPage.getHeader().calculateFigures();
            sopPage.getHeader().set("orderValue", sopPage.getHeader().getCalculatedOrderValue());
            sopPage.getHeader().store();
            info = "Line " + text(request, "lineNumber") + " deleted.";
        }
    } else if (action.equals("deleteOrder")) {
        SalesOrderHeaderValue header = sopPage.getHeader();
        if (!sopPage.getCancelPermission()) {
            errors.add("You may not delete order " + header.getString("orderCode") + ".");
        } else {
            header.doDelete(sopPage.getOperator());
            info = "Order " + header.getString("divisionCode") + "-" + header.getString("orderCode") + " deleted.";
            session.removeAttribute("sopPage");
            haveOrder = false;
        }
    } else if (action.equals("serialLot")) {
        SalesOrderDetailValue detail = line(sopPage, text(request, "lineNumber"));
        if (detail == null) {
            errors.add("Line " + text(request, "lineNumber") + " not found.");
        } else if (!sopPage.getDoSerialLot() || !detail.getIsSerialOrLotItem()) {
            errors.add("Line " + text(request, "lineNumber") + " takes no serial or lot numbers.");
        } else {
            boolean lot = detail.getItem().getIsLotItem();
            List numbers = new ArrayList();
            String typed = request.getParameter("serialNumbers");
            String[] rows = (typed == null) ? new String[0] : typed.split("[\r\n]+");
            for (int i = 0; i < rows.length; i++) {
                String[] parts = rows[i].trim().split("\\s+");
                if (parts[0].length() == 0) {
                    continue;
                }
                Double quantity = new Double(1);
                if (parts.length > 1) {
                    quantity = number(parts[1], errors, "Quantity of " + parts[0]);
                }
                java.util.Map element = new java.util.HashMap();
                element.put("serialNumber", parts[0]);
                element.put("quantity", quantity);
                element.put("originalRecord", delegator.findByPrimaryKey("WarehouseSerialNumber",
                        org.ofbiz.base.util.UtilMisc.toMap("itemCode", detail.getString("itemCode"),
                        "warehouseCode", detail.getString("warehouseCode"), "serialNumber", parts[0])));
                numbers.add(element);
            }
            if (errors.isEmpty()) {
                if (lot) {
                    detail.setTempLotNumbers(numbers);
                } else {
                    detail.setTempSerialNumbers(numbers);
                }
                detail.doUpdate();
                info = "Line " + text(request, "lineNumber") + ": " + numbers.size() + (lot ? " lot" : " serial")
                        + " numbers, unassigned quantity " + detail.getUnassignedSerialLotQuantity() + ".";
            }
        }
    } else if (action.equals("shipTo")) {
        SalesOrderHeaderValue header = sopPage.getHeader();
        String shipToCode = text(request, "shipToCode").toUpperCase();
        if (shipToCode.equals("MN**")) {
            if (!header.getIsOrderManualShipTo()) {
                header.switchToManualShipTo();
            }
            GenericValue manual = header.getManualShipTo();
            String[] fields = {"address1", "address2", "address3", "city", "state", "zip", "phone"};
            for (int i = 0; i < fields.length; i++) {
                if (request.getParameter(fields[i]) != null) {
                    manual.set(fields[i], text(request, fields[i]));
                }
            }
            manual.store();
            header.clearShipToAddress();
            header.store();
            info = "Manual ship-to saved.";
        } else if (!shipToCode.equals("SM**") && delegator.findByPrimaryKey("ShipTo", org.ofbiz.base.util.UtilMisc.toMap(
                "customerCode", header.getString("customerCode"), "shipToCode", shipToCode)) == null) {
            errors.add("Ship-to " + shipToCode + " not found for customer " + header.getString("customerCode") + ".");
        } else {
            if (header.getIsOrderManualShipTo()) {
                header.deleteManualShipTo();
            }
            header.set("shipToCode", shipToCode);
            header.copyTaxAuthority();
            header.clearShipToAddress();
            header.calculateFigures();
            header.set("orderValue", header.getCalculatedOrderValue());
            header.store();
            info = "Ship-to " + shipToCode + " set.";
        }
    } else if (action.equals("instructions")) {
        SalesOrderHeaderValue header = sopPage.getHeader();
        header.getSpecialInstructions();
        String typed = request.getParameter("specialInstructions");
        header.setSpecialInstructions(typed == null ? "" : typed.trim());
        header.store();
        info = "Special instructions saved.";
    } else if (action.equals("print")) {
        SalesOrderHeaderValue header = sopPage.getHeader();
        if (!sopPage.getShowPrintButton()) {
            errors.add("Order " + header.getString("orderCode") + " is not printed from here.");
        } else {
            sopPage.exitOrder();
            String printerCode = text(request, "printerCode");
            String document;
            boolean reprint;
            if (sopPage.getCanPrintShipper()) {
                document = OrderPrintPage.SHIPPER;
                reprint = sopPage.getShipperIsReprint();
                sopPage.setShipperPrinter(printerCode);
            } else if (header.getIsCashSale()) {
                document = OrderPrintPage.CASHSALE;
                reprint = sopPage.getCashSaleIsReprint();
                sopPage.setInvoicePrinter(printerCode);
            } else {
                document = OrderPrintPage.INVOICE;
                reprint = sopPage.getInvoiceIsReprint();
                sopPage.setInvoicePrinter(printerCode);
            }
            OrderPrintPage orderPrint = new OrderPrintPage();
            orderPrint.setDelegator(delegator);
            orderPrint.setSessionInfo(sessionInfo);
            orderPrint.setDocumentOption(document);
            orderPrint.setReprintOption(reprint ? "Y" : "N");
            orderPrint.setInvoiceDate("");
            orderPrint.setPrinterCode(printerCode.length() == 0 ? null : printerCode);
            List headers = new ArrayList();
            headers.add(header);
            orderPrint.theList(headers);
            try {
                if (header.getString("status").equals("H")) {
                    throw new IllegalStateException("the order is on credit hold");
                }
                orderPrint.setHeader(header);
                orderPrint.setPrintMultiPage();
                orderPrint.processAndPrintOrder(printerCode.length() == 0);
                session.setAttribute("sopOrderPrint", orderPrint);
                info = "Order " + header.getString("divisionCode") + "-" + header.getString("orderCode") + " printed ("
                        + (document.equals(OrderPrintPage.SHIPPER) ? "shipping paper" : "invoice") + "), status "
                        + header.getString("status") + ".";
                printedDocument = request.getContextPath() + "/rpt/sopOrderPrint.pdf";
                %><%@ include file="/WEB-INF/jspf/sendcopies.jspf" %><%
            } catch (Exception e) {
                errors.add("Order " + header.getString("orderCode") + " not printed: " + e.getMessage());
            }
            session.removeAttribute("sopPage");
            haveOrder = false;
        }
    } else if (action.equals("exit") || action.equals("leave")) {
        SalesOrderHeaderValue header = sopPage.getHeader();
        if (action.equals("exit")) {
            sopPage.exitOrder();
            info = "Order " + header.getString("divisionCode") + "-" + header.getString("orderCode") + " saved, status "
                    + header.getString("status") + ", value " + header.get("orderValue") + ".";
        } else {
            sopPage.freeDirtyOrder();
            info = "Order " + header.getString("divisionCode") + "-" + header.getString("orderCode") + " released.";
        }
        session.removeAttribute("sopPage");
        haveOrder = false;
    }
%><%@ include file="/WEB-INF/jspf/header.jspf" %>
<h1><%= h(pageTitle) %></h1>
<p><a href="<%= h(request.getContextPath()) %>/menu.jsp">Menu</a></p>
<% for (int i = 0; i < errors.size(); i++) { %><p class="error"><%= h(errors.get(i)) %></p><% } %>
<% if (info != null) { %><p class="info" id="info"><%= h(info) %></p><% } %>
<% if (printedDocument != null) { %><p><a id="printed" href="<%= h(printedDocument) %>">Printed document (PDF)</a></p><% } %>
<% for (int i = 0; i < sendCopies.size(); i++) { String[] copy = (String[]) sendCopies.get(i); %>
<p class="sendCopy"><a href="<%= h(request.getContextPath() + copy[2]) %>">Send order <%= h(copy[1]) %> by <%= h(copy[0]) %></a></p>
<% } %>
<%
    if (!haveOrder) {
        if (!maintenance) {
%>
<h2>New order</h2>
<form method="post" action="sop.jsp">
  <input type="hidden" name="action" value="new">
  <table class="form">
    <tr><td>Division</td><td><input type="text" name="divisionCode" value="<%= h(sessionInfo.getOperator().getString("divisionCode")) %>"></td></tr>
    <tr><td>Customer</td><td><input type="text" name="customerCode"></td></tr>
    <tr><td>Warehouse</td><td><input type="text" name="warehouseCode" value="<%= h(sessionInfo.getOperator().getString("warehouseCode")) %>"></td></tr>
    <tr><td>Order type (O order, C credit memo, D debit memo, $ cash sale, Q quote, B billing)</td><td><input type="text" name="orderType" size="2"></td></tr>
    <tr><td>Order date</td><td><input type="text" name="orderDate"></td></tr>
    <tr><td>Wanted date</td><td><input type="text" name="wantedDate"></td></tr>
    <tr><td>PO number</td><td><input type="text" name="poNumber"></td></tr>
    <tr><td>Job</td><td><input type="text" name="jobCode"></td></tr>
    <tr><td></td><td><input type="submit" value="Start order"></td></tr>
  </table>
</form>
<%      } %>
<h2>Find an order</h2>
<form method="post" action="sop.jsp">
  <input type="hidden" name="action" value="lookup">
  Division <input type="text" name="divisionCode" size="4">
  Order <input type="text" name="orderCode"> <input type="submit" value="Find">
</form>
<%
    } else {
        SalesOrderHeaderValue header = sopPage.getHeader();
        CustomerValue customer = header.getCustomer();
        boolean editing = sopPage.get("mode") != null && sopPage.get("mode").equals(sopPage.get("lineItemEditMode"));
%>
<h2>Order <span id="orderCode"><%= h(header.getString("orderCode")) %></span>
 division <%= h(header.getString("divisionCode")) %>, type <%= h(header.getString("orderType")) %>,
 status <span id="status"><%= h(header.getString("status")) %></span></h2>
<p>Customer <%= h(header.getString("customerCode")) %> <%= h(customer == null ? "" : customer.getString("name1")) %>
 | Warehouse <%= h(header.getString("warehouseCode")) %> | Order date <%= h(header.get("orderDate")) %></p>
<form method="post" action="sop.jsp">
  <input type="hidden" name="action" value="saveHeader">
  <table class="form">
    <tr><td>PO number</td><td><input type="text" name="poNumber" value="<%= h(header.get("poNumber")) %>"></td>
        <td>Job</td><td><input type="text" name="jobCode" value="<%= h(header.get("jobCode")) %>"></td></tr>
    <tr><td>Wanted date</td><td><input type="text" name="wantedDate" value="<%= h(header.get("wantedDate")) %>"></td>
        <td>Salesman</td><td><input type="text" name="salesmanCode" value="<%= h(header.get("salesmanCode")) %>"></td></tr>
    <tr><td>Ship via</td><td><input type="text" name="shipViaCode" value="<%= h(header.get("shipViaCode")) %>"></td>
        <td>Terms</td><td><input type="text" name="termsCode" value="<%= h(header.get("termsCode")) %>"></td></tr>
    <tr><td>Freight</td><td><input type="text" name="freightAmount" value="<%= h(header.get("freightAmount")) %>"></td>
        <td></td><td><input type="submit" value="Save header"></td></tr>
  </table>
</form>
<h3>Lines</h3>
<table id="lines" border="1" cellspacing="0" cellpadding="3">
<tr><th>Line</th><th>Type</th><th>Item</th><th>Description</th><th>Warehouse</th><th>Quantity</th><th>Back ordered</th><th>Price</th><th>Value</th><th></th></tr>
<%
        List lines = sopPage.getLineItems();
        for (int i = 0; i < lines.size(); i++) {
            SalesOrderDetailValue d = (SalesOrderDetailValue) lines.get(i);
            String ln = String.valueOf((long) d.getAsDouble("lineNumber"));
            boolean thisEdit = editing && ln.equals(sopPage.getEditLineNumber());
            if (thisEdit) {
%><tr><td><%= ln %></td><td><%= h(d.get("lineType")) %></td><td><%= h(d.get("itemCode")) %></td>
<td><form method="post" action="sop.jsp"><input type="hidden" name="action" value="updateLine">
<input type="text" name="itemDescription" value="<%= h(d.get("itemDescription")) %>"></td>
<td><%= h(d.get("warehouseCode")) %></td>
<td><input type="text" name="quantity" size="6" value="<%= h(d.get("quantityShipped")) %>"></td>
<td><input type="text" name="backOrdered" size="6" value="<%= h(d.get("quantityBackOrdered")) %>"></td>
<td><input type="text" name="unitPrice" size="8" value="<%= h(d.get("unitPrice")) %>"></td>
<td><%= h(d.get("lineValue")) %></td>
<td><input type="submit" value="Change"></form> <a href="sop.jsp?action=cancelEdit">Cancel</a></td></tr>
<%          } else { %><tr><td><%= ln %></td><td><%= h(d.get("lineType")) %></td><td><%= h(d.get("itemCode")) %></td>
<td><%= h(d.get("itemDescription")) %></td><td><%= h(d.get("warehouseCode")) %></td>
<td><%= h(d.get("quantityShipped")) %></td><td><%= h(d.get("quantityBackOrdered")) %></td>
<td class="price"><%= h(d.get("unitPrice")) %></td><td><%= h(d.get("lineValue")) %></td>
<td><a href="sop.jsp?action=editLine&amp;lineNumber=<%= ln %>">Edit</a>
 <a href="sop.jsp?action=deleteLine&amp;lineNumber=<%= ln %>">Delete</a></td></tr>
<%          }
        } %>
</table>
<p>Order value: <span id="orderValue"><%= h(header.get("orderValue")) %></span></p>
<%
        if (sopPage.getDoSerialLot()) {
            for (int i = 0; i < lines.size(); i++) {
                SalesOrderDetailValue d = (SalesOrderDetailValue) lines.get(i);
                if (!d.getString("lineType").equals("S") || !d.getIsSerialOrLotItem()) {
                    continue;
                }
                String ln = String.valueOf((long) d.getAsDouble("lineNumber"));
                StringBuilder assigned = new StringBuilder();
                List serials = d.getSerialLotList();
                for (int j = 0; j < serials.size(); j++) {
                    GenericValue sn = (GenericValue) serials.get(j);
                    assigned.append(sn.getString("serialNumber")).append(' ').append(sn.get("quantity")).append('\n');
                }
%><h3>Serial / lot numbers, line <%= ln %> (<%= h(d.get("itemCode")) %>)</h3>
<form method="post" action="sop.jsp">
  <input type="hidden" name="action" value="serialLot">
  <input type="hidden" name="lineNumber" value="<%= ln %>">
  <p>Unassigned quantity: <span id="unassigned<%= ln %>"><%= h(d.getUnassignedSerialLotQuantity()) %></span></p>
  <textarea name="serialNumbers" rows="4" cols="40"><%= h(assigned.toString()) %></textarea>
  <input type="submit" value="Save numbers">
</form>
<%
            }
        }
        com.fenvovex.util.Address shipToAddress = header.getShipToAddress();
        GenericValue manualShipTo = header.getIsOrderManualShipTo() ? header.getManualShipTo() : null;
        List shipTos = delegator.findByAnd("ShipTo", org.ofbiz.base.util.UtilMisc.toMap("customerCode",
                header.getString("customerCode")), org.ofbiz.base.util.UtilMisc.toList("shipToCode"));
        String currentShipTo = header.getString("shipToCode");
%>
<h3>Ship to</h3>
<p>Now: <span id="shipToCode"><%= h(currentShipTo) %></span> <%= h(shipToAddress == null ? "" : shipToAddress.getAddress1()) %>
 <%= h(shipToAddress == null ? "" : shipToAddress.getCity()) %></p>
<form method="post" action="sop.jsp">
  <input type="hidden" name="action" value="shipTo">
  <select name="shipToCode">
    <option value="SM**"<%= "SM**".equals(currentShipTo) ? " selected" : "" %>>SM** the customer's address</option>
<%      for (int i = 0; i < shipTos.size(); i++) {
            GenericValue st = (GenericValue) shipTos.get(i); %>
    <option value="<%= h(st.getString("shipToCode")) %>"<%= st.getString("shipToCode").equals(currentShipTo) ? " selected" : "" %>><%= h(st.getString("shipToCode")) %> <%= h(st.getString("address1")) %> <%= h(st.getString("city")) %></option>
<%      } %>
    <option value="MN**"<%= "MN**".equals(currentShipTo) ? " selected" : "" %>>MN** manual ship-to (below)</option>
  </select>
  <table class="form">
    <tr><td>Address</td><td><input type="text" name="address1" value="<%= h(shipToAddress == null ? "" : shipToAddress.getAddress1()) %>"></td></tr>
    <tr><td></td><td><input type="text" name="address2" value="<%= h(manualShipTo != null ? manualShipTo.getString("address2") : shipToAddress == null ? "" : shipToAddress.getAddress2()) %>"></td></tr>
    <tr><td></td><td><input type="text" name="address3" value="<%= h(manualShipTo != null ? manualShipTo.getString("address3") : shipToAddress == null ? "" : shipToAddress.getAddress3()) %>"></td></tr>
    <tr><td>City, state, zip</td><td><input type="text" name="city" value="<%= h(shipToAddress == null ? "" : shipToAddress.getCity()) %>">
      <input type="text" name="state" size="4" value="<%= h(shipToAddress == null ? "" : shipToAddress.getState()) %>">
      <input type="text" name="zip" size="10" value="<%= h(shipToAddress == null ? "" : shipToAddress.getZip()) %>"></td></tr>
    <tr><td>Phone</td><td><input type="text" name="phone"></td></tr>
    <tr><td></td><td><input type="submit" value="Set ship-to"></td></tr>
  </table>
</form>
<h3>Special instructions</h3>
<form method="post" action="sop.jsp">
  <input type="hidden" name="action" value="instructions">
  <textarea name="specialInstructions" rows="3" cols="60"><%= h(header.getSpecialInstructions()) %></textarea>
  <input type="submit" value="Save instructions">
</form>
<%      if (sopPage.getShowPrintButton()) {
            String printer = sopPage.getCanPrintShipper() ? sopPage.getShipperPrinter() : sopPage.getInvoicePrinter();
            if (printer.length() == 0) {
                try {
                    printer = sopPage.getCanPrintShipper() ? sopPage.getDefaultShipperPrinter() : sopPage.getDefaultInvoicePrinter();
                } catch (IllegalStateException e) {
                    printer = "";
                }
            } %>
<h3>Print</h3>
<form method="post" action="sop.jsp">
  <input type="hidden" name="action" value="print">
  Printer (blank: report queue only) <input type="text" name="printerCode" value="<%= h(printer) %>">
  <input type="submit" value="<%= sopPage.getCanPrintShipper() ? "Save order, print shipping paper" : "Save order, print invoice" %>">
</form>
<%      } %>
<h3>Add a line</h3>
<form method="post" action="sop.jsp">
  <input type="hidden" name="action" value="addLine">
  <table class="form">
    <tr><td>Type</td><td><select name="lineType"><option value="S">S stock item</option><option value="D">D drop-ship stock item</option><option value="N">N non-stock item</option>
      <option value="d">d drop-ship non-stock item</option><option value="C">C comment</option><option value="M">M misc charge</option></select></td></tr>
    <tr><td>Item</td><td><input type="text" name="itemCode">
      <label><input type="checkbox" name="itemStatusOk" value="Y"> take the item anyway when its status is L, I or D</label></td></tr>
    <tr><td>Warehouse</td><td><input type="text" name="warehouseCode" value="<%= h(header.get("warehouseCode")) %>"></td></tr>
    <tr><td>Quantity shipped</td><td><input type="text" name="quantity"></td></tr>
    <tr><td>Quantity back ordered</td><td><input type="text" name="backOrdered"></td></tr>
    <tr><td>Price (blank: the customer's price)</td><td><input type="text" name="unitPrice"></td></tr>
    <tr><td>Merchandise class (non-stock, misc charge; blank: the company default)</td><td><input type="text" name="merchandiseClassCode"></td></tr>
    <tr><td>Description (comment, non-stock, misc charge)</td><td><input type="text" name="itemDescription" size="40"></td></tr>
    <tr><td></td><td><input type="submit" value="Add line"></td></tr>
  </table>
</form>
<form method="post" action="sop.jsp">
  <button type="submit" name="action" value="exit">Save order and exit</button>
  <button type="submit" name="action" value="leave">Exit, leave the order as it is</button>
<%      if (maintenance) { %>  <button type="submit" name="action" value="deleteOrder">Delete the whole order</button>
<%      } %></form>
<%
    }
%>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
