/*
 * Builds and prints the bill-of-materials reports: per-order work orders, one-step and second-step
 * production summaries, auto-production reports before and after production, and the master list.
 * It also rewrites componentCost on BomDetail rows from a warehouse item or a BOM header. Each
 * print path fills report settings inherited from GroupSummaryPage (type, .jasper file name,
 * parameters, the three references and the current list), then calls getReportPath() and
 * sendToPrinter() in that order. The printer is the session's printer code "1" unless the caller
 * passes a non-empty code. Title constants and the query, orderBySet and auto-production total
 * fields are instance or static state read by the print methods.
 */
package com.fenvovex.page.bom;

import com.fenvovex.page.GroupSummaryPage;
import com.fenvovex.rules.BomDetailValue;
import com.fenvovex.rules.BomHeaderValue;
import com.fenvovex.rules.BomTransactionComponentValue;
import com.fenvovex.rules.BomTransactionValue;
import com.fenvovex.rules.ReportInfoValue;
import com.fenvovex.util.JSONUtil;
import com.fenvovex.util.JspFunctions;
import com.fenvovex.util.MiscUtil;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.jasperreports.engine.JRException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ofbiz.base.util.UtilMisc;
import org.ofbiz.entity.GenericEntityException;
import org.ofbiz.entity.GenericValue;

/**
 * Adds BOM-specific report building on top of the grouping and report state of GroupSummaryPage;
 * one instance keeps the last configured report settings between calls, so each print method
 * resets what it needs.
 */
public class BillOfMaterialPage extends GroupSummaryPage {
  /**
   * Each title is passed as the pageTitle report parameter by the matching print method; the
   * one-step and second-step reports share a template and differ only by this title.
   */
  public static String oneStepProductionReportPageTitle = "Bom One Step Production";
  public static String workOrderPrintPageTitle = "Bom Work Order";
  public static String secondStepProductionReportPageTitle = "BOM Two Step Production";
  public static String autoProductionPreReportPageTitle = "Pre-Production Report";
  public static String autoProductionReportPageTitle = "Production Report";
  public static String masterListPrintTitle = "Bom Master List";

  /**
   * Built by setQuerySet as the list items joined with ", " plus a trailing ", ", e.g. [a, b]
   * gives "a, b, ".
   */
  public String query = "";
  /**
   * Passed as the orderBy report parameter by the production and auto-production reports;
   * setDataForAutoProduceReport fills it from its sort keys.
   */
  public String orderBySet = "";


  /**
   * These two lists are only stored and returned by their setter and getter; no print method in
   * this class reads them.
   */
  private List secondStepProductionReportData = null;
  private List oneStepProductionReportData = null;
  /**
   * Rebuilt by each setDataForAutoProduceReport call, which clears it, fills it and then replaces
   * it with the sorted list.
   */
  private List autoProduceReportData = new ArrayList();
  /**
   * Set by the caller before CreateAutoProductionReport with isPreProduce false; both are passed
   * unchanged as report parameters and are null if never assigned.
   */
  public Double autoProductionGrandTotalItemProduced;
  public Double autoProductionGrandTotalQuantityProduced;

  @Override
  public void setCurrentList(List list) {
    super.setCurrentList(list);
    SimpleDateFormat dateformat = new SimpleDateFormat("MM/dd/yy hh:mm:ss");
    addParameter("companyInfo", getCompanyInfo());
    addParameter("dateAndTime", dateformat.format(new java.util.Date()));
  }


