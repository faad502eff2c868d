package com.fenvovex.rules;
import java.util.HashMap;
import java.util.Map;
import org.ofbiz.entity.GenericEntityException;

/**
 * Shared pricing, discount, commission and profit rules for order and invoice headers. Line-level
 * figures are computed per detail, and header totals are read from the totals cache.
 */
public abstract class OrderOrInvoiceHeaderValue extends BaseValue {

    /**
     * Cache of header totals, keyed by name such as "orderAmount" or "tradeDiscountAmount". A
     * getter whose key is absent calls calculateFigures() to fill it.
     */
    Map totals = new HashMap();

    /**
     * Extended merchandise price of one line. Comment lines and misc lines return 0.0.
     */
    public Double calculateMerchandisePrice(OrderOrInvoiceDetailValue detail) throws GenericEntityException {

        double totalPrice = 0.00;
        // Both comment and misc lines are excluded here, so only priced item lines reach the
        // quantity rules below.
        if (!detail.getIsCommentLine() && !detail.getIsMiscLine()) {

            double quantity = 0.00;
            double extPrice = 0.00;

            if (detail.getIsMiscLine()) {
                quantity = detail.getAsDouble("quantityShipped");
                if (detail.fromHistory()) {
                    extPrice = detail.getAsDouble("miscChargeAmount");
                } else {
                    extPrice = detail.getAsDouble("lineValue");
                }
                if (getIsCreditMemo()) {
                    extPrice *= -1;
                }

            } else if (detail.fromHistory()) {
                quantity = detail.getAsDouble("quantityOrdered");
            } else {

                // For order types C and D the quantity is the shipped quantity, negated on a
                // credit memo. Other types start from the ordered quantity.
                if (getString("orderType").matches("[CD]")) {
                    quantity = detail.getAsDouble("quantityShipped");
                    if (getIsCreditMemo()) {
                        quantity *= -1;
                    }
                } else {
                    quantity = detail.getAsDouble("quantityOrdered");
                }

                extPrice = quantity * detail.getAsDouble("unitPrice") * detail.getAsDouble("pricingConversion");
            }

            //timesInvoiced is not read for history lines
            long timesInvoiced = 1L;
            // A null timesInvoiced counts as 1, so a K order with no value goes on to use shipped
            // plus back-ordered quantity.
            if (!detail.fromHistory() && getLong("timesInvoiced") != null) {
                timesInvoiced = getLong("timesInvoiced").longValue();
            }
            // The starting quantity is kept for a K order that was never invoiced, for C and D
            // orders, and for history lines. Every other case is repriced on shipped plus
            // back-ordered quantity.
            if ((getString("orderType").equals("K") && timesInvoiced == 0L)) {
                quantity = quantity;

            } else if (getString("orderType").matches("[CD]") || detail.fromHistory()) {
                quantity = quantity;

            } else {
                // For example, 3 shipped plus 2 back-ordered gives 5, and at unitPrice 10 with
                // pricingConversion 1 the line is 50.0.
                quantity = detail.getAsDouble("quantityShipped") + detail.getAsDouble("quantityBackOrdered");
            }

            // History lines multiply the stored extendedPrice by quantityOrdered. Open lines
            // rebuild the price from unitPrice and pricingConversion.
            if (detail.fromHistory()) {
                extPrice = quantity * detail.getAsDouble("extendedPrice");
            } else {
                extPrice = quantity * detail.getAsDouble("unitPrice")
                        * detail.getAsDouble("pricingConversion");
            }
            totalPrice = extPrice;
        }
        return new Double(totalPrice);

    }

