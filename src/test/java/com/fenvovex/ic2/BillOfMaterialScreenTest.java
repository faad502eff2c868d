/*
 * Checks the bill of materials screen end to end, with one browser per test. A header and its step
 * lines are added; then production, work orders, production of shipped items and component-cost
 * updates are run. Results are checked against warehouse quantities, allocations, average cost,
 * BomDetail rows, and the HTML or PDF reports left at /rpt. Steps within a test depend on one
 * another, since each production or order changes the stock the next assertion reads. The bill
 * helper builds a one-line bill for the shorter tests.
 */
package com.fenvovex.ic2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.ofbiz.base.util.UtilMisc;
import org.ofbiz.entity.GenericValue;

import com.fenvovex.TestSupport;

/** Bill of materials, jsui/jsp/bom/bom.jsp: master, master list, one-step production, work orders. */
public class BillOfMaterialScreenTest {

    private static final String URL = "/jsui/jsp/bom/bom.jsp";

    @Test
    public void productionConsumesTheComponentsAndReceivesTheFinishedItem() throws Exception {
        // The finished item starts with nothing on hand at no cost, while A has 20 at 2.00 and B
        // has 10 at 3.00.
        Ic2TestData.item("BM-FIN", "BM1", 0, 0);
        Ic2TestData.item("BM-A", "BM1", 20, 2.0);
        Ic2TestData.item("BM-B", "BM1", 10, 3.0);
        Ic2TestData.noPrinterFor("1");
        TestSupport.Browser b = TestSupport.browser();
        // The header is posted with a lower-case code, yet the reply names BM-FIN.
        String page = b.post(URL, "action=header&itemCode=bm-fin&productionUnits=1");
        assertTrue(page, page.contains("Bill of materials of BM-FIN added."));
        b.post(URL, "action=addLine&itemCode=BM-FIN&stepNumber=1&lineType=I&componentItemCode=BM-A&componentWarehouseCode=BM1&componentUnits=2");
        b.post(URL, "action=addLine&itemCode=BM-FIN&stepNumber=2&lineType=I&componentItemCode=BM-B&componentWarehouseCode=BM1&componentUnits=1");
        // Step 3 is a line of type M and takes no warehouse, and the production below draws only A
        // and B.
        page = b.post(URL, "action=addLine&itemCode=BM-FIN&stepNumber=3&lineType=M&componentItemCode=ASSEMBLE&componentUnits=1");
        assertTrue(page, page.contains("Step 3 added."));
        // A stock line whose component is not stocked in the given warehouse is refused, and the
        // count of three BomDetail rows shows it was not stored.
        page = b.post(URL, "action=addLine&itemCode=BM-FIN&stepNumber=4&lineType=I&componentItemCode=BM-A&componentWarehouseCode=XX&componentUnits=1");
        assertTrue(page, page.contains("Item BM-A is not stocked in warehouse XX."));
        assertEquals(3, Ic2TestData.delegator().findByAnd("BomDetail", UtilMisc.toMap("finishedItemCode", "BM-FIN")).size());

        page = b.post(URL, "action=masterList&itemCode=BM-FIN");
        assertTrue(page, page.contains("Master list of 1 finished items."));
        assertTrue(b.get("/rpt/billOfMaterial.pdf").startsWith("%PDF"));

        // Producing 3 draws 3 x 2 = 6 of A and 3 x 1 = 3 of B, leaving 14 and 7, and receives 3
        // finished items; the production value is 3 x 7.00 = 21.00.
        page = b.post(URL, "action=produce&itemCode=BM-FIN&produceQuantity=3&finishWarehouseCode=BM1");
        assertTrue(page, page.contains("Produced 3.0 of BM-FIN in warehouse BM1."));
        assertTrue(page, page.contains("/rpt/billOfMaterial.pdf"));
        assertTrue(b.get("/rpt/billOfMaterial.pdf").startsWith("%PDF"));
        String html = b.get("/rpt/billOfMaterial.html");
        assertTrue(html, html.contains("BM-FIN") && html.contains("quantity produced 3.00") && html.contains("production value 21.00"));
        assertEquals(14.0, Ic2TestData.quantity("BM-A", "BM1"), 0.001);
        assertEquals(7.0, Ic2TestData.quantity("BM-B", "BM1"), 0.001);
        assertEquals(3.0, Ic2TestData.quantity("BM-FIN", "BM1"), 0.001);
        // two of A at 2.00 and one of B at 3.00 make one finished item at 7.00
        assertEquals(7.0, Ic2TestData.warehouseItem("BM-FIN", "BM1").getDouble("averageCost").doubleValue(), 0.001);
        // The finished receipt is registered once, under the fixed reference BOM FINISH GOOD.
        List received = Ic2TestData.delegator().findByAnd("StockRegister", UtilMisc.toMap("itemCode", "BM-FIN", "reference", "BOM FINISH GOOD"));
        assertEquals(1, received.size());

        // A work order for 2 allocates 2 x 2 = 4 of A without taking it off hand, which is why
        // producing the order later goes from 14 to 10.
        page = b.post(URL, "action=workOrder&itemCode=BM-FIN&produceQuantity=2&finishWarehouseCode=BM1&reference=WO1");
        assertTrue(page, page.contains("entered, its components allocated."));
        GenericValue order = (GenericValue) Ic2TestData.delegator().findByAnd("BomTransaction", UtilMisc.toMap("reference", "WO1")).get(0);
        assertEquals(4.0, Ic2TestData.warehouseItem("BM-A", "BM1").getDouble("quantityAllocated").doubleValue(), 0.001);
        // The order code is read back from the BomTransaction row found by the reference the order
        // was given.
        page = b.post(URL, "action=printOrder&orderCode=" + order.getString("orderCode"));
        assertTrue(page, page.contains("printed."));
        assertTrue(b.get("/rpt/billOfMaterial.pdf").startsWith("%PDF"));
        // Producing the order takes the 4 allocated A off hand (14 to 10) and releases the
        // allocation. It also takes 2 of B (7 to 5) and adds 2 finished items to the 3 made
        // before.
        page = b.post(URL, "action=produceOrder&orderCode=" + order.getString("orderCode"));
        assertTrue(page, page.contains("produced."));
        assertEquals(10.0, Ic2TestData.quantity("BM-A", "BM1"), 0.001);
        assertEquals(0.0, Ic2TestData.warehouseItem("BM-A", "BM1").getDouble("quantityAllocated").doubleValue(), 0.001);
        assertEquals(5.0, Ic2TestData.quantity("BM-B", "BM1"), 0.001);
        assertEquals(5.0, Ic2TestData.quantity("BM-FIN", "BM1"), 0.001);
    }
    @Test
    public void shippedItemsProducedAutomatically() throws Exception {
        Ic2TestData.item("BA-FIN", "BA1", 0, 0);
        Ic2TestData.item("BA-C", "BA1", 20, 2.0);
        Ic2TestData.noPrinterFor("1");
        TestSupport.Browser b = TestSupport.browser();
        b.post(URL, "action=header&itemCode=BA-FIN&productionUnits=1");
        b.post(URL, "action=addLine&itemCode=BA-FIN&stepNumber=1&lineType=I&componentItemCode=BA-C&componentWarehouseCode=BA1&componentUnits=3");
        // A sales order in status S with a line shipping 2 of BA-FIN is written directly, which
        // gives pre-production a shipped line to report.
        Ic2TestData.delegator().create("SalesOrderHeader", UtilMisc.toMap("divisionCode", "BA", "orderCode", "BA0001", "status", "S"));
        Ic2TestData.delegator().create("SalesOrderDetail", UtilMisc.toMap("divisionCode", "BA", "orderCode", "BA0001", "lineNumber", new Long(1),
                "itemCode", "BA-FIN", "warehouseCode", "BA1", "quantityShipped", new Double(2)));
        String page = b.post(URL, "action=preProduction");
        assertTrue(page, page.contains("Pre-production report of 1 shipped lines."));
        assertTrue(b.get("/rpt/billOfMaterial.pdf").startsWith("%PDF"));
        String html = b.get("/rpt/billOfMaterial.html");
        assertTrue(html, html.contains("Pre-Production Report") && html.contains("ITEM BA-FIN") && html.contains("BA0001") && html.contains("quantity shipped 2.00"));
        // Automatic production makes the 2 shipped, drawing 2 x 3 = 6 of BA-C, from 20 down to 14.
        page = b.post(URL, "action=autoProduction");
        assertTrue(page, page.contains("Produced 2.0 of 1 shipped items."));
        html = b.get("/rpt/billOfMaterial.html");
        assertTrue(html, html.contains(">Production Report<") && html.contains("BA0001") && html.contains("quantity produced 2.00"));
        assertEquals(2.0, Ic2TestData.quantity("BA-FIN", "BA1"), 0.001);
        assertEquals(14.0, Ic2TestData.quantity("BA-C", "BA1"), 0.001);
    }