  /**
   * Prints one work order per JSON record and collects a message for each order that fails; a
   * failed order does not stop the loop. Batch mode is switched on around the loop, and the batch
   * reference reads e.g. "3 Docs" for three records. A non-numeric orderCode makes Long.parseLong
   * throw NumberFormatException out of the method.
   */
  public List printWorkOrderBatch(JSONArray jsonArray, String selectedPrinterCode) throws JSONException, JRException, GenericEntityException {
    JSONObject record = null;
    List errorList = new ArrayList();
    setPermanent("N");
    setLandscape(false);
    setReportType("bomWorkOrderPrint");
    setReportFileName("bomWorkOrderPrint.jasper");
    Long orderCode;
    int workOrderNum = jsonArray.length();
    setBatchReferenceOne(workOrderNum + " Docs");
    setBatchRun(true);
    String printerCode = getSessionInfo().getPrinterCode("1");
    if (selectedPrinterCode != null && !selectedPrinterCode.isEmpty()) printerCode = selectedPrinterCode;
    for (int i = 0; i < jsonArray.length(); i++) {
      record = jsonArray.getJSONObject(i);
      // toString() before parsing accepts the order code whether the JSON holds it as a number or
      // as a string.
      orderCode = Long.parseLong(record.get("orderCode").toString());
      System.out.println("i= " + i + " order code is: " + orderCode + " ,work order will print in batch");
      // An empty string means the order printed; any other text is the reason it did not.
      String errorMsg = setDataSourceForOneWorkOrder(orderCode, printerCode);
      if (!errorMsg.isEmpty())
        errorList.add("For work order: " + orderCode + " " + errorMsg);
    }
    setBatchRun(false);
    return errorList;
  }


  /**
   * Prints a single work order without batch mode; the status string from
   * setDataSourceForOneWorkOrder is not returned, so a failure shows only in the console output.
   */
  public void printOneWorkOrder(Long orderCode, String selectedPrinterCode) {
    setLandscape(false);
    setReportType("bomWorkOrderPrint");
    setReportFileName("bomWorkOrderPrint.jasper");
    String printerCode = getSessionInfo().getPrinterCode("1");
    if (selectedPrinterCode != null && !selectedPrinterCode.isEmpty()) printerCode = selectedPrinterCode;
    setDataSourceForOneWorkOrder(orderCode, printerCode);
  }



