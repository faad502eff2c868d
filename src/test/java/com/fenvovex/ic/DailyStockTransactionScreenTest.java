/*
 * Records stock movements through IcTestData.movement, then drives the register, post, ledgerPost
 * and clear actions of the daily stock transaction screen. Printing the register marks the rows.
 * Post is refused before a register is printed or without a default division, ledgerPost posts by
 * group with its posting report, and clear removes printed rows without writing history.
 */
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
        // The item starts with 20 on hand at 2.0.
        IcTestData.item("DS-1", "REGISTER ITEM", "DS1", 20, 2.0);
        // A receipt of 8 at 2.5 and an adjustment of -3 follow. Both are dated before the
        // 12/31/2026 report date, so the register lists both.
        IcTestData.movement("DS-1", "DS1", "R", 8, 2.5, "DSREC", "2026-05-04");
        IcTestData.movement("DS-1", "DS1", "H", -3, 2.0, "DSADJ", "2026-05-05");
        TestSupport.Browser b = TestSupport.browser();
        b.get(URL);
        // The report date is sent as MM/dd/yyyy, while movement dates use the yyyy-mm-dd form that
        // java.sql.Date.valueOf needs.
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
        // The refused post leaves the register unchanged: both rows stay and no StockHistory row
        // is written.
        page = b.post(URL, "action=post");
        assertTrue(page, page.contains("No default division set"));
        assertEquals(2, IcTestData.delegator().findByAnd("StockRegister", UtilMisc.toMap("warehouseCode", "DS1")).size());
        assertEquals(0, IcTestData.delegator().findByAnd("StockHistory", UtilMisc.toMap("warehouseCode", "DS1")).size());
    }

    @Test
    public void ledgerPostByGroupWithItsPostingReport() throws Exception {
        TestSupport.Browser b = TestSupport.browser();
        // Account 1310 is created so the ledger post can show its description, Stock.
        b.post("/gl/glchart.jsp", "action=save&glCode=1310&description=Stock&type=1");
        // Merchandise class DSC carries cost account 1310. The item is linked to it below, and the
        // posted row then appears under 1310.
        TestSupport.createIfMissing("MerchandiseClass", "merchandiseClassCode", "DSC", "warehouseCode", "",
                "costGlCode", "1310", "costChangeGlCode", "1360");
        // The item starts with nothing on hand, so only the two receipts below move stock.
        IcTestData.item("DS-2", "POSTED ITEM", "DS2", 0, 2.0);
        org.ofbiz.entity.GenericValue item = IcTestData.delegator().findByPrimaryKey("Item", UtilMisc.toMap("itemCode", "DS-2"));
        item.set("merchandiseClassCode", "DSC");
        item.store();
        IcTestData.movement("DS-2", "DS2", "R", 4, 2.5, "DSR1", "2026-05-04");
        IcTestData.movement("DS-2", "DS2", "R", 6, 2.5, "DSR2", "2026-05-04");
        // The register must be printed before posting, as the last test shows.
        b.post(URL, "action=register&warehouseCode=DS2&reportDate=12/31/2026");
        String page = b.post(URL, "action=ledgerPost&warehouseCode=DS2&postOption=G");
        // Grouped posting puts both receipts into one debit line: 4 × 2.5 + 6 × 2.5 = 25.0, with
        // no credit.
        assertTrue(page, page.contains("<td>1310</td><td>Stock</td><td>25.0</td><td>0.0</td>"));
        assertTrue(b.get("/rpt/dailyStockTransaction.html").contains("stockLedgerPostReport"));
        // Each posted movement leaves one StockHistory row, two in all.
        assertEquals(2, IcTestData.delegator().findByAnd("StockHistory", UtilMisc.toMap("warehouseCode", "DS2")).size());
    }

    @Test
    public void printedRowsClearedWithoutPosting() throws Exception {
        IcTestData.item("DS-3", "CLEARED ITEM", "DS3", 0, 2.0);
        IcTestData.movement("DS-3", "DS3", "R", 4, 2.5, "DSR3", "2026-05-04");
        TestSupport.Browser b = TestSupport.browser();
        b.post(URL, "action=register&warehouseCode=DS3&reportDate=12/31/2026");
        // Clearing drops the one printed row without posting it, so neither the register nor the
        // history keeps any DS3 row.
        assertTrue(b.post(URL, "action=clear").contains("1 printed stock transactions cleared."));
        assertEquals(0, IcTestData.delegator().findByAnd("StockRegister", UtilMisc.toMap("warehouseCode", "DS3")).size());
        assertEquals(0, IcTestData.delegator().findByAnd("StockHistory", UtilMisc.toMap("warehouseCode", "DS3")).size());
    }

    @Test
    public void postBeforeRegisterIsRefused() throws Exception {
        TestSupport.Browser b = TestSupport.browser();
        // A fresh browser that has printed no register is refused at post.
        String page = b.post(URL, "action=post");
        assertTrue(page, page.contains("Print the register before posting."));
    }
}
