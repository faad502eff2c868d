/*
 * Holds one sales order detail row and, in its own map entries and fields, the on-screen state of
 * that line: pricing, stock and edit flags. A line is either wrapped around an existing detail or
 * built by createNewDetail, which fills defaults from the order header and the line type.
 * getCalculatePrice prices the line and writes the result back into the detail. getSufficientStock
 * stores the available quantity under "factoredQuantityAvailable", and getMaxShipQuantity and
 * getSufficientShippingStock read that entry. saveRow, deleteRow and cancelEdit update, delete or
 * re-read the detail through the delegator.
 */
package com.fenvovex.page.sp;

import com.fenvovex.page.sop.SopPage;
import com.fenvovex.rules.CompanyInfo;
import com.fenvovex.rules.MerchandiseClassValue;
import com.fenvovex.rules.Price;
import com.fenvovex.rules.SalesOrderDetailValue;
import com.fenvovex.rules.SalesOrderHeaderValue;
import com.fenvovex.rules.WarehouseItemValue;
import com.fenvovex.util.SimpleChecks;
import com.fenvovex.util.SunbeltMap;

import java.util.HashMap;
import java.util.Map;

import org.ofbiz.base.util.Debug;
import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericEntityException;

/**
 * SopLineItem
 * 
 * SunbeltMap holding one sales order line:
 * SalesOrderDetailValue detail;
 *
 */
public class SopLineItem extends SunbeltMap {
    
    public static final String module = SopLineItem.class.getName();
    /**
     * Result of getCalculatePrice; once it is non-null, later calls return it without looking the
     * price up again.
     */
    private Price price = null;
    private SalesOrderDetailValue detail = null;
    private boolean optionalTaxable = false;
    private boolean newRow = false;
    /**
     * cancelEdit re-reads the row from the database only when this is false.
     */
    private boolean firstEdit = true;
    private boolean outOfStock = false;
    private boolean notStocked = false;
    private boolean noPricing = false;
    private SopPage sopPage = null;
    
    /**
     * Assigned only by createNewDetail or setDelegator; the detail constructor leaves it unset, so
     * stock checks and cancelEdit on such a line need setDelegator first.
     */
    private GenericDelegator delegator;
    
    public SopPage getSopPage() {
        return sopPage;
    }
    public void setSopPage( SopPage sopPage ) {
        this.sopPage = sopPage;
    }
    
    public GenericDelegator getDelegator() {
        return delegator;
    }
    public void setDelegator( GenericDelegator del ) {
        this.delegator = del;
    }
    
    public boolean getNoPricing() {
        return noPricing;
    }
    public void setNoPricing( boolean noPricing ) {
        this.noPricing = noPricing;
    }
    
    public boolean getNotStocked() {
        return notStocked;
    }
    public void setNotStocked( boolean notStocked ) {
        this.notStocked = notStocked;
    }
    
    public boolean getOutOfStock() {
        return outOfStock;
    }
    public void setOutOfStock( boolean outOfStock ) {
        this.outOfStock = outOfStock;
    }
    
    public boolean getFirstEdit() {
        return firstEdit;
    }
    public void setFirstEdit( boolean firstEdit ) {
        this.firstEdit = firstEdit; 
    }
    
    /**
     * Needs setSopPage to have been called; otherwise it throws instead of returning null.
     */
    public SalesOrderHeaderValue getHeader() {
        SopPage sopPage = getSopPage();
        if ( sopPage == null ) {
            throw new IllegalStateException( "SopPage in SopLineItem is null" );
        }

        return sopPage.getHeader();
    }
    
    /**
     * Set to true for new lines, false for existing database entries
     * @param newRow
     */
    public void setNewRow( boolean newRow ) {
        this.newRow = newRow;
    }
    public boolean getNewRow() {
        return newRow;
    }
    
    /**
     * Wraps a row that already exists, so the line is marked neither new nor first edit.
     */
    public SopLineItem( SalesOrderDetailValue detail ) {
        this.detail = detail;
        this.setFirstEdit( false );
        this.setNewRow( false );
    }
    
    public SopLineItem( String lineType, SalesOrderHeaderValue header ) {
        createNewDetail( lineType, header, null );
    }
    
    public SopLineItem( String lineType, SalesOrderHeaderValue header, Long lineNumber ) {
        createNewDetail( lineType, header, lineNumber );
    }
    
