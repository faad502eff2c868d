/*
 * Runs a stateful, step-by-step check of the sales order line being edited on a SopPage, advanced
 * by repeated calls to getItemCodeComplete with the focused field id and browser event. Each call
 * checks one stage in order: item and warehouse checks, item copy and status and tax prompts, then
 * quantities due, shipped and back ordered, then pricing and profit. It returns false while a
 * stage is open, leaving a message, field, focus or script name for the page to act on, and
 * returns true only when every stage has passed. The page answers prompts through the setters, and
 * some setters reset later stages. setDelegator and setSopPage must be called before the first
 * check, because it reads locUtil, companyInfo and sopPage.
 */
package com.fenvovex.page.sop;

import com.fenvovex.rules.CompanyInfo;
import com.fenvovex.rules.ItemValue;
import com.fenvovex.rules.MerchandiseClassValue;
import com.fenvovex.rules.Price;
import com.fenvovex.rules.SalesOrderDetailValue;
import com.fenvovex.rules.SalesOrderHeaderValue;
import com.fenvovex.rules.WarehouseItemValue;
import com.fenvovex.util.LocalizationUtils;
import com.fenvovex.util.MapMaker;

import java.util.LinkedList;
import java.util.List;

import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericEntityException;
import org.ofbiz.entity.GenericValue;

/**
 * One instance holds the progress flags for the line being edited; smallReset clears only the
 * per-call outputs, so stage flags change only through the setters and startEdit.
 */
public class StockItemFlow {
    private GenericDelegator delegator;
    private LocalizationUtils locUtil;
    private CompanyInfo companyInfo;
    private SopPage sopPage = null;
    /**
     * Each asked flag stops its prompt from being raised again and each ok flag records the user's
     * answer; getItemCodeComplete reads them but leaves most of them to the page to set.
     */
    private boolean askedAboutItemStatus = false;
    private boolean okAboutItemStatus = false;
    private boolean askedForTaxFlag = false;
    private boolean askedForSubstituteItem = false;
    private boolean askedAboutLowStockWarning = false;
    private boolean askedAboutBackOrderNotBalanced = false;
    private boolean askedForPriceLoginCheck = false;
    private boolean askedAboutPriceTooLow = false;
    private boolean okAboutPriceTooLow = false;
    private boolean askedForSerialNumbers = false;
    private boolean askedForLotNumbers = false;
    private boolean okToChangePrice = false;
    /**
     * Splits getItemCodeComplete into two phases: while false only the item-level checks run, and
     * once true the quantity and pricing stages run; setNewItem(true) clears it again.
     */
    private boolean itemCodeComplete = false;
    private boolean toldPricingNotFound = false;
    private boolean didWarehouseOperator = false;
    /**
     * Starts true so the first call with a valid item copies the item info into the detail before
     * any status or tax prompt.
     */
    private boolean newItem = true;
    private boolean newPrice = false;
    /**
     * The quantity stages finish in the order due, shipped, back ordered;
     * setQuantityDueVarified(false) also clears the two later flags so they run again.
     */
    private boolean quantityDueVarified = false;
    private boolean quantityShippedVarified = false;
    private boolean quantityBackOrderedVarified = false;
    private boolean okAboutBackOrderedOutOfBalance = false;
    private boolean calledPricing = false;
    private boolean needToResetPricingValues = false;

    /**
     * Per-call outputs read by the page through the getters; smallReset clears them at the start
     * of every getItemCodeComplete call.
     */
    private String messageLine = null;
    private String nextField = null;
    private String nextJavaScript = null;
    private String nextFocus = null;
    private String currentId = null; // name of the focused field  
    private String currentEvent = null;
    private String lastId = null;  // previous focused field name
    private String lastEvent = null;

    public boolean ignoreOneCall = false;

    private boolean foundPrice = false;
    private Price price = null;
    private boolean handEnteredNewPrice = false;
    private boolean killSaveChain = false;
    private java.lang.Double holdNewPrice;
    private boolean didSubstitute = false;
    private String preSubstitutedItemCode = null;
    private boolean doSelect = true; // select current field onfocus
    /**
     * Compared with the detail's itemCode so that staying on warehouseCode with the same bad code
     * does not send the user back to itemCode a second time.
     */
    private String lastTimeItemWasBad = null; // stores which bad item was last alerted abotut
    /**
     * While true, setMessageLine(null) is ignored, so the supersede alert survives smallReset on
     * later calls; it is cleared when the company's after-item field gets focus.
     */
    public boolean supercedeMessageSet = false;

    private boolean supercedeDecisionMade = false;

    /**
     * Returns 3 when the company's after-item field is warehouseCode and 30 otherwise; any
     * exception, including a null field name, also gives 3.
     */
    public int getWarehouseTabIndex() {
        try {
            String afterItemField = CompanyInfo.getCompanyInfo(delegator).getAfterItemFieldName();
            if (afterItemField.equals("warehouseCode")) {
                return 3;
            } else {
                return 30;
            }
        } catch (Exception e) {
            return 3;
        }
    }

    public boolean getDoSelect() {
        return doSelect;
    }

    public void setDoSelect(boolean v) {
        doSelect = v;
    }

    /**
     * Holds a hand-entered price until the manager override check passes, after which
     * getItemCodeComplete copies it into unitPrice.
     */
    public void setHoldNewPrice(double newPrice) {
        holdNewPrice = new java.lang.Double(newPrice);
    }

