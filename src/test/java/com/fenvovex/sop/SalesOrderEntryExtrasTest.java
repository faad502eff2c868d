/*
 * Drives order entry for features beyond a plain stock line, with each test in its own division
 * and with its own customer and item. startOrder opens entry and starts an order, and later posts
 * in that browser act on that order until it is left or exited. Tests that change the shared
 * inventory control record through inventoryControl put the old value back in a finally block.
 * Results are checked in the page text and by reading headers, details, ship-to, instruction and
 * serial-number rows directly, in some cases after invoice print and update.
 */
package com.fenvovex.sop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.ofbiz.base.util.UtilMisc;
import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericValue;

import com.fenvovex.TestSupport;

/** Order entry, sop/sop.jsp: ship-to (a manual one saved again keeps its lines), drop-ship non-stock lines, accumulated quantity breaks, special instructions, serial numbers of a stock line, print from the order (with its e-mail link). */
public class SalesOrderEntryExtrasTest {

    private static final String URL = "/sop/sop.jsp";

    /**
     * Opens entry mode with a GET before posting action new. The page must report the order as
     * started, and the code is cut out of its orderCode span; the whole page comes back if the
     * span is missing.
     */
    private static String startOrder(TestSupport.Browser b, String division, String customer, String warehouse) throws Exception {
        b.get(URL + "?entry=true");
        String page = b.post(URL, "action=new&orderType=O&divisionCode=" + division + "&customerCode=" + customer
                + "&warehouseCode=" + warehouse);
        assertTrue(page, page.contains("started"));
        return page.replaceAll("(?s).*<span id=\"orderCode\">([^<]*)</span>.*", "$1");
    }

    /**
     * Reads the manual ship-to row keyed by division and order; the result is null when the order
     * has none.
     */
    private static GenericValue manualShipTo(String division, String orderCode) throws Exception {
        return SopTestData.delegator().findByPrimaryKey("SalesOrderShipTo", UtilMisc.toMap("divisionCode", division,
                "orderCode", orderCode));
    }

    /** Sets a field of the inventory control record (IcCoin2); gives the value it had. */
    private static String inventoryControl(String field, String value) throws Exception {
        GenericDelegator d = SopTestData.delegator();
        List coins = d.findAll("IcCoin2");
        // With no IcCoin2 row, one is created with recnum 1; otherwise the first row the delegator
        // returns is changed.
        GenericValue coin = coins.isEmpty() ? d.create("IcCoin2", UtilMisc.toMap("recnum", new Long(1))) : (GenericValue) coins.get(0);
        String old = coin.getString(field);
        coin.set(field, value);
        coin.store();
        // The old value may be null, for example when the row was just created, and the caller
        // restores it as it was.
        return old;
    }

