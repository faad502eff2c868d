/*
 * Seeds two customers with one order each and opens the order inquiry page. It then queries by one
 * customer and checks that only that customer's order is listed, together with the customer name
 * and the report link.
 */
package com.fenvovex.inq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.fenvovex.TestSupport;

/** Order inquiry at jsui/jsp/so/orderinquiry.jsp (sa5030, sp5030, sbc620): the view of sa/orderinquiry.jsp. */
public class OrderInquiryViewTest {

    private static final String URL = "/jsui/jsp/so/orderinquiry.jsp";

    @Test
    public void pendingOrdersOfACustomer() throws Exception {
        InqTestData.customer("HQO100", "INQUIRY CUSTOMER");
        InqTestData.customer("HQO200", "OTHER INQUIRY CUSTOMER");
        InqTestData.order("01", "HQO001", "HQO100", "O", "W", "HQ1");
        InqTestData.order("01", "HQO002", "HQO200", "O", "W", "HQ1");
        TestSupport.Browser b = TestSupport.browser();
        String page = b.get(URL);
        assertEquals(200, b.status);
        assertTrue(page, page.contains("<h1>Order Inquiry</h1>"));
        // source=pending is posted with the lowercase customer code, which must still match
        // HQO100. HQO002 belongs to the other customer, so it must be filtered out.
        page = b.post(URL, "action=query&customerCode=hqo100&source=pending");
        assertTrue(page, page.contains("<td>HQO001</td>") && page.contains("INQUIRY CUSTOMER"));
        assertFalse(page, page.contains("HQO002"));
        assertTrue(page, page.contains("/rpt/orderInquiry.pdf"));
    }
}
