/*
 * Drives the auto-expense maintenance screen with form posts and reads the saved AutoExpense row
 * back through the delegator. The first test saves code AE1 split 60/40 over two GL lines, checks
 * the list row and the PDF, then resaves it with a single line of 100. The second test checks that
 * a 60/30 split is refused and nothing is stored.
 */
package com.fenvovex.ap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.ofbiz.base.util.UtilMisc;
import org.ofbiz.entity.GenericValue;

import com.fenvovex.TestSupport;

/** ap/autoexpensemaint.jsp: an auto-expense code with its distribution saved, edited and listed; rates must total 100. */
public class AutoExpenseMaintTest {

    /**
     * Returns null when no row has this code, which the refusal test relies on.
     */
    private static GenericValue autoExpense(String code) throws Exception {
        return TestSupport.delegator().findByPrimaryKey("AutoExpense", UtilMisc.toMap("autoExpenseCode", code));
    }

    @Test
    public void anAutoExpenseCodeIsSavedAndChanged() throws Exception {
        TestSupport.Browser b = TestSupport.browser();
        b.get("/ap/autoexpensemaint.jsp?action=new");
        // Each distribution line is numbered by its suffix and carries a GL code, a division and a
        // rate; 60 + 40 = 100 passes the total check.
        String page = b.post("/ap/autoexpensemaint.jsp", "action=save&autoExpenseCode=AE1&description=Rent"
                + "&glCode1=6100&divisionCode1=01&distributionRate1=60&glCode2=6200&divisionCode2=02&distributionRate2=40");
        assertTrue(page, page.contains("Auto-expense code AE1 saved."));
        assertTrue(page, page.contains("<td>AE1</td><td>Rent</td><td>6100</td><td>60.0</td><td>6200</td><td>40.0</td>"));
        assertEquals(40.0, autoExpense("AE1").getDouble("distributionRate2").doubleValue(), 0.0001);
        String pdf = b.get("/rpt/autoExpenseMaint.pdf");
        assertEquals(200, b.status);
        assertTrue(pdf.startsWith("%PDF"));

        page = b.get("/ap/autoexpensemaint.jsp?action=edit&autoExpenseCode=AE1");
        // The edit page shows the sum of the stored rates, 60 + 40.
        assertTrue(page, page.contains("<span id=\"rateTotal\">100.0</span>"));
        page = b.post("/ap/autoexpensemaint.jsp", "action=save&autoExpenseCode=AE1&description=Rent"
                + "&glCode1=6100&divisionCode1=01&distributionRate1=100");
        assertTrue(page, page.contains("Auto-expense code AE1 saved."));
        assertNull(autoExpense("AE1").getString("glCode2"));
    }

    @Test
    public void ratesThatDoNotTotal100AreRefused() throws Exception {
        TestSupport.Browser b = TestSupport.browser();
        b.get("/ap/autoexpensemaint.jsp?action=new");
        String page = b.post("/ap/autoexpensemaint.jsp", "action=save&autoExpenseCode=AE2&description=Bad"
                + "&glCode1=6100&distributionRate1=60&glCode2=6200&distributionRate2=30");
        // 60 + 30 = 90, so the save is turned down and AE2 is never created.
        assertTrue(page, page.contains("The distribution rates total 90.0, not 100."));
        assertNull(autoExpense("AE2"));
    }
}