    public java.lang.Double getHoldNewPrice() {
        return holdNewPrice;
    }

    public boolean getHandEnteredNewPrice() {
        return handEnteredNewPrice;
    }

    public void setHandEnteredNewPrice(boolean handEnteredNewPrice) {
        this.handEnteredNewPrice = handEnteredNewPrice;
    }

    public Price getPrice() {
        return price;
    }

    /**
     * Returns a new empty list on each call.
     */
    public List getPriceFlow() {
        return new LinkedList();
    }

    /**
     * Marks an existing line as already checked: due and shipped quantities, item code, tax
     * prompt, pricing and low stock count as done, so the next check starts near the end.
     * Back-ordered checking is left as it was, and the warehouse operator step is made available
     * again.
     */
    public void startEdit() {
        setQuantityDueVarified(true);
        setQuantityShippedVarified(true);
        setNewItem(false);
        setNewPrice(false);
        setItemCodeComplete(true);
        setCalledPricing(true);
        setAskedLowStockWarning(true);
        setAskedForTaxFlag(true);
        setToldPricingNotFound(true);
        setFoundPrice(true);
        setDidWarehouseOperator(false);
    }

    public String getCurrentId() {
        return currentId;
    }

    public void setCurrentId(String name) {
        this.currentId = name;
    }

    /**
     * Picks focus in priority order: the current field if it is not blank, then sellingUomCode,
     * quantityDue or unitPrice, taking the first whose edit value in the page is not blank, else
     * wantedDate. Only blankness of the page value is tested here, not its content.
     */
    public String getGoodNextFocus() {

        if (currentId != null && currentId.trim().length() > 0 ) {
                return currentId;
        }

        String tmp = (String)sopPage.get("editSellingUomCode");
        if (tmp != null && tmp.trim().length() > 0) {
            return "sellingUomCode";  // todo: maybe we want to skip this field ?
        }

        tmp = (String)sopPage.get("editQuantityDue");
        if (tmp != null && tmp.trim().length() > 0 ) {
            return "quantityDue";
        }

        tmp = (String)sopPage.get("editUnitPrice");
        if (tmp != null && tmp.trim().length() > 0 ) {
            return "unitPrice";
        }

        return "wantedDate";
    }


    public void setNextJavaScript(String nextJavaScript) {
        this.nextJavaScript = nextJavaScript;
    }

    /**
     * Null is returned as a marker string so the page always gets a non-null value; getNextField
     * and getNextFocus do the same with their own markers.
     */
    public String getNextJavaScript() {
        if (nextJavaScript == null) {
            return "NONEXTJAVASCRIPT";
        } else {
            return nextJavaScript;
        }
    }

    public void setNextField(String nextField) {
        this.nextField = nextField;
    }

    public String getNextField() {
        if (nextField == null) return "NONEXTFIELD";
        return nextField;
    }

    public void setNextFocus(String nextFocus) {
        this.nextFocus = nextFocus;
    }

    public String getNextFocus() {
        if (nextFocus == null) return "NONEXTFOCUS";
        return nextFocus;
    }

    /**
     * A non-null message always replaces the current one; a null only clears it while no supersede
     * alert is pending.
     */
    public void setMessageLine(String msg) {
        if (msg == null && supercedeMessageSet) {
            return;
        }
        messageLine = msg;
    }

    public String getMessageLine() {
        // A missing message is rendered as the HTML non-breaking space entity.
        if (messageLine == null) return "&nbsp;";
        return messageLine;
    }

    /**
     * Also loads the localization helper and company settings from the delegator, so this must run
     * before getItemCodeComplete.
     */
    public void setDelegator(GenericDelegator delegator) {
        this.delegator = delegator;
        locUtil = LocalizationUtils.getLocalizationUtils(delegator);
        companyInfo = CompanyInfo.getCompanyInfo(delegator);
    }

    /**
     * A null page throws; when the page is editing an existing line, startEdit marks the early
     * stages as done.
     */
    public void setSopPage(SopPage sopPage) {
        if (sopPage == null) {
            throw new IllegalStateException("SETTING SOPPAGE WITH A NULL SOPPAGE.... MUST BE TIMED OUT ");
        }
        this.sopPage = sopPage;

        if (sopPage.editingExisting() ) {
            startEdit();
        }
    }

    public SopPage getSopPage() {
        return sopPage;
    }

    /**
     * Clears the per-call outputs and killSaveChain; the message stays if a supersede alert is
     * pending.
     */
    public void smallReset() {
        setMessageLine(null);
        setNextField(null);
        setNextJavaScript(null);
        setNextFocus(null);
        setKillSaveChain(false);
    }
    
