/*
 * Adds per-line service-level report figures to invoice detail rows. Each line is classified as
 * fully shipped, fully back-ordered or partly shipped, and the counts, adjusted quantities,
 * prices, unshipped miscellaneous charge and order-to-ship days are derived from that
 * classification. Credit memos (orderType "C") give 0 for every count, quantity and amount.
 * Inactive items give 0 for price, charge and days, and count as fully shipped when both
 * quantities are present.
 */
package com.fenvovex.rules;

import java.sql.Date;
import java.util.HashMap;

import org.ofbiz.entity.GenericEntityException;
import org.ofbiz.entity.GenericValue;

public class ServiceLevelViewValue extends InvoiceDetailValue {
	private String getItemStatus(){
		
		String itemCode = getString("itemCode");
		String status = "";
		HashMap map = new HashMap();
		map.put("itemCode", itemCode);
		try{
			GenericValue value = getDelegator().findByPrimaryKey("Item", map);
			if(value != null){
				status = value.getString("status");
			}
		}catch(GenericEntityException e){
			System.out.println("getItemStatus exception");	
		}
		return status;
	}
	
	/**
	 * Reads "status" from this row itself; null or "A" (trimmed, any case) means active.
	 */
	private boolean isActiveItem(){
		if(getString("status") == null)return true;

		if(getString("status") != null && getString("status").trim().equalsIgnoreCase("A"))return true;

		return false;
	}
	
	public boolean isCreditMemo(){
		if(getString("orderType") != null && getString("orderType").trim().equalsIgnoreCase("C")){
			return true;
		}
		return false;
	}
	
	/**
	 * Needs both quantities to be non-null. Once they are, a line is fully shipped when shipped is
	 * at least ordered, or the item is inactive, or it is a credit memo. With either quantity
	 * missing, the result is always false.
	 */
	private boolean isFullyShipped(){
		if(getDouble("quantityShipped") != null && getDouble("quantityOrdered") != null){
			if(getDouble("quantityShipped") >= getDouble("quantityOrdered"))return true;
			if(!isActiveItem())return true;
			if(isCreditMemo()) return true;
		}
		return false;
	}
	
	/**
	 * True only when a positive back-order exists and nothing has shipped (shipped null or 0).
	 * Example: ordered 10, shipped 0, back-ordered 10 gives true; shipped 4 gives false.
	 */
	private boolean isFullyBackOrdered(){
		if(getDouble("quantityBackOrdered")!=null){
			if((getDouble("quantityShipped") == null || getDouble("quantityShipped") == 0)&&getDouble("quantityBackOrdered") > 0){
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Partial means neither of the other two states. Example: ordered 10, shipped 4, back-ordered
	 * 6 is partial, and so is a line with no quantities and no back order.
	 */
	private boolean isPartialShipped(){
		if(!isFullyShipped() && !isFullyBackOrdered())return true;
		
		return false;
	}
	
	/**
	 * This count and the two below are 1 or 0 per line, so summing them over rows gives report
	 * totals.
	 */
	public double getFullyShippedCount(){
		if(isCreditMemo())return 0;
		
		if(isFullyShipped()){
			return 1;
		}else{
			return 0;
		}
	}
	
	public double getPartialShippedCount(){
		if(isCreditMemo())return 0;
		if(isPartialShipped()){
			return 1;
		}else{
			return 0;
		}
	}
	
	public double getBackOrderedCount(){
		if(isCreditMemo())return 0;
		if(isFullyBackOrdered()){
			return 1;
		}else{
			return 0;
		}
	}
	
	/**
	 * Fully back-ordered lines charge miscChargeAmount times quantityOrdered. Partly shipped lines
	 * charge for the unshipped remainder at the price of each shipped unit.
	 */
	public double getMiscChargeAmountFinal(){
		Double miscChargeAmt = 0.0;
		if(!isFullyShipped()&&isActiveItem() && !isCreditMemo()){
			if(isFullyBackOrdered()){
				return (getDouble("miscChargeAmount")*getDouble("quantityOrdered"));
			}	
			double qtyShipped = getDouble("quantityShipped");
			double qtyOrdered = getDouble("quantityOrdered");
			if(qtyShipped>qtyOrdered)
				System.out.println("Qty Shipped > Ordered, should not reach this logic here..");
			// Example: extendedPrice 40, shipped 4, ordered 10 gives 40 / 4 * (10 - 4) = 60.
			miscChargeAmt = getDouble("extendedPrice")/qtyShipped*(qtyOrdered-qtyShipped);
			
			if(getDouble("quantityShipped")==getDouble("quantityOrdered")){
				System.out.println("ERROR, Should not reach this logic here. This invoice should be FULLYShipped, but reaching here means NOT fullyShipped");
				miscChargeAmt = 0.0;
			}
			return miscChargeAmt;
		}
		return 0;
	
	}
		
	//note : during ExtendedPrice is a field in ServiceLevelView table, need to determine what logically it should be in the report words. 
	//in this method, we determine the extended price
	public double getExtendedPriceFinal(){
		// Inactive items and credit memos report 0. A missing extendedPrice also yields 0, after
		// the invoice code is printed.
		double extendedPrice = 0.0;
		if(isActiveItem() && !isCreditMemo()){
			if(get("extendedPrice")!=null){
				 extendedPrice = getDouble("extendedPrice");	
			}else{
				System.out.println("invoice :"+get("invoiceCode")+" can NOT get extendedPrice field");	
			}
			
			return extendedPrice;
		}
		
		return 0;
	}

	/**
	 * Capped at getQuantityOrderedFinal. Example: shipped 12 with ordered 10 reports 10. When
	 * ordered is null, the cap falls back to shipped itself.
	 */
	public double getQuantityShippedFinal(){
		double qtyShipped = 0.0;
		if(isCreditMemo())return 0;
		
		if(getDouble("quantityShipped") != null) {
			qtyShipped = getDouble("quantityShipped");
			if(qtyShipped > getQuantityOrderedFinal()){
				qtyShipped = getQuantityOrderedFinal(); 
			}
		}
		return qtyShipped;
	}

	/**
	 * Falls back to quantityShipped when quantityOrdered is null, and to 0 when both are null.
	 */
	public double getQuantityOrderedFinal(){
		double qtyOrdered = 0.0;
		if(isCreditMemo())return 0;
		
		if(getDouble("quantityOrdered") != null) {
			qtyOrdered =  getDouble("quantityOrdered");
		} else if(getDouble("quantityShipped") != null) {
			qtyOrdered =  getDouble("quantityShipped");
		}
		return qtyOrdered;
	}
	
	/**
	 * Uses DatabaseUtil.getDaysDifference between orderDate and shippedDate. It gives 0 when
	 * either date is missing (after logging), and for inactive items and credit memos.
	 */
	public int getFromOrderToShipDays(){
		Long daysDiff = 0L;
		if(isActiveItem() && !isCreditMemo()){
			java.sql.Date orderedDate = getDate("orderDate");
			java.sql.Date shippedDate = getDate("shippedDate");
			if(orderedDate != null && shippedDate != null){
				daysDiff = getDatabaseUtil().getDaysDifference(orderedDate, shippedDate);
			}else{
				System.out.println("invoice: "+get("invoiceCode")+", in invoiceHeader, orderedDate is null or shippedDate is null, orderedDate: "+orderedDate+" shippedDate:"+shippedDate);
			}
			
			return daysDiff.intValue();
		}

		return 0;
	}

}
