/*
 * Checks the item inquiry screen. Items are found either by a partial code within a warehouse or
 * by a word of the description. The PDF and CSV reports are taken from the session's last query,
 * and a query with neither field is refused.
 */
package com.fenvovex.ic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.fenvovex.TestSupport;

/** Item inquiry, ic/iteminquiry.jsp (sbc325): items found by code and description, and the item inquiry report. */
public class ItemInquiryScreenTest {

    private static final String URL = "/ic/iteminquiry.jsp";

    @Test
    public void itemsByCodeAndDescriptionWithReport() throws Exception {
        IcTestData.item("IQ-100", "BRASS VALVE", "IQ1", 12, 4.0);
        IcTestData.item("IQ-200", "STEEL PIPE", "IQ1", 3, 1.0);
        IcTestData.item("XQ-300", "BRASS TEE", "IQ1", 5, 1.0);
        TestSupport.Browser b = TestSupport.browser();
        b.get(URL);
        // The lower-case partial code finds both IQ codes but not XQ-300, so the match ignores
        // case.
        String page = b.post(URL, "action=query&itemCode=iq-&warehouseCode=IQ1");
        assertTrue(page, page.contains("<td>IQ-100</td>") && page.contains("<td>IQ-200</td>"));
        assertFalse(page, page.contains("XQ-300"));
        assertTrue(page, page.contains("<td>12.0</td>"));

        // A description query alone, with no warehouse, finds both BRASS items across codes.
        page = b.post(URL, "action=query&description=brass");
        assertTrue(page, page.contains("<td>IQ-100</td>") && page.contains("<td>XQ-300</td>"));
        assertFalse(page, page.contains("IQ-200"));
        assertTrue(page, page.contains("/rpt/itemInquiry.pdf"));
        assertTrue(b.get("/rpt/itemInquiry.pdf").startsWith("%PDF"));
        assertEquals(200, b.status);
        // The CSV follows the description query posted last. It holds BRASS TEE and not STEEL
        // PIPE, even though STEEL PIPE was found by the earlier code query.
        String csv = b.get("/rpt/itemInquiry.csv");
        assertTrue(csv, csv.contains("BRASS TEE") && !csv.contains("STEEL PIPE"));
    }

    @Test
    public void emptyQueryIsRefused() throws Exception {
        TestSupport.Browser b = TestSupport.browser();
        String page = b.post(URL, "action=query&itemCode=&description=");
        // Both fields are sent empty rather than left out.
        assertTrue(page, page.contains("Enter an item code or a description."));
    }
}
