/*
 * Seeds an item stocked in one warehouse, with item history for the same month in two consecutive
 * years, and checks that the item inquiry links to the trend page. It then posts the trend query
 * for that month and checks the warehouse row and the comparison figures.
 */
package com.fenvovex.join;

import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.junit.Test;
import org.ofbiz.base.util.UtilMisc;
import org.ofbiz.entity.GenericDelegator;

import com.fenvovex.TestSupport;
import com.fenvovex.rules.WarehouseItemValue;

/** Item trend, ic/itemtrend.jsp, reached from the item inquiry. */
public class ItemTrendTest {

    @Test
    public void monthAgainstTheSameMonthAYearEarlier() throws Exception {
        TestSupport.Browser b = TestSupport.browser();
        GenericDelegator d = TestSupport.delegator();
        d.create("Warehouse", UtilMisc.toMap("warehouseCode", "JT", "name", "TREND WAREHOUSE"));
        d.create("Item", UtilMisc.toMap("itemCode", "JNTREND", "description1", "TREND ITEM", "sellingUomCode", "EA", "status", "A"));
        // The WarehouseItem row starts from the map that getNewWhItemMap returns, and only the
        // keys, the unit, the quantity and the months of history are overridden.
        Map m = WarehouseItemValue.getNewWhItemMap();
        m.putAll(UtilMisc.toMap("itemCode", "JNTREND", "warehouseCode", "JT", "stockingUomCode", "EA",
                "quantity", new Double(10), "monthsOfHistory", new Long(24)));
        d.create("WarehouseItem", m);
        d.create("ItemHistory", UtilMisc.toMap("itemCode", "JNTREND", "warehouseCode", "JT", "year", new Long(2026),
                "month", new Long(6), "quantitySold", new Double(120), "salesAmount", new Double(1200)));
        d.create("ItemHistory", UtilMisc.toMap("itemCode", "JNTREND", "warehouseCode", "JT", "year", new Long(2025),
                "month", new Long(6), "quantitySold", new Double(100), "salesAmount", new Double(1000)));

        String inquiry = b.post("/ic/iteminquiry.jsp", "action=query&itemCode=JNTREND");
        assertTrue(inquiry, inquiry.contains("itemtrend.jsp?action=query&amp;itemCode=JNTREND"));
        // The month and year posted are those of the newer history row, so the older row becomes
        // the year-earlier comparison.
        String page = b.post("/ic/itemtrend.jsp", "action=query&itemCode=JNTREND&month=6&year=2026&reportOption=1&unitsOrSales=1");
        assertTrue(page, page.contains("<td>JT</td><td>JNTREND</td><td>TREND ITEM</td>"));
        // 120 units this year against 100 a year earlier gives a difference of 20.
        assertTrue(page, page.contains("<td>120.0</td><td>100.0</td><td>20.0</td>"));
        assertTrue(page, page.contains("<td>120,40,10</td>"));
    }
}
