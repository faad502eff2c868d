package com.fenvovex.rules;
import com.fenvovex.util.SimpleChecks;
import org.ofbiz.entity.GenericEntityException;

public abstract class OrderOrInvoiceHeaderValue extends BaseValue {

    public boolean obeyDropShipFlag = false;

    /**
     * Order value of one line. Comment lines give 0; misc lines give their charge; merchandise
     * lines give quantity times unitPrice times pricingConversion. Example: 4 ordered at 2.50 with
     * conversion 1 gives 10.0.
     */
    public Double calculateOrderAmount(OrderOrInvoiceDetailValue detail) throws GenericEntityException {
        double orderAmount = 0;
        if (!detail.getIsCommentLine()) {
            double quantity = 0;
            double value = 0;
            if (detail.getIsMiscLine()) {
                quantity = detail.getAsDouble("quantityShipped");
                // History lines store the finished charge in miscChargeAmount; open lines keep it
                // in lineValue.
                if (detail.fromHistory()) {
                    value = detail.getAsDouble("miscChargeAmount");
                } else {
                    value = detail.getAsDouble("lineValue");
                }
                if (getIsCreditMemo()) {
                    value *= -1;
                }
            } else {
                // For a history merchandise line value is left at 0, so this method returns 0 for
                // it.
                if (detail.fromHistory()) {
                    quantity = detail.getAsDouble("quantityOrdered");
                } else {
                    // Order types C, D and $ price off quantity shipped; every other type prices
                    // off quantity ordered. Credit memos negate the quantity, so value comes out
                    // negative.
                    if (getString("orderType").matches("[CD$]")) {
                        quantity = detail.getAsDouble("quantityShipped");
                        if (getIsCreditMemo()) {
                            quantity *= -1;
                        }
                    } else {
                        quantity = detail.getAsDouble("quantityOrdered");
                    }
                    value = quantity * detail.getAsDouble("unitPrice") * detail.getAsDouble("pricingConversion");
                }
                long timesInvoiced = 1;
                if (!detail.fromHistory() && getLong("timesInvoiced") != null) {
                    timesInvoiced = getLong("timesInvoiced").longValue();
                }
                // The quantity recomputed here (shipped plus back-ordered for open non-C/D orders)
                // is never used afterwards, so orderAmount depends only on value; type K with
                // timesInvoiced of 0 keeps the ordered quantity.
                if (!getString("orderType").equals("K") || timesInvoiced != 0) {
                    if (!getString("orderType").matches("[CD]") && !detail.fromHistory()) {
                        quantity = detail.getAsDouble("quantityShipped") + detail.getAsDouble("quantityBackOrdered");
                    }
                }
            }
            orderAmount = value;
        }
        return new Double(orderAmount);
    }

    /**
     * Shipped value is the line net value, or 0 for comment lines, misc lines and filtered
     * drop-ship lines.
     */
    public Double calculateShippedAmount(OrderOrInvoiceDetailValue detail) throws GenericEntityException {
        //check standard preconditions
        if (detail.getIsCommentLine() || detail.getIsMiscLine() || (obeyDropShipFlag && !detail.getIsDropItemSet())) {
            return new Double(0.0d);
        }
        return detail.getLineNetValue();
    }

    /**
     * Back-order value is the detail's back-ordered value, or 0 for comment and misc lines.
     */
    public Double calculateBackOrderAmount(OrderOrInvoiceDetailValue detail) throws GenericEntityException {
        //check standard preconditions
        if (detail.getIsCommentLine() || detail.getIsMiscLine()) {
            return new Double(0.0d);
        }
        return detail.getLineBackorderedValue();
    }

    /**
     * Due value is the detail's due value, or 0 for comment and misc lines.
     */
    public Double calculateDueAmount(OrderOrInvoiceDetailValue detail) throws GenericEntityException {
        //check standard preconditions
        if (detail.getIsCommentLine() || detail.getIsMiscLine()) {
            return new Double(0.0d);
        }
        return detail.getLineDueValue();
    }

