package com.fenvovex.sop;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.ofbiz.base.util.UtilMisc;

import com.fenvovex.rules.ShipViaValue;

/**
 * Only a ship via with a carrier is an integrated shipper; shipping paper print exports the shipments
 * of those, invoice print stamps their invoice number.
 */
public class ShipViaIntegrationTest {

    @Test
    public void onlyAShipViaWithACarrierIsIntegrated() throws Exception {
        SopTestData.delegator().create("Carrier", UtilMisc.toMap("carrierCode", "SOPC", "name", "PARCEL CARRIER"));
        SopTestData.delegator().create("ShipVia", UtilMisc.toMap("shipViaCode", "SOPI", "carrierCode", "SOPC",
                "description", "PARCEL"));
        SopTestData.delegator().create("ShipVia", UtilMisc.toMap("shipViaCode", "SOPW", "description", "WILL CALL"));

        assertTrue(((ShipViaValue) SopTestData.delegator().findByPrimaryKey("ShipVia",
                UtilMisc.toMap("shipViaCode", "SOPI"))).isIntegratedShipper());
        assertFalse(((ShipViaValue) SopTestData.delegator().findByPrimaryKey("ShipVia",
                UtilMisc.toMap("shipViaCode", "SOPW"))).isIntegratedShipper());
    }
}
