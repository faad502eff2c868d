/*
 * Backs the sales order entry and maintenance screens: it holds one order header, its detail lines
 * and the screen state, which it keeps as string flags and mode numbers in the page's key/value
 * map. An order is either built fresh by getHeader from SopDefaultsPage values and the logged-in
 * operator, or loaded by lookupOrder, which also turns off entry mode. Lines are added with
 * newLineItem or picked with the "editLineNumber" value, and setVisibility then decides which
 * fields of that line may be edited. exitOrder settles the final status, stores the header and
 * runs the credit check. The order is tracked in the company dirty-order list from setCurrentValue
 * until freeDirtyOrder or exitOrder removes it.
 */
package com.fenvovex.page.sop;

import com.fenvovex.page.Page;
import com.fenvovex.rules.CompanyInfo;
import com.fenvovex.rules.CustomerValue;
import com.fenvovex.rules.ItemValue;
import com.fenvovex.rules.MerchandiseClassValue;
import com.fenvovex.rules.OperatorValue;
import com.fenvovex.rules.PoRequestValue;
import com.fenvovex.rules.SalesOrderDetailValue;
import com.fenvovex.rules.SalesOrderHeaderValue;
import com.fenvovex.rules.SecurityValue;
import com.fenvovex.util.DirtySalesOrder;
import com.fenvovex.util.JspFunctions;
import com.fenvovex.util.LocalizationUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericEntityException;
import org.ofbiz.entity.GenericValue;
import org.ofbiz.entity.condition.EntityComparisonOperator;
import org.ofbiz.entity.condition.EntityExpr;

public class SopPage extends Page {

  /**
   * Supplies division, warehouse, dates and order type when getHeader has to build a new header.
   */
  private SopDefaultsPage defaults = new SopDefaultsPage();
  /**
   * Must be set before getHeader builds a header, because the login name and printer assignment
   * code are read from it.
   */
  private OperatorValue operator;
  private SalesOrderHeaderValue header = null;
  /**
   * Detail lines in display order, as SalesOrderDetailValue objects; a line being added through
   * newLineItem is also the last element here.
   */
  private List lineItems = new LinkedList();
  /**
   * Unsaved line being added; while it is non-null, getEditLine returns it and editingExisting
   * reports false.
   */
  private SalesOrderDetailValue newDetail;
  /**
   * Second operator whose Security record getOverRideSecurity reads once and caches in
   * overRideSecurity.
   */
  private OperatorValue overRideOperator = null;
  private SecurityValue overRideSecurity = null;
  /**
   * True while the page is in order entry; lookupOrder sets it false, which changes which fields
   * are editable, which print options apply and whether serial/lot handling is used.
   */
  private boolean inSalesOrderEntry = true;
  private List suggestedItemsList = null;
  private List cartList = null;
  private int cartListSize = 0;


  private int currentCount = 0;
  private String cartMode = "N";
  private String priceClassCode = "";
  private String currentShipTo = "";
  private String shipperPrinter = "";
  private String invoicePrinter = "";
  private DirtySalesOrder dirtyOrder = null;
  private boolean inSop = false;
  private boolean isChanged = false;


  public final static int coreStartingLine = 1500;

  /**
   * Stores the mode numbers 1 to 9 under their names so screens can compare them with the current
   * "mode"; a new page starts in mode 2, the same value as headerMode.
   */
  public SopPage() {
    super();
    setReportFileName("markship.jasper");
    put("defaultMode", new Integer(1));
    put("headerMode", new Integer(2));
    put("lineItemMode", new Integer(3));
    put("releasingMode", new Integer(4));
    put("releasedMode", new Integer(5));
    put("lineItemEditMode", new Integer(6));
    put("lineItemNewMode", new Integer(7));
    put("headerPageMode", new Integer(8));
    put("listCartMode", new Integer(9));
    put("mode", new Integer(2));

  }


  /**
   * Held apart from the page map; getEditLine and getEditLineIndex read the "editLineNumber" entry
   * through get instead.
   */
  String editLineNumber = null;
  public String getEditLineNumber() {
    return editLineNumber;
  }

  /**
   * A value that is not an integer is logged and the previous number is kept, but a null or blank
   * value throws IllegalStateException rather than clearing the field.
   */
  public void setEditLineNumber(String editLineNumber) {
    java.lang.System.out.println("SETTING LINE NUMBER " + editLineNumber);
    if ((editLineNumber != null) && (editLineNumber.trim().length() != 0)) {
      String oldEditLineNumber = this.editLineNumber;
      try {
        int num = Integer.parseInt(editLineNumber);
        this.editLineNumber = editLineNumber;
      }
      catch(Exception e) {
        java.lang.System.out.println("ERROR SETTING LINE NUMBER " + editLineNumber);
        e.printStackTrace();
        this.editLineNumber = oldEditLineNumber;
      }
    }
    else {
      System.out.println("ERROR setting line number with a bad line number");
      throw new IllegalStateException("ERROR SETTING LINE NUMBER");
    }
  }

  public boolean getInSalesOrderEntry() {
    return inSalesOrderEntry;
  }

  public void setDefaults(SopDefaultsPage defaults) {
    this.defaults = defaults;
  }

  public void setOperator(OperatorValue operator) {
    this.operator = operator;
  }

  public OperatorValue getOperator() {
    return operator;
  }

  /**
   * Goes through getHeader, so calling it before any order exists builds a default header.
   */
  public CustomerValue getCustomer() {
    SalesOrderHeaderValue header = getHeader();
    return header.getCustomer();
  }

  /**
   * Links the header back to this page before storing it; a null header fails on that first call.
   */
  public void setHeader(SalesOrderHeaderValue header) {
    header.setSopPage(this);
    this.header = header;
  }

  public void setLineItems(List l) {
    lineItems = l;
  }

  public List getLineItems() {
    return lineItems;
  }

  public int getLineItemsSize() {
    return lineItems.size();
  }

  public void deleteEditLine() throws GenericEntityException {
    int i = getEditLineIndex();
    deleteLine(i);
  }