    /**
     * Moves the ship-to through customer row BR1, a manual address MN**, the customer's own
     * address SM**, and finally an unknown code.
     */
    @Test
    public void shipToARowOfTheCustomerThenAManualOneThenTheCustomer() throws Exception {
        SopTestData.division("X1");
        SopTestData.customer("SX100", "SHIP TO CUSTOMER");
        SopTestData.item("SXITEM1", "SHIP TO ITEM", "SXW", 100, 4, 10);
        GenericDelegator d = SopTestData.delegator();
        // BR1 is created only when absent, so the test also runs against a database that already
        // holds it.
        if (d.findByPrimaryKey("ShipTo", UtilMisc.toMap("customerCode", "SX100", "shipToCode", "BR1")) == null) {
            d.create("ShipTo", UtilMisc.toMap("customerCode", "SX100", "shipToCode", "BR1", "address1", "1 BRANCH ST",
                    "city", "BRANCHTON", "state", "OH", "zip", "44101", "stateTaxCode", "ST2", "countyTaxCode", "",
                    "cityTaxCode", ""));
        }
        TestSupport.Browser b = SopTestData.browser();
        String orderCode = startOrder(b, "X1", "SX100", "SXW");
        String page = b.get(URL);
        // The branch address already shows on the entry page before any ship-to is chosen.
        assertTrue(page, page.contains("1 BRANCH ST"));

        page = b.post(URL, "action=shipTo&shipToCode=BR1");
        assertTrue(page, page.contains("Ship-to BR1 set."));
        GenericValue header = SopTestData.header("X1", orderCode);
        assertEquals("BR1", header.getString("shipToCode"));
        // Choosing BR1 also copies its state tax code ST2 into the order header.
        assertEquals("ST2", header.getString("stateTaxCode"));

        // A manual ship-to is stored as a SalesOrderShipTo row under the order's key, which
        // manualShipTo reads back.
        page = b.post(URL, "action=shipTo&shipToCode=MN**&address1=9+DOCK+RD&city=PORTVILLE&state=MI&zip=49001");
        assertTrue(page, page.contains("Manual ship-to saved."));
        assertEquals("MN**", SopTestData.header("X1", orderCode).getString("shipToCode"));
        GenericValue manual = manualShipTo("X1", orderCode);
        assertEquals("9 DOCK RD", manual.getString("address1"));
        assertEquals("PORTVILLE", manual.getString("city"));

        page = b.post(URL, "action=shipTo&shipToCode=SM**");
        assertEquals("SM**", SopTestData.header("X1", orderCode).getString("shipToCode"));
        // Switching to SM** removes the manual ship-to row.
        assertNull(manualShipTo("X1", orderCode));

        page = b.post(URL, "action=shipTo&shipToCode=NOPE");
        // An unknown code is refused with a message, and the order is then left.
        assertTrue(page, page.contains("Ship-to NOPE not found"));
        b.post(URL, "action=leave");
    }

    @Test
    public void aManualShipToSavedAgainFromItsFormKeepsItsLines() throws Exception {
        SopTestData.division("X6");
        SopTestData.customer("SX600", "MANUAL SHIP TO CUSTOMER");
        SopTestData.item("SXITEM6", "MANUAL SHIP TO ITEM", "SXW", 100, 4, 10);
        TestSupport.Browser b = SopTestData.browser();
        String orderCode = startOrder(b, "X6", "SX600", "SXW");
        b.post(URL, "action=shipTo&shipToCode=MN**&address1=9+DOCK+RD&address2=SUITE+4&address3=BUILDING+B&city=PORTVILLE&state=MI&zip=49001");
        StringBuilder form = new StringBuilder("action=shipTo&shipToCode=MN**");
        // Picks address1 to address3, city, state and zip from the page, allowing other attributes
        // between name and value.
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("name=\"(address[123]|city|state|zip)\"[^>]*value=\"([^\"]*)\"").matcher(b.get(URL));
        while (m.find()) {
            form.append('&').append(m.group(1)).append('=').append(java.net.URLEncoder.encode(m.group(2), "UTF-8"));
        }
        assertTrue(b.post(URL, form.toString()).contains("Manual ship-to saved."));
        GenericValue manual = manualShipTo("X6", orderCode);
        assertEquals("SUITE 4", manual.getString("address2"));
        assertEquals("BUILDING B", manual.getString("address3"));
        b.post(URL, "action=leave");
    }

