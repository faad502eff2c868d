/*
 * Holds the shared logic for sales-order and invoice detail lines. It sorts each line by its
 * lineType code and works out value, cost, commission, weight, tax, profit and freight figures
 * from the line's fields. It also formats bin locations and item descriptions for printing. A line
 * counts as history when it is an InvoiceDetailValue: history lines read the stored extendedPrice
 * and extendedCost, while order lines compute from unit prices, conversion factors and a chosen
 * quantity. The header comes from a cache that callers can set, or else from the related header
 * entity, and it supplies the credit-memo multiplier that scales values, costs and displayed
 * quantities. The description word-break index is computed once per instance, and both
 * description-line getters depend on it.
 */
package com.fenvovex.rules;

import com.fenvovex.service.PricingServices;
import com.fenvovex.util.FeedBackMessage;
import com.fenvovex.util.JspFunctions;
import com.fenvovex.util.MapMaker;

import java.util.LinkedList;
import java.util.List;

import org.ofbiz.base.util.Debug;
import org.ofbiz.entity.GenericEntityException;
import org.ofbiz.entity.condition.EntityExpr;
import org.ofbiz.entity.condition.EntityOperator;

/**
 * Abstract base for order and invoice lines. All field reads go through the accessors inherited
 * from BaseValue, and fromHistory() is the switch that decides whether stored invoice totals or
 * live order pricing are used.
 */
public abstract class OrderOrInvoiceDetailValue extends BaseValue {
    public static final String module = OrderOrInvoiceDetailValue.class.getName();

    /**
     * Quantity selectors passed as valueType to getLineValue, getLineWeight and getLineCost, where
     * each picks the quantity field that gets multiplied. On order lines OTHERVALUE matches no
     * quantity branch, so those methods give zero for it.
     */
    public static final int SHIPPED = 1;
    public static final int DUE = 2;
    public static final int ORDERED = 3;
    public static final int BACKORDERED = 4;
    public static final int OTHERVALUE = 5;

    /**
     * Price selectors for getLineValue. On order lines UNIT_PRICE reads unitPrice and any other
     * value reads grossPrice. On history lines, GROSS_PRICE with SHIPPED undoes the line discount
     * on extendedPrice.
     */
    public static final int UNIT_PRICE = 1;
    public static final int GROSS_PRICE = 2;

    /**
     * Record-type selectors for getLineCost: OTHER_CHARGES costs only misc lines and MERCHANDISE
     * costs only non-misc lines, so any other pairing gives zero.
     */
    public static final int MERCHANDISE = 1;
    public static final int OTHER_CHARGES = 2;

    /**
     * Memoized result of getItemDescriptionLineOneWordBreakIndex, where null means not yet
     * computed. Nothing here resets it, so if itemDescription changes after the first call, the
     * old break is kept.
     */
    private Integer itemDescriptionLineOne_wordBreakIndex = null;
    
    /**
     * Order lines return the stored unitPrice field, and history lines are dispatched through the
     * InvoiceDetailValue type.
     */
    public Double getUnitPrice() throws GenericEntityException {
    if (fromHistory()) {
        return ((InvoiceDetailValue) this).getUnitPrice();
    } else {
        return getDouble("unitPrice");
    }
}
    
    @Override
    public String getClassName() {
       return this.getClass().getName(); 
    }
    
    /**
     * matches() needs the whole string to fit, so only a single character O, I, B, C or a digit
     * from 1 to 7 marks a comment line. For example "C" is a comment line, but "c" and "CC" are
     * not.
     */
    public boolean getIsCommentLine() {
        String typ = getString("lineType");
        if (typ != null && typ.matches("[OIBC1234567]")) {
            return true;
        }
        return false;    
    }
    
    /**
     * The test ignores case, so both "M" and "m" mark a misc line.
     */
    public boolean getIsMiscLine() {
        String typ = getString("lineType");
        if (typ != null && typ.equalsIgnoreCase("M")) {
            return true;
        }
        return false;
    }
    
    /**
     * Gives false only for a drop-ship line (d or D) when the company's
     * print-drop-ship-items-on-shipping-papers setting is N in either case. Every other line,
     * including one with a null lineType or a null setting, gives true.
     */
    public boolean getIsDropItemSet() throws GenericEntityException {
        String typ = getString("lineType");
        if (typ != null && typ.matches("[dD]") && getCompanyInfo().getPrintDropShipItemsOnShippingPapers() != null && getCompanyInfo().getPrintDropShipItemsOnShippingPapers().equalsIgnoreCase("N")) {
            return false;
        }
        return true;
    }
    
    /**
     * The test ignores case, unlike the N, D and d checks below, which are case-sensitive.
     */
    public boolean getIsStockedLine() {
        String typ = getString("lineType");
        if (typ != null && typ.equalsIgnoreCase("S")) {
            return true;
        }
        return false;
    }
    
    public boolean getIsNonStockedLine() {
        String typ = getString("lineType");
        return typ != null && typ.equals("N");
    }
    
    /**
     * Case-sensitive: uppercase D is a drop-ship line, while lowercase d is the separate
     * non-stocked drop-ship type tested next.
     */
    public boolean getIsDropShipLine() {
        String typ = getString("lineType");
        return typ != null && typ.equals("D");
    }
    
    public boolean getIsNonStockedDropShipLine() {
        String typ = getString("lineType");
        return typ != null && typ.equals("d");
    }
    
    /**
     * Comment lines show a key built from their type code instead of an item code. For example
     * lineType "B" gives "comment.type.B".
     */
    public String getItemCodeDisplay() {
        if (getIsCommentLine()) {
            return "comment.type." + getString("lineType");
        } else {
            return getString("itemCode");
        }
    }
    
    /**
     * Stays zero until the header's timesInvoiced is non-zero, then becomes ordered minus due,
     * floored at zero. Example: ordered 10 and due 4 gives 6, while due 12 would give -2, which is
     * clamped to 0.
     */
    public Double getPreviouslyShipped() throws GenericEntityException {
        Double prevShippped = new Double("0");
        if (getHeader().getAsLong("timesInvoiced") != 0) {
            prevShippped = subDoubles(getDouble("quantityOrdered"), getDouble("quantityDue"));
            if (prevShippped < 0) {
                prevShippped = new Double("0");
            }
        }
        
        return prevShippped;
    }
    
