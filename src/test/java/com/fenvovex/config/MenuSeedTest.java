/*
 * Checks the menus seeded on the empty database, both as links on the rendered menu page and as
 * MenuItem rows read through the delegator.
 */
package com.fenvovex.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.ofbiz.base.util.UtilMisc;
import org.ofbiz.entity.GenericValue;

import com.fenvovex.TestSupport;

/**
 * The menus seeded from data/MenuSeedData.xml on the empty database: InitData gives the items
 * their pages from the run lines, and puts its web-only items into the same sub-menus.
 */
public class MenuSeedTest {

    /**
     * Returns the single MenuItem of the given menu with the given page. The URL is the failure
     * message, so a missing or duplicated item names itself.
     */
    private static GenericValue item(String menuCode, String url) throws Exception {
        List l = TestSupport.delegator().findByAnd("MenuItem", UtilMisc.toMap("menuCode", menuCode, "url", url));
        assertEquals(url, 1, l.size());
        return (GenericValue) l.get(0);
    }

    @Test
    public void theMenuLinksTheSeededJobsAndSubMenus() throws Exception {
        String menu = TestSupport.browser().get("/menu.jsp");
        assertTrue(menu, menu.contains("/fm/shipvia.jsp?returnUrl=none&amp;firstVisit=true\">SHIP VIA MASTER</a>"));
        assertTrue(menu, menu.contains("/ap/voucherentry.jsp?returnUrl=none&amp;firstVisit=true\">VOUCHER ENTRY</a>"));
        assertTrue(menu, menu.contains("<a href=\"#menu-AP\">ACCOUNTS PAYABLE</a>"));
        // The section link shows the menu description while the heading shows the menu code, and
        // the two are tied by the menu-AP anchor.
        assertTrue(menu, menu.contains("<h2 id=\"menu-AP\">AP</h2>"));

        // The ship via item keeps the run line it was seeded from.
        assertEquals("go fm0430", item("FM", "fm/shipvia.jsp").getString("unixRunLine"));
        // In the UPS menu the carrier page must come ten places after the warehouse carrier page;
        // for example, if the warehouse carrier item has order 40, the carrier item must have 50.
        assertEquals(item("UPS", "sp/warehousecarrier.jsp").getLong("order").longValue() + 10,
                item("UPS", "sp/carrier.jsp").getLong("order").longValue());
    }
}
