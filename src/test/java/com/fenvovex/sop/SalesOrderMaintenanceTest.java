/*
 * Builds an order through entry, reopens it in maintenance mode and posts line edits, deletions
 * and additions. It checks the page messages, the order totals and the stock allocations that the
 * changes leave behind. Maintenance works on whichever order the last lookup loaded, so lookup
 * must come before editLine, updateLine, deleteLine, addLine or deleteOrder. updateLine carries no
 * line number and applies to the line last chosen by editLine. SopTestData.enterOrder supplies the
 * order code that the lookups need.
 */
package com.fenvovex.sop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.ofbiz.entity.GenericValue;

import com.fenvovex.TestSupport;

/** Order maintenance, sop/sop.jsp?maintenance=true (sp1030): find an order, change, delete and add lines. */
public class SalesOrderMaintenanceTest {

    private static final String URL = "/sop/sop.jsp";

    @Test
    public void changeAnEnteredOrder() throws Exception {
        SopTestData.division("M1");
        SopTestData.customer("SM100", "MAINT CUSTOMER");
        SopTestData.item("SMITEM1", "MAINT ITEM ONE", "SMW", 100, 4, 10);
        SopTestData.item("SMITEM2", "MAINT ITEM TWO", "SMW", 100, 1, 2);

        TestSupport.Browser b = SopTestData.browser();
        b.get(URL + "?entry=true");
        String page = b.post(URL, "action=new&divisionCode=M1&customerCode=SM100&warehouseCode=SMW&orderType=O");
        String orderCode = page.replaceAll("(?s).*<span id=\"orderCode\">([^<]*)</span>.*", "$1");
        b.post(URL, "action=addLine&lineType=S&itemCode=SMITEM1&quantity=3");
        b.post(URL, "action=addLine&lineType=S&itemCode=SMITEM2&quantity=5");
        b.post(URL, "action=exit");

        page = b.get(URL + "?maintenance=true");
        assertTrue(page, page.contains("Find an order"));
        // An order is found by division and order code together.
        page = b.post(URL, "action=lookup&divisionCode=M1&orderCode=" + orderCode);
        assertTrue(page, page.contains("MAINT ITEM TWO"));
        page = b.post(URL, "action=editLine&lineNumber=1");
        assertTrue(page, page.contains("value=\"updateLine\""));
        // The line value becomes (6 shipped + 2 back-ordered) × 10 = 80, which the detail check
        // further down expects.
        page = b.post(URL, "action=updateLine&quantity=6&backOrdered=2&unitPrice=10.0");
        assertTrue(page, page.contains("Line 1 changed"));
        page = b.post(URL, "action=deleteLine&lineNumber=2");
        assertTrue(page, page.contains("Line 2 deleted"));
        // A comment line C carries only a description, and a miscellaneous line M carries a
        // merchandise class and a price but no item.
        page = b.post(URL, "action=addLine&lineType=C&itemDescription=LEAVE AT THE BACK DOOR");
        assertTrue(page, page.contains("added"));
        page = b.post(URL, "action=addLine&lineType=M&merchandiseClassCode=SMC&itemDescription=HANDLING&unitPrice=7.5");
        assertTrue(page, page.contains("added"));
        page = b.post(URL, "action=exit");
        assertTrue(page, page.contains("saved"));

        List lines = SopTestData.details("M1", orderCode);
        assertEquals(3, lines.size());
        GenericValue one = (GenericValue) lines.get(0);
        assertEquals(6.0, one.getDouble("quantityShipped").doubleValue(), 0.001);
        assertEquals(2.0, one.getDouble("quantityBackOrdered").doubleValue(), 0.001);
        assertEquals(80.0, one.getDouble("lineValue").doubleValue(), 0.001);
        assertEquals("C", ((GenericValue) lines.get(1)).getString("lineType"));
        assertEquals("M", ((GenericValue) lines.get(2)).getString("lineType"));
        // The allocation expected is 8 = 6 + 2, with the 2 back-ordered units also shown on the
        // warehouse item.
        assertEquals(8.0, SopTestData.warehouseItem("SMITEM1", "SMW").getDouble("quantityAllocated").doubleValue(), 0.001);
        assertEquals(2.0, SopTestData.warehouseItem("SMITEM1", "SMW").getDouble("quantityBackOrdered").doubleValue(), 0.001);
        assertEquals(0.0, SopTestData.warehouseItem("SMITEM2", "SMW").getDouble("quantityAllocated").doubleValue(), 0.001);
        assertEquals("W", SopTestData.header("M1", orderCode).getString("status"));
    }

    @Test
    public void quantityChangeRevaluesTheOrder() throws Exception {
        SopTestData.division("M1");
        SopTestData.customer("SM100", "MAINT CUSTOMER");
        SopTestData.item("SMJ", "MAINT J", "SMW", 100, 5, 12.5);
        SopTestData.item("SMK", "MAINT K", "SMW", 100, 1, 4);
        TestSupport.Browser b = SopTestData.browser();
        // The entered order holds one line of 3 × 12.5 = 37.5.
        String orderCode = SopTestData.enterOrder(b, "M1", "SM100", "SMW", "SMJ", 3);
        b.get(URL + "?maintenance=true");
        b.post(URL, "action=lookup&divisionCode=M1&orderCode=" + orderCode);
        String page = b.post(URL, "action=addLine&lineType=S&itemCode=SMK&quantity=2");
        // 37.5 + 2 × 4 = 45.5 is shown as soon as the line is added, without an exit.
        assertTrue(page, page.contains("<span id=\"orderValue\">45.5</span>"));
        b.post(URL, "action=editLine&lineNumber=1");
        page = b.post(URL, "action=updateLine&quantity=5&backOrdered=0&unitPrice=12.5");
        // 5 × 12.5 + 8 = 70.5, so a quantity change revalues the order immediately.
        assertTrue(page, page.contains("<span id=\"orderValue\">70.5</span>"));
    }

    @Test
    public void wholeOrderDeletedAndAudited() throws Exception {
        SopTestData.division("M1");
        SopTestData.customer("SM100", "MAINT CUSTOMER");
        SopTestData.item("SMDEL", "MAINT DELETED", "SMW", 100, 1, 4);
        TestSupport.Browser b = SopTestData.browser();
        String orderCode = SopTestData.enterOrder(b, "M1", "SM100", "SMW", "SMDEL", 2);
        b.get(URL + "?maintenance=true");
        String page = b.post(URL, "action=lookup&divisionCode=M1&orderCode=" + orderCode);
        assertTrue(page, page.contains("value=\"deleteOrder\""));
        // Deleting the whole order removes the header and releases the allocation, which the next
        // checks confirm.
        page = b.post(URL, "action=deleteOrder");
        assertTrue(page, page.contains("Order M1-" + orderCode + " deleted."));
        assertEquals(null, SopTestData.header("M1", orderCode));
        assertEquals(0.0, SopTestData.warehouseItem("SMDEL", "SMW").getDouble("quantityAllocated").doubleValue(), 0.001);

        // the delete audit report lists the deleted line K 2 x 4.00 with its total
        page = b.post("/sp/deleteauditreport.jsp", "action=query&startDate=01/01/2000&endDate=12/31/2099");
        // The second column is matched with [0-9]+ because the test does not fix its value.
        assertTrue(page, page.matches("(?s).*<td>" + orderCode + "</td><td>[0-9]+</td><td>SMDEL</td><td>2.0</td><td>4.0</td><td>8.0</td>.*"));
    }
}