  /**
   * An index outside the list, such as -1 from getEditLineIndex, does nothing. Otherwise the line
   * is deleted for the operator, the order value is recalculated, and only then is the line taken
   * out of the list.
   */
  public void deleteLine(int idx) throws GenericEntityException {
    if ((idx < 0) || (idx >= lineItems.size())) {
      return;
    }
    SalesOrderDetailValue detail = (SalesOrderDetailValue)lineItems.get(idx);
    detail.doDelete(getOperator());
    header.set("orderValue", header.getCalculatedOrderValue());
    lineItems.remove(idx);
  }

  /**
   * In new-line mode the last list element is removed, which relies on newLineItem having appended
   * the new line at the end. In other modes the line is read again from the database by division,
   * order and line number, so in-memory edits are dropped.
   */
  public void cancelEditLine() {
    if (get("mode").equals(get("lineItemNewMode"))) {
      newDetail = null;
      lineItems.remove(lineItems.size() - 1); //remove last line
    }
    else {
      int i = getEditLineIndex();
      if ((i < 0) || (i >= lineItems.size())) {
        return;
      }
      SalesOrderDetailValue detail = (SalesOrderDetailValue)lineItems.get(i);
      Map m = new HashMap();
      m.put("divisionCode", detail.get("divisionCode"));
      m.put("orderCode", detail.get("orderCode"));
      m.put("lineNumber", detail.get("lineNumber"));
      detail = (SalesOrderDetailValue) getDatabaseUtil().getJustOne("SalesOrderDetail", m);
      lineItems.set(i, detail);
    }
  }

  public void clearNewDetail() {
    newDetail = null;
  }

  public void setCartList(List l) {
    cartList = l;
  }

  public List getCartList() {
    return cartList;
  }

  public void setCartMode(String value) {
    cartMode = value;
  }

  public String getCartMode() {
    return cartMode;
  }

  public void setCartListSize(int val) {
    cartListSize = val;
  }

  public int getCartListSize() {
    return cartListSize;
  }

  /**
   * Takes the current header off the dirty list, then registers gv as dirty; a gv that is not a
   * SalesOrderHeaderValue fails the cast, and that failure, like any error here, is swallowed
   * before the value is passed to the parent class.
   */
  @Override
  public void setCurrentValue(GenericValue gv) {
  	//removes any earlier instance of this in the dirty list
    try {
    	freeDirtyOrder();
    }
    catch (Exception e) {
    }
    //add a dirty order into the tracker
    try {
    	//only do this for headers
    	getCompanyInfo().addDirtyOrder((SalesOrderHeaderValue)gv, this.getSessionInfo());
    }
    catch  (Exception e) {
    }
    super.setCurrentValue(gv);
  }


  public void setCurrentCount(int cnt) {
    currentCount = cnt;
  }

  public int getCurrentCount() {
    return currentCount;
  }

  /**
   * True whenever no new line is pending, so it also returns true when nothing is being edited.
   */
  public boolean editingExisting() {
    if (newDetail == null) {
      return true;
    }
    else {
      return false;
    }
  }

  /**
   * A pending new line wins. Otherwise each line is compared with the parsed number after its
   * lineNumber is truncated to int, so 3.0 matches "3". Every line visited before the match is
   * marked as having a changed unit cost. A number that cannot be parsed is logged and left at -1,
   * so usually no line matches and IllegalStateException is thrown.
   */
  public SalesOrderDetailValue getEditLine() {
    if (newDetail != null) {
      return newDetail;
    }
    int editLineNumber = -1;
    try {
      editLineNumber = Integer.parseInt((String)get("editLineNumber"));
    }
    catch (NumberFormatException e) {
      System.out.println("ERROR PARSING LINE NUMBER. [" + get("editLineNumber") + "]");
      if (lineItems != null) {
        System.out.println("NUMBER OF LINES: " + lineItems.size());
      }
      else {
        System.out.println("LINE ITEMS IS NULL");
      }
      System.out.println("ERROR " + e.getMessage());
      e.printStackTrace();
    }
    List lineItems = this.lineItems;
    for(int i = 0; i < lineItems.size(); ++i) {
      SalesOrderDetailValue detail = (SalesOrderDetailValue)lineItems.get(i);
      detail.setUnitCostChanged(true);
      if (editLineNumber == (int)detail.getAsDouble("lineNumber")) {
        // Recomputes the edit flags for this line before it is shown; auto core lines get the
        // locked-down layout.
        setVisibility(detail.getString("lineType"), false, detail.getIsAutoCoreLine());

        // Snapshots the current values when the line is opened for editing.
        detail.setPreviousValues();
        return detail;
      }
    }
    throw new IllegalStateException("Not a valid line number for order " + editLineNumber);
  }

  /**
   * Returns -1 when no number is set or no line matches, which deleteLine and cancelEditLine treat
   * as nothing to do; a value that is not an integer throws NumberFormatException to the caller.
   */
  public int getEditLineIndex() {
    String tmpString = (String)get("editLineNumber");
    if (tmpString == null) {
      return -1;
    }
    int editLineNumber = Integer.parseInt(tmpString);
    List lineItems = this.lineItems;
    for(int i = 0; i < lineItems.size(); ++i) {
      SalesOrderDetailValue detail = (SalesOrderDetailValue)lineItems.get(i);
      if (editLineNumber == (int)detail.getAsDouble("lineNumber")) {
        return i;
      }
    }
    return -1;
  }

  /**
   * True when at least one ShipTo row exists for the header's customer code.
   */
  public Boolean getHaveShipTo() throws GenericEntityException {
    List conditions = new LinkedList();
    SalesOrderHeaderValue header = getHeader();
    conditions.add(
        new EntityExpr("customerCode",
                       EntityComparisonOperator.EQUALS, header.getString("customerCode")));
    List shipToList = getDatabaseUtil().getList("ShipTo", conditions);
    if (shipToList.size() == 0) {
      return false;
    }
    else {
      return true;
    }
  }

