/*
 * Rule for the ShipTo table. It wraps a ship-to GenericValue supplied by the caller and derives a
 * tax code from its state, county and city tax code fields through Tax.getTaxCode. With no value
 * set, the tax code is empty.
 */
package com.fenvovex.rules;

import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericValue;

public class ShipTo extends Rule {
    private GenericValue shipTo;

	/**
	 * Unlike the delegator constructor, this one leaves the table name unset.
	 */
	public ShipTo() {
		super();
	}

	public ShipTo(GenericDelegator delegator) {
		super(delegator);
		setTableName("ShipTo");
	}

	public GenericValue getShipTo() {
		return shipTo;
	}
	public void setShipTo(GenericValue shipTo) {
		this.shipTo = shipTo;
	}


	public String getTaxCode() {
		if (shipTo == null) return "";
		return Tax.getTaxCode(shipTo.getString("stateTaxCode"),
							  shipTo.getString("countyTaxCode"),
							  shipTo.getString("cityTaxCode"));
	}

}
