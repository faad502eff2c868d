/*
 * Sets the business date on CompanyInfo record 1 through the screen, then resets it with the today
 * action and compares it with CompanyInfo.getTodayDate. Finally it posts a malformed date and
 * checks that the page asks for the date again.
 */
package com.fenvovex.ep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.ofbiz.base.util.UtilMisc;
import org.ofbiz.entity.GenericValue;

import com.fenvovex.TestSupport;
import com.fenvovex.rules.CompanyInfo;

/**
 * fm/newbusinessdate.jsp (cf0140): the business date of company record 1 set to a given date,
 * then back to today through the setBusinessDateToToday service.
 */
public class NewBusinessDateScreenTest {

    private static final String URL = "/fm/newbusinessdate.jsp";

    private static Object businessDate() throws Exception {
        GenericValue ci = TestSupport.delegator().findByPrimaryKey("CompanyInfo", UtilMisc.toMap("recnum", Long.valueOf(1)));
        // The field is returned as Object and compared through toString, e.g. "2030-03-15", so the
        // test does not depend on the exact date class stored.
        return ci.get("businessDate");
    }

    @Test
    public void businessDateChangedAndResetToToday() throws Exception {
        TestSupport.Browser b = TestSupport.browser();
        String page = b.post(URL, "action=update&businessDate=03/15/2030");
        assertTrue(page, page.contains("03/15/2030"));
        assertEquals(java.sql.Date.valueOf("2030-03-15").toString(), businessDate().toString());

        page = b.post(URL, "action=today");
        assertTrue(page, page.contains("Business date set to today."));
        CompanyInfo ci = CompanyInfo.getCompanyInfo(TestSupport.delegator());
        // Today comes from CompanyInfo.getTodayDate rather than the system clock, so both sides
        // use the same notion of today.
        assertEquals(ci.getTodayDate().toString(), businessDate().toString());

        // The month 13, day 45 and letter in the year make the date unreadable; only the prompt on
        // the page is checked, not the stored value.
        page = b.post(URL, "action=update&businessDate=13/45/20x6");
        assertTrue(page, page.contains("Enter the new business date"));
    }
}