    /**
     * Net value is the shipped value at unit price, so getTaxableAmount and any other caller of
     * this method follow getLineValue(SHIPPED, UNIT_PRICE).
     */
    public Double getLineNetValue() throws GenericEntityException {
        return getLineShippedValue();
    }
    
    public Double getLineShippedValue() throws GenericEntityException {
        return getLineValue(SHIPPED);
    }

    public Double getLineDueValue() throws GenericEntityException {
        return getLineValue(DUE);
    }

    public Double getLineBackorderedValue() throws GenericEntityException {
        return getLineValue(BACKORDERED);
    }

    public Double getLineOrderedValue() throws GenericEntityException {
        return getLineValue(ORDERED);
    }
    
    public boolean getFromHistory() {
        return fromHistory();
    }
    /**
     * Sign factor taken from the header. getLineValue, getLineCost and both quantity displays
     * multiply by it.
     */
    public int getCreditMemoMultiplyer() throws GenericEntityException {
        return getHeader().getCreditMemoMultiplyer();
    }
    
    /**
     * History is decided only by runtime type, never by a field value.
     */
    public boolean fromHistory() {
        return this instanceof InvoiceDetailValue;
    }
    
    /**
     * The displayed quantity takes the header's multiplier. For example quantityShipped 3 with a
     * multiplier of -1 displays as -3.
     */
    public Double getQuantityShippedDisplay() throws GenericEntityException {
        return getAsDouble("quantityShipped") *  getCreditMemoMultiplyer();
    }

    public Double getQuantityDueDisplay() throws GenericEntityException {
        return getAsDouble("quantityDue") * getCreditMemoMultiplyer();
    }
  
    /**
     * Shortcut that always prices at UNIT_PRICE.
     */
    public Double getLineValue(int valueTpe) throws GenericEntityException {
        
        return getLineValue(valueTpe, UNIT_PRICE);
        
    } 
    
    /**
     * Weight is quantity times a unit-of-measure conversion times shippingWeight. Misc and comment
     * lines always weigh zero, and a null quantity or null shippingWeight counts as zero.
     */
    public Double getLineWeight(int valueType) throws GenericEntityException {
        
        if (getIsMiscLine() || getIsCommentLine()) {
            return new Double(0);
        } else {        
            Double quantity = null;
            if (valueType == SHIPPED) {
                quantity = getDouble("quantityShipped");
            } else if (valueType == ORDERED) {
                quantity = getDouble("quantityOrdered");     
            } else if (valueType == BACKORDERED) {
                quantity = getDouble("quantityBackOrdered");
            } else if (valueType == DUE) {
                
                // For history lines DUE reads quantityOrdered rather than quantityDue, the same
                // substitution used in getLineValue and getLineCost.
                String dueString = "quantityDue";
                if (fromHistory())
                    dueString = "quantityOrdered";
                quantity = getDouble(dueString);
            }
            if (quantity == null) quantity = 0.00;

            double conversion = 1.00;
            // Only exact uppercase S and D lines get a conversion factor; every other type keeps
            // 1. lineType must be non-null at this point, because matches is called on it
            // directly.
            if (getString("lineType").matches("[SD]")) {

                String orderSellingUomCode = getString("sellingUomCode");
                // An empty or null selling unit on either the line or the item becomes EA, so the
                // conversion lookup always receives two codes.
                if (orderSellingUomCode == null || orderSellingUomCode.length() == 0) orderSellingUomCode = "EA";
                
                ItemValue item = (ItemValue) getRelatedOneCache("Item");
                
                if (item != null) {

                    String itemSellingUomCode = item.getString("sellingUomCode");
                    if (itemSellingUomCode == null || itemSellingUomCode.length() == 0) itemSellingUomCode = "EA";  
                    
                    CompanyInfo companyInfo = CompanyInfo.getCompanyInfo(getDelegator());
                    // The factor converts from the line's selling unit to the item's selling unit
                    // for this item code. With no related Item the factor stays 1.
                    conversion = companyInfo.getUomConversionFactor(orderSellingUomCode, itemSellingUomCode, item.getString("itemCode"));                                          
                }
            } 
                       
            Double shippingWeight = (get("shippingWeight") == null) ? 0.00 : getAsDouble("shippingWeight");

            // Example: quantity 4, factor 12 and shippingWeight 0.5 give 4 * 12 * 0.5 = 24.
            double weight = quantity * conversion * shippingWeight;
            return new Double(weight);
        }    
    } 
    