    /**
     * Misc charge of a line, taken from miscChargeAmount on history lines or lineValue on open
     * lines, negated on credit memos; 0 for any other line.
     */
    public Double calculateMiscChargeAmount(OrderOrInvoiceDetailValue detail) throws GenericEntityException {
        double miscChargeAmount = 0;
        if (!detail.getIsCommentLine() && detail.getIsMiscLine()) {
            if (detail.fromHistory()) {
                miscChargeAmount = detail.getAsDouble("miscChargeAmount");
            } else {
                miscChargeAmount = detail.getAsDouble("lineValue");
            }
            if (getIsCreditMemo()) {
                miscChargeAmount *= -1;
            }
        }
        return new Double(miscChargeAmount);
    }

    /**
     * Taxable part of a misc line's net value; 0 when the customer forces non-taxable.
     */
    public Double calculateMiscChargeTaxableAmount(OrderOrInvoiceDetailValue detail) throws GenericEntityException {
        Double miscChargeTaxableAmount = new Double(0.0d);
        if (!detail.getIsCommentLine() && detail.getIsMiscLine()) {
            CustomerValue customer = getCustomer();
            // Throws when the header has no customer, since the force-non-taxable rule cannot be
            // read without one.
            if (customer == null) {
                throw new IllegalStateException("Customer is blank " + get("divisionCode") + " - " + get("orderCode"));
            }
            boolean forceNoTax = customer.getForceNonTaxable();
            if (!forceNoTax) {
                // A line is taxable when its flag is F, or when it is Y and the header default is
                // also Y. The non-taxable variants use the exact negation, so each misc line lands
                // in just one bucket.
                if (detail.getTaxFlag().equals("F") || (detail.getTaxFlag().equals("Y") && getDefaultTaxFlag().equals("Y"))) {
                    miscChargeTaxableAmount = detail.getLineNetValue();
                }
            }
        }
        return miscChargeTaxableAmount;
    }

    /**
     * Non-taxable part of a misc line's net value; the whole net value when the customer forces
     * non-taxable.
     */
    public Double calculateMiscChargeNonTaxableAmount(OrderOrInvoiceDetailValue detail) throws GenericEntityException {
        Double miscChargeNonTaxableAmount = new Double(0.0d);
        if (!detail.getIsCommentLine() && detail.getIsMiscLine()) {
            CustomerValue customer = getCustomer();
            if (customer == null) {
                throw new IllegalStateException("Customer is blank " + get("divisionCode") + " - " + get("orderCode"));
            }
            boolean forceNoTax = customer.getForceNonTaxable();
            if (!forceNoTax) {
                if (!(detail.getTaxFlag().equals("F") || (detail.getTaxFlag().equals("Y") && getDefaultTaxFlag().equals("Y")))) {
                    miscChargeNonTaxableAmount = detail.getLineNetValue();
                }
            } else {
                miscChargeNonTaxableAmount = detail.getLineNetValue();
            }
        }
        return miscChargeNonTaxableAmount;
    }

    /**
     * Ordered cost of a line. History lines use extendedCost; misc lines use unitCost as the whole
     * cost, not multiplied by quantity.
     */
    public Double calculateOrderCost(OrderOrInvoiceDetailValue detail) throws GenericEntityException {
        double cost = 0;
        if (!detail.getIsCommentLine()) {
            if (detail.getIsMiscLine()) {
                if (detail.fromHistory()) {
                    cost = detail.getAsDouble("extendedCost");
                } else {
                    cost = detail.getAsDouble("unitCost");
                }
                if (getIsCreditMemo()) {
                    cost *= -1;
                }
            } else if (detail.fromHistory()) {
                cost = detail.getAsDouble("extendedCost");
            } else if (this.getDoAffectInventory()) {
                double itemCost = detail.getAsDouble("unitCost");
                // A zero unit cost on S or D lines falls back to the warehouse item's last cost
                // when one exists; otherwise the cost stays 0.
                if (itemCost == 0 && detail.getString("lineType").matches("[SD]")) {
                    WarehouseItemValue warehouseItem = detail.getWarehouseItem();
                    if (warehouseItem != null) {
                        itemCost = warehouseItem.getAsDouble("lastCost");
                    }
                }
                double quantity = 0;
                // Unlike calculateOrderAmount, type $ is not matched here, so it costs off
                // quantity ordered.
                if (getString("orderType").matches("[CD]")) {
                    quantity = detail.getAsDouble("quantityShipped");
                    if (getIsCreditMemo()) {
                        quantity *= -1;
                    }
                } else {
                    quantity = detail.getAsDouble("quantityOrdered");
                }
                long timesInvoiced = 1;
                if (!detail.fromHistory() && getLong("timesInvoiced") != null) {
                    timesInvoiced = getLong("timesInvoiced").longValue();
                }
                // As in calculateOrderAmount, open non-C/D orders cost shipped plus back-ordered,
                // except type K with timesInvoiced of 0. Example: 3 shipped and 2 back-ordered at
                // 5.00 gives 25.0.
                if (!getString("orderType").equals("K") || timesInvoiced != 0) {
                    if (!getString("orderType").matches("[CD]") && !detail.fromHistory()) {
                        quantity = detail.getAsDouble("quantityShipped") + detail.getAsDouble("quantityBackOrdered");
                    }
                }
                cost = quantity * itemCost;
            }
        }
        return new Double(cost);
    }