    @Test
    public void componentCostTakenFromTheWarehouseItem() throws Exception {
        Ic2TestData.item("BC-FIN", "BC1", 0, 0);
        Ic2TestData.item("BC-C", "BC1", 20, 2.0);
        TestSupport.Browser b = TestSupport.browser();
        bill(b, "BC-FIN", "BC-C", "BC1", 1);
        // The component's average cost is raised to 2.5 after the bill exists, so the line shows
        // 2.5 only if the componentCost action copies it over.
        GenericValue component = Ic2TestData.warehouseItem("BC-C", "BC1");
        component.set("averageCost", new Double(2.5));
        component.store();
        String page = b.post(URL, "action=componentCost&componentItemCode=BC-C");
        assertTrue(page, page.contains("Component cost updated for 1 components."));
        GenericValue line = (GenericValue) Ic2TestData.delegator().findByAnd("BomDetail", UtilMisc.toMap("finishedItemCode", "BC-FIN")).get(0);
        assertEquals(2.5, line.getDouble("componentCost").doubleValue(), 0.001);
    }

    @Test
    public void subAssemblyCostReachesTheParentBill() throws Exception {
        Ic2TestData.item("BS-KIT", "BS1", 0, 0);
        // The sub-assembly's own warehouse cost is zero, so the 10.00 on the kit's line has to
        // come from BS-SUB's bill of four BS-C.
        Ic2TestData.item("BS-SUB", "BS1", 0, 0);
        Ic2TestData.item("BS-C", "BS1", 20, 2.5);
        TestSupport.Browser b = TestSupport.browser();
        bill(b, "BS-SUB", "BS-C", "BS1", 4);
        bill(b, "BS-KIT", "BS-SUB", "BS1", 1);
        String page = b.post(URL, "action=componentCost&componentItemCode=BS-SUB");
        assertTrue(page, page.contains("Component cost updated for 1 components."));
        GenericValue line = (GenericValue) Ic2TestData.delegator().findByAnd("BomDetail", UtilMisc.toMap("finishedItemCode", "BS-KIT")).get(0);
        // four of BS-C at 2.50 make one BS-SUB at 10.00
        assertEquals(10.0, line.getDouble("componentCost").doubleValue(), 0.001);
    }

