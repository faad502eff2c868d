/*
 * Drives the purchase order page through a logged-in test browser and checks the entities it
 * leaves behind. Each test calls order to set up a division, vendor, warehouse and items under its
 * own code and create one purchase order. It then posts line actions to the same browser and reads
 * back PurchaseOrderDetail, WarehouseItem, ItemVendor and receipt rows through the delegator. None
 * of those actions names the order, so the browser session holds the open order between posts. The
 * helpers line, warehouseItem and serial fetch rows by primary key, and line works out the
 * division from the order number.
 */
package com.fenvovex.po2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.ofbiz.base.util.UtilMisc;
import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericValue;

import com.fenvovex.TestSupport;

/** Purchase order entry, jsui/jsp/po/po.jsp: non-stock and comment lines, quantity changes, cancel, serial/lot receipts. */
public class PurchaseOrderLineActionsTest {

    /**
     * Every action in these tests posts to this one page; no posted parameter names the order, so
     * which order an action touches comes from the browser session.
     */
    private static final String URL = "/jsui/jsp/po/po.jsp";

    @Test
    public void nonStockAndCommentLinesAreAddedWithoutStockOnOrder() throws Exception {
        GenericDelegator d = TestSupport.delegator();
        // Division L1 has last code 887100, so the page creates order 887101, the number the line
        // helper reads back below.
        TestSupport.Browser b = order(d, "L1", 887100, new String[] {"L1-ITEM"}, null);
        String page = b.post(URL, "action=addLine&itemCode=L1-ITEM&quantity=5");
        assertTrue(page, page.contains("Line 1 added."));
        page = b.post(URL, "action=addNonStock&description=FREIGHT+IN&quantity=2&cost=15");
        assertTrue(page, page.contains("Line 2 added."));
        page = b.post(URL, "action=addComment&comment=CALL+BEFORE+DELIVERY");
        assertTrue(page, page.contains("Line 3 added.") && page.contains("CALL BEFORE DELIVERY"));

        // The non-stock line is given quantity 2 and cost 15, so its lineValue is 2 × 15 = 30; it
        // still gets unit EA although the post named no unit.
        GenericValue nonStock = line(d, 887101, 2);
        assertEquals("N", nonStock.getString("lineType"));
        assertEquals("EA", nonStock.getString("vendorUomCode"));
        assertEquals(2.0, nonStock.getDouble("quantityDue").doubleValue(), 0.001);
        assertEquals(30.0, nonStock.getDouble("lineValue").doubleValue(), 0.001);
        GenericValue comment = line(d, 887101, 3);
        assertEquals("C", comment.getString("lineType"));
        assertEquals("CALL BEFORE DELIVERY", comment.getString("commentDescription"));
        // Only the stock line of quantity 5 counts toward quantityOnOrder; the non-stock and
        // comment lines leave it at 5.
        assertEquals(5.0, warehouseItem(d, "L1", "L1-ITEM").getDouble("quantityOnOrder").doubleValue(), 0.001);

        page = b.post(URL, "action=receive&receive_2=2&cost_2=15&receiveDate=2026-03-05");
        assertTrue(page, page.contains("1 lines received."));
        assertEquals(0.0, line(d, 887101, 2).getDouble("quantityDue").doubleValue(), 0.001);
        assertEquals(5.0, warehouseItem(d, "L1", "L1-ITEM").getDouble("quantityOnOrder").doubleValue(), 0.001);
    }

    @Test
    public void changedQuantityOrderedMovesTheQuantityOnOrder() throws Exception {
        GenericDelegator d = TestSupport.delegator();
        // Order 887201 in division L2, with its one item bought from vendor L2V.
        TestSupport.Browser b = order(d, "L2", 887200, new String[] {"L2-ITEM"}, null);
        b.post(URL, "action=addLine&itemCode=L2-ITEM&quantity=5");
        String page = b.post(URL, "action=changeQuantity&line=1&quantity=8");
        assertTrue(page, page.contains("Line 1 changed."));
        GenericValue line = line(d, 887201, 1);
        assertEquals(8.0, line.getDouble("quantityOrdered").doubleValue(), 0.001);
        assertEquals(8.0, line.getDouble("quantityDue").doubleValue(), 0.001);
        assertEquals(8.0, warehouseItem(d, "L2", "L2-ITEM").getDouble("quantityOnOrder").doubleValue(), 0.001);
        // Lowering the line to 6 takes 2 off the on-order figure. The vendor's yearQuantityOrdered
        // also ends at 6, not at a sum of 5, 8 and 6.
        page = b.post(URL, "action=changeQuantity&line=1&quantity=6");
        assertEquals(6.0, warehouseItem(d, "L2", "L2-ITEM").getDouble("quantityOnOrder").doubleValue(), 0.001);
        GenericValue itemVendor = d.findByPrimaryKey("ItemVendor", UtilMisc.toMap("itemCode", "L2-ITEM", "vendorCode", "L2V"));
        assertEquals(6.0, itemVendor.getDouble("yearQuantityOrdered").doubleValue(), 0.001);
        // A line number with no detail row is answered with a message on the page, not an error
        // page.
        page = b.post(URL, "action=changeQuantity&line=9&quantity=6");
        assertTrue(page, page.contains("Line 9 not found."));
    }

