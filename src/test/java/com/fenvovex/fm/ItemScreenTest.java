/*
 * Tests the item maintenance screen and the places its settings feed. A merchandise class IMC,
 * made once for the class, is used by the adds. One test prints the cost list, whose CSV carries
 * the WarehouseItem's warehouse, bin and costs, and another shows an unknown class is refused. The
 * settings test validates flags and the superseding item, reads them back by query and select, and
 * adds and removes substitute and suggested items. It then packages a sales order on the shipping
 * screen to check the box size, and rates it through a local HttpServer that records the request.
 * The core-type test turns core items on in inventory control, checks that order entry adds a core
 * line, and posts the prior settings back at the end.
 */
package com.fenvovex.fm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.net.InetSocketAddress;

import org.junit.BeforeClass;
import org.junit.Test;
import org.ofbiz.base.util.UtilMisc;
import org.ofbiz.entity.GenericDelegator;

import com.fenvovex.TestSupport;
import com.fenvovex.sop.SopTestData;
import com.sun.net.httpserver.HttpServer;

/**
 * fm/item.jsp (ItemMaint): an item added through the form, found by merchandise class and printed
 * as the item master cost list (one line per warehouse item); an unknown merchandise class is
 * refused; an item's settings, substitutes and suggested items, and its box on a FedEx order.
 */
public class ItemScreenTest {

    private static final String URL = "/fm/item.jsp";

    @BeforeClass
    public static void masters() throws Exception {
        // IMC has a blank warehouse code and is created in @BeforeClass so several tests can name
        // it.
        TestSupport.delegator().create("MerchandiseClass", UtilMisc.toMap("merchandiseClassCode", "IMC", "warehouseCode", "", "description", "Fittings"));
    }

    @Test
    public void addFindAndPrintCostList() throws Exception {
        TestSupport.Browser b = TestSupport.browser();
        b.post(URL, "action=new");
        // The weight 0.25 must come back within 0.0001.
        String page = b.post(URL, "action=save&itemCode=ELB-1&description1=Elbow+1in&merchandiseClassCode=IMC&sellingUomCode=EA&shippingWeight=0.25&taxFlag=Y");
        assertTrue(page, page.contains("ELB-1 added."));
        assertEquals(0.25, TestSupport.delegator().findByPrimaryKey("Item", UtilMisc.toMap("itemCode", "ELB-1")).getDouble("shippingWeight").doubleValue(), 0.0001);
        // The WarehouseItem is created through the delegator; its warehouse IW1, bin A-12 and
        // costs are what the cost list CSV must show.
        TestSupport.delegator().create("WarehouseItem", UtilMisc.toMap("itemCode", "ELB-1", "warehouseCode", "IW1",
                "binLocation", "A-12", "stockingUomCode", "EA", "averageCost", new Double(1.75), "lastCost", new Double(1.8), "standardCost", new Double(1.7)));

        // The report selects by class IMC with reportOption 4, the cost list layout.
        page = b.post(URL, "action=report&merchandiseClassCode=IMC&sort=1&reportOption=4");
        assertTrue(page, page.contains("<td>Elbow 1in</td>"));
        assertTrue(page.contains("/rpt/itemMaint.pdf"));
        assertTrue(b.get("/rpt/itemMaint.pdf").startsWith("%PDF"));
        assertEquals(200, b.status);
        String csv = b.get("/rpt/itemMaint.csv");
        // 1.75 is this row's averageCost.
        assertTrue(csv, csv.contains("ELB-1") && csv.contains("IW1") && csv.contains("A-12") && csv.contains("1.75"));
    }

