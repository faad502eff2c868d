/*
 * Drives the shipping screens through TestSupport's browser against the running webapp, then reads
 * the rows the screens leave through the delegator. It covers export, import of shipped packages
 * with freight, shipment history, the insurance and discrepancy reports with their PDFs, the day's
 * close, and the manifest update. A full order is also taken from order entry through rating,
 * shipping, close and invoice. start seeds the carrier, customer, ship via and carrier rows for
 * warehouses H9 and H9U once for the class. Each test uses its own order codes, so tests share no
 * order rows. The UPS test points a system property at a local HTTP server for the carrier calls
 * and restores it afterwards.
 */
package com.fenvovex.shipping2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.fenvovex.TestSupport.createIfMissing;

import com.fenvovex.TestSupport;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.ofbiz.base.util.UtilMisc;
import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericValue;

/**
 * The shipping screens: export of an order for the carrier's system, import of the shipped
 * packages onto the order, close of the day's shipments, manifest update, history and insurance.
 * The orders ship FedEx from warehouse H9.
 */
public class ShippingScreensTest {

    private static GenericDelegator delegator;

    @BeforeClass
    public static void start() throws Exception {
        // The webapp is started before any browser post reaches a screen.
        delegator = TestSupport.delegator();
        TestSupport.webapp();
        // createIfMissing leaves an existing row as it is, so these values hold only when the row
        // is new.
        createIfMissing("Carrier", "carrierCode", "FEDEX", "name", "FedEx");
        createIfMissing("Customer", "customerCode", "H9C1", "name1", "H9 Customer", "address1", "100 Main St",
                "city", "Denver", "state", "CO", "zip", "80202");
        createIfMissing("ShipVia", "shipViaCode", "H9FX", "carrierCode", "FEDEX", "serviceCode", "FEDEX_GROUND",
                "description", "FedEx Ground");
        // H9's carrier row holds the figures the import and insurance tests compute from:
        // multiplier 0.5, constant 0.25, 1.50 per package and next pickup number 7.
        Map wc = map("warehouseCode", "H9", "carrierCode", "FEDEX", "accountNumber", "H9ACCT", "accessLicenseCode", "H9METER",
                "accessUserId", "h9key", "accessPassword", "h9pass", "insuranceMultiplier", "0.5");
        wc.put("insuranceConstant", Double.valueOf(0.25));
        wc.put("perPackageFee", Double.valueOf(1.50));
        wc.put("nextPickupNum", Long.valueOf(7));
        createIfMissing("WarehouseCarrier", wc);
        // A second warehouse, H9U, with only a next pickup number of 7, so the update test has
        // rows of its own.
        createIfMissing("WarehouseCarrier", "warehouseCode", "H9U", "carrierCode", "FEDEX", "nextPickupNum", Long.valueOf(7));
    }

    /**
     * Same alternating name and value folding as elsewhere: ("a", 1) gives {a=1}.
     */
    private static Map map(Object... pairs) {
        Map m = new HashMap();
        for (int i = 0; i < pairs.length; i += 2) m.put(pairs[i], pairs[i + 1]);
        return m;
    }

    /**
     * A division 01 order for customer H9C1, shipped from H9 by H9FX and dated today.
     */
    private static void order(String orderCode) throws Exception {
        Map m = map("divisionCode", "01", "orderCode", orderCode, "customerCode", "H9C1", "warehouseCode", "H9",
                "shipViaCode", "H9FX", "salesmanCode", "H9S");
        m.put("orderDate", new java.sql.Date(System.currentTimeMillis()));
        delegator.create("SalesOrderHeader", m);
    }

    /**
     * A shipped package row for the order, with a 6.00 charge, today's pickup date and a key from
     * the ShipmentTracking sequence. declaredValue may be null.
     */
    private static void tracking(String orderCode, String trackingNumber, Double declaredValue) throws Exception {
        Map m = map("divisionCode", "01", "reference", orderCode, "airTrackingNumber", trackingNumber, "customerCode", "H9C1",
                "warehouseCode", "H9", "carrierCode", "FEDEX", "serviceType", "H9FX");
        m.put("pickupDate", new java.sql.Date(System.currentTimeMillis()));
        m.put("totalShipCharge", Double.valueOf(6));
        m.put("declaredValue", declaredValue);
        m.put("shipmentTrackingId", Long.valueOf(delegator.getNextSeqId("ShipmentTracking")));
        delegator.create("ShipmentTracking", m);
    }

