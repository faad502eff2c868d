/*
 * Drives the ship via screen: it adds two codes, finds one by a description pattern, changes it,
 * reports and prints, and checks the form's refusals. Values are posted URL-encoded, so %25
 * arrives as a literal %, which the query and report filters take as a wildcard. Results are
 * checked in the page text and directly in the ShipVia table.
 */
package com.fenvovex.fm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.ofbiz.base.util.UtilMisc;
import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericValue;

import com.fenvovex.TestSupport;

/**
 * fm/shipvia.jsp (ShipViaMaint): add, find, change and print ship vias; the rules.ShipVia checks.
 */
public class ShipViaScreenTest {

    private static final String URL = "/fm/shipvia.jsp";

    @Test
    public void addFindChangeAndPrint() throws Exception {
        TestSupport.Browser b = TestSupport.browser();
        // A plain GET shows the screen, titled Ship Via Master, before any action.
        assertTrue(b.get(URL).contains("Ship Via Master"));
        b.post(URL, "action=new");
        String page = b.post(URL, "action=save&shipViaCode=SV1&description=Ground+one&zip=Y&shipperCode=U&postageOrFreight=F");
        assertTrue(page, page.contains("SV1 added."));
        b.post(URL, "action=new");
        b.post(URL, "action=save&shipViaCode=SV2&description=Air+two&zip=N&shipperCode=F&postageOrFreight=P");

        // "Ground%25" decodes to "Ground%", which matches descriptions starting with Ground, so
        // only SV1 is listed.
        page = b.post(URL, "action=query&description=Ground%25&sort=description");
        assertTrue(page, page.contains("<td>Ground one</td>"));
        assertFalse(page.contains("Air two"));
        assertTrue(page.contains("1 records."));

        // Selecting row 0 makes SV1 the current record, so the save below posts no shipViaCode and
        // changes SV1, answered with "saved" rather than "added".
        b.get(URL + "?action=select&row=0");
        page = b.post(URL, "action=save&description=Ground+express&zip=Y&shipperCode=U&postageOrFreight=P");
        assertTrue(page, page.contains("SV1 saved."));
        GenericDelegator delegator = TestSupport.delegator();
        GenericValue sv1 = delegator.findByPrimaryKey("ShipVia", UtilMisc.toMap("shipViaCode", "SV1"));
        assertEquals("Ground express", sv1.getString("description"));
        assertEquals("P", sv1.getString("postageOrFreight"));

        // The report page links to the PDF, and status 200 with a %PDF start shows a PDF was made.
        page = b.post(URL, "action=report&shipViaCode=SV%25&sort=shipViaCode");
        assertTrue(page, page.contains("/rpt/shipViaMaint.pdf"));
        String pdf = b.get("/rpt/shipViaMaint.pdf");
        assertEquals(200, b.status);
        assertTrue(pdf.startsWith("%PDF"));
        String csv = b.get("/rpt/shipViaMaint.csv");
        assertTrue(csv, csv.contains("SV2"));
    }

    @Test
    public void blankAndDuplicateCodesAreRefused() throws Exception {
        TestSupport.Browser b = TestSupport.browser();
        b.post(URL, "action=new");
        // An empty description is refused before anything is stored.
        String page = b.post(URL, "action=save&shipViaCode=SV9&description=&zip=Y");
        assertTrue(page, page.contains("Description is needed."));
        assertNull(TestSupport.delegator().findByPrimaryKey("ShipVia", UtilMisc.toMap("shipViaCode", "SV9")));

        // Zip required X is refused with the value shown after the message, while N is accepted by
        // the next save.
        page = b.post(URL, "action=save&shipViaCode=SV9&description=Nine&zip=X");
        assertTrue(page, page.contains("Zip required is not valid: X"));

        page = b.post(URL, "action=save&shipViaCode=SV9&description=Nine&zip=N");
        assertTrue(page, page.contains("SV9 added."));
        b.post(URL, "action=new");
        // A second add of SV9 after action=new is refused as a duplicate, and the stored row keeps
        // its first description, Nine.
        page = b.post(URL, "action=save&shipViaCode=SV9&description=Again&zip=N");
        assertTrue(page, page.contains("The ship via code is already on file: "));
        assertNotNull(TestSupport.delegator().findByPrimaryKey("ShipVia", UtilMisc.toMap("shipViaCode", "SV9")));
        assertEquals("Nine", TestSupport.delegator().findByPrimaryKey("ShipVia", UtilMisc.toMap("shipViaCode", "SV9")).getString("description"));
    }
}