    /**
     * Shipped cost, with the same misc and history rules as calculateOrderCost, but it is not
     * gated on inventory.
     */
    public Double calculateShippedCost(OrderOrInvoiceDetailValue detail) throws GenericEntityException {
        double cost = 0;
        if (!detail.getIsCommentLine()) {
            if (detail.getIsMiscLine()) {
                if (detail.fromHistory()) {
                    cost = detail.getAsDouble("extendedCost");
                } else {
                    cost = detail.getAsDouble("unitCost");
                }
                if (getIsCreditMemo()) {
                    cost *= -1;
                }
            } else if (detail.fromHistory()) {
                cost = detail.getAsDouble("extendedCost");
            } else {
                double itemCost = detail.getAsDouble("unitCost");
                if (itemCost == 0 && detail.getString("lineType").matches("[SD]")) {
                    WarehouseItemValue warehouseItem = detail.getWarehouseItem();
                    if (warehouseItem != null) {
                        itemCost = warehouseItem.getAsDouble("lastCost");
                    }
                }
                cost = itemCost;
                // Quantity shipped times item cost, negated on credit memos. The assignment above
                // is always overwritten.
                if (!getIsCreditMemo()) {
                    cost = detail.getAsDouble("quantityShipped") * itemCost;
                } else {
                    cost = detail.getAsDouble("quantityShipped") * itemCost * -1;
                }
            }
        }
        return new Double(cost);
    }

    public Double calculateBackOrderCost(OrderOrInvoiceDetailValue detail) throws GenericEntityException {
        double cost = 0;
        // Back-order cost applies only to open merchandise lines on inventory-affecting headers
        // and is not negated on credit memos.
        if (!detail.getIsCommentLine() && !detail.getIsMiscLine() && !detail.fromHistory() && this.getDoAffectInventory()) {
            double itemCost = detail.getAsDouble("unitCost");
            if (itemCost == 0 && detail.getString("lineType").matches("[SD]")) {
                WarehouseItemValue warehouseItem = detail.getWarehouseItem();
                if (warehouseItem != null) {
                    itemCost = warehouseItem.getAsDouble("lastCost");
                }
            }
            cost = detail.getAsDouble("quantityBackOrdered") * itemCost;
        }
        return new Double(cost);
    }

    public Double calculateDueCost(OrderOrInvoiceDetailValue detail) throws GenericEntityException {
        double cost = 0;
        if (!detail.getIsCommentLine() && !detail.getIsMiscLine() && !detail.fromHistory()) {
            double itemCost = detail.getAsDouble("unitCost");
            // The fallback here asks the warehouse item for a cost from quantity due and selling
            // conversion, rather than using its last cost.
            if (itemCost == 0 && detail.getString("lineType").matches("[SD]") && detail.getWarehouseItem() != null) {
                itemCost = detail.getWarehouseItem().getCost(detail.getAsDouble("quantityDue"), detail.getAsDouble("sellingConversion"));
            }
            cost = detail.getAsDouble("quantityDue") * itemCost;
            if (getIsCreditMemo()) {
                cost *= -1;
            }
        }
        return new Double(cost);
    }