    /**
     * The key is division, reference (the order code) and tracking number.
     */
    private static GenericValue trackingRow(String orderCode, String trackingNumber) throws Exception {
        return delegator.findByPrimaryKey("ShipmentTracking",
                map("divisionCode", "01", "reference", orderCode, "airTrackingNumber", trackingNumber));
    }

    @Test
    public void exportWritesTheOrdersShipmentExportRow() throws Exception {
        order("H9E1");
        TestSupport.Browser b = TestSupport.browser();
        // After the export post, the ShipmentExport row is expected to carry H9C1's name and city
        // and the service code of ship via H9FX.
        String page = b.post("/jsui/jsp/so/soshipping.jsp", "action=export&divisionCode=01&orderCode=H9E1");
        assertEquals(page, 200, b.status);
        assertTrue(page, page.contains("exported for shipping"));
        GenericValue row = delegator.findByPrimaryKey("ShipmentExport", map("divisionCode", "01", "orderCode", "H9E1"));
        assertNotNull(row);
        assertEquals("H9 Customer", row.getString("name"));
        assertEquals("Denver", row.getString("city"));
        assertEquals("H9FX", row.getString("shipViaCode"));
        assertEquals("FEDEX_GROUND", row.getString("serviceCode"));
        assertEquals("H9C1", row.getString("customerCode"));
    }

    @Test
    public void importMovesTrackingNumbersAndFreightOntoTheOrder() throws Exception {
        order("H9I1");
        // Two packages for one order with freight of 5.00 and 7.50. Each row repeats the order's
        // total carrier freight of 12.50.
        delegator.create("ShipmentImport", map("divisionCode", "01", "orderCode", "H9I1", "trackingNumber", "H9TRK1",
                "freightAmount", Double.valueOf(5.00), "orderFreightAmount", Double.valueOf(12.50)));
        delegator.create("ShipmentImport", map("divisionCode", "01", "orderCode", "H9I1", "trackingNumber", "H9TRK2",
                "freightAmount", Double.valueOf(7.50), "orderFreightAmount", Double.valueOf(12.50)));
        TestSupport.Browser b = TestSupport.browser();
        String page = b.post("/sp/shippingimport.jsp", "action=import&divisionCode=01&orderCode=H9I1");
        assertEquals(page, 200, b.status);
        // Both import rows must succeed for the count to read 2.
        assertTrue(page, page.contains("<span id=\"successCount\">2</span>"));

        assertNotNull(trackingRow("H9I1", "H9TRK1"));
        // Each package's own freight becomes the total ship charge on its tracking row.
        assertEquals(7.50, trackingRow("H9I1", "H9TRK2").getDouble("totalShipCharge").doubleValue(), 0.001);
        // Imported rows are deleted once they have been moved onto the order.
        assertTrue(delegator.findByAnd("ShipmentImport", map("orderCode", "H9I1")).isEmpty());
        GenericValue order = delegator.findByPrimaryKey("SalesOrderHeader", map("divisionCode", "01", "orderCode", "H9I1"));
        // 12.50 carrier freight + 0.25 constant + 2 packages at 1.50
        assertEquals(15.75, order.getDouble("freightAmount").doubleValue(), 0.001);
        assertEquals(12.50, order.getDouble("carrierFreight").doubleValue(), 0.001);
        // internalFreight keeps the part above carrier freight: 0.25 + 2 × 1.50 = 3.25, and 15.75
        // − 12.50 = 3.25.
        assertEquals(3.25, order.getDouble("internalFreight").doubleValue(), 0.001);
    }

    @Test
    public void aTrackingNumberAlreadyOnFileKeepsTheOrdersImport() throws Exception {
        order("H9D1");
        // The tracking number is put on file before the import, so the import of that same number
        // must be refused.
        tracking("H9D1", "H9DTRK1", null);
        delegator.create("ShipmentImport", map("divisionCode", "01", "orderCode", "H9D1", "trackingNumber", "H9DTRK1",
                "freightAmount", Double.valueOf(5.00), "orderFreightAmount", Double.valueOf(5.00)));
        TestSupport.Browser b = TestSupport.browser();
        String page = b.post("/sp/shippingimport.jsp", "action=import&divisionCode=01&orderCode=H9D1");
        assertTrue(page, page.contains("<span id=\"failureCount\">1</span>"));
        assertTrue(page, page.contains("already on file for the order: 01-H9D1"));
        // The refused row stays in ShipmentImport for another try.
        assertEquals(1, delegator.findByAnd("ShipmentImport", map("orderCode", "H9D1")).size());
        GenericValue order = delegator.findByPrimaryKey("SalesOrderHeader", map("divisionCode", "01", "orderCode", "H9D1"));
        // A null freight counts as 0, so the check holds whether the field is unset or zero.
        assertEquals(0, order.get("freightAmount") == null ? 0 : order.getDouble("freightAmount").intValue());
    }