    /**
     * Moves the current line one stage forward and returns false whenever the page has to act:
     * show the message, move to nextField or nextFocus, or run nextJavaScript. It returns true
     * only when every stage has passed and focus is blank or on detailTaxFlag, warehouseCode or
     * itemDescription. event must not be null because it is compared first; id may be null.
     */
    public boolean getItemCodeComplete(String id, String event) throws GenericEntityException {
        System.out.println("getItemCodeComplete() EVENT: " + event + " FIELD THIS[" + id + "] PREV  [" + this.currentId + "]");
        setDoSelect(true);// default selection behavour =true
        smallReset();


        // Focusing the after-item field allows the supersede alert to be cleared again on later
        // calls.
        if ( event.equals( "focus" ) && id.equals( companyInfo.getAfterItemFieldName() )) {
            supercedeMessageSet = false;
        }

        // dont jump around ids if we are on the afterItem field
        if (id != null && currentId != null && id.equals("warehouseCode") && currentId.equals("warehouseCode")) {
            setMessageLine( "NONE");
            return false;
        }

        String lastId = this.currentId; // this would be our target if its not here

        // persist id and event
        if ( id != null && id.trim().length() > 0 && !id.equalsIgnoreCase("undefined")) {

        this. lastEvent = this.currentEvent;
        this. lastId = this.currentId;

        currentEvent = event;
        currentId = id;

        }

        // Phase one checks the item itself; every path returns false, so at least one more call is
        // needed before the quantity stages start.
        if (!itemCodeComplete) {

            sopPage = getSopPage();
            if (sopPage == null) throw new IllegalStateException("SOP PAGE IS NULL");

            SalesOrderDetailValue detail = sopPage.getEditLine();
            if (detail == null) throw new IllegalStateException("detail is null");
            ItemValue item = detail.getItem();
            // Unknown item: focus goes back to itemCode, except when the user is on warehouseCode
            // and this same code was already reported. For example, with bad code X the first call
            // from warehouseCode redirects and stores X, and the next call with X does not
            // redirect.
            if (item == null) {
                setMessageLine(locUtil.getMessage("sop.warning.itemCodeNotFound"));
                if ( this.currentId != null && this.currentId.equals( "warehouseCode" )) {
                    if (lastTimeItemWasBad == null || !lastTimeItemWasBad.equals( detail.getString( "itemCode" ))) {
                        setNextField("itemCode");
                    }
                } else {
                    setNextField("itemCode");
                }
                lastTimeItemWasBad = detail.getString("itemCode");
                return false;
            }

            // check if the item is superceded
            if (item != null) {
                // A superseded item only gets an alert here; the check continues.
                String supersedeItemCode = item.getString("supersedeItemCode");
                if (supersedeItemCode != null && supersedeItemCode.length() > 0) {
                    setMessageLine( locUtil.getMessage("sop.supersede.alert", item.getString("itemCode"), supersedeItemCode) );
                    supercedeMessageSet = true;
                }
            }

            com.fenvovex.rules.WarehouseItemValue warehouseItem = detail.getWarehouseItem();
            
            // No warehouse record for the item: saving is stopped, and focus moves to
            // warehouseCode only when a current field is known and it is not warehouseCode.
            if (warehouseItem == null) {
                setKillSaveChain(true);
                setMessageLine(locUtil.getMessage("sop.warning.itemNotInWarehouse"));
                if (this.currentId != null && !this.currentId.equals( "warehouseCode" )) {
                    setNextField("warehouseCode");
                }
                return false;
            }

            // check if core exists
            if ( warehouseItem != null ) {
                // An item with a core also needs a WarehouseItem row for the core's item code in
                // the same warehouse, read directly by primary key.
                if (item.getHasCore()) {

                    GenericValue gv = delegator.findByPrimaryKey("WarehouseItem", MapMaker.get(
                            "itemCode", item.getCore().getString( "itemCode" ),
                            "warehouseCode", detail.getString( "warehouseCode" )
                    ));

                    if ( gv == null ) {
                        setKillSaveChain(true);
                        setMessageLine(locUtil.getMessage("sop.error.coreWarehouseItem.notfound"));
                        if (this.currentId != null && !this.currentId.equals( "warehouseCode" )) {
                            setNextField("warehouseCode");
                        }
                        return false;
                    }

                 }
            }

            // The merchandise class is checked through the detail; on failure, focus always goes
            // to warehouseCode, whatever field is current.
            MerchandiseClassValue merchandiseClass = detail.getMdseClassValid(item.getString("merchandiseClassCode"));
            if (merchandiseClass == null) {
                setKillSaveChain(true);
                setMessageLine(locUtil.getMessage("generic.error.invalid.item.merchandiseClass", item.getString("merchandiseClassCode")));
                setNextField("warehouseCode");
                return false;
            }

            if (item == null) {
                setMessageLine(locUtil.getMessage("sop.warning.itemCodeNotFound"));
                setNextField("itemCode");
                return false;
            }

            // First pass for a new item: copies the item info into the detail and asks the page to
            // run doCopyItemDetail, then returns, so the status and tax checks happen on the next
            // call.
            if (newItem) {
                detail.copyItemInfo();
                setNewItem(false);
                setNextJavaScript("doCopyItemDetail()");
                return false;
            }

            String itemStatus = item.getString("status");

            if (itemStatus.matches("[LID]") && !askedAboutItemStatus) {
                setNextJavaScript("doItemStatusPopUp()");
                return false;
            }

            if (itemStatus.matches("[LID]") && !okAboutItemStatus) {
                setMessageLine("Select different item");
                setNextFocus("itemCode");
                return false;
            }

            // Taxable flag O shows the tax prompt until askedForTaxFlag is set.
            if (item.getTaxableFlag().equals("O") && !askedForTaxFlag ) {
                setNextJavaScript("doTaxFlagPopUp()");
                return false;
            }
           
            // Phase one is done, but the call still returns false so the page runs
            // doCompleteItemCode; after an automatic substitution, focus goes to quantityDue.
            setNextJavaScript("doCompleteItemCode()");
            if ( getDidSubstitute() ) {
                setNextFocus( "quantityDue" );
            } else {
                setNextFocus( currentId );
            }

            setItemCodeComplete(true);
            return false;
        }

        // Phase two: quantity, pricing and profit stages.
        sopPage = getSopPage();
        SalesOrderDetailValue detail = sopPage.getEditLine();
        SalesOrderHeaderValue header = sopPage.getHeader();

        if (detail == null) throw new IllegalStateException("detail is null");
        // report a substitution that was made on the previous pass
        if ( getDidSubstitute() ) {
            setDidSubstitute(false);
            if ( currentId== null || !currentId.equals( "quantityDue" )) {
                setNextFocus( "quantityDue" );
            }
            // we have to clear this or does some kind of leave selecting bad here.
            this.lastId ="";
            currentId ="";

            setMessageLine( locUtil.getMessage( "sop.warning.itemWasSubstituted", getPreSubstitutedItemCode(), detail.getItem().getString( "itemCode" ) ));
            return false;
        }
        // Quantities already on this line count as available: with 5 in the warehouse, 3 shipped
        // and 2 back ordered, quantityAvailable is 10.
        double quantityDue = detail.getAsDouble("quantityDue");
        com.fenvovex.rules.WarehouseItemValue warehouseItem = detail.getWarehouseItem();
        double quantityAvailable = warehouseItem.getAsDouble("quantityAvailable");
        double quantityShipped = detail.getAsDouble("quantityShipped");
        double quantityBackOrdered = detail.getAsDouble("quantityBackOrdered");
        quantityAvailable = quantityAvailable + quantityBackOrdered + quantityShipped;

        String tmp;
        boolean editQuantityBackOrdered;
        boolean editQuantityShipped;
            // For order types C, D and $, due is copied from shipped and marked checked, so the
            // due stage below is skipped for them.
            if ( header.getString("orderType").matches("[CD$]") && !quantityDueVarified ) {
                detail.set("quantityDue", quantityShipped);
                setQuantityDueVarified(true);
            }


            // Only the exact string true makes shipped or back ordered count as editable.
            tmp = (String)sopPage.get("editQuantityBackOrdered");
            editQuantityBackOrdered = (tmp != null && tmp.equals("true"));
            tmp = (String)sopPage.get("editQuantityShipped");
            editQuantityShipped = (tmp != null && tmp.equals("true"));

        // check due qty available BEFORE we decide if we have to guess about the other two quantity
        // back ordered and _shipped
        if (quantityDue != 0 && !quantityDueVarified ) {
            
            // For stock lines, in order entry and outside types C, D and $, the ordered quantity
            // follows due.
            if (detail.getString("lineType").equals("S")) {
                if (!header.getString("orderType").matches("[CD$]") && sopPage.getInSalesOrderEntry() ) {
                    detail.set("quantityOrdered", detail.getDouble("quantityDue"));
                }

                boolean doOutOfStockStuff = true;
                // On a shortfall the available quantity is shown; an undecided superseded item
                // gets the supersede prompt instead of the out-of-stock handling, due is still
                // marked checked below, and the pending script causes the return.
                if (quantityAvailable < quantityDue) {
                    setMessageLine(locUtil.getMessage("sop.quantityAvailable", new Double(quantityAvailable), detail.getString("sellingUomCode")));
                    // check for superceded item
                    String supersedeItemCode = detail.getItem().getStringBlankIfNull( "supersedeItemCode" );
                    if ( supersedeItemCode.length() > 0 ) {
                        if ( !getAskedAboutSuperSedeItem() ) {
                            setNextJavaScript("doSupersedeItemPopUp()");
                            doOutOfStockStuff = false; // dont ask about stock if we just found a superede
                        }
                    }
                }

                String outOfStockFlag = companyInfo.getOutOfStockDecision();
                String billings = companyInfo.getBillings();
                    
                if ( doOutOfStockStuff ) {
                    // Ships what is in stock for types K or O when the out-of-stock decision is S,
                    // or type B when billings is S. Due 10 with 4 available ships 4 and back
                    // orders 6; with -2 available it ships 0 and back orders 10. Customers who
                    // refuse back orders get 0 back ordered.
                    if ( ( header.getString("orderType").matches("[KO]") && outOfStockFlag != null && outOfStockFlag.equals("S") )
                    || ( header.getString("orderType").equals("B") && billings != null && billings.equals("S"))) {
                        if (quantityAvailable >= quantityDue) {
                            detail.set("quantityShipped", new Double(quantityDue));
                            detail.set("quantityBackOrdered", new Double(0));
                        } else {
                            // if quantityAvailable is negative or zero , we want ship to be 0
                            quantityShipped = (quantityAvailable> 0 )?quantityAvailable:0;
                            detail.set("quantityShipped", quantityShipped);
                            detail.set("quantityBackOrdered", new Double(quantityDue - quantityShipped));
                        }
                        System.out.println(" DUE: " + detail.getAsDouble("quantityDue"));
                        System.out.println("SHIP: " + detail.getAsDouble("quantityShipped"));
                        System.out.println("BACK: " + detail.getAsDouble("quantityBackOrdered"));
                        
                        // this is for backorders.
                        // if warehouse/customer does NOT accept backorders , set quantitybackordered to zero
                        if ( !header.getCustomer().getAcceptBackOrders() ) {
                             detail.set("quantityBackOrdered", new Double(0));
                        }


                    } else if (header.getString("orderType").equals("O") && outOfStockFlag != null && outOfStockFlag.equals("W")) {
                        detail.set("quantityShipped", new Double(quantityDue));
                        detail.set("quantityBackOrdered", new Double(0));
                    } else if (outOfStockFlag != null && outOfStockFlag.equals("M")) {
                        if ( quantityDue > quantityAvailable && !getAskedForSubstituteItem() ) {
                            ItemValue item = detail.getItem();
                            setAskedForSubstituteItem( true );
                            if ( item.getIsAutoSubstitute() ) {
                                WarehouseItemValue substituteWarehouseItem = detail.getSubstitutItem();
                                if (substituteWarehouseItem != null ) {
                                    // set itemcode to substituteItemCode
                                    detail.set( "itemCode", substituteWarehouseItem.getString( "itemCode" ));
                                    // special flagging stuff
                                    this.setNewItem(true); // merchandiseClass, copyItemInfo, check status & tax>
                                    this.setQuantityDueVarified(false); // will redo this validation
                                    setDidSubstitute( true );
                                    setPreSubstitutedItemCode(item.getString("itemCode"));
                                    setNextJavaScript( "doResetItem()" );
                                    setNextField( "quantityOrdered" );
                                    return false;
                                }
                            } else if ( item.getIsOptionalSubstitute() && item.getHasSubstituteItems() ) {
                                setNextJavaScript("doSubstituteItemPopUp()");
                                return false;
                            }
                        }
                        detail.set("quantityShipped", new Double(quantityDue));
                        detail.set("quantityBackOrdered", new Double(0));
                    } else {
                        // remaining out of stock decision settings
                        detail.set("quantityShipped", new Double(quantityDue));
                        detail.set("quantityBackOrdered", new Double(0));
                        
                        if ( quantityDue > quantityAvailable ) {
                            // QUANTITY DUE [64] is greater than QUANTITY AVAILABLE [0]  Select other Warehouse?
                            
                            if ( !didWarehouseOperator ) {
                                List l = detail.getItem().getWarehouseItemsWithQuantityAvaliable();
                                if ( l != null && l.size() > 0 ) {
                                    setNextJavaScript("doOperatorWarehouseSelect()");
                                } else {
                                    // IF security file = "N"
                                    // and company info = "O" ship what you have

                                    if (
                                            sopPage.getOperator().getSecurity().getForceQuantityShip().equals("N")
                                            && sopPage.getInSalesOrderEntry()
                                            && companyInfo.getOutOfStockDecision().equals("O")
                                    ) {
                                        quantityShipped = (quantityAvailable> 0 )?quantityAvailable:0;
                                        detail.set("quantityShipped", quantityShipped);
                                        detail.set("quantityBackOrdered", new Double(quantityDue - quantityShipped));
                                    } else {
                                        setNextJavaScript("doLowStockWarningPopUp()");
                                    }
                                }
                                // Due stays unchecked, so the next call comes back here and, with
                                // the operator step done, reaches the substitution branch below.
                                setDidWarehouseOperator( true );
                                return false;
                            } else if ( quantityDue > quantityAvailable && didWarehouseOperator && !getAskedForSubstituteItem() ) {
                                ItemValue item = detail.getItem();
                                setAskedForSubstituteItem( true );
                                if ( item.getIsAutoSubstitute() ) {
                                    WarehouseItemValue substituteWarehouseItem = detail.getSubstitutItem();
                                    if (substituteWarehouseItem != null ) {
                                         // set itemcode to substituteItemCode
                                         detail.set( "itemCode", substituteWarehouseItem.getString( "itemCode" ));
                                         // special flagging stuff
                                         this.setNewItem(true); // merchandiseClass, copyItemInfo, check status & tax>
                                         this.setQuantityDueVarified(false); // will redo this validation
                                         setDidSubstitute( true );
                                         setPreSubstitutedItemCode(item.getString("itemCode"));
                                         setNextJavaScript( "doResetItem()" );
                                         setNextField( "quantityOrdered" );
                                         return false;
                                    }
                                } else if ( item.getIsOptionalSubstitute() && item.getHasSubstituteItems() ) {
                                    setNextJavaScript("doSubstituteItemPopUp()");
                                    return false;
                                }
                            }
                        }

                    }
                }
            } else {
                // Non-stock lines ship the full due with no back order.
                if (!header.getString("orderType").matches("[CD$]") && sopPage.getInSalesOrderEntry() ) {
                    detail.set("quantityOrdered", detail.getDouble("quantityDue"));
                }
                detail.set("quantityShipped", detail.getDouble("quantityDue"));
                detail.set("quantityBackOrdered", new Double(0));
            }

            // Only paths that did not return above get here.
            setQuantityDueVarified(true); // qty due, shipped=due, b/o=0

            // A stock line whose shipped and back-ordered fields are both editable stops here so
            // the user can fill them in before pricing.
            if (detail.getString("lineType").matches("[S]")
                    && editQuantityBackOrdered && editQuantityShipped) {
                return false;
            }

            // Once a price has been found, a new due quantity recalculates the pricing values and
            // unit cost.
            if ( foundPrice ) {
                             detail.setPricingValues();
                             detail.setUnitCost();
            }

            // Any prompt set by the due stage is sent before the later stages run.
            if (nextJavaScript != null) { // do java script first  for edit quantity
                return false;
            }

        } else if ( quantityDue == 0 && header.getString("orderType").matches( "O" )
                && !currentId.equals( "warehouseCode" )
                && !currentId.equals( "sellingUomCode" )
                && !currentId.equals( "quantityDue" )
        ) {
            // force quantity due > 0
            setNextField("quantityDue");
            setMessageLine(locUtil.getMessage("sop.error.zero.quantityDue"));
            return false;
        }

        // A field the page does not let the user edit counts as checked; if either shipped or back
        // ordered is not editable, the balance prompt is skipped.
        if (!editQuantityShipped) {
            quantityShippedVarified = true;
        }
        if (!editQuantityBackOrdered || !editQuantityShipped) {
            setOkAboutBackOrderedOutOfBalance( true);
        }

        System.out.println("QUANTITY Shipped: " + quantityShippedVarified);

        // Types C, D and $ with nothing shipped wait for a shipped quantity.
        if ( !quantityShippedVarified && (header.getString("orderType").matches( "[CD$]" ))
                && quantityShipped == 0) {
            return false;
        } else {
            // Shipped stage for stock lines: for types C, D and $, due follows shipped. For other
            // types, back ordered becomes due minus shipped when due is at least shipped, or 0 for
            // customers who refuse back orders; due 10 with 7 shipped gives 3.
            if (quantityDueVarified && !quantityShippedVarified
                    && detail.getString("lineType").matches("[S]")

                    ) {
                // company info out of stock decision
                String outOfStockFlag = companyInfo.getOutOfStockDecision();

                if ( header.getString("orderType").matches("[CD$]") ) {
                    detail.set("quantityDue", detail.getDouble("quantityShipped"));
                    detail.set("quantityBackOrdered", new Double(0));
                } else {
                    System.out.println(quantityDue + " - "+quantityShipped + " = " + quantityBackOrdered);
                    double tmpbo = detail.getAsDouble("quantityBackOrdered");
                    if (quantityDue >= quantityShipped) {
                        quantityBackOrdered = quantityDue - quantityShipped;
                        if ( header.getCustomer().getAcceptBackOrders() ) {
                            detail.set("quantityBackOrdered", new Double(quantityBackOrdered));
                            System.out.println("SETTING BACK ORDERD: " + detail.get( "quantityBackOrdered" ));
                        } else {
                             detail.set("quantityBackOrdered", new Double( 0 ));
                        }
                    } else {
                        // THIS SHOULD NEVER HAPPEN
                        LocalizationUtils locUtil = LocalizationUtils.getLocalizationUtils(delegator);
                        //TODO: MESSAGE: THE QUANTITY SHIPPED IS GREATER THEN THE QUANTITY DUE

                    }
                }
                
                // The stock check normally uses quantityAvailable, which includes this line's
                // quantities; with decision S or O, outside order entry or when the page mode
                // equals the line-item edit mode, it uses the warehouse quantity field instead.
                double quantityUsedForCheck = quantityAvailable;
                if (outOfStockFlag.matches("[S,O]") ) {
                    if ( !sopPage.getInSalesOrderEntry() || sopPage.get("mode")==sopPage.get("lineItemEditMode") ) {
                        quantityUsedForCheck = warehouseItem.getAsDouble("quantity");
                    }
                }
                // Shipping more than the check quantity on types other than C, D, B and $ always
                // returns here with shipped unchecked, so it is checked again next call. While the
                // user is not just focusing shipped, the operator rule used earlier, outside
                // line-item edit mode, ships what is there: 4 available with due 10 ships 4 and
                // back orders 6. Otherwise the low-stock prompt is shown.
                if (quantityUsedForCheck < quantityShipped && quantityShipped > 0
                        && !header.getString("orderType").matches("[CDB$]")
                ) {
                    if ( currentId == null || !currentId.equals( "quantityShipped")
                            || currentEvent == null  || !currentEvent.equals( "focus")
                    ) {

                        if (
                                sopPage.getOperator().getSecurity().getForceQuantityShip().equals("N")
                                        && sopPage.getInSalesOrderEntry()
                                        && companyInfo.getOutOfStockDecision().equals("O")
                                        && sopPage.get("mode")!=sopPage.get("lineItemEditMode")
                            ) {
                            System.out.println("In forcing quantityship");
                            quantityShipped = (quantityAvailable> 0 )?quantityAvailable:0;
                            detail.set("quantityShipped", quantityShipped);
                            detail.set("quantityBackOrdered", new Double(quantityDue - quantityShipped));
                        } else {
                            setNextJavaScript("doLowStockWarningPopUp()");
                        }
                    }

                    return false;
                } else if (header.getString("orderType").matches("[OK]")
                        && detail.getString("lineType").equals("S")
                        && quantityShipped > quantityDue
                ) {
                    if ( !companyInfo.getIsAllowShipGreaterThenDue() ) {
                        setMessageLine(locUtil.getMessage("sop.error.quantityShipped.greaterThen.quantityOrdered"));
                        setNextField("quantityShipped");
                        return false;
                    } else {
                        detail.set("quantityDue", new Double(quantityShipped + quantityBackOrdered));
                    }
                }

                setQuantityShippedVarified(true); // qty due, shipped=due, b/o=0
            }
        }

        // Back-ordered stage: for stock lines outside types C, D, B and $, due must equal shipped
        // plus back ordered, using the values read at the start of this call. Due 10 with 7
        // shipped and 2 back ordered shows the balance prompt unless the user is in that field,
        // has accepted it, or the customer refuses back orders.
        if (!editQuantityBackOrdered) { // if we dont edit it  make this true
            quantityBackOrderedVarified = true;
        }
        if ( quantityShippedVarified &&
               !quantityBackOrderedVarified
               && detail.getString("lineType").matches("[S]")
               && !header.getString("orderType").matches("[CDB$]")
           ) {
            if ( !header.getCustomer().getAcceptBackOrders() ) {
                setOkAboutBackOrderedOutOfBalance(true);
            }
            
            if(quantityDue != (quantityShipped + quantityBackOrdered)
                    && !currentId.equals( "quantityBackOrdered" ) // dont warn if were focused in this field
                    && !okAboutBackOrderedOutOfBalance // dont warn if you said ok
            ) {
                setNextJavaScript("doBackOrderNotBalancedPopUp()");
                return false;
            }

       }
        setQuantityBackOrderedVarified(true);

            System.out.println("new pricing? " + newPrice);
          // New price stage: a hand-entered price with no discount change needs the manager
          // override unless the operator may change prices; once approved, the held price becomes
          // unitPrice. Pricing and cost are then recalculated and pricing is marked as done.
          if (newPrice) {
            if (!sopPage.getDiscountPercentChanged() && getHandEnteredNewPrice()) {
                if (!isOkToChangePrice()) {
                    setNextJavaScript("doPriceChangeManagerOverride()");
                    return false;
                } else {
                    // set unit price to newvalue
                    detail.set("unitPrice", getHoldNewPrice());
                }
            }
            detail.setPricingValues();
            detail.setUnitCost();
            foundPrice = true;
            setNewPrice(false);
            setCalledPricing( true );

            // A profitable line accepts the price; otherwise the price-too-low prompt is shown,
            // except while unitPrice is just being focused.
            if ( detail.isProfitOk() ) {
                okAboutPriceTooLow = true;
            } else {
                if (currentId == null || !currentId.equals( "unitPrice") 
                    || currentEvent == null  || !currentEvent.equals( "focus")
                ) {
                    setNextJavaScript("doPriceTooLowPopUp()");
                }
            }

            // A hand-entered price on a line with a discount asks about the discount; as the later
            // setNextJavaScript call, this replaces a price-too-low script set just above. Without
            // that case, the page's discount-changed flag is cleared.
            if (detail.getAsDouble("discountPercent")!=0
                    && !sopPage.getDiscountPercentChanged()
                    && getHandEnteredNewPrice()
            ) {
                setNextJavaScript("doDiscountEdit()");
                System.out.println("\n\n\nNEED TO ASK ABOUT DISCOUNT");
                setHandEnteredNewPrice( false );
            } else {
                sopPage.setDiscountPercentChanged(false);
            }
            
            return false;
        }
        System.out.println("\nSHOULD I CALL PRICING?  DID I CALL IT YET? "
                + calledPricing + " " + detail.get("unitPrice") );
        // Pricing runs once, after the item and due are checked and shipped is checked or the line
        // type is D, using the page's price class. A missing price reports the error once and
        // returns; after that, and whenever a price is found, the page is asked to run
        // doChangeUnitPrice.
        if( itemCodeComplete
                && !calledPricing
                && quantityDueVarified
                && ( quantityShippedVarified || detail.getString("lineType").matches("[D]") )
        ) {
            price = detail.getCalculatePrice(sopPage.getPriceClassCode());
            foundPrice = false;
            if (price != null ) {
                foundPrice = true;
            }
            if ( price == null && !toldPricingNotFound ) {
                setToldPricingNotFound( true );
                setMessageLine(locUtil.getMessage("sop.error.unitPrice"));
                setCalledPricing( true );
                System.out.println("\n AFTER 1 SHOULD I CALL PRICING?  DID I CALL IT YET? "
                                +    calledPricing + " " + detail.get("unitPrice") );
               return false;
            }
            setCalledPricing( true );
            setNextJavaScript("doChangeUnitPrice()");
            System.out.println("\n AFTER 2 SHOULD I CALL PRICING?  DID I CALL IT YET? "
                +    calledPricing + " " + detail.get("unitPrice") );
            return false;
        }
                System.out.println("\n AFTER SHOULD I CALL PRICING?  DID I CALL IT YET? "
                +    calledPricing + " " + detail.get("unitPrice") );

        // Once pricing has run without a price, every later call stops here with the error.
        if (!foundPrice && calledPricing) {
            setMessageLine(locUtil.getMessage("sop.error.unitPrice"));
            return false;
        }

        // The profit check repeats until the line is profitable or the page sets
        // okAboutPriceTooLow; the prompt is not shown while unitPrice is just being focused, but
        // the call still returns false.
        if (calledPricing && !okAboutPriceTooLow) {
            // todo: have manager prompt here
            if (!detail.isProfitOk()) {
                if (    currentId == null || !currentId.equals( "unitPrice")
                     || currentEvent == null || !currentEvent.equals( "focus")
                ) {
                    setNextJavaScript("doPriceTooLowPopUp()");
                }
                return false;
            } else {
                okAboutPriceTooLow = true;
            }
        }

        
        // With every stage passed, focus stays on the current field and the call returns false,
        // unless that field is blank or is detailTaxFlag, warehouseCode or itemDescription, which
        // lets the line count as complete.
        if (    currentId != null && currentId.trim().length() > 0
             && !currentId.equals( "detailTaxFlag" )
             && !currentId.equals( "warehouseCode" )
             && !currentId.equals( "itemDescription" )
        ) {
            setNextFocus( currentId );
            if ( messageLine==null ){
                
            }
             System.out.println("DOING A FOCUS CHANGE: " + currentId );
             return false;
        }
        return true;
    }

