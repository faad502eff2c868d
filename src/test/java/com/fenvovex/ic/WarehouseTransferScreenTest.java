/*
 * Checks the warehouse transfer screen. A quantity moved between two warehouses lowers one side,
 * raises the other and leaves a register row for each side. A transfer to a warehouse not on file
 * is refused without moving stock.
 */
package com.fenvovex.ic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.fenvovex.TestSupport;

/** Warehouse transfer, ic/warehousetransfer.jsp (ic1020): stock moved through the transferStock service. */
public class WarehouseTransferScreenTest {

    private static final String URL = "/ic/warehousetransfer.jsp";

    @Test
    public void stockMovedToAnotherWarehouse() throws Exception {
        IcTestData.item("WT-1", "TRANSFER ITEM", "WT1", 10, 3.0);
        // WT2 is only created as a warehouse here; it ends with the 4 moved.
        IcTestData.warehouse("WT2");
        TestSupport.Browser b = TestSupport.browser();
        b.get(URL);
        // The lower-case item code is echoed in upper case in the result message.
        String page = b.post(URL, "action=transfer&itemCode=wt-1&fromWarehouseCode=WT1&toWarehouseCode=WT2&quantity=4&reference=XFER1");
        assertTrue(page, page.contains("4.0 of WT-1 moved from WT1 to WT2."));
        // 10 less 4 leaves 6 in WT1.
        assertEquals(6.0, IcTestData.quantity("WT-1", "WT1"), 0.0001);
        assertEquals(4.0, IcTestData.quantity("WT-1", "WT2"), 0.0001);
        // both sides on the register, each naming the other warehouse
        assertTrue(page, page.contains("<td>WT-1</td><td>WT1</td><td>WT2</td>"));
        assertTrue(page, page.contains("<td>WT-1</td><td>WT2</td><td>WT1</td>"));
    }

    @Test
    public void unknownReceivingWarehouseIsRefused() throws Exception {
        IcTestData.item("WT-2", "TRANSFER ITEM", "WT1", 10, 3.0);
        TestSupport.Browser b = TestSupport.browser();
        String page = b.post(URL, "action=transfer&itemCode=WT-2&fromWarehouseCode=WT1&toWarehouseCode=NOWH&quantity=1&reference=X");
        assertTrue(page, page.contains("Warehouse NOWH is not on file."));
        // The refusal leaves the 10 in WT1 untouched.
        assertEquals(10.0, IcTestData.quantity("WT-2", "WT1"), 0.0001);
    }
}