    /**
     * History lines start from the stored extendedPrice. Order lines multiply a price by
     * pricingConversion and a chosen quantity. Both paths are then scaled by the credit-memo
     * multiplier and rounded.
     */
    public Double getLineValue(int valueTpe, int priceType) throws GenericEntityException { 
        Double value = null;

        if (fromHistory()) {
            value = getAsDouble("extendedPrice");
            if (value == null) value = new Double("0");


            // Only SHIPPED requests change a history value. For DUE, ORDERED, BACKORDERED or
            // OTHERVALUE the extendedPrice, or zero when it is null, is returned as is, and
            // comment lines also keep it.
            if (priceType == GROSS_PRICE && valueTpe == SHIPPED) {
                if (getIsMiscLine()) {                  
                    value = getAsDouble("extendedPrice"); 
                } else if (getIsCommentLine()) {
                    
                } else {
                    // Gross is recovered by dividing extendedPrice by (1 - discountPercent/100).
                    // For example extendedPrice 90 at 10 percent gives 90 / 0.9 = 100. At exactly
                    // 100 percent the division is skipped and gross stays 0.
                    Double extendedPrice = getAsDouble("extendedPrice");
                    Double grossPrice = new Double("0");
                    if (extendedPrice == null) extendedPrice = new Double("0");

                    // Undo the line discount to get back to the gross price
                    if (getAsDouble("discountPercent") != 100) grossPrice = (extendedPrice / (1 - (getAsDouble("discountPercent") / 100)));                
                    Double quantity = getAsDouble("quantityShipped");
                    value = new Double(grossPrice);
                    System.out.println("quantity shipped: " + quantity + " grossPrice is: " + grossPrice);
                }
            }  else if (priceType == UNIT_PRICE && valueTpe == SHIPPED) {
                if (getIsMiscLine()) {
                    value = getAsDouble("extendedPrice");
                } else if (getIsCommentLine()) {
                    
                } else {
                    Double extendedPrice = getAsDouble("extendedPrice");
                    value = new Double(extendedPrice);
                    System.out.println("in getLineValue(), extendedPrice is: " + extendedPrice);
                }            
            }
        } else {
            // Misc order lines carry a precomputed lineValue. Comment lines skip both branches and
            // leave value null, which becomes zero below.
            if (getIsMiscLine()) {
                
                value = getDouble("lineValue");
            } else if (!getIsCommentLine()) {

                Double unitPrice = null;
                if (priceType == UNIT_PRICE) {
                    unitPrice = getDouble("unitPrice");
                } else {
                    unitPrice = getDouble("grossPrice");
                }

                if (unitPrice == null) unitPrice = new Double("0");


                // A null pricingConversion is taken as 0, so the whole line value comes out as 0
                // rather than the price at a neutral factor.
                Double pricingConversion = getDouble("pricingConversion");
                if (pricingConversion == null) pricingConversion = new Double("0");

                Double sellingConversion = getDouble("sellingConversion");
                if (sellingConversion == null) sellingConversion = new Double("0");

                
                Double quantity = null;
                if (valueTpe == SHIPPED) {
                    quantity = getDouble("quantityShipped");
                } else if (valueTpe == ORDERED) {
                    quantity = getDouble("quantityOrdered");     
                } else if (valueTpe == BACKORDERED) {
                    quantity = getDouble("quantityBackOrdered");
                } else if (valueTpe == DUE) {
                    String dueString = "quantityDue";
                    if (fromHistory())
                        dueString = "quantityOrdered";
                    quantity = getDouble(dueString);
                }
                
                Double overrideQuantity = getDouble("quantityShipped");

                if (quantity == null) quantity = new Double("0");

                // Example: unitPrice 2.50, pricingConversion 12 and quantity 4 give 120.00 before
                // the credit-memo multiplier is applied.
                value = new Double(unitPrice * pricingConversion * quantity);
                
            }
        }


        // Catches comment lines and any null field read above, so the multiplication below always
        // has a number.
        if (value == null) value = new Double("0");
        
        value = new Double(value * getCreditMemoMultiplyer());
        
        // Rounding happens after the sign scaling, through the inherited round helper.
        return round(value);
    } 
    
    /**
     * Factored cost converts the cost unit to the selling unit before multiplying.
     */
    public Double getFactoredLineCost(int valueType, int recordType) throws GenericEntityException { 
        return getLineCost(valueType, recordType, true, null, null);
    }
    
    public Double getLineCost(int valueType, int recordType) throws GenericEntityException { 
        return getLineCost(valueType, recordType, false, null, null);
    }
    /**
     * Callers may pass unitCost and costUomCode explicitly to cost the line at another cost, such
     * as the warehouse costs used for commission. A null for either falls back to the line's own
     * unitCost or costUomCode field.
     */
    public Double getLineCost(int valueType, int recordType, boolean factored, Double unitCost, String costUomCode) throws GenericEntityException {                 
    
        if (getIsCommentLine())
            return new Double(0);

        
        if (unitCost == null)
            unitCost = getDouble("unitCost");

        Double value = new Double(0);
        
        // A misc line under OTHER_CHARGES returns its unitCost as the whole cost, with no quantity
        // factor. A non-misc line under MERCHANDISE is costed by quantity. Every other pairing
        // leaves the value at zero.
        if (getIsMiscLine() && recordType == OTHER_CHARGES) {
            value = unitCost;
        } else if (recordType == MERCHANDISE && !getIsMiscLine()) {

            double conversion = 1d;
            if (factored) {                
                CompanyInfo companyInfo = CompanyInfo.getCompanyInfo(getDelegator());
                
                String sellingUomCode = getString("sellingUomCode");
                if (costUomCode == null)
                    costUomCode = getString("costUomCode");
                String itemCode = getString("itemCode");
                if (sellingUomCode == null) sellingUomCode = "EA";
                if (costUomCode == null) costUomCode = "EA";
                
                // The factor goes from the cost unit to the selling unit, with null units
                // defaulted to EA. A zero factor is replaced by 1 so the cost is not wiped out.
                conversion = companyInfo.getUomConversionFactor(costUomCode, sellingUomCode, itemCode);

                if (conversion == 0d) {
                    conversion = 1d;
                }
            }
            
            double quantity = 0;                  
            if (valueType == SHIPPED) {
                quantity = getAsDouble("quantityShipped");
            } else if (valueType == ORDERED) {
                quantity = getAsDouble("quantityOrdered");     
            } else if (valueType == BACKORDERED) {
                quantity = getAsDouble("quantityBackOrdered");
            } else if (valueType == DUE) {
                String dueString = "quantityDue";
                if (fromHistory())
                    dueString = "quantityOrdered";
                quantity = getAsDouble(dueString);
            }

            if (unitCost == null) unitCost = new Double(0);
            
            // Example: quantity 5, unitCost 3 and factor 12 give 180 before the credit-memo
            // multiplier is applied.
            value = new Double(quantity * unitCost * conversion);
        }
        
        value = new Double(value * getCreditMemoMultiplyer());
        
        return round(value);    
    } 
    
