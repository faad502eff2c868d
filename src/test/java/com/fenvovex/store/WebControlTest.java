package com.fenvovex.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.ofbiz.entity.GenericValue;

import com.fenvovex.TestSupport;

/** Web control (fmwebctl): a website added on the screen is served by the store context. */
public class WebControlTest {

    @Test
    public void aWebsiteAddedOnWebControlIsServedByTheStore() throws Exception {
        TestSupport.Browser b = TestSupport.browser();
        GenericValue website = StoreSupport.website(b);
        assertNotNull("the website was not added", website);
        assertNotNull(website.get("webappId"));
        String page = b.get("/fm/webcontrol.jsp?action=query&name=TEST*");
        assertEquals(200, b.status);
        assertTrue(page, page.contains("TEST STORE"));

        Long itemId = StoreSupport.item("WEBITEM1", "WEB WIDGET", 12.50);
        StoreSupport.Shopper shopper = new StoreSupport.Shopper();
        page = shopper.get("/");
        assertEquals(page, 200, shopper.status);
        assertTrue(page, page.contains("TEST STORE"));
        assertTrue(page, page.contains("The cart is empty."));
        assertTrue(page, page.contains("WEB WIDGET"));

        page = shopper.post("/addToCart", "itemId" + itemId + "=2");
        assertEquals(page, 200, shopper.status);
        assertTrue(page, page.contains("WEBITEM1"));
        assertTrue(page, page.contains("Total: 25.0"));
    }

    @Test
    public void webControlRefusesWhatTheStoreCannotUseAndKeepsTheOrderStatus() throws Exception {
        TestSupport.Browser b = TestSupport.browser();
        GenericValue website = StoreSupport.website(b);
        String form = "action=save&name=WC20+STORE&hostName=wc20.example&templateName=basic&warehouseCode=" + StoreSupport.WAREHOUSE;
        b.get("/fm/webcontrol.jsp?action=new");
        String page = b.post("/fm/webcontrol.jsp", form + "&customerCode=WEBANON&loginName=nobody20");
        assertTrue(page, page.contains("Customer code WEBANON is not numeric"));
        assertTrue(page, page.contains("Operator nobody20 has no division"));
        assertFalse(page, page.contains("???"));
        assertTrue(StoreSupport.delegator().findByAnd("Website", org.ofbiz.base.util.UtilMisc.toMap("name", "WC20 STORE")).isEmpty());

        b.get("/fm/webcontrol.jsp?action=query&name=TEST+STORE");
        b.get("/fm/webcontrol.jsp?action=select&row=0");
        page = b.get("/fm/webcontrol.jsp?action=select&row=0");
        assertTrue(page, page.contains("name=\"orderStatus\""));
    }
}
