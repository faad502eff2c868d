/*
 * Checks UPS rating and address validation against a local com.sun HttpServer that answers the UPS
 * XML API paths. start brings the server up on a free port, points dcs3.ups.url at it and creates
 * the carrier, item, customer, ship vias and warehouse credentials; stop restores the property and
 * shuts the server down. Rating requests go to rate, which prices every package weight for
 * services 03 and 02. Validation requests go to validate, which offers the known zips for the city
 * and state. order builds a one-line sales order, and charges reduces a rate answer to a map of
 * service code to charge.
 */
package com.fenvovex.gateway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.fenvovex.TestSupport;
import com.fenvovex.rules.SalesOrderHeaderValue;
import com.fenvovex.shipping.RatedShipment;
import com.fenvovex.shipping.ShippingRates;
import com.fenvovex.shipping.ShippingService;
import com.fenvovex.shipping.ShippingServiceFactory;
import com.fenvovex.util.Address;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.ofbiz.entity.GenericDelegator;

/**
 * UPS rates and address validation: ShippingServiceFactory picks the UPS service from the order's
 * ship via; the XML API address comes from the setting dcs3.ups.url, here a stand-in on 127.0.0.1
 * that prices each package from the weight sent and checks city, state and zip against a small
 * table.
 */
public class UPSRateTest {

    private static final String LICENSE = "UPSGW-LIC";

    private static GenericDelegator delegator;
    private static HttpServer ups;
    /**
     * Value of dcs3.ups.url before this class ran, null if unset, so stop can put it back or clear
     * it.
     */
    private static String savedUrl;

    @BeforeClass
    public static void start() throws Exception {
        delegator = TestSupport.delegator();
        TestSupport.webapp();
        // Port 0 lets the system choose a free port; the URL set below reads the real one from
        // getAddress.
        ups = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        ups.createContext("/ups.app/xml/Rate", exchange -> answer(exchange, rate(body(exchange))));
        ups.createContext("/ups.app/xml/AV", exchange -> answer(exchange, validate(body(exchange))));
        ups.start();
        savedUrl = System.getProperty("dcs3.ups.url");
        System.setProperty("dcs3.ups.url", "http://127.0.0.1:" + ups.getAddress().getPort() + "/ups.app/xml");

        // Only the carrier row is created conditionally; the rows below are inserted
        // unconditionally.
        if (delegator.findByPrimaryKey("Carrier", map("carrierCode", "UPS")) == null) {
            create("Carrier", "carrierCode", "UPS", "name", "UPS");
        }
        create("Item", "itemCode", "UPSGW-BOX", "description1", "Boxed pump", "sellingUomCode", "EA", "pricingUomCode", "EA",
                "status", "A", "shipReadyFlag", "Y", "height", Double.valueOf(12), "width", Double.valueOf(10), "depth", Double.valueOf(8));
        create("Customer", "customerCode", "UPSGW1", "name1", "UPS Customer", "warehouseCode", "GW9");
        create("ShipVia", "shipViaCode", "UGW3", "carrierCode", "UPS", "serviceCode", "03", "description", "UPS Ground");
        create("ShipVia", "shipViaCode", "UGW2", "carrierCode", "UPS", "serviceCode", "02", "description", "UPS 2nd Day Air");
        // The license here must equal LICENSE, which rate checks before pricing; the server checks
        // none of the other credentials.
        create("WarehouseCarrier", "warehouseCode", "GW9", "carrierCode", "UPS", "accessLicenseCode", LICENSE,
                "accessUserId", "upsuser", "accessPassword", "upspass", "shipperNumber", "A1B2C3");
    }

    @AfterClass
    public static void stop() {
        if (savedUrl == null) {
            System.clearProperty("dcs3.ups.url");
        } else {
            System.setProperty("dcs3.ups.url", savedUrl);
        }
        if (ups != null) {
            ups.stop(0);
        }
    }

    // ------------------------------------------------------------------ stand-in

    private static String body(HttpExchange exchange) throws java.io.IOException {
        return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    private static void answer(HttpExchange exchange, String xml) throws java.io.IOException {
        byte[] b = xml.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, b.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(b);
        }
    }

    /**
     * Returns the trimmed text of the first name element whose content holds no '<', or an empty
     * string when none matches, so a missing license fails the check in rate.
     */
    private static String tag(String xml, String name) {
        Matcher m = Pattern.compile("<" + name + ">\\s*([^<]*?)\\s*</" + name + ">").matcher(xml);
        return m.find() ? m.group(1) : "";
    }

