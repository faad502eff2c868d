package com.fenvovex.ic;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.ofbiz.base.util.UtilMisc;
import org.ofbiz.entity.GenericValue;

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

    @Test
    public void summaryByWarehouseAtEachCost() throws Exception {
        IcTestData.item("IVS-1", "SUMMED ONE", "IV2", 4, 2.5);
        IcTestData.item("IVS-2", "SUMMED TWO", "IV2", 10, 1.2);
        GenericValue wi = IcTestData.delegator().findByPrimaryKey("WarehouseItem", UtilMisc.toMap("itemCode", "IVS-1", "warehouseCode", "IV2"));
        wi.set("standardCost", new Double(3));
        wi.set("lastCost", new Double(2));
        wi.store();
        TestSupport.Browser b = TestSupport.browser();
        b.get(URL);
        String page = b.post(URL, "action=query&warehouseCode=IV2&summary=W");
        // standard 4 * 3 + 10 * 1.2, last 4 * 2 + 12, average 4 * 2.5 + 12, two items
        assertTrue(page, page.contains("<td>IV2</td><td>24.0</td><td>20.0</td><td>22.0</td><td>2</td>"));
        assertTrue(b.get("/rpt/inventoryValuation.pdf").startsWith("%PDF"));
    }
}
