/*
 * Takes an item's vendor record through the vendor screen: a refused add, an add, a change and a
 * delete, all in one browser session. Results are checked on the page and on the ItemVendor row
 * read by item and vendor code.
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
 * fm/itemvendor.jsp (Maint on ItemVendor): an item's vendor added, shown with the vendor's name and
 * the cost per each, changed and deleted; a vendor not on file is refused.
 */
public class ItemVendorScreenTest {

    private static final String URL = "/fm/itemvendor.jsp";

    private static GenericValue itemVendor(String item, String vendor) throws Exception {
        return TestSupport.delegator().findByPrimaryKey("ItemVendor", UtilMisc.toMap("itemCode", item, "vendorCode", vendor));
    }

    @Test
    public void addChangeAndDeleteItemVendor() throws Exception {
        TestSupport.delegator().create("Item", UtilMisc.toMap("itemCode", "H7IV", "description1", "Wing nut"));
        TestSupport.delegator().create("Vendor", UtilMisc.toMap("vendorCode", "H7IVV", "name", "Nut House", "phone", "555-0101"));
        TestSupport.Browser b = TestSupport.browser();
        b.post(URL, "action=new");
        // Only vendor H7IVV exists, so naming H7NOPE is refused and no row is stored.
        String page = b.post(URL, "action=save&itemCode=H7IV&vendorCode=H7NOPE&cost=10");
        assertTrue(page, page.contains("There is no vendor H7NOPE."));
        assertNull(itemVendor("H7IV", "H7NOPE"));

        page = b.post(URL, "action=save&itemCode=H7IV&vendorCode=H7IVV&vendorItem=WN-1&vendorUomCode=BX&eachVendor=4&cost=10");
        assertTrue(page, page.contains("H7IV-H7IVV added."));
        assertEquals("WN-1", itemVendor("H7IV", "H7IVV").getString("vendorItem"));

        // The query is by vendor, not by item, and row 0 is the single H7IV record for H7IVV.
        b.post(URL, "action=query&vendorCode=H7IVV");
        page = b.get(URL + "?action=select&row=0");
        assertTrue(page, page.contains("Nut House"));
        // The cost per each is cost divided by eachVendor, so 10 / 4 gives 2.5.
        assertTrue(page, page.contains("<td id=\"costEach\">2.5</td>"));
        // eachVendor is posted again with the new cost of 12, and the stored cost is then read
        // back.
        page = b.post(URL, "action=save&vendorItem=WN-2&eachVendor=4&cost=12");
        assertTrue(page, page.contains("H7IV-H7IVV saved."));
        assertEquals(12.0, itemVendor("H7IV", "H7IVV").getDouble("cost").doubleValue(), 0.001);

        b.post(URL, "action=query&vendorCode=H7IVV");
        b.get(URL + "?action=select&row=0");
        page = b.post(URL, "action=delete");
        assertTrue(page, page.contains("Deleted."));
        assertNull(itemVendor("H7IV", "H7IVV"));
    }
}
