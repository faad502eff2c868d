<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="true"
    import="java.util.*,
            org.ofbiz.entity.*,
            com.fenvovex.rules.CompanyInfo,
            com.fenvovex.rules.Rule,
            com.fenvovex.util.FeedBack,
            com.fenvovex.util.FeedBackMessage,
            com.fenvovex.util.SessionInfo" %><%--
  Inventory control (cf0020): the inventory and costing settings that CompanyInfo reads from the
  IcCoin2 record (costing methods, decimals, units table, cores, default merchandise classes,
  bin location printing and sorting, quantity-break and job pricing, PO price class, the cost
  invoice update takes, the out-of-stock decision of order entry, serial/lot numbers). An
  adjustment GL account entered must be on file. Form and save in WEB-INF/jspf/fm/companyrecord.jspf.
--%><%
    String pageTitle = "Inventory Control";
    SessionInfo sessionInfo = (SessionInfo) session.getAttribute("sessionInfo");
    if (sessionInfo == null || sessionInfo.getOperator() == null) {
        response.sendRedirect(request.getContextPath() + "/login.jsp");
        return;
    }
    GenericDelegator delegator = (GenericDelegator) application.getAttribute("delegator");
    String recordEntity = "IcCoin2";
    String N = "0";
    String YN = String.valueOf(Rule.Y_OR_N);
    String INT = String.valueOf(Rule.INTEGER);
    String[][] fields = {
        {"primaryCostingMethod", "Primary costing method", N},
        {"lifoFifoFlag", "LIFO/FIFO", N},
        {"commissionCostMethod", "Commission cost method", N},
        {"landedCostMethod", "Landed cost method", N},
        {"costMethodForCompare", "Cost method for compare", N},
        {"commonCostMethod", "Common cost method (A, L, S)", N, "costMethodForCompare"},
        {"decimalsInUnitPrice", "Decimals in unit price", INT},
        {"decimalsInInventoryQuantity", "Decimals in quantities", INT},
        {"useStandardUnitOfMeasureTable", "Use standard units table (Y/N)", YN},
        {"hasCoreItems", "Core items (Y/N)", YN},
        {"coreStartingLine", "Core starting line", INT},
        {"defaultMerchandiseClassMiscCharges", "Merchandise class of misc charges", N},
        {"defaultMerchandiseClassNonStockItems", "Merchandise class of non-stock items", N},
        {"autoUpdateVendor", "Update item vendor on receipt (Y/N)", YN},
        {"physicalInventoryAdjustmentAccount", "Physical inventory adjustment GL account", N},
        {"showCostInSoe", "Show cost in order entry (Y/N)", YN},
        {"outOfStockDecision", "Out-of-stock decision (S, O, W, M)", N, "outOfStockDecision"},
        {"serialLotUsedFlag", "Serial/lot numbers used (N, M, B)", N, "serialLotUsedFlag"},
        {"serialLotNumberSupport", "Serial/lot number support (N, S, B)", N, "serialLotNumberSupport"},
        {"printBinLocationOnShipper", "Print bin location on shipper (Y/N)", YN},
        {"binLocationSortInvoice", "Sort invoice by bin (Y/N)", YN},
        {"binLocationSortShipper", "Sort shipper by bin (Y/N)", YN},
        {"accumulatedQtyBreakPricing", "Accumulated quantity-break pricing (Y/N)", YN},
        {"contractPriceForJobs", "Contract prices for jobs (Y/N)", YN},
        {"poPriceClass", "PO price class", N},
        {"poPriceClassCost", "PO price class cost", N}};
    String[][] validKeys = {{"physicalInventoryAdjustmentAccount", "GeneralLedger", "glCode"}};
%><%@ include file="/WEB-INF/jspf/fm/companyrecord.jspf" %>
