package com.fenvovex.rules;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.ofbiz.entity.GenericEntityException;

/**
 * Header of an order or invoice. It derives values from its detail lines, and calculateFigures()
 * keeps the rounded results in the totals map.
 */
public abstract class OrderOrInvoiceHeaderValue extends BaseValue {

    /**
     * Set by calculateFigures(): the order tax plus merchandise plus other charges, minus the
     * deposit.
     */
    Double totalInvoiceAmount = null;
    Map totals = new HashMap<>();


    /**
     * Returns 0 when the header has no tax record.
     */
    public Double getTaxRate() throws GenericEntityException {
        Double rate = new Double("0");
        TaxValue gv = getTax();
        if (gv != null)
            rate = gv.getDouble("rate");
        return rate;
    }

    /**
     * Default tax flag "N" or "Z" makes freight non-taxable. Otherwise, a state with no tax record
     * counts as freight-taxable, which is the opposite default from getFreightTaxableFlag().
     */
    public boolean getFreightTaxable() throws GenericEntityException {
        if (getDefaultTaxFlag().equals("N"))
            return false;
        if (getDefaultTaxFlag().equals("Z"))
            return false;

        // Looks up the state-level tax entry, with blanks for the two lower-level codes.
        TaxValue tax = TaxValue.getTax(getString("stateTaxCode"), " ", " ", getDelegator());
        if (tax == null)
            return true;

        return tax.getFreightTaxable();
    }

    /**
     * Returns "Y" only when a state tax record exists and marks freight taxable. It does not
     * consult the default tax flag, so callers combine it with that flag themselves.
     */
    public String getFreightTaxableFlag() throws GenericEntityException {
        String flag = "N";
        TaxValue gv = TaxValue.getTax(getString("stateTaxCode"), " ", " ", getDelegator());
        if (gv != null && gv.getFreightTaxable()) flag = "Y";
        return flag;
    }

    /**
     * A null detail list counts as zero lines.
     */
    public int getLineCount() {
        List details = getDetail();
        if (details == null) return 0;
        return details.size();
    }

    /**
     * Sums quantityDue over every detail line.
     */
    public double getOrderDueCount() {
        List<OrderOrInvoiceDetailValue> details = getDetail();

        double dueCount = 0;
        for (int i = 0; i < details.size(); i++) {
            OrderOrInvoiceDetailValue detail = details.get(i);
            dueCount += detail.getAsDouble("quantityDue");
        }
        return dueCount;
    }

    /**
     * Values the order straight from the detail fields, without the line calculations in
     * calculateFigures(), and returns an unrounded figure.
     */
    public double getOrderValueQuick() {

        List<OrderOrInvoiceDetailValue> detailList = getDetail();
        OrderOrInvoiceDetailValue detail;
        double value = 0;
        double valueOfMdse = 0;
        double quantity, lineValue;

        for (int i = 0; i < detailList.size(); i++) {
            detail = detailList.get(i);

            if (detail.getIsMiscLine()) {
                lineValue = detail.getAsDouble("lineValue");
                // Misc lines on a credit memo flip sign, the same as merchandise lines, so the
                // memo totals negative.
                if (getIsCreditMemo()) lineValue *= -1;
                value += lineValue;
            } else {
                // Memos are valued on the quantity shipped, negated for a credit memo. Ordinary
                // orders use the quantity still due.
                if (getIsCreditMemo() || getIsDebitMemo()) {
                    quantity = detail.getAsDouble("quantityShipped");
                    if (getIsCreditMemo())
                        quantity *= -1;
                    lineValue = quantity * detail.getAsDouble("unitPrice") * detail.getAsDouble("pricingConversion");
                } else {
                    lineValue = detail.getAsDouble("quantityDue") * detail.getAsDouble("unitPrice") * detail.getAsDouble("pricingConversion");
                }
                value += lineValue;
                valueOfMdse += lineValue;
            }
        }
        // With no detail lines, no discount is taken, and the deposit below can push the value
        // negative.
        if (detailList.size() > 0) {
            // The trade discounts cascade. Each one applies to what is left after the ones before
            // it, and only merchandise lines are discounted, never misc lines. With 100 of
            // merchandise at 10%, 5% and 0%: d1 = 10, d2 = 90 * 5% = 4.5, d3 = 0, so 85.5 remains.
            double d1 = valueOfMdse * getAsDouble("tradeDiscount1") / 100;
            double d2 = (valueOfMdse - d1) * getAsDouble("tradeDiscount2") / 100;
            double d3 = (valueOfMdse - d1 - d2) * getAsDouble("tradeDiscount3") / 100;
            value -= (d1 + d2 + d3);
        }

        // A credit memo keeps its deposit. Every other header subtracts it.
        if (!getIsCreditMemo())
            value = value - getAsDouble("deposit");

        return value;
    }


