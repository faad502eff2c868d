/*
 * Checks the stock entry screen in its modes. Rows are added to a pending list with action=add,
 * then posted with action=update under a reference, which writes StockRegister rows and changes
 * the WarehouseItem. Mode 0 is receipts, 1 adjustments with a general ledger code, 3 cost changes
 * and 4 issues. The tests assert the count message, the quantity on hand and the fields each mode
 * touches. The helper enter shortens the one-row tests, and field reads back a WarehouseItem
 * column.
 */
package com.fenvovex.ic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.ofbiz.base.util.UtilMisc;

import com.fenvovex.TestSupport;

/** Stock receipts, ic/stockreceipts.jsp (ic1010): receipts listed, then updated through stockRegisterUpdate. */
public class StockReceiptsScreenTest {

    private static final String URL = "/ic/stockreceipts.jsp";

    @Test
    public void receiptsAreListedAndUpdated() throws Exception {
        IcTestData.item("SR-1", "RECEIPT ITEM", "SR1", 5, 2.0);
        TestSupport.Browser b = TestSupport.browser();
        b.get(URL);
        String page = b.post(URL, "action=add&warehouseCode=SR1&itemCode=sr-1&quantity=10&cost=2.5");
        assertTrue(page, page.contains("<td>SR-1</td>") && page.contains("<td>10.0</td>") && page.contains("<td>2.5</td>"));
        page = b.post(URL, "action=update&reference=PO77");
        // The update empties the pending list, so the page shows the no-records marker, and 5 on
        // hand plus 10 received gives 15.
        assertTrue(page, page.contains("1 receipts updated."));
        assertTrue(page, page.contains("id=\"noRecords\""));
        assertEquals(15.0, IcTestData.quantity("SR-1", "SR1"), 0.0001);
        // Exactly one register row carries the reference given at update time, and it has type R
        // for a receipt.
        List register = IcTestData.delegator().findByAnd("StockRegister", UtilMisc.toMap("itemCode", "SR-1", "reference", "PO77"));
        assertEquals(1, register.size());
        assertEquals("R", ((org.ofbiz.entity.GenericValue) register.get(0)).getString("transactionType"));
    }

    private static double field(String itemCode, String warehouseCode, String field) throws Exception {
        return IcTestData.delegator().findByPrimaryKey("WarehouseItem", UtilMisc.toMap("itemCode", itemCode,
                "warehouseCode", warehouseCode)).getDouble(field).doubleValue();
    }

    /** Enters one row in the given mode and updates it with the given update fields. */
    private static String enter(String mode, String add, String update) throws Exception {
        TestSupport.Browser b = TestSupport.browser();
        // The mode is passed in the query string of a GET before the add, and each call starts a
        // fresh browser session.
        b.get(URL + "?mode=" + mode);
        b.post(URL, "action=add&warehouseCode=SR3&" + add);
        return b.post(URL, "action=update&" + update);
    }

    @Test
    public void adjustmentTakesAGlCodeOnFile() throws Exception {
        IcTestData.item("SR-A", "ADJUST ITEM", "SR3", 10, 2.0);
        TestSupport.Browser b = TestSupport.browser();
        // The general ledger account is created through the chart screen first, since the
        // adjustment refuses a code that is not on file, as NOGL shows.
        b.post("/gl/glchart.jsp", "action=save&glCode=5510&description=Shrinkage&type=5");
        b.get(URL + "?mode=1");
        String page = b.post(URL, "action=add&warehouseCode=SR3&itemCode=SR-A&quantity=-2&glCode=NOGL");
        assertTrue(page, page.contains("There is no general ledger account NOGL."));
        b.post(URL, "action=add&warehouseCode=SR3&itemCode=SR-A&quantity=-2&glCode=5510");
        page = b.post(URL, "action=update&reference=ADJ7");
        assertTrue(page, page.contains("1 adjustments updated."));
        // An adjustment of -2 takes 10 down to 8 and is registered as type H with its ledger code.
        assertEquals(8.0, IcTestData.quantity("SR-A", "SR3"), 0.0001);
        org.ofbiz.entity.GenericValue row = (org.ofbiz.entity.GenericValue) IcTestData.delegator().findByAnd("StockRegister",
                UtilMisc.toMap("itemCode", "SR-A", "reference", "ADJ7")).get(0);
        assertEquals("H", row.getString("transactionType"));
        assertEquals("5510", row.getString("glCode"));
    }

    @Test
    public void costChangeSetsTheLastCost() throws Exception {
        IcTestData.item("SR-C", "COST ITEM", "SR3", 10, 2.0);
        assertTrue(enter("3", "itemCode=SR-C&cost=2.75", "reference=CC7").contains("1 cost changes updated."));
        assertEquals(2.75, field("SR-C", "SR3", "lastCost"), 0.0001);
        // A cost change sets the last cost to 2.75 and leaves the quantity at 10.
        assertEquals(10.0, IcTestData.quantity("SR-C", "SR3"), 0.0001);
    }

    @Test
    public void issueTakesTheQuantityOffHand() throws Exception {
        IcTestData.item("SR-I", "ISSUE ITEM", "SR3", 10, 2.0);
        assertTrue(enter("4", "itemCode=SR-I&quantity=3", "reference=IS7").contains("1 issues updated."));
        assertEquals(7.0, IcTestData.quantity("SR-I", "SR3"), 0.0001);
        // An issue of 3 leaves 7 on hand and counts the 3 as year-to-date sales units.
        assertEquals(3.0, field("SR-I", "SR3", "yearToDateSalesUnits"), 0.0001);
    }

    @Test
    public void receiptLowersOnOrderWhenAsked() throws Exception {
        IcTestData.item("SR-O", "ON ORDER ITEM", "SR3", 0, 2.0);
        // A movement of type O puts 20 on order under PO8, the reference the receipt later names.
        IcTestData.movement("SR-O", "SR3", "O", 20, 2.0, "PO8", "2026-12-01");
        // updateOrderQuantity is sent twice, Y then N. The expected 16.0 (20 on order less 4
        // received) needs the Y to take effect.
        enter("0", "itemCode=SR-O&quantity=4&cost=2", "reference=PO8&updateOrderQuantity=Y&updateOrderQuantity=N");
        assertEquals(16.0, field("SR-O", "SR3", "quantityOnOrder"), 0.0001);
    }

    @Test
    public void itemNotInWarehouseIsReported() throws Exception {
        IcTestData.warehouse("SR2");
        TestSupport.Browser b = TestSupport.browser();
        b.get(URL);
        // The warehouse exists but has no item NOPE, so the add is refused and the message names
        // both.
        String page = b.post(URL, "action=add&warehouseCode=SR2&itemCode=NOPE&quantity=1&cost=1");
        assertTrue(page, page.contains("Item NOPE is not stocked in warehouse SR2."));
    }
}
