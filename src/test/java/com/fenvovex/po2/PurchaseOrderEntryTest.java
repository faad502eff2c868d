/*
 * Tests purchase order entry end to end: creating a header, adding lines, printing, receiving into
 * stock, saving and searching. It also covers finding an order by division and number, drop-ship
 * orders tied to a sales order, and printing a batch of orders. One browser session holds the
 * order being worked on, so in each test create must come before addLine, print and receive.
 * Fixtures come from the delegator directly, from vendorItem() and from SopTestData.
 */
package com.fenvovex.po2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.ofbiz.base.util.UtilMisc;
import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericValue;

import com.fenvovex.TestSupport;
import com.fenvovex.sop.SopTestData;

/** Purchase order entry, jsui/jsp/po/po.jsp (po1020): enter, print and receive an order. */
public class PurchaseOrderEntryTest {

    private static final String URL = "/jsui/jsp/po/po.jsp";

    @Test
    public void enteredOrderIsPrintedAndReceivedIntoStock() throws Exception {
        TestSupport.webapp();
        GenericDelegator d = TestSupport.delegator();
        // The new order number is the division's lastPoCode plus one, so 886500 gives 886501.
        d.create("Division", UtilMisc.toMap("divisionCode", "E2", "name", "ENTRY DIVISION", "lastPoCode", new Long(886500)));
        d.create("Vendor", UtilMisc.toMap("vendorCode", "PEV1", "name", "ENTRY VENDOR"));
        d.create("Warehouse", UtilMisc.toMap("warehouseCode", "E2W", "name", "ENTRY WAREHOUSE"));
        d.create("Item", UtilMisc.toMap("itemCode", "PE-ITEM", "description1", "ENTRY ITEM", "sellingUomCode", "EA", "status", "A"));
        // Ten units on hand at average cost 4 and nothing on order are the base for the receipt
        // arithmetic below.
        Map wi = UtilMisc.toMap("itemCode", "PE-ITEM", "warehouseCode", "E2W", "stockingUomCode", "EA", "quantity", new Double(10));
        wi.put("averageCost", new Double(4));
        wi.put("quantityOnOrder", new Double(0));
        d.create("WarehouseItem", wi);
        // The vendor's cost of 7 becomes the line's stock unit cost when the line is added.
        d.create("ItemVendor", UtilMisc.toMap("itemCode", "PE-ITEM", "vendorCode", "PEV1", "cost", new Double(7), "vendorItem", "V-PE"));
        // Printing needs the purchaseOrderPrint report type. It is created only when absent,
        // because other tests may already have made it.
        if (d.findByAnd("ReportType", UtilMisc.toMap("reportType", "purchaseOrderPrint")).isEmpty()) {
            Map m = UtilMisc.toMap("reportTypeCode", d.getNextSeqIdLong("ReportType"), "reportType", "purchaseOrderPrint",
                    "reportGroup", "8", "description", "PO Purchase Order Print", "permanent", "N");
            m.put("multiPage", "N");
            d.create("ReportType", m);
        }

        TestSupport.Browser b = TestSupport.browser();
        b.get(URL + "?action=new");
        String page = b.post(URL, "action=create&divisionCode=E2&vendorCode=PEV1&warehouseCode=E2W"
                + "&orderDate=2026-03-02&wantedDate=2026-03-09&reference=ENTRY");
        assertTrue(page, page.contains("PO 886501 created."));
        page = b.post(URL, "action=addLine&itemCode=PE-ITEM&quantity=5");
        assertTrue(page, page.contains("Line 1 added."));
        // An unknown item is refused and adds no line, which the single line found below confirms.
        page = b.post(URL, "action=addLine&itemCode=NO-ITEM&quantity=5");
        assertTrue(page, page.contains("Item NO-ITEM not found."));

        GenericValue header = d.findByPrimaryKey("PurchaseOrderHeader", UtilMisc.toMap("divisionCode", "E2", "poCode", new Double(886501)));
        assertEquals("PEV1", header.getString("vendorCode"));
        assertEquals("E2W", header.getString("warehouseCode"));
        List lines = d.findByAnd("PurchaseOrderDetail", UtilMisc.toMap("divisionCode", "E2", "poCode", new Double(886501)));
        assertEquals(1, lines.size());
        GenericValue line = (GenericValue) lines.get(0);
        assertEquals(5.0, line.getDouble("quantityOrdered").doubleValue(), 0.001);
        assertEquals(7.0, line.getDouble("lastStockUnitCost").doubleValue(), 0.001);
        // Adding the line put its 5 units on order in the warehouse.
        assertEquals(5.0, warehouseItem(d).getDouble("quantityOnOrder").doubleValue(), 0.001);

        // A printer of type TXF is what the print action is given.
        d.create("Printer", UtilMisc.toMap("printerCode", "E2TXT", "printerType", "TXF"));
        page = b.post(URL, "action=print&printerCode=E2TXT");
        assertTrue(page, page.contains("1 purchase order printed."));
        // The printed order is reached through the href of the printedPo link, which must serve a
        // PDF.
        java.util.regex.Matcher printedPo = java.util.regex.Pattern.compile("id=\"printedPo\" href=\"([^\"]*)\"").matcher(page);
        assertTrue(page, printedPo.find());
        assertTrue(b.get(printedPo.group(1)).startsWith("%PDF"));
        assertTrue(b.get("/rpt/poEntry.pdf").startsWith("%PDF"));

        // Receiving 3 of the 5 units at cost 7 drives the stock figures below.
        page = b.post(URL, "action=receive&receive_1=3&cost_1=7&receiveDate=2026-03-05");
        assertTrue(page, page.contains("1 lines received."));
        GenericValue item = warehouseItem(d);
        // On hand is 10 + 3 = 13 and on order is 5 - 3 = 2. Average cost is (10 * 4 + 3 * 7) / 13
        // = 61 / 13.
        assertEquals(13.0, item.getDouble("quantity").doubleValue(), 0.001);
        assertEquals(2.0, item.getDouble("quantityOnOrder").doubleValue(), 0.001);
        assertEquals(61.0 / 13.0, item.getDouble("averageCost").doubleValue(), 0.001);
        line = d.findByPrimaryKey("PurchaseOrderDetail", UtilMisc.toMap("divisionCode", "E2", "poCode", new Double(886501), "poLineNumber", new Long(1)));
        assertEquals(3.0, line.getDouble("quantityReceived").doubleValue(), 0.001);
        // The line keeps 2 due, and one receipt row records the 3 received.
        assertEquals(2.0, line.getDouble("quantityDue").doubleValue(), 0.001);
        List receipts = d.findByAnd("PurchaseOrderReceipt", UtilMisc.toMap("divisionCode", "E2", "itemCode", "PE-ITEM"));
        assertEquals(1, receipts.size());
        assertEquals(3.0, ((GenericValue) receipts.get(0)).getDouble("receivedQuantity").doubleValue(), 0.001);

        page = b.get(URL + "?action=save");
        assertTrue(page, page.contains("PO 886501 saved."));
        header = d.findByPrimaryKey("PurchaseOrderHeader", UtilMisc.toMap("divisionCode", "E2", "poCode", new Double(886501)));
        // After saving, the header records that the order was printed.
        assertEquals("Y", header.getString("poPrinted"));

        page = b.post(URL, "action=search&vendorCode=PEV1");
        assertTrue(page, page.contains("<td>PEV1</td>") && page.contains("1 records."));
        assertTrue(b.get("/rpt/poSearch.pdf").startsWith("%PDF"));
        // With detail Y the search lists lines, so the item code appears.
        page = b.post(URL, "action=search&vendorCode=PEV1&reportTitle=S&detail=Y");
        assertTrue(page, page.contains("<td>PE-ITEM</td>") && page.contains("1 records."));
        assertTrue(b.get("/rpt/poSearch.pdf").startsWith("%PDF"));
    }

