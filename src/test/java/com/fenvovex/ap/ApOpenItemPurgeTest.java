/*
 * Makes three items of vendor PG1 and runs the purge screen with date 03/31/26, first listing and
 * then purging. It also checks that an empty date is refused.
 */
package com.fenvovex.ap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.ofbiz.base.util.UtilMisc;
import org.ofbiz.entity.GenericValue;

import com.fenvovex.TestSupport;

/** ap/apopenitempurge.jsp: paid items due by the purge date are removed; open and later items stay. */
public class ApOpenItemPurgeTest {

    /**
     * Creates an open item, then stores openItemType 3 on it, which this test treats as paid.
     */
    private static void paid(String voucher, String dueDate) throws Exception {
        GenericValue item = ApTestData.openItem("PG1", voucher, "I" + voucher, "2026-01-01", dueDate, 10.0, "PG");
        item.set("openItemType", "3");
        item.store();
    }

    /**
     * The number of ApOpenItem rows with this voucher: 1 while the item stays, 0 once purged.
     */
    private static int count(String voucher) throws Exception {
        return TestSupport.delegator().findByAnd("ApOpenItem", UtilMisc.toMap("voucherCode", voucher)).size();
    }

    @Test
    public void paidItemsDueByTheDateArePurged() throws Exception {
        ApTestData.vendor("PG1");
        paid("PGV1", "2026-02-01");
        paid("PGV2", "2026-09-01");
        // PGV3 is due before the purge date but is still open (type 0), so it must survive.
        ApTestData.openItem("PG1", "PGV3", "IPGV3", "2026-01-01", "2026-02-01", 10.0, "PG");
        TestSupport.Browser b = TestSupport.browser();
        String page = b.post("/ap/apopenitempurge.jsp", "action=list&purgeDate=03/31/26");
        assertTrue(page, page.contains("PGV1"));
        assertFalse(page, page.contains("PGV2"));
        // Listing shows the item but deletes nothing.
        assertEquals(1, count("PGV1"));

        page = b.post("/ap/apopenitempurge.jsp", "action=purge&purgeDate=03/31/26");
        // Only PGV1 is both paid and due by 03/31/26; PGV2 is paid but due 09/01.
        assertTrue(page, page.contains("1 paid items purged."));
        assertEquals(0, count("PGV1"));
        assertEquals(1, count("PGV2"));
        assertEquals(1, count("PGV3"));
        String pdf = b.get("/rpt/apOpenItemPurge.pdf");
        assertEquals(200, b.status);
        assertTrue(pdf.startsWith("%PDF"));

        page = b.post("/ap/apopenitempurge.jsp", "action=purge&purgeDate=");
        assertTrue(page, page.contains("Enter the purge date (MM/dd/yy)."));
    }
}