    @Test
    public void twoWorkOrdersPrintInOneBatch() throws Exception {
        Ic2TestData.item("BW-FIN", "BW1", 0, 0);
        Ic2TestData.item("BW-C", "BW1", 20, 2.0);
        Ic2TestData.noPrinterFor("1");
        TestSupport.Browser b = TestSupport.browser();
        bill(b, "BW-FIN", "BW-C", "BW1", 1);
        String codes = "";
        for (int i = 1; i <= 2; i++) {
            // Each order produces i units under reference BW1 or BW2, and its generated code is
            // joined to the others with a plus sign. In a form body a plus reads as a space, so
            // one orderCode parameter carries both codes.
            b.post(URL, "action=workOrder&itemCode=BW-FIN&produceQuantity=" + i + "&finishWarehouseCode=BW1&reference=BW" + i);
            codes += ((GenericValue) Ic2TestData.delegator().findByAnd("BomTransaction", UtilMisc.toMap("reference", "BW" + i)).get(0)).getString("orderCode") + "+";
        }
        String page = b.post(URL, "action=printOrder&orderCode=" + codes);
        assertTrue(page, page.contains("2 work orders printed in batch "));
        // The batch link is cut out of the page by its id, and &amp; is turned back into & so the
        // link can be fetched.
        String batch = page.replaceAll("(?s).*id=\"batch\" href=\"([^\"]*)\".*", "$1").replace("&amp;", "&");
        // Splitting on the link text yields one piece more than there are links, so a count of 2
        // means one PDF link per work order.
        assertEquals(2, b.get(batch).split("existingReport=true\">PDF").length - 1);
    }

    /** A bill of one production unit whose one step takes units of a stock component. */
    private static void bill(TestSupport.Browser b, String finished, String component, String warehouse, int units) throws Exception {
        // The header comes first because a line is added to an existing bill. A component not
        // stocked in the given warehouse would be refused, as the production test shows.
        b.post(URL, "action=header&itemCode=" + finished + "&productionUnits=1");
        b.post(URL, "action=addLine&itemCode=" + finished + "&stepNumber=1&lineType=I&componentItemCode=" + component
                + "&componentWarehouseCode=" + warehouse + "&componentUnits=" + units);
    }
}