  public void setCurrentShipTo(String value) {
    currentShipTo = value;
  }

  public String getCurrentShipTo() {
    return currentShipTo;
  }


  /**
   * Lazily builds an unsaved SalesOrderHeader with status "E", zero totals and line counter,
   * today's entry date and a "SM**" ship-to code. Cash orders of type "$" get the PO number "CASH
   * SALES". When the company prints return authorizations, both RMA flags start false; otherwise
   * both start true.
   */
  public SalesOrderHeaderValue getHeader() {
    if (header == null) {
      GenericDelegator delegator = getDelegator();
      Map m = new HashMap();
      m.put("divisionCode", defaults.getDivisionCode());
      m.put("warehouseCode", defaults.getWarehouseCode());
      m.put("orderDate", defaults.getOrderDate());
      m.put("wantedDate", defaults.getWantedDate());
      java.util.Date date = new java.util.Date();
      m.put("entryDate", new java.sql.Date(date.getTime()));
      m.put("orderType", defaults.getOrderType());
      if (defaults.getOrderType().equals("$")) {
        m.put("poNumber", "CASH SALES");
      }
      m.put("dropShipStatus", "N");
      m.put("affectInventory", "Y");
      // Called for its side effect only; the time is then read through the static
      // LocalizationUtils method.
      getLocalizationUtils();
			m.put("orderTime", LocalizationUtils.getTimeHHMM());
      m.put("freightAmount", new Double("0"));
      m.put("shipToCode", "SM**");
      m.put("status", "E");
      m.put("timesInvoiced", new Long("0"));
      m.put("nextLineNumber", new Double("0"));
      m.put("orderValue", new Double("0"));
      m.put("specialInstructionsFlag", "N");
			m.put("printedBooking", "N");
      m.put("jobCode", "");
      m.put("entryOperatorCode", operator.get("loginName"));
      m.put("terminal", operator.getString("printerAssignmentCode"));
      header = (SalesOrderHeaderValue)delegator.makeValue("SalesOrderHeader", m);
      CompanyInfo companyInfo = CompanyInfo.getCompanyInfo(getDelegator());
      header.setAskedAboutRma(!companyInfo.getPrintReturnAuthroization());
      header.setPrintRma(!companyInfo.getPrintReturnAuthroization());
      header.setSopPage(this);
    }
    return header;
  }

  public boolean getHasRolodexNotes() {
    return getRolodexNotes().size() > 0;
  }

  /**
   * Only note types listed in the operator's "viewNoteTypes" are returned; without a customer the
   * list is empty.
   */
  public List getRolodexNotes() {
    if ((getHeader() != null) && (getHeader().getCustomer() != null)) {
      return getHeader().getCustomer().getRolodexNotes(getOperator().getString("viewNoteTypes"));
    }
    return new java.util.ArrayList();
  }

  /*** lookup doesn't update the current value */
  public void setLookupOrderCode(String newOrderCode) throws GenericEntityException {
    lookupOrder(null, newOrderCode);

  }

  /**
   * Resets "foundOrder" and "multiOrder" to "false" first, and any error is only logged, so
   * callers must read those flags. Quotes (type "Q") are excluded and the division filter applies
   * only when one is given. Several matches set "multiOrder" and leave no header loaded. One match
   * copies key fields into the page map, leaves entry mode and loads the lines in line-number
   * order.
   */
  public void lookupOrder(String divisionCode, String newOrderCode) {
    put("foundOrder", "false");
    put("multiOrder", "false");
    try {
      // A blank order code returns before the header is cleared, so the current order stays
      // loaded.
      if ((newOrderCode == null) || (newOrderCode.trim().length() == 0)) {
        return;
      }
      List conditions = new LinkedList();
      conditions.add(new EntityExpr("orderCode", EntityComparisonOperator.EQUALS, newOrderCode));
      conditions.add(new EntityExpr("orderType", EntityComparisonOperator.NOT_EQUAL, "Q"));
      if ((divisionCode != null) && (divisionCode.trim().length() > 0)) {
        conditions.add(new EntityExpr("divisionCode", EntityComparisonOperator.EQUALS, divisionCode));
      }
      List l = getDatabaseUtil().getList("SalesOrderHeader", conditions);
      // Cleared before the result is checked, so a failed or ambiguous lookup leaves no header;
      // the next getHeader call then builds a default one.
      header = null;
      if (l.size() > 1) {
        put("multiOrder", "true");
      }
      else if (l.size() == 1) {
        setHeader((SalesOrderHeaderValue)l.get(0));
      }
      if (header != null) {
        header.setSopPage(this);
        put("orderCode", header.get("orderCode"));
        put("documentType", header.get("orderType"));
        put("poNumber", header.get("poNumber"));
        put("taxableFlag", header.get("taxFlag"));
        inSalesOrderEntry = false;
        List orderBy = new LinkedList();
        orderBy.add("lineNumber");
        List details = header.getRelated("SalesOrderDetail", orderBy);
        lineItems = details;
        put("foundOrder", "true");
      }
    }
    catch (Throwable t) {
      System.out.println("ERROR: " + t.getMessage());
      t.printStackTrace();
    }
  }



  /**
   * Adds one to the current edit line number, so "4" gives "5".
   */
  public String getNextEditLineNumber() {
    int i = getAsInt("editLineNumber");
    ++i;
    Integer integer = new Integer(i);
    return integer.toString();
  }

  public SalesOrderDetailValue getNewDetail() {
    return newDetail;
  }

  public void newMiscCharge() {
    newLineItem("M");
  }

  public void newStockItem() {
    newLineItem("S");
  }

  public void newDropShipStockItem() {
    newLineItem("D");
  }

  public void newNonStockItem() {
    newLineItem("N");
  }

  public void newDropShipNonStockItem() {
    newLineItem("d");
  }

  public void newComment() {
    newLineItem("C");
  }