    @Test
    public void cancelledOrderIsRemovedWithItsQuantityOnOrder() throws Exception {
        GenericDelegator d = TestSupport.delegator();
        TestSupport.Browser b = order(d, "L3", 887300, new String[] {"L3-ITEM"}, null);
        b.post(URL, "action=addLine&itemCode=L3-ITEM&quantity=5");
        // Two lines for the same item add up to 5 + 3 = 8 on order; the non-stock and comment
        // lines add nothing.
        b.post(URL, "action=addLine&itemCode=L3-ITEM&quantity=3");
        b.post(URL, "action=addNonStock&description=SETUP&quantity=1&cost=20");
        String page = b.post(URL, "action=addComment&comment=RUSH");
        assertTrue(page, page.contains("Line 4 added."));
        assertEquals(8.0, warehouseItem(d, "L3", "L3-ITEM").getDouble("quantityOnOrder").doubleValue(), 0.001);

        // Cancel is sent by GET. It deletes the header and every detail line and takes all 8 back
        // off quantityOnOrder, leaving 0.
        page = b.get(URL + "?action=cancel");
        assertTrue(page, page.contains("PO 887301 cancelled."));
        assertNull(d.findByPrimaryKey("PurchaseOrderHeader", UtilMisc.toMap("divisionCode", "L3", "poCode", new Double(887301))));
        assertEquals(0, d.findByAnd("PurchaseOrderDetail", UtilMisc.toMap("divisionCode", "L3", "poCode", new Double(887301))).size());
        assertEquals(0.0, warehouseItem(d, "L3", "L3-ITEM").getDouble("quantityOnOrder").doubleValue(), 0.001);
    }

    @Test
    public void serialAndLotNumbersAreKeptAtReceipt() throws Exception {
        GenericDelegator d = TestSupport.delegator();
        // serialLot runs parallel to items: L4-SER gets serialLotFlag S and L4-LOT gets L.
        TestSupport.Browser b = order(d, "L4", 887400, new String[] {"L4-SER", "L4-LOT"}, new String[] {"S", "L"});
        b.post(URL, "action=addLine&itemCode=L4-SER&quantity=2");
        b.post(URL, "action=addLine&itemCode=L4-LOT&quantity=4");
        // IcCoin2 holds the serialLotNumberSupport switch. The row is created when none exists, so
        // the setting can be turned to B for this one receipt.
        List coin = d.findAll("IcCoin2");
        GenericValue ic = coin.isEmpty() ? d.create("IcCoin2", UtilMisc.toMap("recnum", new Long(1))) : (GenericValue) coin.get(0);
        String old = ic.getString("serialLotNumberSupport");
        ic.set("serialLotNumberSupport", "B");
        d.store(ic);
        // The finally block puts the switch back, or removes the row it created, before any result
        // is checked. A failed post therefore does not leave the setting changed.
        try {
            // serial_1 lists two serial numbers, separated by a comma and an encoded space, one
            // for each of the 2 units received; serial_2 gives a single lot code for all 4 units.
            String page = b.post(URL, "action=receive&receive_1=2&serial_1=SN-A,+SN-B&receive_2=4&serial_2=LOT-7&receiveDate=2026-03-05");
            assertTrue(page, page.contains("2 lines received."));
        } finally {
            if (coin.isEmpty()) {
                d.removeValue(ic);
            } else {
                ic.set("serialLotNumberSupport", old);
                d.store(ic);
            }
        }
        // Each serial number holds one unit on hand, while the lot holds all 4.
        assertEquals(1.0, serial(d, "L4-SER", "SN-A").getDouble("onHandQuantity").doubleValue(), 0.001);
        assertEquals(1.0, serial(d, "L4-SER", "SN-B").getDouble("onHandQuantity").doubleValue(), 0.001);
        assertEquals(4.0, serial(d, "L4-LOT", "LOT-7").getDouble("onHandQuantity").doubleValue(), 0.001);
        // The serial item gets one receipt row per serial number, 2 in all; the lot item gets a
        // single row carrying its lot code.
        assertEquals(2, d.findByAnd("PurchaseOrderReceipt", UtilMisc.toMap("divisionCode", "L4", "itemCode", "L4-SER")).size());
        List lot = d.findByAnd("PurchaseOrderReceipt", UtilMisc.toMap("divisionCode", "L4", "itemCode", "L4-LOT"));
        assertEquals(1, lot.size());
        assertEquals("LOT-7", ((GenericValue) lot.get(0)).getString("lotCode"));
        GenericValue item = warehouseItem(d, "L4", "L4-SER");
        // Stock rises from the 10 set up in order to 12, and both received units come off
        // quantityOnOrder.
        assertEquals(12.0, item.getDouble("quantity").doubleValue(), 0.001);
        assertEquals(0.0, item.getDouble("quantityOnOrder").doubleValue(), 0.001);
    }

