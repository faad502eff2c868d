package com.fenvovex.rules;

import com.fenvovex.page.store.WebOrderPage;
import com.fenvovex.web.promotion.Promotion;

import org.ofbiz.entity.GenericEntityException;

/**
 * A web store promotion. Its PromotionType names the class (javaClass) that carries out the
 * promotion; the settings (numeric1, currency1, ...) are read by that class.
 */
public class PromotionValue extends BaseValue {

    /**
     * A new instance of the promotion type's class, bound to this promotion and to the order page.
     */
    public Promotion getPromotion(WebOrderPage webOrderPage) throws GenericEntityException {
        PromotionTypeValue promotionType = (PromotionTypeValue) getRelatedOne("PromotionType");
        if (promotionType == null) {
            throw new GenericEntityException("Promotion " + getString("identifier") + " has no promotion type");
        }
        String javaClass = promotionType.getString("javaClass");
        Promotion promotion;
        try {
            promotion = (Promotion) Class.forName(javaClass.trim()).newInstance();
        } catch (Exception e) {
            throw new GenericEntityException("Cannot make promotion class " + javaClass + ": " + e);
        }
        promotion.setPromotion(this);
        promotion.setWebOrderPage(webOrderPage);
        return promotion;
    }
}
