/*
 * Prints one check for a single released item that carries a 5.00 discount, then runs the check
 * register for that bank. It checks the count, gross, discount and net totals, the detail row and
 * the PDF.
 */
package com.fenvovex.ap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Date;
import java.util.Map;

import org.junit.Test;
import org.ofbiz.base.util.UtilMisc;
import org.ofbiz.entity.GenericValue;

import com.fenvovex.TestSupport;

/** ap/checkregister.jsp: the checks printed on a bank listed with their totals and the register PDF. */
public class CheckRegisterTest {

    @Test
    public void printedChecksAreListedWithTheirTotals() throws Exception {
        // lastCheckNumber 499 with startingCheck 500 gives the six-digit number 000500.
        Map bank = UtilMisc.toMap("bankCode", "RB1", "name", "Register Bank", "activeFlag", "Y", "lastCheckNumber", "499",
                "preNumberedChecks", "N", "checkPrintOrder", "A");
        TestSupport.delegator().create("Bank", bank);
        ApTestData.vendor("CR1");
        GenericValue item = ApTestData.openItem("CR1", "CRV1", "CRINV1", "2026-11-01", "2026-12-01", 100.0, "CR");
        // The discount date is after the check date, so the check takes the 5.00 discount: 100 - 5
        // = 95 net.
        item.set("discountAmount", new Double(5));
        item.set("discountBalance", new Double(5));
        item.set("discountDate", Date.valueOf("2026-12-31"));
        // Type 1 is the released state the print run picks up.
        item.set("openItemType", "1");
        item.store();
        TestSupport.Browser b = TestSupport.browser();
        String page = b.post("/ap/checkprint.jsp", "action=print&bankCode=RB1&startingCheck=500&checkDate=12/15/26");
        assertTrue(page, page.contains("1 checks printed, 000500 to 000500."));

        // reportSelection 1 lists printed checks. VoucherEntryTest uses selection 2 for the
        // prepaid and manual checks.
        page = b.post("/ap/checkregister.jsp", "action=run&bankCodeFrom=RB1&bankCodeTo=RB1&reportSelection=1&reportOption=D&reportDate=12/15/26");
        assertTrue(page, page.contains("<span id=\"checkCount\">1</span>"));
        assertTrue(page, page.contains("<span id=\"gross\">100.0</span>"));
        assertTrue(page, page.contains("<span id=\"discount\">5.0</span>"));
        assertTrue(page, page.contains("<span id=\"net\">95.0</span>"));
        assertTrue(page, page.contains("<td>000500</td>"));
        assertTrue(page, page.contains("CRV1"));
        String pdf = b.get("/rpt/checkRegister.pdf");
        assertEquals(200, b.status);
        assertTrue(pdf.startsWith("%PDF"));
    }
}