    /**
     * The item's dimensions, flags and superseding item are stored and shown again; its substitutes
     * (an item on file) and suggested items are added and removed; packing an order of the item for
     * FedEx makes a box of the item's size, and rating it with UPS asks for its special handling.
     */
    @Test
    public void settingsSubstitutesFedExBoxAndUPSHandling() throws Exception {
        GenericDelegator d = TestSupport.delegator();
        // TEE-2 exists so that it can serve as a valid superseding, substitute and suggested item.
        d.create("Item", UtilMisc.toMap("itemCode", "TEE-2", "description1", "Tee 2in"));
        TestSupport.Browser b = TestSupport.browser();
        b.post(URL, "action=new");
        // The form ends with supersedeItemCode=, so each post below appends the code to try; NOPE
        // is not on file and is refused.
        String item = "action=save&itemCode=TEE-1&description1=Tee+1in&merchandiseClassCode=IMC&shippingWeight=3&height=20&width=12&depth=6"
                + "&coreItemFlag=Y&shipReadyFlag=Y&webDropShip=Y&localDeliveryOnlyFlag=Y&specialHandlingFlag=Y&serialLotFlag=L&substitutionFlag=A&supersedeItemCode=";
        String page = b.post(URL, item + "NOPE");
        assertTrue(page, page.contains("There is no item NOPE."));
        // Replacing every "=A" touches only substitutionFlag=A in this form, turning it into
        // substitutionFlag=X.
        page = b.post(URL, item.replace("=A", "=X") + "TEE-2");
        assertTrue(page, page.contains("Substitution is not valid: X"));
        // Swaps the special handling letter for Q; the other fields are valid, so this is the only
        // error.
        page = b.post(URL, item.replace("specialHandlingFlag=Y", "specialHandlingFlag=Q") + "TEE-2");
        assertTrue(page, page.contains("Special handling is not valid: Q"));
        // No new is posted between these saves; after three refusals the unchanged form with TEE-2
        // adds TEE-1.
        assertTrue(b.post(URL, item + "TEE-2").contains("TEE-1 added."));
        b.post(URL, "action=query&itemCode=TEE-1");
        page = b.post(URL, "action=select&row=0");
        // Each expected field is looked for in the selected page; the dimensions are shown as
        // doubles, e.g. 20.0.
        for (String shown : new String[] {"\"height\" value=\"20.0\"", "\"depth\" value=\"6.0\"", "\"coreItemFlag\" value=\"Y\"", "\"shipReadyFlag\" value=\"Y\"",
                "\"webDropShip\" value=\"Y\"", "\"localDeliveryOnlyFlag\" value=\"Y\"", "\"specialHandlingFlag\" value=\"Y\"",
                "\"serialLotFlag\" value=\"L\"", "\"substitutionFlag\" value=\"A\"", "\"supersedeItemCode\" value=\"TEE-2\""}) {
            assertTrue(shown, page.contains(shown));
        }
        // A substitute must be an item on file, so NOPE is refused.
        assertTrue(b.post(URL, "action=addSubstitute&substituteItemCode=NOPE").contains("There is no item NOPE."));
        page = b.post(URL, "action=addSubstitute&substituteItemCode=TEE-2");
        // The page lists TEE-2 and exactly one SubstituteItem row exists for TEE-1.
        assertTrue(page, page.contains("<td>TEE-2</td>") && d.findByAnd("SubstituteItem", UtilMisc.toMap("itemCode", "TEE-1")).size() == 1);
        page = b.post(URL, "action=addSuggest&suggestedItemCode=TEE-2");
        // The suggested item is stored under TEE-1 with suggestedItemCode TEE-2.
        assertEquals(1, d.findByAnd("SuggestedItem", UtilMisc.toMap("itemCode", "TEE-1", "suggestedItemCode", "TEE-2")).size());
        b.post(URL, "action=removeSubstitute&substituteItemCode=TEE-2");
        page = b.post(URL, "action=removeSuggest&suggestedItemCode=TEE-2");
        // The removed message comes from removeSuggest, while the missing TEE-2 cell shows the
        // substitute removed earlier is gone from the page.
        assertTrue(page, page.contains("TEE-2 removed.") && !page.contains("<td>TEE-2</td>"));
        assertTrue(d.findByAnd("SubstituteItem", UtilMisc.toMap("itemCode", "TEE-1")).isEmpty());

        // a ship-ready item goes in a box by itself: the box FedEx is given has the item's size
        if (d.findByPrimaryKey("Carrier", UtilMisc.toMap("carrierCode", "FEDEX")) == null) {
            d.create("Carrier", UtilMisc.toMap("carrierCode", "FEDEX", "name", "FedEx"));
        }
        d.create("ShipVia", UtilMisc.toMap("shipViaCode", "IFX", "carrierCode", "FEDEX", "description", "FedEx"));
        d.create("Customer", UtilMisc.toMap("customerCode", "ICU1", "name1", "Tee Buyer", "address1", "100 Main St", "city", "Denver", "zip", "80202"));
        // The order ties customer ICU1, warehouse IW1 and ship via IFX together, so packing it
        // goes through FedEx.
        d.create("SalesOrderHeader", UtilMisc.toMap("divisionCode", "IT", "orderCode", "IT1", "customerCode", "ICU1", "warehouseCode", "IW1", "shipViaCode", "IFX"));
        // A single line of TEE-1 with 1 shipped and a weight of 3.
        d.create("SalesOrderDetail", UtilMisc.toMap("divisionCode", "IT", "orderCode", "IT1", "lineNumber", new Long(1), "lineType", "S",
                "itemCode", "TEE-1", "quantityShipped", new Double(1), "shippingWeight", new Double(3)));
        page = b.post("/jsui/jsp/so/soshipping.jsp", "action=package&divisionCode=IT&orderCode=IT1");
        // One package, sized 20 x 12 x 6 from the item's height, width and depth.
        assertTrue(page, page.contains("1 package(s) on the order.") && page.contains("<td>20.0 x 12.0 x 6.0</td>"));

        // the item's special handling is asked for in the UPS rate request
        StringBuilder sent = new StringBuilder();
        // Port 0 lets the system choose a free port on the loopback address.
        HttpServer ups = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Each request body is recorded and answered with a fixed reply giving status code 1,
        // service 03 and total charges 9.50.
        ups.createContext("/xml/Rate", x -> {
            sent.append(new String(x.getRequestBody().readAllBytes(), "UTF-8"));
            byte[] answer = ("<RatingServiceSelectionResponse><Response><ResponseStatusCode>1</ResponseStatusCode></Response><RatedShipment><Service>"
                    + "<Code>03</Code></Service><TotalCharges><MonetaryValue>9.50</MonetaryValue></TotalCharges></RatedShipment></RatingServiceSelectionResponse>").getBytes("UTF-8");
            x.sendResponseHeaders(200, answer.length);
            x.getResponseBody().write(answer);
            x.close();
        });
        ups.start();
        // setProperty returns the previous value, which the finally block either restores or
        // clears when it was null.
        String saved = System.setProperty("dcs3.ups.url", "http://127.0.0.1:" + ups.getAddress().getPort() + "/xml");
        try {
            TestSupport.createIfMissing("Carrier", "carrierCode", "UPS", "name", "UPS");
            // one ship via per carrier service: the store's rate step picks it by carrier and service
            java.util.List upsGround = d.findByAnd("ShipVia", UtilMisc.toMap("carrierCode", "UPS", "serviceCode", "03"));
            String via = upsGround.isEmpty() ? "IUP" : ((org.ofbiz.entity.GenericValue) upsGround.get(0)).getString("shipViaCode");
            TestSupport.createIfMissing("ShipVia", "shipViaCode", via, "carrierCode", "UPS", "serviceCode", "03", "description", "UPS Ground");
            // The UPS credentials and shipper number for warehouse IW1, where the order ships
            // from.
            d.create("WarehouseCarrier", UtilMisc.toMap("warehouseCode", "IW1", "carrierCode", "UPS", "accessLicenseCode", "IWLIC",
                    "accessUserId", "iwups", "accessPassword", "iwpass", "shipperNumber", "IWSHIP"));
            org.ofbiz.entity.GenericValue order = d.findByPrimaryKey("SalesOrderHeader", UtilMisc.toMap("divisionCode", "IT", "orderCode", "IT1"));
            // The order is moved from the FedEx ship via to the UPS one before rating.
            order.set("shipViaCode", via);
            order.store();
            page = b.post("/jsui/jsp/so/soshipping.jsp", "action=rate&divisionCode=IT&orderCode=IT1");
            // The page shows service 03 and the charge 9.50 from the reply, read as 9.5.
            assertTrue(page, page.contains("<td>03</td><td>9.5"));
            // The recorded request must hold an AdditionalHandling element, since TEE-1 was saved
            // with specialHandlingFlag Y.
            assertTrue(sent.toString(), sent.toString().contains("<AdditionalHandling"));
        } finally {
            // Stops the server at once, with no delay, whether or not the assertions passed.
            ups.stop(0);
            if (saved == null) System.clearProperty("dcs3.ups.url"); else System.setProperty("dcs3.ups.url", saved);
        }
    }