  /**
   * Loads the BomTransaction for the order, exposes its header fields as parameters, builds one
   * row per BomDetail of the finished item, prints, and marks the transaction printed. Returns ""
   * on success or a message; every early return happens before the printedFlag update, so an order
   * that fails anywhere stays unprinted in the table.
   */
  private String setDataSourceForOneWorkOrder(Long orderCode, String printerCode) {
    String errorMsg = "";
    clearReportInfo();
    BomTransactionValue bomTransVal = null;
    try {
      // A lookup exception is only logged and leaves bomTransVal null, which the null check below
      // turns into an error message.
      bomTransVal = (BomTransactionValue) getDelegator().findByPrimaryKey("BomTransaction", UtilMisc.toMap("orderCode", orderCode));
    }
    catch (GenericEntityException gee) {
      System.out.println("EXCEPTION in printWorkOrder(),cannot find the bomtransaction value for order#: " + orderCode);
    }
    String itemCode = null;
    String finishWarehouseCode = null;
    Double produceQuantity = null;
    if (bomTransVal == null)
      return "Cannot find bomTransaction record for orderCode: " + orderCode;
    itemCode = bomTransVal.getString("itemCode");
    finishWarehouseCode = bomTransVal.getString("finishWarehouseCode");
    // Converted to Double so it can be multiplied by the Double componentUnits of material lines.
    produceQuantity = bomTransVal.getLong("produceQuantity").doubleValue();

    addParameter("orderCode", orderCode.toString());
    addParameter("itemCode", itemCode);
    addParameter("finishWarehouseCode", finishWarehouseCode);
    addParameter("produceQuantity", produceQuantity);
    addParameter("transactionDate", JspFunctions.fmtDate8CharsD(bomTransVal.getDate("transactionDate"), getDelegator()));
    addParameter("componentWarehouseCode", bomTransVal.getString("componentWarehouseCode"));
    addParameter("reference", bomTransVal.getString("reference"));
    addParameter("isAllocated", bomTransVal.getString("isAllocated"));
    addParameter("description1", bomTransVal.getItemDescriptionOne());
    addParameter("description2", bomTransVal.getItemDescriptionTwo());
    addParameter("pageTitle", workOrderPrintPageTitle);
    SimpleDateFormat dateformat = new SimpleDateFormat("MM/dd/yy hh:mm:ss");
    addParameter("companyInfo", getCompanyInfo());
    addParameter("dateAndTime", dateformat.format(new java.util.Date()));
    List bomDetailList = null;
    List workOrderItemList = new ArrayList();
    List orderBy = new ArrayList();
    BomDetailValue bomDetailVal = null;
    BomTransactionComponentValue bomTransCompVal = null;
    Map componentMap = null;
    orderBy.add("stepNumber");
    try {
      // Sorting by stepNumber makes the printed rows follow the production step order.
      bomDetailList = getDelegator().findByAnd("BomDetail", UtilMisc.toMap("finishedItemCode", itemCode), orderBy);
    }
    catch (GenericEntityException gee) {
      System.out.println("EXCEPTION in printWorkOrder(),cannot find the related bomtransaction component records for order#: " + orderCode);
    }
    // Only a null result stops the print here; a list with no rows still prints a work order with
    // no component lines.
    if (bomDetailList == null)
      return "Cannot find bomDetail records for finish item: " + itemCode;

    for (int i = 0; i < bomDetailList.size(); i++) {
      bomDetailVal = (BomDetailValue) bomDetailList.get(i);
      // The detail fields are copied into a new map so the per-order overrides below change only
      // the printed row, not the BomDetail entity.
      componentMap = new HashMap();
      componentMap.putAll(bomDetailVal);

      //overwrite the quantity needed; for "I" lines also warehouse and description, taken from the bomTransactionComponent value
      if (bomDetailVal.getString("lineType").equals("M")) {
        // Material lines scale the per-unit quantity by the order quantity, e.g. produceQuantity
        // 10 and componentUnits 2.5 give componentQuantityNeed 25.0.
        componentMap.put("componentQuantityNeed", produceQuantity * bomDetailVal.getDouble("componentUnits"));
      } else if (bomDetailVal.getString("lineType").equals("I")) {
        // Item lines take warehouse and needed quantity from this order's transaction component
        // rather than the BOM definition; a missing component aborts the whole work order before
        // anything is printed. Lines of any other type keep the BomDetail values as copied.
        bomTransCompVal = bomDetailVal.getRelatedTransactionComponent(orderCode);
        if (bomTransCompVal == null) {
          System.out.println("sth wrong in setDataSourceForOneWorkOrder(), Can not get the related bomTrans component record for order#: " + orderCode + " bomDetail: " + bomDetailVal);
          return "cannot find bom transaction component record for item: " + bomDetailVal.getString("componentItemCode");
        }
        componentMap.put("componentWarehouseCode", bomTransCompVal.getString("componentWarehouseCode"));
        componentMap.put("componentQuantityNeed", bomTransCompVal.getDouble("componentQuantityNeed"));
        componentMap.put("description1", bomDetailVal.getItemDescriptionOne());
      }
      workOrderItemList.add(componentMap);
    }
    // The rows built above become the report data, and the references identify the order, item and
    // finished warehouse for this print.
    setDataSource(workOrderItemList);
    setReferenceOne("Order " + orderCode);
    setReferenceTwo("Item " + itemCode);
    setReferenceThree("Finished Whs " + finishWarehouseCode);
    System.out.println("work order will be printed for order#: " + orderCode + " Finish item: " + itemCode + " in Whs: " + finishWarehouseCode);
    try {
      // getReportPath() runs before sendToPrinter(); either exception returns a message naming the
      // printer, skipping the printedFlag update.
      getReportPath();
      sendToPrinter(printerCode);
    }
    catch (JRException jre) {
      System.out.println("EXCEPTION in calling getReportPath(), printerCode: " + printerCode);
      jre.printStackTrace();
      return "print report JRException for printerCode: " + printerCode;
    }
    catch (GenericEntityException gee) {
      System.out.println("EXCEPTION in calling getReportPath() " + printerCode);
      gee.printStackTrace();
      return "print report GenericEntityException for printerCode: " + printerCode;
    }

    //now update the printedFlag in bomTransaction table
    if (bomTransVal != null) {
      bomTransVal.set("printedFlag", "Y");
      try {
        bomTransVal.store();
      }
      catch (GenericEntityException gee) {
        gee.printStackTrace();
      }
    }
    // References are cleared after a successful print so the next order starts from empty
    // references.
    setReferenceOne("");setReferenceTwo("");setReferenceThree("");
    return errorMsg;
  }