    /**
     * Commission starts from the unit-price line value less the header's trade discount. Method G
     * grosses that back up by the line discount, N applies the percent directly, and P pays on
     * margin over cost. Comment lines, misc lines and any other method give 0.
     */
    public Double getLineCommission(int valueType) throws GenericEntityException { 
        
        if (getIsCommentLine() || getIsMiscLine()) {
            return new Double(0);
        } else {
            String commissionMethod = getCompanyInfo().getCommissionMethod();
            OrderOrInvoiceHeaderValue header = getHeader();
            
            Double lineValue = getLineValue(valueType, UNIT_PRICE);
            Double tradeDiscount = header.calculateTradeDiscount(lineValue); 
            Double finalLineValue = subDoubles(lineValue, tradeDiscount);
            
            double commissionAmount = 0;
            
            if (commissionMethod.equals("G")) { 
                // Example for G: final value 90, discountPercent 10 and commissionPercent 5 give
                // 90 / 0.9 * 0.05 = 5.
                commissionAmount = (finalLineValue / (1 - (getAsDouble("discountPercent") / 100))) * (getAsDouble("commissionPercent") / 100);
                
            } else if (commissionMethod.equals("N")) { 
               commissionAmount = finalLineValue * (getAsDouble("commissionPercent") / 100);
               
            } else if (commissionMethod.equals("P")) { 
               
               Double lineCost = getLineCost(valueType, MERCHANDISE);                  
               Double warehouseCost = new Double(0);
               
               // Under P, commission is paid only when the header's affectInventory is Y,
               // otherwise it stays 0. The flag must be non-null here because equals is called on
               // it.
               if (header.getString("affectInventory").equals("Y")) {
                  String commissionCostMethod = getCompanyInfo().getCommissionCostMethod();
                  
                  // Stocked S lines that have a warehouse item are recosted, in the warehouse
                  // stocking unit, at average (A), last (L) or standard (S) cost. Any other cost
                  // method recosts from the line's own factored cost. Without a warehouse item,
                  // and for D or other lines, the unfactored line cost is used.
                  if (getString("lineType").matches("[S]")) {
                      WarehouseItemValue warehouseItem = getWarehouseItem();
                      warehouseCost = lineCost;
                      
                      if (warehouseItem != null) {
                          if (commissionCostMethod.equals("A")) {
                              warehouseCost = getLineCost(valueType, MERCHANDISE, true, warehouseItem.getDouble("averageCost"), warehouseItem.getString("stockingUomCode"));
                          } else if (commissionCostMethod.equals("L")) {
                              warehouseCost = getLineCost(valueType, MERCHANDISE, true, warehouseItem.getDouble("lastCost"), warehouseItem.getString("stockingUomCode"));
                          } else if (commissionCostMethod.equals("S")) {
                              warehouseCost = getLineCost(valueType, MERCHANDISE, true, warehouseItem.getDouble("standardCost"), warehouseItem.getString("stockingUomCode"));
                          } else {
                              warehouseCost = getLineCost(valueType, MERCHANDISE, true, null, null);
                          }
                      }
                  } else if (getString("lineType").matches("[D]")) {
                      warehouseCost = lineCost;   
                  } else {
                      warehouseCost = lineCost;                                                             
                  }
                  
                  // Example: final value 100, warehouse cost 60 and commissionPercent 10 give (100
                  // - 60) * 10 / 100 = 4.
                  commissionAmount = ((finalLineValue - warehouseCost) * getAsDouble("commissionPercent") / 100);
               }
            }
                    
            return new Double(commissionAmount);
        }
    } 


    /**
     * Header supplied by callers that already hold it, so getHeader skips the related-entity
     * lookup. It is never cleared here, so it must belong to this line.
     */
    private OrderOrInvoiceHeaderValue cacheHeader = null;
    public void setCacheHeader(OrderOrInvoiceHeaderValue tmp) {
        cacheHeader = tmp;
    }

        
    /**
     * SalesOrderDetailValue lines resolve SalesOrderHeader, and every other subclass resolves
     * InvoiceHeader. Both lookups go through the entity cache.
     */
    public OrderOrInvoiceHeaderValue getHeader() throws GenericEntityException {
        if (cacheHeader != null)
            return cacheHeader;

        if (this instanceof SalesOrderDetailValue) {
            return (OrderOrInvoiceHeaderValue) getRelatedOneCache("SalesOrderHeader");
        } else
            return (OrderOrInvoiceHeaderValue) getRelatedOneCache("InvoiceHeader");
    }  
    
    /**
     * Does not include "Y".equals("Y") style logic on the columns
     * @throws org.ofbiz.entity.GenericEntityException
     */
    public String getHeaderTaxFlag() throws GenericEntityException {
        // A missing header or a null flag gives a non-null result, so callers can call equals
        // directly. This method does not apply a Y default.
        String taxFlag = "";
        
        OrderOrInvoiceHeaderValue hdr = getHeader();
        if (hdr != null) {
            taxFlag = hdr.getString("taxFlag");
        }
        if (taxFlag == null) taxFlag = "";
        
        return taxFlag;
    }
    
    
    /**
     * An empty or null flag counts as Y at both header and detail level. A detail flag of F makes
     * the line taxable whatever the header says; otherwise both flags must be Y. Example: header N
     * with detail F is taxable, and header Y with detail N is not.
     */
    public Double getTaxableAmount() throws GenericEntityException { 
        Double taxableAmount = new Double("0");
        String taxableD = getString("detailTaxFlag");
        if (taxableD == null || taxableD.length() == 0) taxableD = "Y";
        
        String taxable = getHeaderTaxFlag();
        if (taxable == null || taxable.length() == 0) taxable = "Y";
        if (taxableD.equals("F")) {            
            taxableAmount = getLineNetValue();
        } else if (taxable.equals("Y") && taxableD.equals("Y")) {
            taxableAmount = getLineNetValue();            
        }

        return taxableAmount;
    }
    
    @Override
    public FeedBackMessage isOkToDelete() {
        // Deletion is refused whenever any dependent table is reported. A null return tells the
        // caller that deletion may go ahead.
        List dependentTables = this.getDatabaseUtil().getDependentTableList(this);
        if (dependentTables.size() > 0) {                
            return new FeedBackMessage( "delete.denied", FeedBackMessage.ERROR);
        } else {            
            return (FeedBackMessage) null;
        }                
    }        
    
