<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="true"
    import="java.util.*,
            org.ofbiz.base.util.UtilMisc,
            org.ofbiz.entity.GenericDelegator,
            org.ofbiz.entity.GenericValue,
            org.ofbiz.entity.condition.EntityConditionList,
            org.ofbiz.entity.condition.EntityJoinOperator,
            com.fenvovex.page.fm.ItemPriceBuildPage,
            com.fenvovex.util.DatabaseUtil,
            com.fenvovex.util.SessionInfo" %><%--
  Item price build (sbcitp): fm.ItemPriceBuildPage. For the items chosen by item number,
  merchandise class and vendor, the chosen build source gives the "to" record the source value
  changed by a percent, then an amount, rounded to the decimal places, with the last digits set:
  price class from price class or from a warehouse cost; warehouse cost from a price class, another
  warehouse cost or the item vendor cost; item vendor cost from a price class, a warehouse cost or
  itself (every item's cost of the to vendor, or of the item's own vendor, whatever items are chosen);
  contract prices from contract prices (Build for a to customer and/or to item, Update in place,
  Copy to another customer); quantity breaks from another item's breaks or from a price class.
  Build makes only missing records, Update changes only existing ones, Both does both.
--%><%
    String pageTitle = "Item Price Build";
    SessionInfo sessionInfo = (SessionInfo) session.getAttribute("sessionInfo");
    if (sessionInfo == null || sessionInfo.getOperator() == null) {
        response.sendRedirect(request.getContextPath() + "/login.jsp");
        return;
    }
    GenericDelegator delegator = (GenericDelegator) application.getAttribute("delegator");
