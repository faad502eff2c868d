/*
 * Two open items for vendor OV1, in divisions 01 and 02, are made once in setUp and read by both
 * cases. One case covers the open inquiry with its count, sum, division filter and PDF. The other
 * covers the aging inquiry's buckets, then the message for an unknown vendor.
 */
package com.fenvovex.ap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import org.junit.BeforeClass;
import org.junit.Test;

import com.fenvovex.TestSupport;

/** ap/openvoucherinquiry.jsp: a vendor's open items with their totals, aging buckets and report. */
public class OpenVoucherInquiryTest {

    @BeforeClass
    public static void setUp() throws Exception {
        ApTestData.vendor("OV1");
        // 120 goes in division 01 and 80 in division 02; the fourth argument is the date that
        // aging by invoice date counts from.
        ApTestData.openItem("OV1", "OVV1", "OVINV1", "2026-10-01", "2026-10-31", 120.0, "01");
        ApTestData.openItem("OV1", "OVV2", "OVINV2", "2026-11-20", "2026-12-20", 80.0, "02");
    }

    @Test
    public void openItemsOfAVendorAreListedWithTheirTotal() throws Exception {
        TestSupport.Browser b = TestSupport.browser();
        String page = b.get("/ap/openvoucherinquiry.jsp?vendorCode=OV1&inquiry=open");
        assertTrue(page, page.contains("OVINV1"));
        assertTrue(page, page.contains("OVINV2"));
        assertTrue(page, page.contains("<span id=\"openCount\">2</span>"));
        // openSum is 120 + 80.
        assertTrue(page, page.contains("<span id=\"openSum\">200.0</span>"));
        String pdf = b.get("/rpt/openVoucherInquiry.pdf");
        assertEquals(200, b.status);
        assertTrue(pdf.startsWith("%PDF"));

        // divisionCode narrows the list to that division's items.
        page = b.get("/ap/openvoucherinquiry.jsp?vendorCode=OV1&inquiry=open&divisionCode=02");
        assertFalse(page, page.contains("OVINV1"));
        assertTrue(page, page.contains("OVINV2"));
    }

    @Test
    public void agingPutsItemsInBucketsAndAnUnknownVendorIsReported() throws Exception {
        TestSupport.Browser b = TestSupport.browser();
        // as of 12/15/26 by invoice date: 75 days old (60-day bucket) and 25 days old (current)
        String page = b.get("/ap/openvoucherinquiry.jsp?vendorCode=OV1&inquiry=aging&agingMethod=I&agingDate=12/15/26");
        // After voucher and invoice come one unchecked cell, then the current, middle and 60-day
        // buckets, so 120 sits in the last of these.
        assertTrue(page, page.matches("(?s).*<td>OVV1</td><td>OVINV1</td><td>[^<]*</td><td>0.0</td><td>0.0</td><td>120.0</td>.*"));
        assertTrue(page, page.matches("(?s).*<td>OVV2</td><td>OVINV2</td><td>[^<]*</td><td>80.0</td><td>0.0</td><td>0.0</td>.*"));

        page = b.get("/ap/openvoucherinquiry.jsp?vendorCode=NOSUCH&inquiry=open");
        assertTrue(page, page.contains("Vendor NOSUCH not found."));
    }
}