  /**
   * Appends a new unsaved line of the given type to lineItems and makes it the pending line. It
   * takes its line number, commission, discount and wanted date from the header. Types B, I, O and
   * C get only these basics plus an associated comment line of 1. Other types also get item
   * defaults.
   */
  public void newLineItem(String lineType) {
    setVisibility(lineType, true);
    SalesOrderHeaderValue header = getHeader();
    GenericDelegator delegator = getDelegator();
    Map m = new HashMap();
    m.put("lineType", lineType);
    m.put("orderCode", header.get("orderCode"));
    m.put("lineNumber", new Long(header.getNextLineNumber()));
    m.put("divisionCode", header.get("divisionCode"));
    m.put("serialLotFlag", "N");
    m.put("priceChangedFlag", "N");
    m.put("commissionPercent", header.get("headerCommisRate"));
    m.put("discountPercent", header.get("headerDiscRate"));
    m.put("wantedDate", header.getDate("wantedDate"));
    // Types B, I, O and C take the else branch below; every other type receives warehouse, tax,
    // unit and pricing defaults.
    if (!lineType.matches("[BIOC]")) {
      String suggestedItemCode = (String) get("suggestedItemCode");
      // A suggested item code is copied only to stock lines, "S" and drop-ship "D".
      if (lineType.matches("[SD]") && suggestedItemCode != null && suggestedItemCode.length() > 0) {
      	m.put("itemCode", suggestedItemCode);	
      }
      // When the customer does not accept back orders, the back-ordered quantity starts at zero.
      if (!header.getCustomer().getAcceptBackOrders()) {
        m.put("quantityBackOrdered", new Double(0.0));
      }
      m.put("detailTaxFlag", header.getDefaultTaxFlag());
      m.put("timesInvoiced", new Long(0));
      m.put("sellingUomCode", "EA");
      m.put("warehouseCode", header.get("warehouseCode"));
      m.put("discountPercent", header.get("headerDiscRate"));
      m.put("commissionPercent", header.get("headerCommisRate"));
      m.put("poRequestFlag", "N");
      // Both drop-ship types, "D" and "d", are flagged as drop ship.
      if (lineType.matches("[Dd]")) {
        m.put("dropShipFlag", "Y");
      }
      else {
        m.put("dropShipFlag", "N");
      }
      // Non-stock lines ("N" and drop-ship "d") use 1.0 conversions and zero weight, and take the
      // company's default non-stock merchandise class. A header default tax flag of "Z" becomes
      // "N" on the line.
      if (lineType.matches("[Nd]")) {
        m.put("sellingConversion", new Double(1.0));
        m.put("pricingConversion", new Double(1.0));
        m.put("shippingWeight", new Double(0.0));
        if ((header.getDefaultTaxFlag() != null) && (header.getDefaultTaxFlag().equals("Z"))) {
          m.put("detailTaxFlag", "N");
        }
        m.put("merchandiseClassCode",
              getCompanyInfo().getDefaultMerchandiseClassNonStockItems());
      }
      // Miscellaneous charges use the company's default misc-charge class as the item code,
      // describe the line from that merchandise class (a single blank when it is not found), and
      // take the company's misc-charge tax flag.
      if (lineType.equals("M")) {
        CompanyInfo companyInfo = CompanyInfo.getCompanyInfo(delegator);
        m.put("itemCode", companyInfo.getDefaultMerchandiseClassMiscCharges());
        MerchandiseClassValue tmpMc =
            MerchandiseClassValue.getMerchandiseClass(m.get("itemCode"),
            m.get("warehouseCode"), delegator);
        m.put("itemDescription", (tmpMc == null) ? " " : tmpMc.get("description"));
        m.put("detailTaxFlag", companyInfo.getMiscChargeTaxable());
      }
    }
    else {
      m.put("associatedCommentLine", new Long(1));
    }
    // For order types C, D and $, all three quantities start at zero; this is applied after the
    // type branches, so it holds for every line type.
    if (header.getString("orderType").matches("[CD$]")) {
      m.put("quantityBackOrdered", new Double(0));
      m.put("quantityDue", new Double(0));
      m.put("quantityOrdered", new Double(0));
    }
    newDetail = (SalesOrderDetailValue)delegator.makeValue("SalesOrderDetail", m);
    // Non-stock lines compute their unit cost right away, since there is no stock item to price
    // from.
    if (lineType.matches("[Nd]")) {
      newDetail.setUnitCost();
    }
    // A new line starts with neither profit nor low stock approved.
    newDetail.setProfitApproved(false);
    newDetail.setLowStockAccepted(false);
    lineItems.add(newDetail);
  }

  private void setVisibility(String lineType, boolean newLine) {
    setVisibility(lineType, newLine, false);

  }