    @Test
    public void historyListsTheShipmentsOfAnOrder() throws Exception {
        // Only tracking rows are made for H9H1; no order header exists for it.
        tracking("H9H1", "H9HTRK1", null);
        tracking("H9H1", "H9HTRK2", null);
        TestSupport.Browser b = TestSupport.browser();
        // The date range includes today's pickup date, and the order code narrows the result to
        // the two rows.
        String page = b.post("/jsui/jsp/so/shippinghistory.jsp", "action=query&startDate=01/01/2000&endDate=12/31/2099&orderCode=H9H1");
        assertEquals(page, 200, b.status);
        assertTrue(page, page.contains("H9HTRK1") && page.contains("H9HTRK2"));
        assertTrue(page, page.contains("2 records."));
    }

    @Test
    public void insuranceReportsTheInsuranceOfDeclaredValues() throws Exception {
        // reportType adds the row only when none of that type exists, so it can run before every
        // report test.
        reportType("shippingInsurance");
        tracking("H9N1", "H9NTRK1", Double.valueOf(250));
        TestSupport.Browser b = TestSupport.browser();
        String page = b.post("/sp/shippinginsurance.jsp", "action=query&startDate=01/01/2000&endDate=12/31/2099&warehouseCode=H9&carrierCode=FEDEX");
        assertEquals(page, 200, b.status);
        assertTrue(page, page.contains("H9NTRK1"));
        // 0.5 x 250 / 100 - 0.25
        assertTrue(page, page.contains("<span id=\"totalInsurance\">1.00</span>"));
        // The PDF comes from a fixed path after the query and is checked only by status and its
        // %PDF header.
        String pdf = b.get("/rpt/shipmentInsurance.pdf");
        assertTrue(b.status == 200 && pdf.startsWith("%PDF"));
    }

    @Test
    public void discrepancyReportListsAnOrderWhoseFreightDiffersFromTheImported() throws Exception {
        reportType("discrepancyReport");
        order("H9R1");
        order("H9R2");
        GenericValue differs = delegator.findByPrimaryKey("SalesOrderHeader", map("divisionCode", "01", "orderCode", "H9R1"));
        // H9R1's freight of 20 is 4.25 above 12.50 + 3.25 = 15.75, so it is listed. H9R2's 15.75
        // matches and must not appear.
        differs.set("freightAmount", Double.valueOf(20));
        differs.set("carrierFreight", Double.valueOf(12.50));
        differs.set("internalFreight", Double.valueOf(3.25));
        differs.store();
        GenericValue agrees = delegator.findByPrimaryKey("SalesOrderHeader", map("divisionCode", "01", "orderCode", "H9R2"));
        agrees.set("freightAmount", Double.valueOf(15.75));
        agrees.set("carrierFreight", Double.valueOf(12.50));
        agrees.set("internalFreight", Double.valueOf(3.25));
        agrees.store();
        TestSupport.Browser b = TestSupport.browser();
        String page = b.post("/jsui/jsp/so/discrepancyreport.jsp", "action=query&startDate=01/01/2000&endDate=12/31/2099");
        assertEquals(page, 200, b.status);
        assertTrue(page, page.contains("H9R1") && page.contains("<td>15.75</td><td>4.25</td>"));
        assertTrue(page, !page.contains("H9R2"));
        String pdf = b.get("/rpt/discrepancyReport.pdf");
        assertTrue(b.status == 200 && pdf.startsWith("%PDF"));
    }

