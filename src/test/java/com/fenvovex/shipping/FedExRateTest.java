/*
 * Sets the company's origin address, a carrier coded FEDEX with rate type LIST, ship via FX and
 * warehouse 01's account for that carrier. It then builds orders with one packed box and asks the
 * service that ShippingServiceFactory picks for rates to a destination. chargesByService folds the
 * returned RatedShipment entries into a map from service code to carrier charge, so tests compare
 * services by name. The tests check the carrier picked, that a 40 box costs more than a 5 box on
 * every service, and that a blank destination ZIP gives no rates.
 */
package com.fenvovex.shipping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fenvovex.TestSupport;
import com.fenvovex.rules.SalesOrderHeaderValue;
import com.fenvovex.util.Address;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericValue;

/**
 * Shipping rates of an order shipped by FedEx: ShippingServiceFactory picks the carrier's service
 * from the order's ship via, which prices the order's packages with the carrier.
 */
public class FedExRateTest {

    private static GenericDelegator delegator;

    @BeforeClass
    public static void start() throws Exception {
        delegator = TestSupport.delegator();
        // If the company row with recnum 1 is absent, addCompanyInfoToCache is called and the row
        // is read again. The code then sets fields on it without a further null check.
        GenericValue company = delegator.findByPrimaryKey("CompanyInfo", Collections.singletonMap("recnum", Long.valueOf(1)));
        if (company == null) {
            com.fenvovex.rules.CompanyInfo.addCompanyInfoToCache(delegator);
            company = delegator.findByPrimaryKey("CompanyInfo", Collections.singletonMap("recnum", Long.valueOf(1)));
        }
        // Fixed origin address used by every rate request in this class.
        company.set("zip", "30301");
        company.set("city", "Atlanta");
        company.set("state", "GA");
        company.store();
        GenericValue carrier = delegator.findByPrimaryKey("Carrier", Collections.singletonMap("carrierCode", "FEDEX"));
        // The carrier row may already exist. Either way its rate type ends up LIST, the same as
        // the warehouse carrier row below.
        if (carrier == null) {
            create("Carrier", "carrierCode", "FEDEX", "name", "FedEx", "rateTypeCode", "LIST");
        } else {
            carrier.set("rateTypeCode", "LIST");
            carrier.store();
        }
        create("Customer", "customerCode", "FXC1", "name", "FedEx Customer");
        create("ShipVia", "shipViaCode", "FX", "carrierCode", "FEDEX", "description", "FedEx");
        create("WarehouseCarrier", "warehouseCode", "01", "carrierCode", "FEDEX", "accountNumber", "510087000",
                "accessLicenseCode", "118500000", "accessUserId", "fxkey", "accessPassword", "fxpass", "rateTypeCode", "LIST");
    }

    /**
     * Builds the field map from alternating names and values, so ("a", 1, "b", 2) gives {a=1,
     * b=2}. An odd count throws ArrayIndexOutOfBoundsException on the last name.
     */
    private static GenericValue create(String entity, Object... pairs) throws Exception {
        Map m = new HashMap();
        for (int i = 0; i < pairs.length; i += 2) m.put(pairs[i], pairs[i + 1]);
        return delegator.create(entity, m);
    }

    /** An order of division 01 shipped by FX with one packed box of the given weight, made as the order's packing makes it. */
    private static SalesOrderHeaderValue order(String orderCode, double weight) throws Exception {
        // The cast relies on the delegator returning a SalesOrderHeaderValue for the
        // SalesOrderHeader entity.
        SalesOrderHeaderValue header = (SalesOrderHeaderValue) create("SalesOrderHeader", "divisionCode", "01", "orderCode", orderCode,
                "customerCode", "FXC1", "warehouseCode", "01", "shipViaCode", "FX");
        // Every box is 12 × 10 × 8; only the weight differs between orders.
        Map box = new HashMap();
        box.put("weight", Double.valueOf(weight));
        box.put("length", Double.valueOf(12));
        box.put("width", Double.valueOf(10));
        box.put("height", Double.valueOf(8));
        Map args = new HashMap();
        // Sequence 1 with one box map gives the order a single package, which the first test
        // checks as one rated package.
        args.put("sequenceNumber", Long.valueOf(1));
        args.put("packageMap", box);
        header.createOrUpdateTrackingRecord(args);
        return header;
    }

    /**
     * The street goes in address3. An empty zip is how the last test asks for rates without a
     * destination ZIP.
     */
    private static Address shipTo(String zip) {
        Address a = new Address();
        a.setAddress3("100 Main St");
        a.setCity("Denver");
        a.setState("CO");
        a.setZip(zip);
        return a;
    }

    /**
     * The charge is stored as a Double per service code. A second rated shipment with the same
     * code would replace the first in the map.
     */
    private static Map chargesByService(ShippingRates rates) {
        Map m = new HashMap();
        for (RatedShipment s : (List<RatedShipment>) rates.getRatedShipments()) {
            m.put(s.getServiceCode(), Double.valueOf(s.getCarrierCharges()));
        }
        return m;
    }

    @Test
    public void anOrderIsRatedByFedEx() throws Exception {
        SalesOrderHeaderValue header = order("F1001", 5);
        ShippingService service = ShippingServiceFactory.getShippingService(header);
        // The factory goes from the order's ship via FX to its carrier, FEDEX.
        assertEquals("FEDEX", service.getCarrierCode());

        ShippingRates rates = service.getShippingRates(header, shipTo("80202"), null);
        assertNotNull(rates);
        // Response code 1 is the value this test expects for a priced request.
        assertEquals(1, rates.getResponseCode());
        Map charges = chargesByService(rates);
        assertTrue(charges.toString(), charges.containsKey("FEDEX_GROUND"));
        assertTrue(((Double) charges.get("FEDEX_GROUND")).doubleValue() > 0);
        // One box in gives one rated package on the first rated shipment.
        assertEquals(1, ((RatedShipment) rates.getRatedShipments().get(0)).getRatedPackages().size());
    }

    /**
     * Returns null when the service returns no rates, which noRateWithoutTheDestinationZip
     * asserts.
     */
    private static Map rate(SalesOrderHeaderValue header, Address shipTo) {
        ShippingRates rates = ShippingServiceFactory.getShippingService(header).getShippingRates(header, shipTo, null);
        return rates == null ? null : chargesByService(rates);
    }

    @Test
    public void aHeavierBoxCostsMoreOnEveryService() throws Exception {
        // Weights of 5 and 40 on otherwise equal orders to the same ZIP. The service sets must
        // match before the charges are compared one service at a time.
        Map light = rate(order("F1002", 5), shipTo("80202"));
        Map heavy = rate(order("F1003", 40), shipTo("80202"));
        assertEquals(light.keySet(), heavy.keySet());
        for (Object service : light.keySet()) {
            assertTrue(service + ": " + light.get(service) + " / " + heavy.get(service),
                    ((Double) heavy.get(service)).doubleValue() > ((Double) light.get(service)).doubleValue());
        }
    }

    @Test
    public void noRateWithoutTheDestinationZip() throws Exception {
        // An empty ZIP must make getShippingRates return null rather than any rates.
        assertNull(rate(order("F1004", 5), shipTo("")));
    }
}