  /**
   * Writes "true"/"false" strings into the page map, one per editable field of the current line.
   * Later checks overwrite earlier ones, so order matters. For example, a new "D" line in entry
   * mode first gets editable back-order and shipped quantities when the customer accepts back
   * orders, then the drop-ship branch turns both off, and an order type of C, D or $ would then
   * turn shipped back on.
   */
  private void setVisibility(String lineType, boolean newLine, boolean coreSummaryLine) {
    String orderType = getHeader().getString("orderType");
    // A core summary line can change only its tax flag, and its unit price is marked as already
    // accepted.
    if (coreSummaryLine) {
      put("editDetailTaxFlag", "true");
      put("editWarehouseCode", "false");
      put("editItemCode", "false");
      put("editSellingUomCode", "false");
      put("editPricingUomCode", "false");
      put("editItemDescription", "false");
      put("editQuantityDue", "false");
      put("editUnitPrice", "false");
      put("editQuantityBackOrdered", "false");
      put("editQuantityShipped", "false");
      put("editCommissionPercent", "false");
      put("editDiscountPercent", "false");
      put("editUnitCost", "false");
      put("editWantedDate", "false");
      put("unitPriceOk", "true");
    }
    else {
      if (this.inSalesOrderEntry) {
        put("editWarehouseCode", "true");
      }
      else {
        put("editWarehouseCode", "false");
      }
      // A new line can always pick its item and warehouse. Existing stock lines ("S", "D") keep
      // their item, while other types can change it.
      if (newLine) {
        put("editItemCode", "true");
        put("editWarehouseCode", "true");
      }
      else {
        if (lineType.matches("[SD]")) {
          put("editItemCode", "false");
        }
        else {
          put("editItemCode", "true");
        }
      }
      put("unitPriceOk", "false");
      put("editSellingUomCode", "true");
      put("editPricingUomCode", "true");
      put("editItemDescription", "true");
      put("editDetailTaxFlag", "true");
      put("editQuantityDue", "true");
      put("editUnitPrice", "true");
      put("editWantedDate", "true");

      // Shipped quantity stays editable either way; only the back-ordered quantity depends on the
      // customer accepting back orders.
      if (getCustomer().getAcceptBackOrders()) {
        put("editQuantityBackOrdered", "true");
        put("editQuantityShipped", "true");
      }
      else {
        put("editQuantityBackOrdered", "false");
        put("editQuantityShipped", "true");
      }
      // Commission and discount can be edited only when the logged-in operator's security allows
      // it in this screen.
      if (getSessionInfo().getOperator().getSecurity().
          getCheckChangeCommissionInSop()) {
        put("editCommissionPercent", "true");
      }
      else {
        put("editCommissionPercent", "false");
      }
      if (getSessionInfo().getOperator().getSecurity().
          getCheckChangeDiscountInSop()) {
        put("editDiscountPercent", "true");
      }
      else {
        put("editDiscountPercent", "false");
      }
      // Stock line cost is locked during entry and open afterwards. Drop-ship cost follows the
      // company "show cost" setting. Non-stock lines can always edit cost.
      if (lineType.equals("S")) {
        if (this.inSalesOrderEntry) {
          put("editUnitCost", "false");
        }
        else {
          put("editUnitCost", "true");
        }
      }
      else if (lineType.matches("[Dd]")) {
        if (getCompanyInfo().getBooleanShowCostInSoe()) {
          put("editUnitCost", "true");
        }
        else {
          put("editUnitCost", "false");
        }
        if (this.inSalesOrderEntry) {
          put("editQuantityBackOrdered", "false");
          put("editQuantityShipped", "false");
        }
        else {
          put("editQuantityBackOrdered", "true");
          put("editQuantityShipped", "true");
        }
      }
      else if (lineType.equals("N")) {
        put("editQuantityShipped", "true");
        put("editUnitCost", "true");
      }
      // Order types C, D and $ cannot back order or change the due quantity.
      if (orderType.matches("[CD$]")) {
        put("editQuantityBackOrdered", "false");
        put("editQuantityShipped", "true");
        put("editQuantityDue", "false");
      }
      // If the company setting cannot be read, the flag stays empty and the check below does not
      // apply.
      String outOfStockFlag = "";
      try {
        outOfStockFlag = getCompanyInfo().getOutOfStockDecision();
      }
      catch (GenericEntityException e) {
        //nothing to do on error here
      }
      // Stock lines on an "O" order in entry mode cannot take back-order or shipped quantities
      // when the company's out-of-stock decision is "W".
      if ( (lineType.matches("[SD]")) && (getHeader().getString("orderType").
          equals("O")) && (outOfStockFlag != null) &&
          (outOfStockFlag.matches("[W]")) &&
          (this.inSalesOrderEntry)) {
        put("editQuantityBackOrdered", "false");
        put("editQuantityShipped", "false");
      }
      // An existing non-stock line on a "K" order with status "U" has its due quantity locked.
      if ( (!newLine) && (lineType.matches("[Nd]")) &&
          (getHeader().getString("orderType").equals("K")) &&
          (getHeader().getString("status").equals("U"))) {
        put("editQuantityDue", "false");
      }
    }
  }

  /**
   * Returns null without an override operator; otherwise loads its Security record once and reuses
   * it.
   */
  public SecurityValue getOverRideSecurity() throws GenericEntityException {
    if (overRideOperator == null) {
      return null;
    }
    else if (overRideSecurity == null) {
      overRideSecurity = (SecurityValue)overRideOperator.getRelatedOne("Security");
    }
    return overRideSecurity;
  }

  /**
   * Operators with maximum security never need authorization, and neither does anyone cancelling
   * an order with status "E" or "W" during entry; otherwise authorization is needed unless the
   * operator's cancel flag is set.
   */
  public boolean getRequireAuthorizationToCancel() {
    if (operator.isMaxSecurity()) {
      return false;
    }
    String status = header.getString("status");
    if (status.matches("[EW]") && this.inSalesOrderEntry) {
      return false;
    }
    boolean canCancel = operator.getCanCancelOrderInSoe();
    return !canCancel;
  }

  /**
   * Grants permission for maximum security; otherwise it checks the operator's own security, then
   * the override security. At each level a cancel right counts unless status is "I", and manager
   * functions count whatever the status. With no security record on the operator, the result is
   * false without looking at the override.
   */
  public boolean getCancelPermission() throws GenericEntityException {
    String status = header.getString("status");
    if (operator.isMaxSecurity()) {
      return true;
    }
    SecurityValue security = operator.getSecurity();
    if (security != null) {
      if ( (!status.equals("I")) && (security.getCheckCancelSalesOrders())) {
        return true;
      }
      if (security.getCheckManagerFunctions()) {
        return true;
      }
      security = getOverRideSecurity();
      if (security != null) {
        if ( (!status.equals("I")) && (security.getCheckCancelSalesOrders())) {
          return true;
        }
        return security.getCheckManagerFunctions();
      }
    }
    return false;
  }

  public List getOverdueList() throws GenericEntityException {
    if (getCustomer() != null) {
      return getCustomer().getOverdueBalances();
    }
    return new java.util.ArrayList();
  }

  /**
   * Adds the "balance" Double of every overdue entry; no overdue entries gives 0.
   */
  public double getOverdueTotal() throws GenericEntityException {
    List overdueList = getOverdueList();
    double totalOver = 0d;
    for (int i = 0; i < overdueList.size(); ++i) {
      Map m = (Map)overdueList.get(i);
      totalOver += ( (Double)m.get("balance")).doubleValue();
    }
    return totalOver;
  }


