/*
 * Drives the vendor maintenance page and follows the saved vendor into payables aging and into
 * sales order shipping. Each test uses one scripted browser, where edits follow the query, select
 * row 0, save pattern. Results are read from the page HTML and from the Vendor row via the
 * delegator. The aging test writes payables open items directly so the report has invoices to
 * order by vendor priority. The drop-ship test seeds every master record the order and shipping
 * pages refer to before it enters an order.
 */
package com.fenvovex.fm2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.fenvovex.TestSupport.createIfMissing;

import java.sql.Date;
import java.util.Map;

import org.junit.Test;
import org.ofbiz.base.util.UtilMisc;
import org.ofbiz.entity.GenericValue;

import com.fenvovex.TestSupport;

/**
 * fm/vendor.jsp (Maint with rules.Vendor): a vendor added and changed; a history flag other than
 * Y/N is refused, and a vendor that has messages is not deleted. The warehouse address and the
 * priority level are kept and shown again; A/P aging sorts by the priority. A drop shipment (an
 * order of drop-ship lines only, entered on sop.jsp) ships FedEx from the vendor's warehouse address.
 */
public class VendorScreenTest {

    private static final String URL = "/fm/vendor.jsp";

    private static GenericValue vendor(String code) throws Exception {
        return TestSupport.delegator().findByPrimaryKey("Vendor", UtilMisc.toMap("vendorCode", code));
    }

    @Test
    public void addChangeAndKeepVendorInUse() throws Exception {
        TestSupport.Browser b = TestSupport.browser();
        b.post(URL, "action=new");
        String page = b.post(URL, "action=save&vendorCode=H7V1&name=Acme+Supply&city=Durham&historyFlag=Y");
        assertTrue(page, page.contains("H7V1 added."));
        assertEquals("Durham", vendor("H7V1").getString("city"));

        b.post(URL, "action=query&vendorCode=H7V1");
        b.get(URL + "?action=select&row=0");
        // A historyFlag of X is refused with a message naming the field, and the stored name stays
        // Acme Supply, so the failed save wrote nothing.
        page = b.post(URL, "action=save&name=Acme+Supply+Co&historyFlag=X");
        assertTrue(page, page.contains("historyFlag"));
        assertEquals("Acme Supply", vendor("H7V1").getString("name"));
        page = b.post(URL, "action=save&name=Acme+Supply+Co&city=Durham&historyFlag=N");
        assertTrue(page, page.contains("H7V1 saved."));
        assertEquals("Acme Supply Co", vendor("H7V1").getString("name"));

        // This message row refers to the vendor and is what makes the delete below refuse, and the
        // vendor must still be on file afterwards.
        TestSupport.delegator().create("VendorMessage", UtilMisc.toMap("vendorCode", "H7V1", "type", "PO", "message", "Call first"));
        b.post(URL, "action=query&vendorCode=H7V1");
        b.get(URL + "?action=select&row=0");
        page = b.post(URL, "action=delete");
        assertTrue(page, page.contains("It cannot be deleted: other records refer to it."));
        assertNotNull(vendor("H7V1"));
    }

    /**
     * Writes one ApOpenItem through the delegator, reusing the voucher code as the invoice code,
     * in division H7, with the full amount as both invoice amount and balance and no discount
     * balance, so the aging report has one open invoice per vendor.
     */
    private static void openItem(String vendorCode, String voucherCode, double amount) throws Exception {
        Map m = UtilMisc.toMap("vendorCode", vendorCode, "voucherCode", voucherCode, "invoiceCode", voucherCode,
                "invoiceDate", Date.valueOf("2026-11-02"), "dueDate", Date.valueOf("2026-12-02"), "divisionCode", "H7");
        m.put("invoiceAmount", new Double(amount));
        m.put("invoiceBalance", new Double(amount));
        m.put("discountBalance", new Double(0));
        m.put("openItemType", "0");
        TestSupport.delegator().create("ApOpenItem", m);
    }

    @Test
    public void warehouseAddressAndPriorityAreKeptAndAgingSortsByPriority() throws Exception {
        TestSupport.Browser b = TestSupport.browser();
        b.post(URL, "action=new");
        // H7P1 gets priority 2 and a full warehouse address, and H7P2 below gets priority 1 with
        // no warehouse address.
        String page = b.post(URL, "action=save&vendorCode=H7P1&name=Alpha+Parts&historyFlag=Y&priorityLevel=2"
                + "&whAddress1=500+Dock+Road&whAddress2=Bay+4&whCity=Reno&whState=NV&whZip=89501&whPhone=775-555-0199");
        assertTrue(page, page.contains("H7P1 added."));
        b.post(URL, "action=new");
        assertTrue(b.post(URL, "action=save&vendorCode=H7P2&name=Beta+Supply&historyFlag=Y&priorityLevel=1").contains("H7P2 added."));
        GenericValue v = vendor("H7P1");
        assertEquals("Bay 4", v.getString("whAddress2"));
        assertEquals("89501", v.getString("whZip"));
        b.post(URL, "action=query&vendorCode=H7P1");
        page = b.get(URL + "?action=select&row=0");
        // Selecting the record again must refill the warehouse and priority inputs, checked as
        // exact name and value attribute pairs in the form.
        assertTrue(page, page.contains("name=\"whAddress1\" value=\"500 Dock Road\"") && page.contains("name=\"whCity\" value=\"Reno\"")
                && page.contains("name=\"whPhone\" value=\"775-555-0199\"") && page.contains("name=\"priorityLevel\" value=\"2\""));

        openItem("H7P1", "H7INV1", 100);
        openItem("H7P2", "H7INV2", 200);
        // The sort option is appended to this query string for each run.
        String aging = "/ap/apaging.jsp?run=Y&divisionCode=H7&ageBy=D&agingDate=12/15/26&reportOption=D&sortOption=";
        page = b.get(aging + "1");
        // indexOf above zero proves the first invoice is on the page, and if the other invoice is
        // missing its indexOf of -1 makes the order comparison fail.
        assertTrue(page, page.indexOf("H7INV1") > 0 && page.indexOf("H7INV1") < page.indexOf("H7INV2"));
        // Option 5 puts the H7P2 invoice first, matching priority 1 ahead of priority 2, while
        // option 1 above put H7P1 first.
        page = b.get(aging + "5");
        assertTrue(page, page.indexOf("H7INV2") > 0 && page.indexOf("H7INV2") < page.indexOf("H7INV1"));
        // After the on-screen run, the report is fetched as PDF and checked only by its header,
        // and as HTML, which must keep the priority order of the last run.
        assertTrue(b.get("/rpt/apAging.pdf").startsWith("%PDF"));
        String html = b.get("/rpt/apAging.html");
        assertTrue(html, html.indexOf("H7INV2") > 0 && html.indexOf("H7INV2") < html.indexOf("H7INV1"));
    }

