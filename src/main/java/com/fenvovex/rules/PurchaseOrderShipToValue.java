package com.fenvovex.rules;

/**
 * Value for a purchase order's manual ship-to address
 */
public class PurchaseOrderShipToValue extends BaseValue
{

	/**
	 * Default constructor
	 */
	public PurchaseOrderShipToValue()
	{
		super();
	}
	
}