    /**
     * With accumulatedQtyBreakPricing set to Y, the break at level 5 with price 8 applies once two
     * lines of 3 reach 6 together, and the first line is repriced as well.
     */
    @Test
    public void quantityBreaksAccumulateAcrossTwoLinesOfTheItem() throws Exception {
        SopTestData.division("X7");
        SopTestData.customer("SX700", "BREAK CUSTOMER");
        SopTestData.item("SXQB1", "BREAK ITEM", "SXW", 100, 4, 10);
        GenericDelegator d = SopTestData.delegator();
        // The item gets quantity break code QB and one QuantityBreak row for price class 0001.
        GenericValue item = d.findByPrimaryKey("Item", UtilMisc.toMap("itemCode", "SXQB1"));
        item.set("quantityBreakCode", "QB");
        item.store();
        d.create("QuantityBreak", UtilMisc.toMap("itemCode", "SXQB1", "priceClassCode", "0001", "level", new Double(5),
                "unitPrice", new Double(8), "discount", new Double(0), "costPlusFlag", "N", "dynamicStatic", "S", "markupFlag", "F"));
        String oldFlag = inventoryControl("accumulatedQtyBreakPricing", "Y");
        try {
            TestSupport.Browser b = SopTestData.browser();
            String orderCode = startOrder(b, "X7", "SX700", "SXW");
            b.post(URL, "action=addLine&lineType=S&itemCode=SXQB1&quantity=3");
            // A single line of 3 is below the level of 5, so the item price of 10 stays.
            assertEquals(10.0, ((GenericValue) SopTestData.details("X7", orderCode).get(0)).getDouble("unitPrice").doubleValue(), 0.001);
            b.post(URL, "action=addLine&lineType=S&itemCode=SXQB1&quantity=3");
            List lines = SopTestData.details("X7", orderCode);
            // 3 plus 3 is 6, which reaches the level of 5, so both lines now carry 8.
            assertEquals(8.0, ((GenericValue) lines.get(0)).getDouble("unitPrice").doubleValue(), 0.001);
            assertEquals(8.0, ((GenericValue) lines.get(1)).getDouble("unitPrice").doubleValue(), 0.001);
            b.post(URL, "action=leave");
        } finally {
            inventoryControl("accumulatedQtyBreakPricing", oldFlag);
        }
    }

    /**
     * A line of type d brings its own item code, description, unit price and merchandise class on
     * the post, and it goes through invoice print and update.
     */
    @Test
    public void aDropShipNonStockLineIsInvoiced() throws Exception {
        SopTestData.division("X8");
        SopTestData.customer("SQ800", "DROP SHIP CUSTOMER");
        SopTestData.item("SXITEM8", "DROP SHIP ITEM", "SXW", 100, 4, 10);
        TestSupport.Browser b = SopTestData.browser();
        String orderCode = startOrder(b, "X8", "SQ800", "SXW");
        String page = b.post(URL, "action=addLine&lineType=d&itemCode=PUMP9&itemDescription=SPECIAL+PUMP&quantity=2&unitPrice=150&merchandiseClassCode=SMC");
        assertTrue(page, page.contains("Line 1 added."));
        b.post(URL, "action=exit");
        b.get("/sp/orderprint.jsp?mode=I");
        b.post("/sp/orderprint.jsp", "action=print&divisionCode=X8&startOrder=" + orderCode + "&invoiceDate=03/02/2026");
        b.get("/sp/invoiceupdate.jsp");
        b.post("/sp/invoiceupdate.jsp", "action=update&updateOption=1&startDivision=X8&endDivision=X8&startOrder=" + orderCode
                + "&endOrder=" + orderCode + "&startDate=03/01/2026&endDate=03/03/2026");
        // The invoice line is found by division and item code, since the test never reads the
        // invoice code.
        GenericValue line = (GenericValue) SopTestData.delegator().findByAnd("InvoiceDetail", UtilMisc.toMap("divisionCode", "X8",
                "itemCode", "PUMP9")).get(0);
        assertEquals("d", line.getString("lineType"));
        // 300.0 is 2 units at the posted price of 150.
        assertEquals(300.0, line.getDouble("extendedPrice").doubleValue(), 0.001);
    }