    /**
     * Lookup errors are logged and turned into null, so every caller has to handle a line without
     * an item.
     */
    public ItemValue getItem() {
        try {
            return (ItemValue) getRelatedOneCache("Item");
        } catch (GenericEntityException e) {
            Debug.logError(e, "Error getting item from salesorderdetail: ", module);
        }
        return null;
    }
    
    /**
     * Unlike the item and warehouse-item lookups, this one bypasses the entity cache.
     */
    public WarehouseValue getWarehouse() {
        try {
            return (WarehouseValue) getRelatedOne("Warehouse");
        } catch (GenericEntityException e) {
            Debug.logError(e, "Error getting warehouse from salesorderdetail: ", module);
        }
        return null;
    }
    
    /**
     * Builds numbered bin slots so that filled slots stay aligned: an empty slot that comes before
     * a filled one prints as a blank placeholder. Example: with only binLocation3 set to A7, the
     * result has blank slots 1) and 2) followed by 3) A7. With no warehouse item it returns null,
     * and with no bins set it returns an empty string.
     */
    public String getBinLocation() {
        WarehouseItemValue whItem = getWarehouseItem();
        if (whItem != null) {
            
            String binLocation = "";
            //If the first bin location exists, print it
            if (whItem.getString("binLocation") != null && !whItem.getString("binLocation").trim().isEmpty()) {
                binLocation += "1) " + whItem.getString("binLocation") + "   ";
                
            //Otherwise if bin location 2 or 3 exist, print some filler
            } else if ( (whItem.getString("binLocation2") != null && !whItem.getString("binLocation2").trim().isEmpty())
                        || (whItem.getString("binLocation3") != null && !whItem.getString("binLocation3").trim().isEmpty())) {
                binLocation += "1)        ";
            } 

            //If the second bin location exists, print it
            if (whItem.getString("binLocation2") != null && !whItem.getString("binLocation2").trim().isEmpty()) {
                binLocation += " 2) " + whItem.getString("binLocation2") + "   ";

            //Otherwise if bin location 3 exists, print some filler
            } else if (whItem.getString("binLocation3") != null && !whItem.getString("binLocation3").trim().isEmpty()) {
                binLocation += " 2)        ";
                
            } 

            //If the third bin location exists, print it
            if (whItem.getString("binLocation3") != null && !whItem.getString("binLocation3").trim().isEmpty()) {
                binLocation += " 3) " + whItem.getString("binLocation3");
            } 

            return binLocation;
        } else {
            return null;
        }
    }
    
    public boolean getHasBinLocation() {
        WarehouseItemValue warehouseItem = getWarehouseItem();
        if (warehouseItem == null) return false;
        return warehouseItem.getHasBinLocation();
    }
    
   public WarehouseItemValue getWarehouseItem() {
        try {
            return (WarehouseItemValue) getRelatedOneCache("WarehouseItem");
        } catch (GenericEntityException e) {
            Debug.logError(e, "Error getting warhouseItem from OrderOrInvoiceDetail: ", module);
        }
        return null;
    }
   
   /**
    * Finds the ContractPrice row for the header's customer and this line's item code. A lookup
    * error gives null, which getHasContractPrice reads as no contract.
    */
   public ContractPriceValue getContractPrice() {
        try {
            return (ContractPriceValue) getDatabaseUtil().getJustOne("ContractPrice", MapMaker.get("customerCode", getHeader().getString("customerCode"), "itemCode", getString("itemCode")));
        } catch (GenericEntityException e) {
            return null;
        }
    }
   
   /**
    * Returns zero unless a contract exists and quantityDue is set. The contract row is looked up
    * again for the calculation itself.
    */
   public Double getMaxContractQuantityExceededBy() {
        if (getHasContractPrice() && getDouble("quantityDue") != null) {
            return PricingServices.maxContractQuantityExceededBy(getAsDouble("quantityDue"), getContractPrice());
        } else {
            return new Double("0");
        }
    }
    
    public boolean getHasContractPrice() {
        if (getContractPrice() == null) return false;
        return true;
    }
    
    /**
     * Only an exact Y counts as a contract price, so null, lowercase y or any other value gives
     * false.
     */
    public boolean getIsContractPrice() {
        String contractFlag = getString("contractPriceFlag");
        if (contractFlag != null && contractFlag.equals("Y")) return true;
        return false;
    }
   
    /**
     * Exact S or L marks a serial or lot item, and the two methods below test each letter on its
     * own.
     */
    public boolean getIsSerialOrLotItem() {
        String serialLotFlag = getString("serialLotFlag");
        if (serialLotFlag != null && serialLotFlag.matches("[SL]")) return true;
        return false;
    }
    
    public boolean getIsSerialItem() {
        String serialLotFlag = getString("serialLotFlag");
        if (serialLotFlag != null && serialLotFlag.matches("[S]")) return true;
        return false;
    }
    
    public boolean getIsLotItem() {
        String serialLotFlag = getString("serialLotFlag");
        if (serialLotFlag != null && serialLotFlag.matches("[L]")) return true;
        return false;
    }
    
    /**
     * History profit is extendedPrice minus extendedCost. Order-line profit is unitPrice minus
     * unitCost scaled by the factor from selling to pricing unit; for example price 10, cost 2 and
     * factor 4 give 10 - 8 = 2. The credit-memo multiplier is not applied here.
     */
    public Double getProfit() {
        double cost = 0, price = 0;
        
        if (fromHistory()) {
            cost = getAsDouble("extendedCost");
            price = getAsDouble("extendedPrice");
        } else {
            cost = getAsDouble("unitCost");
            price = getAsDouble("unitPrice");
            
            CompanyInfo companyInfo = getCompanyInfo();
            double factor = companyInfo.getUomConversionFactor(getString("sellingUomCode"), getString("pricingUomCode"), getString("itemCode"));
            cost = cost * factor;
        }
        
        return new Double(price - cost);
    }
    
    public double getProfitPercent() {
        return getProfitPercent(null);
    }
    