    @Test
    public void unknownMerchandiseClassRefused() throws Exception {
        TestSupport.Browser b = TestSupport.browser();
        b.post(URL, "action=new");
        String page = b.post(URL, "action=save&itemCode=BAD-1&description1=Bad&merchandiseClassCode=NOPE");
        // NOPE has no MerchandiseClass row, so the add is refused and no BAD-1 row is written.
        assertTrue(page, page.contains("The item has a merchandise class that is not valid: NOPE"));
        assertNull(TestSupport.delegator().findByPrimaryKey("Item", UtilMisc.toMap("itemCode", "BAD-1")));
    }

    /**
     * With core items on (inventory control), an item given a core type on this screen gets the core
     * type's core item as a core line in order entry; the core item sold alone gets none.
     */
    @Test
    public void itemCarryingACoreTypeGetsItsCoreLine() throws Exception {
        // SopTestData sets up the division, the customer and two items in warehouse IKW: the
        // battery and its core.
        SopTestData.division("IK");
        SopTestData.customer("IKC", "CORE CUSTOMER");
        SopTestData.item("IK-BAT", "BATTERY", "IKW", 10, 50, 80);
        SopTestData.item("IK-CORE", "BATTERY CORE", "IKW", 10, 10, 15);
        TestSupport.Browser b = TestSupport.browser();
        b.post("/fm/coretype.jsp", "action=new");
        // The core type IKB points at IK-CORE as the item to add as the core line.
        b.post("/fm/coretype.jsp", "action=save&coreTypeCode=IKB&description=BATTERY+CORE&itemCode=IK-CORE");
        // The coreTypeId is generated on save, so it is read back by the code IKB before the item
        // form can send it.
        Object coreTypeId = ((java.util.Map) TestSupport.delegator().findByAnd("CoreType", UtilMisc.toMap("coreTypeCode", "IKB")).get(0)).get("coreTypeId");
        b.post(URL, "action=query&itemCode=IK-BAT");
        // The save below sends no itemCode and changes the IK-BAT row selected here.
        b.post(URL, "action=select&row=0");
        String item = "action=save&description1=BATTERY&merchandiseClassCode=SMC&sellingUomCode=EA&pricingUomCode=EA&status=A&serialLotFlag=N&coreTypeId=";
        // A coreTypeId with no CoreType row is refused with its number in the message.
        assertTrue(b.post(URL, item + "999999").contains("Core type is not on file: 999999"));
        assertTrue(b.post(URL, item + coreTypeId).contains("IK-BAT saved."));
        String form = b.get("/fm/inventorycontrol.jsp");
        StringBuilder on = new StringBuilder("action=save"), off = new StringBuilder("action=save");
        // Matches each text input on the inventory control form; group 1 is the field name and
        // group 2 the value shown.
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("<input type=\"text\" id=\"[^\"]*\" name=\"([^\"]*)\" value=\"([^\"]*)\">").matcher(form);
        while (m.find()) {
            // The on form copies every shown value but forces hasCoreItems to Y; the off form
            // copies the values unchanged, so posting it restores the prior settings.
            on.append('&').append(m.group(1)).append('=').append(java.net.URLEncoder.encode(m.group(1).equals("hasCoreItems") ? "Y" : m.group(2), "UTF-8"));
            off.append('&').append(m.group(1)).append('=').append(java.net.URLEncoder.encode(m.group(2), "UTF-8"));
        }
        // The finally block posts the off form even when an assertion fails, so later tests see
        // the prior inventory control settings.
        try {
            assertTrue(b.post("/fm/inventorycontrol.jsp", on.toString()).contains("Saved."));
            TestSupport.Browser sop = SopTestData.browser();
            String order = SopTestData.enterOrder(sop, "IK", "IKC", "IKW", "IK-BAT", 2);
            // The lines are ordered by lineNumber, so index 1 is the line after the battery.
            java.util.List lines = TestSupport.delegator().findByAnd("SalesOrderDetail", UtilMisc.toMap("divisionCode", "IK", "orderCode", order), UtilMisc.toList("lineNumber"));
            assertEquals(2, lines.size());
            assertEquals("IK-CORE", ((java.util.Map) lines.get(1)).get("itemCode"));
            // The core line's quantity of 2 matches the 2 batteries ordered.
            assertEquals(2.0, ((Number) ((java.util.Map) lines.get(1)).get("quantityOrdered")).doubleValue(), 0.001);
            order = SopTestData.enterOrder(sop, "IK", "IKC", "IKW", "IK-CORE", 1);
            // Ordering the core item on its own gives a single line and no added core line.
            assertEquals(1, TestSupport.delegator().findByAnd("SalesOrderDetail", UtilMisc.toMap("divisionCode", "IK", "orderCode", order)).size());
        } finally {
            b.post("/fm/inventorycontrol.jsp", off.toString());
        }
    }
}
