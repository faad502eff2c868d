/*
 * Holds the inputs and results of one pricing calculation: customer, contract price, warehouse,
 * item, item price, quantity break, job and business date. It also records how the item price and
 * quantity break were chosen, and keeps an ordered list of PriceFlow trace steps. It has no
 * pricing logic of its own; callers fill it through setters, add trace steps with addPriceFlow and
 * read everything back through getters.
 */
package com.fenvovex.rules;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class PricePlan {
    /**
     * Trace steps in the order they were added; setPriceFlow swaps in another list, and later
     * addPriceFlow calls append to that list.
     */
    List priceFlow = new LinkedList();
    /**
     * Stays null until setArgs is called, so getArgs can return null.
     */
    Map args = null;
    private CustomerValue customer = null;
    private ContractPriceValue contractPrice = null;
    private QuantityBreakValue quantityBreak = null;
    private WarehouseValue warehouse = null;
    private ItemValue item = null;
    private ItemPriceValue itemPrice = null;
    private Date businessDate = null;
    /**
     * Starts at 0, which matches none of the three ITEM_PRICE_* constants below, so 0 means no
     * method has been recorded yet.
     */
    private short itemPriceMethod = 0;
    public static final short ITEM_PRICE_PASSED = 1;
    public static final short ITEM_PRICE_CUSTOMER = 2;
    public static final short ITEM_PRICE_PRICE_CLASS_ITEM_CODE = 3;

    JobValue job = null;


    /**
     * Quantity breaks are applied unless a caller turns this off.
     */
    private boolean useQuantityBreak = true;

    private String quantityBreakFinalPriceClassCode = null;
    private String finalQuantityBreakCode = null;
    /**
     * Starts at QUANTITY_BREAK_NON_FOUND (0) and is meant to hold one of the three
     * QUANTITY_BREAK_* constants.
     */
    private short quantityBreakFoundBy = 0;

    public static final short QUANTITY_BREAK_NON_FOUND = 0;

//break found by quantity break code

    public static final short QUANTITY_BREAK_BY_PRICE_CLASS = 1;

//break found by finding a blank break

    public static final short QUANTITY_BREAK_BY_BLANK_PRICE_CLASS = 2;

    public PricePlan() {
    }

    public void setQuantityBreak(QuantityBreakValue quantityBreak) {
        this.quantityBreak = quantityBreak;
    }

    public QuantityBreakValue getQuantityBreak() {
        return this.quantityBreak;
    }

    public void setQuantityBreakFoundBy(short quantityBreakFoundBy) {
        this.quantityBreakFoundBy = quantityBreakFoundBy;
    }

    public short getQuantityBreakFoundBy() {
        return this.quantityBreakFoundBy;
    }

    public void setFinalQuantityBreakCode(String finalQuantityBreakCode) {
        this.finalQuantityBreakCode = finalQuantityBreakCode;
    }

    public String getFinalQuantityBreakCode() {
        return this.finalQuantityBreakCode;
    }

    public void setQuantityBreakFinalPriceClassCode(String quantityBreakFinalPriceClassCode) {
        this.quantityBreakFinalPriceClassCode = quantityBreakFinalPriceClassCode;
    }

    public String getQuantityBreakFinalPriceClassCode() {
        return this.quantityBreakFinalPriceClassCode;
    }


    public void setBusinessDate(Date businessDate) {
        this.businessDate = businessDate;
    }

    public Date getBusinessDate() {
        return this.businessDate;
    }

    public void setUseQuantityBreak(boolean useQuantityBreak) {
        this.useQuantityBreak = useQuantityBreak;
    }

    public boolean getUseQuantityBreak() {
        return this.useQuantityBreak;
    }


    public void setItemPriceMethod(short itemPriceMethod) {
        this.itemPriceMethod = itemPriceMethod;
    }

    public short getItemPriceMethod() {
        return this.itemPriceMethod;
    }


    public void setJob(JobValue job) {
        this.job = job;
    }

    public JobValue getJob() {
        return this.job;
    }

    public void setItemPrice(ItemPriceValue itemPrice) {
        this.itemPrice = itemPrice;
    }

    public ItemPriceValue getItemPrice() {
        return this.itemPrice;
    }

    public Map getArgs() {
        return this.args;
    }

    public void setArgs(Map args) {
        this.args = args;
    }

    public WarehouseValue getWarehouse() {
        return this.warehouse;
    }

    public void setWarehouse(WarehouseValue warehouse) {
        this.warehouse = warehouse;
    }


    public List getPriceFlow() {
        return this.priceFlow;
    }

    public void setPriceFlow(List priceFlow) {
        this.priceFlow = priceFlow;
    }

    public ItemValue getItem() {
        return this.item;
    }

    public void setItem(ItemValue item) {
        this.item = item;
    }

    public CustomerValue getCustomer() {
        return this.customer;
    }

    public void setCustomer(CustomerValue customer) {
        this.customer = customer;
    }

    public ContractPriceValue getContractPrice() {
        return this.contractPrice;
    }

    public void setContractPrice(ContractPriceValue contractPrice) {
        this.contractPrice = contractPrice;
    }

    /**
     * Appends to whatever list priceFlow currently refers to; if setPriceFlow was given null, this
     * call throws NullPointerException.
     */
    public void addPriceFlow(PriceFlow priceFlow) {
        this.priceFlow.add(priceFlow);
    }
}