    @Test
    public void orderFoundByDivisionAndNumber() throws Exception {
        TestSupport.webapp();
        GenericDelegator d = TestSupport.delegator();
        // Both divisions start from 886700, so each gets order 886701 and only the division tells
        // them apart.
        d.create("Division", UtilMisc.toMap("divisionCode", "F1", "name", "FIND ONE", "lastPoCode", new Long(886700)));
        d.create("Division", UtilMisc.toMap("divisionCode", "F2", "name", "FIND TWO", "lastPoCode", new Long(886700)));
        d.create("Vendor", UtilMisc.toMap("vendorCode", "PFV1", "name", "FIND VENDOR"));
        d.create("Warehouse", UtilMisc.toMap("warehouseCode", "F1W", "name", "FIND WAREHOUSE"));
        TestSupport.Browser b = TestSupport.browser();
        for (String division : new String[] {"F1", "F2"}) {
            b.get(URL + "?action=new");
            String page = b.post(URL, "action=create&divisionCode=" + division + "&vendorCode=PFV1&warehouseCode=F1W&reference=FIND+" + division);
            assertTrue(page, page.contains("PO 886701 created."));
        }
        b.get(URL + "?action=new");
        String page = b.post(URL, "action=find&divisionCode=F2&poCode=886701");
        // Finding by F2 and the number must load the F2 order, not the F1 order with the same
        // number.
        assertTrue(page, page.contains("886701</span> (division F2)"));
    }