    /**
     * Misc charge cost: extendedCost from history or unitCost, negated on credit memos.
     */
    public Double calculateMiscChargeCost(OrderOrInvoiceDetailValue detail) throws GenericEntityException {
        double cost = 0;
        if (!detail.getIsCommentLine() && detail.getIsMiscLine()) {
            if (detail.fromHistory()) {
                cost = detail.getAsDouble("extendedCost");
            } else {
                cost = detail.getAsDouble("unitCost");
            }
            if (getIsCreditMemo()) {
                cost *= -1;
            }
        }
        return new Double(cost);
    }

    /**
     * Commission share of the shipped cost; yields 0 if the calculation fails.
     */
    public Double calculateExtendedLoadCost(OrderOrInvoiceDetailValue detail) throws GenericEntityException {
        if (!detail.fromHistory()) {
        }
        // Any failure, including errors, is printed and turned into 0, so callers never see an
        // exception from this calculation.
        try {
            double commRate = detail.getAsDouble("commissionPercent");
            // The shipped cost passes through SimpleChecks.invCostFix before the commission rate,
            // a percent, is applied. Example: 5 percent of 200.0 gives 10.0.
            double extCost = SimpleChecks.invCostFix(calculateShippedCost(detail), getDelegator());
            return new Double((commRate / 100) * extCost);
        } catch (Throwable t) {
            t.printStackTrace();
            return new Double("0");
        }
    }

    public Double calculateStandardCost(OrderOrInvoiceDetailValue detail) throws GenericEntityException {
        double cost = 0.0;

        if (detail.getString("lineType").matches("[SHX]")) {
            // Standard cost for S, H or X lines is counted only when affectInventory is N or T; X
            // lines and lines without a warehouse item stay at 0.
            if (getString("affectInventory").matches("[NT]")) {
                WarehouseItemValue warehouseItem = detail.getWarehouseItem();
                if (!detail.getString("lineType").equals("X") && warehouseItem != null) {
                    // The cost method is A for average or L for last; any other value uses
                    // standard cost.
                    String commonCostMethod = getCompanyInfo().getCommonCostMethod();
                    if (commonCostMethod.equals("A")) {
                        cost += warehouseItem.getAsDouble("averageCost") * detail.getAsDouble("quantityShipped") * detail.getAsDouble("sellingConversion");
                    } else if (commonCostMethod.equals("L")) {
                        cost += warehouseItem.getAsDouble("lastCost") * detail.getAsDouble("quantityShipped") * detail.getAsDouble("sellingConversion");
                    } else {
                        //provide default cost basis
                        cost += warehouseItem.getAsDouble("standardCost") * detail.getAsDouble("quantityShipped") * detail.getAsDouble("sellingConversion");
                    }
                }
            }
        } else if (detail.getString("lineType").matches("[NDd]")) {
            // N, D and d lines use their own unit cost. Other line types cost 0.
            cost = detail.getAsDouble("unitCost") * detail.getAsDouble("quantityShipped") * detail.getAsDouble("sellingConversion");
        }
        // Negated on credit memos for every line type.
        if (getIsCreditMemo()) {
            cost *= -1;
        }
        return new Double(cost);
    }

    public Double calculateDueWeight(OrderOrInvoiceDetailValue detail) throws GenericEntityException {
        double weight = 0;
        if (!detail.getIsCommentLine() && !detail.getIsMiscLine()) {
            String qtyDueStr = "quantityDue";
            // History lines have no due quantity, so the ordered quantity stands in for it.
            if (detail.fromHistory()) {
                qtyDueStr = "quantityOrdered";
            }
            weight = detail.getAsDouble(qtyDueStr) * detail.getAsDouble("shippingWeight");
        }
        return new Double(weight);
    }

    public Double calculateShippedWeight(OrderOrInvoiceDetailValue detail) throws GenericEntityException {
        double weight = 0;
        if (!detail.getIsCommentLine() && !detail.getIsMiscLine()) {
            weight = detail.getAsDouble("quantityShipped") * detail.getAsDouble("shippingWeight");
        }
        return new Double(weight);
    }

    public Double calculateBackOrderWeight(OrderOrInvoiceDetailValue detail) throws GenericEntityException {
        double weight = 0;
        if (!detail.getIsCommentLine() && !detail.getIsMiscLine()) {
            weight = detail.getAsDouble("quantityBackOrdered") * detail.getAsDouble("shippingWeight");
        }
        return new Double(weight);
    }

