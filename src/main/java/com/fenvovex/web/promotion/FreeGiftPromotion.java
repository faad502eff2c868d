/*
 * Adds one free gift line to a web order once its merchandise net reaches a set total, and records
 * a link between that line and the promotion. The promotion record holds the gift item id in
 * numeric1 and the threshold in currency1. apply runs isApplied, qualifies and available before it
 * adds the item at a 100 percent discount, recalculates the order and writes a RecordLink row.
 * available and getDetailLine later find applied promotions through those RecordLink rows, so the
 * order page must be set before qualifies, available, apply or remove is called.
 */
package com.fenvovex.web.promotion;

import com.fenvovex.rules.ItemValue;
import com.fenvovex.rules.OrderOrInvoiceDetailValue;
import com.fenvovex.rules.RecordLinkValue;
import com.fenvovex.rules.SalesOrderDetailValue;
import com.fenvovex.rules.SalesOrderHeaderValue;
import com.fenvovex.util.DatabaseUtil;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.ofbiz.entity.GenericEntityException;
import org.ofbiz.entity.condition.EntityComparisonOperator;
import org.ofbiz.entity.condition.EntityExpr;

/**
 * numeric1 - free gift item id
 * currency1 - required ord total
 */
public class FreeGiftPromotion extends Promotion {

    public ItemValue getFreeGift() {
        DatabaseUtil dbUtil = DatabaseUtil.getDatabaseUtil(getDelegator());
        // Looks up a single Item row keyed by the itemId stored in the promotion's numeric1 field.
        ItemValue item = (ItemValue) dbUtil.getJustOne("Item", "itemId", this.getPromotion().getLong("numeric1"));
        return item;
    }

    public Double getRequiredOrderTotal() {
        // Reads the threshold from currency1, the same field qualifies reads directly.
        return this.getPromotion().getDouble("currency1");
    }

    @Override
    public boolean available() throws GenericEntityException {
        List detailIds = webOrderPage.getHeader().getDetailIds();

        List conditions = new LinkedList();
        conditions.add(new EntityExpr("referenceId", EntityComparisonOperator.IN, detailIds));
        conditions.add(new EntityExpr("entityName", EntityComparisonOperator.EQUALS, "SalesOrderDetail"));
        conditions.add(new EntityExpr("linkEntityName", EntityComparisonOperator.EQUALS, "Promotion"));

        // Unlike getDetailLine, this query does not filter on linkReferenceId, so a RecordLink
        // from any line of this order to any Promotion, not just this one, makes the promotion
        // unavailable.
        List promotions = this.getDelegator().findByAnd("RecordLink", conditions);
        if (promotions.size() > 0) {
            return false;
        }
        return true;
    }

    public OrderOrInvoiceDetailValue getDetailLine(SalesOrderHeaderValue header) throws GenericEntityException {
        List conditions = new LinkedList();
        conditions.add(new EntityExpr("referenceId", EntityComparisonOperator.IN, header.getDetailIds()));
        conditions.add(new EntityExpr("entityName", EntityComparisonOperator.EQUALS, "SalesOrderDetail"));
        conditions.add(new EntityExpr("linkEntityName", EntityComparisonOperator.EQUALS, "Promotion"));
        // This extra condition limits the lookup to links that point at this promotion's own
        // promotionId.
        conditions.add(new EntityExpr("linkReferenceId", EntityComparisonOperator.EQUALS, this.getPromotion().getLong("promotionId")));

        List promos = this.getDelegator().findByAnd("RecordLink", conditions);
        if (promos.size() > 0) {
            // If several links match, only the first row returned is used, and its primary record
            // is taken as the gift line.
            RecordLinkValue recordLink = (RecordLinkValue) promos.get(0);
            return (OrderOrInvoiceDetailValue) recordLink.getPrimaryRecord();
        }

        // null tells isApplied that no line of this header is linked to this promotion.
        return null;
    }

    public boolean isApplied(SalesOrderHeaderValue header) throws GenericEntityException {
        OrderOrInvoiceDetailValue detail = getDetailLine(header);
        if (detail == null) {
            return false;
        }
        return true;
    }

    @Override
    public boolean qualifies() throws GenericEntityException {
        SalesOrderHeaderValue header = this.getWebOrderPage().getHeader();
        Double invTotal = header.getOrdMerchandiseNet();
        Double requiredTotal = this.getPromotion().getDouble("currency1");
        // An order exactly at the threshold qualifies: net 50.00 against currency1 50.00 passes,
        // and 49.99 fails. Both Doubles are unboxed here, so a null in either one throws
        // NullPointerException.
        if (invTotal < requiredTotal) {
            return false;
        }
        return true;
    }

    @Override
    public boolean remove(SalesOrderDetailValue detail) throws GenericEntityException {
        DatabaseUtil.getDatabaseUtil(getDelegator());
        // Removes the order line by its line number, converted to a string; the RecordLink row for
        // that line is left as it is.
        webOrderPage.removeLineByLineNumber(detail.getLong("lineNumber").toString());
        return true;
    }

    @Override
    public boolean apply() throws GenericEntityException {
        SalesOrderHeaderValue header = this.getWebOrderPage().getHeader();

        // check if the gift has already been applied.
        if (isApplied(header) || !qualifies() || !available()) {
            // Returning here leaves the order unchanged when the gift is already linked, the total
            // is too low, or another promotion is already linked.
            return false;
        }

        // now add the gift, and link it
        SalesOrderDetailValue detail = this.getWebOrderPage().addItemToCart(
                this.getPromotion().getLong("numeric1"), new Double(1), true);

        // The gift is added with quantity 1 and then given a 100 percent discount. Its price is
        // recalculated and the row saved before the order figures are recomputed, so the totals
        // include the free line at its discounted price.
        detail.set("discountPercent", new Double(100));
        detail.getCalculatePrice();
        detail.doUpdate();

        // update order
        webOrderPage.calculateFigures();

        Map m = new HashMap();
        // These five fields are exactly the ones available and getDetailLine query on. Without
        // this row, isApplied would stay false and a later apply would add the gift a second time.
        m.put("recordLinkId", this.getDelegator().getNextSeqIdLong("RecordLink"));
        m.put("entityName", "SalesOrderDetail");
        m.put("referenceId", detail.get("salesOrderDetailId"));
        m.put("linkEntityName", "Promotion");
        m.put("linkReferenceId", this.getPromotion().getLong("promotionId"));
        RecordLinkValue recordLink = (RecordLinkValue) this.getDelegator().create("RecordLink", m);

        return true;
    }
}
