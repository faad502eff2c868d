/*
 * Computes profit figures for a daily stock register row from its subTotal, discountAmount and
 * merchandiseCost fields, recomputing them on each call instead of storing them.
 */
package com.fenvovex.rules;

/**
 * A class that reflects the DailyStockRegister view entity
 * 
 * 
 */
public class DailyStockRegisterValue extends BaseValue {

	/**
	 * Ignores its argument; profit is always derived by getProfit.
	 */
	public void setProfit(Double p) {
		// pass
	}

	public double getCost() {
		Double cost = this.getDouble("merchandiseCost");
		if (cost == null)
			cost = new Double(0);

		return cost.doubleValue();
	}

	public double getProfit() {
		double cost = this.getDouble("merchandiseCost");
		double discountAmount = this.getDouble("discountAmount");
		double subTotal = this.getDouble("subTotal");
		return subTotal - discountAmount - cost;
	}

	/**
	 * E.g. subTotal 200, discount 20 and cost 120 give profit 60 on revenue 180, or 33.33 percent;
	 * zero revenue returns 0.
	 */
	public double getProfitPercent() {
		double p = this.getProfit();
		double rev = this.getMerchandiseAfterDiscount();
		if (rev != 0)
			return (p / rev) * 100;
		return 0;
	}

	public double getMerchandiseAfterDiscount() {
		double discountAmount = this.getDouble("discountAmount");
		double subTotal = this.getDouble("subTotal");
		return subTotal - discountAmount;
	}
}
