/*
 * Enters one order through the shared order-entry helpers, runs the daily booking report, and
 * checks that the order is booked a single time. The first run with reprint option P lists the
 * order, sets printedBooking to Y on its header, writes one BookingHistory row and produces a PDF.
 * A second P run leaves the order out, and only a run with option R lists it again.
 */
package com.fenvovex.sop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.ofbiz.base.util.UtilMisc;

import com.fenvovex.TestSupport;

/** Daily booking report, sp/dailybooking.jsp (sp6015): a new order is booked once, then reprinted. */
public class DailyBookingTest {

    private static final String URL = "/sp/dailybooking.jsp";

    @Test
    public void newOrderIsBookedOnce() throws Exception {
        SopTestData.division("B1");
        SopTestData.customer("SB100", "BOOKING CUSTOMER");
        SopTestData.item("SBITEM1", "BOOKING ITEM", "SBW", 100, 4, 5);
        TestSupport.Browser b = SopTestData.browser();
        String orderCode = SopTestData.enterOrder(b, "B1", "SB100", "SBW", "SBITEM1", 4);

        String page = b.post(URL, "action=run&divisionCode=B1&reprintOption=P&reportOption=F");
        // 20.0 matches the quantity 4 entered times the 5 given to item.
        assertTrue(page, page.contains("<td>" + orderCode + "</td>") && page.contains("<td>20.0</td>"));
        assertEquals("Y", SopTestData.header("B1", orderCode).getString("printedBooking"));
        List booked = SopTestData.delegator().findByAnd("BookingHistory", UtilMisc.toMap("divisionCode", "B1",
                "orderCode", orderCode));
        // Exactly one history row shows that the booking was written once for this order.
        assertEquals(1, booked.size());
        String pdf = b.get("/rpt/dailyBooking.pdf");
        assertTrue(b.status == 200 && pdf.startsWith("%PDF"));

        page = b.post(URL, "action=run&divisionCode=B1&reprintOption=P&reportOption=F");
        assertFalse(page, page.contains("<td>" + orderCode + "</td>"));
        page = b.post(URL, "action=run&divisionCode=B1&reprintOption=R&reportOption=S");
        assertTrue(page, page.contains("<td>" + orderCode + "</td>"));
    }
}
