/*
 * Accumulates ordered, shipped and backordered merchandise amounts, each starting at zero, through
 * add methods called once per value to include.
 */
package com.fenvovex.rules;

public class OrderSummaryValue extends BaseValue
{
	private double merchandiseOrderd = 0, merchandiseShipped = 0,
			merchandiseBackorderd = 0, other = 0;

	public void addToMerchandiseOrderd(double value)
	{
		merchandiseOrderd += value;
	}

	public void addToMerchandiseShipped(double value)
	{
		merchandiseShipped += value;
	}

	public void addToMerchandiseBackorderd(double value)
	{
		merchandiseBackorderd += value;
	}
}