  public void setDataSourceFor2ndStepProductionReport(List list) {
    secondStepProductionReportData = list;
  }

  public List getDataSourceFor2ndStepProductionReport() {
    return secondStepProductionReportData;
  }


  public void setDataSourceForOneStepProductionReport(List list) {
    oneStepProductionReportData = list;
  }
  public List getDataSourceForOneStepProductionReport() {
    return oneStepProductionReportData;
  }

  /**
   * Uses the same bomOneStepProduction template as the one-step report; only the pageTitle
   * parameter differs.
   */
  public void create2ndStepProductionReport(List productionList, String selectedPrinterCode) throws JRException, GenericEntityException {
    setLandscape(false);
    setReportType("bomProduction");
    setReportFileName("bomOneStepProduction.jasper");
    addParameter("pageTitle", secondStepProductionReportPageTitle);
    String printerCode = getSessionInfo().getPrinterCode("1");
    if (selectedPrinterCode != null && !selectedPrinterCode.isEmpty()) printerCode = selectedPrinterCode;
    createProductionReport(productionList, printerCode);

  }



  /**
   * One-step variant; sets the template and title, resolves the printer, then delegates the totals
   * and printing to createProductionReport.
   */
  public void createOneStepProductionReport(List productionList, String selectedPrinterCode) throws JRException, GenericEntityException {
    setLandscape(false);
    setReportType("bomProduction");
    setReportFileName("bomOneStepProduction.jasper");
    addParameter("pageTitle", oneStepProductionReportPageTitle);
    String printerCode = getSessionInfo().getPrinterCode("1");
    if (selectedPrinterCode != null && !selectedPrinterCode.isEmpty()) printerCode = selectedPrinterCode;
    createProductionReport(productionList, printerCode);

  }


  /**
   * Every row must hold Double totalProduceQuantity and unitCost, plus itemCode and
   * finishWarehouseCode for the single-item case. Quantity and value are summed over all rows,
   * e.g. rows (5, 2.0) and (3, 4.0) give quantity 8.0 and value 5×2.0 + 3×4.0 = 22.0. Print
   * exceptions are logged and not rethrown.
   */
  private void createProductionReport(List productionList, String printerCode) throws JRException, GenericEntityException {
    clearReportInfo();
    // setCurrentList also adds the companyInfo and dateAndTime parameters.
    setCurrentList(productionList);
    int totalItemProducedNum = productionList.size();
    double grandTotalQuantityProduced = 0.00;
    double grandTotalProductionValue = 0.00;
    double totalProduceQuantity = 0.00;
    double unitCost = 0.00;
    Map row = null;
    for (int i = 0; i < productionList.size(); i++) {
      row = (Map) productionList.get(i);
      totalProduceQuantity = ((Double) row.get("totalProduceQuantity")).doubleValue();
      unitCost = ((Double) row.get("unitCost")).doubleValue();
      grandTotalQuantityProduced += totalProduceQuantity;
      grandTotalProductionValue += totalProduceQuantity * unitCost;
    }
    addParameter("totalLineItemProduced", totalItemProducedNum);
    addParameter("totalQuantityProduced", grandTotalQuantityProduced);
    addParameter("totalProductionValue", grandTotalProductionValue);
    addParameter("orderBy", orderBySet);
    System.out.println("in createProductionReport(), total kinds of finish Item: " + totalItemProducedNum + " total produce qty: " + totalProduceQuantity);
    // With one row the references show that item and its warehouse; otherwise they show a count,
    // e.g. "4 ITEMS", and an empty list gives "0 ITEMS".
    if (totalItemProducedNum == 1) { //only one type of item is produced
      row = (Map) productionList.get(0);
      String itemCode = (String) row.get("itemCode");
      String finishWarehouseCode = (String) row.get("finishWarehouseCode");
      setReferenceOne(itemCode);
      setReferenceTwo("Finished Whs " + finishWarehouseCode);
    } else {
      setReferenceOne(totalItemProducedNum + " ITEMS");
      setReferenceTwo("");
    }

    // The report type here is bomProduction, so setAllCsvFields sets an empty CSV field list.
    setAllCsvFields();
    try {
      getReportPath();
      sendToPrinter(printerCode);
    }
    catch (JRException jre) {
      System.out.println("EXCEPTION in calling getReportPath(), in createProductionReport() printerCode: " + printerCode);
      jre.printStackTrace();
    }
    catch (GenericEntityException gee) {
      System.out.println("EXCEPTION in calling getReportPath(), in createProductionReport(), for printer: " + printerCode);
      gee.printStackTrace();
    }
  }


