package com.fenvovex.shipping;

import com.fenvovex.rules.SalesOrderHeaderValue;
import com.fenvovex.util.Address;

public class ShippingOptionsFactory {
	/**
	 * @param shipToAddress
	 *            the address to ship to
	 * @param salesOrder
	 *            the sales order; may be null
	 * @return the shipping options, or null when there is no sales order
	 */
	public static ShippingOptions getShippingOptions(Address shipToAddress, SalesOrderHeaderValue salesOrder) {

		if (salesOrder != null) {
			return new StandardShippingOptions(shipToAddress, salesOrder);
		} else {
			return null;
		}
	}
}
