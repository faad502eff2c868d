package com.fenvovex.rules;

import com.fenvovex.page.sp.SopLineItem;
import com.fenvovex.page.util.SendEmailPage;
import com.fenvovex.util.DatabaseUtil;
import com.fenvovex.util.EmailUtil;
import com.fenvovex.util.FeedBack;
import com.fenvovex.util.FeedBackMessage;
import com.fenvovex.util.JspFunctions;
import com.fenvovex.util.MapMaker;
import com.fenvovex.util.SimpleChecks;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.ofbiz.base.util.Debug;
import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericEntityException;
import org.ofbiz.entity.GenericValue;
import org.ofbiz.entity.condition.EntityComparisonOperator;
import org.ofbiz.entity.condition.EntityExpr;

/**
* Rules associated with the SalesOrderDetail Entity.
*/
public class SalesOrderDetailValue extends OrderOrInvoiceDetailValue {

	public static final String   module = SalesOrderDetailValue.class.getName();
	private List<Map>   tempSerialNumbers = null;
	
	private List<Map>   tempLotNumbers = null;


	private boolean  lowStockAccepted = true;

	
	private String   poRequestVendorCode = null;
	private String   poRequestType = null;


	private String       previousItemCode = "";
	private String       previousWarehouseCode = "";
	private double       previousUnitPrice = -1.0;
	private double       previousQuantityDue = -1.0;
	private double       previousQuantityShipped = -1.0;
	private double       previousQuantityBackOrdered = -1.0;
	private String       previousSellingUomCode = "";
	private String       previousPricingUomCode = "";

	private Price        price = null;

	private boolean               noPricing = false;


	private boolean               calculatedPrice = false;
	
	private boolean               askedAboutItemStatus = true;
	private boolean               askedForTaxFlag = true;
	private boolean               askedForSubstituteItem = true;
	private boolean               askedAboutLowStockWarning = true;
	private boolean               askedAboutBackOrderNotBalanced = true;
	private boolean               askedForPriceLoginCheck = true;
	private boolean               askedAboutPriceTooLow = true;
	private boolean               askedForSerialNumbers = true;
	private boolean               askedForLotNumbers = true;



	private boolean               haveFinalItem = false;

	
	private boolean               unitCostChanged = false;
	private boolean               unitPriceChanged = false;

	/**
	 * Flags that the unit price has been changed.
	 */
	public void setUnitPriceChanged( boolean value ) {
		unitPriceChanged = value;
	}

	/**
	 * Flags that the unit cost has been changed; setUnitCost() then leaves the cost alone.
	 */
	public void setUnitCostChanged( boolean value ) {
		unitCostChanged = value;
	}

	/**
	 * @return true if the unit cost has been changed.
	 */
	public boolean getUnitCostChanged( ) {
		return unitCostChanged;
	}

	/**
	 * @return the final item flag.
	 */
	public boolean getHaveFinalItem( ) {
		return haveFinalItem;
	}

	/**
	 * Sets the final item flag.
	 */
	public void setHaveFinalItem( boolean value ) {
		haveFinalItem = value;
	}

	/**
	 * This member variable is only supposed to be used during line entry, to indicate
     * if we know that the line is low on stock and that we have been warned about it.
     * <br><br>
     * 
	 * @param lowStockAccepted - true if we have been warned.
	 */
	public void setLowStockAccepted( boolean lowStockAccepted ) {
		this.lowStockAccepted = lowStockAccepted;
	}

	/**
	 * This member variable is only supposed to be used during line entry, to indicate
     * if we know that the line is low on stock and that we have been warned about it.
     * <br><br>
     * 
	 * @return - true if we have been warned.
	 */
	public boolean getLowStockAccepted() {
		return lowStockAccepted;
	}

	/**
	 * This method will return an array of maps of serial numbers associated with this
     * sales order detail line.  Each map will be...<br><br>
     * <CODE><br>
     *     <b>Map m =</b> new HashMap();<br>
     *     m.put( "serialNumber",      "serial number string or null" );<br>
     *     m.put( "quantity",          "quantity from the SalesOrderSerialNumber record" );<br>
     *     m.put( "originalRecord",  "WarehouseSerialNumber");<br>
     * </CODE><br>
     * <br>
     * The Original record was acquired using the serialNumber, itemCode and warehouseCode
     * from the table WarehouseSerialNumber.  It is possible for this field to be null if
     * the serial number does not exist in the WarehouseSerialNumber table.  The serialNumber
     * field will exist in this map with the serialNumber string.  The original record field then 
     * will be null.<br><br>
     * 
     * Each SalesOrderSerialNumberRecord will have a field called quantity on it associated with it.
     * 
	 * @return An array list of maps.  It can be zero length.
	 * @throws GenericEntityException 
	 */
	public List<Map> getTempSerialNumbers() throws GenericEntityException {

		// The list is built from the database only on the first call, or after doUpdate() clears
		// it; later calls return the same list, including any edits made to it.
		if( tempSerialNumbers == null ) {
			tempSerialNumbers = new LinkedList<Map>();

			Map m = new HashMap();
			
			m.put( "divisionCode", getString("divisionCode") );
			m.put( "orderCode",    getString("orderCode")    );
			m.put( "lineNumber",   getLong("lineNumber")     );
			
			List<SalesOrderSerialNumberValue>  tmp = getDelegator().findByAnd("SalesOrderSerialNumber",m );
			
			for( SalesOrderSerialNumberValue salesOrderSerialNumber: tmp ) {
				
				m = new HashMap();
				
				m.put( "itemCode",     getString("itemCode")    );
				m.put( "warehouseCode", getString("warehouseCode") );
				m.put( "serialNumber",  salesOrderSerialNumber.get("serialNumber") );
				
				// originalRecord is null when the warehouse has no record for the serial number;
				// doUpdate() creates one in that case.
				WarehouseSerialNumberValue  warehouseSerialNumber = (WarehouseSerialNumberValue) 
				   getDatabaseUtil().getJustOne("WarehouseSerialNumber", m );
				
				Map element = new HashMap();
				
				element.put( "serialNumber", salesOrderSerialNumber.get("serialNumber") );
				element.put( "quantity",     salesOrderSerialNumber.get("quantity")   );
				element.put( "originalRecord", warehouseSerialNumber );
				
				tempSerialNumbers.add(element);
			}
		}
		
		return tempSerialNumbers;
	}

	/**
	 * This method will return an array of maps of lot numbers associated with this
     * sales order detail line.  Each map will be...<br><br>
     * <CODE><br>
     *     <b>Map m =</b> new HashMap();<br>
     *     m.put( "serialNumber",      "serial number string or null" );<br>
     *     m.put( "quantity",          "quantity from the SalesOrderSerialNumber record" );<br>
     *     m.put( "originalRecord",  "WarehouseSerialNumber");<br>
     * </CODE><br>
     * <br>
     * The Original record was acquired using the serialNumber, itemCode and warehouseCode
     * from the table WarehouseSerialNumber.  It is possible for this field to be null if
     * the lot number does not exist in the WarehouseSerialNumber table.  The serialNumber
     * field will exist in this map with the serialNumber string.  The original record field then
     * will be null.<br><br>
     * 
     * Each SalesOrderSerialNumberRecord will have a field called quantity on it associated with it.
     * 
	 * @return An array list of maps.  It can be zero length.
	 * @throws GenericEntityException 
	 */
	public List<Map> getTempLotNumbers() throws GenericEntityException {

		if( tempLotNumbers == null ) {
			tempLotNumbers = new LinkedList<Map>();

			Map m = new HashMap();
			
			m.put( "divisionCode", getString("divisionCode") );
			m.put( "orderCode",    getString("orderCode")    );
			m.put( "lineNumber",   getLong("lineNumber")     );
			
			List<SalesOrderSerialNumberValue>  tmp = getDelegator().findByAnd("SalesOrderSerialNumber",m );
			
			for( SalesOrderSerialNumberValue salesOrderSerialNumber: tmp ) {
				
				m = new HashMap();
				
				m.put( "itemCode",     getString("itemCode")    );
				m.put( "warehouseCode", getString("warehouseCode") );
				m.put( "serialNumber",  salesOrderSerialNumber.get("serialNumber") );
				
				WarehouseSerialNumberValue  warehouseSerialNumber = (WarehouseSerialNumberValue)
				   getDatabaseUtil().getJustOne("WarehouseSerialNumber", m );
				
				Map element = new HashMap();
				
				element.put( "serialNumber", salesOrderSerialNumber.get("serialNumber") );
				element.put( "quantity",     salesOrderSerialNumber.get("quantity")   );
				element.put( "originalRecord", warehouseSerialNumber );
				
				tempLotNumbers.add(element);
			}
		}
		
		return tempLotNumbers;
	}

	/**
	 * Sets the lot numbers held in memory.  NO checking is done to be sure the correct
	 * format is used; the maps have the same layout as those of getTempLotNumbers().
	 */
	public void setTempLotNumbers( List<Map> tempLotNumbers ) throws Exception {
		this.tempLotNumbers = tempLotNumbers;
	}

	/**
	 * Get the total lot quantity = sum of all lots.
	 * @return double qty.
	 * @throws Exception
	 */
	public double getTotalLotQuantity() throws Exception {

		// Every entry must hold a non-null Double quantity, or the unboxing cast fails.
		List<Map> list = getTempLotNumbers();
		double quantity = 0;
		
		for( Map element: list ) {
			quantity += (Double) element.get("quantity");
		}
		
		return quantity;
	}

	/**
	 * Sets the serial numbers held in memory.  This method is intended for use
	 * in a memory resident case/situation.  NO checking is done to be sure the correct
	 * format is used; the maps have the same layout as those of getTempSerialNumbers().
	 */
	public void setTempSerialNumbers( List<Map> serialNumbers ) {
		this.tempSerialNumbers = serialNumbers;
	}

