/*
 * Drives the salesman screen through a browser session: it adds salesmen, reports them filtered by
 * territory, and checks the refusals. The second test uses the delete sequence. A query loads
 * matching rows, action=select&row=0 makes the first of them the current record, and action=delete
 * acts on that record. Results are checked in the page text and in the Salesman table.
 */
package com.fenvovex.fm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.ofbiz.base.util.UtilMisc;

import com.fenvovex.TestSupport;

/**
 * fm/salesman.jsp (SalesmanMaint): salesmen added, found by territory in name order and printed
 * without the address; the commission check and the delete of a salesman with a team.
 */
public class SalesmanScreenTest {

    private static final String URL = "/fm/salesman.jsp";

    /**
     * Opens a new form, then saves the given fields and returns the page of the save.
     */
    private static String add(TestSupport.Browser b, String form) throws Exception {
        b.post(URL, "action=new");
        return b.post(URL, "action=save&" + form);
    }

    @Test
    public void addFindByTerritoryAndPrintWithoutAddress() throws Exception {
        TestSupport.Browser b = TestSupport.browser();
        // S01 is the only salesman with an address and phone, so the CSV checks below can tell
        // which columns are printed.
        String page = add(b, "salesmanCode=S01&name=Zed+Young&address1=1+Main+St&city=Tampa&state=FL&zip=33601&phone=555-0101&territory=SOUTH&commission=5&monthlyQuota=10000");
        assertTrue(page, page.contains("S01 added."));
        add(b, "salesmanCode=S02&name=Amy+Adams&city=Miami&state=FL&territory=SOUTH&commission=4.5");
        add(b, "salesmanCode=S03&name=Bob+North&city=Boston&state=MA&territory=NORTH");
        // The quota posted as the text 10000 is stored as a double.
        assertEquals(10000.0, TestSupport.delegator().findByPrimaryKey("Salesman", UtilMisc.toMap("salesmanCode", "S01"))
                .getDouble("monthlyQuota").doubleValue(), 0.001);

        // sort option 2 is the name: Amy before Zed; the north salesman is left out
        page = b.post(URL, "action=report&territory=SOUTH&sort=2&showAddress=N");
        // territory=SOUTH leaves out S03, whose territory is NORTH.
        assertFalse(page, page.contains("Bob North"));
        assertTrue(page, page.indexOf("Amy Adams") < page.indexOf("Zed Young") && page.indexOf("Amy Adams") > 0);
        assertTrue(page.contains("2 records."));
        assertTrue(b.get("/rpt/salesmanMaint.pdf").startsWith("%PDF"));
        // With showAddress=N the CSV keeps S01's phone but not its city Tampa.
        String csv = b.get("/rpt/salesmanMaint.csv");
        assertTrue(csv, csv.contains("555-0101"));
        assertFalse(csv, csv.contains("Tampa"));
    }

    @Test
    public void badCommissionRefusedAndSalesmanWithTeamKept() throws Exception {
        TestSupport.Browser b = TestSupport.browser();
        // "five" is not a number, so the save is refused with the posted text after the message,
        // and no row is stored.
        String page = add(b, "salesmanCode=S09&name=Nine&commission=five");
        assertTrue(page, page.contains("Commission % is not valid: "));
        assertNull(TestSupport.delegator().findByPrimaryKey("Salesman", UtilMisc.toMap("salesmanCode", "S09")));

        add(b, "salesmanCode=S08&name=Eight");
        add(b, "salesmanCode=S07&name=Seven");
        // S08 is the salesmanCode of this team row and S07 only its teamCode: the asserts below
        // show S08 refused for deletion and S07 deleted.
        TestSupport.delegator().create("SalesmanTeam", UtilMisc.toMap("salesmanCode", "S08", "teamCode", "S07", "name", "Seven"));
        page = b.post(URL, "action=query&salesmanCode=S08");
        // Selecting row 0 of the query result makes S08 the record the delete below acts on.
        b.get(URL + "?action=select&row=0");
        page = b.post(URL, "action=delete");
        assertTrue(page, page.contains("It cannot be deleted: other records refer to it."));
        assertNotNull(TestSupport.delegator().findByPrimaryKey("Salesman", UtilMisc.toMap("salesmanCode", "S08")));

        b.post(URL, "action=query&salesmanCode=S07");
        b.get(URL + "?action=select&row=0");
        page = b.post(URL, "action=delete");
        assertTrue(page, page.contains("Deleted."));
        assertNull(TestSupport.delegator().findByPrimaryKey("Salesman", UtilMisc.toMap("salesmanCode", "S07")));
    }
}
