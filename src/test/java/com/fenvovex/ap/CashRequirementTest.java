/*
 * Builds four open items for two vendors in division CQ and checks the cash requirement page's
 * totals for a cutoff and payment date. It then fetches the report PDF in the same browser
 * session.
 */
package com.fenvovex.ap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.sql.Date;

import org.junit.Test;
import org.ofbiz.entity.GenericValue;

import com.fenvovex.TestSupport;

/** ap/cashrequirementreport.jsp: the cash needed for the items due, net of discounts, with vendor credits apart. */
public class CashRequirementTest {

    @Test
    public void cashRequiredIsNetOfDiscountsAndCredits() throws Exception {
        ApTestData.vendor("CQ1");
        ApTestData.vendor("CQ2");
        // The 2.00 discount's date falls after the payment date, so the discount is still taken
        // and this item counts as 100 - 2 = 98 in the cash required.
        GenericValue discounted = ApTestData.openItem("CQ1", "CQV1", "CQINV1", "2026-11-01", "2026-12-01", 100.0, "CQ");
        discounted.set("discountBalance", new Double(2));
        discounted.set("discountDate", Date.valueOf("2026-12-31"));
        discounted.store();
        // This 1.00 discount ends before the payment date, so the full 50 is counted and 98 + 50 =
        // 148.
        GenericValue lost = ApTestData.openItem("CQ1", "CQV2", "CQINV2", "2026-10-01", "2026-11-01", 50.0, "CQ");
        lost.set("discountBalance", new Double(1));
        lost.set("discountDate", Date.valueOf("2026-10-10"));
        lost.store();
        // A negative amount is a vendor credit: it shows as creditBalance and is not taken off
        // cashRequired.
        ApTestData.openItem("CQ2", "CQV3", "CQINV3", "2026-11-01", "2026-12-01", -30.0, "CQ");
        ApTestData.openItem("CQ2", "CQV4", "CQINV4", "2026-12-01", "2027-03-01", 70.0, "CQ");
        TestSupport.Browser b = TestSupport.browser();
        String page = b.get("/ap/cashrequirementreport.jsp?run=Y&cutoffDate=12/31/26&paymentDate=12/15/26&divisionCode=CQ&sortOption=1");
        // CQ1: 100 less the 2.00 discount still open, plus 50 whose discount is lost; CQ2 owes nothing
        assertTrue(page, page.contains("<span id=\"cashRequired\">148.0</span>"));
        // paymentsDue is the gross of the CQ1 items, 100 + 50, before any discount.
        assertTrue(page, page.contains("<span id=\"paymentsDue\">150.0</span>"));
        assertTrue(page, page.contains("<span id=\"creditBalance\">-30.0</span>"));
        // Its due date lies after the cutoffDate, so it is left off the page.
        assertFalse(page, page.contains("CQV4"));
        String pdf = b.get("/rpt/cashRequirement.pdf");
        assertEquals(200, b.status);
        assertTrue(pdf.startsWith("%PDF"));
    }
}