  /**
   * Turns each JSON record into a map, forces quantityShipped and quantityOnHand to Double, adds
   * the item description, and returns the rows sorted by item, warehouse, order and line. A value
   * that does not parse, e.g. "abc", is logged and kept as 0.0, while "12" becomes 12.0.
   */
  public List setDataForAutoProduceReport(JSONArray jsonArray) throws JSONException, GenericEntityException {
    JSONObject record = null;
    BomHeaderValue bomHeaderVal = null;
    Map row = null;
    autoProduceReportData.clear();
    for (int i = 0; i < jsonArray.length(); i++) {
      record = jsonArray.getJSONObject(i);
      row = JSONUtil.getMapFromJSONObject(record);
      Double qtyShipped = new Double(0.00);
      Double qtyOnHand = new Double(0.00);
      try {
        qtyShipped = Double.parseDouble(row.get("quantityShipped").toString());
      }
      catch (NumberFormatException nfe) {
        System.out.println("\nSTH WRONG, for item: " + row.get("finishItemCode") + " qty shipped is NOT Double value: " + row.get("quantityShipped"));
      }
      try {
        qtyOnHand = Double.parseDouble(row.get("quantityOnHand").toString());
      }
      catch (NumberFormatException nfe) {
        System.out.println("\nSTH WRONG, for item: " + row.get("finishItemCode") + " qty on Handis NOT Double value: " + row.get("quantityOnHand"));
      }
      row.put("quantityShipped", qtyShipped);
      row.put("quantityOnHand", qtyOnHand);
      row.put("description1", "");
      String itemCode = row.get("finishItemCode").toString();
      GenericValue itemVal = null;
      // Item lookup exceptions are not caught and leave the method; an item that is not found
      // keeps the empty description set above.
      itemVal = getDelegator().findByPrimaryKey("Item", UtilMisc.toMap("itemCode", itemCode));
      if (itemVal != null)
        row.put("description1", itemVal.getString("description1"));
      autoProduceReportData.add(row);
    }
    List sortKeys = new ArrayList();
    sortKeys.add("finishItemCode");
    sortKeys.add("finishWarehouseCode");
    sortKeys.add("orderCode");
    sortKeys.add("lineNumber");
    // Also records the sort keys as the orderBy text, "finishItemCode, finishWarehouseCode,
    // orderCode, lineNumber, ", for the auto-production reports.
    setOrderBySet(sortKeys);
    // The field now refers to the sorted list returned by sortListOfMaps, which
    // getDataForAutoProduceReport returns afterwards.
    autoProduceReportData = MiscUtil.sortListOfMaps(autoProduceReportData, sortKeys);
    return autoProduceReportData;
  }



  public List getDataForAutoProduceReport() {
    return autoProduceReportData;
  }