    public Double calculateOrderDiscount(OrderOrInvoiceDetailValue detail) throws GenericEntityException {
        double discount = 0;
        if (!detail.getIsCommentLine() && !detail.getIsMiscLine()) {
            double quantity = 0;
            double value = 0;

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
                value = quantity * detail.getAsDouble("unitPrice") * detail.getAsDouble("pricingConversion");
            }
            long timesInvoiced = 1;
            if (!detail.fromHistory() && getLong("timesInvoiced") != null) {
                timesInvoiced = getLong("timesInvoiced").longValue();
            }
            if (!getString("orderType").equals("K") || timesInvoiced != 0) {
                if (!getString("orderType").matches("[CD]") && !detail.fromHistory()) {
                    quantity = detail.getAsDouble("quantityShipped") + detail.getAsDouble("quantityBackOrdered");
                }
            }

            // History lines price from extendedPrice times the ordered quantity; open lines price
            // from the recomputed quantity.
            if (detail.fromHistory()) {
                value = quantity * detail.getAsDouble("extendedPrice") * 1.0d;
            } else {
                value = quantity * detail.getAsDouble("unitPrice") * detail.getAsDouble("pricingConversion");
            }
            double discountRate = detail.getAsDouble("discountPercent");
            // A 100 percent rate is skipped to avoid dividing by zero. Otherwise value * (1 -
            // 100/(100-rate)) is negative, and the final negation makes the discount positive.
            // Example: value 90 at 10 percent gives 10.0.
            if (discountRate != 100) {
                discount = value * (1 - (100 / (100 - discountRate)));
            }
        }
        return new Double(discount * -1);
    }

    public Double calculateShippedDiscount(OrderOrInvoiceDetailValue detail) throws GenericEntityException {
        double discount = 0;
        if (!detail.getIsCommentLine() && !detail.getIsMiscLine()) {
            double discountRate = detail.getAsDouble("discountPercent");
            if (discountRate != 100) {
                // Same formula as above, applied to the net value. Example: net 90 at 10 percent
                // gives 10.0.
                discount = detail.getLineNetValue() * (1 - (100 / (100 - discountRate)));
            }
        }
        return new Double(discount * -1);
    }

    public Double calculateOrderTaxableAmount(OrderOrInvoiceDetailValue detail) throws GenericEntityException {
        double amount = 0;
        if (!detail.getIsCommentLine()) {
            double quantity = 0;
            double value = 0;

            CustomerValue customer = getCustomer();
            if (customer == null) {
                throw new IllegalStateException("Customer is blank " + get("divisionCode") + " - " + get("orderCode"));
            }
            boolean forceNoTax = customer.getForceNonTaxable();

            // Misc lines use their charge as the value; merchandise lines are priced from
            // quantity.
            if (detail.getIsMiscLine()) {
                quantity = detail.getAsDouble("quantityShipped");

                if (detail.fromHistory()) {
                    value = detail.getAsDouble("miscChargeAmount");
                } else {
                    value = detail.getAsDouble("lineValue");
                }

                if (getIsCreditMemo()) {
                    value *= -1;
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
                }

                long timesInvoiced = 1;
                if (!detail.fromHistory() && getLong("timesInvoiced") != null) {
                    timesInvoiced = getLong("timesInvoiced").longValue();
                }
                if (!getString("orderType").equals("K") || timesInvoiced != 0) {
                    if (!getString("orderType").matches("[CD]") && !detail.fromHistory()) {
                        quantity = detail.getAsDouble("quantityShipped") + detail.getAsDouble("quantityBackOrdered");
                    }
                }

                if (detail.fromHistory()) {
                    // History lines always use quantityOrdered times extendedPrice.
                    value = detail.getAsDouble("quantityOrdered") * detail.getAsDouble("extendedPrice") * 1.0d;
                } else {
                    value = quantity * detail.getAsDouble("unitPrice") * detail.getAsDouble("pricingConversion");
                }
            }

            // Nothing is taxable when the customer forces non-taxable; comment lines also give 0.
            if (!forceNoTax) {
                if (detail.getTaxFlag().equals("F") || (detail.getTaxFlag().equals("Y") && getDefaultTaxFlag().equals("Y"))) {
                    amount = value;
                }
            }
        }
        return new Double(amount);
    }

    /**
     * Taxable due value; misc lines are not excluded here.
     */
    public Double calculateDueTaxableAmount(OrderOrInvoiceDetailValue detail) throws GenericEntityException {
        double amount = 0;
        if (!detail.getIsCommentLine()) {
            CustomerValue customer = getCustomer();
            if (customer == null) {
                throw new IllegalStateException("Customer is blank " + get("divisionCode") + " - " + get("orderCode"));
            }
            boolean forceNoTax = customer.getForceNonTaxable();
            if (!forceNoTax) {
                if (detail.getTaxFlag().equals("F") || (detail.getTaxFlag().equals("Y") && getDefaultTaxFlag().equals("Y"))) {
                    amount = detail.getLineDueValue();
                }
            }
        }
        return new Double(amount);
    }

    /**
     * Taxable share of a merchandise line's net value.
     */
    public Double calculateShippedMerchandiseTaxableAmount(OrderOrInvoiceDetailValue detail) throws GenericEntityException {
        Double amount = new Double(0);
        if (!detail.getIsCommentLine() && !detail.getIsMiscLine()) {
            CustomerValue customer = getCustomer();
            if (customer == null) {
                throw new IllegalStateException("Customer is blank " + get("divisionCode") + " - " + get("orderCode"));
            }
            boolean forceNoTax = customer.getForceNonTaxable();
            if (!forceNoTax) {
                if (detail.getTaxFlag().equals("F") || (detail.getTaxFlag().equals("Y") && getDefaultTaxFlag().equals("Y"))) {
                    amount = detail.getLineNetValue();
                }
            }
        }
        return amount;
    }

    /**
     * Non-taxable share of a merchandise line's net value; it is the full net value when the
     * customer forces non-taxable.
     */
    public Double calculateShippedMerchandiseNonTaxableAmount(OrderOrInvoiceDetailValue detail) throws GenericEntityException {
        Double amount = new Double(0);
        if (!detail.getIsCommentLine() && !detail.getIsMiscLine()) {
            CustomerValue customer = getCustomer();
            if (customer == null) {
                throw new IllegalStateException("Customer is blank " + get("divisionCode") + " - " + get("orderCode"));
            }
            boolean forceNoTax = customer.getForceNonTaxable();
            if (!forceNoTax) {
                if (!(detail.getTaxFlag().equals("F") || (detail.getTaxFlag().equals("Y") && getDefaultTaxFlag().equals("Y")))) {
                    amount = detail.getLineNetValue();
                }
            } else {
                amount = detail.getLineNetValue();
            }
        }
        return amount;
    }

    public Double calculateMerchandiseAmount(OrderOrInvoiceDetailValue detail) throws GenericEntityException {
        double amount = 0;
        double discountRate = detail.getAsDouble("discountPercent");
        if (!detail.getIsCommentLine() && !detail.getIsMiscLine()) {
            // The amount is grossed back up to the pre-discount value. A rate of 100 would divide
            // by zero, so it yields 0. Example: net 90 at 10 percent gives 100.0.
            if (discountRate != 100) {
                double oneHundred = Double.parseDouble("100");
                if (detail.fromHistory()) {
                    amount = detail.getAsDouble("quantityOrdered") * detail.getAsDouble("extendedPrice") * 1.0d;
                } else {
                    amount = detail.getLineNetValue();
                }
                if (discountRate != 0) {
                    amount = (amount * oneHundred) / (oneHundred - discountRate);
                }
            }
        }
        return new Double(amount);
    }

    /**
     * Other charges are the misc charge only, and are negated on credit memos.
     */
    public Double calculateOtherCharges(OrderOrInvoiceDetailValue detail) throws GenericEntityException {
        double amount = 0;
        if (!detail.getIsCommentLine()) {
            if (detail.getIsMiscLine()) {
                if (detail.fromHistory()) {
                    amount = detail.getAsDouble("miscChargeAmount");
                } else {
                    amount = detail.getAsDouble("lineValue");
                }
                if (getIsCreditMemo()) {
                    amount *= -1;
                }
            }
        }
        return new Double(amount);
    }

}
