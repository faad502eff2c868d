/*
 * Drives the carrier and warehouse carrier screens with TestSupport.browser(). action=new clears
 * the form, save adds or updates, query lists matches, and select loads a listed row so that a
 * later save changes it. Results are checked both in the page text and in the Carrier and
 * WarehouseCarrier rows read by key.
 */
package com.fenvovex.sp2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.ofbiz.base.util.UtilMisc;
import org.ofbiz.entity.GenericValue;

import com.fenvovex.TestSupport;

/** sp/carrier.jsp and sp/warehousecarrier.jsp: a carrier and its warehouse settings added, found and changed. */
public class CarrierScreenTest {

    @Test
    public void carrierAndWarehouseCarrierAreMaintained() throws Exception {
        TestSupport.Browser b = TestSupport.browser();
        assertTrue(b.get("/sp/carrier.jsp").contains("Carrier Master"));
        b.post("/sp/carrier.jsp", "action=new");
        String page = b.post("/sp/carrier.jsp", "action=save&carrierCode=CX1&name=Carrier+X&rateTypeCode=R1&automated=Y");
        assertTrue(page, page.contains("CX1 added."));
        // %25 is the URL-encoded %, so the query asks for carrier codes starting with CX.
        page = b.post("/sp/carrier.jsp", "action=query&carrierCode=CX%25");
        assertTrue(page, page.contains("<td>Carrier X</td>"));
        // Selecting row 0 makes CX1 the current record, so the next save updates it even though it
        // sends no carrierCode.
        b.get("/sp/carrier.jsp?action=select&row=0");
        page = b.post("/sp/carrier.jsp", "action=save&name=Carrier+Express&rateTypeCode=R2&automated=N");
        assertTrue(page, page.contains("CX1 saved."));
        GenericValue carrier = TestSupport.delegator().findByPrimaryKey("Carrier", UtilMisc.toMap("carrierCode", "CX1"));
        assertEquals("Carrier Express", carrier.getString("name"));

        b.post("/sp/warehousecarrier.jsp", "action=new");
        // A markup of zz is not a number and is refused with a message naming the bad value.
        page = b.post("/sp/warehousecarrier.jsp", "action=save&warehouseCode=WX&carrierCode=CX1&freightMarkupPercentage=zz");
        assertTrue(page, page.contains("Freight markup % is not a number: zz"));
        page = b.post("/sp/warehousecarrier.jsp", "action=save&warehouseCode=WX&carrierCode=CX1&shipperNumber=S123&accountNumber=A9&codCharge=7.5");
        assertTrue(page, page.contains("added."));
        page = b.post("/sp/warehousecarrier.jsp", "action=query&warehouseCode=WX");
        assertTrue(page, page.contains("<td>S123</td>"));
        // A warehouse carrier row is keyed by both warehouse and carrier.
        GenericValue wc = TestSupport.delegator().findByPrimaryKey("WarehouseCarrier", UtilMisc.toMap("warehouseCode", "WX", "carrierCode", "CX1"));
        assertEquals(7.5, wc.getDouble("codCharge").doubleValue(), 0.001);
    }
}
