<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="true"
    import="java.util.*,
            org.ofbiz.base.util.UtilMisc,
            org.ofbiz.entity.*,
            com.fenvovex.page.Maint,
            com.fenvovex.page.fm.ItemMaint,
            com.fenvovex.rules.Item,
            com.fenvovex.rules.ItemValue,
            com.fenvovex.rules.Rule,
            com.fenvovex.util.FeedBack,
            com.fenvovex.util.FeedBackMessage,
            com.fenvovex.util.SessionInfo" %><%--
  Item master (fm0300): page.fm.ItemMaint on table Item, checked with rules.Item; the merchandise
  class given must exist, and so must the core type the item carries (coreTypeId: order entry adds
  that core type's core item as a core line of the item's line). An item with stock, orders or history is not deleted (Item.isOkToDelete).
  A new item gets the next itemId. Sort: ItemMaint.setSortOption (1 code ... 9 buyer).
  Report (setReportOption 1 short, 2 short, 3 detail, 4 cost): the item master designs print one
  line per warehouse item (warehouse, bin, stocking unit, average/last/standard cost), so the rows
  of the items found are given to the bean with setDataSource, made the way
  ItemMaint.setCsvFieldForCostOption makes them.
  A selected item lists its substitute items (the group of its primary item, ItemMaint.getSubstitutedItems)
  and its suggested items (getSuggestedItems); add and remove find the row with setCurrentSubstitute /
  setCurrentSuggest. A substitute must be an item on file (Item.getSubstituteItemCodeOk).
--%><%!
    FeedBackMessage deleteCheck(GenericValue v) throws GenericEntityException {
        return Item.isOkToDelete(v.getString("itemCode"), v.getDelegator());
    }
%><%
    String pageTitle = "Item Master";
    SessionInfo sessionInfo = (SessionInfo) session.getAttribute("sessionInfo");
    if (sessionInfo == null || sessionInfo.getOperator() == null) {
        response.sendRedirect(request.getContextPath() + "/login.jsp");
        return;
    }
    GenericDelegator delegator = (GenericDelegator) application.getAttribute("delegator");