    /**
     * Trade discount for one line, using the same quantity rules as calculateMerchandisePrice.
     * Comment lines and misc lines return 0.0.
     */
    public Double calculateTradeDiscountAmount(OrderOrInvoiceDetailValue detail) throws GenericEntityException {

        Double returnValue = new Double(0.0);
        if (!detail.getIsCommentLine()) {
            double quantity = 0.00;
            double extPrice = 0.00;

            CustomerValue customer = getCustomer();
            // A header with no customer is rejected, and the message names the division and order
            // code.
            if (customer == null) {
                throw new IllegalStateException("Customer is blank " + get("divisionCode")
                        + " - " + get("orderCode"));
            }

            customer.getForceNonTaxable();
            if (detail.getIsMiscLine()) {
                // Misc charge lines never carry a trade discount.
                return new Double(0.0);
            } else if (detail.fromHistory()) {
                quantity = detail.getAsDouble("quantityOrdered");
            } else {

                if (getString("orderType").matches("[CD]")) {
                    quantity = detail.getAsDouble("quantityShipped");
                    if (getIsCreditMemo()) {
                        quantity *= -1;
                    }
                } else {
                    quantity = detail.getAsDouble("quantityOrdered");
                }
                extPrice = quantity * detail.getAsDouble("unitPrice") * detail.getAsDouble("pricingConversion");
            }

            //timesInvoiced is not read for history lines
            long timesInvoiced = 1L;
            if (!detail.fromHistory() && getLong("timesInvoiced") != null) {
                timesInvoiced = getLong("timesInvoiced").longValue();
            }
            if ((getString("orderType").equals("K") && timesInvoiced == 0L)) {
                quantity = quantity;

            } else if (getString("orderType").matches("[CD]") || detail.fromHistory()) {
                quantity = quantity;

            } else {
                quantity = detail.getAsDouble("quantityShipped") + detail.getAsDouble("quantityBackOrdered");
            }

            if (detail.fromHistory()) {
                extPrice = detail.getAsDouble("quantityOrdered") * detail.getAsDouble("extendedPrice");
            } else {
                extPrice = quantity * detail.getAsDouble("unitPrice") * detail.getAsDouble("pricingConversion");
            }

            // The discount is taken on the full extended price of the line.
            returnValue = calculateTradeDiscount(extPrice);


        }
        return new Double(returnValue.doubleValue());

    }