    /** Per service: a base charge and a charge per pound of each package's weight. */
    private static String rate(String request) {
        // A wrong or missing AccessLicenseNumber gives status 0 with an error and no rated
        // shipments.
        if (!LICENSE.equals(tag(request, "AccessLicenseNumber"))) {
            return "<RatingServiceSelectionResponse><Response><ResponseStatusCode>0</ResponseStatusCode>"
                    + "<ResponseStatusDescription>Failure</ResponseStatusDescription></Response>"
                    + "<Error><ErrorDescription>Invalid Access License number</ErrorDescription></Error></RatingServiceSelectionResponse>";
        }
        StringBuilder xml = new StringBuilder("<RatingServiceSelectionResponse><Response><ResponseStatusCode>1</ResponseStatusCode>"
                + "<ResponseStatusDescription>Success</ResponseStatusDescription></Response>");
        String[][] services = {{"03", "7.50", "0.85"}, {"02", "14.00", "2.40"}};
        for (String[] service : services) {
            StringBuilder packages = new StringBuilder();
            double total = 0;
            double totalWeight = 0;
            // Finds each Weight inside a PackageWeight block; DOTALL lets a match span lines, and
            // the lazy .*? stops at the nearest Weight.
            Matcher m = Pattern.compile("<PackageWeight>.*?<Weight>\\s*([0-9.]+)\\s*</Weight>", Pattern.DOTALL).matcher(request);
            while (m.find()) {
                // Weights round up to whole pounds: a 4 lb box on Ground (03) costs 7.50 + 0.85 ×
                // 4 = 10.90, as the first test expects; 31.5 lb bills as 32, giving 7.50 + 27.20 =
                // 34.70.
                double weight = Math.ceil(Double.parseDouble(m.group(1)));
                double charge = Double.parseDouble(service[1]) + Double.parseDouble(service[2]) * weight;
                total += charge;
                totalWeight += weight;
                packages.append("<RatedPackage><Weight>").append(weight).append("</Weight><BillingWeight><UnitOfMeasurement><Code>LBS</Code>")
                        .append("</UnitOfMeasurement><Weight>").append(weight).append("</Weight></BillingWeight><TotalCharges><CurrencyCode>USD")
                        .append("</CurrencyCode><MonetaryValue>").append(money(charge)).append("</MonetaryValue></TotalCharges></RatedPackage>");
            }
            // Each service gets one RatedShipment whose billing weight and total charge are the
            // sums over its packages, followed by the per-package details.
            xml.append("<RatedShipment><Service><Code>").append(service[0]).append("</Code></Service><BillingWeight><UnitOfMeasurement>")
                    .append("<Code>LBS</Code></UnitOfMeasurement><Weight>").append(totalWeight).append("</Weight></BillingWeight>")
                    .append("<TotalCharges><CurrencyCode>USD</CurrencyCode><MonetaryValue>").append(money(total))
                    .append("</MonetaryValue></TotalCharges>").append(packages).append("</RatedShipment>");
        }
        return xml.append("</RatingServiceSelectionResponse>").toString();
    }

    private static String money(double amount) {
        // Locale.US keeps a dot as the decimal separator whatever the default locale, so the
        // client reads 10.90 rather than 10,90.
        return String.format(Locale.US, "%.2f", amount);
    }

    /** Zips of the cities the stand-in knows; every zip of the asked city is offered, best first. */
    private static String validate(String request) {
        // Input is upper-cased because the table is upper case, so Denver and CO from the address
        // match DENVER and CO.
        String city = tag(request, "City").toUpperCase();
        String state = tag(request, "StateProvinceCode").toUpperCase();
        String[][] known = {{"DENVER", "CO", "80202"}, {"DENVER", "CO", "80203"}, {"DENVER", "CO", "80204"}, {"BOULDER", "CO", "80301"}};
        StringBuilder xml = new StringBuilder("<AddressValidationResponse><Response><ResponseStatusCode>1</ResponseStatusCode></Response>");
        // rank counts only matches: Denver, CO gets ranks 1 to 3 with zips 80202, 80203 and 80204,
        // while an unknown city gets a success answer with no results.
        int rank = 1;
        for (String[] k : known) {
            if (k[0].equals(city) && k[1].equals(state)) {
                xml.append("<AddressValidationResult><Rank>").append(rank++).append("</Rank><Quality>0.9</Quality><Address><City>")
                        .append(k[0]).append("</City><StateProvinceCode>").append(k[1]).append("</StateProvinceCode></Address>")
                        .append("<PostalCodeLowEnd>").append(k[2]).append("</PostalCodeLowEnd><PostalCodeHighEnd>").append(k[2])
                        .append("</PostalCodeHighEnd></AddressValidationResult>");
            }
        }
        return xml.append("</AddressValidationResponse>").toString();
    }

    // ------------------------------------------------------------------ data

    private static Map map(Object... pairs) {
        // Builds a raw map from alternating keys and values; an odd argument count throws
        // ArrayIndexOutOfBoundsException on the last key.
        Map m = new HashMap();
        for (int i = 0; i < pairs.length; i += 2) m.put(pairs[i], pairs[i + 1]);
        return m;
    }

