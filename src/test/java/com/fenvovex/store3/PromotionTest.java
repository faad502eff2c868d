/*
 * Saves a free gift promotion on the back-office promotion screen, then shops with it. The cart
 * goes to two tables at 30.00, and the promotion code is applied. The test then checks that the
 * gift order line is tied to the promotion by a RecordLink and that applying the code again adds
 * no second link. Cutting the cart to one table must remove the gift line and its SalesOrderDetail
 * row.
 */
package com.fenvovex.store3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.ofbiz.base.util.UtilMisc;
import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericValue;

import com.fenvovex.TestSupport;

/**
 * Promotions (WebPromotionFilter, WebPromotionAfterFilter, FreeGiftPromotion): a free gift applied
 * to a cart that reaches the order total, dropped when the cart falls below it.
 */
public class PromotionTest {

    @Test
    public void aFreeGiftIsAppliedAndDroppedWhenTheCartNoLongerQualifies() throws Exception {
        GenericDelegator delegator = TestSupport.delegator();
        GenericValue website = Store.website();
        Long itemId = Store.item("S3PROMO", "WALNUT TABLE", 30.00);
        Long giftId = Store.item("S3GIFT", "TABLE WAX GIFT", 5.00);
        List types = delegator.findByAnd("PromotionType", UtilMisc.toMap("javaClass", "com.fenvovex.web.promotion.FreeGiftPromotion"));
        // The promotion type must come from the initial data, and exactly one row with the
        // FreeGiftPromotion class is required.
        assertEquals("the free gift promotion type of InitData", 1, types.size());
        com.fenvovex.TestSupport.Browser b = TestSupport.browser();
        b.get("/fm/promotion.jsp?action=new");
        // numeric1 carries the gift item's id and currency1 the order total of 50 that the cart
        // must reach.
        String page = b.post("/fm/promotion.jsp", "action=save&identifier=GIFT3&description=A+free+wax+with+50.00&numeric1=" + giftId
                + "&currency1=50&promotionTypeId=" + ((GenericValue) types.get(0)).get("promotionTypeId") + "&websiteId=" + website.get("websiteId"));
        assertTrue(page, page.contains(" added."));
        Long promotionId = ((GenericValue) delegator.findByAnd("Promotion", UtilMisc.toMap("identifier", "GIFT3")).get(0)).getLong("promotionId");

        Store.Shopper shopper = new Store.Shopper();
        shopper.get("/");
        // Two tables at 30.00 make 60.00, which is above the threshold of 50.
        page = shopper.post("/addToCart", "itemId" + itemId + "=2");
        assertTrue(page, page.contains("id=\"applyPromo\""));
        page = shopper.get("/cart?applyPromo=GIFT3");
        assertTrue(page, page.contains("S3GIFT"));
        // The gift is on the cart, yet the total stays 60.0, the two tables alone.
        assertTrue(page, page.contains("Total: 60.0"));
        // The gift line is found through the RecordLink that ties a SalesOrderDetail to this
        // promotion.
        List links = delegator.findByAnd("RecordLink", UtilMisc.toMap("entityName", "SalesOrderDetail",
                "linkEntityName", "Promotion", "linkReferenceId", promotionId));
        assertEquals(1, links.size());
        List gifts = delegator.findByAnd("SalesOrderDetail", UtilMisc.toMap("salesOrderDetailId",
                ((GenericValue) links.get(0)).get("referenceId")));
        assertEquals(1, gifts.size());
        GenericValue gift = (GenericValue) gifts.get(0);
        assertEquals("S3GIFT", gift.getString("itemCode").trim());

        page = shopper.get("/cart?applyPromo=GIFT3");
        // Applying the same code a second time still leaves one link, so no second gift line is
        // made.
        assertEquals(1, delegator.findByAnd("RecordLink", UtilMisc.toMap("linkEntityName", "Promotion", "linkReferenceId", promotionId)).size());

        page = shopper.post("/updatecart", "action=updateOne&updateLine=1&item1=1");
        assertFalse(page, page.contains("S3GIFT"));
        assertTrue(page, page.contains("Total: 30.0"));
        assertTrue(delegator.findByAnd("SalesOrderDetail", UtilMisc.toMap("salesOrderDetailId", gift.get("salesOrderDetailId"))).isEmpty());
    }
}