%><jsp:useBean id="itemPriceBuild" class="com.fenvovex.page.fm.ItemPriceBuildPage" scope="session"><% itemPriceBuild.setDelegator(delegator); %></jsp:useBean><%
    itemPriceBuild.setSessionInfo(sessionInfo);
    itemPriceBuild.saveArgs(request);
    DatabaseUtil du = DatabaseUtil.getDatabaseUtil(delegator);

    String[][] itemFields = {{"itemCode", "Item number"}, {"merchandiseClassCode", "Merchandise class"}, {"vendorCode", "Vendor"}};
    String[][] sources = {
        {"priceClassFromPriceClass", "Price class from price class"},
        {"priceClassFromCost", "Price class from item cost"},
        {"costFromPriceClass", "Item cost from price class"},
        {"costFromItemCost", "Item cost from item cost"},
        {"costFromItemVendor", "Item cost from item vendor"},
        {"itemVendorFromPriceClass", "Item vendor from price class"},
        {"itemVendorFromItemCost", "Item vendor from item cost"},
        {"itemVendorFromItemVendor", "Item vendor from item vendor (every item of the to vendor)"},
        {"contractPriceFromContractPrice", "Contract price from contract price"},
        {"quantityBreakFromQuantityBreak", "Quantity break from quantity break"},
        {"quantityBreakFromPriceClass", "Quantity break from price class"}};
    String[][] costMethods = {{"A", "Average"}, {"L", "Last"}, {"S", "Standard"}, {"C", "Core"}};
    String buildSource = request.getParameter("buildSource");
    boolean knownSource = false;
    for (int i = 0; i < sources.length; i++) {
        knownSource = knownSource || sources[i][0].equals(buildSource);
    }
    if (!knownSource) {
        buildSource = "priceClassFromPriceClass";
    }
    String[] textFields = {"fromPriceClassCode", "toPriceClassCode", "fromWarehouseCode", "toWarehouseCode", "fromVendorCode", "toVendorCode",
            "startingPosition", "fromCustomerCode", "toCustomerCode", "fromItemCode", "toItemCode", "level"};
    Map args = new HashMap();
    for (int i = 0; i < textFields.length; i++) {
        String value = request.getParameter(textFields[i]);
        args.put(textFields[i], value == null ? "" : value.trim());
    }
    String fromPriceClass = (String) args.get("fromPriceClassCode");
    String toPriceClass = (String) args.get("toPriceClassCode");
    String fromWarehouse = (String) args.get("fromWarehouseCode");
    String toWarehouse = (String) args.get("toWarehouseCode");
    String fromCostMethod = "A";
    String toCostMethod = "A";
    for (int i = 0; i < costMethods.length; i++) {
        if (costMethods[i][0].equals(request.getParameter("fromCostMethod"))) {
            fromCostMethod = costMethods[i][0];
        }
        if (costMethods[i][0].equals(request.getParameter("toCostMethod"))) {
            toCostMethod = costMethods[i][0];
        }
    }
    String actionMode = request.getParameter("actionMode");
    if (!"Build".equals(actionMode) && !"Update".equals(actionMode) && !("Copy".equals(actionMode) && "contractPriceFromContractPrice".equals(buildSource))) {
        actionMode = "Both";
    }
    String error = null;
    String info = null;

    if ("build".equals(request.getParameter("action"))) {
        List conditions = new ArrayList();
        for (int i = 0; i < itemFields.length; i++) {
            String value = request.getParameter(itemFields[i][0]);
            if (value != null && value.trim().length() > 0) {
                du.addToConditionString("Item", itemFields[i][0], value, conditions, false);
            }
        }
        List items = delegator.findByCondition("Item", conditions.isEmpty() ? null : new EntityConditionList(conditions, EntityJoinOperator.AND), null, Collections.singletonList("itemCode"));
        String lastDigit = request.getParameter("lastDigit");
        lastDigit = lastDigit == null ? "" : lastDigit.trim();
        Double changePercent = itemPriceBuild.getChangePercent(request, "changePercent");
        Double changeAmount = itemPriceBuild.getChangeAmount(request, "changeAmount");
        Integer roundToDecimal = itemPriceBuild.getRoundToDecimalPlaces(request, "roundToDecimal");
        Map result = null;
        String target = null;
        String what = "prices";
        if (buildSource.equals("priceClassFromPriceClass")) {
            if (fromPriceClass.length() == 0 || toPriceClass.length() == 0) {
                error = "Enter the from and the to price class.";
            } else if (fromPriceClass.equals(toPriceClass)) {
                error = "The to price class is the same as the from price class.";
            } else {
                List toPrices = new ArrayList();
                for (int i = 0; i < items.size(); i++) {
                    Object p = delegator.findByPrimaryKey("ItemPrice", UtilMisc.toMap("itemCode", ((GenericValue) items.get(i)).getString("itemCode"), "priceClassCode", toPriceClass));
                    if (p != null) {
                        toPrices.add(p);
                    }
                }
                result = itemPriceBuild.buildUpdatePriceClassFromPriceClass(items, toPrices, toPriceClass, fromPriceClass, actionMode,
                        changePercent, changeAmount, roundToDecimal, lastDigit);
                target = "Price class " + toPriceClass + ": ";
            }
        } else if (buildSource.equals("priceClassFromCost")) {
            if (fromWarehouse.length() == 0 || toPriceClass.length() == 0) {
                error = "Enter the from warehouse and the to price class.";
            } else {
                List warehouseItems = new ArrayList();
                for (int i = 0; i < items.size(); i++) {
                    GenericValue item = (GenericValue) items.get(i);
                    GenericValue w = delegator.findByPrimaryKey("WarehouseItem", UtilMisc.toMap("itemCode", item.getString("itemCode"), "warehouseCode", fromWarehouse));
                    if (w != null) {
                        // the build reads the item's core flag, and its pricing unit when the warehouse item has none
                        w.set("coreItemFlag", item.get("coreItemFlag"));
                        if (w.get("pricingUomCode") == null) {
                            w.set("pricingUomCode", item.get("pricingUomCode"));
                        }
                        warehouseItems.add(w);
                    }
                }
                result = itemPriceBuild.buildUpdatePriceClassFromCost(warehouseItems, toPriceClass, fromCostMethod, actionMode,
                        changePercent, changeAmount, roundToDecimal, lastDigit);
                target = "Price class " + toPriceClass + ": ";
            }
        } else if (buildSource.startsWith("costFrom")) {
            List costs = new ArrayList();
            for (int i = 0; i < items.size(); i++) {
                List itemCosts = delegator.findByAnd("WarehouseItem", UtilMisc.toMap("itemCode", ((GenericValue) items.get(i)).getString("itemCode")));
                for (int j = 0; j < itemCosts.size(); j++) {
                    // an update of core costs reads the item's core flag
                    ((GenericValue) itemCosts.get(j)).set("coreItemFlag", ((GenericValue) items.get(i)).get("coreItemFlag"));
                }
                costs.addAll(itemCosts);
            }
            List toCosts = new ArrayList();
            for (int i = 0; i < costs.size(); i++) {
                if (toWarehouse.equals("*") || toWarehouse.equals(((GenericValue) costs.get(i)).getString("warehouseCode"))) {
                    toCosts.add(costs.get(i));
                }
            }
            if (toWarehouse.length() == 0) {
                error = "Enter the to warehouse.";
            } else if (buildSource.equals("costFromPriceClass")) {
                if (fromPriceClass.length() == 0) {
                    error = "Enter the from price class.";
                } else {
                    result = itemPriceBuild.buildUpdateCostFromPriceClass(items, toCosts, toWarehouse, toCostMethod, fromPriceClass, actionMode,
                            changePercent, changeAmount, roundToDecimal, lastDigit);
                }
            } else if (buildSource.equals("costFromItemCost")) {
                if (fromWarehouse.length() == 0) {
                    error = "Enter the from warehouse.";
                } else if (fromWarehouse.equals(toWarehouse) && fromCostMethod.equals(toCostMethod)) {
                    error = "The to cost is the same as the from cost.";
                } else {
                    result = itemPriceBuild.buildUpdateCostFromItemCost(items, toCosts, toWarehouse, toCostMethod, fromWarehouse, fromCostMethod, actionMode,
                            changePercent, changeAmount, roundToDecimal, lastDigit);
                }
            } else {
                result = itemPriceBuild.buildUpdateCostFromItemVendor(items, toCosts, toWarehouse, toCostMethod, (String) args.get("fromVendorCode"), actionMode,
                        changePercent, changeAmount, roundToDecimal, lastDigit);
            }
            target = "Warehouse " + toWarehouse + " cost: ";
            what = "costs";
        } else if (buildSource.startsWith("itemVendorFrom")) {
            Integer startingPosition = null;
            try {
                startingPosition = new Integer((String) args.get("startingPosition"));
            } catch (NumberFormatException e) {
            }
            String toVendor = (String) args.get("toVendorCode");
            if (buildSource.equals("itemVendorFromPriceClass")) {
                if (fromPriceClass.length() == 0) {
                    error = "Enter the from price class.";
                } else {
                    result = itemPriceBuild.buildUpdateItemVendorFromPriceClass(items, items, toVendor, startingPosition, fromPriceClass, actionMode,
                            changePercent, changeAmount, roundToDecimal, lastDigit);
                }
            } else if (buildSource.equals("itemVendorFromItemVendor")) {
                result = itemPriceBuild.RecalculateVendorCost(toVendor, changePercent.doubleValue() * 100, roundToDecimal.intValue(), changeAmount.doubleValue());
                result.put("recordBuildNum", new Integer(0));
                result.put("recordUpdateNum", result.get("updateCount"));
            } else if (fromWarehouse.length() == 0) {
                error = "Enter the from warehouse.";
            } else {
                result = itemPriceBuild.buildUpdateItemVendorFromItemCost(items, items, toVendor, startingPosition, fromWarehouse, fromCostMethod, actionMode,
                        changePercent, changeAmount, roundToDecimal, lastDigit);
            }
            target = "Item vendor " + (toVendor.length() == 0 ? "(default vendor)" : toVendor) + ": ";
            what = "vendor costs";
        } else if (buildSource.equals("contractPriceFromContractPrice")) {
            String fromCustomer = (String) args.get("fromCustomerCode");
            String toCustomer = (String) args.get("toCustomerCode");
            String fromItem = (String) args.get("fromItemCode");
            String toItem = (String) args.get("toItemCode");
            List priceConditions = new ArrayList();
            if (fromCustomer.length() > 0) {
                du.addToConditionString("ContractPrice", "customerCode", fromCustomer, priceConditions, false);
            }
            if (fromItem.length() > 0) {
                du.addToConditionString("ContractPrice", "itemCode", fromItem, priceConditions, false);
            }
            List contractPrices = priceConditions.isEmpty() ? new ArrayList()
                    : delegator.findByCondition("ContractPrice", new EntityConditionList(priceConditions, EntityJoinOperator.AND), null, UtilMisc.toList("customerCode", "itemCode"));
            if (actionMode.equals("Copy")) {
                if (toCustomer.length() == 0 || contractPrices.isEmpty()) {
                    error = "Enter the to customer and a from customer or item with contract prices.";
                } else {
                    result = itemPriceBuild.buildUpdateContractPriceFromContractPrice(items, null, contractPrices, toCustomer, null, null, null,
                            Boolean.FALSE, Boolean.FALSE, actionMode, changePercent, changeAmount, roundToDecimal, lastDigit);
                }
            } else if (actionMode.equals("Update")) {
                if (contractPrices.isEmpty()) {
                    error = "Enter a from customer or item with contract prices.";
                } else {
                    result = itemPriceBuild.buildUpdateContractPriceFromContractPrice(items, null, contractPrices, fromCustomer, fromItem, null, null,
                            Boolean.FALSE, Boolean.FALSE, actionMode, changePercent, changeAmount, roundToDecimal, lastDigit);
                }
            } else {
                boolean fixedCustomer = toCustomer.length() > 0;
                boolean fixedItem = toItem.length() > 0;
                if (!fixedCustomer && !fixedItem) {
                    error = "Enter the to customer or the to item.";
                } else if ((fixedCustomer && fromCustomer.length() == 0) || (fixedItem && fromItem.length() == 0)) {
                    error = "Enter the from customer for a to customer and the from item for a to item.";
                } else {
                    List customerList = fixedCustomer ? delegator.findByAnd("Customer", UtilMisc.toMap("customerCode", toCustomer)) : new ArrayList();
                    List itemList = fixedItem ? delegator.findByAnd("Item", UtilMisc.toMap("itemCode", toItem)) : new ArrayList();
                    List itemConditions = new ArrayList();
                    String itemCode = request.getParameter("itemCode");
                    if (itemCode != null && itemCode.trim().length() > 0) {
                        du.addToConditionString("Item", "itemCode", itemCode, itemConditions, false);
                    }
                    String merchandiseClassCode = request.getParameter("merchandiseClassCode");
                    if (merchandiseClassCode != null && merchandiseClassCode.trim().length() > 0) {
                        du.addToConditionString("Item", "merchandiseClassCode", merchandiseClassCode, itemConditions, false);
                    }
                    result = itemPriceBuild.buildUpdateContractPriceFromContractPrice(itemList, customerList, null, fromCustomer, fromItem, itemConditions, null,
                            Boolean.valueOf(fixedCustomer), Boolean.valueOf(fixedItem), "Build", changePercent, changeAmount, roundToDecimal, lastDigit);
                }
            }
            target = "Contract prices: ";
        } else if (buildSource.equals("quantityBreakFromQuantityBreak")) {
            String fromItem = (String) args.get("fromItemCode");
            List fromBreaks = fromItem.length() == 0 ? new ArrayList() : delegator.findByAnd("QuantityBreak", UtilMisc.toMap("itemCode", fromItem), UtilMisc.toList("priceClassCode", "level"));
            if (fromBreaks.isEmpty()) {
                error = "Enter a from item with quantity breaks.";
            } else {
                List toItems = new ArrayList();
                for (int i = 0; i < items.size(); i++) {
                    if (!fromItem.equals(((GenericValue) items.get(i)).getString("itemCode"))) {
                        toItems.add(items.get(i));
                    }
                }
                result = itemPriceBuild.buildUpdateQuantityBreakFromQuantityBreak(toItems, fromBreaks, null, actionMode,
                        changePercent, changeAmount, roundToDecimal, lastDigit);
            }
            target = "Quantity breaks: ";
            what = "breaks";
        } else {
            Double level = null;
            try {
                level = new Double((String) args.get("level"));
            } catch (NumberFormatException e) {
            }
            if (fromPriceClass.length() == 0 || toPriceClass.length() == 0 || level == null) {
                error = "Enter the from price class, the to price class and the quantity break level.";
            } else {
                result = itemPriceBuild.buildUpdateQuantityBreakFromPriceClass(items, items, fromPriceClass, level, toPriceClass, actionMode,
                        changePercent, changeAmount, roundToDecimal, lastDigit);
            }
            target = "Quantity break level " + args.get("level") + ", price class " + toPriceClass + ": ";
            what = "breaks";
        }
        if (result != null) {
            info = target + result.get("recordBuildNum") + " " + what + " built, " + result.get("recordUpdateNum") + " " + what + " updated.";
        }
    }
