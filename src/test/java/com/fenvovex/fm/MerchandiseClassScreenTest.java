/*
 * Drives the merchandise class screen through a browser session and checks the stored rows through
 * the entity delegator. Each add goes through the helper below, and the asserts look at the page
 * text returned and at the MerchandiseClass table. The /rpt PDF and CSV fetches come after a
 * report post, and the asserts show they return that report.
 */
package com.fenvovex.fm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.ofbiz.base.util.UtilMisc;

import com.fenvovex.TestSupport;

/**
 * fm/merchandiseclass.jsp (MerchandiseMaint): classes for all warehouses and for one warehouse,
 * listed by warehouse and printed; a warehouse that does not exist is refused.
 */
public class MerchandiseClassScreenTest {

    private static final String URL = "/fm/merchandiseclass.jsp";

    /**
     * Posts action=new before action=save so each save starts from a new form, and returns the
     * page of the save, which holds the added message or the refusal.
     */
    private static String add(TestSupport.Browser b, String form) throws Exception {
        b.post(URL, "action=new");
        return b.post(URL, "action=save&" + form);
    }

    @Test
    public void addPerWarehouseListAndPrint() throws Exception {
        TestSupport.Browser b = TestSupport.browser();
        // The warehouse must be on file before the second add, since a class naming an unknown
        // warehouse is refused (see unknownWarehouseRefused).
        TestSupport.delegator().create("Warehouse", UtilMisc.toMap("warehouseCode", "MW1", "name", "Merch warehouse"));
        // A blank warehouseCode gives the class for all warehouses, reported as just "PIPE", while
        // the one for MW1 below is reported as "PIPE-MW1".
        String page = add(b, "merchandiseClassCode=PIPE&warehouseCode=&description=Pipe&salesGlCode=4000&grossProfit=25");
        assertTrue(page, page.contains("PIPE added."));
        page = add(b, "merchandiseClassCode=PIPE&warehouseCode=MW1&description=Pipe+at+MW1&salesGlCode=4010");
        assertTrue(page, page.contains("PIPE-MW1 added."));
        // The key is class code plus warehouse code, so PIPE is on file twice, and this row keeps
        // its own sales GL code 4010.
        assertEquals("4010", TestSupport.delegator().findByPrimaryKey("MerchandiseClass",
                UtilMisc.toMap("merchandiseClassCode", "PIPE", "warehouseCode", "MW1")).getString("salesGlCode"));

        // The filter PIPE finds both rows, and with sort option 3 the all-warehouse row (Pipe)
        // comes before the MW1 row.
        page = b.post(URL, "action=report&merchandiseClassCode=PIPE&sort=3");
        assertTrue(page, page.contains("2 records."));
        assertTrue(page, page.indexOf("<td>Pipe</td>") < page.indexOf("<td>Pipe at MW1</td>"));
        assertTrue(b.get("/rpt/merchandiseMaint.pdf").startsWith("%PDF"));
        assertTrue(b.get("/rpt/merchandiseMaint.csv").contains("4010"));
    }

    @Test
    public void warehouseNotPostedIsBlank() throws Exception {
        // warehouseCode is not posted at all, yet the row is stored, under an empty warehouse code
        // as the key lookup below shows.
        String page = add(TestSupport.browser(), "merchandiseClassCode=HOSE&description=Hose");
        assertTrue(page, page.contains("HOSE added."));
        assertEquals("Hose", TestSupport.delegator().findByPrimaryKey("MerchandiseClass",
                UtilMisc.toMap("merchandiseClassCode", "HOSE", "warehouseCode", "")).getString("description"));
    }

    @Test
    public void unknownWarehouseRefused() throws Exception {
        TestSupport.Browser b = TestSupport.browser();
        String page = add(b, "merchandiseClassCode=VALV&warehouseCode=NOWH&description=Valves");
        assertTrue(page, page.contains("There is no warehouse"));
        // The refusal stores nothing under the unknown key.
        assertNull(TestSupport.delegator().findByPrimaryKey("MerchandiseClass", UtilMisc.toMap("merchandiseClassCode", "VALV", "warehouseCode", "NOWH")));
    }

    @Test
    public void reportWithTheGlAccountDescriptions() throws Exception {
        TestSupport.Browser b = TestSupport.browser();
        // GL account 4310 is made through the chart screen so the class's sales GL code has a
        // description the report can show.
        b.post("/gl/glchart.jsp", "action=save&glCode=4310&description=Fitting+sales&type=4");
        add(b, "merchandiseClassCode=FITG&description=Fittings&salesGlCode=4310");
        String page = b.post(URL, "action=report&merchandiseClassCode=FITG&sort=1&showAccountDescription=Y");
        assertTrue(page, page.contains("1 records."));
        // With showAccountDescription=Y the HTML report names merchandiseMasterGlDescList, and the
        // CSV prints the code and its description side by side.
        assertTrue(b.get("/rpt/merchandiseMaint.html").contains("merchandiseMasterGlDescList"));
        assertTrue(b.get("/rpt/merchandiseMaint.csv").contains("4310,Fitting sales"));
    }
}
