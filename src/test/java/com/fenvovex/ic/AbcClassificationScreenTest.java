/*
 * Gives four items a year-to-date cost in warehouse AB1 and runs the classification with update=Y.
 * It checks each item's rank, running share and class on the page, and the abcClassification
 * stored on the warehouse item.
 */
package com.fenvovex.ic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.ofbiz.base.util.UtilMisc;
import org.ofbiz.entity.GenericValue;

import com.fenvovex.TestSupport;

/** ABC classification, ic/abcclassification.jsp (ic3020): items ranked by cost of goods sold and classed. */
public class AbcClassificationScreenTest {

    private static final String URL = "/ic/abcclassification.jsp";

    /**
     * Creates the item with quantity 1 at cost 1.0, then writes yearToDateCost straight onto its
     * warehouse row. That cost is the one the classification ranks by.
     */
    private static void cogs(String itemCode, double cost) throws Exception {
        IcTestData.item(itemCode, "ABC " + itemCode, "AB1", 1, 1.0);
        GenericValue wi = IcTestData.delegator().findByPrimaryKey("WarehouseItem", UtilMisc.toMap("itemCode", itemCode,
                "warehouseCode", "AB1"));
        wi.set("yearToDateCost", new Double(cost));
        wi.store();
    }

    @Test
    public void rankedClassedAndStored() throws Exception {
        // The items are created out of order, so the ranking must sort them: AB-A 700, AB-B 200,
        // AB-C 100 and AB-D 0, for a total of 1000.
        cogs("AB-C", 100);
        cogs("AB-A", 700);
        cogs("AB-D", 0);
        cogs("AB-B", 200);
        TestSupport.Browser b = TestSupport.browser();
        b.get(URL);
        String page = b.post(URL, "action=classify&warehouseCode=AB1&update=Y");
        assertTrue(page, page.contains("4 items classified."));
        // running shares 70, 90 and 100 percent; each class at most one past the one before; no cost: D
        assertTrue(page, page.contains("<td>1</td><td>AB-A</td>"));
        // 700 / 1000 gives 70.0, then (700 + 200) / 1000 gives 90.0, and all four reach 100.0.
        // These map to classes 01, 02 and 03.
        assertTrue(page, page.contains("<td>70.0</td><td></td><td>01</td>"));
        assertTrue(page, page.contains("<td>90.0</td><td></td><td>02</td>"));
        assertTrue(page, page.contains("<td>100.0</td><td></td><td>03</td>"));
        // The item with no cost is ranked 999999 instead of being given a running position.
        assertTrue(page, page.contains("<td>999999</td><td>AB-D</td>"));
        assertEquals("D", IcTestData.delegator().findByPrimaryKey("WarehouseItem", UtilMisc.toMap("itemCode", "AB-D",
                "warehouseCode", "AB1")).getString("abcClassification"));
        // AB-B's class 02 is stored as well as shown, because update=Y was sent.
        assertEquals("02", IcTestData.delegator().findByPrimaryKey("WarehouseItem", UtilMisc.toMap("itemCode", "AB-B",
                "warehouseCode", "AB1")).getString("abcClassification"));
    }
}
