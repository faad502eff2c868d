package com.fenvovex.fm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;
import org.ofbiz.base.util.UtilMisc;

import com.fenvovex.TestSupport;

/**
 * fm/item.jsp (ItemMaint): an item added through the form, found by merchandise class and printed
 * as the item master cost list (one line per warehouse item); an unknown merchandise class is
 * refused.
 */
public class ItemScreenTest {

    private static final String URL = "/fm/item.jsp";

    @BeforeClass
    public static void masters() throws Exception {
        TestSupport.delegator().create("MerchandiseClass", UtilMisc.toMap("merchandiseClassCode", "IMC", "warehouseCode", "", "description", "Fittings"));
    }

    @Test
    public void addFindAndPrintCostList() throws Exception {
        TestSupport.Browser b = TestSupport.browser();
        b.post(URL, "action=new");
        String page = b.post(URL, "action=save&itemCode=ELB-1&description1=Elbow+1in&merchandiseClassCode=IMC&sellingUomCode=EA&shippingWeight=0.25&taxFlag=Y");
        assertTrue(page, page.contains("ELB-1 added."));
        assertEquals(0.25, TestSupport.delegator().findByPrimaryKey("Item", UtilMisc.toMap("itemCode", "ELB-1")).getDouble("shippingWeight").doubleValue(), 0.0001);
        TestSupport.delegator().create("WarehouseItem", UtilMisc.toMap("itemCode", "ELB-1", "warehouseCode", "IW1",
                "binLocation", "A-12", "stockingUomCode", "EA", "averageCost", new Double(1.75), "lastCost", new Double(1.8), "standardCost", new Double(1.7)));

        page = b.post(URL, "action=report&merchandiseClassCode=IMC&sort=1&reportOption=4");
        assertTrue(page, page.contains("<td>Elbow 1in</td>"));
        assertTrue(page.contains("/rpt/itemMaint.pdf"));
        assertTrue(b.get("/rpt/itemMaint.pdf").startsWith("%PDF"));
        assertEquals(200, b.status);
        String csv = b.get("/rpt/itemMaint.csv");
        assertTrue(csv, csv.contains("ELB-1") && csv.contains("IW1") && csv.contains("A-12") && csv.contains("1.75"));
    }

    @Test
    public void unknownMerchandiseClassRefused() throws Exception {
        TestSupport.Browser b = TestSupport.browser();
        b.post(URL, "action=new");
        String page = b.post(URL, "action=save&itemCode=BAD-1&description1=Bad&merchandiseClassCode=NOPE");
        assertTrue(page, page.contains("The item has a merchandise class that is not valid: NOPE"));
        assertNull(TestSupport.delegator().findByPrimaryKey("Item", UtilMisc.toMap("itemCode", "BAD-1")));
    }
}