    /**
     * Commission for one line at order level. It always prices on quantityShipped and adjusts cost
     * by the company flags.
     */
    public Double calculateOrderCommission(OrderOrInvoiceDetailValue detail) throws GenericEntityException {
        //This method calculates commission on an order level.
        double commissionAmount = 0.0;

        double quantity = detail.getAsDouble("quantityShipped");
        String lifoFIFO = getCompanyInfo().getLifoFifoFlag();
        String lpmFlag = getCompanyInfo().getCommissionMethod();
        String avgFlag = getCompanyInfo().getCommonCostMethod();

        // The rep-division flag defaults to "N" when there is no division or its flag is null or
        // empty.
        String repLevel = "N";
        DivisionValue division = getDivision();
        if (division != null) {
            repLevel = division.getString("repDivisionFlag");
            if (repLevel == null || repLevel.length() == 0) {
                repLevel = "N";
            }
        }

        // A credit memo negates the quantity, so orderValue and discountAmount come out negative.
        if (getIsCreditMemo()) {
            quantity = -1 * quantity;
        }

        double orderValue = quantity * detail.getAsDouble("unitPrice")
                * detail.getAsDouble("pricingConversion");
        double discountAmount = calculateTradeDiscount(orderValue);

        double cost = detail.getAsDouble("unitCost");
        // Stock lines ("S") under cost flag G or F take their unit cost from the warehouse item
        // for this quantity, when one exists.
        if (detail.getString("lineType").equals("S")
                && lifoFIFO != null && lifoFIFO.matches("[GF]")) {
            WarehouseItemValue whItem = detail.getWarehouseItem();
            if (whItem != null) {
                cost = whItem.getCost(quantity, 0.0);
            }
        }


        // unitCost is scaled by quantity and sellingConversion.
        cost = quantity * cost * detail.getAsDouble("sellingConversion");

        if (repLevel.equals("Y")) {
            // In a rep division, cost becomes quantity times (1 - headerCommisRate/100). For
            // example, 5 units at a rate of 20 give 4.0.
            cost = quantity * (1 - (getAsDouble("headerCommisRate") / 100));
        }

        if (getIsCreditMemo()) {
            // On a credit memo the cost is flipped whenever its sign differs from the quantity's,
            // so both carry the same sign.
            if (quantity > 0 && cost < 0
                    || quantity < 0 && cost > 0) {
                cost *= -1;
            }
        }
        // Headers that do not affect inventory carry no cost.
        if (getString("affectInventory").equals("N")) {
            cost = 0.0;
        }

        // Only line types S, D, N and d earn commission. Any other type returns 0.0.
        if (detail.getString("lineType").matches("[SDNd]")) {
            if (lpmFlag.equals("G")) {
                // Method G grosses the net value back up by the line discount. For example, net 90
                // with discountPercent 10 gives 100, and at commissionPercent 5 the commission is
                // 5.0.
                commissionAmount += (orderValue - discountAmount)
                        / (1 - (detail.getAsDouble("discountPercent") / 100))
                        * (detail.getAsDouble("commissionPercent") / 100);
            } else if (lpmFlag.equals("N")) {
                // Method N pays commission on the value after trade discount.
                commissionAmount += (orderValue - discountAmount)
                        * (detail.getAsDouble("commissionPercent") / 100);
            } else if (lpmFlag.equals("P")) {
                // Method P pays commission on margin. The cost basis is chosen by the common cost
                // method: A for average, L for last, S for standard, and anything else uses the
                // cost computed above.
                double avgCost = 0.0;
                double stanCost = 0.0;
                double lastCost = 0.0;
                // Only S and D lines read warehouse costs. Other types reuse the computed cost,
                // and a missing warehouse item leaves all three costs at zero.
                if (detail.getString("lineType").matches("[SD]")) {
                    WarehouseItemValue whItem = detail.getWarehouseItem();
                    if (whItem != null) {
                        avgCost = whItem.getAsDouble("averageCost");
                        stanCost = whItem.getAsDouble("standardCost");
                        lastCost = whItem.getAsDouble("lastCost");
                    }
                    // The same sign correction as above, tested against the computed cost and
                    // applied to all three warehouse costs.
                    if (getIsCreditMemo()) {
                        if (quantity > 0 && cost < 0
                                || quantity < 0 && cost > 0) {
                            avgCost *= -1;
                            stanCost *= -1;
                            lastCost *= -1;
                        }
                    }
                    avgCost = quantity * avgCost * detail.getAsDouble("sellingConversion");
                    stanCost = quantity * stanCost * detail.getAsDouble("sellingConversion");
                    lastCost = quantity * lastCost * detail.getAsDouble("sellingConversion");
                } else {
                    avgCost = cost;
                    stanCost = cost;
                    lastCost = cost;
                }
                if (getString("affectInventory").equals("N")) {
                    avgCost = 0.0;
                    stanCost = 0.0;
                    lastCost = 0.0;
                }
                if (avgFlag.equals("A")) {
                    commissionAmount += ((orderValue - discountAmount) - avgCost)
                            * detail.getAsDouble("commissionPercent") / 100;
                } else if (avgFlag.equals("L")) {
                    commissionAmount += ((orderValue - discountAmount) - lastCost)
                            * (detail.getAsDouble("commissionPercent") / 100);
                } else if (avgFlag.equals("S")) {
                    commissionAmount += ((orderValue - discountAmount) - stanCost)
                            * (detail.getAsDouble("commissionPercent") / 100);
                } else {
                    commissionAmount += ((orderValue - discountAmount) - cost)
                            * (detail.getAsDouble("commissionPercent") / 100);
                }
            }
        }
        return new Double(commissionAmount);
    }