    /**
     * Costing method A, S or L picks average, standard or last cost, while F, G, null or any other
     * value keeps lastCost. With no warehouse item the override is null, so the line's own
     * unitCost is used.
     */
    public double getProfitPercentByWarehouseCost() {
        Double unitCost = null;
        WarehouseItemValue warehouseItem = getWarehouseItem();
        if (warehouseItem != null) {
            String costingMethod = getCompanyInfo().getPrimaryCostingMethod();
            unitCost = warehouseItem.getDouble("lastCost");
            if (costingMethod != null && !costingMethod.matches("[FG]")) {
                if (costingMethod.equals("A")) {
                    unitCost = warehouseItem.getDouble("averageCost");
                } else if (costingMethod.equals("S")) {
                    unitCost = warehouseItem.getDouble("standardCost");
                } else if (costingMethod.equals("L")) {
                    unitCost = warehouseItem.getDouble("lastCost");
                }
            }
        }
        return getProfitPercent(unitCost); 
    }
    
    /**
     * History percent is profit over extendedPrice. Order-line percent is 100 minus cost over
     * price, after converting cost by the factor from selling to cost unit; for example price 10,
     * cost 6 and factor 1 give 40. A zero price returns 0 instead of dividing.
     */
    public double getProfitPercent(Double unitCostVal) {
        if (fromHistory()) {
            double price = getAsDouble("extendedPrice");
            double profit = getProfit();
            if (price != 0) {
                return  (profit / price) * 100d;
            } else {
                return 0d;
            }
        } else {
            double unitCost = getAsDouble("unitCost");
            if (unitCostVal != null) unitCost = unitCostVal;
            double unitPrice = getAsDouble("unitPrice");
            
            CompanyInfo companyInfo = getCompanyInfo();
            double factor = companyInfo.getUomConversionFactor(getString("sellingUomCode"), getString("costUomCode"), getString("itemCode"));
            unitCost = unitCost * factor;
            
            if (unitPrice != 0) {
                return 100d - (unitCost / unitPrice) * 100d;
            } else {
                return 0d;
            }
        }
    }
    
    /**
     * Defaults the detail tax flag to "Y" when it is null, so the result is never null.
     */
    public String getTaxFlag() {
        // When the flag is null the Y default is written back into the entity field, so calling
        // this getter changes the value's state.
        String tmp = getString("detailTaxFlag");
        if (tmp == null) {
            set("detailTaxFlag", "Y");
            tmp = "Y";            
        }
        return tmp;
    }

    public Double getBackOrderCost() {
        return new Double(0);
    }
    
    public Double getShippingCost() {
        return new Double(0);
    }
    
    public Double getExtension() {
        return new Double(0);
    }
    
    /**
     * Delegates the lookup, keyed by the line's merchandise class and warehouse codes, to
     * MerchandiseClass.getMerchandiseClassSmart.
     */
    public MerchandiseClassValue getMerchandiseClass() throws GenericEntityException {
        String merchandiseClassCode = getString("merchandiseClassCode");
        String warehouseCode = getString("warehouseCode");
        return MerchandiseClass.getMerchandiseClassSmart(merchandiseClassCode, warehouseCode, getDelegator());
    }
    
     /**
      * A header flag of Z makes nothing taxable. Otherwise the rule matches getTaxableAmount but
      * uses the requested value type, and the header flag as stored, so an empty header flag is
      * not treated as Y here and gives 0 unless the detail flag is F.
      */
     public double getTaxable(int type) throws GenericEntityException {
        String headerTaxFlag = getHeaderTaxFlag();
        if (headerTaxFlag.equals("Z")) {
            return 0;
        }
        
        String taxFlag = getTaxFlag();
        
        double taxable = 0;

        if (taxFlag.equals("F")) {            
            
            taxable = getLineValue(type, UNIT_PRICE);
            
        } else if ((headerTaxFlag.equals("Y") && taxFlag.equals("Y"))) {
            
            taxable = getLineValue(type, UNIT_PRICE);
        }

        return taxable;
    }
    
    /**
     * Returns zero only when the header and detail flags are both Y. In every other case,
     * including header Z and detail F, it returns the full unit-price line value for the requested
     * type.
     */
    public double getNonTaxable(int type) throws GenericEntityException {
        String headerTaxFlag = getHeaderTaxFlag();

        //A "Z" header tax flag makes the whole line value non-taxable
        double taxable = getLineValue(type, UNIT_PRICE);
        if (headerTaxFlag.equals("Z")) {
            return taxable;
        }

        String taxFlag = getTaxFlag();
        
        if (taxFlag.equals("F")) {
            
        } else if ((headerTaxFlag.equals("Y") && taxFlag.equals("Y"))) {
            
            taxable = 0d;
        }
        
        return taxable;
    }

    /**
     * 
     * @return Simply the number of lines that this line would take up on an invoice
     */
    public int getPrintLineCount() {              
        // Starts at one printed line. N lines always add one, and S, D or d lines add one when the
        // description is over 30 characters; O lines print nothing. Example: an S line with a
        // 45-character description counts 2. lineType must be non-null.
        int count = 1;
        String lineType = getString("lineType");
        if (lineType.equals("O")) return 0;
        
        int descriptionSize = 0;
        String description = getString("itemDescription");
        
        if (description == null || description.length() == 0) {
            descriptionSize = 0;
        } else if (description.length() <= 30) {
            descriptionSize = 1;
        } else if (description.length() > 30) {
            descriptionSize = 2;
        }
           
        if (lineType.matches("[SDd]")) {            
            if (descriptionSize > 1) count++;             
        } else if (lineType.equals("N")){            
            count++;
        } else if (lineType.equals("M")){
            
        }
        
        return count;
    }

    /**
     * True only for an item flagged as a core whose description, once trimmed, is exactly CORE.
     * Any exception during the item lookup gives false.
     */
    public boolean getIsAutoCoreLine() { 
        
        String description = getString("itemDescription");
        if (description == null) description = "";        
        
        try {        
            if (getItem() != null && getItem().getIsCore() && description.trim().equals("CORE")) {
                return true;            
            }            
        } catch (Exception e) {
            
        }
        
        return false;
    }
    