    /**
     * Same as calculateFigures(). It exists only under a get-style name.
     */
    public void getCalculateFigures() throws GenericEntityException {
        calculateFigures();
    }

    /**
     * Sums the figures of all detail lines and stores the rounded results in the totals map.
     */
    public void calculateFigures() throws GenericEntityException {
        Double invCostMerchandise = new Double(0),
                invCostOtherCharges = new Double(0),
                ordCostMerchandise = new Double(0),
                ordCostOtherCharges = new Double(0),
                invCostMerchandiseByWarehouseCost = new Double(0),
                invCostOtherChargesByWarehouseCost = new Double(0),
                ordCostMerchandiseByWarehouseCost = new Double(0),
                ordCostOtherChargesByWarehouseCost = new Double(0),
                invTaxableMerchandise = new Double(0),
                invTaxableOtherCharges = new Double(0),
                invNonTaxableMerchandise = new Double(0),
                invNonTaxableOtherCharges = new Double(0),
                ordTaxableMerchandise = new Double(0),
                ordTaxableOtherCharges = new Double(0),
                ordNonTaxableMerchandise = new Double(0),
                ordNonTaxableOtherCharges = new Double(0),
                invMerchandiseGross = new Double(0),
                invMerchandiseNet = new Double(0),
                ordMerchandiseGross = new Double(0),
                ordMerchandiseNet = new Double(0),
                ordCommission = new Double(0),
                invCommission = new Double(0),
                invWeight = new Double(0),
                ordWeight = new Double(0),
                orderAmount = new Double(0),
                shippedAmount = new Double(0),
                backOrderAmount = new Double(0),
                dueAmount = new Double(0),
                miscChargeAmount = new Double(0),
                miscChargeTaxableAmount = new Double(0),
                miscChargeNonTaxableAmount = new Double(0),
                orderCost = new Double(0),
                shippedCost = new Double(0),
                backOrderCost = new Double(0),
                dueCost = new Double(0),
                miscChargeCost = new Double(0),
                standardCost = new Double(0),
                loadCost = new Double(0),
                dueWeight = new Double(0),
                shippedWeight = new Double(0),
                backOrderWeight = new Double(0),
                orderDiscount = new Double(0),
                shippedDiscount = new Double(0),
                orderTax = new Double(0),
                shippedTax = new Double(0),
                dueTax = new Double(0),
                orderTaxableAmount = new Double(0),
                shippedTaxableAmount = new Double(0),
                dueTaxableAmount = new Double(0),
                shippedMerchandiseTaxableAmount = new Double(0),
                shippedMerchandiseNonTaxableAmount = new Double(0),
                orderCommission = new Double(0),
                shippedCommission = new Double(0),
                dailyOrderCommission = new Double(0),
                wkQuantity = new Double(0),
                merchandiseAmount = new Double(0),
                otherCharges = new Double(0),
                totalAmount = new Double("0"),
                tradeDiscountAmount = new Double("0"),
                shippedTradeDiscountAmount = new Double("0"),
                dueTradeDiscountAmount = new Double("0"),
                merchandisePrice = new Double(0),
                laborAmount = new Double(0),
                partsAmount = new Double(0),
                dropShipMerchandiseGross = new Double(0);
        double freight;
        ItemValue item;

        MerchandiseClassValue mcv;
        String dFlag = getDefaultTaxFlag();
        getString("orderType");

        // Freight seeds the taxable accumulators before the loop. It is taxable only when both the
        // freight flag and the default tax flag are "Y", and the line amounts are added on top of
        // it.
        String fFlag = getFreightTaxableFlag();
        if (fFlag.equals("Y") && dFlag.equals("Y")) {
            orderTaxableAmount = getAsDouble("freightAmount");
            shippedTaxableAmount = getAsDouble("freightAmount");
            dueTaxableAmount = getAsDouble("freightAmount");
        }


        try {
            // A null detail list is treated as empty, so all totals come out as zero apart from
            // the freight and deposit terms.
            List<OrderOrInvoiceDetailValue> dtl = getDetail(false);

            if (dtl == null) dtl = new ArrayList<OrderOrInvoiceDetailValue>();

            for (int i = 0; i < dtl.size(); i++) {

                OrderOrInvoiceDetailValue d = dtl.get(i);
                // Each line is pointed at this header before any of its figures are computed.
                d.setCacheHeader(this);

                // Headers read from history skip the invoice/order split of cost, taxable,
                // gross/net and commission figures. The amounts further down are still summed.
                if (!isHistory()) {

                    invCostMerchandise = addDoubles(invCostMerchandise, d.getLineCost(1, 1));
                    invCostOtherCharges = addDoubles(invCostOtherCharges, d.getLineCost(1, 2));
                    ordCostMerchandise = addDoubles(ordCostMerchandise, d.getLineCost(2, 1));
                    ordCostOtherCharges = addDoubles(ordCostOtherCharges, d.getLineCost(2, 2));

                    // Stock lines are also costed by the warehouse cost of the company's primary costing method
                    WarehouseItemValue warehouseItem = d.getWarehouseItem();
                    // Only stock lines that have a warehouse item are costed by warehouse cost.
                    // All other lines fall back to their normal line cost.
                    if (d.getString("lineType").matches("[S]") && warehouseItem != null) {
                        String costingMethod = getCompanyInfo().getPrimaryCostingMethod();
                        double costValue = warehouseItem.getAsDouble("lastCost");
                        // With no costing method, or with "F" or "G", the last cost is used. "A"
                        // selects average cost, "S" standard cost and "L" last cost. Any other
                        // code also keeps the last cost.
                        if ((costingMethod != null) && !costingMethod.matches("[FG]")) {
                            if (costingMethod.equals("A")) {
                                costValue = warehouseItem.getAsDouble("averageCost");
                            } else if (costingMethod.equals("S")) {
                                costValue = warehouseItem.getAsDouble("standardCost");
                            } else if (costingMethod.equals("L")) {
                                costValue = warehouseItem.getAsDouble("lastCost");
                            }
                        }

                        invCostMerchandiseByWarehouseCost = addDoubles(invCostMerchandiseByWarehouseCost, d.getLineCost(1, 1, false, costValue, null));
                        invCostOtherChargesByWarehouseCost = addDoubles(invCostOtherChargesByWarehouseCost, d.getLineCost(1, 2, false, costValue, null));
                        ordCostMerchandiseByWarehouseCost = addDoubles(ordCostMerchandiseByWarehouseCost, d.getLineCost(2, 1, false, costValue, null));
                        ordCostOtherChargesByWarehouseCost = addDoubles(ordCostOtherChargesByWarehouseCost, d.getLineCost(2, 2, false, costValue, null));
                    } else {
                        invCostMerchandiseByWarehouseCost = addDoubles(invCostMerchandiseByWarehouseCost, d.getLineCost(1, 1));
                        invCostOtherChargesByWarehouseCost = addDoubles(invCostOtherChargesByWarehouseCost, d.getLineCost(1, 2));
                        ordCostMerchandiseByWarehouseCost = addDoubles(ordCostMerchandiseByWarehouseCost, d.getLineCost(2, 1));
                        ordCostOtherChargesByWarehouseCost = addDoubles(ordCostOtherChargesByWarehouseCost, d.getLineCost(2, 2));
                    }

                    if (d.getString("lineType").matches("[SDNd]")) {
                        invTaxableMerchandise = addDoubles(invTaxableMerchandise, d.getTaxable(1));
                        ordTaxableMerchandise = addDoubles(ordTaxableMerchandise, d.getTaxable(2));
                        invNonTaxableMerchandise = addDoubles(invNonTaxableMerchandise, d.getNonTaxable(1));
                        ordNonTaxableMerchandise = addDoubles(ordNonTaxableMerchandise, d.getNonTaxable(2));
                        invMerchandiseGross = addDoubles(invMerchandiseGross, d.getLineValue(1, 2));
                        ordMerchandiseGross = addDoubles(ordMerchandiseGross, d.getLineValue(2, 2));
                        invMerchandiseNet = addDoubles(invMerchandiseNet, d.getLineValue(1, 1));
                        ordMerchandiseNet = addDoubles(ordMerchandiseNet, d.getLineValue(2, 1));
                        invCommission = addDoubles(invCommission, d.getLineCommission(1));
                        ordCommission = addDoubles(ordCommission, d.getLineCommission(2));

                    } else if (d.getIsMiscLine()) {
                        invTaxableOtherCharges = addDoubles(invTaxableOtherCharges, d.getTaxable(1));
                        ordTaxableOtherCharges = addDoubles(ordTaxableOtherCharges, d.getTaxable(2));
                        invNonTaxableOtherCharges = addDoubles(invNonTaxableOtherCharges, d.getNonTaxable(1));
                        ordNonTaxableOtherCharges = addDoubles(ordNonTaxableOtherCharges, d.getNonTaxable(2));
                    }

                    // The case-insensitive match lets both "D" and "d" lines count as drop-ship,
                    // but only when the item is a web drop-ship item.
                    if (d.getString("lineType").equalsIgnoreCase("D")) {
                        item = d.getItem();
                        if (item != null && item.isWebDropShip()) {
                            dropShipMerchandiseGross = addDoubles(dropShipMerchandiseGross, d.getLineValue(2, 2));
                        }
                    }
                }

                // Lines with no valid merchandise class fall into neither labor nor parts, so
                // labor plus parts can be less than merchandise.
                if (d.getString("lineType").matches("[SDNd]")) {
                    mcv = d.getMdseClassValid();
                    if (mcv != null) {
                        if (mcv.getIsLaborCode()) {
                            laborAmount = addDoubles(laborAmount, d.getLineValue(1, 1));

                        } else {
                            partsAmount = addDoubles(partsAmount, d.getLineValue(1, 1));
                        }
                    }
                }

                invWeight = addDoubles(invWeight, d.getLineWeight(1));
                ordWeight = addDoubles(ordWeight, d.getLineWeight(2));

                orderAmount = addDoubles(orderAmount, calculateOrderAmount(d));

                miscChargeAmount = addDoubles(miscChargeAmount, calculateMiscChargeAmount(d));

                shippedAmount = addDoubles(shippedAmount, calculateShippedAmount(d));
                backOrderAmount = addDoubles(backOrderAmount, calculateBackOrderAmount(d));
                dueAmount = addDoubles(dueAmount, calculateDueAmount(d));

                orderCost = addDoubles(orderCost, calculateOrderCost(d));
                miscChargeCost = addDoubles(miscChargeCost, calculateMiscChargeCost(d));
                shippedCost = addDoubles(shippedCost, calculateShippedCost(d));
                dueCost = addDoubles(dueCost, calculateDueCost(d));
                backOrderCost = addDoubles(backOrderCost, calculateBackOrderCost(d));
                standardCost = addDoubles(standardCost, calculateStandardCost(d));
                loadCost = addDoubles(loadCost, calculateExtendedLoadCost(d));

                orderDiscount = addDoubles(orderDiscount, calculateOrderDiscount(d));
                shippedDiscount = addDoubles(shippedDiscount, calculateShippedDiscount(d));

                orderTaxableAmount = addDoubles(orderTaxableAmount, calculateOrderTaxableAmount(d));

                dueTaxableAmount = addDoubles(dueTaxableAmount, calculateDueTaxableAmount(d));

                miscChargeTaxableAmount = addDoubles(miscChargeTaxableAmount, calculateMiscChargeTaxableAmount(d));
                miscChargeNonTaxableAmount = addDoubles(miscChargeNonTaxableAmount, calculateMiscChargeNonTaxableAmount(d));
                shippedMerchandiseTaxableAmount = addDoubles(shippedMerchandiseTaxableAmount, calculateShippedMerchandiseTaxableAmount(d));
                shippedMerchandiseNonTaxableAmount = addDoubles(shippedMerchandiseNonTaxableAmount, calculateShippedMerchandiseNonTaxableAmount(d));

                dueWeight = addDoubles(dueWeight, calculateDueWeight(d));
                shippedWeight = addDoubles(shippedWeight, calculateShippedWeight(d));
                backOrderWeight = addDoubles(backOrderWeight, calculateBackOrderWeight(d));

                merchandisePrice = addDoubles(merchandisePrice, calculateMerchandisePrice(d));

                merchandiseAmount = addDoubles(merchandiseAmount, calculateMerchandiseAmount(d));

                tradeDiscountAmount = addDoubles(tradeDiscountAmount, calculateTradeDiscountAmount(d));

                otherCharges = addDoubles(otherCharges, calculateOtherCharges(d));


                wkQuantity = addDoubles(wkQuantity, getCalculatedwkQuantity(d));

                // Lines that came from history add no commission.
                if (!d.fromHistory()) {
                    orderCommission = addDoubles(orderCommission, calculateOrderCommission(d));
                    shippedCommission = addDoubles(shippedCommission, calculateShippedCommission(d));
                    dailyOrderCommission = addDoubles(dailyOrderCommission, calculateDailyOrderCommission(d));
                }
            }

            shippedTradeDiscountAmount = calculateTradeDiscount(shippedAmount);
            dueTradeDiscountAmount = calculateTradeDiscount(dueAmount);
            freight = getAsDouble("freightAmount");


            // Whatever part of misc charges, merchandise and freight is not taxable. Because
            // orderTaxableAmount already holds any taxable freight, freight is never counted
            // twice.
            Double nonTaxableAmount = round(miscChargeAmount + merchandiseAmount + freight - orderTaxableAmount);

            orderTax = calculateTax(orderTaxableAmount);

            // These steps split the shipped trade discount between the taxable and non-taxable
            // merchandise. Suppose 60 is taxable, 40 is not, and calculateTradeDiscount gives 10%
            // of its argument. Then tmp1 = 100 - 10 = 90, the non-taxable share is 40 - 4 = 36
            // (tmp2), and the taxable share is 90 - 36 = 54 (tmp3).
            double tmp1 = shippedMerchandiseTaxableAmount + shippedMerchandiseNonTaxableAmount - shippedTradeDiscountAmount;
            double nonTaxableTradeDiscount = calculateTradeDiscount(shippedMerchandiseNonTaxableAmount);
            double tmp2 = shippedMerchandiseNonTaxableAmount - nonTaxableTradeDiscount;
            double tmp3 = tmp1 - tmp2;

            double shippedNonTaxableValue = miscChargeNonTaxableAmount + tmp2;
            double shippedTaxableValue = miscChargeTaxableAmount + tmp3;

            // Freight goes to exactly one side of the shipped split, using the same two-flag rule
            // as above.
            fFlag = getFreightTaxableFlag();
            if (fFlag.equals("Y") && dFlag.equals("Y")) {
                shippedTaxableValue += getAsDouble("freightAmount");
            } else {
                shippedNonTaxableValue += getAsDouble("freightAmount");
            }

            shippedTax = calculateTax(shippedTaxableValue);
            dueTax = calculateTax(dueTaxableAmount);


            // The total uses the unrounded order tax, merchandise and other charges. Freight is
            // not added here.
            totalAmount = new Double(orderTax.doubleValue() + merchandiseAmount.doubleValue() + otherCharges.doubleValue());
            totalInvoiceAmount = new Double(totalAmount.doubleValue() - getAsDouble("deposit"));


            // Cleared only after every figure has been computed. An exception before this point
            // leaves the previous totals in place, while one during the puts leaves them partly
            // filled.
            totals.clear();
            totals.put("orderAmount", round(orderAmount));
            totals.put("shippedAmount", round(shippedAmount));
            totals.put("dueAmount", round(dueAmount));
            totals.put("backOrderAmount", round(backOrderAmount));
            totals.put("miscChargeAmount", round(miscChargeAmount));

            totals.put("orderCost", round(orderCost));
            totals.put("shippedCost", round(shippedCost));
            totals.put("dueCost", round(dueCost));
            totals.put("backOrderCost", round(backOrderCost));
            totals.put("miscChargeCost", round(miscChargeCost));
            totals.put("standardCost", round(standardCost));
            totals.put("loadCost", round(loadCost));

            totals.put("dueWeight", round(dueWeight));
            totals.put("shippedWeight", round(shippedWeight));
            totals.put("backOrderWeight", round(backOrderWeight));

            totals.put("orderDiscount", round(orderDiscount));
            totals.put("shippedDiscount", round(shippedDiscount));

            totals.put("orderTax", round(orderTax));
            totals.put("shippedTax", round(shippedTax));
            totals.put("dueTax", round(dueTax));
            // The key "taxableAmount" holds the order-level taxable amount, which includes any
            // taxable freight.
            totals.put("taxableAmount", round(orderTaxableAmount));
            totals.put("nonTaxableAmount", round(nonTaxableAmount));

            totals.put("orderCommission", round(orderCommission));
            totals.put("shippedCommission", round(shippedCommission));
            totals.put("dailyOrderCommission", round(dailyOrderCommission));

            totals.put("wkQuantity", round(wkQuantity));


            totals.put("otherCharges", round(otherCharges));
            // Freight is rounded on its own before being added, and then the sum is rounded again.
            totals.put("otherChargesPlusFreight", round(otherCharges + round(freight)));
            totals.put("merchandiseAmount", round(merchandiseAmount));
            totals.put("merchandisePrice", round(merchandisePrice));
            totals.put("tradeDiscountAmount", round(tradeDiscountAmount));
            totals.put("shippedTradeDiscountAmount", round(shippedTradeDiscountAmount));
            totals.put("dueTradeDiscountAmount", round(dueTradeDiscountAmount));
            totals.put("totalAmount", round(totalAmount));
            totals.put("laborAmount", round(laborAmount));
            totals.put("partsAmount", round(partsAmount));
            totals.put("shippedNonTaxableAmount", round(shippedNonTaxableValue));
            totals.put("shippedTaxableAmount", round(shippedTaxableValue));

            System.out.println("ORDER COST MERCH: " + ordCostMerchandise);

            totals.put("ordCostMerchandise", round(ordCostMerchandise));
            totals.put("ordCostOtherCharges", round(ordCostOtherCharges));
            totals.put("invCostMerchandise", round(invCostMerchandise));
            totals.put("invCostOtherCharges", round(invCostOtherCharges));

            totals.put("ordCostMerchandiseByWarehouseCost", round(ordCostMerchandiseByWarehouseCost));
            totals.put("ordCostOtherChargesByWarehouseCost", round(ordCostOtherChargesByWarehouseCost));
            totals.put("invCostMerchandiseByWarehouseCost", round(invCostMerchandiseByWarehouseCost));
            totals.put("invCostOtherChargesByWarehouseCost", round(invCostOtherChargesByWarehouseCost));

            totals.put("invTaxableMerchandise", round(invTaxableMerchandise));
            totals.put("ordTaxableMerchandise", round(ordTaxableMerchandise));
            totals.put("invNonTaxableMerchandise", round(invNonTaxableMerchandise));
            totals.put("ordNonTaxableMerchandise", round(ordNonTaxableMerchandise));
            totals.put("invTaxableOtherCharges", round(invTaxableOtherCharges));
            totals.put("ordTaxableOtherCharges", round(ordTaxableOtherCharges));
            totals.put("invNonTaxableOtherCharges", round(invNonTaxableOtherCharges));
            totals.put("ordNonTaxableOtherCharges", round(ordNonTaxableOtherCharges));

            totals.put("invMerchandiseGross", round(invMerchandiseGross));
            totals.put("ordMerchandiseGross", round(ordMerchandiseGross));
            totals.put("invMerchandiseNet", round(invMerchandiseNet));
            totals.put("ordMerchandiseNet", round(ordMerchandiseNet));
            totals.put("ordCommission", round(ordCommission));
            totals.put("invCommission", round(invCommission));

            totals.put("ordWeight", round(ordWeight));
            totals.put("invWeight", round(invWeight));

            totals.put("dropShipMerchandiseGross", round(dropShipMerchandiseGross));

        } catch (Throwable t) {
            System.out.println("calculateFigures() ERROR: " + t.getMessage());
            t.printStackTrace();
        }
    }
}