    /**
     * Commission on the shipped portion of a line. Comment and misc lines return 0.0, as does any
     * commission method other than P, G or N.
     */
    public Double calculateShippedCommission(OrderOrInvoiceDetailValue detail) throws GenericEntityException {
        double comm = 0.0;

        if (!detail.getIsCommentLine() && !detail.getIsMiscLine()) {
            double oneHundred = Double.parseDouble("100");
            double commissionRate = detail.getAsDouble("commissionPercent");
            double netPrice = detail.getLineNetValue();
            double extPrice = detail.getLineValue(1, 2);
            double cost = calculateShippedCost(detail);
            double discPerc = calculateShippedDiscount(detail);
            // The extended price is rounded to 2 places before the trade discount is taken from
            // it.
            extPrice = round(2, extPrice);
            double extg = calculateTradeDiscount(extPrice);

            String lpmFlag = getCompanyInfo().getCommissionMethod();
            if (lpmFlag.equals("P")) {
                // Subtracting discPerc * -1.0 adds the shipped discount back, giving netPrice -
                // extg + discPerc - cost.
                comm = (netPrice - extg - discPerc * -1.0 - cost) *
                        (commissionRate / oneHundred);
            } else if (lpmFlag.equals("G")) {
                comm = netPrice * (commissionRate / oneHundred);
            } else if (lpmFlag.equals("N")) {
                comm = (extPrice) * commissionRate / oneHundred;
            }

        }
        return new Double(comm);
    }

    /**
     * Commission for the daily order report. Quantity and price follow the same rules as
     * calculateMerchandisePrice, and cost comes from calculateOrderCost.
     */
    public Double calculateDailyOrderCommission(OrderOrInvoiceDetailValue detail) throws GenericEntityException {
        double comm = 0.0;
        double discPerc = 0.0;

        if (!detail.getIsCommentLine() && !detail.getIsMiscLine()) {
            double quantity = 0.00;
            double extPrice = 0.00;

            if (detail.fromHistory()) {
                quantity = detail.getAsDouble("quantityOrdered");
            } else {

                if (getString("orderType").matches("[CD]")) {
                    quantity = detail.getAsDouble("quantityShipped");
                    if (getIsCreditMemo()) {
                        quantity *= -1;
                    }
                } else {
                    quantity = detail.getAsDouble("quantityOrdered");
                }

                extPrice = quantity * detail.getAsDouble("unitPrice") * detail.getAsDouble("pricingConversion");
            }

            //timesInvoiced is not read for history lines
            long timesInvoiced = 1L;
            if (!detail.fromHistory() && getLong("timesInvoiced") != null) {
                timesInvoiced = getLong("timesInvoiced").longValue();
            }
            if ((getString("orderType").equals("K") && timesInvoiced == 0L)) {
                quantity = quantity;

            } else if (getString("orderType").matches("[CD]") || detail.fromHistory()) {
                quantity = quantity;

            } else {
                quantity = detail.getAsDouble("quantityShipped") + detail.getAsDouble("quantityBackOrdered");
            }

            if (detail.fromHistory()) {
                extPrice = quantity * detail.getAsDouble("extendedPrice");
            } else {
                extPrice = quantity * detail.getAsDouble("unitPrice") * detail.getAsDouble("pricingConversion");
            }

            double oneHundred = Double.parseDouble("100");
            double commissionRate = detail.getAsDouble("commissionPercent");

            double netPrice = extPrice;
            double cost = calculateOrderCost(detail);
            // The value is rounded to 2 places before the trade discount, so extg is based on the
            // rounded figure.
            netPrice = round(2, netPrice);
            double extg = calculateTradeDiscount(netPrice);

            String lpmFlag = getCompanyInfo().getCommissionMethod();
            if (lpmFlag.equals("P")) {
                comm = (netPrice - extg - cost) * (commissionRate / oneHundred);
            } else if (lpmFlag.equals("G")) {
                comm = netPrice * (commissionRate / oneHundred);
            } else if (lpmFlag.equals("N")) {
                // Unlike calculateShippedCommission, method N here deducts the trade discount.
                comm = (netPrice - extg) * commissionRate / oneHundred;
            }


        }
        return new Double(comm);
    }

