/*
 * Creates an item and a warehouse, then reaches the warehouse item page from the item master's
 * selected row and adds the item to the warehouse. It saves the stocking unit, bin and balances
 * twice: first with a unit that is not in the units master, then with a valid one.
 */
package com.fenvovex.join;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.ofbiz.base.util.UtilMisc;
import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericValue;

import com.fenvovex.TestSupport;

/** Warehouse items of an item, fm/warehouseitem.jsp, reached from the item master. */
public class WarehouseItemTest {

    @Test
    public void itemAddedToAWarehouseAndItsBinAndMinimumChanged() throws Exception {
        TestSupport.Browser b = TestSupport.browser();
        GenericDelegator d = TestSupport.delegator();
        // Unit EA is added only when it is missing, since it may already be in the shared database
        // and the save below checks units against this master.
        if (d.findByPrimaryKey("Units", UtilMisc.toMap("unitCode", "EA")) == null) {
            d.create("Units", UtilMisc.toMap("unitCode", "EA", "description", "EACH"));
        }
        d.create("Warehouse", UtilMisc.toMap("warehouseCode", "JW", "name", "JOIN WAREHOUSE"));
        d.create("Item", UtilMisc.toMap("itemCode", "JNWHITEM", "description1", "WAREHOUSE ITEM", "sellingUomCode", "EA", "status", "A"));

        b.post("/fm/item.jsp", "action=query&itemCode=JNWHITEM");
        String page = b.post("/fm/item.jsp", "action=select&row=0");
        assertTrue(page, page.contains("warehouseitem.jsp?itemCode=JNWHITEM"));
        // This GET opens the page for the item before the add and save actions, neither of which
        // posts an item code.
        b.get("/fm/warehouseitem.jsp?itemCode=JNWHITEM");
        page = b.post("/fm/warehouseitem.jsp", "action=add&warehouseCode=JW");
        assertTrue(page, page.contains("Item JNWHITEM added to warehouse JW."));
        assertNotNull(d.findByPrimaryKey("WarehouseItem", UtilMisc.toMap("itemCode", "JNWHITEM", "warehouseCode", "JW")));

        page = b.post("/fm/warehouseitem.jsp", "action=save&stockingUomCode=NOPE&binLocation=B-7&minimumBalance=5");
        assertTrue(page, page.contains("Stocking unit NOPE is not in the units master."));
        // The unit posted in lowercase as ea is stored as EA, and maximumBalance is sent only on
        // this second save.
        page = b.post("/fm/warehouseitem.jsp", "action=save&stockingUomCode=ea&binLocation=B-7&minimumBalance=5&maximumBalance=20");
        assertTrue(page, page.contains("Warehouse JW saved."));
        GenericValue wi = d.findByPrimaryKey("WarehouseItem", UtilMisc.toMap("itemCode", "JNWHITEM", "warehouseCode", "JW"));
        assertEquals("B-7", wi.getString("binLocation"));
        assertEquals("EA", wi.getString("stockingUomCode"));
        assertEquals(5.0, wi.getDouble("minimumBalance").doubleValue(), 0.001);
        assertEquals(20.0, wi.getDouble("maximumBalance").doubleValue(), 0.001);
    }
}