    /** Vendor, item vendor, printer and the purchase order print report type for the cases below. */
    private static GenericDelegator vendorItem(String vendor, String item, String printer) throws Exception {
        TestSupport.webapp();
        GenericDelegator d = TestSupport.delegator();
        // Vendor, item vendor and printer are created without a check, so each call needs codes
        // not used before. The item vendor cost is 4.
        d.create("Vendor", UtilMisc.toMap("vendorCode", vendor, "name", "VENDOR " + vendor));
        d.create("ItemVendor", UtilMisc.toMap("itemCode", item, "vendorCode", vendor, "cost", new Double(4)));
        d.create("Printer", UtilMisc.toMap("printerCode", printer, "printerType", "TXF"));
        if (d.findByAnd("ReportType", UtilMisc.toMap("reportType", "purchaseOrderPrint")).isEmpty()) {
            d.create("ReportType", UtilMisc.toMap("reportTypeCode", d.getNextSeqIdLong("ReportType"), "reportType", "purchaseOrderPrint",
                    "reportGroup", "8", "description", "PO Purchase Order Print", "permanent", "N"));
        }
        return d;
    }

    @Test
    public void orderShippedToTheSalesOrdersCustomerPrintsItsAddressAndReceivesNoStock() throws Exception {
        SopTestData.division("PS");
        SopTestData.customer("PSC", "DROP SHIP CUSTOMER");
        SopTestData.item("PS-ITEM", "DROP SHIP ITEM", "PSW", 5, 4, 10);
        GenericDelegator d = vendorItem("PSV", "PS-ITEM", "PSTXT");
        // The sales order is entered through the sales screens in its own session, and its
        // returned number is used below.
        String salesOrder = SopTestData.enterOrder(SopTestData.browser(), "PS", "PSC", "PSW", "PS-ITEM", 1);
        TestSupport.Browser b = TestSupport.browser();
        b.get(URL + "?action=new");
        String create = "action=create&divisionCode=PS&vendorCode=PSV&warehouseCode=PSW&shipToCode=S&orderCode=";
        // An order naming a sales order that does not exist is refused.
        assertTrue(b.post(URL, create + "999999").contains("Sales order 999999 not found"));
        String page = b.post(URL, create + salesOrder);
        // Ship-to code S with the sales order shows as S followed by the order's number.
        assertTrue(page, page.contains("created.") && page.contains("<td id=\"shipTo\">S " + salesOrder + "</td>"));
        b.post(URL, "action=addLine&itemCode=PS-ITEM&quantity=2");
        page = b.post(URL, "action=print&printerCode=PSTXT");
        // The two groups split the link around .pdf, so the same printout can be fetched as HTML
        // and searched for the customer's name.
        java.util.regex.Matcher printedPo = java.util.regex.Pattern.compile("id=\"printedPo\" href=\"([^\"]*).pdf([^\"]*)\"").matcher(page);
        assertTrue(page, printedPo.find());
        assertTrue(b.get(printedPo.group(1) + ".html" + printedPo.group(2)).contains("DROP SHIP CUSTOMER"));
        page = b.post(URL, "action=receive&receive_1=2&cost_1=4");
        assertTrue(page, page.contains("1 lines received."));
        // The warehouse quantity must still read 5 after two units are received, so a drop-ship
        // receipt adds nothing to stock.
        assertEquals(5.0, d.findByPrimaryKey("WarehouseItem", UtilMisc.toMap("itemCode", "PS-ITEM", "warehouseCode", "PSW")).getDouble("quantity").doubleValue(), 0.001);
    }

    @Test
    public void releasedOrdersPrintedInOneRun() throws Exception {
        SopTestData.division("PL");
        SopTestData.item("PL-ITEM", "PRINT RUN ITEM", "PLW", 5, 4, 10);
        GenericDelegator d = vendorItem("PLV", "PL-ITEM", "PLTXT");
        TestSupport.Browser b = TestSupport.browser();
        // Creates three orders of 1, 2 and 3 units, each saved before the next is created.
        for (int i = 1; i <= 3; i++) {
            b.get(URL + "?action=new");
            b.post(URL, "action=create&divisionCode=PL&vendorCode=PLV&warehouseCode=PLW");
            b.post(URL, "action=addLine&itemCode=PL-ITEM&quantity=" + i);
            b.get(URL + "?action=save");
        }
        // printList prints every matching order of the division and vendor in one run. With
        // dueOnly Y all three still qualify, since each has its full quantity due.
        String page = b.post(URL, "action=printList&divisionCode=PL&vendorCode=PLV&printerCode=PLTXT&dueOnly=Y");
        assertTrue(page, page.contains("3 purchase orders printed."));
        // All three stay at status N and are flagged printed.
        List orders = d.findByAnd("PurchaseOrderHeader", UtilMisc.toMap("divisionCode", "PL", "status", "N", "poPrinted", "Y"));
        assertEquals(3, orders.size());
    }

    /**
     * Always reads PE-ITEM in E2W, the stock record seeded by the first test.
     */
    private static GenericValue warehouseItem(GenericDelegator d) throws Exception {
        return d.findByPrimaryKey("WarehouseItem", UtilMisc.toMap("itemCode", "PE-ITEM", "warehouseCode", "E2W"));
    }
}
