/*
 * Drives the warehouse screen: it adds warehouses, one with an existing ship via, and reports them
 * by state with and without the address. It also checks that an unknown ship via is refused and
 * nothing is stored. Each report post changes what the /rpt links return, as the second CSV fetch
 * shows.
 */
package com.fenvovex.fm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.ofbiz.base.util.UtilMisc;

import com.fenvovex.TestSupport;

/**
 * fm/warehouse.jsp (WarehouseMaint): warehouses added with their ship via, listed and printed with
 * and without the address; a ship via code that does not exist is refused.
 */
public class WarehouseScreenTest {

    private static final String URL = "/fm/warehouse.jsp";

    /**
     * Opens a new form, then saves the given fields and returns the page of the save.
     */
    private static String add(TestSupport.Browser b, String form) throws Exception {
        b.post(URL, "action=new");
        return b.post(URL, "action=save&" + form);
    }

    @Test
    public void addListAndPrint() throws Exception {
        TestSupport.Browser b = TestSupport.browser();
        // The ship via must be on file before the save, since a warehouse naming an unknown code
        // is refused (see unknownShipViaRefused).
        TestSupport.delegator().create("ShipVia", UtilMisc.toMap("shipViaCode", "WTRK", "description", "Our truck"));
        String page = add(b, "warehouseCode=W1&name=Main+warehouse&address1=9+Dock+Rd&city=Macon&state=GA&phone=555-0199&shipViaCode=WTRK&activeFlag=Y");
        assertTrue(page, page.contains("W1 added."));
        add(b, "warehouseCode=W2&name=Annex&city=Athens&state=GA");
        assertEquals("WTRK", TestSupport.delegator().findByPrimaryKey("Warehouse", UtilMisc.toMap("warehouseCode", "W1")).getString("shipViaCode"));

        page = b.post(URL, "action=report&state=GA&sort=2&showAddress=Y");
        // With sort option 2, Annex comes before Main warehouse, and the > 0 check makes sure
        // Annex is on the page at all.
        assertTrue(page, page.indexOf("<td>Annex</td>") > 0 && page.indexOf("<td>Annex</td>") < page.indexOf("<td>Main warehouse</td>"));
        assertTrue(b.get("/rpt/warehouseMaint.pdf").startsWith("%PDF"));
        assertTrue(b.get("/rpt/warehouseMaint.csv").contains("9 Dock Rd"));

        b.post(URL, "action=report&state=GA&sort=1&showAddress=N");
        String csv = b.get("/rpt/warehouseMaint.csv");
        assertTrue(csv, csv.contains("555-0199"));
        assertFalse(csv, csv.contains("9 Dock Rd"));
    }

    @Test
    public void unknownShipViaRefused() throws Exception {
        TestSupport.Browser b = TestSupport.browser();
        String page = add(b, "warehouseCode=W9&name=Nowhere&shipViaCode=NOSUCH");
        assertTrue(page, page.contains("There is no ship via"));
        assertNull(TestSupport.delegator().findByPrimaryKey("Warehouse", UtilMisc.toMap("warehouseCode", "W9")));
    }
}