  /**
   * isPreProduce selects the pre-production or shipped-item template, and only the shipped-item
   * report is printed with permanent "P". Each row needs a Double quantityShipped, as built by
   * setDataForAutoProduceReport; e.g. three rows shipping 2, 5 and 1 give 3 lines and 8.0 shipped.
   * A null isPreProduce fails on unboxing.
   */
  public void CreateAutoProductionReport(List soDetailList, String selectedPrinterCode, Boolean isPreProduce) {
    clearReportInfo();
    setCurrentList(soDetailList);
    setLandscape(false);
    if (isPreProduce) {
      setReportType("bomAutoProductionPreReport");
      setReportFileName("bomAutoProductionPreReport.jasper");
    } else {
      setPermanent("P");
      setReportType("bomAutoProductionShippedItem");
      setReportFileName("bomAutoProductionReport.jasper");
    }

    int grandTotalLineItemShipped = soDetailList.size();
    double grandTotalQuantityShipped = 0.00;
    Map row = null;
    for (int i = 0; i < soDetailList.size(); i++) {
      row = (Map) soDetailList.get(i);
      grandTotalQuantityShipped += ((Double) row.get("quantityShipped")).doubleValue();
    }
    addParameter("grandTotalLineItemShipped", grandTotalLineItemShipped);
    addParameter("grandTotalQuantityShipped", grandTotalQuantityShipped);
    if (isPreProduce) {
      addParameter("pageTitle", autoProductionPreReportPageTitle);
      // The pre-production report prints zero produced totals, since nothing has been produced
      // yet.
      addParameter("grandTotalItemProduced", new Double(0.00));
      addParameter("grandTotalQuantityProduced", new Double(0.00));
    } else {
      addParameter("pageTitle", autoProductionReportPageTitle);
      // Produced totals come from the public fields, which the caller must set before a
      // post-production print.
      addParameter("grandTotalItemProduced", autoProductionGrandTotalItemProduced);
      addParameter("grandTotalQuantityProduced", autoProductionGrandTotalQuantityProduced);
    }
    addParameter("orderBy", orderBySet);

    System.out.println("in CreateAutoProductionReport(), total Item Line shipped: " + grandTotalLineItemShipped + " total qty shipped: " + grandTotalQuantityShipped);
    setReferenceOne(grandTotalLineItemShipped + " ITEMS");
    setReferenceTwo("");
    // Only bomMasterList defines CSV columns, so both auto-production types get an empty CSV field
    // list.
    setAllCsvFields();
    String printerCode = getSessionInfo().getPrinterCode("1");
    if (selectedPrinterCode != null && !selectedPrinterCode.isEmpty()) printerCode = selectedPrinterCode;
    try {
      getReportPath();
      sendToPrinter(printerCode);
    }
    catch (JRException jre) {
      System.out.println("EXCEPTION in calling getReportPath(), in createProductionReport() printerCode: " + printerCode);
      jre.printStackTrace();
    }
    catch (GenericEntityException gee) {
      System.out.println("EXCEPTION in calling getReportPath(), in createProductionReport(), for printer: " + printerCode);
      gee.printStackTrace();
    }
    // Runs after the try block, so permanent returns to "N" even when printing failed and was only
    // logged.
    setPermanent("N");
  }


  /**
   * Configures grouping by finished item and warehouse with quantityShipped as the summed field,
   * groups rawList, and returns the level-1 list of that grouping.
   */
  public List getQuantityShippedSummarizedList(List rawList) {
    List summaryList = null;
    List groupFields = new ArrayList();
    List summaryFields = new ArrayList();
    groupFields.add("finishItemCode");
    groupFields.add("finishWarehouseCode");
    setGroupFields(groupFields);
    summaryFields.add("quantityShipped");
    setSummaryFields(summaryFields);
    setGroupMap(rawList);
    groupMap = getGroupMap();
    return getLevelList(1);
  }




  /**
   * Joins the list items with ", " including a trailing separator; an empty list leaves query as
   * "".
   */
  @Override
  public void setQuerySet(List list) {
    query = "";
    for (int count = 0; count < list.size(); count++) {
      query = query + list.get(count) + ", ";
    }
  }

  /**
   * Same joining rule as setQuerySet, applied to orderBySet, which later becomes the orderBy
   * report parameter.
   */
  @Override
  public void setOrderBySet(List list) {
    orderBySet = "";
    for (int count = 0; count < list.size(); count++) {
      orderBySet = orderBySet + list.get(count) + ", ";
    }
  }



  /**
   * Picks the cost column named by the BOM control's costToUse: "A" gives averageCost, "S" gives
   * standardCost, and any other value gives lastCost. A null warehouse item returns 0.0.
   */
  public double getItemUnitCost(GenericValue warehouseItemVal) {
    Double unitCost = 0.00;
    GenericValue bomControlVal = null;
    if (warehouseItemVal != null) {
      try {
        bomControlVal = getCompanyInfo().getBomControl();
      }
      catch (GenericEntityException gee) {
        System.out.println("Exception!! in getItemUnitCost(), Cannot get bomControl value");
      }
      String costMethod = bomControlVal.getString("costToUse");
      if (costMethod.equals("A"))
        unitCost = warehouseItemVal.getDouble("averageCost");
      else if (costMethod.equals("S"))
        unitCost = warehouseItemVal.getDouble("standardCost");
      else
        unitCost = warehouseItemVal.getDouble("lastCost");
    }
    return unitCost;
  }