    public void setToldPricingNotFound( boolean value ) {
        toldPricingNotFound = value;
    }
    
    public void setOkAboutPriceTooLow( boolean value ) {
        okAboutPriceTooLow = value;
    }

    public void setCalledPricing( boolean value ) {
        calledPricing = value;
    }

    public void setAskedLowStockWarning( boolean value ) {
        askedAboutLowStockWarning = value;
    }
    
    public void setAskedForTaxFlag( boolean value ) {
        askedForTaxFlag = value;
    }

    public void setAskedAboutItemStatus( boolean value ) {
        askedAboutItemStatus = value;
    }

    public void setOkAboutItemStatus( boolean value ) {
        okAboutItemStatus = value;
    }

    public void setOkAboutBackOrderedOutOfBalance( boolean value ) {
        okAboutBackOrderedOutOfBalance = value;
    }

    public void setItemCodeComplete(boolean value) {
        itemCodeComplete = value;
    }

    /**
     * Reopening the back-ordered stage also withdraws any earlier acceptance of an unbalanced back
     * order.
     */
    public void setQuantityBackOrderedVarified(boolean value) {
        quantityBackOrderedVarified = value;
        if (!value ) {
            setOkAboutBackOrderedOutOfBalance(false);
        }
    }

    public void setQuantityShippedVarified(boolean value) {
        quantityShippedVarified = value;
    }

