/*
 * Seeds a warehouse, an item and the WarehouseItem row joining them, then adds a serial number for
 * that pair through the maintenance screen. It changes the serial number's on-hand quantity and
 * location by query, select and save. It also checks that a serial number for warehouse NOWH,
 * where the item has no WarehouseItem row, is refused. Last, the serial/lot inquiry lists the
 * item's serial numbers with on-hand stock, expecting the one row with its changed location.
 */
package com.fenvovex.ep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.ofbiz.base.util.UtilMisc;
import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericValue;

import com.fenvovex.TestSupport;

/**
 * jsui/jsp/ic/whssermaintenance.jsp (sermnt, Maint on WarehouseSerialNumber) and
 * jsui/jsp/fm/seriallotinv.jsp (ic6070): a serial number added to a warehouse item and changed,
 * one for an item not in the warehouse refused, and the serial numbers listed with their
 * on-hand quantity.
 */
public class WarehouseSerialScreenTest {

    private static final String URL = "/jsui/jsp/ic/whssermaintenance.jsp";

    @Test
    public void serialNumberMaintainedAndListed() throws Exception {
        GenericDelegator d = TestSupport.delegator();
        d.create("Warehouse", UtilMisc.toMap("warehouseCode", "EPW", "name", "Serial warehouse"));
        d.create("Item", UtilMisc.toMap("itemCode", "EPSER1", "description1", "Serial item", "sellingUomCode", "EA", "status", "A"));
        // This WarehouseItem row is what lets SN-001 be added under EPW; NOWH has none, which the
        // later refusal depends on.
        d.create("WarehouseItem", UtilMisc.toMap("itemCode", "EPSER1", "warehouseCode", "EPW", "stockingUomCode", "EA"));
        TestSupport.Browser b = TestSupport.browser();
        b.post(URL, "action=new");
        String page = b.post(URL, "action=save&itemCode=EPSER1&warehouseCode=EPW&serialNumber=SN-001&receivedQuantity=5&onHandQuantity=5&receivedDate=05/01/2030&location=A1");
        // The added key is shown joined by hyphens as item, warehouse and serial number:
        // EPSER1-EPW-SN-001.
        assertTrue(page, page.contains("EPSER1-EPW-SN-001 added."));

        b.post(URL, "action=query&itemCode=EPSER1");
        b.get(URL + "?action=select&row=0");
        // The save sends no key fields and changes the row selected above: on hand goes from 5 to
        // 3 and location from A1 to B2.
        page = b.post(URL, "action=save&receivedQuantity=5&onHandQuantity=3&receivedDate=05/01/2030&location=B2");
        assertTrue(page, page.contains("saved."));
        GenericValue sn = d.findByPrimaryKey("WarehouseSerialNumber", UtilMisc.toMap("itemCode", "EPSER1", "warehouseCode", "EPW", "serialNumber", "SN-001"));
        assertEquals(3.0, sn.getDouble("onHandQuantity").doubleValue(), 0.001);
        assertEquals("B2", sn.getString("location"));

        b.post(URL, "action=new");
        page = b.post(URL, "action=save&itemCode=EPSER1&warehouseCode=NOWH&serialNumber=SN-002");
        assertTrue(page, page.contains("The item is not in this warehouse."));
        // The refusal must also leave no WarehouseSerialNumber row under the NOWH key.
        assertNull(d.findByPrimaryKey("WarehouseSerialNumber", UtilMisc.toMap("itemCode", "EPSER1", "warehouseCode", "NOWH", "serialNumber", "SN-002")));

        // With onHandOnly=Y, SN-001 is listed because it still has 3 on hand, so the count line
        // reads 1.
        page = b.post("/jsui/jsp/fm/seriallotinv.jsp", "action=query&itemCode=EPSER1&onHandOnly=Y");
        assertTrue(page, page.contains("1 serial/lot numbers."));
        // The row shows the location B2 from the change, not the A1 it was added with.
        assertTrue(page, page.contains("<td>SN-001</td><td>B2</td>"));
    }
}
