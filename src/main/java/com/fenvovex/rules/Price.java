/*
 * Holds a pricing result: price, unit of measure, commission, discount, quantity and several
 * Y/N-style flags. Each value can be set directly. Once an EzPrice is attached, the getters for
 * quantity, price, pricing unit, commission, discount and contract flag read from it instead and
 * ignore the stored fields, rethrowing EzPrice failures as IllegalStateException except in
 * getQuantity. The commission, discount and quantity-break flags and hold-discount always come
 * from this object's own fields. getAsHtmlTable renders the effective values for display.
 */
package com.fenvovex.rules;

import com.fenvovex.util.EzPrice;

import org.ofbiz.entity.GenericEntityException;

public class Price {

	public static final String module = Price.class.getName();

	/**
	 * These defaults apply when no EzPrice is attached and nothing is set: price 0, quantity 1,
	 * and "N" for the discount, contract and quantity-break flags.
	 */
	Double price =  new Double(0);
	String pricingUomCode = null;
	String commissionFlag = null;
	Double commission =  new Double(0);
	String discountFlag = "N";
	Double discount =  new Double(0);
	String contractPriceFlag = "N";
	String quantityBreakFlag = "N";
	Double quantity = new Double(1);
	
	boolean holdDiscount = false;
	
	PricePlan pricePlan = null;
	
	private ContractPriceValue contractPrice = null;
	private QuantityBreakValue quantityBreak = null;
	
	private EzPrice ezPrice = null;
	

	public void setEzPrice( EzPrice ep ) {
		this.ezPrice = ep;
	}
	

	public void setPricePlan( PricePlan plan ) {
		this.pricePlan = plan;
	}

	public PricePlan getPricePlan(){
		return pricePlan;
	}

	//If EzPrice object is set, try to get the quantity from there..
	public Double getQuantity() {
		if( ezPrice != null)
			return new Double( ezPrice.getQuantity() );
	
		return quantity;
	}

	public void setQuantity(Double value) {
		this.quantity = value;
	}
	

	public boolean isHoldDiscount(){
		return holdDiscount;
	}

	public void setHoldDiscount(boolean hd) {
		holdDiscount = hd;
	}
	
	public Double getExtendedPrice() {
		// Uses the stored price and quantity fields directly, not the EzPrice-backed getters. With
		// an EzPrice attached, stored price 0 and quantity 1 still give 0, whatever getPrice
		// reports.
		return new Double( price.doubleValue() * quantity.doubleValue() );
	}

	public Double getUnitPriceNetDiscount() throws GenericEntityException {
		// There is no stored fallback for this value, so it requires an EzPrice to return
		// anything.
		if( ezPrice == null)
			throw new IllegalStateException("Can only call when EzPrice has been set.");

		return new Double( ezPrice.getUnitPriceNetDiscount() ); 
	}

	public Double getPrice() {

		//try to get the price from the EzPrice object
		if( ezPrice != null) {
			try {

			return new Double( ezPrice.getUnitPrice() );
		
			} catch( Exception ge ) {
				// Wrapping keeps the getter free of checked exceptions while the original failure
				// is kept as the cause.
				throw new IllegalStateException( ge );
			}
		}

		return price;
	}
	public void setPrice(Double value) {
		this.price = value;
	}

	
	public String getPricingUomCode() {

		if( ezPrice != null ) {
			try {
				return ezPrice.getPricingUomCode();
			} catch( Exception e ) {
				throw new IllegalStateException( e );
			}
		}
		return pricingUomCode;
	}
	
	public void setPricingUomCode(String value) {
		this.pricingUomCode = value;
	}
	
	public String getCommissionFlag() {
		return commissionFlag;
	}
	
	public void setCommissionFlag(String value) {
		this.commissionFlag = value;
	}
	
	public Double getCommission() {

		// This if has no braces and governs the whole try statement, so the stored commission is
		// returned only when ezPrice is null.
		if( ezPrice != null)	
		try {
			return new Double( ezPrice.getCommission() );
		} catch( Exception e ) {
			throw new IllegalStateException( e );
		}
		return commission;
	}
	
	public void setCommission(Double value) {
		this.commission = value;
	}
	
	public String getDiscountFlag() {
		return discountFlag;
	}
	
	public void setDiscountFlag(String value) {
		this.discountFlag = value;
	}
	
	public Double getDiscount() {
		// Like getCommission, the stored discount is returned only when no EzPrice is attached.
		if( ezPrice != null )
		try {
			return new Double( ezPrice.getDiscount() );
		} catch( Exception e ) {
			throw new IllegalStateException( e );
		}
		return discount;
	}
	
	public void setDiscount(Double value) {
		this.discount = value;
	}
	
	public String getContractPriceFlag() {

		if( ezPrice != null ) {
			try {
				return ezPrice.getContractPriceFlag();
			} catch (Exception e) {
				throw new IllegalStateException( e );
			}
		}
		return contractPriceFlag;
	}
	
	/**
	 * Reads only the stored flag, not the EzPrice value that getContractPriceFlag returns; any
	 * value other than null or "N" counts as a contract price.
	 */
	public boolean getIsContractPrice(){
		if( contractPriceFlag == null || contractPriceFlag.equals("N"))
			return false;

		return true;
	}
	
	public void setContractPriceFlag(String value) {
		this.contractPriceFlag = value;
	}
	
	public String getQuantityBreakFlag() {
		return quantityBreakFlag;
	}
	
	public void setQuantityBreakFlag(String value) {
		this.quantityBreakFlag = value;
	}

	/**
	 * Each row goes through the public getters, so with an EzPrice attached the table shows its
	 * values and any EzPrice failure surfaces here as IllegalStateException. A null value appears
	 * as the text "null".
	 */
	public String getAsHtmlTable(){
		StringBuffer buf = new StringBuffer();
		buf.append("<table border=\"1\">");

		buf.append("<tr><td>Price</td><td>");
		buf.append( getPrice() );
		buf.append("</td></tr>");

		buf.append("<tr><td>Pricing Unit of Measure</td><td>");
		buf.append( getPricingUomCode() );
		buf.append("</td></tr>");

		buf.append("<tr><td>Commission Flag</td><td>");
		buf.append( getCommissionFlag() );
		buf.append("</td></tr>");

		buf.append("<tr><td>Commission Percent</td><td>");
		buf.append( getCommission() );
		buf.append("</td></tr>");

		buf.append("<tr><td>Discount Flag</td><td>");
		buf.append( getDiscountFlag() );
		buf.append("</td></tr>");

		buf.append("<tr><td>Discount Percent</td><td>");
		buf.append( getDiscount() );
		buf.append("</td></tr>");

		buf.append("<tr><td>Contract Price Flag</td><td>");
		buf.append( getContractPriceFlag() );
		buf.append("</td></tr>");

		buf.append("<tr><td>Quantity Break Flag</td><td>");
		buf.append( getQuantityBreakFlag() );
		buf.append("</td></tr>");

		buf.append("<tr><td>Hold Discount</td><td>");
		buf.append( isHoldDiscount() );
		buf.append("</td></tr>");

		buf.append("</table>");
		return buf.toString();
	}

	public String getClassName() {
		// Also writes the class name to standard output on every call.
		System.out.println( "CLASS NAME: " + this.getClass().getName() );
		return this.getClass().getName();
	}
	
	public boolean getIsSalePrice() throws GenericEntityException {

		//a sale price is a contract price for the sale customer code
		if( ezPrice == null )
			return false;

		if( ezPrice.getContractPrice() == null )
			return false;

		return ezPrice.getContractPrice().getString("customerCode").equals( "9999999");
	}

}