    @Test
    public void specialInstructionsAreStoredAndRemoved() throws Exception {
        SopTestData.division("X2");
        SopTestData.customer("SX200", "INSTRUCTION CUSTOMER");
        SopTestData.item("SXITEM2", "INSTRUCTION ITEM", "SXW", 100, 4, 10);
        TestSupport.Browser b = SopTestData.browser();
        String orderCode = startOrder(b, "X2", "SX200", "SXW");
        // Key shared by the order header and its special instructions row.
        java.util.Map key = UtilMisc.toMap("divisionCode", "X2", "orderCode", orderCode);

        String page = b.post(URL, "action=instructions&specialInstructions=DELIVER+TO+REAR+DOOR");
        assertTrue(page, page.contains("Special instructions saved."));
        assertTrue(page, page.contains("DELIVER TO REAR DOOR"));
        assertEquals("Y", SopTestData.header("X2", orderCode).getString("specialInstructionsFlag"));
        assertEquals("DELIVER TO REAR DOOR", SopTestData.delegator().findByPrimaryKey("SopSpecialInstructions", key)
                .getString("instructionText"));

        // Posting empty instructions sets the flag back to N and deletes the row.
        b.post(URL, "action=instructions&specialInstructions=");
        assertEquals("N", SopTestData.header("X2", orderCode).getString("specialInstructionsFlag"));
        assertNull(SopTestData.delegator().findByPrimaryKey("SopSpecialInstructions", key));
        b.post(URL, "action=leave");
    }

    /**
     * Serial numbers are switched on by setting the item's serialLotFlag to S and the control
     * field serialLotUsedFlag to B; the old control value is restored afterwards.
     */
    @Test
    public void serialNumbersOfAStockLine() throws Exception {
        SopTestData.division("X3");
        SopTestData.customer("SX300", "SERIAL CUSTOMER");
        SopTestData.item("SXSER1", "SERIAL ITEM", "SXW", 100, 4, 10);
        GenericDelegator d = SopTestData.delegator();
        GenericValue item = d.findByPrimaryKey("Item", UtilMisc.toMap("itemCode", "SXSER1"));
        item.set("serialLotFlag", "S");
        item.store();
        String oldFlag = inventoryControl("serialLotUsedFlag", "B");
        try {
            TestSupport.Browser b = SopTestData.browser();
            String orderCode = startOrder(b, "X3", "SX300", "SXW");
            String page = b.post(URL, "action=addLine&lineType=S&itemCode=SXSER1&quantity=2");
            assertTrue(page, page.contains("Line 1 added"));
            assertTrue(page, page.contains("Serial / lot numbers, line 1"));

            // Two numbers separated by an encoded CR LF cover the line quantity of 2, leaving 0
            // unassigned. Each number is recorded against the order line and in
            // WarehouseSerialNumber.
            page = b.post(URL, "action=serialLot&lineNumber=1&serialNumbers=SXA-1%0D%0ASXA-2");
            assertTrue(page, page.contains("2 serial numbers, unassigned quantity 0"));
            java.util.Map key = UtilMisc.toMap("divisionCode", "X3", "orderCode", orderCode, "lineNumber", new Long(1));
            assertEquals(2, d.findByAnd("SalesOrderSerialNumber", key).size());
            assertNotNull(d.findByPrimaryKey("WarehouseSerialNumber", UtilMisc.toMap("itemCode", "SXSER1",
                    "warehouseCode", "SXW", "serialNumber", "SXA-2")));

            // Posting a single number replaces the set: one row remains and 1 unit becomes
            // unassigned.
            page = b.post(URL, "action=serialLot&lineNumber=1&serialNumbers=SXA-2");
            assertTrue(page, page.contains("unassigned quantity 1"));
            List rows = d.findByAnd("SalesOrderSerialNumber", key);
            assertEquals(1, rows.size());
            assertEquals("SXA-2", ((GenericValue) rows.get(0)).getString("serialNumber"));
            b.post(URL, "action=leave");
        } finally {
            inventoryControl("serialLotUsedFlag", oldFlag);
        }
    }

