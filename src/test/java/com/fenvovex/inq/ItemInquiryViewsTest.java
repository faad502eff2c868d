/*
 * Drives the two item inquiry pages through the shared test browser against rows seeded by
 * InqTestData. It checks the page title, the filtered result rows, the report link, and the
 * refusal of a query that has no criteria.
 */
package com.fenvovex.inq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.fenvovex.TestSupport;

/** Item inquiry at jsui/jsp/ic/iteminquiry.jsp (menu IC) and iteminquiryB287.jsp (sbc326): the view of ic/iteminquiry.jsp. */
public class ItemInquiryViewsTest {

    @Test
    public void alternateItemInquiryFindsItems() throws Exception {
        InqTestData.item("HQB-100", "BRONZE GEAR", "HQ1", 7);
        InqTestData.item("HQB-200", "IRON GEAR", "HQ1", 2);
        TestSupport.Browser b = TestSupport.browser();
        String page = b.get("/jsui/jsp/ic/iteminquiryB287.jsp");
        assertEquals(200, b.status);
        assertTrue(page, page.contains("<h1>Item Inquiry</h1>"));
        // Lowercase criteria must still match the uppercase seeded rows: bronze picks BRONZE GEAR
        // in HQ1, and the description filter leaves out IRON GEAR.
        page = b.post("/jsui/jsp/ic/iteminquiryB287.jsp", "action=query&description=bronze&warehouseCode=hq1");
        assertTrue(page, page.contains("<td>HQB-100</td>") && page.contains("<td>7.0</td>"));
        assertFalse(page, page.contains("HQB-200"));
        assertTrue(page, page.contains("/rpt/itemInquiry.pdf"));
    }

    @Test
    public void inventoryItemInquiryFindsItemsAndRefusesEmptyQuery() throws Exception {
        InqTestData.item("HQJ-100", "COPPER ELBOW", "HQ2", 4);
        TestSupport.Browser b = TestSupport.browser();
        String page = b.post("/jsui/jsp/ic/iteminquiry.jsp", "action=query&itemCode=hqj-");
        assertTrue(page, page.contains("<td>HQJ-100</td>") && page.contains("<td>COPPER ELBOW</td>"));
        // With neither an item code nor a description, the page answers with a prompt instead of
        // results.
        page = b.post("/jsui/jsp/ic/iteminquiry.jsp", "action=query");
        assertTrue(page, page.contains("Enter an item code or a description."));
    }
}
