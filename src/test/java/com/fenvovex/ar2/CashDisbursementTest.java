/*
 * Inserts three transactions for one customer across bank K1 and divisions 01 and 02. It queries
 * the cash disbursement screen for May 2024 and checks the per-bank and per-division total rows,
 * then checks that a blank from date is refused.
 */
package com.fenvovex.ar2;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.ofbiz.base.util.UtilMisc;
import org.ofbiz.entity.GenericDelegator;

import com.fenvovex.TestSupport;

/** Cash disbursement, ar/cashdisbursement.jsp (ar6091). */
public class CashDisbursementTest {

    /**
     * Every row is for customer CD100, dated 2024-05-10 inside the queried month, with no
     * discount.
     */
    private static void tx(GenericDelegator d, String bank, String division, String reference, String type, double amount)
            throws Exception {
        d.create("ArTransaction", UtilMisc.toMap("customerCode", "CD100", "divisionCode", division, "reference", reference,
                "bankCode", bank, "transactionType", type, "amount", new Double(amount), "discountAllowed", new Double(0),
                "transactionDate", java.sql.Date.valueOf("2024-05-10")));
    }

    @Test
    public void cashAndAdjustmentsTotalledByBankAndDivision() throws Exception {
        TestSupport.webapp();
        GenericDelegator d = TestSupport.delegator();
        tx(d, "K1", "01", "CD1", "P", -100);
        tx(d, "K1", "01", "CD2", "A", -5);
        tx(d, "K1", "02", "CD3", "P", -30);

        TestSupport.Browser b = TestSupport.browser();
        String page = b.post("/ar/cashdisbursement.jsp", "action=query&fromDate=05/01/2024&toDate=05/31/2024");
        // Bank K1 sums every row, -100 - 5 - 30 = -135, and also shows the A adjustment of -5 in
        // its own column.
        assertTrue(page, page.contains("<tr><td>K1</td><td>-135.0</td><td>0.0</td><td>-5.0</td></tr>"));
        // Division 01 takes only its two rows: -100 - 5 = -105.
        assertTrue(page, page.contains("<tr><td>01</td><td>-105.0</td><td>0.0</td><td>-5.0</td></tr>"));
        // Division 02 has no A row, so its adjustment cell is empty rather than 0.0.
        assertTrue(page, page.contains("<tr><td>02</td><td>-30.0</td><td>0.0</td><td></td></tr>"));

        page = b.post("/ar/cashdisbursement.jsp", "action=query&fromDate=&toDate=05/31/2024");
        assertTrue(page, page.contains("Enter the from and to dates."));
    }
}