	/**
	 * @return the class name
	 */
	@Override
	public String getClassName() {
		return this.getClass().getName();
	}
	
	/**
	 * Set the selling conversion.
	 */
	public void setSellingConversion() {
		// Only stock and drop ship lines convert between stocking and selling units; other line
		// types get a factor of 1. If the warehouse item is missing, the field is left unchanged.
		if( getString("lineType").matches("[SD]") ) {
			double factor = 1.0;
			try {
				WarehouseItemValue warehouseItem = (WarehouseItemValue) getRelatedOne("WarehouseItem");
				if( warehouseItem != null ) {
					factor = getCompanyInfo().getUomConversionFactor
							( warehouseItem.getString("stockingUomCode"), 
							  getString("sellingUomCode"),
							  getString("itemCode"));
					set("sellingConversion", getCompanyInfo().round( 8, new Double(factor) ) );
				}
			} catch (GenericEntityException e) {
				e.printStackTrace();
			}
		} else {
			set ( "sellingConversion", new Double(1.0) );
		}
	}

	
	/**
	 * Set the pricing conversion.
	 */
	public void setPricingConversion() throws GenericEntityException {
		double factor = getCompanyInfo().getUomConversionFactor
				( getString("pricingUomCode"), 
				  getString("sellingUomCode"),
				  getString("itemCode"));
		set( "pricingConversion", getCompanyInfo().round( 8, factor) );
	}

	/**
	 * Is this line a serial item
	 */
	@Override
	public boolean getIsSerialItem() {
		return getIsSerialOrLotItem("[S]");
	}

	/**
	 * Is this line a lot item
	 */
	@Override
	public boolean getIsLotItem() {
		return getIsSerialOrLotItem("[L]");
	}

	/**
	 * Is this line a serial or lot item
	 */
	@Override
	public boolean getIsSerialOrLotItem() {
		return getIsSerialOrLotItem("[LS]");
	}

	/**
	 * Checks the line's serial/lot flag against the given pattern.
	 */
	public boolean getIsSerialOrLotItem(String value) {

		boolean serialLotCheck = false;
		String serialLotFlag = getString("serialLotFlag");
		
		try {
			String companySerialFlag = getCompanyInfo().getSerialLotUsedFlag();
			
			 /* Get Order Status */
		    String orderStatus = getHeader().getString("status");

		    
		    /** Order Case */
		    if( ( !getHeader().getString("orderType").equals("Q") ) ) {
		    	if( serialLotFlag != null ) {
		    		if (serialLotFlag.matches(value) && ( getAsDouble("quantityShipped")!=0 ) && (companySerialFlag != null)) {
		    			if( companySerialFlag.matches("[MB]") ) {
		    				serialLotCheck = true;
		    		    }
		    		} 
		    	}
		    }
		    
		    /** Invoice Case */
		    if (getHeader().getString("orderType").matches("[CD$B]")) {
		    	if( serialLotFlag != null ) {
		    		if( serialLotFlag.matches(value) && ( getAsDouble("quantityShipped")!=0 ) && ( !orderStatus.matches("[EW]") ) ) {
		    			if( companySerialFlag != null ) {
		    				if( companySerialFlag.equals("M") ) {
		    					serialLotCheck = true;
		    		    	}
		    			}
		    	    } 
		    	}
		    }
		    
		} catch( Exception e ) {
			e.printStackTrace();
		}
		
		return serialLotCheck;
	}

	/**
	 * a list of GenericValue objects with "SalesOrderSerialNumber" as its base entity
	 */
	public List getSerialLotList() {
		
		List serialList = new ArrayList();

		try {
			serialList = getRelated("SalesOrderSerialNumber");
		} catch (Exception e) {

		}
		
		return serialList;
	}