%><%@ include file="/WEB-INF/jspf/header.jspf" %>
<h1><%= h(pageTitle) %></h1>
<p><a href="<%= h(request.getContextPath()) %>/menu.jsp">Menu</a></p>
<% if (error != null) { %><p class="error" id="error"><%= h(error) %></p><% } %>
<% if (info != null) { %><p class="info" id="info"><%= h(info) %></p><% } %>
<form method="post" action="itempricebuild.jsp">
  <input type="hidden" name="action" value="build">
  <table class="form">
    <tr><td>Build</td><td><select name="buildSource"><% for (int i = 0; i < sources.length; i++) { %>
      <option value="<%= sources[i][0] %>"<%= sources[i][0].equals(buildSource) ? " selected" : "" %>><%= h(sources[i][1]) %></option><% } %></select></td></tr>
    <tr><td>Item number</td><td><input type="text" name="itemCode" value="<%= h(request.getParameter("itemCode")) %>"></td></tr>
    <tr><td>Merchandise class</td><td><input type="text" name="merchandiseClassCode" value="<%= h(request.getParameter("merchandiseClassCode")) %>"></td></tr>
    <tr><td>Vendor</td><td><input type="text" name="vendorCode" value="<%= h(request.getParameter("vendorCode")) %>"></td></tr>
    <tr><td>From price class</td><td><input type="text" name="fromPriceClassCode" value="<%= h(fromPriceClass) %>"></td></tr>
    <tr><td>To price class</td><td><input type="text" name="toPriceClassCode" value="<%= h(toPriceClass) %>"></td></tr>
    <tr><td>From warehouse</td><td><input type="text" name="fromWarehouseCode" value="<%= h(fromWarehouse) %>"></td></tr>
    <tr><td>From cost</td><td><select name="fromCostMethod"><% for (int i = 0; i < costMethods.length; i++) { %>
      <option value="<%= costMethods[i][0] %>"<%= costMethods[i][0].equals(fromCostMethod) ? " selected" : "" %>><%= h(costMethods[i][1]) %></option><% } %></select></td></tr>
    <tr><td>To warehouse (* for all)</td><td><input type="text" name="toWarehouseCode" value="<%= h(toWarehouse) %>"></td></tr>
    <tr><td>To cost</td><td><select name="toCostMethod"><% for (int i = 0; i < costMethods.length; i++) { %>
      <option value="<%= costMethods[i][0] %>"<%= costMethods[i][0].equals(toCostMethod) ? " selected" : "" %>><%= h(costMethods[i][1]) %></option><% } %></select></td></tr>
    <tr><td>From vendor (blank: item's vendor)</td><td><input type="text" name="fromVendorCode" value="<%= h(args.get("fromVendorCode")) %>"></td></tr>
    <tr><td>To vendor (blank: item's vendor)</td><td><input type="text" name="toVendorCode" value="<%= h(args.get("toVendorCode")) %>"></td></tr>
    <tr><td>Vendor item from position</td><td><input type="text" name="startingPosition" value="<%= h(args.get("startingPosition")) %>"></td></tr>
    <tr><td>From customer</td><td><input type="text" name="fromCustomerCode" value="<%= h(args.get("fromCustomerCode")) %>"></td></tr>
    <tr><td>To customer</td><td><input type="text" name="toCustomerCode" value="<%= h(args.get("toCustomerCode")) %>"></td></tr>
    <tr><td>From item</td><td><input type="text" name="fromItemCode" value="<%= h(args.get("fromItemCode")) %>"></td></tr>
    <tr><td>To item</td><td><input type="text" name="toItemCode" value="<%= h(args.get("toItemCode")) %>"></td></tr>
    <tr><td>Quantity break level</td><td><input type="text" name="level" value="<%= h(args.get("level")) %>"></td></tr>
    <tr><td>Change percent</td><td><input type="text" name="changePercent" value="<%= h(request.getParameter("changePercent") == null ? "0" : request.getParameter("changePercent")) %>"></td></tr>
    <tr><td>Change amount</td><td><input type="text" name="changeAmount" value="<%= h(request.getParameter("changeAmount") == null ? "0" : request.getParameter("changeAmount")) %>"></td></tr>
    <tr><td>Round to decimal places</td><td><input type="text" name="roundToDecimal" value="<%= h(request.getParameter("roundToDecimal") == null ? "2" : request.getParameter("roundToDecimal")) %>"></td></tr>
    <tr><td>Last digits</td><td><input type="text" name="lastDigit" value="<%= h(request.getParameter("lastDigit")) %>"></td></tr>
    <tr><td>Mode</td><td><select name="actionMode">
      <option value="Both"<%= actionMode.equals("Both") ? " selected" : "" %>>Build and update</option>
      <option value="Build"<%= actionMode.equals("Build") ? " selected" : "" %>>Build missing prices only</option>
      <option value="Update"<%= actionMode.equals("Update") ? " selected" : "" %>>Update existing prices only</option>
      <option value="Copy"<%= actionMode.equals("Copy") ? " selected" : "" %>>Copy contract prices to the to customer</option></select></td></tr>
    <tr><td></td><td><input type="submit" value="Build prices"></td></tr>
  </table>
</form>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