    /**
     * Reopening due reopens shipped and back ordered too, because both are worked out from due.
     */
    public void setQuantityDueVarified(boolean value) {
        quantityDueVarified = value;
        if (!quantityDueVarified) {
            setQuantityShippedVarified(false);
            setQuantityBackOrderedVarified(false);
        }
    }

    public void setNeedToResetPricingValues( boolean value ) {
        needToResetPricingValues = value;
    }
    
    /**
     * Marking an item as new reopens the status and tax prompts and phase one; quantity and
     * substitution flags are left as they are.
     */
    public void setNewItem(boolean value) {
        newItem = value;
        if (value) {
            setAskedAboutItemStatus(false);
            setOkAboutItemStatus(false);
            setAskedForTaxFlag(false);
            setItemCodeComplete(false);
        }
    }


    /**
     * A new price reopens the price-too-low answer and the manager override.
     */
    public void setNewPrice( boolean value) {
        newPrice = value;
        if ( value ) {
            setOkAboutPriceTooLow( false );
            setOkToChangePrice( false );
        }
    }

    public void setOkToChangePrice( boolean value ) {
        okToChangePrice = value;
    }

    /**
     * Asks the operator's permission only while the flag is false; once true, it stays true until
     * setNewPrice(true) or setOkToChangePrice(false).
     */
    public boolean isOkToChangePrice() {
        if ( !okToChangePrice ) {
            SopPage sopPage = getSopPage();
            setOkToChangePrice(sopPage.getOperator().getCanChangePrice());
        }
        return okToChangePrice;
    }