    /**
     * Extended value of one line for the wkQuantity total. Misc lines return their charge amount,
     * negated on a credit memo. Comment lines return 0.0.
     */
    public Double getCalculatedwkQuantity(OrderOrInvoiceDetailValue detail) throws GenericEntityException {

        double extPrice = 0.00;
        if (!detail.getIsCommentLine()) {

            double quantity = 0.00;

            if (detail.getIsMiscLine()) {
                quantity = detail.getAsDouble("quantityShipped");
                if (detail.fromHistory()) {
                    extPrice = detail.getAsDouble("miscChargeAmount");
                } else {
                    extPrice = detail.getAsDouble("lineValue");
                }
                if (getIsCreditMemo()) {
                    extPrice *= -1;
                }
            } else {

                if (detail.fromHistory()) {
                    quantity = detail.getAsDouble("quantityOrdered");
                } else {

                    if (getString("orderType").matches("[CD]")) {
                        quantity = detail.getAsDouble("quantityShipped");
                        if (getIsCreditMemo()) {
                            quantity *= -1;
                        }
                    } else {
                        quantity = detail.getAsDouble("quantityOrdered");
                    }

                    extPrice = quantity * detail.getAsDouble("unitPrice") * detail.getAsDouble("pricingConversion");
                }

                //timesInvoiced is not read for history lines
                long timesInvoiced = 1L;
                if (!detail.fromHistory() && getLong("timesInvoiced") != null) {
                    timesInvoiced = getLong("timesInvoiced").longValue();
                }
                if ((getString("orderType").equals("K") && timesInvoiced == 0L)) {
                    quantity = quantity;

                } else if (getString("orderType").matches("[CD]") || detail.fromHistory()) {
                    quantity = quantity;

                } else {
                    quantity = detail.getAsDouble("quantityShipped") + detail.getAsDouble("quantityBackOrdered");
                }

                // History lines use quantityOrdered times the stored extendedPrice.
                if (detail.fromHistory()) {
                    extPrice = detail.getAsDouble("quantityOrdered") * detail.getAsDouble("extendedPrice");
                } else {
                    extPrice = quantity * detail.getAsDouble("unitPrice") * detail.getAsDouble("pricingConversion");
                }
            }
        }
        return new Double(extPrice);
    }

    /**
     * Every header outside a rep division returns 0.0.
     */
    public Double getCalculatedMerchandiseCost() throws GenericEntityException {
        //only rep divisions get a cost, derived from the header commission rate
        double totalCost = 0.0;

        String repLevel = "N";
        DivisionValue division = getDivision();
        if (division != null) {
            repLevel = division.getString("repDivisionFlag");
            if (repLevel == null || repLevel.length() == 0) {
                repLevel = "N";
            }
        }
        if (repLevel.equals("Y")) {
            // For example, totalMerchandiseAmount 1000 at headerCommisRate 15 gives a cost of
            // 850.0.
            totalCost = getAsDouble("totalMerchandiseAmount") * (1 - (getAsDouble("headerCommisRate") / 100));
        }

        return new Double(totalCost);
    }

    public TaxValue getTaxAuthority() throws GenericEntityException {
        return getTax();
    }

    public Double getTradeDiscountAmount() throws GenericEntityException {

        // A missing key triggers a full calculateFigures(), which may fill every cached total, not
        // only this one.
        if (totals == null || totals.get("tradeDiscountAmount") == null) {

            calculateFigures();
        }
        return (Double) totals.get("tradeDiscountAmount");
    }

    public Double getShippedTradeDiscountAmount() throws GenericEntityException {
        if (totals == null || totals.get("shippedTradeDiscountAmount") == null) {
            calculateFigures();
        }
        return (Double) totals.get("shippedTradeDiscountAmount");
    }

    public Double getDueTradeDiscountAmount() throws GenericEntityException {
        if (totals == null || totals.get("dueTradeDiscountAmount") == null) {
            calculateFigures();
        }
        return (Double) totals.get("dueTradeDiscountAmount");
    }