%><jsp:useBean id="itemMaint" class="com.fenvovex.page.fm.ItemMaint" scope="session"/><%
    itemMaint.setDelegator(delegator);
    itemMaint.setSessionInfo(sessionInfo);
    itemMaint.saveArgs(request);
    itemMaint.setTableName("Item");

    Maint maint = itemMaint;
    String beanId = "itemMaint";
    String entityName = "Item";
    Rule rule = new Item(delegator);
    String[] keyFields = {"itemCode"};
    String Y = String.valueOf(Rule.NOT_BLANK);
    String amount = String.valueOf(Rule.DECIMAL);
    String[][] editFields = {
        {"itemCode", "Item code", Y},
        {"description1", "Description", Y},
        {"description2", "Description 2", "0"},
        {"merchandiseClassCode", "Merchandise class", Y},
        {"vendorCode", "Vendor", "0"},
        {"manufacturer", "Manufacturer", "0"},
        {"sellingUomCode", "Selling unit", "0"},
        {"pricingUomCode", "Pricing unit", "0"},
        {"priceCode", "Price code", "0"},
        {"searchField", "Search field", "0"},
        {"sequence", "Sequence", "0"},
        {"shippingWeight", "Shipping weight", amount},
        {"height", "Height", amount},
        {"width", "Width", amount},
        {"depth", "Depth", amount},
        {"taxFlag", "Taxable (Y/N)", String.valueOf(Rule.Y_OR_N)},
        {"coreItemFlag", "Core item (Y/N)", String.valueOf(Rule.Y_OR_N)},
        {"coreTypeId", "Core type carried (its id on CORE TYPE MAINTENANCE)", String.valueOf(Rule.INTEGER)},
        {"shipReadyFlag", "Ship ready (Y/N)", String.valueOf(Rule.Y_OR_N)},
        {"webDropShip", "Web drop ship (Y/N)", String.valueOf(Rule.Y_OR_N)},
        {"localDeliveryOnlyFlag", "Local delivery only (Y/N)", String.valueOf(Rule.Y_OR_N)},
        {"specialHandlingFlag", "Special handling (Y/N)", String.valueOf(Rule.Y_OR_N)},
        {"serialLotFlag", "Serial/lot (N, S serial, L lot)", "0"},
        {"substitutionFlag", "Substitution (N, O optional, A automatic)", "0"},
        {"supersedeItemCode", "Superseded by item", "0"},
        {"status", "Status", "0"}};
    String[][] queryFields = {{"itemCode", "Item code"}, {"description1", "Description"}, {"merchandiseClassCode", "Merchandise class"}, {"vendorCode", "Vendor"}};
    String[][] sortOptions = {{"1", "Item code"}, {"2", "Description"}, {"3", "Sequence"}, {"4", "Merchandise class, item"},
        {"5", "Merchandise class, sequence"}, {"6", "Vendor"}, {"7", "Manufacturer"}, {"8", "Search field"}};
    String sort = request.getParameter("sort");
    List orderBy = null;
    if (sort != null && sort.length() > 0) {
        itemMaint.setSortOption(sort);
        orderBy = itemMaint.getOrderByList();
    }
    FeedBack feedBack = new FeedBack();
    if ("save".equals(request.getParameter("action"))) {
        String merchandiseClass = request.getParameter("merchandiseClassCode");
        if (merchandiseClass != null && merchandiseClass.trim().length() > 0) {
            com.fenvovex.util.DatabaseUtil du = com.fenvovex.util.DatabaseUtil.getDatabaseUtil(delegator);
            String code = du.getString(merchandiseClass);
            if (delegator.findByAnd("MerchandiseClass", UtilMisc.toMap("merchandiseClassCode", code)).isEmpty()) {
                feedBack.addKeyedMessage("merchandiseClassCode", new FeedBackMessage("generic.error.invalid.item.merchandiseClass", FeedBackMessage.ERROR, code));
            }
        }
        String coreTypeId = request.getParameter("coreTypeId") == null ? "" : request.getParameter("coreTypeId").trim();
        if (coreTypeId.matches("[0-9]+") && Long.parseLong(coreTypeId) != 0 && delegator.findByAnd("CoreType", UtilMisc.toMap("coreTypeId", new Long(coreTypeId))).isEmpty()) {
            feedBack.addKeyedMessage("coreTypeId", new FeedBackMessage("item.error.invalid.coreTypeId", FeedBackMessage.ERROR, coreTypeId));
        }
    }
    String option = request.getParameter("reportOption");
    if (option != null && option.matches("[1-4]")) {
        itemMaint.setReportOption(option);
    }
    String queryExtraHtml = "<tr><td><label for=\"reportOption\">Report</label></td><td><select id=\"reportOption\" name=\"reportOption\">";
    String[][] reportOptions = {{"1", "Short"}, {"2", "Short 2"}, {"3", "Detail"}, {"4", "Cost"}};
    for (int i = 0; i < reportOptions.length; i++) {
        queryExtraHtml += "<option value=\"" + reportOptions[i][0] + "\"" + (reportOptions[i][0].equals(itemMaint.getReportOption()) ? " selected" : "") + ">" + reportOptions[i][1] + "</option>";
    }
    queryExtraHtml += "</select></td></tr>";
    Map newValues = null;
    if ("save".equals(request.getParameter("action")) && itemMaint.getIsNewMode()) {
        newValues = new HashMap();
        newValues.put("itemId", delegator.getNextSeqIdLong("Item"));
        // a blank price code is the new item's default "*" (ItemValue.getNewItemMap): priced by its own code;
        // a blank serial/lot flag is its default "N" (ItemValue.getIsSerialItem takes a blank one as serial),
        // and so is a blank core flag (ItemPriceBuildPage takes every core flag but null or "N" as core)
        String[] newDefaults = {"priceCode", "serialLotFlag", "coreItemFlag"};
        for (int i = 0; i < newDefaults.length; i++) {
            String posted = request.getParameter(newDefaults[i]);
            if (posted == null || posted.trim().length() == 0) {
                newValues.put(newDefaults[i], ItemValue.getNewItemMap().get(newDefaults[i]));
            }
        }
    }
    List resultFields = Arrays.asList(new String[] {"itemCode", "description1", "description2", "merchandiseClassCode", "vendorCode", "sellingUomCode", "status"});
    String reportBeanId = null;
    boolean hasReport = true;
