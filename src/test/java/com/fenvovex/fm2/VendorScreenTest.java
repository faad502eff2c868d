package com.fenvovex.fm2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.ofbiz.base.util.UtilMisc;
import org.ofbiz.entity.GenericValue;

import com.fenvovex.TestSupport;

/**
 * fm/vendor.jsp (Maint with rules.Vendor): a vendor added and changed; a history flag other than
 * Y/N is refused, and a vendor that has messages is not deleted.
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
        page = b.post(URL, "action=save&name=Acme+Supply+Co&historyFlag=X");
        assertTrue(page, page.contains("historyFlag"));
        assertEquals("Acme Supply", vendor("H7V1").getString("name"));
        page = b.post(URL, "action=save&name=Acme+Supply+Co&city=Durham&historyFlag=N");
        assertTrue(page, page.contains("H7V1 saved."));
        assertEquals("Acme Supply Co", vendor("H7V1").getString("name"));

        TestSupport.delegator().create("VendorMessage", UtilMisc.toMap("vendorCode", "H7V1", "type", "PO", "message", "Call first"));
        b.post(URL, "action=query&vendorCode=H7V1");
        b.get(URL + "?action=select&row=0");
        page = b.post(URL, "action=delete");
        assertTrue(page, page.contains("It cannot be deleted: other records refer to it."));
        assertNotNull(vendor("H7V1"));
    }
}
