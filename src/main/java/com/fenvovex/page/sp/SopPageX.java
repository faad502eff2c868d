package com.fenvovex.page.sp;

import com.fenvovex.page.Page;
import com.fenvovex.page.sop.SopDefaultsPage;
import com.fenvovex.rules.CreditTransactionValue;
import com.fenvovex.rules.CustomerValue;
import com.fenvovex.rules.DivisionValue;
import com.fenvovex.rules.MenuItemValue;
import com.fenvovex.rules.OperatorValue;
import com.fenvovex.rules.SalesOrderChangeHeaderValue;
import com.fenvovex.rules.SalesOrderDetailValue;
import com.fenvovex.rules.SalesOrderHeaderValue;
import com.fenvovex.rules.SalesOrderShipToValue;
import com.fenvovex.rules.SecurityValue;
import com.fenvovex.rules.SopSpecialInstructionsValue;
import com.fenvovex.rules.WarehouseItemValue;
import com.fenvovex.util.FeedBack;
import com.fenvovex.util.FeedBackMessage;
import com.fenvovex.util.LocalizationUtils;
import com.fenvovex.util.MapMaker;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.ofbiz.base.util.Debug;
import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericEntityException;
import org.ofbiz.entity.GenericValue;

public class SopPageX extends Page {
    public static final String module = SopPageX.class.getName();

    private OperatorValue operator;
    private SecurityValue security;
    private List lineItems = new LinkedList();
    private SopLineItem currentLine = null;
    private SopLineItem displayDetailLine = null;
    private String editDetailLine = "-1";
    private boolean printReturnAuthorization = false;
    private SopDefaultsPage defaults = new SopDefaultsPage();
    private SalesOrderHeaderValue header = null;
    private OperatorValue overRideOperator = null;
    private SecurityValue overRideSecurity = null;
    private boolean isInvoiceNumberingManual = false;
    private boolean isValidCustomer = false;
    private String documentType = "O";

    /**
     * Get the overRideOperator attribute for the page
     * 
     * @return OperatorValue for the page
     */
    public OperatorValue getOverRideOperator() {
        return overRideOperator;
    }

    /**
     * Set the overRideOperator attribute for the page
     */
    public void setOverRideOperator(OperatorValue overRideOperator) {
        this.overRideOperator = overRideOperator;
    }

    /**
     * Looks up the sales order with the given order code and loads its line items
     * 
     * @throws GenericEntityException
     */
    public void setLookupOrderCode(String newOrderCode) throws GenericEntityException {
        // foundOrder stays false if the order is missing or any error occurs. Errors are printed,
        // not rethrown.
        put("foundOrder", "false");
        try {
            header = (SalesOrderHeaderValue) this.getDatabaseUtil().getJustOne("SalesOrderHeader",
                    "orderCode", newOrderCode);
            if (header != null) {
                this.put("orderCode", header.get("orderCode"));
                this.put("documentType", header.get("orderType"));
                this.put("poNumber", header.get("poNumber"));
                this.put("taxableFlag", header.get("taxFlag"));
                
                // Fill Line Items
                List orderBy = new LinkedList();
                // Sorting by lineNumber keeps the list positions in line order, and the
                // index-based setters rely on those positions.
                orderBy.add("lineNumber");
                List details = header.getRelated("SalesOrderDetail", orderBy);
                for (int i = 0; i < details.size(); i++) {
                    SalesOrderDetailValue detail = (SalesOrderDetailValue) details.get(i);
                    SopLineItem lineItem = new SopLineItem(detail);
                    lineItem.setDetail(detail);
                    // Line items are appended to the current list, which this method does not
                    // clear first.
                    lineItems.add(lineItem);
                }
                
                put("foundOrder", "true");
            }
        }
        catch (Throwable t) {
            System.out.println("ERROR: " + t.getMessage());
            t.printStackTrace();
        }
    }

    /**
     * Get the entryMode attribute for the page
     * 
     * @return True if it is in the Entry Mode
     */
    public boolean getEntryMode() {
        return true;
    }

    /**
     * Get the creditHoldPermission attribute for the page
     * 
     * @return True if it has permission to override the credit hold
     */
    public boolean getCreditHoldPermission() {
        return MenuItemValue.getHasProgramPermission("sp3085", this.getOperator(),
                this.getDelegator());
    }