  /**
   * Finds every BomDetail that uses the item in the warehouse as a component, computes one unit
   * cost from the first match, and stores it as componentCost on each match. Returns false when
   * none match, when the cost lookup fails, or at the first failed store, by which point earlier
   * rows are already saved. A null unit cost stores nothing yet returns true.
   */
  public Boolean updateComponentItemCost(String itemCode, String warehouseCode, GenericValue warehouseItemVal) {

    List bomDetailList = null;
    BomDetailValue bomDetailVal = null;
    Double unitCost = null;
    try {
      bomDetailList = getDelegator().findByAnd("BomDetail", UtilMisc.toMap("componentItemCode", itemCode, "componentWarehouseCode", warehouseCode));
    }
    catch (GenericEntityException gee) {
      gee.printStackTrace();
    }

    if (bomDetailList.size() == 0) {
      System.out.println("\n in updateComponentItemCost(), no bomDetail value found for item: " + itemCode + " whs: " + warehouseCode);
      return false;
    }

    // the unit cost of the first matching record is applied to all of them
    bomDetailVal = (BomDetailValue) bomDetailList.get(0);
    try {
      unitCost = bomDetailVal.getUnitCost();
    }
    catch (GenericEntityException gee) {
      System.out.println("EXCEPTION in updateComponentItemCost(), cannot get the unitCost for bomDetailVal: " + bomDetailVal);
      return false;
    }

    for (int i = 0; i < bomDetailList.size(); i++) {
      bomDetailVal = (BomDetailValue) bomDetailList.get(i);
      if (unitCost != null) {
        bomDetailVal.set("componentCost", unitCost);
        System.out.println("\nBOMDTL item: " + itemCode + " in Whs: " + warehouseCode + " for finish Item: " + bomDetailVal.getString("finishedItemCode") + " at Step#: " + bomDetailVal.get("stepNumber") + " cost is updated as: " + unitCost);
        try {
          bomDetailVal.store();
        }
        catch (GenericEntityException gee) {
          System.out.println("EXCEPTION in updateComponentItemCost(), cannot save unitCost in bomDetailVal: " + bomDetailVal);
          return false;
        }

      }

    }
    return true;
  }


  /**
   * Writes the unit cost of a sub-assembly's BOM header into componentCost of every BomDetail that
   * uses it as a component in the warehouse. The cost is computed before the lookup, so a cost
   * failure returns false without querying; stores stop at the first failure with earlier rows
   * kept.
   */
  public Boolean updateSubFinishItemCost(String itemCode, String warehouseCode, BomHeaderValue bomHeaderVal) {

    List bomDetailList = null;
    Double unitCost;
    try {
      BigDecimal unitCost_bd = bomHeaderVal.getUnitCost(1);
      unitCost = unitCost_bd.doubleValue();
    }
    catch (GenericEntityException gee) {
      System.out.println("EXCEPTION in updateSubFinishItemCost(), getUnitCost for bomHeader: " + bomHeaderVal);
      return false;
    }

    try {
      bomDetailList = getDelegator().findByAnd("BomDetail", UtilMisc.toMap("componentItemCode", itemCode, "componentWarehouseCode", warehouseCode));
    }
    catch (GenericEntityException gee) {
      gee.printStackTrace();
    }

    if (bomDetailList.size() == 0) {
      System.out.println("\n in updateComponentItemCost(), no bomDetail value found for item: " + itemCode + " whs: " + warehouseCode);
      return false;
    }

    for (int i = 0; i < bomDetailList.size(); i++) {
      BomDetailValue bomDetailVal = (BomDetailValue) bomDetailList.get(i);
      bomDetailVal.set("componentCost", unitCost);
      try {
        bomDetailVal.store();
      }
      catch (GenericEntityException gee) {
        System.out.println("EXCEPTION in updateSubFinishItemCost(), cannot save unitCost in bomDetailVal: " + bomDetailVal);
        return false;
      }
    }
    return true;

  }