    /**
     * Builds a new in-memory detail and marks the line new and in first edit. The header supplies
     * the delegator, order keys, rates, wanted date and, when lineNumber is null, the next line
     * number.
     */
    public void createNewDetail( String lineType, SalesOrderHeaderValue header, Long lineNumber ) {
        
        // Line mode values
        put( "dropShip", new Integer( 1 ) );
        put( "comment", new Integer( 2 ) );
        put( "miscCharge", new Integer( 3 ) );
        put( "nonStock", new Integer( 4 ) );
        put( "stock", new Integer( 5 ) );
        
        // Add in allowed editing flags
        put( "editShipQuantity", "false" );
        put( "editBackOrderQuantity", "false" );
        
        // The line starts in stock mode, whose code is 5 in the table above.
        put( "mode", get( "stock" ) );
        
        // Use the header's delegator
        delegator = header.getDelegator();
        
        // Get line number
        if ( lineNumber == null ) {
            lineNumber = new Long( header.getNextLineNumber() );
        }
        
        Map m = new HashMap();
        
        // Set mandatory fields
        m.put( "lineType", lineType );
        m.put( "orderCode", header.get( "orderCode" ) );
        m.put( "lineNumber", lineNumber );
        m.put( "divisionCode", header.get( "divisionCode" ) );
        m.put( "serialLotFlag", "N" );
        m.put( "commissionPercent", header.get( "headerCommisRate" ) );
        m.put( "discountPercent", header.get( "headerDiscRate" ) );
        m.put( "wantedDate", header.getDate( "wantedDate" ) );
        
        m.put( "priceChangedFlag", "N" );
        
        // Set default values based on line type
        if ( !lineType.matches( "[BIOC]" ) ) {
            
            // When the customer accepts back orders, quantityBackOrdered is left unset here.
            if ( !header.getCustomer().getAcceptBackOrders() ) {
                m.put( "quantityBackOrdered", new Double( 0 ) );
            }
            m.put( "detailTaxFlag", header.getDefaultTaxFlag() );
            m.put( "timesInvoiced", "0" );
            m.put( "sellingUomCode", "EA" );
            m.put( "warehouseCode", header.get( "warehouseCode" ) );
            m.put( "discountPercent", header.get( "headerDiscRate" ) );
            m.put( "commissionPercent", header.get( "headerCommisRate" ) );
            m.put( "poRequestFlag", "N" );
            
            // Example: "D" and "d" get Y; "N" gets N but, like "d", also gets conversions of 1 and
            // cost unit P.
            if ( lineType.matches( "[Dd]" ) ) {
                m.put( "dropShipFlag", "Y" );
            } else {
                m.put( "dropShipFlag", "N" );
            }
            
            if ( lineType.matches( "[Nd]" ) ) {
                m.put( "sellingConversion", "1" );
                m.put( "pricingConversion", "1" );
                m.put( "costUomCode", "P" );
            }
            
            // Misc-charge lines take the company's default merchandise class and copy that class's
            // description.
            if ( lineType.equals( "M" ) ) {
                
                CompanyInfo companyInfo = CompanyInfo.getCompanyInfo( header.getDelegator() );
                m.put( "merchandiseClassCode", companyInfo.getDefaultMerchandiseClassMiscCharges() );
                
                // Description defaults to a blank when the merchandise class isn't found
                MerchandiseClassValue tmpMc = 
                    MerchandiseClassValue.getMerchandiseClass( 
                            m.get( "merchandiseClassCode" ), 
                            m.get( "warehouseCode" ),
                            header.getDelegator()
                            );
                m.put( "itemDescription", ( tmpMc == null ? " " : tmpMc.get( "description" ) ) );
                
            }
        } else {
            m.put( "associatedCommentLine", "1" );
        }
        
        detail = (SalesOrderDetailValue) delegator.makeValue( "SalesOrderDetail", m );
        
        // Mark as a first edit
        setFirstEdit( true );
        setNewRow( true );
        
        // Starts at 0, so getMaxShipQuantity returns 0 for a non-negative quantity due until
        // getSufficientStock runs.
        put( "factoredQuantityAvailable", 0 );

    }
    
    public SalesOrderDetailValue getDetail() {
        return detail;
    }
    
    public void setItemCode( String itemCode ) {
        detail.set( "itemCode", itemCode );
    }
    
    public void setDetail( SalesOrderDetailValue detail ) {
        this.detail = detail;
    }