%><%@ include file="/WEB-INF/jspf/fm/maint.jspf" %><%
    if (action.matches("(add|remove)(Substitute|Suggest)") && itemMaint.getIsUpdateMode() && itemMaint.getCurrentValue() != null) {
        boolean sub = action.endsWith("Substitute");
        String field = sub ? "substituteItemCode" : "suggestedItemCode";
        String code = request.getParameter(field) == null ? "" : fmDu.getString(request.getParameter(field));
        // getSubstituteItemCodeOk finds the item under the upper-cased code
        code = sub ? code.toUpperCase() : code;
        itemMaint.setCurrentSubstitute("");
        itemMaint.setCurrentSuggest("");
        if (sub) itemMaint.setCurrentSubstitute(code); else itemMaint.setCurrentSuggest(code);
        GenericValue row = sub ? (GenericValue) itemMaint.getCurrentSubstitute() : itemMaint.getCurrentSuggest();
        FeedBackMessage refused = row != null ? new FeedBackMessage("item.error.duplicateCode", FeedBackMessage.ERROR, code)
                : sub ? ((Item) rule).getSubstituteItemCodeOk(code) : null;
        if (action.startsWith("remove") && row != null) {
            row.remove();
            info = code + " removed.";
        } else if (action.startsWith("add") && refused != null) {
            feedBack.addKeyedMessage(field, refused);
        } else if (action.startsWith("add") && code.length() > 0) {
            GenericValue owner = sub ? itemMaint.getPrimaryItemValue() : itemMaint.getCurrentValue();
            delegator.create(sub ? "SubstituteItem" : "SuggestedItem", UtilMisc.toMap("itemCode", owner.getString("itemCode"), field, code));
            info = code + " added.";
        }
    }
    if (makeReport) {
        // one row per warehouse item of the items found
        List reportRows = new ArrayList();
        for (Iterator it = itemMaint.getCurrentList().iterator(); it.hasNext(); ) {
            GenericValue item = (GenericValue) it.next();
            List warehouseItems = delegator.findByAnd("WarehouseItem", UtilMisc.toMap("itemCode", item.getString("itemCode")), UtilMisc.toList("warehouseCode"));
            for (Iterator w = warehouseItems.iterator(); w.hasNext(); ) {
                Map row = new HashMap(((GenericValue) w.next()).getAllFields());
                row.put("itemCode", item.getString("itemCode"));
                row.put("description1", item.getString("description1"));
                row.put("description2", item.getString("description2"));
                reportRows.add(row);
            }
        }
        itemMaint.setQuerySet(querySet);
        itemMaint.setOrderSet(orderBy == null ? new ArrayList() : orderBy);
        itemMaint.setReportFile();
        itemMaint.setDataSource(reportRows);
        reportBeanId = beanId;
    }
%><%@ include file="/WEB-INF/jspf/header.jspf" %>
<%@ include file="/WEB-INF/jspf/fm/maintview.jspf" %>
<% if (itemMaint.getIsUpdateMode() && itemMaint.getCurrentValue() != null) { %><p><a id="warehouseItems" href="warehouseitem.jsp?itemCode=<%= h(java.net.URLEncoder.encode(itemMaint.getCurrentValue().getString("itemCode"), "UTF-8")) %>">Warehouse items</a></p>
<%   String[][] itemLists = {{"Substitute", "substituteItemCode", "Substitute items"}, {"Suggest", "suggestedItemCode", "Suggested items"}};
     for (int li = 0; li < itemLists.length; li++) {
         List rows = li == 0 ? itemMaint.getSubstitutedItems() : itemMaint.getSuggestedItems(); %>
<h2><%= itemLists[li][2] %></h2>
<table class="results" id="<%= itemLists[li][1] %>s">
<%       for (Iterator it = rows.iterator(); it.hasNext(); ) {
             String code = ((GenericValue) it.next()).getString(itemLists[li][1]).trim(); %>
<tr><td><%= h(code) %></td><td><form method="post" action="<%= h(fmSelf) %>"><input type="hidden" name="<%= itemLists[li][1] %>" value="<%= h(code) %>"><button type="submit" name="action" value="remove<%= itemLists[li][0] %>">Remove</button></form></td></tr>
<%       } %>
<tr><td><input type="text" name="<%= itemLists[li][1] %>" form="add<%= itemLists[li][0] %>"></td><td><form method="post" action="<%= h(fmSelf) %>" id="add<%= itemLists[li][0] %>"><button type="submit" name="action" value="add<%= itemLists[li][0] %>">Add</button></form></td></tr>
</table>
<%   }
   } %>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
