/*
 * Exercises the item price screen, keyed by item and price class: a refused add, an add, a change
 * and a delete, then the delete of a price written straight to the store. The page checks cover
 * the error text, the group text shown and the computed discount. The stored row is read by its
 * item and price class key.
 */
package com.fenvovex.fm2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.ofbiz.base.util.UtilMisc;
import org.ofbiz.entity.GenericValue;

import com.fenvovex.TestSupport;

/**
 * fm/itemprice.jsp (Maint on ItemPrice): a price-group price added, changed and deleted; a cost-plus
 * flag ItemPriceValue does not know is refused, and the price of an item on file that nothing refers to
 * is deleted.
 */
public class ItemPriceScreenTest {

    private static final String URL = "/fm/itemprice.jsp";

    private static GenericValue price(String item, String priceClass) throws Exception {
        return TestSupport.delegator().findByPrimaryKey("ItemPrice", UtilMisc.toMap("itemCode", item, "priceClassCode", priceClass));
    }

    @Test
    public void addChangeAndDeletePrices() throws Exception {
        TestSupport.Browser b = TestSupport.browser();
        b.post(URL, "action=new");
        // No Item row is created for H7GRP, yet the second save adds a price for it. So only
        // costPlusFlag X causes this refusal.
        String page = b.post(URL, "action=save&itemCode=H7GRP&priceClassCode=1&unitPrice=9.5&costPlusFlag=X");
        assertTrue(page, page.contains("Cost plus is not valid: X"));
        assertNull(price("H7GRP", "1"));
        page = b.post(URL, "action=save&itemCode=H7GRP&priceClassCode=1&unitPrice=9.5&dynamicStatic=S&costPlusFlag=N&markupFlag=F&discount=2");
        assertTrue(page, page.contains("H7GRP-1 added."));

        b.post(URL, "action=query&itemCode=H7GRP");
        page = b.get(URL + "?action=select&row=0");
        assertTrue(page, page.contains("ASSUME PRICE GROUP"));
        // The discount cell must show 2.0 for the discount of 2 saved with markupFlag F.
        assertTrue(page, page.contains("<td id=\"discountCalc\">2.0</td>"));
        // The save repeats every flag and the discount along with the new unit price, not only the
        // changed field.
        page = b.post(URL, "action=save&unitPrice=10.25&dynamicStatic=S&costPlusFlag=N&markupFlag=F&discount=2");
        assertTrue(page, page.contains("H7GRP-1 saved."));
        assertEquals(10.25, price("H7GRP", "1").getDouble("unitPrice").doubleValue(), 0.0001);
        b.post(URL, "action=query&itemCode=H7GRP");
        b.get(URL + "?action=select&row=0");
        page = b.post(URL, "action=delete");
        assertTrue(page, page.contains("Deleted."));
        assertNull(price("H7GRP", "1"));

        // This price belongs to an Item that is on file, and the delete must still go through
        // because nothing refers to the price itself.
        TestSupport.delegator().create("Item", UtilMisc.toMap("itemCode", "H7PI", "description1", "Lag screw"));
        TestSupport.delegator().create("ItemPrice", UtilMisc.toMap("itemCode", "H7PI", "priceClassCode", "1", "unitPrice", Double.valueOf(1)));
        b.post(URL, "action=query&itemCode=H7PI");
        b.get(URL + "?action=select&row=0");
        page = b.post(URL, "action=delete");
        assertTrue(page, page.contains("Deleted."));
        assertNull(price("H7PI", "1"));
    }
}
