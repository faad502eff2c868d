/*
 * Checks the inventory valuation screen in its detail and warehouse-summary forms, with the
 * average and FIFO methods and with class sorting. Items are seeded with a quantity and average
 * cost through IcTestData. FIFO tests add LotFifo layers through layer, and the summary test
 * rewrites the standard and last cost on the WarehouseItem. Each query's rows and totals are
 * asserted in the page, and a report the query leaves at /rpt is fetched with the same browser.
 */
package com.fenvovex.ic;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.ofbiz.base.util.UtilMisc;
import org.ofbiz.entity.GenericValue;

import com.fenvovex.TestSupport;
import com.fenvovex.rules.CompanyInfo;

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
        // With the average method each line shows quantity, cost and their product: 4 at 2.5 gives
        // 10.0, and IV-2's 10 at 1.2 adds 12.0, for the total of 22.0.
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
        // The standard and last cost are changed on the stored row so that the summary's three
        // cost columns differ from one another.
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

    private static void layer(String warehouseCode, String itemCode, double quantity, double cost) throws Exception {
        // Each layer gets a fresh lot number from CompanyInfo and a remaining quantity equal to
        // its original quantity, so nothing has yet been drawn from it.
        IcTestData.delegator().create("LotFifo", UtilMisc.toMap("lotNumber",
                CompanyInfo.getCompanyInfo(IcTestData.delegator()).getLotNumber(), "itemCode", itemCode,
                "warehouseCode", warehouseCode, "quantity", new Double(quantity), "quantityOriginal", new Double(quantity),
                "unitCost", new Double(cost)));
    }

    @Test
    public void stockValuedByFifoLayersOfTheReceipts() throws Exception {
        // the layers that receipts make in a FIFO company: A 10 at 2.00 and 30 at 4.00, B 8 at 3.00
        IcTestData.item("IVF-A", "LAYERED A", "IVF", 40, 3.5);
        IcTestData.item("IVF-B", "LAYERED B", "IVF", 8, 3.0);
        layer("IVF", "IVF-A", 10, 2.00);
        layer("IVF", "IVF-A", 30, 4.00);
        layer("IVF", "IVF-B", 8, 3.00);
        TestSupport.Browser b = TestSupport.browser();
        b.get(URL);
        String page = b.post(URL, "action=query&warehouseCode=IVF&costingMethod=F&sortOption=1");
        // The FIFO total is the sum over the layers: 10 x 2.00 + 30 x 4.00 + 8 x 3.00 = 20 + 120 +
        // 24 = 164.0.
        assertTrue(page, page.contains("<span id=\"totalValue\">164.0</span>"));
    }

    @Test
    public void sortByClassPrintsTheClassLayout() throws Exception {
        IcTestData.item("IVC-1", "CLASS SORTED", "IVC", 2, 1.5);
        TestSupport.Browser b = TestSupport.browser();
        String page = b.post(URL, "action=query&warehouseCode=IVC&costingMethod=A&sortOption=5");
        assertTrue(page, page.contains("<td>IVC-1</td>"));
        // Sort option 5 is checked through the layout name in the HTML report, not through the
        // page.
        assertTrue(b.get("/rpt/inventoryValuation.html").contains("inventoryValuationReportMerch"));
    }

    @Test
    public void fifoLayersSummedOneLineAnItemAndByWarehouse() throws Exception {
        IcTestData.item("IVL-A", "LAYERED SUM", "IVL", 12, 3.0);
        layer("IVL", "IVL-A", 4, 2.00);
        layer("IVL", "IVL-A", 8, 7.00);
        TestSupport.Browser b = TestSupport.browser();
        String page = b.post(URL, "action=query&warehouseCode=IVL&costingMethod=F&sortOption=1&reportOption=S");
        // reportOption=S folds the two layers into one line per item: 12 units, an empty unit-cost
        // cell, and 4 x 2.00 + 8 x 7.00 = 64.0.
        assertTrue(page, page.contains("<td>IVL-A</td><td>12.0</td><td></td><td>64.0</td>"));
        page = b.post(URL, "action=query&warehouseCode=IVL&costingMethod=F&summary=W");
        assertTrue(page, page.contains("<td>IVL</td><td>WAREHOUSE IVL</td><td>64.0</td><td>100.0</td>"));
        // The warehouse summary gives the same 64.0 on the IVL row and as the total layer cost.
        assertTrue(page, page.contains("<span id=\"totalLayerCost\">64.0</span>"));
    }
}
