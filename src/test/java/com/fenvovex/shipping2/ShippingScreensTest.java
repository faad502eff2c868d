package com.fenvovex.shipping2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.fenvovex.TestSupport;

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
        delegator = TestSupport.delegator();
        TestSupport.webapp();
        createIfMissing("Carrier", "carrierCode", "FEDEX", "name", "FedEx");
        createIfMissing("Customer", "customerCode", "H9C1", "name1", "H9 Customer", "address1", "100 Main St",
                "city", "Denver", "state", "CO", "zip", "80202");
        createIfMissing("ShipVia", "shipViaCode", "H9FX", "carrierCode", "FEDEX", "serviceCode", "FEDEX_GROUND",
                "description", "FedEx Ground");
        Map wc = map("warehouseCode", "H9", "carrierCode", "FEDEX", "accountNumber", "H9ACCT", "accessLicenseCode", "H9METER",
                "accessUserId", "h9key", "accessPassword", "h9pass", "insuranceMultiplier", "0.5");
        wc.put("insuranceConstant", Double.valueOf(0.25));
        wc.put("perPackageFee", Double.valueOf(1.50));
        wc.put("nextPickupNum", Long.valueOf(7));
        createIfMissing("WarehouseCarrier", wc);
        createIfMissing("WarehouseCarrier", "warehouseCode", "H9U", "carrierCode", "FEDEX", "nextPickupNum", Long.valueOf(7));
    }

    private static Map map(Object... pairs) {
        Map m = new HashMap();
        for (int i = 0; i < pairs.length; i += 2) m.put(pairs[i], pairs[i + 1]);
        return m;
    }

    private static void createIfMissing(String entity, Object... pairs) throws Exception {
        createIfMissing(entity, map(pairs));
    }

    private static void createIfMissing(String entity, Map m) throws Exception {
        GenericValue v = delegator.makeValue(entity, m);
        if (delegator.findByPrimaryKey(entity, v.getPrimaryKey().getAllFields()) == null) delegator.create(entity, m);
    }

    private static void order(String orderCode) throws Exception {
        Map m = map("divisionCode", "01", "orderCode", orderCode, "customerCode", "H9C1", "warehouseCode", "H9",
                "shipViaCode", "H9FX", "salesmanCode", "H9S");
        m.put("orderDate", new java.sql.Date(System.currentTimeMillis()));
        delegator.create("SalesOrderHeader", m);
    }

    private static void tracking(String orderCode, String trackingNumber, Double declaredValue) throws Exception {
        Map m = map("divisionCode", "01", "reference", orderCode, "airTrackingNumber", trackingNumber, "customerCode", "H9C1",
                "warehouseCode", "H9", "carrierCode", "FEDEX", "serviceType", "H9FX");
        m.put("pickupDate", new java.sql.Date(System.currentTimeMillis()));
        m.put("totalShipCharge", Double.valueOf(6));
        m.put("declaredValue", declaredValue);
        m.put("shipmentTrackingId", Long.valueOf(delegator.getNextSeqId("ShipmentTracking")));
        delegator.create("ShipmentTracking", m);
    }

    private static GenericValue trackingRow(String orderCode, String trackingNumber) throws Exception {
        return delegator.findByPrimaryKey("ShipmentTracking",
                map("divisionCode", "01", "reference", orderCode, "airTrackingNumber", trackingNumber));
    }

    @Test
    public void exportWritesTheOrdersShipmentExportRow() throws Exception {
        order("H9E1");
        TestSupport.Browser b = TestSupport.browser();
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
        delegator.create("ShipmentImport", map("divisionCode", "01", "orderCode", "H9I1", "trackingNumber", "H9TRK1",
                "freightAmount", Double.valueOf(5.00), "orderFreightAmount", Double.valueOf(12.50)));
        delegator.create("ShipmentImport", map("divisionCode", "01", "orderCode", "H9I1", "trackingNumber", "H9TRK2",
                "freightAmount", Double.valueOf(7.50), "orderFreightAmount", Double.valueOf(12.50)));
        TestSupport.Browser b = TestSupport.browser();
        String page = b.post("/sp/shippingimport.jsp", "action=import&divisionCode=01&orderCode=H9I1");
        assertEquals(page, 200, b.status);
        assertTrue(page, page.contains("<span id=\"successCount\">2</span>"));

        assertNotNull(trackingRow("H9I1", "H9TRK1"));
        assertEquals(7.50, trackingRow("H9I1", "H9TRK2").getDouble("totalShipCharge").doubleValue(), 0.001);
        assertTrue(delegator.findByAnd("ShipmentImport", map("orderCode", "H9I1")).isEmpty());
        GenericValue order = delegator.findByPrimaryKey("SalesOrderHeader", map("divisionCode", "01", "orderCode", "H9I1"));
        // 12.50 carrier freight + 0.25 constant + 2 packages at 1.50
        assertEquals(15.75, order.getDouble("freightAmount").doubleValue(), 0.001);
        assertEquals(12.50, order.getDouble("carrierFreight").doubleValue(), 0.001);
        assertEquals(3.25, order.getDouble("internalFreight").doubleValue(), 0.001);
    }

    @Test
    public void aTrackingNumberAlreadyOnFileKeepsTheOrdersImport() throws Exception {
        order("H9D1");
        tracking("H9D1", "H9DTRK1", null);
        delegator.create("ShipmentImport", map("divisionCode", "01", "orderCode", "H9D1", "trackingNumber", "H9DTRK1",
                "freightAmount", Double.valueOf(5.00), "orderFreightAmount", Double.valueOf(5.00)));
        TestSupport.Browser b = TestSupport.browser();
        String page = b.post("/sp/shippingimport.jsp", "action=import&divisionCode=01&orderCode=H9D1");
        assertTrue(page, page.contains("<span id=\"failureCount\">1</span>"));
        assertTrue(page, page.contains("already on file for the order: 01-H9D1"));
        assertEquals(1, delegator.findByAnd("ShipmentImport", map("orderCode", "H9D1")).size());
        GenericValue order = delegator.findByPrimaryKey("SalesOrderHeader", map("divisionCode", "01", "orderCode", "H9D1"));
        assertEquals(0, order.get("freightAmount") == null ? 0 : order.getDouble("freightAmount").intValue());
    }

    @Test
    public void historyListsTheShipmentsOfAnOrder() throws Exception {
        tracking("H9H1", "H9HTRK1", null);
        tracking("H9H1", "H9HTRK2", null);
        TestSupport.Browser b = TestSupport.browser();
        String page = b.post("/jsui/jsp/so/shippinghistory.jsp", "action=query&startDate=01/01/2000&endDate=12/31/2099&orderCode=H9H1");
        assertEquals(page, 200, b.status);
        assertTrue(page, page.contains("H9HTRK1") && page.contains("H9HTRK2"));
        assertTrue(page, page.contains("2 records."));
    }

    @Test
    public void insuranceReportsTheInsuranceOfDeclaredValues() throws Exception {
        reportType("shippingInsurance");
        tracking("H9N1", "H9NTRK1", Double.valueOf(250));
        TestSupport.Browser b = TestSupport.browser();
        String page = b.post("/sp/shippinginsurance.jsp", "action=query&startDate=01/01/2000&endDate=12/31/2099&warehouseCode=H9&carrierCode=FEDEX");
        assertEquals(page, 200, b.status);
        assertTrue(page, page.contains("H9NTRK1"));
        // 0.5 x 250 / 100 - 0.25
        assertTrue(page, page.contains("<span id=\"totalInsurance\">1.00</span>"));
        String pdf = b.get("/rpt/shipmentInsurance.pdf");
        assertTrue(b.status == 200 && pdf.startsWith("%PDF"));
    }

    @Test
    public void discrepancyReportListsAnOrderWhoseFreightDiffersFromTheImported() throws Exception {
        reportType("discrepancyReport");
        order("H9R1");
        order("H9R2");
        GenericValue differs = delegator.findByPrimaryKey("SalesOrderHeader", map("divisionCode", "01", "orderCode", "H9R1"));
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
        Map shipped = map("account", "H9ACCT", "trackingNumber", "H9XTRK1", "masterTrackingNumber", "H9XTRK1",
                "service", "FEDEX_GROUND", "kind", "SHIPMENT", "recipient", "H9 Customer");
        Calendar shipDate = Calendar.getInstance();
        shipDate.add(Calendar.MINUTE, -1);
        shipped.put("shipDate", shipDate);
        shipped.put("weight", Double.valueOf(5));
        shipped.put("netCharge", Double.valueOf(6));
        com.fedex.ship.ShipmentLedger.record(shipped);

        TestSupport.Browser b = TestSupport.browser();
        String page = b.post("/jsui/jsp/shipping/shippingclose.jsp", "action=close&carrierCode=FEDEX&warehouseCode=H9");
        assertEquals(page, 200, b.status);
        assertTrue(page, page.contains("closed under close") && page.contains("1 manifest document(s)"));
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
        row.set("warehouseCode", "H9U");
        row.store();
        TestSupport.Browser b = TestSupport.browser();
        String page = b.post("/sp/shippingupdate.jsp", "action=update&warehouseCode=H9U&carrierCode=FEDEX");
        assertEquals(page, 200, b.status);
        assertEquals(7, trackingRow("H9U1", "H9UTRK1").getDouble("pickupRecord").intValue());
    }

    private static void reportType(String type) throws Exception {
        if (delegator.findByAnd("ReportType", UtilMisc.toMap("reportType", type)).isEmpty()) {
            Map m = UtilMisc.toMap("reportTypeCode", delegator.getNextSeqIdLong("ReportType"), "reportType", type,
                    "reportGroup", "1", "description", type, "permanent", "N");
            m.put("multiPage", "N");
            delegator.create("ReportType", m);
        }
    }
}
