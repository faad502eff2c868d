/*
 * Checks the stock status report screen for warehouse SS1, where two items are given a minimum
 * balance of 5. Option 1 lists every item and option 2 only those below their minimum, each with a
 * quantity total, and the PDF report follows the last query.
 */
package com.fenvovex.ic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.ofbiz.base.util.UtilMisc;
import org.ofbiz.entity.GenericValue;

import com.fenvovex.TestSupport;

/** Stock status report, ic/stockstatusreport.jsp (ic6010): all items, then only those below minimum, and the report. */
public class StockStatusReportScreenTest {

    private static final String URL = "/ic/stockstatusreport.jsp";

    private static void minimum(String itemCode, double minimum) throws Exception {
        // The minimum is written onto the existing SS1 warehouse row, so the item must already be
        // stocked there.
        GenericValue wi = IcTestData.delegator().findByPrimaryKey("WarehouseItem", UtilMisc.toMap("itemCode", itemCode,
                "warehouseCode", "SS1"));
        wi.set("minimumBalance", new Double(minimum));
        wi.store();
    }

    @Test
    public void allItemsThenBelowMinimumWithReport() throws Exception {
        IcTestData.item("SS-1", "LOW ITEM", "SS1", 3, 1.0);
        IcTestData.item("SS-2", "FULL ITEM", "SS1", 10, 1.0);
        minimum("SS-1", 5);
        minimum("SS-2", 5);
        TestSupport.Browser b = TestSupport.browser();
        b.get(URL);
        String page = b.post(URL, "action=query&warehouseCode=SS1&reportOption=1");
        assertTrue(page, page.contains("<td>SS-1</td>") && page.contains("<td>SS-2</td>"));
        // With every item listed, the total is 3 + 10 = 13.
        assertTrue(page, page.contains("<span id=\"totalQuantity\">13.0</span>"));

        page = b.post(URL, "action=query&warehouseCode=SS1&reportOption=2");
        assertTrue(page, page.contains("<td>SS-1</td>"));
        // SS-1 with 3 is below 5 and SS-2 with 10 is not, so only SS-1 remains and the total drops
        // to 3.0.
        assertFalse(page, page.contains("SS-2"));
        assertTrue(page, page.contains("<span id=\"totalQuantity\">3.0</span>"));
        assertTrue(page, page.contains("/rpt/stockStatus.pdf"));
        assertTrue(b.get("/rpt/stockStatus.pdf").startsWith("%PDF"));
        assertEquals(200, b.status);
    }
}