    /**
     * Copy defaults from the header into the SopDefaultsPage
     */
    public void copyDefaults() {
        SalesOrderHeaderValue header = getHeader();
        defaults.put("orderType", header.get("orderType"));
        defaults.put("warehouseCode", header.get("warehouseCode"));
        defaults.put("divisionCode", header.get("divisionCode"));
        defaults.put("orderDate", header.get("orderDate"));
    }

    /**
     * Get the hasManagerFunctions attribute for the page
     * 
     * @return gets whether the manager functions should be visible or not
     */
    public boolean getHasManagerFunctions() {
        SecurityValue security = getSecurity();
        // The override security is only checked when the operator has a security record and lacks
        // the right. With no security record, the answer is false.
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
     * Get the canEditDiscount attribute for the page
     * 
     * @return gets whether the user can edit the discount or not
     */
    public boolean getCanEditDiscount() {
        // cannot change once released or for a completed cash sale
        if (getInReleasedMode() || getHeader().getIsCompletedCashSale())
            return false;
        SecurityValue security = getSecurity();
        if (security != null) {
            if (security.getCheckChangeDiscountInSop()) {
                return true;
            }
            security = getOverRideSecurity();
            if (security != null) {
                return security.getCheckChangeDiscountInSop();
            }
        }
        return false;
    }

    /**
     * Get the canEditCommissionPercent attribute for the page
     * 
     * @return gets whether the user can edit the commission or not
     */
    public boolean getCanEditCommissionPercent() {
        // cannot change once released or for a completed cash sale
        if (getInReleasedMode() || getHeader().getIsCompletedCashSale())
            return false;
        SecurityValue security = getSecurity();
        if (security != null) {
            if (security.getCheckChangeCommissionInSop()) {
                return true;
            }
            security = getOverRideSecurity();
            if (security != null) {
                return security.getCheckChangeCommissionInSop();
            }
        }

        return false;
    }

    /**
     * Get the lineItems attribute for the page
     */
    public List getLineItems() {
        return lineItems;
    }

    /**
     * Set the editDetailLine attribute for the page
     */
    public void setEditDetailLine(Object lineNumber) {
        setEditDetailLine(lineNumber.toString());
    }

    /**
     * Set the cancelEditDetailLine attribute for the page
     */
    public void setCancelEditDetailLine(String x) {
        // The argument is unused. The call resets every field's edit and tab flags.
        setNoFieldsEdit("true");
        currentLine.cancelEdit();
        // A line made by setMakeNewLine and cancelled on its first edit is removed again by its
        // list index.
        if (currentLine.getFirstEdit()) {
            int tmp = Integer.parseInt(editDetailLine);
            lineItems.remove(tmp);
        }
        editDetailLine = "-1";
    }

    /**
     * Get the editingALine attribute for the page
     */
    public boolean getEditingALine() {
        if (editDetailLine == null || editDetailLine.equals("-1"))
            return false;
        else
            return true;
    }

    /**
     * Set the finishEditingDetailLine attribute for the detail
     */
    public void setFinishEditingDetailLine(String saveDetailLine) throws GenericEntityException {
        // Requires an active edit. With editDetailLine at -1, get(-1) throws.
        SopLineItem item = (SopLineItem) lineItems.get(Integer.parseInt(editDetailLine));
        item.saveRow();
        editDetailLine = "-1";
    }

    /**
     * Set the editDetailLine attribute for the page
     */
    public void setEditDetailLine(String lineNumber) {
        // reset the flags
        overRideOperator = null;
        overRideSecurity = null;
        put("doOperatorOverride", "false");
        put("editDiscountPercent", "false");
        // A non-numeric argument throws NumberFormatException.
        int line = Integer.parseInt(lineNumber.toString());
        // The condition line + 1 > size means line >= size. An out-of-range index returns after
        // the override and discount flags are already reset, and leaves currentLine and
        // editDetailLine unchanged.
        if (lineItems.size() == 0 || line < 0 || line + 1 > lineItems.size()) {
            return;
        }
        currentLine = (SopLineItem) lineItems.get(line);
        editDetailLine = lineNumber;
    }

    /**
     * Set the displayLineNumber attribute for the page
     */
    public void setDisplayLineNumber(String lineNumber) {
        displayDetailLine = null;
        // The parsed value is discarded. The call only makes a non-numeric argument throw before
        // the search.
        Integer.parseInt(lineNumber.toString());
        for (SopLineItem lineItem : (List<SopLineItem>) lineItems) {
            // This matches the stored lineNumber of the detail, not the position in the list. If
            // nothing matches, displayDetailLine stays null.
            if (lineItem.getDetail().getLong("lineNumber").toString().equals(
                    lineNumber)) {
                displayDetailLine = (SopLineItem) lineItem;
                break;
            }
        }
    }

    /**
     * Set the displayLine attribute for the page
     */
    public void setDisplayLine(String lineNumber) {
        displayDetailLine = null;
        int line = Integer.parseInt(lineNumber.toString());
        // Unlike setDisplayLineNumber, this selects by list position.
        if (lineItems.size() == 0 || line < 0 || line + 1 > lineItems.size()) {
            return;
        }
        displayDetailLine = (SopLineItem) lineItems.get(line);
    }

    /**
     * Get the displayLine attribute for the page
     */
    public SopLineItem getDisplayLine() {
        return displayDetailLine;
    }

    /**
     * Get the editDetailLine attribute for the page
     * 
     * @return the detail line to edit
     */
    public String getEditDetailLine() {
        return editDetailLine;
    }

    /**
     * Set the header attribute for the page
     * 
     * @param header
     *            the SalesOrderHeader value
     */
    public void setHeader(SalesOrderHeaderValue header) {
        this.header = header;
    }

    /**
     * Get the header attribute for the page
     * 
     * @return the SalesOrderHeaderValue
     */
    public SalesOrderHeaderValue getHeader() {
        // When no order has been set or looked up, a new unsaved header is built from the defaults
        // page. It needs a non-null operator for entryOperatorCode.
        if (header == null) {
            GenericDelegator delegator = this.getDelegator();

            Map m = new HashMap();
            m.put("divisionCode", defaults.getDivisionCode());
            m.put("warehouseCode", defaults.getWarehouseCode());
            m.put("orderDate", defaults.getOrderDate());
            m.put("wantedDate", defaults.getWantedDate());
            Date date = new Date();
            m.put("entryDate", new java.sql.Date(date.getTime()));
            m.put("orderType", defaults.getOrderType());
            m.put("dropShipStatus", "N");
            m.put("affectInventory", "Y");
            LocalizationUtils localizationUtils = this.getLocalizationUtils(); // need to instantiate LocalizationUtils, so can use getTimeHHMM()
            m.put("orderTime", localizationUtils.getTimeHHMM());
            m.put("freightAmount", new Double("0"));
            m.put("shipToCode", "SM**");
            m.put("status", "E");
            m.put("timesInvoiced", new Long("0"));
            m.put("nextLineNumber", new Double("0"));
            m.put("specialInstructionsFlag", "N");
            m.put("printedBooking", "N");
            m.put("entryOperatorCode", operator.get("loginName"));
            // makeValue does not write to the database. The header is only stored when other code
            // stores it.
            this.header = (SalesOrderHeaderValue) delegator.makeValue("SalesOrderHeader", m);
        }
        return header;
    }

    /**
     * Get the currentLine attribute for the page
     * 
     * @return the SopLineItem that is currently selected
     */
    public SopLineItem getCurrentLine() {
        return currentLine;
    }

    /**
     * Default Constructor
     */
    public SopPageX() {
        // Mode numbers: default 1, header 2, line item 3, releasing 4, released 5. The get*Mode
        // methods compare "mode" against these entries.
        setReportFileName("markship.jasper");
        // The page starts in header mode
        this.put("defaultMode", new Integer(1));
        this.put("headerMode", new Integer(2));
        this.put("lineItemMode", new Integer(3));
        this.put("releasingMode", new Integer(4));
        this.put("releasedMode", new Integer(5));
        this.put("mode", new Integer(2));
    }

    /**
     * Get the defaults attribute for the page
     */
    public SopDefaultsPage getDefaults() {
        return defaults;
    }

    /**
     * Set the deleteRow attribute for the page
     */
    public void setDeleteRow(String lineNumber) throws GenericEntityException {
        int line = Integer.parseInt(lineNumber.toString());
        if (lineItems.size() == 0 || line < 0 || line + 1 > lineItems.size()) {
            return;
        }
        SopLineItem item = (SopLineItem) lineItems.get(line);
        // Quotes (Q) are deleted without an audit record.
        String orderType = (String) header.getString("orderType");
        if (!orderType.equals("Q"))
            setAuditDetail(item.getDetail());
        // Get Serial Lot List - remove entries
        SalesOrderDetailValue detail = item.getDetail();
        String serialLotFlag = detail.getString("serialLotFlag");
        // Only serial (S) or lot (L) tracked lines carry serial/lot records, and those records are
        // removed before the detail.
        if (serialLotFlag != null && serialLotFlag.matches("[SL]")) {
            List l = detail.getSerialLotList();
            for (GenericValue record : (List<GenericValue>) l) {
                record.remove();
            }
        }
        GenericValue poRequest = detail.getRelatedOneCache("PoRequest");
        if (poRequest != null)
            poRequest.remove();
        // The line leaves the page list before its database row is deleted. If deleteRow throws,
        // the list no longer shows the line.
        lineItems.remove(line);
        item.deleteRow();
    }

    /**
     * Set the defaults attribute for the page
     */
    public void setDefaults(SopDefaultsPage defaults) {
        this.defaults = defaults;
    }

    /**
     * Get the CancelPermission attribute for the page
     * 
     * @return gets whether or not the operator can cancel the sales order
     */
    public boolean getCancelPermission() {
        String status = (String) header.getString("status");
        // Maximum security can always cancel.
        if (operator.isMaxSecurity())
            return true;
        SecurityValue security = operator.getSecurity();
        if (security != null) {
            if (!status.equals("I") && security.getCheckCancelSalesOrders())
                return true;
            if (security.getCheckManagerFunctions())
                return true;
            // The override operator's security is only consulted when the operator's own security
            // exists and did not grant permission.
            security = getOverRideSecurity();
            if (security != null) {
                if (!status.equals("I") && security.getCheckCancelSalesOrders())
                    return true;
                return security.getCheckManagerFunctions();
            }
        }
        return false;
    }

    /**
     * Get the inHeaderMode attribute for the page
     * 
     * @return gets the current page mode: default, header, lineItem...
     */
    public boolean getInHeaderMode() {
        return this.get("mode").equals(this.get("headerMode"));
    }

    /**
     * Get the inDefaultMode attribute for the page
     * 
     * @return gets the current page mode: default, header, lineItem...
     */
    public boolean getInDefaultMode() {
        return this.get("mode").equals(this.get("defaultMode"));
    }

    /**
     * Get the inLineItemMode attribute for the page
     * 
     * @return gets the current page mode: default, header, lineItem...
     */
    public boolean getInLineItemMode() {
        return this.get("mode").equals(this.get("lineItemMode"));
    }

    /**
     * Get the inReleasingMode attribute for the page
     * 
     * @return gets the current page mode: default, header, lineItem...
     */
    public boolean getInReleasingMode() {
        return this.get("mode").equals(this.get("releasingMode"));
    }

    /**
     * Get the inReleasedMode attribute for the page
     */
    public boolean getInReleasedMode() {
        return this.get("mode").equals(this.get("releasedMode"));
    }

    /**
     * Get the HasRolodexNotes attribute for the page
     * 
     * @return gets whether the customer has rolodex notes
     */
    public boolean getHasRolodexNotes() {
        return getRolodexNotes().size() > 0;
    }

    /**
     * Get the RolodexNotes attribute for the page
     * 
     * @return gets a List of RolodexNotes
     */
    public List getRolodexNotes() {
        if (getHeader() != null && getHeader().getCustomer() != null) {
            // Only the note types listed in the operator's viewNoteTypes are returned.
            return getHeader().getCustomer().getRolodexNotes(
                    getOperator().getString("viewNoteTypes"));
        } else {
            // an empty list rather than null
            return new ArrayList();
        }
    }

    /**
     * Get the operator attribute for the page
     */
    public OperatorValue getOperator() {
        return operator;
    }

    /**
     * Set the operator attribute for the page
     */
    public void setOperator(OperatorValue operator) {
        this.operator = operator;
    }

    /**
     * Get the overRideSecurity attribute for the page
     * 
     * @return SecurityValue of the overriding operator
     */
    public SecurityValue getOverRideSecurity() {
        // The override security is cached until setEditDetailLine clears it along with
        // overRideOperator.
        if (overRideOperator == null)
            return null;
        if (overRideSecurity == null) {
            try {
                // A lookup failure is logged and leaves null, which the permission checks treat as
                // no permission. The log message names the main operator.
                overRideSecurity = (SecurityValue) overRideOperator.getRelatedOne("Security");
            }
            catch (GenericEntityException e) {
                Debug.logError(e, "Error getting security for operator: " + operator.get("loginName"), module);
            }
        }
        return overRideSecurity;
    }

    /**
     * Get the security attribute for the page
     */
    public SecurityValue getSecurity() {
        if (operator == null)
            return null;
        if (security == null) {
            try {
                // The first successful lookup is cached for the life of the page.
                security = (SecurityValue) operator.getRelatedOne("Security");
            }
            catch (GenericEntityException e) {
                Debug.logError(e, "Error getting security for operator: " + operator.get("loginName"), module);
            }
        }
        return security;
    }

    /**
     * Get the checkSecurity attribute for the page
     */
    public boolean getCheckSecurity() {
        return true;
    }

    /**
     * Set the noFieldsEdit attribute for the page
     */
    public void setNoFieldsEdit(String x) {
        // The argument is ignored. Every line field becomes read-only with tab index 1.
        String state = "false";
        // The edit states for SopLineItems
        put("editQuantityShipped", state);
        put("editQuantityBackOrder", state);
        put("editQuantityDue", state);
        put("editSellingUomCode", state);
        put("editWarehouseCode", state);
        put("editItemCode", state);
        put("editItemDescription", state);
        put("editCommentType", state);
        put("editComment", state);
        put("editUnitPrice", state);
        put("editUnitCost", state);
        put("editLineValue", state);

        // The tab indexes for each section
        state = "1";
        put("tabShipQuantity", state);
        put("tabBackOrderQuantity", state);
        put("tabOrderQuantity", state);
        put("tabSellingUomCode", state);
        put("tabWarehouseCode", state);
        put("tabItemCode", state);
        put("tabItemDescription", state);
        put("tabCommentType", state);
        put("tabComment", state);
        put("tabUnitPrice", state);
        put("tabUnitCost", state);
        put("tabLineValue", state);
    }

    /**
     * Set the editFieldsRules attribute for the page
     */
    public void setEditFieldRules(String x) {

    }

    /**
     * Set the makeNewLine attribute for the page
     */
    public void setMakeNewLine(String lineType) {
        List currentList = getLineItems();
        SopLineItem line = new SopLineItem(lineType, header);
        currentList.add(line);
        // The new line is always last, so its index is size - 1, and it opens for editing at once.
        setEditDetailLine(new Integer(currentList.size() - 1));
    }

    /**
     * setCancelOrder - cancels the current order.
     * 
     * @param xxx
     *            unused
     */
    public void setCancelOrder(String xxx) {
        try {
            // get a fresh instance of the header
            Map m = new HashMap();
            m.put("orderCode", header.get("orderCode"));
            m.put("divisionCode", header.get("divisionCode"));
            setHeader((SalesOrderHeaderValue) getDelegator().findByPrimaryKey(
                    "SalesOrderHeader", m));
            
            // Get Associated Details

            List<SalesOrderDetailValue> detailList = header.getRelated("SalesOrderDetail");           
            String affectInventory = (String) header.getString("affectInventory");
            String orderType = (String) header.getString("orderType");
            String status = (String) header.getString("status");
            String shipToCode = (String) header.getString("shipToCode");
            String specialInstructionsFlag = (String) header.getString("specialInstructionsFlag");
          // initialise some variables for later updates
            double lineValue = 0;
            double orderedValue = 0;
            double backOrderedValue = 0;
            double totalOrderValue = 0;
            double orderShippedAmount = 0;
            double otherChargesAmount = 0;
            double depositAmount = 0;
            double freightAmount = 0;
            String lineType = null;
            String itemCode = null;
            String warehouseCode = null;
            String dropShipFlag = null;
            Double quantityDue = null;
            Double quantityBackOrdered = null;
            Double sellingConversion = null;
            double convertedDue = 0;
            double convertedBackOrderQuantity = 0;
            double allocatedQuantity = 0;  
            // The shipped amount is negated here and negated again below for every order type
            // except C. For example, a shipped amount of 100 becomes -100 here and 100 when the
            // customer is updated, or stays -100 for type C.
            double orderValue = header.getShippedAmount() * -1;
            if (header.getDouble("deposit") != null)  depositAmount = header.getDouble("deposit");
            if (header.getDouble("freightAmount") != null)  freightAmount = header.getDouble("freightAmount");  
            // iterate through the order details
            for (SalesOrderDetailValue dtl : detailList) {
                // Order types S, H and Q, and affectInventory N or T, leave every detail in place.
                // For those orders the loop neither adjusts stock nor writes an audit line nor
                // removes the detail.
                if (!affectInventory.matches("[NT]") && !orderType.matches("[SHQ]")) {
                    if (dtl != null) {
                    	 lineType = dtl.getString("lineType");
                        // 'D', 'S', space are the only line types that affect inventory
                        if (lineType.matches("[SD ]")) {
                       	 itemCode = dtl.getString("itemCode");
                            lineValue = (double) dtl.getLineShippedValue();
                            dropShipFlag = dtl.getString("dropShipFlag");
                            warehouseCode = dtl.getString("warehouseCode"); 
                            quantityDue = dtl.getDouble("quantityDue");                      
                            quantityBackOrdered = dtl.getDouble("quantityBackOrdered");
                            sellingConversion = dtl.getDouble("sellingConversion");
                            // calculate allocated quantities for inventory updates	
                            convertedDue = (double) quantityDue * sellingConversion;
                            convertedDue *= -1;
                            convertedBackOrderQuantity = 0;
                            allocatedQuantity = 0;
                            // Type K and lines with nothing back ordered release no back order.
                            // Otherwise the converted amount is negative, so 2 at 12 gives -24.
                            if (orderType.equals("K") || quantityBackOrdered == 0)   convertedBackOrderQuantity = 0;
                            else   convertedBackOrderQuantity = (double) quantityBackOrdered * sellingConversion * -1;	
                            // calculate allocated quantity based on order type
                            allocatedQuantity = convertedDue;
                            // Types O, B, D and K flip the sign back. For them, 5 at 12 is passed
                            // to updateStock as 60 rather than -60.
                            if (orderType.matches("[OBDK]")) {
                                allocatedQuantity *= -1;
                            }

                            // update inventory for non-drop shipped line items
                            if (!dropShipFlag.equals("Y")) {                           
                                updateStock(itemCode, warehouseCode, allocatedQuantity, convertedBackOrderQuantity);                      
                            }
                        }
                        // record the removed detail in the audit trail, except for order type Q
                        if (!orderType.equals("Q")) setAuditDetail(dtl);              
                        // finally, remove the order details record from the database
                        dtl.remove();
                    } 	
               }
            }    
            // orders that are past entry status adjust the customer's open order value
            if (!orderType.equals("Q") && !status.equals("E") && !orderType.equals("$")) {
                // order type C keeps the sign of the value
                if (!orderType.equals("C")) orderValue *= -1;
                // update the customer's open order value, on the master account for a sub account
                if (!affectInventory.equals("T") && !orderType.equals("Q")) {
                    try {
                    	CustomerValue cust = (CustomerValue) header.getCustomer();
                        double variableVal = orderValue;
                    	// For a sub account, the whole amount goes to the master account and zero
                    	// is added to the sub account itself.
                    	if (cust.getIsSubAccount()) {
                           CustomerValue masterCust = cust.getMasterAccount();
                           masterCust.addTo("openOrderValue", orderValue); 
                           masterCust.store();
                           variableVal = 0;
                    	}                       
                        cust.addTo("openOrderValue", variableVal);                          
                        cust.store();
                       }
                       catch (Exception e) {}
                   }
                // These amounts and flags are only assigned in this method. Nothing after this
                // point reads them.
                if (orderType.equals("C")) {
                    orderShippedAmount = 0;
                    otherChargesAmount = 0;
                }
                else {
                    freightAmount *= -1;
                    depositAmount *= -1;
                }
                if (orderType.matches("[CD]")) {
                    orderedValue = 0;
                    backOrderedValue = 0;
                }
            } 
            
            // remove the stored ship-to record for ship-to code 'MN**'
            if (shipToCode.equals("MN**"))  {
                SalesOrderShipToValue sopShipTo = (SalesOrderShipToValue) header.getRelatedOne("SalesOrderShipTo");
                sopShipTo.remove();
            }	
    		// remove special instruction records...		
    		if (specialInstructionsFlag.equals("Y")) {
    			List<SopSpecialInstructionsValue> instructionList = header.getRelated("SopSpecialInstructions");		
    			for (SopSpecialInstructionsValue instruction : instructionList)
    				if (instruction != null) instruction.remove();
    		}
               
            // create a SalesOrderChangeHeaderValue record to store history details    
    		if (!orderType.equals("Q")) setAuditHeader("H");       
            // Credit transactions are removed only when the special instructions flag is Y.
            if (specialInstructionsFlag.equals("Y")) {
                List<CreditTransactionValue> transactions = header.getRelated("CreditTransaction");
                for (CreditTransactionValue tran : transactions)
                    if (tran != null) tran.remove();
            }
            // The header is removed last, after every dependent record.
            header.remove(); 
        }
        catch (Exception e) { 
            // Any failure is rethrown as an unchecked exception. Records removed before the
            // failure are not restored by this method.
            e.printStackTrace();
            throw new IllegalStateException("SopPage.setCancelOrder() ERROR cancelling SalesOrder: \n" + e.toString());
        }       
    }

    /**
     * Records a removed order detail as a SalesOrderChangeDetail, after flagging the
     * change header with 'D'.
     */
    public void setAuditDetail(SalesOrderDetailValue detail) {
        try { // create the cancellation details record
            // The change header must exist, or be updated, before a detail row is recorded against
            // the order.
            setAuditHeader("D");
            Map m = new HashMap();
            m.put("divisionCode", detail.getString("divisionCode"));
            m.put("orderCode", detail.getString("orderCode"));
            m.put("lineNumber", detail.getLong("lineNumber"));
            m.put("lineType", detail.getString("lineType"));
            m.put("itemCode", detail.getString("itemCode"));
            m.put("sellingUomCode", detail.getString("sellingUomCode"));
            m.put("unitPrice", detail.getDouble("unitPrice"));
            m.put("commissionPercent", detail.getDouble("commissionPercent"));
            m.put("discountPercent", detail.getDouble("discountPercent"));
            m.put("quantityOrdered", detail.getDouble("quantityOrdered"));
            m.put("quantityDue", detail.getDouble("quantityDue"));
            m.put("pricingUomCode", detail.getString("pricingUomCode"));
            m.put("pricingConversionFactor", detail.getDouble("pricingConversion"));
            m.put("warehouseCode", detail.getString("warehouseCode"));
            m.put("operatorCode", getOperator().getString("loginName"));
            m.put("cancelDateTime", new java.sql.Date(new Date().getTime()));
            
            getDelegator().create("SalesOrderChangeDetail", m);
            
        }
        catch (Exception e) {
            e.printStackTrace();
            throw new IllegalStateException("SopPage.setAuditDetail() ERROR: \n" + e.toString());
        }
    }

    /**
     * Creates the SalesOrderChangeHeader for the order with the given cancel flag, or
     * updates the flag on the existing one.
     */
    public void setAuditHeader(String auditFlag) {
        try {
            // There is at most one change header per order. A later call only replaces its
            // cancelFlag and keeps the snapshot taken on the first call.
            SalesOrderChangeHeaderValue changeHeader = (SalesOrderChangeHeaderValue) header.getRelatedOne("SalesOrderChangeHeader");
            if (changeHeader == null) {
                Map m = new HashMap();
                m.put("divisionCode", header.getString("divisionCode"));
                m.put("orderCode", header.getString("orderCode"));
                m.put("customerCode", header.getString("customerCode"));
                m.put("poNumber", header.getString("poNumber"));
                m.put("orderType", header.getString("orderType"));
                m.put("warehouseCode", header.getString("warehouseCode"));
                m.put("orderDate", header.getDate("orderDate"));
                m.put("salesmanCode", header.getString("salesmanCode"));
                m.put("shipToCode", header.getString("shipToCode"));
                m.put("status", header.getString("status"));
                m.put("invoiceCode", header.getString("invoiceCode"));
                m.put("deposit", header.getDouble("deposit"));
                m.put("freight", header.getDouble("freightAmount"));
                m.put("cancelFlag", auditFlag);
                m.put("operatorCode", getOperator().getString("loginName"));
                m.put("cancelDateTime", new java.sql.Date(new Date().getTime()));
                changeHeader = (SalesOrderChangeHeaderValue) getDelegator().create(
                        "SalesOrderChangeHeader", m);
            }
            else {
                changeHeader.put("cancelFlag", auditFlag);
                changeHeader.store();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            throw new IllegalStateException("SopPage.setAuditHeader() ERROR: \n" + e.toString());
        }
    }

    /**
     * updateStock - adds the given allocated and back ordered quantities to the warehouse item
     */
    public void updateStock(String itemCode, String warehouseCode, double allocatedQuantity, double convertedBackOrderQuantity) {

        WarehouseItemValue warehouseItem = null;
        Double allocated = null;
        Double backOrdered = null;

        // Get the warehouse item
        Map m = new HashMap();
        m.put("itemCode", itemCode);
        m.put("warehouseCode", warehouseCode);
        try {
            // If no WarehouseItem exists, the failure is raised as IllegalStateException.
            warehouseItem = (WarehouseItemValue) getDelegator().findByPrimaryKey("WarehouseItem", m);
            allocated = (Double) warehouseItem.getDouble("quantityAllocated");
            backOrdered = (Double) warehouseItem.getDouble("quantityBackOrdered");          
            // The arguments are deltas added to the stored warehouse totals. For example, an
            // allocated total of 100 with a delta of -60 is stored as 40.
            allocatedQuantity += allocated;
            convertedBackOrderQuantity += backOrdered;
            
            // update stock
            warehouseItem.put("quantityBackOrdered", convertedBackOrderQuantity);
            warehouseItem.put("quantityAllocated", allocatedQuantity);       
            warehouseItem.store();   
        }
        catch (Exception e) {
            e.printStackTrace();
            throw new IllegalStateException("SopPage.updateStock() ERROR updating stock: \n" + e.toString());
        }   
    }

    @Override
    public List getCurrentList(){
        System.out.println("GET CURRENT LIST");
        return lineItems;
    }

    /**
     * Get the printReturnAuthorization attribute for the page
     */
    public boolean getPrintReturnAuthorization() {
        return printReturnAuthorization;
    }

    /**
     * Set the printReturnAuthorization attribute for the page
     */
    public void setPrintReturnAuthorization(String value) {
        // Any value other than exactly "true" clears the flag. A null value throws.
        if (value.equals("true")) {
            printReturnAuthorization = true;
        }
        else {
            printReturnAuthorization = false;
        }
    }

    /**
     * Checks if a sales order or invoice exists with given invoice number and division code.
     * 
     * @throws GenericEntityException
     */
    public FeedBack checkInvoiceNumber(String divisionCode, String invoiceCode, FeedBack feedBack, String fieldName) throws GenericEntityException {
        List orderHeaders = this.getDelegator().findByAnd("SalesOrderHeader", MapMaker.get("divisionCode", divisionCode, "invoiceCode", invoiceCode));
        List invoiceHeaders = this.getDelegator().findByAnd("InvoiceHeader", MapMaker.get("divisionCode", divisionCode, "invoiceCode", invoiceCode));
        
        // A match in either the sales order headers or the invoice headers counts as a duplicate.
        // The error is keyed to fieldName, and the same FeedBack is returned.
        if (orderHeaders.size() > 0 || invoiceHeaders.size() > 0) // if not zero record count
            feedBack.addKeyedMessage(fieldName, new FeedBackMessage("generic.error." + fieldName + ".exists", FeedBackMessage.ERROR));
        
        return feedBack;
    }

    /**
     * Determine whether invoice numbering is manual
     */
    public void setIsInvoiceNumberingManual(String value) {

        DivisionValue divisionPointer;
        String numberingMethod;

        // A null division code leaves the previous flag unchanged. An unknown division or any
        // method other than M means the flag is false.
        if (value != null) {
            Map m = new HashMap();
            m.put("divisionCode", value);
            divisionPointer = (DivisionValue) this.getDatabaseUtil().getJustOne("Division", m);
            if (divisionPointer == null) {
                isInvoiceNumberingManual = false;
            }
            else {
                numberingMethod = divisionPointer.getString("invoiceNumberingMethod");
                if (numberingMethod != null && numberingMethod.equals("M")) {
                    isInvoiceNumberingManual = true;
                }
                else {
                    isInvoiceNumberingManual = false;
                }
            }
        }
    }

    /**
     * Get the isInvoiceNumberingManual attribute for the page
     */
    public boolean getIsInvoiceNumberingManual() {
        return isInvoiceNumberingManual;
    }

    /**
     * Set the isValidCustomer attribute for the page
     */
    public void setIsValidCustomer(boolean value) {
        isValidCustomer = value;
    }

    /**
     * Get the isValidCustomer attribute for the page
     */
    public boolean getIsValidCustomer() {
        return isValidCustomer;
    }

    /**
     * Set the documentType attribute for the page
     */
    public void setDocumentType(String value) {
        documentType = value;
    }

    /**
     * Get the documentType attribute for the page
     */
    public String getDocumentType() {
        return documentType;
    }


    public String getNewButtonClass() {
        return "buttonInactive";
    }

    public String getNewButtonHref() {
        return "javascript:doNothing()";
    }
}
