/*
 * Checks that a physical inventory update posts its on-hand adjustment to the general ledger. The
 * merchandise class has a cost account, and the credit line has no account to post to. One item is
 * counted short by 2 at a cost of 3.0 with the company GL flag switched on. The test then reads
 * the two GlTransfer lines for that item back, ordered by amount. The company flag and the default
 * division are restored even if the update fails.
 */
package com.fenvovex.ic2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.ofbiz.base.util.UtilMisc;
import org.ofbiz.entity.GenericValue;

import com.fenvovex.TestSupport;

/** Physical inventory update with on-hand adjustments posted to the general ledger. */
public class PhysicalInventoryGlTest {

    private static final String URL = "/jsui/jsp/ic/pi/physicalinventory.jsp";

    @Test
    public void theCreditLineWithoutACostChangeAccountIsMarked() throws Exception {
        // The item has 10 on hand at cost 3.0, and the count below is 8, so the adjustment is -2 *
        // 3.0 = -6.0.
        Ic2TestData.item("PG-1", "PG1", 10, 3.0);
        GenericValue item = Ic2TestData.delegator().findByPrimaryKey("Item", UtilMisc.toMap("itemCode", "PG-1"));
        item.set("merchandiseClassCode", "PG");
        item.store();
        Ic2TestData.delegator().create("GeneralLedger", UtilMisc.toMap("glCode", "PG1300", "description", "PI STOCK"));
        // The class PG for warehouse PG1 names only a cost account, PG1300.
        Ic2TestData.delegator().create("MerchandiseClass", UtilMisc.toMap("merchandiseClassCode", "PG", "warehouseCode", "PG1",
                "costGlCode", "PG1300"));
        TestSupport.Browser b = TestSupport.browser();
        b.post(URL, "action=create&warehouseCode=PG1");
        // The run and selection ids of the new run are read from its log row and sent with every
        // later post.
        GenericValue log = (GenericValue) Ic2TestData.delegator().findByAnd("PhysicalInvLog", UtilMisc.toMap("warehouseCode", "PG1")).get(0);
        String run = "runId=" + log.get("runId") + "&selectionId=" + log.get("selectionId");
        b.post(URL, "action=saveCounts&" + run + "&count_1=8");
        GenericValue company = Ic2TestData.delegator().findByPrimaryKey("CompanyInfo", UtilMisc.toMap("recnum", Long.valueOf(1)));
        // The setting is saved so the finally block can put it back and leave the company row as
        // it was for other tests.
        Object old = company.get("onHandAdjAffectGL");
        company.set("onHandAdjAffectGL", "Y");
        company.store();
        try {
            Ic2TestData.withDefaultDivision("PID", () -> {
                String p = b.post(URL, "action=update&fiscalYear=2026&fiscalPeriod=12&" + run);
                assertTrue(p, p.contains("updated: 1 items changed."));
            });
        } finally {
            company.set("onHandAdjAffectGL", old);
            company.store();
        }
        // The lines are sorted by amount, so the -6.0 line comes first and the +6.0 line second.
        List lines = Ic2TestData.delegator().findByAnd("GlTransfer", UtilMisc.toMap("source", "PI", "memo",
                "ITEM:PG-1     W/H:PG1   MCL:PG"), UtilMisc.toList("amount"));
        assertEquals(2, lines.size());
        GenericValue debit = (GenericValue) lines.get(0);
        GenericValue credit = (GenericValue) lines.get(1);
        assertEquals("PG1300", debit.getString("glCode"));
        assertEquals(-6.0, debit.getDouble("amount").doubleValue(), 0.001);
        assertNull(debit.getString("reference"));
        // The offsetting line carries no account, and its reference marks it as NO MCL ACN.
        assertNull(credit.getString("glCode"));
        assertEquals(6.0, credit.getDouble("amount").doubleValue(), 0.001);
        assertEquals("NO MCL ACN", credit.getString("reference"));
    }
}
