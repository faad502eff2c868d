package com.fenvovex.ic;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.fenvovex.TestSupport;

/** Inventory valuation, jsui/jsp/ic/inventoryvaluation.jsp (icsum): stock valued at average cost. */
public class InventoryValuationScreenTest {

    private static final String URL = "/jsui/jsp/ic/inventoryvaluation.jsp";

    @Test
    public void stockValuedAtAverageCost() throws Exception {
        IcTestData.item("IV-1", "VALUED ONE", "IV1", 4, 2.5);
        IcTestData.item("IV-2", "VALUED TWO", "IV1", 10, 1.2);
        IcTestData.item("IV-3", "NONE ON HAND", "IV1", 0, 3.0);
        TestSupport.Browser b = TestSupport.browser();
        b.get(URL);
        String page = b.post(URL, "action=query&warehouseCode=IV1&costingMethod=A&sortOption=1");
        assertTrue(page, page.contains("<td>IV-1</td><td>4.0</td><td>2.5</td><td>10.0</td>"));
        assertTrue(page, page.contains("<td>IV-2</td>"));
        // a zero value is left out unless asked for
        assertFalse(page, page.contains("IV-3"));
        assertTrue(page, page.contains("<span id=\"totalValue\">22.0</span>"));
    }
}