  public SecurityValue getSecurity() {
    return operator.getSecurity();
  }

  /**
   * The operator's own manager right wins; otherwise the override operator's security decides, and
   * with no operator security the result is false.
   */
  public boolean getHasManagerFunctions() throws GenericEntityException {
    SecurityValue security = getSecurity();
    if (security != null) {
      if (security.getCheckManagerFunctions()) {
        return true;
      }
      security = getOverRideSecurity();
      if (security != null) {
        return security.getCheckManagerFunctions();
      }
    }
    return false;
  }

  /**
   * A new order can be started only once the current header's credit check has been done.
   */
  public boolean getCanCreateOrder() {
    SalesOrderHeaderValue header = getHeader();
    return header.getCreditCheckDone();
  }

  public String getNewButtonFunction() {
    SalesOrderHeaderValue header = getHeader();
    if (header.getCreditCheckDone()) {
      return "javascript:doSubmitAction('main', 'doNewOrder')";
    }
    else {
      return "javascript:doSubmitAction('main', 'doNewOrder')";
    }
  }

  /**
   * Shows the button as inactive until the credit check is done.
   */
  public String getNewButtonClass() {
    SalesOrderHeaderValue header = getHeader();
    if (header.getCreditCheckDone()) {
      return "button";
    }
    else {
      return "buttonInactive";
    }
  }

  /**
   * Costs show only when both the company setting and the operator's security allow it.
   */
  public boolean getShowCosts() {
    return getCompanyInfo().getBooleanShowCostInSoe() && getSecurity().getCanViewCosts();
  }
  /**
   * Creates a PoRequest row from the line being edited, so getEditLine must find a line or this
   * throws. The description is cut to 30 characters, and the line's selling conversion is stored
   * as the pricing conversion. Drop-ship lines request the full ordered quantity; other lines
   * request only the back-ordered quantity.
   */
  public void addPoRequest() throws Exception {
    SalesOrderDetailValue detail = getEditLine();
    Map cookedValues = new HashMap();
    cookedValues.put("warehouseCode", detail.getString("warehouseCode"));
    cookedValues.put("itemCode", detail.getString("itemCode"));
    cookedValues.put("divisionCode", header.getString("divisionCode"));
    cookedValues.put("orderCode", header.getString("orderCode"));
    cookedValues.put("customerCode", header.getString("customerCode"));
    cookedValues.put("lineNumber", detail.getLong("lineNumber"));
    cookedValues.put("itemDescription", JspFunctions.substring(detail.getString("itemDescription"), 0, 30));
    cookedValues.put("sellingUomCode", detail.getString("sellingUomCode"));
    cookedValues.put("pricingConversion", detail.getDouble("sellingConversion"));
    cookedValues.put("vendorCode", detail.getPoRequestVendorCode());
    cookedValues.put("requestType", detail.getPoRequestType());
    if (detail.getString("lineType").matches("[Dd]")) {
      cookedValues.put("neededQuantity", detail.getDouble("quantityOrdered"));
    }
    else {
      cookedValues.put("neededQuantity", detail.getDouble("quantityBackOrdered"));
    }
    cookedValues.put("operatorLoginName", getSessionInfo().getOperator().getString("loginName"));
    PoRequestValue poRequest = (PoRequestValue)getDelegator().create("PoRequest", cookedValues);
  }



  public boolean getHasPermissionForCreditHoldRelease() {
    return true;
    //@todo implement this
  }

  public String getInvoiceOutputFax() throws GenericEntityException {
    CompanyInfo companyInfo = getCompanyInfo();
    return companyInfo.getInvoiceOutputFax();
  }

  public String getInvoiceOutputPrint() throws GenericEntityException {
    CompanyInfo companyInfo = getCompanyInfo();
    return companyInfo.getInvoiceOutputPrint();
  }

  public String getInvoiceOutputEmail() throws GenericEntityException {
    CompanyInfo companyInfo = getCompanyInfo();
    return companyInfo.getInvoiceOutputEmail();
  }

  /**
   * On a reprint the shipper is never faxed, whatever the company setting.
   */
  public String getShipperOutputFax() throws GenericEntityException {
    if (getShipperIsReprint()) {
      return "N";
    }
    CompanyInfo companyInfo = getCompanyInfo();
    return companyInfo.getShipperOutputFax();
  }

  public String getShipperOutputPrint() throws GenericEntityException {
    String status = getHeader().getString("status");
    if (getShipperIsReprint()) {
      return "N";
    }
    CompanyInfo companyInfo = getCompanyInfo();
    return companyInfo.getShipperOutputPrint();
  }

  public String getShipperOutputEmail() throws GenericEntityException {
    String status = getHeader().getString("status");
    if (getShipperIsReprint()) {
      return "N";
    }
    CompanyInfo companyInfo = getCompanyInfo();
    return companyInfo.getShipperOutputEmail();
  }

  /**
   * A shipper counts as a reprint once the status has moved past "E" and "W".
   */
  public boolean getShipperIsReprint() {
    String status = getHeader().getString("status");
    if (status.matches("[EW]")) {
      return false;
    }
    else {
      return true;
    }
  }

  /**
   * An invoice counts as a reprint for any status other than E, W, P or S.
   */
  public boolean getInvoiceIsReprint() {
    String status = getHeader().getString("status");
    if (status.matches("[EWPS]")) {
      return false;
    }
    else {
      return true;
    }
  }
  /**
   * A cash sale ("$") that has reached status "S" counts as a reprint.
   */
  public boolean getCashSaleIsReprint() {
    String status = getHeader().getString("status");
    String type   = getHeader().getString("orderType");
    if (status.equals("S") && type.equals("$")) {
      return true;
    }
    else {
      return false;
    }

  }