    private static void create(String entity, Object... pairs) throws Exception {
        delegator.create(entity, map(pairs));
    }

    /** An order of one ship-ready box of the given weight, shipped UPS Ground from warehouse GW9. */
    private static SalesOrderHeaderValue order(String orderCode, double weight) throws Exception {
        // Ship via UGW3 belongs to carrier UPS, and GW9 is the warehouse whose UPS
        // WarehouseCarrier row was created in start.
        create("SalesOrderHeader", "divisionCode", "01", "orderCode", orderCode, "customerCode", "UPSGW1", "warehouseCode", "GW9",
                "shipViaCode", "UGW3", "poNumber", "PO-" + orderCode);
        // The single detail line carries the weight the rate test prices: 4 lb for UG1001 and 31.5
        // lb for UG1002.
        create("SalesOrderDetail", "divisionCode", "01", "orderCode", orderCode, "lineNumber", Long.valueOf(1), "lineType", "S",
                "itemCode", "UPSGW-BOX", "warehouseCode", "GW9", "quantityOrdered", Double.valueOf(1), "quantityShipped", Double.valueOf(1),
                "shippingWeight", Double.valueOf(weight));
        return (SalesOrderHeaderValue) delegator.findByPrimaryKey("SalesOrderHeader", map("divisionCode", "01", "orderCode", orderCode));
    }

    private static Address denver(String zip) {
        Address a = new Address();
        a.setAddress1("UPS Customer");
        a.setAddress3("100 Main St");
        a.setCity("Denver");
        a.setState("CO");
        a.setZip(zip);
        a.setCountryCode("US");
        a.setFullAddress();
        return a;
    }

    /**
     * Maps each rated shipment's service code to its carrier charge; if two shipments shared a
     * code, only the last would remain.
     */
    private static Map charges(ShippingRates rates) {
        Map m = new HashMap();
        for (RatedShipment s : (List<RatedShipment>) rates.getRatedShipments()) {
            m.put(s.getServiceCode(), Double.valueOf(s.getCarrierCharges()));
        }
        return m;
    }

    // ------------------------------------------------------------------ tests

    @Test
    public void aHeavierBoxCostsMoreOnEveryUPSService() throws Exception {
        SalesOrderHeaderValue light = order("UG1001", 4);
        ShippingService service = ShippingServiceFactory.getShippingService(light);
        assertEquals("UPS", service.getCarrierCode());
        ShippingRates rates = service.getShippingRates(light, denver("80202"), null);
        assertNotNull(rates);
        // 1 is the success status that rate returns when the license matches.
        assertEquals(1, rates.getResponseCode());
        Map lightCharges = charges(rates);
        assertEquals(10.90, ((Double) lightCharges.get("03")).doubleValue(), 0.001);
        assertEquals(1, ((RatedShipment) rates.getRatedShipments().get(0)).getRatedPackages().size());
        // the order's freight estimate asks the same service
        assertEquals(lightCharges, charges(light.getShippingRates(denver("80202"), true)));

        SalesOrderHeaderValue heavy = order("UG1002", 31.5);
        Map heavyCharges = charges(ShippingServiceFactory.getShippingService(heavy).getShippingRates(heavy, denver("80202"), null));
        // Both orders must be priced for the same two services, 03 and 02, before each charge is
        // compared.
        assertEquals(lightCharges.keySet(), heavyCharges.keySet());
        assertEquals(2, heavyCharges.size());
        for (Object code : lightCharges.keySet()) {
            assertTrue(code + ": " + lightCharges.get(code) + " / " + heavyCharges.get(code),
                    ((Double) heavyCharges.get(code)).doubleValue() > ((Double) lightCharges.get(code)).doubleValue());
        }
    }

    @Test
    public void addressValidationOffersTheCarriersZips() throws Exception {
        ShippingService service = ShippingServiceFactory.getShippingService(delegator, "UPS");
        // 80299 is not in the server's table, and the server matches only on city and state; each
        // suggestion must be another Denver zip and keep the street line from the input.
        List suggested = service.getValidatedAddresses(denver("80299"));
        assertFalse(suggested.isEmpty());
        for (Object o : suggested) {
            Address a = (Address) o;
            assertEquals("DENVER", a.getCity());
            assertTrue(a.getZip(), a.getZip().startsWith("8020") && !a.getZip().equals("80299"));
            assertEquals("100 Main St", a.getAddress3());
        }
        // The server ignores the zip and returns all three Denver rows, so fewer than three
        // suggestions for 80203 means the client narrows the answer using the zip that was asked.
        assertTrue(service.getValidatedAddresses(denver("80203")).size() < 3);
    }
}