    /**
     * Applies the same drop-ship printing rule as getIsDropItemSet, returned boxed, with the
     * null-lineType case checked first.
     */
    public Boolean getPrintDropShip() throws GenericEntityException {
        
        if (getString("lineType") == null) {
        
        } else if (getString("lineType").matches("[Dd]") && getCompanyInfo().getPrintDropShipItemsOnShippingPapers() != null && getCompanyInfo().getPrintDropShipItemsOnShippingPapers().equalsIgnoreCase("N")) {
            return false;
        }
        
        return true;
    }
    
    public MerchandiseClassValue getMdseClassValid() throws GenericEntityException {
        
        return getMdseClassValid(getString("merchandiseClassCode"));
    }
    
    /**
     * First tries the class with a null warehouse. If there is none, M, D and d lines get null. S
     * and N lines must have the class defined for the line's divisionCode, and then the
     * warehouse-specific class is returned, which may itself be null. Any other type returns null.
     * lineType must be non-null.
     */
    public MerchandiseClassValue getMdseClassValid(String merchandiseClassCode) throws GenericEntityException {
        String lineType = getString("lineType");

        List conditions = new LinkedList();
        
        MerchandiseClassValue mc;        
        mc = getMdseClassNullWarehouse(merchandiseClassCode);
        
         if (mc == null) { 
            if (lineType.matches("[MDd]")) {
                //NO MDSE Class associated with misc, no data check needed
                return null;
            } else if (lineType.matches("[SN]")) {
                
                
                conditions.add(new EntityExpr("merchandiseClassCode", EntityOperator.EQUALS, merchandiseClassCode));
                conditions.add(new EntityExpr("warehouseCode", EntityOperator.EQUALS, this.getString("divisionCode")));
                mc = (MerchandiseClassValue) this.getDatabaseUtil().getJustOne("MerchandiseClass", conditions);
                
                //No merchandise class for the division; otherwise look it up for the line's warehouse
                if (mc == null) {
                    
                    return null;
                } else {
                    conditions = new LinkedList();
                    conditions.add(new EntityExpr("merchandiseClassCode", EntityOperator.EQUALS, merchandiseClassCode));
                    conditions.add(new EntityExpr("warehouseCode", EntityOperator.EQUALS, this.getString("warehouseCode")));
                    mc = (MerchandiseClassValue) this.getDatabaseUtil().getJustOne("MerchandiseClass", conditions);
                }
            }
         }
        
         return mc;
    }
    
    public MerchandiseClassValue getMdseClassNullWarehouse(String merchandiseClassCode) throws GenericEntityException {
        
        return MerchandiseClassValue.getMerchandiseClassNullWarehouse(merchandiseClassCode, getDelegator());
    }
    
    /**
     * A company setting of D picks the header's division code; anything else picks the line's
     * warehouse code. When no class exists for that code, the null-warehouse class is returned.
     * The setting must be non-null.
     */
    public MerchandiseClassValue getArMerchandiseClass(String merchandiseClassCode) throws GenericEntityException {
            
        CompanyInfo companyInfo = CompanyInfo.getCompanyInfo(getDelegator());
        String arPostSalesWorD = companyInfo.getArPostSalesWorD();                                

        String useForWarehouseCode = null;
        if (arPostSalesWorD.equals("D")) {
            useForWarehouseCode = this.getHeader().getString("divisionCode");
        } else {
            useForWarehouseCode = this.getString("warehouseCode");
        }
        
        List conditions = new LinkedList();         
        conditions.add(new EntityExpr("merchandiseClassCode", EntityOperator.EQUALS, merchandiseClassCode));
        conditions.add(new EntityExpr("warehouseCode", EntityOperator.EQUALS, useForWarehouseCode));
        MerchandiseClassValue mc = (MerchandiseClassValue) this.getDatabaseUtil().getJustOne("MerchandiseClass", conditions);
            
        if (mc == null) {
        
            return getMdseClassNullWarehouse(merchandiseClassCode);
        } else {
            return mc;
        }            
    }
    
    public MerchandiseClassValue getMdseClass() throws GenericEntityException {
        
        return getMdseClass(getString("merchandiseClassCode"));
    } 
    //Warning uses warehouse or division code 
    public MerchandiseClassValue getMdseClass(String merchandiseClassCode) throws GenericEntityException {
        // Three-tier lookup: first the class for the line's warehouse, or for the line's own
        // divisionCode when the company setting is D; then the class keyed with an empty warehouse
        // code; then the first of any classes with that code. Returns null when none exist.
        MerchandiseClassValue merchandiseClass = null;
        
        String searchCode = getString("warehouseCode");
        String word = getCompanyInfo().getArPostSalesWorD();
        if (word != null && word.equals("D")) {
            searchCode = getString("divisionCode");
        }    

        merchandiseClass = (MerchandiseClassValue)getDelegator().findByPrimaryKey("MerchandiseClass", MapMaker.get("merchandiseClassCode", merchandiseClassCode, "warehouseCode", searchCode));                
        
        if (merchandiseClass == null) {
            merchandiseClass = (MerchandiseClassValue)getDelegator().findByPrimaryKey("MerchandiseClass", MapMaker.get("merchandiseClassCode", merchandiseClassCode, "warehouseCode", ""));
            
            if (merchandiseClass == null) {
                //Fall back to any merchandise class with this code
               List l = getDelegator().findByAnd("MerchandiseClass", MapMaker.get("merchandiseClassCode", merchandiseClassCode));
               if (l.size() > 0)
                merchandiseClass = (MerchandiseClassValue) l.get(0);
            }
        }   
         
        return merchandiseClass;
    }
    
    

    /**
     * Defaults to N when the division row is not found or its flag is null.
     */
    public String getRepDivisionFlag() throws GenericEntityException {
        String divisionFlag = "N";
        DivisionValue division = (DivisionValue) getDelegator().findByPrimaryKey("Division", MapMaker.get("divisionCode", getString("divisionCode")));
        if (division != null) {
            divisionFlag = division.getString("repDivisionFlag");
            if (divisionFlag == null) divisionFlag = "N"; // Defensive                  
        }
        
        return divisionFlag;
    }

