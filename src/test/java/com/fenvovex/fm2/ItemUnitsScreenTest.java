/*
 * Drives the item unit screen through a refused add, an add, a refused change, an accepted change
 * and a delete. Each step is checked on the page, and stored values are checked on the ItemUnit
 * row read by item and unit code.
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
 * fm/itemunits.jsp (Maint on ItemUnit): a unit of an item added and its price changed; a unit of an
 * item not on file is refused, and a unit that nothing refers to is deleted (its item is its parent,
 * not a dependent row).
 */
public class ItemUnitsScreenTest {

    private static final String URL = "/fm/itemunits.jsp";

    private static GenericValue unit(String item, String unit) throws Exception {
        return TestSupport.delegator().findByPrimaryKey("ItemUnit", UtilMisc.toMap("itemCode", item, "unitCode", unit));
    }

    @Test
    public void addChangeAndDeleteUnit() throws Exception {
        TestSupport.delegator().create("Item", UtilMisc.toMap("itemCode", "H7ITEM", "description1", "Hex bolt"));
        TestSupport.Browser b = TestSupport.browser();
        b.post(URL, "action=new");
        // No H7NONE item exists, so the add is refused and no row is written under that key.
        String page = b.post(URL, "action=save&itemCode=H7NONE&unitCode=BX&quantity=12&unitPrice=5");
        assertTrue(page, page.contains("There is no item H7NONE."));
        assertNull(unit("H7NONE", "BX"));

        page = b.post(URL, "action=save&itemCode=H7ITEM&unitCode=BX&baseUnitCode=EA&quantity=12&unitPrice=5");
        assertTrue(page, page.contains("H7ITEM-BX added."));
        assertEquals(12.0, unit("H7ITEM", "BX").getDouble("quantity").doubleValue(), 0.001);

        b.post(URL, "action=query&itemCode=H7ITEM");
        page = b.get(URL + "?action=select&row=0");
        // After select, the page shows the item's description, read from the Item row created
        // above.
        assertTrue(page, page.contains("Hex bolt"));
        // A negative unit price is refused, with the field named on the page. The next save, with
        // 4.5, checks that the stored price changed.
        page = b.post(URL, "action=save&baseUnitCode=EA&quantity=12&unitPrice=-1");
        assertTrue(page, page.contains("unitPrice"));
        page = b.post(URL, "action=save&baseUnitCode=EA&quantity=12&unitPrice=4.5");
        assertTrue(page, page.contains("H7ITEM-BX saved."));
        assertEquals(4.5, unit("H7ITEM", "BX").getDouble("unitPrice").doubleValue(), 0.001);

        b.post(URL, "action=query&itemCode=H7ITEM");
        b.get(URL + "?action=select&row=0");
        // The delete succeeds even though the Item H7ITEM still exists.
        page = b.post(URL, "action=delete");
        assertTrue(page, page.contains("Deleted."));
        assertNull(unit("H7ITEM", "BX"));
    }
}