    public Double getShippedInvoiceTotalAmount() throws GenericEntityException {
        double shippedAmount = getShippedAmount();
        double tradeDiscount = getShippedTradeDiscountAmount();
        double miscCharge = getMiscChargeAmount();
        double freightAmount = getCalculatedFreightAmount();
        double tax = getShippedTax();
        // History headers use the stored invoice sales tax instead of the computed shipped tax.
        if (isHistory()) {
            tax = getInvSalesTax();
        }
        // The trade discount is subtracted and all other parts are added.
        return new Double(shippedAmount + tradeDiscount * -1 + miscCharge + freightAmount + tax);
    }

    public Double getDueInvoiceTotalAmount() throws GenericEntityException {
        Double returnAmount = new Double(0.0);
        try {
            double tradeDiscount = getDueTradeDiscountAmount();
            double shippedAmount = getDueAmount();
            double miscCharge = getMiscChargeAmount();
            double freightAmount = getCalculatedFreightAmount();
            double tax = getDueTax();
            returnAmount = new Double(shippedAmount + tradeDiscount * -1 + miscCharge + freightAmount + tax);
            return returnAmount;
        } catch (NullPointerException npe) {
            System.out.println("Error getting getDueInvoiceTotalAmount() for " + get("divisionCode") + " - "
                    + get("orderCode") + " Inv#: " + get("invoiceCode") + " \n" + npe.toString());
            npe.printStackTrace();
            throw npe;
        }
    }

    public Double getShippedInvoiceAmount()
            throws GenericEntityException {
        double deposit = getDeposit();

        // The deposit is subtracted from the total, except on a credit memo that is not from
        // history, where it is added.
        if (!getIsCreditMemo() || (getIsCreditMemo() && isHistory())) {
            deposit *= -1;
        }
        double invoiceTotal = getShippedInvoiceTotalAmount();
        return new Double(invoiceTotal + deposit);
    }

    public Double getMiscChargeAmount() throws GenericEntityException {
        if (totals == null || totals.get("miscChargeAmount") == null) {

            calculateFigures();
        }
        return (Double) totals.get("miscChargeAmount");
    }

    public Double getCalculatedOrderValue() throws GenericEntityException {
        // With no customer this returns 0.0 without calculating any totals.
        if (getCustomer() == null) {
            return new Double(0.0);
        }
        if (totals == null
                || totals.get("orderAmount") == null
                || totals.get("miscChargeAmount") == null) {
            calculateFigures();
        }
        // This is the order amount less misc charges.
        return subDoubles((Double) totals.get("orderAmount"),
                (Double) totals.get("miscChargeAmount"));

    }

    public Double getCalculatedTotalOrderValue() throws GenericEntityException {
        //calculates the total of order amount, does not subtract discount, or adjust anything
        if (getCustomer() == null) {
            return new Double(0.0);
        }
        if (totals == null
                || totals.get("orderAmount") == null
                || totals.get("miscChargeAmount") == null) {
            calculateFigures();
        }

        return (Double) totals.get("orderAmount");

    }

    public Double getOrderProfit() throws GenericEntityException {
        if (totals == null || totals.get("orderAmount") == null || totals.get("orderCost") == null) {
            calculateFigures();
        }
        Double preTradeChain = subDoubles((Double) totals.get("orderAmount"), (Double) totals.get("orderCost"));
        // Order profit is orderAmount minus orderCost minus the trade discount.
        return subDoubles(preTradeChain, getTradeDiscountAmount());
    }

    public Double getShippedOrderProfit() throws GenericEntityException {
        if (totals == null || totals.get("wkQuantity") == null || totals.get("orderCost") == null) {
            calculateFigures();
        }
        // The trade discount is not subtracted here, unlike in getOrderProfit.
        Double preTradeChain = subDoubles((Double) totals.get("wkQuantity"), (Double) totals.get("orderCost"));
        return preTradeChain;
    }

    public Double getShippedProfit() throws GenericEntityException {

        if (totals == null || totals.get("shippedAmount") == null || totals.get("shippedCost") == null) {
            calculateFigures();
        }

        return subDoubles((Double) totals.get("shippedAmount"), (Double) totals.get("shippedCost"));
    }