    /**
     * Once a line is added, the page offers save-and-print. Printing with an empty printer code
     * moves the order to status P and produces the entry screen's own PDF.
     */
    @Test
    public void printTheShippingPaperFromTheOrder() throws Exception {
        SopTestData.division("X4");
        SopTestData.customer("SX400", "PRINT FROM ENTRY CUSTOMER");
        SopTestData.item("SXITEM4", "PRINT FROM ENTRY ITEM", "SXW", 100, 4, 10);
        TestSupport.Browser b = SopTestData.browser();
        String orderCode = startOrder(b, "X4", "SX400", "SXW");
        String page = b.post(URL, "action=addLine&lineType=S&itemCode=SXITEM4&quantity=3");
        assertTrue(page, page.contains("Save order, print shipping paper"));

        page = b.post(URL, "action=print&printerCode=");
        assertTrue(page, page.contains("printed (shipping paper), status P"));
        GenericValue header = SopTestData.header("X4", orderCode);
        assertEquals("P", header.getString("status"));
        // 30.0 matches the 3 units entered at the 10 given to item.
        assertEquals(30.0, header.getDouble("orderValue").doubleValue(), 0.001);
        String pdf = b.get("/rpt/sopOrderPrint.pdf");
        assertTrue(b.status == 200 && pdf.startsWith("%PDF"));
    }

    /**
     * Follows the invoice e-mail test in OrderPrintTest, using its salesOrderOption helper with
     * the shipper e-mail option, which is turned off again in a finally block.
     */
    @Test
    public void aShippingPaperToBeEmailedFromTheOrderLinksToTheEmailQueue() throws Exception {
        SopTestData.division("X9");
        SopTestData.customer("SX900", "MAILED FROM ENTRY CUSTOMER");
        SopTestData.item("SXITEM9", "MAILED FROM ENTRY ITEM", "SXW", 100, 4, 10);
        TestSupport.Browser b = SopTestData.browser();
        String orderCode = startOrder(b, "X9", "SX900", "SXW");
        b.post(URL, "action=addLine&lineType=S&itemCode=SXITEM9&quantity=1");
        TestSupport.Browser admin = TestSupport.browser();
        OrderPrintTest.salesOrderOption(admin, "shipperOutputEmail", "Y");
        String page;
        try {
            page = b.post(URL, "action=print&printerCode=");
        } finally {
            OrderPrintTest.salesOrderOption(admin, "shipperOutputEmail", "N");
        }
        String link = page.replaceAll("(?s).*<a href=\"([^\"]*)\">Send order " + orderCode + " by email.*", "$1").replace("&amp;", "&");
        assertTrue(page, link.startsWith("/gen/emailqueue.jsp?action=compose&reportInfoCode="));
        assertTrue(admin.get(link).contains("name=\"reportInfoCode\""));
    }

    /**
     * An item of status D is refused with a message and no line is added until the post is
     * repeated with itemStatusOk=Y.
     */
    @Test
    public void anItemOfStatusDIsTakenOnlyWhenConfirmed() throws Exception {
        SopTestData.division("X5");
        SopTestData.customer("SX500", "ITEM STATUS CUSTOMER");
        SopTestData.item("SXDISC", "DISCONTINUED ITEM", "SXW", 100, 4, 10);
        GenericValue item = SopTestData.delegator().findByPrimaryKey("Item", UtilMisc.toMap("itemCode", "SXDISC"));
        item.set("status", "D");
        item.store();
        TestSupport.Browser b = SopTestData.browser();
        String orderCode = startOrder(b, "X5", "SX500", "SXW");
        String page = b.post(URL, "action=addLine&lineType=S&itemCode=SXDISC&quantity=1");
        assertTrue(page, page.contains("has status D"));
        assertEquals(0, SopTestData.details("X5", orderCode).size());
        page = b.post(URL, "action=addLine&lineType=S&itemCode=SXDISC&quantity=1&itemStatusOk=Y");
        assertTrue(page, page.contains("Line 1 added"));
        assertEquals(1, SopTestData.details("X5", orderCode).size());
        b.post(URL, "action=leave");
    }
}