  /**
   * Shippers print only when the company allows it, the status is E, W or P, and the order type is
   * neither "B" nor "$".
   */
  public boolean getCanPrintShipper() {
    CompanyInfo companyInfo = CompanyInfo.getCompanyInfo(getDelegator());
    boolean printShipper = companyInfo.getAllowShippingPaperPrintFromSOEM();
    String status = getHeader().getString("status");
    String orderType = getHeader().getString("orderType");

    if (status.matches("[EWP]") && printShipper && !orderType.matches("[B$]")) {
      return true;
    }
    return false;
	
  }

  /**
   * Invoice printing uses the entry or maintenance company setting depending on the mode. The
   * checks run in order: for example, status "P" with shipper printing off and invoice printing on
   * skips the first two branches and returns true from the third, while status "E" with shipper
   * printing off returns false even when invoice printing is on.
   */
  public boolean getShowPrintButton() {
    CompanyInfo companyInfo = CompanyInfo.getCompanyInfo(getDelegator());
    boolean printShipper = companyInfo.getAllowShippingPaperPrintFromSOEM();
    boolean printInvoice = false;
    if (inSalesOrderEntry) {
      printInvoice = companyInfo.getAllowInvoicePrintFromSOE();
    }
    else {
      printInvoice = companyInfo.getAllowInvoicePrintFromSOM();
    }
    String status = getHeader().getString("status");
    if (status.matches("[EW]") && (!printShipper)) {
      return false;
    }
    else if (status.matches("[PEW]") && printShipper) {
      return true;
    }
    else if (status.matches("[PSI]") && printInvoice) {
      return true;
    }
    return false;
  }


  /**
   * Releases the dirty-order entry, decides the status the order leaves with, recalculates the
   * order value, stores the header and then runs the automatic credit check on what was stored.
   * Statuses other than the ones handled below keep their value.
   */
  public void exitOrder() throws GenericEntityException {
    SalesOrderHeaderValue header = getHeader();
    String status = header.getString("status");
    String orderType = header.getString("orderType");
    CompanyInfo companyInfo = CompanyInfo.getCompanyInfo(getDelegator());
    companyInfo.removeDirtyOrder(header);
    // A header without a status is handled as if it were still in entry ("E").
    if (status == null) {
      status = "E";
    }

    if (!header.getIsCreditMemo() && !header.getIsDebitMemo()) {
      // A billing order in entry goes straight to "S".
      if (header.getIsBilling() && status.equals("E")) {
        header.set("status", "S");
      }
      else if (status.equals("E")) {
        // An "O" or "K" order that is fully back ordered becomes a "K" order. Its status is "U"
        // when the company back-order procedure is "M" and "W" otherwise; any other order in entry
        // becomes "W".
        if (orderType.matches("[OK]") && (header.getIsFullBackOrder())) {
          //convert to a core order
          String backOrderProcedure = companyInfo.getBackOrderProcedure();
          if (backOrderProcedure.equals("M")) {
            header.set("status", "U");
          }
          else {
            header.set("status", "W");
          }
          header.set("orderType", "K");
        }
        else {
          header.set("status", "W");
        }
      }
      else if (status.equals("H")) {
        // For an order on hold, a full back order becomes type "K" with hold flag "U". Otherwise a
        // blank or "E" hold flag becomes "W", and any other hold flag is kept.
        if (orderType.matches("[OK]") && (header.getIsFullBackOrder())) {
          header.set("orderType", "K");
          header.set("holdFlag", "U");
        }
        else {
          String holdFlag = header.getString("holdFlag");
          if (holdFlag == null ||
              holdFlag.trim().length() == 0 ||
              holdFlag.equals("E")) {
            header.set("holdFlag", "W");
          }
        }
      }
    }
    else if (status.equals("E")) {
      if (header.getPrintRma() && companyInfo.getPrintReturnAuthroization()) {
        header.set("status", "W");
      }
      else {
        header.set("status", "S");
      }
    }
    //set orderValue based on data
    header.set("orderValue", header.getCalculatedOrderValue());

    header.store();
    header.doAutomaticCreditCheck();
  }

  public String getPriceClassCode() {
    return priceClassCode;
  }
  public void setPriceClassCode(String value) {
    priceClassCode = value;
  }

  public void createCombinedQuatityBreak() throws GenericEntityException {
    createCombinedQuatityBreak(getLineItems(),
                               getCompanyInfo().isAccumulatedQtyBreakPricingSupported(),
                               getPriceClassCode());
  }

  /**
   * When quantity-break combining is on, the lines that share a quantity-break code are priced at
   * their combined ordered quantity and stored. The first pass sums quantities per code and the
   * second re-prices each line. For example, two lines with code "A" ordering 4 and 6 are each
   * priced for 10. A line takes part only if it is an "S" or "D" line, its price-changed flag is
   * set and not "Y", its contract-price flag is exactly "N", it has an item, and its item's code
   * is neither blank nor "*".
   */
  public static void createCombinedQuatityBreak(List lines, boolean combineQuantityFlag, String priceClassCode) throws GenericEntityException{
    if (!combineQuantityFlag) {
      return;
    }
    Map combinedMap = new HashMap();
    for (int i = 0; i < lines.size(); ++i) {
      SalesOrderDetailValue detail = (SalesOrderDetailValue)lines.get(i);
      if (detail.getString("lineType").matches("[SD]") &&
          ((detail.getString("priceChangedFlag") != null) &&
           (!detail.getString("priceChangedFlag").equals("Y"))) &&
          ((detail.getString("contractPriceFlag") != null) &&
           (detail.getString("contractPriceFlag").equals("N")))) {
        ItemValue item = detail.getItem();
        if (item != null) {
          String quantityBreakCode = item.getString("quantityBreakCode");
          if ((quantityBreakCode == null) ||
              (quantityBreakCode.trim().length() == 0) ||
              (quantityBreakCode.equals("*"))) {
            continue;
          }
          // The first line of a code starts the total with its own quantity; later lines add to
          // it.
          Double quantity = (Double)combinedMap.get(quantityBreakCode);
          if (quantity == null) {
            quantity = detail.getDouble("quantityOrdered");
          }
          else {
            quantity = new Double(quantity.doubleValue() + detail.getAsDouble("quantityOrdered"));
          }
          combinedMap.put(quantityBreakCode, quantity);
        }
      }
    }
    for (int i = 0; i < lines.size(); ++i) {
      SalesOrderDetailValue detail = (SalesOrderDetailValue)lines.get(i);
      if (detail.getString("lineType").matches("[SD]") &&
          ((detail.getString("priceChangedFlag") != null) &&
           (!detail.getString("priceChangedFlag").equals("Y"))) &&
          ((detail.getString("contractPriceFlag") != null) &&
           (detail.getString("contractPriceFlag").equals("N")))) {
        ItemValue item = detail.getItem();
        if (item != null) {
          String quantityBreakCode = item.getString("quantityBreakCode");
          if ((quantityBreakCode == null) ||
              (quantityBreakCode.trim().length() == 0) ||
              (quantityBreakCode.equals("*"))) {
            continue;
          }
          Double quantity = (Double)combinedMap.get(quantityBreakCode);
          // Only codes summed in the first pass get a price; since both passes use the same
          // filter, every eligible line finds its total.
          if (quantity != null) {
            detail.getCalculatePrice(priceClassCode, true, quantity.doubleValue());
            detail.doUpdate();
          }
        }
      }
    }

  }