	/**
	 * Determines if the quantity to ship equals the number of serial/lot
	 * numbers assigned on the sales order detail line
	 * @return boolean True if all serial/lot items are assigned
	 */
	public boolean getIsSerialLotAssigned() {
		if( getUnassignedSerialLotQuantity().doubleValue() == 0 ) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Quantity shipped that has no serial/lot number assigned yet.
	 */
	public Double getUnassignedSerialLotQuantity() {
		
		double assignedQuantity = 0.0;
		double quantityShipped = getAsDouble("quantityShipped");
		
		List serialList = getSerialLotList();
		
		for( int i = 0; i < serialList.size(); i++ ) {
			SalesOrderSerialNumberValue serial = (SalesOrderSerialNumberValue) serialList.get(i);
			if( serial != null ) assignedQuantity = assignedQuantity + serial.getAsDouble("quantity");
		}
		
		// Over-assignment is reported as 0, never as a negative quantity.
		if( assignedQuantity < quantityShipped ) {
			return new Double(quantityShipped - assignedQuantity);
		} else {
			return new Double("0");			
		}
	}


	/**
     * @return The pricing values.
     */
	public String getPricingValues() {
		
		return "NOTHING";
	}

	/**
	 * @param noPricing
	 */
	public void setNoPricing( boolean noPricing ) {
		this.noPricing = noPricing;
	}

	/**
	 * @return true if no price was found for the line.
	 */
	public boolean getNoPricing( ) {
		return noPricing;
	}

	/**
	 * Recomputes the pricing values; the argument is ignored.
	 *
	 * @see #setPricingValues()
	 */
	public void setPricingValues( Object x ) {
		setPricingValues();
	}
	/**
	 * Recomputes the gross price, unit price and line value from the current values.
	 */
	public void setPricingValues() {

		
		// Header lines can have no unit price, and then nothing is recalculated.
		if( get("unitPrice") == null ) return;  //  There can be header line type and empty values
		
		try {
		
		    double unitPrice = SimpleChecks.invCostFix( getAsDouble("unitPrice"), getDelegator() );
		    double quantityDue = SimpleChecks.invQtyFix( getAsDouble("quantityDue"), getDelegator() );
		
		    if( getHeader().getString("orderType").matches("[CD$]") ) {
			    quantityDue = SimpleChecks.invQtyFix( getAsDouble("quantityShipped"), getDelegator() );
		    }

		    if( getString("lineType").matches("[SD]" ) ) {
			    
			    // A freshly calculated price becomes the gross price once; the discount is then
			    // applied to the gross price. For example, gross 50.00 with 10% discount gives a
			    // unit price of 45.00, and 3 due at conversion 1 gives a line value of 135.00.
			    if( unitPriceChanged ) {
			    	setUnitPriceChanged( false );
			    	set( "grossPrice", getCompanyInfo().round( getCompanyInfo().getDecimalsInUnitPrice(),
			    									            new Double(unitPrice) ) );
			    }
			    
			    // Any price recalculation withdraws an earlier profit approval.
			    setProfitApproved(false);

			    double grossPrice = getAsDouble("grossPrice");
			    unitPrice = grossPrice - (grossPrice * (getAsDouble("discountPercent") / 100));
			    set( "unitPrice", getCompanyInfo().round( getCompanyInfo().getDecimalsInUnitPrice(),
			    									      new Double(unitPrice) ) );
			    setPreviousUnitPrice( SimpleChecks.invCostFix( getAsDouble("unitPrice"), getDelegator() ) );
			    
				set("lineValue", ((Double) (unitPrice * quantityDue * getAsDouble("pricingConversion") ) ) );	
		    } else if( getString("lineType").matches("[Nd]") ) {
		    	setSellingConversion();
			    setPricingConversion();
			    set( "grossPrice", getCompanyInfo().round( getCompanyInfo().getDecimalsInUnitPrice(), 
			    										   new Double(unitPrice) ) );
			    unitPrice = unitPrice - (unitPrice * (getAsDouble("discountPercent") / 100));
			    set( "unitPrice", new Double(unitPrice) );
		        setPreviousUnitPrice( unitPrice );
				set( "lineValue", new Double(unitPrice * quantityDue * getAsDouble("pricingConversion") ) );	
		    }

		} catch( Throwable t ) {
			System.out.println("WORK: " + t.getMessage() );
			t.printStackTrace();
		}
		
	}

	/**
	 * Calculates the price for this line and updates the pricing values and unit cost.
	 *
	 * @see #setPricingValues
	 */
	public Price getCalculatePrice() throws GenericEntityException {
		return getCalculatePrice(null, false, 0.0);
	}

	/**
	 * Calculates the price for this line and updates the pricing values and unit cost.
	 *
	 * @see #setPricingValues
	 */
	public Price getCalculatePrice(String priceClassCode) throws GenericEntityException {
		return getCalculatePrice(priceClassCode, false, 0.0);
	}

	/**
	 * Calculates the price for this line and updates the pricing values and unit cost.
	 *
	 * @see #setPricingValues
	 */
	public Price getCalculatePrice(String priceClassCode, boolean combineQuantityBreak, double combinedQuantity) throws GenericEntityException {

		// A price the user forced on an S or d line is kept; only the pricing values and the unit
		// cost are recalculated.
		if( doChangePrice() ) {
			
			WarehouseItemValue warehouseItem = getWarehouseItem();
			
			double factor = 1.0;
			
            if( warehouseItem != null ) {
    			SalesOrderHeaderValue header = (SalesOrderHeaderValue) getHeader();
    			Double q = getDouble("quantityDue");
    			
        		if( getHeader().getString("orderType").matches("[CD$]") ) {
        			q = getDouble("quantityShipped");
        		}
        		
        		Double priceQuantityDue = q;
        		
        		// Quantity breaks can be priced on a combined quantity from several lines instead
        		// of this line's quantity.
        		if( combineQuantityBreak ) {
        			priceQuantityDue = new Double( combinedQuantity );
        		}

        		price = warehouseItem.getPriceByCustomer( header.getString("customerCode"),
        				                      priceQuantityDue,
        				                      getString("sellingUomCode"),
        				                      priceClassCode );
        		
        		if( price == null ) {
        		}
    		}

			//  Price can be null if there is no valid price
			if( price == null ) {
				setNoPricing( true );
			} else {
				setNoPricing( false );

			    set( "unitPrice", getCompanyInfo().round( 
			    		getCompanyInfo().getDecimalsInUnitPrice(), 
			    		new Double(price.getPrice().doubleValue())));
				setUnitPriceChanged( true );

			    String tmp = price.getPricingUomCode();
			    if( tmp != null && tmp.trim().length() != 0 ) set( "pricingUomCode", tmp );
			    setSellingConversion();
			    setPricingConversion();

			    double commissionPercent = (price.getCommission()==null? 0 : price.getCommission().doubleValue());
			    
			    // A commission of zero falls back to the header's commission rate.
			    if( commissionPercent == 0 ) {
			    	commissionPercent = ((SalesOrderHeaderValue) getHeader()).getCommissionRate(); 
			    }

			    set( "commissionPercent", ((Double) commissionPercent) );				
				// The discount is overwritten only when it is non-zero or the price is a sale
				// price, so a manual discount survives an ordinary price.
				if( (price.getDiscount().doubleValue() != 0) || price.getIsSalePrice() ) set( "discountPercent", price.getDiscount()  );
				
			    set( "contractPriceFlag", price.getContractPriceFlag() );

			}
		}

		setPricingValues();
		
		setUnitCost();
		
		return price;
	}

	/**
	 * @return the shipped cost of this line, as calculated by the header.
	 */
	public Double getExtendedCost() throws GenericEntityException {
		return getHeader().calculateShippedCost(this);
	}
	
	/**
	 * @return unit price * quantity * pricing conversion, or 0 on error.
	 */
	public Double getExtendedPrice() {
		
		try {
		
		   double conversion = getAsDouble("pricingConversion");
           double unitPrice = SimpleChecks.invCostFix( getAsDouble("unitPrice"), getDelegator() );
           double quantityDue = SimpleChecks.invQtyFix( getAsDouble("quantityDue"), getDelegator() );
		
		   if( getHeader().getString("orderType").matches("[CD$]") ) {
           	quantityDue = SimpleChecks.invQtyFix( getAsDouble("quantityShipped"), getDelegator() );
		   }

		   return new Double( unitPrice * (quantityDue * conversion) );

		} catch( Throwable t ) {
			System.out.println( "ERROR " + t.getMessage() );
			t.printStackTrace();
		}
		
		return new Double(0.0);
		
	}

	/**
	 * @return unit price * pricing conversion.
	 */
	public Double getPricingConvertedUnitPrice() {
		
		double convertedUnitPrice = 0.0;
		
		double unitPrice = getAsDouble("unitPrice");
		double pricingConversion = getAsDouble("pricingConversion");
		
		convertedUnitPrice = unitPrice * pricingConversion;
		
		return convertedUnitPrice;
	}
	
	/**
	 * Copies the item's descriptive and unit of measure values onto this line.
	 */
	public void copyItemInfo() throws GenericEntityException {
			
		ItemValue item = getItem();
		
		if( item != null ) {
		
			CompanyInfo companyInfo = getCompanyInfo();

		    set( "itemDescription", item.getCatBothDescriptions() );
		    set( "merchandiseClassCode", item.getString("merchandiseClassCode") );
		    set( "pricingUomCode", item.getString("pricingUomCode") );
		    set( "sellingUomCode",   item.getString("sellingUomCode") );
		    set( "manufacturerCode", item.getString( "manufacturer") );

		    setPreviousSellingUomCode( item.getString("sellingUomCode") );
		    		
		    String taxFlag = item.getString("taxFlag");
		    
		    if( taxFlag != null && !taxFlag.equals("O") ) set( "detailTaxFlag", taxFlag );
            set( "shippingWeight", new Double(item.getAsDouble( "shippingWeight" ) ) );
		    
		    set( "vendorCode", item.getString("vendorCode") );
		    
		    if( getString("lineType").matches("[SD]") ) {
		       set( "serialLotFlag", item.getString("serialLotFlag") );
		    }
		    
		    double factor = companyInfo.getUomConversionFactor  
		    ( getString("pricingUomCode"), 
		    		getString("sellingUomCode"),
		    		getString("itemCode"));
		    
			set( "pricingConversion", companyInfo.round( 8, factor ) );		
		    setPricingConversion();
			setSellingConversion();
	    }
	}

	/**
	 * Sets the unit cost of the line unless it has been changed by hand.
	 */
	public void setUnitCost() {

		if( getUnitCostChanged() ) {
			return;
		}
		
		try {
			
			// Lines that do not affect inventory get a zero cost, except on quotes; the branches
			// below may still override that value.
			if( !isAffectInventory() && !getHeader().getIsQuote() ) set( "unitCost", new Double(0.0) );
			
			CompanyInfo companyInfo = getCompanyInfo();
			
			String primaryCostingMethod = companyInfo.getPrimaryCostingMethod();
			
			WarehouseItemValue warehouseItem = (WarehouseItemValue) getRelatedOne("WarehouseItem");

			if( getString("lineType").matches("[Nd]") ) {
				double grossProfit = 0;
				MerchandiseClassValue merchandiseClass = getMdseClass();
		        if(merchandiseClass!=null){
		        	grossProfit = merchandiseClass.getAsDouble("grossProfit");
		        }		        
		        
			   	double usePricingConversion = get("pricingConversion") == null ? 1 : getAsDouble("pricingConversion");
                // Non-stock cost is derived from the price less the class gross profit. For
                // example, price 100, conversions 1 and 30% gives 70. Rep divisions use the price
                // less commission instead.
                double unitCost = (getAsDouble("unitPrice") * getAsDouble("sellingConversion") * usePricingConversion ) * (1 - (grossProfit/100));
                if (getRepDivisionFlag().equals("Y")) {
                	unitCost = getAsDouble("unitPrice") * (1 - getAsDouble("commissionPercent")/100);
                }
                
    			set( "unitCost", new Double(unitCost) );

			} else if( getString("lineType").matches("[SD]") ) {
				
				boolean useLotFifoCosting = false;
				
				if( primaryCostingMethod.matches("[FG]") ) {
					useLotFifoCosting = true;					
				}

				if( isAffectInventory() || getHeader().getIsQuote() ) {
					
					set( "unitCost", getWarehouseItem().getCost( getAsDouble("quantityDue"),
							                                      getAsDouble("sellingConversion"),
							                                      useLotFifoCosting ) );
				}
					
			} else {
			  	  System.out.println( "setUnitCost OTHER?" );
				  if ( primaryCostingMethod.equals("L") ) {
					  set( "unitCost", warehouseItem.get("lastCost") );
				  }
				  else if ( primaryCostingMethod.equals("A") ) {
					  set( "unitCost", warehouseItem.get("averageCost") );
				  }
				  set( "costUomCode", warehouseItem.getItem().getString("pricingUomCode") );
			}

		} catch( GenericEntityException e ) {
			Debug.logError( e, "Error setting UnitCost ", module );
		}
 
	}

	/**
	 * Called to delete this line.
     * 
	 * @throws GenericEntityException
	 */
	public void doDelete() throws GenericEntityException {
		doDelete((OperatorValue) null);
	}

	/**
	 * Called to delete this line.  If an operator is passed in, an audit detail record is written.
     * <br><br>
     * 
     * @param operator - operator doing the delete.
	 * @throws GenericEntityException
	 */
	public void doDelete(OperatorValue operator) throws GenericEntityException {
		
		if (operator != null) setAuditDetail( operator );

		// Links are removed and the inventory is adjusted before the row itself is deleted; the
		// stored copy of the line supplies the quantities to reverse.
		removeAllLinks();
		
		String orderType = getHeader().getString("orderType");
		boolean affectInventory = getHeader().getDoAffectInventory();
		
		double creditMemoReverser = 1.0;
		
		if( orderType.matches("[C]") ) creditMemoReverser = -1.0;
		
		String lineType = getString("lineType");
		
		if( lineType == null || !lineType.matches("[NSMBIOCDd1234567]") ) throw new IllegalStateException("Invalide line type " + lineType );
		
		Map m = new HashMap();
		
		m.put( "divisionCode",  get("divisionCode") );
		m.put( "orderCode",     get("orderCode"));
		m.put( "lineNumber",    get("lineNumber"));

		SalesOrderDetailValue detail = (SalesOrderDetailValue) getDelegator().findByPrimaryKey("SalesOrderDetail",m );
		
		if( detail != null ) {
			
			// Only stock lines on an inventory-affecting order give back their allocation:
			// quantity due and back ordered, times the selling conversion, are subtracted. A
			// credit memo adds them back.
			if( lineType.equals("S") && affectInventory ) {
				WarehouseItemValue warehouseItem = (WarehouseItemValue) detail.getRelatedOne("WarehouseItem");
				double due   = detail.getAsDouble("quantityDue");
				
				double factor = detail.getAsDouble("sellingConversion");
				
				double backOrdered = detail.getAsDouble("quantityBackOrdered"); 

				if( warehouseItem != null ) {
           			warehouseItem.addTo("quantityAllocated", due * factor * -1.0 * creditMemoReverser); 
					warehouseItem.addTo("quantityBackOrdered",  backOrdered * factor * -1.0 * creditMemoReverser); 
					warehouseItem.store();
				}	

			} else if( lineType.matches("[NMBIOCDd]") ) {

			} 					

		}
		
		Map conditions = new HashMap();
		List<SalesOrderSerialNumberValue> l;
		
		conditions.put( "divisionCode", getString("divisionCode") );
		conditions.put( "orderCode",    getString("orderCode") );
		conditions.put( "lineNumber",   getLong("lineNumber") );

		l = getDelegator().findByAnd("SalesOrderSerialNumber",conditions );
		for( SalesOrderSerialNumberValue salesOrderSerialNumber: l ) {
			salesOrderSerialNumber.remove();
		}

		conditions = new HashMap();
		conditions.put( "divisionCode", getString("divisionCode") );
		conditions.put( "orderCode",    getString("orderCode") );
		conditions.put( "lineNumber",   getLong("lineNumber") );

		List<PoRequestValue> poList = getDelegator().findByAnd("PoRequest",conditions );
		for( PoRequestValue record: poList ) {
			record.remove();
		}
		
		getString("warehouseCode");
		
		getCoreType();
		
		// The row is removed before core processing, so the recalculation of the core line no
		// longer counts this line.
		remove();

		CompanyInfo companyInfo = CompanyInfo.getCompanyInfo( getDelegator() );
		
		if( companyInfo.getHasCoreItems() && lineType.equals("S") ) {
			
			if( getItem().getHasCore() ) {
				coreLineProcessing( );
			} else if( detail != null && getItem().getIsCore() ) {
				if( !getIsAutoCoreLine() ) {
					// The banked core balance is reduced by the shipped quantity; on a credit memo
					// the sign flips and the balance grows instead.
					double quantityShipped = detail.getAsDouble("quantityShipped") * -1.0;
					if( orderType.matches("[C]") ) quantityShipped *= -1.0;
					coreBanking( quantityShipped );
				}
			}
		}
	}

	/**
	 * Creates the sets the audit detail information on a sales order line.
     * <br><br>
     * 
	 * @param operator - operator doing the update
	 */
	public void setAuditDetail(OperatorValue operator) {	
	
		try {
			
            ((SalesOrderHeaderValue) getHeader()).setAuditHeader("D", operator);
			
			Map m = new HashMap();
			 
			m.put( "divisionCode",                getString("divisionCode") );
			m.put( "orderCode",                   getString("orderCode" ) );
			m.put( "lineNumber",                  getLong("lineNumber" ) );
			m.put( "lineType",                    getString("lineType" ) );
			m.put( "itemCode",                    getString("itemCode" ) );
			m.put( "sellingUomCode",              getString("sellingUomCode" ) );
			m.put( "unitPrice",                   getDouble("unitPrice" ) );
			m.put( "commissionPercent",           getDouble("commissionPercent" ) );
			m.put( "discountPercent",             getDouble("discountPercent" ) );
			m.put( "quantityOrdered",             getDouble("quantityOrdered" ) );
			m.put( "quantityDue",                 getDouble("quantityDue" ) );
			m.put( "pricingUomCode",              getString("pricingUomCode" ) );
			m.put( "pricingConversionFactor",     getDouble( "pricingConversion" ) );
			m.put( "totalPrice",                  new Double( getAsDouble("quantityDue") * getAsDouble("unitPrice") * getAsDouble("pricingConversion") ) );
			m.put( "warehouseCode",               getString("warehouseCode") );
 			m.put( "operatorCode",                operator.getString("loginName"));
			m.put( "cancelDateTime",              new Date( new java.util.Date().getTime() ) );

			getDelegator().create( "SalesOrderChangeDetail", m );
			
		} catch( Exception e ) {
			e.printStackTrace();
			throw new IllegalStateException( "SopPage.setAuditDetail() ERROR: \n" + e.toString() );
		}
	}

	/**
	 * Returns the quantity due of the stored line, converted between its selling unit
     * and the warehouse item's stocking unit.
     * <br><br>
	 */
	public double getCurrentStockAllocated() {
		
		try {

			Map m = new HashMap();

			m.put( "divisionCode", get("divisionCode") );
			m.put( "orderCode",    get("orderCode") );
			m.put( "lineNumber",   get("lineNumber") );

			SalesOrderDetailValue detail = (SalesOrderDetailValue) getDelegator().findByPrimaryKeyCache("SalesOrderDetail", m );

			if( detail == null ) return 0.0;
			
			WarehouseItemValue warehouseItem = (WarehouseItemValue)getRelatedOne("WarehouseItem");

			if( warehouseItem == null ) return 0.0;

			String stockingUomCode = warehouseItem.getString("stockingUomCode");
			String newUomCode = detail.getString("sellingUomCode");

			if( stockingUomCode == null || newUomCode == null ) return 0.0;
			
			 CompanyInfo companyInfo = getCompanyInfo();

			 double quantityAllocated = companyInfo.getUomConversion
			                           ( newUomCode, stockingUomCode, detail.getString("itemCode"), detail.getAsDouble("quantityDue") ); 
			 return quantityAllocated;

		} catch (GenericEntityException e) {
			System.out.println( "EXCEPIONT: " + e.getMessage() );
			e.printStackTrace();
		}
		
		return 0;
	}

	/**
	 * Method to set the associated drop ship vendor code.
     * <br><br>
     * 
	 * @param poRequestVendorCode
	 */
	public void setPoRequestVendorCode( String poRequestVendorCode ) {
		this.poRequestVendorCode = poRequestVendorCode;
	}

	/**
	 * Method to return the associated drop ship vendor code.
     * <br><br>
     * 
	 * @return the purchase order vendor code
	 */
	public String getPoRequestVendorCode( ) {
		return poRequestVendorCode;
	}

	/**
	 * Get the stored purchase order request type
     * <br><br>
     * 
	 * @return the type of purchase order
	 */
	public String getPoRequestType() {
		return poRequestType;
	}

	/**
	 * Temp stored type so we don't keep having to look it up all the time
     * <br><br>
     * 
	 * @param poRequestType - the type of purchase order
	 */
	public void setPoRequestType( String poRequestType ) {
		this.poRequestType = poRequestType;
	}

	/**
	 * Update, not commit, the detail line
	 * @throws GenericEntityException
	 */
	public void doUpdate() throws GenericEntityException {
		doUpdate( false );
	}

	/**
	 * Update, not commit, the detail line
	 * @throws GenericEntityException
	 */

	public void doUpdate( boolean cartMode ) throws GenericEntityException {
		doUpdate( cartMode, false );
	}
		
	/**
	 * This is the real update method.
     * <br><br>
     * 
	 * @param cartMode - true if we are processing a cart
	 * @param cartSubmit - true if we have submittied the cart
	 */
	public void doUpdate( boolean cartMode, boolean cartSubmit ) throws GenericEntityException {
		
		double originalQuantityDue = getAsDouble("quantityDue");

		// For order types O, K and $ with stock, drop ship or non-stock lines, quantity due is
		// rebuilt as shipped plus back ordered before anything else reads it. The value from
		// before this step is kept in originalQuantityDue and becomes quantityOrdered on a new
		// line.
		if( getHeader().getString("orderType").matches("[OK$]") && getString("lineType").matches("[SDNd]") ) {
			 set ( "quantityDue", new Double( getAsDouble("quantityShipped") + getAsDouble("quantityBackOrdered")  ) );
		}
		
		String orderType = getHeader().getString("orderType");
		
		boolean affectInventory = getHeader().getDoAffectInventory();
		
		double creditMemoReverser = 1.0;
		
		// For types C and D, quantity due is forced to equal quantity shipped. Type C also flips
		// the sign of every inventory change by setting creditMemoReverser to -1.
		if( orderType.matches("[CD]") ) {
			
			if( orderType.matches("[C]") ) {
				creditMemoReverser = -1.0;
			} 
			
			set( "quantityDue", getDouble("quantityShipped")  );
		}
		
		String lineType = getString("lineType");
		
		// Only these line types are accepted; any other value, or null, stops the update before
		// the database is touched.
		if( lineType == null || !lineType.matches("[NSMBIOCDd1234567]") ) throw new IllegalStateException("Invalide line type " + lineType );

		SalesOrderDetailValue detail = null;
		
		Map m = new HashMap();
		
		m.put( "divisionCode",  get("divisionCode") );
		m.put( "orderCode",     get("orderCode"));
		m.put( "lineNumber",    get("lineNumber"));

		detail = (SalesOrderDetailValue)getDelegator().findByPrimaryKey("SalesOrderDetail",m);
		
		double factor = 1.0;
		double newQuantity = 0.0;
		double newQuantityBackOrdered = 0.0;

	    WarehouseItemValue warehouseItem = null;
	    String stockingUomCode = null;
	    
	    CompanyInfo companyInfo = null;
	    String newUomCode = null;
		
		// For S and D lines the warehouse item must exist, because its stocking unit is read
		// without a null check. newQuantity and newQuantityBackOrdered are the line quantities
		// converted into stocking units.
		if( lineType.matches("[SD]") ) {	    				
			warehouseItem = (WarehouseItemValue)getRelatedOne("WarehouseItem");
			stockingUomCode = warehouseItem.getString("stockingUomCode");
			companyInfo= getCompanyInfo();
			newUomCode = getString("sellingUomCode");

			newQuantity = companyInfo.getUomConversion
					        ( stockingUomCode, newUomCode, getString("itemCode"), getAsDouble("quantityDue") ); 
			newQuantityBackOrdered = companyInfo.getUomConversion
					        ( stockingUomCode, newUomCode, getString("itemCode"), getAsDouble("quantityBackOrdered") ); 

			factor = companyInfo.getUomConversionFactor
                    ( newUomCode, stockingUomCode, getString("itemCode") );
		}

		if( getString("lineType").matches("[SD]") ) {
			set( "merchandiseClassCode", getItem().getString("merchandiseClassCode") ); 
		}

		if( !getString("lineType").matches("[MC]") ) {
			if( getString("lineType").matches("[SD]") && warehouseItem != null ) {
			    set( "costUomCode", warehouseItem.getString("stockingUomCode") ); 
			} else {
			    set( "costUomCode", getString("sellingUomCode") ); 				
			}
		}
		
		if( lineType.equals("S") ) {
		
		
			if( detail != null && !cartSubmit ) {

				if( affectInventory && !cartMode ) { 
					

					WarehouseItemValue originalWarehouseItem = null;
					
					// Only when the line has moved to another warehouse is the stored line's
					// warehouse item loaded, and its stocking unit then replaces the one taken
					// from this line's warehouse item; the quantities of the stored line are
					// converted with that unit.
					if( !detail.getString("warehouseCode").equals(get("warehouseCode")) ) {
						originalWarehouseItem = detail.getWarehouseItem();				
						stockingUomCode = originalWarehouseItem.getString("stockingUomCode");
					}
				
					String originalUomCode = detail.getString("sellingUomCode");

					double originalQuantity = companyInfo.getUomConversion
							( stockingUomCode, originalUomCode, getString("itemCode"), detail.getAsDouble("quantityDue") ); 
					double originalBackOrderQuantity = companyInfo.getUomConversion
							( stockingUomCode, originalUomCode, getString("itemCode"), detail.getAsDouble("quantityBackOrdered") ); 

					System.out.println( "this warehouse: [" + get("warehouseCode") + "] [" + detail.get("warehouseCode") + "]" );
					
					// Same warehouse: only the difference between the new and stored quantities is
					// added. For example, a stored line with 10 due and a new value of 14 adds 4
					// to quantityAllocated; a credit memo adds -4.
					if( detail.getString("warehouseCode").trim().equals(getString("warehouseCode").trim()) ) {
						
						double dif = (newQuantity - originalQuantity );
						
						warehouseItem.addTo("quantityAllocated", dif  * creditMemoReverser );
						
						dif = (newQuantityBackOrdered - originalBackOrderQuantity );
						warehouseItem.addTo("quantityBackOrdered",  dif * creditMemoReverser  );
						
					} else {
						
						// Different warehouse: the whole new quantity is added to the new
						// warehouse item and the whole stored quantity is taken back from the
						// original one, which is stored here because the original item is not
						// stored further down.
						warehouseItem.addTo("quantityAllocated", newQuantity * creditMemoReverser );
						warehouseItem.addTo("quantityBackOrdered", newQuantityBackOrdered * creditMemoReverser );

						originalWarehouseItem.addTo("quantityAllocated", originalQuantity * creditMemoReverser * -1.0 );
						originalWarehouseItem.addTo("quantityBackOrdered", originalBackOrderQuantity * creditMemoReverser * -1.0 );

						originalWarehouseItem.store();
					}
				}
				
			} else {
				if( affectInventory ) {
					warehouseItem.addTo("quantityAllocated", newQuantity * creditMemoReverser );
			        warehouseItem.addTo("quantityBackOrdered", newQuantityBackOrdered * creditMemoReverser );
				}
				
				if( !orderType.matches("[CD$]") ) {
				   set("quantityOrdered", new Double( originalQuantityDue ) );
				}
			}
			
			// The warehouse item is stored only when inventory is affected. In cart mode the
			// allocation is left untouched even when the line already exists.
			if( affectInventory ) warehouseItem.store();

		} else if( lineType.matches("[NDd]") && detail == null ) {
			
			if( !getHeader().getString("orderType").matches("[CD$]") ) {
			  set( "quantityOrdered", get("quantityDue") );
			}
			
		} else if( lineType.matches("[MBIOC]") ) {

		}

		// A line with no stored record is created; otherwise any linked purchase order request has
		// its needed quantity refreshed before the line is stored.
		if( detail == null ) {

			checkForNullNumbers();
			
			create();
			
			String poRequestFlag = getString("poRequestFlag");	
			if( poRequestFlag != null && poRequestFlag.equals("Y") ) {
			}			
		} else {
			String poRequestFlag = getString("poRequestFlag");	
			if( poRequestFlag != null && poRequestFlag.equals("Y") ) {
				GenericValue poRequest = getRelatedOne("PoRequest");
				if( poRequest != null ) {
					// A drop ship request needs the ordered quantity, or the shipped quantity on
					// types C, D and $. Any other request needs only the back ordered quantity.
					// All of these values are read from the stored line, not from the values being
					// saved.
					String dropShipFlag = getString("dropShipFlag");	
					if( dropShipFlag != null && dropShipFlag.equals("Y") ) {
						if( !getHeader().getString("orderType").matches("[CD$]") ) {
							poRequest.put( "neededQuantity", detail.getDouble("quantityOrdered") );
						} else {
							poRequest.put( "neededQuantity", detail.getDouble("quantityShipped") );
						}
					} else {
						poRequest.put( "neededQuantity", detail.getDouble("quantityBackOrdered") );	
					}
					poRequest.store();
				}
			}

			// checkForNullNumbers() runs before both create() and store(), so no numeric field
			// reaches the database as null.
			checkForNullNumbers();
			
			store();
		}
		
		// For a stock line, the item either has a core and has its core line recalculated, or is a
		// core item itself, in which case the change in shipped quantity is banked. For example,
		// shipping 5 against a stored 3 banks 2.
		if( lineType.equals("S") && getItem() != null ) {
				
			if( getItem().getHasCore() ) {
				coreLineProcessing( );
			} else if( getItem().getIsCore() ) {
				if( !getIsAutoCoreLine() ) {
					double diff = newQuantity;
					if( detail != null ) diff = newQuantity - detail.getAsDouble("quantityShipped");
					diff *= creditMemoReverser;
					coreBanking( diff );
				}
			}
		}
		
		if( lineType.matches("[SD]") ) {
			ItemValue item = getItem();
			if( item.getIsSerialItem() ) {
				List<Map> l = getTempSerialNumbers();
				// Lot items use the in-memory lot list in place of the serial list; either list
				// may have been filled by a setter without any checks.
				if( item.getIsLotItem() ) l = getTempLotNumbers();
				if( l != null ) {
					
					DatabaseUtil databaseUtil = getDatabaseUtil();
					GenericDelegator delegator = getDelegator();

					Map conditions = new HashMap();

					conditions.put( "divisionCode", getString("divisionCode") );
					conditions.put( "orderCode",   getString("orderCode") );
					conditions.put( "lineNumber",   getLong("lineNumber") );
					
                    WarehouseSerialNumberValue whsser;
					SalesOrderSerialNumberValue salesOrderSerialNumber;
					String serialNumber;
					
					List inList = new LinkedList();
					
					for( Map rec: l ) {
						
						serialNumber = (String) rec.get("serialNumber");
						whsser = (WarehouseSerialNumberValue) rec.get("originalRecord");
						
						inList.add(serialNumber);
						
						// The conditions map is reused for each entry; quantity is added only for
						// the create call and removed again, so later lookups still match on key
						// and serial number alone.
						conditions.put( "serialNumber", serialNumber );
						salesOrderSerialNumber = (SalesOrderSerialNumberValue) databaseUtil.getJustOne("SalesOrderSerialNumber", conditions );
						
						if( salesOrderSerialNumber == null ) {
							
							conditions.put( "quantity", (Double) rec.get("quantity") );
								
							salesOrderSerialNumber = (SalesOrderSerialNumberValue) delegator.create("SalesOrderSerialNumber", conditions );

							conditions.remove("quantity");
						}
						
						// A serial or lot number not yet known to the warehouse is created with
						// zero received and on-hand quantities and an expiry date one year after
						// today.
						if( whsser == null ) {

							Calendar cal = getCompanyInfo().getTodayCal();

					        cal.set( Calendar.YEAR, cal.get(Calendar.YEAR) + 1 ); // Add one year
			                
					        Map warehouseSerialMap = new HashMap();

		    	            warehouseSerialMap.put( "itemCode",         getString("itemCode") );
		        	        warehouseSerialMap.put( "warehouseCode",    getString("warehouseCode") );
							warehouseSerialMap.put( "serialNumber",     serialNumber );
		            	    warehouseSerialMap.put( "receivedQuantity", new Double( 0 ) );
		            	    warehouseSerialMap.put( "onHandQuantity",   new Double( 0 ) );
		            	    warehouseSerialMap.put( "receivedDate",     getCompanyInfo().getBusinessDate() );
		            	    warehouseSerialMap.put( "expireDate",       new Date( cal.getTimeInMillis()) );
		                    warehouseSerialMap.put( "type",             "R" );
		                    warehouseSerialMap.put( "reference",        getHeader().getFormatedOrderCode() );
		                    warehouseSerialMap.put( "location",         "" );
							
							whsser = (WarehouseSerialNumberValue) delegator.create("WarehouseSerialNumber", warehouseSerialMap );
						}
					}
					
		            //
		            //    Clean up the old we have removed from the equation
		            //
					List conditionList = new LinkedList();
					
					conditionList.add( new EntityExpr( "divisionCode", EntityComparisonOperator.EQUALS, getString("divisionCode") ) );
					conditionList.add( new EntityExpr( "orderCode", EntityComparisonOperator.EQUALS, getString("orderCode") ) );
					conditionList.add( new EntityExpr( "lineNumber", EntityComparisonOperator.EQUALS, new Long(getString("lineNumber") ) ) );

					// With an empty list the NOT_IN condition is left out, so every serial record
					// of the line is deleted.
					if( inList.size() > 0 ) {
						conditionList.add( new EntityExpr( "serialNumber", EntityComparisonOperator.NOT_IN, inList ) );
					}
					
					List<SalesOrderSerialNumberValue> deleteList = getDelegator().findByAnd("SalesOrderSerialNumber", conditionList);
	                for( SalesOrderSerialNumberValue deleteRec: deleteList ) {
	                	deleteRec.remove();
	                }
				} // endif l
				
		        // The in-memory lists are cleared so the next read reloads them from the database.
		        tempSerialNumbers = null;
		        tempLotNumbers = null;

			}
		}
		
		System.out.println( "\nDONE WITH UPDATE\n" );		
	}

	public void coreSaveCheck() throws GenericEntityException {

		if( getCompanyInfo() != null ) {

			String valueString = "";
			String errorString = "";

			//  Generate error on failed checks.
			if ( getItem() != null && getItem().getIsCore() ) {
				valueString = getStringBlankIfNull ("detailTaxFlag");
				if ( valueString.equals ("Y") ) {
					errorString = getCompanyInfo().getCompanyName() + ": CORE LINE ERROR: " + "tax flag: " + valueString ;
				}
				valueString = getStringBlankIfNull ("itemDescription");
					if ( valueString.isEmpty() ) {
						if ( errorString.isEmpty() ) {
							errorString = getCompanyInfo().getCompanyName() + ": CORE LINE ERROR: ";
						}
						errorString = errorString + " item description to " + valueString;
					}
			}

			//  Send email if errors need to be reported.
			if ( !errorString.isEmpty() ) {

				System.out.println ("\n\n\n\n-------------------------------");
				System.out.println (errorString);
				System.out.println ("-------------------------------\n\n\n\n");

		     	try {

		     		throw new Exception( errorString );

		     	} catch( Exception e ) {

		     		try {
		     			StackTraceElement[] stackTrace = e.getStackTrace();

		     			StringBuffer body = new StringBuffer();
		     			body.append("DIVISION: "   + get("divisionCode")    + "\n" );
		     			body.append("ORDER NUMBER: "    + get("orderCode")       + "\n" );
		     			body.append("ORDER LINE: " + get("lineNumber") + "\n" );
		     			body.append("DETAIL: " + getAllFields() + "\n" );

		     			for( int i = 0; i < stackTrace.length; i++ ) {
		     				body.append( "STACK: " + stackTrace[i].toString() + "\n" );
		     			}

		     			String subject = errorString;

		     			try {
		     				String sendTo = EmailUtil.getBetaSupportSendToEmailAddress(getCompanyInfo().getBetaEmailAddress());
		     				String sendCC = EmailUtil.getBetaSupportSendCCEmailAddress(getCompanyInfo().getBetaEmailAddress());
		     				SendEmailPage.sendEmail( getCompanyInfo().getEmailContact(),
                                                     sendTo,
                                                     sendCC,
                                                     null, subject, body.toString(), null, null, getCompanyInfo(), true );
		     			} catch( Exception e1 ) {

		     				System.out.println( "Cant send the email: " + e1.getMessage() );

		     			}
		     		} catch( Exception ee ) {
		     			System.out.println( "Cant send the email2: " + ee.getMessage() );
		     			ee.printStackTrace();
		     		}
		     	}
			}
		}
	}

	/**
	 * Convenience method to set an error condition if a new sales order line has bad data.
     * <br><br>
     * 
	 * @throws GenericEntityException
	 */
	@Override
	public synchronized void store() throws GenericEntityException {
		// Every store and create runs the core-line check first; the check only reports by email
		// and never blocks the save.
		coreSaveCheck();
		super.store();
	}

	/**
	 * Convenience method to set an error condition if a new sales order line has bad data.
     * <br><br>
     * 
	 * @throws <code>GenericEntityException</code> if an internal database error was encountered.
	 */
	@Override
	public synchronized SalesOrderDetailValue create() throws GenericEntityException {
		coreSaveCheck();
		return (SalesOrderDetailValue) super.create();
	}

	/**
	 * Get a substitute item available at the current warehouse for the order quantity 
     * <br><br>
     * 
	 * @return - the first substitute warehouse item with enough stock, or null
	 *
	 */
	public WarehouseItemValue getSubstitutItem( ) {
		try {
			ItemValue subItem = null;
			String itemCode = "";
			WarehouseItemValue whItem = null; 
			
			ItemValue item = (ItemValue) getRelatedOneCache("Item");
			String warehouseCode = getString("warehouseCode");
			double quantityDue = getAsDouble("quantityDue");
	       
			if( item != null && item.getHasSubstituteItems() ) {
				for( Object tmp: item.getSubstituteItems() ) {
					if( tmp == null) continue;
					subItem = (ItemValue) tmp;
					itemCode = subItem.getString("itemCode");
					if( warehouseCode != null && itemCode != null ) {
						whItem = (WarehouseItemValue)getDatabaseUtil().getJustOne
						    ( "WarehouseItem", MapMaker.get
                              ( "itemCode", itemCode,  "warehouseCode", warehouseCode ) );
						if( whItem != null ) {
							double quantityAvailable = whItem.getFactoredQuantityAvailable();
						    // The first substitute whose available quantity covers the quantity
						    // due is returned; the list order decides ties.
						    if( quantityAvailable >= quantityDue ) return whItem;
						}
					}
				}
			}
			
		} catch (GenericEntityException e) {
			Debug.logError( e, "Error getSubstitutItem() ", module );
		}
		
		return null;
	}

	/**
	 * Adds an error when the quantity due is less than shipped plus back ordered.
	 */
	public void validate( FeedBack feedBack ) {

		double due = getAsDouble("quantityDue");
		double shipped = getAsDouble("quantityShipped");
		double backOrdered = getAsDouble("quantityBackOrdered");
		
		if( due < (shipped + backOrdered ) ) {
			feedBack.addKeyedMessage( "quantityDue", new FeedBackMessage
			     ( "sop.error.dueShippedBackOrdered.badValues", FeedBackMessage.ERROR, 
		    	   new Double(due), new Double(shipped), new Double(backOrdered) ) );
		}		
	}

	/**
	 * Get the tax flag for the record.  If the detail tax flag is null, it is set
     * to "Y" and returned.
     * @return the detail tax flag
     */
	@Override
	public String getTaxFlag() {

		String tmp = getString("detailTaxFlag");
		// Reading the tax flag also writes Y into a null field as a side effect.
		if( tmp == null ) {
			set( "detailTaxFlag", "Y" );
			tmp = "Y";
		}

		return tmp;
	}
	
	/**
	 * Are we affecting inventory
     * <br><br>
     * @return true if we have to affect inventory
     */
	public boolean isAffectInventory() throws GenericEntityException {
		OrderOrInvoiceHeaderValue header = getHeader();
	    return header.getDoAffectInventory();
	}

	/**
	 * Returns a List of SuggestedItemValue
	 */
	public List getSuggestedItems() {

        List l = new ArrayList();
		try {
			ItemValue item = (ItemValue) getRelatedOneCache("Item");
			if( item != null ) l = item.getRelated("SuggestedItem");
		} catch (GenericEntityException e) {
			System.out.println( "EXCEPIONT: " + e.getMessage() );
			e.printStackTrace();
		}

	    return l;
	}

	/**
	 * true if the line has suggested items, false if not.
     * <br><br>
     * @return returns true if it has suggested items, false if not
     */
	public boolean getHasSuggestedItems() {
		List l = getSuggestedItems();
		if( l.size() > 0 ) return true;
		else return false;
	}
	
	/**
	 * Determine if a sales order line is fully back ordered.
     * <br><br>
     * @return true if this transaction is backordered.
     */
	public boolean getIsFullyBackOrdered() {
		Double bo = getDouble("quantityBackOrdered");
		Double shp = getDouble("quantityShipped");
		if( shp != null && bo != null) {
			if( shp.doubleValue() == 0.0 && bo > 0.0 ) return true;
		    else return false;
		} else return false;
	}
	
	/**
	 * Profit.
	 */
	@Override
	public Double getProfit() {
		double cost = getAsDouble("unitCost");
		
		double price = getAsDouble("unitPrice");
		
		CompanyInfo companyInfo = getCompanyInfo();

    	double factor = companyInfo.getUomConversionFactor
		( getString("sellingUomCode"), 
				getString("pricingUomCode"),
				getString("itemCode"));
	    
    	cost *= factor;

    	return new Double( price - cost );
	}

	/**
	 * Calculate the profit percent on the selling unom.
     * <br><br>
     * @return the computed profit percent
     */
    @Override
    public double getProfitPercent() {
    	return getProfitPercent( null );
    }

	/**
	 * Calculate the profit percent on the selling unom using the warehouse cost.
     * <br><br>
     * @return the computed profit percent
     */
    @Override
    public double getProfitPercentByWarehouseCost() {
    	
    	Double unitCost = null;
    	
    	WarehouseItemValue warehouseItem = getWarehouseItem();

    	if( warehouseItem != null ) {
            String costingMethod = getCompanyInfo().getPrimaryCostingMethod();

        	unitCost = warehouseItem.getDouble("lastCost");

        	// The default is last cost; FIFO methods F and G keep it, while A, S and L choose
        	// average, standard or last cost.
        	if( costingMethod != null && !costingMethod.matches("[FG]") ) {
   		    if ( costingMethod.equals("A") ) {
   		    	unitCost = warehouseItem.getDouble("averageCost");
   		    } else if ( costingMethod.equals("S") ) {
   		    	unitCost = warehouseItem.getDouble("standardCost");
   		    } else if ( costingMethod.equals("L") ) {
   		    	unitCost = warehouseItem.getDouble("lastCost");
   		     }
        	}
    	}

    	
    	return getProfitPercent( unitCost );
    }
    
	/**
	 * Calculate the profit percent on the selling unom.
	 * <br>100% - COGS / Total Sale
	 * <br>100 - (Total Cost/ Total Sale *100)
     * <br><br>
     * @param unitCostVal - the cost as a double.
     * @return - the computed profit percent
     */
	@Override
	public double getProfitPercent(Double unitCostVal) {
		double unitCost = getAsDouble("unitCost");
		if( unitCostVal != null ) {
			unitCost = unitCostVal;
		}
		
		double unitPrice = getAsDouble("unitPrice");

		if( unitPrice != 0 ) {
			
			CompanyInfo companyInfo = getCompanyInfo();
			
		    double factor = companyInfo.getUomConversionFactor
		                    ( getString("sellingUomCode"), getString("pricingUomCode"), getString("itemCode"));   
			unitCost = unitCost*factor;
			// For example, cost 60 at factor 1 against price 80 gives 100 - 75 = 25 percent. A
			// zero price returns 0.
			return 100 - ((unitCost/unitPrice)*100);
		} else return 0.0;		
	}

	public boolean getIsItemOk() {
		
		if( getItem() != null && getWarehouseItem() != null) return true;
		
		return false;
	}

	//  When a user has approved somthing that will get cut off, then set this
	private boolean profitApproved = true;
	
	/**
	 * Set the fact that profit has been approved
     * <br><br>
     */
	public void setProfitApproved( boolean profitApproved ) {
		this.profitApproved = profitApproved;
	}

	/**
     * <br><br>
     * @return true if either profit is okay or it has been approved; false if not approved.
     * @throws GenericEntityException
     */
	public boolean getIsProfitApproved() throws GenericEntityException {
		// An acceptable profit always passes; otherwise the stored approval decides, and that
		// approval is reset by every price recalculation.
		if( isProfitOk() ) {
			return true;
		}

		return profitApproved;
	}

	/**
     * <br><br>
     * @return true if profit is ok
     * @throws GenericEntityException
     */
	public boolean getIsProfitOk() throws GenericEntityException {
		return isProfitOk();
	}
	
	/**
     * <br><br>
     * @return true if profit is ok
     * @throws GenericEntityException
     */
	public boolean isProfitOk() throws GenericEntityException {
		
		double minProfitPercent = 0;
		
		if( getString("lineType").matches("[Nd]") ) {
			MerchandiseClassValue mdse = getMdseClass();
			if ( mdse != null ) {
				minProfitPercent = mdse.getAsDouble("minimumProfit");
			}
		} else {
			WarehouseItemValue warehouseItem = getWarehouseItem();
			
			if( warehouseItem == null ) return false;
			
	        MerchandiseClassValue merchandiseClass = warehouseItem.getMerchandiseClassByWarehouse();
			if ( merchandiseClass != null ) {
				minProfitPercent = merchandiseClass.getAsDouble("minimumProfit");
			}
		}
		
		double profitPercent = getProfitPercentByEach();
	
		return (profitPercent >= minProfitPercent);
	}

	/**
	 * Always returns false.
     * <br><br>
     * @return false
     */
	public boolean getAreSerialNumbersOk() {
		return false;
	}

	/**
	 * Always returns false.
	 * <br><br>
	 * @return false
	 */
	public boolean getAreLotNumbersOk() {
		return false;
	}

	/**
	 * Returns true if this line has serial number records
     * <br><br>
     * @return true if serial numbers exist for this line
     */
	public Boolean getSerialNumber() throws Exception {
		
		boolean flag = false;
		Map m = new HashMap();
		m.put( "orderCode", getString("orderCode") );
		m.put( "divisionCode", getString("divisionCode") );
		m.put( "lineNumber", getLong("lineNumber") );
		GenericDelegator delegator = getDelegator();
		List l = delegator.findByAnd( "SalesOrderSerialNumber", m );
		if (l.size() > 0) {
			flag = true;
		}
		else {
			flag = false;
		}
		
		return flag;
	}
	
	/**
	 * Returns the serial numbers of this line, each space filled to 20 characters
     * <br><br>
     * @return the concatenated serial numbers
	 */
	public String getSerial() throws Exception {
		
		String serial = "";
		Map m = new HashMap();
		m.put( "orderCode", getString("orderCode") );
		m.put( "divisionCode", getString("divisionCode") );
		m.put( "lineNumber", getLong("lineNumber") );
		GenericDelegator delegator = getDelegator();
		List l = delegator.findByAnd( "SalesOrderSerialNumber", m );
		if (l.size() > 0) {
			for( int count = 0; count < l.size(); count ++) {
				BaseValue value = (BaseValue) l.get(count);
				serial = serial + JspFunctions.spaceFill(value.getString("serialNumber"), 20);
			}
		}
		return serial;
		
	}
	
	/**
	 * Get shipper lot list from serial number history table.
     * <br><br>
     * @param lineNumber
     * @param orderCode
     * @param divisionCode
     * @param delegator
     * @return - the list of shipped lots/serial numbers.
     */
	public static List getSerialListShipper(Long lineNumber, String orderCode, String divisionCode, GenericDelegator delegator) 
	     throws GenericEntityException {
		
		String serial = "";
		Map m = new HashMap();
		m.put( "lineNumber", lineNumber );
		m.put( "reference", orderCode );
		m.put( "divisionCode", divisionCode );
		List l = delegator.findByAnd( "SerialNumberHistory", m );
		
		if (l.size() > 0) {
			return l;
		}
		
		// Both branches return the same rows; an empty result is returned as a new LinkedList.
		return new LinkedList( l );
	}

	/**
	 * Previous unit price.
     * <br><br>
     * 
	 * @return the previous unit price.
	 */
	public double getPreviousUnitPrice() {
		return previousUnitPrice;
	}
	
	/**
	 * Set the previous unit price.
     * 
     * <br><br>
     * 
	 * @param previousUnitPrice - the unit price
	 */
	public void setPreviousUnitPrice( double previousUnitPrice ) {
		this.previousUnitPrice = previousUnitPrice;
	}

	public double getPreviousQuantityDue() {
		return previousQuantityDue;
	}
	public void setPreviousQuantityDue( double previousQuantityDue ) {
		this.previousQuantityDue = previousQuantityDue;
	}
	public double getPreviousQuantityShipped() {
		return previousQuantityShipped;
	}
	public void setPreviousQuantityShipped( double previousQuantityShipped ) {
		this.previousQuantityShipped = previousQuantityShipped;
	}
	public double getPreviousQuantityBackOrdered() {
		return previousQuantityBackOrdered;
	}
	public void setPreviousQuantityBackOrdered( double previousQuantityBackOrdered ) {
		this.previousQuantityBackOrdered = previousQuantityBackOrdered;
	}
	public String getPreviousItemCode() {
		return previousItemCode;
	}
	public void setPreviousItemCode( String itemCode ) {
		if( itemCode == null ) previousItemCode = "";
		else previousItemCode = itemCode;
	}
	public String getPreviousWarehouseCode() {
		return previousWarehouseCode;
	}
	
	public void setPreviousWarehouseCode( String warehouseCode ) {
		if( warehouseCode == null ) previousWarehouseCode = "";
		else previousWarehouseCode = warehouseCode;
	}

	public String getPreviousSellingUomCode() {
		return previousSellingUomCode;
	}
	
	public void setPreviousSellingUomCode( String sellingUomCode ) {
		previousSellingUomCode = sellingUomCode;
	}

	/**
	 * @return false if the price of an S or d line has been changed by the user, true otherwise.
	 */
	public boolean doChangePrice() {
		
		//
		//  User forced change of price, such as on a line created by an auto core
		//  We need to not change it back to some price list price.
		//
	    if( getString("lineType").matches("[Sd]") && getString("priceChangedFlag") != null && getString("priceChangedFlag").equals("Y") ) return false;
	    
	    return true;
	}

	/**
     * Stores the current values as the previous values.
	 */
	public void setPreviousValues() {
		previousItemCode = getString("itemCode");
		previousWarehouseCode = getString("warehouseCode");
		previousUnitPrice = getAsDouble("unitPrice");
		previousQuantityDue = getAsDouble("quantityDue");
		previousQuantityShipped = getAsDouble("quantityShipped");
		previousQuantityBackOrdered = getAsDouble("quantityBackOrdered");
		previousSellingUomCode = getString("sellingUomCode");
		previousPricingUomCode = getString("pricingUomCode");
	}

	public boolean getAskedAboutItemStatus() {
		return askedAboutItemStatus;
	}
	public void setAskedAboutItemStatus( boolean value ) {
		askedAboutItemStatus = value;
	}
	public boolean getAskedForTaxFlag() {
		return askedForTaxFlag;
	}
	public void setAskedForTaxFlag( boolean value ) {
		askedForTaxFlag = value;
	}
	public boolean getAskedForSubstituteItem() {
		return askedForSubstituteItem;
	}
	public void setAskedForSubstituteItem( boolean value ) {
		askedForSubstituteItem = value;
	}
	public boolean getAskedForPriceLoginCheck() {
		return askedForPriceLoginCheck;
	}
	public void setAskedForPriceLoginCheck( boolean value ) {
		askedForPriceLoginCheck = value;
	}
	public boolean getAskedAboutLowStockWarning() {
		return askedAboutLowStockWarning;
	}
	public void setAskedAboutLowStockWarning( boolean value ) {
		askedAboutLowStockWarning = value;
	}
	
	public boolean getAskedAboutBackOrderNotBalanced() {
		return askedAboutBackOrderNotBalanced;
	}
	public void setAskedAboutBackOrderNotBalanced( boolean value ) {
		askedAboutBackOrderNotBalanced = value;
	}
	public boolean getAskedAboutPriceTooLow() {
		return askedAboutPriceTooLow;
	}
	public void setAskedAboutPriceTooLow( boolean value ) {
		askedAboutPriceTooLow = value;
	}
	public boolean getAskedForSerialNumbers() {
		return askedForSerialNumbers;
	}
	public void setAskedForSerialNumbers( boolean value ) {
		askedForSerialNumbers = value;
	}
	public boolean getAskedForLotNumbers() {
		return askedForLotNumbers;
	}
	public void setAskedForLotNumbers( boolean value ) {
		askedForLotNumbers = value;
	}

	/**
	 * Rule to determine if the generic line value is valid to a detail line, variable length test
	 * @return true if the value is valid for a detail line.
	 */
    public Boolean getDetailFlag() throws Exception {
    	String des = getString("itemDescription");
        String type = getString("lineType");
        boolean serial = getSerialNumber();
    	if((type != null) && 
    	   (des != null) &&
    	   (type.trim().matches("[NDdS]")) &&
    	   ((des.trim().length() > 30) || serial)){
    		return true;
    	}
    	return false;
    }
    
    /**
     * This method is used by JSP to get the unit price
     * <br><br>
     * @return the line unit price
     */
    public double getItemPrice() {
    	return getAsDouble("unitPrice");
    }
    
    /**
     * This method is used to get the internal table price for each base pricing unit of measure
     * <br><br>
     * 
     * @return the unit price by each
     */
	public double getUnitPriceByEach() {

		double unitPrice = getAsDouble("unitPrice");
		
		String pricingUomCode = getString("pricingUomCode");
		
		if (pricingUomCode == null) {
			pricingUomCode = "EA";
		}
		
		if (pricingUomCode.equals("EA")) {
			return unitPrice;
		}
		
		CompanyInfo companyInfo = CompanyInfo.getCompanyInfo( getDelegator() );
	
		// get conversion factor
		double conversionFactor = companyInfo.getUomConversionFactor( pricingUomCode, "EA", getString("itemCode") );
		
		// get unit price by each (EA)
		double eachUnitPrice = unitPrice * conversionFactor;

		return eachUnitPrice;
	}

	/**
     * This method is used to get the internal table cost for each base pricing unit of measure
     * <br><br>
     *     
     * @return the unit cost by each
     */
	public double getUnitCostByEach() {

		double unitCost = getAsDouble("unitCost");
		
		String costingUomCode = getString("costUomCode");
		
		if (costingUomCode == null) {
			WarehouseItemValue warehouseItem = getWarehouseItem();
			if (warehouseItem != null) {
				costingUomCode = warehouseItem.getString("stockingUomCode");
			}			
		}
		
		if (costingUomCode == null) {
			costingUomCode = "EA";
		}
		
		if (costingUomCode.equals("EA")) {
			return unitCost;
		}
		
		CompanyInfo companyInfo = CompanyInfo.getCompanyInfo( getDelegator() );		
	 
		// get conversion factor
		double conversionFactor = companyInfo.getUomConversionFactor( costingUomCode, "EA", getString("itemCode") );
		
		// get unit cost by each (EA)
		double eachUnitCost = unitCost * conversionFactor;

		return eachUnitCost;	

	}

	/**
     * This method is used to get the internal table profit marging for each base pricing unit of measure
     * <br><br>
     *	     
     * @return double profit
     */
	public double getProfitByEach() {
		double unitPrice = getUnitPriceByEach();
		double unitCost = getUnitCostByEach();		
		return (unitPrice - unitCost);
	}

	/**
     * This method is used to get the internal table profit percent for each base pricing unit of measure
     * <br><br>
     *	     
     * @return double profit
     */
	public double getProfitPercentByEach() {
		double profitByEach = getProfitByEach();
		double unitPriceByEach = getUnitPriceByEach();
		double profitPercentByEach = 0;
		
		if (unitPriceByEach != 0) {
			profitPercentByEach = ( profitByEach / unitPriceByEach ) * 100;
		}
		
		return round(profitPercentByEach);
	}

	/**
	 * @return returns the sales order detail for the core line.
	 */
	public SalesOrderDetailValue getCoreLine () throws GenericEntityException {
		try {
			return getHeader().getCoreLine( getItem().getCore(), getString("warehouseCode") );
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * return a list of SalesOrderDetailValue with
     * <br><br>
     *	     
	 * @return ArrayList - specific core item lines.
	 */
	public List<SalesOrderDetailValue> getCoresItemLines() throws GenericEntityException {
		return getCoresItemLines( null );
	}

	public List<SalesOrderDetailValue> getCoresItemLines( CoreTypeValue type ) throws GenericEntityException {
		try {
			if (type == null) {
			    type = getItem().getCore();
			}
			return getHeader().getCoreItemLines( type, getString("warehouseCode") );
		} catch (Exception e) {
			return new ArrayList<SalesOrderDetailValue>();
		}
	}
	
	/**
	 * Deletes the line if core quantity is 0, otherwise update or create the core line, then coreBanking().
     * <br><br>
     * 
	 * @throws GenericEntityException
	 */
	public void coreLineProcessing() throws GenericEntityException {
				
		System.out.println( "\n\n\ncoreLineProcessing() start " + get("lineType") );
		
		Double quantityDue     = new Double("0");
		Double quantityShipped = new Double("0");
		Double quantityBackOrdered = new Double("0");
		Double quantityOrdered = new Double("0");
		
		Double quantityShippedDiff = new Double("0");
				
		SalesOrderDetailValue coreLine = getCoreLine();
		
		for (SalesOrderDetailValue dtl : getCoresItemLines() ) {
			System.out.println( "CHECKING QUANTITIES B: " + get("quantityDue") + " " + dtl.get("quantityDue") + " " + dtl.get("lineType") );

			quantityDue     = addDoubles( quantityDue,     dtl.getDouble("quantityDue")     );
			quantityShipped = addDoubles( quantityShipped, dtl.getDouble("quantityShipped") );
			quantityBackOrdered = addDoubles( quantityBackOrdered, dtl.getDouble("quantityBackOrdered") );
			quantityOrdered = addDoubles( quantityOrdered, dtl.getDouble("quantityOrdered") );	
			
			System.out.println( "CHECKING QUANTITIES A: " + get("quantityDue") );		
		}		
		
		if (coreLine != null) {
			// get quantityShipped difference to whats already in core line
			quantityShippedDiff = subDoubles( quantityShipped, coreLine.getAsDouble("quantityShipped") );
			
			coreLine.set( "quantityDue",     quantityDue );
			coreLine.set( "quantityShipped", quantityShipped );		
			coreLine.set( "quantityBackOrdered", quantityBackOrdered );		
			coreLine.set( "quantityOrdered", quantityOrdered );				
			
			double revisedQuantity = coreLine.getAsDouble("quantityDue");
			// A core line whose summed quantity due drops to zero is deleted instead of stored.
			if (revisedQuantity == 0) {
				System.out.println( "coreLineProcessing() Zero qty after update, deleting core line." );
				coreLine.doDelete();
			}
			else {
				coreLine.setPricingValues();
				
				coreLine.store();
			}		
		}
		else {
			// get quantityShipped difference to whats already in core line (core line doesn't exists)
			quantityShippedDiff = quantityShipped;
			
			SalesOrderHeaderValue hdr = (SalesOrderHeaderValue) getHeader();
			
			SopLineItem sli = new SopLineItem( "S", hdr, new Long( hdr.getNextCoreLineNumber() ) );
			coreLine = sli.getDetail();
			
			coreLine.set( "displayOrder", new Long( hdr.getNextDisplayOrder() ) ); 
			coreLine.set( "quantityDue",     quantityDue );
			coreLine.set( "quantityShipped", quantityShipped );		
			coreLine.set( "quantityBackOrdered", quantityBackOrdered );		
			coreLine.set( "quantityOrdered", quantityOrdered );		
			coreLine.set( "warehouseCode",   getString("warehouseCode") );
			coreLine.set( "itemCode",        getItem().getCore().getString("itemCode") );
			coreLine.copyItemInfo();		
			coreLine.set( "itemDescription", "CORE" );
			coreLine.set( "autoPopulateCore", "Y" );

			coreLine.getCalculatePrice();			
			coreLine.doUpdate();
		}
		
		// Only the change in shipped quantity is banked, not the total.
		coreBanking( quantityShippedDiff.doubleValue() );		
	}
	
	/**
     * Does nothing in this class.
     */
	public void coreBanking(double quantity) throws GenericEntityException {

		
	}
	
	public void coreBanking( CoreTypeValue coreType, double quantity ) throws GenericEntityException {
		
		String customerCode = getHeader().getString("customerCode");

		// A zero change writes nothing; a missing customer core record is created with the
		// quantity as its opening balance.
		if (quantity == 0)
			return;
		
		CustomerCoreValue customerCore  = (CustomerCoreValue)
		getDelegator().findByPrimaryKey( "CustomerCore", MapMaker.get
				("customerCode", customerCode, "coreTypeId", coreType.getLong("coreTypeId") ) );
		
		if ( customerCore == null) {
			Map m = new HashMap();
			 
			m.put( "coreTypeId", coreType.getLong("coreTypeId") );
			m.put( "customerCode",    customerCode);
			m.put( "balance",    quantity );
			m.put( "lastPurchase", getHeader().getDate("orderDate") );
			customerCore = (CustomerCoreValue) getDelegator().create("CustomerCore", m );
		}
		else {
			customerCore.addTo( "balance", quantity);
			customerCore.store();
		}
	}
	
	/**
	 * Methods to not change price after a change.
     * <br><br>
     * 
	 * @return true if the price has changed.
	 */
	public boolean isPriceChanged() {
		String priceChanged = getString("priceChangedFlag");
		// Anything other than null or N, after trimming, counts as a changed price.
		return( priceChanged != null && !priceChanged.trim().equals("N") );
	}
	
	/**
	 * Return a gross merchandise by trusting the data has been set correctly.
	 * @return DOUBLE gross merchandise extended.
	 * @throws <code>GenericEntityException</code>
	 */
	public Double getInvMerchandiseGross() throws GenericEntityException {
		return getLineValue( 1, 2 );
	}
	
	/**
	 * Return a net merchandise value by computing the value (after discount).
	 * @return DOUBLE net merchandise extended.
	 * @throws <code>GenericEntityException</code>
	 */
	public Double getInvMerchandiseNet() throws GenericEntityException {
		return getLineValue( 1, 1 );
	}

	/**
     * <br><br>
     * @return true if this is an automatically populated core line
     * 
	 */
	@Override
	public boolean getAutoCoreLine( ) {
		if (getString("autoPopulateCore") != null && getString("autoPopulateCore").equals("Y") ) {
			return true;
		}
		return false;
	}

	public boolean isPromotionalLine() throws GenericEntityException {
		Map m = new HashMap();
		m.put("entityName","SalesOrderDetail");
		m.put("referenceId", get("salesOrderDetailId"));
		m.put("linkEntityName", "Promotion");
		List l = getDelegator().findByAnd("RecordLink", m);
		if (l.size() > 0) {
			return true;
		} else {
			return false;
		}
	}
}
