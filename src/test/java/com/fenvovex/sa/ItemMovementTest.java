/*
 * Checks item movement. Invoices come from SaTestData and their detail lines from the line helper.
 * The query lists one item's invoiced lines by customer with prices and sums their quantity. The
 * PDF and HTML reports are then fetched for the same query.
 */
package com.fenvovex.sa;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.ofbiz.base.util.UtilMisc;

import com.fenvovex.TestSupport;

/** Item movement report, sa/itemmovement.jsp (web-only SA), and its PDF. */
public class ItemMovementTest {

    private static final String URL = "/sa/itemmovement.jsp";

    private static void line(String invoice, String item, double quantity, double price) throws Exception {
        SaTestData.delegator().create("InvoiceDetail", UtilMisc.toMap("divisionCode", "01", "invoiceCode", invoice,
                "lineNumber", new Long(1), "lineType", "S", "itemCode", item,
                "quantityShipped", new Double(quantity), "extendedPrice", new Double(quantity * price),
                "miscChargeCost", new Double(1)));
    }

    @Test
    public void invoicedLinesOfAnItemWithQuantityTotalAndReport() throws Exception {
        SaTestData.division("01");
        SaTestData.customer("IM100", "MOVEMENT CUSTOMER", null);
        SaTestData.invoice("01", "IM0001", "IMO001", "IM100", "2026-01-10", 40);
        SaTestData.invoice("01", "IM0002", "IMO002", "IM100", "2026-02-10", 30);
        SaTestData.invoice("01", "IM0003", "IMO003", "IM100", "2026-02-11", 99);
        line("IM0001", "MOVER", 4, 10);
        line("IM0002", "MOVER", 3, 10.5);
        line("IM0003", "OTHER", 9, 11);

        TestSupport.Browser b = TestSupport.browser();
        b.get(URL);
        String page = b.post(URL, "action=query&itemCode=mover&by=customer&showPrice=Y");
        assertTrue(page, page.contains("IM0001") && page.contains("IM0002"));
        assertFalse(page, page.contains("IM0003"));
        // 4 + 3 = 7 from the two MOVER lines; the OTHER line's 9 is left out.
        assertTrue(page, page.contains("<span id=\"quantity\">7.0</span>"));
        // The unit price 10.5 is shown beside quantity 3, although only the extended 31.5 is
        // stored.
        assertTrue(page, page.contains("<td>3.0</td><td>10.5</td>"));
        String pdf = b.get("/rpt/itemMovement.pdf");
        assertTrue(b.status == 200 && pdf.startsWith("%PDF"));
        String html = b.get("/rpt/itemMovement.html");
        // The HTML report prints two decimals, so 10.5 and 7 appear as 10.50 and 7.00.
        assertTrue(html, html.contains("IM100") && html.contains("IM0002") && html.contains("10.50") && html.contains("7.00"));
    }
}
