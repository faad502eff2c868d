/*
 * Seeds three orders with status U for one customer, and only HQK001 is of type K in warehouse
 * HQK. The query must list only that order with a release button. Releasing for the warehouse sets
 * it to W, and the type O order and the order in HQX stay U.
 */
package com.fenvovex.inq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.fenvovex.TestSupport;

/** Automatic back order release, jsui/jsp/so/autobackorderrelease.jsp (sbcrbo): waiting back orders released to W. */
public class AutoBackOrderReleaseTest {

    private static final String URL = "/jsui/jsp/so/autobackorderrelease.jsp";

    @Test
    public void listsAndReleasesWaitingBackOrders() throws Exception {
        InqTestData.customer("HQK100", "BACK ORDER CUSTOMER");
        InqTestData.order("01", "HQK001", "HQK100", "K", "U", "HQK");
        InqTestData.order("01", "HQK002", "HQK100", "O", "U", "HQK");
        InqTestData.order("01", "HQK003", "HQK100", "K", "U", "HQX");

        TestSupport.Browser b = TestSupport.browser();
        // The warehouse is sent in lower case and still matches HQK.
        String page = b.post(URL, "action=query&warehouseCode=hqk");
        assertTrue(page, page.contains("<td>HQK001</td>") && page.contains("value=\"release\""));
        assertFalse(page, page.contains("HQK002") || page.contains("HQK003"));

        // The release repeats the warehouse filter, and the message counts the orders it changed:
        // 1.
        page = b.post(URL, "action=release&warehouseCode=hqk");
        assertTrue(page, page.contains("1 back orders released."));
        assertEquals("W", InqTestData.status("01", "HQK001"));
        assertEquals("U", InqTestData.status("01", "HQK002"));
        assertEquals("U", InqTestData.status("01", "HQK003"));
    }
}