    public Double getLoadedProfit() throws GenericEntityException {

        return subDoubles(getShippedAmount(), getLoadedCost());
    }

    public Double getDueProfit() throws GenericEntityException {

        if (totals == null || totals.get("dueAmount") == null || totals.get("dueCost") == null) {
            calculateFigures();
        }
        return subDoubles((Double) totals.get("dueAmount"), (Double) totals.get("dueCost"));
    }

    public Double getBackOrderProfit() throws GenericEntityException {

        if (totals == null || totals.get("backOrderAmount") == null || totals.get("backOrderCost") == null) {
            calculateFigures();
        }
        return subDoubles((Double) totals.get("backOrderAmount"), (Double) totals.get("backOrderCost"));
    }

    public Double getMiscChargeProfit() throws GenericEntityException {

        if (totals == null || totals.get("miscChargeAmount") == null || totals.get("miscChargeCost") == null) {
            calculateFigures();
        }
        return subDoubles((Double) totals.get("miscChargeAmount"), (Double) totals.get("miscChargeCost"));
    }

    public Double getOrderProfitDivisor() throws GenericEntityException {

        // The divisor is shipped plus back-ordered plus misc charges, less the trade discount.
        Double profitDivisor = addDoubles(getShippedAmount(), getBackOrderAmount());


        profitDivisor = addDoubles(profitDivisor, getMiscChargeAmount());
        profitDivisor = subDoubles(profitDivisor, getTradeDiscountAmount());
        return profitDivisor;
    }

    public Double getShippedProfitDivisor() throws GenericEntityException {
        return getShippedAmount();
    }

    public Double getDueProfitDivisor() throws GenericEntityException {
        return getDueAmount();
    }

    public Double getBackOrderProfitDivisor() throws GenericEntityException {
        return getBackOrderAmount();
    }

    public Double getMiscChargeProfitDivisor() throws GenericEntityException {
        return getMiscChargeAmount();
    }

    public Double getOrderProfitPercent() throws GenericEntityException {

        return doProfitPercent(getOrderProfit(), getOrderProfitDivisor());

    }

    public Double getShippedOrderProfitPercent() throws GenericEntityException {

        // This is measured against the whole-order divisor, not the shipped divisor.
        return doProfitPercent(getShippedOrderProfit(), getOrderProfitDivisor());

    }

    public Double getLoadedProfitPercent() throws GenericEntityException {

        return doProfitPercent(getLoadedProfit(), getShippedProfitDivisor());
    }

    public Double getShippedProfitPercent() throws GenericEntityException {

        return doProfitPercent(getShippedProfit(), getShippedProfitDivisor());

    }

    public Double getDueProfitPercent() throws GenericEntityException {

        return doProfitPercent(getDueProfit(), getDueProfitDivisor());

    }

    public Double getBackOrderProfitPercent() throws GenericEntityException {

        return doProfitPercent(getBackOrderProfit(), getBackOrderProfitDivisor());

    }

    public Double getMiscChargeProfitPercent() throws GenericEntityException {

        return doProfitPercent(getMiscChargeProfit(), getMiscChargeProfitDivisor());
    }

    public Double getCalculatedOtherCharges() throws GenericEntityException {

        if (totals == null || totals.get("otherCharges") == null) {
            calculateFigures();
        }

        return (Double) totals.get("otherCharges");

    }

    public Double getMerchandiseAmount() throws GenericEntityException {

        if (totals == null || totals.get("merchandiseAmount") == null) {
            calculateFigures();
        }

        return (Double) totals.get("merchandiseAmount");

    }

    public Double getCalculatedNonTaxableAmount() throws GenericEntityException {

        if (totals == null || totals.get("nonTaxableAmount") == null) {
            calculateFigures();
        }

        return (Double) totals.get("nonTaxableAmount");
    }

    public Double getCalculatedTaxableAmount() throws GenericEntityException {

        if (totals == null || totals.get("taxableAmount") == null) {
            calculateFigures();
        }
        return (Double) totals.get("taxableAmount");

    }

}