    /**
     * Prices the line by customer code, quantity due and selling unit, and only while no price is
     * cached. A null lookup is not cached, so each call tries again and keeps noPricing true. A
     * found price is copied into the detail and finished by setPricingValues. Relies on setSopPage
     * when the warehouse item exists.
     */
    public Price getCalculatePrice() {
        
        if ( price == null ) {
            System.out.println( " in CALCULATE PRICE" );
            WarehouseItemValue warehouseItem = detail.getWarehouseItem();
            double factor = 1.0;
        
            if ( warehouseItem != null ) {
                
                // Update selling conversion and unit cost
                detail.setSellingConversion();
                detail.setUnitCost();
                
                System.out.println( "\n\nGETTING PRICE" );
                SalesOrderHeaderValue header = getSopPage().getHeader();
                
                price = warehouseItem.getPriceByCustomer( 
                        header.getString( "customerCode" ), 
                        new Double( detail.getString( "quantityDue" ) ),
                        detail.getString( "sellingUomCode" )
                        );
                
                if ( price == null ) {
                    System.out.println( "Price is still null..." );
                }
                
                System.out.println( "DONE WITH PRICE \n\n" );
                
            } else {
                System.out.println( "WAREHOUSE ITEM MUST BE NULL" );
            }
            
            if ( price == null ) {
                System.out.println( "THIS ITEM HAS NO PRICING" );
                setNoPricing( true );
            } else {
                setNoPricing( false );
            
                detail.set( "unitPrice", price.getPrice() );
                System.out.println( "SET PRICE TO: " + price.getPrice() );
                
                detail.set( "pricingUomCode", price.getPricingUomCode() );
                detail.set( "commissionPercent", price.getCommission() );
                System.out.println( "DISCOUNT: " + price.getDiscount() );
                detail.set( "discountPercent", price.getDiscount() );
                detail.set( "contractPriceFlag", price.getContractPriceFlag() );
                
                detail.setPricingValues();
            }
        }

        return price;
        
    }
    
    public Price getPrice() {
        return price;
    }

    /**
     * Example: due 10, shipped 6, back-ordered 4 gives true; with 5 back-ordered it gives false.
     */
    public boolean getQuantitiesOk() {
        double qd = detail.getAsDouble( "quantityDue" );
        double qs = detail.getAsDouble( "quantityShipped" );
        double qb = detail.getAsDouble( "quantityBackOrdered" );
        if ( qd >= ( qs + qb ) ) {
            return true;
        }
        return false;
    }
    
    /**
     * Returns the smaller of available and due. Example: 3 available and 5 due gives 3.
     */
    public double getMaxShipQuantity() {

        double factoredQuantity = getAsDouble( "factoredQuantityAvailable" );
        double quantityDue = detail.getAsDouble( "quantityDue" );
        
        if ( factoredQuantity  < quantityDue ) {
            return factoredQuantity;
        }
        return quantityDue;
        
    }
    
    public boolean getSufficientShippingStock() {
        // Called for its side effect of refreshing "factoredQuantityAvailable"; its result is
        // ignored, because this check compares the shipped quantity rather than the due quantity.
        getSufficientStock();
        double trueQuantityAvailable = getAsDouble( "factoredQuantityAvailable" );
        double quantityShipped = SimpleChecks.invQtyFix( detail.getAsDouble( "quantityShipped" ), delegator );
        return ( quantityShipped <= trueQuantityAvailable );
    }
    
    /**
     * Requires the detail to resolve a warehouse item. The stock this line already holds is added
     * back, so it is not counted against itself. Example: 2 available in the warehouse, 3 held by
     * the line and 5 due gives 5 available, so the line is not out of stock.
     */
    public boolean getSufficientStock() {
        
        // Check if item is in stock
        String sellingUomCode = (String) detail.get( "sellingUomCode" );
        double quantity = SimpleChecks.invQtyFix( detail.getAsDouble( "quantityDue" ), delegator );
        WarehouseItemValue warehouseItem = detail.getWarehouseItem();
        
        double quantityCurrentlyAllocated = detail.getCurrentStockAllocated();
        
        double trueQuantityAvailable = warehouseItem.getQuantityAvailableAsDouble( sellingUomCode ) + quantityCurrentlyAllocated;
        
        put( "factoredQuantityAvailable", trueQuantityAvailable );
        
        if ( trueQuantityAvailable < quantity ) {
            setOutOfStock( true );
        } else {
            setOutOfStock( false );
        }

        return !getOutOfStock();
    }
    
    public void saveRow() throws GenericEntityException {
        detail.doUpdate();
    }
    
    /**
     * Only a failure of remove is caught and logged; the method then returns normally.
     */
    public void deleteRow() throws GenericEntityException {
        SalesOrderDetailValue detail = getDetail();
        detail.doDelete();

        try {
            detail.remove();
        } catch ( GenericEntityException e ) {
            Debug.logError( e, "Error removing sales order detail", module );
        }
    }
    
    /**
     * For a line that was loaded from the database, the edited detail is replaced by a fresh read
     * keyed by division, order and line number. If the read fails, the error is logged and the
     * edited detail is kept.
     */
    public void cancelEdit() {
        if ( !getFirstEdit() ) {
            Map m = new HashMap();
            m.put( "divisionCode", detail.get( "divisionCode" ) );
            m.put( "orderCode", detail.get( "orderCode" ) );
            m.put( "lineNumber", detail.get( "lineNumber" ) );
            
            try {
                SalesOrderDetailValue detail = (SalesOrderDetailValue) delegator.findByPrimaryKey( 
                        "SalesOrderDetail", m );
                this.detail = detail;
            } catch ( GenericEntityException e ) {
                Debug.logError( e, "Error removing sales order detail", module );
            }
        }
        
    }
    
}
