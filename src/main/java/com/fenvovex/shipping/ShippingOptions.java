package com.fenvovex.shipping;

import com.fenvovex.page.Page;

import javax.servlet.http.HttpServletRequest;

/**
 * Shipping choices for an order, driving request attributes, page flow and the charges text shown
 * to the customer.
 */
public interface ShippingOptions {
	public void setRequestAttributes(HttpServletRequest request);

	public String getNextPage(HttpServletRequest request);

	/**
	 * Builds the String that appears to the Customer to show shipping charges.
	 * 
	 * @param includeTotal
	 *            if true, we want to include the total in the string.
	 * @return A String showing shipping charges.
	 */
	public String getShippingChargesString(Page thisPage, RatedShipment ratedShipment, boolean includeTotal);
	
	/**
	 * Sets the selected ship via code.
	 */
	public boolean setSelectedShipViaCode(String shipViaCode);
	
	public boolean getIsDeferredShipping();

	public boolean getIsShippable();

	public String getCalculateFeedbackMessage();
	
	/**
	 * Method to report the state of possible shipping calculate options
	 * (whether we want to calculate the shipping fees or not);
	 * @return true if we are ready to calculate the shipping fees
	 */
	public boolean getDoCalculateShipping();

	/**
	 * Whether the customer may skip the shipping popup; bypassPopup records that choice.
	 */
	public boolean getDoOfferPopupBypass();

	public void bypassPopup(boolean bypassPopup);

}
