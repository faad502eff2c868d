/*
 * Works on the page bean itself, without a web request. openPage builds a fresh page each time, so
 * a second page reads back what saveCoinRecords wrote rather than what the first page holds in
 * memory. The tests set values on a page, edit its period date maps in place, save, and compare
 * against a reloaded page. Dates go in as yyyy-mm-dd text and come back as java.sql.Date. A date
 * that does not parse leaves the stored one as it was.
 */
package com.fenvovex.gl;

import static org.junit.Assert.assertEquals;

import com.fenvovex.TestSupport;
import com.fenvovex.page.gl.GlCoinMaintPage;
import com.fenvovex.util.SunbeltMap;

import java.sql.Date;

import org.junit.Test;
import org.ofbiz.entity.GenericDelegator;

/**
 * The GL settings page (glCoinMaint) reads the company settings and the fiscal period table from
 * the database when its delegator is set and writes them back with saveCoinRecords.
 */
public class GlCoinMaintPageTest {

    private static GlCoinMaintPage openPage(GenericDelegator delegator) {
        GlCoinMaintPage page = new GlCoinMaintPage();
        // Per the class comment, setting the delegator is when the settings and period table are
        // read.
        page.setDelegator(delegator);
        return page;
    }

    @Test
    public void periodDatesAndSettingsAreSavedAndLoadedAgain() throws Exception {
        GenericDelegator delegator = TestSupport.delegator();
        GlCoinMaintPage page = openPage(delegator);
        // With 12 periods the list has entries 0 to 11, and the reload below checks that size.
        page.setNumGlAcctPds(12);
        page.setCurrentGlAcctPd(4);
        page.setCurrentGlFiscalYear(2031);
        page.setSuspenseAcctGlCode("9999");
        // the form posts the dates as yyyy-mm-dd text
        SunbeltMap period3 = page.getGlFiscalDates().get(2);
        period3.put("currentBeginDate", "2031-03-02");
        period3.put("currentEndDate", "2031-03-30");
        period3.put("futureEndDate", "2032-04-01");
        page.saveCoinRecords();

        GlCoinMaintPage reloaded = openPage(delegator);
        assertEquals(4, reloaded.getCurrentGlAcctPd());
        assertEquals(2031, reloaded.getCurrentGlFiscalYear());
        assertEquals("9999", reloaded.getSuspenseAcctGlCode());
        assertEquals(12, reloaded.getGlFiscalDates().size());
        SunbeltMap m = reloaded.getGlFiscalDates().get(2);
        // The text put in before the save comes back as an equal java.sql.Date.
        assertEquals(Date.valueOf("2031-03-02"), m.get("currentBeginDate"));
        assertEquals(Date.valueOf("2031-03-30"), m.get("currentEndDate"));
        assertEquals(Date.valueOf("2032-04-01"), m.get("futureEndDate"));
        // the neighbouring period keeps its own dates
        assertEquals(page.getGlFiscalDates().get(3).get("currentBeginDate"), reloaded.getGlFiscalDates().get(3).get("currentBeginDate"));
    }

    @Test
    public void aDateThatDoesNotParseLeavesTheStoredDatesAlone() throws Exception {
        GenericDelegator delegator = TestSupport.delegator();
        GlCoinMaintPage page = openPage(delegator);
        page.setNumGlAcctPds(12);
        // The stored value is captured before the map entry is overwritten.
        Object before = page.getGlFiscalDates().get(5).get("pastBeginDate");
        // 06/01/2030 is not in yyyy-mm-dd form, so the save keeps the value read in before.
        page.getGlFiscalDates().get(5).put("pastBeginDate", "06/01/2030");
        page.saveCoinRecords();

        assertEquals(before, openPage(delegator).getGlFiscalDates().get(5).get("pastBeginDate"));
    }
}