    @Test
    public void closeLinksTheDaysShipmentsToAClose() throws Exception {
        tracking("H9X1", "H9XTRK1", null);
        // The shipment matches the tracking row's account H9ACCT and tracking number. Its ship
        // date, one minute back, falls inside today.
        Map shipped = map("account", "H9ACCT", "trackingNumber", "H9XTRK1", "masterTrackingNumber", "H9XTRK1",
                "service", "FEDEX_GROUND", "kind", "SHIPMENT", "recipient", "H9 Customer");
        Calendar shipDate = Calendar.getInstance();
        shipDate.add(Calendar.MINUTE, -1);
        shipped.put("shipDate", shipDate);
        shipped.put("weight", Double.valueOf(5));
        shipped.put("netCharge", Double.valueOf(6));
        // ShipmentLedger.record is called before the close is posted, so the close has a shipment
        // on the account to find.
        com.fedex.ship.ShipmentLedger.record(shipped);

        TestSupport.Browser b = TestSupport.browser();
        String page = b.post("/jsui/jsp/shipping/shippingclose.jsp", "action=close&carrierCode=FEDEX&warehouseCode=H9");
        assertEquals(page, 200, b.status);
        assertTrue(page, page.contains("closed under close") && page.contains("1 manifest document(s)"));
        // The close stamps the tracking row with shippingCloseId, which keys the ShippingClose row
        // holding the carrier and operator.
        Object closeId = trackingRow("H9X1", "H9XTRK1").get("shippingCloseId");
        assertNotNull(closeId);
        GenericValue close = delegator.findByPrimaryKey("ShippingClose", map("shippingCloseId", closeId));
        assertEquals("FEDEX", close.getString("carrierCode"));
        assertEquals("tester", close.getString("closeOperator"));
    }

    @Test
    public void updatePutsTheShipmentsOnTheManifest() throws Exception {
        tracking("H9U1", "H9UTRK1", null);
        GenericValue row = trackingRow("H9U1", "H9UTRK1");
        // Moving the row to H9U keeps it apart from H9's rows. The update must stamp it with H9U's
        // next pickup number, 7, as pickupRecord.
        row.set("warehouseCode", "H9U");
        row.store();
        TestSupport.Browser b = TestSupport.browser();
        String page = b.post("/sp/shippingupdate.jsp", "action=update&warehouseCode=H9U&carrierCode=FEDEX");
        assertEquals(page, 200, b.status);
        assertEquals(7, trackingRow("H9U1", "H9UTRK1").getDouble("pickupRecord").intValue());
    }

    /** An order of two H9PUMP entered on order entry for customer H9C2 in division H8, with the ship via set there; gives its code. */
    private static String enter(TestSupport.Browser b, String shipVia) throws Exception {
        // Rows order entry needs are created if missing: a security code, division H8 with
        // counters at 0, the warehouse, a zero tax rate, customer H9C2, and item H9PUMP at 40 with
        // 50 in stock at H9. This lets both tests that call enter share them.
        createIfMissing("Security", "securityCode", "Z9", "privileges", "YYYYYYYYYYYYYYY");
        createIfMissing("Division", "divisionCode", "H8", "name", "H8", "lastOrderCode", Long.valueOf(0), "lastInvoiceCode", Long.valueOf(0), "repDivisionFlag", "N");
        createIfMissing("Warehouse", "warehouseCode", "H9", "name", "H9 Dock", "address1", "1 Dock St", "city", "Atlanta", "state", "GA", "zip", "30301");
        createIfMissing("Tax", "stateTaxCode", "H9", "countyTaxCode", "", "cityTaxCode", "", "authorityName", "H9 TAX", "rate", Double.valueOf(0));
        createIfMissing("Customer", map("customerCode", "H9C2", "name1", "H9 Buyer", "address1", "100 Main St", "city", "Denver", "state", "CO",
                "zip", "80202", "status", "A", "creditLimit", Double.valueOf(100000), "defaultTaxableFlag", "N", "stateTaxCode", "H9", "countyTaxCode", "", "cityTaxCode", "", "warehouseCode", "H9"));
        createIfMissing("Item", "itemCode", "H9PUMP", "description1", "Pump", "sellingUomCode", "EA", "pricingUomCode", "EA", "status", "A",
                "taxFlag", "N", "shippingWeight", Double.valueOf(12));
        createIfMissing("ItemPrice", "itemCode", "H9PUMP", "priceClassCode", "0001", "unitPrice", Double.valueOf(40), "discount", Double.valueOf(0));
        // getNewWhItemMap supplies a full warehouse item map; its item, warehouse, unit and
        // quantity are then overwritten.
        Map wi = com.fenvovex.rules.WarehouseItemValue.getNewWhItemMap();
        wi.putAll(map("itemCode", "H9PUMP", "warehouseCode", "H9", "stockingUomCode", "EA", "quantity", Double.valueOf(50)));
        createIfMissing("WarehouseItem", wi);
        // The later posts name no order, so they act on the order that action=new opens in this
        // same browser.
        b.get("/sop/sop.jsp?entry=true");
        String page = b.post("/sop/sop.jsp", "action=new&orderType=O&divisionCode=H8&customerCode=H9C2&warehouseCode=H9");
        // The order code is cut out of the orderCode span. (?s) lets .* cross line breaks, and if
        // the span is missing the whole page comes back unchanged.
        String orderCode = page.replaceAll("(?s).*<span id=\"orderCode\">([^<]*)</span>.*", "$1");
        page = b.post("/sop/sop.jsp", "action=addLine&lineType=S&itemCode=H9PUMP&quantity=2");
        assertTrue(page, page.contains("added"));
        // The ship via is set on the header after the line is added, then the order is left with
        // exit.
        b.post("/sop/sop.jsp", "action=saveHeader&shipViaCode=" + shipVia);
        b.post("/sop/sop.jsp", "action=exit");
        return orderCode;
    }