    public void setFoundPrice(boolean value) {
        foundPrice = value;
    }

    public boolean getFoundPrice() {
        return foundPrice;
    }

    public boolean getDidWarehouseOperator() {
        return didWarehouseOperator;
    }

    public void setDidWarehouseOperator(boolean value) {
        didWarehouseOperator = value;
    }

    /**
     * Set when the warehouse, core or merchandise class check fails; smallReset clears it at the
     * start of every call.
     */
    public void setKillSaveChain(boolean value) {
        killSaveChain = value;
    }

    public boolean getKillSaveChain() {
        return killSaveChain;
    }

    public boolean getDidSubstitute() {
        return didSubstitute;
    }

    public void setDidSubstitute(boolean didSubstitute) {
        this.didSubstitute = didSubstitute;
    }

    public String getPreSubstitutedItemCode() {
        return preSubstitutedItemCode;
    }

    public void setPreSubstitutedItemCode(String preSubstitutedItemCode) {
        this.preSubstitutedItemCode = preSubstitutedItemCode;
    }


    public void setAskedForSubstituteItem(boolean value) {
        askedForSubstituteItem = value;
    }

    public boolean getAskedForSubstituteItem() {
        return askedForSubstituteItem;
    }

    /**
     * Reads supercedeDecisionMade; while it is false, a shortfall on a superseded item shows the
     * supersede prompt.
     */
    public boolean getAskedAboutSuperSedeItem() {
        return supercedeDecisionMade;
    }

    public void setAskedAboutSuperSedeItem( boolean value ) {
        this.supercedeDecisionMade = value;
    }
}