    @Test
    public void aDropShipmentShipsFromTheVendorsWarehouseAddress() throws Exception {
        TestSupport.Browser b = TestSupport.browser();
        b.post(URL, "action=new");
        // This vendor is saved with warehouse address fields only, so the address lines on the
        // label can come only from them.
        assertTrue(b.post(URL, "action=save&vendorCode=H7D1&name=Delta+Pumps&historyFlag=Y&whAddress1=77+Desert+Way&whCity=Reno&whState=NV&whZip=89501")
                .contains("H7D1 added."));
        // Seeds the security code, division, warehouse, carrier, ship via, warehouse carrier
        // account, customer and item that the order entry and shipping steps below refer to.
        createIfMissing("Security", "securityCode", "Z9", "privileges", "YYYYYYYYYYYYYYY");
        createIfMissing("Division", "divisionCode", "H7D", "name", "H7D", "lastOrderCode", Long.valueOf(0), "repDivisionFlag", "N");
        createIfMissing("Warehouse", "warehouseCode", "H7W", "name", "H7 Dock", "address1", "1 Dock St", "city", "Atlanta", "state", "GA", "zip", "30301");
        createIfMissing("Carrier", "carrierCode", "FEDEX", "name", "FedEx");
        createIfMissing("ShipVia", "shipViaCode", "H7FX", "carrierCode", "FEDEX", "serviceCode", "FEDEX_GROUND", "description", "FedEx Ground");
        createIfMissing("WarehouseCarrier", "warehouseCode", "H7W", "carrierCode", "FEDEX", "accountNumber", "H7ACCT", "accessLicenseCode", "H7METER",
                "accessUserId", "h7key", "accessPassword", "h7pass");
        createIfMissing("Customer", "customerCode", "H7C1", "name1", "H7 Buyer", "address1", "100 Main St", "city", "Denver", "state", "CO",
                "zip", "80202", "status", "A", "creditLimit", Double.valueOf(100000), "warehouseCode", "H7W");
        createIfMissing("Item", "itemCode", "H7PUMP", "description1", "Pump", "vendorCode", "H7D1", "sellingUomCode", "EA", "pricingUomCode", "EA",
                "status", "A", "taxFlag", "N", "shippingWeight", Double.valueOf(12));
        // The warehouse item starts from the map returned by getNewWhItemMap, and only its keys
        // and stocking unit are set here.
        Map wi = com.fenvovex.rules.WarehouseItemValue.getNewWhItemMap();
        wi.putAll(UtilMisc.toMap("itemCode", "H7PUMP", "warehouseCode", "H7W", "stockingUomCode", "EA"));
        TestSupport.delegator().create("WarehouseItem", wi);
        b.get("/sop/sop.jsp?entry=true");
        String page = b.post("/sop/sop.jsp", "action=new&orderType=O&divisionCode=H7D&customerCode=H7C1&warehouseCode=H7W");
        // The order code is pulled from the orderCode span on the page returned by the new action
        // and kept with the division as a form suffix for the shipping page.
        String order = "&divisionCode=H7D&orderCode=" + page.replaceAll("(?s).*<span id=\"orderCode\">([^<]*)</span>.*", "$1");
        page = b.post("/sop/sop.jsp", "action=addLine&lineType=D&itemCode=H7PUMP&quantity=2&unitPrice=40");
        assertTrue(page, page.contains("Line 1 added."));
        // The ship via is set on the header before exit, so packaging and shipping use the seeded
        // ship via and its carrier.
        b.post("/sop/sop.jsp", "action=saveHeader&shipViaCode=H7FX");
        b.post("/sop/sop.jsp", "action=exit");
        b.post("/jsui/jsp/so/soshipping.jsp", "action=package" + order);
        page = b.post("/jsui/jsp/so/soshipping.jsp", "action=ship" + order);
        // The regex keeps only the document store path and documentId from the link on the ship
        // page, dropping anything before it in the href.
        String label = b.get(page.replaceAll("(?s).*href=\"[^\"]*(/documentStoreContentServlet\\?documentId=[0-9]+)\".*", "$1"));
        // The label's from block must list the vendor name, the warehouse street, then city,
        // state, zip and country, each as a parenthesized line followed by a quote and a newline.
        assertTrue(label, label.contains("(FROM:) '\n(Delta Pumps) '\n(77 Desert Way) '\n(Reno NV 89501 US) '"));
    }
}
