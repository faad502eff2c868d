/*
 * Base for promotions that are each bound to one promotion record and one web order page.
 * Subclasses decide whether the order qualifies, whether the promotion is available, and how it is
 * applied to or removed from the order. The record and the page are set through the constructor or
 * the setters, and database access goes through the delegator taken from the record.
 */
package com.fenvovex.web.promotion;

import com.fenvovex.page.store.WebOrderPage;
import com.fenvovex.rules.PromotionTypeValue;
import com.fenvovex.rules.PromotionValue;
import com.fenvovex.rules.SalesOrderDetailValue;

import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericEntityException;

public abstract class Promotion {

    PromotionValue promotion;
    WebOrderPage webOrderPage;

    public Promotion() {
    }

    public void setWebOrderPage(WebOrderPage webOrderPage) {
        this.webOrderPage = webOrderPage;
    }

    public WebOrderPage getWebOrderPage() {
        return webOrderPage;
    }

    public Promotion(PromotionValue promotion) {
        this.promotion = promotion;
    }

    public PromotionValue getPromotion() {
        return promotion;
    }

    public void setPromotion(PromotionValue promotion) {
        this.promotion = promotion;
    }

    public String getIdentifier() {
        return promotion.getString("identifier");
    }

    public PromotionTypeValue getPromotionType() throws GenericEntityException {
        // Follows the record's PromotionType relation and casts the single related row it returns.
        return (PromotionTypeValue) promotion.getRelatedOne("PromotionType");
    }

    public GenericDelegator getDelegator() {
        // Returns null when no record is set, so the record must be assigned before a subclass
        // does any database work.
        if (promotion != null) {
            return promotion.getDelegator();
        }
        return null;
    }

    public abstract boolean qualifies() throws GenericEntityException;

    public abstract boolean apply() throws GenericEntityException;

    public abstract boolean available() throws GenericEntityException;
    
    public abstract boolean remove(SalesOrderDetailValue detail) throws GenericEntityException;
}
