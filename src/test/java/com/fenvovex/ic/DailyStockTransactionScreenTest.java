package com.fenvovex.ic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.ofbiz.base.util.UtilMisc;

import com.fenvovex.TestSupport;

/**
 * Daily stock transactions, ic/dailystocktransaction.jsp (ic6015): the register of unposted
 * movements printed with the dailystockregister report; the post refused without the company's
 * ledger set-up.
 */
public class DailyStockTransactionScreenTest {

    private static final String URL = "/ic/dailystocktransaction.jsp";

    @Test
    public void registerPrintedAndPostRefusedWithoutDefaultDivision() throws Exception {
        IcTestData.item("DS-1", "REGISTER ITEM", "DS1", 20, 2.0);
        IcTestData.movement("DS-1", "DS1", "R", 8, 2.5, "DSREC", "2026-05-04");
        IcTestData.movement("DS-1", "DS1", "H", -3, 2.0, "DSADJ", "2026-05-05");
        TestSupport.Browser b = TestSupport.browser();
        b.get(URL);
        String page = b.post(URL, "action=register&warehouseCode=DS1&reportDate=12/31/2026");
        assertTrue(page, page.contains("<td>DSREC</td>") && page.contains("<td>DSADJ</td>"));
        assertTrue(page, page.contains("2 records."));
        assertTrue(page, page.contains("/rpt/dailyStockTransaction.pdf"));
        assertTrue(b.get("/rpt/dailyStockTransaction.pdf").startsWith("%PDF"));
        assertEquals(200, b.status);

        // printing marks the rows; without the company's default division the post is refused
        // and the rows stay on the register to post again
        assertEquals("P", ((org.ofbiz.entity.GenericValue) IcTestData.delegator().findByAnd("StockRegister",
                UtilMisc.toMap("reference", "DSREC")).get(0)).getString("updateFlag"));
        page = b.post(URL, "action=post");
        assertTrue(page, page.contains("No default division set"));
        assertEquals(2, IcTestData.delegator().findByAnd("StockRegister", UtilMisc.toMap("warehouseCode", "DS1")).size());
        assertEquals(0, IcTestData.delegator().findByAnd("StockHistory", UtilMisc.toMap("warehouseCode", "DS1")).size());
    }

    @Test
    public void postBeforeRegisterIsRefused() throws Exception {
        TestSupport.Browser b = TestSupport.browser();
        String page = b.post(URL, "action=post");
        assertTrue(page, page.contains("Print the register before posting."));
    }
}