    @Test
    public void anOrderShipsFromShippingEntryThroughTheCarrierAndItsShipmentsTakeTheInvoice() throws Exception {
        TestSupport.Browser b = TestSupport.browser();
        String orderCode = enter(b, "H9FX");
        // The same division and order suffix is used for every shipping action.
        String order = "&divisionCode=H8&orderCode=" + orderCode;
        String ship = "/jsui/jsp/so/soshipping.jsp";
        // The actions follow a user's order: package, then rate, then ship, then track.
        assertTrue(b.post(ship, "action=package" + order).contains("1 package(s) on the order."));
        assertTrue(b.post(ship, "action=rate" + order).contains("<td>FEDEX_GROUND</td>"));
        String page = b.post(ship, "action=ship" + order);
        assertTrue(page, page.contains("shipped."));
        // The shipment is found by division H8 with the order code as reference. Its carrier
        // tracking number must appear on the page along with a link to the stored document.
        GenericValue shipment = (GenericValue) (delegator.findByAnd("ShipmentTracking", map("divisionCode", "H8", "reference", orderCode))).get(0);
        String tracking = shipment.getString("airTrackingNumber");
        assertTrue(page, tracking.length() > 4 && page.contains(tracking) && page.contains("documentStoreContentServlet?documentId="));
        assertTrue(b.post(ship, "action=track&trackingNumber=" + tracking + order).contains("<h2>Tracking " + tracking));
        // The shipment must be closed and the invoice printed before it holds both a close id and
        // the order's invoice code.
        assertTrue(b.post("/jsui/jsp/shipping/shippingclose.jsp", "action=close&carrierCode=FEDEX&warehouseCode=H9").contains("closed under close"));
        b.get("/sp/orderprint.jsp?mode=I");
        // orderprint takes startOrder where the other screens take orderCode, so the suffix is
        // renamed.
        b.post("/sp/orderprint.jsp", "action=print" + order.replace("orderCode", "startOrder"));
        shipment = delegator.findByPrimaryKey("ShipmentTracking", map("divisionCode", "H8", "reference", orderCode, "airTrackingNumber", tracking));
        assertNotNull(shipment.get("shippingCloseId"));
        Object invoiceCode = delegator.findByPrimaryKey("SalesOrderHeader", map("divisionCode", "H8", "orderCode", orderCode)).get("invoiceCode");
        assertNotNull(invoiceCode);
        // The shipment must carry the same invoice code as its order.
        assertEquals(invoiceCode, shipment.get("invoiceCode"));
    }

    @Test
    public void upsCloseAnswersWithAMessage() throws Exception {
        // Only the carrier row is added. The page must show an info message and no error element.
        createIfMissing("Carrier", "carrierCode", "UPS", "name", "UPS");
        TestSupport.Browser b = TestSupport.browser();
        String page = b.post("/jsui/jsp/shipping/shippingclose.jsp", "action=close&carrierCode=UPS&warehouseCode=H9");
        assertEquals(page, 200, b.status);
        assertTrue(page, page.contains("id=\"info\"") && !page.contains("id=\"error\""));
    }