  public String getDefaultShipperPrinter() {
    return getSessionInfo().getPrinterCode("3");
  }

  public String getDefaultInvoicePrinter() {
    return getSessionInfo().getPrinterCode("4");
  }

  public String getShipperPrinter() {
    return shipperPrinter;
  }

  public void setShipperPrinter(String shipperPrinter) {
    this.shipperPrinter = shipperPrinter;
  }

  public String getInvoicePrinter() {
    return invoicePrinter;
  }

  public void setInvoicePrinter(String invoicePrinter) {
    this.invoicePrinter = invoicePrinter;
  }

  boolean discountPercentChanged = false;

  public boolean getDiscountPercentChanged() {
    return discountPercentChanged;
  }

  public void setDiscountPercentChanged(boolean value) {
    discountPercentChanged = value;
  }

  public List getSuggestedItemsList() {
    return suggestedItemsList;
  }

  public boolean getInSop() {
    return inSop;
  }
  public void setInSop(boolean inSop) {
    this.inSop = inSop;
  }

  public boolean getIsChanged() {
    return isChanged;
  }
  public void setIsChanged(boolean isChanged) {
    this.isChanged = isChanged;
  }

  /**
   * The next four methods return comma-prefixed field names to append to field lists. Cash sales
   * list the salesman code under the two Id methods; other orders list it under the two Input
   * methods. With no header, the order is handled as not a cash sale.
   */
  public String getCashSaleSalesmanCodeIdName() {
    if ((header != null) && (header.getIsCashSale())) {
      return ",salesmanCode";
    }
    return "";
  }

  public String getCashSaleSalesmanCodeIdField() {
    if ((header != null) && (header.getIsCashSale())) {
      return ",salesman1";
    }
    return "";
  }

  public String getCashSaleSalesmanCodeInputName() {
    if ((header != null) && (header.getIsCashSale())) {
      return "";
    }
    return ",salesmanCode";
  }

  public String getCashSaleSalesmanCodeInputField() {
    if ((header != null) && (header.getIsCashSale())) {
      return "";
    }
    return ",salesman1";
  }

  /**
   * Reports whether the header's division and order code exist in the database, using the
   * delegator's cached primary-key lookup. It is false when no header is loaded or either key is
   * blank.
   */
  public boolean getIsHeaderSaved() throws GenericEntityException {
    if (header == null) { return false; }
    String divisionCode = header.getString("divisionCode");
    String orderCode    = header.getString("orderCode");
    if ((orderCode == null) || (orderCode.trim().length() ==0)) {
      return false;
    }
    if ((divisionCode == null) || (divisionCode.trim().length() ==0)) {
      return false;
    }
    Map m = new HashMap();
    m.put("divisionCode", divisionCode);
    m.put("orderCode", orderCode);
    SalesOrderHeaderValue head =
        (SalesOrderHeaderValue)getDelegator().findByPrimaryKeyCache("SalesOrderHeader", m);
    if (head != null) {
      return true;
    }
    return false;
  }

  /**
   * Starts the cursor on the division field when the company setting is non-empty and not "N" in
   * any case; otherwise it starts on the customer code.
   */
  public String getEntryFocus() throws GenericEntityException {
    String tmp = getCompanyInfo().getCursorStopAtDivsionInSOE();
    return (tmp != null && tmp.length() != 0 && ! tmp.equalsIgnoreCase("N")) ? "divisionCode" : "customerCode";
  }
  
  @Override
  public void finalize() {
  	System.out.println("calling sopPage finally...");
  }

  /**
   * Goes through getHeader, so with no order loaded a default header is built first; errors,
   * including one from a missing operator, are only logged.
   */
  public void freeDirtyOrder() {
    try {
      //removes any earlier instance of this in the dirty list
      getCompanyInfo().removeDirtyOrder(getHeader());
    }
    catch (Exception e) {
      System.out.println("ERROR: attempting to free order from dirty order list: \n" + e.toString());
    }
  }

  public DirtySalesOrder getDirtyOrder() {
    return dirtyOrder;
  }

  public void setDirtyOrder(DirtySalesOrder dirtyOrder) {
    this.dirtyOrder = dirtyOrder;
  }

  public boolean getDoSerialLot() {
  	boolean doSerial = false;
  	try {
			String companySerialFlag = getCompanyInfo().getSerialLotUsedFlag();
			// By Java operator precedence this is true when the company flag is "B" in any mode,
			// or "M" outside order entry. A null flag throws, is caught, and leaves the result
			// false.
			doSerial = 	!inSalesOrderEntry && companySerialFlag.equals("M") || companySerialFlag.equals("B");
		}
		catch (Exception e) {
			//company info can't load, so don't do lots
		}
		return doSerial;
  }
}
