/*
 * Tests the purchase order register. A first print lists orders not yet on the register and flags
 * them printed. A later first print then finds none, and a reprint lists them again.
 */
package com.fenvovex.po;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.ofbiz.base.util.UtilMisc;

import com.fenvovex.TestSupport;

/** Purchase order register, po/poregister.jsp (po4030), and its PDF. */
public class PurchaseOrderRegisterTest {

    private static final String URL = "/po/poregister.jsp";

    @Test
    public void firstPrintListsNewOrdersAndMarksThemPrinted() throws Exception {
        PoTestData.vendor("REG1", "REGISTER VENDOR");
        // Nothing is received, so all 12 ordered units at 2.5 are still due. PoTestData sets the
        // register-printed flag to N.
        PoTestData.order("R1", 7001, "REG1", "2026-02-01", "REG-ITEM", 12, 0, 2.5);

        TestSupport.Browser b = TestSupport.browser();
        b.get(URL);
        String page = b.post(URL, "action=query&divisionCode=R1&reprintOption=N");
        assertTrue(page, page.contains("<td>REG-ITEM</td>") && page.contains("1 records."));
        // The query itself sets the flag to Y, with no separate confirm step posted.
        assertEquals("Y", PoTestData.delegator().findByPrimaryKey("PurchaseOrderHeader",
                UtilMisc.toMap("divisionCode", "R1", "poCode", new Double(7001))).getString("poRegisterPrinted"));
        String pdf = b.get("/rpt/poRegister.pdf");
        assertEquals(200, b.status);
        assertTrue(pdf.startsWith("%PDF"));

        page = b.post(URL, "action=query&divisionCode=R1&reprintOption=N");
        assertTrue(page, page.contains("No records."));
        // Reprint Y ignores the flag and lists the order again.
        page = b.post(URL, "action=query&divisionCode=R1&reprintOption=Y");
        assertTrue(page, page.contains("<td>REG-ITEM</td>"));
    }
}