    /** Division, vendor, warehouse and items for code, and a new order (poCode lastPoCode + 1) entered in a browser. */
    private static TestSupport.Browser order(GenericDelegator d, String code, long lastPoCode, String[] items, String[] serialLot) throws Exception {
        // Sets up rows under code: a division, vendor code+V and warehouse code+W. Each item gets
        // an Item, a WarehouseItem with 10 on hand at average cost 4 and nothing on order, and an
        // ItemVendor at cost 7. serialLot may be null, which gives every item flag N; otherwise it
        // must be at least as long as items.
        TestSupport.webapp();
        d.create("Division", UtilMisc.toMap("divisionCode", code, "name", "LINE DIVISION " + code, "lastPoCode", new Long(lastPoCode)));
        d.create("Vendor", UtilMisc.toMap("vendorCode", code + "V", "name", "LINE VENDOR " + code));
        d.create("Warehouse", UtilMisc.toMap("warehouseCode", code + "W", "name", "LINE WAREHOUSE " + code));
        for (int i = 0; i < items.length; i++) {
            Map item = UtilMisc.toMap("itemCode", items[i], "description1", "LINE ITEM " + items[i], "sellingUomCode", "EA", "status", "A");
            item.put("serialLotFlag", serialLot == null ? "N" : serialLot[i]);
            d.create("Item", item);
            Map wi = UtilMisc.toMap("itemCode", items[i], "warehouseCode", code + "W", "stockingUomCode", "EA", "quantity", new Double(10));
            wi.put("averageCost", new Double(4));
            wi.put("quantityOnOrder", new Double(0));
            d.create("WarehouseItem", wi);
            d.create("ItemVendor", UtilMisc.toMap("itemCode", items[i], "vendorCode", code + "V", "cost", new Double(7), "vendorItem", "V-" + items[i]));
        }
        // The order created below stays open in this browser's session, which is why callers keep
        // posting through the returned browser.
        TestSupport.Browser b = TestSupport.browser();
        b.get(URL + "?action=new");
        String page = b.post(URL, "action=create&divisionCode=" + code + "&vendorCode=" + code + "V&warehouseCode=" + code + "W"
                + "&orderDate=2026-03-02&wantedDate=2026-03-09");
        // lastPoCode is the last number used, so the created order is lastPoCode + 1.
        assertTrue(page, page.contains("PO " + (lastPoCode + 1) + " created."));
        return b;
    }

    private static GenericValue line(GenericDelegator d, long poCode, long lineNumber) throws Exception {
        // The division is rebuilt from the fourth digit of the order number: 887101 gives L1 and
        // 887401 gives L4. This holds only for orders made by order with the codes these tests
        // pass.
        return d.findByPrimaryKey("PurchaseOrderDetail", UtilMisc.toMap("divisionCode", "L" + String.valueOf(poCode).charAt(3),
                "poCode", new Double(poCode), "poLineNumber", new Long(lineNumber)));
    }

    private static GenericValue warehouseItem(GenericDelegator d, String code, String itemCode) throws Exception {
        // The warehouse code is code+W, as order created it.
        return d.findByPrimaryKey("WarehouseItem", UtilMisc.toMap("itemCode", itemCode, "warehouseCode", code + "W"));
    }

    private static GenericValue serial(GenericDelegator d, String itemCode, String serialNumber) throws Exception {
        // Serial and lot rows are looked up only in warehouse L4W, the warehouse of the serial and
        // lot test.
        return d.findByPrimaryKey("WarehouseSerialNumber", UtilMisc.toMap("itemCode", itemCode, "warehouseCode", "L4W", "serialNumber", serialNumber));
    }
}
