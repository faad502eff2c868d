/*
 * Computes cost, profit, profit margin and net merchandise from the stored merchandiseCost,
 * discountAmount and subTotal fields.
 */
package com.fenvovex.rules;

public class SalesAnalysisSummaryValue extends BaseValue {

    /**
     * Does nothing, because profit is always derived from the other fields.
     */
    public void setProfit(Double p) {
        // profit is calculated, setting it has no effect
    }

    public double getCost() {
        Double cost = getDouble("merchandiseCost");
        // A missing cost counts as zero.
        if (cost == null) {
            cost = new Double(0.0);
        }
        return cost;
    }

    public double getProfit() {
        double cost = getDouble("merchandiseCost");
        double discountAmount = getDouble("discountAmount");
        double subTotal = getDouble("subTotal");
        // For example, subTotal 200, discountAmount 20 and cost 135 give a profit of 45.
        return subTotal - discountAmount - cost;
    }

    public double getProfitPercent() {
        double p = getProfit();
        double rev = getMerchandiseAfterDiscount();
        if (rev != 0) {
            // Continuing the example, 45 / 180 * 100 is 25; zero revenue returns 0 instead of
            // dividing.
            return p / rev * 100;
        } else {
            return 0;
        }
    }

    public double getMerchandiseAfterDiscount() {

        double discountAmount = getDouble("discountAmount");
        double subTotal = getDouble("subTotal");
        return subTotal - discountAmount;
    }
}
