package com.fenvovex.store;

import static org.junit.Assert.assertEquals;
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
}
