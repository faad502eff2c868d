package com.fenvovex.ic;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.fenvovex.TestSupport;

/**
 * Item history end-of-period update, ep/itemhistoryupdate.jsp (ic9010). The update itself resets
 * every warehouse item of the database, so only its refusal of a bad period is run here.
 */
public class ItemHistoryUpdateScreenTest {

    private static final String URL = "/ep/itemhistoryupdate.jsp";

    @Test
    public void badPeriodIsRefused() throws Exception {
        TestSupport.Browser b = TestSupport.browser();
        String page = b.post(URL, "action=update&fiscalYear=2025&accountingPeriod=14&updateType=M");
        assertTrue(page, page.contains("The period must be 1 to 13."));
        assertTrue(page, page.contains("name=\"accountingPeriod\" value=\"14\""));
    }
}