  /**
   * For each requested finished item code, adds its BomHeader when found and appends all its
   * BomDetail rows, then sets up the master-list report with headers as the current list and
   * details as a parameter. Returns getLastReportInfo() when the report path resolves, or null
   * after a logged report exception; the report is not sent to a printer here.
   */
  public ReportInfoValue createMasterList(List finishItemList) throws JSONException {
    JSONObject record = null;
    List bomDetailList = null;
    String finishedItemCode = null;
    Double componentMaterialCost = null;
    Double componentTotalCost = null;
    BomHeaderValue bomHeaderVal = null;

    List detailData = new ArrayList();
    List headerData = new ArrayList();
    
    for (int i = 0; i < finishItemList.size(); i++) {
      finishedItemCode = (String) finishItemList.get(i);
      System.out.println("i= " + i + " finish item is: " + finishedItemCode + " ,will print in bom master list");
      try {
        bomHeaderVal = (BomHeaderValue) getDelegator().findByPrimaryKey("BomHeader", UtilMisc.toMap("itemCode", finishedItemCode));
      }
      catch (GenericEntityException gee) {
        System.out.println("EXCEPTION getting bom header in createMasterList()");
      }
      if (bomHeaderVal != null)
        headerData.add(bomHeaderVal);
      try {
        bomDetailList = getDelegator().findByAnd("BomDetail", UtilMisc.toMap("finishedItemCode", finishedItemCode));
      }
      catch (GenericEntityException gee) {
        System.out.println("EXCEPTION getting bomDetailList in createMasterList()");
      }
      detailData.addAll(bomDetailList);
    }
    // Counts requested codes, not headers found, so three codes with two existing headers still
    // read "3 FINISH ITEMS".
    int headerItemNum = finishItemList.size();
    int detailItemNum = detailData.size();
    System.out.println("\nin createMasterList(), totla bomDetail records are: " + detailData.size());
    clearReportInfo();
    setCurrentList(headerData);
    setLandscape(false);
    setReportType("bomMasterList");
    setReportFileName("bomMasterList.jasper");
    addParameter("pageTitle", masterListPrintTitle);
    addParameter("bomDetailList", detailData);
    
    setReferenceOne(headerItemNum + " FINISH ITEMS");
    setReferenceTwo(detailItemNum+" COMPONENT ITEMS");
    
    try {
      getReportPath();
      // CSV and XLS output use the detail rows, matching the columns setAllCsvFields defines for
      // this report type.
      setCsvXlsDataSource(detailData);
      setAllCsvFields();
      return getLastReportInfo();
    }
    catch (JRException jre) {
      System.out.println("EXCEPTION in calling getReportPath(), in createMasterList() ");
      jre.printStackTrace();
    }
    catch (GenericEntityException gee) {
      System.out.println("EXCEPTION in calling getReportPath(), in createMasterList() ");
      gee.printStackTrace();
    }
    return null;
  }



  /**
   * Defines the CSV columns for the current report type; only bomMasterList adds any, eight
   * columns with quantity and cost formats on componentUnits and componentCost. Every other type
   * gets an empty field list.
   */
  public void setAllCsvFields() {
    List csvFields = new ArrayList();
    System.out.println("\nin setAllCsvFields, report type now is: " + getReportType());
    if (getReportType().equals("bomMasterList")) {
      System.out.println("\nsetAllCsvFields() is called, report type is: bomMasterList ");
      
      csvFields.add(setCsvField("finishedItemCode", "bom.finishedItem", null, null));
      csvFields.add(setCsvField("lineType", "lineType", null, null));
      csvFields.add(setCsvField("stepNumber", "bom.stepNumber", null, null));
      csvFields.add(setCsvField("componentItemCode", "bom.componentItem", null, null));
      csvFields.add(setCsvField("componentWarehouseCode", "bom.componentWarehouse.short", null, null));
      csvFields.add(setCsvField("componentUnits", "bom.productionUnits.units", null, JspFunctions.QUANTITY));
      csvFields.add(setCsvField("componentCost", "cost", null, JspFunctions.COST));
      csvFields.add(setCsvField("comment", "comment", null, null));

    }
    setCsvFields(csvFields);
  }






}
