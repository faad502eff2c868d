/*
 * Checks the item supplier inquiry screen, which lists an item's vendors or a vendor's items,
 * against rows seeded through PoTestData. Each test opens its own browser session, posts query
 * forms and reads the returned HTML.
 */
package com.fenvovex.po;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.fenvovex.TestSupport;

/** Item supplier inquiry, po/itemsupplierinquiry.jsp (sbc680). */
public class ItemSupplierInquiryTest {

    private static final String URL = "/po/itemsupplierinquiry.jsp";

    @Test
    public void vendorsOfAnItemInCostOrder() throws Exception {
        PoTestData.vendor("SUP1", "FIRST SUPPLY");
        PoTestData.vendor("SUP2", "SECOND SUPPLY");
        // Creates warehouse 1 and the item's stock record there; without that record the inquiry
        // refuses the item, as the second test shows.
        PoTestData.item("ISI-1", "SUPPLIED WIDGET", "1");
        PoTestData.itemVendor("ISI-1", "SUP1", 9.5, "2026-01-05", 10);
        PoTestData.itemVendor("ISI-1", "SUP2", 4.25, "2026-03-05", 20);

        TestSupport.Browser b = TestSupport.browser();
        b.get(URL);
        // The code is posted in lower case, yet the page must show ISI-1, so the lookup has to
        // match regardless of case.
        String page = b.post(URL, "action=query&mainOption=1&code=isi-1&warehouseCode=1&sortOption=3");
        assertTrue(page, page.contains("ISI-1 SUPPLIED WIDGET"));
        int sup2 = page.indexOf("<td>SUP2</td>"), sup1 = page.indexOf("<td>SUP1</td>");
        // SUP2, at cost 4.25, must come before SUP1 at 9.5. The greater-than-zero check also fails
        // when SUP2 is missing, since indexOf then gives -1.
        assertTrue(page, sup2 > 0 && sup1 > sup2);
        assertTrue(page, page.contains("2 records."));

        // Option 2 turns the query around, from a vendor code to the items it supplies.
        page = b.post(URL, "action=query&mainOption=2&code=SUP2&sortOption=1");
        assertTrue(page, page.contains("SUP2 SECOND SUPPLY") && page.contains("<td>ISI-1</td>"));
    }

    @Test
    public void itemNotInWarehouseIsReported() throws Exception {
        TestSupport.Browser b = TestSupport.browser();
        String page = b.post(URL, "action=query&mainOption=1&code=NOSUCH&warehouseCode=1");
        assertTrue(page, page.contains("Item NOSUCH is not in warehouse 1."));
        assertFalse(page, page.contains("id=\"results\""));
    }
}
