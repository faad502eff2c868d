/*
 * Walks one physical inventory run through the screen. It creates a selection of two items, prints
 * the count sheet and is refused an update while counts are missing. It then saves counts, adds an
 * addendum count, reconciles and updates with deleteAfter. PI-1 is counted 9 against 10 on hand,
 * so only its quantity, one stock history row and the deleted counts are checked afterwards. PI-2
 * is counted exactly and must stay untouched.
 */
package com.fenvovex.ic2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.ofbiz.base.util.UtilMisc;
import org.ofbiz.entity.GenericValue;

import com.fenvovex.TestSupport;

/** Physical inventory, jsui/jsp/ic/pi/physicalinventory.jsp: selection, count sheet, counts, reconciliation, update. */
public class PhysicalInventoryScreenTest {

    private static final String URL = "/jsui/jsp/ic/pi/physicalinventory.jsp";

    @Test
    public void countsArePostedToTheWarehouseItemsAndStockHistory() throws Exception {
        Ic2TestData.item("PI-1", "PI1", 10, 3.0);
        Ic2TestData.item("PI-2", "PI1", 5, 2.0);
        TestSupport.Browser b = TestSupport.browser();
        // The warehouse is sent in lower case, yet the run is found under PI1 below.
        String page = b.post(URL, "action=create&warehouseCode=pi1&runDescription=YEAR+END&sortOption=2");
        assertTrue(page, page.contains("created with 2 items"));
        GenericValue log = (GenericValue) Ic2TestData.delegator().findByAnd("PhysicalInvLog",
                UtilMisc.toMap("warehouseCode", "PI1")).get(0);
        // Every later action names the run by these two ids.
        String run = "runId=" + log.get("runId") + "&selectionId=" + log.get("selectionId");

        page = b.post(URL, "action=printCount&" + run);
        assertTrue(page, page.contains("/rpt/physicalInventory.pdf"));
        assertTrue(b.get("/rpt/physicalInventory.pdf").startsWith("%PDF"));

        // An update before all items are counted is rejected.
        page = b.post(URL, "action=update&" + run);
        assertTrue(page, page.contains("is not fully counted"));

        // The end results show count_1 belongs to PI-1 (7) and count_2 to PI-2 (5, matching on
        // hand).
        page = b.post(URL, "action=saveCounts&" + run + "&count_1=7&count_2=5");
        assertTrue(page, page.contains("2 counts saved, the selection is fully counted."));
        // The addendum adds to PI-1's count: 7 + 2 = 9.
        page = b.post(URL, "action=addendum&" + run + "&itemCode=PI-1&location=B2&count=2");
        assertTrue(page, page.contains("Addendum count 2.0 of item PI-1 at B2 saved."));

        // The totals show 9 counted, a difference of -1 and a value of -1 * 3.0 = -3.0. With
        // excludeZero=Y, PI-2 has no difference and is left out.
        page = b.post(URL, "action=reconcile&reconOption=1&excludeZero=Y&" + run);
        assertTrue(page, page.contains("<td>Totals</td><td></td><td></td><td>9.0</td><td>-1.0</td><td>-3.0</td><td>10.0</td>"));
        assertTrue(page, !page.contains("<td>PI-2</td>"));

        // The update runs with default division PID, and the old division is put back afterwards.
        Ic2TestData.withDefaultDivision("PID", () -> {
            String p = b.post(URL, "action=update&fiscalYear=2026&fiscalPeriod=12&deleteAfter=Y&" + run);
            assertTrue(p, p.contains("updated: 1 items changed. The run is deleted."));
            assertTrue(p, p.contains("/rpt/physicalInventory.pdf"));
        });
        assertEquals(9.0, Ic2TestData.quantity("PI-1", "PI1"), 0.001);
        assertEquals(5.0, Ic2TestData.quantity("PI-2", "PI1"), 0.001);
        // The single history row is of type H and carries the -1 quantity and -3.0 value change.
        List history = Ic2TestData.delegator().findByAnd("StockHistory", UtilMisc.toMap("itemCode", "PI-1", "warehouseCode", "PI1"));
        assertEquals(1, history.size());
        GenericValue h = (GenericValue) history.get(0);
        assertEquals("H", h.getString("transactionType"));
        assertEquals(-1.0, h.getDouble("quantity").doubleValue(), 0.001);
        assertEquals(-3.0, h.getDouble("changeInInventoryValue").doubleValue(), 0.001);
        assertEquals(0, Ic2TestData.delegator().findByAnd("StockHistory", UtilMisc.toMap("itemCode", "PI-2")).size());
        // deleteAfter=Y removed all counts of the run.
        assertEquals(0, Ic2TestData.delegator().findByAnd("PhysicalInvCount", UtilMisc.toMap("warehouseCode", "PI1")).size());
    }
}