    /**
     * The content length is the UTF-8 byte count, not the character count, and the exchange is
     * closed after the write.
     */
    private static void answer(HttpExchange x, String xml) throws java.io.IOException {
        byte[] bytes = xml.getBytes("UTF-8");
        x.sendResponseHeaders(200, bytes.length);
        x.getResponseBody().write(bytes);
        x.close();
    }

    @Test
    public void shippingEntryRatesAndValidatesAUPSOrderAtTheUPSAddress() throws Exception {
        // Port 0 on loopback lets the system pick a free port, which is read back for the URL.
        HttpServer ups = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The rate endpoint answers one rated shipment for service 03 at 11.25, the row the rate
        // page must show.
        ups.createContext("/xml/Rate", x -> answer(x, "<RatingServiceSelectionResponse><Response><ResponseStatusCode>1</ResponseStatusCode></Response>"
                + "<RatedShipment><Service><Code>03</Code></Service><TotalCharges><MonetaryValue>11.25</MonetaryValue></TotalCharges><RatedPackage>"
                + "<TotalCharges><MonetaryValue>11.25</MonetaryValue></TotalCharges></RatedPackage></RatedShipment></RatingServiceSelectionResponse>"));
        // result is the shared start of each address candidate. The two candidates differ only in
        // ZIP, 80202 then 80203.
        String result = "<AddressValidationResult><Address><City>DENVER</City><StateProvinceCode>CO</StateProvinceCode></Address><PostalCodeLowEnd>";
        // the first result is the carrier's best match; the others are offered
        ups.createContext("/xml/AV", x -> answer(x, "<AddressValidationResponse><Response><ResponseStatusCode>1</ResponseStatusCode></Response>"
                + result + "80202</PostalCodeLowEnd></AddressValidationResult>" + result + "80203</PostalCodeLowEnd></AddressValidationResult></AddressValidationResponse>"));
        ups.start();
        // The property points the carrier calls at the local server. Its old value is put back in
        // finally, or the property is cleared if it had none.
        String saved = System.setProperty("dcs3.ups.url", "http://127.0.0.1:" + ups.getAddress().getPort() + "/xml");
        try {
            createIfMissing("Carrier", "carrierCode", "UPS", "name", "UPS");
            // one ship via per carrier service: the store's rate step picks it by carrier and service
            List upsGround = delegator.findByAnd("ShipVia", UtilMisc.toMap("carrierCode", "UPS", "serviceCode", "03"));
            // An existing ship via for UPS service 03 is reused; otherwise H9UP is created.
            String via = upsGround.isEmpty() ? "H9UP" : ((GenericValue) upsGround.get(0)).getString("shipViaCode");
            createIfMissing("ShipVia", "shipViaCode", via, "carrierCode", "UPS", "serviceCode", "03", "description", "UPS Ground");
            createIfMissing("WarehouseCarrier", "warehouseCode", "H9", "carrierCode", "UPS", "accessLicenseCode", "H9LIC",
                    "accessUserId", "h9ups", "accessPassword", "h9pass", "shipperNumber", "H9SHIP");
            TestSupport.Browser b = TestSupport.browser();
            String order = "&divisionCode=H8&orderCode=" + enter(b, via);
            String page = b.post("/jsui/jsp/so/soshipping.jsp", "action=rate" + order);
            assertTrue(page, page.contains("<td>03</td><td>11.25</td>"));
            page = b.post("/jsui/jsp/so/soshipping.jsp", "action=validate" + order);
            // 80203, the second candidate, must appear among the offered addresses.
            assertTrue(page, page.contains("<td>80203</td>"));
        } finally {
            // The server stops without delay even when an assert fails.
            ups.stop(0);
            if (saved == null) System.clearProperty("dcs3.ups.url"); else System.setProperty("dcs3.ups.url", saved);
        }
    }

    /**
     * The new row takes the next ReportType sequence number, and repeated runs add no second row
     * of the same type.
     */
    private static void reportType(String type) throws Exception {
        if (delegator.findByAnd("ReportType", UtilMisc.toMap("reportType", type)).isEmpty()) {
            Map m = UtilMisc.toMap("reportTypeCode", delegator.getNextSeqIdLong("ReportType"), "reportType", type,
                    "reportGroup", "1", "description", type, "permanent", "N");
            m.put("multiPage", "N");
            delegator.create("ReportType", m);
        }
    }
}