    public boolean getHasItemLineBomDetail() throws GenericEntityException {
        if (getItem() != null) {
            return getItem().getHasItemLineBomDetail();
        } else {
            return false;
        }
    }
    
   
    /* 
     * Index at which the item description is split into two print lines: the word break
     * between positions 20 and 50 closest to position 30, or 51 if a longer description has none.
     */
    public int getItemDescriptionLineOneWordBreakIndex() {
        if (itemDescriptionLineOne_wordBreakIndex == null) {
            String description = getString("itemDescription");
            if (description == null || description.length() == 0) {
                itemDescriptionLineOne_wordBreakIndex = 0;
            } else if (description.length() <= 30) {
                itemDescriptionLineOne_wordBreakIndex = description.length();
            } else {
                // Candidate breaks are searched from position 20 to the smaller of 50 and the
                // length. The one nearest position 30 wins, and the earlier one wins a tie,
                // because only a strictly smaller distance replaces the current choice. Example:
                // breaks at 24 and 36 are each 6 away, so 24 is chosen.
                int start = 20;
                int end = description.length() > 50 ? 50 : description.length();
                List indices = JspFunctions.smartFindWordBreaksBetween(description, start, end);
                
                if (indices.size() > 0) {
                    int diff = 1000;
                    int closest = 0;
                    for (int i = 0; i < indices.size(); i++) {
                        int spaceIndex = (Integer) indices.get(i);
                        if (Math.abs(spaceIndex - 30) < diff) {
                            diff = Math.abs(spaceIndex - 30);
                            closest = i;
                        }
                    }
                    itemDescriptionLineOne_wordBreakIndex = (Integer) indices.get(closest);
                } else if (description.length() > 50) {
                    itemDescriptionLineOne_wordBreakIndex = 51;
                }
                
                if (itemDescriptionLineOne_wordBreakIndex == null) {
                    itemDescriptionLineOne_wordBreakIndex = description.length();
                }
            }    
        }
        return itemDescriptionLineOne_wordBreakIndex;
    }
    
    public String getItemDescriptionLineOneAtWordBreak() {
        
        String description = getString("itemDescription");
        if (description == null || description.length() == 0) return "";
        
        // Computes the memoized index on first use. The replaceAll below swaps one character for
        // one, so the length is unchanged and the index still fits the text.
        if (itemDescriptionLineOne_wordBreakIndex == null) getItemDescriptionLineOneWordBreakIndex();
        System.out.println("lineOne break index is: " + itemDescriptionLineOne_wordBreakIndex + " line one text: " + description.substring(0, itemDescriptionLineOne_wordBreakIndex) + " and the whole desp is: " + description);
        description = description.replaceAll("\u0097","\u2014");
        return description.substring(0, itemDescriptionLineOne_wordBreakIndex); 
    }
    
    public String getItemDescriptionLineTwoAtWordBreak() {
        String description = getString("itemDescription");
        
        if (description == null || description.length() == 0) return "";
        description = description.replaceAll("\u0097","\u2014"); 

        if (itemDescriptionLineOne_wordBreakIndex == null) getItemDescriptionLineOneWordBreakIndex();
        // An index equal to the length leaves line two empty; otherwise line two runs from the
        // break to the end.
        if (itemDescriptionLineOne_wordBreakIndex < description.length()) {
            
            
            return description.substring(itemDescriptionLineOne_wordBreakIndex, description.length());

        } else { 
            return "";
        }
    }
    
    /**
     * An item that has a core returns that core, and an item that is itself a core returns the
     * core type it serves. Anything else returns null, and so does any exception, including the
     * one raised when the line has no item.
     */
    public CoreTypeValue getCoreType() {
        try {
            if (getItem().getHasCore()) {
               
                return getItem().getCore();
            } else if (!getItem().getIsCore()) {
                
                // Not a core ? Then what are we doing here in the first place ?
                return null;
            } else {
                
                return getItem().getIsItemForCoreType();
            }
        } catch (Exception e) {
           
        }
        return null;
    }
    
    /**
     * Takes the first CoreType row for the item code. An empty result makes get(0) throw, and that
     * exception is caught and turned into null.
     */
    public CoreTypeValue getCoreType(String itemCode) {
        try { 
            List coreList = getDelegator().findByAnd("CoreType", MapMaker.get("itemCode", itemCode));
            return (CoreTypeValue) coreList.get(0);
        } catch (Exception e) {
        }
        return null;
    }
    
    /**
     * Shows N/A when no core type resolves; otherwise the code and description joined by a space.
     */
    public String getCoreTypeDisplay() {
        
        CoreTypeValue coreType = getCoreType();
        if (coreType == null) return "N/A";
        
        return coreType.getString("coreTypeCode") + " " + coreType.getString("description");
    }
    
    public boolean getAutoCoreLine() {
        return false;
    }
    
    /**
     * Appends three names matching the getCoreTypeDisplay, getCoreType and getAutoCoreLine getters
     * to the list returned by the parent class.
     */
    @Override
    public List getJSONElementList() throws GenericEntityException {
        
        List l = super.getJSONElementList();
        
            l.add("coreTypeDisplay");
        
        l.add("coreType");
        l.add("autoCoreLine");
        return l;
    }

    /**
     * A header option of D uses the due quantity and anything else the shipped quantity; both come
     * already signed by the credit-memo multiplier. The option must be non-null.
     */
    public Double getQuantityForFreight() throws GenericEntityException {
        if (this.getHeader().getQuantityForFreightOption().equalsIgnoreCase("D")) {
            return getQuantityDueDisplay();
        } else {
            return getQuantityShippedDisplay();
        }
    }
    
    /**
     * Per-unit shippingWeight times the freight quantity. Unlike getLineWeight, no unit conversion
     * is applied and the sign comes from the multiplier.
     */
    public Double getWeightForFreight() throws GenericEntityException {
        return getAsDouble("shippingWeight") * getQuantityForFreight();
    }
}
